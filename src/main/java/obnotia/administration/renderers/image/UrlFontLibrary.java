/*
 * A FontLibrary loaded through the parent's URL constructor, which also keeps a ZipXmlLoader
 * reference.
 */
package obnotia.administration.renderers.image;

import java.net.URL;

class UrlFontLibrary extends FontLibrary {
    private final ZipXmlLoader loader;

    UrlFontLibrary(ZipXmlLoader loader, URL source) {
	super(source);
	this.loader = loader;
    }

}
