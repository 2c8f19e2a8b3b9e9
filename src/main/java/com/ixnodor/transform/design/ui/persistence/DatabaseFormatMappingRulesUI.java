/*
 * Editor for mapping fields of an internal normalized message format (source) onto the columns of
 * a database table format (destination). The constructor binds each table to its model and
 * initializes it, registers the pair with the base class through setTables, and then builds the
 * layout; any failure there is only logged at debug level. setDesignElement must receive
 * DatabaseFormatMappingRules and labels both tables with the names of their formats. canMap
 * decides whether a source field may be mapped to a destination column by converting the column's
 * SQL type to a designer type and testing assignability.
 */
package com.ixnodor.transform.design.ui.persistence;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.MessageNormalizedFormat;
import com.ixnodor.transform.design.persistence.DatabaseField;
import com.ixnodor.transform.design.persistence.DatabaseFormatMappingRules;
import com.ixnodor.transform.design.persistence.DatabaseTableFormat;
import com.ixnodor.transform.design.persistence.SQLTypes;
import com.ixnodor.transform.design.ui.BaseMappingRulesUI;
import com.ixnodor.transform.design.ui.FormulaDesignContextProvider;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class DatabaseFormatMappingRulesUI extends BaseMappingRulesUI implements FormulaDesignContextProvider{

    JLabel jNFLabel = new JLabel();
    JLabel jSNFLabel = new JLabel();
    DestinationTable jNormalizedFormatTable = new DestinationTable();
    SourceTable jSrcNormalizedFormatTable = new SourceTable();
    NormalizedMappingTableModel normalizedModel = new NormalizedMappingTableModel();
    NormalizedDataMappingTableModel srcNormalizedModel = new NormalizedDataMappingTableModel();
    /**
     * Holds the current rules; it stays null until setDesignElement is called.
     */
    DatabaseFormatMappingRules mappingRules = null;

    public DatabaseFormatMappingRulesUI() {
        super();
        try {
            jNormalizedFormatTable.setModel(normalizedModel);
            jSrcNormalizedFormatTable.setModel(srcNormalizedModel);
            jSrcNormalizedFormatTable.initTable();
            jNormalizedFormatTable.initTable();
            // The base class receives both tables here, so this must follow setModel and
            // initTable.
            setTables(new DestinationTable[]{jNormalizedFormatTable},
                    new SourceTable[]{jSrcNormalizedFormatTable});
            jbInit();
        }
        catch (Exception ex) {
            log.debug("Stack Trace : " + ex.getMessage(), ex);
        }
    }

    private void jbInit() throws Exception {

        JPanel normalizedTablePanel = new JPanel();
        normalizedTablePanel.setLayout(new BorderLayout(3, 3));
        normalizedTablePanel.add(jNormalizedFormatTable.getScrollPane(), BorderLayout.CENTER);
        normalizedTablePanel.add(jNFLabel, BorderLayout.NORTH);

        JPanel srcNormalizedTablePanel = new JPanel();
        srcNormalizedTablePanel.setLayout(new BorderLayout(3, 3));
        srcNormalizedTablePanel.add(jSrcNormalizedFormatTable.getScrollPane(), BorderLayout.CENTER);
        srcNormalizedTablePanel.add(jSNFLabel, BorderLayout.NORTH);

        // Two equal rows: the destination table on top, and below it the map button placed above
        // the source table.
        setLayout(new GridLayout(2, 1, 10, 10));
        this.add(normalizedTablePanel);
        JPanel bottomPanel = new JPanel();
        bottomPanel.setLayout(new BorderLayout(3, 3));
        bottomPanel.add(srcNormalizedTablePanel, BorderLayout.CENTER);
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 5));
        // mapButton is supplied by the base class.
        buttonPanel.add(mapButton);
        bottomPanel.add(buttonPanel, BorderLayout.NORTH);
        this.add(bottomPanel);
    }

    @Override
    protected void setDesignElement(IDesignElement designElement) {
        // The base class is updated first, then the element is cast; any element that is not
        // DatabaseFormatMappingRules throws ClassCastException here.
        super.setDesignElement(designElement);
        mappingRules = (DatabaseFormatMappingRules)designElement;
        MessageNormalizedFormat srcNF = mappingRules.getSourceNormalizedFormat();
        String btName = srcNF.getMessageName();
        jSNFLabel.setText("Internal Format [" + btName + "]");
        DatabaseTableFormat destDBFormat = mappingRules.getDestinationDatabaseFormat();
        jNFLabel.setText("Database Format [" + destDBFormat.getName() + "]");
    }

    class NormalizedMappingTableModel extends DestinationMappingModelImpl {
        NormalizedMappingTableModel(){
            super(1, "UIState");
        }
    }

    class NormalizedDataMappingTableModel extends SourceMappingModelImpl {
        NormalizedDataMappingTableModel(){
            super(1, "UIState");
        }
    }

    protected boolean canMap(DataField dest, DataField src) {
        DesignerType srcType = src.getType();
        // Only the destination is compared by its SQL type, so the destination field must be a
        // DatabaseField.
        DesignerType destType = SQLTypes.sqlToDesignerType(((DatabaseField)dest).getSQLType());
        // Mapping is allowed only when the source field's designer type can be assigned to the
        // type derived from the column's SQL type.
        if(DataTypeConstants.isAssignableType(destType, srcType)) {
            return true;
        }
        return false;
    }

}
