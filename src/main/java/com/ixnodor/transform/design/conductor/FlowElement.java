package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.ElementContent;
import com.ixnodor.transform.design.Formula;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.RuntimeLocation;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.Serializable;
import java.util.List;

/**
 * Contract for nodes of a message flow: identity, labels, ports and links, variables, validation
 * and diff. It extends Serializable, so every instance field of an implementation must be
 * serializable or transient for serialization to succeed.
 */
public interface FlowElement extends RuntimeLocation, Serializable
{
    /**
     * Interface fields are implicitly public static final, so all implementations share this
     * single logger under the package category. Being static, it is never serialized with an
     * element.
     */
    public static final Log log = LogFactory.getLog("com.ixnodor.transform.design.conductor");

    /**
     * Returns the instance name of this Flow Element.
     */
    public String getInstanceName();

    /**
     * Sets the instance name of this Flow Element.
     */
    public void setInstanceName(String instanceName);

    /**
     * Returns the type of this Flow Element.
     */
    public String getType();

    /**
     * Returns the base type of this Flow Element.
     */
    public String getBaseType();

    /**
     * Sets the type of this Flow Element.
     */
    public void setType(String type);

    /**
     * Sets the display name of this Flow Element.
     *
     * @param displayName
     */
    public void setDisplayName(String displayName);

    /**
     * Returns the display name of this Flow Element.
     *
     * @return display name
     */
    public String getDisplayName();

    /**
     * Returns the label Verb to display for this Flow Element.
     *
     * @return label Verb
     */
    public String getLabelVerb();

    /**
     * Returns the Unique ID of this FlowElement. The UID of a FlowElement
     * is unique across the entire Project. Code robust to renaming within
     * the design-time would use the UID instead of the label.
     *
     * @return UID of the Flow Element.
     */
    public String getUID();

    /**
     * Sets the UID of this Flow Element.
     *
     * @param uid
     */
    public void setUID(String uid);


    /**
     * Returns the label for this flow element.
     */
    public String getLabel();

    /**
     * Returns a version of the label that can be displayed in messages or user
     * interfaces.
     */
    public String getLabelForDisplay();

    /**
     * Sets the label for this flow element.
     */
    public void setLabel(String label);

    /**
     * Returns the description for this flow element.
     */
    public String getDescription();

    /**
     * Sets the description for this flow element.
     */
    public void setDescription(String description);

    /**
     * Return the list of "input" ports of this flow element.
     */
    public List getInputPorts();

    /**
     * Return the list of "output" ports of this flow element.
     */
    public List getOutputPorts();

    /**
     * Return the list of all ports of this flow element.
     */
    public List getPorts();

    /**
     * Returns the position of the port relative to other ports
     * of this flow element.
     * @throws IndexOutOfBoundsException if the Port is not found.
     */
    public int getPortIndex(Port port);

    /**
     * Returns the port at the specified position.
     * @throws IndexOutOfBoundsException if the specified <code>index</code>
     *         is out of range.
     */
    public Port getPort(int index);

    /** Returns the default port for inputs to this flow element. Returns
     * <code>null</code> if none.
     */
    public Port getDefaultInputPort();

    /** Returns the default port for outputs from this flow element. Returns
     * <code>null</code> if none.
     */
    public Port getDefaultOutputPort();

    /** Checks if the given Port is one of the "Input" ports of this Element.
     */
    public boolean isInputPort(Port port);

    /** Checks if the given Port is one of the "Output" ports of this Element.
     */
    public boolean isOutputPort(Port port);

    /**
     * Checks if the given Port belongs to this element.
     * @param port the port to check
     * @return true if the port belongs to this element, false otherwise.
     */
    public boolean isPort(Port port);

    /**
     * Returns all links on this flow element.
     */
    public List getLinks();

    /**
     * Makes a copy  of the state (properties) of this Flow Element and returns
     * the cloned copy.
     */
    public FlowElement makeCopy();

    /**
     * Regenerate the identity of this Flow Element.
     */
    public void regenerateUID();

    /**
     * Returns whether this Node is synchronous.
     * Synchronous flow elements must be coded in such a way that they are non-blocking operations.
     *
     */
    public boolean isSynchronous();

    /**
     * Returns the name of the input variable defined in this flow element,
     * whether it exists in the design model or not.
     *
     * @return Name of the input variable. <code>null</code> if the flow element
     * does not have an input variable.
     *
     */
    public String getInputVariableName();

    /**
     * Returns the name of the output variable defined in this flow element,
     * whether it exists in the design model or not.
     *
     * @return Name of the output variable. <code>null</code> if the flow element
     * does not have an output variable.
     *
     */
    public String getOutputVariableName();

    /**
     * Returns the Formula evaluated to get input to this Flow Element.
     *
     * @return Formula of the input to this Flow Element. <code>null</code> if
     * does not have an input formula.
     */
    public Formula getInput();

    /**
     * Returns the Formula whose value is set to output of this Flow Element.
     *
     * @return Formula of the output to this Flow Element. <code>null</code> if
     * does not have an output formula.
     */
    public Formula getOutput();

    /**
     * Sets the Formula evaluated to get input to this Flow Element.
     */
    public void setInput(Formula input);

    /**
     * Sets the Formula whose value is set to output of this Flow Element.
     */
    public void setOutput(Formula output);

    /**
     * Validates this FlowElement in the context of the given MultiModel and the
     * MessageFlow that contains this element.
     *
     * @param messageFlow MessageFlow that contains this element.
     * @param listener Used to notify validation messages.
     */
    public void validate(MessageFlow messageFlow, ValidationMessageListener listener);

    /**
     * Returns the names of variables that are expected to have values in this
     * FlowElement before this FlowElement executes. This is mainly inputs to
     * the FlowElement through incoming data links or because of referenced
     * variables in Formulas.
     *
     * @param model the ProcessMessageFlowModel of the MessageFlow.
     */
    public String[] getInputVariableNames(ProcessMessageFlowModel model);

    /**
     * Returns the names of variables that are expected to have values in this
     * FlowElement after this FlowElement executes. This is mainly the actual
     * outputs of the FlowElement (FlowAssignment output) and the referenced
     * variables in Formulas.
     *
     * @param model the ProcessMessageFlowModel of the MessageFlow.
     */
    public String[] getOutputVariableNames(ProcessMessageFlowModel model);

    /**
     * Returns the dependent design-time locations of the specified field.
     * Dependents contain the change impact orginator and branch path to
     * traverse and reach the dependent. The supported dependent are limited to
     * FlowAssignment and Formula.
     *
     * @param root the IDesignElement under which the dependents are searched.
     * @param dataField the field whose dependents are returned.
     * @param dependents the List of dependents.
     */
    public void getDependencies(
        IDesignElement root, DataField dataField, List dependents);

    /**
     * Receives the process model of the flow. The dynamic query element passes it on to each of
     * its parameter fields.
     */
    public void updateFormulaReferences(ProcessMessageFlowModel processMessageFlowModel);

    /**
     * Returns a localized short description about this FlowElement that can be
     * used to display to user for informational purpose.
     * @param model the ProcessMessageFlowModel of the MessageFlow.
     */
    public String getDescriptiveInfo(ProcessMessageFlowModel model);

    /**
     * Checks if this flow element can be a child of the specified StructuredFlowElement.
     *
     * @param parent the StructuredFlowElement to check.
     * @return true if this flow element can be a child of the StructuredFlowElement,
     * false otherwise.
     */
    public boolean canBeChildOf(StructuredFlowElement parent);

    /**
     * Checks if this flow element can be a child of the specified StructuredFlowElement.
     *
     * @param parent the StructuredFlowElement to check.
     * @return true if this flow element can be a child of the StructuredFlowElement,
     * false otherwise.
     */
    public boolean checkParentChildConstraint(StructuredFlowElement parent);

    /**
     * Returns true if this flow element is a compound node. A compound node can
     * have child elements.
     */
    public boolean isCompoundNode();

    /**
     * Returns true if this flow element has an active output link.
     */
    public boolean isActiveOutputLink();

    /**
     * Compares this FlowElement with the given FlowElement, and notifies the
     * listener about any difference found in the child element and their
     * properties.
     */
    public void diff(FlowElement o, DiffMessageListener listener);

    public ElementContent getLocationContent();
}
