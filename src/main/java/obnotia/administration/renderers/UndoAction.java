/*
 * Swing action that undoes the last edit, then refreshes its own enabled state and the redo
 * action's. It works on editor.sourceUndo while the editor is in source mode and on editor.undo
 * otherwise. When RenderFlags.flag is set, it always uses editor.undo.
 */
package obnotia.administration.renderers;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

// UNDO action
public class UndoAction extends AbstractAction{
	private final HtmlEditor editor;
	
	public UndoAction(HtmlEditor e){
		super(decodeString(""));
		
		this.editor=e;
		setEnabled(false);
	}
	
	@Override
	public void actionPerformed(ActionEvent e){
		boolean bl=RenderFlags.flag;
		try{
			EditUndoManager undoManager=bl?this.editor.undo:editor.getCurrentMode()==HtmlEditor.getSourceMode(editor)
				?this.editor.sourceUndo:this.editor.undo;
			// The edit is fetched before undo() because its description is checked afterwards.
			UndoableEdit edit=undoManager.editToBeUndone();
			undoManager.undo();
			// The editor state is refreshed unless the edit's description contains a given marker.
			// In that case only the status text is cleared.
			if(bl
				||edit.toString().indexOf(decodeString(""))==-1)
				editor.updateEditorState();
			else
				editor.setStatusText("");
		}
		catch(CannotUndoException ex){};
		updateEnabled();
		// An undo makes a redo possible, so the redo action is re-checked.
		editor.redoAction.updateEnabled();
	}
	
	/**
	 * When the flag is set, the early return is skipped, and the action is disabled even if
	 * canUndo is true.
	 */
	protected void updateEnabled(){
		boolean flag=RenderFlags.flag;
		EditUndoManager undoManager=flag?this.editor.undo:editor.getCurrentMode()==HtmlEditor.getSourceMode(editor)
			?this.editor.sourceUndo:this.editor.undo;
		if(undoManager.canUndo()){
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
		case 0: return 0x72;
		case 1: return 0x07;
		case 2: return 0x21;
		case 3: return 0x62;
		default: return 0x49;
		}
	}
	
}
