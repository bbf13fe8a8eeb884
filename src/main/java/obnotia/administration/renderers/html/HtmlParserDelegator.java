/*
 * Parses HTML against one shared, lazily built DTD. Before parsing, it first defines in that DTD
 * any registry flags that are present, disabled and not yet known as elements. The DTD is built
 * once per class and reused by every instance. Each parse call runs a new DocumentParser over it
 * with this instance's whitespace setting.
 */
package obnotia.administration.renderers.html;

import java.io.IOException;
import java.io.Reader;
import java.util.Enumeration;

import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

import obnotia.administration.renderers.PropertyRegistry;

public class HtmlParserDelegator extends ParserDelegator {
    //~ Static fields/initializers .......................................................................................

    private static HtmlDtd sharedDtd   = null;
    public static boolean        controlFlag = false;
    HTMLEditorKit.ParserCallback callback;
    public boolean               trimWhitespace = false;

    protected static synchronized void initDtd() {
        // The second null check under the class lock makes concurrent first constructions build
        // the DTD only once, even though the constructor tests sharedDtd without the lock.
        if (sharedDtd == null) {
            HtmlDtd dtd   = null;
            String name = decode("");

            try {
                dtd = (HtmlDtd) HtmlDtd.getDTD(name);
            } catch (IOException exception) {
                // On failure, dtd stays null and is still passed to createDtd.
                exception.printStackTrace();
            }

            sharedDtd = createDtd(dtd, name);
        }
    }

    protected static HtmlDtd createDtd(HtmlDtd dtd, String name) {
        // ParserDelegator.createDTD reads the bundled DTD data into the given object. That reading
        // defines each element through HtmlDtd.defElement, which sets up the aliases and the
        // template fields.
        return (HtmlDtd) createDTD(dtd, name);
    }

    public HtmlParserDelegator() {
        super();

        if (sharedDtd == null) {
            initDtd();
        }
    }

    void registerElements() {
        Enumeration flags = PropertyRegistry.getFlags().keys();

        for (; flags.hasMoreElements();) {
            Object  flag  = flags.nextElement();
            boolean match = PropertyRegistry.hasFlag((String) flag);

            // Only flags that are both present and disabled count. The new element copies the
            // template parameters recorded by HtmlDtd.defElement.
            if (match) {
                match = PropertyRegistry.isDisabled((String) flag);

                if (match) {
                    boolean exists = false;
                    exists = sharedDtd.elementExists((String) flag);

                    if (!exists) {
                        sharedDtd.defElement((String) flag, sharedDtd.elementType,
                                             sharedDtd.omitStart, sharedDtd.omitEnd,
                                             sharedDtd.content, sharedDtd.exclusions,
                                             sharedDtd.inclusions, sharedDtd.attributes);
                    }
                }
            }
        }
    }

    //~ Methods ..........................................................................................................

    public void parse(Reader r, HTMLEditorKit.ParserCallback cb, boolean ignoreCharSet)
               throws IOException {
        // Runs before every parse, so flags changed in the registry since the last parse are
        // picked up in the shared DTD.
        registerElements();

        DocumentParser parser = null;
        parser = new DocumentParser(sharedDtd);
        parser.trimWhitespace = trimWhitespace;
        parser.run(r, cb, ignoreCharSet);
    }

    // XORs each character with a key that repeats every five positions
    private static String decode(String arg) {
        char[] temp = arg.toCharArray();
        int    i    = 0;

        while (i < temp.length) {
            temp[i] ^= (char) ((((i % 5) == 0) ? 66
                               : ((i % 5) == 1) ? 81
                               : ((i % 5) == 2) ? 91
                               : ((i % 5) == 3) ? 11 : 63));
            ++i;
        }

        return new String(temp);
    }
}
