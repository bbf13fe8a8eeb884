/*
 * Undo manager that keeps a reference to its editor and passes undo and redo edit lookups to the
 * standard manager.
 */
package obnotia.administration.renderers;

import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

public class EditUndoManager extends UndoManager
{
  private final HtmlEditor owner;

  public EditUndoManager(HtmlEditor owner) 
  {
    this.owner = owner;	
  }

  public UndoableEdit editToBeRedone()
  {
    return super.editToBeRedone();
  }
  
  public UndoableEdit editToBeUndone()
  {
    return super.editToBeUndone();
  }
}
