/*
 * Writes the state of embedded form controls back into the HTML document. A check box sets or
 * removes the CHECKED attribute on its element. A combo box marks the chosen option SELECTED and
 * every other option unselected in the model stored on its element. The element is found through
 * CssLayoutUtil.findElement, and each change is wrapped in beginUpdate and endUpdate on the
 * editor's document. List selection events are accepted but do nothing.
 */
package obnotia.administration.renderers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.Option;

class OptionSelectionListener implements ActionListener, ListSelectionListener {

	private final HtmlEditor owner;
	OptionSelectionListener(HtmlEditor owner) {
		super();
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent ae) {
		try
		{
			JComponent source = (JComponent) ae.getSource();
			Element inputElement = CssLayoutUtil.findElement(source, owner);
			// A control with no matching element is not tied to the document, so nothing changes
			// and no update bracket is opened.
			if (inputElement == null) return;
			((RenderFlags) HtmlEditor.getPane(owner).getDocument()).beginUpdate();
			// The finally block below closes the update bracket even if a cast or an attribute
			// call fails in between.
			try
			{
				if (ae.getSource() instanceof JCheckBox)
				{
					if (((JCheckBox) ae.getSource()).isSelected())
						((AbstractDocument.AbstractElement) inputElement).addAttribute(HTML.Attribute.CHECKED, xorDecode(""));
					else
						((AbstractDocument.AbstractElement) inputElement).removeAttribute(HTML.Attribute.CHECKED);
				}
				else
				{
					// Options are matched by value, not by identity, so every option whose value
					// equals the chosen one is marked selected.
					String selectedText = ((Option) ((JComboBox) ae.getSource())
							.getSelectedItem()).getValue();
					// The element must hold a DefaultComboBoxModel under ModelAttribute; if it
					// does not, the cast fails and the catch drops the change.
					DefaultComboBoxModel model = (DefaultComboBoxModel) inputElement.getAttributes().getAttribute(
							StyleConstants.ModelAttribute);
					for (int i = 0; i < model.getSize(); i++)
					{
						if (
								((Option) model.getElementAt(i)).getValue().equals(selectedText))
						{
							((MutableAttributeSet) ((Option) model
									.getElementAt(i)).getAttributes()).addAttribute(
									HTML.Attribute.SELECTED, new Boolean(true));
						}
						else
						{
							((MutableAttributeSet) ((Option) model
									.getElementAt(i)).getAttributes()).addAttribute(
									HTML.Attribute.SELECTED, new Boolean(false));
						}
					}
					((MutableAttributeSet) ((AbstractDocument.AbstractElement) inputElement).getAttributes())
							.addAttribute(StyleConstants.ModelAttribute, model);
				}
			}
			finally
			{
				((RenderFlags) HtmlEditor.getPane(owner).getDocument()).endUpdate();
			}
		}
		catch (Throwable ex) { }
		// Any Throwable, including a cast error from an unexpected event source, is discarded
		// here.
		;
	}

	// each character is XORed with a five-value repeating key
	private static String xorDecode(final String p_title)
	{
		// Uses the same position-by-position XOR scheme as the other listeners but with its own
		// five key values, so the same input gives different output here.
		char[] arr = p_title.toCharArray();
		int len = arr.length;
		int x = 0;
		while (x < len)
		{
			char c = arr[x];
			switch (x % 5)
			{
				case 0:
					c = (char) (c ^ 45);
					break;
				case 1:
					c = (char) (c ^ 47);
					break;
				case 2:
					c = (char) (c ^ 111);
					break;
				case 3:
					c = (char) (c ^ 107);
					break;
				default:
					c = (char) (c ^ 54);
					break;
			}
			arr[x] = c;
			x++;
		}
		return new String(arr);
	}


	public void valueChanged(ListSelectionEvent e) {
	}
}
