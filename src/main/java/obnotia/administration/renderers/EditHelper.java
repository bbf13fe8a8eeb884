/*
 * Wraps a StyledDocument so edits take start and end offsets rather than offset and length, and
 * records the attribute runs of a range so its formatting can be put back once the text returns.
 * saveElements stores each run relative to the range start. restoreElements must get that same
 * start, since it reapplies every saved run at start plus its stored offset.
 */
package obnotia.administration.renderers;

import java.util.Vector;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.StyledDocument;

/**
 * Text edits on a document by start and end offset, and the saving and
 * restoring of the character runs (with their attributes) of a range, for
 * undoing a removal with its formatting (RemoveTextEdit).
 */
class EditHelper {
    private final StyledDocument document;

    EditHelper(StyledDocument document) {
        this.document = document;
    }

    String getString(int start, int end) throws BadLocationException {
        return document.getText(start, end - start);
    }

    void remove(int start, int end) throws BadLocationException {
        document.remove(start, end - start);
    }

    void insertString(int pos, String text) throws BadLocationException {
        document.insertString(pos, text, null);
    }

    /**
     * Adds the character runs of [start, end) to v (a new vector when null),
     * each as { offset from start, length, attributes }.
     */
    static Vector saveElements(EditHelper helper, Vector v, int start, int end) {
        if (v == null) {
            v = new Vector();
        }
        int pos = start;
        while (pos < end) {
            Element run = helper.document.getCharacterElement(pos);
            int runEnd = Math.min(run.getEndOffset(), end);
            // A run ending at or before pos would make no progress, so the walk stops here rather
            // than loop.
            if (runEnd <= pos) {
                break;
            }
            v.addElement(new Object[] { new Integer(pos - start), new Integer(runEnd - pos),
                    run.getAttributes().copyAttributes() });
            pos = runEnd;
        }
        return v;
    }

    /** Gives the text of [start, end) the attributes of the runs saved from it. */
    static void restoreElements(EditHelper helper, Vector v, int start, int end) {
        for (int i = 0; i < v.size(); i++) {
            Object[] run = (Object[]) v.elementAt(i);
            int offset = start + ((Integer) run[0]).intValue();
            // Runs are clipped to the range: start 10, end 15 and a saved {3, 4} give offset 13
            // and length min(4, 2) = 2. A run at or past end gets length 0 or less and is skipped,
            // and replace true drops whatever attributes the text has now.
            int length = Math.min(((Integer) run[1]).intValue(), end - offset);
            if (length > 0) {
                helper.document.setCharacterAttributes(offset, length, (AttributeSet) run[2], true);
            }
        }
    }
}
