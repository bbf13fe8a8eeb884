/*
 * Runnable that makes a CssBlockView create its child views using the ViewFactory given at
 * construction.
 */
package obnotia.administration.renderers;

import javax.swing.text.ViewFactory;

class ViewFactoryTask implements Runnable {
    private final ViewFactory factory;
    private final CssBlockView view;

    ViewFactoryTask(CssBlockView aView, ViewFactory aFactory) {
        this.view = aView;
        this.factory = aFactory;
    }

    public void run() {
        this.view.createChildViews(this.factory);
    }
}
