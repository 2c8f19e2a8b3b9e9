/*
 * Holds rules that map a nested source format onto a message-normalized destination format, and
 * checks them. validate runs in a fixed order: it validates the source format, then repairs the
 * rule map, then preprocesses every formula rule on the destination in one pass before any is
 * resolved. It then reports top-level destination fields mapped into nested source sections, and
 * checks each stored rule. Problems found here go to the listener, and a MappingException from the
 * deepest-mapping check becomes DM1108. The two format fields feed validate, the field lookups and
 * the element getters.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.design.formula.transform.DataFormatContext;

import java.util.Iterator;
import java.util.Map;

/** 
 * MappingRules that map fields of a nested source format to the fields of a
 * message normalized destination format.
 * 
 */
public class ManyToInternalMappingRules extends BaseMappingRules
{
	
	protected NestedDataFormat sourceNormalizedFormat;
	protected MessageNormalizedFormat destinationNormalizedFormat;

	static final long serialVersionUID = 5053794282503566307L;
	public ManyToInternalMappingRules(String name, NestedDataFormat sourceNormalizedFormat, MessageNormalizedFormat destinationNormalizedFormat)
	{
		super(name);
		this.sourceNormalizedFormat = sourceNormalizedFormat;
		this.destinationNormalizedFormat = destinationNormalizedFormat;
		// Only the source format is parented here; the destination keeps whatever parent it
		// already has.
		sourceNormalizedFormat.setParent(this);
	}

	public void fixMappingRules()
	{
		// The source format is synchronized first, so the base fixMappingRules works on the
		// synchronized field set.
		synchronize();
		super.fixMappingRules();
	}

	public void synchronize()
	{
		sourceNormalizedFormat.synchronizeMessageFields();
	}

	public String getContentName()
	{
		getParent();
		// The name joins the two message names, e.g. "Order" and "Invoice" give
		// "Order2InvoiceMapping".
		return (sourceNormalizedFormat.getMessageName() + "2" + destinationNormalizedFormat.getMessageName() + "Mapping");
	}

	public void validate(ValidationMessageListener listener) {
		NormalizedFormat destinationNormalizedFormat = getDestinationNormalizedFormat();
		NormalizedFormat sourceNormalizedFormat = getSourceNormalizedFormat();
		// The source is parented again because setSourceNormalizedFormat does not set the parent,
		// so a format swapped in later is attached before it is validated.
		sourceNormalizedFormat.setParent(this);
		sourceNormalizedFormat.validate(listener);
		clearDeepestMapping();
		// The rules are fixed and cleaned before the formula passes, so those passes and the final
		// loop see the cleaned rule map.
		fixMappingRules();
		cleanupMappingRules();
		checkMappingOrphans(listener);
		//  Preprocess mapping.. do single pass. Single pass is needed so that
		//   all formulas that need to be preprocessed are preprocessed before 
		//   we resolve the mapping.
		DataFormatContext cxt = DataFormatContext.getDataFormatContext(this, getSourceFormats(), destinationNormalizedFormat);
		// One context, built from the source formats and the destination, is shared by the
		// preprocess and resolve passes.
		preprocessFormulaMapping(destinationNormalizedFormat,cxt,listener);

		// Resolve the mapping for all the mapped rules that are formulas..
		resolveFormulaMapping(destinationNormalizedFormat,cxt,listener);

		try
		{

			// A non-null section means a top-level destination field maps into a nested source
			// field; it is reported as DM1112 with no field attached.
			if(checkDeepestMappingIgnoreNonRepeating(destinationNormalizedFormat, sourceNormalizedFormat ) !=null )
			{
				listener.validationError("DM1112","A top level field in the destination Internal format is mapped to a nested field in the source Internal format.", null, null);
			}
		}
		catch(MappingException e)
		{
			listener.validationError("DM1108",e.getMessage(),e.getField(),null);
		}

		// Each stored rule, keyed by its destination field, is checked. One-to-one rules get a
		// source-membership check and a type check, formula rules get the shared type check, and
		// other rule kinds are skipped.
		for(Iterator<Map.Entry<DataField,MappingRule>> it = mappingRules.entrySet().iterator();it.hasNext();)
		{

			Map.Entry<DataField,MappingRule> entry = it.next();
			DataField mappingField = entry.getKey();
			MappingRule rule = entry.getValue();
			if (rule instanceof OneToOneMappingRule)
			{
				OneToOneMappingRule oneRule = (OneToOneMappingRule)rule;
				DataField inFld = oneRule.getSourceField();
				DataField nFld = oneRule.getDestinationField();
				String msg = null;
				// The two checks are independent: a missing source field still goes on to the type
				// check, so one rule can produce both DM1113 and DM1114.
				if (sourceNormalizedFormat.contains(inFld, true) == false)
				{
					// Error the source field does not exist in the normlized format,
					msg = "The source Enterprise element '" + inFld.getName() + "' specified in the mapping does not exist.";
					listener.validationError("DM1113", msg, nFld, null);
				}
				// Lets check for an error. The types have to match..
				if (DataTypeConstants.isAssignableType(nFld.getType(), inFld.getType()) == false)
				{
					// This is reached when the source type is not assignable to the destination
					// type; isAssignableType takes the destination type first.
					msg = "Type mismatch. Cannot map source Enterprise element '" + inFld.getName() 
							+ "' to destination Enterprise element '" + nFld.getName() 
							+ "'.";
					listener.validationError("DM1114", msg, nFld, null);
				}
			}
			else if (rule instanceof FormulaMappingRule)
			{
				FormulaMappingRule frule = (FormulaMappingRule)rule;
				checkAndReportMappingTypeProblem(mappingField, frule,listener);
			}
		}
	}

	public MessageNormalizedFormat getSourceNormalizedFormat() {
		return sourceNormalizedFormat;
	}

	public MessageNormalizedFormat getDestinationNormalizedFormat() {
		return destinationNormalizedFormat;
	}

	public void setSourceNormalizedFormat(NestedDataFormat sourceNormalizedFormat) {
		this.sourceNormalizedFormat = sourceNormalizedFormat;
	}

	public void setDestinationNormalizedFormat(MessageNormalizedFormat destinationNormalizedFormat) {
		this.destinationNormalizedFormat = destinationNormalizedFormat;
	}


	public MessageStructure getSourceElement() {
		return getSourceNormalizedFormat();
	}

	public MessageStructure getDestinationElement() {
		return getDestinationNormalizedFormat();
	}

	public DataField getDestinationField(String name, boolean useAlias) {
		NormalizedFormat nf = getDestinationNormalizedFormat();
		DataField nfield = nf.getQualifiedField(name, useAlias);
		return nfield;
	}

	
	public DataField getSourceField(String name, boolean useAlias) {
		NormalizedFormat nf = getSourceNormalizedFormat();
		DataField nfield = nf.getQualifiedField(name, useAlias);
		return nfield;
	}

	public DataFormat[] getDestinationFormats() {
		return new DataFormat[]{ this.getDestinationNormalizedFormat() };
	}

	public DataFormat[] getSourceFormats() {
		return new DataFormat[]{ this.getSourceNormalizedFormat() };
	}
}
