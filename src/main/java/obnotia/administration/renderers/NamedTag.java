/*
 * Defines an unknown HTML tag that counts as equal to any other NamedTag with the same name
 * string. Instances created separately for one name therefore match in equality checks.
 */
package obnotia.administration.renderers;

import javax.swing.text.html.HTML;

class NamedTag extends HTML.UnknownTag {
    private final SpanTagAction owner;
    String tagName;

    NamedTag(SpanTagAction owner, String tagName) {
        super(tagName);
        this.owner = owner;
        this.tagName = tagName;
    }

    public boolean equals(Object obj) {
        if (obj instanceof NamedTag) {
            return ((NamedTag) obj).tagName.equals(tagName);
        }
        // An object that is not a NamedTag is compared with the superclass equality.
        return super.equals(obj);
    }

    public String toString() {
        return decode(""); //$NON-NLS-1$
    }

    /**
     * XORs each character with one of five character keys chosen by index modulo 5; applying it
     * again gives back the input.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int len = chars.length;
        int i = 0;
        while (i < len) {
            int key;
            switch (i % 5) {
            case 0: key = '?'; break;
            case 1: key = '!'; break;
            case 2: key = '.'; break;
            case 3: key = '\f'; break;
            default: key = 'S'; break;
            }
            chars[i] ^= key;
            i++;
        }
        return new String(chars);
    }
}
