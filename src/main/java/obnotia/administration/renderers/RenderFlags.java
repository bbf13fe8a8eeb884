/*
 * Serves as the HTMLDocument that the editor, its reader and its views share, keeping static
 * switches and per-document settings as public fields that other classes read and write directly.
 * getReader hands parsing to a StyledHtmlReader, after taking the base URL from the stream
 * description when one is set. The lookup helpers walk the element tree from the root down along
 * one offset. createEvent with fireEvent lets outside code announce a change over an element, and
 * beginUpdate and endUpdate must be called in pairs around attribute changes.
 */
package obnotia.administration.renderers;

import java.awt.BasicStroke;
import java.awt.Stroke;
import java.net.URL;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

/**
 * The editor's document: an HTMLDocument read by StyledHtmlReader. It also
 * holds the static switches and the attribute key the tag actions number
 * their tags with.
 */
public class RenderFlags extends HTMLDocument {

    // ----- static switches (all start false) ------------------------------
    public static boolean flag;
    public static boolean flowFlag;
    public static boolean abort;
    public static boolean suppressed;
    public static boolean legacy;
    public static boolean active;
    public static boolean alternate;

    /** Key under which the tag actions store the number of each tag read. */
    public static final Object depthAttribute = new Object();

    /**
     * getNewlineChars hands out this array itself, so every caller shares one instance.
     */
    private static final char[] NEWLINE = { '\n' };

    // ----- values the reader, the views and the editor share --------------
    /** Base against which the reader resolves linked style sheets and sources. */
    public URL baseUrl;
    public boolean blockBreaks;
    public boolean hideMarkup;
    /** Style text per class name or tag name, applied to the tags read. */
    public Map classStyles;
    /** Font family given to every block and span read, when set. */
    public String fontFamily;
    public ImageMap currentMap;
    public Map imageMaps = new Hashtable();
    public Vector linkAttributes = new Vector();
    public Stroke outlineStroke = new BasicStroke();
    public boolean compatMode;
    public boolean updating;
    /** Elements shown as selected (table cells and blocks). */
    public Vector selectedElements = new Vector();
    /** Running number of the tags read; stored under depthAttribute. */
    public int tagCounter;
    public int evalDaysLeft;

    /**
     * Counts the write locks taken by beginUpdate and not yet released; a lock borrowed from a
     * writer already running is never counted, so endUpdate cannot release it.
     */
    private int updateDepth;

    public RenderFlags(StyleSheet styles) {
        super(styles);
        new TrialChecker(this);
    }

    /** The one-character newline content the reader adds. */
    public static char[] getNewlineChars() {
        return NEWLINE;
    }

    /**
     * Takes the document's write lock so element attributes can be changed.
     * A thread that already writes (e.g. inside a document event) keeps its
     * lock.
     */
    public void beginUpdate() {
        // AbstractDocument throws when a thread that is notifying listeners takes the write lock
        // again, so a thread already writing at depth 0 reuses its lock; once this class holds the
        // lock, further calls nest and raise the depth, e.g. two calls give depth 2.
        if (updateDepth == 0 && getCurrentWriter() == Thread.currentThread()) {
            return;
        }
        writeLock();
        updateDepth++;
    }

    /** Releases a lock taken by beginUpdate; does nothing otherwise. */
    public void endUpdate() {
        // After a skipped beginUpdate the depth is 0, so this does nothing and the borrowed lock
        // stays with its owner; each counted call releases exactly one level.
        if (updateDepth > 0 && getCurrentWriter() == Thread.currentThread()) {
            updateDepth--;
            writeUnlock();
        }
    }

    /** The table cell holding the offset, or null. */
    public Element getCellElement(int pos) {
        return findEnclosing(pos, HTML.Tag.TD, HTML.Tag.TH);
    }

    /** The table holding the offset, or null. */
    public Element getTableElement(int pos) {
        return findEnclosing(pos, HTML.Tag.TABLE, null);
    }

    /** The list (UL or OL) holding the offset, or null. */
    public Element getListElement(int pos) {
        return findEnclosing(pos, HTML.Tag.UL, HTML.Tag.OL);
    }

    /** The list item holding the offset, or null. */
    public Element getListItemElement(int pos) {
        return findEnclosing(pos, HTML.Tag.LI, null);
    }

    /** True unless the bidi run holding p0..p1 runs right to left. */
    public boolean isLeftToRight(int p0, int p1) {
        Element bidi = getBidiRootElement();
        // The run holding p0 decides; if it ends before p1 the range crosses runs and counts as
        // left to right, otherwise an odd bidi level, e.g. 1, gives false.
        Element run = bidi.getElement(bidi.getElementIndex(p0));
        return run.getEndOffset() < p1 || StyleConstants.getBidiLevel(run.getAttributes()) % 2 == 0;
    }

    /** Innermost element at pos named tag or other. */
    private Element findEnclosing(int pos, HTML.Tag tag, HTML.Tag other) {
        // Each match overwrites found while the walk goes deeper, so in nested tables the
        // innermost one wins; tags compare by identity, and a null other means only tag is sought.
        Element found = null;
        Element e = getDefaultRootElement();
        while (e != null) {
            Object name = e.getAttributes().getAttribute(StyleConstants.NameAttribute);
            if (name == tag || (other != null && name == other)) {
                found = e;
            }
            if (e.isLeaf() || e.getElementCount() == 0) {
                break;
            }
            e = e.getElement(e.getElementIndex(pos));
        }
        return found;
    }

    /**
     * The value of the named attribute on the character element at pos or
     * on one of its parents, or null.
     */
    public Object findAt(int pos, String name) {
        // Climbs from the leaf at pos to the root, so a value on an inner element hides one on an
        // outer element.
        for (Element e = getCharacterElement(pos); e != null; e = e.getParentElement()) {
            Object value = e.getAttributes().getAttribute(name);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    /** The body element (the content's element), else the root's last child. */
    public Element getCurrentElement() {
        Element root = getDefaultRootElement();
        int n = root.getElementCount();
        // Only the root's direct children are searched; with no BODY the last child is used, and
        // an empty root returns the root itself.
        for (int i = 0; i < n; i++) {
            Element e = root.getElement(i);
            if (e.getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.BODY) {
                return e;
            }
        }
        return n > 0 ? root.getElement(n - 1) : root;
    }

    /** A change event over the element's range. */
    public DefaultDocumentEvent createEvent(Element e) {
        // The length is end minus start, e.g. an element over 10..25 gives offset 10 and length
        // 15.
        return new DefaultDocumentEvent(e.getStartOffset(), e.getEndOffset() - e.getStartOffset(),
                DocumentEvent.EventType.CHANGE);
    }

    /** Tells the listeners (the views) that the event's range changed. */
    public void fireEvent(DefaultDocumentEvent e) {
        // fireChangedUpdate is protected in AbstractDocument; this opens it to classes of this
        // package such as the style sheet loader.
        fireChangedUpdate(e);
    }

    public void insert(int offset, ElementSpec[] data) throws BadLocationException {
        super.insert(offset, data);
    }

    public void create(ElementSpec[] data) {
        super.create(data);
    }

    public HTMLEditorKit.ParserCallback getReader(int pos) {
        // Setting the base before the reader starts lets relative links and style sheets resolve
        // against the loaded source.
        Object desc = getProperty(Document.StreamDescriptionProperty);
        if (desc instanceof URL) {
            setBase((URL) desc);
        }
        return new StyledHtmlReader(this, pos);
    }

    /**
     * Unlike the one-argument form, this leaves the base unchanged.
     */
    public HTMLEditorKit.ParserCallback getReader(int pos, int popDepth, int pushDepth, HTML.Tag insertTag) {
        return new StyledHtmlReader(this, pos, popDepth, pushDepth, insertTag);
    }
}
