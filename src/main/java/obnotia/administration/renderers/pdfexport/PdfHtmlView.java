/*
 * Builds the text of one font-related output object for an HTML text view. The constructor takes
 * the next number from a counter shared through PdfExportWriter.getOwner(owner), stores it in
 * index and owner.fontNumber, and on the first construction in mode 0 fills that writer's shared
 * fontTable. toPdfString then takes the view's stylesheet font name and, in mode 0 only, adds bold
 * or italic suffixes. It maps the name through fontTable or through suffix fallbacks, and lays out
 * the result according to the shared encoding. Child block object numbers and optional parent
 * references are added last.
 */
package obnotia.administration.renderers.pdfexport;

import java.awt.Rectangle;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.HTMLDocument;

import obnotia.administration.renderers.CssLayoutUtil;

/**
 * Utility class for HtmlView. Acts as a container for block elements
 */
class PdfHtmlView extends PdfTextElement {

    /**
     * Kept for getOwner lookups, which reach the shared counter, font table and encoding used by
     * every instance.
     */
    private final PdfExportWriter owner;

    /** Font number*/
    int index = 0;

    /** Parent block if any */
    ReferenceEntry parentBlock = null;
    /** Parent line if any */
    ContentPdfView parentLine = null;

    /**
     * If views is empty, this is an ordinary HTML view, else a container for
     * block elements*/
    Vector children = new Vector();

    /** Ctor*/
    PdfHtmlView(PdfExportWriter owner, View v, Rectangle r) {
        // The superclass supplies view and objectNumber, which toPdfString reads.
        super(owner, v, r);
        this.owner = owner;

        // get HtmlView position
        PdfExportWriter.getOwner(owner).fontCount++;
        // The shared counter is incremented before it is read, so each new instance gets a number
        // one past the previous one, and index keeps that value after later instances overwrite
        // owner.fontNumber.
        owner.fontNumber = PdfExportWriter.getOwner(owner).fontCount;
        this.index = owner.fontNumber;

        // is font library empty?
        Hashtable fontTable = PdfExportWriter.getOwner(owner).fontTable;
        // The table is seeded only while it is empty and mode is 0, so later instances reuse the
        // first instance's entries rather than reseeding them.
        if (ExportConfig.mode == 0
                && fontTable.isEmpty()) {
            // Keys here are compared against the lowercased family name in toPdfString, so a key
            // only matches if it is itself lowercase.
            PdfExportWriter.getOwner(owner).fontTable.put(xorDecode2(""), xorDecode2(""));
            PdfExportWriter.getOwner(owner).fontTable.put(xorDecode2(""), xorDecode2(""));
            PdfExportWriter.getOwner(owner).fontTable.put(xorDecode2(""), xorDecode2(""));
            PdfExportWriter.getOwner(owner).fontTable.put(xorDecode2(""), xorDecode2(""));
            PdfExportWriter.getOwner(owner).fontTable.put(xorDecode2(""), xorDecode2(""));
            PdfExportWriter.getOwner(owner).fontTable.put(xorDecode2(""), xorDecode2(""));
            PdfExportWriter.getOwner(owner).fontTable.put(xorDecode2(""), xorDecode2(""));
            PdfExportWriter.getOwner(owner).fontTable.put(xorDecode2(""), xorDecode2(""));
            PdfExportWriter.getOwner(owner).fontTable.put(xorDecode2(""), xorDecode2(""));
            PdfExportWriter.getOwner(owner).fontTable.put(xorDecode2(""), xorDecode2(""));
            PdfExportWriter.getOwner(owner).fontTable.put(xorDecode2(""), xorDecode2(""));
            PdfExportWriter.getOwner(owner).fontTable.put(xorDecode2(""), xorDecode2(""));
            PdfExportWriter.getOwner(owner).fontTable.put(xorDecode2(""), xorDecode2(""));
            PdfExportWriter.getOwner(owner).fontTable.put(xorDecode2(""), xorDecode2(""));
            PdfExportWriter.getOwner(owner).fontTable.put(xorDecode2(""), xorDecode2(""));
            PdfExportWriter.getOwner(owner).fontTable.put(xorDecode2(""), xorDecode2(""));
            PdfExportWriter.getOwner(owner).fontTable.put(xorDecode2(""), xorDecode2(""));
        } // end if
    }

    /**
     * Returns the string of this element*/
    @Override
    String toPdfString() {
        // Branches below append to this empty start; the header is prepended only at the very end.
        String buf = "";

        // Any Throwable inside, including a cast or null failure, is printed and turns the whole
        // result into an empty string.
        try {
            AttributeSet attrs = view.getAttributes();
            // The object number leads the output so the object can be referenced by number
            // elsewhere.
            String header = new StringBuffer().append(Integer.toString(objectNumber))
                    .append(xorDecode2("")).toString();

            // remove white spaces in the name
            String fontFamily = CssLayoutUtil.replace(((HTMLDocument) view.getDocument())
                    .getStyleSheet().getFont(attrs).getName(),
                    " ",
                    "");

            // Outside mode 0 the family name keeps any style part and gets no style suffix.
            if (ExportConfig.mode == 0) {
                // abandon if there is a style name as well
                int iSep = fontFamily.indexOf("");

                if (iSep != -1) {
                    // there is a separator. Ignore style name.
                    fontFamily = fontFamily.substring(0,
                            fontFamily.indexOf(""));
                }

                // determine font styles
                boolean b = StyleConstants.isBold(attrs);

                // Three outcomes: bold and italic together, italic only, or bold only, each adding
                // a different suffix; plain text adds nothing.
                if (b || StyleConstants.isItalic(attrs)) {
                    if (b && StyleConstants.isItalic(attrs)) {
                        fontFamily = new StringBuffer(fontFamily).append(
                                xorDecode2("")).toString();
                    } else {
                        // Reached when exactly one of bold or italic holds.
                        if (StyleConstants.isItalic(attrs)) {
                            fontFamily = new StringBuffer(fontFamily).append(
                                    xorDecode2(""))
                                    .toString();
                        } else {
                            // Only bold can be true here, since the italic case was taken above.
                            fontFamily = new StringBuffer(fontFamily).append(
                                    xorDecode2(""))
                                    .toString();
                        }
                    }
                }
            }

            // Resolution order: a table hit wins, then the suffix checks in the order written, and
            // the first matching suffix decides; otherwise the final default is used.
            String fontName;
            // The lookup lowercases the family, so mixed-case stylesheet names still match
            // lowercase keys.
            if (PdfExportWriter.getOwner(owner).fontTable.get(fontFamily.toLowerCase()) != null) {
                fontName = (String) PdfExportWriter.getOwner(owner).fontTable.get(
                        fontFamily.toLowerCase());
            } else if (fontFamily.endsWith(xorDecode2(""))) {
                // not in the font library: pick a replacement by name suffix
                fontName = xorDecode2("");
            } else if (fontFamily.endsWith(xorDecode2(""))) {
                fontName = xorDecode2("");
            } else if (fontFamily.endsWith(xorDecode2(""))) {
                fontName = xorDecode2("");
            } else {
                fontName = xorDecode2("");
            }

            // write as Objectreference
            if (PdfExportWriter.getOwner(owner).encoding != null
                    && PdfExportWriter.getOwner(owner).encoding.equalsIgnoreCase(xorDecode2(""))) {
                // write contents
                buf = new StringBuffer(buf).append(xorDecode2("")).append(fontName).
                        append("\n").append(xorDecode2("")).toString();
            } else if (PdfExportWriter.getOwner(owner).encoding != null
                    && PdfExportWriter.getOwner(owner).encoding.equalsIgnoreCase(xorDecode2(""))) {
                // write contents
                buf = new StringBuffer(buf).append(xorDecode2("")).append(fontName).
                        append("\n").append(xorDecode2("")).append(xorDecode2("")).append(xorDecode2("")).append(xorDecode2("")).append(parentLine.objectNumber).
                        append(xorDecode2("")).toString();

                // This branch also reads parentLine.objectNumber with no null check, so parentLine
                // must be set before output in this encoding; the parent block reference is added
                // only when one exists.
                if (parentBlock != null) {
                    buf = new StringBuffer(buf).append(xorDecode2(""))
                            .append(parentBlock.objectNumber).append(xorDecode2(""))
                            .toString();
                }
            } else if (PdfExportWriter.getOwner(owner).encoding != null
                    && PdfExportWriter.getOwner(owner).encoding.equalsIgnoreCase(xorDecode2(""))) {
                // write contents
                buf = new StringBuffer(buf).append(xorDecode2("")).append(index).append("\n").append(xorDecode2(""))
                        .append(fontName).append("\n").append(xorDecode2("")).append(xorDecode2("")).append(xorDecode2("")).append(xorDecode2("")).toString();

                // The parent block reference is optional here too.
                if (parentBlock != null) {
                    buf = new StringBuffer(buf).append(xorDecode2(""))
                            .append(parentBlock.objectNumber).append(xorDecode2(""))
                            .toString();
                }
            } else if (PdfExportWriter.getOwner(owner).encoding != null
                    && PdfExportWriter.getOwner(owner).encoding.equalsIgnoreCase(xorDecode2(""))) {
                // write contents
                buf = new StringBuffer(buf).append(xorDecode2("")).append(index).append("\n").append(xorDecode2(""))
                        .append(fontName).append("\n").append(xorDecode2("")).append(xorDecode2("")).append(xorDecode2("")).append(xorDecode2("")).toString();

                // Same optional parent block reference as above.
                if (parentBlock != null) {
                    buf = new StringBuffer(buf).append(xorDecode2(""))
                            .append(parentBlock.objectNumber).append(xorDecode2(""))
                            .toString();
                }
            } else {
                // With a null or unmatched encoding, only the index and font name are written,
                // with no parent references.
                buf = new StringBuffer(buf)
                        .append(xorDecode2(""))
                        .append(index).append("\n").append(xorDecode2("")).append(fontName)
                        .append("\n")
                        .append(xorDecode2(""))
                        .toString();
            }

            // write children
            if (!children.isEmpty()) {
                buf = new StringBuffer(buf).append(xorDecode2(""))
                        .toString();
                // Child object numbers are written in Vector order, each followed by the same
                // separator.
                for (int i = 0; i < children.size(); i++) {
                    BlockPdfView bv = (BlockPdfView) children.
                            elementAt(i);
                    buf = new StringBuffer(buf).append(bv.objectNumber).
                            append(xorDecode2("")).toString();
                }
                buf = new StringBuffer(buf).append(xorDecode2("")).
                        toString();
            }

            // The header goes in front only after the body is complete, so it appears exactly
            // once, before all branch output.
            buf = new StringBuffer(header).append(buf).
                    append(xorDecode2("")).toString();

        }
        catch (Throwable e) {
            // The failure is only printed; callers receive an empty string rather than an
            // exception.
            e.printStackTrace();
            buf = "";
        }
        // An empty return means either nothing was produced or an error occurred.
        return buf;
    } // end of toPdfString()

    /** Simple obfuscation of literals. */
    private static String xorDecode2(String s) {
        // The array is a fresh copy from toCharArray, so the argument string is not touched.
        char[] a = s.toCharArray();
        int n = a.length;
        int i = 0;
        while (i < n) {
            int key;
            // The key depends only on the position modulo 5: for example, index 6 gives 6 % 5 = 1
            // and key 0x70, and index 7 gives key 0x21.
            switch (i % 5) {
                case 0:
                    key = 0x60;
                    break;
                case 1:
                    key = 0x70;
                    break;
                case 2:
                    key = 0x21;
                    break;
                case 3:
                    key = 0x62;
                    break;
                default:
                    key = 0x2F;
                    break;
            }
            // XOR with the same key is its own inverse, so passing a result through this method
            // again returns the original characters; an empty input returns an empty string.
            a[i] = (char) (a[i] ^ key);
            i++;
        }
        return new String(a);
    }
} // end of class PdfHtmlView
