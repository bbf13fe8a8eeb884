package obnotia.administration.renderers;

import java.awt.event.MouseEvent;

import javax.swing.text.DefaultCaret;

/**
 * A safe caret.
 */
class SafeCaret extends DefaultCaret {

    /**
     * The HTML pane.
     */
    private final HtmlEditor pane;

    /**
     * Creates the caret.
     * @param pane the HTML editor.
     */
    SafeCaret(HtmlEditor pane) {
        super();
        this.pane = pane;
    }

    /**
     * Position the caret.
     */
    protected void positionCaret(MouseEvent e) {
        try {
            super.positionCaret(e);
        } catch (Exception ignored) {
        }
    }
}
