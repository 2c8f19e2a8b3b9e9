/*
 * Design-time "Aggregate" element with INPUT, OUTPUT and EXCEPTION ports, a list of aggregate-by
 * key fields and a sort flag, whose mapping is handled by AbstractMappableFlowElement. validate
 * runs the mapping checks with undefined mappings treated as errors, then checks the input
 * section, the key fields and the output section, reporting each problem to the listener without
 * stopping. A named mapping must be many-to-many, with exactly one repeating source parameter
 * typed like the input and one non-repeating destination parameter typed like the output. The
 * static key-field and formula helpers are also called by DeduplicateFlowElement.
 */
package com.ixnodor.transform.design.conductor.etl;

import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DataTypeException;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.Formula;
import com.ixnodor.transform.design.MessageMapping;
import com.ixnodor.transform.design.MessageNormalizedFormat;
import com.ixnodor.transform.design.UndefinedMessage;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.conductor.DefaultPort;
import com.ixnodor.transform.design.conductor.ExceptionPort;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.MessageFlow;
import com.ixnodor.transform.design.conductor.MessageFlowFormulaHelper;
import com.ixnodor.transform.design.conductor.Port;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.conductor.ServiceFlowElementHelper;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.util.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AggregateFlowElement extends AbstractMappableFlowElement
{
    DefaultPort         input;
    DefaultPort         output;
    ExceptionPort       exception;

    /**
     * Entries are plain field names or formulas, as ServiceFlowElementHelper.isFormula decides;
     * plain names must exist in the input format, and formulas must yield a String-assignable
     * type.
     */
    List<KeyFieldInfo> 	keyFieldInfo = new ArrayList<KeyFieldInfo>();

    boolean             sort;    

    public AggregateFlowElement()
    {
        super("Aggregate");
        exception = new ExceptionPort(this, "EXCEPTION");
        output = new DefaultPort(this, "OUTPUT");
        output.addPortData("OUTPUT", Object.class.getName());
        input = new DefaultPort(this, "INPUT");
        input.addPortData("INPUT", Object.class.getName());

        addInputPort(input);
        addOutputPort(output);
        addOutputPort(exception);
    }

	/**
	 * Supplies the in-place mapping with one collection parameter named "input"; if the input
	 * variable has no section type, the type is null and synchronizeInputFields removes that
	 * section.
	 */
	public List getMapInputTypes(ProcessMessageFlowModel model)
	{
		List inputTypes = new ArrayList();
		String inputVariableName = getInputVariableName();
    	DataFieldSection inputType = getSectionType(inputVariableName, model, "Input"); 
    	inputTypes.add(new ParamInfo("input", inputType, DataTypeConstants.DESIGNER_SECTION_TYPE));
		return inputTypes;
	}
    
    public boolean isSort()
    {
        return sort;
    }

    public void setSort(boolean sort)
    {
        this.sort = sort;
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
        AggregateFlowElement elm = (AggregateFlowElement) super.makeCopy();
        return elm;
    }
    
    @Override
    public void diff(FlowElement o, DiffMessageListener listener)
    {
        super.diff(o, listener);
        AggregateFlowElement element = (AggregateFlowElement)o;
    }


    @Override
    public void validate(MessageFlow messageFlow, ValidationMessageListener listener)
    {
    	// Passing false makes a missing mapping an error rather than a warning.
    	super.validateMap(messageFlow, listener, false);
    	
    	//Validate input
    	Object inputType = checkSectionType(getInputVariableName(), this, messageFlow, "Input", listener); 

    	//Validate key fields
    	validateKeyFields(this, inputType, keyFieldInfo, "Aggregate by fields", messageFlow, listener);
    	
    	//validate output
    	checkSectionType(getOutputVariableName(), this, messageFlow, "Output", listener);
    	
    }

	@Override
	protected void validateMappingInputOutput(MessageFlow messageFlow,
			MessageMapping messageMapping, ValidationMessageListener listener)
	{
		// A mapping that is not many-to-many is reported and returned from at once, so its formats
		// are never inspected.
		if (!messageMapping.isMany2ManyMapping())
		{
			invalidMapping(listener, "Many to Many mapping expected");
			return;
		}
		try
		{
			MessageNormalizedFormat sourceFormat = messageMapping.getSourceFormat();
			MessageNormalizedFormat destinationFormat = messageMapping.getDestinationFormat();
			// The source and destination checks are independent, so a mapping with two sources and
			// no destinations gets both count errors.
			if (sourceFormat.getFieldCount() == 1)
			{
				validateMappingParam(getInputVariableName(), sourceFormat.getField(0), true, messageFlow, listener);
			}
			else
				invalidMapping(listener, "Number of source parameters in the mapping should be one");
				
			if (destinationFormat.getFieldCount() == 1)
			{
				validateMappingParam(getOutputVariableName(), destinationFormat.getField(0), false, messageFlow, listener);
			}
			else
				invalidMapping(listener, "Number of destination parameters in the mapping should be one");
		}
		catch (FormulaException e)
		{
			// A formula error while resolving a variable type is printed to standard error and is
			// not sent to the listener.
			e.printStackTrace();
		}
	}
	
    public void addKeyFieldInfo(String name)
    {
    	keyFieldInfo.add(new KeyFieldInfo(name));
    }

	static void validateKeyFields(FlowElement flowElement, Object inputType,
			List keyFieldInfo, String keyFieldDesc, MessageFlow messageFlow, ValidationMessageListener listener)
	{
		// An empty list is reported, but execution continues, and the loop below then has nothing
		// to check.
		if (keyFieldInfo.size() == 0)
			listener.validationError("MFL108", keyFieldDesc + " not specified", flowElement, "Key Field");

		if(inputType instanceof DataFieldSection)
		{
			DataFieldSection dataFieldSection = (DataFieldSection) inputType;
			DataFormat referenceFormat = dataFieldSection.getSectionFormat().getReferenceFormat();
			
			//check if field names are valid and unique
			Set keys = new HashSet();
			for (int i = 0; i < keyFieldInfo.size(); i++)
			{
				KeyFieldInfo fieldInfo = (KeyFieldInfo) keyFieldInfo.get(i);
				String fieldName = fieldInfo.getFieldName();
				// Formula keys skip the duplicate check; among plain names each repeat is
				// reported, so ["a", "b", "a", "a"] yields two duplicate errors.
				if (ServiceFlowElementHelper.isFormula(fieldName))
				{
					validateKeyFieldFormula(flowElement, fieldName, messageFlow, "", listener);
				}
				else
				{
					if (keys.contains(fieldName))
						listener.validationError("MFL108", "Duplicate key field '"+fieldName+"'", flowElement, "Key Field");
					
					keys.add(fieldName);
					
					// The existence check is skipped when the input's reference format is the
					// undefined placeholder, since it has no known fields.
					if (!isUndefinedFormat(referenceFormat) && referenceFormat.getField(fieldName) == null)
						listener.validationError("MFL108", "Key Field not found '"+fieldName+"'", flowElement, "Key Field");
				}						
			}
		}
	}

	public static DesignerType validateField(FlowElement flowElement, Object inputType,
			String fieldName, String fieldDesc, MessageFlow messageFlow, ValidationMessageListener listener)
	{
		// An empty name is reported but not returned on; it still goes through the section checks
		// below.
		if(StringUtils.isEmpty(fieldName))
			listener.validationError("MFL108", fieldDesc
					+ " not specified", flowElement, fieldDesc);

		if (inputType instanceof DataFieldSection)
		{
			DataFieldSection dataFieldSection = (DataFieldSection) inputType;
			DataFormat referenceFormat = dataFieldSection
					.getSectionFormat().getReferenceFormat();

			if (ServiceFlowElementHelper.isFormula(fieldName))
			{
				return validateKeyFieldFormula(flowElement, fieldName,
						messageFlow, fieldDesc, listener);
			}
			else
			{
				if (!isUndefinedFormat(referenceFormat)
						&& referenceFormat.getField(fieldName) == null)
					listener.validationError("MFL108", fieldDesc
							+ " not found '" + fieldName + "'", flowElement, fieldDesc);
			}
			// Plain field names are typed as String without looking up the field's declared type;
			// a non-section input returns null.
			return DataTypeConstants.DESIGNER_STRING_TYPE;
		}
		else
			return null;
	}

	public static DesignerType validateKeyFieldFormula(FlowElement flowElement,
			String fieldName, MessageFlow messageFlow, String fieldDesc, ValidationMessageListener listener)
	{
		try
		{
			// Drops the first character of the key and evaluates the rest against the flow model.
			String formula = fieldName.substring(1);
			Object formulaType = MessageFlowFormulaHelper.getFormulaType(formula, messageFlow.getModel());
			DesignerType designerType = DataTypeConstants.toDesignerType(formulaType);
			// A type mismatch is reported, but the found type is still returned; only formula or
			// conversion failures return null.
			if(!DataTypeConstants.isAssignableType(DataTypeConstants.DESIGNER_STRING_TYPE, designerType))
				listener.validationError("MFL1014", fieldDesc
						+ " for field '" + fieldName + "', type mismatch in formula. Expected String type, found "
								+ designerType, flowElement, "key field");
			return designerType;
		}
		catch (FormulaException e)
		{
			listener.validationError("MFL1014", fieldDesc
					+ " for field  '" + fieldName + "', formula error in name. "+e.getMessage()
				, flowElement, "key field");
		}
		catch (DataTypeException e)
		{
			listener.validationError("MFL1014", fieldDesc
					+ " for field '" + fieldName + "', type conversion error in option name."+e.getMessage()
				, flowElement, "key field");
		}
		return null;
	}
    
   
    @Override
    public String[] getInputVariableNames(ProcessMessageFlowModel model)
    {

        // Passes the input formula and the key fields to the shared FilterFlowElement helper, with
        // no extra names.
        return FilterFlowElement.getInputVariableNames(this, new Formula[]
        { this.getInput() }, new String[0], keyFieldInfo, model);
    }

    @Override
    public String[] getOutputVariableNames(ProcessMessageFlowModel model)
    {
         return getOutputVariableNames(this, new Formula[]{ this.getOutput()}, model);
    }

    private static boolean isUndefinedFormat(DataFormat referenceFormat)
    {
        // The undefined format is compared by identity against the shared placeholder instance.
        if(referenceFormat == UndefinedMessage.getUndefinedFormat())
            return true;
        
        return false;
    }
}
