/*
 * Wraps an inner MessageFlowModel inside one flow element that has an "In" and an "Out" port, and
 * forwards most work to the elements of that inner model. The constructors create an empty model
 * when none is given. Input variable names come from the first root of the inner model and output
 * names from its first leaf. makeCopy copies the inner model first, which records how each old
 * element maps to its new copy, then copies the element itself and attaches the copied model and
 * the mapping. validate checks the inner model, then the base element, then how many roots the
 * inner model has.
 */
package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.ValidationMessageListener;

import java.util.HashMap;
import java.util.List;

/*
** Abstract implementation of StructuredFlowElement
*/
abstract public class AbstractStructuredFlowElement extends AbstractFlowElement implements StructuredFlowElement {

    /*
    ** Creates a StructuredFlowElement with the name passed
    */
    public AbstractStructuredFlowElement(String name) {
        // Passing null makes the two-argument constructor create a fresh, empty MessageFlowModel.
        this(name, null);
    }

    public AbstractStructuredFlowElement(String name, MessageFlowModel model) {
        super(name);
        if(model == null)
            model = new MessageFlowModel();
        setStructuredFlowModel(model);

        // Each port is stored in its field and registered in the same expression, so getInputPort
        // and getOutputPort return the registered instances; the exception field stays null unless
        // a subclass assigns it.
        addInputPort(input = new DefaultPort(this, "In"));
        addOutputPort(output = new DefaultPort(this, "Out"));
    }

    public Port getInputPort() {
        return input;
    }

    public Port getOutputPort() {
        return output;
    }

    public Port getExceptionPort() {
        return exception;
    }

    public String[] getInputVariableNames(ProcessMessageFlowModel model) {
        //the first root node supplies the input variable names
        List rootElements = this.model.getRootFlowElements();
        // this.model is the inner structure, while the parameter model is the enclosing process
        // model passed on to the child. An inner model with no roots yields EMPTY_STRING_ARRAY.
        if(rootElements.size() > 0) {
            FlowElement elm = (FlowElement) rootElements.get(0);
            return elm.getInputVariableNames(model);
        }
        return EMPTY_STRING_ARRAY;
    }

    public String[] getOutputVariableNames(ProcessMessageFlowModel model) {
        //the first leaf node supplies the output variable names
        List leafElements = this.model.getLeafFlowElements();
        // Only the first leaf is consulted, even when the inner model has several leaves.
        if(leafElements.size() > 0) {
            FlowElement elm = (FlowElement) leafElements.get(0);
            return elm.getOutputVariableNames(model);
        }
        return EMPTY_STRING_ARRAY;
    }

    @Override
    public void updateFormulaReferences(ProcessMessageFlowModel processMessageFlowModel) {
        model.updateFormulaReferences(processMessageFlowModel);
    }

    public FlowElement makeCopy() {
        // model.makeCopy fills this map from each original inner element to its copy; the copy
        // keeps the map so that callers can translate references.
        HashMap oldNewMapping = new HashMap();
        MessageFlowModel newModel = model.makeCopy(oldNewMapping);
        try {
            AbstractStructuredFlowElement newElm = (AbstractStructuredFlowElement)super.makeCopy();
            newElm.setStructuredFlowModel(newModel);
            newElm.oldNewMapping = oldNewMapping;
            // the ports get copied by super class. so no need to do here

            logassert(getInputPorts().size() == newElm.getInputPorts().size(), "INPUT port size mismatch");
            logassert(getOutputPorts().size() == newElm.getOutputPorts().size(), "OUTPUT port size mismatch");
            return newElm;
        }
        catch(Exception e) {
            // Any exception during copying is logged and null is returned, so callers must handle
            // a null copy.
            log.error("Error making copy " + e);
            return null;
        }
    }

    public void diff(FlowElement o, DiffMessageListener listener) {
        super.diff(o, listener);
        AbstractStructuredFlowElement element = (AbstractStructuredFlowElement)o;
    }

    public void setStructuredFlowModel(MessageFlowModel model) {
        this.model = model;
    }

    public MessageFlowModel getStructuredFlowModel() {
        return this.model;
    }

    public void regenerateUID() {
        super.regenerateUID();
        MessageFlowModel structuredModel = getStructuredFlowModel();
        // A contained structured element recurses into its own inner model through this same
        // method.
        List flowElements = structuredModel.getFlowElementList();
        for(int i=0; i < flowElements.size(); ++i) {
            FlowElement elm = (FlowElement)flowElements.get(i);
            elm.regenerateUID();
        }
    }

    /**
    ** Checks the validity of the node. Derived classes overriding this method must call the base class version
    ** to ensure that the elements they contain have been validated.
    */
    public void validate(MessageFlow messageFlow, ValidationMessageListener listener) {
		// The inner model is validated with this element as its parent, before the base-class
		// checks and the root-count check.
		MessageFlowModel structuredModel = getStructuredFlowModel();
        structuredModel.validate(messageFlow, this, listener);
        super.validate(messageFlow, listener);
        validateRoot(messageFlow, listener);
    }

    /*
    ** Default validation of root nodes
    */
    protected void validateRoot(MessageFlow messageFlow, ValidationMessageListener listener) {
        MessageFlowModel structuredModel = getStructuredFlowModel();
        List roots = structuredModel.getRootFlowElements();
        // The root-count check works like this: zero roots reports MFL146, two or more report
        // MFL147, and exactly one reports nothing.
        if (roots.size() == 0) {
            listener.validationErrorFormatted("MFL146", this, null);
        }
        if(roots.size() > 1) {
            listener.validationErrorFormatted("MFL147", this, null);
        }
    }

    public boolean canBeParentOf(FlowElement elm) {
        return true;
    }

    public boolean isCompoundNode() {
        return true;
    }

    public boolean isActiveOutputLink() {
        MessageFlowModel structuredModel = getStructuredFlowModel();
        // The element counts as active if any leaf that has at least one output port reports an
        // active output link. Leaves without output ports are skipped, and an empty inner model
        // gives false.
        List roots = structuredModel.getLeafFlowElements();
        for(int i=0; i < roots.size(); ++i) {
            FlowElement flowElement = (FlowElement) roots.get(i);
            if(flowElement.getOutputPorts().size() > 0 && flowElement.isActiveOutputLink()) return true;
        }
        return false;
    }

    /**
     * These fields are package-private, so subclasses in this package assign exception directly.
     */
    MessageFlowModel model;
    Port input;
    Port output;
    Port exception;

    /**
     * This field is transient, and only makeCopy sets it, so it is null on elements created
     * through the constructors or deserialized.
     */
    public transient HashMap /* old to new */ oldNewMapping;

}
