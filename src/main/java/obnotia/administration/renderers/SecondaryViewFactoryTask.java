/*
 * Runnable that makes a TableRowView create its child views using the ViewFactory given at
 * construction.
 */
package obnotia.administration.renderers;

import javax.swing.text.ViewFactory;

class SecondaryViewFactoryTask implements Runnable {
    private final ViewFactory factory;
    private final TableRowView view;
    SecondaryViewFactoryTask(TableRowView aView, ViewFactory aFactory) {
        this.view = aView;
        this.factory = aFactory;
    }

    public void run() {
        this.view.createChildViews(this.factory);
    }
}
