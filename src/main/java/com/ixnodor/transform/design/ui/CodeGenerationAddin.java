/*
 * Wires the design application's code-generation commands: it creates Swing actions that build,
 * rebuild, clean, configure and simulate the active cartridge or project, stores them in a
 * name-keyed map, places them in the Build and Run menus and the toolbar, and registers them as
 * extension points. A platform combo box holds the language the combo-driven actions use, and its
 * choice is saved to the CODE_GENERATOR config section. Each such action listens to the combo and
 * renames itself when the choice changes. Builds and cleans run as background tasks tracked in a
 * volatile field, so enableDisable can grey out project and cartridge actions while one runs.
 * enableDisable also runs again when the task starts and ends, and whenever the explorer selection
 * changes.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ServiceElement;
import com.ixnodor.transform.design.VolanteProject;
import com.ixnodor.transform.design.app.DesignPerspectiveUI;
import com.ixnodor.transform.design.app.ext.DesignElementSelectionListener;
import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.design.app.ext.IExplorerWindow;
import com.ixnodor.transform.design.app.ext.IMainWindow;
import com.ixnodor.transform.design.app.ext.IOutputTab;
import com.ixnodor.transform.design.app.impl.ICommandInfoImpl;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.CGManager;
import com.ixnodor.transform.design.codegen.CodeGenerator;
import com.ixnodor.transform.design.composer.CartridgeDesigner;
import com.ixnodor.transform.design.ui.debug.DebugWindow;
import com.ixnodor.transform.swing.BannerPanel;
import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.JComboBoxExt;
import com.ixnodor.transform.swing.JVDialog;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.help.HelpManager;
import com.ixnodor.transform.swing.icon.EmptyIcon;
import com.ixnodor.transform.util.AbstractTask;
import com.ixnodor.transform.util.MessageListener;
import com.ixnodor.transform.util.Task;
import com.ixnodor.transform.util.TaskListener;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * This class provides action and methods for Code Geneation Perspectives
 */
public class CodeGenerationAddin extends CodeGenerationUtil {

    /**
     * Help topic ids that the project and cartridge build actions pass to setHelpId; they have the
     * same text as the action names below but are kept as separate public constants.
     */
    public static final String  BUILD_PROJECT_HELP = "Build Project";
    public static final String  REBUILD_PROJECT_HELP = "Rebuild Project";
    public static final String  BUILD_CARTRIDGE_HELP = "Build Cartridge";
    public static final String  REBUILD_CARTRIDGE_HELP = "Rebuild Cartridge";
    /**
     * A single logger shared by all instances; build and settings failures are logged here at
     * debug, info, warn or error level depending on the exception caught.
     */
    static Log log = LogFactory.getLog("com.ixnodor.transform.design.ui");
    /**
     * Output pane taken once from the main window at construction; every build, clean and settings
     * run clears it and writes to it through the writers wrapped by createMessageListener.
     */
    IOutputTab outputTab;

    /**
     * Holds the selected platform language; its items are the languages of the code generation
     * managers, added in populateCodeGenerationMenus. Every combo-driven action reads the
     * selection when it runs and listens to the combo so it can refresh its name.
     */
    private JComboBox languageCombo = new JComboBoxExt();
    /**
     * Keys into the actions map; most also serve as display names of the combo-driven actions, and
     * nameWithPlatform appends a platform to the cartridge ones to form the keys of the
     * per-platform actions.
     */
    private static final String BUILD_PROJECT = "Build Project";
    private static final String REBUILD_PROJECT = "Rebuild Project";
    private static final String CLEAN_PROJECT = "Clean Project";
    private static final String BUILD_CARTRIDGE = "Build Cartridge";
    private static final String REBUILD_CARTRIDGE = "Rebuild Cartridge";
    private static final String BUILD_SETTINGS = "Code Generation Settings";
    private static final String BUILD_PROJECT_SETTINGS = "Project Code Generation Settings";
    private static final String BUILD_VALIDATE_ALL = "Build Validate All";
    /**
     * These three are used only as map keys, never as visible action names.
     */
    private static final String RUN_SIMULATOR = "RUN_SIMULATOR";
    private static final String RUN_PROJECT_SIMULATOR = "RUN_PROJECT_SIMULATOR";
    private static final String EXPLORER_SIMULATOR = "EXPLORER_SIMULATOR";
    /**
     * Written by setCurrentTask and cleared from the task's completion callback, which may run off
     * the Swing thread; volatile makes that write visible to isTaskExecuting.
     */
    volatile AbstractTask currentTask;

    /**
     * Only copies the config and output tab; no actions or menus exist until
     * populateCodeGenerationMenus is called, and enableDisable must not run before then because it
     * looks actions up by name.
     */
    public CodeGenerationAddin(IApplication app, CartridgeDesigner designer) {
        super(app);
        this.config = app.getConfig();
        this.outputTab = mainWindow.getOutputTab();
    }

    /**
     * Order matters here: every BuildAction constructor hooks a listener on languageCombo, so
     * actions are created before items are added; per-platform actions must be in the map before
     * hookSelectionListener, because enableDisable dereferences each looked-up action; and the
     * config-saving listener is attached only after the saved platform is restored, so restoring
     * does not write it back.
     */
    public void populateCodeGenerationMenus() {
        final String BUILD_MENU_NAME = "Build";
        final String RUN_MENU_NAME = "Run";
        IMainWindow mainWindow = app.getMainWindow();
        CGManager[] managers = designer.getAllCGManagers();

        // Combo-driven actions act on whatever platform is selected in languageCombo when they
        // fire; the boolean picks build (false) or rebuild (true).
        BuildProjectFromComboAction buildProjectAction = new BuildProjectFromComboAction(false);
        BuildProjectFromComboAction rebuildProjectAction = new BuildProjectFromComboAction(true);
        CleanProjectFromComboAction cleanProjectAction = new CleanProjectFromComboAction();
        BuildProjectSettingsFromComboAction buildProjectSettingsAction = new BuildProjectSettingsFromComboAction();

        BuildGenerateFromComboAction buildGenerateAction = new BuildGenerateFromComboAction(false);
        BuildGenerateFromComboAction rebuildGenerateAction = new BuildGenerateFromComboAction(true);
        BuildSettingsFromComboAction buildSettingsAction = new BuildSettingsFromComboAction();
        BuildSimulateCurrentFromComboAction buildSimulateCurrentFromComboAction
                = new BuildSimulateCurrentFromComboAction();
        BuildSimulateProjectFromComboAction runProjectSimulatorAction = new BuildSimulateProjectFromComboAction();

        // Map keys are the plain action names, so enableDisable can later find these actions
        // without holding references to them.
        actions.put(BUILD_PROJECT, buildProjectAction);
        actions.put(REBUILD_PROJECT, rebuildProjectAction);
        actions.put(CLEAN_PROJECT, cleanProjectAction);
        actions.put(BUILD_PROJECT_SETTINGS, buildProjectSettingsAction);

        actions.put(BUILD_CARTRIDGE, buildGenerateAction);
        actions.put(REBUILD_CARTRIDGE, rebuildGenerateAction);
        actions.put(BUILD_SETTINGS, buildSettingsAction);

        BuildSimulateFromComboAction runSimulatorAction = new BuildSimulateFromComboAction();
        actions.put(RUN_SIMULATOR, runSimulatorAction);
        actions.put(RUN_PROJECT_SIMULATOR, runProjectSimulatorAction);
        actions.put(EXPLORER_SIMULATOR, buildSimulateCurrentFromComboAction);
        // The current-selection simulator goes on the explorer window's toolbar as well as into
        // the map under EXPLORER_SIMULATOR.
        mainWindow.getExplorerWindow().addToolItem(buildSimulateCurrentFromComboAction);

        // Separators split the Build menu into project commands, cartridge commands and the
        // platform selector.
        mainWindow.addSeparator(BUILD_MENU_NAME);
        mainWindow.addMainMenu(buildProjectAction, BUILD_MENU_NAME);
        mainWindow.addMainMenu(rebuildProjectAction, BUILD_MENU_NAME);
        mainWindow.addMainMenu(buildProjectSettingsAction, BUILD_MENU_NAME);
        mainWindow.addMainMenu(cleanProjectAction, BUILD_MENU_NAME);

        mainWindow.addSeparator(BUILD_MENU_NAME);
        mainWindow.addMainMenu(buildGenerateAction, BUILD_MENU_NAME);
        mainWindow.addMainMenu(rebuildGenerateAction, BUILD_MENU_NAME);
        mainWindow.addMainMenu(buildSettingsAction, BUILD_MENU_NAME);

        mainWindow.addSeparator(BUILD_MENU_NAME);
        // The platform selector is not put into the actions map, so enableDisable never touches it
        // and the addAllActions calls do not register it as an extension point.
        mainWindow.addMainMenu(new PlatformSelectAction(), BUILD_MENU_NAME);
        mainWindow.addSeparator(BUILD_MENU_NAME);

        // This first call registers only the combo-driven actions present in the map at this
        // point.
        addAllActions(app);

        // The prototype value fixes the combo's width from that sample string rather than from its
        // items.
        languageCombo.setPrototypeDisplayValue("Java/EJB ");
        languageCombo.setToolTipText("Select Default Platform");
        mainWindow.addMainMenu(RUN_MENU_NAME);

        // A Run top-level menu entry with mnemonic R is added before the simulator actions are
        // placed under that name.
        ICommandInfoImpl runCommandInfo = new ICommandInfoImpl(RUN_MENU_NAME, null, null, null);
        runCommandInfo.setMnemonic('R');
        mainWindow.addMainMenu(runCommandInfo);
        mainWindow.addMainMenu(runSimulatorAction, RUN_MENU_NAME);
        mainWindow.addMainMenu(runProjectSimulatorAction, RUN_MENU_NAME);
        HelpManager.setHelpIdString(languageCombo, "Selecting the Default Platform");
        // For each manager, three per-platform actions are created; for a manager whose language
        // is "Java" the keys are "Build Cartridge(Java)", "Rebuild Cartridge(Java)" and "Code
        // Generation Settings(Java)".
        for (int i = 0; i < managers.length; ++i) {
            CGManager manager = managers[i];
            String platform = manager.getLanguage();
            actions.put(nameWithPlatform(BUILD_CARTRIDGE, platform), new BuildGenerateAction(platform, false));
            actions.put(nameWithPlatform(REBUILD_CARTRIDGE, platform), new BuildGenerateAction(platform, true));
            actions.put(nameWithPlatform(BUILD_SETTINGS, platform), new BuildSettingsAction(platform));
            // The three-argument addMainMenu passes the platform as well as the Build menu name;
            // the actions are fetched back from the map so the same instances are used.
            mainWindow.addMainMenu(getAction(nameWithPlatform(BUILD_CARTRIDGE, platform)), BUILD_MENU_NAME, platform);
            mainWindow.addMainMenu(getAction(nameWithPlatform(REBUILD_CARTRIDGE, platform)), BUILD_MENU_NAME, platform);
            mainWindow.addMainMenu(getAction(nameWithPlatform(BUILD_SETTINGS, platform)), BUILD_MENU_NAME, platform);

            // Combo items follow the order returned by getAllCGManagers, so the first manager's
            // language is the first item.
            languageCombo.addItem(manager.getLanguage());
        }

        mainWindow.addToolItem((Action) null);
        mainWindow.addToolItem(buildGenerateAction);
        mainWindow.addToolItem(buildSettingsAction);
        mainWindow.addToolItem(runSimulatorAction);
        mainWindow.addToolItem(languageCombo);
        mainWindow.addToolItem(buildProjectAction);
        mainWindow.addToolItem(buildProjectSettingsAction);
        mainWindow.addToolItem(runProjectSimulatorAction);
        // From here on, every explorer selection change re-runs enableDisable.
        hookSelectionListener();
        // A saved platform that matches no item is ignored, because a non-editable JComboBox does
        // not select an object missing from its list; with no saved value the combo keeps its
        // current selection.
        String platform = config.getSection("CODE_GENERATOR").getKeyValue("platform", null);
        if (platform != null) {
            languageCombo.setSelectedItem(platform);
        }
        // Each later change of the combo selection is saved under the key "platform" in the
        // CODE_GENERATOR section.
        languageCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String platform = (String)languageCombo.getSelectedItem();
                config.getSection("CODE_GENERATOR").addKeyValue("platform", platform);
            }
        });
        // Runs over the whole map again, which now also holds the per-platform actions added in
        // the loop, so those are registered as extension points too.
        addAllActions(app);

    }

    /**
     * Builds both the map key and the display name of a per-platform action, with no space before
     * the parenthesis: ("Build Cartridge", "Java") gives "Build Cartridge(Java)".
     */
    private static String nameWithPlatform(String actionName, String platform) {
        return actionName + "(" + platform + ")";
    }

    /**
     * Wraps each Action in the map in an ExtensionAction and hands it to the application; the key
     * is read but unused, and HashMap iteration gives no fixed order.
     */
    private void addAllActions(IApplication app) {
        Iterator iterator = actions.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry i = (Map.Entry)iterator.next();
            String key = (String)i.getKey();
            Action value = (Action)i.getValue();
            app.addExtensionPoint(new ExtensionAction(value));
        }
    }

    /**
     * abstract class for build actions
     */
    abstract class BuildAction extends ExtendedAction {

        /**
         * Both constructors call init, so every BuildAction instance adds its own combo listener,
         * which is never removed.
         */
        protected BuildAction(String name, String icon) {
            super(name, icon);
            init();
        }

        protected BuildAction(String name, Icon icon) {
            super(name, icon, '\0');
            init();
        }

        /**
         * Every action event from languageCombo makes each BuildAction recompute its name and
         * description for the new language.
         */
        private void init() {
            languageCombo.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    updateName();
                }
            });
        }

        /**
         * Called from the combo listener and from enableDisable(String, boolean), so names also
         * track the active cartridge when the selection changes.
         */
        protected abstract void updateName();

        /**
         * Work is deferred with invokeLater, so it runs on the Swing thread after the current
         * event finishes; the language is read at that later point, and an empty combo selection
         * (null) makes the action do nothing.
         */
        public void actionPerformed(ActionEvent e) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    String language = getLanguageName();
                    if (language != null) {
                        execute(language);
                    }
                }
            });
        }

        /**
         * Receives the non-null language that was selected in the combo when the deferred run
         * happened.
         */
        protected abstract void execute(String language);

        /**
         * Returns null when the combo has no selected item.
         */
        String getLanguageName() {
            return (String)languageCombo.getSelectedItem();
        }
    }

    /**
     * Action for Cleaning a project
     */
    class CleanProjectFromComboAction extends BuildAction {
        /**
         * Uses EmptyIcon.DEFAULT rather than an image path, so this item lines up with iconed menu
         * entries.
         */
        CleanProjectFromComboAction() {
            super(CLEAN_PROJECT, EmptyIcon.DEFAULT);
            setDescription("Clean code for the project");
            setHelpId("Cleaning a project");
        }

        /**
         * The description uses the current combo language, for example "Clean Java code for the
         * cartridge".
         */
        protected void updateName() {
            setDescription("Clean " + getLanguageName() + " code for the cartridge");
        }

        /**
         * The try/finally brackets only the call to onCleanProject, which passes the work to
         * app.addBackgroundTask; during the clean itself the action is greyed out by enableDisable
         * through isTaskExecuting.
         */
        protected void execute(String language) {
            setEnabled(false);
            try {
                onCleanProject(language);
            } finally {
                setEnabled(true);
            }
        }
    }

    /**
     * Action for Simulating the Active Cartridge in the matched console
     *
     */
    class BuildSimulateActiveCartridgeFromComboAction
    extends BuildAction {
        /**
         * Shares the ctrl F5 accelerator string with the project simulator action.
         */
        public BuildSimulateActiveCartridgeFromComboAction() {
            super("Active Cartridge Simulator", "/images/run_simulator.png");
            setDescription("Run Active Cartridge in simulator");
            setHelpId("Active Cartridge Simulator");
            setAccelerator("ctrl F5");
        }

        protected void updateName() {
            setName(getLanguageName() + " Active Cartridge Simulator");
            setDescription("Run Active Cartridge in simulator" + " ("
                    + getLanguageName() + ")");
        }

        /**
         * Delegates to a main-window action named from the language, for example "Java Active
         * Element Simulator"; nothing happens if that action does not exist or no cartridge is
         * active. The event id 333 and command "s" are what the target receives.
         */
        protected void execute(String language) {
            Action action = mainWindow.getAction(language
                    + " Active Element Simulator");
            if (action != null) {
                Cartridge car = ComposerUtils.getActiveCartridge(app);
                if (car == null) {
                    return;
                }
                action.actionPerformed(new ActionEvent(this, 333, "s"));
            }
        }
    }

    /**
     * Action for Simulating the project that is shown in explorer. The simulator used is the one for
     * the selected platform
     *
     */
    class BuildSimulateProjectFromComboAction
    extends BuildAction {
        /**
         * Runs the project selected in the explorer through the simulator registered for the combo
         * platform.
         */
        public BuildSimulateProjectFromComboAction() {
            super("Project Simulator", "/images/run_projectsimulator.gif");
            setDescription("Run Project in simulator");
            setHelpId("Project Simulator");
            setAccelerator("ctrl F5");
        }

        protected void updateName() {
            setName(getLanguageName() + " Project Simulator");
            setDescription("Run project in simulator" + " ("
                    + getLanguageName() + ")");
        }

        /**
         * Looks up an action such as "Java Project Simulator"; if it exists and a project is
         * active, it sets a status message, loads build info for the project using the combo's
         * current language, then fires the target action.
         */
        protected void execute(String language) {
            Action action = mainWindow.getAction(language
                    + " Project Simulator");
            if (action != null) {
                VolanteProject volanteProject
                        = ComposerUtils.getActiveProject(app);
                if (volanteProject == null) {
                    return;
                }
                app.getMainWindow().setStatusText("Checking dependencies ...");
                readBuildInfo(volanteProject, getLanguageName());
                action.actionPerformed(new ActionEvent(this, 333, "s"));
            }
        }
    }

    /**
     * Action for building a project
     */
    class BuildProjectFromComboAction extends BuildAction {
        /**
         * Chosen at construction and fixed: false builds, true rebuilds.
         */
        private boolean rebuild;

        /**
         * Only the build variant gets the ctrl F7 accelerator and the build-project icon; the
         * rebuild variant uses the empty image.
         */
        BuildProjectFromComboAction(boolean rebuild) {
            super(
                    rebuild ? REBUILD_PROJECT : BUILD_PROJECT,
                    rebuild ? "/images/empty.gif" : "/images/buildproject.gif");
            if (!rebuild) {
                setAccelerator("ctrl F7");
            }
            this.rebuild = rebuild;

            setDescription("Generate code for the project");
            setHelpId(rebuild ? REBUILD_PROJECT_HELP : BUILD_PROJECT_HELP);
        }

        protected void updateName() {
            setDescription("Generate " + getLanguageName()
            + " code for the cartridge");
        }

        /**
         * Disabled only while onBuildProject runs on the Swing thread; during the background build
         * itself, enableDisable keeps it disabled through isTaskExecuting.
         */
        protected void execute(String language) {
            setEnabled(false);
            try {
                onBuildProject(language, rebuild);
            } finally {
                setEnabled(true);
            }
        }
    }

    /**
     * Action for building a Cartridge
     */
    class BuildGenerateFromComboAction extends BuildAction {
        /**
         * Chosen at construction; passed unchanged to onBuildGenerate.
         */
        private boolean rebuild;

        /**
         * Only the build variant gets mnemonic G and the F7 accelerator.
         */
        BuildGenerateFromComboAction(boolean rebuild) {
            super(rebuild ? REBUILD_CARTRIDGE : BUILD_CARTRIDGE,
                    rebuild ? "/images/empty.gif"
                    : "/images/buildcartridge.gif");
            this.rebuild = rebuild;
            if (!rebuild) {
                setMnemonic('G');
                setAccelerator("F7");
            }
            setDescription("Generate code for the cartridge");
            setHelpId(rebuild ? REBUILD_CARTRIDGE_HELP : " Build Cartridge");
        }

        /**
         * With active cartridge "Orders" and language "Java", the name becomes "Build Cartridge
         * 'Orders' (Java)"; with no active cartridge, getCartridgeName returns "" and the name is
         * "Build Cartridge (Java)".
         */
        protected void updateName() {
            String activeCartName = getCartridgeName();
            setName((rebuild ? REBUILD_CARTRIDGE : BUILD_CARTRIDGE) + " "
                    + activeCartName + "(" + getLanguageName() + ")");
            setDescription("Generate " + getLanguageName()
            + " code for the cartridge");
        }

        /**
         * Same pattern as the project build: disabled only while onBuildGenerate schedules the
         * task.
         */
        protected void execute(String language) {
            setEnabled(false);
            try {
                onBuildGenerate(language, rebuild);
            } finally {
                setEnabled(true);
            }
        }
    }

    /**
     * Returns the quoted name followed by a space, such as "'Payments' ", or "" when no project is
     * active, so callers can insert it straight into a label.
     */
    private String getProjectName() {
        VolanteProject volanteProject = getProject();
        return volanteProject == null ? "" : "'"
                + volanteProject.getName() + "' ";
    }

    /**
     * Uses the explorer-based lookup below, not ComposerUtils.getActiveProject.
     */
    private VolanteProject getProject() {
        return getActiveProject(app);
    }

    /**
     * Resolution order: first the VolanteProject ancestor that the explorer reports for the
     * current selection; if there is none, the explorer's root element when that is itself a
     * project; otherwise null.
     */
    public static VolanteProject getActiveProject(IApplication app) {
        IExplorerWindow explorerWindow = app.getMainWindow().getExplorerWindow();
        IDesignElement project
                = explorerWindow.getSelectedElementAncestor(
                VolanteProject.class);
        if (project == null) {
            IDesignElement elm = explorerWindow.getRootElement();
            if (elm instanceof VolanteProject) {
                project = elm;
            }
        }
        return (VolanteProject)project;
    }

    /**
     * Same quoting rule as getProjectName: "'Orders' " or "" when no cartridge is active.
     */
    private String getCartridgeName() {
        Cartridge car = getCartridge();
        return car == null ? "" : "'" + car.getName() + "' ";
    }

    /**
     * All cartridge-scoped actions use ComposerUtils' notion of the active cartridge through this
     * method or direct calls.
     */
    private Cartridge getCartridge() {
        return ComposerUtils.getActiveCartridge(app);
    }

    /**
     * Action for displaying dialog for updating settings
     */
    class BuildSettingsFromComboAction extends BuildAction {
        /**
         * The " ..." suffix marks that the action opens a dialog.
         */
        BuildSettingsFromComboAction() {
            super(BUILD_SETTINGS + " ...", "/images/buildsettings.gif");
            setMnemonic('C');
            setDescription("Configure code generation options");
            setHelpId("Code Generation Settings Dialog");
        }

        /**
         * With cartridge "Orders" and language "Java" the name is "Code Generation Settings
         * 'Orders' (Java) ...".
         */
        protected void updateName() {
            String activeCartName = getCartridgeName();
            setName(BUILD_SETTINGS + " " + activeCartName + "("
                    + getLanguageName() + ") ...");
            setDescription("Configure code generation options");
        }

        /**
         * Runs on the Swing thread without a background task, since the settings dialog is
         * interactive.
         */
        protected void execute(String language) {
            onCodeGenerationSettings(language);
        }
    }

    /**
     * Action for displaying dialog for updating project settings
     */
    class BuildProjectSettingsFromComboAction extends BuildAction {
        /**
         * Shares mnemonic C with the cartridge settings action.
         */
        BuildProjectSettingsFromComboAction() {
            super(BUILD_PROJECT_SETTINGS + " ...",
                    "/images/buildprojectsettings.gif");
            setMnemonic('C');
            setDescription("Configure code generation options");
            setHelpId("Code Generation Settings Dialog");
        }

        /**
         * The name includes only the language, for example "Project Code Generation Settings
         * (Java) ...".
         */
        protected void updateName() {
            getProjectName();
            setName(BUILD_PROJECT_SETTINGS + " (" + getLanguageName()
                    + ") ...");
            setDescription("Configure code generation options");
        }

        /**
         * Opens the project-level settings for the selected platform.
         */
        protected void execute(String language) {
            onProjectCodeGenerationSettings(language);
        }
    }

    /**
     * Action for Simulating the current selection in the matched console
     *
     */
    class BuildSimulateCurrentFromComboAction
    extends BuildSimulateFromComboAction {
        /**
         * Inherits the name, icon, mnemonic S, F5 accelerator and help id from
         * BuildSimulateFromComboAction, and replaces only the description and execute.
         */
        public BuildSimulateCurrentFromComboAction() {
            super();
            setDescription("Run selection in simulator");
        }

        /**
         * Requires both an action named like "Java Simulator" and an active cartridge, then loads
         * the cartridge's build info before finding the service to run.
         */
        protected void execute(String language) {
            Action action = mainWindow.getAction(language + " Simulator");
            if (action != null) {
                Cartridge car = ComposerUtils.getActiveCartridge(app);
                if (car == null) {
                    return;
                }
                readBuildInfo(car, language);

                IExplorerWindow explorerWindow = mainWindow.getExplorerWindow();

                // The selected element is used if it is a ServiceElement; otherwise its nearest
                // ServiceElement ancestor is used. With no selection or no such ancestor, name
                // stays null and the simulator action receives a null action command.
                IDesignElement elm = explorerWindow.getSelectedElement();
                ServiceElement selm = null;
                if (elm instanceof ServiceElement) {
                    selm = (ServiceElement)elm;
                } else if (elm != null) {
                    selm = (ServiceElement)elm
                            .getAncestorElement(ServiceElement.class);
                }
                String name = null;
                if (selm != null) {
                    name = selm.getServiceName();
                }
                action.actionPerformed(new ActionEvent(this, 333, name));
            }
        }
    }

    /**
     * Action for Simulating the active cartridge in the matched console. The simulator used is
     * the one for the selected platform
     */
    class BuildSimulateFromComboAction extends BuildAction {
        /**
         * The inherited name "Simulator" is replaced by updateName with text such as "Java
         * Simulator (Cartridge)".
         */
        BuildSimulateFromComboAction() {
            super("Simulator", "/images/run_simulator.png");
            setMnemonic('S');
            setAccelerator("F5");
            setDescription("Run Project/Cartridge in simulator");
            setHelpId("Simulator");
        }

        protected void updateName() {
            setName(getLanguageName() + " Simulator (Cartridge)");
            setDescription("Run Project/Cartridge in simulator" + " ("
                    + getLanguageName() + ")");
        }

        /**
         * Loads build info for the active cartridge, then either resumes a paused debug session or
         * starts the platform simulator; the window named "Debug" is assumed to be a DebugWindow.
         */
        protected void execute(String language) {
            Cartridge cart = ComposerUtils.getActiveCartridge(app);
            readBuildInfo(cart, language);
            DebugWindow debugWindow = (DebugWindow)mainWindow.getWindow(
                    "Debug");
            // While the debug window reports it is debugging, F5 acts as continue (go) rather than
            // launching a new simulator run.
            if (debugWindow.isDebugging()) {
                debugWindow.go();
            } else {
                Action action = mainWindow.getAction(language + " Simulator");
                if (action != null) {
                    action.actionPerformed(new ActionEvent(this, 100, ""));
                }
            }
        }
    }

    /**
     * Action for building and displaying code for CGManager that is chosen in popup menu or tree
     */
    class BuildGenerateAction extends ExtendedAction {
        /**
         * The platform language this action builds for, fixed at construction; unlike the combo
         * actions it ignores languageCombo.
         */
        String name;
        private boolean rebuild;

        /**
         * Name and menu text come from nameWithPlatform; the build variant uses the platform's
         * first character as mnemonic, so an empty platform string would fail at charAt(0).
         */
        BuildGenerateAction(String name, boolean rebuild) {
            super(nameWithPlatform(
                    rebuild ? REBUILD_CARTRIDGE : BUILD_CARTRIDGE, name),
                    (String) null);
            this.rebuild = rebuild;
            if (!rebuild) {
                setMnemonic(name.charAt(0));
            }
            setHelpId(rebuild ? REBUILD_CARTRIDGE_HELP : BUILD_CARTRIDGE_HELP);

            setDescription("Generate " + name + " code for the cartridge");
            this.name = name;
        }

        /**
         * The action command "execute" makes onBuildGenerate run right away on the caller's
         * thread; any other command, including a normal menu click, defers it to the Swing thread
         * with invokeLater.
         */
        public void actionPerformed(ActionEvent e) {
            boolean forceEventThread = true;
            if ("execute".equals(e.getActionCommand())) {
                forceEventThread = false;
            }
            if (forceEventThread) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        onBuildGenerate(name, rebuild);
                    }
                });
            } else {
                onBuildGenerate(name, rebuild);
            }
        }
    }

    /**
     * Action for displaying settings for a Cartridge
     */
    class BuildSettingsAction extends ExtendedAction {
        /**
         * Platform language whose settings dialog this action opens.
         */
        String name;

        BuildSettingsAction(String name) {
            super(nameWithPlatform(BUILD_SETTINGS, name), (String) null);
            this.name = name;
            setHelpId("Code Generation Settings Dialog");
            setDescription("Configure code generation options");
        }

        /**
         * Opens the settings immediately on the calling thread, without the invokeLater deferral
         * used by BuildAction.
         */
        public void actionPerformed(ActionEvent e) {
            onCodeGenerationSettings(name);
        }
    }

    /**
     *
     * @param name of the action
     * @return extendedaction for the name
     */
    Action getAction(String name) {
        return (Action)actions.get(name);
    }

    /**
     * Thin wrapper so the combo action and other callers share onCleanProject0.
     */
    private void onCleanProject(String language) {
        onCleanProject0(language);
    }

    /**
     * The output is cleared and shown before any check, so a click with no active project still
     * empties the pane. A null generator from getCodeGeneratorWithUI also ends the call without a
     * task.
     */
    void onCleanProject0(final String codeGeneratorPlatform) {
        outputTab.clear();
        mainWindow.showMessageWindow(true);
        final MessageListenerImpl listener = createMessageListener();
        final VolanteProject volanteProject
                = CodeGenerationAddin.getActiveProject(app);
        if (volanteProject == null) {
            return;
        }
        final CodeGenerator codeGenerator
                = getCodeGeneratorWithUI(codeGeneratorPlatform);

        if (codeGenerator == null) {
            return;
        }
        // Cleans each cartridge file of the project, then the project file itself, on the
        // background task.
        AbstractTask deltask = new AbstractTask("Clean Project",
                "Code Generator") {
            public Object run() {
                listener.onStatus("Cleaning Project ...");
                Collection allCartridgeFiles
                        = volanteProject.getAllCartridgeFiles();
                int total = allCartridgeFiles.size();
                int completed = 0;
                // Progress counts only cartridge files: with 3 files it reports 0/3, 1/3, 2/3,
                // 3/3, and the final project-file clean is not counted.
                taskDisplayer.setCompletionStatus(total, completed);
                for (Iterator iterator = allCartridgeFiles.iterator();
                        iterator.hasNext();) {
                    String file = (String)iterator.next();
                    // Stop is checked before each file, so a stop request leaves the remaining
                    // files untouched and also skips the project-file clean and the "Done" status.
                    if (isStop()) {
                        break;
                    }
                    codeGenerator.onCleanCartridge(file, listener);
                    completed++;
                    taskDisplayer.setCompletionStatus(total, completed);
                }

                if (!isStop()) {
                    codeGenerator.onCleanCartridge(
                            volanteProject.getFileName(),
                            listener);
                    listener.onStatus("Done");
                }
                // The completion message is set whether or not the task was stopped.
                taskDisplayer.setCompletionMessage("Clean completed");
                return null;
            }
        };
        setCurrentTask(deltask);
        app.addBackgroundTask(deltask);
    }

    /**
     * The listener is added before the task is handed to the application, so its start and
     * completion events reach enableDisable; enableDisable also runs at once to refresh action
     * states.
     */
    private void setCurrentTask(AbstractTask task) {
        currentTask = task;
        currentTask.addTaskListener(new TaskListener() {
            public void onTaskStarted() {
                enableDisableLater();
            }

            // Refreshing is scheduled before the field is cleared; the volatile field lets
            // isTaskExecuting see the null from whichever thread delivers this event.
            public void onTaskCompleted() {
                enableDisableLater();
                currentTask = null;
            }
        });
        enableDisable();
    }

    /**
     * Passes enableDisable to SwingUtils.invokeNowOrLater, since task events may arrive off the
     * Swing thread while action states must be changed through Swing.
     */
    private void enableDisableLater() {
        SwingUtils.invokeNowOrLater(new Runnable() {
            public void run() {
                enableDisable();
            }
        });
    }

    /**
     * Calls updateEditing on the main window first, then delegates to a fresh
     * ProjectCodeGenerator.
     */
    void onBuildProject(String codeGeneratorPlatform, boolean rebuild) {
        mainWindow.updateEditing();
        new ProjectCodeGenerator().onBuildProject0(app,
                codeGeneratorPlatform, rebuild);
    }

    /**
     * Holds no state; a new instance is created for each project build.
     */
    class ProjectCodeGenerator {
        /**
         * Steps in order: find the active project or stop; refresh its directories; show and clear
         * the output; get the generator or stop; save modified open cartridges so the build reads
         * current files; then create, track and queue the build task.
         */
        void onBuildProject0(IApplication app,
                final String codeGeneratorPlatform, final boolean rebuild) {
            final VolanteProject volanteProject
                    = CodeGenerationAddin.getActiveProject(app);
            if (volanteProject == null) {
                return;
            }
            volanteProject.refreshDirectories();

            IMainWindow mainWindow = app.getMainWindow();
            mainWindow.showMessageWindow(true);
            mainWindow.getOutputTab().clear();

            final MessageListenerImpl listener = createMessageListener();

            final CodeGenerator codeGenerator = getCodeGeneratorWithUI(
                    codeGeneratorPlatform);

            if (codeGenerator == null) {
                return;
            }

            // Saving happens before onCreateBuildProjectTask, so the task is created only after
            // modified cartridges listed in the project have been written.
            saveOpenCartridges(app, volanteProject);

            // The serialization context is built from the designer and the same listener that
            // receives build messages.
            CodeGenerator.BuildProjectTask buildProjectTask
                    = codeGenerator.onCreateBuildProjectTask(volanteProject,
                    listener,
                    CodeGenerator.createSerializationContext(designer,
                    listener),
                    codeGeneratorPlatform, rebuild);
            setCurrentTask(buildProjectTask);
            app.addBackgroundTask(buildProjectTask);
        }

        /**
         * External panes whose root is a Cartridge, and the project's open cartridges, are saved
         * when the cartridge is listed in the project's cartridge files and is modified.
         */
        private void saveOpenCartridges(IApplication app,
                VolanteProject volanteProject) {
            // Each external pane is cast to DesignerPanel; only panes whose root is a Cartridge
            // are considered.
            List externalOpenPanes
                    = VolanteProjectPerspective.getExternalOpenPanes(
                    volanteProject);

            Collection allCartridgeFiles
                    = volanteProject.getAllCartridgeFiles();
            for (int i = 0; i < externalOpenPanes.size(); i++) {
                DesignerPanel designerPanel
                        = (DesignerPanel)externalOpenPanes.get(i);
                IDesignElement rootElement = designerPanel.getRootElement();
                if (rootElement instanceof Cartridge) {
                    final Cartridge cartridge = (Cartridge)rootElement;
                    String fileName = cartridge.getFileName();
                    // A cartridge is saved only if its file name is one of the project's cartridge
                    // files and it has unsaved changes; other open cartridges are left alone.
                    if (allCartridgeFiles.contains(fileName)
                            && cartridge.isModified()) {
                        designerPanel.onSave();
                    }
                }
            }
            List openCartridges = volanteProject.getOpenCartridges();
            for (int i = 0; i < openCartridges.size(); i++) {
                final Cartridge cartridge = (Cartridge)openCartridges.get(i);
                String fileName = cartridge.getFileName();
                if (allCartridgeFiles.contains(fileName)
                        && cartridge.isModified()) {
                    // Open project cartridges are saved through the "Cartridge" perspective, cast
                    // to DesignPerspectiveUI, rather than through a panel.
                    DesignPerspectiveUI perspective
                            = (DesignPerspectiveUI)app.getPerspective(
                            "Cartridge");
                    perspective.onSave(cartridge);
                }
            }

        }
    }

    /**
     * A new listener per run, wrapping the output tab's output, error and info writers and the
     * main window, so each run's messages go to the pane cleared just before.
     */
    private MessageListenerImpl createMessageListener() {
        PrintWriter outputStream = outputTab.getOutputWriter();
        PrintWriter errorStream = outputTab.getErrorWriter();
        return new MessageListenerImpl(outputStream, errorStream,
                outputTab.getInfoWriter(), mainWindow);
    }

    /**
     * Calls stopAndUpdateEditing on the main window before building.
     */
    void onBuildGenerate(String codeGeneratorPlatform, boolean rebuild) {
        mainWindow.stopAndUpdateEditing();
        onBuildGenerate0(codeGeneratorPlatform, rebuild);
    }

    /**
     * Does nothing, and leaves the output pane as it is, when no cartridge is active.
     */
    void onBuildGenerate0(final String codeGeneratorPlatform,
            final boolean rebuild) {
        Cartridge cat = ComposerUtils.getActiveCartridge(app);
        if (cat != null) {
            onBuildGenerate0(codeGeneratorPlatform, rebuild, cat);
        }
    }

    /**
     * Clears the output and gets the generator with UI; a null generator ends the call before any
     * task is created.
     */
    private void onBuildGenerate0(final String codeGeneratorPlatform,
            final boolean rebuild, final Cartridge cat) {
        String catName = cat.getCartridgeName();
        mainWindow.showMessageWindow(true);
        outputTab.clear();

        final MessageListenerImpl listener = createMessageListener();
        final CodeGenerator codeGenerator
                = getCodeGeneratorWithUI(codeGeneratorPlatform);

        if (codeGenerator == null) {
            return;
        }

        Thread.yield();
        // Progress is shown as indeterminate at 2 of 10 while generating, then 1 of 1 when done.
        AbstractTask task = new AbstractTask("Build cartridge " + cat.getName(),
                "Code Generator") {
            public Object run() {
                taskDisplayer.setIndeterminate();
                taskDisplayer.setCompletionStatus(10, 2);
                generate();
                System.gc();
                taskDisplayer.setCompletionStatus(1, 1);
                return null;
            }

            // Besides the task's own stop flag, this sets the generator's stop flag, so a
            // generation already in progress can see the request; synchronized like the method it
            // overrides.
            public synchronized void stop() {
                super.stop();
                codeGenerator.setStop(true);
            }

            // Passes clear=true, so previous validation results are cleared before the build.
            public void generate() {
                onBuildCartridge(cat, codeGenerator, rebuild, listener, true);
            }

        };
        setCurrentTask(task);
        app.addBackgroundTask(task);
    }

    /**
     * Locks on the cartridge, so two builds of the same Cartridge object run one after the other.
     * A rebuild does not save build info (doSaveBuildInfo is !rebuild), and timestamp checking is
     * always off. The timing message appears only when onGenerateCartridge returns true.
     */
    private void onBuildCartridge(final Cartridge cat,
            final CodeGenerator codeGenerator,
            final boolean rebuild,
            MessageListener listener,
            boolean clear) {
        try {
            synchronized (cat) {
                long startTime = System.currentTimeMillis();
                if (clear) {
                    app.clearValidations();
                }
                mainWindow.showMessageWindow(true);

                boolean doSaveBuildInfo = !rebuild;
                boolean doCheckBuildTimeStamp = false;
                long buildStartTime = System.currentTimeMillis();
                if (codeGenerator.onGenerateCartridge(cat,
                        doCheckBuildTimeStamp, buildStartTime, doSaveBuildInfo,
                        listener)) {
                    long endTime = System.currentTimeMillis();
                    // Elapsed time uses the startTime taken inside the lock; for example 2345 ms
                    // gives 2.345, formatted with #.# as "Done (2.3 secs).".
                    String text = MessageFormat.format("Done ({0,number,#.#} secs).",
                            new Double((endTime - startTime) / 1000.0));
                    listener.onMessage(text);
                }
            }
        } catch (CGException cge) {
            // A CGException is shown in a detail dialog and logged at debug level; any other
            // Exception gets a different message and is logged at error level.
            DetailMessagePane.showDetailErrorMessage(mainWindow.getFrameWindow(),
                    "Build Cartridge Failed. Error updating Code Generation Settings: "
                    + cge.getMessage(), "Build Error", cge);
            log.debug("Build Cartridge Failed", cge);
        } catch (Exception cge) {
            DetailMessagePane.showDetailErrorMessage(mainWindow.getFrameWindow(),
                    "Unexpected exception while building cartridge. "
                    + cge.getMessage(), "Build Error", cge);
            log.error("Build Cartridge Failed", cge);
        }

    }

    /**
     * Needs an active project from ComposerUtils; the generator then shows its settings for the
     * project. The properties are written to the config and flushed, and a modified event is
     * always fired for the project.
     */
    void onProjectCodeGenerationSettings(String codeGeneratorPlatform) {
        VolanteProject project = ComposerUtils.getActiveProject(app);
        if (project != null) {
            mainWindow.stopAndUpdateEditing();

            try {
                CodeGenerator codeGenerator = getCodeGenerator(
                        codeGeneratorPlatform);
                // A missing generator is reported in a dialog instead of throwing;
                // ClassNotFoundException and CGException below are also turned into dialogs and
                // log entries.
                if (codeGenerator == null) {
                    DetailMessagePane.showDetailErrorMessage(
                            mainWindow.getFrameWindow(),
                            "Code Generator not found for language '"
                            + codeGeneratorPlatform + "'",
                            "CodeGeneration Settings Error");
                } else {
                    codeGenerator.onCodeGenerationSettings(project);
                    codeGenerator.writeProperties(config);
                    config.flush();
                    app.getMainWindow().fireDesignElementModified(project);
                }
            } catch (ClassNotFoundException e) {
                DetailMessagePane.showDetailErrorMessage(mainWindow.getFrameWindow(),
                        e.getMessage(), "CodeGeneration Settings Error", e);
                log.warn("Error updating Code Generation Settings", e);
            } catch (CGException cge) {
                DetailMessagePane.showDetailErrorMessage(mainWindow.getFrameWindow(),
                        "Error updating Code Generation Settings: "
                        + cge.getMessage(), "CodeGeneration Settings Error",
                        cge);
                log.info("Error updating Code Generation Settings", cge);
            }
        }
    }

    /**
     * Cartridge counterpart of onProjectCodeGenerationSettings: the modified event is fired only
     * when the settings dialog left the cartridge modified, and that happens before the properties
     * are written and the config flushed.
     */
    void onCodeGenerationSettings(String codeGeneratorPlatform) {
        Cartridge cat = ComposerUtils.getActiveCartridge(app);
        if (cat != null) {
            mainWindow.stopAndUpdateEditing();

            try {
                CodeGenerator codeGenerator = getCodeGenerator(
                        codeGeneratorPlatform);
                if (codeGenerator == null) {
                    DetailMessagePane.showDetailErrorMessage(
                            mainWindow.getFrameWindow(),
                            "Code Generator not found for language '"
                            + codeGeneratorPlatform + "'",
                            "CodeGeneration Settings Error");
                } else {
                    codeGenerator.onCodeGenerationSettings(cat);
                    if (cat.isModified()) {
                        app.getMainWindow().fireDesignElementModified(cat);
                    }
                    codeGenerator.writeProperties(config);
                    config.flush();
                }
            } catch (ClassNotFoundException e) {
                DetailMessagePane.showDetailErrorMessage(mainWindow.getFrameWindow(),
                        e.getMessage(), "CodeGeneration Settings Error", e);
                log.warn("Error updating Code Generation Settings", e);
            } catch (CGException cge) {
                DetailMessagePane.showDetailErrorMessage(mainWindow.getFrameWindow(),
                        "Error updating Code Generation Settings: "
                        + cge.getMessage(), "CodeGeneration Settings Error",
                        cge);
                log.info("Error updating Code Generation Settings", cge);
            }
        }
    }

    /**
     * Resolves the name with Class.getResource, so a leading "/" means the classpath root; returns
     * null instead of an empty icon when the resource is missing.
     */
    static ImageIcon getImage(String name) {
        URL curUrl = (CodeGenerationAddin.class).getResource(name);
        if (curUrl != null) {
            ImageIcon icon = new ImageIcon(curUrl);
            return icon;
        }
        return null;
    }

    /**
     * On the Swing thread the work goes to a new thread named "Code Generator", so the interface
     * stays responsive. Elsewhere, calling run() instead of start() executes it in the caller's
     * own thread and blocks until it finishes.
     */
    void invokeInThread(final Runnable toRun) {
        Thread th = new Thread() {
            public void run() {
                Thread.yield();
                toRun.run();
            }
        };
        th.setName("Code Generator");
        if (SwingUtilities.isEventDispatchThread()) {
            th.start();
        } else {
            th.run();    // not in dispatch thread
        }
    }

    /**
     * The listener ignores which element was chosen and recomputes every action state.
     */
    private void hookSelectionListener() {
        mainWindow.addDesignElementSelectionListener(new
                DesignElementSelectionListener() {
            public void selectionChanged(IDesignElement elm) {
                enableDisable();
            }
        });
    }

    /**
     * Per-platform actions follow only whether a cartridge is active, not whether a task runs. The
     * combo is enabled when either a cartridge or a project is active. The combo-driven project
     * and cartridge actions also need no task executing, but RUN_SIMULATOR uses the boolean
     * overload and ignores task state.
     */
    private void enableDisable() {
        Cartridge cat = ComposerUtils.getActiveCartridge(app);
        VolanteProject project = getActiveProject(app);
        CGManager[] managers = designer.getAllCGManagers();
        for (int i = 0; i < managers.length; ++i) {
            CGManager manager = managers[i];
            String platform = manager.getLanguage();
            getAction(nameWithPlatform(BUILD_CARTRIDGE, platform))
            .setEnabled(cat != null);
            getAction(nameWithPlatform(REBUILD_CARTRIDGE, platform))
            .setEnabled(cat != null);
            getAction(nameWithPlatform(BUILD_SETTINGS, platform))
            .setEnabled(cat != null);
        }
        languageCombo.setEnabled(cat != null || project != null);
        enableDisable(BUILD_PROJECT, project);
        enableDisable(REBUILD_PROJECT, project);
        enableDisable(BUILD_PROJECT_SETTINGS, project);
        enableDisable(CLEAN_PROJECT, project);
        enableDisable(RUN_PROJECT_SIMULATOR, project);
        enableDisable(BUILD_CARTRIDGE, cat);
        enableDisable(REBUILD_CARTRIDGE, cat);
        enableDisable(BUILD_SETTINGS, cat);
        enableDisable(RUN_SIMULATOR, cat != null);
        enableDisable(EXPLORER_SIMULATOR, cat);

    }

    /**
     * The field is copied to a local first, so the null check and isExecuting use the same task
     * even if the completion callback clears the field in between.
     */
    private boolean isTaskExecuting() {
        Task t = currentTask;
        if (t != null && t.isExecuting()) {
            return true;
        }
        return false;
    }

    /**
     * Enabled only when a project is active and no tracked task is executing.
     */
    private void enableDisable(String name, VolanteProject project) {

        enableDisable(name, (project != null && !isTaskExecuting()));
    }

    /**
     * Enabled only when a cartridge is active and no tracked task is executing.
     */
    private void enableDisable(String name, Cartridge cat) {
        enableDisable(name, (cat != null && !isTaskExecuting()));
    }

    /**
     * Every call also refreshes a BuildAction's name and description, so labels follow the active
     * cartridge on each selection change; a missing key would fail at setEnabled.
     */
    private void enableDisable(String name, boolean enabled) {
        Action action = getAction(name);
        action.setEnabled(enabled);
        if (action instanceof BuildAction) {
            ((BuildAction)action).updateName();
        }
    }

    /**
     * Raw map from action key to Action; the field initializer runs before the constructor body,
     * and populateCodeGenerationMenus fills it.
     */
    Map actions = new HashMap();

    /**
     * Opens the platform dialog; it is added to the Build menu but kept out of the actions map.
     */
    class PlatformSelectAction extends ExtendedAction {

        PlatformSelectAction() {
            super("Select Default Platform ...", EmptyIcon.DEFAULT, '\0');
            setDescription(
                    "Select the default code generation platform. The code generation menus apply to the selected platform");
            setHelpId("Selecting the Default Platform");
        }

        public void actionPerformed(ActionEvent event) {
            selectDefaultPlatform();
        }
    }

    /**
     * The modal dialog starts with the combo's current platform selected. On confirmation the
     * choice is written back to the combo, whose listeners then save it to the config and rename
     * the BuildActions.
     */
    void selectDefaultPlatform() {
        SelectPlatformPanel panel = new SelectPlatformPanel(
                getSelectedPlatform());
        JVDialog dlg = new JVDialog(this.mainWindow.getFrameWindow(),
                "Default Platform", true, panel);
        panel.setHelpId("Selecting the Default Platform");
        dlg.setSize(400, 275);
        if (dlg.showDialog()) {
            setSelectedPlatform(panel.getSelectedPlatform());
        }
    }

    /**
     * One radio button per manager language, all in one ButtonGroup, so at most one can be
     * selected.
     */
    class SelectPlatformPanel
            extends DialogPanel {
        JRadioButton buttons[];

        SelectPlatformPanel(String toSelect) {
            JPanel groupPanel = new JPanel();
            CGManager managers[] = designer.getAllCGManagers();
            ButtonGroup group = new ButtonGroup();
            groupPanel.setLayout(new BoxLayout(groupPanel, BoxLayout.Y_AXIS));
            buttons = new JRadioButton[managers.length];
            for (int i = 0; i < managers.length; ++i) {
                CGManager manager = managers[i];
                String platform = manager.getLanguage();
                buttons[i] = new JRadioButton(platform);
                group.add(buttons[i]);
                groupPanel.add(buttons[i]);
                // toSelect is dereferenced for each manager, so the caller must pass a non-null
                // platform whenever at least one manager exists.
                if (toSelect.equals(platform)) {
                    buttons[i].setSelected(true);
                }
            }
            groupPanel.setBorder(new CompoundBorder(
                    new TitledBorder("Platforms"),
                            new EmptyBorder(4, 10, 4, 10)));
            setLayout(new BorderLayout(0, 10));
            add(BorderLayout.NORTH,
                    new BannerPanel(null,
                    "Default Platform",
                    "Select the default platform. The code generation actions will apply to the selected platform."));
            add(BorderLayout.CENTER, groupPanel);
            add(BorderLayout.WEST, Box.createHorizontalStrut(10));
            add(BorderLayout.EAST, Box.createHorizontalStrut(10));
        }

        /**
         * Returns the text of the first selected button, or null when none is selected, for
         * example when the starting platform matched no manager.
         */
        String getSelectedPlatform() {
            for (int i = 0; i < buttons.length; ++i) {
                JRadioButton button = buttons[i];
                if (button.isSelected()) {
                    return button.getText();
                }
            }
            return null;
        }

        /**
         * Nothing is stored here; selectDefaultPlatform reads the selection after the dialog
         * closes.
         */
        public boolean save() {
            return true;
        }

        /**
         * Any state is accepted, including no selection.
         */
        public boolean checkValid()
                throws IllegalStateException {
            return true;
        }
    }

    /**
     * Null when the combo has no selected item.
     */
    String getSelectedPlatform() {
        return (String)languageCombo.getSelectedItem();
    }

    /**
     * Changing the selection fires the combo's action listeners, which save the value and update
     * action names.
     */
    void setSelectedPlatform(String platform) {
        languageCombo.setSelectedItem(platform);
    }
}
