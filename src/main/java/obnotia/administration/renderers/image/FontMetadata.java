/*
 * A mutable record of a font's name, style, family, version and attribute table, bound at
 * construction to its owning FontLibrary.
 */
package obnotia.administration.renderers.image;

import java.util.Hashtable;

public class FontMetadata {
    String name;
    Hashtable attributes;
    String style;
    String family;
    String version;
    private final FontLibrary owner;

    public FontMetadata(FontLibrary library) {
	this.owner = library;
	this.name = null;
	this.attributes = new Hashtable();
	this.style = null;
	this.family = null;
	this.version = null;
    }
}
