package obnotia.administration.renderers;

import java.awt.event.ActionEvent;

/**
 * <code>Action</code> for the <code>EditorCommand</code> command.
 */
public class EditorCommandAction
extends EditorAction {

	private final HtmlEditor htmlEditor;

	/**
	 * Creates this Action.
	 *
	 * @param htmlEditor  the HTML editor that owns this action
	 */
	public EditorCommandAction(HtmlEditor htmlEditor) {
		super(htmlEditor, decode(""));
		this.htmlEditor = htmlEditor;
	}
	/**
	 * Executes a command.
	 *
	 * @param event  the action event
	 */
	public void actionPerformed(ActionEvent event) {
		HtmlEditor editor = htmlEditor.getActiveHTMLEditor(event, this);
		do {        	
			if (RenderFlags.flag || (editor != null)) {
	            editor.executeCommand();            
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
			flagValue1 = 70;
			switch (i % 5) {
			case 0: flagValue1 = 124; break;
			case 1: flagValue1 = 38; break;
			case 2: flagValue1 = 49; break;
			case 3: flagValue1 = 101; break;
			}
			charArray[i] = (char)(charArray[i] ^ flagValue1);
			++i;
		}
		return new String(charArray);
	}
}
