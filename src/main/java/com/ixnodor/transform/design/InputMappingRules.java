/*
 * Checks and resolves the rules that map fields of an input fields format, made up of data, header
 * and trailer formats, onto a normalized format. validate runs a fixed sequence: it repairs the
 * rule set and reports orphans, builds a formula context from the source formats to preprocess and
 * resolve formula mappings, checks section nesting, then checks each rule's source and types
 * before checking mapping existence over the normalized format. Problems go to the listener as
 * coded validation errors rather than exceptions. Source names are looked up in the data format
 * first, then the header, then the trailer.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.design.formula.transform.DataFormatContext;

import java.util.Iterator;
import java.util.Map;

public class InputMappingRules extends MappingRules {

	private static final long serialVersionUID = -8087809532704668754L;

	public InputMappingRules(String name, FieldsFormat inputFormat, MessageNormalizedFormat normalizedFormat) {
    	super(name, inputFormat, normalizedFormat);
	}
    
	private void checkHeaderAccess(ValidationMessageListener listener){
		FieldsFormat inFmt = getFieldsFormat();
		DataFormat headerFmt = inFmt.getHeaderFormat();
		for(Iterator it = mappingRules.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			DataField key = (DataField) entry.getKey();
			MappingRule rule = (MappingRule) entry.getValue();
			checkNestedFieldUsage(listener, rule, headerFmt); 
		}
	}
	
	/**
	 * Reports DM1104 against the destination field when a rule reads a header field that sits
	 * inside a section; fields outside fldInFmt are ignored, and rules that are neither one-to-one
	 * nor formula rules are not checked.
	 */
	private void checkNestedFieldUsage(ValidationMessageListener listener, MappingRule rule, DataFormat fldInFmt){
		if(rule instanceof OneToOneMappingRule ) {
			OneToOneMappingRule oneRule = (OneToOneMappingRule) rule;
			DataField inFld = oneRule.getSourceField();
			if(!fldInFmt.contains(inFld, true)){
				return;
			}
			if(inFld.getParentFormat().getParentSection()!=null){
				DataField nFld = oneRule.getDestinationField();
				listener.validationError("DM1104", 
						"Cannot map a nested field in the header to an Enterprise element (Internal format's field)" +
						nFld.getQualifiedName()+ "'. Tip - use hdrSec[0].fld instead of hdrSec.fld." , nFld,null);
			}
		}else if(rule instanceof FormulaMappingRule){
			FormulaMappingRule frule = (FormulaMappingRule) rule;
			DataField[] fields = frule.getAccessedFields();
			if(fields != null){
				for(int f=0; f < fields.length; f++){
					DataField inFld = fields[f];
					if(fldInFmt.contains(inFld, true)){
						// Code below catches header section usage and its nested fields
						if(inFld.getParentFormat().getParentSection() != null
								|| inFld instanceof DataFieldSection){
							DataField nFld = frule.getDestinationField();
							listener.validationError("DM1104", 
									"Cannot map a nested field in the header to Enterprise element (Internal format's field) '"+nFld.getQualifiedName()+
										"'. Tip - use hdrSec[0].fld instead of hdrSec.fld."  , nFld,null);
						}
					}
				}
			}
		}// else some rule we dont understand. cant do any checkings.
	}
	
	/**
	 * Rebinds one-to-one rules whose source field is not in ff to the field of ff with the same
	 * alias-qualified name; if no such field exists the rule keeps its old source.
	 */
	private void cleanupMappingRulesSource(FieldsFormat ff){
		Iterator it = getMappingRules().entrySet().iterator();
		while(it.hasNext()){
			Map.Entry entry = (Map.Entry) it.next();
			MappingRule rule = (MappingRule) entry.getValue();
			if(rule instanceof OneToOneMappingRule ) {
				OneToOneMappingRule oneRule = (OneToOneMappingRule) rule;
				DataField sourceField = oneRule.getSourceField();
				if (!ff.contains(sourceField, true)) {
					DataField newSrcField = ff.getQualifiedField(sourceField.getQualifiedName(true), true);
					if (newSrcField != null) {
						oneRule.setSourceField(newSrcField);
					}
				}
			}
			//TODO: to support formula mapping, we should iterate through all list of inputs used in formula 
		}
	}

	public void validate(ValidationMessageListener listener){
		NormalizedFormat nf = getNormalizedFormat();
		// The rule set is cleared, fixed and cleaned, and orphans are reported, before the formula
		// context is built from it.
		clearDeepestMapping();
		fixMappingRules();
		cleanupMappingRules();
		checkMappingOrphans(listener); //orphans
		
		DataFormatContext cxt = DataFormatContext.getDataFormatContext(this, getSourceFormats(), nf);
		preprocessFormulaMapping(nf, cxt, listener);
		resolveFormulaMapping(nf, cxt, listener);
		FieldsFormat inFmt = getFieldsFormat();

		try {
			// A non-null section means a top-level normalized field maps into a nested field of
			// that section (DM1105); a MappingException is reported instead as DM1108 against the
			// field it carries.
			DataFieldSection deepsetSection = checkDeepestMappingIgnoreNonRepeating(nf, getFieldsFormat().getDataFormat());
			if(deepsetSection != null) {
				listener.validationError("DM1105", 
						"A top level field in the Internal Format is mapped to a nested field in the section '"+deepsetSection+ "' ."
						, null, null);
			}
		} catch (MappingException e) {
			listener.validationError("DM1108", 
					e.getMessage(),  e.getField(),null);
		} 
		
		
		Iterator it = mappingRules.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry entry = (Map.Entry) it.next();
			DataField mappingField = (DataField) entry.getKey();
			MappingRule rule = (MappingRule) entry.getValue();
			if(rule instanceof OneToOneMappingRule ) {
				OneToOneMappingRule one2OneRule = (OneToOneMappingRule) rule;
				// A one-to-one rule that converts to a formula rule replaces rule here, so it
				// skips the direct checks and is type-checked by the formula branch below.
				FormulaMappingRule frule = one2OneRule.toFormulaMappingRule();
				if(frule != null){
					rule =frule;
				}else{
					DataField inFld = one2OneRule.getSourceField();
					DataField nFld = one2OneRule.getDestinationField();
					if (!inFmt.contains(inFld, true)) {
						listener.validationError("DM1106", "The input field '"
								+ inFld.getQualifiedName() + "' specified in the mapping does not exist.", nFld,null);
					}
					
					// The type check is skipped only when both ends are sections; isAssignableType
					// takes the destination type first and the source type second.
					if (!(nFld instanceof DataFieldSection &&  inFld instanceof DataFieldSection) && !DataTypeConstants.isAssignableType(nFld.getType(), inFld.getType()) ) {
						listener.validationError("DM1107", 
								"Type mismatch. Cannot map input field '"+inFld.getQualifiedName()
									+"' to enterprise element '"+nFld.getQualifiedName()
									+"'.", nFld,null);
					}
					
				}
			}
			if (rule instanceof FormulaMappingRule) {
				FormulaMappingRule frule = (FormulaMappingRule) rule;				
				checkAndReportMappingTypeProblem(mappingField, frule, listener);
			}
		}
		
		// Runs after the per-rule checks, starting from the normalized format with no parent
		// field.
		validateMappingExistence(normalizedFormat, null, listener);
	}

	@Override
	public DataField getSourceField(String name, boolean useAlias) {
    	 FieldsFormat inputFieldsFormat = getFieldsFormat();
    	 DataFormat dataFormat = inputFieldsFormat.getDataFormat();
    	 DataField iField =  dataFormat.getQualifiedField(name, useAlias);
    	 if (iField == null) {
    		 DataFormat headerFormat = inputFieldsFormat.getHeaderFormat();
    		 iField = headerFormat.getQualifiedField(name, useAlias);
    	 }
    	 if (iField == null) {
    		 DataFormat trailerFormat = inputFieldsFormat.getTrailerFormat();
    		 iField = trailerFormat.getQualifiedField(name, useAlias);
    	 }
    	 return iField;
	}

	@Override
	protected boolean hasOtherMappings(DataField fld) {
		if (fld instanceof NormalizedField) {
			NormalizedFormat rootFormat = (NormalizedFormat) fld.getRootFormat();
		}
		return false;
	}

	@Override
	public MessageStructure getSourceElement() {
		return getFieldsFormat();
	}

	@Override
	public MessageStructure getDestinationElement() {
		return getNormalizedFormat();
	}

	@Override
	public DataField getDestinationField(String name, boolean useAlias) {
		NormalizedFormat nf = getNormalizedFormat();
    	DataField nfield = nf.getQualifiedField(name, useAlias);
    	return nfield;
	}

	@Override
	public DataFormat[] getDestinationFormats() {
		return new DataFormat[] {getNormalizedFormat()};
	}

	@Override
	public DataFormat[] getSourceFormats() {
		return getFieldsFormat().getFormats();
	}
}
