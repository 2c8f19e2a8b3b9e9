/*
 * Holds rules that map one nested format onto another nested format, and checks them. Both formats
 * are parented and synchronized together. validate follows the same order as the internal variant:
 * source validation, an optional rule repair, one formula preprocess pass before resolving, a
 * deepest-mapping check, and then per-rule membership and type checks. The performChangeChecks
 * flag lets a caller skip the repair steps. For diffs, the inner comparator matches nested fields
 * by name and other fields by the listener's location match on their original fields.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.design.formula.transform.DataFormatContext;

import java.util.Iterator;
import java.util.Map;

/** 
 * MappingRules that map fields of a nested source format to the fields of a
 * nested destination format.
 * 
 */
public class ManyToManyMappingRules extends BaseMappingRules
{

	protected NestedDataFormat sourceNormalizedFormat;
	protected NestedDataFormat destinationNormalizedFormat;

	static final long serialVersionUID = 5053794282503566307L;
	public ManyToManyMappingRules(String name, NestedDataFormat sourceNormalizedFormat, NestedDataFormat destinationNormalizedFormat)
	{
		super(name);
		this.sourceNormalizedFormat = sourceNormalizedFormat;
		this.destinationNormalizedFormat = destinationNormalizedFormat;
		sourceNormalizedFormat.setParent(this);
		// Both formats are parented here, but validate parents only the source again, so a
		// destination set later through its setter keeps its old parent.
		destinationNormalizedFormat.setParent(this);
	}

	public void fixMappingRules()
	{
		synchronize();
		super.fixMappingRules();
	}

	public void synchronize()
	{
		sourceNormalizedFormat.synchronizeMessageFields();
		// Both formats are synchronized, the source first, before the base fixMappingRules runs.
		destinationNormalizedFormat.synchronizeMessageFields();
	}

	public String getContentName()
	{
		IDesignElement formatElm = getParent();
		// The name is the parent's name plus "Rule", e.g. a parent named "Orders" gives
		// "OrdersRule"; a null parent throws NullPointerException here.
		return (formatElm.getName() + "Rule");
	}
	
	public void validate(ValidationMessageListener listener)
	{
	    // The one-argument form always runs the full repair steps.
	    validate(listener,true);
	}

	public void validate(ValidationMessageListener listener, boolean performChangeChecks) {
		NormalizedFormat destinationNormalizedFormat = getDestinationNormalizedFormat();
		NormalizedFormat sourceNormalizedFormat = getSourceNormalizedFormat();
		sourceNormalizedFormat.setParent(this);
		sourceNormalizedFormat.validate(listener);
		// When the flag is false, the deepest mapping is not cleared and the rules are not fixed,
		// cleaned or orphan-checked, so the later passes run on the rule map exactly as stored.
		if(performChangeChecks)
		{
		    clearDeepestMapping();
		    fixMappingRules();
		    cleanupMappingRules();
		    checkMappingOrphans(listener);
		}
		//  Preprocess mapping.. do single pass. Single pass is needed so that
		//   all formulas that need to be preprocessed are preprocessed before 
		//   we resolve the mapping.
		DataFormatContext cxt = DataFormatContext.getDataFormatContext(this, getSourceFormats(), destinationNormalizedFormat);
		// Every formula is preprocessed before any is resolved, both through the same context.
		preprocessFormulaMapping(destinationNormalizedFormat,cxt,listener);

		// Resolve the mapping for all the mapped rules that are formulas..
		resolveFormulaMapping(destinationNormalizedFormat,cxt,listener);

		try
		{

			// A non-null section is reported as DM1112 with no field attached; a MappingException
			// from the check is reported as DM1108 against its field.
			if(checkDeepestMappingIgnoreNonRepeating(destinationNormalizedFormat, sourceNormalizedFormat ) !=null )
			{
				listener.validationError("DM1112","A top level field in the destination format is mapped to a nested field in the source format.", null, null);
			}
		}
		catch(MappingException e)
		{
			listener.validationError("DM1108",e.getMessage(),e.getField(),null);
		}

		for(Iterator it = mappingRules.entrySet().iterator();it.hasNext();)
		{

			Map.Entry entry = (Map.Entry)it.next();
			DataField mappingField = (DataField)entry.getKey();
			MappingRule rule = (MappingRule)entry.getValue();
			if (rule instanceof OneToOneMappingRule)
			{
				OneToOneMappingRule oneRule = (OneToOneMappingRule)rule;
				DataField inFld = oneRule.getSourceField();
				DataField nFld = oneRule.getDestinationField();
				String msg = null;
				// A missing source field does not stop the type check that follows, so one rule
				// can yield both DM1113 and DM1114.
				if (sourceNormalizedFormat.contains(inFld, true) == false)
				{
					// Error the source field does not exist in the normlized format,
					msg = "The source Enterprise element '" + inFld.getName() + "' specified in the mapping does not exist.";
					listener.validationError("DM1113", msg, nFld, null);
				}
				// Lets check for an error. The types have to match..
				if (DataTypeConstants.isAssignableType(nFld.getType(), inFld.getType()) == false)
				{
					msg = "Type mismatch. Cannot map source Enterprise element '" + inFld.getName() 
							+ "' to destination Enterprise element '" + nFld.getName() 
							+ "'.";
					// The type check passes the destination type first and the source type second.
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

	public void setDestinationNormalizedFormat(NestedDataFormat destinationNormalizedFormat) {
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

	@Override
	protected MappingComparator createMappingComparator(BaseMappingRules mapping1, BaseMappingRules mapping2, DiffMessageListener listener) {
		// Diffs between two such mappings use the name- and location-based matching below.
		return new ManyMappingComparator(listener,mapping1, mapping2);
	}

    //override the object compare algorithm used for comparing the structure with different names
    public class ManyMappingComparator extends MappingComparator
    {
        public ManyMappingComparator(DiffMessageListener listener, BaseMappingRules mapping1, BaseMappingRules mapping2)
        {
            super(listener,mapping1,mapping2);
        }

        /**
         * The result is 0 for a match and -1 otherwise, with no partial scores; each argument must
         * be a DataField or the cast throws ClassCastException.
         */
        public int getSimilarityIndex(Object obj1, Object obj2)
        {
            DataField fld1 = (DataField)obj1;
            DataField fld2 = (DataField)obj2;
            // Two nested fields match on equal names alone, whatever their positions.
            if( fld1 instanceof NestedField && fld2 instanceof NestedField)
            {
                return fld1.getName().equals(fld2.getName()) ? 0 : -1;
            }

            //if they are not sections, lets match them by the orignial locations if possible...
            fld1 = DataFormat.getOriginalField(fld1);
            fld2 = DataFormat.getOriginalField(fld2);

            // Any other pair, including one nested and one plain field, is resolved to its
            // original fields and matches only if the listener's location for the first is the
            // same object as the second (identity, not equals).
            Object match = listener.getMatchingLocation(fld1);
            return (  match  == fld2) ? 0 : -1;
        }
    }
}
