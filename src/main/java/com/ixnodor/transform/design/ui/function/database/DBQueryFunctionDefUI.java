/*
 * Editor panel for a database query function definition: name, data source, cache mode and SQL
 * fields above a parameters table and a results table. setDesignElement loads a DBQueryFunctionDef
 * into the widgets and hands its SQL and definition to the parameter panel, and
 * updateDesignElement writes the widgets back into it, so setDesignElement must run first. Leaving
 * the SQL area refreshes the parameter panel's copy of the SQL. The results table's Result Wizard
 * opens a QueryWizard, runs the prepared query over JDBC with the sample values entered there, and
 * rebuilds the result fields from the result-set metadata.
 */
package com.ixnodor.transform.design.ui.function.database;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.function.FunctionDef;
import com.ixnodor.transform.design.function.database.DBQueryFunctionDef;
import com.ixnodor.transform.design.function.database.QueryParseHelper;
import com.ixnodor.transform.design.ui.AbstractFieldSelectionListener;
import com.ixnodor.transform.design.ui.DataFormatUIPanel;
import com.ixnodor.transform.design.ui.DesignElementUI;
import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.swing.text.JTextAreaExt;
import com.ixnodor.transform.util.HomeUtils;
import com.ixnodor.transform.util.sql.connection.ConnectionInfo;
import com.ixnodor.transform.util.sql.connection.ConnectionInfoList;
import com.ixnodor.transform.util.sql.ui.ConnectionInfoPanel;

import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class DBQueryFunctionDefUI	extends DesignElementUI
{
	JLabel queryNameLabel = new JLabel("Query Name");

	JTextField queryNameTextField = new JTextField(12);

	JLabel datasourceLabel = new JLabel("Data Source");

	JTextField datasourceTextField = new JTextField(12);
	
	/**
	 * Built from cachingTypes in initUI.
	 */
	DefaultComboBoxModel  cachingTypesComboBoxModel = null;
	
	JComboBox cachingTypesComboBox = new JComboBox();
	
	JLabel cachingTypesLabel = new JLabel("Cache Results");
	
	JLabel sqlLabel = new JLabel("SQL");

	JTextArea sqlStringTextArea = new JTextAreaExt(3, 15);

	JScrollPane sqlStringScrollPane = new JScrollPane(sqlStringTextArea);

	JLabel queryParametersLabel = new JLabel("Parameters");
	
	JLabel resultsLabel = new JLabel("Results");
	
	DBParametersPanel dbParametersPanel = new DBParametersPanel();
	
	DataFormatUIPanel resultsUIPanel = new ResultsUIPanel();

	/**
	 * Order matters: updateDesignElement maps index 0, 1 and 2 to no cache, global and local
	 * caching, and setDesignElement uses the stored cache type directly as the combo index.
	 */
	public static final String[] cachingTypes = {"Do Not Cache", "Cache Globally", "Cache Locally"};

	DBQueryFunctionDef dbQueryFunctionDef = null;

	public DBQueryFunctionDefUI() 
	{
		initUI();
		initHooks();
	}

	public void initUI() 
	{
		// The first array holds column widths and the second row heights; odd indexes carry
		// components and even ones are gaps. Constraints read as "column, row" or "col1, row1,
		// col2, row2", so the SQL area spans columns 3 to 9 on row 5, and the two tables sit on
		// the FILL rows 9 and 13 and share the leftover height.
		double[][] tableLayoutInfo = 
			{
						{ 12, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 20, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 10,
								TableLayout.FILL, 12 },
						{ 12, TableLayout.PREFERRED,10, TableLayout.PREFERRED, 10,TableLayout.PREFERRED, 10,TableLayout.PREFERRED,2,TableLayout.FILL,10,
			                    TableLayout.PREFERRED,2,TableLayout.FILL,12 } };
		setLayout(new TableLayout(tableLayoutInfo));
		add(queryNameLabel, "1, 1");
		add(queryNameTextField, "3, 1");

		add(datasourceLabel, "5, 1");
		add(datasourceTextField, "7, 1");

		add(cachingTypesLabel, "1, 3");
		cachingTypesComboBoxModel = new DefaultComboBoxModel(cachingTypes);
		cachingTypesComboBox.setModel(cachingTypesComboBoxModel);
		add(cachingTypesComboBox, "3, 3");
	 
		add(sqlLabel, "1, 5");
		sqlStringTextArea.setLineWrap(true);
		add(sqlStringScrollPane, "3, 5, 9, 5");

		// Repeats the column titles ParametersPanel already sets and also hides the description
		// column.
		dbParametersPanel.setFieldColumnName("Parameter Name");
		dbParametersPanel.setTypeColumnName("Type");
		dbParametersPanel.removeDescriptionColumn();
		add(queryParametersLabel, "1, 7");
		add(dbParametersPanel, "1, 9,9,9");
		
		add(resultsLabel, "1,11");
		add(resultsUIPanel, "1,13,9,13");
	}

	/**
	 * Requires a loaded definition. A combo index of -1 (no selection) matches no branch and
	 * leaves the cache type unchanged; the method always returns true.
	 */
	public boolean updateDesignElement() 
	{
		dbQueryFunctionDef.setFunctionName(queryNameTextField.getText().trim());
		dbQueryFunctionDef.setDataSource(datasourceTextField.getText().trim());
		int selectedIndex=cachingTypesComboBox.getSelectedIndex();
		if(selectedIndex==0)
			dbQueryFunctionDef.setCacheType(DBQueryFunctionDef.NO_CACHE);
		else if(selectedIndex==1)
			dbQueryFunctionDef.setCacheType(DBQueryFunctionDef.CACHE_GLOBALLY);
		else if(selectedIndex==2)
			dbQueryFunctionDef.setCacheType(DBQueryFunctionDef.CACHE_LOCALLY);
		
		dbQueryFunctionDef.setSQLString(sqlStringTextArea.getText().trim());
		dbParametersPanel.updateDesignElement();
		resultsUIPanel.updateDesignElement();
		return true;
	}

	/**
	 * Null or empty data source and SQL values skip setText, so those fields keep whatever text
	 * they already held.
	 */
	protected void setDesignElement(IDesignElement designElement) 
	{
		dbQueryFunctionDef = (DBQueryFunctionDef) designElement;
		queryNameTextField.setText(dbQueryFunctionDef.getFunctionName());
		String dataSource=dbQueryFunctionDef.getDataSource();
		if(dataSource!=null&&!dataSource.equals(""))
		   datasourceTextField.setText(dataSource);
		String sql=dbQueryFunctionDef.getSQLString();
		if(sql!=null&&!sql.equals(""))
		{   
		    sqlStringTextArea.setText(sql);
		    // Moves the view back to the start of a long query instead of its end.
		    sqlStringTextArea.setCaretPosition(0);
		}	
		int cacheType=dbQueryFunctionDef.getCacheType();
		 cachingTypesComboBox.setSelectedIndex(cacheType);			
		
		dbParametersPanel.setDesignElement(dbQueryFunctionDef.getParameters(), getContext());
		resultsUIPanel.setDesignElement(dbQueryFunctionDef.getResultFormat(), getContext());
		// The parameter panel gets the stored SQL here; later edits reach it through the focus
		// listener in initHooks.
		dbParametersPanel.setSQLString(sql);
		dbParametersPanel.setFunctionDef(dbQueryFunctionDef);
	}
	
	/**
	 * For a query named getOrders this yields "Query  - [getOrders]", with two spaces before the
	 * dash.
	 */
	public String getDescriptiveTitle() 
	{
		if (dbQueryFunctionDef != null) 
		{
			String name = dbQueryFunctionDef.getFunctionName();
			return "Query  - [" + name + "]";
		}
		return super.getDescriptiveTitle();
	}

	
	/**
	 * Both tables forward selection, type-change and field-added events to setSelectedField, and
	 * the SQL area's focus listener keeps the parameter panel in step with typed SQL.
	 */
	private void initHooks()
	{
		dbParametersPanel.setFieldSelectionListener( new AbstractFieldSelectionListener() 
		{
			@Override
			public void fieldSelectionChanged(DataField fld, DataFormat fieldDataFormat) 
			{
				setSelectedField(fld);
			}

	        @Override
	        public void fieldTypeChanged(DataField fld, DataFormat fieldDataFormat) 
			{
				setSelectedField(fld);
	        }

			@Override
			public void fieldAdded(DataField fld, DataFormat fieldDataFormat) 
			{
				setSelectedField(fld);
			}
		});
		
		resultsUIPanel.setFieldSelectionListener( new AbstractFieldSelectionListener() 
		{

			@Override
			public void fieldSelectionChanged(DataField fld, DataFormat fieldDataFormat) 
			{
				setSelectedField(fld);
			}

	        @Override
	        public void fieldTypeChanged(DataField fld, DataFormat fieldDataFormat) 
			{
				setSelectedField(fld);
	        }

			@Override
			public void fieldAdded(DataField fld, DataFormat fieldDataFormat) 
			{
				setSelectedField(fld);
			}
		});
		
		// Without this, the Parameter Wizard would parse only the SQL loaded by setDesignElement
		// and ignore text typed since.
		sqlStringTextArea.addFocusListener(new FocusAdapter()        
			{ 
			  public void focusLost(FocusEvent fe)        
			   { 
				  dbParametersPanel.setSQLString(sqlStringTextArea.getText().trim());
				  dbParametersPanel.setFunctionDef(dbQueryFunctionDef);
			   } 
			});
	}
	
	/**
	 * Resolves to database/data-sources.xml under the designer config directory from HomeUtils;
	 * the same path is read and saved by the Result Wizard.
	 */
	private String getDataSourceFileName()
	{
		 String config=HomeUtils.getConfig("designer");
		 File dbConfigFile=new File(config, "database/data-sources.xml");
		 return dbConfigFile.getPath();
	}

	private void  onResultWizardButtonClicked()
	{
		// Pushes the results table into the definition before the wizard runs and the format is
		// rebuilt.
		resultsUIPanel.updateDesignElement();
		ConnectionInfoList infoList=null;
         // A failed read is swallowed, leaving infoList null, which is handed to the connection
         // panel as is.
         try
		{
			infoList = ConnectionInfoList.read(getDataSourceFileName());
		}
         catch (Exception e)
		{
		}
         // The third argument makes the dialog modal, so showDialog returns only after the user
         // closes it.
         QueryWizard queryWizard = new QueryWizard((JFrame) getFrame(), "Parameter Values", true);
         // The current SQL text is stored in the definition first so the wizard sees unsaved
         // edits.
         dbQueryFunctionDef.setSQLString(sqlStringTextArea.getText().trim());
         queryWizard.setSQLString(dbQueryFunctionDef.getSQLString());
         FunctionDef.ParametersDataFormat parametersDataFormat =dbQueryFunctionDef.getParameters();
         queryWizard.setParameters(parametersDataFormat);
         queryWizard.setSampleParameterValues(dbQueryFunctionDef.getSampleValues());
         queryWizard.getConnectionInfoPanel().setConnectionInfo(infoList, null);
         queryWizard.setLocationRelativeTo(getFrame());
         queryWizard.showDialog();
         if(queryWizard.isOK())
         {
        	 ConnectionInfoPanel connectionInfoPanel=queryWizard.getConnectionInfoPanel();
        	 QueryParametersPanel queryParametersPanel=queryWizard.getQueryParametersPanel();
        	 Object[] parameterValues=queryParametersPanel.getActualParameterValues(); 
        	 dbQueryFunctionDef.setSampleValues(queryParametersPanel.getSampleValues());
        	 ConnectionInfo connectionInfo=connectionInfoPanel.getConnectionInfo();
        	 // Writes the connection list back to the data-source file; failures are ignored and
        	 // the query still runs.
        	 try
        	 {
				ConnectionInfoList.save(infoList,getDataSourceFileName());
			}
        	 catch (Exception e)
			{
			}
        	 String connectionStr = connectionInfo.getURL();
     		 String driverClass = connectionInfo.getDriver();
     		 String dbuserName = connectionInfo.getUserName(); 	
     		 String dbpassword= connectionInfo.getPassword();   
     		 // The statement executed is the wizard's prepared SQL, not the text in the SQL area.
     		 String outputSQL= queryWizard.getQueryParametersPanel().getPreparedSQL();   
     		try
     		{
     			 Connection con = null;
     			 PreparedStatement preparedStatement = null;
     			 Class.forName(driverClass);
     			 con = DriverManager.getConnection(connectionStr, dbuserName,dbpassword);
     			 preparedStatement = con.prepareStatement(outputSQL);	
     			 // The SQL text is parsed again only to decide whether to bind; values bind
     			 // 1-based, so parameterValues[0] goes to placeholder 1.
     			 String[] parametersArray=QueryParseHelper.getParameters(sqlStringTextArea.getText().trim());
     			 if(parametersArray.length==0)
     			 {
     			 }
     			 else
     			 {
	     			 for(int i=1;i<=parameterValues.length;i++)
	     			 {
	     				  preparedStatement.setObject(i,parameterValues[i-1]);
	     			 }	
     			 }
     			 try
     			 {
     				// Only the metadata is used; no rows are read from the result set.
     				ResultSet resultSet=preparedStatement.executeQuery();
     				ResultSetMetaData resultSetMetaData=resultSet.getMetaData();
     				updateResultsUIPanel(resultSetMetaData);
     			 }
     			 finally 
     			 {
     				 // Closes the connection before the statement, on success and on failure
     				 // alike.
     				 con.close();
     			  	 preparedStatement.close();
     			 }
     			
     		}
     		catch (Exception e)
     		{
     			// Any failure from driver loading, connecting, preparing, binding or executing
     			// ends in this error dialog.
     			DetailMessagePane.showDetailErrorMessage(this, e);
     		}
         }	
	}
	/**
	 * Clears every result field, then adds one per column in column order with its name and mapped
	 * type. All fields are removed before the loop, so an exception from the metadata is swallowed
	 * after a partial rebuild and the table is not redisplayed.
	 */
	private void updateResultsUIPanel(ResultSetMetaData resultSetMetaData)
	{
		try
		{	
				DBQueryFunctionDef.ResultsDataFormat resultsDataFormat =dbQueryFunctionDef.getResultFormat();
				resultsDataFormat.removeAllFields();
				for(int i=1;i<=resultSetMetaData.getColumnCount();i++)
				{ 
					String columnName=resultSetMetaData.getColumnName(i);
					int columnType=resultSetMetaData.getColumnType(i);
					DesignerType type = getDesignerType(columnType);		   
					resultsDataFormat.addField(columnName,type);
				}
				resultsUIPanel.setDesignElement(resultsDataFormat,getContext());
		}
		catch (Exception e)
		{
		}
	}
	 
	// Maps a JDBC column type to the matching designer type; unknown types become strings
	private static DesignerType getDesignerType(int sqlType) 
	{
		// TINYINT, SMALLINT and INTEGER all become int, NUMERIC and DECIMAL become double, and
		// DATE, TIME and TIMESTAMP share one date-time type.
		switch (sqlType) 
		{
			case Types.BIT:
				return DataTypeConstants.DESIGNER_BOOLEAN_TYPE;
			case Types.TINYINT:
			case Types.SMALLINT:
			case Types.INTEGER:
				return DataTypeConstants.DESIGNER_INT_TYPE;
			case Types.BIGINT:
				return DataTypeConstants.DESIGNER_LONG_TYPE;
			case Types.FLOAT:
			case Types.REAL:
				return DataTypeConstants.DESIGNER_FLOAT_TYPE;
			case Types.NUMERIC:
			case Types.DECIMAL:
			case Types.DOUBLE:
				return DataTypeConstants.DESIGNER_DOUBLE_TYPE;
			case Types.CHAR:
				return DataTypeConstants.DESIGNER_CHAR_TYPE;
			case Types.VARCHAR:
			case Types.LONGVARCHAR:
				return DataTypeConstants.DESIGNER_STRING_TYPE;
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
				return DataTypeConstants.DESIGNER_DATE_TIME_TYPE;
		}

		return DataTypeConstants.DESIGNER_STRING_TYPE;
	}
	
	/**
	 * Inner class so its toolbar action can call the outer onResultWizardButtonClicked; it strips
	 * the same four actions as ParametersPanel and adds the Result Wizard button.
	 */
	class ResultsUIPanel	extends DataFormatUIPanel
	{
		public ResultsUIPanel()
		{
			super(false);
		}

		@Override
		protected void addRemoveActions()
		{
			removeToolBarAction(addSectionAction);
			removeToolBarAction(leftAction);
			removeToolBarAction(rightAction);
			removeToolBarAction(toggleViewAction);
			ExtendedAction wizardAction = new ExtendedAction( "Result Wizard", getImageIcon("/images/resultwizard.gif"), null, null)
			{ 
				@Override
				public  void actionPerformed(ActionEvent e)
				{              
					onResultWizardButtonClicked();   		
				}   
			};       
			addToolBarAction(wizardAction);
		}
	}
	
	/**
	 * Shows the form in a bare frame with no design element loaded, so only the layout can be
	 * checked.
	 */
	public static void main(String[] args) 
	{
		
		DBQueryFunctionDefUI dbQueryFunctionDefUI = new DBQueryFunctionDefUI();
		JFrame frame = new JFrame();
		dbQueryFunctionDefUI.setVisible(true);
		frame.getContentPane().add(dbQueryFunctionDefUI);
		frame.setVisible(true);
	}

	void setSelectedField(DataField fld) {
	}
}
