/*
 * Mapping-rules editor whose destination side is a single normalized format table and whose source
 * side is three tabbed tables: header, data and trailer. The constructor binds each table to its
 * model, initializes the tables, registers them with the base class, then adds the tabs and
 * selects Data. getActiveSourceTable maps the selected tab index back to a table, so the order of
 * the tabs must match that mapping.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.swing.SmartTabbedPane;

import javax.swing.JTabbedPane;

public class InputMappingRulesUI extends BaseMappingRulesUI implements FormulaDesignContextProvider{

	DestinationTable						normalizedFormatTable	= new DestinationTable();

	JTabbedPane								sourceTabbedPane		= SmartTabbedPane.createSmall(ComposerUISettings.FORMAT_TAB_PLACEMENT, false);

	NormalizedMappingTableModel	normalizedModel			= new NormalizedMappingTableModel();

	DataMappingTableModel				headerTableModel		= new DataMappingTableModel();
	DataMappingTableModel				dataTableModel			= new DataMappingTableModel();
	DataMappingTableModel				trailerTableModel		= new DataMappingTableModel();

	SourceTable										headerTable				= new SourceTable();
	SourceTable										dataTable				= new SourceTable();
	SourceTable										trailerTable			= new SourceTable();

	public InputMappingRulesUI() {
		// Any exception during setup is printed and logged, and the panel is left only partly
		// built.
		try {

			normalizedFormatTable.setModel(normalizedModel);
			headerTable.setModel(headerTableModel);
			dataTable.setModel(dataTableModel);
			trailerTable.setModel(trailerTableModel);
			
			normalizedFormatTable.initTable();
			headerTable.initTable();
			dataTable.initTable();
			trailerTable.initTable();
			
			setTables(new DestinationTable[] { normalizedFormatTable }, new SourceTable[] { headerTable, dataTable, trailerTable });

			initialize(normalizedFormatTable.getScrollPane(), sourceTabbedPane);
			
			sourceTabbedPane.addTab("Header", headerTable.getScrollPane());
			sourceTabbedPane.addTab("Data", dataTable.getScrollPane());
			sourceTabbedPane.addTab("Trailer", trailerTable.getScrollPane());
			// Index 1 is Data, so the data table is active when the panel opens.
			sourceTabbedPane.setSelectedIndex(1);
			
			destLabel.setIcon(getImageIcon("/images/internalexternal.gif"));
			srcLabel.setText("External Format");
		}
		catch (Exception ex) {
			ex.printStackTrace();
			log.debug("Stack Trace : " + ex.getMessage(), ex);
		}
	}
	
	public SourceTable getActiveSourceTable() {
		int selindex = sourceTabbedPane.getSelectedIndex();
		// Index 0 gives header and 1 gives data; any other index, including -1 when no tab is
		// selected, gives the trailer table.
		SourceTable inputTable = (selindex == 0) ? headerTable : ((selindex == 1) ? dataTable : trailerTable);
		return inputTable;
	}
	
	public void setActiveSourceTable(SourceTable table) {
		// The table must be one of the three tabbed tables; for any other, JTabbedPane throws
		// IllegalArgumentException.
		sourceTabbedPane.setSelectedComponent(table.getScrollPane());
	}
	
	class NormalizedMappingTableModel extends DestinationMappingModelImpl {
		NormalizedMappingTableModel() {
			super(1, "UIState");
		}
	}

	/**
	 * Header, data and trailer all use this one model type with the same constructor arguments.
	 */
	class DataMappingTableModel extends SourceMappingModelImpl {
		DataMappingTableModel() {
			super(2, "UIState");
		}
	}

}
