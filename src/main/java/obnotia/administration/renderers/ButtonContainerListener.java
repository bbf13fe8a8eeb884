/*
 * Reacts to children being added to a container by working on the first component inside each
 * added child. It attaches the owner's shared mouse and key forwarders to that component and
 * restyles it if it is a button. Icon buttons lose their margin, border, fill and focus painting,
 * so only the icon is drawn. Labelled buttons get their label wrapped between two decoded strings.
 * Any failure, such as a child that is not a Container or that has no components, is swallowed.
 */
package obnotia.administration.renderers;

import java.awt.Component;
import java.awt.Container;
import java.awt.Insets;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;

import javax.swing.JButton;

class ButtonContainerListener implements ContainerListener {

	/**
	 * One forwarder of each kind is created per listener, and that same pair is attached to every
	 * component this listener handles.
	 */
	MouseEventForwarder mouseHandler;
	KeyEventForwarder keyHandler;

	private final HtmlEditor owner;

	ButtonContainerListener(HtmlEditor owner) {
		super();
		this.owner = owner;
		mouseHandler = new MouseEventForwarder(this.owner);
		keyHandler = new KeyEventForwarder(this.owner);
	}

	public void componentAdded(ContainerEvent e) {
		try
		{
			// The added child must itself be a Container that wraps the real control. A
			// ClassCastException or index error here skips the rest of the handler through the
			// catch below.
			Component targetComponent = ((Container) e.getChild()).getComponent(0);
			targetComponent.addMouseListener(mouseHandler);
			targetComponent.addKeyListener(keyHandler);
			if (
					targetComponent instanceof JButton
					)
			{
				if ( ((JButton) targetComponent).getIcon() != null)
				{
					((JButton) targetComponent).setMargin(new Insets(0, 0, 0, 0));
					((JButton) targetComponent).setBorderPainted(false);
					((JButton) targetComponent).setContentAreaFilled(false);
					((JButton) targetComponent).setFocusPainted(false);
				}
				// getLabel is the older name for getText; a button with no text keeps its label
				// unchanged.
				if ( ((JButton) targetComponent).getLabel() == null) return;
				((JButton) targetComponent).setLabel(
						new StringBuffer().append(xorDecode("")).append(((JButton) targetComponent).getLabel()).
						append(xorDecode("")).toString());
			}
		}
		catch ( Throwable ex) { };

	}

	// each character is XORed with a five-value repeating key
	private static String xorDecode(final String p_title)
	{
		// The array from toCharArray is changed in place and then turned into the result. Because
		// XOR is its own inverse, running the result through again with the same key gives back
		// the input.
		char[] arr = p_title.toCharArray();
		int len = arr.length;
		int x = 0;
		while (x < len)
		{
			char c = arr[x];
			switch (x % 5)
			{
				case 0:
					c = (char) (c ^ 46);
					break;
				case 1:
					c = (char) (c ^ 114);
					break;
				case 2:
					c = (char) (c ^ 46);
					break;
				case 3:
					c = (char) (c ^ 49);
					break;
				default:
					c = (char) (c ^ 102);
					break;
			}
			arr[x] = c;
			x++;
		}
		return new String(arr);
	}


	/**
	 * Nothing is undone on removal; the forwarders stay attached to the removed component.
	 */
	public void componentRemoved(ContainerEvent e) {
	}
}
