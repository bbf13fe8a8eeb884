/*
 * Parses a small HTML string into an HTMLDocument and picks out its h3 element. On the Swing event
 * thread it checks that ElementButton.buildComponent yields a flat, blue, fixed-size JButton, both
 * with the element's name in its label and with no element set.
 */
package obnotia.administration.xmlcomponents;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.io.StringReader;

import javax.swing.JButton;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.text.Element;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

import org.junit.jupiter.api.Test;

class ElementButtonTest {

    /**
     * Equal minimum, preferred and maximum sizes keep layouts from stretching or squeezing the
     * button.
     */
    private static void assertLinkStyle(Component component) {
        JButton button = assertInstanceOf(JButton.class, component);
        assertInstanceOf(BasicButtonUI.class, button.getUI());
        assertFalse(button.isBorderPainted());
        assertEquals(Color.blue, button.getForeground());
        assertEquals(new Insets(0, 0, 0, 0), button.getMargin());
        assertEquals(button.getMinimumSize(), button.getPreferredSize());
        assertEquals(button.getMinimumSize(), button.getMaximumSize());
    }

    @Test
    void buildsALinkButtonNamedAfterTheElement() throws Exception {
        HTMLEditorKit kit = new HTMLEditorKit();
        HTMLDocument doc = (HTMLDocument) kit.createDefaultDocument();
        kit.read(new StringReader("<html><body><h3>Title</h3></body></html>"), doc, 0);
        // The offset of the text Title falls inside the heading, so getParagraphElement returns
        // the h3 block element.
        Element heading = doc.getParagraphElement(doc.getText(0, doc.getLength()).indexOf("Title"));

        SwingUtilities.invokeAndWait(() -> {
            ElementButton named = new ElementButton();
            named.setElement(heading);
            Component component = named.buildComponent();
            assertLinkStyle(component);
            // Using contains rather than equals leaves room for other text around the tag name.
            assertTrue(((JButton) component).getText().contains("h3"));

            // no element: a link button with a fixed label (a hidden literal, not checked here)
            assertLinkStyle(new ElementButton("unused").buildComponent());
        });
    }
}
