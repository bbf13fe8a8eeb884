/*
 * Defines an unknown HTML tag, known by the given name, that the Swing HTML reader treats as a
 * block element that also breaks text flow.
 */
package obnotia.administration.renderers;

import javax.swing.text.html.HTML;

class BlockLevelTag extends HTML.UnknownTag {
    private final StyledHtmlReader owner;

    BlockLevelTag(StyledHtmlReader owner, String tagName) {
        super(tagName);
        this.owner = owner;
    }

    public boolean breaksFlow() {
        return true;
    }

    public boolean isBlock() {
        return true;
    }
}
