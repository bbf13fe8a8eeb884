/*
 * When a child is added to a container, looks at the first component inside it and ties form
 * controls back to the document. A text component, either direct or as the view of a scroll pane's
 * viewport, gets a TextValueListener so its text is copied into the element. Radio buttons and
 * check boxes are made non-opaque. Other component types are ignored, and any exception is
 * swallowed.
 */
package obnotia.administration.renderers;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;

import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.text.JTextComponent;

class OpaqueComponentListener implements ContainerListener {

	private final HtmlEditor owner;
	OpaqueComponentListener(HtmlEditor owner) {
		super();
		this.owner = owner;
	}

	public void componentAdded(ContainerEvent e) {
		try
		{
			Component targetComponent = ((Container) e.getChild()).getComponent(0);
			if (targetComponent instanceof JScrollPane)
			{
				// A scroll pane whose view is not a text component is returned from here and is
				// not tested against the later cases.
				if (!(
						((JScrollPane) targetComponent).getViewport().getView() instanceof
						JTextComponent))
					return;
				((JTextComponent) ( (JScrollPane) targetComponent ).getViewport().getView() ).getDocument().
						addDocumentListener(
								new TextValueListener(owner,
								(JTextComponent) ( (JScrollPane) targetComponent ).getViewport().getView()));
				// Each matching branch returns at once, so a component is handled by one case at
				// most.
				return;
			}
			if (targetComponent instanceof JTextComponent)
			{
				( (JTextComponent) targetComponent ).getDocument().addDocumentListener(
						new TextValueListener(owner, (JTextComponent) targetComponent));
				return;
			}
			if (targetComponent instanceof JRadioButton)
			{
				((JRadioButton) targetComponent).setOpaque(false);
				return;
			}
			if (!(targetComponent instanceof JCheckBox))
				return;
			((JCheckBox) targetComponent).setOpaque(false);
		}
		catch (Throwable ex) { };
	}

	public void componentRemoved(ContainerEvent e) {
	}
}
