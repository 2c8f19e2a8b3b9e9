/*
 * Builds and drives the cartridge-editing user interface of the designer. initUI wires windows,
 * menus, the toolbar and actions into the application's main window, and the on* handlers carry
 * out the edits those actions trigger. Actions live in one ActionMap keyed by the string constants
 * below; each inner ExtendedAction class forwards to one handler, and enableDisableActions
 * recomputes enabled states from the explorer selection on every selection change and before every
 * context menu. Most create handlers share one path: get the current cartridge (return if none),
 * ask ComposerUtils for the group that can take a child, collect input through a dialog, add the
 * element, then update, select and expand it in the explorer. Integrity and version handlers diff
 * a message against the standard loaded from its catalog, gather the results in an IntegrityTree
 * and show them in a diff frame.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.BusinessProcessingRule;
import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.CartridgeCache;
import com.ixnodor.transform.design.CartridgeContextProvider;
import com.ixnodor.transform.design.CartridgeWorkInfo;
import com.ixnodor.transform.design.CompoundMessageManager;
import com.ixnodor.transform.design.DesignElement;
import com.ixnodor.transform.design.DesignElementEvent;
import com.ixnodor.transform.design.DesignElementNode;
import com.ixnodor.transform.design.DesignerElementReference;
import com.ixnodor.transform.design.DesignerException;
import com.ixnodor.transform.design.DiffFilter;
import com.ixnodor.transform.design.DiffMessageListenerImpl;
import com.ixnodor.transform.design.DiffMessageManager;
import com.ixnodor.transform.design.DiffType;
import com.ixnodor.transform.design.DirectoryDesignElement;
import com.ixnodor.transform.design.ExternalMessage;
import com.ixnodor.transform.design.FieldsValidationRules;
import com.ixnodor.transform.design.FolderDesignElement;
import com.ixnodor.transform.design.GeneralSettings;
import com.ixnodor.transform.design.GroupDesignElement;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.IMessageCatalog;
import com.ixnodor.transform.design.InputFormat;
import com.ixnodor.transform.design.InputOutputFormat;
import com.ixnodor.transform.design.InternalMessage;
import com.ixnodor.transform.design.InternalMessageProvider;
import com.ixnodor.transform.design.MessageFormatInfo;
import com.ixnodor.transform.design.MessageMapping;
import com.ixnodor.transform.design.MessageNormalizedFormat;
import com.ixnodor.transform.design.MessageStructure;
import com.ixnodor.transform.design.NestedDataFormat;
import com.ixnodor.transform.design.NormalizedObjectMappingFormat;
import com.ixnodor.transform.design.OutputFormat;
import com.ixnodor.transform.design.ReadWriteEnum;
import com.ixnodor.transform.design.Reference;
import com.ixnodor.transform.design.ReferenceResolver;
import com.ixnodor.transform.design.References;
import com.ixnodor.transform.design.ServiceElement;
import com.ixnodor.transform.design.StandAloneElement;
import com.ixnodor.transform.design.StandAloneElementHelper;
import com.ixnodor.transform.design.StandAloneMessageValidation;
import com.ixnodor.transform.design.ValidationRules;
import com.ixnodor.transform.design.VolanteProject;
import com.ixnodor.transform.design.WorkSpace;
import com.ixnodor.transform.design.app.DesignerConstants;
import com.ixnodor.transform.design.app.ext.ApplicationEvent;
import com.ixnodor.transform.design.app.ext.ApplicationListener;
import com.ixnodor.transform.design.app.ext.DesignElementSelectionListener;
import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.design.app.ext.IDesignElementWindow;
import com.ixnodor.transform.design.app.ext.IExplorerWindow;
import com.ixnodor.transform.design.app.ext.IMainWindow;
import com.ixnodor.transform.design.app.ext.IWindowGroup;
import com.ixnodor.transform.design.change.DesignerChangeList;
import com.ixnodor.transform.design.change.DesignerChangeListImpl;
import com.ixnodor.transform.design.composer.CartridgeDesigner;
import com.ixnodor.transform.design.composer.CartridgeHelper;
import com.ixnodor.transform.design.composer.FormatImporter;
import com.ixnodor.transform.design.config.MessageLibraryConfiguration;
import com.ixnodor.transform.design.diff.OrFilter;
import com.ixnodor.transform.design.formula.CartridgeFunctionManager;
import com.ixnodor.transform.design.formula.FunctionManagerFactory;
import com.ixnodor.transform.design.persistence.PersistenceManager;
import com.ixnodor.transform.design.resource.Resources;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.xml.DesignElementXML;
import com.ixnodor.transform.design.ui.change.ChangeListUI;
import com.ixnodor.transform.design.ui.config.MessageLibraryConfigurationPanel;
import com.ixnodor.transform.design.ui.debug.ActiveLocationItem;
import com.ixnodor.transform.design.ui.debug.DebugWindow;
import com.ixnodor.transform.design.ui.diff.DiffFrame;
import com.ixnodor.transform.design.ui.diff.DiffUtility;
import com.ixnodor.transform.design.ui.find.FindAddin;
import com.ixnodor.transform.swing.DesktopUtil;
import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.ExtensionFileFilter;
import com.ixnodor.transform.swing.FileSelector;
import com.ixnodor.transform.swing.FrameInfoProvider;
import com.ixnodor.transform.swing.GenericDialog;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.JOptionPaneExt;
import com.ixnodor.transform.swing.JVDialog;
import com.ixnodor.transform.swing.PopupMenuAction;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.config.ConfigurationManagerUIImpl;
import com.ixnodor.transform.swing.explorer.FileExplorer;
import com.ixnodor.transform.swing.help.HelpManager;
import com.ixnodor.transform.swing.icon.EmptyIcon;
import com.ixnodor.transform.util.ConfigurationManager;
import com.ixnodor.transform.util.IConfiguration;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.SequencedHashMap;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.TimeSpanUtil;
import com.ixnodor.transform.util.io.FileUtil;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;
import com.ixnodor.transform.util.net.ProxyManager;
import com.ixnodor.transform.util.net.ProxySettings;

import java.awt.Frame;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class CartridgePerspectiveUIImpl implements CartridgePerspectiveUI {

    /**
     * Keys into the action map for the Help menu entries; CHECK_FOR_UPDATES and MY_DOWNLOADS are
     * put on that menu only when DesignerConstants.isManualUpdate() is false.
     */
    public static final String HELP_VERSION_INFO = "HELP_VERSION_INFO";
	public static final String CHECK_FOR_UPDATES = "CHECK_FOR_UPDATES";
	public static final String MY_DOWNLOADS	   = "MY_DOWNLOADS";

	/**
	 * SEARCH is also the name of the main menu that receives the navigate actions, and ADD_CHILD
	 * is the label of the child-creation popup built in getContextMenuActions.
	 */
	public static final String SEARCH 	= "Search";	
	public static final String ADD_CHILD 	= "Add Child";
	/**
	 * Public action keys, also accepted by dispatchAction. The string value, not the constant
	 * name, is the key: NEW_EXTERNAL_MESSAGE maps to "NEW_EXTERNAL_FORMAT", so a caller
	 * dispatching by literal must use that value.
	 */
	public static final String NEW_INTERNAL_MESSAGE   = "NEW_INTERNAL_MESSAGE";
	public static final String NEW_INPUT_FORMAT   = "NEW_INPUT_FORMAT";
	public static final String NEW_EXTERNAL_MESSAGE   = "NEW_EXTERNAL_FORMAT";
	public static final String NEW_FOLDER   = "NEW_FOLDER";
	public static final String NEW_MAPPING = "NEW_MAPPING";
	public static final String NEW_VALIDATION = "NEW_VALIDATION";
	public static final String NEW_OUTPUT_FORMAT  = "NEW_OUTPUT_FORMAT";
	public static final String NORMALIZED_OBJECT_MAPPING   = "NORMALIZED_OBJECT_MAPPING";
	public static final String CREATE_PERSISTENCE_MANAGER  = "CREATE_PERSISTENCE_MANAGER";
	public static final String CREATE_VALIDATION_RULE = "CREATE_VALIDATION_RULE";
	public static final String CONVERT_TO_INTERNAL_MESSAGE = "CONVERT_TO_INTERNAL_MESSAGE";
	public static final String CREATE_PROCESSING_RULE = "CREATE_PROCESSING_RULE";
	public static final String RENAME_ELEMENT = "RENAME_ELEMENT";
	public static final String REMOVE_PERSISTENCE_MANAGER = "REMOVE_PERSISTENCE_MANAGER";
	public static final String VERIFY_INTEGRITY = "VERIFY_INTEGRITY";
	public static final String CHANGE_VERSION = "CHANGE_VERSION";
	public static final String COMPARE_VERSION = "COMPARE_VERSION";
	public static final String NAVIGATE_TO_SYMBOL = "NAVIGATE_TO_SYMBOL";
	public static final String NAVIGATE_TO_CARTRIDGE = "NAVIGATE_TO_CARTRIDGE";
	public static final String NAVIGATE_TO_SERVICE = "NAVIGATE_TO_SERVICE";
	public static final String NAVIGATE_TO_FUNCTION = "NAVIGATE_TO_FUNCTION";
	
    /**
     * Used three ways: as the action key for the properties action, as the title of the properties
     * dialog and as its help id.
     */
    public static final String DOCUMENT_PROPERTIES = "Cartridge Properties";

	/**
	 * CAR, without a dot, feeds the chooser filter; CAR_EXT, with the dot, is appended to file
	 * names when a cartridge is created or saved.
	 */
	static final String CAR = "car";
	static final String CAR_EXT = ".car";

	/**
	 * Shared by the open and save-as choosers so both show only cartridge files.
	 */
	static final ExtensionFileFilter CARTRIDGE_FILENAME_FILTER =
		new ExtensionFileFilter(CAR, "Cartridge Files");

	
	/**
	 * Private action keys; these actions are reached only through the explorer toolbar list,
	 * context menus or enableDisableActions, never from outside via constants.
	 */
	private static final String NEW_REFERENCE = "REFERENCE";
	private static final String RELOAD_REFERENCE = "RELOAD_REFERENCE";
	private static final String OPEN_REFERENCE_ACTION = "OPEN_REFERENCE_ACTION";
	private static final String EDIT_REFERENCE_ACTION = "EDIT_REFERENCE_ACTION";
	private static final String NEW_RESOURCE = "NEW_RESOURCE";
	private static final String NEW_FUNCTION = "NEW_FUNCTION";
	private static final String MOUNT_DIRECTORY = "MOUNT_DIRECTORY";

	/**
	 * Used only to report failures while creating external messages or formats and while loading
	 * standard messages from a catalog.
	 */
	protected static Log log = LogFactory.getLog(CartridgePerspectiveUIImpl.class);

	/**
	 * Assigned in initUI from the application; readCacheStrategy and initConfig read its "General"
	 * section, so both must run after that assignment.
	 */
	protected IConfiguration config;

	/**
	 * Created in addDebugWindow; onElementOpened, cleanState, getAdditionalTasks and postInit all
	 * dereference it, so they depend on initUI having run.
	 */
	DebugWindow debugWindow;

	CartridgePerspective cartridgePerspective;

	SymbolFinder symbolFinder;
	
	/**
	 * Raw list of actions for the "New Item" toolbar drop-down and the "Add Item" popup; null
	 * entries sit between groups, the same way null separates groups in the context-menu list.
	 * Plug-ins can grow or shrink it through addCreatableItem and removeCreatableItem.
	 */
	List newItemActionList = new ArrayList();

	/**
	 * Fallback resolver returned by getReferenceResolver when no cartridge context provider
	 * supplies one.
	 */
	ReferenceResolver referenceResolverImpl = new FileReferenceResolverUI(this);

	FormulaSupport formulaSupport;
	
	private FunctionsWindow functionsWindow;

    private ChangeListUI changeLogUI;
	
	private IApplication application;
	private IMainWindow mainWindow;
	private Frame frame;
	private IExplorerWindow explorer;
	private IDesignElementWindow designElementWindow;	

	private FunctionHelper functionHelper;
	private CodeGenerationAddin cgAddin;
	private CartridgePublisherAddin publisherAddin;
	private CartridgeDesigner cartridgeDesigner;
	
	/**
	 * Single registry of actions keyed by the string constants; formulaSupport adds its own
	 * entries, such as FORMAT_FORMULA and EDIT_FORMULA, to the same map.
	 */
	private ActionMap actions = new ActionMap();
	/**
	 * Set by initConfig from the "Compatibility" setting; when true, internal messages get
	 * input/output format and mapping entries in their context menu and new internal messages get
	 * triggers created.
	 */
	private boolean compatibleWith2 = false;

	
	/**
	 * Registration with the configuration UI singleton happens here, at construction, before
	 * initUI, so the message-library panel is available as soon as the perspective exists.
	 */
	public CartridgePerspectiveUIImpl(CartridgePerspective cartridgePerspective)  {
		this.cartridgePerspective = cartridgePerspective;
		ConfigurationManagerUIImpl.getInstance().register(
			MessageLibraryConfiguration.class, MessageLibraryConfigurationPanel.class);
	}

	/**
	 * Builds a borderless two-column HTML table, one row per map entry in iteration order. For
	 * {"Author" -> "Ann"} the row is "<td nowrap>Author</td><td nowrap> : Ann</td>". Keys and
	 * values are cast to String, so any other type throws ClassCastException; a null value is
	 * appended by StringBuffer as the text "null".
	 */
	public static String createHTMLTable(Map nameValues) {
		StringBuffer toRet = new StringBuffer();
		toRet.append("<table border='0' CELLPADDING ='0' CELLSPACING='0' >\n");
		for(Iterator iterator = nameValues.entrySet().iterator(); iterator.hasNext();) {
			toRet.append("<tr>\n");
			Map.Entry entry = (Map.Entry) iterator.next();
			String key = (String) entry.getKey();
			String value = (String) entry.getValue();
			toRet.append("<td nowrap>");
			toRet.append(key);
			toRet.append("</td>");

			toRet.append("<td nowrap>");
			toRet.append(" : ");
			toRet.append(value);
			toRet.append("</td>");


			toRet.append("</tr>\n");
		}

		toRet.append("</table>\n");
		return toRet.toString();
	}

	/**
	 * Finds an already open frame for the same file by comparing canonical files, so different
	 * spellings of one path, such as relative versus absolute, still match. Frames with no path
	 * are skipped, an IOException while resolving skips that frame only, and null means no frame
	 * has the file open.
	 */
	public static FrameInfoProvider.FrameInfo getOpenedCartridge(String pathName) {
		List allFrameInfos = FrameInfoProvider.FrameInfo.getAllFrameInfos();
		for(int i = 0; i < allFrameInfos.size(); i++) {
			FrameInfoProvider.FrameInfo frameInfo = (FrameInfoProvider.FrameInfo) allFrameInfos.get(i);
			String framePath = frameInfo.getFullPath();
			if(framePath == null)
				continue;
			try {
				if(! new File(pathName).getCanonicalFile().equals(new File(framePath).getCanonicalFile()))
					continue;

				return frameInfo;
			} catch (IOException e) {
				//ignore
			}
		}

		return null;
	}

	/**
	 * Returns true as soon as a second default validation is seen among the parent's validation
	 * rules, e.g. rules [default, custom, default] give true on the third entry. A parent that is
	 * not an IMessage, or has at most one default, gives false. Used to allow renaming a
	 * default-named validation when duplicates exist.
	 */
	private static boolean parentHasMultipleDefaultValidations(IDesignElement selElm) {
		IDesignElement parent = selElm.getParent();
		if(parent instanceof IMessage) {
			IMessage element = (IMessage) parent;
			List list = element.getValidationRulesList();
			boolean seenDefValidation = false;
			for(int i = 0; i < list.size(); i++) {
				IDesignElement valElm = (IDesignElement) list.get(i);
				if(InternalMessage.isDefaultValidation(valElm)) {
					if(seenDefValidation)
						return true;

					seenDefValidation = true;
				}
			}
		}

		return false;
	}
		
	/**
	 * Joins the two element names with "To": a source named "Order" and a destination named
	 * "Invoice" give "OrderToInvoice". The result is the name and rule name of a new
	 * MessageMapping.
	 */
	static String getMappingName(IDesignElement source, IDesignElement dest) {
		String sourceName = (source).getName();
		String destName =  (dest).getName();
		String ruleName = sourceName + "To" + destName;
		return ruleName;
	}

	/**
	 * Resolves the image relative to the CartridgePerspectiveUI class rather than this
	 * implementation class.
	 */
	static ImageIcon getImage(String name) {
		return ImageUtils.getImage(name, CartridgePerspectiveUI.class);
	}
	
	/**
	 * Must be called once before any handler: it fills the window, explorer, config and helper
	 * fields that every on* method and action dereferences.
	 */
	public void initUI(IApplication application) {
		this.application = application;
		this.mainWindow = application.getMainWindow();
		this.frame = mainWindow.getFrameWindow();
		this.explorer = mainWindow.getExplorerWindow();
		this.designElementWindow = mainWindow.getDesignElementWindow();
		this.config = application.getConfig();
		this.cartridgeDesigner = cartridgePerspective.cartridgeDesigner;
		functionHelper = new FunctionHelper(cartridgePerspective);
		symbolFinder = new SymbolFinder(application);

		// Runs first so the cache strategy is set before any later step can open a cartridge.
		readCacheStrategy();
		// createActions reads symbolFinder and functionHelper actions, so those two must be
		// created above it.
		createActions();
		formulaSupport = new FormulaSupport(frame, mainWindow, cartridgePerspective.formulaManager);
		formulaSupport.init();
		// enableDisableActions below reads the FORMAT_FORMULA action, which createActions does not
		// register; it only exists after formulaSupport adds its actions here, otherwise getAction
		// returns null and the call fails.
		formulaSupport.addActions(actions);
		
		enableDisableActions();

		String HELP_MENU_NAME = "Help";
		String TOOLS_MENU_NAME = "Tools";

		mainWindow.addSeparator(HELP_MENU_NAME);
		// addDebugWindow must precede postInit further down, because postInit populates menus on
		// the debug window it creates.
		addFunctionsWindow(application);
		addDebugWindow(application);
        addChangeLog(application);
        new HelpAddin().init(application);
        
		mainWindow.addSeparator(HELP_MENU_NAME);

		// Update entries go on the Help menu only for installations not set to manual updates.
		if(!DesignerConstants.isManualUpdate()) {
			mainWindow.addMainMenu(getAction(CHECK_FOR_UPDATES), HELP_MENU_NAME);
			mainWindow.addMainMenu(getAction(MY_DOWNLOADS), HELP_MENU_NAME);
		}
	
		mainWindow.addSeparator(SEARCH);
		mainWindow.addMainMenu(getAction(NAVIGATE_TO_SYMBOL), SEARCH);
		mainWindow.addSeparator(SEARCH);
		mainWindow.addMainMenu(getAction(NAVIGATE_TO_SERVICE), SEARCH);
		mainWindow.addMainMenu(getAction(NAVIGATE_TO_CARTRIDGE), SEARCH);
		mainWindow.addMainMenu(getAction(NAVIGATE_TO_FUNCTION), SEARCH);
		mainWindow.addMainMenu(getAction(HELP_VERSION_INFO), HELP_MENU_NAME);

		
		addNewToolBar();
		
        mainWindow.addToolItem(getAction("EDIT_FORMULA"));
        // Keeps action enabled states in step with every explorer selection change.
        mainWindow.addDesignElementSelectionListener(new DesignElementSelectionListener() {
    	    public void selectionChanged(IDesignElement elm) {
    	        enableDisableActions();
    	    }
    	});	        
        
		mainWindow.addSeparator("Edit");
        mainWindow.addMainMenu(getAction("FORMAT_FORMULA"), "Edit");
		

		// The diff add-in needs the designer cast to DesignerUI; registering it here makes compare
		// features available from the application.
		CartridgeDiffAddin diffAddin = new CartridgeDiffAddin();
		diffAddin.setApplication(application, (DesignerUI) cartridgeDesigner.getDesigner());
		initCartridgePublisher();
		initCG();
		scheduleClassLoad();
		postInit();
		// initConfig sets compatibleWith2, which getContextMenuActions and onNewInternalMessage
		// read afterwards.
		initConfig();

		// One-shot Swing timer: autoCheckForUpdates runs once on the event thread about 2000 ms
		// after start-up, so the check does not delay the window appearing.
		Timer timer = new Timer(2000, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					autoCheckForUpdates();
				}			
			});
		timer.setRepeats(false);
		timer.start();

		application.getMainWindow().addAction(actions.get(CHECK_FOR_UPDATES));


		// Adds one "Import <name> ..." entry under Tools > Import per importer factory; each
		// plugin's own factories are combined with the designer-wide factories before the entries
		// are created.
		List formatPlugins = cartridgeDesigner.getFormatPlugins();
		for(int i = 0; i < formatPlugins.size(); i++) {
			final CartridgeDesigner.FormatPlugin formatPlugin = (CartridgeDesigner.FormatPlugin) formatPlugins.get(i);
			
			List<CartridgeDesigner.FileImporterFactory> fileImporterFactories = new ArrayList(formatPlugin.getFileImporterFactories());
			fileImporterFactories.addAll(cartridgeDesigner.getFileImporterFactories());

			for(int j = 0; j < fileImporterFactories.size(); j++) {
				final CartridgeDesigner.FileImporterFactory fileImporterFactory = fileImporterFactories.get(j);
				
				// Each action creates a fresh importer from its factory when clicked; any
				// exception from the import is shown to the user in a detail error dialog instead
				// of propagating.
				ExtendedAction action = new ExtendedAction("Import " + fileImporterFactory.getName() + " ...", null) {
					public void actionPerformed(ActionEvent e) {
						FormatImporter formatImporter = fileImporterFactory.getFormatImporter();						
						try {
							formatImporter.importFile(application, cartridgeDesigner);
						} catch (Exception e1) {
							DetailMessagePane.showDetailErrorMessage(frame, e1.getMessage(), "Import error", e1);
						}
					}
				};

				mainWindow.addMainMenu(action, TOOLS_MENU_NAME, "Import");
			}			
		}
	}

	/**
	 * The "New Item" action itself does nothing when clicked; the explorer shows it with
	 * newItemActionList as its drop-down items.
	 */
	private void addNewToolBar() {

		ExtendedAction newItemAction = new ExtendedAction("New Item", "/images/newitem.gif") {
			{
				setHelpId("Adding Items to Cartridge");
			}
			
			public void actionPerformed(ActionEvent event) {
			}
		};

		explorer.addToolItemList(newItemAction, newItemActionList);
	}

	/**
	 * Both update actions build a new CheckForUpdates each time, so no state carries over between
	 * runs.
	 */
	private void checkForUpdates() {
		new CheckForUpdates(application, cartridgeDesigner).onCheckForUpdates();
	}
	
	private void prepareDistribution() {
		new CheckForUpdates(application, cartridgeDesigner).onPrepareDistribution();
	}


	/**
	 * The proxy is initialised from saved settings on every call, even when updates are manual, so
	 * later network use by other features sees the same proxy.
	 */
	private void autoCheckForUpdates() {
		ProxyManager.initProxy(ProxySettings.loadProxySettings());
		if(!DesignerConstants.isManualUpdate()) 
			new CheckForUpdates(application, cartridgeDesigner).autoCheck();
	}


	/**
	 * Reads "cartridge-cache" from the General section, defaulting to the Moderate strategy name;
	 * Enum.valueOf throws IllegalArgumentException for a value that is not an exact constant name.
	 */
	private void readCacheStrategy() {
		String key = 
			config.getSection("General").getKeyValue(
					"cartridge-cache",
					CartridgeCache.CacheStrategy.Moderate.name());
		
		CartridgeCache.setDEFAULT_CACHE_STRATEGY(CartridgeCache.CacheStrategy.valueOf(key));			
	}
	
	public Frame getFrame() {
		return frame;
	}



	private void initCG() {
		cgAddin = new CodeGenerationAddin(application, cartridgeDesigner);
		cgAddin.populateCodeGenerationMenus();
	}

	private void initCartridgePublisher() {
		publisherAddin = new CartridgePublisherAddin(application, cartridgeDesigner.getDesigner());
		publisherAddin.populateMenus();
	}


	private void scheduleClassLoad() {
		// Load classes on separate thread at low priority to avoid getting 
		// blocked on ui thread.
		SwingUtilities.invokeLater(
			new Runnable() {
				public void run() {
					// The thread is started from inside an invokeLater runnable, so it begins only
					// after events already queued on the event thread are handled.
					Thread classLoaderThread = 
						new Thread() {
							public void run() {
								eagerLoadClasses();
							}
						};

					classLoaderThread.setName("eagerLoadClasses");
					classLoaderThread.setPriority(Thread.MIN_PRIORITY);
					classLoaderThread.start();
				}
			}
		);
	}

	/**
	 * Loading these UI and rule classes ahead of time means the first open of a mapping,
	 * validation or format editor does not pay class-loading cost.
	 */
	void eagerLoadClasses() {
		eagerLoadClass(InputMappingRulesUI.class);
		eagerLoadClass(ExternalToExternalMappingRulesUI.class);
		eagerLoadClass(ValidationRules.class);
		eagerLoadClass(BusinessProcessingRule.class);
		eagerLoadClass(FieldsFormatUI.class);
		eagerLoadClass(DataFormatUIPanel.class);
	}

	/**
	 * Uses forName with initialize true, so static initializers run now as well; a class that
	 * cannot be found is silently skipped.
	 */
	void eagerLoadClass(Class classObj) {
		try {
			Class.forName(classObj.getName(), true, CartridgePerspective.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			// ignore
		}
	}	

	/**
	 * Returns null for an unregistered key; callers in this class assume the key exists.
	 */
	private Action getAction(String name) {
		return actions.get(name);
	}

	/**
	 * Looks the name up in the action map and invokes the action synchronously with an
	 * ACTION_PERFORMED event whose command is the name. Returns false for null or unknown names,
	 * e.g. "RENAME_ELEMENT" runs RenameAction and returns true.
	 */
	public boolean dispatchAction(String actionName) {
		if(actionName == null)
			return false;

		Action action = getAction(actionName);
		if(action != null) {
			action.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, actionName));
			return true;
		}

		return false;	
	}

	/**
	 * Registers every action under its key; NAVIGATE_* and NEW_FUNCTION are taken from
	 * symbolFinder and functionHelper, so those helpers must exist first.
	 */
	private void createActions() {
		actions.put(NEW_RESOURCE, new FileNewResourceAction());
		actions.put(NAVIGATE_TO_SYMBOL, symbolFinder.findSymbolAction);
		actions.put(NAVIGATE_TO_CARTRIDGE, symbolFinder.findCartridgeAction);
		actions.put(NAVIGATE_TO_SERVICE, symbolFinder.findServicesAction);
		actions.put(NAVIGATE_TO_FUNCTION, symbolFinder.findFunctionAction);
		actions.put(NEW_FUNCTION, functionHelper.getNewFunctionAction());
		actions.put(NEW_INTERNAL_MESSAGE, new FileNewBusinessTransactionAction());
		actions.put(NEW_EXTERNAL_MESSAGE, new NewExternalMessageAction());
		actions.put(NEW_FOLDER, new FileNewFolderAction());
		actions.put(NEW_REFERENCE, new NewReferenceAction());
		actions.put(RELOAD_REFERENCE, new ReloadReferenceAction());
		actions.put(OPEN_REFERENCE_ACTION, new OpenReferenceAction());
		actions.put(EDIT_REFERENCE_ACTION, new ToggleEditReferenceAction());
		actions.put(NEW_MAPPING, new NewMappingAction());
		actions.put(NEW_VALIDATION, new NewValidationAction());
		actions.put(CREATE_VALIDATION_RULE, new CreateChildValidationRuleAction());
		actions.put(NEW_INPUT_FORMAT, new NewInputFormatAction());
		actions.put(NEW_OUTPUT_FORMAT, new FileNewOutputFormatAction());
		actions.put(NORMALIZED_OBJECT_MAPPING, new NormalizedMappingWindowShowAction());
		actions.put(CREATE_PERSISTENCE_MANAGER, new CreatePersistenceManagerAction());
		actions.put(CONVERT_TO_INTERNAL_MESSAGE, new ConvertToInternalMessageAction());
		actions.put(RENAME_ELEMENT, new RenameAction());
		actions.put(CREATE_PROCESSING_RULE, new CreateProcessingRuleAction());
		actions.put(REMOVE_PERSISTENCE_MANAGER, new RemovePersistenceManagerAction());
		actions.put(VERIFY_INTEGRITY, new VerifyIntegrityAction());
		actions.put(CHANGE_VERSION, new ChangeVersionAction());
		actions.put(COMPARE_VERSION, new CompareVersionAction());
		actions.put(DOCUMENT_PROPERTIES, new DocumentPropertiesAction());
		actions.put(HELP_VERSION_INFO, new HelpVersionInfoAction());
		actions.put(CHECK_FOR_UPDATES, new CheckForUpdatesAction());
		actions.put(MY_DOWNLOADS, new PrepareDistributionAction());
		actions.put(MOUNT_DIRECTORY, new MountDirectoryAction());
		
		// Order here is the order of the New Item menu: folder, then messages, then mapping and
		// validation, then resource and function, then mount directory, with a null between
		// groups.
		newItemActionList.add(getAction(NEW_FOLDER));
		newItemActionList.add(null);
		newItemActionList.add(getAction(NEW_INTERNAL_MESSAGE));
		newItemActionList.add(getAction(NEW_EXTERNAL_MESSAGE));
		newItemActionList.add(null);
		newItemActionList.add(getAction(NEW_MAPPING));
		newItemActionList.add(getAction(NEW_VALIDATION));
		newItemActionList.add(null);
		newItemActionList.add(getAction(NEW_RESOURCE));
		newItemActionList.add(getAction(NEW_FUNCTION));
		newItemActionList.add(null);
		newItemActionList.add(getAction(MOUNT_DIRECTORY));
	}

	/**
	 * Recomputes enabled states from the explorer selection: editable needs a cartridge that is
	 * not read-only and a node that is not read-only; isGroup needs an addable group for the
	 * selection. Type-specific actions additionally need the matching selected type.
	 */
	private void enableDisableActions() {
		IDesignElement selElm = explorer.getSelectedElement();
		DesignElementNode selNode = explorer.getSelectedNode();
		Cartridge cat = getCartridge(selElm);

		// With no owning cartridge the selection is treated as empty, so every instanceof test
		// below fails and those actions are disabled.
		if(cat == null)
			selElm =  null;

		// The cat check short-circuits first, so selNode is only read when a cartridge exists.
		boolean editable = ((cat != null) && (!cat.isReadOnly()) &&
			(!selNode.isReadOnly()));
		
		boolean isGroup = isAddableElement(cat, selElm, explorer.getSelectedNode());
		getAction(NEW_INTERNAL_MESSAGE).setEnabled(isGroup);
		getAction(NEW_FOLDER).setEnabled(isGroup);
		getAction(NEW_EXTERNAL_MESSAGE).setEnabled(isGroup);
		// NEW_RESOURCE is set three times in this method; only the final setting, Cartridge
		// selected and editable, takes effect.
		getAction(NEW_RESOURCE).setEnabled((cat != null));
		getAction(NEW_MAPPING).setEnabled(isGroup);
		getAction(NEW_VALIDATION).setEnabled(isGroup);
		getAction(MOUNT_DIRECTORY).setEnabled(isGroup);
		getAction(NEW_RESOURCE).setEnabled(isGroup);
		getAction(NEW_REFERENCE).setEnabled((selElm instanceof Cartridge || selElm instanceof References) && editable);
		getAction(RELOAD_REFERENCE).setEnabled(selElm instanceof References && editable);
		// Reference open and edit actions depend only on whether the selection is a reference, not
		// on editability.
		getAction(OPEN_REFERENCE_ACTION).setEnabled(isReferenceElement(selElm));
		getAction(EDIT_REFERENCE_ACTION).setEnabled(isReferenceElement(selElm));
		getAction(NEW_RESOURCE).setEnabled(selElm instanceof Cartridge && editable);
		getAction(NEW_INPUT_FORMAT).setEnabled(selElm instanceof InternalMessage && editable);
		getAction(NEW_OUTPUT_FORMAT).setEnabled(selElm instanceof InternalMessage && editable);
		getAction(CREATE_PERSISTENCE_MANAGER).setEnabled(selElm instanceof InternalMessage && editable);
		getAction(REMOVE_PERSISTENCE_MANAGER).setEnabled(selElm instanceof InternalMessage && editable);
		getAction(NORMALIZED_OBJECT_MAPPING).setEnabled(selElm instanceof InternalMessage && editable);
		getAction(RENAME_ELEMENT).setEnabled(editable);
		getAction(CREATE_VALIDATION_RULE).setEnabled(editable);
		getAction(CONVERT_TO_INTERNAL_MESSAGE).setEnabled(selElm instanceof ExternalMessage && editable);
		getAction(CREATE_PROCESSING_RULE).setEnabled(editable);
		getAction(CHANGE_VERSION).setEnabled(editable);
		
		// Uses the same test as editable: a writable cartridge and a writable selected node.
		boolean canFormatFormula = ((cat != null) && (!cat.isReadOnly()) &&
				(!selNode.isReadOnly()));
		
		getAction("FORMAT_FORMULA").setEnabled(canFormatFormula);
		// Lets the function helper apply its own enable rules to the same selection.
		functionHelper.enableDisableActions(selElm, selNode);
	}

	/**
	 * Adds the functions window to the "Structure" group and keeps it showing the selected
	 * element's cartridge function manager, or the global manager from FunctionManagerFactory when
	 * nothing in a cartridge is selected.
	 */
	void addFunctionsWindow(IApplication app) {
		functionsWindow = new FunctionsWindow(app);
		IWindowGroup windowGroup = app.getMainWindow().getWindowGroup("Structure");
		windowGroup.addWindow(functionsWindow.getWindowName(), null, functionsWindow);
		app.getMainWindow().addDesignElementSelectionListener(
			new DesignElementSelectionListener() {
				public void selectionChanged(IDesignElement elm) {
					Cartridge car = (elm == null) ? null : (Cartridge) elm.getAncestorElement(Cartridge.class);
					if(car != null)
						functionsWindow.setFunctionManager(car.getFunctionManager(null));
					else
						functionsWindow.setFunctionManager(FunctionManagerFactory.getFunctionManager());
				}
			}
		);
  	}

	/**
	 * Docks the change log in the "Output" group, starting with an empty, unbound change list
	 * until a cartridge event arrives.
	 */
	void addChangeLog(IApplication app)    {
		changeLogUI = new ChangeListUI(app);
		IWindowGroup windowGroup = app.getMainWindow().getWindowGroup("Output");
		windowGroup.addWindow(changeLogUI.getWindowName(), null, changeLogUI);

		DesignerChangeList taskList = new DesignerChangeListImpl();
		changeLogUI.setChangeList(null, taskList);

		app.addApplicationListener(new ApplicationListener() {
				public void onDesignElementStateChanged(ApplicationEvent e) {
					IDesignElement root = e.getRoot();
					if(root instanceof Cartridge) {
						Cartridge car = (Cartridge) root;
						// Closing detaches the view, showing a fresh empty list. Any other
						// state change on a cartridge root binds the view to that cartridge's
						// change list.
						if(e.getId() == ApplicationEvent.DESIGN_ELEMENT_CLOSED) {
							changeLogUI.setChangeList(null, new DesignerChangeListImpl());
						} else {
							changeLogUI.setChangeList(car, car.getChangeList());
						}
					}
				}
				
			});				
	}
	
	/**
	 * Docks the debug window in the "Output" group with an "alt 6" shortcut and starts it with an
	 * empty breakpoint list bound to no cartridge; onElementOpened later binds a real list.
	 */
	void addDebugWindow(IApplication app) {
		debugWindow = new DebugWindow(app);
		IWindowGroup windowGroup = app.getMainWindow().getWindowGroup("Output");
		windowGroup.addWindow(debugWindow.getWindowName(), "alt 6", debugWindow, ImageUtils.getImage("/images/debug.gif", this));
		windowGroup.setWindowWidth(debugWindow.getWindowName(), 210);
		List breakList = new ArrayList();
		debugWindow.getBreakPointsListUI().setBreakpointList(null, breakList);

		app.addApplicationListener(new ApplicationListener() {
				public void onDesignElementStateChanged(ApplicationEvent e) {
				}
				
			});
		
	}

	/**
	 * True when ComposerUtils finds a group under which new items can be added for this cartridge,
	 * element and node.
	 */
	boolean isAddableElement(Cartridge cat, IDesignElement elm, DesignElementNode node) {
		if(ComposerUtils.getAddableElement(cat,  elm, node) != null)
			return true;

		return false;
	}

	/**
	 * Expects the opened element to be a Cartridge and casts without checking. Restores the
	 * cartridge's saved breakpoints and watches into the debug window, then reselects the last
	 * selected element if it still resolves from its relative path.
	 */
	public void onElementOpened(IDesignElement openedElement) {
		Cartridge car = (Cartridge) openedElement;
		CartridgeWorkInfo info = car.getCartridgeWorkInfo();
		debugWindow.getBreakPointsListUI().setBreakpointList(car, info.getBreakpoints());
		debugWindow.getWatchesPanel().setWatches(car, info.getWatches());

		DesignerElementReference selectedElement = info.getSelectedElement();
		if(selectedElement != null) {
			IDesignElement childElement = car.findChildElement(selectedElement.getRelativePath(), true);
			if(childElement != null) 
				getMainWindow().getExplorerWindow().select(childElement);
		}
	}

	public void cleanState() {
		debugWindow.cleanState();
	}

	/**
	 * Builds the task list for an element in this order: the active debug location if it is this
	 * element, then its breakpoints, then its change-log entries. Breakpoints are inserted at
	 * index 0 first and the active location is then inserted ahead of them, while change entries
	 * are appended after anything already present.
	 */
	public void getAdditionalTasks(List list, IDesignElement elm) {
		List breakpointList = debugWindow.getBreakPointsListUI().getBreakpoints(elm);
		list.addAll(0, breakpointList);
		ActiveLocationItem activeLocation = debugWindow.getStackFrames().getActiveLocation();
		if(activeLocation != null && activeLocation.getDesignElement() == elm)
			list.add(0, activeLocation);

        List changesForElm = changeLogUI.getChangeList(elm);
        list.addAll(changesForElm);
			
	}

	public void postInit() {
		debugWindow.populateDebugMenus();
	}

	/**
	 * Returns a small HTML summary only for cartridges: "Last Saved" as a relative time when the
	 * stored time parses with CartridgeHelper.TIME_FORMATTER, otherwise the raw text, then
	 * "Author". Other elements get null. The two links it appends are handled by showProperties.
	 */
	public String getSimpleInfo(final IDesignElement elm) {

		if(elm instanceof Cartridge) {
			String toRet = "";
			Cartridge cat = (Cartridge) elm;
		
			String author = (String) CartridgeHelper.getOrCreateDocumentProperties(cat).get("Author");
			String lastSaved =  (String) CartridgeHelper.getOrCreateDocumentProperties(cat).get("Last Save Time");

			Map nameValueMap = new SequencedHashMap();
			// "Last Saved" is omitted entirely when no save time is stored; "Author" is always
			// added, and a null author prints as "null" in the table.
			if(lastSaved != null) {
				try {
					Date date = CartridgeHelper.TIME_FORMATTER.parse(lastSaved);
					String relativeString = TimeSpanUtil.getRelativeDateString(date, null);
					nameValueMap.put("Last Saved", relativeString);
				} catch (ParseException e) {
					nameValueMap.put("Last Saved", lastSaved);
				}
			}
			
			nameValueMap.put("Author", author);
			toRet += createHTMLTable(nameValueMap);

			toRet += "\n<p><br><a href='http://localhost/properties'>Properties</a>";
			
			toRet += "\n&nbsp;&nbsp;&nbsp;<a href='http://localhost/changelog'>Change Log</a>";
			
			return toRet;
		}

		return null;
	}



	/**
	 * Prompts for name and location and returns the new saved cartridge, or null on cancel, an
	 * uncreatable folder or a declined overwrite. A directory parent pre-fills its path as
	 * location and its base name as cartridge name; otherwise the default project location from
	 * the General settings is used.
	 */
	public IDesignElement onCreateNewCartridge(IDesignElement parent) {
		final NewCartridgePanel newProjectPanel = new NewCartridgePanel();
		if(parent instanceof DirectoryDesignElement) {
			String fileName = ((DirectoryDesignElement) parent).getFileName();
			String name = IOUtil.getBaseName(fileName);
			newProjectPanel.setCartridgeLocation(fileName, false);
			newProjectPanel.setCartridgeName(name);
		} else {
			GeneralSettings general = (GeneralSettings) ConfigurationManager.getInstance().getConfig("General");	
			newProjectPanel.setCartridgeLocation(general.getDefaultProjectLocation(), true);
		}

		if(newProjectPanel.showDialog(frame, "New Cartridge")) {
			String cartridgeLocation  = newProjectPanel.getCartridgeLocation();
			String name =  newProjectPanel.getCartridgeName(); 
			name = IOUtil.getBaseName(name);
			// The cartridge object is built before the folder and overwrite checks, so an abort
			// below returns null and the object is dropped unsaved.
			Cartridge car = (Cartridge) onCreateNewCartridge(parent, name);

			File locDir = new File(cartridgeLocation);			
			FileUtil.mkdirs(locDir);
			
			if(! (locDir.exists())) {
				JOptionPane.showMessageDialog(getFrame(), 
					"Unable to create folder " + cartridgeLocation);
				return null;
			}

			// The file is "<name>.car" inside the chosen location; an existing file is overwritten
			// only after a Yes.
			String carPath = new File(cartridgeLocation, name + CAR_EXT).getAbsolutePath();
			if(new File(carPath).exists()) {
				if(JOptionPane.showConfirmDialog(getFrame(), 
					"Cartridge already exists in the specified location.\n" +
					"Would you like to overwrite?", "Cartridge Exists", 
					JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
					return null;
			}
			
			car.setCartridgeFileName(carPath);
			cartridgePerspective.onSave(car);
			return car;
		}

		return null;
	}

	/**
	 * Creates the cartridge in memory only: parent link, default document properties and an
	 * updated index. Nothing is written to disk here.
	 */
	public IDesignElement onCreateNewCartridge(IDesignElement parent, String name) {
		Cartridge cat = new Cartridge(name);
		cat.setParent(parent);
		CartridgeHelper.createDocumentProperties(cat);
		onCartridgeCreated(cat);
		cat.updateIndex();
		return cat;
	}
	
	private void onCartridgeCreated(Cartridge cat) {
	}

	/**
	 * Opens a cartridge by path. If a frame already has the same file, the user chooses: No brings
	 * that frame to front and returns null; Yes opens the saved copy from disk alongside it.
	 */
	public Cartridge onOpenUI(IDesignElement parent, String pathName) {
		FrameInfoProvider.FrameInfo cartridgeFrame = getOpenedCartridge(pathName);
		if(cartridgeFrame != null) {
			if(JOptionPane.showConfirmDialog(getFrame(), 
					"The specified cartridge is already open. Do you want to open the saved copy?",
					"Cartridge Open", 
					JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
				cartridgeFrame.getFrame().toFront();
				return null;
			}
		}

		return cartridgePerspective.openCartridge(parent, pathName);
	}

	/**
	 * File-chooser variant of onOpenUI; the extra panel lets the user request read-only mode,
	 * applied only after a successful open. Returns null on cancel, on declining to reopen, or
	 * when opening fails.
	 */
	public Cartridge onOpenCartridge(IDesignElement parent) {
		FileSelector chooser = FileChooserUtils.getFileChooser(cartridgePerspective.getMainCartridge(), 
			FileSelector.OPEN_DIALOG, "Open Cartridge", CARTRIDGE_FILENAME_FILTER);
		chooser.setHelpId("Opening a Cartridge");
  		NewFramePanel newFramePanel = new NewFramePanel(application.getRootElement() != null ); 
		if(chooser.showOpenDialog(newFramePanel, frame) == JFileChooser.APPROVE_OPTION) {
			String pathName = chooser.getSelectedFile().getAbsolutePath();
			FrameInfoProvider.FrameInfo cartridgeFrame = getOpenedCartridge(pathName);
			if(cartridgeFrame != null) {
				if(JOptionPane.showConfirmDialog(getFrame(), 
					"The specified cartridge is already open. Do you want to open the saved copy?",
					 "Cartridge Open",
					JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
					cartridgeFrame.getFrame().toFront();
					return null;
				}
			}

			final boolean readOnly = newFramePanel.isReadOnly();
			DesignElement cart = (DesignElement) cartridgePerspective.openCartridge(parent, pathName); 
			if(cart != null && readOnly)
				cart.setReadWriteState(ReadWriteEnum.READ);
					
			return (Cartridge) cart;
		}

		return null;
	}

	/**
	 * Returns true for a null cartridge and false on cancel, declined overwrite or save errors,
	 * which are shown to the user. Otherwise returns the result of saveCartridge.
	 */
	public boolean onSaveAsCartridge(Cartridge cat) {
		if(cat == null)
			return true;

		String initialFileName = cat.getCartridgeFileName();
		FileSelector chooser = FileChooserUtils.getFileChooser(cartridgePerspective.getMainCartridge(), 
			FileSelector.SAVE_DIALOG, 	
			"Save Cartridge '" + cat.getName() + "' As", 
			CARTRIDGE_FILENAME_FILTER);

		chooser.setHelpId("Saving a Cartridge");
		// Pre-selects the current file, or for an unsaved cartridge a file named after the
		// cartridge.
		if(initialFileName != null)
			chooser.setSelectedFile(new File(initialFileName));
		else
			chooser.setSelectedFile(new File(cat.getName()));

		if(chooser.showSaveDialog(frame) == JFileChooser.APPROVE_OPTION) {
			String pathName = chooser.getSelectedFile().getAbsolutePath();

			// Adds the extension when missing, e.g. "orders" becomes "orders.car", before checking
			// for an existing file.
			if(!pathName.endsWith(CAR_EXT))
				pathName += CAR_EXT;

			if(new File(pathName).exists()) {
				int response = JOptionPane.showConfirmDialog(frame, 
					"The specified file already exists. Would you like to overwrite it?",
					"File Exists", 
					JOptionPane.YES_NO_OPTION, 
					JOptionPane.QUESTION_MESSAGE);
				
				// Closing the confirm dialog counts as No.
				if(response == JOptionPane.NO_OPTION || response == JOptionPane.CLOSED_OPTION) {
					return false;
				}
			}

			try {
				return cartridgePerspective.saveCartridge(cat, pathName);
			} catch(SerialException e) {
				DetailMessagePane.showDetailErrorMessage(frame, "Unable to save cartridge\n" + 
					e.getMessage(), "Save Error",e);
			} catch(IOException e) {
				DetailMessagePane.showDetailErrorMessage(frame, "Unable to save cartridge\n" + 
					e.getMessage(), "Save Error", e);
			}

			return false;
		}

		return false;
	}	

	/**
	 * Prefers the resolver from the first cartridge context provider; when there is no provider or
	 * it returns null, the file-based resolver field is used.
	 */
	public ReferenceResolver getReferenceResolver(IDesignElement referenceElm) {

		CartridgeContextProvider cartridgeContextProvider =	
			getCartridgeContextProvider();
		
		if(cartridgeContextProvider != null) {
			ReferenceResolver referenceResolverImpl = cartridgeContextProvider.
				getReferenceResolver(referenceElm);
			
			if(referenceResolverImpl != null)
				return referenceResolverImpl;
		}
		
		return this.referenceResolverImpl;
	}

	/**
	 * The explorer refresh and modified flag are applied only when the resolver returns a
	 * reference; a null result, such as a cancelled dialog, changes nothing.
	 */
	public void onNewReference() {
		Cartridge cat = cartridgePerspective.getCurrentCartridge();
		if(cat == null)
			return;

		try {
			Reference reference = getReferenceResolver(cat).onNewReference(cat);
			if(reference != null) {
				refreshExplorerAfterReference(cat, reference);
				fireModified(cat);
			}
		} catch (DesignerException e) {
			DetailMessagePane.showDetailErrorMessage(frame, "Error adding reference.", "Reference Error", e);
		}
	}

	/**
	 * Assembles the explorer context menu from the selection type, with null entries as
	 * separators. enableDisableActions runs first so the shared actions reflect this selection.
	 */
	public Action[] getContextMenuActions(final IDesignElement selElm, IDesignElementUI selElmUI) {
		final Cartridge cat = cartridgePerspective.getCartridge(selElm);

		enableDisableActions();

		List contextActions = new ArrayList();		
		if(selElm != null) {
			if(selElm instanceof WorkSpace) {
				contextActions.add(getAction(NEW_INTERNAL_MESSAGE));
			}

			// A copy, so plug-ins that add or remove creatable items later do not change a menu
			// already built.
			List toAddList = new ArrayList(newItemActionList);

			if(isAddableElement(cat, selElm, explorer.getSelectedNode()))
				contextActions.add(new PopupMenuAction("Add Item", 
														ImageUtils.getImage("/images/newitem.gif", this), 
														toAddList));

			if(selElm instanceof com.ixnodor.transform.design.Cartridge || selElm instanceof com.ixnodor.transform.design.References) {
				contextActions.add(null);
				contextActions.add(getAction(NEW_REFERENCE));

				if(selElm instanceof com.ixnodor.transform.design.References) {
					contextActions.add(getAction(RELOAD_REFERENCE));
				}
			}

			if(isReferenceElement(selElm)) {
				contextActions.add(getAction(OPEN_REFERENCE_ACTION));
			}

			// Converts an input/output format into external messages added to the cartridge root,
			// then refreshes the whole cartridge node.
			if(selElm instanceof InputOutputFormat && ! (selElm.isReadOnly())) {
				contextActions.add(new ExtendedAction("Convert to External Message", EmptyIcon.DEFAULT, '\0') {
					public void actionPerformed(ActionEvent event) {
						IDesignElement[] elms = cartridgePerspective.getComposer().
								convertToExternalMessage((InputOutputFormat) selElm);

						for (int i = 0; i < elms.length; i++) {
							IDesignElement elmToAdd = elms[i];
							cat.addElement(elmToAdd);
						}

						explorer.updateNode(cat, true);
					}
				});
			}

			if(selElm instanceof InternalMessage) {				
				InternalMessage bt = (InternalMessage) selElm;

				// Format and normalized mapping entries are offered only in 2.x compatibility
				// mode.
				if(compatibleWith2) {
					contextActions.add(getAction(NEW_INPUT_FORMAT));
					contextActions.add(getAction(NEW_OUTPUT_FORMAT));
					contextActions.add(getAction(NORMALIZED_OBJECT_MAPPING));
				}

				contextActions.add(null);

				PopupMenuAction addPopup = new PopupMenuAction(ADD_CHILD);
				contextActions.add(addPopup);
				addPopup.add(getAction(CREATE_VALIDATION_RULE));
				addPopup.add(getAction(CREATE_PROCESSING_RULE));
				addPopup.addSeparator();
				addPopup.add(getAction(NEW_FUNCTION));
				addPopup.addSeparator();
				// The popup offers creating a persistence manager only when none exists; when one
				// exists, the remove action goes in the top-level menu instead.
				if(bt.getAspect(PersistenceManager.class) == null)
					addPopup.add(getAction(CREATE_PERSISTENCE_MANAGER));
				else
					contextActions.add(getAction(REMOVE_PERSISTENCE_MANAGER));
		 	} else if(selElm instanceof ExternalMessage) {
		 		PopupMenuAction addPopup = new PopupMenuAction(ADD_CHILD);
				contextActions.add(addPopup);
				addPopup.add(getAction(CREATE_VALIDATION_RULE));
				addPopup.add(getAction(NEW_FUNCTION));
				addPopup.addSeparator();
		 		addPopup.add(getAction(CONVERT_TO_INTERNAL_MESSAGE));
		 	} else if(selElm instanceof StandAloneMessageValidation) {
		 		PopupMenuAction addPopup = new PopupMenuAction(ADD_CHILD);
				contextActions.add(addPopup);
				addPopup.add(getAction(CREATE_VALIDATION_RULE));
		 	}

			contextActions.add(null);
			// Validation rules can be renamed unless they carry the default validation name; a
			// default-named one is still renameable when its parent has more than one default
			// validation.
			if((selElm instanceof ValidationRules || selElm instanceof FieldsValidationRules) && (!InternalMessage.isDefaultValidationName(selElm) || parentHasMultipleDefaultValidations(selElm))) {
				contextActions.add(getAction(RENAME_ELEMENT));
			}
			
			if(selElm instanceof BusinessProcessingRule) {
				contextActions.add(getAction(RENAME_ELEMENT));
			}			

			// The attributes menu is skipped when the element's UI context is read-only or no UI
			// is given.
			if(selElmUI != null && !selElmUI.getContext().isReadOnly())
				addAttributesMenu(selElm, explorer.getSelectedNode(), contextActions);


			// The version submenu is added only when it holds at least one entry, so the menu
			// never shows an empty popup.
			PopupMenuAction versionsPopup = new PopupMenuAction("Message Version");
			boolean hasVersions = false;

			if(canChangeVersion(selElm)) {
				versionsPopup.add(getAction(CHANGE_VERSION));
				versionsPopup.add(getAction(COMPARE_VERSION));
				hasVersions = true;
			}

			if(canCheckIntegrity(selElm)) {
				versionsPopup.add(getAction(VERIFY_INTEGRITY));
				hasVersions = true;
			}

			if(hasVersions) {
				contextActions.add(null);
				contextActions.add(versionsPopup);
			}
			
			if(selElm instanceof Cartridge) {
				contextActions.add(null);
				addPathMenus(contextActions, selElm);
				contextActions.add(null);
				contextActions.add(getAction(DOCUMENT_PROPERTIES));
			}
		} 
		
		// Checked outside the null test, which is harmless because instanceof is false for null.
		if(selElm instanceof ServiceElement) {
			contextActions.add(new ExtendedAction("Find Usage", EmptyIcon.DEFAULT, '\0') {
				{
					setHelpId("Find Usage");
				}
			
				public void actionPerformed(ActionEvent event) {
					findUsages(selElm);
				}
			});
		}

		// Function-related entries are appended last, after all entries above.
		functionHelper.getContextMenuActions(selElm, selElmUI, contextActions);
		
		return (Action[]) contextActions.toArray(new Action[contextActions.size()]);
	}

	/**
	 * Adds an "Attributes" popup of include/exclude and public/private toggles for stand-alone
	 * elements other than References, unless the element or its node is read-only. Each toggle
	 * updates the flag and refreshes only that node.
	 */
	private void addAttributesMenu(final IDesignElement selElm, DesignElementNode selectedNode, List contextActions) {
		if(selElm instanceof StandAloneElement && !(selElm instanceof References)) {
			if(selElm.isReadOnly() || (selectedNode.isReadOnly()))
				return;
			
			List attributeActionList = new ArrayList();

			// Include is offered only when the exclusion is set on this element itself; when it is
			// inherited, this branch is skipped and Exclude appears only if isExcluded reports
			// false.
			if(StandAloneElementHelper.isElementExcluded(selElm) && 
				!StandAloneElementHelper.isExcludedInherited(selElm)) {	 
					attributeActionList.add(new ExtendedAction("Include in Cartridge", 
						ImageUtils.getImage("/images/ok.gif", this), '\0') { {
							setHelpId("Include in Cartridge");
						} 
						
						public void actionPerformed(ActionEvent event) {
							StandAloneElementHelper.setExcluded(selElm, false);
							explorer.updateNode(selElm, false);
						}
					});
			} else if(!StandAloneElementHelper.isExcluded(selElm)) {
				attributeActionList.add(new ExtendedAction("Exclude from Cartridge", 
					ImageUtils.getImage("/images/error.gif", this), '\0') {
						{
							setHelpId("Exclude from Cartridge");
						}

						public void actionPerformed(ActionEvent event) {
							StandAloneElementHelper.setExcluded(selElm, true);
							explorer.updateNode(selElm, false);
						}
					});
			}
			
			// Same pattern for access: public access can be restored only when private is set on
			// this element itself, not inherited.
			if(StandAloneElementHelper.isElementPrivate(selElm) && 
				!StandAloneElementHelper.isPrivateInherited(selElm)) {	 
					attributeActionList.add(new ExtendedAction("Allow Public Access", 
						ImageUtils.getImage("/images/ok.gif", this), '\0') { {
							setHelpId("Allow Public Access");
						}	
						
						public void actionPerformed(ActionEvent event) {
							StandAloneElementHelper.setPrivate(selElm, false);
							explorer.updateNode(selElm, false);
							}
						});
			} else if(!StandAloneElementHelper.isPrivate(selElm)) {
				attributeActionList.add(new ExtendedAction("Restrict to this Cartridge (Private)", 
					ImageUtils.getImage("/images/error.gif", this), '\0') {
						{
							setHelpId("Restrict to this Cartridge (Private)");
						}

						public void actionPerformed(ActionEvent event) {
							StandAloneElementHelper.setPrivate(selElm, true);
							explorer.updateNode(selElm, false);
						}
					});
			}
				
			PopupMenuAction attributeMenu = new PopupMenuAction("Attributes", 
																ImageUtils.getImage("/images/data.gif", this),
																attributeActionList);
			contextActions.add(attributeMenu);									
		}
	}
	
	/**
	 * Changes appear the next time the toolbar list or a context menu is built from
	 * newItemActionList.
	 */
	public void addCreatableItem(Action action) {
		newItemActionList.add(action);
	}

	public void removeCreatableItem(Action action) {
		newItemActionList.remove(action);
	}
	
	/**
	 * All three path actions do nothing for a cartridge with no file name, such as one never
	 * saved.
	 */
	private void addPathMenus(List contextActions, final IDesignElement selElm) {
		PopupMenuAction popupMenuAction = new PopupMenuAction("Path");
		popupMenuAction.setHelpId("Cartridge Location");
		contextActions.add(popupMenuAction);
		popupMenuAction.add(new ExtendedAction("Open Containing Folder", "/iamges/empty.gif") {
			{
				setHelpId("Cartridge Location");
			}
			
			public void actionPerformed(ActionEvent event) {
				Cartridge car = (Cartridge) selElm;
				String fileName = car.getCartridgeInfo().getCartridgeFileName();
				if(fileName != null) {
					DesktopUtil.selectDocument(new File(fileName).getAbsolutePath());
				}
			}
		});

		popupMenuAction.add(new ExtendedAction("Locate in File Explorer", null, '\0') {
			{
				setHelpId("Cartridge Location");
			}
			
			public void actionPerformed(ActionEvent event) {
				Cartridge car = (Cartridge) selElm;
				String fileName = car.getCartridgeInfo().getCartridgeFileName();
				if(fileName != null) {
					// Assumes a window named "File Explorer" exists and is a FileExplorer, then
					// makes it visible in the "Task Pane" group.
					FileExplorer fileExplorer = (FileExplorer) getMainWindow().getWindow("File Explorer");
					fileExplorer.selectPath(new File(fileName).getAbsolutePath());
					getMainWindow().getWindowGroup("Task Pane").setWindowVisible("File Explorer", true);
				}
			}
		});

		popupMenuAction.add(null);

		popupMenuAction.add(new ExtendedAction("Copy Path", null, '\0') {
			{
				setHelpId("Cartridge Location");
			}
			
			public void actionPerformed(ActionEvent event) {
				Cartridge car = (Cartridge) selElm;
				String fileName = car.getCartridgeInfo().getCartridgeFileName();
				if(fileName != null) {
					Clipboard clipboard = frame.getToolkit().getSystemClipboard();
					StringSelection contents = new StringSelection(fileName);
					clipboard.setContents(contents, null);
				}
			}
		});
	}

	/**
	 * Adds a folder under the addable group for the current selection, then notifies the root
	 * element's listeners and selects and expands the new folder.
	 */
	private void onCreateNewFolder() {
		Cartridge cat = getCurrentCartridge();
		if(cat == null)
			return;

		IDesignElement selElm = explorer.getSelectedElement();
		GroupDesignElement groupElm = ComposerUtils.getAddableElement(cat, selElm, explorer.getSelectedNode());
		if(groupElm != null) {
			String name = JOptionPaneExt.showInputDialog(frame, 
				"Enter Folder Name ", 
				"Folder", 
				"Adding a Folder", 
				JOptionPane.QUESTION_MESSAGE);

			// Cancel gives null and aborts; any other input, even an empty string, creates the
			// folder.
			if(name != null) {
				FolderDesignElement folder = new FolderDesignElement(name);
				groupElm.addElement(folder);
				selElm.getRootElement().fireDesignElementChanged(
					new DesignElementEvent(selElm, folder, 1));
				IExplorerWindow explorer = getMainWindow().getExplorerWindow();
				explorer.select(folder);
				explorer.expand(folder);
			}
		}
	}

	
	/**
	 * Offers every message of the current cartridge as a validation source; the new stand-alone
	 * validation is based on the chosen message's structure and starts with one rule set from
	 * createValidationRules.
	 */
	private void onCreateNewValidation() {
		Cartridge cat = getCurrentCartridge();
		if(cat == null)
			return;

		IDesignElement selElm = explorer.getSelectedElement();
		GroupDesignElement groupElm = ComposerUtils.getAddableElement(cat, selElm, explorer.getSelectedNode());
		if(groupElm != null) {
			List inputs = new ArrayList();
			List messages = cat.getMessages();
			for(int i = 0; i < messages.size(); i++) {
				IMessage message = (IMessage) messages.get(i);
				inputs.add(message);
			}
	 		
	 		ValidationMessageSelectionPanel validationMessageSelectionPanel = new ValidationMessageSelectionPanel(inputs);
			validationMessageSelectionPanel.setHelpId("Creating Message Validation");
			if(validationMessageSelectionPanel.showDialog(frame, "New Validation")) {
	 			IMessage selected = validationMessageSelectionPanel.getMessage();
	 			String valName = validationMessageSelectionPanel.getValidationName();

				StandAloneMessageValidation standAloneMessageValidation = new StandAloneMessageValidation(valName);
				standAloneMessageValidation.setSourceElement(selected.getMessageStructure());
				standAloneMessageValidation.addValidationRule(standAloneMessageValidation.createValidationRules());
				standAloneMessageValidation.setParent(groupElm);
				groupElm.addElement(standAloneMessageValidation);
				explorer.updateNode(groupElm, false);
				explorer.select(standAloneMessageValidation);
				explorer.expand(standAloneMessageValidation);
			}
		}
	}
	

	/**
	 * Offers every message of the cartridge as both source and destination, then builds a
	 * MessageMapping between their structures as resolved by getFormatFromElement.
	 */
	private void onCreateNewMapping() {
		Cartridge cat = getCurrentCartridge();
		if(cat == null)
			return;

		IDesignElement selElm = explorer.getSelectedElement();
		GroupDesignElement groupElm = ComposerUtils.getAddableElement(cat, selElm, explorer.getSelectedNode());
		if(groupElm != null) {
			List inputs = new ArrayList();
			List outputs = new ArrayList();
			List messages = cat.getMessages();
			for(int i = 0; i < messages.size(); i++) {
				IMessage message = (IMessage) messages.get(i);
				inputs.add(message);
				outputs.add(message);
			}

		    FormatMappingSelectionPanel mappingPanel = new FormatMappingSelectionPanel(inputs, outputs);
		    JVDialog dlg = new JVDialog(frame, "Message Mapping", mappingPanel);
			dlg.setHelpId("Creating a Message Mapping", HelpManager.getHelpManager());

			if(dlg.showDialog()) {
				IDesignElement source = mappingPanel.getSelectedSource();
				MessageStructure sourceStructure = getFormatFromElement(source);

				IDesignElement dest = mappingPanel.getSelectedDestination();
				MessageStructure destStructure = getFormatFromElement(dest);
				
				// Selecting the same element on both sides is refused with an error and nothing is
				// added.
				if(source == dest) {
					DetailMessagePane.showMessageDialog(frame, "Cannot map to the same format. Source and destination must be distinct.", 
						"Unsupported Mapping", DetailMessagePane.ERROR_MESSAGE);
					return;
				} 

				String ruleName = getMappingName(source, dest);
				MessageMapping mmf = new MessageMapping(ruleName, sourceStructure, destStructure);
				mmf.setParent(groupElm);
				mmf.setRuleName(ruleName);
				groupElm.addElement(mmf);
				explorer.updateNode(groupElm, false);
				explorer.select(mmf);
				explorer.expand(mmf);
			}
		}
	}
	
	/**
	 * Internal messages map through their normalized format, external messages through their
	 * fields format, and nested data formats are used as they are; any other element gives null.
	 */
	private MessageStructure getFormatFromElement(IDesignElement dest) {
		if(dest instanceof InternalMessage) {
			return ((InternalMessage) dest).getNormalizedFormat();
		} else if(dest instanceof ExternalMessage) {
			return ((ExternalMessage) dest).getFieldsFormat();
		} else if(dest instanceof NestedDataFormat) {
			return (MessageStructure) dest;
		}
		
		return null;
	}
	
	/**
	 * Creates an external message of the type picked in the dialog. The element is added to the
	 * group only when its UI initialisation returns true, and any exception is logged as a warning
	 * rather than shown.
	 */
	private void onCreateNewExternalMessage() {
		Cartridge cat = getCurrentCartridge();
		if(cat == null)
			return;

		List externalMessages =  cartridgeDesigner.getExternalMessages();

		IDesignElement selElm = explorer.getSelectedElement();
		GroupDesignElement groupElm = ComposerUtils.getAddableElement(cat, selElm, explorer.getSelectedNode());
		if(groupElm != null) {
			NewFormatDialog dlg = new NewFormatDialog(frame, "External Message", externalMessages);
			dlg.setHelpId("Creating an External Message Node", HelpManager.getHelpManager());
			
			if(dlg.showDialog()) {
				try {
					String ruleName = dlg.getRuleName();
					CartridgeDesigner.ExternalMessageFactory inputFormatType = (CartridgeDesigner.ExternalMessageFactory) dlg.getFormat();
					if(inputFormatType != null) {
						ExternalMessage externalMessage = inputFormatType.newExternalMessage();
						IDesignElement externalMessageElm = (IDesignElement) externalMessage;
						externalMessageElm.setParent(selElm);
						externalMessage.setRuleName(ruleName);

						DesignElementUI ui = ((DesignerUI) cartridgeDesigner.getDesigner()).
							getUIManager().getDesignElementUI(externalMessageElm);
							// The UI needs its root frame and design context before initialize,
							// which may open its own dialogs.
							ui.setRootFrame(frame);
						try {
							mainWindow.showWaitCursor(true);
							DesignUIContext context = getDesignUIContext(selElm);
							ui.setContext(context);
							if(ui.initialize(externalMessageElm, createSerializationContext(groupElm))) {
								groupElm.addElement(externalMessageElm);
								explorer.updateNode(groupElm, false);
								explorer.select(externalMessageElm);
								explorer.expand(externalMessageElm);
							}
						} finally {
							mainWindow.showWaitCursor(false);
						}
					}
				} catch(Exception e) {
					log.warn("Error creating External message. " + e.getMessage(), e);
				}
			}
		}
	}

	private DesignUIContext getDesignUIContext(IDesignElement selElm) {
		return cartridgePerspective.getDesignUIContext(selElm);
	}

	private SerializationContext createSerializationContext(IDesignElement groupElm) {
		 return cartridgePerspective.createSerializationContext(groupElm);
	}


	/**
	 * Creates an input format under the selected internal message; nothing happens for other
	 * selections. The format is attached to the message only when its UI initialisation returns
	 * true.
	 */
	private void onCreateNewInputFormat() {
		Cartridge cat = getCurrentCartridge();
		if(cat == null)
			return;
		
		List inputFormats =  cartridgeDesigner.getInputFormats();

		IDesignElement selElm = explorer.getSelectedElement();
		if(selElm instanceof InternalMessage) {
			InternalMessage trade = (InternalMessage) selElm;
			NewFormatDialog dlg = new NewFormatDialog(frame, "Input Format", inputFormats);
			dlg.setVisible(true);
			if(dlg.isOK()) {
				try {
					String ruleName = dlg.getRuleName();
					CartridgeDesigner.InputFormatFactory inputFormatType = (CartridgeDesigner.InputFormatFactory) dlg.getFormat();
					if(inputFormatType != null) {
						InputFormat inputFormat = inputFormatType.newInputFormat();
						IDesignElement inputFormatElm = (IDesignElement) inputFormat;
						inputFormat.setParent(trade);
						inputFormat.setRuleName(ruleName);

						DesignElementUI ui = ((DesignerUI) cartridgeDesigner.getDesigner()).
							getUIManager().getDesignElementUI(inputFormatElm);

						ui.setRootFrame(frame);
						try {
							mainWindow.showWaitCursor(true);
							DesignUIContext context = getDesignUIContext(selElm);
							ui.setContext(context);
							if(ui.initialize(inputFormatElm, createSerializationContext(trade))) {
								trade.addInputFormat(inputFormat);
								explorer.updateNode(trade, false);
								explorer.select(inputFormatElm);
								explorer.expand(inputFormatElm);
							}
						} finally {
							mainWindow.showWaitCursor(false);
						}
					}
				} catch(Exception e) {
					log.warn("Error creating input format. " + e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * Mirror of onCreateNewInputFormat for output formats, with the same selection, initialisation
	 * and logging rules.
	 */
	private void onCreateNewOutputFormat() {
		Cartridge cat = getCurrentCartridge();
		if(cat == null)
			return;
		
		IDesignElement selElm = explorer.getSelectedElement();
		if(selElm instanceof InternalMessage) {
			InternalMessage trade = (InternalMessage) selElm;
			List outputFormats = cartridgeDesigner.getOutputFormats();
			NewFormatDialog dlg = new NewFormatDialog(frame, "Output Format", outputFormats);
			dlg.setVisible(true);
			
			if(dlg.isOK()) {
				try {
					String ruleName = dlg.getRuleName();
					CartridgeDesigner.OutputFormatFactory outputFormatType = (CartridgeDesigner.OutputFormatFactory) dlg.getFormat();
					if(outputFormatType != null) {
						OutputFormat ouputFormat = outputFormatType.newOutputFormat();
						IDesignElement outputFormatElm = (IDesignElement) ouputFormat;

						ouputFormat.setParent(trade);

						ouputFormat.setRuleName(ruleName);
						
						DesignElementUI ui = ((DesignerUI) cartridgeDesigner.getDesigner()).
							getUIManager().getDesignElementUI(outputFormatElm);

						ui.setRootFrame(frame);
						mainWindow.showWaitCursor(true);
						try {
							DesignUIContext context = getDesignUIContext(selElm);
							ui.setContext(context);
							if(ui.initialize(outputFormatElm, createSerializationContext(trade))) {
								trade.addOutputFormat(ouputFormat);
								explorer.updateNode(trade, false);
								explorer.select(outputFormatElm);
								explorer.expand(outputFormatElm);
							}
						} finally {
							mainWindow.showWaitCursor(false);
						}
					}
				} catch(Exception e) {
					log.warn("Error creating output format. " + e.getMessage(), e);
				}
			}
		}

	}
	
	
	/**
	 * Shows the document properties dialog built from the DocumentProperties.xml resource over the
	 * cartridge's property map. Changes are stored, and the cartridge marked modified, only on OK
	 * and only when the cartridge is not read-only.
	 */
	private void onDocumentProperties() {
		Cartridge cat = getCurrentCartridge();
		if(cat == null)
			return;

		InputStream is =
			CartridgePerspective.class.getResourceAsStream("DocumentProperties.xml");

		Map docProperties = CartridgeHelper.getOrCreateDocumentProperties(cat);
		GenericDialog searchDialog = new GenericDialog(frame, DOCUMENT_PROPERTIES, is, docProperties);
		searchDialog.setHelpId(DOCUMENT_PROPERTIES);

		final boolean readOnly = cat.isReadOnly();

		if(readOnly)
			SwingUtils.setEditable(searchDialog, true);

		if(searchDialog.showDialog() && (!readOnly)) {
			Map updatedPropertiesMap = (Map) searchDialog.getComponentObject();
			CartridgeHelper.setDocumentProperties(cat, updatedPropertiesMap);
			fireModified(cat);
		}		
	}

	/**
	 * Handles the two link paths produced by getSimpleInfo: "/properties" opens the properties
	 * dialog and "/changelog" shows the Change Log window.
	 */
	public void showProperties(IDesignElement elm, String prop) {
		if(prop.equals("/properties")) {
			onDocumentProperties();
		}

		if(prop.equals("/changelog")) {
			mainWindow.showWindow("Change Log", true);
		}
	}
	
	/**
	 * Only service elements that other nodes depend on ask for confirmation; everything else, and
	 * any element with no owning cartridge, may be deleted without a prompt.
	 */
	public boolean canDelete(IDesignElement elm) {
		Cartridge car = getCartridge(elm);
		if(elm instanceof ServiceElement && car != null) {
			List depList = car.findDependencies((ServiceElement) elm);
			if(depList.size() > 0) {
				IDesignElement parentElm = elm.getParent();
				int option = JOptionPaneExt.showConfirmDialog(frame, 
					elm.getName() + " is referenced (used) by other nodes.\n" +
					"Are you sure you want to delete '" + elm.getName() + "' from '" + 
					parentElm.getName() + "'?",
					"Confirm Delete", 
					JOptionPane.YES_NO_OPTION);

				if(option != JOptionPane.YES_OPTION) {
					return false;
				}
			}
		}
		
		return true;
	}

	/**
	 * Any value starting with "2", such as "2.5", turns on 2.x compatibility; the default "3.0"
	 * and every other value turn it off.
	 */
	public void initConfig() {
		String value = config.getSection("General").getKeyValue(
			"Compatibility", "3.0");
	
		if(value.startsWith("2"))
			this.compatibleWith2  = true;
		else
			this.compatibleWith2  = false;
	}

	public void exitUI() {
		formulaSupport.exit();
	}
	
	private Cartridge getCartridge(IDesignElement elm) {
		return cartridgePerspective.getCartridge(elm);
	}

	/**
	 * Creates an internal message, first through the context provider's message selection when
	 * available and otherwise from a typed name. The new message is refreshed, selected and
	 * expanded in the explorer only if one was created.
	 */
	private void onNewInternalMessage() {
		Cartridge cat = getCurrentCartridge();
		if(getCurrentCartridge() == null)
			return;

		IDesignElement selElm = explorer.getSelectedElement();
		GroupDesignElement groupElm = ComposerUtils.getAddableElement(cat, selElm, explorer.getSelectedNode());
		if(groupElm != null) {
			InternalMessage bt = null;

			CartridgeContextProvider cartridgeContextProvider = getCartridgeContextProvider();

			if(cartridgeContextProvider != null) {
				InternalMessageProvider provider =
					cartridgeContextProvider.getInternalMessageProvider(selElm);
				
				if(provider != null) {
					IMessage message = provider.selectMessage(selElm, true);
					if(message != null) {
						// The provider's bytes are read into the new message by
						// repositoryMessageToBusinessTransaction after it is added to the group;
						// null bytes fall through to the name prompt.
						byte[] internalMessageBytes  = provider.toInternalMessage(selElm, message);
						if(internalMessageBytes != null) {
							bt = Cartridge.createInternalMessage(cat, "dummy");
							if(compatibleWith2)
								bt.getOrCreateTriggers();
							
							groupElm.addElement(bt);
							repositoryMessageToBusinessTransaction(internalMessageBytes, bt);
						}
					}
				}
			}
			
			// Reached when there is no provider, the user picked no message or no bytes came back;
			// an empty or cancelled name creates nothing.
			if(bt == null) {
				String name = JOptionPaneExt.showInputDialog(frame, 
					"Enter Internal Message Name ", 
					"New Internal Message", 
					"Creating an Internal Message", 
					JOptionPane.QUESTION_MESSAGE);
			
				if(StringUtils.isNotEmpty(name)) {
					bt 	= Cartridge.createInternalMessage(cat, name);
					if(compatibleWith2)
						bt.getOrCreateTriggers();
					
					groupElm.addElement(bt);
				}
			}
			
			if(bt != null) {
				explorer.updateNode(groupElm, false);
				explorer.select(bt);
				explorer.expand(bt);
			}
		}
	}

	/**
	 * Only the first registered provider is used; null when none is registered.
	 */
	private CartridgeContextProvider getCartridgeContextProvider() {
		CartridgeContextProvider cartridgeContextProvider = null;
		List providers =	cartridgeDesigner.getCartridgeContextProviders();
		if(providers.size() > 0) {
			cartridgeContextProvider = (CartridgeContextProvider) providers.get(0);
		}
		return cartridgeContextProvider;
	}

	/**
	 * Reads the XML bytes into the given message using the designer's "xml" serializer and a
	 * serialization context for that message. A SerialException is printed to standard error and
	 * the message keeps whatever was read so far.
	 */
	void repositoryMessageToBusinessTransaction(byte[] internalMessageBytes, InternalMessage bt) {
		if(internalMessageBytes != null) {
			SerializationContext cxt =
				cartridgeDesigner.createSerializationContext(bt);

			DesignElementXML serializer =
				(DesignElementXML) (Object)
				cartridgeDesigner.getDesignElementSerialManager().getDesignElementSerializer(bt, "xml");

			try {
				serializer.read(bt, new ByteArrayInputStream(internalMessageBytes), cxt);
			} catch (SerialException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Mounts a single chosen directory as a DirectoryDesignElement under the addable group; the
	 * chooser allows only directories and one selection.
	 */
	private void OnMountDirectory() {
		Cartridge cart = getCurrentCartridge();
		if(cart == null)
			return;

		IDesignElement selElm = explorer.getSelectedElement();
		GroupDesignElement groupElm = ComposerUtils.getAddableElement(cart, selElm, explorer.getSelectedNode());
		if(groupElm == null)
			return;

		FileSelector chooser = FileChooserUtils.getFileChooser(getCurrentCartridge(), FileSelector.OPEN_DIALOG,
				"Select Directory");
		
		chooser.setHelpId("Mounting a Directory");
		chooser.setMultiSelectionEnabled(false);
		chooser.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY);

		if(chooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
			String pathName = chooser.getSelectedFile().getAbsolutePath();

			DirectoryDesignElement dde = new DirectoryDesignElement(pathName);
			groupElm.addElement(dde);
			explorer.updateNode(groupElm, false);
			explorer.select(dde);
			explorer.expand(dde);
		}
	}

	/**
	 * Creates a mapping between the normalized formats of two internal messages chosen by name,
	 * attached to the selected internal message. Names are matched case-insensitively, so when two
	 * messages differ only in case the later one in the list wins.
	 */
	private void onNormalizedMapping() {
		Cartridge cat = getCurrentCartridge();
		if(cat == null)
			return;

		IDesignElement selElm = explorer.getSelectedElement();
		InternalMessage trade;
		if(selElm instanceof InternalMessage) {
			trade = (InternalMessage) selElm;
		} else {
			return;
		}

		List internalMessages = cat.getInternalMessages();

		int btCount = internalMessages.size();
		String[] normalizedFormatArray = new String[btCount];
		InternalMessage tempBT = null;
		MessageNormalizedFormat srcNf = null;
		MessageNormalizedFormat destNf = null;
		for (int i = 0;i < internalMessages.size();i++)
		{
			tempBT = (InternalMessage) internalMessages.get(i);
			normalizedFormatArray[i] = tempBT.getInternalMessageName();
		}
		NormalizedObjectMappingDialog nmDlg = new NormalizedObjectMappingDialog(frame, "Internal Format Mapping", true,
													normalizedFormatArray,trade.getInternalMessageName());
			
		if (nmDlg.isOK())
		{
			String sourceName = nmDlg.getSelectedSourceNormalizedFormat();
			String destName = nmDlg.getSelectedDestinationNormalizedFormat();
			// The names are compared exactly here, while the lookup below ignores case.
			if(sourceName.equals(destName)) {
				DetailMessagePane.showMessageDialog(frame, "Cannot map to the same format. Source and destination must be distinct.", 
					"Unsupported Mapping", DetailMessagePane.ERROR_MESSAGE);
				return;
			}
			
			for (int i = 0;i < internalMessages.size();i++)
			{
				tempBT = (InternalMessage) internalMessages.get(i);
				if(tempBT.getInternalMessageName().equalsIgnoreCase(sourceName))
				{
					srcNf = tempBT.getNormalizedFormat();
				}
				if(tempBT.getInternalMessageName().equalsIgnoreCase(destName))
				{
					destNf =  tempBT.getNormalizedFormat();
				}
			}
			// Rule name is "MAPNO" + source + "2" + destination, e.g. "Trade" and "Order" give
			// "MAPNOTrade2Order".
			String ruleName = "MAPNO" + sourceName + "2" + destName;
			NormalizedObjectMappingFormat nomf = new NormalizedObjectMappingFormat(ruleName, srcNf, destNf);
			nomf.setParent(trade);
			nomf.setRuleName(ruleName);
			trade.addNormalizedMappingFormat(nomf);
			explorer.updateNode(trade, false);
			explorer.select(nomf);
			explorer.expand(nomf);
		}
	}
	
     /**
      * Flips the read-only flag of the reference that points at the selected referenced cartridge;
      * only applies when the cartridge sits directly under a References node.
      */
     private void editReferencedCartridge() {
		IDesignElement designElement = explorer.getSelectedElement();
		if(isReferenceElement(designElement) && designElement instanceof Cartridge) {
			Cartridge cartridge = (Cartridge) designElement;
			IDesignElement parent = cartridge.getParent();
			if(parent instanceof References) {
				References references = (References) parent;
				Reference reference = references.findReference(cartridge);
				reference.setReadonly(!reference.isReadonly());
			}
		}
	}

	
	private void onOpenReferencedCartridge() {
		IDesignElement designElement = explorer.getSelectedElement();
		if(isReferenceElement(designElement) && designElement instanceof Cartridge) {
			Cartridge cartridge = (Cartridge) designElement;
			String fileName = cartridge.getCartridgeFileName();
			application.open(fileName);
		}
	}

	/**
	 * Opens the selected reference's cartridge; a Reference is first replaced by the element it
	 * points at. Under a project root the cartridge is opened as a project element, falling back
	 * to a plain application open when that does not yield a Cartridge.
	 */
	private void onOpenReferencedCartridgeInProject() {
		IDesignElement rootElement = explorer.getRootElement();
		IDesignElement designElement = explorer.getSelectedElement();
		if(isReferenceElement(designElement)) {
			if(designElement instanceof Reference) {
				designElement = ((Reference)designElement).getReferenceElement();
			}
			
			if(designElement instanceof Cartridge) {
				Cartridge cartridge = (Cartridge) designElement;				
				String fileName = cartridge.getCartridgeFileName();
				if(rootElement instanceof VolanteProject) {
					IDesignElement newElement = application.getMainWindow().openDesignElement(
						new DesignerElementReference(fileName, cartridge.getName()), null, null);
					if(newElement == null || !(newElement instanceof Cartridge)) {
						application.open(fileName);
					}
				} else {
					application.open(fileName);
				}
			}
		}
	}
	
	/**
	 * An element counts as a reference when it is a Reference or carries the "reference-parent"
	 * transient property; null is never a reference.
	 */
	private boolean isReferenceElement(IDesignElement designElement) {
		if(designElement != null) {
			if(designElement instanceof Reference)
				return true;
			
			Object parent = designElement.getTransientProperty("reference-parent");
			if(parent != null)
				return true;
		}
		
		return false;
	}

	/**
	 * Refreshes references by saving the cartridge to a temporary file and opening it again, which
	 * resolves references anew, then swaps the reloaded contents into the existing cartridge
	 * object. The explorer's expanded paths are captured first and restored after the node
	 * rebuild.
	 */
	private void onReloadReferences() {
	    Cartridge cat = getCurrentCartridge();
	    if(cat == null)
	        return;
	    
	    String fileName = cat.getCartridgeInfo().getCartridgeFileName();
		// For a cartridge saved as "orders.car" the temporary copy is "orders.car.tmp"; it is
		// deleted after a successful reopen.
		String tmpFileName = fileName + ".tmp";
		ExplorerPanel explorerPanel = (ExplorerPanel) explorer;		
		List expanded = explorerPanel.getExpandedPaths();

		try {
			// Consistency errors stop the save with their own message: there is nothing to reopen.
			if (!cartridgePerspective.saveCartridge(cat, tmpFileName))
				return;
			
			Cartridge cartridge = cartridgePerspective.
				openCartridge(cat.getParent(), tmpFileName); 

			if(cartridge != null) {
				cat.replaceContents(cartridge);
				((CartridgeFunctionManager) cat.getCartridgeFunctionManager()).setPrepared(false);
				explorerPanel.updateNode(cat, true);
				explorerPanel.expandPaths(expanded);			
			}

			new File(tmpFileName).delete();
			mainWindow.setStatusText("Cartridge References Updated.");			
		} catch(SerialException e) {
			DetailMessagePane.showDetailErrorMessage(frame, "Unable to save cartridge\n" + 
				e.getMessage(), "Save Error",e);
		} catch(IOException e) {
			DetailMessagePane.showDetailErrorMessage(frame, "Unable to save cartridge\n" + 
						e.getMessage(), "Save Error", e);
		} finally {
			// Runs on every path, including errors, so the cartridge ends with its original file
			// name whatever name the temporary save left behind.
			cat.setCartridgeFileName(fileName);
		}	
	}

	/**
	 * The rename runs through stopEditingAndInvoke so any open cell editor is closed before the
	 * name changes; an empty or cancelled input leaves the name unchanged.
	 */
	void onRename() {
		final Cartridge cat = getCurrentCartridge();
		if(cat == null)
			return;

		final IDesignElement selElm = explorer.getSelectedElement();
		String oldName = selElm.getName();
		final String name = (String) JOptionPaneExt.showInputDialog(frame, 
				"Enter New Name", 
				"Rename", 
				"Renaming Validation Rules Node", 
				JOptionPane.QUESTION_MESSAGE,
				null, null, oldName);

		if(StringUtils.isNotEmpty(name)) {
			application.getMainWindow().stopEditingAndInvoke(new Runnable() {
				public void run() {
					// Marks the element modified before setting the name, then refreshes only its
					// node.
					fireModified(selElm);
					selElm.setName(name);
					mainWindow.getExplorerWindow().updateNode(selElm, false);
				}
			});
		}
	}

	/**
	 * Fires the modified event only on the first change; an element already flagged modified is
	 * left alone, so repeated edits do not send repeated events.
	 */
	void fireModified(IDesignElement element) {
		if(!element.isNodeModifiedIgnoreChild()) {
			element.setNodeModified(true);
			application.getMainWindow().fireDesignElementModified(element);
		}
	}

	/**
	 * Requires the selection to be an ExternalMessage, as the cast fails otherwise;
	 * ExternalToInternalMapper does the conversion and the external message is then marked
	 * modified.
	 */
	void onConvertToInternalMessageAction() {
		Cartridge cat = getCurrentCartridge();
		IDesignElement selElm = explorer.getSelectedElement();
		ExternalMessage externalMessage = (ExternalMessage) selElm;
		ExternalToInternalMapper.map(cat, externalMessage, application);
		fireModified(selElm);
	}

	/**
	 * Adds a named validation to the selected internal message, external message or stand-alone
	 * validation. A cancelled dialog or a blank name, such as "   ", adds nothing.
	 */
	void onNewMessageChildValidation() {
		Cartridge cat = getCurrentCartridge();
		if(cat == null)
			return;

		String name = JOptionPaneExt.showInputDialog(frame, 
				"Name ", 
				"New Validation", 
				"Adding Validation", 
				JOptionPane.QUESTION_MESSAGE);

		if(name != null) {
			if(name.trim().length() == 0)
				return;

			IDesignElement selElm = explorer.getSelectedElement();
			IDesignElement newValidation = null;

			if(selElm instanceof InternalMessage) {
				InternalMessage ex = (InternalMessage) selElm;
				// Internal messages take the name at creation; the other two types get it set
				// right after their validation is created.
				newValidation = ex.addValidation(name);
			} else if(selElm instanceof ExternalMessage) {
				ExternalMessage ex = (ExternalMessage) selElm;
				newValidation = ex.addValidation();
				newValidation.setName(name);
			} else if(selElm instanceof StandAloneMessageValidation) {
				StandAloneMessageValidation ex = (StandAloneMessageValidation) selElm;
				newValidation = ex.addValidation();
				newValidation.setName(name);
			}
			
			explorer.updateNode(selElm, false);
			explorer.select(newValidation);
			explorer.expand(newValidation);
		}
	}

	/**
	 * Adds a named processing rule, only when an internal message is selected; blank or cancelled
	 * names are ignored.
	 */
	void onNewInternalMessageProcessing() {
		Cartridge cat = getCurrentCartridge();
		if(cat == null)
			return;

		String name = JOptionPaneExt.showInputDialog(frame, 
				"Name ", 
				"New Processing Rules", 
				"Adding Processing", 
				JOptionPane.QUESTION_MESSAGE);

		if(name != null) {
			if(name.trim().length() == 0)
				return;

			IDesignElement selElm = explorer.getSelectedElement();
			if(selElm instanceof InternalMessage) {

				InternalMessage ex = (InternalMessage) selElm;
				BusinessProcessingRule businessProcessingRule = ex.addProcessing(name);
				explorer.updateNode(selElm, false);
				explorer.select(businessProcessingRule);
				explorer.expand(businessProcessingRule);
			}
		}
	}

	/**
	 * Upgrades a standard message to a version picked from its catalog. Non-standard messages and
	 * messages without a catalog get an error; the load happens only after the user confirms with
	 * OK.
	 */
	private void onChangeVersion() {
		Cartridge cat = getCurrentCartridge();
		if(cat == null)
			return;

		IDesignElement elm = explorer.getSelectedElement();
		if(!(elm instanceof IMessage))
			return;

		final IMessage message = (IMessage) elm;
		if(!message.isStandardMessage()) {
			showNonStandardMessage(elm);
			return;
		} 

		final IMessageCatalog catalog = getMessagCatalog(message);
		if(catalog == null) {
			showNonStandardMessage(elm);
			return;
		}

		final MessageFormatInfo newInfo = getNewVersion(message, catalog, false);
		if(newInfo == null)
			return;

		if(JOptionPane.showConfirmDialog(getFrame(), 
			"The message will be upgraded to the specified version.\n" +
			"This may have impact on the mappings and other dependent entities.\n\n" +
			"Are you sure you want to upgrade?",
			"Version Compatibility", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
			return;

		// Loading inside stopEditingAndInvoke closes open editors before the message content is
		// replaced; load errors are shown rather than thrown.
		mainWindow.stopEditingAndInvoke(new Runnable() {
			public void run() {
				try {
					catalog.loadMessage(message, newInfo, cartridgePerspective.
						createSerializationContext0((IDesignElement) message));
					fireModified(elm);
				} catch (SerialException e) {
					DetailMessagePane.showDetailErrorMessage(getFrame(), "Message import error", e);
				}
			}
		});
	}

	/**
	 * Same checks as onChangeVersion, but instead of loading the chosen version it runs an
	 * integrity check of the selected element against it.
	 */
	private void onCompareVersion() {
		Cartridge cat = getCurrentCartridge();
		if(cat == null)
			return;

		IDesignElement elm = explorer.getSelectedElement();
		if(!(elm instanceof IMessage))
			return;

		IMessage message = (IMessage) elm;
		if(!message.isStandardMessage()) {
			showNonStandardMessage(elm);
			return;
		} 

		IMessageCatalog catalog = getMessagCatalog(message);
		if(catalog == null) {
			showNonStandardMessage(elm);
			return;
		}

		MessageFormatInfo newInfo = getNewVersion(message, catalog, false);
		if(newInfo == null)
			return;

		onVerifyIntegrity(newInfo);
	}

	/**
	 * Internal messages find their catalog through the context provider registered for the
	 * message's standard; external messages use the designer's catalog for that standard. Other
	 * messages, and internal messages with no provider, give null.
	 */
	private IMessageCatalog getMessagCatalog(IMessage message) {
		MessageFormatInfo messageInfo = message.getMessageFormatInfo();
		IMessageCatalog catalog = null;

		if(message instanceof InternalMessage) {
			CartridgeContextProvider contextProvider =
				cartridgeDesigner.getCartridgeContextProvider(message.getStandard());
			
			if(contextProvider != null) {
				IDesignElement elm = (IDesignElement) message;
				InternalMessageProvider provider = 
					contextProvider.getInternalMessageProvider(elm);
				catalog = provider.getMessageCatalog(elm);
			}
		} 

		if(message instanceof ExternalMessage) {
			catalog = cartridgeDesigner.getMessageCatalog(messageInfo.getStandard());
		}
		return catalog;
	}

	private void showNonStandardMessage(IDesignElement elm) {
		String toDisp = elm.getDisplayName() + " is not based on a standard message. Version cannot be changed";
		DetailMessagePane.showDetailErrorMessage(getFrame(), toDisp, "Non-standard message");
	}

	/**
	 * Lists the catalog's versions that match this message and lets the user pick one, returning
	 * its format info, or null on cancel or when the catalog has no matches.
	 */
	private MessageFormatInfo getNewVersion(IMessage message, IMessageCatalog catalog, boolean onlyDifferent) {
		MessageFormatInfo formatInfo = message.getMessageFormatInfo();
		String currentVersion = formatInfo.getStandardVersion();
		String currentReleaseQualifier = formatInfo.getStandardReleaseQualifier();

		// The version name is cleared on the format info before it serves as the match key for
		// getMatchingMessages.
		formatInfo.setVersionName(null);
		MessageFormatInfo[] formatInfos = catalog.getMatchingMessages(formatInfo);		
		List newVersionList = new ArrayList();

		for(int i = 0; i < formatInfos.length; i++) {
			MessageFormatInfo info = formatInfos[i];

			// With onlyDifferent false every match is listed, which is what both callers pass.
			// With true, a match is dropped only when version and a non-empty release qualifier
			// both equal the current ones: current "2.0"/"R1" drops "2.0"/"R1" but keeps
			// "2.0"/"R2"; an empty current qualifier keeps everything.
			if(!onlyDifferent || (!StringUtils.equals(currentVersion, info.getStandardVersion()) || 
				(!StringUtils.isNotEmpty(currentReleaseQualifier)) || 
				(!StringUtils.equals(currentReleaseQualifier, info.getStandardReleaseQualifier()))))
				
				newVersionList.add(info.getStandardVersion());
		}

		if(newVersionList.size() == 0) {
			DetailMessagePane.showDetailErrorMessage(getFrame(), "No other versions of the message '" +  formatInfo.getStandardName() +
			"' is available in message library");
			return null;
		}

		String[] versionNames = (String[]) newVersionList.toArray(new String[newVersionList.size()]);
		Object newVersion = JOptionPaneExt.showInputDialog(getFrame(), "Version", "Select Version", 
				"Upgrading Message Version",
				JOptionPane.QUESTION_MESSAGE,
				null,
				versionNames,
				currentVersion);
		
		// The first catalog entry whose version equals the chosen name is returned, so entries
		// sharing a version string resolve to the earliest one.
		if(newVersion != null) {
			for(int i = 0; i < formatInfos.length; i++) {
				MessageFormatInfo info = formatInfos[i];
				if(info.getStandardVersion().equals(newVersion))
					return info;
			}
			return null;
		} else {
			return null;
		}
	}

	private void onVerifyIntegrity() {
		onVerifyIntegrity(null);
	}

	/**
	 * Runs the integrity check from the selected element down; compareWith, when given, replaces
	 * the version used for the selected element only. The diff frame opens only when the tree
	 * recorded something.
	 */
	private void onVerifyIntegrity(MessageFormatInfo compareWith) {
		Cartridge cat = getCurrentCartridge();
		if(cat == null)
			return;

		IDesignElement selElm = explorer.getSelectedElement();
		IntegrityTree tree = new IntegrityTree();

		checkIntegrity(selElm, compareWith, true, tree);
		if(tree.isHasDiffs()) {
			DiffUtility diffUtility = new DiffUtility();
			diffUtility.setApplication(application, cartridgeDesigner.getDesigner());
			DiffFrame frame = diffUtility.diffElementsShowUI(tree.getRoot(), selElm, tree.getCompoundDiffManager());
			frame.setTitle("Integrity Violations");
		}
	}

	/**
	 * Messages, cartridges and input/output formats are the only types visited by the integrity
	 * walk.
	 */
	boolean canCheckIntegrity(IDesignElement elm) {
		if(elm instanceof InternalMessage || elm instanceof Cartridge || 
			elm instanceof ExternalMessage || 
			elm instanceof InputFormat || 
			elm instanceof OutputFormat) {
			return true;
		}

		return false;
	}

	/**
	 * Only external messages whose standard has a catalog in the designer can change version.
	 */
	boolean canChangeVersion(IDesignElement elm) {
		if(elm instanceof ExternalMessage) {
			ExternalMessage message = (ExternalMessage) elm;
			MessageFormatInfo messageInfo = message.getMessageFormatInfo();
			IMessageCatalog catalog = cartridgeDesigner.getMessageCatalog(messageInfo.getStandard());
			if(catalog != null) 
				return true;
			else 
				return false;
		}
		
		return false;
	}

	/**
	 * For a standard message, loads the standard from the catalog, diffs it against the element
	 * and adds the filtered result to the tree; a message that is not standard, or whose standard
	 * cannot be loaded, is recorded as a "No standard" entry. Non-message elements, such as
	 * cartridges, only pass the walk to their children.
	 */
	private void checkIntegrity(IDesignElement elm, MessageFormatInfo messageInfoCompareWith, boolean includeChild, IntegrityTree tree) {
		if(elm instanceof IMessage) {
			IMessage message = (IMessage) elm;
			if(!message.isStandardMessage()) {
				String toDisp = elm.getDisplayName() + " is not based on a standard message";
				tree.addStandardNotFound(elm, toDisp);
			} else {
				MessageFormatInfo thisMessageInfo = message.getMessageFormatInfo();
				// Without an explicit target each message is compared with its own recorded format
				// info.
				if(messageInfoCompareWith == null)
					messageInfoCompareWith = thisMessageInfo;

				IMessageCatalog catalog = getMessagCatalog(message);
				IMessage standard = loadStandardMessage(catalog, messageInfoCompareWith);

				if(standard != null) {
					// For internal messages the loaded standard is converted through the provider
					// into an InternalMessage, so both sides of the diff have the same element
					// type.
					if(message instanceof InternalMessage) {
						CartridgeContextProvider contextProvider =
							cartridgeDesigner.getCartridgeContextProvider(message.getStandard());
						
						if(contextProvider != null) {
							InternalMessageProvider provider = 
								contextProvider.getInternalMessageProvider(elm);
							byte[] internalMessageBytes = provider.toInternalMessage(elm, standard);
							InternalMessage bt = new InternalMessage("dummy");
							repositoryMessageToBusinessTransaction(internalMessageBytes, bt);
							standard = bt;
						}					
					} 
									
					DiffUtility diffUtility = new DiffUtility();
					diffUtility.setApplication(application, (DesignerUI) cartridgeDesigner.getDesigner());
					DesignElement standardElement = (DesignElement) standard;

					DiffMessageManager diffMessageManager = diffUtility.diffElements(standardElement, elm);
					DiffFilter filter = catalog.getMessageDiffValidator();
					// A difference is kept when either filter accepts it: the simple integrity
					// filter or the catalog's own validator.
					diffMessageManager.setFilter(new OrFilter(new SimpleIntegrityFilter(), filter));
					tree.addIntegrityCheck(standardElement, elm, diffMessageManager);
				} else {
					String toDisp = elm.getDisplayName() + " unable to the load standard message '" + 
						messageInfoCompareWith.toDetailedString() + "'";
					tree.addStandardNotFound(elm, toDisp);
				}
			}
		}
		
		
		// Only children that pass canCheckIntegrity are visited, and each compares with its own
		// version; a message nested inside a folder is therefore not reached from its cartridge.
		if(includeChild) {
			for(int i = 0; i < elm.getChildCount(); i++) {
				IDesignElement child = elm.getChild(i);
				if(canCheckIntegrity(child)) {
					checkIntegrity(child, null, includeChild, tree);
				}
			}
		}
	}

	/**
	 * Returns null when the info is not a standard message, the catalog is null or loading throws;
	 * a failure is logged with the info at error level and the exception at debug level.
	 */
	private IMessage loadStandardMessage(IMessageCatalog catalog, MessageFormatInfo messageInfo) {
		if(!messageInfo.isStandardMessage())
			return null;

		if(catalog == null)
			return null;

		try {
			IMessage standardMessage = catalog.
				loadMessage(messageInfo, cartridgePerspective.
					createSerializationContext0(getCurrentCartridge()));
			return standardMessage;
		} catch (Exception e) {
			log.error("Error loading message from catalog " + messageInfo);
			log.debug("Catalog Error " + e);
		}

		return null;
	}

	/**
	 * When the References node has exactly one child, the reference just added is its first, so
	 * the whole cartridge node is refreshed for the References node to appear; the node is then
	 * looked up again and refreshed, and the referenced element is selected.
	 */
	void refreshExplorerAfterReference(Cartridge cat, Reference reference) {
		References refs = getReferencesElement(cat);
		if(refs.getChildCount() == 1) {
			explorer.updateNode(cat, true);
		} 

		refs = getReferencesElement(cat);
		explorer.updateNode(refs, true);
		explorer.select(reference.getReferenceElement());
		explorer.expand(refs);
	}

	/**
	 * Gets or creates the cartridge's Resources element and selects it; refreshing the cartridge
	 * node makes a newly created one visible.
	 */
	private void onNewResource() {
		Cartridge cat = getCurrentCartridge();
		if(cat == null)
			return;

		Resources res = cat.getOrCreateResources();
		explorer.updateNode(cat, false);
		explorer.select(res);
	}

	/**
	 * Returns the first direct References child of the cartridge, or null when it has none.
	 */
	private References getReferencesElement(Cartridge cat) {
		for(int i = 0; i < cat.getChildCount(); i++) {
			IDesignElement child = cat.getChild(i);
			if(child instanceof References) 
				return (References) child;
		}
		return null;
	}

	/**
	 * Creates a persistence manager on the selected internal message with the two options chosen
	 * in the dialog, then expands and selects the new manager.
	 */
	private void onCreatePersistenceManager() {
		Cartridge cat = getCurrentCartridge();
		if(cat == null)
			return;
		IDesignElement selElm = explorer.getSelectedElement();
		if(selElm instanceof InternalMessage) {
			InternalMessage trade = (InternalMessage) selElm;
			
			PersistenceManagerCreateOptionsPanel createOptionsPanel = new PersistenceManagerCreateOptionsPanel();
			JVDialog dlg = new JVDialog(frame, "Create Persistence Designer", createOptionsPanel);
			dlg.setSize(450, 300);
			if(dlg.showDialog()) {
				trade.createPersistenceManager(createOptionsPanel.isPersistASXML(), createOptionsPanel.isIncludeShreddedFields());
				explorer.updateNode(trade, false);
				explorer.expand(trade.getPersistenceManager());
				explorer.select(trade.getPersistenceManager());
			}
		}
	}
	
	/**
	 * Removes the persistence manager only after a Yes confirmation; other selections are ignored.
	 */
	private void onRemovePersistenceManager() {
		Cartridge cat = getCurrentCartridge();
		if(cat == null)
			return;
		
		IDesignElement selElm = explorer.getSelectedElement();
		if(selElm instanceof InternalMessage) {
			int option = JOptionPane.showConfirmDialog(frame, 
			"Are you sure you want to remove the Persistence Designer from '" + 
			selElm.getName() + "'?",
			"Confirm Remove", JOptionPane.YES_NO_OPTION);

			if(option != JOptionPane.YES_OPTION)
				return ;
			
			InternalMessage trade = (InternalMessage) selElm;
			trade.removePersistenceManager();
			explorer.updateNode(trade, false);
		}
	}

	
	private void onVersionInfo() {
		DesignerVersionInfoPanel dlg = new DesignerVersionInfoPanel(cartridgeDesigner, frame);
		JVDialog jvDialog = new JVDialog(frame, "Version Info", dlg);
		jvDialog.setCancelButtonText("Close");
		jvDialog.setOKButtonVisible(false);
		jvDialog.showDialog();
	}

	/**
	 * Each action class below sets its label, icon and help id and forwards actionPerformed to one
	 * handler of the enclosing instance.
	 */
	class CheckForUpdatesAction extends ExtendedAction {
		CheckForUpdatesAction() {
			super("Check for Updates ...", ImageUtils.getImage("/images/updates.gif", CartridgePerspectiveUI.class), '\0');
			setHelpId("Check for Updates");
		}
		
		public void actionPerformed(ActionEvent e) {
			checkForUpdates();
		}
	}

	class PrepareDistributionAction extends ExtendedAction {
		PrepareDistributionAction() {
			super("My Downloads ...", ImageUtils.getImage("/images/download.gif", CartridgePerspectiveUI.class), '\0');
			setHelpId("My Downloads");
		}
		
		public void actionPerformed(ActionEvent e) {
			prepareDistribution();
		}
	}
	
	class FileNewBusinessTransactionAction extends ExtendedAction {
		FileNewBusinessTransactionAction() {
			super("New Internal Message ...", getAddIcon("/images/new_bt_24.gif"), '\0');
			setDisabledIcon(getImage("/images/new_bt_24_disabled.gif"));
			setHelpId("Creating an Internal Message");
		}

		public void actionPerformed(ActionEvent e) {
			onNewInternalMessage();
		}
	}

	class FileNewResourceAction extends ExtendedAction {
		FileNewResourceAction() {
			super("Add Resources", getAddIcon("/images/resources.gif"), '\0');
			setHelpId("Adding Resources");
		}

		public void actionPerformed(ActionEvent e) {
			onNewResource();
		}
	}

	class MountDirectoryAction extends ExtendedAction {
		MountDirectoryAction() {
			super("Mount Directory", "/images/directory.gif");
			setHelpId("Mount Directory");
		}

		public void actionPerformed(ActionEvent e) {
			OnMountDirectory();
		}
	}

	class NewReferenceAction extends ExtendedAction {
		NewReferenceAction() {
			super("New Reference ...", getAddIcon("/images/references.gif"), '\0');
			setHelpId("Adding Cartridge Reference");
		}

		public void actionPerformed(ActionEvent e) {
			onNewReference();
		}
	}

	
	class ReloadReferenceAction extends ExtendedAction {
		ReloadReferenceAction() {
			super("Refresh References ...", getAddIcon("/images/references.gif"), '\0');
			setHelpId("Refreshing Cartridge Reference");
		}

		public void actionPerformed(ActionEvent e) {
			onReloadReferences();
		}
	}

	class OpenReferenceAction extends ExtendedAction {
		OpenReferenceAction() {
			super("Open Referenced Cartridge", getAddIcon("/images/references.gif"), '\0');
			setHelpId("Open Referenced Cartridge");
		}

		public void actionPerformed(ActionEvent e) {
			onOpenReferencedCartridgeInProject();
		}
	}

	class ToggleEditReferenceAction extends ExtendedAction {
		ToggleEditReferenceAction() {
			super("Edit Referenced Cartridge", getAddIcon("/images/references.gif"), '\0');
			setHelpId("Edit Referenced Cartridge");
		}

		public void actionPerformed(ActionEvent e) {
			editReferencedCartridge();
		}
	}
	
	class FileNewFolderAction extends ExtendedAction {
		FileNewFolderAction() {
			super("New Folder ...", getAddIcon("/images/folder.png"), '\0');
			setHelpId("Adding a Folder");
		}

		public void actionPerformed(ActionEvent e) {
			onCreateNewFolder();
		}
	}

		
	class NewMappingAction extends ExtendedAction {
		NewMappingAction() {
			super("New Mapping ...", getAddIcon("/images/map.gif"), '\0');
			setHelpId("Creating a Message Mapping");
		}

		public void actionPerformed(ActionEvent e) {
			onCreateNewMapping();
		}
	}

	class NewValidationAction extends ExtendedAction {
		NewValidationAction() {
			super("New Validation ...", getAddIcon("/images/validation.gif"), '\0');
			setHelpId("Creating Message Validation");
		}

		/**
		 * Selecting an internal or external message adds a child validation to it; any other
		 * selection creates a stand-alone validation in the addable group.
		 */
		public void actionPerformed(ActionEvent e) {
			IDesignElement selectedElement = explorer.getSelectedElement();
			if(selectedElement instanceof InternalMessage ||
			  selectedElement instanceof ExternalMessage) {
				(new CreateChildValidationRuleAction()).actionPerformed(e);
			} else {
				onCreateNewValidation();
			}
		}
	}
	
	class NewExternalMessageAction extends ExtendedAction {
		NewExternalMessageAction() {
			super("New External Message ...", getAddIcon("/images/new_input_24.gif"), '\0');
			setDisabledIcon(getImage("/images/new_input_24_disabled.gif"));
			setHelpId("Creating an External Message Node");
		}

		public void actionPerformed(ActionEvent e) {
			onCreateNewExternalMessage();
		}
	}

	class NewInputFormatAction extends ExtendedAction {
		NewInputFormatAction() {
			super("New Input Format ...", "/images/new_input_24.gif");
			setDisabledIcon(getImage("/images/new_input_24_disabled.gif"));			
		}

		public void actionPerformed(ActionEvent e) {
			onCreateNewInputFormat();
		}
	}

	class NormalizedMappingWindowShowAction extends ExtendedAction {
		NormalizedMappingWindowShowAction() {
			super("Internal Message Mapping ...", 
				"/images/new_no_24.gif");
		}

		public void actionPerformed(ActionEvent e) {
			onNormalizedMapping();
		}
	}

	class ConvertToInternalMessageAction extends ExtendedAction {
		ConvertToInternalMessageAction() {
			super("Convert to Internal Message", 
				"/images/exceptionmessage.gif");
			setHelpId("Convert External To Internal Message");
		}

		public void actionPerformed(ActionEvent e) {
			onConvertToInternalMessageAction();
		}
	}
	
	class CreateChildValidationRuleAction extends ExtendedAction {
		CreateChildValidationRuleAction() {
			super("Validation", 
				"/images/validation.gif");
			setHelpId("Adding Validation");
		}

		public void actionPerformed(ActionEvent e) {
			onNewMessageChildValidation();
		}
	}

	class RenameAction extends ExtendedAction {
		RenameAction() {
			super("Rename", 
				"/images/validation.gif");
			setHelpId("Renaming Validation Rules Node");
		}

		public void actionPerformed(ActionEvent e) {
			onRename();
		}
	}
	
	class CreateProcessingRuleAction extends ExtendedAction {
		CreateProcessingRuleAction() {
			super("Processing", 
				"/images/processing.gif");
			setHelpId("Adding Processing Rule");
		}

		public void actionPerformed(ActionEvent e) {
			onNewInternalMessageProcessing();
		}
	}

	class CreatePersistenceManagerAction extends ExtendedAction {
		CreatePersistenceManagerAction() {
			super("Persistence Designer", "/images/pm.gif");
			setHelpId("Adding Persistence Designer");
		}

		public void actionPerformed(ActionEvent e) {
			onCreatePersistenceManager();
		}
	}
	
	class RemovePersistenceManagerAction extends ExtendedAction {
		RemovePersistenceManagerAction() {
			super("Remove Persistence Designer", "/images/pm.gif");
			setHelpId("Removing Persistence Designer");
		}

		public void actionPerformed(ActionEvent e) {
			onRemovePersistenceManager();
		}
	}
	
	class FileNewOutputFormatAction extends ExtendedAction {
		FileNewOutputFormatAction() {
			super("New Output Format ...", "/images/new_output_24.gif");
			setDisabledIcon(getImage("/images/new_output_24_disabled.gif"));						
		}

		public void actionPerformed(ActionEvent e) {
			onCreateNewOutputFormat();
		}
	}

    class DocumentPropertiesAction extends ExtendedAction {
		DocumentPropertiesAction() {
			super("Properties", EmptyIcon.DEFAULT, '\0');
			setHelpId(DOCUMENT_PROPERTIES);
		}
	
		public void actionPerformed(ActionEvent event) {
			onDocumentProperties();
		}
	
	}

	class VerifyIntegrityAction extends ExtendedAction {
		VerifyIntegrityAction() {
			super("Verify Integrity", EmptyIcon.DEFAULT, '\0');
			setHelpId("Verify Integrity");
		}
	
		public void actionPerformed(ActionEvent event) {
			onVerifyIntegrity();
		}
	
	}

	class ChangeVersionAction extends ExtendedAction {
		ChangeVersionAction() {
			super("Upgrade", EmptyIcon.DEFAULT, '\0');
			setHelpId("Upgrading Message Version");
		}
	
		public void actionPerformed(ActionEvent event) {
			onChangeVersion();
		}
	
	}

	class CompareVersionAction extends ExtendedAction {
		CompareVersionAction() {
			super("Compare", EmptyIcon.DEFAULT, '\0');
			setHelpId("Comparing Messages");
		}
	
		public void actionPerformed(ActionEvent event) {
			onCompareVersion();
		}
	
	}

	class HelpVersionInfoAction extends ExtendedAction {
		HelpVersionInfoAction() {
			super("Version Info ...", EmptyIcon.DEFAULT, '\0');
			setHelpId("Designer Version Info");
		}
	
		public void actionPerformed(ActionEvent event) {
			onVersionInfo();
		}
	
	}

    public IMainWindow getMainWindow() {
        return mainWindow;
    }

	/**
	 * Both cartridge lookups delegate: the current cartridge comes from the perspective, the root
	 * cartridge from the application's active cartridge.
	 */
	public Cartridge getCurrentCartridge() {
		return cartridgePerspective.getCurrentCartridge();
	}

	public Cartridge getRootCartridge() {
		return ComposerUtils.getActiveCartridge(application);
	}

	/**
	 * Looks up dependencies of the nearest service element in the root cartridge; with none a
	 * warning is shown, otherwise the matches are handed to the "Find" add-in to display.
	 */
	void findUsages(IDesignElement elm) {
		Cartridge car = getRootCartridge();
		List depList = car.findDependencies(getServiceElement(elm));
		if(depList.size() == 0) {
			DetailMessagePane.showMessageDialog(frame, elm.getName() + 
				" is not referenced (used) by other nodes.",
				"No usages", JOptionPane.WARNING_MESSAGE);

			return;
		} else {
			FindAddin findAddin = (FindAddin) application.getAddin("Find");
			findAddin.setMatchesComplete(depList);
		}
	}

	/**
	 * Returns the element itself if it is a ServiceElement, otherwise the nearest ancestor that is
	 * one, or null when the parent chain has none.
	 */
	ServiceElement getServiceElement(IDesignElement element) {
		IDesignElement elm = element;
		while(elm != null) {
			if(elm instanceof ServiceElement)
				return (ServiceElement) elm;
			elm = elm.getParent();
		}
		return null;
	}

	/**
	 * Resolves relative to this instance, unlike getImage, which resolves relative to
	 * CartridgePerspectiveUI.
	 */
	private Icon getAddIcon(String image) {
		return ImageUtils.getImage(image, this);
	}
	
	/**
	 * Collects integrity results for one check: loaded standards go under a read-only "Standards"
	 * root folder, and all diff managers, including one for misc messages, are combined in a
	 * CompoundMessageManager that the diff frame reads.
	 */
	class IntegrityTree {
		FolderDesignElement rootFolder = new FolderDesignElement("Standards");
		CompoundMessageManager compoundDiffManager = new CompoundMessageManager();
		boolean hasDiffs = false;
		private DiffMessageListenerImpl miscListener;

		/**
		 * The misc listener reports into the root folder and writes to the perspective's output
		 * stream; it is added to the compound manager first so its messages are included with the
		 * others.
		 */
		public IntegrityTree() {
			rootFolder.setReadWriteState(ReadWriteEnum.READ);
			rootFolder.setRoot(true);
			miscListener = new DiffMessageListenerImpl(rootFolder, cartridgePerspective.getOutputStream(), cartridgePerspective.getOutputStream());
			
			compoundDiffManager.add(miscListener);
		}
		
		public boolean isHasDiffs() {
			return hasDiffs;
		}

		/**
		 * Records a missing or unloadable standard as a NEW diff on the element with the given
		 * text, bracketing it with set/unset of the current element so the message is attached to
		 * that element.
		 */
		void addStandardNotFound(IDesignElement elm, String message) {
			miscListener.setCurrentElement(null, elm, false);
			miscListener.diffFound(DiffType.NEW, null, message, "No standard", null, null);
			miscListener.unsetCurrentElement(null, elm);
			hasDiffs = true;
		}

		public CompoundMessageManager getCompoundDiffManager() {
			return compoundDiffManager;
		}

		public void addIntegrityCheck(IDesignElement std, IDesignElement elm, DiffMessageManager diffMessageManager) {
			rootFolder.addElement(std);
			compoundDiffManager.add(diffMessageManager);
			hasDiffs = true; //either std elm added or the diff message added.
		}

		public IDesignElement getRoot() {
			return rootFolder;
		}
	}
}
