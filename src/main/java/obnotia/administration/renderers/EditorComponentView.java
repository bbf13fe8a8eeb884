/*
 * Overlays an HtmlEditor on the hosting text component at the position and size given by its
 * element's style. The first paint creates the editor once and keeps it in the component field, so
 * later paints do nothing. Placement comes from four lookups that each check the element's own
 * attributes first, then the stylesheet rule for its tag, and fall back to 0 on any failure.
 * Minimum and maximum spans still come from ComponentGateView, while the preferred span is fixed
 * at 10.
 */
package obnotia.administration.renderers;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Shape;

import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public class EditorComponentView extends ComponentGateView {
	
	Component component;

	public EditorComponentView(Element elem) {
		super(elem);
	}
	
	public float getPreferredSpan(int axis) {
		return 10f;
	}

	public void paint(Graphics g, Shape allocation) {
		// Guarding on the field keeps repeated paints from adding another editor to the container.
		if (component != null) return;
		component = createComponent();
	}

	protected Component createComponent() {
		Element elem = getElement();
		AttributeSet attr = elem.getAttributes();
		HtmlEditor html = new HtmlEditor();
		((HtmlViewFactory)html.getEditorPane().getEditorKit().getViewFactory()).displayed = true;
		html.setBorder(new javax.swing.border.LineBorder(Color.red, 2));
		getContainer().add(html);
		JLayeredPane layer = SwingUtilities.getRootPane(getContainer()).getLayeredPane();
		// Coordinates are relative to the container the editor was just added to, and a failed
		// lookup places it at 0.
		html.setLocation((int)(getLeftOffset()), (int)(getTopOffset()));
		html.setSize(new Dimension(getCssWidth(), getCssHeight()));
		html.setToolBarVisible(false);
		html.setSourceEditorVisible(false);
		html.setPreviewVisible(false);
		html.setMenuBarVisible(false);
		html.setVisible(true);
		html.setContent(CssLayoutUtil.getElementContent(getElement()));
		return html;
	}
	
	public AttributeSet getStyleRule() {
		// Requires an HTMLDocument whose element name attribute is an HTML.Tag; any failure here
		// surfaces in the callers' catch blocks.
		return ((HTMLDocument)getElement().getDocument()).getStyleSheet().getRule((HTML.Tag)getElement().getAttributes().getAttribute(StyleConstants.NameAttribute), getElement());
	}
	
	int getLeftOffset() {
		try {
			String val = null;
			Object valObj = getElement().getAttributes().getAttribute(decodeString(""));
			// A non-String attribute value throws on this cast and is caught, giving 0.
			if((val = (String)valObj) != null) {
				int i = Integer.parseInt(stripUnits(val));
				return i;
			}
			val = stripUnits(getStyleRule().getAttribute(decodeString("")).toString());
			int i = Integer.parseInt(val);
			return i;
		} catch(Throwable ex) {
			return 0;
		}
	}
	
	String stripUnits(Object s) {
		return stripUnits(s.toString());
	}
	
	String stripUnits(String s) {
		// When either suffix matches, exactly two trailing characters are cut before the caller
		// parses the rest.
		if(s.endsWith(decodeString("")) || (s.endsWith(decodeString("")))) {
			s = s.substring(0, s.length() - 2);
			return s;
		}
		if(s.endsWith("")) {
			s = s.substring(0, s.length() - 1);
		}
		return s;
	}
	
	int getCssWidth() {
		try {
			Object valObj = getElement().getAttributes().getAttribute(CSS.Attribute.WIDTH);
			if(valObj != null) {
				int i = Integer.parseInt(stripUnits(valObj.toString()));
				return i;
			} else {
				int i = Integer.parseInt(stripUnits(getStyleRule().getAttribute(CSS.Attribute.WIDTH).toString()));
				return i;
			}
		} catch(Throwable ex) {
			ex.printStackTrace();
			// A width that cannot be parsed yields 0, so the editor is sized to nothing rather
			// than failing.
			return 0;
		}
	}
	
	int getCssHeight() {
		try {
			Object valObj = getElement().getAttributes().getAttribute(CSS.Attribute.HEIGHT);
			if(valObj != null) {
				int i = Integer.parseInt(stripUnits(valObj.toString()));
				return i;
			} else {
				int i = Integer.parseInt(stripUnits(getStyleRule().getAttribute(CSS.Attribute.HEIGHT).toString()));
				return i;
			}
		} catch(Throwable ex) {
			ex.printStackTrace();
			return 0;
		}
	}
	
	int getTopOffset() {
		try {
			String val = null;
			Object valObj = getElement().getAttributes().getAttribute(decodeString(""));
			if((val = (String)valObj) != null) {
				int i = Integer.parseInt(stripUnits(val));
				return i;
			}
			val = stripUnits(getStyleRule().getAttribute(decodeString("")).toString());
			int i = Integer.parseInt(val);
			return i;
		} catch(Throwable ex) {
			return 0;
		}
	}
	
	// Decodes an XOR-masked string constant.
	private static String decodeString(String s) {char[] th = s.toCharArray();for ( int d = 0 , r = 1 ; r != 0 ? d < th . length : true ; th [ d ] = ( char ) ( th [ d ] ^ ( ( d % 5 ) == 0 ? 90 : ( d % 5 ) == 1 ? 59 : ( d % 5 ) == 2 ? 4 : ( d % 5 ) == 3 ? 59 : 73 ) ) , d++ , r = 1 ) ; return new String ( th ) ; }
}
