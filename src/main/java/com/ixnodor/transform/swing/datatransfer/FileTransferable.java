/*
 * Offers a list of files for drag and drop or the clipboard in the single java file-list flavor.
 * For any other flavor the data is null rather than an exception. The list is a protected field,
 * so a subclass can build or change it before the data is asked for.
 */
package com.ixnodor.transform.swing.datatransfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Files dragged or copied, as the file list other programs take; a subclass may fill the list
 * only when the files are asked for.
 */
public class FileTransferable implements Transferable {

	protected List fileList;

	public FileTransferable(File[] files) {
		// The fixed-size list from Arrays.asList is copied into an ArrayList, so the list can
		// later be added to or cleared.
		fileList = new ArrayList(Arrays.asList(files));
	}

	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { DataFlavor.javaFileListFlavor };
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return DataFlavor.javaFileListFlavor.equals(flavor);
	}

	/**
	 * The file list, or null for a flavor other than the file list: the Designer's subclass
	 * overrides this without a checked exception.
	 */
	public Object getTransferData(DataFlavor flavor) {
		return isDataFlavorSupported(flavor) ? fileList : null;
	}
}
