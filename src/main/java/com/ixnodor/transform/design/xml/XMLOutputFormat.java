/*
 * Output-side XML message that lazily builds mapping rules from its own field format to the
 * internal message's normalized format, and delegates internal-message, display-name and child
 * lookups to InputOutputFormatSupport.
 */
package com.ixnodor.transform.design.xml;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.InputOutputFormatSupport;
import com.ixnodor.transform.design.InternalMessage;
import com.ixnodor.transform.design.MappingRules;
import com.ixnodor.transform.design.OutputFormat;
import com.ixnodor.transform.design.OutputMappingRules;

public class XMLOutputFormat extends XMLExternalMessage implements OutputFormat
{
	private MappingRules mappingRules;
	
	public XMLOutputFormat()
	{
	}

	
	/**
	 * Built on first call and cached; later changes to either format do not rebuild it.
	 */
	public MappingRules getMappingRules()
	{
		if (mappingRules  == null)
			mappingRules = new OutputMappingRules("Mapping Rules", getFieldsFormat(), getInternalMessage().getNormalizedFormat());
			
		return mappingRules;
	}
	
	public InternalMessage getInternalMessage()
	{
		return InputOutputFormatSupport.getInternalMessage(this);
	}
	
	public String getDisplayName()
	{
		return InputOutputFormatSupport.getDisplayName(this);
	}
	
	/**
	 * A fixed count of three, independent of content; getChild resolves each index through
	 * InputOutputFormatSupport.
	 */
	public int getChildCount()
	{
		return 3;
	}
	
	public IDesignElement getChild(int index)
	{
		return InputOutputFormatSupport.getChild(this, index);
	}

	private static final long serialVersionUID = -8011129532704668734L;
}
