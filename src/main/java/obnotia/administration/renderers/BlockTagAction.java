/*
 * Tracks character style for tags handled here. Each opening tag pushes the reader's character
 * style and stores a copy of its attributes under the tag; a closing report removes that entry and
 * pops the style. Every start call, opening or closing, increments the document's tagCounter and
 * stamps the new value into the attributes as RenderFlags.depthAttribute.
 */
package obnotia.administration.renderers;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public class BlockTagAction extends HTMLDocument.HTMLReader.TagAction {	
	boolean endSeen;
	private final StyledHtmlReader reader;

	public BlockTagAction(StyledHtmlReader reader) {
		reader.super();
		this.reader = reader;
		endSeen = false;
	}

	public void start(HTML.Tag t, MutableAttributeSet attr) {
		Object end = attr.getAttribute(HTML.Attribute.ENDTAG);

		if (end == null) {
			// An opening tag starts with no content counted.
			reader.lastContentLength = 0;
		}
		StyledHtmlReader.getDocument(reader).tagCounter++;

		attr.addAttribute(RenderFlags.depthAttribute,new Integer(
				StyledHtmlReader.getDocument(reader).tagCounter));
		end = attr.getAttribute(HTML.Attribute.ENDTAG);

		if (end != null) {
			endSeen = true;
			StyledHtmlReader.getCharAttr(reader).removeAttribute(t);
			StyledHtmlReader.popCharStyle(reader);

			return;
		}
		// update text style stack
		StyledHtmlReader.pushCharStyle(reader);
		MutableAttributeSet charAttr=StyledHtmlReader.getCharAttr(reader);

		charAttr.addAttribute(t, attr.copyAttributes());
	}



	public void end(HTML.Tag t) {
		if (reader.lastContentLength == 0) {
			if (endSeen) {
				// the space is built but never inserted
				char[] space = new char[] { ' ' };
			}
		}
		// Reset so the next tag also starts from zero.
		reader.lastContentLength = 0;
	}

	}
