/*
 * A design element that groups validation rules for one message structure, its source element. The
 * rules are its ordered children. addValidation creates a rule set suited to the source message's
 * kind, appends it and re-parents it to this group, and the move and delete methods edit the same
 * list. The dependency methods report the source message directly, or, when the source is a nested
 * data format, the original messages behind its nested sections. Most methods that follow the
 * source element require it to be set first.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.util.ListUtil;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.Version;

import java.util.ArrayList;
import java.util.List;

/**
 * Standalone group of validation rules for a message.
 */

public class StandAloneMessageValidation extends DesignElement implements MovebleDesignElement {

    /**
     * Null until setSourceElement is called; getMessageName and createValidationRules allow that,
     * while getSourceMessage, getSourceFormat and getDependencies dereference it directly.
     */
    private MessageStructure sourceElement;

    /**
     * Holds IDesignElement children in display order; getChild casts each entry back.
     */
    private List validationRuleList = new java.util.ArrayList();

    String description;
    private Version version = new Version("1.0");

    private String namespace;

    public static final String MESSAGE_VALIDATION_SEPARATOR = "__";

    public StandAloneMessageValidation(String name) {
        super(name);
    }

    public StandAloneMessageValidation() {
        super("New");
    }

    public String getServiceName() {
        return getName();
    }

    @Override
    public String getDisplayName() {
        // For message Order and group name Checks this yields "Order - Validations [Checks]";
        // without a source element the message part prints as null.
        return getMessageName() + " - " + "Validations" + " [" + getName() + "]"; 
    }

    public String getMessageName() {
        if (sourceElement != null) {
            return sourceElement.getMessageName();
        }
        return null;
    }

    public ServiceElementType getServiceType() {
        return ServiceElementType.MAPPING; // TODO create separate service type
    }

    public Version getVersion() {
        // A null version, which setVersion may leave behind, is replaced by 1.0 on the next read.
        if (version == null) {
            version = new Version("1.0");
        }
        return version;
    }

    public void setVersion(Version version) {
        this.version = version;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public List getValidationRuleList() {
        // Returns the live list, so changes made through it change the children seen by
        // getChildCount and getChild.
        return validationRuleList;
    }
    
    @Override
    public void setParent(IDesignElement parent) {
    	super.setParent(parent);
    }
    
    public void addValidationRule(IDesignElement valRules) {
        // The rule is appended and re-parented so that walks up getParent reach this group;
        // duplicates are not checked.
        validationRuleList.add(valRules);
        valRules.setParent(this);
    }

    public void removeAllValidations() {
        validationRuleList.clear();
    }

    public IDesignElement createValidationRules() {
        IDesignElement validationRules = null;
        if (sourceElement != null) {
            IMessage message = sourceElement.getMessage();
            // An internal message gets ValidationRules over its normalized format; any other
            // message is cast to ExternalMessage and gets FieldsValidationRules over its fields
            // format.
            if (message instanceof InternalMessage) {
                validationRules = new ValidationRules(getName(), ((InternalMessage) message).getNormalizedFormat());
            } else {
                ExternalMessage externalMessage = (ExternalMessage) message;
                validationRules = new FieldsValidationRules(getName(), externalMessage.getFieldsFormat());
            }
            // The new rules are parented here but not added to the list; addValidation does that.
            validationRules.setParent(this);

        }
        return validationRules;
    }

    public void validate(ValidationMessageListener listener) {
        // Report a missing group name.
        if (StringUtils.isEmpty(getName())) {
            listener.validationError("DG1111", "Validation group name not specified", this, null);
        }
        // Runs even when the name is missing, so one call can report both kinds of error.
        InternalMessage.checkValidationRulesUnique(getValidationRuleList(), listener);
    }


    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public int getChildCount() {
        return validationRuleList.size();
    }

    @Override
    public IDesignElement getChild(int index) {
        return (IDesignElement) validationRuleList.get(index);
    }

    @Override
    public boolean canDelete(IDesignElement elm) {
        return validationRuleList.contains(elm);
    }

    @Override
    public boolean delete(IDesignElement elm) {
        // The element is marked modified even when it is not in the list and false is returned.
        setNodeModified(true);

        if (validationRuleList.remove(elm)) {
            return true;

        } else
            return false;
    }

    public boolean canMoveUp(IDesignElement elm) {
        // Only an element at index 1 or later can move up.
        if (validationRuleList.indexOf(elm) > 0)
            return true;
        return false;
    }

    public boolean canMoveDown(IDesignElement elm) {
        // Any element present in the list qualifies, the last one included.
        if (validationRuleList.indexOf(elm) != -1)
            return true;
        return false;
    }

    public int getElementIndex(IDesignElement elm) {
        return validationRuleList.indexOf(elm);
    }

    public boolean swapElements(int index, int newIndex) {
        setNodeModified(true);
        return ListUtil.swapItems(validationRuleList, index, newIndex);
    }

    public boolean canMoveLeft(IDesignElement elm) {
        // The group is flat, so rules never move across levels.
        return false;
    }

    public boolean canMoveRight(IDesignElement elm) {
        return false;
    }

    public void setSourceElement(MessageStructure srcFormat) {
        sourceElement = srcFormat;
    }

    public MessageStructure getSourceElement() {
        return sourceElement;
    }

    public IMessage getSourceMessage() {
        return sourceElement.getMessage();
    }

    public MessageNormalizedFormat getSourceFormat() {
        return sourceElement.getNormalizedFormat();
    }

    public void getDependencies(List dependencies) {
        addDependency(dependencies, sourceElement, (IDesignElement) getSourceMessage(), this, "Source");
    }

    public static void addDependency(List dependencies, MessageStructure destinationElement, IDesignElement destinationMessage, StandAloneMessageValidation mappingRules, String name) {
        // A nested source contributes one dependency per nested section whose original message has
        // a parent; any other source contributes a single Part relation to the given message.
        if (destinationElement instanceof NestedDataFormat) {
            getDependencies((NestedDataFormat) destinationElement, mappingRules, dependencies, name);
        } else {
            dependencies.add(new RelationMessage(RelationType.Depends, mappingRules, destinationMessage, "Part", null, null, name));
        }

    }

    public boolean getDependencies(ServiceElement elm, List dependencies) {
        if (findInSource(elm, dependencies))
            return true;

        return false;
    }

    public boolean findInSource(ServiceElement elm, List dependencies) {
        IMessage sourceMessage = getSourceMessage();
        if (elm == sourceMessage) {
            dependencies.add(new FindMessage(this, "", "", "", "Source Message"));
            return true;
        } else if (sourceMessage == null && sourceElement instanceof NestedDataFormat) {
            NestedDataFormat nestedDataFormat = (NestedDataFormat) sourceElement;
            if (getDependencies(nestedDataFormat, elm, this, dependencies, "Source"))
                return true;

        }
        return false;
    }

    public static void getDependencies(DataFormat nestedDataFormat, IDesignElement thisElement, List dependencies, String matchName) {
        for (int i = 0; i < nestedDataFormat.getFieldCount(); i++) {
            DataField field = nestedDataFormat.getField(i);
            if (field instanceof NestedDataSection) {
                NestedDataSection nestedDataSection = (NestedDataSection) field;
                IMessage originalMessage = nestedDataSection.getOriginalMessage();
                if (originalMessage != null) {
                    IDesignElement designElement = (IDesignElement) originalMessage;
                    // Original messages with no parent are skipped and add no relation.
                    if (designElement.getParent() != null) {
                        dependencies.add(new RelationMessage(RelationType.Depends, thisElement, designElement, "Part", nestedDataSection.getName(),
                                nestedDataSection.getOriginalMessageSectionName(), matchName));
                    }
                }
            }
        }
    }

    static boolean getDependencies(NestedDataFormat nestedDataFormat, ServiceElement toFind, IDesignElement thisElement, List dependencies, String matchName) {
        for (int i = 0; i < nestedDataFormat.getFieldCount(); i++) {
            DataField field = nestedDataFormat.getField(i);
            if (field instanceof NestedDataSection) {
                NestedDataSection nestedDataSection = (NestedDataSection) field;
                if (toFind == nestedDataSection.getOriginalMessage()) {
                    dependencies.add(new FindMessage(thisElement, "", "", nestedDataSection, matchName + " Message"));
                    return true;
                }
            }
        }
        return false;
    }

    public boolean getDependencies(ServiceElement messageElement, DataField fld, List dependencies) {
        findInSource(messageElement, new ArrayList());
        return false;
    }

    public IDesignElement addValidation() {
        // Without a source element, createValidationRules returns null and the following setParent
        // call fails, so a source must be set first.
        IDesignElement validationRules = createValidationRules();
        addValidationRule(validationRules);
        return validationRules;
    }

}
