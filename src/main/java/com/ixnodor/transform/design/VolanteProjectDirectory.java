/*
 * Represents a folder in a project tree and builds child elements from disk paths: folders with
 * listed names are skipped, car-extension files become reference elements, and other paths fall
 * back to the base class. File acceptance and exclusion come from the nearest
 * VolanteProjectDirectoryRoot ancestor, so a directory with no such ancestor accepts every file
 * and is never excluded. refreshDirectories repopulates this folder, then recurses only into
 * subfolders that are already loaded.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.util.IOUtil;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VolanteProjectDirectory extends DirectoryDesignElement {
	/**
	 * Matched exactly and case-sensitively against a folder's own name, not its path, so a folder
	 * named java at any depth gets no element.
	 */
	static Set excludeFolders = 
		new HashSet(Arrays.asList(new String[]{"java", "cpp", "csharp"}));
	public VolanteProjectDirectory() {
		super();
	}
	public VolanteProjectDirectory(String fullName) {
		super(fullName);
	}
	public void addNewFile(FileElement element) {
		element.setParent(this);
		fileList.add(element);
	}
	/**
	 * Builds a new filter on each call with excluded folders kept, so tree population still lists
	 * them.
	 */
	protected boolean accept(File f) {
		VolanteProjectDirectoryRoot root  = getProjectDirectoryRoot();
		if(root != null) {
			return root.createFileFilter(false).accept(f);
		}
		return true;
	}
	public boolean isExcluded() {
		VolanteProjectDirectoryRoot root  = getProjectDirectoryRoot();
		if(root != null) {
			return root.isFolderExcluded(getFileName());
		}
		return false;
	}
	/**
	 * Populates children first so the inherited search has elements to visit.
	 */
	public void findAll(DesignElementFindProperties findProperties, FindMessageListener listener) {
		super.populate();
		super.findAll(findProperties, listener);
	}
	
	
	public FileElement createDesignElement(String path) {
		File file = new File(path);
		if(file.isDirectory()) {
			if(excludeFolders.contains(file.getName())) {
				return null;
			}
	    	return new VolanteProjectDirectory(path);
	    }
		// Drops a leading dot, so ".car" and "car" both compare as "car"; this comparison is
		// case-sensitive.
		String extWithDot = IOUtil.getExtension(path);
		String ext = extWithDot.startsWith(".") 
		? extWithDot.substring(1) : extWithDot;	
		if(ext.equals("car")) {
			return new VolanteProjectReferenceElement(path); 
		}
		return super.createDesignElement(path);
	}
	/**
	 * Puts the replacement at the slot of the first occurrence and reparents it; if from is not a
	 * child nothing happens.
	 */
	public void replaceElement(IDesignElement from, IDesignElement to) {
    	List childElements = getChildElements();
    	int i = childElements.indexOf(from);
    	if(i != -1) {
    		to.setParent(this);
    		childElements.set(i, to);
    	}
    }
	private VolanteProjectDirectoryRoot getProjectDirectoryRoot() {
		VolanteProjectDirectoryRoot project = (VolanteProjectDirectoryRoot)getAncestorElement(VolanteProjectDirectoryRoot.class);
		return project;
	}
	/**
	 * Subfolders that are not yet loaded are left alone, so they load later when first opened.
	 */
	public void refreshDirectories() {
		populate();
		for(int i = 0; i < fileList.size(); i++) {
			FileElement fileElement = (FileElement)fileList.get(i);
			if(fileElement instanceof VolanteProjectDirectory) {
				VolanteProjectDirectory volanteProjectDirectory = (VolanteProjectDirectory)fileElement;
				if(volanteProjectDirectory.isLoaded()) {
					volanteProjectDirectory.refreshDirectories();
				}
			}
		}
	}
}
