/*
 * Captures a fixed picture of one document element: its attributes, name, parent, document and
 * leaf flag, all taken at construction. Child and offset queries return constant answers, so the
 * snapshot is useful only where attributes and ancestry are read.
 */
package obnotia.administration.renderers;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;

class ElementSnapshot implements Element {

	SimpleAttributeSet attributes;
	Element parent;
	Document document;
	boolean leaf;
	String name;
	private final CachingStyleSheet owner;

	ElementSnapshot(CachingStyleSheet owner, AbstractDocument.AbstractElement element) {
		super();
		this.owner = owner;
		attributes = null;
		parent = null;
		document = null;
		leaf = false;
		name = null;

		// copy attributes
		attributes = new SimpleAttributeSet(element.copyAttributes());
		// Parent and document are held by reference, not copied, so they still show later changes
		// to those objects.
		parent = element.getParentElement();
		document = element.getDocument();
		name = element.getName();
		leaf = element.isLeaf();

	}

	public AttributeSet getAttributes() {
		return attributes;
	}

	public Document getDocument() {
		return document;
	}

	/**
	 * Every child and offset query answers as an element with no children would: no element, a
	 * count of 0 and offsets of 0.
	 */
	public Element getElement(int index) {
		return null;
	}

	public int getElementCount() {
		return 0;
	}

	public int getElementIndex(int offset) {
		return 0;
	}

	public int getEndOffset() {
		return 0;
	}

	public String getName() {
		return name;
	}

	public Element getParentElement() {
		return parent;
	}

	public int getStartOffset() {
		return 0;
	}

	public boolean isLeaf() {
		return leaf;
	}

}
