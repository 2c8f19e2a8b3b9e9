/*
 * Holds a raw message handler's name, class name and property list, and compares them with another
 * configuration to decide whether the entry changed. It carries an already created
 * RawMessageHandler over from an older configuration through copyEntityFrom.
 */
package com.ixnodor.transform.runtime.external;

import com.ixnodor.transform.runtime.RawMessageHandler;

import java.util.List;

/**
* The MessageHandlerConfig class represents the configuration for unparsed message handlers.
* 
* 
*/
public class MessageHandlerConfig extends ConfigItem {
    private String name;
    private String className;
    private List props;
    private RawMessageHandler messageHandler;
    
    public MessageHandlerConfig(CommandProcessorConfigurationImpl commandProcessorConfig, String name, String className, List props) {
        super(commandProcessorConfig);
        this.name = name;
        this.className = className;
        this.props = props;
    }
    
    public Object clone(){
    	MessageHandlerConfig config = (MessageHandlerConfig)super.clone();
    	// Replaces the props reference copied by super.clone() with the result of the inherited
    	// clone(List) helper.
    	config.props = clone(this.props);
    	return config;
    }
    
    public String getName() {
        return name;
    }
    
    public boolean isModified(ConfigItem other) {
        // The cast throws ClassCastException unless other is a MessageHandlerConfig; the checks
        // stop at the first differing value, and messageHandler is not compared.
        MessageHandlerConfig otherConfig = (MessageHandlerConfig)other;
        if (isModified(getName(), otherConfig.getName())) return true;
        if (isModified(getClassName(), otherConfig.getClassName())) return true;
        if (isPropertiesModified(getProperties(), otherConfig.getProperties())) return true;
        return false;
    }
    
    public String getConfigType() {
        return "MessageHandler";
    }
    
    public String getClassName() {
        return className;
    }
    
    public List getProperties() {
        return props;
    }
    
    void setMessageHandler(RawMessageHandler messageHandler) {
        this.messageHandler = messageHandler;
    }
    
    RawMessageHandler getMessageHandler() {
        return messageHandler;
    }

	/* (non-Javadoc)
	 * @see com.ixnodor.transform.runtime.external.ConfigItem#copyEntityFrom(com.ixnodor.transform.runtime.external.ConfigItem)
	 */
	public void copyEntityFrom(ConfigItem oldConfig) {
		// Reuses the handler held by oldConfig instead of leaving this entry without one;
		// oldConfig must be a MessageHandlerConfig or the cast fails.
		messageHandler = ((MessageHandlerConfig)oldConfig).getMessageHandler();		
	}
}
