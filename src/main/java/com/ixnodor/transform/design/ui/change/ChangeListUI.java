/*
 * Shows a design's change log as an editable table of DesignerChange rows, with a vertical toolbar
 * and a context menu for adding and deleting entries. setChangeList supplies the list and the
 * top-level node. The nested DesignerChangeListModel maps each change to columns by the index
 * constants, and NodeRenderer draws an icon for the referenced element's class in the node column.
 * Edits through the model and the add and delete actions call fireNodeModified, which reports the
 * top-level node as modified once one has been set. Double-clicks and node-column hyperlinks send
 * the row's change to selectTask, and a main-window selection listener redraws the table so the
 * active-element marker follows the explorer selection.
 */
package com.ixnodor.transform.design.ui.change;

import com.ixnodor.transform.design.DesignerElementReference;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.app.ext.DesignElementSelectionListener;
import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.design.app.ext.IExplorerWindow;
import com.ixnodor.transform.design.app.ext.IMainWindow;
import com.ixnodor.transform.design.app.ext.IWindow;
import com.ixnodor.transform.design.app.ext.IWindowGroup;
import com.ixnodor.transform.design.change.ChangeStatus;
import com.ixnodor.transform.design.change.DesignerChange;
import com.ixnodor.transform.design.change.DesignerChangeList;
import com.ixnodor.transform.design.ui.AbstractWindow;
import com.ixnodor.transform.design.ui.DesignerMessageHelper;
import com.ixnodor.transform.design.ui.IDesignElementUI;
import com.ixnodor.transform.swing.ActionToolBar;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.JComboBoxExt;
import com.ixnodor.transform.swing.SimpleLineBorder;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.help.HelpManager;
import com.ixnodor.transform.swing.icon.ToolTipIcon;
import com.ixnodor.transform.swing.table.AbstractDisplayListModel;
import com.ixnodor.transform.swing.table.AbstractDisplayListPanel;
import com.ixnodor.transform.swing.table.BaseTable;
import com.ixnodor.transform.swing.table.IconLabelRenderer;
import com.ixnodor.transform.swing.table.TableSupport;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableColumn;

public class ChangeListUI extends AbstractDisplayListPanel implements IWindow {
    /**
     * Column indices run consecutively from 0 to 7. The model's switch statements, getColumnClass
     * and initTable all address columns through these constants.
     */
    private static final int EMPTY_COLUMN = 0;
    private static final int DATE_COLUMN = EMPTY_COLUMN + 1;
    private static final int CREATOR_COLUMN = DATE_COLUMN + 1;
    private static final int STATUS_COLUMN = CREATOR_COLUMN + 1;
    private static final int MESSAGE_COLUMN = STATUS_COLUMN + 1;
    private static final int ENTITY_COLUMN = MESSAGE_COLUMN + 1;
    private static final int NODE_COLUMN = ENTITY_COLUMN + 1;
    private static final int LOCATION_COLUMN = NODE_COLUMN + 1;

    /**
     * Shared marker icon with a tooltip, returned by the model for the first column of rows whose
     * element is the one selected in the explorer.
     */
    Icon activeDesignElmIcon = new ToolTipIcon(
        ImageUtils.getImage("/images/seltask.gif", ChangeListUI.this),
        "Tasks in active node");

    IApplication application;
    ExtendedAction deleteEntriesAction = new ExtendedAction("Delete Selected Entries", "/images/removeitem.gif") {
        public void actionPerformed(ActionEvent e) {
            // Ends any cell edit in progress before the row list is read and replaced.
            displayListTable.stopEditing();
            List selectedElements = getSelectedElements();
            // With no rows selected the action does nothing and shows no dialog. Otherwise rows
            // are removed only after the user answers yes.
            if (selectedElements.size() > 0
                && JOptionPane.showConfirmDialog(ChangeListUI.this, "Would you like to delete the selected elements?",
                    "Delete?", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                List displayList = getDisplayList();
                // removeAll drops every list entry equal to a selected element, and the result is
                // pushed back into the table.
                displayList.removeAll(selectedElements);
                setDisplayList(displayList, null);
                // Marks the top-level node as modified so the deletion is picked up like any other
                // edit.
                fireNodeModified();
            }
        }
    };

    ExtendedAction addEntryAction = new ExtendedAction("New Entry", "/images/additem.gif") {
        public void actionPerformed(ActionEvent e) {
            displayListTable.stopEditing();
            List displayList = getDisplayList();
            IMainWindow mainWindow = application.getMainWindow();
            IExplorerWindow explorer = mainWindow.getExplorerWindow();
            IDesignElement selectedElement = explorer.getSelectedElement();
            // The new entry's author is the operating-system login name of the running JVM.
            String user = System.getProperty("user.name");
            DesignerChange change;
            IDesignElementUI currentUI = mainWindow.getDesignElementWindow().getDesignElementUI();
            // The current location is taken only when an element editor is open; otherwise the
            // change is created with a null location. Either way the message starts empty and is
            // meant to be typed into the table.
            if (currentUI != null) {
                Object location = currentUI.getCurrentLocation();
                change = new DesignerChange(selectedElement, "", location);
            } else {
                change = new DesignerChange(selectedElement, "", null);
            }
            change.setTaskCreator(user);
            displayList.add(change);
            setDisplayList(displayList, null);
            // The new change was appended, so its row is the last one. For example, with three
            // existing entries the new one is at index 3 and gets selected.
            displayListTable.selectRow(displayList.size() - 1);
            fireNodeModified();
        }
    };

    ActionToolBar actionToolBar = new ActionToolBar(SwingConstants.VERTICAL);
    public final static String CHANGE_LOG = "Change Log";
    private IDesignElement topLevelNode;

    private DesignerChangeList changeList;
    IWindowGroup windowGroup;

    public ChangeListUI(IApplication app) {
        super();
        this.application = app;
        // application must be assigned before this call, because initTable reads
        // application.getMainWindow() to register the selection listener.
        initTable();
        HelpManager.setHelpIdString(this, "Change Log Window");
        displayListTable.addContextMenuAction(addEntryAction);
        displayListTable.addContextMenuAction(deleteEntriesAction);
        displayListTable.addContextMenuAction(null);
        displayListTable.showLines();
        displayListTable.getScrollPane().setBorder(new EmptyBorder(0, 0, 0, 0));

        actionToolBar.addToolBarAction(addEntryAction);
        actionToolBar.addToolBarAction(deleteEntriesAction);
        add(actionToolBar, BorderLayout.WEST);

        actionToolBar.setButtonMargin(new Insets(0, 0, 0, 0));
        actionToolBar.setMargin(new Insets(0, 0, 0, 0));
        actionToolBar.initToolbar();
        actionToolBar.setBorder(new EmptyBorder(0, 0, 0, 0));
        actionToolBar.setMargin(new Insets(0, 0, 0, 0));
        // Margins are set again after initToolbar. The values in force at the end are a 1-pixel
        // top and bottom button margin and, below, a line on the right edge separating the toolbar
        // from the table.
        actionToolBar.setButtonMargin(new Insets(1, 0, 1, 0));

        actionToolBar.setBorder(new SimpleLineBorder(SimpleLineBorder.RIGHT, SwingUtils.getBorderLineColor()));
    }

    /*
     Overrides getWindowName() in IWindow
     */
    @Override
    public String getWindowName() {
        return CHANGE_LOG;
    }

    /*
    Overrides getIcon() in IWindow
    */
    @Override
    public Icon getIcon() {
        return ImageUtils.getImage("/images/changelog.gif", this);
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.app.ext.IWindow#getWindowGroup()
     */
    @Override
    public IWindowGroup getWindowGroup() {
        return this.windowGroup;
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.app.ext.IWindow#setWindowGroup(com.ixnodor.transform.design.app.ext.IWindowGroup)
     */
    @Override
    public void setWindowGroup(IWindowGroup windowGroup) {
        this.windowGroup = windowGroup;
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.app.ext.IWindow#showWindow(boolean)
     */
    @Override
    public void showWindow(boolean initiallyShow) {
        AbstractWindow.showWindow(this, initiallyShow);
    }

    /**
     * Renders the node column with an icon for the class of the element the row's change refers
     * to, as given by the main window.
     */
    static class NodeRenderer extends IconLabelRenderer {
        final ChangeListUI changeListUI;

        NodeRenderer(ChangeListUI ui) {
            changeListUI = ui;
        }

        /**
         * @see com.ixnodor.transform.swing.table.IconLabelRenderer#getDisplayIcon(javax.swing.JTable, java.lang.Object, int, int)
         */
        protected Icon getDisplayIcon(
            JTable table,
            Object value,
            int row,
            int column) {
            // The cell value is ignored. The icon comes from the row's DesignerChange, looked up
            // by row index through the owning panel.
            Object obj = changeListUI.getTableRowElement(row);
            DesignerChange mes = (DesignerChange) obj;
            DesignerElementReference designElementReference = mes.getDesignElementReference();
            Icon icon =
                changeListUI
                    .application
                    .getMainWindow()
                    .getIcon(designElementReference.getElementClass());

            return icon;
        }

    }

    /**
     * @see com.ixnodor.transform.swing.table.AbstractDisplayListPanel#createModel()
     */
    protected AbstractDisplayListModel createModel() {
        return new DesignerChangeListModel(this);
    }

    /**
     * topLevelNode is kept only for fireNodeModified; while it is null, edits are not reported.
     * changeList must be non-null, since its changes become the displayed rows at once.
     */
    public void setChangeList(IDesignElement topLevelNode, DesignerChangeList changeList) {
        this.topLevelNode = topLevelNode;
        this.changeList = changeList;
        this.setDisplayList(changeList.getChanges(), null);
    }

    public DesignerChangeList getChangeList() {
        return this.changeList;
    }

    /**
     * Scans the current change list and returns a new list of the changes whose design element
     * reference equals elm, in list order. The result is empty when none match.
     */
    public List getChangeList(IDesignElement elm) {
        List breaks = this.changeList.getChanges();
        List changesFormElm = new ArrayList();
        for (int i = 0; i < breaks.size(); i++) {
            DesignerChange task = (DesignerChange) breaks.get(i);
            if (task.getDesignElementReference().equals(elm)) {
                changesFormElm.add(task);
            }
        }
        return changesFormElm;
    }

    protected void initTable() {
        displayListTable.getColumnModel().getColumn(EMPTY_COLUMN).setMaxWidth(BaseTable.EMPTY_COLUMN_WIDTH);
        displayListTable.getColumnModel().getColumn(CREATOR_COLUMN).setPreferredWidth(24);
        TableColumn statusColumn = displayListTable.getColumnModel().getColumn(STATUS_COLUMN);
        statusColumn.setPreferredWidth(40);
        // The status cell is edited with a combo box listing every ChangeStatus constant. The
        // chosen constant is what setValueAt later casts and stores.
        JComboBox combo = new JComboBoxExt(ChangeStatus.values());
        statusColumn.setCellEditor(new DefaultCellEditor(combo));
        TableColumn messageColumn = displayListTable.getColumnModel().getColumn(MESSAGE_COLUMN);
        messageColumn.setPreferredWidth(350);
        messageColumn.setCellEditor(TableSupport.createMultiLineEditor());
        messageColumn.setCellRenderer(TableSupport.createMultiLineRenderer());
        displayListTable.getColumnModel().getColumn(NODE_COLUMN).setPreferredWidth(150);
        displayListTable.getColumnModel().getColumn(NODE_COLUMN).setCellRenderer(new NodeRenderer(this));
        // Node cells act as links: a click reaches onHyperLinkClicked with the row's element.
        enableHyperLink(NODE_COLUMN);
        displayListTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Only double-clicks count. The selected row may be -1, which selectTask(int)
                // ignores.
                if (e.getClickCount() == 2) {
                    selectTask(displayListTable.getSelectedRow());
                }
            }
        });

        // Refresh the "active node" icons whenever the selected design element changes
        application.getMainWindow().addDesignElementSelectionListener(new DesignElementSelectionListener() {
            @Override
            public void selectionChanged(IDesignElement elm) {
                // Every row is reported changed because the marker in the first column depends on
                // the explorer selection, not on the row's own data.
                getModel().fireTableDataChanged();
            }
        });
    }

    /**
     * The element passed in for a link click is treated as the row's DesignerChange.
     */
    protected void onHyperLinkClicked(Object elm, int column) {
        selectTask((DesignerChange) elm);
    }

    void selectTask(int row) {
        // -1 means no row is selected, so nothing is shown.
        if (row != -1) {
            selectTask((DesignerChange) getTableRowElement(row));
        }
    }

    void selectTask(DesignerChange task) {
        // Hands the change to DesignerMessageHelper to show its target in the application, then
        // puts the change's message in the main window's status bar.
        DesignerMessageHelper.selectMessage(task, application);
        application.getMainWindow().setStatusText(task.getMessage());

    }

    /**
     * @see com.ixnodor.transform.design.app.ext.IWindow#getPrimaryComponent()
     */
    public Component getPrimaryComponent() {
        return displayListTable;
    }

    /**
     * @see com.ixnodor.transform.design.app.ext.IWindow#getWindowTitle()
     */
    public String getWindowTitle() {
        return null;
    }

    /**
     * Table model for the change rows. It reads values from each DesignerChange and writes edits
     * back only for the author, status and description columns.
     */
    public static class DesignerChangeListModel extends AbstractDisplayListModel {
        String[] columnNames;
        final ChangeListUI changeListUI;

        public DesignerChangeListModel(ChangeListUI ui) {
            super();
            changeListUI = ui;
            // Seven names, so getColumnCount reports seven columns, indices 0 through 6. The
            // entity column is headed "File" and the node column "Node".
            columnNames =
                new String[] {
                    BaseTable.NO_COLUMN_NAME,
                    "Date",
                    "Author",
                    "Status",
                    "Description",
                    "File",
                    "Node" };
        }

        /**
         * @see com.ixnodor.transform.swing.table.AbstractDisplayListModel#getDefaultColumn()
         */
        @Override
        protected int getDefaultColumn() {
            // The node column is reported as the model's default column.
            return NODE_COLUMN;
        }

        public int getColumnCount() {
            return columnNames.length;
        }

        public boolean isCellEditable(int rowIndex, int columnIndex) {
            DesignerChange element = (DesignerChange) getElement(rowIndex);
            return true;
        }

        /**
         * @see javax.swing.table.TableModel#getColumnName(int)
         */
        public String getColumnName(int columnIndex) {
            return columnNames[columnIndex];
        }

        /**
        * @see javax.swing.table.TableModel#getColumnClass(int)
        */
        public Class getColumnClass(int columnIndex) {
            if (columnIndex == STATUS_COLUMN) {
                return String.class;
            } else if (columnIndex == CREATOR_COLUMN) {
                return String.class;
            } else if (columnIndex == EMPTY_COLUMN) {
                return Icon.class;
            }
            return String.class;
        }

        /**
         * Returns the shared marker icon when the change refers to the element currently selected
         * in the explorer, and null otherwise, which leaves the first cell blank.
         */
        Icon getIsCurrentIcon(DesignerChange task) {
            if (task.getDesignElementReference().equals(
                changeListUI
                    .application
                    .getMainWindow()
                    .getExplorerWindow()
                    .getSelectedElement())) {
                return changeListUI.activeDesignElmIcon;
            }
            return null;
        }

        public Object getValueAt(Object toDisplay, int columnIndex) {
            if (toDisplay instanceof DesignerChange) {
                DesignerChange task = (DesignerChange) toDisplay;
                switch (columnIndex) {
                    case EMPTY_COLUMN :
                        return getIsCurrentIcon(task);
                    case DATE_COLUMN :
                        return task.getDate();
                    case CREATOR_COLUMN :
                        return task.getTaskCreator();
                    case STATUS_COLUMN :
                        return task.getStatus();
                    case MESSAGE_COLUMN :
                        return task.getMessage();
                    case ENTITY_COLUMN :
                        return task.getEntityName();
                    case NODE_COLUMN :
                        return task.getNodeName();
                    case LOCATION_COLUMN :
                        return task.getLocationString();
                }
            }
            // Elements that are not DesignerChange instances, and column indices outside the
            // switch, display as an empty string.
            return "";
        }

        public void setValueAt(Object val, int rowIndex, int columnIndex) {
            // The top-level node is reported modified before the value is written, and for every
            // column, including those whose case ignores the value.
            changeListUI.fireNodeModified();
            DesignerChange task = (DesignerChange) getElement(rowIndex);

            switch (columnIndex) {
                case EMPTY_COLUMN :
                    break;
                case DATE_COLUMN :
                    break;
                case CREATOR_COLUMN :
                    task.setTaskCreator((String) val);
                    break;
                case STATUS_COLUMN :
                    task.setStatus((ChangeStatus) val);
                    break;
                case MESSAGE_COLUMN :
                    task.setMessage((String) val);
                    break;
                case ENTITY_COLUMN :
                    break;
                case NODE_COLUMN :
                    break;
                case LOCATION_COLUMN :
                    break;
            }
        }

    }

    /**
     * Does nothing until setChangeList has supplied a top-level node. After that, each call tells
     * the main window that this node was modified.
     */
    final void fireNodeModified() {
        if (this.topLevelNode != null) {
            application.getMainWindow().fireDesignElementModified(this.topLevelNode);
        }
    }
}
