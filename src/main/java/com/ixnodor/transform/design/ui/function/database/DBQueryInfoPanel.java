/*
 * Edits the database query part of a formula function: data source name, operation, SQL text and
 * the result format a query produces. setDesignElement must run before updateDesignElement or the
 * wizard, since both write into the DBQueryInfo it stores. The Result Wizard action on the
 * embedded results panel reads saved connections and opens a modal QueryWizard for sample
 * parameter values. On OK it runs the SQL once and rebuilds the result fields from the returned
 * column metadata. Choosing an operation other than QUERY hides the result format section.
 */
package com.ixnodor.transform.design.ui.function.database;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.function.FormulaFunctionDef;
import com.ixnodor.transform.design.function.FunctionDef;
import com.ixnodor.transform.design.function.database.CacheType;
import com.ixnodor.transform.design.function.database.DBOperationType;
import com.ixnodor.transform.design.function.database.DBQueryInfo;
import com.ixnodor.transform.design.ui.AbstractFieldSelectionListener;
import com.ixnodor.transform.design.ui.DataFormatUIPanel;
import com.ixnodor.transform.design.ui.DesignUIContext;
import com.ixnodor.transform.design.ui.function.FormulaFunctionDefUI;
import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.swing.text.JEditTextArea;
import com.ixnodor.transform.swing.text.marker.TSQLTokenMarker;
import com.ixnodor.transform.util.HomeUtils;
import com.ixnodor.transform.util.sql.connection.ConnectionInfo;
import com.ixnodor.transform.util.sql.connection.ConnectionInfoList;
import com.ixnodor.transform.util.sql.ui.ConnectionInfoPanel;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.Date;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Panel whose fields mirror one DBQueryInfo; the cache combo box holds every CacheType value but
 * is not added to the layout.
 */
public class DBQueryInfoPanel extends JPanel {
    JLabel datasourceLabel = new JLabel("Data Source");
    JTextField datasourceTextField = new JTextField(20);
    JLabel cachingTypesLabel = new JLabel("Cache Results");
    DefaultComboBoxModel cachingTypesComboBoxModel =
            new DefaultComboBoxModel(CacheType.values());
    JComboBox cachingTypesComboBox = new JComboBox();
    JComboBox operationComboBox = new JComboBox(
            new DefaultComboBoxModel(DBOperationType.values()));
    JLabel sqlLabel = new JLabel("SQL");
    JEditTextArea sqlStringTextArea = new JEditTextArea();
    JLabel resultsLabel = new JLabel("Result Format");
    DataFormatUIPanel resultsUIPanel = new ResultsUIPanel();
    DBQueryInfo dbQueryInfo = null;
    FormulaFunctionDef formulaFunctionDef;
    private DesignUIContext context;

    private FormulaFunctionDefUI formulaFunctionDefUI;

    public DBQueryInfoPanel(FormulaFunctionDefUI formulaFunctionDefUI) {
        this.formulaFunctionDefUI = formulaFunctionDefUI;
        initUI();
        initHooks();
    }

	public void initUI() {
		initSQlTextArea(sqlStringTextArea);

        // First array gives the column widths and second the row heights; odd indexes hold
        // components and even ones are fixed gaps in pixels. The FILL column and the last FILL row
        // let the SQL editor and results panel take the spare space.
        double[][] tableLayoutInfo =
        {
            {12, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 20, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 10, TableLayout.FILL, 12},
            {12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 2, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 2, TableLayout.FILL, 12}
        };
        setLayout(new TableLayout(tableLayoutInfo));

        add(datasourceLabel, "1,1");
        add(datasourceTextField, "3,1");
        add(new JLabel("Operation"), "1,3");
        add(operationComboBox, "3,3");
        add(sqlLabel, "1,5");
        // The constraint "1,7,9,7" spans columns 1 through 9 of row 7, so the editor stretches
        // across the FILL column.
        add(sqlStringTextArea, "1,7,9,7");
        add(resultsLabel, "1,9");
        add(resultsUIPanel, "1,11,9,11");
        cachingTypesComboBox.setModel(cachingTypesComboBoxModel);

        // Keeps the result section's visibility in step with the chosen operation, including
        // selections made by setDesignElement.
        operationComboBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				showHideResults();
			}
		});

        // Registers these editors with the owning function UI; the cache box and the results panel
        // are not passed here.
        formulaFunctionDefUI.addModificationListener(datasourceTextField);
        formulaFunctionDefUI.addModificationListener(operationComboBox);
        formulaFunctionDefUI.addModificationListener(sqlStringTextArea);
    }

    private void initSQlTextArea(JEditTextArea sqlStringTextArea) {
        sqlStringTextArea.setRows(7);
        sqlStringTextArea.setColumns(25);
        sqlStringTextArea.setTokenMarker(new TSQLTokenMarker());
        // Borrows the text field's border so the SQL editor looks like the other inputs.
        sqlStringTextArea.setBorder(datasourceTextField.getBorder());
        sqlStringTextArea.getPainter().setLineHighlightEnabled(false);
        sqlStringTextArea.setMargin(new Insets(8, 4, 4, 4));
        sqlStringTextArea.getPainter().setInterLineSpacing(3);
    }

    private void showHideResults() {
        DBOperationType dbOperationType = (DBOperationType) operationComboBox.getSelectedItem();
        // Only QUERY returns rows, so results are shown for QUERY alone; any other operation, or
        // no selection, hides them.
        boolean show = (dbOperationType == DBOperationType.QUERY);
        resultsLabel.setVisible(show);
        resultsUIPanel.setVisible(show);
    }

	/**
	 * Copies the widgets into the stored DBQueryInfo, trimming the data source and SQL text, then
	 * lets the results panel write its own fields. Always returns true.
	 */
	public boolean updateDesignElement() {
		dbQueryInfo.setDataSource(datasourceTextField.getText().trim());
		dbQueryInfo.setDbOperationType((DBOperationType) operationComboBox
				.getSelectedItem());
		CacheType cacheType = (CacheType) cachingTypesComboBox.getSelectedItem();
		dbQueryInfo.setCacheType(cacheType);

		dbQueryInfo.setSQLString(sqlStringTextArea.getText().trim());

		resultsUIPanel.updateDesignElement();

		return true;
	}

    /**
     * Stores the element and context, then loads each widget from it. The context is kept for
     * later use by updateResultsUIPanel.
     */
    public void setDesignElement(FormulaFunctionDef formulaFunctionDef, DBQueryInfo dbQueryInfo,
            DesignUIContext context) {
        this.formulaFunctionDef = formulaFunctionDef;
        this.context = context;
        this.dbQueryInfo = dbQueryInfo;
        String dataSource = dbQueryInfo.getDataSource();
        datasourceTextField.setText(dataSource);
        String sql = this.dbQueryInfo.getSQLString();
        sqlStringTextArea.setText(sql);
        // Moves the caret to the start so a long SQL text opens at its first line.
        sqlStringTextArea.setCaretPosition(0);

        cachingTypesComboBox.setSelectedItem(dbQueryInfo.getCacheType());

        // Selecting the operation fires the combo box's action listener, which runs
        // showHideResults for the loaded value.
        operationComboBox.setSelectedItem(dbQueryInfo.getDbOperationType());

        resultsUIPanel.setDesignElement(this.dbQueryInfo.getResultFormat(), context);
    }

    private void initHooks() {
        resultsUIPanel.setFieldSelectionListener(new AbstractFieldSelectionListener() {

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

        sqlStringTextArea.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent fe) {
			}
        });
    }

    /**
     * Resolves the data source list as database/data-sources.xml under the designer config
     * directory. The wizard reads from and saves to this same path.
     */
    private String getDataSourceFileName() {
        String config = HomeUtils.getConfig("designer");
        File dbConfigFile = new File(config, "database/data-sources.xml");
        return dbConfigFile.getPath();
    }

    /**
     * The results panel gets its own call in addition to the SwingUtils pass over this panel.
     */
    public void setReadOnly(boolean readOnly) {
        SwingUtils.setReadOnly(this, readOnly);
        resultsUIPanel.setReadOnly(readOnly);
    }


    /**
     * Results editor that drops the section, left, right and toggle-view toolbar actions and adds
     * a Result Wizard action in their place.
     */
    class ResultsUIPanel extends DataFormatUIPanel {
        public ResultsUIPanel() {
            super(false);
        }

        @Override
        protected void addRemoveActions() {
            removeToolBarAction(addSectionAction);
            removeToolBarAction(leftAction);
            removeToolBarAction(rightAction);
            removeToolBarAction(toggleViewAction);

            ExtendedAction wizardAction = new ExtendedAction("Result Wizard", getImageIcon("/images/resultwizard.gif"), null, null) {
                public void actionPerformed(ActionEvent e) {
                    onResultWizardButtonClicked();
                }
            };
            addToolBarAction(wizardAction);
        }
    }


	/**
	 * Flushes pending result-field edits first so the wizard and later rebuild start from the
	 * current format.
	 */
	private void onResultWizardButtonClicked() {
		resultsUIPanel.updateDesignElement();
		ConnectionInfoList infoList = null;
		try {
			// If the list cannot be read, infoList stays null and the wizard opens with no saved
			// connections.
			infoList = ConnectionInfoList.read(getDataSourceFileName());
		} catch (Exception e) {
			// Continue without the saved connections.
		}
		JFrame frame = (JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, this);
		QueryWizard queryWizard = new QueryWizard(frame, "Parameter Values", true);
		// Pushes the editor's current SQL into the model, so the wizard sees unsaved edits.
		dbQueryInfo.setSQLString(sqlStringTextArea.getText().trim());
		queryWizard.setSQLString(dbQueryInfo.getSQLString());
		FunctionDef.ParametersDataFormat parametersDataFormat = formulaFunctionDef
				.getParameters();
		queryWizard.setParameters(parametersDataFormat);
		queryWizard.setSampleParameterValues(dbQueryInfo.getSampleValues());
		queryWizard.getConnectionInfoPanel().setConnectionInfo(infoList, null);
		queryWizard.setPreferredSize(new Dimension(550, 350));
		queryWizard.setLocationRelativeTo(frame);

		if (queryWizard.showDialog()) {
			ConnectionInfoPanel connectionInfoPanel = queryWizard
					.getConnectionInfoPanel();
			QueryParametersPanel queryParametersPanel = queryWizard
					.getQueryParametersPanel();
			Object parameterValues[] = queryParametersPanel
					.getActualParameterValues();
			// Keeps the sample values entered in the wizard so the next run can prefill them.
			dbQueryInfo.setSampleValues(queryParametersPanel.getSampleValues());
			ConnectionInfo connectionInfo = connectionInfoPanel
					.getConnectionInfo();

			try {
				// Saves the connection list, which the wizard's connection panel was given, back
				// to the same file.
				ConnectionInfoList.save(infoList, getDataSourceFileName());
			} catch (Exception e) {
				// Failures while saving the connection list are ignored.
			}

			String preparedSQL = queryParametersPanel.getPreparedSQL();
			List names = queryParametersPanel.getPreparedStatementParamNames();

			try {
				Connection con = ConnectionInfo.getConnection(connectionInfo);
				PreparedStatement preparedStatement = con
						.prepareStatement(preparedSQL);
				// Each placeholder name is matched to its position in the function's parameter
				// format to pick the value. For example, names [region, year] with parameters
				// declared as [year, region] bind placeholder 1 to parameterValues[1] and
				// placeholder 2 to parameterValues[0]. JDBC indexes start at 1, hence i + 1.
				for (int i = 0; i < names.size(); i++) {
					String name = (String) names.get(i);
					int index = parametersDataFormat
							.getFieldIndex(parametersDataFormat.getField(name));
					Object paramValue = parameterValues[index];
					preparedStatement.setObject(i + 1, toSQLParam(paramValue));
				}
				try {
					// The query is run only to obtain column metadata; no rows are read.
					ResultSet resultSet = preparedStatement.executeQuery();
					ResultSetMetaData resultSetMetaData = resultSet
							.getMetaData();
					updateResultsUIPanel(resultSetMetaData);
				} finally {
					con.close();
					preparedStatement.close();
				}
			} catch (Exception e) {
				// Any connection, binding or query error is shown in a detail dialog and leaves
				// the result format unchanged.
				DetailMessagePane.showDetailErrorMessage(this, e);
			}
		}
    }


    /**
     * Converts values for setObject: a Character becomes a one-character String. Any
     * java.util.Date, including subclasses such as Timestamp, is rebuilt as a java.sql.Date from
     * its millisecond time. Other values pass through unchanged, null included.
     */
    private static Object toSQLParam(Object paramValue) {
        if (paramValue instanceof Character) {
            paramValue = paramValue.toString();
        }
        if (paramValue instanceof Date) {
            paramValue = new java.sql.Date(((Date) paramValue).getTime());
        }
        return paramValue;
    }

    /**
     * Replaces every result field with one field per column, in column order, using the column
     * name and the mapped designer type. The panel is then reloaded with the context from
     * setDesignElement.
     */
    private void updateResultsUIPanel(ResultSetMetaData resultSetMetaData) {
        try {
			DBQueryInfo.ResultsDataFormat resultsDataFormat = dbQueryInfo.getResultFormat();
			// Fields are cleared before the loop, so a failure partway leaves only the columns
			// added so far.
			resultsDataFormat.removeAllFields();
            // ResultSetMetaData columns are numbered from 1 to getColumnCount inclusive.
            for (int i = 1; i <= resultSetMetaData.getColumnCount(); i++) {
                String columnName = resultSetMetaData.getColumnName(i);
                int columnType = resultSetMetaData.getColumnType(i);
                DesignerType type = getDesignerType(columnType);
                resultsDataFormat.addField(columnName , type);
            }
			resultsUIPanel.setDesignElement(resultsDataFormat, getContext());
        }
        catch (Exception e) {
        }
    }

    // Maps a java.sql.Types code to a designer type; unknown codes become strings.
    private static DesignerType getDesignerType(int sqlType) {
        // NUMERIC and DECIMAL map to double even when they have no scale, so a NUMERIC(10,0)
        // column becomes a double field. BIGINT is the only code that gives long.
        switch (sqlType) {
            case Types.CHAR:
                return DataTypeConstants.DESIGNER_CHAR_TYPE;
            case Types.NUMERIC:
            case Types.DECIMAL:
            case Types.DOUBLE:
                return DataTypeConstants.DESIGNER_DOUBLE_TYPE;
            case Types.INTEGER:
            case Types.TINYINT:
            case Types.SMALLINT:
                return DataTypeConstants.DESIGNER_INT_TYPE;
            case Types.BIGINT:
                return DataTypeConstants.DESIGNER_LONG_TYPE;
            case Types.REAL:
            case Types.FLOAT:
                return DataTypeConstants.DESIGNER_FLOAT_TYPE;
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
			return DataTypeConstants.DESIGNER_DATE_TIME_TYPE;
		case Types.BIT:
			return DataTypeConstants.DESIGNER_BOOLEAN_TYPE;
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
                return DataTypeConstants.DESIGNER_STRING_TYPE;
            default:
                return DataTypeConstants.DESIGNER_STRING_TYPE;
        }
    }

    void setSelectedField(DataField fld) {

    }

    public DesignUIContext getContext() {
        return context;
    }

    public void focusComponent() {
        sqlStringTextArea.requestFocus();
    }

    /**
     * Shows a DBQueryFunctionDefUI in a bare frame for manual viewing.
     */
    public static void main(String[] args) {
        DBQueryFunctionDefUI dbQueryFunctionDefUI = new DBQueryFunctionDefUI();

        JFrame frame = new JFrame();
        dbQueryFunctionDefUI.setVisible(true);
        frame.getContentPane().add(dbQueryFunctionDefUI);
        frame.setVisible(true);
    }
}
