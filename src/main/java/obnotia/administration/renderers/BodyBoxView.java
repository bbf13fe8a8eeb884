/*
 * Lays out the body's block view no wider than the visible extent of the JViewport that holds its
 * JEditorPane, and lays it out again when that width changes. layoutMinorAxis finds the viewport,
 * registers this view as its component listener through a weak reference and records the width.
 * componentResized compares the new width with the recorded one and, under the document's read
 * lock, invalidates the X-axis layout. Listening stops when the editor is no longer inside a
 * viewport or when the view is detached from its parent.
 */
package obnotia.administration.renderers;

import java.awt.Container;
import java.awt.Insets;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.lang.ref.WeakReference;

import javax.swing.JEditorPane;
import javax.swing.JViewport;
import javax.swing.SizeRequirements;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.View;

/**
 * The view of the BODY element, made by the HtmlViewFactory. It lays its content out in the width
 * of the viewport that shows the editor, and lays it out again when the viewport changes width.
 */
class BodyBoxView extends CssBlockView implements ComponentListener {

    private final HtmlViewFactory factory;
    /**
     * Viewport extent width recorded at the last layout. When it is zero or less, no clamp was
     * applied.
     */
    private int visibleWidth;
    /**
     * Held weakly, so this view alone does not keep the viewport reachable.
     */
    private WeakReference<JViewport> cachedViewport;

    BodyBoxView(HtmlViewFactory factory, Element elem, int axis) {
        super(elem, axis);
        this.factory = factory;
    }

    protected SizeRequirements calculateMajorAxisRequirements(int axis, SizeRequirements r) {
        r = super.calculateMajorAxisRequirements(axis, r);
        // Removes the upper bound along the major axis, so the body can grow as large as its
        // content needs.
        r.maximum = Integer.MAX_VALUE;
        return r;
    }

    protected void layoutMinorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
        Container container = getContainer();
        Container parent;
        if (container instanceof JEditorPane && (parent = container.getParent()) instanceof JViewport) {
            JViewport viewport = (JViewport) parent;
            JViewport cached = (cachedViewport == null) ? null : cachedViewport.get();
            // When the editor moves to another viewport, the listener moves with it, so only the
            // current viewport triggers a relayout.
            if (cached != viewport) {
                if (cached != null) {
                    cached.removeComponentListener(this);
                }
                viewport.addComponentListener(this);
                cachedViewport = new WeakReference<JViewport>(viewport);
            }
            visibleWidth = viewport.getExtentSize().width;
            if (visibleWidth > 0) {
                Insets insets = container.getInsets();
                // the content is kept within the visible width when it is narrower than the target
                targetSpan = Math.min(targetSpan, visibleWidth - insets.left - getLeftInset());
            }
        } else {
            // Outside a viewport there is nothing to follow, so any earlier listener registration
            // is removed.
            stopTracking();
        }
        super.layoutMinorAxis(targetSpan, axis, offsets, spans);
    }

    public void setParent(View parent) {
        if (parent == null) {
            // A null parent means the view is being removed, so the listener is dropped first.
            stopTracking();
        }
        super.setParent(parent);
    }

    private void stopTracking() {
        JViewport cached = (cachedViewport == null) ? null : cachedViewport.get();
        if (cached != null) {
            cached.removeComponentListener(this);
        }
        cachedViewport = null;
    }

    public void componentResized(ComponentEvent e) {
        if (!(e.getSource() instanceof JViewport)) {
            return;
        }
        // Only a change in width matters; a resize that changes only the height does nothing.
        if (visibleWidth != ((JViewport) e.getSource()).getExtentSize().width) {
            Document doc = getDocument();
            if (doc instanceof AbstractDocument) {
                ((AbstractDocument) doc).readLock();
                try {
                    layoutChanged(X_AXIS);
                    preferenceChanged(null, true, true);
                } finally {
                    ((AbstractDocument) doc).readUnlock();
                }
            }
        }
    }

    public void componentHidden(ComponentEvent e) {
    }

    public void componentMoved(ComponentEvent e) {
    }

    public void componentShown(ComponentEvent e) {
    }
}
