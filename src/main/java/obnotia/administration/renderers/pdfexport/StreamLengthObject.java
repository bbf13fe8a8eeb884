/*
 * Writes a PDF stream object holding fixed decoded content, preceded by that content's byte
 * length. The view and rectangle are only passed to the parent.
 */
package obnotia.administration.renderers.pdfexport;

import java.awt.Rectangle;

import javax.swing.text.View;

/**
 * Object holding a fixed stream together with its byte length.
 */
class StreamLengthObject extends PdfTextElement
{

    StreamLengthObject(PdfExportWriter exporter, View view, Rectangle rect)
    {
        super(exporter, view, rect);
    }

    String toPdfString()
    {

        String m = Integer.toString(objectNumber);
        m = m + decode("");

        // The stream text is decoded once and reused for both the length and the body, so the two
        // always match.
        String stream = decode("");
        m = m + decode("");
        // getBytes uses the platform default charset, so the length counts encoded bytes; any
        // non-ASCII char can count as more than one.
        m = m + stream.getBytes().length;
        m = m + decode("");
        m = m + decode("");
        m = m + stream;
        m = m + decode("");
        m = m + decode("");


        return m;
    }

    // Reverses the XOR masking applied to this class's string constants.
    private static String decode(String s)
    {
        // Position-keyed XOR with keys 4, 65, 84, 61, 63 for positions modulo 5 of 0 to 4.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 4;
                    break;
                case 1:
                    key = 65;
                    break;
                case 2:
                    key = 84;
                    break;
                case 3:
                    key = 61;
                    break;
                default:
                    key = 63;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }

}
