/*
 * Reduces an XML data-format tree in place by splicing out or collapsing group sections and then
 * relaxing occurrence bounds. removeRedundantModelGroups is the entry point:
 * removeRedundantModelGroups0 walks the tree depth-first, reducing each child section's own format
 * before deciding whether to splice that group into its parent or replace it by its sole field,
 * and finally collapses the group returned by getOnlySubGroup. Two later passes mark all-optional
 * groups as minOccurs 0 and relax choice compositors and their alternatives. The
 * ModelReductionOptions held by the instance gate which reductions run. Reference formats are
 * never descended into, and groups under a type-substitutable parent are not flattened.
 */
package com.ixnodor.transform.design.xml;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.util.ArrayList;
import java.util.List;

public class XMLModelSimplifier
{
	/**
	 * Logs under the serial.xsd category rather than this class's own package name.
	 */
	protected static Log log = LogFactory.getLog("com.ixnodor.transform.design.serial.xsd");
	/**
	 * Switches for named-group, optional-group, choice and single-child flattening; this class
	 * only reads them.
	 */
	ModelReductionOptions modelReductionOptions;
	
	public XMLModelSimplifier(ModelReductionOptions modelReductionOptions)
	{
		super();
		this.modelReductionOptions = modelReductionOptions;
	}
	
	/**
	 * The two marking passes run after all flattening, so they act on the final shape of the tree
	 * rather than on groups that are about to be spliced away.
	 */
	public void removeRedundantModelGroups(DataFormat format)
	{
		XMLDataFormat xmlDataFormat = (XMLDataFormat) format;
		removeRedundantModelGroups0(format);
		
		//at the end make sure all fields optional seq is also marked optional, so that its parent can flatten it
		fixAllFieldsOptionalGroup(xmlDataFormat);
		
		makeChoiceFieldsOptional(xmlDataFormat);
	}	
	
	/**
	 * Post-order: a child's format is reduced before the child itself is tested, so a group that
	 * shrinks to one field inside can then be replaced by that field here.
	 */
	public void removeRedundantModelGroups0(DataFormat format)
	{
		XMLDataFormat xmlDataFormat = (XMLDataFormat) format;
		
		if(xmlDataFormat.isReference())
			return;
			
		
		log.debug(new StringBuffer("Removing redundant groups for ").append(format.getQualifiedName()).toString());
		// getFieldCount is re-read on each pass because splicing and replacement change the field
		// list during the loop.
		for (int i = 0; i < format.getFieldCount(); i++)
		{
			XMLField subField = (XMLField) format.getField(i);
			if (subField instanceof XMLDataFieldSection)
			{
				XMLDataFieldSection sec = (XMLDataFieldSection) subField;
				removeRedundantModelGroups0(sec.getSectionFormat());
				if (removeNonRepeatingModelGroup(sec))
				{
					// The group's fields now start at index i, so stepping back makes the loop
					// re-examine position i; for example, a group at index 2 with three fields
					// leaves them at 2 to 4, and index 2 is checked next.
					i--;
				}
				else if (flattenGroupWithSingleChild(sec))
				{
					// The single child now sits at index i and is revisited, so it can be reduced
					// in turn.
					i--;
				}
			}
			
		}
		
		//ensure that there is not single group nesting
		removeSingleNestedModel(xmlDataFormat);		
	}	

	/**
	 * Children are handled first, so any change to a nested group is made before its parent group
	 * is tested. Only GROUP sections not already optional are changed; an empty group also gets
	 * minOccurs 0, since isAllFieldsOptional is true when there are no fields.
	 */
	private void fixAllFieldsOptionalGroup(XMLDataFormat xmlDataFormat)
	{
		if(xmlDataFormat.isReference())
			return;
			
		for(int i = 0; i < xmlDataFormat.getFieldCount(); i++)
		{
			DataField fld = xmlDataFormat.getField(i);
			if(fld instanceof DataFieldSection)
			{
				DataFieldSection sec = (DataFieldSection)fld;
				XMLDataFormat sectionFormat = (XMLDataFormat)sec.getSectionFormat();
				fixAllFieldsOptionalGroup(sectionFormat);
				if(sectionFormat.getXMLFieldType() == XMLFieldType.GROUP && !sec.isOptional())
				{
					if(isAllFieldsOptional(sectionFormat))
					{
						sec.setMinOccurs(0);
					}
				}
			}
		}
	}

	/**
	 * Also post-order, so nested choices are settled before the enclosing one is examined.
	 */
	private void makeChoiceFieldsOptional(XMLDataFormat xmlDataFormat)
	{
		if(xmlDataFormat.isReference())
			return;
			
		for(int i = 0; i < xmlDataFormat.getFieldCount(); i++)
		{
			DataField fld = xmlDataFormat.getField(i);
			if(fld instanceof DataFieldSection)
			{
				DataFieldSection sec = (DataFieldSection)fld;
				XMLDataFormat sectionFormat = (XMLDataFormat)sec.getSectionFormat();
				makeChoiceFieldsOptional(sectionFormat);
			}
		}		
		
		if(xmlDataFormat.getCompositor().isChoice())
		{
			// The optional child may be direct or inside a nested GROUP section; see
			// isOneChildOptional.
			if(isOneChildOptional(xmlDataFormat))
			{
				// A type-substitutable format keeps its compositor unchanged.
				if(!xmlDataFormat.isTypeSubsitutable())
				{
					xmlDataFormat.setCompositor(Compositor.OPTIONAL_CHOICE);
				}
			}
			
			// For a choice that is itself a group, the enclosing section is made optional as well.
			if(xmlDataFormat.getXMLFieldType() == XMLFieldType.GROUP)
			{
				makeChoiceGroupOptional(xmlDataFormat);
			}
			
			// With two or more alternatives only one appears in an instance, so each ELEMENT,
			// GROUP and ANY alternative gets minOccurs 0; a single-alternative choice keeps its
			// child's bounds.
			if(xmlDataFormat.getFieldCount() > 1)
			{
				makeElementsOptional(xmlDataFormat);
			}
		}
	}	

	/**
	 * Repeats the caller's test; when it holds, the enclosing section's minOccurs drops to 0 so
	 * the whole group may be absent.
	 */
	private void makeChoiceGroupOptional(XMLDataFormat xmlDataFormat)
	{
		boolean oneFieldOptional = isOneChildOptional(xmlDataFormat);
		if(oneFieldOptional)
		{
			xmlDataFormat.getParentSection().setMinOccurs(0);
		}
	}

	/**
	 * Stops at the first optional field, or at the first GROUP section whose own format yields
	 * true at any depth of group nesting; element sections are not searched. An empty format gives
	 * false.
	 */
	private boolean isOneChildOptional(XMLDataFormat xmlDataFormat)
	{
		boolean oneFieldOptional = false;
		for(int i = 0; i < xmlDataFormat.getFieldCount(); i++)
		{
			DataField fld = xmlDataFormat.getField(i);
			if(fld.isOptional())
			{
				oneFieldOptional = true;
				break;
			}
			
			if(fld instanceof XMLDataFieldSection)
			{
				XMLDataFieldSection sec = (XMLDataFieldSection)fld;
				if(sec.getXMLNodeType() == XMLFieldType.GROUP && isOneChildOptional((XMLDataFormat)sec.getSectionFormat()))
				{
					oneFieldOptional = true;
					break;
				}
			}
		}
		return oneFieldOptional;
	}	
	
	/**
	 * Sections that are references or are referenced are never flattened; unnamed groups always
	 * pass the option check, while named groups need isAllowNamedGroupFlattening.
	 */
	public boolean canFlattenGroup(XMLDataFieldSection sec)
	{
		if(sec.isReference() || sec.isReferenced())
			return false;
			
		if(!sec.isNamedGroup() || modelReductionOptions.isAllowNamedGroupFlattening())
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Only groups with maxOccurs exactly 1 qualify, because a repeating group needs its wrapper to
	 * carry the repetition. Returns true when the group was removed and its fields inserted where
	 * it stood in the parent.
	 */
	private boolean removeNonRepeatingModelGroup(XMLDataFieldSection sec)
	{
		if(sec.getXMLFieldType() != XMLFieldType.GROUP || !canFlattenGroup(sec))
			return false;

		if(sec.getMaxOccurs() == 1)
		{
			XMLDataFormat parentFormat = (XMLDataFormat)sec.getParentFormat();
			
			if(parentFormat.isTypeSubsitutable())
				return false;
			
			// Sequence inside sequence: a required group is always spliced, an optional one
			// (minOccurs 0) only when isFlattenOptionalGroup is set.
			if(parentFormat.getCompositor() == Compositor.SEQUENCE && sec.getCompositor() == Compositor.SEQUENCE)
			{
				if( modelReductionOptions.isFlattenOptionalGroup() || sec.getMinOccurs() > 0)
				{
					int index = parentFormat.getFieldIndex(sec);
			
					log.debug(new StringBuffer("Removing SEQUENCE group ").append(sec.getQualifiedName()).
						append(",").append(modelReductionOptions.isFlattenOptionalGroup()).
						append(",").append(sec.getMinOccurs()).toString());
					parentFormat.removeField(sec);
			
					DataFormat sectionFormat = sec.getSectionFormat();
					// Each field's original optional flag is recorded before makeElementsOptional
					// changes it, so every spliced field can be absent just as the whole group
					// could.
					if(sec.getMinOccurs() == 0)
					{
						OptionalGroupConstraint optionalGroupConstraint = new OptionalGroupConstraint();
						addFieldsToConstraint(sectionFormat, optionalGroupConstraint);
						makeElementsOptional(sectionFormat);	
					}
					
					DataFormat.moveFields(sectionFormat, parentFormat, index);
					return true;
				}
			}
			
			// A choice group inside a sequence or choice is spliced whenever choice flattening is
			// on, whatever its minOccurs.
			if((parentFormat.getCompositor() == Compositor.SEQUENCE || parentFormat.getCompositor().isChoice()) && 
					sec.getCompositor().isChoice() && modelReductionOptions.isFlattenChoice())
			{
				int index = parentFormat.getFieldIndex(sec);
				parentFormat.removeField(sec);
				DataFormat sectionFormat = sec.getSectionFormat();
				
				log.debug(new StringBuffer("Removing CHOICE group ").append(sec.getQualifiedName()).toString());
				
				ChoiceGroupConstraint choiceGroupConstraint = new ChoiceGroupConstraint(); 				
				addFieldsToConstraint(sectionFormat, choiceGroupConstraint);
				
				// Once the choice wrapper is gone the parent cannot say that only one alternative
				// appears, so every alternative becomes optional.
				makeElementsOptional(sectionFormat);
				
				// By this point the fields are already optional from the step above; the optional
				// constraint still records their flags.
				if(sec.getMinOccurs() == 0)
				{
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

	/**
	 * Replaces a GROUP section holding exactly one field by that field, folding the group's range
	 * into it via updateOccurences. Example: a 0..UNBOUNDED group around a plain element turns the
	 * element into a section; mergeOccurences then gives minOccurs = 1 or 0 times 0 = 0 and
	 * maxOccurs UNBOUNDED.
	 */
	private boolean flattenGroupWithSingleChild(XMLDataFieldSection section)
	{
		if(!modelReductionOptions.isFlattenRepeatingGroupWithSingleChild())
			return false;

		if(section.getXMLFieldType() == XMLFieldType.GROUP && canFlattenGroup(section))
		{
			DataFormat sectionFormat = section.getSectionFormat();
			if(sectionFormat.getFieldCount() == 1)
			{
				XMLDataFormat parentFormat = (XMLDataFormat)section.getParentFormat();
				
				if(parentFormat.isTypeSubsitutable())
					return false;
					
			
				int index = parentFormat.getFieldIndex(section);
			
			
				DataField onlyField = sectionFormat.getField(0);
				// A child with minOccurs above 1 keeps its group.
				if(onlyField.getMinOccurs() > 1)
					return false;
			
				onlyField = updateOccurences(onlyField, section.getMinOccurs(), section.getMaxOccurs());

				parentFormat.removeField(section);
			
				parentFormat.addField(onlyField, index);
				return true;
			
			}
		}
		return false;
	}
	
	/**
	 * Collapses the sub-group only when it is non-repeating, flattenable and this format is a
	 * sequence. Its fields are appended after any remaining fields and this format takes the
	 * group's compositor, so a sequence wrapping one choice group becomes a choice.
	 */
	private void removeSingleNestedModel(XMLDataFormat xmlDataFormat)
	{
		if(xmlDataFormat.isTypeSubsitutable())
		{
			return;
		}
		
		
		XMLDataFieldSection sec = xmlDataFormat.getOnlySubGroup();
		if(sec != null && sec.getXMLFieldType() == XMLFieldType.GROUP && 
					sec.getMaxOccurs() == 1 && canFlattenGroup(sec))
		{
			if(xmlDataFormat.getCompositor() == Compositor.SEQUENCE)
			{
				if( modelReductionOptions.isFlattenOptionalGroup() || sec.getMinOccurs() > 0)
				{
					log.debug(new StringBuffer("Removing SINGLE group ").append(sec.getQualifiedName()).toString());
					XMLDataFormat sectionFormat = (XMLDataFormat)sec.getSectionFormat();
					
					// The optional group's absence is carried over by making each of its ELEMENT,
					// GROUP and ANY fields optional.
					if(sec.getMinOccurs() == 0)
					{
						makeElementsOptional(sectionFormat);
					}
										
			
					xmlDataFormat.removeField(sec);
			
					DataFormat.moveFields(sectionFormat, xmlDataFormat, xmlDataFormat.getFieldCount());
			
						
					xmlDataFormat.setCompositor(sectionFormat.getCompositor());
				}
			}
		}
	}
	
	/**
	 * True for an empty format.
	 */
	boolean isAllFieldsOptional(XMLDataFormat xmlDataFormat)
	{
		for(int i = 0; i < xmlDataFormat.getFieldCount(); i++)
		{
			if(!xmlDataFormat.getField(i).isOptional())
				return false;
		}
		return true;
	}	

	/**
	 * Records each field with its optional flag as it is at call time; callers invoke this before
	 * makeElementsOptional.
	 */
	private void addFieldsToConstraint(DataFormat sectionFormat, GroupConstraint groupConstraint)
	{
		for(int i = 0; i < sectionFormat.getFieldCount(); i++)
		{
			XMLField fld = (XMLField)sectionFormat.getField(i);
			groupConstraint.add(fld, fld.isOptional());
		}
	}
	
	/**
	 * Only ELEMENT, GROUP and ANY fields are relaxed; fields of any other XMLFieldType, such as
	 * VALUE, keep their bounds.
	 */
	private void makeElementsOptional(DataFormat sectionFormat)
	{
		for(int i = 0; i < sectionFormat.getFieldCount(); i++)
		{
			XMLField fld = (XMLField)sectionFormat.getField(i);
			XMLFieldType xmlFieldType = fld.getXMLFieldType();
			if(xmlFieldType == XMLFieldType.ELEMENT || xmlFieldType == XMLFieldType.GROUP ||
							xmlFieldType == XMLFieldType.ANY)
			{
				updateMinOccurs((DataField)fld, 0);
			}
		}
	}

	/**
	 * Wraps a plain field in a new section with the same name, namespace, XML name and optional
	 * flag, whose format holds a clone of the field retyped VALUE and renamed Value; the section
	 * takes the field's place in the parent. maxOccurs starts at 1 so mergeOccurences can multiply
	 * it.
	 */
	public static DataFieldSection toSection(DataField fld)
	{
		XMLDataField xmlDataField = (XMLDataField)fld;
		log.info(new StringBuffer("Converting ").append(fld.getQualifiedName()).append(" to section ").toString());
		XMLDataFieldSection sec = (XMLDataFieldSection)fld.getParentFormat().createSection(fld.getName());
		sec.setNamespace(xmlDataField.getNamespace());
		sec.setXMLName(xmlDataField.getXMLName());
		sec.setOptional(fld.isOptional());
		sec.setMaxOccurs(1);
		
		XMLDataField repreatingFld = (XMLDataField)xmlDataField.clone();
		repreatingFld.setXMLFieldType(XMLFieldType.VALUE);
		repreatingFld.setName("Value");
		// Optionality now lives on the wrapping section, so the inner value is required.
		repreatingFld.setOptional(false);
		
		sec.getSectionFormat().addField(repreatingFld);

		fld.getParentFormat().replaceField(fld, sec);
		
		return sec;

	}

	/**
	 * A plain field can only express a range through its optional flag. When maxOccurs is above 1
	 * or UNBOUNDED, the field is first wrapped in a section. VALUE fields are never made optional.
	 */
	public static DataField updateOccurences(DataField fld, int minOccurs, int maxOccurs)
	{
		// A section carries its own range, so the outer range is merged into it directly.
		if(fld instanceof XMLDataFieldSection)
		{
			XMLDataFieldSection sec = (XMLDataFieldSection)fld;
			mergeOccurences(sec, minOccurs, maxOccurs);
			return sec;
		}
		else if(maxOccurs == DataFieldSection.UNBOUNDED || maxOccurs > 1)
		{
			XMLDataFieldSection sec = (XMLDataFieldSection)toSection(fld);
			mergeOccurences(sec, minOccurs, maxOccurs);
			return sec;
		}
		else
		{
			XMLDataField xmlDataField = (XMLDataField)fld;
			// With maxOccurs 0 or 1 only minOccurs 0 has an effect; a required outer range leaves
			// the field as it was.
			if(minOccurs == 0 && xmlDataField.getXMLFieldType() != XMLFieldType.VALUE)
			{
				xmlDataField.setOptional(true);
			}
			return fld;
		}
	}
	
	/**
	 * Occurrence ranges multiply, and UNBOUNDED wins over any bound. For example, a
	 * section of 2..3 inside a group of 0..4 becomes 0..12, and 1..-1 inside 1..2 becomes 1..-1.
	 * The products use plain int arithmetic.
	 */
	public static void mergeOccurences(XMLDataFieldSection sec, int minOccurs, int maxOccurs)
	{
		int newMinOccurs = sec.getMinOccurs() * minOccurs;
		int newMaxOccurs;
		if(sec.getMaxOccurs() == DataFieldSection.UNBOUNDED || maxOccurs == DataFieldSection.UNBOUNDED)
		{
			newMaxOccurs = DataFieldSection.UNBOUNDED;
		}
		else
		{
			newMaxOccurs = sec.getMaxOccurs() * maxOccurs;
		}
		
		sec.setMinOccurs(newMinOccurs);
		sec.setMaxOccurs(newMaxOccurs);
	}
	
	/**
	 * Only lowers: a section's minOccurs is reduced but never raised, and a plain field changes
	 * only when minOccurs is 0, becoming optional. Returns the same object.
	 */
	protected DataField updateMinOccurs(DataField fld, int minOccurs)
	{
		if(fld instanceof XMLDataFieldSection)
		{
			XMLDataFieldSection sec = (XMLDataFieldSection)fld;
			if(sec.getMinOccurs() > minOccurs)
			{
				sec.setMinOccurs(minOccurs);
			}
		}
		else 
		{
			if(minOccurs == 0)
			{
				fld.setOptional(true);
			}
		}
		return fld;
	}
	
	/**
	 * Collects fields together with the optional flag each had when added; the subclasses mark
	 * whether the source was an optional group or a choice group.
	 */
	static class GroupConstraint
	{
		void add(XMLField fld, boolean optional)
		{
			fieldInfos.add(new FieldInfo(fld, optional));
		}
		
		static class FieldInfo
		{
			XMLField fld;
			boolean optional;
			
			public FieldInfo(XMLField fld, boolean optional)
			{
				this.fld = fld;
				this.optional = optional;
			}
		}
		
		/**
		 * Insertion-ordered FieldInfo entries, declared as a raw List.
		 */
		List fieldInfos = new ArrayList();
	}
	static class OptionalGroupConstraint extends GroupConstraint
	{
		
	}
	
	static class ChoiceGroupConstraint extends GroupConstraint
	{
		
	}
}
