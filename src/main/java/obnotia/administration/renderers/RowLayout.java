/*
 * Supplies row heights to the generic span layout for a table view, adding the extra height that
 * cells spanning several rows need. computeSpans walks the rows and, for each cell with a row span
 * above 1, calls distribute to spread the cell's preferred height over the rows it covers, keeping
 * per-row extras in resolved. setArrays must bind the shared offset and span arrays before their
 * accessors run; setIndex then selects the row those accessors and the size getters work on.
 */
package obnotia.administration.renderers;

import javax.swing.text.View;

class RowLayout extends SpanLayout
{
    TableView owner;
    private int index;
    /**
     * Extra height per row needed by spanning cells; allocated only by computeSpans, and null when
     * the table has no row spans.
     */
    private int[] resolved;
    private int[] offsets;
    private int[] spans;



    //-------------------------------------------------------------------
    //
    //  Constructors
    //
    //-------------------------------------------------------------------

    RowLayout(TableView owner)
    {
        this.owner = owner;
    }





    //--------------------------------------------------------------------
    //
    //  Computes the extra row heights needed by cells
    //  spanning several rows
    //
    //--------------------------------------------------------------------


    void computeSpans()
    {
        if(owner.hasRowSpans)
        {
            int rows = owner.getRowCount();
            resolved = new int[rows];
            for(int i = 0; i < rows; i++)
            {
                TableRowView row = owner.getRow(i);
                if(row.hasRowSpans)
                {
                    int columns = row.getViewCount();

                    for(int k = 0; k < columns; k++)
                    {
                        View cell = row.getView(k);
                        int rowSpan = owner.getRowSpan(cell);
                        // Only cells covering more than one row add demand, and their preferred
                        // height along Y is what the covered rows must hold together.
                        if(rowSpan > 1)
                            distribute( (int) cell.getPreferredSpan(View.Y_AXIS), rowSpan, i );

                    }
                }
            }
        }
        else
            resolved = null;
    }

    /**
     * Spreads cellHeight over rows start to start+span-1, clipped to the row count. Rows of
     * 30, 30 and 20 under a 100 cell leave 20 extra: the first row gets 8 and the others 6 each.
     */
    void distribute(int cellHeight, int span, int start)
    {
        int used = 0;

        // A span running past the last row is clipped; a start at or beyond the row count does
        // nothing.
        int end = start + span;
        if(end > getCount())
        {
            span = getCount() - start;
            if(span < 1)
                return;
        }

        for(int i = 0; i < span; i++)
        {
            end = start + i;
            TableRowView row = owner.getRow( end );
            used = (int) (used + row.getPreferredSpan(View.Y_AXIS));
        }

        int rest;
        int each, adjust;

        // Rows already tall enough together leave resolved unchanged.
        if(cellHeight > used)
        {
            rest = cellHeight - used;

            each = rest / span;
            adjust = rest - each * span;
            adjust += each;

            owner.getRow(start);

            // Taking the maximum keeps the largest demand when several spanning cells cover the
            // same row, rather than adding them up.
            resolved[start] = Math.max( resolved[start], adjust );

            for(used = 1; used < span; used++)
            {
                resolved[start + used] = Math.max(
                    resolved[start + used], each );
            }
        }
    }



    //--------------------------------------------------------------------
    //
    //  Layouts rows
    //
    //--------------------------------------------------------------------

    void setArrays(int[] offsets, int[] spans)
    {
        this.offsets = offsets;
        this.spans = spans;
    }

    /**
     * Offsets and spans are stored by the row's own rowIndex, not the selected index; with no row
     * the setters do nothing and the getters return 0.
     */
    void setOffset(int offset)
    {
        TableRowView row = owner.getRow(index);
        if(row != null)
            offsets[row.rowIndex] = offset;
    }

    int getOffset()
    {
        TableRowView row = owner.getRow(index);
        if(row != null)
            return offsets[row.rowIndex];
        else
            return 0;
    }

    void setSpan(int span)
    {
        TableRowView row = owner.getRow(index);
        if(row != null)
            spans[row.rowIndex] = span;
    }

    int getSpan()
    {
        TableRowView row = owner.getRow(index);
        if(row != null)
            return spans[row.rowIndex];
        else
            return 0;
    }

    int getCount()
    {
        return owner.rows.size();
    }

    void setIndex(int i)
    {
        index = i;
    }

    /**
     * Minimum, preferred and maximum are the same value, so rows neither stretch nor shrink.
     */
    float getMinimumSpan(float parentAxis)
    {
        return getPreferredSpan(parentAxis);
    }

    float getPreferredSpan(float width)
    {
        TableRowView row = owner.getRow( index );

        //  no row at this index
        if(row == null)
            return 0;

        // Row height plus its spanning extra plus spacing on both sides: a 30 high row with 6
        // extra and spacing 2 reports 30 + 6 + 4 = 40.
        int value = (resolved == null ? 0 : resolved[index]) + 2 * owner.cellSpacing;
        return row.getPreferredSpan( owner.getAxis() ) + value;
    }

    float getMaximumSpan(float f)
    {
        return getPreferredSpan(f);
    }

    float getSpacing()
    {
        return owner.cellSpacing;
    }

    float getMargin()
    {
        return owner.cellSpacing;
    }

    /**
     * Rows always report state 0.
     */
    int getState()
    {
        return 0;
    }
}
