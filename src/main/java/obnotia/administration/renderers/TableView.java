/*
 * Lays out an HTML table as a vertical block whose children are rows and an optional caption, and
 * serves as the factory for its rows and cells. updateGrid, run once per invalidation, collects
 * the rows, marks the grid places taken by spanning cells and sizes the column arrays.
 * calculateMinorAxisRequirements turns cell sizes into per-column requirements and a total that
 * every row reports as its width. layoutMinorAxis then shares the width among the columns into
 * columnSpans and columnOffsets, which each row reads to place its cells. Row heights go through
 * rowLayout and the static tiling methods, which work on any SpanLayout.
 */
package obnotia.administration.renderers;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.SizeRequirements;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.BlockView;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

/**
 * The view of a table. Its rows are TableRowView children, its cells StyledParagraphView; the table
 * is the factory of both. Columns are laid out with ColumnLayout, rows with RowLayout.
 */
public class TableView extends BlockView implements ViewFactory {

    /** The rows, in the order they stand among the children. */
    Vector rows = new Vector();
    /** The size requirements of each column. */
    SizeRequirements[] columnRequirements = new SizeRequirements[0];
    /**
     * Updated in place by calculateMinorAxisRequirements; rows read its fields as their own width
     * requirements, so it must be filled before rows are measured.
     */
    SizeRequirements totalColumnRequirements = new SizeRequirements();
    /**
     * Both arrays are recreated by updateGrid with one entry per column and filled by
     * layoutMinorAxis through columnLayout.
     */
    int[] columnSpans = new int[0];
    int[] columnOffsets = new int[0];
    /** Some cell gives its width in percent. */
    boolean hasColumnWidths;
    /** Some cell spans several rows. */
    boolean hasRowSpans;
    /**
     * 2 unless border-spacing gives a non-negative length.
     */
    int cellSpacing;
    int borderWidth;
    /**
     * Child index of the caption, or -1; with several captions the last one is kept.
     */
    int captionIndex = -1;
    /**
     * Cleared by invalidateGrid, here or from a row's replace; while set, updateGrid returns at
     * once.
     */
    boolean gridValid;
    /** While set, the rows are built later on the event dispatch thread. */
    boolean lastRowPending;
    /** The hide-empty flag of the table. */
    boolean hideEmpty;
    /** The insets last set, read by the PDF export. */
    public short topInset;
    public short bottomInset;

    RowLayout rowLayout = new RowLayout(this);
    ColumnLayout columnLayout = new ColumnLayout(this);
    private AttributeSet attr;
    private StyleSheet.BoxPainter painter;

    public TableView(Element elem, boolean hideEmpty) {
        super(elem, View.Y_AXIS);
        this.hideEmpty = hideEmpty;
        if (elem.getDocument() instanceof RenderFlags && ((RenderFlags) elem.getDocument()).compatMode) {
            lastRowPending = true;
        }
    }

    // --- rows and cells -------------------------------------------------

    public int getRowCount() {
        return rows.size();
    }

    TableRowView getRow(int row) {
        // An index outside 0..rowCount-1 gives null, which callers reaching past the last row,
        // such as a rowspan running off the table, check for.
        if (row >= 0 && row < rows.size()) {
            return (TableRowView) rows.elementAt(row);
        }
        return null;
    }

    /**
     * The number of rows the cell occupies (its ROWSPAN, at least 1).
     */
    int getRowSpan(View cell) {
        return parseSpan(cell, HTML.Attribute.ROWSPAN);
    }

    /**
     * The number of columns the cell occupies (its COLSPAN, at least 1).
     */
    int getColumnSpan(View cell) {
        return parseSpan(cell, HTML.Attribute.COLSPAN);
    }

    private static int parseSpan(View cell, HTML.Attribute key) {
        // Reads the element's own attributes; e.g. "3" gives 3 and " 2 " gives 2, while "0", "-2"
        // and "abc" all give 1.
        AttributeSet a = cell.getElement().getAttributes();
        if (a.isDefined(key)) {
            try {
                return Math.max(1, Integer.parseInt(a.getAttribute(key).toString().trim()));
            } catch (NumberFormatException nfe) {
                // one row or column
            }
        }
        return 1;
    }

    /**
     * The height from the top of row0 to the bottom of row1.
     */
    int getMultiRowSpan(int row0, int row1) {
        TableRowView rv0 = getRow(row0);
        TableRowView rv1 = getRow(row1);
        if (rv0 != null && rv1 != null) {
            // Offsets and spans are indexed by child, so rowIndex is used rather than the row
            // number, which a caption before the rows would shift; rows at 0 and 45 with the last
            // one 30 tall give 45 - 0 + 30 = 75.
            return getOffset(Y_AXIS, rv1.rowIndex) - getOffset(Y_AXIS, rv0.rowIndex) + getSpan(Y_AXIS, rv1.rowIndex);
        }
        return 0;
    }

    void invalidateGrid() {
        gridValid = false;
    }

    /**
     * Finds the rows and works out which grid places the cells spanning several rows or columns
     * take, then sizes the column arrays.
     */
    void updateGrid() {
        if (gridValid) {
            return;
        }
        hasColumnWidths = false;
        hasRowSpans = false;
        captionIndex = -1;
        rows.removeAllElements();
        int n = getViewCount();
        // Rows are numbered in child order, and their occupied bits are cleared here before the
        // spans below refill them.
        for (int i = 0; i < n; i++) {
            View v = getView(i);
            if (v instanceof TableRowView) {
                TableRowView rv = (TableRowView) v;
                rv.clearOccupied();
                rv.rowNumber = rows.size();
                rv.rowIndex = i;
                rows.addElement(rv);
            } else if (v.getElement().getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.CAPTION) {
                captionIndex = i;
            }
        }
        int maxColumns = 0;
        int nrows = rows.size();
        for (int row = 0; row < nrows; row++) {
            TableRowView rv = getRow(row);
            int col = 0;
            for (int cell = 0; cell < rv.getViewCount(); cell++, col++) {
                View cv = rv.getView(cell);
                // Only one percent WIDTH is needed, so the check stops once one is found.
                if (!hasColumnWidths) {
                    Object width = cv.getAttributes().getAttribute(CSS.Attribute.WIDTH);
                    if (width != null && width.toString().trim().endsWith("%")) {
                        hasColumnWidths = true;
                    }
                }
                // Skips places taken by a span from an earlier row or from an earlier cell of this
                // row.
                while (rv.isOccupied(col)) {
                    col++;
                }
                int rowSpan = getRowSpan(cv);
                if (rowSpan > 1) {
                    hasRowSpans = true;
                }
                int colSpan = getColumnSpan(cv);
                // Every covered place but the cell's own is marked; e.g. a cell at row 0, column 1
                // spanning two rows and two columns marks (0,2), (1,1) and (1,2), and rows past
                // the table's end are skipped.
                if (colSpan > 1 || rowSpan > 1) {
                    for (int i = row; i < row + rowSpan; i++) {
                        for (int j = col; j < col + colSpan; j++) {
                            if (i != row || j != col) {
                                TableRowView filled = getRow(i);
                                if (filled != null) {
                                    filled.occupy(j);
                                }
                            }
                        }
                    }
                    // Together with the loop's col++ this moves col just past the last column the
                    // cell covers.
                    col += colSpan - 1;
                }
            }
            // After the loop, col is the width of this row in columns, spans included.
            maxColumns = Math.max(maxColumns, col);
        }
        columnSpans = new int[maxColumns];
        columnOffsets = new int[maxColumns];
        columnRequirements = new SizeRequirements[maxColumns];
        for (int i = 0; i < maxColumns; i++) {
            columnRequirements[i] = new SizeRequirements();
            // Maximums start unbounded; the requirement passes only raise minimums and
            // preferences.
            columnRequirements[i].maximum = Integer.MAX_VALUE;
        }
        gridValid = true;
    }

    /**
     * Collects the requirements of each column from its cells: first the cells of one column, then
     * the cells spanning several columns, whose need is spread over the columns they span.
     */
    void calculateColumnRequirements(int axis) {
        // The passes only take maximums, so old values must be cleared first.
        for (int i = 0; i < columnRequirements.length; i++) {
            columnRequirements[i].minimum = 0;
            columnRequirements[i].preferred = 0;
            columnRequirements[i].maximum = Integer.MAX_VALUE;
        }
        boolean hasMultiColumn = false;
        int nrows = getRowCount();
        // Pass 0 takes single-column cells and pass 1 spreads the spanning ones. The second pass
        // runs only if a spanning cell was seen, and it must come second so the extra is measured
        // against the single-column needs already collected.
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < nrows; i++) {
                TableRowView row = getRow(i);
                int col = 0;
                int ncells = row.getViewCount();
                for (int cell = 0; cell < ncells; cell++) {
                    View cv = row.getView(cell);
                    if (!(cv instanceof StyledParagraphView)) {
                        continue;
                    }
                    while (row.isOccupied(col)) {
                        col++;
                    }
                    int colSpan = getColumnSpan(cv);
                    if (pass == 0 && colSpan == 1 && col < columnRequirements.length) {
                        SizeRequirements req = columnRequirements[col];
                        req.minimum = Math.max((int) cv.getMinimumSpan(axis), req.minimum);
                        req.preferred = Math.max((int) cv.getPreferredSpan(axis), req.preferred);
                    } else if (colSpan > 1) {
                        hasMultiColumn = true;
                        if (pass == 1) {
                            // The span is cut to the columns left, e.g. with 4 columns a cell at
                            // column 3 spanning 3 covers 1.
                            spreadMultiColumnCell(axis, col, Math.min(colSpan, columnRequirements.length - col), cv);
                        }
                    }
                    col += colSpan;
                }
            }
            if (!hasMultiColumn) {
                break;
            }
        }
    }

    private void spreadMultiColumnCell(int axis, int col, int ncols, View v) {
        if (ncols <= 0) {
            return;
        }
        long min = 0;
        long pref = 0;
        SizeRequirements[] reqs = new SizeRequirements[ncols];
        for (int i = 0; i < ncols; i++) {
            // reqs holds the column objects themselves, so raising them here changes
            // columnRequirements directly.
            reqs[i] = columnRequirements[col + i];
            min += reqs[i].minimum;
            pref += reqs[i].preferred;
        }
        int[] spans = new int[ncols];
        int[] offsets = new int[ncols];
        int cmin = (int) v.getMinimumSpan(axis);
        // Only a need beyond the columns' combined minimum is spread: calculateTiledPositions
        // shares cmin among the columns by their requirements, and each column keeps at least its
        // share. Since the maximums are near Integer.MAX_VALUE, the extra splits about evenly,
        // e.g. columns preferring 40 and 60 under a cell minimum of 120 get minimums of about 50
        // and 70.
        if (cmin > min) {
            SizeRequirements.calculateTiledPositions(cmin, null, reqs, offsets, spans);
            for (int i = 0; i < ncols; i++) {
                reqs[i].minimum = Math.max(spans[i], reqs[i].minimum);
                reqs[i].preferred = Math.max(reqs[i].minimum, reqs[i].preferred);
                reqs[i].maximum = Math.max(reqs[i].preferred, reqs[i].maximum);
            }
        }
        int cpref = (int) v.getPreferredSpan(axis);
        // The preferred width is spread the same way; minimums are left alone.
        if (cpref > pref) {
            SizeRequirements.calculateTiledPositions(cpref, null, reqs, offsets, spans);
            for (int i = 0; i < ncols; i++) {
                reqs[i].preferred = Math.max(spans[i], reqs[i].preferred);
                reqs[i].maximum = Math.max(reqs[i].preferred, reqs[i].maximum);
            }
        }
    }

    /**
     * The width the table asks for inside a parent of the given width: its WIDTH in pixels, or in
     * percent of parentSpan; -1 when it gives none.
     */
    public float computeSpan(View view, float parentSpan) {
        // Example: "50%" inside a parent of 400 gives 200, while a percent that does not parse
        // gives -1.
        Object width = view.getAttributes().getAttribute(CSS.Attribute.WIDTH);
        if (width == null) {
            return -1f;
        }
        String value = width.toString().trim();
        if (value.endsWith("%")) {
            try {
                return parentSpan * Float.parseFloat(value.substring(0, value.length() - 1)) / 100f;
            } catch (NumberFormatException nfe) {
                return -1f;
            }
        }
        return CssLayoutUtil.parseLength(value);
    }

    // --- attributes ---------------------------------------------------------

    protected StyleSheet getStyleSheet() {
        return ((HTMLDocument) getDocument()).getStyleSheet();
    }

    public AttributeSet getAttributes() {
        // Built on first use; setPropertiesFromAttributes replaces it.
        if (attr == null) {
            attr = getStyleSheet().getViewAttributes(this);
        }
        return attr;
    }

    protected void setPropertiesFromAttributes() {
        StyleSheet sheet = getStyleSheet();
        attr = sheet.getViewAttributes(this);
        painter = sheet.getBoxPainter(attr);
        // These insets leave out the caption; updateInsets adds its height during layout.
        setTableInsets((short) painter.getInset(TOP, this), (short) painter.getInset(LEFT, this),
            (short) painter.getInset(BOTTOM, this), (short) painter.getInset(RIGHT, this));
        Object spacing = attr.getAttribute(CSS.getAttribute("border-spacing"));
        cellSpacing = 2;
        if (spacing != null) {
            float value = CssLayoutUtil.parseLength(spacing.toString());
            if (value >= 0) {
                cellSpacing = (int) value;
            }
        }
        borderWidth = 0;
        // Only the top border width is read; the column requirements count it on both sides.
        Object border = attr.getAttribute(CSS.Attribute.BORDER_TOP_WIDTH);
        if (border != null) {
            float value = CssLayoutUtil.parseLength(border.toString());
            if (value >= 0) {
                borderWidth = (int) value;
            }
        }
    }

    /**
     * Sets the insets, with room for the caption above or below the table.
     */
    void updateInsets() {
        // Before setPropertiesFromAttributes has run there is no painter, so the insets stay as
        // they are.
        if (painter == null) {
            return;
        }
        short top = (short) painter.getInset(TOP, this);
        short bottom = (short) painter.getInset(BOTTOM, this);
        if (captionIndex != -1) {
            View caption = getView(captionIndex);
            short h = (short) caption.getPreferredSpan(Y_AXIS);
            Object side = caption.getAttributes().getAttribute(CSS.getAttribute("caption-side"));
            // A caption goes on top unless caption-side is bottom; e.g. a box top of 5 and a
            // caption 18 tall give a top inset of 23.
            if (side != null && side.toString().equals("bottom")) {
                bottom += h;
            } else {
                top += h;
            }
        }
        setTableInsets(top, (short) painter.getInset(LEFT, this), bottom, (short) painter.getInset(RIGHT, this));
    }

    private void setTableInsets(short top, short left, short bottom, short right) {
        topInset = top;
        bottomInset = bottom;
        setInsets(top, left, bottom, right);
    }

    // --- layout ---------------------------------------------------------------

    protected SizeRequirements calculateMinorAxisRequirements(int axis, SizeRequirements r) {
        // The grid must come first: the column passes need the occupied bits and arrays sized to
        // the column count.
        updateGrid();
        calculateColumnRequirements(axis);
        if (r == null) {
            r = new SizeRequirements();
        }
        long min = 0;
        long pref = 0;
        for (int i = 0; i < columnRequirements.length; i++) {
            min += columnRequirements[i].minimum;
            pref += columnRequirements[i].preferred;
        }
        // One gap before each column and one after the last, plus the border on both sides; e.g. 3
        // columns, spacing 2 and border 1 give 4 * 2 + 2 = 10.
        int adjust = (columnRequirements.length + 1) * cellSpacing + 2 * borderWidth;
        min += adjust;
        pref += adjust;
        r.minimum = (int) min;
        r.preferred = (int) pref;
        // The table never asks for more than its preferred width.
        r.maximum = (int) pref;

        Object width = getAttributes().getAttribute(CSS.Attribute.WIDTH);
        // A fixed width pins all three sizes but never below the summed minimum, e.g. 200 against
        // a minimum of 250 gives 250; percent widths are left to computeSpan.
        if (width != null && !width.toString().trim().endsWith("%")) {
            float fixed = CssLayoutUtil.parseLength(width.toString());
            if (fixed >= 0) {
                r.minimum = r.preferred = r.maximum = Math.max((int) fixed, (int) min);
            }
        }
        // Rows read these as their width, so they are copied after any fixed width has been
        // applied.
        totalColumnRequirements.minimum = r.minimum;
        totalColumnRequirements.preferred = r.preferred;
        totalColumnRequirements.maximum = r.maximum;

        Object align = getAttributes().getAttribute(CSS.Attribute.TEXT_ALIGN);
        // text-align center gives 0.5, right gives 1, and anything else 0.
        r.alignment = 0;
        if (align != null) {
            if (align.toString().equals("center")) {
                r.alignment = 0.5f;
            } else if (align.toString().equals("right")) {
                r.alignment = 1;
            }
        }
        return r;
    }

    protected SizeRequirements calculateMajorAxisRequirements(int axis, SizeRequirements r) {
        updateGrid();
        // The insets are set before the rows are measured, so the caption's height already lies
        // outside the row area.
        updateInsets();
        rowLayout.computeSpans();
        r = calculateTiledRequirements(rowLayout, r);
        // Like the width, the height never stretches beyond the preference.
        r.maximum = r.preferred;
        return r;
    }

    protected void layoutMinorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
        updateGrid();
        // The rows are told their width changed so they place their cells again on the new
        // columns.
        for (int i = 0; i < getRowCount(); i++) {
            getRow(i).layoutChanged(axis);
        }
        // The column arrays are zeroed and then filled by columnLayout for the full targetSpan
        // before the rows use them.
        Arrays.fill(columnOffsets, 0);
        Arrays.fill(columnSpans, 0);
        columnLayout.initialize(columnOffsets, columnSpans, targetSpan);
        calculateTiledLayout(columnLayout, targetSpan);
        // the rows take the full width, as far as they can
        int n = getViewCount();
        for (int i = 0; i < n; i++) {
            View v = getView(i);
            int min = (int) v.getMinimumSpan(axis);
            int max = (int) v.getMaximumSpan(axis);
            // A child whose maximum is below the width is placed by its alignment, e.g. width 500,
            // maximum 400 and alignment 0.5 give offset 50; the others fill the width, though
            // never below their minimum.
            if (max < targetSpan) {
                offsets[i] = (int) ((targetSpan - max) * v.getAlignment(axis));
                spans[i] = max;
            } else {
                offsets[i] = 0;
                spans[i] = Math.max(min, targetSpan);
            }
        }
    }

    protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
        // rowLayout writes into the arrays BoxView passes in, so the tiling sets the row positions
        // directly.
        rowLayout.setArrays(offsets, spans);
        calculateTiledLayout(rowLayout, targetSpan);
        if (captionIndex != -1 && painter != null) {
            View caption = getView(captionIndex);
            spans[captionIndex] = (int) caption.getPreferredSpan(Y_AXIS);
            short boxBottom = (short) painter.getInset(BOTTOM, this);
            // Offsets count from inside the top inset: a bottom caption starts just below the rows
            // and the box's bottom inset, while a top caption gets minus the top inset, e.g. -23,
            // which puts it at the outer top edge.
            if (boxBottom != getBottomInset()) {
                offsets[captionIndex] = targetSpan + boxBottom;
            } else {
                offsets[captionIndex] = -getTopInset();
            }
        }
    }

    /**
     * The requirements of the entries of a layout laid end to end, with the spacing between and
     * around them.
     */
    static SizeRequirements calculateTiledRequirements(SpanLayout layout, SizeRequirements r) {
        long minimum = 0;
        long maximum = 0;
        long preferred = 0;
        int lastMargin = 0;
        int totalSpacing = 0;
        int n = layout.getCount();
        for (int i = 0; i < n; i++) {
            layout.setIndex(i);
            // Neighbouring margins collapse to the larger; e.g. margins 4, 6 and 4 give 4 + 6 + 6
            // + 4 = 20, before twice the spacing is added for both ends.
            totalSpacing += Math.max(lastMargin, (int) layout.getMargin());
            preferred += (int) layout.getPreferredSpan(0);
            minimum += (long) layout.getMinimumSpan(0);
            maximum += (long) layout.getMaximumSpan(0);
            lastMargin = (int) layout.getMargin();
        }
        totalSpacing += lastMargin;
        totalSpacing += 2 * (int) layout.getSpacing();
        minimum += totalSpacing;
        preferred += totalSpacing;
        maximum += totalSpacing;
        if (r == null) {
            r = new SizeRequirements();
        }
        // Sums are kept in longs and capped, so unbounded maximums cannot wrap round.
        r.minimum = (int) Math.min(minimum, Integer.MAX_VALUE);
        r.preferred = (int) Math.min(preferred, Integer.MAX_VALUE);
        r.maximum = (int) Math.min(maximum, Integer.MAX_VALUE);
        return r;
    }

    /**
     * Sets the offset and span of each entry of the layout so that together they fill targetSpan:
     * the entries start at their preferred span and grow or shrink towards their maximum or minimum,
     * entries of a lower state first.
     */
    static void calculateTiledLayout(SpanLayout layout, int targetSpan) {
        long preferred = 0;
        int lastMargin = 0;
        int totalSpacing = 0;
        int n = layout.getCount();
        // One bucket per state from 0 to UNIT; states outside that range are clamped into it.
        int states = SpanLayout.UNIT + 1;
        long[] gain = new long[states];
        long[] loss = new long[states];
        for (int i = 0; i < n; i++) {
            layout.setIndex(i);
            // For now each offset holds only the collapsed margin before the entry; the spacing
            // and the spans before it are added in the second loop.
            layout.setOffset(Math.max(lastMargin, (int) layout.getMargin()));
            totalSpacing += layout.getOffset();
            long current = (long) layout.getPreferredSpan(targetSpan);
            layout.setSpan((int) current);
            preferred += current;
            int state = Math.min(Math.max(layout.getState(), 0), SpanLayout.UNIT);
            gain[state] += (long) layout.getMaximumSpan(targetSpan) - current;
            loss[state] += current - (long) layout.getMinimumSpan(targetSpan);
            lastMargin = (int) layout.getMargin();
        }
        totalSpacing += lastMargin;
        totalSpacing += 2 * (int) layout.getSpacing();
        // Running sums: entry k then says how much states 0 to k can give or take together.
        for (int i = 1; i < states; i++) {
            gain[i] += gain[i - 1];
            loss[i] += loss[i - 1];
        }

        int allocated = targetSpan - totalSpacing;
        long desired = allocated - preferred;
        long[] adjustments = (desired > 0) ? gain : loss;
        desired = Math.abs(desired);
        int level = 0;
        // level is the first state whose running total covers the need; states below it go all the
        // way, and states above keep their preferred span. Example: 480 allocated against 400
        // preferred needs 80; if state 0 can gain 50 and state 1 another 100, level is 1 and
        // factor is (80 - 50) / 100 = 0.3.
        while (level < states && adjustments[level] < desired) {
            level++;
        }
        float factor = 0.0f;
        // If no state covers the need, level equals states and every entry is pushed fully to its
        // maximum or minimum.
        if (level < states) {
            desired -= (level > 0) ? adjustments[level - 1] : 0;
            if (desired != 0) {
                float maximum = adjustments[level] - ((level > 0) ? adjustments[level - 1] : 0);
                factor = desired / maximum;
            }
        }

        int totalOffset = (int) layout.getSpacing();
        for (int i = 0; i < n; i++) {
            layout.setIndex(i);
            // totalOffset holds the end of the previous entry, or the spacing for the first, so
            // the offset becomes that end plus the margin.
            layout.setOffset(layout.getOffset() + totalOffset);
            int state = Math.min(Math.max(layout.getState(), 0), SpanLayout.UNIT);
            if (state < level) {
                layout.setSpan((int) ((allocated > preferred)
                    ? Math.floor(layout.getMaximumSpan(targetSpan))
                    : Math.ceil(layout.getMinimumSpan(targetSpan))));
            } else if (state == level) {
                int available = (allocated > preferred)
                    ? (int) layout.getMaximumSpan(targetSpan) - layout.getSpan()
                    : layout.getSpan() - (int) layout.getMinimumSpan(targetSpan);
                // Each entry at the level moves by the same fraction of its own room, rounded
                // down, e.g. room of 20 at factor 0.3 gives 6.
                int adjust = (int) Math.floor(factor * available);
                layout.setSpan(layout.getSpan() + ((allocated > preferred) ? adjust : -adjust));
            }
            totalOffset = (int) Math.min((long) layout.getOffset() + (long) layout.getSpan(), Integer.MAX_VALUE);
        }

        // hand the pixels lost by rounding to the entries that can still take them
        int roundError = targetSpan - totalOffset - (int) layout.getMargin() - (int) layout.getSpacing();
        int step = (roundError > 0) ? 1 : -1;
        roundError *= step;
        boolean canAdjust = true;
        // Each pass gives at most one pixel to every entry that can still move, from the first on,
        // and shifts later offsets to match; it ends when the pixels are used up or no entry can
        // move.
        while (roundError > 0 && canAdjust) {
            canAdjust = false;
            int offsetAdjust = 0;
            for (int i = 0; i < n; i++) {
                layout.setIndex(i);
                layout.setOffset(layout.getOffset() + offsetAdjust);
                int span = layout.getSpan();
                if (roundError > 0) {
                    int limit = (step > 0) ? (int) Math.floor(layout.getMaximumSpan(targetSpan))
                        : (int) Math.ceil(layout.getMinimumSpan(targetSpan));
                    if ((step > 0 && span < limit) || (step < 0 && span > limit)) {
                        canAdjust = true;
                        layout.setSpan(span + step);
                        offsetAdjust += step;
                        roundError--;
                    }
                }
            }
        }
    }

    // --- children ---------------------------------------------------------------

    public ViewFactory getViewFactory() {
        // The update methods below pass this factory on, so children made for inserted elements
        // come from create.
        return this;
    }

    /**
     * Makes the rows and cells; other elements are left to the factory of the parent.
     */
    public View create(Element elem) {
        Object o = elem.getAttributes().getAttribute(StyleConstants.NameAttribute);
        // Rows, cells and the caption get views made here; any other element goes to the parent's
        // factory, and with no parent or factory the result is null.
        if (o == HTML.Tag.TR) {
            return new TableRowView(elem);
        } else if (o == HTML.Tag.TD || o == HTML.Tag.TH) {
            return new StyledParagraphView(elem);
        } else if (o == HTML.Tag.CAPTION) {
            return new javax.swing.text.html.ParagraphView(elem);
        }
        View p = getParent();
        if (p != null) {
            ViewFactory f = p.getViewFactory();
            if (f != null) {
                return f.create(elem);
            }
        }
        return null;
    }

    protected void loadChildren(ViewFactory f) {
        // In this mode the table starts with no rows, and the task runs on the event dispatch
        // thread.
        if (lastRowPending) {
            SwingUtilities.invokeLater(new TableViewFactoryTask(this, f));
        } else {
            super.loadChildren(f);
        }
    }

    /**
     * Creates a view for each child element and queues it to be put in place on the event
     * dispatch thread, in element order.
     */
    void buildChildren(ViewFactory f) {
        if (f == null) {
            return;
        }
        Element elem = getElement();
        int n = elem.getElementCount();
        for (int i = 0; i < n; i++) {
            View v = f.create(elem.getElement(i));
            // As with the cells of a row, the queue order puts child i at index i.
            SwingUtilities.invokeLater(new ViewReplaceTask(this, i, 0, new View[] { v }));
        }
    }

    public void replace(int offset, int length, View[] views) {
        super.replace(offset, length, views);
        // Rows added or removed change the grid, so it is rebuilt at the next layout.
        invalidateGrid();
    }

    public void insertUpdate(DocumentEvent e, Shape a, ViewFactory f) {
        // The given factory is replaced by this table, so new rows and cells are built by create.
        super.insertUpdate(e, a, this);
    }

    public void removeUpdate(DocumentEvent e, Shape a, ViewFactory f) {
        super.removeUpdate(e, a, this);
    }

    public void changedUpdate(DocumentEvent e, Shape a, ViewFactory f) {
        super.changedUpdate(e, a, this);
    }

    protected void forwardUpdate(DocumentEvent.ElementChange ec, DocumentEvent e, Shape a, ViewFactory f) {
        super.forwardUpdate(ec, e, a, f);
        // a change in one cell usually changes the whole table
        if (a != null) {
            // The whole table area is repainted, not just the changed cell.
            Component c = getContainer();
            if (c != null) {
                Rectangle alloc = a.getBounds();
                c.repaint(alloc.x, alloc.y, alloc.width, alloc.height);
            }
        }
    }

    protected View getViewAtPosition(int pos, Rectangle a) {
        int n = getViewCount();
        for (int i = 0; i < n; i++) {
            View v = getView(i);
            if (pos >= v.getStartOffset() && pos < v.getEndOffset()) {
                if (a != null) {
                    childAllocation(i, a);
                }
                return v;
            }
        }
        // End offsets are exclusive, so the table's end position maps to its last child; a table
        // with no children gives null.
        if (pos == getEndOffset() && n > 0) {
            if (a != null) {
                childAllocation(n - 1, a);
            }
            return getView(n - 1);
        }
        return null;
    }

    protected View getViewAtPoint(int x, int y, Rectangle alloc) {
        int n = getViewCount();
        Rectangle allocation = new Rectangle();
        for (int i = 0; i < n; i++) {
            // childAllocation changes its argument, so the copy is reset to the table's area for
            // each child.
            allocation.setBounds(alloc);
            childAllocation(i, allocation);
            View v = getView(i);
            if (v instanceof TableRowView) {
                // A hit inside a row resolves to the cell, and alloc takes the cell's bounds; the
                // caption and misses fall back to BoxView's search.
                v = ((TableRowView) v).findViewAtPoint(x, y, allocation);
                if (v != null) {
                    alloc.setBounds(allocation);
                    return v;
                }
            }
        }
        return super.getViewAtPoint(x, y, alloc);
    }

    // --- painting -----------------------------------------------------------------

    public void paint(Graphics g, Shape allocation) {
        Rectangle a = allocation.getBounds();
        // setSize lays the table out again when the painted size differs from the last one.
        setSize(a.width, a.height);
        if (painter != null) {
            if (captionIndex != -1) {
                // the border goes round the rows only, not the caption
                short top = (short) painter.getInset(TOP, this);
                short bottom = (short) painter.getInset(BOTTOM, this);
                // With a top caption the box moves down by the caption height, e.g. a top inset of
                // 23 against a box inset of 5 shifts it by 18; otherwise the bottom caption's
                // height is cut from the box height.
                if (top != getTopInset()) {
                    int h = getTopInset() - top;
                    a.y += h;
                    a.height -= h;
                } else {
                    a.height -= getBottomInset() - bottom;
                }
            }
            painter.paint(g, a.x, a.y, a.width, a.height, this);
        }
        int n = getViewCount();
        for (int i = 0; i < n; i++) {
            // Every child is painted, with no check against the clip.
            getView(i).paint(g, getChildAllocation(i, allocation));
        }
    }
}
