/*
 * Defines the design-time "Filter" flow element: one input port, one output port and one exception
 * port, set up by a filter condition formula and a second formula reported beside the output.
 * Validation resolves the input section type, types the condition against it and requires a
 * boolean result. It then checks that the output section is compatible with the input. A static
 * helper merges the base input variables with those embedded in key fields that are formulas, and
 * DenormalizeFlowElement reuses it.
 */
package com.ixnodor.transform.design.conductor.etl;

import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DataTypeException;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.Formula;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.conductor.AbstractFlowElement;
import com.ixnodor.transform.design.conductor.AbstractFlowElementWithContext;
import com.ixnodor.transform.design.conductor.DefaultPort;
import com.ixnodor.transform.design.conductor.ExceptionPort;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.MessageFlow;
import com.ixnodor.transform.design.conductor.MessageFlowFormulaHelper;
import com.ixnodor.transform.design.conductor.Port;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.formula.FormulaException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FilterFlowElement extends AbstractFlowElementWithContext {
	
	DefaultPort input;
	DefaultPort output;
	ExceptionPort exception;
	
	
	Formula filterCondition;
	Formula unusedFormula;
	
	public static final String KEY_FIELD = "key field";
	/**
	 * Names by which the condition may refer to the input record. validate binds both to the same
	 * section format, so a condition can use either one.
	 */
	public static final String $FILTER_OBJ = "$filterObj";
	public static final String $INPUT = "input";
	public static final String CONDITION = "Condition";
	
	
	public FilterFlowElement() {
		super("Filter");
        exception = new ExceptionPort(this, "EXCEPTION");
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
    public FlowElement makeCopy() {
		FilterFlowElement elm = (FilterFlowElement)super.makeCopy();
		return elm;
	}


	@Override
	public void diff(FlowElement o, DiffMessageListener listener) {
		super.diff(o, listener);
		FilterFlowElement element = (FilterFlowElement)o;
	}

    @Override
    public void validate(MessageFlow messageFlow, ValidationMessageListener listener) {
        super.validate(messageFlow, listener);
        String inputVariableName = getInputVariableName();
        Object inputType = checkSectionType(inputVariableName, this, messageFlow, "Input", listener);
        // Condition checks run only when the input is a data field section; otherwise no condition
        // error is raised here, even if the condition is missing.
        if (inputType instanceof DataFieldSection) {
            DataFieldSection section = (DataFieldSection)inputType;
            if (filterCondition != null) {
                try {
                    // Both names are bound to the input section format, so a condition that
                    // compares a field of $filterObj with a field of input is typed against one
                    // and the same record format.
                    Object type = MessageFlowFormulaHelper.getFormulaType(filterCondition.getAsString(), 
                            new String[] {$FILTER_OBJ, $INPUT},
                            new Object[] {section.getSectionFormat(), section.getSectionFormat()}, messageFlow.getModel());
                    DesignerType designerType = DataTypeConstants.toDesignerType(type);
                    // A result of any non-boolean type is reported under the Condition property. A
                    // DataTypeException from the conversion gets the same message below.
                    if (designerType != DataTypeConstants.DESIGNER_BOOLEAN_TYPE) {
                        listener.validationError("MFL108", "Data type of filter condition should be of boolean type", this, CONDITION); 
                    }   
                } catch (FormulaException e) {
                    // Formula parse or typing failures are reported under MFL108, with the
                    // formula's error message and this element's instance name as format
                    // arguments.
                    listener.validationErrorFormatted("MFL108", new Object[] {e.getMessage(), getInstanceName()}, this, CONDITION);
                } catch (DataTypeException e) {
                    listener.validationError("MFL108", "Data type of filter condition should be of boolean type", this, CONDITION);
                }
            } else {
                listener.validationError("MFL108", "Filter condition not specified", this, CONDITION);
            }
        }
        // The output is resolved whatever the input result was, and its section is then compared
        // with the input section for compatibility.
        Object outputType = checkSectionType(getOutputVariableName(), this, messageFlow, "Output", listener);
        checkCompatibleSection(inputType, outputType, this, "Output", listener);
    }
	
	
	
	public Formula getFilterCondition() {
		return filterCondition;
	}
	
	public void setFilterCondition(Formula filterCondition) {
		this.filterCondition = filterCondition;
	}
	/**
	 * Returns null when no condition is set, and getInputVariableNames passes that on as its
	 * formula string.
	 */
	public String getFilterString() {
		if (filterCondition != null) {
			return filterCondition.getAsString();
		}
		return null;
	}
	
	public Formula getUnusedFormula() {
		return unusedFormula;
	}
	
	public void setUnusedFormula(Formula unusedFormula) {
		this.unusedFormula = unusedFormula;
	}
	
	public String getUnusedVariableName() {
		if (unusedFormula != null) {
			return unusedFormula.getAsString();
		}
		return null;
	}
	
	
	@Override
	public String[] getInputVariableNames(ProcessMessageFlowModel model) {
		return getInputVariableNames(this, 
		        new Formula[] {getInput()},  
		        new String[]{getFilterString()}, model);
	}
	
	@Override
	public String[] getOutputVariableNames(ProcessMessageFlowModel model) {
		// The second formula is listed beside the output, so any variable it names is reported as
		// an output of this element.
		return getOutputVariableNames(this,
		        new Formula[] {getOutput(), unusedFormula},
		        model);
	}
	
	/**
	 * Starts from the base element's variables for the given formulas and strings, then walks
	 * keyFields in order. Each entry must be a KeyFieldInfo, and only names recognised as formulas
	 * are scanned, with allVars passed to getEmbeddedInputVariables to collect into. A null
	 * keyFields list returns just the base names.
	 */
	public static String[] getInputVariableNames(FlowElement elm, Formula[] formulas, String[] formula, List keyFields, ProcessMessageFlowModel model) {
        List allVars = new ArrayList();
        String[] inputVariableNames = AbstractFlowElement.getInputVariableNames(elm, formulas, formula, model);
        allVars.addAll(Arrays.asList(inputVariableNames));
        if (keyFields != null) {
            for (int i = 0; i < keyFields.size(); i++) {
                KeyFieldInfo keyFieldInfo = (KeyFieldInfo) keyFields.get(i);
                String fieldName = keyFieldInfo.getFieldName();
                if (AbstractFlowElement.isFormula(fieldName)) {
                    getEmbeddedInputVariables(fieldName, model, allVars);
                }
            }
        }
        return (String[])allVars.toArray(new String[allVars.size()]);	    
	}
	
	
	
}
