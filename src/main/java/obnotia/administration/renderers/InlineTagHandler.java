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
        StyledHtmlReader.getDocument(owner).tagSequence++;
        a.addAttribute(RenderFlags.sequenceKey, new Integer(StyledHtmlReader.getDocument(owner).tagSequence));
        owner.contentPending = true;
        MutableAttributeSet attr;
        if ((attr = a).getAttribute(HTML.Attribute.ENDTAG)!=null) {
            StyledHtmlReader.popCharStyle3(owner);
            return;
        } else {
            StyledHtmlReader.pushCharStyle2(owner);
            attr = (MutableAttributeSet) a.copyAttributes();
        }
        attr.addAttribute(StyleConstants.NameAttribute, t);
        StyledHtmlReader.getCharAttr4(owner).addAttribute(HTML.Tag.A, a.copyAttributes());
    }

    public void end(HTML.Tag t) {
        if (owner.contentPending) owner.addSpace();
        StyledHtmlReader.popCharStyle4(owner);
    }
}
