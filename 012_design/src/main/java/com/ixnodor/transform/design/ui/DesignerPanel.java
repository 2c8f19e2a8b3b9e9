package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.DesignerTaskList;
import com.ixnodor.transform.design.DesignerTaskListImpl;
import com.ixnodor.transform.design.GeneralSettings;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.app.DesignPerspective;
import com.ixnodor.transform.design.app.DesignPerspectiveUI;
import com.ixnodor.transform.design.app.DesignerConstants;
import com.ixnodor.transform.design.app.PermManager;
import com.ixnodor.transform.design.app.ext.DesignElementSelectionListener;
import com.ixnodor.transform.design.app.ext.IAddin;
import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.design.app.ext.IDesignElementWindow;
import com.ixnodor.transform.design.app.ext.IFileWindow;
import com.ixnodor.transform.design.app.ext.IWindowGroup;
import com.ixnodor.transform.design.app.impl.IApplicationImpl;
import com.ixnodor.transform.design.ui.diff.DiffAddin;
import com.ixnodor.transform.design.ui.find.FindAddin;
import com.ixnodor.transform.swing.ActionToolBar;
import com.ixnodor.transform.swing.CustomMenuBar;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.JRootPanel;
import com.ixnodor.transform.swing.JStatusBar;
import com.ixnodor.transform.swing.JStatusBarData;
import com.ixnodor.transform.swing.PopupDialog;
import com.ixnodor.transform.swing.PropertiesManager;
import com.ixnodor.transform.swing.RecentFileList;
import com.ixnodor.transform.swing.StatusTextDisplayer;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.util.ConfigurationUtil;
import com.ixnodor.transform.util.IConfiguration;
import com.ixnodor.transform.util.ISection;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class DesignerPanel extends JRootPanel implements DesignerUIComponent, StatusTextDisplayer {
    private final JMenu viewMenu = ExtendedAction.createMenu("View", 'V', "View Menu");
    public static final int NOTIFICATION_AUTO_CLOSE_TIME = 15000;
    private static Log log = LogFactory.getLog("com.ixnodor.transform.design.ui");
    private String appTitle = DesignerConstants.APPLICATION_NAME;
    private RecentFileList recentFileList;
    private ActionToolBar toolbar;
    private CustomMenuBar menuBar;
    private JPanel clientPane;
    JPanel mainClientPanel = new JPanel(new BorderLayout());
    private JPanel basePane;
    private JStatusBar statusBar;
    OutputWindow outputWindow;
    PropertiesWindow propertiesWindow;

    private TaskPanel taskPanel;
    private StructurePanel structurePanel;

    ExplorerPanel explorer;
    ElementPropertiesPanel elementPanel;

    private IConfiguration config;

    private FindAddin findAddin;
    private DiffAddin diffAddin = new DiffAddin();

    private String homeDir;
    private String userConfigDir;
    private DesignPerspectiveUI openedPerspectiveUI = null;

    private RootPaneContainer rootContainer = this;
    private Frame rootFrame = null;

    private DesignerHost designerHost;
    private boolean aboutEnabled = true;

    DesignElementSelectionHistory history = new DesignElementSelectionHistory();

    DesignerTaskList designerTaskList = new DesignerTaskListImpl();
    List windowGroups = new ArrayList();

    ImageIcon okIcon = getImage("/images/ok.gif");
    JPanel leftSpeedBar = new JPanel();
    JPanel bottomSpeedBar = new JPanel();
    JMenu windowMenu;

    /**
     * Wrapped as synchronized because the list is shared with BackgroundTasksPanel and may be
     * changed from other threads. Iterating over it still needs a lock on the list.
     */
    List backgroundTasks = Collections.synchronizedList(new ArrayList());
    /**
     * Any click on the root pane hides its glass pane. The event source must be a JRootPane or the
     * cast fails.
     */
    private MouseListener glassMouseListener = new MouseListener() {
        public void mouseClicked(MouseEvent e) {
            JRootPane rt = (JRootPane) e.getSource();
            rt.getGlassPane().setVisible(false);
        }

        public void mousePressed(MouseEvent e) {
        }

        public void mouseReleased(MouseEvent e) {
        }

        public void mouseEntered(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
        }
    };

    /* Resources */
    private static final String CONFIG_FILE = "designer.cfg";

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

    private static final String MEMORY_STATUS_NAME = "MemoryStatus";
    private static final String LOCATION_STATUS_NAME = "Location";

    public static final String SETTINGS = "SETTINGS";
    public static final String HELP_ABOUT = "HELP_ABOUT";
    public static final String HELP_REGISTER = "HELP_REGISTER";
    public static final String HELP_REVOKE = "HELP_REVOKE";
    public static final String OPEN_ACTION_PREFIX = "OPEN_";
    public static final String NEW_ACTION_PREFIX = "NEW_";

    private ActionMap actions = new ActionMap();
    private DesignerController controller;
    private IApplicationImpl application;
    DesignerUIImpl designer;

    /**
     * 2^20 bytes, used to turn heap sizes into whole megabytes.
     */
    public static final long ONE_MEG = 1048576L;
    private static final Color SPEED_BAR_BG = new Color(247, 243, 239);

    private static final String DESIGNER_HOME_PROPERTY = "designer.home";
    private static final String DESIGNER_USER_CONFIG_PROPERTY = "designer.user.config";
    private static final String USER_DIR_PROPERTY = "user.dir";

    public static final String HELP_MENU_NAME = "Help";

    private static final String COMPANY_KEY_NAME = DesignerConstants.COMPANY_KEY_NAME;
    private static final String APP_KEY_NAME = DesignerConstants.APP_KEY_NAME;

    private PropertiesManager propertiesManager;
    private String currentInstanceDirectory;
    private static final String SYNTHESIZED_FOLDER_NAME = "__synthesized";
    GlobalTaskDisplayer globalTaskDisplayer = new GlobalTaskDisplayer(this);

    public DesignerPanel(DesignerHost designerHost) {
        this(designerHost, null);
    }

    /**
     * Setup order matters. The system properties are set before initDir reads them, initConfig
     * needs userConfigDir, and initMRU and initKeyboardSupport need the config and
     * propertiesManager it creates. The status bar must exist before startGCTimer, whose first
     * tick reads it. When basedOn is given, the new panel takes its title and config and builds
     * its controller from its designer.
     */
    public DesignerPanel(DesignerHost designerHost, DesignerPanel basedOn) {
        this.designerHost = designerHost;

        if (basedOn != null)
            appTitle = basedOn.appTitle;

        String home = designerHost.getDesignerHome();
        // System properties are JVM-wide, so every panel created later overwrites these values for
        // all panels.
        System.setProperty(DESIGNER_HOME_PROPERTY, home);

        String userHome = designerHost.getDesignerUserHome();
        System.setProperty("designer.user.home", userHome);

        controller = new DesignerController((basedOn == null) ? (DesignerUIImpl) null : basedOn.designer);
        designer = controller.getDesigner();
        findAddin = new FindAddin(designer);

        designerHost.setTitle(appTitle);
        this.rootFrame = designerHost.getFrame();
        initDir();
        initConfig(basedOn);
        initMRU();
        initKeyboardSupport();
        createStandardActions();
        createMenubar();
        createToolbar();
        createOutputWindow();
        createClientWindow();
        basePane = new JPanel();

        //gc button
        final String GC_TOOL_NAME = "GC";
        ExtendedAction gcAction = new ExtendedAction(GC_TOOL_NAME, "/images/gc.gif") {
            // Forces a collection, then refreshes the memory reading at once instead of waiting
            // for the next timer tick. It does nothing if the status bar has no memory item.
            public void actionPerformed(ActionEvent e) {
                Runtime.getRuntime().gc();
                JComponent comp = statusBar.getStatusItem(MEMORY_STATUS_NAME);
                if (comp == null)
                    return;

                comp.setPreferredSize(new Dimension(80, 20));
                long free = Runtime.getRuntime().freeMemory();
                long totalMem = Runtime.getRuntime().totalMemory();
                // Same megabyte arithmetic as the timer, but without padding.
                String message = (totalMem - free) / ONE_MEG + "M of " + (totalMem / ONE_MEG) + "M";
                statusBar.setStatusText(MEMORY_STATUS_NAME, message);
                if (comp instanceof JLabel) {
                    ((JLabel) comp).setToolTipText("Total heap size: " + (int) (totalMem / ONE_MEG) + "MB   Used: " + (int) ((totalMem - free) / ONE_MEG) + "MB");
                }
            }
        };

        ActionToolBar gcTool = createTool();

        gcTool.addToolBarAction(gcAction);
        //task button
        ActionToolBar taskTool = globalTaskDisplayer.init();
        globalTaskDisplayer.updateView();
        Action action = actions.get(NOTIFICATIONS_WINDOW);
        taskTool.addToolBarAction(action);
        JPanel gcPanel = SwingUtils.createAlignedComponent(gcTool, SwingConstants.CENTER);
        gcPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));

        // The "Task" and GC entries hold toolbars rather than text. The memory entry's visibility
        // is later set from the general settings.
        JStatusBarData[] statusData = new JStatusBarData[]{
                new JStatusBarData("AppStatus", 1, 300),

                new JStatusBarData("Task", taskTool, 25),

                new JStatusBarData(LOCATION_STATUS_NAME, 1, 15),

                new JStatusBarData(MEMORY_STATUS_NAME, 1, 25),
                new JStatusBarData(GC_TOOL_NAME, gcTool, 25)
        };
        createStatusbar(statusData);
        // These three groups are the same panels whose state applyConfigState and saveConfigState
        // restore and save.
        windowGroups.add(taskPanel);
        windowGroups.add(structurePanel);
        windowGroups.add(outputWindow);

        controller.createApplication(this);
        application = controller.getApplication();

        findAddin.init(application);
        diffAddin.setApplication(application, designer);

        startGCTimer();
        registerForMacOSXEvents();

        // Because the binding uses WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, Ctrl+W opens the switcher
        // only while focus is inside this panel. The keystroke itself is passed to the switcher.
        final KeyStroke switcherKey = KeyStroke.getKeyStroke(KeyEvent.VK_W, SwingUtils.CTRL_MASK);
        this.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                displaySwitcher(switcherKey);
            }
        }, switcherKey, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }

    /**
     * Builds a small transparent toolbar with zero button margins, used for the compact tools in
     * the status bar.
     */
    ActionToolBar createTool() {
        ActionToolBar gcTool = new ActionToolBar();
        gcTool.setBackground(UIManager.getColor("ToolBar.background"));
        gcTool.initToolbar();
        gcTool.setButtonMargin(new Insets(0, 0, 0, 0));
        gcTool.setBorder(new EmptyBorder(1, 0, 0, 0));
        gcTool.setOpaque(false);
        return gcTool;
    }

    private void displaySwitcher(final KeyStroke switchKeyStroke) {
        Switcher switcher = new Switcher(switchKeyStroke);
        switcher.prepare(this);
    }

    /**
     * Shows the background task list in a semi-transparent popup. The start and end bounds differ
     * only in y, by exactly one popup height.
     */
    void displayTasks() {
        final JPanel jPanel = new JPanel(new BorderLayout());
        BackgroundTasksPanel taskPanel = new BackgroundTasksPanel(backgroundTasks);
        jPanel.add(taskPanel, BorderLayout.CENTER);
        jPanel.setBorder(new LineBorder(Color.darkGray));
        final PopupDialog popupDialog = new PopupDialog(getFrameWindow(), jPanel);
        SwingUtils.setOpacity(popupDialog, 0.8f);
        popupDialog.pack();
        Rectangle rectangle = getBottomPopupLocation(null, popupDialog);
        SwingUtils.animateSize(popupDialog, rectangle.x, rectangle.y,
                rectangle.width, rectangle.height,
                rectangle.x, rectangle.y + rectangle.height,
                rectangle.width, rectangle.height,
                12, 1000);

    }

    public void setApplicationName(String title) {
        appTitle = title;
        updateTitle();
    }

    /**
     * Repaints the memory reading every 1000 ms. The timer stops only once the frame has been seen
     * displayable on an earlier tick and is no longer displayable, so a tick that runs before the
     * frame is first shown does not stop it.
     */
    private void startGCTimer() {
        Timer timer = new Timer(1000, new ActionListener() {
            boolean first = true;

            public void actionPerformed(ActionEvent e) {
                long free = Runtime.getRuntime().freeMemory();
                long totalMemory = Runtime.getRuntime().totalMemory();
                long consumed = totalMemory - free;
                JComponent memLabel = statusBar.getStatusItem(MEMORY_STATUS_NAME);
                memLabel.setPreferredSize(new Dimension(80, 20));
                // Integer division truncates to whole megabytes, and each figure is left-padded to
                // 3 characters. For example, 47,185,920 used of 134,217,728 total gives " 45M of
                // 128M".
                String message = lpad(consumed / ONE_MEG + "", ' ', 3) + "M"
                        + " of " +
                        lpad(totalMemory / ONE_MEG + "", ' ', 3) + "M";
                statusBar.setStatusText(MEMORY_STATUS_NAME, message);
                if (memLabel instanceof JLabel) {
                    memLabel.setToolTipText("Total heap size: " + (int) (totalMemory / ONE_MEG) + "MB" +
                            "   Used: " + (int) (consumed / ONE_MEG) + "MB");
                }
                Frame frameWindow = getFrameWindow();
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

            // Only strings shorter than maxChars are passed to StringUtils.lpad. Longer values
            // such as "1024" are returned unchanged, so large heaps simply widen the text.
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

    /**
     * Reads the same "UIState" section and the same three panels that saveConfigState writes, so
     * those lists must change together.
     */
    private void applyConfigState() {
        ISection stateSec = config.getSection("UIState");
        taskPanel.restoreState(stateSec);
        structurePanel.restoreState(stateSec);
        outputWindow.restoreState(stateSec);

        GeneralSettings generalSettings = new GeneralSettings(getConfig());
        statusBar.setVisible(MEMORY_STATUS_NAME, generalSettings.isShowMemoryMonitor());
        elementPanel.setFileBarVisible(false);
        elementPanel.setHeadingVisible(generalSettings.isShowTitle());
        taskPanel.setWindowVisible("Start", true);
        elementPanel.setHeadingVisible(false);
    }

    public void setFileBarVisible(boolean visible) {
        elementPanel.setFileBarVisible(visible);
    }

    public void setHeadingVisible(boolean visible) {
        elementPanel.setHeadingVisible(visible);
    }

    /**
     * Must stay in step with applyConfigState: same section name, same panels.
     */
    private void saveConfigState() {
        ISection stateSec = config.getSection("UIState");
        taskPanel.saveState(stateSec);
        structurePanel.saveState(stateSec);
        outputWindow.saveState(stateSec);
    }

    public Frame getFrameWindow() {
        return designerHost.getFrame();
    }

    public IApplication getApplication() {
        return application;
    }

    /**
     * Returns null when the host has no frame.
     */
    public Component getFocusOwner() {
        Frame frame = designerHost.getFrame();
        if (frame != null)
            return frame.getFocusOwner();

        return null;
    }

    private void initDir() {
        homeDir = System.getProperty(DESIGNER_HOME_PROPERTY);

        userConfigDir = System.getProperty(DESIGNER_USER_CONFIG_PROPERTY);
    }

    /**
     * A zero minimum size lets a containing layout shrink the output window completely.
     */
    private void createOutputWindow() {
        outputWindow = new OutputWindow(this);
        outputWindow.setTaskList(designerTaskList);
        outputWindow.setMinimumSize(new Dimension(0, 0));
    }

    /**
     * The properties window joins the "Output" group with the shortcut "alt 5". The terminal
     * window is added to the output window with no shortcut.
     */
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

    /**
     * With no basedOn, the config is loaded from designer.cfg under userConfigDir. Otherwise the
     * existing config object is shared, so both panels read and write the same settings. An
     * IOException is only logged, which leaves config or propertiesManager unset.
     */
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
                config = basedOn.config;
                propertiesManager = new PropertiesManager(config);
            }
            catch (IOException e) {
                log.error("Error initializing designer (config). " + e.getMessage(), e);
            }
        }
    }

    private void initMRU() {
        // Choosing a recent-file menu entry opens the file named by the entry's action command.
        recentFileList = new RecentFileList("RECENT", 15, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String fileName = e.getActionCommand();
                openRecentElementByName(fileName);
            }
        });
        recentFileList.init(config, homeDir);
    }

    public RecentFileList getRecentFileList() {
        return recentFileList;
    }

    void openRecentElementByName(String fileName) {
        openElementByName(fileName);
    }

    /**
     * A NoActiveDesignElement placeholder counts as having no root element.
     */
    private boolean isValidRootElement() {
        return (getRootElement() != null) && !(getRootElement() instanceof NoActiveDesignElement);
    }

    public void openRecent() {
        String recent = recentFileList.getRecent();
        if (recent != null) {
            // The frame is laid out and repainted before the file is opened.
            getFrameWindow().validate();
            getFrameWindow().repaint();
            openElementByName(recent);
        }
    }

    /**
     * Reopens the most recent file only when the general settings ask for it.
     */
    public void openLastActive() {
        GeneralSettings generalSettings = new GeneralSettings(config);
        if (generalSettings.isReopenLastFile()) {
            openRecent();
        }
    }

    public DesignPerspective getPerspective(String name) {
        return designer.getPerspectiveInstance(name);
    }

    /**
     * "Find" is served from this panel's own FindAddin. Any other name goes to the designer. name
     * must not be null.
     */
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

    /**
     * Keyboard bindings from the properties manager are routed through dispatchAction by their
     * command name.
     */
    private void initKeyboardSupport() {
        ActionListener commandListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispatchAction(e.getActionCommand());
            }
        };

        KeyboardManager keyboardManager = new KeyboardManager(propertiesManager, commandListener);
        keyboardManager.registerWithMainComponent(rootContainer.getRootPane());
    }

    /**
     * Returns true only when a panel action handled the command. Commands passed on to the
     * perspective always return false, whether or not the perspective handled them.
     */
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

    private void saveMRU() {
        recentFileList.finish();
    }

    public List getPerspectives() {
        return controller.getPerspectives();
    }

    public void setPermissions(PermManager permManager) {
        designer.setPermManager(permManager);
    }

}
