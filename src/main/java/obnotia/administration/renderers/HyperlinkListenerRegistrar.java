/*
 * Runnable that registers the editor itself as a hyperlink listener on the editor's pane.
 */
package obnotia.administration.renderers;

class HyperlinkListenerRegistrar implements Runnable {
    private final HtmlEditor editor;

    HyperlinkListenerRegistrar(HtmlEditor aEditor) {
        this.editor = aEditor;
    }

    public void run() {
        HtmlEditor.getPane(this.editor).addHyperlinkListener(this.editor);
    }
}
