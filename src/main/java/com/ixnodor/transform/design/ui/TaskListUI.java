/*
 * Shows designer tasks (errors, warnings and info) in a table and lets the user jump to the design
 * element each task refers to. setTaskList stores a task list, hands its tasks to the inherited
 * display-list machinery, refits row heights and writes per-type totals into the names of the
 * three toggle actions. The toggles' selected state is read by TaskFilter, and each toggle
 * re-submits the current list to setDisplayList. DesignerTaskListModel maps each task to nine
 * columns using index constants that are shared with initTable. A double-click, the Open Location
 * action and a click on the Node link all end in selectTask(DesignerTask).
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.DesignerElementReference;
import com.ixnodor.transform.design.DesignerMessage;
import com.ixnodor.transform.design.DesignerTask;
import com.ixnodor.transform.design.DesignerTaskList;
import com.ixnodor.transform.design.DesignerTaskListImpl;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.app.ext.DesignElementSelectionListener;
import com.ixnodor.transform.design.app.ext.IWindow;
import com.ixnodor.transform.design.app.ext.IWindowGroup;
import com.ixnodor.transform.swing.ActionToolBar;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.SimpleLineBorder;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.help.HelpManager;
import com.ixnodor.transform.swing.icon.ToolTipIcon;
import com.ixnodor.transform.swing.table.AbstractDisplayListModel;
import com.ixnodor.transform.swing.table.AbstractDisplayListPanel;
import com.ixnodor.transform.swing.table.BaseTable;
import com.ixnodor.transform.swing.table.HyperLinkCellRenderer;
import com.ixnodor.transform.swing.table.IconLabelRenderer;
import com.ixnodor.transform.swing.table.MultiLineTextCellRenderer;
import com.ixnodor.transform.swing.table.RowFilter;
import com.ixnodor.transform.swing.table.RowTableModel;
import com.ixnodor.transform.swing.table.TableColumnInfo;
import com.ixnodor.transform.swing.table.TableSupport;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.TransferHandler;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableColumn;

public class TaskListUI extends AbstractDisplayListPanel implements IWindow {
    /**
     * Column indices 0 to 8 must stay in the same order as columnNames in DesignerTaskListModel,
     * because initTable, getValueAt and getColumnClass all address columns by these numbers.
     * EMPTY_COLUMN holds the marker icon for tasks in the active node.
     */
    private static final int EMPTY_COLUMN = 0;
    private static final int TASK_TYPE_COLUMN = 1;
    private static final int CREATOR_COLUMN = 2;
    private static final int MESSAGE_COLUMN = 3;
    private static final int TASK_CODE_COLUMN = 4;
    private static final int ENTITY_COLUMN = 5;
    private static final int NODE_COLUMN = 6;
    private static final int LOCATION_COLUMN = 7;
    private static final int PROPERTY_COLUMN = 8;


    /**
     * Host component that the renderers, the model and selectTask rely on for element-class icons,
     * the explorer selection, the application and the status bar. It must be set before initTable
     * runs.
     */
    DesignerUIComponent component;
    /**
     * Icons are kept as fields so the model can read them through its taskListUI reference.
     * ToolTipIcon pairs each image with the tooltip text shown beside it.
     */
    Icon validateTaskIcon = new ToolTipIcon(ImageUtils.getImage("/images/validate.gif", this), "Validation Task");
    Icon userTaskIcon = new ToolTipIcon(ImageUtils.getImage("/images/user.gif", this), "User Task");
    Icon highPriorityIcon = new ToolTipIcon(ImageUtils.getImage("/images/highpriority.gif", this), "High Priority");
    Icon lowPriorityIcon = new ToolTipIcon(ImageUtils.getImage("/images/lowpriority.gif", this), "Low Priority");
    Icon normalPriorityIcon = new ToolTipIcon(ImageUtils.getImage("/images/normalpriority.gif", this), "Normal Priority");
    Icon activeDesignElmIcon = new ToolTipIcon(ImageUtils.getImage("/images/seltask.gif", this), "Tasks in active node");
    Icon errorIcon = new ToolTipIcon(ImageUtils.getImage("/images/errorstate.gif", this), "Error");
    Icon warningIcon = new ToolTipIcon(ImageUtils.getImage("/images/warningstate.gif", this), "Warning");
    Icon infoIcon = new ToolTipIcon(ImageUtils.getImage("/images/info.gif", this), "Info");

    /**
     * Window name returned by getWindowName.
     */
    public static final String TASKS = "Errors";

    /**
     * A default list is created here so that getTableObject and updateTaskList have a list to read
     * before setTaskList is first called.
     */
    private DesignerTaskList taskList = new DesignerTaskListImpl();
    ActionToolBar actionToolBar = new ActionToolBar(SwingConstants.VERTICAL);
    IWindowGroup windowGroup;

    /**
     * The order of steps matters. component is assigned first because initTable registers a
     * listener on it. The toggle actions are field initializers, so they already exist when
     * initToolBar and TaskFilter use them.
     */
    public TaskListUI(DesignerUIComponent component) {
        this.component = component;
        initTable();
        HelpManager.setHelpIdString(this, "Errors Window");
        displayListTable.showLines();
        displayListTable.getScrollPane().setBorder(new EmptyBorder(0, 0, 0, 0));
        // Dragging from the table exports the table's bean property called name.
        displayListTable.setTransferHandler(new TransferHandler("name"));
        displayListTable.setDragEnabled(true);
        // Single selection means getSelectedRow in selectCurrentLocation identifies exactly one
        // task.
        displayListTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        initToolBar();
        setFilter(new TaskFilter());
    }

    public Icon getIcon() {
        return ImageUtils.getImage("/images/errorlist.gif", this);
    }

    
    /**
     * goAction goes both on the vertical toolbar and in the table's context menu. The toolbar is
     * placed on the west side of the panel.
     */
    private void initToolBar() {
        actionToolBar.addToolBarAction(goAction);
        actionToolBar.addToolBarAction(null);
        actionToolBar.addToolBarAction(showErrors);        
        actionToolBar.addToolBarAction(showWarnings);
        actionToolBar.addToolBarAction(showInfos);
          
        actionToolBar.initToolbar();
        this.add(actionToolBar, BorderLayout.WEST);
        displayListTable.addContextMenuAction(goAction);
        
        initTool(actionToolBar);

    }
    
    /**
     * The second setBorder replaces the empty border with a single line on the right edge, which
     * separates the toolbar from the table.
     */
    private void initTool(ActionToolBar actionToolBar) {
        actionToolBar.initToolbar();
        actionToolBar.setBorder(new EmptyBorder(0, 0, 0, 0));
        actionToolBar.setMargin(new Insets(0, 0, 0, 0));
        actionToolBar.setButtonMargin(new Insets(1, 0, 1, 0));
        actionToolBar.setBorder(new SimpleLineBorder(SimpleLineBorder.RIGHT, SwingUtils.getBorderLineColor()));
    }
    
    public String getWindowName() {
        return TASKS;
    }

    public IWindowGroup getWindowGroup() {
        return windowGroup;
    }

    public void setWindowGroup(IWindowGroup windowGroup) {
        this.windowGroup = windowGroup;
    }

    public void showWindow(boolean b) {
        AbstractWindow.showWindow(this, b);
    }

    public Component getPrimaryComponent() {
        return displayListTable;
    }

    public String getWindowTitle(){
        return null;
    }
    
    /**
     * Finds the task behind a view row and asks component for the icon of the referenced element's
     * class. It ignores the cell value, and it assumes each row element is a DesignerTask with a
     * non-null element reference, because the cast and the call would throw otherwise.
     */
    static class NodeRenderer extends IconLabelRenderer {
        final TaskListUI taskListUI;

        NodeRenderer(TaskListUI ui) {
            taskListUI = ui;
        }

        protected Icon getDisplayIcon(JTable table, Object value, int row, int column) {
            Object obj = taskListUI.getTableRowElement(row);
            DesignerTask mes = (DesignerTask)obj;
            DesignerElementReference designElementReference = mes.getDesignElementReference();
            Icon icon = taskListUI.component.getIcon(designElementReference.getElementClass());
            return icon;
        }


    }

    /**
     * The base panel obtains its model here. Passing this panel lets the model reach the icons,
     * component and the current taskList.
     */
    protected AbstractDisplayListModel createModel() {
        return new DesignerTaskListModel(this);
    }
    
    /**
     * Accepts a task only when its type is ERROR, WARNING or INFO and the matching toggle is
     * selected, and rejects any other type. For example, with Show/Hide Warnings unselected, a
     * WARNING task is rejected while an ERROR task still passes.
     */
    class TaskFilter implements RowFilter {
        public boolean accept(Object obj) {
            DesignerTask task = (DesignerTask)obj;            
            int type = task.getType();
            if (    (type == DesignerTask.ERROR && showErrors.isSelected())
                    || (type == DesignerTask.WARNING && showWarnings.isSelected())
                    || (type == DesignerTask.INFO && showInfos.isSelected())) {
                return true;
            }
            return false;
        }
    }

    /**
     * The field is replaced first because recomputeTaskCount, updateTaskList and getTableObject
     * all read taskList.
     */
    public void setTaskList(DesignerTaskList taskList) {
        this.taskList = taskList;
        setDisplayList(taskList.getTasks(), null);
        TableSupport.resizeRowContentToFit(displayListTable);
        recomputeTaskCount();
    }

    /**
     * Counts across the full list rather than the filtered view, so the toggle names show totals
     * even for hidden categories. For example, 3 errors, 1 warning and no info give "Errors - 3",
     * "Warnings - 1" and "Info - 0". Types other than these three are not counted.
     */
    private void recomputeTaskCount() {
        int errors = 0;
        int infos = 0;
        int warnings = 0;
        
        List tasks = taskList.getTasks();
        for (int i = 0; i < tasks.size(); i++) {
            DesignerTask designerTask = (DesignerTask)tasks.get(i);
            if (designerTask.getType() == DesignerTask.ERROR) {
                errors++;
            } else if (designerTask.getType() == DesignerTask.WARNING) {
                warnings++;
            } else if (designerTask.getType() == DesignerTask.INFO) {
                infos++;
            }
        }
        
        showErrors.setName(new StringBuffer("Errors - ").append(errors).toString());
        showWarnings.setName(new StringBuffer("Warnings - ").append(warnings).toString());
        showInfos.setName(new StringBuffer("Info - ").append(infos).toString());
        
    }
    
    /**
     * Widths are set by column index, so these calls depend on the model already exposing all nine
     * columns. The type column is fixed at 20 pixels.
     */
    protected void initTable() {
        displayListTable.getColumnModel().getColumn(EMPTY_COLUMN).setMaxWidth(BaseTable.EMPTY_COLUMN_WIDTH);
        displayListTable.getColumnModel().getColumn(TASK_TYPE_COLUMN).setPreferredWidth(20);
        displayListTable.getColumnModel().getColumn(TASK_TYPE_COLUMN).setMaxWidth(20);
        displayListTable.getColumnModel().getColumn(CREATOR_COLUMN).setPreferredWidth(24);
        
        TableColumn messageColumn = displayListTable.getColumnModel().getColumn(MESSAGE_COLUMN);
        messageColumn.setPreferredWidth(350);
        messageColumn.setCellRenderer(new MultiLineTextCellRenderer());
        displayListTable.getColumnModel().getColumn(TASK_CODE_COLUMN).setPreferredWidth(70);
        displayListTable.getColumnModel().getColumn(ENTITY_COLUMN).setPreferredWidth(110);
        displayListTable.getColumnModel().getColumn(NODE_COLUMN).setPreferredWidth(150);
        displayListTable.getColumnModel().getColumn(LOCATION_COLUMN).setPreferredWidth(140);

        // Node cells are drawn as links, and clicking one ends in onHyperLinkClicked.
        enableHyperLink(NODE_COLUMN);
        displayListTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // A double-click acts on the currently selected row. The first click of the pair
                // has already selected it under single selection.
                if ( e.getClickCount() == 2) {
                    TaskListUI.this.selectCurrentLocation();
                }
            }
        });

        // The Creator and Code columns are hidden from view, but they keep their indices in the
        // model.
        hideColumn(CREATOR_COLUMN);
        hideColumn(TASK_CODE_COLUMN);
        // Whenever the explorer selection changes, every row is refreshed so that getIsCurrentIcon
        // moves the active-node marker to the tasks of the newly selected element.
        component.addDesignElementSelectionListener(new DesignElementSelectionListener() {
            public void selectionChanged(IDesignElement elm) {
                getModel().fireTableDataChanged();
            }
        });
    }
    
    /**
     * Node link cells show the icon of the referenced element's class. The row element is cast to
     * DesignerMessage, and its element reference must be non-null.
     */
    protected HyperLinkCellRenderer createHyperLinkRenderer() {
        return new HyperLinkCellRenderer(displayListTable) {
            protected Icon getDisplayIcon(JTable table, Object value, int row, int column) {
                Object obj = getTableRowElement(row);
                DesignerMessage mes = (DesignerMessage)obj;
                DesignerElementReference designElementReference = mes.getDesignElementReference();
                Icon icon = component.getIcon(designElementReference.getElementClass());
                return icon;
                
            }
        };
    }

    /**
     * getSelectedRow returns -1 when nothing is selected, and selectTask(int) ignores that value.
     */
    final void selectCurrentLocation() {
        selectTask(displayListTable.getSelectedRow());
    }

    protected void doSort() {
        super.doSort();
    }

    /**
     * The state key is "ColumnState" followed by the table's hashCode, so a table whose hashCode
     * is 12345 is stored under "ColumnState12345". restoreColumnSizes finds it again only for a
     * table with the same hashCode, such as the same instance.
     */
    public static void saveColumnSizes(JTable table, Object path, UIStateManager manager) {
        int code = table.hashCode();
        TableColumnInfo columnInfo = new TableColumnInfo(table);
        manager.setUIState(path, "ColumnState"+code, columnInfo);
    }

    /**
     * A null result means nothing was saved under this key, and the current sizes are then left as
     * they are.
     */
    public static void restoreColumnSizes(JTable table, Object path, UIStateManager manager) {
        int code = table.hashCode();
        TableColumnInfo columnInfo = (TableColumnInfo) manager.getUIState(path, "ColumnState"+code);
        if (columnInfo != null) {
            TableSupport.restoreColumnSizes(table, columnInfo);
        }
    }

    /**
     * The clicked row element is expected to be a DesignerTask.
     */
    protected void onHyperLinkClicked(Object o, int column) {
        selectTask((DesignerTask)o);
    }


    /**
     * Row -1 means no selection. Any other value is looked up through getTableRowElement.
     */
    void selectTask(int row) {
        if (row != -1) {
            selectTask((DesignerTask)getTableRowElement(row));        
        }
    }

    /**
     * DesignerMessageHelper navigates the application to the task's location, and the task message
     * is then shown in the status bar. The task must be non-null.
     */
    void selectTask(DesignerTask task) {
        DesignerMessageHelper.selectMessage(task, component.getApplication());
        component.setStatusText(task.getMessage());
    }

    /**
     * The instance initializer block runs at construction and attaches the help id. The same
     * action serves both the toolbar and the context menu.
     */
    ExtendedAction goAction = new ExtendedAction("Open Location", "/images/gotodef.gif") {
        {
            setHelpId("Open Location");
        }
        public void actionPerformed(ActionEvent e) {
            selectCurrentLocation();
        }
    };

    /**
     * The action is made a checked toggle and starts selected, so errors are visible at first.
     * TaskFilter reads isSelected, and recomputeTaskCount renames the action with its count.
     */
    ExtendedAction showErrors = new ExtendedAction("Show/Hide Errors", "/images/errorstate.gif") {
        {
            setHelpId("Show/Hide Errors");
            setChecked(true);
            setSelected(true);
        }

        public void actionPerformed(ActionEvent e) {
          showHideCategory();
        }
    };

    /**
     * Warnings toggle that starts selected. It works in the same way as showErrors.
     */
    ExtendedAction showWarnings = new ExtendedAction("Show/Hide Warnings", "/images/warningstate_big.gif") {
        {
            setHelpId("Show/Hide Warnings");
            setChecked(true);
            setSelected(true);
        }

        public void actionPerformed(ActionEvent e) {
          showHideCategory();
        }
    };

    /**
     * Info toggle that starts selected. It works in the same way as showErrors.
     */
    ExtendedAction showInfos = new ExtendedAction("Show/Hide Info", "/images/info.gif") {
        {
            setHelpId("Show/Hide Info");
            setChecked(true);
            setSelected(true);
        }

        public void actionPerformed(ActionEvent e) {
            showHideCategory();
        }
    };
    
    /**
     * Task counts are not recomputed here because the list itself has not changed, only which
     * categories are visible.
     */
    final void showHideCategory() {
        updateTaskList();        
    }
    
    /**
     * Re-sends the same tasks so the view is rebuilt under the current toggle state. Row heights
     * are then refitted because message cells use a multi-line renderer.
     */
    private void updateTaskList(){
        setDisplayList(taskList.getTasks(), null);
        TableSupport.resizeRowContentToFit(displayListTable);
    }

    /**
     * Table model whose getValueAt receives the row element itself rather than a row index. The
     * columnNames order matches the column constants.
     */
    public static class DesignerTaskListModel extends AbstractDisplayListModel implements RowTableModel {

        String[] columnNames;
        final TaskListUI taskListUI;
        
        public DesignerTaskListModel(TaskListUI ui) {
            taskListUI = ui;
            columnNames = new String[] {
                BaseTable.NO_COLUMN_NAME, "!", "[]", "Description", "Code", "File", "Node", "Location", "Property"
            };
        }

        protected int getDefaultColumn() {
            return NODE_COLUMN;
        }

        public int getColumnCount() {
            return columnNames.length;
        }

        /**
         * Every column of a user-created task reports as editable, but setValueAt writes back only
         * the message column.
         */
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            DesignerTask task = (DesignerTask)getElement(rowIndex);
            // only user-created tasks are editable
            if (task.getTaskCreator() == DesignerTask.USER_TASK) {
                return true;
            }
            return false;
        }

        public String getColumnName(int columnIndex) {
            return columnNames[columnIndex];
        }


        /**
         * The three icon-valued columns report Icon.class so the table renders their values as
         * images. Every other column reports String.class.
         */
        public Class getColumnClass(int columnIndex) {
            if (columnIndex == CREATOR_COLUMN) {
                return Icon.class;
            } else if (columnIndex == TASK_TYPE_COLUMN) {
                return Icon.class;
            } else if (columnIndex == EMPTY_COLUMN) {
                return Icon.class;
            }
            return String.class;
        }

        /**
         * Returns null for any other type, which leaves the cell empty.
         */
        Icon getTaskTypeIcon(DesignerTask mes) {
            if (mes.getType() == DesignerTask.WARNING) {
                return taskListUI.warningIcon;
            } else if (mes.getType() == DesignerTask.ERROR) {
                return taskListUI.errorIcon;
            }else if (mes.getType() == DesignerTask.INFO) {
                return taskListUI.infoIcon;
            }
            return null;
        }

        /**
         * Returns null for validation tasks whatever their priority, and also for priorities other
         * than HIGH, NORMAL and LOW.
         */
        Icon getPriorityIcon(DesignerTask task) {
            // validation tasks have no priority
            if (task.getTaskCreator() == DesignerTask.VALIDATE_TASK) {
                return null;
            } else if (task.getPriority() == DesignerTask.HIGH_PRIORITY) {
                return taskListUI.highPriorityIcon;
            } else if (task.getPriority() == DesignerTask.NORMAL_PRIORITY) {
                return taskListUI.normalPriorityIcon;
            } else if (task.getPriority() == DesignerTask.LOW_PRIORITY) {
                return taskListUI.lowPriorityIcon;
            }
            return null;
        }

        /**
         * Wraps the explorer's selected element in a new reference and compares it with the task's
         * reference using equals. It returns null when nothing is selected or the references
         * differ, and it runs for each EMPTY_COLUMN cell on every refresh.
         */
        Icon getIsCurrentIcon(DesignerTask task) {
            DesignerElementReference designElementReference = task.getDesignElementReference();
            IDesignElement selectedElement = taskListUI.component.getExplorer().getSelectedElement();
            if (selectedElement != null) {
                DesignerElementReference current = new DesignerElementReference(selectedElement);
                if (current.equals(designElementReference)) {
                    return taskListUI.activeDesignElmIcon;
                }
            }
            return null;
        }

        /**
         * All nine columns are handled for DesignerTask rows. Any other row object falls through
         * to the empty string.
         */
        public Object getValueAt(Object toDisplay, int columnIndex) {
            if (toDisplay instanceof DesignerTask) {
                DesignerTask task = (DesignerTask)toDisplay;
                switch (columnIndex) {
                case MESSAGE_COLUMN: {
                    return task.getMessage();
                }
                
                case CREATOR_COLUMN: {
                    return task.getTaskCreator() == DesignerTask.VALIDATE_TASK
                            ? taskListUI.validateTaskIcon : taskListUI.userTaskIcon;
                }
                case PROPERTY_COLUMN: {
                    String name = task.getProperty();
                    return name;
                }
                case TASK_CODE_COLUMN: {
                    return task.getCode();
                }
                case ENTITY_COLUMN: {
                    return task.getEntityName();
                }
                case NODE_COLUMN: {
                    return task.getNodeName();
                }
                case LOCATION_COLUMN: {
                    return task.getLocationString();
                }
                case TASK_TYPE_COLUMN: {
                    return getTaskTypeIcon(task);
                }
                case EMPTY_COLUMN:{
                    return getIsCurrentIcon(task);
                }
                }
            }
            return ""; 
        }

        /**
         * Only MESSAGE_COLUMN changes the task. The other listed columns do nothing, and unlisted
         * columns such as ENTITY_COLUMN are ignored in the same way.
         */
        public void setValueAt(Object val, int rowIndex, int columnIndex) {
            DesignerTask task = (DesignerTask) getElement(rowIndex);
            switch (columnIndex) {
                case MESSAGE_COLUMN:
                    task.setMessage((String)val);
                    break;
                case PROPERTY_COLUMN:
                    break;
                case CREATOR_COLUMN:
                    break;
                case TASK_CODE_COLUMN:
                    break;
                case TASK_TYPE_COLUMN:
                    break;
                case LOCATION_COLUMN:
                    break;
                case NODE_COLUMN:
                    break;
            }
        }
        
        /**
         * Reads the panel's field on each call, so it reflects the latest setTaskList.
         */
        public Object getTableObject() {
            return taskListUI.taskList;
        }

        public Object getRowObject(int row) {
            return (DesignerTask)getElement(row);
        }
    }


}
