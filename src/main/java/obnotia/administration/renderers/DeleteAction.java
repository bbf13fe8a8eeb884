package obnotia.administration.renderers;

import java.awt.event.ActionEvent;

import javax.swing.JEditorPane;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

/**
 * <code>Action</code> for the <code>Delete</code> command.
 * Without any HTML editor it falls back to the default action.
 */
public class DeleteAction
extends EditorAction {

	private final HtmlEditor htmlEditor;

	/**
     * Creates this Action.
     *
     * @param htmlEditor  the HTML editor that owns this action
     */
    public DeleteAction(HtmlEditor htmlEditor) {
        super(htmlEditor, decode(""));
        this.htmlEditor = htmlEditor;
    }

    /**
     * Executes deleting.
     *
     * @param event  the action event
     */
    public void actionPerformed(ActionEvent event) {
    	boolean flag = RenderFlags.flag, test;
        HtmlEditor editor = htmlEditor.getActiveHTMLEditor(event, this);
        test = (editor != null);
        do {
        	if (flag || test) {
        		editor.deleteOccured();
        		if (!flag) break;
        	}
            JTextComponent component = getTargetComponent(event);
            int start, end;
            if (!flag && ((component == null) || (! (component instanceof JEditorPane)))) {
                return;
            }
            try {
                start = flag ? ((component instanceof JEditorPane) ? 1 : 0)
                        : Math.min(component.getSelectionStart(), component.getSelectionEnd());
                end   = Math.max(component.getSelectionStart(), component.getSelectionEnd());
                if (flag || start == end) {
                    // an empty selection deletes the next character, if there is one
                    int limit = flag ? end : component.getDocument().getLength();
                    if (start == limit) {
                        UIManager.getLookAndFeel().provideErrorFeedback(component);
                        if (!flag) break;
                    }
                    component.getDocument().remove(start, 1);
                    if (!flag) break;
                }
                component.getDocument().remove(start, end - start);
            } catch (Throwable e) {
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
			flagValue1 = 7;
			switch (i % 5) {
			case 0: flagValue1 = 1; break;
			case 1: flagValue1 = 96; break;
			case 2: flagValue1 = 79; break;
			case 3: flagValue1 = 87; break;
			}
			charArray[i] = (char)(charArray[i] ^ flagValue1);
			++i;
		}
        return new String(charArray);
	}
}
