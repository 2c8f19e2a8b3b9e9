/*
 * Holds the mapping rules from one normalized message format to another and validates them.
 * validate runs the inherited cleanup steps, then builds a formula context from the source formats
 * and the destination format. It preprocesses and then resolves formula mappings against that
 * context and checks mapping depth. Finally it walks every stored rule: one-to-one rules are
 * checked for source existence and type assignability, and formula rules go through the inherited
 * type check. The two format fields back every source and destination lookup, so names resolve
 * against whichever formats the setters last installed.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.design.formula.transform.DataFormatContext;

import java.util.Iterator;
import java.util.Map;

public class NormalizedObjectMappingRules extends BaseMappingRules {
    protected MessageNormalizedFormat sourceNormalizedFormat;
    protected MessageNormalizedFormat destinationNormalizedFormat;
    
    static final long serialVersionUID = 5053794282503566307L;

    public NormalizedObjectMappingRules(String name, MessageNormalizedFormat sourceNormalizedFormat, MessageNormalizedFormat destinationNormalizedFormat) {
        super(name);
        this.sourceNormalizedFormat = sourceNormalizedFormat;
        this.destinationNormalizedFormat = destinationNormalizedFormat;
    }

    public String getContentName() {
        getParent();
        StringBuffer buf = new StringBuffer();
        // The name is the source message name, then "2", then the destination message name, then
        // "Mapping"; for messages Order and Invoice it yields Order2InvoiceMapping.
        buf.append(sourceNormalizedFormat.getMessageName()).append("2");
        buf.append(destinationNormalizedFormat.getMessageName()).append("Mapping");
        return buf.toString();
    }

    public void validate(ValidationMessageListener listener) 
    {
        NormalizedFormat destinationNormalizedFormat = getDestinationNormalizedFormat();
        NormalizedFormat sourceNormalizedFormat = getSourceNormalizedFormat();
        
        // These inherited steps run before the formula context is built, so the formula and
        // per-rule checks below work on the rule set as these steps leave it.
        clearDeepestMapping();
        fixMappingRules();
        cleanupMappingRules();
        checkMappingOrphans(listener);
        
        DataFormatContext cxt = DataFormatContext.getDataFormatContext(this,getSourceFormats(),destinationNormalizedFormat);
        
        // Formulas are preprocessed before they are resolved, and both steps use the same context.
        preprocessFormulaMapping(destinationNormalizedFormat, cxt, listener);
        resolveFormulaMapping(destinationNormalizedFormat, cxt, listener);
        
        try {
            DataFieldSection rootDeep = null;
            // A non-null section means a top-level destination field draws from a nested source
            // field and is reported once as DM1112; a MappingException from the check is reported
            // instead as DM1108 with its field.
            if ( (rootDeep = checkDeepestMappingIgnoreNonRepeating(destinationNormalizedFormat,sourceNormalizedFormat)) != null)
            {
                listener.validationError("DM1112","A top level field in the destination Internal format is mapped to a nested field in the source Internal format.",
                        null,null);
            }
        } catch (MappingException e) {
            listener.validationError("DM1108",e.getMessage(),e.getField(),null);
        }

        // Map keys are destination fields and values are their rules; rules that are neither
        // one-to-one nor formula rules are not checked here.
        for (Iterator it = mappingRules.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry entry = (Map.Entry)it.next();
            DataField mappingField = (DataField)entry.getKey();
            MappingRule rule = (MappingRule)entry.getValue();
            if (rule instanceof OneToOneMappingRule )
            {
                OneToOneMappingRule oneRule = (OneToOneMappingRule)(rule);
                DataField inFld = oneRule.getSourceField();
                DataField nFld = oneRule.getDestinationField();
                // The existence and type checks are independent, so one rule may produce both
                // DM1113 and DM1114.
                if (! sourceNormalizedFormat.contains(inFld,true))
                {
                    listener.validationError("DM1113",
                            "The source Enterprise element '"+inFld.getName()+"' specified in the mapping does not exist.",nFld,null);
                } 
                // isAssignableType takes the destination type first and the source type second.
                if (! DataTypeConstants.isAssignableType(nFld.getType(), inFld.getType()))
                {
                    listener.validationError("DM1114",
                                        "Type mismatch. Cannot map source Enterprise element '"+inFld.getName()+ "' to destination Enterprise element '"+nFld.getName()+"'.",
                                        nFld,
                                        null);                    
                }
             
            }
            else if (rule instanceof FormulaMappingRule)
            {
                FormulaMappingRule frule = (FormulaMappingRule)(rule);
                // The formula rule is checked against the destination field it is stored under in
                // the map.
                checkAndReportMappingTypeProblem(mappingField, frule, listener);
            }
        }
    }

    public MessageNormalizedFormat getSourceNormalizedFormat() {
        return sourceNormalizedFormat;
    }

    public MessageNormalizedFormat getDestinationNormalizedFormat() {
        return destinationNormalizedFormat;
    }

    
    
    /**
     * @param sourceNormalizedFormat The sourceNormalizedFormat to set.
     */
    public void setSourceNormalizedFormat(MessageNormalizedFormat sourceNormalizedFormat) {
        this.sourceNormalizedFormat = sourceNormalizedFormat;
    }

    /**
     * @param destinationNormalizedFormat The destinationNormalizedFormat to set.
     */
    public void setDestinationNormalizedFormat(MessageNormalizedFormat destinationNormalizedFormat) {
        this.destinationNormalizedFormat = destinationNormalizedFormat;
    }

	/**
	 * The source and destination elements are the two normalized formats themselves.
	 */
	public MessageStructure getSourceElement() {
		return getSourceNormalizedFormat();
	}

	public MessageStructure getDestinationElement() {
		return getDestinationNormalizedFormat();
	}
	
    /**
     * Qualified names resolve in the destination normalized format only, and useAlias is passed
     * through unchanged.
     */
    public DataField getDestinationField(String name, boolean useAlias) {
        NormalizedFormat nf = getDestinationNormalizedFormat();
        DataField nfield = nf.getQualifiedField(name,useAlias);
        return nfield;
    }

    public DataField getSourceField(String name, boolean useAlias) {
        NormalizedFormat nf = getSourceNormalizedFormat();
        DataField nfield = nf.getQualifiedField(name,useAlias);
        return nfield;
    }
	
	/**
	 * Each side is a single format, so both arrays have length one.
	 */
	public DataFormat[] getDestinationFormats() {
		return new DataFormat[] {getDestinationNormalizedFormat()};
	}
	
	public DataFormat[] getSourceFormats() {
		return new DataFormat[] {getSourceNormalizedFormat()};
	}
}
