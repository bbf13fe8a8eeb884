/*
 * Runnable that moves the caret of the editor's pane back to position 0, the start of the
 * document.
 */
package obnotia.administration.renderers;

class CaretResetTask implements Runnable {
    private final HtmlEditor editor;
    CaretResetTask(HtmlEditor aEditor) {
        this.editor = aEditor;
    }

    public void run() {
        HtmlEditor.getPane(this.editor).setCaretPosition(0);
    }
}
