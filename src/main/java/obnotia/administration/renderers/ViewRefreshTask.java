/*
 * Runnable that reports a preference change on a CssBlockView for the vertical axis only, with no
 * child view given.
 */
package obnotia.administration.renderers;

class ViewRefreshTask implements Runnable {
    private final CssBlockView view;

    ViewRefreshTask(CssBlockView aView) {
        this.view = aView;
    }

    public void run() {
        view.preferenceChanged(null, false, true);
    }
}
