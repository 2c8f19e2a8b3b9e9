/*
 * Imports a TTMAKER XML tree into a DataFormat and writes a DataFormat back out as nested
 * fields/field XML. On import, read checks the root tag, clears the target format, and indexes
 * every GROUP and ITEM under NEWTREE by SimpleTypeName into per-category maps in the shared
 * categories field. It then looks up the root group and walks its Sequence components through
 * readDataFormat, which resolves each name through a CategoryChain that falls back to enclosing
 * categories. On export, writeNode emits namespace and platform information, then writeDataFormat,
 * which writes plain fields or recurses into sections.
 */
package com.ixnodor.transform.design.serial.mtt;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.FieldAttributes;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.MessageNormalizedFormat;
import com.ixnodor.transform.design.NormalizedFormat;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.xml.CommentXML;
import com.ixnodor.transform.design.serial.xml.DataFormatXML;
import com.ixnodor.transform.util.StringUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Imports a NormalizedFormat from a TTMAKER XML document.
 */
public class NormalizedFormatMTT extends DataFormatXML
{
	public static final String NORMALIZED_FORMAT_TAG = "normalizedformat";
	public static final String FIELDS_TAG_OLD = "nfields";
	public static final String FIELD_TAG_OLD = "nfield";

	public static final String FIELDS_TAG = "fields";
	public static final String FIELD_TAG = "field";

	/**
	 * Index of one category's elements keyed by SimpleTypeName; prepareMap puts a GROUP into both
	 * maps, so getItem can also return a group element.
	 */
	static class Category
	{
		String name;
		Category(String name)
		{
			this.name = name;
		}
		public String getName()
		{
			return name;
		}
		public Element getGroup(String rootTypeName)
		{
			return (Element) groupMap.get(rootTypeName);
		}
		
		public Element getItem(String rootTypeName)
		{
			return (Element) itemMap.get(rootTypeName);
		}
		Map groupMap = new HashMap();
		Map itemMap = new HashMap();
	}

	/**
	 * Non-static because its lookups read the enclosing instance's categories map, which read
	 * fills before any chain is built.
	 */
	class CategoryChain
	{
		String category;
		CategoryChain parent;

		CategoryChain(String category)
		{
			this.category  = category;
		}

		CategoryChain(String category, CategoryChain parent)
		{
			this.category  = category;
			this.parent = parent;
		}

		public String getCategory()
		{
			return category;
		}

		/**
		 * The innermost category comes first: a chain "Addr" with parent "BMF" gives "Addr BMF". A
		 * null category is concatenated as the text "null", so a chain built with no subgroup
		 * yields "null BMF".
		 */
		public String getQualifiedName()
		{
			return (parent == null ? category : category + " " + parent.getQualifiedName());
		}

		public String toString()
		{
			return getQualifiedName();
		}

		/**
		 * Tries the category keyed by this chain's full qualified name, then recurses to the
		 * parent chain. For example, "Addr BMF" is tried first, then "BMF". It returns null only
		 * when no level holds the type.
		 */
		public Element getItem(String typeName)
		{
			Category cat = (Category) categories.get(getQualifiedName());
			if (cat != null)
			{
				Element item = cat.getItem(typeName);
				if (item != null)
				{
					return item;
				}
			}
			if (parent != null)
			{
				return parent.getItem(typeName);
			}
			return null;
		}

		/**
		 * Same fallback as getItem but reads groupMap, so only GROUP elements match.
		 */
		public Element getGroup(String typeName)
		{
			Category cat = (Category) categories.get(getQualifiedName());
			if (cat != null)
			{
				Element item = cat.getGroup(typeName);
				if (item != null)
				{
					return item;
				}
			}
			if (parent != null)
			{
				return parent.getGroup(typeName);
			}
			return null;
		}
	}

	/**
	 * Category name to Category, filled by prepareMap during read and read by every CategoryChain
	 * lookup; entries from earlier read calls on the same instance stay in it.
	 */
	Map categories = new HashMap();

	/**
	 * Matches the root element name that read requires.
	 */
	public String getRootTag()
	{
		return "TTMAKER";
	}

	public void read(IDesignElement designElement, Element nd, SerializationContext cxt) throws SerialException
	{
		String  rootTypeName="BMF01_Message";
		String rootTypeCategory = "BMF";

		// The context properties "rootType" and "rootTypeCategory" replace the literal initial
		// values, so the context decides which group becomes the root.
		rootTypeName = cxt.getProperty("rootType");
		rootTypeCategory = cxt.getProperty("rootTypeCategory");
		read(designElement, nd, rootTypeName, rootTypeCategory, cxt);
	}

	public void read(IDesignElement designElement, Element nd, 
		String rootTypeName, String rootTypeCategory,
		SerializationContext cxt) throws SerialException
	{
		String rootName = "TTMAKER";
		String name = nd.getNodeName();

		// Any other root element is rejected before the target format is touched.
		if ((name == null) || (!name.equals(rootName)))
		{
			throw new SerialException(
				"Error importing from XML. Expected tag '"
					+ rootName
					+ "' found '"
					+ name
					+ "'");
		}

		DataFormat nf = (DataFormat) designElement;

		// Existing fields are dropped, so the import replaces the format's content rather than
		// appending to it.
		nf.removeAllFields();

		Element newTree = getSingleChildElement(nd, "NEWTREE");

		NodeList group= getChildElementsByTagName(newTree, "GROUP");

		// Groups are indexed before items; because groups also go into itemMap, an ITEM with the
		// same name in the same category then replaces the group there.
		prepareMap(group, "SimpleTypeName", true);

		NodeList items = getChildElementsByTagName(newTree, "ITEM");
		prepareMap(items, "SimpleTypeName", false);

		// If the category is absent, category is null and the next line throws
		// NullPointerException; if the group is absent, readDataFormat receives null.
		Category category = (Category)categories.get(rootTypeCategory);
		Element groupElm = category.getGroup(rootTypeName);

		// The root chain has no parent, so lookups from it search only the root category.
		CategoryChain categoryChain = new CategoryChain(rootTypeCategory);
		readDataFormat(nf, groupElm, categoryChain, cxt);
	}

	/**
	 * Groups take their category from CategoryOrGroupParent, and items take it from
	 * CategoryOrItemParent. A repeated type name in one category keeps the element indexed last.
	 */
	private void prepareMap(NodeList group, String by, boolean isGroup)
	{
		for (int i = 0; i < group.getLength(); i++)
		{
			Element elm = (Element) group.item(i);
			String typeName = elm.getAttribute(by);

			String categoryName;
			if (isGroup)
			{
				 categoryName = elm.getAttribute("CategoryOrGroupParent");
			}
			else
			{
				 categoryName = elm.getAttribute("CategoryOrItemParent");
			}

			Category category = getCategory(categoryName);

            if (isGroup) {
				category.groupMap.put(typeName, elm);
			}
			category.itemMap.put(typeName, elm);
		}
	}

	/**
	 * Creates and registers the Category the first time a name is seen, so callers never get null.
	 */
	private Category getCategory(String categoryOrItemParent)
	{
		Category category = (Category) categories.get(categoryOrItemParent);
		if (category == null)
		{
			category = new Category(categoryOrItemParent);
			categories.put(categoryOrItemParent, category);
		}
		return category;
	}

	/**
	 * Don't use this method
	 */
	public void readDataFormat(DataFormat nf, Element nd, SerializationContext cxt) throws SerialException
	{
	}

	/**
	 * Turns each SequenceComponent of nd into fields of nf, recursing into nested groups. If there
	 * is no Sequence, it prints a message and returns, leaving nf with whatever was already added.
	 */
	public void readDataFormat(DataFormat nf, Element nd, CategoryChain categoryChain, SerializationContext cxt) throws SerialException
	{
		boolean isNormalized = nf instanceof NormalizedFormat;
		Element sequenceElm = getSingleChildElement(nd, "Sequence");
		if (sequenceElm == null)
		{
			System.out.println("Missing seq elm ");
			return;
		}

		NodeList sequenceComponents = getChildElementsByTagName(sequenceElm, "SequenceComponent");
		for (int i=0; i < sequenceComponents.getLength(); i++)
		{
			Element elm = (Element)sequenceComponents.item(i);
			String relativeTypeName = getSingleChildElementValue(elm, "RelativeTypeName");
			Element range = getSingleChildElement(elm, "Range");

			String typeName = relativeTypeName;
			boolean isItem = false;
			boolean group = false;
			boolean filler = false;
			boolean pattern = false;
			// Only the flags chosen here matter, because typeName is recomputed below. " Group", "
			// Header" and any unmatched name count as groups. " Field", " Filler", " Fields" and "
			// FieldsX" count as items. " Patterns" and " Fillers" get the inline handling further
			// down.
			if (relativeTypeName.endsWith(" Group"))
			{
				typeName = StringUtils.leftStr(relativeTypeName, " Group");
				group = true;
			}
			else if (relativeTypeName.endsWith(" Field"))
			{
				typeName = StringUtils.leftStr(relativeTypeName, " Field");
				isItem = true;
			}
			else if (relativeTypeName.endsWith(" Filler"))
			{
				typeName = StringUtils.leftStr(relativeTypeName, " Filler");
				isItem = true;
			}
			else if (relativeTypeName.endsWith(" Patterns"))
			{
				typeName = StringUtils.leftStr(relativeTypeName, " Patterns");
				pattern = true;
			}
			else if (relativeTypeName.endsWith(" Header"))
			{
				typeName = StringUtils.leftStr(relativeTypeName, " Header");
				group = true;
			}
			else if (relativeTypeName.endsWith(" Fields"))
			{
				typeName = StringUtils.leftStr(relativeTypeName, " Fields");
				isItem = true;
			}
			else if (relativeTypeName.endsWith(" FieldsX"))
			{
				typeName = StringUtils.leftStr(relativeTypeName, " FieldsX");
				isItem = true;
			}
			else if (relativeTypeName.endsWith(" Fillers"))
			{
				typeName = StringUtils.leftStr(relativeTypeName, " Fillers");
				filler = true;
			}
			else
			{
				group = true;
			}
			// Text left of the space becomes the type name, and text right of it becomes subGroup,
			// the innermost category of the lookup chain. For "Addr Header", the type name is
			// "Addr" and the first category tried is "Header" plus the parent's name.
			typeName = StringUtils.leftStr(relativeTypeName, " ");
			String subGroup = null;
			// A name without a space keeps subGroup null, so the first lookup key starts with
			// "null" and resolution effectively falls back to the parent chain.
			if (relativeTypeName.indexOf(" ") != -1)
			{
				subGroup = StringUtils.rightStr(relativeTypeName, " ");
			}

			CategoryChain qualifiedCategoryChain = new CategoryChain(subGroup, categoryChain);
			
			// Items need a Range child whose Min and Max parse as integers; otherwise this branch
			// throws.
			if (isItem)
			{
				Element item = qualifiedCategoryChain.getItem(typeName);

				if (item != null)
				{
					String min = range.getAttribute("Min");
					String max = range.getAttribute("Max");
					int minOccurs = Integer.parseInt(min);
					int maxOccurs = Integer.parseInt(max);
					// A repeating item becomes a section holding one string field named "value".
					// For Min 0 and Max 5, this gives a section with minOccurs 0, maxOccurs 5 and
					// optional set. Min 1 and Max 1 gives a plain, non-optional string field.
					if (maxOccurs > 1)
					{
						DataFieldSection field = nf.createSection(typeName);
						DataFormat sectionFormat = field.getSectionFormat();

						sectionFormat.addField(
							sectionFormat.createField("value", DataTypeConstants.DESIGNER_STRING_TYPE));

						// The section is tagged with the type name and the full qualified category
						// so its origin in the TTMAKER tree is kept.
						createTypeInfo(field, typeName, qualifiedCategoryChain.getQualifiedName());

						nf.addField(field);
						field.setMinOccurs(minOccurs);
						field.setMaxOccurs(maxOccurs);

						if (minOccurs == 0)
						{
							field.setOptional(true);
						}
					}	
					else
					{
						DataField field = nf.createField(typeName, DataTypeConstants.DESIGNER_STRING_TYPE);
						createTypeInfo(field, typeName, qualifiedCategoryChain.getQualifiedName());

						nf.addField(field);

						if (minOccurs  == 0)
						{
							field.setOptional(true);
						}
					}
				}
				else
				{
					System.out.println("Missing item "+ typeName + " category = "+qualifiedCategoryChain);
				}
			}
			else if (group)
			{
				Element groupElm = qualifiedCategoryChain.getGroup(typeName);

				if (groupElm != null)
				{
					DataFieldSection section = nf.createSection(typeName);

					// A group's Range is optional; without it the section keeps its default
					// occurrence bounds.
					if (range != null)
					{
						String min = range.getAttribute("Min");
						String max = range.getAttribute("Max");
						section.setMinOccurs(Integer.parseInt(min));
						section.setMaxOccurs(Integer.parseInt(max));
					}

					createTypeInfo(section, typeName, qualifiedCategoryChain.getQualifiedName());

					nf.addField(section);
					readDataFormat(section.getSectionFormat(), groupElm, qualifiedCategoryChain, cxt);
				}
				else
				{
					System.out.println("Missing group "+ typeName + " category = "+qualifiedCategoryChain);
				}
			}
			else if (pattern)
			{
				Element groupElm = qualifiedCategoryChain.getGroup(typeName);

				if (groupElm != null)
				{
					readDataFormat(nf, groupElm, qualifiedCategoryChain, cxt);
				}
				else
				{
					Element item = qualifiedCategoryChain.getItem(typeName);
					if (item != null)
					{
						DataField field = nf.createField(typeName, DataTypeConstants.DESIGNER_STRING_TYPE);
						createTypeInfo(field, typeName, qualifiedCategoryChain.getQualifiedName());
						nf.addField(field);
					}
					else
					{

						System.out.println("Missing pattern "+ typeName + " category = "+qualifiedCategoryChain);
					}
				}
			}
			else if (filler)
			{
				Element groupElm = qualifiedCategoryChain.getGroup(typeName);

				if (groupElm != null)
				{
					readDataFormat(nf, groupElm, qualifiedCategoryChain, cxt);
				}
				else
				{
					Element item = qualifiedCategoryChain.getItem(typeName);
					if (item != null)
					{
						DataField field = nf.createField(typeName, DataTypeConstants.DESIGNER_STRING_TYPE);
						createTypeInfo(field, typeName, qualifiedCategoryChain.getQualifiedName());
						nf.addField(field);
					}
					else
					{
						System.out.println("Missing filler "+ typeName + " category = "+qualifiedCategoryChain);
					}
				}
			}
			else
			{
				DataField field = nf.createField(typeName, DataTypeConstants.DESIGNER_STRING_TYPE);
				nf.addField(field);
			}

		}
	}

	/**
	 * Tries the exact qualified name first. Then it tries the name with repeated words removed,
	 * then with "Group " removed, and then with "Category1 Message " removed, returning the first
	 * category found or null.
	 */
	Category getQualifiedCategory(CategoryChain qualifiedCategoryChain, String relativeTypeName)
	{
		String qualifiedCategory = qualifiedCategoryChain.getQualifiedName();

		Category category = (Category) categories.get(qualifiedCategory);

		if (category == null)
		{
			String noDuplQualifiedCategory = eliminateDuplicates(qualifiedCategory);
			category = (Category) categories.get(noDuplQualifiedCategory);
			if (category == null)
			{
				String simpleCat = StringUtils.replace(qualifiedCategory, "Group ", "");
				category = (Category) categories.get(simpleCat);
			}

			if (category == null)
			{
				String simpleCat = StringUtils.replace(qualifiedCategory, "Category1 Message ", "");
				if (!simpleCat.equals(qualifiedCategory))
				{
					System.out.println("Searching for category " + simpleCat);
				}
				category = (Category) categories.get(simpleCat);
			}
			if (category != null)
			{
				System.out.println("Using  category = "+category.getName() + "instead of "+qualifiedCategory+" for type "+relativeTypeName);
			}
		}
		return category;
	}

	/**
	 * Records the type name and qualified category under the same attribute names that prepareMap
	 * reads, so an imported field can be matched back to its TTMAKER element.
	 */
	private void createTypeInfo(DataField field, 
	String typeName, String category)
	{
		FieldAttributes fieldAttributes = field.getFieldAttributes();
		fieldAttributes.addAttribute("SimpleTypeName", typeName);
		fieldAttributes.addAttribute("CategoryOrItemParent", category);
	}

	/**
	 * Keeps only the last occurrence of each word, in original order. The list returned by
	 * Arrays.asList shares the splits array, so the reverse also reverses splits, and the loop
	 * walks the words from the end. For "A B C A", the walk sees A, C, B, A; it skips the second A
	 * and builds "B C A" by inserting at the front.
	 */
	private String eliminateDuplicates(String qualifiedCategory)
	{
		String[] splits = StringUtils.split(qualifiedCategory, " ");
		List list = Arrays.asList(splits);
		Collections.reverse(list);
		StringBuffer toRet = new StringBuffer();
		for (int i = 0; i < splits.length; i++)
		{
			String split = splits[i];
			if (!list.subList(0, i).contains(split))
			{
				if (toRet.length() > 0)
				{
					toRet.insert(0, " ");
				}
				toRet.insert(0, split);	
			}
		}
		return toRet.toString();
	}

	/**
	 * @see com.ixnodor.transform.design.serial.xml.DataFormatXML#readAdditionalFieldInfo(DataField, Element, SerializationContext)
	 */
	protected void readAdditionalFieldInfo(DataField nfld, Element fieldElm, SerializationContext cxt)
	{
	}

	/**
	 * @see com.ixnodor.transform.design.serial.xml.DataFormatXML#readAdditionalSectionInfo(DataFieldSection, Element, SerializationContext)
	 */
	protected void readAdditionalSectionInfo(DataFieldSection section, Element fieldElm, SerializationContext cxt)
		throws SerialException
	{
	}

	/**
	 * Uses "normalizedformat" as the root element.
	 */
	public StringBuffer writeNode(IDesignElement elm, SerializationContext cxt)
	{
		return writeNode(elm, NORMALIZED_FORMAT_TAG, cxt);
	}

	/**
	 * The element must be a MessageNormalizedFormat, or the cast throws ClassCastException. The
	 * target namespace, xpath namespaces and root platform info are written before the fields.
	 */
	public StringBuffer writeNode(IDesignElement elm, String rootName, SerializationContext cxt)
	{
		try
		{
			StringBuffer toRet = new StringBuffer();
			MessageNormalizedFormat nf = (MessageNormalizedFormat) elm;

			toRet.append(startTag(rootName));
			writeTargetNamespace(nf.getXMLTargetNamespace(), toRet);
			writeNamespacePrefixes(nf.getXpathNamespaceManager(), "xpath-namespaces", toRet, cxt);
			writePlatformInfo(nf.getRootSection(), toRet, cxt);

			writeDataFormat(nf, toRet, cxt);
			toRet.append(endTag(rootName));
			return toRet;
		}
		catch (RuntimeException e)
		{
			throw e;
		}
	}

	/**
	 * @see com.ixnodor.transform.design.serial.xml.DataFormatXML#writeDataFormat(com.ixnodor.transform.design.DataFormat, java.lang.StringBuffer, com.ixnodor.transform.design.serial.SerializationContext)
	 */
	public void writeDataFormat(DataFormat nf, StringBuffer toRet, SerializationContext cxt)
	{
		toRet.append(startTag(FIELDS_TAG));

		int fieldsCount = (nf).getFieldCountAvailable();
		for (int i = 0; i < fieldsCount; i++)
		{
			DataField fld = nf.getField(i);
			if (fld.isInherited())
			{
				continue;
			}
			if (fld instanceof DataFieldSection)
			{
				DataFieldSection sec = (DataFieldSection) fld;
				writeDataFieldSection(sec, toRet, true, cxt);
			}
			else
			{
				writeField(fld, toRet, cxt);
			}
		}
		toRet.append(endTag(FIELDS_TAG));
	}

	protected String getSectionXSDType()
	{
		return "InternalMessageSectionType";
	}

	protected String getFieldXSDType()
	{
		return "InternalMessageFieldType";
	}

	/**
	 * Empty optional values such as aliasname, detailed-name and description are omitted. Notnull
	 * is always written as the inverse of isNullable, and length is written only for the designer
	 * string type.
	 */
	public void writeField(DataField fld, StringBuffer toRet, SerializationContext cxt)
	{
		writeFieldTag(toRet);
		toRet.append(tagValue("name", fld.getName()));
		toRet.append(tagValue("type", fld.getType().toString()));

		toRet.append(tagValueIgnoreEmpty("aliasname", fld.getAliasName()));
		
		CommentXML.writeComment(this, fld.getComment(), toRet);
		
		toRet.append(tagCDATAValueIgnoreEmpty("detailed-name", fld.getDetailedName()));
		toRet.append(tagCDATAValueIgnoreEmpty("description", fld.getDescription()));

		// A default value is written only when it is non-null and non-empty.
		if ((fld.getDefaultValue() != null) && (!fld.getDefaultValue().equals("")))
		{
			toRet.append(tagValue("defaultvalue", fld.getDefaultValue()));
		}
		// Hidden appears only when true, so an absent tag means not hidden.
		if (fld.isHidden())
		{
			toRet.append(tagValue("hidden", fld.isHidden()));
		}

		{
			toRet.append(tagValue("notnull", !fld.isNullable()));
		}

		//
		// Write field syntax information
		//
		if (fld.getType().equals(DataTypeConstants.DESIGNER_STRING_TYPE))
		{
			toRet.append(tagValue("length", fld.getMaximumLength()));
		}
		
		writeAdditionalFieldInfo(fld, toRet, cxt);

		writePlatformInfo(fld, toRet, cxt);
		
		toRet.append(endTag(FIELD_TAG));
	}

	public void writeDataFieldSection(DataFieldSection sec, StringBuffer toRet, SerializationContext cxt)
	{
		// Always includes the nested format, matching what writeDataFormat passes.
		writeDataFieldSection(sec, toRet, true, cxt);
	}

	/**
	 * Unlike writeField, aliasname here is written whenever it is non-null, even when empty.
	 * Minoccurs and maxoccurs are always written.
	 */
	public void writeDataFieldSection(DataFieldSection sec, StringBuffer toRet, 
		boolean includeDataFormat, SerializationContext cxt)
	{
		writeSectionTag(toRet);
		toRet.append(tagValue("name", sec.getName()));
		toRet.append(tagValue("type", sec.getType().toString()));
		if (sec.getAliasName() != null)
		{
			toRet.append(tagValue("aliasname", sec.getAliasName()));
		}

		CommentXML.writeComment(this, sec.getComment(), toRet);

		toRet.append(tagCDATAValueIgnoreEmpty("detailed-name", sec.getDetailedName()));
		toRet.append(tagCDATAValueIgnoreEmpty("description", sec.getDescription()));

		toRet.append(tagValue("minoccurs", sec.getMinOccurs()));
		toRet.append(tagValue("maxoccurs", sec.getMaxOccurs()));

		writeAdditionalSectionInfo(sec, toRet, cxt);
		
		writePlatformInfo(sec, toRet, cxt);

		// Now write sub fields.
		if (includeDataFormat)
		{
			// The section's format must be a NormalizedFormat, or the cast throws.
			writeDataFormat(((NormalizedFormat) sec.getSectionFormat()), toRet, cxt);
		}
		toRet.append(endTag(FIELD_TAG));
	}

	/**
	 * Empty hook called before the platform info of each field, so a subclass can add extra tags
	 * there.
	 */
	protected void writeAdditionalFieldInfo(DataField fld, StringBuffer toRet, SerializationContext cxt)
	{
	}

	/**
	 * Empty hook called before a section's platform info and nested fields, so a subclass can add
	 * extra tags there.
	 */
	protected void writeAdditionalSectionInfo(DataFieldSection sec, StringBuffer toRet, SerializationContext cxt)
	{
	}
}
