/*
 * Normalized format that serves as a message structure and takes its message from its parent when
 * that parent is an IMessage. It keeps an XML target namespace and its own XPath namespace
 * manager. When it has no parent section, it names its root section after itself.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.design.xml.NamespaceManager;

public class MessageNormalizedFormat extends NormalizedFormat implements MessageStructure
{
	
    private String xmlTargetNamespace;
    
    NamespaceManager xpathNamespaceManager = new NamespaceManager();
    
    public MessageNormalizedFormat(String name)
    {
    	super(name);
    }
    
    /**
     * Falls back to the format's own name when there is no message parent. getContentName appends
     * "Format" to whichever name results.
     */
    public String getMessageName()
    {
        IMessage message = getMessage();
        if(message != null)
        	return message.getMessageName();
        else
        	return getName();
    }
    
    public NamespaceManager getXpathNamespaceManager()
    {
    	return xpathNamespaceManager;
    }
    
    public String getContentName()
    {
        return getMessageName() + "Format";
    }
    
    public IMessage getMessage()
    {
        IDesignElement parent = getParent();
        if(parent instanceof IMessage)
            return (IMessage)parent;
        return null;
    }
    
    public MessageNormalizedFormat getNormalizedFormat()
    {
        return this;
    }
    
    public void setXMLTargetNamespace(String XMLTargetNamespace)
    {
        this.xmlTargetNamespace = XMLTargetNamespace;
    }
    
    public String getXMLTargetNamespace()
    {
        return xmlTargetNamespace;
    }	
    
    @Override
    public void validate(ValidationMessageListener listener) 
    {
    	// Platform-specific checks on the root section run before the general validation, so
    	// getRootSection's renaming also happens first.
    	getRootSection().validatePlatformSpecificInfo(listener);
    	super.validate(listener);
    }
    
    @Override
    public DataFieldSection getRootSection() 
    {
    	DataFieldSection dataFieldSection = super.getRootSection();
    	if(getParentSection() == null)
    		dataFieldSection.setName(getName());
    	return dataFieldSection;
    }
}
