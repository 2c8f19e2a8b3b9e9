package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.PhasedSerializeFlowElement;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.swing.JComboBoxExt;
import com.ixnodor.transform.swing.SwingUtils;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Flow Panel for Phased Serialization
 *
 */
class PhasedSerializeFlowElementPanel extends BatchSerializeFlowElementPanel {
    /**
     * Lists the instance names of the phased serialize elements in the model, with a null entry
     * first.
     */
    JComboBoxExt serializerIdCombo;


    public PhasedSerializeFlowElementPanel(ProcessMessageFlowModel model) {
        super(model);
        serializerIdCombo = new JComboBoxExt();
        JPanel labelTextPanel = SwingUtils.createLabelTextPanel(new JLabel("Serializer Id"), serializerIdCombo);
        add(labelTextPanel, "1, 5");
        // Fills the list when the panel is built; setFlowElement rebuilds it for each element that
        // is edited.
        List serializerIds = getAllSerializerIds();
        serializerIdCombo.setModel(new DefaultComboBoxModel(serializerIds.toArray()));
        addModificationListener(serializerIdCombo);
    }

    /**
     * Method returns a list of all phased serialize flow elements available in the model.
     * Each item in the list is a String that represents the defined
     * instance name.
     * @return
     */

    private List getAllSerializerIds() {
        List flowElementList = model.getAllFlowElementList();
        List serializerIds = new ArrayList();
        // Add an undefined element as the first one.
        serializerIds.add(null);
        for (int i = 0; i < flowElementList.size(); i++) {
            FlowElement flowElement  = (FlowElement) flowElementList.get(i);
            if (flowElement instanceof PhasedSerializeFlowElement) {
                String serializerId = flowElement.getInstanceName();
                serializerIds.add(serializerId);
            }
        }
        return serializerIds;
    }

    /*
     * background : Call the super's method. THen initialise the serializerIdCombo
     * if the flow element is a phased serialize flow element.
     */
    public void setFlowElement(FlowElement elm) {
        super.setFlowElement(elm);
        List serializerIds = getAllSerializerIds();
        // Takes the element's own name out of the list so it cannot pick itself. List.remove drops
        // only the first equal entry.
        serializerIds.remove(elm.getInstanceName());
        serializerIdCombo.setModel(new DefaultComboBoxModel(serializerIds.toArray()));
        // Throws ClassCastException unless the element is a PhasedSerializeFlowElement. The model
        // above has already been replaced by then.
        PhasedSerializeFlowElement phasedSerializeFlowElement = (PhasedSerializeFlowElement) elm;
        // With no stored id, the combo stays on the first entry, which is the null placeholder.
        if (phasedSerializeFlowElement.getSerializerId() != null) {
            serializerIdCombo.setSelectedItem(phasedSerializeFlowElement.getSerializerId());
        }
    }

    public boolean updateFlowElement() {
        PhasedSerializeFlowElement phasedSerializeFlowElement = (PhasedSerializeFlowElement)messageElm;
        // Stores the chosen id on the element before the superclass saves its own fields.
        phasedSerializeFlowElement.setSerializerId(serializerIdCombo.getSelectedText());
        return super.updateFlowElement();
    }

    /*
     * background : Override the super class to provide the list of supported message formats.
     */

    protected List getAvailableFormats() {
        // The full message list, with no filter applied.
        return getMessages(); //not to be filtered .
    }

}
