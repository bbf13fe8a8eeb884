/*
 * Runnable that replaces a range of child views on a TableRowView. With RenderFlags.flag unset, it
 * then resets compatMode when the offset is the element's last child index.
 */
package obnotia.administration.renderers;

import javax.swing.text.View;

class SecondaryReplaceViewTask implements Runnable {
    private final int offset;
    private final int length;
    private final View[] views;
    private final TableRowView view;

    SecondaryReplaceViewTask(final TableRowView aView, final int aOffset, final int aLength, final View[] aViews) {
        this.view = aView;
        this.offset = aOffset;
        this.length = aLength;
        this.views = aViews;
    }

    public void run() {
        final boolean preview = RenderFlags.flag;
        this.view.replace(this.offset, this.length, this.views);
        // Example: with 3 child elements, only offset 2 counts as the last child.
        if (preview ? this.offset != 0 : this.offset == this.view.getElement().getElementCount() - 1) {
            if (preview || this.view.compatMode) {
            this.view.compatMode = false;
            }
        }
    }
}
