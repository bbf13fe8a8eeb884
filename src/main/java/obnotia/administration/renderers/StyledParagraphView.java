/*
 * Lays out one HTML block as a vertical Swing box view, sizes it from CSS attributes, shifts its
 * children along the vertical axis when they do not fill the space, and paints a background, a
 * dashed editing border, CSS borders and a selection highlight. getAttributes caches the style
 * sheet's view attributes and rebuilds them when the element's or its grandparent's attributes
 * change. paint, the span methods and the alignment methods read attributes through that cache.
 * paint rebuilds its BackgroundRenderer whenever the cached attributes no longer equal the
 * renderer's. Several span methods change their result when HtmlEditor.editorMode starts with a
 * decoded constant, and then use the summed minimum spans of the children.
 */
package obnotia.administration.renderers;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.SystemColor;
import java.awt.geom.AffineTransform;

import javax.swing.SizeRequirements;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.StyleSheet;

/**
 * Box view laid out along the Y axis that paints a CSS background, a dashed
 * editing border and a selection highlight around its children.
 */
public class StyledParagraphView extends CssBlockView {

    /**
     * Result cached by getAttributes; null means it has not been computed yet and forces a rebuild
     * on the next call.
     */
    AttributeSet viewAttributes;
    /**
     * Fetched lazily on the first getAttributes call and reused after that.
     */
    StyleSheet cachedStyleSheet;
    /**
     * Copies of the element's and grandparent element's attributes taken when viewAttributes was
     * last rebuilt, so getAttributes can compare them with the live sets and notice changes.
     */
    AttributeSet cachedElementAttributes;
    AttributeSet cachedParentAttributes;
    /**
     * Only when true does paint draw the dashed light-gray editing rectangle.
     */
    boolean showBorder = true;
    /**
     * Holds the last allocation passed to paint; it is created once and then updated in place, so
     * later paints allocate no new Rectangle.
     */
    Rectangle lastPaintAllocation;
    /**
     * Built from the current attributes and replaced in paint as soon as its attributes differ
     * from getAttributes().
     */
    BackgroundRenderer renderer;
    /**
     * A single-entry dash array gives alternating 2-pixel dashes and 2-pixel gaps for the 1-pixel
     * editing border.
     */
    static float[] dashPattern = { 2.0f };
    static BasicStroke dashStroke = new BasicStroke(1.0f, BasicStroke.CAP_BUTT,
	    BasicStroke.CAP_BUTT, 1.0f, dashPattern, 0.0f);
    /**
     * Highlight color
     */
    static int highlightRed = SystemColor.textHighlight.getRed(), highlightGreen = SystemColor.textHighlight.getGreen(),
	    highlightBlue = SystemColor.textHighlight.getBlue();
    /**
     * Same RGB as the system text highlight, read once at class load, with alpha 125 of 255, so
     * selected content stays visible through the fill.
     */
    static Color highlightColor = new Color(StyledParagraphView.highlightRed, StyledParagraphView.highlightGreen,
	    StyledParagraphView.highlightBlue, 125);

    @Override
    public short getLeftInset() {
	// Each term is cast to short and the sum is cast again, so the left spacing counts as part of
	// the inset; for example 10 + 5 gives 15, while a sum above 32767 wraps.
	return (short) ((short) computeLeftInset() + (short) computeLeftSpacing());
    }

    @Override
    public short getRightInset() {
	return (short) computeRightInset();
    }

    @Override
    public short getTopInset() {
	return (short) computeTopInset();
    }

    @Override
    public short getBottomInset() {
	return (short) computeBottomInset();
    }

    public void layout(int width, int height) {
	super.layout(width, height);
    }

    @Override
    public AttributeSet getAttributes() {
	// Looked up once because it is needed to rebuild the attribute cache.
	if (cachedStyleSheet == null) {
	    cachedStyleSheet = getStyleSheet();
	}
	// recompute when invalidated or when the element or grandparent attributes have changed
	if ((needsRelayout || viewAttributes == null)
		|| (!cachedElementAttributes.equals(getElement().getAttributes()) || (!cachedParentAttributes.equals(getElement()
			.getParentElement().getParentElement().getAttributes())))) {
	    // The null test on viewAttributes comes first, so on the first call the still-null copies
	    // are never dereferenced. The element must have a grandparent element, since its
	    // attributes are read both here and below.
	    viewAttributes = cachedStyleSheet.getViewAttributes(this);
	    // Copies are stored rather than references, so later changes to the live sets make the
	    // equals checks above fail and force a rebuild.
	    cachedElementAttributes = getElement().getAttributes().copyAttributes();
	    cachedParentAttributes = getElement().getParentElement().getParentElement().getAttributes()
		    .copyAttributes();
	    // Clears the relayout flag so the cached result is reused until the next invalidation.
	    needsRelayout = false;
	}
	return viewAttributes;
    }

    public void paint(Graphics g, Shape allocation)
    {
			if (!isVisible()) {
			    return;
			}

			// Clip and transform are saved before applyRotation alters the graphics, and they are
			// restored at the end, so callers and sibling views paint unrotated.
			Shape origClip = g.getClip();
			Rectangle paintR = ((Rectangle) allocation);

			AffineTransform old = (AffineTransform) ((Graphics2D) g).getTransform().clone();

			applyRotation(g, paintR);

			// The allocation is copied field by field instead of keeping the caller's Rectangle.
			if (lastPaintAllocation == null) {
			    lastPaintAllocation = new Rectangle(paintR.x, paintR.y, paintR.width, paintR.height);
			} else {
			    lastPaintAllocation.x = paintR.x;
			    lastPaintAllocation.y = paintR.y;
			    lastPaintAllocation.width = paintR.width;
			    lastPaintAllocation.height = paintR.height;
			}
			boolean paint = false;

			// Paints in full-border mode when either the grandparent's element attributes or the
			// grandparent view's attributes map a decoded key to a decoded value. The element
			// check wins and the view check is only reached when it fails.
			AttributeSet parentElementAttributes = getParent().getParent().getElement().getAttributes();
			AttributeSet parentViewAttributes = getParent().getParent().getAttributes();
			if (parentElementAttributes.getAttribute(decode("")) != null
				&& parentElementAttributes.getAttribute(decode("")).toString().equals(decode(""))) {
			    CssLayoutUtil.resolveBorders(getAttributes(), getElement());
			    paint = true;
			} else if ((parentViewAttributes.getAttribute(decode("")) != null)
				&& (parentViewAttributes.getAttribute(decode("")).toString().equals(decode("")))) {
			    CssLayoutUtil.resolveBorders(getAttributes(), getElement());
			    paint = true;
			} else {
			    // Otherwise the paint area is shrunk by spacing and margins. For example,
			    // (0,0,200,100) with left spacing 4, margin start 6, horizontal insets 10 and
			    // margin end 6 becomes (4,6,190,94).
			    paintR = new Rectangle(paintR.x + computeLeftSpacing(), paintR.y
				    + computeMarginStart(), paintR.width - computeHorizontalInsets(),
				    paintR.height - computeMarginEnd());
			}

			// Rebuilding only when the attributes change keeps one renderer across repaints of an
			// unchanged style.
			if (renderer == null || (!renderer.attributes.equals(getAttributes()))) {
			    renderer = new BackgroundRenderer(getAttributes(), getStyleSheet(), this);
			}

			if (paint)
			    renderer.paintBackground(g, paintR.x, paintR.y, paintR.width, paintR.height, this);
			else
			    renderer.paintBackground(g, paintR.x, paintR.y, paintR.width, paintR.height, this);

			// Paint the children; errors from single children are ignored.
			int count = getViewCount();
			// Children get the original allocation, not the shrunk paintR. A Throwable from any
			// child ends the loop, so later children are not painted in that pass, and it is
			// discarded.
			try {
			    for (int counter = 0; counter < count; counter++) {
				getView(counter).paint(g, getChildAllocation(counter, allocation));
			    }
			} catch (Throwable e) {
			}

			// The dashed editing rectangle is drawn when there is no container, or when the
			// DocumentContainer is not in preview mode. Width and height are reduced by 1 so the
			// 1-pixel stroke stays inside the area.
			if (getContainer() != null) {
			    if (!((DocumentContainer) getContainer()).isPreviewMode()) {
				if (showBorder) {
				    g.setColor(Color.lightGray);
				    Stroke oldStroke = ((Graphics2D) g).getStroke();
				    ((Graphics2D) g).setStroke(dashStroke);
				    g.drawRect(paintR.x, paintR.y, paintR.width - 1, paintR.height - 1);
				    ((Graphics2D) g).setStroke(oldStroke);
				}
			    }
			} else if (showBorder) {
			    g.setColor(Color.lightGray);
			    Stroke oldStroke = ((Graphics2D) g).getStroke();
			    ((Graphics2D) g).setStroke(dashStroke);
			    g.drawRect(paintR.x, paintR.y, paintR.width - 1, paintR.height - 1);
			    ((Graphics2D) g).setStroke(oldStroke);
			}

			// In full-border mode the rectangle moves left and up by the left and top border
			// widths, and its width and height grow by the same amounts. Otherwise the borders
			// follow paintR.
			try {
			    if (paint)
				CssLayoutUtil.paintBorders(this, new Rectangle(paintR.x - CssLayoutUtil.getLeftBorderWidth(getAttributes(), getElement()), paintR.y
					- CssLayoutUtil.getTopBorderWidth(getAttributes(), getElement()), paintR.width + CssLayoutUtil.getLeftBorderWidth(getAttributes(), getElement()), paintR.height
					+ CssLayoutUtil.getTopBorderWidth(getAttributes(), getElement())), g);
			    else
				CssLayoutUtil.paintBorders(this, paintR, g);

			} catch (Throwable e) {
			    e.printStackTrace();
			}
			// highlight the element if the document has it selected
			if (((RenderFlags) getDocument()).selectedElements.contains(getElement())) {
			    g.setColor(highlightColor);
			    g.fillRect(paintR.x, paintR.y, paintR.width, paintR.height);
			    // Puts the graphics back into paint mode in case it had been switched to XOR mode.
			    g.setPaintMode();
			}
			// undo transformation
			((Graphics2D) g).setTransform(old);
			g.setClip(origClip);
    }

    /**
     * Constructs a StyledParagraphView for the element.
     */
    public StyledParagraphView(Element elem) {
	// Y_AXIS stacks the children vertically, so the major axis is height.
	super(elem, View.Y_AXIS);
    }

    protected void alignMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
	// Lets the superclass place the children first, then moves them as a group.
	super.layoutMajorAxis(targetSpan, axis, offsets, spans);
	// Calculate the raw major axis span.
	if (offsets == null || offsets.length == 0)
	    return;
	int offs = 0;
	int maxOff = offs;
	int n = spans.length;
	// maxOff becomes the furthest end among the children; for example, offsets 0 and 30 with spans
	// 30 and 30 give 60.
	for (int i = 0; i < n; i++) {
	    int offsAndSpan = offsets[i] + spans[i];
	    if (offsAndSpan > maxOff) {
		maxOff = offsets[i] + spans[i];
	    }
	}

	// align if less than targetSpan
	int adj = 0;
	if (maxOff < targetSpan) {
	    // The alignment comes from the element's VALIGN attribute, then the parent element's
	    // VALIGN, then the CSS vertical-align value.
	    String align = (String) getElement().getAttributes().getAttribute(HTML.Attribute.VALIGN);

	    if (align == null) {
		align = (String) getElement().getParentElement().getAttributes().getAttribute(HTML.Attribute.VALIGN);

		if (align == null) {
		    Object aln = getAttributes().getAttribute(CSS.Attribute.VERTICAL_ALIGN);
		    if (aln != null) {
			align = aln.toString();
		    }
		}
	    }
	    // A missing value or the first constant centers the children: target 100 with content
	    // ending at 60 gives adj 20. The second constant moves them to the end (adj 40). The third
	    // leaves adj at 0 and resets the first offset to 0. Any other value leaves the offsets
	    // unchanged.
	    if ((align == null) || align.equals(decode(""))) {
		adj = (targetSpan - maxOff) / 2;
	    } else if (align.equals(decode(""))) {
		adj = (targetSpan - maxOff);
	    } else if (align.equals(decode(""))) {
		adj = 0;
		offsets[0] = 0;
	    }
	}
	// Only a positive adjustment is applied, so content that already fills or overflows targetSpan
	// is never moved.
	if (adj > 0) {
	    for (int i = 0; i < n; i++) {
		offsets[i] += adj;
	    }
	}
    }

    /**
     * The target span from the previous alignMinorAxis call; -1 means no call has happened yet.
     */
    int majorSpan = -1;

    protected void alignMinorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
	super.layoutMajorAxis(targetSpan, axis, offsets, spans);
	// Calculate the raw major axis span.
	if (offsets == null || offsets.length == 0)
	    return;
	int offs = 0;
	int maxOff = offs;
	int n = spans.length;
	for (int i = 0; i < n; i++) {
	    int offsAndSpan = offsets[i] + spans[i];
	    if (offsAndSpan > maxOff) {
		maxOff = offsets[i] + spans[i];
	    }

	    // The first child has no neighbour before it, so spacing starts with the second child.
	    if (i <= 0)
		continue;

	    // add the spacing between neighbouring children unless one of them is an image or plugin
	    View v = getView(i);
	    AttributeSet a = v.getAttributes();
	    AttributeSet aE = v.getElement().getAttributes();
	    View previous = getView(i - 1);
	    AttributeSet previousAttributes = previous.getAttributes();
	    AttributeSet previousElementAttributes = previous.getElement().getAttributes();
	    if (i > 0) {
		// Spacing is added only when neither this child nor the previous one is an image or
		// plugin, judged by either its view or its element attributes.
		if (!((CssLayoutUtil.isImageElement(a, getStyleSheet()))
			|| (CssLayoutUtil.isImageElement(aE, getStyleSheet()))
			|| (CssLayoutUtil.isPluginElement(a, getStyleSheet()))
			|| (CssLayoutUtil.isPluginElement(aE, getStyleSheet()))
			|| (CssLayoutUtil.isImageElement(previousAttributes, getStyleSheet()))
			|| (CssLayoutUtil.isImageElement(previousElementAttributes, getStyleSheet()))
			|| (CssLayoutUtil.isPluginElement(previousAttributes, getStyleSheet()))
			|| (CssLayoutUtil.isPluginElement(previousElementAttributes, getStyleSheet())))
			) {
		    int iconPaddingAboveBetween = 0;
		    int iconPaddingBelowBetween = 0;
		    int previousSpaceBelow = 0;
		    // Space above and below is read from CssBlockView and CssParagraphView children; other
		    // view types count as 0.
		    if (v instanceof CssBlockView) {
			iconPaddingAboveBetween = ((CssBlockView) v).getSpaceAbove();
			iconPaddingBelowBetween = ((CssBlockView) v).getSpaceBelow();
		    } else if (v instanceof CssParagraphView) {
			iconPaddingAboveBetween = ((CssParagraphView) v).getSpaceAbove();
			iconPaddingBelowBetween = ((CssParagraphView) v).getSpaceBelow();
		    }
		    if (i > 0 && getView(i - 1) instanceof CssBlockView) {
			previousSpaceBelow = ((CssBlockView) getView(i - 1)).getSpaceBelow();
		    } else if (i > 0 && getView(i - 1) instanceof CssParagraphView) {
			previousSpaceBelow = ((CssParagraphView) getView(i - 1)).getSpaceBelow();
		    }

		    // Only the larger of the previous child's space below and this child's space above is
		    // counted. For example, 8 below and 5 above adds 8, not 13.
		    if ((previousSpaceBelow >= iconPaddingAboveBetween) && (i > 0))
			maxOff += previousSpaceBelow;
		    else if (i > 0)
			maxOff += iconPaddingAboveBetween;

		    // The last child's own space below is added once at the end.
		    if (i == n - 1)
			maxOff += iconPaddingBelowBetween;

		}
	    }
	}

	// align if less than targetSpan
	int adj = 0;
	if (maxOff < targetSpan) {
	    String align = (String) getElement().getAttributes().getAttribute(HTML.Attribute.VALIGN);

	    if (align == null) {
		align = (String) getElement().getParentElement().getAttributes().getAttribute(HTML.Attribute.VALIGN);

		if (align == null) {
		    Object aln = getAttributes().getAttribute(CSS.Attribute.VERTICAL_ALIGN);
		    if (aln != null) {
			align = aln.toString();
		    }
		}
	    }
	    if ((align == null) || align.equals(decode(""))) {
		adj = (targetSpan - maxOff) / 2;
	    } else if (align.equals(decode(""))) {
		adj = (targetSpan - maxOff);
	    } else if (align.equals(decode(""))) {
		adj = 0;
		offsets[0] = 0;
	    }
	}
	if (adj > 0) {
	    for (int i = 0; i < n; i++) {
		offsets[i] += adj;
	    }
	}
	// When the target span differs from the one seen on the last call, invalidateHeight tells the
	// parent that only the height preference changed.
	if (majorSpan == -1) {
	    majorSpan = targetSpan;
	} else {
	    if (majorSpan != targetSpan)
		invalidateHeight();
	    majorSpan = targetSpan;
	}
    }

    protected SizeRequirements calculateMajorAxisRequirements(int axis, SizeRequirements r) {
	SizeRequirements res = super.calculateMajorAxisRequirements(axis, r);

	// The maximum is unbounded, so the view can always stretch.
	res.maximum = Integer.MAX_VALUE;
	if (axis == View.Y_AXIS) {
	    int minR = 0;
	    // In the matching editor mode the vertical minimum becomes the sum of the children's
	    // minimum spans, so the stacked children never get less height than they need.
	    if (HtmlEditor.editorMode.startsWith(decode(""))) {
		for (int i = 0; i < getViewCount(); i++) {
		    minR += getView(i).getMinimumSpan(axis);
		}
		res.minimum = minR;
	    }
	}
	return res;
    }

    private void invalidateHeight() {
	preferenceChanged(null, false, true);
    }

    private void invalidateWidth() {
	preferenceChanged(null, true, false);
    }

    @Override
    public float getMaximumSpan(int axis) {
	return computeMaximumSpan(axis);
    }

    public float computeMaximumSpan(int axis) {
	float res;
	if (axis == View.X_AXIS) {
	    Object elementWidth = getElement().getAttributes().getAttribute(decode(""));
	    if ((elementWidth != null && getElement().getAttributes().getAttribute(decode("")).equals(decode(""))
		    && getElement().getAttributes().isDefined(decode(""))
		    && getElement().getAttributes().containsAttribute(decode(""),
			    getElement().getAttributes().getAttribute(decode(""))))
		    || ((getAttributes().getAttribute(decode("")) != null) && getAttributes().getAttribute(decode(""))
			    .equals(decode("")))) {
		// getResolvedWidth returns -1 when no width can be resolved; then the code falls through
		// to the superclass span. Otherwise the left and right insets are added to the width.
		res = getResolvedWidth();
		if (res != -1) {
		    res = res + computeLeftInset() + computeRightInset();
		    if (res != -1) {
			return res;
		    }
		}
	    }
	    res = super.getMaximumSpan(axis);
	} else {
	    res = super.getMaximumSpan(axis);
	}
	// In the matching editor mode the vertical maximum is raised to at least the minimum span.
	if (axis == View.Y_AXIS && HtmlEditor.editorMode.startsWith(decode(""))) {
	    float minR = getMinimumSpan(axis);
	    if (res < minR) {
		res = minR;
	    }
	}
	return res;
    }

    @Override
    public float getPreferredSpan(int axis) {
	return computePreferredSpan(axis);
    }

    public float computePreferredSpan(int axis) {
	float res;
	if (axis == View.X_AXIS) {
	    Object elementWidth = getElement().getAttributes().getAttribute(decode(""));
	    if ((elementWidth != null && getElement().getAttributes().getAttribute(decode("")).equals(decode(""))
		    && getElement().getAttributes().isDefined(decode(""))
		    && getElement().getAttributes().containsAttribute(decode(""),
			    getElement().getAttributes().getAttribute(decode(""))))
		    || ((getAttributes().getAttribute(decode("")) != null) && getAttributes().getAttribute(decode(""))
			    .equals(decode("")))) {
		// As for the maximum span, a resolved width plus the left and right insets is returned
		// directly.
		res = getResolvedWidth();
		if (res != -1) {
		    res = res + computeLeftInset() + computeRightInset();
		    if (res != -1) {
			return res;
		    }
		}
	    }
	    res = super.getPreferredSpan(axis);
	} else {
	    res = super.getPreferredSpan(axis);
	}
	if (axis == View.Y_AXIS && HtmlEditor.editorMode.startsWith(decode(""))) {
	    float minR = getMinimumSpan(axis);
	    if (res < minR) {
		res = minR;
	    }
	}
	// For the vertical axis the value computed above is not returned. The result is measureSpan
	// over all children with the heights and yOffsets arrays, plus the start and end margins.
	if (axis != View.Y_AXIS) {
	    return res;
	}
	return measureSpan(0, getViewCount(), heights, yOffsets) + computeMarginStart() + computeMarginEnd();
    }

    @Override
    public float getMinimumSpan(int axis) {
	return computeMinimumSpan(axis);
    }

    public float computeMinimumSpan(int axis) {
	if (axis == View.X_AXIS) {
	    Object elementWidth = getElement().getAttributes().getAttribute(decode(""));
	    if ((elementWidth != null && getElement().getAttributes().getAttribute(decode("")).equals(decode(""))
		    && getElement().getAttributes().isDefined(decode(""))
		    && getElement().getAttributes().containsAttribute(decode(""),
			    getElement().getAttributes().getAttribute(decode(""))))
		    || ((getAttributes().getAttribute(decode("")) != null) && getAttributes().getAttribute(decode(""))
			    .equals(decode("")))) {
		// When the width condition holds, the element's width attributes do not change the
		// horizontal minimum; the superclass value is used.
		return super.getMinimumSpan(axis);
	    }
	}
	// In the matching editor mode the vertical minimum is the plain sum of the children's minimum
	// spans, for example 20 + 35 gives 55.
	if (axis == View.Y_AXIS && HtmlEditor.editorMode.startsWith(decode(""))) {
	    float r = 0;

	    for (int i = 0; i < getViewCount(); i++) {
		r += getView(i).getMinimumSpan(axis);
	    }

	    return r;
	}
	return super.getMinimumSpan(axis);
    }

    /**
     * Caps the minimum span at the largest minimum span of the children.
     */
    protected SizeRequirements calculateMinorAxisRequirements(int axis, SizeRequirements r) {

	// The superclass minimum is only ever lowered. If it is 300 and the children's largest minimum
	// is 120, the result is 120. With no children the maximum stays 0, and the minimum becomes 0.
	SizeRequirements res = super.calculateMinorAxisRequirements(axis, r);
	// largest minimal span of the children
	int n = getViewCount();
	int min = 0;
	for (int i = 0; i < n; i++) {
	    View v = getView(i);
	    min = Math.max((int) v.getMinimumSpan(axis), min);
	}
	res.minimum = Math.min(res.minimum, min);
	return res;
    }

    /**
     * XOR-decodes a string constant.
     */
    private static String decode(String s) {
	// Each character is XORed with one of five fixed keys chosen by its index modulo 5, so the
	// sixth character reuses the first key. XOR reverses itself, so applying the function twice
	// returns the input.
	char[] data = s.toCharArray();
	int datalength = data.length;
	int i = 0;
	while (i < datalength) {
	    int key;
	    switch (i % 5) {
	    case 0:
		key = 36;
		break;
	    case 1:
		key = 79;
		break;
	    case 2:
		key = 98;
		break;
	    case 3:
		key = 84;
		break;
	    default:
		key = 113;
		break;
	    }
	    data[i] = (char) (data[i] ^ key);
	    i++;
	}
	return new String(data);
    }
}
