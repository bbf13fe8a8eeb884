package obnotia.administration.renderers.image;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

class ConfigZipStream extends ZipInputStream {

	private final ZipXmlLoader options;
	
	ConfigZipStream(ZipXmlLoader options, InputStream in)
			throws IOException
	{
		super(in);
		this.options = options;
	}

	// Parsers close the stream after each entry; the archive stays open until the loader allows closing.
	public void close() throws IOException {
		if (!options.closed && !FontLibrary.aborted)
			return;
		super.close();
	}
}
