/*
 * Builds the PDF text for an HTML anchor view. An anchor with an href becomes a link annotation,
 * and one with only a name becomes a named destination. The constructor takes the page number from
 * the owner's most recent object and, for named anchors, appends an entry to the owner's shared
 * destinations string. toPdfString reads the view's attributes again and emits text under
 * objectNumber. It places every point from offset, the bounds, and the owner's page height and
 * scale. Any failure while building that text is printed, and an empty string is returned.
 */
package obnotia.administration.renderers.pdfexport;

import java.awt.Rectangle;
import java.net.URL;

import javax.swing.text.AttributeSet;
import javax.swing.text.View;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

class AnchorPdfView extends PdfTextElement {

    /**
     * Index read from the last entry of the owner's objects list when this view is built, so the
     * anchor belongs to whichever object was added most recently; destination entries reuse it.
     */
    int pageNumber;
    /**
     * Left edge of every destination and link rectangle; it starts at zero and nothing here
     * changes it.
     */
    double offset = 0.0D;
    private final PdfExportWriter exporter;

    AnchorPdfView(PdfExportWriter writer, View view, Rectangle rectangle) {
        super(writer, view, rectangle);
        this.exporter = writer;
        // The last object must be a PdfExportWriter, or the cast throws; an empty objects list
        // throws before any attribute is read.
        this.pageNumber = ((PdfExportWriter) PdfExportWriter.getOwner(this.exporter).objects.get(PdfExportWriter.getOwner(this.exporter).objects.size() - 1)).index;
        AttributeSet attributes = view.getElement().getAttributes();
        Object anchorAttribute = attributes.getAttribute(HTML.Tag.A);
        // Only anchors with a NAME attribute register a destination at construction; href-only
        // anchors add nothing to the owner here.
        if (anchorAttribute != null) {
            anchorAttribute = ((AttributeSet) attributes.getAttribute(HTML.Tag.A)).getAttribute(HTML.Attribute.NAME);
            if (anchorAttribute != null) {
                double x = this.offset;
                // top edge of the view in page coordinates
                double y = pageFormat.getImageableHeight() + (-pageFormat.getImageableY() + PdfExportWriter.getOwner(this.exporter).pageHeight - (pageFormat.getImageableHeight() + rectangle.y * PdfExportWriter.getOwner(this.exporter).scale));
                String name = ((AttributeSet) attributes.getAttribute(HTML.Tag.A)).getAttribute(HTML.Attribute.NAME).toString();
                // The owner's encoding selects which of two destination formats is written; a null
                // encoding takes the else branch.
                if (PdfExportWriter.getOwner(this.exporter).encoding != null && PdfExportWriter.getOwner(this.exporter).encoding.equalsIgnoreCase(decodeString(""))) {
                    ExportConfig owner = PdfExportWriter.getOwner(this.exporter);
                    // Each named anchor appends one entry in construction order, and a repeated
                    // name is appended again rather than merged.
                    owner.destinations = (new StringBuffer()).append(owner.destinations).append("").append(name).append(decodeString("")).append(this.pageNumber).append(decodeString("")).append(x).append(" ").append(y).append(decodeString("")).append(decodeString("")).toString();
                } else {
                    ExportConfig owner = PdfExportWriter.getOwner(this.exporter);
                    owner.destinations = (new StringBuffer()).append(owner.destinations).append("").append(name).append(decodeString("")).append(this.pageNumber).append(decodeString("")).append(x).append(" ").append(y).append(decodeString("")).append(decodeString("")).toString();
                }
            }
        }

    }

    /**
     * Rebuilds the object text on every call, so it reflects the current bounds and owner
     * settings.
     */
    String toPdfString() {
        String text = "";

        try {
            // A missing bounds becomes an empty rectangle, so y falls back to pageHeight -
            // imageableY and any link rectangle has zero height.
            if (this.bounds == null) {
                this.bounds = new Rectangle(0, 0, 0, 0);
            }

            text = text + Integer.toString(this.objectNumber) + decodeString("");
            double x = this.offset;
            // Same placement as in the constructor, but taken from the stored bounds instead of
            // the constructor's rectangle.
            double y = this.pageFormat.getImageableHeight() + (-this.pageFormat.getImageableY() + PdfExportWriter.getOwner(this.exporter).pageHeight - (this.pageFormat.getImageableHeight() + this.bounds.y * PdfExportWriter.getOwner(this.exporter).scale));
            String unused = "";
            AttributeSet attributes = this.view.getElement().getAttributes();
            // An href takes precedence, so an anchor with both href and name emits only the link
            // and no destination here.
            if (attributes.getAttribute(HTML.Tag.A) != null && ((AttributeSet) attributes.getAttribute(HTML.Tag.A)).getAttribute(HTML.Attribute.HREF) != null) {
                String href = ((AttributeSet) attributes.getAttribute(HTML.Tag.A)).getAttribute(HTML.Attribute.HREF).toString();
                // Resolution against the base happens only when the document, cast to
                // HTMLDocument, has a base URL.
                if (((HTMLDocument) this.view.getElement().getDocument()).getBase() != null) {
                    if (!href.startsWith("")) {
                        try {
                            // java.net.URL resolves the href relative to the document base, which
                            // turns a relative path into an absolute address.
                            href = (new URL(((HTMLDocument) this.view.getElement().getDocument()).getBase(), href)).toString();
                        } catch (Throwable ignored) {
                            // an unresolvable link keeps its original form
                        }
                    }
                }

                Object styleClass = ((AttributeSet) this.view.getElement().getAttributes().getAttribute(HTML.Tag.A)).getAttribute(HTML.Attribute.CLASS);
                // A matching CLASS value on the anchor selects the form that points at another
                // object instead of a plain link.
                if (styleClass != null && ((AttributeSet) this.view.getElement().getAttributes().getAttribute(HTML.Tag.A)).getAttribute(HTML.Attribute.CLASS).toString().equalsIgnoreCase(decodeString("")) && ((AttributeSet) this.view.getElement().getAttributes().getAttribute(HTML.Tag.A)).isDefined(HTML.Attribute.CLASS) && ((AttributeSet) this.view.getElement().getAttributes().getAttribute(HTML.Tag.A)).containsAttribute(HTML.Attribute.CLASS, ((AttributeSet) this.view.getElement().getAttributes().getAttribute(HTML.Tag.A)).getAttribute(HTML.Attribute.CLASS))) {
                    String target = href.substring(href.lastIndexOf("") + 1);
                    // Refers to object objectNumber + 2, and its rectangle spans x to x plus the
                    // measured width and y down by the bounds height; x 0, y 706, width 120 and
                    // height 14 give 0.0 706.0 120.0 692.0.
                    text = text + decodeString("") + target + decodeString("") + Integer.toString(this.objectNumber + 2) + decodeString("") + x + " " + y + " " + (x + (float) PdfExportWriter.getOwner(this.exporter).measureWidth(this.view)) + " " + (y - this.bounds.height) + decodeString("");
                } else if (href.startsWith("")) {
                    // Drops the first character of the href and keeps the rest as the destination
                    // name.
                    href = href.substring(1);
                    if (PdfExportWriter.getOwner(this.exporter).encoding != null && PdfExportWriter.getOwner(this.exporter).encoding.equalsIgnoreCase(decodeString(""))) {
                        text = text + decodeString("") + href + decodeString("") + x + " " + y + " " + (x + (float) PdfExportWriter.getOwner(this.exporter).measureWidth(this.view)) + " " + (y - this.bounds.height) + decodeString("");
                    } else {
                        text = text + decodeString("") + href + decodeString("") + x + " " + y + " " + (x + (float) PdfExportWriter.getOwner(this.exporter).measureWidth(this.view)) + " " + (y - this.bounds.height) + decodeString("");
                    }
                } else {
                    text = text + decodeString("") + href + decodeString("") + x + " " + y + " " + (x + (float) PdfExportWriter.getOwner(this.exporter).measureWidth(this.view)) + " " + (y - this.bounds.height) + decodeString("");
                }
            } else if (attributes.getAttribute(HTML.Tag.A) != null && ((AttributeSet) attributes.getAttribute(HTML.Tag.A)).getAttribute(HTML.Attribute.NAME) != null && ((AttributeSet) this.view.getElement().getAttributes().getAttribute(HTML.Tag.A)).getAttribute(HTML.Attribute.NAME) != null) {
                String name = ((AttributeSet) this.view.getElement().getAttributes().getAttribute(HTML.Tag.A)).getAttribute(HTML.Attribute.NAME).toString();
                if (PdfExportWriter.getOwner(this.exporter).encoding != null && PdfExportWriter.getOwner(this.exporter).encoding.equalsIgnoreCase(decodeString(""))) {
                    text = text + decodeString("") + name + decodeString("") + this.pageNumber + decodeString("") + x + " " + y + decodeString("") + decodeString("");
                } else {
                    text = text + decodeString("") + name + decodeString("") + this.pageNumber + decodeString("") + x + " " + y + decodeString("") + decodeString("");
                }
            }

            // Closing text is appended after whichever branch ran, including for an anchor with
            // neither attribute.
            text = text + decodeString("");
        } catch (Throwable error) {
            // Errors are printed, and an empty string is returned so the caller gets no partial
            // object.
            error.printStackTrace();
            text = "";
        }

        return text;
    }

    /**
     * Each character is XORed with one of five keys chosen by its position modulo 5 in a single
     * pass, giving a string of the same length; applying it twice restores the input.
     */
    private static String decodeString(String senc) {
        char[] sarray = senc.toCharArray();
        int l = sarray.length;

        // The body returns on its first pass, so this acts as a single check on the length.
        while (l > 0) {
            for (int i = 0; i < l; ++i) {
                switch (i % 5) {
                    case 0:
                        sarray[i] = (char) (sarray[i] ^  '0');
                        break;
                    case 1:
                        sarray[i] = (char) (sarray[i] ^ 14);
                        break;
                    case 2:
                        sarray[i] = (char) (sarray[i] ^ 7);
                        break;
                    case 3:
                        sarray[i] = (char) (sarray[i] ^ 'p');
                        break;
                    default:
                        sarray[i] = (char) (sarray[i] ^ 'U');
                }
            }

            return new String(sarray);
        }

        return new String(sarray);
    }
}
