/*
 * Read-only view of one command processor configuration: its name, properties, per-kind lists of
 * handler, definition, agent and identifier configs, a type key and an XML form.
 */
package com.ixnodor.transform.runtime.external;

import java.util.List;

public interface CommandProcessorConfiguration extends Config {
    /**
     * The type key returned by getConfigType in CommandProcessorConfigurationImpl.
     */
    public static final String COMMAND_PROCESSOR = "CommandProcessorConfig";

    public String getName();

    public List getProperties();

    public List getErrorHandlerConfigs();

    public List getInputHandlerConfigs();

    public List getOutputHandlerConfigs();

    public List getOutputDefConfigs();

    public List getInputDefConfigs();

    public List getAgentConfigs();

    public List getMessageHandlerConfigs();

    public List getMessageIdentifierConfigs();

    public String getConfigType();

    public String toXML();

}
