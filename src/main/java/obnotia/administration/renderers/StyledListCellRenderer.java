package obnotia.administration.renderers;

import java.awt.Color;
import java.awt.Component;
import java.awt.SystemColor;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.text.Style;
import javax.swing.text.html.StyleSheet;

class StyledListCellRenderer extends JLabel implements ListCellRenderer
{
  private final HtmlEditor pane;

  public StyledListCellRenderer(HtmlEditor paramHtmlEditor)
  {
    this.pane = paramHtmlEditor;
    setOpaque(true);
  }

  public Component getListCellRendererComponent(JList paramJList, Object paramObject, int paramInt, boolean paramBoolean1, boolean paramBoolean2)
  {
    if (paramObject != null) {
      StyleSheet localStyleSheet = ((RenderFlags)HtmlEditor.getPane(this.pane).getDocument()).getStyleSheet();

      Style localStyle = localStyleSheet.getRule("." + paramObject.toString());

      setOpaque(true);

      if (this.pane.styleDescriptionsTable == null) {
        setText((String)paramObject);
      } else {
        String str = (String)(paramObject == null ? paramObject : this.pane.styleDescriptionsTable.get(paramObject));
        if (str == null)
          setText((String)paramObject);
        else
          setText(str);
      }
      if (localStyle != null) {
        setFont(localStyleSheet.getFont(localStyle));
        Color localColor1 = localStyleSheet.getForeground(localStyle);
        setForeground(localStyleSheet.getForeground(localStyle));
        Color localColor2 = localStyleSheet.getBackground(localStyle);
        if (paramBoolean1) {
          setBackground(SystemColor.textHighlight);
        }
        // white text on a white or missing background would be unreadable
        else if (localColor1.equals(Color.white) && (Color.white.equals(localColor2) || localColor2 == null))
        {
          setBackground(Color.black);
        }
        else
          setBackground(localColor2);
      }
    }
    return this;
  }
}
