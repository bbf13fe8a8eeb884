/*
 * Writes a PDF stream object with a fixed body, prefixed by the object number and declaring the
 * body's length in bytes.
 */
package obnotia.administration.renderers.pdfexport;

import java.awt.Rectangle;

import javax.swing.text.View;

class TextPdfView extends PdfTextElement {

    private final PdfExportWriter exportState;

    TextPdfView(PdfExportWriter writer, View view, Rectangle rectangle) {
        super(writer, view, rectangle);
        this.exportState = writer;
    }

    String toPdfString() {
        String text = Integer.toString(this.objectNumber) + decodeString("");
        String content = decodeString("");
        // The length comes from getBytes in the default charset, so it matches the emitted body
        // only if the output is written with that same charset.
        text = text + decodeString("") + content.getBytes().length + decodeString("");
        text = text + decodeString("");
        // The body goes between the stream markers, after the length is declared, so the count and
        // the content come from the same string.
        text = text + content;
        text = text + decodeString("");
        text = text + decodeString("");
        return text;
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
                        sarray[i] = (char) (sarray[i] ^ 9);
                        break;
                    case 1:
                        sarray[i] = (char) (sarray[i] ^ 29);
                        break;
                    case 2:
                        sarray[i] = (char) (sarray[i] ^ 113);
                        break;
                    case 3:
                        sarray[i] = (char) (sarray[i] ^ 122);
                        break;
                    default:
                        sarray[i] = (char) (sarray[i] ^ 54);
                }
            }

            return new String(sarray);
        }

        return new String(sarray);
    }
}
