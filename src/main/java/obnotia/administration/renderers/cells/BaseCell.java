/*
 * Holds the state of one rendered cell: an enabled flag, its text, the Swing component it is bound
 * to and the document element it sits on. hasAttribute asks the element's document, read as
 * RenderFlags, for a match at the element's start offset. When there is no match and the shared
 * counter is nonzero, it flips HtmlEditor.toggle.
 */
package obnotia.administration.renderers.cells;

import java.awt.Component;

import javax.swing.text.Element;

import obnotia.administration.renderers.HtmlEditor;
import obnotia.administration.renderers.RenderFlags;

public class BaseCell {
	boolean enabled = true;
	String text;
	protected Component component;
	Element element;
	// shared state that works together with HtmlEditor.toggle
	public static int counter;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public String getCaption() {
		return text;
	}

	public void setComponent(Component c) {
		component = c;
	}

	public void bindComponent(Component c) {
		component = c;
	}

	public void setElement(Element e) {
		element = e;
	}

	public Element getElement() {
		return element;
	}

	public boolean hasAttribute() {
		// setElement must have been called first, and the element's document must be a
		// RenderFlags, or this line throws.
		RenderFlags document = (RenderFlags) element.getDocument();
		if (document.findAt(element.getStartOffset(), unscramble("")) != null) {
			return true;
		}

		if (counter != 0) {
			HtmlEditor.toggle = !HtmlEditor.toggle;
		}
		return false;
	}

	private static String unscramble(String key) {
		char[] chars = key.toCharArray();
		int len = chars.length;
		int i = 0;
		while (i < len) {
			// The key repeats every five characters, so index 7 uses 7 % 5 = 2 and is XORed with
			// 89; applying the same XOR twice restores the input.
			chars[i] = (char) (chars[i] ^ (char) switch (i % 5) {
			case 0:
				yield 91;
			case 1:
				yield 38;
			case 2:
				yield 89;
			case 3:
				yield 35;
			default:
				yield 72;
			}
			);
			i++;
		}
		return new String(chars);
	}
}
