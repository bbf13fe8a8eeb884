/*
 * Lays out and paints an HTML paragraph in a Swing text view, sizing it from CSS attributes
 * resolved through the style sheet and stacking rows that carry floated content. Insets, borders
 * and vertical spacing are computed through CssLayoutUtil on first use and cached behind flags
 * that changedUpdate clears, while insertUpdate, removeUpdate and changedUpdate mark the view
 * attributes stale so getAttributes reloads them. Rows are ParagraphBoxView instances from
 * createRow; the float methods call placeFloats on each row and keep running left and right float
 * widths and rectangles in fields that sibling paragraphs read through alignFloatsHorizontal and
 * alignFloatsVertical. Span queries honour CSS width and height first, including font-relative and
 * percentage lengths, and fall back to the superclass flow layout. layoutMajorAxis remembers the
 * target span and, when it changes between layouts, reports a preference change on the event
 * dispatch thread.
 */
package obnotia.administration.renderers;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.font.TextAttribute;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JEditorPane;
import javax.swing.SizeRequirements;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.BoxView;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.ParagraphView;
import javax.swing.text.html.StyleSheet;

public class CssParagraphView extends ParagraphView implements MarginView
{
    /**
     * Reused by paint for each row's rectangle, so its contents only mean anything inside the
     * painting loop.
     */
    Rectangle childBounds;
    /**
     * Horizontal space reserved for floats from earlier siblings, written by alignFloatsVertical
     * and the setters; being short, a value cast from a width above 32767 wraps.
     */
    short leftOffset;
    short rightOffset;
    /**
     * Copy of the last value given to setJustification, returned as a float by
     * getJustificationValue.
     */
    int justification;
    float cachedWidth;
    int cachedIndex;
    /**
     * Float view returned by placeFloats whose bottom, row offset plus preferred height, was
     * lowest among the rows the float passes visited; returned by getTallestRow.
     */
    View tallestRow;
    /**
     * Set by the document update methods; the next getAttributes call refetches viewAttributes and
     * reapplies justification, then clears it.
     */
    boolean stale;
    /**
     * Fetched lazily from the style sheet and left null while the view has no parent.
     */
    AttributeSet viewAttributes;
    StyleSheet styleSheet;
    String fontName;
    /**
     * Built once by mergeStyle and not reset anywhere in this class, so later attribute changes do
     * not reach it.
     */
    AttributeSet mergedAttributes;
    /**
     * Width from the most recent measureText call, kept so the value survives the method.
     */
    int stringWidth;
    boolean measured;
    /**
     * Becomes true when getCssWidth or getCssHeight resolves a font-relative length; this class
     * never clears it.
     */
    boolean relativeUnitsUsed;
    /**
     * Each cached value below pairs with a flag further down; its getter computes it through
     * CssLayoutUtil on first use, and changedUpdate clears all eight flags so the next call
     * recomputes.
     */
    int cachedSpaceBelow;
    int cachedSpaceAbove;
    int cachedBorderTop;
    int cachedBorderLeft;
    int cachedInsetRight;
    int cachedInsetLeft;
    int cachedInsetTop;
    int cachedInsetBottom;
    boolean leftInsetCached;
    boolean topInsetCached;
    boolean rightInsetCached;
    boolean bottomInsetCached;
    boolean spaceAboveCached;
    boolean borderTopCached;
    boolean spaceBelowCached;
    boolean borderLeftCached;
    /**
     * Copy of the last allocation handed to paint, recorded even when the view turns out to be
     * invisible.
     */
    Rectangle paintBounds;
    /**
     * Background renderer, rebuilt in paint whenever its attribute set no longer equals
     * getAttributes().
     */
    BackgroundRenderer boxPainter;
    /**
     * Bold 11-point font used only for the debug labels drawn by paint.
     */
    static Font labelFont = new Font(decodeString(""), Font.BOLD, 11);
    /**
     * False from the constructor; when true, paint overlays the element name and an outline whose
     * colour shows the float side.
     */
    boolean debugEnabled;
    /**
     * Origin that the tab-stop methods measure distances from.
     */
    float tabBase;
    /**
     * Running widths of left and right floats, written by distributeRows, updateRow and refitRows
     * and read by sibling views to indent the content that follows.
     */
    float floatLeftWidth;
    float floatRightWidth;
    /**
     * Rectangles of floats placed by updateRow: x from the row offsets, y as the top of the owning
     * row, and the float's preferred width and height; emptied whenever row 0 is updated.
     */
    Vector leftFloats;
    Vector rightFloats;
    /**
     * Sum of row heights seen by updateRow so far; a recorded float whose bottom lies above this
     * total is retired.
     */
    int floatHeight;
    /**
     * Top of the sibling float that last affected this paragraph, set by alignFloatsVertical; -1
     * means none was recorded.
     */
    int leftFloatOffset;
    /**
     * Height of that same float, or -1 when none was recorded.
     */
    int floatSpan;
    /**
     * Block span carried by computeLineHeight from one paragraph to the next until the inline
     * heights after it exceed it.
     */
    int lastBlockSpan;
    /**
     * Set by computeLineHeight when a row has a non-zero block span; gates clip skipping in paint,
     * relayout on child insert or removal, and row updates in getFlowSpan.
     */
    boolean hasFloats;
    int cachedLeftMargin;
    int cachedRightMargin;
    int cachedTopMargin;
    int cachedBottomMargin;
    /**
     * Second switch, alongside hasFloats, that makes getFlowSpan and the update methods recompute
     * float state.
     */
    boolean needsLayout;
    int cachedRowCount;
    int lastLayoutSpan;
    int cachedOffsets[];
    /**
     * References to the arrays passed to the last layoutMajorAxis call, not copies, so they
     * reflect any later writes to those arrays.
     */
    int majorOffsets[];
    int cachedMinorOffsets[];
    int majorSpans[];
    /**
     * Width passed to the most recent layout call, recorded even if the superclass layout then
     * fails.
     */
    public int layoutWidth;

    public CssParagraphView(Element elem)
    {
        // A value of -1 marks a not-yet-known cached width, index, float offset, float span and
        // layout span; for lastLayoutSpan it keeps the first layoutMajorAxis call from reporting a
        // preference change.
        super(elem);
        childBounds = new Rectangle();
        leftOffset = 0;
        rightOffset = 0;
        cachedWidth = -1F;
        cachedIndex = -1;
        stale = false;
        stringWidth = 0;
        measured = false;
        relativeUnitsUsed = false;
        cachedSpaceBelow = 0;
        cachedSpaceAbove = 0;
        cachedBorderTop = 0;
        cachedBorderLeft = 0;
        cachedInsetRight = 0;
        cachedInsetLeft = 0;
        cachedInsetTop = 0;
        cachedInsetBottom = 0;
        bottomInsetCached = false;
        borderLeftCached = false;
        debugEnabled = false;
        floatLeftWidth = 0.0F;
        floatRightWidth = 0.0F;
        leftFloats = new Vector();
        rightFloats = new Vector();
        floatHeight = 0;
        leftFloatOffset = -1;
        floatSpan = -1;
        lastBlockSpan = 0;
        hasFloats = false;
        cachedLeftMargin = 0;
        cachedRightMargin = 0;
        cachedTopMargin = 0;
        cachedBottomMargin = 0;
        needsLayout = false;
        lastLayoutSpan = -1;
        layoutWidth = 0;
    }

    protected void setPropertiesFromAttributes()
    {
        // Returns early without a parent or attributes and leaves justification unchanged, since
        // the style-sheet lookup works on the view's place in the tree.
        if(getParent() == null)
            return;
        if(viewAttributes == null)
            viewAttributes = getStyleSheet().getViewAttributes(this);
        if(viewAttributes == null)
            return;
        // The value is matched against decoded constants, with exact matches tried before prefix
        // matches; a value that matches none leaves justification as it was.
        Object obj = viewAttributes.getAttribute(CSS.Attribute.TEXT_ALIGN);
        if(obj != null)
        {
            String s = obj.toString();
            if(s.equals(decodeString("")))
                setJustification(StyleConstants.ALIGN_LEFT);
            else
            if(s.equals(decodeString("")))
                setJustification(StyleConstants.ALIGN_CENTER);
            else
            if(s.startsWith(decodeString("")))
                setJustification(StyleConstants.ALIGN_CENTER);
            else
            if(s.equals(decodeString("")))
                setJustification(StyleConstants.ALIGN_RIGHT);
            else
            if(s.startsWith(decodeString("")))
                setJustification(StyleConstants.ALIGN_RIGHT);
            else
            if(s.equals(decodeString("")))
                setJustification(StyleConstants.ALIGN_JUSTIFIED);
        } else
        {
            // Without text-align the document's run direction decides
            Object direction = getElement().getDocument().getProperty(TextAttribute.RUN_DIRECTION);
            // A right-to-left run direction on the document gives right alignment; any other or
            // missing direction gives left.
            if(direction != null && direction.equals(TextAttribute.RUN_DIRECTION_RTL))
                setJustification(StyleConstants.ALIGN_RIGHT);
            else
                setJustification(StyleConstants.ALIGN_LEFT);
        }
        // A second attribute and then the dir attribute are checked after text-align, so either
        // can force right alignment over whatever text-align chose.
        obj = viewAttributes.getAttribute(decodeString(""));
        if(obj != null)
        {
            obj = viewAttributes.getAttribute(decodeString("")).toString();
            if(((String) (obj)).equalsIgnoreCase(decodeString("")))
                setJustification(StyleConstants.ALIGN_RIGHT);
        }
        obj = viewAttributes.getAttribute(HTML.Attribute.DIR);
        if(obj != null && obj.toString().equalsIgnoreCase(decodeString("")))
            setJustification(StyleConstants.ALIGN_RIGHT);
    }

    /**
     * Does nothing, so attribute-derived insets are not stored in the superclass fields; the inset
     * getters here compute values from CSS padding and borders instead.
     */
    protected void setParagraphInsets(AttributeSet attributeset)
    {
    }

    /**
     * Invalidates every cached inset, border and spacing flag, then drops this element's entries
     * from the style sheet's three caches, which are keyed by the element's hash code as a string.
     */
    public void changedUpdate(DocumentEvent documentevent, Shape shape, ViewFactory viewfactory)
    {
        bottomInsetCached = false;
        rightInsetCached = false;
        topInsetCached = false;
        leftInsetCached = false;
        borderLeftCached = false;
        spaceBelowCached = false;
        borderTopCached = false;
        spaceAboveCached = false;
        // The casts require the document to implement RenderFlags and its style sheet to be a
        // CachingStyleSheet; otherwise a ClassCastException escapes from this update.
        HashMap hashmap = ((CachingStyleSheet)((RenderFlags)getDocument()).getStyleSheet()).elementCache;
        HashMap hashmap1 = ((CachingStyleSheet)((RenderFlags)getDocument()).getStyleSheet()).styleCache;
        ((CachingStyleSheet)((RenderFlags)getDocument()).getStyleSheet()).ruleCache.remove((new StringBuffer(String.valueOf(getElement().hashCode()))).append("").toString());
        hashmap1.remove((new StringBuffer(String.valueOf(getElement().hashCode()))).append("").toString());
        hashmap.remove((new StringBuffer(String.valueOf(getElement().hashCode()))).append("").toString());
        // Marked stale before the superclass handles the event, so any getAttributes call made
        // during that handling refetches the attributes.
        stale = true;
        super.changedUpdate(documentevent, shape, viewfactory);
    }

    /**
     * Returns null until the view has a parent; the first fetch does not reapply justification,
     * while a refetch after a stale flag does.
     */
    public AttributeSet getAttributes()
    {
        if(getParent() == null)
            return null;
        // The styleSheet field is refreshed on every call, not only when attributes are reloaded.
        styleSheet = getStyleSheet();
        if(viewAttributes == null)
        {
            viewAttributes = styleSheet.getViewAttributes(this);
            return viewAttributes;
        }
        if(stale)
        {
            viewAttributes = styleSheet.getViewAttributes(this);
            setPropertiesFromAttributes();
            stale = false;
        }
        return viewAttributes;
    }

    /**
     * The element's own locally defined attribute wins first; otherwise the value from the view
     * attributes decides, compared after trimming.
     */
    public boolean isPreformatted()
    {
        AttributeSet attributes = getElement().getAttributes();
        // isDefined looks only at attributes set directly on the element, not inherited ones, so
        // an inherited value falls through to the view-attribute check.
        if(attributes.getAttribute(decodeString("")) != null && attributes.isDefined(decodeString("")) && attributes.getAttribute(decodeString("")).toString().trim().equals(decodeString("")))
            return true;
        AttributeSet attributeset = getAttributes();
        if(attributeset.getAttribute(decodeString("")) == null)
            return false;
        return attributeset.getAttribute(decodeString("")).toString().trim().equals(decodeString(""));
    }

    /**
     * Same two-stage test as isPreformatted: the element's locally defined attribute first, then
     * the view attributes, both trimmed before comparing.
     */
    public boolean isInline()
    {
        AttributeSet attributes = getElement().getAttributes();
        if(attributes.getAttribute(decodeString("")) != null && attributes.isDefined(decodeString("")) && attributes.getAttribute(decodeString("")).toString().trim().equals(decodeString("")))
            return true;
        AttributeSet attributeset = getAttributes();
        if(attributeset.getAttribute(decodeString("")) == null)
            return false;
        return attributeset.getAttribute(decodeString("")).toString().trim().equals(decodeString(""));
    }

    /**
     * Margins, positions, padding and the positioning predicates below delegate to CssLayoutUtil
     * on every call; unlike the inset and spacing getters, none of them cache.
     */
    public int getLeftMargin()
    {
        return CssLayoutUtil.computeLeftMargin(this);
    }

    public int getRightMargin()
    {
        return CssLayoutUtil.computeRightMargin(this);
    }

    public int computeMarginStart()
    {
        return CssLayoutUtil.marginStart(this);
    }

    public int computeMarginEnd()
    {
        return CssLayoutUtil.marginEnd(this);
    }

    public int getLeftPosition()
    {
        return CssLayoutUtil.horizontalShift(this);
    }

    public int getTopPosition()
    {
        return CssLayoutUtil.verticalShift(this);
    }

    public int getPaddingRight()
    {
        return CssLayoutUtil.rightPadding(this);
    }

    public boolean isPositioned()
    {
        return CssLayoutUtil.isPositioned(this, getStyleSheet());
    }

    public boolean isRelative()
    {
        return CssLayoutUtil.isRelative(this, getStyleSheet());
    }

    public boolean isFloated()
    {
        return CssLayoutUtil.isFloating(this, getStyleSheet());
    }

    // a paragraph is never collapsed
    public boolean isCollapsed()
    {
        return false;
    }

    public boolean isVisible()
    {
        return !CssLayoutUtil.isHidden(this, getStyleSheet());
    }

    public void setParent(View view)
    {
        super.setParent(view);
    }

    /**
     * Computed once, then reused until changedUpdate clears spaceBelowCached.
     */
    public int getSpaceBelow()
    {
        if(!spaceBelowCached)
        {
            cachedSpaceBelow = CssLayoutUtil.computeSpaceBelow(this);
            spaceBelowCached = true;
        }
        return cachedSpaceBelow;
    }

    public int getSpaceAbove()
    {
        if(!spaceAboveCached)
        {
            cachedSpaceAbove = CssLayoutUtil.computeSpaceAbove(this);
            spaceAboveCached = true;
        }
        return cachedSpaceAbove;
    }

    /**
     * Elements with matching names skip the cache entirely: one returns 0 outright, and the next
     * group returns 0 unless a top margin is defined locally, through CSS or the extended
     * property, or comes out non-zero.
     */
    public int getBorderTop()
    {
        if(getElement().getName().equals(decodeString("")))
            return 0;
        if(getElement().getName().equals("") || getElement().getName().equals(decodeString("")))
        {
            if(CssLayoutUtil.getDefinedTopMargin(getElement()) == 0
                    && !getElement().getAttributes().isDefined(CSS.Attribute.MARGIN_TOP)
                    && !getElement().getAttributes().isDefined(ExtendedCssProperty.MARGIN_TOP))
                return 0;
        }
        if(!borderTopCached)
        {
            cachedBorderTop = CssLayoutUtil.computeBorderTop(this);
            borderTopCached = true;
        }
        return cachedBorderTop;
    }

    /**
     * A matching element name returns 0 without touching the cache; every other element computes
     * the left border once until changedUpdate.
     */
    public int getBorderLeft()
    {
        if(getElement().getName().equals(decodeString("")))
            return 0;
        if(!borderLeftCached)
        {
            cachedBorderLeft = CssLayoutUtil.computeBorderLeft(this);
            borderLeftCached = true;
        }
        return cachedBorderLeft;
    }

    /**
     * Copies the given set and then adds a nested set stored under a decoded key, so same-named
     * nested values override; later calls ignore the argument and return the first result.
     */
    AttributeSet mergeStyle(AttributeSet attributeset)
    {
        if(mergedAttributes == null)
        {
            AttributeSet attributeset1 = (AttributeSet)attributeset.getAttribute(decodeString(""));
            SimpleAttributeSet simpleattributeset = new SimpleAttributeSet();
            simpleattributeset.addAttributes(attributeset.copyAttributes());
            if(attributeset1 != null)
                simpleattributeset.addAttributes(attributeset1);
            mergedAttributes = simpleattributeset;
        }
        return mergedAttributes;
    }

    String getFontName(AttributeSet attributeset)
    {
        fontName = "";
        if(fontName != null)
            return fontName;
        AttributeSet attributeset1;
        if((attributeset1 = (AttributeSet)attributeset.getAttribute(decodeString(""))) == null)
            return null;
        Object obj;
        if((obj = attributeset1.getAttribute(decodeString(""))) == null)
            return fontName;
        fontName = obj.toString();
        if(fontName != null && fontName.startsWith("") && fontName.endsWith(""))
            fontName = fontName.substring(1, fontName.length() - 1);
        return fontName;
    }

    /**
     * Measures the getFontName string in the font resolved from the merged style; a Graphics with
     * an allocation, a Graphics alone, or Toolkit font metrics when getGraphics is null, each
     * store the result in stringWidth.
     */
    int measureText(Rectangle rectangle, AttributeSet attributeset)
    {
        // Without the nested attribute set there is nothing to measure, so 0 is returned and
        // stringWidth is left untouched.
        if((AttributeSet)attributeset.getAttribute(decodeString("")) == null)
            return 0;
        String s = getFontName(attributeset);
        if(s != null)
        {
            Graphics g = getGraphics();
            if(g != null && rectangle != null)
            {
                Position.Bias abias[] = {
                    Position.Bias.Forward
                };
                viewToModel(rectangle.x, rectangle.y + rectangle.height, rectangle);
                Font font = g.getFont();
                // If the merged set yields no font, the font from the unmerged set is used and the
                // Graphics font is not changed.
                Font font1 = ((StyledDocument)getDocument()).getFont(attributeset);
                AttributeSet attributeset1 = mergeStyle(attributeset);
                if(attributeset1 != null)
                {
                    font1 = ((StyledDocument)getDocument()).getFont(attributeset1);
                    if(font1 != null)
                        g.setFont(font1);
                    else
                        font1 = ((StyledDocument)getDocument()).getFont(attributeset);
                }
                // The float width from getStringBounds is truncated to int; the saved Graphics
                // font is restored on the next line so callers see no change.
                stringWidth = (int)font1.getStringBounds(s, ((Graphics2D)g).getFontRenderContext()).getWidth();
                g.setFont(font);
            } else
            if(g != null)
            {
                Font font2 = g.getFont();
                Font font3 = ((StyledDocument)getDocument()).getFont(attributeset);
                AttributeSet attributeset2 = mergeStyle(attributeset);
                if(attributeset2 != null)
                {
                    font3 = ((StyledDocument)getDocument()).getFont(attributeset2);
                    if(font3 != null)
                        g.setFont(font3);
                    else
                        font3 = ((StyledDocument)getDocument()).getFont(attributeset);
                }
                stringWidth = (int)font3.getStringBounds(s, ((Graphics2D)g).getFontRenderContext()).getWidth();
                g.setFont(font2);
            } else
            {
                // Without a Graphics context, Toolkit font metrics give an integer width directly,
                // replaced by metrics for the merged font when one resolves.
                FontMetrics fontmetrics = Toolkit.getDefaultToolkit().getFontMetrics(((StyledDocument)getDocument()).getFont(attributeset));
                Font font4 = ((StyledDocument)getDocument()).getFont(attributeset);
                AttributeSet attributeset3 = mergeStyle(attributeset);
                if(attributeset3 != null)
                {
                    font4 = ((StyledDocument)getDocument()).getFont(attributeset3);
                    if(font4 != null)
                        fontmetrics = Toolkit.getDefaultToolkit().getFontMetrics(font4);
                }
                stringWidth = fontmetrics.stringWidth(s);
            }
        } else
        {
            stringWidth = 0;
        }
        return stringWidth;
    }

    /**
     * Right padding plus right border width, computed once until changedUpdate clears
     * rightInsetCached; getRightInset narrows it to short.
     */
    public int computeRightInset()
    {
        if(!rightInsetCached)
        {
            cachedInsetRight = CssLayoutUtil.computeRightPadding(this) + CssLayoutUtil.getRightBorderWidth(getAttributes(), getElement());
            rightInsetCached = true;
        }
        return cachedInsetRight;
    }

    /**
     * Left padding plus left border width, cached like the right inset and used by paint to place
     * rows inside the border.
     */
    public int computeLeftInset()
    {
        if(!leftInsetCached)
        {
            cachedInsetLeft = CssLayoutUtil.computeLeftPadding(this) + CssLayoutUtil.getLeftBorderWidth(getAttributes(), getElement());
            leftInsetCached = true;
        }
        return cachedInsetLeft;
    }

    /**
     * Top padding plus top border width; paint adds this to the allocation's y before placing the
     * first row.
     */
    public int computeTopInset()
    {
        if(!topInsetCached)
        {
            cachedInsetTop = CssLayoutUtil.computeTopPadding(this) + CssLayoutUtil.getTopBorderWidth(getAttributes(), getElement());
            topInsetCached = true;
        }
        return cachedInsetTop;
    }

    /**
     * Bottom padding plus bottom border width, cached behind bottomInsetCached.
     */
    public int computeBottomInset()
    {
        if(!bottomInsetCached)
        {
            cachedInsetBottom = CssLayoutUtil.computeBottomPadding(this) + CssLayoutUtil.getBottomBorderWidth(getAttributes(), getElement());
            bottomInsetCached = true;
        }
        return cachedInsetBottom;
    }

    public View getViewAtPoint(int x, int y, Rectangle alloc)
    {
        return super.getViewAtPoint(x, y, alloc);
    }

    /**
     * Indices past the last row, and any failure from the superclass such as a negative index,
     * give 0, so paint and the float code can query rows the layout arrays do not cover.
     */
    public int getOffset(int axis, int childIndex) {

        try {
            if (childIndex < getViewCount())
                return super.getOffset(axis, childIndex);
            return 0;
        } catch (Throwable e) {
            return 0;
        }
    }

    /**
     * Same guard as getOffset: an out-of-range index or any exception yields a span of 0, which
     * makes that row's painting rectangle empty.
     */
    public int getSpan(int axis, int childIndex) {

        try {
            if (childIndex < getViewCount())
                return super.getSpan(axis, childIndex);
            return 0;
        } catch (Throwable e) {
            return 0;
        }
    }


    public void paint(Graphics g, Shape s) {
        // Saved first so the clip can be restored at the end, even after an exception.
        Shape clipBounds = g.getClip();

        paintBounds = (Rectangle)s.getBounds().clone();
        if (!isVisible()) {
            return;
        }

        try {
            Rectangle alloc = (s instanceof Rectangle)
                ? (Rectangle)s : s.getBounds();

            // Don't paint totally out of display
            if (!hasFloats &&
                    clipBounds.getBounds().intersection(alloc).isEmpty()
                    ) {
                return;
            }

            // Draw the box if any
            if (boxPainter == null || !(boxPainter.attributes.equals(getAttributes()))) {
                boxPainter = new BackgroundRenderer(getAttributes(), getStyleSheet(), this);
            }
            // The background fills the whole allocation, insets included, before any row is drawn.
            boxPainter.paintBackground(g, alloc.x, alloc.y, alloc.width, alloc.height, this);

            // Antialiasing is switched on only when the runtime name does not start with the
            // decoded prefix, and the same test resets it to the default after the borders.
            if (!CssLayoutUtil.getRuntimeName().startsWith(decodeString(""))) {
                ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            }
            int n = getViewCount();
            int x = alloc.x + getLeftInset();
            int y = alloc.y + getTopInset();
            Rectangle clip = g.getClipBounds();
            // Each row is placed at the inset origin plus its layout offset and sized by its
            // layout span; rows whose offset or span lookup fails get 0 and land at the origin.
            for (int i = 0; i < n; i++) {
                childBounds.x = x + getOffset(X_AXIS, i);
                childBounds.y = y + getOffset(Y_AXIS, i);
                childBounds.width = getSpan(X_AXIS, i);
                childBounds.height = getSpan(Y_AXIS, i);

                // Rows outside the clip are painted only when their block span is positive
                if (childBounds.intersects(clip) || ((ParagraphBoxView)getView(i)).blockSpan > 0) {
                    paintChild(g, childBounds, i);
                }
            }
            // Borders use the full allocation rather than the inset area and are drawn after the
            // rows, so they lie over any content that overflows.
            Rectangle decorationBounds = new Rectangle();
            decorationBounds.x = alloc.x;
            decorationBounds.y = alloc.y;
            decorationBounds.width = alloc.width;
            decorationBounds.height = alloc.height;
            CssLayoutUtil.paintBorders(this, decorationBounds, g);
            if (!CssLayoutUtil.getRuntimeName().startsWith(decodeString(""))) {
                ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);
            }

            // Debug overlay: the element name in the top-left corner, an outline inset by 2 pixels
            // coloured green for left float, red for right float, yellow otherwise, and a second
            // label in the bottom-right corner.
            if (debugEnabled) {
                if (!getElement().getName().equals(decodeString(""))) {
                    g.setFont(labelFont);
                    g.setColor(Color.yellow);
                    g.fill3DRect(alloc.x,
                            alloc.y,
                            g.getFontMetrics().stringWidth("" + getElement().getName() + ""),
                            g.getFontMetrics().getHeight(),
                            true);
                    g.setColor(Color.blue);
                    g.drawString("" + getElement().getName() + "",
                            alloc.x,
                            (alloc.y + g.getFontMetrics().getHeight() - g.getFontMetrics().getAscent() / 2));

                    if (CssLayoutUtil.isFloatLeft(getAttributes(),getStyleSheet())) {
                        g.setColor(Color.green);
                        g.drawRect(alloc.x + 2,
                                alloc.y + 2,
                                alloc.width - 4,
                                alloc.height - 4);
                    } else if (CssLayoutUtil.isFloatRight(getAttributes(),getStyleSheet())) {
                        g.setColor(Color.red);
                        g.drawRect(alloc.x + 2,
                                alloc.y + 2,
                                alloc.width - 4,
                                alloc.height - 4);
                    } else {
                        g.setColor(Color.yellow);
                        g.drawRect(alloc.x + 2,
                                alloc.y + 2,
                                alloc.width - 4,
                                alloc.height - 4);
                    }

                    g.setFont(labelFont);
                    g.setColor(Color.yellow);
                    g.fill3DRect(alloc.x + alloc.width - g.getFontMetrics().stringWidth(decodeString("") + getElement().getName() + ""),
                            alloc.y + alloc.height - g.getFontMetrics().getHeight(),
                            g.getFontMetrics().stringWidth(decodeString("") + getElement().getName() + ""),
                            g.getFontMetrics().getHeight(), true);
                    g.setColor(Color.blue);
                    g.drawString(decodeString("") + getElement().getName() + "",
                            alloc.x + alloc.width - g.getFontMetrics().stringWidth(decodeString("") + getElement().getName() + ""),
                            alloc.y + alloc.height - g.getFontMetrics().getAscent() / 2);
                }
            }

            // A paragraph covering a single position shows a marker 5 pixels inside its
            // bottom-left corner when the editor displays paragraph marks; the cast assumes the
            // shape is a Rectangle.
            if (getStartOffset() + 1 == getEndOffset()) {
                if (hasTrailingText()) {
                    g.drawString("", ((Rectangle)s).x + 5, ((Rectangle)s).y + ((Rectangle)s).height - 5);
                }
            }

            // When getFontName yields text, it is drawn at the top-left in the foreground colour
            // and font of the merged style, with the baseline at the top plus string height minus
            // descent, and the Graphics font and colour are restored.
            fontName = getFontName(viewAttributes);

            if (fontName != null) {
                AttributeSet styles = mergeStyle(viewAttributes);
                Color color = ((StyledDocument)getDocument()).getForeground(viewAttributes);
                Font font = ((StyledDocument)getDocument()).getFont(viewAttributes);
                if (styles != null) {
                    color = ((StyledDocument)getDocument()).getForeground(styles);
                }
                if (styles != null) {
                    font = ((StyledDocument)getDocument()).getFont(styles);
                }
                Font oldFont = g.getFont();
                Color oldColor = g.getColor();

                g.setFont(font);
                g.setColor(color);
                Rectangle2D r = g.getFontMetrics().getStringBounds(fontName,g);
                g.drawString(fontName, alloc.x, (int)(alloc.y + r.getHeight() - g.getFontMetrics().getDescent()));
                g.setFont(oldFont);
                g.setColor(oldColor);
            }

        } catch (Throwable e) {
        }
        g.setClip(clipBounds);
    }

    /**
     * False without an editor; otherwise the editor decides whether paragraph marks are shown.
     */
    boolean hasTrailingText()
    {
        if(CssLayoutUtil.getEditor(this) == null)
            return false;
        else
            return CssLayoutUtil.getEditor(this).showsParagraphMarks();
    }

    /**
     * Every row is a ParagraphBoxView, which the paint, float and layout code depend on when they
     * cast getView results.
     */
    public View createRow()
    {
        return new ParagraphBoxView(getElement());
    }

    /**
     * A null allocation gives null; while the layout is invalid, a zero-size child rectangle also
     * gives null so callers treat the child as not yet laid out.
     */
    public Shape getChildAllocation(int index, Shape a)
    {
        if(a == null)
            return null;
        Shape shape = super.getChildAllocation(index, a);
        if(shape != null && !isAllocationValid())
        {
            Rectangle rectangle = (shape instanceof Rectangle) ? (Rectangle)shape : shape.getBounds();
            if(rectangle.width == 0 && rectangle.height == 0)
                return null;
        }
        return shape;
    }

    public View getTallestRow()
    {
        return tallestRow;
    }

    public void setLeftOffset(short left)
    {
        leftOffset = left;
    }

    public void setRightOffset(short right)
    {
        rightOffset = right;
    }

    /**
     * The int inset is narrowed to short, as the superclass signature requires.
     */
    protected short getTopInset()
    {
        return (short)computeTopInset();
    }

    protected short getBottomInset()
    {
        return (short)computeBottomInset();
    }

    protected float getTabBase()
    {
        return tabBase;
    }

    public float roundTabStop(float x, int tabOffset)
    {
        int i = 45;
        float f = getTabBase();
        if(i == 0)
            return x;
        else
            return (float)Math.round(f + ((x - f) / (float)i + 1.0F) * (float)i);
    }

    public float getTabStopFloor(float x, int tabOffset)
    {
        float f1 = getPartialSize(tabOffset + 1, findOffsetToCharactersInString(new char[] {
            
        }, tabOffset + 1));
        return tabBase + Math.max(x, tabBase - f1);
    }

    /**
     * Without a tab set, stops sit at multiples of (int)(0.5 * tab size + 1) from the tab base;
     * with tab size 8 the step is 5, so x 12 past the base moves to 15, always beyond x for
     * non-negative distances.
     */
    public float nextTabStop(float x, int tabOffset)
    {
        float f = getTabBase();
        int i = (int)(0.5F * CssLayoutUtil.getTabSize() + 1.0F);
        float f1 = x - f;
        if(getTabSet() == null)
        {
            float f2 = i * ((int)f1 / i + 1);
            return f + f2;
        } else
        {
            // With a tab set, the original x is handed to the superclass unchanged, since f1 + f
            // gives x again.
            return super.nextTabStop(f1 + f, tabOffset);
        }
    }

    protected void updateLayout(DocumentEvent.ElementChange elementchange, DocumentEvent documentevent, Shape shape)
    {
        super.updateLayout(elementchange, documentevent, shape);
    }

    public short getLeftInset()
    {
        return (short)computeLeftInset();
    }

    public short getRightInset()
    {
        return (short)computeRightInset();
    }

    /**
     * Identity search over the rows, returning -1 when the view is not a direct child; the float
     * code uses it to find the row that owns a float.
     */
    public int indexOfView(View view)
    {
        int i = getViewCount();
        for(int j = 0; j < i; j++)
        {
            if(getView(j) == view)
                return j;
        }

        return -1;
    }

    /**
     * These expose the superclass inset fields, which the overriding inset getters in this class
     * hide.
     */
    public short getSuperLeftInset()
    {
        return super.getLeftInset();
    }

    public short getSuperRightInset()
    {
        return super.getRightInset();
    }

    public short getSuperTopInset()
    {
        return super.getTopInset();
    }

    public short getSuperBottomInset()
    {
        return super.getBottomInset();
    }

    public void setInsets(short top, short left, short bottom, short right)
    {
        super.setInsets(top, left, bottom, right);
    }

    /**
     * Checks the earlier siblings of the child at viewIndex inside view, collecting each floating
     * paragraph's floats with top and bottom in parent coordinates; with viewIndex 0 the loop body
     * never runs.
     */
    protected void alignFloatsHorizontal(View view, int viewIndex, int width, int offsets[], int spans[])
    {
        try
        {
            Vector allFloats = new Vector();
            view.getViewCount();
            for(int i = 0; i < viewIndex; i++)
            {
                View childView = view.getView(i);
                // This paragraph's own offset in its parent, compared against each float's bottom,
                // rather than the offset of the sibling being examined.
                int offsetInParent = getOffsetInParent();
                if(childView instanceof CssParagraphView && ((CssParagraphView)childView).hasFloats)
                {
                    CssParagraphView paragraph = (CssParagraphView)childView;
                    for(int m = 0; m < paragraph.getViewCount(); m++)
                    {
                        View floats = ((ParagraphBoxView)paragraph.getView(m)).placeFloats();
                        if(floats != null && floats.getParent() != null && floats.getParent().getParent() == paragraph)
                        {
                            int rowIndex = paragraph.indexOfView(floats.getParent());
                            if(rowIndex != -1)
                            {
                                int rowOffset = paragraph.getOffset(Y_AXIS, rowIndex);
                                allFloats.addElement(new ViewSpan(floats, rowOffset + paragraph.getOffsetInParent() + (int)floats.getPreferredSpan(Y_AXIS), rowOffset + paragraph.getOffsetInParent(), paragraph));
                            }
                        }
                    }
                }

                // A left float from another paragraph reaching down to this view moves the child
                // right by the previous sibling's float width: previous offset 10 and width 120
                // give offset 130 and, in a 600 width, span 470.
                for(int n = 0; n < allFloats.size(); n++)
                {
                    ViewSpan viewspan = (ViewSpan)allFloats.elementAt(n);
                    if(isLeftFloat(viewspan.view) && viewspan.bottom >= offsetInParent && viewspan.owner != this
                            && view.getView(viewIndex - 1) instanceof CssParagraphView)
                    {
                        int j1 = (int)((CssParagraphView)view.getView(viewIndex - 1)).floatLeftWidth;
                        offsets[viewIndex] = offsets[viewIndex - 1] + j1;
                        spans[viewIndex] = width - offsets[viewIndex];
                    }
                }
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    /**
     * Walks every child of view in order, so each child sees the floats collected from itself and
     * earlier paragraphs, and recomputes that child's float offsets or indents from scratch.
     */
    protected void alignFloatsVertical(View view, int viewIndex)
    {
        try
        {
            getIndexInParent();
            Vector allFloats = new Vector();
            int numViews = view.getViewCount();
            for(int i = 0; i < numViews; i++)
            {
                View childView = view.getView(i);
                // Each child's top in parent coordinates, taken from the paragraph or block view's
                // own offset; other view types stay at 0.
                int yOffset = 0;
                if(childView instanceof CssParagraphView)
                    yOffset = ((CssParagraphView)childView).getOffsetInParent();
                else
                if(childView instanceof CssBlockView)
                    yOffset = ((CssBlockView)childView).getOffsetInParent();
                if(childView instanceof CssParagraphView)
                {
                    CssParagraphView paragraph = (CssParagraphView)childView;
                    if(paragraph.hasFloats)
                    {
                        for(int k = 0; k < paragraph.getViewCount(); k++)
                        {
                            View underFlow = ((ParagraphBoxView)((CssParagraphView)childView).getView(k)).placeFloats();
                            if(underFlow != null && underFlow.getParent() != null && underFlow.getParent().getParent() == childView)
                            {
                                int offset = paragraph.indexOfView(underFlow.getParent());
                                if(offset != -1)
                                {
                                    int offsetSpan = paragraph.getOffset(Y_AXIS, offset);
                                    allFloats.addElement(new ViewSpan(underFlow, offsetSpan + yOffset + (int)underFlow.getPreferredSpan(Y_AXIS), offsetSpan + yOffset, paragraph));
                                }
                            }
                        }
                    }

                    // Offsets are reset before the floats are reapplied, so a float that no longer
                    // reaches this paragraph stops indenting it.
                    paragraph.leftOffset = 0;
                    paragraph.rightOffset = 0;
                    for(int l = 0; l < allFloats.size(); l++)
                    {
                        ViewSpan viewspan4 = (ViewSpan)allFloats.elementAt(l);
                        // A float counts when its bottom is at or below the child's top: a float
                        // at 40 with height 100 ends at 140 and affects a paragraph starting at
                        // 90; a later matching float overwrites floatSpan and leftFloatOffset.
                        if(isLeftFloat(viewspan4.view) && viewspan4.bottom >= yOffset && viewspan4.owner != paragraph)
                        {
                            if(((CssParagraphView)viewspan4.owner).floatLeftWidth != 0.0F)
                                paragraph.setLeftOffset((short)(int)((CssParagraphView)viewspan4.owner).floatLeftWidth);
                            paragraph.floatSpan = (int)viewspan4.view.getPreferredSpan(Y_AXIS);
                            paragraph.leftFloatOffset = viewspan4.top;
                        }
                        if(isRightFloat(viewspan4.view) && viewspan4.bottom >= yOffset && viewspan4.owner != paragraph)
                        {
                            // The right offset is the float's own width plus the owner's right
                            // offset, while the left offset copies the owner's accumulated float
                            // width.
                            paragraph.setRightOffset((short)((short)(int)viewspan4.view.getPreferredSpan(X_AXIS) + ((CssParagraphView)viewspan4.owner).rightOffset));
                            paragraph.floatSpan = (int)viewspan4.view.getPreferredSpan(Y_AXIS);
                            paragraph.leftFloatOffset = viewspan4.top;
                        }
                    }
                } else
                if(childView instanceof CssBlockView)
                {
                    CssBlockView workView = (CssBlockView)childView;
                    workView.leftIndent = 0;
                    workView.rightIndent = 0;
                    for(int i1 = 0; i1 < allFloats.size(); i1++)
                    {
                        // A block view at the very top of its parent is never indented by floats.
                        if(yOffset == 0)
                            continue;
                        ViewSpan viewspan = (ViewSpan)allFloats.elementAt(i1);
                        if(isLeftFloat(viewspan.view) && viewspan.bottom >= yOffset && viewspan.owner != childView)
                        {
                            try
                            {
                                if(((CssParagraphView)viewspan.owner).floatLeftWidth != 0.0F)
                                    workView.leftIndent = (short)(int)((CssParagraphView)viewspan.owner).floatLeftWidth;
                            }
                            catch(Throwable e) { }
                            continue;
                        }
                        if(isRightFloat(viewspan.view) && viewspan.bottom >= yOffset && viewspan.owner != childView)
                        {
                            try
                            {
                                workView.rightIndent = (int)viewspan.view.getPreferredSpan(X_AXIS);
                            }
                            catch(Throwable e) { }
                        }
                    }
                }
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Keeps a stack of rows that place floats; each later row adds its height, and while the total
     * stays within the last float row's tallest view, that row is shifted right by the accumulated
     * left width and narrowed by both widths.
     */
    public void distributeRows(int width, int offsets[], int spans[])
    {
        int N = getViewCount();
        int lastTallRow = -1;
        float span = 0.0F;
        ParagraphBoxView lastRow = null;
        Vector rows = new Vector();
        Hashtable rowIndexTable = new Hashtable();
        Hashtable rowSpanTable = new Hashtable();
        Hashtable rowOffsetTable = new Hashtable();
        float leftFloatWidth = 0.0F;
        float rightFloatWidth = 0.0F;
        // Example: a float row of height 20 with a tallest view of 50, then rows of 20 each: the
        // first follows at 40 and is indented, the second reaches 60 and pops the float row
        // without being indented.
        for(int rowIndex = 0; rowIndex < N; rowIndex++)
        {
            ParagraphBoxView tallRow;
            if((tallRow = (ParagraphBoxView)super.getView(rowIndex)) == null)
                return;
            View fr = tallRow.placeFloats();
            float rowSpan = tallRow.getPreferredSpan(Y_AXIS);
            if(fr != null)
            {
                lastRow = tallRow;
                lastTallRow = rowIndex;
                leftFloatWidth += (float)lastRow.getFloatLeftWidth();
                rightFloatWidth += (float)lastRow.getFloatRightWidth();
                rows.addElement(lastRow);
                rowIndexTable.put(lastRow, new Integer(rowIndex));
                rowSpanTable.put(lastRow, new Float(span));
                rowOffsetTable.put(fr, new Integer(rowIndex));
                span = 0.0F;
                // A float replaces tallestRow when there is none yet, when the current one was not
                // seen in this pass, or when its bottom lies lower.
                if(tallestRow == null || rowOffsetTable.get(tallestRow) == null)
                    tallestRow = fr;
                else
                if(getOffset(Y_AXIS, rowIndex) + lastRow.tallestView.getPreferredSpan(Y_AXIS) > getOffset(Y_AXIS, ((Integer)rowOffsetTable.get(tallestRow)).intValue()) + tallestRow.getPreferredSpan(Y_AXIS))
                    tallestRow = fr;
            }
            if(tallRow != lastRow)
            {
                if(lastTallRow != -1 && rowIndex > lastTallRow && lastRow.tallestView != null)
                {
                    float tallestSpan = lastRow.tallestView.getPreferredSpan(Y_AXIS);
                    span += rowSpan;
                    if(span <= tallestSpan)
                    {
                        offsets[rowIndex] = (int)leftFloatWidth;
                        spans[rowIndex] = spans[rowIndex] - (int)leftFloatWidth - (int)rightFloatWidth;
                    } else
                    {
                        // Popping removes that row's widths and restores the height counted before
                        // it was pushed, so an earlier float keeps measuring from its own row.
                        leftFloatWidth -= (float)lastRow.getFloatLeftWidth();
                        rightFloatWidth -= (float)lastRow.getFloatRightWidth();
                        rows.removeElement(lastRow);
                        rowIndexTable.remove(lastRow);
                        if(rows.size() > 0)
                        {
                            lastRow = (ParagraphBoxView)rows.elementAt(rows.size() - 1);
                            lastTallRow = ((Integer)rowIndexTable.get(lastRow)).intValue();
                            span += ((Float)rowSpanTable.get(lastRow)).floatValue();
                        } else
                        {
                            lastRow = null;
                            lastTallRow = -1;
                            span = 0.0F;
                            leftFloatWidth = 0.0F;
                        }
                    }
                }
            } else
            {
                // A row that places floats counts its own height toward the span that following
                // rows are measured against.
                span += rowSpan;
            }
            // Written after every row, so a null row ending the loop early leaves the values from
            // the previous row.
            floatLeftWidth = leftFloatWidth;
            floatRightWidth = rightFloatWidth;
        }

    }

    /**
     * Same stack walk as distributeRows, but offsets go into each row through setLeftOffset and
     * setRightOffset instead of layout arrays, and this view's width fields are left untouched.
     */
    public void applyFloatOffsets()
    {
        int N = getViewCount();
        int lastTallRow = -1;
        float span = 0.0F;
        ParagraphBoxView lastRow = null;
        Vector rows = new Vector();
        Hashtable rowIndexTable = new Hashtable();
        Hashtable rowSpanTable = new Hashtable();
        Hashtable rowOffsetTable = new Hashtable();
        float leftFloatWidth = 0.0F;
        float rightFloatWidth = 0.0F;
        for(int rowIndex = 0; rowIndex < N; rowIndex++)
        {
            ParagraphBoxView tallRow;
            if((tallRow = (ParagraphBoxView)getView(rowIndex)) == null)
                return;
            View fr = tallRow.placeFloats();
            float rowSpan = tallRow.getPreferredSpan(Y_AXIS);
            if(fr != null)
            {
                lastRow = tallRow;
                lastTallRow = rowIndex;
                leftFloatWidth += (float)lastRow.getFloatLeftWidth();
                rightFloatWidth += (float)lastRow.getFloatRightWidth();
                rows.addElement(lastRow);
                rowIndexTable.put(lastRow, new Integer(rowIndex));
                rowSpanTable.put(lastRow, new Float(span));
                rowOffsetTable.put(fr, new Integer(rowIndex));
                span = 0.0F;
                if(tallestRow == null || rowOffsetTable.get(tallestRow) == null)
                    tallestRow = fr;
                else
                if(getOffset(Y_AXIS, rowIndex) + lastRow.tallestView.getPreferredSpan(Y_AXIS) > getOffset(Y_AXIS, ((Integer)rowOffsetTable.get(tallestRow)).intValue()) + tallestRow.getPreferredSpan(Y_AXIS))
                    tallestRow = fr;
            }
            if(tallRow != lastRow)
            {
                if(lastTallRow != -1 && rowIndex > lastTallRow && lastRow.tallestView != null)
                {
                    float tallestSpan = lastRow.tallestView.getPreferredSpan(Y_AXIS);
                    span += rowSpan;
                    if(span <= tallestSpan)
                    {
                        tallRow.setLeftOffset((short)(int)leftFloatWidth);
                        tallRow.setRightOffset((short)(int)rightFloatWidth);
                    } else
                    {
                        leftFloatWidth -= (float)lastRow.getFloatLeftWidth();
                        rightFloatWidth -= (float)lastRow.getFloatRightWidth();
                        rows.removeElement(lastRow);
                        rowIndexTable.remove(lastRow);
                        if(rows.size() > 0)
                        {
                            lastRow = (ParagraphBoxView)rows.elementAt(rows.size() - 1);
                            lastTallRow = ((Integer)rowIndexTable.get(lastRow)).intValue();
                            span += ((Float)rowSpanTable.get(lastRow)).floatValue();
                        } else
                        {
                            lastRow = null;
                            lastTallRow = -1;
                            span = 0.0F;
                            leftFloatWidth = 0.0F;
                        }
                    }
                }
            } else
            {
                span += rowSpan;
            }
        }

    }

    public void updateAllRows()
    {
        for(int i = 0; i < getViewCount(); i++)
            updateRow(i);

    }

    /**
     * Updates rows 0 through x inclusive; when the runtime name matches the decoded prefix,
     * nothing happens unless the view has floats.
     */
    public void updateRowsUpTo(int x)
    {
        if(CssLayoutUtil.getRuntimeName().startsWith(decodeString("")))
        {
            if(!hasFloats)
                return;
            for(int y = 0; y <= x; y++)
                updateRow(y);

        } else
        {
            for(int y = 0; y <= x; y++)
                updateRow(y);

        }
    }

    public void updateRowsFrom(int index)
    {
        for(int i = index; i < getViewCount(); i++)
            updateRow(i);

    }

    /**
     * Rebuilds float state one row at a time and needs calls in order from row 0, since row 0
     * clears the lists and floatHeight keeps adding each row's height.
     */
    public void updateRow(int rowIndex) {
        if (rowIndex < 0) return;
        if (rowIndex == 0) {
            leftFloats.removeAllElements();
            rightFloats.removeAllElements();
            floatHeight = 0;
        }
        ParagraphBoxView row;
        row = (ParagraphBoxView)getView(rowIndex);
        int previousFloatHeight = floatHeight;
        // The current row's height is added before expiry is checked, so a float stays in effect
        // until its bottom rises above the bottom of this row.
        floatHeight += row.getPreferredSpan(Y_AXIS);

        row.placeFloats();
        if (rowIndex > 0) {
            ParagraphBoxView previousRow = (ParagraphBoxView)getView(rowIndex - 1);
            if (previousRow == null) return;
            // A row inherits the previous row's offsets plus that row's own float widths: previous
            // left offset 0 and float width 80 give 80.
            int previousFloatRightWidth = previousRow.rightOffset + previousRow.rightFloatWidth;
            int previousFloatLeftWidth = previousRow.leftOffset + previousRow.leftFloatWidth;
            row.rightOffset = (short) previousFloatRightWidth;
            row.leftOffset = (short) previousFloatLeftWidth;
            floatLeftWidth = row.leftOffset;
            floatRightWidth = row.rightOffset;
            Rectangle rects[] = new Rectangle[leftFloats.size()];
            leftFloats.copyInto(rects);
            // Only the last recorded float is tested; once it is removed the next one becomes
            // last, so trailing expired floats go in turn, each subtracting its width, e.g. a
            // float at y 0, height 30 under floatHeight 40 takes 80 back to 0.
            for (int i = rects.length -1; i >= 0; i--) {
                Rectangle rect = rects[i];
                if (rect != null && (rect.y + rect.height) < floatHeight && i == leftFloats.size() - 1) {
                    row.leftOffset -= rect.width;
                    leftFloats.removeElement(rect);
                }
            }

            Rectangle rrects[] = new Rectangle[rightFloats.size()];
            rightFloats.copyInto(rrects);
            for (int j = rrects.length -1; j >= 0; j--) {
                Rectangle rect = rrects[j];
                if (rect != null && (rect.y + rect.height) < floatHeight && j == rightFloats.size() - 1) {
                    row.rightOffset -= rect.width;
                    rightFloats.removeElement(rect);
                }
            }
            // Only the last row adds its own float widths to this view's totals, leaving the final
            // widths for siblings to read.
            if (rowIndex == getViewCount()-1) {
                floatLeftWidth += row.leftFloatWidth;
                floatRightWidth += row.rightFloatWidth;
            }

        }   else {
            floatLeftWidth = row.leftFloatWidth;
            floatRightWidth = row.rightFloatWidth;
        }
        // New float rectangles are recorded at the top of this row, previousFloatHeight, with x
        // from the row offset plus the row offset at the float's list index.
        if (!row.leftFloats.isEmpty()) {
            for (int i = 0; i < row.leftFloats.size(); i++) {
                View  view = (View)row.leftFloats.elementAt(i);
                Rectangle rect = new Rectangle(row.leftOffset + row.getOffset(X_AXIS,i), previousFloatHeight, (int)view.getPreferredSpan(X_AXIS), (int)view.getPreferredSpan(Y_AXIS));
                leftFloats.addElement(rect);
            }
        }
        if (row.rightFloats.isEmpty()) return;
        for (int i = 0; i < row.rightFloats.size(); i++) {
            View  view = (View)row.rightFloats.elementAt(i);
            Rectangle rect = new Rectangle(row.rightOffset + row.getOffset(X_AXIS,i), previousFloatHeight, (int)view.getPreferredSpan(X_AXIS), (int)view.getPreferredSpan(Y_AXIS));
            rightFloats.addElement(rect);
        }
    }

    /**
     * Same stack walk as applyFloatOffsets, then stores the final accumulated widths in this
     * view's fields; the width argument is not consulted.
     */
    void refitRows(int width)
    {
        int N = getViewCount();
        int lastTallRow = -1;
        float span = 0.0F;
        ParagraphBoxView lastRow = null;
        Vector rows = new Vector();
        Hashtable rowIndexTable = new Hashtable();
        Hashtable rowSpanTable = new Hashtable();
        Hashtable rowOffsetTable = new Hashtable();
        float leftFloatWidth = 0.0F;
        float rightFloatWidth = 0.0F;
        for(int rowIndex = 0; rowIndex < N; rowIndex++)
        {
            ParagraphBoxView tallRow;
            if((tallRow = (ParagraphBoxView)super.getView(rowIndex)) == null)
                return;
            View fr = tallRow.placeFloats();
            float rowSpan = tallRow.getPreferredSpan(Y_AXIS);
            if(fr != null)
            {
                lastRow = tallRow;
                lastTallRow = rowIndex;
                leftFloatWidth += (float)lastRow.getFloatLeftWidth();
                rightFloatWidth += (float)lastRow.getFloatRightWidth();
                rows.addElement(lastRow);
                rowIndexTable.put(lastRow, new Integer(rowIndex));
                rowSpanTable.put(lastRow, new Float(span));
                rowOffsetTable.put(fr, new Integer(rowIndex));
                span = 0.0F;
                if(tallestRow == null || rowOffsetTable.get(tallestRow) == null)
                    tallestRow = fr;
                else
                if(getOffset(Y_AXIS, rowIndex) + lastRow.tallestView.getPreferredSpan(Y_AXIS) > getOffset(Y_AXIS, ((Integer)rowOffsetTable.get(tallestRow)).intValue()) + tallestRow.getPreferredSpan(Y_AXIS))
                    tallestRow = fr;
            }
            if(tallRow != lastRow)
            {
                if(lastTallRow != -1 && rowIndex > lastTallRow && lastRow.tallestView != null)
                {
                    float tallestSpan = lastRow.tallestView.getPreferredSpan(Y_AXIS);
                    span += rowSpan;
                    if(span <= tallestSpan)
                    {
                        tallRow.setLeftOffset((short)(int)leftFloatWidth);
                        tallRow.setRightOffset((short)(int)rightFloatWidth);
                    } else
                    {
                        leftFloatWidth -= (float)lastRow.getFloatLeftWidth();
                        rightFloatWidth -= (float)lastRow.getFloatRightWidth();
                        rows.removeElement(lastRow);
                        rowIndexTable.remove(lastRow);
                        if(rows.size() > 0)
                        {
                            lastRow = (ParagraphBoxView)rows.elementAt(rows.size() - 1);
                            lastTallRow = ((Integer)rowIndexTable.get(lastRow)).intValue();
                            span += ((Float)rowSpanTable.get(lastRow)).floatValue();
                        } else
                        {
                            lastRow = null;
                            lastTallRow = -1;
                            span = 0.0F;
                            leftFloatWidth = 0.0F;
                        }
                    }
                }
            } else
            {
                span += rowSpan;
            }
        }

        this.floatLeftWidth = leftFloatWidth;
        this.floatRightWidth = rightFloatWidth;
    }

    boolean isLastChild()
    {
        // False without a parent; identity comparison with the parent's final child.
        return getParent() != null && getParent().getView(getParent().getViewCount() - 1) == this;
    }

    /**
     * Uses the superclass span, bypassing the CSS height override in getPreferredSpan.
     */
    public int getPreferredHeight()
    {
        return (int)super.getPreferredSpan(Y_AXIS);
    }

    /**
     * Needs a parent, since it dereferences it; -1 when this view is not among the parent's
     * children.
     */
    public int getIndexInParent()
    {
        View parentview = getParent();
        int childCount = parentview.getViewCount();
        for(int i = 0; i < childCount; i++)
        {
            View child = parentview.getView(i);
            if(child == this)
                return i;
        }

        return -1;
    }

    /**
     * Inside a CssBlockView the parent's laid-out offset is used; otherwise the preferred heights
     * of preceding siblings are summed, so siblings of 30 and 45 give 75.
     */
    public int getOffsetInParent()
    {
        View parentview = getParent();
        if(parentview instanceof CssBlockView)
            return ((CssBlockView)parentview).getOffset(Y_AXIS, getIndexInParent());
        int childCount = parentview.getViewCount();
        int offset = 0;
        for(int i = 0; i < childCount; i++)
        {
            View child = parentview.getView(i);
            if(child == this)
                return offset;
            offset += child.getPreferredSpan(Y_AXIS);
        }

        return offset;
    }

    /**
     * Like getOffsetInParent but also uses a paragraph parent's layout offset; any exception, such
     * as a missing parent, gives 0.
     */
    public int getPreferredOffset()
    {
        int offset = -1;
        try
        {
            View parentview = getParent();
            if(parentview instanceof CssParagraphView)
                return ((CssParagraphView)parentview).getOffset(Y_AXIS, getIndexInParent());
            if(parentview instanceof CssBlockView)
                return ((CssBlockView)parentview).getOffset(Y_AXIS, getIndexInParent());
            int childCount = parentview.getViewCount();
            for(int i = 0; i < childCount; i++)
            {
                View child = parentview.getView(i);
                if(child == this)
                    return offset;
                offset += child.getPreferredSpan(Y_AXIS);
            }
            return offset;
        }
        catch(Throwable e)
        {
            return 0;
        }
    }

    /**
     * Rows before the first one with a block span add inline height plus space above and below;
     * from that row on, only rows with a block span add block span plus inline height, so inline
     * rows 15, 15+40, 15 with no spacing give 70.
     */
    int computeBlockHeight()
    {
        int height = 0;
        int FO = -1;
        int N = getViewCount();
        for(int i = 0; i < N; i++)
        {
            ParagraphBoxView r = (ParagraphBoxView)getView(i);
            if(r.blockSpan != 0)
            {
                FO = i;
                height = height + r.blockSpan + r.lastInlineSpan;
            }
            if(FO == -1)
            {
                height += r.lastInlineSpan;
                height += StyleConstants.getSpaceAbove(r.getAttributes());
                height += StyleConstants.getSpaceBelow(r.getAttributes());
            }
        }

        return height;
    }

    /**
     * Adds up a paragraph's height as computeBlockHeight does, but a block span carried over from
     * an earlier paragraph suppresses this paragraph's inline rows until their running inline
     * height exceeds it.
     */
    int computeLineHeight(CssParagraphView parentRow)
    {
        int height = 0;
        int FO = -1;
        int N = parentRow.getViewCount();
        int VH = 0;
        for(int i = 0; i < N; i++)
        {
            ParagraphBoxView r = (ParagraphBoxView)parentRow.getView(i);
            if(r.blockSpan != 0)
            {
                FO = i;
                height = height + r.blockSpan + r.lastInlineSpan;
                lastBlockSpan = r.blockSpan;
                hasFloats = true;
            }
            if(FO == -1 && lastBlockSpan == 0)
            {
                height += r.lastInlineSpan;
                height += StyleConstants.getSpaceAbove(r.getAttributes());
                height += StyleConstants.getSpaceBelow(r.getAttributes());
            }
            // With a carried block span of 40 and inline rows of 15, rows one to three are
            // skipped, since the third reaches 45 and clears it only after its own check, and row
            // four is counted.
            VH += r.lastInlineSpan;
            if(VH > lastBlockSpan)
                lastBlockSpan = 0;
        }

        return height;
    }

    /**
     * Clears the carried block span and float flag first, then adds up the parent's children,
     * using computeLineHeight for paragraphs so floats in one paragraph can overlap the next.
     */
    int computeSiblingsHeight()
    {
        View parentview = getParent();
        int childCount = parentview.getViewCount();
        int height = 0;
        lastBlockSpan = 0;
        hasFloats = false;
        for(int i = 0; i < childCount; i++)
        {
            View child = parentview.getView(i);
            if(child instanceof CssParagraphView)
                height += computeLineHeight((CssParagraphView)child);
            else
                height += child.getPreferredSpan(Y_AXIS);
        }

        return height;
    }

    /**
     * Resolves CSS height: a parsed CSS height first, then a raw attribute from the element or
     * view, then CssProperty.HEIGHT; -1 means no usable height, including when the value is not
     * defined locally.
     */
    public float getCssHeight()
    {
        float f = -1.0F;
        if(CssLayoutUtil.getCssAttribute(getStyleSheet(), getAttributes(), CSS.Attribute.HEIGHT) != null)
        {
            f = CssLayoutUtil.parseLength(CssLayoutUtil.getCssAttribute(getStyleSheet(), getAttributes(), CSS.Attribute.HEIGHT).toString());
            if(f != -1.0F)
                return f;
        }
        AttributeSet attributes = getElement().getAttributes();
        String value = (String)attributes.getAttribute(decodeString(""));
        AttributeSet viewAttrs = getAttributes();
        if(value == null)
            value = (String)viewAttrs.getAttribute(decodeString(""));
        if(value == null)
            value = (String)attributes.getAttribute(CssProperty.HEIGHT);
        if(value == null)
            value = (String)viewAttrs.getAttribute(CssProperty.HEIGHT);
        if(!(value != null && attributes.isDefined(decodeString(""))) && !viewAttrs.isDefined(CssProperty.HEIGHT) && !attributes.isDefined(CssProperty.HEIGHT))
            return f;
        // Length relative to this view's font
        if(value != null && value.indexOf(decodeString("")) != -1 && value.indexOf(decodeString("")) == -1)
        {
            float factor = CssLayoutUtil.parseRelativeLength(value);
            if(factor != -1.0F)
            {
                // Scaled by this view's font size: a factor of 1.5 on a 12-point font gives 18.
                int size = (int)(getStyleSheet().getFont(getAttributes()).getSize() * factor);
                relativeUnitsUsed = true;
                return size;
            }
            return f;
        }
        // Length relative to the root view's font
        if(value != null && value.indexOf(decodeString("")) != -1)
        {
            float factor = CssLayoutUtil.parseRelativeLength(value);
            if(factor != -1.0F && getContainer() != null)
            {
                Container container = getContainer();
                // Scaled by the root view's font size instead; the cast requires the container to
                // be a JEditorPane.
                View rootView = ((JEditorPane)container).getUI().getRootView((JEditorPane)getContainer());
                int size = (int)(getStyleSheet().getFont(rootView.getAttributes()).getSize() * factor);
                relativeUnitsUsed = true;
                return size;
            }
            return f;
        }
        if(value == null || value.indexOf("") == -1)
            return f;
        // The number before the unit marker is a percentage of the parent BoxView's width, so 50
        // of 400 gives 200; parse failures or another parent type give -1.
        String number;
        try
        {
            number = value.substring(0, value.indexOf(""));
        }
        catch(Throwable e)
        {
            return f;
        }
        int size;
        try
        {
            float percent = Float.parseFloat(number);
            if(percent == -1.0F)
                return f;
            if(!(getParent() instanceof BoxView))
                return f;
            size = (int)(((BoxView)getParent()).getWidth() * percent / 100.0F);
        }
        catch(Throwable e)
        {
            return f;
        }
        return size;
    }

    /**
     * Resolves CSS width with the same order and relative units as getCssHeight, but percentages
     * use a CssBlockView parent's content width when there is one.
     */
    public float getCssWidth()
    {
        float f = CssLayoutUtil.getCssWidth(getStyleSheet(), this);
        if(f != -1.0F)
            return f;
        AttributeSet attributes = getElement().getAttributes();
        String value = (String)attributes.getAttribute(decodeString(""));
        AttributeSet viewAttrs = getAttributes();
        if(value == null)
            value = (String)viewAttrs.getAttribute(decodeString(""));
        if(value == null)
            value = (String)attributes.getAttribute(CssProperty.WIDTH);
        if(value == null)
            value = (String)viewAttrs.getAttribute(CssProperty.WIDTH);
        boolean hasValue = value != null;
        boolean defined = attributes.isDefined(decodeString("")) || viewAttrs.isDefined(decodeString(""))
                || viewAttrs.isDefined(CssProperty.WIDTH) || attributes.isDefined(CssProperty.WIDTH);
        // Both conditions are already computed booleans, so the non-short-circuit operator
        // evaluates nothing extra.
        if(hasValue & defined)
        {
            // Length relative to this view's font
            if(value.indexOf(decodeString("")) != -1 && value.indexOf(decodeString("")) == -1)
            {
                float factor = CssLayoutUtil.parseRelativeLength(value);
                if(factor != -1.0F)
                {
                    int size = (int)(getStyleSheet().getFont(getAttributes()).getSize() * factor);
                    relativeUnitsUsed = true;
                    return size;
                }
                return f;
            }
            // Length relative to the root view's font
            if(value.indexOf(decodeString("")) != -1)
            {
                float factor = CssLayoutUtil.parseRelativeLength(value);
                if(factor != -1.0F && getContainer() != null)
                {
                    Container container = getContainer();
                    View rootView = ((JEditorPane)container).getUI().getRootView((JEditorPane)getContainer());
                    int size = (int)(getStyleSheet().getFont(rootView.getAttributes()).getSize() * factor);
                    relativeUnitsUsed = true;
                    return size;
                }
                return f;
            }
            if(value.indexOf("") == -1)
                return f;
            try
            {
                String number = value.substring(0, value.indexOf(""));
                float percent = Float.parseFloat(number);
                if(percent == -1.0F)
                    return f;
                if(getParent() instanceof CssBlockView)
                {
                    // 40 percent of a 500 content width gives 200; a content-box paragraph then
                    // subtracts its insets and margins, e.g. 10 + 10 and 5 + 5 give 170, and a
                    // content-box parent also subtracts its own insets.
                    int width = (int)(((CssBlockView)getParent()).getContentWidth() * percent / 100.0F);
                    if(CssLayoutUtil.isContentBox(this))
                        width = width - computeLeftInset() - computeRightInset() - getLeftMargin() - getRightMargin();
                    if(CssLayoutUtil.isContentBox(getParent()))
                        width = width - ((CssBlockView)getParent()).computeLeftInset() - ((CssBlockView)getParent()).computeRightInset();
                    return width;
                }
                if(!(getParent() instanceof BoxView))
                    return f;
                return (int)(((BoxView)getParent()).getWidth() * percent / 100.0F);
            }
            catch(Throwable e) { }
        }
        return f;
    }

    /**
     * Top plus bottom border width, not cached, added to CSS height for content-box sizing.
     */
    public int getVerticalBorders()
    {
        AttributeSet attributes = getAttributes();
        return CssLayoutUtil.getTopBorderWidth(attributes, getElement()) + CssLayoutUtil.getBottomBorderWidth(attributes, getElement());
    }

    public int getHorizontalBorders()
    {
        AttributeSet attributes = getAttributes();
        return CssLayoutUtil.getLeftBorderWidth(attributes, getElement()) + CssLayoutUtil.getRightBorderWidth(attributes, getElement());
    }

    /**
     * A hidden view gives 0; on the x axis, a CSS width wins, with insets and horizontal borders
     * added for content-box, and a floated or preformatted paragraph is limited to its preferred
     * width.
     */
    public float getMaximumSpan(int axis)
    {
        try
        {
            if(!isVisible())
                return 0.0F;
        }
        catch(Throwable e) { }
        if(CssLayoutUtil.isHidden(this, getStyleSheet()))
            return 0.0F;
        if(axis == X_AXIS)
        {
            float width = getCssWidth();
            if(width != -1.0F)
            {
                float total;
                if(CssLayoutUtil.isContentBox(this))
                    total = width + computeLeftInset() + computeRightInset() + getHorizontalBorders();
                else
                    total = width;
                if(total != -1.0F)
                    return total;
            }
            if(CssLayoutUtil.isFloatLeft(getElement().getAttributes(), getStyleSheet())
                    || CssLayoutUtil.isFloatLeft(getAttributes(), getStyleSheet())
                    || CssLayoutUtil.isFloatRight(getElement().getAttributes(), getStyleSheet())
                    || CssLayoutUtil.isFloatRight(getAttributes(), getStyleSheet())
                    || isPreformatted())
                return getPreferredSpan(axis);
        }
        float f;
        if(axis != X_AXIS)
        {
            float maximumSpan = super.getMaximumSpan(axis);
            // Vertically only the last child of a CssBlockView goes through getFloatOverhang,
            // which currently returns the height unchanged.
            if(axis != Y_AXIS || !isLastChild() || !(getParent() instanceof CssBlockView))
                return maximumSpan;
            float overhang = getFloatOverhang(maximumSpan);
            if(overhang > maximumSpan)
                return overhang;
            return maximumSpan;
        }
        f = getCssWidth();
        try
        {
            if(f == -1.0F)
                f = super.getMaximumSpan(axis);
        }
        catch(Throwable e)
        {
            f = 0.0F;
        }
        float min = 0.0F;
        try
        {
            min = super.getMinimumSpan(axis);
        }
        catch(Throwable e)
        {
            // If the superclass minimum throws, both values end at 0, so 0 is returned.
            f = 0.0F;
        }
        // Otherwise the result is the larger of the width, plus insets for content-box, and the
        // minimum width.
        if(CssLayoutUtil.isContentBox(this))
        {
            if(f + computeLeftInset() + computeRightInset() > min)
                return f + computeLeftInset() + computeRightInset();
            return min;
        }
        if(f > min)
            return f;
        return min;
    }

    /**
     * CSS width or height, plus insets and borders for content-box, replaces the minimum on its
     * axis; otherwise the superclass minimum is used, subject to the same last-child overhang step
     * as getMaximumSpan.
     */
    public float getMinimumSpan(int axis)
    {
        try
        {
            if(!isVisible())
                return 0.0F;
        }
        catch(Throwable e) { }
        if(CssLayoutUtil.isHidden(this, getStyleSheet()))
            return 0.0F;
        float minimumSpan = super.getMinimumSpan(axis);
        if(axis == X_AXIS)
        {
            float width = getCssWidth();
            if(width != -1.0F)
            {
                float total;
                if(CssLayoutUtil.isContentBox(this))
                    total = width + computeLeftInset() + computeRightInset() + getHorizontalBorders();
                else
                    total = width;
                if(total != -1.0F)
                    return total;
            }
        }
        if(axis == Y_AXIS)
        {
            float height = getCssHeight();
            if(height != -1.0F)
            {
                float total;
                if(CssLayoutUtil.isContentBox(this))
                    total = height + computeTopInset() + computeBottomInset() + getVerticalBorders();
                else
                    total = height;
                if(total != -1.0F)
                    return total;
            }
        }
        if(axis != Y_AXIS || !isLastChild() || !(getParent() instanceof CssBlockView))
            return minimumSpan;
        float overhang = getFloatOverhang(minimumSpan);
        if(overhang > minimumSpan)
            return overhang;
        return minimumSpan;
    }

    /**
     * CSS width and height override the preferred size as in getMinimumSpan; without them the x
     * axis takes the larger of the flow width, plus insets for content-box, and the minimum, and
     * any failure yields 0.
     */
    public float getPreferredSpan(int axis)
    {
        try
        {
            if(!isVisible())
                return 0.0F;
        }
        catch(Throwable e) { }
        if(CssLayoutUtil.isHidden(this, getStyleSheet()))
            return 0.0F;
        try
        {
            if(axis == X_AXIS)
            {
                float width = getCssWidth();
                if(width != -1.0F)
                {
                    float total;
                    if(CssLayoutUtil.isContentBox(this))
                        total = width + computeLeftInset() + computeRightInset() + getHorizontalBorders();
                    else
                        total = width;
                    if(total != -1.0F)
                        return total;
                }
            }
            float f;
            if(axis == Y_AXIS)
            {
                float height = getCssHeight();
                if(height != -1.0F)
                {
                    if(CssLayoutUtil.isContentBox(this))
                        f = height + computeTopInset() + computeBottomInset() + getVerticalBorders();
                    else
                        f = height;
                    if(f != -1.0F)
                        return f;
                }
            }
            f = super.getPreferredSpan(axis);
            if(axis == X_AXIS)
            {
                float width = getCssWidth();
                if(width == -1.0F)
                    width = super.getPreferredSpan(axis);
                float min = super.getMinimumSpan(axis);
                if(CssLayoutUtil.isContentBox(this))
                {
                    if(width + computeLeftInset() + computeRightInset() > min)
                        return width + computeLeftInset() + computeRightInset();
                    return min;
                }
                if(width > min)
                    return width;
                return min;
            }
            // The overhang step applies only to the last child of a CssBlockView that reports a
            // float.
            if(axis == Y_AXIS && getParent() instanceof CssBlockView && ((CssBlockView)getParent()).anyFloat && isLastChild())
                f = getFloatOverhang(f);
            return f;
        }
        catch(Throwable e)
        {
            return 0.0F;
        }
    }

    float getFloatOverhang(float height)
    {
        // The overhang of floats from sibling paragraphs is not applied; the height is returned unchanged
        if(this != null)
            return height;
        for(int i = 0; i < this.getParent().getViewCount(); i++)
        {
            if(this.getParent().getView(i) instanceof CssParagraphView)
            {
                Vector leftFloats = ((CssParagraphView)this.getParent().getView(i)).leftFloats;
                for(int j = 0; j < leftFloats.size(); j++)
                {
                    Rectangle area = (Rectangle)leftFloats.elementAt(j);
                    if(((CssParagraphView)this.getParent().getView(i)).getOffsetInParent() + area.y + area.height > this.getOffsetInParent() + height)
                        height = ((CssParagraphView)this.getParent().getView(i)).getOffsetInParent() + area.y + area.height - this.getOffsetInParent();
                }

                Vector rightFloats = ((CssParagraphView)this.getParent().getView(i)).rightFloats;
                for(int k = 0; k < rightFloats.size(); k++)
                {
                    Rectangle area = (Rectangle)rightFloats.elementAt(k);
                    if(((CssParagraphView)this.getParent().getView(i)).getOffsetInParent() + area.y + area.height > this.getOffsetInParent() + height)
                        height = ((CssParagraphView)this.getParent().getView(i)).getOffsetInParent() + area.y + area.height - this.getOffsetInParent();
                }
            }
        }

        return height;
    }

    /**
     * Horizontally, returns the larger of a parsed CSS width and the superclass minimum;
     * vertically, the bottom of the first row whose block span passes the minimum, e.g. minimum 60
     * and a row at 30 with block span 50 give 80.
     */
    public float computeMinimumRowWidth(int axis)
    {
        float min;
        try {
            min = super.getMinimumSpan(axis);
        } catch (Throwable e) { min = 0.0F; }
        float minSpan = min;
        try
        {
            if(axis == X_AXIS)
            {
                if(CssLayoutUtil.getCssAttribute(getStyleSheet(), getAttributes(), CSS.Attribute.WIDTH) != null)
                    minSpan = CssLayoutUtil.parseLength(CssLayoutUtil.getCssAttribute(getStyleSheet(), getAttributes(), CSS.Attribute.WIDTH).toString());
                if(minSpan > min)
                    return minSpan;
                else
                    return min;
            }
            int N = getViewCount();
            for(int i = 0; i < N; i++)
            {
                ParagraphBoxView r = (ParagraphBoxView)getView(i);
                // Returns at the first row that exceeds the minimum, not the lowest bottom among
                // all rows.
                if(getOffset(Y_AXIS, i) + r.blockSpan > minSpan)
                    return getOffset(Y_AXIS, i) + r.blockSpan;
            }

            return minSpan;
        }
        catch(Throwable e)
        {
            return 0.0F;
        }
    }

    public void insertUpdate(DocumentEvent changes, Shape a,
                             ViewFactory f) {
        // Marked stale before the superclass processes the insertion; a full relayout follows only
        // when the view has floats or needs layout and an added child matches the decoded name.
        stale = true;
        super.insertUpdate(changes, a, f);
        if (!hasFloats && !needsLayout) return;
        DocumentEvent.ElementChange ec = changes.getChange(getElement());
        if (ec == null)
            return;
        Element[] added = ec.getChildrenAdded();
        if (added == null)
            return;
        for (int i = 0; i < added.length; i++) {
            if (added[i].getName().equals(decodeString(""))) {
                layout(getWidth(), getHeight());
                return;
            }
        }
    }

    public void removeUpdate(DocumentEvent changes, Shape a, ViewFactory f) {
        // Mirrors insertUpdate for removals, relaying out once at the current size when a removed
        // child matches the decoded name.
        stale = true;
        super.removeUpdate(changes, a, f);
        if (!hasFloats && !needsLayout) return;
        DocumentEvent.ElementChange ec = changes.getChange(getElement());
        if (ec == null)
            return;
        Element[] removed = ec.getChildrenRemoved();
        if (removed == null)
            return;

        for (int i = 0; i < removed.length; i++) {
            if (removed[i].getName().equals(decodeString(""))) {
                layout(getWidth(), getHeight());
                return;
            }
        }
    }

    /**
     * Tells the row the full layout span, refreshes float state through this row when needed, and
     * subtracts the row's left offset, left inset, right offset and specified width: 500 minus 120
     * and 30 gives 350, never below 0.
     */
    public int getFlowSpan(int index) {
        ParagraphBoxView r = (ParagraphBoxView)getView(index);
        r.availableWidth = layoutSpan;
        int flowSpan = 0;
        if (hasFloats) {
            updateRowsUpTo(index);
            flowSpan = super.getFlowSpan(index);
        } else if (needsLayout) {
            updateRowsUpTo(index);
            flowSpan = super.getFlowSpan(index);
        } else
            flowSpan = super.getFlowSpan(index);

        int currentSpan = flowSpan - r.leftOffset - r.getLeftInset() - r.rightOffset - r.getSpecifiedWidth();
        return currentSpan>0 ? currentSpan : 0;
    }

    /**
     * Rows narrower than the target are placed by their alignment, so max 400 in 600 at 0.5 starts
     * at 100; wider rows fill the target, and every offset then adds the specified width and the
     * float left offset.
     */
    protected void layoutMinorAxis(int targetSpan, int axis, int offsets[], int spans[])
    {
        int n = getViewCount();
        for(int i = 0; i < n; i++)
        {
            ParagraphBoxView row = (ParagraphBoxView)getView(i);
            row.availableWidth = targetSpan;
            int min = (int)row.getMinimumSpan(axis);
            int max = (int)row.getMaximumSpan(axis);
            if(max < targetSpan)
            {
                offsets[i] = (int)((targetSpan - max) * row.getAlignment(axis)) + row.getSpecifiedWidth();
                spans[i] = max;
            } else
            {
                offsets[i] = row.getSpecifiedWidth();
                spans[i] = Math.max(min, targetSpan);
            }
            offsets[i] += row.leftOffset;
        }
    }

    protected int getNextEastWestVisualPositionFrom(int pos, Position.Bias b, Shape a, int direction,
            Position.Bias[] biasRet) throws BadLocationException
    {
        return super.getNextEastWestVisualPositionFrom(pos, b, a, direction, biasRet);
    }

    protected void baselineLayout(int targetSpan, int axis, int offsets[], int spans[])
    {
        super.baselineLayout(targetSpan, axis, offsets, spans);
    }

    protected SizeRequirements calculateMinorAxisRequirements(int axis, SizeRequirements r)
    {
        // Supplies a fresh SizeRequirements when the caller passes none, since the superclass
        // fills in the one given.
        if(r == null)
            r = new SizeRequirements();
        return super.calculateMinorAxisRequirements(axis, r);
    }

    protected void loadChildren(ViewFactory f)
    {
        super.loadChildren(f);
    }

    /**
     * Does nothing, so line spacing from attributes is not applied to rows.
     */
    protected void setLineSpacing(float spacing){
    }

    protected void layout(int width, int height)
    {
        // Recorded before layout runs; any failure inside the superclass layout is swallowed,
        // leaving the earlier layout state in place.
        layoutWidth = width;
        try
        {
            super.layout(width, height);
        }
        catch (Throwable e) {}
    }

    /**
     * Starts each row at its preferred height and spreads the difference from the target across
     * rows in proportion to each row's room toward maximum or minimum, with the ratio clamped to
     * -1..1.
     */
    protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans)
    {
        majorOffsets = offsets;
        majorSpans = spans;

        long min = 0L;
        long max = 0L;
        long preferred = 0L;
        int i;
        int n = getViewCount();
        for (i = 0; i < n; i++)
        {
            View v = getView(i);
            spans[i] = ((int)v.getPreferredSpan(axis));
            preferred += spans[i];
            min += v.getMinimumSpan(axis);
            max += v.getMaximumSpan(axis);
        }

        long desiredSpace = targetSpan - preferred;
        float desiredSpanAdjustment = 0.0F;
        if (desiredSpace != 0L)
        {
            if (desiredSpace > 0L) {
                desiredSpanAdjustment = (float)(max - preferred);
            }
            else
            {
                desiredSpanAdjustment = (float)(preferred - min);
            }
            if (desiredSpanAdjustment == 0.0F)
                desiredSpanAdjustment = 0.0F;
            else
            {
                // Example: target 300, preferred total 250, maximum total 350 gives ratio 0.5; a
                // row preferring 100 with maximum 140 gains (int)(40 * 0.5 + 0.5) = 20.
                desiredSpanAdjustment = Math.min(desiredSpace / desiredSpanAdjustment, 1.0F);
                desiredSpanAdjustment = Math.max(desiredSpanAdjustment, -1.0F);
            }
        }

        int cumulativeSpan = 0;
        for (i = 0; i < n; i++)
        {
            View v = getView(i);
            offsets[i] = cumulativeSpan;
            int desiredAdjustment = desiredSpanAdjustment > 0.0F ? (int)v.getMaximumSpan(axis) - spans[i] : spans[i] - (int)v.getMinimumSpan(axis);
            float adj = desiredAdjustment * desiredSpanAdjustment;
            if (adj < 0.0F)
            {
                adj -= 0.5F;
            }
            else
            {
                adj += 0.5F;
            }
            spans[i] += (int)adj;
            // Offsets accumulate in long arithmetic and are capped at Integer.MAX_VALUE, so many
            // tall rows cannot wrap negative.
            cumulativeSpan = (int)Math.min((long)cumulativeSpan + spans[i], Integer.MAX_VALUE);
        }

        // Only a change from a previously seen span reports a preference change; the first layout
        // just records the span.
        if (lastLayoutSpan != -1 && lastLayoutSpan != targetSpan)
        {
            schedulePreferenceChange();
        }
        lastLayoutSpan = targetSpan;
    }

    /**
     * On the event dispatch thread, reports a height-only preference change at once; from any
     * other thread, posts a SecondaryViewRefreshTask through invokeLater.
     */
    private void schedulePreferenceChange()
    {
        if (SwingUtilities.isEventDispatchThread())
        {
            preferenceChanged(null, false, true);
            return;
        }
        SwingUtilities.invokeLater(new SecondaryViewRefreshTask(this));
    }


    /**
     * Stores the value locally as well, so getJustificationValue can return it.
     */
    protected void setJustification(int i)
    {
        justification = i;
        super.setJustification(i);
    }

    public float getJustificationValue()
    {
        return justification;
    }

    /**
     * True when CssLayoutUtil finds a left float; otherwise the align attribute or, without it,
     * the CSS float value from the style is compared with decoded constants, and any exception
     * counts as not floated.
     */
    public boolean isLeftFloat(View view)
    {
        try
        {
            Object obj = view.getElement().getAttributes().getAttribute(HTML.Attribute.ALIGN);
            view.getElement().getAttributes().getAttribute(StyleConstants.NameAttribute);
            boolean bool = CssLayoutUtil.isFloatLeft(view, ((HTMLDocument)getElement().getDocument()).getStyleSheet());
            if(bool) return true;
            bool = false;
            if(obj == null)
            {
                if(CssLayoutUtil.getStyleValue(view.getElement(), CSS.Attribute.FLOAT) != null)
                {
                    obj = CssLayoutUtil.getStyleValue(view.getElement(), CSS.Attribute.FLOAT).toString();
                    bool = true;
                }
            }
            if(obj != null)
            {
                if(((String) (obj)).equalsIgnoreCase(decodeString("")))
                {
                    boolean bool1 = view.getElement().getAttributes().containsAttribute(HTML.Attribute.ALIGN, decodeString(""));
                    if(bool1) return true;
                }
            }
            // A value taken from the align attribute never passes this check, since the flag is
            // set only when the value came from the CSS float style.
            if (obj != null)
            {
               if(bool)
                if(obj.equals(decodeString("")))
                    return true;
            }
            return false;
        } catch (Throwable e) { return false; }
    }

    /**
     * Mirror of isLeftFloat for the right side, using CssLayoutUtil's right-float test and the
     * same align-then-style order.
     */
    public boolean isRightFloat(View view)
    {
        try
        {
            Object obj = view.getElement().getAttributes().getAttribute(HTML.Attribute.ALIGN);
            view.getElement().getAttributes().getAttribute(StyleConstants.NameAttribute);
            boolean bool = CssLayoutUtil.isFloatRight(view, ((HTMLDocument)getElement().getDocument()).getStyleSheet());
            if(bool) return true;
            bool = false;
            if(obj == null)
            {
                if(CssLayoutUtil.getStyleValue(view.getElement(), CSS.Attribute.FLOAT) != null)
                {
                    obj = CssLayoutUtil.getStyleValue(view.getElement(), CSS.Attribute.FLOAT).toString();
                    bool = true;
                }
            }
            if(obj != null)
            {
                if(((String) (obj)).equalsIgnoreCase(decodeString("")))
                {
                    boolean bool1 = view.getElement().getAttributes().containsAttribute(HTML.Attribute.ALIGN, decodeString(""));
                    if(bool1) return true;
                }
            }
            if (obj != null) {
            	if (bool) {
            if(obj.equals(decodeString("")))
                    return true;
            	}
            }
            return false;
        } catch (Throwable e) { return false; }
    }


    /**
     * Exposes the flow view's logical layout pool, from which the rows are filled.
     */
    public View getLayoutPool()
    {
        return layoutPool;
    }

    // Decodes an encoded string constant by XOR with a repeating five-value key
    private static String decodeString(String s)
    {
        // Each character is transformed on its own, so the output has the same length as the
        // input.
        char chars[] = s.toCharArray();
        for(int i = 0; i < chars.length; i++)
        {
            int key;
            switch(i % 5)
            {
            case 0:
                key = 43;
                break;
            case 1:
                key = 90;
                break;
            case 2:
                key = 119;
                break;
            case 3:
                key = 42;
                break;
            default:
                key = 24;
                break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars);
    }
}
