/*
 * Configuration entry for an input handler: it passes its name and class name to HandlerConfig and
 * narrows the instance that HandlerConfig.newInstance creates to InputHandler.
 */
package com.ixnodor.transform.runtime.external;

import com.ixnodor.transform.runtime.external.handler.InputHandler;

public class InputHandlerConfig extends HandlerConfig{
	
	public static final String INPUT_HANDLER = "InputHandlerConfig"; 

	InputHandlerConfig(CommandProcessorConfigurationImpl commandProcessorConfig,String name, String className){
		super(commandProcessorConfig,name, className);
	}
	
	/**
	 * The cast throws ClassCastException when the configured class does not implement
	 * InputHandler.
	 */
	public InputHandler newInputHandler() throws InstantiationException, IllegalAccessException, ClassNotFoundException{
		return (InputHandler)super.newInstance();
	}
	
	public String getConfigType() {
		return INPUT_HANDLER;
	}

}
