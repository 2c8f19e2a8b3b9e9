package com.ixnodor.transform.design.ui;
import com.ixnodor.transform.design.DesignElement;
import com.ixnodor.transform.design.DesignElementNode;
import com.ixnodor.transform.design.DesignerElementReference;
import com.ixnodor.transform.design.FileElement;
import com.ixnodor.transform.design.GroupDesignElementHelper;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.app.DesignPerspective;
import com.ixnodor.transform.design.app.DesignPerspectiveUI;
import com.ixnodor.transform.design.app.ext.IMainWindow;
import com.ixnodor.transform.design.app.impl.IApplicationImpl;
import com.ixnodor.transform.design.serial.DesignElementSerialManager;
import com.ixnodor.transform.design.ui.find.FindAddin;
import com.ixnodor.transform.swing.ActionList;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.ExtensionFileFilter;
import com.ixnodor.transform.swing.FileSelector;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.JRootPanel;
import com.ixnodor.transform.swing.StatusTextDisplayer;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.util.IOUtil;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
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
 *
 */

public class DesignerPanel extends JRootPanel implements DesignerUIComponent, StatusTextDisplayer {
    ExplorerPanel explorer;
    ElementPropertiesPanel elementPanel;
    private ActionMap actions = new ActionMap();
    private FindAddin findAddin;
    private DesignerHost designerHost;
    DesignElementSelectionHistory history = new DesignElementSelectionHistory();
    private IApplicationImpl application;
    DesignerUIImpl designer;
    private String currentInstanceDirectory;

    public boolean openDesignElement(String location) {
        showWaitCursor(true);
        try {
            IDesignElement currentElement = getRootElement();
            // For opening elements from other cartridges, this format should be used - "[cartridge name]element path.element name"
            if (location.startsWith("[")) {
                int endIndex = location.indexOf(']');
                if (endIndex != -1) {
                    String file = location.substring(1, endIndex);
                    location = location.substring(endIndex+1);

                    DesignerElementReference designElementReference = new DesignerElementReference(file, location.replace(".", DesignElement.PATH_SEPARATOR));
                    IDesignElement designElement = application.getMainWindow().openDesignElement(designElementReference, null, null);
                    return (designElement != null);
                }
            }
            // Walks the dotted path down from the root, one child name per token, taking the first
            // child whose name matches exactly. A missing name or a null root ends in false; an
            // empty location selects the root itself.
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

    public boolean openDesignElement(IDesignElement elm, final Object location, final String property) {
        if (elm != null) {
            showWaitCursor(true);
            try {
                if (explorer.selectDesignElement(elm)) {
                    // With neither a location nor a property, selecting the element in the
                    // explorer is the whole job.
                    if ((location == null) && (property == null)) {
                        return true;
                    }

                    final IDesignElementUI selUI = elementPanel.getDesignElementUI();
                    // selectLocation runs twice: once now, and again after the events already
                    // queued on the Swing thread. The deferred run fetches the element UI afresh,
                    // so it acts on whichever UI is showing by then, and its result is discarded.
                    // The return value comes from the immediate call only.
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

    public Action getAction(String name) {
        return actions.get(name);
    }

    static ImageIcon getImage(String name) {
        return ImageUtils.getImage(name, DesignerPanel.class);
    }

    /**
     * A Vector, so providers can be added or removed on other threads while the menu is built. The
     * menu code walks it by index.
     */
    private List contextMenuProviders = new Vector();

    public void addContextActionProvider(IMainWindow.ContextActionProvider provider) {
        contextMenuProviders.add(provider);
    }

    public void removeContextActionProvider(IMainWindow.ContextActionProvider provider) {
        contextMenuProviders.remove(provider);
    }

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
                // Menu order is: perspective actions, provider actions, copy/paste, import/export,
                // delete, validate. The element UI's own actions are then inserted at the top.
                Action[] actions = activePerspective.getContextMenuActions(selElm, selElmUI);
                addActions(actionList, actions);
                // The separator is only added when the perspective gave actions, so an empty group
                // leaves no gap.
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

                if (serialManager.canImport(selElm) && activePerspective.canImport(selElm) && !selElmNode.isReadOnly()) {
                    actionList.addAction(getAction("EDIT_IMPORT"));
                }

                if (serialManager.canExport(selElm) && activePerspective.canExport(selElm)) {
                    actionList.addAction(getAction("EDIT_EXPORT"));
                }

                actionList.addSeparator();
            }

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
                if (actions != null) {
                    additional.addAll(Arrays.asList(actions));
                    additional.add(null);
                }
                // Inserted at index 0 with a trailing null entry, so the element UI's actions head
                // the menu.
                actionList.addActions(0, additional);
            }

        }

        JPopupMenu menu = actionList.createPopupMenu(this);
        SwingUtils.cleanupMenu(menu);
        return menu;
    }

    private boolean isFileElement(IDesignElement selElm) {
        return (selElm instanceof FileElement);
    }

    private void addActions(ActionList actionList, Action[] actions) {
        if (actions != null) {
            actionList.addActions(Arrays.asList(actions));
        }
    }

    /**
     * Gathers the same action sources as getContextMenu, but without separators. Import and export
     * here are checked against the serial manager only, not the perspective or read-only state.
     */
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

    public void selectionChanged() {
        onSelectionChanged();
    }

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
                parentElmNode = selElmNode.getParentNode();
            }
        }
        DesignPerspective activePerspective = getDesignElementPerspective(selElm);
        // Clearing root and the selection here makes every action below that depends on them turn
        // off when no perspective supports the element.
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

        // Copy and paste are disabled first and then set again further down from canExport and
        // canImport.
        getAction("COPY_SELECTED_ELEMENT").setEnabled(false);
        getAction("CUT_SELECTED_ELEMENT").setEnabled(false);
        getAction("EDIT_PASTE_SELECTED_ELEMENT").setEnabled(false);
        // Delete needs a parent whose node is writable, a parent that allows removing this child,
        // and an element UI that also agrees to the delete.
        getAction("EDIT_DELETE_SELECTED_ELEMENT").setEnabled((parentElm != null) && (parentElmNode != null) && (parentElmNode.isReadOnly() == false) && (parentElm.canDelete(selElm)) && (selElmUI != null) && (selElmUI.canDelete()));

        DesignElementSerialManager serialManager = designer.getDesignElementSerialManager();
        boolean canExport = (selElm != null) && (serialManager.canExport(selElm) && activePerspective.canExport(selElm));
        boolean canImport = (selElm != null) && (selElmNode.isReadOnly() == false) && (serialManager.canImport(selElm)) && (activePerspective.canImport(selElm));

        getAction("EDIT_EXPORT").setEnabled(canExport);
        getAction("EDIT_IMPORT").setEnabled(canImport);

        // File elements keep copy and paste enabled even when the serial manager cannot export or
        // import them.
        getAction("COPY_SELECTED_ELEMENT").setEnabled(canExport || isFileElement(selElm));
        getAction("EDIT_PASTE_SELECTED_ELEMENT").setEnabled(canImport || isFileElement(selElm));

        getAction("EDIT_FIND").setEnabled((activePerspective != null) && (selElmUI != null));
        getAction("EDIT_FIND_NEXT").setEnabled((activePerspective != null) && (selElmUI != null));
        getAction("EDIT_FIND_IN_PATH_NEXT").setEnabled((activePerspective != null) && (selElmUI != null));
        getAction("FIND_IN_DESIGN_ELEMENT").setEnabled((activePerspective != null) && (root != null));
        findAddin.getFindCombo().setEnabled((activePerspective != null) && (selElmUI != null));

        getAction("VALIDATE_ELEMENT").setEnabled(selElm != null);
        getAction("BUILD_VALIDATE_ALL").setEnabled(root != null);

        // The move actions look at every selected element, not only the primary selection.
        enableDisableMultiSelectionOptions();

        // Listeners and the title are updated only after all action states are set, so they see
        // the final enablement.
        fireSelectionChanged(selElm, selElmNode);
        updateTitle();
    }

    private void enableDisableMultiSelectionOptions() {
        IDesignElement[] selElms = explorer.getSelectedElements();

        getAction("MOVE_DOWN").setEnabled(GroupDesignElementHelper.canMoveDown(selElms));
        getAction("MOVE_UP").setEnabled(GroupDesignElementHelper.canMoveUp(selElms));
        getAction("MOVE_LEFT").setEnabled(GroupDesignElementHelper.canMoveLeft(selElms));
        getAction("MOVE_RIGHT").setEnabled(GroupDesignElementHelper.canMoveRight(selElms));
    }


    /**
     * Both choosers open in currentInstanceDirectory when it is set, and use the selector's own
     * default otherwise.
     */
    private FileSelector getFileChooser(int mode, String title, String[] extensions, String defaultExtension) {
        FileSelector fileChooserExt = FileSelector.getFileSelector(mode, title, extensions, defaultExtension);
        if (currentInstanceDirectory != null) {
            fileChooserExt.setCurrentDirectory(new File(currentInstanceDirectory));
        }
        return fileChooserExt;
    }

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

                // The first filter is the default unless a later filter's type equals
                // defaultExtension; the last such match wins. The comparison uses the renamed
                // type, so the xml entry only matches "vmf".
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

    /**
     * Prefers the type of the chosen filter. Filters that are not ExtensionFileFilter fall back to
     * the selected file's extension, and with neither the result is null.
     */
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

    /**
     * An exact type match wins. Otherwise the file name's extension is compared with each type's
     * extension list. Example: "Trade.VMF" gives "vmf" after the dot is stripped and the name is
     * lowercased, then "xml", and the first ExportInfo whose list contains "xml" is returned.
     * Returns null when nothing matches.
     */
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
        // IOUtil.getExtension may return the extension with or without its dot; both forms end up
        // the same.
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
            // The extension is lowercased above, so lists must hold lowercase entries to match.
            if (extensions.contains(extension)) {
                return exportInfo;
            }
        }
        return null;
    }

    /**
     * Tears down the explorer, the application, then the UI state and UI managers, in that order.
     * Any Throwable is swallowed, so a failure silently skips the remaining steps.
     */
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

    /**
     * Each action holds its panel and only forwards to it; enablement is driven from
     * onSelectionChanged through the action map.
     */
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

    static class BackAction extends ExtendedAction {
        final DesignerPanel owner;

        BackAction(DesignerPanel panel) {
            super("back");
            owner = panel;
        }

        public void actionPerformed(ActionEvent e) {
            owner.onBack();
        }
    }

    static class NextAction extends ExtendedAction {
        final DesignerPanel owner;

        NextAction(DesignerPanel panel) {
            super("next");
            owner = panel;
        }

        public void actionPerformed(ActionEvent e) {
            owner.onNext();
        }
    }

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

    static class FileSaveAction extends ExtendedAction {
        final DesignerPanel owner;

        FileSaveAction(DesignerPanel panel) {
            super("Save", "/images/save.gif");
            owner = panel;
            setMnemonic('S');
            setAccelerator("ctrl S");
            setDescription("Save active element");

            // The separate disabled icon is shown while onSelectionChanged has SAVE turned off.
            setDisabledIcon(DesignerPanel.getImage("/images/save_disabled.gif"));
            setHelpId("Saving a Cartridge");
        }

        public void actionPerformed(ActionEvent e) {
            owner.onSave();
        }
    }

    static class FileSaveAsAction extends ExtendedAction {
        final DesignerPanel owner;

        FileSaveAsAction(DesignerPanel panel) {
            super("Save As", "/images/saveas.gif");
            owner = panel;
            setMnemonic('A');
            setDescription("Save active cartridge with a new name");

            setDisabledIcon(DesignerPanel.getImage("/images/saveas_disabled.gif"));
            setHelpId("Saving a Cartridge");
        }


        public void actionPerformed(ActionEvent e) {
            owner.onSaveAs();
        }
    }

    static class FileCloseAction extends ExtendedAction {
        final DesignerPanel owner;

        FileCloseAction(DesignerPanel panel) {
            super("Close", "/images/empty.gif");
            owner = panel;
            setHelpId("Closing a Cartridge");
            setDescription("Closes the current document");
        }

        public void actionPerformed(ActionEvent e) {
            // Closing is handed to the host rather than done by the panel itself.
            owner.designerHost.close();
        }
    }
}
