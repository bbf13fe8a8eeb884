package obnotia.administration.renderers;

import java.awt.print.PageFormat;

import javax.accessibility.AccessibleContext;
import javax.swing.JEditorPane;
import javax.swing.JViewport;

/**
 * The editor's text pane, the container its views see. Page format and
 * preview mode are those of the owning editor.
 */
public class DocumentContainer extends JEditorPane {

    private final HtmlEditor owner;

    /** Scale of the body's layout width (1 = none). */
    public double zoomFactor = 1.0;

    /** Whether the content is laid out to the width of the visible area. */
    boolean wordWrap = true;

    public DocumentContainer(HtmlEditor owner) {
        super();
        this.owner = owner;
    }

    public HtmlEditor getOwner() {
        return owner;
    }

    public PageFormat getPageFormat() {
        return owner.getPageFormat();
    }

    public boolean isPreviewMode() {
        return owner.previewMode;
    }

    public void setWordWrap(boolean wrap) {
        wordWrap = wrap;
        revalidate();
    }

    /** True when the pane wraps its content to the width of its viewport. */
    public boolean tracksViewportWidth() {
        return wordWrap && getParent() instanceof JViewport;
    }

    public boolean getScrollableTracksViewportWidth() {
        return tracksViewportWidth();
    }

    /** The body is no wider than the viewport. */
    public boolean isWidthLimited() {
        return tracksViewportWidth();
    }

    /** Blocks are cut to the width they are given. */
    public boolean isStrictWidth() {
        return tracksViewportWidth();
    }

    /** Blocks are fitted into the width they are given. */
    public boolean isFitWidth() {
        return tracksViewportWidth();
    }

    public AccessibleContext getAccessibleContext() {
        if (accessibleContext == null) {
            accessibleContext = new AccessibleEditor(this);
        }
        return accessibleContext;
    }
}
