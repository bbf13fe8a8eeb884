/*
 * Passes special tags to the owning reader as single elements. A start adds an element with the
 * parser's attributes. An end adds another element whose set holds only an end-tag marker, unless
 * isHandled reports the tag.
 */
package obnotia.administration.renderers;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public class SpecialTagHandler extends HTMLDocument.HTMLReader.TagAction {
    private final StyledHtmlReader owner;

    public SpecialTagHandler(StyledHtmlReader owner) {
            owner.super();
            this.owner = owner;
    }

    public void start(HTML.Tag t, MutableAttributeSet a) {
        owner.addSpecialElement(t, a);
    }

    public void end(HTML.Tag t) {
        if (!isHandled(t)) {
           SimpleAttributeSet set = new SimpleAttributeSet();
           set.addAttribute(HTML.Attribute.ENDTAG, decode("")); //$NON-NLS-1$
           owner.addSpecialElement(t, set);
        }
    }

    /**
     * Returns false for every tag, so each end adds an end-marker element; a subclass can override
     * it to leave that element out.
     */
    boolean isHandled(HTML.Tag t) {
        return false;
    }

    /**
     * XORs each character with one of five keys chosen by index modulo 5.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int len = chars.length;
        int i = 0;
        while (i < len) {
            int key;
            switch (i % 5) {
            case 0: key = 125; break;
            case 1: key = 6; break;
            case 2: key = 116; break;
            case 3: key = 37; break;
            default: key = 89; break;
            }
            chars[i] ^= key;
            i++;
        }
        return new String(chars);
    }
}
