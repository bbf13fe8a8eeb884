/*
 * Holds one DomTreeWalker stack entry: a node and the index of the child last stepped to, starting
 * at -1 for none. The static helpers give the walker access to the private members, and clone
 * gives a copy whose index moves independently while node and owner are shared.
 */
package obnotia.administration.renderers.image;

import org.w3c.dom.Node;

class NodeCursor implements Cloneable {

    Node node;

    int index;

    private final DomTreeWalker owner;

    private NodeCursor(DomTreeWalker owner, Node node) {
        this.owner = owner;
        this.node = node;
        index = -1;
    }

    private void advance() {
        index++;
    }

    private Node getNode() {
        return node;
    }

    private int getIndex() {
        return index;
    }

    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    NodeCursor(DomTreeWalker owner, Node node, WalkerMarker marker) {
        this(owner, node);
    }

    static Node nodeOf(NodeCursor nodeCursor) {
        return nodeCursor.getNode();
    }

    static int indexOf(NodeCursor nodeCursor) {
        return nodeCursor.getIndex();
    }

    static void advanceCursor(NodeCursor nodeCursor) {
        nodeCursor.advance();
    }
}
