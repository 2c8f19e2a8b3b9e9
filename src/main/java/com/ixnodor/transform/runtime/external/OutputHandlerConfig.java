/*
 * Configuration for an output handler: it creates OutputHandler instances through
 * HandlerConfig.newInstance and adds an optional writer class name, which counts as a change when
 * it differs.
 */
package com.ixnodor.transform.runtime.external;

import com.ixnodor.transform.runtime.external.handler.OutputHandler;

/**
 * The OutputHandlerConfig class represents the configuration for output handler.
 */
public class OutputHandlerConfig extends HandlerConfig {

	public static final String OUTPUT_HANDLER = "OutputHandlerConfig";
	/**
	 * Not set by the constructor, so it stays null until setWriterClassName is called.
	 */
	String writerClassName;
	
	OutputHandlerConfig(CommandProcessorConfigurationImpl commandProcessorConfig,String name, String className) {
		super(commandProcessorConfig,name, className);
	}

	public OutputHandler newOutputHandler() throws InstantiationException, IllegalAccessException, ClassNotFoundException{
		return (OutputHandler)super.newInstance();
	}
	
	public String getConfigType() {
		return OUTPUT_HANDLER;
	}
	
	/**
	 * @return Returns the writerClassName.
	 */
	public String getWriterClassName() {
		return writerClassName;
	}
	/**
	 * @param writerClassName The writerClassName to set.
	 */
	public void setWriterClassName(String writerClassName) {
		this.writerClassName = writerClassName;
	}
	
	public boolean isModified(ConfigItem other) {
		// Checks the inherited HandlerConfig fields first; only when they match is the writer
		// class name compared.
		if (super.isModified(other))
			return true;
		OutputHandlerConfig otherConfig = (OutputHandlerConfig)other;
		if (isModified(getWriterClassName() , otherConfig.getWriterClassName())) return true;
		return false;
	}
}
