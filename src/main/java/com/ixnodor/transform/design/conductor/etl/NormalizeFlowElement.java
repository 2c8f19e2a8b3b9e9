/*
 * Models a design-time flow step labelled "Normalize" that has one input port, one output port and
 * a separate exception outlet. It records a list of key fields and a single normalized field name.
 * Validation resolves the input variable's section and checks the key fields against it through
 * AggregateFlowElement's shared helper, then checks the normalized field against the output
 * section. The same key fields and normalized field also feed the formula lookup in
 * getInputVariableNames, so validation and reference tracking both read the state set through
 * addKeyFieldInfo and setNormalizedField.
 */
package com.ixnodor.transform.design.conductor.etl;

import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.Formula;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.conductor.AbstractFlowElementWithContext;
import com.ixnodor.transform.design.conductor.DefaultPort;
import com.ixnodor.transform.design.conductor.ExceptionPort;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.MessageFlow;
import com.ixnodor.transform.design.conductor.Port;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;

import java.util.ArrayList;
import java.util.List;

public class NormalizeFlowElement extends AbstractFlowElementWithContext {
    DefaultPort input;
    DefaultPort output;
    ExceptionPort exception;

    /**
     * Holds KeyFieldInfo entries in the order addKeyFieldInfo appended them. getKeyFieldInfo
     * returns this same list object, so edits made through it change the element.
     */
    List keyFieldInfo = new ArrayList();

    String normalizedField;

    /**
     * Registers INPUT as the only input port, then OUTPUT and EXCEPTION as output ports in that
     * order. Each data port advertises one entry typed as java.lang.Object.
     */
    public NormalizeFlowElement() {
        super("Normalize");
        exception = new ExceptionPort(this, "EXCEPTION");
        output = new DefaultPort(this, "OUTPUT");
        output.addPortData("OUTPUT", Object.class.getName());
        input = new DefaultPort(this, "INPUT");
        input.addPortData("INPUT", Object.class.getName());
        addInputPort(input);
        addOutputPort(output);
        addOutputPort(exception);
    }

    public String getNormalizedField() {
        return normalizedField;
    }

    public void setNormalizedField(String normalizedField) {
        this.normalizedField = normalizedField;
    }

    public List getKeyFieldInfo() {
        return keyFieldInfo;
    }

    @Override
    public Port getInputPort() {
        return input;
    }

    @Override
    public Port getOutputPort() {
        return output;
    }

    @Override
    public Port getExceptionPort() {
        return exception;
    }

    @Override
    public FlowElement makeCopy() {
        NormalizeFlowElement elm = (NormalizeFlowElement) super.makeCopy();
        return elm;
    }

    @Override
    public void diff( FlowElement o , DiffMessageListener listener ) {
        super.diff( o , listener );
        NormalizeFlowElement element = (NormalizeFlowElement) o;
    }

    // structural and type checking //
    @Override
    public void validate(MessageFlow messageFlow, ValidationMessageListener listener) {
        super.validate(messageFlow, listener);
        // validate if input type is section
        Object inputType = checkSectionType(getInputVariableName(), this, messageFlow, "Input", listener);
        // Key fields are checked only when the input resolves to a DataFieldSection; otherwise
        // they are skipped, but the output check below still runs.
        if (inputType instanceof DataFieldSection) {
            DataFieldSection dataFieldSection = (DataFieldSection) inputType;
            dataFieldSection.getSectionFormat().getReferenceFormat();
            AggregateFlowElement.validateKeyFields(this, inputType, keyFieldInfo, "Normalize Fields", messageFlow, listener);
        }
        // validate output type and the normalized field
        Object outputType = checkSectionType(getOutputVariableName(), this, messageFlow, "Output", listener);
        // Unlike the key-field check, this call has no instanceof guard, so outputType reaches the
        // helper whatever checkSectionType returned.
        AggregateFlowElement.validateField(this, outputType, getNormalizedField(), "Normalized Field" , messageFlow, listener);
    }

    /**
     * Appends with no duplicate check, so adding the same name twice yields two entries.
     */
    public void addKeyFieldInfo(String name) {
        keyFieldInfo.add(new KeyFieldInfo(name));
    }

    // Formula support methods
    @Override
    public String[] getInputVariableNames(ProcessMessageFlowModel model) {
        // Hands the input formula, the normalized field name and the key field list to
        // FilterFlowElement's shared helper. normalizedField is still null here if
        // setNormalizedField was never called.
        return FilterFlowElement.getInputVariableNames(this, new Formula[]{getInput()}, new String[]{normalizedField}, keyFieldInfo, model);
    }

    @Override
    public String[] getOutputVariableNames(ProcessMessageFlowModel model) {
        // Only the output formula contributes output variable names.
        return getOutputVariableNames(this, new Formula[]{getOutput()}, model);
    }
}
