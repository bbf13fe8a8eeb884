/*
 * A Swing HTML paragraph view that adds no behavior of its own.
 */
package obnotia.administration.renderers;

import javax.swing.text.Element;
import javax.swing.text.html.ParagraphView;

public class ParagraphViewImpl extends ParagraphView {

	public ParagraphViewImpl(Element elem) {
		super(elem);
	}
}
