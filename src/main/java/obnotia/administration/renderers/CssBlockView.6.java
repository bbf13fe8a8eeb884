package obnotia.administration.renderers;

import java.awt.Rectangle;
import java.util.Vector;
import javax.swing.text.View;
import javax.swing.text.html.BlockView;

public class CssBlockView extends BlockView implements MarginView
{ 
    boolean active = false;

    boolean borderPainted;

    boolean selected;

    int[] xOffsets = new int[0];

    int[] yOffsets = new int[0];

    int[] widths = new int[0];

    int[] heights = new int[0];

    // Area of the child being laid out.
    Rectangle childArea = new Rectangle();

    // Area of a sibling that may overlap the child.
    Rectangle otherArea = new Rectangle();
	
	/**
	 * Narrows the child at currentIndex by the width of every preceding,
	 * non-floated sibling whose area overlaps it.
	 * 
	 * @param floats
     *            The Vector containing the indices of the children to check
     * @param currentIndex
     *            The index of the child to narrow
     * @param y
     *            The y location of the child
     * @param lookLeft
     *            Whether the child is moved right past the overlapping sibling
     * @return y, unchanged
     */
    int layoutFloats(Vector floats, int currentIndex, int[] yOffset, 
    				 int[] heights, int y, boolean lookLeft) 
    {
        childArea.x = xOffsets[currentIndex];
        // The given y is used, not the child's stored offset.
        childArea.y = y;
        childArea.width = widths[currentIndex];
        // The parameter heights shadows this field, so this.heights is needed to read the view's
        // own heights.
        childArea.height = this.heights[currentIndex];
        
        for(int i=0; i<floats.size(); i++) 
        {
            int idx = ((Integer)floats.elementAt(i)).intValue();
            
            // The child is never narrowed by itself.
            if(idx == currentIndex) continue;

            // Floated siblings are skipped.
            if((getView(idx) instanceof MarginView) && 
                        ((MarginView) getView(idx)).isFloated()) 
                continue;

            otherArea.x = xOffsets[idx];
            otherArea.y = yOffsets[idx];
            otherArea.width = widths[idx];
            otherArea.height = this.heights[idx];

            if(otherArea.height == 0)
                continue;

            // Zero-sized areas cannot overlap, so they are skipped before the intersection test.
            if(otherArea.width == 0 || childArea.width == 0 || childArea.height == 0)
                continue;

            if(otherArea.intersection(childArea).isEmpty())
                continue;

            // Otherwise the child is narrowed by the sibling's full width and keeps its x.
            if (lookLeft) 
            {
                // The child keeps its right edge and starts after the sibling; child x=10 width
                // 100 and sibling x=0 width 40 give width 70 at x=40.
                widths[currentIndex] -= (otherArea.x + otherArea.width - xOffsets[currentIndex]);
                xOffsets[currentIndex] = otherArea.x + otherArea.width;
            }
            else 
                widths[currentIndex] -= otherArea.width;
        }
        
        return y;
    }
    
    int getFloatSpan() 
    {				
        int bottom = 0;
		
        // The result is the largest sum over floated block-like children, or 0 when there are
        // none.
        for(int i=0; i<getViewCount(); i++) 
        {
            View col = getView(i);
            
            boolean overhang = (col instanceof MarginView) && 
                               (((MarginView) col).isFloated());
            
            if(overhang && CssLayoutUtil.isBlockLike(col)) 
            {            	
            	int width = ((MarginView) col).getPaddingRight();
            	
                int span = getSpan(Y_AXIS, i);
                
                if(width + span > bottom)
                    bottom = width + span;
            }
        }
        
        return bottom;
    }
    
    protected void setChildSpan(int targetIndex, int axis,
			int[] offsetsFromSpans, int[] temporaryStorageOfSpans,
			int currentIndex, View child, int offset) 
	{
		// The preferred span is truncated to an int.
		temporaryStorageOfSpans[currentIndex] = (int)child.getPreferredSpan(axis);
		offsetsFromSpans[currentIndex] = offset;
	}
}
