/*
 * Dialog panel with one table row per locale in the given list, where the user edits that locale's
 * text in a ResourceValue. The inner table model reads and writes the ResourceValue directly, so
 * each committed cell edit takes effect at once and save has nothing left to copy. Row count and
 * order follow availableLocales, which every model call reads again.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.resource.ResourceValue;
import com.ixnodor.transform.design.ui.table.TableHelper;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.table.BaseTable;
import com.ixnodor.transform.swing.table.MultiLineTextCellEditor;
import com.ixnodor.transform.swing.table.MultiLineTextCellRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;
import java.util.Locale;

import javax.swing.table.AbstractTableModel;

class LocaleValuePanel extends DialogPanel {

    BaseTable localeValuesTable = new BaseTable();
    private ResourceValue resourceValue;
    private List availableLocales;

    public LocaleValuePanel(ResourceValue resourceValue, List availableLocales) {
        setHelpId("Entering Locale Specific Message Pattern");

        this.resourceValue = resourceValue;
        this.availableLocales = availableLocales;
        localeValuesTable.enableContextMenuSupport();
        localeValuesTable.enableColumnsSupport();
        // The model has to be set before the column model is used, since columns 0 and 2 are
        // fetched by index below.
        this.localeValuesTable.setModel(new LocaleValueTableModel());

        MultiLineTextCellEditor multiLineEditor = TableHelper.createMultiLineEditor();
        MultiLineTextCellRenderer multiLineRenderer = TableHelper.createMultiLineRenderer();
        // Wrapping is off for editor and renderer, so values are not broken at the cell width.
        multiLineEditor.setLineWrap(false);
        multiLineRenderer.setLineWrap(false);
        this.localeValuesTable.getColumnModel().getColumn(2).setCellEditor(multiLineEditor);
        this.localeValuesTable.getColumnModel().getColumn(2).setCellRenderer(multiLineRenderer);
        // Column 0 has no header name and always yields null; it is capped at 20 pixels.
        this.localeValuesTable.getColumnModel().getColumn(0).setMaxWidth(20);
        this.localeValuesTable.getColumnModel().getColumn(0).setPreferredWidth(20);
        TableHelper.initTable(this.localeValuesTable, true);

        setLayout(new BorderLayout());

        add(localeValuesTable.getScrollPane());
        setPreferredSize(new Dimension(600, 250));
    }

    public boolean save() {
        return true;
    }

    public boolean checkValid() throws IllegalStateException {
        return true;
    }

    /**
     * Column order is unnamed, Locale, Value; the model below hard-codes indexes 1 and 2.
     */
    String[] columns = {BaseTable.NO_COLUMN_NAME, "Locale", "Value"};
    class LocaleValueTableModel extends AbstractTableModel {
        public int getColumnCount() {
            return columns.length;
        }

        public int getRowCount() {
            return availableLocales.size();
        }

        public String getColumnName(int column) {
            return columns[column];
        }

        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Only the Value column is editable; the others fall back to AbstractTableModel, which
            // answers false.
            if(columnIndex == 2)
                return true;
            return super.isCellEditable(rowIndex, columnIndex);
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            // Each list entry is cast to Locale. Column 1 uses getDisplayName in the default
            // locale, so a French locale reads "French" when the JVM default is English.
            Locale locale = (Locale) availableLocales.get(rowIndex);
            if(columnIndex == 1)
                return locale.getDisplayName();
            else if(columnIndex == 2)
                return resourceValue.getValue(locale);
            else
                return null;
        }

        public void setValueAt(Object value, int rowIndex, int columnIndex) {
            Locale locale = (Locale) availableLocales.get(rowIndex);
            // The edit is cast to String and stored under the row's locale; edits to any other
            // column are dropped.
            if(columnIndex == 2) {
                resourceValue.setValue(locale, (String) value);
            }
        }
    }
}
