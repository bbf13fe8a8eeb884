/*
 * Checks that HtmlPanel's methods reach the editor's document: HTML in and out, a substring,
 * inserting at the caret and undoing it, all within one invokeAndWait block on the event dispatch
 * thread.
 */
package obnotia.administration.renderers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The AWT panel around the editor: its methods reach the editor's document. */
class HtmlPanelTest {

    @Test
    void panelMethodsReachTheEditor() throws Exception {
        String[] seen = new String[4];
        SwingUtilities.invokeAndWait(() -> {
            HtmlPanel p = new HtmlPanel();
            p.setHtml("<html><body><p>Amber fjord</p></body></html>");
            seen[0] = p.getHtml();
            seen[1] = p.getSubstring(0, 5);
            // The caret goes to the end first, so insertText appends kelp after the existing text;
            // the single undo must then remove exactly that insert.
            p.getEditor().getTextComponent().setCaretPosition(p.getTextLength());
            p.insertText(" kelp");
            seen[2] = p.getPlainText();
            p.undo();
            seen[3] = p.getDocumentText();
        });
        assertTrue(seen[0].contains("Amber fjord"), seen[0]);
        assertEquals("Amber", seen[1]);
        assertTrue(seen[2].contains("Amber fjord kelp"), seen[2]);
        assertTrue(seen[3].contains("Amber fjord") && !seen[3].contains("kelp"), seen[3]);
    }
}
