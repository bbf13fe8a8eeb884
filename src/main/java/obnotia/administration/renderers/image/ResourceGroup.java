package obnotia.administration.renderers.image;

import java.util.Hashtable;

class ResourceGroup {

    String label = null;

    String path = null;

    FontLibrary owner;

    String name = null;

    String key = null;

    Hashtable attributes = new Hashtable();

    public Hashtable getAttributes() {
        return attributes;
    }

    public void setName(String name) {
        this.name = name;
    }
}
