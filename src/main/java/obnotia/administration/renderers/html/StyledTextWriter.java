/*
 * Writes each text run to the shared parser's output, wrapped in markup built from its character
 * attributes: font family and size, foreground and background colours, underline and
 * strike-through, bold, italic, an extra custom style, and superscript or subscript wrappers.
 * Blank runs are appended without markup. FilteredTextWriter and ParagraphStyleWriter extend this
 * class and rely on emitText for the actual writing. Style and line-break callbacks add nothing
 * here.
 */
package obnotia.administration.renderers.html;

import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;

import obnotia.administration.renderers.CssLayoutUtil;

class StyledTextWriter extends ParagraphRenderer implements ElementCloser {
    private final RtfParser state;

    public void emitText(String text, AttributeSet as) {
        boolean z = HtmlParserDelegator.controlFlag;
        String background = "";
        // A background is added only when the run sets one; colours are formatted by
        // CssLayoutUtil.colorToString.
        if (as.getAttribute(StyleConstants.Background) != null) {
            background = background + decode("") + CssLayoutUtil.colorToString(StyleConstants.getBackground(as));
        }
        String decoration = "";
        boolean underlined = false;
        boolean flag = StyleConstants.isUnderline(as);
        if (!z && flag) {
            decoration = decode("");
            underlined = true;
        }
        String strikeThrough = "";
        flag = StyleConstants.isStrikeThrough(as);
        if (!z && flag && underlined) {
            // underline and strike-through together use a single decoration value
            decoration = decode("");
        } else if (flag) {
            // Without underline, strike-through is written as its own fragment after the
            // decoration.
            strikeThrough = decode("");
        }
        String extraStyle = "";
        // An extra style attribute, if present, is appended after italic; its value is cast to
        // String, so a value of any other type throws ClassCastException.
        if (!z && as.getAttribute(decode("")) != null) {
            extraStyle = extraStyle + decode("") + ((String) as.getAttribute(decode("")));
        }
        String fontFamily = StyleConstants.getFontFamily(as);
        String openTag = "";
        // The family is written only when the set returns a FontFamily value; otherwise the tag
        // starts with the size, and the default family that getFontFamily reports is not used.
        if (!z && as.getAttribute(StyleConstants.FontFamily) == null) {
            openTag = decode("") + StyleConstants.getFontSize(as) + decode("") + CssLayoutUtil.colorToString(StyleConstants.getForeground(as)) + background + decoration + strikeThrough + 
                    decode("") + (StyleConstants.isBold(as) ? decode("") : decode("")) + 
                    decode("") + (StyleConstants.isItalic(as) ? decode("") : decode("")) + extraStyle + decode("");
        } else {
            openTag = decode("") + fontFamily + decode("") + StyleConstants.getFontSize(as) + decode("") + CssLayoutUtil.colorToString(StyleConstants.getForeground(as)) + background + decoration + strikeThrough + 
                    decode("") + (z ? "" : (StyleConstants.isBold(as) ? decode("") : decode(""))) + 
                    decode("") + (z ? "" : (StyleConstants.isItalic(as) ? decode("") : decode(""))) + extraStyle + decode("");
        }
        String superscriptStart = "";
        String superscriptEnd = "";
        if (z) {
            superscriptEnd = decode("");
        } else if (StyleConstants.isSuperscript(as)) {
            // Superscript wraps outside subscript, so the closing order is subscript end, then
            // superscript end.
            superscriptStart = decode("");
            superscriptEnd = decode("");
        }
        String subscriptStart = "";
        String subscriptEnd = "";
        boolean flag1 = StyleConstants.isSubscript(as);
        if (!z) {
            if (flag1) {
                subscriptStart = decode("");
                subscriptEnd = decode("");
            }
            // The text replacement is skipped for blank runs.
            flag1 = text.trim().equals("");
            if (!flag1) {
                text = CssLayoutUtil.replace(text, decode(""), decode(""));
            }
            // In prefix mode, the value that FilteredTextWriter stored in lastText is placed
            // before the run, and both are wrapped together.
            if (state.prefixMode && lastText != null) {
                text = decode("") + lastText + "" + text + decode("");
            }
            // Blankness is checked again after the prefix is added, so a prefix can make a blank
            // run receive markup.
            flag1 = text.trim().equals("");
        }
        // A blank run is appended as it is, with no tag.
        if (flag1) {
            state.output.append(text);
            if (!z) {
                return;
            }
        }
        state.output.append(openTag + superscriptStart + subscriptStart + text + subscriptEnd + superscriptEnd + decode(""));
    }

    /**
     * Paragraph styles and line breaks are overridden as no-ops and add nothing to the output.
     */
    public void emitStyle(AttributeSet as, AttributeSet as1) {
    }

    public void emitLineBreak() {
    }

    /**
     * Keeps the parser so emitText can read prefixMode and append to its output.
     */
    StyledTextWriter(RtfParser renderstate) {
        super(renderstate);
        state = renderstate;
    }

    // XOR-decodes an obfuscated string literal
    private static String decode(String text) {
        // Same index-based five-key XOR as the other writers, with keys of its own.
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
                (i % 5 == 0) ? 61 :
                (i % 5 == 1) ? 92 :
                (i % 5 == 2) ? 97 :
                (i % 5 == 3) ? 119 :
                91));
                i++;
                if (charsLength == 0) continue;
                flag = true;
            }
        }
    }
}
