/*
 * Pairing visitNode with endElement lets an implementer treat them like opening and closing tags.
 */
package obnotia.administration.renderers.image;

import org.w3c.dom.Node;

// Handler of a DomTreeWalker: told of each node before its children and again after them.
public interface Decoder {

	void visitNode(Node node);

	void endElement(Node node);
}
