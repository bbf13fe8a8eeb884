/*
 * Walks a DOM element tree in two ways: a stack of NodeCursor entries that steps through it one
 * node at a time with begin, next, previous and current, and a recursive visit that reports every
 * node of a subtree to a Decoder handler. The stack stays null until begin runs, and current and
 * next call begin themselves if it has not.
 */
package obnotia.administration.renderers.image;

import java.util.Stack;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class DomTreeWalker implements Cloneable {

    private Element root;
    private Stack stack = null;
    /**
     * Receives visitNode and endElement from visit; it has no default, so setHandler must run
     * before visit or walkAll.
     */
    Decoder handler;

    public DomTreeWalker(Document doc) {
        root = doc.getDocumentElement();
    }

    public DomTreeWalker(Element root) {
        this.root = root;
    }

    /**
     * Clones each cursor into a new stack so the copy resumes at the same position while its moves
     * leave this walker untouched; nodes are shared, and the copy gets no handler because it is
     * built through the constructor.
     */
    public synchronized Object clone() {
        boolean stopped = FontLibrary.aborted;
        try {
            DomTreeWalker self = new DomTreeWalker(root);
            if (!stopped && stack != null) {
	            self.stack = new Stack();
                for (int i = 0; i < stack.size(); i++) {
                    NodeCursor cursor = (NodeCursor) stack.elementAt(i);
                    cursor = (NodeCursor) cursor.clone();
                    if (stopped) {
                        return self;
                    }
                    self.stack.push(cursor);
                    if (stopped) {
                        break;
                    }
                }
            }
            return self;
        } catch (CloneNotSupportedException nope) {
            throw new InternalError();
        }
    }

    public Element begin() {
        boolean stopped = FontLibrary.aborted;
        if (!stopped && root == null) {
            return null;
        }
        stack = new Stack();
        // A root without children gets no cursor, so the stack is empty and the following next
        // returns null.
        if (!stopped && root.getChildNodes().getLength() != 0) {
            stack.push(new NodeCursor(this, root, null));
        }
        return root;
    }

    public int depth() {
        if (!FontLibrary.aborted && stack == null) {
            return 0;
        } else {
            return stack.size();
        }
    }

    public Node current() {
        boolean stopped = FontLibrary.aborted;
        if (!stopped && stack == null) {
            return begin();
        }
        if (!stopped && stack.empty()) {
            return null;
        }
        NodeCursor cursor = (NodeCursor) stack.peek();
        Node node = NodeCursor.nodeOf(cursor);
        int index = NodeCursor.indexOf(cursor);
        if (index == -1) {
            return node;
        } else {
            return node.getChildNodes().item(index);
        }
    }

    /**
     * For a root with children A (leaf), B (with children) and C (leaf), successive calls return
     * root, A, B, C, then null; B's own children are never returned. A leaf gets its own cursor,
     * and the next call pops that cursor, advances the parent and recurses.
     */
    public Node next() {
        boolean stopped = FontLibrary.aborted;
        if (!stopped && stack == null) {
            return begin();
        }
        if (!stopped && stack.isEmpty()) {
            return null;
        }
        NodeCursor cursor = (NodeCursor) stack.peek();
        Node node = NodeCursor.nodeOf(cursor);
        int index = NodeCursor.indexOf(cursor);
        if (!stopped &&
                index + 1 < node.getChildNodes().getLength()) {
            node = node.getChildNodes().item(index + 1);
            // a node with children is stepped over here; visit() walks its subtree
            if (!stopped && node.hasChildNodes()) {
                NodeCursor.advanceCursor(cursor);
                if (!stopped) {
                    return node;
                }
            }
            // The parent is not advanced here, so it still points at the previous child until this
            // leaf's cursor is popped.
            stack.push(new NodeCursor(this, node, null));
            return node;
        } else {
            stack.pop();
            if (stopped) {
                NodeCursor.advanceCursor((NodeCursor) (Object) stack);
                return next();
            }
        }
        if (!stopped && stack.isEmpty()) {
            return null;
        }
        cursor = (NodeCursor) stack.peek();
        NodeCursor.advanceCursor(cursor);
        return next();
    }

    /**
     * Reports the node before the current one without moving: the index is lowered only in a local
     * copy, and a popped cursor is pushed back.
     */
    public Node previous() {
        boolean stopped = FontLibrary.aborted;
        if (!stopped && stack == null) {
            return null;
        }
        int size = stack.size();
        if (size == 0) {
            return null;
        }
        NodeCursor cursor = (NodeCursor) stack.peek();
        Node node = NodeCursor.nodeOf(cursor);
        int index = NodeCursor.indexOf(cursor);
        if (!stopped && index > 0) {
            node = node.getChildNodes().item(--index);
            return deepest(node);
        }
        if (!stopped && index == 0) {
            return node;
        }
        if (!stopped && index != -1 || size == 1) {
            return null;
        }
        // The top cursor is a leaf pushed by next, so the parent's index names the sibling before
        // it, or is -1 when the leaf is the first child.
        NodeCursor popped = (NodeCursor) stack.pop();
        cursor = (NodeCursor) stack.peek();
        if (!stopped) {
            stack.push(popped);
            node = NodeCursor.nodeOf(cursor);
            index = NodeCursor.indexOf(cursor);
            if (index == -1) {
                return node;
            }
        }
        node = node.getChildNodes().item(index);
        return deepest(node);
    }

    private Node deepest(Node el) {
        boolean stopped = FontLibrary.aborted;
        if (!stopped && !el.hasChildNodes()) {
            return el;
        } else {
            int n = el.getChildNodes().getLength();
            if (n == 0) {
                return el;
            }
            el = el.getChildNodes().item(n - 1);
            return deepest(el);
        }
    }

    public void walkAll() {
        Node node = null;
        // the first node is the root, and visit() walks its whole subtree
        if ((node = next()) != null) {
            visit(node);
        }
    }

    public void visit(Node node) {
        boolean stopped = FontLibrary.aborted;
        if (!stopped && node == null) {
            return;
        }

        NamedNodeMap attrs = node.getAttributes();
        int childCount = 0;
        if (attrs != null) {
            for (int i = 0; i < attrs.getLength(); i++) {
                attrs.item(i);
                if (stopped) {
                    break;
                }
            }
        }
        // The count is taken before visitNode, so children the handler adds are not visited; for
        // removed ones, item returns null past the end and the null check returns.
        childCount = node.getChildNodes().getLength();
        handler.visitNode(node);
        for (int ci = 0; ci < childCount; ci++) {
            Node child = node.getChildNodes().item(ci);
            visit(child);
            if (stopped) {
                return;
            }
        }
        handler.endElement(node);
    }

    public void setHandler(Decoder handler) {
        this.handler = handler;
    }
}
