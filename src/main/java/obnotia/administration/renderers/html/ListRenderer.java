/*
 * Writes the markup for list items into the shared output buffer of an RtfParser context, driven
 * by control values, keys and text as they arrive. The constructor opens a list when none is
 * active and clears listStack. emitText writes each item's opening markup, taking its color,
 * counter, prefix, suffix, spacing and style from context vectors indexed by itemIndex. handleKey
 * closes items, and once itemIndex equals the size of counters it ends the list and pushes a copy
 * of counters onto listStack. Most state lives in shared context flags (inList, itemActive,
 * listItem, paragraphOpen, sectionEnded, pendingClose, level), so the order of calls decides what
 * gets written.
 */
package obnotia.administration.renderers.html;

import java.awt.Color;
import java.util.Dictionary;

import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;

import obnotia.administration.renderers.CssLayoutUtil;

/**
 * Writes list items, numbering the items of each list.
 */
class ListRenderer extends StyledTextWriter implements ElementCloser{
    boolean itemOpen;  // true while an item is open
    /**
     * Set when handleKey closes the list after the item whose index reaches the size of the
     * counters vector.
     */
    boolean blockEnded;
    /**
     * Set by one key in handleKey, which consumes that key.
     */
    boolean finished;

    @Override
    public void flush() {
        // When the current renderer is a ListRenderer and no list is active, the closer stored in
        // openElements is flushed and then removed, so a later flush or groupEnded cannot flush it
        // a second time; groupEnded repeats the same steps.
        if (context.currentRenderer instanceof ListRenderer) {
            if (!context.inList) {
                ElementCloser parentCloser = (ElementCloser)(context.openElements.get(decode("")));
                if (parentCloser != null) {
                    parentCloser.flush();
                    context.openElements.remove(decode(""));
                }
            }
        }

        super.flush();
    }
    StringBuffer textBuffer;
    /**
     * Set by one key in handleKey. While it is set, acceptControlValue ignores level values of 2
     * and up, and the last branch there clears it.
     */
    boolean pendingBreak;
    int count;
    /**
     * Position in the parallel context vectors for the next item; emitText reads it and then
     * increments it, and handleKey resets it to 0 when the list closes.
     */
    int itemIndex;
    StringBuffer lineBuffer;
    StringBuffer markupBuffer;
    private final RtfParser context;

    public ListRenderer(RtfParser context) {
        super(context);
        this.context = context;
        itemOpen = false;
        blockEnded = false;
        finished = false;
        pendingBreak = false;
        count = 0;
        itemIndex = 0;

        // The first renderer of a list appends the list-opening markup and clears listStack, so
        // counters saved from an earlier list do not enlarge the listStack.size() written into
        // item markup.
        if (!context.inList) {
            context.output.append(decode(""));
            context.inList = true;
            context.listStack.removeAllElements();
            context.sectionEnded = false;
        }

        // sectionEnded is set by handleKey when the previous list closed. The branch above has
        // just cleared it, so this separator is written only when a list was already active.
        if (context.sectionEnded) {
            context.output.append(decode(""));
            context.needBreak = true;
        }
        // These resets let the next matching text in emitText start a new item.
        context.sectionEnded = false;
        context.itemActive = true;
        context.paragraphOpen = false;
    }

    // close paragraph if open
    protected void closeLine() {
        // Returning early when nothing is open lets callers call this without checking
        // paragraphOpen themselves.
        if (!context.paragraphOpen) {
            return;
        }
        context.output.append(decode(""));
        context.paragraphOpen = false;
    }

    // open a new paragraph inside the item using the current block attributes
    protected void openParagraph() {
        // While listItem is set, this returns before writing anything and leaves paragraphOpen
        // unchanged.
        if (context.listItem) {
            return;
        }
        context.paragraphOpen = true;
        AttributeSet a = getParagraphAttributes();
        String alignmentValue = "";

        // Alignment is used only when the attribute is present and defined on this set itself; any
        // other alignment value leaves it empty, and an empty value is not wrapped.
        if (a.getAttribute(StyleConstants.Alignment) != null) {
            if (a.isDefined(StyleConstants.Alignment)) {
                int alignment = StyleConstants.getAlignment(a);

                if (alignment == StyleConstants.ALIGN_LEFT) {
                    alignmentValue = decode("");
                } else if (alignment == StyleConstants.ALIGN_RIGHT) {
                    alignmentValue = decode("");
                } else if (alignment == StyleConstants.ALIGN_CENTER) {
                    alignmentValue = decode("");
                } else if (alignment == StyleConstants.ALIGN_JUSTIFIED) {
                    alignmentValue = decode("");
                }

                if (!alignmentValue.equals("")) {
                    alignmentValue = new StringBuffer(decode("")).append(alignmentValue).append("").toString();
                }
            }
        }
        // Each indent is scaled by 1.33 before it is written; a left indent of 36 becomes 47.88.
        float leftIndent = (float)(1.33 * StyleConstants.getLeftIndent(a));
        String styleValue = (new StringBuffer(decode(""))).append(leftIndent).append(decode("")).toString();
        float rightIndent = (float)(1.33 * StyleConstants.getRightIndent(a));

        styleValue = (new StringBuffer(styleValue)).append(decode("")).append(rightIndent).append(decode("")).toString();
        float firstLineIndent = (float)(1.33 * StyleConstants.getFirstLineIndent(a));

        styleValue = (new StringBuffer(styleValue)).append(decode("")).append(firstLineIndent).append(decode("")).toString();
        String extraStyle = "";

        // The extra style pieces are built only when the first attribute looked up is absent. When
        // both of the next two attributes exist, a separator is placed between them.
        if (a.getAttribute(decode("")) == null) {
            if (a.getAttribute(decode("")) != null) {
                extraStyle = (new StringBuffer(decode(""))).append(a.getAttribute(decode(""))).toString();
            }

            if (a.getAttribute(decode("")) != null) {
                if (extraStyle.equals("")) {
                    extraStyle = (new StringBuffer(decode(""))).append(a.getAttribute(decode(""))).toString();
                } else {
                    extraStyle = (new StringBuffer(extraStyle)).append(decode("")).append(a.getAttribute(decode(""))).toString();
                }
            }
        }
        // The font string includes the family only when a family attribute is set; otherwise it
        // carries only the size.
        String fontFamily = StyleConstants.getFontFamily(fontAttributes);

        if (fontAttributes.getAttribute(StyleConstants.FontFamily) != null) {
            fontFamily = (new StringBuffer(decode(""))).append(fontFamily).append(decode("")).append(StyleConstants.getFontSize(fontAttributes)).append(decode("")).toString();
        } else {
            fontFamily = (new StringBuffer(decode(""))).append(StyleConstants.getFontSize(fontAttributes)).append(decode("")).toString();
        }
        // The order here is indents, extra style, font, alignment. writeParagraph leaves out the
        // extra style and puts alignment before the font.
        context.output.append( new StringBuffer(decode(""))
               .append(styleValue)
               .append(extraStyle)
               .append(fontFamily)
               .append(alignmentValue)
               .append(decode(""))
               .toString());

        if (!context.paragraphOpen) {
            context.paragraphOpen = true;
        }
    }

    public boolean acceptControlValue(String tag, int value) {
        // Once the parser is stopped, every control value is swallowed and reported as handled.
        if (context.stopped) {
            return true;
        }
        // Apart from the stopped check and the zero branch below, the tag checks do not return, so
        // several may run for one call before the call falls through to the superclass.
        if (tag.equals(decode(""))) {
            if (value == 0) {
                context.level = value;
            }
        }
        // A deeper value appends one nesting marker, however far it jumps, and raises level. From
        // level 1, a value of 2 or of 4 both append a single marker.
        if (tag.equals(decode(""))) {
            if (value > context.level) {
                context.output.append(decode(""));
                context.level = value;
            }
        }
        // The open paragraph is closed before the closing marker so that its markup ends inside
        // the deeper level.
        if (tag.equals(decode(""))) {
            if (value < context.level) {
                closeLine();
                context.output.append(decode(""));
                context.level = value;
            }
        }
        if (tag.equals(decode(""))) {
            if (value >= 2) {
                if (!pendingBreak) {
                    context.level = value;
                }
            }
        }
        // A zero value while an item is active sets level and goes straight to the superclass,
        // skipping the pendingBreak branch below.
        if (tag.equals(decode(""))) {
            if (value == 0) {
                if (context.itemActive) {
                    context.level = value;
                    return super.acceptControlValue(tag, value);
                }
            }
        }
        if (tag.equals(decode(""))) {
            if (pendingBreak) {
                pendingBreak = false;
                context.level = value;
            }
        }
        return super.acceptControlValue(tag, value);
    }

    public boolean handleKey(String tag) {
        if (context.stopped) {
            return true;
        }
        // This key only marks a pending break and then continues through the later checks.
        if (tag.equals(decode(""))) {
            pendingBreak = true;
        }
        if (tag.equals(decode(""))) {
            return true;
        }
        if (tag.equals(decode(""))) {
            finished = true;
            return true;
        }
        // pendingClose records that markup was opened here, so the matching key below knows to
        // close it.
        if (tag.equals(decode(""))) {
            context.output.append(decode(""));
            context.needBreak = false;
            context.pendingClose = true;
            return true;
        }
        // The closing markup is written only when pendingClose is set, but listItem is cleared in
        // every case.
        if (tag.equals(decode(""))) {
            if (context.pendingClose) {
                closeLine();
                context.output.append(decode(""));
                context.pendingClose = false;
            }
            context.listItem = false;
            return true;
        }
        // Only the two item-ending keys go past this point; every other key goes to the
        // superclass.
        if (!tag.equals(decode("")) && !tag.equals(decode(""))) {
            return super.handleKey(tag);
        }
        // If no text has opened the item yet, the key is first handled recursively (when listItem
        // is unset). A single space is then emitted so that emitText writes the item's opening
        // markup before it is closed.
        if (context.itemActive) {
            if (!itemOpen) {
                if (!context.listItem) {
                    handleKey(decode(""));
                }
                emitText(" ", getTextAttributes());
            }

            // Any paragraph inside the item is closed before the item's closing markup is
            // appended.
            if (context.paragraphOpen) {
                context.output.append(decode(""));
                context.paragraphOpen = false;
            }
            context.output.append(decode(""));
            itemOpen = false;

            // the last item of the list closes it and saves its counters
            if (context.counters.size() == itemIndex) {
                // With three counters, emitText has raised itemIndex to 3 by the time the third
                // item closes, so 3 == 3 and the list is closed here.
                context.output.append(decode(""));
                context.needBreak = false;
                context.pendingText = "";
                context.sectionEnded = true;
                context.itemActive = false;
                blockEnded = true;
                itemIndex = 0;
                // A copy is stacked so that later changes to counters do not alter the saved
                // entry; the stack size then appears in the next list's item markup.
                context.listStack.addElement(context.counters.clone());
            }
            return true;
        }
        return super.handleKey(tag);
    }

    // writes a paragraph start using the current block attributes
    void writeParagraph() {
        AttributeSet a = getParagraphAttributes();
        String alignmentValue = "";

        if (a.getAttribute(StyleConstants.Alignment) != null) {
            if (a.isDefined(StyleConstants.Alignment)) {
                int alignment = StyleConstants.getAlignment(a);

                if (alignment == StyleConstants.ALIGN_LEFT) {
                    alignmentValue = decode("");
                } else if (alignment == StyleConstants.ALIGN_RIGHT) {
                    alignmentValue = decode("");
                } else if (alignment == StyleConstants.ALIGN_CENTER) {
                    alignmentValue = decode("");
                } else if (alignment == StyleConstants.ALIGN_JUSTIFIED) {
                    alignmentValue = decode("");
                }

                if (!alignmentValue.equals("")) {
                    alignmentValue = new StringBuffer(decode("")).append(alignmentValue).append("").toString();
                }
            }
        }
        float leftIndent = (float)(1.33 * StyleConstants.getLeftIndent(a));
        String styleValue = (new StringBuffer(decode(""))).append(leftIndent).append(decode("")).toString();
        float rightIndent = (float)(1.33 * StyleConstants.getRightIndent(a));

        styleValue = (new StringBuffer(styleValue)).append(decode("")).append(rightIndent).append(decode("")).toString();
        float firstLineIndent = (float)(1.33 * StyleConstants.getFirstLineIndent(a));

        styleValue = (new StringBuffer(styleValue)).append(decode("")).append(firstLineIndent).append(decode("")).toString();
        String fontFamily = StyleConstants.getFontFamily(fontAttributes);

        if (fontAttributes.getAttribute(StyleConstants.FontFamily) != null) {
            fontFamily = (new StringBuffer(decode(""))).append(fontFamily).append(decode("")).append(StyleConstants.getFontSize(fontAttributes)).append(decode("")).toString();
        } else {
            fontFamily = (new StringBuffer(decode(""))).append(StyleConstants.getFontSize(fontAttributes)).append(decode("")).toString();
        }
        // This repeats openParagraph's computation without the extra style and without its
        // listItem check, and writes alignment before the font.
        context.output.append( new StringBuffer(decode(""))
               .append(styleValue)
               .append(alignmentValue)
               .append(fontFamily)
               .append(decode(""))
               .toString());

        if(!context.paragraphOpen) {
            context.paragraphOpen = true;
        }
    }

    /**
     * Builds the same style string as writeParagraph but returns it instead of writing it;
     * emitText places it inside the item's opening markup.
     */
    String buildStyle() {
        AttributeSet a = getParagraphAttributes();
        String alignmentValue = "";

        if (a.getAttribute(StyleConstants.Alignment) != null) {
            if (a.isDefined(StyleConstants.Alignment)) {
                int alignment = StyleConstants.getAlignment(a);

                if (alignment == StyleConstants.ALIGN_LEFT) {
                    alignmentValue = decode("");
                } else if (alignment == StyleConstants.ALIGN_RIGHT) {
                    alignmentValue = decode("");
                } else if (alignment == StyleConstants.ALIGN_CENTER) {
                    alignmentValue = decode("");
                } else if (alignment == StyleConstants.ALIGN_JUSTIFIED) {
                    alignmentValue = decode("");
                }

                if (!alignmentValue.equals("")) {
                    alignmentValue = new StringBuffer(decode("")).append(alignmentValue).append("").toString();
                }
            }
        }
        float leftIndent = (float)(1.33 * StyleConstants.getLeftIndent(a));
        String styleValue = (new StringBuffer(decode(""))).append(leftIndent).append(decode("")).toString();
        float rightIndent = (float)(1.33 * StyleConstants.getRightIndent(a));

        styleValue = (new StringBuffer(styleValue)).append(decode("")).append(rightIndent).append(decode("")).toString();
        float firstLineIndent = (float)(1.33 * StyleConstants.getFirstLineIndent(a));

        styleValue = (new StringBuffer(styleValue)).append(decode("")).append(firstLineIndent).append(decode("")).toString();
        String fontFamily = StyleConstants.getFontFamily(fontAttributes);

        if (fontAttributes.getAttribute(StyleConstants.FontFamily) != null) {
            fontFamily = (new StringBuffer(decode(""))).append(fontFamily).append(decode("")).append(StyleConstants.getFontSize(fontAttributes)).append(decode("")).toString();
        } else {
            fontFamily = (new StringBuffer(decode(""))).append(StyleConstants.getFontSize(fontAttributes)).append(decode("")).toString();
        }
        return new StringBuffer(decode(""))
               .append(styleValue)
               .append(alignmentValue)
               .append(fontFamily)
               .append("").toString();
    }

    public void emitText(String str, AttributeSet ignored) {
        // Text that arrives outside a list item while a list is active ends the list: the
        // paragraph and the list are closed, inList is cleared, and a plain paragraph is opened.
        if (!context.listItem) {
            if (context.inList) {
                closeLine();
                context.output.append(decode(""));
                context.inList = false;
                openParagraph();
            }
        }

        // Item markup is written only for the first text of an item, and only while an item is
        // active and listItem is set.
        if (!itemOpen) {
            if (context.itemActive) {
                if (context.listItem) {

                    String colorValue = "";
                    String counterValue = "";

                    // Each vector is checked for size and element type, so a missing entry leaves
                    // that piece empty. With two colors, the item at index 2 gets no color.
                    if (context.colors != null && context.colors.size() > itemIndex)
                        if (context.colors.elementAt(itemIndex) instanceof Color)
                            colorValue = (new StringBuffer(decode(""))).append(CssLayoutUtil.colorToString((Color)context.colors.elementAt(itemIndex))).toString();

                    if (context.counters != null && context.counters.size() > itemIndex)
                        if (context.counters.elementAt(itemIndex) instanceof Integer)
                            counterValue = (new StringBuffer(decode(""))).append(((Integer)context.counters.elementAt(itemIndex)).intValue()).toString();

                    String prefix = "";
                    if (context.prefixes != null && context.prefixes.size() > itemIndex) {
                        prefix = (String)context.prefixes.elementAt(itemIndex);
                        // A prefix that is empty is replaced by the value of decode; one that is
                        // not empty is kept as it is.
                        if (prefix != null && prefix.equals("")) {
                            prefix = decode("");
                        }
                    }

                    String suffix = "";
                    if (context.suffixes != null && context.suffixes.size() > itemIndex) {
                        suffix = (String)context.suffixes.elementAt(itemIndex);
                        if (suffix != null && suffix.equals("")) {
                            suffix = "";
                        }
                    }

                    String spacing = "";
                    // Spacing is written only when it is positive.
                    if (context.spacing > 0.0F) {
                        spacing = (new StringBuffer(decode(""))).append(context.spacing).append(decode("")).toString();
                    }

                    String style = buildStyle();

                    // Writes the item's opening markup: the count of lists closed since the
                    // constructor, this item's index, and its color, counter, spacing, prefix,
                    // suffix and style.
                    context.output.append(new StringBuffer(decode(""))
                        .append(context.listStack.size())
                        .append("")
                        .append(itemIndex)
                        .append(decode(""))
                        .append(colorValue)
                        .append(counterValue)
                        .append(spacing)
                        .append(prefix)
                        .append(suffix)
                        .append(style)
                        .append(decode(""))
                        .toString());

                    itemOpen = true;
                    // The index is raised after use, so the first item is written with index 0.
                    itemIndex++;
                    // Whitespace-only text, such as the space sent by handleKey, stops after the
                    // item markup without opening a paragraph.
                    if (str.trim().equals("")) {
                        return;
                    }

                    writeParagraph();
                    super.emitText(str, getTextAttributes());
                    return;
                }
            }
        }
        // All text is written with the attributes from getTextAttributes; the passed attribute set
        // is not used.
        super.emitText(str, getTextAttributes());
    }

    public void groupStarted() {
        super.groupStarted();
    }

    public void groupEnded(Dictionary attributes) {
        if (context.currentRenderer instanceof ListRenderer) {
            if (!context.inList) {
                // Runs before the superclass handles the end of the group, so the stored closer is
                // flushed first.
                ElementCloser parentCloser = (ElementCloser)(context.openElements.get(decode("")));
                if (parentCloser != null) {
                    parentCloser.flush();
                    context.openElements.remove(decode(""));
                }
            }
        }

        super.groupEnded(attributes);
    }

    /**
     * Each character is XORed with one of five keys chosen by its position, so running the result
     * through again restores the input. Position 7 uses 7 % 5 = 2, which gives key 29.
     */
    private static String decode(String str) {
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 66;
                    break;
                case 1:
                    key = 120;
                    break;
                case 2:
                    key = 29;
                    break;
                case 3:
                    key = 71;
                    break;
                default:
                    key = 9;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }

}
