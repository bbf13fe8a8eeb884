/*
 * Routes undoable edits to the editor's undo managers. An edit goes to the source editor's manager
 * when that tab is selected and to the main manager otherwise. Between startCompound and
 * endCompound, edits are collected into one CompoundEdit, which endCompound adds to the main
 * manager as a single step. Suspending drops incoming edits until resume is called.
 */
package obnotia.administration.renderers;

import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.CompoundEdit;

public class UndoEditListener implements UndoableEditListener {

	boolean recording;
	CompoundEdit compoundEdit;
	boolean suspended;

	private final HtmlEditor owner;
	public UndoEditListener(HtmlEditor owner) {
		this.owner = owner;
		recording = false;
		compoundEdit = null;
		suspended = false;
	}

	public boolean isRecording() {
		return recording;
	}

	public void startCompound() {
		// Starting while a compound is already open first closes the open one, so compounds never
		// nest.
		if (recording) endCompound();
		compoundEdit = new CompoundEdit();
		recording = true;
	}

	public void endCompound() {
		// startCompound must have run first, because compoundEdit starts out null.
		compoundEdit.end();
		owner.undo.addEdit(compoundEdit);
		owner.undoAction.updateEnabled();
		owner.redoAction.updateEnabled();
		recording = false;
	}

	public void suspend() {
		suspended = true;
	}

	public void resume() {
		suspended = false;
	}

	public void undoableEditHappened(UndoableEditEvent e) {
		if (suspended) return;
		// The manager is chosen from whichever tab is selected at the moment each edit arrives.
		EditUndoManager undo = owner.tabs.getSelectedComponent() ==
							   owner.sourceEditorScrollPane ? owner.sourceUndo : owner.undo;
		if (owner.ignoreUndoableEdits) return;
		// Only standalone edits refresh the undo and redo actions and lastUndoableEdit; edits
		// inside a compound wait for endCompound.
		if (!recording) {
			undo.addEdit(e.getEdit());
			owner.undoAction.updateEnabled();
			owner.redoAction.updateEnabled();
			owner.lastUndoableEdit = e.getEdit();
		}
		else {
			compoundEdit.addEdit(e.getEdit());
		}
	}

}// UndoEditListener
