/*
 * Right-aligns the paragraph in the HTML editor that an action event points to. The owning editor
 * picks the target on each firing, and a missing target leaves the action without effect.
 */
package obnotia.administration.renderers;

import java.awt.event.ActionEvent;

public class AlignRightAction extends EditorAction  {

  final private HtmlEditor ownerEditor;

  public AlignRightAction(HtmlEditor editor) {
    super(editor, decode(""));
    this.ownerEditor=editor;
  }

  public void actionPerformed(ActionEvent evt) {
    HtmlEditor editor=ownerEditor.getActiveHTMLEditor(evt, this);
    if (editor==null) return;
    editor.alignRightParagraph();
  }

  // XOR-decodes s with a repeating five-value key
  private static String decode(String s) {
    char[] data=s.toCharArray();
    int length=data.length;
    int i=0;
    // Each char maps to exactly one char, so the output has the input's length and the key
    // position depends only on the index.
    while (i<length) {
      switch (i%5) {
        case 0: {data[i]=(char) (data[i]^48);break;}
        case 1: {data[i]=(char) (data[i]^93);break;}
        case 2: {data[i]=(char) (data[i]^16);break;}
        case 3: {data[i]=(char) (data[i]^34);break;}
        default: {data[i]=(char) (data[i]^47);}
      }
      i++;
    }
    return new String(data);
  }

}
