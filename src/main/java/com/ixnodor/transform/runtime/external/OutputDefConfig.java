package com.ixnodor.transform.runtime.external;

import com.ixnodor.transform.runtime.external.handler.InputOutputHandler;

import java.util.List;

/**
 * The OutputDefConfig class represents the OutputDef configuration
 * 
 *
 */
public class OutputDefConfig extends DefConfig {
	
	public static final String OUTPUT_DEF = "OutputDef";

	/**
	 * Creates the output definition configuration 
	 * @param id 	the output definition id.
	 * @param handlerType  the output handler type
	 * @param props the properties used by output handler
	 */
	
	public OutputDefConfig(CommandProcessorConfigurationImpl commandProcessorConfig,String id, String handlerType, List props){
		super(commandProcessorConfig,id, handlerType, props);
	}
	
	
	/**
	 * copyEntityFrom passes this wrapper on, so a reloaded config shares it with the old one.
	 */
	private HandlerWrapper handler = new HandlerWrapper(this);

	void setOutputHandler(InputOutputHandler handler) {
		// This updates the shared wrapper in place, so holders of getHandlerWrapper() see the new
		// handler.
		this.handler.setHandler(handler);
	}

	public InputOutputHandler getOutputHandler() {
		return handler.getHandler();
	}
	
	public HandlerWrapper getHandlerWrapper(){
		return handler;
	}
	
	public  String getConfigType(){
		return OUTPUT_DEF;
	}

	/* (non-Javadoc)
	 * @see com.ixnodor.transform.runtime.external.ConfigItem#copyEntityFrom(com.ixnodor.transform.runtime.external.ConfigItem)
	 */
	public void copyEntityFrom(ConfigItem oldConfig) {
		// Keeps the old config's wrapper, so the running handler survives a reload.
		handler = ((OutputDefConfig)oldConfig).handler;		
	}
}
