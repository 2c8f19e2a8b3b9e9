package com.ixnodor.transform.runtime.external;

import com.ixnodor.transform.runtime.external.handler.InputOutputHandler;

import java.util.List;

/**
 * The InputDefConfig class represents InputDef element from the  XML configuration for Transformation 
 * Command Processor.
 * <pre> 
 *  <CommandProcessorConfig id="exampleProcessor">
 *    <InputDef>
 *      <InputHandler type="com.ixnodor.transform.runtime.external.handler.TextFileInputHandler" >
 *        <property name="fileName" value="input.txt" />
 *        <property name="fileMode" value="OnceProcess" />
 *     </InputHandler>
 *    </InputDef>
 *  </CommandProcessorConfig>
 * </pre>
 * 
 */
public class InputDefConfig extends DefConfig {
	
    public static final String INPUT_DEF = "InputDef";

	/**
	 * Creates the input definition configuration 
	 * @param id 	the input definition id.
	 * @param handlerType  the input handler type
	 * @param props the properties used by input handler
	 */
	public InputDefConfig(CommandProcessorConfigurationImpl commandProcessorConfig, String id, String handlerType, List props) {
		super(commandProcessorConfig,id, handlerType, props);
	}
	
	/**
	 * This wrapper, not the handler itself, is what copyEntityFrom passes on, so a reloaded config
	 * and the old one end up holding the same wrapper object.
	 */
	private HandlerWrapper handler = new HandlerWrapper(this);

	void setInputHandler(InputOutputHandler handler) {
		// This updates the shared wrapper in place, so anyone already holding getHandlerWrapper()
		// sees the new handler.
		this.handler.setHandler(handler);
	}

	public InputOutputHandler getInputHandler() {
		return handler.getHandler();
	}
	
	public HandlerWrapper getHandlerWrapper(){
		return handler;
	}
	
	public  String getConfigType(){
		return INPUT_DEF;
	}

	public void copyEntityFrom(ConfigItem oldConfig) {
		// The old config's wrapper is taken as is, so the running handler survives a reload.
		handler = ((InputDefConfig)oldConfig).handler;
	}
}
