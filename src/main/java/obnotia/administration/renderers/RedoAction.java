/*
 * Swing action that redoes the last undone edit, then refreshes its own enabled state and the undo
 * action's. It works on editor.sourceUndo while the editor is in source mode and on editor.undo
 * otherwise. When RenderFlags.flag is set, it always uses editor.undo.
 */
package obnotia.administration.renderers;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.UndoableEdit;

// REDO action
public class RedoAction extends AbstractAction{
	
	private final HtmlEditor editor;
	
	public RedoAction(HtmlEditor e){
		super(decodeString(""));
		this.editor=e;
		setEnabled(false);
	}
	
	@Override
	public void actionPerformed(ActionEvent e){
		boolean bl=RenderFlags.flag;
		try{
			EditUndoManager undoManager=bl?editor.undo:editor.getCurrentMode()==HtmlEditor.getSourceMode(editor)
				?editor.sourceUndo:editor.undo;
			UndoableEdit edit=undoManager.editToBeRedone();
			undoManager.redo();
			// The editor state is refreshed after the redo unless the edit's description contains
			// a given marker. In that case only the status text is cleared.
			if(bl||edit.toString().indexOf(decodeString(""))==-1)
				editor.updateEditorState();
			else
				editor.setStatusText("");
		}
		catch(CannotRedoException ex){};
		updateEnabled();
		// A redo makes an undo possible, so the undo action must be re-checked too.
		editor.undoAction.updateEnabled();
	}
	
	/**
	 * When the flag is set, the early return is skipped, and the action ends up disabled even if
	 * canRedo is true.
	 */
	protected void updateEnabled(){
		boolean flag=RenderFlags.flag;
		EditUndoManager undoManager=flag?editor.undo:editor.getCurrentMode()==HtmlEditor.getSourceMode(editor)
			?editor.sourceUndo:editor.undo;
		if(undoManager.canRedo()){
			this.setEnabled(true);
			if(!flag)
				return;
		}
		this.setEnabled(false);
	}

	private static String decodeString(String str){
		char cipher[]=str.toCharArray();
		int cip=0;
		// the key repeats every five characters
		while (cip<cipher.length){
			cipher[cip]^=getCipher(cip);
			cip++;
		}
		return new String(cipher);
	}
	
	private static int getCipher(int i){
		switch(i%5){
		case 0: return 0x4d;
		case 1: return 0x2c;
		case 2: return 0x20;
		case 3: return 0x04;
		default: return 0x03;
		}
	}


}
