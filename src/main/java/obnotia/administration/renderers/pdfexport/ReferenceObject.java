/*
 * Builds a PDF object whose text names the two numbers following its own, mixed with fixed decoded
 * text. The result is right only when the objects numbered next are the ones it is meant to point
 * to.
 */
package obnotia.administration.renderers.pdfexport;

/**
 * Object referring to the two objects numbered right after it.
 */
class ReferenceObject extends PdfTextElement
{

    ReferenceObject(PdfExportWriter exporter)
    {
        // No view or bounds is needed, since the output depends only on objectNumber.
        super(exporter, null, null);
    }

    String toPdfString()
    {
        String l = Integer.toString(objectNumber);
        l = l + decode("");
        l = l + decode("");
        // With objectNumber 5, this writes 6 here and 7 below.
        l = l + (objectNumber + 1);
        l = l + decode("");
        l = l + (objectNumber + 2);
        l = l + decode("");
        l = l + decode("");
        return l;
    }

    // Reverses the XOR masking applied to this class's string constants.
    private static String decode(String s)
    {
        // Position-keyed XOR with keys 12, 107, 59, 76, 77 for positions modulo 5 of 0 to 4.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 12;
                    break;
                case 1:
                    key = 107;
                    break;
                case 2:
                    key = 59;
                    break;
                case 3:
                    key = 76;
                    break;
                default:
                    key = 77;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }
}
