/*
 * Builds the output mapping editor: one source table for the internal format and three destination
 * tables (Header, Data and Trailer) on small tabs. The constructor attaches each table's model,
 * initializes the tables, registers them with the base class through setTables, and builds the
 * layout through initialize before adding the tabs and selecting Data. An exception anywhere in
 * that setup is logged at debug level and not rethrown, so construction still returns.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.swing.SmartTabbedPane;

import javax.swing.JTabbedPane;

/**
 * The <code>OutputMappingRulesUI</code> class represents the UI for displaying the selected output Mapping rules in the Transformation Designer panel.
 * @see BaseMappingRulesUI
 * @see FormulaDesignContextProvider
 */
public class OutputMappingRulesUI extends BaseMappingRulesUI implements FormulaDesignContextProvider {

	JTabbedPane destinationTabbedPane = SmartTabbedPane.createSmall(ComposerUISettings.FORMAT_TAB_PLACEMENT, false);
	SourceTable normalizedFormatTable = new SourceTable();
	NormalizedTablemodel  normalizedModel = new NormalizedTablemodel();
	DataMappingTablemodel headerTableModel = new DataMappingTablemodel();
	DataMappingTablemodel dataTableModel = new DataMappingTablemodel();
	DataMappingTablemodel trailerTableModel = new DataMappingTablemodel();
	DestinationTable headerTable = new DestinationTable();
	DestinationTable dataTable = new DestinationTable();
	DestinationTable trailerTable = new DestinationTable();


	class NormalizedTablemodel extends SourceMappingModelImpl {

		NormalizedTablemodel() {
			super(1, "UIState");
		}
	}


	class DataMappingTablemodel extends DestinationMappingModelImpl {

		DataMappingTablemodel() {
			super(2,"UIState");
		}
	}

	/**
	 * Default constructor for creating the <code>OutputMappingRulesUI</code> class.
	 */
	public OutputMappingRulesUI() {
	    try {
	      normalizedFormatTable.setModel(normalizedModel);
	      headerTable.setModel(headerTableModel);
	      dataTable.setModel(dataTableModel);
	      trailerTable.setModel(trailerTableModel);

		  normalizedFormatTable.initTable();
		  headerTable.initTable();
		  dataTable.initTable();
		  trailerTable.initTable();

	      // Destination tables are passed in the same order as the tab indexes used by
	      // getActiveDestinationTable.
	      setTables(new DestinationTable[] {headerTable, dataTable, trailerTable}, new SourceTable[]	{	normalizedFormatTable	});

	      initialize(destinationTabbedPane, normalizedFormatTable.getScrollPane());

	      destinationTabbedPane.add("Header", headerTable.getScrollPane());
	      destinationTabbedPane.add("Data", dataTable.getScrollPane());
	      destinationTabbedPane.add("Trailer", trailerTable.getScrollPane());

	      // Index 1 is the Data tab, so Data is shown first.
	      destinationTabbedPane.setSelectedIndex(1);

	      destLabel.setIcon(getImageIcon("/images/externalinternal.gif"));
		  srcLabel.setText("Internal Format");
	      }
		  catch (Exception ex) {
			log.debug("Stack Trace : " + ex.getMessage(), ex);
	  }

	}

	/**
	 * Maps the selected tab to its table: 0 gives header and 1 gives data. Any other index,
	 * including -1 when no tab is selected, gives trailer.
	 */
	public DestinationTable getActiveDestinationTable() {
            int selindex = destinationTabbedPane.getSelectedIndex();
		    DestinationTable destinationTable = (selindex==0? headerTable : (selindex==1? dataTable : trailerTable));
            return destinationTable;
	}
        
        public void setActiveDestinationTable(DestinationTable table) {
		    // Selects the tab holding the table's scroll pane, so the table must be one of the
		    // three destination tables.
		    destinationTabbedPane.setSelectedComponent(table.getScrollPane());
	}

}
