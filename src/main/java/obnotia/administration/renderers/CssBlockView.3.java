package obnotia.administration.renderers;

import java.awt.Container;
import java.awt.Rectangle;
import java.util.Vector;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.BlockView;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.StyleSheet;

/**
 * Extended BlockView which lays out its children with CSS widths, floats, clears and alignment.
 */

public class CssBlockView extends BlockView implements MarginView {

    boolean collapsed = false;
    boolean hidden = false;
    boolean invalidated = false;
    StyleSheet styleSheet;
    boolean floatsResolved = false;
    int cachedWidth = 0;
    int cachedDepth = 0;
    int bottomInset = 0;
    int cachedBottomInset = 0;
    int leftExtent = 0;
    int rightExtent = 0;
    int extraSpan = 0;
    boolean hasBorder2;
    boolean hasMargin;
    boolean hasPadding;
    boolean hasWidth;
    boolean hasHeight;
    boolean boxValid = false;
    int leadingExtent = 0;
    int depth = 0;
    boolean deferredAlign;
    Rectangle paintBounds = new Rectangle();
    // indices of the right floating children
    Vector cursor = new Vector<>();
    // indices of the left floating children
    Vector leadingCells = new Vector<>();
    int lastFloatIndex = -1;
    int[] xOffsets = new int[0];
    int[] widths = new int[0];
    int lastLayoutSpan = 0;
    float cachedSpanAlign = -1.0F;
    boolean hasBorder;
    boolean anyFloat = false;
    int borderWidth = 0;
    boolean floatsSeen = false;

    /**
     * Layout subviews along the minor axis using CSS width/floats
     */
    protected void layoutMinorAxis(int span, int axis, int[] offsets, int[] spans) {
        // init variables
        leadingCells.removeAllElements();
        cursor.removeAllElements();
        anyFloat = false;
        hasBorder = false;
        floatsSeen = false;
        if (getContainer() != null) {
            if (getElement().getName().equals(unscramble(""))) {
                double zoom = ((DocumentContainer) getContainer()).zoomFactor;
                if (zoom > 1.0) {
                    span = Math.round((float) (span / ((DocumentContainer) getContainer()).zoomFactor));
                }
            }
        }
        deferredAlign = false;
        int contOffset = 0;
        // space taken by the right floats of the current line
        int rightOffset = 0;
        int lastLeftFloat = -1;
        int lastRightFloat = -1;
        int childSpanLeft = 0;
        int childSpanRight = 0;
        int childSpan = 0;
        boolean floatLayout = false;
        try {
            // scanning through children
            for (int i = 0; i < offsets.length; i++) {
                boolean floatLeft = false;
                boolean floatRight = false;
                boolean inlineBlock = false;
                View child = getView(i);
                if (CssLayoutUtil.isCell(child)) {
                    offsets[i] = 0;
                    spans[i] = 0;
                    continue;
                }
                if (CssLayoutUtil.isRow(child, getStyleSheet())) {
                    offsets[i] = 0;
                    spans[i] = 0;
                    continue;
                }
                if (CssLayoutUtil.isInlineBlock(child, getStyleSheet())) {
                    inlineBlock = true;
                    floatLayout = true;
                }
                if (CssLayoutUtil.isFloatLeft(child, getStyleSheet())) {
                    floatLeft = true;
                    floatLayout = true;
                } else if (CssLayoutUtil.isFloatRight(child, getStyleSheet())) {
                    floatRight = true;
                    floatLayout = true;
                }
                View previous = CssLayoutUtil.previousView(i, this);
                AttributeSet childAttr = child.getAttributes();
                int minChildSpan = (int) child.getMinimumSpan(axis);
                int maxChildSpan = (int) child.getMaximumSpan(axis);
                Object w = childAttr.getAttribute(CSS.Attribute.WIDTH);
                if (w == null) w = childAttr.getAttribute(CssProperty.PROP_NINE);
                String sValue = w != null ? w.toString().trim() : null;
                if (sValue != null && sValue.indexOf("") != -1) {
                    sValue = w.toString().trim().substring(0, w.toString().trim().indexOf(""));
                    minChildSpan = (int) (Float.parseFloat(sValue) / 100f * span);
                    if (child instanceof CssBlockView) {
                        maxChildSpan = (int) ((CssBlockView) child).computeSpan(child, span);
                        if (maxChildSpan == -1) maxChildSpan = minChildSpan;
                    } else if (child instanceof TableView) {
                        maxChildSpan = (int) ((TableView) child).computeSpan(child, span);
                        if (maxChildSpan == -1) maxChildSpan = minChildSpan;
                    } else {
                        maxChildSpan = minChildSpan;
                    }
                    if (child instanceof CssBlockView && CssLayoutUtil.isContentBox(child)) {
                        maxChildSpan += ((CssBlockView) child).getPaddingLeft() + ((CssBlockView) child).getPaddingRight();
                    }
                } else {
                    float tw = computeSpan(child, span);
                    if (tw != -1) {
                        if ((float) maxChildSpan > tw) {
                            maxChildSpan = (int) tw;
                        }
                    }
                }
                if (maxChildSpan < span) {
                    offsets[i] = (int) ((span - maxChildSpan) * child.getAlignment(axis));
                    spans[i] = maxChildSpan;
                } else {
                    offsets[i] = 0;
                    spans[i] = Math.max(minChildSpan, span);
                }
                if (child instanceof FramesetView) {
                    offsets[i] = 0;
                    spans[i] = span;
                }
                // positioned children keep their own offset
                if (child instanceof MarginView && ((MarginView) child).isPositioned()) {
                    if (CssLayoutUtil.hasLeftPosition(child)) {
                        offsets[i] = ((MarginView) child).getLeft() + ((MarginView) child).getLeftMargin();
                    }
                    continue;
                }
                if (!CssLayoutUtil.clearsLeft(child, getStyleSheet()) && !CssLayoutUtil.clearsBoth(child, getStyleSheet())) {
                    offsets[i] = contOffset;
                }
                Element wrapperElement = getElement();
                if (getContainer() != null && ((DocumentContainer) getContainer()).isStrictWidth()) {
                    if (wrapperElement.getName().equalsIgnoreCase(unscramble(""))) {
                        if ((offsets[i] + spans[i]) >= span) {
                            spans[i] = span - offsets[i];
                        }
                    }
                }
                AttributeSet wrapAttr = wrapperElement.getAttributes();
                AttributeSet elAttr = getAttributes();
                fitToWidth:
                {
                    Object trows = wrapAttr.getAttribute(unscramble(""));
                    if (trows != null) {
                        trows = wrapAttr.getAttribute(unscramble(""));
                        if (trows.equals(unscramble("")) && wrapAttr.isDefined(unscramble(""))
                                && wrapAttr.containsAttribute(unscramble(""), wrapAttr.getAttribute(unscramble("")))) {
                            if ((offsets[i] + spans[i]) >= span) {
                                spans[i] = span - offsets[i];
                            }
                            break fitToWidth;
                        }
                    }
                    trows = elAttr.getAttribute(unscramble(""));
                    if (trows != null) {
                        trows = elAttr.getAttribute(unscramble(""));
                        if (trows.equals(unscramble("")) && (offsets[i] + spans[i]) >= span) {
                            spans[i] = span - offsets[i];
                        }
                    }
                }
                Container container = getContainer();
                if (container != null && ((DocumentContainer) container).isFitWidth()
                        && getElement().getName().equalsIgnoreCase(unscramble(""))) {
                    if (offsets[i] + spans[i] >= span) {
                        spans[i] = span - offsets[i];
                    }
                }
                if (floatLayout) {
                    if (floatLeft) {
                        leadingCells.addElement(new Integer(i));
                        lastLeftFloat = i;
                        if (child instanceof MarginView) {
                            if (!CssLayoutUtil.clearsLeft(child, getStyleSheet()) && !CssLayoutUtil.clearsBoth(child, getStyleSheet())) {
                                childSpanLeft = childSpan + (int) child.getPreferredSpan(1)
                                        + ((MarginView) child).getTopMargin() + ((MarginView) child).getBottomMargin();
                            } else {
                                childSpanLeft = (int) (childSpanLeft + (child.getPreferredSpan(1)
                                        + ((MarginView) child).getTopMargin() + ((MarginView) child).getBottomMargin()));
                            }
                        }
                        // an inline block continues after the last line of the preceding paragraph
                        if (i > 0 && previous != null && !CssLayoutUtil.isFloatRight(previous, getStyleSheet())
                                && previous.getElement().getName().equals(unscramble("")) && inlineBlock) {
                            int prevIndex = CssLayoutUtil.indexInParent(previous);
                            int viewCount = previous.getViewCount();
                            if (viewCount <= 0) {
                                offsets[i] = offsets[prevIndex] + spans[prevIndex];
                            } else {
                                int subchildOffsetX = ((CssParagraphView) previous).getOffset(0, viewCount - 1);
                                int subchildSpanX = ((CssParagraphView) previous).getSpan(0, viewCount - 1);
                                offsets[i] = offsets[prevIndex] + subchildOffsetX + subchildSpanX;
                            }
                        }
                        if (!CssLayoutUtil.clearsLeft(child, getStyleSheet()) && !CssLayoutUtil.clearsBoth(child, getStyleSheet())) {
                            if (offsets[i] + spans[i] > span && span - offsets[i] >= minChildSpan && i > 0 && previous != null
                                    && !CssLayoutUtil.clearsRight(previous, getStyleSheet())
                                    && !CssLayoutUtil.clearsBoth(previous, getStyleSheet()) && minChildSpan != 0) {
                                spans[i] = span - offsets[i];
                            }
                            contOffset += spans[i];
                        } else {
                            contOffset = spans[i];
                            rightOffset = 0;
                        }
                        if (contOffset == span) {
                            offsets[i] = contOffset - spans[i];
                            contOffset = 0;
                        } else if (contOffset > span) {
                            try {
                                contOffset = getLineOffset(lastFloatIndex, i, spans, offsets, spans[i], span);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            offsets[i] = contOffset;
                            lastFloatIndex = i;
                            contOffset += spans[i];
                        }
                        if (child instanceof MarginView) contOffset += ((MarginView) child).getRightMargin();
                    } else if (floatRight) {
                        cursor.addElement(new Integer(i));
                        lastRightFloat = i;
                        if (child instanceof MarginView) {
                            if (!CssLayoutUtil.clearsRight(child, getStyleSheet()) && !CssLayoutUtil.clearsBoth(child, getStyleSheet())) {
                                childSpanRight = childSpan + (int) child.getPreferredSpan(1)
                                        + ((MarginView) child).getTopMargin() + ((MarginView) child).getBottomMargin();
                            } else {
                                childSpanRight = (int) (childSpanRight + (child.getPreferredSpan(1)
                                        + ((MarginView) child).getTopMargin() + ((MarginView) child).getBottomMargin()));
                            }
                        }
                        boolean placed = false;
                        if (i > 0) {
                            if (!CssLayoutUtil.clearsRight(child, getStyleSheet()) && !CssLayoutUtil.clearsBoth(child, getStyleSheet())) {
                                if (spans[i] + rightOffset > span) {
                                    rightOffset = fitRightFloat(i, rightOffset, span, spans);
                                }
                                offsets[i] = span - spans[i] - rightOffset;
                                rightOffset += spans[i];
                                placed = true;
                            } else {
                                offsets[i] = span - spans[i];
                                if (spans[i] > rightOffset) {
                                    rightOffset = spans[i];
                                    placed = true;
                                }
                            }
                            if (rightOffset > span) {
                                offsets[i] = span - spans[i];
                                rightOffset = span - spans[i];
                            }
                        } else {
                            offsets[i] = span - spans[i];
                            rightOffset = spans[i];
                            contOffset = 0;
                            placed = true;
                        }
                        if (rightOffset + contOffset >= span) {
                            rightOffset = 0;
                        }
                        getSpan(i, 1);
                        if (placed && child instanceof MarginView) {
                            rightOffset += ((MarginView) child).getLeftMargin() + ((MarginView) child).getRightMargin();
                        }
                    } else if (CssLayoutUtil.clearsBoth(child, getStyleSheet())) {
                        contOffset = 0;
                        rightOffset = 0;
                    } else if (CssLayoutUtil.clearsLeft(child, getStyleSheet())) {
                        contOffset = 0;
                    } else if (CssLayoutUtil.clearsRight(child, getStyleSheet())) {
                        rightOffset = 0;
                    } else {
                        if (previous != null && CssLayoutUtil.isInlineBlock(previous, getStyleSheet())) {
                            contOffset = 0;
                        }
                        if (lastLeftFloat >= 0 && childSpan > childSpanLeft) {
                            contOffset = 0;
                        }
                        if (lastRightFloat >= 0 && childSpan > childSpanRight) {
                            rightOffset = 0;
                        }
                        offsets[i] = contOffset;
                        if (offsets[i] + spans[i] > span) {
                            if (minChildSpan <= spans[i] - (offsets[i] + spans[i] - span)) {
                                spans[i] -= offsets[i] + spans[i] - span;
                            } else {
                                contOffset = 0;
                            }
                        }
                        if (offsets[i] + spans[i] > span - rightOffset
                                && minChildSpan <= spans[i] - (offsets[i] + spans[i] - (span - rightOffset))) {
                            spans[i] -= offsets[i] + spans[i] - (span - rightOffset);
                        } else if (offsets[i] + spans[i] > span) {
                            if (minChildSpan > spans[i] - (offsets[i] + spans[i] - (span - rightOffset))) {
                                contOffset = 0;
                            }
                        }
                        if (child instanceof MarginView) {
                            childSpan = (int) (childSpan + (child.getPreferredSpan(1)
                                    + ((MarginView) child).getTopMargin() + ((MarginView) child).getBottomMargin()));
                        }
                        if (contOffset == 0) {
                            childSpanLeft = childSpan;
                        }
                        if (rightOffset == 0) {
                            childSpanRight = childSpan;
                        }
                    }
                }
                AttributeSet chElAttr = child.getElement().getAttributes();
                int startOffset = contOffset;
                if (child instanceof MarginView) {
                    int leftMargin = ((MarginView) child).getLeftMargin();
                    try {
                        String marginValue = null;
                        Object margin = childAttr.getAttribute(CssProperty.MARGIN_LEFT);
                        marginLookup:
                        {
                            if (margin != null) {
                                margin = childAttr.getAttribute(CssProperty.MARGIN_LEFT).toString();
                                if (((String) margin).indexOf("") != -1 && chElAttr.isDefined(CssProperty.MARGIN_LEFT)) {
                                    marginValue = childAttr.getAttribute(CssProperty.MARGIN_LEFT).toString().trim();
                                    break marginLookup;
                                }
                            }
                            margin = chElAttr.getAttribute(CssProperty.MARGIN_LEFT);
                            if (margin != null) {
                                margin = chElAttr.getAttribute(CssProperty.MARGIN_LEFT);
                                if (margin.toString().indexOf("") != -1 && chElAttr.isDefined(CssProperty.MARGIN_LEFT)) {
                                    marginValue = chElAttr.getAttribute(CssProperty.MARGIN_LEFT).toString().trim();
                                }
                            }
                        }
                        if (marginValue != null) {
                            int percent = (int) Float.parseFloat(marginValue.substring(0, marginValue.indexOf("")));
                            if (floatLeft) {
                                offsets[i] += percent * span / 100;
                                contOffset = contOffset + leftMargin;
                            } else if (!floatRight) {
                                if (percent * span / 100 > startOffset) {
                                    offsets[i] = percent * span / 100;
                                    borderWidth += percent * span / 100;
                                } else if (startOffset + spans[i] < span) {
                                    offsets[i] = startOffset;
                                }
                            }
                        } else if (leftMargin != 0 && leftMargin != -1) {
                            if (floatLeft) {
                                offsets[i] += leftMargin;
                                contOffset = contOffset + leftMargin;
                            } else if (!floatRight) {
                                if (leftMargin > startOffset) {
                                    offsets[i] = leftMargin;
                                    if (spans[i] < leftMargin && offsets[i] + spans[i] > span - rightOffset) {
                                        spans[i] -= span - (offsets[i] + spans[i]);
                                    } else if (offsets[i] + spans[i] > span - rightOffset) {
                                        spans[i] = spans[i] - leftMargin;
                                    }
                                } else if (leftMargin < -1) {
                                    offsets[i] += leftMargin;
                                }
                            }
                        }
                    } catch (Throwable e1) {
                        e1.printStackTrace();
                    }
                    if (offsets[i] + spans[i] > span && span - offsets[i] >= minChildSpan
                            && (previous == null || floatLeft || floatRight
                            || !CssLayoutUtil.isInlineBlock(previous, getStyleSheet()))) {
                        spans[i] = span - offsets[i];
                    }
                }
                alignment:
                {
                    if (CssLayoutUtil.hasAlign(child)) {
                        if (CssLayoutUtil.isAlignCenter(child) && !CssLayoutUtil.isInlineBlock(child, getStyleSheet())) {
                            if (span > spans[i]) {
                                offsets[i] = (int) ((span - spans[i]) * 0.5);
                            }
                            break alignment;
                        }
                        if (!CssLayoutUtil.isInlineBlock(child, getStyleSheet())) {
                            if (child instanceof MarginView) {
                                int rightMargin = ((MarginView) child).getRightMargin();
                                if (span > spans[i] && rightMargin != -1) {
                                    offsets[i] = span - spans[i] - rightMargin;
                                }
                            }
                            break alignment;
                        }
                    }
                    boolean centered = CssLayoutUtil.isCenterAligned(chElAttr, getStyleSheet())
                            || CssLayoutUtil.isCenterAligned(childAttr, getStyleSheet())
                            || CssLayoutUtil.isCenterAligned(child.getParent().getElement().getAttributes(), getStyleSheet())
                            || CssLayoutUtil.isCenterAligned(child.getParent().getAttributes(), getStyleSheet());
                    if (!centered) {
                        break alignment;
                    }
                    if (!CssLayoutUtil.hasTag(chElAttr, HTML.Tag.TABLE)
                            && !CssLayoutUtil.isCenterAligned(getElement().getAttributes(), getStyleSheet())
                            && !CssLayoutUtil.isCenterAligned(getAttributes(), getStyleSheet())) {
                        break alignment;
                    }
                    if ((floatLeft || floatRight) && !CssLayoutUtil.isInlineBlock(child, getStyleSheet())) {
                        break alignment;
                    }
                    if (span > spans[i]) {
                        if (CssLayoutUtil.isInlineBlock(child, getStyleSheet())) {
                            offsets[i] = (int) ((span - spans[i]) * 0.5);
                            // center the whole run of preceding inline blocks that fits on the line
                            View groupMember = child;
                            int groupSpan = spans[i];
                            if (child instanceof MarginView) {
                                groupSpan += ((MarginView) child).getLeftMargin() + ((MarginView) child).getRightMargin();
                            }
                            Vector group = new Vector<>();
                            group.addElement(child);
                            while ((groupMember = CssLayoutUtil.previousSibling(groupMember)) != null
                                    && CssLayoutUtil.isInlineBlock(groupMember, getStyleSheet())) {
                                groupSpan += spans[CssLayoutUtil.indexInParent(groupMember)] + ((MarginView) groupMember).getLeftMargin()
                                        + ((MarginView) groupMember).getRightMargin();
                                if (groupSpan > span) {
                                    break;
                                }
                                group.addElement(groupMember);
                            }
                            int position = 0;
                            int groupOffset = (int) (span * 0.5 - groupSpan * 0.5);
                            if (groupOffset <= 0 || span <= groupOffset + groupSpan) {
                                offsets[i] = (int) ((span - spans[i]) * 0.5);
                            } else {
                                for (int j = group.size() - 1; j >= 0; j--) {
                                    View member = (View) group.elementAt(j);
                                    int index = CssLayoutUtil.indexInParent(member);
                                    float marginLeft = 0.0F;
                                    float marginRight = 0.0F;
                                    if (member instanceof MarginView) {
                                        marginLeft = ((MarginView) member).getLeftMargin();
                                        marginRight = ((MarginView) member).getRightMargin();
                                    }
                                    offsets[index] = (int) (groupOffset + position + marginLeft);
                                    position = (int) (position + (spans[index] + marginLeft + marginRight));
                                }
                            }
                            break alignment;
                        }
                        offsets[i] = (int) ((span + contOffset - spans[i]) * 0.5);
                    }
                }
                if (child instanceof CssParagraphView) {
                    ((CssParagraphView) child).updateLayout();
                }
                if (deferredAlign) {
                    alignDeferred(this, i, span, offsets, spans, child);
                    if (offsets[i] + spans[i] > span && span - offsets[i] >= minChildSpan) {
                        spans[i] = span - offsets[i];
                    }
                }
                if (child instanceof CssParagraphView && ((CssParagraphView) child).needsRealign) {
                    deferredAlign = true;
                }
                if (child instanceof MarginView && ((MarginView) child).isRelative()) {
                    offsets[i] += CssLayoutUtil.relativeOffset(child);
                }
                if (child instanceof InsetBlockView) {
                    int rightMargin = ((InsetBlockView) child).getRightMargin();
                    if (offsets[i] + spans[i] + rightMargin > span && rightMargin > 0) {
                        spans[i] += span - offsets[i] - spans[i] - rightMargin;
                    }
                }
                if (child instanceof CssParagraphView) {
                    int rightMargin = ((CssParagraphView) child).getRightMargin();
                    if (offsets[i] + spans[i] + rightMargin > span && rightMargin > 0) {
                        spans[i] += span - offsets[i] - spans[i] - rightMargin;
                    }
                }
            }
        } catch (Throwable e) {
            widths = spans;
            xOffsets = offsets;
            lastLayoutSpan = span;
            return;
        }
        widths = spans;
        xOffsets = offsets;
        lastLayoutSpan = span;
    }
}
