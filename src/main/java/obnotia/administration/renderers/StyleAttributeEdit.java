/*
 * Subclass of Swing's attribute undo edit that passes its arguments straight through, recording an
 * element's attribute change for undo and redo.
 */
package obnotia.administration.renderers;

import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;

/**
 * An undoable attribute edit.
 */
public class StyleAttributeEdit extends DefaultStyledDocument.AttributeUndoableEdit {
    public StyleAttributeEdit(Element element, AttributeSet attrs, boolean isReplacing) {
        super(element, attrs, isReplacing);
    }
}
