/*
 * Groups any number of command processor configurations into one object that itself acts as a
 * command processor configuration. Children are kept in insertion order in a single list; each
 * aggregate getter walks that list and concatenates the matching list of every child into a new
 * list, so a result reflects the children as they are at call time. Cloning reassigns the child
 * list from ConfigItem.clone, and toXML hands the whole group to the static XML writer in
 * CommandProcessorConfigurationImpl.
 */
package com.ixnodor.transform.runtime.external;

import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommandProcessorConfigManagerImpl implements Serializable, CommandProcessorConfigurations, CommandProcessorConfiguration, Cloneable2 {
    protected static Log log ;
    /**
     * Raw list of CommandProcessorConfiguration children in insertion order; every aggregate
     * getter casts each element to that type.
     */
    List commandProcessorConfigs = new ArrayList();
    private static final long serialVersionUID = 1L;

    static {
        log = LogFactory.getLog(CommandProcessorConfigManagerImpl.class);
    }

    /**
     * Object.clone copies only field references, so without the reassignment below the copy and
     * this object would hold the same child list.
     */
    public Object clone(){
        CommandProcessorConfigManagerImpl obj = null;
        try {
            obj = (CommandProcessorConfigManagerImpl)super.clone();
        }catch(CloneNotSupportedException cne) {
            // Converts the checked exception to an InternalError, so clone needs no throws clause.
            throw new InternalError("");
        }
        obj.commandProcessorConfigs = ConfigItem.clone(commandProcessorConfigs);
        return obj;
    }

    public void add(CommandProcessorConfiguration commandProcessorConfig) {
        commandProcessorConfigs.add(commandProcessorConfig);
    }

    public void remove(CommandProcessorConfiguration commandProcessorConfig) {
        commandProcessorConfigs.remove(commandProcessorConfig);
    }

    /**
     * Swaps an entry in place, keeping its position. indexOf matches by equals; when the old entry
     * is absent it returns -1 and set throws IndexOutOfBoundsException, so the old entry must
     * already be in the list.
     */
    public void replace(CommandProcessorConfiguration oldCommandProcessorConfig, CommandProcessorConfiguration newCommandProcessorConfig) {
        int index = commandProcessorConfigs.indexOf(oldCommandProcessorConfig);
        commandProcessorConfigs.set(index, newCommandProcessorConfig);
    }

    /**
     * Returns the live internal list, so additions or removals made through it change what every
     * aggregate getter returns.
     */
    public List getCommandProcessorConfigs() {
        return commandProcessorConfigs;
    }

    public String getName() {
        return "Command Processor";
    }

    /**
     * A fresh empty list on each call; the group carries no properties of its own.
     */
    public List getProperties() {
        return new ArrayList();
    }

    /**
     * Concatenates in child order, and the getters below follow the same pattern: children holding
     * two and three message handler configs give a list of five, the first child's two first. An
     * empty group yields an empty list.
     */
    public List getMessageHandlerConfigs() {
        List toRet = new ArrayList();
        for (int i = 0; i < commandProcessorConfigs.size(); i++) {
            CommandProcessorConfiguration commandProcessorConfig = (CommandProcessorConfiguration) commandProcessorConfigs.get(i);
            toRet.addAll(commandProcessorConfig.getMessageHandlerConfigs());
        }
        return toRet;
    }

    public List getErrorHandlerConfigs() {
        List toRet = new ArrayList();
        for (int i = 0; i < commandProcessorConfigs.size(); i++) {
            CommandProcessorConfiguration commandProcessorConfig = (CommandProcessorConfiguration) commandProcessorConfigs.get(i);
            toRet.addAll(commandProcessorConfig.getErrorHandlerConfigs());
        }
        return toRet;
    }

    public List getInputHandlerConfigs() {
        List toRet = new ArrayList();
        for (int i = 0; i < commandProcessorConfigs.size(); i++) {
            CommandProcessorConfiguration commandProcessorConfig = (CommandProcessorConfiguration) commandProcessorConfigs.get(i);
            toRet.addAll(commandProcessorConfig.getInputHandlerConfigs());
        }
        return toRet;
    }

    public List getOutputHandlerConfigs() {
        List toRet = new ArrayList();
        for (int i = 0; i < commandProcessorConfigs.size(); i++) {
            CommandProcessorConfiguration commandProcessorConfig = (CommandProcessorConfiguration) commandProcessorConfigs.get(i);
            toRet.addAll(commandProcessorConfig.getOutputHandlerConfigs());
        }
        return toRet;
    }

    public List getInputDefConfigs() {
        List toRet = new ArrayList();
        for (int i = 0; i < commandProcessorConfigs.size(); i++) {
            CommandProcessorConfiguration commandProcessorConfig = (CommandProcessorConfiguration) commandProcessorConfigs.get(i);
            toRet.addAll(commandProcessorConfig.getInputDefConfigs());
        }
        return toRet;
    }

    public List getOutputDefConfigs() {
        List toRet = new ArrayList();
        for (int i = 0; i < commandProcessorConfigs.size(); i++) {
            CommandProcessorConfiguration commandProcessorConfig = (CommandProcessorConfiguration) commandProcessorConfigs.get(i);
            toRet.addAll(commandProcessorConfig.getOutputDefConfigs());
        }
        return toRet;
    }

    public List getAgentConfigs() {
        List toRet = new ArrayList();
        for (int i = 0; i < commandProcessorConfigs.size(); i++) {
            CommandProcessorConfiguration commandProcessorConfig = (CommandProcessorConfiguration) commandProcessorConfigs.get(i);
            toRet.addAll(commandProcessorConfig.getAgentConfigs());
        }
        return toRet;
    }

    public List getMessageIdentifierConfigs() {
        List toRet = new ArrayList();
        for (int i = 0; i < commandProcessorConfigs.size(); i++) {
            CommandProcessorConfiguration commandProcessorConfig = (CommandProcessorConfiguration) commandProcessorConfigs.get(i);
            toRet.addAll(commandProcessorConfig.getMessageIdentifierConfigs());
        }
        return toRet;
    }

    /**
     * Same text as CommandProcessorConfiguration.COMMAND_PROCESSOR, written here as a literal.
     */
    public String getConfigType() {
        return "CommandProcessorConfig";
    }

    /**
     * The static writer receives this group as the configuration to write.
     */
    public String toXML() {
        return CommandProcessorConfigurationImpl.toXML(this);
    }
}
