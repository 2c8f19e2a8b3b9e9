/*
 * Event whose source is the FileTree that fired it.
 */
package com.ixnodor.transform.swing.explorer;

import java.util.EventObject;

public class FileTreeEvent extends EventObject {
	public FileTreeEvent(FileTree tree) {
		super(tree);
	}
}
