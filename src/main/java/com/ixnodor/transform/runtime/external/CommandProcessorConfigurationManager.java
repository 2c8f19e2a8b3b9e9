/*
 * Extends the read-only configuration view with factory methods that build empty error handler,
 * input and output handler, input and output definition and agent configs, plus create, which
 * picks one of them by a type key.
 */
package com.ixnodor.transform.runtime.external;

import java.util.List;

public interface CommandProcessorConfigurationManager extends CommandProcessorConfiguration {
    public String getName();

    public List getErrorHandlerConfigs();

    /**
     * In CommandProcessorConfigurationImpl an unknown key returns null instead of a config.
     */
    public Config create(String type);

    public ErrorHandlerConfig createErrorHandlerConfig();

    public List getInputHandlerConfigs();

    public InputHandlerConfig createInputHandlerConfig();

    public List getOutputHandlerConfigs();

    public OutputHandlerConfig createOutputHandlerConfig();

    public List getOutputDefConfigs();

    public OutputDefConfig createOutputDefConfig();

    public List getInputDefConfigs();

    public InputDefConfig createInputDefConfig();

    public List getAgentConfigs();

    public AgentConfig createAgentConfig();

    public List getMessageHandlerConfigs();

    public List getMessageIdentifierConfigs();
}
