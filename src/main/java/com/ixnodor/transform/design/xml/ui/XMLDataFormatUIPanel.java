/*
 * Table panel that edits the fields of an XML data format, built on the generic data-format panel.
 * It adds an XML type column and moves it to column index 3. It swaps in a name column that keeps
 * a field's XML name in step with renames, draws names with an XML indent renderer and builds its
 * rows through an XML table view. New fields enter through addFieldAtSelection, which places them
 * after the current selection and opens them for editing.
 */
package com.ixnodor.transform.design.xml.ui;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.ui.DataFormatUIPanel;
import com.ixnodor.transform.design.ui.table.IDataFormatTableView;
import com.ixnodor.transform.design.ui.table.TableViewDataField;
import com.ixnodor.transform.design.xml.XMLDataField;
import com.ixnodor.transform.design.xml.XMLDataFieldSection;
import com.ixnodor.transform.design.xml.XMLField;
import com.ixnodor.transform.design.xml.XMLType;
import com.ixnodor.transform.design.xml.XMLTypes;
import com.ixnodor.transform.design.xml.validation.FacetForXMLType;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.table.TableCellEditor;

public class XMLDataFormatUIPanel extends DataFormatUIPanel {
  protected class XMLNameColumn extends NameColumn {  
        protected XMLNameColumn() {
            super();
        }
        
        /**
         * Trims the typed name and does nothing when it equals the current name. If the field's
         * name matched its XML name before the change, the selection is cleared before the rename;
         * the XML name is then copied from the new name and the field is selected again. Otherwise
         * only the name changes. For example, a field named order with XML name order, renamed to
         * " invoice ", ends with both names set to invoice.
         */
        public void setValue(TableViewDataField fld, Object value) {
            XMLField nfld = (XMLField)fld.getDataField();
            String name = (String)value;
            name = name.trim();
            if (name.equals(nfld.getName())) {
                return;
            }
            boolean sameName = nfld.isNameSameAsXMLName();
            if (sameName) {
                selectionChanged(null);
            }
            nfld.setName(name);
            if (sameName) {
                // keep the XML name following the renamed field
                nfld.setXMLName(nfld.getName());
                selectionChanged((DataField)nfld);
            }
            
        }
    }
    
    protected class XMLDataTypeColumn extends BasicDataFormatColumn {
        /**
         * One combo box listing every XML type, built once per column and shared by all cells
         * through typeCellEditor.
         */
        protected JComboBox sqlTypeCombo = new JComboBox(XMLTypes.getXMLTypes().toArray());
        DefaultCellEditor typeCellEditor = new DefaultCellEditor(sqlTypeCombo);
        
        public XMLDataTypeColumn() {
            super("XML Type");
            super.setPreferredWidth(70);
        }
        
        /**
         * Shows the field's XML type, the fixed text Element for a section row and an empty string
         * for any other kind of field.
         */
        public Object getValue(TableViewDataField fld) {
            DataField nfld = fld.getDataField();
            if (nfld instanceof XMLDataField) {
                XMLDataField xmlField = ( XMLDataField )nfld;
                return xmlField.getXMLType();
            } else if (nfld instanceof XMLDataFieldSection) {
                XMLDataFieldSection section = (XMLDataFieldSection)nfld;
                return "Element";
            }
            return "";
        }
        
        /**
         * Only XML data fields take a new type; sections and other rows ignore the value. After
         * the type is set, facets the new type does not allow are dropped before typeChanged
         * reports the change.
         */
        public void setValue(TableViewDataField fld, Object value) {
            DataField nfld = fld.getDataField();
            if (nfld instanceof XMLDataField) {
                XMLDataField xmlField = ( XMLDataField )nfld;
                xmlField.setXMLType((XMLType)value);
                // drop facets not allowed for the new type
                String[] xmlTypeFacet = (new FacetForXMLType()).getAllowedFacets(xmlField.getXMLType());
                xmlField.getFacets().retainFacet(xmlTypeFacet);
                typeChanged(nfld);
            }
        }
        
        /**
         * Section rows are read-only here because their type always shows as Element; every other
         * row can be edited.
         */
        public boolean isEditable(TableViewDataField fld) {
            DataField nfld = fld.getDataField();
            if (nfld instanceof XMLDataFieldSection) {
                return false;
            }
            return true;
        }
        
        public TableCellEditor getCellEditor() {
            return typeCellEditor;
        }
        
        public void setDataFormat(DataFormat df) {
            super.setDataFormat(df);
        }
    }
    
    XMLDataTypeColumn xmlColumn = new XMLDataTypeColumn();
        
    public XMLDataFormatUIPanel(boolean showEnabledColumn) {
        super(false, showEnabledColumn);
        addColumn(xmlColumn);
        // addColumn appends the XML type column at the end, so it is moved to index 3 afterwards.
        moveColumn(xmlColumn, 3);
        setDefaultNameRenderer(new XMLIndentCellRenderer());
    }
    protected boolean supportsChangeDetection() {
        return true;
    }
    
    protected DataFormatUIPanel.NameColumn createNameColumn() {
        return new XMLNameColumn();
    }
    
    protected void addRemoveActions() {
    }
    
    protected IDataFormatTableView createTableView(DataFormat df) {
        return new XMLDataFormatTableView(df, "UIState", getUIStateManager());
    }
    
    /**
     * Inserts toAdd after the selected field's index and refreshes the table so the new row
     * exists. It then looks the field up again and starts editing that row; a result of -1 means
     * the field has no row, and no editing starts.
     */
    void addFieldAtSelection(DataField toAdd) {
        IDataFormatTableView view = getDataFormatTableView();
        int selIndex = view.getDataFieldIndex(getSelectedField());
        view.addFieldAfter2(selIndex, toAdd);
        refreshTable();
        int rowIndex = view.getDataFieldIndex(toAdd);
        if(rowIndex!=-1)
            startEditing(rowIndex);
    }
    
}
