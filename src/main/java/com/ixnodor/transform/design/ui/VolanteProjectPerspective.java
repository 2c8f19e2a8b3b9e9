/*
 * Acts as the designer's perspective for project files (.vpj) and project archives (.vpjzip). Most
 * interactive work (create, open, save, context menus, properties) is handed to a
 * VolanteProjectPerspectiveUI, which is built in initUI only when a frame window exists, so those
 * delegating methods need initUI to have run in windowed mode. Serialization contexts are routed
 * to the perspective recorded for the top-level element under the project, and they get the
 * project's file and directory as properties. Batch operations re-save cartridges whose references
 * need updating, refresh cached cartridge metadata incrementally, and pack a project, optionally
 * with its dependency projects, into a zip that carries META-INF/project.xml.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.CartridgeMetaData;
import com.ixnodor.transform.design.FileElement;
import com.ixnodor.transform.design.FileElementUtil;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ProjectMetaData;
import com.ixnodor.transform.design.ReadWriteEnum;
import com.ixnodor.transform.design.VersionInfo;
import com.ixnodor.transform.design.VolanteProject;
import com.ixnodor.transform.design.VolanteProjectDependencyElement;
import com.ixnodor.transform.design.VolanteProjectDirectory;
import com.ixnodor.transform.design.VolanteProjectDirectoryRoot;
import com.ixnodor.transform.design.VolanteProjectReferenceElement;
import com.ixnodor.transform.design.VolanteProjectReferences;
import com.ixnodor.transform.design.app.AbstractDesignPerspective;
import com.ixnodor.transform.design.app.DesignPerspective;
import com.ixnodor.transform.design.app.DesignPerspectiveUI;
import com.ixnodor.transform.design.app.Designer;
import com.ixnodor.transform.design.app.SerializationContextImpl;
import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.design.app.ext.IFileWindow;
import com.ixnodor.transform.design.app.ext.IOutputTab;
import com.ixnodor.transform.design.composer.CartridgeDesigner;
import com.ixnodor.transform.design.composer.CartridgeHelper;
import com.ixnodor.transform.design.composer.CartridgeSerializationContextImpl;
import com.ixnodor.transform.design.composer.VolanteComposer;
import com.ixnodor.transform.design.composer.VolanteComposerImpl;
import com.ixnodor.transform.design.serial.DesignElementSerial;
import com.ixnodor.transform.design.serial.DesignElementSerialManager;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.xml.VolanteProjectMetaXML;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.util.HomeUtils;
import com.ixnodor.transform.util.IConfiguration;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.MessageListener;
import com.ixnodor.transform.util.SequencedHashMap;
import com.ixnodor.transform.util.TimeSpanUtil;
import com.ixnodor.transform.util.io.FileUtil;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.Action;
import javax.swing.Icon;

import org.w3c.dom.Document;

/**
 * Perspective registered under the name "Project"; it is also the DesignPerspectiveUI for project
 * elements and passes most UI calls on to volanteProjectPerspectiveUI.
 */
public class VolanteProjectPerspective extends AbstractDesignPerspective implements DesignPerspectiveUI {

	/**
	 * Used in the shown code only to log how long updateProjectMeta took.
	 */
	protected static Log log = LogFactory.getLog(VolanteProjectPerspective.class); 
    public static final String PERSPECTIVE_NAME = "Project";
	
	public static final String PROJECT_ARCHIVE_NAME = "Project Archive";
	public static final String PROJECT_FILE_NAME = "Project File";
	
    /**
     * Shared static entities; VOLANTE_PROJECT is the one that file suffix, name lookup and
     * getOpenElement resolve to.
     */
    public static final Entity VOLANTE_PROJECT = new Entity(PERSPECTIVE_NAME); 
    public static final Entity VOLANTE_PROJECT_FILE = new Entity(PROJECT_FILE_NAME);
    public static final Entity VOLANTE_PROJECT_ARCHIVE = new Entity(PROJECT_ARCHIVE_NAME);
    
	/**
	 * The bare extensions feed the ElementInfo file filters, while the dotted forms below are used
	 * for suffix matching in getOpenableElement.
	 */
	public static final String VOLANTE_PROJECT_EXTENSION = "vpj";
	public static final String VOLANTE_DOT_PROJECT_EXTENSION = ".vpj";
	
	public static final String VPJ_ZIP_EXTENSION = "vpjzip";
	public static final String VOLANTE_DOT_VPJ_ZIP_EXTENSION = ".vpjzip";
	
	/**
	 * Cartridges whose version compares below this one are rewritten by fixReferencesInProject, so
	 * a cartridge at 5.0.1 is re-saved while one at 5.0.2 is left alone unless it asks for a
	 * project resolve.
	 */
	public static final String VERSION_WITH_SUMMARY = "5.0.2";
	
    /**
     * Both directories are resolved once, in initDir, for the "designer" home and config.
     */
    String homeDir;
    String configDir;
    
    /**
     * Stays null in command-line mode, so every method that delegates to it needs a frame window
     * and a prior initUI call.
     */
    VolanteProjectPerspectiveUI volanteProjectPerspectiveUI;
    
    public VolanteProjectPerspective() {
        
    	// The flag is set on a static entity, so every instance shares it; setting it again on
    	// each construction changes nothing.
    	VOLANTE_PROJECT_FILE.setInPlace(true);
    	
        initDir();
    }
    
    void initDir() {
        homeDir = HomeUtils.getHome("designer");
        configDir = HomeUtils.getConfig("designer");
    }
    
     
    public void setDesigner(Designer designer) {
       super.setDesigner(designer);
    }
    
    public void read(Document doc) {

    }

    public void init(IApplication application) {
        super.init(application);
    }

    /**
     * Command-line mode is detected by the absence of a frame window; then no UI object is built
     * and no actions are enabled.
     */
    public void initUI() {
    	
    	boolean commandLineMode = mainWindow.getFrameWindow(
    	) == null;
    	if (!commandLineMode) {
    		volanteProjectPerspectiveUI = new VolanteProjectPerspectiveUIImpl(this);
    		
    		volanteProjectPerspectiveUI.init(application);
    		volanteProjectPerspectiveUI.enableDisableActions();
    	}
    }
    
    public Action[] getContextMenuActions(IDesignElement selElm, IDesignElementUI selElmUI) {
    	return volanteProjectPerspectiveUI.getContextMenuActions(selElm, selElmUI);
    }
    
    public void showProperties(IDesignElement elm, String prop) {
    	volanteProjectPerspectiveUI.showProperties(elm, prop);
    }
    
    public boolean dispatchAction(String actionName) {
    	return volanteProjectPerspectiveUI.dispatchAction(actionName);
    }
    
    /**
     * Returns the nearest enclosing project of elm, or null when elm is null or has no project
     * ancestor.
     */
    public VolanteProject getProject(IDesignElement elm) {
    	return (VolanteProject) (elm == null ? null : elm.getAncestorElement(VolanteProject.class));
    }
    
    /**
     * Prefers the project that encloses the explorer's selection and falls back to the explorer
     * root when that root is itself a project; null when neither applies.
     */
    public VolanteProject getProject() {
    	VolanteProject project = (VolanteProject) explorer.getSelectedElementAncestor(VolanteProject.class);
    	if (project == null) {
    		IDesignElement rootElement = explorer.getRootElement();
    		if (rootElement instanceof VolanteProject)
    			project = (VolanteProject) rootElement;
    	}
    	return project;
    }
    
    void initConfig() {
    	 
    }
    
    
    public IConfiguration getConfig() {
        return config;
    }
    
    public boolean isModified(IDesignElement root) {
    	return true;
    }
    
    public void onPerspectiveChanged(DesignPerspective oldPerspective, DesignPerspective newPerspective) {
        
    }

    /**
     * Reports the project entity whenever any project can be found, whatever root is passed in.
     */
    public Entity getOpenElement(IDesignElement root) {
    	if (getProject() != null)
    		return VOLANTE_PROJECT;
    	return null;
    }

    /**
     * Only the project entry carries help ids for its new and open dialogs; the archive entry is
     * matched by the vpjzip extension.
     */
    public ElementInfo[] getElementInfos() {
    		ElementInfo elementInfo = new ElementInfo(VOLANTE_PROJECT, true, true, new String[] { VOLANTE_PROJECT_EXTENSION});
    		elementInfo.setNewHelpId("Creating a new Project");
    		elementInfo.setOpenHelpId("Opening a Project");
            return new ElementInfo[] {
            		elementInfo,
                    new ElementInfo(VOLANTE_PROJECT_ARCHIVE, true, false, new String[] { VPJ_ZIP_EXTENSION}), 
                    };
    }
    
  
    /**
     * Matching ignores case, and both suffixes give the project entity rather than the archive
     * entity: "Demo.VPJZIP" fails the ".vpj" test because it ends in "zip", then passes the
     * ".vpjzip" test and returns VOLANTE_PROJECT. Any other name gives null.
     */
    public Entity getOpenableElement(String entityName) {
		if (entityName.toLowerCase().endsWith(VOLANTE_DOT_PROJECT_EXTENSION))
			return VOLANTE_PROJECT;
		else if (entityName.toLowerCase().endsWith(VOLANTE_DOT_VPJ_ZIP_EXTENSION))
			return VOLANTE_PROJECT;
		return null;
    }
    
	/**
	 * Asks each directory root of the currently selected project whether it holds the file; false
	 * when no project is found or no root claims the file.
	 */
	private boolean isFileInProject(String entityName) {
		VolanteProject project = getProject();
		if (project != null) {
			List/*<VolanteProjectDirectoryRoot>*/ directoryElements = project.getDirectoryElements();
			for (int i = 0; i < directoryElements.size(); i++) {
				VolanteProjectDirectoryRoot directoryDesignElement = (VolanteProjectDirectoryRoot) directoryElements.get(i);
				if (directoryDesignElement.containsFile(entityName)) {
					return true;
				}
			}
			return false;
		}
		return false;
	}
	
    public boolean onDelete(IDesignElement elm) {
        return super.onDelete(elm);
    }
    
    public IDesignElement onCreate(IDesignElement parent, Entity elmName) {

    	return volanteProjectPerspectiveUI.onCreateNewProject();
    }

    public IDesignElement onOpen(IDesignElement parent, Entity elmName) {
    	return volanteProjectPerspectiveUI.onOpenProject();
    }
    
    /**
     * Files inside the project are opened here directly; every other entity goes to the UI object.
     */
    public IDesignElement onOpenUI(IDesignElement parent, Entity elmName, String entityName) {
    	if (elmName == VOLANTE_PROJECT_FILE) {
    		return openProjectChildFile(entityName);
    	}
    	return volanteProjectPerspectiveUI.onOpenUI(parent, elmName, entityName);
    }
    
	/**
	 * Finds the project's FileElement for the name, opens it with loading, and expands the
	 * explorer tree down to it when opening succeeded; null when no project is active.
	 */
	private IDesignElement openProjectChildFile(String entityName) {
		VolanteProject project = getProject();
		if (project != null) {
			FileElement fileElement = FileElementUtil.findFileElement(project, entityName);
			IDesignElement openFileElement = openFileElement(fileElement, true);
			if (openFileElement != null) {
				DesignerMessageHelper.expandTill(application, openFileElement);
			}
			return openFileElement;
		}
		return null;
	}

	/**
	 * After the base handling, the heading is hidden and the file bar shown for every opened
	 * element, but the UI object is told only about projects, and only when it exists.
	 */
	public void onElementOpened(IDesignElement openedElement) {
		super.onElementOpened(openedElement);
		application.getMainWindow().setHeadingVisible(false);
		application.getMainWindow().setFileBarVisible(true);
		
		if (openedElement instanceof VolanteProject
				&& volanteProjectPerspectiveUI != null) {
			volanteProjectPerspectiveUI.onElementOpened(openedElement);
		}
	}
    
    /**
     * Same split as onOpenUI, except that non-file entities are opened through
     * openProjectAfterCleanup with the given name.
     */
    public IDesignElement onOpen(IDesignElement parent, Entity elmName, String entityName) {
    	if (elmName == VOLANTE_PROJECT_FILE) {
    		return openProjectChildFile(entityName);
    	}
    	return volanteProjectPerspectiveUI.openProjectAfterCleanup(entityName);
    }
    
    public boolean canSave(IDesignElement root) {
    	return true;
    }
    
    public boolean onSave(IDesignElement root) {
    	return volanteProjectPerspectiveUI.onSave(root);
    }
    
    public boolean canClose(IDesignElement root) {
    	return true;
    }
    
    /**
     * Closing succeeds only for a project and only if the file window agrees to drop all open
     * design elements; if it refuses, the project stays open, its cache is kept and false is
     * returned.
     */
    public boolean onClose(IDesignElement root) {
    	if (root instanceof VolanteProject) {
    		VolanteProject volanteProject = (VolanteProject) root;
    		IFileWindow fileWindow = application.getMainWindow().getFileWindow();
    		if (fileWindow.removeAllDesignElements()) {
    			application.getMainWindow().setFileBarVisible(false);
    			volanteProject.clearCache();
    			return true;
    		}
    	}
    	return false;
    }
    
    public boolean canSaveAs(IDesignElement root) {
        return true;
    }
    
    public boolean onSaveAs(IDesignElement root) {
    	return volanteProjectPerspectiveUI.onSaveAsProject();
    }
    
    
    /**
     * An unsaved project has no file name, so its element name is used instead.
     */
    public String getActiveElementName(IDesignElement root) {

    	if (root instanceof VolanteProject) {
    		VolanteProject Project = (VolanteProject) root;
    		String fileName = Project.getFileName();
    		if (fileName == null)
    			fileName = Project.getName();
    		return fileName;
    	}
    	return null;
    }
    
    /**
     * Builds the HTML summary for a project: a table of last-save time and author from the
     * document properties, followed by Properties and Change Log links; any other element gives
     * null.
     */
    public String getSimpleInfo(IDesignElement elm) {
    	
    	if (elm instanceof VolanteProject) {
    		String toRet = "";
    		VolanteProject cat = (VolanteProject) elm;
    		
    		String author = (String) CartridgeHelper.getOrCreateDocumentProperties(cat).get("Author");
    		
    		String lastSaved = (String) CartridgeHelper.getOrCreateDocumentProperties(cat).get("Last Save Time");
    		
    		Map nameValueMap = new SequencedHashMap();
    		
    		// A parseable save time is shown relative to now; text the formatter cannot parse is
    		// shown as stored. The Author row is added even when the author is null.
    		if (lastSaved != null) {
    			try {
    				Date date = CartridgeHelper.TIME_FORMATTER.parse(lastSaved);
    				String relativeString = TimeSpanUtil.getRelativeDateString(date, null);
    				nameValueMap.put("Last Saved", relativeString);
    			} catch (ParseException e) {
        			nameValueMap.put("Last Saved", lastSaved);
    			}
    		}
    		
    		nameValueMap.put("Author", author);
    		
    		toRet += CartridgePerspectiveUIImpl.createHTMLTable(nameValueMap);

    		toRet += "\n<p><br><a href='http://localhost/properties'>Properties</a>";
    		toRet += "\n&nbsp;&nbsp;&nbsp;<a href='http://localhost/changelog'>Change Log</a>";

    		
    		return toRet;
    	}

    	return null;
    }


	/**
	 * Only the exact name "Project" is recognised; other names give null.
	 */
	public Entity getEntity(String name) {
		if (name.equals(VOLANTE_PROJECT.getName()))
			return VOLANTE_PROJECT;
		return null;
	}
	
	/**
	 * Reference elements are opened through the UI object without selecting their node; every
	 * other file element takes the inherited path.
	 */
	public IDesignElement openFileElement(FileElement fileElement,
			boolean load) {
		if (fileElement instanceof VolanteProjectReferenceElement) {
			return openReferenceElementByName(getProject(fileElement), (VolanteProjectReferenceElement) fileElement, false, load);
		}
		
		return super.openFileElement(fileElement, load);
	}
	
    /**
     * For a project the project.* and root.* keys carry identical values, since the project is its
     * own root; for any other element the map is empty.
     */
    public Map getActiveMacros(IDesignElement elm) {

    	Map toRet = new HashMap();
    	if (elm instanceof VolanteProject) {
    		VolanteProject volanteProject = (VolanteProject) elm;
    		toRet.put("project.path", volanteProject.getFileName());
    		toRet.put("project.home", volanteProject.getDirectory());
    		toRet.put("project.name", volanteProject.getName());
    		toRet.put("project.filename", IOUtil.getFileName(volanteProject.getFileName()));

    		toRet.put("root.path", volanteProject.getFileName());
    		toRet.put("root.home", volanteProject.getDirectory());
    		toRet.put("root.name", volanteProject.getName());
    		toRet.put("root.filename", IOUtil.getFileName(volanteProject.getFileName()));
    		
    	}
    	return toRet;

    	
    }
    
	/**
	 * Passes the project's file name on, or null when there is no project, in which case the
	 * context is left unchanged.
	 */
	static void setSerializationContextProperties(SerializationContext cxt, VolanteProject cat) {
		setSerializationContextProperties(cxt, cat != null ? cat.getFileName() : null);
	}

	/**
	 * For "/w/p/demo.vpj" this sets project.filename to that path and project.directory to "/w/p";
	 * a null name sets nothing.
	 */
	static void setSerializationContextProperties(SerializationContext cxt, String fileName) {
		if (fileName != null) {
			cxt.setProperty("project.filename", fileName);        
			cxt.setProperty("project.directory", new File(fileName).getParent());        
		}

	}
	
    /**
     * Delegates to the perspective stored as the reference of the top-level element that holds the
     * selection; without one the given context is returned untouched.
     */
    public DesignUIContext getDesignUIContext(IDesignElement selElm, DesignUIContext cxt) {

		VolanteProject.ElementInfo info = getElementRootInfo(selElm);
		if (info != null) {
			DesignPerspectiveUI perspective = (DesignPerspectiveUI) info.getReference();
			if (perspective != null) {
				return perspective.getDesignUIContext(selElm, cxt);
			}
		}
		return cxt;
	}
	
    VolanteProject.ElementInfo getElementRootInfo(IDesignElement elm) {
    	IDesignElement root = getPerspectiveRootElement(elm);

    	VolanteProject wsp = getProject();
    	VolanteProject.ElementInfo info = wsp.getElementInfo(root);
    	return info;
    }
    
    /**
     * Walks up the parents until one is the current project and returns the element just below it.
     * For project > C > M, starting at M the parent C is not the project, so the walk moves to C,
     * whose parent is the project, and C is returned. An element outside the project, or the
     * project itself, gives null.
     */
    IDesignElement getPerspectiveRootElement(IDesignElement elm) {
    	VolanteProject wsp = getProject();
    	
    	while (elm != null) {
    		
    		IDesignElement parent = elm.getParent();
    		if (parent == wsp) {
    			return elm;
    		}
    		elm = parent;
    	}
    	return null;
    }
    
    public void prepareForExport(IDesignElement selElm) {

		VolanteProject.ElementInfo info = getElementRootInfo(selElm);
		if (info != null) {
			DesignPerspectiveUI perspective = (DesignPerspectiveUI) info.getReference();
			perspective.prepareForExport(selElm);
		}

    	
    }

    
    public SerializationContext createSerializationContext(VolanteProject elm) {
        SerializationContextImpl cxt = new SerializationContextImpl(designer, getOutputStream(), getErrorStream());
		setSerializationContextProperties(cxt, elm);        
		       
        return cxt;
    }

    /**
     * The owning perspective is found from the explorer selection, falling back to elm, but the
     * context is built for elm and then given the current project's file properties. Without an
     * owning perspective a plain context is made.
     */
    public SerializationContext createSerializationContext(IDesignElement elm) {
    	IDesignElement selElement = explorer.getSelectedElement();
    	if (selElement == null)
    		selElement = elm;
    	
		VolanteProject.ElementInfo info = getElementRootInfo(selElement);
		if (info != null) {
			DesignPerspective perspective = (DesignPerspective) info.getReference();
			if (perspective != null) {
				SerializationContext serializationContext = perspective.createSerializationContext(elm);
				setSerializationContextProperties(serializationContext, getProject());
				return serializationContext;
			}
		}
        return createSerializationContext0();
    }

    /**
     * Builds the context through the perspective named "Cartridge" when the application has one,
     * then adds the project properties.
     */
    public SerializationContext createCartridgeSerializationContext(IDesignElement elm) {
    	DesignPerspective perspective = application.getPerspective("Cartridge");
        if (perspective != null) {
        	SerializationContext serializationContext = perspective.createSerializationContext(elm);
			setSerializationContextProperties(serializationContext, getProject());
        	return serializationContext;
        }
        return createSerializationContext0();
    }

    

    /**
     * Plain context wired to the output tab and carrying the currently selected project's file
     * properties.
     */
    SerializationContext createSerializationContext0() {
    	SerializationContextImpl cxt = new SerializationContextImpl(designer, getOutputStream(), getErrorStream());
		setSerializationContextProperties(cxt, getProject());        
		       
        return cxt;
    }
    
    /**
     * Output and error writers both come from the same output tab, so errors and messages appear
     * interleaved there.
     */
    PrintWriter getOutputStream() {
        PrintWriter outputStream = getOutputTab().getAsWriter();
        return outputStream;
    }
 
    PrintWriter getErrorStream() {
    	PrintWriter outputStream = getOutputTab().getAsWriter();
        return outputStream;
    }
    
    IOutputTab getOutputTab() {
    	return mainWindow.getOutputTab();
    }
    
	public boolean openElementByName(String name) {
		List/* <DesignPerspective> */perspectives = application.getPerspectives();
		for (Iterator it = perspectives.iterator(); it.hasNext();) {
			DesignPerspective perspective = (DesignPerspective) it.next();
			if (perspective == this)
				continue;
			perspective.getOpenableElement(name);
		}
		return false;
	}

	public Icon getIcon(Entity name) {
		return ImageUtils.getImage("/images/project.gif", this);
	}
	
	public IDesignElement openReferenceElementByName(VolanteProject project, VolanteProjectReferenceElement designElement, boolean selectNode, boolean loadInProject) {
		return volanteProjectPerspectiveUI.openReferenceElementByName(project, designElement, selectNode, loadInProject);
	}

	public void onOpenReferencedCartridge(VolanteProjectReferenceElement designElement) {
		volanteProjectPerspectiveUI.onOpenReferencedCartridge(designElement);
	}
	
	public void onOpenReferencedProject(VolanteProjectDependencyElement designElement) {
		volanteProjectPerspectiveUI.onOpenReferencedProject(designElement);
	}

	public void onCreateElement(DesignPerspectiveUI cartPerspective,
			Entity name, VolanteProjectDirectory directoryDesignElement) {
		volanteProjectPerspectiveUI.onCreateElement(cartPerspective, name, directoryDesignElement);
	}

	public static List getExternalOpenPanes(VolanteProject volanteProject) {
		return VolanteProjectPerspectiveUIImpl.getExternalOpenPanes(volanteProject);
	}

	
	/**
	 * Re-opens every cartridge file of the freshly refreshed project and re-saves those that are
	 * older than VERSION_WITH_SUMMARY or whose context ends up with project-resolve set to "true".
	 * Returns true only when no cartridge failed to open or save and none had to be rewritten. The
	 * closing message counts every cartridge tried, those re-saved and those that failed to open;
	 * save failures are reported but not counted. For example, three cartridges with one re-saved
	 * and one unreadable give "Cartridges 3, resolved 1, failed 1".
	 */
	public boolean fixReferencesInProject(VolanteProject project, MessageListener listener) {
		project.refreshDirectories();
		boolean success = true;
		Designer designer = getDesigner();

		CartridgePerspective cartPerspective = (CartridgePerspective) designer.getPerspectiveInstance("Cartridge");
		Collection allCartridgeFiles = project.getAllCartridgeFiles();

		int fixes = 0;
		int cartridgeCount = 0;
		int failed = 0;

		CartridgeDesigner cartridgeDesigner = cartPerspective.getCartridgeDesigner(); 
		for (Iterator iterator = allCartridgeFiles.iterator(); iterator.hasNext();) {
			String fileName = (String) iterator.next();
    		// Each file gets its own placeholder cartridge and context, set up with the file name
    		// and project before the read, so no state carries over between files.
    		Cartridge cat = new Cartridge("New");
    		CartridgeSerializationContextImpl ccxt = (CartridgeSerializationContextImpl) cartridgeDesigner.createSerializationContext(cat);
			VolanteComposerImpl.setSerializationContextProperties(ccxt, fileName, cat, project);
    		
    		CartridgeHelper cartridgeHelper = new CartridgeHelper(cartridgeDesigner.getDesigner());
			
    		String carName = new File(fileName).getName();
    		
    		try {
    			cartridgeCount++;
    			listener.onInfo("Resolving " + carName + " ...");
				cat = cartridgeHelper.openCartridgeFile(cat, fileName, ccxt);
			} catch (SerialException e) {
				listener.onError("Error opening cartridge " + fileName + "." + e.getMessage());
				success = false;
				failed++;
				continue;
			}
			
			if (cat != null) {
				boolean oldVersion = cat.getVersionInfo().compareTo(new VersionInfo(VERSION_WITH_SUMMARY), true) < 0;
				if (oldVersion || "true".equals(ccxt.getProperty("project-resolve"))) {
					try {
						// A second, fresh context is used for writing, and the cartridge is saved
						// to its own file name in the file format it was read with.
						CartridgeSerializationContextImpl ccxt2 = (CartridgeSerializationContextImpl) cartridgeDesigner.createSerializationContext(cat);

						String cartridgeFileFormat = cat.getCartridgeInfo().getCartridgeFileFormat();
						cartridgeHelper.saveCartridgeFile(cat, cat.getFileName(), ccxt2, cartridgeFileFormat);
						
						listener.onMessage("Updated references in " + carName);
						fixes++;
						success = false;
					} catch (IOException e) {
						listener.onError("Error saving cartridge " + fileName + "." + e.getMessage());
						success = false;			} catch (SerialException e) {
							listener.onError("Error saving cartridge " + fileName + "." + e.getMessage());
							success = false;
						}
					
				}
			}

		}
		String message = "Cartridges " + cartridgeCount + ", resolved " + fixes + ", failed " + failed; 
		listener.onMessage(message);
		mainWindow.setStatusText(message);
		return success;
		
	}

	/**
	 * Refreshes the project's cached cartridge metadata, rereading only the files changed since
	 * their entry was prepared. If tryLock fails because a refresh is already running, the call
	 * returns at once without doing anything; the lock is released in the finally block even when
	 * the loop throws.
	 */
	public synchronized void updateProjectMeta(VolanteProject project) {
		ProjectMetaData projectMetaData = project.getProjectMetaData();
		if (projectMetaData.tryLock()) {
			try {
				long start = System.currentTimeMillis();
				SerializationContext cxt = createSerializationContext0();
				Collection allCartridgeFiles = project.getAllCartridgeFiles();
				CartridgeHelper cartridgeHelper = new CartridgeHelper(designer);
				// The list starts with every known entry; only the entries found to be current are
				// struck from it, so what is left, including entries for files no longer in the
				// project, is passed to removeCartridgeMetaDatas at the end.
				List oldCartridges = new ArrayList(projectMetaData.getCartridges());
				synchronized (projectMetaData) {
					for (Iterator iterator = allCartridgeFiles.iterator(); iterator.hasNext();) {
						String file = (String) iterator.next();
						try {

							CartridgeMetaData existing = projectMetaData.getCartridge(file);
							if (existing != null) {
								// An entry prepared at or after the file's last modification time
								// is still current; for example, prepared at 2000 ms with the file
								// changed at 1500 ms, it is kept and the file is not read again.
								if (existing.getPreparationTime() >= new File(file).lastModified()) {
									oldCartridges.remove(existing);
									continue;
								}
							}

							// A file whose metadata cannot be read is skipped by the empty catch
							// blocks, and the loop moves on to the next file.
							CartridgeMetaData cartridge = cartridgeHelper.openCartridgeMetaData(file, cxt);
							project.updateMetaData(cartridge);
						} catch (SerialException e) {
						} catch (Exception e) {
						}

					}
					
					projectMetaData.removeCartridgeMetaDatas(oldCartridges);
				}
				long end = System.currentTimeMillis();
				// The elapsed time is logged in seconds as a decimal, so 1500 ms shows as 1.5secs.
				log.debug("Project meta updated " + ((end - start)/1000. + "secs"));
			}
			finally {
				projectMetaData.unlock();
				
			}
		}
	}

	/**
	 * Extracts the archive into location and returns the list that IOUtil.extractJar produces.
	 */
	List/*<String>*/ unzipProject(String archive, String location) throws IOException, SerialException {
		FileInputStream fileInputStream = new FileInputStream(archive);
		return IOUtil.extractJar(fileInputStream, location);
	}

	/**
	 * Opens every cartridge of the project through the Cartridge perspective's composer and checks
	 * its dependencies; all files are checked even after a failure, and a cartridge that fails to
	 * open counts as a failure.
	 */
	boolean scanProject(VolanteProject project, SerializationContext cxt, MessageListener listener) throws SerialException {
		boolean success = true;
		Designer designer = cxt.getDesigner();
		CartridgePerspective cartPerspective = (CartridgePerspective) designer.getPerspectiveInstance("Cartridge");
		Collection allCartridgeFiles = project.getAllCartridgeFiles();
		for (Iterator iterator = allCartridgeFiles.iterator(); iterator.hasNext();) {
			String fileName = (String) iterator.next();
			
			VolanteComposer volanteComposer = cartPerspective.getComposer();
			Cartridge cat = volanteComposer.openCartridge(fileName, project);
			if (cat != null) {
				if (!checkDependenciesWithinProject(project, cat, listener)) {
					success = false;
				}
			} else
				success = false;

		}

		return success;
	}

	/**
	 * External dependency files must sit inside this project's own folders, while referenced
	 * cartridges may also sit in the dependency projects; each violation is reported to the
	 * listener and makes the result false.
	 */
	private boolean checkDependenciesWithinProject(VolanteProject project,
			Cartridge cat, MessageListener listener) {
		boolean success = true;
		List/*<ExternalDependencyInfo>*/ dependencies = cat.getExternalDependencies();
		for (int i = 0; i < dependencies.size(); i++) {
			ExternalDependencyInfo dependencyInfo = (ExternalDependencyInfo) dependencies.get(i);
			String file = dependencyInfo.getFileName();
			if (!isFileInProject(project, file, false)) {
				listener.onError("The file " + file + " used by \n" + dependencyInfo.getElement().getPath() 
						+ " is not within the project folders");
				success = false;
			}
		}
		
		Cartridge[] referencedCartridges = cat.getReferencedCartridges();
		for (int i = 0; i < referencedCartridges.length; i++) {
			Cartridge referencedCartridge = referencedCartridges[i];
			if (!isFileInProject(project, referencedCartridge.getFileName(), true)) {
				listener.onError("The reference cartridge " + referencedCartridge.getFileName() 
						+ " is not within the project or its dependencies"
						);
				success = false;
			}
			
		}
		return success;
	}

	/**
	 * A file counts as inside the project when one of the directory elements is an ancestor of its
	 * path. With checkDependencyProjects set, referenced projects are searched the same way,
	 * recursively, skipping references that have no loaded project.
	 */
	private boolean isFileInProject(VolanteProject project, String file, boolean checkDependencyProjects) {
		List/*<VolanteProjectDirectory>*/ directoryElements = project.getDirectoryElements();
		for (int i = 0; i < directoryElements.size(); i++) {
			VolanteProjectDirectory volanteProjectDirectory = (VolanteProjectDirectory) directoryElements.get(i);
			String projectFolder = volanteProjectDirectory.getFileName();
			if (IOUtil.isAncestorPath(projectFolder, file))
				return true;
		}
		if (checkDependencyProjects) {
			VolanteProjectReferences referencesElement = project.getReferencesElement();
			for (int i = 0; referencesElement != null && i < referencesElement.getChildCount(); i++) {
				VolanteProjectDependencyElement depElm = (VolanteProjectDependencyElement) referencesElement.getChild(i);
				
				VolanteProject referenceProject = depElm.getReferenceProject();
				if (referenceProject != null) {
					if (isFileInProject(referenceProject, file, checkDependencyProjects))
						return true;
				}
			}			
		}
		return false;
	}

	/**
	 * Packs the project into a zip in this order: refresh the directories, find the base
	 * directory, optionally add dependency projects and widen the base, scan the cartridges, write
	 * META-INF/project.xml, then add the project's files followed by those of each dependency
	 * project. With the project file at /w/p/demo.vpj and its only folder /w/p/src, the base is
	 * /w/p and a file there is stored as src/a.car.
	 */
	void zipProject(VolanteProject project, String outputFile, boolean includeDependencies, MessageListener listener) throws IOException, SerialException {

		project.refreshDirectories();
		
		OutputStream outStream = new BufferedOutputStream(new FileOutputStream(outputFile));
		ZipOutputStream zout = new ZipOutputStream(outStream);
		
		String projectFileName = project.getFileName();

		try {
			String baseDir = project.getCommonDirectory();
			
			baseDir = IOUtil.getCommonAncestor(baseDir, projectFileName);

			List/*<VolanteProject>*/ subprojects = new ArrayList/*<VolanteProject>*/();
			if (includeDependencies) {
				baseDir = prepareSubProjects(project, baseDir, subprojects);
			}
			
			
			List/*<String>*/ projectFolders = VolanteProject.computeRelativeProjectFolders(project, baseDir);

			// A failed scan only brings up the message window; the archive is still written.
			if (!scanProject(project, createSerializationContext(project), listener)) {
				mainWindow.showMessageWindow(true);
			}

			// prepare the XML metas
			prepareProjectXMLFile(project, zout, projectFolders);


			addProjectFilesToZip(project, zout, outputFile, baseDir);
			
			// This works by file name, so a dependency project reached through more than one
			// reference, or one that refers back to the project itself, is added to the archive
			// only once.
			Set/*<String>*/ handledProjects = new HashSet/*<String>*/();
			handledProjects.add(projectFileName);
			for (int i = 0; i < subprojects.size(); i++) {
				VolanteProject sub = (VolanteProject) subprojects.get(i);
				String curProjectFullName = sub.getFileName();
				if (!handledProjects.contains(curProjectFullName)) {
					handledProjects.add(curProjectFullName);
					addProjectFilesToZip(sub, zout, outputFile, baseDir);
				}
			}
			
		    zout.close();
		    
		}
		finally {
			// The file stream is closed and its user permission raised even when packing throws
			// partway.
			outStream.close();
			
			FileUtil.elevateFileUserPermission(outputFile);
		}
	}

	/**
	 * Returns baseDir widened to cover every project reached through references, or the input
	 * unchanged when the project has no references element.
	 */
	private String prepareSubProjects(VolanteProject project, String baseDir, List/*<VolanteProject>*/ subprojects) throws SerialException {
		VolanteProjectReferences referencesElement = project.getReferencesElement();
		if (referencesElement != null) {
			List/*<VolanteProjectDependencyElement>*/ elements = referencesElement.getElements();
			for (int i = 0; i < elements.size(); i++) {
				VolanteProjectDependencyElement volanteProjectDependencyElement = (VolanteProjectDependencyElement) elements.get(i);
				String fileName = volanteProjectDependencyElement.getFileName();
				// Each reference is read from disk before the duplicate check, so an unreadable
				// file throws SerialException even when that project is already listed.
				VolanteProject subproject = readProjectFile(fileName);
				// Only a project whose file is not yet in the list is recursed into, so references
				// that form a cycle end. baseDir becomes the common ancestor of every included
				// project's directory, for example /w/a and /w/b give /w.
				boolean listed = false;
				for (int j = 0; j < subprojects.size(); j++) {
					listed = listed || fileName.equals(((VolanteProject) subprojects.get(j)).getFileName());
				}
				if (!listed) {
					subprojects.add(subproject);
					
					String subProjectRootDir = subproject.getCommonDirectory();
					baseDir = IOUtil.getCommonAncestor(baseDir, subProjectRootDir);
					baseDir = prepareSubProjects(subproject, baseDir, subprojects);
				}
			}
			return baseDir;
		}
		return baseDir;
	}

	/**
	 * The temporary file is deleted right after creation so that only its unique name is reserved
	 * for the writer; it is copied in as META-INF/project.xml and removed again in the finally
	 * block.
	 */
	private void prepareProjectXMLFile(VolanteProject project, ZipOutputStream zout, List/*<String>*/ projectFolders) throws IOException, SerialException {
		File tempFile = File.createTempFile("volantemetaproject", ".xml");
		tempFile.delete();
		try {
			prepareProjectXMLFile(project, projectFolders, tempFile, this.createSerializationContext0());
			addEntry(zout, tempFile.getAbsolutePath(), "META-INF/project.xml");
		}
		finally {
			tempFile.delete();
		}
	}

	private static void prepareProjectXMLFile(VolanteProject project, List projectFolders, File outputFile, SerializationContext cxt) throws SerialException {
		VolanteProjectMetaXML volanteProjectMetaXML = new VolanteProjectMetaXML();
		volanteProjectMetaXML.setProjectFolders(projectFolders);
		volanteProjectMetaXML.write(project, outputFile.getAbsolutePath(), cxt);
	}

	/**
	 * Adds every file, recursively, that each directory root's filter accepts, with entry names
	 * made relative to the base; the archive being written is passed in so it can be left out when
	 * it lies inside a project folder.
	 */
	private void addProjectFilesToZip(VolanteProject project,
			ZipOutputStream zout, String outputFile, String baseDir) throws IOException {
		List/*<VolanteProjectDirectoryRoot>*/ directoryElements = project.getDirectoryElements();
		for (int i = 0; i < directoryElements.size(); i++) {
			VolanteProjectDirectoryRoot volanteProjectDirectory = (VolanteProjectDirectoryRoot) directoryElements.get(i);
			String projectDir = volanteProjectDirectory.getFileName();
			FileFilter fileFilter = volanteProjectDirectory.createFileFilter(true);
			List/*<String>*/ allFiles = IOUtil.getAllFiles(projectDir, true, fileFilter, fileFilter);

			// base directory the entry names are made relative to
			String base = baseDir != null ? baseDir : new File(projectDir).getParent();
			
			for (int j = 0; j < allFiles.size(); j++) {
				String fileToAdd = (String) allFiles.get(j);
				if (fileToAdd.equals(outputFile)) { // skip the zipped project itself
					continue;
				}
				addEntryRelativePath(zout, fileToAdd, base);
			}
		}
	}

	/**
	 * Loads a project file into a new, read-write project element that is not attached to the
	 * explorer; the file name is set on the element before reading.
	 */
	public VolanteProject readProjectFile(String fileName) throws SerialException {
		VolanteProject wsp = new VolanteProject("New");


		SerializationContext cxt = createSerializationContext0();

		wsp.setReadWriteState(ReadWriteEnum.READ_WRITE);
			
		wsp.setFileName(fileName);
		
		// This overrides the project.filename and project.directory values taken from the selected
		// project, so the read sees the directory of the file being read.
		setSerializationContextProperties(cxt, fileName);
		DesignElementSerialManager serialManager = designer.getDesignElementSerialManager();
		DesignElementSerial serializer = serialManager.getDesignElementSerializer(wsp, "xml");
		serializer.read(wsp, fileName, cxt);
		
		
		return wsp;
	}

	
	private static void addEntryRelativePath(ZipOutputStream zout, String fileToAdd, String baseDir) throws IOException {
		String relativePath = IOUtil.getRelativePath(baseDir, fileToAdd);
		addEntry(zout, fileToAdd, relativePath);
	}

	/**
	 * Copies one file into the zip under entryName, stamped with the file's modification time; the
	 * entry is closed in the finally block after the input stream, even when the copy fails.
	 */
	private static void addEntry(ZipOutputStream zout, String toAddFile, String entryName) throws IOException {
		
		FileInputStream fin = new FileInputStream(toAddFile);
		
		try {
			// Zip entry names use forward slashes, so a Windows path such as src\a.car is stored
			// as src/a.car.
			entryName = entryName.replace('\\', '/');
			ZipEntry e = new ZipEntry(entryName);
			e.setTime(new File(toAddFile).lastModified());
			zout.putNextEntry(e);
			IOUtil.copyStreams(fin, zout, false);
			
		}
		finally {
			fin.close();
			zout.closeEntry();
		}
	}

	/**
	 * Import is refused for file elements and projects and allowed for every other element;
	 * canExport below applies the same rule.
	 */
	public boolean canImport(IDesignElement elm) {
		if (elm instanceof FileElement || elm instanceof VolanteProject)
			return false;

		return true;
	}

	public boolean canExport(IDesignElement elm) {
		if (elm instanceof FileElement || elm instanceof VolanteProject)
			return false;

		return true;
	}
	
}
