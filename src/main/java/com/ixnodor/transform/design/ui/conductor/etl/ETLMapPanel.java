/*
 * Lets the user attach a mappable flow element either to a named mapping or to inline mapping
 * rules. Two radio buttons share a ButtonGroup: "Use mapping" enables the mapping combo and the
 * create button, while "Define mapping" shows the MappingFunctionPanel loaded with the element's
 * inline rules. The create button builds a many-to-many MessageMapping in the flow's parent group,
 * seeds its rules, and refreshes that explorer node. setFlowElement must run before any button is
 * used, since the listeners and the create path dereference the element. updateFlowElement writes
 * back the name, the mode and the function panel's edits.
 */
package com.ixnodor.transform.design.ui.conductor.etl;

import com.ixnodor.transform.design.BaseMappingRules;
import com.ixnodor.transform.design.GroupDesignElement;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ManyToManyMappingRules;
import com.ixnodor.transform.design.MessageMapping;
import com.ixnodor.transform.design.NestedDataFormat;
import com.ixnodor.transform.design.app.ext.IExplorerWindow;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.MessageFlow;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.conductor.etl.MappableFlowElement;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.ui.DesignUIContext;
import com.ixnodor.transform.design.ui.conductor.AbstractFlowElementPanel;
import com.ixnodor.transform.design.ui.conductor.FlowEditor;
import com.ixnodor.transform.design.ui.conductor.MessageMappingTextField;
import com.ixnodor.transform.design.ui.function.MappingFunctionPanel;
import com.ixnodor.transform.swing.SimpleLineBorder;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.util.StringUtils;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

public class ETLMapPanel extends AbstractFlowElementPanel {

    private FlowEditor flowEditor;
    MessageMappingTextField messagemappingTextField = new MessageMappingTextField(this);
    private MappableFlowElement mappableFlowElement;
    public final JRadioButton existingMapping = new JRadioButton("Use mapping");
    JButton createButton = new JButton("Create New mapping");
    JRadioButton defineMapping = new JRadioButton("Define mapping");

    MappingFunctionPanel mappingFunctionPanel = new MappingFunctionPanel();

    public ETLMapPanel(FlowEditor flowEditor, ProcessMessageFlowModel processModel) {
        super(processModel);
        existingMapping.setOpaque(false);
        defineMapping.setOpaque(false);
        this.flowEditor = flowEditor;
        // Ten pixels of top inset and no other insets; "fill" lets the function panel take the
        // remaining space.
        MigLayout mgr = new MigLayout("ins 10 0 0 0, fill", "[][grow]");
        setLayout(mgr);

        add(existingMapping);
        messagemappingTextField.setMinimumWidth(240);
        add(messagemappingTextField, "growx");
        add(createButton, "wrap");
        add(defineMapping, "wrap, span");
        add(mappingFunctionPanel, "wrap, gap 0, span, grow");
        // Hidden until "Define mapping" is selected; the change listener below toggles it.
        mappingFunctionPanel.setVisible(false);
        mappingFunctionPanel.setBorder(new SimpleLineBorder(SimpleLineBorder.TOP, SwingUtils.getBorderLineColor()));
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(existingMapping);
        buttonGroup.add(defineMapping);
        // A ChangeListener fires on every change of the button model, including press and
        // rollover, not just selection, so while this button is selected the rules are fetched and
        // set again on each such event.
        defineMapping.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {

                boolean selected = defineMapping.isSelected();
                mappingFunctionPanel.setVisible(selected);

                if (selected) {
                    DesignUIContext context = flowEditor.getContext();

                    // Uses the element's rules for the enclosing message flow, so the element must
                    // already be set.
                    ManyToManyMappingRules mappingRules = mappableFlowElement.getOrUpdateMappingRules(model.getParent());
                    mappingFunctionPanel.setMapping(mappingRules, context);
                }

            }
        });
        existingMapping.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                enableDisable();
            }
        });

        // Runs before either button is selected, so the combo and the create button start
        // disabled.
        enableDisable();
        mappingFunctionPanel.setPreferredSize(new Dimension(675, 500));
        createButton.addActionListener(new ActionListener(){
                   public void actionPerformed(ActionEvent e) {
                       defineNewMapping(processModel);
                   }
               }
        );
        addModificationListener(defineMapping);
        addModificationListener(existingMapping);
        addModificationListener(messagemappingTextField);
    }

    /**
     * Rejects an empty name with a dialog. Otherwise it builds the mapping, initializes its rules
     * from the element, adds it to the parent group, and copies any inline rules the element
     * already has into the new rules. A SerialException is printed and the method returns.
     */
    private void defineNewMapping(ProcessMessageFlowModel processModel) {
        try {
            String selectedMessageMappingText = messagemappingTextField.getSelectedMessageMappingText();
            if (StringUtils.isEmpty(selectedMessageMappingText)) {
                JOptionPane.showMessageDialog(this, "You need to enter the mapping name to create a new mapping");
                return;
            }

            MessageFlow messageFlow = processModel.getParent();
            // The flow's parent is cast to GroupDesignElement; any other parent type throws
            // ClassCastException.
            GroupDesignElement parent = (GroupDesignElement)messageFlow.getParent();
            MessageMapping manyToManyMapping = (MessageMapping)createManyToManyMapping(parent, selectedMessageMappingText);
            mappableFlowElement.initMappingRules((ManyToManyMappingRules)manyToManyMapping.getMappingRules(), processModel);
            parent.addElement(manyToManyMapping);
            BaseMappingRules newMappingRules = manyToManyMapping.getMappingRules();
            ManyToManyMappingRules existingMappingRules = mappableFlowElement.getMappingRules();
            if (existingMappingRules != null) {
                existingMappingRules.copyTo(newMappingRules);
            }
            DesignUIContext uiContext = flowEditor.getContext();
            IExplorerWindow explorer = uiContext.getExplorer();
            explorer.updateNode(parent, true);
        } catch (SerialException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a mapping with multi-source and multi-destination formats, using the same name as its
     * rule name. It sets the parent but does not add itself to it; defineNewMapping does that.
     */
    public IDesignElement createManyToManyMapping(GroupDesignElement parent, String name) throws SerialException {

        NestedDataFormat srcDataFormat = MessageMapping.createMultiSourceFormat();
        NestedDataFormat destDataFormat = MessageMapping.createMultiDestinationFormat();
        MessageMapping mmf = new MessageMapping(name, srcDataFormat, destDataFormat);
        mmf.setParent(parent);
        mmf.setRuleName(name);
        return mmf;
    }
    /**
     * The combo and the create button follow "Use mapping": both are enabled only while it is
     * selected.
     */
    private void enableDisable() {
        messagemappingTextField.setEnabled(existingMapping.isSelected());
        createButton.setEnabled(existingMapping.isSelected());
    }

    public String getPanelName() {
        return "Mapping";
    }

    public void setFlowElement(FlowElement elm) {
        mappableFlowElement = (MappableFlowElement) elm;
        // The combo's choices are rebuilt from getMessageMappings() on each load, before the
        // stored mapping name is selected.
        messagemappingTextField.setModel(new DefaultComboBoxModel(getMessageMappings().toArray()));
        messagemappingTextField.setSelectedMessageMappingText(mappableFlowElement.getMappingName());
        // Exactly one button ends up selected, which fires the listeners above unless it was
        // already selected; in that case the inline rules are reloaded here.
        boolean wasDefined = defineMapping.isSelected();
        existingMapping.setSelected(!mappableFlowElement.isUseDefinedMapping());
        defineMapping.setSelected(mappableFlowElement.isUseDefinedMapping());
        if (wasDefined && mappableFlowElement.isUseDefinedMapping()) {
            ManyToManyMappingRules mappingRules = mappableFlowElement.getOrUpdateMappingRules(model.getParent());
            mappingFunctionPanel.setMapping(mappingRules, flowEditor.getContext());
        }
    }

    /**
     * Saves the mapping name even in define mode, and pushes the function panel's edits in either
     * mode; always returns true.
     */
    public boolean updateFlowElement() {
        mappableFlowElement.setMappingName(messagemappingTextField.getSelectedMessageMappingText());
        mappableFlowElement.setUseDefinedMapping(defineMapping.isSelected());
        mappingFunctionPanel.updateDesignElement();
        return true;
    }
}
