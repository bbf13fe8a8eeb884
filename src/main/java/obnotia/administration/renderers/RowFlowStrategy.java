package obnotia.administration.renderers;

import javax.swing.text.FlowView;
import javax.swing.text.TabableView;
import javax.swing.text.View;

/**
 * A util that layouts a row.
 */
public class RowFlowStrategy extends FlowView.FlowStrategy {

    /**
     * Returns the layout pool of the CSS paragraph view.
     */
    protected View getLogicalView(FlowView fv) {
        return ((CssParagraphView) fv).getLayoutPool();
    }

    /**
     * Loads rows into the proper displayed row(s).
     */
    public void layout(FlowView fv) {
        // we lay the rows out according to their actual text indeces.
        // in other words, we lay them out from beginning to end.
        int start = fv.getStartOffset();
        int end = fv.getEndOffset();
        View logicalView = getLogicalView(fv);
        int count = logicalView.getViewCount();
        fv.removeAll();
        int rowIndex = 0;
        while (start < end) {
            View rowView = ((CssParagraphView) fv).createRow();
            fv.append(rowView);
            int next = layoutRow(fv, rowIndex, start);
            if (rowView.getViewCount() == 0) {
                rowView.append(createView(fv, start, Integer.MAX_VALUE, rowIndex));
                next = rowView.getEndOffset();
            }

            // The layout has to advance.
            if (next <= start) {
                throw new Error(decodeString(""));
            }
            start = next;
            rowIndex++;
        }
    }

    protected int layoutRow(FlowView fv, int rowIndex, int pos) {
        View row = fv.getView(rowIndex);
        int x = fv.getFlowStart(rowIndex);
        int spanLeft = fv.getFlowSpan(rowIndex);
        int end = fv.getEndOffset();
        int availableSpan = spanLeft;
        int availableSpanAdjusted = 0;
        int relaxedSpanAdjusted = 0;
        int rowStart = x;
        boolean forcedBreak = false;
        View lastFit = null;
        final int flowAxis = fv.getFlowAxis();
        while ((pos < end) && (spanLeft >= 0)) {
            View v = createView(fv, pos, spanLeft, rowIndex);
            float chunkSpan = v.getPreferredSpan(flowAxis);
            if ((v.getElement().getAttributes().getAttribute(CustomTag.defaultTag) != null) && (v.getElement().getAttributes().getAttribute(CustomTag.secondaryTag) != null)) {
                availableSpan += chunkSpan;
                spanLeft += chunkSpan;
                availableSpanAdjusted += chunkSpan;
            } else if ((v.getElement().getAttributes().getAttribute(CustomTag.defaultTag) != null) && (v.getElement().getAttributes().getAttribute(CustomTag.secondaryTag) == null)) {
                relaxedSpanAdjusted += chunkSpan;
            }
            if (availableSpanAdjusted > relaxedSpanAdjusted) {
                // Adjust availableSpan to match toAdjust
                spanLeft -= (availableSpanAdjusted - relaxedSpanAdjusted);
            }
            if (v != null) {
                if ((spanLeft == 0) && (chunkSpan > 0)) {
                    break;
                }
                int chunkWidth = (int) chunkSpan;
                int bw = v.getBreakWeight(flowAxis, pos, spanLeft);
                if (bw >= View.ForcedBreakWeight) {
                    int size = row.getViewCount();
                    if (size > 0) {
                        // There is a preceding chunk that can be busted
                        // try to split this chunk and use as much as possible
                        v = v.breakView(flowAxis, pos, x, spanLeft);
                        if (v != null) {
                            chunkWidth = (flowAxis == View.X_AXIS) ?
                                    (v instanceof TabableView ? (int) v.getPreferredSpan(flowAxis) : (int) v.getPreferredSpan(flowAxis)) :
                                    (int) v.getPreferredSpan(flowAxis);
                        } else {
                            chunkWidth = 0;
                        }
                    }
                    forcedBreak = true; // fv needs to busted due to break
                }
                spanLeft -= chunkWidth;
                x += chunkWidth;
                if (v != null) {
                    row.append(v);
                    pos = v.getEndOffset();
                }
                if (forcedBreak) {
                    break;
                }
                lastFit = v;
            } else {
                break;
            }
        }

        // When the row overflowed, try to break it at the best position.
        if ((spanLeft <= 0) && (lastFit != null)) {
            float chunkSpan = lastFit.getPreferredSpan(View.X_AXIS);
            if (chunkSpan > 0) {
                // Adjust override the span so that it represents the proper
                // size
                if (availableSpanAdjusted > relaxedSpanAdjusted) {
                    // Adjust availableSpan to match toAdjust
                    availableSpan -= (availableSpanAdjusted - relaxedSpanAdjusted);
                }
                adjustRow(fv, rowIndex, availableSpan, rowStart);
                return row.getEndOffset();
            }
        }
        // Make sure the row holds at least one view.
        if (row.getViewCount() == 0) {
            row.append(createView(fv, pos, Integer.MAX_VALUE, rowIndex));
        }
        return row.getEndOffset();

    }

    /**
     * Adjust the given row if possible to fit within
     * the layout span.  This will try to
     * find the highest break weight and call the
     * <code>View.breakView</code> method.
     */
    protected void adjustRow(FlowView fv, int rowIndex, int desiredSpan, int x) {
        final int flowAxis = fv.getFlowAxis();
        View row = fv.getView(rowIndex);
        int n = row.getViewCount();
        int span = 0;
        int bestWeight = 0;
        int bestSpan = 0;
        int bestSpanAdjusted = 0;
        int relaxedSpanAdjusted = 0;
        int bestIndex = -1;
        for (int i = 0; i < n; i++) {
            View v = row.getView(i);
            int w = v.getBreakWeight(flowAxis, x + span, desiredSpan - span);
            if ((w >= bestWeight) && (w > 0)) {
                bestWeight = w;
                bestIndex = i;
                bestSpan = span;
                if (w >= View.ForcedBreakWeight) {
                    // It's a forced break, stop
                    // now.
                    break;
                }
            }
            span += (int) v.getPreferredSpan(flowAxis);
        }
        if (bestIndex < 0) {
            // there is nothing that can be broken, leave the
            // view in the row and let the paint clip it.
            return;
        }
        // Break the best choice, replace the view in
        // the row, and perform layout of the rest
        // of the row if necessary.
        View v = row.getView(bestIndex);
        int p0 = v.getStartOffset();
        View lv = v.breakView(flowAxis, p0, x + bestSpan, desiredSpan - bestSpan);

        // hand the replaced views back to the logical view
        final View[] views = new View[1];
        views[0] = lv;
        final View logicalView = getLogicalView(fv);
        int i = bestIndex;
        while (i < n) {
            View child = row.getView(i);
            boolean containsView = containsView(logicalView, child);
            if (containsView || (child.getViewCount() > 0)) {
                if (containsView) {
                    child.setParent(logicalView);
                } else {
                    reparentChildren(child, logicalView);
                }
            }
            i++;
        }
        row.replace(bestIndex, n - bestIndex, views);
    }

    private void reparentChildren(View parent, View newParent) {
        for (int i = 0, n = parent.getViewCount(); i < n; i++) {
            View child = parent.getView(i);
            if (containsView(newParent, child)) {
                child.setParent(newParent);
            } else {
                reparentChildren(child, newParent);
            }
        }
    }

    private boolean containsView(View parentView, View checkView) {
        for (int i = 0, n = parentView.getViewCount(); i < n; i++) {
            if (parentView.getView(i) == checkView) {
                return true;
            }
        }
        return false;
    }

    private static String decodeString(String args) {
        char[] chars = args.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 10;
                    break;
                case 2:
                    key = 52;
                    break;
                case 3:
                    key = 43;
                    break;
                default:
                    key = 63;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars);
    }

}
