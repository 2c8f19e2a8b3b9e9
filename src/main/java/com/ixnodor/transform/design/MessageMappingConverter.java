/*
 * Rewrites a message mapping between shapes. It can unwrap single-section nested formats into a
 * plain one-to-one mapping, wrap plain formats in srcObj and destObj sections for many-to-many
 * form, or turn a mapping into a formula function. Each conversion reads the old rules, replaces
 * the mapping's source or destination element, then calls copyTo so the old rules are rebuilt
 * against the new structure. Field paths and formula text are translated by qualified-name
 * lookups.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.design.formula.parser.FormulaTokenizer;
import com.ixnodor.transform.design.function.FormulaFunctionDef;
import com.ixnodor.transform.design.function.FunctionDef;
import com.ixnodor.transform.design.function.FunctionType;
import com.ixnodor.transform.design.ui.FunctionHelper;
import com.ixnodor.transform.util.StringUtils;

public class MessageMappingConverter 
{
	/**
	 * Unwraps both sides of the mapping at once. Both results are checked before either setter
	 * runs, so if one side cannot be unwrapped the mapping is left as it was. The old rules are
	 * read before the elements change and the current rules after, and copyTo carries the old
	 * rules across.
	 */
	public static void convertMany2ManyToOne2OneMapping(MessageMapping messageMapping)
	{
		MessageStructure sourceElement = messageMapping.getSourceElement();
        MessageStructure destinationElement = messageMapping.getDestinationElement();
        BaseMappingRules oldMappingRules = messageMapping.getMappingRules();
        
        MessageStructure newSrcElement = getSingleNonRepeatingElement(sourceElement);
        MessageStructure newDestElement = getSingleNonRepeatingElement(messageMapping.getDestinationElement()); 
        
        if(newSrcElement == null || newDestElement == null)
        	return;
        
        messageMapping.setSourceElement(newSrcElement);
        messageMapping.setDestinationElement(newDestElement); 
        
        // Flattening works on the original wrapper elements captured above, not on the unwrapped
        // formats now held by the mapping.
        if(sourceElement instanceof NestedDataFormat)
        {
        	flattenNestedFormat((NestedDataFormat)sourceElement);
        }
        
        if(destinationElement instanceof NestedDataFormat)
        {
        	flattenNestedFormat((NestedDataFormat)destinationElement);
        }

        BaseMappingRules mappingRules = messageMapping.getMappingRules();
        // The mapper subclass overrides nothing, so destination fields resolve through the default
        // DestinationFieldMapper behaviour.
        oldMappingRules.copyTo(mappingRules, new BaseMappingRules.DestinationFieldMapper()
        		{
        			
        		});        
	}

	/**
	 * Detaches the inner formats of the wrapper's first field from their parent. If the section
	 * format has a Header section, it is treated as a Header/Data/Trailer layout: all three
	 * formats are detached and the wrapper section is renamed "$this", the reference that
	 * decorateFormula rewrites. Otherwise the single section format is detached. The casts require
	 * field 0 to be a NestedDataSection holding a ReferenceDataFormat.
	 */
	private static void flattenNestedFormat(NestedDataFormat sourceElement) {
		NestedDataSection srcDataFieldSection = (NestedDataSection)sourceElement.getField(0);
		ReferenceDataFormat dataFormat = (ReferenceDataFormat)srcDataFieldSection.getSectionFormat();
		
		if(dataFormat.getSection("Header") != null)
		{			
			dataFormat.getSection("Header").getSectionFormat().
				  setParentSection(null);
			dataFormat.getSection("Data").getSectionFormat().
				  setParentSection(null);
			dataFormat.getSection("Trailer").getSectionFormat().
				  setParentSection(null);
			srcDataFieldSection.setName("$this");
		}
		else
		{
			srcDataFieldSection.getSectionFormat().setParentSection(null);
		}
	}

	/**
	 * Returns null when a nested wrapper cannot be unwrapped because it has other than one field,
	 * that field is not a NestedDataSection, or the section repeats. An external original message
	 * yields its fields format and an internal one its normalized format. Any other message leaves
	 * the wrapper returned unchanged, as does any element that is not a NestedDataFormat.
	 */
	static MessageStructure getSingleNonRepeatingElement(MessageStructure sourceElement) {
		if(sourceElement instanceof NestedDataFormat)
        {
        	NestedDataFormat nestedDataFormat = (NestedDataFormat)sourceElement;
        	if(nestedDataFormat.getFieldCount() == 1)
        	{
        		DataField field = nestedDataFormat.getField(0);
        		if(field instanceof NestedDataSection)
        		{
        			NestedDataSection dataFieldSection = (NestedDataSection)field;
        			if(!dataFieldSection.isRepeating())
        			{
        				IMessage message = dataFieldSection.getOriginalMessage();
        				if(message instanceof ExternalMessage)
        				{
        					ExternalMessage externalMessage = (ExternalMessage)message;
        					sourceElement = externalMessage.getFieldsFormat();
        				}
        				else if(message instanceof InternalMessage)
        				{
        					InternalMessage internalMessage = (InternalMessage)message;
        					sourceElement = internalMessage.getNormalizedFormat();
        				}
        				
        			}
        			else
        				return null;
        		}
        		else
        			return null;
        	}
        	else
        		return null;
        	
        }
		return sourceElement;
	}
	
	/**
	 * Source-only form of the unwrap. It acts only when the source is a nested format with exactly
	 * one non-repeating nested section; otherwise it silently leaves the mapping untouched. The
	 * destination is kept, and the rules are copied without a mapper.
	 */
	public static void convertMultiSourceToOne2OneMapping(MessageMapping messageMapping)
	{
		MessageStructure sourceElement = messageMapping.getSourceElement();
        BaseMappingRules oldMappingRules = messageMapping.getMappingRules();
        if(sourceElement instanceof NestedDataFormat)
        {
        	NestedDataFormat nestedDataFormat = (NestedDataFormat)sourceElement;
        	if(nestedDataFormat.getFieldCount() == 1)
        	{
        		DataField field = nestedDataFormat.getField(0);
        		if(field instanceof NestedDataSection)
        		{
        			NestedDataSection dataFieldSection = (NestedDataSection)field;
        			if(!dataFieldSection.isRepeating())
        			{
        				IMessage message = dataFieldSection.getOriginalMessage();
        				if(message instanceof ExternalMessage)
        				{
        					ExternalMessage externalMessage = (ExternalMessage)message;
        					sourceElement = externalMessage.getFieldsFormat();
        				}
        				else if(message instanceof InternalMessage)
        				{
        					InternalMessage internalMessage = (InternalMessage)message;
        					sourceElement = internalMessage.getNormalizedFormat();
        				}
        				// If the original message is neither external nor internal, sourceElement
        				// is still the wrapper, so the mapping is set back to the same element.
        				messageMapping.setSourceElement(sourceElement);
        				
        				ReferenceDataFormat dataFormat = (ReferenceDataFormat)dataFieldSection.getSectionFormat();
        				if(dataFormat.getSection("Header") != null)
        				{			
        					dataFormat.getSection("Header").getSectionFormat().
        						  setParentSection(null);
        					dataFormat.getSection("Data").getSectionFormat().
        						  setParentSection(null);
        					dataFormat.getSection("Trailer").getSectionFormat().
        						  setParentSection(null);
        					dataFieldSection.setName("$this");
        				}
        				else
        				{
        					dataFieldSection.getSectionFormat().setParentSection(null);
        				}        				
        				
        		        BaseMappingRules mappingRules = messageMapping.getMappingRules();
        		        oldMappingRules.copyTo(mappingRules);        		        
        			}
        		}
        	}
        }
	}
	
	/**
	 * Builds a mapping-type function named "map" plus the rule name, so rule "Order" gives
	 * "mapOrder", and files it in the cartridge's function folder. All restructuring happens on a
	 * copy, so the original mapping keeps its shape. Source fields become parameters, followed by
	 * destination fields. The converted rules become the function's body, with a void return type.
	 */
	public static FormulaFunctionDef convertToFunction(MessageMapping messageMapping) throws DesignerException
	{		    
	    MessageMapping copyMapping = createCopy(messageMapping);
	    
		// The type test reads the original's rules, but the conversion runs on the copy. Passing
		// true wraps the destination in a destObj section.
		if(!(messageMapping.getMappingRules() instanceof ManyToManyMappingRules))
            convertToMany2ManyMapping(copyMapping, true);

        // This check runs before the function folder is fetched or created, so a rejected mapping
        // adds nothing to the cartridge.
        checkScalarsInDestination(copyMapping.getDestinationFormat());
        
        ManyToManyMappingRules mappingRules = (ManyToManyMappingRules)copyMapping.getMappingRules();
        Cartridge cartridge = (Cartridge)messageMapping.getAncestorElement(Cartridge.class);
        
        FolderDesignElement addTo = FunctionHelper.getOrCreateFunctionDefFolder(cartridge);
        FormulaFunctionDef functionDef = new FormulaFunctionDef("map" + messageMapping.getRuleName());
        
        addTo.addElement(functionDef);
        functionDef.setFunctionType(FunctionType.Mapping);
        
        FunctionDef.ParametersDataFormat paramFormat = functionDef.getParameters();
        NestedDataFormat srcFormat = (NestedDataFormat)copyMapping.getSourceFormat();
        NestedDataFormat destFormat = (NestedDataFormat)copyMapping.getDestinationFormat();
        
        copyMappingFieldsAsParameters(srcFormat, paramFormat, true);    
        copyMappingFieldsAsParameters(destFormat, paramFormat, false);
        
        functionDef.setMappingRules(mappingRules);
        
        functionDef.setFunctionReturnType(DataTypeConstants.DESIGNER_VOID_TYPE);
        
        return functionDef;
	}

	/**
	 * Every top-level destination field must be a section. The first scalar field aborts with a
	 * DesignerException, and an empty format passes.
	 */
	private static void checkScalarsInDestination(
			MessageNormalizedFormat destinationFormat) throws DesignerException {
		for(int i = 0; i < destinationFormat.getFieldCount(); i++)
		{
			DataField field = destinationFormat.getField(i);
			if(!field.isSection())
				throw new DesignerException("Cannot convert mapping that maps to scalar fields to function.");			
		}
	}

	/**
	 * Nested formats are cloned so the copy can be restructured. Any other element type is shared
	 * between the original and the copy.
	 */
	private static MessageMapping createCopy(MessageMapping messageMapping) {
		MessageStructure orgSrcFormat = messageMapping.getSourceElement();
        MessageStructure orgDestFormat = messageMapping.getDestinationElement();
        MessageStructure copySrcDataFormat = orgSrcFormat;
        MessageStructure copyDestDataFormat = orgDestFormat;
        
        if(orgSrcFormat instanceof NestedDataFormat)
           copySrcDataFormat = (NestedDataFormat)((NestedDataFormat)orgSrcFormat).clone();
        if(orgDestFormat instanceof NestedDataFormat)
        	copyDestDataFormat = (NestedDataFormat)((NestedDataFormat)orgDestFormat).clone();
        
        MessageMapping copyMapping = new MessageMapping(messageMapping.getRuleName(), copySrcDataFormat, copyDestDataFormat);
        BaseMappingRules copyMappingRules = copyMapping.getMappingRules();        
        messageMapping.getMappingRules().copyTo(copyMappingRules);
		return copyMapping;
	}

	/**
	 * Fields are cloned before being added, so parameters do not share field objects with the
	 * mapping format. Only destination nested sections get the output flag.
	 */
	private static void copyMappingFieldsAsParameters(NestedDataFormat srcFormat,
			FunctionDef.ParametersDataFormat paramFormat, boolean source) {
		
		for(int i = 0; i < srcFormat.getFieldCount(); i++)
		{
			DataField field = srcFormat.getField(i);
			DataField copyField = (DataField)field.clone();
			if(!source && (copyField instanceof NestedDataSection))
			{
				NestedDataSection nestedDataSection = (NestedDataSection)copyField;
				nestedDataSection.setOutput(true);
			}				
			
			paramFormat.addField(copyField);
		}
		
	}
	
	/**
	 * Wraps the source in a single mandatory, non-repeating srcObj section and, when multiDest is
	 * set, the destination in a destObj section. The old rules are then copied across through a
	 * mapper that rewrites destination fields, one-to-one source paths and formulas to the wrapped
	 * paths.
	 */
	public static void convertToMany2ManyMapping(MessageMapping messageMapping, boolean multiDest)
	{
		MessageStructure oldSourceElement = messageMapping.getSourceElement();
		MessageStructure oldDestElement = messageMapping.getDestinationElement();
		
		final BaseMappingRules oldMappingRules = messageMapping.getMappingRules();
		
		// These flags come from the old rules' elements and select the lookup scheme. Internal
		// formats map "x.y" to "srcObj.x.y"; external formats probe the Header, Data and Trailer
		// sections.
		final boolean srcIsInternal = oldMappingRules.getSourceElement() instanceof MessageNormalizedFormat;		
		final boolean destIsInternal = oldMappingRules.getDestinationElement() instanceof MessageNormalizedFormat;
		
		NestedDataFormat srcDataFormat = MessageMapping.createMultiSourceFormat();
		
		if(multiDest)
		{
			NestedDataFormat destDataFormat  = MessageMapping.createMultiDestinationFormat();
			NestedDataSection destObjSection = new NestedDataSection("destObj", oldDestElement.getNormalizedFormat());
			destObjSection.setRepeating(false);
			destObjSection.setOptional(false);
			destDataFormat.addSection(destObjSection);
			
			messageMapping.setDestinationElement(destDataFormat);			
		}
		
		MessageNormalizedFormat oldSrcFormat = oldSourceElement.getNormalizedFormat();
		
		// A source whose normalized format is already nested replaces the fresh multi-source
		// format outright, so no srcObj wrapper is added.
		if(oldSrcFormat instanceof NestedDataFormat)
		{
			srcDataFormat = (NestedDataFormat)oldSrcFormat;
		}
		else
		{
			NestedDataSection srcObjSection = new NestedDataSection("srcObj", oldSrcFormat);
			srcObjSection.setRepeating(false);
			srcObjSection.setOptional(false);
			
			srcDataFormat.addSection(srcObjSection);	
			
		}
		
		messageMapping.setSourceElement(srcDataFormat);
		
		BaseMappingRules mappingRules = messageMapping.getMappingRules();
		
		oldMappingRules.copyTo(mappingRules, new BaseMappingRules.DestinationFieldMapper()
		{
			
			
			@Override
			public DataField getDestinationField(BaseMappingRules dest, DataField destField) {
				if(multiDest)
				{
					// An unresolvable destination field is only printed, and null is handed back
					// to copyTo.
					DataField newDestinationField = singleDestFieldToMultiDestField(destField, "destObj", mappingRules, destIsInternal);
					if(newDestinationField == null)
					{
						System.out.println("Cannot map dest " + destField.getQualifiedName());
					}
					return newDestinationField;
				}
				else
					return super.getDestinationField(dest, destField);
			}

			@Override
			public String getSourceMappingString(MappingRule rule) {
				if(rule instanceof OneToOneMappingRule)
				{
					OneToOneMappingRule oneToOneMappingRule = (OneToOneMappingRule)rule;
					DataField srcField = oneToOneMappingRule.getSourceField();
					
					// When no wrapped field is found, the rule keeps its original alias path.
					DataField multiSrcField = singleSrcFieldToMultiSrcField(srcField, "srcObj", mappingRules, srcIsInternal);
					if(multiSrcField != null)
						return multiSrcField.getQualifiedAliasName();
					else
						return srcField.getQualifiedAliasName();
				}
				else if(rule instanceof FormulaMappingRule)
				{
					FormulaMappingRule formulaMappingRule = (FormulaMappingRule)rule;
					Object formulaObj = formulaMappingRule.getFormulaObject();
					if(formulaObj instanceof Formula)
					{
						Formula formula = (Formula)formulaObj;
						
						// A formula without a tokenized representation makes decorateFormula
						// return null, which becomes the mapping string. Formula objects of other
						// types fall through to the default.
						return decorateFormula(formula, "srcObj", "destObj", 
								oldMappingRules, mappingRules, srcIsInternal, destIsInternal);
					}
						
					
				}
				return super.getSourceMappingString(rule);
			}
			
		});
		
	}

	/**
	 * Replaces each field token that belongs to the old source or destination with the matching
	 * field under the wrapped object; one token is checked against both sides. Then $-references
	 * are renamed. With source message Order and destination Invoice, "$this.id" and "$Order.id"
	 * become "srcObj.id", and "$Invoice.total" becomes "self.destObj.total".
	 */
	private static String decorateFormula(Formula formula, String srcObjName, String destObjName, 
			BaseMappingRules oldmappingRules, BaseMappingRules mappingRules, boolean srcIsInternal, boolean destIsInternal)
	{
		FormulaTokenizer.FormulaRepresentation rep = formula.getRepresentation();
		
		if(rep == null)
			return null;
		
		String fStr = rep.getFormula();
		
		FormulaTokenizer.IdentifierToken tokens[] =  rep.getIdentifierTokens();
		
		StringBuffer toRet = new StringBuffer(fStr);
		
		// Working from the last token to the first lets a replacement change length without moving
		// the text of tokens still waiting, provided the tokens are in text order.
		for(int i = tokens.length - 1; i >= 0; i--)
		{
			FormulaTokenizer.IdentifierToken token = tokens[i];
			Object replacement = token.getReplacement();
			if(replacement instanceof FieldReplacement)
			{
				FieldReplacement fldReplacement = (FieldReplacement)replacement;
				DataField toReplaceField = fldReplacement.getField();
				if(oldmappingRules.isSourceField(toReplaceField))
				{
					DataField multiField = singleSrcFieldToMultiSrcField(toReplaceField, srcObjName, mappingRules, srcIsInternal);
					if(multiField != null)
						token.replaceWith(toRet, fldReplacement.toString(multiField));	
					else
						System.out.println("Can't map " + toReplaceField.getQualifiedName() );
				}
				if(oldmappingRules.isDestinationField(toReplaceField))
				{
					DataField multiField = singleDestFieldToMultiDestField(toReplaceField, destObjName, mappingRules, destIsInternal);
					if(multiField != null)
						token.replaceWith(toRet, fldReplacement.toString(multiField));
					else
						System.out.println("Can't map " + toReplaceField.getQualifiedName() );
				}
			}
			
		}
		
		String str = toRet.toString();
		if(str.indexOf('$') != -1)
		{
			// Replace $this and $<messageName> references with the multi-format object names
			str = StringUtils.replace(str, "$this", srcObjName);
			str = StringUtils.replace(str, "$"+oldmappingRules.getSourceElement().getMessageName(), srcObjName);
			str = StringUtils.replace(str, "$"+oldmappingRules.getDestinationElement().getMessageName(), "self." + destObjName);
		}
			
		
		return str;
	}

	/**
	 * Returns the wrapped counterpart of a source field, or null if none exists. A field already
	 * known as a destination field of the new rules is returned as is. For an external source,
	 * "Order.Id" under "srcObj" is tried as "srcObj.Header.Order.Id", then "srcObj.Data.Order.Id",
	 * then "srcObj.Trailer.Order.Id", and the first hit wins.
	 */
	private static DataField singleSrcFieldToMultiSrcField(DataField srcField,
			String objName, BaseMappingRules mappingRules, boolean srcIsInternal) {
		if(mappingRules.isDestinationField(srcField))
			return srcField;
		
		String qName = srcField.getQualifiedName();
		if(srcIsInternal)
		{
			String multiQName = objName + "." + qName;
			DataField multiSrcField = mappingRules.getSourceField(multiQName);
			return multiSrcField;
		}
		else
		{	
			String multiQName = objName + "." + "Header" + "." + qName;
			DataField multiSrcField = mappingRules.getSourceField(multiQName);
			if(multiSrcField == null)
			{
				multiQName = objName + "." + "Data" + "." + qName;
				multiSrcField  = mappingRules.getSourceField(multiQName);
				
				if(multiSrcField == null)
				{	
					multiQName = objName + "." + "Trailer" + "." + qName;
					multiSrcField  = mappingRules.getSourceField(multiQName);
				}
				
			}
			return multiSrcField;
		}
	}

	/**
	 * Uses the same internal lookup and Header, Data, Trailer probing order as the source version,
	 * but against destination fields and without the early return.
	 */
	private static DataField singleDestFieldToMultiDestField(DataField srcField,
			String objName, BaseMappingRules mappingRules, boolean destIsInternal) {
		String qName, multiQName;
		DataField multiSrcField;
		if(destIsInternal)
		{	
			qName = srcField.getQualifiedName();
			multiQName = objName + "." + qName;
			multiSrcField = mappingRules.getDestinationField(multiQName);
			return multiSrcField;
		}
		else
		{	
			qName = srcField.getQualifiedName();
			multiQName = objName + "." + "Header" + "." + qName;
			DataField multiDestField = mappingRules.getDestinationField(multiQName);
			if(multiDestField == null)
			{	
				multiQName = objName + "." + "Data" + "." + qName;
				multiDestField  = mappingRules.getDestinationField(multiQName);
				
				if(multiDestField == null)
				{	
					multiQName = objName + "." + "Trailer" + "." + qName;
					multiDestField  = mappingRules.getDestinationField(multiQName);
				}
				
			}
			return multiDestField;		
		}
	}
}
