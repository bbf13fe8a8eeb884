/*
 * Lays out the rows of a paragraph by cutting its logical view into pieces where a
 * LineBreakMeasurer built over the paragraph text says a line must break. sync rebuilds that
 * measurer after every document change, and layout rebuilds it when it is missing or tied to
 * another view, so createView never measures stale text. getLimitingOffset first stops each piece
 * at a tab, then maps document offsets to iterator indexes for the measurer and back. A null piece
 * tells the superclass the row is full.
 */
package obnotia.administration.renderers;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.text.BreakIterator;

import javax.swing.event.DocumentEvent;
import javax.swing.text.FlowView;
import javax.swing.text.GlyphView;
import javax.swing.text.Position;
import javax.swing.text.Segment;
import javax.swing.text.View;

/**
 * A flow strategy that breaks the rows of a paragraph where a LineBreakMeasurer over the text and
 * fonts of the paragraph (its ViewRunIterator) finds the line breaks.
 */
class ViewRunPainter extends FlowView.FlowStrategy {

    /**
     * Shared state: sync points it at a view, and getLimitingOffset converts offsets through it.
     */
    private final ViewRunIterator text;
    /**
     * Null when the paragraph has no text; pieces then end only at view ends and tabs.
     */
    private LineBreakMeasurer measurer;

    ViewRunPainter() {
        text = new ViewRunIterator(this);
    }

    public void insertUpdate(FlowView fv, DocumentEvent e, Rectangle alloc) {
        // Resynced before the superclass re-flows the rows, so breaks are measured over the
        // changed text.
        sync(fv);
        super.insertUpdate(fv, e, alloc);
    }

    public void removeUpdate(FlowView fv, DocumentEvent e, Rectangle alloc) {
        sync(fv);
        super.removeUpdate(fv, e, alloc);
    }

    public void changedUpdate(FlowView fv, DocumentEvent e, Rectangle alloc) {
        sync(fv);
        super.changedUpdate(fv, e, alloc);
    }

    public void layout(FlowView fv) {
        if (measurer == null || text.getView() != getLogicalView(fv)) {
            sync(fv);
        }
        super.layout(fv);
    }

    /**
     * Takes from the logical view the piece that starts at startOffset and ends where the measurer
     * breaks the line within spanLeft.
     */
    protected View createView(FlowView fv, int startOffset, int spanLeft, int rowIndex) {
        View lv = getLogicalView(fv);
        View row = fv.getView(rowIndex);
        // A row that already holds pieces must take a whole next word or nothing, so a long word
        // is split only when it starts a row.
        boolean requireNextWord = row.getViewCount() > 0;
        View v = lv.getView(lv.getViewIndex(startOffset, Position.Bias.Forward));
        int endOffset = getLimitingOffset(v, startOffset, spanLeft, requireNextWord);
        if (endOffset == startOffset) {
            return null;
        }
        if (startOffset == v.getStartOffset() && endOffset == v.getEndOffset()) {
            return v;
        }
        return v.createFragment(startOffset, endOffset);
    }

    /**
     * The end of the piece of v that starts at startOffset: a tab stands alone, and text runs no
     * further than the next line break that fits in spanLeft.
     */
    int getLimitingOffset(View v, int startOffset, int spanLeft, boolean requireNextWord) {
        int endOffset = v.getEndOffset();
        if (v instanceof GlyphView) {
            Segment s = ((GlyphView) v).getText(startOffset, endOffset);
            char ch = s.first();
            // Example: a piece "ab\tc" starting at offset 10 ends at 12, before the tab; a piece
            // that starts at the tab covers only offset 10 to 11.
            if (ch == '\t') {
                endOffset = startOffset + 1;
            } else {
                for (ch = s.next(); ch != Segment.DONE; ch = s.next()) {
                    if (ch == '\t') {
                        endOffset = startOffset + s.getIndex() - s.getBeginIndex();
                        break;
                    }
                }
            }
        }
        int limitIndex = text.toIteratorIndex(endOffset);
        if (measurer != null) {
            int index = text.toIteratorIndex(startOffset);
            // Repositioned only when the start differs, so repeated asks from the same start leave
            // the measurer as it is.
            if (measurer.getPosition() != index) {
                measurer.setPosition(index);
            }
            limitIndex = measurer.nextOffset(spanLeft, limitIndex, requireNextWord);
        }
        return text.toDocumentOffset(limitIndex);
    }

    /**
     * Points the iterator at the logical view of the paragraph and makes a new measurer over it.
     */
    void sync(FlowView fv) {
        View lv = getLogicalView(fv);
        if (lv.getViewCount() == 0 || lv.getEndOffset() <= lv.getStartOffset()) {
            measurer = null;
            return;
        }
        text.setView(lv);
        Container c = fv.getContainer();
        // With no container or font, falls back to an identity transform without antialiasing or
        // fractional metrics.
        FontRenderContext frc = (c != null && c.getFont() != null) ? c.getFontMetrics(c.getFont()).getFontRenderContext()
            : new FontRenderContext(null, false, false);
        BreakIterator iter = (c != null) ? BreakIterator.getLineInstance(c.getLocale()) : BreakIterator.getLineInstance();
        measurer = new LineBreakMeasurer(text, iter, frc);
        measurer.setPosition(text.getBeginIndex());
    }
}
