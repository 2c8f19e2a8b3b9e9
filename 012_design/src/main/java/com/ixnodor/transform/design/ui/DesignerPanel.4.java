package com.ixnodor.transform.design.ui;
import com.ixnodor.transform.design.DesignElementNode;
import com.ixnodor.transform.design.GroupDesignElementHelper;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.app.DesignPerspective;
import com.ixnodor.transform.design.app.DesignerConstants;
import com.ixnodor.transform.design.app.ext.IMainWindow;
import com.ixnodor.transform.design.app.impl.IApplicationImpl;
import com.ixnodor.transform.design.ui.find.FindAddin;
import com.ixnodor.transform.swing.ActionToolBar;
import com.ixnodor.transform.swing.CustomMenuBar;
import com.ixnodor.transform.swing.DesktopUtil;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.FrameInfoProvider;
import com.ixnodor.transform.swing.GloballyContextSensitiveAction;
import com.ixnodor.transform.swing.HyperLinkLabel;
import com.ixnodor.transform.swing.JRootPanel;
import com.ixnodor.transform.swing.RecentFileList;
import com.ixnodor.transform.swing.StatusTextDisplayer;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.help.HelpManager;
import com.ixnodor.transform.swing.icon.EmptyIcon;
import com.ixnodor.transform.util.IConfiguration;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.Task;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Root panel of the designer window; it builds the menus, owns the dockable panels and drives
 * closing the open element and exiting.
 */
public class DesignerPanel extends JRootPanel
        implements DesignerUIComponent, StatusTextDisplayer {

    private final JMenu viewMenu = ExtendedAction
            .createMenu("View", 'V', "View Menu");

    private static Log log = LogFactory.getLog("com.ixnodor.transform.design.ui");

    private RecentFileList recentFileList;

    private ActionToolBar toolbar;

    private CustomMenuBar menuBar;

    OutputWindow outputWindow;
    private TaskPanel taskPanel;

    private StructurePanel structurePanel;

    ExplorerPanel explorer;

    private ActionMap actions = new ActionMap();

    private IConfiguration config;

    private FindAddin findAddin;

    private boolean aboutEnabled = true;

    JMenu windowMenu;

    /**
     * Only single calls are synchronized, so take a copy before iterating, as closeBackgroundTasks
     * does.
     */
    List backgroundTasks = Collections.synchronizedList(new ArrayList());

    private DesignerController controller;
    private IApplicationImpl application;

    DesignerUIImpl designer;

    static class SearchIncrementalAction extends GloballyContextSensitiveAction {
        final DesignerPanel designerPanel;

        SearchIncrementalAction(DesignerPanel panel) {
            super(panel.getFrameWindow(), "incr-search", "Incremental Search",
                    "/images/find.gif");
            designerPanel = panel;
            setMnemonic('l');
            setAccelerator("ctrl I");
            setDescription("Start incremental search (searches as you type)");
            setHelpId("Incremental search");
        }
    }

    /**
     * Captures the explorer selection so the element panel can be re-bound to it later. Building
     * one pushes any pending edits from the element panel into the selected element.
     */
    class SaveRestore {
        IDesignElement selElm;
        DesignElementNode selNode;
        private boolean focus;

        /**
         * Focus is moved to the restored editor by default.
         */
        SaveRestore() {
            this(true);
        }

        SaveRestore(boolean focus) {
            this.focus = focus;
            selNode = explorer.getSelectedNode();
            selElm = explorer.getSelectedElement();
            // With nothing selected there are no pending edits to push and restore does nothing.
            if (selElm != null) {
                elementPanel.updateDesignElement();
            }
        }

        void restore() {
            if (selElm != null) {
                elementPanel.setDesignElement(selElm,
                        getDesignUIContext(selNode), false);
                IDesignElementUI designElementUI = elementPanel
                        .getDesignElementUI();
                if (focus) {
                    designElementUI.focusComponent();
                }
            }
        }
    }

    private void createMenubar() {
        menuBar = new CustomMenuBar();
        HelpManager.setHelpIdString(menuBar, "Menu Bar");
    }

    /**
     * Builds every menu-bar menu in left-to-right order; the order of add calls is the order the
     * user sees. Each action must already be registered under the key passed to getAction.
     */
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
                    // Per-entity keys are built as "NEW_" plus the entity, so an entity "Foo"
                    // needs an action "NEW_Foo".
                    Action action = getAction(new StringBuffer().append("NEW_")
                            .append(elm.getEntity()).toString());
                    fileMenu.add(createMenuItem(action));
                }
            }
        }
        fileMenu.addSeparator();

        // Plain "OPEN_" with no entity is the generic open action, listed before the per-entity
        // ones.
        fileMenu.add(createMenuItem(getAction("OPEN_")));
        for (int i = 0; i < perspectives.size(); i++) {
            DesignPerspective perspective = (DesignPerspective) perspectives
                    .get(i);
            DesignPerspective.ElementInfo[] elms = perspective
                    .getElementInfos();
            for (int j = 0; j < elms.length; j++) {
                DesignPerspective.ElementInfo elm = elms[j];
                // Entities that can open are listed only if shouldCreateOpenMenu also allows them.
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
        findMenu.add(createMenuItem(getAction("FIND_IN_DESIGN_ELEMENT")));
        findMenu.addSeparator();
        findMenu.add(createMenuItem(new SearchIncrementalAction(this)));
        menuBar.add(findMenu);

        // The full screen action is created but not added to any menu.
        new ExtendedAction("Full Screen", null, '\0') {
            public void actionPerformed(ActionEvent e) {
                Frame frame = getFrameWindow();
                MDIManager mdiManager = MDIManager.getManager(frame);
                mdiManager.setFullScreen(!mdiManager.isFullScreen());
            }
        };

        JCheckBoxMenuItem checkMenu;
        // The three bars start visible, so their checkboxes start selected to match.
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
        // The window list is rebuilt each time the popup is about to show, so it reflects the
        // windows open at that moment.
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
        // Added after the Window menu, so it sits to its right.
        helpMenu.putClientProperty("align-right", "true");
        helpMenu.setMnemonic('H');
        menuBar.add(helpMenu);

        JPanel plusPanel = new JPanel();
        plusPanel.setOpaque(false);
        plusPanel.setLayout(new BorderLayout(5, 1));
        // Image-only label (empty text); clicking it opens the vendor site in the desktop browser.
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

        // Added last, after the right-aligned menus.
        menuBar.add(plusPanel);

        Frame frameWindow = getFrameWindow();
        // The help id is set once the frame is opened, after the menu bar is built.
        frameWindow.addWindowListener(new WindowAdapter(){
            public void windowOpened(WindowEvent e) {
                HelpManager.setHelpIdString(frameWindow, "main");
            }
        });
    }

    final void reinitializeWindowMenu() {
        FrameInfoProvider.FrameInfo.updateWindowMenu(windowMenu);
    }


    /**
     * Passes null through instead of wrapping a missing image.
     */
    private ImageIcon toImageIcon(Image image) {
        if (image != null) {
            return new ImageIcon(image);
        } else {
            return null;
        }
    }

    private static void bringFrameToFront(Frame frame) {
        SwingUtils.bringToFront(frame);
    }

    /**
     * Task panel toggles, a separator, then output window toggles; no trailing separator is added.
     */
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

    /**
     * Help entries are added through the main window, and only while aboutEnabled is set.
     */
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

    private JCheckBoxMenuItem createCheckBoxMenuItem(Action act) {
        // The cast relies on the true flag making createMenuItem return a checkbox item.
        return (JCheckBoxMenuItem) ExtendedAction.createMenuItem(act, this, true);
    }

    private JMenuItem createMenuItem(Action act) {
        return ExtendedAction.createMenuItem(act, this);
    }

    private AbstractButton createButton(Action act) {
        AbstractButton button = ExtendedAction.createButton(act);
        // Matches the toolbar background so the button blends into it.
        button.setBackground(toolbar.getBackground());
        return button;
    }

    public boolean isElementOpen() {
        return isValidRootElement();
    }

    /**
     * Returns true when nothing is open or the element was closed; false when the user cancels, a
     * save fails, or the perspective refuses to close.
     */
    public boolean closeActiveElement() {
        if (isValidRootElement()) {
            IDesignElement elm = getRootElement();
            // Built before the modified check so edits still in the element panel count as
            // modifications, then re-bound to the panel straight away.
            SaveRestore saveRestore = new SaveRestore();
            saveRestore.restore();

            // Running tasks are dealt with before prompting to save; declining to stop them aborts
            // the close.
            if (!closeBackgroundTasks()) {
                return false;
            }

            DesignPerspective openedPerspective = getOpenedPerspective();
            if (openedPerspective.isModified(elm)) {
                if (openedPerspective.canSave(elm)) {
                    String name = openedPerspective.getActiveElementName(elm);
                    if (name != null) {
                        // Long names are shortened to 60 characters for the dialog. A null name
                        // stays null and shows as "null".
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

                    // Cancel and closing the dialog both abort the whole close.
                    if (response == JOptionPane.CANCEL_OPTION || response == JOptionPane.CLOSED_OPTION) {
                        return false;
                    }

                    if (response == JOptionPane.YES_OPTION) {
                        // A failed save keeps the element open.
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
            // Teardown runs only after canClose and onClose both agree, so a refusal leaves the
            // element fully open.
            setOpenedPerspective(null);
            cleanState();
            explorer.setRootElement(null);
            updateTitle();
            taskPanel.setWindowVisible("Start", true);
            onDesignElementClosed(elm);
        }
        return true;
    }

    /**
     * Returns true when it is fine to go on closing: no tasks, tasks stopped in time, or the user
     * chose to quit anyway.
     */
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
                // Tasks are stopped from a copy, so the loop is not disturbed if the shared list
                // shrinks meanwhile.
                List toClose = new ArrayList(backgroundTasks);
                for (int i = 0; i < toClose.size(); i++) {
                    Task task = (Task) toClose.get(i);
                    task.stop();
                }
            } else {
                // No or Cancel: go on only if the tasks happened to finish while the dialog was
                // open.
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
                // Ten polls of 500 ms each; an interrupt is only printed and the polling goes on.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (backgroundTasks.size() > 0) {
            int response = JOptionPane
                    .showConfirmDialog(
                            this,
                            "Unable to close all background tasks. Would you like to forcibly quit?",
                            "Close Tasks?", JOptionPane.YES_NO_CANCEL_OPTION,
                            JOptionPane.ERROR_MESSAGE);

            // Yes means going on while tasks are still running.
            if (response == JOptionPane.YES_OPTION) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    public boolean onCloseElement() {
        if (!closeActiveElement()) {
            return false;
        }
        return true;
    }

    /**
     * Exit sequence. If closing the element is cancelled, nothing below runs and nothing is
     * persisted.
     */
    public boolean onClose() {
        if (!closeActiveElement()) {
            return false;
        }
        saveMRU();
        saveConfigState();
        findAddin.onExit();
        controller.exitAddins();
        // Written last, after the MRU list, config state and addins have had their turn.
        config.save();
        return true;
    }

    private void disposeDockablePanels() {
        outputWindow.onDispose();
        taskPanel.onDispose();
        structurePanel.onDispose();
    }

    /**
     * Runs after the window is closed: dockable panels first, then perspectives, then the element
     * UIs.
     */
    public void onClosed() {
        disposeDockablePanels();
        controller.exitPerspectivesUI();
        DesignElementUIManager designElementUIManager = designer.getUIManager();
        // Drag and drop is shut down before the element UI contents are destroyed.
        exitDragDrop();
        designElementUIManager.destroyContents();
        designElementUIManager.clear();
    }

    /**
     * The four move handlers always return false, whether or not anything moved. Selection-change
     * handling runs whenever a move was allowed, even if it then failed.
     */
    private boolean onMoveRight() {
        IDesignElement[] selElms = explorer.getSelectedElementsOrdered();
        if (GroupDesignElementHelper.canMoveRight(selElms)) {
            // Parents are captured before the move; afterwards getParent returns the new parent.
            IDesignElement[] oldParent = getParent(selElms);
            if (GroupDesignElementHelper.moveRight(selElms)) {
                updateNodeAfterMove(selElms, oldParent);
            }
            onSelectionChanged();
        }
        return false;
    }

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

    /**
     * oldParents must be index-aligned with selElm, as getParent builds it. The old parent is
     * always refreshed, the new one only when it is a different object.
     */
    private void updateNodeAfterMove(IDesignElement[] selElm,
            IDesignElement[] oldParents) {
        for (int i = 0; i < selElm.length; i++) {
            IDesignElement elm = selElm[i];
            IDesignElement oldParent = oldParents[i];
            {
                explorer.updateNode(oldParent, true);
                IDesignElement newParent = elm.getParent();
                if (oldParent != newParent) {
                    explorer.updateNode(newParent, true);
                }
            }
        }
        // Reselects the moved elements after their nodes were refreshed.
        explorer.select(selElm);
    }

    private IDesignElement[] getParent(IDesignElement[] selElm) {
        IDesignElement[] parents = new IDesignElement[selElm.length];
        for (int i = 0; i < selElm.length; i++) {
            IDesignElement elm = selElm[i];
            parents[i] = elm.getParent();
        }
        return parents;
    }

    /**
     * Returns false when the delete action is disabled, nothing deletable is selected, or any
     * element of a multiple selection cannot be deleted.
     */
    private boolean onDeleteSelectedElement() {
        if (getAction("EDIT_DELETE_SELECTED_ELEMENT").isEnabled()) {
            IDesignElement[] selectedElements = explorer.getSelectedElements();
            if (selectedElements.length > 1) {
                // First pass: one element without a parent or not deletable aborts the whole batch
                // before anything is removed.
                for (int i = 0; i < selectedElements.length; i++) {
                    IDesignElement selectedElement = selectedElements[i];
                    IDesignElement parentElm = selectedElement.getParent();
                    if (parentElm == null
                            || !parentElm.canDelete(selectedElement)) {
                        return false;
                    }
                }

                for (int i = 0; i < selectedElements.length; i++) {
                    IDesignElement selectedElement = selectedElements[i];
                    IDesignElement parentElm = selectedElement.getParent();
                    // Checked again, since deleting an earlier element can change what later ones
                    // allow.
                    if (parentElm != null
                            && parentElm.canDelete(selectedElement)) {
                        DesignPerspective activePerspective = getDesignElementPerspective(selectedElement);
                        activePerspective.onDelete(selectedElement);
                    }
                }

                return true;

            } else {
                // A single selection, or none, goes through the explorer's primary selection.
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

}
