/*
 * Works out table column widths from the CSS width attributes on cells, then serves them one
 * column at a time to a generic span layout. initialize binds the shared offset and span arrays
 * and runs layout, which marks columns with an explicit width in flags and turns percentage widths
 * into pixel widths in resolved. Callers then pick a column with setIndex and use the accessors,
 * whose size getters prefer a nonzero resolved width over the owner's column requirements.
 */
package obnotia.administration.renderers;

import javax.swing.text.AttributeSet;
import javax.swing.text.View;
import javax.swing.text.html.CSS;

class ColumnLayout extends SpanLayout
{
    /**
     * Table whose columnRequirements fixes the column count and supplies the fallback minimum,
     * preferred and maximum widths.
     */
    TableView owner;
    private int index;
    /**
     * Pixel width per column from layout, 0 where none; null before the first layout, after reset
     * or when layout gives up, so the size getters use the requirements alone.
     */
    private int[] resolved;
    /**
     * 1 for each column some cell gave an explicit width in the last layout, else 0; created by
     * layout, so getState needs initialize first.
     */
    private int[] flags;
    private int[] offsets;
    private int[] spans;



    //-------------------------------------------------------------------
    //
    //  Constructors
    //
    //-------------------------------------------------------------------

    public ColumnLayout(TableView owner)
    {
        this.owner = owner;
    }

    /**
     * Only the resolved widths are dropped; flags and the offset and span arrays keep their
     * contents.
     */
    void reset()
    {
        resolved = null;
    }




    //--------------------------------------------------------------------
    //
    //  Layouts columns
    //
    //--------------------------------------------------------------------

    private void layout(int width)
    {
        try
        {
            int i;

            flags = new int[owner.columnRequirements.length];
            for(i = 0; i < owner.columnRequirements.length; i++)
                flags[i] = 0;


            if(owner.hasColumnWidths)
                resolved = new int[owner.columnRequirements.length];

            resolved = new int[owner.columnRequirements.length];

            int rows = owner.getRowCount();
            int unresolved[] = new int[owner.columnRequirements.length];

            // Each row is measured on its own: totalPixels and totalPercent restart at zero, while
            // resolved keeps the widest value any row asked for.
            for(i = 0; i < rows; i++)
            {
                int totalPixels = 0;
                float totalPercent = 0;
                TableRowView row = owner.getRow(i);
                int columns = row.getViewCount();

                // col is the grid column and j the child view; col runs ahead of j wherever
                // spanning cells from earlier rows occupy positions in this row.
                for(int col = 0, j = 0; j < columns; j++)
                {

                    View cell = row.getView(j);
                    boolean isCell = cell instanceof StyledParagraphView;


                    //  skip views that are not cells
                    if(!isCell)
                        continue;

                    //  skip allocated columns
                    while(row.isOccupied(col))
                        col++;


                    owner.getRowSpan(cell);

                    int colspan = owner.getColumnSpan(cell);
                    AttributeSet attributes = cell.getAttributes();
                    Object width_ = attributes.getAttribute(CSS.Attribute.WIDTH);

                    if(width_ == null)
                        width_ = attributes.getAttribute(CssProperty.WIDTH);


                    if(width_ != null)
                    {
                        String asString = width_.toString();
                        boolean percent = asString.endsWith( "%" );

                        //  Compute pixel value
                        float spanPixels = CssLayoutUtil.parseLength(width_.toString());

                        //  Total column is wider than table
                        if(totalPixels + spanPixels > width)
                        {
                            // A width that pushes the row past the table width abandons the whole
                            // pass, leaving every column on its requirements.
                            resolved = null;
                            return;
                        }


                        float spanPercent = 0;


                        // For a percentage, spanPixels is normally replaced by the table-width
                        // share split over the spanned columns, so 25% of a 400 table across
                        // colspan 2 gives 50 per column.
                        if(percent)
                        {
                            spanPercent = Float.parseFloat(
                                                              width_.toString().substring(
                                                                  0, width_.toString().indexOf("%") ) ) / 100;

                            totalPercent += spanPercent;

                            if(spanPercent > 1)
                            {
                                spanPercent = 1;
                                spanPixels = spanPercent;
                            }

                            if(spanPercent == 1  &&  columns == 1)
                                spanPercent /= (float) colspan;

                            //  Total percent is >100%
                            if(totalPercent > 1  &&  j > 0)
                            {
                                // Past 100% the cell needs its current resolved width or its
                                // minimum span, taken from an earlier resolved entry that exceeds
                                // it by more than its minimum: 300 with minimum 50 gives up 100
                                // and keeps 200; if none qualifies the pass is abandoned.
                                spanPixels = Math.max(resolved[col], Math.round(cell.getMinimumSpan(View.X_AXIS)));

                                boolean found = false;
                                for(int prev = j - 1; prev >= 0; prev--)
                                {
                                    int minimum = Math.round(row.getView(prev).getMinimumSpan(View.X_AXIS));
                                    if(unresolved[prev] < minimum)
                                        unresolved[prev] = minimum;

                                    //  take the space from a wider previous column
                                    if(resolved[prev] > spanPixels  &&  resolved[prev] - spanPixels > minimum)
                                    {
                                        resolved[prev] = resolved[prev] - Math.round(spanPixels);
                                        totalPixels -= Math.round(spanPixels);
                                        resolved[col] = Math.round(spanPixels);
                                        totalPixels += resolved[col];
                                        found = true;
                                        break;
                                    }
                                }

                                if(!found)
                                {
                                    resolved = null;
                                    return;
                                }
                            }
                            else
                                spanPixels = spanPercent * width / colspan;
                        }

                        // Every spanned column is marked in flags; percentage widths are also
                        // written into resolved, keeping the larger of this and any earlier row's
                        // value, while pixel widths only add to the row total.
                        for(int k = 0; k < colspan; k++)
                        {
                            if(percent  &&  resolved != null)
                            {
                                //  column lies beyond the table
                                if(col + k >= resolved.length)
                                    break;
                                resolved[col + k] = Math.max( resolved[col + k], Math.round(spanPixels) );
                                if(spanPercent < 1  &&  resolved[col + k] + totalPixels > width)
                                {
                                }
                                totalPixels += resolved[col + k];

                                //  fill the remaining width
                                if(col + k == columns  &&  totalPixels < width  &&  colspan == 1)
                                {
                                    // When this holds, the column absorbs what is left so the row
                                    // total reaches the table width exactly.
                                    resolved[col + k] += width - totalPixels;
                                    totalPixels += width - totalPixels;
                                }
                            }
                            else
                                totalPixels = (int) (totalPixels + spanPixels);

                            flags[col + k] = 1;
                        }
                    }


                    col += colspan - 1;
                    col++;
                }
            }

        }
        catch(Throwable e)
        {
            // Failures are printed and swallowed; resolved and flags keep whatever the walk had
            // reached.
            e.printStackTrace();
        }
    }


    /**
     * Must run before any accessor: it binds the arrays that setOffset and setSpan write in place
     * for the current column and runs the width pass against the given table width.
     */
    public void initialize(int[] offsets, int[] spans, int width)
    {
        this.offsets = offsets;
        this.spans = spans;
        layout(width);
    }

    int getCount()
    {
        return owner.columnRequirements.length;
    }

    void setIndex(int i)
    {
        index = i;
    }

    void setOffset(int offset)
    {
        offsets[index] = offset;
    }

    int getOffset()
    {
        return offsets[index];
    }

    void setSpan(int span)
    {
        spans[index] = span;
    }

    int getSpan()
    {
        return spans[index];
    }

    /**
     * A resolved width only ever raises the requirement: resolved 120 against a minimum of 80
     * gives 120, while 0 or no resolved array gives the requirement.
     */
    float getMinimumSpan(float parentAxis)
    {
        if(resolved != null  &&  resolved[index] != 0)
            return Math.max(resolved[index], owner.columnRequirements[index].minimum);

        return owner.columnRequirements[index].minimum;
    }

    float getPreferredSpan(float parentAxis)
    {
        if(resolved != null  &&  resolved[index] != 0)
            return Math.max(resolved[index], owner.columnRequirements[index].preferred);

        return owner.columnRequirements[index].preferred;
    }

    /**
     * With a resolved width the maximum is also capped by the argument: resolved 120, requirement
     * maximum 80 and parentAxis 100 give 100; otherwise no cap applies.
     */
    float getMaximumSpan(float parentAxis)
    {
        if(resolved != null  &&  resolved[index] != 0)
        {
            float max = Math.max(resolved[index], owner.columnRequirements[index].maximum);
            return parentAxis < max ? parentAxis : max;
        }

        return owner.columnRequirements[index].maximum;
    }


    float getSpacing()
    {
        return owner.cellSpacing;
    }

    float getMargin()
    {
        return owner.cellSpacing;
    }

    int getState()
    {
        return flags[index];
    }
}
