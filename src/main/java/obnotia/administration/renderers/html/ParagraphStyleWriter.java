/*
 * Captures one paragraph's output in a buffer of its own and, on flush, wraps it in markup that
 * carries a computed style and a font size. The constructor swaps the render state's output for a
 * fresh primary or secondary buffer and keeps the previous one in savedBuffer, so text written by
 * StyledTextWriter lands in the new buffer. matchSize can change pointSize from a size keyword.
 * flush prepends opening markup built from buildStyle and pointSize, appends closing markup and
 * restores savedBuffer. flush therefore has to follow the constructor, or later output stays in
 * the paragraph buffer.
 */
package obnotia.administration.renderers.html;

import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;

class ParagraphStyleWriter extends StyledTextWriter implements ElementCloser {
    /**
     * For the size keyword the argument is divided by 20 and scaled by 1.33: 240 gives 12 × 1.33 =
     * 15.96. Other keywords go to the superclass; with controlFlag set the method only returns
     * whether the keyword matched.
     */
    public boolean matchSize(String s, int i) {
        boolean r = s.equals(decode(""));
        if (!HtmlParserDelegator.controlFlag) {
            if (r) {
                pointSize = ((float) i / 20F) * 1.33F;
                return true;
            }
            r = super.matchSize(s, i);
        }
        return r;
    }

    public void flush() {
        super.flush();
        // Inserting at index 0 places the opening markup before everything written since the
        // constructor. buildStyle runs here, so it sees the paragraph attributes as they stand at
        // flush and consumes the pending values.
        state.output.insert(0, decode("") + buildStyle() + decode("") + pointSize + decode("") + decode(""));
        state.output.append(decode(""));
        // Restoring the saved buffer hands output back to whatever was writing before this
        // paragraph.
        state.output = savedBuffer;
    }

    public ParagraphStyleWriter(RenderState renderstate, boolean flag) {
        super(renderstate);
        boolean z = HtmlParserDelegator.controlFlag;
        state = renderstate;
        // The default equals what matchSize gives for 720: 720 / 20 × 1.33 = 47.88.
        pointSize = 47.88F;
        // The old output is kept before redirection so flush can put it back.
        savedBuffer = renderstate.output;
        if (!z) {
            // false selects a new primaryBuffer and true a new secondaryBuffer; with controlFlag
            // set, the existing secondaryBuffer is reused without being replaced.
            if (!flag) {
                renderstate.primaryBuffer = new StringBuffer();
                renderstate.output = renderstate.primaryBuffer;
                return;
            }
            renderstate.secondaryBuffer = new StringBuffer();
        }
        renderstate.output = renderstate.secondaryBuffer;
    }

    /**
     * Concatenates declarations in this order: space above, space below, the three indents, the
     * pending values, then the alignment.
     */
    protected String buildStyle() {
        boolean z = HtmlParserDelegator.controlFlag;
        AttributeSet attributeset = getParagraphAttributes();
        String s = "";
        if (z) {
            if (!attributeset.isDefined(StyleConstants.Alignment)) {
                s = decode("") + s;
            }
        } else {
            // StyleConstants alignment codes 0 to 3 (left, center, right, justified) each select a
            // declaration; any other code or no alignment leaves s empty, so no alignment prefix
            // is added.
            if (attributeset.getAttribute(StyleConstants.Alignment) != null && attributeset.isDefined(StyleConstants.Alignment)) {
                int i = StyleConstants.getAlignment(attributeset);
                if (i == 0) s = decode("");
                if (i == 2) s = decode("");
                if (i == 1) s = decode("");
                if (i == 3) s = decode("");
            }
            if (!s.equals("")) {
                s = decode("") + s;
            }
        }

        // Indents are always written, scaled by 1.33: a left indent of 10 becomes 13.3.
        float f1 = (float) (StyleConstants.getLeftIndent(attributeset) * 1.33);
        String indent = decode("") + f1 + decode("");
        float f2 = (float) (StyleConstants.getRightIndent(attributeset) * 1.33);
        indent = indent + decode("") + f2 + decode("");
        float f3 = (float) (StyleConstants.getFirstLineIndent(attributeset) * 1.33);
        indent = indent + decode("") + f3 + decode("");

        float f4 = 0.0F;
        float f5 = 0.0F;
        if (!z) {
            // Spacing counts only when defined on this set itself, not through a parent; otherwise
            // it stays 0.0 and is still written.
            if (attributeset.isDefined(StyleConstants.SpaceBelow)
                    && attributeset.containsAttribute(StyleConstants.SpaceBelow, attributeset.getAttribute(StyleConstants.SpaceBelow))) {
                f4 = (float) (StyleConstants.getSpaceBelow(attributeset) * 1.33);
            }
            if (attributeset.isDefined(StyleConstants.SpaceAbove)
                    && attributeset.containsAttribute(StyleConstants.SpaceAbove, attributeset.getAttribute(StyleConstants.SpaceAbove))) {
                f5 = (float) (StyleConstants.getSpaceAbove(attributeset) * 1.33);
            }
        } else if (attributeset.isDefined(StyleConstants.SpaceBelow)) {
            f5 = (float) (StyleConstants.getSpaceAbove(attributeset) * 1.33);
        }

        String s1 = decode("") + f4 + decode("");
        String s2 = decode("") + f5 + decode("");
        String s3 = "";
        if (!z) {
            // A pending value is written when its attribute is present or the value is at least 0,
            // then reset to -1. Each value therefore serves one paragraph only, and -1 marks that
            // none is pending.
            if (attributeset.getAttribute(decode("")) != null || state.pendingFirstValue >= 0.0F) {
                s3 = decode("") + state.pendingFirstValue + decode("");
                state.pendingFirstValue = -1F;
            }

            if (attributeset.getAttribute(decode("")) != null || state.pendingSecondValue >= 0.0F) {
                // When both values are present, the second is appended to the first with a
                // separator.
                if (!s3.equals("")) {
                    s3 = s3 + decode("") + state.pendingSecondValue + decode("");
                } else {
                    s3 = decode("") + state.pendingSecondValue + decode("");
                }
                state.pendingSecondValue = -1F;
            }
        } else {
            // With controlFlag set, both pending values are reset to -1 as well.
            state.pendingFirstValue = -1F;
            if (attributeset.getAttribute(decode("")) == null) {
                if (state.pendingSecondValue != 0.0F) {
                    s3 = decode("") + state.pendingSecondValue + decode("");
                }
                s3 = s3 + decode("") + state.pendingSecondValue + decode("");
            }
            state.pendingSecondValue = -1F;
        }

        return s2 + s1 + indent + s3 + s + "";
    }

    // XOR-decodes an obfuscated string literal
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        int i = 0;
        int charsLength = chars.length;
        boolean flag = true;
        while (true) {
            if (flag) {
                if (i >= charsLength) {
                    return new String(chars);
                }
                flag = false;
            } else {
                chars[i] = (char) (chars[i] ^ (
                (i % 5 == 0) ? 92 :
                (i % 5 == 1) ? 118 :
                (i % 5 == 2) ? 9 :
                (i % 5 == 3) ? 103 :
                45));
                i++;
                if (charsLength == 0) continue;
                flag = true;
            }
        }
    }

    /**
     * Output buffer that was active before the constructor redirected it.
     */
    StringBuffer savedBuffer;
    /**
     * Font size written by flush.
     */
    float pointSize;
    private final RenderState state;
}
