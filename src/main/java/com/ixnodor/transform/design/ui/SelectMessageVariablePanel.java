/*
 * Shows a dialog for picking one message section from a set of messages, naming a variable for it
 * and setting its collection, allow-any, untyped and output flags. The static onAddSection and
 * onEditSection methods get the cartridge's messages, add the undefined message and build this
 * panel. After OK they read the choices back through the getters and write them into a
 * NestedDataSection. The message tree is a VariableListPanel over one synthetic NestedDataFormat
 * that holds one section per message, and the current selection is read back from that panel.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.MessageNormalizedFormat;
import com.ixnodor.transform.design.NestedDataFormat;
import com.ixnodor.transform.design.NestedDataSection;
import com.ixnodor.transform.design.ReferenceDataFormat;
import com.ixnodor.transform.design.UndefinedMessage;
import com.ixnodor.transform.design.formula.ui.VariableListPanel;
import com.ixnodor.transform.design.ui.table.IDataFormatTableView;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.util.StringUtils;

import java.awt.Dimension;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SelectMessageVariablePanel extends DialogPanel {

    /**
     * List of IMessage objects shown as the top-level sections; init iterates over a copy of it.
     */
    List messages;
    JLabel messageLabel = new JLabel("Message");
    private JTextField destTextField = new JTextField(20);
    JLabel destLabel = new JLabel("Variable Name"); 
    VariableListPanel variableListPanel;
    JCheckBox repeatingCheckBox = new JCheckBox("Collection");
    JCheckBox allowAnyCheckBox = new JCheckBox("Allow any compatible type");
    JCheckBox allowUntypedCheckBox = new JCheckBox("Allow untyped invocation");
    JCheckBox outputCheckBox = new JCheckBox("Output");
    /**
     * Records the constructor flag; init decides the layout from the parameter it is passed.
     */
    boolean allowAny;
    
    public SelectMessageVariablePanel(Cartridge car, List messages, boolean allowAny) {
        this.messages = messages;
        this.allowAny = allowAny;
        init(car, allowAny);
        setHelpId("Adding a Message Variable");
    }
    
    /**
     * Builds a five-column TableLayout where columns 1 and 3 hold content between 12-pixel margins
     * and odd rows 1 to 13 hold the widgets. The Cartridge argument is not read here.
     */
    void init(Cartridge car, boolean allowAny) {
        List copyMessages = new ArrayList(messages);
        
        double[][] tableLayoutInfo =
        {
            { 12.0, TableLayout.PREFERRED, 10.0, TableLayout.FILL, 12.0 }, // Columns
            { 12.0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, 2.0, TableLayout.FILL, 10.0, TableLayout.PREFERRED, 2.0, TableLayout.PREFERRED, 2.0, TableLayout.PREFERRED, 2.0, TableLayout.PREFERRED, 12.0 }, // Rows
        };
        destTextField.setEditable(true);
        setLayout(new TableLayout(tableLayoutInfo));
        add(destLabel, "1, 1");
        add(destTextField, "3, 1");
       
        add(messageLabel, "1, 3");
        
        // Wraps each message's normalized format in a section named after the message, so the list
        // panel shows every message as a top-level node under one root.
        NestedDataFormat nestedDataFormat = new NestedDataFormat("All Messages");
        
        for (int i=0; i<copyMessages.size(); i++) {
            IMessage message = (IMessage) copyMessages.get(i);
            MessageNormalizedFormat messageNormalizedFormat = message.getMessageStructure().getNormalizedFormat();
            NestedDataSection nestedDataSection = new NestedDataSection(message.getMessageName(), messageNormalizedFormat);
            nestedDataFormat.addSection(nestedDataSection);
        }
        
        variableListPanel = new VariableListPanel(nestedDataFormat);
        variableListPanel.setInsets(new Insets(0,0,0,0));
        variableListPanel.showInsertButton(false);
        // Spans columns 1 to 3 in row 5, the only FILL row, so the tree takes all spare height.
        add(variableListPanel, "1,5,3,5");
        
        add(this.repeatingCheckBox, "1, 7, 3, 7");
        // The three extra checkboxes are laid out only when allowAny is set, but they exist in
        // every panel, so their setters and getters still work when the boxes are hidden.
        if (allowAny) {
            add(this.allowAnyCheckBox, "1, 9, 3, 9");
            add(this.allowUntypedCheckBox, "1, 11, 3, 11");
            add(this.outputCheckBox, "1, 13, 3, 13");
        }
        setPreferredSize(new Dimension(400,400));
    }

    /**
     * Does no work; callers read the values through the getters after showDialog returns.
     */
    public boolean save() {
        return true;
    }
    
    /**
     * Valid only when the selected node is a DataFieldSection, that is a message or section node;
     * a plain field or no selection (null fails instanceof) is rejected.
     */
    public boolean checkValid()
            throws IllegalStateException {
        DataField field = variableListPanel.getSelectedField();
        return field instanceof DataFieldSection;
    }
    
    public boolean isRepeating() {
        return this.repeatingCheckBox.isSelected();
    }
    public void setRepeating(boolean b) {
         this.repeatingCheckBox.setSelected(b);
    }
    
    public boolean isAllowAny() {
        return this.allowAnyCheckBox.isSelected();
    }
    public void setAllowAny(boolean b) {
        this.allowAnyCheckBox.setSelected(b);
    }
    
    public boolean isAllowUntyped() {
        return this.allowUntypedCheckBox.isSelected();
    }
    public boolean isOutput() {
        return this.outputCheckBox.isSelected();
    }
    public void setOutput(boolean b) {
        this.outputCheckBox.setSelected(b);
    }
    public void setAllowUntyped(boolean b) {
        this.allowUntypedCheckBox.setSelected(b);
    }
    
    /**
     * Expects the selected section's format to be a ReferenceDataFormat and returns the format it
     * refers to. Returns null when no section is selected, and any other format type makes the
     * cast throw ClassCastException.
     */
    public DataFormat getSelectedFormat() {
       DataField field = variableListPanel.getSelectedField();
       if (field instanceof DataFieldSection ) {
            DataFieldSection dataFieldSection = (DataFieldSection) field;
            ReferenceDataFormat dataFormat = (ReferenceDataFormat) dataFieldSection.getSectionFormat();
            return dataFormat.getOriginalFormat();
       }
       return null;
    }

    /**
     * Selects the given nested data section in the variable list.
     */
    public void setSelectedSection(NestedDataSection nds) {
        nds.getOriginalMessageName();
        nds.getOriginalMessageSectionName();
        // Finds the tree node by the section's original qualified message name, then selects it.
        DataField fld = variableListPanel.getQualifiedField(nds.getOrginalQualifiedMessageName(),true);
        variableListPanel.select(fld);
    }
    
    /**
     * The typed name takes priority. If the field is empty, the selected format's name is used
     * instead, so an empty field with a format named "Order" selected returns "Order". With no
     * selection the empty text is returned.
     */
    public String getVariableName() {
        String name = destTextField.getText();
        if (StringUtils.isEmpty(name)) {
            DataFormat dataFormat = getSelectedFormat();
            if (dataFormat != null) {
                name = dataFormat.getName();
            }
        }
        return name;
    }
    public void setVariableName(String name) {
        destTextField.setText(name);
    }
    
    /**
     * Returns the table row of the new section, or null when the dialog is cancelled or no section
     * was chosen.
     */
    public static DataFormatUIPanel.NewFieldInfo onAddSection(DataFormatUIPanel dataFormatUIPanel, boolean allowAny, int insertAfter) {
        
        DataFormat dataFormat = dataFormatUIPanel.getDataFormat();
        Cartridge cart = (Cartridge) dataFormatUIPanel.getDesignElement().getAncestorElement(Cartridge.class);
        
        List messages = cart.getMessages();
        // Appends the undefined message so it can be chosen alongside the cartridge's own
        // messages.
        messages.add(UndefinedMessage.getUndefinedMessage());
        SelectMessageVariablePanel panel = new SelectMessageVariablePanel(cart, messages, allowAny);
        if (panel.showDialog(dataFormatUIPanel.getFrame(), "New Variable") ) {
            
            DataFormat normalizedFormat = panel.getSelectedFormat();
            
            String variableName = panel.getVariableName();
            boolean repeating = panel.isRepeating();
            
            if (normalizedFormat != null) {
                // createSection must produce a NestedDataSection for this cast to succeed.
                NestedDataSection sec = (NestedDataSection) dataFormat.createSection(variableName);
                sec.setOriginalFormat(normalizedFormat, repeating);
                sec.setAllowAny(panel.isAllowAny());
                sec.setAllowUntyped(panel.isAllowUntyped());
                sec.setOutput(panel.isOutput());
                
                // addField returns the row used. The new section is then collapsed in the view and
                // its collapsed state recorded before the refresh, so its subtree starts folded.
                int row =  dataFormatUIPanel.getDataTableModel().addField(insertAfter, sec);
                IDataFormatTableView dataFormatTableView = dataFormatUIPanel.getDataFormatTableView();
                dataFormatTableView.collapseAll(sec, true);
                dataFormatTableView.setCollapsedState(sec, true);
                dataFormatUIPanel.refreshTable();
                return new DataFormatUIPanel.NewFieldInfo(false, row);
            }
        }
        return null;
    }
    
    /**
     * Fills the panel from the existing section, and only when the dialog is confirmed writes the
     * format, name and flags back; returns whether it was confirmed.
     */
    public static boolean onEditSection(DataFormatUIPanel dataFormatUIPanel, NestedDataSection sec, boolean allowAny) {
        
        dataFormatUIPanel.getDataFormat();
        Cartridge cart = (Cartridge) dataFormatUIPanel.getDesignElement().getAncestorElement(Cartridge.class);
        
        List messages = cart.getMessages();
        messages.add(UndefinedMessage.getUndefinedMessage());
        SelectMessageVariablePanel panel = new SelectMessageVariablePanel(cart, messages, allowAny);
        panel.setVariableName(sec.getName());
        panel.setRepeating(sec.isRepeating());
        panel.setAllowAny(sec.isAllowAny());
        panel.setAllowUntyped(sec.isAllowUntyped());
        panel.setOutput(sec.isOutput());
        // Selection happens after the constructor has built the variable tree, since the lookup
        // needs it.
        panel.setSelectedSection(sec);
        if (panel.showDialog(dataFormatUIPanel.getFrame(), "Edit Variable") ) {
            
            DataFormat normalizedFormat = panel.getSelectedFormat();
            
            String variableName = panel.getVariableName();
            boolean repeating = panel.isRepeating();
            
            sec.setOriginalFormat(normalizedFormat, repeating);
            
            sec.setName(variableName);
            sec.setAllowAny(panel.isAllowAny());
            sec.setAllowUntyped(panel.isAllowUntyped());
            sec.setOutput(panel.isOutput());
            
            return true;
        }
        return false;
    }

}
