/*
 * Handles strike-through tags. An opening tag pushes the character style, stamps depthAttribute
 * from the document's tagCounter, drops IMPLIED and, unless HtmlEditor.ignoreDefined is set,
 * stores the attributes under HTML.Tag.STRIKE, whichever tag triggered it. Only HTML.Tag.S also
 * adds a CSS text-decoration value. A closing report, or end(), pops the style.
 */
package obnotia.administration.renderers;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

class StrikeTagAction extends HTMLDocument.HTMLReader.TagAction {
	private final StyledHtmlReader reader;

	StrikeTagAction(StyledHtmlReader reader) {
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
		a.addAttribute(RenderFlags.depthAttribute,new Integer(StyledHtmlReader.getDocument(reader).tagCounter));

		if (a.isDefined(HTMLEditorKit.ParserCallback.IMPLIED)) {
			a.removeAttribute(HTMLEditorKit.ParserCallback.IMPLIED);
		}

		if (!HtmlEditor.ignoreDefined) {
			// The key is STRIKE rather than t, so S and STRIKE openings write to the same entry.
			StyledHtmlReader.getCharAttr(reader).addAttribute(HTML.Tag.STRIKE, a.copyAttributes());
		}

		// A STRIKE tag gets no CSS value here, only the stored attribute entry.
		if (t == HTML.Tag.S) {
			StyledHtmlReader.getDocument(reader).getStyleSheet().addCSSAttribute(StyledHtmlReader.getCharAttr(reader),
					CSS.Attribute.TEXT_DECORATION, decodeString(""));

		}
	}


	public void end(HTML.Tag t) {
		StyledHtmlReader.popCharStyle(reader);
	}


	private static String decodeString(String s) {
		char[] chars = s.toCharArray();
		int size = chars.length;
		int i=0;
		while (i<size) {
			chars[i] = (char)(chars[i] ^ ((i%5==0) ? 'C':
				(i%5==1) ? 'R':(i%5==2) ? 0x01:
					(i%5==3) ? 'g':'*'));
			i++;
		}
		return new String(chars);
	}
}
