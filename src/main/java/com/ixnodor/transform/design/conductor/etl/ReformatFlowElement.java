/*
 * Models a design-time flow step labelled "Reformat" that converts its input through a named
 * message mapping, with one input port, one output port and an exception outlet.
 * validateMappingInputOutput, which overrides a hook of the mappable base class, accepts only a
 * many-to-many mapping with exactly one source and one destination parameter. It matches those two
 * parameters against the step's input and output variables. getMapInputTypes describes the single
 * mapping parameter, named input, using the section resolved from the input variable. The mapping
 * name is also passed to the formula helper when input variable names are collected.
 */
package com.ixnodor.transform.design.conductor.etl;

import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.Formula;
import com.ixnodor.transform.design.MessageMapping;
import com.ixnodor.transform.design.MessageNormalizedFormat;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.conductor.DefaultPort;
import com.ixnodor.transform.design.conductor.ExceptionPort;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.MessageFlow;
import com.ixnodor.transform.design.conductor.Port;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.formula.FormulaException;

import java.util.ArrayList;
import java.util.List;

public class ReformatFlowElement extends AbstractMappableFlowElement implements MappableFlowElement{
    DefaultPort input;
    DefaultPort output;
    /**
     * Created by the field initializer, which runs after super("Reformat") returns and before the
     * constructor body registers this port as the second output port.
     */
    ExceptionPort exception =new ExceptionPort(this, "EXCEPTION");
    String mappingName;

    public ReformatFlowElement() {
        super("Reformat");
        output = new DefaultPort(this, "OUTPUT");
        output.addPortData("OUTPUT", Object.class.getName());
        input = new DefaultPort(this, "INPUT");
        input.addPortData("INPUT", Object.class.getName());
        addInputPort(input);
        addOutputPort(output);
        addOutputPort(exception);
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
    public String getMappingName() {
        return mappingName;
    }

    @Override
    public void setMappingName( String mappingName ) {
        this.mappingName = mappingName;
    }

    /**
     * Returns a new one-element list. Its ParamInfo is named input, carries the DataFieldSection
     * that getSectionType resolves for the input variable under the label "Input", and uses the
     * designer data-object type constant.
     */
    public List getMapInputTypes(ProcessMessageFlowModel model) {
        List inputTypes = new ArrayList();
        String inputVariableName = getInputVariableName();
        DataFieldSection inputType = this.getSectionType(inputVariableName, model, "Input");
        inputTypes.add(new ParamInfo("input", inputType, DataTypeConstants.DESIGNER_DATAOBJECT_TYPE));
        return inputTypes;
    }

    @Override
    public FlowElement makeCopy() {
        ReformatFlowElement elm = (ReformatFlowElement) super.makeCopy();
        return elm;
    }

    @Override
    public void diff( FlowElement o , DiffMessageListener listener ) {
        super.diff( o , listener );
        ReformatFlowElement element = (ReformatFlowElement) o;
    }

    // structural and type checking //
    @Override
    public void validate(MessageFlow messageFlow, ValidationMessageListener listener) {
        // super.validate is not called here. The mapping is checked first, then the input and
        // output section types, each check reporting to the same listener.
        validateMap(messageFlow, listener, false);
        checkSectionType(getInputVariableName(), this, messageFlow, "Input", listener);
        checkSectionType(getOutputVariableName(), this, messageFlow, "Output", listener);
    }

    @Override
    protected void validateMappingInputOutput(MessageFlow messageFlow, MessageMapping messageMapping, ValidationMessageListener listener) {
        // A mapping that is not many-to-many is reported once, and its source and destination
        // formats are not inspected.
        if( !messageMapping.isMany2ManyMapping()) {
            invalidMapping(listener, "Many to Many mapping expected" );
        } else {
            try {
                MessageNormalizedFormat sourceFormat = messageMapping.getSourceFormat();
                MessageNormalizedFormat destinationFormat = messageMapping.getDestinationFormat();
                // The source side must have exactly one field, which is checked against the input
                // variable; zero fields or two or more report an error instead. The source and
                // destination checks are independent, so both errors can appear in one pass.
                if( sourceFormat.getFieldCount() == 1 ) {
                    validateMappingParam(getInputVariableName(), sourceFormat.getField( 0 ) , false , messageFlow, listener);
                } else {
                    invalidMapping( listener, "Number of source parameters in the mapping should be one" );
                }

                // Same rule for the destination side, whose single field is matched against the
                // output variable.
                if( destinationFormat.getFieldCount() == 1 ) {
                    validateMappingParam(getOutputVariableName(), destinationFormat.getField( 0 ) , false , messageFlow, listener);
                } else {
                    invalidMapping( listener, "Number of destination parameters in the mapping should be one" );
                }
            } catch (FormulaException e) {
                // A FormulaException thrown anywhere in the try block skips the remaining
                // parameter checks and goes to the standard error stream, not to the listener.
                e.printStackTrace();
            }
        }
    }

    // Formula support methods
    @Override
    public String[] getInputVariableNames(ProcessMessageFlowModel model) {
        // Uses the four-argument FilterFlowElement helper with no key field list. The mapping name
        // takes the slot where NormalizeFlowElement passes its normalized field.
        return FilterFlowElement.getInputVariableNames(this, new Formula[]{getInput()}, new String[]{mappingName}, model);
    }

    @Override
    public String[] getOutputVariableNames(ProcessMessageFlowModel model) {
        // Only the output formula contributes output variable names.
        return getOutputVariableNames(this, new Formula[]{getOutput()}, model);
    }
}
