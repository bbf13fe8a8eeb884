/*
 * A FontLibrary made with the parent's group constructor, so no archive is loaded, whose
 * relationships and prefix are read from and written to the separate source group.
 */
package obnotia.administration.renderers.image;

import java.util.Hashtable;

class DerivedFontLibrary extends FontLibrary {
  private final ZipXmlLoader loader;
  private final ResourceGroup source;

  DerivedFontLibrary(ZipXmlLoader loader, ResourceGroup result, ResourceGroup source) {
	super(result);
	this.loader = loader;
	this.source = source;
  }

  public Hashtable getRelationships() {
	return source.getAttributes();
  }

  public void setPrefix(String prefix) {
	source.setName(prefix);
  }

}
