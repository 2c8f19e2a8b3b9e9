/*
 * Swing panel that keeps the designer's breakpoints in a table and mirrors the enabled ones into a
 * running debugger. User actions such as add, toggle, delete and the Enabled checkbox change the
 * table's display list first. Each affected BreakpointItem is then turned into a runtime
 * Breakpoint through createBreakpoint and pushed to, or removed from, the Debugger when one is
 * attached. setDebugger attaches a debugger and pushes every enabled item. After onDebugCompleted,
 * list edits no longer reach any runtime. After each edit the open design element UI is recomputed
 * or repainted, and the root given to setBreakpointList is reported as modified.
 */
package com.ixnodor.transform.design.ui.debug;

import com.ixnodor.transform.design.BaseMappingRules;
import com.ixnodor.transform.design.DesignerElementReference;
import com.ixnodor.transform.design.FieldsFormat;
import com.ixnodor.transform.design.FieldsValidationRules;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.MessageMapping;
import com.ixnodor.transform.design.NormalizedFormat;
import com.ixnodor.transform.design.ProcessingRules;
import com.ixnodor.transform.design.RuntimeLocation;
import com.ixnodor.transform.design.ServiceElement;
import com.ixnodor.transform.design.ValidationRules;
import com.ixnodor.transform.design.app.ext.DesignElementSelectionListener;
import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.design.app.ext.IExplorerWindow;
import com.ixnodor.transform.design.app.ext.IMainWindow;
import com.ixnodor.transform.design.debug.BreakpointItem;
import com.ixnodor.transform.design.function.FormulaFunctionDef;
import com.ixnodor.transform.design.ui.DesignElementUI;
import com.ixnodor.transform.design.ui.DesignerMessageHelper;
import com.ixnodor.transform.design.ui.IDesignElementUI;
import com.ixnodor.transform.runtime.vm.VMEventType;
import com.ixnodor.transform.runtime.vm.debugger.Breakpoint;
import com.ixnodor.transform.runtime.vm.debugger.Debugger;
import com.ixnodor.transform.swing.ActionToolBar;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.SimpleLineBorder;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.help.HelpManager;
import com.ixnodor.transform.swing.table.AbstractDisplayListModel;
import com.ixnodor.transform.swing.table.AbstractDisplayListPanel;
import com.ixnodor.transform.swing.table.BaseTable;
import com.ixnodor.transform.swing.table.HyperLinkCellRenderer;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;

public class BreakPointsListUI extends JPanel {

    /**
     * Table panel with one BreakpointItem per row. It performs the list edits, while the outer
     * class handles debugger sync and navigation.
     */
    class BreakpointsTablePanel extends AbstractDisplayListPanel {

        /**
         * initTable runs here, so the outer mainWindow field must already be set when this panel
         * is built.
         */
        public BreakpointsTablePanel() {
            displayListTable.showLines();
            displayListTable.getScrollPane().setBorder(SwingUtils.EMPTY_BORDER);
            initTable();
        }

        /**
         * Supplies the five-column breakpoint model for this panel's table.
         */
        protected AbstractDisplayListModel createModel() {
            return new BreakpointListModel();
        }

        /**
         * Sets column widths by the column constants, makes the node column a hyperlink, and wires
         * double click, the context menu and design element selection changes to the table.
         */
        protected void initTable() {
            displayListTable.getColumnModel().getColumn(BreakPointsListUI.EMPTY_COLUMN).setMaxWidth(BaseTable.EMPTY_COLUMN_WIDTH);
            displayListTable.getColumnModel().getColumn(BreakPointsListUI.ENABLED_COLUMN).setMaxWidth(80);
            displayListTable.getColumnModel().getColumn(BreakPointsListUI.ENTITY_COLUMN).setPreferredWidth(125);
            displayListTable.getColumnModel().getColumn(BreakPointsListUI.NODE_COLUMN).setPreferredWidth(175);
            displayListTable.getColumnModel().getColumn(BreakPointsListUI.LOCATION_COLUMN).setPreferredWidth(135);

            enableHyperLink(BreakPointsListUI.NODE_COLUMN);
            displayListTable.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    // Only a double click jumps; selectMessage(int) ignores the -1 row reported
                    // when nothing is selected.
                    if (e.getClickCount() == 2) {
                        selectMessage(displayListTable.getSelectedRow());
                    }
                }
            });

            // Any change of the selected design element re-fires the table data, so every row is
            // redrawn.
            mainWindow.addDesignElementSelectionListener(new DesignElementSelectionListener() {
                public void selectionChanged(IDesignElement elm) {
                    getModel().fireTableDataChanged();
                }
            });
            
            displayListTable.addContextMenuAction(new ExtendedAction("Jump to Location", null) {
                public void actionPerformed(ActionEvent event) {
                    selectMessage(displayListTable.getSelectedRow());
                }
            });            
        }
        
        /**
         * The hyperlink column shows the icon the main window gives for the class of the item's
         * referenced element. Every row is cast to BreakpointItem here.
         */
        protected HyperLinkCellRenderer createHyperLinkRenderer() {
            return new HyperLinkCellRenderer(displayListTable) {
                protected Icon getDisplayIcon(JTable table,Object value,int row,int col) {
                    Object obj = getTableRowElement(row);
                    BreakpointItem mes = (BreakpointItem)obj;
                    Icon icon = mainWindow.getIcon(mes.getDesignElementReference().getElementClass());
                   return icon;
                }
            };
        }
        
        /**
         * Appends a breakpoint for the current editor location, selects it and pushes it to the
         * debugger. Unlike toggleCurrentLocation it does not look for an equal item, so repeating
         * the call adds duplicate rows. A null item (no allowed selection or no open editor) only
         * beeps.
         */
        void addCurrentLocation() {
            BreakpointItem breakpointItem = createCurrentLocationBreakpoint();
            if( breakpointItem == null ) {
                beep();
                return;
            }
            List displayList = getDisplayList();
            displayList.add(breakpointItem);
            // The list is set back so the table model sees the change. The new row is last, so
            // size()-1 selects it.
            setDisplayList(displayList,null);
            displayListTable.selectRow(displayList.size()-1);
            addBreakpointToDebugger(breakpointItem);
            refreshCurrentUI(application.getMainWindow());
        }

        private void beep() {
            getToolkit().beep();
        }
        
        /**
         * Removes the item equal to the current location if the list has one; otherwise it adds
         * that item as addCurrentLocation does.
         */
        public void toggleCurrentLocation() {
            BreakpointItem breakpointItem = createCurrentLocationBreakpoint();
            if( breakpointItem == null ) {
                beep();
                return;
            }
            List displayList = getDisplayList();
            BreakpointItem existingBreakpoint = findBreakpoint(breakpointItem);
            if( existingBreakpoint != null ) {
                // The list's own instance is removed from the table. The debugger removal uses the
                // freshly built equal item, because the runtime Breakpoint is rebuilt from the
                // item in either case.
                displayList.remove(existingBreakpoint);
                setDisplayList(displayList,null);
                removeBreakpointFromDebugger(breakpointItem);
            } else {
                displayList.add(breakpointItem);
                setDisplayList(displayList,null);
                displayListTable.selectRow(displayList.size()-1);
                addBreakpointToDebugger(breakpointItem);
            }
            refreshCurrentUI(application.getMainWindow());
        }
        
        /**
         * Ends editing first so the selection and checkbox states are settled. It then removes the
         * runtime breakpoints of the selected items and drops those rows from the list.
         */
        public void deleteBreakpoint() {
            displayListTable.stopEditing();
            List selectedElements = getSelectedElements();
            removeAllBreakpointsFromDebugger(selectedElements);
            List displayList = getDisplayList();
            displayList.removeAll(selectedElements);
            setDisplayList(displayList,null);
            refreshCurrentUI(application.getMainWindow());
        }

        public void stopEditing() {
            displayListTable.stopEditing();
        }

        /**
         * Clicking a node link jumps to the breakpoint's location, the same as a double click.
         */
        protected void onHyperLinkClicked(Object elm, int column) {
            selectMessage((BreakpointItem)elm);
        }        
        
        public JTable getDisplayListTable() {
            return displayListTable;
        }
        
        /**
         * Maps each BreakpointItem to the columns fixed by the outer constants. The header array
         * order must match those indexes.
         */
        public class BreakpointListModel extends AbstractDisplayListModel {

            String[] columnNames = { 
                BaseTable.NO_COLUMN_NAME,
                "Enabled",
                "File",
                "Node",
                "Location"
            };

            protected int getDefaultColumn() {
                return NODE_COLUMN;
            }
            
            public int getColumnCount() {
                return columnNames.length;
            }

            /**
             * Only the Enabled checkbox can be edited, so setValueAt only handles that column.
             */
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                if( columnIndex == ENABLED_COLUMN ) return true;
                return false;
            }

            public String getColumnName(int columnIndex) {
                return columnNames[columnIndex];
            }

            public Class getColumnClass(int columnIndex) {
                if( columnIndex == ENABLED_COLUMN ) {
                    return Boolean.class;
                }
                if( columnIndex == EMPTY_COLUMN ) {
                    return Icon.class;
                }
                return String.class;
            }

            public Object getValueAt(Object toDisplay,int columnIndex) {
                // A row that is not a BreakpointItem shows empty text in every column.
                if( !(toDisplay instanceof BreakpointItem) ) return "";
                BreakpointItem breakpoint = (BreakpointItem) toDisplay;
                switch (columnIndex) {
                    case EMPTY_COLUMN:
                        // The empty first column carries no value of its own.
                        return null;
                    case ENABLED_COLUMN:
                        return breakpoint.isEnabled() ? Boolean.TRUE : Boolean.FALSE;
                    case ENTITY_COLUMN:
                        return breakpoint.getEntityName();
                    case NODE_COLUMN: {
                        return breakpoint.getNodeName();
                    }
                    case LOCATION_COLUMN: {
                        String locationString = breakpoint.getLocationString();
                        return locationString;
                    }
                }
                return "";
            }

            /**
             * Stores the new checkbox value on the item, then lets the outer class add or remove
             * the runtime breakpoint. If the value did not change, nothing further happens there.
             */
            public void setValueAt(Object toDisplay, Object value, int columnIndex) {
                switch (columnIndex) {
                    case ENABLED_COLUMN: {
                        BreakpointItem breakpoint = (BreakpointItem)toDisplay;
                        boolean newValue = ((Boolean) value).booleanValue();
                        boolean oldValue = breakpoint.isEnabled();
                        breakpoint.setEnabled(newValue);
                        breakpointEnableDisableChanged(breakpoint,oldValue,newValue);
                    }
                }
            }
        }

    }

    protected static Log log = LogFactory.getLog(BreakPointsListUI.class);
    
    /**
     * Column indexes shared by the table setup, the model and the editing rules.
     */
    private static final int EMPTY_COLUMN = 0;
    private static final int ENABLED_COLUMN = 1;
    private static final int ENTITY_COLUMN = 2;
    private static final int NODE_COLUMN = 3;
    private static final int LOCATION_COLUMN = 4;
    
    IMainWindow mainWindow;
    private IApplication application;
    BreakpointsTablePanel breakpointsTablePanel;
    ActionToolBar actionToolBar = new ActionToolBar(SwingConstants.VERTICAL);    
    /**
     * Attached runtime debugger. It is null when no debug session is active, and then every add
     * and remove below does nothing.
     */
    private Debugger debugger;
    private static final Color BREAK_POINT_CLR = new Color(255, 200, 200);
    /**
     * Element that owns the breakpoint list. setBreakpointList sets it, and it is reported as
     * modified after each edit; it is null until then.
     */
    private IDesignElement root;
    
    public BreakPointsListUI(IApplication application) {
        this.application = application;
        // mainWindow is assigned before the table panel is created, because the panel's initTable
        // registers a listener on it.
        this.mainWindow = application.getMainWindow();
        breakpointsTablePanel = new BreakpointsTablePanel();
        setLayout(new BorderLayout());
        add(breakpointsTablePanel, BorderLayout.CENTER);
        add(actionToolBar, BorderLayout.WEST);

        actionToolBar.setBorder(new SimpleLineBorder(SimpleLineBorder.RIGHT,SwingUtils.getBorderLineColor()));
        HelpManager.setHelpIdString(this, "Breakpoints");
    }

    /**
     * Linear search by equals that returns the instance held in the list, or null if no item
     * matches.
     */
    private BreakpointItem findBreakpoint(BreakpointItem breakpointItem) {
        List displayList = getDisplayList();
        for (int i=0; i<displayList.size(); i++) {
            BreakpointItem item = (BreakpointItem) displayList.get(i);
            if( item.equals(breakpointItem) ) {
                return item;
            }
        }
        return null;
    }

    private List getDisplayList() {
        return breakpointsTablePanel.getDisplayList();
    }

    /**
     * Called after the item's enabled flag has been set. Enabling pushes a runtime breakpoint and
     * disabling removes one. Only a repaint follows, without the recompute that list edits
     * trigger.
     */
    void breakpointEnableDisableChanged(BreakpointItem breakpoint,boolean oldValue,boolean newValue) {
        if( oldValue != newValue ) {
            if( newValue ) {
                addBreakpointToDebugger(breakpoint);
            } else {
                removeBreakpointFromDebugger(breakpoint);
            }
            repaintCurrentUI(application.getMainWindow());
        }
    }
    
    /**
     * Builds an item from the explorer's selected element and the location reported by the open
     * design element UI. Returns null when nothing is selected, when the element cannot take
     * breakpoints, or when no design element UI is open.
     */
    BreakpointItem createCurrentLocationBreakpoint() {
        // Ends any cell edit in progress before the callers read or change the list.
        breakpointsTablePanel.stopEditing();
        IExplorerWindow explorer = application.getMainWindow().getExplorerWindow();
        IDesignElement selectedElement = explorer.getSelectedElement();
        if( selectedElement == null || !canSetBreakpoint(selectedElement) ) {
            return null;
        }
        
        IDesignElementUI currentUI = mainWindow.getDesignElementWindow().getDesignElementUI();
        if( currentUI != null ) {
            Object location = currentUI.getCurrentLocation();
            BreakpointItem breakpointItem = new BreakpointItem(selectedElement,location);
            return breakpointItem;
        }
        return null;
    }

    /**
     * Breakpoints are allowed on elements for which getAncestorElement finds a ServiceElement, and
     * on formula functions outside one. Everything else is rejected.
     */
    boolean canSetBreakpoint(IDesignElement selectedElement) {
        IDesignElement serviceElement = selectedElement.getAncestorElement(ServiceElement.class);
        if( serviceElement == null ) {
            if( !(selectedElement instanceof FormulaFunctionDef) ) return false;
        }
        return true;
    }

    /**
     * Recomputes and repaints the open editor only when it is a DesignElementUI. Any exception is
     * caught and dropped, so callers never see a refresh failure.
     */
    public static void refreshCurrentUI(IMainWindow mainWindow) {
        try {
            IDesignElementUI currentUI = mainWindow.getDesignElementWindow().getDesignElementUI();
            if( currentUI instanceof DesignElementUI ) {
                DesignElementUI designElementUI = (DesignElementUI)currentUI;
                designElementUI.recomputeTask();
                repaintCurrentUI(mainWindow);
            }
        } catch( Exception e ) {
        }
    }

    /**
     * A lighter step than refreshCurrentUI: it revalidates and repaints without calling
     * recomputeTask.
     */
    private static void repaintCurrentUI(IMainWindow mainWindow) {
        IDesignElementUI currentUI = mainWindow.getDesignElementWindow().getDesignElementUI();
        if( currentUI instanceof DesignElementUI ) {
            DesignElementUI designElementUI = (DesignElementUI)currentUI;
            designElementUI.revalidate();
            designElementUI.repaint();
        }
    }

    /**
     * Replaces the list wholesale without touching the debugger. A debugger attached later picks
     * the items up in setDebugger.
     */
    public void setBreakpointList(IDesignElement root,List breakpointList) {
        this.root = root;
        breakpointsTablePanel.setDisplayList(breakpointList,null);
    }

    /**
     * Empties the table but leaves root as it was, so later edits still report that root as
     * modified.
     */
    public void clearBreakpointList() {
        breakpointsTablePanel.setDisplayList(new ArrayList(),null);
    }


    public List getBreakpointList() {
        return getDisplayList();
    }

    /**
     * Filters by equality with a DesignerElementReference built from elm, so every breakpoint on
     * that element is returned whatever its location. The result is a new list.
     */
    public List getBreakpoints(IDesignElement elm) {
        DesignerElementReference ref = new DesignerElementReference(elm);
        List breaks = getBreakpointList();
        List elmBreakpoints = new ArrayList();
        for( int i=0; i<breaks.size(); i++ ) {
            BreakpointItem task = (BreakpointItem)breaks.get(i);
            if( task.getDesignElementReference().equals(ref) ) {
                elmBreakpoints.add(task);
            }
        }
        return elmBreakpoints;
    }
    
    /**
     * Attaching pushes every enabled item at once. Items whose element cannot be resolved are
     * logged and skipped.
     */
    public void setDebugger(Debugger debugger) {
        this.debugger = debugger;
        addAllBreakpoints();
    }
    
    /**
     * After this, list edits change only the table; a later setDebugger resends the current list.
     */
    public void onDebugCompleted() {
        debugger = null;
    }
    
    private void addAllBreakpoints() {
        List list = getBreakpointList();
        for( int i=0; i<list.size(); i++ ) {
            BreakpointItem breakpoint = (BreakpointItem)list.get(i);
            addBreakpointToDebugger(breakpoint);
        }
    }

    /**
     * Turns an item into a runtime Breakpoint by resolving its reference with openDesignElement.
     * The entity and operation come from the element kind: message flow gives run, mapping rules
     * give map, validation gives validate, processing rules give processing, formats give parse,
     * and formula functions use the Functions entity. Returns null when the element cannot be
     * opened or fits none of these kinds.
     */
    private Breakpoint createBreakpoint(BreakpointItem breakpoint) {
        IDesignElement element = application.getMainWindow().openDesignElement(breakpoint.getDesignElementReference(),
                breakpoint.getLocationString(),
                breakpoint.getProperty());
        if( element == null ) return null;

        String locationString = breakpoint.getLocationString();
        // Message flows are recognised by a class name that contains MessageFlow, not by type.
        if( element.getClass().getName().indexOf("MessageFlow") != -1 ) {
            String flowName = element.getName();
            return createBreakPoint(flowName,"run",locationString);                
        } else if( element instanceof BaseMappingRules ) {
            IDesignElement parent = element.getParent();
            if( parent instanceof MessageMapping ) {
                MessageMapping mapping = (MessageMapping)parent;
                String mappingName = mapping.getName();
                return createBreakPoint(mappingName,"map",locationString);
            }
        } else if( element instanceof ValidationRules || element instanceof FieldsValidationRules ) {
            // A validation node may sit more than one level below its message, so the enclosing
            // IMessage is searched for upward.
            IDesignElement parent = getMessageFromValidationNode(element);
            String messageName = parent.getName();
            return createBreakPoint(messageName,"validate",locationString);
        } else if( element instanceof ProcessingRules ) {
            IDesignElement parent = element.getParent();
            String messageName = parent.getName();
            return createBreakPoint(messageName,"processing",locationString);
        } else if( element instanceof FieldsFormat || element instanceof NormalizedFormat ) {
            // Format nodes use the name of the nearest IMessage ancestor as the entity.
            IDesignElement message = element.getAncestorElement(IMessage.class);
            String messageName = message.getName();
            Breakpoint bkPoint = createBreakPoint(messageName, "parse", locationString);                
            return bkPoint;
        } else if( element instanceof FormulaFunctionDef ) {
            FormulaFunctionDef function = (FormulaFunctionDef)element;          
            String funcName = function.getName();
            // A location with no dot becomes a sub-location of the function itself. For function f
            // and location x this gives location f, sub-location x and a SUB_STATEMENT event. A
            // dotted location goes whole into the location and gives STATEMENT. A null location
            // takes the else branch and yields OPERATION_ENTERED.
            if( locationString != null && locationString.indexOf('.') == -1 ) {
                return createBreakPoint("Functions",funcName,funcName,locationString);
            } else {
                return createBreakPoint("Functions", funcName, locationString, (String) null);
            }
        }
        return null;
    }

    /**
     * A null location breaks on entry to the operation; any other location breaks on that
     * statement. For example, a ProcessingRules item with no location under message Order gives
     * OPERATION_ENTERED for entity Order and operation processing.
     */
    private Breakpoint createBreakPoint(String entityName, String operation, String location) {
        Breakpoint breakpoint;
        if(location == null){
            breakpoint = new Breakpoint(VMEventType.OPERATION_ENTERED, entityName,operation);
        } else {
            breakpoint = new Breakpoint(VMEventType.STATEMENT, entityName,operation);
            breakpoint.setLocation(location);                
        }
        return breakpoint;
    }

    /**
     * Like the string overload, but the sub-location is taken from a RuntimeLocation's name. A
     * non-null sub-location selects SUB_STATEMENT.
     */
    private Breakpoint createBreakPoint(String entityName, String operation, String location, RuntimeLocation subLocation) {
        Breakpoint breakpoint;
        if(location == null){
            breakpoint = new Breakpoint(VMEventType.OPERATION_ENTERED, entityName,operation);
        } else {
            VMEventType eventType = subLocation == null ? VMEventType.STATEMENT : VMEventType.SUB_STATEMENT;
            breakpoint = new Breakpoint(eventType, entityName,operation);
            breakpoint.setLocation(location);
            breakpoint.setSubLocation(subLocation == null ? null : subLocation.getLocationName());
        }
        return breakpoint;
    }

    /**
     * A non-null sub-location turns the statement event into SUB_STATEMENT. When the location is
     * null, the sub-location is ignored.
     */
    private Breakpoint createBreakPoint(String entityName, String operation, String location, String subLocation) {
        Breakpoint breakpoint;
        if(location == null){
            breakpoint = new Breakpoint(VMEventType.OPERATION_ENTERED, entityName,operation);
        } else {
            VMEventType eventType = subLocation == null ? VMEventType.STATEMENT : VMEventType.SUB_STATEMENT;
            breakpoint = new Breakpoint(eventType, entityName,operation);
            breakpoint.setLocation(location);
            breakpoint.setSubLocation(subLocation);
        }
        return breakpoint;
    }
    
    /**
     * Walks up from the node's parent and returns the first IMessage, or null once the top is
     * reached.
     */
    private IDesignElement getMessageFromValidationNode(IDesignElement val) {
        IDesignElement parent = val.getParent();
        while( parent != null ) {
            if( parent instanceof IMessage ) return parent;
            parent = parent.getParent();
        }
        return null;
    }

    private void removeAllBreakpointsFromDebugger(List selectedElements) {
        if( debugger == null ) return;
        
        for( int i=0; i<selectedElements.size(); i++ ) {
            BreakpointItem breakpointItem = (BreakpointItem)selectedElements.get(i);
            removeBreakpointFromDebugger(breakpointItem);
        }
    }
    
    /**
     * Rebuilds the runtime Breakpoint from the item and asks the debugger to remove it. Items that
     * resolve to no Breakpoint are skipped, and RemoteException is only printed.
     */
    private void removeBreakpointFromDebugger(BreakpointItem breakpointItem) {
        if( debugger == null ) return;
        
        try {
            Breakpoint breakpoint = createBreakpoint(breakpointItem);
            if( breakpoint != null ) {
                debugger.removeBreakPoint(breakpoint);
            }
        } catch( RemoteException e ) {
            e.printStackTrace();
        }
    }

    /**
     * Disabled items are never pushed. Enabled items that resolve to no Breakpoint are logged as
     * errors instead of being passed to the debugger.
     */
    private void addBreakpointToDebugger(BreakpointItem breakpointItem) {
        if( debugger == null ) return;
        
        try {
            if( breakpointItem.isEnabled() ) {
                Breakpoint breakpoint = createBreakpoint(breakpointItem);
                if( breakpoint != null ) {
                    debugger.addBreakPoint(breakpoint);
                } else {
                    log.error("Unable to set breakpoint for "+breakpointItem);
                }
            }
        } catch( RemoteException e ) {
            e.printStackTrace();
        }
    }

    /**
     * Converts a RuntimeLocation to its name and delegates to the string overload; a null location
     * yields an operation-entry breakpoint.
     */
    private Breakpoint createBreakPoint(String entity, String operation, RuntimeLocation location) {
        return createBreakPoint(entity, operation, location == null ? null : location.getLocationName());
    }

    /**
     * -1 means no selected row and is ignored.
     */
    void selectMessage(int row) {
        if( row != -1 ) {
            selectMessage(
                 (BreakpointItem)breakpointsTablePanel.getTableRowElement(row));
        }
    }

    /**
     * Highlights the item's location in the designer with the pale red breakpoint colour and shows
     * its message text in the status bar.
     */
    void selectMessage(BreakpointItem message) {
        DesignerMessageHelper.highlightMessage(message,application,BREAK_POINT_CLR);
        mainWindow.setStatusText(message.getMessage());
    }

    public Component getPrimaryComponent() {
        return breakpointsTablePanel.getDisplayListTable();
    }

    /**
     * Each public edit fires a modification of root after the panel step, even when that step only
     * beeped.
     */
    public void addCurrentLocation() {
        breakpointsTablePanel.addCurrentLocation();
        fireModified();
    }

    public void toggleCurrentLocation() {
        breakpointsTablePanel.toggleCurrentLocation();
        fireModified();
    }

    public void deleteBreakpoint() {
        breakpointsTablePanel.deleteBreakpoint();
        fireModified();
    }

    /**
     * Does nothing until setBreakpointList has supplied a root.
     */
    private void fireModified() {
        if( root != null ) {
            application.getMainWindow().fireDesignElementModified(root);
        }
    }

    /**
     * Added actions appear on the vertical toolbar to the left of the table.
     */
    public void addToolBarAction(ExtendedAction action) {
        actionToolBar.addToolBarAction(action);
    }
}
