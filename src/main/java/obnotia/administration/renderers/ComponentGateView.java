/*
 * Keeps an element out of sight in a text view: it paints nothing and reports itself invisible,
 * and its spans are zero unless the hosting text component was editable when the view was
 * attached.
 */
package obnotia.administration.renderers;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.Shape;

import javax.swing.text.ComponentView;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.View;

public class ComponentGateView extends ComponentView {
	
	private boolean editable = false;
	
	ComponentGateView(Element elem) {
		super(elem);
	}

	public float getMinimumSpan(int axis) {
		if(!editable) return 0;
		else return super.getMinimumSpan(axis);
	}

	public float getPreferredSpan(int axis) {
		if(!editable) return 0;
		else return super.getPreferredSpan(axis);
	}

	public float getMaximumSpan(int axis) {
		if(!editable) return 0;
		else return super.getMaximumSpan(axis);
	}

	public void paint(Graphics g, Shape allocation) {
		// don't render anything
	}

	public void setParent(View parent) {
		if(parent == null) {
			super.setParent(parent);
			return;
		}
		Container c = parent.getContainer();
		if(c != null) {
			// Editability is sampled only here, so the container must be a JTextComponent, and
			// later changes take effect only when the view is re-parented.
			editable = ((JTextComponent)c).isEditable();
		}
		super.setParent(parent);
	}

	public boolean isVisible() {
		return false;
	}
}
