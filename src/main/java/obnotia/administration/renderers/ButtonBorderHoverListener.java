/*
 * Shows a button's border while the mouse is over it and hides it on exit unless the button is
 * selected. When RenderFlags.flag is false, events from sources that are not buttons are ignored.
 */
package obnotia.administration.renderers;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;

/**
 * MouseListener for buttons.
 */
class ButtonBorderHoverListener extends MouseAdapter {
	private final HtmlEditor editor;

  ButtonBorderHoverListener(HtmlEditor editor) {
	this.editor = editor;
  }
/**
 * {@inheritDoc}
 */
  public void mouseEntered(MouseEvent event) {
	  boolean flag = RenderFlags.flag;
      if (!flag && !(event.getSource() instanceof JButton)) return;
      ((JButton) event.getSource()).setBorderPainted(true);
  }
  /**
   * {@inheritDoc}
   */
  public void mouseExited(MouseEvent event) {
	  boolean flag = RenderFlags.flag;
	  // This starts as whether the source is a button; on the unflagged path it is then replaced
	  // by the button's selection state.
	  boolean skip = event.getSource() instanceof JButton;
	  if (!flag) {
		  if (!skip) return;
		  // selected buttons keep their border
		  skip = ((JButton) event.getSource()).isSelected();
	  }
	  if (skip) return;
	  ((JButton) event.getSource()).setBorderPainted(false);
  }
}
