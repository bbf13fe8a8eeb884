/*
 * Justifies the paragraph in the HTML editor that an action event points to. The owning editor
 * finds the target editor anew on each firing, and the work is delegated to it.
 */
package obnotia.administration.renderers;

import java.awt.event.ActionEvent;

public class AlignJustifyAction extends EditorAction  {

  final private HtmlEditor ownerEditor;

  public AlignJustifyAction(HtmlEditor editor) {
    super(editor, decode(""));
    this.ownerEditor=editor;
  }

  public void actionPerformed(ActionEvent evt) {
    HtmlEditor editor=ownerEditor.getActiveHTMLEditor(evt, this);
    if (editor==null) return;
    editor.alignJustifyParagraph();
  }

  // XOR-decodes s with a repeating five-value key
  private static String decode(String s) {
    // Character i is XORed with key entry i mod 5. Since XOR is its own inverse, passing the
    // result through again restores the input.
    char[] data=s.toCharArray();
    int length=data.length;
    int i=0;
    while (i<length) {
      switch (i%5) {
        case 0: {data[i]=(char) (data[i]^106);break;}
        case 1: {data[i]=(char) (data[i]^125);break;}
        case 2: {data[i]=(char) (data[i]^10);break;}
        case 3: {data[i]=(char) (data[i]^95);break;}
        default: {data[i]=(char) (data[i]^2);}
      }
      i++;
    }
    return new String(data);
  }

}
