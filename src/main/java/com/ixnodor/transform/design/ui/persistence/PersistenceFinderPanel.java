/*
 * Edits one QueryManager.QueryFinder for a DatabaseTableFormat: its name, a parameter format, a
 * formula condition and the SQL shown in an SQLTextPane. setFinder must be called before the
 * Generate Query button or updateFinder is used, since both read the finder and tableFormat fields
 * it sets. The button turns the formula into a where clause through Formula2SQL and rebuilds the
 * pane text from select parts produced by SQLGenerator. updateFinder copies the edited values back
 * into the finder and returns it.
 */
package com.ixnodor.transform.design.ui.persistence;

import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.persistence.DatabaseTableFormat;
import com.ixnodor.transform.design.persistence.QueryManager;
import com.ixnodor.transform.design.ui.DataFormatUIPanel;
import com.ixnodor.transform.design.ui.DesignUIContext;
import com.ixnodor.transform.design.ui.FormulaDesignContext;
import com.ixnodor.transform.design.ui.FormulaDesignContextProvider;
import com.ixnodor.transform.design.ui.table.FormulaEditorHelper;
import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.JTextLabel;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.sql.schema.SQLGenerator;
import com.ixnodor.transform.util.sql.schema.Table;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

class PersistenceFinderPanel extends JPanel implements FormulaDesignContextProvider {
	JLabel nameLabel = new JLabel ("Query Name     ");
	JTextField nameTextField = new JTextField (25);

	DataFormatUIPanel paramsPanel = new DataFormatUIPanel (false);

	JPanel queryConditionPanel = new JPanel ();
	JLabel formulaConditionLabel = new JLabel ("Formula");
	JTextField formulaTextField = new JTextField (25);
	JLabel sqlConditionLabel =  new JLabel ("SQL");
	SQLTextPane sqlTextPane = new SQLTextPane();

	JRadioButton formulaRadio = new JRadioButton ("Formula");
	JRadioButton sqlRadio = new JRadioButton ("SQL");
	
	/**
	 * Both are set by setFinder and stay null until then.
	 */
	QueryManager.QueryFinder finder;
	DatabaseTableFormat tableFormat;

	PersistenceFinderPanel() {
		
		this.initUI();
		paramsPanel.setFieldColumnName("Parameter Name");
		
		paramsPanel.removeColumn (2);
		paramsPanel.removeDescriptionColumn();
	}
	
	/**
	 * Pairs the table format with the current parameter format, the same pair Formula2SQL gives
	 * its DataFormatContext, so formula editing and query generation resolve names against the
	 * same formats.
	 */
	public FormulaDesignContext getFormulaDesignContext() {
		return new FormulaDesignContext(tableFormat, new DataFormat[] {tableFormat, paramsPanel.getDataFormat()}, null);
	}

	void initUI() {
		int b = 2; 
		double conditionTableLayoutInfo[][] = {{b, TableLayout.PREFERRED, 5*b, TableLayout.FILL, b},
				{b, TableLayout.PREFERRED, 5*b, TableLayout.PREFERRED, b, 125, 5*b, TableLayout.FILL, b}};
		this.setLayout(new TableLayout(conditionTableLayoutInfo));		
		
		this.add (nameLabel, "1, 1");
		this.add (nameTextField, "3, 1");

		this.add (new JLabel ("Parameters"), "1, 3");
		this.add (paramsPanel, "1, 5, 3, 5");
		
		this.add (queryConditionPanel, "1, 7, 3, 7");

		// The group lets only one of the two radio buttons be selected.
		ButtonGroup radioGroup = new ButtonGroup();
		radioGroup.add(formulaRadio);
		radioGroup.add(sqlRadio);
				
		double queryConditionTableLayoutInfo[][] = {{b, TableLayout.FILL, 5*b, TableLayout.PREFERRED, b},
				{b, TableLayout.PREFERRED, 5*b, TableLayout.PREFERRED, 1, TableLayout.PREFERRED, 5*b, TableLayout.PREFERRED, 1, TableLayout.FILL, b}};

		JScrollPane sqlTextAreaScroller = new JScrollPane (sqlTextPane);
		
		queryConditionPanel.setLayout (new TableLayout (queryConditionTableLayoutInfo));
		queryConditionPanel.setBorder (new TitledBorder (null, "Query Condition", TitledBorder.CENTER, TitledBorder.TOP));
		
		JPanel tempPanel = new JPanel ();
		tempPanel.add (formulaRadio);
		tempPanel.add (sqlRadio);

		JButton generateQueryButton = new JButton ("Generate Query");
		JTextLabel helpLabel =  new JTextLabel ("Enter the SQL query. Alternatively, enter a formula in the 'Formula Text Field' and click 'Generate Query' to view the SQL generated."); 
		queryConditionPanel.add (helpLabel, "1, 1,3,1");
		
		queryConditionPanel.add (formulaConditionLabel, "1, 3");
		queryConditionPanel.add (formulaTextField, "1, 5, l, c");
		queryConditionPanel.add (generateQueryButton, "3, 5");
		queryConditionPanel.add (sqlConditionLabel, "1, 7");
		queryConditionPanel.add (sqlTextAreaScroller, "1, 9,3,9");

		generateQueryButton.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent e) {
				try {
					Formula2SQL f2sql = new Formula2SQL();
					String formula = formulaTextField.getText();
					// The result starts with any joined tables and " where ", and goes into the
					// pane as its last part; a bad formula throws IllegalArgumentException, shown
					// by the catch below in an error dialog while the SQL text stays unchanged.
					String sqlWhere = f2sql.generateQuery (formula, tableFormat, paramsPanel.getDataFormat());

					String selects[] = getQueryParts (tableFormat);
					String defaultPostSelect = selects[3];
					// A post-select stored on the finder wins; an empty one falls back to the
					// generated default in selects[3].
					String sqlPostSelect = StringUtils.isEmpty(finder.getSqlPostSelect()) ? defaultPostSelect : finder.getSqlPostSelect(); 
					
					sqlTextPane.setSQLText (selects[0], finder.getSqlPreSelect(), selects[1], selects[2], sqlPostSelect, selects [4], sqlWhere);
				} catch (Exception ex) {
					DetailMessagePane.showDetailErrorMessage (PersistenceFinderPanel.this, ex.getMessage(), "Formula Error");
				}

			}
		});

		// Passing this panel as the provider makes the formula field take its context from
		// getFormulaDesignContext, so it follows the current table and parameters.
		FormulaEditorHelper.enableFormulaSupport (formulaTextField, this);
	}
	

	void setFinder (QueryManager.QueryFinder finder, DatabaseTableFormat tableFormat, DesignUIContext cxt) {
		this.finder = finder;
		this.tableFormat = tableFormat;

		String selects[] = getQueryParts (tableFormat);
		String sqlPostSelect = StringUtils.isEmpty(finder.getSqlPostSelect()) ? selects[3] : finder.getSqlPostSelect(); 
		sqlTextPane.setSQLText (selects[0], finder.getSqlPreSelect(), selects[1], selects[2], sqlPostSelect, selects [4], finder.getSQLCondition());

		nameTextField.setText (finder.getName());
		formulaTextField.setText (finder.getCondition());
		
		DataFormat df = finder.getParameters();
		// The parameter format is cloned so that edits in paramsPanel reach the finder only when
		// updateFinder stores them with setParameters.
		df = (DataFormat) df.clone();
		paramsPanel.setDesignElement (df, cxt);
	}

	private String[] getQueryParts (DatabaseTableFormat tableFormat) {
		Table table = tableFormat.toDatabaseTable();
		// Parts are generated for the hsql dialect; the callers use five of them, with index 3 as
		// the default post-select.
		SQLGenerator gen = new SQLGenerator("hsql");

		tableFormat.hasBinaryField();
		
		String selects[] = gen.generateSelectStatementParts (table, false);
		return selects;
	}
	
	QueryManager.QueryFinder updateFinder () {
		paramsPanel.updateDesignElement();

		finder.setName (nameTextField.getText());
		finder.setCondition (formulaTextField.getText());

		String whereText = sqlTextPane.getSQLWhereText();
		finder.setParameters (paramsPanel.getDataFormat());
		finder.setSQLCondition (whereText);
		
		String sqlPreSelect = sqlTextPane.getSQLPreSelect();
		sqlPreSelect = StringUtils.fixEmpty(StringUtils.trim (sqlPreSelect));
		finder.setSqlPreSelect (sqlPreSelect);

		String sqlPostSelect = sqlTextPane.getSQLPostSelect();
		sqlPostSelect = StringUtils.trim (sqlPostSelect);
		
		// the default table name is not stored as a custom post-select
		Table table = tableFormat.toDatabaseTable();
		String tableQName = table.getQualifiedName();
		// Storing null here makes setFinder and the generate button, which test the post-select
		// with StringUtils.isEmpty, fall back to the generated selects[3].
		if (tableQName.equals (sqlPostSelect)) {
			sqlPostSelect = null;
		}
		
		finder.setSqlPostSelect (sqlPostSelect);
		return finder;
	}
	
	public Insets getInsets()
	{
		// Fixed margins: 10 pixels at top and bottom, 12 at left and right.
		return new Insets (10, 12, 10, 12);
	}
}
