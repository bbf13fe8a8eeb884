/*
 * Lays out one table row along the x axis, taking its width and each cell's place from the parent
 * TableView rather than from the cells. The table's updateGrid refills the occupied bits, which
 * mark columns covered by spanning cells, and the table must have laid out its columns before
 * layoutMajorAxis reads them. The row's height comes from its single-row cells, and cells spanning
 * rows are stretched afterwards. Any change to the cells invalidates the table's grid.
 */
package obnotia.administration.renderers;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.BitSet;

import javax.swing.SizeRequirements;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BoxView;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

/**
 * A row of a TableView. The cells are placed on the columns the table has laid out.
 */
public class TableRowView extends BoxView {

    /** While set, the cells are built later on the event dispatch thread; the cells copy it. */
    boolean compatMode;
    /** The index of this row among the children of the table. */
    int rowIndex;
    /** The number of this row among the rows of the table. */
    int rowNumber;
    /** Some cell of this row spans several rows. */
    boolean hasRowSpans;
    private final BitSet occupied = new BitSet();
    private StyleSheet.BoxPainter painter;
    private AttributeSet attr;

    public TableRowView(Element elem) {
        super(elem, View.X_AXIS);
        // The document's switch is read once here, so changing it later does not affect rows
        // already built.
        if (elem.getDocument() instanceof RenderFlags && ((RenderFlags) elem.getDocument()).compatMode) {
            compatMode = true;
        }
        setPropertiesFromAttributes();
    }

    TableView getTable() {
        View parent = getParent();
        // Null before the row has a parent or under a parent that is not a table; every caller
        // checks for it.
        return (parent instanceof TableView) ? (TableView) parent : null;
    }

    void clearOccupied() {
        occupied.clear();
    }

    /**
     * Marks a column as taken by a cell of an earlier row or column that spans into it.
     */
    void occupy(int col) {
        occupied.set(col);
    }

    boolean isOccupied(int col) {
        return occupied.get(col);
    }

    void setPropertiesFromAttributes() {
        StyleSheet sheet = ((HTMLDocument) getDocument()).getStyleSheet();
        attr = sheet.getViewAttributes(this);
        painter = sheet.getBoxPainter(attr);
    }

    public AttributeSet getAttributes() {
        return attr;
    }

    protected void loadChildren(ViewFactory f) {
        // In this mode the row starts with no cells; the task gets the row and the factory and
        // runs on the event dispatch thread.
        if (compatMode) {
            SwingUtilities.invokeLater(new SecondaryViewFactoryTask(this, f));
        } else {
            super.loadChildren(f);
        }
    }

    /**
     * Creates a view for each cell element and queues it to be put in place on the event dispatch
     * thread, in element order.
     */
    protected void createChildViews(ViewFactory f) {
        if (f == null) {
            return;
        }
        Element elem = getElement();
        int n = elem.getElementCount();
        for (int i = 0; i < n; i++) {
            View v = f.create(elem.getElement(i));
            // Each task gets index i and a removal length of 0; since invokeLater runs tasks in
            // the order queued, a row with three cells receives them at 0, 1 and 2 in turn.
            SwingUtilities.invokeLater(new SecondaryReplaceViewTask(this, i, 0, new View[] { v }));
        }
    }

    public void replace(int offset, int length, View[] views) {
        super.replace(offset, length, views);
        TableView table = getTable();
        // The cells feed the table's grid, so the next updateGrid must rebuild the rows and
        // occupied columns.
        if (table != null) {
            table.invalidateGrid();
        }
    }

    View findViewAtPoint(int x, int y, Rectangle alloc) {
        int n = getViewCount();
        for (int i = 0; i < n; i++) {
            // getChildAllocation works on a copy of the inside area, so alloc changes only on a
            // hit, where it is narrowed to that cell; a miss returns null with alloc untouched.
            if (getChildAllocation(i, alloc).contains(x, y)) {
                childAllocation(i, alloc);
                return getView(i);
            }
        }
        return null;
    }

    public void preferenceChanged(View child, boolean width, boolean height) {
        super.preferenceChanged(child, width, height);
        TableView table = getTable();
        // Only a height change matters. The nearest earlier row with spanning cells is told its
        // height changed, and that call repeats the walk from its own row, so with spans in rows 1
        // and 0 a change in row 3 reaches row 1 and then row 0.
        if (table != null && table.hasRowSpans && height) {
            // a cell spanning down from an earlier row depends on this height
            for (int i = rowNumber - 1; i >= 0; i--) {
                TableRowView rv = table.getRow(i);
                if (rv != null && rv.hasRowSpans) {
                    rv.preferenceChanged(null, false, true);
                    break;
                }
            }
        }
    }

    protected SizeRequirements calculateMajorAxisRequirements(int axis, SizeRequirements r) {
        // The passed r is ignored; every row reports the table's total column width, so all rows
        // get the same width, and with no table all sizes are 0.
        SizeRequirements req = new SizeRequirements();
        TableView table = getTable();
        if (table != null) {
            req.minimum = table.totalColumnRequirements.minimum;
            req.maximum = table.totalColumnRequirements.maximum;
            req.preferred = table.totalColumnRequirements.preferred;
        }
        req.alignment = 0f;
        return req;
    }

    public float getMinimumSpan(int axis) {
        TableView table = getTable();
        if (axis == View.X_AXIS && table != null) {
            // The row's own insets are added, e.g. a table total of 300 with insets of 2 and 2
            // gives 304.
            return table.totalColumnRequirements.minimum + getLeftInset() + getRightInset();
        }
        return super.getMinimumSpan(axis);
    }

    public float getMaximumSpan(int axis) {
        if (axis == View.X_AXIS) {
            return Integer.MAX_VALUE;
        }
        return super.getMaximumSpan(axis);
    }

    public float getPreferredSpan(int axis) {
        TableView table = getTable();
        if (axis == View.X_AXIS && table != null) {
            return table.totalColumnRequirements.preferred + getLeftInset() + getRightInset();
        }
        return super.getPreferredSpan(axis);
    }

    /**
     * The height of the row: that of its tallest cell spanning one row.
     */
    protected SizeRequirements calculateMinorAxisRequirements(int axis, SizeRequirements r) {
        long min = 0;
        long pref = 0;
        long max = 0;
        // Recomputed on every call; preferenceChanged reads it on this row and on earlier rows.
        hasRowSpans = false;
        TableView table = getTable();
        int n = getViewCount();
        for (int i = 0; i < n; i++) {
            View v = getView(i);
            // A spanning cell also covers rows below, so only its maximum counts here; e.g. single
            // cells preferring 20 and 30 beside a spanning one preferring 80 give a row preference
            // of 30.
            if (table != null && table.getRowSpan(v) > 1) {
                hasRowSpans = true;
                max = Math.max((int) v.getMaximumSpan(axis), max);
            } else {
                min = Math.max((int) v.getMinimumSpan(axis), min);
                pref = Math.max((int) v.getPreferredSpan(axis), pref);
                max = Math.max((int) v.getMaximumSpan(axis), max);
            }
        }
        if (r == null) {
            r = new SizeRequirements();
            r.alignment = 0.5f;
        }
        r.preferred = (int) pref;
        r.minimum = (int) min;
        r.maximum = (int) max;
        return r;
    }

    /**
     * Places each cell on the column (or columns) it takes in the table.
     */
    protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
        TableView table = getTable();
        if (table == null) {
            super.layoutMajorAxis(targetSpan, axis, offsets, spans);
            return;
        }
        int[] columnSpans = table.columnSpans;
        int[] columnOffsets = table.columnOffsets;
        int col = 0;
        int ncells = getViewCount();
        for (int cell = 0; cell < ncells; cell++) {
            View cv = getView(cell);
            if (!(cv instanceof StyledParagraphView)) {
                offsets[cell] = 0;
                spans[cell] = 0;
                continue;
            }
            while (isOccupied(col)) {
                col++;
            }
            int colSpan = table.getColumnSpan(cv);
            // Example: columns of 50, 60 and 70 with a cellSpacing of 2 and a cell at column 0
            // spanning two give a span of 50 + 60 + 2 = 112 at column 0's offset; a span past the
            // last column stops there, and a cell starting beyond it gets 0.
            if (col < columnSpans.length) {
                spans[cell] = columnSpans[col];
                offsets[cell] = columnOffsets[col];
                for (int j = 1; j < colSpan && col + j < columnSpans.length; j++) {
                    spans[cell] += columnSpans[col + j] + table.cellSpacing;
                }
            } else {
                spans[cell] = 0;
                offsets[cell] = 0;
            }
            col += colSpan;
        }
    }

    /**
     * Gives cells spanning several rows the height of all those rows.
     */
    protected void layoutMinorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
        // super gives each cell the row's height first; cells spanning rows then get the height
        // down to their last row, capped at the table's last row, e.g. rowspan 5 from row 1 of 4
        // rows reaches row 3, while their offsets stay at the row's top.
        super.layoutMinorAxis(targetSpan, axis, offsets, spans);
        TableView table = getTable();
        if (table == null) {
            return;
        }
        int ncells = getViewCount();
        for (int cell = 0; cell < ncells; cell++) {
            int rowSpan = table.getRowSpan(getView(cell));
            if (rowSpan > 1) {
                int row1 = Math.min(rowNumber + rowSpan - 1, table.getRowCount() - 1);
                spans[cell] = table.getMultiRowSpan(rowNumber, row1);
            }
        }
    }

    public int getResizeWeight(int axis) {
        return 1;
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
        // End offsets are exclusive, so the row's end position is mapped to the last cell; an
        // empty row gives null.
        if (pos == getEndOffset() && n > 0) {
            if (a != null) {
                childAllocation(n - 1, a);
            }
            return getView(n - 1);
        }
        return null;
    }

    public void changedUpdate(DocumentEvent e, Shape a, ViewFactory f) {
        super.changedUpdate(e, a, f);
        int pos = e.getOffset();
        // Styles are reread only when the change covers the whole row, e.g. a row at 10..30 and a
        // change at 5 of length 30, which ends at 35.
        if (pos <= getStartOffset() && (pos + e.getLength()) >= getEndOffset()) {
            setPropertiesFromAttributes();
        }
    }

    public void paint(Graphics g, Shape allocation) {
        Rectangle a = allocation.getBounds();
        if (painter != null) {
            painter.paint(g, a.x, a.y, a.width, a.height, this);
        }
        super.paint(g, a);
    }
}
