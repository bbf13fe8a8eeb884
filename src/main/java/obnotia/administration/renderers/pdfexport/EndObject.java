/*
 * Builds the text of a PDF object that has no view or bounds, made of the inherited object number
 * followed by fixed text from the private decode helper.
 */
package obnotia.administration.renderers.pdfexport;

/**
 * Object built from its number and constant text only.
 */
class EndObject extends PdfTextElement
{

    EndObject(PdfExportWriter exporter)
    {
        // Null view and null rectangle are passed, so nothing here depends on page geometry; the
        // object number is the only thing that differs between instances.
        super(exporter, null, null);
    }


    String toPdfString()
    {
        // The output starts with whatever objectNumber holds when this runs, so it reflects
        // numbering done before the call.
        String m = Integer.toString(objectNumber);
        m = m + decode("");
        m = m + decode("");
        m = m + decode("");
        return m;
    }

    // Reverses the XOR masking applied to this class's string constants.
    private static String decode(String s)
    {
        // Each char is XORed with a key picked by its position modulo 5, cycling 17, 27, 8, 104,
        // 3; position 7 gives 7 % 5 = 2 and key 8, and applying the same pass twice restores the
        // input.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 17;
                    break;
                case 1:
                    key = 27;
                    break;
                case 2:
                    key = 8;
                    break;
                case 3:
                    key = 104;
                    break;
                default:
                    key = 3;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }
}
