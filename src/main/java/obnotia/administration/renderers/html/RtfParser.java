package obnotia.administration.renderers.html;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * Reads an RTF document into HTML. The groups, control words and text of the
 * stream are handed to the destination (one of the writers of this package)
 * that the current group stands for; the writers keep their state here. The
 * HTML of the body ends up in <code>content</code>, the header and footer
 * text apart.
 */
public class RtfParser {

    // keys of the group state
    static final String CHARACTER = "chr";
    static final String PARAGRAPH = "pgf";
    /**
     * The value is the ElementCloser of the group; endGroup compares the popped value with
     * currentRenderer to tell whether the group had its own destination.
     */
    static final String DESTINATION = "dst";
    static final String OPEN = "open";   // paragraphOpen when the destination of the group was set
    static final String SKIP = "uc";     // fallback characters that follow a unicode character

    /**
     * Marks a level in a listNumbers array that has no item yet, so the next item takes the
     * level's start value instead of a stored number plus one.
     */
    private static final int UNSET = Integer.MIN_VALUE;

    /** The HTML of the document body. */
    public StringBuffer content;

    // written by the destinations
    StringBuffer output;                 // where the destination in use writes
    StringBuffer mainOutput;             // header text
    StringBuffer tempOutput;             // footer text
    boolean lineEnded, pendingBlank, inList, pendingSpace, ignoreText, textEmitted, inBlock, inCell;
    boolean paragraphOpen, pendingBreak, forceParagraph;
    boolean prefixMode;                  // a field destination is in use
    boolean filterMode, groupOpen, listOpen;
    boolean outputEnabled = true;
    boolean suppressed;                  // inside a discarded group
    boolean active, pending;
    boolean listItem;                    // the paragraph is a list item
    boolean stopped, itemActive, needBreak, pendingClose, sectionEnded;
    String pendingText = "";
    String lastCommand = "";
    Hashtable properties = new Hashtable();
    Hashtable openElements = new Hashtable();
    Vector rows = new Vector();          // cell widths of the table rows, in twips
    Vector listStack = new Vector();
    Vector counters = new Vector();      // number of each item of the list
    Vector colors = new Vector();        // number colour of each item
    Vector prefixes = new Vector();      // text before each item's number
    Vector suffixes = new Vector();      // text after each item's number
    float spaceAbove = -1;
    float spaceBelow = -1;
    int level;
    float spacing;                       // space between a list number and the item text, in pixels
    int currentSection;                  // group nesting depth
    ElementCloser currentRenderer;       // the destination in use
    static int decompressCount;

    // reader state
    Hashtable parserState = new Hashtable();
    /**
     * Holds the parserState of every enclosing group. The constructor pops whatever remains after
     * the last byte, so an unbalanced stream still closes each destination.
     */
    private final Stack savedStates = new Stack();
    final Hashtable<Integer, String> fontTable = new Hashtable<Integer, String>();
    private final Vector colorTable = new Vector();
    private ElementCloser body;          // destination of the document text
    /**
     * Decodes raw text and \'hh bytes until \ansi, \mac, \pc, \pca or \ansicpg changes it;
     * charsetOf falls back to ISO-8859-1 when the JVM lacks the named set.
     */
    private Charset charset = charsetOf("windows-1252");
    /**
     * Undecoded bytes are kept together so that a multi-byte sequence of the code page decodes as
     * one character; pendingChars holds text that is already decoded.
     */
    private final ByteArrayOutputStream pendingBytes = new ByteArrayOutputStream();
    private final StringBuilder pendingChars = new StringBuilder();
    private int skip;                    // fallback characters still to skip
    /**
     * Set by \* and cleared by the next control word, so it only ever applies to the word straight
     * after it.
     */
    private boolean starred;             // the control word follows \*

    private String header, headerFooter, footer, otherFooter;
    private ParagraphWriter headerWriter;
    private String headerKind;

    // lists
    private final Hashtable lists = new Hashtable();          // list id -> Vector of ListLevel
    private final Hashtable overrides = new Hashtable();      // \ls number -> list id
    private final Hashtable listNumbers = new Hashtable();    // \ls number -> int[] last number per level
    private int listOverride;                                 // \ls of the paragraph, 0 for none
    private int listLevel;                                    // \ilvl of the paragraph
    private ListLevel numbering;                              // old style \pn numbering of the paragraph
    private int pnNumber;
    private boolean itemRegistered;

    // tables
    private boolean inTable, tableEnded = true, rowOpen;
    private int cellEdge;

    public RtfParser(InputStream in) {
        output = new StringBuffer();
        body = new StyledTextWriter(this);
        // With the stack empty this stores body in the outermost state, so every group that sets
        // no destination of its own inherits it.
        setDestination(body, false);
        try {
            read(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        while (!savedStates.isEmpty()) endGroup();
        if (currentRenderer != null) currentRenderer.flush();
        // content refers to the same StringBuffer as output; no copy is made.
        content = output;
    }

    /** The HTML of the document header, null when it has none. */
    public String getHeader() {
        return header;
    }

    /** The HTML of the first or left page header, null when it has none. */
    public String getHeaderFooter() {
        return headerFooter;
    }

    /** The HTML of the document footer, null when it has none. */
    public String getFooter() {
        // Prefers the \footer or \footerr text, then falls back to the first \footerl or \footerf
        // text.
        return footer != null ? footer : otherFooter;
    }

    Color colorAt(int index) {
        // Returns null both for out-of-range indexes and for empty colour table entries, which
        // ColorTable stores as null.
        if (index < 0 || index >= colorTable.size()) return null;
        return (Color) colorTable.elementAt(index);
    }

    // ---------------------------------------------------------------- tokens

    private void read(InputStream in) throws IOException {
        // Masking with 0xff turns bytes above 127 into 128..255 rather than negative values, so
        // they can match and be buffered as unsigned.
        byte[] data = in.readAllBytes();
        int pos = 0;
        while (pos < data.length) {
            int c = data[pos++] & 0xff;
            if (c == '{') {
                flushText();
                beginGroup();
            } else if (c == '}') {
                flushText();
                endGroup();
            } else if (c == '\\') {
                pos = readControl(data, pos);
            } else if (c != '\r' && c != '\n') {
                addByte(c);
            }
        }
        flushText();
    }

    /**
     * pos points just past the backslash, and the method returns the index of the next unread
     * byte. For example "\fs24 x" gives word fs with parameter 24, eats the space and returns the
     * index of x.
     */
    private int readControl(byte[] data, int pos) {
        if (pos >= data.length) return pos;
        int c = data[pos];
        if (isLetter(c)) {
            int start = pos;
            while (pos < data.length && isLetter(data[pos])) pos++;
            String word = new String(data, start, pos - start, StandardCharsets.US_ASCII);
            boolean negative = false;
            // A minus sign counts only when a digit follows, so "\li-" leaves the '-' to be read
            // as text.
            if (pos + 1 < data.length && data[pos] == '-' && isDigit(data[pos + 1])) {
                negative = true;
                pos++;
            }
            boolean hasParameter = false;
            long value = 0;
            while (pos < data.length && isDigit(data[pos])) {
                hasParameter = true;
                // Digits stop adding once the value reaches Integer.MAX_VALUE; the long cannot
                // overflow before that, and the clamp below then turns, for example,
                // \li99999999999 into 2147483647.
                if (value < Integer.MAX_VALUE) value = value * 10 + (data[pos] - '0');
                pos++;
            }
            if (pos < data.length && data[pos] == ' ') pos++;
            int parameter = (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, negative ? -value : value));
            if (word.equals("bin") && hasParameter) {
                flushText();
                int length = Math.max(0, Math.min(parameter, data.length - pos));
                byte[] blob = new byte[length];
                System.arraycopy(data, pos, blob, 0, length);
                if (skip > 0) skip--;
                else if (currentRenderer != null) currentRenderer.writeBytes(blob);
                return pos + length;
            }
            controlWord(word, hasParameter, parameter);
            return pos;
        }
        pos++;
        if (c == '\'') {
            // Two hex digits become one byte, so \'e9 gives 233. Invalid digits drop the byte but
            // still use up two positions, and near the end the returned index can pass
            // data.length, which simply ends the read loop.
            if (pos + 1 < data.length) {
                int high = Character.digit(data[pos], 16);
                int low = Character.digit(data[pos + 1], 16);
                if (high >= 0 && low >= 0) addByte(high * 16 + low);
            }
            return pos + 2;
        }
        // An escaped brace or backslash is literal text, not a group boundary.
        if (c == '\\' || c == '{' || c == '}') {
            addByte(c);
            return pos;
        }
        // Any other symbol, such as \~, \-, \_, \* or \<LF>, becomes a one-character control word.
        controlWord(String.valueOf((char) c), false, 0);
        return pos;
    }

    private static boolean isLetter(int c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    private static boolean isDigit(int c) {
        return c >= '0' && c <= '9';
    }

    private void addByte(int b) {
        if (skip > 0) {
            skip--;
            return;
        }
        pendingBytes.write(b);
    }

    private void addChar(char c) {
        decodeBytes();
        pendingChars.append(c);
    }

    private void decodeBytes() {
        if (pendingBytes.size() == 0) return;
        pendingChars.append(new String(pendingBytes.toByteArray(), charset));
        pendingBytes.reset();
    }

    /**
     * Runs before every brace and control word, so text always reaches the destination that was in
     * use when it was read.
     */
    private void flushText() {
        decodeBytes();
        if (pendingChars.length() == 0) return;
        String text = pendingChars.toString();
        pendingChars.setLength(0);
        if (currentRenderer == null) return;
        // The first text of a list paragraph in the body numbers the item before it is written, so
        // a ListRenderer can take over the body first.
        if (currentRenderer == body && !itemRegistered && (listOverride > 0 || numbering != null)) registerItem();
        currentRenderer.processInput(text);
    }

    private static Charset charsetOf(String name) {
        try {
            return Charset.forName(name);
        } catch (Exception e) {
            return StandardCharsets.ISO_8859_1;
        }
    }

    // ---------------------------------------------------------------- groups

    private void beginGroup() {
        skip = 0;
        savedStates.push(parserState);
        parserState = (Hashtable) parserState.clone();
        currentSection++;
        if (currentRenderer != null) currentRenderer.groupStarted();
    }

    private void endGroup() {
        skip = 0;
        // A surplus closing brace is ignored, which keeps currentSection from going negative.
        if (savedStates.isEmpty()) return;
        Hashtable left = parserState;
        Hashtable restored = (Hashtable) savedStates.pop();
        ElementCloser destination = (ElementCloser) restored.get(DESTINATION);
        // The group being left had set its own destination. That destination is closed, and
        // paragraphOpen gets back the value recorded when the destination was set, before the
        // outer destination resumes.
        if (destination != currentRenderer) {
            close(currentRenderer);
            Object open = left.get(OPEN);
            if (open instanceof Boolean) paragraphOpen = ((Boolean) open).booleanValue();
            currentRenderer = destination;
        }
        parserState = restored;
        // Runs after the switch, so the state of the group just left goes to the outer
        // destination.
        if (currentRenderer != null) currentRenderer.groupEnded(left);
        currentSection--;
        prefixMode = currentRenderer instanceof FilteredTextWriter;
    }

    /** Makes the destination the one of the current group. */
    private void setDestination(ElementCloser destination, boolean open) {
        // outer is the destination of the enclosing group, which must stay open because text
        // returns to it when this group ends.
        ElementCloser outer = savedStates.isEmpty() ? null : (ElementCloser) ((Dictionary) savedStates.peek()).get(DESTINATION);
        // Only a destination that this same group set earlier is closed here; for example, a
        // second \pict in one group closes the first picture writer.
        if (currentRenderer != null && currentRenderer != outer && currentRenderer != destination) close(currentRenderer);
        parserState.put(DESTINATION, destination);
        parserState.put(OPEN, Boolean.valueOf(open));
        currentRenderer = destination;
        prefixMode = destination instanceof FilteredTextWriter;
    }

    /**
     * Besides flushing, this stores a header writer's HTML. Footer kinds read tempOutput and
     * header kinds read mainOutput. header and headerr go to header, footer and footerr to footer,
     * footerl and footerf to otherFooter, and headerl and headerf to headerFooter. Each slot keeps
     * only the first text that reaches it.
     */
    private void close(ElementCloser destination) {
        if (destination == null) return;
        destination.flush();
        if (destination == headerWriter) {
            boolean footerText = headerKind.startsWith("footer");
            StringBuffer text = footerText ? tempOutput : mainOutput;
            String html = text == null ? "" : text.toString();
            if (headerKind.equals("header") || headerKind.equals("headerr")) {
                if (header == null) header = html;
            } else if (headerKind.equals("footer") || headerKind.equals("footerr")) {
                if (footer == null) footer = html;
            } else if (footerText) {
                if (otherFooter == null) otherFooter = html;
            } else if (headerFooter == null) {
                headerFooter = html;
            }
            headerWriter = null;
        }
    }

    /** Puts a new destination for the document text in place of the old one. */
    private void replaceBody(ElementCloser destination) {
        ElementCloser old = body;
        body = destination;
        // Saved states still pointing at the old body are redirected, so ending the enclosing
        // groups returns to the new writer and not the flushed old one.
        for (int i = 0; i < savedStates.size(); i++) {
            Hashtable state = (Hashtable) savedStates.elementAt(i);
            if (state.get(DESTINATION) == old) state.put(DESTINATION, destination);
        }
        if (parserState.get(DESTINATION) == old) parserState.put(DESTINATION, destination);
        if (currentRenderer == old) currentRenderer = destination;
    }

    // ---------------------------------------------------------------- control words

    private void controlWord(String word, boolean hasParameter, int parameter) {
        // Pending text is flushed before the word can change the destination or the code page.
        flushText();
        if (skip > 0) {
            skip--;
            return;
        }
        boolean star = starred;
        starred = false;
        if (word.equals("*")) {
            starred = true;
            return;
        }
        // Only words without a parameter can stand for a character; the text is buffered with its
        // neighbours rather than flushed on its own.
        String text = hasParameter ? null : textOf(word);
        if (text != null) {
            decodeBytes();
            pendingChars.append(text);
            return;
        }
        if (word.equals("u") && hasParameter) {
            addChar((char) (parameter < 0 ? parameter + 65536 : parameter));
            Object count = parserState.get(SKIP);
            skip = count instanceof Integer ? ((Integer) count).intValue() : 1;
            return;
        }
        if (word.equals("uc") && hasParameter) {
            // Stored in the group state, so the count reverts when the group ends.
            parserState.put(SKIP, Integer.valueOf(Math.max(0, parameter)));
            return;
        }
        if (word.equals("ansi")) { charset = charsetOf("windows-1252"); return; }
        if (word.equals("mac")) { charset = charsetOf("x-MacRoman"); return; }
        if (word.equals("pc")) { charset = charsetOf("IBM437"); return; }
        if (word.equals("pca")) { charset = charsetOf("IBM850"); return; }
        if (word.equals("ansicpg") && hasParameter) {
            Charset codePage = null;
            try {
                // For example, \ansicpg1251 tries windows-1251 first and then the Cp1251 alias.
                codePage = Charset.forName("windows-" + parameter);
            } catch (Exception e) {
                try {
                    codePage = Charset.forName("Cp" + parameter);
                } catch (Exception e2) {
                    // unknown code page: keep the one in use
                }
            }
            if (codePage != null) charset = codePage;
            return;
        }
        // No new destination is opened while text is being suppressed.
        if (!suppressed && openDestination(word)) return;
        // The body first updates its own list and table bookkeeping, and the word is then still
        // passed to the writer.
        if (currentRenderer == body) bodyControlWord(word, hasParameter, parameter);
        boolean handled = currentRenderer != null
                && (hasParameter ? currentRenderer.acceptControlValue(word, parameter) : currentRenderer.handleKey(word));
        // an unknown destination marked with \* is skipped
        if (!handled && star && !suppressed) {
            boolean open = paragraphOpen;
            setDestination(new NullWriter(this, currentSection), open);
        }
    }

    private static String textOf(String word) {
        if (word.equals("tab")) return "\t";
        if (word.equals("emdash")) return "\u2014";
        if (word.equals("endash")) return "\u2013";
        if (word.equals("emspace")) return "\u2003";
        if (word.equals("enspace")) return "\u2002";
        if (word.equals("qmspace")) return "\u2005";
        if (word.equals("bullet")) return "\u2022";
        if (word.equals("lquote")) return "\u2018";
        if (word.equals("rquote")) return "\u2019";
        if (word.equals("ldblquote")) return "\u201C";
        if (word.equals("rdblquote")) return "\u201D";
        if (word.equals("~")) return "\u00A0";
        if (word.equals("_")) return "\u2011";
        if (word.equals("-")) return "\u00AD";
        if (word.equals("zwj")) return "\u200D";
        if (word.equals("zwnj")) return "\u200C";
        if (word.equals("ltrmark")) return "\u200E";
        if (word.equals("rtlmark")) return "\u200F";
        return null;
    }

    /** Starts the destination a control word stands for; true when it did. */
    private boolean openDestination(String word) {
        boolean open = paragraphOpen;
        if (word.equals("fonttbl")) {
            setDestination(new FontTable(), open);
        } else if (word.equals("colortbl")) {
            setDestination(new ColorTable(), open);
        } else if (word.equals("listtable")) {
            setDestination(new ListTable(), open);
        } else if (word.equals("listoverridetable")) {
            setDestination(new OverrideTable(), open);
        } else if (word.equals("pn")) {
            setDestination(new Numbering(), open);
        } else if (word.startsWith("header") || word.startsWith("footer")) {
            // Other words that begin with header or footer, such as \headery, are ordinary control
            // words and are handed on.
            if (!word.equals("header") && !word.equals("headerl") && !word.equals("headerr") && !word.equals("headerf")
                    && !word.equals("footer") && !word.equals("footerl") && !word.equals("footerr") && !word.equals("footerf"))
                return false;
            headerKind = word;
            headerWriter = new ParagraphWriter(this, word.startsWith("footer"));
            setDestination(headerWriter, open);
        } else if (word.equals("pict")) {
            setDestination(new PictureWriter(this), open);
        } else if (word.equals("field")) {
            setDestination(new FilteredTextWriter(this, false), open);
        } else if (word.equals("shppict")) {
            // the picture inside is read by the destination in use
        } else if (word.equals("info") || word.equals("stylesheet") || word.equals("listtext") || word.equals("pntext")
                || word.equals("nonshppict") || word.equals("footnote") || word.equals("annotation") || word.equals("xe")
                || word.equals("tc") || word.equals("txe") || word.equals("rxe") || word.equals("private")
                || word.equals("revtbl") || word.equals("userprops") || word.equals("generator")
                || word.equals("themedata") || word.equals("colorschememapping") || word.equals("latentstyles")
                || word.equals("datastore") || word.equals("xmlnstbl") || word.equals("rsidtbl")) {
            setDestination(new NullWriter(this, currentSection), open);
        } else {
            return false;
        }
        return true;
    }

    /** Keeps the list and table state of the document text. */
    private void bodyControlWord(String word, boolean hasParameter, int parameter) {
        if (word.equals("par") || word.equals("\n") || word.equals("\r")) {
            itemRegistered = false;
            // A paragraph outside a table marks the table as ended, so the next \trowd starts a
            // new rows list.
            if (!inTable) tableEnded = true;
        } else if (word.equals("pard")) {
            listOverride = 0;
            listLevel = 0;
            numbering = null;
            itemRegistered = false;
            listItem = false;
            inTable = false;
        } else if (word.equals("ls") && hasParameter) {
            listOverride = parameter;
        } else if (word.equals("ilvl") && hasParameter) {
            // Clamped to 0..8 because it indexes the nine-slot arrays of listNumbers.
            listLevel = Math.max(0, Math.min(8, parameter));
        } else if (word.equals("intbl")) {
            inTable = true;
        } else if (word.equals("trowd")) {
            if (tableEnded) {
                rows.removeAllElements();
                tableEnded = false;
            }
            // a row definition repeated before \row stands for the same row
            if (rowOpen && !rows.isEmpty()) ((Vector) rows.lastElement()).removeAllElements();
            else rows.addElement(new Vector());
            rowOpen = true;
            cellEdge = 0;
        } else if (word.equals("cellx") && hasParameter) {
            if (rows.isEmpty()) rows.addElement(new Vector());
            ((Vector) rows.lastElement()).addElement(Integer.valueOf(parameter - cellEdge));
            cellEdge = parameter;
        } else if (word.equals("row")) {
            rowOpen = false;
        }
    }

    /** The text of a list paragraph starts: numbers the item, opening a list where none is open. */
    private void registerItem() {
        itemRegistered = true;
        // A new list starts unless the body is already a ListRenderer and inList is set.
        boolean newList = !(body instanceof ListRenderer) || !inList;
        ListLevel format;
        int number;
        if (listOverride > 0) {
            Integer key = Integer.valueOf(listOverride);
            Object id = overrides.get(key);
            // When the override table has no entry for the \ls number, the number itself is tried
            // as the list id.
            Vector levels = (Vector) lists.get(id != null ? id : key);
            // A missing list or level falls back to a default format that starts at 1.
            format = levels != null && listLevel < levels.size() ? (ListLevel) levels.elementAt(listLevel) : new ListLevel();
            int[] numbers = (int[]) listNumbers.get(key);
            if (numbers == null) {
                numbers = new int[9];
                java.util.Arrays.fill(numbers, UNSET);
                listNumbers.put(key, numbers);
            }
            // Numbers continue per level. At level 0 the items go 1, 2; a level 1 item then starts
            // at its own start value; back at level 0 the count goes on at 3, and every deeper
            // level is reset so that it restarts.
            number = numbers[listLevel] == UNSET ? format.start : numbers[listLevel] + 1;
            numbers[listLevel] = number;
            for (int i = listLevel + 1; i < numbers.length; i++) numbers[i] = UNSET;
        } else {
            // numbering is not null here, because flushText calls this only when listOverride > 0
            // or numbering is set.
            format = numbering;
            number = newList ? format.start : pnNumber + 1;
            pnNumber = number;
        }
        if (newList) {
            counters.removeAllElements();
            colors.removeAllElements();
            prefixes.removeAllElements();
            suffixes.removeAllElements();
            // The old body is flushed before the swap so its text is written before the list
            // writer takes over.
            body.flush();
            replaceBody(new ListRenderer(this));
        }
        // counters, colors, prefixes and suffixes are parallel, with one entry per item of the
        // current list.
        counters.addElement(Integer.valueOf(number));
        colors.addElement(format.color);
        prefixes.addElement(format.prefix);
        suffixes.addElement(format.suffix);
        spacing = format.spacing;
        listItem = true;
    }

    // ---------------------------------------------------------------- tables of the document head

    /** The number format of a list level. */
    private static class ListLevel {
        int start = 1;
        String prefix = "";
        String suffix = "";
        Color color;
        float spacing;

        /** Takes prefix and suffix from a \leveltext: a length, then text with level placeholders. */
        void setLevelText(String text) {
            if (text.length() == 0) return;
            // The length is clamped to the characters actually present.
            int length = Math.min(text.charAt(0), text.length() - 1);
            String body = text.substring(1, 1 + length);
            int first = -1;
            int last = -1;
            for (int i = 0; i < body.length(); i++) {
                if (body.charAt(i) < 9) {
                    if (first < 0) first = i;
                    last = i;
                }
            }
            if (first < 0) {
                prefix = bullet(body);
                suffix = "";
            } else {
                prefix = body.substring(0, first);
                suffix = body.substring(last + 1);
            }
        }

        // symbol font bullets are stored in the private use area
        private static String bullet(String text) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                sb.append(c >= '\uF000' && c <= '\uF0FF' ? '\u2022' : c);
            }
            return sb.toString();
        }
    }

    /** Base of the destinations that read the document head. */
    private abstract class HeadTable implements ElementCloser {
        /**
         * Counts the groups nested inside the table's own group.
         */
        int depth;

        public void writeBytes(byte[] data) {}
        public void groupStarted() { depth++; }
        public void groupEnded(Dictionary state) { depth--; }
        public void flush() {}
        public boolean handleKey(String key) { return true; }
        public boolean acceptControlValue(String key, int value) { return true; }
    }

    /** \fonttbl: font numbers and names. */
    private class FontTable extends HeadTable {
        int font = -1;
        StringBuilder name = new StringBuilder();

        public boolean handleKey(String key) {
            // Returning false for any other word makes a \* group in the entry, such as \*\panose,
            // go to a NullWriter, so its text stays out of the name.
            return isFontKey(key);
        }

        public boolean acceptControlValue(String key, int value) {
            if (key.equals("f")) {
                font = value;
                name.setLength(0);
            }
            return isFontKey(key);
        }

        // the control words of a font entry; other groups in it (\*\panose, \*\falt, ...) are skipped
        private boolean isFontKey(String key) {
            return key.equals("f") || key.equals("fcharset") || key.equals("fprq") || key.equals("fbias")
                    || key.equals("cpg") || key.equals("fnil") || key.equals("froman") || key.equals("fswiss")
                    || key.equals("fmodern") || key.equals("fscript") || key.equals("fdecor") || key.equals("ftech")
                    || key.equals("fbidi") || key.equals("ftnil") || key.equals("fttruetype")
                    || key.endsWith("major") || key.endsWith("minor");
        }

        public void processInput(String text) {
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (c != ';') {
                    name.append(c);
                    continue;
                }
                // Text read before any \f is dropped, and the name is trimmed of spaces around it.
                if (font >= 0) fontTable.put(Integer.valueOf(font), name.toString().trim());
                name.setLength(0);
            }
        }
    }

    /** \colortbl: the colours by number; an empty entry stands for the default colour. */
    private class ColorTable extends HeadTable {
        int red, green, blue;
        boolean defined;

        public boolean acceptControlValue(String key, int value) {
            if (key.equals("red")) red = value;
            else if (key.equals("green")) green = value;
            else if (key.equals("blue")) blue = value;
            else return true;
            defined = true;
            return true;
        }

        public void processInput(String text) {
            for (int i = 0; i < text.length(); i++) {
                if (text.charAt(i) != ';') continue;
                // Masking keeps each component in 0..255. For example ";\red255\green0\blue0;"
                // gives null at index 0 and red at index 1.
                colorTable.addElement(defined ? new Color(red & 0xff, green & 0xff, blue & 0xff) : null);
                red = green = blue = 0;
                defined = false;
            }
        }
    }

    /** \listtable: the levels of each list. */
    private class ListTable extends HeadTable {
        Vector levels;
        ListLevel current;
        StringBuilder levelText;
        int textDepth;

        public boolean handleKey(String key) {
            // Levels are collected under \list and stored once \listid names the list.
            if (key.equals("list")) {
                levels = new Vector();
                current = null;
            } else if (key.equals("listlevel")) {
                current = new ListLevel();
                if (levels == null) levels = new Vector();
                levels.addElement(current);
            } else if (key.equals("leveltext")) {
                levelText = new StringBuilder();
                // Remembers the depth of the \leveltext group so that text in nested groups keeps
                // appending until that group closes.
                textDepth = depth;
            }
            return true;
        }

        public boolean acceptControlValue(String key, int value) {
            if (key.equals("listid") && levels != null) {
                lists.put(Integer.valueOf(value), levels);
            } else if (current != null) {
                if (key.equals("levelstartat")) current.start = value;
                else if (key.equals("levelspace")) current.spacing = value / 20F * 1.33F;
                else if (key.equals("cf")) current.color = colorAt(value);
            }
            return true;
        }

        public void processInput(String text) {
            if (levelText != null) levelText.append(text);
        }

        public void groupEnded(Dictionary state) {
            // groupEnded runs before depth is lowered, so depth equals textDepth exactly when the
            // group that held \leveltext closes.
            if (levelText != null && depth == textDepth) {
                if (current != null) current.setLevelText(levelText.toString());
                levelText = null;
            }
            super.groupEnded(state);
        }
    }

    /** \listoverridetable: the list each \ls number stands for. */
    private class OverrideTable extends HeadTable {
        Integer listId;

        public boolean acceptControlValue(String key, int value) {
            // A \ls is linked to the \listid read most recently before it.
            if (key.equals("listid")) listId = Integer.valueOf(value);
            else if (key.equals("ls") && listId != null) overrides.put(Integer.valueOf(value), listId);
            return true;
        }

        public void processInput(String text) {}
    }

    /** \pn: old style paragraph numbering. */
    private class Numbering extends HeadTable {
        // the numbering belongs to the paragraph of the document text it stands in
        final boolean forBody = currentRenderer == body;
        ListLevel format = new ListLevel();
        StringBuilder before, after, target;
        int textDepth;
        boolean bullet;

        public boolean handleKey(String key) {
            if (key.equals("pnlvlblt")) {
                bullet = true;
            } else if (key.equals("pntxtb")) {
                before = new StringBuilder();
                target = before;
                textDepth = depth;
            } else if (key.equals("pntxta")) {
                after = new StringBuilder();
                target = after;
                textDepth = depth;
            }
            return true;
        }

        public boolean acceptControlValue(String key, int value) {
            if (key.equals("pnstart")) format.start = value;
            else if (key.equals("pncf")) format.color = colorAt(value);
            else if (key.equals("pnsp")) format.spacing = value / 20F * 1.33F;
            return true;
        }

        public void processInput(String text) {
            if (target != null) target.append(text);
        }

        public void groupEnded(Dictionary state) {
            if (target != null && depth == textDepth) target = null;
            super.groupEnded(state);
        }

        public void flush() {
            // Runs when the destination is closed. Text before the number passes through the
            // bullet mapping, and \pnlvlblt without such text gives a plain bullet. Only numbering
            // found in the body sets numbering.
            format.prefix = before == null ? (bullet ? "\u2022" : "") : ListLevel.bullet(before.toString());
            format.suffix = after == null ? "" : after.toString();
            if (forBody) numbering = format;
        }
    }
}
