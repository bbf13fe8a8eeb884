/*
 * Turns parser events into paragraph markup appended to the output buffer held by a shared
 * RtfParser state. handleKey reacts to control keys, processInput filters and emits text, and
 * openParagraph/closeParagraph write paragraph definitions built from Swing AttributeSet values.
 * computeColumnWidths rewrites cell placeholders already in the buffer once table row widths are
 * known. The same state object is passed to the superclass, and every method here reads or flips
 * its flags (paragraphOpen, lineEnded, pendingBlank, pendingText). Subclasses supply the actual
 * text, line-break and style output through the three abstract emit methods.
 */
package obnotia.administration.renderers.html;

import java.util.Dictionary;
import java.util.Vector;

import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;

import obnotia.administration.renderers.CssLayoutUtil;

/**
 * Abstract because emitText, emitLineBreak and emitStyle have no body here; concrete renderers
 * decide how text, breaks and style changes are written.
 */
abstract class ParagraphRenderer extends TextRenderer implements ElementCloser {
    /**
     * Same object handed to the superclass constructor, so flag changes made here are seen by
     * inherited code and the reverse.
     */
    private final RtfParser state;

    public void groupEnded(final Dictionary attrs) {
        super.groupEnded(attrs);
    }

    /**
     * The checks are separate if statements, so one key can trigger several of them; branches
     * returning true stop the key from reaching super.handleKey, while the others fall through to
     * it.
     */
    public boolean handleKey(String key) {
        // Carriage return and line feed are mapped to one key so every comparison below treats
        // both the same way.
        if (key.equals("\r") || key.equals("\n")) {
            key = decodeString("");
        }
        if (key.equals(decodeString(""))) {
            state.output.append(decodeString(""));
        }
        if (key.equals(decodeString(""))) {
            // Text that processInput held back while a blank line was pending is flushed here with
            // the current text attributes, then cleared so it is not emitted twice.
            state.lineEnded = true;
            if (!state.pendingText.equals("")) {
                emitText(state.pendingText, getTextAttributes());
                state.pendingText = "";
            }
            return true;
        }
        if (key.equals(decodeString(""))) {
            state.lastCommand = "";

            // When a blank is pending mid-line, the open paragraph is closed, a marker is
            // appended, the flag is cleared and table placeholders are resolved before the regular
            // close below.
            if (!state.lineEnded && state.pendingBlank) {
                closeParagraph();
                state.output.append(decodeString(""));
                state.pendingBlank = false;
                computeColumnWidths();
            }
            closeParagraph();
            return true;
        }
        if (key.equals(decodeString(""))) {
            emitLineBreak();
            return true;
        }
        if (key.equals(decodeString(""))) {
            state.inList = true;
        }
        if (key.equals(decodeString(""))) {
            state.pendingSpace = true;
        }
        return super.handleKey(key);
    }

    /**
     * pendingText is reset first, so text held by an earlier call is dropped unless handleKey
     * flushed it already.
     */
    public void processInput(String text) {
        state.pendingText = "";

        // Text is skipped once something was emitted in ignore mode, and inside a block unless it
        // is in a cell or a list.
        if (state.ignoreText && state.textEmitted) return;
        if (state.inBlock && !state.inCell && !state.inList) return;

        // Inside a cell, a matching prefix followed by a space stores the rest in properties and
        // lastText; for example trimmed "key rest of it" stores "rest of it". A prefix with no
        // space is dropped.
        if (state.inCell) {
            if (text.trim().startsWith(decodeString(""))) {
                if (text.trim().indexOf(" ") > -1) {
                    state.properties.put(decodeString(""),
                            text.trim().substring(text.trim().indexOf(" ") + 1));
                } else return;

                lastText =
                        text.trim().substring(text.trim().indexOf(" ") + 1);
                return;
            }

            if (text.trim().equals(decodeString(""))) {
                text = "";
                emitText(text, getTextAttributes());
                state.textEmitted = true;
                return;
            }

            String value = text.trim();

            // Any other cell text that does not match is discarded; matching text is replaced by
            // an empty string before it is emitted.
            if (!value.equals(decodeString(""))) return;

            value = "";
            emitText(value, getTextAttributes());
            state.textEmitted = true;
            return;
        }

        // Paragraphs open lazily: only for non-blank text, or for blank text when a break is
        // pending.
        if (!state.paragraphOpen) {
            if (!text.trim().equals("")) {
                openParagraph();
            } else if (state.pendingBreak) {
                openParagraph();
            }
        }

        // text is held back while a blank line is pending and the line has not ended yet
        if (state.pendingBlank && !state.lineEnded) {
            state.pendingText = text;
            return;
        }

        // A failed replacement prints the trace and drops this text instead of emitting it
        // unchanged.
        try {
            text = CssLayoutUtil.replace(text, "", decodeString(""));
            text = CssLayoutUtil.replace(text, "", decodeString(""));
        } catch (Throwable t) {
            t.printStackTrace();
            return;
        }

        // Emit failures are printed but not rethrown, so parsing continues with the next input.
        try {
            emitText(text, getTextAttributes());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * A closing style is written only for an open paragraph, and before the superclass flush.
     */
    public void flush() {
        if (state.paragraphOpen) emitStyle(getParagraphAttributes(),
                getTextAttributes());

        super.flush();
    }

    public ParagraphRenderer(final RtfParser state) {
        super(state);

        this.state = state;
        // Starting closed means the first non-blank text passed to processInput opens a paragraph.
        state.paragraphOpen = false;
    }

    /**
     * state.rows is a Vector of rows, each a Vector of Integer cell widths. The first two passes
     * find the widest and narrowest width, the third finds the shortest and longest row, and the
     * last replaces each cell placeholder, keyed by row and column index, in the output buffer.
     */
    void computeColumnWidths() {
        int max = 0;
        int min = -1;
        Vector maxRow = null;
        int widest = 0;
        int narrowest = 0;

        for (int i = 0; i < state.rows.size(); i++)
            for (int j = 0; j < (((Vector) state.rows.elementAt(i))).size();
                 j++) {
                final int width =
                        ((Integer) (((Vector) state.rows.elementAt(i))).elementAt(j)).
                                intValue();

                if (width > widest) widest = width;
            }

        for (int i = 0; i < state.rows.size(); i++)
            for (int j = 0; j < (((Vector) state.rows.elementAt(i))).size();
                 j++) {
                final int width =
                        ((Integer) (((Vector) state.rows.elementAt(i))).elementAt(j)).
                                intValue();

                // A narrowest value of zero counts as unset, so the first width seeds it.
                if (narrowest == 0) {
                    narrowest = width;
                } else if (width < narrowest) narrowest = width;
            }

        // ratio of the widest to the narrowest cell width
        final int ratio = Math.round((float) widest / narrowest);

        for (int i = 0; i < state.rows.size(); i++) {
            final Vector curRow = (Vector) state.rows.elementAt(i);

            // min is seeded from the first row's cell count, and the widest row is kept in maxRow.
            if (i == 0) min = curRow.size();
            if (curRow.size() > max) {
                max = curRow.size();
                maxRow = (Vector) state.rows.elementAt(i);
            }
            if (curRow.size() < min) min = curRow.size();
        }

        for (int i = 0; i < state.rows.size(); i++) {
            final Vector curRow = (Vector) state.rows.elementAt(i);

            for (int j = 0; j < curRow.size(); j++) {
                final int width =
                        ((Integer) curRow.elementAt(j)).intValue();
                // maxRow has at least as many cells as any row, so index j is always within its
                // range.
                final int maxWidth =
                        ((Integer) maxRow.elementAt(j)).intValue();

                int colSpan;
                // With widest 300 and narrowest 100 the ratio is 3, so a 150 cell gets colspan 50;
                // with widths 100 and 120 the ratio rounds to 1, colSpan equals the width and
                // falls back to 1.
                if (ratio == 0) {
                    colSpan = 1;
                } else {
                    colSpan = Math.round((float) width / ratio);
                    if (colSpan == width) colSpan = 1;
                }

                // Rows of differing length get a colspan value; when all rows match, or no rows
                // exist and min stays -1, the placeholder becomes a space.
                if (min != max && min != -1) {
                    state.output =
                            new StringBuffer(CssLayoutUtil.replace(state.output.toString(),
                                    decodeString("") + i + "" + j + "",
                                    decodeString("") + colSpan + ""));
                } else {
                    state.output =
                            new StringBuffer(CssLayoutUtil.replace(state.output.toString(),
                                    decodeString("") + i + "" + j + "",
                                    " "));
                }
            }
        }
    }

    abstract void emitText(String text, AttributeSet attrs);

    abstract void emitLineBreak();

    abstract void emitStyle(AttributeSet prevAttrs, AttributeSet attrs);

    /**
     * The open flag is set first, then a definition is built from the paragraph attributes and
     * appended.
     */
    protected void openParagraph() {
        state.paragraphOpen = true;

        final AttributeSet style = getParagraphAttributes();
        float spaceBelow = 0;
        String spaceAbove = "";
        String alignVal = "";
        String fontSpec = "";

        // Alignment is used only when defined on this set itself; values other than the four
        // listed leave alignVal empty.
        if (style.getAttribute(StyleConstants.Alignment) != null) {
            if (style.isDefined(StyleConstants.Alignment)) {
                int alignment = StyleConstants.getAlignment(style);

                if (alignment == StyleConstants.ALIGN_LEFT) {
                    alignVal = decodeString("");
                } else if (alignment == StyleConstants.ALIGN_RIGHT) {
                    alignVal = decodeString("");
                } else if (alignment == StyleConstants.ALIGN_CENTER) {
                    alignVal = decodeString("");
                } else if (alignment == StyleConstants.ALIGN_JUSTIFIED) {
                    alignVal = decodeString("");
                }

                if (!alignVal.equals("")) {
                    alignVal = decodeString("") + alignVal + "";
                }
            }
        }
        // Indents are scaled by 1.33, so an 18 point left indent is written as 23.94.
        float leftInd = (float) (StyleConstants.getLeftIndent(style) * 1.33);
        String inParStart = decodeString("");
        String inParEnd = inParStart + leftInd + decodeString("");

        float rightInd = (float) (StyleConstants.getRightIndent(style) * 1.33);
        String afterInd = inParEnd + decodeString("") + rightInd;
        String inParContStart = afterInd + decodeString("");

        float firstLineInd = (float) (StyleConstants.getFirstLineIndent(style) * 1.33);
        String inParContEnd = inParContStart + decodeString("") + firstLineInd + decodeString("");

        // Space below is taken only when defined on this attribute set itself.
        if (style.isDefined(StyleConstants.SpaceBelow) &&
                style.containsAttribute(StyleConstants.SpaceBelow,
                        style.getAttribute(StyleConstants.SpaceBelow)))
            spaceBelow = (float) (StyleConstants.getSpaceBelow(style) * 1.33);

        String contDefinition = decodeString("") + spaceBelow +
                decodeString("");

        // A non-negative state.spaceAbove is a one-shot value: it is written into this paragraph
        // and reset to -1 so later paragraphs do not repeat it.
        if (style.getAttribute(decodeString("")) != null ||
                state.spaceAbove >= 0) {
            spaceAbove = decodeString("") + state.spaceAbove +
                    decodeString("");
            state.spaceAbove = -1;
        }

        // A pending spaceBelow is added to the same string, either alone or after the space-above
        // part, and is also reset to -1.
        if (style.getAttribute(decodeString("")) != null ||
                state.spaceBelow >= 0) {

            if (spaceAbove.equals(""))
                spaceAbove = decodeString("") + state.spaceBelow +
                        decodeString("");
            else spaceAbove = spaceAbove + decodeString("") + state.spaceBelow + decodeString("");

            state.spaceBelow = -1;
        }

        String fontFamily = null;

        // Font comes from the inherited fontAttributes, not from the paragraph style; without a
        // family a fixed spec is used.
        fontFamily = StyleConstants.getFontFamily(fontAttributes);
        if (fontAttributes.getAttribute(StyleConstants.FontFamily) == null) {
            fontSpec = decodeString("");
        } else {
            fontSpec =
                    decodeString("") + fontFamily +
                            decodeString("") +
                            StyleConstants.getFontSize(fontAttributes) + decodeString("");
        }

        String paraDef =
                (decodeString("") + contDefinition +
                        inParContEnd + spaceAbove +
                        alignVal + fontSpec + decodeString(""));

        state.output.append(paraDef);

        if (!state.paragraphOpen) state.paragraphOpen = true;
    }

    /**
     * Style is emitted first. An open paragraph just gets its closing marker; otherwise, unless
     * forced, nothing is written when a break is pending after a line end, and in the remaining
     * cases a full definition is written as in openParagraph.
     */
    protected void closeParagraph() {
        final AttributeSet style = getParagraphAttributes();

        emitStyle(style, getTextAttributes());

        if (state.paragraphOpen) {
            state.output.append(decodeString(""));
            state.paragraphOpen = false;
            return;
        }

        if (!state.forceParagraph && state.pendingBreak && state.lineEnded) return;

        if (state.paragraphOpen) return;

        float spaceBelow = 0;
        String spaceAbove = "";
        String alignVal = "";
        String fontSpec = "";

        if (style.getAttribute(StyleConstants.Alignment) != null) {
            if (style.isDefined(StyleConstants.Alignment)) {
                int alignment = StyleConstants.getAlignment(style);

                if (alignment == StyleConstants.ALIGN_LEFT) {
                    alignVal = decodeString("");
                } else if (alignment == StyleConstants.ALIGN_RIGHT) {
                    alignVal = decodeString("");
                } else if (alignment == StyleConstants.ALIGN_CENTER) {
                    alignVal = decodeString("");
                } else if (alignment == StyleConstants.ALIGN_JUSTIFIED) {
                    alignVal = decodeString("");
                }

                if (!alignVal.equals("")) {
                    alignVal = decodeString("") + alignVal + "";
                }
            }
        }
        float leftInd = (float) (StyleConstants.getLeftIndent(style) * 1.33);
        String inParStart = decodeString("");
        String inParEnd = inParStart + leftInd + decodeString("");
        float rightInd = (float) (StyleConstants.getRightIndent(style) * 1.33);
        String afterInd = inParEnd + decodeString("") + rightInd;
        String inParContStart = afterInd + decodeString("");

        float firstLineInd = (float) (StyleConstants.getFirstLineIndent(style) * 1.33);
        String inParContEnd = inParContStart + decodeString("") + firstLineInd + decodeString("");

        if (style.isDefined(StyleConstants.SpaceBelow) &&
                style.containsAttribute(StyleConstants.SpaceBelow,
                        style.getAttribute(StyleConstants.SpaceBelow)))
            spaceBelow = (float) (StyleConstants.getSpaceBelow(style) * 1.33);

        String contDefinition = decodeString("") + spaceBelow +
                decodeString("");

        if (style.getAttribute(decodeString("")) != null ||
                state.spaceAbove >= 0) {
            spaceAbove = decodeString("") + state.spaceAbove +
                    decodeString("");
            state.spaceAbove = -1;
        }

        if (style.getAttribute(decodeString("")) != null ||
                state.spaceBelow >= 0) {

            if (spaceAbove.equals(""))
                spaceAbove = decodeString("") + state.spaceBelow +
                        decodeString("");
            else spaceAbove = spaceAbove + decodeString("") + state.spaceBelow + decodeString("");

            state.spaceBelow = -1;
        }

        String fontFamily = null;

        fontFamily = StyleConstants.getFontFamily(fontAttributes);
        // Unlike openParagraph, the no-family branch here still writes the font size.
        if (fontAttributes.getAttribute(StyleConstants.FontFamily) == null) {
            fontSpec = decodeString("") +
                    StyleConstants.getFontSize(fontAttributes) + decodeString("");
        } else {
            fontSpec =
                    decodeString("") + fontFamily +
                            decodeString("") +
                            StyleConstants.getFontSize(fontAttributes) + decodeString("");
        }

        String paraDef =
                (decodeString("") + contDefinition +
                        inParContEnd + spaceAbove + alignVal +
                        fontSpec + decodeString(""));

        state.output.append(paraDef);
        // The flag stays false because this definition is written without opening a paragraph.
        state.paragraphOpen = false;
    }

    /**
     * Each character is XORed with one of five fixed characters chosen by its index modulo 5, so
     * the length is kept and running the result through again returns the input.
     */
    private static String decodeString(String str) {
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char b = chars[i];
            switch (i % 5) {
                case 0:
                    b ^= 'k';
                    break;
                case 1:
                    b ^= 'Y';
                    break;
                case 2:
                    b ^= 'w';
                    break;
                case 3:
                    b ^= '}';
                    break;
                default:
                    b ^= '\u0014';
                    break;
            }
            chars[i] = b;
        }
        return new String(chars);
    }
}
