/*
 * Edits a database update function definition: its name, data source, SQL text and parameter list.
 * setDesignElement loads a DBUpdateFunctionDef into the fields and hands its parameters, SQL and
 * the definition itself to a DBParametersPanel. Whenever the SQL area loses focus, the trimmed
 * text and definition are passed to that panel again. This keeps the panel tracking the edited SQL
 * before updateDesignElement writes the trimmed name, data source and SQL back.
 */
package com.ixnodor.transform.design.ui.function.database;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.function.database.DBUpdateFunctionDef;
import com.ixnodor.transform.design.ui.AbstractFieldSelectionListener;
import com.ixnodor.transform.design.ui.DesignElementUI;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.swing.text.JTextAreaExt;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class DBUpdateFunctionDefUI extends DesignElementUI {
    JLabel queryNameLabel = new JLabel("Query Name");
    JTextField queryNameTextField = new JTextField(12);
    JLabel datasourceLabel = new JLabel("Data Source");
    JTextField datasourceTextField = new JTextField(12);
    JLabel sqlLabel = new JLabel("SQL");
    JTextArea sqlStringTextArea = new JTextAreaExt(3, 15);
    JScrollPane sqlStringScrollPane = new JScrollPane(sqlStringTextArea);
    JLabel queryParametersLabel = new JLabel("Parameters");
    DBParametersPanel dbParametersPanel = new DBParametersPanel();
    DBUpdateFunctionDef dbUpdateFunctionDef = null;

    public DBUpdateFunctionDefUI() {
        initUI();
        initHooks();
    }

    /**
     * Row 7 is the only FILL row, so the parameters panel takes the spare height; the SQL scroll
     * pane spans columns 3 to 9.
     */
    public void initUI() {
        double[][] tableLayoutInfo =
        {
            {12, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 20, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 10, TableLayout.FILL, 12},
            {12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 2, TableLayout.FILL, 12}
        };
        setLayout(new TableLayout(tableLayoutInfo));

        add(queryNameLabel, "1,1");
        add(queryNameTextField, "3,1");
        add(datasourceLabel, "5,1");
        add(datasourceTextField, "7,1");
        add(sqlLabel, "1,3");

        sqlStringTextArea.setLineWrap(true);
        add(sqlStringScrollPane, "3,3,9,3");
        add(queryParametersLabel, "1,5");
        add(dbParametersPanel, "1,7,9,7");
    }

    /**
     * Requires a prior setDesignElement, since dbUpdateFunctionDef starts null. Always returns
     * true after the parameters panel writes its own fields.
     */
    public boolean updateDesignElement() {
        dbUpdateFunctionDef.setName(queryNameTextField.getText().trim());
        dbUpdateFunctionDef.setDataSource(datasourceTextField.getText().trim());
        dbUpdateFunctionDef.setSQLString(sqlStringTextArea.getText().trim());
        dbParametersPanel.updateDesignElement();
        return true;
    }

    protected void setDesignElement(IDesignElement designElement) {
        dbUpdateFunctionDef = (DBUpdateFunctionDef) designElement;
        queryNameTextField.setText(dbUpdateFunctionDef.getName());
        String dataSource = dbUpdateFunctionDef.getDataSource();
        // A null data source or SQL leaves the field's current text in place rather than clearing
        // it.
        if (dataSource != null)
        	datasourceTextField.setText(dataSource);
        String sql = dbUpdateFunctionDef.getSQLString();
        if (sql != null)
            sqlStringTextArea.setText(sql);
        dbParametersPanel.setDesignElement(
            dbUpdateFunctionDef.getParameters(), getContext());
        // Passes the untrimmed SQL, which may be null, whereas the focus listener passes trimmed
        // text.
        dbParametersPanel.setSQLString(sql);
        dbParametersPanel.setFunctionDef(dbUpdateFunctionDef);
    }

    /**
     * With a loaded definition named Orders this yields "Update  - [Orders]", with two spaces from
     * the concatenation. With none loaded, it falls back to the superclass title.
     */
    public String getDescriptiveTitle() {
        if (dbUpdateFunctionDef != null) {
            String name = dbUpdateFunctionDef.getName();
            return "Update " + " - [" + name + "]";
        } else {
            return super.getDescriptiveTitle();
        }
    }

    private void initHooks() {
        dbParametersPanel.setFieldSelectionListener(new AbstractFieldSelectionListener() {
            public void fieldSelectionChanged(DataField fld, DataFormat fieldDataFormat) {
                setSelectedField(fld);
            }

            public void fieldTypeChanged(DataField fld, DataFormat fieldDataFormat) {
                setSelectedField(fld);
            }

            public void fieldAdded(DataField fld, DataFormat fieldDataFormat) {
                setSelectedField(fld);
            }
        });


        // Refreshes the parameters panel from the edited SQL each time the editor loses focus,
        // before the text is saved to the definition.
        sqlStringTextArea.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent fe) {
                dbParametersPanel.setSQLString(sqlStringTextArea.getText().trim());
                dbParametersPanel.setFunctionDef(dbUpdateFunctionDef);
            }
        });
    }


    void setSelectedField(DataField fld) {
    }

    /**
     * Shows the editor in a bare frame with no design element loaded.
     */
    public static void main(String[] args) {
        DBUpdateFunctionDefUI dbUpdateFunctionDefUI = new DBUpdateFunctionDefUI();
        JFrame frame = new JFrame();
        dbUpdateFunctionDefUI.setVisible(true);
        frame.getContentPane().add(dbUpdateFunctionDefUI);
        frame.setVisible(true);
    }
}
