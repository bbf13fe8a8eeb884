/*
 * Embeds an HtmlEditor for its element, and when the element carries a src attribute, schedules a
 * SrcAttributeLoader to fill it after creation.
 */
package obnotia.administration.renderers;

import java.awt.Component;

import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.ComponentView;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/**
 * View that embeds an HtmlEditor component for its element.
 */
public class EmbeddedEditorView extends ComponentView {
	
	HtmlEditor editor;
	AttributeSet attributes;
	
	/**
	 * Create a view for the given element.
	 */
	public EmbeddedEditorView(Element elem) {
		super(elem);
	}
	
	public AttributeSet getAttributes() {
		if(attributes == null) {
			// Until the field is set, attributes come from the stylesheet via the document, which
			// must implement RenderFlags.
			return ((RenderFlags)getElement().getDocument()).getStyleSheet().getViewAttributes(this);
		} else return attributes;
	}

	protected Component createComponent() {
		editor = new HtmlEditor(false, false, false, false);
		if(getElement().getAttributes().getAttribute(HTML.Attribute.SRC) != null) {
			// invokeLater defers loading until the editor has been returned and installed; any
			// failure to schedule is ignored.
			try { SwingUtilities.invokeLater(new SrcAttributeLoader(this)); } catch(Throwable t) {}
		}
		return editor;
	}

	public float getMinimumSpan(int axis) {
		return 5;
	}

	public float getMaximumSpan(int axis) {
		return Integer.MAX_VALUE;
	}
}
