package obnotia.administration.renderers;

import javax.swing.JEditorPane;
import javax.swing.text.AbstractDocument;

class EditorWidthRefresher implements Runnable {
    private final boolean refresh;
    private final JEditorPane pane;
    private final HtmlEditor editor;

    EditorWidthRefresher(HtmlEditor aEditor, boolean aEvent, JEditorPane aDoc) {
        this.editor = aEditor;
        this.refresh = aEvent;
        this.pane = aDoc;
    }

    public void run() {
        if (RenderFlags.flag || this.refresh) {
            RenderFlags doc = (RenderFlags) this.pane.getDocument();
            AbstractDocument.DefaultDocumentEvent event = doc.createEvent(doc.getCurrentElement());
            event.end();
            doc.fireEvent(event);
            this.editor.editorWidth = pane.getWidth();
        }
    }
}
