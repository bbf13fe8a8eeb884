/*
 * Chooses one of the HTML editor's clipboard paste methods by a mode value, and falls back to
 * Swing's default paste when no active HTML editor is found. When RenderFlags.flag is false, the
 * mode is read from the owning editor, and the first matching constant picks plain text,
 * paragraphs without style, or filtered formatted text. Any other mode pastes formatted text. The
 * fallback runs only when the target is a JEditorPane.
 */
package obnotia.administration.renderers;

import java.awt.event.ActionEvent;

import javax.swing.JEditorPane;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;

/**
 * <code>Action</code> for the <code>Paste</code> command.
 * Without any HTML editor it falls back to the default action.
 */
public class PasteAction extends EditorAction {

	private final HtmlEditor htmlEditor;

	/**
     * Creates this Action.
     *
     * @param htmlEditor  the HTML editor that owns this action
     */
    public PasteAction(HtmlEditor htmlEditor) {
        super(htmlEditor, decode(""));
        this.htmlEditor = htmlEditor;
    }

    /**
     * Pastes the clipboard content.
     *
     * @param event  the action event
     */
    public void actionPerformed(ActionEvent event) {
    	boolean flag = RenderFlags.flag;
    	int mode;
        // The owning editor works out which editor the event targets; a null result sends control
        // to the default paste below.
        HtmlEditor editor = this.htmlEditor.getActiveHTMLEditor(event, this);
        do {
	        if (flag || (editor != null)) {
	        	if (flag) {
	        		mode = editor.mode;
	        		if (mode == 1) {
	        			editor.pasteFilteredFormattedTextFromClipboard();
	        		}
	        	} else {
		        	// The mode comes from the owning editor, but the paste goes to the active
		        	// editor, which may be a different one.
		        	mode = htmlEditor.mode;
		            if (mode == HtmlEditor.PASTE_PLAIN) {
		            	editor.pastePlainTextFromClipboard(true);
		            	break;
		            }
		        	mode = htmlEditor.mode;
		            if (mode == HtmlEditor.PASTE_PARAGRAPHS) {
		            	editor.pasteFormattedParagraphsWithoutStyleFromClipboard();
		            	break;
		            }
		        	mode = htmlEditor.mode;
		            if (mode == HtmlEditor.PASTE_FILTERED) {
		            	editor.pasteFilteredFormattedTextFromClipboard();
		            	break;
		            }
	        	}
            	// Reached when no mode constant matched, so formatted text is the default paste.
            	editor.pasteFormattedTextFromClipboard();
            	if (!flag) break;
	       	}
            JTextComponent component = getTargetComponent(event);
            if (!flag && (component == null)) {
            	break;
            }
 
            // Other text components get no paste from this action.
            if (component instanceof JEditorPane) {                
            	new DefaultEditorKit.PasteAction().actionPerformed(event);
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
			flagValue1 = 90;
			switch (i % 5) {
			case 0: flagValue1 = 56; break;
			case 1: flagValue1 = 42; break;
			case 2: flagValue1 = 55; break;
			case 3: flagValue1 = 7; break;
			}
			charArray[i] = (char)(charArray[i] ^ flagValue1);
			++i;
		}
        return new String(charArray);
	}
}
