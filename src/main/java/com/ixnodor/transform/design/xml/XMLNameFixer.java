/*
 * Rewrites field names across an XML data-format tree and renumbers generated group sections. Each
 * pass over a format replaces '.', '[' and ']' in every field name with '_', and renames GROUP
 * sections whose name starts with "Group" to the nearest enclosing ELEMENT format's name plus
 * "Group" and a running number, then recurses into every section. The counter is threaded through
 * the recursion: it restarts at 0 under each non-group format and continues through nested group
 * formats.
 */
package com.ixnodor.transform.design.xml;

import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

public class XMLNameFixer
{
	protected static Log log = LogFactory.getLog("com.ixnodor.transform.design.serial.xsd");
	
	
	public static void fixNames(DataFormat format)
	{
		fixNames(format, 0);
	}
	
	/**
	 * Siblings are numbered before recursion. Example: an element format with two such groups
	 * names them <element>Group1 and <element>Group2, and a group inside the first becomes
	 * <element>Group3.
	 */
	public static int fixNames(DataFormat format, int startGroupIndex)
	{
		XMLDataFormat xmlDataFormat = (XMLDataFormat)format;
		
		if(xmlDataFormat.isReference())
		{
			return startGroupIndex;
		}
		
		boolean isGroup = xmlDataFormat.getXMLFieldType() == XMLFieldType.GROUP;
		int currentGroupIndex = isGroup ? startGroupIndex : 0;
		
		for (int i = 0; i < format.getFieldCount(); i++)
		{
			XMLField subField = (XMLField) format.getField(i);
			String name = subField.getName();
			if(!isValidDesignerName(name))
			{
				name = toValidDesigner(name);
				subField.setName(name);
			}
			
			if (subField instanceof XMLDataFieldSection)
			{
				XMLDataFieldSection sec = (XMLDataFieldSection) subField;
				if(sec.getXMLFieldType() == XMLFieldType.GROUP)
				{
					currentGroupIndex++;
					if(sec.getName().startsWith("Group"))
					{
						String parentElementName = getParentElementName(sec);

						String newName = new StringBuffer(parentElementName).append("Group").
																						append(currentGroupIndex).toString();
						sec.setName(newName);
						sec.setXMLName(newName);
					}
				}
			}
		}
		
		for (int i = 0; i < format.getFieldCount(); i++)
		{
			XMLField subField = (XMLField) format.getField(i);
			
			if (subField instanceof XMLDataFieldSection)
			{
				XMLDataFieldSection sec = (XMLDataFieldSection) subField;
				currentGroupIndex = fixNames(sec.getSectionFormat(), currentGroupIndex);
			}
		}		
				
		// A non-group format hands back the caller's counter unchanged, so its own numbering does
		// not leak outward.
		return isGroup ? currentGroupIndex : startGroupIndex;
	}

	/**
	 * Climbs through enclosing GROUP formats to the first ELEMENT format; if the chain of parent
	 * sections ends first, the result is empty and the new name is just Group plus the number.
	 */
	private static String getParentElementName(XMLDataFieldSection sec)
	{
		while(sec != null)
		{
			XMLDataFormat parentFormat = (XMLDataFormat)sec.getParentFormat();
			if(parentFormat.getXMLFieldType() == XMLFieldType.ELEMENT)
			{
				return parentFormat.getName();
			}
			sec = (XMLDataFieldSection)parentFormat.getParentSection();
		}
		
		return "";
	}
	
	private static String toValidDesigner(String name)
	{
		StringBuffer toRet = new StringBuffer();
		for(int i = 0; i < name.length(); i++)
		{
			char c = name.charAt(i);
			if(c == '.' || c == '[' || c == ']')
			{
				c = '_';
			}
			toRet.append(c);
		}
		return toRet.toString();
	}
	

	private static boolean isValidDesignerName(String name)
	{
		for(int i = 0; i < name.length(); i++)
		{
			char c = name.charAt(i);
			if(c == '.' || c == '[' || c == ']')
			{
				return false;
			}
		}
		return true;
	}
}
