/*
 * Calls preferenceChanged on the renderer's htmlView with a null child and both axes flagged, so
 * layout is redone horizontally and vertically.
 */
package obnotia.administration.renderers;

/**
 * Tells the renderer's view, on the event thread, that its preferred size
 * changed (e.g. once a background image is loaded).
 */
class RepaintTask implements Runnable {
    private final BackgroundRenderer renderer;

    RepaintTask(BackgroundRenderer renderer) {
        this.renderer = renderer;
    }

    public void run() {
        renderer.htmlView.preferenceChanged(null, true, true);
    }
}
