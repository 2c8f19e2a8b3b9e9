/*
 * Builds a dialog page that asks for replacement values for a message flow template. It shows one
 * combo box per service element entry and one text field per variable entry, and skips any entry
 * whose prompt is empty. initUI needs the template set first, because it sizes the table layout
 * from the template's lists and then fills it. checkValid rejects empty entries, and save writes
 * the chosen values back into the template's info objects. Each widget is tied to its template
 * entry through its component name, which is set to that entry's reference value.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.ProjectScope;
import com.ixnodor.transform.design.ServiceElement;
import com.ixnodor.transform.design.ServiceElementType;
import com.ixnodor.transform.design.conductor.MessageFlow;
import com.ixnodor.transform.design.conductor.MessageFlowTemplate;
import com.ixnodor.transform.design.conductor.ServiceElementTemplateInfo;
import com.ixnodor.transform.design.conductor.VariableTemplateInfo;
import com.ixnodor.transform.swing.BannerDialogPanel;
import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ImportTemplateInfoPanel extends BannerDialogPanel {
    MessageFlowTemplate messageFlowTemplate;
    MessageFlow messageFlow;
    
    JPanel componentPanel = new JPanel();
    
    public ImportTemplateInfoPanel() {
    	setHelpId( "Creating a Message Flow Based on an Existing Template" );
    }

    public void setMessageFlowTemplate(MessageFlowTemplate templateObj){
        this.messageFlowTemplate = templateObj;
    }
    public void setMessageFlowDesignElement(MessageFlow messageFlowObj){
        this.messageFlow = messageFlowObj;
    }

    /**
     * Both this panel and the inner component panel are cleared, so calling this again does not
     * duplicate rows. Rows are counted before population, so the layout has exactly one content
     * row per non-empty prompt.
     */
    public void initUI(ProjectScope scope) {
        removeAll();
        setLayout(new BorderLayout());
        add(componentPanel, BorderLayout.CENTER);
        componentPanel.removeAll();
        int rowCount = getRowCount();
        int variablesRowCount = getVariablesRowCount(); 
        int totalRowCount = rowCount + variablesRowCount;
        setPanelLayout(totalRowCount);
        populateUI(scope);
        setBanner(ImageUtils.getImage("/images/messageflow.gif", this), "Template replacements", "Enter the new values for service elements & variables.");
        revalidate();
        repaint();
    }

    public void updateValues() {
        setUpdatedTemplateValues();
    }

    public MessageFlowTemplate getUpdatedMessageTemplate() {
        return this.messageFlowTemplate;
    }

    /**
     * Rows use odd indices 1, 3, 5 and so on, matching the PREFERRED entries from setPanelLayout;
     * labels go in column 1 and editors in column 3. Service elements come first, then variables.
     * For example, two shown service elements and one shown variable occupy rows 1, 3 and 5 of an
     * 8-entry row array.
     */
    private void populateUI(ProjectScope scope) {
        int rowIndex = 1;
        List variables = getVariableInfos();
        List serviceElements = getServiceElementInfos();
        int serviceElementsSize = serviceElements.size();
        for (int i = 0; i < serviceElementsSize; i++) {
            ServiceElementTemplateInfo seiObj = (ServiceElementTemplateInfo)serviceElements.get(i);
            String prompt = seiObj.getPrompt();
            // This uses the same empty-prompt filter as getRowCount, so every counted row gets
            // exactly one label and one editor.
            if (prompt.equals(""))
                continue;
            JComboBox combo = new JComboBox();
            ServiceElementType type = seiObj.getType();
            List serviceElementsOfType = scope.getServiceElements(type);
            // The combo lists the scope's service elements of the entry's type. An empty list
            // leaves the combo with no selection, which checkValid reports.
            combo.setModel( new DefaultComboBoxModel(serviceElementsOfType.toArray()));
            combo.setName(seiObj.getReferenceValue());
            componentPanel.add(new JLabel(prompt), "1,"+rowIndex);
            componentPanel.add(combo, "3,"+rowIndex);
            rowIndex += 2;
        }
        for (int j = 0; j < variables.size(); j++) {
            VariableTemplateInfo varObj = (VariableTemplateInfo)variables.get(j);
            String prompt = varObj.getPrompt();
            if (prompt.equals(""))
                continue;
            JTextField textField = new JTextField(12);
            // The name is the entry's reference value. setUpdatedTemplateValues and the checkValid
            // messages rely on it.
            textField.setName(varObj.getReferenceValue());
            componentPanel.add(new JLabel(prompt), "1,"+rowIndex);
            componentPanel.add(textField, "3,"+rowIndex);
            rowIndex += 2;
        }
    }
    /**
     * Counts the variables that populateUI will display, each of which takes one content row.
     */
    private int getVariablesRowCount() {
        int rowCount = 0;
        List variables = getVariableInfos();
        for (int i = 0; i < variables.size(); i++) {
            VariableTemplateInfo varObj = (VariableTemplateInfo) variables.get(i);
            String prompt = varObj.getPrompt();
            if (prompt.equals(""))
                continue;
            rowCount++;
        }
        return rowCount;
    }
    
    /**
     * Counts the service element entries with a non-empty prompt, which are the combo rows
     * populateUI adds.
     */
    private int getRowCount() {
        int rowCount = 0;
        List serviceElements = getServiceElementInfos();
        for (int i = 0; i < serviceElements.size(); i++) {
            ServiceElementTemplateInfo seiObj = (ServiceElementTemplateInfo)serviceElements.get(i);
            String prompt = seiObj.getPrompt();
            if (prompt.equals(""))
                continue;
            rowCount++;
        }
        return rowCount;
    }
    
    private void setPanelLayout(int rowCount) {
    	// For n visible rows there are 2n+2 entries. With n=2: 12, PREFERRED, 10, PREFERRED, 10,
    	// 12. That is a 12 margin, content rows at 1 and 3, and a trailing 10 and 12.
    	double rowArray[] = new double[rowCount * 2 + 2];
        for (int i = 0; i < rowArray.length; i++) {
            if (i == 0 || i == rowArray.length-1)
            	rowArray[i] = 12;
            else {
                if (i % 2 == 0)
                	rowArray[i] = 10;
                else
                	rowArray[i] = TableLayout.PREFERRED;
            }
        }
        // Columns are a 12 margin, the label column, a 10 gap, the editor column and a 12 margin.
        double size[][] = {{12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 12},
                    rowArray};
        componentPanel.setLayout(new TableLayout(size));
    }

	public Icon getIcon() {
		return null;
	}
    /**
     * Always reports success after writing the values back; empty fields are caught by checkValid,
     * not here.
     */
    public boolean save()
    {
    	updateValues();
    	return true;
    }
	/**
	 * Walks the component panel's children in order and stops at the first combo with no selection
	 * or text field with empty text. It shows an error naming that field's reference value. Labels
	 * match neither test and are passed over.
	 */
	public boolean checkValid() throws IllegalStateException {
        for (int i = 0; i < componentPanel.getComponentCount(); i++) {
            Component panelComponent = componentPanel.getComponent(i);
            if (panelComponent instanceof JComboBox) {
                Object val = ((JComboBox)panelComponent).getSelectedItem();
                if (val == null) {
                    DetailMessagePane.showMessageDialog(this, "Value not specified for Service Element '" + panelComponent.getName() + "'", "Parameters Error", JOptionPane.ERROR_MESSAGE, null);
                    return false;
                }
            } else if (panelComponent instanceof JTextField) {
                Object val = ((JTextField)panelComponent).getText();
                if (val == null || val.equals("")) {
                    DetailMessagePane.showMessageDialog(this, "Value not specified for variable '" + panelComponent.getName() + "'", "Parameters Error", JOptionPane.ERROR_MESSAGE, null);
                    return false;
                }
            }
        }
		return true;
	}

	public String getDisplayName() {
		return "Import Template";
	}

    /**
     * Each editor is matched to template entries by comparing the entry's reference value with the
     * component name. Every matching entry gets the value, so entries sharing a reference value
     * receive the same input. A combo stores the selected service element's service name, and text
     * is trimmed. Entries with empty prompts have no editor and keep their earlier template value.
     * The lists read at the start are then passed back to the template's setters.
     */
    private void setUpdatedTemplateValues() {
        int componentCount = componentPanel.getComponentCount();
        List serviceElements = getServiceElementInfos();
        List variables = getVariableInfos();
        
        for (int i = 0; i < componentCount; i++) {
            Component panelComponent = componentPanel.getComponent(i);
            if (panelComponent instanceof JComboBox) {
                for (int j = 0; j < serviceElements.size(); j++) {
                    ServiceElementTemplateInfo seiObj = (ServiceElementTemplateInfo)serviceElements.get(j);
                    if (seiObj.getReferenceValue().equals(panelComponent.getName()))
                    {
                        ServiceElement serviceElement = (ServiceElement) ((JComboBox)panelComponent).getSelectedItem();
                        seiObj.setTemplateValue(serviceElement.getServiceName());
                    }
                }
            }
            if (panelComponent instanceof JTextField) {
                for (int j = 0; j < variables.size(); j++) {
                    VariableTemplateInfo varObj = (VariableTemplateInfo)variables.get(j);
                    if (varObj.getReferenceValue().equals(panelComponent.getName()))
                        varObj.setTemplateValue(((JTextField)panelComponent).getText().trim());
                }
            }
        }
        messageFlowTemplate.setServiceElementTemplateInfoList(serviceElements);
        messageFlowTemplate.setVariableTemplateInfoList(variables);
    }
    private List getServiceElementInfos() {
        return messageFlowTemplate.getServiceElementTemplateInfoList();
    }
    private List getVariableInfos() {
        return messageFlowTemplate.getVariableTemplateInfoList();
    }
}
