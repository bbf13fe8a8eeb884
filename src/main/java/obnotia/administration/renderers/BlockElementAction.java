/*
 * Handles the start and end of a block-level HTML tag for a StyledHtmlReader, and picks one of two
 * paths for each opening tag. If the tag's attributes plus its name resolve to block styling
 * through CssLayoutUtil against the document's style sheet, the tag goes into the reader's parse
 * buffer as a content ElementSpec. Otherwise the reader opens a real block and blockDepth counts
 * it. end() uses that counter, so each close pairs with an open in the order the parser reports
 * them.
 */
package obnotia.administration.renderers;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

class BlockElementAction extends HTMLDocument.HTMLReader.TagAction {
	/**
	 * Number of blocks opened through reader.blockOpen and not yet closed. While it is above zero,
	 * each end() call closes one block; at zero, end() adds a content end marker instead.
	 */
	int blockDepth;
	private final StyledHtmlReader reader;

	BlockElementAction(StyledHtmlReader reader) {
		reader.super();
		this.reader = reader;
		blockDepth = 0;
	}

	public void start(HTML.Tag t, MutableAttributeSet attr) {
		// An ENDTAG attribute marks a start call that really reports a closing tag, so only its
		// absence takes the opening path.
		if (attr.getAttribute(HTML.Attribute.ENDTAG) == null) {
			SimpleAttributeSet a = new SimpleAttributeSet();
			a.addAttribute(StyleConstants.NameAttribute, new HTML.UnknownTag(decodeString("")));
			a.addAttributes(attr);
			// Works on a copy, so adding the tag name to test for block styling leaves the
			// caller's attribute set unchanged.
			MutableAttributeSet currentStyle = (MutableAttributeSet) attr.copyAttributes();
			currentStyle.addAttribute(StyleConstants.NameAttribute,t);
			if (CssLayoutUtil.hasBlockStyle(currentStyle, StyledHtmlReader.getDocument(reader).getStyleSheet())) {
				// block-styled tags are added to the parse buffer as content
				DefaultStyledDocument.ElementSpec es = new DefaultStyledDocument.ElementSpec(a, DefaultStyledDocument.ElementSpec.ContentType);
				StyledHtmlReader.getParseBuffer(reader).addElement(es);
			} else {
				reader.blockOpen(t,attr);
				blockDepth++;
			}
			((MutableAttributeSet) attr.copyAttributes()).addAttribute(decodeString(""), decodeString(""));

		} else {
			/*
			 * end tag
			 */
			StyledHtmlReader.popCharStyle(reader);
			StyledHtmlReader.getCharAttr(reader).removeAttribute(t);
		}
	}

	public void end(HTML.Tag t) {
		// Example: two tags without block styling are open, so blockDepth is 2; the next two end
		// calls close those blocks, and a third falls through to the content marker.
		if (blockDepth > 0) {
			reader.blockClose(t);
			blockDepth--;
			return;
		}
		MutableAttributeSet s = new SimpleAttributeSet();
		s.addAttribute(StyleConstants.NameAttribute, new HTML.UnknownTag(decodeString("")));
		// The ENDTAG attribute lets this marker be told apart from the opening spec that start
		// adds.
		s.addAttribute(HTML.Attribute.ENDTAG, decodeString(""));
		DefaultStyledDocument.ElementSpec es = new DefaultStyledDocument.ElementSpec(s.copyAttributes(), DefaultStyledDocument.ElementSpec.ContentType);
		StyledHtmlReader.getParseBuffer(reader).addElement(es);

		reader.addSpace();
	}

	/**
	 * Each character is XORed with one of five constants chosen by its index mod 5, so the output
	 * is as long as the input and applying it twice gives the input back.
	 */
	private static String decodeString(String s) {
		char[] chars = s.toCharArray();
		int size = chars.length;
		int i=0;
		while (i<size) {
			chars[i] = (char)(chars[i] ^ ((i%5==0) ? 0x01:
				(i%5==1) ? 0x05:(i%5==2) ? ':':
					(i%5==3) ? '[':'R'));
			i++;
		}
		return new String(chars);
	}
}
