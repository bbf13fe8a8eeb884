/*
 * Writes a range of an HTML document through Swing's HTMLWriter, filtering each element's
 * attributes on the way. Only keys that are HTML.Attribute, CSS.Attribute or plain String names
 * reach the superclass writer; keys of any other type are dropped.
 */
package obnotia.administration.renderers;

import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;

import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLWriter;

/**
 * The kit's HTML writer. It writes the attributes HTML knows (HTML and CSS
 * attributes and attributes kept by name) and leaves out the keys the
 * document uses for its own bookkeeping, such as the tag numbers.
 */
public class AttributeFilter extends HTMLWriter {

    /** Write CSS attributes as a style attribute (used by subclasses). */
    protected boolean isForcedCSSGeneration = false;

    /** A line separator is due (used by subclasses that write compactly). */
    protected boolean lineSeparatorPending = false;

    public AttributeFilter(Writer w, HTMLDocument doc, int pos, int len) {
        super(w, doc, pos, len);
    }

    /**
     * True for a style property kept under its CSS name instead of as a
     * CSS.Attribute; it is written like the CSS attribute it names.
     */
    public static boolean isAllowed(Object key) {
        // A String key counts only when CSS knows a property by that exact name, so an unknown
        // property name returns false.
        return key instanceof String && CSS.getAttribute((String) key) != null;
    }

    protected void writeAttributes(AttributeSet attr) throws IOException {
        // Builds a fresh set, so the attribute set passed in is only read and never changed.
        SimpleAttributeSet written = new SimpleAttributeSet();
        for (Enumeration names = attr.getAttributeNames(); names.hasMoreElements();) {
            Object name = names.nextElement();
            if (name instanceof HTML.Attribute || name instanceof CSS.Attribute || name instanceof String) {
                // Values are copied as they are, so a kept key is written with exactly the value
                // the document holds.
                written.addAttribute(name, attr.getAttribute(name));
            }
        }
        super.writeAttributes(written);
    }
}
