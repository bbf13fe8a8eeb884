/*
 * Checks HtmlEditorPanel, the Forms bean around the editor. It sets HTML and reads it back,
 * applies bold to a selection, and checks that typed keys reach the enclosing VBean as custom
 * events only after setEventsEnabled(true). Every panel call runs on the event dispatch thread
 * through invokeAndWait, and results leave the lambdas through small arrays.
 */
package obnotia.administration.renderers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import oracle.forms.ui.CustomEvent;
import oracle.forms.ui.VBean;

/** The Forms bean around the editor: text in and out, and events to the enclosing VBean. */
class HtmlEditorPanelTest {

    private static HtmlEditorPanel onEdt(java.util.function.Supplier<HtmlEditorPanel> make) throws Exception {
        // The one-slot array carries the panel out of the lambda, which cannot assign a local
        // variable.
        HtmlEditorPanel[] panel = new HtmlEditorPanel[1];
        SwingUtilities.invokeAndWait(() -> panel[0] = make.get());
        return panel[0];
    }

    @Test
    void setTextThenFormatThenGetHtmlText() throws Exception {
        HtmlEditorPanel panel = onEdt(HtmlEditorPanel::new);
        String[] html = new String[2];
        SwingUtilities.invokeAndWait(() -> {
            panel.setText("<html><body><p>Quartz meadow</p></body></html>");
            html[0] = panel.getHtmlText();
            panel.selectAll();
            panel.setBold(true);
            html[1] = panel.getHtmlText();
        });
        assertTrue(html[0].contains("Quartz meadow"), html[0]);
        assertFalse(html[0].contains("<b>"), html[0]);
        // Whitespace is collapsed first because the writer may break lines around the bold tag.
        assertTrue(html[1].replaceAll("\\s+", " ").matches("(?s).*<b>\\s?Quartz meadow\\s?</b>.*"), html[1]);
        assertTrue(panel.getPlainText().contains("Quartz meadow"));
    }

    @Test
    void typedKeyReachesVBeanOnlyWhenEventsEnabled() throws Exception {
        VBean vBean = new VBean();
        HtmlEditorPanel panel = onEdt(HtmlEditorPanel::new);
        vBean.add(panel);
        JComponent pane = panel.getEditor().getEditorComponent();
        // headless, nothing shows and AWT dispatches no keys: the key goes to the pane's key
        // listeners as Component.processKeyEvent hands it on
        Runnable type = () -> {
            // The event's source is the pane itself, so the listeners see the same component a
            // real keystroke would come from.
            KeyEvent key = new KeyEvent(pane, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0,
                    KeyEvent.VK_UNDEFINED, 'q');
            for (KeyListener listener : pane.getKeyListeners()) {
                listener.keyTyped(key);
            }
        };

        SwingUtilities.invokeAndWait(type);
        // Before events are enabled, the typed key must leave no custom event on the VBean.
        assertEquals(0, vBean.getCustomEvents().size());

        SwingUtilities.invokeAndWait(() -> panel.setEventsEnabled(true));
        SwingUtilities.invokeAndWait(type);
        List<CustomEvent> events = vBean.getCustomEvents();
        assertFalse(events.isEmpty());
        // the event's name is a hidden prefix followed by the AWT event's own text
        assertSame(panel, events.get(0).getSource());
        // The name carries the KeyEvent's own parameter text, which holds the event id and the
        // typed character in the form keyChar='q'.
        assertTrue(events.get(0).getName().contains("KEY_TYPED"), events.get(0).getName());
        assertTrue(events.get(0).getName().contains("keyChar='q'"), events.get(0).getName());
    }
}
