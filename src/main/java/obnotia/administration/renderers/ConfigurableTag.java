/*
 * Defines an unknown HTML tag whose flow-breaking and block-level answers are fixed when it is
 * constructed. One class can therefore stand for tags that the Swing HTML reader lays out
 * differently.
 */
package obnotia.administration.renderers;

import javax.swing.text.html.HTML;

public class ConfigurableTag extends HTML.UnknownTag {
    boolean flowBreaking;
    boolean blockLevel;
    private final StyledHtmlReader owner;

    public ConfigurableTag(StyledHtmlReader owner, String tagName,
            boolean flowBreaking, boolean blockLevel) {
        super(tagName);
        this.owner = owner;
        this.blockLevel = blockLevel;
        this.flowBreaking = flowBreaking;
    }

    public boolean breaksFlow() {
        return flowBreaking;
    }

    public boolean isBlock() {
        return blockLevel;
    }
}
