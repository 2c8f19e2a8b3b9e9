package com.ixnodor.transform.design;

import com.ixnodor.transform.design.formula.transform.DataFormatContext;

import java.util.Iterator;
import java.util.Map;

/** 
 * MappingRules that describes complex mapping. It contains target field format (which may be any 
 * FieldsFormat) and source fields that are described in the format specified as normalizedFormat.
 * 
 */
public class ManyToExternalMappingRules extends MappingRules
{
	private static final long serialVersionUID = 1L;

	/**
	 * The normalized format is given this rule set as its parent here; validate sets the parent
	 * again before validating it.
	 */
	public  ManyToExternalMappingRules(String name, FieldsFormat outputFormat, NestedDataFormat normalizedFormat)
	{
		super(name, outputFormat,normalizedFormat);
		normalizedFormat.setParent(this);
	}

	@Override
	public void fixMappingRules()
	{
		// Normalized message fields are synchronized first, so the base fix runs against the
		// current field set.
		synchronize();
		super.fixMappingRules();
	}

	public void synchronize()
	{
		((NestedDataFormat)this.getNormalizedFormat()).synchronizeMessageFields();
	}

	/**
	 * Drops rules whose destination field is disabled or no longer in outFmt. For a one-to-one
	 * rule whose source field object is not in the normalized format, the source is looked up
	 * again by its qualified name and rebound if found.
	 */
	protected void cleanupMappingRules(FieldsFormat outFmt)
	{
		NormalizedFormat nf = getNormalizedFormat();
		for (Iterator it = mappingRules.entrySet().iterator(); it.hasNext();) 
		{
			Map.Entry entry = (Map.Entry)it.next();
			MappingRule rule = (MappingRule)entry.getValue();
			DataField destinationField = (DataField)entry.getKey();
			// Removal goes through the iterator, so the map can shrink while it is being walked.
			if ( (!destinationField.isEnabled()) || (outFmt.contains(destinationField, true) == false) )
			{
				//The destination field that we are trying to set is not part of our 
				//Output Format.
				it.remove();
			}
			else if (rule instanceof OneToOneMappingRule)
			{
				OneToOneMappingRule oneRule = (OneToOneMappingRule)rule;
				DataField sourceField = oneRule.getSourceField();
				if (nf.contains(sourceField, true) == false)
				{
					//The Source field is not part of normalized format. We need to check if the full name
					//of the field is used then we can find the field.
					DataField newSrcField = nf.getQualifiedField(sourceField.getQualifiedName(true), true);
					// If the lookup fails, the rule keeps its old source field; validateMapping
					// then reports it as DM1110.
					if (newSrcField != null)
					{
						//We have found the new source field. Change the field in the OneToOneMappingRule rule.
						oneRule.setSourceField(newSrcField);
					}
				}
			}
		}
	}

	/**
	 * Builds a context from this rule set, the normalized format and one output section (header,
	 * data or trailer).
	 */
	private void resolveFormulaMapping(DataFormat data, ValidationMessageListener listener)
	{
		NormalizedFormat nf = getNormalizedFormat();
		DataFormatContext cxt = DataFormatContext.getDataFormatContext(this, nf, data);
		resolveFormulaMapping(data,cxt,listener);
	}

	private void preprocessFormulaMapping(DataFormat data, ValidationMessageListener listener)
	{
		NormalizedFormat nf = getNormalizedFormat();
		DataFormatContext cxt = DataFormatContext.getDataFormatContext(this, nf, data);
		preprocessFormulaMapping(data,cxt,listener);
	}
	
	/**
	 * Order matters: the normalized format is validated, and rules are fixed, cleaned and
	 * orphan-checked, before any formula is touched. All three sections are preprocessed before
	 * any is resolved.
	 */
	public void validate(ValidationMessageListener listener)
	{
		NormalizedFormat nf = getNormalizedFormat();
		nf.setParent(this);
		nf.validate(listener);
		FieldsFormat outFmt = this.getFieldsFormat();
		clearDeepestMapping();
		fixMappingRules();
		cleanupMappingRules();
		checkMappingOrphans(listener);
		//  Preprocess mapping.. do single pass. Single pass is needed so that
		//   all formulas that need to be preprocessed are preprocessed before 
		//   we resolve the mapping.
		preprocessFormulaMapping(outFmt.getHeaderFormat(),listener);
		preprocessFormulaMapping(outFmt.getDataFormat(),listener);
		preprocessFormulaMapping(outFmt.getTrailerFormat(),listener);

		// Resolve the mapping for all the mapped rules that are formulas..
		resolveFormulaMapping(outFmt.getHeaderFormat(),listener);
		resolveFormulaMapping(outFmt.getDataFormat(),listener);
		resolveFormulaMapping(outFmt.getTrailerFormat(),listener);

		
		// All three deepest-mapping checks share one try, so a MappingException in the header
		// check skips the trailer and data checks and is reported once as DM1108.
		try
		{
			DataFieldSection rootDeep=null;
			if( (rootDeep = checkDeepestMappingIgnoreNonRepeating(this.getFieldsFormat().getHeaderFormat(), nf) ) !=null )
			{
				listener.validationError("DM1109","A top level field in the header is mapped to a nested field in the section "  +  rootDeep.getQualifiedName() , null, null);
			}
			if( (rootDeep = checkDeepestMappingIgnoreNonRepeating(this.getFieldsFormat().getTrailerFormat(), nf) ) !=null )
			{
				listener.validationError("DM1109","A top level field in the trailer is mapped to a nested field in the section "  +  rootDeep.getQualifiedName() , null, null);
			}
			if( (rootDeep = checkDeepestMappingIgnoreNonRepeating(this.getFieldsFormat().getDataFormat(), nf) ) !=null )
			{
				listener.validationError("DM1109","A top level field in the data is mapped to a nested field in the section "  +  rootDeep.getQualifiedName() , null, null);
			}
		}
		catch(MappingException e)
		{
			listener.validationError("DM1108",e.getMessage(),e.getField(),null);
		}
		
		validateMapping(outFmt.getHeaderFormat(), listener);
		validateMapping(outFmt.getDataFormat(), listener);
		validateMapping(outFmt.getTrailerFormat(), listener);

		validateMappingExistence(outFmt.getHeaderFormat(),null,listener);
		validateMappingExistence(outFmt.getDataFormat(),null,listener);
		validateMappingExistence(outFmt.getTrailerFormat(),null,listener);
	}
	
    /**
     * Walks one section's fields, recursing into nested sections before checking the section
     * field's own rule. A missing source reports DM1110 and still gets the type check. A hidden
     * source only has its rule removed.
     */
    private void validateMapping(DataFormat data,ValidationMessageListener listener)
    {
		NormalizedFormat nf = this.getNormalizedFormat();
    	DataFormatContext.getDataFormatContext(this, nf, data);
    	/*
    	 * Same logic as preprocessFormulaMapping..  except validation is done instead of 
    	 * preprocessing.
    	 */
		for(int i=0;i< data.getFieldCountAvailable();i++)
		{
			DataField destinationField = data.getField(i);
			MappingRule rule = this.getMappingRule(destinationField);
			if (destinationField instanceof DataFieldSection)
			{
				DataFieldSection section = (DataFieldSection)destinationField;
				validateMapping(section.getSectionFormat(),listener);
			}

			if (rule instanceof OneToOneMappingRule)
			{
				OneToOneMappingRule oneRule = (OneToOneMappingRule)rule;
				DataField sourceField = oneRule.getSourceField();
				DataField destFld = oneRule.getDestinationField();
				String msg = null;
				if (nf.contains(sourceField, true) == false)
				{
					// Error the source field does not exist in the normlized format,
					msg = "The enterprise  element '" + sourceField.getName() + "' specified in the mapping does not exist.";
					listener.validationError("DM1110", msg, destFld, null);
				}
				else if (sourceField.isHidden()) {
					// Delete the one to one map if the source field is hidden
					setMappingRule(destFld,null);
					// Skips the type check, because the rule was just removed.
					continue;
				}
				// Lets check for an error. The types have to match..
				if (DataTypeConstants.isAssignableType(destFld.getType(), sourceField.getType()) == false)
				{
					msg = "Type mismatch. Cannot map enterprise element '" + sourceField.getQualifiedName() 
							+ "' to output field '" + destFld.getQualifiedName() 
							+ "'.";
					listener.validationError("DM1111", msg, destFld, null);
					log.warn("Type mismatch. Cannot map enterprise element '" + sourceField.getType() 
							+ "' to output field '" + destFld.getType() 
							+ "'.");
				}
			}
			else if (rule instanceof FormulaMappingRule)
			{
				FormulaMappingRule frule = (FormulaMappingRule)rule;
				checkAndReportMappingTypeProblem(destinationField,frule,listener);
			}
		}
    }

	/******* INTERFACE METHOD IMPLEMENTATION **********/
	public DataField getSourceField(String name, boolean useAlias)
	{
		NormalizedFormat nf = getNormalizedFormat();
		DataField normalizedField = nf.getQualifiedField(name,useAlias);
		return normalizedField;
	}

	/**
	 * Sections are searched data first, then header, then trailer. A name present in more than one
	 * section resolves to the data field. Returns null if no section has it.
	 */
	public DataField getDestinationField(String name, boolean useAlias)
	{
		FieldsFormat outputFieldsFormat = getFieldsFormat();
		DataFormat dataFormat = outputFieldsFormat.getDataFormat();
		DataField outputField = dataFormat.getQualifiedField(name,useAlias);
		if (outputField == null)
		{
			DataFormat headerFormat = outputFieldsFormat.getHeaderFormat();
			outputField = headerFormat.getQualifiedField(name,useAlias);
		}
		if (outputField == null)
		{
			DataFormat trailerFormat = outputFieldsFormat.getTrailerFormat();
			outputField = trailerFormat.getQualifiedField(name,useAlias);
		}
		return outputField;
	}

	public MessageStructure getSourceElement() {
		return getNormalizedFormat();
	}

	public MessageStructure getDestinationElement() {
		return getFieldsFormat();
	}

	/**
	 * There is only one source format, the normalized one.
	 */
	public DataFormat[] getSourceFormats() {
		return new DataFormat[]{ this.getNormalizedFormat()};
	}

	public DataFormat[] getDestinationFormats() {
		return this.getFieldsFormat().getFormats();
	}
	
	/**
	 * The cast holds only while the normalized format is a NestedDataFormat, as the constructor
	 * requires.
	 */
	public NestedDataFormat getNestedDataFormat()
	{
	    return (NestedDataFormat)getNormalizedFormat();
	}
}
