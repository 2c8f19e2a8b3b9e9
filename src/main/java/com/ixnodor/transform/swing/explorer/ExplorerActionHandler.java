/*
 * Single-method callback the file explorer uses to open a chosen path.
 */
package com.ixnodor.transform.swing.explorer;

import com.ixnodor.transform.io.fs.FilePath;

public interface ExplorerActionHandler {

	public boolean onFileOpen(FilePath filePath);

}
