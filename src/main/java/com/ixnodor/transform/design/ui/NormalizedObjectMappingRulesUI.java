/*
 * Shows the mapping rules between two internal formats as a destination table and a source table.
 * Each table is backed by its own inner model class, and both tables are handed to the
 * BaseMappingRulesUI superclass for layout and handling. When a NormalizedObjectMappingRules
 * element is set, the superclass processes it first, and then both header labels are set from the
 * message names of the source and destination formats.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.MessageNormalizedFormat;
import com.ixnodor.transform.design.NormalizedObjectMappingRules;

public class NormalizedObjectMappingRulesUI extends BaseMappingRulesUI implements FormulaDesignContextProvider {

    DestinationTable jNormalizedFormatTable = new DestinationTable();
    SourceTable jSrcNormalizedFormatTable = new SourceTable();
    NormalizedMappingTableModel normalizedModel = new NormalizedMappingTableModel();
    NormalizedDataMappingTableModel srcNormalizedModel = new NormalizedDataMappingTableModel();

    public NormalizedObjectMappingRulesUI() {
        try {
            jNormalizedFormatTable.setModel(normalizedModel);
            jSrcNormalizedFormatTable.setModel(srcNormalizedModel);
            jNormalizedFormatTable.initTable();
            jSrcNormalizedFormatTable.initTable();

            // Registration happens after each table has its model and has run initTable, and
            // initialize then receives the two tables' scroll panes.
            setTables(new DestinationTable[] { jNormalizedFormatTable },
                      new SourceTable[] { jSrcNormalizedFormatTable });
            initialize(jNormalizedFormatTable.getScrollPane(), jSrcNormalizedFormatTable.getScrollPane());
        }
        catch (Exception ex) {
            log.debug("Stack Trace : " + ex.getMessage(), ex);
        }

    }

    protected void setDesignElement(IDesignElement designElement) {
        super.setDesignElement(designElement);
        NormalizedObjectMappingRules mappingRules = (NormalizedObjectMappingRules)designElement;
        MessageNormalizedFormat srcNF = mappingRules.getSourceNormalizedFormat();
        String btName = srcNF.getMessageName();
        // For a source message named Order this gives Internal Format [Order]; only the
        // destination label also gets an icon.
        srcLabel.setText(new StringBuilder("Internal Format [").append(btName).append("]").toString());

        MessageNormalizedFormat destNF = mappingRules.getDestinationNormalizedFormat();
        btName = destNF.getMessageName();
        destLabel.setText(new StringBuilder("Internal Format [").append(btName).append("]").toString());
        destLabel.setIcon(getImageIcon("/images/internalinternal.gif"));
    }

    // ****************************************************************************
    // Inner Classes
    // ****************************************************************************

    class NormalizedMappingTableModel extends DestinationMappingModelImpl {

        /**
         * Constructor
         */
        NormalizedMappingTableModel() {
            // Both inner models add nothing but fixed constructor arguments, and the arguments are
            // the same for the source and destination models.
            super(1, "UIState");
        }

    }

    class NormalizedDataMappingTableModel extends SourceMappingModelImpl {

        NormalizedDataMappingTableModel() {
            super(1, "UIState");
        }

    }
}
