/*
 * Sends each of the five MouseListener events (click, enter, exit, press and release) to the
 * owning editor's handleMouseEvent without filtering. Motion and wheel events are not covered,
 * because MouseListener does not receive them.
 */
package obnotia.administration.renderers;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

class MouseEventForwarder implements MouseListener {
	private final HtmlEditor owner;
	MouseEventForwarder(HtmlEditor owner) {
		super();
		this.owner = owner;
	}

	public void mouseClicked(MouseEvent e) {
		owner.handleMouseEvent(e);
	}

	public void mouseEntered(MouseEvent e) {
		owner.handleMouseEvent(e);
	}

	public void mouseExited(MouseEvent e) {
		owner.handleMouseEvent(e);
	}

	public void mousePressed(MouseEvent e) {
		owner.handleMouseEvent(e);
	}

	public void mouseReleased(MouseEvent e) {
		owner.handleMouseEvent(e);
	}
}
