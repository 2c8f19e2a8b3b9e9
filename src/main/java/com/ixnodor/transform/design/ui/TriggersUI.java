/*
 * Provides a Swing editor panel for a Triggers design element: the top half holds a toolbar and an
 * editable table of triggers (name, type, handler, condition, properties), and the bottom half
 * shows the element's normalized format under "Internal Format". The inner table model reads from
 * and writes to the Trigger objects directly, so cell edits change the element at once. Toolbar
 * buttons, the Delete key, the context menu and the table's add-item support all call the
 * onAdd/onRemove/onUp/onDown methods, which first commit any open cell edit, then change the
 * model, then reselect rows. setDesignElement binds the element and must run before the model can
 * serve rows. updateDesignElement saves column sizes and the selected row to the UI state manager,
 * keyed by the triggers object. The two find methods search type, handler and comment text,
 * wrapping around from the selected row.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.CommentInfo;
import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DesignerMessage;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.PropertiesDef;
import com.ixnodor.transform.design.PropertyDef;
import com.ixnodor.transform.design.Triggers;
import com.ixnodor.transform.design.eventhandler.EventHandlerInfo;
import com.ixnodor.transform.design.eventhandler.EventHandlersInfo;
import com.ixnodor.transform.design.serial.xml.EventHandlersInfoXML;
import com.ixnodor.transform.design.ui.find.FindProp;
import com.ixnodor.transform.design.ui.find.FindProperties;
import com.ixnodor.transform.design.ui.table.IDataFormatTableView;
import com.ixnodor.transform.design.ui.table.TableFormulaHelper;
import com.ixnodor.transform.design.ui.table.TableHelper;
import com.ixnodor.transform.swing.ActionToolBar;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.icon.ToolTipIcon;
import com.ixnodor.transform.swing.table.BaseTable;
import com.ixnodor.transform.swing.table.TableAnnotationModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.text.JTextComponent;

public class TriggersUI extends DesignElementUI implements FormulaDesignContextProvider
{
    /**
     * Passes the bound triggers and the normalized format view to the formula cell editor and
     * renderer of the condition column, which receive this panel as their provider in the
     * constructor.
     */
    @Override
    public FormulaDesignContext getFormulaDesignContext()
    {
        return new FormulaDesignContext(triggers, normalizedFormatTable.getDataFormatTableView());
    }
    /**
     * Table always exists.
     */
    BaseTable triggersTable = new BaseTable();
    ActionToolBar toolBar = new ActionToolBar();
    TriggersTableModel triggersModel = new TriggersTableModel();
    ExtendedAction upAction;
    ExtendedAction downAction;
    ExtendedAction addAction;
    ExtendedAction removeAction;
    JPanel triggerPanel = new JPanel();
    BorderLayout borderLayout1 = new BorderLayout();
    /**
     * A table to show normalized format.
     */
    TriggersNormalizedFormatTable normalizedFormatTable = new TriggersNormalizedFormatTable();

    /**
     * We are always going to show the combo box. No need to check for null.
     */
    JComboBox triggerTypeCombo = new JComboBox(); 
    
    /**
     * Stays null until setDesignElement runs; the same object backs the table model and is the key
     * for saved column sizes and selection.
     */
    Triggers triggers;

    /**
     * We are always going to show the combo box. No need to check for null.
     */
    JComboBox handlersComboBox = new JComboBox();
    /**
     * Built once in the constructor from the handler names that were read from XML at that time.
     */
    DefaultComboBoxModel handlersComboBoxModel;
    /**
     * If readEventHandlers fails, this stays null; the next step in the constructor then throws,
     * and the constructor's catch skips every later setup step.
     */
    EventHandlersInfo eventHandlersInfo;

    public TriggersUI()
    {
      // JTable creates its columns from the model when the model is set, so this must come before
      // the column lookups by index below.
      triggersTable.setModel(triggersModel);
      try
      {
        init();
        hookInputListeners();
        triggersTable.getColumnModel().getColumn(TriggersTableModel.EMPTY_COLUMN).setMaxWidth(20);
        TableHelper.initTable(triggersTable, true);
        TableHelper.initTable(normalizedFormatTable, false);

        triggersTable.enableColumnsSupport();
        normalizedFormatTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
        triggersTable.getColumnModel().getColumn(TriggersTableModel.TYPE_COLUMN).setCellEditor(new DefaultCellEditor(triggerTypeCombo));
        triggersTable.getColumnModel().getColumn(TriggersTableModel.CONDITION_COLUMN).setCellEditor(TableFormulaHelper.createFormulaCellEditor(TriggersUI.this));
        triggersTable.getColumnModel().getColumn(TriggersTableModel.CONDITION_COLUMN).setCellRenderer(TableFormulaHelper.createFormulaCellRenderer(TriggersUI.this));
        
        // Before the properties dialog opens, the editor merges in every property declared for the
        // row's handler class, so the user sees an empty entry for each one; setValueAt later
        // removes the entries that are still empty.
        triggersTable.getColumnModel().getColumn(TriggersTableModel.PROPERTIES_COLUMN).setCellEditor(new PropertyCellEditor()
        {
            @Override
            public void onButtonClicked() {
                int row = triggersTable.getSelectedRow();
                String handlerClass = triggersModel.getHandlerClass(row);
                fixPropertiesDef(handlerClass, props);            
                super.onButtonClicked();
            }
        });
        
        // The handler names must be loaded before the handler combo model is built from them.
        readEventHandlers();
        Set handlerNames = eventHandlersInfo.getEventHandlerNames();
        // Editable, so a handler class that is not in the loaded list can still be typed in.
        handlersComboBox.setEditable(true);
        handlersComboBoxModel = new DefaultComboBoxModel(handlerNames.toArray());
        handlersComboBox.setModel(handlersComboBoxModel);
        triggersTable.getColumnModel().getColumn(TriggersTableModel.CLASS_COLUMN).setCellEditor(new DefaultCellEditor(handlersComboBox));        
        initAddItemSupport(triggersTable);
        TableHelper.initAutoResizeSupport(triggersTable);
        TableHelper.initAutoResizeSupport(normalizedFormatTable);
        triggersTable.enableContextMenuSupport();
        triggersTable.enableCommentSupport(TriggersTableModel.EMPTY_COLUMN);

        initContextMenuActions();
      }
      catch(Exception ex)
      {
        log.debug("Stack Trace : " + ex.getMessage(), ex);
      }
    }
    
    /**
     * Stops editing first so a pending cell value goes to its own trigger before the selection
     * moves. The row is found by object identity. Returns false for a location that is not a
     * Trigger, or for a trigger that is not in the current element.
     */
    public boolean selectLocation(Object location, String property)
    {
      if(location instanceof Triggers.Trigger)
      {
        stopEditing();
        int row = triggersModel.getTriggerRow((Triggers.Trigger)location);
        if(row != -1)
        {
          triggersTable.setRowSelectionInterval(row, row);
          triggersTable.makeVisible(row);
          // We will return true if we are able to select the location
          return true;
        }
      }
      // We will return false if we could not select location
      return false;
    }

    public Insets getInsets()
    {
      return DEFAULT_INSETS;
    }

    /**
     * Whatever add gesture TableHelper wires up adds a trigger with an empty name through
     * onAddItem().
     */
    void initAddItemSupport(JTable table)
    {
        TableHelper.enableAddItemSupport(table, new ActionListener() 
        {
            public void actionPerformed(ActionEvent e) 
            {
                onAddItem();
            }
        });

    }

    void hookInputListeners()
    {
        // A single click in the first column of the normalized-format table sends that field's
        // qualified name to inputFieldClicked, which puts it into the handler cell if that cell is
        // being edited.
        MouseAdapter nlistMouseListener = new MouseAdapter() 
        {
            public void mouseClicked(MouseEvent e) 
            {
                int selCol = normalizedFormatTable.columnAtPoint(e.getPoint());
                int selRow = normalizedFormatTable.rowAtPoint(e.getPoint());
                
                if (selCol == 0 && selRow!= -1 && e.getClickCount()==1) 
                {        
                    DataField fld = normalizedFormatTable.getDataField(selRow);
                    inputFieldClicked(fld.getQualifiedName());
                }
            }
        };
        normalizedFormatTable.addMouseListener(nlistMouseListener);
        
        // Adjusting events are ignored, so a drag selection sends one notification. An empty
        // selection reports a null trigger.
        final ListSelectionListener locationListener = new ListSelectionListener()
        {
          public void valueChanged(ListSelectionEvent listEvent)
          {
            if(listEvent.getValueIsAdjusting())
            {
              return;
            }
            int row = triggersTable.getSelectedRow();
            Triggers.Trigger selectedTrigger = null;
            if(row != -1)
            {
                Triggers tgrs = triggersModel.getTriggers(); 
                selectedTrigger = tgrs.getTrigger(row);
            }
            fireLocationChanged(selectedTrigger);
          }
        };
        triggersTable.getSelectionModel().addListSelectionListener(locationListener);
    }
    
    /**
     * Adds two context menu actions that append a trigger, passing "RouterTrigger" or
     * "PersistenceTrigger" as the string given to onAddItem.
     */
    public void initContextMenuActions()
    {
        List actions = new ArrayList();
        actions.add(null);
        
        actions.add(new AbstractAction("Add Router Trigger")
        {
            public void actionPerformed(ActionEvent e)
            {
                TriggersUI.this.onAddItem("RouterTrigger");
            }
        });
        
        actions.add(new AbstractAction("Add Persistence Trigger")
        {
            public void actionPerformed(ActionEvent e)
            {
                TriggersUI.this.onAddItem("PersistenceTrigger");
            }
        });                
        triggersTable.addContextMenuActions(actions);
    }    

    /**
     * Reads the event handler catalog from XML; on failure it only logs at debug and leaves
     * eventHandlersInfo unchanged.
     */
    private void readEventHandlers()
    {
        try
        {
            EventHandlersInfoXML eventHandlersInfoXML = new EventHandlersInfoXML();
            eventHandlersInfo  = eventHandlersInfoXML.readEventHandlersInfo();
        }
        catch(Exception ex)
        {
            log.debug("Stack Trace : " + ex.getMessage(), ex);
        }
    }

    /**
     * Adds a property definition, with an empty value and the handler's description, for each
     * property the named handler declares that propertiesDef lacks. Existing entries and their
     * values are left alone. For example, if the handler declares A and B and props holds A=x,
     * only B="" is added. An unknown handler name adds nothing, and any exception is logged, not
     * thrown.
     */
    void fixPropertiesDef(String name, PropertiesDef propertiesDef)
    {
        try
        {
            EventHandlerInfo info = eventHandlersInfo.getEventHandlerInfo(name);
            if(info != null)
            {
                // Add property defs if not already there
                for(int i=0; i<info.getPropertyInfoCount(); i++)
                {
                    EventHandlerInfo.PropertyInfo propertyInfo = info.getPropertyInfo(i);
                    String propName = propertyInfo.getName();
                    if(propertiesDef.getProperty(propName) == null)
                    {
                        PropertyDef propertyDef = propertiesDef.addProperty(propName, "");
                        propertyDef.setDescription(propertyInfo.getDescription());
                    }
                }
            }
        }
        catch(Exception e)
        {
            log.error("Error applying trigger properties", e);
        }
    }

    /**
     * GridLayout(2,1,10,20) gives two rows of equal height with a 20-pixel vertical gap: the
     * trigger panel on top and the normalized-format panel below.
     */
    void init()
    {
        triggerPanel.setLayout(borderLayout1);        
        triggerPanel.add(toolBar, BorderLayout.NORTH);
        triggerPanel.add(triggersTable.getScrollPane(), BorderLayout.CENTER);
        addToolButtons();
        
          setLayout(new GridLayout(2,1,10,20));
        add(triggerPanel);
        
          JPanel normalizedTablePanel = new JPanel();
          normalizedTablePanel.setLayout(new BorderLayout(3,3));
          normalizedTablePanel.add(normalizedFormatTable.getScrollPane(), BorderLayout.CENTER);
            normalizedTablePanel.add(new JLabel("Internal Format"), BorderLayout.NORTH);
        Box bottomPanel = new Box(BoxLayout.X_AXIS);
        bottomPanel.add(normalizedTablePanel);   
        
        add(bottomPanel);
        // The Delete key listener is attached only to the triggers table, not to the
        // normalized-format table.
        initKeySupport();
    }
    
    /**
     * The up action is given icons built by getImageIcon, while the others are given resource
     * paths; ExtendedAction is called with both forms here.
     */
    void addToolButtons()
    {
        toolBar.setBackground(this.getBackground());
        upAction = new ExtendedAction("Move Selection Up", getImageIcon("/images/upfaded.gif"), getImageIcon("/images/updisabled.gif"), getImageIcon ("/images/up.gif"))
        {
            public void actionPerformed(ActionEvent e) 
            {
                onUpSelectedItem();
            }
        };
        downAction = new ExtendedAction("Move Selection Down", "/images/downfaded.gif", "/images/downdisabled.gif", "/images/down.gif")
        {
            public void actionPerformed(ActionEvent e) 
            {
                onDownSelectedItem();
            }
        };
        addAction = new ExtendedAction("Add New Event Handler", "/images/addfaded.gif", "/images/adddisabled.gif", "/images/add.gif")
        {
            public void actionPerformed(ActionEvent e) 
            {
                onAddItem();
            }
        };

        removeAction = new ExtendedAction("Delete Selected Event Handler(s)", "/images/removefaded.gif", "/images/removedisabled.gif", "/images/remove.gif")
        {
            public void actionPerformed(ActionEvent e) 
            {
                onRemoveSelectedItem();
            }
        };
        
        toolBar.addToolBarAction(addAction);
        toolBar.addToolBarAction(removeAction);
        toolBar.addToolBarAction(upAction);
        toolBar.addToolBarAction(downAction);
        
        toolBar.initToolbar();
        toolBar.initTableToolBarBorder();
    }

    public void initKeySupport()
    {
        KeyListener keyListener = new KeyAdapter() 
        {
            public void keyPressed(KeyEvent e)
            {
                if(e.getKeyCode() == KeyEvent.VK_DELETE)
                {
                    onRemoveSelectedItem();
                }
            }
        };

        triggersTable.addKeyListener(keyListener);
    }
    
    /**
     * Commits the cell value being edited through setValueAt before rows are added, moved or
     * removed, so the value lands on the trigger it was typed for.
     */
    private void stopEditing()
    {
        if(triggersTable.isEditing())
        {
            triggersTable.getCellEditor().stopCellEditing();
        }
    }

    /**
     * moveRows returns false, and changes nothing, if any selected row is already at the top. A
     * successful move fires a full data change, which clears the JTable selection, so each moved
     * row is reselected one index higher. For example, rows {2,4} become selected rows {1,3}. The
     * view then scrolls to the last of the original indices.
     */
    void onUpSelectedItem()
    {
        stopEditing();
        int[] rows = triggersTable.getSelectedRows();
        if(triggersModel.moveRows(rows, true))
        {
            for(int i=0; i<rows.length; i++)
            {
                triggersTable.addRowSelectionInterval(rows[i]-1, rows[i]-1);
            }
            if(rows.length > 0)
            {
                TableHelper.makeVisible(triggersTable, rows[rows.length-1]);
            }
        }
    }

    /**
     * The mirror of onUpSelectedItem: nothing moves if any selected row is last. Otherwise rows
     * {1,3} are reselected as {2,4}, and the view scrolls to the first original index.
     */
    void onDownSelectedItem()
    {
        stopEditing();
        int[] rows = triggersTable.getSelectedRows();
        if(triggersModel.moveRows(rows, false))
        {
            for(int i=0; i<rows.length; i++)
            {
                triggersTable.addRowSelectionInterval(rows[i]+1, rows[i]+1);
            }
            if(rows.length > 0)
            {
                TableHelper.makeVisible(triggersTable, rows[0]);
            }
        }
    }

    void onAddItem()
    {
        onAddItem("");
    }

    /**
     * The model appends the trigger, so the returned row is the last row. The new row is selected,
     * the anchor is set on the type column and editing starts there. The text-selection step only
     * applies when that column's editor component is a text component.
     */
    void onAddItem(String name)
    {
        stopEditing();
        int row = triggersModel.addTrigger(name);
        TableHelper.makeVisible(triggersTable, row);
        triggersTable.getSelectionModel().setSelectionInterval(row, row);
        ListSelectionModel csm = triggersTable.getColumnModel().getSelectionModel();
        csm.setAnchorSelectionIndex(TriggersTableModel.TYPE_COLUMN);

        triggersTable.requestFocus();
        triggersTable.editCellAt(row, TriggersTableModel.TYPE_COLUMN);
        Component cmp = triggersTable.getEditorComponent();
        if(cmp instanceof JTextComponent)
        {
            ((JTextComponent)cmp).selectAll();
            ((JTextComponent)cmp).requestFocus();
        }
    }

    /**
     * Asks for confirmation only when rows are selected. With no selection, deleteRows gets an
     * empty array and only fires a data change.
     */
    void onRemoveSelectedItem()
    {
        stopEditing();
        int[] rows = triggersTable.getSelectedRows();
        if(rows.length > 0)
        {
            if(JOptionPane.showConfirmDialog(this, "Do you want to delete the selected event handlers(s)?", "Delete Selection?", 
              JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
            {
                return;
            }
        }
        triggersModel.deleteRows(rows);
    }
    
    /**
     * Acts only while a handler-column cell is being edited with a text component editor: the text
     * replaces the current selection, or is inserted at the caret if nothing is selected.
     */
    public void inputFieldClicked(String text)
    {
        if (triggersTable.isEditing()) 
        {
            triggersTable.getEditingRow();
            int col = triggersTable.getEditingColumn();
            
            if (col== TriggersTableModel.CLASS_COLUMN) 
            {            
                Component cmp = triggersTable.getEditorComponent();
                if(cmp instanceof JTextComponent)
                {
                    JTextComponent textCmp = (JTextComponent)cmp;
                    textCmp.getText();
                    textCmp.replaceSelection(text);
                    textCmp.requestFocus();
                }
            }
        }
    }
    
    /**
     * The cast throws for an element that is not a Triggers. The type combo model is replaced
     * before the table model is rebound. Column sizes and selection are then restored from the UI
     * state saved for this triggers object, and the read-only flag is applied last.
     */
    protected void setDesignElement(IDesignElement designElement)
    {
        triggers = (Triggers)designElement;        
        triggerTypeCombo.setModel(new DefaultComboBoxModel(Triggers.getTriggerTypes()));
        triggersModel.setTriggers(triggers);        
        normalizedFormatTable.setDataFormat(triggers.getNormalizedFormat(), getUIStateManager());        
        TableHelper.restoreColumnSizes(triggersTable, triggers, getUIStateManager());
        restoreSelection();
        setReadOnly(isReadOnly());
    }
    
    /**
     * Turns the four toolbar actions and table editing on or off together.
     */
    private void setReadOnly(boolean readOnly)
    {
        addAction.setEnabled(!readOnly);
        removeAction.setEnabled(!readOnly);
        upAction.setEnabled(!readOnly);
        downAction.setEnabled(!readOnly);
        triggersTable.setEditable(!readOnly);
    }
    
    /**
     * Always returns true. Cell edits already went into the trigger objects through the model, so
     * besides committing an open edit this only stores column sizes and selection.
     */
    public boolean updateDesignElement()
    {
        if(triggersTable.isEditing())
        {
            triggersTable.getCellEditor().stopCellEditing();
        }
        TableHelper.saveColumnSizes(triggersTable, triggers, getUIStateManager());        
        saveSelection();
        return true;
    }

    /**
     * Restores the saved row if it is within range; otherwise it selects row 0. For example, a
     * stored 5 with 3 rows selects row 0, and a stored -1 also selects row 0. An empty table gets
     * no selection.
     */
    public void restoreSelection()
    {
        String selectionName = "Selection";
        //restoring gui state settings
        
        if(triggersTable.getRowCount() >0)
        {
            Integer index = (Integer)getUIStateManager().getUIState(triggers, selectionName);
            int toSelRow = index != null ? index.intValue() : -1;

            if (toSelRow < triggersTable.getRowCount() && toSelRow >= 0) 
            {
                triggersTable.addRowSelectionInterval(toSelRow,toSelRow);
            }
            else
            {
                triggersTable.addRowSelectionInterval(0,0);
            }
        
        }                
        normalizedFormatTable.restoreSelection();
    }

    /**
     * Stores -1 when no row is selected, which restoreSelection treats as row 0.
     */
    public void saveSelection()
    {
        String selectionName = "Selection";
        //preserving gui state settings
        
        int index = triggersTable.getSelectedRow();
        getUIStateManager().setUIState(triggers,selectionName, new Integer(index) );
        normalizedFormatTable.saveSelection();
    }
    
    /**
     * The order must match the column index constants in TriggersTableModel; the length of this
     * array is the column count.
     */
    static String[] columnNames = {"  ", "Name", "Type", "Handler", "Condition", "Properties"};
    
    /**
     * Maps row i to trigger i of the bound Triggers. Every accessor except getRowCount assumes
     * setTriggers has already run.
     */
    class TriggersTableModel extends AbstractTableModel implements TableAnnotationModel
    {
        private Triggers triggers;
        public static final int EMPTY_COLUMN = 0;
        public static final int NAME_COLUMN = 1;
        public static final int TYPE_COLUMN = 2;
        public static final int CLASS_COLUMN = 3;
        public static final int CONDITION_COLUMN = 4;
        public static final int PROPERTIES_COLUMN = 5;
        
        void setTriggers(Triggers triggers)
        {
            this.triggers = triggers;
            fireTableDataChanged();
        }
        
        Triggers getTriggers()
        {
           return triggers;
        }
        
        /**
         * Compares by identity, so an equal but different Trigger object is not found and -1 is
         * returned.
         */
        int getTriggerRow(Triggers.Trigger trigger)
        {
          for(int i=0; i<triggers.getTriggerCount(); i++)
          {
            if(triggers.getTrigger(i) == trigger)
            {
              return i;
            }
          }
          return -1;
        }
        
        public int getColumnCount()
        {
          return columnNames.length;
        }  
        public String getColumnName(int columnIndex)
        {
          return columnNames[columnIndex];
        }          
        /**
         * JTable picks its default renderer from this class, so the comment/task column is drawn
         * as an icon. The properties column reports PropertiesDef, to match the PropertiesDef
         * values it holds.
         */
        public Class getColumnClass(int columnIndex)
        {
          if(columnIndex == EMPTY_COLUMN)
          {
              return Icon.class;
          }  
          if(columnIndex == PROPERTIES_COLUMN)
          {
              return PropertiesDef.class;
          }  
          
          return String.class;
        }
        public int getRowCount()
        {
          if(triggers != null)
          {
            return triggers.getTriggerCount();
          }  
          return 0;
        }
        public boolean isCellEditable(int rowIndex, int columnIndex)
        {
          // The icon column is not editable
          if(columnIndex == EMPTY_COLUMN)
          {
            return false;
          }
          return true;
        }                

        /**
         * Serves the table's comment support on EMPTY_COLUMN; setting a comment wraps the value
         * with CommentInfo.createComment and repaints only that row.
         */
        public Object getCommentAt(int rowIndex)
        {
            Triggers.Trigger trigger = triggers.getTrigger(rowIndex);
            return trigger.getComment();
        }        

        public void setCommentAt(Object comment, int rowIndex)
        {
            Triggers.Trigger trigger = triggers.getTrigger(rowIndex);
            trigger.setComment(CommentInfo.createComment(comment));
            fireTableRowsUpdated(rowIndex, rowIndex);
        }                
        
        /**
         * Any exception, such as a failed cast, is swallowed, so a rejected edit leaves the
         * trigger as it was. The condition text is converted with triggers.toFormula. For
         * properties, the loop runs backward so removing an entry does not shift the entries not
         * yet checked. For example, [A="", B="x", C=null] keeps only B. This changes the
         * PropertiesDef that is passed in.
         */
        public void setValueAt(Object aValue, int rowIndex, int columnIndex)
        {
          try
          {
            Triggers.Trigger trigger = triggers.getTrigger(rowIndex);
            if(columnIndex == NAME_COLUMN)
            {
              trigger.setName((String)aValue);
            }
            if(columnIndex == TYPE_COLUMN)
            {
              trigger.setTriggerType((String)aValue);
            }
            if(columnIndex == CLASS_COLUMN)
            {
              trigger.setHandlerClass((String)aValue);
            }
            if(columnIndex == CONDITION_COLUMN)
            {
              trigger.setCondition(triggers.toFormula((String)aValue));
            }
            if(columnIndex == PROPERTIES_COLUMN)
            {
              PropertiesDef propertiesDef = (PropertiesDef)aValue;
              
              for(int i=propertiesDef.getPropertyCount()-1; i>=0; i--)
              {
                  PropertyDef propertyDef = propertiesDef.getProperty(i);
                  if(propertyDef.getValue() == null || propertyDef.getValue().equals(""))
                  {
                      propertiesDef.removeProperty(propertyDef.getName());
                  }
              }            
              
              trigger.setProperties(propertiesDef);
            }
          }
          catch(Exception e)
          {
          }
        }
        /**
         * In the first column a comment icon takes priority over a task icon; with neither a
         * comment nor a task the cell is blank (null). Unknown columns return "".
         */
        public Object getValueAt(int rowIndex, int columnIndex)
        {
          Triggers.Trigger trigger = triggers.getTrigger(rowIndex);
          if(columnIndex == EMPTY_COLUMN) 
          {
              if (trigger.getComment() == null) 
              {
                  DesignerMessage task = getTaskAtLocation(trigger);
                  if(task != null)
                  {
                      return new ToolTipIcon(getTaskIcon(task), task.getMessage());
                  }                  
                  return null;
              } 
              else 
              {
                  return BaseTable.commentIcon;
              }               
          }          
          if(columnIndex == NAME_COLUMN)
          {
            return trigger.getName();
          }  
          if(columnIndex == TYPE_COLUMN)
          {
            return trigger.getTriggerType();
          }  
          if(columnIndex == CLASS_COLUMN)
          {
            return trigger.getHandlerClass();
          }  
          if(columnIndex == CONDITION_COLUMN)
          {
            return trigger.getCondition();
          }  
          if(columnIndex == PROPERTIES_COLUMN)
          {
              return trigger.getProperties();
          }  
          return "";
        }            

        String getHandlerClass(int row)
        {
            Triggers.Trigger trigger = triggers.getTrigger(row);
            return trigger.getHandlerClass();
        }
        
        int addNewRow()
        {
          triggers.addTrigger("ON_NEW_MESSAGE", "", "");
          fireTableDataChanged();
          return triggers.getTriggerCount()-1; 
        }
        
        int addTrigger(String name)
        {
            triggers.addTrigger("ON_NEW_MESSAGE", "", name);
            fireTableDataChanged();
            return triggers.getTriggerCount()-1; 
        }

        /**
         * Removes from the end of the array first, so earlier removals do not shift indices still
         * to be removed; this relies on ascending order, as JTable.getSelectedRows returns. For
         * example, {1,3} removes 3, then 1. Returns true only for a non-empty array.
         */
        boolean deleteRows(int[] rows)
        {
          for(int i=rows.length-1; i>=0; i--)
          {
              triggers.removeTrigger(rows[i]);              
          }
          fireTableDataChanged();
          if(rows.length > 0)
          {
            return true;
          }  
          return false;
        }
        
        /**
         * The boundary check is all-or-nothing. Moving up swaps in ascending order and moving down
         * in descending order, so a block of adjacent rows moves as one. For example, up with
         * {1,2} swaps 1 with 0, then 2 with 1, and the two rows end at 0 and 1.
         */
        boolean moveRows(int[] rows, boolean up)
        {
          int maxRow = triggers.getTriggerCount();
          for(int i=0; i<rows.length; i++)
          {
            if(up && rows[i] == 0)
            {
              return false;
            }
            if(! up && rows[i] == maxRow-1)
            {
              return false;
            }
          }

          if(up)
          {
            for(int i=0; i<rows.length; i++)
            {
                int target = rows[i]-1;                
                triggers.swapTrigger(rows[i], target);
            }
          }
          else
          {
            for(int i=rows.length-1; i>=0; i--)
            {
              int target = rows[i]+1;
              triggers.swapTrigger(rows[i], target);
            }
          }
          fireTableDataChanged();
          if(rows.length > 0)
          {
            return true;
          }  
          return false;
        }
    }
    
    /**
     * Loaded relative to this class's package by getFindXML.
     */
    public static final String TRIGGERS_SEARCH_XML = "TriggersSearch.xml";

    public static final String SHOULD_SEARCH_TYPE = "Search.Type";
    public static final String SHOULD_SEARCH_HANDLER = "Search.Handler";    
    public InputStream getFindXML()
    {
      return TriggersUI.class.getResourceAsStream(TRIGGERS_SEARCH_XML);
    }

    /**
     * Set on each find call and read by isMatch, so isMatch uses the criteria of the most recent
     * find.
     */
    boolean matchCase = false;
    boolean exact = false;

    /**
     * Searches the rows after the selected row, then wraps around to the rows before it; the
     * selected row itself is not checked. For example, with 5 rows and row 2 selected, rows 3, 4,
     * 0 and 1 are checked in that order. With no selection, selectedRow becomes the row count, so
     * the first loop is empty and the second loop checks every row. For each trigger the type,
     * handler and comment are tested in that order, and the first match selects its row.
     */
    public boolean find(FindProperties propertiesMap)
    {
        Triggers triggers = triggersModel.getTriggers();

        // check whether we need to search the trigger type, handler, comment
        boolean shouldSearchType = false;
        boolean shouldSearchHandler = false;
        boolean shouldSearchComment = false;
        
        shouldSearchType = FindProperties.toBooleanValue(propertiesMap.get(SHOULD_SEARCH_TYPE), true);
        shouldSearchHandler = FindProperties.toBooleanValue(propertiesMap.get(SHOULD_SEARCH_HANDLER), true); 
        shouldSearchComment = FindProperties.toBooleanValue(propertiesMap.get("Search.Comment"), true);

        String searchText = propertiesMap.getProperty("Search.Text");
        matchCase  = FindProperties.toBooleanValue(propertiesMap.get("Search.Criteria.MatchCase"), true);
        exact = FindProperties.toBooleanValue(propertiesMap.get("Search.Criteria.MatchWord"), true);
        
        // with no selection, the whole table is searched from the first row
        int selectedRow = triggersTable.getSelectedRow();
        if (selectedRow == -1) 
        {
            selectedRow = triggersTable.getRowCount();
        }

        if(triggersTable.getRowCount()>0 && selectedRow!=-1)
        {
            for(int i=selectedRow+1; i<triggers.getTriggerCount(); i++)  // continuing the search from the next field
            {
                Triggers.Trigger trigger = triggers.getTrigger(i);
                
                if(shouldSearchType && isMatch(trigger.getTriggerType(), searchText))
                {
                    triggersTable.getSelectionModel().setSelectionInterval(i,i); // setting the selection to the current field
                    return true;
                }
                
                if(shouldSearchHandler && isMatch(trigger.getHandlerClass(), searchText))
                {
                    triggersTable.getSelectionModel().setSelectionInterval(i,i); // setting the selection to the current field
                    return true;
                }
                
                if (shouldSearchComment)
                {
                    CommentInfo commentInfo = trigger.getComment();
                    if (commentInfo!=null && isMatch(commentInfo.toString(),searchText))
                    {
                      triggersTable.getSelectionModel().setSelectionInterval(i,i); // setting the selection to the current field
                      return true;
                    }    
                }                
            }

            for(int i=0; i<selectedRow; i++) // searching the beginning part of the mapping
            {
                Triggers.Trigger trigger = triggers.getTrigger(i);

                if(shouldSearchType && isMatch(trigger.getTriggerType(), searchText))
                {
                    triggersTable.getSelectionModel().setSelectionInterval(i,i); // setting the selection to the current field
                    return true;
                }
                
                if(shouldSearchHandler && isMatch(trigger.getHandlerClass(), searchText))
                {
                    triggersTable.getSelectionModel().setSelectionInterval(i,i); // setting the selection to the current field
                    return true;
                }
                
                if (shouldSearchComment)
                {
                    CommentInfo commentInfo = trigger.getComment();
                    if (commentInfo!=null && isMatch(commentInfo.toString(),searchText))
                    {
                      triggersTable.getSelectionModel().setSelectionInterval(i,i); // setting the selection to the current field
                      return true;
                    }    
                }                
            }

            return false;
        }

        return false;
    }

    /**
     * A null field never matches. Without match case both strings are lowercased. "Exact" means
     * the whole strings are equal; otherwise a substring match is enough. For example,
     * "RouterTrigger" against "router" matches when exact is off and fails when it is on.
     */
    public boolean isMatch(String findIn, String search)
    {
        if (findIn == null)
        {
            return false;
        }
        
        if (!matchCase)
        {
          findIn = findIn.toLowerCase();
          search = search.toLowerCase();
        }
        
        if(exact)
        {
          if(findIn.equals(search))
          {
             return true;
          }  
           return false;
        }

        if(findIn.indexOf(search) != -1)
           return true;
        
        return false;
    }     

    /**
     * Always returns false, because this panel does not support matcher-based search.
     */
    public boolean find(IDataFormatTableView.DataFieldMatcher matcher)
    {
        return false;
    }

    /**
     * Lists the type and handler search flags, each with Boolean false. getPropertiesUsed returns
     * this one shared array to every caller.
     */
    static final FindProp[] inUseProps = 
    {
     new FindProp(SHOULD_SEARCH_TYPE, Boolean.valueOf(false)),
     new FindProp(SHOULD_SEARCH_HANDLER, Boolean.valueOf(false)),
    };

    public FindProp[] getPropertiesUsed()
    {
        return inUseProps;
    }    
    
}
