package obnotia.administration.renderers.html;

import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;

import obnotia.administration.renderers.CssLayoutUtil;

class StyledTextWriter extends ParagraphRenderer implements ElementCloser {
    private final RtfParser state;

    public void emitText(String s2, AttributeSet as) {
        boolean z = HtmlParserDelegator.controlFlag;
        String s3 = "";
        if (as.getAttribute(StyleConstants.Background) != null) {
            s3 = s3 + decode("") + CssLayoutUtil.colorToString(StyleConstants.getBackground(as));
        }
        String s4 = "";
        boolean underlined = false;
        boolean flag = StyleConstants.isUnderline(as);
        if (!z && flag) {
            s4 = decode("");
            underlined = true;
        }
        String s5 = "";
        flag = StyleConstants.isStrikeThrough(as);
        if (!z && flag && underlined) {
            // underline and strike-through together use a single decoration value
            s4 = decode("");
        } else if (flag) {
            s5 = decode("");
        }
        String s1 = "";
        if (!z && as.getAttribute(decode("")) != null) {
            s1 = s1 + decode("") + ((String) as.getAttribute(decode("")));
        }
        String s6 = StyleConstants.getFontFamily(as);
        String s7 = "";
        if (!z && as.getAttribute(StyleConstants.FontFamily) == null) {
            s7 = decode("") + StyleConstants.getFontSize(as) + decode("") + CssLayoutUtil.colorToString(StyleConstants.getForeground(as)) + s3 + s4 + s5 + 
                    decode("") + (StyleConstants.isBold(as) ? decode("") : decode("")) + 
                    decode("") + (StyleConstants.isItalic(as) ? decode("") : decode("")) + s1 + decode("");
        } else {
            s7 = decode("") + s6 + decode("") + StyleConstants.getFontSize(as) + decode("") + CssLayoutUtil.colorToString(StyleConstants.getForeground(as)) + s3 + s4 + s5 + 
                    decode("") + (z ? "" : (StyleConstants.isBold(as) ? decode("") : decode(""))) + 
                    decode("") + (z ? "" : (StyleConstants.isItalic(as) ? decode("") : decode(""))) + s1 + decode("");
        }
        String s8 = "";
        String s9 = "";
        if (z) {
            s9 = decode("");
        } else if (StyleConstants.isSuperscript(as)) {
            s8 = decode("");
            s9 = decode("");
        }
        String s10 = "";
        String s11 = "";
        boolean flag1 = StyleConstants.isSubscript(as);
        if (!z) {
            if (flag1) {
                s10 = decode("");
                s11 = decode("");
            }
            flag1 = s2.trim().equals("");
            if (!flag1) {
                s2 = CssLayoutUtil.replace(s2, decode(""), decode(""));
            }
            if (state.prefixMode && lastText != null) {
                s2 = decode("") + lastText + "" + s2 + decode("");
            }
            flag1 = s2.trim().equals("");
        }
        if (flag1) {
            state.output.append(s2);
            if (!z) {
                return;
            }
        }
        state.output.append(s7 + s8 + s10 + s2 + s11 + s9 + decode(""));
    }

    public void emitStyle(AttributeSet as, AttributeSet as1) {
    }

    public void emitLineBreak() {
    }

    StyledTextWriter(RtfParser renderstate) {
        super(renderstate);
        state = renderstate;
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
