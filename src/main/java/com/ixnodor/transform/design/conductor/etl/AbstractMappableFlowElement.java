/*
 * Keeps a flow element's mapping configuration and validates it. The mapping is either an in-place
 * many-to-many rule set or a reference to a named mapping. getOrUpdateMappingRules creates the
 * rules lazily and attaches them to the flow. It then aligns the source format's sections with the
 * parameters from getMapInputTypes and the destination format's single "Output" section with the
 * output variable's type. Input alignment reorders matching sections into parameter order, creates
 * missing ones and deletes all the rest. validateMap checks the in-place rules when
 * useDefinedMapping is set, otherwise a named mapping, otherwise reports that no mapping is given;
 * subclasses add checks through validateMappingInputOutput.
 */
package com.ixnodor.transform.design.conductor.etl;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.ManyToManyMappingRules;
import com.ixnodor.transform.design.MessageMapping;
import com.ixnodor.transform.design.NestedDataFormat;
import com.ixnodor.transform.design.NestedDataSection;
import com.ixnodor.transform.design.UndefinedMessage;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.conductor.AbstractFlowElementWithContext;
import com.ixnodor.transform.design.conductor.MessageFlow;
import com.ixnodor.transform.design.conductor.MessageFlowFormulaHelper;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.conductor.ServiceFlowElementHelper;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.util.StringUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class AbstractMappableFlowElement extends AbstractFlowElementWithContext implements MappableFlowElement
{
	/**
	 * When true, validateMap checks the in-place mappingRules and ignores mappingName entirely.
	 */
	boolean useDefinedMapping;
	
    String mappingName;
    
    /**
     * Stays null until getOrCreateMappingRules first runs, so getMappingRules can return null.
     */
    private ManyToManyMappingRules mappingRules;
    
	public AbstractMappableFlowElement(String label)
	{
		super(label);
	}
	

    public String getMappingName()
    {
        return mappingName;
    }

    public void setMappingName(String mappingName)
    {
        this.mappingName = mappingName;
    }
    
	public boolean isUseDefinedMapping()
	{
		return useDefinedMapping;
	}

	public void setUseDefinedMapping(boolean useDefinedMapping)
	{
		this.useDefinedMapping = useDefinedMapping;
	}
	
	public ManyToManyMappingRules getMappingRules()
	{
		return mappingRules;
	}
	

    /**
     * Always re-synchronizes the rules with the current model, so callers get sections matching
     * the present input and output variable types even when the rules already existed.
     */
    public ManyToManyMappingRules getOrUpdateMappingRules(MessageFlow messageFlow)
    {
    	ManyToManyMappingRules manyMappingRules = getOrCreateMappingRules(messageFlow);

    	ProcessMessageFlowModel model = messageFlow.getModel();
		initMappingRules(manyMappingRules, model);
		return manyMappingRules;
    }

	public void initMappingRules(ManyToManyMappingRules manyMappingRules, ProcessMessageFlowModel model)
	{
		NestedDataFormat srcFormat = (NestedDataFormat) manyMappingRules.getSourceNormalizedFormat();
		NestedDataFormat destFormat = (NestedDataFormat) manyMappingRules.getDestinationNormalizedFormat();
		// Inputs go to the source side and the output to the destination side; the two sides are
		// synchronized independently.
		synchronizeInputFields(model, srcFormat);
		synchronizeOutputFields(model, destFormat);
	}

    public ManyToManyMappingRules getOrCreateMappingRules(MessageFlow messageFlow)
    {
    	// The rules are built only once, but setParent runs on every call, so the parent is
    	// whichever flow was passed most recently.
    	if (mappingRules == null)
    		mappingRules = new ManyToManyMappingRules("Join", MessageMapping.createMultiSourceFormat(), MessageMapping.createMultiDestinationFormat());
    	mappingRules.setParent(messageFlow);
        return mappingRules;
    }
    
	void synchronizeOutputFields(ProcessMessageFlowModel model, NestedDataFormat mappingFormat)
	{
		String outputName = "Output";
		// If the output variable resolves to no section type, nothing changes and any existing
		// "Output" section is left as it was.
		DataFieldSection outputType = getSectionType(getOutputVariableName(), model, outputName);
		
		if(outputType != null)
		{
			DataField mappingField = mappingFormat.getField(outputName);
			DataFormat outputFormat = outputType.getSectionFormat().getReferenceFormat();
			// A missing section is created as non-repeating on the output's reference format; an
			// existing nested section is re-pointed to that format; a field of another kind under
			// this name is left untouched.
			if(mappingField == null)
			{
				//create
				NestedDataSection sec = (NestedDataSection)mappingFormat.createSection(outputName);
				sec.setNonRepeatingMessage(true);
				sec.setOriginalFormat(outputFormat, false);
				mappingFormat.addSection(sec);
			}
			else if (mappingField instanceof NestedDataSection)
			{
				NestedDataSection existingSection = (NestedDataSection)mappingField;
				existingSection.setOriginalFormat(outputFormat, false);
				existingSection.setNonRepeatingMessage(true);
			}				
		}
	}

	void synchronizeInputFields(ProcessMessageFlowModel model, NestedDataFormat mappingFormat)
	{
		// Counts only parameters whose type resolved, so the nth typed parameter ends up at
		// position n of the source format.
		int toAddIndex = 0;
		List mapInputTypes = getMapInputTypes(model);
		
		Set approvedFields = new HashSet();
		for(int i=0; i<mapInputTypes.size(); i++)
		{
			ParamInfo inputInfo = (ParamInfo) mapInputTypes.get(i);
			DataFieldSection inputType = inputInfo.getType();
			
			if (inputType != null)
			{
				DataFormat inputFormat = inputType.getSectionFormat().getReferenceFormat();
				// Looks up the existing section by parameter name, passing the target position
				// along.
				DataField mappingField = mappingFormat.getField(inputInfo.getName(), toAddIndex);
				// A section-typed parameter is a collection: its section is built with the
				// collection flag and made repeating, while any other parameter gets a
				// non-repeating section.
				boolean collection = (inputInfo.getDesignerType() == DataTypeConstants.DESIGNER_SECTION_TYPE);
				
				if(mappingField == null)
				{
					//create
					NestedDataSection sec = (NestedDataSection) mappingFormat.createSection(inputInfo.getName());
					sec.setOriginalFormat(inputFormat, collection);
					mappingFormat.addSection(sec);
					mappingField = sec;
					sec.setNonRepeatingMessage(!collection);
				}
				else
				{
					// Reordering example: parameters a, b and existing fields [b, a, stale]; a
					// moves to 0 giving [a, b, stale], b stays at 1, and cleanup then drops stale.
					DataFormat.moveField(mappingField, toAddIndex);
					if (mappingField instanceof NestedDataSection)
					{
						NestedDataSection existingSection = (NestedDataSection)mappingField;
						existingSection.setOriginalFormat(inputFormat, collection);								
						existingSection.setNonRepeatingMessage(!collection);
					}
				}
				// Only fields recorded here survive cleanup; a parameter whose type is null is
				// never recorded, so an existing section for it is deleted.
				approvedFields.add(mappingField);
				toAddIndex++;
			}						
		}
		
		cleanupFields(mappingFormat, approvedFields);

	}    

    private static void cleanupFields(DataFormat destination, Set approvedFields)
    {
		// The index advances only when a field is kept, because removeField shifts later fields
		// down; the count is re-read each pass. Example: [x, y, z] with only z approved removes x,
		// then y, keeps z at 0, and stops at i=1.
		for (int i = 0; i < destination.getFieldCountAvailable(); )
		{
			DataField fld = destination.getField(i);
			if (!approvedFields.contains(fld))
			{
				destination.removeField(i);
				log.debug("Deleting field "+fld.getQualifiedName());
			}
			else
				i++;
		}
    }
    
    public void validateMap(MessageFlow messageFlow, ValidationMessageListener listener, boolean allowUndefined)
	{
		// The in-place flag takes precedence: a stale mappingName is never looked up while it is
		// set.
		if (isUseDefinedMapping())
		{
			ManyToManyMappingRules mappingRules = getMappingRules();
			if (mappingRules != null)
				mappingRules.validate(listener);
			else
			{
				listener.validationError("MFL108", "Mapping not defined.", this, "Mapping"); 				
			}
		}
		else if (StringUtils.isNotEmpty(getMappingName()))
		{
			MessageMapping messageMapping = (MessageMapping)ServiceFlowElementHelper.checkServiceElement(messageFlow, getMappingName(), MessageMapping.class, this, "Mapping", listener); 
			// A null result or the shared undefined-mapping placeholder gets no parameter checks.
			if(messageMapping != null && messageMapping != UndefinedMessage.getUndefinedMapping())
			{
				validateMappingInputOutput(messageFlow, messageMapping, listener);
			}
		}
		else
		{
			// allowUndefined only lowers the missing-mapping report from error to warning;
			// AggregateFlowElement passes false.
			if(!allowUndefined)
				listener.validationError("MFL108", "Mapping not specified. You need to define the mapping in-place or specify a mapping", this, "Mapping"); 
			else
				listener.validationWarning("MFL108", "Mapping not specified. You need to define the mapping in-place or specify a mapping - default mapping would be applied in this context", this, "Mapping");
		} 
	}
    
	protected void validateMappingInputOutput(MessageFlow messageFlow, MessageMapping messageMapping,
			ValidationMessageListener listener)
	{
		// Can be overridden by derived classes
	}
	
	/**
	 * Checks one parameter of a named mapping against a flow variable. The parameter must be a
	 * nested section whose original format is the same instance as the variable's, with either
	 * side being the undefined format accepted. Its repeating flag must equal the expected one,
	 * and that flag is checked only when the formats agree. If the variable's formula type is not
	 * a section, nothing is reported.
	 */
	protected void validateMappingParam(String variableName, DataField paramField, boolean repeating, MessageFlow messageFlow,
			ValidationMessageListener listener) throws FormulaException
	{
		if(paramField instanceof NestedDataSection)
		{
			NestedDataSection section = (NestedDataSection) paramField;
			DataFormat paramFormat = section.getSectionFormat().getOriginalFormat();
			Object formulaType = MessageFlowFormulaHelper.getFormulaType(variableName, messageFlow.getModel());
			if(formulaType instanceof DataFieldSection)
			{				
				DataFieldSection dataFieldSection = (DataFieldSection) formulaType;
				DataFormat argFormat = dataFieldSection.getSectionFormat().getOriginalFormat();
				if(paramFormat != argFormat && argFormat != UndefinedMessage.getUndefinedFormat() && paramFormat != UndefinedMessage.getUndefinedFormat())
				{
					invalidMappingParameter(listener, paramField, " is not of the expected type - " + argFormat.getQualifiedName());
				}
				else if (section.isRepeating() != repeating)
				{
					invalidMappingParameter(listener, paramField, " should be repeating");
				}
			}
			
		}
		else
		{
			invalidMappingParameter(listener, paramField, " should be of section type");
			
		}
	}

	protected void invalidMappingParameter(ValidationMessageListener listener, DataField dataField, String message)
	{
		// Puts the mapping name both before and after the parameter name and its problem text,
		// which is appended directly after the name.
		listener.validationError("MFL108", 
				"In the mapping specified  '" + getMappingName() + "'"
						+ " parameter "
						+ dataField.getName() + message
						+". Mapping specified  '" + getMappingName() + "'"
						+ " cannot be used in this context.", this, "Mapping");
	}
	
	protected void invalidMapping(ValidationMessageListener listener, String message)
	{
		listener.validationError("MFL108", 
				message + ". Mapping specified  '" + getMappingName() + "'"
						+ " cannot be used in this context", this, "Mapping");
	}
}
