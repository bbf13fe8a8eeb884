/*
 * Produces a stream object that holds the owner's character map, with the stream length computed
 * from the content's bytes. The text is built once at construction and cached.
 */
package obnotia.administration.renderers.pdfexport;

import java.awt.Rectangle;

import javax.swing.text.View;

class ContentPdfView extends PdfTextElement {

    ViewEntry annotation;
    String cachedText = null;
    private final PdfExportWriter exporter;

    ContentPdfView(PdfExportWriter writer, View view, Rectangle rectangle) {
        super(writer, view, rectangle);
        this.exporter = writer;
        // Runs while cachedText is still null, so the character map and objectNumber at this
        // moment are fixed; later calls return the cached text unchanged.
        this.cachedText = this.toPdfString();
    }

    public String toPdfString() {
        if (this.cachedText != null) {
            return this.cachedText;
        } else {
            String content = decodeString("") + PdfExportWriter.getOwner(this.exporter).characterMap() + decodeString("") + decodeString("") + decodeString("") + decodeString("");
            String stream = content;
            // Counts bytes in the platform default charset, not characters, so multi-byte
            // characters make the declared length exceed content.length().
            int length = stream.getBytes().length;
            String result = Integer.toString(this.objectNumber) + decodeString("") + decodeString("") + length + decodeString("") + decodeString("") + stream + decodeString("") + decodeString("");
            return result;
        }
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
                        sarray[i] = (char) (sarray[i] ^ 85);
                        break;
                    case 1:
                        sarray[i] = (char) (sarray[i] ^ 51);
                        break;
                    case 2:
                        sarray[i] = (char) (sarray[i] ^ 105);
                        break;
                    case 3:
                        sarray[i] = (char) (sarray[i] ^ 114);
                        break;
                    default:
                        sarray[i] = (char) (sarray[i] ^ 95);
                }
            }

            return new String(sarray);
        }

        return new String(sarray);
    }
}
