/*
 * Marks the top folder of a project directory and keeps ProjectDirectory records assigning folder
 * paths a type (Test, Samples, Excluded); a folder without a record counts as Source. Type lookups
 * match records by exact path, and the path-based lookups also apply a record to everything
 * beneath it. The file filter built here drives both tree population and the recursive file and
 * cartridge listings: it hides hidden files, folders named java, files with listed build-output
 * extensions, and, optionally, anything under an excluded folder.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.util.CompoundFileFilter;
import com.ixnodor.transform.util.ExtensionFileNameFilter;
import com.ixnodor.transform.util.IOUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VolanteProjectDirectoryRoot extends VolanteProjectDirectory {

    public VolanteProjectDirectoryRoot() {
	}
    public VolanteProjectDirectoryRoot(String fullName) {
		super(fullName);
	}
    public List getProjectDirectories() {
    	return projectDirectories;
    }
    /**
     * Removes any old record first so each path has at most one; Source is never stored because no
     * record already means Source, so setting Source clears the folder's type.
     */
    public void addFolderType(String name, String type) {
    	removeProjectDirectory(name);
    	if(!ProjectDirectory.Source.equals(type)) {
    		projectDirectories.add(new ProjectDirectory(name, type));
    	}
    }
    
    public void addExclude(String name) {
    	removeProjectDirectory(name);
    	projectDirectories.add(new ProjectDirectory(name, ProjectDirectory.EXCLUDED));
    }
    
    /**
     * Exact-path match only: a subfolder of an excluded folder reports Source here.
     */
    public String getProjectDirectoryType(DirectoryDesignElement directoryDesignElement) {
    	String fileName = directoryDesignElement.getFileName();
    	ProjectDirectory projectDirectory =  getProjectDirectory(fileName);
    	if(projectDirectory != null) {
    		return projectDirectory.getType();
    	}
    	return ProjectDirectory.Source;
    }
    public String getProjectDirectoryTypeIncludeAncestor(String path) {
    	return getFolderOrParentState(path);
    }
    /**
     * Climbs through DirectoryDesignElement parents until a record matches; if /r/lib is excluded,
     * /r/lib/x reports Excluded, and the climb stops at the first parent that is not a directory.
     */
    public String getProjectDirectoryTypeIncludeAncestor(DirectoryDesignElement directoryDesignElement) {
    	String fileName = directoryDesignElement.getFileName();
    	ProjectDirectory projectDirectory =  getProjectDirectory(fileName);
    	if(projectDirectory != null) {
    		return projectDirectory.getType();
    	}
    	IDesignElement parent = directoryDesignElement.getParent();
    	if(parent instanceof DirectoryDesignElement ) {
    		DirectoryDesignElement parentDesignElement = (DirectoryDesignElement)parent;
        	return getProjectDirectoryTypeIncludeAncestor(parentDesignElement);    		
    	}
    	return ProjectDirectory.Source;
    }
    
    public void removeProjectDirectory(String name) {
    	ProjectDirectory projectDirectory = getProjectDirectory(name);
    	if(projectDirectory != null) {
    		projectDirectories.remove(projectDirectory);
    	}
    }
    public boolean isFolderExcluded(String fileName) {
    	ProjectDirectory projectDirectory = getProjectDirectory(fileName);
    	if(projectDirectory != null) {
    		return projectDirectory.isExcluded();
    	}
    	return false;
    }
    /**
     * The first record in list order that matches wins; appending the separator keeps /r/lib from
     * matching /r/library. With no record, Source is returned inside this root and null outside
     * it, which lets the project pick the owning root.
     */
    public String getFolderOrParentState(String absolutePath) {
    	if(projectDirectories.size() > 0) {
    		for(int i = 0; i < projectDirectories.size(); i++) {
        		ProjectDirectory projectDirectory = (ProjectDirectory)projectDirectories.get(i);        
				String dir = projectDirectory.getDirectory();
                if(dir.equals(absolutePath)) {
        			return projectDirectory.getType();
        		}
        		String excludeParent = dir + File.separatorChar;
        		if(absolutePath.startsWith(excludeParent)) {
        			return projectDirectory.getType();
        		}
        	}
    	}
    	String root = getFileName();
    	// Avoids a doubled separator when the stored root already ends with one.
    	String rootParent = root.endsWith(File.separator) ? root : root + File.separatorChar;
    	if(absolutePath.equals(root) || absolutePath.startsWith(rootParent)) {
    		return ProjectDirectory.Source;
    	}
    	return null;
    }
    /**
     * Same prefix test as getFolderOrParentState but limited to Excluded records, so Test or
     * Samples folders still pass.
     */
    private boolean isFolderOrParentExcluded(String absolutePath) {
    	if(projectDirectories.size() > 0) {
    		for(int i = 0; i < projectDirectories.size(); i++) {
        		ProjectDirectory projectDirectory = (ProjectDirectory)projectDirectories.get(i);        
				if(!projectDirectory.isExcluded()) {
    				continue;
    			}
				String excludeDir = projectDirectory.getDirectory();
                if(excludeDir.equals(absolutePath)) {
        			return true;
        		}
        		String excludeParent = excludeDir + File.separatorChar;
        		if(absolutePath.startsWith(excludeParent)) {
        			return true;
        		}
        	}	
    	} else {
    		return false;
    	}    	
		return false;
    }
	/**
	 * Plain string equality with no normalization, so a trailing separator or different case finds
	 * no record.
	 */
	ProjectDirectory getProjectDirectory(String fileName) {
		for(int i = 0; i < projectDirectories.size(); i++) {
			ProjectDirectory projectDirectory = (ProjectDirectory)projectDirectories.get(i);
    		if(projectDirectory.getDirectory().equals(fileName)) {
    			return projectDirectory;
    		}
    	}
		return null;
	}
    public static class ProjectDirectory {
    	public static final String EXCLUDED = "Excluded";
    	public static final String TEST = "Test";
    	public static final String SAMPLES = "Samples";
    	public static final String Source = "Source";
    	
		ProjectDirectory(String directory, String type) {
    		this.directory = directory;
    		this.type = type;
    	}
    	/**
    	 * Lists Source first, then Test, Samples and Excluded.
    	 */
    	public static String[] getTypes() {
    		return new String[] { Source, TEST, SAMPLES, EXCLUDED};
    	}
    	public String getDirectory() {
			return directory;
		}
    	public String getType() {
			return type;
		}
    	public boolean isExcluded() {
    		return type.equals(EXCLUDED);
    	}
    	public void setType(String type) {
    		this.type = type;
    	}
    	String directory;
    	String type;
    }
    public boolean containsFile(String file) {
    	String fileName = getFileName();
    	return IOUtil.isAncestorPath(fileName, file);
    }
    public List getAllFiles() {
    	FileFilter fileFilter = createFileFilter(true);
		return IOUtil.getAllFiles(getFileName(), true, fileFilter, fileFilter);
	}
    /**
     * Files must pass both the car-extension filter and the base filter, while the plain base
     * filter goes in the other slot.
     */
    public List getAllCartridgeFiles() {
    	FileFilter fileFilter = createFileFilter(true);
    	ExtensionFileNameFilter carFilter = new ExtensionFileNameFilter("car");
		return IOUtil.getAllFiles(getFileName(), true, new CompoundFileFilter(carFilter, fileFilter), fileFilter);
	}
    /**
     * With ignoreExcluded true, anything in or under an Excluded folder is rejected; false keeps
     * those paths.
     */
    public FileFilter createFileFilter(boolean ignoreExcluded) {
    	FileFilter filter = new FileFilter() {
    		public boolean accept(File file) {
    			if(file.isHidden()) {
    				return false;
    			}
    			if(file.isDirectory()) {
    				if(file.getName().equals("java")) {
    					return false;
    				}
    			}
				if(ignoreExcluded) {
					String absolutePath = file.getAbsolutePath();
					if(isFolderOrParentExcluded(absolutePath)) {
						return false;
					}
				}
				// Lowercasing first lets "LIB.DLL" match "dll", and the leading dot is dropped
				// before the set lookup.
				String extWithDot = IOUtil.getExtension(file.getName().toLowerCase());
				String ext = extWithDot.startsWith(".") 
				? extWithDot.substring(1) : extWithDot;	
				if(canIgnoreExtension(ext)) {
					return false;
				}
				return true;
    		}
    	};
    	return filter;
    }
    private static boolean canIgnoreExtension(String ext) {
    	return ignoreFilesList.contains(ext);
    }
    private static Set ignoreFilesList = new HashSet(
    		Arrays.asList(
    				new String[] {"obj", "o", "cab", "exe", "dll","map",
    						"pch","idb","ncb","vcp","aps","res","sbr",
    						"bsc","ilk","pdb","ide","tlb","exp","vpjzip"}
    		)
    		);
    /**
     * Holds ProjectDirectory records; the add methods remove any record with the same path first.
     */
    List projectDirectories = new ArrayList();
}
