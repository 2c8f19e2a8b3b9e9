/*
 * Simplifies a converted format tree by removing group sections, meaning those whose format has
 * XMLType GROUP, and moving their fields into the parent. removeRedundantModelGroups runs three
 * passes in order: bottom-up flattening, then making required groups whose fields are all optional
 * optional, then making children of choice formats optional. When a group is removed, its
 * occurrence bounds are pushed onto its former children through updateMinOccurs, updateOccurences
 * and mergeOccurences. Plain fields that must repeat are wrapped in sections by toSection.
 */
package com.ixnodor.transform.design.serial.xsd;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.util.ArrayList;
import java.util.List;

public class ModelSimplifier {
	protected static Log log = LogFactory.getLog("com.ixnodor.transform.design.serial.xsd");
	
	/**
	 * With these defaults, optional and choice groups are flattened, but
	 * flattenGroupWithSingleChild never flattens anything because its flag starts false.
	 */
	private boolean flattenChoice = true;

	private boolean flattenOptionalGroup = true;
	
	private boolean flattenRepeatingGroupWithSingleChild = false;

	private boolean isChoice(DataFormat dataFormat) {
		// The compositor string is stored by the converter's createGroupSection; only the exact
		// value "choice" counts.
		String compositor = (String)dataFormat.getProperty(InternalMessageSchemaDataFormatConverter.XML_COMPOSITOR);
		if(compositor != null && "choice".equals(compositor)) {
			return true;
		}
		return false;
	}

	private boolean isGroup(DataFormat dataFormat) {
		String type = (String)dataFormat.getProperty(InternalMessageSchemaDataFormatConverter.XMLTYPE);
		if(InternalMessageSchemaDataFormatConverter.XMLTYPE_GROUP.equals(type)) {
			return true;
		}
		return false;
	}

	/**
	 * Every format counts as a sequence, so the sequence tests in the flattening conditions always
	 * pass and only isChoice separates the cases.
	 */
	private boolean isSequence(DataFormat parentFormat) {
		return true;
	}

	private boolean isChoice(DataFieldSection sec){
		return isChoice(sec.getSectionFormat());
	}

	private boolean isSequence(DataFieldSection sec){
		return isSequence(sec.getSectionFormat());
	}

	private boolean isGroup(DataField sec){
		if(sec instanceof DataFieldSection && isGroup((DataFieldSection)sec)) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Anything that is not a group section counts as an element, including plain fields and
	 * non-group sections.
	 */
	private boolean isElement(DataField sec){
		return !isGroup(sec);
	}

	private boolean isGroup(DataFieldSection sec){
		return isGroup(sec.getSectionFormat());
	}
	
	/**
	 * Accepts every section. Being public, it can be overridden to veto flattening of particular
	 * groups.
	 */
	public boolean canFlattenGroup(DataFieldSection sec) {
		return true;
	}

	private boolean isFlattenRepeatingGroupWithSingleChild() {
		return flattenRepeatingGroupWithSingleChild;
	}


	/**
	 * Returns the single child only when every field of the format is a group and there is exactly
	 * one of them. Any element, a second group or an empty format gives null.
	 */
	public DataFieldSection getOnlySubGroup(DataFormat df){
		DataFieldSection onlySubGroup = null;
		int fieldCount = df.getFieldCount();
		for (int i =0; i < fieldCount; i++) {
			DataField fld = df.getField(i);
			if(isElement(fld)) {
				return null;
			}
			if(isGroup(fld)) {
				if(onlySubGroup != null) {
					return null;
				}
				onlySubGroup = (DataFieldSection)fld;
			}
		}
		return onlySubGroup;
	}
	
	
	   
	   /**
	    * Flattening runs first so the later passes see the final tree. removeSingleNestedModel can
	    * copy a choice compositor onto a parent format, and makeChoiceFieldsOptional then treats
	    * that parent as a choice.
	    */
	   public void removeRedundantModelGroups(DataFormat format) {
		   DataFormat dataFormat = format;
		   removeRedundantModelGroups0(format);
			fixAllFieldsOptionalGroup(dataFormat);
			makeChoiceFieldsOptional(dataFormat);
	   }
	   
	/**
	 * Recursively flattens model groups that can be merged into their parent format
	 */
	public void removeRedundantModelGroups0(DataFormat dataFormat){

		log.debug("Removing redundant groups for " + dataFormat.getQualifiedName());
		for (int i = 0; i < dataFormat.getFieldCount(); i++) {
			DataField subField = dataFormat.getField(i);
			if(subField instanceof DataFieldSection) { 
				DataFieldSection sec = (DataFieldSection)subField;
				// Recursing before inspecting the section makes flattening bottom-up, so inner
				// groups are merged before their parent is judged.
				removeRedundantModelGroups0(sec.getSectionFormat());
				if(removeNonRepeatingModelGroup(sec)) {
					// The removed group's fields were moved in at index i. Stepping back makes the
					// loop re-examine the first moved field. For example, [A, G, B] with G holding
					// [x, y] becomes [A, x, y, B], and x is visited next.
					i--;
					continue;
				}
				if(flattenGroupWithSingleChild(sec)) {
					i--;
					continue;
				}
			}
		}
		// Once the children are processed, a format whose only child is a single group absorbs
		// that group.
		removeSingleNestedModel(dataFormat);
	   }

	private void fixAllFieldsOptionalGroup(DataFormat dataFormat) {
		// Reference formats are skipped, so neither they nor anything below them is changed.
		if( dataFormat.isReference()) {
			return;
		}
		for (int i = 0; i < dataFormat.getFieldCount(); i++) {
			   DataField fld = dataFormat.getField(i);

			   if(fld instanceof DataFieldSection) {
				   DataFieldSection sec = (DataFieldSection)fld;
				   DataFormat sectionFormat = sec.getSectionFormat();
				   fixAllFieldsOptionalGroup(sectionFormat);
				   // Recursing first means inner groups are adjusted before this one is tested. A
				   // required group whose fields are all optional, including an empty group, gets
				   // minOccurs 0.
				   if(isGroup(sectionFormat) && !sec.isOptional()) {
					   if(isAllFieldsOptional(sectionFormat)) {
						   sec.setMinOccurs(0);
					   }
				  }
			   }
		   }
	}

	/**
	 * Set all children of a group to optional if the group is choice
	 */
	private void makeChoiceFieldsOptional(DataFormat dataFormat) {
		if( dataFormat.isReference()) {
			return;
		}
		for (int i = 0; i < dataFormat.getFieldCount(); i++) {
			   DataField fld = dataFormat.getField(i);
			   
			   if(fld instanceof DataFieldSection) {
				   DataFieldSection sec = (DataFieldSection)fld;
				   DataFormat sectionFormat = sec.getSectionFormat();
				   makeChoiceFieldsOptional(sectionFormat);
			   }
		   }

		if(isChoice(dataFormat)) {
			isOneChildOptional(dataFormat);
			// A choice group with at least one optional child can be absent altogether, so its
			// owning section gets minOccurs 0.
			if(isGroup(dataFormat)) {
				makeChoiceGroupOptional(dataFormat);
			}
			// Only one branch of a choice appears, so with two or more children each becomes
			// optional; a single-child choice keeps its child's bounds.
			if(dataFormat.getFieldCount() > 1) {  //makeElementsOptional only if there is more than one field
				makeElementsOptional(dataFormat);
			}
		}
	}

	private void makeChoiceGroupOptional(DataFormat dataFormat) {
		boolean oneFieldOptional = isOneChildOptional(dataFormat);
		if(oneFieldOptional) {
			dataFormat.getParentSection().setMinOccurs(0);
		}
	}

	private boolean isOneChildOptional(DataFormat dataFormat) {
		boolean oneFieldOptional = false;
		for (int i = 0; i < dataFormat.getFieldCount(); i++) {
			DataField fld = dataFormat.getField(i);
			if(fld.isOptional()) {
				oneFieldOptional = true;
				break;
			}
		}
		return oneFieldOptional;
	}

	private boolean removeNonRepeatingModelGroup(DataFieldSection sec) {
		
		// Only groups with maxOccurs 1 are merged here; repeating groups stay as sections.
		if(isGroup(sec) && canFlattenGroup(sec) && sec.getMaxOccurs() == 1) {
			DataFormat parentFormat = sec.getParentFormat();	
			if(isSequence(parentFormat) && 
				isSequence(sec) && !isChoice(sec) && 
				 (isFlattenOptionalGroup() || sec.getMinOccurs() > 0) 
				 	) {
				int index = parentFormat.getFieldIndex(sec);
				log.debug("Removing SEQUENCE group " + sec.getQualifiedName());

				parentFormat.removeField(sec);
				DataFormat sectionFormat = sec.getSectionFormat();
				// The group could be absent, so its fields are made optional before moving;
				// otherwise they would become mandatory in the parent.
				if(sec.getMinOccurs()== 0) {
					OptionalGroupConstraint optionalGroupConstraint = new OptionalGroupConstraint();
					addFieldsToConstraint(sectionFormat, optionalGroupConstraint);
					makeElementsOptional(sectionFormat);
				}				
				// The fields are inserted at the group's old index, preserving document order.
				DataFormat.moveFields(sectionFormat, parentFormat, index);
				return true;
			}
			
			else if((isSequence(parentFormat) || isChoice(parentFormat)) && isChoice(sec) && isFlattenChoice()) {
				int index = parentFormat.getFieldIndex(sec);
				parentFormat.removeField(sec);
				DataFormat sectionFormat = sec.getSectionFormat();
				log.debug("Removing CHOICE group " + sec.getQualifiedName());
				ChoiceGroupConstraint choiceGroupConstraint = new ChoiceGroupConstraint();
				addFieldsToConstraint(sectionFormat, choiceGroupConstraint);
				makeElementsOptional(sectionFormat);
				if(sec.getMinOccurs()== 0) {
					OptionalGroupConstraint optionalGroupConstraint = new OptionalGroupConstraint();
					addFieldsToConstraint(sectionFormat, optionalGroupConstraint);
					makeElementsOptional(sectionFormat);				
				}				
				DataFormat.moveFields(sectionFormat, parentFormat, index);
				return true;
			}
		}
		return false;
	}

	private boolean isFlattenChoice() {
		return flattenChoice;
	}

	private boolean isFlattenOptionalGroup() {
		return flattenOptionalGroup;
	}

	private boolean flattenGroupWithSingleChild(DataFieldSection section) {
		if(isFlattenRepeatingGroupWithSingleChild() && isGroup(section) && canFlattenGroup(section)) {
				DataFormat sectionFormat = section.getSectionFormat();
				if(sectionFormat.getFieldCount() == 1) {
					DataFormat parentFormat = section.getParentFormat();
					int index = parentFormat.getFieldIndex(section);
					DataField onlyField = sectionFormat.getField(0);
					// A child with minOccurs above 1 leaves the group in place and returns false.
					if(onlyField.getMinOccurs() > 1) {
						return false;
					}
					// Pushes the group's bounds onto the child, which may replace a plain field
					// with a new section.
					onlyField = updateOccurences(onlyField, section.getMinOccurs(), section.getMaxOccurs());
					parentFormat.removeField(section);
					parentFormat.addField(onlyField, index);
					return true;					
				}
		}
		return false;
	}
	
	private void removeSingleNestedModel(DataFormat dataFormat){
		DataFieldSection sec = getOnlySubGroup(dataFormat);
		
			if(sec != null && isGroup(sec) && sec.getMaxOccurs() == 1 && canFlattenGroup(sec) && isSequence(dataFormat) &&
					(isFlattenOptionalGroup() || sec.getMinOccurs() > 0)
						) {
				log.debug("Removing SINGLE group " + sec.getQualifiedName());

				DataFormat sectionFormat = sec.getSectionFormat();
				if(sec.getMinOccurs() == 0) {
					makeElementsOptional(sectionFormat);
				}
				dataFormat.removeField(sec);
				// The group was the only field, so after its removal the format is empty and its
				// fields move in from index 0.
				DataFormat.moveFields(sectionFormat, dataFormat, dataFormat.getFieldCount());
				// The parent takes on the absorbed group's compositor; its own XMLType property is
				// left unchanged.
				dataFormat.setProperty(InternalMessageSchemaDataFormatConverter.XML_COMPOSITOR, sectionFormat.getProperty(InternalMessageSchemaDataFormatConverter.XML_COMPOSITOR));
			}
	}	
	
		/**
		 * Returns true for a format with no fields.
		 */
		boolean isAllFieldsOptional(DataFormat dataFormat) {
			for(int i = 0; i < dataFormat.getFieldCount(); i++) {
				if(!dataFormat.getField(i).isOptional()) {
					return false;
				}
			}
			return true;		
		}

		private void addFieldsToConstraint(DataFormat sectionFormat, GroupConstraint groupConstraint) {
			for(int i = 0; i < sectionFormat.getFieldCount(); i++) {
				DataField fld = sectionFormat.getField(i);
				// Each field's optional flag is captured before makeElementsOptional changes it,
				// so the constraint holds the original flags.
				groupConstraint.add(fld, fld.isOptional());
			}
		}		

		private void makeElementsOptional(DataFormat sectionFormat) {
			for (int i = 0; i < sectionFormat.getFieldCount(); i++) {
				DataField fld = sectionFormat.getField(i);
				updateMinOccurs(fld, 0);
			}
		}

	/**
	 * Wraps a field in a same-named section carrying the field's optional flag and maxOccurs 1.
	 * The section holds a required clone and replaces the field in its parent format. Callers then
	 * widen the section's bounds with mergeOccurences.
	 */
	public static DataFieldSection toSection(DataField fld) {
		   DataField xmlDataField =	fld;
		   log.info("Converitng " + fld.getQualifiedName() + " to section ");
		   DataFieldSection sec = fld.getParentFormat().createSection(fld.getName());
		   sec.setOptional(fld.isOptional());
		   sec.setMaxOccurs(1);
			DataField repreatingFld = (DataField)xmlDataField.clone();
		   	repreatingFld.setOptional(false);
		    sec.getSectionFormat().addField(repreatingFld);
			fld.getParentFormat().replaceField(fld, sec);
		   
		   return sec;
	   }
	   
	   /**
	    * A section has the bounds multiplied in. A plain field with maxOccurs above 1 or UNBOUNDED
	    * is first wrapped by toSection and then merged. Otherwise the field is only made optional
	    * when minOccurs is 0.
	    */
	   public static DataField updateOccurences(DataField fld, int minOccurs, int maxOccurs){
		   if(fld instanceof DataFieldSection) {
			   DataFieldSection sec = (DataFieldSection)fld;
			   mergeOccurences(sec, minOccurs, maxOccurs);
			   return sec;
		   }
		   // A plain field cannot carry repeat counts, so it is turned into a section first.
		   if((maxOccurs == DataFieldSection.UNBOUNDED || maxOccurs > 1)) { //if repeating field
			   fld = toSection(fld);
			   mergeOccurences((DataFieldSection)fld, minOccurs, maxOccurs);
			   return fld;
		   }
			if(minOccurs == 0) {
			   fld.setOptional(true);
			}
			return fld;		   
	   }
	   
	   /**
	    * Occurrences multiply. A section 2..3 inside a group 1..4 gives 2..12. UNBOUNDED on
	    * either side stays UNBOUNDED, and a min of 0 on either side gives 0.
	    */
	   public static void mergeOccurences(DataFieldSection sec, int minOccurs, int maxOccurs) {
			int newMinOccurs = sec.getMinOccurs() * minOccurs;
			int newMaxOccurs = sec.getMaxOccurs() == DataFieldSection.UNBOUNDED || maxOccurs == DataFieldSection.UNBOUNDED? DataFieldSection.UNBOUNDED : sec.getMaxOccurs() * maxOccurs;
			sec.setMinOccurs(newMinOccurs);
			sec.setMaxOccurs(newMaxOccurs);	   
	   }
	   
	   
		/**
		 * Only lowers bounds: a section's minOccurs is reduced to the given value when higher. A
		 * plain field is affected only when the value is 0, which makes it optional.
		 */
		protected DataField updateMinOccurs(DataField fld, int minOccurs) {
			if(fld instanceof DataFieldSection) {
				DataFieldSection sec = (DataFieldSection)fld;
				if(sec.getMinOccurs() > minOccurs) {
					sec.setMinOccurs(minOccurs);
				}
			}
			else {
				if(minOccurs == 0) {
					fld.setOptional(true);
				}
			}
			return fld;
		}
		

   
   /**
    * Records the fields of a removed group, each with its optional flag as it was. The two
    * subclasses add nothing and mark whether the group was optional or a choice.
    */
   static class GroupConstraint {
	   void add(DataField fld, boolean optional) {
		   fieldInfos.add(new FieldInfo(fld, optional));
	   }
	   
	   List fieldInfos = new ArrayList();
	   
	   static class FieldInfo {
		   DataField fld;
		   boolean optional;
	
		   public FieldInfo(DataField fld, boolean optional) {
			super();
			this.fld = fld;
			this.optional = optional;
		   }
	   }
}
	   static class OptionalGroupConstraint extends GroupConstraint {
	   
	   }

	   static class ChoiceGroupConstraint extends GroupConstraint{
			   
	   }



}
