/*
 * Builds a mapping-rules editor where both source and destination are full format panels, created
 * with true and false respectively. The constructor pulls each panel's table and model, reconnects
 * them, turns on comment support on the destination table, registers both tables, and passes both
 * panels to initialize. setDesignElement parents both the source and destination elements to the
 * rules, hands each to its panel, then calls the base class. The mapping column is shifted from
 * the base class's value.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.BaseMappingRules;
import com.ixnodor.transform.design.DesignElement;
import com.ixnodor.transform.design.IDesignElement;

public class ManyToManyMappingRulesUI extends AbstractManyMappingRulesUI implements FormulaDesignContextProvider {

    AbstractManyMappingRulesUI.MappingDataFormatUIPanel sourceDataFormatUIPanel = new AbstractManyMappingRulesUI.MappingDataFormatUIPanel(this, true);

    BaseMappingRulesUI.SourceTable sourceFormatTable = (BaseMappingRulesUI.SourceTable) sourceDataFormatUIPanel.getDataFormatTable();

    BaseMappingRulesUI.SourceMappingModel sourceModel = (BaseMappingRulesUI.SourceMappingModel)sourceDataFormatUIPanel.getModel();

    /**
     * The destination panel is the same panel type as the source one, built with the flag set to
     * false instead of true.
     */
    AbstractManyMappingRulesUI.MappingDataFormatUIPanel destDataFormatUIPanel = new AbstractManyMappingRulesUI.MappingDataFormatUIPanel(this, false);

    /**
     * Model and table come from the destination panel rather than being created here as in the
     * other variants.
     */
    BaseMappingRulesUI.DestinationMappingModel destModel = (BaseMappingRulesUI.DestinationMappingModel)destDataFormatUIPanel.getModel();

    BaseMappingRulesUI.DestinationTable destFormatTable = (BaseMappingRulesUI.DestinationTable)destDataFormatUIPanel.getDataFormatTable();

    public ManyToManyMappingRulesUI() {

        try {
            sourceFormatTable.setModel(sourceModel);
            destFormatTable.setModel(destModel);


            // Comment support is turned on only for the destination table; the source table gets
            // none.
            destFormatTable.enableCommentSupport(0);
            destFormatTable.enableCommentSupport(0);

            setTables(new BaseMappingRulesUI.DestinationTable[]{destFormatTable},
            new BaseMappingRulesUI.SourceTable[]{sourceFormatTable});

            // Both sides are passed to initialize as whole panels.
            initialize(destDataFormatUIPanel, sourceDataFormatUIPanel);
            destLabel.setIcon(getImageIcon("/images/externalinternal.gif"));
            srcLabel.setText("Source Format");
            // The label gets its text but is then hidden.
            srcLabel.setVisible(false);
        }
        catch (Exception ex)
        {
           log.error("Stack Trace : " + ex.getMessage(), ex);
        }
        

    }

    /**
     * Exposes the panels so other code can reach each side's table and model.
     */
    public AbstractManyMappingRulesUI.MappingDataFormatUIPanel getSourceDataFormatUIPanel() {
        return sourceDataFormatUIPanel;
    }

    public AbstractManyMappingRulesUI.MappingDataFormatUIPanel getDestDataFormatUIPanel() {
        return destDataFormatUIPanel;
    }

    @Override
    protected int getMappingColumn() {
        // Offsets the base column by 3; for example, a base value of 2 becomes 5.
        return super.getMappingColumn() + 3;
    }

    @Override
    protected void setDesignElement(IDesignElement designElement) {
        BaseMappingRules mappingRules = (BaseMappingRules) designElement;
        DesignElement srcElement = (DesignElement)mappingRules.getSourceElement();
        srcElement.setParent(mappingRules);

        // Unlike the other variants, the destination element is parented to the rules as well.
        DesignElement destElement = (DesignElement) mappingRules.getDestinationElement();
        destElement.setParent(mappingRules);

        sourceDataFormatUIPanel.setDesignElement(srcElement, getContext());
        destDataFormatUIPanel.setDesignElement(destElement, getContext());
        super.setDesignElement(designElement);
    }

    /**
     * The destination panel's table is always the active one.
     */
    public BaseMappingRulesUI.DestinationTable getActiveDestinationTable() {        
        return destFormatTable;
    }

    /**
     * With a single destination table there is nothing to select, so the call has no effect.
     */
    public void setActiveDestinationTable(BaseMappingRulesUI.DestinationTable table) {       
    }
}
