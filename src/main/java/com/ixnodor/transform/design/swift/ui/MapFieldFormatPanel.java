/*
 * Shows a read-only table that lines up the sub-field formats of a SWIFT field option's first
 * parsing format against the field names parsed from that format's specification, and lets the
 * user merge or split those formats. Toolbar actions read the table selection and call the inner
 * model, which changes the shared FieldFormat, reloads its format list and sets a modified flag.
 * Nothing is written back until save() runs, and then only if a merge or split succeeded: the
 * mapped format string replaces the parsing format's format.
 */
package com.ixnodor.transform.design.swift.ui;

import com.ixnodor.transform.design.swift.ParsingHelper;
import com.ixnodor.transform.design.swift.SwiftFieldOptionDef;
import com.ixnodor.transform.design.swift.SwiftParsingFormat;
import com.ixnodor.transform.design.swift.fieldformat.CompoundFormatSpec;
import com.ixnodor.transform.design.swift.fieldformat.FieldFormat;
import com.ixnodor.transform.design.swift.fieldformat.FormatSpec;
import com.ixnodor.transform.design.ui.table.TableHelper;
import com.ixnodor.transform.swing.ActionToolBar;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.swing.table.BaseTable;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JScrollPane;
import javax.swing.table.AbstractTableModel;

public class MapFieldFormatPanel extends DialogPanel {
    static Log log = LogFactory.getLog("com.ixnodor.transform.design.app");
    JScrollPane jScrollPane1 = new JScrollPane();
    BaseTable jFormatTable = new BaseTable();
    ExtendedAction splitAction;
    ExtendedAction mergeAction;
    ActionToolBar optionsToolbar = new ActionToolBar();
    /**
     * Holds all the table's data. The constructor must give it the option before the table gets
     * the model, so that columns 0 to 2 exist when their widths are set.
     */
    FormatTableModel formatTableModel = new FormatTableModel();
    boolean ok = false;
    SwiftFieldOptionDef option;
    /**
     * Assigned by the model's setSwiftFieldOptionDef and written by the model's update(), so the
     * panel and its inner model share this object.
     */
    SwiftParsingFormat parsingFormat;


    public MapFieldFormatPanel(SwiftFieldOptionDef option) {
        try {
            setHelpId("Mapping Formats with Specification (Sub-fields)");
            jbInit();
            TableHelper.initTable(jFormatTable, true);
            addActions();
            // set the format before initing table
            formatTableModel.setSwiftFieldOptionDef(option);

            jFormatTable.setModel(formatTableModel);
            // Column 0 always shows an empty string, so its width is capped to the base table's
            // empty-column width.
            jFormatTable.getColumnModel().getColumn(0)
                    .setMaxWidth(BaseTable.EMPTY_COLUMN_WIDTH);
            jFormatTable.getColumnModel().getColumn(1).setPreferredWidth(
                    100);
            jFormatTable.getColumnModel().getColumn(2).setPreferredWidth(
                    150);
            setPreferredSize(new Dimension(375, 250));
        } catch (Exception ex) {
            // A failure during setup is only logged at debug level, so the panel is still built,
            // possibly without its model or actions.
            log.debug("Stack Trace : " + ex.getMessage(), ex);
        }
    }


    void jbInit() throws Exception {
        // Columns are a 12-pixel margin, a preferred-width cell, a 10-pixel gap, a filling cell
        // and a 12-pixel margin. Rows are a margin, the toolbar's preferred height, a 2-pixel gap,
        // a filling row for the table and a margin.
        double[][] tableLayoutInfo = {
                {12, TableLayout.PREFERRED,
                        10, TableLayout.FILL, 12},
                {12, TableLayout.PREFERRED,
                        2, TableLayout.FILL, 12}
        };
        TableLayout tableLayout = new TableLayout(tableLayoutInfo);
        setLayout(tableLayout);
        optionsToolbar.setToolTipText("");
        optionsToolbar.setFloatable(false);
        // The toolbar sits in row 1 and the scroll pane in row 3, and each spans columns 1 to 3,
        // across the gap column.
        add(optionsToolbar, "1,1,3,1");
        add(jScrollPane1, "1,3,3,3");
        optionsToolbar.initToolbar();
        optionsToolbar.initTableToolBarBorder();
        optionsToolbar.setBackground(this.getBackground());
        jScrollPane1.getViewport().add(jFormatTable, null);
    }


    public boolean save() {
        // Always reports success. The model only pushes a new format string when a merge or split
        // changed something.
        formatTableModel.update();
        return true;
    }


    public boolean checkValid() throws IllegalStateException {
        return true;
    }

    void addActions() {
        mergeAction = new ExtendedAction("Merge Selected Formats",
                "/images/add.gif") {
            public void actionPerformed(ActionEvent e) {
                onMergeSelection();
            }
        };
        splitAction = new ExtendedAction("Split Selected Format",
                "/images/remove.gif") {
            public void actionPerformed(ActionEvent e) {
                onSplitSelection();
            }
        };

        optionsToolbar.addToolBarAction(mergeAction);
        optionsToolbar.addToolBarAction(splitAction);
    }

    void onMergeSelection() {
        int[] rows = jFormatTable.getSelectedRows();
        // At least two rows are required, because mergeRows reads rows[1] even when it skips its
        // consecutive check.
        if (rows.length > 1) {
            formatTableModel.mergeRows(rows);
        }
    }

    void onSplitSelection() {
        int[] rows = jFormatTable.getSelectedRows();
        // Splitting works on exactly one selected row. With no selection or several selected rows,
        // nothing happens.
        if (rows.length == 1) {
            formatTableModel.splitRow(rows[0]);
        }
    }


    public boolean isOK() {
        return ok;
    }


    ImageIcon getImage(String name) {
        return ImageUtils.getImage(name, this);
    }

    class FormatTableModel extends AbstractTableModel {
        String[] columnNames = { BaseTable.NO_COLUMN_NAME, "Format", "Specification" };
        final static int EMPTY_COLUMN = 0;
        final static int FORMAT_COLUMN = 1;
        final static int SPECIFICATION_COLUMN = 2;
        private SwiftFieldOptionDef swiftFieldOptionDef;
        FieldFormat fieldFormats;
        /**
         * FormatSpec entries from fieldFormats. This list is fetched again after every merge or
         * split so the table shows the rebuilt list.
         */
        List formats;
        List fieldNames;
        /**
         * Set only after a successful merge or split, and checked by update() before anything is
         * written.
         */
        boolean modified;


        FormatTableModel() {
        }

        boolean isModified() {
            return modified;
        }

        void update() {
            // If the format could not be parsed (fieldFormats null), save leaves the parsing
            // format untouched.
            if (modified && fieldFormats != null) {
                parsingFormat.setFormat(fieldFormats.getMappedFormatString());
            }
        }

        void setSwiftFieldOptionDef(SwiftFieldOptionDef swiftFieldOptionDef) {
            this.swiftFieldOptionDef = swiftFieldOptionDef;
            List parsingList = swiftFieldOptionDef.getSwiftParsingFormatList();
            // Only the first parsing format is edited. An option with an empty list throws here,
            // and the panel constructor catches and logs that.
            parsingFormat = (SwiftParsingFormat) parsingList.get(0);
            fieldNames = ParsingHelper.parseFieldNames(parsingFormat.getSpecification());
            fieldFormats = parsingFormat.getFieldFormats();
            if (fieldFormats != null) {
                formats = fieldFormats.getFormats();
            } else {
                // formats is not assigned on this path, so for a fresh model it stays null and
                // getRowCount reports 0 rows.
                log.info("Unable to parse " + swiftFieldOptionDef.getFormat());
            }
            fireTableStructureChanged();
        }

        SwiftFieldOptionDef getSwiftFieldOptionDef() {
            return swiftFieldOptionDef;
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

        public int getRowCount() {
            if (formats != null) {
                // The two lists can differ in length. For example, 3 field names and 2 formats
                // give 3 rows, and the third row's Format cell is empty.
                return Math.max(fieldNames.size(), formats.size());
            } else {
                return 0;
            }

        }

        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Cells cannot be edited and setValueAt does nothing. Data changes only through
            // mergeRows and splitRow.
            return false;
        }

        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            switch (columnIndex) {
            case EMPTY_COLUMN:
                return "";
            case FORMAT_COLUMN:
                // Rows beyond either list show an empty string, matching the padding in
                // getRowCount.
                if (formats.size() > rowIndex) {
                	FormatSpec format = (FormatSpec) formats.get(rowIndex);
                	return format.getFormatText();
                } else {
                	return "";
                }
            case SPECIFICATION_COLUMN:
                if (fieldNames.size() > rowIndex) {
                    return fieldNames.get(rowIndex);
                } else {
                	return "";
                }
            }
            return "";
        }

        boolean mergeRows(int[] rows) {
            // With exactly two rows, they are merged whether or not they are adjacent. With more
            // than two, the selection must be a contiguous run, or nothing is merged.
            if (rows.length > 2) {
                // check for consecutive
                for (int i = 1; i < rows.length; i++) {
                    if (rows[i] != (rows[i-1] + 1)) {
                        return false;
                    }
                }
                // get first and last
                rows[1] = rows[rows.length-1];
            }
            int nFormats = formats.size();
            // Both chosen rows must hold a format. Padding rows that have only a field name are
            // ignored.
            if (rows[0] < nFormats && rows[1] < nFormats) {
                FormatSpec format1 = (FormatSpec) formats.get(rows[0]);
                FormatSpec format2 = (FormatSpec) formats.get(rows[1]);
                if (fieldFormats.mergeFormats(format1, format2)) {
                    log.info("Merged " + format1 + " and " + format2);
                    formats = fieldFormats.getFormats();
                    fireTableDataChanged();
                    modified = true;
                    return true;
                } else {
                    log.info("Unable to merge " + format1 + " and " + format2);
                }
            }
            return false;
        }

        boolean splitRow(int row) {
            int nFormats = formats.size();
            if (row < nFormats) {
                FormatSpec format = (FormatSpec) formats.get(row);
                // Only compound specs, such as those produced by a merge, can be split. Splitting
                // any other row returns false and changes nothing.
                if (format instanceof CompoundFormatSpec) {
                    CompoundFormatSpec cmpSpec = (CompoundFormatSpec) format;
                    fieldFormats.splitFormat(cmpSpec);
                    formats = fieldFormats.getFormats();
                    modified = true;
                    fireTableDataChanged();
                    return true;
                }
            }
            return false;
        }
    }
}
