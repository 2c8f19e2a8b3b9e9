/*
 * Builds and runs one designer window. The constructor wires configuration, recent files, keyboard
 * bindings, standard actions, toolbar, status bar and the docked panels, and init() later fills
 * them from the perspectives and add-ins that DesignerController supplies. An ActionMap keyed by
 * command strings is shared by menus, toolbars, keyboard commands and context menus, and
 * onSelectionChanged re-enables its entries after every explorer selection. Opening goes through a
 * perspective's onOpen or onCreate and then onElementOpened, which resets tasks, history and
 * caches before installing the new root; a second element goes to a new frame. Closing runs
 * closeActiveElement (background tasks, unsaved changes), then onClose saves settings and onClosed
 * disposes the panels.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.license.LicenseException;
import com.ixnodor.transform.design.ColorFontSettings;
import com.ixnodor.transform.design.DesignElement;
import com.ixnodor.transform.design.DesignElementNode;
import com.ixnodor.transform.design.DesignerElementReference;
import com.ixnodor.transform.design.DesignerProt;
import com.ixnodor.transform.design.DesignerTaskList;
import com.ixnodor.transform.design.DesignerTaskListImpl;
import com.ixnodor.transform.design.FileElement;
import com.ixnodor.transform.design.GeneralSettings;
import com.ixnodor.transform.design.GroupDesignElementHelper;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ValidationMessageListenerImpl;
import com.ixnodor.transform.design.app.DesignPerspective;
import com.ixnodor.transform.design.app.DesignPerspectiveUI;
import com.ixnodor.transform.design.app.Designer;
import com.ixnodor.transform.design.app.DesignerConstants;
import com.ixnodor.transform.design.app.DesignerLicense;
import com.ixnodor.transform.design.app.Notification;
import com.ixnodor.transform.design.app.NotificationManager;
import com.ixnodor.transform.design.app.PermManager;
import com.ixnodor.transform.design.app.ext.ApplicationEvent;
import com.ixnodor.transform.design.app.ext.ApplicationListener;
import com.ixnodor.transform.design.app.ext.DesignElementModificationListener;
import com.ixnodor.transform.design.app.ext.DesignElementSelectionListener;
import com.ixnodor.transform.design.app.ext.DesignElementSelectionListenerExt;
import com.ixnodor.transform.design.app.ext.IAddin;
import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.design.app.ext.IDesignElementWindow;
import com.ixnodor.transform.design.app.ext.IExplorerWindow;
import com.ixnodor.transform.design.app.ext.IFileWindow;
import com.ixnodor.transform.design.app.ext.IMainWindow;
import com.ixnodor.transform.design.app.ext.IWindow;
import com.ixnodor.transform.design.app.ext.IWindowGroup;
import com.ixnodor.transform.design.app.impl.IApplicationImpl;
import com.ixnodor.transform.design.config.ConfigUtil;
import com.ixnodor.transform.design.config.ExternalToolsConfiguration;
import com.ixnodor.transform.design.config.TerminalConfiguration;
import com.ixnodor.transform.design.config.VariablesConfiguration;
import com.ixnodor.transform.design.serial.DesignElementSerial;
import com.ixnodor.transform.design.serial.DesignElementSerialManager;
import com.ixnodor.transform.design.serial.DesignElementSerialText;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.xml.DesignElementXMLUtils;
import com.ixnodor.transform.design.ui.config.ExternalToolsAddin;
import com.ixnodor.transform.design.ui.config.ExternalToolsConfigurationPanel;
import com.ixnodor.transform.design.ui.config.TerminalConfigurationPanel;
import com.ixnodor.transform.design.ui.config.VariablesConfigurationPanel;
import com.ixnodor.transform.design.ui.diff.DiffAddin;
import com.ixnodor.transform.design.ui.find.FindAddin;
import com.ixnodor.transform.design.ui.lic.RegisterDialog;
import com.ixnodor.transform.swing.ActionList;
import com.ixnodor.transform.swing.ActionToolBar;
import com.ixnodor.transform.swing.CustomMenuBar;
import com.ixnodor.transform.swing.DesktopUtil;
import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.DockablePanel;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.ExtensionFileFilter;
import com.ixnodor.transform.swing.FileSelector;
import com.ixnodor.transform.swing.FrameInfoProvider;
import com.ixnodor.transform.swing.GloballyContextSensitiveAction;
import com.ixnodor.transform.swing.HyperLinkLabel;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.JRootPanel;
import com.ixnodor.transform.swing.JSplitPaneExt;
import com.ixnodor.transform.swing.JStatusBar;
import com.ixnodor.transform.swing.JStatusBarData;
import com.ixnodor.transform.swing.PopupDialog;
import com.ixnodor.transform.swing.PropertiesManager;
import com.ixnodor.transform.swing.RecentFileList;
import com.ixnodor.transform.swing.SimpleLineBorder;
import com.ixnodor.transform.swing.StatusTextDisplayer;
import com.ixnodor.transform.swing.SwingCleanuper;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.UIWork;
import com.ixnodor.transform.swing.UIWorker;
import com.ixnodor.transform.swing.config.ConfigurationManagerPanel;
import com.ixnodor.transform.swing.config.ConfigurationManagerUI;
import com.ixnodor.transform.swing.config.ConfigurationManagerUIImpl;
import com.ixnodor.transform.swing.help.HelpManager;
import com.ixnodor.transform.swing.icon.EmptyIcon;
import com.ixnodor.transform.swing.icon.MergedIcon;
import com.ixnodor.transform.swing.net.ProxyPanel;
import com.ixnodor.transform.swing.osx.OSXAdapter;
import com.ixnodor.transform.util.AbstractTask;
import com.ixnodor.transform.util.ConfigurationManager;
import com.ixnodor.transform.util.ConfigurationUtil;
import com.ixnodor.transform.util.ExecUtil;
import com.ixnodor.transform.util.HomeUtils;
import com.ixnodor.transform.util.IConfiguration;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.ISection;
import com.ixnodor.transform.util.MessageListener;
import com.ixnodor.transform.util.NoOpTaskDisplayer;
import com.ixnodor.transform.util.SequencedHashMap;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.Task;
import com.ixnodor.transform.util.VolanteEncryptedXMLSelection;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;
import com.ixnodor.transform.util.net.ProxySettings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.filechooser.FileFilter;

/**
 * Provide main user interface for the application. This is a swing based
 * application and hence all the UI classes can be found in <i>com.ixnodor.transform.design.ui </i>
 * package.
 * <br>
 * Designer UI is mainly responsible for providing the GUI to manipulate
 * {@link IDesignElement}s. Upon openning a cartridge; its UI is created
 * appropriately in <i>Explorer Panel </i> (to view all the elements in a
 * tree structure) and <i>Element UI Panel </i> (to manipulate each element
 * separately). New elements can be created through this UI.
 * <br>
 * Root panel of the designer window; it builds the menus, owns the dockable panels and drives
 * closing the open element and exiting.
 * <br>
 * Root panel of a designer window. It owns drag-and-drop of files onto the frame, background
 * tasks, notification popups and dispatch of selection and modification events.
 */
@SuppressWarnings({ "serial", "boxing", "unchecked" })
public class DesignerPanel extends JRootPanel implements DesignerUIComponent, StatusTextDisplayer {
    // Created at field initialisation because both populateMenus and populateViewMenus add items
    // to this same menu during init, and the field must exist before either runs.
    private final JMenu viewMenu = ExtendedAction.createMenu("View", 'V', "View Menu");
    // Holds the same value as the literal auto-close time that showAnimatedPopup sets on popups
    // shown with a close button.
    public static final int NOTIFICATION_AUTO_CLOSE_TIME = 15000;
    private static Log log = LogFactory.getLog("com.ixnodor.transform.design.ui");
    // Base window title; a panel built from another panel copies that panel's title, and
    // updateTitle combines it with the open element's file name and path.
    private String appTitle = DesignerConstants.APPLICATION_NAME;
    // Most-recently-opened list; created in initMRU, attached to the File > Recent menu in
    // populateMenus, written back through finish() in saveMRU.
    private RecentFileList recentFileList;
    private ActionToolBar toolbar;
    private CustomMenuBar menuBar;
    // Holds the horizontal split pane built in createClientWindow; initUI places it in the centre
    // of basePane.
    private JPanel clientPane;
    // Right side of the horizontal split: the element editor over the output window in the centre,
    // with the bottom speed bar along its south edge.
    JPanel mainClientPanel = new JPanel(new BorderLayout());
    // Created in the constructor after createClientWindow; initUI gives it the toolbar, left speed
    // bar, status bar and client pane.
    private JPanel basePane;
    // Stays null only if createStatusbar receives null data; the constructor always passes five
    // items, and the GC timer and popup placement read it without a null check.
    private JStatusBar statusBar;

    // ----- Child windows/panels ------

    OutputWindow outputWindow;
    // Created in addPropertiesWindow during init() and registered in the "Output" window group.
    PropertiesWindow propertiesWindow;
    private TaskPanel taskPanel;
    private StructurePanel structurePanel;
    // Taken from taskPanel in createClientWindow rather than built here, so it exists only after
    // that call.
    ExplorerPanel explorer;
    ElementPropertiesPanel elementPanel;

    // ------ Settings ---------
    private IConfiguration config;

    // ------- Add-ins -------------
    private FindAddin findAddin;
    // Given its application and designer in the constructor, after controller.createApplication.
    private DiffAddin diffAddin = new DiffAddin();
    // Read back from the designer.home system property that the constructor sets just before
    // initDir runs; passed to the recent-file list.
    private String homeDir;
    private String userConfigDir;
    // Perspective that owns the current root element; set in onElementOpened, cleared in
    // closeActiveElement, and used as the fallback when the controller finds no perspective for an
    // element.
    private DesignPerspectiveUI openedPerspectiveUI = null;
    // Points at this panel, so the glass pane, content pane and root pane used below all come from
    // the panel's own root pane.
    private RootPaneContainer rootContainer = this;

    // Our top level frame window.
    private Frame rootFrame = null;

    // ---- Window-level services -----
    private DesignerHost designerHost;
    // Only ever true here; addAboutMenu checks it before adding the register, revoke and about
    // items.
    private boolean aboutEnabled = true;

    // ----- Design-time services ----------

    DesignElementSelectionHistory history = new DesignElementSelectionHistory();

    // Validation tasks shown in the output window; validation methods replace or extend its
    // contents, and explorerRootChanged and cleanState empty it.
    DesignerTaskList designerTaskList = new DesignerTaskListImpl();
    // Filled in the constructor with the task, structure and output panels, in that order, which
    // is the order getWindowGroup and getWindow search.
    List windowGroups = new ArrayList();

    // Icon shown in the status bar after a validation finishes with no errors.
    ImageIcon okIcon = getImage("/images/ok.gif");
    // Sits on the west of basePane; init() fills it with buttons for the explorer, start and
    // structure views.
    JPanel leftSpeedBar = new JPanel();
    // Sits along the south of mainClientPanel; init() fills it with one button per output-window
    // component.
    JPanel bottomSpeedBar = new JPanel();
    // Assigned in populateMenus; reinitializeWindowMenu, called on open and close, expects it to
    // be set.
    JMenu windowMenu;

    /**
     * Wrapped as synchronized because the list is shared with BackgroundTasksPanel and may be
     * changed from other threads. Iterating over it still needs a lock on the list.
     * Only single calls are synchronized, so take a copy before iterating, as closeBackgroundTasks
     * does. Tasks are added in addBackgroundTask and removed when their worker ends.
     */
    List backgroundTasks = Collections.synchronizedList(new ArrayList());

    // Swallows mouse input on the glass pane while the wait cursor is shown
    private MouseListener glassMouseListener = new MouseAdapter() {
        // Giving the glass pane any mouse listener makes it receive mouse events instead of the
        // components beneath, and consuming presses keeps them from acting while the wait cursor
        // is up.
        public void mousePressed(MouseEvent e) {
            e.consume();
        }
    };

    /* Resources */
    private static final String CONFIG_FILE = "designer.cfg";
    // Keys of the actions map. Several values differ from their field names, such as
    // PASTE_SELECTED_ELEMENT holding "EDIT_PASTE_SELECTED_ELEMENT", and createStandardActions uses
    // the literal strings, so a key must be changed in both places.
    private static final String SAVE = "SAVE";
    private static final String CLOSE = "CLOSE";
    private static final String NEW_WINDOW = "NEW WINDOW";
    private static final String SWITCH_WINDOW = "SWITCH WINDOW";
    private static final String TASKS_WINDOW = "TASKS WINDOW";
    private static final String NOTIFICATIONS_WINDOW = "NOTIFICATIONS_WINDOW";
    private static final String CLOSE_ALL_WINDOWS = "CLOSE_ALL_WINDOWS";
    private static final String CLOSE_OTHER_WINDOWS = "CLOSE_OTHER_WINDOWS";
    private static final String OPEN = "OPEN";
    private static final String SAVE_AS = "SAVE_AS";
    private static final String EXIT = "EXIT";
    private static final String COPY_SELECTED_ELEMENT = "COPY_SELECTED_ELEMENT";
    private static final String CUT_SELECTED_ELEMENT = "CUT_SELECTED_ELEMENT";
    private static final String PASTE_SELECTED_ELEMENT = "EDIT_PASTE_SELECTED_ELEMENT";
    private static final String DELETE_SELECTED_ELEMENT = "EDIT_DELETE_SELECTED_ELEMENT";
    private static final String EDIT_COPY = "EDIT_COPY";
    private static final String EDIT_CUT = "EDIT_CUT";
    private static final String EDIT_PASTE = "EDIT_PASTE";
    private static final String EDIT_IMPORT = "EDIT_IMPORT";
    private static final String EDIT_EXPORT = "EDIT_EXPORT";
    private static final String MOVE_LEFT = "MOVE_LEFT";
    private static final String MOVE_RIGHT = "MOVE_RIGHT";
    private static final String MOVE_UP = "MOVE_UP";
    private static final String MOVE_DOWN = "MOVE_DOWN";
    private static final String VALIDATE_ELEMENT = "VALIDATE_ELEMENT";
    private static final String BUILD_VALIDATE_ALL = "BUILD_VALIDATE_ALL";
    private static final String BACK = "BACK";
    private static final String NEXT = "NEXT";
    private static final String VIEW_TOOL_BAR = "VIEW_TOOL_BAR";
    private static final String VIEW_HEADING_BAR = "VIEW_HEADING_BAR";
    private static final String VIEW_STATUS_BAR = "VIEW_STATUS_BAR";
    // Status-bar item name shared by the GC button, the GC timer and applyConfigState, which shows
    // or hides it per the memory-monitor setting.
    private static final String MEMORY_STATUS_NAME = "MemoryStatus";
    private static final String LOCATION_STATUS_NAME = "Location";
    public static final String SETTINGS = "SETTINGS";
    public static final String HELP_ABOUT = "HELP_ABOUT";
    public static final String HELP_REGISTER = "HELP_REGISTER";
    public static final String HELP_REVOKE = "HELP_REVOKE";
    // Perspective open actions are stored as this prefix plus the entity; with nothing after it,
    // "OPEN_" is the generic open action built in createPerspectiveActionsMap.
    public static final String OPEN_ACTION_PREFIX = "OPEN_";
    public static final String NEW_ACTION_PREFIX = "NEW_";
    // Central command registry: menus, toolbars, the keyboard manager and context menus all look
    // actions up here by name, so a missing key yields a null action.
    private ActionMap actions = new ActionMap();
    // Created in the constructor; builds the designer, the application object, perspectives and
    // add-ins in the order init() calls them.
    private DesignerController controller;

    // IApplication/DesignerUI references -------
    private IApplicationImpl application;
    // Obtained from the controller right after it is built; shared with the find add-in, diff
    // add-in, explorer and element panel.
    DesignerUIImpl designer;

    // 2^20 bytes; dividing byte counts by it gives whole megabytes, such as 268435456 / ONE_MEG =
    // 256.
    public static final long ONE_MEG = 1048576L;
    private static final Color SPEED_BAR_BG = new Color(247, 243, 239);
    // The constructor sets this system property from the host, and initDir reads it back into
    // homeDir.
    private static final String DESIGNER_HOME_PROPERTY = "designer.home";
    private static final String DESIGNER_USER_CONFIG_PROPERTY = "designer.user.config";
    private static final String USER_DIR_PROPERTY = "user.dir";
    public static final String HELP_MENU_NAME = "Help";
    // Passed with APP_KEY_NAME to ConfigurationUtil.createUserConfig when the first window creates
    // its configuration.
    private static final String COMPANY_KEY_NAME = DesignerConstants.COMPANY_KEY_NAME;
    private static final String APP_KEY_NAME = DesignerConstants.APP_KEY_NAME;
    private PropertiesManager propertiesManager;
    // Set to the opened element's name in onElementOpened; both getFileChooser variants start
    // their dialogs there when it is set.
    private String currentInstanceDirectory;
    // Same text as the name attribute of the wrapper folder that onCopySelectedElement writes
    // around a multi-selection.
    private static final String SYNTHESIZED_FOLDER_NAME = "__synthesized";
    // Drives the task button in the status bar; addBackgroundTask hands AbstractTask instances to
    // it and updateBackgroundTask refreshes it.
    GlobalTaskDisplayer globalTaskDisplayer = new GlobalTaskDisplayer(this);

    // Builds a fresh window with its own configuration and designer.
    public DesignerPanel(DesignerHost designerHost) {
        this(designerHost, null);
    }

    // Order matters here: system properties before initDir, initDir before initConfig (which needs
    // userConfigDir), config before the recent list and keyboard bindings, actions before menus
    // and the status bar, and panels before the application object is created.
    public DesignerPanel(DesignerHost designerHost, DesignerPanel basedOn) {
        this.designerHost = designerHost;

        // A window opened from another one keeps that window's title rather than the default
        // application name.
        if (basedOn != null)
            appTitle = basedOn.appTitle;

        // Published as a system property so initDir and other code can read the home directory.
        String home = designerHost.getDesignerHome();
        System.setProperty(DESIGNER_HOME_PROPERTY, home);

        String userHome = designerHost.getDesignerUserHome();
        System.setProperty("designer.user.home", userHome);

        // With no basedOn panel the controller gets null; otherwise it is handed the other
        // window's DesignerUIImpl.
        controller = new DesignerController((basedOn == null) ? (DesignerUIImpl) null : basedOn.designer);
        designer = controller.getDesigner();
        // Built before createStandardActions, which copies the find add-in's actions into the
        // actions map.
        findAddin = new FindAddin(designer);

        // Shows the base title until an element is opened and updateTitle replaces it.
        designerHost.setTitle(appTitle);
        // Captured before initDragDrop and the error dialogs, which use rootFrame as their parent.
        this.rootFrame = designerHost.getFrame();
        // Each init step relies on the one before it; createClientWindow must also precede the
        // windowGroups additions and the status bar's task item.
        initDir();
        initConfig(basedOn);
        initMRU();
        initKeyboardSupport();
        createStandardActions();
        createMenubar();
        createToolbar();
        createOutputWindow();
        createClientWindow();
        // Created empty here and laid out later by initUI during init().
        basePane = new JPanel();

        //gc button
        final String GC_TOOL_NAME = "GC";
        // Manual GC button: runs a collection and refreshes the memory item at once instead of
        // waiting for the one-second timer.
        ExtendedAction gcAction = new ExtendedAction(GC_TOOL_NAME, "/images/gc.gif") {
            public void actionPerformed(ActionEvent e) {
                Runtime.getRuntime().gc();
                JComponent comp = statusBar.getStatusItem(MEMORY_STATUS_NAME);
                // The memory item may be missing from the status bar; then there is nothing to
                // refresh.
                if (comp == null)
                    return;

                comp.setPreferredSize(new Dimension(80, 20));
                long free = Runtime.getRuntime().freeMemory();
                long totalMem = Runtime.getRuntime().totalMemory();
                // Used memory is total minus free heap, both in whole megabytes; with 256 MB total
                // and 96 MB free this reads "160M of 256M".
                String message = (totalMem - free) / ONE_MEG + "M of " + (totalMem / ONE_MEG) + "M";
                statusBar.setStatusText(MEMORY_STATUS_NAME, message);
                if (comp instanceof JLabel) {
                    ((JLabel) comp).setToolTipText("Total heap size: " + (int) (totalMem / ONE_MEG) + "MB   Used: " + (int) ((totalMem - free) / ONE_MEG) + "MB");
                }
            }
        };

        // A bare transparent toolbar that holds just the GC button inside the status bar.
        ActionToolBar gcTool = createTool();

        gcTool.addToolBarAction(gcAction);
        //task button
        ActionToolBar taskTool = globalTaskDisplayer.init();
        globalTaskDisplayer.updateView();
        // Requires createStandardActions to have run, as it did above, or the lookup returns null.
        Action action = actions.get(NOTIFICATIONS_WINDOW);
        taskTool.addToolBarAction(action);
        JPanel gcPanel = SwingUtils.createAlignedComponent(gcTool, SwingConstants.CENTER);
        gcPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));

        // Status bar layout in order: application status text, the task toolbar, location, memory
        // and the GC toolbar; the names key later lookups through getStatusItem and setStatusText.
        JStatusBarData[] statusData = new JStatusBarData[]{
                new JStatusBarData("AppStatus", 1, 300),

                new JStatusBarData("Task", taskTool, 25),

                new JStatusBarData(LOCATION_STATUS_NAME, 1, 15),

                new JStatusBarData(MEMORY_STATUS_NAME, 1, 25),
                new JStatusBarData(GC_TOOL_NAME, gcTool, 25)
        };
        createStatusbar(statusData);
        // Group order set here decides which panel getWindow searches first.
        windowGroups.add(taskPanel);
        windowGroups.add(structurePanel);
        windowGroups.add(outputWindow);

        // The application object is created from this panel and must exist before the add-ins are
        // initialised and before init() runs.
        controller.createApplication(this);
        application = controller.getApplication();

        findAddin.init(application);
        diffAddin.setApplication(application, designer);

        // Starts the one-second memory display refresh, which stops itself once the frame is gone.
        startGCTimer();
        registerForMacOSXEvents();

        // Ctrl-W opens the window switcher whenever focus is inside this panel; the keystroke is
        // handed to the Switcher, which receives it in its constructor.
        final KeyStroke switcherKey = KeyStroke.getKeyStroke(KeyEvent.VK_W, SwingUtils.CTRL_MASK);
        this.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                displaySwitcher(switcherKey);
            }
        }, switcherKey, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }

    // Transparent toolbar with no margins or border beyond one top pixel, so it blends into the
    // status bar.
    ActionToolBar createTool() {
        ActionToolBar gcTool = new ActionToolBar();
        gcTool.setBackground(UIManager.getColor("ToolBar.background"));
        gcTool.initToolbar();
        gcTool.setButtonMargin(new Insets(0, 0, 0, 0));
        gcTool.setBorder(new EmptyBorder(1, 0, 0, 0));
        gcTool.setOpaque(false);
        return gcTool;
    }

    // Each call builds a new Switcher and lets it prepare itself against this panel; a null
    // keystroke comes from the menu action.
    private void displaySwitcher(final KeyStroke switchKeyStroke) {
        Switcher switcher = new Switcher(switchKeyStroke);
        switcher.prepare(this);
    }

    // Shows the live background-task list in a popup anchored at the bottom-right of the frame, at
    // 80% opacity, animated with a 1000 time value.
    void displayTasks() {
        final JPanel jPanel = new JPanel(new BorderLayout());
        BackgroundTasksPanel taskPanel = new BackgroundTasksPanel(backgroundTasks);
        jPanel.add(taskPanel, BorderLayout.CENTER);
        jPanel.setBorder(new LineBorder(Color.darkGray));
        final PopupDialog popupDialog = new PopupDialog(getFrameWindow(), jPanel);
        SwingUtils.setOpacity(popupDialog, 0.8f);
        popupDialog.pack();
        // Passing null as the last popup location places the panel just above the status bar
        // instead of above an earlier popup.
        Rectangle rectangle = getBottomPopupLocation(null, popupDialog);
        SwingUtils.animateSize(popupDialog, rectangle.x, rectangle.y,
                rectangle.width, rectangle.height,
                rectangle.x, rectangle.y + rectangle.height,
                rectangle.width, rectangle.height,
                12, 1000);

    }

    // Changes the base title and immediately recomputes the full title with the open element's
    // name.
    public void setApplicationName(String title) {
        appTitle = title;
        updateTitle();
    }

    // Refreshes the memory readout every second on the event thread, since javax.swing.Timer fires
    // there.
    private void startGCTimer() {
        Timer timer = new Timer(1000, new ActionListener() {
            // False once the frame has been seen displayable; the timer stops only after that, so
            // ticks before the frame is first shown do not stop it.
            boolean first = true;

            public void actionPerformed(ActionEvent e) {
                long free = Runtime.getRuntime().freeMemory();
                long totalMemory = Runtime.getRuntime().totalMemory();
                long consumed = totalMemory - free;
                // Assumes the memory status item exists, which the constructor guarantees by
                // listing it in the status data.
                JComponent memLabel = statusBar.getStatusItem(MEMORY_STATUS_NAME);
                memLabel.setPreferredSize(new Dimension(80, 20));
                // Both numbers are padded to at least three characters so the label width stays
                // steady as values change, such as "  9M of 256M".
                String message = lpad(consumed / ONE_MEG + "", ' ', 3) + "M"
                        + " of " +
                        lpad(totalMemory / ONE_MEG + "", ' ', 3) + "M";
                statusBar.setStatusText(MEMORY_STATUS_NAME, message);
                if (memLabel instanceof JLabel) {
                    memLabel.setToolTipText("Total heap size: " + (int) (totalMemory / ONE_MEG) + "MB" +
                            "   Used: " + (int) (consumed / ONE_MEG) + "MB");
                }
                Frame frameWindow = getFrameWindow();
                // A frame that is no longer displayable has been disposed; after it was once
                // shown, the timer stops so it does not keep the panel alive.
                if (!frameWindow.isDisplayable()) {
                    if (!first) {
                        ((Timer) e.getSource()).stop();
                        log.debug("Stopping GC timer ");
                    }
                }
                else {
                    first = false;
                }
            }

            // Pads only strings shorter than maxChars through StringUtils.lpad; longer values such
            // as "1024" pass through unchanged.
            private String lpad(String str, char padchar, int maxChars) {
                if (str.length() < maxChars) {
                    return StringUtils.lpad(str, padchar, maxChars);
                }
                else {
                    return str;
                }
            }
        });
        timer.start();
    }

    // Restores dockable-panel layout from the "UIState" section written by saveConfigState, then
    // applies general settings such as the memory monitor.
    private void applyConfigState() {
        ISection stateSec = config.getSection("UIState");
        taskPanel.restoreState(stateSec);
        structurePanel.restoreState(stateSec);
        outputWindow.restoreState(stateSec);

        // Settings are read from this window's configuration; the memory item is hidden when the
        // monitor option is off.
        GeneralSettings generalSettings = new GeneralSettings(getConfig());
        statusBar.setVisible(MEMORY_STATUS_NAME, generalSettings.isShowMemoryMonitor());
        elementPanel.setFileBarVisible(false);
        elementPanel.setHeadingVisible(generalSettings.isShowTitle());
        // The Start view is always shown on startup, whatever state was restored.
        taskPanel.setWindowVisible("Start", true);
        elementPanel.setHeadingVisible(false);
    }

    public void setFileBarVisible(boolean visible) {
        elementPanel.setFileBarVisible(visible);
    }

    public void setHeadingVisible(boolean visible) {
        elementPanel.setHeadingVisible(visible);
    }

    // Mirror of applyConfigState: the same three panels write into the same "UIState" section,
    // which onClose then saves.
    private void saveConfigState() {
        ISection stateSec = config.getSection("UIState");
        taskPanel.saveState(stateSec);
        structurePanel.saveState(stateSec);
        outputWindow.saveState(stateSec);
    }

    // Always asks the host, so it reflects the frame the host owns at the time of the call.
    public Frame getFrameWindow() {
        return designerHost.getFrame();
    }

    public IApplication getApplication() {
        return application;
    }

    // Returns null when the host has no frame yet.
    public Component getFocusOwner() {
        Frame frame = designerHost.getFrame();
        if (frame != null)
            return frame.getFocusOwner();

        return null;
    }

    // designer.home was set in the constructor; designer.user.config is read as it stands and may
    // be null.
    private void initDir() {
        homeDir = System.getProperty(DESIGNER_HOME_PROPERTY);

        userConfigDir = System.getProperty(DESIGNER_USER_CONFIG_PROPERTY);
    }

    // A zero minimum size lets the vertical split pane shrink the output window completely.
    private void createOutputWindow() {
        outputWindow = new OutputWindow(this);
        outputWindow.setTaskList(designerTaskList);
        outputWindow.setMinimumSize(new Dimension(0, 0));
    }

    // Registers the properties window in the "Output" group with the alt 5 accelerator, and adds a
    // terminal window to the output panel.
    void addPropertiesWindow(IApplication app) {
        propertiesWindow = new PropertiesWindow(app);
        IWindowGroup windowGroup = app.getMainWindow().getWindowGroup("Output");
        windowGroup.addWindow(propertiesWindow.getWindowName(), "alt 5", propertiesWindow);
        app.getMainWindow().addDesignElementSelectionListener(new DesignElementSelectionListener() {
            public void selectionChanged(IDesignElement elm) {
            }
        });
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
            }
        });
        TerminalWindow terminalWindow = new TerminalWindow(app);
        this.outputWindow.addWindow(terminalWindow.getWindowName(), null, terminalWindow);
    }

    // Null before the explorer exists; otherwise the explorer's root, which may be the placeholder
    // for "nothing open".
    public IDesignElement getRootElement() {
        if (explorer != null)
            return explorer.getRootElement();
        else
            return null;
    }

    public ExplorerPanel getExplorer() {
        return explorer;
    }

    public IDesignElementWindow getDesignElementWindow() {
        return elementPanel;
    }

    public IFileWindow getFileWindow() {
        return getOpenFileBar();
    }

    // The first window loads its configuration from designer.cfg in the user config directory; a
    // window built from another shares that window's configuration object. A failure is only
    // logged and leaves config and propertiesManager unset.
    private void initConfig(DesignerPanel basedOn) {
        if (basedOn == null) {
            try {
                config = ConfigurationUtil.createUserConfig(
                        COMPANY_KEY_NAME,
                        APP_KEY_NAME,
                        new File(userConfigDir, CONFIG_FILE).getPath()
                );
                propertiesManager = new PropertiesManager(config);
            }
            catch (IOException e) {
                log.error("Error initializing designer (config). " + e.getMessage(), e);
            }
        }
        else {
            try {
                // Sharing the same object means settings saved by either window are seen by both.
                config = basedOn.config;
                propertiesManager = new PropertiesManager(config);
            }
            catch (IOException e) {
                log.error("Error initializing designer (config). " + e.getMessage(), e);
            }
        }
    }

    // Creates the recent-file list with the "RECENT" key; choosing an entry fires an action whose
    // command is the file name, which is opened like any other file.
    private void initMRU() {
        recentFileList = new RecentFileList("RECENT", 15, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String fileName = e.getActionCommand();
                openRecentElementByName(fileName);
            }
        });
        // Loads the stored entries from configuration, relative to the designer home directory.
        recentFileList.init(config, homeDir);
    }

    public RecentFileList getRecentFileList() {
        return recentFileList;
    }

    // Kept as its own entry point for the recent-file menu; it opens exactly as a file dropped or
    // chosen by path.
    void openRecentElementByName(String fileName) {
        openElementByName(fileName);
    }

    // The explorer holds a NoActiveDesignElement when nothing is open, so a non-null root alone
    // does not mean an element is open.
    private boolean isValidRootElement() {
        return (getRootElement() != null) && !(getRootElement() instanceof NoActiveDesignElement);
    }

    // Lays out and repaints the frame before opening, so the window is drawn while the possibly
    // slow open runs; does nothing when the list is empty.
    public void openRecent() {
        String recent = recentFileList.getRecent();
        if (recent != null) {
            getFrameWindow().validate();
            getFrameWindow().repaint();
            openElementByName(recent);
        }
    }

    // Reopens the most recent file only when the reopen-last-file setting is on.
    public void openLastActive() {
        GeneralSettings generalSettings = new GeneralSettings(config);
        if (generalSettings.isReopenLastFile()) {
            openRecent();
        }
    }

    public DesignPerspective getPerspective(String name) {
        return designer.getPerspectiveInstance(name);
    }

    // "Find" is served by this panel's own add-in; any other name is looked up in the designer.
    public IAddin getAddin(String name) {
        if (name.equals("Find"))
            return findAddin;

        return designer.getAddin(name);
    }

    /**
     * Returns the icon for the given design element.
     */
    public Icon getIcon(IDesignElement elm) {
        return designer.getIcon(elm);
    }

    /**
     * Returns the icon for the given design element class.
     */
    public Icon getIcon(Class elm) {
        return designer.getIcon(elm);
    }

    // KeyboardManager binds keys from the properties manager on the root pane; each binding fires
    // a command string that dispatchAction resolves.
    private void initKeyboardSupport() {
        ActionListener commandListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispatchAction(e.getActionCommand());
            }
        };

        KeyboardManager keyboardManager = new KeyboardManager(propertiesManager, commandListener);
        keyboardManager.registerWithMainComponent(rootContainer.getRootPane());
    }

    // Known names run their action with an event whose command is the name; unknown names go to
    // the perspectives through the controller, and the method then returns false even if a
    // perspective handled it.
    private boolean dispatchAction(String actionName) {
        if (actionName == null) return false;
        Action action = getAction(actionName);
        if (action != null) {
            action.actionPerformed(new ActionEvent(DesignerPanel.this, ActionEvent.ACTION_PERFORMED, actionName));
            return true;
        }
        else {
            controller.dispatchPerspectiveAction(actionName);
            return false;
        }
    }

    // Hands the recent-file list back for storing; called from onClose before config.save.
    private void saveMRU() {
        recentFileList.finish();
    }

    public List getPerspectives() {
        return controller.getPerspectives();
    }

    public void setPermissions(PermManager permManager) {
        designer.setPermManager(permManager);
    }

    // Second construction phase, run once after the constructor. Perspective actions must exist
    // before populateMenus and populateToolbar look them up, and the application must exist before
    // the properties window and add-ins are set up.
    public void init() {
        this.controller.init();
        // The explorer and element panel get the designer, application and UI manager only now,
        // after controller.init has prepared them.
        this.explorer.setDesigner(this.designer);
        this.elementPanel.setDesigner(this.designer);
        this.elementPanel.setApplication(this.application);
        this.elementPanel.setDesignElementUIManager(this.designer.getUIManager());
        ConfigUtil.registerConfig(this.designer, this.config);
        initUI();
        this.controller.initPerspectives();
        createPerspectiveActions();
        populateMenus();
        populateToolbar();
        addPropertiesWindow(this.application);
        this.controller.initPerspectivesUI();
        addAboutMenu();
        this.controller.initAddins();
        // Run once with nothing open so every action starts in the right enabled state.
        onSelectionChanged();
        setStatusText("Ready");
        // Deferred to a later event so focus moves to the explorer after the frame has been laid
        // out.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                SwingUtils.transferFocus(DesignerPanel.this.explorer);
                DesignerPanel.this.updateBackgroundTask();
            }
        });
        // Rebinds the explorer tree's standard copy and paste keys to element copy and paste
        // instead of the tree's default transfer handling.
        ActionMap actionMap = this.explorer.explorerTree.getActionMap();
        actionMap.put("copy", getAction("COPY_SELECTED_ELEMENT"));
        actionMap.put("paste", getAction("EDIT_PASTE_SELECTED_ELEMENT"));
        addHelpButton();
        // Applied after all panels and actions exist, since it shows, hides and restores them.
        applyConfigState();
        createLeftSpeedBarButtons(this.leftSpeedBar);
        createBottomSpeedBarButtons(this.bottomSpeedBar);
        this.leftSpeedBar.setBorder(new SimpleLineBorder(SimpleLineBorder.RIGHT, SwingUtils.getBorderLineColor()));
        this.bottomSpeedBar.setBorder(new SimpleLineBorder(SimpleLineBorder.TOP, SwingUtils.getBorderLineColor()));
        // Adds the configured external tools to the application's menus.
        new ExternalToolsAddin(this.application).populateMenu();
        // Help preference comes from the shared "General" configuration registered with the
        // ConfigurationManager singleton.
        GeneralSettings general = (GeneralSettings) ConfigurationManager.getInstance().getConfig("General");
        HelpManager.setHelpPreference(general.getHelpPreference());
        HelpManager.getHelpManager().setMainHelpId(this, "Volante Designer");
        populateViewMenus(this.viewMenu);
        // Validates the selected element while it is edited, so its errors, such as a field
        // without a name, show in the task list as they are made.
        new DesignerPanelAutoValidator(this);
    }

    // Reads the element panel's openFileBar field directly; the file window returned by
    // getFileWindow is this bar.
    public OpenFileBar getOpenFileBar() {
        return elementPanel.openFileBar;
    }

    public JToolBar getToolBar() {
        return toolbar;
    }

    public OutputWindow getOutputWindow() {
        return this.outputWindow;
    }

    public MessageWindow getMessageWindow() {
        return this.outputWindow.getMessageWindow();
    }

    public IConfiguration getConfig() {
        return this.config;
    }

    // Lays out the frame: toolbar on the north (or east if vertical), speed bar on the west,
    // status bar on the south, client panes in the centre. Also installs explorer tools,
    // drag-and-drop and the settings pages.
    private void initUI() {

        this.rootContainer.getContentPane().setLayout(new BorderLayout());
        this.basePane.setLayout(new BorderLayout());
        JPanel bottomPanel = new JPanel(new BorderLayout());
        if (this.statusBar != null) {
            bottomPanel.add(this.statusBar, BorderLayout.SOUTH);
        }

        // A vertical toolbar goes on the east edge so it does not take height from the client
        // area.
        if (this.toolbar.getOrientation() == SwingConstants.VERTICAL) {
            this.basePane.add(this.toolbar, BorderLayout.EAST);
        } else {
            this.basePane.add(this.toolbar, BorderLayout.NORTH);
        }
        // The four move actions are grouped under one "movenode" explorer tool; choosing it calls
        // controller.move.
        List moveActions = Arrays.asList(new Action[] { getAction("MOVE_UP"), getAction("MOVE_DOWN"), getAction("MOVE_LEFT"), getAction("MOVE_RIGHT") });
        ExtendedAction upDownAction = new ExtendedAction("movenode") {
            public void actionPerformed(ActionEvent e) {
                DesignerPanel.this.controller.move();
            }
        };
        // ExpandNodeAction and CollapseNodeAction expand and collapse the selected element, or the root.
        ExtendedAction expandAction = new ExpandNodeAction(this, "Expand Node", "/images/expandtree.gif");
        ExtendedAction collapseAction = new CollapseNodeAction(this, "Collapse Node", "/images/collapsetree.gif");
        this.explorer.addToolItem(getAction("COPY_SELECTED_ELEMENT"));
        this.explorer.addToolItem(getAction("EDIT_PASTE_SELECTED_ELEMENT"));
        this.explorer.addToolItem(null);
        this.explorer.addToolItemList(upDownAction, moveActions);

        HelpManager.setHelpIdString(this.leftSpeedBar, "Speed Bar");
        this.leftSpeedBar.setLayout(new BorderLayout());
        this.leftSpeedBar.setBackground(SPEED_BAR_BG);
        this.bottomSpeedBar.setLayout(new BorderLayout());
        this.bottomSpeedBar.setBackground(SPEED_BAR_BG);

        this.basePane.add(this.leftSpeedBar, BorderLayout.WEST);

        this.mainClientPanel.add(this.bottomSpeedBar, BorderLayout.SOUTH);
        this.mainClientPanel.setPreferredSize(new Dimension(10, 10));
        this.mainClientPanel.setMinimumSize(new Dimension(0, 0));

        this.basePane.add(bottomPanel, BorderLayout.SOUTH);

        this.basePane.add(this.clientPane, BorderLayout.CENTER);
        // The host frame must be a JFrame, since the menu bar is installed with setJMenuBar.
        JFrame frame = (JFrame) getFrameWindow();
        frame.setJMenuBar(this.menuBar);

        this.rootContainer.getContentPane().add(this.basePane, BorderLayout.CENTER);
        setStatusText("Ready");
        // Needs rootFrame, which the constructor captured from the host.
        initDragDrop();

        // The output window starts hidden; applyConfigState can show it again from saved state.
        this.outputWindow.showDockablePane(false);
        setHeadingVisible(false);

        // Adds the color-font and terminal configurations to the shared manager, then maps each
        // configuration class to the panel class that edits it in the settings dialog.
        ConfigurationManager configurationManager = ConfigurationManager.getInstance();
        configurationManager.addConfiguration(new ColorFontSettings());
        configurationManager.addConfiguration(new TerminalConfiguration());

        ConfigurationManagerUI configurationManagerUI = ConfigurationManagerUIImpl.getInstance();
        configurationManagerUI.register(ColorFontSettings.class, ColorFontSettingsPanel.class);
        configurationManagerUI.register(ExternalToolsConfiguration.class, ExternalToolsConfigurationPanel.class);

        configurationManagerUI.register(TerminalConfiguration.class, TerminalConfigurationPanel.class);
        configurationManagerUI.register(VariablesConfiguration.class, VariablesConfigurationPanel.class);
        configurationManagerUI.register(GeneralSettings.class, GeneralSettingsPanel.class);
        configurationManagerUI.register(ProxySettings.class, ProxyPanel.class);
        this.explorer.addToolItem(null);
        this.explorer.addToolItem(expandAction);
        this.explorer.addToolItem(collapseAction);
        this.explorer.addToolItem(null);
    }

    // Recurses depth-first and expands or collapses each element after its children; leaves are
    // skipped. For root > A > A1, A1 is skipped, A is handled, then root.
    final void expandCollapseChildren(IDesignElement designElement, boolean isExpand) {
        if (designElement == null) {
            return;
        }
        int childCount = designElement.getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                IDesignElement child = designElement.getChild(i);
                expandCollapseChildren(child, isExpand);
            }
            if(isExpand) {
                this.explorer.expand(designElement);
            } else {
                this.explorer.collapse(designElement);
            }
        }
    }

    // Top part holds the Explorer and Start buttons of the task panel; the bottom part holds one
    // button per structure-panel component, each followed by a 2-pixel gap.
    private void createLeftSpeedBarButtons(JComponent speedBar) {

        SpeedBar topPartSpeedBar = new SpeedBar();
        topPartSpeedBar.setBackground(SPEED_BAR_BG);
        topPartSpeedBar.setFloatable(false);
        topPartSpeedBar.setLayout(new BoxLayout(topPartSpeedBar, BoxLayout.Y_AXIS));
        topPartSpeedBar.setMargin(new Insets(0, 0, 0, 0));
        topPartSpeedBar.setBorder(new EmptyBorder(0, 0, 0, 0));
        topPartSpeedBar.add(Box.createVerticalStrut(5));
        SpeedBar bottomSpeedBar = new SpeedBar();
        bottomSpeedBar.setMargin(new Insets(0, 0, 0, 0));
        bottomSpeedBar.setBorder(new EmptyBorder(0, 0, 0, 0));

        bottomSpeedBar.setBackground(SPEED_BAR_BG);
        bottomSpeedBar.setLayout(new BoxLayout(bottomSpeedBar, BoxLayout.Y_AXIS));
        bottomSpeedBar.setFloatable(false);

        AbstractButton exbutton = createSpeedBarButton(topPartSpeedBar, this.taskPanel, "Explorer", false, true, true);
        AbstractButton startbutton = createSpeedBarButton(topPartSpeedBar, this.taskPanel, "Start", false, true, true);
        topPartSpeedBar.add(exbutton);
        topPartSpeedBar.add(Box.createVerticalStrut(5));
        topPartSpeedBar.add(startbutton);
        List strNames = this.structurePanel.getComponentNames();
        for (int i = 0; i < strNames.size(); i++) {
            String name = (String) strNames.get(i);
            AbstractButton button = createSpeedBarButton(topPartSpeedBar, this.structurePanel, name, false, true, true);
            bottomSpeedBar.add(button);
            bottomSpeedBar.add(Box.createVerticalStrut(2));
        }

        speedBar.add(topPartSpeedBar, BorderLayout.NORTH);
        speedBar.add(bottomSpeedBar, BorderLayout.SOUTH);
    }

    // Horizontal bar of output-window buttons with 12-pixel gaps between them and a 5-pixel
    // lead-in.
    private void createBottomSpeedBarButtons(JComponent speedBar) {
        SpeedBar bottomSpeedBar = new SpeedBar();
        bottomSpeedBar.setMargin(new Insets(0, 0, 0, 0));
        bottomSpeedBar.setBorder(new EmptyBorder(0, 0, 0, 0));
        bottomSpeedBar.setBackground(SPEED_BAR_BG);
        bottomSpeedBar.setLayout(new BoxLayout(bottomSpeedBar, BoxLayout.X_AXIS));
        bottomSpeedBar.setFloatable(false);
        bottomSpeedBar.add(Box.createHorizontalStrut(5));
        List names = this.outputWindow.getComponentNames();
        for (int i = 0; i < names.size(); i++) {
            String name = (String) names.get(i);
            AbstractButton button = createSpeedBarButton(bottomSpeedBar, this.outputWindow, name, false, true, false);
            bottomSpeedBar.add(button);
            bottomSpeedBar.add(Box.createHorizontalStrut(12));
        }
        speedBar.add(bottomSpeedBar, BorderLayout.SOUTH);
    }

    // Label is "accelerator: name" when the panel supplies an accelerator, such as "alt 1:
    // Explorer", or just the name; iconOnly drops the label. The button runs the panel's own
    // action for that component.
    private AbstractButton createSpeedBarButton(Container speedBar, DockablePanel dockablePanel, String name, boolean iconOnly, boolean includeAccel, boolean vertical) {
        String iconName = name;
        if (includeAccel) {
            String accel = dockablePanel.getComponentAccelaratorKey(name);
            if (accel != null) {
                iconName = new StringBuffer().append(accel).append(": ").append(name).toString();
            }
        }
        if (iconOnly)
            iconName = null;

        Icon icon = dockablePanel.getComponentIcon(name);
        Icon speedIcon;
        if (vertical) {
            speedIcon = ActionToolBar.createVerticalIcon(iconName, icon);
        } else {
            speedIcon = ActionToolBar.createHorizontalIcon(iconName, icon);
        }

        return ActionToolBar.createSpeedBarButton(speedBar, speedIcon, dockablePanel.getComponentAction(name));
    }

    public Designer getDesigner() {
        return this.designer;
    }

    // Builds a new listener on every call, writing to the message window's output, error and info
    // streams.
    public MessageListener getMessageListener() {
        PrintWriter outputStream = getMessageWindow().getOutputWriter();
        PrintWriter errorStream = getMessageWindow().getErrorWriter();
        PrintWriter infoStream = getMessageWindow().getInfoWriter();
        return new MessageListenerImpl(outputStream, errorStream, infoStream, this.application.getMainWindow());
    }

    // Safe to call from any thread; the glass-pane change runs on the event thread through
    // SwingUtils.invokeNowOrLater.
    public void showWaitCursor(final boolean show) {
        SwingUtils.invokeNowOrLater(new Runnable() {
            public void run() {
                showWaitCursor0(show);
            }
        });
    }

    // Returns whether the glass pane already had the wait cursor
    private boolean showWaitCursor0(boolean show) {
        // Predefined cursors are shared instances, so == tells whether the wait cursor was already
        // set before this call.
        Component glassPane = this.rootContainer.getGlassPane();
        Cursor predefinedCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
        Cursor cursor = glassPane.getCursor();
        boolean toRet = cursor == predefinedCursor;
        // Showing the glass pane with the consuming listener blocks mouse presses on the whole
        // window while work runs.
        if (show) {
            glassPane.addMouseListener(this.glassMouseListener);
            glassPane.setCursor(predefinedCursor);
            glassPane.setVisible(true);
        } else {
            glassPane.removeMouseListener(this.glassMouseListener);
            glassPane.setCursor(predefinedCursor);
            glassPane.setVisible(false);
        }
        return toRet;
    }

    // Plain status text clears any icon and hyperlink left by an earlier call.
    public void setStatusText(String text) {
        setStatusText(text, (Icon) null);
    }

    // Sets the text of a named status item, such as the memory item, on the event thread.
    public void setStatusText(final String statusLabel, final String text) {
        SwingUtils.invokeInDispatchThread(new Runnable() {
            public void run() {
                DesignerPanel.this.statusBar.setStatusText(statusLabel, text);
            }
        });
    }

    public void setStatusText(final String text, final Icon icon) {
        setStatusText(text, icon, false, null);
    }

    // All three status-bar updates run together on the event thread, so text, icon and hyperlink
    // state never mix between calls.
    public void setStatusText(final String text, final Icon icon, final boolean hyperLink, final ActionListener listener) {
        SwingUtils.invokeInDispatchThread(new Runnable() {
            public void run() {
                DesignerPanel.this.statusBar.setStatusText(text);
                DesignerPanel.this.statusBar.setStatusIcon(icon);
                DesignerPanel.this.statusBar.setStatusHyperLink(hyperLink, listener);
            }
        });
    }

    public void setStatusIcon(final Icon icon) {
        SwingUtils.invokeInDispatchThread(new Runnable() {
            public void run() {
                DesignerPanel.this.statusBar.setStatusIcon(icon);
            }
        });
    }

    // Flat, non-floating toolbar with rollover buttons; the compound border draws a line below it
    // with 2 pixels of padding above and below.
    private void createToolbar() {
        this.toolbar = new ActionToolBar(SwingConstants.HORIZONTAL);
        this.toolbar.setBackground(UIManager.getColor("ToolBar.background"));
        HelpManager.setHelpIdString(this.toolbar, "Tool Bar");
        this.toolbar.putClientProperty("JToolBar.isRollover", Boolean.TRUE);
        this.toolbar.setFloatable(false);
        this.toolbar.initToolbar();
        this.toolbar.initTableToolBarBorder();
        this.toolbar.setButtonBorder(new EmptyBorder(4, 4, 4, 4));
        this.toolbar.setButtonMargin(new Insets(3, 3, 3, 3));
        // A bottom line outside, 2-pixel top and bottom padding inside.
        this.toolbar.setBorder(new CompoundBorder(new SimpleLineBorder(SimpleLineBorder.BOTTOM, SwingUtils.getBorderLineColor()), new EmptyBorder(2, 0, 2, 0)));
    }

    // A null action adds a separator, which is how populateToolbar and addHelpButton group tools.
    public void addToolItem(Action action) {
        if (action != null) {
            this.toolbar.addToolBarAction(action);
        } else {
            this.toolbar.add(createToolBarSeparator());
        }
    }

    private JComponent createToolBarSeparator() {
        return SwingUtils.createToolBarSeparator(this.toolbar);
    }

    // Adds any component, such as the find combo, and returns it so the caller can keep a
    // reference.
    public JComponent addToolItem(JComponent cmp) {
        this.toolbar.add(cmp);
        return cmp;
    }

    // Keys by the action's NAME, so adding an action with an existing name replaces the earlier
    // one.
    public void addAction(Action action) {
        this.actions.put(action.getValue(Action.NAME), action);
    }

    // File > Open with ctrl O; shows the file dialog through onOpen.
    static class FileOpenAction extends ExtendedAction {
        final DesignerPanel owner;

        FileOpenAction(DesignerPanel panel) {
            super("Open", "/images/open.gif");
            owner = panel;
            setMnemonic('O');
            setAccelerator("ctrl O");
            setDescription("Open existing project or workspace");
        }

        public void actionPerformed(ActionEvent e) {
            owner.onOpen();
        }
    }

    // Steps back through the selection history.
    static class BackAction extends ExtendedAction
    {
        final DesignerPanel owner;

        BackAction(DesignerPanel panel)
        {
            super("back");
            this.owner = panel;
        }

        public void actionPerformed(ActionEvent e)
        {
            owner.onBack();
        }
    }

    // Steps forward through the selection history.
    static class NextAction extends ExtendedAction
    {
        final DesignerPanel owner;

        NextAction(DesignerPanel panel)
        {
            super("next");
            this.owner = panel;
        }

        public void actionPerformed(ActionEvent e)
        {
            owner.onNext();
        }
    }

    // Saves the open root through the opened perspective; its enabled state is set in
    // onSelectionChanged from canSave.
    static class FileSaveAction extends ExtendedAction {
        final DesignerPanel owner;

        FileSaveAction(DesignerPanel panel) {
            super("Save", "/images/save.gif");
            owner = panel;
            setMnemonic('S');
            setAccelerator("ctrl S");
            setDescription("Save active element");

            setDisabledIcon(DesignerPanel.getImage("/images/save_disabled.gif"));
            setHelpId("Saving a Cartridge");
        }

        public void actionPerformed(ActionEvent e) {
            owner.onSave();
        }
    }

    // Saves under a new name through the perspective's onSaveAs.
    static class FileSaveAsAction extends ExtendedAction
    {
        final DesignerPanel owner;

        FileSaveAsAction(DesignerPanel panel)
        {
            super("Save As", "/images/saveas.gif");
            this.owner = panel;
            setMnemonic('A');
            setDescription("Save active cartridge with a new name");
            setDisabledIcon(DesignerPanel.getImage("/images/saveas_disabled.gif"));
            setHelpId("Saving a Cartridge");
        }

        public void actionPerformed(ActionEvent e)
        {
            owner.onSaveAs();
        }
    }

    // Closes through the host rather than closeActiveElement, so the host decides what closing
    // this window involves.
    static class FileCloseAction extends ExtendedAction
    {
        final DesignerPanel owner;

        FileCloseAction(DesignerPanel panel)
        {
            super("Close", "/images/empty.gif");
            this.owner = panel;
            setHelpId("Closing a Cartridge");
            setDescription("Closes the current document");
        }

        public void actionPerformed(ActionEvent e)
        {
            owner.designerHost.close();
        }
    }

    // Closes every designer frame, this one last.
    static class FileCloseAllAction extends ExtendedAction
    {
        final DesignerPanel owner;

        FileCloseAllAction(DesignerPanel panel)
        {
            super("Close All", "/images/empty.gif");
            this.owner = panel;
            setHelpId("Close all");
            setDescription("Closes all the cartridges");
        }

        public void actionPerformed(ActionEvent e)
        {
            owner.closeAll(true);
        }
    }

    // Closes every designer frame except this one.
    static class FileCloseOtherAction extends ExtendedAction
    {
        final DesignerPanel designerPanel;

        FileCloseOtherAction(DesignerPanel panel)
        {
            super("Close Other", "/images/empty.gif");
            designerPanel = panel;
            setHelpId("Close other");
            setDescription("Closes all the cartridges except this one");
        }

        public void actionPerformed(ActionEvent e)
        {
            designerPanel.closeAll(false);
        }
    }

    // Opens an empty designer window through the host.
    static class FileNewWindowAction extends ExtendedAction
    {
        final DesignerPanel owner;

        FileNewWindowAction(DesignerPanel panel)
        {
            super("New Window", EmptyIcon.DEFAULT, (char) 0);
            this.owner = panel;
            setDescription("Create a new window");
            setHelpId("New Window");
            setMnemonic('W');
        }

        public void actionPerformed(ActionEvent e)
        {
            owner.openNewFrame();
        }
    }

    // Passes a null keystroke, unlike the ctrl-W binding in the constructor, which passes the key
    // that opened the switcher.
    static class FileSwitchWindowAction extends ExtendedAction
    {
        final DesignerPanel owner;

        FileSwitchWindowAction(DesignerPanel panel)
        {
            super("Switch Window", EmptyIcon.DEFAULT, (char) 0);
            this.owner = panel;
            setDescription("Switch to a window");
            setHelpId("Switch Window");
            setMnemonic('S');
            setAccelerator("ctrl W");
        }

        public void actionPerformed(ActionEvent e)
        {
            owner.displaySwitcher(null);
        }
    }

    // Order: history buttons, open tools, save, find tools; open tools appear only for entities
    // that shouldCreateOpenTool accepts.
    private void populateToolbar()
    {
        toolbar.addToolBarAction(getAction("BACK"));
        toolbar.addToolBarAction(getAction("NEXT"));

        addToolItem((Action)null);

        toolbar.addSeparator(new Dimension(2, 2));
        // The generic open action; file-based entities are reached through it instead of their own
        // tools.
        toolbar.addToolBarAction(getAction("OPEN_"));
        List perspectives = controller.getPerspectives();
        for (int i = 0; i < perspectives.size(); i++)
        {
            DesignPerspective perspective =
                (DesignPerspective)perspectives.get(i);
            DesignPerspective.ElementInfo[] elms =
                perspective.getElementInfos();
            for (int j = 0; j < elms.length; j++)
            {
                DesignPerspective.ElementInfo elm = elms[j];
                if (shouldCreateOpenTool(elm))
                {
                    // Key built as "OPEN_" plus the entity, the same form
                    // createPerspectiveActionsMap used when storing the action.
                    Action action = getAction(new StringBuffer("OPEN_").append(elm.getEntity()).toString());
                    toolbar.addToolBarAction(action);
                }
            }
        }
        toolbar.addToolBarAction(getAction("SAVE"));

        addToolItem((Action)null);
        // The find actions were copied in from the find add-in by createStandardActions.
        toolbar.addToolBarAction(getAction("EDIT_FIND"));

        toolbar.add(findAddin.getFindCombo());
        toolbar.addToolBarAction(getAction("EDIT_FIND_NEXT"));
        toolbar.addToolBarAction(getAction("EDIT_FIND_IN_PATH_NEXT"));

        addToolItem((Action)null);
    }

    // True only for openable entities with no file extensions; those cannot be reached through the
    // file dialog and need their own tool.
    private boolean shouldCreateOpenTool(DesignPerspective.ElementInfo elm)
    {
        if (elm.canOpen())
        {
            if (elm.getFileExtensions().length == 0)
                return true;
            else
                return false;
        }
        else
            return false;
    }

    // Same rule as shouldCreateOpenTool, applied to the File menu entries.
    private boolean shouldCreateOpenMenu(DesignPerspective.ElementInfo elm)
    {
        if (elm.canOpen())
        {
            if (elm.getFileExtensions().length == 0)
                return true;
            else
                return false;
        }
        else
            return false;
    }

    // Adds help tools, then pushes the client id to the right edge of the toolbar with horizontal
    // glue.
    private void addHelpButton()
    {
        addToolItem((Action)null);
        // HelpContentsAction shows the help contents and HelpTrackerAction the help for the next
        // component clicked, both through the HelpManager.
        ExtendedAction contentsAction =
            new HelpContentsAction(this, "Help Contents", "/images/help.gif");
        toolbar.addToolBarAction(contentsAction);

        ExtendedAction trackerAction =
            new HelpTrackerAction(this, "Help Tracker", "/images/helptracker.gif");
        toolbar.addToolBarAction(trackerAction);

        // The client id label opens the user license panel as a popup from the top, at 90%
        // opacity, with no close button, so it closes when it loses focus.
        final String clientId = DesignerApp.getClientId();

        final HyperLinkLabel idLabel =
            new HyperLinkLabel(clientId, null, 4);
        HelpManager.setHelpIdString(idLabel, "User License Info");
        idLabel.setBorder(new EmptyBorder(0, 0, 0, 8));
        idLabel.setHyperLinkColor(Color.black);

        toolbar.add(Box.createHorizontalGlue());
        toolbar.add(idLabel);

        idLabel.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    UserLicensePanel userLicensePanel =
                        new UserLicensePanel(DesignerPanel.this);

                    showAnimatedPopup(getFrameWindow(),
                        userLicensePanel, 0.9f, 500, false, false);
                }
            });
    }

    // Falls back to "Untitled" and the default logo icon when nothing is open or the perspective
    // gives no name or icon.
    public FrameInfoProvider.FrameInfo getFrameInfo()
    {
        String shortTitle = "Untitled";
        String title = "Untitled";
        IDesignElement elm = getRootElement();
        DesignPerspectiveUI perspective = getOpenedPerspective();
        Icon icon = null;
        if (elm != null && perspective != null)
        {
            String name = perspective.getActiveElementName(elm);
            if (name != null)
            {
                // Short title comes from IOUtil.getSimpleTitle of the full name; the full name is
                // kept as the long title.
                shortTitle = IOUtil.getSimpleTitle(name);
                title = name;
            }
            icon = perspective.getIcon(perspective.getOpenElement(elm));
        }
        if (icon == null)
            icon = ImageUtils.getImage("/images/volante16logo.png", this);
        return new FrameInfoProvider.FrameInfo(designerHost, getFrameWindow(), shortTitle, title, icon);
    }

    private DesignPerspectiveUI getOpenedPerspective()
    {
        return openedPerspectiveUI;
    }

    private void setOpenedPerspective(DesignPerspectiveUI designPerspectiveUI)
    {
        openedPerspectiveUI = designPerspectiveUI;
    }

    // The controller's perspective for the element wins; when it has none, the perspective of the
    // opened root is used.
    private DesignPerspectiveUI getDesignElementPerspective(IDesignElement selElm)
    {
        DesignPerspectiveUI perspective = controller.getDesignElementPerspective(selElm);
        if (perspective == null)
        {
            perspective = getOpenedPerspective();
        }
        return perspective;
    }

    public DesignPerspective getPerspective(IDesignElement selElm)
    {
        return getDesignElementPerspective(selElm);
    }

    // Builds the UI context for a selected node: read-only nodes make the context read-only, and
    // edits through the context are reported as modifications of the node's element. Returns null
    // for a null node.
    private DesignUIContext getDesignUIContext(final DesignElementNode node)
    {
        if (node != null)
        {
            DesignUIContext designUIContext =
                controller.getDesignUIContext(node.getDesignElement());

            // Only ever turns read-only on; a writable node leaves the context as the controller
            // built it.
            if (node.isReadOnly() && designUIContext != null)
            {
                designUIContext.setReadOnly(true);
            }
            if (designUIContext != null)
            {
                designUIContext.addElementModificationListener(
                    new ElementModificationListener()
                    {
                        public void elementModified()
                        {
                            // Marks the element modified, updates the title and notifies
                            // modification listeners.
                            fireSelectionModified(node.getDesignElement());
                        }

                    });
            }
            return designUIContext;
        }
        else
            return null;
    }

    // Builds the panels and split panes, and routes explorer events: selection drives the element
    // editor, history and action states; context clicks show the popup menu; delete keys run
    // element deletion.
    private void createClientWindow()
    {
        structurePanel = new StructurePanel(this);
        taskPanel = new TaskPanel(this);
        explorer = taskPanel.getExplorerPanel();

        explorer.setExplorerSelectionListener(
            new ExplorerSelectionListener()
            {
                public void selectionChanged(IDesignElement designElm)
                {
                    // Selection flow: build the UI context, show the element in the editor, record
                    // it in history, prune history entries that are no longer in the tree, then
                    // refresh actions and listeners.
                    DesignElementNode selectedNode =
                        explorer.getSelectedNode();

                    DesignUIContext designUIContext =
                        getDesignUIContext(selectedNode);

                    elementPanel.setDesignElement(designElm, designUIContext);

                    elementPanel.getDesignElementUI();

                    history.designElementSelected(selectedNode);
                    // Drops history entries whose elements were removed, so back and next never
                    // land on a deleted node.
                    history.cleanRemovedEntries(getRootElement());
                    onSelectionChanged();
                }
                public void multiSelection()
                {
                    // A multi-selection only changes which move actions are enabled.
                    enableDisableMultiSelectionOptions();
                }
                public void selectionContextClicked(
                    IDesignElement designElm, Point pt)
                {
                    JPopupMenu menu = getContextMenu();
                    // Shows the menu at the click point only when it has items.
                    if(menu != null && menu.getSubElements() != null)
                        menu.show(explorer, pt.x, pt.y);
                }

                public void selectionEnter(IDesignElement designElm)
                {
                    // Enter moves focus into the element's editor when one is showing.
                    IDesignElementUI selElmUI =
                        elementPanel.getDesignElementUI();

                    if(designElm != null && selElmUI != null)
                    {
                        selElmUI.focusComponent();
                    }
                }

                public void doubleClicked(IDesignElement designElm)
                {
                    IDesignElement selElm = explorer.getSelectedElement();
                    IDesignElementUI selElmUI = elementPanel.getDesignElementUI();

                    if(selElm != null && selElmUI != null)
                    {
                        selElmUI.focusComponent();
                        // Double-click focuses the editor and lets the element UI react, such as
                        // opening a detail view.
                        selElmUI.onElementDoubleClicked();
                    }
                }

                public void selectionDelete()
                {
                    onDeleteSelectedElement();
                }
            }
        );

        explorer.setExplorerTreeExpansionController(
            new ExplorerTreeExpansionController()
            {
                // Expanding a node lets the element's UI fill in its children, with the node's UI
                // context so read-only state carries over.
                public void expand(DesignElementNode designElementNode)
                {
                    IDesignElement designElement = designElementNode.getDesignElement();
                    DesignElementUI designElementUI = designer.getUIManager().getDesignElementUI(designElement);

                    designElementUI.expandDesignElement(
                        designElement, getDesignUIContext(designElementNode));
                }
            }
        );

        elementPanel = new ElementPropertiesPanel();
        // The heading show/hide action comes from the element panel and is stored here before the
        // View menu looks it up.
        actions.put("VIEW_HEADING_BAR", elementPanel.getShowHeadingAction());

        // Layout: left side stacks the task panel over the structure panel; right side is
        // mainClientPanel with the editor over the output window.
        JSplitPane horizontalsplitPane =
            new JSplitPaneExt(JSplitPane.HORIZONTAL_SPLIT, true);
        JSplitPane verticalsplitPane =
            new JSplitPaneExt(JSplitPane.VERTICAL_SPLIT, true);

        JSplitPane taskVerticalsplitPane =
            new JSplitPaneExt(JSplitPane.VERTICAL_SPLIT, true);

        taskVerticalsplitPane.setBorder(SwingUtils.EMPTY_BORDER);

        horizontalsplitPane.setLeftComponent(taskVerticalsplitPane);


        taskVerticalsplitPane.setTopComponent(taskPanel);
        // Small preferred sizes let the split panes give these panels any size rather than their
        // natural one.
        taskVerticalsplitPane.setPreferredSize(new Dimension(10,10));

        structurePanel.setPreferredSize(new java.awt.Dimension(10,10));
        taskVerticalsplitPane.setBottomComponent(structurePanel);

        taskVerticalsplitPane.setPreferredSize(new java.awt.Dimension(10,10));

        horizontalsplitPane.setRightComponent(mainClientPanel);
        mainClientPanel.add(verticalsplitPane, BorderLayout.CENTER);

        verticalsplitPane.setTopComponent(elementPanel);
        verticalsplitPane.setBottomComponent(outputWindow);

        clientPane = new JPanel();
        clientPane.setLayout(new BorderLayout(1, 1));
        clientPane.add(horizontalsplitPane, BorderLayout.CENTER);

        verticalsplitPane.setBorder(new EmptyBorder(0, 0, 0, 0));
        horizontalsplitPane.setBorder(new EmptyBorder(0, 0, 0, 0));

        // Initialised after it has been placed in the split pane.
        taskPanel.initialize();
        }

    // Null data leaves statusBar null; look-and-feel status colours are applied only when defined.
    private void createStatusbar(JStatusBarData[] statusData)
    {
        if(statusData != null)
        {
            statusBar = new JStatusBar();
            HelpManager.setHelpIdString(statusBar, "Status Bar");

            Color back = UIManager.getColor("StatusBar.background");
            if (back != null)
                statusBar.setBackground(back);

            Color fore = UIManager.getColor("StatusBar.foreground");
            if (fore != null)
                statusBar.setForeground(fore);

            statusBar.setOpaque(true);
            statusBar.initStatus(statusData);
        }
    }

    // Registers the standard actions under their command strings; menus, toolbars and keyboard
    // bindings look them up later by these names.
    private void createStandardActions()
    {
        try
        {
            actions.put("BACK", new BackAction(this));
            actions.put("NEXT", new NextAction(this));

            actions.put("NEW WINDOW", new FileNewWindowAction(this));
            actions.put("SWITCH WINDOW", new FileSwitchWindowAction(this));
            // FileTaskWindowAction's constructor declares ClassNotFoundException, which is why the
            // whole block is wrapped in the catch below.
            actions.put("TASKS WINDOW", new FileTaskWindowAction(this));
            actions.put("NOTIFICATIONS_WINDOW", new FileNotificationWindowAction(this));
            actions.put("CLOSE_ALL_WINDOWS", new FileCloseAllAction(this));
            actions.put("CLOSE_OTHER_WINDOWS", new FileCloseOtherAction(this));

            actions.put("OPEN", new FileOpenAction(this));
            actions.put("SAVE", new FileSaveAction(this));
            actions.put("SAVE_AS", new FileSaveAsAction(this));
            actions.put("CLOSE", new FileCloseAction(this));
            actions.put("EXIT", new FileExitAction(this));
            actions.put("COPY_SELECTED_ELEMENT", new CopySelectedElementAction(this));
            actions.put("CUT_SELECTED_ELEMENT", new CutSelectedElementAction());
            actions.put("EDIT_PASTE_SELECTED_ELEMENT", new PasteSelectedElementAction(this));
            actions.put("EDIT_DELETE_SELECTED_ELEMENT", new DeleteSelectedElementAction(this));
            actions.put("EDIT_COPY", new EditCopyAction(this));
            actions.put("EDIT_PASTE", new EditPasteAction(this));
            actions.put("MOVE_LEFT", new EditMoveLeftAction(this));
            actions.put("MOVE_RIGHT", new EditMoveRightAction(this));
            actions.put("MOVE_UP", new EditMoveUpAction(this));
            actions.put("MOVE_DOWN", new EditMoveDownAction(this));
            actions.put("EDIT_IMPORT", new EditImportAction(this));
            actions.put("EDIT_EXPORT", new EditExportAction(this));
            actions.put("VIEW_STATUS_BAR", new ShowHideStatusBarAction(this));
            actions.put("VIEW_TOOL_BAR", new ShowHideToolBarAction(this));
            actions.put("VALIDATE_ELEMENT", new BuildValidateAction(this));
            actions.put("BUILD_VALIDATE_ALL", new BuildValidateAllAction(this));
            actions.put("HELP_ABOUT", new HelpAboutAction(this));
            actions.put("HELP_REGISTER", new HelpRegisterAction(this));
            actions.put("HELP_REVOKE", new HelpRevokeAction(this));
            // Copies the find add-in's actions, such as EDIT_FIND, EDIT_FIND_NEXT and
            // FIND_IN_DESIGN_ELEMENT, into this map; later lookups of those keys depend on it.
            addAllActions(findAddin.getActions());

            actions.put("SETTINGS", new SettingsAction(this));
        }
        catch (Throwable undeclared)
        {
            // Passes any throwable on unchanged, checked or not, so this method needs no throws
            // clause.
            throw rethrow$(undeclared);
        }
    }

    /**
     * Throws t unchanged, checked or not; the return type only lets callers write "throw".
     */
    private static RuntimeException rethrow$(Throwable t) {
        // The type argument makes the checked cast a no-op, so the original throwable is thrown as
        // it is.
        DesignerPanel.<RuntimeException>throwAs(t);
        return null;
    }

    // T is inferred as RuntimeException at the call site; the unchecked cast is erased and the
    // real throwable is thrown.
    private static <T extends Throwable> void throwAs(Throwable t) throws T {
        throw (T) t;
    }

    // Adds the NEW_ and OPEN_ actions of every perspective to the actions map; must run before
    // populateMenus and populateToolbar.
    void createPerspectiveActions()
    {
        Map perspectiveActionsMap = createPerspectiveActionsMap();
        addAllActions(perspectiveActionsMap);
    }

    // Later entries replace earlier ones with the same key in the shared actions map.
    private void addAllActions(Map perspectiveActionsMap)
    {
        Iterator iterator = perspectiveActionsMap.entrySet().iterator();
        while (iterator.hasNext())
        {
            Map.Entry entry = (Map.Entry)iterator.next();
            String key = (String)entry.getKey();
            Action action = (Action)entry.getValue();
            actions.put(key, action);
        }
    }

    // For each entity, creatable ones get "NEW_" plus entity and openable ones "OPEN_" plus
    // entity, such as "NEW_Cartridge" for an entity printed as "Cartridge". Icons are the entity's
    // icon merged with a new or open badge.
    Map createPerspectiveActionsMap()
    {
        Map actions = new SequencedHashMap();
        List perspectives = controller.getPerspectives();
        for (int i = 0; i < perspectives.size(); i++)
        {
            final DesignPerspectiveUI perspective =
                (DesignPerspectiveUI)perspectives.get(i);
            DesignPerspective.ElementInfo[] elms =
                perspective.getElementInfos();
            for (int j = 0; j < elms.length; j++)
            {
                DesignPerspective.ElementInfo elm = elms[j];
                if (elm.canCreate())
                {
                    FileNewPerspectiveAction newPersAction =
                        new FileNewPerspectiveAction(this, new StringBuffer("New ").append(elm.getEntity()).toString(), perspective, elm.getEntity());
                    newPersAction.setHelpId(elm.getNewHelpId());
                    actions.put(new StringBuffer("NEW_").append(elm.getEntity()).toString(), newPersAction);
                    // Only entities of the first perspective in the list get the N mnemonic and
                    // ctrl N.
                    if (i == 0)
                    {
                        newPersAction.setMnemonic('N');
                        newPersAction.setAccelerator("ctrl N");
                    }
                    Icon icon = perspective.getIcon(elm.getEntity());
                    newPersAction.setIcon(new MergedIcon(icon,
                        ImageUtils.getImage("/images/newbadge.gif", this)));
                }
                if (elm.canOpen())
                {
                    FileOpenPerspectiveAction openPersAction =
                        new FileOpenPerspectiveAction(this, new StringBuffer("Open ").append(elm.getEntity()).toString(), perspective, elm.getEntity());
                    openPersAction.setHelpId(elm.getOpenHelpId());
                    actions.put(new StringBuffer("OPEN_").append(elm.getEntity()).toString(), openPersAction);

                    Icon icon = perspective.getIcon(elm.getEntity());
                    openPersAction.setIcon(new MergedIcon(icon,
                        ImageUtils.getImage("/images/openbadge.gif", this)));
                }
            }
        }

        // Generic open entry: at run time it looks up the action named by its command key and
        // forwards the event, so it always runs whatever is stored under "OPEN".
        ExtendedAction openAction = new ExtendedAction("Open", "/images/open.gif")
        {
            public void actionPerformed(ActionEvent e)
            {
                String menuKey = (String)getValue(ACTION_COMMAND_KEY);
                if (menuKey != null)
                {
                    Action action = getAction(menuKey);
                    if (action != null)
                        action.actionPerformed(e);
                }
            }
        };
        // "OPEN_" with an empty entity part is the generic open entry of the menu, the toolbar and
        // the Start panel; it forwards to FileOpenAction, kept under "OPEN".
        openAction.putValue(Action.ACTION_COMMAND_KEY, OPEN);
        // Stored under "OPEN_" with nothing after the prefix; the menu and toolbar fetch it by
        // that key.
        actions.put("OPEN_", openAction);
        return actions;
    }

    // Incremental search; GloballyContextSensitiveAction supplies the behaviour for the
    // "incr-search" command in the focused component.
    static class SearchIncrementalAction extends GloballyContextSensitiveAction
    {
        final DesignerPanel designerPanel;

        SearchIncrementalAction(DesignerPanel panel)
        {
            super(panel.getFrameWindow(), "incr-search", "Incremental Search", "/images/find.gif");
            designerPanel = panel;
            setMnemonic('l');
            setAccelerator("ctrl I");
            setDescription("Start incremental search (searches as you type)");
            setHelpId("Incremental search");
        }
    }

    // Commits pending edits from the editor into the selected element on construction, and on
    // restore() shows that element again with a fresh UI context, optionally giving it focus. Most
    // operations that read or change elements bracket themselves with it.
    class SaveRestore {
        IDesignElement selElm;
        DesignElementNode selNode;
        private boolean focus;

        SaveRestore() {
            this(true);
        }

        SaveRestore(boolean focus) {
            this.focus = focus;
            selNode = explorer.getSelectedNode();
            selElm = explorer.getSelectedElement();
            if (selElm != null) {
                // Pushes values still in editor fields into the element, so saves, copies and
                // validation see the latest edits.
                elementPanel.updateDesignElement();
            }
        }

        void restore() {
            if (selElm != null) {
                // Rebuilds the UI context from the saved node, so read-only state and modification
                // tracking are set up again.
                elementPanel.setDesignElement(selElm, getDesignUIContext(selNode), false);
                IDesignElementUI designElementUI = elementPanel.getDesignElementUI();
                if (focus) {
                    designElementUI.focusComponent();
                }
            }
        }
    }

    // Created empty in the constructor; populateMenus fills it during init().
    private void createMenubar() {
        menuBar = new CustomMenuBar();
        HelpManager.setHelpIdString(menuBar, "Menu Bar");
    }

    // Builds the menus in order: File, Edit, Search, View, Build, Tools, Window, Help, then a logo
    // link at the far right.
    private void populateMenus() {

        JMenu fileMenu = ExtendedAction.createMenu("File", 'F', "File Menu");
        List perspectives = controller.getPerspectives();
        for (int i = 0; i < perspectives.size(); i++) {
            DesignPerspective perspective = (DesignPerspective) perspectives
                    .get(i);
            DesignPerspective.ElementInfo[] elms = perspective
                    .getElementInfos();
            for (int j = 0; j < elms.length; j++) {
                DesignPerspective.ElementInfo elm = elms[j];
                if (elm.canCreate()) {
                    Action action = getAction(new StringBuffer().append("NEW_")
                            .append(elm.getEntity()).toString());
                    fileMenu.add(createMenuItem(action));
                }
            }
        }
        fileMenu.addSeparator();

        fileMenu.add(createMenuItem(getAction("OPEN_")));
        for (int i = 0; i < perspectives.size(); i++) {
            DesignPerspective perspective = (DesignPerspective) perspectives
                    .get(i);
            DesignPerspective.ElementInfo[] elms = perspective
                    .getElementInfos();
            for (int j = 0; j < elms.length; j++) {
                DesignPerspective.ElementInfo elm = elms[j];
                // Uses the same rule as the toolbar: only openable entities without file
                // extensions get their own menu entry.
                if (elm.canOpen() && shouldCreateOpenMenu(elm)) {
                    Action action = getAction(new StringBuffer().append("OPEN_")
                            .append(elm.getEntity()).toString());
                    fileMenu.add(createMenuItem(action));
                }
            }
        }

        fileMenu.addSeparator();

        // Save and saveAs
        fileMenu.add(createMenuItem(getAction("SAVE")));
        fileMenu.add(createMenuItem(getAction("SAVE_AS")));
        fileMenu.addSeparator();

        ExtendedAction closeAction = (ExtendedAction) getAction("CLOSE");
        fileMenu.add(createMenuItem(closeAction));
        fileMenu.addSeparator();

        ExtendedAction action = (ExtendedAction) getAction("SETTINGS");
        fileMenu.add(createMenuItem(action));
        fileMenu.addSeparator();

        JMenu mruMenu = ExtendedAction.createMenu("Recent", '\0',
                "Recent File List");
        mruMenu.setIcon(EmptyIcon.DEFAULT);
        fileMenu.add(mruMenu);
        fileMenu.addSeparator();

        // Initialize the recent file list
        recentFileList.setMenu(mruMenu);

        fileMenu.add(createMenuItem(getAction("EXIT")));
        menuBar.add(fileMenu);

        JMenu editMenu = ExtendedAction.createMenu("Edit", 'E', "Edit Menu");
        editMenu.add(createMenuItem(getAction("EDIT_COPY")));
        editMenu.add(createMenuItem(getAction("EDIT_PASTE")));
        editMenu.addSeparator();

        editMenu.add(createMenuItem(getAction("EDIT_IMPORT")));
        editMenu.add(createMenuItem(getAction("EDIT_EXPORT")));
        editMenu.addSeparator();

        editMenu.add(createMenuItem(getAction("BACK")));
        editMenu.add(createMenuItem(getAction("NEXT")));
        menuBar.add(editMenu);

        JMenu findMenu = ExtendedAction.createMenu("Search", 'S',
                "Search Menu");
        findMenu.add(createMenuItem(getAction("EDIT_FIND")));
        findMenu.add(createMenuItem(getAction("EDIT_FIND_NEXT")));
        findMenu.addSeparator();
        // Provided by the find add-in's actions copied in createStandardActions.
        findMenu.add(createMenuItem(getAction("FIND_IN_DESIGN_ELEMENT")));
        findMenu.addSeparator();
        findMenu.add(createMenuItem(new SearchIncrementalAction(this)));
        menuBar.add(findMenu);

        // The full screen action (EnterFullScreenAction) is created but not added to any menu.
        new EnterFullScreenAction(this, "Full Screen", null, '\0');

        JCheckBoxMenuItem checkMenu;
        // View items start checked, since the status bar, toolbar and heading bar start visible.
        viewMenu.add(checkMenu = createCheckBoxMenuItem(getAction("VIEW_STATUS_BAR")));
        checkMenu.setSelected(true);
        viewMenu.add(checkMenu = createCheckBoxMenuItem(getAction("VIEW_TOOL_BAR")));
        checkMenu.setSelected(true);
        viewMenu.add(checkMenu = createCheckBoxMenuItem(getAction("VIEW_HEADING_BAR")));
        checkMenu.setSelected(true);
        viewMenu.addSeparator();

        viewMenu.addMenuListener(new MenuListener() {
            boolean first = true;

            public void menuCanceled(MenuEvent e) {
            }

            public void menuDeselected(MenuEvent e) {
            }

            public void menuSelected(MenuEvent e) {
            }
        });
        menuBar.add(viewMenu);

        JMenu buildMenu = ExtendedAction
                .createMenu("Build", 'B', "Build Menu");
        buildMenu.add(createMenuItem(getAction("VALIDATE_ELEMENT")));
        buildMenu.add(createMenuItem(getAction("BUILD_VALIDATE_ALL")));
        menuBar.add(buildMenu);

        JMenu toolsMenu = ExtendedAction.createMenu("Tools", 'T', "Tools Menu");
        menuBar.add(toolsMenu);

        windowMenu = ExtendedAction
                .createMenu("Window", 'W', "Window Menu");
        windowMenu.addMenuListener(new MenuListener() {

            public void menuCanceled(MenuEvent e) {
            }

            public void menuDeselected(MenuEvent e) {
            }

            public void menuSelected(MenuEvent e) {
            }
        });
        // Rebuilds the frame list each time the Window menu pops up, so it always names the frames
        // open at that moment.
        windowMenu.getPopupMenu()
                .addPopupMenuListener(new PopupMenuListener() {

                    public void popupMenuCanceled(PopupMenuEvent e) {
                    }

                    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                    }

                    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                        reinitializeWindowMenu();
                    }
                });

        windowMenu.add(createMenuItem(getAction("NEW WINDOW")));
        windowMenu.addSeparator();
        windowMenu.add(createMenuItem(getAction("SWITCH WINDOW")));
        windowMenu.add(createMenuItem(getAction("TASKS WINDOW")));
        windowMenu.add(createMenuItem(getAction("NOTIFICATIONS_WINDOW")));
        windowMenu.addSeparator();
        windowMenu.add(createMenuItem(getAction("CLOSE_ALL_WINDOWS")));
        windowMenu.add(createMenuItem(getAction("CLOSE_OTHER_WINDOWS")));
        windowMenu.addSeparator();

        // Any properties specified for the JMenu now onwards would be put on
        // the right side of the menu bar.
        windowMenu.putClientProperty("align-right", "true");
        menuBar.add(windowMenu);

        // Add the Help menu on the right.
        JMenu helpMenu = ExtendedAction.createMenu("Help", 'H', "Help Menu");
        helpMenu.putClientProperty("align-right", "true");
        helpMenu.setMnemonic('H');
        menuBar.add(helpMenu);

        JPanel plusPanel = new JPanel();
        plusPanel.setOpaque(false);
        plusPanel.setLayout(new BorderLayout(5, 1));
        // A link with the company logo; clicking it opens the vendor address from
        // DesignerConstants.VENDOR_URL in the desktop browser.
        HyperLinkLabel tplusLabel = new HyperLinkLabel("", getImage("/images/company.png"), SwingConstants.RIGHT);
        tplusLabel.setOpaque(false);
        tplusLabel.setVerticalAlignment(SwingConstants.BOTTOM);
        tplusLabel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                log.debug(new StringBuffer().append("Opening site ")
                    .append(DesignerConstants.VENDOR_URL).toString());
                DesktopUtil.openURL(DesignerConstants.VENDOR_URL);
            }
        });
        plusPanel.add(tplusLabel, BorderLayout.EAST);

        menuBar.add(plusPanel);

        Frame frameWindow = getFrameWindow();
        // The help id for the frame is set once the frame window has opened.
        frameWindow.addWindowListener(new WindowAdapter(){
            public void windowOpened(WindowEvent e) {
                HelpManager.setHelpIdString(frameWindow, "main");
            }
        });
    }

    // Lists all open designer frames in the Window menu through FrameInfo.
    final void reinitializeWindowMenu() {
        FrameInfoProvider.FrameInfo.updateWindowMenu(windowMenu);
    }

    private ImageIcon toImageIcon(Image image) {
        if (image != null) {
            return new ImageIcon(image);
        } else {
            return null;
        }
    }

    // Brings the frame in front before a confirmation dialog appears over it.
    private static void bringFrameToFront(Frame frame) {
        SwingUtils.bringToFront(frame);
    }

    // Adds a check item for each task-panel view, a separator, then one for each output-window
    // view.
    private void populateViewMenus(JMenu viewMenu) {
        ExtendedAction[] actions = taskPanel.getComponentActions();
        for (int i = 0; i < actions.length; i++) {
            viewMenu.add(createCheckBoxMenuItem(actions[i]));
        }
        viewMenu.addSeparator();

        actions = outputWindow.getComponentActions();
        for (int i = 0; i < actions.length; i++) {
            viewMenu.add(createCheckBoxMenuItem(actions[i]));
        }
    }

    // Adds Register, Revoke and About to the Help menu through the application's main window, with
    // separators around the license items.
    private void addAboutMenu() {
        if (aboutEnabled) {
            IMainWindow mainWindow = application.getMainWindow();
            mainWindow.addSeparator("Help");
            mainWindow.addMainMenu(getAction("HELP_REGISTER"), "Help");
            mainWindow.addMainMenu(getAction("HELP_REVOKE"), "Help");
            mainWindow.addSeparator("Help");
            mainWindow.addMainMenu(getAction("HELP_ABOUT"), "Help");
        }
    }

    // Check-box variant of createMenuItem, used for the show/hide toggles in the View menu.
    private JCheckBoxMenuItem createCheckBoxMenuItem(Action act) {
        return (JCheckBoxMenuItem) ExtendedAction.createMenuItem(act, this, true);
    }

    private JMenuItem createMenuItem(Action act) {
        return ExtendedAction.createMenuItem(act, this);
    }

    private AbstractButton createButton(Action act) {
        AbstractButton button = ExtendedAction.createButton(act);
        button.setBackground(toolbar.getBackground());
        return button;
    }

    // True only when the explorer holds a real root element, not the placeholder.
    public boolean isElementOpen() {
        return isValidRootElement();
    }

    // Order: commit edits, handle background tasks, ask to save changes, ask the perspective
    // whether it can close, let it close, then clear state and show the Start view. Returns false
    // whenever any step refuses; true when closed or when nothing was open.
    public boolean closeActiveElement() {
        if (isValidRootElement()) {
            IDesignElement elm = getRootElement();
            // Commits pending edits first so isModified below sees them.
            SaveRestore saveRestore = new SaveRestore();
            saveRestore.restore();

            if (!closeBackgroundTasks()) {
                return false;
            }

            DesignPerspective openedPerspective = getOpenedPerspective();
            if (openedPerspective.isModified(elm)) {
                if (openedPerspective.canSave(elm)) {
                    String name = openedPerspective.getActiveElementName(elm);
                    if (name != null) {
                        // Long paths are shortened to at most 60 characters for the dialog text.
                        name = IOUtil.getCompressedFileName(name, 60);
                    }
                    bringFrameToFront(getFrameWindow());
                    int response = JOptionPane.showConfirmDialog(this,
                            new StringBuffer()
                            .append("Would you like to save '").append(name)
                            .append("'?").toString(),
                            new StringBuffer().append("Save ")
                            .append(openedPerspective.getOpenElement(elm))
                            .append("?").toString(),
                            JOptionPane.YES_NO_CANCEL_OPTION,
                            JOptionPane.QUESTION_MESSAGE);

                    // Cancel or closing the dialog aborts the close; Yes saves and aborts if that
                    // fails; No closes without saving.
                    if (response == JOptionPane.CANCEL_OPTION || response == JOptionPane.CLOSED_OPTION) {
                        return false;
                    }

                    if (response == JOptionPane.YES_OPTION) {
                        if (!onSave()) {
                            return false;
                        }
                        // Saved ok.
                    }
                    // No... we just want to close.
                }
            }
            if (!openedPerspective.canClose(elm)) {
                return false;
            }

            if (!openedPerspective.onClose(elm)) {
                return false;
            }
            setOpenedPerspective(null);
            // Clears validation tasks, history, find matches and UI caches before the root is
            // removed.
            cleanState();
            explorer.setRootElement(null);
            updateTitle();
            taskPanel.setWindowVisible("Start", true);
            // Listeners are told after the explorer has been cleared, with the element that was
            // closed.
            onDesignElementClosed(elm);
        }
        return true;
    }

    // Returns true when no tasks run or all stopped; otherwise asks the user. Yes stops every task
    // on a copy of the list, since tasks remove themselves when they end.
    private boolean closeBackgroundTasks() {
        if (backgroundTasks.size() == 0) {
            return true;
        }

        if (backgroundTasks.size() > 0) {
            int response = JOptionPane
                    .showConfirmDialog(
                            this,
                            "Some background tasks are still executing. Would you like to stop them?",
                            "Close Tasks?",
                            JOptionPane.YES_NO_CANCEL_OPTION,
                            JOptionPane.WARNING_MESSAGE);

            if (response == JOptionPane.YES_OPTION) {
                List toClose = new ArrayList(backgroundTasks);
                for (int i = 0; i < toClose.size(); i++) {
                    Task task = (Task) toClose.get(i);
                    task.stop();
                }
            } else {
                // Any answer but Yes leaves tasks running; the close proceeds only if they
                // finished while the dialog was open.
                if (backgroundTasks.size() == 0) {
                    return true;
                } else {
                    return false;
                }
            }
        }

        // Wait up to five seconds for the stopped tasks to finish.
        for (int i = 0; i < 10 && backgroundTasks.size() != 0; ++i) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Tasks still running after the wait lead to a force-quit question; Yes lets the close
        // continue with them still running.
        if (backgroundTasks.size() > 0) {
            int response = JOptionPane
                    .showConfirmDialog(
                            this,
                            "Unable to close all background tasks. Would you like to forcibly quit?",
                            "Close Tasks?", JOptionPane.YES_NO_CANCEL_OPTION,
                            JOptionPane.ERROR_MESSAGE);

            if (response == JOptionPane.YES_OPTION) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    // Closing the element alone; unlike onClose it saves no settings.
    public boolean onCloseElement() {
        if (!closeActiveElement()) {
            return false;
        }
        return true;
    }

    // Window close: settings and add-in state are written only after the element closed, and
    // config.save runs last so the recent list and UI state already written into the configuration
    // are included.
    public boolean onClose() {
        if (!closeActiveElement()) {
            return false;
        }
        saveMRU();
        saveConfigState();
        findAddin.onExit();
        controller.exitAddins();
        config.save();
        return true;
    }

    // Lets each dockable panel release its resources; called from onClosed.
    private void disposeDockablePanels() {
        outputWindow.onDispose();
        taskPanel.onDispose();
        structurePanel.onDispose();
    }

    // Teardown after the window closed: panels, perspective UIs, drag-and-drop listeners, then the
    // element UI manager's contents and cache.
    public void onClosed() {
        disposeDockablePanels();
        controller.exitPerspectivesUI();
        DesignElementUIManager designElementUIManager = designer.getUIManager();
        exitDragDrop();
        designElementUIManager.destroyContents();
        designElementUIManager.clear();
    }

    // Each move records the old parents first, since moving changes getParent; after a successful
    // move both old and new parent nodes are refreshed.
    private boolean onMoveRight() {
        IDesignElement[] selElms = explorer.getSelectedElementsOrdered();
        if (GroupDesignElementHelper.canMoveRight(selElms)) {
            IDesignElement[] oldParent = getParent(selElms);
            if (GroupDesignElementHelper.moveRight(selElms)) {
                updateNodeAfterMove(selElms, oldParent);
            }
            onSelectionChanged();
        }
        return false;
    }

    // Same flow as onMoveRight with the left-move rules of GroupDesignElementHelper.
    private boolean onMoveLeft() {
        IDesignElement[] selElms = explorer.getSelectedElementsOrdered();
        if (GroupDesignElementHelper.canMoveLeft(selElms)) {
            IDesignElement[] oldParent = getParent(selElms);
            if (GroupDesignElementHelper.moveLeft(selElms)) {
                updateNodeAfterMove(selElms, oldParent);
            }
            onSelectionChanged();
        }
        return false;
    }

    // Same flow with the up-move rules.
    private boolean onMoveUp() {
        IDesignElement[] selElms = explorer.getSelectedElementsOrdered();
        if (GroupDesignElementHelper.canMoveUp(selElms)) {
            IDesignElement[] oldParent = getParent(selElms);
            if (GroupDesignElementHelper.moveUp(selElms)) {
                updateNodeAfterMove(selElms, oldParent);
            }
            onSelectionChanged();
        }
        return false;
    }

    // Same flow with the down-move rules.
    private boolean onMoveDown() {
        IDesignElement[] selElms = explorer.getSelectedElementsOrdered();
        if (GroupDesignElementHelper.canMoveDown(selElms)) {
            IDesignElement[] oldParent = getParent(selElms);
            if (GroupDesignElementHelper.moveDown(selElms)) {
                updateNodeAfterMove(selElms, oldParent);
            }
            onSelectionChanged();
        }
        return false;
    }

    // oldParents[i] is the parent of selElm[i] before the move; the new parent is refreshed only
    // when it differs, then the moved elements are selected again.
    private void updateNodeAfterMove(IDesignElement[] selElm,
            IDesignElement[] oldParents) {
        for (int i = 0; i < selElm.length; i++) {
            IDesignElement elm = selElm[i];
            IDesignElement oldParent = oldParents[i];
            {
                // The old parent always changes, since a child was moved within or out of it.
                explorer.updateNode(oldParent, true);
                IDesignElement newParent = elm.getParent();
                if (oldParent != newParent) {
                    explorer.updateNode(newParent, true);
                }
            }
        }
        explorer.select(selElm);
    }

    // Result is index-aligned with the input, so updateNodeAfterMove can pair each element with
    // its former parent.
    private IDesignElement[] getParent(IDesignElement[] selElm) {
        IDesignElement[] parents = new IDesignElement[selElm.length];
        for (int i = 0; i < selElm.length; i++) {
            IDesignElement elm = selElm[i];
            parents[i] = elm.getParent();
        }
        return parents;
    }

    // Runs only while the delete action is enabled. A multi-selection is deleted only if every
    // element's parent allows it; each element is then deleted through its own perspective.
    private boolean onDeleteSelectedElement() {
        if (getAction("EDIT_DELETE_SELECTED_ELEMENT").isEnabled()) {
            IDesignElement[] selectedElements = explorer.getSelectedElements();
            if (selectedElements.length > 1) {
                for (int i = 0; i < selectedElements.length; i++) {
                    IDesignElement selectedElement = selectedElements[i];
                    IDesignElement parentElm = selectedElement.getParent();
                    // Any element with no parent, or whose parent refuses, cancels the whole
                    // multi-delete before anything is removed.
                    if (parentElm == null
                            || !parentElm.canDelete(selectedElement)) {
                        return false;
                    }
                }

                for (int i = 0; i < selectedElements.length; i++) {
                    IDesignElement selectedElement = selectedElements[i];
                    IDesignElement parentElm = selectedElement.getParent();
                    if (parentElm != null
                            && parentElm.canDelete(selectedElement)) {
                        DesignPerspective activePerspective = getDesignElementPerspective(selectedElement);
                        activePerspective.onDelete(selectedElement);
                    }
                }

                return true;

            } else {
                // Single selection: deleted through its perspective only when the parent allows
                // it; returns true only in that case.
                IDesignElement selElm = explorer.getSelectedElement();
                if (selElm != null) {
                    IDesignElement parentElm = selElm.getParent();
                    if (parentElm != null && parentElm.canDelete(selElm)) {
                        DesignPerspective activePerspective = getDesignElementPerspective(selElm);
                        activePerspective.onDelete(selElm);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // Two forms: "[cartridge]path.name" opens an element in another cartridge through the main
    // window; a plain dotted path is walked from the root's children by name. The wait cursor is
    // always cleared in finally.
    public boolean openDesignElement(String location) {
        showWaitCursor(true);
        try {
            IDesignElement currentElement = getRootElement();
            // For opening elements from other cartridges, this format should be used - "[cartridge name]element path.element name"
            if (location.startsWith("[")) {
                int endIndex = location.indexOf(']');
                if (endIndex != -1) {
                    // For "[orders]Folder.Message" the file is "orders" and the path
                    // "Folder.Message" with its dots replaced by DesignElement.PATH_SEPARATOR.
                    String file = location.substring(1, endIndex);
                    location = location.substring(endIndex+1);

                    DesignerElementReference designElementReference = new DesignerElementReference(file, location.replace(".", DesignElement.PATH_SEPARATOR));
                    IDesignElement designElement = application.getMainWindow().openDesignElement(designElementReference, null, null);
                    return (designElement != null);
                }
            }
            // For "Formats.Order.Header" the walk finds the root's child named "Formats", then its
            // child "Order", then "Header"; the first child with a matching name wins.
            StringTokenizer stk = new StringTokenizer(location, ".");
            while ((stk.hasMoreTokens()) && (currentElement != null)) {
                String token = stk.nextToken();

                // Search for the token in the children of current element
                boolean found = false;
                for (int i=0; i<currentElement.getChildCount(); i++) {
                    if (token.equals(currentElement.getChild(i).getName())) {
                        currentElement = currentElement.getChild(i);
                        found = true;
                        break;
                    }
                }
                // A missing name ends the walk with null, so the method returns false.
                if (!found) {
                    // Not found among the children
                    currentElement = null;
                }
            }
            if (currentElement == null) {
                return false;
            }
            explorer.selectDesignElement(currentElement);
        }
        finally {
            showWaitCursor(false);
        }
        return true;
    }

    public IDesignElement openDesignElement(DesignerElementReference designElementReference, Object location, String property) {
        return DesignerMessageHelper.openDesignElement(application, designElementReference, location, property);
    }

    // Selects the element in the explorer; with a location or property it also asks the element UI
    // to select that spot. Returns false when the element is null or cannot be selected.
    public boolean openDesignElement(IDesignElement elm, final Object location, final String property) {
        if (elm != null) {
            showWaitCursor(true);
            try {
                if (explorer.selectDesignElement(elm)) {
                    if ((location == null) && (property == null)) {
                        return true;
                    }

                    final IDesignElementUI selUI = elementPanel.getDesignElementUI();
                    // Selects the location now for the return value and queues a second
                    // selectLocation that reads the element UI again when the queued event runs.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            IDesignElementUI selUI = elementPanel.getDesignElementUI();
                            selUI.selectLocation(location, property);
                        }
                    });
                    return selUI.selectLocation(location, property);
                }
            }
            finally {
                showWaitCursor(false);
            }
        }
        return false;
    }

    public IDesignElement highlightDesignElement(DesignerElementReference designElementReference, Object location, String property, Color clr) {
        return DesignerMessageHelper.highlightDesignElement(application, designElementReference, location, property, clr);
    }

    // Like openDesignElement, but asks the element UI to highlight the location in the given
    // colour.
    public boolean highlightDesignElement(IDesignElement elm, Object location, String property, Color clr) {
        if (elm != null) {
            showWaitCursor(true);
            try {
                if (explorer.selectDesignElement(elm)) {
                    if ((location == null) && (property == null)) {
                        return true;
                    }

                    IDesignElementUI selUI = elementPanel.getDesignElementUI();
                    return selUI.highlightLocation(location, property, clr);
                }
            }
            finally {
                showWaitCursor(false);
            }
        }
        return false;
    }

    // Null for names never registered, including perspective-specific ones that go through
    // dispatchAction instead.
    public Action getAction(String name) {
        return actions.get(name);
    }

    // Loads an image relative to this class through ImageUtils.
    static ImageIcon getImage(String name) {
        return ImageUtils.getImage(name, DesignerPanel.class);
    }

    // A Vector, so providers can be added or removed from other threads; getContextMenu reads it
    // by index.
    private List contextMenuProviders = new Vector();

    public void addContextActionProvider(IMainWindow.ContextActionProvider provider) {
        contextMenuProviders.add(provider);
    }

    public void removeContextActionProvider(IMainWindow.ContextActionProvider provider) {
        contextMenuProviders.remove(provider);
    }

    // Order: perspective actions, provider actions, copy and paste, import and export, delete,
    // validate; the element UI's own actions are inserted at the front with a separator after
    // them.
    private JPopupMenu getContextMenu() {
        ActionList actionList = new ActionList();
        IDesignElement cat = getRootElement();

        if (cat != null) {
            IDesignElement selElm = explorer.getSelectedElement();
            DesignElementNode selElmNode = explorer.getSelectedNode();
            IDesignElementUI selElmUI = elementPanel.getDesignElementUI();
            IDesignElement parentElm = null;

            if (selElm != null) {
                parentElm = selElm.getParent();
            }

            DesignPerspectiveUI activePerspective = getDesignElementPerspective(selElm);
            if (activePerspective != null) {
                Action[] actions = activePerspective.getContextMenuActions(selElm, selElmUI);
                addActions(actionList, actions);
                // A separator only follows when the perspective contributed actions.
                if (actions.length > 0) {
                    actionList.addSeparator();
                }
            }

            for (int i=0; i<contextMenuProviders.size(); i++) {
                IMainWindow.ContextActionProvider provider = (IMainWindow.ContextActionProvider) contextMenuProviders.get(i);
                Action[] actions = provider.getContextMenuActions(selElm, selElmUI);
                addActions(actionList, actions);
            }

            if (selElm != null) {
                DesignElementSerialManager serialManager = designer.getDesignElementSerialManager();

                // Copy, paste, import and export forms a group.
                actionList.addAction(getAction("COPY_SELECTED_ELEMENT"));
                actionList.addAction(getAction("EDIT_PASTE_SELECTED_ELEMENT"));
                actionList.addSeparator();

                // Import needs the serializer manager and perspective to allow it and a writable
                // node.
                if (serialManager.canImport(selElm) && activePerspective.canImport(selElm) && !selElmNode.isReadOnly()) {
                    actionList.addAction(getAction("EDIT_IMPORT"));
                }

                if (serialManager.canExport(selElm) && activePerspective.canExport(selElm)) {
                    actionList.addAction(getAction("EDIT_EXPORT"));
                }

                actionList.addSeparator();
            }

            // Delete appears only when the parent accepts deleting this child.
            if ((parentElm != null) && parentElm.canDelete(selElm)) {
                // Element can be deleted
                actionList.addAction(getAction("EDIT_DELETE_SELECTED_ELEMENT"));
                actionList.addSeparator();
            }

            actionList.addSeparator();
            actionList.addAction(getAction("VALIDATE_ELEMENT"));
            if (selElmUI != null) {
                Action[] actions = selElmUI.getContextMenuActions();
                ArrayList additional = new ArrayList();
                // The null entry acts as the separator after the element UI's own actions, which
                // are inserted at index 0.
                if (actions != null) {
                    additional.addAll(Arrays.asList(actions));
                    additional.add(null);
                }
                actionList.addActions(0, additional);
            }

        }

        JPopupMenu menu = actionList.createPopupMenu(this);
        SwingUtils.cleanupMenu(menu);
        return menu;
    }

    // File elements can be copied and pasted as files even when they cannot be exported.
    private boolean isFileElement(IDesignElement selElm) {
        return (selElm instanceof FileElement);
    }

    private void addActions(ActionList actionList, Action[] actions) {
        if (actions != null) {
            actionList.addActions(Arrays.asList(actions));
        }
    }

    // Same sources as getContextMenu but as a flat list with no separators, and import and export
    // checked only against the serializer manager.
    private ActionList getContextActions() {
        ActionList actionList = new ActionList();
        IDesignElement cat = getRootElement();

        if (cat != null) {
            IDesignElement parentElm = null;
            IDesignElement selElm = explorer.getSelectedElement();
            IDesignElementUI selElmUI = elementPanel.getDesignElementUI();

            if (selElm != null) {
                parentElm = selElm.getParent();
            }

            DesignPerspectiveUI activePerspective = getDesignElementPerspective(selElm);
            if (activePerspective != null) {
                Action[] actions = activePerspective.getContextMenuActions(selElm, selElmUI);
                if (actions != null) {
                    actionList.addActions(Arrays.asList(actions));
                }
            }

            for (int i=0; i<contextMenuProviders.size(); i++) {
                IMainWindow.ContextActionProvider provider = (IMainWindow.ContextActionProvider) contextMenuProviders.get(i);
                Action[] actions = provider.getContextMenuActions(selElm, selElmUI);
                if (actions != null) {
                    actionList.addActions(Arrays.asList(actions));
                }
            }

            if (selElm != null) {
                DesignElementSerialManager serialManager = designer.getDesignElementSerialManager();

                if (serialManager.canImport(selElm)) {
                    actionList.addAction(getAction("EDIT_IMPORT"));
                }

                if (serialManager.canExport(selElm)) {
                    actionList.addAction(getAction("EDIT_EXPORT"));
                }
            }

            if ((parentElm != null) && parentElm.canDelete(selElm)) {
                // Element can be deleted
                actionList.addAction(getAction("EDIT_DELETE_SELECTED_ELEMENT"));
            }

            actionList.addAction(getAction("VALIDATE_ELEMENT"));
            if (selElmUI != null) {
                Action[] actions = selElmUI.getContextMenuActions();
                if (actions != null) {
                    actionList.addActions(Arrays.asList(actions));
                }
            }
        }
        return actionList;
    }

    // Public entry for others to refresh action states after changing the selection or tree.
    public void selectionChanged() {
        onSelectionChanged();
    }

    // Recomputes the enabled state of every selection-driven action, then notifies selection
    // listeners and updates the title.
    private void onSelectionChanged() {
        IDesignElement root = getRootElement();
        IDesignElement selElm = null;
        DesignElementNode selElmNode = null;
        IDesignElementUI selElmUI = null;
        IDesignElement parentElm = null;
        DesignElementNode parentElmNode = null;
        if (root != null) {
            selElmNode = explorer.getSelectedNode();
            selElm = explorer.getSelectedElement();
            selElmUI = elementPanel.getDesignElementUI();
            if (selElm != null) {
                parentElm = selElm.getParent();
                // selElmNode is non-null whenever selElm is, since both come from the explorer's
                // current selection.
                parentElmNode = selElmNode.getParentNode();
            }
        }
        DesignPerspective activePerspective = getDesignElementPerspective(selElm);
        // Without a perspective, root and selection are treated as absent, so save, close,
        // validate and build turn off.
        if (activePerspective == null) {
            // The element does not have a perspective supported in the application.
            root = null;
            selElm = null;
        }

        getAction("SAVE").setEnabled((activePerspective != null) && (activePerspective.canSave(root)));
        getAction("SAVE_AS").setEnabled((activePerspective != null) && (activePerspective.canSaveAs(root)));
        getAction("CLOSE").setEnabled((activePerspective != null) && (activePerspective.canClose(root)));
        getAction("BACK").setEnabled(history.canMoveBack());
        getAction("NEXT").setEnabled(history.canMoveNext());

        // Copy, cut and paste start disabled; copy and paste are turned back on below when
        // allowed.
        getAction("COPY_SELECTED_ELEMENT").setEnabled(false);
        getAction("CUT_SELECTED_ELEMENT").setEnabled(false);
        getAction("EDIT_PASTE_SELECTED_ELEMENT").setEnabled(false);
        // Delete needs a parent that is writable and accepts deleting this child, and an element
        // UI that also allows it.
        getAction("EDIT_DELETE_SELECTED_ELEMENT").setEnabled((parentElm != null) && (parentElmNode != null) && (parentElmNode.isReadOnly() == false) && (parentElm.canDelete(selElm)) && (selElmUI != null) && (selElmUI.canDelete()));

        DesignElementSerialManager serialManager = designer.getDesignElementSerialManager();
        // When activePerspective is null, selElm was set to null above, so the short-circuit keeps
        // these calls from reaching a null perspective.
        boolean canExport = (selElm != null) && (serialManager.canExport(selElm) && activePerspective.canExport(selElm));
        boolean canImport = (selElm != null) && (selElmNode.isReadOnly() == false) && (serialManager.canImport(selElm)) && (activePerspective.canImport(selElm));

        getAction("EDIT_EXPORT").setEnabled(canExport);
        getAction("EDIT_IMPORT").setEnabled(canImport);

        // File elements can always be copied and pasted through the file clipboard, even when not
        // exportable or importable.
        getAction("COPY_SELECTED_ELEMENT").setEnabled(canExport || isFileElement(selElm));
        getAction("EDIT_PASTE_SELECTED_ELEMENT").setEnabled(canImport || isFileElement(selElm));

        getAction("EDIT_FIND").setEnabled((activePerspective != null) && (selElmUI != null));
        getAction("EDIT_FIND_NEXT").setEnabled((activePerspective != null) && (selElmUI != null));
        getAction("EDIT_FIND_IN_PATH_NEXT").setEnabled((activePerspective != null) && (selElmUI != null));
        getAction("FIND_IN_DESIGN_ELEMENT").setEnabled((activePerspective != null) && (root != null));
        findAddin.getFindCombo().setEnabled((activePerspective != null) && (selElmUI != null));

        getAction("VALIDATE_ELEMENT").setEnabled(selElm != null);
        getAction("BUILD_VALIDATE_ALL").setEnabled(root != null);

        enableDisableMultiSelectionOptions();

        fireSelectionChanged(selElm, selElmNode);
        updateTitle();
    }

    // Move actions are enabled per the whole selection, so a multi-selection moves only when every
    // element can move.
    private void enableDisableMultiSelectionOptions() {
        IDesignElement[] selElms = explorer.getSelectedElements();

        getAction("MOVE_DOWN").setEnabled(GroupDesignElementHelper.canMoveDown(selElms));
        getAction("MOVE_UP").setEnabled(GroupDesignElementHelper.canMoveUp(selElms));
        getAction("MOVE_LEFT").setEnabled(GroupDesignElementHelper.canMoveLeft(selElms));
        getAction("MOVE_RIGHT").setEnabled(GroupDesignElementHelper.canMoveRight(selElms));
    }

    // Starts in the directory of the last opened element when one is recorded.
    private FileSelector getFileChooser(int mode, String title, String[] extensions, String defaultExtension) {
        FileSelector fileChooserExt = FileSelector.getFileSelector(mode, title, extensions, defaultExtension);
        if (currentInstanceDirectory != null) {
            fileChooserExt.setCurrentDirectory(new File(currentInstanceDirectory));
        }
        return fileChooserExt;
    }

    // One filter per export type. The xml type is offered under the vmf extension, and its
    // extension list is replaced by that single entry. The default filter is the first, or the
    // last one whose type equals defaultExtension.
    private FileSelector getFileChooser(int mode, String title, DesignElementSerialManager.ExportInfo[] extensions, String defaultExtension) {
        List filters = new ArrayList();
        ExtensionFileFilter defaultFilter = null;
        if (extensions != null) {
            for (int i=0; i<extensions.length; i++) {
                DesignElementSerialManager.ExportInfo extension = extensions[i];
                List list = extension.getExtensions();
                String type = extension.getType();
                // The XML type is offered as VMF files
                String desc;
                if (type.equals("xml")) {
                    type = "vmf";
                    desc = "Volante Message Format Files";
                    list.clear();
                    list.add(type);
                }
                else {
                    desc = type.toUpperCase() + " Files";
                }
                ExtensionFileFilter filter = new ExtensionFileFilter((String[]) list.toArray(new String[list.size()]));
                filter.setDescription(desc);
                filter.setType(type);

                if ((i==0) || (type.equals(defaultExtension))) {
                    defaultFilter = filter;
                }
                filters.add(filter);
            }
        }
        FileSelector fileChooserExt = FileSelector.getFileSelector(mode, title, filters, defaultFilter);
        if (currentInstanceDirectory != null) {
            fileChooserExt.setCurrentDirectory(new File(currentInstanceDirectory));
        }
        return fileChooserExt;
    }

    // The chosen filter's type decides the format, with vmf mapped back to xml; without an
    // extension filter, the chosen file's extension decides.
    private static DesignElementSerialManager.ExportInfo getSelectedFileType(FileSelector chooser, DesignElementSerialManager.ExportInfo[] types) {
        FileFilter fileFilter = chooser.getFileFilter();
        if (fileFilter instanceof ExtensionFileFilter) {
            ExtensionFileFilter extensionFileFilter = (ExtensionFileFilter) fileFilter;
            String exportType = extensionFileFilter.getType();

            // Restore the default VMF type
            if (exportType.equals("vmf")) {
                exportType = "xml";
            }
            return getSelectedExportInfo(types, exportType, "");
        }
        else if (chooser.getSelectedFile() != null) {
            String pathName = chooser.getSelectedFile().getAbsolutePath();
            return getSelectedExportInfo(types, null, pathName);
        }
        return null;
    }

    // An exportType match by type wins; otherwise the file's extension is lower-cased, a leading
    // dot is removed and vmf becomes xml, then the first type listing it is returned. For
    // "orders.CSV" that is the first type whose extensions contain "csv"; no match gives null.
    static DesignElementSerialManager.ExportInfo getSelectedExportInfo(DesignElementSerialManager.ExportInfo[] types, String exportType, String fileName) {
        if (exportType != null) {
            for (int i=0; i<types.length; i++) {
                DesignElementSerialManager.ExportInfo exportInfo = types[i];
                if (exportInfo.getType().equals(exportType)) {
                    return exportInfo;
                }
            }
        }
        String extension = IOUtil.getExtension(fileName);
        if (extension.startsWith(".")) {
            extension = extension.substring(1);
        }
        extension = extension.toLowerCase();

        // Restore the default type.
        if (extension.equals("vmf")) {
            extension = "xml";
        }
        for (int i=0; i<types.length; i++) {
            DesignElementSerialManager.ExportInfo exportInfo = types[i];
            List extensions = exportInfo.getExtensions();
            if (extensions.contains(extension)) {
                return exportInfo;
            }
        }
        return null;
    }

    // Best-effort teardown; any failure is ignored so the remaining steps still run up to that
    // point and the caller is never interrupted.
    public void destroyContents() {
        try {
            explorer.destroy();
            application.destroy();
            UIStateManager uiStateManager = designer.getUIStateManager();
            uiStateManager.destroyContents();
            DesignElementUIManager designElementUIManager = designer.getUIManager();
            designElementUIManager.destroyContents();
        }
        catch (Throwable th) {
            // Ignore
        }
    }

    // Opens one perspective entity; stored under "OPEN_" plus the entity.
    static class FileOpenPerspectiveAction extends ExtendedAction {
        DesignPerspectiveUI perspective;
        DesignPerspective.Entity name;
        final DesignerPanel owner;

        FileOpenPerspectiveAction(DesignerPanel panel, String label, DesignPerspectiveUI perspective, DesignPerspective.Entity name) {
            super(label, null);
            owner = panel;
            setDescription("Open existing " + name);
            this.perspective = perspective;
            this.name = name;
        }

        public void actionPerformed(ActionEvent e) {
            owner.onOpen(perspective, name);
        }
    }

    // Creates one perspective entity; stored under "NEW_" plus the entity.
    static class FileNewPerspectiveAction extends ExtendedAction {
        DesignPerspectiveUI perspective;
        DesignPerspective.Entity name;
        final DesignerPanel owner;

        FileNewPerspectiveAction(DesignerPanel panel, String label, DesignPerspectiveUI perspective, DesignPerspective.Entity name) {
            super(label, null);
            owner = panel;
            setDescription("Create a new " + name);
            this.perspective = perspective;
            this.name = name;
        }

        public void actionPerformed(ActionEvent e) {
            owner.onCreate(perspective, name);
        }
    }

    // Closes every other designer frame with close(true), then this one with close(false) when
    // closeThis is set; frames that are not designer frames are left alone.
    private void closeAll(boolean closeThis)
    {
        DesignerHostFrame thisFrame = (DesignerHostFrame) getFrameWindow();

        List allFrameInfos = FrameInfoProvider.FrameInfo.getAllFrameInfos();
        for (int i = 0; i < allFrameInfos.size(); i++)
        {
            FrameInfoProvider.FrameInfo frameInfo =
                (FrameInfoProvider.FrameInfo)allFrameInfos.get(i);
            Frame frame = frameInfo.getFrame();
            if (frame instanceof DesignerHostFrame)
            {
                DesignerHostFrame designerHostFrame = (DesignerHostFrame)frame;
                if (designerHostFrame != thisFrame)
                {
                    designerHostFrame.close(true);
                }
            }
        }
        // close last
        if (closeThis)
        {
            thisFrame.close(false);
        }
    }

    // Shows the background task popup from the Window menu.
    static class FileTaskWindowAction extends ExtendedAction
    {
        final DesignerPanel designerPanel;

        FileTaskWindowAction(DesignerPanel panel) throws ClassNotFoundException
        {
            super("Task Window",
                  ImageUtils.getImage("/images/busyidle.gif", DesignerPanel.class), (char)0);
            designerPanel = panel;
            setDescription("Background Tasks");
            setHelpId("Task Window");
            setMnemonic('B');
        }

        public void actionPerformed(ActionEvent e)
        {
            designerPanel.displayTasks();
        }
    }

    // Shows the stored notifications popup.
    static class FileNotificationWindowAction extends ExtendedAction {
        final DesignerPanel designerPanel;

        FileNotificationWindowAction(DesignerPanel panel) {
            super("Notification Window", ImageUtils.getImage("/images/notification.gif", panel), (char)0);
            this.designerPanel = panel;
            setDescription("Display Notifications");
            setHelpId("Notification Window");
            setMnemonic('N');
        }

        public void actionPerformed(ActionEvent e) {
            designerPanel.showNotifications();
        }
    }

    // Exit is handled by the host, which closes the whole application.
    static class FileExitAction extends ExtendedAction
    {
        final DesignerPanel designerPanel;

        FileExitAction(DesignerPanel panel)
        {
            super("exit");
            designerPanel = panel;
            setHelpId("Exiting Designer");
        }

        public void actionPerformed(ActionEvent e)
        {
            designerPanel.onExit();
        }
    }

    // Also registered by name as the macOS quit handler in registerForMacOSXEvents.
    public void onExit()
    {
        designerHost.exitApplication();
    }

    // Copies the selected elements to the clipboard; bound to the explorer tree's copy key in
    // init().
    static class CopySelectedElementAction extends ExtendedAction
    {
        final DesignerPanel designerPanel;

        CopySelectedElementAction(DesignerPanel panel)
        {
            super("Copy", "/images/copy.gif");
            designerPanel = panel;
            setMnemonic('C');
            setAccelerator("ctrl C");
            setDescription("Copy selection to clipboard");
            setHelpId("Copy/Paste");
        }

        public void actionPerformed(ActionEvent e)
        {
            designerPanel.onCopySelectedElement();
        }
    }

    // Registered so cut can be enabled or disabled, but its handler does nothing.
    static class CutSelectedElementAction extends ExtendedAction
    {
        CutSelectedElementAction()
        {
            super("Cut", "/images/cut.gif");
            setMnemonic('t');
            setAccelerator("ctrl X");
            setHelpId("Copy/Paste");
        }

        public void actionPerformed(ActionEvent e)
        {
        }
    }

    // Pastes clipboard content into the selected element; bound to the explorer tree's paste key
    // in init().
    static class PasteSelectedElementAction extends ExtendedAction
    {
        final DesignerPanel designerPanel;

        PasteSelectedElementAction(DesignerPanel panel)
        {
            super("Paste", "/images/paste.gif");
            designerPanel = panel;
            setMnemonic('P');
            setAccelerator("ctrl V");
            setDescription("Insert clipboard contents");
            setHelpId("Copy/Paste");
        }

        public void actionPerformed(ActionEvent e)
        {
            designerPanel.onPasteToSelectedElement();
        }
    }

    // Delete key in menus; the explorer's own delete key reaches the same method through
    // selectionDelete.
    static class DeleteSelectedElementAction extends ExtendedAction
    {
        final DesignerPanel designerPanel;

        DeleteSelectedElementAction(DesignerPanel panel)
        {
            super("Delete", "/images/delete.gif");
            designerPanel = panel;
            setAccelerator("delete");
            setDescription("Delete selection");
            setHelpId("Delete Node");
        }

        public void actionPerformed(ActionEvent e)
        {
            designerPanel.onDeleteSelectedElement();
        }
    }

    // Text copy in whatever component has focus, through GloballyContextSensitiveAction, unlike
    // the element copy above.
    static class EditCopyAction extends GloballyContextSensitiveAction
    {
        final DesignerPanel designerPanel;
        EditCopyAction(DesignerPanel panel)
        {
            super(panel.getFrameWindow(), "copy", "Copy", "/images/copy.gif");
            designerPanel = panel;
            setMnemonic('C');
            setAccelerator("ctrl C");
            setDescription("Copy selection to clipboard");
            setHelpId("Copy/Paste");
        }
    }

    // Text paste in the focused component.
    static class EditPasteAction extends GloballyContextSensitiveAction
    {
        final DesignerPanel designerPanel;

        EditPasteAction(DesignerPanel panel)
        {
            super(panel.getFrameWindow(), "paste", "Paste", "/images/paste.gif");
            designerPanel = panel;
            setMnemonic('P');
            setAccelerator("ctrl V");
            setDescription("Insert clipboard contents");
            setHelpId("Copy/Paste");
        }
    }

    // Moves the selected elements left in the tree; the move actions are enabled in
    // enableDisableMultiSelectionOptions.
    static class EditMoveLeftAction extends ExtendedAction {
        final DesignerPanel designerPanel;

        EditMoveLeftAction(DesignerPanel panel) {
            super("moveleft");
            designerPanel = panel;
        }

        public void actionPerformed(ActionEvent e) {
            designerPanel.onMoveLeft();
        }
    }

    static class EditMoveRightAction extends ExtendedAction {
        final DesignerPanel designerPanel;

        EditMoveRightAction(DesignerPanel panel) {
            super("moveright");
            designerPanel = panel;
        }

        public void actionPerformed(ActionEvent e) {
            designerPanel.onMoveRight();
        }
    }

    static class EditMoveUpAction extends ExtendedAction {
        final DesignerPanel designerPanel;

        EditMoveUpAction(DesignerPanel panel) {
            super("moveup");
            designerPanel = panel;
        }

        public void actionPerformed(ActionEvent e) {
            designerPanel.onMoveUp();
        }
    }

    static class EditMoveDownAction extends ExtendedAction {
        final DesignerPanel designerPanel;

        EditMoveDownAction(DesignerPanel panel) {
            super("movedown");
            designerPanel = panel;
        }

        public void actionPerformed(ActionEvent e) {
            designerPanel.onMoveDown();
        }
    }

    static class EditImportAction extends ExtendedAction
    {
        final DesignerPanel designerPanel;

        EditImportAction(DesignerPanel panel)
        {
            super("import");
            designerPanel = panel;
        }

        public void actionPerformed(ActionEvent e)
        {
            designerPanel.onImportSelectedElement();
        }
    }

    static class EditExportAction extends ExtendedAction
    {
        final DesignerPanel designerPanel;

        EditExportAction(DesignerPanel panel)
        {
            super("export");
            designerPanel = panel;
        }

        public void actionPerformed(ActionEvent e)
        {
            designerPanel.onExportSelectedElement();
        }
    }

    // Validates the whole tree containing the selection on a background thread.
    static class BuildValidateAllAction extends ExtendedAction
    {
        final DesignerPanel designerPanel;

        BuildValidateAllAction(DesignerPanel panel)
        {
            super("validateall");
            designerPanel = panel;
        }

        public void actionPerformed(ActionEvent e)
        {
            designerPanel.onBuildValidateAll();
        }
    }

    // Validates only the selected element, not its children.
    static class BuildValidateAction extends ExtendedAction
    {
        final DesignerPanel designerPanel;

        BuildValidateAction(DesignerPanel panel)
        {
            super("validate");
            designerPanel = panel;
        }

        public void actionPerformed(ActionEvent e)
        {
            designerPanel.onBuildValidateElement();
        }
    }

    // Clears the message window, validates the selected element alone, replaces that element's
    // validation tasks, then reports errors and warnings or success in the status bar.
    private void onBuildValidateElement() {
        IDesignElement cat = getRootElement();
        if (cat != null) {
            IDesignElement selElm = explorer.getSelectedElement();
            if (selElm != null) {
                // Commits pending edits first so validation sees them, and restores the editor at
                // the end.
                SaveRestore saveRestore = new SaveRestore();
                getMessageWindow().clear();
                PrintWriter outputStream = getMessageWindow().getOutputWriter();
                PrintWriter errorStream = getMessageWindow().getErrorWriter();
                ValidationMessageListenerImpl listener = new ValidationMessageListenerImpl(cat, outputStream, errorStream);
                listener.setCurrentElement(selElm);
                selElm.validate(listener);
                designerTaskList.setValidationTasks(selElm, listener.getTasks());
                outputWindow.setTaskList(designerTaskList);
                int errs = listener.getErrorCount();
                int warnings = listener.getWarningCount();
                if (errs != 0) {
                    // With 2 errors and 1 warning the text is "2 error(s) and 1 warning(s) during
                    // validation."; warnings alone count as success.
                    String errStr = new StringBuffer().append(errs).append(" error(s) and ").append(warnings).append(" warning(s) during validation.").toString();
                    errorStream.println(errStr);
                    showTaskListWindow(true);
                    setStatusText(errStr, getImage("/images/error.gif"));
                } else {
                    outputStream.println("Validation completed.");
                    setStatusText("Validation done.", okIcon);
                }
                saveRestore.restore();
            }
        }
    }

    // Returns the same fixed platform name on every call.
    private String getCurrentPlatform() {
        return "windows";
    }

    // Help > Revoke License.
    static class HelpRevokeAction extends ExtendedAction {
        final DesignerPanel designerPanel;

        HelpRevokeAction(DesignerPanel panel) {
            super("Revoke License ...", EmptyIcon.DEFAULT, (char)0);
            this.designerPanel = panel;
            setHelpId("Revoke License");
        }

        public void actionPerformed(ActionEvent e) {
            designerPanel.onRevokeLicense();
        }
    }

    // Asks for confirmation, then revokes through DesignerApp; a successful revoke exits the
    // application. I/O and license errors are shown with details.
    private void onRevokeLicense() {
        int res =
            JOptionPane.showConfirmDialog(getFrameWindow(),
            "Ths operation would revoke your license in the server.\n"+
            "You will no longer be able to use this instance of "+DesignerConstants.APPLICATION_NAME + ".\n\n"+
            "You need to be connected to the internet to perform this operation.\n"+
            "Are you sure you want to continue?", "Revoke License?", JOptionPane.YES_NO_OPTION);
        if (res == JOptionPane.YES_OPTION) {
            try{
            if( DesignerApp.revokeLicense() ) {
                onExit();
            }}
            catch( IOException e ) {
                DetailMessagePane.
                showDetailErrorMessage(getFrameWindow(),
                     "Error while revoking license", e);
            }
            catch( LicenseException e ) {
                DetailMessagePane.
                showDetailErrorMessage(getFrameWindow(),
                     "Error while revoking license", e);
            }
        }
    }

    // Help > Register, labelled with the short application name.
    static class HelpRegisterAction extends ExtendedAction
    {
        final DesignerPanel designerPanel;

        HelpRegisterAction(DesignerPanel panel)
        {
            super("Register " + DesignerConstants.APPLICATION_SHORT_NAME,
                  ImageUtils.getImage("/images/register.gif", panel), (char)0);
            designerPanel = panel;
            setHelpId("Register " + DesignerConstants.APPLICATION_SHORT_NAME);
        }

        public void actionPerformed(ActionEvent e)
        {
            designerPanel.onRegister();
        }
    }

    // A license with no end date counts as permanent. The key and permission file names are built
    // from the user home for the application key; after a successful registration the user is told
    // to restart.
    void onRegister() {
        boolean permanentLicense = DesignerApp.getLicenseValidTill() == null;
        String home = HomeUtils.getUserHome(APP_KEY_NAME);
        String keyFileName = DesignerLicense.getKeyFileName(home,  APP_KEY_NAME );
        String permFileName = DesignerLicense.getPermFileName(home,  APP_KEY_NAME );
        RegisterDialog registerDialog = new RegisterDialog(getFrameWindow(), keyFileName, permFileName, true, permanentLicense);
        registerDialog.setHelpId("Register Designer");
        if (registerDialog.showDialog() && registerDialog.isRegistered()) {
            JOptionPane.showMessageDialog(this, "You need to restart " + DesignerConstants.APPLICATION_NAME + " for the new license to apply", "Restart", JOptionPane.INFORMATION_MESSAGE);
        }
    }

    // Help > About; also registered as the macOS about handler.
    static class HelpAboutAction extends ExtendedAction
    {
        final DesignerPanel designerPanel;

        HelpAboutAction(DesignerPanel panel)
        {
            super("About " + DesignerConstants.APPLICATION_SHORT_NAME, "/images/volante16logo.png");
            designerPanel = panel;
        }

        public void actionPerformed(ActionEvent e)
        {
            designerPanel.onAbout();
        }
    }

    // Shows the About dialog with the current license text in its status line.
    public void onAbout()
    {
        AboutDesigner dlg = new AboutDesigner(this.getFrameWindow());
        Font splashFont = UIManager.getFont("Splash.font");

        float newSize = 14.0f;
        splashFont = splashFont.deriveFont(newSize);
        dlg.setStatusText(DesignerApp.getLicenseText());
        dlg.setVisible(true);
    }

    // Toggles the status bar with alt 9.
    static class ShowHideStatusBarAction extends ExtendedAction
    {
        final DesignerPanel designerPanel;

        ShowHideStatusBarAction(DesignerPanel panel)
        {
            super("Status Bar", null);
            designerPanel = panel;
            setDescription("Show or hide statusbar");
            setAccelerator("alt 9");
            setHelpId("Status Bar");
        }

        public void actionPerformed(ActionEvent e)
        {
            designerPanel.onToggleStatusbar();
        }
    }

    // Toggles the toolbar with alt 8.
    static class ShowHideToolBarAction extends ExtendedAction
    {
        final DesignerPanel designerPanel;

        ShowHideToolBarAction(DesignerPanel panel)
        {
            super("Tool Bar", null);
            designerPanel = panel;
            setAccelerator("alt 8");
            setDescription("Show or hide toolbar");
            setHelpId("Tool Bar");
        }

        public void actionPerformed(ActionEvent e)
        {
            designerPanel.onToggleToolbar();
        }
    }

    // Flips visibility from the current state, so the View check item and the bar can get out of
    // step if something else hides the bar.
    private void onToggleStatusbar()
    {
        boolean visible = statusBar.isVisible();
        statusBar.setVisible(!visible);
    }

    private void onToggleToolbar()
    {
        boolean visible = toolbar.isVisible();
        toolbar.setVisible(!visible);
    }

    // Safe from any thread; the output window is changed on the event thread.
    public void showMessageWindow(final boolean show)
    {
        SwingUtils.invokeInDispatchThread(new Runnable() {
            public void run() {
                outputWindow.showMessageWindow(show);
            }
        });
    }

    // The show flag is not used; the task popup is displayed each time.
    public void showTaskWindow(boolean show)
    {
        displayTasks();
    }

    // The show flag is not used; the switcher opens each time.
    public void showSwitcherWindow(boolean show)
    {
        displaySwitcher(null);
    }

    // First group whose name equals the argument, or null.
    public IWindowGroup getWindowGroup(String name)
    {
        for (int i = 0; i < windowGroups.size(); i++)
        {
            IWindowGroup windowGroup = (IWindowGroup)windowGroups.get(i);
            if (name.equals(windowGroup.getGroupName()))
            {
                return windowGroup;
            }
        }
        return null;
    }

    // Searches the groups in their registration order and returns the first window with that name,
    // or null.
    public IWindow getWindow(String name)
    {
        for (int i = 0; i < windowGroups.size(); i++)
        {
            IWindowGroup windowGroup = (IWindowGroup)windowGroups.get(i);
            IWindow window = windowGroup.getWindow(name);
            if (window != null)
            {
                return window;
            }
        }
        return null;
    }

    // Group names in registration order: task, structure, output, then any added later.
    public String[] getWindowGroups()
    {
        String[] toRet = new String[windowGroups.size()];
        for (int i = 0; i < windowGroups.size(); i++)
        {
            IWindowGroup windowGroup = (IWindowGroup)windowGroups.get(i);
            toRet[i] = windowGroup.getGroupName();
        }
        return toRet;
    }

    // License check for a named feature, answered by the designer.
    public boolean check(String name)
    {
        return designer.checkLicense(name);
    }

    // Starts from the base properties, adds the selected element's perspective macros, then the
    // open root's macros when the selection sits under a different root. putAll lets later maps
    // override earlier ones on the same key.
    public Map getActiveMacros()
    {
        Map map = DesignerUtil.prepareProperties(true);

        IDesignElement selectedElement = explorer.getSelectedElement();
        if (selectedElement != null) {
            DesignPerspectiveUI designElementPerspective = getDesignElementPerspective(selectedElement);
            Map macros = designElementPerspective.getActiveMacros(selectedElement);
            map.putAll(macros);
        }

        IDesignElement selectionRoot = explorer.getRootAncestor(selectedElement);
        if (explorer.getRootElement() != selectionRoot) {
            DesignPerspectiveUI openedPerspective = getOpenedPerspective();
            Map rootMacros = openedPerspective.getActiveMacros(explorer.getRootElement());
            map.putAll(rootMacros);
        }
        return map;
    }

    // Replaces the explorer root and resets all state tied to the old root.
    public void setRootElement(IDesignElement elm) {
        explorer.setRootElement(elm);
        explorerRootChanged();
    }

    public void showTaskListWindow(boolean show) {
        outputWindow.showTaskListWindow(show);
    }

    // Sets up a listener on editor location changes and a one-shot validator timer of 4000 ms.
    void enableAutoValidate() {
        // The timer does not repeat, and validateAfterPause restarts it, so a burst of calls leads
        // to one validation 4000 ms after the last.
        class AutoValidator implements ActionListener {
            javax.swing.Timer timer;

            AutoValidator() {
                timer = new javax.swing.Timer(4000, this);
                timer.setRepeats(false);
            }

            void validateAfterPause() {
                timer.setDelay(4000);
                timer.setInitialDelay(4000);
                timer.restart();
            }

            /**
             * When the element panel reports itself not valid, it validates the selection, has the
             * perspective refresh the element, and restores the editor without taking focus.
             */
            public void actionPerformed(ActionEvent e) {
                if (!elementPanel.isValid()) {
                    SaveRestore saveRestore = new SaveRestore(false);

                    onBuildValidateElement();

                    getOpenedPerspective().updateDesignElement();
                    saveRestore.restore();
                }
            }
        }

        ElementLocationSelectionListener listener = new ElementLocationSelectionListener() {
            public void locationChanged(Object location) {
            } // nothing

            public void locationChanged(Object location, String property) {
            }
        };
        elementPanel.addElementLocationSelectionListener(listener);
        new AutoValidator();
    }

    /**
     * The thread that invokeInThread started last (Build > Validate All); the auto-validator
     * validates nothing while it runs.
     */
    Thread buildThread;

    // Runs the work on its own thread with the wait cursor shown, and keeps a reference to it in
    // buildThread.
    private void invokeInThread(Runnable toRun) {
        // WaitCursorTaskThread runs toRun with the wait cursor shown.
        buildThread = new WaitCursorTaskThread(this, toRun);
        buildThread.start();
    }

    // Commits edits and clears messages on the event thread, validates on a worker thread, then
    // reports success back on the event thread.
    private void onBuildValidateAll() {
        IDesignElement cat = getRootElement();
        if (cat != null) {
            final SaveRestore saveRestore = new SaveRestore();
            getMessageWindow().clear();
            setStatusText("Validating ... ");
            invokeInThread(new Runnable() {
                public void run() {
                    // The error count is captured as final so the queued runnable can read it.
                    final int errs = DesignerPanel.this.validateActiveRoot();
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            PrintWriter outputStream = getMessageWindow().getAsWriter();
                            if (errs == 0) {
                                outputStream.println("Validation completed.");
                                setStatusText("Validation completed. No errors", okIcon);
                            }
                            saveRestore.restore();
                        }
                    });
                }
            });
        }
    }

    // Validates the whole tree that holds the selected node, which can differ from the explorer
    // root when several roots are shown.
    public int validateActiveRoot() {
        DesignElementNode selectedNode = this.explorer.getSelectedNode();
        IDesignElement root = selectedNode.getRootAncestor();
        return validateRoot(root, true);
    }

    public int validateRoot() {
        return validateRoot(true);
    }

    public int validateRoot(boolean clearExisting) {
        IDesignElement cat = getRootElement();
        return validateRoot(cat, clearExisting);
    }

    // Validates the element and all its descendants. With clearExisting false, 3 existing tasks
    // and 2 new ones give 5; with true, only the 2 new ones remain. Returns the error count, 0 for
    // a null element.
    public int validateRoot(IDesignElement cat, boolean clearExisting) {
         PrintWriter outputStream = getMessageWindow().getOutputWriter();
         PrintWriter errorStream =  getMessageWindow().getErrorWriter();
         int errs = 0;
         if (cat != null) {
            ValidationMessageListenerImpl listener = new ValidationMessageListenerImpl(cat, outputStream, errorStream) ;
            cat.validateAll(listener);

            List existingTasks = designerTaskList.getValidationTasks()  ;
            List newTasks = new ArrayList();
            if (!clearExisting) newTasks.addAll(existingTasks);
            newTasks.addAll(listener.getTasks());
            designerTaskList.setValidationTasks(newTasks);
            outputWindow.setTaskList(designerTaskList);
            errs = listener.getErrorCount();
            if (errs != 0) {
                String errStr = new StringBuffer().append(errs).append(" error(s) during validation.").toString();
                errorStream.println(errStr);
                setStatusText(errStr, getImage("/images/error.gif"));
                showTaskListWindow(true);
            }
        }
        return errs;
    }

     // Clears earlier tasks when child validation is requested.
     public int validateElement(IDesignElement elm, boolean child) {
         return validateElement(elm, child, true);
     }

    /**
     * Adds further validation tasks for the given element to the task list
     * and refreshes the output window.
     */
    public void addValidationTask(IDesignElement elm, List tasks) {
            designerTaskList.addValidationTask(elm, tasks);
            outputWindow.setTaskList(designerTaskList);
    }

    // With child true the whole subtree is validated and the task list updated; with child false
    // only the element is validated and only its error count is returned, with the task list
    // untouched.
    public int validateElement(IDesignElement elm, boolean child, boolean clearExisting) {
        PrintWriter outputStream = getMessageWindow().getOutputWriter();
        PrintWriter errorStream = getMessageWindow().getErrorWriter();
        if (elm != null) {
            ValidationMessageListenerImpl listener = new ValidationMessageListenerImpl(getRootElement(), outputStream, errorStream) ;
            if (child) {
                elm.validateAll(listener);
            } else {
                listener.setCurrentElement(elm);
                elm.validate(listener);
            }
            if (child) {
                List existingTasks = designerTaskList.getValidationTasks()  ;
                List newTasks = new ArrayList();
                if (!clearExisting) newTasks.addAll(existingTasks);
                newTasks.addAll(listener.getTasks());
                designerTaskList.setValidationTasks(newTasks);
                outputWindow.setTaskList(designerTaskList);

                int errs = listener.getErrorCount();
                int warnings = listener.getWarningCount();
                 if (errs != 0) {
                     String errStr = new StringBuffer().append(errs).append(" error(s) and ").append(warnings).append(" warning(s) during validation.").toString();
                     errorStream.println(errStr);
                     showTaskListWindow(true);
                     setStatusText(errStr, getImage("/images/error.gif"));
                 }
            }
            return listener.getErrorCount();
        } else {
            return 0;
        }
    }

    // Removes every validation task and refreshes the output window.
    public void clearValidations() {
            designerTaskList.setValidationTasks(new ArrayList() );
            outputWindow.setTaskList(designerTaskList);
    }

    // Moves back in the selection history and selects that node; does nothing at the start of the
    // history.
    void onBack() {
        DesignElementNode elm = history.back();
        if (elm != null) {
            explorer.select(elm);
        }
    }

    // Moves forward in the selection history; does nothing at its end.
    void onNext() {
        DesignElementNode elm = history.next();
        if (elm != null) {
            explorer.select(elm);
        }
    }

    public SerializationContext createSerializationContext(IDesignElement elm) {
            return designer.createSerializationContext(elm);
    }

    // A multi-selection is copied as one XML document: a single declaration, then each element's
    // XML without its own declaration, inside a folder named "__synthesized". A single selection
    // is copied through copyToClipboard.
    private void onCopySelectedElement() {
        IDesignElement cat = getRootElement();
        if (cat != null) {
            // start of multi selection code for copy operation
            IDesignElement[] selectedElements = explorer.getSelectedElements();
            if (selectedElements.length > 1) {
                final SaveRestore saveRestore = new SaveRestore();
                StringBuffer toRet = new StringBuffer();
                toRet.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
                toRet.append("<folder name=\"__synthesized\" type=\"FolderElement\">");
                for (int i = 0; i < selectedElements.length; i++) {
                    IDesignElement selectedElement = selectedElements[i];
                    DesignElementSerialManager serialManager = designer.getDesignElementSerialManager();
                    DesignElementSerialText serializer = (DesignElementSerialText)
                            serialManager.getDesignElementSerializer(selectedElement, "xml");
                    String elmText = copyElement(selectedElement, serializer, false);
                    toRet.append(elmText);
                }
                toRet.append("</folder>");
                setToClipboard(toRet.toString());
                saveRestore.restore();
                return;
            }
            // end of multi selection code for copy operation
            IDesignElement selElm  = explorer.getSelectedElement();
            if (selElm != null) {
                final SaveRestore saveRestore = new SaveRestore();
                copyToClipboard(selElm, "xml");
                saveRestore.restore();
            }
        }
    }

    // Copies in the format named by the export type chosen in the export dialog.
    void copyToClipboard(IDesignElement selElm, DesignElementSerialManager.ExportInfo type) {
        DesignElementSerialManager serialManager = designer.getDesignElementSerialManager();
        DesignElementSerialText serializer = (DesignElementSerialText)
                serialManager.getDesignElementSerializer(selElm, type.getType());
        copyToClipboard(selElm, serializer);
    }

    // Copies in the named format, such as "xml".
    void copyToClipboard(IDesignElement selElm, String type) {
        DesignElementSerialManager serialManager = designer.getDesignElementSerialManager();
        DesignElementSerialText serializer = (DesignElementSerialText)
                serialManager.getDesignElementSerializer(selElm, type);
        copyToClipboard(selElm, serializer);
    }

    // When DesignerProt reports encryption, the text is written as UTF-8 through its protecting
    // stream and placed on the clipboard as encrypted XML; otherwise as plain text. Errors are
    // shown, not thrown.
    void setToClipboard(String content) {
        try {
            if (DesignerProt.isEncrypted()) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                OutputStream protStream = DesignerProt.createOutputStream(byteArrayOutputStream);
                OutputStreamWriter stringStream = new OutputStreamWriter(protStream, "utf-8");

                stringStream.write(content);
                // Closing the writer flushes the buffered text into the byte array before
                // toByteArray reads it.
                stringStream.close();

                byte[] clipText = byteArrayOutputStream.toByteArray();

                VolanteEncryptedXMLSelection contents =
                        new VolanteEncryptedXMLSelection(clipText);
                Clipboard clipboard = getToolkit().getSystemClipboard();
                clipboard.setContents(contents, null);
            }
            else {
                StringSelection contents = new StringSelection(content);
                Clipboard clipboard = getToolkit().getSystemClipboard();
                clipboard.setContents(contents, null);
            }
        }
        catch (Exception e) {
            if (e.getMessage() == null) {
                DetailMessagePane.showDetailErrorMessage(rootFrame, "Error copying element.", "Export Error", e);
            }
            else {
                DetailMessagePane.showDetailErrorMessage(rootFrame, e.getMessage(), "Export Error", e);
            }
        }
    }

    // File elements go to the clipboard as files when ClipboardFileHelper accepts them; only
    // otherwise is the element serialized as text.
    private void copyToClipboard(IDesignElement selElm, DesignElementSerialText serializer) {
        if (ClipboardFileHelper.exportFilesToClipboard(new IDesignElement[]{selElm})) {
            return;
        }
        String clipText = copyElement(selElm, serializer, true);
        if (clipText != null) {
            setToClipboard(clipText);
        }
    }

    // Serializes with "\n" line separators after the perspective prepares the element. Returns
    // null when there is no serializer or writing fails, after showing the error.
    private String copyElement(IDesignElement selElm, DesignElementSerialText serializer,
            boolean xmlDecl) {
        if (serializer != null) {
            serializer.setProperty("line.separator", "\n");
            try {

                SerializationContext cxt = createSerializationContext(selElm);

                DesignPerspectiveUI activePerspective = getDesignElementPerspective(selElm);
                if (activePerspective != null) {
                    activePerspective.prepareForExport(selElm);
                }

                // Used for multi-copy, where only the wrapping document carries a declaration.
                if (!xmlDecl) {
                    // leave out the XML declaration
                    cxt.setProperty("xmlDecl", "false");
                }
                StringWriter stringStream = new StringWriter();
                serializer.write(selElm, stringStream, cxt);
                String clipText = stringStream.toString();

                return clipText;
            }
            catch (Exception e) {
                if (e.getMessage() == null) {
                    DetailMessagePane.showDetailErrorMessage(rootFrame, "Error copying element.", "Export Error", e);
                    return null;
                }
                else {
                    DetailMessagePane.showDetailErrorMessage(rootFrame, e.getMessage(), "Export Error", e);
                    return null;
                }
            }
        }
        return null;
    }

    // Reads the clipboard into the selected element: file lists are imported as files, plain text
    // is read as XML, and encrypted XML is decrypted through DesignerProt first. Pasted elements
    // are selected afterwards.
    private void onPasteToSelectedElement() {
        IDesignElement cat = getRootElement();
        if (cat != null) {
            DesignElementNode selectedNode = explorer.getSelectedNode();
            IDesignElement selElm = DesignElementNodeImpl.getDesignElement(selectedNode);
            if (selElm != null) {
                // Read-only nodes ignore paste.
                if(selectedNode.isReadOnly()){
                        return;
                }
                IDesignElement[] toSelElms = null;
                final SaveRestore saveRestore = new SaveRestore();

                DesignElementSerialManager serialManager = designer.getDesignElementSerialManager();
                DesignElementSerialText serializer = (DesignElementSerialText)
                        serialManager.getDesignElementSerializer(selElm, "xml");
                if (serializer != null) {
                    try {
                        Clipboard clipboard = getToolkit().getSystemClipboard();
                        Transferable content = clipboard.getContents(this);
                        if (content != null) {
                            if (!isFileFlavour(content)) {
                                try {
                                    SerializationContext cxt = createSerializationContext(selElm);
                                    // Marks the target modified before reading, so the title and
                                    // listeners show the change even if reading stops part way.
                                    fireDesignElementModified(selElm);
                                    // Tells the reader this is a paste, and the reader reports the
                                    // new elements under "inserted-element".
                                    DesignElementXMLUtils.setPaste(cxt, true);

                                    if (content.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                                        String dstData = (String) content.getTransferData(DataFlavor.stringFlavor);
                                        StringReader stringStream = new StringReader(dstData);
                                        serializer.read(selElm, stringStream, cxt );
                                    } else if (content.isDataFlavorSupported(VolanteEncryptedXMLSelection.
                                                                                                                     ENCRYPTED_XML_FLAVOR)) {
                                        InputStream dstData = (InputStream) content.getTransferData(VolanteEncryptedXMLSelection.
                                            ENCRYPTED_XML_FLAVOR);
                                        InputStream inputStream = DesignerProt.createInputStream(dstData);
                                        serializer.read(selElm, inputStream, cxt);
                                    }

                                    Object selValue = cxt.getValue("inserted-element");
                                    // The reader may give one element or an array; both become an
                                    // array for selection.
                                    if (selValue instanceof IDesignElement[]) {
                                        toSelElms = (IDesignElement[]) selValue;
                                    }
                                    else if (selValue instanceof IDesignElement) {
                                        toSelElms = new IDesignElement [] {(IDesignElement) selValue};
                                    }
                                }
                                catch (Exception e) {
                                        DetailMessagePane.showDetailErrorMessage(rootFrame,
                                                                                                                         new StringBuffer(
                                                "Error reading clipboard data. ").append(e.getMessage()).toString(), "Paste Error",e);
                                    log.warn("Error reading clipboard data.");
                                    // Returns before restoring the editor and refreshing the node.
                                    return;
                                }
                            } else {
                                    ClipboardFileHelper.importFilesFromClipboard(content,selElm);
                            }
                        }
                    }
                    catch (Exception e) {
                        if (e.getMessage() == null) {
                            DetailMessagePane.showDetailErrorMessage(rootFrame, "Error in 'Designer'.", "Export Error", e);
                        }
                        else {
                            DetailMessagePane.showDetailErrorMessage(rootFrame, e.getMessage(), "Export Error", e);
                        }
                    }
                }
                saveRestore.restore();
                // Refreshes and expands the target so the pasted children appear before they are
                // selected.
                explorer.updateNode(selElm, true);
                explorer.expandNode(selElm, true);
                if (toSelElms != null) {
                        explorer.select(toSelElms);
                }
            }
        }
    }

    // True for a list of files, which paste hands to ClipboardFileHelper instead of the
    // serializer.
    private boolean isFileFlavour(Transferable content) {
            if (content.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                    return true;
            }
            return false;
    }

    // Lets the user pick a file and format, then reads it into the selected element; vmf files go
    // through DesignerProt's decrypting input, other formats are read by path. The node is
    // refreshed afterwards.
    private void onImportSelectedElement() {
        IDesignElement cat = getRootElement();
        if (cat != null) {
            IDesignElement selElm =explorer.getSelectedElement();
            if (selElm != null) {
                final SaveRestore saveRestore = new SaveRestore();
                // Commits pending edits before the import changes the element.
                saveRestore.restore();

                DesignElementSerialManager serialManager = designer.getDesignElementSerialManager();
                DesignElementSerialManager.ExportInfo[] types = serialManager.getImportTypes(selElm);
                FileSelector chooser = getFileChooser(FileSelector.OPEN_DIALOG, "Import", types, null);
                    chooser.setHelpId("Export/Import a Design Element");
                chooser.setSelectedFile(new File(""));
                if (chooser.showOpenDialog(this) == FileSelector.APPROVE_OPTION) {
                    String pathName = chooser.getSelectedFile().getAbsolutePath();
                    DesignElementSerialManager.ExportInfo exportInfo = getSelectedFileType(chooser, types);
                    if (exportInfo != null) {
                        try {
                            SerializationContext cxt = createSerializationContext(selElm);

                            DesignElementUI designElementUI = designer.getUIManager().getDesignElementUI(selElm);
                            if (designElementUI != null) {
                                // The element's UI can adjust the context for the chosen type, or
                                // cancel the import by returning false.
                                if (!designElementUI.updateSerializationContextForImport(selElm, exportInfo.getType(), cxt)) {
                                    return;
                                }
                            }

                            DesignElementSerial serializer = serialManager.getDesignElementSerializer(selElm, exportInfo.getType());
                            if (serializer != null) {
                                fireDesignElementModified(selElm);
                                 if (getTypeExtension(exportInfo).equals("vmf")) {
                                    InputStream inputStream = DesignerProt.createFileInputStream(pathName);
                                    try {
                                        serializer.read(selElm, inputStream, cxt);
                                        fireDesignElementModified(selElm);
                                    }
                                    finally {
                                        inputStream.close();
                                    }
                                }
                                else {
                                    serializer.read(selElm, pathName, cxt);
                                }
                            }
                            else {
                                    DetailMessagePane.showDetailErrorMessage(this, new StringBuffer("Unable to import from ").append(pathName).append(". No serializer for the specified type.").toString(), "Import Error");
                            }
                        }
                        catch (Exception e) {
                            if (e.getMessage() == null) {
                                DetailMessagePane.showDetailErrorMessage(this, "Import Error.", "Import Error", e);
                            }
                            else {
                                DetailMessagePane.showDetailErrorMessage(this, e.getMessage(), "Import Error", e);
                            }
                            log.warn("Import error", e);
                        }
                    }
                    else {
                            DetailMessagePane.showDetailErrorMessage(this, "Import not supported for this type ", "Import Error");
                    }
                }
                explorer.updateNode(selElm, true);
                saveRestore.restore();
            }
        }
    }

    // Remembered between exports so the next dialog starts with the same format selected.
    private String lastExportType = null;
    // Remembered choice of the quick-view option to open the exported file.
    private boolean openExported = false;

    // Lets the user pick a target and format; exports to the clipboard or to a file, asking before
    // overwriting, and opens the file afterwards when asked.
    private void onExportSelectedElement() {
        IDesignElement cat = getRootElement();
        if (cat != null) {
            IDesignElement selElm = explorer.getSelectedElement();
            if (selElm != null) {
                final SaveRestore saveRestore = new SaveRestore();
                saveRestore.restore();
                DesignElementSerialManager serialManager = designer.getDesignElementSerialManager();
                DesignElementSerialManager.ExportInfo[] types = serialManager.getExportTypes(selElm);
                FileSelector chooser = getFileChooser(FileSelector.OPEN_DIALOG, "Export", types, lastExportType);
                chooser.setHelpId("Export/Import a Design Element");
                String name = selElm.getContentName();
                if (name == null) {
                    name = "";
                }
                chooser.setSelectedFile(new File(name));
                QuickViewPanel quickViewPanel = new QuickViewPanel(chooser, openExported);
                if (chooser.showSaveDialog(quickViewPanel, this) == FileSelector.APPROVE_OPTION) {
                    DesignElementSerialManager.ExportInfo exportInfo = getSelectedFileType(chooser, types);
                    if (exportInfo != null) {
                        lastExportType = exportInfo.getType();
                        openExported = quickViewPanel.isOpenExported();

                        boolean exportToClipboard = quickViewPanel.isExportToClipboard();
                        if (exportToClipboard) {
                            copyToClipboard(selElm, exportInfo);
                        }
                        else {
                            File selectedFile = chooser.getSelectedFile();
                            String pathName = selectedFile.getAbsolutePath();
                            // A name without a dot gets the type's extension, such as "orders"
                            // becoming "orders.csv", or "orders.vmf" for the xml type.
                            if (selectedFile.getName().indexOf(".") == -1) {
                                    pathName += "." + getTypeExtension(exportInfo);
                            }
                            File tmpFile = new File(pathName);
                            if (tmpFile.exists()) {
                                int response = JOptionPane.showConfirmDialog(this, new StringBuffer().append("The specified file ")
                                        .append(pathName)
                                        .append(
                                        " already exists. Would you like to overwrite it?").toString(),
                                        "File Exists", JOptionPane.YES_NO_OPTION,
                                        JOptionPane.QUESTION_MESSAGE);
                                // No or closing the dialog cancels; Yes overwrites.
                                if (response == JOptionPane.NO_OPTION || response == JOptionPane.CLOSED_OPTION) {
                                    return;
                                }
                            }
                            if (export(selElm, pathName, exportInfo)) {
                                if (openExported) {
                                    DesktopUtil.openDocument(pathName);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // The xml type is saved with the vmf extension; every other type uses its own name.
    private String getTypeExtension(DesignElementSerialManager.ExportInfo exportInfo) {
            String type = exportInfo.getType();
            if (type.equals("xml")) {
                            return "vmf";
            }
            return type;
    }

    // Writes the element to a file: vmf through DesignerProt's protected file stream, other
    // formats by path. Returns false with the error shown when it fails, or when there is no
    // serializer.
    private boolean export(IDesignElement selElm, String pathName, DesignElementSerialManager.ExportInfo exportInfo) {
        DesignElementSerialManager serialManager = designer.getDesignElementSerialManager();
        DesignElementSerial serializer = serialManager.getDesignElementSerializer(selElm, exportInfo.getType());
        if (serializer != null) {
            try {
                DesignPerspectiveUI activePerspective = getDesignElementPerspective(selElm);
                if (activePerspective != null) {
                    activePerspective.prepareForExport(selElm);
                }
                SerializationContext cxt = createSerializationContext(selElm);
                // The wait cursor is cleared in finally, even when writing throws.
                showWaitCursor(true);
                try {
                    setStatusText("Exporting to " + pathName);
                    if (getTypeExtension(exportInfo).equals("vmf")) {
                        OutputStream outputStream = null;
                        outputStream = DesignerProt.createFileOutputStream(pathName);
                        try {
                            serializer.write(selElm, outputStream, cxt);
                        } finally {
                            outputStream.close();
                        }
                    }
                    else {
                        serializer.write(selElm, pathName, cxt);
                    }
                } finally {
                    showWaitCursor(false);
                }
                setStatusText("Exported to " + pathName);
                return true;
            } catch (Exception x) {
                if (x.getMessage() == null) {
                    DetailMessagePane.showDetailErrorMessage(this, "Error exporting selected element.", "Export Error", x);
                }
                else {
                    DetailMessagePane.showDetailErrorMessage(this, x.getMessage(), "Export Error", x);
                }
                log.warn("Export error", x);
                setStatusText("Export error");
                return false;
            }
        }
        else {
            return false;
        }
    }

    // File > Settings; also registered as the macOS preferences handler.
    static class SettingsAction extends ExtendedAction {
    	final DesignerPanel designerPanel;
    	SettingsAction(DesignerPanel panel) {
        	super("Settings ...", "/images/settings.gif");
        	this.designerPanel = panel;
        	setDescription("Configure " + DesignerConstants.APPLICATION_NAME + " application settings");
        	setHelpId("Designer Settings");
    	}

    	public void actionPerformed(ActionEvent e) {
    		designerPanel.onSettings();
    	}
    }

    /** Shows the dialog for specifying configuration settings.
     * @param configName The name of the configuration to select in the dialog.
     */
    public void showConfigurationSettings(String configName) {
        // Loads current values from this window's configuration into the manager, and writes and
        // saves them only when the dialog is accepted.
        ConfigurationManager configurationManager = ConfigurationManager.getInstance();
        ConfigurationManagerUI configurationManagerUI = ConfigurationManagerUIImpl.getInstance();
        ConfigurationManagerPanel configurationManagerPanel = new ConfigurationManagerPanel(configurationManager, configurationManagerUI);
        configurationManager.load(config);
        configurationManagerPanel.setSelectedConfiguration(configName);
        if (configurationManagerPanel.showDialog(getFrameWindow(), "Settings")) {
            configurationManager.save(config);
            config.save();
        }
    }

    // Opens the settings dialog with no page preselected.
    public void onSettings() {
        showConfigurationSettings(null);
    }

    // Commits editor values to the element, then rebuilds the editor from the element.
    public void stopAndUpdateEditing() {
        stopEditing();
        updateEditing();
    }

    public void stopEditing() {
        elementPanel.updateDesignElement();
    }

    // Commits edits, runs the work, then shows the same element again so the editor reflects what
    // the work changed.
    public void stopEditingAndInvoke(Runnable runnable) {
        IDesignElement selElm = explorer.getSelectedElement();
        DesignElementNode selElmNode = explorer.getSelectedNode();
        if (selElm != null) {
            elementPanel.updateDesignElement();
        }
        runnable.run();
        if (selElm != null) {
            elementPanel.setDesignElement(selElm, getDesignUIContext(selElmNode), false);
        }
    }

    // Commits edits and redisplays the selected element; does nothing without a selection.
    public void updateEditing() {
        DesignElementNode selNode = explorer.getSelectedNode();
        IDesignElement selElm = DesignElementNodeImpl.getDesignElement(selNode);
        if (selElm != null) {
            elementPanel.updateDesignElement();
            elementPanel.setDesignElement(selNode.getDesignElement(), getDesignUIContext(selNode), false);
        }
    }

    // Runs with Thread.MIN_PRIORITY so UI loading gives way to other work.
    final void loadUIElements(final IDesignElement root) {
        // UI elements load on a separate lowest-priority thread so the caller is not blocked.
        // ChildElementUILoaderThread builds the UI of each child of root, and loads the children's own
        // children the same way, off the event dispatch thread.
        Thread th = new ChildElementUILoaderThread(this, root);
        th.setPriority(Thread.MIN_PRIORITY);
        th.start();
    }

    // Notified by index in fireApplicationEvent; add and remove are not synchronized.
    private List applicationListeners = new ArrayList();

    // Tells listeners a root element was opened.
    private void onDesignElementOpened(IDesignElement root) {
        ApplicationEvent appEvent = new ApplicationEvent(application, ApplicationEvent.DESIGN_ELEMENT_OPENED, root);
        fireApplicationEvent(appEvent);
    }

    // Tells listeners a root element was closed, then updates the Window menu.
    private void onDesignElementClosed(IDesignElement root) {
        ApplicationEvent appEvent = new ApplicationEvent(application, ApplicationEvent.DESIGN_ELEMENT_CLOSED, root);
        fireApplicationEvent(appEvent);
        reinitializeWindowMenu();
    }

    public void addApplicationListener(ApplicationListener listener) {
        applicationListeners.add(listener);
    }

    public void removeApplicationListener(ApplicationListener listener) {
        applicationListeners.remove(listener);
    }

    private void fireApplicationEvent(ApplicationEvent appEvent) {
        for (int i = 0; i < applicationListeners.size(); i++) {
            ApplicationListener applicationListener = (ApplicationListener) applicationListeners.get(i);
            applicationListener.onDesignElementStateChanged(appEvent);
        }
    }

    // In-place entities open inside the current tree and get selected, with no new frame.
    // Otherwise the perspective opens the element; if this window already shows one, a new frame
    // receives it. Any error is shown as an open error.
    private void onOpen(DesignPerspectiveUI perspective, DesignPerspective.Entity elmName, String entityName) {
        IDesignElement openedElement = null;
        if ((entityName != null) && elmName.isInPlace()) {
            openedElement = perspective.onOpen(null, elmName, entityName);
            if (openedElement != null) {
                explorer.selectDesignElement(openedElement);
            }
            return;
        }
        try {
            if (entityName == null) {
                // With no name the perspective opens the element through its own UI.
                openedElement = perspective.onOpen(null, elmName);
            }
            else {
                setStatusText("Opening " + entityName);
                openedElement = perspective.onOpenUI(null, elmName, entityName);
                setStatusText("");
            }
            if (openedElement == null) {
                return;
            }
            DesignerPanel newPanel;
            if (isElementOpen()) {
                newPanel = designerHost.openNewFrame();
            }
            else {
                newPanel = this;
            }
            showElementOpened(perspective, openedElement, newPanel);
        }
        catch (Throwable ex) {
            DetailMessagePane.showDetailErrorMessage(rootFrame, "Unexpected error while opening document.", "Open Error", ex);
        }
    }

    // Checks again whether this window is busy: if so the element goes to newPanel (or a new frame
    // when it is null), otherwise it is installed here.
    private IDesignElement showElementOpened(DesignPerspectiveUI perspective, IDesignElement openedElement, DesignerPanel newPanel) {
        try {
            showWaitCursor(true);
            if (isElementOpen()) {
                openElementInNewFrame(perspective, openedElement, newPanel);
                return openedElement;
            }
            onElementOpened(perspective, openedElement);
            return openedElement;
        }
        finally {
            showWaitCursor(false);
        }
    }

    // Opens the first entity in any perspective whose name matches; true when one was found.
    public boolean openEntity(String elmName) {
        List perspectives = controller.getPerspectives();
        for (int i = 0; i < perspectives.size(); i++) {
            DesignPerspective perspective = (DesignPerspective) perspectives.get(i);
            DesignPerspective.ElementInfo[] elms = perspective.getElementInfos();
            for (int j = 0; j < elms.length; j++) {
                DesignPerspective.ElementInfo elm = elms[j];
                DesignPerspective.Entity entity = elm.getEntity();
                if (entity.getName().equals(elmName)) {
                    onOpen((DesignPerspectiveUI) perspective, entity);
                    return true;
                }
            }
        }
        return false;
    }

    // Creates the first entity in any perspective whose name matches; true when one was found.
    public boolean newEntity(String elmName) {
        List perspectives = controller.getPerspectives();
        for (int i = 0; i < perspectives.size(); i++) {
            DesignPerspective perspective = (DesignPerspective) perspectives.get(i);
            DesignPerspective.ElementInfo[] elms = perspective.getElementInfos();
            for (int j = 0; j < elms.length; j++) {
                DesignPerspective.ElementInfo elm = elms[j];
                DesignPerspective.Entity entity = elm.getEntity();
                if (entity.getName().equals(elmName)) {
                    onCreate((DesignPerspectiveUI) perspective, entity);
                    return true;
                }
            }
        }
        return false;
    }

    private void onOpen(DesignPerspectiveUI perspective, DesignPerspective.Entity elmName) {
        onOpen(perspective, elmName, null);
    }

    // Creates a new frame when none is given, installs the element there, shows it and brings it
    // to the front.
    public void openElementInNewFrame(DesignPerspectiveUI perspective, IDesignElement elm, DesignerPanel newPanel) {
        if (newPanel == null) {
            newPanel = designerHost.openNewFrame();
        }
        newPanel.onElementOpened(perspective, elm);
        showFrame(newPanel);
        SwingUtils.bringToFront(newPanel.getFrameWindow());
    }

    private void showFrame(DesignerPanel newPanel) {
        Frame window = newPanel.getFrameWindow();
        if (window != null) {
            window.setVisible(true);
        }
    }

    // Resets state from any previous element, picks the element's own perspective or the one
    // passed in, installs the root, updates the title and recent list, and notifies listeners and
    // the perspective.
    private void onElementOpened(DesignPerspectiveUI oldperspective, IDesignElement openedElement) {
        cleanState();
        DesignPerspectiveUI perspective = getDesignElementPerspective(openedElement);
        if (perspective == null) {
            perspective = oldperspective;
        }
        setOpenedPerspective(perspective);
        explorer.setRootElement(openedElement);
        taskPanel.setWindowVisible("Explorer", true);
        SwingUtils.transferFocus(explorer);
        String name =  getOpenedPerspective().getActiveElementName(openedElement);
        if (name != null) {
            updateTitle();
            // The name goes into the recent list only when the perspective recognizes it as
            // openable, so it can be reopened by name.
            if (getOpenedPerspective().getOpenableElement(name) != null) {
                recentFileList.add(name);
            }
            currentInstanceDirectory = name;
        }
        onDesignElementOpened(openedElement);
        getOpenedPerspective().onElementOpened(openedElement);
        System.gc();
        // Brings the frame forward now and on two more queued events, three times in all.
        toFront(2);
        reinitializeWindowMenu();
    }

    // Brings the frame to the front on this and the next count event cycles.
    private void toFront(int count) {
        // Re-queues itself while count is above zero: toFront(2) runs at 2, 1 and 0.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                Frame frameWindow = getFrameWindow();
                if (frameWindow != null) {
                    SwingUtils.bringToFront(frameWindow);
                    if (count > 0) {
                        toFront(count - 1);
                    }
                }
            }
        });
    }

    // Clears state tied to the old root and points the UI manager at the new one.
    void explorerRootChanged() {
        designer.getUIStateManager().clean();
        designer.getUIManager().setRoot(explorer.getRootElement());
        designerTaskList.setValidationTasks(new ArrayList());
        findAddin.clearMatches();
        history.clear();
        outputWindow.getMessageWindow().clear();
        outputWindow.setTaskList(new DesignerTaskListImpl());
    }

    // Clears UI state, the element UI cache, validation tasks, find matches, history and messages,
    // then lets SwingCleanuper release Swing references.
    private void cleanState() {
        designer.getUIStateManager().clean();
        designer.getUIManager().clearElementCache();
        designerTaskList.setValidationTasks(new ArrayList());
        findAddin.clearMatches();
        history.clear();
        outputWindow.getMessageWindow().clear();
        outputWindow.setTaskList(new DesignerTaskListImpl());
        SwingCleanuper.cleanup();
    }

    // Commits edits, asks the perspective to create the element, and installs it here or in a new
    // frame; returns null when creation was cancelled.
    private IDesignElement onCreate(DesignPerspectiveUI perspective, DesignPerspective.Entity elmName) {
        SaveRestore saveRestore = new SaveRestore();
        saveRestore.restore();
        IDesignElement openedElement = perspective.onCreate(null, elmName);
        if (openedElement != null) {
            return showElementOpened(perspective, openedElement, null);
        }
        return openedElement;
    }

    // Extensions of all openable entities; duplicates across entities are kept.
    private String[] getOpenableExtensions() {
        List extensions = new ArrayList();
        List perspectives = controller.getPerspectives();
        for (int i = 0; i < perspectives.size(); i++) {
            DesignPerspective perspective = (DesignPerspective) perspectives.get(i);
            DesignPerspective.ElementInfo[] elms = perspective.getElementInfos();
            for (int j = 0; j < elms.length; j++) {
                DesignPerspective.ElementInfo elm = elms[j];
                if (elm.canOpen()) {
                    extensions.addAll(Arrays.asList(elm.getFileExtensions()));
                }
            }
        }
        return (String[]) extensions.toArray(new String[extensions.size()]);
    }

    // Commits edits before the open dialog takes focus.
    private boolean onOpen() {
        stopEditing();
        String[] extensions = getOpenableExtensions();
        FileSelector fileSelector = FileSelector.getFileSelector(FileSelector.OPEN_DIALOG, "Open", extensions, null);
        fileSelector.setSelectedFile(new File(""));
        if (fileSelector.showOpenDialog(this) == FileSelector.APPROVE_OPTION) {
            String pathName = fileSelector.getSelectedFile().getAbsolutePath();
            if (openElementByName(pathName) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when there is nothing to save or the perspective cannot save it. After an
     * exception the error is shown and false is returned. The selection and editor are
     * restored in every case.
     */
    public boolean onSave() {
        // Edits are committed before saving and the editor is restored afterwards through
        // SaveRestore.
        DesignPerspectiveUI openedPerspective = getOpenedPerspective();
        if (openedPerspective != null) {
            IDesignElement elm = getRootElement();
            if (elm != null) {
                if (openedPerspective.canSave(elm)) {
                    SaveRestore saveRestore = new SaveRestore();
                    try {
                        boolean saved = openedPerspective.onSave(elm);
                        if (saved) {
                            updateTitle();
                            // A successful save also refreshes the title's modified mark and moves
                            // the file to the top of the recent list.
                            addCurrentElementToMRU();
                        }
                        return saved;
                    }
                    catch (Throwable x) {
                        DetailMessagePane.showDetailErrorMessage(rootFrame, "Unexpected error saving active document.", "Save Error", x);
                        return false;
                    }
                    finally {
                        saveRestore.restore();
                    }
                }
            }
        }
        return true;
    }

    // Title shows the file name, a "*" when modified, and the folder: "/work/orders.car" modified
    // gives "orders.car*" with path "/work", combined with the base title by
    // IOUtil.getUpdatedTitle.
    private void updateTitle() {
        IDesignElement elm = getRootElement();
        DesignPerspectiveUI openedPerspective = getOpenedPerspective();
        if ((elm != null) && (openedPerspective != null)) {
            String name =  openedPerspective.getActiveElementName(elm);
            boolean modified = elm.isModified();
            if (name != null) {
                File elementFile = new File(name);
                String simpleName = elementFile.getName();
                if (modified) {
                    simpleName += "*";
                }
                String path = elementFile.getParent();
                String title = IOUtil.getUpdatedTitle(simpleName, path, appTitle);
                setApplicationTitle(title);
                return;
            }
            else {
                // An element without a name passes its modified flag and a null name to SwingUtils
                // for the frame, and the title falls back to the base title.
                SwingUtils.documentModified((JFrame) getFrameWindow(), modified);
                SwingUtils.documentFile((JFrame) getFrameWindow(), name);
            }
        }
        setApplicationTitle(appTitle);
    }

    // Short title of the open element, or null when nothing is open or it has no name.
    public String getSimpleTitle() {
        IDesignElement elm = getRootElement();
        DesignPerspectiveUI openedPerspective = getOpenedPerspective();
        if ((elm != null) && (openedPerspective != null)) {
            String name =  openedPerspective.getActiveElementName(elm);
            if (name != null) {
                String title = IOUtil.getSimpleTitle(name);
                return title;
            }
        }
        return null;
    }

    // Perspective-supplied summary of the open element, or null.
    public String getSimpleInfo() {
        IDesignElement elm = getRootElement();
        if (elm != null) {
            DesignPerspectiveUI openedPerspective = getOpenedPerspective();
            if (openedPerspective != null) {
                return openedPerspective.getSimpleInfo(elm);
            }
        }
        return null;
    }

    // Shows the opened perspective's properties view for the given file.
    public void showPerspectiveProperties(String file) {
        IDesignElement elm = getRootElement();
        if (elm != null) {
            DesignPerspectiveUI openedPerspective = getOpenedPerspective();
            if (openedPerspective != null) {
                openedPerspective.showProperties(elm, file);
            }
        }
    }

    private void setApplicationTitle(String title) {
        designerHost.setTitle(title);
    }

    // Adds the active element's name to the recent list when it has one.
    private void addCurrentElementToMRU() {
        IDesignElement elm = getRootElement();
        if (elm != null) {
            String name =  getOpenedPerspective().getActiveElementName(elm);
            if (name != null) {
                recentFileList.add(name);
            }
        }
    }

    // Commits edits and asks the perspective to save under a new name; returns true when nothing
    // is open.
    private boolean onSaveAs() {
        DesignPerspectiveUI openedPerspective = getOpenedPerspective();
        if (openedPerspective != null) {
            IDesignElement elm = getRootElement();
            if (elm != null) {
                SaveRestore saveRestore = new SaveRestore();
                saveRestore.restore();
                boolean saved = openedPerspective.onSaveAs(elm);
                if (saved) {
                    updateTitle();
                    addCurrentElementToMRU();
                }
                return saved;
            }
        }
        return true;
    }

    // File dialog over all openable types. A file claimed by a perspective opens normally;
    // otherwise the chosen entity filter decides the type, and a failed match reports an
    // unrecognized file.
    public void openByName() {
        List perspectives = controller.getPerspectives();
        List filters = getOpenFilters(perspectives);
        // Index 0 is the "All Supported Files" filter, always added first by getOpenFilters.
        ExtensionFileFilter defaultFilter = (ExtensionFileFilter) filters.get(0);
        FileSelector fileChooserExt = FileSelector.getFileSelector(FileSelector.OPEN_DIALOG, "Open File", filters, defaultFilter);

        DesignPerspectiveUI perspective = getOpenedPerspective();
        if (perspective != null) {
            String activeElementName =  perspective.getActiveElementName(getRootElement());
            // Starts the dialog in the folder of the open element when its name is an existing
            // file.
            if (activeElementName != null && (new File(activeElementName)).isFile()) {
                fileChooserExt.setCurrentDirectory((new File(activeElementName)).getParentFile());
            }
        }
        if (fileChooserExt.showOpenDialog(this) == FileSelector.APPROVE_OPTION) {
            File selectedFile = fileChooserExt.getSelectedFile();
            String absolutePath = selectedFile.getAbsolutePath();
            if (hasMatchingPerspective(absolutePath)) {
                openElementByName(absolutePath);
            }
            else {
                FileFilter fileFilter = fileChooserExt.getFileFilter();
                if (fileFilter instanceof ExtensionFileFilter) {
                    ExtensionFileFilter extensionFileFilter = (ExtensionFileFilter) fileFilter;
                    String entityName = extensionFileFilter.getDescription();
                    // The "All Supported Files" filter names no entity, so it cannot force a type.
                    if (!entityName.startsWith("All")) {
                        if (openElementByName(absolutePath, entityName)){
                            return;
                        }
                    }
                    JOptionPane.showMessageDialog(this, "Unrecognized file " + absolutePath, "Unrecognized file", JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }

    // First an "All Supported Files" filter collecting every extension, then one filter per
    // openable entity, named after the entity.
    private List getOpenFilters(List p_perspectives)
    {
        List filters = new ArrayList();
        ExtensionFileFilter allFilters = new ExtensionFileFilter();
        allFilters.setDescription("All Supported Files");
        filters.add(allFilters);
        for (Iterator iterator = p_perspectives.iterator(); iterator.hasNext();)
        {
            DesignPerspectiveUI perspective = (DesignPerspectiveUI) iterator.next();
            DesignPerspective.ElementInfo[] elementInfos = perspective.getElementInfos();
            for (int i = 0; i < elementInfos.length; i++)
            {
                DesignPerspective.ElementInfo elementInfo = elementInfos[i];
                if (elementInfo.canOpen())
                {
                    String[] fileExtensions = elementInfo.getFileExtensions();
                    DesignPerspective.Entity entity = elementInfo.getEntity();
                    ExtensionFileFilter filter = new ExtensionFileFilter(fileExtensions);
                    filter.setDescription(entity.getName());
                    allFilters.addExtensions(fileExtensions);
                    filters.add(filter);
                }
            }
        }
        return filters;
    }

    // True when any perspective recognizes the name as openable.
    boolean hasMatchingPerspective(String elmName)
    {
        List perspectives = controller.getPerspectives();
        for (Iterator iterator = perspectives.iterator(); iterator.hasNext();)
        {
            DesignPerspectiveUI perspective = (DesignPerspectiveUI) iterator.next();
            DesignPerspective.Entity type = perspective.getOpenableElement(elmName);
            if (type != null)
            {
                return true;
            }
        }
        return false;
    }

    // Opens the file as the first entity with that name; returns true once found, whatever the
    // open's outcome.
    public boolean openElementByName(String elmName, String entityName)
    {
        List perspectives = controller.getPerspectives();
        for (Iterator iterator = perspectives.iterator(); iterator.hasNext();)
        {
            DesignPerspectiveUI perspective = (DesignPerspectiveUI) iterator.next();
            DesignPerspective.ElementInfo[] elementInfos = perspective.getElementInfos();
            for (int i = 0; i < elementInfos.length; i++)
            {
                DesignPerspective.ElementInfo elementInfo = elementInfos[i];
                DesignPerspective.Entity entity = elementInfo.getEntity();
                if (entityName.equals(entity.getName()))
                {
                    onOpen(perspective, entity, elmName);
                    return true;
                }
            }
        }
        return false;
    }

    // The task is listed before its worker starts, so closeBackgroundTasks sees it. The worker
    // runs the task off the event thread, shows failures on the event thread, and always removes
    // the task when it ends.
    public void addBackgroundTask(final Task task)
    {
        backgroundTasks.add(task);
        updateBackgroundTask();
        UIWorker worker = new UIWorker(new UIWork()
        {
            @Override
            public Object construct()
            {
                try
                {
                    Object result = task.run(new NoOpTaskDisplayer());
                    return result;
                }
                catch (Exception e)
                {
                    log.debug("Task " + task.toString() + " failed", e);
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            DetailMessagePane.showDetailErrorMessage(DesignerPanel.this, e.getMessage(), "Error", e);
                        }
                    });
                }
                finally
                {
                    // If it fails, we still need to remove the task
                    backgroundTasks.remove(task);
                    updateBackgroundTask();
                }
                return null;
            }

            @Override
            public void finished()
            {
                // nothing to do
            }
        });
        if (task instanceof AbstractTask)
        {
            // AbstractTask tasks name their worker after their task group and are handed to the
            // global task displayer.
            worker.setName(((AbstractTask) task).getTaskGroup());
        }
        if (task instanceof AbstractTask)
        {
            globalTaskDisplayer.handleTask(task);
        }
        worker.start();
    }

    private void updateBackgroundTask()
    {
        globalTaskDisplayer.updateBackgroundTask();
    }

    // Opens the file through the first perspective that recognizes it, or shows an error. Returns
    // null on both paths; onOpen reports its own failures.
    public IDesignElement openElementByName(String elmName)
    {
        List perspectives = controller.getPerspectives();
        for (Iterator iterator = perspectives.iterator(); iterator.hasNext();)
        {
            DesignPerspectiveUI perspective = (DesignPerspectiveUI) iterator.next();
            DesignPerspective.Entity type = perspective.getOpenableElement(elmName);
            if (type != null)
            {
                onOpen(perspective, type, elmName);
                return null;
            }
        }
        DetailMessagePane.showDetailErrorMessage(getFrameWindow(), "Unable to open " + elmName, "Open Error");
        return null;
    }

    // Opens a new empty window, shows it and returns its application.
    public IApplication openNewFrame()
    {
        DesignerPanel newPanel = designerHost.openNewFrame();
        showFrame(newPanel);
        return newPanel.getApplication();
    }

    // Opens a file element through the perspective found for it.
    public IDesignElement openFileElement(FileElement fileElement, boolean showEditor)
    {
        DesignPerspective perspective = getPerspective(fileElement);
        return perspective.openFileElement(fileElement, showEditor);
    }

    // Same test as hasMatchingPerspective.
    public boolean canOpenElementByName(String elmName)
    {
        List perspectives = controller.getPerspectives();
        for (Iterator iterator = perspectives.iterator(); iterator.hasNext();)
        {
            DesignPerspective perspective = (DesignPerspective) iterator.next();
            DesignPerspective.Entity type = perspective.getOpenableElement(elmName);
            if (type != null)
            {
                return true;
            }
        }
        return false;
    }

    // Drop targets on the frame and on its root pane, sharing one listener.
    private DropTarget dropTarget = null;
    private DropTarget dropTarget2 = null;
    DropListener dropTargetListener;

    // Detaches the listener from both drop targets and clears the fields; called from onClosed.
    void exitDragDrop()
    {
        if (dropTargetListener != null && dropTarget != null)
        {
            dropTarget.removeDropTargetListener(dropTargetListener);
            dropTarget2.removeDropTargetListener(dropTargetListener);
        }
        dropTarget = null;
        dropTarget2 = null;
        dropTargetListener = null;
    }

    // Only installed when the host gave a frame.
    private void initDragDrop()
    {
        dropTargetListener = new DropListener();
        if(rootFrame != null)
        {
            dropTarget = new DropTarget(rootFrame, dropTargetListener);
            // Root pane should support drop also.
            dropTarget2 = new DropTarget(((JFrame) rootFrame).getRootPane(), dropTargetListener);
        }
    }

    // Accepts drags that carry a list of files and opens them after the drop completes.
    class DropListener implements DropTargetListener
    {

        /**
         * Only a list of files is accepted.
         */
        boolean isAcceptableFlavorSupported(DropTargetDragEvent e)
        {
            return e.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
        }

        /**
         * Called while a drag operation is ongoing, when the mouse
         * pointer enters the operable part of the drop site for the
         * <code>DropTarget</code> registered with this
         * listener.
         */
        public void dragEnter(DropTargetDragEvent dtde)
        {
            // Rejecting non-file drags shows the no-drop cursor to the user.
            if (isAcceptableFlavorSupported(dtde))
            {
                dtde.acceptDrag(dtde.getDropAction());
            }
            else
            {
                dtde.rejectDrag();
            }
        }

        /**
         * Called when a drag operation is ongoing, while the pointer is within
         * the operable part of the drop site for the <code>DropTarget</code>
         * registered with this listener.
         */
        public void dragOver(DropTargetDragEvent dtde)
        {
            if (isAcceptableFlavorSupported(dtde))
            {
                dtde.acceptDrag(dtde.getDropAction());
            }
            else
            {
                dtde.rejectDrag();
            }
        }

        /**
         * Called if the user has modified
         * the current drop gesture.
         */
        public void dropActionChanged(DropTargetDragEvent dtde)
        {
        }

        /**
         * Called while a drag operation is ongoing, when the mouse pointer has
         * exited the operable part of the drop site for the
         * <code>DropTarget</code> registered with this listener.
         */
        public void dragExit(DropTargetEvent dte)
        {
        }

        /**
         * Called when the drag operation has terminated with a drop on
         * the operable part of the drop site for the <code>DropTarget</code>
         * registered with this listener.
         * <p>
         * This method is responsible for undertaking
         * the transfer of the data associated with the
         * gesture. The <code>DropTargetDropEvent</code>
         * provides a means to obtain a <code>Transferable</code>
         * object that represents the data object(s) to
         * be transferred.<P>
         * From this method, the <code>DropTargetListener</code>
         * shall accept or reject the drop via the
         * acceptDrop(int dropAction) or rejectDrop() methods of the
         * <code>DropTargetDropEvent</code> parameter.
         * <P>
         * Subsequent to acceptDrop(), but not before,
         * <code>DropTargetDropEvent</code>'s getTransferable()
         * method may be invoked, and data transfer may be
         * performed via the returned <code>Transferable</code>'s
         * getTransferData() method.
         * <P>
         * At the completion of a drop, an implementation
         * of this method is required to signal the success/failure
         * of the drop by passing an appropriate
         * <code>boolean</code> to the <code>DropTargetDropEvent</code>'s
         * dropComplete(boolean success) method.
         * <P>
         * Note: The data transfer should be completed before the call to the
         * <code>DropTargetDropEvent</code>'s dropComplete(boolean success) method.
         * After that, a call to the getTransferData() method of the
         * <code>Transferable</code> returned by
         * <code>DropTargetDropEvent.getTransferable()</code> is guaranteed to
         * succeed only if the data transfer is local; that is, only if
         * <code>DropTargetDropEvent.isLocalTransfer()</code> returns
         * <code>true</code>. Otherwise, the behavior of the call is
         * implementation-dependent.
         * <P>
         * @param dtde the <code>DropTargetDropEvent</code>
         */
        public void drop(DropTargetDropEvent dtde)
        {
            // The transfer data is read after acceptDrop and copied before dropComplete; opening
            // waits for a later event so the drop finishes first.
            log.debug("Dropped " + dtde);
            Transferable trans = dtde.getTransferable();
            try
            {
                if (trans.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
                {
                    dtde.acceptDrop(dtde.getDropAction());
                    // Copy the data so that it is still usable after the drop has completed.
                    List list = new ArrayList((List)trans.getTransferData(DataFlavor.javaFileListFlavor));
                    dtde.dropComplete(true);
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            openFiles(list);
                        }
                    });
                }
                else
                {
                    dtde.rejectDrop();
                }
            }
            catch (Exception exc)
            {
                // Failures beep and print the stack trace; no dialog is shown.
                DesignerPanel.this.getToolkit().beep();
                exc.printStackTrace();
            }
        }
    }

    // Opens the first openable file and stops; each file before it that cannot be opened gets an
    // error. For [a.txt, b.car, c.car] with only b openable, a.txt is reported, b.car opens and
    // c.car is ignored.
    private void openFiles(List p_list)
    {
        for(ListIterator iterator = p_list.listIterator(); iterator.hasNext();)
        {
            File file = (File) iterator.next();
            String path = file.getAbsolutePath();
            if(canOpenElementByName(path))
            {
                openElementByName(path);
                break;
            }
            DetailMessagePane.showMessageDialog(this, "Cannot open file " + path, "Unsupported File Type", JOptionPane.ERROR_MESSAGE, null);
        }
    }

    // Extended listeners also get the selected node; the rest get the element alone.
    public void fireSelectionChanged(IDesignElement newSelection, DesignElementNode designElementNode)
    {
        for (int i = 0; i < selectionListeners.size(); i++)
        {
            Object ol = selectionListeners.get(i);
            DesignElementSelectionListener listener = (DesignElementSelectionListener) ol;
            if (listener instanceof DesignElementSelectionListenerExt)
            {
                DesignElementSelectionListenerExt designElementSelectionListenerExt = (DesignElementSelectionListenerExt) listener;
                designElementSelectionListenerExt.selectionChanged(newSelection, designElementNode);
            }
            else
            {
                listener.selectionChanged(newSelection);
            }
        }
    }

    // Marks the node modified, updates the title, notifies any selection listener that is also a
    // modification listener, and resets the explorer tree's UI so node labels repaint with the new
    // state.
    public void fireDesignElementModified(IDesignElement designElement)
    {
        designElement.setNodeModified(true);
        updateTitle();
        for (int i = 0; i < selectionListeners.size(); i++)
        {
            Object o = selectionListeners.get(i);
            if(o instanceof DesignElementModificationListener)
            {
                DesignElementModificationListener listener = (DesignElementModificationListener) o;
                listener.selectionModified(designElement);
            }
        }
        // Explorer Panel
        IExplorerWindow explorer = getExplorer();
        if(explorer != null)
        {
            Component component = explorer.getPrimaryComponent();
            if(component instanceof JTree)
            {
                ((JTree) component).updateUI();
            }
        }
    }

    // Stores the notification, shows it as a popup when flagged, and saves the notification list.
    public void addNotification(Notification notification)
    {
        NotificationManager notificationManager = NotificationManager.getInstance();
        notificationManager.add(notification);
        if(notification.isShowAsPopup())
        {
            showNotification(notification);
        }
        notificationManager.save();
    }

    public NotificationManager getNotificationManager()
    {
        return NotificationManager.getInstance();
    }

    // Notification popups come from the bottom with a close button, so they auto-close rather than
    // closing on lost focus.
    private void showNotification(Notification notification)
    {
        NotificationPanel notificationPanel = new NotificationPanel(application, notification);

        showAnimatedPopup(getFrameWindow(), notificationPanel, 0.90F, 500, true);
    }

    // Animation time grows with the number of notifications, capped at 800: 2 give 600, 5 give
    // 800.
    private void showNotifications()
    {
        NotificationManager notificationManager = NotificationManager.getInstance();
        NotificationsPanel notificationsPanel = new NotificationsPanel(application, notificationManager);
        notificationsPanel.setBorder(new LineBorder(Color.darkGray));

        int nSize = notificationManager.getNotificationList().size();
        int nTime = Math.min(nSize * 300, 800);

        showAnimatedPopup(getFrameWindow(), notificationsPanel, 0.95F, nTime, false);
    }

    // Builds a fixed sample notification with an icon and shows it as a popup.
    private void addDummyNotification(NotificationManager notificationManager)
    {
        Notification notification = new Notification("Dummy Message", "<html><body>Specified the insets for the laid out container. The gaps before/after the first/last column/row overrides these layout<body></html>");
        notification.setIcon(ImageUtils.getImage("/images/volante32.png", this));

        showNotification(notification);
    }

    // Popups shown this way rise from the bottom.
    public void showAnimatedPopup(Frame parentFrame, JComponent component, float opacity, int time, boolean showCloseButton)
    {
        showAnimatedPopup(parentFrame, component, opacity, time, showCloseButton, true);
    }

    // A popup with a close button auto-closes after its time and stays on focus loss; without one
    // it closes when focus leaves. Bottom popups stack above the last popup's location.
    public void showAnimatedPopup(Frame parentFrame, JComponent component, float opacity, int time, boolean showCloseButton, boolean showFromBottom)
    {
        Point lastPopupDialogLocation = PopupDialog.getLastPopupDialogLocation();

        PopupDialog popupDialog = new PopupDialog(parentFrame, component);
        popupDialog.setRounded(true);
        SwingUtils.setOpacity(popupDialog, opacity);
        popupDialog.pack();
        Dimension preferredSize = popupDialog.getPreferredSize();
        // Sizes to the preferred size and packs again, so the size used for placement is settled.
        popupDialog.setSize(preferredSize.width, preferredSize.height);
        popupDialog.pack();

        popupDialog.setShowCloseButton(showCloseButton);
        if(showCloseButton)
        {
            popupDialog.setAutoCloseTime(15000);
        }
        popupDialog.setCloseOnLostFocus(showCloseButton == false);

        if(showFromBottom)
        {
            Rectangle rectangle = getBottomPopupLocation(lastPopupDialogLocation, popupDialog);
            SwingUtils.animateSize(popupDialog, rectangle.x, rectangle.y, rectangle.width, rectangle.height, rectangle.x, rectangle.y + rectangle.height, rectangle.width, rectangle.height, 12, time);
        }
        else
        {
            Rectangle rectangle = getTopPopupLocation(popupDialog);
            SwingUtils.animateSize(popupDialog, rectangle.x, rectangle.y, rectangle.width, rectangle.height, rectangle.x, rectangle.y - rectangle.height, rectangle.width, rectangle.height, 12, time);
        }
    }

    // Right-aligned 5 pixels in from the container's edge, just below the toolbar; the height is
    // the preferred height capped at 500 and at screen height, the width the dialog's current
    // width, and y never goes below 0.
    private Rectangle getTopPopupLocation(PopupDialog popupDialog)
    {
        Container container = popupDialog.getParent();
        Point containerLocation = container.getLocation();

        Dimension preferredSize = popupDialog.getPreferredSize();

        Point convertPoint = SwingUtilities.convertPoint(toolbar.getParent(), toolbar.getLocation(), container);
        int nToolbarBottom = (int) (convertPoint.getY() + toolbar.getHeight());

        int x = containerLocation.x + (int) (container.getWidth() - preferredSize.getWidth()) - 5;
        double  height = preferredSize.getHeight();
        height = Math.min(height, 500);
        int y = containerLocation.y + nToolbarBottom;
        int width = (int) height;
        int height2 = popupDialog.getWidth();

        //Get the screen height
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        if(width > screenSize.getHeight()) width = (int) screenSize.getHeight();

        if(y < 0) y = 0;

        Rectangle rectangle = new Rectangle(x, y, height2, width);

        return rectangle;
    }

    // Right-aligned 20 pixels in, above the status bar plus 10 pixels, or above the last popup.
    // With the container at y 50 and 700 tall, a 200-high popup and a 22-pixel status bar: y = 50
    // + 500 - 32 = 518.
    private Rectangle getBottomPopupLocation(Point lastPopupDialogLocation, PopupDialog popupDialog)
    {
        Container container = popupDialog.getParent();
        Point containerLocation = container.getLocation();

        Dimension preferredSize = popupDialog.getPreferredSize();

        int nStatusBarHeight = statusBar.getHeight() + 10;

        if(lastPopupDialogLocation != null)
        {
            // Stacks above an earlier popup: with its top at 600, the gap is 50 + 700 - 600 + 1 =
            // 151, so y = 50 + 500 - 151 = 399.
            nStatusBarHeight = containerLocation.y + container.getHeight() - lastPopupDialogLocation.y + 1;
        }

        int x = containerLocation.x + (int) (container.getWidth() - preferredSize.getWidth()) - 20;
        double  height = preferredSize.getHeight();
        height = Math.min(height, 500);
        int y = containerLocation.y + (int) ((container.getHeight() - height) - nStatusBarHeight);
        int width = (int) height;
        int height2 = popupDialog.getWidth();

        //Get the screen height
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        if(width > screenSize.getHeight()) width = (int) screenSize.getHeight();

        if(y < 0) y = 0;

        Rectangle rectangle = new Rectangle(x, y, height2, width);

        return rectangle;
    }

    // Kept for callers that report a modification as a selection event; it does the same as
    // fireDesignElementModified.
    public void fireSelectionModified(IDesignElement newSelection)
    {
        fireDesignElementModified(newSelection);
    }

    // Selection and modification listeners share this list; fireDesignElementModified picks out
    // the ones that also listen for modifications.
    public void addDesignElementSelectionListener(DesignElementSelectionListener listener)
    {
        selectionListeners.add(listener);
    }

    public void removeDesignElementSelectionListener(DesignElementSelectionListener listener)
    {
        selectionListeners.remove(listener);
    }

    public DesignerTaskList getDesignerTaskList()
    {
        return designerTaskList;
    }

    // Read by index while events are fired; add and remove are not synchronized.
    List selectionListeners = new ArrayList();

    // Also registered as the macOS open-file handler.
    public void onOpenFile(String fileName)
    {
        log.info("on Open File");
        openElementByName(fileName);
    }

    // On macOS, connects the application's quit, about, preferences and open-file events to this
    // panel's methods by reflection. getDeclaredMethod searches only the runtime class, and a
    // failed lookup is logged and leaves the handlers unset.
    public void registerForMacOSXEvents()
    {
        if (ExecUtil.isMAC_OSX())
        {
            try
            {
                // Register the methods of this panel as handlers for the macOS application events
                OSXAdapter.setQuitHandler(this, getClass().getDeclaredMethod("onExit", (Class[]) null));
                OSXAdapter.setAboutHandler(this, getClass().getDeclaredMethod("onAbout", (Class[]) null));
                OSXAdapter.setPreferencesHandler(this, getClass().getDeclaredMethod("onSettings", (Class[]) null));
                OSXAdapter.setFileHandler(this, getClass().getDeclaredMethod("onOpenFile", new Class[] { String.class }));
            }
            catch (Exception e)
            {
                log.warn("Error while loading the OSXAdapter:", e);
            }
        }
    }
}
