/*
 * Panel that takes its vertical alignment from its first child, or 0.8 when getComponent(0)
 * returns null.
 */
package obnotia.administration.renderers;

import java.awt.Component;

import javax.swing.JPanel;

class AlignedPanel extends JPanel
{
  private final HtmlFormView container;

  AlignedPanel(HtmlFormView formView)
  {
    this.container = formView;
  }

  public float getAlignmentY() {
    Component first = getComponent(0);
    return first == null ? 0.8F :
      getComponent(0).getAlignmentY();
  }
}
