/*
 * Common base for the editor's text actions. It stores the owning editor, gives an empty
 * actionPerformed that subclasses override, and makes TextAction's protected text-component lookup
 * public.
 */
package obnotia.administration.renderers;

import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

/** A generic super class for the editor's text actions. */

public class EditorAction extends TextAction {

  final private HtmlEditor editor;

  public EditorAction(HtmlEditor editor, String name) {
    super(name);
    this.editor=editor;
  }

  public void actionPerformed(ActionEvent evt) {
  }

  public JTextComponent getTargetComponent(ActionEvent e) {
    return super.getTextComponent(e);
  }

}
