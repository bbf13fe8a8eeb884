/*
 * Handles inline tags while the reader builds a document. Every start, opening or closing, takes a
 * number from the document's shared counter and marks content as pending. An opening start pushes
 * the character style and stores the tag's attributes under the A tag key in the reader's
 * character attributes. A closing start, or an end, pops the style.
 */
package obnotia.administration.renderers;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

class InlineTagHandler extends HTMLDocument.HTMLReader.TagAction {
    boolean pending;
    private final StyledHtmlReader owner;

    InlineTagHandler(StyledHtmlReader owner) {
            owner.super();
            this.owner = owner;
            pending = false;
    }

    public void start(HTML.Tag t, MutableAttributeSet a) {
        StyledHtmlReader.getDocument(owner).tagCounter++;
        a.addAttribute(RenderFlags.depthAttribute, new Integer(StyledHtmlReader.getDocument(owner).tagCounter));
        owner.contentPending = true;
        MutableAttributeSet attr;
        if ((attr = a).getAttribute(HTML.Attribute.ENDTAG)!=null) {
            StyledHtmlReader.popCharStyle(owner);
            return;
        } else {
            StyledHtmlReader.pushCharStyle(owner);
            attr = (MutableAttributeSet) a.copyAttributes();
        }
        attr.addAttribute(StyleConstants.NameAttribute, t);
        StyledHtmlReader.getCharAttr(owner).addAttribute(HTML.Tag.A, a.copyAttributes());
    }

    public void end(HTML.Tag t) {
        // If content is still pending when the tag ends, the reader adds a space before the style
        // is popped.
        if (owner.contentPending) owner.addSpace();
        StyledHtmlReader.popCharStyle(owner);
    }
}
