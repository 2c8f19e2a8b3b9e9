package com.ixnodor.transform.design.ui;

import com.ixnodor.license.LicenseException;
import com.ixnodor.transform.design.DesignElementNode;
import com.ixnodor.transform.design.DesignerTaskList;
import com.ixnodor.transform.design.DesignerTaskListImpl;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ValidationMessageListenerImpl;
import com.ixnodor.transform.design.app.DesignPerspectiveUI;
import com.ixnodor.transform.design.app.DesignerConstants;
import com.ixnodor.transform.design.app.DesignerLicense;
import com.ixnodor.transform.design.app.ext.IWindow;
import com.ixnodor.transform.design.app.ext.IWindowGroup;
import com.ixnodor.transform.design.ui.lic.RegisterDialog;
import com.ixnodor.transform.swing.ActionToolBar;
import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.FrameInfoProvider;
import com.ixnodor.transform.swing.GloballyContextSensitiveAction;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.JRootPanel;
import com.ixnodor.transform.swing.JStatusBar;
import com.ixnodor.transform.swing.StatusTextDisplayer;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.icon.EmptyIcon;
import com.ixnodor.transform.util.HomeUtils;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class DesignerPanel extends JRootPanel implements DesignerUIComponent, StatusTextDisplayer
{
    private ActionToolBar toolbar;

    private JStatusBar statusBar;

    OutputWindow outputWindow;

    ExplorerPanel explorer;

    ElementPropertiesPanel elementPanel;
    
    private DesignerHost designerHost;

    /**
     * Holds validation tasks per element. Each element validation replaces that element's entry.
     */
    DesignerTaskList designerTaskList = new DesignerTaskListImpl();

    List windowGroups = new ArrayList();

    /**
     * Loaded once and reused for every successful validation status.
     */
    ImageIcon okIcon = getImage("/images/ok.gif");
    
    DesignerUIImpl designer;

    private static final String APP_KEY_NAME = DesignerConstants.APP_KEY_NAME;



    /**
     * Captures the explorer selection before an operation that may rebuild the element panel, so
     * restore() can rebind the panel to the same element afterwards. The constructor also writes
     * pending panel edits into the selected element, so the operation sees them.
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
                // Edits are flushed only when an element is selected; with no selection there is
                // nothing to write back and restore() does nothing.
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



    static class FileCloseAllAction extends ExtendedAction
    {
        final DesignerPanel designerPanel;

        FileCloseAllAction(DesignerPanel panel)
        {
            super("Close All", "/images/empty.gif");
            designerPanel = panel;
            setHelpId("Close all");
            setDescription("Closes all the cartridges");
        }

        public void actionPerformed(ActionEvent e)
        {
            designerPanel.closeAll(true);
        }
    }

    /**
     * closeAll(false) closes the other designer frames and keeps the one this action was invoked
     * from.
     */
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

    /**
     * Closes every other designer frame, then this one only when closeThis is true. Frames that
     * are not DesignerHostFrame instances are skipped. The other frames are closed with true, and
     * only the current frame is closed with false.
     */
    private void closeAll(boolean closeThis)
    {
        // This cast throws ClassCastException if the panel is hosted in any other kind of frame.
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
                // The current frame is skipped here because it is handled, or kept, after the
                // loop.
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

    static class FileNewWindowAction extends ExtendedAction
    {
        final DesignerPanel designerPanel;

        FileNewWindowAction(DesignerPanel panel)
        {
            super("New Window", EmptyIcon.DEFAULT, (char)0);
            designerPanel = panel;
            setDescription("Create a new window");
            setHelpId("New Window");
            setMnemonic('W');
        }

        public void actionPerformed(ActionEvent e)
        {
            designerPanel.openNewFrame();
        }
    }

    static class FileSwitchWindowAction extends ExtendedAction
    {
        final DesignerPanel designerPanel;

        FileSwitchWindowAction(DesignerPanel panel)
        {
            super("Switch Window", EmptyIcon.DEFAULT, (char)0);
            designerPanel = panel;
            setDescription("Switch to a window");
            setHelpId("Switch Window");
            setMnemonic('S');
            setAccelerator("ctrl W");
        }

        public void actionPerformed(ActionEvent e)
        {
            designerPanel.displaySwitcher(null);
        }
    }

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
    
    
    public void onExit()
    {
        designerHost.exitApplication();
    }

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

    static class EditCopyAction extends GloballyContextSensitiveAction
    {
        final DesignerPanel designerPanel;
        EditCopyAction(DesignerPanel panel)
        {
            // The frame window is read once, at construction, and the action is bound to that
            // frame under the "copy" key.
            super(panel.getFrameWindow(), "copy", "Copy", "/images/copy.gif");
            designerPanel = panel;
            setMnemonic('C');
            setAccelerator("ctrl C");
            setDescription("Copy selection to clipboard");
            setHelpId("Copy/Paste");
        }
    }

    static class SearchIncrementalAction extends GloballyContextSensitiveAction
    {
        final DesignerPanel designerPanel;

        SearchIncrementalAction(DesignerPanel panel)
        {
            // Bound to the frame read at construction, under the "incr-search" key.
            super(panel.getFrameWindow(), "incr-search", "Incremental Search", "/images/find.gif");
            designerPanel = panel;
            setMnemonic('l');
            setAccelerator("ctrl I");
            setDescription("Start incremental search (searches as you type)");
            setHelpId("Incremental search");
        }
    }

    static class EditPasteAction extends GloballyContextSensitiveAction
    {
        final DesignerPanel designerPanel;

        EditPasteAction(DesignerPanel panel)
        {
            // Bound to the frame read at construction, under the "paste" key.
            super(panel.getFrameWindow(), "paste", "Paste", "/images/paste.gif");
            designerPanel = panel;
            setMnemonic('P');
            setAccelerator("ctrl V");
            setDescription("Insert clipboard contents");
            setHelpId("Copy/Paste");
        }
    }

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

    /**
     * Does nothing unless a root element is loaded and an element is selected in the explorer.
     * Only the selected element is validated, against the loaded root.
     */
    private void onBuildValidateElement() {
        IDesignElement cat = getRootElement();
        if (cat != null) {
            IDesignElement selElm = explorer.getSelectedElement();
            if (selElm != null) {
                // Created before validation so that unsaved edits in the element panel are written
                // into the element first and are included in the validation.
                SaveRestore saveRestore = new SaveRestore();
                // The message window is cleared so it shows only this run's output.
                getMessageWindow().clear();
                PrintWriter outputStream = getMessageWindow().getOutputWriter();
                PrintWriter errorStream = getMessageWindow().getErrorWriter();
                ValidationMessageListenerImpl listener = new ValidationMessageListenerImpl(cat, outputStream, errorStream);
                listener.setCurrentElement(selElm);
                selElm.validate(listener);
                // The tasks are stored against the selected element, and the output window is
                // refreshed from the whole task list.
                designerTaskList.setValidationTasks(selElm, listener.getTasks());
                outputWindow.setTaskList(designerTaskList);
                int errs = listener.getErrorCount();
                int warnings = listener.getWarningCount();
                // Only errors count as failure, so warnings alone still report success. For
                // example, 2 errors and 1 warning print "2 error(s) and 1 warning(s) during
                // validation." and open the task list.
                if (errs != 0) {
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

    /**
     * Always reports "windows", whatever the host system is.
     */
    private String getCurrentPlatform() {
        return "windows";
    }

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

    /**
     * Acts only on an explicit Yes. The application exits only if the revocation reports success.
     * IO and license failures are shown in an error dialog, and the designer stays open.
     */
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

    /**
     * The current license counts as permanent when it has no expiry date. The key and permission
     * file names are derived from the user home for this application key.
     */
    void onRegister() {
        boolean permanentLicense = DesignerApp.getLicenseValidTill() == null;
        String home = HomeUtils.getUserHome(APP_KEY_NAME);
        String keyFileName = DesignerLicense.getKeyFileName(home,  APP_KEY_NAME );
        String permFileName = DesignerLicense.getPermFileName(home,  APP_KEY_NAME );
        RegisterDialog registerDialog = new RegisterDialog(getFrameWindow(), keyFileName, permFileName, true, permanentLicense);
        registerDialog.setHelpId("Register Designer");
        // The restart notice appears only when the dialog was confirmed and a registration
        // actually happened.
        if (registerDialog.showDialog() && registerDialog.isRegistered()) {
            JOptionPane.showMessageDialog(this, "You need to restart " + DesignerConstants.APPLICATION_NAME + " for the new license to apply", "Restart", JOptionPane.INFORMATION_MESSAGE);
        }
    }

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

    public void onAbout()
    {
        AboutDesigner dlg = new AboutDesigner(this.getFrameWindow());
        Font splashFont = UIManager.getFont("Splash.font");

        float newSize = 14.0f;
        splashFont = splashFont.deriveFont(newSize);
        // The dialog shows the current license description as its status text.
        dlg.setStatusText(DesignerApp.getLicenseText());
        dlg.setVisible(true);
    }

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


    /**
     * Flips the current visibility, so repeated invocations alternate between shown and hidden.
     */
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

    /**
     * Marshalled to the event dispatch thread, so callers on other threads can show or hide the
     * window. The flag is final so the anonymous Runnable can capture it.
     */
    public void showMessageWindow(final boolean show)
    {
        SwingUtils.invokeInDispatchThread(new Runnable() {
            public void run() {
                outputWindow.showMessageWindow(show);
            }
        });
    }

    /**
     * Always displays the task window, whatever the flag says.
     */
    public void showTaskWindow(boolean show)
    {
        displayTasks();
    }

    /**
     * Always opens the switcher with no preselection, whatever the flag says.
     */
    public void showSwitcherWindow(boolean show)
    {
        displaySwitcher(null);
    }


    /**
     * Linear search in registration order, and the first group with a matching name wins. Returns
     * null when no group matches. The name must not be null, because equals is called on it.
     */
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

    /**
     * Asks each group in list order and returns the first window found, or null when no group has
     * it.
     */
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

    /**
     * Group names are returned in list order, and the array is empty when no groups are
     * registered.
     */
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

    /**
     * License checks for a named feature are delegated to the designer UI.
     */
    public boolean check(String name)
    {
        return designer.checkLicense(name);
    }

    /**
     * Merges macros in layers: the base properties, then the selected element's perspective
     * macros, then the open root's macros. Later putAll calls override earlier keys, so root
     * macros win on conflicts.
     */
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
        // Root macros are added only when the selection belongs to a root other than the one
        // loaded in the explorer.
        if (explorer.getRootElement() != selectionRoot) {
            DesignPerspectiveUI openedPerspective = getOpenedPerspective();
            Map rootMacros = openedPerspective.getActiveMacros(explorer.getRootElement());
            map.putAll(rootMacros);
        }
        return map;
    }
    
    /**
     * The root is set on the explorer before the change notification, so handlers see the new
     * root.
     */
    public void setRootElement(IDesignElement elm) {
        explorer.setRootElement(elm);
        explorerRootChanged();
    }
    
    public void showTaskListWindow(boolean show) {
        outputWindow.showTaskListWindow(show);
    }
    
    /**
     * Installs a delayed revalidation of the element panel. The Swing timer fires once on the
     * event dispatch thread, 4000 ms after the last restart.
     */
    void enableAutoValidate() {
        class AutoValidator implements ActionListener {
            javax.swing.Timer timer;

            AutoValidator() {
                timer = new javax.swing.Timer(4000, this);
                timer.setRepeats(false);
            }

            /**
             * Each call restarts the countdown, so a burst of calls leads to one validation, 4
             * seconds after the last call.
             */
            void validateAfterPause() {
                timer.setDelay(4000);
                timer.setInitialDelay(4000);
                timer.restart();
            }

            public void actionPerformed(ActionEvent e) {
                if (!elementPanel.isValid()) {
                    // Focus is not restored here, so a background validation does not take the
                    // keyboard focus away from where the user is typing.
                    SaveRestore saveRestore = new SaveRestore(false);

                    onBuildValidateElement();

                    // Runs after validation and before restore(), so the perspective is updated
                    // before the panel is rebound to the saved element.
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


}
