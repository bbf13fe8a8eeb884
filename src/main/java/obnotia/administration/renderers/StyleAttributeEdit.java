package obnotia.administration.renderers;

import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;

/**
 * An undoable attribute edit.
 */
public class StyleAttributeEdit extends DefaultStyledDocument.AttributeUndoableEdit {
    public StyleAttributeEdit(Element y, AttributeSet attrs, boolean p) {
        super(y, attrs, p);
    }
}
