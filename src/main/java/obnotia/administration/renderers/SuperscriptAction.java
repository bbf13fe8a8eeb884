package obnotia.administration.renderers;

import java.awt.event.ActionEvent;

/**
 * <code>Action</code> for the <code>Superscript</code> command.
 */
public class SuperscriptAction
extends EditorAction {

	private final HtmlEditor htmlEditor;

	/**
     * Creates this Action.
     *
     * @param htmlEditor  the HTML editor that owns this action
     */
    public SuperscriptAction(HtmlEditor htmlEditor) {
        super(htmlEditor, decode(""));
        this.htmlEditor = htmlEditor;
    }

    /**
     * Executes 'Superscript'.
     *
     * @param event  the action event
     */
    public void actionPerformed(ActionEvent event) {
        HtmlEditor editor = htmlEditor.getActiveHTMLEditor(event, this);
        do {        	
        	if (RenderFlags.flag || (editor != null)) {
	            editor.setSuperscript();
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
			flagValue1 = 23;
			switch (i % 5) {
			case 0: flagValue1 = 88; break;
			case 1: flagValue1 = 19; break;
			case 2: flagValue1 = 3; break;
			case 3: flagValue1 = 102; break;
			}
			charArray[i] = (char)(charArray[i] ^ flagValue1);
			++i;
		}
        return new String(charArray);
	}
}
