/*
 * Renders list values as plain text, black on white, or white on the system highlight color when
 * selected. The text comes from the editor's styleDescriptionsTable when it has an entry and from
 * the value itself otherwise, with null and empty values replaced by a fixed decoded text.
 */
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

  public TextListCellRenderer(HtmlEditor editor)
  {
    this.pane = editor;
    setOpaque(true);
  }

  public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
  {
    setOpaque(true);

    // Both branches set the same colors. They differ only in trying the description table first,
    // and a value with no description falls back to the same text rule as the else branch.
    if (this.pane.styleDescriptionsTable != null)
    {
      String description = (String)(value == null ? value : this.pane.styleDescriptionsTable.get(value));

      if (description == null) {
        // Non-null values that are not empty are cast to String, so any other value type throws
        // ClassCastException.
        String text = value == null ? unscramble("") : value.equals("") ? unscramble("") : (String)value;

        setText(text);
      }
      else {
        setText(description);
      }
      setBackground(isSelected ? SystemColor.textHighlight : Color.white);

      setForeground(isSelected ? Color.white : Color.black); }
    else { String text = value == null ? unscramble("") : value.equals("") ? unscramble("") : (String)value;

      setText(text);
      setBackground(isSelected ? SystemColor.textHighlight : Color.white);

      setForeground(isSelected ? Color.white : Color.black);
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
