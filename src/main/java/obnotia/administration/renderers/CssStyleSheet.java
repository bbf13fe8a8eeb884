package obnotia.administration.renderers;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.StyleSheet;

class CssStyleSheet extends StyleSheet {
	private final CustomHtmlEditorKit owner;

	CssStyleSheet(CustomHtmlEditorKit owner) {
		this.owner = owner;
	}

	public void addCSSAttribute(final MutableAttributeSet attr,
			final CSS.Attribute key, final String value) {

		if (HtmlEditor.editorMode.startsWith(decode("")) == false
				&& HtmlEditor.editorMode.startsWith(decode("")) == false) {
			super.addCSSAttribute(attr, key, value);
			return;
		}

		if (key == null) {
			super.addCSSAttribute(attr, key, value);
			return;
		}

		if (key.toString().toLowerCase().startsWith(decode(""))) {
			attr.addAttribute(key, value);
			return;
		}

		super.addCSSAttribute(attr, key, value);
	}

	private static String decode(final String s) {
		final char[] chars = s.toCharArray();
		boolean first = true;
		for (int index = 0; index < chars.length; first = false) {
			final int key = index % 5;
			chars[index] ^= key == 0 ? 'o'
					: key == 1 ? '\u0005' : key == 2 ? 'S' : key == 3 ? '\u001b'
							: 'z';
			index++;
		}
		return new String(chars);
	}
}
