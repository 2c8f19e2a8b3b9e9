/*
 * Puts the cartridge publishing and MIG generation tools into the designer's Tools menu. The
 * constructor builds two report manager UIs. One is titled "Cartridge Publisher" and is shared by
 * the cartridge, project and settings actions, and the other is an MIGManagerUI that drives the
 * MIG action. The constructor also subscribes to explorer selection changes so updateState
 * recalculates which actions are enabled. populateMenus is a separate call that places the actions
 * in the menu, and each action simply forwards to its report manager UI.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.FieldsValidationRules;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.StandAloneMessageValidation;
import com.ixnodor.transform.design.ValidationRules;
import com.ixnodor.transform.design.app.Designer;
import com.ixnodor.transform.design.app.ext.DesignElementSelectionListener;
import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.design.app.ext.IMainWindow;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.icon.EmptyIcon;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.event.ActionEvent;

public class CartridgePublisherAddin {

    protected static Log log = LogFactory.getLog(CartridgePublisherAddin.class);
    
    public static final String CARTRIDGE_PUBLISHER_TITLE = "Cartridge Publisher";

    private final MIGAction migAction;

    private IApplication app;

    public static final String CARTRIDGE_PUBLISHER = "CARTRIDGE_PUBLISHER";

    public static final String CARTRIDGE_PUBLISHER_SETTINGS = "CARTRIDGE_PUBLISHER_SETTINGS";

    CartridgePublisherAction cartridgePublisherAction;
    
    ProjectPublisherAction projectPublisherAction;

    CartridgePublisherSettingsAction cartridgePublisherSettingsAction;

    ReportManagerUI htmlReportManagerUI;

    ReportManagerUI migReportManagerUI;

    /**
     * The report manager UIs are built before the actions because each action constructor reads
     * its title. updateState runs once at the end so the actions start in the right state before
     * any selection change.
     */
    public CartridgePublisherAddin(IApplication app, Designer designer) {
        this.app = app;
        htmlReportManagerUI = new ReportManagerUI(app, designer, "Cartridge Publisher");
        cartridgePublisherAction = new CartridgePublisherAction(htmlReportManagerUI);
        projectPublisherAction = new ProjectPublisherAction(htmlReportManagerUI);
        cartridgePublisherSettingsAction = new CartridgePublisherSettingsAction(htmlReportManagerUI);
        // Held as a ReportManagerUI, so the MIG action drives it through the same onGenerate call
        // as the publisher.
        migReportManagerUI = new MIGManagerUI(app, designer, "Generate MIG", new ReportManager("mig.html", "mig"));
        migAction = new MIGAction(migReportManagerUI);
        hookSelectionListener();
        updateState();
    }

    private void hookSelectionListener() {
        app.getMainWindow().addDesignElementSelectionListener(new DesignElementSelectionListener() {
            public void selectionChanged(IDesignElement elm) {
                CartridgePublisherAddin.this.updateState();
            }
        });
    }

    /**
     * The publisher and its settings are enabled only when there is an active cartridge. MIG is
     * enabled only for a selected message or one of the three validation kinds, and a null
     * selection fails every test. The project publisher action is never changed here.
     */
    private void updateState() {
        Cartridge cat = ComposerUtils.getActiveCartridge(app);
        cartridgePublisherAction.setEnabled(cat != null);
        cartridgePublisherSettingsAction.setEnabled(cat != null);
        IDesignElement elm = app.getMainWindow().getExplorerWindow().getSelectedElement();
        migAction.setEnabled(elm instanceof IMessage || elm instanceof StandAloneMessageValidation
                || elm instanceof FieldsValidationRules || elm instanceof ValidationRules);
    }

    /**
     * A separator comes first, and the order of the calls sets the order of the entries in the
     * Tools menu.
     */
    public void populateMenus() {
        final String TOOLS_MENU_NAME = "Tools";
        IMainWindow mainWindow = app.getMainWindow();
        mainWindow.addSeparator(TOOLS_MENU_NAME);
        mainWindow.addMainMenu(cartridgePublisherAction, TOOLS_MENU_NAME);
        mainWindow.addMainMenu(projectPublisherAction, TOOLS_MENU_NAME);
        mainWindow.addMainMenu(cartridgePublisherSettingsAction, TOOLS_MENU_NAME);
        mainWindow.addMainMenu(migAction, TOOLS_MENU_NAME);
    }

    class MIGAction extends ExtendedAction {

        private ReportManagerUI reportManagerUI;

        MIGAction(ReportManagerUI reportManagerUI) {
            // The label and help id come from the UI title, giving "Generate MIG ..." for the MIG
            // manager.
            super(reportManagerUI.getTitle() + " ...", EmptyIcon.DEFAULT, '\0');
            this.reportManagerUI = reportManagerUI;
            setHelpId(reportManagerUI.getTitle());
        }

        public void actionPerformed(ActionEvent e) {
            reportManagerUI.onGenerate();
        }
    }

    class CartridgePublisherAction extends ExtendedAction {

        private ReportManagerUI reportManagerUI;

        CartridgePublisherAction(ReportManagerUI reportManagerUI) {
            // With the shared HTML UI the label is "Cartridge Publisher ...".
            super(reportManagerUI.getTitle() + " ...", "/images/cartridgepublisher.gif");
            this.reportManagerUI = reportManagerUI;
            setHelpId(reportManagerUI.getTitle());
        }

        public void actionPerformed(ActionEvent e) {
            reportManagerUI.onGenerate();
        }
    }

    class ProjectPublisherAction extends ExtendedAction {

        private ReportManagerUI reportManagerUI;

        ProjectPublisherAction(ReportManagerUI reportManagerUI) {
            // Uses a fixed label and calls onGenerateProject, but still takes its help id from the
            // shared publisher title.
            super("Project Publisher ...", "/images/cartridgepublisher.gif");
            this.reportManagerUI = reportManagerUI;
            setHelpId(reportManagerUI.getTitle());
        }

        public void actionPerformed(ActionEvent e) {
            reportManagerUI.onGenerateProject();
        }
    }

    class CartridgePublisherSettingsAction extends ExtendedAction {

        private ReportManagerUI reportManagerUI;

        CartridgePublisherSettingsAction(ReportManagerUI reportManagerUI) {
            // Label "Cartridge Publisher Settings ..." and help id "Cartridge Publisher Settings",
            // both built from the shared title.
            super(reportManagerUI.getTitle() + " Settings ...", EmptyIcon.DEFAULT, '\0');
            this.reportManagerUI = reportManagerUI;
            setHelpId(reportManagerUI.getTitle() + " Settings");
        }

        public void actionPerformed(ActionEvent e) {
            reportManagerUI.onSettings();
        }
    }
}
