/*
 * Internal message panel for a persist step that adds a Persistence group with a Save/Update combo
 * listing every PersistType. The combo is loaded from the element in setFlowElement. Its value is
 * written back in updateFlowElement only after the base update succeeds, and changes to it are
 * reported through the modification listener.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.PersistInternalMessageFlowElement;
import com.ixnodor.transform.design.conductor.PersistType;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.swing.TableLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

class PersistInternalMessageFlowElementPanel extends
    InternalMessageFlowElementPanel {

    JComboBox persistTypeComboBox;

    public PersistInternalMessageFlowElementPanel(ProcessMessageFlowModel model) {
        super(model, false);
    }

    protected void initUI() {
        // The base UI is built first, so the persistence panel can be placed at cell 1, 5 of the
        // inherited layout.
        super.initUI();
        persistTypeComboBox = new JComboBox(PersistType.values());
        // The prototype value sizes the combo to fit PERSIST_OR_UPDATE whatever is selected.
        persistTypeComboBox.setPrototypeDisplayValue(PersistType.PERSIST_OR_UPDATE);
        add(createPersistencePanel(), "1, 5");
        addModificationListener(persistTypeComboBox);
    }

    protected JPanel createPersistencePanel() {
        JPanel serviceElementPanel = new JPanel();
        serviceElementPanel.setOpaque(false);
        // Columns are margin, label, 10-pixel gap, combo, margin; rows are margin, the single
        // label row, 10-pixel gap and margin.
        double[][] tableLayoutInfo = {
                { 0, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 0 },
                { 0, TableLayout.PREFERRED, 10, 0 } };

        serviceElementPanel.setLayout(new TableLayout(tableLayoutInfo));
        serviceElementPanel.add(new JLabel("Save/Update"), "1, 1");
        serviceElementPanel.add(persistTypeComboBox, "3, 1");

        serviceElementPanel
            .setBorder(new CompoundBorder(new TitledBorder("Persistence"),
                new EmptyBorder(0, 5, 0, 0)));

        return serviceElementPanel;
    }

    @Override
    public void setFlowElement(FlowElement elm) {
        super.setFlowElement(elm);
        // The element must be a PersistInternalMessageFlowElement, or this cast fails.
        PersistInternalMessageFlowElement persistInternalFormatFlowElement = (PersistInternalMessageFlowElement) internalMessageElm;
        persistTypeComboBox.setSelectedItem(persistInternalFormatFlowElement
            .getPersistType());

    }

    @Override
    public boolean updateFlowElement() {
        // If the base update reports failure, the persist type is left unchanged and false is
        // returned.
        if (super.updateFlowElement()) {
            PersistInternalMessageFlowElement persistInternalFormatFlowElement = (PersistInternalMessageFlowElement) internalMessageElm;
            persistInternalFormatFlowElement
                .setPersistType((PersistType) persistTypeComboBox
                    .getSelectedItem());
            return true;
        }
        return false;
    }

}
