/*
 * Extends the Swing HTML DTD so element lookups ignore case and so defining certain elements also
 * defines extra elements with the same type, content model and attributes. When the DTD data is
 * read, each element passes through defElement. For one element, its definition is also kept in
 * instance fields, which HtmlParserDelegator later reuses as a template for elements it adds
 * before each parse. A static cache maps names to registered instances.
 */
package obnotia.administration.renderers.html;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Locale;

import javax.swing.text.html.parser.AttributeList;
import javax.swing.text.html.parser.ContentModel;
import javax.swing.text.html.parser.DTD;
import javax.swing.text.html.parser.Element;

import obnotia.administration.renderers.HtmlEditor;

class HtmlDtd extends DTD {
    //~ Static fields/initializers .......................................................................................

    static Hashtable dtdCache = new Hashtable();

    //~ Instance fields ..................................................................................................

    int               elementType;
    /**
     * Together with elementType, these hold the parameters of the template element last seen by
     * defElement. They keep their defaults (false and null) until that element is defined.
     */
    boolean           omitStart;
    boolean           omitEnd;
    ContentModel      content;
    String[]          exclusions;
    String[]          inclusions;
    AttributeList     attributes;

    //~ Constructors .....................................................................................................

    public HtmlDtd(String name) {
        super(name);
    }

    public Element getElement(String s) {
        // Locale.US avoids locale-specific case rules such as the Turkish dotless i, so a name is
        // lowercased the same way on every machine.
        return super.getElement(s.toLowerCase(Locale.US));
    }

    boolean elementExists(String name) {
        boolean exists           = false;
        String  lowerCaseElement = name.toLowerCase(Locale.US);

        // Returns true as soon as the lowercased name equals one of eight fixed names, whatever
        // the DTD holds. Only after all of them fail does it consult elementHash, the inherited
        // table filled by defElement.
        exists = lowerCaseElement.equals(decode(""));

        if (exists) {
            return true;
        }

        exists = lowerCaseElement.equals(decode(""));

        if (exists) {
            return true;
        }

        exists = lowerCaseElement.equals(decode(""));

        if (exists) {
            return true;
        }

        exists = lowerCaseElement.equals(decode(""));

        if (exists) {
            return true;
        }

        exists = lowerCaseElement.equals(decode(""));

        if (exists) {
            return true;
        }

        exists = lowerCaseElement.equals(decode(""));

        if (exists) {
            return true;
        }

        exists = lowerCaseElement.equals(decode(""));

        if (exists) {
            return true;
        }

        exists = lowerCaseElement.equals(decode(""));

        if (exists) {
            return true;
        }

        // A name added earlier by registerElements is found here, which stops it being defined
        // again on later parses.
        exists = elementHash.get(lowerCaseElement) != null;

        return exists;
    }

    //~ Methods ..........................................................................................................

    public static DTD getDTD(String name) throws IOException {
        // On a miss, a fresh empty HtmlDtd is returned; entries enter the cache only through
        // registerDTD.
        String  lowerCaseName = name.toLowerCase(Locale.US);
        HtmlDtd dtd           = (HtmlDtd) dtdCache.get(lowerCaseName);

        if (dtd == null) {
            dtd = new HtmlDtd(lowerCaseName);
        }

        return dtd;
    }

    public static void registerDTD(String name, DTD dtd) {
        // The key is stored as given, but getDTD looks up the lowercased name, so only lowercase
        // keys can be found.
        dtdCache.put(name, dtd);
    }

    public Element defElement(String name, int type, boolean omitStart, boolean omitEnd,
                              ContentModel content, String[] exclusions, String[] inclusions,
                              AttributeList atts) {
        try {
            // Whether the first alias is defined depends on HtmlEditor.editorMode starting with
            // one of two prefixes; a null mode throws here and skips every alias below.
            if (HtmlEditor.editorMode.startsWith(decode(""))
                    || HtmlEditor.editorMode.startsWith(decode(""))) {
                if (name.equalsIgnoreCase(decode(""))) {
                    super.defElement(decode(""), type, omitStart, omitEnd, content,
                                     exclusions, inclusions, atts);
                }
            }

            if (name.equalsIgnoreCase(decode(""))) {
                super.defElement(decode(""), type, omitStart, omitEnd, content,
                                 exclusions, inclusions, atts);
            }

            if (name.equalsIgnoreCase(decode(""))) {
                super.defElement(decode(""), type, omitStart, omitEnd, content,
                                 exclusions, inclusions, atts);
                super.defElement(decode(""), type, omitStart, omitEnd, content,
                                 exclusions, inclusions, atts);
                super.defElement(decode(""), type, omitStart, omitEnd, content,
                                 exclusions, inclusions, atts);
                super.defElement(decode(""), type, omitStart, omitEnd, content,
                                 exclusions, inclusions, atts);
            }

            if (name.equalsIgnoreCase(decode(""))) {
                super.defElement(decode(""), type, omitStart, omitEnd, content,
                                 exclusions, inclusions, atts);
                super.defElement(decode(""), type, omitStart, omitEnd, content,
                                 exclusions, inclusions, atts);
                super.defElement(decode(""), type, omitStart, omitEnd, content,
                                 exclusions, inclusions, atts);
                super.defElement(decode(""), type, omitStart, omitEnd, content,
                                 exclusions, inclusions, atts);
                super.defElement(decode(""), type, omitStart, omitEnd, content,
                                 exclusions, inclusions, atts);
                super.defElement(decode(""), type, omitStart, omitEnd, content,
                                 exclusions, inclusions, atts);
                super.defElement(decode(""), type, omitStart, omitEnd, content,
                                 exclusions, inclusions, atts);
                super.defElement(decode(""), type, omitStart, omitEnd, content,
                                 exclusions, inclusions, atts);
                super.defElement(decode(""), type, omitStart, omitEnd, content,
                                 exclusions, inclusions, atts);
                // Records this element's parameters as the template; if this name is defined more
                // than once, the last definition wins.
                elementType        = type;
                this.omitStart     = omitStart;
                this.omitEnd       = omitEnd;
                this.content       = content;
                this.exclusions    = exclusions;
                this.inclusions    = inclusions;
                this.attributes    = atts;
            }
        } catch (Throwable e) {
        }

        // Any Throwable from the alias steps was swallowed, so the requested element is still
        // defined and returned.
        return super.defElement(name, type, omitStart, omitEnd, content, exclusions,
                                inclusions, atts);
    }

    // XORs each character with a key that repeats every five positions
    private static String decode(String arg) {
        // XOR with the same key undoes itself and keeps the length. For example, index 7 uses key
        // 109 because 7 % 5 is 2.
        char[] temp = arg.toCharArray();
        int    i    = 0;

        while (i < temp.length) {
            temp[i] ^= (char) ((((i % 5) == 0) ? 81
                               : ((i % 5) == 1) ? 110
                               : ((i % 5) == 2) ? 109
                               : ((i % 5) == 3) ? 22 : 79));
            ++i;
        }

        return new String(temp);
    }
}
