/*
 * Draws an HTML horizontal rule that stretches horizontally and has a fixed height. The
 * constructor reads the element's HTML attributes and CSS view attributes into fields for
 * alignment, size, shading, insets and margins. The span, paint and position-mapping methods then
 * rely on those fields. Paint draws either a solid black bar or a two-line shaded rule inside the
 * insets, then draws the background and borders through a cached BackgroundRenderer. The view
 * forces a line break along the x axis, and maps positions to either its start or its end offset.
 */
package obnotia.administration.renderers;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Enumeration;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

/**
 * A horizontal rule view. In the event a size was specified in the tag's
 * attributes or as a CSS height, this value is used as the height of the rule.
 */
public class HorizontalRuleView extends ContentView {

	/**
	 * Creates a typical horizontal rule.
	 * 
	 * @param elem
	 *            the buffer logical element of the rule
	 */
	public HorizontalRuleView(Element elem) {
		super(elem);
		// The fields must be filled before the first layout or paint call, because
		// getPreferredSpan and paint read them.
		setPropertiesFromAttributes();
	}

	/*
	 * Only grows along the x axis.
	 */
	public int getResizeWeight(int axis) {
		if (axis == View.X_AXIS) {
			return 1;
		} else if (axis == View.Y_AXIS) {
			return 0;
		} else {
			return 0;
		}
	}

	/**
	 * The width is nominal; the height is the defined size, if any, or a
	 * default depending on shading, plus the vertical insets.
	 * 
	 * @return the preferred span for the specified axis
	 */
	public float getPreferredSpan(int axis) {

		switch (axis) {

		case View.X_AXIS:
			return 1f;

		case View.Y_AXIS:

			// An explicit size wins. For example, size 3 with top and bottom insets of 2 gives a
			// height of 7.
			if (this.size > 0) {
				return size + topInset + bottomInset;
			}

			// Without a size, an unshaded rule asks for 2 and a shaded one for 1, plus the
			// vertical insets.
			if (this.noShade != null) {
				return 2f + topInset + bottomInset;
			} else {
				return 1f + topInset + bottomInset;
			}

		default:
			throw new IllegalArgumentException(
					new StringBuffer().append(decode("")).append(axis).toString());
		}
	}

	/**
	 * Setup local variables based on attributes.
	 */
	public void setPropertiesFromAttributes() {
		super.setPropertiesFromAttributes();
		try {
			StyleSheet sheet = ((HTMLDocument) getDocument()).getStyleSheet();
			AttributeSet attr = getElement().getAttributes();
			this.viewAttributes = sheet.getViewAttributes(this);
			// Resetting these fields first means a re-read never keeps a size or shade flag from
			// earlier attributes that have since been removed.
			this.alignment = defaultAlignment;
			this.size = 0;
			this.noShade = null;

			Enumeration attributenames = viewAttributes.getAttributeNames();

			while (attributenames.hasMoreElements()) {
				attributenames.nextElement();
			}

			if (this.viewAttributes != null) {
				this.alignment = StyleConstants.getAlignment(viewAttributes);

				this.noShade = (String) attr
						.getAttribute(HTML.Attribute.NOSHADE);
				Object sizevalueobj = attr.getAttribute(HTML.Attribute.SIZE);
				if ((sizevalueobj != null) && sizevalueobj instanceof String) {
					String sizevalue = (String) sizevalueobj;
					// A non-numeric SIZE throws NumberFormatException. The catch below only prints
					// it, so the CSS height, insets and margins are then left as they were.
					this.size = Integer.parseInt(sizevalue);
				}

				// A CSS height is read after the HTML SIZE attribute, so it overrides it.
				Object hr = viewAttributes.getAttribute(CSS.Attribute.HEIGHT);
				if (hr != null) {

					this.size = (int) CssLayoutUtil.parseLength(hr.toString()
							.toString());
				}

				this.topMargin = CssLayoutUtil.getTopMargin(this);
				this.bottomMargin = CssLayoutUtil.getBottomMargin(this);
				this.leftInset = CssLayoutUtil.getLeftInset(this);
				this.rightInset = CssLayoutUtil.getRightInset(this);
				this.topInset = CssLayoutUtil.getTopInset(this);
				this.bottomInset = CssLayoutUtil.getBottomInset(this);
				this.leftMargin = CssLayoutUtil.getLeftMargin(this);
				this.rightMargin = CssLayoutUtil.getRightMargin(this);
			} else {
				// Only these four are cleared here; the top and bottom insets and the side margins
				// keep their previous values.
				this.topMargin = this.bottomMargin = this.leftInset = this.rightInset = 0;
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	private float getFloatAttribute(CSS.Attribute attr, AttributeSet a) {

		Object value = a.getAttribute(attr);

		if (value == null) {
			return 0;
		}

		return CssLayoutUtil.parseLength(value.toString().toString());
	}

	public void paint(Graphics g, Shape a) {
		Rectangle r;
		if (a instanceof Rectangle) {
			r = (Rectangle) a;
		} else {
			r = a.getBounds();
		}

		// The rule starts inside the left inset and is narrowed by both side insets. With r.x 10,
		// r.width 200, left inset 4 and right inset 6, this gives x 14 and width 190.
		int x = r.x + (int) leftInset;
		int y = r.y;
		int width = r.width - (int) (leftInset + rightInset);
		int height = r.height;

		if (size > 0) {
			height = size;
		}

		switch (alignment) {
		case StyleConstants.ALIGN_LEFT:
			x = r.x + (int) leftInset;
			break;

		case StyleConstants.ALIGN_RIGHT:
			// With the numbers above, right alignment gives 10 + 200 - 190 - 6 = 14, and centering
			// gives 10 + 100 - 95 = 15.
			x = r.x + r.width - width - (int) rightInset;

			break;

		case StyleConstants.ALIGN_CENTER:

			x = r.x + r.width / 2 - width / 2;

			break;
		}

		// A no-shade rule is filled to the full height. A shaded rule is always two one-pixel
		// lines, and it ignores height and size.
		if (this.noShade != null) {
			g.setColor(Color.black);
			g.fillRect(x, y, width, height);
		} else {
			Color bg = getContainer().getBackground();
			Color top = Color.darkGray;

			// The light line is light gray on a white or missing background and white on any other
			// background. The dark line is always dark gray.
			if (bg != null) {
				if (bg.equals(Color.white)) {
					top = Color.darkGray;
					bg = Color.lightGray;
				} else {
					top = Color.darkGray;
					bg = Color.white;
				}
			} else {
				bg = Color.lightGray;
			}

			g.setColor(bg);
			g.drawLine(x, y + 1, x + width - 1, y + 1);
			g.setColor(top);
			g.drawLine(x, y, x + width - 1, y);
		}

		// The renderer is rebuilt only when the view's attributes no longer equal the ones it was
		// built from.
		if (this.layoutHelper == null
				|| this.layoutHelper.attributes.equals(getAttributes()) == false) {

			this.layoutHelper = new BackgroundRenderer(getAttributes(),
					((HTMLDocument) getDocument()).getStyleSheet(), this);

		}

		this.layoutHelper.paintBackground(g, r.x + leftInset, r.y, r.width - rightInset
				- leftInset, r.height, this);
		CssLayoutUtil.paintBorders(this, new Rectangle((int) (r.x + leftInset),
				r.y, (int) (r.width - rightInset - leftInset), r.height), g);
	}

	public int getBreakWeight(int axis, float pos, float len) {

		if (axis == View.X_AXIS) {
			// A forced break on the x axis puts the rule on its own line.
			return ForcedBreakWeight;
		} else {
			return 0;
		}
	}

	public View breakView(int axis, int offset, float pos, float len) {

		return null;
	}

	/**
	 * Maps a model position to a zero-width rectangle at the start or end of
	 * the given allocation.
	 * 
	 * @param pos
	 *            the position to convert
	 * @param a
	 *            the allocated region to render into
	 * @return the bounding box of the position, or null if it is outside this
	 *         view
	 */
	public Shape modelToView(int pos, Shape a, Position.Bias b)
			throws BadLocationException {
		int p0 = getStartOffset();
		int p1 = getEndOffset();
		// Both end points count as inside. At the end offset the zero-width caret rectangle sits
		// at the right edge, otherwise at the left edge.
		if ((pos >= p0) && (pos <= p1)) {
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

		// The allocation must be a Rectangle, and the bias array needs at least one slot.
		Rectangle alloc = (Rectangle) a;
		int mid = alloc.x + alloc.width / 2;
		// A point left of the midpoint maps to the start offset with forward bias. A point at or
		// right of the midpoint maps to the end offset with backward bias.
		int compute = x < mid ? -1 : x == mid ? 0 : 1;

		if (compute < 0) {
			bias[0] = Position.Bias.Forward;
			return getStartOffset();

		} else {
			bias[0] = Position.Bias.Backward;
			return getEndOffset();
		}
	}

	private static String decode(final String s) {
		final char[] chars = s.toCharArray();
		boolean first = true;
		for (int index = 0; index < chars.length; first = false) {
			final int key = index % 5;
			chars[index] ^= key == 0 ? 'X'
					: key == 1 ? 'Y' : key == 2 ? 'X' : key == 3 ? 't' : 'I';
			index++;
		}
		return new String(chars);
	}

	/**
	 * This is the cached background painter, created lazily in paint.
	 */
	BackgroundRenderer layoutHelper;

	private float topMargin;
	private float bottomMargin;
	/**
	 * The insets and margins are in pixels, as read through CssLayoutUtil.
	 */
	private float leftInset;
	private float rightInset;
	private float topInset;
	private float bottomInset;
	private float leftMargin;
	private float rightMargin;

	private static final int defaultAlignment = StyleConstants.ALIGN_LEFT;
	private static final int defaultSize = 0;

	private int alignment = defaultAlignment;
	private String noShade = null;
	/**
	 * A size of 0 means no explicit size, so the span and paint methods fall back to their
	 * defaults.
	 */
	private int size = defaultSize;
	private AttributeSet viewAttributes;

}
