/*
 * Runs the Swing side of the designer's project perspective. It builds the project actions, puts
 * them on the main window's File and Tools menus and the explorer context menu, and handles
 * creating, opening, saving, importing, exporting and analyzing project files. The constructor
 * only fills the action maps. init(IApplication) must run next, because it caches the main window,
 * frame, explorer and configuration that the later methods read, and then wires listeners through
 * initUI. Project files are read and written through the designer's "xml" serializer, and a save
 * goes to a temporary file that is then renamed over the target. Closing a cartridge swaps its
 * tree node for a reference placeholder, and opening a reference swaps it back.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.CartridgeCache;
import com.ixnodor.transform.design.CartridgeHolder;
import com.ixnodor.transform.design.CartridgeLoaderImpl;
import com.ixnodor.transform.design.DesignElementNode;
import com.ixnodor.transform.design.DesignerElementReference;
import com.ixnodor.transform.design.FileElement;
import com.ixnodor.transform.design.GeneralSettings;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ProjectWorkInfo;
import com.ixnodor.transform.design.ReadWriteEnum;
import com.ixnodor.transform.design.References;
import com.ixnodor.transform.design.ValidationMessageListenerImpl;
import com.ixnodor.transform.design.VolanteProject;
import com.ixnodor.transform.design.VolanteProjectDependencyElement;
import com.ixnodor.transform.design.VolanteProjectDirectory;
import com.ixnodor.transform.design.VolanteProjectDirectoryRoot;
import com.ixnodor.transform.design.VolanteProjectReferenceElement;
import com.ixnodor.transform.design.VolanteProjectReferences;
import com.ixnodor.transform.design.app.DesignPerspective;
import com.ixnodor.transform.design.app.DesignPerspectiveUI;
import com.ixnodor.transform.design.app.Designer;
import com.ixnodor.transform.design.app.ext.ApplicationEvent;
import com.ixnodor.transform.design.app.ext.ApplicationListener;
import com.ixnodor.transform.design.app.ext.DesignElementSelectionListener;
import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.design.app.ext.ICloseListener;
import com.ixnodor.transform.design.app.ext.IDesignElementWindow;
import com.ixnodor.transform.design.app.ext.IExplorerWindow;
import com.ixnodor.transform.design.app.ext.IFileWindow;
import com.ixnodor.transform.design.app.ext.IMainWindow;
import com.ixnodor.transform.design.app.ext.IOutputTab;
import com.ixnodor.transform.design.change.DesignerChangeListImpl;
import com.ixnodor.transform.design.composer.CartridgeDesigner;
import com.ixnodor.transform.design.composer.CartridgeHelper;
import com.ixnodor.transform.design.composer.CartridgeSerializationContextImpl;
import com.ixnodor.transform.design.serial.DesignElementSerial;
import com.ixnodor.transform.design.serial.DesignElementSerialManager;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.ui.change.ChangeListUI;
import com.ixnodor.transform.design.ui.debug.DebugWindow;
import com.ixnodor.transform.design.ui.dependency.CartridgeAnalyzer;
import com.ixnodor.transform.design.ui.dependency.DependencyPanel;
import com.ixnodor.transform.swing.DesktopUtil;
import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.ExtensionFileFilter;
import com.ixnodor.transform.swing.FileSelector;
import com.ixnodor.transform.swing.FrameInfoProvider;
import com.ixnodor.transform.swing.GenericDialog;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.JVTabbedDialog;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.UIWork;
import com.ixnodor.transform.swing.UIWorker;
import com.ixnodor.transform.util.ConfigurationManager;
import com.ixnodor.transform.util.HomeUtils;
import com.ixnodor.transform.util.IConfiguration;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.MessageListener;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.TaskListener;
import com.ixnodor.transform.util.io.FileUtil;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;
import com.ixnodor.transform.util.xml.XMLUtils;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class VolanteProjectPerspectiveUIImpl implements VolanteProjectPerspectiveUI {
    /**
     * Shared logger for failures while opening, importing, exporting and fixing references;
     * readProjectXML only logs its parse errors at debug level.
     */
    static final Log log = LogFactory.getLog("com.ixnodor.transform.design.ui");

    /**
     * Export, Import and Analyze are keys into fileActions; FIX_PROJECT_REFERENCES is a key into
     * actions. EXPORT_PROJECT is also the label and help id of BundleProjectAction.
     */
    public static final String EXPORT_PROJECT = "Export Project";
    public static final String IMPORT_PROJECT = "Import Project";
    public static final String ANALYZE_PROJECT = "Analyze Project";
    public static final String FIX_PROJECT_REFERENCES = "FIX PROJECT REFERENCES";

    /**
     * Key of the New Reference action in the actions map. It is offered on both the project node
     * and the references node of the context menu.
     */
    private static final String NEW_REFERENCE = "REFERENCE";

    /**
     * Serves as the action-map key, the settings dialog title and the settings help id at the same
     * time.
     */
    private static final String PROJECT_SETTINGS = "Project Settings";
    
    public static final String ADD_DIRECTORY = "ADD_DIRECTORY";
    public static final String OPEN_CONTAINING_FOLDER = "OPEN_CONTAINING_FOLDER";

    /**
     * Caps how many recent files presave copies into the project's work info. For example, with 30
     * recent files in the file window, only the first 20 are stored.
     */
    private static final int MAX_RECENT = 20;

    /**
     * Context-menu actions keyed by name; LinkedHashMap keeps their insertion order.
     * dispatchAction and getAction look only here, so menu-bar actions in fileActions cannot be
     * dispatched by name.
     */
    LinkedHashMap actions = new LinkedHashMap();
    Hashtable fileActions = new Hashtable();

    /**
     * Designer home and config directories, both filled by initDir from HomeUtils for "designer".
     */
    String homeDir;
    String configDir;
	
	Designer designer;
	
	private IApplication application;
	private IMainWindow mainWindow;
	private Frame frame;
    private IExplorerWindow explorer;
    private IDesignElementWindow designElementWindow;
	IConfiguration config;

    /**
     * Owning perspective. It supplies the current project and serialization contexts, and does the
     * long-running work: zip, unzip, fixing references and meta updates.
     */
    private VolanteProjectPerspective volanteProjectPerspective;

	/**
	 * Runs before any application is known, so it only sets up directories and builds the actions.
	 * init later places some of these actions on the menus.
	 */
	public VolanteProjectPerspectiveUIImpl(VolanteProjectPerspective volanteProjectPerspective) {
        this.volanteProjectPerspective = volanteProjectPerspective;
		initDir();
		createActions();
	}
	
    /**
     * Must be called once before the action handlers run, because they read the cached mainWindow,
     * frame, explorer and designer. The three addMainMenuBefore calls all insert before "Close",
     * so Import, then Export, then the null entry end up in that order just above Close. Analyze
     * is appended to the Tools menu.
     */
    public void init(IApplication application) {
		this.application = application;
        mainWindow = application.getMainWindow();
		frame = mainWindow.getFrameWindow();
        explorer = mainWindow.getExplorerWindow();
        designElementWindow = mainWindow.getDesignElementWindow();
        config = application.getConfig();
		
		designer = volanteProjectPerspective.getDesigner();
		
        //create menu items
        mainWindow.addMainMenuBefore((Action) fileActions.get(IMPORT_PROJECT), "File", "Close");
        mainWindow.addMainMenuBefore((Action) fileActions.get(EXPORT_PROJECT), "File", "Close");
        // A null entry, the same marker getContextMenuActions places between action groups.
        mainWindow.addMainMenuBefore((String) null, "File", "Close");

        mainWindow.addMainMenu((Action) fileActions.get(ANALYZE_PROJECT), "Tools");

		initUI();
    }
    
    void initDir() {
		homeDir = HomeUtils.getHome("designer");
		configDir = HomeUtils.getConfig("designer");
    }

    /**
     * Every explorer selection change refreshes the action enablement. When the selected node's
     * top ancestor is a Cartridge, that cartridge is re-synchronized if it was modified, and its
     * validation messages go to the output tab's normal and error writers.
     */
    public void initUI() {
        enableDisableActions();
        mainWindow.addDesignElementSelectionListener(
            new DesignElementSelectionListener() {
				public void selectionChanged(IDesignElement elm) {
				    enableDisableActions();
				    DesignElementNode selectedNode = explorer.getSelectedNode();
				    if (selectedNode != null) {
				        IDesignElement rootAncestor = selectedNode.getRootAncestor();
			            if (rootAncestor instanceof Cartridge) {
			                Cartridge cartridge = (Cartridge) rootAncestor;
	                        ValidationMessageListenerImpl validationMessageListener = new ValidationMessageListenerImpl(
	                                                        cartridge,
	                                                        mainWindow.getOutputTab().getOutputWriter(),
	                                                        mainWindow.getOutputTab().getErrorWriter());
			                cartridge.synchronizeIfModified(validationMessageListener);
			            }
				    }
				}
			}
        );
        
        // Hooks the Change Log window to project state changes.
        addChangeLog(application);
        
        // Each time the frame is activated, project meta is refreshed on a worker thread, so
        // returning to the designer picks up outside changes. On close, the listener removes
        // itself from the window.
        getFrame().addWindowListener(new WindowAdapter() {
              public void windowActivated(WindowEvent e) {
                  updateProjectMeta(getProject());
              }

              public void windowClosed(WindowEvent e) {
                  e.getWindow().removeWindowListener(this);
              }          
		  });
    }

    /**
     * Builds a synthetic ActionEvent whose source is this object and whose command is the name.
     * For example, dispatchAction("ADD_DIRECTORY") runs AddDirectoryAction and returns true, while
     * dispatchAction("Export Project") returns false because Export lives in fileActions. A null
     * name also returns false.
     */
    public boolean dispatchAction(String actionName) {
        if (actionName == null) {
            return false;
        }
        
        Action action = getAction(actionName);
        if (action != null) {
            action.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, actionName));
            return true;
        }
        return false;
    }

    void addChangeLog(final IApplication app) {
        app.addApplicationListener(new ApplicationListener() {
            public void onDesignElementStateChanged(ApplicationEvent e) {
                // Assumes the window registered as "Change Log" is a ChangeListUI. Events whose
                // root is not a project are ignored.
                ChangeListUI changeLogUI = (ChangeListUI) app.getMainWindow().getWindow("Change Log");
                IDesignElement root = e.getRoot();
                if (root instanceof VolanteProject) {
                    VolanteProject volanteProject = (VolanteProject) root;
                    // On closing, the change log is given an empty list with no project.
                    // Every other state change shows the project's own change list.
                    if (e.getId() == ApplicationEvent.DESIGN_ELEMENT_CLOSED) {
                        changeLogUI.setChangeList(null, new DesignerChangeListImpl());
                    }
                    else {
                        changeLogUI.setChangeList(volanteProject, volanteProject.getChangeList());
                    }
                }
            }
        });
    }

    /**
     * Restores a project's saved session after it opens. The cast requires the opened element to
     * be a project. Breakpoints and watches go to the Debug window first. The project's open files
     * and then its recent files are fed to the open-file bar's recent list, in that order. Finally
     * the explorer selection saved by presave is reopened, if there is one.
     */
    public void onElementOpened(IDesignElement openedElement) {
        VolanteProject car = (VolanteProject) openedElement;
        ProjectWorkInfo info = car.getProjectWorkInfo();

        DebugWindow debugWindow = (DebugWindow) mainWindow.getWindow("Debug");
        debugWindow.getBreakPointsListUI().setBreakpointList(car, info.getBreakpoints());
        debugWindow.getWatchesPanel().setWatches(car, info.getWatches());
        
        DesignerElementReference selectedElement = info.getSelectedElement(); 
        
        // Copies into a new list so that adding the recent files does not change the work info's
        // own open-file list.
        List openFiles = new ArrayList(info.getOpenFiles());
        openFiles.addAll(info.getRecentFiles());
        IFileWindow fileWindow = application.getMainWindow().getFileWindow();
        OpenFileBar openFileBar = (OpenFileBar) fileWindow;
        for (int i=0; i < openFiles.size(); i++) {
            String name = (String) openFiles.get(i);
            openFileBar.addToRecent(name);
        }
        fileWindow.getOpenElements();
        
        // The selected element is null for a project saved before any selection was made; nothing
        // is reopened then.
        if (selectedElement != null) {
            DesignerMessageHelper.openDesignElement(application, selectedElement, null, null);
        }
    }

    /**
     * Close veto for a cartridge tab: returning false keeps it open. Pending edits are committed
     * first. A modified, savable cartridge gets a Yes/No/Cancel prompt. Cancel or dismissing the
     * dialog returns false. Yes saves and returns false if the save fails. No reloads the file so
     * the in-memory changes are dropped. The cartridge is then detached and replaced in its
     * directory by a reference placeholder, and the UI caches are reset.
     */
    public boolean onCloseCartridge(Cartridge car) {
        CartridgePerspective cartPerspective = (CartridgePerspective) designer.getPerspectiveInstance("Cartridge");
        
        application.getMainWindow().updateEditing();
        
        if (cartPerspective.isModified(car) && cartPerspective.canSave(car)) {
            String name = cartPerspective.getActiveElementName(car);
            if (name != null) {
                // Shortens long paths to 60 characters so the prompt stays readable.
                name = IOUtil.getCompressedFileName(name, 60);
            }
            int response = JOptionPane.showConfirmDialog(frame, "Would you like to save '" + name + "'?", "Save " + cartPerspective.getOpenElement(car) + "?", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (response == JOptionPane.CANCEL_OPTION || response == JOptionPane.CLOSED_OPTION) {
                return false;
            }
            
            // Commits edits again after the modal prompt, before saving or discarding.
            application.getMainWindow().updateEditing();
            
            if (response == JOptionPane.YES_OPTION) {
                if (!cartPerspective.onSave(car)) {
                    return false;
                }
            }
            else {
                //changes discarded. Invalidate the in memory copy by reloading.
                invalidateLoadedCartridge(car, cartPerspective);
            }
        }
        // Cleared only after the save-or-discard step, because invalidateLoadedCartridge reads the
        // holder first.
        car.setCartridgeHolder(null);
        
        VolanteProjectDirectory parent = (VolanteProjectDirectory) car.getParent();
        if (parent != null) {
            // A placeholder with the same file name keeps the file visible in the project tree, so
            // it can be reopened later through openReferenceElementByName.
            VolanteProjectReferenceElement referenceElement = new VolanteProjectReferenceElement(car.getFileName());
            parent.replaceElement(car, referenceElement);
            
            car.setParent(null);
            // Swapping a loaded cartridge for its placeholder is not a user edit, so the new node
            // starts unmodified.
            referenceElement.setNodeModified(false);
            
            IExplorerWindow explorerWindow = application.getMainWindow().getExplorerWindow();
    		explorerWindow.updateNode(parent, false);
    		explorerWindow.select(referenceElement);
        }
        
        //invalidate UI cache of the def
        CartridgeDesigner cartridgeDesigner = cartPerspective.cartridgeDesigner;
        // Points the cartridge designer's UI manager at the current explorer root and drops its
        // cached element types, so types from the closed cartridge are not reused.
        DesignElementUIManager uiManager = ((DesignerUI)cartridgeDesigner.getDesigner()).getUIManager();
        uiManager.setRoot(explorer.getRootElement());
		uiManager.clearElementTypeCache();
        
        return true;
    }

    /**
     * Runs only when the cartridge is held in memory. It invalidates the holder, then reloads the
     * file through a new loader over the project's cartridge cache with a fresh context bound to
     * the project. It then re-synchronizes the other open cartridges so they pick up the reloaded
     * copy. A SerialException is only printed, and the close goes on.
     */
    private void invalidateLoadedCartridge(Cartridge car, CartridgePerspective cartPerspective) {
        CartridgeHolder cartridgeHolder = car.getCartridgeHolder();
        if (cartridgeHolder != null) {
            VolanteProject project = getProject();
            CartridgeCache cartridgeCache = project.getCartridgeCache();
            
            String fileName = car.getFileName();
            
            //invalidate design element
            cartridgeHolder.invalidate();
            car.setCartridgeHolder(null);
            
            //load it again
            CartridgeLoaderImpl cartridgeLoader = new CartridgeLoaderImpl(cartridgeCache);
            CartridgeSerializationContextImpl cxt = cartPerspective.createSerializationContext0();
            cxt.setProject(project);
            try {
                cartridgeLoader.openCartridge(fileName, cxt, true);
                synchronizeOpenCartridges();
            } catch (SerialException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * For each open element that is a Cartridge, synchronizeIfModified runs with validation output
     * sent to the output tab. The explorer node is rebuilt only when that call reports a change.
     * Elements of other types are skipped.
     */
    private void synchronizeOpenCartridges() {
        IFileWindow fileWindow = mainWindow.getFileWindow();
        List openElements = fileWindow.getOpenElements();
        for (int i=0; i < openElements.size(); i++) {
            IDesignElement designElement = (IDesignElement) openElements.get(i);
            if (designElement instanceof Cartridge) {
                Cartridge cartridge = (Cartridge) designElement;
                ValidationMessageListenerImpl validationMessageListener = new ValidationMessageListenerImpl(
                        cartridge,
                        mainWindow.getOutputTab().getOutputWriter(),
                        mainWindow.getOutputTab().getErrorWriter());
                boolean modified = cartridge.synchronizeIfModified(validationMessageListener);
                if (modified) {
                    explorer.updateNode(cartridge, true);
                }
            }
        }
    }

    /**
     * Detaches a cartridge from its parent and empties its references, when it has any.
     */
    private void shredCartridge(Cartridge car) {
        car.setParent(null);
        References references = car.getReferences();
        if (references != null) {
            references.removeAll();
        }
    }

    /**
     * The root argument is not consulted: any save on the project saves every modified open
     * cartridge and then the project.
     */
    public boolean onSave(IDesignElement root) {
        return onSaveAll();
    }

    /**
     * Cartridges are saved before the project. The returned flag comes from the project save
     * alone. The status line is set only when that save succeeds, but the file window title is
     * refreshed in every case.
     */
    private boolean onSaveAll() {
        VolanteProject volanteProject = getProject();
        onSaveCartridges(volanteProject);
        boolean b = onSaveProject();
        if (b)
            mainWindow.setStatusText("Project and all open cartridges saved.");
        mainWindow.getFileWindow().updateTitle();
        return b;
    }

    /**
     * Each modified open cartridge is saved through the "Cartridge" perspective; unmodified ones
     * are skipped.
     */
    private void onSaveCartridges(VolanteProject volanteProject) {
        List openCartridges = volanteProject.getOpenCartridges();
        for (int i=0; i < openCartridges.size(); i++) {
            Cartridge cartridge = (Cartridge) openCartridges.get(i);
            if (cartridge.isModified()) {
                DesignPerspectiveUI cartPerspective = (DesignPerspectiveUI) designer.getPerspectiveInstance("Cartridge");
                cartPerspective.onSave(cartridge);
            }
        }
    }

    private VolanteProject getProject() {
        return volanteProjectPerspective.getProject();
    }

    /**
     * For each reference element in the project, looks for a frame already showing that cartridge
     * file. Its designer panel is collected when the panel's root is a Cartridge. The result is an
     * empty list when no referenced cartridge is open elsewhere.
     */
    public static List getExternalOpenPanes(VolanteProject volanteProject) {
        List openPanes = new ArrayList();
        List references = volanteProject.getChildElements(VolanteProjectReferenceElement.class);
        for (int i=0; i < references.size(); i++) {
            VolanteProjectReferenceElement ref = (VolanteProjectReferenceElement) references.get(i);
            String fileName = ref.getFileName();
            
            FrameInfoProvider.FrameInfo frameInfo = CartridgePerspectiveUIImpl.getOpenedCartridge(fileName);
            if (frameInfo != null) {
                DesignerHost host = (DesignerHost) frameInfo.getHost();
                DesignerPanel designerPanel = host.getDesignerPanel();
                IDesignElement rootElement = designerPanel.getRootElement();
                if (rootElement instanceof Cartridge) {
                    openPanes.add(designerPanel);
                }
            }
        }
        return openPanes;
    }
    
    Action getAction(String name) {
        return (Action) actions.get(name);        
    }

	/**
	 * Resolves the resource relative to the perspective class. Returns null instead of throwing
	 * when the resource is missing.
	 */
	static ImageIcon getImage(String name) {
		URL curUrl = VolanteProjectPerspective.class.getResource(name);
		if (curUrl != null) {
			ImageIcon icon = new ImageIcon(curUrl);
			return icon;
		}
		return null;
	}

	/**
	 * Lets createPerspectiveActions mark itself done only once, and only after init has set the
	 * application.
	 */
	boolean initialized = false;
	private void createPerspectiveActions() {
		if (application == null || initialized) {
			return;
		}
		initialized = true;
	}

	/**
	 * openContaining is a field initializer, and field initializers run before the constructor
	 * body, so it is already set when this runs. The order of the puts here is the order kept by
	 * the LinkedHashMap.
	 */
	private void createActions() {
        actions.put(NEW_REFERENCE, new NewProjectReferenceAction());
        actions.put(ADD_DIRECTORY, new AddDirectoryAction());
        actions.put(OPEN_CONTAINING_FOLDER, openContaining);
        actions.put(PROJECT_SETTINGS, new ProjectSettingsAction());
        actions.put(FIX_PROJECT_REFERENCES, new FixProjectReferencesAction());            
        fileActions.put(EXPORT_PROJECT, new BundleProjectAction());
        fileActions.put(IMPORT_PROJECT, new ImportProjectAction());
        fileActions.put(ANALYZE_PROJECT, new AnalyzeProjectAction());
    }
    
    /**
     * On a project node, returns New Reference, a null separator, Add Directory and Open
     * Containing Folder, another null, then Resolve Cartridge References. On a references node,
     * returns only New Reference. Any other element is handed to the perspective recorded for its
     * root. A null selection, or an element with no recorded perspective, yields an empty array.
     */
    public Action[] getContextMenuActions(IDesignElement selElm, final IDesignElementUI selElmUI) {
		createPerspectiveActions();
        enableDisableActions();
        List contextActions = new ArrayList();
        if (selElm != null) {
            if (selElm instanceof VolanteProject) {
                contextActions.add(getAction(NEW_REFERENCE));
                contextActions.add(null);
                contextActions.add(getAction(ADD_DIRECTORY));
                contextActions.add(getAction(OPEN_CONTAINING_FOLDER));
                contextActions.add(null);
                contextActions.add(getAction(FIX_PROJECT_REFERENCES));
            }
            else if (selElm instanceof VolanteProjectReferences) {
                contextActions.add(getAction(NEW_REFERENCE));
            }
            else {
                //delegate to the perspective owning the element
                VolanteProject.ElementInfo info = volanteProjectPerspective.getElementRootInfo(selElm);
                if (info != null) {
                    DesignPerspectiveUI perspective = (DesignPerspectiveUI) info.getReference();
                    if (perspective != null) {
                        return perspective.getContextMenuActions(selElm, selElmUI);
                    }
                }
            }
        }
        return (Action[]) contextActions.toArray(new Action[contextActions.size()]);
    }

    /**
     * Export is enabled exactly when a project is loaded.
     */
    public void enableDisableActions() {
        IDesignElement selElm = explorer.getSelectedElement();
        VolanteProject wsp = getProject();        
        ((Action) fileActions.get(EXPORT_PROJECT)).setEnabled(wsp != null);
        if (wsp != null) {
            selElm = explorer.getSelectedElement();
            designElementWindow.getDesignElementUI();
        }
    }

    IOutputTab getOutputTab() {
        return mainWindow.getOutputTab();
    }

    /**
     * Runs the task on a new thread with the wait cursor shown. The finally block restores the
     * cursor even when the task throws.
     */
    void invokeInThread(final Runnable toRun) {
        Thread th = new Thread() {
            public void run() {
                mainWindow.showWaitCursor(true);
                Thread.yield();
                try {
                    toRun.run();
                }
                finally {
                    mainWindow.showWaitCursor(false);
                }
            }
        };
        th.start();
    }

	/**
	 * Starts the dialog at the configured default project location. The folder is created, and the
	 * method returns null if it still does not exist. The file is placed at location/name.vpj; for
	 * example, location C:\work with name Orders gives C:\work\Orders.vpj. An existing file must
	 * be confirmed for overwrite. The new project is read-write, optionally lists its own folder
	 * as a directory root, and is saved straight away.
	 */
	public VolanteProject onCreateNewProject() {
		NewProjectPanel newProjectPanel = new NewProjectPanel();
        ConfigurationManager configMan = ConfigurationManager.getInstance();
        GeneralSettings general = (GeneralSettings) configMan.getConfig("General");
        newProjectPanel.setProjectLocation(general.getDefaultProjectLocation(), true);
       
        if (newProjectPanel.showDialog(frame, "New Project")) {
			String projectLocation = newProjectPanel.getProjectLocation();
			String name = newProjectPanel.getProjectName();
			
			File locDir = new File(projectLocation);
			FileUtil.mkdirs(locDir);
			if (!locDir.exists()) {
				JOptionPane.showMessageDialog(getFrame(), "Unable to create folder "+projectLocation);
				return null;
			}
			
			// The .vpj extension is appended here without checking whether the name already ends
			// with it.
			String projectPath = new File(projectLocation, name + ".vpj").getAbsolutePath();
			
			//check if the file already exists
			if (new File(projectPath).exists()) {
				int response = JOptionPane.showConfirmDialog(getFrame(), "Project already exists in the specified location.\nWould you like to overwrite?", "Cartridge Exists", JOptionPane.YES_NO_OPTION);
				if (response != JOptionPane.YES_OPTION) {
					return null;
				}
			}
			
			VolanteProject wsp = new VolanteProject(name);
			wsp.setFileName(projectPath);
			wsp.setReadWriteState(ReadWriteEnum.READ_WRITE);

			if (newProjectPanel.isIncludeProjectFolder()) {
			    wsp.addDirectory(projectLocation);
			}
			
			// The file name is already set, so this writes directly rather than falling into Save
			// As. presave is skipped, so the work info starts empty.
			onSaveProject(wsp);
            onProjectCreated(wsp);
			return wsp;
		}
		return null;
	}    
    
    /**
     * Filters to .vpj files and clears any preselected file before showing the dialog.
     */
    public VolanteProject onOpenProject() {
        String[] extensions = { "vpj" };
        FileSelector chooser = FileChooserUtils.getFileChooser(null, FileSelector.OPEN_DIALOG, "Open Project", extensions);
        chooser.setSelectedFile(new File(""));
        chooser.setHelpId("Open Project");

        if (chooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
            String pathName = chooser.getSelectedFile().getAbsolutePath();
            return openProjectAfterCleanup(pathName);
        }
        return null;
    }

	/**
	 * The archive check ignores case, so "Demo.VPJZIP" also triggers the import prompt. The import
	 * is queued with invokeLater and null is returned at once, so the open call finishes before
	 * the import dialog appears. Any other name is opened as a project file.
	 */
	public IDesignElement onOpenUI(IDesignElement parent, DesignPerspective.Entity elmName, final String entityName) {
		if (entityName.toLowerCase().endsWith(".vpjzip")) {
		    if (JOptionPane.showConfirmDialog(getFrame(), "Would you like to import the project archive?", 
		                                     "Import Archive?", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
		        return null;
		    }
		    
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
	            	onImportProject(entityName);
				}
			});
			return null;
		}
		
        return openProjectAfterCleanup(entityName);
	}

    /**
     * Forwards to openProject, which returns null when the project is already open in a frame or
     * loading fails.
     */
    public VolanteProject openProjectAfterCleanup(String pathName) {
        return openProject(pathName);
    }

    /**
     * Returns true when no project is loaded, since there is nothing to save. A chosen path
     * without ".vpj" gets it appended: "C:\work\demo" becomes "C:\work\demo.vpj". The check is
     * case-sensitive, so "demo.VPJ" becomes "demo.VPJ.vpj". Answering No or closing the overwrite
     * prompt returns false. Save errors are shown and also return false.
     */
    public boolean onSaveAsProject() {
        VolanteProject wsp = getProject();
        if (wsp == null) {
            return true;
        }
        String initialFileName = wsp.getFileName();
        
        String[] extensions = { "vpj" };
        FileSelector chooser = FileChooserUtils.getFileChooser(wsp, FileSelector.SAVE_DIALOG, "Save Project As", extensions);
        if (initialFileName != null) {
            chooser.setSelectedFile(new File(initialFileName));
        }
        else {
            chooser.setSelectedFile(new File(""));
        }
        chooser.setHelpId("Save Project");
        if (chooser.showSaveDialog(frame) == JFileChooser.APPROVE_OPTION) {
            String pathName = chooser.getSelectedFile().getAbsolutePath();
            if (!pathName.endsWith(".vpj")) {
                pathName += ".vpj";
            }
            //check if file already exists
            if (new File(pathName).exists()) {
                int response =
                             JOptionPane.showConfirmDialog(
                                 frame,
                                 "The specified file already exists. Would you like to overwrite it?",
                                 "File Exists",
                                 JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                if (response == JOptionPane.NO_OPTION || response == JOptionPane.CLOSED_OPTION) {
                    return false;
                }
            }
            try {
                presave(wsp);
                
                saveProject(wsp, pathName);
                return true;
            } catch (SerialException e) {
                DetailMessagePane.showDetailErrorMessage(frame, "Unable to save Project\n" + e.getMessage(), "Save Error", e);
            } catch (IOException e) {
                DetailMessagePane.showDetailErrorMessage(frame, "Unable to save Project\n" + e.getMessage(), "Save Error", e);
            }
            return false;
        }
        else {
            return false;
        }        
    }

    /**
     * Captures the session state into the work info before writing the project.
     */
    boolean onSaveProject() {
		VolanteProject wsp = getProject();
		presave(wsp);
		return onSaveProject(wsp);
	}

    /**
     * Snapshots the UI into the project's work info: the explorer selection, the file names of
     * open FileElements (other open elements are skipped), and up to MAX_RECENT recent files. Both
     * lists are cleared first, so only the current session is stored.
     */
    private void presave(VolanteProject volanteProject) {
        if (volanteProject == null) {
            return;
        }
        volanteProject.getProjectWorkInfo().setSelectedElement(application.getMainWindow().getExplorerWindow().getSelectedElement());
        
        IFileWindow fileWindow = application.getMainWindow().getFileWindow();
        List openElements = fileWindow.getOpenElements();
        List openFiles = volanteProject.getProjectWorkInfo().getOpenFiles();
        openFiles.clear();
        for (int i=0; i < openElements.size(); i++) {
            IDesignElement designElement = (IDesignElement) openElements.get(i);
            if (designElement instanceof FileElement) {
                openFiles.add(((FileElement) designElement).getFileName());
            }
        }
        
        List projectRecentFiles = volanteProject.getProjectWorkInfo().getRecentFiles();
        projectRecentFiles.clear();
        List recentFiles = fileWindow.getRecentFiles();
        for (int i=0; i < recentFiles.size() && i < MAX_RECENT; i++) {
            String name = (String) recentFiles.get(i);
            projectRecentFiles.add(name);
        }
    }

    /**
     * A null project counts as success. A project without a file name goes through
     * onSaveAsProject, which saves getProject() rather than the wsp argument. Serialization and IO
     * errors are shown and return false.
     */
    private boolean onSaveProject(VolanteProject wsp) {
		if (wsp != null) {
			String fileName = wsp.getFileName();
			
			if (fileName != null) {
				try {
                    saveProject(wsp, fileName);
                    return true;
                } catch (SerialException e) {
                    DetailMessagePane.showDetailErrorMessage(frame, "Unable to save Project\n" + e.getMessage(), "Save Error", e);
                } catch (IOException e) {
                    DetailMessagePane.showDetailErrorMessage(frame, "Unable to save Project\n" + e.getMessage(), "Save Error", e);
                }
                return false;
			}
			else {
				if (!onSaveAsProject()) {
					return false;
				}
			}
		}
		return true;
    }
    
    /**
     * Refreshes the document properties, then writes to a temporary file created in the target's
     * own directory, so the rename stays within one directory. The old file is then deleted and
     * the temporary file renamed onto it. A failed rename throws IOException before the file name
     * or modified flags change.
     */
    void saveProject(VolanteProject wsp, String fileName) throws IOException, SerialException {
        if (wsp == null) {
            return;
        }
        
        boolean success = true;
        
        CartridgeHelper.updateDocumentProperties(wsp);
        
        //write to a temp file first, then replace the project file
        File tempFile = File.createTempFile("temp", "vpj", new File(fileName).getParentFile());
        // Removes the temporary file at JVM exit if it is still there, for example after a failed
        // write.
        tempFile.deleteOnExit();
        
        SerializationContext cxt = volanteProjectPerspective.createSerializationContext0();
        // Context properties use the final file name, not the temporary path, so the serializer
        // sees the project's real location.
        VolanteProjectPerspective.setSerializationContextProperties(cxt, fileName);
        saveProjectFile(wsp, tempFile.getPath(), cxt);
        
        new File(fileName).delete();
        if (!tempFile.renameTo(new File(fileName))) {
            throw new IOException("Error saving Project");
        }
        
        wsp.setFileName(fileName);
        
        if (success) {
            // Clearing the modified state and updating the JTree UI make the explorer repaint
            // without its dirty markers.
            wsp.clearModified(true);
            mainWindow.setStatusText("Project saved.");
            
            Component  explorerTree = explorer.getPrimaryComponent();
            if (explorerTree instanceof JTree) {
                ((JTree) explorerTree).updateUI();
            }
        }
        else {
            mainWindow.setStatusText("Unable to save Project.");
        }
    }
    
    /**
     * Compares canonical files, so "C:\work\..\work\Demo.vpj" matches a frame showing
     * "C:\work\Demo.vpj". A frame whose path fails to canonicalize is skipped. Returns the first
     * match, or null.
     */
    public static FrameInfoProvider.FrameInfo getOpenedProject(String pathName) {
        List allFrameInfos = FrameInfoProvider.FrameInfo.getAllFrameInfos();
        for (int i=0; i < allFrameInfos.size(); i++) {
            FrameInfoProvider.FrameInfo frameInfo = (FrameInfoProvider.FrameInfo) allFrameInfos.get(i);
            String framePath = frameInfo.getFullPath();
            if (framePath != null) {
                try {
                    if (new File(pathName).getCanonicalFile().equals(new File(framePath).getCanonicalFile())) {
                        return frameInfo;
                    }
                } catch (IOException e) {
                }
            }
        }
        return null;
    }

    public Frame getFrame() {
		return application.getMainWindow().getFrameWindow();
	}

    /**
     * If the file is already open in some frame, that frame is brought to the front and null is
     * returned. Otherwise the output tab is cleared and a read-write placeholder project is
     * created with its file name set before the serializer fills it in. After loading, the
     * modified flag is cleared and a background meta update starts. FileNotFoundException must be
     * caught before IOException because it is a subclass.
     */
    VolanteProject openProject(String fileName) {
        VolanteProject project = null;
        
        FrameInfoProvider.FrameInfo cartridgeFrame = getOpenedProject(fileName);
        if (cartridgeFrame != null) {
            cartridgeFrame.getFrame().toFront();
            return null;
        }
        
        try {
            getOutputTab().clear();
            
            SerializationContext cxt = volanteProjectPerspective.createSerializationContext0();
            
            VolanteProject wsp = new VolanteProject("New");
            wsp.setReadWriteState(ReadWriteEnum.READ_WRITE);
            wsp.setFileName(fileName);
            wsp = openProjectFile(wsp, fileName, cxt);
            onProjectOpened(wsp);
            updateProjectMeta(wsp);
           
            for (int i=0; i < wsp.getChildCount(); i++) {
                IDesignElement wspElm = wsp.getChild(i);
                VolanteProject.ElementInfo elmInfo = wsp.getElementInfo(wspElm);
                if (elmInfo != null) {
                    boolean z = elmInfo.getElement() instanceof VolanteProjectReferenceElement;
                }
            }            

            project = wsp;
            return project;
        } catch (FileNotFoundException e) {
            DetailMessagePane.showDetailErrorMessage(frame, "Error opening cartridge file. File not found\n", "Catridge Open Error", e);
        } catch (IOException e) {
            log.info("Error opening cartridge file", e);
            DetailMessagePane.showDetailErrorMessage(frame, "Error opening cartridge file.\n" +e.getClass().getName() +": "+e.getMessage(), "Open Error", e);
        } catch (SerialException e) {
            log.info("Error opening cartridge file", e);
            DetailMessagePane.showDetailErrorMessage(frame, "Error opening cartridge file.\n"+e.getClass().getName() +": "+e.getMessage(), "Open Error", e);
        } catch (ClassNotFoundException e) {
            log.info("Error opening cartridge file", e);
            DetailMessagePane.showDetailErrorMessage(frame, "Error opening cartridge file.\n"+e.getClass().getName() +": "+e.getMessage(), "Open Error", e);
        }
        catch (Exception e) {
            log.info("Error opening cartridge file", e);
            // Both branches show the same dialog; the text differs only by a leading period when
            // the exception has no message.
            if (e.getMessage() == null) {
                DetailMessagePane.showDetailErrorMessage(frame, "Error opening cartridge file. The cartridge format may not be compatible.\n." +e.getClass().getName() +": "+e.getMessage(), "Open Error", e);
            }
            else {
                DetailMessagePane.showDetailErrorMessage(frame, "Error opening cartridge file. The cartridge format may not be compatible.\n"+e.getClass().getName() +": "+e.getMessage(), "Open Error", e);
            }
        }
        return null;
    }

    /**
     * Null projects are ignored. The perspective's meta update runs inside the worker's construct
     * step, off the event thread, and nothing is done when it finishes. This is called on window
     * activation, after opening, and after fixing references.
     */
    private void updateProjectMeta(final VolanteProject project) {
        if (project == null) {
            return;
        }
        UIWorker worker = new UIWorker(new UIWork() {
            public Object construct() {
                Thread.yield();
                volanteProjectPerspective.updateProjectMeta(project);
                return null;
            }
            public void finished() {
            }
        });
        worker.start();
    }

    /**
     * A project just read from disk must not start out dirty.
     */
    void onProjectOpened(VolanteProject volanteProject) {
        volanteProject.clearModified(true);
    }

    void onProjectCreated(VolanteProject cat) {
    }

    private JMenuItem createMenuItem(Action act) {
        return ExtendedAction.createMenuItem(act, null);
    }

    /**
     * Sets context properties from the path, then reads through the "xml" serializer for this
     * element. Without a serializer, an error dialog is shown and the project comes back
     * unchanged, still the "New" placeholder.
     */
    VolanteProject openProjectFile(VolanteProject wsp, String pathName, SerializationContext cxt) throws IOException, SerialException, ClassNotFoundException {
        VolanteProjectPerspective.setSerializationContextProperties(cxt, pathName);
        
        DesignElementSerialManager serialManager = designer.getDesignElementSerialManager();
        DesignElementSerial serializer = serialManager.getDesignElementSerializer(wsp, "xml");
        if (serializer != null) {
            serializer.read(wsp, pathName, cxt);
        }
        else {
            DetailMessagePane.showDetailErrorMessage(frame, "Unable to import from " + pathName + ". No serializer for the specified type.", "Import Error");
        }
        return wsp;
    }
    
    /**
     * Writes through the same "xml" serializer lookup as openProjectFile. Without a serializer, an
     * error dialog is shown and nothing is written.
     */
    VolanteProject saveProjectFile(VolanteProject wsp, String pathName, SerializationContext cxt) throws IOException, SerialException {
        DesignElementSerialManager serialManager = designer.getDesignElementSerialManager();
        DesignElementSerial serializer = serialManager.getDesignElementSerializer(wsp, "xml");
        if (serializer != null) {
            serializer.write(wsp, pathName, cxt);
        }
        else {
            DetailMessagePane.showDetailErrorMessage(frame, "Unable to save from " + pathName + ". No serializer for the specified type.", "Import Error");
        }
        return wsp;
    }
    
    class ProjectSettingsAction extends ExtendedAction {
        ProjectSettingsAction() {
            // The icon is looked up by ImageUtils with this outer instance passed along; '\0' is
            // passed as the third argument.
            super("Project Settings ...", ImageUtils.getImage("/images/settings.gif", VolanteProjectPerspectiveUIImpl.this), '\0');
            setHelpId(PROJECT_SETTINGS);
        }
        public void actionPerformed(ActionEvent e) {
            onProjectSettings();
        }
    }

    /**
     * Nothing changes unless the dialog is confirmed and the paths panel reports modified paths.
     * Then each directory root is repopulated from disk, the project node is rebuilt and collapsed
     * then expanded to reload its children, each root is collapsed and rebuilt, and the earlier
     * selection is selected again.
     */
    private void onProjectSettings() {
        VolanteProject volanteProject = volanteProjectPerspective.getProject();
        if (volanteProject == null) {
            return;
        }
        
        ProjectPathsPanel projectPathsPanel = new ProjectPathsPanel();
        projectPathsPanel.setProject(volanteProject);
        JVTabbedDialog projectDialog = new JVTabbedDialog(frame, PROJECT_SETTINGS, true);
        projectDialog.addPanel(projectPathsPanel);
        if (projectDialog.showDialog() && projectPathsPanel.isPathsModified()) {
            IDesignElement selElm = explorer.getSelectedElement();
            
            List directoryElements = volanteProject.getDirectoryElements();
            for (int i=0; i < directoryElements.size(); i++) {
                VolanteProjectDirectoryRoot volanteProjectDirectoryRoot = (VolanteProjectDirectoryRoot) directoryElements.get(i);
                volanteProjectDirectoryRoot.populate();
            }
            List expandedPaths = explorer.getExpandedPaths();
            
            explorer.updateNode(volanteProject, true);
            explorer.collapse(volanteProject);
            explorer.expand(volanteProject);

            for (int i=0; i < directoryElements.size(); i++) {
                VolanteProjectDirectoryRoot volanteProjectDirectoryRoot = (VolanteProjectDirectoryRoot) directoryElements.get(i);
                explorer.collapse(volanteProjectDirectoryRoot);
                explorer.updateNode(volanteProjectDirectoryRoot, true);
            }
            if (selElm != null) {
                explorer.select(selElm);
            }
        }
    }
    
    class NewProjectReferenceAction extends ExtendedAction {
        NewProjectReferenceAction() {
            super("New Reference ...", ImageUtils.getImage("/images/references.gif", VolanteProjectPerspectiveUIImpl.this), '\0');
            setHelpId("Adding Project Reference");
        }
        public void actionPerformed(ActionEvent e) {
            onNewReference();
        }
    }

    /**
     * Reads the chosen .vpj through the perspective, wraps it in a dependency element and adds it
     * to the current project's references, then rebuilds the project node. On a read failure, an
     * error dialog is shown and nothing is added.
     */
    private void onNewReference() {
        VolanteProject volanteProject = volanteProjectPerspective.getProject();
        if (volanteProject == null) {
            return;
        }
        
        FileSelector refDialog = FileChooserUtils.getFileChooser(volanteProject, FileSelector.OPEN_DIALOG, "Add Reference", new String[] { "vpj" });
        refDialog.setHelpId("Adding Project Reference");
        
        if (refDialog.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
            String path = refDialog.getSelectedFile().getAbsolutePath();
            
            try {
                VolanteProjectDependencyElement reference = new VolanteProjectDependencyElement(path);
                VolanteProject subProject = volanteProjectPerspective.readProjectFile(path);
                reference.setReferenceProject(subProject);
                volanteProject.addReference(reference);

                application.getMainWindow().getExplorerWindow().updateNode(volanteProject, true);
            } catch (SerialException e) {
                DetailMessagePane.showDetailErrorMessage(getFrame(), "Error reading reference project", "Reference Error", e);
            }
        }
    }

    class AddDirectoryAction extends ExtendedAction {
        AddDirectoryAction() {
            // Uses the two-argument ExtendedAction constructor with an image path instead of a
            // loaded icon.
            super("Add Directory", "/images/directory.gif");
            setHelpId("Adding a Directory");
        }

        public void actionPerformed(ActionEvent e) {
            OnAddDirectory();
        }
    }

    class FixProjectReferencesAction extends ExtendedAction {
        FixProjectReferencesAction() {
            // Shown as "Resolve Cartridge References" but stored under the FIX_PROJECT_REFERENCES
            // key.
            super("Resolve Cartridge References", "/images/references.gif");
            setHelpId("Resolve Cartridge References");
        }

        public void actionPerformed(ActionEvent e) {
            onFixReferencesInProject();
        }
    }

    class BundleProjectAction extends ExtendedAction {
        BundleProjectAction() {
            super(VolanteProjectPerspectiveUIImpl.EXPORT_PROJECT, "/images/export.gif");
            setHelpId(VolanteProjectPerspectiveUIImpl.EXPORT_PROJECT);
        }

        public void actionPerformed(ActionEvent e) {
            onExportProject();
        }
    }

    class ImportProjectAction extends ExtendedAction {
        ImportProjectAction() {
            super(IMPORT_PROJECT, "/images/import.gif");
            setHelpId(IMPORT_PROJECT);
        }

        public void actionPerformed(ActionEvent e) {
            onImportProject();
        }
    }

    class AnalyzeProjectAction extends ExtendedAction {
        AnalyzeProjectAction() {
            // Uses the same image as the import action.
            super(ANALYZE_PROJECT, "/images/import.gif");
            setHelpId(ANALYZE_PROJECT);
        }

        public void actionPerformed(ActionEvent e) {
            onAnalyzeProject();
        }
    }

    /**
     * Reveals the current project's file through DesktopUtil. It does nothing when the project has
     * no file name yet.
     */
    ExtendedAction openContaining = new ExtendedAction("Open Containing Folder", null, '\0') {
        {
            setHelpId("Open Containing Folder");
        }
        public void actionPerformed(ActionEvent event) {
            String fileName = getProject().getFileName();
            if (fileName != null) {
                DesktopUtil.selectDocument(new File(fileName).getAbsolutePath());
            }
        }
    };


    /**
     * Runs a CartridgeAnalyzer over the project as an application background task. The completion
     * listener is registered before the task is handed over.
     */
    private void onAnalyzeProject() {
        VolanteProject project = getProject();
        if (project == null) {
            return;
        }

        CartridgePerspective cartPerspective = (CartridgePerspective) designer.getPerspectiveInstance("Cartridge");
        final CartridgeAnalyzer cartridgeAnalyzer = new CartridgeAnalyzer(cartPerspective, project);

        mainWindow.setStatusText("Analyzing Project ...");
        cartridgeAnalyzer.addTaskListener(new TaskListener() {
            public void onTaskStarted() {
            }

            // Completion may be reported off the event thread, so the UI work is posted with
            // invokeLater. A stopped analysis only updates the status line; otherwise the
            // dependency panel opens.
            public void onTaskCompleted() {
                SwingUtilities.invokeLater(
                    new Runnable() {
                        public void run() {
                            if (!cartridgeAnalyzer.isStop()) {
                                mainWindow.setStatusText("Done");
                                DependencyPanel dependencyPanel = new DependencyPanel(cartridgeAnalyzer, application);
                                dependencyPanel.showFrame();
                            } else {                            
                                mainWindow.setStatusText("Analyze project stopped");
                            }
                        }
                    }
                );
            }
        });
        application.addBackgroundTask(cartridgeAnalyzer);
    }    

    private void onImportProject() {
        onImportProject(null);
    }

    /**
     * Pre-fills the dialog with the archive path, when one is given, and the default project
     * location. After confirmation, the archive is unpacked into the location and the project name
     * is read from META-INF/project.xml. META-INF is then deleted, the matching .vpj is opened
     * through the application, and any exception on the way is reported as an unzip error.
     */
    private void onImportProject(String vpjZipFile) {
        ImportProjectPanel importProjectPanel = new ImportProjectPanel();
        ConfigurationManager configMan = ConfigurationManager.getInstance();
        GeneralSettings general = (GeneralSettings) configMan.getConfig("General");
        String projectLocation = general.getDefaultProjectLocation();
        if (vpjZipFile != null) {
            importProjectPanel.setImportFile(vpjZipFile);
        }
        importProjectPanel.setProjectLocation(projectLocation);

        if (importProjectPanel.showDialog(frame, "Import Project")) { 
            String importFile = importProjectPanel.getImportFile();
            String location = importProjectPanel.getProjectLocation();
            try {
                List files = volanteProjectPerspective.unzipProject(importFile, location);
                File meta = new File(location, "META-INF");
                File projectXML = new File(meta, "project.xml");
                // The name must be read before the next line deletes META-INF.
                String projectName = readProjectXML(projectXML);
                IOUtil.delDir(meta);
                String projectFile = findProjectFile(projectName, files);
                if (projectFile != null) {
                    application.open(projectFile);
                }
                else {
                    DetailMessagePane.showDetailErrorMessage(frame, "Error locating project file in the archive");
                }
            } catch (Exception e) {
                DetailMessagePane.showDetailErrorMessage(frame, "Error unzipping archive", e);
            }
        }
    }

    /**
     * Picks the project file from the unpacked names. A null name returns the first .vpj.
     * Otherwise it returns the first .vpj whose base name matches, or failing that the last .vpj
     * seen, or null if there is none. For example, with [a.vpj, b.vpj] and name "b" it returns
     * b.vpj; with name "c" it also returns b.vpj; with a null name it returns a.vpj.
     */
    private String findProjectFile(String projectName, List files) {
        String prjFileName;
        String candidateProjectFile = null;
        for (int i=0; i < files.size(); i++) {
            String name = (String) files.get(i);
            if (name.endsWith(".vpj")) {
                prjFileName = new File(name).getAbsolutePath();
                if (projectName == null || IOUtil.getBaseName(prjFileName).equals(projectName)) {
                    return prjFileName;
                }
                candidateProjectFile = prjFileName;
            }
        }
        return candidateProjectFile;
    }

    /**
     * Returns the "name" attribute of the document's root element. Parse and IO errors are logged
     * at debug level and give null, which makes findProjectFile take the first .vpj.
     */
    static String readProjectXML(File file) {
        try {
            Document document = XMLUtils.createDocument(file.getAbsolutePath(), true);
            Element documentElement = document.getDocumentElement();
            return documentElement.getAttribute("name");
        } catch (SAXException e) {
            log.debug(e.getMessage(), e);
        } catch (ParserConfigurationException e) {
            log.debug(e.getMessage(), e);
        } catch (IOException e) {
            log.debug(e.getMessage(), e);
        }
        return null;
    }

    /**
     * The wait cursor and message window are turned on first on the calling thread. The reference
     * fix then runs in the worker's construct step, with output, error and info messages routed to
     * the output tab. finished runs after success or a caught exception: it restores the cursor,
     * prints "Done" and refreshes the project meta.
     */
    private void onFixReferencesInProject() {
        final VolanteProject project = getProject();
        application.getMainWindow().showWaitCursor(true);
        application.getMainWindow().showMessageWindow(true);
        final IOutputTab outputTab = application.getMainWindow().getOutputTab();
        
        new UIWorker(new UIWork() {
            public Object construct() {
                try {
                    Thread.yield();
                    
                    MessageListener messageListener = new MessageListenerImpl(
                                mainWindow.getOutputTab().getOutputWriter(), 
                                mainWindow.getOutputTab().getErrorWriter(),
                                mainWindow.getOutputTab().getInfoWriter(), mainWindow);
                    volanteProjectPerspective.fixReferencesInProject(project, messageListener);
                } catch (Exception e) {
                    DetailMessagePane.showDetailErrorMessage(frame, "Error fix references in project", e);
                    log.error(e.getMessage(), e);
                }
                return null;
            }

            public void finished() {
                application.getMainWindow().showWaitCursor(false);
                outputTab.getOutputWriter().println("Done ");
                updateProjectMeta(project);
            }
        }).start();
    }


    /**
     * Warns when the project's directories share no common root, and stops unless the user
     * confirms. The chooser proposes <project name>.vpjzip next to the project file. A path with
     * no extension gets ".vpjzip" appended, so "C:\out\demo" becomes "C:\out\demo.vpjzip", while
     * "demo.zip" is kept as is. Overwriting needs confirmation, and the zip is then built on a
     * worker thread.
     */
    private void onExportProject() {
        final VolanteProject project = getProject();
        String commonDirectory = project.getCommonDirectory();
        if (commonDirectory == null) {
            if (JOptionPane.showConfirmDialog(frame, "The project directories do not have a common root. If the cartridge have cross dependencies it may not work correctly. Do you still want to export?", "Export Warning", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                return;
            }
        }
        FileSelector chooser = FileSelector.getFileSelector(FileSelector.SAVE_DIALOG, "Export Project");
        chooser.setMultiSelectionEnabled(false);
        File parentFile = new File(project.getFileName()).getParentFile();
        chooser.setSelectedFile(new File(parentFile, project.getName() + "." + "vpjzip"));
        chooser.setCurrentDirectory(parentFile);
        chooser.setFileFilter(new ExtensionFileFilter("vpjzip", "Volante Project Zip"));

        if (chooser.showSaveDialog(frame) == JFileChooser.APPROVE_OPTION) {
            String outputPath = chooser.getSelectedFile().getAbsolutePath();
            if (StringUtils.isEmpty(IOUtil.getExtension(outputPath))) {
                outputPath = outputPath + "." + "vpjzip"; 
            }
            if (new File(outputPath).exists()) {
                int response = JOptionPane.showConfirmDialog(frame, "The specified file already exists. Would you like to overwrite it?", "File Exists", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                if (response != JOptionPane.YES_OPTION) {
                    return;
                }
            }
            // The lambda-free inner class needs a final copy of the path, because outputPath may
            // have been reassigned above.
            final String finalOutputPath = outputPath;
            application.getMainWindow().showWaitCursor(true);
            application.getMainWindow().showMessageWindow(true);
            final IOutputTab outputTab = application.getMainWindow().getOutputTab();
            outputTab.clear();
            outputTab.getOutputWriter().println("Exporting " + outputPath + " ...");
            
            new UIWorker(new UIWork() {
                public Object construct() {
                    try {
                        Thread.yield();
                        MessageListener messageListener = new MessageListenerImpl(
                                    mainWindow.getOutputTab().getOutputWriter(), 
                                    mainWindow.getOutputTab().getErrorWriter(),
                                    mainWindow.getOutputTab().getInfoWriter(), mainWindow);
                        volanteProjectPerspective.zipProject(project, finalOutputPath, true,  messageListener);
                    } catch (SerialException e) {
                        DetailMessagePane.showDetailErrorMessage(frame, "Error creating project zip", e);
                        log.error(e.getMessage(), e);
                    } catch (IOException e) {
                        DetailMessagePane.showDetailErrorMessage(frame, "Error creating project zip", e);
                        log.error(e.getMessage(), e);
                    } catch (Exception e) {
                        DetailMessagePane.showDetailErrorMessage(frame, "Error creating project zip", e);
                        log.error(e.getMessage(), e);
                    }
                    return null;
                }

                // Runs after the zip attempt, whether or not an error dialog was shown, so the
                // cursor is always restored.
                public void finished() {
                    application.getMainWindow().showWaitCursor(false);
                    outputTab.getOutputWriter().println("Done ");
                }
            }).start();
        }
    }

    /**
     * Opens a directory-only chooser starting in the project file's folder. It rejects paths that
     * do not exist. It also rejects a duplicate root, where only a path string equal to an
     * existing root's file name counts as a duplicate. Otherwise it adds the root, rebuilds the
     * project node and expands it.
     */
    private void OnAddDirectory() {
        VolanteProject project = getProject();
        if (project == null) {
            return;
        }

        FileSelector chooser = FileSelector.getFileSelector(FileSelector.OPEN_DIALOG, "Add Project Root");
        chooser.setMultiSelectionEnabled(false);
        chooser.setSelectedFile(new File(""));
        String fileName = project.getFileName();
        if (fileName != null) {
            chooser.setCurrentDirectory(new File(fileName).getParentFile());
        }

        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (chooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
            String pathName = chooser.getSelectedFile().getAbsolutePath();
            if (!new File(pathName).exists()) {
                JOptionPane.showMessageDialog(frame, "The specified directory does not exist", "Missing Directory", JOptionPane.ERROR_MESSAGE);
                return;
            }
            try {
                
                List directoryElements = project.getDirectoryElements();
                for (int i=0; i < directoryElements.size(); i++) {
                    VolanteProjectDirectory volanteProjectDirectory = (VolanteProjectDirectory) directoryElements.get(i);
                    if (volanteProjectDirectory.getFileName().equals(pathName)) {
                        JOptionPane.showMessageDialog(frame, "The directory already exists in the project", "Directory Error", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                }
                
                project.addDirectory(pathName);
                
                explorer.updateNode(project, false);
                explorer.expand(project);
            } catch (Exception e) {
            }

        }
    }
    /**
     * Only reference placeholders are handled. The file is opened through the application, and the
     * resulting element is expanded when opening returns one.
     */
    public void onOpenReferencedCartridge(IDesignElement designElement) {
        if (designElement instanceof VolanteProjectReferenceElement) {
            VolanteProjectReferenceElement vpre = (VolanteProjectReferenceElement) designElement;
            String referenceName = vpre.getFileName();
            IDesignElement openedElement = application.open(referenceName);
            if (openedElement != null) {
	            explorer.expand(openedElement);
            }
        }
    }
    
    /**
     * Opens the referenced project's file through the application; a null element is ignored.
     */
    public void onOpenReferencedProject(VolanteProjectDependencyElement designElement) {
        if (designElement == null) {
            return;
        }
        String referenceName = designElement.getFileName();
        application.open(referenceName);
    }

    /**
     * "/properties" opens the document properties dialog and "/changelog" shows the Change Log
     * window; other values do nothing.
     */
    public void showProperties(IDesignElement elm, String prop) {
		if (prop.equals("/properties")) {
		    onDocumentProperties();
		}
		if (prop.equals("/changelog")) {
			mainWindow.showWindow("Change Log", true);
		}		    	
    }

    /**
     * Builds the dialog from the DocumentProperties.xml resource next to CartridgePerspective and
     * the project's property map, which is created if missing. Edits are written back only when
     * the dialog is confirmed and the project is not read-only.
     */
    private void onDocumentProperties() {
        VolanteProject project = getProject();
        if (project != null) {
            InputStream is = CartridgePerspective.class.getResourceAsStream("DocumentProperties.xml");
            
            Map docProperties = CartridgeHelper.getOrCreateDocumentProperties(project);
            GenericDialog searchDialog = new GenericDialog(frame, "Project Properties", is, docProperties);
            searchDialog.setHelpId("Project Properties");
            boolean readOnly = project.isReadOnly();
            if (readOnly) {
                SwingUtils.setEditable(searchDialog, true);
            }
            if (searchDialog.showDialog() && !readOnly) {
                Map updatedPropertiesMap = (Map) searchDialog.getComponentObject();
                CartridgeHelper.setDocumentProperties(project, updatedPropertiesMap);
            }
        }
    }

    /**
     * The created element must be a Cartridge. Its file path is directory/name.car; for example,
     * directory C:\work\src with name Orders gives C:\work\src\Orders.car. It is added to the
     * directory, saved, cached in the project, then selected in the explorer and registered as an
     * open tab.
     */
    public void onCreateElement(DesignPerspectiveUI perspective, DesignPerspective.Entity elmName, VolanteProjectDirectory volanteProjectDirectory) {
		Cartridge openedElement = (Cartridge) perspective.onCreate(volanteProjectDirectory, elmName);
		if (openedElement != null) {
			String carFile = new File(volanteProjectDirectory.getFileName(), openedElement.getName()).getAbsolutePath()+".car";
			openedElement.setCartridgeFileName(carFile);
			perspective.getActiveElementName(openedElement);
			volanteProjectDirectory.addNewFile(openedElement);
			perspective.onSave(openedElement);

				VolanteProject project = getProject();
				project.addCachedCartridge(openedElement);
			
			explorer.updateNode(volanteProjectDirectory, false);
			explorer.select(openedElement);
			onFileElementOpened(openedElement);
		}
    }

    /**
     * Registers the element as an open tab whose close goes through onCloseCartridge. That gives
     * it the save prompt and the swap back to a reference placeholder, so only cartridges should
     * be passed here.
     */
    private void onFileElementOpened(IDesignElement openedElement) {
        IFileWindow fileWindow = application.getMainWindow().getFileWindow();
        fileWindow.addDesignElement(openedElement, new ICloseListener() {
            public boolean canClose(IDesignElement elm) {
                return onCloseCartridge((Cartridge) elm);
            }

            public void onClosed(IDesignElement elm) {
            }
        });
    }


    /**
     * Asks each perspective except this one whether it can open the referenced file name, and the
     * first that recognizes it opens the file into the reference's parent directory. Any Throwable
     * is shown, and the loop moves on to the next perspective. Once an element opens, it is
     * returned at once. With loadInProject it first replaces the placeholder, refreshes the
     * parent, optionally selects and expands it, and registers it as a tab. Null is returned when
     * no perspective opens the file.
     */
    public IDesignElement openReferenceElementByName(VolanteProject project, VolanteProjectReferenceElement referenceElement, boolean selectNode, boolean loadInProject) {
        String elmName = referenceElement.getFileName();
        
        List perspectives = application.getPerspectives();
        
        IDesignElement openedElement = null;
        
        for (Iterator it = perspectives.iterator(); it.hasNext();) {
            DesignPerspective perspective = (DesignPerspective) it.next();
            if (perspective == volanteProjectPerspective) {
                continue;
            }
            DesignPerspective.Entity type = perspective.getOpenableElement(elmName);
            if (type != null) {
                // A reference's parent is expected to be a project directory, since replaceElement
                // is called on it below.
                VolanteProjectDirectory parent = (VolanteProjectDirectory) referenceElement.getParent();
                try {
	                openedElement = perspective.onOpen(parent, type, elmName);
                }
                catch (Throwable e) {
                    DetailMessagePane.showDetailErrorMessage(
                        frame, 
                        "Unexpected error while opening document.",
                        "Open Error", 
                        e);
                }
	            if (openedElement != null) {
                    if (loadInProject) {
		                parent.replaceElement(referenceElement, openedElement);
		                
		                IExplorerWindow explorerWindow = application.getMainWindow().getExplorerWindow();
		        			explorerWindow.updateNode(parent, false);

		        			if (selectNode) {
			        			explorerWindow.select(openedElement);
			        			explorerWindow.expand(openedElement);
		        			}
			        		onFileElementOpened(openedElement);
	        			}
	        			return openedElement;
	            }
            }
        }
        return openedElement;
    }


    
}
