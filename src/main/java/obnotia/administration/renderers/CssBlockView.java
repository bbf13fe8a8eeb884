package obnotia.administration.renderers;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.util.Vector;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JViewport;
import javax.swing.SizeRequirements;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.text.AbstractDocument;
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
import javax.swing.text.html.BlockView;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

/**
 * A replacement of the swing BlockView class.
 * <p>
 * {@code BlockView} renderer which lays out floating children.
 * <p>
 * Extended BlockView which lays out its children with CSS widths, floats, clears and alignment.
 * <p>
 * Block view that, when deferredAlign is set, moves and narrows its paragraph children so they fit
 * beside the left and right floats of earlier paragraphs.
 * <p>
 * BlockView that lays out its children around floating views.
 * <p>
 * Block view component that supports CSS style attributes.
 * <p>
 * A view for a block-level element that resolves its CSS width and height
 * and lays out its children accordingly.
 */
public class CssBlockView extends BlockView implements MarginView {		

	/** When set, children are loaded later on the event dispatch thread. */
	boolean compatMode= false; 
	/**
	 * Set to true at the end of each layoutMajorAxis pass that runs to completion; the frameset
	 * early return leaves it as it was.
	 */
	boolean dirty = false;
	/**
	 * Raised by changedUpdate after the superclass has handled the change; the next getAttributes
	 * call sees it, fetches fresh view attributes and clears it again.
	 */
	boolean needsRelayout = false;
	/**
	 * Attributes from StyleSheet.getViewAttributes for this view, fetched lazily by getAttributes
	 * and kept until needsRelayout asks for a refresh.
	 */
	AttributeSet cssAttributes;
	StyleSheet styleSheet;
	boolean laidOut = false;
	/**
	 * The flags from leftInsetValid to marginEndValid each guard one cached value in the compute*
	 * methods below; a false flag makes the next call recompute and store that value, and
	 * changedUpdate clears all of them at once.
	 */
	boolean leftInsetValid;
	boolean topInsetValid;
	boolean rightInsetValid;
	boolean bottomInsetValid = false;
	boolean leftSpacingValid;
	boolean marginStartValid;
	boolean rightSpacingValid;
	boolean marginEndValid = false;
	/**
	 * Overwritten by isPositioned on every call, so it only holds the answer to the most recent
	 * query.
	 */
	boolean positioned = false;
	/**
	 * Overwritten by isRelative on every call, like positioned.
	 */
	boolean relative = false;
	int shiftX = 0;
	int shiftY = 0;
	int extraWidth = 0;
	int extraHeight = 0;
	int lineHeight = 0;
	boolean absolute;
	Rectangle bounds = new Rectangle();
	Vector floatViews = new Vector<>();
	Vector pendingViews = new Vector<>();
	int selectedIndex = -1;
	/**
	 * Child x positions from the last layoutMinorAxis pass; the empty initial arrays make
	 * getOffset and getSpan fall back to BoxView until a layout pass fills them.
	 */
	int[] xOffsets = new int[0];
	/**
	 * Child y positions; layoutMajorAxis assigns the very array it was handed, so this field and
	 * the caller's array share storage and a write through either is seen by both.
	 */
	int[] yOffsets = new int[0];
	/**
	 * Child widths, set by layoutMinorAxis to the spans array it was given, shared rather than
	 * copied.
	 */
	int[] widths = new int[0];
	/**
	 * Child heights, set by layoutMajorAxis to its spans array, shared with whoever passed that
	 * array in.
	 */
	int[] heights = new int[0];
	int totalWidth = 0;
	int totalHeight = 0;
	Rectangle clipBounds = new Rectangle();
	Rectangle paintBounds = new Rectangle();
	boolean clipped = false;
	float rotationAngle = 0.0F;
	float preferredWidth = -1.0F;
	float preferredHeight = -1.0F;
	boolean spanValid;
	boolean offsetsValid = false;
	int lastWidth = 0;
	int lastHeight = 0;
	int lastOffset = 0;
	Rectangle lastAllocation = new Rectangle();
	boolean painting = false;
	String tagName;
	AttributeSet parentAttributes;
	int borderSpan = 0;
	/**
	 * Allocation recorded at the start of paint; isVisible tests it against the host's clip and
	 * computeLeftSpacing hands it to measureTextWidth. It stays null until the first paint.
	 */
	Rectangle paintAllocation;
	/**
	 * Bold 11-point font whose family name comes from unscramble; paint declares a local variable
	 * of the same name that hides this field.
	 */
	static Font labelFont = new Font(unscramble(""), Font.BOLD, 11);
	/**
	 * borderCached guards borderStyle in hasBorderStyle; the same pattern holds for paddingCached
	 * with paddingStyle and backgroundCached with backgroundStyle, and changedUpdate clears each
	 * flag so the next query recomputes it.
	 */
	boolean borderCached = false;
	boolean hasBorder = false;
	boolean overflowHidden = false;
	boolean overflowScroll = false;
	boolean paddingCached = false;
	boolean hasPadding = false;
	boolean marginCached = false;
	boolean hasOwnMargin = false;
	/**
	 * leftFloatChecked and clearRightChecked guard the cached answers of isFloatLeft and
	 * isClearRight; once set, the style sheet is not consulted again until changedUpdate clears
	 * them.
	 */
	boolean leftFloatChecked = false;
	boolean leftFloat = false;
	boolean clearRightChecked = false;
	boolean clearRight = false;
	boolean backgroundCached = false;
	boolean hasBackground = false;
	boolean clearRightValue = false;
	boolean clearLeft = false;
	boolean hidden = false;
	float minimumSpan = -1.0F;
	float preferredSpan = -1.0F;
	float maximumSpan = -1.0F;
	SizeRequirements majorRequirements;
	boolean majorRequirementsValid = false;
	SizeRequirements minorRequirements;
	boolean minorRequirementsValid = false;
	Object paintData;
	Object layoutData;
	
	/**
	 * Drops every cache that depends on this element's style, then lets BlockView process the
	 * change, and finally flags the view attributes for a refresh.
	 */
	@Override
    public void changedUpdate(DocumentEvent e,Shape a,ViewFactory f) {
		
		((CachingStyleSheet)((RenderFlags)getDocument()).getStyleSheet()).boxCache.remove(getElement().hashCode()+"");
		((CachingStyleSheet)((RenderFlags)getDocument()).getStyleSheet()).styleCache.remove(getElement().hashCode()+"");
		((CachingStyleSheet)((RenderFlags)getDocument()).getStyleSheet()).attributeCache.remove(getElement().hashCode()+"");
		
		// Every cached inset, margin, size and style test is marked stale here, so the next
		// compute*, has*, is* or getResolved* call recomputes it from the new attributes instead
		// of returning a value derived from the old ones.
		bottomInsetValid = false;
		rightInsetValid = false;
		topInsetValid = false;
		leftInsetValid = false;
		marginEndValid = false;
		rightSpacingValid = false;
		marginStartValid = false;
		leftSpacingValid = false;
		backgroundCached = false;
		clearRightChecked = false;
		leftFloatChecked = false;
		floatRightChecked = false;
		clearLeftChecked = false;
		resolvedWidthValid = false;
		heightValid = false;
		marginCached = false;
		paddingCached = false;
		clearRightValue = false;
		borderCached = false;
		offsetsValid = false;
		spanValid = false;
		minorRequirementsValid = false;
		majorRequirementsValid = false;
        
        // needsRelayout is raised only after this call returns, so any getAttributes call made
        // during the superclass update still returns the previously cached cssAttributes.
        super.changedUpdate(e,a,f);
        // Makes the next getAttributes call fetch view attributes afresh from the style sheet.
        this.needsRelayout = true;
    }
		
	@Override
	protected void forwardUpdate(DocumentEvent.ElementChange ec,DocumentEvent e,Shape a, ViewFactory f) {		
		super.forwardUpdate(ec,e,a,f);
	}

	/**
	 * Starts at -1 and is later overwritten by calculateMinorAxisRequirements with the minor-axis
	 * preferred size.
	 */
	int layoutMode;
	/**
	 * The document must implement RenderFlags, because its compatMode flag is read through a cast;
	 * when that flag is set, child loading is deferred to the event dispatch thread by
	 * loadChildren.
	 */
	public CssBlockView(Element elem, int axis) {
		super(elem,axis);
		layoutMode = -1;
		if( !((RenderFlags)elem.getDocument()).compatMode) return;
		compatMode = true;
	}

	@Override
	public AttributeSet getAttributes() {
		// The style sheet reference is refreshed on every call, not only when the attributes are
		// refetched.
		styleSheet = getStyleSheet();
		// The first call always fetches from the style sheet, whatever needsRelayout says.
		if (cssAttributes == null) {
			cssAttributes = styleSheet.getViewAttributes(CssBlockView.this);
			return cssAttributes;
		}
		// After a change, attributes are refetched for every element except the HTML root; the
		// flag is cleared either way, so the root keeps the attribute set it fetched first.
		if (needsRelayout) {
			if (!CssLayoutUtil.isTag(getElement(), HTML.Tag.HTML)) 
				cssAttributes = styleSheet.getViewAttributes(CssBlockView.this);
			needsRelayout = false;
		}
		
		return cssAttributes;
	}

	@Override
	public StyleSheet getStyleSheet() {		
		return super.getStyleSheet();
	}

	@Override
	public View getView(int index) {
		// A negative index yields null instead of being passed on to the superclass, so callers
		// looking up a previous view can pass -1 directly.
		if (index < 0) return null;
		return super.getView(index);
	}

	@Override
	public int getOffset(int axis, int index) {
		// An in-range X index is answered from xOffsets; an X index beyond xOffsets, and every Y
		// index, is then looked up in yOffsets, so before the minor pass has run an X query can
		// return a y position.
		if( axis==X_AXIS && xOffsets != null && index < xOffsets.length && index >= 0) 
			return xOffsets[index];
		// every other axis, and an x index not found in xOffsets, is looked up in yOffsets
		if( yOffsets != null && index < yOffsets.length && index >= 0) 
			return yOffsets[index];
		
		// Only an index that neither array covers reaches BoxView; negative indices return 0
		// directly.
		if (index < 0) return 0; 
		// Any failure in the superclass lookup, such as an index past its arrays, is reported as
		// offset 0 rather than thrown.
		try {
			return super.getOffset(axis,index);
		} catch(Throwable t) { return 0; }
	}	

	@Override
	public int getSpan(int axis,int index) {
		// Unlike getOffset, each axis is answered only from its own array: an X index beyond
		// widths falls straight through to BoxView instead of being read from heights.
		if( axis==X_AXIS && widths != null && index < widths.length && index >= 0) 
			return widths[index];
		else if( axis==Y_AXIS && heights != null && index < heights.length && index >= 0) 
			return heights[index];
	
		// Negative indices give 0; other uncovered indices are delegated without a guard, so a bad
		// index can still throw here.
		if (index < 0) return 0; 
		return super.getSpan(axis,index);
	}

	
	/**
	 * Right-margin value cached by computeRightSpacing until rightSpacingValid is cleared.
	 */
	int cachedRightSpacing = 0;
	/**
	 * Returns CssLayoutUtil.blockRightMargin for this view, computed once and then served from
	 * cachedRightSpacing until changedUpdate resets rightSpacingValid.
	 */
	public int computeRightSpacing() {
		if (!rightSpacingValid) {
			cachedRightSpacing = CssLayoutUtil.blockRightMargin(this);
			rightSpacingValid = true;
		}
		
		return cachedRightSpacing;
	}
	
	/**
	 * Cached results for computeLeftSpacing, computeMarginStart, computeMarginEnd,
	 * computeRightInset and computeLeftInset, each valid while its flag is set.
	 */
	int cachedLeftSpacing = 0, cachedMarginStart = 0, cachedMarginEnd=0, cachedRightInset=0, cachedLeftInset=0;
	/**
	 * Returns the cached left margin plus borderSpan. borderSpan is only remeasured when the
	 * margin itself is recomputed, but it is added on every call, and measureTextWidth can also
	 * change it from elsewhere, so the sum can differ between calls even while the margin stays
	 * cached.
	 */
	public int computeLeftSpacing() {
		if( !this.leftSpacingValid) {
			cachedLeftSpacing = CssLayoutUtil.blockLeftMargin(this);
			this.leftSpacingValid = true;
			// When a label is present, its text width is measured into borderSpan so the label
			// gets room on the left; paintAllocation is null before the first paint, which sends
			// measureTextWidth down its no-allocation route.
			if( this.getRotationValue(getAttributes()) != null)
				borderSpan = measureTextWidth(paintAllocation, getAttributes());
		}
		
		return cachedLeftSpacing+borderSpan;
	}

	/**
	 * Cached top and bottom border-plus-padding sums, filled by computeTopInset and
	 * computeBottomInset.
	 */
	int cachedTopInset = 0, cachedBottomInset = 0;
	/**
	 * Top margin from CssLayoutUtil.marginStart, computed once per style change and reused by
	 * layoutMajorAxis, measureSpan and the requirements code.
	 */
	public int computeMarginStart() {
		if( !this.marginStartValid) {
			cachedMarginStart = CssLayoutUtil.marginStart(this);
			this.marginStartValid = true;
		}
		return cachedMarginStart;
	}

	/**
	 * Bottom margin from CssLayoutUtil.marginEnd, cached under marginEndValid like
	 * computeMarginStart.
	 */
	public int computeMarginEnd() {
		if( !this.marginEndValid) {
			cachedMarginEnd = CssLayoutUtil.marginEnd(this);
			this.marginEndValid = true;
		}
		return cachedMarginEnd;
		
	}

	/**
	 * Right border plus right padding, cached; for one page element in the editor's normal mode
	 * the printable page's right margin is added on top.
	 */
	public int computeRightInset() {
		if (!rightInsetValid) {
			cachedRightInset = CssLayoutUtil.blockRightBorder(this) + CssLayoutUtil.rightPadding(getAttributes(),getElement());
			rightInsetValid = true;
		}
		
		// The page margin branch applies only to the element whose name matches the fixed name,
		// only inside a DocumentContainer and only while the editor is in neither preview nor
		// source mode; it is recomputed on every call and never cached.
		if( getElement().getName().equals(unscramble("")) 
			&& getContainer() != null && getContainer() instanceof DocumentContainer) {

			HtmlEditor ed = CssLayoutUtil.getEditor(this);
			if( ed!=null && !ed.previewMode && !ed.sourceMode) {
				PageFormat pf = ((DocumentContainer)getContainer()).getPageFormat();
				// Right page margin is the page width minus the imageable width minus the
				// imageable x: a 612-wide page with imageable x 72 and width 468 gives 72. The
				// double is joined with a fixed suffix, parsed back by parseLength and added to
				// the cached inset.
				if( pf!=null) return (int) CssLayoutUtil.parseLength((pf.getWidth()-pf.getImageableWidth()-pf.getImageableX())+unscramble(""))+cachedRightInset;
			}
		}
		
		return cachedRightInset;
	}

	/**
	 * Left border plus left padding, cached; the same page element adds the page's imageable x as
	 * its left page margin.
	 */
	public int computeLeftInset() {
		if (!this.leftInsetValid) {
			cachedLeftInset = CssLayoutUtil.blockLeftBorder(this) + CssLayoutUtil.leftPadding(getAttributes(),getElement());
			this.leftInsetValid = true;
		}
		if( getElement().getName().equals(unscramble("")) 
			&& getContainer() != null && getContainer() instanceof DocumentContainer) {
			
			HtmlEditor ed = CssLayoutUtil.getEditor(this);
			if( ed!=null && !ed.previewMode && !ed.sourceMode) {
				PageFormat pf = ((DocumentContainer)getContainer()).getPageFormat();
				// The imageable x alone is the left margin, e.g. 72 for a page whose printable
				// area starts 72 units in; it is converted through the same suffix and parseLength
				// step as the right side.
				if( pf!=null) return (int) CssLayoutUtil.parseLength(pf.getImageableX()+unscramble(""))+cachedLeftInset;
			}
		}
		
		return cachedLeftInset;
	}

	/**
	 * Top border plus top padding, cached; the page element adds the imageable y as its top page
	 * margin.
	 */
	public int computeTopInset() {
		if (!topInsetValid) {
			cachedTopInset = CssLayoutUtil.blockTopBorder(this) + CssLayoutUtil.topPadding(getAttributes(),getElement());
			topInsetValid = true;
		}
		
		if( getElement().getName().equals(unscramble("")) 
			&& getContainer() != null && getContainer() instanceof DocumentContainer) {

			HtmlEditor ed = CssLayoutUtil.getEditor(this);
			if( ed!=null && !ed.previewMode && !ed.sourceMode) {
				PageFormat pf = ((DocumentContainer)getContainer()).getPageFormat();
				if( pf!=null) return (int) CssLayoutUtil.parseLength(pf.getImageableY()+unscramble(""))+cachedTopInset;
			}
		}

		return cachedTopInset;
	}

	/**
	 * Bottom border plus bottom padding, cached; the page element adds the page's bottom margin.
	 */
	public int computeBottomInset() {
		if (!bottomInsetValid) {
			cachedBottomInset = CssLayoutUtil.blockBottomBorder(this) + CssLayoutUtil.bottomPadding(getAttributes(),getElement());
			bottomInsetValid = true;
		}
		
		if( getElement().getName().equals(unscramble(""))
			&& getContainer() != null && getContainer() instanceof DocumentContainer) {
			
			HtmlEditor ed = CssLayoutUtil.getEditor(this);
			if( ed!=null && !ed.previewMode && !ed.sourceMode) {
				PageFormat pf = ((DocumentContainer)getContainer()).getPageFormat();
				// Bottom page margin is the page height minus the imageable height minus the
				// imageable y: 792 minus 648 minus 72 gives 72.
				if( pf!=null) return (int) CssLayoutUtil.parseLength((pf.getHeight()-pf.getImageableHeight()-pf.getImageableY())+unscramble(""))+cachedBottomInset;
			}
		}

		return cachedBottomInset;
	}

	/**
	 * Left plus right padding only, with no border and no page margin, and recomputed on every
	 * call rather than cached.
	 */
	public int computeHorizontalInsets() {
		AttributeSet attrs = getAttributes();
		return CssLayoutUtil.leftPadding(attrs, getElement())
			+ CssLayoutUtil.rightPadding(attrs, getElement());
	}

	/**
	 * Top plus bottom padding only, uncached, the vertical counterpart of computeHorizontalInsets.
	 */
	public int computeVerticalInsets() {
		AttributeSet attrs = getAttributes();
		return CssLayoutUtil.topPadding(attrs, getElement())
			+ CssLayoutUtil.bottomPadding(attrs, getElement());
	}

	/**
	 * The four inset getters narrow the computed int to short, so a value above 32767 would wrap;
	 * they always reflect the CSS-derived values rather than anything stored by setInsets.
	 */
	@Override
	public short getLeftInset() { return (short) computeLeftInset(); }

	@Override
	public short getRightInset() { return (short) computeRightInset(); }

	@Override
	public short getTopInset() { return (short) computeTopInset(); }

	@Override
	public short getBottomInset() { return (short) computeBottomInset(); }

	/**
	 * The overridden inset getters compute their values from CSS, so the values stored through
	 * this call are not what getLeftInset and the other getters return.
	 */
	@Override
	public void setInsets(short top, short left, short bottom, short right) {
		super.setInsets(top, left, bottom, right);
	}
	
	/**
	 * Finds this view among its parent's children by identity with a linear scan; returns -1 when
	 * it is not a child, and throws if the view has no parent yet.
	 */
	public int getIndexInParent() {
		View p = getParent();
		for (int i = 0, n = p.getViewCount(); i < n; i++)
		{
			View v = p.getView(i);
			if ( v == this)
				return i;
		}
		return -1;
	}
	
	/**
	 * Moves the child at index until it overlaps none of the children before it,
	 * starting at the right edge of limit for right-aligned views and at 0 otherwise.
	 */
	void placeView(int limit, View v, int index) {
		// The first child never moves because there is nothing before it to overlap.
		if (index == 0) return;
		Rectangle r = new Rectangle();
		r.x = xOffsets[index];
		r.y = yOffsets[index];
		r.width = widths[index];
		r.height = heights[index];		
		if (v instanceof MarginView && !((MarginView)v).isPositioned()) {} 
		// Right-aligned children start flush against limit and step left by the width of each
		// earlier child they touch; when a step would pass x 0 they drop below that child and
		// restart at the right edge. After each move the scan restarts from the first child.
		if (CssLayoutUtil.isRightAligned(v, getStyleSheet())) {
			r.x = limit - r.width;
			boolean again = true;
			while (again) {
				again = false;
				for (int i = 0; i < index; i++) {
					getView(i);
					Rectangle r2 = new Rectangle(xOffsets[i], yOffsets[i], widths[i], heights[i]);
					// Touching counts intersection as well as containment either way, so a child
					// fully inside another still counts as overlapping.
					if (r2.intersects(r) || r.contains(r2) || r2.contains(r)) 
					{
						if (r.x - r2.width > 0) {
							r.x -= r2.width;
						} else {
							r.y += r2.height;
							r.x = limit - r.width;
						}
						again = true;
						break;
					}
				}
			}
			xOffsets[index] = r.x;
			yOffsets[index] = r.y;
		} else {
			// Other children start at x 0 and jump past each earlier child they touch, staying on
			// the row while they still fit inside limit.
			r.x = 0;
			boolean again = true;
			while (again) {
				again = false;
				for (int i = 0; i < index; i++) {
					getView(i);
					Rectangle r2 = new Rectangle(xOffsets[i], yOffsets[i], widths[i], heights[i]);
					
					if (r2.intersects(r) || r.contains(r2) || r2.contains(r)) {
						// This first value only tests the fit: with limit 500, an earlier child at
						// x 0 of width 150 and this child 200 wide, 0 + 200 + 150 = 350 fits, so x
						// becomes 150; had the total passed 500, the child would drop below that
						// child's height and restart at x 0.
						r.x = r2.x + r.width + r2.width;
						if (r.x <= limit) {
							r.x = r2.x + r2.width;
							again = true;
							break;
						} else {
							r.y += r2.height;
							r.x = 0;
							again = true;
							break;
						}
					}
				}
			}
			// Only the position arrays are written back; the child's width and height are never
			// changed here.
			xOffsets[index] = r.x;
			yOffsets[index] = r.y;
		}
	}

    /** Reused storage for the result of {@link #getInsideAllocation(Shape)}. */
    Rectangle allocation = new Rectangle();

    /**
     * Reset at the start of each layout pass, on child loading and on document changes.
     */
    boolean anyFloat = false;
    /**
     * Background painter reused between paints; paint replaces it whenever its stored attributes
     * no longer equal this view's attributes.
     */
    BackgroundRenderer boxPainter;
    /**
     * Holds the label text produced by getRotationValue.
     */
    String debugLabel;
    /**
     * Merged attribute set built once by getCachedAttributes and never rebuilt, not even by
     * changedUpdate.
     */
    AttributeSet cachedAttributes;

    /**
     * Places the children after the first one so that they do not overlap the floating children before them.
     *
     * @param rowBreak the width available for a row
     */
    void wrapRow(int rowBreak) {

        // Scratch rectangle reused for every child; its fields are overwritten from the layout
        // arrays each time round.
        Rectangle r = new Rectangle();

        // Starts at 1, so the first child always keeps its position.
        for (int i = 1; i < getViewCount(); i++) {
            View v = getView(i);
            r.x = xOffsets[i];
            r.y = yOffsets[i];
            r.width = widths[i];
            r.height = heights[i];

            if (v instanceof MarginView) {
                ((MarginView) v).isFloated();
            }
            boolean floating = CssLayoutUtil.isFloatRight(v, getStyleSheet());

            // Right floats start at rowBreak and are checked only against earlier right floats,
            // unlike placeView, which checks every earlier child.
            if (floating) {
                r.x = rowBreak - r.width;
                boolean touching = true;
                while (touching) {
                    touching = false;
                    for (int j = 0; j < i; j++) {
                        View vv = getView(j);
                        Rectangle rv = new Rectangle(xOffsets[j], yOffsets[j], widths[j], heights[j]);
                        if (CssLayoutUtil.isFloatRight(vv, getStyleSheet()) &&
                                (rv.intersects(r) || r.contains(rv) || rv.contains(r))) {
                            // Steps left by the width of the touching right float while room is
                            // left; otherwise drops below it and restarts at the right edge, e.g.
                            // with rowBreak 600 and width 200 the child starts at x 400 and moves
                            // to 250 next to a 150-wide float.
                            if (r.x - rv.width > 0) {
                                r.x -= rv.width;
                            } else {
                                r.y += rv.height;
                                r.x = rowBreak - r.width;
                            }
                            touching = true;
                            break;
                        }
                    }
                }
                xOffsets[i] = r.x;
                yOffsets[i] = r.y;
            } else { // !floating
                // Every non-right-float child, including a left float, restarts at x 0 and is
                // pushed only by earlier left floats.
                r.x = 0;
                // Find next free place to the right of the left floats.
                boolean touching = true;
                while (touching) {
                    touching = false;
                    for (int j = 0; j < i; j++) {
                        View vv = getView(j);
                        Rectangle rv = new Rectangle(xOffsets[j], yOffsets[j], widths[j], heights[j]);
                        if (CssLayoutUtil.isFloatLeft(vv, getStyleSheet()) &&
                                (rv.intersects(r) || r.contains(rv) || rv.contains(r))) {
                            // The child moves to the right edge of the touching left float if it
                            // then still ends inside rowBreak: with rowBreak 600, a float at 0 of
                            // width 150 and a 300-wide child, 0 + 300 + 150 = 450 fits and x
                            // becomes 150; otherwise it drops below the float.
                            if (rv.x + r.width + rv.width <= rowBreak) {
                                r.x = rv.x + rv.width;
                            } else {
                                r.y += rv.height;
                                r.x = 0;
                            }
                            touching = true;
                            break;
                        }
                    }
                }
                xOffsets[i] = r.x;
                yOffsets[i] = r.y;
            }
        }
    }

    private void invalidateLayout() {
        // Marks preferences on both axes as changed, with no child given, so the parent relayouts
        // this view entirely.
        preferenceChanged(null, true, true);
    }

    private void scheduleLayout() {
        // On the event dispatch thread only the height preference is invalidated at once; from any
        // other thread the work is posted as a ViewRefreshTask so the view tree is touched only on
        // the event dispatch thread.
        if (SwingUtilities.isEventDispatchThread()) {
            preferenceChanged(null, false, true);
        } else { // Called from bg thread?
            SwingUtilities.invokeLater(new ViewRefreshTask(this));
        }
    }

    /**
     * Builds one view per child element, in element order, and hands each to addChildViews;
     * returns without doing anything when the factory is null or the element has no children.
     */
    protected void createChildViews(ViewFactory f) {
        if (f == null) {
            return;
        }
        Element elem = getElement();
        int n = elem.getElementCount();
        if (n <= 0) {
            return;
        }
        for (int i = 0; i < n; i++) {
            Element el = elem.getElement(i);
            View v = f.create(el);
            // Each view is queued to be inserted at index i replacing nothing; because invokeLater
            // runs tasks in the order they were posted, the children end up in element order, but
            // only once the queued tasks have run.
            addChildViews(i, 0, new View[]{v});
        }
    }

    /**
     * Queues the given {@code view}s to be put into this container on the event dispatch thread.
     *
     * @param offset the offset of the change
     * @param length the number of children affected
     * @param view   the views added
     * @see #createChildViews(ViewFactory)
     */
    protected void addChildViews(int offset, int length, View[] view) {
        // Insertion happens later on the event dispatch thread, so after this method returns the
        // view does not yet contain the new children.
        SwingUtilities.invokeLater(new ReplaceViewTask(this, offset, length, view));
    }

    /**
     * Loads the subviews, either directly or later on the event dispatch thread.
     *
     * @param f the factory to use to build the children.
     */
    @Override
    protected void loadChildren(ViewFactory f) {
        // The float and border markers are reset before new children arrive, because they describe
        // the previous set of children.
        anyFloat = false;
        hasBorder = false;
        // In compat mode the children are built later by a ViewFactoryTask, so the view has no
        // children right after this call; otherwise BoxView loads them immediately.
        if (compatMode) {
            SwingUtilities.invokeLater(new ViewFactoryTask(this, f));
        } else {
            super.loadChildren(f);
        }
    }

    /**
     * Subtracts the insets from the allocation.
     *
     * @param a the desired allocation.
     * @return the inside allocation (any insets are subtracted)
     */
    @Override
    protected Rectangle getInsideAllocation(Shape a) {
        // A null shape yields null rather than an empty rectangle.
        if (a == null) {
            return null;
        }
        Rectangle alloc;
        if (a instanceof Rectangle) {
            alloc = (Rectangle) a;
        } else {
            alloc = a.getBounds();
        }
        // The values are copied into the shared allocation field, so the caller's rectangle is
        // left untouched, but the result is overwritten by the next call and must not be kept.
        allocation.setBounds(alloc);
        allocation.x += getLeftInset();
        allocation.y += getTopInset();
        // Uses the CSS-derived insets, which for the page element include the printable page
        // margins; each getter is called twice, so the page margin is also recomputed twice.
        allocation.width -= getLeftInset() + getRightInset();
        allocation.height -= getTopInset() + getBottomInset();
        return allocation;
    }

    /**
     * Walks back from {@code fromIndex} over the right floating views, subtracting their offsets from {@code start} while it
     * plus the offset at {@code fromIndex} stays at least {@code limit}.
     *
     * @param fromIndex   the index to start searching from
     * @param start   the starting position
     * @param limit   the limit of the search
     * @param offs the offsets of the views
     * @return the resulting position
     */
    int findPreviousBreak(int fromIndex, int start, int limit, int[] offs) {
        // breakPos starts at the current right offset and only ever decreases.
        int breakPos = start;

        // Walks from fromIndex down to 0, so the child at fromIndex is itself considered first;
        // the caller passes it while placing a right float, so its own span is normally the first
        // one removed.
        for (int i = fromIndex; i >= 0; i--) {
            View v = CssLayoutUtil.getViewAt(i, this);

            if (v == null) {
                continue;
            }

            if (CssLayoutUtil.isFloatRight(v, getStyleSheet())) {
                // Stop once the position plus the offset at fromIndex would fall below limit.
                if (breakPos + offs[fromIndex] < limit) {
                    break;
                }
                // Worked example: start 300, limit 500 and offs[fromIndex] 250: 300 + 250 = 550 is
                // not below 500, so the child's own 250 is removed, leaving 50; at the next right
                // float 50 + 250 = 300 is below 500, so the walk stops and 50 is returned.
                breakPos -= offs[CssLayoutUtil.indexInParent(v)];
            }
        }

        return breakPos;
    }

    /**
     * Returned by isCollapsed.
     */
    boolean collapsed = false;
    boolean invalidated = false;
    /**
     * floatsResolved through extraSpan are reset or set in places but not consulted by the layout
     * logic.
     */
    boolean floatsResolved = false;
    int leftExtent = 0;
    int rightExtent = 0;
    int extraSpan = 0;
    boolean hasWidth;
    boolean hasHeight;
    /**
     * boxValid through depth are plain state with no role in the layout passes.
     */
    boolean boxValid = false;
    int leadingExtent = 0;
    int depth = 0;
    /**
     * Set by layoutMinorAxis once a paragraph child reports needsLayout; from then on each later
     * child is passed through placeFloats, which does nothing while this is false.
     */
    boolean deferredAlign;
    // indices of the right floating children
    Vector rightFloats = new Vector<>();
    // indices of the left floating children
    Vector leftFloats = new Vector<>();
    /**
     * Index of the last left float that overflowed the line in layoutMinorAxis; it is passed to
     * getLineOffset and kept between passes.
     */
    int lastFloatIndex = -1;
    /**
     * Span used by the last layoutMinorAxis pass, after any zoom division; getContentWidth returns
     * it.
     */
    int lastLayoutSpan = 0;
    float cachedResolvedWidth = -1.0F;
    /**
     * Reset at the start of each vertical pass; the vertical pass raises it to the largest
     * prevOffset seen and lowers it beside left floats, and percentage left margins in the
     * horizontal pass add to it.
     */
    int borderWidth = 0;
    /**
     * Raised by layoutMajorAxis and setSize and cleared by layoutMinorAxis; layout runs an extra
     * horizontal pass while it is set.
     */
    boolean floatsSeen = false;

    /**
     * Layout subviews along the minor axis using CSS width/floats
     */
    protected void layoutMinorAxis(int span, int axis, int[] offsets, int[] spans) {
        // init variables
        leftFloats.removeAllElements();
        rightFloats.removeAllElements();
        anyFloat = false;
        hasBorder = false;
        floatsSeen = false;
        // For the page element in a container zoomed above 1, the available span is divided by the
        // zoom, e.g. 1000 at zoom 2.0 becomes 500, so children are laid out in unzoomed units. The
        // cast requires the container to be a DocumentContainer.
        if (getContainer() != null) {
            if (getElement().getName().equals(unscramble(""))) {
                double zoom = ((DocumentContainer) getContainer()).zoomFactor;
                if (zoom > 1.0) {
                    span = Math.round((float) (span / ((DocumentContainer) getContainer()).zoomFactor));
                }
            }
        }
        // Cleared before the loop so that only paragraphs from this pass turn on deferred float
        // placement for the children after them.
        deferredAlign = false;
        // x position where the next left-flowing child starts on the current line.
        int contOffset = 0;
        // space taken by the right floats of the current line
        int rightOffset = 0;
        // Indices of the most recent left and right float, -1 until one is met.
        int lastLeftFloat = -1;
        int lastRightFloat = -1;
        // Running totals of preferred heights plus vertical margins: childSpan for normal
        // children, childSpanLeft and childSpanRight for the floats, compared later to tell when a
        // normal child has passed below the floats and its cursor can return to 0.
        int childSpanLeft = 0;
        int childSpanRight = 0;
        int childSpan = 0;
        // Once set it stays true for the rest of the loop, so every later child, floating or not,
        // goes through the float bookkeeping, while children before the first float or inline
        // block skip it.
        boolean floatLayout = false;
        try {
            // scanning through children
            for (int i = 0; i < offsets.length; i++) {
                boolean floatLeft = false;
                boolean floatRight = false;
                boolean inlineBlock = false;
                View child = getView(i);
                // Table cells and rows get neither offset nor width from this pass.
                if (CssLayoutUtil.isCell(child)) {
                    offsets[i] = 0;
                    spans[i] = 0;
                    continue;
                }
                if (CssLayoutUtil.isRow(child, getStyleSheet())) {
                    offsets[i] = 0;
                    spans[i] = 0;
                    continue;
                }
                if (CssLayoutUtil.isInlineBlock(child, getStyleSheet())) {
                    inlineBlock = true;
                    floatLayout = true;
                }
                if (CssLayoutUtil.isFloatLeft(child, getStyleSheet())) {
                    floatLeft = true;
                    floatLayout = true;
                } else if (CssLayoutUtil.isFloatRight(child, getStyleSheet())) {
                    floatRight = true;
                    floatLayout = true;
                }
                View previous = CssLayoutUtil.previousView(i, this);
                AttributeSet childAttr = child.getAttributes();
                int minChildSpan = (int) child.getMinimumSpan(axis);
                int maxChildSpan = (int) child.getMaximumSpan(axis);
                // The width is read from the CSS WIDTH attribute first and from CssProperty.WIDTH
                // as a fallback.
                Object w = childAttr.getAttribute(CSS.Attribute.WIDTH);
                if (w == null) w = childAttr.getAttribute(CssProperty.WIDTH);
                String sValue = w != null ? w.toString().trim() : null;
                // When the width text contains the marker string, the text before it is taken as a
                // percentage of the span: 50 with a span of 600 gives a minimum of 300.
                if (sValue != null && sValue.indexOf("") != -1) {
                    sValue = w.toString().trim().substring(0, w.toString().trim().indexOf(""));
                    minChildSpan = (int) (Float.parseFloat(sValue) / 100f * span);
                    if (child instanceof CssBlockView) {
                        // The maximum comes from computeSpan for block and table children, falling
                        // back to the percentage minimum when computeSpan returns -1; any other
                        // child gets exactly the percentage.
                        maxChildSpan = (int) ((CssBlockView) child).computeSpan(child, span);
                        if (maxChildSpan == -1) maxChildSpan = minChildSpan;
                    } else if (child instanceof TableView) {
                        maxChildSpan = (int) ((TableView) child).computeSpan(child, span);
                        if (maxChildSpan == -1) maxChildSpan = minChildSpan;
                    } else {
                        maxChildSpan = minChildSpan;
                    }
                    // Content-box blocks get their left and right padding added on top of the
                    // percentage width.
                    if (child instanceof CssBlockView && CssLayoutUtil.isContentBox(child)) {
                        maxChildSpan += ((CssBlockView) child).getPaddingLeft() + ((CssBlockView) child).getPaddingRight();
                    }
                } else {
                    // Without a marker the child's own maximum is only capped by a resolvable CSS
                    // width; a result of -1 leaves it uncapped.
                    float tw = computeSpan(child, span);
                    if (tw != -1) {
                        if ((float) maxChildSpan > tw) {
                            maxChildSpan = (int) tw;
                        }
                    }
                }
                // A child narrower than the span is placed by its alignment: span 600, maximum 400
                // and alignment 0.5 give offset 100 and width 400. A wider child starts at 0 and
                // takes the full span, or its minimum when that is larger.
                if (maxChildSpan < span) {
                    offsets[i] = (int) ((span - maxChildSpan) * child.getAlignment(axis));
                    spans[i] = maxChildSpan;
                } else {
                    offsets[i] = 0;
                    spans[i] = Math.max(minChildSpan, span);
                }
                // Framesets always fill the whole span from x 0.
                if (child instanceof FramesetView) {
                    offsets[i] = 0;
                    spans[i] = span;
                }
                // positioned children keep their own offset
                if (child instanceof MarginView && ((MarginView) child).isPositioned()) {
                    // Only a child with a fixed horizontal position is moved to its left position
                    // plus margin; the continue skips float bookkeeping, margins and alignment for
                    // every positioned child.
                    if (CssLayoutUtil.hasFixedX(child)) {
                        offsets[i] = ((MarginView) child).getLeftPosition() + ((MarginView) child).getLeftMargin();
                    }
                    continue;
                }
                // Children that clear left or both are not placed at the running line position
                // here.
                if (!CssLayoutUtil.clearsLeft(child, getStyleSheet()) && !CssLayoutUtil.clearsBoth(child, getStyleSheet())) {
                    offsets[i] = contOffset;
                }
                Element wrapperElement = getElement();
                // In strict width mode the child inside the named wrapper is trimmed to end at the
                // span: offset 100 and width 550 in a span of 600 become width 500.
                if (getContainer() != null && ((DocumentContainer) getContainer()).isStrictWidth()) {
                    if (wrapperElement.getName().equalsIgnoreCase(unscramble(""))) {
                        if ((offsets[i] + spans[i]) >= span) {
                            spans[i] = span - offsets[i];
                        }
                    }
                }
                AttributeSet wrapAttr = wrapperElement.getAttributes();
                AttributeSet elAttr = getAttributes();
                // The wrapper element's attributes are checked first; a match trims the child and
                // skips the view's own attributes by leaving the labelled block.
                fitToWidth:
                {
                    Object trows = wrapAttr.getAttribute(unscramble(""));
                    if (trows != null) {
                        trows = wrapAttr.getAttribute(unscramble(""));
                        if (trows.equals(unscramble("")) && wrapAttr.isDefined(unscramble(""))
                                && wrapAttr.containsAttribute(unscramble(""), wrapAttr.getAttribute(unscramble("")))) {
                            if ((offsets[i] + spans[i]) >= span) {
                                spans[i] = span - offsets[i];
                            }
                            break fitToWidth;
                        }
                    }
                    trows = elAttr.getAttribute(unscramble(""));
                    if (trows != null) {
                        trows = elAttr.getAttribute(unscramble(""));
                        if (trows.equals(unscramble("")) && (offsets[i] + spans[i]) >= span) {
                            spans[i] = span - offsets[i];
                        }
                    }
                }
                Container container = getContainer();
                // Fit-width mode trims children of the named element to end at the span, like
                // strict width mode.
                if (container != null && ((DocumentContainer) container).isFitWidth()
                        && getElement().getName().equalsIgnoreCase(unscramble(""))) {
                    if (offsets[i] + spans[i] >= span) {
                        spans[i] = span - offsets[i];
                    }
                }
                if (floatLayout) {
                    if (floatLeft) {
                        // The index is recorded so the next vertical pass can push later children
                        // below this float.
                        leftFloats.addElement(new Integer(i));
                        lastLeftFloat = i;
                        if (child instanceof MarginView) {
                            // A float that does not clear restarts its height total from the
                            // normal children's total; a clearing float adds to its own running
                            // total instead.
                            if (!CssLayoutUtil.clearsLeft(child, getStyleSheet()) && !CssLayoutUtil.clearsBoth(child, getStyleSheet())) {
                                childSpanLeft = childSpan + (int) child.getPreferredSpan(Y_AXIS)
                                        + ((MarginView) child).computeMarginStart() + ((MarginView) child).computeMarginEnd();
                            } else {
                                childSpanLeft = (int) (childSpanLeft + (child.getPreferredSpan(Y_AXIS)
                                        + ((MarginView) child).computeMarginStart() + ((MarginView) child).computeMarginEnd()));
                            }
                        }
                        // an inline block continues after the last line of the preceding paragraph
                        if (i > 0 && previous != null && !CssLayoutUtil.isFloatRight(previous, getStyleSheet())
                                && previous.getElement().getName().equals(unscramble("")) && inlineBlock) {
                            int prevIndex = CssLayoutUtil.indexInParent(previous);
                            int viewCount = previous.getViewCount();
                            if (viewCount <= 0) {
                                offsets[i] = offsets[prevIndex] + spans[prevIndex];
                            } else {
                                int subchildOffsetX = ((CssParagraphView) previous).getOffset(X_AXIS, viewCount - 1);
                                int subchildSpanX = ((CssParagraphView) previous).getSpan(X_AXIS, viewCount - 1);
                                offsets[i] = offsets[prevIndex] + subchildOffsetX + subchildSpanX;
                            }
                        }
                        if (!CssLayoutUtil.clearsLeft(child, getStyleSheet()) && !CssLayoutUtil.clearsBoth(child, getStyleSheet())) {
                            // A non-clearing left float that would overflow is narrowed to the
                            // remaining room, but only when that room still holds its non-zero
                            // minimum and the previous child does not clear right or both.
                            if (offsets[i] + spans[i] > span && span - offsets[i] >= minChildSpan && i > 0 && previous != null
                                    && !CssLayoutUtil.clearsRight(previous, getStyleSheet())
                                    && !CssLayoutUtil.clearsBoth(previous, getStyleSheet()) && minChildSpan != 0) {
                                spans[i] = span - offsets[i];
                            }
                            // A normal left float advances the line cursor by its width; a
                            // clearing one starts a new line at its own width and forgets the
                            // right floats.
                            contOffset += spans[i];
                        } else {
                            contOffset = spans[i];
                            rightOffset = 0;
                        }
                        // A float that exactly fills the line is placed flush against its end and
                        // the line restarts: cursor 600 in a span of 600 with a 200-wide float
                        // gives offset 400 and cursor 0.
                        if (contOffset == span) {
                            offsets[i] = contOffset - spans[i];
                            contOffset = 0;
                        } else if (contOffset > span) {
                            try {
                                contOffset = getLineOffset(lastFloatIndex, i, spans, offsets, spans[i], span);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            offsets[i] = contOffset;
                            lastFloatIndex = i;
                            contOffset += spans[i];
                        }
                        // The float's right margin is added to the cursor so the next child starts
                        // after it.
                        if (child instanceof MarginView) contOffset += ((MarginView) child).getRightMargin();
                    } else if (floatRight) {
                        // Right floats are placed from the right edge inward; rightOffset is the
                        // width already taken on the right of the current line.
                        rightFloats.addElement(new Integer(i));
                        lastRightFloat = i;
                        if (child instanceof MarginView) {
                            if (!CssLayoutUtil.clearsRight(child, getStyleSheet()) && !CssLayoutUtil.clearsBoth(child, getStyleSheet())) {
                                childSpanRight = childSpan + (int) child.getPreferredSpan(Y_AXIS)
                                        + ((MarginView) child).computeMarginStart() + ((MarginView) child).computeMarginEnd();
                            } else {
                                childSpanRight = (int) (childSpanRight + (child.getPreferredSpan(Y_AXIS)
                                        + ((MarginView) child).computeMarginStart() + ((MarginView) child).computeMarginEnd()));
                            }
                        }
                        // Records whether rightOffset actually grew by this float, which decides
                        // whether its margins are added.
                        boolean placed = false;
                        if (i > 0) {
                            if (!CssLayoutUtil.clearsRight(child, getStyleSheet()) && !CssLayoutUtil.clearsBoth(child, getStyleSheet())) {
                                // If the float does not fit beside the existing right floats,
                                // findPreviousBreak trims rightOffset first; then the float goes
                                // to the left of them: span 600, rightOffset 150 and width 200
                                // give offset 250 and rightOffset 350.
                                if (spans[i] + rightOffset > span) {
                                    rightOffset = findPreviousBreak(i, rightOffset, span, spans);
                                }
                                offsets[i] = span - spans[i] - rightOffset;
                                rightOffset += spans[i];
                                placed = true;
                            } else {
                                // A clearing right float sits flush right, and rightOffset only
                                // grows to its width when that exceeds the current value.
                                offsets[i] = span - spans[i];
                                if (spans[i] > rightOffset) {
                                    rightOffset = spans[i];
                                    placed = true;
                                }
                            }
                            // If the right side overflows the span, the float is put flush right
                            // and rightOffset is clamped.
                            if (rightOffset > span) {
                                offsets[i] = span - spans[i];
                                rightOffset = span - spans[i];
                            }
                        } else {
                            // A right float as the first child sits flush right and resets the
                            // left cursor.
                            offsets[i] = span - spans[i];
                            rightOffset = spans[i];
                            contOffset = 0;
                            placed = true;
                        }
                        // When the left and right sides together fill the line, the right side
                        // starts over for the next line.
                        if (rightOffset + contOffset >= span) {
                            rightOffset = 0;
                        }
                        getSpan(i, 1);
                        // Margins are added only when this float actually claimed space on the
                        // right.
                        if (placed && child instanceof MarginView) {
                            rightOffset += ((MarginView) child).getLeftMargin() + ((MarginView) child).getRightMargin();
                        }
                    } else if (CssLayoutUtil.clearsBoth(child, getStyleSheet())) {
                        contOffset = 0;
                        rightOffset = 0;
                    } else if (CssLayoutUtil.clearsLeft(child, getStyleSheet())) {
                        contOffset = 0;
                    } else if (CssLayoutUtil.clearsRight(child, getStyleSheet())) {
                        rightOffset = 0;
                    } else {
                        // A normal child after an inline block, or one whose running height total
                        // has passed a float's total, starts back at x 0 or ignores the right
                        // floats.
                        if (previous != null && CssLayoutUtil.isInlineBlock(previous, getStyleSheet())) {
                            contOffset = 0;
                        }
                        if (lastLeftFloat >= 0 && childSpan > childSpanLeft) {
                            contOffset = 0;
                        }
                        if (lastRightFloat >= 0 && childSpan > childSpanRight) {
                            rightOffset = 0;
                        }
                        // The child is narrowed twice, first to end at the span and then to end
                        // before the right floats, each time only if its minimum still fits: span
                        // 600, cursor 200, rightOffset 150, width 500 and minimum 100 give 400,
                        // then 250, so it occupies 200 to 450.
                        offsets[i] = contOffset;
                        if (offsets[i] + spans[i] > span) {
                            if (minChildSpan <= spans[i] - (offsets[i] + spans[i] - span)) {
                                spans[i] -= offsets[i] + spans[i] - span;
                            } else {
                                contOffset = 0;
                            }
                        }
                        if (offsets[i] + spans[i] > span - rightOffset
                                && minChildSpan <= spans[i] - (offsets[i] + spans[i] - (span - rightOffset))) {
                            spans[i] -= offsets[i] + spans[i] - (span - rightOffset);
                        } else if (offsets[i] + spans[i] > span) {
                            if (minChildSpan > spans[i] - (offsets[i] + spans[i] - (span - rightOffset))) {
                                contOffset = 0;
                            }
                        }
                        // Only MarginView children add to the running height total that the float
                        // totals are compared against.
                        if (child instanceof MarginView) {
                            childSpan = (int) (childSpan + (child.getPreferredSpan(Y_AXIS)
                                    + ((MarginView) child).computeMarginStart() + ((MarginView) child).computeMarginEnd()));
                        }
                        // When a cursor is back at the edge, that side's float total catches up
                        // with the normal total.
                        if (contOffset == 0) {
                            childSpanLeft = childSpan;
                        }
                        if (rightOffset == 0) {
                            childSpanRight = childSpan;
                        }
                    }
                }
                AttributeSet chElAttr = child.getElement().getAttributes();
                // The line cursor before any margin adjustment, used to decide whether a left
                // margin pushes the child further right.
                int startOffset = contOffset;
                if (child instanceof MarginView) {
                    int leftMargin = ((MarginView) child).getLeftMargin();
                    try {
                        String marginValue = null;
                        // A left margin containing the marker string is taken from the view
                        // attributes when the element defines it there, else from the element's
                        // own attributes.
                        Object margin = childAttr.getAttribute(CssProperty.MARGIN_LEFT);
                        marginLookup:
                        {
                            if (margin != null) {
                                margin = childAttr.getAttribute(CssProperty.MARGIN_LEFT).toString();
                                if (((String) margin).indexOf("") != -1 && chElAttr.isDefined(CssProperty.MARGIN_LEFT)) {
                                    marginValue = childAttr.getAttribute(CssProperty.MARGIN_LEFT).toString().trim();
                                    break marginLookup;
                                }
                            }
                            margin = chElAttr.getAttribute(CssProperty.MARGIN_LEFT);
                            if (margin != null) {
                                margin = chElAttr.getAttribute(CssProperty.MARGIN_LEFT);
                                if (margin.toString().indexOf("") != -1 && chElAttr.isDefined(CssProperty.MARGIN_LEFT)) {
                                    marginValue = chElAttr.getAttribute(CssProperty.MARGIN_LEFT).toString().trim();
                                }
                            }
                        }
                        if (marginValue != null) {
                            int percent = (int) Float.parseFloat(marginValue.substring(0, marginValue.indexOf("")));
                            if (floatLeft) {
                                // Left floats move right by the percentage of the span, e.g. 10
                                // with span 600 moves 60, but the line cursor advances by the
                                // pixel left margin.
                                offsets[i] += percent * span / 100;
                                contOffset = contOffset + leftMargin;
                            } else if (!floatRight) {
                                // Other normal children move to the percentage position only when
                                // it lies past the current cursor, and the amount is added to
                                // borderWidth; otherwise they stay at the cursor if they fit.
                                if (percent * span / 100 > startOffset) {
                                    offsets[i] = percent * span / 100;
                                    borderWidth += percent * span / 100;
                                } else if (startOffset + spans[i] < span) {
                                    offsets[i] = startOffset;
                                }
                            }
                        } else if (leftMargin != 0 && leftMargin != -1) {
                            if (floatLeft) {
                                offsets[i] += leftMargin;
                                contOffset = contOffset + leftMargin;
                            } else if (!floatRight) {
                                // A margin larger than the cursor moves the child to it and trims
                                // the width when it then overlaps the right floats; a margin below
                                // -1 shifts the child left.
                                if (leftMargin > startOffset) {
                                    offsets[i] = leftMargin;
                                    if (spans[i] < leftMargin && offsets[i] + spans[i] > span - rightOffset) {
                                        spans[i] -= span - (offsets[i] + spans[i]);
                                    } else if (offsets[i] + spans[i] > span - rightOffset) {
                                        spans[i] = spans[i] - leftMargin;
                                    }
                                } else if (leftMargin < -1) {
                                    offsets[i] += leftMargin;
                                }
                            }
                        }
                    } catch (Throwable e1) {
                        e1.printStackTrace();
                    }
                    // Final trim to the span when the minimum still fits, skipped for a normal
                    // child that follows an inline block.
                    if (offsets[i] + spans[i] > span && span - offsets[i] >= minChildSpan
                            && (previous == null || floatLeft || floatRight
                            || !CssLayoutUtil.isInlineBlock(previous, getStyleSheet()))) {
                        spans[i] = span - offsets[i];
                    }
                }
                alignment:
                {
                    if (CssLayoutUtil.hasAlign(child)) {
                        // An explicit centre alignment centres non-inline-block children in the
                        // span: span 600 and width 400 give offset 100.
                        if (CssLayoutUtil.isAlignCenter(child) && !CssLayoutUtil.isInlineBlock(child, getStyleSheet())) {
                            if (span > spans[i]) {
                                offsets[i] = (int) ((span - spans[i]) * 0.5);
                            }
                            break alignment;
                        }
                        // Any other explicit alignment puts a non-inline-block child flush right,
                        // less its right margin, unless that margin is -1.
                        if (!CssLayoutUtil.isInlineBlock(child, getStyleSheet())) {
                            if (child instanceof MarginView) {
                                int rightMargin = ((MarginView) child).getRightMargin();
                                if (span > spans[i] && rightMargin != -1) {
                                    offsets[i] = span - spans[i] - rightMargin;
                                }
                            }
                            break alignment;
                        }
                    }
                    // Otherwise text centring is looked up on the child's element, the child view,
                    // and the parent's element and view, in that order.
                    boolean centered = CssLayoutUtil.isCenterAligned(chElAttr, getStyleSheet())
                            || CssLayoutUtil.isCenterAligned(childAttr, getStyleSheet())
                            || CssLayoutUtil.isCenterAligned(child.getParent().getElement().getAttributes(), getStyleSheet())
                            || CssLayoutUtil.isCenterAligned(child.getParent().getAttributes(), getStyleSheet());
                    if (!centered) {
                        break alignment;
                    }
                    // Centring applies only to tables or when this block itself is centred, and
                    // never to floats that are not inline blocks.
                    if (!CssLayoutUtil.hasTag(chElAttr, HTML.Tag.TABLE)
                            && !CssLayoutUtil.isCenterAligned(getElement().getAttributes(), getStyleSheet())
                            && !CssLayoutUtil.isCenterAligned(getAttributes(), getStyleSheet())) {
                        break alignment;
                    }
                    if ((floatLeft || floatRight) && !CssLayoutUtil.isInlineBlock(child, getStyleSheet())) {
                        break alignment;
                    }
                    if (span > spans[i]) {
                        if (CssLayoutUtil.isInlineBlock(child, getStyleSheet())) {
                            // An inline block is centred together with the run of inline-block
                            // siblings before it that fit on the line; the cast requires each
                            // sibling in that run to be a MarginView.
                            offsets[i] = (int) ((span - spans[i]) * 0.5);
                            // center the whole run of preceding inline blocks that fits on the line
                            View groupMember = child;
                            int groupSpan = spans[i];
                            if (child instanceof MarginView) {
                                groupSpan += ((MarginView) child).getLeftMargin() + ((MarginView) child).getRightMargin();
                            }
                            Vector group = new Vector<>();
                            group.addElement(child);
                            while ((groupMember = CssLayoutUtil.previousSibling(groupMember)) != null
                                    && CssLayoutUtil.isInlineBlock(groupMember, getStyleSheet())) {
                                groupSpan += spans[CssLayoutUtil.indexInParent(groupMember)] + ((MarginView) groupMember).getLeftMargin()
                                        + ((MarginView) groupMember).getRightMargin();
                                if (groupSpan > span) {
                                    break;
                                }
                                group.addElement(groupMember);
                            }
                            int position = 0;
                            // The group starts at half the span minus half its total width and
                            // members are laid left to right from the earliest: span 600 and two
                            // 100-wide blocks with 10 margins each give total 240, start 180,
                            // offsets 190 and 310.
                            int groupOffset = (int) (span * 0.5 - groupSpan * 0.5);
                            // If the group does not fit, only this child is centred on its own.
                            if (groupOffset <= 0 || span <= groupOffset + groupSpan) {
                                offsets[i] = (int) ((span - spans[i]) * 0.5);
                            } else {
                                for (int j = group.size() - 1; j >= 0; j--) {
                                    View member = (View) group.elementAt(j);
                                    int index = CssLayoutUtil.indexInParent(member);
                                    float marginLeft = 0.0F;
                                    float marginRight = 0.0F;
                                    if (member instanceof MarginView) {
                                        marginLeft = ((MarginView) member).getLeftMargin();
                                        marginRight = ((MarginView) member).getRightMargin();
                                    }
                                    offsets[index] = (int) (groupOffset + position + marginLeft);
                                    position = (int) (position + (spans[index] + marginLeft + marginRight));
                                }
                            }
                            break alignment;
                        }
                        // Remaining centred children are centred within the span shifted by the
                        // line cursor: span 600, cursor 100 and width 300 give offset 200.
                        offsets[i] = (int) ((span + contOffset - spans[i]) * 0.5);
                    }
                }
                if (child instanceof CssParagraphView) {
                    ((CssParagraphView) child).updateAllRows();
                }
                // Children after a paragraph that needed layout are moved and narrowed around the
                // floats of earlier paragraphs, then trimmed to the span again.
                if (deferredAlign) {
                    placeFloats(this, i, span, offsets, spans, child);
                    if (offsets[i] + spans[i] > span && span - offsets[i] >= minChildSpan) {
                        spans[i] = span - offsets[i];
                    }
                }
                // The flag is raised after this child is handled, so a paragraph never adjusts
                // itself, only the children that follow it.
                if (child instanceof CssParagraphView && ((CssParagraphView) child).needsLayout) {
                    deferredAlign = true;
                }
                // Relatively positioned children are shifted sideways after all other placement.
                if (child instanceof MarginView && ((MarginView) child).isRelative()) {
                    offsets[i] += CssLayoutUtil.horizontalShift(child);
                }
                if (child instanceof CssBlockView) {
                    int rightMargin = ((CssBlockView) child).getRightMargin();
                    // Block and paragraph children are narrowed so their right margin still fits:
                    // span 600, offset 100, width 500 and right margin 20 give width 480.
                    if (offsets[i] + spans[i] + rightMargin > span && rightMargin > 0) {
                        spans[i] += span - offsets[i] - spans[i] - rightMargin;
                    }
                }
                if (child instanceof CssParagraphView) {
                    int rightMargin = ((CssParagraphView) child).getRightMargin();
                    if (offsets[i] + spans[i] + rightMargin > span && rightMargin > 0) {
                        spans[i] += span - offsets[i] - spans[i] - rightMargin;
                    }
                }
            }
        } catch (Throwable e) {
            widths = spans;
            xOffsets = offsets;
            lastLayoutSpan = span;
            return;
        }
        // The arrays are stored by reference, so the widths and xOffsets fields share storage with
        // the arrays the caller passed in.
        widths = spans;
        xOffsets = offsets;
        lastLayoutSpan = span;
    }

  /**
   * Set whenever a width or height is resolved from a font-relative value.
   */
  boolean changed = false;

  /**
   * Runs placeFloats for every paragraph child when RenderFlags.active is false; placeFloats
   * itself does nothing unless deferredAlign is set.
   */
  protected void layoutFloats(int lim, int[] offsets, int[] spans){
    boolean active = RenderFlags.active;
    CssParagraphView para = null;
    int old = -1;
    for(int i = 0; i < getViewCount()&&!active; i++){
                if(getView(i) instanceof CssParagraphView){
                  para = (CssParagraphView)getView(i);
                  placeFloats(this, i, lim, offsets, spans, para);
                }
    }
  }
 // place floats
 protected void placeFloats(View superview, int index, int lim, int[] offsets,
                            int[] spans, View target){
  boolean active = RenderFlags.active;
  // Nothing happens unless an earlier paragraph in this pass asked for deferred placement.
  if(!deferredAlign) return;
  // the first child has no preceding floats
  if(index == 0) return;
  try{
  Vector lefts = new Vector();
  Vector rights = new Vector();
  superview.getViewCount();
  View v = null;
  CssParagraphView pf = null;
  float minimum = target.getMinimumSpan(X_AXIS);

  // Collects every float rectangle of the paragraphs before index, shifted down by each
  // paragraph's y offset so they are in this view's coordinates.
  for(int i  = 0; i < index&&!active; i++){
    v = superview.getView(i);
    if(v instanceof CssParagraphView){
    pf = (CssParagraphView) v;
     // collect the floats of the preceding paragraphs, moved down by each paragraph's offset
    int yOff = pf.getOffsetInParent();
    for(int k = 0; k < pf.leftFloats.size()&&!active; k++){
      Rectangle r2 = (Rectangle)pf.leftFloats.elementAt(k);
      Rectangle r3 = new Rectangle(r2.x, r2.y, r2.width, r2.height);
      r3.y += yOff;
      lefts.addElement(r3);
    }
    for(int k = 0; k < pf.rightFloats.size()&&!active; k++){
      Rectangle r2 = (Rectangle)pf.rightFloats.elementAt(k);
      Rectangle r3 = new Rectangle(r2.x, r2.y, r2.width, r2.height);
      r3.y += yOff;
      rights.addElement(r3);
    }
  }
 }
 boolean inPara = target instanceof CssParagraphView;
 if(!active){
  // Before recalculating, a paragraph target gets back the shift from the previous placement: the
  // stored amount is taken off its offset, clamped at 0, and added to its width, and both stored
  // values are cleared so repeated calls do not pile up.
  if(inPara){
     if(offsets[index] > ((CssParagraphView)target).cachedTopMargin) {
       offsets[index] -= ((CssParagraphView)target).cachedTopMargin;
      } else {
        offsets[index] =  0;
       }
      spans[index] +=  ((CssParagraphView)target).cachedTopMargin;
      ((CssParagraphView)target).cachedTopMargin = 0;
    ((CssParagraphView)target).cachedRightMargin =  0;
  }
 }
 for(int i = 0; i < lefts.size()&&!active; i++){
   int off = 0;

    int yOff = (target instanceof CssParagraphView)?((CssParagraphView)target).getOffsetInParent():getOffset(Y_AXIS, index);
    Rectangle r2 = (Rectangle)lefts.elementAt(i);
    // A left float is considered only when it ends before lim and the room right of it is at least
    // the target's minimum width.
    if(r2.x+r2.width < lim){
       float dif = lim-(r2.x+r2.width);
       // delta is the sign of the remaining room minus the minimum width; only zero or positive
       // room continues.
       int delta = (dif<minimum)?-1:(dif==minimum)?0:+1;
       if(delta >= 0){
        off = r2.y+r2.height;
         // Only floats whose bottom reaches the target's y affect it.
         if(off >= yOff ){
          off = index;
           // The view fetched is the one at the target's own index, so parentIndex equals index
           // here.
           v = CssLayoutUtil.getViewAt(off, superview);
              if(v instanceof CssParagraphView){

                 int parentIndex = CssLayoutUtil.indexInParent(v);
                 boolean floatLeft = CssLayoutUtil.isFloatLeft(getView(index), getStyleSheet());
                 if(!floatLeft){
                  floatLeft = CssLayoutUtil.isFloatRight(getView(index), getStyleSheet());
                 }

                 // A non-floating paragraph is moved right by the paragraph's floatLeftWidth and
                 // clipped to lim, and the shift is stored for undoing: offset 0, float width 150,
                 // width 600 and lim 600 give offset 150 and width 450, storing 150 as the right
                 // trim.
                 if(!floatLeft){
                  int leftWidth = (int)((CssParagraphView)v).floatLeftWidth;
                    if(target instanceof CssParagraphView) ((CssParagraphView)target).cachedTopMargin =  offsets[parentIndex] + leftWidth;
                    offsets[index] = offsets[parentIndex] + leftWidth;
                    if(offsets[index] + spans[index] > lim){
                       if(target instanceof CssParagraphView) ((CssParagraphView)target).cachedRightMargin =  spans[index] - (lim-offsets[index]);
                       spans[index] = lim - offsets[index];
                    }
                 }
              } else {
              boolean sizeFloat = CssLayoutUtil.isFloatLeft(getView(index), getStyleSheet());
              if(!sizeFloat){
                sizeFloat = CssLayoutUtil.isFloatRight(getView(index), getStyleSheet());
              }
              if(!sizeFloat){
                if(v != null){
                  offsets[index] = offsets[CssLayoutUtil.indexInParent(v)];
                }
                if(offsets[index] + spans[index] > lim){
                   spans[index] = lim - offsets[index];
                }
              }
              }
        }
    }
    }
   }
 for(int i = 0; i < rights.size()&&!active; i++){
    int off = 0;

    int yOff = (target instanceof CssParagraphView)?((CssParagraphView)target).getOffsetInParent():getOffset(Y_AXIS, index);
    Rectangle r2 = (Rectangle)rights.elementAt(i);
    // Right floats use the same room and bottom tests as left floats.
    if(r2.x+r2.width < lim){
    float dif = lim-(r2.x+r2.width);
    int delta = (dif<minimum)?-1:(dif==minimum)?0:+1;
    if(delta >= 0){
    off = r2.y+r2.height;
    if(off >= yOff ){
      off = index;
      v = CssLayoutUtil.getViewAt(off, superview);
        if(v instanceof CssParagraphView) {
        boolean floatRight = CssLayoutUtil.isFloatRight(getView(index), getStyleSheet());
        if(!floatRight){
          floatRight = CssLayoutUtil.isFloating(getView(index), getStyleSheet());
        }
        if(!floatRight){
        int parentIndex = CssLayoutUtil.indexInParent(v);
        int rightWidth = (int)((CssParagraphView)superview.getView(parentIndex)).floatRightWidth;
        // A non-floating paragraph is narrowed to stop floatRightWidth before lim: lim 600, float
        // width 120, offset 0 and width 600 give width 480.
        if(rightWidth>0&&(offsets[index] + spans[index]) > lim - rightWidth){
          spans[index] = lim - rightWidth - offsets[index];
        }
        else if(offsets[index] + spans[index] > offsets[parentIndex] + spans[parentIndex])
          spans[index] -=  offsets[index] + spans[index] - (offsets[parentIndex] + spans[parentIndex]);
       }
      } else {
      boolean sizeFloat = CssLayoutUtil.isFloatRight(getView(index), getStyleSheet());
      if(!sizeFloat){
       sizeFloat = CssLayoutUtil.isFloating(getView(index), getStyleSheet());
      }
      if(!sizeFloat){
        if(v != null)
          spans[index] = spans[CssLayoutUtil.indexInParent(v)];
      }
      }
  }
  }
  }
 }  } catch(Exception e){
      e.printStackTrace();
   }
 }

  int getLineOffset(int from, int to, int[] offsets, int[] spans, int offset, int total){
    boolean active = RenderFlags.active;
    // A start index past the array gives 0, and -1 is treated as 0.
    if(from >= offsets.length) return 0;
    if(from == -1) from = 0;
   int off = 0;
   int shift = 0;
   int end = 0;
   // the end bound is zero, so only a negative start index adds anything here
   for(int i = from ;i<end&&!active&&i<=offsets.length&&i<=spans.length; i++)
     off += offsets[i];
   // With the end bound 0, a start of 0 takes the first entry of the array passed as offsets.
   if(from == end) off = offsets[from];
   // If that start plus the new span exactly fills the total it is returned; if it overflows the
   // line restarts at 0: total 600 and span 200 give 400 for a start of 400 and 0 for a start of
   // 450.
   if(off + offset == total) return off;
   if(off + offset > total) return 0;
   return off;
  }

  public int getResizeWeight(int axis){
    return super.getResizeWeight(axis);
  }

  public float getAlignment(int axis){
    return super.getAlignment(axis);
  }

  /**
   * Returns the bottom edge of the last counted child in the range, not the largest one, plus the
   * vertical insets, or the resolved height when that is larger.
   */
  int measureBottomEdge(int from, int end, int[] offsets, int[] spans){
    boolean active = RenderFlags.active;
   int ret = 0;
   // Out-of-range starts or ends give 0, and a start of -1 means 0.
   if(from >= offsets.length) return 0;
   if(end > offsets.length) return 0;
   if(from == -1) from = 0;
   for(int i = from; i<end&&!active&&i<=offsets.length&&i<=spans.length; i ++){
     View v = getView(i);
     // A DIV with block or inline style is counted only when it also has clear, margin or padding
     // style; any other DIV and every non-DIV child is counted.
     if(CssLayoutUtil.isTag(v.getElement(), HTML.Tag.DIV)){
       if(CssLayoutUtil.hasBlockStyle(v.getAttributes(), getStyleSheet())||CssLayoutUtil.isInline(v.getAttributes(), getStyleSheet())){
         if(CssLayoutUtil.hasClearStyle(v.getAttributes(), getStyleSheet())||CssLayoutUtil.hasMarginStyle(v.getAttributes(), getStyleSheet())||CssLayoutUtil.hasPaddingStyle(v.getAttributes(), getStyleSheet())){

           if(CssLayoutUtil.hasClearStyle(v.getAttributes(), getStyleSheet())||CssLayoutUtil.hasMarginStyle(v.getAttributes(), getStyleSheet())||CssLayoutUtil.hasPaddingStyle(v.getAttributes(), getStyleSheet())) {
            ret = offsets[i] + spans[i];
          }
       }
       } else {
         ret = offsets[i] + spans[i];
         }
       } else {
          ret = offsets[i] + spans[i];
         }
   }
   // bottom edge of the last counted child plus the insets, unless a larger height is resolved
    int nspan = getBottomInset() + getTopInset();
    // Example: a last counted bottom of 300 and insets of 10 and 10 give 320; a resolved height of
    // 400 wins over that, while a smaller resolved height is ignored.
    int ourHeight = ret + nspan;
    float resolved = getResolvedHeight();
    if(resolved != -1){
      if(resolved > ourHeight){
        ret = (int)resolved;
      } else {
         ret = ourHeight;
      }
    } else {
         ret = ourHeight;
      }
   return ret;
  }

	boolean floated = false;
	boolean floatRight = false;
	boolean clearBefore = false;
	boolean fixedSize = false;
	int startMargin = 0;
	int rightMargin = 0;
	int topInset = 0;
	int verticalMargins = 0;
	boolean layoutChanged = false;
	/**
	 * Width limit tested by shiftForFloats and the vertical pass before placing children side by
	 * side.
	 */
	int floatLimit = 0;
	/**
	 * Scratch rectangles shared by adjustYForOverlap, findBottomY and adjustYForVector; each call
	 * overwrites them, so no two of these calls may be nested.
	 */
	Rectangle availableArea = new Rectangle();
	// Area of the child being laid out.
	Rectangle childArea = new Rectangle();

	/**
	 * Measures the span needed by the children in the given index range,
	 * including the insets and collapsed margins.
	 *
	 * @param start first child index, -1 means 0.
	 * @param end index after the last child.
	 * @return the size >= 0.
	 */
	int measureSpan(int start, int end, int[] offsets, int[] spans) {
		// A start past the arrays or an end beyond them gives 0.
		if (start >= offsets.length) {
			return 0;
		}
		if (end > offsets.length) {
			return 0;
		}
		if (start == -1) {
			start = 0;
		}

		int size = 0;

		for (int n = start; n < end; n++) {
			View child = getView(n);
			if (n >= offsets.length || n >= spans.length) {
				break;
			}
			// Invisible children and children reporting isFloated add nothing.
			if (!child.isVisible()) {
				continue;
			}
			if ((child instanceof MarginView) && ((MarginView) child).isFloated()) {
				continue;
			}
			// In-flow children add their offset and the collapsed margin to the running size,
			// which is then raised to the child's bottom edge if that is larger.
			if (!CssLayoutUtil.isFloating(child, this.getStyleSheet())
					&& !CssLayoutUtil.isInlineBlock(child, getStyleSheet())) {
				if ((child instanceof MarginView) && ((MarginView) child).isFloated()
						&& !getElement().getName().equals(unscramble(""))) {
					continue;
				}
				size += offsets[n];
				if (child instanceof MarginView) {
					if (n == 0) {
						size += ((MarginView) child).computeMarginStart();
					}
					// adjacent vertical margins collapse to the larger one
					if (n > 0 && getView(n - 1) instanceof MarginView) {
						int previousEnd = ((MarginView) getView(n - 1)).computeMarginEnd();
						int marginStart = ((MarginView) child).computeMarginStart();
						if (previousEnd > marginStart) {
							size += previousEnd;
						} else {
							size += marginStart;
						}
					}
					// The last child in the range also adds its bottom margin.
					if (n == end - 1) {
						size += ((MarginView) child).computeMarginEnd();
					}
				}
				if (offsets[n] + spans[n] > size) {
					size = offsets[n] + spans[n];
				}
			} else if (offsets[n] + spans[n] > size) {
				if ((child instanceof MarginView) && ((MarginView) child).isFloated()
						&& !getElement().getName().equals(unscramble(""))) {
					continue;
				}
				size = offsets[n] + spans[n];
				if (child instanceof MarginView) {
					size = size + ((MarginView) child).computeMarginStart() + ((MarginView) child).computeMarginEnd();
				}
			}
		}

		// Vertical insets are added; the page element also adds its own vertical margins.
		int height = size + computeBottomInset() + computeTopInset();
		if (getElement().getName().equals(unscramble(""))) {
			height = height + computeMarginEnd() + computeMarginStart();
		}

		// The resolved height plus insets wins when larger: children ending at 300 with insets of
		// 10 and 10 give 320, but a resolved height of 400 gives 420.
		float resolvedHeight = getResolvedHeight() + computeBottomInset() + computeTopInset();
		if (resolvedHeight != -1.0F && resolvedHeight > height) {
			return (int) resolvedHeight;
		}
		return height;
	}

	/**
	 * Tallest bottom edge in the range, skipping floated children unless this is the page element,
	 * plus insets, or the resolved height plus insets when larger.
	 */
	int measureMinSpan(int start, int end, int[] offsets, int[] spans) {
		if (start >= offsets.length) {
			return 0;
		}
		if (end > offsets.length) {
			return 0;
		}
		if (start == -1) {
			start = 0;
		}

		int size = 0;

		for (int n = start; n < end; n++) {
			View child = getView(n);
			if (n > offsets.length || n > spans.length) {
				break;
			}
			if (offsets[n] + spans[n] <= size) {
				continue;
			}
			if ((child instanceof MarginView) && ((MarginView) child).isFloated()
					&& !getElement().getName().equals(unscramble(""))) {
				continue;
			}
			size = offsets[n] + spans[n];
			if (child instanceof CssBlockView) {}
			if (child instanceof CssParagraphView) {}
		}

		int height = size + computeBottomInset() + computeTopInset();

		float resolvedHeight = getResolvedHeight() + computeBottomInset() + computeTopInset();
		if (resolvedHeight != -1.0F && resolvedHeight > height) {
			return (int) resolvedHeight;
		}
		return height;
	}

	/**
	 * Largest offset in the range from index to count, with -1 meaning 0; an empty range gives 0.
	 */
	int maxSpanIn(int index, int count, int[] offsets) {
		if (index == -1) {
			index = 0;
		}

		int size = 0;

		for (int n = index; n < count; n++) {
			if (offsets[n] > size) {
				size = offsets[n];
			}
		}
		return size;
	}

	/**
	 * Largest bottom edge in the range, starting from the size passed in, so the result is never
	 * below that size.
	 */
	int maxCombinedSpanIn(int index, int count, int[] offsets, int[] spans, int size) {
		if (index == -1) {
			index = 0;
		}

		for (int n = index; n < count; n++) {
			if (offsets[n] + spans[n] > size) {
				size = offsets[n] + spans[n];
			}
		}
		return size;
	}

	/**
	 * Moves the child at index n to the right of the earlier children it overlaps.
	 *
	 * @return the child's y offset when it does not fit beside them, else 0.
	 */
	int shiftForFloats(int index, int n) {
		Rectangle movedArea = new Rectangle(xOffsets[n], yOffsets[n], widths[n], heights[n]);

		// Children before index are ignored; children from index up to n are tested in order.
		for (int i = index; i < n; i++) {
			View child = getView(i);
			int childX = xOffsets[i];
			int childY = yOffsets[i];
			int childWidth = widths[i];
			int childH = heights[i];

			// Row views and cells are measured by the preferred size of a nested view instead of
			// their laid-out width and height.
			if (CssLayoutUtil.isRowView(child)) {
				childWidth = (int) child.getView(0).getView(0).getPreferredSpan(View.X_AXIS);
				childH = (int) child.getView(0).getView(0).getPreferredSpan(View.Y_AXIS);
			} else if (CssLayoutUtil.isCell(child)) {
				childWidth = (int) child.getView(0).getView(1).getPreferredSpan(View.X_AXIS);
				childH = (int) child.getView(0).getView(1).getPreferredSpan(View.Y_AXIS);
			}

			Rectangle earlierArea = new Rectangle(childX, childY, childWidth, childH);

			if (earlierArea.intersects(movedArea)) {
				// If the width left after stepping past the earlier child is below that child's
				// minimum, or the move would pass floatLimit, the child's y is returned and shifts
				// already made stay in place.
				float widthLeft = widths[n] - childWidth;
				if (widthLeft < child.getMinimumSpan(View.X_AXIS)) {
					return yOffsets[n];
				}
				if (xOffsets[n] + childWidth + widths[n] - childWidth > floatLimit) {
					return yOffsets[n];
				}
				// On overlap the child moves right by the earlier width and narrows by the same
				// amount: x 0 and width 500 past a 150-wide child become x 150 and width 350.
				xOffsets[n] += childWidth;
				widths[n] = widths[n] - childWidth;
			}
		}
		return 0;
	}

	float computeContentSpan() {
		// A resolved height takes precedence over the children.
		float height = getResolvedHeight();
		if (height != -1.0F) {
			return height;
		}

		float max = 0.0F;

		// The result is the bottom edge of the last in-flow child, not the largest one; floats and
		// inline blocks are ignored, and no in-flow child gives 0.
		for (int n = 0; n < getViewCount(); n++) {
			View child = getView(n);
			if (!CssLayoutUtil.isFloating(child, getStyleSheet())
					&& !CssLayoutUtil.isInlineBlock(child, getStyleSheet())) {
				max = getSpan(View.Y_AXIS, n) + getOffset(View.Y_AXIS, n);
			}
		}
		return max;
	}

	int adjustYForOverlap(int index, int n, int[] offsets, int[] spans, int y) {
		if (index == -1) {
			index = 0;
		}

		// The test area uses the child's current x and width with the candidate y.
		availableArea.x = xOffsets[n];
		availableArea.y = y;
		availableArea.width = widths[n];
		availableArea.height = heights[n];

		for (int i = index; i < n; i++) {
			if (getView(i) instanceof MarginView && ((MarginView) getView(i)).isFloated()) {
				continue;
			}
			childArea.x = xOffsets[i];
			childArea.y = yOffsets[i];
			childArea.width = widths[i];
			childArea.height = heights[i];
			if (childArea.height == 0 || childArea.width == 0
					|| availableArea.width == 0 || availableArea.height == 0) {
				continue;
			}
			Rectangle rectangle = childArea.intersection(availableArea);
			// An earlier non-floated child overlapping by more than 10 pixels in width pushes y
			// down to its bottom edge: y 50 and an overlapping child from 40 to 120 give 120. The
			// test area itself keeps the original y.
			if (rectangle.width > 10) {
				if (childArea.y + childArea.height >= y) {
					y = childArea.y + childArea.height;
				}
			}
		}
		return y;
	}

	int findBottomY(int n, int[] offsets, int[] spans) {
		// The first child's answer is the first entry of the array passed as spans.
		if (n == 0) {
			return spans[0];
		}

		int bottomY = 0;

		availableArea.x = xOffsets[n];
		availableArea.y = bottomY;
		availableArea.width = widths[n];
		availableArea.height = heights[n];

		// Walks backwards from the child before n; the casts in the height step require each
		// earlier child and the child at n to be MarginView instances.
		for (int i = n - 1; i >= 0; i--) {
			if (i == n) {
				break;
			}
			if (getView(i) instanceof MarginView && ((MarginView) getView(i)).isFloated()) {
				continue;
			}
			childArea.x = xOffsets[i];
			childArea.y = yOffsets[i];
			childArea.width = widths[i];
			// The earlier child's height is enlarged by its bottom margin plus this child's top
			// margin, so the answer includes the margin gap.
			childArea.height = heights[i]
					+ ((MarginView) getView(i)).computeMarginEnd() + ((MarginView) getView(n)).computeMarginStart();
			if (childArea.height == 0 || childArea.width == 0
					|| availableArea.width == 0 || availableArea.height == 0) {
				continue;
			}
			Rectangle rectangle = childArea.intersection(availableArea);
			if (!rectangle.isEmpty()) {
				if (childArea.y + childArea.height < bottomY) {
					continue;
				}
				// The first overlapping child gives the answer: one at y 0, 100 tall, with bottom
				// margin 10 and top margin 5, returns 115. Children that do not overlap only move
				// bottomY to their own top.
				bottomY = childArea.y + childArea.height;
				availableArea.y = bottomY;
				break;
			}
			bottomY = childArea.y;
		}
		return bottomY;
	}

	/**
	 * Moves y below every child listed in vec that overlaps the child at index, using positions
	 * and widths from the last passes; the test area follows y down, so later checks use the new
	 * position.
	 */
	int adjustYForVector(Vector<Integer> vec, int index, int[] offsets, int[] spans, int y) {
		availableArea.x = xOffsets[index];
		availableArea.y = y;
		availableArea.width = widths[index];
		availableArea.height = heights[index];

		for (int i = 0; i < vec.size(); i++) {
			int n = vec.elementAt(i);
			if (n == index) {
				continue;
			}
			if (getView(n) instanceof MarginView && ((MarginView) getView(n)).isFloated()) {
				continue;
			}
			childArea.x = xOffsets[n];
			childArea.y = yOffsets[n];
			childArea.width = widths[n];
			// The listed child's height includes its bottom margin plus this child's top margin: a
			// float at y 0, 80 tall, with margins 10 and 5 pushes y to 95. The casts require both
			// views to be MarginView instances.
			childArea.height = heights[n]
					+ ((MarginView) getView(n)).computeMarginEnd() + ((MarginView) getView(index)).computeMarginStart();
			if (childArea.height == 0 || childArea.width == 0
					|| availableArea.width == 0 || availableArea.height == 0) {
				continue;
			}
			Rectangle rectangle = childArea.intersection(availableArea);
			if (!rectangle.isEmpty()) {
				if (childArea.y + childArea.height >= y) {
					y = childArea.y + childArea.height;
					availableArea.y = y;
				}
			}
		}
		return y;
	}

    boolean active = false;

    boolean selected;

    // Area of a sibling that may overlap the child.
    Rectangle otherArea = new Rectangle();
	
	/**
	 * Narrows the child at currentIndex by the width of every preceding,
	 * non-floated sibling whose area overlaps it.
	 * 
	 * @param floats
     *            The Vector containing the indices of the children to check
     * @param currentIndex
     *            The index of the child to narrow
     * @param y
     *            The y location of the child
     * @param lookLeft
     *            Whether the child is moved right past the overlapping sibling
     * @return y, unchanged
     */
    int layoutFloats(Vector floats, int currentIndex, int[] yOffset, 
    				 int[] heights, int y, boolean lookLeft) 
    {
        // Overlap is tested with the xOffsets, yOffsets, widths and heights fields, together with
        // the given y.
        childArea.x = xOffsets[currentIndex];
        childArea.y = y;
        childArea.width = widths[currentIndex];
        childArea.height = this.heights[currentIndex];
        
        for(int i=0; i<floats.size(); i++) 
        {
            int idx = ((Integer)floats.elementAt(i)).intValue();
            
            if(idx == currentIndex) continue;

            // Floated siblings are skipped.
            if((getView(idx) instanceof MarginView) && 
                        ((MarginView) getView(idx)).isFloated()) 
                continue;

            otherArea.x = xOffsets[idx];
            otherArea.y = yOffsets[idx];
            otherArea.width = widths[idx];
            otherArea.height = this.heights[idx];

            if(otherArea.height == 0)
                continue;

            if(otherArea.width == 0 || childArea.width == 0 || childArea.height == 0)
                continue;

            if(otherArea.intersection(childArea).isEmpty())
                continue;

            // With lookLeft the child starts at the overlapping view's right edge and loses the
            // overlap: x 0 and width 500 past a view at 0 of width 150 become x 150 and width 350.
            // Without it only the width shrinks by that view's width.
            if (lookLeft) 
            {
                widths[currentIndex] -= (otherArea.x + otherArea.width - xOffsets[currentIndex]);
                xOffsets[currentIndex] = otherArea.x + otherArea.width;
            }
            else 
                widths[currentIndex] -= otherArea.width;
        }
        
        return y;
    }
    
    /**
     * Largest right padding plus height among floated children whose text is aligned right; 0 when
     * there are none.
     */
    int getFloatSpan() 
    {				
        int bottom = 0;
		
        for(int i=0; i<getViewCount(); i++) 
        {
            View child = getView(i);
            
            boolean floatedChild = (child instanceof MarginView) && 
                               (((MarginView) child).isFloated());
            
            if(floatedChild && CssLayoutUtil.isTextAlignedRight(child)) 
            {            	
            	int paddingRight = ((MarginView) child).getPaddingRight();
            	
                int span = getSpan(Y_AXIS, i);
                
                if(paddingRight + span > bottom)
                    bottom = paddingRight + span;
            }
        }
        
        return bottom;
    }
    
    protected void setChildSpan(int targetIndex, int axis,
			int[] offsetsFromSpans, int[] temporaryStorageOfSpans,
			int currentIndex, View child, int offset) 
	{
		// The child's preferred span along the axis and the given offset are stored at
		// currentIndex.
		temporaryStorageOfSpans[currentIndex] = (int)child.getPreferredSpan(axis);
		offsetsFromSpans[currentIndex] = offset;
	}

    boolean pendingUpdate = false;
    boolean styled;
    boolean dirtyLayout = false;
    /**
     * Tallest bottom edge in the last vertical pass plus that child's bottom margin, later
     * increased by the insets and any vertical-align shift.
     */
    float maxSpan = 0.0f;
    int leftWidth = 0;
    int paddingAfter = 0;
    boolean collapsedFlag = false;

    protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
        // All per-pass accumulators are reset so each vertical pass starts from nothing.
        maxSpan = 0.0f;
        anyFloat = false;
        hasBorder = false;
        leftWidth = 0;
        paddingAfter = 0;
        borderWidth = 0;
        this.collapsedFlag = false;
        // Setting floatsSeen makes layout run a horizontal pass right after this one.
        this.floatsSeen = true;
        this.dirtyLayout = false;
        // Bottom edge of the previous child, used as the default top of the next.
        int accum = 0;
        int total = 0;
        // stays set once a floating child has been seen
        boolean floatSeen = false;
        for (int i = 0; i < offsets.length; i++) {
            View v = getView(i);
            // Hidden children take no space and do not move the running bottom.
            if (CssLayoutUtil.isHidden(v)) {
                offsets[i] = 0;
                spans[i] = 0;
                continue;
            }
            View prevFloat = CssLayoutUtil.findPreviousFloat(i, this);
            boolean prevFloatRight = false;
            boolean prevFloatLeft = false;
            int prevFloatIndex = 0;
            // By default each child takes its preferred height and starts where the previous one
            // ended.
            spans[i] = (int) v.getPreferredSpan(axis);
            offsets[i] = accum;
            boolean floatsRight = CssLayoutUtil.isFloatRight(v, getStyleSheet());
            boolean floatsLeft = CssLayoutUtil.isFloatLeft(v, getStyleSheet());
            boolean stackedFloat = CssLayoutUtil.isStackedFloat(v, getStyleSheet());
            if (floatsRight || floatsLeft) {
                floatSeen = true;
            }
            // A frameset fills the target span and is stretched to the host's visible height when
            // shorter, e.g. 800 visible minus margin 8 and insets of 10, 10 and 10 gives 762; the
            // method then returns, so later children are not placed and the alignment step is
            // skipped.
            if (v instanceof FramesetView) {
                offsets[i] = 0;
                spans[i] = targetSpan;
                Container c = getContainer();
                if (c != null) {
                    c = getContainer();
                    JComponent comp = (JComponent) c;
                    if (spans[i] < comp.getVisibleRect().height) {
                        spans[i] = comp.getVisibleRect().height
                                - comp.getInsets().top
                                - comp.getInsets().bottom
                                - computeMarginStart() - computeBottomInset()
                                - computeTopInset() - computeBottomInset();
                    }
                }
                return;
            }
            // Out-of-flow children take no space.
            if (CssLayoutUtil.isOutOfFlow(v, getStyleSheet())) {
                offsets[i] = 0;
                spans[i] = 0;
                continue;
            }
            // Positioned children go to their top position plus margin when it is fixed, else to
            // the running bottom plus margin; continue skips the running-bottom update, so the
            // next child stacks after the previous in-flow one.
            if (v instanceof MarginView && ((MarginView) v).isPositioned()) {
                if (CssLayoutUtil.hasFixedY(v)) {
                    offsets[i] = ((MarginView) v).getTopPosition() + ((MarginView) v).computeMarginStart();
                } else {
                    offsets[i] += ((MarginView) v).computeMarginStart();
                }
                continue;
            }
            // A body child starts at its own top margin whatever came before it.
            if (CssLayoutUtil.isTag(v.getElement(), HTML.Tag.BODY)) {
                if (v instanceof CssBlockView) {
                    offsets[i] = ((CssBlockView) v).computeMarginStart();
                }
            }
            v.getAttributes();
            v.getElement().getAttributes();
            // Once any float has been seen, children are placed against the previous float using
            // the x positions and widths from the last horizontal pass.
            if (floatSeen) {
                if (prevFloat != null) {
                    prevFloatRight = CssLayoutUtil.isFloatRight(prevFloat, getStyleSheet());
                    prevFloatLeft = CssLayoutUtil.isFloatLeft(prevFloat, getStyleSheet());
                    prevFloatIndex = CssLayoutUtil.indexInParent(prevFloat);
                }
                if (i > 0 && prevFloat != null) {
                    if (prevFloatLeft) {
                        // A child lying entirely left of the previous left float, with both widths
                        // within floatLimit, shares the float's top, and the float's height is
                        // taken back out of borderWidth.
                        if (xOffsets[i] + widths[i] <= xOffsets[prevFloatIndex]
                                && widths[i] + widths[prevFloatIndex] <= floatLimit) {
                            offsets[i] = offsets[prevFloatIndex];
                            borderWidth -= spans[prevFloatIndex];
                        }
                    } else if (prevFloatRight) {
                        if (xOffsets[i] >= xOffsets[prevFloatIndex] + widths[prevFloatIndex]
                                && widths[i] + widths[prevFloatIndex] <= floatLimit
                                && prevFloat != null) {
                            offsets[i] = offsets[prevFloatIndex];
                        }
                    } else {
                        // For a normal float before this child, a float taller than the space in
                        // between pushes the child below the previous float unless the child
                        // allows overlap or wrapping.
                        View floatView = CssLayoutUtil.findFloatAbove(v);
                        if (floatView != null) {
                            int floatIndex = CssLayoutUtil.indexInParent(floatView);
                            float floatSpan = floatView.getPreferredSpan(View.Y_AXIS);
                            float between = CssLayoutUtil.spanBetween(i, floatIndex, this);
                            if (floatSpan > between) {
                                if (!CssLayoutUtil.allowsOverlap(v, getStyleSheet())
                                        && !CssLayoutUtil.allowsWrap(v, getStyleSheet())) {
                                    offsets[i] = offsets[prevFloatIndex] + spans[prevFloatIndex];
                                }
                                if (offsets[floatIndex] + spans[floatIndex] > offsets[i]) {
                                }
                            }
                        }
                    }
                }
            }
            // The fields are pointed at this pass's arrays so the helpers below see the values
            // just written.
            heights = spans;
            yOffsets = offsets;
            int prevOffset = offsets[i];
            if (floatSeen && i > 0) {
                // A left float moves below the earlier left floats it overlaps.
                if (floatsLeft) {
                    offsets[i] = adjustYForVector(leftFloats, i, spans, offsets, offsets[i]);
                    yOffsets[i] = offsets[i];
                } else if (floatsRight) {
                    boolean stacked = false;
                    // A stacked right float next to a matching previous float sits below that
                    // float's last row: a previous float at y 40 whose last row is 20 tall gives
                    // 60.
                    if (stackedFloat && prevFloat != null
                            && prevFloat.getElement().getName().equals(unscramble(""))
                            && widths[prevFloatIndex] + widths[i] < floatLimit
                            && prevFloat.getViewCount() > 0) {
                        // stack below the last row of the previous float
                        int viewCount = prevFloat.getViewCount();
                        if (viewCount > 0) {
                            ((CssBlockView) prevFloat).getOffset(Y_AXIS, viewCount - 1);
                            int lastSpan = ((CssBlockView) prevFloat).getSpan(Y_AXIS, viewCount - 1);
                            offsets[i] = offsets[prevFloatIndex] + lastSpan;
                        }
                        stacked = true;
                    } else {
                        // Other right floats move below the earlier right floats they overlap.
                        offsets[i] = adjustYForVector(rightFloats, i, spans, offsets, offsets[i]);
                    }
                    if (!stacked) {
                        // Right floats that are not stacked add their top margin when no left or
                        // right float precedes them.
                        if (!prevFloatRight && !prevFloatLeft) {
                            offsets[i] += ((MarginView) v).computeMarginStart();
                        } else if (prevFloat == null) {
                            offsets[i] += ((MarginView) v).computeMarginStart();
                        }
                    }
                    yOffsets[i] = offsets[i];
                } else {
                    ((MarginView) v).computeMarginStart();
                    // Clearing children move below the floats on the cleared side, or both sides
                    // for clear both; these lists come from the previous horizontal pass.
                    if (CssLayoutUtil.clearsBoth(v.getAttributes(), getStyleSheet())) {
                        offsets[i] = adjustYForVector(leftFloats, i, spans, offsets, offsets[i]);
                        offsets[i] = adjustYForVector(rightFloats, i, spans, offsets, offsets[i]);
                    } else if (CssLayoutUtil.clearsLeft(v.getAttributes(), getStyleSheet())) {
                        offsets[i] = adjustYForVector(leftFloats, i, spans, offsets, offsets[i]);
                    } else if (CssLayoutUtil.clearsRight(v.getAttributes(), getStyleSheet())) {
                        offsets[i] = adjustYForVector(rightFloats, i, spans, offsets, offsets[i]);
                    } else {
                        View prevInFlow = CssLayoutUtil.findPreviousInFlow(i, this);
                        if (prevInFlow != null && prevInFlow.isVisible()) {
                            // collapse the previous bottom margin with this top margin
                            int prevIndex = CssLayoutUtil.indexInParent(prevInFlow);
                            float prevMarginEnd = 0;
                            float ownMarginStart = 0;
                            if (prevInFlow instanceof MarginView) {
                                prevMarginEnd = ((MarginView) prevInFlow).computeMarginEnd();
                            }
                            if (v instanceof MarginView) {
                                ownMarginStart = ((MarginView) v).computeMarginStart();
                            }
                            // Margin collapsing: equal margins of 10 add 10; a 0 bottom margin and
                            // a -5 top margin add -5; a negative bottom margin with a 0 top margin
                            // adds it; two non-negative margins add the larger. Other mixes, such
                            // as -5 and 8, keep the running position unchanged.
                            if (ownMarginStart == prevMarginEnd) {
                                prevOffset = offsets[prevIndex] + spans[prevIndex] + (int) prevMarginEnd;
                            } else if (prevMarginEnd == 0 && ownMarginStart < 0) {
                                prevOffset = offsets[prevIndex] + spans[prevIndex] + (int) ownMarginStart;
                            } else if (prevMarginEnd < 0) {
                                if (ownMarginStart == 0) {
                                    prevOffset = offsets[prevIndex] + spans[prevIndex] + (int) prevMarginEnd;
                                }
                            } else if (ownMarginStart >= 0) {
                                prevOffset = offsets[prevIndex] + spans[prevIndex]
                                        + (int) (prevMarginEnd > ownMarginStart ? prevMarginEnd : ownMarginStart);
                            }
                            offsets[i] = prevOffset;
                            offsets[i] = adjustYForVector(leftFloats, i, spans, offsets, offsets[i]);
                            offsets[i] = adjustYForVector(rightFloats, i, spans, offsets, offsets[i]);
                        } else {
                            // Without a visible previous in-flow child, the child goes to the
                            // bottom found by findBottomY plus its top margin.
                            float marginStart = ((MarginView) v).computeMarginStart();
                            offsets[i] = findBottomY(i, spans, offsets);
                            offsets[i] = (int) (offsets[i] + marginStart);
                        }
                    }
                }
                heights = spans;
                yOffsets = offsets;
                // borderWidth keeps the largest pre-float top seen in this pass.
                if (prevOffset > borderWidth) {
                    borderWidth = prevOffset;
                }
            } else if (i > 0) {
                // Before any float, in-flow children collapse margins the same way, and are still
                // checked against the float lists from the previous horizontal pass.
                View prevInFlow = CssLayoutUtil.findPreviousInFlow(i, this);
                if (prevInFlow != null && prevInFlow.isVisible()) {
                    // collapse the previous bottom margin with this top margin
                    int prevIndex = CssLayoutUtil.indexInParent(prevInFlow);
                    float prevMarginEnd = 0;
                    float ownMarginStart = 0;
                    if (prevInFlow instanceof MarginView) {
                        prevMarginEnd = ((MarginView) prevInFlow).computeMarginEnd();
                    }
                    if (v instanceof MarginView) {
                        ownMarginStart = ((MarginView) v).computeMarginStart();
                    }
                    if (ownMarginStart == prevMarginEnd) {
                        prevOffset = offsets[prevIndex] + spans[prevIndex] + (int) prevMarginEnd;
                    } else if (prevMarginEnd == 0 && ownMarginStart < 0) {
                        prevOffset = offsets[prevIndex] + spans[prevIndex] + (int) ownMarginStart;
                    } else if (prevMarginEnd < 0) {
                        if (ownMarginStart == 0) {
                            prevOffset = offsets[prevIndex] + spans[prevIndex] + (int) prevMarginEnd;
                        }
                    } else if (ownMarginStart >= 0) {
                        prevOffset = offsets[prevIndex] + spans[prevIndex]
                                + (int) (prevMarginEnd > ownMarginStart ? prevMarginEnd : ownMarginStart);
                    }
                    offsets[i] = prevOffset;
                    offsets[i] = adjustYForVector(leftFloats, i, spans, offsets, offsets[i]);
                    offsets[i] = adjustYForVector(rightFloats, i, spans, offsets, offsets[i]);
                } else if (v instanceof MarginView) {
                    offsets[i] = (int) ((float) offsets[i] + ((MarginView) v).computeMarginStart());
                }
            } else {
                // The first child starts at the running bottom, 0, plus its top margin.
                int marginStart = 0;
                if (v instanceof MarginView) {
                    marginStart = ((MarginView) v).computeMarginStart();
                }
                offsets[i] += marginStart;
            }
            heights = spans;
            yOffsets = offsets;
            if (v == null) {
                if (i > 0 && !floatsRight && !floatsLeft && prevFloat != null && !prevFloatRight && !prevFloatLeft) {
                    try {
                        int ownMarginStart = 0;
                        int prevMarginEnd = 0;
                        if (getView(i) instanceof MarginView) {
                            ownMarginStart = ((MarginView) getView(i)).computeMarginStart();
                        }
                        if (i > 0) {
                            if (prevFloat instanceof MarginView) {
                                prevMarginEnd = ((MarginView) prevFloat).computeMarginEnd();
                            }
                        }
                        if (prevMarginEnd >= ownMarginStart) {
                            if (i > 0) {
                                offsets[i] += prevMarginEnd;
                            }
                        } else if (i > 0) {
                            offsets[i] += ownMarginStart;
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                } else if (i == 0) {
                    try {
                        int marginStart = 0;
                        if (getView(i) instanceof CssParagraphView) {
                            marginStart = ((CssParagraphView) getView(i)).computeMarginStart();
                        } else if (getView(i) instanceof CssBlockView) {
                            marginStart = ((CssBlockView) getView(i)).computeMarginStart();
                        }
                        offsets[i] += marginStart;
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }
            // When the previous float is relatively positioned, its vertical shift is taken off
            // this child, while this child's own shift is added below.
            if (prevFloat != null) {
                if (prevFloat instanceof MarginView) {
                    if (((MarginView) prevFloat).isRelative()) {
                        offsets[i] -= CssLayoutUtil.verticalShift(prevFloat);
                    }
                }
            }
            if (v instanceof MarginView) {
                if (((MarginView) v).isRelative()) {
                    offsets[i] += CssLayoutUtil.verticalShift(v);
                }
            }
            // The running bottom becomes this child's bottom; maxSpan keeps the largest bottom
            // plus that child's bottom margin.
            accum = offsets[i] + spans[i];
            if ((offsets[i] + spans[i]) > maxSpan) {
                maxSpan = offsets[i] + spans[i];
                if (v instanceof MarginView) {
                    maxSpan += (float) ((MarginView) v).computeMarginEnd();
                }
            }
            total += offsets[i] + spans[i];
        }
        // The content height is rounded before the insets are added, for the alignment test below.
        int maxSpanInt = Math.round(maxSpan);
        maxSpan += (float) (this.computeBottomInset() + this.computeTopInset());
        String name = getElement().getName();
        // Only elements matching one of the two fixed names get vertical alignment; all others end
        // the pass here.
        if (!name.equals(unscramble("")) && !name.equals(unscramble(""))) {
            heights = spans;
            yOffsets = offsets;
            this.dirty = true;
            return;
        }
        float spanWithMargins = maxSpanInt + computeMarginStart() + computeMarginEnd();
        float extraSpan = 0;
        // Alignment applies only when the content plus this block's margins is positive and
        // shorter than the target span.
        if (spanWithMargins < targetSpan && spanWithMargins > 0) {
            String key = null;
            AttributeSet attr = this.getElement().getAttributes();
            // The alignment key comes from this element's valign attribute, then the parent
            // element's, then the CSS vertical-align value.
            Object attrValue = attr.getAttribute(HTML.Attribute.VALIGN);
            if (attrValue != null) {
                if (attr.containsAttribute(HTML.Attribute.VALIGN, attrValue)) {
                    key = (String) attrValue;
                }
            }
            if (key == null) {
                AttributeSet parentAttr = this.getElement().getParentElement().getAttributes();
                String parentValue = (String) parentAttr.getAttribute(HTML.Attribute.VALIGN);
                if (parentValue != null) {
                    if (parentAttr.containsAttribute(HTML.Attribute.VALIGN, parentValue)
                            && parentAttr.isDefined(HTML.Attribute.VALIGN)) {
                        key = parentValue;
                    }
                }
                if (key == null) {
                    attrValue = this.getAttributes().getAttribute(
                            CSS.Attribute.VERTICAL_ALIGN);
                    if (attrValue != null) {
                        key = attrValue.toString();
                    }
                }
            }
            // No key, or the first fixed value, centres the content; the second moves it down by
            // the whole remaining space; the third leaves it at the top. A target of 500 with
            // content of 300 gives 100 or 200.
            if (key == null || key.equals(unscramble(""))) {
                extraSpan = (targetSpan - spanWithMargins) / 2.0F;
            } else if (key.equals(unscramble(""))) {
                extraSpan = targetSpan - spanWithMargins;
            } else if (key.equals(unscramble(""))) {
                extraSpan = 0.0f;
            }
            // Nothing to shift means the positions are stored unchanged.
            if (extraSpan <= 0) {
                heights = spans;
                yOffsets = offsets;
                this.dirty = true;
                return;
            }
            int k = 0;
            while (k < getViewCount()) {
                // Each child that still ends inside the target after the shift is moved down; a
                // child that would end exactly on it moves only for one key and only when it is
                // not a float. The loop runs over getViewCount, so the arrays must hold at least
                // that many entries.
                if ((offsets[k] + spans[k] + extraSpan) < targetSpan) {
                    offsets[k] = (int) (offsets[k] + extraSpan);
                } else if ((offsets[k] + spans[k] + extraSpan) == targetSpan) {
                    if (key != null
                            && key.equals(unscramble(""))
                            && !CssLayoutUtil.isFloatRight(getView(k), getStyleSheet())
                            && !CssLayoutUtil.isFloatLeft(getView(k), getStyleSheet())) {
                        offsets[k] = (int) (offsets[k] + extraSpan);
                    }
                }
                k++;
            }
            // The shift is added to maxSpan as well.
            maxSpan += extraSpan;
        }
        heights = spans;
        yOffsets = offsets;
        dirty = true;
    } // end of layoutMajorAxis

    boolean layoutValid = false;
    /**
     * Cached result of computeHeight, valid while heightValid is set.
     */
    float cachedResolvedHeight = -1f;
    boolean resolvedWidthValid;
    boolean heightValid = false;

    /**
     * Resolves the CSS height to pixels, or returns -1 when it cannot be resolved.
     */
    public float computeHeight() {
        // A CSS height that parseLength can read is returned directly.
        if (CssLayoutUtil.getCssAttribute(getStyleSheet(), getAttributes(), CSS.Attribute.HEIGHT) != null) {
            float pixels = CssLayoutUtil.parseLength(CssLayoutUtil.getCssAttribute(getStyleSheet(), getAttributes(), CSS.Attribute.HEIGHT).toString());
            if (pixels != -1f)
                return pixels;
        }

        // Otherwise the height text is looked up on the element, then the view, first under a
        // fixed name and then under CssProperty.HEIGHT.
        AttributeSet postprocessedHeightSet = getElement().getAttributes();
        String height = (String) postprocessedHeightSet.getAttribute(unscramble(""));
        AttributeSet viewAttributes = getAttributes();
        if (height == null) {
            height = (String) viewAttributes.getAttribute(unscramble(""));
        }
        if (height == null) {
            height = (String) postprocessedHeightSet.getAttribute(CssProperty.HEIGHT);
        }
        if (height == null) {
            height = (String) viewAttributes.getAttribute(CssProperty.HEIGHT);
        }
        // Height text that none of the checked attribute sets defines counts as unresolved.
        if (!((height != null && postprocessedHeightSet.isDefined(unscramble("")))
                || viewAttributes.isDefined(CssProperty.HEIGHT)
                || postprocessedHeightSet.isDefined(CssProperty.HEIGHT)))
            return -1f;
        // relative to this view's own font
        if (height != null && height.indexOf(unscramble("")) != -1 && height.indexOf(unscramble("")) == -1) {

            float emCount = CssLayoutUtil.parseRelativeLength(height);
            if (emCount != -1) {
                // Font-relative heights multiply the count by the font size: 2 with a 12-point
                // font gives 24.
                int myResolvedEmHeight = (int) (getStyleSheet().getFont(getAttributes()).getSize() * emCount);
                changed = true;
                return myResolvedEmHeight;
            }
            return -1f;
        }
        // relative to the root view's font
        if (height != null && height.indexOf(unscramble("")) != -1) {
            float emCount = CssLayoutUtil.parseRelativeLength(height);
            if (emCount != -1) {
                Container elemContainer = getContainer();
                if (elemContainer != null) {
                    elemContainer = getContainer();
                    // The root-font case casts the container to JEditorPane and reads the font of
                    // its root view.
                    View editorViewElem = ((JEditorPane) elemContainer).getUI().getRootView((JEditorPane) getContainer());
                    int myResolvedEmHeight = (int) (getStyleSheet().getFont(editorViewElem.getAttributes()).getSize() * emCount);
                    changed = true;
                    return myResolvedEmHeight;
                }
            }
            return -1f;
        }
        if (height == null || height.indexOf("") == -1)
            return -1f;
        // Two elements with fixed names never resolve a percentage height.
        if (getElement().getName().equals(unscramble("")))
            return -1f;
        if (getElement().getName().equals(unscramble("")))
            return -1f;
        String withoutPercentage;
        try {
            withoutPercentage = height.substring(0, height.indexOf(""));
        } catch (Throwable t) {
            return -1f;
        }
        try {
            float percents = Float.parseFloat(withoutPercentage);
            if (percents == -1f)
                return -1f;

            if (!(getParent() instanceof BoxView))
                return -1f;

            getParent().getAttributes();

            // A percentage needs a BoxView parent and, for a CssBlockView parent, a resolved
            // parent height; the result is that share of the parent's current height: 50 of 400
            // gives 200.
            if (getParent() instanceof CssBlockView) {
                float parentHeight = ((CssBlockView) getParent()).getResolvedHeight();
                if (parentHeight == -1f)
                    return -1f;
            }
            return (int) (((BoxView) getParent()).getHeight() * percents / 100f);
        } catch (Throwable t) {
            return -1f;
        }
    }

    public int getWidth() {
        return super.getWidth();
    }

    /**
     * Caches computeWidth until changedUpdate clears resolvedWidthValid; a result of -1 is cached
     * as well, so an unresolved width is not retried until then.
     */
    public float getResolvedWidth() {
        if (!resolvedWidthValid) {
            cachedResolvedWidth = computeWidth();
            resolvedWidthValid = true;
        }
        return cachedResolvedWidth;
    }

    /**
     * Caches computeHeight under heightValid, caching -1 too, like getResolvedWidth.
     */
    public float getResolvedHeight() {
        if (!heightValid) {
            cachedResolvedHeight = computeHeight();
            heightValid = true;
        }
        return cachedResolvedHeight;
    }

    public float computeWidth() {
        // A CSS width that CssLayoutUtil.getCssWidth resolves to pixels is returned directly.
        float pixels = CssLayoutUtil.getCssWidth(getStyleSheet(), this);
        if (pixels != -1f)
            return pixels;

        AttributeSet as = getElement().getAttributes();
        String width = (String) as.getAttribute(unscramble(""));
        AttributeSet viewAttributes = getAttributes();
        if (width == null) {
            width = (String) viewAttributes.getAttribute(unscramble(""));
        }
        if (width == null) {
            width = (String) as.getAttribute(CssProperty.WIDTH);
        }
        if (width == null) {
            width = (String) viewAttributes.getAttribute(CssProperty.WIDTH);
        }
        // The width counts only when text was found and one of the checked attribute sets defines
        // it.
        boolean isDefined = width != null ? true : false;
        isDefined &= as.isDefined(unscramble(""))
                || viewAttributes.isDefined(unscramble(""))
                || viewAttributes.isDefined(CssProperty.WIDTH)
                || as.isDefined(CssProperty.WIDTH)
                ? true : false;

        if (isDefined) {
            // relative to this view's own font
            if (width != null && width.indexOf(unscramble("")) != -1 && width.indexOf(unscramble("")) == -1) {
                float emCount = CssLayoutUtil.parseRelativeLength(width);

                if (emCount != -1) {
                    // Font-relative widths use the font's fractional size: 1.5 with 12-point text
                    // gives 18.
                    float myResolvedEmWidth = (getStyleSheet().getFont(getAttributes()).getSize2D() * emCount);
                    changed = true;
                    return (int) myResolvedEmWidth;
                }
                return -1f;
            }
            // relative to the root view's font
            if (width != null && width.indexOf(unscramble("")) != -1) {
                float emCount = CssLayoutUtil.parseRelativeLength(width);
                if (emCount != -1) {
                    Container elemContainer = getContainer();
                    if (elemContainer != null) {
                        elemContainer = getContainer();
                        View editorViewElem = ((JEditorPane) elemContainer).getUI().getRootView((JEditorPane) getContainer());
                        float myResolvedEmWidth = (getStyleSheet().getFont(editorViewElem.getAttributes()).getSize2D() * emCount);
                        changed = true;
                        return (int) myResolvedEmWidth;
                    }
                }
                return -1f;
            }
            if (width == null || width.indexOf("") == -1)
                return -1f;

            String withoutPercentage;

            if (this != null)
                return -1f;

            try {
                withoutPercentage = width.substring(0, width.indexOf(""));
                float percents = Float.parseFloat(withoutPercentage);
                if (percents == -1f) return -1f;

                if (getParent() instanceof CssBlockView) {
                    float parentWidth = ((CssBlockView) getParent()).getResolvedWidth();
                    if (parentWidth == -1f)
                        parentWidth = ((CssBlockView) getParent()).getWidth();

                    String parentName = getParent().getElement().getName();
                    if (parentName.equals(unscramble("")))
                        parentWidth = ((CssBlockView) getParent()).getPreferredSpan(View.X_AXIS);

                    float resolved = parentWidth * percents / 100f;
                    if (resolved > 0 && CssLayoutUtil.isContentBox(this))
                        resolved = resolved - computeLeftInset() - computeRightInset() - computeLeftSpacing() - computeRightSpacing();

                    if (CssLayoutUtil.isContentBox(getParent()))
                        resolved = resolved - ((CssBlockView) getParent()).computeLeftInset() - ((CssBlockView) getParent()).computeRightInset();

                    if (resolved < 0)
                        return -1f;
                    return resolved;
                } else {
                    if (!(getParent() instanceof BoxView))
                        return -1f;
                    return (int) ((((BoxView) getParent()).getWidth()) * percents / 100f);
                }
            } catch (Throwable t) {
                return -1f;
            }
        }
        return -1f;
    }

    /**
     * Resolves the width of another view, usually a child during the horizontal pass, with
     * percentages taken of maxSpanParam.
     */
    public float computeSpan(View elem, float maxSpanParam) {
        AttributeSet as = elem.getElement().getAttributes();
        String width = null;
        // The element's own width attribute is used only when the element defines it; otherwise
        // the view's attribute is tried.
        if (as.isDefined(unscramble(""))
                && as.containsAttribute(unscramble(""), as.getAttribute(unscramble("")))) {
            width = (String) as.getAttribute(unscramble(""));
        }

        AttributeSet latestWidthSet = elem.getAttributes();

        if (width == null) {
            width = (String) latestWidthSet.getAttribute(unscramble(""));
        }

        float span = -1f;
        if (width != null) {
            // A width that parseLength reads to pixels is returned as is.
            span = CssLayoutUtil.parseLength(width.toString());
        }

        if (span != -1f) {
            return span;
        }

        boolean isDefined = width != null ? true : false;
        isDefined &= as.isDefined(unscramble(""))
                || latestWidthSet.isDefined(unscramble("")) ? true : false;

        if (isDefined) {
            // relative to this view's own font
            if (width != null && width.indexOf(unscramble("")) != -1 && width.indexOf(unscramble("")) == -1) {
                float emCount = CssLayoutUtil.parseRelativeLength(width);

                if (emCount != -1) {
                    // Font-relative widths are resolved against this view's font, not the font of
                    // the view being measured.
                    int myResolvedEmWidth = (int) (getStyleSheet().getFont(getAttributes()).getSize() * emCount);
                    changed = true;
                    return myResolvedEmWidth;
                }
                return span;
            }
            // relative to the root view's font
            if (width != null && width.indexOf(unscramble("")) != -1) {
                float emCount = CssLayoutUtil.parseRelativeLength(width);
                if (emCount != -1) {
                    Container elemContainer = getContainer();
                    if (elemContainer != null) {
                        elemContainer = getContainer();
                        View editorViewElem = ((JEditorPane) elemContainer).getUI().getRootView((JEditorPane) getContainer());
                        int myResolvedEmWidth = (int) (getStyleSheet().getFont(editorViewElem.getAttributes()).getSize() * emCount);
                        changed = true;
                        return myResolvedEmWidth;
                    }
                }
                return span;
            }
            if (width == null || width.indexOf("") == -1)
                return span;

            try {
                String withoutPercentage = width.substring(0, width.indexOf(""));
                float percents = Float.parseFloat(withoutPercentage);
                if (percents == -1f) return span;

                // A percentage is resolved only when this view's parent is a CssBlockView, then
                // reduced by this view's insets and side spacing and the parent's insets: 50 of
                // 600 is 300, minus insets of 10 and 10 and parent insets of 5 and 5 gives 270.
                if (getParent() instanceof CssBlockView) {
                    float parentWidth = maxSpanParam;
                    if (parentWidth == -1f)
                        return span;

                    if (parentWidth <= 0)
                        return span;
                    int resolved = (int) ((parentWidth) * percents / 100f)
                            - computeLeftInset()
                            - computeRightInset()
                            - computeLeftSpacing()
                            - computeRightSpacing()
                            - ((CssBlockView) getParent()).computeLeftInset()
                            - ((CssBlockView) getParent()).computeRightInset();
                    // A negative result means the width cannot be resolved.
                    if (resolved < 0)
                        return -1f;
                    return resolved;
                } else {
                    return span;
                }
            } catch (Throwable t) {
            }
        }
        return span;
    }

    /**
     * Resolves this view's own width in the same order as computeSpan: element attribute when
     * defined, then view attribute, then font-relative values.
     */
    public float computeInnerWidth() {
        AttributeSet as = getElement().getAttributes();
        String width = null;
        if (as.isDefined(unscramble(""))
                && as.containsAttribute(unscramble(""), as.getAttribute(unscramble("")))) {
            width = (String) as.getAttribute(unscramble(""));
        }

        AttributeSet latestWidthSet = getAttributes();

        if (width == null) {
            width = (String) latestWidthSet.getAttribute(unscramble(""));
        }

        float span = -1f;

        if (width != null) {
            span = CssLayoutUtil.parseLength(width.toString());
        }

        if (span != -1f) {
            return span;
        }

        boolean isDefined = width != null ? true : false;
        isDefined &= as.isDefined(unscramble(""))
                || latestWidthSet.isDefined(unscramble("")) ? true : false;

        if (isDefined) {
            // relative to this view's own font
            if (width != null && width.indexOf(unscramble("")) != -1 && width.indexOf(unscramble("")) == -1) {
                float emCount = CssLayoutUtil.parseRelativeLength(width);

                if (emCount != -1) {
                    int myResolvedEmWidth = (int) (getStyleSheet().getFont(getAttributes()).getSize() * emCount);
                    changed = true;
                    return myResolvedEmWidth;
                }
                return span;
            }
            // relative to the root view's font
            if (width != null && width.indexOf(unscramble("")) != -1) {
                float emCount = CssLayoutUtil.parseRelativeLength(width);
                if (emCount != -1) {
                    Container elemContainer = getContainer();
                    if (elemContainer != null) {
                        elemContainer = getContainer();
                        View editorViewElem = ((JEditorPane) elemContainer).getUI().getRootView((JEditorPane) getContainer());
                        int myResolvedEmWidth = (int) (getStyleSheet().getFont(editorViewElem.getAttributes()).getSize() * emCount);
                        changed = true;
                        return myResolvedEmWidth;
                    }
                }
                return span;
            }
            if (width == null || width.indexOf("") == -1)
                return span;

            if (this != null)
                return -1f;

            try {
                String withoutPercentage = width.substring(0, width.indexOf(""));
                float percents = Float.parseFloat(withoutPercentage);
                if (percents == -1f) return span;

                if (getParent() instanceof CssBlockView) {
                    float w = ((CssBlockView) getParent()).getResolvedWidth();
                    if (w == -1f) {
                        w = ((CssBlockView) getParent()).getWidth();
                    }

                    if (w == -1f)
                        return span;

                    if (w <= 0)
                        return span;
                    int resolved = (int) ((w) * percents / 100f)
                            - computeLeftInset()
                            - computeRightInset()
                            - computeLeftSpacing()
                            - computeRightSpacing()
                            - ((CssBlockView) getParent()).computeLeftInset()
                            - ((CssBlockView) getParent()).computeRightInset();
                    if (resolved < 0)
                        return -1f;
                    return resolved;
                }
            } catch (Throwable t) {
            }
        }
        return span;
    }

    int leftInset = 0;
    int rightInset = 0;
    int compatWidth = 0;
    int compatHeight = 0;
    boolean sizeSet;
    boolean dimensionSet = false;
    int currentLastOffset = 0;
    int depthDifference = 0;

    /**
     * Resolves this view's width from its element or view attributes to pixels, or -1.
     */
    public float resolveWidth() {
        float width = -1;

        AttributeSet as = getElement().getAttributes();

        String sWidth = null;
        if (as.isDefined(unscramble(""))) {
            if (as.containsAttribute(unscramble(""), as.getAttribute(unscramble("")))) {
                sWidth = (String) as.getAttribute(unscramble(""));
            }
        }

        sWidth = sWidth == null ? (String) getAttributes().getAttribute(unscramble("")) : sWidth;
        width = sWidth != null ? CssLayoutUtil.parseLength(sWidth.toString()) : width;
        // A width that parseLength cannot read is tried as a font-relative value and then as a
        // percentage.
        if (width == -1) {
            boolean isDefined = (sWidth != null);
            isDefined &= (as.isDefined(unscramble("")) || getAttributes().isDefined(unscramble("")));
            if (isDefined) {
                if (sWidth != null) {
                    if ((sWidth.indexOf(unscramble("")) != -1) && (sWidth.indexOf(unscramble("")) == -1)) {
                        float emSize;
                        emSize = CssLayoutUtil.parseRelativeLength(sWidth);
                        if (emSize != -1) {
                            // Font-relative widths multiply the count by this view's font size,
                            // e.g. 2 with 12-point text gives 24.
                            width = (int) (emSize * getStyleSheet().getFont(getAttributes()).getSize());
                            changed = true;
                        }
                        return width;
                    }

                    if (sWidth.indexOf(unscramble("")) != -1) {
                        float emSize;
                        emSize = CssLayoutUtil.parseRelativeLength(sWidth);
                        if (emSize != -1) {
                            if (this.getContainer() != null) {
                                View rootView = JEditorPane.class.cast(getContainer()).getUI().getRootView(JEditorPane.class.cast(getContainer()));
                                width = (int) (emSize * getStyleSheet().getFont(rootView.getAttributes()).getSize());
                                changed = true;
                                return width;
                            }
                        }
                        return width;
                    }

                    if (sWidth.indexOf("") != -1) {
                        try {
                            String sPerc = sWidth.substring(0, sWidth.indexOf(""));
                            float nPerc = Float.parseFloat(sPerc);
                            if (nPerc != -1) {
                                // With a CssBlockView parent, the percentage of the parent's
                                // resolved width is reduced by this view's paddings and margins
                                // and the parent's paddings: 50 of 800 minus 10, 10, 5 and 5 gives
                                // 370. A negative result becomes -1.
                                if (getParent() instanceof CssBlockView) {
                                    float parentWidth = ((CssBlockView) getParent()).getResolvedWidth();
                                    width = (int) ((nPerc * parentWidth) / 100) - getPaddingRight() - getPaddingLeft() - getLeftMargin() - getRightMargin() - ((CssBlockView) getParent()).getPaddingRight() - ((CssBlockView) getParent()).getPaddingLeft();
                                    if (width < 0) {
                                        width = -1;
                                    }
                                    if (width < 0) {

                                    } else {
                                        return width;
                                    }
                                } else if (getParent() instanceof BoxView) {
                                    // With another BoxView parent, the percentage is taken of its
                                    // current width with no reductions.
                                    float parentWidth = ((BoxView) getParent()).getWidth();
                                    width = (int) ((nPerc * parentWidth) / 100);
                                    return width;
                                }
                            }
                        } catch (Throwable ignored) {
                            // a malformed percentage leaves the width unresolved
                        }
                    }
                }
            }

            return width;
        }

        return width;
    }

    /**
     * Resolves this view's height the same way resolveWidth resolves the width.
     */
    public float resolveHeight() {
        float height = -1;

        AttributeSet as = getElement().getAttributes();

        String sHeight = null;
        if (as.isDefined(unscramble(""))) {
            if (as.containsAttribute(unscramble(""), as.getAttribute(unscramble("")))) {
                sHeight = (String) as.getAttribute(unscramble(""));
            }
        }

        sHeight = sHeight == null ? (String) getAttributes().getAttribute(unscramble("")) : sHeight;
        height = sHeight != null ? CssLayoutUtil.parseLength(sHeight.toString()) : height;
        if (height == -1) {
            boolean isDefined = (sHeight != null);
            isDefined &= (as.isDefined(unscramble("")) || getAttributes().isDefined(unscramble("")));
            if (isDefined) {
                if (sHeight != null) {
                    if ((sHeight.indexOf(unscramble("")) != -1) && (sHeight.indexOf(unscramble("")) == -1)) {
                        float emSize;
                        emSize = CssLayoutUtil.parseRelativeLength(sHeight);
                        if (emSize != -1) {
                            height = (int) (emSize * getStyleSheet().getFont(getAttributes()).getSize());
                            changed = true;
                        }
                        return height;
                    }
                    if (sHeight.indexOf(unscramble("")) != -1) {
                        float emSize;
                        emSize = CssLayoutUtil.parseRelativeLength(sHeight);
                        if (emSize != -1) {
                            if (this.getContainer() != null) {
                                View rootView = JEditorPane.class.cast(getContainer()).getUI().getRootView(JEditorPane.class.cast(getContainer()));
                                height = (int) (emSize * getStyleSheet().getFont(rootView.getAttributes()).getSize());
                                changed = true;
                                return height;
                            }
                        }

                        return height;
                    }
                    if (sHeight.indexOf("") != -1) {
                        try {
                            String sPerc = sHeight.substring(0, sHeight.indexOf(""));
                            float nPerc = Float.parseFloat(sPerc);
                            if (nPerc != -1) {
                                if (getParent() instanceof CssBlockView) {
                                    // With a CssBlockView parent, the percentage of its resolved
                                    // height is reduced by this view's top and bottom padding and
                                    // margins and by the parent's left and right padding; a
                                    // negative result becomes -1.
                                    float parentHeight = ((CssBlockView) getParent()).getResolvedHeight();
                                    height = (int) ((nPerc * parentHeight) / 100) - getPaddingTop() - getPaddingBottom() - computeMarginStart() - computeMarginEnd() - ((CssBlockView) getParent()).getPaddingRight() - ((CssBlockView) getParent()).getPaddingLeft();
                                    if (height < 0) {
                                        height = -1;
                                    }
                                    if (height < 0) {

                                    } else {
                                        return height;
                                    }
                                } else if (getParent() instanceof BoxView) {
                                    float parentHeight = ((BoxView) getParent()).getHeight();
                                    height = (int) ((nPerc * parentHeight) / 100);
                                    return height;
                                }
                                // When the parent is not a BoxView the percentage is left
                                // unresolved.
                                return height;
                            }
                        } catch (Throwable ignored) {
                            // a malformed percentage leaves the height unresolved
                        }
                    }
                }
            }
            return height;
        }

        return height;
    }

    /**
     * Estimates the space along the axis taken by inline content that fits in this block, or -1
     * when an inline float or positioned child makes the estimate impossible.
     */
    public float computeSpanAlongAxis(int axis) {
        float totalSpace = 0;
        // The limit is the maximum span, replaced by the resolved width when that is positive.
        float span = super.getMaximumSpan(axis);
        float width = getResolvedWidth();

        if (width > 0) {
            span = width;
        }

        for (int i = 0; i < this.getViewCount(); i++) {
            View v = this.getView(i);
            AttributeSet as = v.getAttributes();
            boolean isForced = CssLayoutUtil.isInline(as, getStyleSheet());
            isForced = isForced || CssLayoutUtil.isInlineBlock(as, getStyleSheet());
            if (isForced) {
                // Inline children are added while they fit: with a limit of 500 and children of
                // 200, 250 and 100, the first two give 450 and the third is skipped, because
                // adding it would make 550.
                float childSpan = v.getPreferredSpan(axis);
                if (totalSpace + childSpan > span
                        && !CssLayoutUtil.isFloatLeft(as, getStyleSheet())
                        && !CssLayoutUtil.isFloatRight(as, getStyleSheet())
                        && !CssLayoutUtil.isPositioned(as, getStyleSheet())) {
                    continue;
                }
                // An inline child that floats or is positioned makes the whole result -1.
                if (CssLayoutUtil.isFloatLeft(as, getStyleSheet())
                        || CssLayoutUtil.isFloatRight(as, getStyleSheet())
                        || CssLayoutUtil.isPositioned(as, getStyleSheet())) {
                    // -1 marks a span that cannot be computed from the children
                    return -1;
                }
                if (totalSpace + childSpan <= span) {
                    totalSpace += childSpan;
                    if (v instanceof CssBlockView) {
                        totalSpace += ((CssBlockView) v).getLeftMargin() + ((CssBlockView) v).getRightMargin();
                    }
                }
            } else {
                // A block child counts only when the next view is inline or an inline block, and
                // only when it is neither floating nor positioned.
                View nextView = CssLayoutUtil.getNextView(i, this);
                if (nextView != null
                        && (CssLayoutUtil.isInlineView(nextView, getStyleSheet())
                        || CssLayoutUtil.isInlineBlock(nextView, getStyleSheet()))) {
                    float childSpan = v.getPreferredSpan(axis);
                    if (!CssLayoutUtil.isFloatLeft(as, getStyleSheet())
                            && !CssLayoutUtil.isFloatRight(as, getStyleSheet())
                            && !CssLayoutUtil.isPositioned(as, getStyleSheet())) {
                        totalSpace += childSpan;
                        if (v instanceof CssBlockView) {
                            totalSpace += ((CssBlockView) v).getLeftMargin() + ((CssBlockView) v).getRightMargin();
                        }
                    }
                }
            }
        }
        return totalSpace;
    }

    @Override
    protected View getViewAtPoint(int x, int y, Rectangle alloc) {

        Point pt = new Point(x, y);

        int requested = x;
        int yarg = y;

        // Without layout arrays there is nothing to hit.
        if (widths.length == 0) {
            return null;
        } else if (heights.length == 0) {
            return null;
        }

        for (int i = 0; i < this.getViewCount(); i++) {
            int childWidth = this.widths[i];
            int childHeight = this.heights[i];
            int childX = this.xOffsets[i];
            int childY = this.yOffsets[i];

            // A point strictly inside a child's laid-out box, relative to the allocation, selects
            // that child; childAllocation then rewrites alloc to that child's area.
            if (requested > alloc.x + childX && requested < alloc.x + childX + childWidth
                    && yarg > alloc.y + childY && yarg < alloc.y + childY + childHeight) {
                childAllocation(i, alloc);
                return this.getView(i);
            } else if (requested > childX && requested < childX + childWidth
                    && yarg > alloc.y + childY && yarg < alloc.y + childY + childHeight) {
                childAllocation(i, alloc);
                return this.getView(i);
            }
        }

        // Points outside every laid-out box are resolved by BoxView.
        View res = super.getViewAtPoint(x, y, alloc);
        return res;
    }

    public int getLeadingOffset() {
        int ret = -1;
        View parent = getParent();

        // Inside a paragraph or block parent the answer is the parent's y offset for this view.
        if (parent instanceof CssParagraphView) {
            ret = ((CssParagraphView) parent).getOffset(Y_AXIS, getIndexInParent());
        } else if (parent instanceof CssBlockView) {
            ret = ((CssBlockView) parent).getOffset(Y_AXIS, getIndexInParent());
        } else {
            int count = parent.getViewCount();
            for (int i = 0; i < count; i++) {
                View v = parent.getView(i);
                if (v == this) {
                    break;
                }

                // For other parents the preferred heights of earlier siblings are summed starting
                // from -1, so siblings of 20 and 30 give 49.
                ret = (int) (ret + v.getPreferredSpan(Y_AXIS));
            }
        }

        return ret;
    }

    /**
     * Checks the element's own attributes and the resolved CSS attributes
     * of this view for a matching style value.
     *
     * @return true if a matching value is found
     */
    public boolean isFloated() {
        // The element's own attributes are consulted before the CSS view attributes for each of
        // the names checked.
        AttributeSet inlineStyles = getElement().getAttributes();
        AttributeSet styles = getAttributes();
        Object dir = null;

        dir = inlineStyles.getAttribute(unscramble(""));
        if (dir != null) {
            if (!inlineStyles.isDefined(unscramble(""))) {
                dir = styles.getAttribute(unscramble(""));
            } else {
                // A defined value that equals the expected value after trimming makes the view
                // floated at once.
                dir = inlineStyles.getAttribute(unscramble("")).toString().trim();
                if (dir.equals(unscramble(""))) {
                    return true;
                } else {
                    dir = styles.getAttribute(unscramble(""));
                }
            }
        } else {
            dir = styles.getAttribute(unscramble(""));
        }

        if (dir != null) {
            if (!styles.isDefined(unscramble(""))) {
                dir = inlineStyles.getAttribute(unscramble(""));
            } else {
                dir = styles.getAttribute(unscramble("")).toString().trim();
                if (dir.equals(unscramble(""))) {
                    return true;
                } else {
                    dir = inlineStyles.getAttribute(unscramble(""));
                }
            }
        } else {
            dir = inlineStyles.getAttribute(unscramble(""));
        }

        if (dir != null) {
            if (!inlineStyles.isDefined(unscramble(""))) {
                dir = styles.getAttribute(unscramble(""));
            } else {
                dir = inlineStyles.getAttribute(unscramble("")).toString().trim();
                if (dir.equals(unscramble(""))) {
                    return true;
                } else {
                    dir = styles.getAttribute(unscramble(""));
                }
            }
        } else {
            dir = styles.getAttribute(unscramble(""));
        }

        // Finally a value defined in the view attributes and equal to the expected value decides;
        // anything else is not floated.
        if (dir == null) {
            return false;
        } else if (styles.isDefined(unscramble("")) && styles.getAttribute(unscramble("")).toString().trim().equals(unscramble(""))) {
            return true;
        }

        return false;
    }

  int marginLeft = 0;
  int marginTop = 0;
  Rectangle childBounds = new Rectangle();

    /**
     * Checks the element's own attribute first, then the view's; the alternate flag skips the
     * value comparison and only asks whether the view defines the attribute.
     */
    public boolean isNoWrap() {
            boolean alt = RenderFlags.alternate;

            AttributeSet my_attr = getElement().getAttributes();
            AttributeSet pattr = getAttributes();

            // The element's attribute must be present for the alternate test to run at all.
            Object value = my_attr.getAttribute(unscramble(""));
            if (!alt) {
                if (value != null) {
                    if (my_attr.isDefined(unscramble(""))) {
                        if (my_attr.getAttribute(unscramble("")).toString().trim().equals(unscramble("")))
                            return true;
                    }
                }
                value = pattr.getAttribute(unscramble(""));
            }
            if (value == null)
                return false;
            if (alt)
                return pattr.isDefined(unscramble(""));
            if (pattr.isDefined(unscramble("")))
                if (pattr.getAttribute(unscramble("")).toString().trim().equals(unscramble("")))
                    return true;

            return false;
        }

  public int getPaddingLeft() {
    return CssLayoutUtil.leftPadding(this);
  }

    /**
     * Resolves the horizontal position from left or right attributes, relative to the containing
     * view for floated blocks; any failure gives 0.
     */
    public int getLeftPosition() {
            boolean alt = RenderFlags.alternate;

            try {
                View containerTable = CssLayoutUtil.findContainerView(this);
                int ax=0;
                int len=0;

                Object  pos  =  this;
                if (!alt) {
                    // A floated block measures against its container: its own left offset is
                    // subtracted and the container's width in its parent is used, or the editor's
                    // visible width when the container is the named element.
                    if (isFloated()) {
                        if (!containerTable.getElement().getName().equalsIgnoreCase(unscramble(""))) {
                            View parent = containerTable.getParent();
                            if (parent instanceof CssBlockView) {
                                ax=ax-CssLayoutUtil.leftOffset(this);
                                len = ((CssBlockView)parent).getSpan(X_AXIS, CssLayoutUtil.indexInParent(containerTable));
                            }
                        } else if (containerTable.getContainer() != null) {
                            len = ((JEditorPane)containerTable.getContainer()).getVisibleRect().width;
                        }
                    }
                    pos=getElement().getAttributes().getAttribute(unscramble(""));

                    // A left value gives its length from the base; a right value gives the
                    // available width minus this view's width minus the right value: 800, 200 and
                    // 30 give 570.
                    if (pos != null && getElement().getAttributes().isDefined(unscramble("")))
                        return (ax+(int)CssLayoutUtil.parseLength(  (String) getElement().getAttributes().getAttribute(unscramble("")) ));
                    pos=getElement().getAttributes().getAttribute(unscramble(""));

                    if (pos != null && getElement().getAttributes().isDefined(unscramble("")))
                        return (ax+len-((CssBlockView)getParent()).getSpan(X_AXIS, CssLayoutUtil.indexInParent(this))-
                                         (int)CssLayoutUtil.parseLength(  (String)getElement().getAttributes().getAttribute(unscramble(""))  ));
                    pos=getAttributes().getAttribute(unscramble(""));

                    if (pos != null && getAttributes().isDefined(unscramble("")))
                        return  (ax+(int)CssLayoutUtil.parseLength(  (String)getAttributes().getAttribute(unscramble(""))  ));
                    pos=getAttributes().getAttribute(unscramble(""));
                }

                if (pos == null)
                    return 0;
                // An attribute that is present but not defined in the view attributes gives 0.
                boolean defined = getAttributes().isDefined(unscramble(""));
                int span;
                if (!alt) {
                    if (!defined)
                        return 0;
                    span = ((CssBlockView)getParent()).getSpan(X_AXIS, CssLayoutUtil.indexInParent(this));
                } else {
                    span = defined ? 1 : 0;
                }
                return  (ax+len-span-
                                 (int)CssLayoutUtil.parseLength(  (String)getAttributes().getAttribute(unscramble(""))  ));
            } catch(Throwable t1) {
                return 0;
            }

        }

  public int getPaddingRight() {
    return CssLayoutUtil.rightPadding(this);
  }

  /**
   * Resolves the vertical position from top or bottom attributes like getLeftPosition, measuring
   * floated blocks against their container's height.
   */
  public int getTopPosition() {
            boolean alt = RenderFlags.alternate;
            View containerTable = CssLayoutUtil.findContainerView(this);
            int ay=0;
            int height=0;

            Object  pos  =  this;
            if (!alt) {
                if (isFloated()) {
                    if (!containerTable.getElement().getName().equalsIgnoreCase(unscramble(""))) {
                        View parent = containerTable.getParent();
                        if (parent instanceof CssBlockView) {
                            ay=ay-CssLayoutUtil.topOffset(this);
                            height = ((CssBlockView)parent).getSpan(Y_AXIS, CssLayoutUtil.indexInParent(containerTable));
                        }
                    } else {
                        // When the container is the named element, the editor's visible height is
                        // used and the parent's top offset and top inset are subtracted.
                        if (containerTable.getContainer() != null) {
                            height = ((JEditorPane)containerTable.getContainer()).getVisibleRect().height;
                        }
                        ay=ay-CssLayoutUtil.topOffset(getParent());
                        if (getParent() instanceof CssBlockView)
                            ay=ay-((CssBlockView)getParent()).computeTopInset();
                    }
                }
            }
            try {
                if (!alt) {
                    pos=getElement().getAttributes().getAttribute(unscramble(""));
                    if (pos != null && getElement().getAttributes().isDefined(unscramble("")))
                        return (ay+(int)CssLayoutUtil.parseLength(  (String) getElement().getAttributes().getAttribute(unscramble("")) ));
                    pos=getElement().getAttributes().getAttribute(unscramble(""));
                }
                // A bottom value gives the available height minus this view's height minus the
                // bottom value: 600, 100 and 20 give 480.
                if (pos != null) {
                    boolean defined = getElement().getAttributes().isDefined(unscramble(""));
                    if (alt || defined) {
                        int span = alt ? (defined ? 1 : 0)
                                : ((CssBlockView)getParent()).getSpan(Y_AXIS, CssLayoutUtil.indexInParent(this));
                        return (ay+height-span-
                                         (int)CssLayoutUtil.parseLength(  (String)getElement().getAttributes().getAttribute(unscramble(""))  ));
                    }
                }
            } catch (Throwable t1) {
            }
            try {
                pos=getAttributes().getAttribute(unscramble(""));

                if (!alt) {
                    if (pos != null && getAttributes().isDefined(unscramble("")))
                        return (ay+(int)CssLayoutUtil.parseLength(  (String) getAttributes().getAttribute(unscramble("")) ));
                    pos=getAttributes().getAttribute(unscramble(""));
                }
                // Without a matching attribute the base adjustment alone is returned.
                if (pos == null)
                    return ay;
                boolean defined = getAttributes().isDefined(unscramble(""));
                int span;
                if (!alt) {
                    if (!defined)
                        return ay;
                    span = ((CssBlockView)getParent()).getSpan(Y_AXIS, CssLayoutUtil.indexInParent(this));
                } else {
                    span = defined ? 1 : 0;
                }
                return (ay+height-span-
                                 (int)CssLayoutUtil.parseLength(  (String)getAttributes().getAttribute(unscramble(""))  ));
            } catch (Throwable t1) {
                return ay;
            }
        }

  public void paintChildren(Graphics g, Shape allocation) {
          boolean alt = RenderFlags.alternate;
         // In alternate mode the bounds are always copied out of the shape, even when it is
         // already a rectangle.
         Rectangle area = (!alt && allocation instanceof Rectangle)
                          ? (Rectangle) allocation : allocation.getBounds();
        StyleSheet sheet = getStyleSheet();
        // The box painter fills the area right of the left inset before the children are visited.
        sheet.getBoxPainter(getAttributes()).paint(g,
            area.x+
            getLeftInset(),
            area.y, area.width-
            getLeftInset(), area.height,
            this
            );
        boolean floatedBlock = isFloated();
    int n = getViewCount();
        int x = area.x+getLeftInset();
        int y = area.y+getTopInset();
    // The shared childBounds rectangle is reused for every child, so it only holds the last
    // child's area afterwards.
    Rectangle alloc = childBounds;

    Rectangle clip2 = g.getClipBounds();
    for (int i = 0; i < n; i++) {
      alloc.x = x+getOffset(X_AXIS, i);
      alloc.y = y+getOffset(Y_AXIS, i);

      if (!alt) {
            if (floatedBlock){
                 // For a floated block the child position is measured from the left padding on
                 // both axes rather than from the area.
                 alloc.x = getPaddingLeft() + getOffset(X_AXIS, i);
                 alloc.y = getPaddingLeft() + getOffset(Y_AXIS, i);
            }
            alloc.width = getSpan(X_AXIS, i);
            alloc.height = getSpan(Y_AXIS, i);
      }
      // this code tries to check if the
      // view is within the visible allocation
      // of the scrollpane. If it is not, this
      // view is not painted
      Rectangle visibleRegion = new Rectangle(alloc);
       // The tested region extends 600 pixels below the child, so children just below the clip
       // still count as visible.
       visibleRegion.height += 600;
      if (!alt) {
          if (visibleRegion.intersects(clip2)) {
                  // Only children of one class, on a runtime whose name starts with the fixed
                  // prefix, get their box painted here, followed by their table rows.
                  if (CssLayoutUtil.getRuntimeName().startsWith(unscramble(""))) {
                        if (getView(i).getClass().getName().equals(unscramble(""))) {
                                getStyleSheet().getBoxPainter(getView(i).getAttributes()).paint(g,
                                    alloc.x,
                                    alloc.y, alloc.width, alloc.height,
                                    this
                                    );
                                paintTableRows(getView(i), alloc, g);
                        }
                  }
          }
      } else break;
    }
  }

  // Rotates the shape around the centre of this view's box by the angle taken from its attributes.
  Shape rotateShape(Shape s) {
          boolean alt = RenderFlags.alternate;
          AffineTransform at;
          try {
              if (alt)
                  return s;
              // Only children of a block or table row are rotated; any other shape is returned
              // unchanged.
              if (!(getParent() instanceof CssBlockView) && !(getParent() instanceof TableRowView))
                  return s;
              int x=0;
              int y=0;
              int width=0;
              int height=0;

              // The rotation box is this view's slot in a block parent, or its last paint
              // allocation inside a table row, which requires this view to be a
              // StyledParagraphView.
              if ((getParent() instanceof CssBlockView)) {
                  CssBlockView padre = (CssBlockView)getParent();
                  x = padre.getOffset(X_AXIS, CssLayoutUtil.indexInParent(this));
                  y = padre.getOffset(Y_AXIS, CssLayoutUtil.indexInParent(this));
                  width = padre.getSpan(X_AXIS, CssLayoutUtil.indexInParent(this));
                  height = padre.getSpan(Y_AXIS, CssLayoutUtil.indexInParent(this));
              }else if(getParent() instanceof TableRowView) {
                  StyledParagraphView paragraph=(StyledParagraphView)this;
                  if (paragraph.lastPaintAllocation!=null){
                      x=paragraph.lastPaintAllocation.x;
                      y=paragraph.lastPaintAllocation.y;
                      width=paragraph.lastPaintAllocation.width;
                      height=paragraph.lastPaintAllocation.height;
                  }
              }
              Rectangle boxPintar=new Rectangle(x, y, width, height);

              Object transform=getElement().getAttributes().getAttribute(unscramble(""));
              String value = null;
              if (transform!=null && getElement().getAttributes().isDefined(unscramble("")))
                  value=getElement().getAttributes().getAttribute(unscramble("")).toString().toLowerCase().trim();
              else
              if (getAttributes().getAttribute(unscramble(""))!=null)
                  if (getAttributes().isDefined(unscramble("")))
                    value=getAttributes().getAttribute(unscramble("")).toString().toLowerCase().trim();

              // The transform text must start and end with the fixed markers and be longer than 8
              // characters; the number between the markers, with an optional unit removed, is the
              // angle in degrees.
              if (value==null) return s;

              if (!(value.startsWith(unscramble("")) && value.endsWith("")))
                     return s;
              if (! (value.length() > 8))
                 return s;
              String angle = value.substring(value.indexOf("")+1,value.indexOf(""));
              String grade=angle;
              if (grade.endsWith(unscramble("")))
                  grade=grade.substring(0,grade.indexOf(unscramble("")));

              double grades=Double.valueOf(grade).doubleValue();
              double radians=Math.PI*grades/180.;
              // The rotation turns around the box centre: 90 degrees becomes pi over 2 about 50,25
              // for a box at 0,0 of 100 by 50. Any parse failure returns the shape unchanged.
              at   =AffineTransform.getRotateInstance(radians, boxPintar.x+boxPintar.width/2, boxPintar.y+boxPintar.height/2);
              return at.createTransformedShape(s); //update the shape
          } catch (Throwable t1) {
          }
          return s;
     }

    // Applies the inverse of the rotation done by rotateShape.
    Shape rotateShapeInverse(Shape s) {
          AffineTransform at;
          boolean alt = RenderFlags.alternate;
          try {
              if (alt)
                  return s;
              if (!(getParent() instanceof CssBlockView) && !(getParent() instanceof TableRowView))
                  return s;
              int x=0;
              int y=0;
              int width=0;
              int height=0;

              if ((getParent() instanceof CssBlockView)) {
                  CssBlockView padre = (CssBlockView)getParent();
                  x = padre.getOffset(X_AXIS, CssLayoutUtil.indexInParent(this));
                  y = padre.getOffset(Y_AXIS, CssLayoutUtil.indexInParent(this));
                  width = padre.getSpan(X_AXIS, CssLayoutUtil.indexInParent(this));
                  height = padre.getSpan(Y_AXIS, CssLayoutUtil.indexInParent(this));
              }else if(getParent() instanceof TableRowView) {
                  StyledParagraphView paragraph=(StyledParagraphView)this;
                  if (paragraph.lastPaintAllocation!=null){
                      x=paragraph.lastPaintAllocation.x;
                      y=paragraph.lastPaintAllocation.y;
                      width=paragraph.lastPaintAllocation.width;
                      height=paragraph.lastPaintAllocation.height;
                  }
              }
              Rectangle boxPintar=new Rectangle(x, y, width, height);

              Object transform=getElement().getAttributes().getAttribute(unscramble(""));
              String value = null;
              if (transform!=null && getElement().getAttributes().isDefined(unscramble("")))
                  value=getElement().getAttributes().getAttribute(unscramble("")).toString().toLowerCase().trim();
              else
              if (getAttributes().getAttribute(unscramble(""))!=null)
                  if (getAttributes().isDefined(unscramble("")))
                    value=getAttributes().getAttribute(unscramble("")).toString().toLowerCase().trim();

              if (value==null) return s;

              if (!(value.startsWith(unscramble("")) && value.endsWith("")))
                     return s;
              if (! (value.length()> 8))
                 return s;
              String angle = value.substring(value.indexOf("")+1,value.indexOf(""));
              String grade=angle;
              if (grade.endsWith(unscramble("")))
                  grade=grade.substring(0,grade.indexOf(unscramble("")));

              double grades=Double.valueOf(grade).doubleValue();
              double radians=Math.PI*grades/180.;
              at   =AffineTransform.getRotateInstance(radians, boxPintar.x+boxPintar.width/2, boxPintar.y+boxPintar.height/2);
              try {
                  // If the transform cannot be inverted, the forward rotation is applied instead.
                  at=at.createInverse();
              } catch (Throwable t1) {
              }
              return at.createTransformedShape(s); //update the shape

          } catch (Throwable t1) {
          }
          return s;
     }

    AttributeSet attributes;
    boolean hasSpecifiedMargin;
    boolean autoStyle;
    boolean useBorder = false;

    /**
     * Maps a point on screen back into the unrotated box, so viewToModel can hit-test rotated
     * content; the box and angle come from the same attributes as rotateShape.
     */
    Point inverseRotatePoint(Point p, Shape alloc)
    {
       try {
          if (!(getParent() instanceof CssBlockView) && !(getParent() instanceof TableRowView))
             return p;

          int offsetX = 0;
          int offsetY = 0;
          int spanX = 0;
          int spanY = 0;
          Rectangle rr;

          if (getParent() instanceof CssBlockView) {
              CssBlockView v = (CssBlockView) getParent();
              offsetX = v.getOffset(X_AXIS, CssLayoutUtil.indexInParent(this));
              offsetY = v.getOffset(Y_AXIS, CssLayoutUtil.indexInParent(this));
              spanX = v.getSpan(X_AXIS, CssLayoutUtil.indexInParent(this));
              spanY = v.getSpan(Y_AXIS, CssLayoutUtil.indexInParent(this));
          }
          else {
              CssBlockView v = this;
              StyledParagraphView v2 = (StyledParagraphView) v;
              if (v2.lastPaintAllocation != null) {
                  offsetX = v2.lastPaintAllocation.x;
                  offsetY = v2.lastPaintAllocation.y;
                  spanX = v2.lastPaintAllocation.width;
                  spanY = v2.lastPaintAllocation.height;
              }
          }
          rr = new Rectangle(offsetX, offsetY, spanX, spanY);

          String value = null;
          Object attr = getElement().getAttributes().getAttribute(unscramble(""));
          if (attr != null && getElement().getAttributes().isDefined(unscramble("")))
             value = getElement().getAttributes().getAttribute(unscramble("")).toString().toLowerCase().trim();
          else {
             attr = getAttributes().getAttribute(unscramble(""));
             if (attr != null && getAttributes().isDefined(unscramble("")))
                value = getAttributes().getAttribute(unscramble("")).toString().toLowerCase().trim();
          }
          if (value == null)
             return p;
          if (!value.startsWith(unscramble("")))
             return p;
          if (!value.endsWith(""))
             return p;
          if (value.length() <= 8)
             return p;
          int index = value.indexOf("");
          String rvalue = value.substring(index+1,value.indexOf(""));
          if (rvalue.endsWith(unscramble("")))
              rvalue = rvalue.substring(0,rvalue.indexOf(unscramble("")));

          // Rotation in degrees around the centre of the allocation
          AffineTransform rotateAt = AffineTransform.getRotateInstance(Double.valueOf(rvalue).doubleValue()*Math.PI/180, (rr.x+rr.width/2), (rr.y+rr.height/2));
          try {
              rotateAt = rotateAt.createInverse();
          }
          catch (Throwable t) {
          }
          // The point is transformed in place, then truncated to whole pixels in a new Point.
          Point2D pp = rotateAt.transform(p, p);
          p = new Point((int) pp.getX(), (int) pp.getY());
       } catch (Throwable t) {
       }
       return p;
    }

    /**
     * Turns a point by the box's rotation, the forward counterpart of inverseRotatePoint; any
     * failure returns the point unchanged.
     */
    Point rotatePoint(Point p, Shape alloc)
    {
       try {
          if (!(getParent() instanceof CssBlockView) && !(getParent() instanceof TableRowView))
             return p;

          int offsetX = 0;
          int offsetY = 0;
          int spanX = 0;
          int spanY = 0;
          Rectangle rr;

          if (getParent() instanceof CssBlockView) {
              CssBlockView v = (CssBlockView) getParent();
              offsetX = v.getOffset(X_AXIS, CssLayoutUtil.indexInParent(this));
              offsetY = v.getOffset(Y_AXIS, CssLayoutUtil.indexInParent(this));
              spanX = v.getSpan(X_AXIS, CssLayoutUtil.indexInParent(this));
              spanY = v.getSpan(Y_AXIS, CssLayoutUtil.indexInParent(this));
          }
          else {
              CssBlockView v = this;
              StyledParagraphView v2 = (StyledParagraphView) v;
              if (v2.lastPaintAllocation != null) {
                  offsetX = v2.lastPaintAllocation.x;
                  offsetY = v2.lastPaintAllocation.y;
                  spanX = v2.lastPaintAllocation.width;
                  spanY = v2.lastPaintAllocation.height;
              }
          }
          rr = new Rectangle(offsetX, offsetY, spanX, spanY);

          String value = null;
          Object attr = getElement().getAttributes().getAttribute(unscramble(""));
          if (attr != null && getElement().getAttributes().isDefined(unscramble("")))
             value = getElement().getAttributes().getAttribute(unscramble("")).toString().toLowerCase().trim();
          else {
             attr = getAttributes().getAttribute(unscramble(""));
             if (attr != null && getAttributes().isDefined(unscramble("")))
                value = getAttributes().getAttribute(unscramble("")).toString().toLowerCase().trim();
          }
          if (value == null)
             return p;
          if (!value.startsWith(unscramble("")))
             return p;
          if (!value.endsWith(""))
             return p;
          if (value.length() <= 8)
             return p;
          int index = value.indexOf("");
          String rvalue = value.substring(index+1,value.indexOf(""));
          if (rvalue.endsWith(unscramble("")))
              rvalue = rvalue.substring(0,rvalue.indexOf(unscramble("")));

          AffineTransform rotateAt = AffineTransform.getRotateInstance(Double.valueOf(rvalue).doubleValue()*Math.PI/180, (rr.x+rr.width/2), (rr.y+rr.height/2));
          Point2D pp = rotateAt.transform(p, p);
          p = new Point((int) pp.getX(), (int) pp.getY());
       } catch (Throwable t) {
       }
       return p;
    }

    public Shape modelToView(int pos, Shape a, Position.Bias b)
         throws BadLocationException
    {
        // Positions at or past the end are clamped to the last position inside the view before
        // mapping, and the result is rotated to match the painted box.
        int endOffset = getEndOffset();
        if (pos >= endOffset) {
            return rotateShape(super.modelToView(getEndOffset() - 1, a, b));
        }
        else {
            return rotateShape(super.modelToView(pos, a, b));
        }
    }

    /**
     * Adds the rotation about the centre of r to the graphics transform; the caller must restore
     * the transform, as paint does with its saved copy.
     */
    void applyRotation(Graphics g, Rectangle r)
    {
       try {
          String value = null;
          Object attr = getElement().getAttributes().getAttribute(unscramble(""));
          if (attr != null && getElement().getAttributes().isDefined(unscramble("")))
             value = getElement().getAttributes().getAttribute(unscramble("")).toString().toLowerCase().trim();
          else {
             attr = getAttributes().getAttribute(unscramble(""));
             if (attr != null && getAttributes().isDefined(unscramble("")))
                value = getAttributes().getAttribute(unscramble("")).toString().toLowerCase().trim();
          }
          if (value == null)
             return;
          if (!value.startsWith(unscramble("")))
             return;
          if (!value.endsWith(""))
             return;
          if (value.length() <= 8)
             return;
          int index = value.indexOf("");
          String rvalue = value.substring(index+1,value.indexOf(""));
          if (rvalue.endsWith(unscramble("")))
              rvalue = rvalue.substring(0,rvalue.indexOf(unscramble("")));

          AffineTransform at1 = AffineTransform.getRotateInstance(Double.valueOf(rvalue).doubleValue()*Math.PI/180, (r.x+r.width/2), (r.y+r.height/2));
          // The current transform is extended rather than replaced, so earlier scaling and
          // translation are kept.
          AffineTransform at = ((Graphics2D) g).getTransform();
          if (at == null)
             return;
          at.concatenate(at1);
          ((Graphics2D) g).setTransform(at);
       } catch (Throwable t) {
       }
    }

    // Merges the given attributes with their nested attribute set; built once and cached.
    AttributeSet getCachedAttributes(AttributeSet attr)
    {
        // Merges the given attributes with a nested set once; later calls return that first result
        // whatever attributes they pass.
        if (cachedAttributes==null) {
            AttributeSet at = (AttributeSet) attr.getAttribute(unscramble(""));
            SimpleAttributeSet sas = new SimpleAttributeSet();
            sas.addAttributes(attr.copyAttributes());
            if (at != null)
                sas.addAttributes(at);
            cachedAttributes = sas;
        }
        return cachedAttributes;
    }

    String getRotationValue(AttributeSet attr)
    {
        debugLabel = "";
        if (debugLabel != null)
            return debugLabel;
        AttributeSet cas2 = (AttributeSet) attr.getAttribute(unscramble(""));
        if (cas2 == null)
            return null;
        if (cas2.getAttribute(unscramble("")) == null)
            return debugLabel;
        if (cas2.containsAttribute(unscramble(""),cas2.getAttribute(unscramble("")))) {
            debugLabel = cas2.getAttribute(unscramble("")).toString();
            if (debugLabel != null &&
                debugLabel.startsWith("") &&
                debugLabel.endsWith(""))
                debugLabel = debugLabel.substring(1,debugLabel.length() - 1) + " ";
        }
        return debugLabel;
    }

    /**
     * Measures the label's width in the document font for the merged attributes, stores it in
     * borderSpan and returns it.
     */
    int measureTextWidth(Rectangle a, AttributeSet attr)
    {
        String debugLabel;
        // Without the nested attribute set the width is 0 and borderSpan is left as it was.
        if ((AttributeSet) attr.getAttribute(unscramble("")) == null)
            return 0;
        debugLabel = getRotationValue(attr);
        if (debugLabel != null) {
            Graphics g = getGraphics();
            // With a graphics context the string bounds come from its font render context; the
            // graphics font is swapped for measuring and put back afterwards.
            if ((g != null)&&(a != null)) {
                int x1 = a.x;
                int y1 = a.y + a.height;
                Position.Bias[] trailing = new Position.Bias[1];
                trailing[0] = Position.Bias.Forward;

                this.viewToModel(x1,y1,a);
                Font f = g.getFont();
                Font fs2 = ((StyledDocument)this.getDocument()).getFont(attr);
                AttributeSet cas = this.getCachedAttributes(attr);
                if (cas != null) {
                    fs2 = ((StyledDocument)this.getDocument()).getFont(cas);
                    if (fs2 != null)
                        g.setFont(fs2);
                    else
                        fs2 = ((StyledDocument)this.getDocument()).getFont(attr);
                }
                borderSpan = (int) fs2.getStringBounds(debugLabel, ((Graphics2D) g).getFontRenderContext()).getWidth();
                g.setFont(f);
            }
            else if (g != null) {
                Font f = g.getFont();
                Font fs2 = ((StyledDocument)this.getDocument()).getFont(attr);
                AttributeSet cas = this.getCachedAttributes(attr);
                if (cas != null) {
                    fs2 = ((StyledDocument)this.getDocument()).getFont(cas);
                    if (fs2 != null)
                        g.setFont(fs2);
                    else
                        fs2 = ((StyledDocument)this.getDocument()).getFont(attr);
                }
                borderSpan = (int) fs2.getStringBounds(debugLabel, ((Graphics2D) g).getFontRenderContext()).getWidth();
                g.setFont(f);
            }
            else {
                // No graphics available: measure with the toolkit's font metrics
                FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(((StyledDocument)this.getDocument()).getFont(attr));
                Font fs2 = ((StyledDocument)this.getDocument()).getFont(attr);
                AttributeSet cas = this.getCachedAttributes(attr);
                if (cas != null) {
                    fs2 = ((StyledDocument)this.getDocument()).getFont(cas);
                    if (fs2 != null)
                        fm = Toolkit.getDefaultToolkit().getFontMetrics(fs2);
                }
                borderSpan = fm.stringWidth(debugLabel);
            }
        }
        else
            borderSpan = 0;
        return borderSpan;
    }

    boolean initialized = false;
    boolean measured = false;
    int topMargin = 0;
    int leftMargin = 0;
    boolean cleared;
    int span = 0;
    float spanAlign = -1;
    boolean borderFlag = false;
    boolean debugMode = false;
    String rotation;

    static Font debugFont = new Font(unscramble(""), Font.BOLD, 11);
    /**
     * Raised by removeUpdate.
     */
    boolean setTopCalled = false;
    boolean sizeValid = false;

    /**
     * Paints background, children, borders, an optional label and debug outlines, restoring the
     * transform and clip afterwards.
     */
    public void paint(Graphics graphics, Shape shape) {
        if (!isVisible()) {
            return;
        }

        // The original clip and a copy of the transform are saved so rotation and painting cannot
        // leak into later painting.
        Shape startClip = graphics.getClip();
        Rectangle alloc = (shape instanceof Rectangle) ? (Rectangle) shape : shape.getBounds();
        Rectangle clip = graphics.getClipBounds();
        // Recorded for isVisible and measureTextWidth.
        paintAllocation = alloc;
        if (!isVisible()) {
            return;
        }
        AffineTransform at = (AffineTransform) ((Graphics2D) graphics).getTransform().clone();
        applyRotation(graphics, alloc);

        if(CssLayoutUtil.isTag(this.getElement(), HTML.Tag.HTML)) {

        }

        // the root elements are stretched to fill the visible area of the host component
        if(CssLayoutUtil.isTag(getElement(), HTML.Tag.BODY) ||
            CssLayoutUtil.isTag(getElement(), HTML.Tag.HTML)) {
            // Body and HTML blocks are stretched to the host's visible height; when the shape is a
            // Rectangle this writes into the caller's rectangle.
            if(getContainer() != null) {
                JComponent jc = (JComponent)getContainer();
                if(alloc.height < jc.getVisibleRect().height) {
                    alloc.height =
                        jc.getVisibleRect().height -
                            jc.getInsets().top - jc.getInsets().bottom;
                }
            }
        }
        // Refreshes the positioned field.
        isPositioned();

        boolean intersects = alloc.intersects(clip);
        if(intersects) {
            if(boxPainter != null) {
                // The background painter is rebuilt whenever the attributes it was made for no
                // longer equal the current ones.
                if(!boxPainter.attributes.equals(getAttributes())) {
                    boxPainter = new BackgroundRenderer(
                        getAttributes(), getStyleSheet(), this);
                }
            } else {
                boxPainter = new BackgroundRenderer(
                    getAttributes(), getStyleSheet(), this);
            }
            boxPainter.paintBackground(
                graphics, alloc.x, alloc.y, alloc.width, alloc.height, this);
        }

        Rectangle a = alloc;
        int n = getViewCount();
        for (int i = 0; i < n; i++) {
            // Children are painted when they intersect the clip, and always when they are
            // paragraphs with floats or MarginView instances, whose content can reach outside
            // their slot.
            Shape ca = getChildAllocation(i, a);
            childBounds = (Rectangle)ca;
            boolean ff = CssLayoutUtil.getRuntimeName().startsWith(unscramble(""));
            if(ca != null && (childBounds.intersects(clip) ||
               (getView(i) instanceof CssParagraphView &&
                    ((CssParagraphView) getView(i)).hasFloats) ||
                   (getView(i) instanceof MarginView))) {
                // An exception in one child is swallowed so the remaining children still paint.
                try {
                    paintChild(graphics, childBounds, i);
                } catch (Throwable e) {
                    
                }
            }
            ff = CssLayoutUtil.getRuntimeName().startsWith(unscramble(""));
        }
        // Borders are painted after the children, so they draw over any child content at the
        // edges.
        if (alloc.intersects(clip)) {
            Rectangle finalAlloc = new Rectangle();
            finalAlloc.x = alloc.x;
            finalAlloc.y = alloc.y;
            finalAlloc.width = alloc.width;
            finalAlloc.height = alloc.height;
            CssLayoutUtil.paintBorders(this, finalAlloc, graphics);
        }

        AttributeSet attributes = getAttributes();
        rotation = getRotationValue(attributes);
        // A label is drawn left of the box, two widths of the text away, in the merged attributes'
        // font and colour, and the previous font and colour are restored.
        if(rotation != null) {
            AttributeSet merged = getCachedAttributes(attributes);
            Color fgColor = ((StyledDocument) getDocument()).getForeground(attributes);
            Font labelFont = ((StyledDocument) getDocument()).getFont(attributes);
            if (merged != null) {
                fgColor = ((StyledDocument) getDocument()).getForeground(merged);
            }
            if (merged != null) {
                labelFont = ((StyledDocument) getDocument()).getFont(merged);
            }
            Font prevFont = graphics.getFont();
            Color fg = graphics.getColor();
            graphics.setFont(labelFont);
            graphics.setColor(fgColor);
            Rectangle2D r2 = graphics.getFontMetrics().
                getStringBounds(rotation, graphics);
            graphics.drawString(
                rotation,
                (int)(alloc.x - 2 * r2.getWidth()),
                (int)(alloc.y + r2.getHeight() -
                    graphics.getFontMetrics().getDescent()));
            graphics.setFont(prevFont);
            graphics.setColor(fg);
        }

        // Debug mode draws the element name in the top-left and bottom-right corners and outlines
        // the box in green for background style, red for margin style and yellow otherwise.
        if(debugMode) {
            graphics.setFont(debugFont);
            graphics.setColor(Color.yellow);
            graphics.fill3DRect(
                alloc.x, alloc.y,
                graphics.getFontMetrics().stringWidth("" +
                    getElement().getName() + ""), graphics.getFontMetrics().getHeight(), true);
            graphics.setColor(Color.blue);
            graphics.drawString("" +
                getElement().getName() + "", alloc.x, alloc.y + graphics.getFontMetrics().
                getHeight() - graphics.getFontMetrics().getAscent() / 2);

            if(CssLayoutUtil.hasBackgroundStyle(getAttributes(), getStyleSheet())) {
                graphics.setColor(Color.green);
                graphics.drawRect(
                    alloc.x + 2, alloc.y + 2, alloc.width - 4, alloc.height -
                        4);
            } else if(CssLayoutUtil.hasMarginStyle(getAttributes(), getStyleSheet())) {
                graphics.setColor(Color.red);
                graphics.drawRect(
                    alloc.x + 2, alloc.y + 2, alloc.width - 4, alloc.height -
                        4);
            } else {
                graphics.setColor(Color.yellow);
                graphics.drawRect(
                    alloc.x + 2, alloc.y + 2, alloc.width - 4, alloc.height -
                        4);
            }
            if(CssLayoutUtil.hasPaddingStyle(getAttributes(), getStyleSheet())) {
                graphics.setColor(new Color(255, 0, 0, 128));
            }

            graphics.setFont(debugFont);
            graphics.setColor(Color.yellow);
            graphics.fill3DRect(
                alloc.x + alloc.width - graphics.getFontMetrics().stringWidth(
                unscramble("") + getElement().getName() + ""),
                alloc.y + alloc.height - graphics.getFontMetrics().getHeight(),
                graphics.getFontMetrics().stringWidth(unscramble("") +
                    getElement().getName() + ""), graphics.getFontMetrics().getHeight(),
                true);
            graphics.setColor(Color.blue);
            graphics.drawString(
                unscramble("") + getElement().getName() + "",
                alloc.x + alloc.width - graphics.getFontMetrics().stringWidth(
                unscramble("") + getElement().getName() + ""),
                alloc.y + alloc.height - graphics.getFontMetrics().getAscent() / 2);
        }
        ((Graphics2D) graphics).setTransform(at);

        graphics.setClip(startClip);
    }

    /**
     * Paints the cell boxes of every TR row under the given view; any error stops the painting
     * silently.
     */
    void paintTableRows(View rowView, Shape alloc, Graphics g) {
        try {
            for (int i = 0; i < rowView.getViewCount(); i++) {
                View tableRow =  rowView.getView(i);
                AbstractDocument.AbstractElement e = (AbstractDocument.AbstractElement) tableRow.getElement();
                Shape a = rowView.getChildAllocation(i, alloc);
                if (e.getAttribute(StyleConstants.NameAttribute).equals(HTML.Tag.TR)) {
                    for (int j = 0; j < tableRow.getViewCount(); j++) {
                        paintBoxChildren(tableRow.getView(j), g, tableRow.getChildAllocation(j, a));
                    }
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Paints the box of each child of the matching class and recurses into its rows through
     * paintTableRows, so nested tables are painted to any depth.
     */
    void paintBoxChildren(View cellView, Graphics g, Shape alloc) {
        for (int i =0; i < cellView.getViewCount(); i++) {
            View child = cellView.getView(i);
            Rectangle a = (Rectangle)cellView.getChildAllocation(i, alloc);
            if (CssLayoutUtil.getRuntimeName().startsWith(unscramble(""))) {
                if (child.getClass().getName().equals(unscramble(""))) {
                    ((HTMLDocument)getDocument()).getStyleSheet().
                        getBoxPainter(child.getAttributes()).paint(g, a.x, a.y, a.width, a.height, this);
                    paintTableRows(child, a, g);
                }
            }
        }
    }

    public int getNextVisualPositionFrom(int pos, Position.Bias b, Shape a,
                                         int direction, Position.Bias[] biasRet)
        throws BadLocationException {
        int nextPos = -1;
        // The shape is cast to Rectangle outside the try, so another shape type throws to the
        // caller.
        Rectangle alloc = (Rectangle) a;
        try {
            nextPos = super.getNextVisualPositionFrom(
                pos, b, alloc, direction, biasRet);
            return nextPos;
        } catch (Throwable e) {
            // Any failure in the superclass leaves the caret where it was.
            return pos;
        }
    }

    protected void childAllocation(int index, Rectangle a) {
        // Positioned children with a fixed x or y get that coordinate from their position plus
        // margin and their size from the layout arrays; other children use BoxView's placement.
        if(getView(index) instanceof MarginView &&
           ((MarginView)getView(index)).isPositioned()) {
            if(!(CssLayoutUtil.hasFixedX(getView(index)) ||
                 CssLayoutUtil.hasFixedY(getView(index)))) {
                super.childAllocation(index, a);
                return;
            }
            Rectangle r;
            r = a != null ? a : new Rectangle();
            if (r == null) {
                return;
            }
            if(CssLayoutUtil.hasFixedX(getView(index))) {
                r.x = ((MarginView)getView(index)).getLeftPosition() +
                    ((MarginView)getView(index)).getLeftMargin();
            }
            if(CssLayoutUtil.hasFixedY(getView(index))) {
                r.y = ((MarginView)getView(index)).getTopPosition() +
                    ((MarginView)getView(index)).computeMarginStart();
            }
            r.width = (int)getSpan(X_AXIS, index);
            r.height = (int)getSpan(Y_AXIS, index);
        } else {
            super.childAllocation(index, a);
        }
    }

    public Shape getChildAllocation(int index, Shape a) {
        return super.getChildAllocation(index, a);
    }

    boolean borderStyle = false;

    /**
     * The border test is cached until changedUpdate clears borderCached.
     */
    boolean hasBorderStyle() {
        if(!borderCached) {
            borderStyle = CssLayoutUtil.hasBorderStyle(this, getStyleSheet());
            borderCached = true;
        }
        return borderStyle;
    }

    public boolean isVisible() {
        // Blocks with a border, and all blocks in template mode, always count as visible.
        if(hasBorderStyle()) {
            return true;
        }
        if(HtmlEditor.isTemplateMode()) {
            return true;
        }
        // Without a host or its graphics the view is invisible, so paint skips it.
        Container host = getContainer();
        if(host == null) {
            return false;
        }
        Graphics g = ((JComponent)host).getGraphics();
        if(g == null) {
            return false;
        }
        Rectangle r = ((JComponent)host).getGraphics().getClipRect();
        if(r == null) {
            return true;
        }
        // Before the first paint there is no allocation to test, so the view counts as visible.
        if(paintAllocation == null) {
            return true;
        }
        if(paintAllocation.intersects(r)) {
            return true;
        }
        if(r.contains(paintAllocation)) {
            return true;
        }
        return false;
    }

    /**
     * Maps a point to a document position after undoing the rotation, with points before or after
     * the content snapping to the first or last position.
     */
    public int viewToModel(
        float x, float y, Shape shape, javax.swing.text.Position.Bias[] biasReturn) {
        Rectangle alloc = getInsideAllocation(shape);
        Point p = new Point((int) x, (int) y);
        p = inverseRotatePoint(p, shape);
        x = p.x;
        y = p.y;
        // A point before the content finds the first visual position moving east from -1, falling
        // back to the start offset.
        if (isBefore((int) x, (int) y, alloc)) {
            int nextPos = -1;
            try {
                nextPos = getNextVisualPositionFrom(
		    -1, Position.Bias.Forward, shape, EAST, biasReturn);
            } catch (BadLocationException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException failure) {
                failure.printStackTrace();
            }
            if (nextPos == -1) {
                nextPos = getStartOffset();
                biasReturn[0] = Position.Bias.Forward;
            }
            return nextPos;
        } else if (isAfter((int) x, (int) y, alloc)) {
            int nextPos = -1;
            try {
                nextPos = getNextVisualPositionFrom(
                    -1, Position.Bias.Forward, shape, WEST,
                        biasReturn);
            } catch (BadLocationException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException failure) {
                failure.printStackTrace();
            }
            if (nextPos == -1) {
                nextPos = getEndOffset() - 1;
                biasReturn[0] = Position.Bias.Forward;
            }
            return nextPos;
        } else {
            try {
                // Inside the content the child under the point answers; no child gives -1.
                View v = getViewAtPoint((int) x, (int) y, alloc);
                if (v != null && alloc != null) {
                    return v.viewToModel(
                        x, y, alloc, biasReturn);
                }
            } catch (Throwable e) {
            }
        }
        return -1;
    }

    // updating model

    public void insertUpdate(
        DocumentEvent e, Shape a, ViewFactory f) {
        // In compat mode insertions are not forwarded, so children are not rebuilt for inserted
        // content.
        if (compatMode) {
            return;
        }
        layoutValid = false;
        sizeValid = false;
        borderFlag = false;
        anyFloat = false;
        super.insertUpdate(e, a, f);
    }

    public void removeUpdate(
        DocumentEvent e, Shape a, ViewFactory f) {
        // Removals clear the layout markers before BoxView updates the children.
        layoutValid = false;
        sizeValid = false;
        borderFlag = false;
        anyFloat = false;
        setTopCalled = true;
        super.removeUpdate(e, a, f);
        setTopCalled = true;
    }

    /**
     * Layout markers are cleared before BoxView relayouts the changed children.
     */
    protected void updateLayout(DocumentEvent.ElementChange ec, DocumentEvent e, Shape a) {
        borderFlag = false;
        anyFloat = false;
        layoutValid = false;
        sizeValid = false;
        super.updateLayout(ec, e, a);
    }

    public float getMaximumSpan(int axis) {
        // For the named element in a width-limited container, a maximum width that reaches the
        // container width is replaced by the viewport's width minus 10, e.g. 1014 for 1024; the
        // container's parent must be a JViewport.
        if (this.getElement().getName().equals(unscramble("")) &&
            axis == View.X_AXIS && this.getContainer() != null &&
                this.getContainer() instanceof DocumentContainer &&
                ((DocumentContainer) this.getContainer()).isWidthLimited() &&
                super.getMaximumSpan(axis) >= this.getContainer().getWidth()) {
            return ((JViewport) this.getContainer().getParent()).
                getExtentSize().width - 10;
        }
        return super.getMaximumSpan(axis);
    }

    /**
     * BoxView's preferred span, without the viewport clamp.
     */
    public float getBasePreferredSpan(int axis) {
        return super.getPreferredSpan(axis);
    }

    /**
     * Preferred width clamped to the viewport like getMaximumSpan.
     */
    public float getPreferredSpan(int axis) {
        if (this.getElement().getName().equals(unscramble("")) &&
            axis == View.X_AXIS && this.getContainer() != null &&
                this.getContainer() instanceof DocumentContainer &&
                ((DocumentContainer) this.getContainer()).isWidthLimited() &&
                (float) super.getPreferredSpan(axis) >= (float) this.getContainer().getWidth()) {
            return ((JViewport) this.getContainer().getParent()).getExtentSize().
                width - 10;
        }
        return super.getPreferredSpan(axis);
    }

    boolean paddingStyle = false;

    /**
     * Padding style test cached until changedUpdate clears paddingCached.
     */
    public boolean hasPaddingStyle() {
        if (!paddingCached) {
            paddingStyle = CssLayoutUtil.hasPaddingStyle(this, getStyleSheet());
            paddingCached = true;
        }
        return paddingStyle;
    }

    boolean backgroundStyle = false;

    /**
     * Background style test cached until changedUpdate clears backgroundCached.
     */
    public boolean hasBackgroundStyle() {
        if (!backgroundCached) {
            backgroundStyle = CssLayoutUtil.hasBackgroundStyle(this, getStyleSheet());
            backgroundCached = true;
        }
        return backgroundStyle;
    }

  boolean painted;
  boolean stretched;
  boolean expanded = false;
  float prefSpan = 0.0F;
  boolean leftFloatCache = false;
  boolean floatRightValue = false;
  boolean floatRightChecked = false;
  boolean clearLeftValue = false;
  boolean clearLeftChecked = false;
  float lastSetWidth = -1.0F;
  float lastSetHeight = -1.0F;
  float cachedPrefWidth = -1.0F;
  boolean layoutDirty = false;
  SizeRequirements heightRequirements;
  boolean heightRequirementsValid = false;
  /**
   * CSS WIDTH and HEIGHT values captured by setPropertiesFromAttributes; when set, the
   * requirements methods pin the size to the resolved value.
   */
  Object widthAttribute;
  Object heightAttribute;

  /**
   * In legacy mode the lookup is skipped and the checked flag itself is returned, which is false
   * unless an earlier non-legacy call set it.
   */
  public boolean isFloatLeft() {
    boolean result = this.leftFloatChecked;
    if (!RenderFlags.legacy) {
      if (!result) {
        leftFloatCache = CssLayoutUtil.isFloatLeft(this, getStyleSheet());
        this.leftFloatChecked = true;
      }
      result = leftFloatCache;
    }
    return result;
  }

  /**
   * Cached right-float test with the same legacy behaviour as isFloatLeft.
   */
  public boolean isFloatRight() {
    boolean result = this.floatRightChecked;
    if (!RenderFlags.legacy) {
      if (!result) {
        floatRightValue = CssLayoutUtil.isFloatRight(this, getStyleSheet());
        this.floatRightChecked = true;
      }
      result = floatRightValue;
    }
    return result;
  }

  /**
   * Cached clear-left test with the same legacy behaviour.
   */
  public boolean isClearLeft() {
    boolean result = this.clearLeftChecked;
    if (!RenderFlags.legacy) {
      if (!result) {
        clearLeftValue = CssLayoutUtil.clearsLeft(this, getStyleSheet());
        this.clearLeftChecked = true;
      }
      result = clearLeftValue;
    }
    return result;
  }

  /**
   * Cached clear-right test with the same legacy behaviour.
   */
  public boolean isClearRight() {
    boolean result = this.clearRightChecked;
    if (!RenderFlags.legacy) {
      if (!result) {
        clearRightValue = CssLayoutUtil.clearsRight(this, getStyleSheet());
        this.clearRightChecked = true;
      }
      result = clearRightValue;
    }
    return result;
  }

  public float getMinimumSpan(int axis) {
    boolean renderFlag = RenderFlags.legacy;
    boolean paddingStyle = hasPaddingStyle();
    if (!renderFlag) {
      // Padded blocks, right floats and blocks that clear have no minimum on either axis; blocks
      // with a background have no minimum width, and left floats no minimum height.
      if (paddingStyle || isFloatRight()) {
        return 0.0F;
      }
      if (axis == X_AXIS && hasBackgroundStyle()) {
        return 0.0F;
      }
      if (isClearLeft()) {
        return 0.0F;
      }
      if (axis == Y_AXIS && isFloatLeft()) {
        return 0.0F;
      }
      if (isClearRight()) {
        return 0.0F;
      }
      // In a container that tracks the viewport width, an overflowing minimum is clamped to the visible width
      if (this.getElement().getName().equals(unscramble("")) && axis == X_AXIS
          && getContainer() != null
          && getContainer() instanceof DocumentContainer
          && ((DocumentContainer) getContainer()).tracksViewportWidth()) {
        // For the named element in a container tracking the viewport width, a minimum width that
        // reaches the container width is clamped to the viewport width minus 10.
        float minimumSpan = super.getMinimumSpan(axis);
        if (minimumSpan >= getContainer().getWidth()) {
          return ((JViewport) this.getContainer().getParent()).getExtentSize().width - 10;
        }
      }
    }
    return superGetMinimumSpan(axis);
  }

  public void layoutChanged(int axis) {
    super.layoutChanged(axis);
  }

  protected void layout(int width, int height) {
    // Legacy mode only recreates the heights array, when not in compat mode, and performs no
    // layout.
    if (RenderFlags.legacy) {
      try {
        if (!this.compatMode) {
          heights = new int[getViewCount()];
        }
        this.clearLeft = false;
      } catch (Throwable ignored) {
      }
      return;
    }
    // Compat mode skips layout entirely.
    if (this.compatMode) {
      return;
    }
    this.anyFloat = false;
    this.hasBorder = false;
    try {
      // BoxView's layout runs first; the arrays are then sized if still empty so the extra passes
      // can index them.
      super.layout(width, height);
      if (xOffsets.length == 0) {
        xOffsets = new int[getViewCount()];
      }

      if (widths.length == 0) {
        widths = new int[getViewCount()];
      }

      if (yOffsets.length == 0) {
        yOffsets = new int[getViewCount()];
      }

      if (heights.length == 0) {
        heights = new int[getViewCount()];
      }

      if (xOffsets != null && widths != null && yOffsets != null && heights != null) {
        if (CssLayoutUtil.getRuntimeName().startsWith(unscramble(""))) {
          layoutMajorAxis(height, Y_AXIS, yOffsets, heights);
        }
      }

      // A horizontal pass reruns with the y positions just computed, then a vertical pass reruns
      // with the new x positions and float lists when setSize asked for one.
      if (this.floatsSeen) {
        layoutMinorAxis(width, X_AXIS, xOffsets, widths);
        this.floatsSeen = false;
      }

      if (this.collapsedFlag) {
        layoutMajorAxis(height, Y_AXIS, yOffsets, heights);
        this.collapsedFlag = false;
      }

      if (this.deferredAlign || this.clearLeft) {
        this.clearLeft = false;
      }
    } catch (Throwable ignored) {
      // errors during layout are ignored
    }
  }

  /**
   * Takes the compat mode from a block or table row parent, so whole subtrees share it.
   */
  public void setParent(View parent) {
    boolean renderFlag = RenderFlags.legacy;
    boolean matches = parent instanceof CssBlockView;
    if (!renderFlag) {
      if (matches) {
        this.compatMode = ((CssBlockView) parent).compatMode;
        super.setParent(parent);
        return;
      }
      matches = parent instanceof TableRowView;
    }
    if (matches) {
      this.compatMode = ((TableRowView) parent).compatMode;
    }
    super.setParent(parent);
  }

  public void setSize(float width, float height) {
    if (!RenderFlags.legacy) {
      // A change to an already set size reports a preference change on each axis that differs: 400
      // by 300 after 400 by 200 reports only the height.
      if (this.lastSetHeight != -1.0F
          && this.lastSetWidth != -1.0F
          && (this.lastSetHeight != height || this.lastSetWidth != width)) {
        this.preferenceChanged(this, this.lastSetWidth != width, this.lastSetHeight != height);
      }

      // The next layout then runs the extra horizontal and vertical passes.
      this.floatsSeen = true;
      this.collapsedFlag = true;
      super.setSize(width, height);
    }
    this.lastSetWidth = width;
    this.lastSetHeight = height;
  }

  /**
   * Sums the children's spans along the major axis with collapsed margins, unless a fixed size
   * applies.
   */
  protected SizeRequirements calculateMajorAxisRequirements(int axis, SizeRequirements axisRequirements) {
    boolean renderFlag = RenderFlags.legacy;
    if (!renderFlag) {
      if (axisRequirements == null) {
        axisRequirements = new SizeRequirements();
      }

      // A captured width or height pins the requirements; the method then falls through to merge
      // them with BoxView's own requirements.
      if (!this.applyFixedRequirements(axis, axisRequirements, this.widthAttribute, this.heightAttribute)) {
        float minTotal = 0.0F;
        float prefTotal = 0.0F;
        float maxTotal = 0.0F;
        CssBlockView owner = this;
        // Sums the children's spans, collapsing the margins between them
        if (owner != null) {
          int viewCount = owner.getViewCount();
          for (int i = 0; i < viewCount; ++i) {
            View v = this.getView(i);
            minTotal += v.getMinimumSpan(axis);
            prefTotal += v.getPreferredSpan(axis);
            maxTotal += v.getMaximumSpan(axis);
            if (v instanceof MarginView) {
              int start;
              int end = 0;
              // Each child adds the larger of the previous bottom margin and its own top margin,
              // and the last adds its bottom margin: heights 100 and 50 with margins 10 and 20 on
              // the first and 15 and 5 on the second give 185.
              if (i > 0 && getView(i - 1) instanceof MarginView) {
                end = ((MarginView) getView(i - 1)).computeMarginEnd();
              }
              start = ((MarginView) v).computeMarginStart();

              if (end >= start) {
                if (i > 0) {
                  prefTotal += (float) end;
                }
              } else {
                prefTotal += (float) start;
              }

              if (i == viewCount - 1) {
                prefTotal += (float) ((MarginView) v).computeMarginEnd();
              }
            }
          }
        }

        if (axisRequirements == null) {
          axisRequirements = new SizeRequirements();
          axisRequirements.alignment = 0.5F;
        }

        axisRequirements.minimum = (int) minTotal;
        axisRequirements.preferred = (int) prefTotal;
        axisRequirements.maximum = (int) maxTotal;
        this.prefSpan = prefTotal;
        axisRequirements.preferred = (int) this.prefSpan;
        this.cachedPrefWidth = this.prefSpan;
        return axisRequirements;
      }
    }

    // BoxView's requirements are merged in, so a larger BoxView minimum raises the minimum and
    // preferred sizes.
    SizeRequirements r = this.superCalculateMajorAxisRequirements(axis, null);
    int adjust = 0;
    axisRequirements.minimum -= adjust;
    axisRequirements.preferred -= adjust;
    axisRequirements.maximum -= adjust;
    this.mergeRequirements(axis, axisRequirements, r);
    this.majorRequirements = axisRequirements;
    this.layoutDirty = true;
    return axisRequirements;
  }

  /**
   * Raises the minimum and preferred sizes to r's minimum when that is larger, and takes the
   * larger maximum: 100, 100 and 100 merged with minimum 150 and maximum 300 give 150, 150 and
   * 300.
   */
  private void mergeRequirements(int axis, SizeRequirements requirements, SizeRequirements r) {
    SizeRequirements target = r;
    if (!RenderFlags.legacy) {
      if (r.minimum <= requirements.minimum) {
        return;
      }
      // In legacy mode only r's maximum is updated.
      requirements.minimum = requirements.preferred = r.minimum;
      target = requirements;
    }
    target.maximum = Math.max(requirements.maximum, r.maximum);
  }

  protected SizeRequirements calculateMinorAxisRequirements(int axis, SizeRequirements axisRequirements) {
    boolean renderFlag = RenderFlags.legacy;
    if (!renderFlag && axisRequirements == null) {
      axisRequirements = new SizeRequirements();
    }

    // Without a fixed size BoxView computes the requirements; with one they are merged with
    // BoxView's.
    if (!renderFlag && !this.applyFixedRequirements(axis, axisRequirements, this.widthAttribute, this.heightAttribute)) {
      axisRequirements = super.calculateMinorAxisRequirements(axis, axisRequirements);
    } else {
      SizeRequirements r = this.superCalculateMinorAxisRequirements(axis, null);
      int adjust = 0;
      axisRequirements.minimum -= adjust;
      axisRequirements.preferred -= adjust;
      axisRequirements.maximum -= adjust;
      this.mergeRequirements(axis, axisRequirements, r);
    }

    if (axis == X_AXIS) {
      Object align = this.getAttributes().getAttribute(CSS.Attribute.TEXT_ALIGN);
      if (renderFlag) {
        return axisRequirements;
      }
      // Text alignment sets the horizontal alignment to 0.5 or 1.0 for the two fixed values and
      // 0.0 for anything else.
      if (align != null) {
        String alignment = align.toString();
        if (alignment.equals(unscramble(""))) {
          axisRequirements.alignment = 0.5F;
        } else if (alignment.equals(unscramble(""))) {
          axisRequirements.alignment = 1.0F;
        } else {
          axisRequirements.alignment = 0.0F;
        }
      }
    }

    this.heightRequirements = axisRequirements;
    this.heightRequirementsValid = true;
    // The preferred size is recorded in layoutMode.
    this.layoutMode = axisRequirements.preferred;
    return axisRequirements;
  }

  /**
   * Pins minimum, preferred and maximum to the resolved width on the X axis, or the resolved
   * height on the other axis, when the matching attribute is present; an unresolved size of -1 is
   * pinned as -1.
   */
  boolean applyFixedRequirements(int axis, SizeRequirements requirements, Object width, Object height) {
    if (axis == X_AXIS) {
      if (width != null) {
        int size = (int) this.getResolvedWidth();
        requirements.maximum = size;
        requirements.preferred = size;
        requirements.minimum = size;
        return true;
      }
    } else if (height != null) {
      int size = (int) this.getResolvedHeight();
      requirements.maximum = size;
      requirements.preferred = size;
      requirements.minimum = size;
      return true;
    }

    return false;
  }

  /**
   * Captures the CSS width and height for the requirements methods; the superclass version is not
   * called.
   */
  protected void setPropertiesFromAttributes() {
    AttributeSet attr = this.getAttributes();
    if (!RenderFlags.legacy && attr != null) {
      this.widthAttribute = attr.getAttribute(CSS.Attribute.WIDTH);
      this.heightAttribute = attr.getAttribute(CSS.Attribute.HEIGHT);
    }
  }

  // Decodes an obfuscated string literal.
  private static String unscramble(String x) {
    // Each character is XORed with one of five keys chosen by its position modulo 5, so applying
    // the method twice returns the input.
    char[] ans = x.toCharArray();
    final int n = ans.length;
    int i = 0;
    while (i < n) {
      int key;
      switch (i % 5) {
        case 0:
          key = 64;
          break;
        case 1:
          key = 8;
          break;
        case 2:
          key = 68;
          break;
        case 3:
          key = 47;
          break;
        default:
          key = 91;
          break;
      }
      ans[i] = (char) (ans[i] ^ key);
      i++;
    }

    return new String(ans);
  }

  private void superLoadChildren(ViewFactory factory) {
    super.loadChildren(factory);
  }

  private void superChildAllocation(int index, Rectangle alloc) {
    super.childAllocation(index, alloc);
  }

  private void superInsertUpdate(DocumentEvent event, Shape alloc, ViewFactory factory) {
    super.insertUpdate(event, alloc, factory);
  }

  private float superGetMaximumSpan(int axis) {
    return super.getMaximumSpan(axis);
  }

  private float superGetPreferredSpan(int axis) {
    return super.getPreferredSpan(axis);
  }

  /**
   * Lets getMinimumSpan fall back to BlockView's computation without re-entering its own override.
   */
  private float superGetMinimumSpan(int axis) {
    return super.getMinimumSpan(axis);
  }

  /**
   * Gives the requirements methods BoxView's computation without recursing into the overrides.
   */
  private SizeRequirements superCalculateMajorAxisRequirements(int axis, SizeRequirements requirements) {
    return super.calculateMajorAxisRequirements(axis, requirements);
  }

  private SizeRequirements superCalculateMinorAxisRequirements(int axis, SizeRequirements requirements) {
    return super.calculateMinorAxisRequirements(axis, requirements);
  }

    /** Width of a left float of an earlier paragraph that this block sits beside (set by CssParagraphView). */
    short leftIndent;
    /** Width of a right float of an earlier paragraph that this block sits beside (set by CssParagraphView). */
    int rightIndent;

    public int getPaddingTop() {
        return CssLayoutUtil.topPadding(getAttributes(), getElement());
    }

    public int getPaddingBottom() {
        return CssLayoutUtil.bottomPadding(getAttributes(), getElement());
    }

    /**
     * The margin and padding getters delegate to CssLayoutUtil on every call with no caching,
     * unlike the compute* methods.
     */
    public int getLeftMargin() {
        return CssLayoutUtil.computeLeftMargin(this);
    }

    public int getRightMargin() {
        return CssLayoutUtil.computeRightMargin(this);
    }

    public int getBorderTop() {
        return CssLayoutUtil.computeBorderTop(this);
    }

    public int getSpaceAbove() {
        return CssLayoutUtil.computeSpaceAbove(this);
    }

    public int getSpaceBelow() {
        return CssLayoutUtil.computeSpaceBelow(this);
    }

    /**
     * Tells whether this view is placed by its CSS position (taken out of the flow) rather than by the layout.
     */
    public boolean isPositioned() {
        // Recomputed on each call and stored in positioned.
        positioned = CssLayoutUtil.isPositioned(this, getStyleSheet());
        return positioned;
    }

    /**
     * Tells whether this view is relatively positioned, i.e. laid out in the flow and then shifted by its offsets.
     */
    public boolean isRelative() {
        // Recomputed on each call and stored in relative.
        relative = CssLayoutUtil.isRelative(this, getStyleSheet());
        return relative;
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    /**
     * Returns the y offset of this view inside its parent.
     */
    public int getOffsetInParent() {
        // Outside a block parent the y offset is the sum of earlier siblings' preferred heights,
        // or the total of all siblings when this view is not found.
        View parentview = getParent();
        if (parentview instanceof CssBlockView) {
            return ((CssBlockView) parentview).getOffset(Y_AXIS, getIndexInParent());
        }
        int offset = 0;
        for (int i = 0; i < parentview.getViewCount(); i++) {
            View child = parentview.getView(i);
            if (child == this) {
                return offset;
            }
            offset += child.getPreferredSpan(Y_AXIS);
        }
        return offset;
    }

    /**
     * Returns the width the children were last laid out in (the span given to {@link #layoutMinorAxis}).
     */
    public int getContentWidth() {
        // Zero before the first horizontal pass; after a zoomed pass it is the divided span.
        return lastLayoutSpan;
    }
}
