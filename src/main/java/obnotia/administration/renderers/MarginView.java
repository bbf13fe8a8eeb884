/*
 * Declares getters only, with no state or defaults, so each implementing view computes its own
 * values. The vertical margins come from the two computeMargin methods, while the horizontal
 * margins, top border and right padding are read as ints. The four booleans tell whether the view
 * leaves the normal flow or is shifted within it.
 */
package obnotia.administration.renderers;

/**
 * A view that takes part in the CSS box layout of its parent block: it has margins, a border, padding and
 * may be floated or positioned. Implemented by CssBlockView (and its subclasses), CssParagraphView and
 * HtmlFormView.
 */
public interface MarginView {

    /** Returns the top margin; adjacent vertical margins collapse to the larger one. */
    int computeMarginStart();

    /** Returns the bottom margin. */
    int computeMarginEnd();

    int getLeftMargin();

    int getRightMargin();

    /** Returns the x position given by the CSS position of a positioned view. */
    int getLeftPosition();

    /** Returns the y position given by the CSS position of a positioned view. */
    int getTopPosition();

    int getBorderTop();

    int getPaddingRight();

    /** Tells whether the view is placed by its CSS position instead of by the layout. */
    boolean isPositioned();

    /** Tells whether the view is relatively positioned (laid out, then shifted by its offsets). */
    boolean isRelative();

    boolean isFloated();

    boolean isCollapsed();
}
