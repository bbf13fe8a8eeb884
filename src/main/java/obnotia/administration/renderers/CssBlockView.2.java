package obnotia.administration.renderers;
import java.awt.Rectangle;
import java.awt.Shape;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.BlockView;

/**
 * {@code BlockView} renderer which lays out floating children.
 */
public class CssBlockView extends BlockView implements MarginView {

    /** When set, children are loaded later on the event dispatch thread. */
    boolean compatMode = false;

    int cachedBottomInset = 0;

    boolean borderPainted;

    boolean hasMargin;

    boolean transformed;

    /** Reused storage for the result of {@link #getInsideAllocation(Shape)}. */
    Rectangle allocation = new Rectangle();

    int[] xOffsets = new int[0];
    int[] yOffsets = new int[0];
    int[] widths = new int[0];
    int[] heights = new int[0];
    boolean hasBorder;

    boolean anyFloat = false;
    BackgroundRenderer boxPainter;
    String debugLabel;
    AttributeSet cachedAttributes;

    /**
     * Places the children after the first one so that they do not overlap the floating children before them.
     *
     * @param rowBreak the width available for a row
     */
    void wrapRow(int rowBreak) {

        Rectangle r = new Rectangle();

        // Index 0 keeps its precomputed offsets; only later views are moved against those before
        // them.
        for (int i = 1; i < getViewCount(); i++) {
            View v = getView(i);
            r.x = xOffsets[i];
            r.y = yOffsets[i];
            r.width = widths[i];
            r.height = heights[i];

            if (v instanceof MarginView) {
                ((MarginView) v).isFloating();
            }
            boolean floating = CssLayoutUtil.isRightFloat(v, getStyleSheet());

            if (floating) {
                // A right float starts flush with the row's right edge, so its x is rowBreak minus
                // its width, e.g. 100 - 30 = 70.
                r.x = rowBreak - r.width;
                boolean touching = true;
                while (touching) {
                    touching = false;
                    for (int j = 0; j < i; j++) {
                        View vv = getView(j);
                        Rectangle rv = new Rectangle(xOffsets[j], yOffsets[j], widths[j], heights[j]);
                        if (CssLayoutUtil.isRightFloat(vv, getStyleSheet()) &&
                                (rv.intersects(r) || r.contains(rv) || rv.contains(r))) {
                            // Slide left past the overlapping float while x stays positive;
                            // otherwise drop below that float and restart at the right edge.
                            if (r.x - rv.width > 0) {
                                r.x -= rv.width;
                            } else {
                                r.y += rv.height;
                                r.x = rowBreak - r.width;
                            }
                            // After any move, rescan every earlier view from index 0, because the
                            // new position can overlap a float that was already checked.
                            touching = true;
                            break;
                        }
                    }
                }
                xOffsets[i] = r.x;
                yOffsets[i] = r.y;
            } else { // !floating
                r.x = 0;
                // Find next free place to the right of the left floats.
                boolean touching = true;
                while (touching) {
                    touching = false;
                    for (int j = 0; j < i; j++) {
                        View vv = getView(j);
                        Rectangle rv = new Rectangle(xOffsets[j], yOffsets[j], widths[j], heights[j]);
                        if (CssLayoutUtil.isLeftFloat(vv, getStyleSheet()) &&
                                (rv.intersects(r) || r.contains(rv) || rv.contains(r))) {
                            // Sit right after the overlapping left float only if the whole view
                            // still fits in the row. For example, with rowBreak 100, a float at x
                            // 0 of width 30 and a view of width 50, 0 + 50 + 30 = 80 fits, so x
                            // becomes 30.
                            if (rv.x + r.width + rv.width <= rowBreak) {
                                r.x = rv.x + rv.width;
                            } else {
                                r.y += rv.height;
                                r.x = 0;
                            }
                            touching = true;
                            break;
                        }
                    }
                }
                xOffsets[i] = r.x;
                yOffsets[i] = r.y;
            }
        }
    }

    private void invalidateLayout() {
        preferenceChanged(null, true, true);
    }

    private void scheduleLayout() {
        if (SwingUtilities.isEventDispatchThread()) {
            // Off the event dispatch thread, the layout update is queued rather than done at once.
            preferenceChanged(null, false, true);
        } else { // Called from bg thread?
            SwingUtilities.invokeLater(new ViewRefreshTask(this));
        }
    }

    protected void createChildViews(ViewFactory f) {
        if (f == null) {
            return;
        }
        Element elem = getElement();
        int n = elem.getElementCount();
        if (n <= 0) {
            return;
        }
        for (int i = 0; i < n; i++) {
            Element el = elem.getElement(i);
            View v = f.create(el);
            // Each child is queued separately, and invokeLater runs tasks in order, so children
            // keep element order when they are added.
            addChildViews(i, 0, new View[]{v});
        }
    }

    /**
     * Queues the given {@code view}s to be put into this container on the event dispatch thread.
     *
     * @param offset the offset of the change
     * @param length the number of children affected
     * @param view   the views added
     * @see #createChildViews(ViewFactory)
     */
    protected void addChildViews(int offset, int length, View[] view) {
        SwingUtilities.invokeLater(new ReplaceViewTask(this, offset, length, view));
    }

    /**
     * Loads the subviews, either directly or later on the event dispatch thread.
     *
     * @param f the factory to use to build the children.
     */
    @Override
    protected void loadChildren(ViewFactory f) {
        // Reset per-child flags before children are rebuilt.
        anyFloat = false;
        hasBorder = false;
        if (compatMode) {
            SwingUtilities.invokeLater(new ViewFactoryTask(this, f));
        } else {
            super.loadChildren(f);
        }
    }

    /**
     * Subtracts the insets from the allocation.
     *
     * @param a the desired allocation.
     * @return the inside allocation (any insets are subtracted)
     */
    @Override
    protected Rectangle getInsideAllocation(Shape a) {
        if (a == null) {
            return null;
        }
        Rectangle alloc;
        if (a instanceof Rectangle) {
            alloc = (Rectangle) a;
        } else {
            alloc = a.getBounds();
        }
        // setBounds copies the values, so a Rectangle passed in is never changed. The result is
        // the shared field, which later calls overwrite.
        allocation.setBounds(alloc);
        allocation.x += getLeftInset();
        allocation.y += getTopInset();
        // For example, width 200 with insets left 10 and right 5 gives width 185 starting at x +
        // 10.
        allocation.width -= getLeftInset() + getRightInset();
        allocation.height -= getTopInset() + getBottomInset();
        return allocation;
    }

    /**
     * Walks back from {@code go} over the right floating views, subtracting their offsets from {@code p0} while it
     * plus the offset at {@code go} stays at least {@code p1}.
     *
     * @param go   the index to start searching from
     * @param p0   the starting position
     * @param p1   the limit of the search
     * @param offs the offsets of the views
     * @return the resulting position
     */
    int findPreviousBreak(int go, int p0, int p1, int[] offs) {
        int breakPos = p0;

        for (int i = go; i >= 0; i--) {
            View v = CssLayoutUtil.viewAt(i, this);

            if (v == null) {
                continue;
            }

            if (CssLayoutUtil.isRightFloat(v, getStyleSheet())) {
                // Stop once the position plus the offset at go would fall below p1.
                if (breakPos + offs[go] < p1) {
                    break;
                }
                breakPos -= offs[CssLayoutUtil.indexOf(v)];
            }
        }

        return breakPos;
    }

}
