/*
 * An unknown HTML tag, built from an id and a StyledHtmlReader, that always reports itself as a
 * block that breaks the flow.
 */
package obnotia.administration.renderers;

import javax.swing.text.html.HTML;

class BlockBreakTag extends HTML.UnknownTag
{
    private final StyledHtmlReader owner;

    BlockBreakTag(StyledHtmlReader owner, String id)
    {
        super(id);
        this.owner = owner;
    }

    public boolean breaksFlow()
    {
        return true;
    }

    public boolean isBlock()
    {
        return true;
    }

}
