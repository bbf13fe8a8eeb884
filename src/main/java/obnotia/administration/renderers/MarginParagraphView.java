package obnotia.administration.renderers;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.CSS;
import javax.swing.text.html.ParagraphView;

/**
 * A view implementation representing an HTML paragraph that can report its
 * CSS top margin.
 */
public class MarginParagraphView extends ParagraphView {

	/**
	 * Create a new paragraph view using provided logical text element.
	 * 
	 * @param elem
	 *            the logical buffer element
	 */
	public MarginParagraphView(Element elem) {
		super(elem);
	}

	public int getTopMargin() {

		return getAttributes().getAttribute(CSS.Attribute.MARGIN_TOP) == null ? 0
				: getAttributes().isDefined(CSS.Attribute.MARGIN_TOP) ? (int) CssLayoutUtil
						.parseLength(getAttributes()
								.getAttribute(CSS.Attribute.MARGIN_TOP)
								.toString())
								: 0;
	}

	protected void setInsets(final short top, final short left,
			final short bottom, final short right) {
		super.setInsets(top, left, bottom, right);

	}
}
