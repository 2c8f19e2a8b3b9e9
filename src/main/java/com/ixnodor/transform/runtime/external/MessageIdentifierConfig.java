/*
 * Describes one message identifier by name, class name and properties. It loads the named class
 * once at construction and creates a fresh MessageIdentifier from it on each newMessageIdentifier
 * call. isModified compares name, class name and properties against another configuration.
 */
package com.ixnodor.transform.runtime.external;

import com.ixnodor.transform.runtime.MessageIdentifier;

import java.util.List;

/**
 * The MessageIdentifierConfig class represents the configuration for a message identifier.
 * 
 *
 */
public class MessageIdentifierConfig extends ConfigItem {
	
	public static final String MESSAGE_IDENTIFIER = "MessageIdentifier";

	String name;
	String className;
	private List props;
	Class cls;
	
	MessageIdentifierConfig(CommandProcessorConfigurationImpl commandProcessorConfig,String name, String className,List props) 
	throws ClassNotFoundException{
		super(commandProcessorConfig);
		this.name = name;
		this.className = className;
		this.props = props;
		// Loading here makes an unknown class name fail construction with ClassNotFoundException,
		// rather than failing later when an instance is created.
		cls = loadClass(className);
	}

	public Object clone(){
    	MessageIdentifierConfig config = (MessageIdentifierConfig)super.clone();
    	config.props = clone(this.props);
    	return config;
    }

	
	public MessageIdentifier newMessageIdentifier() throws InstantiationException,IllegalAccessException {
		// Throws ClassCastException when the loaded class does not implement MessageIdentifier.
		return (MessageIdentifier)newInstance();
	}
	
	public List getProperties() {
		return props;
	}

	

	public String getName() {
		return name;
	}
	
	public String getClassName() {
		return className;	
	}

	public boolean isModified(ConfigItem other) {
		// Stops at the first differing value; cls is not compared, so only the class name decides
		// whether the class changed.
		MessageIdentifierConfig otherConfig = (MessageIdentifierConfig)other;
		if (isModified(getName(), otherConfig.getName())) return true;
		if (isModified(getClassName(), otherConfig.getClassName())) return true;
		if (isPropertiesModified(getProperties(), otherConfig.getProperties())) return true;
		return false;
	}


	public String getConfigType() {
		return MESSAGE_IDENTIFIER;
	}
	
	public Class getHandlerClass() {
		return cls;
	}
	
	public String toString(){
		return name;
	}

	public Object newInstance() throws InstantiationException, IllegalAccessException {
		// Class.newInstance needs an accessible no-argument constructor; otherwise it throws
		// InstantiationException or IllegalAccessException.
		return cls.newInstance();
	}

	/* (non-Javadoc)
	 * @see com.ixnodor.transform.runtime.external.ConfigItem#copyEntityFrom(com.ixnodor.transform.runtime.external.ConfigItem)
	 */
	public void copyEntityFrom(ConfigItem oldConfig) {
		
	}
}
