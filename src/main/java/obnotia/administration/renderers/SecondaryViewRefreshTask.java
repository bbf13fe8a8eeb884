/*
 * Runnable that reports a preference change on a CssParagraphView for the vertical axis only, with
 * no child view given.
 */
package obnotia.administration.renderers;

class SecondaryViewRefreshTask implements Runnable {
    private final CssParagraphView view;
    SecondaryViewRefreshTask(CssParagraphView aView) {
        this.view = aView;
    }

    public void run() {
        this.view.preferenceChanged(null, false, true);
    }
}
