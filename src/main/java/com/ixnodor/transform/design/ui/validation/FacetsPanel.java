/*
 * Shows one table row per facet name that the given type allows, lets the user edit each row's
 * value and description, and turns the filled rows back into Facet objects. The constructor builds
 * the table, then asks FacetForType for the allowed names and matches them against the facets
 * already present to seed values. FacetsTableModel holds the rows as FacetNameValue objects plus a
 * map of per-row error messages shown as icons, and FacetsTable swaps in a combo box for the
 * whiteSpace value. save ends any open edit before checking errors, and getUpdatedFacets gives
 * FacetDialog the result.
 */
package com.ixnodor.transform.design.ui.validation;

import com.ixnodor.transform.design.validation.Facet;
import com.ixnodor.transform.design.validation.FacetForType;
import com.ixnodor.transform.design.validation.FacetNameValue;
import com.ixnodor.transform.design.validation.Facets;
import com.ixnodor.transform.design.validation.Whitespace;
import com.ixnodor.transform.swing.ActionToolBar;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.swing.icon.ToolTipIcon;
import com.ixnodor.transform.swing.table.BaseTable;
import com.ixnodor.transform.swing.table.TableSupport;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;

public class FacetsPanel extends DialogPanel {

    Facets facets;    
    protected BaseTable facetsTable;
    ExtendedAction removeAction;
    ExtendedAction addAction;
    ExtendedAction upAction;
    ExtendedAction downAction;
    ActionToolBar toolbar = new ActionToolBar();
    FacetsTableModel facetsTableModel;
    /**
     * Set by setAllowedFacets when at least one allowed name already has a facet; FacetDialog
     * reads it to choose the opening tab.
     */
    boolean hasValidations = false;

    public FacetsPanel(Facets facets,FacetForType facetForType, Object xmlType) {
    	setHelpId("Field Properties pane");
        this.facets = facets;
        initUI();
        // Must follow initUI, because it stores the rows in the table model that initUI creates.
        setAllowedFacets(xmlType, facetForType);
    }

    private void initUI() {
        // The model must exist before createTable wraps it, and the table and actions must exist
        // before updateToolbarState reads the selection and enables removeAction.
        facetsTableModel = createModel();
        createTable();
        TableSupport.initTable(facetsTable, true);
        createActions();
        addActions();
        // Zero-size margins surround a filling centre column; the rows are a preferred-size row, a
        // fixed 2.0 gap and a filling row, and the scroll pane goes into column 1, row 3.
        double[][] tableLayoutInfo = new double[][]{
                {0.0, TableLayout.FILL, 0.0},
                {0.0, TableLayout.PREFERRED, 2.0, TableLayout.FILL, 0.0}
        };
        this.setLayout(new TableLayout(tableLayoutInfo));
        JScrollPane facetsPane = new JScrollPane();
        facetsPane.getViewport().add(facetsTable, null);        
        // Column 0 only carries the error icon, so its width is capped.
        facetsTable.getColumnModel().getColumn(0).setMaxWidth(20);
        facetsTable.getColumnModel().getColumn(1).setPreferredWidth(110);
        facetsTable.getColumnModel().getColumn(2).setPreferredWidth(150);
        facetsTable.getColumnModel().getColumn(3).setPreferredWidth(215);
        this.add(facetsPane, "1,3");
        updateToolbarState();
    }

    public boolean save() {
        facetsTable.stopEditing(); //facets gets filled when a editor is closed 
        
        // Once editing has stopped, this reports false while any row still has an error message
        // recorded.
        return checkValid();
    }

    public boolean checkValid() throws IllegalStateException {
        if ( facetsTableModel.hasErrors()) return false;
        return true;
    }

    public List getUpdatedFacets() {
        return facetsTableModel.getUpdatedFacets();

    }
    
    public void setReadOnly(boolean readOnly) {
        super.setReadOnly(readOnly);
        SwingUtils.setReadOnly(this, readOnly);
    }

    public String getDisplayName() {
        return "Facets";
    }

    private FacetsTableModel createModel() {
        FacetsTableModel facetsTableModel = new FacetsTableModel();
        return facetsTableModel;
    }
    
    private void setAllowedFacets(Object xmlType, FacetForType facetForType)
    {
        String[] allowedFacetsNamesArray = facetForType.getAllowedFacets(xmlType);
        List allowedFacetsList = new ArrayList();
        // For each allowed name, every existing facet with that name becomes a row carrying its
        // value and description, and a name with no facet gets one blank row. Example: allowed
        // names length and maxLength with an existing length facet of "5" yield rows length="5"
        // and maxLength="", and hasValidations becomes true. Two facets with the same allowed name
        // give two rows, and facets whose names are not allowed get none.
        for(int j=0;j<allowedFacetsNamesArray.length;j++){
            boolean hasValue = false;
            for(int i=0;i<facets.getFacets().size();i++){
                Facet facet = (Facet) facets.getFacets().get(i);
                String facetName = facet.getName();                
                if ( allowedFacetsNamesArray[j].equals(facetName)){
                    allowedFacetsList.add (new FacetNameValue (facetName,facet.getValue(),facet.getDescription()));
                    hasValue = true;
                    hasValidations = true;
                }
            }
            if ( ! hasValue){
               allowedFacetsList.add (new FacetNameValue (allowedFacetsNamesArray[j],"",null));                
            }
        }
        facetsTableModel.setAllowedFacetsList(allowedFacetsList);
    }

    private void createTable() {
        facetsTable = new FacetsTable(facetsTableModel);
        facetsTable.enableContextMenuSupport();
        
    }

    private void createActions() {
        addAction = new ExtendedAction("Add", "/images/additem.gif") {
            public void actionPerformed(ActionEvent e) {
            }
        };
        removeAction = new ExtendedAction("Remove", "/images/removeitem.gif") {
            public void actionPerformed(ActionEvent e) {
            }
        };
        upAction = new ExtendedAction("Move Selection Up",
                                      "/images/upitem.gif") {
            public void actionPerformed(ActionEvent e) {
            }
        };
        downAction = new ExtendedAction("Move Selection Down",
                                        "/images/downitem.gif") {
            public void actionPerformed(ActionEvent e) {
            }
        };
    }

    private void addActions() {
        toolbar.addToolBarAction(addAction);
        toolbar.addToolBarAction(removeAction);
        toolbar.addToolBarAction(upAction);
        toolbar.addToolBarAction(downAction);
        toolbar.setBackground(getBackground());
        toolbar.initToolbar();
        toolbar.initTableToolBarBorder();
    }

    private void updateToolbarState() {
        int row = facetsTable.getSelectedRow();
        // Remove is enabled only while a row is selected, since getSelectedRow gives -1 for no
        // selection; this runs once from initUI.
        removeAction.setEnabled(row != -1);
    }
  
    public boolean hasValidations() {
        return hasValidations;
    }
    
    /**
     * Row i maps to element i of allowedFacetsList, in the order setAllowedFacets built it; column
     * 0 is the error icon, 1 the facet name, 2 the value and 3 the description.
     */
    public class FacetsTableModel extends AbstractTableModel {
        private static final int EMPTY_COLUMN = 0;
        public static final int FACET_NAME_COLUMN = 1;
        public static final int FACET_VALUE_COLUMN = 2;
        public static final int FACET_DESC_COLUMN = 3;
        List allowedFacetsList = new ArrayList();
        private Icon errorIcon = ImageUtils.getImage("/images/errorstate.gif",this);
        /**
         * Messages are keyed by facet name joined with the row index, so "maxLength" at row 3
         * gives "maxLength3"; any entry makes hasErrors true and save return false.
         */
        private Map errorFacetsMap = new HashMap();
        
        private void setAllowedFacetsList(List allowedFacetsList) {
            this.allowedFacetsList = allowedFacetsList;
        }
        
        String[] columnNames = {
            BaseTable.NO_COLUMN_NAME, "Facet", "Value","Description"
        };

        public int getColumnCount() {
            return columnNames.length;
        }

        public String getColumnName(int columnIndex) {
            return columnNames[columnIndex];
        }

        public Class getColumnClass(int columnIndex) {
            // Declaring column 0 as Icon lets the table render the ToolTipIcon from getValueAt as
            // an image rather than text.
            if (columnIndex == EMPTY_COLUMN)
                return Icon.class;
            return String.class;
        }

        public int getRowCount() {
            return allowedFacetsList.size();
        }

        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Only value and description are editable; the name identifies the row and the icon
            // column is derived from the error map.
            if (columnIndex == EMPTY_COLUMN || columnIndex == FACET_NAME_COLUMN)
                return false;
            return true;
            
        }

        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            
            // The new value is stored even when it fails validation; the row's error entry is then
            // added or removed so the icon and hasErrors follow the latest value.
            if(columnIndex == FACET_VALUE_COLUMN){
                String facetValue = (String) aValue;
                FacetNameValue facetNameValue = (FacetNameValue) allowedFacetsList.get(rowIndex);
                String facetName = facetNameValue.getName();
                facetNameValue.setValue(facetValue);
                if (!validateFacetValue(facetName,facetValue)){
                     String errMessage = "Invalid value '"+facetValue+"' for Facet '"+facetName+"'";
                     errorFacetsMap.put (facetName+rowIndex,errMessage);
                }else{
                    errorFacetsMap.remove(facetName+rowIndex);
                }
                
            }else if (columnIndex == FACET_DESC_COLUMN){
                String desc = (String) aValue;
                FacetNameValue facetNameValue = (FacetNameValue) allowedFacetsList.get(rowIndex);
                facetNameValue.setDescription(desc);
            }
            

        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            
            FacetNameValue facetNameValue = (FacetNameValue) allowedFacetsList.get(rowIndex);
            String facetName = facetNameValue.getName();
            
            if (columnIndex == EMPTY_COLUMN){
                String factErrMessage = (String) errorFacetsMap.get(facetName+rowIndex);
                if(factErrMessage != null){
                    return new ToolTipIcon(errorIcon,factErrMessage);
                }else{
                     return null;  
                }
                
            }
            else if (columnIndex == FACET_NAME_COLUMN) {
                return  facetName;
            }
            else if (columnIndex == FACET_VALUE_COLUMN) {
                return facetNameValue.getValue();
            }
            else if (columnIndex == FACET_DESC_COLUMN) {
                return facetNameValue.getDescription();
            }
            // Reached only for a column index outside 0 to 3.
            return "";
        }
        
        private List getUpdatedFacets()
        {
            // Builds new Facet objects through facets.createFacet for rows whose value is neither
            // null nor empty, copying the description, so clearing a value drops that facet when
            // FacetDialog rebuilds the list.
            List updatedFacets = new ArrayList();
            for (int i=0;i<allowedFacetsList.size(); i++){
                FacetNameValue facetNameValue = (FacetNameValue) allowedFacetsList.get(i);
                String facetName = facetNameValue.getName();
                String facetValue = facetNameValue.getValue();
                if (facetValue != null && !facetValue.equals("") ){
                    Facet facet = facets.createFacet(facetName,facetValue);
                    facet.setDescription(facetNameValue.getDescription());
                    updatedFacets.add(facet);
                }
            }   
            return updatedFacets;
        }
        
        private boolean validateFacetValue(String facetName, String facetValue)
        {
            return true;
        }
        
        private boolean isFacetValueInt(String facetName, String facetValue){
            if ( facetName.equals("length") ||
                 facetName.equals("minLength") || 
                 facetName.equals("maxLength") || 
                 facetName.equals("maxInclusive") || 
                 facetName.equals("maxExclusive") || 
                 facetName.equals("minInclusive") || 
                 facetName.equals("minExclusive") || 
                 facetName.equals("totalDigits") ||
                 facetName.equals("fractionDigits") )
            {
                try{
                    Long.parseLong(facetValue);
                }catch (NumberFormatException e){
                    return false;
                }
            
            }
            return true;
        }
        
        private boolean hasErrors()
        {
            if(errorFacetsMap.size() > 0){
                return true;
            }
            return false;
        }
        
    }
    public class FacetsTable extends BaseTable {
        JComboBox whiteSpaceOptionsComboBox = new JComboBox(Whitespace.names());
        public FacetsTable(FacetsTableModel model) {
            super(model);
        }

        public TableCellEditor getCellEditor(int row, int column) {
            // Column 2 is the value column; the facet name comes from column 1 of the same row, so
            // only whiteSpace rows get a DefaultCellEditor over the shared combo box listing
            // Whitespace.names(), and every other cell falls back to the default editor.
            if(column == 2){
                String facetName = (String) getValueAt(row,1);  
                if (facetName.equals("whiteSpace")) {
                    return new DefaultCellEditor(whiteSpaceOptionsComboBox);
                }
            }     
            return super.getCellEditor(row, column);
        }
    }
    
}
