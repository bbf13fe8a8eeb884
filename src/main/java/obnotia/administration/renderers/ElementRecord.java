/*
 * Record for one Swing text element: its position, an active flag, and two vectors of child and
 * pending entries that both start empty. toString prints both vectors and ends with a newline.
 */
package obnotia.administration.renderers;

import java.util.Vector;

import javax.swing.text.Element;

class ElementRecord {
    Element element;
    int position;
    boolean active;
    Vector children;
    Vector pending;
    private final RenderContext context;
    ElementRecord(RenderContext aContext, Element aNewElement, int aPosition, boolean aActive) {
        this.context = aContext;
        this.element = aNewElement;
        this.position = aPosition;
        this.active = aActive;
        // Both vectors are created here and are never null, so callers can append to them right
        // away.
        this.children = new Vector();
        this.pending = new Vector();
    }
    public String toString() {
        return decode("")+ children + decode("") + pending + "\n";
    }

    // XOR-decodes an embedded string constant
    private static String decode(String aEncoded) {
        char[] chars = aEncoded.toCharArray();
        int length = chars.length;
        int i = 0;
        while (i < length) {
            // Each char is XORed with the key entry at index i mod 5, so the five-entry key
            // repeats along the string.
            chars[i] = (char) (chars[i] ^ aDecodeOffsets2[i % 5]);
            i++;
        }
        return new String(chars);
    }

    private static final int[] aDecodeOffsets2 = {59, 4, 15, 18, 98};
}
