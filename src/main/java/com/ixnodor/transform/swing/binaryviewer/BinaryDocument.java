/*
 * Keeps one file model and the viewer built over it, and answers an editor's questions about
 * saving and closing by asking the model. isModified, canSave and canClose all hang on the model's
 * modified flag, and canClose turns it into a save prompt. Several operations are fixed stubs: no
 * new files, no save-as, no tooltips, no breakpoints.
 */
package com.ixnodor.transform.swing.binaryviewer;

import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * Pairs one file model with its viewer. open always succeeds.
 */
public class BinaryDocument {
	
	BinaryViewer viewer;
	BinaryFileDataModel model;

	public boolean open (BinaryFileDataModel model) {
		// Every other method uses model, so calling any of them before open throws
		// NullPointerException.
		this.model = model;
		this.viewer = new BinaryViewer(model);
		
		return true;
	}
	
	public JComponent getComponent() {
		return viewer;
	}
	
	public boolean isModified() {
		return model.isModified();
	}

	public boolean isNew() {
		return false;
	}

	public void close() {
		model.close();
	}

	public String getTitle() {
		return getPathName();
	}

	public String getPathName() {
		return model.getName();
	}
	
	/**
	 * Yes saves and closes; if the write fails, Yes returns false. Cancel,
	 * or closing the dialog, returns false, which keeps the document open.
	 */
	public boolean canClose() {
		if (isModified()) {
			int response = JOptionPane.showConfirmDialog(null, "Save changes to " + model.getName() + "?", "File Modified", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
			switch(response) {
			case JOptionPane.YES_OPTION:
				try {
					model.save();
					return true;
				} catch (IOException e) {
					e.printStackTrace(System.out);
					JOptionPane.showMessageDialog(null, "Could not save " + model.getName() + ": " + e.getMessage(), "Save Failed", JOptionPane.ERROR_MESSAGE);
					return false;
				}
			case JOptionPane.NO_OPTION:
				return true;
			default:
				// Cancel and CLOSED_OPTION, which is -1 when the dialog is dismissed, both land
				// here.
				return false;
			}
		} else {
			return true;
		}
	}
	
	public boolean canSave() {
		return isModified();
	}
	
	public void save() {
		try {
			model.save();
		} catch (IOException e) {
			// The failure is only printed. The model stays marked modified, because its save
			// clears the flag only after every block is written.
			e.printStackTrace(System.out);
		}
	}
	
	public boolean canSaveAs() {
		return false;
	}
	
	public void saveAs(String path) {
	}
	
	public String getToolTipText(int line, int col) {
	    return null;
	}
	
	public boolean breakpointActivate(int lineNo) {
	    return false;
	}
	
	public boolean breakpointDeactivate(int lineNo) {
	    return false;
	}
	
}
