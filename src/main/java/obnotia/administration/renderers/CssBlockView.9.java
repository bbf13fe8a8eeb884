package obnotia.administration.renderers;

import java.awt.Point;
import java.awt.Rectangle;
import javax.swing.JEditorPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BoxView;
import javax.swing.text.View;
import javax.swing.text.html.BlockView;
import javax.swing.text.html.StyleSheet;

/**
 * A view for a block-level element that resolves its CSS width and height
 * and lays out its children accordingly.
 */
public class CssBlockView
        extends BlockView
        implements MarginView {
    boolean compatMode = false;
    boolean dirty = false;
    AttributeSet cssAttributes;
    StyleSheet styleSheet;
    int topInset = 0;
    int bottomInset = 0;
    int leftInset = 0;
    int rightInset = 0;
    int compatWidth = 0;
    int compatHeight = 0;
    boolean hasBorder;
    boolean borderPainted;
    boolean transformed;
    boolean sizeSet;
    boolean fixedWidthValid;
    boolean dimensionSet = false;
    boolean changed = false;
    int currentLastOffset = 0;
    int depthDifference = 0;
    int extraSpace = 0;
    int[] xOffsets = new int[0];
    int[] yOffsets = new int[0];
    int[] widths = new int[0];
    int[] heights = new int[0];

    public float resolveWidth() {
        float width = -1;

        AttributeSet as = getElement().getAttributes();

        String sWidth = null;
        if (as.isDefined(unscramble(""))) {
            if (as.containsAttribute(unscramble(""), as.getAttribute(unscramble("")))) {
                sWidth = (String) as.getAttribute(unscramble(""));
            }
        }

        sWidth = sWidth == null ? (String) getAttributes().getAttribute(unscramble("")) : sWidth;
        width = sWidth != null ? CssLayoutUtil.parseLength(sWidth.toString()) : width;
        if (width == -1) {
            boolean isDefined = (sWidth != null);
            isDefined &= (as.isDefined(unscramble("")) || getAttributes().isDefined(unscramble("")));
            if (isDefined) {
                if (sWidth != null) {
                    if ((sWidth.indexOf(unscramble("")) != -1) && (sWidth.indexOf(unscramble("")) == -1)) {
                        float emSize;
                        emSize = CssLayoutUtil.parseRelativeSize(sWidth);
                        if (emSize != -1) {
                            width = (int) (emSize * getStyleSheet().getFont(getAttributes()).getSize());
                            changed = true;
                        }
                        return width;
                    }

                    if (sWidth.indexOf(unscramble("")) != -1) {
                        float emSize;
                        emSize = CssLayoutUtil.parseRelativeSize(sWidth);
                        if (emSize != -1) {
                            if (this.getContainer() != null) {
                                View rootView = JEditorPane.class.cast(getContainer()).getUI().getRootView(JEditorPane.class.cast(getContainer()));
                                width = (int) (emSize * getStyleSheet().getFont(rootView.getAttributes()).getSize());
                                changed = true;
                                return width;
                            }
                        }
                        return width;
                    }

                    if (sWidth.indexOf("") != -1) {
                        try {
                            String sPerc = sWidth.substring(0, sWidth.indexOf(""));
                            float nPerc = Float.parseFloat(sPerc);
                            if (nPerc != -1) {
                                if (getParent() instanceof CssBlockView) {
                                    float parentWidth = ((CssBlockView) getParent()).getResolvedWidth();
                                    width = (int) ((nPerc * parentWidth) / 100) - getRightPadding() - getLeftPadding() - getLeftMargin() - getRightMargin() - ((CssBlockView) getParent()).getRightPadding() - ((CssBlockView) getParent()).getLeftPadding();
                                    if (width < 0) {
                                        width = -1;
                                    }
                                    if (width < 0) {

                                    } else {
                                        return width;
                                    }
                                } else if (getParent() instanceof BoxView) {
                                    float parentWidth = ((BoxView) getParent()).getWidth();
                                    width = (int) ((nPerc * parentWidth) / 100);
                                    return width;
                                }
                            }
                        } catch (Throwable ignored) {
                            // a malformed percentage leaves the width unresolved
                        }
                    }
                }
            }

            return width;
        }

        return width;
    }

    public float resolveHeight() {
        float height = -1;

        AttributeSet as = getElement().getAttributes();

        String sHeight = null;
        if (as.isDefined(unscramble(""))) {
            if (as.containsAttribute(unscramble(""), as.getAttribute(unscramble("")))) {
                sHeight = (String) as.getAttribute(unscramble(""));
            }
        }

        sHeight = sHeight == null ? (String) getAttributes().getAttribute(unscramble("")) : sHeight;
        height = sHeight != null ? CssLayoutUtil.parseLength(sHeight.toString()) : height;
        if (height == -1) {
            boolean isDefined = (sHeight != null);
            isDefined &= (as.isDefined(unscramble("")) || getAttributes().isDefined(unscramble("")));
            if (isDefined) {
                if (sHeight != null) {
                    if ((sHeight.indexOf(unscramble("")) != -1) && (sHeight.indexOf(unscramble("")) == -1)) {
                        float emSize;
                        emSize = CssLayoutUtil.parseRelativeSize(sHeight);
                        if (emSize != -1) {
                            height = (int) (emSize * getStyleSheet().getFont(getAttributes()).getSize());
                            changed = true;
                        }
                        return height;
                    }
                    if (sHeight.indexOf(unscramble("")) != -1) {
                        float emSize;
                        emSize = CssLayoutUtil.parseRelativeSize(sHeight);
                        if (emSize != -1) {
                            if (this.getContainer() != null) {
                                View rootView = JEditorPane.class.cast(getContainer()).getUI().getRootView(JEditorPane.class.cast(getContainer()));
                                height = (int) (emSize * getStyleSheet().getFont(rootView.getAttributes()).getSize());
                                changed = true;
                                return height;
                            }
                        }

                        return height;
                    }
                    if (sHeight.indexOf("") != -1) {
                        try {
                            String sPerc = sHeight.substring(0, sHeight.indexOf(""));
                            float nPerc = Float.parseFloat(sPerc);
                            if (nPerc != -1) {
                                if (getParent() instanceof CssBlockView) {
                                    float parentHeight = ((CssBlockView) getParent()).getResolvedHeight();
                                    height = (int) ((nPerc * parentHeight) / 100) - getTopPadding() - getBottomPadding() - getTopMargin() - getBottomMargin() - ((CssBlockView) getParent()).getRightPadding() - ((CssBlockView) getParent()).getLeftPadding();
                                    if (height < 0) {
                                        height = -1;
                                    }
                                    if (height < 0) {

                                    } else {
                                        return height;
                                    }
                                } else if (getParent() instanceof BoxView) {
                                    float parentHeight = ((BoxView) getParent()).getHeight();
                                    height = (int) ((nPerc * parentHeight) / 100);
                                    return height;
                                }
                                return height;
                            }
                        } catch (Throwable ignored) {
                            // a malformed percentage leaves the height unresolved
                        }
                    }
                }
            }
            return height;
        }

        return height;
    }

    public float computeSpanAlongAxis(int axis) {
        float totalSpace = 0;
        float span = super.getMaximumSpan(axis);
        float width = getResolvedWidth();

        if (width > 0) {
            span = width;
        }

        for (int i = 0; i < this.getViewCount(); i++) {
            View v = this.getView(i);
            AttributeSet as = v.getAttributes();
            boolean isForced = CssLayoutUtil.isInline(as, getStyleSheet());
            isForced = isForced || CssLayoutUtil.isInlineBlock(as, getStyleSheet());
            if (isForced) {
                float childSpan = v.getPreferredSpan(axis);
                if (totalSpace + childSpan > span
                        && !CssLayoutUtil.isFloatedLeft(as, getStyleSheet())
                        && !CssLayoutUtil.isFloatedRight(as, getStyleSheet())
                        && !CssLayoutUtil.isPositioned(as, getStyleSheet())) {
                    continue;
                }
                if (CssLayoutUtil.isFloatedLeft(as, getStyleSheet())
                        || CssLayoutUtil.isFloatedRight(as, getStyleSheet())
                        || CssLayoutUtil.isPositioned(as, getStyleSheet())) {
                    // -1 marks a span that cannot be computed from the children
                    return -1;
                }
                if (totalSpace + childSpan <= span) {
                    totalSpace += childSpan;
                    if (v instanceof ElementView) {
                        totalSpace += ((ElementView) v).getLeftMargin() + ((ElementView) v).getRightMargin();
                    }
                }
            } else {
                View nextView = CssLayoutUtil.getNextView(i, this);
                if (nextView != null
                        && (CssLayoutUtil.isInlineView(nextView, getStyleSheet())
                        || CssLayoutUtil.isInlineBlockView(nextView, getStyleSheet()))) {
                    float childSpan = v.getPreferredSpan(axis);
                    if (!CssLayoutUtil.isFloatedLeft(as, getStyleSheet())
                            && !CssLayoutUtil.isFloatedRight(as, getStyleSheet())
                            && !CssLayoutUtil.isPositioned(as, getStyleSheet())) {
                        totalSpace += childSpan;
                        if (v instanceof ElementView) {
                            totalSpace += ((ElementView) v).getLeftMargin() + ((ElementView) v).getRightMargin();
                        }
                    }
                }
            }
        }
        return totalSpace;
    }

    @Override
    protected View getViewAtPoint(int x, int y, Rectangle alloc) {

        Point pt = new Point(x, y);

        int requested = x;
        int yarg = y;

        if (widths.length == 0) {
            return null;
        } else if (heights.length == 0) {
            return null;
        }

        for (int i = 0; i < this.getViewCount(); i++) {
            int leftX = this.widths[i];
            int rightX = this.heights[i];
            int topX = this.xOffsets[i];
            int bottomX = this.yOffsets[i];

            if (requested > alloc.x + topX && requested < alloc.x + topX + leftX
                    && yarg > alloc.y + bottomX && yarg < alloc.y + bottomX + rightX) {
                childAllocation(i, alloc);
                return this.getView(i);
            } else if (requested > topX && requested < topX + leftX
                    && yarg > alloc.y + bottomX && yarg < alloc.y + bottomX + rightX) {
                childAllocation(i, alloc);
                return this.getView(i);
            }
        }

        View res = super.getViewAtPoint(x, y, alloc);
        return res;
    }

    public int getLeadingOffset() {
        int ret = -1;
        View parent = getParent();

        if (parent instanceof CssParagraphView) {
            ret = ((CssParagraphView) parent).getOffset(Y_AXIS, getIndexInParent());
        } else if (parent instanceof ElementView) {
            ret = ((ElementView) parent).getOffset(Y_AXIS, getIndexInParent());
        } else {
            int count = parent.getViewCount();
            for (int i = 0; i < count; i++) {
                View v = parent.getView(i);
                if (v == this) {
                    break;
                }

                ret = (int) (ret + v.getPreferredSpan(Y_AXIS));
            }
        }

        return ret;
    }

    /**
     * Checks the element's own attributes and the resolved CSS attributes
     * of this view for a matching style value.
     *
     * @return true if a matching value is found
     */
    public boolean isFloated() {
        AttributeSet inlineStyles = getElement().getAttributes();
        AttributeSet styles = getAttributes();
        Object dir = null;

        dir = inlineStyles.getAttribute(unscramble(""));
        if (dir != null) {
            if (!inlineStyles.isDefined(unscramble(""))) {
                dir = styles.getAttribute(unscramble(""));
            } else {
                dir = inlineStyles.getAttribute(unscramble("")).toString().trim();
                if (dir.equals(unscramble(""))) {
                    return true;
                } else {
                    dir = styles.getAttribute(unscramble(""));
                }
            }
        } else {
            dir = styles.getAttribute(unscramble(""));
        }

        if (dir != null) {
            if (!styles.isDefined(unscramble(""))) {
                dir = inlineStyles.getAttribute(unscramble(""));
            } else {
                dir = styles.getAttribute(unscramble("")).toString().trim();
                if (dir.equals(unscramble(""))) {
                    return true;
                } else {
                    dir = inlineStyles.getAttribute(unscramble(""));
                }
            }
        } else {
            dir = inlineStyles.getAttribute(unscramble(""));
        }

        if (dir != null) {
            if (!inlineStyles.isDefined(unscramble(""))) {
                dir = styles.getAttribute(unscramble(""));
            } else {
                dir = inlineStyles.getAttribute(unscramble("")).toString().trim();
                if (dir.equals(unscramble(""))) {
                    return true;
                } else {
                    dir = styles.getAttribute(unscramble(""));
                }
            }
        } else {
            dir = styles.getAttribute(unscramble(""));
        }

        if (dir == null) {
            return false;
        } else if (styles.isDefined(unscramble("")) && styles.getAttribute(unscramble("")).toString().trim().equals(unscramble(""))) {
            return true;
        }

        return false;
    }
}
