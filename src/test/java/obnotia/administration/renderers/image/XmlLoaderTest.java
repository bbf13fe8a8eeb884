/*
 * Checks that ZipXmlLoader and ArchiveXmlLoader parse XML given as a string and keep its non-ASCII
 * characters. It also checks that DomTreeWalker visits each node once, in document order, and
 * steps backward with previous.
 */
package obnotia.administration.renderers.image;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Node;

/** The XML reading of the DOCX import: parsing a part given as text, and walking its elements. */
class XmlLoaderTest {

    @Test
    void textIsParsedAsCharactersAndEachNodeIsVisitedOnce() {
        ZipXmlLoader loader = new ZipXmlLoader();
        // The nested w:b element's text "x" is part of the expected string because getTextContent
        // joins the text of all descendants.
        loader.parseString("<w:t xmlns:w=\"urn:w\">Grüße € <w:b>x</w:b></w:t>");
        assertEquals("Grüße € x", loader.document.getDocumentElement().getTextContent());
        ArchiveXmlLoader archive = new ArchiveXmlLoader();
        archive.parseXmlText("<t>Grüße €</t>");
        assertEquals("Grüße €", archive.document.getDocumentElement().getTextContent());

        List<String> visited = new ArrayList<>();
        DomTreeWalker walker = new DomTreeWalker(loader.document);
        walker.setHandler(new Decoder() {
            public void visitNode(Node node) {
                visited.add(node.getNodeName());
            }

            public void endElement(Node node) {
            }
        });
        // Each element is visited before its children, and each text child as "#text". The
        // endElement handler is left empty because only the visit order is checked.
        walker.walkAll();
        assertEquals(List.of("w:t", "#text", "w:b", "#text"), visited);
    }

    @Test
    void previousGivesTheDeepestLastNodeOfThePrecedingSibling() {
        ZipXmlLoader loader = new ZipXmlLoader();
        loader.parseString("<a><b>t1</b>text<c/></a>");
        DomTreeWalker walker = new DomTreeWalker(loader.document);
        // These two calls step past b and its text t1, so the third call returns the text node
        // that follows b.
        walker.next();
        walker.next();
        assertEquals("text", walker.next().getNodeValue());
        // Going back from "text" enters the preceding sibling b and returns its deepest last node,
        // t1, not b itself.
        assertEquals("t1", walker.previous().getNodeValue());
        assertEquals("c", walker.next().getNodeName());
        // The text node before c has no children, so previous returns it directly.
        assertEquals("text", walker.previous().getNodeValue());
    }
}
