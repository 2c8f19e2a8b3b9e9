/*
 * Swing dialog that runs named queries against the persistence manager of a chosen internal
 * message and shows the results as XML. init fills the internal-message combo box from the lookup
 * context and wires three listeners. Choosing a message loads its persistence manager into a field
 * and lists its query names; choosing a query loads that query's parameter names and types into
 * the table model with blank values; Execute converts each typed value and prints every object
 * found. The persistenceManager field and the table model are the state these handlers share, so a
 * message must be chosen before queries can be listed or run.
 */
package com.ixnodor.transform.runtime.external.ui;

import com.ixnodor.transform.runtime.LookupContext;
import com.ixnodor.transform.runtime.LookupContextFactory;
import com.ixnodor.transform.runtime.NormalizedObject;
import com.ixnodor.transform.runtime.NormalizedObjectCollection;
import com.ixnodor.transform.runtime.Parsing;
import com.ixnodor.transform.runtime.PersistenceManager;
import com.ixnodor.transform.runtime.Query;
import com.ixnodor.transform.runtime.QueryDef;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.TableLayout;

import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.naming.NamingException;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.AbstractTableModel;

public class QueryDialog extends JDialog {

    /*
     * Constructor
     */
    public QueryDialog(Frame frame, String title, boolean modal) throws Exception
    {
        // The whole dialog is built during construction, so a failure to reach the lookup context
        // propagates out of the constructor.
        super(frame, title, modal);
        init();
    }//constructor()

    public void init() throws Exception
    {
        // Layout related information
        double [][] tableLayoutInfo =
        { { 12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED,  10, TableLayout.PREFERRED, 10, TableLayout.FILL, 12},
          { 12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED,  2, 75, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 2, TableLayout.FILL, 12}};

        // Set the new layout
        this.getContentPane().setLayout ( new TableLayout(tableLayoutInfo));

        /************************************************************************
        /* Control creation
        *************************************************************************/
        this.getContentPane().add(internalMessageLabel, "1,1");

        String[] internalMessages;
        try{
            // The names are fetched once here and are not refreshed while the dialog stays open.
            internalMessages = getLookupContext().getInternalMessages();
            // sortArray sorts the given array in place, so the cast returns the same String array,
            // now ordered.
            internalMessages = (String[])sortArray(internalMessages);
            internalMessagesComboBoxModel = new DefaultComboBoxModel(internalMessages);

        }catch(Exception e){
            // The error is shown to the user and then rethrown, so the dialog is never built
            // without its message list.
            DetailMessagePane.showDetailErrorMessage(this, "Error connecting to server", e);
            throw e;
        }
        // Listeners are attached only at the end of init, so no persistence manager is loaded
        // until the user makes a selection.
        internalMessagesComboBox.setModel(internalMessagesComboBoxModel);
        this.getContentPane().add(internalMessagesComboBox, "3,1");

        this.getContentPane().add(queriesLabel, "1,3");
        this.getContentPane().add(queryDefComboBox, "3,3");

        // The table reads and writes parameter data only through this model; the widths give Name
        // and Type 75 each and Value 250.
        queryParametersTable.setModel(queryParametersTableModel);
        queryParametersTable.getColumnModel().getColumn(0).setPreferredWidth(75);
        queryParametersTable.getColumnModel().getColumn(1).setPreferredWidth(75);
        queryParametersTable.getColumnModel().getColumn(2).setPreferredWidth(250);

        this.getContentPane().add(parameterDetailsLabel, "1,5");
        // The constraints "1,7,7,7" and "1,13,7,13" stretch the table and the output area across
        // columns 1 to 7.
        this.getContentPane().add(queryParametersScrollPane,"1,7,7,7");
        this.getContentPane().add( executeQueryButton, "1,9");

        this.getContentPane().add( outputLabel, "1,11");

        // Uses the tabSize field, which is 2.
        outputArea.setTabSize(tabSize);
        Insets margin = new Insets(2, 4, 2, 4);
        outputArea.setMargin(margin);
        this.getContentPane().add( outputScrollPane, "1,13,7,13");

        executeQueryButton.addActionListener
        (
            new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    onExecuteQuery();
                }
            }
        );

        internalMessagesComboBox.addActionListener
        (
            new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    onInternalMessageSelected();
                }
            }
        );

        queryDefComboBox.addActionListener
        (
            new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    onQuerySelected();
                }
            }
        );

    }// init()

    /**
     * Arrays.asList wraps the array itself, so sorting the list reorders the array in place and
     * the same array is returned; e.g. {"b","a"} becomes {"a","b"}. The elements must be mutually
     * Comparable.
     */
    private Object[] sortArray(Object[] array){
        List list = Arrays.asList(array);
        Collections.sort(list);
        return array;
    }

    private void onExecuteQuery(){
        // Ends any edit in progress, so a value still being typed is stored in the model before it
        // is read.
        if(queryParametersTable.isEditing()) {
            queryParametersTable.getCellEditor().stopCellEditing();
        }

        // persistenceManager stays null until an internal message that has a manager has been
        // chosen.
        if(persistenceManager == null) {
            JOptionPane.showMessageDialog( this,
                                           "The selected internal message does not have a persistence manager",
                                           "No Persistence Manager",
                                           JOptionPane.ERROR_MESSAGE);
            return;
        }

        Object selItem = queryDefComboBox.getSelectedItem();
        if(selItem == null) {
            JOptionPane.showMessageDialog( this,
                                           "Nothing to execute",
                                           "Execution Error",
                                           JOptionPane.ERROR_MESSAGE);
            return;
        }

        String selectedQuery = selItem.toString();
        outputArea.setText("");

        Query executeQuery = new Query(selectedQuery);

        // The three arrays are parallel: index i holds one parameter's name, type and typed value.
        String[] parameterNames = queryParametersTableModel.getParameterNames();
        String[] parameterTypes = queryParametersTableModel.getParameterTypes();
        String[] parameterValues = queryParametersTableModel.getParameterValues();

        boolean execute = true;

        // Stops at the first empty value or failed conversion; execute then stays false, no query
        // runs and the output stays cleared.
        for ( int i = 0; i < parameterTypes.length; ++i ) {
            if(parameterValues[i].equals("")) {
                JOptionPane.showMessageDialog( this,
                                               "Parameter '" + parameterNames[i] + "' is empty",
                                               "Empty Parameter Value",
                                               JOptionPane.ERROR_MESSAGE);
                execute = false;
                break;
            }
            else {
                // A null here means getActualValue already reported a bad value, or that the type
                // is not one it recognizes.
                Object actualValue = getActualValue(parameterTypes[i], parameterValues[i]);
                if(actualValue == null) {
                    execute = false;
                    break;
                }
                else {
                    executeQuery.addParameter(parameterNames[i], actualValue);
                }
            }
        }

        try {
            if( execute ) {
                // The XML of each found object is appended one after another, with no separator.
                NormalizedObjectCollection obj = persistenceManager.find(executeQuery);

                for(int i=0; i<obj.size(); i++) {
                    NormalizedObject no = (NormalizedObject) obj.get(i);
                    outputArea.append(no.toXMLString());
                }
            }
        }
        catch(TransformException te) {
            // An error message replaces anything already appended.
            outputArea.setText(te.getMessage());
        }
        catch(RemoteException re) {
            outputArea.setText(re.getMessage());
        }

        // Moves the caret to the start so the output is shown from the top.
        outputArea.setCaretPosition(0);

    }

    /**
     * Converts the text typed for a parameter into an object of its declared type. For example,
     * Integer with "42" gives 42, and Character with "abc" gives 'a'. Integer with "4x" fails,
     * shows an Incorrect Value message and returns null. Dates must be written as yyyyMMdd. An
     * unrecognized type name returns null without any message.
     */
    private Object getActualValue(String type, String value) {
        Object actualValue;

        try {
            if(type.equals("String")) {
                actualValue = value;
            }
            else if(type.equals("Integer")) {
                actualValue = new Integer(value);
            }
            else if(type.equals("Character")) {
                actualValue = new Character(value.charAt(0));
            }
            else if(type.equals("Double")) {
                actualValue = new Double(value);
            }
            else if(type.equals("Float")) {
                actualValue = new Float(value);
            }
            else if(type.equals("Date")) {
                actualValue = Parsing.parseDate(value, "yyyyMMdd");
            }
            else if(type.equals("Long")) {
                actualValue = new Long(value);
            }
            else {
                actualValue = null;
            }

        }
        catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog( this,
                                           "Incorrect value '" + value + "' for type '" + type + "'",
                                           "Incorrect Value",
                                           JOptionPane.ERROR_MESSAGE);
            actualValue = null;
        }

        return actualValue;
    }

    private void onQuerySelected()
    {

        try
        {
            // An empty query list, such as right after onInternalMessageSelected clears it,
            // empties the table instead of reading a selection.
            if ( queryComboBoxModel.getSize() > 0 )
            {
                String selectedItem = queryDefComboBox.getSelectedItem().toString();
                QueryDef selectedQuery = persistenceManager.getQuery(selectedItem);

                // Names are set before types. Setting the names also resets every value to an
                // empty string, so values typed for the previous query are discarded.
                queryParametersTableModel.setParameterNames( selectedQuery.getParameters() );
                queryParametersTableModel.setParameterTypes( selectedQuery.getParameterTypes() );
            }
            else
            {
                queryParametersTableModel.setParameterNames( null );
                queryParametersTableModel.setParameterTypes( null );
            }
        } catch ( Exception e ){
            // Failures are only printed to the console.
            e.printStackTrace();
        }

    }// onQuerySelected()

    private void onInternalMessageSelected()
    {
        // Clears the old query list first, so queries of the previously chosen message never
        // remain, even when the new message has no manager.
        queryComboBoxModel.removeAllElements();

        String internalMessageName = internalMessagesComboBox.getSelectedItem().toString();

        try{

            // Stored in the field that onQuerySelected and onExecuteQuery later use.
            persistenceManager =  getLookupContext().lookupBusinessTransaction(internalMessageName).getPersistenceManager();
            System.out.println("PM =" + persistenceManager);
            if( persistenceManager != null) {
                executeQueryButton.setEnabled(true);
            }
            else {
                // Without a manager, Execute is disabled and the query list stays empty.
                executeQueryButton.setEnabled(false);
                return;
            }

            QueryDef[] queries = persistenceManager.getQueries();
            if ( queries != null) {
                String[] queryNames = new String[queries.length];

                for (int i = 0; i < queries.length; i++) {
                    QueryDef querydef = queries[i];
                    queryNames[i] = querydef.getName();
                }
                // Names are sorted in place before being added. Adding the first one to the empty
                // model also selects it, which fires onQuerySelected and loads that query's
                // parameters.
                queryNames = (String[])sortArray(queryNames);
                for ( int j = 0; j < queryNames.length; ++j )
                {
                    queryComboBoxModel.addElement( queryNames[j] );
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }// onInternalMessageSelected()

    private static LookupContext getLookupContext () throws NamingException{
        return  LookupContextFactory.getLookupContext();
    }


    JLabel internalMessageLabel = new JLabel("Internal Message");
    JLabel queriesLabel = new JLabel( "Queries");
    /**
     * Shared by queryDefComboBox and onInternalMessageSelected, which empties and refills it.
     */
    DefaultComboBoxModel queryComboBoxModel = new DefaultComboBoxModel();
    JComboBox queryDefComboBox = new JComboBox(queryComboBoxModel);

    JComboBox internalMessagesComboBox = new JComboBox();
    /**
     * Created in init from the sorted internal message names.
     */
    DefaultComboBoxModel internalMessagesComboBoxModel = null;

    JTable queryParametersTable = new JTable();
    JScrollPane queryParametersScrollPane = new JScrollPane( queryParametersTable );
    QueryParametersTableModel queryParametersTableModel = new QueryParametersTableModel();

    /**
     * Set by onInternalMessageSelected; null means no message with a manager is selected.
     */
    PersistenceManager persistenceManager = null;

    JLabel parameterDetailsLabel = new JLabel("Parameters");
    JButton executeQueryButton = new JButton("Execute");

    JLabel outputLabel = new JLabel("Output");
    JTextArea outputArea = new JTextArea(2, 2);

    JScrollPane outputScrollPane = new JScrollPane(outputArea);

    int tabSize = 2;

    /**
     * Table model holding three parallel arrays. Names and types come from the selected query
     * definition and are read-only. Values are typed by the user in column 2 and read back by
     * onExecuteQuery.
     */
    class QueryParametersTableModel extends AbstractTableModel {

        String[] columnNames = { "Name",
                                 "Type",
                                 "Value"};

        int PARAMETER_NAME_COLUMN = 0;
        int PARAMETER_TYPE_COLUMN = 1;
        int PARAMETER_VALUE_COLUMN = 2;
        String[] parameterTypes;
        String[] parameterNames;
        String[] parameterValues;

        void setParameterNames(String[] parameterNames) {
            this.parameterNames = parameterNames;
            if(parameterNames != null) {
                initParameterValues();
            }
            fireTableDataChanged();
        }

        void initParameterValues() {
            // Sized from parameterNames, so the names must be set first. Every value starts as an
            // empty string, which onExecuteQuery treats as missing.
            parameterValues = new String[ parameterNames.length];
            for (int i = 0; i < parameterValues.length; i++) {
                parameterValues[i] = "";
            }
        }

        void setParameterTypes(String[] parameterTypes) {
            this.parameterTypes = parameterTypes;
            fireTableDataChanged();
        }

        String[] getParameterNames() {
            return parameterNames;
        }

        String[] getParameterValues() {
            return parameterValues;
        }

        String[] getParameterTypes() {
            return parameterTypes;
        }

        public int getColumnCount() {
            return columnNames.length;
        }

        public String getColumnName( int columnIndex ){
           return columnNames[columnIndex];
        }

        public Class getColumnClass( int columnIndex ) {
            return String.class;
        }

        public int getRowCount() {
            // The row count follows the names alone, so with null names the table shows no rows.
            if(parameterNames != null) {
                return parameterNames.length;
            }
            else {
                return 0;
            }
        }

        public boolean isCellEditable( int rowIndex, int columnIndex ) {
            if ( columnIndex == PARAMETER_VALUE_COLUMN ) {
                return true;
            }
            else {
                return false;
            }
        } // isCellEditable

        public void setValueAt( Object aValue, int rowIndex, int columnIndex )
        {
            if ( columnIndex == PARAMETER_VALUE_COLUMN )
            {
               // Stored as text; conversion to the parameter's type happens only when the query
               // runs.
               parameterValues[rowIndex] = aValue.toString();
            }
        } //setValueAt


        public Object getValueAt( int rowIndex, int columnIndex )
        {
            if ( columnIndex == PARAMETER_NAME_COLUMN )
            {
               return parameterNames[rowIndex];
            }
            else if ( columnIndex == PARAMETER_TYPE_COLUMN )
            {
               return parameterTypes[rowIndex];
            }
            else if ( columnIndex == PARAMETER_VALUE_COLUMN )
            {
                return parameterValues[rowIndex];
            }
            return "";
        } // getValueAt
    }

    /**
     * Shows the dialog over a bare frame. Because the dialog is modal, setVisible blocks until it
     * is closed, after which the JVM exits.
     */
    public static void cmtmain(String[] args) throws Exception {
        JFrame frame = new JFrame();
        QueryDialog queryManagerDialog = new QueryDialog(frame, "Query Manager", true);
        queryManagerDialog.setSize( 400, 450 );
        queryManagerDialog.setVisible(true);
        System.exit(0);
    }
}
