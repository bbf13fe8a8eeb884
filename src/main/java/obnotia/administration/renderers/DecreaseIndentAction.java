/*
 * Decreases the indent of the current paragraph in the HTML editor that an action event points to.
 * The owning editor resolves that editor at each firing.
 */
package obnotia.administration.renderers;

import java.awt.event.ActionEvent;

public class DecreaseIndentAction extends EditorAction  {

  /**
   * This owning editor plays the same role as the other actions' ownerEditor: it resolves the
   * target editor from each event.
   */
  final private HtmlEditor htmlEditor;

  public DecreaseIndentAction(HtmlEditor editor) {
    super(editor, decode(""));
    this.htmlEditor=editor;
  }

  public void actionPerformed(ActionEvent evt) {
    HtmlEditor editor=htmlEditor.getActiveHTMLEditor(evt, this);
    // If there is no active HTML editor, the action returns quietly.
    if (editor==null) return;
    editor.decreaseIndent();
  }

  // XOR-decodes s with a repeating five-value key
  private static String decode(String s) {
    char[] data=s.toCharArray();
    int length=data.length;
    int i=0;
    while (i<length) {
      switch (i%5) {
        case 0: {data[i]=(char) (data[i]^77);break;}
        case 1: {data[i]=(char) (data[i]^34);break;}
        case 2: {data[i]=(char) (data[i]^56);break;}
        case 3: {data[i]=(char) (data[i]^42);break;}
        default: {data[i]=(char) (data[i]^1);}
      }
      i++;
    }
    return new String(data);
  }

}
