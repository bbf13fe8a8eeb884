/*
 * Holds a group's identifiers and attributes; ZipXmlLoader matches archive entries against a fixed
 * prefix followed by partName.
 */
package obnotia.administration.renderers.image;

import java.util.Hashtable;

class ResourceGroup {

    String relationshipId = null;

    String pageType = null;

    FontLibrary owner;

    String name = null;

    String partName = null;

    Hashtable attributes = new Hashtable();

    public Hashtable getAttributes() {
        return attributes;
    }

    public void setName(String name) {
        this.name = name;
    }
}
