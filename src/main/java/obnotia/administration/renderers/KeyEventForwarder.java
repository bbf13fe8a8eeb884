/*
 * Passes every key press, release and typed event unchanged to the owning editor's handleKeyEvent,
 * so key input from embedded controls is handled in one place.
 */
package obnotia.administration.renderers;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

class KeyEventForwarder implements KeyListener {

	private final HtmlEditor owner;
	KeyEventForwarder(HtmlEditor owner) {
		super();
		this.owner = owner;
	}

	public void keyPressed(KeyEvent e) {
		owner.handleKeyEvent(e);
	}

	public void keyReleased(KeyEvent e) {
		owner.handleKeyEvent(e);
	}

	public void keyTyped(KeyEvent e) {
		owner.handleKeyEvent(e);
	}
}
