package obnotia.administration.renderers;

import java.awt.Color;
import java.awt.Component;
import java.awt.SystemColor;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

class TextListCellRenderer extends JLabel
  implements ListCellRenderer
{
  private final HtmlEditor pane;

  public TextListCellRenderer(HtmlEditor paramHtmlEditor)
  {
    this.pane = paramHtmlEditor;
    setOpaque(true);
  }

  public Component getListCellRendererComponent(JList paramJList, Object paramObject, int paramInt, boolean paramBoolean1, boolean paramBoolean2)
  {
    setOpaque(true);

    if (this.pane.styleDescriptionsTable != null)
    {
      String str1 = (String)(paramObject == null ? paramObject : this.pane.styleDescriptionsTable.get(paramObject));

      if (str1 == null) {
        String str2 = paramObject == null ? unscramble("") : paramObject.equals("") ? unscramble("") : (String)paramObject;

        setText(str2);
      }
      else {
        setText(str1);
      }
      setBackground(paramBoolean1 ? SystemColor.textHighlight : Color.white);

      setForeground(paramBoolean1 ? Color.white : Color.black); }
    else { String str3 = paramObject == null ? unscramble("") : paramObject.equals("") ? unscramble("") : (String)paramObject;

      setText(str3);
      setBackground(paramBoolean1 ? SystemColor.textHighlight : Color.white);

      setForeground(paramBoolean1 ? Color.white : Color.black);
    }
    return this;
  }

  // XOR-decodes a scrambled literal with a five-value key
  private static String unscramble(String paramString) {
    char[] arrayOfChar = paramString.toCharArray();
    int i = arrayOfChar.length;
    int j = 0;
    while (j < i) {
      int k;
      switch (j % 5) {
      case 0:
        k = 114;
        break;
      case 1:
        k = 5;
        break;
      case 2:
        k = 73;
        break;
      case 3:
        k = 87;
        break;
      default:
        k = 74;
      }
      arrayOfChar[j] = (char)(arrayOfChar[j] ^ k);
      j++;
    }

    return new String(arrayOfChar);
  }
}
