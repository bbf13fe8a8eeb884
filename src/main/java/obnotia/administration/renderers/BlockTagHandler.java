/*
 * Routes block tags from the HTML parser to the owning reader. A start tag that carries the
 * end-tag attribute closes the block, any other start opens it, and an end closes it.
 */
package obnotia.administration.renderers;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public class BlockTagHandler extends HTMLDocument.HTMLReader.BlockAction {
    private final StyledHtmlReader owner;

    public BlockTagHandler(StyledHtmlReader owner) {
            // The superclass is an inner class of HTMLReader, so it must be built against an
            // enclosing reader instance; the handlers in this package do this the same way.
            owner.super();
            this.owner = owner;
    }

    public void start(HTML.Tag t, MutableAttributeSet a) {
        if (a.getAttribute(HTML.Attribute.ENDTAG)!=null) {
            owner.blockClose(t);
        } else {
            owner.blockOpen(t, a);
        }
    }

    public void end(HTML.Tag t) {
        owner.blockClose(t);
    }

}
