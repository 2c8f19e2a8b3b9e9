package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.design.ValidationMessageListener;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Iterator;
import java.util.Set;

/*
** A FlowElement that holds a MessageFlowModel and exposes selected ports of it as mapped ports
*/
public class CompositeFlowElement extends AbstractFlowElement {

    /**
     * Starts with an empty model and no mapped ports.
     */
    public CompositeFlowElement() {
        super("Composite");
        model = new MessageFlowModel();
    }

	/**
	 * No model is created here; the given model and ports are handed to setCompositeFlowModel.
	 */
	public CompositeFlowElement(MessageFlowModel model, Iterator ports) {
        super("Composite");

		setCompositeFlowModel(model, ports);
	}

	public FlowElement makeCopy() {
		HashMap oldNewMapping = new HashMap();
		// The model is copied first so oldNewMapping can locate the copy of each element that owns
		// a mapped port.
		MessageFlowModel newModel = model.makeCopy(oldNewMapping);

		// set up the ports for the flow element
        Set ports = new LinkedHashSet();
        // Ports are collected in a LinkedHashSet, so the copy's mapped ports keep the original
        // order.
        Iterator it = super.getOutputPorts().iterator();
        while(it.hasNext()) {
            MappedPort mappedPort = (MappedPort) it.next();
			Port originalPort = mappedPort.getOriginalPort();

            FlowElement oldFlowElm = originalPort.getFlowElement();
            FlowElement newFlowElm = (FlowElement)oldNewMapping.get(oldFlowElm);
            // The matching port is found by position. A port at index 2 of the old element's
            // outputs maps to index 2 of its copy's outputs, so copies must keep port order.
            Port newOriginalPort = (Port)newFlowElm.getOutputPorts().get(oldFlowElm.getOutputPorts().indexOf(originalPort));

			ports.add(newOriginalPort);
        }
        Iterator it1 = super.getInputPorts().iterator();
        while(it1.hasNext()) {
            MappedPort mappedPort = (MappedPort) it1.next();
			Port originalPort = mappedPort.getOriginalPort();

            FlowElement oldFlowElm = originalPort.getFlowElement();
            FlowElement newFlowElm = (FlowElement)oldNewMapping.get(oldFlowElm);
            Port newOriginalPort = (Port)newFlowElm.getInputPorts().get(oldFlowElm.getInputPorts().indexOf(originalPort));

			ports.add(newOriginalPort);
        }

		try {
			// Any exception from here on is logged and null is returned.
			CompositeFlowElement newElm = (CompositeFlowElement)super.makeCopy();
            newElm.setCompositeFlowModel(newModel, ports.iterator());
			newElm.oldNewMapping = oldNewMapping;
			logassert(getInputPorts().size() == newElm.getInputPorts().size(), "INPUT port size mismatch");
			logassert(getOutputPorts().size() == newElm.getOutputPorts().size(), "OUTPUT port size mismatch");
			return newElm;
		}
		catch(Exception e) {
			log.error("Error making copy " + e);
			return null;
		}
	}

    /**
     * Check to see if its composition is valid. Does nothing
     */
    public void validate(MessageFlow messageFlow, ValidationMessageListener listener) {
    }

    /*
    ** Sets the model and adds a mapped port for each of the given ports
    */
    public void setCompositeFlowModel(MessageFlowModel model, Iterator ports) {
        this.model = model;
		for(Iterator it = ports; it.hasNext(); ) {
			Port port = (Port)it.next();
			// Each port must belong to an element of the given model.
			logassert(model.contains(port.getFlowElement()), "Port not part of model");

			// The port's direction decides whether its MappedPort becomes an input or an output of
			// this element.
			if(port.isInputPort())
	            addInputPort(new MappedPort(this, port));
			else
	            addOutputPort(new MappedPort(this, port));
		}
    }

    public MessageFlowModel getCompositeFlowModel() {
        return this.model;
    }

	// helper routine to return a MappedPort corresponding to the Port
	public MappedPort getMappedPort(Port originalPort) {
		// Matches by identity and searches outputs before inputs. Returns null when the port is
		// not mapped.
		for(Iterator it = super.getOutputPorts().iterator(); it.hasNext(); ) {
			MappedPort mappedPort = (MappedPort)it.next();
			if(mappedPort.getOriginalPort() == originalPort)
				return mappedPort;
        }

		for(Iterator it = super.getInputPorts().iterator(); it.hasNext(); ) {
			MappedPort mappedPort = (MappedPort)it.next();
			if(mappedPort.getOriginalPort() == originalPort)
				return mappedPort;
        }

		return null;
	}

    MessageFlowModel model;

	transient public HashMap /* old to new */ oldNewMapping;
}
