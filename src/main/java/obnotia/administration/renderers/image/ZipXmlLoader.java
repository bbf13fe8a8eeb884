/*
 * Reads XML parts from a zip archive, given as a URL stream or a local file, parses each into the
 * document field and walks it with a DomTreeWalker whose handler is an AttributeParser. Four fixed
 * entries go to applyRemovals, applyEdits and saveChanges, whose parser output becomes the context
 * library's prefix or is appended as its suffix, and load also gives each resource group in the
 * context a derived library through applyGroup. Each apply method reads document as left by the
 * latest parse, and resolves further resources through zipFile when it is set, otherwise through
 * source.
 */
package obnotia.administration.renderers.image;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class ZipXmlLoader {

    /**
     * Set only by loadFromFile; while non-null, the apply methods make the parser read from this
     * archive rather than from source.
     */
    ZipFile zipFile;

    ZipInputStream zipStream;

    boolean closed = false;

    URL source;

    /**
     * Receives the parser output; load needs it non-null because it reads the group lists from it.
     */
    FontLibrary context;

    /**
     * These statics serve only the shared builder in parseString; load and loadFromFile build
     * their own parser.
     */
    static DocumentBuilderFactory builderFactory =
            DocumentBuilderFactory.newInstance();

    static DtdEntityResolver entityResolver =
            new DtdEntityResolver();

    static DocumentBuilder sharedBuilder;

    /**
     * Overwritten by every parse, so each apply call sees only the entry parsed just before it.
     */
    Document document;

    public ZipXmlLoader() {
    }

    public ZipXmlLoader(FontLibrary library) {
        context = library;
    }

    /**
     * Handlers run in the order entries appear in the stream, not in phase order; each matching
     * entry is parsed straight from the zip stream, which is positioned at that entry's data.
     */
    public void load(URL source) {
        boolean stopped = FontLibrary.aborted;
        ZipInputStream zipInput = null;
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        this.closed = false;
        try {
            DocumentBuilder builder = builderFactory.newDocumentBuilder();
            builder.setEntityResolver(new DtdEntityResolver());
            this.source = source;
            URLConnection connection = source.openConnection();
            InputStream raw = connection.getInputStream();
            // Stored in the field at once so the closing step below can reach it even if reading
            // the entries fails.
            zipInput = new ConfigZipStream(this, raw);
            this.zipStream = zipInput;

            ZipEntry entry = null;

            while ((entry = zipInput.getNextEntry()) != null && !stopped) {

                // phase 1

                if (!stopped && entry != null && !stopped &&
                        entry.getName().equals(unscramble(""))) {

                    document = builder.parse(zipInput);
                    applyRemovals();
                }

                // phase 2

                if (!stopped && entry != null && !stopped &&
                        entry.getName().equals(unscramble(""))) {

                    document = builder.parse(zipInput);
                    applyEdits();
                }

                // phase 3

                if (!stopped && entry != null && !stopped &&
                        entry.getName().equals(unscramble(""))) {

                    document = builder.parse(zipInput);
                    saveChanges(true);
                }

                // phase 4 and onward do the derived groups

                int ri;

                ResourceGroup rg;

                if (!stopped && entry != null &&
                        entry.getName().equals(unscramble(""))) {

                    document = builder.parse(zipInput);
                    saveChanges(true);
                }


                // Each group in context.entries, then each in fallbackEntries, whose prefixed
                // partName equals the entry name gets its own derived library via applyGroup.
                for (ri = 0; !stopped && ri < context.entries.size(); ri++) {
                    rg = (ResourceGroup) context.entries.elementAt(ri);
                    if (entry.getName().equals(unscramble("") + rg.partName)) {
                        document = builder.parse(zipInput);
                        applyGroup(rg);
                    }
                }

                // then the extra groups


                for (ri = 0; !stopped && ri < context.fallbackEntries.size(); ri++) {
                    rg = (ResourceGroup) context.fallbackEntries.elementAt(ri);
                    if (entry.getName().equals(unscramble("") + rg.partName)) {
                        document = builder.parse(zipInput);
                        applyGroup(rg);
                    }
                }

                if (stopped) {
                    break; // just drop down and close the stream
                }
            }

        } catch (SAXParseException spe) {
            spe.printStackTrace();
        } catch (SAXException sxe) {
            sxe.getException();
        } catch (ParserConfigurationException pce) {
            pce.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        // now close the stream

        try {
            if (!stopped) {
                // zipStream is null when opening the connection failed, so there is nothing to
                // close.
                if (zipStream == null) {
                    return;
                }
                closed = true;
            }
            zipStream.close();
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }

    // Stand alone loader
    public void loadFromUrl(String urlString) {
        // A malformed address, or any failure escaping load, is printed rather than thrown.
        try {
            URL url = new URL(urlString);
            load(url); // stream is closed
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    // Stand alone loader
    public void loadFromFile(File file) {
        // Looks the four fixed entries up by name and runs their handlers in fixed phase order;
        // unlike load, it does not process the resource groups.
        boolean stopped = FontLibrary.aborted;

        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder builder = builderFactory.newDocumentBuilder();
            builder.setEntityResolver(new DtdEntityResolver());
            // The archive stays open through every phase, since the apply methods hand it to the
            // parser to read further resources.
            this.zipFile = new ZipFile(file);
            ZipEntry entry = null;

            // phase 1

            if (!stopped && (entry = zipFile.getEntry(unscramble(""))) != null) {
                InputStream input = zipFile.getInputStream(entry);
                document = builder.parse(input);
                // Each entry stream is closed right after parsing, before its handler runs.
                input.close();
                applyRemovals();
            }

            // phase 2

            if (!stopped && (entry = zipFile.getEntry(unscramble(""))) != null) {
                InputStream input = zipFile.getInputStream(entry);
                document = builder.parse(input);
                input.close();
                applyEdits();
            }

            // phase 3

            if (!stopped && (entry = zipFile.getEntry(unscramble(""))) != null) {

                InputStream input = zipFile.getInputStream(entry);
                document = builder.parse(input);
                input.close();
                saveChanges(true);
            }

            // phase 4

            if (!stopped) {
                entry = zipFile.getEntry(unscramble(""));
            }

            if (!stopped && entry != null) {
                InputStream ins = zipFile.getInputStream(entry);
                document = builder.parse(ins);
                ins.close();
                saveChanges(true);
            }

        } catch (SAXParseException spe) {
            spe.printStackTrace();
        } catch (SAXException sxe) {
            sxe.getException();
        } catch (ParserConfigurationException pce) {
            pce.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        // now close the stream

        try {
            if (!stopped && zipStream != null) {
                closed = true;
                zipStream.close();
            }
            // zipFile is null when the archive could not be opened on a fresh loader, so there is
            // nothing to close.
            if (!stopped && (zipFile == null)) {
                return;
            }
            zipFile.close();
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }

    }

    // Stand alone parse
    public void parseString(String xml) {
        String xmlPreamble = unscramble("") +
                "\n";
        String xmlString = xmlPreamble + xml;

        try {
            if (FontLibrary.aborted) {
                return;
            }
            // Created once with the shared resolver and an XmlErrorHandler, then kept in the
            // static field for every later call on any instance.
            if (sharedBuilder == null) {
                sharedBuilder =
                        builderFactory.newDocumentBuilder();
                sharedBuilder.setEntityResolver(entityResolver);
                sharedBuilder.setErrorHandler(new XmlErrorHandler());
            }

            document = sharedBuilder.parse(new InputSource(new StringReader(xmlString)));
        } catch (Throwable ex) {
            String msg = unscramble("") + ex.getMessage();
            JOptionPane.showMessageDialog(null, msg,
                    unscramble(""), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Gives the group its own DerivedFontLibrary, walks document into a parser bound to it and
     * stores the parser output as that library's prefix; on any failure the stack trace is printed
     * and no prefix is set.
     */
    public void applyGroup(ResourceGroup rg) {
        boolean stopped = FontLibrary.aborted;
        FontLibrary subContext = new DerivedFontLibrary(this, rg, rg);
        try {
            DomTreeWalker walker = new DomTreeWalker(document);
            AttributeParser parser = new AttributeParser(subContext);
            if (!stopped) {
                parser.output = new StringBuffer("");
                if (zipFile != null) {
                    parser.loadArchive(zipFile);
                } else {
                    parser.loadUrl(source);
                }
            } else {
                parser.loadUrl(source);
            }

            walker.setHandler(parser);
            walker.visit(document.getDocumentElement());
            subContext.setPrefix(parser.getOutput());

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Same walk as applyGroup, but against a UrlFontLibrary built on source.
     */
    public void applyTransforms() {
        boolean stopped = FontLibrary.aborted;
        FontLibrary topDown = new UrlFontLibrary(this, source);
        try {
            DomTreeWalker walker = new DomTreeWalker(document);
            AttributeParser parser = new AttributeParser(topDown);
            if (!stopped) {
                if (zipFile == null) {
                    parser.loadUrl(source);
                } else {
                    parser.loadArchive(zipFile);
                }
            }
            if (stopped) {
                parser.loadUrl(source);
            }
            walker.setHandler(parser);
            walker.visit(document.getDocumentElement());
            topDown.setPrefix(parser.getOutput());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Walks document into a parser on context; only when merge is true is its output appended to
     * context as a suffix.
     */
    public void saveChanges(boolean merge) {
        boolean stopped = FontLibrary.aborted;
        try {
            DomTreeWalker walker = new DomTreeWalker(document);
            AttributeParser parser = new AttributeParser(context, merge);
            if (!stopped) {
                if (zipFile == null) {
                    parser.loadUrl(source);
                } else {
                    parser.loadArchive(zipFile);
                }
            }
            if (stopped) {
                parser.loadUrl(source);
            }
            walker.setHandler(parser);
            walker.visit(document.getDocumentElement());
            if (merge) {
                context.appendSuffix(parser.getOutput());
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Reads no output back from the parser; any effect of the walk comes through the parser's own
     * handling of context.
     */
    public void applyEdits() {
        boolean stopped = FontLibrary.aborted;
        try {
            DomTreeWalker walker = new DomTreeWalker(document);
            AttributeParser parser = new AttributeParser(context);
            if (!stopped) {
                if (zipFile == null) {
                    parser.loadUrl(source);
                } else {
                    parser.loadArchive(zipFile);
                }
            }
            if (stopped) {
                parser.loadUrl(source);
            }
            walker.setHandler(parser);
            walker.visit(document.getDocumentElement());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * The output replaces context's prefix, while saveChanges appends suffixes, so in loadFromFile
     * phase 1 sets the prefix before phases 3 and 4 add to the end.
     */
    public void applyRemovals() {
        boolean stopped = FontLibrary.aborted;
        try {
            DomTreeWalker walker = new DomTreeWalker(document);
            AttributeParser parser = new AttributeParser(context);
            if (!stopped) {
                if (zipFile == null) {
                    parser.loadUrl(source);
                } else {
                    parser.loadArchive(zipFile);
                }
            }
            if (stopped) {
                parser.loadUrl(source);
            }
            walker.setHandler(parser);
            walker.visit(document.getDocumentElement());
            context.setPrefix(parser.getOutput());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void main(String[] args) {
    }

    /**
     * XORs each character with one of five keys picked by its position modulo 5, so positions 0, 5
     * and 10 share a key; as XOR undoes itself, applying it twice gives back the input.
     */
    private static String unscramble(String scrambled) {
        char buffer[] = scrambled.toCharArray();
        int length = buffer.length;
        int index = 0;
        while (index < length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 0x4e;
                    break;

                case 1:
                    key = 0x43;
                    break;

                case 2:
                    key = 0x1b;
                    break;

                case 3:
                    key = 0x4d;
                    break;

                default:
                    key = 0x61;
                    break;
            }
            buffer[index] = (char) (buffer[index] ^ key);
            index++;
        }
        return new String(buffer);
    }
}
