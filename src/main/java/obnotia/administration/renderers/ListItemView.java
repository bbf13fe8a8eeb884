/*
 * Paints the markers of an HTML list in a Swing text view: squares, discs, circles, images, number
 * text and alphabetic or Roman ordinals, each placed beside its list item. paint settles the
 * shared direction flags, re-reads the START attribute and reloads the bullet icon and list
 * painter; the superclass then paints the children through paintChild, which draws a marker before
 * painting the child itself. Which marker is drawn depends on the TYPE, DIR and CSS list-style
 * attributes of the list and of each item, compared against constants produced by decodeString.
 * The square, disc, circle, image and number painters share one positioning rule based on the
 * item's first paragraph row. They also read the leftToRight and rightToLeft fields, which paint
 * sets before the superclass draws any marker.
 */
package obnotia.administration.renderers;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

/**
 * Lays list items out vertically through CssBlockView and adds marker painting on top of that
 * block layout.
 */
public class ListItemView extends CssBlockView
	{
	/**
	 * Set in paint from the container orientation and from the document's direction over this
	 * element's range. Every marker painter reads it to choose the side of the item for the
	 * marker. If there is no container, the value left by the previous paint is kept.
	 */
	boolean leftToRight = true;
	/**
	 * True only when leftToRight is true and the element's DIR attribute matches a decoded
	 * constant. The bullet, shape and letter painters then shift the marker further right by twice
	 * the gap plus the marker width.
	 */
	boolean rightToLeft = false;
	/**
	 * True only while paintChildSafely runs; paintChild then draws the marker but skips the
	 * superclass child painting.
	 */
	boolean paintingChild = false;
	/**
	 * First ordinal of the list, 1 by default. readStartAttribute overwrites it when the START
	 * attribute parses as an integer, and it is added to the child index for number text and
	 * ordinals.
	 */
	int startIndex = 1;
	/**
	 * Scratch rectangle reused by paintMarker to hold the item's box while the item computes its
	 * first child's allocation.
	 */
	Rectangle childBounds = new Rectangle();
	
	//Alphabetic symbols used for Roman number building
	static final char[][]digitSymbols = {};

	URL imageUrl;
	/**
	 * Icon loaded by setPropertiesFromAttributes from the list-style-image attribute; when it is
	 * non-null, paintMarker draws it instead of a shape or text marker.
	 */
	Icon bulletIcon = null;
    /**
     * Set by readStartAttribute even when it returns early, so computeOrdinal only triggers a read
     * when none has happened yet.
     */
    boolean startRead = false;
	/**
	 * Horizontal distance in pixels between a marker and the item box, used by the bullet, shape
	 * and letter painters.
	 */
	private int markerGap = 5;
	/**
	 * Fetched from the style sheet in setPropertiesFromAttributes when it is missing or a relayout
	 * is pending.
	 */
	private StyleSheet.ListPainter listPainter;

	/**
	 * Children are stacked top to bottom along the Y axis.
	 */
	public ListItemView(Element elem)
		{
		super(elem, View.Y_AXIS);
		}

	/**
	 * The direction-aware left margin plus the CSS adjustment for this element. The sum is
	 * narrowed to short, so values outside the short range wrap.
	 */
	public short getLeftInset()
		{
		return (short)(this.getLeftMargin() +
		 CssLayoutUtil.getLeftInsetAdjustment(this.getAttributes(), this.getElement()));
		}

	/**
	 * Mirror of getLeftInset, using the right margin and the right adjustment.
	 */
	public short getRightInset()
		{
		return (short)(this.getRightMargin() +
		 CssLayoutUtil.getRightInsetAdjustment(this.getAttributes(), this.getElement()));
		}

	/**
	 * Returns the superclass right margin instead of the left one when the element's DIR attribute
	 * equals a decoded constant, ignoring case, and the container is not right-to-left. Otherwise
	 * the left margin is unchanged. Example: with a left margin of 10 and a right margin of 30 in
	 * that case, this returns 30.
	 */
	public int getLeftMargin()
		{
		AttributeSet attri = getElement().getAttributes();
		return (attri.getAttribute(HTML.Attribute.DIR) == null  ? 
			false : attri.getAttribute(HTML.Attribute.DIR).toString()
			.equalsIgnoreCase(ListItemView.decodeString("")))  ?
			((this.getContainer().getComponentOrientation() != ComponentOrientation.RIGHT_TO_LEFT)  ?
			(this.getContainer() != null  ?
			((this.getContainer().getComponentOrientation() != ComponentOrientation.RIGHT_TO_LEFT) 
				?
				   super.getRightMargin(): super.getLeftMargin()): super.getLeftMargin())
			: super.getLeftMargin())
			: super.getLeftMargin();
		}

	/**
	 * Counterpart of getLeftMargin: under the same DIR and orientation test it returns the
	 * superclass left margin, so the two margins swap together.
	 */
	public int getRightMargin()
		{
		AttributeSet attri = getElement().getAttributes();
		return (attri.getAttribute(HTML.Attribute.DIR) == null ? 
			false :attri.getAttribute(HTML.Attribute.DIR).toString()
			.equalsIgnoreCase(
			 ListItemView.decodeString("")))
			? ((this.getContainer().getComponentOrientation() !=
			 ComponentOrientation.RIGHT_TO_LEFT) ?
			(this.getContainer() != null  ?
			((this.getContainer()
		.getComponentOrientation() != ComponentOrientation.RIGHT_TO_LEFT) 
				?
				   super.getLeftMargin(): super.getRightMargin()): super.getRightMargin())
			: super.getRightMargin())
			: super.getRightMargin();
		}

	/**
	 * Applies the same swap to the CSS start and end margins: when DIR matches and the container
	 * is not right-to-left, the superclass end margin is returned as the start.
	 */
	public int computeMarginStart()
		{
		AttributeSet attri = getElement().getAttributes();
		return (attri.getAttribute(HTML.Attribute.DIR) == null ? 
			false :attri.getAttribute(HTML.Attribute.DIR).toString()
			.equalsIgnoreCase(
			 ListItemView.decodeString("")))
			? ((this.getContainer().getComponentOrientation() !=
			 ComponentOrientation.RIGHT_TO_LEFT) ?
			(this.getContainer() != null  ?
			((this.getContainer()
			.getComponentOrientation() != ComponentOrientation.RIGHT_TO_LEFT) 
			 					 ?
				   super.computeMarginEnd(): super.computeMarginStart()): super.computeMarginStart())
			: super.computeMarginStart())
			: super.computeMarginStart();
		}

	/**
	 * Returns the superclass start margin under the same condition, which keeps computeMarginStart
	 * and computeMarginEnd consistent with each other.
	 */
	public int computeMarginEnd()
		{
		AttributeSet attri = getElement().getAttributes();
		return (attri.getAttribute(HTML.Attribute.DIR) == null 	? 
			false :attri.getAttribute(HTML.Attribute.DIR).toString()
			.equalsIgnoreCase
			(ListItemView.decodeString("")))?
			((this.getContainer().getComponentOrientation() !=
			 ComponentOrientation.RIGHT_TO_LEFT) ?
			(this.getContainer() != null  ?
			((this.getContainer()
		.getComponentOrientation() != ComponentOrientation.RIGHT_TO_LEFT) 
				?
				   super.computeMarginStart(): super.computeMarginEnd()): super.computeMarginEnd())
			: super.computeMarginEnd())
			: super.computeMarginEnd();
		}

	/**
	 * Direction state is settled here before super.paint. The superclass calls paintChild and the
	 * marker painters, and they read leftToRight, rightToLeft, startIndex and bulletIcon.
	 */
	public void paint(Graphics graphics, Shape shape)
		{
		// Saved so that the caller's clip is put back after the children and markers are painted.
		Shape oldClip = graphics.getClip();
		
		// read start attribute
		this.readStartAttribute(this);

		// Container orientation sets the starting value; the document check below can only turn it
		// off, never on.
		if (this.getContainer() != null)
        this.leftToRight =
          this.getContainer().getComponentOrientation().isLeftToRight();


    	// The document is expected to be a RenderFlags. If the text between the element's start
    	// and end offsets is not left-to-right, markers move to the right side.
    	if(!((RenderFlags)this.getDocument()).isLeftToRight(
									this.getStartOffset(),
									this.getEndOffset()))
    			{
    			this.leftToRight = false;
    			}

		AttributeSet attri = getElement().getAttributes();
		if(this.leftToRight)
	  {
  	// rightToLeft can be true only for a left-to-right layout whose DIR attribute equals the
  	// decoded constant; otherwise it is cleared.
  	this.rightToLeft =
			 (attri.getAttribute(HTML.Attribute.DIR) == null ? 
			false :attri.getAttribute(HTML.Attribute.DIR).
			toString()
			.equalsIgnoreCase(ListItemView.
			decodeString("")) ? true : false);
  	}
  	else
  		{
  		this.rightToLeft = false;}
		// Reloads the bullet icon and list painter from the current attributes on every paint,
		// before any marker is drawn.
		this.setPropertiesFromAttributes();

		//paint
		super.paint(graphics, shape);

		//restore
		graphics.setClip(oldClip);
		}

	/**
	 * Paints only the marker for child i: the flag tells paintChild to skip the superclass child
	 * painting. Any Throwable is caught, so the flag is always reset afterwards.
	 */
	public void paintChildSafely(Graphics graphics,
	 Rectangle rectangle, int i)
		{
		this.paintingChild = true;
		try
      {
      this.paintChild(graphics, rectangle, i);
      }
    catch(Throwable t)
    	{
      }
    this.paintingChild = false;
		}

	/**
	 * Chooses and draws the marker for child i without painting the child itself. The first branch
	 * covers unordered lists whose TYPE attribute is missing or equals a decoded constant. Other
	 * lists go on to a DIR test and then to a choice between a square and the generic paintMarker.
	 */
	public void paintListMarker(Graphics graphics,
	 Rectangle rectangle, int i)
		{
		AttributeSet attr = getElement().getAttributes();
		if ((attr.getAttribute(HTML.Attribute.TYPE) == null
			|| attr.getAttribute(HTML.Attribute.TYPE).equals(ListItemView.decodeString("")))
			&& attr.getAttribute(StyleConstants.NameAttribute) == HTML.Tag.UL)
			{
			((Graphics2D)graphics).setRenderingHint
				(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
			// Vertical anchor shared by whichever marker this branch picks.
			int markerY = getMarkerY(i, rectangle);
			// Attributes of the item view itself; its DISPLAY, LIST_STYLE_TYPE and
			// LIST_STYLE_IMAGE can suppress or replace the marker set on the list.
			AttributeSet itemAttr = this.getView(i).getAttributes();

			// With a matching DIR attribute, the marker goes past the right edge of the
			// allocation, offset by the left margin. It is skipped when the item's DISPLAY matches
			// a decoded constant.
			if (attr.getAttribute(HTML.Attribute.DIR) == null ? false : attr.getAttribute(HTML.Attribute.DIR).toString()
			  .equalsIgnoreCase(ListItemView.decodeString("")))
				{
				if (!(itemAttr.getAttribute(CSS.Attribute.DISPLAY) != null
					&& itemAttr.getAttribute(CSS.Attribute.DISPLAY).toString()
					.equalsIgnoreCase(ListItemView.decodeString(""))))
					this.paintMarker(graphics, rectangle.x + rectangle.width + this.getLeftMargin(), markerY,
					 rectangle.width, rectangle.height, this, i);
				}
			else
				{
				// A square comes from this list's LIST_STYLE_TYPE; in a right-to-left container
				// the generic paintMarker path is used instead.
				boolean squareMarker = this.getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE) == null ?
				   false : this.getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE).toString()
				   .equalsIgnoreCase(ListItemView.decodeString(""));

				if (squareMarker)
					{
					if (getContainer() != null && this.getContainer()
					   .getComponentOrientation() == ComponentOrientation.RIGHT_TO_LEFT)
						this.paintMarker(graphics, rectangle.x, markerY,
						 rectangle.width, rectangle.height, this, i);
					else
						this.paintSquareMarker(graphics, i, rectangle, markerY);
					}
				else if (itemAttr.getAttribute(CSS.Attribute.DISPLAY) != null
					&& itemAttr.getAttribute(CSS.Attribute.DISPLAY).toString()
					.equalsIgnoreCase(ListItemView.decodeString("")))
					{
					// this item gets no marker
					}
				else if ((attr.getAttribute(HTML.Attribute.TYPE) == null
					|| attr.getAttribute(HTML.Attribute.TYPE).equals(ListItemView.decodeString("")))
					&& attr.getAttribute(StyleConstants.NameAttribute) == HTML.Tag.UL)
					{
					// A disc, image or generic marker is possible only when this list's
					// LIST_STYLE_TYPE matches a constant and the container is not right-to-left.
					if (this.getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE) != null
						&& this.getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE).toString()
						.equalsIgnoreCase(ListItemView.decodeString(""))
						&& this.getContainer() != null
						&& this.getContainer().getComponentOrientation() != ComponentOrientation.RIGHT_TO_LEFT)
						{
						// With no image on the list or the item, a disc is drawn unless a
						// suppressing condition holds. An image on the item comes next, and an
						// image set only on the list goes through paintMarker, which draws
						// bulletIcon.
						if (this.getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_IMAGE) == null
							&& itemAttr.getAttribute(CSS.Attribute.LIST_STYLE_IMAGE) == null)
							{
							// Any one of these suppresses the disc: the list's LIST_STYLE
							// containing a constant, the item's LIST_STYLE_TYPE containing one, a
							// matching DISPLAY on the item or the list, or the CSS helpers
							// reporting a hidden marker or a hidden item.
							boolean noMarker =
								(this.getAttributes().getAttribute(CSS.Attribute.LIST_STYLE) != null
								&& this.getAttributes().getAttribute(CSS.Attribute.LIST_STYLE).toString()
								.indexOf(ListItemView.decodeString("")) != -1)
								|| (itemAttr.getAttribute(CSS.Attribute.LIST_STYLE_TYPE) != null
								&& itemAttr.getAttribute(CSS.Attribute.LIST_STYLE_TYPE).toString()
								.indexOf(ListItemView.decodeString("")) != -1)
								|| (itemAttr.getAttribute(CSS.Attribute.DISPLAY) != null
								&& itemAttr.getAttribute(CSS.Attribute.DISPLAY).toString()
								.equalsIgnoreCase(ListItemView.decodeString("")))
								|| (this.getAttributes().getAttribute(CSS.Attribute.DISPLAY) != null
								&& this.getAttributes().getAttribute(CSS.Attribute.DISPLAY).toString()
								.equalsIgnoreCase(ListItemView.decodeString("")))
								|| CssLayoutUtil.hidesListMarker(this.getView(i), this.getStyleSheet())
								|| CssLayoutUtil.isHidden(this.getView(i), this.getStyleSheet());
							if (!noMarker)
								this.paintDiscMarker(graphics, i, rectangle, markerY);
							}
						else if (itemAttr.getAttribute(CSS.Attribute.LIST_STYLE_IMAGE) != null)
							this.paintImageMarker(graphics, i, rectangle, markerY,
							 itemAttr.getAttribute(CSS.Attribute.LIST_STYLE_IMAGE).toString());
						else
							this.paintMarker(graphics, rectangle.x, markerY,
							 rectangle.width, rectangle.height, this, i);
						}
					else if (this.getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE) != null
						&& this.getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE).toString()
						.equalsIgnoreCase(ListItemView.decodeString(""))
						&& this.getContainer() != null
						&& this.getContainer().getComponentOrientation() != ComponentOrientation.RIGHT_TO_LEFT)
						this.paintCircleMarker(graphics, i, rectangle, markerY);
					else
						this.paintMarker(graphics, rectangle.x, markerY,
						 rectangle.width, rectangle.height, this, i);
					}
				else if (itemAttr.getAttribute(CSS.Attribute.LIST_STYLE_TYPE) != null
					&& itemAttr.getAttribute(CSS.Attribute.LIST_STYLE_TYPE).toString()
					.indexOf(ListItemView.decodeString("")) != -1)
					{
					// this item gets no marker
					}
				else if (this.getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE) == null
					|| this.getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE).toString()
					.indexOf(ListItemView.decodeString("")) == -1)
					this.paintMarker(graphics, rectangle.x, markerY,
					 rectangle.width, rectangle.height, this, i);
				}
			((Graphics2D)graphics).setRenderingHint
				(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_DEFAULT);
			// Antialiasing was switched on only for the marker and has been set back to default
			// before this return.
			return;
			}

		if ((attr.getAttribute(HTML.Attribute.TYPE) == null
			|| attr.getAttribute(HTML.Attribute.TYPE).equals(ListItemView.decodeString("")))
			&& attr.getAttribute(StyleConstants.NameAttribute) == HTML.Tag.UL
			&& getContainer().getComponentOrientation() != ComponentOrientation.RIGHT_TO_LEFT)
			{
			((Graphics2D)graphics).setRenderingHint
				(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
			this.paintCircleMarker(graphics, i, rectangle, getMarkerY(i, rectangle));
			((Graphics2D)graphics).setRenderingHint
				(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_DEFAULT);
			return;
			}

		// Marker anchor for lists that are not unordered lists, computed once for the remaining
		// cases.
		int markerY = getMarkerY(i, rectangle);

		// A matching DIR attribute puts the marker at the allocation's right edge, without the
		// margin offset used in the unordered branch.
		if (attr.getAttribute(HTML.Attribute.DIR) == null ? false : attr.getAttribute(HTML.Attribute.DIR).toString()
		  .equalsIgnoreCase(ListItemView.decodeString("")))
			{
			this.paintMarker(graphics, rectangle.x + rectangle.width,
			   markerY, rectangle.width, rectangle.height, this, i);
			return;
			}

		// A square is chosen when TYPE matches a decoded constant on an unordered list, or when
		// this list's LIST_STYLE_TYPE matches another constant.
		boolean squareMarker =
		   (attr.getAttribute(HTML.Attribute.TYPE) == null ?
		   false : attr.getAttribute(HTML.Attribute.TYPE).toString().equalsIgnoreCase(ListItemView
		   .decodeString(""))) ? (attr.getAttribute(StyleConstants.NameAttribute) == HTML.Tag.UL) : false;
		squareMarker =
			squareMarker ? true : (this.getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE) == null  ?
			 false : this.getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE).toString()
			 .equalsIgnoreCase(ListItemView.decodeString("")));

		// Right-to-left containers fall back to paintMarker, which positions by the leftToRight
		// flag.
		if (squareMarker && !(this.getContainer() != null
			&& this.getContainer().getComponentOrientation() == ComponentOrientation.RIGHT_TO_LEFT))
			this.paintSquareMarker(graphics, i, rectangle, markerY);
		else
			this.paintMarker(graphics, rectangle.x, markerY, rectangle.width,
			 rectangle.height, this, i);
		}

	/**
	 * Called by the superclass for each child. It draws the marker first and then, unless
	 * paintChildSafely set paintingChild, the child itself. The branching follows paintListMarker,
	 * with a numbered-list check in front.
	 */
	protected void paintChild(Graphics graphics, Rectangle rectangle, int i)
		{
		AttributeSet attr = getElement().getAttributes();
		// LIST_NUMBERING is a CssProperty of this program; when it matches, number text replaces
		// every other marker kind.
		boolean numbered = this.getAttributes().getAttribute(CssProperty.LIST_NUMBERING) == null ?
			false : this.getAttributes().getAttribute(CssProperty.LIST_NUMBERING).toString()
			.equalsIgnoreCase(ListItemView.decodeString(""));

		if (numbered)
			{
			this.paintNumberMarker(graphics, i, rectangle, getMarkerY(i, rectangle));
			}
		else if ((attr.getAttribute(HTML.Attribute.TYPE) == null
			|| attr.getAttribute(HTML.Attribute.TYPE).equals(ListItemView.decodeString("")))
			&& attr.getAttribute(StyleConstants.NameAttribute) == HTML.Tag.UL)
			{
			((Graphics2D)graphics).setRenderingHint
				(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
			int markerY = getMarkerY(i, rectangle);
			AttributeSet itemAttr = this.getView(i).getAttributes();

			// Unlike paintListMarker, right-edge placement here also requires a non-right-to-left
			// container and adds no margin offset.
			if ((attr.getAttribute(HTML.Attribute.DIR) == null ? false : attr.getAttribute(HTML.Attribute.DIR).toString()
			  .equalsIgnoreCase(ListItemView.decodeString("")))
				&& this.getContainer().getComponentOrientation() != ComponentOrientation.RIGHT_TO_LEFT)
				{
				if (!(itemAttr.getAttribute(CSS.Attribute.DISPLAY) != null
					&& itemAttr.getAttribute(CSS.Attribute.DISPLAY).toString()
					.equalsIgnoreCase(ListItemView.decodeString(""))))
					this.paintMarker(graphics, rectangle.x + rectangle.width, markerY,
					 rectangle.width, rectangle.height, this, i);
				}
			else
				{
				boolean squareMarker = this.getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE) == null ?
				   false : this.getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE).toString()
				   .equalsIgnoreCase(ListItemView.decodeString(""));

				if (squareMarker)
					{
					if (getContainer() != null && this.getContainer()
					   .getComponentOrientation() == ComponentOrientation.RIGHT_TO_LEFT)
						this.paintMarker(graphics, rectangle.x, markerY,
						 rectangle.width, rectangle.height, this, i);
					else
						this.paintSquareMarker(graphics, i, rectangle, markerY);
					}
				else if (itemAttr.getAttribute(CSS.Attribute.DISPLAY) != null
					&& itemAttr.getAttribute(CSS.Attribute.DISPLAY).toString()
					.equalsIgnoreCase(ListItemView.decodeString("")))
					{
					// this item gets no marker
					}
				else if ((attr.getAttribute(HTML.Attribute.TYPE) == null
					|| attr.getAttribute(HTML.Attribute.TYPE).equals(ListItemView.decodeString("")))
					&& attr.getAttribute(StyleConstants.NameAttribute) == HTML.Tag.UL)
					{
					if (this.getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE) != null
						&& this.getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE).toString()
						.equalsIgnoreCase(ListItemView.decodeString(""))
						&& this.getContainer() != null
						&& this.getContainer().getComponentOrientation() != ComponentOrientation.RIGHT_TO_LEFT)
						{
						if (this.getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_IMAGE) == null
							&& itemAttr.getAttribute(CSS.Attribute.LIST_STYLE_IMAGE) == null)
							{
							boolean noMarker =
								(this.getAttributes().getAttribute(CSS.Attribute.LIST_STYLE) != null
								&& this.getAttributes().getAttribute(CSS.Attribute.LIST_STYLE).toString()
								.indexOf(ListItemView.decodeString("")) != -1)
								|| (itemAttr.getAttribute(CSS.Attribute.LIST_STYLE_TYPE) != null
								&& itemAttr.getAttribute(CSS.Attribute.LIST_STYLE_TYPE).toString()
								.indexOf(ListItemView.decodeString("")) != -1)
								|| (itemAttr.getAttribute(CSS.Attribute.DISPLAY) != null
								&& itemAttr.getAttribute(CSS.Attribute.DISPLAY).toString()
								.equalsIgnoreCase(ListItemView.decodeString("")))
								|| (this.getAttributes().getAttribute(CSS.Attribute.DISPLAY) != null
								&& this.getAttributes().getAttribute(CSS.Attribute.DISPLAY).toString()
								.equalsIgnoreCase(ListItemView.decodeString("")))
								|| CssLayoutUtil.hidesListMarker(this.getView(i), this.getStyleSheet())
								|| CssLayoutUtil.isHidden(this.getView(i), this.getStyleSheet());
							if (!noMarker)
								this.paintDiscMarker(graphics, i, rectangle, markerY);
							}
						else if (itemAttr.getAttribute(CSS.Attribute.LIST_STYLE_IMAGE) != null)
							this.paintImageMarker(graphics, i, rectangle, markerY,
							 itemAttr.getAttribute(CSS.Attribute.LIST_STYLE_IMAGE).toString());
						else
							this.paintMarker(graphics, rectangle.x, markerY,
							 rectangle.width, rectangle.height, this, i);
						}
					else if (this.getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE) != null
						&& this.getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE).toString()
						.equalsIgnoreCase(ListItemView.decodeString(""))
						&& this.getContainer() != null
						&& this.getContainer().getComponentOrientation() != ComponentOrientation.RIGHT_TO_LEFT)
						this.paintCircleMarker(graphics, i, rectangle, markerY);
					else
						this.paintMarker(graphics, rectangle.x, markerY,
						 rectangle.width, rectangle.height, this, i);
					}
				else if (itemAttr.getAttribute(CSS.Attribute.LIST_STYLE_TYPE) != null
					&& itemAttr.getAttribute(CSS.Attribute.LIST_STYLE_TYPE).toString()
					.indexOf(ListItemView.decodeString("")) != -1)
					{
					// this item gets no marker
					}
				else if (this.getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE) == null
					|| this.getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE).toString()
					.indexOf(ListItemView.decodeString("")) == -1)
					this.paintMarker(graphics, rectangle.x, markerY,
					 rectangle.width, rectangle.height, this, i);
				}
			((Graphics2D)graphics).setRenderingHint
				(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_DEFAULT);
			}
		else if ((attr.getAttribute(HTML.Attribute.TYPE) == null
			|| attr.getAttribute(HTML.Attribute.TYPE).equals(ListItemView.decodeString("")))
			&& attr.getAttribute(StyleConstants.NameAttribute) == HTML.Tag.UL
			&& getContainer().getComponentOrientation() != ComponentOrientation.RIGHT_TO_LEFT)
			{
			((Graphics2D)graphics).setRenderingHint
				(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
			this.paintCircleMarker(graphics, i, rectangle, getMarkerY(i, rectangle));
			((Graphics2D)graphics).setRenderingHint
				(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_DEFAULT);
			}
		else
			{
			// Remaining lists use the same DIR, square and generic choice as the end of
			// paintListMarker.
			int markerY = getMarkerY(i, rectangle);

			if (attr.getAttribute(HTML.Attribute.DIR) == null ? false : attr.getAttribute(HTML.Attribute.DIR).toString()
			  .equalsIgnoreCase(ListItemView.decodeString("")))
				{
				this.paintMarker(graphics, rectangle.x + rectangle.width,
				   markerY, rectangle.width, rectangle.height, this, i);
				}
			else
				{
				boolean squareMarker =
				   (attr.getAttribute(HTML.Attribute.TYPE) == null ?
				   false : attr.getAttribute(HTML.Attribute.TYPE).toString().equalsIgnoreCase(ListItemView
				   .decodeString(""))) ? (attr.getAttribute(StyleConstants.NameAttribute) == HTML.Tag.UL) : false;
				squareMarker =
					squareMarker ? true : (this.getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE) == null  ?
					 false : this.getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE).toString()
					 .equalsIgnoreCase(ListItemView.decodeString("")));

				if (squareMarker && !(this.getContainer() != null
					&& this.getContainer().getComponentOrientation() == ComponentOrientation.RIGHT_TO_LEFT))
					this.paintSquareMarker(graphics, i, rectangle, markerY);
				else
					this.paintMarker(graphics, rectangle.x, markerY, rectangle.width,
					 rectangle.height, this, i);
				}
			}

		// when called from paintChildSafely only the marker is painted
		if (!this.paintingChild)
			super.paintChild(graphics, rectangle, i);
		}

		/**
		 * Draws a 5-pixel filled square left of an LI item. Positioning is shared with the number,
		 * image, disc and circle painters. Start from the allocation's x and the given markerY. If
		 * the item's first child is a P or implied paragraph with content, take y and height from
		 * the allocation of its first row's first child, take the row's Y alignment, and shift x
		 * by a ParagraphBoxView's specified width.
		 */
		void paintSquareMarker(Graphics g, int listIndex, Rectangle allocation, int markerY)
			{
			AttributeSet viewAttributes;

			View view = this.getView(listIndex);
			viewAttributes = view.getElement().getAttributes();

			// Only LI children get a marker; other children are skipped.
			if(viewAttributes.getAttribute(StyleConstants.NameAttribute) ==
								  HTML.Tag.LI)
					{
					int x = allocation.x;
					int y = markerY;
					int h = allocation.height;
					int markerOffset = 5;
					float y_alignment = 0.0f;
					if (view.getViewCount() > 0)
					{
			      View inside = view.getView(0);
			  		Object insideTag =
						inside.getElement().getAttributes()
							   .getAttribute(StyleConstants.NameAttribute);
  					if ( (insideTag == HTML.Tag.P) || (insideTag == HTML.Tag.IMPLIED) )
  						{
  			    	if (inside.getViewCount() > 0)
  			      {
  				      Shape insideAlloc = view.getChildAllocation(0, allocation);
  				      if (insideAlloc != null)
  				      {
  				       	insideAlloc = inside.getView(0).getChildAllocation(0, insideAlloc);
  				       	if (insideAlloc != null)
  				        {
  				       		Rectangle r;
  				       		if (insideAlloc instanceof Rectangle)
  				       		r = (Rectangle)insideAlloc;
  				        	else
  				        		r = insideAlloc.getBounds();

  				        	y_alignment = inside.getView(0).getAlignment(View.Y_AXIS);
  				        	if(inside.getView(0) != null)
  				         		if(inside.getView(0) instanceof ParagraphBoxView)
  						      			x += ((ParagraphBoxView)inside.getView(0)).getSpecifiedWidth();

  				        	y = r.y;
  				        	h = r.height;
  				        }
  				      }
  			      }
  						}
						}

					// Moves the marker down toward the text row but never above y. Example: y=100,
					// h=20 and alignment 0.5 give 100+10-5=105; alignment 0 gives 95, so y stays
					// 100.
					y = Math.max(y, y + (int)(y_alignment * h ) - markerOffset);
					// Puts the square's left edge 10 pixels left of x, leaving a 5-pixel gap
					// before the text; this painter has no right-to-left shift.
					x -= (markerOffset + 5);

			   	String colorString = null;
			   	AttributeSet as = this.getAttributes();
				 	// A defined CSS color is parsed by the style sheet. If parsing yields null,
				 	// colorString is still set, so the fallback below does not run and the
				 	// graphics keeps its current color.
				 	if ((as.getAttribute(CSS.Attribute.COLOR) != null) &&
  			as.isDefined
					(CSS.Attribute.COLOR)) {

			   	  colorString = as.getAttribute(CSS.Attribute.COLOR).toString();
				Color c = this.getStyleSheet().stringToColor(colorString);
				if (c != null)
					g.setColor(c);
				}
				// Without a CSS color the foreground attribute is used, and black when that is
				// absent.
				if (colorString == null)
			  		{
			   	if (StyleConstants.getForeground(this.getAttributes()) != null)
			   		{
			  		g.setColor(StyleConstants.getForeground(this.getAttributes()));
			  		}
			  	else
			  		{
			  		g.setColor(Color.black);
			   		}
			  	}
				// Like the other shape painters, the square is drawn 2 pixels above the computed
				// y.
				g.fillRect(x, y - 2, markerOffset, markerOffset);
        }
      }

  /**
   * Draws number text left of the item, or at the right edge when leftToRight is false.
   * toNumberText builds the text from the child index plus startIndex, and positioning follows the
   * shared rule of the square painter.
   */
  void paintNumberMarker(Graphics g, int listIndex, Rectangle allocation, int markerY)
  	{
    AttributeSet viewAttributes;

    View view = this.getView(listIndex);
    viewAttributes = view.getElement().getAttributes();

    if(viewAttributes.getAttribute(StyleConstants.NameAttribute) == HTML.Tag.LI)
			{
  		int x = allocation.x;
      int y = markerY;
      int h = allocation.height;
      int markerOffset = 5;
      float y_alignment = 0.0f;
      if (view.getViewCount() > 0)
      	{
        View inside = view.getView(0);
        Object insideTag =
          inside.getElement().getAttributes()
             .getAttribute(StyleConstants.NameAttribute);
        if ( (insideTag == HTML.Tag.P) || (insideTag == HTML.Tag.IMPLIED) )
      		{
      	if (inside.getViewCount() > 0)
      		{
      		Shape insideAlloc = view.getChildAllocation(0, allocation);
      		if (insideAlloc != null)
      			{
            insideAlloc = inside.getView(0).getChildAllocation(0, insideAlloc);
            if (insideAlloc != null)
            	{
            	Rectangle r;
              if (insideAlloc instanceof Rectangle)
                r = (Rectangle)insideAlloc;
              else
              	r = insideAlloc.getBounds();

              y_alignment = inside.getView(0).getAlignment(View.Y_AXIS);
              if(inside.getView(0) != null)
              	if(inside.getView(0) instanceof ParagraphBoxView)
              	 x += ((ParagraphBoxView)inside.getView(0)).getSpecifiedWidth();

              y = r.y;
              h = r.height;
              }
            }
          }
        }
      }

    String str = null;
    {
    AttributeSet attr = this.getAttributes();
   	if ((attr.getAttribute(CSS.Attribute.COLOR) != null) &&
    attr.isDefined(CSS.Attribute.COLOR))
    	{
      str = attr.getAttribute(CSS.Attribute.COLOR).toString();
   	Color c = this.getStyleSheet().stringToColor(str);
    if (c != null)
    	g.setColor(c);
    	}
    }

    if (str == null)
    	{
    	if (StyleConstants.getForeground(this.getAttributes()) != null)
    		{
      	g.setColor(StyleConstants.getForeground(this.getAttributes()));
      	}
    	else
    		{
      	g.setColor(Color.black);
    		}
    	}

    y = Math.max(y, y + (int)( (y_alignment * (float)h) ) - markerOffset);

    // Child index 0 with startIndex 1 yields the text for 1; a literal is appended to every
    // number.
    str = String.valueOf(toNumberText(listIndex + startIndex)) + "";

    Font font = this.getStyleSheet().getFont(this.getAttributes());

    g.setFont(font);
    // Horizontal placement needs font metrics; without a font the text is drawn at x unchanged.
    // Example: x=50, text width 20 and allocation width 300. Left-to-right, x becomes 50-30=20;
    // right-to-left, it then gains 300+30 and lands at 350, the allocation's right edge.
    if(font != null)
    	{
    	FontMetrics fontMetrics = (Toolkit.getDefaultToolkit()).getFontMetrics(font);
    	int ascent = fontMetrics.getAscent();

    	x -= fontMetrics.stringWidth(str) + 10;
    	x += (this.leftToRight ? 0 : (allocation.width + fontMetrics.stringWidth(str) + 10));
    	// Half the ascent moves the baseline down so the text sits around the computed y.
    	y += ascent / 2;
    	}

    	g.drawString(str, x, y - 2);
    	}
  	}

		/**
		 * Stores the START attribute of the view's element into startIndex when it is a String
		 * holding an integer. A missing or unparsable value leaves the previous startIndex, so a
		 * start value once read persists across paints.
		 */
		void readStartAttribute(View view)
    		{
    		// Marked as read before any early return, so computeOrdinal does not retry on a view
    		// without an element or attributes.
    		startRead = true;

      Element curElem = view.getElement();

      if (curElem == null)
        return;

      AttributeSet attr = curElem.getAttributes();
      if (attr == null)
        return ;
      Object obj;
      if (attr.isDefined(HTML.Attribute.START) &&
          (obj = attr.getAttribute(HTML.Attribute.START)) != null)
        if (obj instanceof String)
          {
        	{
        	try
              	{
              	startIndex = Integer.parseInt((String)obj);
              	}
                  catch (NumberFormatException _ex) {}
                  }
            }
    }

    /**
     * Builds number text recursively. The exact values 0 to 10, 100, 1000, 10000 and 100000000 map
     * to fixed strings. Values from 11 to 99 and from 101 to 999 are split into digits whose texts
     * are joined with literals, and anything else returns a fixed string.
     */
    String toNumberText(int num)
    	{
    	switch(num)
    		{
    		case 0:
    			return "";

          case 1:
            return "";

          case 2:
            return "";

          case 3:
            return "";

          case 4:
            return "";

          case 5:
            return "";

          case 6:
            return "";

          case 7:
            return "";

          case 8:
            return "";

          case 9:
            return "";

          case 10:
            return "";

          case 100:
            return "";

          case 1000:
            return "";

          case 10000:
            return "";

          case 100000000:
            return "";
        }

      // Two-digit case, 11 to 99. Example: 45 gives tens 45/10 - (45%10)/10 = 4 - 0 = 4 and units
      // 45 - 40 = 5. A zero units digit, as in 70, uses the tens text and a literal only.
      if(num < 100  ? num > 10 : false)
        {
        int tens = num / 10 - num % 10 / 10;
        int units = num - tens * 10;
        if(units == 0)
        	return String.valueOf(toNumberText(tens)) + "";

       	return String.valueOf(toNumberText(tens)) + "" +  String.valueOf(toNumberText(units));
       	}

     	// Of the remaining values, those at or below 100 are only negatives; they, and unlisted
     	// values of 1000 or more, get a fixed string.
     	if(num >= 1000  ? true : num <= 100)
     		{
     	return "";
       	}

     	// Three-digit split. Example: 305 gives hundreds 3, tens (305-300)/10 = 0 and units 5,
     	// which takes the tens==0 branch. 320 takes the units==0 branch, and 300 uses the hundreds
     	// text alone.
     	int hundreds = num / 100 - num % 100 / 100;
      int tens = (num - hundreds * 100) / 10 - (num - hundreds * 100) % 10 / 10;
      int units = num - hundreds * 100 - tens * 10;
      if(units == 0 ?	tens == 0 : false)
      	return String.valueOf(toNumberText(hundreds)) + "";

     	if(tens == 0)
     		return String.valueOf(toNumberText(hundreds)) + "" + "" + String.valueOf(toNumberText(units));

     	if(units == 0)
     		return String.valueOf(toNumberText(hundreds)) + "" + String.valueOf(toNumberText(tens)) + "";

     	return String.valueOf(toNumberText(hundreds)) + "" + String.valueOf(toNumberText(tens)) + "" + String.valueOf(toNumberText(units));
    	}

	/**
	 * Loads the image named by a list-style-image value, resolved against the style sheet base,
	 * and draws it beside an LI item using the shared positioning. The image width replaces the
	 * fixed 5-pixel marker size, and AWT reports -1 while that width is not yet known. Any
	 * failure, including a malformed URL, is caught and nothing is drawn.
	 */
	void paintImageMarker(Graphics g, int listIndex, Rectangle allocation, int markerY, String imageSrc)
    			{
    			try
        			{
        			URL url = new URL(((RenderFlags)this.getElement().getDocument()).getStyleSheet
        				().getBase(), CssLayoutUtil.extractUrl(imageSrc));

          ImageIcon img = new ImageIcon(url);

    			View view = this.getView(listIndex);
    			AttributeSet viewAttributes = view.getElement().getAttributes();

    			if(viewAttributes.getAttribute(StyleConstants.NameAttribute) ==
										  HTML.Tag.LI)
        			{
            	int x = allocation.x;
              	int y = markerY;
              	int h = allocation.height;
              	float y_alignment = 0.0F;
              	int markerOffset = img.getImage().getWidth(this.getContainer());
              	if (view.getViewCount() > 0) 	{
              		View inside = view.getView(0);
              		Object insideTag =
                inside.getElement().getAttributes()
                   .getAttribute(StyleConstants.NameAttribute);
              			if ((insideTag == HTML.Tag.P) || (insideTag == HTML.Tag.IMPLIED))
                				{
                			if (inside.getViewCount() > 0) {
                				Shape insideAlloc = view.getChildAllocation(0, allocation);
                				if(insideAlloc != null) {
                					insideAlloc = inside.getView(0).getChildAllocation(0, insideAlloc);
                				}

                  	if(insideAlloc != null) {
                  	Rectangle r;
                    if (insideAlloc instanceof Rectangle)
                      r = (Rectangle)insideAlloc;
                    else
                      r = insideAlloc.getBounds();

                    y_alignment = inside.getView(0).getAlignment(View.Y_AXIS);
                    if(inside.getView(0) != null)
                      if(inside.getView(0) instanceof ParagraphBoxView)
                        x += ((ParagraphBoxView)inside.getView(0)).getSpecifiedWidth();

                    y = r.y;
                    h = r.height;
                  	}
                }
              }
            }
        			y = Math.max
        			  (y, y + (int)( (y_alignment * (float)h) ) - markerOffset);
        			   // The image's left edge ends its width plus 5 pixels left of x. For
        			   // right-to-left layouts, the next line adds the allocation width plus the
        			   // same amount, which moves it to the allocation's right edge.
        			   x -= (markerOffset + 5);

        			   x += (this.leftToRight ? 0 : (allocation.width + markerOffset + 5));
        			   // The container is the image observer, so AWT repaints it as the image
        			   // finishes loading.
        			   g.drawImage(img.getImage(), x, y - 2, this.getContainer());
            }
    			  }
    			  catch (Throwable e)  {}
    			}
    
			/**
			 * Filled 5-pixel circle, positioned like the square but mirrored to the right edge
			 * when leftToRight is false, with the same color rules.
			 */
			void paintDiscMarker(Graphics g, int listIndex, Rectangle allocation, int markerY) {
   			View view = this.getView(listIndex);
    	  	AttributeSet viewAttributes = view.getElement().getAttributes();
    	  	if(viewAttributes.getAttribute(StyleConstants.NameAttribute) == HTML.Tag.LI)
    			{
   				int x = allocation.x;
     			int y = markerY;
     			int h = allocation.height;
     			float y_alignment = 0.0f;
     			int markerOffset = 5;
     			if (view.getViewCount() > 0) {
        		View inside = view.getView(0);
        		Object insideTag =
        		inside.getElement().getAttributes()
        		  .getAttribute(StyleConstants.NameAttribute);
     				if ((insideTag == HTML.Tag.P) || (insideTag == HTML.Tag.IMPLIED))
      				{
       				if (inside.getViewCount() > 0)
       					{
       					Shape insideAlloc = view.getChildAllocation(0, allocation);
         			if (insideAlloc != null) {
         					insideAlloc = inside.getView(0).getChildAllocation(0, insideAlloc);
        					}
           			if (insideAlloc == null)
           				{
               		} else {
               		Rectangle r;
                 		if (insideAlloc instanceof Rectangle)
                     	r = (Rectangle)insideAlloc;
                 	else r = insideAlloc.getBounds();

                 y_alignment = inside.getView(0).getAlignment(View.Y_AXIS);
                 	if(inside.getView(0) != null) {
                   	if(inside.getView(0) instanceof ParagraphBoxView)
                     	x += ((ParagraphBoxView)inside.getView(0)).getSpecifiedWidth();
                 	}

                 	y = r.y;
                 	h = r.height; 	} }	}}
            	y = Math.max
            		(y, y + (int)(y_alignment * h) - markerOffset);
            		x -= (markerOffset + 5);

            // Right-to-left example: after the shift x is x-10, and adding width+10 moves it to
            // x+width.
            x += (this.leftToRight ? 0 : (allocation.width + markerOffset + 5));

            String colorString = null;
            AttributeSet as = this.getAttributes();
          	if ((as.getAttribute(CSS.Attribute.COLOR) != null) &&
              as.isDefined(CSS.Attribute.COLOR))
              	{
              	colorString = as.getAttribute(CSS.Attribute.COLOR).toString();
            		Color c = this.getStyleSheet().stringToColor(colorString);
            		if (c != null)    	g.setColor(c);
              	}
            	if (colorString == null)
              	{
                	if (StyleConstants.getForeground(this.getAttributes()) != null)
            		{
                		g.setColor(StyleConstants.getForeground(this.getAttributes()));
              		}
                	else g.setColor(Color.black);
              	}
            	g.fillOval(x, y - 2, markerOffset, markerOffset);
    			}
  }
  /**
   * Outlined 5-pixel circle with the same positioning and color rules as paintDiscMarker, drawn
   * with drawOval instead of fillOval.
   */
  void paintCircleMarker(Graphics g, int listIndex, Rectangle allocation, int markerY)
  			{
    			View view = this.getView(listIndex);
    			AttributeSet viewAttributes = view.getElement().getAttributes();
    			if(viewAttributes.getAttribute(StyleConstants.NameAttribute) == HTML.Tag.LI) {
        			int x = allocation.x;
              	int y = markerY;
              	int h = allocation.height;
              	float y_alignment = 0.0F;
              	int markerOffset = 5;
              	if (view.getViewCount() > 0) {
              		View inside = view.getView(0);
              		Object insideTag = inside.getElement().getAttributes().getAttribute(
              		  StyleConstants.NameAttribute);
              		if ((insideTag == HTML.Tag.P) || (insideTag == HTML.Tag.IMPLIED))  {
                			if (inside.getViewCount() > 0) {
                				Shape insideAlloc = view.getChildAllocation(0, allocation);
                				if(insideAlloc != null)   {
                  					insideAlloc = inside.getView(0).getChildAllocation(0, insideAlloc);
                  					}
                  					if(insideAlloc == null) {  }
                  					else {
                  						Rectangle r;
                    					if (insideAlloc instanceof Rectangle)
                      					r = (Rectangle)insideAlloc;
                    					else r = insideAlloc.getBounds();

                    				y_alignment = inside.getView(0).getAlignment(View.Y_AXIS);
                    				if(inside.getView(0) != null)
                      				if(inside.getView(0) instanceof ParagraphBoxView)
                        				x += ((ParagraphBoxView) inside.getView(0)).getSpecifiedWidth();

                    				y = r.y;
                    				h = r.height;
                  				  }
                				}
              			}
            	}
            	y = Math.max
            		(y, y + (int)( (y_alignment * (float)h) ) - markerOffset);
            		x -= (markerOffset + 5);

  					x += (this.leftToRight ? 0 : (allocation.width + markerOffset + 5));
  					String colorString = null;
  					AttributeSet as = this.getAttributes();
    				if ((as.getAttribute(CSS.Attribute.COLOR) != null) &&
              as.isDefined(CSS.Attribute.COLOR))	{
              	colorString = as.getAttribute(CSS.Attribute.COLOR).toString();
              	Color c = this.getStyleSheet().stringToColor(colorString);
           	  		if (c != null) { g.setColor(c); }
               		}

            	if (colorString == null) {
              	if (StyleConstants.getForeground(this.getAttributes()) != null)
            		{
              	g.setColor(StyleConstants.getForeground(this.getAttributes()));
                		}
                	else { g.setColor(Color.black); }
            	}

            	g.drawOval(x, y - 2, markerOffset, markerOffset);
            	}
  			}

  /**
   * Returns the y at which the marker for child listIndex should sit, defaulting to the allocation
   * top. When the item's first child is a CssParagraphView with content, P and implied paragraphs
   * add their start margin. Other paragraphs centre the marker on the first row, clamped to the
   * allocation's bottom.
   */
  int getMarkerY(int listIndex, Rectangle allocation)  {
    int markerY = allocation.y;

    View view = this.getView(listIndex);
    int markerHeight = 0;

    // The marker height is the ascent of a plain 12-point font whose name comes from a decoded
    // constant, not from the item's own font.
    Font defaultFont = new Font(ListItemView.decodeString(""), Font.PLAIN, 12);

    if(defaultFont != null)
    	{
    	Toolkit toolkit = Toolkit.getDefaultToolkit();
    	FontMetrics fontMetrics = toolkit.getFontMetrics(defaultFont);
    	markerHeight = (fontMetrics).getAscent();
    	}

     if (view.getViewCount() > 0)   {
     if(view.getView(0) instanceof CssParagraphView)
     	{
       	// The paragraph's start margin is the offset used for P and implied paragraphs.
       	int firstLine = ((CssParagraphView)view.getView(0)).computeMarginStart();
       	View inside = view.getView(0);
       	// Allocations are cast directly to Rectangle, so the child views must return Rectangle
       	// allocations.
       	Rectangle r = (Rectangle)view.getChildAllocation(0, allocation);
       	if (inside.getViewCount() > 0) {
      		inside.getView(0);
       		Rectangle innerAlloc = (Rectangle)inside.getChildAllocation(0, r);
       		AttributeSet attr = inside.getElement().getAttributes();
       		Object insideTag = attr.getAttribute(StyleConstants.NameAttribute);
      		if(insideTag == HTML.Tag.P || insideTag == HTML.Tag.IMPLIED) {
       			markerY = allocation.y + firstLine;
      			} else if (innerAlloc.height > markerHeight) {
           		// Example: a row at y=40 with height 30 and an ascent of 12 gives 40+15-6=49,
           		// unless the allocation ends earlier.
           		markerY = Math.min( innerAlloc.y + innerAlloc.height/2 - markerHeight/2,
            				allocation.y + allocation.height);
           		} else markerY = innerAlloc.y;
    				}
     				}
    			}
    	return markerY;
    	}

	/**
	 * Draws the marker for child listIndex of view from its list-style-type: the loaded bullet
	 * icon, a shape for the shape styles, or ordinal text for the five numbering styles. Non-LI
	 * children and unknown styles get nothing. x, y, width and height describe the item box and
	 * are refined from its first paragraph row, as in the other painters.
	 */
	public void paintMarker(Graphics g, float x, float y, float width, float height, View view, int listIndex)
		{
    	View item = view.getView(listIndex);
    	Object type = item.getElement().getAttributes().getAttribute(
    		StyleConstants.NameAttribute);
    	if (!(type instanceof HTML.Tag))
      		{
      		return;
      		}

     	if(type != HTML.Tag.LI)
      		return;

     	// Y alignment of the first row; the icon, shape and letter painters use it to drop the
     	// marker toward the text.
     	float space_above = 0.0F;

     	if(item.getViewCount() > 0)
     		{
     		View inside = item.getView(0);
     		Object insideTag = inside.getElement().getAttributes().getAttribute(
      		StyleConstants.NameAttribute);
      	if ( (insideTag == HTML.Tag.P) || (insideTag == HTML.Tag.IMPLIED) )
				{
				if (inside.getViewCount() > 0)  {
					// The float box is copied into childBounds so that the item can compute its
					// child allocation from it.
					this.childBounds.setBounds((int)x, (int)y, (int)width, (int)height);
					Shape insideAlloc = item.getChildAllocation(0, this.childBounds);

					if(insideAlloc != null) {
					insideAlloc = inside.getView(0).getChildAllocation(0, insideAlloc);
					if(insideAlloc != null)  {
						Rectangle r;
						if (insideAlloc instanceof Rectangle)
          	r = (Rectangle)insideAlloc;
						else r = insideAlloc.getBounds();

						space_above = inside.getView(0).getAlignment(View.Y_AXIS);
						if(inside.getView(0) != null)
							if(inside.getView(0) instanceof ParagraphBoxView)
							  x += ((ParagraphBoxView)inside.getView(0)).getSpecifiedWidth();
						y = r.y;
						height = r.height;
      					}
      				}
    				}
    			}
    		}
    	// A loaded bullet image takes priority over any list-style-type and skips the font, color
    	// and antialiasing setup.
    	if(this.bulletIcon != null)
			{
			this.paintBulletIcon(g, (int)x, (int)y, (int)width, (int)height, space_above, view.getContainer());
			return;
			}

    // The style is looked up on the item first, then on its parent, as getListStyleType describes.
    String listStyle = this.getListStyleType(item);

    // Font and color come from the document's reading of the item's attributes, with black as the
    // fallback color.
    Font font = ((StyledDocument) item.getDocument())
    				.getFont(item.getAttributes());

   	if (font != null)
    	g.setFont(font);

   	Color fg = ((StyledDocument) item.getDocument())
    				.getForeground(item.getAttributes());
   	if(fg == null)
    	{
    	g.setColor(Color.black);
    	} else {
    			g.setColor(fg);
    	    }
    	
    	((Graphics2D)g).setRenderingHint
    		(RenderingHints.KEY_ANTIALIASING,
    		RenderingHints.VALUE_ANTIALIAS_ON);

   	// Four style values lead to paintShapeMarker, which picks a square, an outlined circle or a
   	// filled circle itself. The next five lead to paintLetterMarker with a control char selecting
   	// decimal, lower or upper alphabetic, or lower or upper Roman.
   	if(listStyle.equals(ListItemView.decodeString("")) || listStyle.equals(ListItemView.decodeString(""))
   		|| listStyle.equals(ListItemView.decodeString("")))
    	{
    	this.paintShapeMarker(g, listStyle, (int)x, (int)y, (int)width, (int)height, space_above);
    	} else if(listStyle.equals(ListItemView.decodeString("")))	{
    			this.paintShapeMarker(g, listStyle, (int)x, (int)y,
    			 (int)width, (int)height, space_above);	}
    		else
    			if(listStyle.equals(ListItemView.decodeString(""))) {
    			this.paintLetterMarker(g, '1', (int)x, (int)y, (int)width, (int)height, space_above,
    				this.computeOrdinal(view, listIndex));} else
    			  	if(listStyle.equals(ListItemView.decodeString(""))) {
    			this.paintLetterMarker(g, 'a', (int)x, (int)y, (int)width, (int)height, space_above,
    				this.computeOrdinal(view, listIndex));} else if(listStyle.equals
    			  		(ListItemView.decodeString("")))	{
    			this.paintLetterMarker(g, 'A', (int)x, (int)y, (int)width, (int)height, space_above,
    				this.computeOrdinal(view, listIndex));} else
    			       	if(listStyle.equals(ListItemView.
    			       		decodeString("")))	{
    			this.paintLetterMarker(g, 'i', (int)x, (int)y, (int)width, (int)height, space_above,
    				this.computeOrdinal(view, listIndex));} else
    			       		if(listStyle.equals
    			       	(ListItemView.decodeString(""))) {
    			this.paintLetterMarker(g, 'I', (int)x, (int)y, (int)width, (int)height, space_above,
    				this.computeOrdinal(view, listIndex));}

    	((Graphics2D)g).setRenderingHint
    		(RenderingHints.KEY_ANTIALIASING,
    			RenderingHints.VALUE_ANTIALIAS_DEFAULT);
    		}

    /**
     * Computes the display number of child posInParent by walking backward through the children of
     * the parent element. Non-LI children are not counted. The first LI found, starting with the
     * item itself, whose VALUE parses as an integer anchors the count; if none is found,
     * startIndex does.
     */
    private int computeOrdinal(View v, int posInParent)
			{
      int l = posInParent;
      if(!(this.startRead))
        this.readStartAttribute(v);

      // Example: an LI at 0 and a non-LI at 1 before an LI at 2, no VALUE and startIndex 1: l
      // drops to 1, so the result is 2. Example: four LI items, VALUE "10" at index 1 and
      // posInParent 3: the walk reaches i=1 and returns (3-1)+10 = 12.
      for(int i = posInParent;
      		(i >= 0); i--)  {
            // Element children are indexed with the view index, so views and elements must line up
            // one to one.
            AttributeSet attr = v.getElement().getElement(i)
              .getAttributes();
            Object name = attr.getAttribute(StyleConstants.NameAttribute);
            if(name != HTML.Tag.LI)
            	{
            	// only list items are counted
            	l--;
            	continue;
            	}
            Object value = attr.getAttribute(HTML.Attribute.VALUE);
            // A VALUE that does not parse as an integer is ignored and the walk continues.
            if(value instanceof String)	{
            	try
            		{
            		return ((l - i) + Integer.parseInt((String) value));
            		}
            	catch (NumberFormatException _ex) {}
        }
       		}

       return (l + startIndex);
    }

    /**
     * Places the icon left of x by its width plus markerGap, or right of the box when leftToRight
     * is false; rightToLeft adds twice the gap plus twice the icon width. Example: x=100, icon
     * width 8 and gap 5 give 87, or 87+10+16=113 with rightToLeft. Vertically, it drops by
     * align*height minus the icon height, but never above y.
     */
    void paintBulletIcon(Graphics g, int x, int y, int width, int height, float align, Component c)
    		{
    			int markerX = x - this.bulletIcon.getIconWidth() - markerGap;
    			markerX = (this.leftToRight ? markerX : (x + width + markerGap + this.bulletIcon.getIconWidth()));
    			markerX += (this.rightToLeft ? (2 * markerGap + 2 * this.bulletIcon.getIconWidth()) : 0);
    			int markerY = y;
    			markerY = Math.max(markerY, markerY + (int) (align * height) - this.bulletIcon.getIconHeight());
    			this.bulletIcon.paintIcon(c, g, markerX, markerY);

    }

    /**
     * Same placement as paintBulletIcon with a 5-pixel marker: x=100 gives 90, or 110 with
     * rightToLeft. The format is compared with two decoded constants, giving a filled square or an
     * outlined circle; any other format becomes a filled circle.
     */
    void paintShapeMarker(Graphics g, String format, int x, int y, int width, int height, float align)
    	{
    			int markerOffset = 5;
    			int markerX = x - markerGap - markerOffset;
    			markerX = (this.leftToRight ? markerX : (x + width + markerGap + markerOffset));
    			markerX += (this.rightToLeft ? (2 * markerGap + 2 * markerOffset) : 0);
    			int markerY = y;
    			markerY = Math.max(markerY, markerY + (int) (align * height) - markerOffset);
    			if(format.equals(ListItemView.decodeString("")))
    				{
    				g.fillRect(markerX, markerY, markerOffset, markerOffset);
    				} else if(format.equals(ListItemView.decodeString("")))
    					g.drawOval(markerX, markerY, markerOffset, markerOffset);
    		else
    			g.fillOval(markerX, markerY, markerOffset, markerOffset);
  			}

  		/**
  		 * Draws the formatted ordinal as text, left of x by the text width plus markerGap, or
  		 * right of the box for right-to-left layouts; rightToLeft adds twice the gap plus the text
  		 * width. The baseline is at least one ascent below y, and lower if align*height is larger.
  		 */
  		void paintLetterMarker(Graphics g, char control, int x, int y, int width, int height, float align, int ordinal)
  			{
    			String str = (this.formatOrdinal(ordinal, control));
    			// A literal is put before the text for right-to-left layouts and after it
    			// otherwise.
    			if ((this.leftToRight == false))
    			  str = "" + str;
    			else str = str + "" ;
    			FontMetrics fm = g.getFontMetrics();
    			int stringWidth = fm.stringWidth(str);
    			int markerX = x - stringWidth - markerGap;
    			markerX = (this.leftToRight ? markerX : (x + width + markerGap));
    			markerX += (this.rightToLeft ? (2 * markerGap + stringWidth) : 0);

    			int markerY = Math.max(y + (fm.getAscent()), y + (int) (height * align));

    			g.drawString(str, markerX, markerY);
    			}

    /**
     * Maps a control char to a numbering system: 'A' and 'a' give alphabetic, 'I' and 'i' give
     * Roman, and anything else, including '1', gives decimal. 'I' sets upcase and falls through
     * into the 'i' case. Uppercase forms come from upper-casing the lowercase result.
     */
    String formatOrdinal(int ordinal, char control)
    	{
    		boolean upcase = false;
    		String result;
    		switch(control)
    			{
    			case 65: // 'A'
        			upcase = true;
          		result = toAlphabetic(ordinal);
          		break;

        		case 73: // 'I'
        			upcase = true;
      		case 105: // 'i'
          		result = toRoman(ordinal);
          		break;

        		case 97: // 'a'
          		result = toAlphabetic(ordinal);
          		break;

        		default:
          		result = String.valueOf(ordinal);
        		}
    		if (upcase)
        		result = result.toUpperCase();
    		return result;
    	}

   /**
    * Bijective base-26 lettering: 1 is a and 26 is z. 27 gives toAlphabetic(1)+toAlphabetic(1) =
    * aa, 52 gives a+z = az, and 53 gives b+a = ba. The ordinal-1 shift keeps 26 as a single
    * letter.
    */
   String toAlphabetic(int ordinal)  {
		if(ordinal > 26)
      return String.valueOf(
        String.valueOf(String.valueOf((new StringBuffer()).append(toAlphabetic((ordinal - 1) / 26)).append(toAlphabetic((ordinal - 1) % 26 + 1)))));

    		return String.valueOf((char)(97 + (ordinal - 1)));
    	}

   String toRoman(int ordinal)  {
   		return toRomanAt(0, ordinal);
		}

    /**
     * Splits ordinal into decimal digits recursively, raising order by one for each power of ten.
     * Example: 42 becomes toRomanAt(1, 4) followed by romanDigit(0, 2).
     */
    String toRomanAt(int order, int ordinal)
      {
       if(ordinal < 10)
      	return romanDigit(order, ordinal);

    	return toRomanAt(order + 1, ordinal / 10) + romanDigit(order, ordinal % 10);
      }

    /**
     * digitSymbols[order][0] is the one-symbol for this power of ten and [order][1] is its
     * five-symbol. A 9 takes this order's one-symbol and then the next order's one-symbol, and a 4
     * takes the one-symbol and then the five-symbol. Digits 5 to 8 start with the five-symbol, so
     * 7 gives the five-symbol plus two one-symbols, and 0 gives an empty result.
     */
    String romanDigit(int order, int digit)
      {
       String result = "";
       if(digit == 9)
      	{
      	result = result + digitSymbols[order][0];
      	result = result + digitSymbols[order + 1][0];
      	return result;
      	}

       if(digit == 4)
      		{
      		result = result + digitSymbols[order][0];
      		result = result + digitSymbols[order][1];
      		return result;
      		}

       if(digit >= 5)	{
      		result = result + digitSymbols[order][1];
      		digit -= 5;
      		}
       for(int pos = 0; pos < digit; pos++)
      		{
         result = result + digitSymbols[order][0];
        }

       return result;
      }

    /**
     * Returns the list-style-type text of comp, else that of its parent, else a decoded default.
     * The default is swapped for another decoded constant when the parent element's name equals a
     * third one. The parent must exist when comp has no style of its own.
     */
    public String getListStyleType(View comp)
     {
     	String listStyle = decodeString("");
    	View v = (comp);
    	if(v.getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE) != null)
    			{
    		listStyle  = comp.getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE).toString();
    		return listStyle;
     		}

    	v = comp.getParent();
     	if(v.getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE) != null) {
      	listStyle  = v.getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE).toString();
       return listStyle;
      	}
       	HTMLDocument m_document = (HTMLDocument) v.getDocument();
       	if(v.getElement().getName().equals(decodeString("")))
      	listStyle = decodeString("");
      return listStyle;
     }

    /**
     * Refreshes the superclass properties, then bulletIcon and listPainter. bulletIcon is reloaded
     * only when LIST_STYLE_IMAGE is present and differs from a decoded constant; otherwise the
     * icon from the last load is kept.
     */
    protected void setPropertiesFromAttributes()
      {
     	super.setPropertiesFromAttributes();
     	String imageSrc = (String)getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_IMAGE);
     	if(imageSrc  != null ? !imageSrc.equals(ListItemView.decodeString("")) : false)
     		{
     		ImageIcon img = null;
         	URL url = null;
         	String fileStr = null;
         	try
            	{
            	// The value is split on decoded delimiter characters. fileStr ends as the second
            	// token when there are two or more, the only token when there is one, and null
            	// when there are none.
            	StringTokenizer tk = new StringTokenizer(imageSrc, ListItemView.decodeString(""));
            	fileStr = (tk.hasMoreTokens() ? (tk.nextToken()) : fileStr);
            	fileStr = (tk.hasMoreTokens() ? (tk.nextToken()) : fileStr);
            	// An absolute address loads directly. On a MalformedURLException, fileStr is
            	// resolved against the style sheet base instead, and the icon is cleared if that
            	// also fails or no base exists.
            	url = new URL(fileStr);
            	img  = new ImageIcon(url);
            	bulletIcon = img;
            	} catch (MalformedURLException e) {
            			if (fileStr != null && this.getStyleSheet()  != null ? this.getStyleSheet().getBase()  != null  : false)
            	      		{
            				try
            					{
                  				url = new URL(this.getStyleSheet().getBase(), fileStr);
                  				img  = new ImageIcon(url);
                 	 			bulletIcon = img;
              					} catch (MalformedURLException _ex) {
              						bulletIcon = null; } }
              					else bulletIcon = null; }   }
              			// The painter is fetched when none exists yet or when a relayout is
              			// pending.
              			if(this.listPainter != null  ? this.needsRelayout : true)
              				this.listPainter = this.getStyleSheet().getListPainter(this.getAttributes());
                       }

/**
 * XORs each char with a mask picked by its position modulo 5 from five fixed values. XOR is its
 * own inverse, so applying this twice returns the input.
 */
private static String decodeString(String source)
  {
  char s [] = source.toCharArray();
  for(int i = 0, n = s.length; i < n; i++)
    {
    int offset = i % 5;
    int mask = (offset==0) ? 51 : (offset==1) ? 48 : (offset==2) ? 127 :
       (offset==3) ? 77 : 125;
    s[i] = (char)((int) s[i] ^ mask);
    }
  return new String(s);
  }
}
