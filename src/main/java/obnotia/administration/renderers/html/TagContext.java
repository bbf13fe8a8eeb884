package obnotia.administration.renderers.html;

import java.util.BitSet;
import java.util.Vector;

import javax.swing.text.html.HTML;
import javax.swing.text.html.parser.ContentModel;
import javax.swing.text.html.parser.DTD;
import javax.swing.text.html.parser.DTDConstants;
import javax.swing.text.html.parser.Element;
import javax.swing.text.html.parser.TagElement;

final class TagContext implements DTDConstants {
    //~ Instance fields ..................................................................................................

    TagElement        tag;
    Element           element;
    ContentCursor     content;
    TagContext        parent;
    BitSet            inclusions;
    BitSet            exclusions;
    boolean           optional;
    boolean           preformatted;

    //~ Constructors .....................................................................................................

    /**
     * Establishes a new tag context as a child of the specified context.
     * Incorporates effects (such as exclusions) that were inherited from
     * the parent context or specified in the DTD.
     *
     * @param tag the parsed start tag
     * @param parent the parent (bounding) context
     */
    TagContext(TagElement tag, TagContext parent) {
        this.tag = tag;
        element = tag.getElement();
        this.parent = parent;

        Element dtdTag = tag.getElement();

        if (dtdTag.getContent() != null) {
            content = new ContentCursor(dtdTag.getContent());
        }

        if (parent != null) {
            inclusions = parent.inclusions;
            exclusions = parent.exclusions;
            preformatted = parent.preformatted;
        }

        // set preformatted on pre/style/script
        if ((tag.isPreformatted()) || (tag.getHTMLTag() == HTML.Tag.STYLE)
                || (tag.getHTMLTag() == HTML.Tag.SCRIPT)) {
            preformatted = true;
        }

        BitSet dtdIncls = dtdTag.inclusions;

        if (dtdIncls != null) {
            if (inclusions != null) {
                inclusions = (BitSet) inclusions.clone();
                inclusions.or(dtdTag.inclusions);
            } else {
                inclusions = dtdTag.inclusions;
            }
        }

        BitSet dtdExcls = dtdTag.exclusions;

        if (dtdExcls == null) {
            return;
        }

        if (exclusions != null) {
            exclusions = (BitSet) exclusions.clone();
            exclusions.or(dtdTag.exclusions);
        } else {
            exclusions = dtdTag.exclusions;
        }
    }

    //~ Methods ..........................................................................................................

    /**
     * Returns the element of the current content position of this
     * context, or null if the context has no content model.
     */
    public Element getContentElement() {
        return (content == null) ? null : content.element();
    }

    /**
     * Returns the content model at the current content position of this
     * context, or null if the context has no content model.
     */
    public ContentModel getContentModel() {
        return (content == null) ? null : content.model();
    }

    /**
     * Returns true if the element of this context is among the exclusions.
     */
    boolean isExcluded(int elementIndex) {
        return (exclusions == null) ? false : (exclusions.get(element.getIndex()));
    }

    /**
     * Adds the elements permitted by inclusions to the given vector.
     * Returns true if the vector is not empty afterwards.
     */
    boolean addInclusions(Vector<Element> elements, DTD dtd) {
        for (int i = 0; i < inclusions.size(); i++) {
            if (inclusions.get(i)) {
                elements.addElement(dtd.getElement(i));
            }
        }

        return !elements.isEmpty();
    }

    /**
     * Returns true if the specified subelement is acceptable in the
     * current context.
     */
    boolean accepts(Element subtag) {
        if (exclusions != null) {
            if (exclusions.get(subtag.getIndex())) {
                return false;
            }
        }

        if (content != null) {
            ContentCursor normal = content.advance(subtag);

            if (normal != null) {
                content = normal;

                return true;
            }
        } else if (element.getType() == ANY) {
            // saw end already? Or an ANY context?
            return true;
        }

        if (inclusions == null) {
            return false;
        }

        return (inclusions.get(subtag.getIndex()));
    }

    /**
     * True iff the context need not have additional tags.
     */
    boolean isSatisfied() {
        if (content == null) {
            return true;
        }

        return (content.isSatisfied());
    }

    public String toString() {
        return (parent == null)
               ? "<" + tag.getElement().getName() + ">"
               : (parent + decode("") + tag.getElement().getName()
               + ">");
    }

    // XORs each character with a key that repeats every five positions
    private static String decode(String arg) {
        char[] temp = arg.toCharArray();
        int    i    = 0;

        while (i < temp.length) {
            temp[i] ^= (char) ((((i % 5) == 0) ? 31
                               : ((i % 5) == 1) ? 3
                               : ((i % 5) == 2) ? 63
                               : ((i % 5) == 3) ? 107 : 111));
            ++i;
        }

        return new String(temp);
    }
}
