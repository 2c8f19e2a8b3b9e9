/*
 * Common base for input and output definition entries. Each names a handler type and carries a
 * property list and context properties. Change detection first checks whether the handler
 * configuration that the definition depends on has changed. It then compares the definition's own
 * name, class name, type and both property lists. Cloning replaces both lists with copies, so a
 * cloned definition can be edited independently of the original.
 */
package com.ixnodor.transform.runtime.external;

import java.util.ArrayList;
import java.util.List;

public abstract class DefConfig extends ConfigItem {

    public DefConfig(CommandProcessorConfigurationImpl commandProcessorConfig, String name, String handlerType, List props) {
        super(commandProcessorConfig);
        this.name = name;
        this.handlerType = handlerType;
        this.props = props;
    }

    public Object clone() {
        DefConfig defConfig = (DefConfig)super.clone();
        // Both lists are cloned element by element through ConfigItem.clone(List), so their
        // elements must implement Cloneable2.
        defConfig.props = clone(props);
        defConfig.contextProperties = clone(contextProperties);
        return defConfig;
    }

    public String getName() {
        return name;
    }

    /**
     * other must be a DefConfig, otherwise a ClassCastException is thrown.
     */
    public boolean isModified(ConfigItem other) {
        DefConfig otherConfig = (DefConfig)other;

        if (isDependentHandlerModified(otherConfig)) {//Dependant handler modification should be detected first
            return true;
        }

        if (isModified(getName(), otherConfig.getName())) {
            return true;
        }
        if (isModified(getClassName(), otherConfig.getClassName())) {
            return true;
        }
        if (isModified(getHandlerType(), otherConfig.getHandlerType())) {
            return true;
        }
        if (isPropertiesModified(getProperties(), otherConfig.getProperties())) {
            return true;
        }
        if (isPropertiesModified(getContextProperties(), otherConfig.getContextProperties())) {
            return true;
        }
        return false;
    }

    private boolean isDependentHandlerModified(DefConfig otherConfig) {
        String handlerName1 = getHandlerType();
        String handlerName2 = otherConfig.getHandlerType();
        //  Here I am getting HandlerConfig of same type
        String handlerConfigType;
        // Any config type other than "InputDef" is treated as an output definition.
        if (getConfigType().equals("InputDef")) {
            handlerConfigType = "InputHandlerConfig";
        }
        else { // OUTPUT_DEF
            handlerConfigType = "OutputHandlerConfig";
        }

        // Each side looks up its handler config in its own owner, so definitions from two
        // different configurations can be compared. If either lookup returns null, the definitions
        // count as modified.
        HandlerConfig dependentConfig1 = getCommandProcessorConfig().getHandlerConfig(handlerName1, handlerConfigType);
        HandlerConfig dependentConfig2 = otherConfig.getCommandProcessorConfig().getHandlerConfig(handlerName2,
                                                                                                  handlerConfigType);
        // If any of the configs are null, assume it is modified
        if (dependentConfig1 == null || dependentConfig2 == null) {
            return true;
        }

        return dependentConfig1.isModified(dependentConfig2);
    }

    public String getClassName() {
        return className;
    }

    public String getHandlerType() {
        return handlerType;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public List getProperties() {
        return props;
    }

    public List getContextProperties() {
        return contextProperties;
    }

    void setContextProperties(List contextProperties) {
        this.contextProperties = contextProperties;
    }

    public String toString() {
        return "Handler [name=" + name + ",type=" + handlerType + "]";
    }

    private final String name;
    private String className;
    private final String handlerType;
    /**
     * Defaults to true. It is package-visible, so other classes in this package can read and write
     * it directly.
     */
    boolean enabled = true;

    private List props;

    /**
     * Starts as an empty list, not null.
     */
    private List contextProperties = new ArrayList();

}
