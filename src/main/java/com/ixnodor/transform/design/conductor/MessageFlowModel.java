package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lt.monarch.graph.AbstractGraphModel;

/**
 * MessageFlowModel.java <p><i> A flow model is a graph model implementation to
 * handle all the elements and their links that are attached to a message flow.
 * This data structure can be saved and retrieved from appropriate file while use
 * of this model instance for a given message flow.</i></p>
 */
public class MessageFlowModel extends AbstractGraphModel implements Serializable {
	/**
	 * Shared logger, used for the element-count check in the ordered listing and for port objects
	 * that are not recognised.
	 */
	public static Log log = LogFactory.getLog("com.ixnodor.transform.design.conductor"); //$NON-NLS-1$

	// Contains instances of FlowElement.
	private ArrayList flowElements = new ArrayList();

	// Contains instances of Link.
	private ArrayList links = new ArrayList();

	/**
	 * Named propertis associated to the model.
	 */
	transient HashMap properties = new HashMap();

	/**
	 * Name of property that stores the UI informatio like positions of all
	 * components in the model.
	 */
	public static final String MODEL_UI_PROPERTY = "ModelUI"; //$NON-NLS-1$

	/**
	 * Notes are kept apart from flowElements, so they never appear in getNodes, root and leaf
	 * scans, ordering or validation.
	 */
	ArrayList noteElements = new ArrayList();

	/**
	 * Default constructor does nothing.
	 */
	public MessageFlowModel() {
	}

	/**
	 * Constructs a new model based on the given model.
	 * 
	 * @param toCopyModel -
	 */
	public MessageFlowModel(MessageFlowModel toCopyModel) {
		// The mapping tables are thrown away here; use makeCopy(Map) when callers need the
		// old-to-new correspondence.
		this(toCopyModel, new HashMap(), new HashMap());
	}

	/**
	 * This constructor are used to create a copy of a given message flow
	 * model.
	 * 
	 * @param toCopyModel -
	 *            flow model that needs to be copied
	 * @param elmMap -
	 *            used to establish the mapping between attached flow
	 *            elements from the toCopyModel and the new model
	 * @param linkMap -
	 *            holds the link mapping between older and newer copied model
	 *            components
	 */
	private MessageFlowModel(MessageFlowModel toCopyModel, Map elmMap,
			Map linkMap) {
		// copy all flow elements and established element mapping
		for (Iterator it = toCopyModel.flowElements.iterator(); it.hasNext();) {
			// Every element is copied before any link, because each link is rewired through elmMap
			// and a link end whose element was not yet copied would find no mapping.
			FlowElement elm = (FlowElement) it.next();
			FlowElement newElm = elm.makeCopy();
			flowElements.add(newElm);
			elmMap.put(elm, newElm);
		}
		for (Iterator it = toCopyModel.links.iterator(); it.hasNext();) {
			Link link = (Link) it.next();
			Port inputPort = link.getInputPort();
			Port outputPort = link.getOutputPort();
			FlowElement inFlowElm = inputPort.getFlowElement();
			FlowElement outFlowElm = outputPort.getFlowElement();
			FlowElement newInFlowElm = (FlowElement) (elmMap.get(inFlowElm));
			FlowElement newOutFlowElm = (FlowElement) (elmMap.get(outFlowElm));
			// Ports are matched by index, so a copied element must expose its ports at the same
			// indices as its source.
			Port newInputPort = newInFlowElm.getPort(inputPort.getPortIndex());
			Port newOutputPort = newOutFlowElm
					.getPort(outputPort.getPortIndex());
			// The copy keeps the link's own attributes, but both ends are replaced with the copied
			// ports so it never points into the source model.
			Link newLink = link.makeCopy();
			newLink.setInputPort(newInputPort);
			newLink.setOutputPort(newOutputPort);
			linkMap.put(link, newLink);
			links.add(newLink);
		}
	}

	/**
	 * This method used to create a copy of the given MessageFlowModel
	 * (deep-copy)
	 * 
	 * @param oldNewMapping -
	 *            map which will return the mapping between old and newer
	 *            model components
	 * 
	 * @return the new created MessageFlowModel from the given model
	 **/
	public MessageFlowModel makeCopy(Map oldNewMapping) {
		HashMap elmMap = new HashMap();
		HashMap linkMap = new HashMap();
		MessageFlowModel newModel = new MessageFlowModel(this, elmMap, linkMap);
		// Elements and links share one map: keys are the source objects, values their copies.
		oldNewMapping.putAll(elmMap);
		oldNewMapping.putAll(linkMap);
		return newModel;
	}

	/**
	 * This method used to create a copy of the given MessageFlowModel
	 * (deep-copy)
	 * 
	 * @return the new created MessageFlowModel from the given model
	 **/
	public MessageFlowModel makeCopy() {
		return new MessageFlowModel(this);
	}

	/**
	 * Sets a named property to hold UI information.
	 * 
	 * @param name -
	 *            name of the property that need to be set
	 * @param value -
	 *            value that needs to be set for the given property name
	 **/
	public void setProperty(String name, Object value) {
		// A null value removes the name, so getProperty cannot tell a stored null from an absent
		// name. The map is transient and is not written when the model is serialized.
		if (properties == null)
			properties = new HashMap();
		if (value != null)
			properties.put(name, value);
		else
			properties.remove(name);
	}

	/**
	 * Tests if the model contains the specified flow element.
	 * 
	 * @param elm -
	 *            flow element that needs to be tested against the model
	 * @return true if model contains the specified flow element
	 */
	public boolean contains(FlowElement elm) {
		return flowElements.contains(elm);
	}

	/**
	 * method to test the complete test flow element children
	 * 
	 * @param elm -
	 *            flow element that needs to be tested against the model
	 * @return true if model contains the given flow element anywhere inside the
	 *         model as well as nested (structured) models
	 **/
	public boolean containsInside(FlowElement elm) {
		// Only elements reachable from a root element, directly or inside nested models, are
		// found.
		List allFlowElementListInOrder = getAllFlowElementListInOrder();
		return allFlowElementListInOrder.contains(elm);
	}

	/**
	 * Test if the model contains the specified link.
	 * 
	 * @param link -
	 *            link element that needs to be tested against the model
	 * @return true if model contains the specified link
	 */
	public boolean contains(Link link) {
		return links.contains(link);
	}

	/**
	 * Gets the named property on the model.
	 * 
	 * @param name -
	 *            property name whose value is required
	 * @return value of the named property
	 */
	public Object getProperty(String name) {
		return properties == null ? null : properties.get(name);
	}

	/**
	 * This method will remove all elements(with the its links) from the model.
	 **/
	public void clearModel() {
		// Only the two lists are cleared; links are not detached from their ports, notes stay, and
		// no listener event is fired.
		flowElements.clear();
		links.clear();
	}

	/**
	 * Prints the graph model information as string
	 * 
	 * @return string format of the model
	 **/
	public String toString() {
		StringBuffer toRet = new StringBuffer(" Nodes { "); //$NON-NLS-1$
		for (Iterator it = getNodes(); it.hasNext();) {
			FlowElement elm = (FlowElement) it.next();
			toRet.append(elm.toString() + ","); //$NON-NLS-1$
		}
		toRet.append("}"); //$NON-NLS-1$
		toRet.append(" Links {"); //$NON-NLS-1$
		for (Iterator it = getLinks(); it.hasNext();) {
			Link link = (Link) it.next();
			Port input = link.getInputPort();
			Port output = link.getOutputPort();
			toRet.append(" [").append(output).append(" -> ").append(input).append("]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		toRet.append("}"); //$NON-NLS-1$
		return toRet.toString();
	}

	/**
	 * Add a flow element to this flow model.
	 **/
	public void addFlowElementInternal(FlowElement elm) {
		// Unlike addFlowElement, no node-added event is fired.
		flowElements.add(elm);
	}

	/**
	 * Add a Link to this flow model.
	 **/
	public void addLink(Link link) {
		// If adding or the listener notification throws, the link is detached and dropped again
		// and the exception is swallowed, so the caller sees no failure.
		try {
			addLinkInternal(link);
			fireLinkAdded(link.getOutputPort(), link.getInputPort());
		} catch (RuntimeException e) {
			/**
			 * don't add the link if this method is throwing exception.
			 */
			removeLinkInternal(link);
		}
	}

	/**
	 * Add a Link to this flow model.
	 **/
	public void addLinkInternal(Link link) {
		// No listener event and no duplicate check.
		links.add(link);
	}

	/**
	 * Remove a Link from this flow model.
	 **/
	public void removeLink(Link link) {
		// Ports are read before removeLinkInternal runs, so the event carries the ends the link
		// had while attached.
		Port outputPort = link.getOutputPort();
		Port inputPort = link.getInputPort();
		removeLinkInternal(link);
		fireLinkRemoved(outputPort, inputPort);
	}

	/**
	 * Remove a Link from this flow model.
	 **/
	public void removeLinkInternal(Link link) {
		link.remove();
		links.remove(link);
	}

	/**
	 * this method will add the flow element to the model
	 * 
	 * @param elm -
	 *            flow element that need to be added to this model
	 * @return the object that has been added
	 **/
	public Object addFlowElement(FlowElement elm) {
		flowElements.add(elm);
		fireNodeAdded(elm);
		return elm;
	}

	/**
	 * this method will add the Note element to the model
	 * 
	 * @param elm -
	 *            note element that need to be added to this model
	 * @return the object that has been added
	 **/
	public Object addNoteElement(NoteElement elm) {
		noteElements.add(elm);
		return elm;
	}

	/**
	 * Delete the given model element from the flow model.
	 * 
	 * @param elm -
	 *            flow element that need to be removed from the model.
	 */
	public void deleteFlowElement(FlowElement elm) {
		deleteFlowElement(elm, false);
	}

	/**
	 * Delete the given model element from the flow model
	 * 
	 * @param elm -
	 *            flow element that need to be removed from the model.
	 * @param skipByPassLink -
	 *            true to skip reconnecting the predecessors of the element
	 *            to its successor.
	 */
	public void deleteFlowElement(FlowElement elm, boolean skipByPassLink) {
		// Equality lookup; an element not in this model is left alone but still gets a
		// node-removed event.
		int i = flowElements.indexOf(elm);
		if (i != -1) {
			List byPassLinks = null;
			// By-pass links must be built before removeAllLinks, since they are derived from the
			// element's current links.
			if (!skipByPassLink) {
				byPassLinks = createByPassLinks(elm);
			}
			removeAllLinks(elm);
			// Remove the element from model
			flowElements.remove(i);

			// add the by pass links, if any were created
			if (byPassLinks != null && byPassLinks.size() > 0) {
				// Failures while re-adding by-pass links are ignored; addLink already drops a link
				// whose add throws.
				try {
					for (int j = 0; j < byPassLinks.size(); j++) {
						Link byPassLink = (Link) byPassLinks.get(j);
						addLink(byPassLink);
					}
				} catch (Exception exe) {
				}
			}
		}
		fireNodeRemoved(elm);
	}

	/**
	 * this method will remove all link from the given flow element
	 * 
	 * @param elm -
	 *            flow element whose links need to be removed from the
	 *            MessageFlowModel
	 **/
	private void removeAllLinks(FlowElement elm) {
		// Delete links
		List allLinks = elm.getLinks();
		// Each link leaves the model list and is detached from its ports; no link-removed events
		// are fired.
		for (int i = 0; i < allLinks.size(); i++) {
			Link link = (Link) allLinks.get(i);
			links.remove(link);
			link.remove();
		}
	}

	/**
	 * Utility to create links between predecessor and successor
	 * 
	 * @param flowElement -
	 *            flow element information needed to create and return By Pass
	 *            Links.
	 * @return a List of By Pass Links.
	 */
	private List createByPassLinks(FlowElement flowElement) {
		List toRet = new ArrayList();
		Port flowInputPort = flowElement.getDefaultInputPort();
		Port flowOutputPort = flowElement.getDefaultOutputPort();

		// A by-pass is built only when both default ports exist, the input has at least one link
		// and the output exactly one. Example: A->X, B->X, X->C gives A->C and B->C, each copying
		// the attributes of its incoming link. Otherwise the list is empty.
		if (flowInputPort != null && flowOutputPort != null) {
			List outLinks = flowOutputPort.getLinks();
			List inLinks = flowInputPort.getLinks();
			if (inLinks.size() > 0 && outLinks.size() == 1) {
				for (int i = 0; i < inLinks.size(); i++) {
					Link newLink = null;
					Link inLink = (Link) inLinks.get(i);
					Link outLink = (Link) outLinks.get(0);
					Port outputPort = inLink.getOutputPort();
					Port inputPort = outLink.getInputPort();
					newLink = outputPort.createLinkTo(inputPort);
					newLink.copyFrom(inLink);
					toRet.add(newLink);
				}
				return toRet;
			}
		}
		return toRet;
	}

	/**
	 * this method will extract the sub model elements from the given model
	 * 
	 * @param subModel -
	 *            sub model that includes elements and links that needs to
	 *            extracted from this model
	 **/
	public void extractSubModel(MessageFlowModel subModel) {
		// Elements of subModel found here by equality are removed. Links that subModel also holds
		// stay attached so the sub-model keeps its internal wiring; other links are detached.
		// Every link of a moved element leaves this model's list, with no link-removed events.
		List subFlowElements = subModel.flowElements;
		for (int i = 0; i < subFlowElements.size(); i++) {
			FlowElement subElm = (FlowElement) subFlowElements.get(i);
			int index = flowElements.indexOf(subElm);
			if (index != -1) {
				// Delete links
				List allLinks = subElm.getLinks();
				for (int j = 0; j < allLinks.size(); j++) {
					Link link = (Link) allLinks.get(j);
					if (!subModel.contains(link))
						link.remove();
					links.remove(link);
				}
				flowElements.remove(index);
				fireNodeRemoved(subElm);
			}
		}
	}

	/**
	 * Returns List of root flow elements (which don't have any connections on
	 * input ports).
	 * 
	 * @return rootList in the given model
	 */
	public List getRootFlowElements() {
		// An element with no input ports, or with none linked, counts as a root.
		List rootList = new ArrayList();
		for (int i = 0; i < flowElements.size(); i++) {
			FlowElement elm = (FlowElement) flowElements.get(i);
			boolean root = true;
			List inputPorts = elm.getInputPorts();
			/**
			 * if any port has a link connection, then it will not be a root
			 * element.
			 */
			for (int j = 0; j < inputPorts.size(); j++) {
				Port p = (Port) inputPorts.get(j);
				if (p.getIncomingLinks().size() != 0) {
					root = false;
					break;
				}
			}

			if (root) {
				rootList.add(elm);
			}
		}
		return rootList;
	}

	/**
	 * this method will return the List of leaf element in the given model
	 * 
	 * @return List of leaf element
	 **/
	public List getLeafFlowElements() {
		// An element with no output ports, or with none linked, counts as a leaf.
		List leafList = new ArrayList();
		for (int i = 0; i < flowElements.size(); i++) {
			FlowElement elm = (FlowElement) flowElements.get(i);
			boolean leaf = true;
			List outputPorts = elm.getOutputPorts();
			/**
			 * if any port has a link connection, then it will not be a leaf
			 * element.
			 */
			for (int j = 0; j < outputPorts.size(); j++) {
				Port p = (Port) outputPorts.get(j);
				if (p.getOutgoingLinks().size() != 0) {
					leaf = false;
					break;
				}
			}
			if (leaf) {
				leafList.add(elm);
			}
		}
		return leafList;
	}

	/**
	 * Returns list of links contained by the model.
	 * 
	 * @return list of links contained by the model
	 **/
	public List getLinkList() {
		// The live internal list is returned; changes made through it fire no events.
		return links;
	}

	/**
	 * return the list of flow elements that are part of this model
	 * 
	 * @return top level flow elements that are part of this model
	 **/
	public List getFlowElementList() {
		// The live internal list is returned; changes made through it fire no events.
		return flowElements;
	}

	/**
	 * @return All the flow elements in the order in which they are connected
	 *         (raw ordering)
	 */
	public List getAllFlowElementListInOrder() {
		// Elements reachable from no root are left out and only logged; both counts include nested
		// models.
		List toRet = new ArrayList();
		getAllFlowElementListInOrder(toRet);
		if (toRet.size() != getAllFlowElementList().size()) {
			log.error("Incorrect number of activities");
		}
		return toRet;
	}

	/**
	 * 
	 * This method will return all the links in the root model and the nested
	 * (structured) models.
	 * 
	 * @return all links in the root model and nested models
	 */
	public List getAllLinks() {
		// Links are collected from the output ports of every element, nested ones included; the
		// set removes repeats and the resulting order is unspecified.
		Set toRet = new HashSet();
		List list = getAllFlowElementList();
		for (int i = 0; i < list.size(); i++) {
			FlowElement flowElement = (FlowElement) list.get(i);
			List ports = flowElement.getOutputPorts();
			for (int j = 0; j < ports.size(); j++) {
				Port port = (Port) ports.get(j);
				List outgoingLinks = port.getOutgoingLinks();
				toRet.addAll(outgoingLinks);
				List incomingLinks = port.getIncomingLinks();
				toRet.addAll(incomingLinks);
			}
		}
		return new ArrayList(toRet);
	}

	private void getAllLinks(FlowElement from, List toRet) {
	}

	private void getAllFlowElementListInOrder(List toRet) {
		List rootFlowElements = getRootFlowElements();
		for (int i = 0; i < rootFlowElements.size(); i++) {
			FlowElement flowElement = (FlowElement) rootFlowElements.get(i);
			getFlowElementListInOrder(flowElement, toRet);
		}
	}

	/**
	 * Depth-first walk. An element already listed, compared by identity, stops the walk, which
	 * also ends cycles. A structured element's nested elements follow it directly, before its
	 * successors.
	 */
	private void getFlowElementListInOrder(FlowElement from, List toRet) {
		if (isFlowElementCovered(from, toRet)) {
			return;
		}
		toRet.add(from);
		if (from instanceof StructuredFlowElement) {
			StructuredFlowElement sfe = (StructuredFlowElement) from;
			sfe.getStructuredFlowModel().getAllFlowElementListInOrder(toRet);
		}
		List outputPorts = from.getOutputPorts();
		for (int i = 0; i < outputPorts.size(); i++) {
			Port outputPort = (Port) outputPorts.get(i);
			getFlowElementListInOrder(outputPort, toRet);
		}
		
	}
	
	private void getFlowElementListInOrder(Port outputPort, List toRet) {
		List links = outputPort.getOutgoingLinks();
		for (Iterator itl = links.iterator(); itl.hasNext();) {
			// Every outgoing link must be a DefaultLink or this cast fails.
			com.ixnodor.transform.design.conductor.DefaultLink link = (com.ixnodor.transform.design.conductor.DefaultLink) itl.next();
			FlowElement elm = link.getInputFlowElement();
			getFlowElementListInOrder(elm, toRet);
		}
	}

	private boolean isFlowElementCovered(FlowElement from, List toRet) {
		for (int i = 0; i < toRet.size(); i++) {
			FlowElement flowElement = (FlowElement) toRet.get(i);
			if (flowElement == from) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the flow elements contained by the model (its nested flow
	 * models).
	 * 
	 * @param nested -
	 *            true will return the nested flow element also in the List,
	 *            otherwise top level flow elements will be returned
	 * 
	 * @return flow elements contained by the model (its nested flow models)
	 **/
	public List getFlowElementList(boolean nested) {
		List toRet = new ArrayList();
		getFlowElementList(toRet, nested);
		return toRet;
	}

	/**
	 * Add to the passed list all flow elements in the model.
	 * 
	 * @param toRet -
	 *            list into which all the flow models need to be added
	 * @param nested -
	 *            true will scan nested models also and add all flow elements.
	 **/
	public void getFlowElementList(List toRet, boolean nested) {
		// With nested set, each structured element is followed immediately by all of its nested
		// elements, depth-first.
		for (int i = 0; i < flowElements.size(); i++) {
			FlowElement elm = (FlowElement) flowElements.get(i);
			toRet.add(elm);
			if (elm instanceof StructuredFlowElement && nested) {
				StructuredFlowElement sfe = (StructuredFlowElement) elm;
				sfe.getStructuredFlowModel().getFlowElementList(toRet, true);
			}
		}
	}

	/**
	 * Returns the flow element with the given internal instance id.
	 * 
	 * @param uid -
	 *            internal identifier of the activity
	 * @return element having the uid
	 **/
	public FlowElement getFlowElement(String uid) {
		for (int i = 0; i < flowElements.size(); i++) {
			FlowElement elm = (FlowElement) flowElements.get(i);
			// Only top-level elements are searched, and every element must have a non-null UID.
			if (elm.getUID().equals(uid)) {
				return elm;
			}
		}
		return null;
	}

	/**
	 * Remove all links from the flow model that were not complete at the time
	 * of removal of the element.
	 */
	private void cleanUpLinks() {
		// Links missing either end are dropped from the list only; they are not detached and no
		// event is fired.
		for (Iterator it = links.iterator(); it.hasNext();) {
			Link link = (Link) it.next();
			if (link.getInputPort() == null || link.getOutputPort() == null)
				it.remove();
		}
	}

	/**
	 * Returns an iterator to all flow elements contained by the model.
	 * 
	 * @return iterator to all flow elements contained by the model
	 **/
	public Iterator getNodes() {
		return flowElements.iterator();
	}

	/**
	 * Returns an iterator to all links contained by the model.
	 * 
	 * @return an iterator to all links contained by the model
	 */
	public Iterator getLinks() {
		return links.iterator();
	}

	/**
	 * Gathers every incoming link on all input ports; each must be a DefaultLink or the cast
	 * fails.
	 */
	static List getIncomingControlFlowLinks(FlowElement elm) {
		List controlFlowLinks = new ArrayList();
		List inputPorts = elm.getInputPorts();
		for (Iterator it = inputPorts.iterator(); it.hasNext();) {
			Port inputPort = (Port) it.next();
			List links = inputPort.getIncomingLinks();
			for (Iterator itl = links.iterator(); itl.hasNext();) {
				com.ixnodor.transform.design.conductor.DefaultLink link = (com.ixnodor.transform.design.conductor.DefaultLink) itl.next();
				controlFlowLinks.add(link);
			}
		}
		return controlFlowLinks;
	}

	static List getOutgoingControlFlowLinks(FlowElement elm) {
		List controlFlowLinks = new ArrayList();
		List outputPorts = elm.getOutputPorts();
		for (Iterator it = outputPorts.iterator(); it.hasNext();) {
			Port outputPort = (Port) it.next();
			List links = outputPort.getOutgoingLinks();
			for (Iterator itl = links.iterator(); itl.hasNext();) {
				com.ixnodor.transform.design.conductor.DefaultLink link = (com.ixnodor.transform.design.conductor.DefaultLink) itl.next();
				controlFlowLinks.add(link);
			}
		}
		return controlFlowLinks;
	}

	public String getUniqueInstanceName(String prefix) {
		return getUniqueInstanceName(prefix, null);
	}

	/**
	 * Tries prefix1, prefix2, ... and returns the first name that is not excluded and not used
	 * anywhere in this model or its nested models. Example: with Map1 taken, "Map" yields Map2.
	 */
	public String getUniqueInstanceName(String prefix, Set excludeSet) {
		int i = 1;
		for (;;) {
			String name = prefix + i;
			if ((excludeSet == null) || !excludeSet.contains(name)) {
				FlowElement elm = getFlowElementWithName(name, true);
				if (elm == null)
					return name;
			}
			i++;
		}
	}

	/**
	 * Each element is checked before its nested model is searched; the first match wins. name must
	 * not be null.
	 */
	FlowElement getFlowElementWithName(String name, boolean checkNested) {
		for (int i = 0; i < flowElements.size(); i++) {
			FlowElement elm = (FlowElement) flowElements.get(i);
			if (name.equals(elm.getInstanceName())) {
				return elm;
			} else if (checkNested && (elm instanceof StructuredFlowElement)) {
				MessageFlowModel subModel = ((StructuredFlowElement) elm)
						.getStructuredFlowModel();
				FlowElement found = subModel.getFlowElementWithName(name, true);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/**
	 * @return List of FlowElement
	 */
	public List getSequences(FlowElement rootNode) {
		// The root always comes first, then each non-synchronous element reachable through
		// outgoing links, depth-first. Only the current path is kept, so an element reachable by
		// several paths is visited once per path, and one reached again along its own path ends
		// the walk.
		List<FlowElement> sequenceRoots = new ArrayList<FlowElement>();

		sequenceRoots.add(rootNode);
		getSequences(rootNode, sequenceRoots, new HashSet());

		return sequenceRoots;
	}

	private void getSequences(FlowElement rootNode, List sequenceRoots, Set path) {
		path.add(rootNode);
		List outputPorts = rootNode.getOutputPorts();
		for (Iterator it = outputPorts.iterator(); it.hasNext();) {
			Port outputPort = (Port) it.next();
			List links = outputPort.getOutgoingLinks();
			for (Iterator itl = links.iterator(); itl.hasNext();) {
				com.ixnodor.transform.design.conductor.DefaultLink link = (com.ixnodor.transform.design.conductor.DefaultLink) itl.next();
				FlowElement elm = link.getInputFlowElement();
				if (path.contains(elm))
					continue;
				if (!elm.isSynchronous())
					sequenceRoots.add(elm);
				getSequences(elm, sequenceRoots, path);
			}
		}
		path.remove(rootNode);
	}

	/**
	 * Clean up links in the model and mark it as changed.
	 * 
	 * @param elm -
	 *            flow element that has changed
	 */
	public void flowElementChanged(FlowElement elm) {
		cleanUpLinks();
		fireNodeChanged(elm);
	}

	/**
	 * Notifies listeners that the given flow element has changed.
	 * 
	 * @param elm flow element
	 */
	public void fireNodeChanged(FlowElement elm) {
		super.fireNodeChanged(elm);
	}

	/**
	 * Notifies listeners that the given link has changed.
	 * 
	 * @param link changed link
	 */
	public void linkChanged(Link link) {
		// A change is reported as a removal followed by an addition of the same port pair.
		fireLinkRemoved(link.getOutputPort(), link.getInputPort());
		fireLinkAdded(link.getOutputPort(), link.getInputPort());
	}

	/**
	 * Notifies listeners that the model has changed.
	 */
	public void fireModelChanged() {
		super.fireModelChanged();
	}

	/**
	 * Returns the ports that follow the specified port, implementation for
	 * graph component interface
	 * 
	 * @param p
	 * @return iterator
	 */
	public Iterator getLinksFrom(Object p) {
		// Objects that are not ports give an empty iterator and a warning instead of an exception.
		if (!(p instanceof Port)) {
			log.warn("Port " + p + " is not recognized");
			return Collections.EMPTY_LIST.iterator();
		}
		Port port = (Port) p;
		return port.getSuccessorPorts().iterator();
	}

	/**
	 * Notifies listeners that the link between the ports was removed.
	 * 
	 * @param p1
	 * @param p2
	 */
	protected void fireLinkRemoved(Object p1, Object p2) {
		super.fireLinkRemoved(p1, p2);
	}

	/**
	 * Notifies listeners that a link between the ports was added.
	 * 
	 * @param p1
	 * @param p2
	 */
	protected void fireLinkAdded(Object p1, Object p2) {
		super.fireLinkAdded(p1, p2);
	}

	/**
	 * Elements of this model, nested ones included, whose name appears anywhere in rootModel or
	 * repeats within this model are renamed to their type plus a number unique in rootModel and
	 * not yet used here.
	 */
	public void fixInstanceNames(MessageFlowModel rootModel) {
		List allFlowElements = rootModel.getFlowElementList(true);
		List thisModelFlowElements = getFlowElementList(true);
		Set usedNames = new HashSet();
		for (int i = 0; i < thisModelFlowElements.size(); i++) {
			FlowElement elm = (FlowElement) thisModelFlowElements.get(i);
			String instanceName = elm.getInstanceName();
			// if duplicate instance names are there fix it
			if (getFlowElementWithName(allFlowElements, instanceName) != null
					|| usedNames.contains(instanceName)) {
				String uniqueInstanceName = rootModel.getUniqueInstanceName(
						elm.getType(), usedNames);
				elm.setInstanceName(uniqueInstanceName);
			}
			usedNames.add(elm.getInstanceName());
		}
	}

	private FlowElement getFlowElementWithName(List flowElements,
			String instanceName) {
		for (int i = 0; i < flowElements.size(); i++) {
			FlowElement elm = (FlowElement) flowElements.get(i);
			// Every listed element must have a non-null instance name.
			if (elm.getInstanceName().equals(instanceName)) {
				return elm;
			}
		}
		return null;
	}

	public void validate(MessageFlow parent,
			StructuredFlowElement parentElement,
			ValidationMessageListener listener) {
		List flowElements = getFlowElementList();
		for (int i = 0; i < flowElements.size(); i++) {
			FlowElement elm = (FlowElement) flowElements.get(i);
			List incomingLinks = getIncomingControlFlowLinks(elm);
			if (incomingLinks.size() > 1) {
			}
			if (elm instanceof StopFlowElement) {
			}
			// A null parentElement means a top-level model, which selects the error code used.
			if (!elm.checkParentChildConstraint(parentElement)) {
				if (parentElement != null) {
					listener.validationErrorFormatted(
							"MFL144", //$NON-NLS-1$
							new Object[] { elm.getType(),
									parentElement.getType() }, elm, null);
				} else {
					listener.validationErrorFormatted("MFL145", //$NON-NLS-1$
							elm.getType(), elm, null);
				}
			}
			List outputPorts = elm.getOutputPorts();
			for (Iterator it = outputPorts.iterator(); it.hasNext();) {
				Port outputPort = (Port) it.next();
				List links = outputPort.getOutgoingLinks();
				List controlFlowLinks = new ArrayList();
				for (Iterator itl = links.iterator(); itl.hasNext();) {

					DefaultLink link = (DefaultLink) itl.next();
					controlFlowLinks.add(link);

				}
				// More than one outgoing link on a single output port is an error, exception ports
				// included.
				if (controlFlowLinks.size() > 1) {
					listener.validationErrorFormatted("MFL123", //$NON-NLS-1$
							elm.getLabelForDisplay(), elm, null);
				}
				// An unconnected output is an error only at top level, only for ports that are not
				// exception ports, and only when the element reports isActiveOutputLink.
				if (controlFlowLinks.size() == 0
						&& !(outputPort instanceof ExceptionPort)
						&& elm.isActiveOutputLink() && parentElement == null) {
					listener.validationErrorFormatted("MFL143", //$NON-NLS-1$
							new String[] { outputPort.getLabel(),
									elm.getLabelForDisplay() }, elm, null);
				}
			}
			elm.validate(parent, listener);
		}

		List links = getLinkList();
		for (int i = 0; i < links.size(); i++) {
			Link link = (Link) links.get(i);
			link.validate(parent, listener);
		}
		// The cycle check runs after all element and link checks.
		detectCycles(listener);
	}

	private void detectCycles(ValidationMessageListener listener) {
		List rootElements = getRootFlowElements();
		HashSet flowElements = new HashSet();
		for (int i = 0; i < rootElements.size(); i++) {
			FlowElement flowElement = (FlowElement) rootElements.get(i);
			detectCycles(flowElement, flowElements, listener);
		}
	}

	/**
	 * The set holds only the current path: added on entry, removed on exit. An element shared by
	 * two branches is therefore not reported; only one reached again along its own path is. Cycles
	 * with no root element are never entered.
	 */
	private void detectCycles(FlowElement elm, Set flowElements,
			ValidationMessageListener listener) {
		if (flowElements.contains(elm)) {
			listener.validationErrorFormatted("MFL124", elm, null); //$NON-NLS-1$
			return;
		}
		flowElements.add(elm);
		List outputPorts = elm.getOutputPorts();
		for (int i = 0; i < outputPorts.size(); i++) {
			Port port = (Port) outputPorts.get(i);
			List links = port.getOutgoingLinks();
			for (int j = 0; j < links.size(); j++) {
				Link link = (Link) links.get(j);
				FlowElement nextElm = link.getInputFlowElement();
				detectCycles(nextElm, flowElements, listener);
			}
		}
		// Backtrack so sibling branches may pass through this element again.
		flowElements.remove(elm);
	}

	/**
	 * returns all flow elements including the complete nested and structured
	 * elements associated to this model
	 * 
	 * @return List of FlowElement objects that are associated to this model
	 **/
	public List getAllFlowElementList() {
		List toRet = new ArrayList();
		getAllFlowElementList(toRet);
		return toRet;
	}

	/**
	 * this method will fill all the contained flow element objects associated
	 * to the MessageFlowModel into given List
	 * 
	 * @param addTo -
	 *            List in which the associated flow elements will be added
	 **/
	void getAllFlowElementList(List addTo) {
		List flowElements = getFlowElementList();
		addTo.addAll(flowElements);
		for (int i = 0; i < flowElements.size(); i++) {
			FlowElement elm = (FlowElement) flowElements.get(i);
			// Descends only into AbstractStructuredFlowElement, while the other walks test
			// StructuredFlowElement.
			if (elm instanceof AbstractStructuredFlowElement) {
				AbstractStructuredFlowElement sfe = (AbstractStructuredFlowElement) elm;
				MessageFlowModel structModel = sfe.getStructuredFlowModel();
				structModel.getAllFlowElementList(addTo);
			}
		}
	}

	/**
	 * Only top-level elements are called from here.
	 */
	void updateFormulaReferences(ProcessMessageFlowModel processMessageFlowModel) {
		List flowElements = getFlowElementList();
		for (int i = 0; i < flowElements.size(); i++) {
			FlowElement elm = (FlowElement) flowElements.get(i);
			elm.updateFormulaReferences(processMessageFlowModel);
		}
	}

}
