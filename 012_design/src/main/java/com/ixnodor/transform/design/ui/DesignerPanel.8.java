package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.DesignElementNode;
import com.ixnodor.transform.design.DesignerProt;
import com.ixnodor.transform.design.DesignerTaskList;
import com.ixnodor.transform.design.DesignerTaskListImpl;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.app.DesignPerspective;
import com.ixnodor.transform.design.app.DesignPerspectiveUI;
import com.ixnodor.transform.design.app.DesignerConstants;
import com.ixnodor.transform.design.app.ext.ApplicationEvent;
import com.ixnodor.transform.design.app.ext.ApplicationListener;
import com.ixnodor.transform.design.app.impl.IApplicationImpl;
import com.ixnodor.transform.design.serial.DesignElementSerial;
import com.ixnodor.transform.design.serial.DesignElementSerialManager;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.ui.find.FindAddin;
import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.ExtensionFileFilter;
import com.ixnodor.transform.swing.FileSelector;
import com.ixnodor.transform.swing.JRootPanel;
import com.ixnodor.transform.swing.RecentFileList;
import com.ixnodor.transform.swing.StatusTextDisplayer;
import com.ixnodor.transform.swing.SwingCleanuper;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.config.ConfigurationManagerPanel;
import com.ixnodor.transform.swing.config.ConfigurationManagerUI;
import com.ixnodor.transform.swing.config.ConfigurationManagerUIImpl;
import com.ixnodor.transform.util.ConfigurationManager;
import com.ixnodor.transform.util.IConfiguration;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

public class DesignerPanel extends JRootPanel implements DesignerUIComponent, StatusTextDisplayer {

	private static Log log = LogFactory.getLog("com.ixnodor.transform.design.ui");

	private String appTitle = DesignerConstants.APPLICATION_NAME;
    private RecentFileList recentFileList;
    // ----- Child windows/panels ------
    
    OutputWindow outputWindow;
    private TaskPanel taskPanel;
    ExplorerPanel explorer;
    ElementPropertiesPanel elementPanel;

    // ------ Settings ---------
    private IConfiguration config;

    // ------- Add-ins -------------
    private FindAddin findAddin;
    
    // Our top level frame window.
    private Frame rootFrame = null;
    
    // ---- Window-level services ----- 
    private DesignerHost designerHost;

    // ----- Design-time services ----------
    
    DesignElementSelectionHistory history = new DesignElementSelectionHistory();
    
    DesignerTaskList designerTaskList = new DesignerTaskListImpl();
    
    private DesignerController controller;

    // IApplication/DesignerUI references -------
    private IApplicationImpl application;
    DesignerUIImpl designer;

    private String currentInstanceDirectory;

    /**
     * Writes selElm to pathName with the serializer registered for the export type. Returns false
     * when no serializer exists for that type or when the write throws; on failure the error is
     * shown in a dialog and logged rather than rethrown.
     */
    private boolean export(IDesignElement selElm, String pathName, DesignElementSerialManager.ExportInfo exportInfo) {
        DesignElementSerialManager serialManager = designer.getDesignElementSerialManager();
        DesignElementSerial serializer = serialManager.getDesignElementSerializer(selElm, exportInfo.getType());
        if (serializer != null) {
            try {
                DesignPerspectiveUI activePerspective = getDesignElementPerspective(selElm);
                if (activePerspective != null) {
                    // The perspective gets a chance to prepare the element before the
                    // serialization context is built from it.
                    activePerspective.prepareForExport(selElm);
                }
                SerializationContext cxt = createSerializationContext(selElm);
                showWaitCursor(true);
                try {
                    setStatusText("Exporting to " + pathName); 
                    // "vmf" exports are written through a stream that this method opens and
                    // closes. Every other type hands the path to the serializer, which then owns
                    // the file.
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
                    // The cursor is reset in finally, so a failed write still leaves a normal
                    // cursor before the error dialog appears.
                    showWaitCursor(false);
                }
                setStatusText("Exported to " + pathName); 
                return true;
            } catch (Exception x) {
                // Exceptions without a message get a generic text so the dialog is never blank.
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
        ConfigurationManager configurationManager = ConfigurationManager.getInstance();
        ConfigurationManagerUI configurationManagerUI = ConfigurationManagerUIImpl.getInstance();
        ConfigurationManagerPanel configurationManagerPanel = new ConfigurationManagerPanel(configurationManager, configurationManagerUI);
        // The manager is loaded from config before the dialog opens. Changes reach config and are
        // persisted only when the dialog is confirmed; cancelling discards them.
        configurationManager.load(config);
        configurationManagerPanel.setSelectedConfiguration(configName);
        if (configurationManagerPanel.showDialog(getFrameWindow(), "Settings")) {
            configurationManager.save(config);
            config.save();
        }
    }
    
    public void onSettings() {
        showConfigurationSettings(null);
    }

    public void stopAndUpdateEditing() {
        stopEditing();
        updateEditing();
    }

    public void stopEditing() {
        elementPanel.updateDesignElement();
    }

    /**
     * Captures the explorer selection and flushes pending edits from the properties panel into the
     * element. restore() then rebinds the panel to the same element and node, and focuses its
     * editor unless constructed with false.
     */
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
                elementPanel.updateDesignElement();
            }
        }
        void restore() {
            if (selElm != null) {
                elementPanel.setDesignElement(selElm, getDesignUIContext(selNode), false);
                IDesignElementUI designElementUI = elementPanel.getDesignElementUI();
                if (focus) {
                    designElementUI.focusComponent();
                }
            }
        }
    }

    /**
     * Pending edits are flushed before the runnable so it sees current values. The panel is
     * rebound afterwards so it shows whatever the runnable changed. Rebinding happens only when
     * the runnable returns normally.
     */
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

    /**
     * Flush-then-rebind refreshes the properties panel from the element. Nothing happens when no
     * element is selected.
     */
    public void updateEditing() {
        DesignElementNode selNode = explorer.getSelectedNode();
        IDesignElement selElm = DesignElementNodeImpl.getDesignElement(selNode);
        if (selElm != null) {
            elementPanel.updateDesignElement();
            elementPanel.setDesignElement(selNode.getDesignElement(), getDesignUIContext(selNode), false);
        }
    }
    
    final void loadUIElements(final IDesignElement root) {
        // UI elements load on a separate lowest-priority thread so the caller is not blocked.
        // designer.loadUIElements therefore runs off the event dispatch thread.
        Thread th = new Thread() {
            public void run() {
                designer.loadUIElements(root);
            }
        };
        th.setPriority(Thread.MIN_PRIORITY);
        th.start();
    }

    private List applicationListeners = new ArrayList();
    
    private void onDesignElementOpened(IDesignElement root) {
        ApplicationEvent appEvent = new ApplicationEvent(application, 202, root);
        fireApplicationEvent(appEvent);
    }

    private void onDesignElementClosed(IDesignElement root) {
        ApplicationEvent appEvent = new ApplicationEvent(application, 203, root);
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
        // size() is re-read on each pass, so a listener added during dispatch is also notified of
        // this event.
        for (int i = 0; i < applicationListeners.size(); i++) {
            ApplicationListener applicationListener = (ApplicationListener) applicationListeners.get(i);
            applicationListener.onDesignElementStateChanged(appEvent);
        }
    }
    
    private void onOpen(DesignPerspectiveUI perspective, DesignPerspective.Entity elmName, String entityName) {
        IDesignElement openedElement = null;
        // In-place entities opened by name are only selected in this panel's explorer. They never
        // open a new frame and never go through showElementOpened.
        if ((entityName != null) && elmName.isInPlace()) {
            openedElement = perspective.onOpen(null, elmName, entityName);
            if (openedElement != null) {
                explorer.selectDesignElement(openedElement);
            }
            return;
        }
        try {
            if (entityName == null) {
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
            // A panel holds one root element. If one is already open, the element goes to a
            // freshly opened frame instead of replacing it.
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

    private IDesignElement showElementOpened(DesignPerspectiveUI perspective, IDesignElement openedElement, DesignerPanel newPanel) {
        try {
            showWaitCursor(true);
            // When newPanel is null and an element is already open, openElementInNewFrame creates
            // the frame.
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

    public boolean openEntity(String elmName) {
        List perspectives = controller.getPerspectives();
        for (int i = 0; i < perspectives.size(); i++) {
            DesignPerspective perspective = (DesignPerspective) perspectives.get(i);
            DesignPerspective.ElementInfo[] elms = perspective.getElementInfos();
            for (int j = 0; j < elms.length; j++) {
                DesignPerspective.ElementInfo elm = elms[j];
                DesignPerspective.Entity entity = elm.getEntity();
                // The first perspective entity whose name matches wins. The result is true once a
                // match is found, even if the user then cancels the open.
                if (entity.getName().equals(elmName)) {
                    onOpen((DesignPerspectiveUI) perspective, entity);
                    return true;
                }
            }
        }
        return false;
    }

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
    
    public void openElementInNewFrame(DesignPerspectiveUI perspective, IDesignElement elm, DesignerPanel newPanel) {
        // A null newPanel means a new frame is created here.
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

    private void onElementOpened(DesignPerspectiveUI oldperspective, IDesignElement openedElement) {
        // Old validation tasks, find matches, history and messages are cleared before the new root
        // is set, so nothing from the previous element survives.
        cleanState();
        DesignPerspectiveUI perspective = getDesignElementPerspective(openedElement);
        // The element's own perspective takes precedence. The caller's perspective is used only
        // when none is found for the element.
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
            // Only names the perspective can reopen go into the recent-file list.
            if (getOpenedPerspective().getOpenableElement(name) != null) {
                recentFileList.add(name);
            }
            currentInstanceDirectory = name;
        }
        // Listeners are notified before the perspective's own onElementOpened hook.
        onDesignElementOpened(openedElement);
        getOpenedPerspective().onElementOpened(openedElement);
        System.gc();
        // Repeating the raise over later event cycles keeps the frame on top after the other
        // queued window activity. With 2 it runs three times (counts 2, 1, 0).
        toFront(2);
        reinitializeWindowMenu();
    }

    // Brings the frame to the front on this and the next count event cycles.
    private void toFront(int count) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                Frame frameWindow = getFrameWindow();
                // The chain stops early once the panel has no frame.
                if (frameWindow != null) {
                    SwingUtils.bringToFront(frameWindow);
                    if (count > 0) {
                        toFront(count - 1);
                    }
                }
            }
        });
    }
    
    /**
     * Unlike cleanState, the UI manager gets a new root here instead of a cleared element cache,
     * and no Swing cleanup is run.
     */
    void explorerRootChanged() {
        designer.getUIStateManager().clean();
        designer.getUIManager().setRoot(explorer.getRootElement());
        designerTaskList.setValidationTasks(new ArrayList());
        findAddin.clearMatches();
        history.clear();
        outputWindow.getMessageWindow().clear();
        outputWindow.setTaskList(new DesignerTaskListImpl());
    }
    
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

    
    private IDesignElement onCreate(DesignPerspectiveUI perspective, DesignPerspective.Entity elmName) {
        // Constructing and immediately restoring flushes pending edits and rebinds the panel
        // before the perspective creates the new element.
        SaveRestore saveRestore = new SaveRestore();
        saveRestore.restore();
        IDesignElement openedElement = perspective.onCreate(null, elmName);
        if (openedElement != null) {
            return showElementOpened(perspective, openedElement, null);
        }
        return openedElement;
    }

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
        // Extensions are gathered from every openable element type across perspectives. Duplicates
        // are kept.
        return (String[]) extensions.toArray(new String[extensions.size()]);
    }
    
    private boolean onOpen() {
        // Edits are flushed before the dialog so the current element holds the latest values.
        stopEditing();
        String[] extensions = getOpenableExtensions();
        FileSelector fileSelector = FileSelector.getFileSelector(0, "Open", extensions, null);
        fileSelector.setSelectedFile(new File(""));
        // 0 is treated as the confirm result of the dialog.
        if (fileSelector.showOpenDialog(this) == 0) {
            String pathName = fileSelector.getSelectedFile().getAbsolutePath();
            if (openElementByName(pathName) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when there is nothing to save or the perspective cannot save it. After an
     * exception the error is shown and true is also returned. The selection and editor are
     * restored in every case.
     */
    public boolean onSave() {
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
                            addCurrentElementToMRU();
                        }
                        return saved;
                    }
                    catch (Throwable x) {
                        DetailMessagePane.showDetailErrorMessage(rootFrame, "Unexpected error saving active document.", "Save Error", x);
                    }
                    finally {
                        saveRestore.restore();
                    }
                }
            }
        }
        return true;
    }
    
    private void updateTitle() {
        IDesignElement elm = getRootElement();
        DesignPerspectiveUI openedPerspective = getOpenedPerspective();
        if ((elm != null) && (openedPerspective != null)) {
            String name =  openedPerspective.getActiveElementName(elm);
            boolean modified = elm.isModified();
            // A named element gets a title from its file name, with "*" appended while modified,
            // plus its parent directory. Without a name, the frame's modified and file markers are
            // set and the plain application title is used.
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
                // The frame window is cast to JFrame here.
                SwingUtils.documentModified((JFrame) getFrameWindow(), modified);
                SwingUtils.documentFile((JFrame) getFrameWindow(), name);
            }
        }
        setApplicationTitle(appTitle);
    }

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
    
    private void addCurrentElementToMRU() {
        IDesignElement elm = getRootElement();
        if (elm != null) {
            String name =  getOpenedPerspective().getActiveElementName(elm);
            if (name != null) {
                recentFileList.add(name);
            }
        }
    }
    
    /**
     * Edits are flushed and the panel rebound before the Save As dialog. Returns true when nothing
     * is open.
     */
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
    
    public void openByName() {
        List perspectives = controller.getPerspectives();
        List filters = getOpenFilters(perspectives);
        // The first filter is the default, so getOpenFilters must return at least one filter.
        ExtensionFileFilter defaultFilter = (ExtensionFileFilter) filters.get(0);
        FileSelector fileChooserExt = FileSelector.getFileSelector(0, "Open File", filters, defaultFilter);

        DesignPerspectiveUI perspective = getOpenedPerspective();
        if (perspective != null) {
            String activeElementName =  perspective.getActiveElementName(getRootElement());
            // The chooser starts in the current document's directory only when that name refers to
            // an existing file.
            if (activeElementName != null && (new File(activeElementName)).isFile()) {
                fileChooserExt.setCurrentDirectory((new File(activeElementName)).getParentFile());
            }
        }
        if (fileChooserExt.showOpenDialog(this) == 0) {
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
                    // When no perspective matches the path, the selected filter's description is
                    // used as the entity name. "All..." filters name no entity, so they fall
                    // straight through to the error message.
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
}
