/*
 * Cuts the selection to the clipboard. An active HTML editor for the event cuts formatted text;
 * otherwise a JEditorPane target gets Swing's stock cut. Other text components, or no component at
 * all, are left untouched.
 */
package obnotia.administration.renderers;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JEditorPane;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;

public class CutAction extends EditorAction {

  final private HtmlEditor ownerEditor;

  public CutAction(HtmlEditor editor) {
    super(editor, decode(""));
    this.ownerEditor=editor;
  }

  public void actionPerformed(ActionEvent evt) {
    HtmlEditor editor=ownerEditor.getActiveHTMLEditor(evt, this);
    if (editor!=null) editor.cutFormattedTextToClipboard();
    else {
      JTextComponent target=getTargetComponent(evt);
      if (target==null) return;
      // Only JEditorPane targets get the fallback, so a JTextField or JTextArea target is ignored.
      if (target instanceof JEditorPane) {
        // A new stock CutAction is built on each call and given the same event, from which it
        // finds its own target.
        Action action=new DefaultEditorKit.CutAction();
        action.actionPerformed(evt);
      }
    }
  }

  // XOR-decodes s with a repeating five-value key
  private static String decode(String s) {
    char[] data=s.toCharArray();
    int length=data.length;
    int i=0;
    while (i<length) {
      switch (i%5) {
        case 0: {data[i]=(char) (data[i]^36);break;}
        case 1: {data[i]=(char) (data[i]^71);break;}
        case 2: {data[i]=(char) (data[i]^34);break;}
        case 3: {data[i]=(char) (data[i]^38);break;}
        default: {data[i]=(char) (data[i]^28);}
      }
      i++;
    }
    return new String(data);
  }

}
