/*
 * Undoable edit that swaps an element's outer HTML between oldHtml and newHtml through
 * HTMLDocument.setOuterHTML. Each swap replaces the element, so both directions first look up the
 * parent's current child at the stored start offset. Any failure becomes CannotUndoException or
 * CannotRedoException.
 */
package obnotia.administration.renderers;

import javax.swing.text.Element;
import javax.swing.text.html.HTMLDocument;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

  /**
   * Undoable edit that replaces the outer HTML of an element.
   */
class OuterHtmlEdit extends AbstractUndoableEdit
{
  HTMLDocument document;
  Element parentElement;
  Element element;
  String oldHtml;
  String newHtml;
  
  private final HtmlEditor owner;

  OuterHtmlEdit(HtmlEditor owner, HTMLDocument doc,
	    Element parentEl, Element el, String oldHtml, String newHtml)
  {
	this.owner = owner;  
    document = doc;
	element = el;
	parentElement = parentEl;
    this.oldHtml = oldHtml;
    this.newHtml = newHtml;
  }
  
  public void undo() throws CannotUndoException
  {
    // canUndo and canRedo always return true, so these super calls accept repeated undo or redo.
    super.undo();
    try
	{
      // the element given or last set was replaced: take the one now in its place
      element = parentElement.getElement(parentElement.getElementIndex(element.getStartOffset()));
      document.setOuterHTML(element, oldHtml);
	}
    catch (Throwable e)
	{
      throw new CannotUndoException();
	}
  }
  
  public void redo() throws CannotRedoException
  {
    super.redo();
    try
	{
      element = parentElement.getElement(parentElement.getElementIndex(element.getStartOffset()));
      document.setOuterHTML(element, newHtml);
      // Refreshes the editor's redo action once the new HTML is in place.
      owner.redoAction.updateEnabled();
	}
    catch (Throwable e)
	{
      throw new CannotRedoException();
	}
  }
  
  public boolean canUndo()
  {
    return true;
  }
  
  public boolean canRedo()
  {
    return true;
  }
}
