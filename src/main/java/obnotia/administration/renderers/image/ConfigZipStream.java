package obnotia.administration.renderers.image;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

class ConfigZipStream extends ZipInputStream {

	private final ZipXmlLoader loader;
	
	ConfigZipStream(ZipXmlLoader loader, InputStream in)
			throws IOException
	{
		super(in);
		this.loader = loader;
	}

	// Parsers close the stream after each entry; the archive stays open until the loader allows closing.
	public void close() throws IOException {
		if (!loader.closed && !FontLibrary.aborted)
			return;
		super.close();
	}
}
