/*
 * Builds a mapping-rules editor with one source format panel and a single destination table. The
 * constructor binds both tables to their models, registers them, and passes the destination
 * table's scroll pane straight to initialize with no tab pane around it. setDesignElement parents
 * the source element to its rules before the panel and base class see it. The one destination
 * table is always the active one.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.BaseMappingRules;
import com.ixnodor.transform.design.DesignElement;
import com.ixnodor.transform.design.IDesignElement;

public class ManyToInternalMappingRulesUI extends AbstractManyMappingRulesUI implements FormulaDesignContextProvider {

    AbstractManyMappingRulesUI.MappingDataFormatUIPanel sourceDataFormatUIPanel = new AbstractManyMappingRulesUI.MappingDataFormatUIPanel(this, true);

    /**
     * The source table and its model are both taken from the source panel and reconnected in the
     * constructor.
     */
    BaseMappingRulesUI.SourceTable sourceFormatTable = (BaseMappingRulesUI.SourceTable) sourceDataFormatUIPanel.getDataFormatTable();

    BaseMappingRulesUI.SourceMappingModel sourceModel = (BaseMappingRulesUI.SourceMappingModel) sourceDataFormatUIPanel.getModel();

    /**
     * Model behind the only destination table.
     */
    NormalizedDataMappingTableModel normalizedModel = new NormalizedDataMappingTableModel();;
    BaseMappingRulesUI.DestinationTable normalizedFormatTable = new BaseMappingRulesUI.DestinationTable();;


    public ManyToInternalMappingRulesUI()   {

        try {
            sourceFormatTable.setModel(sourceModel);
            normalizedFormatTable.setModel(normalizedModel);
            // initTable runs after setModel, the same order the external variant uses for its
            // tables.
            normalizedFormatTable.initTable();

            setTables(new BaseMappingRulesUI.DestinationTable[]{normalizedFormatTable},
                    new BaseMappingRulesUI.SourceTable[]{sourceFormatTable});
            // The bare scroll pane takes the place the external variant gives its tab pane.
            initialize(normalizedFormatTable.getScrollPane(), sourceDataFormatUIPanel);

            destLabel.setIcon(getImageIcon("/images/externalinternal.gif"));
            srcLabel.setText("Internal Format");

        } catch (Exception ex) {
            // Errors are only logged, leaving the panel partly wired.
            log.error("Stack Trace : " + ex.getMessage(), ex);
        }
    }

    @Override
    protected void setDesignElement(IDesignElement designElement) {
        BaseMappingRules mappingRules = (BaseMappingRules) designElement;
        DesignElement element = (DesignElement)mappingRules.getSourceElement();
        // Links the source element to its rules before it is handed to the panel.
        element.setParent(mappingRules);
        sourceDataFormatUIPanel.setDesignElement(element, getContext());
        sourceDataFormatUIPanel.setDesignElement(element, getContext());
        super.setDesignElement(designElement);
    }

    public BaseMappingRulesUI.DestinationTable getActiveDestinationTable() {        
        // There is one destination table, so it is returned regardless of any selection.
        return normalizedFormatTable;
    }

    /**
     * Nothing to switch with a single destination table, so the argument is ignored.
     */
    public void setActiveDestinationTable(BaseMappingRulesUI.DestinationTable table) {       
    }

    /**
     * Fixes the superclass constructor arguments for the single destination model.
     */
    class NormalizedDataMappingTableModel extends BaseMappingRulesUI.DestinationMappingModelImpl {

        NormalizedDataMappingTableModel() {
           super(1, "UIState");
        }
    }
}
