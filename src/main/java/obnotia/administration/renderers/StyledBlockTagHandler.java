/*
 * Handles tags that are either inline or block depending on the style sheet. Each start takes a
 * number from the document's shared counter and marks content as pending. An opening tag pushes
 * the character style. If the style sheet gives the tag a block style, it also opens a block
 * through the reader and remembers doing so; otherwise its attributes are stored under the A tag
 * key. On end, a pending space is added, the style is popped, and a block opened at start is
 * closed.
 */
package obnotia.administration.renderers;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

class StyledBlockTagHandler extends HTMLDocument.HTMLReader.TagAction {
    /**
     * Set when start opens a block and cleared by end after closing it, so each end closes at most
     * one block.
     */
    boolean blockOpened;
    private final StyledHtmlReader owner;

    StyledBlockTagHandler(StyledHtmlReader owner) {
            owner.super();
            this.owner = owner;
            blockOpened = false;
    }

    public void start(HTML.Tag t, MutableAttributeSet a) {
        StyledHtmlReader.getDocument(owner).tagCounter++;
        a.addAttribute(RenderFlags.depthAttribute, new Integer(StyledHtmlReader.getDocument(owner).tagCounter));
        owner.contentPending = true;
        MutableAttributeSet attr;
        // A start that carries the end-tag attribute only pops the style; it does not close a
        // block.
        if ((attr = a).getAttribute(HTML.Attribute.ENDTAG)!=null) {
            StyledHtmlReader.popCharStyle(owner);
            return;
        }
        StyledHtmlReader.pushCharStyle(owner);
        // The name attribute goes on a copy, so the style sheet can match the tag without changing
        // the parser's set.
        attr = (MutableAttributeSet) a.copyAttributes();
        attr.addAttribute(StyleConstants.NameAttribute, t);
        // Tags styled as blocks by the style sheet are opened as paragraph blocks
        if (CssLayoutUtil.hasBlockStyle(attr, StyledHtmlReader.getDocument(owner).getStyleSheet())) {
            owner.blockOpen(t, a);
            blockOpened = true;
            // Here the tag's attributes, plus one fixed extra pair, are recorded under the tag
            // itself, while the inline path below records them under A.
            MutableAttributeSet charAttr = (MutableAttributeSet) a.copyAttributes();
            charAttr.addAttribute(decode(""), decode("")); //$NON-NLS-1$ //$NON-NLS-2$
            StyledHtmlReader.getCharAttr(owner).addAttribute(t, charAttr);
            return;
        }
        attr = StyledHtmlReader.getCharAttr(owner);
        attr.addAttribute(HTML.Tag.A, a.copyAttributes());
    }

    public void end(HTML.Tag t) {
        // The space is added and the style popped before the block is closed, so both apply inside
        // the block.
        if (owner.contentPending) owner.addSpace();
        StyledHtmlReader.popCharStyle(owner);
        if (blockOpened) {
            owner.blockClose(t);
            blockOpened = false;
        }
    }

    /**
     * XORs each character with one of five keys chosen by index modulo 5; index 5 wraps back to
     * the first key.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int len = chars.length;
        int i = 0;
        while (i < len) {
            int key;
            switch (i % 5) {
            case 0: key = 7; break;
            case 1: key = 75; break;
            case 2: key = 38; break;
            case 3: key = 71; break;
            default: key = 124; break;
            }
            chars[i] ^= key;
            i++;
        }
        return new String(chars);
    }
}
