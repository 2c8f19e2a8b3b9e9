/*
 * Validates and resolves mappings from the normalized format into an output fields format made of
 * header, data and trailer parts. validate runs the inherited cleanup steps, then preprocesses and
 * resolves formulas for each part with a context spanning the normalized format and that part. It
 * then checks mapping depth per part, checks each mapped field recursively through sections, and
 * verifies that mappings exist. Source lookups go to the normalized format; destination lookups
 * search the data, header and trailer parts in that order.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.design.formula.transform.DataFormatContext;

import java.util.Iterator;
import java.util.Map;

public class OutputMappingRules extends MappingRules {
    private static final long serialVersionUID = -1187809532704668754L;


    public OutputMappingRules(String name,FieldsFormat inputFormat, MessageNormalizedFormat normalizedFormat) {
        super(name,inputFormat, normalizedFormat);
    }
    
    /**
     * Drops every rule whose destination is disabled or not in the given output format, using the
     * iterator's remove so the map can change during the walk. When a surviving one-to-one rule's
     * source is no longer in the normalized format, the source is looked up again by qualified
     * name and rebound if found; otherwise it is left as is.
     */
    protected void cleanupMappingRules(FieldsFormat outFmt) {
        NormalizedFormat nf = getNormalizedFormat();
        for (Iterator it = mappingRules.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            MappingRule rule = (MappingRule) entry.getValue();
            DataField destinationField = (DataField) entry.getKey();
            if (destinationField.isEnabled() && outFmt.contains(destinationField,true)) { 
                if (rule instanceof OneToOneMappingRule) {
                    OneToOneMappingRule oneRule = (OneToOneMappingRule) rule;
                    DataField sourceField = oneRule.getSourceField();
                    if (!nf.contains(sourceField,true)) {
                        DataField newSrcField = nf.getQualifiedField(sourceField.getQualifiedName(true),true);
                        if (newSrcField != null) {
                            oneRule.setSourceField(newSrcField);
                        }
                    }
                }
            } else {
                it.remove();
            }
        }
    }

    /**
     * Each part gets its own formula context spanning the normalized format and that part.
     */
    private void resolveFormulaMapping(DataFormat data, ValidationMessageListener listener) {
        NormalizedFormat nf = getNormalizedFormat();
        
        DataFormatContext cxt = DataFormatContext.getDataFormatContext(this,nf,data);
        resolveFormulaMapping(data,cxt,listener);
    }
    private void preprocessFormulaMapping(DataFormat data,  ValidationMessageListener listener) {
        NormalizedFormat nf = getNormalizedFormat();
        
        DataFormatContext cxt = DataFormatContext.getDataFormatContext(this,nf,data);
        preprocessFormulaMapping(data,cxt,listener);
    }
    
    public void validate(ValidationMessageListener listener) {
        
        NormalizedFormat nf = getNormalizedFormat();
        FieldsFormat outFmt = getFieldsFormat();
        
        clearDeepestMapping();
        fixMappingRules();
        cleanupMappingRules();
        checkMappingOrphans(listener);
        
        // All three parts are preprocessed before any part is resolved.
        preprocessFormulaMapping(outFmt.getHeaderFormat(),listener);
        preprocessFormulaMapping(outFmt.getDataFormat(),listener);
        preprocessFormulaMapping(outFmt.getTrailerFormat(),listener);

        resolveFormulaMapping(outFmt.getHeaderFormat(),listener);
        resolveFormulaMapping(outFmt.getDataFormat(),listener);
        resolveFormulaMapping(outFmt.getTrailerFormat(),listener);

        DataFieldSection rootDeep = null;
        
        // The three depth checks share one try, so a MappingException from one of them skips the
        // checks after it and is reported as DM1108.
        try {
            if ( (rootDeep = checkDeepestMappingIgnoreNonRepeating(getFieldsFormat().getHeaderFormat(),nf)) != null)
            {
                // A non-null result names the nested section reached by a top-level field of this
                // part, and it is reported as DM1109.
                listener.validationError("DM1109","A top level field in the header is mapped to a nested field in the section "+rootDeep.getQualifiedName(),null,null);
            }
            if ( (rootDeep = checkDeepestMappingIgnoreNonRepeating(getFieldsFormat().getTrailerFormat(),nf)) != null)
            {
                listener.validationError("DM1109","A top level field in the trailer is mapped to a nested field in the section "+rootDeep.getQualifiedName(),null,null);
            }
            if ( (rootDeep = checkDeepestMappingIgnoreNonRepeating(getFieldsFormat().getDataFormat(),nf)) != null)
            {
                listener.validationError("DM1109","A top level field in the data is mapped to a nested field in the section "+rootDeep.getQualifiedName(),null,null);
            }
        } catch (MappingException e) {
            listener.validationError("DM1108",e.getMessage(),e.getField(),null);
        }
        
        validateMapping(outFmt.getHeaderFormat(),listener);
        validateMapping(outFmt.getDataFormat(),listener);
        validateMapping(outFmt.getTrailerFormat(),listener);
        validateMappingExistence(outFmt.getHeaderFormat(),null,listener);
        validateMappingExistence(outFmt.getDataFormat(),null,listener);
        validateMappingExistence(outFmt.getTrailerFormat(),null,listener);
    }

	private void validateMapping(DataFormat data, ValidationMessageListener listener) {
		NormalizedFormat nf = getNormalizedFormat();
		DataFormatContext.getDataFormatContext(this,nf,data);
        
        // A section is checked recursively through its section format before its own rule is
        // examined.
        for (int i=0;i<data.getFieldCountAvailable();i++)
        {
            DataField destinationField = data.getField(i);
            MappingRule rule = getMappingRule(destinationField);
            if (destinationField instanceof DataFieldSection)
            {
                DataFieldSection section = (DataFieldSection)destinationField;
                validateMapping(section.getSectionFormat(),listener);
            }
           
            if (rule instanceof OneToOneMappingRule)
            {
                OneToOneMappingRule oneRule = (OneToOneMappingRule)(rule);
                DataField sourceField = oneRule.getSourceField();
                DataField destFld = oneRule.getDestinationField();
                // A missing source is reported as DM1110. A source that exists but is hidden has
                // its rule cleared by setting it to null, and the type check is skipped.
                if (! nf.contains(sourceField,true))
                    listener.validationError("DM1110","The enterprise  element '"+sourceField.getName()+"' specified in the mapping does not exist.",destFld,null);
                else if (sourceField.isHidden())
                {
                	setMappingRule(destFld,null);
                	continue;
                }
                // A type mismatch is reported as DM1111 and also logged with the two types.
                if (! DataTypeConstants.isAssignableType(destFld.getType(), sourceField.getType()))
                {
                    listener.validationError(
                        "DM1111",
                        "Type mismatch. Cannot map enterprise element '"
                            + sourceField.getQualifiedName()
                            + "' to output field '"
                            + destFld.getQualifiedName()
                            + "'.",
                        destFld,
                        null);
                    
                    log.warn("Type mismatch. Cannot map enterprise element '"+ sourceField.getType()+ "' to output field '"+destFld.getType()+"'.");
                }
            }
            else if (rule instanceof FormulaMappingRule)
            {
                FormulaMappingRule frule = (FormulaMappingRule)(rule);
                checkAndReportMappingTypeProblem(destinationField, frule, listener);
            }
        }
	}
    /**
     * Source names resolve in the normalized format only.
     */
    public DataField getSourceField(String name,boolean useAlias) {
        NormalizedFormat nf = getNormalizedFormat();
        DataField normalizedField = nf.getQualifiedField(name,useAlias);
        return normalizedField;
    }

    /**
     * The lookup tries the data part first, then the header, then the trailer, and returns the
     * first match, or null when no part has the name.
     */
    public DataField getDestinationField(String name,boolean useAlias) {
        FieldsFormat outputFieldsFormat = getFieldsFormat();
        DataFormat dataFormat = outputFieldsFormat.getDataFormat();
        DataField outputField = dataFormat.getQualifiedField(name,useAlias);
        if (outputField == null) {
            DataFormat headerFormat = outputFieldsFormat.getHeaderFormat();
            outputField = headerFormat.getQualifiedField(name,useAlias);
        }
        if (outputField == null) {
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
	
    public DataFormat[] getSourceFormats() {
        return new DataFormat[] { getNormalizedFormat() };
    }

    /**
     * Destination formats come from the fields format, unlike the single-element source array.
     */
    public DataFormat[] getDestinationFormats() {
        return getFieldsFormat().getFormats();
    }
}
