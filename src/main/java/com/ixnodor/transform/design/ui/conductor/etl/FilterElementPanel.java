/*
 * Provides the property panel for a filter step in a message flow: the user picks an input section
 * variable, writes a condition formula, and names an output variable and an optional unused
 * variable. setFlowElement copies a FilterFlowElement into the widgets, and updateFlowElement
 * first registers the output variables and then writes the widgets back. Choosing an input section
 * refreshes the output choices to variables of that section's format. It also gives the formula
 * editor a context in which that format is bound to local names. The formula context provider
 * reads the input combo each time it is asked, so the condition's context follows the current
 * input selection.
 */
package com.ixnodor.transform.design.ui.conductor.etl;

import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.MessageFlowVariablesHelper;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.conductor.etl.FilterFlowElement;
import com.ixnodor.transform.design.formula.ui.EnhancedFormulaTextArea;
import com.ixnodor.transform.design.ui.FormulaDesignContext;
import com.ixnodor.transform.design.ui.FormulaDesignContextProvider;
import com.ixnodor.transform.design.ui.conductor.AbstractFlowElementPanel;
import com.ixnodor.transform.design.ui.conductor.AbstractServiceFlowElementPanel;
import com.ixnodor.transform.design.ui.conductor.FlowEditor;
import com.ixnodor.transform.design.ui.conductor.MessageFlowVariableTextField;
import com.ixnodor.transform.design.ui.table.ElipsisTextField;
import com.ixnodor.transform.design.ui.table.FormulaEditorHelper;
import com.ixnodor.transform.swing.JComboBoxExt;
import com.ixnodor.transform.util.StringUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

public class FilterElementPanel extends AbstractFlowElementPanel {
    /**
     * The element being edited is null until setFlowElement runs, so updateFlowElement is only
     * valid after it.
     */
    FilterFlowElement filterFlowElement = null;

    private FlowEditor flowEditor;

    /**
     * Each variable combo is built with this panel as owner and is made editable below, so a new
     * variable name can be typed instead of only picked.
     */
    JComboBoxExt filterInputSectionTextField = new MessageFlowVariableTextField(this);

    JComboBoxExt filterOutputSectionTextField = new MessageFlowVariableTextField(this);

    JComboBoxExt rejectsSectionTextField = new MessageFlowVariableTextField(this);

    EnhancedFormulaTextArea codeTextField;

    public FilterElementPanel(FlowEditor flowEditor, ProcessMessageFlowModel processModel) {
        super(processModel);
        this.flowEditor = flowEditor;
        filterInputSectionTextField.setMinimumWidth(240);
        filterOutputSectionTextField.setMinimumWidth(240);
        rejectsSectionTextField.setMinimumWidth(240);
        filterInputSectionTextField.setEditable(true);
        filterOutputSectionTextField.setEditable(true);
        rejectsSectionTextField.setEditable(true);
        // The formula area gets its design context lazily from formulaDesignContextProvider. That
        // field is already set here because field initializers run before the constructor body,
        // despite its later declaration.
        codeTextField = createFormulaTextArea(processModel);
        codeTextField.setRows(1);
        codeTextField.setColumns(40);
        codeTextField.hideScrollBars();
        codeTextField.enableSyntaxChecking(false); // Context not set
        // Two columns: labels go in the first, and fields go in the second, which grows into spare
        // width; each field ends its row with wrap.
        setLayout(new MigLayout("", "[][grow]"));
        addSeparator(this, "Input");
        add(new JLabel("Input"), "gap para");
        add(filterInputSectionTextField, "wrap, growx");
        addSeparator(this, "Filter Condition");
        add(new JLabel("Condition"), "gap para");
        add(codeTextField, "wrap, growx");
        addSeparator(this, "Output");
        add(new JLabel("Output"), "gap para");
        add(filterOutputSectionTextField, "wrap, growx");
        add(new JLabel("Unused"), "gap para");
        add(rejectsSectionTextField, "wrap, growx");
        // Only the input combo has an action listener, because the output and rejects choices
        // depend on the input's section format, not the other way round.
        filterInputSectionTextField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onSectionChanged();
            }
        });
        addModificationListener(filterInputSectionTextField);
        addModificationListener(filterOutputSectionTextField);
        addModificationListener(rejectsSectionTextField);
        addModificationListener(codeTextField);
    }

    private void onSectionChanged() {
        // If the input text does not resolve to a DataFieldSection, nothing is refreshed and the
        // previous choices and context stay as they were.
        Object variable = getFormulaTypeIgnoreException(
                filterInputSectionTextField.getSelectedText(), model);
        if (variable instanceof DataFieldSection) {
            DataFormat format = ((DataFieldSection) variable).getSectionFormat();
            // Output and rejects get the same list, because both are later registered with the
            // same reference format of the input section.
            AbstractServiceFlowElementPanel.updateVariableField(filterOutputSectionTextField,
                    getSectionVariableNames(format, model));
            AbstractServiceFlowElementPanel.updateVariableField(rejectsSectionTextField,
                    getSectionVariableNames(format, model));
            // Rebuilds the condition's context so $filterObj and input refer to the newly chosen
            // format.
            codeTextField.setFormulaDesignContext(formulaDesignContextProvider.getFormulaDesignContext());
        }
    }

    @Override
    public String getPanelName() {
        return "Filter";
    }

    @Override
    public void setFlowElement(FlowElement elm) {
        // The cast throws ClassCastException for any element that is not a FilterFlowElement.
        filterFlowElement = (FilterFlowElement) elm;
        // The input choices are loaded before the selection is set, so the stored input name can
        // match an entry.
        AbstractServiceFlowElementPanel.updateVariableField(filterInputSectionTextField,
                getSourceSectionVariableNames());
        filterInputSectionTextField.setSelectedItem(filterFlowElement.getInputVariableName());
        codeTextField.setText(filterFlowElement.getFilterString());
        filterOutputSectionTextField.setSelectedItem(filterFlowElement.getOutputVariableName());
        rejectsSectionTextField.setSelectedItem(filterFlowElement.getUnusedVariableName());
    }

    @Override
    public boolean updateFlowElement() {
        // finishEditing commits any half-typed text, so the getSelectedText calls below read what
        // the user entered.
        filterInputSectionTextField.finishEditing();
        filterOutputSectionTextField.finishEditing();
        rejectsSectionTextField.finishEditing();
        // A false result returns before any setter runs, leaving the element unchanged.
        if (!createOutputVariables()) return false; // Adds variables contained in output and rejects text fields
        filterFlowElement.setInput(toFormula(filterInputSectionTextField.getSelectedText()));
        filterFlowElement.setOutput(toFormula(filterOutputSectionTextField.getSelectedText()));
        filterFlowElement.setUnusedFormula(toFormula(rejectsSectionTextField.getSelectedText()));
        // The condition is converted with model.toFormula, while the three variable names use the
        // panel's own toFormula.
        filterFlowElement.setFilterCondition(model.toFormula(codeTextField.getText()));
        return true;
    }

    boolean createOutputVariables() {
        Object inputType = getFormulaTypeIgnoreException(
                filterInputSectionTextField.getSelectedText(), model);
        // When the input does not resolve to a section, no variables are created and the update
        // still goes ahead.
        if (inputType instanceof DataFieldSection) {
            DataFieldSection dataFieldSection = (DataFieldSection) inputType;
            // Lookup Output
            String outputVariableName = filterOutputSectionTextField.getSelectedText();
            // The output name is passed on whether or not it is empty, but rejects only when it is
            // non-empty, so Unused is optional; both use the section format's reference format.
            if (!addOutputVariable(outputVariableName,
                    dataFieldSection.getSectionFormat().getReferenceFormat(), true))
                return false;
            // Lookup Rejects
            String rejectsVariableName = rejectsSectionTextField.getSelectedText();
            if (StringUtils.isNotEmpty(rejectsVariableName) && !addOutputVariable(rejectsVariableName,
                    dataFieldSection.getSectionFormat().getReferenceFormat(), true))
                return false;
        }
        return true;
    }

    private Object[] getSourceSectionVariableNames() {
        return MessageFlowVariablesHelper.getSectionNames(model);
    }

    public FlowEditor getFlowEditor() {
        return flowEditor;
    }

    /**
     * With a null format, this falls back to every section name in the model instead of the
     * variables of one message format.
     */
    public static Object[] getSectionVariableNames(DataFormat messageStructure, ProcessMessageFlowModel model) {
        if (messageStructure != null)
            return MessageFlowVariablesHelper.getMessageVariableNames(model, messageStructure);
        else
            return MessageFlowVariablesHelper.getSectionNames(model);
    }

    /**
     * Syntax checking is switched on here, and the constructor turns it off again after this
     * returns.
     */
    public EnhancedFormulaTextArea createFormulaTextArea(ProcessMessageFlowModel processModel) {
        ElipsisTextField formulaTextArea = new ElipsisTextField(formulaDesignContextProvider, true);
        formulaTextArea.enableSyntaxChecking(true);
        FormulaEditorHelper.enableFormulaSupport(formulaTextArea, formulaDesignContextProvider);
        return formulaTextArea;
    }

    /**
     * On each request, this takes the context from the model's provider and, for a section input,
     * adds its format as two local variables, so a condition can refer to the record as $filterObj
     * or input.
     */
    FormulaDesignContextProvider formulaDesignContextProvider = new FormulaDesignContextProvider() {

        public FormulaDesignContext getFormulaDesignContext() {
            FormulaDesignContextProvider source = model.getFormulaDesignContextProvider();
            FormulaDesignContext formulaDesignContext = source.getFormulaDesignContext();

            // To support incoming variables
            Object variable = getFormulaTypeIgnoreException(
                    filterInputSectionTextField.getSelectedText(), model);
            // A non-section input returns the model's context without those two locals.
            if (variable instanceof DataFieldSection) {
                DataFormat format = ((DataFieldSection) variable).getSectionFormat();
                formulaDesignContext.addLocalVariable("$filterObj", format);
                formulaDesignContext.addLocalVariable("input", format);
            }
            return formulaDesignContext;
        }
    };

}
