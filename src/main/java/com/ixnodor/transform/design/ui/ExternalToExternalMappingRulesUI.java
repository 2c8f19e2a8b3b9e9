/*
 * Shows mapping rules between two external formats as paired source and destination table sets,
 * each holding Header, Data and Trailer tables in a tabbed pane. The constructor initialises the
 * six tables, registers them with the base class through setTables, hands both tabbed panes to
 * initialize, then adds the tabs and opens the Data tab on both sides. The active-table getters
 * turn the selected tab index back into a table, so they rely on the tabs being added in Header,
 * Data, Trailer order.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.swing.SmartTabbedPane;

import javax.swing.JTabbedPane;

public class ExternalToExternalMappingRulesUI extends BaseMappingRulesUI
    implements FormulaDesignContextProvider
{
    JTabbedPane destinationTabbedPane = SmartTabbedPane.createSmall(
            ComposerUISettings.FORMAT_TAB_PLACEMENT, false);
    JTabbedPane srcTabbedPane = SmartTabbedPane.createSmall(
            ComposerUISettings.FORMAT_TAB_PLACEMENT, false);
    
    DestinationTable destHeaderTable = new DestinationTable(new DestDataMappingTableModel());
    DestinationTable destDataTable = new DestinationTable(new DestDataMappingTableModel());
    DestinationTable destTrailerTable = new DestinationTable(new DestDataMappingTableModel());

    SourceTable srcHeaderTable = new SourceTable(new SrcDataMappingTableModel());
    SourceTable srcDataTable = new SourceTable(new SrcDataMappingTableModel());
    SourceTable srcTrailerTable = new SourceTable(new SrcDataMappingTableModel());

    public ExternalToExternalMappingRulesUI()
    {
        try 
        {
            srcHeaderTable.initTable();
            srcDataTable.initTable();
            srcTrailerTable.initTable();

            destHeaderTable.initTable();
            destDataTable.initTable();
            destTrailerTable.initTable();

            // Both arrays are passed in header, data, trailer order, matching the tab order added
            // below.
            setTables(new DestinationTable[] {
                    destHeaderTable, destDataTable, destTrailerTable }, new SourceTable[] {
                            srcHeaderTable, srcDataTable, srcTrailerTable });

            initialize(destinationTabbedPane, srcTabbedPane);

            destinationTabbedPane.add("Header", destHeaderTable.getScrollPane());
            destinationTabbedPane.add("Data", destDataTable.getScrollPane());
            destinationTabbedPane.add("Trailer", destTrailerTable.getScrollPane());

            srcTabbedPane.add("Header", srcHeaderTable.getScrollPane());
            srcTabbedPane.add("Data", srcDataTable.getScrollPane());
            srcTabbedPane.add("Trailer", srcTrailerTable.getScrollPane());

            // Index 1 is the Data tab on both sides.
            destinationTabbedPane.setSelectedIndex(1);
            srcTabbedPane.setSelectedIndex(1);

            destLabel.setIcon(getImageIcon("/images/externalexternal.gif"));
            srcLabel.setText("External Format");
        }
        catch (Exception ex) 
        {
            log.debug("Stack Trace : " + ex.getMessage(), ex);
        }
    }

    public DestinationTable getActiveDestinationTable()
    {
        // Index 0 maps to the header table, 1 to the data table, and any other value, including -1
        // when nothing is selected, to the trailer table.
        int selindex = destinationTabbedPane.getSelectedIndex();
        DestinationTable destinationTable = 
            (selindex == 0)? destHeaderTable :
            ((selindex == 1)? destDataTable: destTrailerTable);
        return destinationTable;
    }

    public void setActiveDestinationTable(DestinationTable table)
    {
        destinationTabbedPane.setSelectedComponent(table.getScrollPane());
    }

    public SourceTable getActiveSourceTable()
    {
        int selindex = srcTabbedPane.getSelectedIndex();
        SourceTable sourceTable = 
            (selindex == 0)? srcHeaderTable :
            ((selindex == 1)? srcDataTable: srcTrailerTable);
        return sourceTable;
    }

    public void setActiveSourceTable(SourceTable table)
    {
        srcTabbedPane.setSelectedComponent(table.getScrollPane());
    }

    /**
     * Both models pass 2 and UIState to their superclass constructors, and each table gets its own
     * model instance.
     */
    class SrcDataMappingTableModel extends SourceMappingModelImpl
    {
        SrcDataMappingTableModel()
        {
            super(2, "UIState");
        }
    }
    
    class DestDataMappingTableModel extends DestinationMappingModelImpl
    {
        DestDataMappingTableModel()
        {
            super(2, "UIState");
        }
    }
}
