/*
 * Loads the style sheet from its URL, then finds the document of the editor pane that owns the
 * sheet and fires a change event spanning the parent of that document's body, so the views reread
 * their styles.
 */
package obnotia.administration.renderers;

import java.net.URL;

import javax.swing.text.AbstractDocument;

class StyleSheetLoadTask implements Runnable {
    private final URL url;
    private final CachingStyleSheet styleSheet;

    StyleSheetLoadTask(CachingStyleSheet aStyleSheet, URL aURL) {
        this.styleSheet = aStyleSheet;
        this.url = aURL;
    }

    public void run() {
        this.styleSheet.loadUrl(this.url);
        RenderFlags aDocument = (RenderFlags) HtmlEditor.getPane(CachingStyleSheet.getOwner(this.styleSheet)).getDocument();
        AbstractDocument.DefaultDocumentEvent aEvent = aDocument.createEvent(
                ((RenderFlags) HtmlEditor.getPane(CachingStyleSheet.getOwner(this.styleSheet)).getDocument()).
                        getCurrentElement().
                        getParentElement()
        );
        ((RenderFlags) HtmlEditor.getPane(CachingStyleSheet.getOwner(this.styleSheet)).getDocument()).fireEvent(aEvent);
    }
}
