/*
 * Runnable that calls undo on the editor's undo object, then clears the editor's editing flag.
 */
package obnotia.administration.renderers;

class UndoTask implements Runnable {
    private final HtmlEditor editor;
    UndoTask(HtmlEditor aEditor) {
        this.editor = aEditor;
    }

    public void run() {
        this.editor.undo.undo();
        this.editor.editing = false;
    }
}
