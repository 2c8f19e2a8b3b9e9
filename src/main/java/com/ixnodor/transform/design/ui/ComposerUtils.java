/*
 * Resolves functions and service elements against the cartridges held in the explorer tree,
 * reloading cached cartridge metadata first when the cached copy may be out of date. The resolve
 * methods find the group that owns the requested item and call reload, which locates the matching
 * file element under the application root by file name, opening a project reference and, if asked,
 * expanding the explorer down to it. When the group is CartridgeMetaData, reload then refreshes it
 * from the loaded cartridge before the group is asked again. Other helpers pick the active
 * cartridge or project from the explorer selection, climb from a node to the nearest editable
 * group, and run work on a new thread behind a wait cursor.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.CartridgeMetaData;
import com.ixnodor.transform.design.ComposerCoreUtils;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DesignElementNode;
import com.ixnodor.transform.design.FileElement;
import com.ixnodor.transform.design.FileElementUtil;
import com.ixnodor.transform.design.FunctionDefFolder;
import com.ixnodor.transform.design.GroupDesignElement;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.IServiceElement;
import com.ixnodor.transform.design.IServiceElementGroup;
import com.ixnodor.transform.design.References;
import com.ixnodor.transform.design.ServiceElement;
import com.ixnodor.transform.design.TopLevelEntity;
import com.ixnodor.transform.design.VolanteProject;
import com.ixnodor.transform.design.VolanteProjectReferenceElement;
import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.design.app.ext.IExplorerWindow;
import com.ixnodor.transform.design.app.ext.IMainWindow;
import com.ixnodor.transform.design.function.FormulaFunctionDef;

import java.util.List;
import java.util.Map;

/**
 * perform reload of metadata cartridges before resolving functions and service elements. Also contains
 * other utility methods.
 * 
 */
public class ComposerUtils {
	/**
	 * Runs toRun on a new thread with the wait cursor shown for its whole run; the finally block
	 * restores the cursor even if toRun throws. The method returns at once, so callers cannot
	 * assume the work has finished.
	 */
	public static void invokeInThread(final IMainWindow mainWindow, final Runnable toRun) {
		Thread th = new Thread() {
			public void run() {
				mainWindow.showWaitCursor(true);
				// Lets other threads run after the cursor is set and before the work starts;
				// Thread.yield is only a hint to the scheduler.
				Thread.yield();
				try {
					toRun.run();
				} finally {
					mainWindow.showWaitCursor(false);
				}
			}
		};
		th.start();
	}


	
	/**
	 * Returns the nearest Cartridge ancestor of the data format; a data format outside any
	 * cartridge gives null.
	 */
	public static Cartridge getActiveCartridge(DataFormat dataFormat){
		IDesignElement elm = dataFormat.getAncestorElement(Cartridge.class);
		Cartridge cat = (Cartridge)elm;
		return cat; 
	}
	
	/**
	 * use getActiveCartridge(IExplorerWindow)
	 */
	public static Cartridge getActiveCartridge(IApplication app){	
		IExplorerWindow explorerWindow = app.getMainWindow().getExplorerWindow();
		
		return getActiveCartridge(explorerWindow);
	}
	
	/**
	 * Returns the project of the selected explorer element, or the root element if it is a project
	 */
	public static VolanteProject getActiveProject(IApplication app){	
		IExplorerWindow explorerWindow = app.getMainWindow().getExplorerWindow();
		// The selection's project ancestor wins; the explorer root is used only when no project
		// encloses the selection.
		VolanteProject project = (VolanteProject)explorerWindow.getSelectedElementAncestor(VolanteProject.class);
		if(project==null){
			IDesignElement rootElm = explorerWindow.getRootElement();
			if(rootElm instanceof VolanteProject){
				project = (VolanteProject)rootElm;
			}
		}
		return project;
	}
	
	/**
	 * Climbs out of referenced cartridges: a cartridge found under a References element is only a
	 * reference, so the search moves to the cartridge holding that References element and repeats.
	 * Example: a selection in cartridge B, listed under the References of cartridge A, gives A. If
	 * no cartridge is found, the root is used when it is a Cartridge.
	 */
	public static Cartridge getActiveCartridge(IExplorerWindow explorerWindow){	
		Cartridge cat= (Cartridge)explorerWindow.getSelectedElementAncestor(Cartridge.class);
		//check for any referenced cartridge
		while(cat!=null){
			//search for an enclosing "References" element
			References references = (References)explorerWindow.getAncestorElement(cat, References.class);
			if (references == null){
				return cat;
			}
			//search for ancestor Cartridge
			cat = (Cartridge)references.getAncestorElement(Cartridge.class);
		}
		IDesignElement rootElm = explorerWindow.getRootElement();
		if(rootElm instanceof Cartridge){
			cat = (Cartridge)rootElm;
		}
		return cat;
	}
	
	/**
	 * Same climb as getActiveCartridge(IExplorerWindow), but it follows the selected element's own
	 * parents, climbs only while a cartridge's direct parent is a References element, and does not
	 * fall back to the root; it gives null when nothing is selected.
	 */
	public static Cartridge getActiveCartridge2(IApplication app){
		IDesignElement selElm = app.getMainWindow().getExplorerWindow().getSelectedElement();
		if(selElm!=null){
			IDesignElement cat = selElm.getAncestorElement(Cartridge.class);
			IDesignElement parent = null;
			if(cat!=null){
				parent = cat.getParent();
				while(parent!=null && (parent instanceof References)){
					cat = parent.getAncestorElement(Cartridge.class);
					if(cat!=null){
						parent = cat.getParent();
					} else {
						parent = null;
					}
				}
			}
			return (Cartridge) cat;
		}
		return null;
	}
	
	public static Map prepareProperties(TopLevelEntity toplevel) {
		return ComposerCoreUtils.prepareProperties(toplevel);
	}
	
	/**
	 * Finds the group that declares functionName, reloads that group's file so its metadata is
	 * current, then looks the function up on the resulting cartridge. For CartridgeMetaData the
	 * cartridge comes from getCartridge after the reload; for any other group type, or no group,
	 * the lookup gets null and returns null.
	 */
	public static FormulaFunctionDef resolve(IApplication application, IServiceElementGroup rootGroup, String functionName, boolean loadInProject){
		IServiceElementGroup parentGroup = rootGroup.getFunctionParentByName(functionName);
		if(parentGroup!=null){
			ComposerUtils.reload(application, parentGroup, loadInProject);
		}
		Cartridge car = null;
		if(parentGroup instanceof Cartridge){
			car = (Cartridge)parentGroup;
		} else if(parentGroup instanceof CartridgeMetaData){
			car = ((CartridgeMetaData) parentGroup).getCartridge();
		}
		return getFunction(car, functionName);
	}
	
	/**
	 * Linear scan of the cartridge's FormulaFunctionDef children, returning the first whose name
	 * equals functionName exactly; null when there is no match or the cartridge is null.
	 */
	public static FormulaFunctionDef getFunction(Cartridge cartridge, String functionName){
		if(cartridge!=null){
			List functions = cartridge.getChildElements(FormulaFunctionDef.class);
			for (int i = 0; i < functions.size(); i++) {
				FormulaFunctionDef formulaFunctionDef = (FormulaFunctionDef) functions.get(i);
				if(formulaFunctionDef.getName().equals(functionName)){
					return formulaFunctionDef;
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * A Cartridge root resolves against itself. A metadata element resolves in its own container,
	 * but when that container has a parent cartridge, the outermost metadata cartridge is reloaded
	 * first. A cached hit is returned only if isValidCache accepts the group; otherwise the group
	 * is reloaded and asked once more, and that second result, possibly null, is returned. Any
	 * other input returns null.
	 */
	public static ServiceElement resolve(IApplication application, IServiceElementGroup rootGroup,IServiceElement iServiceElement, boolean load){
		IServiceElementGroup parentGroup = null;
		if(rootGroup instanceof Cartridge){
			parentGroup = rootGroup;
		} else if (iServiceElement instanceof CartridgeMetaData.ServiceElementMetaData) {
			CartridgeMetaData container = ((CartridgeMetaData.ServiceElementMetaData) iServiceElement).getContainer();
			CartridgeMetaData rootCartridgeMetaData = getRootCartridgeMetaData(container);
			if (container != rootCartridgeMetaData) {
				reload(application, rootCartridgeMetaData, load);
			}
			parentGroup = container;
		}
		if(parentGroup==null){
			return null;
		}
		
		ServiceElement serviceElement = parentGroup.resolve(iServiceElement);
		if(serviceElement != null && isValidCache(parentGroup) ){
			return serviceElement;
		}
		reload(application, parentGroup, load);

		serviceElement = parentGroup.resolve(iServiceElement);
		return serviceElement;
	}

	/**
	 * Follows getParentCartridge until it returns null; the last non-null cartridge is the root,
	 * so a top-level container is its own root.
	 */
	private static CartridgeMetaData getRootCartridgeMetaData(CartridgeMetaData parentGroup){
		CartridgeMetaData root = parentGroup;
		//Navigate to the root cartridge
		while(root!=null){
			CartridgeMetaData parent = root.getParentCartridge();
			if(parent==null)break;
			root = parent;
		}
		return root;
	}

	public static FileElement resolve(IApplication application, IServiceElementGroup parentGroup, boolean loadInProject) {
		return reload(application, parentGroup, loadInProject);
	}
	
	/**
	 * 
	 * The method to perform reloading of the cached metadata cartridges
	 */
	private static FileElement reload(IApplication application, IServiceElementGroup parentGroup, boolean loadInProject) {
		// Reloads by the group's file name; then, only when the group is metadata and a Cartridge
		// came back, copies that cartridge into the metadata via update. A non-cartridge result
		// leaves the metadata unchanged.
		String fileName = parentGroup.getFileName();
		FileElement fileElement = reload(application, fileName, loadInProject);
		if(fileElement instanceof Cartridge){
			Cartridge cartridge = (Cartridge) fileElement;
			if(parentGroup instanceof CartridgeMetaData){
				CartridgeMetaData cartridgeMetaData = (CartridgeMetaData) parentGroup;
				cartridgeMetaData.update(cartridge, true);
			}
		}
		return fileElement;
	}

	/**
	 * Only a project reference element triggers work: it is opened through
	 * VolanteProjectReferenceElementUI.onOpen, and with loadInProject the file element is searched
	 * again under the reference's parent and the explorer is expanded down to it. Any other
	 * element, or null, is returned as found.
	 */
	private static FileElement reload(IApplication application, String fileName, boolean loadInProject) {
		IDesignElement rootElement = application.getRootElement();
		FileElement fileElement = findFileElement(rootElement, fileName);
		if (fileElement instanceof VolanteProjectReferenceElement) {
			VolanteProjectReferenceElement volanteProjectReferenceElement = (VolanteProjectReferenceElement) fileElement;
			fileElement = (FileElement) VolanteProjectReferenceElementUI.onOpen(application,
					volanteProjectReferenceElement, loadInProject);
			if(loadInProject){
				fileElement = findFileElement(volanteProjectReferenceElement.getParent(), fileName);
				expandTill(application, fileElement);
			}
			return fileElement;
		}
		
		return fileElement;
	}
	
	
	/**
	 * 
	 * Method to validate the cached metadata cartridge group
	 */
	private static boolean isValidCache(IServiceElementGroup parentGroup){
		// A live Cartridge counts as current. Metadata counts as current only while its cartridge
		// is still one of its parent's children, so a cartridge removed from the tree or replaced
		// by another object forces a reload.
		if(parentGroup instanceof Cartridge){
			return true;
		}
		if(parentGroup instanceof CartridgeMetaData){
			Cartridge cartridge = ((CartridgeMetaData)parentGroup).getCartridge();
			if(cartridge!=null){
				IDesignElement parent = cartridge.getParent();
				if(containsChild(parent, cartridge)){
					return true;
				}
			}
		}
		return false;
	}
	private static boolean containsChild(IDesignElement parent, Cartridge cartridge){
		if(parent!=null){
			int childCount = parent.getChildCount();
			for (int i = 0; i < childCount; i++) {
				IDesignElement child = parent.getChild(i);
				// Compares by identity, so a separately loaded copy of the same cartridge does not
				// match.
				if(child==cartridge){
					return true;
				}
			}
			return false;
		}
		return false;
	}
	/**
	 * 
	 * Method to expand the element and all its ancestors up to the root element 
	 */
	private static void expandTill(IApplication application, IDesignElement fileElement){
		// Recurses to the root before expanding, so ancestors are expanded top down before the
		// element itself.
		IExplorerWindow explorerWindow = application.getMainWindow().getExplorerWindow();
		IDesignElement parent = fileElement.getParent();
		if(parent!=null){
			expandTill(application, parent);
		}
		explorerWindow.expand(fileElement);
	}
	/**
	 * 
	 * Method to find referenced File element
	 */
	private static FileElement findFileElement(IDesignElement rootElement, String fileName){
		// Tries the default lookup first and calls the variant taking false only when the first
		// finds nothing.
		FileElement fileElement = FileElementUtil.findFileElement(rootElement, fileName);
		if (fileElement == null) {
			fileElement = FileElementUtil.findFileElement(rootElement, fileName, false);
		}
		return fileElement;
	}
	
	/**
	 * A null or read-only node never offers a target for adding elements.
	 */
	public static GroupDesignElement getAddableElement(DesignElementNode node) {
		if(node==null || node.isReadOnly())return null;
		return getAddableElement(null, node.getDesignElement(), node);
	}
	
	/**
	 * Utility function to get addable element for a cartridge
	 */
	public static GroupDesignElement getAddableElement(Cartridge cat, IDesignElement elm, DesignElementNode node){
		if(node==null || node.isReadOnly())return null;
		// When no cartridge is passed, the element's own Cartridge ancestor decides whether
		// editing is allowed.
		if(cat==null && elm!=null){
			cat = (Cartridge)elm.getAncestorElement(Cartridge.class);//cartridge not given, take it from the element
		}
		boolean editable = (cat!=null && !cat.isReadOnly() && node!=null && !node.isReadOnly());
		if(!editable){
			return null;
		}else if(elm instanceof References || elm instanceof FunctionDefFolder){
			return null;
		}else if(elm instanceof GroupDesignElement){
			return (GroupDesignElement)elm;
		}else{
			// Non-group elements defer to their parent while the node moves up in step, so an
			// element whose parent is a GroupDesignElement returns that parent. The recursion ends
			// at a group, at an excluded folder, or with null when a parent node is null or
			// read-only.
			return getAddableElement( cat, elm.getParent(), node.getParentNode());
		}
	}
}
