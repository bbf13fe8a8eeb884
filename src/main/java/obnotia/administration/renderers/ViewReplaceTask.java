/*
 * Runnable that replaces length child views of a table view at offset with the given views; when
 * offset is the index of the table element's last child, it also clears the table's lastRowPending
 * flag.
 */
package obnotia.administration.renderers;

import javax.swing.text.View;

class ViewReplaceTask implements Runnable
{
    private final int offset;
    private final int length;
    private final View[] views;
    private final TableView target;

    ViewReplaceTask(TableView target, int offset, int length, View[] views)
    {
        this.target = target;
        this.offset = offset;
        this.length = length;
        this.views = views;
    }


    public void run()
    {
        target.replace(offset, length, views);

        //  If the last row was replaced
        if(offset == target.getElement().getElementCount() - 1)
            //  clear the pending state
            target.lastRowPending = false;
    }
}
