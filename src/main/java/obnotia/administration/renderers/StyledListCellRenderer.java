/*
 * Renders list entries that name CSS classes, showing each in the font and colors of the matching
 * '.name' rule from the editor document's stylesheet. Each entry is labelled with its text from
 * the editor's styleDescriptionsTable when one exists, and with the value itself otherwise.
 */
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

  public StyledListCellRenderer(HtmlEditor editor)
  {
    this.pane = editor;
    setOpaque(true);
  }

  /**
   * One label is reused for every cell, so a null value, or a name with no matching rule, keeps
   * the text or the font and colors left by the previous cell.
   */
  public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
  {
    if (value != null) {
      // The editor's document must be a RenderFlags, or this cast throws ClassCastException.
      StyleSheet localStyleSheet = ((RenderFlags)HtmlEditor.getPane(this.pane).getDocument()).getStyleSheet();

      Style localStyle = localStyleSheet.getRule("." + value.toString());

      setOpaque(true);

      if (this.pane.styleDescriptionsTable == null) {
        setText((String)value);
      } else {
        String description = (String)(value == null ? value : this.pane.styleDescriptionsTable.get(value));
        if (description == null)
          setText((String)value);
        else
          setText(description);
      }
      if (localStyle != null) {
        setFont(localStyleSheet.getFont(localStyle));
        Color foreground = localStyleSheet.getForeground(localStyle);
        setForeground(localStyleSheet.getForeground(localStyle));
        Color background = localStyleSheet.getBackground(localStyle);
        // Selection replaces only the background; the foreground keeps the rule's color.
        if (isSelected) {
          setBackground(SystemColor.textHighlight);
        }
        // white text on a white or missing background would be unreadable
        else if (foreground.equals(Color.white) && (Color.white.equals(background) || background == null))
        {
          setBackground(Color.black);
        }
        else
          setBackground(background);
      }
    }
    return this;
  }
}
