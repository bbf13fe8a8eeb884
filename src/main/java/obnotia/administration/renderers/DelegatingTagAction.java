/*
 * Passes every start and end of a tag straight to the reader's addElementWithAttributes and
 * addEndElement, with no state of its own.
 */
package obnotia.administration.renderers;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public class DelegatingTagAction extends HTMLDocument.HTMLReader.TagAction {

	private final StyledHtmlReader reader;
	public DelegatingTagAction(StyledHtmlReader reader) {
		 reader.super();
		 this.reader = reader;
	}
	@Override
	public void start(HTML.Tag t, MutableAttributeSet attr) {
		reader.addElementWithAttributes(t, attr);
	}

	@Override
	public void end(HTML.Tag t) {
		reader.addEndElement(t);
	}
}
