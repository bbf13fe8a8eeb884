/*
 * Applies character-level tags, such as U, while HTML is read into a document. A start tag pushes
 * a character style, takes a number from the document's tag counter and stores its attributes
 * under the tag in the reader's character attributes. An end tag pops that style. When
 * RenderFlags.suppressed is set, the push, the numbering and the end-tag check are skipped.
 */
package obnotia.administration.renderers;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

class          UnderlineTagAction
             extends HTMLDocument.HTMLReader.TagAction
{
	private final StyledHtmlReader reader;

	UnderlineTagAction(StyledHtmlReader reader)
	{
		reader.super();
		this.reader = reader;
	}

	public void start(HTML.Tag tag, MutableAttributeSet attributes)
	{
		if (!RenderFlags.suppressed)
		{
			// A start callback that carries ENDTAG acts as a closing tag, so it pops the style
			// pushed earlier instead of opening a new one.
			if (attributes.getAttribute(HTML.Attribute.ENDTAG) != null)
			{
				StyledHtmlReader.popCharStyle(this.reader);
				return;
			}
			StyledHtmlReader.pushCharStyle(this.reader);
			// The counter is raised before it is stored, so the first tag is numbered 1 and each
			// later one gets the next value.
			StyledHtmlReader.getDocument(this.reader).tagCounter += 1;
			attributes.addAttribute(RenderFlags.depthAttribute, new Integer(StyledHtmlReader.getDocument(this.reader).tagCounter));
		}
		boolean b = attributes.isDefined(HTMLEditorKit.ParserCallback.IMPLIED);
		if (!RenderFlags.suppressed)
		{
			if (b) attributes.removeAttribute(HTMLEditorKit.ParserCallback.IMPLIED);
			// Unless suppressed, the IMPLIED flag is dropped and HtmlEditor.ignoreDefined alone
			// decides whether the attributes are recorded.
			b = HtmlEditor.ignoreDefined;
		}
		if (!b) StyledHtmlReader.getCharAttr(this.reader).addAttribute(tag, attributes.copyAttributes());
		if (tag == HTML.Tag.U) StyledHtmlReader.getDocument(this.reader).getStyleSheet().addCSSAttribute(StyledHtmlReader.getCharAttr(this.reader), CSS.Attribute.TEXT_DECORATION, unscramble(""));
	}

	public void end(HTML.Tag tag)
	{
		StyledHtmlReader.popCharStyle(this.reader);
	}

	/**
	 * It XORs a copy of the characters, so the argument is left unchanged, and running the result
	 * through again restores the input.
	 */
	private static String unscramble(String value)
	{
		char[] chars = value.toCharArray();
		int i = 0;
		// each character is XORed with a repeating five-value key
		while (i < chars.length)
		{
			int key;
			switch (i % 5)
			{
			case 0:
				key = 92;
				break;
			case 1:
				key = 12;
				break;
			case 2:
				key = 126;
				break;
			case 3:
				key = 95;
				break;
			default:
				key = 122;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		}
		return new String(chars);
	}

}
