/*
 * Runnable that replaces a range of child views on a CssBlockView, then may clear the document's
 * updating flag. With RenderFlags.flag unset, the flag is cleared only when three things hold: the
 * offset is the element's last child index, compatMode was set (it is then reset), and the
 * element's name equals a fixed constant. With RenderFlags.flag set, it is cleared for any nonzero
 * offset.
 */
package obnotia.administration.renderers;

import javax.swing.text.Element;
import javax.swing.text.View;

class ReplaceViewTask implements Runnable {
    private final int offset;
    private final int length;
    private final View[] views;
    private final CssBlockView view;

    ReplaceViewTask(final CssBlockView aView, final int aOffset, final int aLength, final View[] aViews) {
        this.view = aView;
        this.offset = aOffset;
        this.length = aLength;
        this.views = aViews;
    }

    public void run() {
        final boolean preview = RenderFlags.flag;
        // The replace always runs first, so the children change even when the checks below return
        // early.
        this.view.replace(this.offset, this.length, this.views);
        boolean condition;
        if (!preview) {
            // Example: an element with 5 children has last index 4, so only offset 4 moves on to
            // the compatMode check.
            condition = this.offset == this.view.getElement().getElementCount() - 1;
            if (!preview) {
                if (!condition) {
                    return;
                }

                condition = this.view.compatMode;
            }
            if (!preview) {
                if (!condition) {
                    return;
                }

                // compatMode is reset before the name check, so it is cleared whenever the last
                // child is replaced with compatMode set, even if the name then fails to match.
                this.view.compatMode = false;
                final Element root = this.view.getElement();

                if (preview) {
                    ((RenderFlags)root.getDocument()).updating = false;
                    return;
                }

                condition = root.getName().equals(decode(""));
            }
            if(!condition) {
                return;
            }
        } else if (this.offset == 0) {
            return;
        }
        // Reached only when every check passed; the document is cast to RenderFlags to clear its
        // updating flag.
        final Element root = this.view.getElement();
        ((RenderFlags)root.getDocument()).updating = false;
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

    private static final int[] aDecodeOffsets2 = {45, 40, 30, 39, 116};
}
