/*
 * Subclasses the Swing HTML DocumentParser around a DTD the caller supplies. run exposes the
 * protected parse to package code, and handleText can filter each text chunk before the parser
 * passes it on.
 */
package obnotia.administration.renderers.html;

import java.io.IOException;
import java.io.Reader;

import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.DTD;

/**
 * The parser HtmlParserDelegator runs over its DTD. The parsing is the JDK's
 * document parser; with trimWhitespace set, text loses its leading and
 * trailing white space and white-space-only text is dropped.
 */
class DocumentParser extends javax.swing.text.html.parser.DocumentParser {

    /**
     * Read on every handleText call, so a change applies from the next text chunk.
     */
    public boolean trimWhitespace = false;

    DocumentParser(DTD dtd) {
        super(dtd);
    }

    /** Parses the stream, handing what it reads to the callback. */
    void run(Reader in, HTMLEditorKit.ParserCallback callback, boolean ignoreCharSet) throws IOException {
        parse(in, callback, ignoreCharSet);
    }

    protected void handleText(char[] data) {
        if (trimWhitespace) {
            String text = new String(data).trim();
            if (text.length() == 0) {
                return;
            }
            data = text.toCharArray();
        }
        super.handleText(data);
    }
}
