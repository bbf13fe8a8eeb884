/*
 * Runnable that, when the shared RenderFlags.flag or its own refresh argument is set, builds a
 * document event from the current element, fires it on the pane's document and records the pane
 * width on the editor.
 */
package obnotia.administration.renderers;

import javax.swing.JEditorPane;
import javax.swing.text.AbstractDocument;

class EditorWidthRefresher implements Runnable {
    private final boolean refresh;
    private final JEditorPane pane;
    private final HtmlEditor editor;

    EditorWidthRefresher(HtmlEditor aEditor, boolean aRefresh, JEditorPane aPane) {
        this.editor = aEditor;
        this.refresh = aRefresh;
        this.pane = aPane;
    }

    public void run() {
        if (RenderFlags.flag || this.refresh) {
            RenderFlags doc = (RenderFlags) this.pane.getDocument();
            AbstractDocument.DefaultDocumentEvent event = doc.createEvent(doc.getCurrentElement());
            // end() marks the compound edit as no longer in progress before listeners receive it.
            event.end();
            doc.fireEvent(event);
            // The width is stored after the event has been fired.
            this.editor.editorWidth = pane.getWidth();
        }
    }
}
