/*
 * Builds XPath strings for design-time data fields. An absolute path is built bottom-up: the
 * field's name, given a prefix from the namespace manager and marked with @ for attributes or
 * replaced by text() for values, is appended to its enclosing section's path, and a root format
 * contributes the message name and optional sub-name. getXPath with a default field turns such a
 * path into one relative to that default, and toRelativeXPath does the same on plain strings.
 */
package com.ixnodor.transform.design.xml;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.FieldsFormat;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.MessageNormalizedFormat;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.xml.QName;

public class XPathDataFormatHelper
{
	public static final String XPATH_NAME_SEPARATOR = "/";
	public static final String DEFAULT_XPATH_FIELD_NAME = ".";
	private static final String PARENT_FIELD = "..";
	
	
	/**
	 * Gives only the field's own prefixed name, with no parent path or attribute marker; a null
	 * field gives ".".
	 */
	public static String getXPathName(DataField dataField, NamespaceManager namespaceManager)
	{
		if(dataField == null)
			return DEFAULT_XPATH_FIELD_NAME;
		
		String pName = dataField.getXPathName();
		String pNS = dataField.getXPathNamespace();
		String prefix = getPrefix(namespaceManager, pNS);
		String fullName = (prefix == null ? pName : prefix + ":" + pName);
		return fullName;
	}
	
	public static String getXPath(DataField selectedField, DataField defaultField, NamespaceManager namespaceManager)
	{
		// With no default field the selected field's absolute path is returned.
		if(defaultField != null)
		{
			if(defaultField == selectedField)
				return DEFAULT_XPATH_FIELD_NAME;
			
			if(defaultField instanceof DataFieldSection)
			{
				// check if selected is child field of default
				DataFieldSection dataFieldSection = (DataFieldSection) defaultField;
				// A field under a section default is expressed by stripping the section's own path
				// and the following slash; e.g. section /M/Order and field /M/Order/Id give "Id".
				if(selectedField.isAncestor(dataFieldSection.getSectionFormat()))
				{
					String defaultAliasName = getXPath(defaultField, namespaceManager);
					String selectFieldName = getXPath(selectedField, namespaceManager);
					if(selectFieldName.startsWith(defaultAliasName))
					{
						selectFieldName = selectFieldName.substring(defaultAliasName.length());
						if(selectFieldName.length() > 0)
							selectFieldName = selectFieldName.substring(1);
						else
							selectFieldName = DEFAULT_XPATH_FIELD_NAME;
						
						return selectFieldName;
					}
				}
			}

			// A section is measured from its own format and a plain field from the format it sits
			// in.
			DataFormat selFieldFormat;
			if(selectedField instanceof DataFieldSection)
			{
				selFieldFormat = ((DataFieldSection)selectedField).getSectionFormat();
			}
			else
			{
				selFieldFormat = selectedField.getParentFormat();
			}
			
			// get common ancestors
			DataFormat commonParent = DataFormat.getCommonAncestor(selFieldFormat, defaultField.getParentFormat());
			if(commonParent != null)
			{
				String selectFieldName = getXPath(selectedField, namespaceManager);
				String commonFieldName = getXPath(commonParent, namespaceManager);
				// Keeps the part of the selected path below the common ancestor's path, e.g. "/Id"
				// when that path is /M/Order and the field's is /M/Order/Id.
				String inFieldName = selectFieldName.substring(commonFieldName.length());
				// find levels to go up
				String outFieldName = "";
				DataFormat selectParentFormat = defaultField.getParentFormat();
				// Adds one ".." for the default's own format and one more per level until the
				// common ancestor is met, e.g. "../Id" when the default's parent format is that
				// ancestor; without a match the walk ends at the root.
				while(selectParentFormat != null)
				{
					if(outFieldName.length() > 0)
						outFieldName += XPATH_NAME_SEPARATOR;
					outFieldName += PARENT_FIELD;
					
					if(selectParentFormat == commonParent)
						break;
					
					selectParentFormat = selectParentFormat.getParentFormat();
				}
				selectFieldName = outFieldName + inFieldName;
				return selectFieldName;
			}
		}
		String fldName = getXPath(selectedField, namespaceManager);
		return fldName;
	}
	public static String getXPath(DataField dataField, NamespaceManager namespaceManager)
	{
		if(dataField == null)
			return XPATH_NAME_SEPARATOR;
		
		String pName = dataField.getXPathName();
		String pNS = dataField.getXPathNamespace();
		XMLFieldType xmlFieldType = dataField.getXMLNodeType();
		String prefix = getPrefix(namespaceManager, pNS);
		String fullName = (prefix == null ? pName : prefix + ":" + pName);
		if(xmlFieldType == XMLFieldType.ATTRIBUTE)
			fullName = "@" + fullName;
		else if(xmlFieldType == XMLFieldType.VALUE)
			fullName = "text()";
		DataFormat parentFormat = dataField.getParentFormat();
		if(parentFormat != null)
		{
            DataFieldSection sec = parentFormat.getParentSection();
			if(sec != null) {
				// A nested group contributes no step, so its path equals that of its enclosing
				// section.
				if (xmlFieldType == XMLFieldType.GROUP) {
					// not to include parent group name in case of nested group of fields
					return getXPath(sec, namespaceManager);
				}else {
					return getXPath(sec, namespaceManager) + XPATH_NAME_SEPARATOR + fullName;
				}
			}else {
				// A format with no enclosing section is a message root, giving an absolute path
				// such as /Msg/Sub/field when the root has a sub-name.
				DataFormat rootFormat = parentFormat;
				String prePath = getMessagePath(rootFormat, namespaceManager);
				return XPATH_NAME_SEPARATOR + prePath + XPATH_NAME_SEPARATOR + fullName;
			}
		}
		// A field with no parent format gives just its own name, without a leading slash.
		return fullName;
	}
	
	public static String getXPath(DataFormat dataFormat, NamespaceManager namespaceManager)
	{
        String commonFieldName;
		DataFieldSection parentSection = dataFormat.getParentSection();
		if(parentSection == null) // Root
		{
			commonFieldName = XPATH_NAME_SEPARATOR + getMessagePath(dataFormat, namespaceManager);
		}
		else
		{
			commonFieldName = getXPath(parentSection, namespaceManager);
		}
		return commonFieldName;
	}
	private static String getMessagePath(DataFormat rootFormat,
			NamespaceManager namespaceManager) {
		
		QName messageName = rootFormat.getMessageXPathName();
		String prefix = getPrefix(namespaceManager, messageName.getNamespaceURI());
		String mName = messageName.getLocalPart();
		String prefixMessageName = (prefix == null ? mName : prefix + ":" + mName);
		
		String prePath = prefixMessageName;
		
		QName messageSubName = rootFormat.getMessageSubXPathName();
		if (messageSubName != null) {
			prefix = getPrefix(namespaceManager, messageSubName.getNamespaceURI());
			String msName = messageSubName.getLocalPart();
			String prefixMessagSubName = (prefix == null ? msName : prefix + ":" + msName);
			prePath = prePath + XPATH_NAME_SEPARATOR  + prefixMessagSubName;
		}
		
		return prePath;
	}
	/**
	 * namespaceManager must be non-null. An unmapped non-empty namespace falls back to the prefix
	 * "ns1", while an unmapped empty namespace gives null, which callers read as no prefix.
	 */
	private static String getPrefix(NamespaceManager namespaceManager, String pNS)
	{
		String prefix = namespaceManager.getPrefix(pNS);
		if(!StringUtils.isEmpty(pNS) && prefix == null)
			prefix = "ns1";
		return prefix;
	}
	/**
	 * Takes the name from the format when it is a normalized message, otherwise from an enclosing
	 * FieldsFormat; null if neither applies.
	 */
	String getMessageName(DataFormat root)
	{
		String messageName = null;
		if(root instanceof MessageNormalizedFormat)
		{
			MessageNormalizedFormat messageNormalizedFormat = (MessageNormalizedFormat) root;
			messageName = messageNormalizedFormat.getMessageName();
		}
		else
		{
			IDesignElement designElement = root.getParent();
			if(designElement instanceof FieldsFormat)
			{
				FieldsFormat fieldsFormat = (FieldsFormat) designElement;
				messageName = fieldsFormat.getMessageName();
			}
		}
		return messageName;
	}
	
	/**
	 * Counts the leading steps both paths share by exact string match, emits one ".." per
	 * remaining default step, then appends the remaining field steps; identical paths give ".".
	 * E.g. /A/B/C/D against /A/E/F gives ../../B/C/D.
	 */
	public static String toRelativeXPath(String fieldXPath, String defaultXPath)
	{
		String[] fieldParts = StringUtils.split(fieldXPath, '/');
		String[] defaultParts = StringUtils.split(defaultXPath, '/');
		int i = 0;
		for(; i < fieldParts.length; ++i)
		{
			String fieldPart = fieldParts[i];
			if(defaultParts.length > i && fieldPart.equals(defaultParts[i]))
				continue;
			break;
		}
		StringBuffer relativePath = new StringBuffer();
		for(int j = defaultParts.length - 1; j >= i; --j)
		{
			if(relativePath.length() > 0)
				relativePath.append('/');
			relativePath.append("..");
		}
		for(int j = i; j < fieldParts.length; ++j)
		{
			if(relativePath.length() > 0)
				relativePath.append('/');
			relativePath.append(fieldParts[j]);
		}
		if(relativePath.length() == 0)
			relativePath.append(".");
		return relativePath.toString();
	}
	
    /**
     * <b>To unit-test</b>
     * @param args
     */
    public static void cmtmain (String[] args)
    {
    	// Expected results in order: B/C/D, ../../B/C/D, ../C/D and ".".
    	test("/A/B/C/D", "/A");
    	test("/A/B/C/D", "/A/E/F");
    	test("/A/B/C/D", "/A/B/F");
    	test("/A/B/C/D", "/A/B/C/D");
    }
    
    public static void test(String abs, String def)
    {
    	System.out.println("Path : " + abs);
    	System.out.println("Def  : " + def);
    	System.out.println("Rel  : " + toRelativeXPath(abs, def));
    	System.out.println("---------------------------------");
    }
}
