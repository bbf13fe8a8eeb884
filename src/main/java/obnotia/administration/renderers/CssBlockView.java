package obnotia.administration.renderers;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.print.PageFormat;
import java.util.Vector;
import javax.swing.SizeRequirements;
import javax.swing.event.DocumentEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.BlockView;
import javax.swing.text.html.HTML;
import javax.swing.text.html.StyleSheet;

/**
 * A replacement of the swing BlockView class.
 */
public class CssBlockView extends BlockView implements MarginView {		

	boolean compatMode= false; 
	boolean dirty = false;
	boolean needsRelayout = false;
	AttributeSet cssAttributes;
	StyleSheet styleSheet;
	boolean laidOut = false;
	boolean hasBorder2;
	boolean borderPainted;
	boolean hasMargin;
	boolean bottomInsetValid = false;
	boolean flagS;
	boolean transformed;
	boolean fixedWidthValid;
	boolean flagV = false;
	boolean positioned = false;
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
	int[] xOffsets = new int[0];
	int[] yOffsets = new int[0];
	int[] widths = new int[0];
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
	BlockDecoration decoration;
	String tagName;
	AttributeSet parentAttributes;
	int borderSpan = 0;
	Rectangle allocation2;
	static Font labelFont = new Font(decode(""), 1, 11);
	boolean borderCached = false;
	boolean hasBorder = false;
	boolean overflowHidden = false;
	boolean overflowScroll = false;
	boolean paddingCached = false;
	boolean hasPadding = false;
	boolean marginCached = false;
	boolean hasOwnMargin = false;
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
	
	@Override
    public void changedUpdate(DocumentEvent e,Shape a,ViewFactory f) {
		
		((CachingStyleSheet)((RenderFlags)getDocument()).getStyleSheet()).boxCache.remove(getElement().hashCode()+"");
		((CachingStyleSheet)((RenderFlags)getDocument()).getStyleSheet()).styleCache.remove(getElement().hashCode()+"");
		((CachingStyleSheet)((RenderFlags)getDocument()).getStyleSheet()).attributeCache.remove(getElement().hashCode()+"");
		
		bottomInsetValid = false;
		hasMargin = false;
		borderPainted = false;
		hasBorder2 = false;
		flagV = false;
		fixedWidthValid = false;
		transformed = false;
		flagS = false;
		backgroundCached = false;
		clearRightChecked = false;
		leftFloatChecked = false;
		marginCached = false;
		paddingCached = false;
		clearRightValue = false;
		borderCached = false;
		offsetsValid = false;
		spanValid = false;
		minorRequirementsValid = false;
		majorRequirementsValid = false;
        
        super.changedUpdate(e,a,f);
        this.needsRelayout = true;
    }
		
	@Override
	protected void forwardUpdate(DocumentEvent.ElementChange ec,DocumentEvent e,Shape a, ViewFactory f) {		
		super.forwardUpdate(ec,e,a,f);
	}

	int layoutMode;
	public CssBlockView(Element elem, int axis) {
		super(elem,axis);
		layoutMode = -1;
		if( !((RenderFlags)elem.getDocument()).compatMode) return;
		compatMode = true;
	}

	@Override
	public AttributeSet getAttributes() {
		styleSheet = getStyleSheet();
		if (cssAttributes == null) {
			cssAttributes = styleSheet.getViewAttributes(CssBlockView.this);
			return cssAttributes;
		}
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
		if (index < 0) return null;
		return super.getView(index);
	}

	@Override
	public int getOffset(int axis, int index) {
		if( axis==X_AXIS && xOffsets != null && index < xOffsets.length && index >= 0) 
			return xOffsets[index];
		// every other axis, and an x index not found in xOffsets, is looked up in yOffsets
		if( yOffsets != null && index < yOffsets.length && index >= 0) 
			return yOffsets[index];
		
		if (index < 0) return 0; 
		try {
			return super.getOffset(axis,index);
		} catch(Throwable t) { return 0; }
	}	

	@Override
	public int getSpan(int axis,int index) {
		if( axis==X_AXIS && widths != null && index < widths.length && index >= 0) 
			return widths[index];
		else if( axis==Y_AXIS && heights != null && index < heights.length && index >= 0) 
			return heights[index];
	
		if (index < 0) return 0; 
		return super.getSpan(axis,index);
	}

	
	int cachedWidth = 0;
	public int computeFixedWidth() {
		if (!fixedWidthValid) {
			cachedWidth = CssLayoutUtil.fixedWidth(this);
			fixedWidthValid = true;
		}
		
		return cachedWidth;
	}
	
	int trailingSpan = 0, cachedDepth = 0, bottomInset=0, extraSpace=0, bottomMargin=0;
	public int computeTopSpacing() {
		if( !this.flagS) {
			trailingSpan = CssLayoutUtil.topSpacing(this);
			this.flagS = true;
			if( this.getRotationValue(getAttributes()) != null)
				borderSpan = measureTextWidth(allocation2, getAttributes());
		}
		
		return trailingSpan+borderSpan;
	}

	int cachedTopInset = 0, cachedBottomInset = 0;
	public int computeMarginStart() {
		if( !this.transformed) {
			cachedDepth = CssLayoutUtil.marginStart(this);
			this.transformed = true;
		}
		return cachedDepth;
	}

	public int computeMarginEnd() {
		if( !this.flagV) {
			bottomInset = CssLayoutUtil.marginEnd(this);
			this.flagV = true;
		}
		return bottomInset;
		
	}

	public int computeRightInset() {
		if (!hasMargin) {
			extraSpace = CssLayoutUtil.rightInset(this) + CssLayoutUtil.rightPadding(getAttributes(),getElement());
			hasMargin = true;
		}
		
		if( getElement().getName().equals(decode("")) 
			&& getContainer() != null && getContainer() instanceof DocumentContainer) {

			HtmlEditor ed = CssLayoutUtil.getEditor(this);
			if( ed!=null && !ed.previewMode && !ed.sourceMode) {
				PageFormat pf = ((DocumentContainer)getContainer()).getPageFormat();
				if( pf!=null) return (int) CssLayoutUtil.parseLength((pf.getWidth()-pf.getImageableWidth()-pf.getImageableX())+decode(""))+extraSpace;
			}
		}
		
		return extraSpace;
	}

	public int computeLeftInset() {
		if (!this.hasBorder2) {
			bottomMargin = CssLayoutUtil.leftInset(this) + CssLayoutUtil.leftPadding(getAttributes(),getElement());
			this.hasBorder2 = true;
		}
		if( getElement().getName().equals(decode("")) 
			&& getContainer() != null && getContainer() instanceof DocumentContainer) {
			
			HtmlEditor ed = CssLayoutUtil.getEditor(this);
			if( ed!=null && !ed.previewMode && !ed.sourceMode) {
				PageFormat pf = ((DocumentContainer)getContainer()).getPageFormat();
				if( pf!=null) return (int) CssLayoutUtil.parseLength(pf.getImageableX()+decode(""))+bottomMargin;
			}
		}
		
		return bottomMargin;
	}

	public int computeTopInset() {
		if (!borderPainted) {
			cachedTopInset = CssLayoutUtil.topInset(this) + CssLayoutUtil.topPadding(getAttributes(),getElement());
			borderPainted = true;
		}
		
		if( getElement().getName().equals(decode("")) 
			&& getContainer() != null && getContainer() instanceof DocumentContainer) {

			HtmlEditor ed = CssLayoutUtil.getEditor(this);
			if( ed!=null && !ed.previewMode && !ed.sourceMode) {
				PageFormat pf = ((DocumentContainer)getContainer()).getPageFormat();
				if( pf!=null) return (int) CssLayoutUtil.parseLength(pf.getImageableY()+decode(""))+cachedTopInset;
			}
		}

		return cachedTopInset;
	}

	public int computeBottomInset() {
		if (!bottomInsetValid) {
			cachedBottomInset = CssLayoutUtil.bottomInset(this) + CssLayoutUtil.bottomPadding(getAttributes(),getElement());
			bottomInsetValid = true;
		}
		
		if( getElement().getName().equals(decode(""))
			&& getContainer() != null && getContainer() instanceof DocumentContainer) {
			
			HtmlEditor ed = CssLayoutUtil.getEditor(this);
			if( ed!=null && !ed.previewMode && !ed.sourceMode) {
				PageFormat pf = ((DocumentContainer)getContainer()).getPageFormat();
				if( pf!=null) return (int) CssLayoutUtil.parseLength((pf.getHeight()-pf.getImageableHeight()-pf.getImageableY())+decode(""))+cachedBottomInset;
			}
		}

		return cachedBottomInset;
	}

	public int computeHorizontalInsets() {
		AttributeSet attrs = getAttributes();
		return CssLayoutUtil.leftPadding(attrs, getElement())
			+ CssLayoutUtil.rightPadding(attrs, getElement());
	}

	public int computeVerticalInsets() {
		AttributeSet attrs = getAttributes();
		return CssLayoutUtil.topPadding(attrs, getElement())
			+ CssLayoutUtil.bottomPadding(attrs, getElement());
	}

	@Override
	public short getLeftInset() { return (short) computeLeftInset(); }

	@Override
	public short getRightInset() { return (short) computeRightInset(); }

	@Override
	public short getTopInset() { return (short) computeTopInset(); }

	@Override
	public short getBottomInset() { return (short) computeBottomInset(); }

	@Override
	public void setInsets(short top, short left, short bottom, short right) {
		super.setInsets(top, left, bottom, right);
	}
	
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
		if (index == 0) return;
		Rectangle r = new Rectangle();
		r.x = xOffsets[index];
		r.y = yOffsets[index];
		r.width = widths[index];
		r.height = heights[index];		
		if (v instanceof MarginView && !((MarginView)v).isPositioned()) {} 
		if (CssLayoutUtil.isRightAligned(v, getStyleSheet())) {
			r.x = limit - r.width;
			boolean again = true;
			while (again) {
				again = false;
				for (int i = 0; i < index; i++) {
					getView(i);
					Rectangle r2 = new Rectangle(xOffsets[i], yOffsets[i], widths[i], heights[i]);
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
			r.x = 0;
			boolean again = true;
			while (again) {
				again = false;
				for (int i = 0; i < index; i++) {
					getView(i);
					Rectangle r2 = new Rectangle(xOffsets[i], yOffsets[i], widths[i], heights[i]);
					
					if (r2.intersects(r) || r.contains(r2) || r2.contains(r)) {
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
			xOffsets[index] = r.x;
			yOffsets[index] = r.y;
		}
	}
   
}
