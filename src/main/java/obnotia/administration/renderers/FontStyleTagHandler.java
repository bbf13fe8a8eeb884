/*
 * Handles character-style tags while the reader builds a document. An opening tag pushes the
 * current character style, takes a number from the document's shared counter and records its
 * attributes into the reader's character attributes. A start tag that carries the end-tag
 * attribute, or a real end, pops the style again.
 */
package obnotia.administration.renderers;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

class FontStyleTagHandler extends HTMLDocument.HTMLReader.TagAction {
    private final StyledHtmlReader owner;

    FontStyleTagHandler(StyledHtmlReader owner) {
            owner.super();
            this.owner = owner;
    }

    public void start(HTML.Tag t, MutableAttributeSet a) {
        if (a.getAttribute(HTML.Attribute.ENDTAG) != null) {
            StyledHtmlReader.popCharStyle(owner);
            return;
        }
        StyledHtmlReader.pushCharStyle(owner);
        // The counter lives on the document and is shared with the other handlers, so each opened
        // tag gets a larger number than the one before; if it starts at 0, the third tag opened is
        // stamped 3.
        StyledHtmlReader.getDocument(owner).tagCounter++;
        a.addAttribute(RenderFlags.depthAttribute, new Integer(StyledHtmlReader.getDocument(owner).tagCounter));
        // The implied marker is removed before the set is copied, so it does not reach the stored
        // attributes.
        if (a.isDefined(HTMLEditorKit.ParserCallback.IMPLIED)) {
            a.removeAttribute(HTMLEditorKit.ParserCallback.IMPLIED);
        }
        // When the editor's static ignoreDefined flag is set, the tag is still pushed and
        // numbered, but its attributes are not recorded.
        if (!HtmlEditor.ignoreDefined)
            StyledHtmlReader.getCharAttr(owner).addAttribute(t, a.copyAttributes());
        // For B only, a font-weight CSS attribute is also added to the character attributes
        // through the document's style sheet.
        if (t == HTML.Tag.B) {
            StyledHtmlReader.getDocument(owner).getStyleSheet()
            .addCSSAttribute(StyledHtmlReader.getCharAttr(owner),
                    CSS.Attribute.FONT_WEIGHT, decode("")); //$NON-NLS-1$
        }
    }

    public void end(HTML.Tag t) {
        StyledHtmlReader.popCharStyle(owner);
    }
    /**
     * XORs each character with one of five keys chosen by index modulo 5; for example index 7 uses
     * the third key because 7 % 5 is 2. Running it twice gives back the input.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int len = chars.length;
        int i = 0;
        while (i < len) {
            int key;
            switch (i % 5) {
            case 0: key = 58; break;
            case 1: key = 26; break;
            case 2: key = 82; break;
            case 3: key = 25; break;
            default: key = 31; break;
            }
            chars[i] ^= key;
            i++;
        }
        return new String(chars);
    }
}
