/*
 * Fallback used when help creation fails: each show method tries to open the stored path with the
 * desktop's default viewer. It returns true on success; otherwise it shows an error dialog and
 * returns false.
 */
package com.ixnodor.transform.swing.help;

import com.ixnodor.transform.swing.DesktopUtil;

import java.io.File;

import javax.swing.JOptionPane;

/**
 * Called if help initialization failed. Just tries to open the help file in an appropriate viewer.
 *
 */
public class NoOpHelpManager extends AbstractHelpManager {

	public NoOpHelpManager(String path) {
		this.path = path;
	}

	public void initHelp() {
		
	}

	public boolean showContents() {
		if (show()) return true;
		return false;
	}

	public boolean showIndex() {
		if (show()) return true;
		return false;
	}

	public String getHelpType() {
		return HelpManager.CHM;
	}

	public boolean showHelp(String helpId) {
		if (show()) return true;
		return false;
	}

	private String path;

	private boolean show() {
		// The existence check comes first, so a missing file skips openDocument and goes straight
		// to the dialog.
		if ((new File(path)).exists() && DesktopUtil.openDocument(path)) {
			return true;
		} else {
			JOptionPane.showMessageDialog(null, "Unable to initialize help system. " +
					"CHM Viewer is not available");
		}
		return false;
	}

}
