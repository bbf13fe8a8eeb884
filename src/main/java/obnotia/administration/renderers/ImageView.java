/*
 * Renders an HTML IMG element in a Swing text view: the image URL comes from SRC and the document
 * base, and the image is taken from a shared cache, loaded in the calling thread or loaded on a
 * daemon thread, then sized and painted with its border and spacing. Changes are recorded as bits
 * in flags, and updateImage, called first by paint, layout and attribute access, acts on
 * RELOAD_IMAGE_FLAG and RELOAD_FLAG, so work after changedUpdate or setParent happens lazily. An
 * ImageObserver gets size, frame and error reports and starts a relayout through
 * safePreferenceChanged, which always runs preferenceChanged on the event dispatch thread. Until
 * pixels arrive a loading icon is painted; without an image, a missing-image icon and the ALT text
 * view take its place.
 */
package obnotia.administration.renderers;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessController;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.LayeredHighlighter;
import javax.swing.text.Position;
import javax.swing.text.StyledDocument;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

/**
 * The view of an IMG element. The image named by SRC is loaded relative to the document base,
 * sized from WIDTH and HEIGHT (or its own size) and painted; while it loads a loading icon is shown,
 * and when it cannot be loaded an icon and the ALT text.
 */
public class ImageView extends View {

    /**
     * Bits of flags: LOADING while a load is under way, LINK when an enclosing anchor has HREF,
     * WIDTH and HEIGHT when the attribute gave a positive size, RELOAD to reread attributes,
     * RELOAD_IMAGE to load the image again, and SYNC_LOAD to load in the calling thread.
     */
    static final int LOADING_FLAG = 1;
    static final int LINK_FLAG = 2;
    static final int WIDTH_FLAG = 4;
    static final int HEIGHT_FLAG = 8;
    static final int RELOAD_FLAG = 16;
    static final int RELOAD_IMAGE_FLAG = 32;
    static final int SYNC_LOAD_FLAG = 64;

    /**
     * Size of the image area when neither the attributes nor the image give one; DEFAULT_WIDTH is
     * also the room kept for the icon before the ALT text, and DEFAULT_BORDER applies to linked
     * images without BORDER.
     */
    static final int DEFAULT_WIDTH = 38;
    static final int DEFAULT_HEIGHT = 38;
    static final int DEFAULT_BORDER = 2;

    /** The id of the image last tracked by mediaTracker. */
    static int imageId;
    /**
     * Static, so shared by every ImageView; reloadImage takes a URL found in imageCache directly
     * instead of loading it again.
     */
    static MediaTracker mediaTracker;
    /** The images loaded so far, by URL. */
    static Hashtable imageCache = new Hashtable();

    /**
     * Current image, or null while absent, unloaded or failed; ImageLoadHandler ignores reports
     * for any other image.
     */
    Image image;
    ImageObserver imageObserver;
    /**
     * Cleared on every reload; notifyFallbackLoaded waits on the image only while this is false.
     */
    boolean trackingStarted;
    /** The width the image is drawn with. */
    public int declaredWidth;
    /**
     * Size of the image area without insets, set by updateSize and by imageUpdate from the
     * attribute, image or default size.
     */
    int viewWidth;
    int viewHeight;
    /**
     * Writes happen under this view's monitor, because imageUpdate also changes flags and runs on
     * image-loading threads.
     */
    int flags;
    /**
     * Each inset is HSPACE or VSPACE plus borderSize, so the border is drawn inside the insets.
     */
    int leftInset;
    int rightInset;
    int topInset;
    int bottomInset;
    int borderSize;
    Color borderColor;
    /**
     * Y-axis alignment from ALIGN: 0 for top, 0.5 for middle, 1 otherwise.
     */
    float verticalAlignment;
    /** The allocation of the last paint. */
    Rectangle drawBounds = new Rectangle();
    Rectangle lastAllocation = new Rectangle();
    private AttributeSet attributes;
    private View altView;
    /**
     * Host component taken in setParent; repaint and paintSelected use it.
     */
    private Container container;

    public ImageView(Element elem) {
        super(elem);
        imageObserver = new ImageLoadHandler();
        // Both reload bits start set, so the first updateImage loads the image and reads the
        // attributes.
        flags = RELOAD_FLAG | RELOAD_IMAGE_FLAG;
    }

    // --- the image ------------------------------------------------------------

    public String getAltText() {
        Object alt = getElement().getAttributes().getAttribute(HTML.Attribute.ALT);
        return alt == null ? null : alt.toString();
    }

    /**
     * The URL of the SRC attribute, relative to the base of the document; null when there is none.
     */
    public URL getImageUrl() {
        Object src = getElement().getAttributes().getAttribute(HTML.Attribute.SRC);
        if (src == null) {
            return null;
        }
        // A relative SRC is resolved against the document base; a malformed result gives null,
        // which reloadImage treats as no image.
        try {
            return new URL(((HTMLDocument) getDocument()).getBase(), src.toString());
        } catch (MalformedURLException e) {
            return null;
        }
    }

    public Image getImage() {
        // A pending reload starts before the image is returned, so the result can still be null
        // while an asynchronous load runs.
        updateImage();
        return image;
    }

    public Icon getLoadingIcon() {
        // Both icons come from the look-and-feel defaults and can be null, which paint checks.
        return (Icon) UIManager.getLookAndFeelDefaults().get("html.pendingImage");
    }

    Icon getNoImageIcon() {
        return (Icon) UIManager.getLookAndFeelDefaults().get("html.missingImage");
    }

    public boolean loadsSynchronously() {
        return (flags & SYNC_LOAD_FLAG) != 0;
    }

    public void setLoadsSynchronously(boolean sync) {
        synchronized (this) {
            flags = sync ? (flags | SYNC_LOAD_FLAG) : (flags & ~SYNC_LOAD_FLAG);
        }
    }

    /**
     * Tells whether the image has its size, i.e. enough of it is loaded to be drawn.
     */
    boolean isImageLoaded(Image img) {
        // Image.getWidth and getHeight return -1 until the size is known and register
        // imageObserver, so an unloaded image later reports through ImageLoadHandler.
        return img != null && img.getWidth(imageObserver) > 0 && img.getHeight(imageObserver) > 0;
    }

    /**
     * Tells whether the element of this view is selected in the document.
     */
    boolean isSelected() {
        Document doc = getDocument();
        // Only a RenderFlags document carries a selection; any other document means not selected.
        return doc instanceof RenderFlags && ((RenderFlags) doc).selectedElements != null
            && ((RenderFlags) doc).selectedElements.contains(getElement());
    }

    /**
     * Tells whether the image floats left or right of the text, by its ALIGN attribute or its style.
     */
    public boolean isFloating() {
        Object align = getElement().getAttributes().getAttribute(HTML.Attribute.ALIGN);
        // ALIGN is matched case-insensitively here; without left or right the style sheet decides.
        if (align != null && (align.toString().equalsIgnoreCase("left") || align.toString().equalsIgnoreCase("right"))) {
            return true;
        }
        return CssLayoutUtil.isFloating(this, getStyleSheet());
    }

    /**
     * Brings the image and the properties up to date: reloads the image after a change of the
     * element and reads the attributes again after a change of parent.
     */
    void updateImage() {
        // The image is reloaded before the attributes are reread; RELOAD_IMAGE_FLAG is cleared
        // inside reloadImage and RELOAD_FLAG here, so each change is acted on once.
        if ((flags & RELOAD_IMAGE_FLAG) != 0) {
            reloadImage();
        }
        if ((flags & RELOAD_FLAG) != 0) {
            synchronized (this) {
                flags &= ~RELOAD_FLAG;
            }
            setPropertiesFromAttributes();
        }
    }

    private void reloadImage() {
        synchronized (this) {
            // Marks a load under way and drops the explicit-size bits, which updateSize sets again
            // from the current attributes.
            flags = (flags | LOADING_FLAG) & ~(RELOAD_IMAGE_FLAG | WIDTH_FLAG | HEIGHT_FLAG);
            image = null;
            viewWidth = viewHeight = 0;
            trackingStarted = false;
        }
        URL url = getImageUrl();
        Image cached = (url == null) ? null : (Image) imageCache.get(url);
        // With no URL or a cached image the load ends at once; a null image then leads updateSize
        // to build the ALT view.
        if (url == null || cached != null) {
            image = cached;
            finishLoading(this);
        } else if (loadsSynchronously()) {
            // If the URL cannot be opened, the load ends without an image, so the missing icon and
            // ALT text are shown.
            if (canOpen(url)) {
                new LoadImageFallbackTask(this, url).run();
            } else {
                finishLoading(this);
            }
        } else {
            // the default (or given) size holds while the image loads
            updateSize();
            Thread loader = new Thread(new LoadImageTask(this, url));
            // A daemon thread does not keep the JVM running after the UI has ended.
            loader.setDaemon(true);
            loader.start();
        }
    }

    /**
     * Tells whether a stream can be opened on the URL.
     */
    private boolean canOpen(URL url) {
        try {
            // The stream is opened and closed only to test the URL; any exception, including close
            // on a null stream, counts as failure.
            InputStream in = (InputStream) AccessController.doPrivileged(new OpenStreamAction(this, url.openConnection()));
            in.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Ends a load: the size is worked out from the attributes and the image.
     */
    static void finishLoading(ImageView view) {
        synchronized (view) {
            // LOADING_FLAG is cleared before updateSize, so paint and getPreferredSpan treat a
            // still-null image as missing rather than loading.
            view.flags &= ~LOADING_FLAG;
        }
        view.updateSize();
    }

    /**
     * A load on another thread has ended: the layout is redone with the new size.
     */
    static void notifyLoaded(ImageView view) {
        // Only schedules a relayout; safePreferenceChanged moves it to the event dispatch thread.
        view.safePreferenceChanged();
    }

    /**
     * A load in the calling thread has ended: waits for the pixels so the size is final.
     */
    static void notifyFallbackLoaded(ImageView view) {
        // Skipped when there is no image, tracking already began, the view is not yet in a
        // component, or the size is already known; otherwise the size is recomputed after
        // tracking. The repaint happens in every case.
        if (view.image != null && !view.trackingStarted && view.getContainer() != null && !view.isImageLoaded(view.image)) {
            new TrackImageTask(view, view.image).run();
            view.updateSize();
        }
        view.repaint(0);
    }

    /**
     * Works out the size of the image: WIDTH and HEIGHT when given, else the size of the image,
     * else the default size; without an image the ALT text is shown.
     */
    protected void updateSize() {
        // Unparsable values give -1 and negatives are clamped to 0, so both leave the bit unset
        // and the image size is used.
        int newWidth = getIntAttr(HTML.Attribute.WIDTH, -1);
        int newHeight = getIntAttr(HTML.Attribute.HEIGHT, -1);
        int newFlags = 0;
        if (newWidth > 0) {
            newFlags |= WIDTH_FLAG;
        }
        if (newHeight > 0) {
            newFlags |= HEIGHT_FLAG;
        }
        Image img = image;
        if (img != null) {
            if (newWidth <= 0) {
                newWidth = img.getWidth(imageObserver);
            }
            if (newHeight <= 0) {
                newHeight = img.getHeight(imageObserver);
            }
            // With an explicit dimension, prepareImage starts producing the image at the scaled
            // size; for example, WIDTH=100 on a 200 by 50 image gives a 100 by 50 view with only
            // WIDTH_FLAG set.
            if ((newFlags & (WIDTH_FLAG | HEIGHT_FLAG)) != 0) {
                Toolkit.getDefaultToolkit().prepareImage(img, newWidth, newHeight, imageObserver);
            }
        }
        synchronized (this) {
            // A dimension still unknown (-1 before the image has loaded) or zero falls back to 38.
            viewWidth = newWidth > 0 ? newWidth : DEFAULT_WIDTH;
            viewHeight = newHeight > 0 ? newHeight : DEFAULT_HEIGHT;
            flags |= newFlags;
            declaredWidth = viewWidth;
        }
        // The alternate text view is built only when there is no image.
        if (img == null) {
            updateAltView();
        }
    }

    private void updateAltView() {
        String text = getAltText();
        // Without ALT, any earlier altView is left unchanged.
        if (text != null) {
            View view = new AltTextView(this, getElement(), text);
            synchronized (this) {
                altView = view;
            }
        }
    }

    View getAltView() {
        View view;
        synchronized (this) {
            view = altView;
        }
        // The alt view is attached to this view's parent the first time it is fetched after being
        // built.
        if (view != null && view.getParent() == null) {
            view.setParent(getParent());
        }
        return view;
    }

    private int getIntAttr(HTML.Attribute name, int deflt) {
        AttributeSet attr = getElement().getAttributes();
        if (attr.isDefined(name)) {
            Object val = attr.getAttribute(name);
            if (val != null) {
                try {
                    // For example, " 12 " gives 12, "-3" gives 0, and "12px" fails to parse and
                    // gives deflt.
                    return Math.max(0, Integer.parseInt(val.toString().trim()));
                } catch (NumberFormatException e) {
                    return deflt;
                }
            }
        }
        return deflt;
    }

    private void safePreferenceChanged() {
        // Layout changes run only on the event dispatch thread, and calls from other threads are
        // reposted there. The document read lock stops the element structure from changing while
        // preferenceChanged climbs the view tree.
        if (SwingUtilities.isEventDispatchThread()) {
            Document doc = getDocument();
            if (doc instanceof AbstractDocument) {
                ((AbstractDocument) doc).readLock();
            }
            try {
                preferenceChanged(null, true, true);
            } finally {
                if (doc instanceof AbstractDocument) {
                    ((AbstractDocument) doc).readUnlock();
                }
            }
            repaint(0);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    safePreferenceChanged();
                }
            });
        }
    }

    private void repaint(long delay) {
        // Only the area of the last paint is repainted; before the first paint drawBounds is
        // empty, and before setParent container is null.
        if (container != null && drawBounds != null) {
            container.repaint(delay, drawBounds.x, drawBounds.y, drawBounds.width, drawBounds.height);
        }
    }

    // --- attributes -------------------------------------------------------------

    protected StyleSheet getStyleSheet() {
        return ((HTMLDocument) getDocument()).getStyleSheet();
    }

    public AttributeSet getAttributes() {
        // Runs updateImage first, so attributes pending after a parent change are refreshed before
        // they are returned.
        updateImage();
        return attributes;
    }

    public String getToolTipText(float x, float y, Shape allocation) {
        return getAltText();
    }

    protected void setPropertiesFromAttributes() {
        attributes = getStyleSheet().getViewAttributes(this);
        AttributeSet attr = getElement().getAttributes();
        // An enclosing link shows up as the A tag attribute on the element, and its HREF marks the
        // image as a link.
        AttributeSet anchor = (AttributeSet) attr.getAttribute(HTML.Tag.A);
        boolean link = anchor != null && anchor.isDefined(HTML.Attribute.HREF);
        synchronized (this) {
            flags = link ? (flags | LINK_FLAG) : (flags & ~LINK_FLAG);
        }
        // Example: a linked image with no BORDER and HSPACE=4 gets borderSize 2, and leftInset and
        // rightInset 6.
        borderSize = getIntAttr(HTML.Attribute.BORDER, link ? DEFAULT_BORDER : 0);
        leftInset = rightInset = getIntAttr(HTML.Attribute.HSPACE, 0) + borderSize;
        topInset = bottomInset = getIntAttr(HTML.Attribute.VSPACE, 0) + borderSize;
        // The border uses the foreground colour of the style-sheet view attributes.
        borderColor = ((StyledDocument) getDocument()).getForeground(attributes);
        verticalAlignment = 1.0f;
        Object align = attr.getAttribute(HTML.Attribute.ALIGN);
        if (align != null) {
            // The match is exact and case-sensitive; any other value, including bottom, keeps 1.0.
            if (align.toString().equals("top")) {
                verticalAlignment = 0f;
            } else if (align.toString().equals("middle")) {
                verticalAlignment = 0.5f;
            }
        }
    }

    public void setParent(View parent) {
        View oldParent = getParent();
        super.setParent(parent);
        // container is read after super.setParent, so getContainer sees the new parent.
        container = (parent != null) ? getContainer() : null;
        // Attributes depend on the parent, so a real change marks them to be reread at the next
        // updateImage.
        if (oldParent != parent) {
            synchronized (this) {
                flags |= RELOAD_FLAG;
            }
        }
    }

    public void changedUpdate(DocumentEvent e, Shape a, ViewFactory f) {
        super.changedUpdate(e, a, f);
        synchronized (this) {
            // Any element change reloads both the image and the attributes lazily, and
            // preferenceChanged asks for a new layout.
            flags |= RELOAD_FLAG | RELOAD_IMAGE_FLAG;
        }
        preferenceChanged(null, true, true);
    }

    // --- painting -----------------------------------------------------------------

    public void paint(Graphics g, Shape a) {
        updateImage();
        Rectangle rect = (a instanceof Rectangle) ? (Rectangle) a : a.getBounds();
        // drawBounds keeps this allocation so that repaint can later invalidate just this area.
        lastAllocation.setBounds(rect);
        drawBounds.setBounds(rect);
        Rectangle clip = g.getClipBounds();

        // Highlights go under the frame and image, and the selection outline is drawn last, over
        // everything.
        paintSelected(g, a);
        paintFrame(g, rect);
        if (clip != null) {
            // Clipping to the inner area keeps the image and icons off the border and spacing;
            // this is skipped when the Graphics has no clip.
            g.clipRect(rect.x + leftInset, rect.y + topInset, rect.width - leftInset - rightInset,
                rect.height - topInset - bottomInset);
        }
        Container host = getContainer();
        Image img = image;
        // A sized image is drawn scaled to viewWidth by viewHeight; an unsized image or a load
        // under way shows the loading icon; otherwise the missing-image icon and ALT text are
        // shown.
        if (img != null && isImageLoaded(img)) {
            g.drawImage(img, rect.x + leftInset, rect.y + topInset, viewWidth, viewHeight, imageObserver);
        } else if (img != null || (flags & LOADING_FLAG) != 0) {
            Icon icon = getLoadingIcon();
            if (icon != null) {
                icon.paintIcon(host, g, rect.x + leftInset, rect.y + topInset);
            }
        } else {
            Icon icon = getNoImageIcon();
            if (icon != null) {
                icon.paintIcon(host, g, rect.x + leftInset, rect.y + topInset);
            }
            // The text is skipped when an explicit WIDTH of 38 or less leaves no room beside the
            // icon; for example, WIDTH=30 shows the icon only.
            View view = getAltView();
            // the alternate text is painted beside the default-sized icon
            if (view != null && ((flags & WIDTH_FLAG) == 0 || viewWidth > DEFAULT_WIDTH)) {
                view.paint(g, new Rectangle(rect.x + leftInset + DEFAULT_WIDTH, rect.y + topInset,
                    rect.width - leftInset - rightInset - DEFAULT_WIDTH, rect.height - topInset - bottomInset));
            }
        }
        if (clip != null) {
            // Restores the clip the caller passed in.
            g.setClip(clip.x, clip.y, clip.width, clip.height);
        }
        if (isSelected()) {
            // XOR with white keeps the outline visible on any background; it lies one pixel
            // outside the allocation.
            g.setXORMode(Color.white);
            g.setColor(Color.black);
            g.drawRect(rect.x - 1, rect.y - 1, rect.width + 1, rect.height + 1);
            g.setPaintMode();
        }
    }

    /**
     * Paints the highlights (the text selection) over the image.
     */
    void paintSelected(Graphics g, Shape shape) {
        // Only a JTextComponent with a LayeredHighlighter paints here, and only over this view's
        // offsets.
        if (container instanceof JTextComponent) {
            JTextComponent tc = (JTextComponent) container;
            Highlighter h = tc.getHighlighter();
            if (h instanceof LayeredHighlighter) {
                ((LayeredHighlighter) h).paintLayeredHighlights(g, getStartOffset(), getEndOffset(), shape, tc, this);
            }
        }
    }

    /**
     * Paints the border: BORDER pixels wide, or one pixel round a missing image.
     */
    void paintFrame(Graphics g, Rectangle rect) {
        Color color = borderColor;
        // A missing image always gets a one-pixel frame, even with borderSize 0. Example:
        // borderSize 2, HSPACE 3 and width 50 give xOffset 3, so rectangles start at x+3 with
        // width 43 and at x+4 with width 41.
        if ((borderSize > 0 || image == null) && color != null) {
            int xOffset = leftInset - borderSize;
            int yOffset = topInset - borderSize;
            g.setColor(color);
            int n = (image == null) ? 1 : borderSize;
            for (int i = 0; i < n; i++) {
                g.drawRect(rect.x + xOffset + i, rect.y + yOffset + i, rect.width - i - i - xOffset - xOffset - 1,
                    rect.height - i - i - yOffset - yOffset - 1);
            }
        }
    }

    // --- layout -----------------------------------------------------------------

    public float getPreferredSpan(int axis) {
        updateImage();
        // An explicit dimension fixes the span on that axis, ignoring the ALT text.
        if (axis == View.X_AXIS && (flags & WIDTH_FLAG) != 0) {
            return viewWidth + leftInset + rightInset;
        }
        if (axis == View.Y_AXIS && (flags & HEIGHT_FLAG) != 0) {
            return viewHeight + topInset + bottomInset;
        }
        float alt = 0f;
        // The ALT text span is added only with no image and no load under way; for example, a
        // default 38 width, no insets and 60-pixel text give 98.
        if (image == null && (flags & LOADING_FLAG) == 0) {
            View view = getAltView();
            if (view != null) {
                alt = view.getPreferredSpan(axis);
            }
        }
        switch (axis) {
        case View.X_AXIS:
            return alt + viewWidth + leftInset + rightInset;
        case View.Y_AXIS:
            return alt + viewHeight + topInset + bottomInset;
        default:
            throw new IllegalArgumentException("Invalid axis: " + axis);
        }
    }

    public float getAlignment(int axis) {
        if (axis == View.Y_AXIS) {
            return verticalAlignment;
        }
        return super.getAlignment(axis);
    }

    public void setSize(float width, float height) {
        updateImage();
        if (image == null) {
            View view = getAltView();
            if (view != null) {
                // The alt view gets the space right of the 38-pixel icon, minus the insets, and
                // never less than 0.
                view.setSize(Math.max(0f, width - (DEFAULT_WIDTH + leftInset + rightInset)),
                    Math.max(0f, height - (topInset + bottomInset)));
            }
        }
    }

    public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException {
        int p0 = getStartOffset();
        int p1 = getEndOffset();
        // Offsets in the element map to a zero-width caret at the left edge, and the end offset
        // maps to the right edge.
        if (pos >= p0 && pos <= p1) {
            Rectangle r = a.getBounds();
            if (pos == p1) {
                r.x += r.width;
            }
            r.width = 0;
            return r;
        }
        return null;
    }

    public int viewToModel(float x, float y, Shape a, Position.Bias[] bias) {
        Rectangle alloc = a.getBounds();
        // A point left of the right edge maps to the start offset with forward bias; anything
        // beyond maps to the end offset with backward bias.
        if (x < alloc.x + alloc.width) {
            bias[0] = Position.Bias.Forward;
            return getStartOffset();
        }
        bias[0] = Position.Bias.Backward;
        return getEndOffset();
    }

    /**
     * Follows the loading of the image: takes its size when it becomes known, drops it when it
     * fails, and repaints as pixels arrive.
     */
    private class ImageLoadHandler implements ImageObserver {
        public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
            // Reports for a replaced image or a detached view are dropped, and returning false
            // stops further ones.
            if (img != image || getParent() == null) {
                return false;
            }
            // A failed load drops the image, resets every dimension not fixed by attributes to the
            // default, and then shows the ALT text.
            if ((infoflags & (ABORT | ERROR)) != 0) {
                synchronized (ImageView.this) {
                    image = null;
                    if ((flags & WIDTH_FLAG) == 0) {
                        viewWidth = DEFAULT_WIDTH;
                    }
                    if ((flags & HEIGHT_FLAG) == 0) {
                        viewHeight = DEFAULT_HEIGHT;
                    }
                    declaredWidth = viewWidth;
                }
                updateAltView();
                safePreferenceChanged();
                return false;
            }
            boolean changed = false;
            synchronized (ImageView.this) {
                // A reported size is taken only for a dimension not fixed by attributes and only
                // when it differs, so repeated reports cause no relayout.
                if ((infoflags & ImageObserver.WIDTH) != 0 && (flags & WIDTH_FLAG) == 0 && width > 0 && width != viewWidth) {
                    viewWidth = width;
                    declaredWidth = width;
                    changed = true;
                }
                if ((infoflags & ImageObserver.HEIGHT) != 0 && (flags & HEIGHT_FLAG) == 0 && height > 0 && height != viewHeight) {
                    viewHeight = height;
                    changed = true;
                }
            }
            if (changed) {
                safePreferenceChanged();
                return true;
            }
            // New frames or a finished image need only a repaint, not a relayout.
            if ((infoflags & (FRAMEBITS | ALLBITS)) != 0) {
                repaint(0);
            }
            // Returning true asks for more reports; once ALLBITS arrives the image is complete and
            // reports stop.
            return (infoflags & ALLBITS) == 0;
        }
    }
}
