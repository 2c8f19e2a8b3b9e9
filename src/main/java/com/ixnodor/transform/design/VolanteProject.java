/*
 * Models a design project as the root of a design-element tree whose children are an optional
 * references node followed by directory roots, each wrapping a folder on disk. Tree navigation
 * (getChildCount, getChild, delete) treats the references node as index 0 when it exists and
 * shifts directory indexes by one, so these methods must agree on that layout. File and cartridge
 * queries visit the directory roots in list order and merge what each returns. Service-element and
 * function lookups are forwarded to a ProjectMetaData built with this project, loaded cartridges
 * are held in a CartridgeCache, and clearCache empties both.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.design.change.DesignerChangeList;
import com.ixnodor.transform.design.change.DesignerChangeListImpl;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.ListUtil;
import com.ixnodor.transform.util.Version;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class VolanteProject extends DesignElement implements MovebleDesignElement, FileElement,
		TopLevelEntity,TopLevelEntityExt {
	private String fileName;
	private String description;
	/**
	 * Defaults to "1.0"; getVersion recreates this default if the field has been set to null
	 * through setVersion.
	 */
	private Version version = new Version("1.0");
	final DesignerChangeList changeList = new DesignerChangeListImpl();
	final ProjectInfo projectInfo = new ProjectInfo();
	final ProjectMetaData projectMetaData = new ProjectMetaData(this);
	final ProjectWorkInfo projectWorkInfo = new ProjectWorkInfo();
	/**
	 * Unlike the other helpers this field is not final; cached cartridges are fetched by file name
	 * through getCachedCartridge.
	 */
	CartridgeCache cartridgeCache = new CartridgeCache();
	
	public VolanteProject() {
		super("");
	}

	public VolanteProject(String name) {
		super(name);
	}

	/**
	 * Turns the "references" option off on the caller's properties object before the inherited
	 * search runs, so the change remains visible to the caller afterwards.
	 */
	public void findAll(DesignElementFindProperties findProperties, FindMessageListener listener) {
		findProperties.setBooleanProperty("references", false);
		super.findAll(findProperties, listener);
	}

	public void validate(ValidationMessageListener listener) {
	}

	public void find(DesignElementFindProperties findProperties, FindMessageListener listener) {			
	}

	public String getDisplayName() {
		return "Project " + getName();
	}

	/**
	 * Collects Cartridge elements at any depth through the static recursive walk, which skips
	 * References subtrees.
	 */
	public List getOpenCartridges() {
		List childElements = getChildElements(this, Cartridge.class);
		return childElements;
	}
	/**
	 * With a references node and 3 directory roots this returns 4, matching the index shift in
	 * getChild.
	 */
	public int getChildCount() {
		if(volanteProjectReferences != null) {
			return directoryElements.size() + 1;	 
		}
		return directoryElements.size();
	}
	
	public Version getVersion() {
		if(version == null) {
			version = new Version("1.0");
		}
		return version;
	}
	public void setVersion(Version version) {
		this.version = version;
	}
	/**
	 * With a references node present, index 0 yields that node and index 2 maps to
	 * directoryElements.get(1); without it, indexes map straight onto directoryElements.
	 */
	public IDesignElement getChild(int index) {
		if(volanteProjectReferences != null) {
			if(index == 0) {
				return volanteProjectReferences;
			}
			index--;
		}
		return (IDesignElement)directoryElements.get(index);
	}
	public boolean shouldExpandOnDemand() {
		return true;
	}
	public boolean canImport(String type) {
		return false;
	}
	public boolean canExport(String type) {
		return false;
	}
	public boolean canDelete(IDesignElement elm) {
		return true;
	}
	/**
	 * Marks the project modified before the lookup, so it is flagged even when elm is not a child
	 * and false is returned.
	 */
	public boolean delete(IDesignElement elm) {
		setNodeModified(true);
		if(elm == volanteProjectReferences) {
			volanteProjectReferences = null;
			return true;
		}
		return directoryElements.remove(elm);
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getFileName() {
		return fileName;
	}
	public List getServiceElementGroups() {
		return projectMetaData.getServiceElementGroups();
	}
	
	/**
	 * Returns the folder that holds the project file.
	 */
	public String getDirectory() {
		return new File(fileName).getParent();
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getDescription() {
		return description;
	}

	/**
	 * Appends a new root with this project as its parent; paths are not checked for duplicates.
	 */
	public VolanteProjectDirectoryRoot addDirectory(String pathName) {
		VolanteProjectDirectoryRoot directoryDesignElement = 
			new VolanteProjectDirectoryRoot(pathName);
		directoryDesignElement.setParent(this);
		directoryElements.add(directoryDesignElement);
		return directoryDesignElement;
	}
	public void refreshDirectories() {
		for(int i = 0; i < directoryElements.size(); i++) {
			VolanteProjectDirectoryRoot volanteProjectDirectoryRoot = (VolanteProjectDirectoryRoot)directoryElements.get(i);
			volanteProjectDirectoryRoot.refreshDirectories();
		}
	}
	public List getAllFiles() {
		List allFiles = new ArrayList();
		for(int i = 0; i < directoryElements.size(); i++) {
			VolanteProjectDirectoryRoot volanteProjectDirectory = (VolanteProjectDirectoryRoot)directoryElements.get(i);
			allFiles.addAll(volanteProjectDirectory.getAllFiles());
		}
		return allFiles;
	}
	/**
	 * The LinkedHashSet drops a cartridge file found by more than one root while keeping
	 * first-seen order.
	 */
	public Collection getAllCartridgeFiles() {
		Set allCartridgeFiles = new LinkedHashSet();
		for(int i = 0; i < directoryElements.size(); i++) {
			VolanteProjectDirectoryRoot volanteProjectDirectory = (VolanteProjectDirectoryRoot)directoryElements.get(i);
			allCartridgeFiles.addAll(volanteProjectDirectory.getAllCartridgeFiles());
		}
		return allCartridgeFiles;
	}
	/**
	 * Indexes count only directory roots, so they run one lower than getChild indexes whenever a
	 * references node exists.
	 */
	public int getElementIndex(IDesignElement elm) {
		return getDirectoryElements().indexOf(elm);
	}
	public boolean swapElements(int index, int newIndex) {
		setNodeModified(true);
		return ListUtil.swapItems(getDirectoryElements(), index, newIndex);
	}
	public boolean canMoveLeft(IDesignElement elm) {
		return false;
	}
	public boolean canMoveRight(IDesignElement elm) {
		return false;
	}

	public boolean canMoveUp(IDesignElement elm) {
		return canMove(elm);
	}
	public boolean canMoveDown(IDesignElement elm) {
		return canMove(elm);
	}
	/**
	 * Only directory elements, roots included since they subclass VolanteProjectDirectory, may
	 * move up or down; the references node stays put.
	 */
	boolean canMove(IDesignElement elm) {
		return elm instanceof VolanteProjectDirectory;
	}
	
	public boolean canParent(IDesignElement elm) {
		return true;
	}
	public boolean canParent(Class designElementClass) {
		return true;
	}
	/**
	 * Creates the references node lazily and returns the existing one on later calls.
	 */
	public VolanteProjectReferences createReferences() {
		if(volanteProjectReferences == null) {
			volanteProjectReferences = new VolanteProjectReferences();
			volanteProjectReferences.setParent(this);
		} 
		return volanteProjectReferences;
	}
	public List getDefinedServiceElements() {
		return projectMetaData.getDefinedServiceElements();
	}
	public List getEntryPointServiceElements() {
		return projectMetaData.getEntryPointServiceElements();
	}
	public IServiceElement getServiceElementByName(String name) {
		return projectMetaData.getServiceElementByName(name);
	}
	public void addMetaData(Cartridge cartridge, boolean cache) {
		projectMetaData.addCartridge(cartridge, cache);
	}
	public void addMetaData(CartridgeMetaData cartridge) {
		projectMetaData.addCartridgeMetaData(cartridge);
	}
	/**
	 * Swaps out any entry with the same file name and adds the new one while holding the metadata
	 * object's lock, so code synchronizing on that object sees the remove and add together.
	 */
	public void updateMetaData(CartridgeMetaData cartridge) {
		synchronized (projectMetaData) {
            final CartridgeMetaData existing = 
            	projectMetaData.getCartridge(cartridge.getFileName());
            if (existing != null) {
                projectMetaData.removeCartridgeMetaData(existing);
            }
            projectMetaData.addCartridgeMetaData(cartridge);
        }
	}
	public void clearMetaData() {
		projectMetaData.clear();
	}
	public ServiceElement resolve(IServiceElement serviceElement) {
		return projectMetaData.resolve(serviceElement);
	}
	public List getDefinedFunctions() {
		return projectMetaData.getDefinedFunctions();
	}
	public IServiceElementGroup getFunctionParentByName(String functionName) {
		return projectMetaData.getFunctionParentByName(functionName);
	}
	/**
	 * Clears the metadata as well as the cartridge cache, whereas clearCartridgeCache leaves the
	 * metadata untouched.
	 */
	public void clearCache() {
		cartridgeCache.clear();
		projectMetaData.clear();
	}
	public static class ElementInfo {
		IDesignElement elm;
		String elmName;
		/**
		 * Marked transient, so this reference is left out of Java serialization.
		 */
		transient Object reference;

		ElementInfo(IDesignElement elm, String elmName, Object reference) {
			this.elm = elm;
			this.elmName = elmName;
			this.reference = reference;
		}

		public IDesignElement getElement() {
			return elm;
		}

		public String getElementName() {
			return elmName;
		}

		public void setElementName(String elmName) {
			this.elmName = elmName;
		}

		public Object getReference() {
			return reference;
		}
	}

	public ElementInfo getElementInfo(IDesignElement elm) {
		return null;
	}

	public boolean isRoot() {
		return true;
	}
	public List getDirectoryElements() {
		return directoryElements;
	}
    public static List getChildElements(IDesignElement elm, Class aClass) {
    	List output = new ArrayList();
    	getChildElements(elm, aClass, output);
    	return output;
    }
	/**
	 * Walks depth first in child order, appending matches before descending into them, so nested
	 * matches follow their ancestors; References children are skipped with their whole subtree.
	 */
	public static void getChildElements(IDesignElement elm, Class aClass, List output) {
    	for(int i = 0; i < elm.getChildCount(); i++) {
			IDesignElement child = elm.getChild(i);
			if(child instanceof References) {
				continue;
			}
			if(aClass.isInstance(child)) {
				output.add(child);
			}
			getChildElements(child, aClass,output);
		}
    }
	/**
	 * Folds the parent folders of each root into one common ancestor and returns null early if
	 * none exists; with several roots the result moves up one more level. For roots /a/b/x and
	 * /a/c/y the parents are /a/b and /a/c, and if the common ancestor comes back as /a the result
	 * is /; a single root /a/b/x yields /a/b, and no roots yields null.
	 */
	public String getCommonDirectory() {
		List directoryElements = getDirectoryElements();
		String baseDir = null;
		for(int i = 0; i < directoryElements.size(); i++) {
			VolanteProjectDirectoryRoot volanteProjectDirectory = 
				(VolanteProjectDirectoryRoot)directoryElements.get(i);
			String fileName = volanteProjectDirectory.getFileName();
			String parentDir = new File(fileName).getParent();
			if(baseDir == null) {
				baseDir = parentDir;
			} else {
				baseDir = IOUtil.getCommonAncestor(baseDir, parentDir);
				if(baseDir == null) {
					break;
				}
			} 
		}
		if(directoryElements.size() > 1 &&  baseDir != null) {
			baseDir = new File(baseDir).getParent();
		}
		return baseDir;
	}
	public void addReference(VolanteProjectDependencyElement reference) {
		createReferences();
		volanteProjectReferences.addElement(reference);
	}
	public VolanteProjectReferences getReferencesElement() {
		return volanteProjectReferences;
	}
	public ProjectInfo getProjectInfo() {
		return projectInfo;
	}
	public GenerationInfo getEntityInfo() {
		return getProjectInfo();
	}
	public ProjectMetaData getProjectMetaData() {
		return projectMetaData;
	}
	public ProjectWorkInfo getProjectWorkInfo() {
		return projectWorkInfo;
	}
	public DesignerChangeList getChangeList() {
		return changeList;
	}
	public CartridgeHolder getCachedCartridge(String fileName) {
		return cartridgeCache.getCachedCartridge(fileName);
	}
	public CartridgeHolder addCachedCartridge(Cartridge cartridge) {
		return cartridgeCache.addCachedCartridge(cartridge);
	}
	public CartridgeCache getCartridgeCache() {
		return cartridgeCache;
	}
	public void clearCartridgeCache() {
		cartridgeCache.clear();
	}
	/**
	 * Asks each root in list order and returns the first non-null type, so an earlier root wins
	 * where roots overlap; null means the path lies under no root.
	 */
	public String getProjectDirectoryTypeIncludeAncestor(String path) {
		for(int i = 0; i < directoryElements.size(); i++) {
			VolanteProjectDirectoryRoot volanteProjectDirectoryRoot = (VolanteProjectDirectoryRoot)directoryElements.get(i);
			String state = volanteProjectDirectoryRoot.getFolderOrParentState(path);
			if(state != null) {
				return state;
			}
		}
		return null;
	}
	/**
	 * Uses paths relative to baseDir when one is given, otherwise the roots' stored file names as
	 * they are.
	 */
	public static List computeRelativeProjectFolders(VolanteProject project,String baseDir) {
		List directoryElements = project.getDirectoryElements();
		List projectFolders = new ArrayList();
		for(int i = 0; i < directoryElements.size(); i++) {
			VolanteProjectDirectoryRoot volanteProjectDirectory = 
				(VolanteProjectDirectoryRoot)directoryElements.get(i);
			String fileName = volanteProjectDirectory.getFileName();
			if(baseDir != null) {
				String relativePath = IOUtil.getRelativePath(baseDir, fileName);
				projectFolders.add(relativePath);
			} else {
				projectFolders.add(fileName);
			}
		}
		return projectFolders;
	}
	/**
	 * Holds only VolanteProjectDirectoryRoot entries, which the loops above rely on when casting.
	 */
	List directoryElements = new ArrayList();
	/**
	 * Null until createReferences or addReference runs; deleting the node sets it back to null.
	 */
	VolanteProjectReferences volanteProjectReferences;
	private static final long serialVersionUID = -7752524792442201113L;
}
