/*
 * Exposes a text component to assistive technology with the TEXT role, and serves as its own
 * accessible text and accessible editable text by inheriting both from the Swing text
 * accessibility support.
 */
package obnotia.administration.renderers;

import javax.accessibility.AccessibleEditableText;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleStateSet;
import javax.accessibility.AccessibleText;
import javax.swing.text.JTextComponent;

public class AccessibleEditor extends
		JTextComponent.AccessibleJTextComponent {

	private final DocumentContainer owner;

	protected AccessibleEditor(DocumentContainer owner) {
		// The qualified super call is needed because AccessibleJTextComponent is an inner class of
		// JTextComponent, so `owner` becomes the enclosing component whose text is described.
		owner.super();
		this.owner = owner;
	}

	public AccessibleRole getAccessibleRole() {
		return AccessibleRole.TEXT;
	}

	public AccessibleStateSet getAccessibleStateSet() {
		return super.getAccessibleStateSet();
	}

	public AccessibleEditableText getAccessibleEditableText() {
		// The inherited class already implements AccessibleEditableText, so this object can be
		// returned directly.
		return this;
	}

	public AccessibleText getAccessibleText() {
		return this;
	}

}
