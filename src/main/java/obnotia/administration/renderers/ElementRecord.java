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
    ElementRecord(RenderContext aHandler, Element aNewElement, int aLevel, boolean aDeleteContent) {
        this.context = aHandler;
        this.element = aNewElement;
        this.position = aLevel;
        this.active = aDeleteContent;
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
            chars[i] = (char) (chars[i] ^ aDecodeOffsets2[i % 5]);
            i++;
        }
        return new String(chars);
    }

    private static final int[] aDecodeOffsets2 = {59, 4, 15, 18, 98};
}
