/*
 * Emits the PDF object text for a block view, linking it to another object through blockInfo's
 * object number. When the owner's encoding matches, it first sets the owner's shared baseFontName
 * from this view. It then writes that font name and embeds the owner's trailer from
 * ExportConfig.buildTrailer. Otherwise it writes a shorter form with neither.
 */
package obnotia.administration.renderers.pdfexport;

import java.awt.Rectangle;

import javax.swing.text.View;

class BlockPdfView extends PdfTextElement {

    /**
     * Must be assigned before toPdfString is called; a null value throws when its object number is
     * read.
     */
    ViewEntry blockInfo;
    private final PdfExportWriter exporter;

    BlockPdfView(PdfExportWriter writer, View view, Rectangle rectangle) {
        super(writer, view, rectangle);
        this.exporter = writer;
    }

    public String toPdfString() {
        String result;
        if (PdfExportWriter.getOwner(this.exporter).encoding != null && PdfExportWriter.getOwner(this.exporter).encoding.equalsIgnoreCase(decodeString(""))) {
            // Overwrites the owner's shared baseFontName, so anything that reads it later sees the
            // font of the last block rendered in this mode.
            PdfExportWriter.getOwner(this.exporter).baseFontName = PdfExportWriter.getOwner(this.exporter).baseFontNameOf(this.view);
            result = Integer.toString(this.objectNumber) + decodeString("") + decodeString("") + decodeString("") + PdfExportWriter.getOwner(this.exporter).baseFontName + "\n" + decodeString("") + this.blockInfo.objectNumber + decodeString("") + decodeString("") + decodeString("") + decodeString("") + decodeString("") + decodeString("") + ExportConfig.buildTrailer(PdfExportWriter.getOwner(this.exporter)) + "\n" + decodeString("") + decodeString("") + decodeString("") + decodeString("") + decodeString("");
        } else {
            // A null or non-matching encoding lands here and leaves the owner's font name
            // untouched.
            result = Integer.toString(this.objectNumber) + decodeString("") + decodeString("") + decodeString("") + this.blockInfo.objectNumber + decodeString("") + decodeString("") + decodeString("") + decodeString("") + decodeString("") + decodeString("") + decodeString("") + decodeString("") + decodeString("");
        }

        return result;
    }

    /**
     * Uses the same XOR scheme as the other views with its own five keys chosen by position modulo
     * 5; applying it twice restores the input.
     */
    private static String decodeString(String senc) {
        char[] sarray = senc.toCharArray();
        int l = sarray.length;

        while (l > 0) {
            for (int i = 0; i < l; ++i) {
                switch (i % 5) {
                    case 0:
                        sarray[i] = (char) (sarray[i] ^ 123);
                        break;
                    case 1:
                        sarray[i] = (char) (sarray[i] ^ 80);
                        break;
                    case 2:
                        sarray[i] = (char) (sarray[i] ^ 14);
                        break;
                    case 3:
                        sarray[i] = (char) (sarray[i] ^ 20);
                        break;
                    default:
                        sarray[i] = (char) (sarray[i] ^ 125);
                }
            }

            return new String(sarray);
        }

        return new String(sarray);
    }
}
