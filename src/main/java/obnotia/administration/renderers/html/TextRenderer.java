/*
 * Keeps the character and paragraph attributes that RTF control words set, with one copy per
 * group. The constructor and groupStarted copy the current sets and store the copies in the
 * parser's parserState under CHARACTER and PARAGRAPH. Control words therefore change a copy that
 * the parser also holds. groupEnded takes back whatever sets the parser's state holds once the
 * group closes. handleKey deals with control words that have no parameter and passes the on/off
 * switches to acceptControlValue with the value 1. acceptControlValue maps each keyword to a
 * StyleConstants attribute. writeBytes and flush do nothing here.
 */
package obnotia.administration.renderers.html;

import java.awt.Color;
import java.util.Dictionary;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * A destination that tracks the character and paragraph attributes set by
 * the RTF control words, group by group.
 */
abstract class TextRenderer implements ElementCloser {
    /**
     * The parser whose parserState dictionary is shared. fontAttributes and blockAttributes must
     * stay the same objects that are stored there, or changes made through one would not be seen
     * through the other.
     */
    private final RtfParser state;

    MutableAttributeSet fontAttributes;  // character attributes
    MutableAttributeSet blockAttributes; // paragraph attributes
    String lastText;                     // value taken from a field instruction

    /**
     * Copies the enclosing group's sets instead of sharing them, so control words inside this
     * destination never change the attributes of the group that opened it.
     */
    TextRenderer(RtfParser state) {
        this.state = state;
        // a new destination starts with the attributes of the group it is opened in
        fontAttributes = copyOf(state.parserState.get(RtfParser.CHARACTER));
        blockAttributes = copyOf(state.parserState.get(RtfParser.PARAGRAPH));
        // Storing the copies under the parser's keys keeps the parser and this renderer pointing
        // at the same mutable sets.
        state.parserState.put(RtfParser.CHARACTER, fontAttributes);
        state.parserState.put(RtfParser.PARAGRAPH, blockAttributes);
    }

    /**
     * Anything that is not an AttributeSet, including null from a key that was never stored, gives
     * an empty set. So a first destination with no attributes yet starts from nothing.
     */
    private static MutableAttributeSet copyOf(Object attributes) {
        if (attributes instanceof AttributeSet) return new SimpleAttributeSet((AttributeSet) attributes);
        return new SimpleAttributeSet();
    }

    /** The character attributes in effect. */
    AttributeSet getTextAttributes() {
        // Returns a new set each time, so the caller keeps a fixed snapshot even when later
        // control words change fontAttributes.
        return new SimpleAttributeSet(fontAttributes);
    }

    /** The paragraph attributes in effect. */
    AttributeSet getParagraphAttributes() {
        return new SimpleAttributeSet(blockAttributes);
    }

    /**
     * Raw data is ignored at this level.
     */
    public void writeBytes(byte[] data) {
    }

    public void groupStarted() {
        // Each new group gets its own copies. Without them, \b inside a group such as {\b x} would
        // change the object the outer group also holds, and the bold would last past the closing
        // brace.
        fontAttributes = new SimpleAttributeSet(fontAttributes);
        blockAttributes = new SimpleAttributeSet(blockAttributes);
        state.parserState.put(RtfParser.CHARACTER, fontAttributes);
        state.parserState.put(RtfParser.PARAGRAPH, blockAttributes);
    }

    /**
     * Takes back the sets the parser's state holds after the group closes. A value that is not a
     * MutableAttributeSet, for example a missing key, leaves the current set in place.
     */
    public void groupEnded(Dictionary left) {
        Object chr = state.parserState.get(RtfParser.CHARACTER);
        Object pgf = state.parserState.get(RtfParser.PARAGRAPH);
        if (chr instanceof MutableAttributeSet) fontAttributes = (MutableAttributeSet) chr;
        if (pgf instanceof MutableAttributeSet) blockAttributes = (MutableAttributeSet) pgf;
    }

    public void flush() {
    }

    /**
     * Returns true for each control word it consumes and false for all others, so the caller can
     * pass those on.
     */
    public boolean handleKey(String key) {
        if (key.equals("plain")) {
            // \plain and \pard replace the whole set with an empty one and store it again under
            // the parser's key. The other kind of attribute is left untouched.
            fontAttributes = new SimpleAttributeSet();
            state.parserState.put(RtfParser.CHARACTER, fontAttributes);
            return true;
        }
        if (key.equals("pard")) {
            blockAttributes = new SimpleAttributeSet();
            state.parserState.put(RtfParser.PARAGRAPH, blockAttributes);
            return true;
        }
        // The four alignment words change only blockAttributes, so a later \plain does not clear
        // them.
        if (key.equals("ql")) { StyleConstants.setAlignment(blockAttributes, StyleConstants.ALIGN_LEFT); return true; }
        if (key.equals("qr")) { StyleConstants.setAlignment(blockAttributes, StyleConstants.ALIGN_RIGHT); return true; }
        if (key.equals("qc")) { StyleConstants.setAlignment(blockAttributes, StyleConstants.ALIGN_CENTER); return true; }
        if (key.equals("qj")) { StyleConstants.setAlignment(blockAttributes, StyleConstants.ALIGN_JUSTIFIED); return true; }
        if (key.equals("ulnone")) return acceptControlValue("ul", 0);
        if (key.equals("b") || key.equals("i") || key.equals("ul") || key.equals("uld") || key.equals("uldb")
                || key.equals("ulw") || key.equals("uldash") || key.equals("ulth") || key.equals("ulwave")
                || key.equals("strike") || key.equals("striked") || key.equals("super") || key.equals("sub")
                || key.equals("nosupersub")) {
            // a character switch without parameter turns the attribute on
            return acceptControlValue(key, 1);
        }
        return false;
    }

    /**
     * Any nonzero value turns a switch on. For example, \b0 calls setBold(false) and \b1 or a bare
     * \b calls setBold(true).
     */
    public boolean acceptControlValue(String key, int value) {
        boolean on = value != 0;
        if (key.equals("b")) { StyleConstants.setBold(fontAttributes, on); return true; }
        if (key.equals("i")) { StyleConstants.setItalic(fontAttributes, on); return true; }
        // Every underline style is reduced to the single underline flag.
        if (key.equals("ul") || key.equals("uld") || key.equals("uldb") || key.equals("ulw")
                || key.equals("uldash") || key.equals("ulth") || key.equals("ulwave")) {
            StyleConstants.setUnderline(fontAttributes, on);
            return true;
        }
        if (key.equals("strike") || key.equals("striked")) { StyleConstants.setStrikeThrough(fontAttributes, on); return true; }
        // Turning superscript on clears subscript, so the two never hold together. Turning it off
        // leaves subscript as it was. \sub follows the same rule the other way round.
        if (key.equals("super")) {
            StyleConstants.setSuperscript(fontAttributes, on);
            if (on) StyleConstants.setSubscript(fontAttributes, false);
            return true;
        }
        if (key.equals("sub")) {
            StyleConstants.setSubscript(fontAttributes, on);
            if (on) StyleConstants.setSuperscript(fontAttributes, false);
            return true;
        }
        if (key.equals("nosupersub")) {
            StyleConstants.setSuperscript(fontAttributes, false);
            StyleConstants.setSubscript(fontAttributes, false);
            return true;
        }
        // The parameter is a font number looked up in fontTable. An unknown number removes the
        // family from this group's set instead of keeping one inherited from an earlier word.
        if (key.equals("f")) {
            String family = state.fontTable.get(Integer.valueOf(value));
            if (family != null) StyleConstants.setFontFamily(fontAttributes, family);
            else fontAttributes.removeAttribute(StyleConstants.FontFamily);
            return true;
        }
        // The size is given in half-points and uses integer division, so \fs25 gives 12.
        if (key.equals("fs")) { StyleConstants.setFontSize(fontAttributes, value / 2); return true; }
        // The parameter indexes the colour table through colorAt. When that gives no colour, the
        // attribute is removed.
        if (key.equals("cf")) {
            Color color = state.colorAt(value);
            if (color != null) StyleConstants.setForeground(fontAttributes, color);
            else fontAttributes.removeAttribute(StyleConstants.Foreground);
            return true;
        }
        // \cb and \highlight both set the same background attribute, so whichever comes later
        // wins.
        if (key.equals("cb") || key.equals("highlight")) {
            Color color = state.colorAt(value);
            if (color != null) StyleConstants.setBackground(fontAttributes, color);
            else fontAttributes.removeAttribute(StyleConstants.Background);
            return true;
        }
        // paragraph measures are given in twips, kept in points
        if (key.equals("li")) { StyleConstants.setLeftIndent(blockAttributes, value / 20F); return true; }
        if (key.equals("ri")) { StyleConstants.setRightIndent(blockAttributes, value / 20F); return true; }
        if (key.equals("fi")) { StyleConstants.setFirstLineIndent(blockAttributes, value / 20F); return true; }
        if (key.equals("sb")) { StyleConstants.setSpaceAbove(blockAttributes, value / 20F); return true; }
        if (key.equals("sa")) { StyleConstants.setSpaceBelow(blockAttributes, value / 20F); return true; }
        // Unknown parameterised words are reported as not handled.
        return false;
    }
}
