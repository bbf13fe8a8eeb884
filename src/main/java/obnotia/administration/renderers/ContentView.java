package obnotia.administration.renderers;

import java.awt.Rectangle;

import javax.swing.text.Element;
import javax.swing.text.html.InlineView;

/**
 * The view of a run of text (the content of an element). Its glyphs are measured and drawn by a
 * PasswordGlyphPainter; as a box in its row it has the CSS margins, border and position of its
 * attributes.
 */
public class ContentView extends InlineView implements MarginView {

    /** The place given to this view in its row, before the left margin is added. */
    Rectangle allocation;

    public ContentView(Element elem) {
        super(elem);
        setGlyphPainter(new PasswordGlyphPainter());
    }

    void setAllocation(Rectangle allocation) {
        this.allocation = allocation;
    }

    /**
     * The distance the glyphs are drawn to the right of the allocation: the left offset of a
     * relatively positioned view.
     */
    int getHorizontalOffset() {
        return isRelative() ? getLeftPosition() : 0;
    }

    public int computeMarginStart() {
        return CssLayoutUtil.marginStart(this);
    }

    public int computeMarginEnd() {
        return CssLayoutUtil.marginEnd(this);
    }

    public int getLeftMargin() {
        return CssLayoutUtil.computeLeftMargin(this);
    }

    public int getRightMargin() {
        return CssLayoutUtil.computeRightMargin(this);
    }

    public int getLeftPosition() {
        return CssLayoutUtil.horizontalShift(this);
    }

    public int getTopPosition() {
        return CssLayoutUtil.verticalShift(this);
    }

    public int getBorderTop() {
        return CssLayoutUtil.computeBorderTop(this);
    }

    public int getPaddingRight() {
        return CssLayoutUtil.rightPadding(this);
    }

    public boolean isPositioned() {
        return CssLayoutUtil.isPositioned(this, getStyleSheet());
    }

    public boolean isRelative() {
        return CssLayoutUtil.isRelative(this, getStyleSheet());
    }

    public boolean isFloated() {
        return CssLayoutUtil.isFloating(this, getStyleSheet());
    }

    /**
     * A run of text is never collapsed.
     */
    public boolean isCollapsed() {
        return false;
    }
}
