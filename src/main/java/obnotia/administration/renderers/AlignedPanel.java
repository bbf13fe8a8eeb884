package obnotia.administration.renderers;

import java.awt.Component;

import javax.swing.JPanel;

class AlignedPanel extends JPanel
{
  private final HtmlFormView container;

  AlignedPanel(HtmlFormView paramHtmlFormView)
  {
    this.container = paramHtmlFormView;
  }

  public float getAlignmentY() {
    Component localComponent = getComponent(0);
    return localComponent == null ? 0.8F :
      getComponent(0).getAlignmentY();
  }
}
