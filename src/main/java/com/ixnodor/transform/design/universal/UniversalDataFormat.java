/*
 * Builds and analyses a universal data format. It creates fields and sections using defaults taken
 * from the root format, and it reports duplicate field names. It works out length and
 * start-position information from the fields, following the kind of the parent section: sequence,
 * choice or all. Position lookups can climb through parent sections to the top. It also walks
 * nested section formats to find non-ASCII encodings. Finally it collects ManagedField links, each
 * joining a length-preceded field or a variable-count section to the field holding its length or
 * count, into a ManagedFields registry.
 */
package com.ixnodor.transform.design.universal;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.universal.encoding.EncodingType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UniversalDataFormat extends DataFormat{
	
	public UniversalDataFormat(String name){
		super(name);
	}
	
	public DataField createField(String name, DesignerType type){
     	
		// The root format must be a UniversalRootFormat, or the cast throws ClassCastException.
		// The encoding default depends on the designer type, while the representation type is the
		// same for every new field.
		UniversalRootFormat root = (UniversalRootFormat)getRootFormat();
		EncodingType defaultEncoding = root.getDefaultEncoding(type);
		FieldTypeOption.FieldType fieldType = root.getDefaultFieldReperesentationType();
		
		DataField nf = new UniversalDataField(name, type, defaultEncoding, fieldType);
		return nf;
	}
	
	public DataFieldSection createSection(String name) {
		// New sections always start as sequences.
		UniversalDataSection sec = new UniversalDataSection(name, UniversalDataSection.SEQUENCE_TYPE);
		return sec;
	}

	/**
	 * Only later occurrences of a name are reported, never the first. The error code differs for
	 * the root and for nested formats, and the nested one adds the qualified name.
	 */
	public void checkDuplicateFields(ValidationMessageListener listener){
				
		int count = getFieldCount();
		HashSet nameSet = new HashSet();
		for (int i=0;i<count;i++){
			DataField fld = getField(i);
			
			if (nameSet.contains(fld.getName())){
				if (isRootFormat()){
					listener.validationErrorFormatted("DF1004.1", fld.getName(), fld, null);
				}else{
					listener.validationErrorFormatted("DF1004.2", fld.getName(), getQualifiedName(), fld, null);
				}
			}
			// Filler fields may share names
			if (!(fld instanceof UniversalFillerField))
				nameSet.add(fld.getName());
		}
	}

	/**
	 * 
	 * @param childField
	 * @return positionInfo. If sectionType is CHOICE_TYPE, then it returns positionInfo.
	 * If childField is not found in the section, null is returned.
	 */
	public FieldPositionInfo getStartPositionInfo(UniversalField childField){
			
		// Starts empty and collects the lengths of the fields that may come before childField.
		FieldPositionInfo positionInfo = new FieldPositionInfo();
		
		
		// A format with no parent section is treated as a sequence.
		SectionType type = UniversalDataSection.SEQUENCE_TYPE;
		
		UniversalDataSection parentSection = (UniversalDataSection)getParentSection();
		if (parentSection != null){
			type = parentSection.getSectionType();
		}
		
		if (type == UniversalDataSection.SEQUENCE_TYPE){
		
			// Walks fields in order and stops at childField, matched by identity. For fields
			// [a(4), b(6), c], the position of c is built from a then b.
			for (int i=0;i<getFieldCount();i++){
			
				DataField fld = getField(i);
						
				if (fld == childField){
					return positionInfo;
				}
					
				if (fld instanceof UniversalField){
					
					UniversalField fixedField = (UniversalField)fld;
					FieldLengthInfo lengthInfo = fixedField.getLengthInfo();
					
					if (fld instanceof UniversalDataField){
						
						UniversalDataField universalDataField = ((UniversalDataField)fld);
						if (universalDataField.getFieldTypeOption().isFixedLength()){
							// No Optonal fields for fixed length contents
							positionInfo.add(lengthInfo, false);
						}else{
							
							positionInfo.add(lengthInfo, fixedField.isOptionalInMessage());
						}
						
					}else{
						// Fields that are not data fields, such as sections, add their length
						// weighted by their min and max occurrences.
						positionInfo.add(lengthInfo, fld.getMinOccurs(), fld.getMaxOccurs());
					}
					
				}
			
			}
			
			// Reached only when childField is not a direct field of this format.
			return null; // can't find the field in the sequence
		}else if (type == UniversalDataSection.CHOICE_TYPE){
			
			// Choice. The starting position of the field is same as teh sections
			return positionInfo;
			
		}else if (type == UniversalDataSection.ALL_TYPE){
			
			// In an "all" section the fields can come in any order, so every other field may come
			// before childField.
			for (int i=0;i<getFieldCount();i++){
				
				DataField fld = getField(i);
				
				if (fld == childField){
					continue;
				}
					
				if (fld instanceof UniversalField){
					
					UniversalField fixedField = (UniversalField)fld;
					positionInfo.add(fixedField.getLengthInfo(), fld.getMinOccurs(), fld.getMaxOccurs());
					
				}
						
			}
			// The child may come first, so its earliest start is zero, whatever the other fields
			// add.
			positionInfo.minLength = 0;
			return positionInfo; 
			
		}else{
			// TODO : other types of sections .. 
			return null;
		}
	}
	
	/**
	 * 
	 * @param childField
	 * @param fromStart Whether to recurse to root format 
	 * in the case positionInfo of intermediate sections (ancestors) need to be included.
	 * TODO : Need to clear about how optionality calculation works in context of choice.
	 */
	public FieldPositionInfo getStartPositionInfo(UniversalField childField, boolean fromStart){
		
		// With fromStart, the section's own start within its parent is worked out by the same
		// call, with the section as the child. That repeats up the chain of parent sections, so
		// offsets add up from the top format down.
		FieldPositionInfo positionInfo = getStartPositionInfo(childField);
		
		if ( fromStart ){
			UniversalDataSection sec = (UniversalDataSection)getParentSection();
			if (sec != null){
				UniversalDataFormat parentFormat = (UniversalDataFormat)sec.getParentFormat();
				FieldPositionInfo parentPositionInfo = parentFormat.getStartPositionInfo(sec, true);
				positionInfo.add(parentPositionInfo, false);
			}
		}
		
		return positionInfo;
	}
	
	/**
	 * Returns the length of the section as the union of the lengths of the fields in the section.
	 */
	FieldLengthInfo computeFormatLengthForChoice(){
		
		// Alternatives are merged with union, so the result covers the shortest and the longest
		// choice. Only data fields and data sections count.
		FieldLengthInfo lengthInfo = new FieldLengthInfo();
		DataFormat df = this;
		
		for (int i=0;i<df.getFieldCount();i++){
			
			DataField fld = df.getField(i);
			
			if (fld instanceof UniversalDataField){
				UniversalDataField fixedField = (UniversalDataField)fld;					
				FieldLengthInfo fieldLengthInfo = fixedField.getLengthInfo();
				
				lengthInfo.union(fieldLengthInfo);
				
			}else if (fld instanceof UniversalDataSection){
				
				UniversalDataSection sec = (UniversalDataSection)fld;
				FieldLengthInfo secLengthInfo = sec.getLengthInfo();
				// The section's single-instance length is widened to cover its repetitions before
				// it is merged.
				sec.applyRepeatingLength(secLengthInfo);
				lengthInfo.union(secLengthInfo);
			}
		}
		
		return lengthInfo;		
	}
	
	/**
	 * Returns the length of the section as the sum of the lengths of the fields in the section,
	 * taking optional fields into account.
	 */
	FieldLengthInfo computeFormatLengthForSequence(){

		// Lengths add up in field order, and the optional flag lets a field count toward the
		// maximum without forcing the minimum.
		FieldLengthInfo lengthInfo = new FieldLengthInfo();
		DataFormat df = this;
		
		for (int i=0;i<df.getFieldCount();i++){
			
			DataField fld = df.getField(i);
			
			if (fld instanceof UniversalDataField){
				UniversalDataField fixedField = (UniversalDataField)fld;					
				FieldLengthInfo fieldLengthInfo = fixedField.getLengthInfo();
					
				lengthInfo.add(fieldLengthInfo, fixedField.isOptionalInMessage());
				
			}else if (fld instanceof UniversalDataSection){
				
				UniversalDataSection sec = (UniversalDataSection)fld;
				FieldLengthInfo secLengthInfo = sec.getLengthInfo();
				sec.applyRepeatingLength(secLengthInfo);
				lengthInfo.add(secLengthInfo, sec.isOptionalInMessage());
			}
		}
		
		return lengthInfo;	
	}
	
	public boolean isMixedFormat(){
		// Depth-first search that returns true at the first data field, at any nesting depth,
		// whose encoding is not ASCII. An empty format gives false.
		for (int i=0; i < getFieldCountAvailable(); i++ ){
			
			DataField dataField = getField(i);
			if (dataField instanceof UniversalDataField){
				UniversalDataField field = (UniversalDataField)dataField;
				if ( field.getEncoding() != EncodingType.ASCII )
					return true;
			}
			
			if (dataField instanceof DataFieldSection){
				DataFieldSection sec = (DataFieldSection)dataField;
				UniversalDataFormat secFmt = (UniversalDataFormat)sec.getSectionFormat();
				if (secFmt.isMixedFormat()){
					return true;
				}
			}
		}	
		return false;
	}

	/**
	 * Keeps every link in the list in the order added. The set holds each target field once, for
	 * quick membership checks.
	 */
	public static class ManagedFields {
		
		public boolean isManagedField(DataField fld){

			return managedFieldSet.contains(fld);
		}
		
		/**
		 * Linear scan with identity comparison. Returns a new list, which is empty when nothing
		 * refers to fld.
		 */
		public List getManagedFieldReferences(DataField fld){
			
			List list = new ArrayList();
			for (int i=0; i < managedFields.size(); i++){
				
				ManagedField mf = (ManagedField)managedFields.get(i);
				if ( mf.getRefersTo() == fld){
					list.add(mf);
				}
			}			
			return list;
		}
		
		/**
		 * Fills both collections together, so links should be added only here to keep the set in
		 * step with the list.
		 */
		void add(ManagedField mf){
			managedFields.add(mf);
			managedFieldSet.add(mf.getRefersTo());
		}
		
		List managedFields = new ArrayList();
		Set managedFieldSet = new HashSet();
	}
	
	public static class ManagedField {
	
		/**
		 * refersTo is the field that carries a length or count. source is the field or section
		 * whose length or repetitions it controls.
		 */
		UniversalDataField refersTo;
		DataField source;
		
		ManagedField(UniversalDataField refersTo, DataField source){
			this.refersTo = refersTo;
			this.source = source;
		}
		
		public UniversalDataField getRefersTo() {
			return refersTo;
		}
		public void setRefersTo(UniversalDataField refersTo) {
			this.refersTo = refersTo;
		}
		
		/**
		 * 
		 * @return The field that determines the length/occurrence of <code>refers<code> field.
		 * If the lengthIndicator of this source field changes, then then length of refers field may 
		 * also need to be revised.
		 */
		public DataField getSource() {
			return source;
		}
		public void setSource(DataField source) {
			this.source = source;
		}
	}
	
	/**
	 * Returns the list of Fields that are managed (length/repeat-count) of the managed fields.
	 */
	public ManagedFields computeManagedFields(){
		
		// Starts a fresh registry at this format, and the recursive pass fills it from nested
		// section formats as well.
		ManagedFields mf = new ManagedFields();
		computeManagedFields(mf);
		return mf;
	}
	
	/**
	 * The result does not depend on this format's fields. Every format returns the same type
	 * array.
	 */
	public DesignerType[] getTypes(){
		for(int j=0;j<this.getFieldCount();j++){
			DataField fld = getField(j);
		}		
		return DataTypeConstants.getFieldDataTypesNoISODATE();
	}

	/**
	 * Names are looked up from the root format, so a field can refer to a length or count field
	 * anywhere in the tree. Names that cannot be resolved are skipped without any report.
	 */
	private void computeManagedFields(ManagedFields managedFields){
		
		DataFormat rootFormat = getRootFormat();
		int count = getFieldCount();
		for (int i=0; i < count; i++){
			
			DataField fld = getField(i);
			
			if (fld instanceof UniversalDataField){
				UniversalDataField fixedField = (UniversalDataField)fld;
				FieldTypeOption fieldTypeOption = fixedField.getFieldTypeOption();
				
				if (fieldTypeOption.isLengthPreceded()){
					String lengthFieldName = fieldTypeOption.getLengthFieldName();
					DataField refersTo = rootFormat.getQualifiedField(lengthFieldName, true); 
					
					if (refersTo != null){
						
						// Any field found for a length name is cast to UniversalDataField. A
						// different kind of field makes the cast throw.
						UniversalDataField destField = (UniversalDataField)refersTo;
						ManagedField managedField = new ManagedField(destField, fixedField);
						managedFields.add( managedField );
					}
				}
			}
			
			if (fld instanceof UniversalDataSection){
				
				UniversalDataSection fixedSection = (UniversalDataSection)fld;
				RepeatingOption repeatingOption = fixedSection.getRepeatingOption();
				
				if (repeatingOption.isVariableInstances()){
					String countFieldName = repeatingOption.getCountFieldName();
					DataField refersTo = rootFormat.getQualifiedField(countFieldName, true); 
					// For count fields, only universal data fields are linked, and other matches
					// are ignored.
					if (refersTo instanceof UniversalDataField){
						
						UniversalDataField destField = (UniversalDataField)refersTo;
						ManagedField managedField = new ManagedField(destField, fixedSection);
						managedFields.add( managedField );
					}		
				}
				
				boolean isChoice = fixedSection.isChoice();
				((UniversalDataFormat)fixedSection.getSectionFormat()).computeManagedFields(managedFields);
			}
		}
		
	}
}
