/*
 * Builds the character style for span tags and splits their attributes in two. attrClone keeps
 * only the class and a fixed list of character-level CSS attributes, and is merged straight into
 * the character attributes. full keeps the rest and is stored under the tag, or under a NamedTag
 * when the tag is already present, so nested spans do not replace one another. Every start call
 * sets specialPending, which makes end() add one space. defaultStyle is added on opening and
 * removed on closing.
 */
package obnotia.administration.renderers;

import java.util.Enumeration;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

class SpanTagAction extends HTMLDocument.HTMLReader.TagAction {
	private final StyledHtmlReader reader;

	SpanTagAction(StyledHtmlReader reader) {
		reader.super();
		this.reader = reader;
	}

	public void start(HTML.Tag t, MutableAttributeSet a) {
		// This is set before the close check, so both opening and closing reports arm the space
		// added in end().
		reader.specialPending = true;

		if (a.getAttribute(HTML.Attribute.ENDTAG) != null) {
			if (reader.defaultStyle != null) {
				StyledHtmlReader.getCharAttr(reader).removeAttributes(reader.defaultStyle);

			}
			StyledHtmlReader.popCharStyle(reader);

			return;
		}
		StyledHtmlReader.pushCharStyle(reader);
		StyledHtmlReader.getDocument(reader).tagCounter++;

		a.addAttribute(RenderFlags.depthAttribute,new Integer(StyledHtmlReader.getDocument(reader).tagCounter));

		// The document's font family is added before the split, so it ends up in attrClone.
		if (StyledHtmlReader.getDocument(reader).fontFamily != null) {
			a.addAttribute(CSS.Attribute.FONT_FAMILY,	StyledHtmlReader.getDocument(reader).fontFamily);
		}

		MutableAttributeSet attrClone = (MutableAttributeSet) a.copyAttributes();
		MutableAttributeSet full = (MutableAttributeSet) a.copyAttributes();
		// the character style keeps only the class and the character-level CSS attributes
		for (Enumeration names = a.getAttributeNames(); names.hasMoreElements();) {
			Object name = names.nextElement();
			if ((name == HTML.Attribute.CLASS)
					|| (name == CSS.Attribute.FONT_WEIGHT) || (name == CSS.Attribute.FONT_SIZE)
					|| (name == CSS.Attribute.FONT_FAMILY) || (name == CSS.Attribute.TEXT_DECORATION)
					|| (name == CSS.Attribute.FONT_STYLE) || (name == CSS.Attribute.COLOR)
					|| (name == CSS.Attribute.BACKGROUND_COLOR) || (name == CSS.Attribute.BACKGROUND)
					|| (name == CSS.Attribute.VERTICAL_ALIGN) || (name == CSS.Attribute.DISPLAY)) {
				
				continue;
			}

			attrClone.removeAttribute(name);

			
		}
		// These removals match the kept list except for CLASS, so full still carries the class.
		full.removeAttribute(CSS.Attribute.FONT_WEIGHT);
		full.removeAttribute(CSS.Attribute.FONT_SIZE);
		full.removeAttribute(CSS.Attribute.FONT_FAMILY);
		full.removeAttribute(CSS.Attribute.TEXT_DECORATION);
		full.removeAttribute(CSS.Attribute.FONT_STYLE);
		full.removeAttribute(CSS.Attribute.COLOR);
		full.removeAttribute(CSS.Attribute.BACKGROUND_COLOR);
		full.removeAttribute(CSS.Attribute.BACKGROUND);
		full.removeAttribute(CSS.Attribute.VERTICAL_ALIGN);
		full.removeAttribute(CSS.Attribute.DISPLAY);
		StyledHtmlReader.getDocument(reader).tagCounter++;
		full.addAttribute(RenderFlags.depthAttribute,new Integer(StyledHtmlReader.getDocument(reader).tagCounter));

		// If an enclosing span is already stored under t, CLASS is dropped and the new set goes
		// under a NamedTag whose name ends with the current tagCounter value.
		if (StyledHtmlReader.getCharAttr(reader).getAttribute(t) != null) {
			StyledHtmlReader.getCharAttr(reader).removeAttribute(HTML.Attribute.CLASS);
			NamedTag tag = new NamedTag(this,decodeString("") + StyledHtmlReader.getDocument(reader).tagCounter);
			StyledHtmlReader.getCharAttr(reader).addAttribute(tag, full);

		} else {
			StyledHtmlReader.getCharAttr(reader).addAttribute(t, full);
		}
		StyledHtmlReader.getCharAttr(reader).addAttributes(attrClone);
		// defaultStyle is added last, so its values override the span's own values for the same
		// keys.
		if (reader.defaultStyle == null) {
			return;
		}
		StyledHtmlReader.getCharAttr(reader).addAttributes(reader.defaultStyle);

	}

	public void end(HTML.Tag t) {
		
		// The flag set by start is cleared here, so an armed span adds one space.
		if (reader.specialPending) {
			reader.addSpace();
			reader.specialPending = false;
		}

		if (reader.defaultStyle != null) {
			StyledHtmlReader.getCharAttr(reader).removeAttributes(reader.defaultStyle);

		}
		StyledHtmlReader.popCharStyle(reader);
	}

	private static String decodeString(String s) {
		char[] chars = s.toCharArray();
		int size = chars.length;
		int i=0;
		while (i<size) {
			chars[i] = (char)(chars[i] ^ ((i%5==0) ? '4':
				(i%5==1) ? '9':(i%5==2) ? '$':
					(i%5==3) ? '%':'K'));
			i++;
		}
		return new String(chars);
	}
}
