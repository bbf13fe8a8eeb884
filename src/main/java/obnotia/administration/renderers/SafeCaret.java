package obnotia.administration.renderers;

import java.awt.event.MouseEvent;

import javax.swing.text.DefaultCaret;

/**
 * A safe caret.
 */
class SafeCaret extends DefaultCaret {

    /**
     * The HTML editor.
     */
    private final HtmlEditor editor;

    /**
     * Creates the caret.
     * @param editor the HTML editor.
     */
    SafeCaret(HtmlEditor editor) {
        super();
        this.editor = editor;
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
