/*
 * Builds a mapping-rules editor whose destination side is three tabbed tables (Header, Data,
 * Trailer) and whose source side is one format panel. The constructor binds each table to its
 * model, registers the tables with the base class, calls initialize with the tab pane and source
 * panel, and only then fills the tabs. setDesignElement links the rules' source element back to
 * the rules before passing it on. The selected tab decides which destination table counts as
 * active.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.DesignElement;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.MappingRules;
import com.ixnodor.transform.swing.SmartTabbedPane;

import javax.swing.JTabbedPane;

public class ManyToExternalMappingRulesUI extends AbstractManyMappingRulesUI implements FormulaDesignContextProvider {

    /**
     * Holds the three destination scroll panes; its selected index is what
     * getActiveDestinationTable reads.
     */
    JTabbedPane destinationTabbedPane = SmartTabbedPane.createSmall(ComposerUISettings.FORMAT_TAB_PLACEMENT, false);

    AbstractManyMappingRulesUI.MappingDataFormatUIPanel sourceDataFormatUIPanel = new AbstractManyMappingRulesUI.MappingDataFormatUIPanel(this, true);

    /**
     * The table and model come from the source panel, and the constructor reattaches this model to
     * this table.
     */
    BaseMappingRulesUI.SourceTable normalizedFormatTable = (BaseMappingRulesUI.SourceTable) sourceDataFormatUIPanel.getDataFormatTable();

    BaseMappingRulesUI.SourceMappingModel normalizedModel =  (BaseMappingRulesUI.SourceMappingModel)sourceDataFormatUIPanel.getModel();


    /**
     * Each destination table gets its own model instance, so the three sections keep separate
     * rows.
     */
    DataMappingTableModel headerTableModel = new DataMappingTableModel();
    DataMappingTableModel dataTableModel = new DataMappingTableModel();
    DataMappingTableModel trailerTableModel = new DataMappingTableModel();
    BaseMappingRulesUI.DestinationTable headerTable = new BaseMappingRulesUI.DestinationTable();
    BaseMappingRulesUI.DestinationTable dataTable = new BaseMappingRulesUI.DestinationTable();
    BaseMappingRulesUI.DestinationTable trailerTable = new BaseMappingRulesUI.DestinationTable();

    public ManyToExternalMappingRulesUI() {
        try {
            normalizedFormatTable.setModel(normalizedModel);

            headerTable.setModel(headerTableModel);
            dataTable.setModel(dataTableModel);
            trailerTable.setModel(trailerTableModel);

            headerTable.initTable();
            dataTable.initTable();
            trailerTable.initTable();

            // The destination tables are passed in header, data, trailer order, matching tab
            // indexes 0, 1 and 2.
            setTables(new BaseMappingRulesUI.DestinationTable[]{headerTable, dataTable, trailerTable},
                    new BaseMappingRulesUI.SourceTable[]{normalizedFormatTable});

            // The tab pane is handed over while still empty and gets its tabs on the following
            // lines.
            initialize(destinationTabbedPane, sourceDataFormatUIPanel);

            destinationTabbedPane.add("Header", headerTable.getScrollPane());
            destinationTabbedPane.add("Data", dataTable.getScrollPane());
            destinationTabbedPane.add("Trailer", trailerTable.getScrollPane());
            // Opens on the Data tab, so getActiveDestinationTable returns dataTable until the user
            // switches tabs.
            destinationTabbedPane.setSelectedIndex(1);

            destLabel.setIcon(getImageIcon("/images/externalinternal.gif"));
            srcLabel.setText("Internal Format");

        } catch (Exception ex) {
            // A failure is only logged, so the object is still created with whatever wiring
            // finished before the exception.
            log.error("Stack Trace : " + ex.getMessage(), ex);
        }
    }

    @Override
    protected void setDesignElement(IDesignElement designElement) {
        MappingRules mappingRules = (MappingRules) designElement;
        DesignElement element = (DesignElement)mappingRules.getSourceElement();
        // The source element is parented to its rules before the panel or the base class receives
        // it.
        element.setParent(mappingRules);

        sourceDataFormatUIPanel.setDesignElement(element, getContext());        
        super.setDesignElement(designElement);
    }

    public BaseMappingRulesUI.DestinationTable getActiveDestinationTable() {
        int selindex = destinationTabbedPane.getSelectedIndex();
        // Index 0 gives headerTable and 1 gives dataTable; any other value, such as 2 or the -1
        // that a pane with no selection reports, falls through to trailerTable.
        BaseMappingRulesUI.DestinationTable destinationTable =  selindex == 0 ? headerTable : selindex == 1 ? dataTable : trailerTable;

        return destinationTable;
    }

    public void setActiveDestinationTable(BaseMappingRulesUI.DestinationTable table) {
        // Selection goes by the table's scroll pane; Swing rejects a component that is not one of
        // the tabs with IllegalArgumentException.
        destinationTabbedPane.setSelectedComponent(table.getScrollPane());
    }

    /**
     * Shared by all three destination models so they are built with the same fixed superclass
     * arguments.
     */
    class DataMappingTableModel extends BaseMappingRulesUI.DestinationMappingModelImpl {

        DataMappingTableModel() {
            super(2, "UIState");
        }
    }
}
