/*
 * Shows a property list as an editable table with a toolbar for adding, removing and moving rows,
 * and wraps that panel in a modal OK/Cancel dialog. The inner table model reads and writes the
 * PropertiesDef given to setProperties, so each cell edit goes straight into that object. Each
 * toolbar handler first ends any active cell edit, then asks the model to change the list, then
 * rebuilds the selection, because a full model refresh clears the table's selection.
 * showPropertiesDialog gives the panel the object returned by createCopy and returns it only when
 * the user confirms.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.PropertiesDef;
import com.ixnodor.transform.design.PropertyDef;
import com.ixnodor.transform.design.ui.table.TableHelper;
import com.ixnodor.transform.swing.JDialogBase;
import com.ixnodor.transform.swing.table.BaseTable;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.text.JTextComponent;

/**
 * A list of properties displayed in table.
 */

public class PropertiesUI extends JPanel {
   protected static Log log = LogFactory.getLog("com.ixnodor.transform.design.ui");

   BaseTable propertiesTable = new BaseTable();
   JToolBar jToolbarPanel = new JToolBar();
   PropertiesTableModel propertiesModel;
   JButton upButton = new JButton();
   JButton downButton = new JButton();
   JButton addButton = new JButton();
   JButton removeButton = new JButton();
   JScrollPane jTableScrollPane = new JScrollPane();
   BorderLayout borderLayout1 = new BorderLayout();

   /**
    * Column indices into columnNames; column 0 is a blank, read-only marker column, so these start
    * at 1.
    */
   final int NAME_COLUMN = 1;
   final int VALUE_COLUMN = 2;
   final int DESCRIPTION_COLUMN = 3;

   String[] columnNames = new String[] {
           "  ",
           "Property Name",
           "Value",
           "Description",};

   private PropertiesDef props;

   /**
    * The model is set before init so the column model already has four columns when widths are set
    * by index; any exception during setup is logged at debug level and the panel is left partly
    * built.
    */
   public PropertiesUI() {
      propertiesModel = new PropertiesTableModel();
      propertiesTable.setModel(propertiesModel);

      try {
         init();
         addButtons();
         // Caps the blank marker column at 20 pixels.
         propertiesTable.getColumnModel().getColumn(0).setMaxWidth(20);
         propertiesTable.getColumnModel().getColumn(NAME_COLUMN).setPreferredWidth(150);
         propertiesTable.getColumnModel().getColumn(VALUE_COLUMN).setPreferredWidth(120);
         propertiesTable.getColumnModel().getColumn(DESCRIPTION_COLUMN).setPreferredWidth(200);
         TableHelper.initTable(propertiesTable, true);
         initAddItemSupport(propertiesTable);
      } catch(Exception ex) {
         log.debug("Stack Trace : " + ex.getMessage(), ex);
      }
   }

   /**
    * Lets TableHelper trigger the same add action as the toolbar's add button.
    */
   void initAddItemSupport(JTable table) {
       TableHelper.enableAddItemSupport(table,
            new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                  onAddItem();
               }
            }
        );
   }

   public Insets getInsets() {
      return new Insets(10,10,10,10);
   }

   private void init() throws Exception {
      this.setLayout(borderLayout1);
      this.add(jToolbarPanel, BorderLayout.NORTH);
      this.add(jTableScrollPane, BorderLayout.CENTER);

      jTableScrollPane.getViewport().add(propertiesTable, null);
   }

   void addButtons() {
      jToolbarPanel.setBackground(getBackground());

      upButton.setAction(new AbstractAction("", getImage("/images/up.gif")) {
         public void actionPerformed(ActionEvent e) {
            onUpSelectedItem();
         }
      });
      upButton.setToolTipText("Move Selection Up");

      downButton.setAction(new AbstractAction("", getImage("/images/down.gif")) {
         public void actionPerformed(ActionEvent e) {
            onDownSelectedItem();
         }
      });
      downButton.setToolTipText("Move Selection Down");

      addButton.setAction(new AbstractAction("", getImage("/images/add.gif")) {
         public void actionPerformed(ActionEvent e) {
            onAddItem();
         }
      });
      addButton.setToolTipText("Add New Field");

      removeButton.setAction(new AbstractAction("", getImage("/images/remove.gif")) {
         public void actionPerformed(ActionEvent e) {
            onRemoveSelectedItem();
         }
      });
      removeButton.setToolTipText("Remove Selected Fields");

      jToolbarPanel.add(addButton);
      jToolbarPanel.add(removeButton);
      jToolbarPanel.add(upButton);
      jToolbarPanel.add(downButton);

      jToolbarPanel.setFloatable(false);
   }

   /**
    * Resolves the icon path against DataFormatUIPanel's class loader; a missing resource gives a
    * null icon, so the button shows neither text nor icon.
    */
   ImageIcon getImage(String name) {
      URL curUrl = DataFormatUIPanel.class.getResource(name);
      if (curUrl != null) {
         ImageIcon icon = new ImageIcon(curUrl);
         return icon;
      }
      else {
         return null;
      }
   }

   /**
    * Moves every selected row up one place; nothing moves if any selected row is already at index
    * 0.
    */
   void onUpSelectedItem() {
      if (propertiesTable.isEditing()) {
         // Commits the pending edit so the typed value is stored before rows are swapped.
         propertiesTable.getCellEditor().stopCellEditing();
      }
      int[] rows = propertiesTable.getSelectedRows();

      // fireTableDataChanged inside moveRows clears the selection, so each moved row is selected
      // again at its new index, e.g. rows {2,3} become {1,2}.
      if (propertiesModel.moveRows(rows, true)) {
         for (int i = 0; i < rows.length; i++) {
            propertiesTable.addRowSelectionInterval(rows[i] - 1, rows[i] - 1);
         }
         if (rows.length > 0) {
            // Passes the last selected row's old index, which is one below the moved block's new
            // last row.
            propertiesTable.makeVisible(rows[rows.length - 1]);
         }
      }
   }

   /**
    * Mirror of the up move: every selected row goes down one place unless one of them is already
    * the last row.
    */
   void onDownSelectedItem() {
      if (propertiesTable.isEditing()) {
         propertiesTable.getCellEditor().stopCellEditing();
      }
      int[] rows = propertiesTable.getSelectedRows();

      if (propertiesModel.moveRows(rows, false)) {
         for (int i = 0; i < rows.length; i++) {
            propertiesTable.addRowSelectionInterval(rows[i] + 1, rows[i] + 1);
         }
         if (rows.length > 0) {
            // Passes the first selected row's old index, which is one above the moved block's new
            // first row.
            propertiesTable.makeVisible(rows[0]);
         }
      }
   }

   /**
    * Appends a default-named property, selects it and opens its name cell for editing.
    */
   void onAddItem() {
      if (propertiesTable.isEditing()) {
         propertiesTable.getCellEditor().stopCellEditing();
      }
      int row = propertiesModel.addNewRow();

      propertiesTable.makeVisible(row);
      propertiesTable.selectRow(row);
      ListSelectionModel csm = propertiesTable.getColumnModel().getSelectionModel();
      // Puts the column anchor on the name column so keyboard navigation starts from the cell
      // being edited.
      csm.setAnchorSelectionIndex(1);
      propertiesTable.requestFocus();
      propertiesTable.editCellAt(row, NAME_COLUMN);
      Component cmp = propertiesTable.getEditorComponent();
      // Selecting all the editor text lets the user's first keystrokes replace the generated name.
      if (cmp instanceof JTextComponent) {
         ((JTextComponent)cmp).selectAll();
         ((JTextComponent)cmp).requestFocus();
      }
   }

   /**
    * Removes every selected property; the selection is not restored afterwards.
    */
   void onRemoveSelectedItem() {
      if (propertiesTable.isEditing()) {
         propertiesTable.getCellEditor().stopCellEditing();
      }
      int[] rows = propertiesTable.getSelectedRows();
      propertiesModel.deleteRows(rows);
   }

   /**
    * Hands the object to the model, which edits it in place, and selects the first row when there
    * is one.
    */
   public void setProperties(PropertiesDef props) {
      this.props = props;
      propertiesModel.setPropertiesDef(props);
      if (props.getPropertyCount() > 0) {
         propertiesTable.getSelectionModel().setSelectionInterval(0, 0);
      }

   }

   /**
      @return true if there are no errors in user input detected.
    */
   public boolean updateProperties() {
      // Commits a cell still being edited; no other validation is done, so the result is always
      // true.
      if (propertiesTable.isEditing()) {
         propertiesTable.getCellEditor().stopCellEditing();
      }
      return true;
   }

   public PropertiesTableModel getModel()
   {
       return propertiesModel;
   }

   /**
    * Table model over the shared PropertiesDef: one row per property, and columns taken from
    * columnNames.
    */
   class PropertiesTableModel extends AbstractTableModel {
      private PropertiesDef props;

      /**
       * fireTableDataChanged makes the table reread the row count and every cell from the new
       * object.
       */
      void setPropertiesDef(PropertiesDef props) {
         this.props = props;
         fireTableDataChanged();
      }

      PropertiesDef getPropertiesDef() {
         return props;
      }

      PropertyDef getPropertyDef(int index) {
         return props.getProperty(index);
      }

      public int getColumnCount() {
         return columnNames.length;
      }

      public String getColumnName(int columnIndex) {
         return columnNames[columnIndex];
      }

      public Class getColumnClass(int columnIndex) {
          return String.class;
      }

      /**
       * With no PropertiesDef set the table shows zero rows, but the other methods dereference
       * props without a check.
       */
      public int getRowCount() {
         if (props != null) {
            return props.getPropertyCount();
         }
         else {
            return 0;
         }
      }

      /**
       * Only the blank marker column is read-only.
       */
      public boolean isCellEditable(int rowIndex, int columnIndex) {
         if (columnIndex != 0) {
            return true;
         }
         else {
            return false;
         }
      }

      /**
       * The value is cast to String for the property's setter; any exception, for example from a
       * non-String value, is dropped and the property keeps its old value.
       */
      public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
         try {
            PropertyDef prop = props.getProperty(rowIndex);

            if (columnIndex == NAME_COLUMN) {
               prop.setName((String)aValue);
            }
            if (columnIndex == VALUE_COLUMN) {
               prop.setValue((String)aValue);
            }
            if (columnIndex == DESCRIPTION_COLUMN){
               prop.setDescription((String)aValue);
            }
         } catch (Exception e) {
         }
      }

      public Object getValueAt(int rowIndex, int columnIndex) {
         PropertyDef prop = props.getProperty(rowIndex);
         if (columnIndex == NAME_COLUMN) {
            return prop.getName();
         }
         else
             if (columnIndex == VALUE_COLUMN) {
                return prop.getValue();
         }
             else
            if (columnIndex == DESCRIPTION_COLUMN){
            return prop.getDescription();
            }
         else {
            // The marker column always shows an empty string.
            return "";
         }
      }

      /**
       * Names the new property after the count before adding, e.g. with 2 properties it adds
       * "Property3" at index 2; after removals a generated name can repeat an existing one.
       */
      int addNewRow() {
         int count = props.getPropertyCount();
         props.addProperty("Property" + (count + 1), "");
         fireTableDataChanged();
         return (props.getPropertyCount() - 1);
      }

      boolean deleteRows(int[] rows) {
         // Removes from the highest index down so earlier removals don't shift indices still to be
         // removed, e.g. {1,3} removes 3, then 1.
         for (int i = rows.length - 1; i >= 0; i--) {
            props.removeProperty(rows[i]);
         }
         fireTableDataChanged();
         if (rows.length > 0) {
            return true;
         }
         else {
            return false;
         }
      }

      /**
       * Expects the indices in ascending order, as getSelectedRows returns them; the bounds check
       * runs over all rows first so the move is all-or-nothing.
       */
      boolean moveRows(int[] rows, boolean up) {
         int maxRow = props.getPropertyCount();
         for (int i = 0; i < rows.length; i++) {
            if (up) {
               if (rows[i] == 0) {
                  return false;
               }
            }
            else {
               if (rows[i] == (maxRow - 1)) {
                  return false;
               }
            }
         }
         if (up) {
            // Ascending swaps move a contiguous block up one step, e.g. {2,3}: 2 swaps with 1,
            // then 3 swaps with 2.
            for (int j = 0; j < rows.length; j++) {
               int target = rows[j] - 1;
               props.swapProperty(rows[j], target);
            }
         }
         else {
            // Descending swaps move the block down without the rows passing one another, e.g.
            // {2,3}: 3 swaps with 4, then 2 swaps with 3.
            for (int j = rows.length - 1; j >= 0; j--) {
               int target = rows[j] + 1;
               props.swapProperty(rows[j], target);
            }
         }
         fireTableDataChanged();
         // An empty selection reports false, so the caller restores no selection.
         if (rows.length > 0) {
            return true;
         }
         else {
            return false;
         }
      }

   }

   public PropertiesDef getProperties() {
      return props;
   }

   /**
    * Blocks until the modal dialog closes; returns the edited copy after OK or Enter, and null
    * after Cancel or Escape.
    */
   public static PropertiesDef showPropertiesDialog(JFrame frame, PropertiesDef props) {
         PropertiesDialog dlg = new PropertiesDialog(frame, props);
         dlg.setVisible(true);
         return dlg.getProperties();
   }

   /**
    * Modal dialog around a PropertiesUI; result stays null unless the user confirms.
    */
   static class PropertiesDialog extends JDialogBase {
      JButton okButton = new JButton("OK");
      JButton cancelButton = new JButton("Cancel");
      PropertiesUI propsUI = new PropertiesUI();
      PropertiesDef result;
      JPanel basePanel = new JPanel();

      PropertiesDialog(JFrame parent, PropertiesDef props) {
         super(parent, "Properties", true);

         // The panel edits the object from createCopy, not the one passed in, so cancelling hands
         // back nothing.
         propsUI.setProperties(props.createCopy());

         getContentPane().setLayout(new BorderLayout());
         getContentPane().add(basePanel);
         basePanel.setLayout(new BorderLayout());
         JPanel buttonPanel = new JPanel();
         buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 20, 5));
         buttonPanel.add(okButton);
         buttonPanel.add(cancelButton);
         basePanel.add(buttonPanel, BorderLayout.SOUTH);
         basePanel.add(propsUI, BorderLayout.CENTER);
         init();
         setSize(425, 320);
         setLocationRelativeTo(getParent());
      }

      private void init() {
         okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               propsUI.updateProperties();
               result = propsUI.getProperties();
               dispose();
            }
         });

         cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               dispose();
            }
         });

         // Escape acts like Cancel wherever focus is inside basePanel.
         basePanel.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               dispose();
            }
         }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

         // Enter acts like OK: it commits any open cell edit and keeps the edited copy as the
         // result.
         basePanel.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               propsUI.updateProperties();
               result = propsUI.getProperties();
               dispose();
            }
         }, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
      }

      PropertiesDef getProperties()
      {
          return result;
      }
   }

   /**
    * Opens the dialog with no parent frame over an empty PropertiesDef.
    */
   public static void main(String[] arg) {
      PropertiesUI.showPropertiesDialog(null, new PropertiesDef());
   }
}
