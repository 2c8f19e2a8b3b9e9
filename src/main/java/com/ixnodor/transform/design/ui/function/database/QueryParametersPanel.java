/*
 * Shows a read-only SQL query above an editable table of its named parameters, and turns the typed
 * values into objects ready for a prepared statement. setParameters must come before
 * setSampleParameterValues, because the table model sizes its value array from the names and reads
 * the outer parametersDataFormat field. Sample values flow both ways: each value loaded or edited
 * in the table is written back into the caller's map under the parameter name. checkValid commits
 * any open cell edit and rejects an empty query or an empty value. It then builds the prepared
 * SQL, its parameter-name list and the converted values, which callers read through the getters
 * afterwards.
 */
package com.ixnodor.transform.design.ui.function.database;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.function.FunctionDef;
import com.ixnodor.transform.design.function.database.DBQueryInfo;
import com.ixnodor.transform.design.ui.table.TableHelper;
import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.swing.table.BaseTable;
import com.ixnodor.transform.swing.text.JTextAreaExt;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.table.AbstractTableModel;

public class QueryParametersPanel extends DialogPanel {
    JLabel queryLabel = new JLabel("Query");

    JTextArea sqlStringTextArea = new JTextAreaExt(3, 15);
    JScrollPane sqlStringScrollPane = new JScrollPane(sqlStringTextArea);

    JLabel parametersLabel = new JLabel("Parameters");

    BaseTable queryParametersTable = new BaseTable();
    JScrollPane queryParametersScrollPane = new JScrollPane(queryParametersTable);

    QueryParametersTableModel queryParametersTableModel = new QueryParametersTableModel();

    /**
     * Shared with the inner table model, which reads it while loading sample values, so it must be
     * set before them.
     */
    FunctionDef.ParametersDataFormat parametersDataFormat = null;
    /**
     * Null until checkValid first gets past its empty-query and empty-value checks.
     */
    String preparedSQL;
    /**
     * Converted values in field order; checkValid sets this to null when any value fails to
     * convert.
     */
    Object[] actualParameterValues;
    /**
     * A new list is made on each checkValid call and handed to DBQueryInfo.getSQLPrepareStatement
     * together with the query text.
     */
    private List preparedStatementParamNames; //for calling the DB query function

    public QueryParametersPanel() {
        initUI();
        setPreferredSize(new Dimension(400, 190));
    }

    public void setSQLString(String sql) {
        sqlStringTextArea.setText(sql);
        // Puts the caret back at the start so the scroll pane shows the beginning of a long query.
        sqlStringTextArea.setCaretPosition(0);
    }

    public void setParameters(FunctionDef.ParametersDataFormat parametersDataFormat) {
        this.parametersDataFormat = parametersDataFormat;

        // One table row per field, in field order, so row i matches field i in
        // constructActualParameterValues and setParameterValues.
        String[] parameterNames = new String[parametersDataFormat.getFieldCount()];
        for (int i = 0; i < parametersDataFormat.getFieldCount(); i++) {
            DataField fld = parametersDataFormat.getField(i);
            parameterNames[i] = fld.getName();
        }

        // Resets every value to an empty string, so sample values have to be applied again after
        // this call.
        queryParametersTableModel.setParameterNames(parameterNames);
    }

    public void setSampleParameterValues(Map sampleValues) {
        queryParametersTableModel.setParameterValues(sampleValues);
    }

    public void initUI() {
        // Columns are 12-pixel margins around two preferred columns and a fill column, with
        // 10-pixel gaps; rows pair each label with its content using 2-pixel gaps, and the last
        // content row fills, giving the table any extra height.
        double[][] tableLayoutInfo = {
            {12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.FILL, 12},
            {12, TableLayout.PREFERRED, 2, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 2, TableLayout.FILL, 12}
        };
        TableLayout tableLayout = new TableLayout(tableLayoutInfo);
        this.setLayout(tableLayout);

        this.add(queryLabel, "1,1");

        // The query is shown for reference only and cannot be edited in this panel.
        sqlStringTextArea.setEditable(false);
        sqlStringTextArea.setEnabled(false);
        sqlStringTextArea.setLineWrap(true);
        this.add(sqlStringScrollPane, "1,3,5,1");

        this.add(parametersLabel, "1,5");

        // The model is set before the widths, which go on its three columns: the blank column 0 is
        // narrow, and name and value get 175 each.
        queryParametersTable.setModel(queryParametersTableModel);
        queryParametersTable.getColumnModel().getColumn(0).setPreferredWidth(20);
        queryParametersTable.getColumnModel().getColumn(1).setPreferredWidth(175);
        queryParametersTable.getColumnModel().getColumn(2).setPreferredWidth(175);
        TableHelper.initTable(queryParametersTable, true);
        // Spans columns 1 to 5 in the fill row 7, so the table takes the leftover space.
        this.add(queryParametersScrollPane, "1,7,5,7");
    }

    public String getPreparedSQL() {
        return preparedSQL;
    }

    /**
     * As the query string is converted the map-keys of the parameters
     * we list them to pass them over to the Function method.
     */
    public List getPreparedStatementParamNames() {
        return preparedStatementParamNames;
    }

    public Object[] getActualParameterValues() {
        return actualParameterValues;
    }

    public Map getSampleValues() {
        return queryParametersTableModel.getSampleValues();
    }

    /**
     * Returns false after an error dialog has been shown; on true, the three getters above hold
     * fresh results.
     */
    public boolean checkValid() {
        //Check if SQL Query exihts
        if (sqlStringTextArea.getText().trim().equals("")) {
            //No SQL Query defined. Cannot proceed further."
            DetailMessagePane.showMessageDialog(this, "No Query Defined ", "Query Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // Commits a value that is still being typed; without this the last edit would be missed by
        // the checks below.
        if (queryParametersTable.isEditing()) {
            queryParametersTable.getCellEditor().stopCellEditing();
        }

        //Check if the list of parameters exists and all parameters have some value assigned (not empty)
        String[] parameterNames = queryParametersTableModel.getParameterNames();
        String[] parameterValues = queryParametersTableModel.getParameterValues();
        for (int i = 0; i < parameterNames.length; i++) {
            // Values start as empty strings, so a row that got neither a sample nor an edit is
            // caught here, as is an unhandled type whose default is empty.
            if (parameterValues[i].equals("")) {
                //Parameter '":DesignerVariableName"' is empty.
                DetailMessagePane.showMessageDialog(this, "Parameter '" + parameterNames[i] + "' is empty", "Empty Parameter Value", JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }

        preparedStatementParamNames = new ArrayList();
        // Runs only once every value is non-empty.
        preparedSQL = DBQueryInfo.getSQLPrepareStatement(sqlStringTextArea.getText(), parametersDataFormat, preparedStatementParamNames);

        actualParameterValues = constructActualParameterValues();
        // The error dialog has already been shown inside constructActualParameterValues.
        if (actualParameterValues == null) {
            //Value ":value" is incorrect for the parameter type ":type"
            return false;
        }

        return true;
    }

    /**
     * Nothing to store here: the results stay in fields that the caller reads after checkValid.
     */
    public boolean save() {
        return true;
    }

    private Object[] constructActualParameterValues() {
        // Sized by the table rows, which setParameters built from the same format that the loop
        // walks, so index i matches field i.
        Object[] actualParameterValues = new Object[queryParametersTableModel.getParameterNames().length];

        for (int i = 0; i < parametersDataFormat.getFieldCount(); i++) {
            //if yes, create the actual param value array: the actual params should be created, not only the preared statement params.
            String paramvalue = queryParametersTableModel.getValueAt(i, 2).toString();
            DesignerType type = parametersDataFormat.getField(i).getType();
            Object value = getActualValue(type, paramvalue);

            if (value == null) {
                DetailMessagePane.showMessageDialog(this, "Incorrect value \'" + paramvalue + "\' for type \'" + type + "\'", "Incorrect Value", JOptionPane.ERROR_MESSAGE);
                return null;
            }

            actualParameterValues[i] = value;
        }

        return actualParameterValues;
    }

    /**
     * It is assumed that all values represent date, not only time, but time field will be set to 0
     */
    private Object getActualValue(DesignerType type, String value) {
        // Any parse failure, such as "abc" for an int or an empty string for a char, lands in the
        // catch and yields null, which callers treat as an invalid value.
        try {

            if (type.equals(DataTypeConstants.DESIGNER_STRING_TYPE)) {
                return value;
            }

            if (type.equals(DataTypeConstants.DESIGNER_INT_TYPE)) {
                return new Integer(value);
            }

            if (type.equals(DataTypeConstants.DESIGNER_CHAR_TYPE)) {
                // Only the first character is kept, so "AB" gives 'A'.
                return new Character(value.charAt(0));
            }

            if (type.equals(DataTypeConstants.DESIGNER_DOUBLE_TYPE)) {
                return new Double(value);
            }

            if (type.equals(DataTypeConstants.DESIGNER_FLOAT_TYPE)) {
                return new Float(value);
            }

            if (DataTypeConstants.isDateOrTimeType(type)) {
                // Date and time types share one year-month-day pattern, the same one
                // SAMPLE_DATE_VALUE is formatted with.
                Date date = DataTypeConstants.parseDate(value, "yyyyMMdd");
                return date;
            }

            if (type.equals(DataTypeConstants.DESIGNER_LONG_TYPE)) {
                return new Long(value);
            }

            if (type.equals(DataTypeConstants.DESIGNER_BOOLEAN_TYPE)) {
                // Any other text, such as "yes", falls out of this block and the method returns
                // null.
                if (value.equals("1") || value.equalsIgnoreCase("true")) {
                    return Boolean.TRUE;
                }
                if (value.equals("0") || value.equalsIgnoreCase("false")) {
                    return Boolean.FALSE;
                }
            }

            // TODO: OBJECT TYPE
        } catch (Exception e) {
            return null;
        }
        // Reached for a boolean text that matched neither form, or for a type not handled above.
        return null;
    }

    /**
     * Non-static so it can read the outer parametersDataFormat and call getActualValue; names and
     * values are parallel arrays indexed by row.
     */
    class QueryParametersTableModel extends AbstractTableModel {
        String[] columnNames = new String[] {
            BaseTable.NO_COLUMN_NAME,
            "Name",
            "Value"};

        /**
         * Column indexes: 0 is the unlabeled column, 1 the name and 2 the editable value.
         */
        int EMPTY_COLUMN = 0;
        int PARAMETER_NAME_COLUMN = EMPTY_COLUMN + 1;
        int PARAMETER_VALUE_COLUMN = PARAMETER_NAME_COLUMN + 1;

        // TODO: get Def values for every type
        String SAMPLE_STRING_VALUE = "String";
        String SAMPLE_INT_VALUE = "0";
        String SAMPLE_DOUBLE_VALUE = "0.0";
        String SAMPLE_FLOAT_VALUE = "0.0";
        String SAMPLE_LONG_VALUE = "0";
        String SAMPLE_CHAR_VALUE = "A";
        String SAMPLE_BOOLEAN_VALUE = "1";
        /**
         * Today's date in the pattern getActualValue parses, computed once when the model is
         * created.
         */
        String SAMPLE_DATE_VALUE = DataTypeConstants.formatDate(new Date(), "yyyyMMdd");

        String[] parameterNames;
        String[] parameterValues;

        Map sampleValues;

        void setParameterNames(String[] parameterNames) {
            this.parameterNames = parameterNames;
            if (parameterNames != null) {
                // With null names the old values array is kept, but getRowCount reports zero rows.
                initParameterValues();
            }
            fireTableDataChanged();
        }


        void initParameterValues() {
            this.parameterValues = new String[parameterNames.length];

            for (int i = 0; i < parameterValues.length; i++) {
                parameterValues[i] = "";
            }
        }

        /**
         * Rewrites the caller's map in place so that each parameter ends up with a value that
         * converts to its type; entries whose names are not in the format stay untouched. Map
         * values must be Strings, since they are cast before conversion.
         */
        void setParameterValues(Map sampleValues) {

            this.sampleValues = sampleValues;
            this.parameterValues = new String[parameterNames.length];
            for (int i = 0; i < parametersDataFormat.getFieldCount(); i++) {
                DataField parameterField = parametersDataFormat.getField(i);

                String parameterName = parameterField.getName();
                if (sampleValues.containsKey(parameterName)) {
                    
                    // An existing sample that fails to convert, such as "x" for an int field, is
                    // replaced by the type default "0", both in the table and in the map.
                    if (getActualValue(parameterField.getType(), (String)sampleValues.get(parameterName)) == null) {
                        parameterValues[i] = getSampleValueForParameter(parameterField.getType());
                        sampleValues.put(parameterName, parameterValues[i]);
                    } else {
                        parameterValues[i] = (String) sampleValues.get(parameterName);
                        sampleValues.put(parameterName, parameterValues[i]);
                    }
                } else {
                    parameterValues[i] = getSampleValueForParameter(parameterField.getType());
                    sampleValues.put(parameterName, parameterValues[i]);
                }
            }
        }

        Map getSampleValues() {
            return sampleValues;
        }

        /**
         * Returns a default text per type, such as "0" for int and long or "1" for boolean, which
         * getActualValue reads as true. A long field reaches its default through the check near
         * the end, and unhandled types get an empty string that checkValid later rejects.
         */
        String getSampleValueForParameter(DesignerType fieldType) {
            if (fieldType.equals(DataTypeConstants.DESIGNER_STRING_TYPE)) {
                return SAMPLE_STRING_VALUE;
            }

            if (fieldType.equals(DataTypeConstants.DESIGNER_INT_TYPE)) {
                return SAMPLE_INT_VALUE;
            }

            if (fieldType.equals(DataTypeConstants.DESIGNER_FLOAT_TYPE)) {
                return SAMPLE_FLOAT_VALUE;
            }

            if (fieldType.equals(DataTypeConstants.DESIGNER_DOUBLE_TYPE)) {
                return SAMPLE_DOUBLE_VALUE;
            }

            if (fieldType.equals(DataTypeConstants.DESIGNER_INT_TYPE)) {
                return SAMPLE_LONG_VALUE;
            }

            if (fieldType.equals(DataTypeConstants.DESIGNER_CHAR_TYPE)) {
                return SAMPLE_CHAR_VALUE;

            }

            if (fieldType.equals(DataTypeConstants.DESIGNER_BOOLEAN_TYPE)) {
                return SAMPLE_BOOLEAN_VALUE;
            }

            if (DataTypeConstants.isDateOrTimeType(fieldType)) {
                return SAMPLE_DATE_VALUE;
            }

            if (fieldType.equals(DataTypeConstants.DESIGNER_LONG_TYPE)) {
                return SAMPLE_LONG_VALUE;
            }

            //TODO: DESIGNER_OBJECT
            return "";
        }

        String[] getParameterNames() {
            return parameterNames;
        }

        String[] getParameterValues() {
            return parameterValues;
        }

        /* (non-Javadoc)
         * @see javax.swing.table.TableModel#getColumnCount()
         */
        public int getColumnCount() {
            return columnNames.length;
        }

        /* (non-Javadoc)
         * @see javax.swing.table.TableModel#getColumnName(int)
         */
        public String getColumnName(int columnIndex) {
            return columnNames[columnIndex];
        }

        /* (non-Javadoc)
         * @see javax.swing.table.TableModel#getColumnClass(int)
         */
        public Class getColumnClass(int columnIndex) {
            // Every cell is shown and edited as text; values are converted only in checkValid.
            return String.class;
        }

        /* (non-Javadoc)
         * @see javax.swing.table.TableModel#getRowCount()
         */
        public int getRowCount() {
            // No rows exist until setParameters supplies the names.
            if (parameterNames != null) {
                return parameterNames.length;
            } else {
                return 0;
            }
        }

        /* (non-Javadoc)
         * @see javax.swing.table.TableModel#isCellEditable(int, int)
         */
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            if (columnIndex == PARAMETER_VALUE_COLUMN) {
                return true;
            } else {
                return false;
            }
        }

        /* (non-Javadoc)
         * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
         */
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            if (columnIndex == PARAMETER_VALUE_COLUMN) {
                // Stored as text without a type check, since checkValid reports a bad value later;
                // the edit is also mirrored into the sample map under the row's parameter name.
                parameterValues[rowIndex] = aValue.toString();
                sampleValues.put(getValueAt(rowIndex, PARAMETER_NAME_COLUMN), aValue.toString());
            }
        }

        /* (non-Javadoc)
         * @see javax.swing.table.TableModel#getValueAt(int, int)
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            if (columnIndex == PARAMETER_NAME_COLUMN) {
                return parameterNames[rowIndex];
            } else if (columnIndex == PARAMETER_VALUE_COLUMN) {
                return parameterValues[rowIndex];
            }
            // Column 0 is always blank.
            return "";

        }
    }

}
