package obnotia.administration.renderers;

import java.awt.event.ActionEvent;

import javax.swing.JEditorPane;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;

/**
 * <code>Action</code> for the <code>InsertParagraph</code> command.
 * Without any HTML editor it falls back to the default action.
 */
public class InsertParagraphAction
extends EditorAction {

	private final HtmlEditor htmlEditor;

	/**
     * Creates this Action.
     *
     * @param htmlEditor  the HTML editor that owns this action
     */
    public InsertParagraphAction(HtmlEditor htmlEditor) {
        super(htmlEditor, decode(""));
        this.htmlEditor = htmlEditor;
    }

    /**
     * Executes inserting a paragraph.
     *
     * @param event  the action event
     */
    public void actionPerformed(ActionEvent event) {
    	boolean flag = RenderFlags.flag, fl;
        HtmlEditor editor = htmlEditor.getActiveHTMLEditor(event, this);
        fl = (editor != null);
        do {        	
        	if (flag || fl) {
	            editor.insertParagraph();
	            if (!flag) break;
        	}
            JTextComponent component = getTargetComponent(event);
            fl = (component == null);
            while (flag || !fl) {
	            if (component instanceof JEditorPane) {
	                new DefaultEditorKit.InsertBreakAction()
	                .actionPerformed(event);
	            }
	            break;
        	}
 		} while (false);        
    }

    /**
     * Decodes a string literal by XOR with a five-value key.
     */
    private static String decode(String flagValues) {
    	int flagValue1;
		char[] charArray = flagValues.toCharArray();
		int i = 0;
		while (i < charArray.length) {
			flagValue1 = 27;
			switch (i % 5) {
			case 0: flagValue1 = 39; break;
			case 1: flagValue1 = 31; break;
			case 2: flagValue1 = 52; break;
			case 3: flagValue1 = 124; break;
			}
			charArray[i] = (char)(charArray[i] ^ flagValue1);
			++i;
		}
        return new String(charArray);
	}
}
