/*
 * Writes a PDF object whose body is a single integer, taken at construction and set between fixed
 * decoded text.
 */
package obnotia.administration.renderers.pdfexport;

/**
 * Integer value object.
 */
class ValueObject extends PdfTextElement
{

    /**
     * Package-visible and read only when toPdfString runs, so a change made before that call shows
     * up in the output.
     */
    int value;

    ValueObject(PdfExportWriter exporter, int value)
    {
        super(exporter, null, null);
        this.value = value;
    }

    String toPdfString()
    {
        String l = Integer.toString(objectNumber);
        l = l + decode("");
        l = l + decode("");
        // Uses the plain decimal form; -12 prints as -12, with no padding.
        l = l + value;
        l = l + decode("");
        l = l + decode("");
        return l;
    }

    // Reverses the XOR masking applied to this class's string constants.
    private static String decode(String s)
    {
        // Position-keyed XOR with keys 51, 14, 58, 123, 41 for positions modulo 5 of 0 to 4.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 51;
                    break;
                case 1:
                    key = 14;
                    break;
                case 2:
                    key = 58;
                    break;
                case 3:
                    key = 123;
                    break;
                default:
                    key = 41;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }

}
