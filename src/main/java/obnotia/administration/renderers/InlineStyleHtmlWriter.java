/*
 * Writes HTML for a range of an HTMLDocument. When the inherited forced-CSS flag is set,
 * writeAttributes uses buildStyleAttribute to fold every CSS attribute into one style attribute
 * and writes the result itself; otherwise it defers to the superclass. Indentation is switched
 * off, and line separators are written only while the inherited pending flag is set.
 * convertLegacyAttributes maps legacy size, face, border and cellspacing attributes to CSS-keyed
 * entries. xorString transforms the literals used as separators and as keys.
 */
package obnotia.administration.renderers;

import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public class InlineStyleHtmlWriter extends AttributeFilter {
    public InlineStyleHtmlWriter(Writer writer, HTMLDocument htmlDocument, int pos, int len) {
        super(writer, htmlDocument, pos, len);
    }

    @Override
    public void writeAttributes(AttributeSet attributeSet) throws IOException {
        if (isForcedCSSGeneration) {
            // CSS attributes are merged into a single style attribute and written here instead of by the superclass
            SimpleAttributeSet simpleAttributeSet = new SimpleAttributeSet();
            buildStyleAttribute(attributeSet, simpleAttributeSet);
            Enumeration attributeNames = simpleAttributeSet.getAttributeNames();
            while (attributeNames.hasMoreElements()) {
                Object name = attributeNames.nextElement();
                // Tag names, StyleConstants keys and the ENDTAG marker are in the set only for the
                // writer's own bookkeeping, so they are skipped rather than printed as attributes.
                if (!(name instanceof HTML.Tag) && !(name instanceof StyleConstants) && name != HTML.Attribute.ENDTAG) {
                    // Each attribute is written as a space, its name, the xorString result and its
                    // value, with no escaping of the value.
                    write(" " + name + xorString("") + simpleAttributeSet.getAttribute(name) + "");
                }
            }
            // Returning here keeps the superclass from writing the same attributes a second time.
            return;
        }
        super.writeAttributes(attributeSet);
    }

    @Override
    protected void writeLineSeparator() throws IOException {
        // A separator is written only while the inherited pending flag is set, so a request made
        // at any other time adds nothing.
        if (lineSeparatorPending) {
            super.writeLineSeparator();
        }
    }

    /**
     * Left empty so that nested elements get no leading whitespace.
     */
    @Override
    protected void indent() throws IOException {
    }

    // Copies non-CSS attributes and collects CSS attributes into a style attribute;
    // text-align is left out when an HTML align attribute is present.
    private static void buildStyleAttribute(AttributeSet attributeSet, MutableAttributeSet mutableAttributeSet) {
        Enumeration attributeNames = attributeSet.getAttributeNames();
        String style = "";
        while (attributeNames.hasMoreElements()) {
            Object name = attributeNames.nextElement();
            // Non-CSS attributes are copied into the target unchanged, so the style string holds
            // only CSS.Attribute entries.
            if (!(name instanceof CSS.Attribute)) {
                mutableAttributeSet.addAttribute(name, attributeSet.getAttribute(name));
                continue;
            }
            if (name == CSS.Attribute.TEXT_ALIGN && attributeSet.getAttribute(HTML.Attribute.ALIGN) != null) {
                continue;
            }
            style = style + name + "" + attributeSet.getAttribute(name) + "";
        }
        // An attribute set with no CSS entries, or whose only CSS entry is text-align next to an
        // align attribute, adds no style attribute.
        if (style.length() > 0) {
            mutableAttributeSet.addAttribute(HTML.Attribute.STYLE, style);
        }
    }

    /**
     * Builds the target from the source. CSS attributes go into a style string. Size, face, border
     * and cellspacing are copied and also stored again under a second key. Names matching four
     * transformed literals are dropped, and all other attributes are copied.
     */
    private void convertLegacyAttributes(AttributeSet attributeSet, MutableAttributeSet mutableAttributeSet) {
        Enumeration attributeNames = attributeSet.getAttributeNames();
        String style = "";
        while (attributeNames.hasMoreElements()) {
            Object name = attributeNames.nextElement();
            if (name instanceof CSS.Attribute) {
                style = style + " " + name + "" + attributeSet.getAttribute(name) + "";
                continue;
            }
            Object attribute = attributeSet.getAttribute(name);
            // The size value is turned into a point size by the document's style sheet. Any
            // earlier font-size entry is removed first.
            if (name == HTML.Attribute.SIZE) {
                mutableAttributeSet.removeAttribute(CSS.Attribute.FONT_SIZE);
                mutableAttributeSet.addAttribute(CSS.Attribute.FONT_SIZE, new StringBuilder().append(((HTMLDocument) getDocument()).getStyleSheet().getPointSize("" + attribute)).append(xorString("")).toString());
                mutableAttributeSet.addAttribute(name, attribute);
                continue;
            }
            if (name == HTML.Attribute.FACE) {
                mutableAttributeSet.removeAttribute(CSS.Attribute.FONT_FAMILY);
                mutableAttributeSet.addAttribute(CSS.Attribute.FONT_FAMILY, attribute);
                mutableAttributeSet.addAttribute(name, attribute);
                continue;
            }
            if (name == HTML.Attribute.BORDER) {
                mutableAttributeSet.removeAttribute(xorString(""));
                mutableAttributeSet.addAttribute(xorString(""), attribute);
                mutableAttributeSet.addAttribute(name, attribute);
                continue;
            }
            if (name == HTML.Attribute.CELLSPACING) {
                mutableAttributeSet.removeAttribute(xorString(""));
                mutableAttributeSet.addAttribute(xorString(""), attribute);
                mutableAttributeSet.addAttribute(name, attribute);
                continue;
            }
            // These four names are neither copied nor added to the style string.
            if (name.equals(xorString("")) || name.equals(xorString("")) || name.equals(xorString("")) || name.equals(xorString(""))) {
                continue;
            }
            mutableAttributeSet.addAttribute(name, attribute);
        }
        if (style.length() > 0) {
            mutableAttributeSet.addAttribute(HTML.Attribute.STYLE, style);
        }
    }

    // XORs the characters with a repeating five-value key
    private static String xorString(String text) {
        char[] chars = text.toCharArray();
        int length = chars.length;
        int i = 0;
        while (i < length) {
            int key;
            // The key cycles with the index modulo 5; for example, index 7 gives 7 % 5 = 2 and so
            // key 92.
            switch (i % 5) {
                case 0:
                    key = 57;
                    break;
                case 1:
                    key = 127;
                    break;
                case 2:
                    key = 92;
                    break;
                case 3:
                    key = 119;
                    break;
                default:
                    key = 44;
                    break;
            }
            // XOR with the same key undoes itself, so applying xorString twice returns the input.
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars);
    }
}
