/*
 * Holds one named command processor configuration: its source details, property list, and ordered
 * lists of agents, message handlers, error handlers, input and output handlers, input and output
 * definitions and message identifiers. Items arrive through the add methods or are built empty by
 * the create factories, which pass this object as the first constructor argument; name lookups
 * scan the lists. resolveProperties expands property values against this configuration's own
 * properties, compare diffs two configurations list by list into ChangeInfo records, and the
 * static toXML serializes any configuration.
 */
package com.ixnodor.transform.runtime.external;

import com.ixnodor.transform.runtime.external.handler.ErrorHandler;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class CommandProcessorConfigurationImpl implements CommandProcessorConfigurationManager, Cloneable2, Serializable {
    private static final long serialVersionUID = 1L;
    static Log log = LogFactory.getLog("com.ixnodor.transform.runtime.external");

    String name;
    String source;
    String sourceType;
    String sourceMarker;
    /**
     * Each list keeps insertion order; the name lookups and checkDuplicate stop at the first entry
     * whose name matches.
     */
    List agentDefs = new ArrayList();
    List messageHandlersConfigs = new ArrayList();
    List errorHandlersConfigs = new ArrayList();
    List inputHandlers = new ArrayList();
    List outputHandlers = new ArrayList();
    List inputDefs = new ArrayList();
    List outputDefs = new ArrayList();
    List messageIdentifiers = new ArrayList();
    /**
     * The table resolveProperties resolves against; setProperties stores the caller's list
     * reference itself rather than a copy.
     */
    private List cpProperties = new ArrayList();
    private String defaultErrorHandlerName;
    /**
     * Transient, so serialization does not write it and a deserialized instance holds null here
     * until setDefaultErrorHandler is called; clone copies the reference as is.
     */
    private transient ErrorHandler defaultErrorHandler;

    /**
     * After Object.clone every list field still points at the original's lists, so each is
     * reassigned. Handler, definition and identifier lists go through ConfigItem.cloneConfig,
     * which also receives the new copy; agents and properties go through ConfigItem.clone without
     * it. The name, source fields and both default error handler fields stay plain reference
     * copies.
     */
    public Object clone() {
        CommandProcessorConfigurationImpl clonedCommandProcessorConfig = null;
        try {
            clonedCommandProcessorConfig = (CommandProcessorConfigurationImpl) super.clone();
        } catch (CloneNotSupportedException cne) {
            throw new InternalError("");
        }

        clonedCommandProcessorConfig.agentDefs = ConfigItem.clone(agentDefs);
        clonedCommandProcessorConfig.messageHandlersConfigs = ConfigItem.cloneConfig(messageHandlersConfigs, clonedCommandProcessorConfig);
        clonedCommandProcessorConfig.errorHandlersConfigs = ConfigItem.cloneConfig(errorHandlersConfigs, clonedCommandProcessorConfig);
        clonedCommandProcessorConfig.inputHandlers = ConfigItem.cloneConfig(inputHandlers, clonedCommandProcessorConfig);
        clonedCommandProcessorConfig.outputHandlers = ConfigItem.cloneConfig(outputHandlers, clonedCommandProcessorConfig);
        clonedCommandProcessorConfig.inputDefs = ConfigItem.cloneConfig(inputDefs, clonedCommandProcessorConfig);
        clonedCommandProcessorConfig.outputDefs = ConfigItem.cloneConfig(outputDefs, clonedCommandProcessorConfig);
        clonedCommandProcessorConfig.messageIdentifiers = ConfigItem.cloneConfig(messageIdentifiers, clonedCommandProcessorConfig);
        clonedCommandProcessorConfig.cpProperties = ConfigItem.clone(cpProperties);

        return clonedCommandProcessorConfig;
    }

    /**
     * Sets the name only while it is still null, so the first non-null file wins: setFile("a")
     * then setFile("b") leaves the name "a".
     */
    public void setFile(String file) {
        if (name == null) {
            name = file;
        }
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getSourceMarker() {
        return sourceMarker;
    }

    public void setSourceMarker(String sourceMarker) {
        this.sourceMarker = sourceMarker;
    }

    public void addMessageIdentifier(MessageIdentifierConfig messageIdentifier) {
        messageIdentifiers.add(messageIdentifier);
    }

    public void addAgentDef(AgentConfig agentConfig) {
        checkDuplicate("Agent", agentDefs, agentConfig);
        agentDefs.add(agentConfig);
    }

    /**
     * Scans defs for the first item whose name equals the new item's name; on a hit it logs
     * through logDuplicate and returns true, otherwise false. Each stored item's name must be
     * non-null because equals is called on it.
     */
    private boolean checkDuplicate(String type, List defs, ConfigItem toAddConfig) {
        for (int i = 0; i < defs.size(); i++) {
            ConfigItem config = (ConfigItem) defs.get(i);
            if (config.getName().equals(toAddConfig.getName())) {
                logDuplicate(type, config.getName());
                return true;
            }
        }
        return false;
    }

    public void addMessageHandlerConfig(MessageHandlerConfig messageHandlerConfig) {
        messageHandlersConfigs.add(messageHandlerConfig);
    }

    public void addErrorHandlerConfig(ErrorHandlerConfig errorHandlerConfig) {
        errorHandlersConfigs.add(errorHandlerConfig);
    }

    void addInputHandler(InputHandlerConfig handler) {
        checkDuplicate("Input", inputHandlers, handler);
        inputHandlers.add(handler);
    }

    public List getInputHandlerConfigs() {
        return inputHandlers;
    }

    /**
     * Returns a new empty input handler config built with this configuration; this method itself
     * does not put it into inputHandlers.
     */
    public InputHandlerConfig createInputHandlerConfig() {
        return new InputHandlerConfig(this, "", "");
    }

    public List getOutputHandlerConfigs() {
        return outputHandlers;
    }

    public OutputHandlerConfig createOutputHandlerConfig() {
        return new OutputHandlerConfig(this, "", "");
    }

    List getMessageIdentifiers() {
        return messageIdentifiers;
    }

    /**
     * For type "Agent" and name "x" the logged text reads: Duplicate Agent handler 'x'. Second and
     * subsequent definitions are ignored.
     */
    private void logDuplicate(String type, String name) {
        log.error(new StringBuffer("Duplicate ").append(type).append(" handler '").append(name)
                .append("'. Second and subsequent definitions are ignored").toString());
    }

    void addOutputHandler(OutputHandlerConfig handler) {
        checkDuplicate("Output", outputHandlers, handler);
        outputHandlers.add(handler);

    }

    void addInputDef(InputDefConfig def) {
        inputDefs.add(def);
    }

    void addOutputDef(OutputDefConfig def) {
        outputDefs.add(def);
    }

    public List getInputDefConfigs() {
        return inputDefs;
    }

    public InputDefConfig createInputDefConfig() {
        return new InputDefConfig(this, "", "", new ArrayList());
    }

    public List getOutputDefConfigs() {
        return outputDefs;
    }

    public OutputDefConfig createOutputDefConfig() {
        return new OutputDefConfig(this, "", "", new ArrayList());
    }

    /**
     * Linear scan returning the first output handler whose name equals the argument, or null when
     * none does; a null argument matches nothing, since equals is called on the stored name.
     */
    OutputHandlerConfig getOutputHandlerConfig(String name) {
        for (int i = 0; i < outputHandlers.size(); i++) {
            HandlerConfig handlerConfig = (HandlerConfig) outputHandlers.get(i);
            if (handlerConfig.getName().equals(name)) {
                return (OutputHandlerConfig) handlerConfig;
            }
        }
        return null;
    }

    /**
     * Dispatches on the exact type string: "InputHandlerConfig" and "OutputHandlerConfig" search
     * the matching list, any other value returns null. A null configType throws
     * NullPointerException.
     */
    HandlerConfig getHandlerConfig(String name, String configType) {
        if (configType.equals("InputHandlerConfig")) {
            return getInputHandlerConfig(name);
        } else if (configType.equals("OutputHandlerConfig")) {
            return getOutputHandlerConfig(name);
        }
        return null;
    }

    InputHandlerConfig getInputHandlerConfig(String name) {
        for (int i = 0; i < inputHandlers.size(); i++) {
            HandlerConfig handlerConfig = (HandlerConfig) inputHandlers.get(i);
            if (handlerConfig.getName().equals(name)) {
                return (InputHandlerConfig) handlerConfig;
            }
        }
        return null;
    }

    /**
     * First message identifier with the given name, or null when none matches.
     */
    public MessageIdentifierConfig getMessageIdentifierConfig(String name) {
        for (int i = 0; i < messageIdentifiers.size(); i++) {
            MessageIdentifierConfig handlerConfig = (MessageIdentifierConfig) messageIdentifiers.get(i);
            if (handlerConfig.getName().equals(name)) {
                return handlerConfig;
            }
        }
        return null;
    }

    /**
     * Each PropertyConfig value is passed through ConfigReader.resolveValue with this
     * configuration's own properties as the lookup table, and the result is stored under the
     * property's name. A null list gives null rather than an empty Properties; an empty list gives
     * an empty one. Properties rejects null keys and values, so a null name or resolved value
     * throws NullPointerException.
     */
    public Properties resolveProperties(List props) {
        if (props == null) {
            return null;
        }
        Properties newProps = new Properties();
        // Converted once before the loop and shared by every property resolved in this call.
        Properties cpProps = PropertyConfig.asProperties(getProperties());
        for (int i = 0; i < props.size(); i++) {
            PropertyConfig propertyConfig = (PropertyConfig) props.get(i);
            String value = propertyConfig.getValue();
            value = ConfigReader.resolveValue(value, cpProps);
            newProps.put(propertyConfig.getName(), value);
        }
        return newProps;
    }

    public void setProperties(List cpProperties) {
        this.cpProperties = cpProperties;
    }


    public List getProperties() {
        return cpProperties;
    }

    public List getAgentConfigs() {
        return agentDefs;
    }

    public AgentConfig createAgentConfig() {
        return new AgentConfig(this, "", "", new ArrayList());
    }

    public List getMessageIdentifierConfigs() {
        return messageIdentifiers;
    }

    public String getConfigType() {
        return COMMAND_PROCESSOR;
    }

    public String toXML() {
        return toXML(this);
    }

    public String getName() {
        return name;
    }

    public List getMessageHandlerConfigs() {
        return messageHandlersConfigs;
    }

    public List getErrorHandlerConfigs() {
        return errorHandlersConfigs;
    }

    /**
     * Maps a type key to a fresh empty config from the matching factory. Keys are compared
     * exactly, so "agent" or any unknown key returns null, and a null key throws
     * NullPointerException.
     */
    public Config create(String type) {
        if (type.equals("Property_CONFIG")) {
            return new PropertyConfig("", "");
        } else if (type.equals("ErrorHandler")) {
            return createErrorHandlerConfig();
        } else if (type.equals("InputHandlerConfig")) {
            return createInputHandlerConfig();
        } else if (type.equals("OutputHandlerConfig")) {
            return createOutputHandlerConfig();
        } else if (type.equals("OutputDef")) {
            return createOutputDefConfig();
        } else if (type.equals("InputDef")) {
            return createInputDefConfig();
        } else if (type.equals("Agent")) {
            return createAgentConfig();
        }
        return null;
    }

    public ErrorHandlerConfig createErrorHandlerConfig() {
        return new ErrorHandlerConfig(this, "", "", new ArrayList());
    }

    public void setDefaultErrorHandlerName(String defaultHandlerName) {
        this.defaultErrorHandlerName = defaultHandlerName;
    }

    public String getDefaultErrorHandlerName() {
        return defaultErrorHandlerName;
    }

    public ErrorHandler getDefaultErrorHandler() {
        return defaultErrorHandler;
    }

    public void setDefaultErrorHandler(ErrorHandler defaultErrorHandler) {
        this.defaultErrorHandler = defaultErrorHandler;
    }

    /**
     * Treats this object as the old side and the argument as the new side. Records come grouped by
     * list in the order of the calls below; within a group they follow this object's list order,
     * then the items found only in the argument.
     */
    public List compare(CommandProcessorConfigurationImpl commandProcessorConfig) {
        List changes = new ArrayList();
        compare(getMessageIdentifiers(), commandProcessorConfig.getMessageIdentifiers(), changes);
        compare(getMessageHandlerConfigs(), commandProcessorConfig.getMessageHandlerConfigs(), changes);
        compare(getAgentConfigs(), commandProcessorConfig.getAgentConfigs(), changes);
        compare(getInputHandlerConfigs(), commandProcessorConfig.getInputHandlerConfigs(), changes);
        compare(getOutputHandlerConfigs(), commandProcessorConfig.getOutputHandlerConfigs(), changes);
        compare(getOutputDefConfigs(), commandProcessorConfig.getOutputDefConfigs(), changes);
        compare(getInputDefConfigs(), commandProcessorConfig.getInputDefConfigs(), changes);
        return changes;
    }

    /**
     * Example: defs1 [A, B] and defs2 [B, C] give A "deleted", B "modified" or "unchanged" as
     * isModified decides, and C "added".
     */
    private void compare(List defs1, List defs2, List changes) {
        // Working on copies lets matched items be removed from defs2 without altering either
        // configuration's own lists.
        defs1 = new ArrayList(defs1);
        defs2 = new ArrayList(defs2);

        for (int i = 0; i < defs1.size(); i++) {
            ConfigItem config1 = (ConfigItem) defs1.get(i);
            ConfigItem config2 = findByName(defs2, config1.getName());
            if (config2 == null) { // not found. Item is deleted
                changes.add(new ChangeInfo(config1, null, config1.getConfigType(), "deleted"));
            } else { // found match. item is modified or unchanged
                if (isModified(config1, config2)) {
                    changes.add(new ChangeInfo(config1, config2, config1.getConfigType(), "modified"));
                } else {
                    changes.add(new ChangeInfo(config1, config2, config1.getConfigType(), "unchanged"));
                }
                // Removing the match means each defs2 item is paired at most once; a second
                // same-named item in defs1 pairs with the next same-named item in defs2 or is
                // reported deleted.
                defs2.remove(config2);
            }
        }

        // The list of remaining items in defs2 are not in defs1. Hence they are new Items
        for (int i = 0; i < defs2.size(); i++) {
            ConfigItem config2 = (ConfigItem) defs2.get(i);
            changes.add(new ChangeInfo(null, config2, config2.getConfigType(), "added"));
        }
    }

    /**
     * The decision rests on ConfigItem.isModified, called on the item from this configuration.
     */
    private boolean isModified(ConfigItem config1, ConfigItem config2) {
        return config1.isModified(config2);
    }

    /**
     * First item whose name equals the argument, or null when none does.
     */
    private ConfigItem findByName(List defs, String name) {
        for (int i = 0; i < defs.size(); i++) {
            ConfigItem config = (ConfigItem) defs.get(i);
            if (config.getName().equals(name)) {
                return config;
            }
        }
        return null;
    }

    /**
     * Typed on the interface, so any configuration can be written, as the group and holder classes
     * do; CommandProcessorXML appends into the buffer that is then returned as a string.
     */
    public static String toXML(CommandProcessorConfiguration commandProcessorConfiguration) {
        CommandProcessorXML commandProcessorXML = new CommandProcessorXML();
        StringBuffer ret = new StringBuffer();
        commandProcessorXML.write(ret, commandProcessorConfiguration);
        return ret.toString();

    }

}
