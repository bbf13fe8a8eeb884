/*
 * Builds the character style for font tags. An opening tag pushes the reader's character style,
 * stamps depthAttribute from the document's tagCounter and applies the reader's defaultStyle. For
 * FONT it also turns FACE, SIZE and COLOR into CSS attributes through the style sheet. The tag's
 * attributes are then stored under HTML.Tag.FONT, merged over any enclosing font's set so the
 * inner values win. A closing report, or end(), pops the style pushed here.
 */
package obnotia.administration.renderers;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

class FontTagAction extends HTMLDocument.HTMLReader.TagAction {
	private final StyledHtmlReader reader;

	FontTagAction(StyledHtmlReader reader) {
		reader.super();
		this.reader = reader;
	}

	public void start(HTML.Tag t, MutableAttributeSet a) {
		if (a.getAttribute(HTML.Attribute.ENDTAG) != null) {
			StyledHtmlReader.popCharStyle(reader);
			return;
		}

		StyledHtmlReader.pushCharStyle(reader);
		StyledHtmlReader.getDocument(reader).tagCounter++;
		a.addAttribute(RenderFlags.depthAttribute,
				new Integer(StyledHtmlReader.getDocument(reader).tagCounter));

		// IMPLIED is removed before the copy below, so the stored font set does not carry it.
		if (a.isDefined(HTMLEditorKit.ParserCallback.IMPLIED)) {
			a.removeAttribute(HTMLEditorKit.ParserCallback.IMPLIED);
		}
		MutableAttributeSet attr = (MutableAttributeSet) a.copyAttributes();

		if (reader.defaultStyle != null) {
			StyledHtmlReader.getCharAttr(reader).addAttribute(HTML.Attribute.STYLE, reader.defaultStyle);
		}

		Object fnt;
		if (t == HTML.Tag.FONT) {
			// FACE, SIZE and COLOR are each checked on their own; an absent one adds nothing.
			fnt = a.getAttribute(HTML.Attribute.FACE);
			if (fnt != null) {
				StyledHtmlReader.getDocument(reader).getStyleSheet().addCSSAttribute(StyledHtmlReader.getCharAttr(reader),CSS.Attribute.FONT_FAMILY,a.getAttribute(HTML.Attribute.FACE) + "");
			}

			fnt = a.getAttribute(HTML.Attribute.SIZE);
			if (fnt != null) {
				// SIZE goes through getPointSize, so an HTML font size becomes a point value
				// before it is added as text.
				StyledHtmlReader.getDocument(reader).getStyleSheet().addCSSAttribute(StyledHtmlReader.getCharAttr(reader),
								CSS.Attribute.FONT_SIZE, StyledHtmlReader.getDocument(reader).getStyleSheet().getPointSize(a.getAttribute(HTML.Attribute.SIZE) + "") + decodeString(""));
			}

			fnt = a.getAttribute(HTML.Attribute.COLOR);
			if (fnt != null) {
				StyledHtmlReader.getDocument(reader).getStyleSheet().addCSSAttribute(StyledHtmlReader.getCharAttr(reader), CSS.Attribute.COLOR,
						a.getAttribute(HTML.Attribute.COLOR) + "");
			}
		}

		// merge with the attributes of an enclosing font
		if (StyledHtmlReader.getCharAttr(reader).getAttribute(HTML.Tag.FONT) != null) {
			// Copies the enclosing set and then adds this tag's attributes, so on a clash the
			// inner value replaces the outer one; an outer FACE with an inner COLOR gives both.
			MutableAttributeSet merged = (MutableAttributeSet) ((MutableAttributeSet) StyledHtmlReader.getCharAttr(reader)
					.getAttribute(HTML.Tag.FONT)).copyAttributes();
			merged.addAttributes(attr);
			// On this path tagCounter advances twice per start call, once for a and once for attr.
			StyledHtmlReader.getDocument(reader).tagCounter++;
			attr.addAttribute(RenderFlags.depthAttribute,
					new Integer(StyledHtmlReader.getDocument(reader).tagCounter));
			StyledHtmlReader.getCharAttr(reader).addAttribute(HTML.Tag.FONT, merged);
			return;
		}

		// With no enclosing font, this tag's own copy becomes the FONT entry.
		StyledHtmlReader.getDocument(reader).tagCounter++;
		attr.addAttribute(RenderFlags.depthAttribute,
				new Integer(StyledHtmlReader.getDocument(reader).tagCounter));
		StyledHtmlReader.getCharAttr(reader).addAttribute(HTML.Tag.FONT, attr);
	}

	public void end(HTML.Tag t) {
		StyledHtmlReader.popCharStyle(reader);
	}


	private static String decodeString(String s) {
		char[] chars = s.toCharArray();
		int size = chars.length;
		int i=0;
		while (i<size) {
			chars[i] = (char)(chars[i] ^ ((i%5==0) ? 'z':
				(i%5==1) ? '?':(i%5==2) ? '+':
					(i%5==3) ? 0x1e:'L'));
			i++;
		}
		return new String(chars);
	}


}
