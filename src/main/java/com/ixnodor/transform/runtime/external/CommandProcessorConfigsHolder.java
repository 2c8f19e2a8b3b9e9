/*
 * Collects configuration items into per-kind lists and serves them through the
 * CommandProcessorConfiguration getters under the fixed name "dynamic". add sorts each item by its
 * runtime type, and the getters return the lists themselves, so callers see and can change the
 * held state directly.
 */
package com.ixnodor.transform.runtime.external;

import java.util.ArrayList;
import java.util.List;

public class CommandProcessorConfigsHolder implements CommandProcessorConfiguration {
    private List messageHandlerConfigs = new ArrayList();
    private List errorHandlerConfigs = new ArrayList();
    private List outputDefs = new ArrayList();
    private List inputDefs = new ArrayList();
    private List agentDefs = new ArrayList();
    private List messageIdentifierConfigs = new ArrayList();
    private List inputHandlers = new ArrayList();
    private List outputHandlers = new ArrayList();

    public String getName() {
        return "dynamic";
    }

    public List getProperties() {
        return new ArrayList();
    }

    public List getMessageHandlerConfigs() {
        return messageHandlerConfigs;
    }

    public List getErrorHandlerConfigs() {
        return errorHandlerConfigs;
    }

    public List getInputHandlerConfigs() {
        return inputHandlers;
    }

    public List getOutputHandlerConfigs() {
        return outputHandlers;
    }

    public List getOutputDefConfigs() {
        return outputDefs;
    }

    public List getInputDefConfigs() {
        return inputDefs;
    }

    public List getAgentConfigs() {
        return agentDefs;
    }

    public List getMessageIdentifierConfigs() {
        return messageIdentifierConfigs;
    }

    public String getConfigType() {
        return "CommandProcessorConfig";
    }

    public String toXML() {
        return CommandProcessorConfigurationImpl.toXML(this);
    }

    /**
     * Routes by the first instanceof test that matches, in the order written, so an item that is
     * an instance of more than one tested type lands only in the first matching list. An item
     * matching none of the tests is stored nowhere.
     */
    public void add(ConfigItem config) {
        if (config instanceof ErrorHandlerConfig) {
            errorHandlerConfigs.add(config);
        } else if (config instanceof OutputDefConfig) {
            outputDefs.add(config);
        } else if (config instanceof InputDefConfig) {
            inputDefs.add(config);
        } else if (config instanceof MessageIdentifierConfig) {
            messageIdentifierConfigs.add(config);
        } else if (config instanceof MessageHandlerConfig) {
            messageHandlerConfigs.add(config);
        } else if (config instanceof AgentConfig) {
            agentDefs.add(config);
        }
    }

    /**
     * Object.clone copies field references only, so the copy and the original share all eight
     * lists.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError("");
        }
    }
}
