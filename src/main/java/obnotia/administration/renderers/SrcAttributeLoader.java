/*
 * Points the owning EmbeddedEditorView's editor at the element's SRC attribute, resolved against
 * the document base, and shows the caret.
 */
package obnotia.administration.renderers;

import java.net.URL;

import javax.swing.text.html.HTML;

class SrcAttributeLoader implements Runnable {
  private final EmbeddedEditorView owner;
  
  SrcAttributeLoader(EmbeddedEditorView owner) {
    super();
    this.owner = owner;
  }

  public void run() {
    try {
      URL u = new URL(((RenderFlags)this.owner.getElement().getDocument()).getBase(), this.owner.getElement().getAttributes().getAttribute(HTML.Attribute.SRC).toString());
      if (u == null) {
        return;
      }
      // A SRC that resolves to the base URL itself is skipped. Any failure, such as a missing SRC
      // or a malformed URL, ends the run silently.
      if (u.toString().equals(((RenderFlags)this.owner.getElement().getDocument()).getBase().toString())) {
        return;
      }
      this.owner.editor.loadURL(u);
      this.owner.editor.setCaretVisible(true);
    } catch (Throwable t) {}
  }
}
