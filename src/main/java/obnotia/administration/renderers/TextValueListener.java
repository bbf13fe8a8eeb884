/*
 * Keeps an HTML input element's VALUE attribute in step with the text in its Swing text component.
 * Each insertion or removal copies the whole current text into the element, wrapped in beginUpdate
 * and endUpdate on the editor's document. Attribute-only changes are ignored.
 */
package obnotia.administration.renderers;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.html.HTML;

class TextValueListener implements DocumentListener {

	JTextComponent textComponent;

	private final HtmlEditor owner;
	TextValueListener(HtmlEditor owner, JTextComponent textComponent) {
		super();
		this.owner = owner;
		this.textComponent = textComponent;
	}

	public void insertUpdate(DocumentEvent e) {
		updateAttribute();
	}

	public void removeUpdate(DocumentEvent e) {
		updateAttribute();
	}

	public void changedUpdate(DocumentEvent e) {
	}

	void updateAttribute() {
		// The element is looked up again on each edit rather than kept; text components not found
		// in the document are skipped.
		Element inputElement = CssLayoutUtil.findElement(textComponent, owner);
		if (inputElement == null) return;

		((RenderFlags) HtmlEditor.getPane(owner).getDocument()).beginUpdate();
		((AbstractDocument.AbstractElement) inputElement).addAttribute(HTML.Attribute.VALUE, textComponent.getText());
		((RenderFlags) HtmlEditor.getPane(owner).getDocument()).endUpdate();
	}
}
