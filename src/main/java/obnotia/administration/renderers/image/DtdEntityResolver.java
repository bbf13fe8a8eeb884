/*
 * Gives the parser an empty input for every entity it asks about, whatever the identifiers.
 */
package obnotia.administration.renderers.image;

import java.io.StringReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

// Resolves every external entity and DTD to empty text, so that parsing a part never reaches out of the archive.
public class DtdEntityResolver implements EntityResolver {

	public DtdEntityResolver() {
	}

	public InputSource resolveEntity(String publicId, String systemId) {
		InputSource source = new InputSource(new StringReader(""));
		// The empty source keeps the same identifiers the parser asked for.
		source.setPublicId(publicId);
		source.setSystemId(systemId);
		return source;
	}
}
