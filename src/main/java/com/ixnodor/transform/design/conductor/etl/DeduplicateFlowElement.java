/*
 * Design-time "Deduplicate" element with INPUT, OUTPUT and EXCEPTION ports, a list of key fields,
 * a sort flag, a DuplicateOption that starts as First, and an optional formula naming a variable
 * for duplicates. validate uses the base element's checks rather than any mapping. It then checks
 * the input section, reuses AggregateFlowElement.validateKeyFields, and requires the output
 * section to be compatible with the input. The duplicates variable gets the same checks only when
 * it is set. Both the output and duplicates formulas are reported as output variables.
 */
package com.ixnodor.transform.design.conductor.etl;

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
import com.ixnodor.transform.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class DeduplicateFlowElement extends AbstractFlowElementWithContext
{
	public static final String DUPLICATES = "Duplicates";
	DefaultPort input;
	DefaultPort output;
	ExceptionPort exception;
	
	public static enum DuplicateOption
	{
		First,
        Last,
        Remove
	}

	List<KeyFieldInfo> keyFieldInfo = new ArrayList<KeyFieldInfo>();
	DuplicateOption duplicateOption = DuplicateOption.First;
	/**
	 * Null means no duplicates target: getDuplicatesVariableName then returns null and validate
	 * skips the duplicates checks.
	 */
	Formula duplicatesFormula;

	boolean sort;
	
	
	public DeduplicateFlowElement()
	{
		super("Deduplicate");
		exception = new ExceptionPort(this, "EXCEPTION");
		output = new DefaultPort(this, "OUTPUT");
		output.addPortData("OUTPUT", Object.class.getName());
		input = new DefaultPort(this, "INPUT");
		input.addPortData("INPUT", Object.class.getName());

		addInputPort(input);
		addOutputPort(output);
		addOutputPort(exception);
	}
	
	public boolean isSort()
	{
		return sort;
	}
	
	public void setSort(boolean sort)
	{
		this.sort = sort;
	}
	
	/**
	 * @return the duplicates
	 */
	public Formula getDuplicates()
	{
		return duplicatesFormula;
	}

	/**
	 * @param duplicatesFormula the duplicates to set
	 */
	public void setDuplicates(Formula duplicatesFormula)
	{
		this.duplicatesFormula = duplicatesFormula;
	}

	public String getDuplicatesVariableName()
	{
		if(duplicatesFormula == null)
			return null;

		return duplicatesFormula.getAsString();
	}
	
	public List<KeyFieldInfo> getKeyFieldInfo()
	{
		return keyFieldInfo;
	}

	@Override
	public Port getInputPort()
	{
		return input;
	}

	@Override
	public Port getOutputPort()
	{
		return output;
	}

	@Override
	public Port getExceptionPort()
	{
		return exception;
	}

	@Override
	public FlowElement makeCopy()
	{
		DeduplicateFlowElement elm = (DeduplicateFlowElement) super.makeCopy();
		return elm;
	}

	@Override
	public void diff(FlowElement o, DiffMessageListener listener)
	{
		super.diff(o, listener);
		DeduplicateFlowElement element = (DeduplicateFlowElement)o;
	}

	@Override
	public void validate(MessageFlow messageFlow, ValidationMessageListener listener)
	{
		// Unlike AggregateFlowElement this element has no mapping, so it calls the base validate
		// instead of validateMap.
		super.validate(messageFlow, listener);

		// Validate input
		Object inputType = checkSectionType(getInputVariableName(), this, messageFlow, "Input", listener); 

		//Validate key fields
		AggregateFlowElement.validateKeyFields(this, inputType, keyFieldInfo, "Key Fields", messageFlow, listener);

		// Validate output
		Object outputType = checkSectionType(getOutputVariableName(), this, messageFlow, "Output", listener);
		
		// validate compatibility of input and output
		checkCompatibleSection(inputType, outputType, this, "Output", listener);
		
		// An empty formula text is treated like an unset formula, so no duplicates check runs.
		if(StringUtils.isNotEmpty(getDuplicatesVariableName()))
		{
			Object duplicatesType = checkSectionType(getDuplicatesVariableName(), this, messageFlow, DUPLICATES, listener);
			checkCompatibleSection(inputType, duplicatesType, this, "Duplicates", listener);			
		}
	}

	public void addKeyFieldInfo(String name)
	{
		keyFieldInfo.add(new KeyFieldInfo(name));
	}

    public DuplicateOption getDuplicateOption()
    {
        return duplicateOption;
    }

    public void setDuplicateOption(DuplicateOption duplicateOption)
    {
        this.duplicateOption = duplicateOption;
    }
	
	@Override
	public String[] getInputVariableNames(ProcessMessageFlowModel model)
    {

        return FilterFlowElement.getInputVariableNames(this, new Formula[]
        { this.getInput() }, new String[0], keyFieldInfo, model);
    }

    @Override
    public String[] getOutputVariableNames(ProcessMessageFlowModel model)
    {
         // The array holds a null entry whenever duplicatesFormula is unset.
         return getOutputVariableNames(this, new Formula[]{ this.getOutput(), duplicatesFormula}, model);
    }	
}
