/*
 * Holds one agent's configuration (name, class name and property list) together with the Agent
 * running for it. A reload can then compare configs item by item and carry the running agent over
 * when nothing changed.
 */
package com.ixnodor.transform.runtime.external;

import java.util.List;

public class AgentConfig extends ConfigItem {
    public static final String AGENT = "Agent";

    private String name;
    private String agentClass;
    private List props;

    /**
     * The running agent for this config; isModified ignores it, and copyEntityFrom moves it to a
     * replacement config.
     */
    private Agent agent;

    public AgentConfig(CommandProcessorConfigurationImpl commandProcessorConfig, String name, String agentClass, List props) {
        super(commandProcessorConfig);
        this.name = name;
        this.agentClass = agentClass;
        this.props = props;
    }

    public Object clone() {
        AgentConfig agentConfig = (AgentConfig)super.clone();
        // Replaces the shallow copy's props reference with the result of the inherited clone(List)
        // helper.
        agentConfig.props = clone(props);
        return agentConfig;
    }

    public String getName() {
        return name;
    }

    public boolean isModified(ConfigItem other) {
        // The cast means passing a config of another type throws ClassCastException.
        AgentConfig otherConfig = (AgentConfig)other;

        if (isModified(getName(), otherConfig.getName())) {
            return true;
        }
        if (isModified(getClassName(), otherConfig.getClassName())) {
            return true;
        }
        if (isPropertiesModified(getProperties(), otherConfig.getProperties())) {
            return true;
        }

        return false;
    }

    public String getConfigType() {
        return AGENT;
    }

    public String getAgentClass() {
        return agentClass;
    }

    public String getClassName() {
        return agentClass;
    }

    public List getProperties() {
        return props;
    }

    void setAgent(Agent agent) {
        this.agent = agent;
    }

    Agent getAgent() {
        return agent;
    }

    public void copyEntityFrom(ConfigItem oldConfig) {
        // Used for unchanged items so the new config keeps the old running agent.
        this.agent = ((AgentConfig)oldConfig).getAgent();
    }
}
