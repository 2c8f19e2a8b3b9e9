/*
 * Copies files between the system clipboard and folders shown as design elements.
 * importFilesFromClipboard picks a target directory from the given element, or from its parent,
 * when that element is a FileElement naming a directory. It then copies each clipboard file into
 * that directory, copying folders with their contents. exportFilesToClipboard puts the files
 * behind the selected FileElements on the system clipboard as a Java file list.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.FileElement;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.io.FileUtil;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ClipboardFileHelper {
	
	/**
	 * Returns false only when no directory target is found or the content offers no file-list
	 * flavor; in every other case it returns true, including when reading the transfer data
	 * throws.
	 */
	public static boolean importFilesFromClipboard( Transferable content, IDesignElement parent ){
		
		String parentFolder = null;
		
		if( parent instanceof FileElement ){
			FileElement fileElement = (FileElement)parent;
			String fileName = fileElement.getFileName();
			File file = new File( fileName );
			if( file.isDirectory() )
				parentFolder = fileName;
		}
		// A selected file rather than a folder falls back to its parent element, so pasting onto
		// "x.txt" targets the directory of the element that contains it.
		if( parentFolder == null ){
			parent = parent.getParent();
			if( parent instanceof FileElement ){
				FileElement fileElement = (FileElement)parent;
				String fileName = fileElement.getFileName();
				File file = new File( fileName );
				if( file.isDirectory() )
					parentFolder = fileName;
			}
		}
		
		if( parentFolder != null && 
			content.isDataFlavorSupported( DataFlavor.javaFileListFlavor )){
			try {
				List files = (List)content.getTransferData( DataFlavor.javaFileListFlavor );

				if (files != null ){
					for( int i=0;i<files.size();i++){
						File file = (File)files.get(i);
						File destDir = new File( parentFolder );
						
						// An item equal to the destination folder is skipped, so a folder is never
						// copied into itself.
						if (!file.equals(destDir) ) {
							
							if (file.isDirectory()) {
								// A directory is recreated by name under the target and its
								// contents are copied into it; for example, folder "a" pasted into
								// "/p" gives "/p/a".
								File subDir = new File( destDir, file.getName());
								FileUtil.mkdir(subDir);
								IOUtil.copyFiles( file, subDir, true );
							} else {
								IOUtil.copyFileToDir( file.getAbsolutePath(), parentFolder );
							}
						}
					}
					return true; // all ok
				}
			} catch ( UnsupportedFlavorException e ){
				e.printStackTrace();
			} catch ( IOException e ){
				e.printStackTrace();
			}
			return true;
		} else {
			return false; // we cannot handle it. the parent folder is unknown. 
		}
	}
	
	public static boolean exportFilesToClipboard( IDesignElement [] selectedElements  ){
		
		final List files = new ArrayList();
		
		for( int i=0;i<selectedElements.length;i++){
			IDesignElement selectedElement = selectedElements[i];
			// Elements that are not FileElement are skipped; if none remain, the clipboard is left
			// untouched and false is returned.
			if( selectedElement instanceof FileElement ){
				FileElement element = (FileElement)selectedElement;
				files.add( new File( element.getFileName() ) );
			}
		}
		if (files.size()> 0 ){
			Transferable content = new Transferable(){
				public DataFlavor[] getTransferDataFlavors( ) {
					return new DataFlavor[] { DataFlavor.javaFileListFlavor };
				}
			
				public boolean isDataFlavorSupported(DataFlavor flavor) {
					return DataFlavor.javaFileListFlavor.equals(flavor);
				}
			
				public Object getTransferData( DataFlavor flavor ) 
					throws UnsupportedFlavorException, IOException {
					// Returns the captured list of selected files whatever flavor is asked for.
					return files;
				}
			};
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents( content, null );
			return true;
		}
		return false;	
	}
}
