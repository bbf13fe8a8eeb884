package obnotia.administration.renderers;

import java.awt.Container;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.text.AttributeSet;
import javax.swing.text.View;
import javax.swing.text.html.BlockView;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.StyleSheet;

/**
* Block view component that supports CSS style attributes.
*/
public class CssBlockView extends BlockView implements MarginView {
    boolean needsRelayout = false;
    boolean dirty = false;
    boolean pendingUpdate = false;
    AttributeSet cssAttributes;
    StyleSheet styleSheet;
    boolean collapsed = false;
    int cachedWidth = 0;
    int trailingSpan = 0;
    int bottomInset = 0;
    int extraSpace = 0;
    int bottomMargin = 0;
    int cachedBottomInset = 0;
    boolean hasBorder2;
    boolean borderPainted;
    boolean hasMargin;
    boolean styled;
    boolean transformed;
    boolean changed = false;
    int depth = 0;
    Vector leftFloats = new Vector();
    Vector rightFloats = new Vector();
    int[] xOffsets = new int[0];
    int[] yOffsets = new int[0];
    int[] widths = new int[0];
    int[] heights = new int[0];
    int floatLimit = 0;
    boolean dirtyLayout = false;
    float maxSpan = 0.0f;
    boolean hasBorder;
    boolean anyFloat = false;
    int leftWidth = 0;
    int paddingAfter = 0;
    int borderWidth = 0;
    boolean floatsSeen = false;
    boolean collapsedFlag = false;

    protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
        maxSpan = 0.0f;
        anyFloat = false;
        hasBorder = false;
        leftWidth = 0;
        paddingAfter = 0;
        borderWidth = 0;
        this.collapsedFlag = false;
        this.floatsSeen = true;
        this.dirtyLayout = false;
        int accum = 0;
        int total = 0;
        // stays set once a floating child has been seen
        boolean floatSeen = false;
        for (int i = 0; i < offsets.length; i++) {
            View v = getView(i);
            if (CssLayoutUtil.isHidden(v)) {
                offsets[i] = 0;
                spans[i] = 0;
                continue;
            }
            View nextView = CssLayoutUtil.findPreviousFloat(i, this);
            boolean prev = false;
            boolean next = false;
            int span = 0;
            spans[i] = (int) v.getPreferredSpan(axis);
            offsets[i] = accum;
            boolean addLine = CssLayoutUtil.isFloatRight(v, getStyleSheet());
            boolean nobreak = CssLayoutUtil.isFloatLeft(v, getStyleSheet());
            boolean skip = CssLayoutUtil.isStackedFloat(v, getStyleSheet());
            if (addLine || nobreak) {
                floatSeen = true;
            }
            if (v instanceof FramesetView) {
                offsets[i] = 0;
                spans[i] = targetSpan;
                Container c = getContainer();
                if (c != null) {
                    c = getContainer();
                    JComponent comp = (JComponent) c;
                    if (spans[i] < comp.getVisibleRect().height) {
                        spans[i] = comp.getVisibleRect().height
                                - comp.getInsets().top
                                - comp.getInsets().bottom
                                - computeMarginStart() - computeBottomInset()
                                - computeTopInset() - computeBottomInset();
                    }
                }
                return;
            }
            if (CssLayoutUtil.isOutOfFlow(v, getStyleSheet())) {
                offsets[i] = 0;
                spans[i] = 0;
                continue;
            }
            if (v instanceof MarginView && ((MarginView) v).isPositioned()) {
                if (CssLayoutUtil.hasTopOffset(v)) {
                    offsets[i] = ((MarginView) v).getPositionTop() + ((MarginView) v).computeMarginStart();
                } else {
                    offsets[i] += ((MarginView) v).computeMarginStart();
                }
                continue;
            }
            if (CssLayoutUtil.isTag(v.getElement(), HTML.Tag.BODY)) {
                if (v instanceof CssBlockView) {
                    offsets[i] = ((CssBlockView) v).computeMarginStart();
                }
            }
            v.getAttributes();
            v.getElement().getAttributes();
            if (floatSeen) {
                if (nextView != null) {
                    prev = CssLayoutUtil.isFloatRight(nextView, getStyleSheet());
                    next = CssLayoutUtil.isFloatLeft(nextView, getStyleSheet());
                    span = CssLayoutUtil.indexOf(nextView);
                }
                if (i > 0 && nextView != null) {
                    if (next) {
                        if (xOffsets[i] + widths[i] <= xOffsets[span]
                                && widths[i] + widths[span] <= floatLimit) {
                            offsets[i] = offsets[span];
                            borderWidth -= spans[span];
                        }
                    } else if (prev) {
                        if (xOffsets[i] >= xOffsets[span] + widths[span]
                                && widths[i] + widths[span] <= floatLimit
                                && nextView != null) {
                            offsets[i] = offsets[span];
                        }
                    } else {
                        View floatView = CssLayoutUtil.findFloatAbove(v);
                        if (floatView != null) {
                            int floatIndex = CssLayoutUtil.indexOf(floatView);
                            float floatSpan = floatView.getPreferredSpan(View.Y_AXIS);
                            float between = CssLayoutUtil.spanBetween(i, floatIndex, this);
                            if (floatSpan > between) {
                                if (!CssLayoutUtil.allowsOverlap(v, getStyleSheet())
                                        && !CssLayoutUtil.allowsWrap(v, getStyleSheet())) {
                                    offsets[i] = offsets[span] + spans[span];
                                }
                                if (offsets[floatIndex] + spans[floatIndex] > offsets[i]) {
                                }
                            }
                        }
                    }
                }
            }
            heights = spans;
            yOffsets = offsets;
            int prevOffset = offsets[i];
            if (floatSeen && i > 0) {
                if (nobreak) {
                    offsets[i] = adjustForFloats(leftFloats, i, spans, offsets, offsets[i]);
                    yOffsets[i] = offsets[i];
                } else if (addLine) {
                    boolean stacked = false;
                    if (skip && nextView != null
                            && nextView.getElement().getName().equals(unscramble(""))
                            && widths[span] + widths[i] < floatLimit
                            && nextView.getViewCount() > 0) {
                        // stack below the last row of the previous float
                        int viewCount = nextView.getViewCount();
                        if (viewCount > 0) {
                            ((CssBoxView) nextView).getOffset(1, viewCount - 1);
                            int lastSpan = ((CssBoxView) nextView).getSpan(1, viewCount - 1);
                            offsets[i] = offsets[span] + lastSpan;
                        }
                        stacked = true;
                    } else {
                        offsets[i] = adjustForFloats(rightFloats, i, spans, offsets, offsets[i]);
                    }
                    if (!stacked) {
                        if (!prev && !next) {
                            offsets[i] += ((MarginView) v).computeMarginStart();
                        } else if (nextView == null) {
                            offsets[i] += ((MarginView) v).computeMarginStart();
                        }
                    }
                    yOffsets[i] = offsets[i];
                } else {
                    ((MarginView) v).computeMarginStart();
                    if (CssLayoutUtil.clearsBoth(v.getAttributes(), getStyleSheet())) {
                        offsets[i] = adjustForFloats(leftFloats, i, spans, offsets, offsets[i]);
                        offsets[i] = adjustForFloats(rightFloats, i, spans, offsets, offsets[i]);
                    } else if (CssLayoutUtil.clearsLeft(v.getAttributes(), getStyleSheet())) {
                        offsets[i] = adjustForFloats(leftFloats, i, spans, offsets, offsets[i]);
                    } else if (CssLayoutUtil.clearsRight(v.getAttributes(), getStyleSheet())) {
                        offsets[i] = adjustForFloats(rightFloats, i, spans, offsets, offsets[i]);
                    } else {
                        View tempNext = CssLayoutUtil.findPreviousInFlow(i, this);
                        if (tempNext != null && tempNext.isVisible()) {
                            // collapse the previous bottom margin with this top margin
                            int prevIndex = CssLayoutUtil.indexOf(tempNext);
                            float leftSpan = 0;
                            float rightSpan = 0;
                            if (tempNext instanceof MarginView) {
                                leftSpan = ((MarginView) tempNext).computeMarginEnd();
                            }
                            if (v instanceof MarginView) {
                                rightSpan = ((MarginView) v).computeMarginStart();
                            }
                            if (rightSpan == leftSpan) {
                                prevOffset = offsets[prevIndex] + spans[prevIndex] + (int) leftSpan;
                            } else if (leftSpan == 0 && rightSpan < 0) {
                                prevOffset = offsets[prevIndex] + spans[prevIndex] + (int) rightSpan;
                            } else if (leftSpan < 0) {
                                if (rightSpan == 0) {
                                    prevOffset = offsets[prevIndex] + spans[prevIndex] + (int) leftSpan;
                                }
                            } else if (rightSpan >= 0) {
                                prevOffset = offsets[prevIndex] + spans[prevIndex]
                                        + (int) (leftSpan > rightSpan ? leftSpan : rightSpan);
                            }
                            offsets[i] = prevOffset;
                            offsets[i] = adjustForFloats(leftFloats, i, spans, offsets, offsets[i]);
                            offsets[i] = adjustForFloats(rightFloats, i, spans, offsets, offsets[i]);
                        } else {
                            float marginStart = ((MarginView) v).computeMarginStart();
                            offsets[i] = computeFlowOffset(i, spans, offsets);
                            offsets[i] = (int) (offsets[i] + marginStart);
                        }
                    }
                }
                heights = spans;
                yOffsets = offsets;
                if (prevOffset > borderWidth) {
                    borderWidth = prevOffset;
                }
            } else if (i > 0) {
                View tempNext = CssLayoutUtil.findPreviousInFlow(i, this);
                if (tempNext != null && tempNext.isVisible()) {
                    // collapse the previous bottom margin with this top margin
                    int prevIndex = CssLayoutUtil.indexOf(tempNext);
                    float leftSpan = 0;
                    float rightSpan = 0;
                    if (tempNext instanceof MarginView) {
                        leftSpan = ((MarginView) tempNext).computeMarginEnd();
                    }
                    if (v instanceof MarginView) {
                        rightSpan = ((MarginView) v).computeMarginStart();
                    }
                    if (rightSpan == leftSpan) {
                        prevOffset = offsets[prevIndex] + spans[prevIndex] + (int) leftSpan;
                    } else if (leftSpan == 0 && rightSpan < 0) {
                        prevOffset = offsets[prevIndex] + spans[prevIndex] + (int) rightSpan;
                    } else if (leftSpan < 0) {
                        if (rightSpan == 0) {
                            prevOffset = offsets[prevIndex] + spans[prevIndex] + (int) leftSpan;
                        }
                    } else if (rightSpan >= 0) {
                        prevOffset = offsets[prevIndex] + spans[prevIndex]
                                + (int) (leftSpan > rightSpan ? leftSpan : rightSpan);
                    }
                    offsets[i] = prevOffset;
                    offsets[i] = adjustForFloats(leftFloats, i, spans, offsets, offsets[i]);
                    offsets[i] = adjustForFloats(rightFloats, i, spans, offsets, offsets[i]);
                } else if (v instanceof MarginView) {
                    offsets[i] = (int) ((float) offsets[i] + ((MarginView) v).computeMarginStart());
                }
            } else {
                int marginStart = 0;
                if (v instanceof MarginView) {
                    marginStart = ((MarginView) v).computeMarginStart();
                }
                offsets[i] += marginStart;
            }
            heights = spans;
            yOffsets = offsets;
            if (v == null) {
                if (i > 0 && !addLine && !nobreak && nextView != null && !prev && !next) {
                    try {
                        int rightSpan = 0;
                        int leftSpan = 0;
                        if (getView(i) instanceof MarginView) {
                            rightSpan = ((MarginView) getView(i)).computeMarginStart();
                        }
                        if (i > 0) {
                            if (nextView instanceof MarginView) {
                                leftSpan = ((MarginView) nextView).computeMarginEnd();
                            }
                        }
                        if (leftSpan >= rightSpan) {
                            if (i > 0) {
                                offsets[i] += leftSpan;
                            }
                        } else if (i > 0) {
                            offsets[i] += rightSpan;
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                } else if (i == 0) {
                    try {
                        int marginStart = 0;
                        if (getView(i) instanceof CssParagraphView) {
                            marginStart = ((CssParagraphView) getView(i)).computeMarginStart();
                        } else if (getView(i) instanceof CssBoxView) {
                            marginStart = ((CssBoxView) getView(i)).computeMarginStart();
                        }
                        offsets[i] += marginStart;
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }
            if (nextView != null) {
                if (nextView instanceof MarginView) {
                    if (((MarginView) nextView).isRelative()) {
                        offsets[i] -= CssLayoutUtil.getRelativeOffset(nextView);
                    }
                }
            }
            if (v instanceof MarginView) {
                if (((MarginView) v).isRelative()) {
                    offsets[i] += CssLayoutUtil.getRelativeOffset(v);
                }
            }
            accum = offsets[i] + spans[i];
            if ((offsets[i] + spans[i]) > maxSpan) {
                maxSpan = offsets[i] + spans[i];
                if (v instanceof MarginView) {
                    maxSpan += (float) ((MarginView) v).computeMarginEnd();
                }
            }
            total += offsets[i] + spans[i];
        }
        int maxSpanInt = Math.round(maxSpan);
        maxSpan += (float) (this.computeBottomInset() + this.computeTopInset());
        String name = getElement().getName();
        if (!name.equals(unscramble("")) && !name.equals(unscramble(""))) {
            heights = spans;
            yOffsets = offsets;
            this.dirty = true;
            return;
        }
        float maxSpanInt1 = maxSpanInt + computeMarginStart() + computeMarginEnd();
        float extraSpan = 0;
        if (maxSpanInt1 < targetSpan && maxSpanInt1 > 0) {
            String key = null;
            AttributeSet attr = this.getElement().getAttributes();
            Object attrValue = attr.getAttribute(HTML.Attribute.VALIGN);
            if (attrValue != null) {
                if (attr.containsAttribute(HTML.Attribute.VALIGN, attrValue)) {
                    key = (String) attrValue;
                }
            }
            if (key == null) {
                AttributeSet parentAttr = this.getElement().getParentElement().getAttributes();
                String parentValue = (String) parentAttr.getAttribute(HTML.Attribute.VALIGN);
                if (parentValue != null) {
                    if (parentAttr.containsAttribute(HTML.Attribute.VALIGN, parentValue)
                            && parentAttr.isDefined(HTML.Attribute.VALIGN)) {
                        key = parentValue;
                    }
                }
                if (key == null) {
                    attrValue = this.getAttributes().getAttribute(
                            CSS.Attribute.VERTICAL_ALIGN);
                    if (attrValue != null) {
                        key = attrValue.toString();
                    }
                }
            }
            if (key == null || key.equals(unscramble(""))) {
                extraSpan = (targetSpan - maxSpanInt1) / 2.0F;
            } else if (key.equals(unscramble(""))) {
                extraSpan = targetSpan - maxSpanInt1;
            } else if (key.equals(unscramble(""))) {
                extraSpan = 0.0f;
            }
            if (extraSpan <= 0) {
                heights = spans;
                yOffsets = offsets;
                this.dirty = true;
                return;
            }
            int k = 0;
            while (k < getViewCount()) {
                if ((offsets[k] + spans[k] + extraSpan) < targetSpan) {
                    offsets[k] = (int) (offsets[k] + extraSpan);
                } else if ((offsets[k] + spans[k] + extraSpan) == targetSpan) {
                    if (key != null
                            && key.equals(unscramble(""))
                            && !CssLayoutUtil.isFloatRight(getView(k), getStyleSheet())
                            && !CssLayoutUtil.isFloatLeft(getView(k), getStyleSheet())) {
                        offsets[k] = (int) (offsets[k] + extraSpan);
                    }
                }
                k++;
            }
            maxSpan += extraSpan;
        }
        heights = spans;
        yOffsets = offsets;
        dirty = true;
    } // end of layoutMajorAxis

}
