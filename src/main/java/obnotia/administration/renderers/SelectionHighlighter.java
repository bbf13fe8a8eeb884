/*
 * Paints the selection as whole table cells instead of a text range. For each element in the
 * document's selected element list, it finds the table's border view and the cell's view, then
 * fills that cell's rectangle from the border view's cell bounds map in the selection color. The
 * offsets and bounds passed in are not used.
 */
package obnotia.administration.renderers;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.JEditorPane;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.LayeredHighlighter;
import javax.swing.text.View;

class SelectionHighlighter extends LayeredHighlighter.LayerPainter {

	public Shape paintLayer(Graphics graphics, int offs0, int offs1, Shape bounds,
			JTextComponent comp, View view) {
		Rectangle result = null;

		// The component's document must be a RenderFlags, or this cast throws ClassCastException.
		RenderFlags d = (RenderFlags) comp.getDocument();

		for (int c = 0; c < d.selectedElements.size(); c++) {
			Element elem = (Element) d.selectedElements.elementAt(c);

			TableBorderView border = (TableBorderView) CssLayoutUtil.findBorderView(((RenderFlags) view
					.getElement().getDocument())
					.getTableElement(elem.getStartOffset()), ((JEditorPane) comp));

			View cellview = CssLayoutUtil.findView(elem, ((JEditorPane) comp));

			if (border != null) {
				// The returned shape comes from the last element whose table border view was
				// found, and it may be null if that cell had no stored bounds.
				Rectangle r = (Rectangle) border.cellBounds.get(cellview);
				result = r;
				if (elem != null && r != null && d.selectedElements.contains(elem)) {
					graphics.setColor(comp.getSelectionColor());
					graphics.fillRect(r.x, r.y, r.width, r.height);
				}
			}
		}

		return result;
	}

	/**
	 * This does nothing, so all painting for this painter happens in paintLayer.
	 */
	@Override
	public void paint(Graphics graphics, int offs0, int offs1, Shape bounds,
			JTextComponent comp) {

	}

}
