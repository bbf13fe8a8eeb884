/*
 * Undoable edit over a fixed offset range. Undo saves the range's elements and text and then
 * removes it; redo reinserts the text and restores the saved elements.
 */
package obnotia.administration.renderers;

import java.util.Vector;

import javax.swing.text.BadLocationException;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

class RemoveTextEdit extends AbstractUndoableEdit
{
  protected int startOffset;

  protected int endOffset;

  protected String removedText;

  protected Vector removedElements;
  
  private final EditHelper editor;

  protected RemoveTextEdit(EditHelper editor, int startOffset, int endOffset)
  {
	    this.editor = editor;
	    this.startOffset = startOffset;
	    this.endOffset = endOffset;
  }

  public void undo()
      throws CannotUndoException
  {
    super.undo();
    try
    {
      // Saved before the removal, since the elements no longer exist after it.
      removedElements = EditHelper.saveElements(editor, null, startOffset, endOffset);
      removedText = editor.getString(startOffset, endOffset);
      editor.remove(startOffset, endOffset);
    } catch (BadLocationException e)
    {
      throw new CannotUndoException();
    }
  }

  public void redo()
      throws CannotRedoException
  {
    super.redo();
    try
    {
      editor.insertString(startOffset, removedText);
      // Cleared so that each redo reinserts only what the preceding undo saved.
      removedText = null;

      // With no saved elements, redo stops after putting back the plain text.
      if (removedElements == null)
        return;

      EditHelper.restoreElements(editor, removedElements, startOffset, endOffset);
      removedElements = null;

    } catch (BadLocationException e)
    {
      throw new CannotRedoException();
    }
  }
}
