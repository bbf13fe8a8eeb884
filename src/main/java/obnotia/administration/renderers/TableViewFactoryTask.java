/*
 * Binds a TableView to the ViewFactory it should rebuild with, so buildChildren can be passed
 * anywhere a Runnable is accepted; both references are fixed at construction.
 */
package obnotia.administration.renderers;

import javax.swing.text.ViewFactory;

/**
 * Deferred call: target rebuilds its children with viewFactory only when run executes.
 */
class TableViewFactoryTask implements Runnable
{
    private final ViewFactory viewFactory;
    private final TableView target;

    TableViewFactoryTask(TableView target, ViewFactory viewFactory)
    {
        this.target = target;
        this.viewFactory = viewFactory;
    }


    public void run()
    {
        target.buildChildren(viewFactory);
    }
}
