/*
 * Treats recoverable parse errors like fatal ones and drops warnings silently.
 */
package obnotia.administration.renderers.image;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

// Lets warnings pass and stops the parse at an error, so that the caller reports the exception.
public class XmlErrorHandler implements ErrorHandler {

	public XmlErrorHandler() {
	}

	public void warning(SAXParseException exception) {
	}

	public void error(SAXParseException exception) throws SAXException {
		// Rethrowing the same exception keeps its line and column for the caller's report.
		throw exception;
	}

	public void fatalError(SAXParseException exception) throws SAXException {
		throw exception;
	}
}
