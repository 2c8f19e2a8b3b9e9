/*
 * Wires a newly placed flow element into the flow and makes room for it. createAutoLink first
 * checks whether the element's bounds cross exactly one existing link. If so, insertFlowElement
 * splits that link through the element, and later, on the Swing event thread, adjustFlowElement
 * pushes the element and everything past it so both new links reach the minimum length. Otherwise
 * the element is linked to the nearest free port of another element, if that port is close enough.
 * Moves inside a structured element are repeated in the enclosing editor so the outer layout grows
 * too.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.Link;
import com.ixnodor.transform.design.conductor.MessageFlowModel;
import com.ixnodor.transform.design.conductor.Port;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

import lt.monarch.graph.GraphView;

public class AutoLinkCreator {
	/**
	 * Sentinel returned by getLength when a length cannot be measured; callers compare against it
	 * exactly and then skip the adjustment.
	 */
	private static final double NO_LENGTH = -10000;
	private MessageFlowModel model;
	private MessageFlowModelUI modelUI;
	private MessageFlowSettings settings;

	public AutoLinkCreator(MessageFlowModelUI modelUI, MessageFlowSettings settings) {
		this.model = modelUI.getModel();
		this.modelUI = modelUI;
		this.settings = settings;
	}

	Link createAutoLink(FlowElementUI flowElementUI) {
		if (flowElementUI != null) {
			FlowElement flowElement = flowElementUI.getFlowElement();

			FlowEditor parentEditor = flowElementUI.getParentEditor();
			List allLinks = toList(parentEditor.getModel().getLinks());
			Rectangle flowBounds = flowElementUI.getBounds();
			java.util.List intersectingLinks = getIntersectingLinks(allLinks, flowBounds);

			// With zero or several crossing links the element is not inserted, and control falls
			// through to nearest-port linking.
			if (intersectingLinks.size() > 0) {
				if (intersectingLinks.size() == 1) {
					Link link = insertFlowElement(flowElement, (Link) intersectingLinks.get(0), true);
					return link;
				}
			}

			// look for nearest element and link to that
			List allFlowElementListInOrder = new ArrayList(parentEditor.getModel().getFlowElementList());
			// The element itself is removed so that it cannot be its own nearest port.
			allFlowElementListInOrder.remove(flowElement);
			if (allFlowElementListInOrder.size() > 0) {
				boolean hasInput = flowElement.getInputPorts().size() > 0;
				// An element with inputs looks for free output ports on other elements to feed it;
				// one without inputs looks for free input ports it can feed.
				boolean outputPort = hasInput;

				List ports = getAllPorts(allFlowElementListInOrder, outputPort);
				Port nearestFreePort = getNearestFreePort(flowElement, ports);
				if (nearestFreePort != null) {
					// Ports farther than five vertical separations are refused: with a separation
					// of 40 px, a port 201 px away, centre to centre, gives null.
					if (getDistance(nearestFreePort, flowElement) > settings.getLayoutVerticalSeparation() * 5) {
						// too far away to connect
						return null;
					}
					Link link = createLink(flowElement, nearestFreePort, hasInput);
					return link;
				}
			}
		}
		return null;
	}

	private List toList(Iterator links) {
		List allLinks = new ArrayList();
		while (links.hasNext()) {
			Object next = links.next();
			allLinks.add(next);

		}
		return allLinks;
	}

	/**
	 * Links that have no LinkUI in this model UI are skipped, so they never count as crossing.
	 */
	private List getIntersectingLinks(List allLinks, Rectangle flowBounds) {
		List links = new ArrayList();
		for (int i = 0; i < allLinks.size(); i++) {
			Link link = (Link) allLinks.get(i);
			LinkUI linkUI = modelUI.getLinkUI(link);
			if (linkUI != null) {
				if (linkUI.intersects(flowBounds)) {
					links.add(link);
				}
			}
		}
		return links;
	}

	/**
	 * Replaces link A->B with A->element and element->B through the element's default ports, and
	 * returns the outgoing link. If either default port is missing, nothing changes and the
	 * original link is returned.
	 */
	private Link insertFlowElement(FlowElement flowElement, Link link, boolean push) {
		final Port flowInputPort = flowElement.getDefaultInputPort();
		final Port flowOutputPort = flowElement.getDefaultOutputPort();

		Port outputPort = link.getOutputPort();
		Port inputPort = link.getInputPort();
		if (flowInputPort == null || flowOutputPort == null) {
			// no input or output port on flow element
			return link;
		}
		// Direction comes from the original link's two endpoints and is captured before that link
		// is removed.
		final int direction = getDirection(link);

		model.removeLink(link);

		final Link inLink = outputPort.createLinkTo(flowInputPort);
		model.addLink(inLink);
		final Link outLink = flowOutputPort.createLinkTo(inputPort);
		model.addLink(outLink);

		if (push) {
			// The push runs after the current event, on the Swing event thread.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					adjustFlowElement(flowElement, inLink, outLink, direction);
				}
			});

		}
		return outLink;
	}

	/**
	 * Direction codes returned by getDirection and passed to the layout helpers.
	 */
	static int DOWN = 1;
	static int LEFT = 2;
	static int RIGHT = 4;

	/**
	 * move the element and all elements after it.
	 * 
	 * @param flowElement
	 * @param inLink
	 * @param outLink
	 */
	void adjustFlowElement(final FlowElement flowElement, Link inLink, Link outLink, int direction) {
		int minLinkLength = settings.getLayoutVerticalSeparation();

		FlowElementUI flowElementUI = modelUI.getFlowElementUI(flowElement);
		Point initPosition = flowElementUI.getPosition();

		// check if out link is less than minimum
		int outOffset = 0;
		// Out length is measured before the element moves. For DOWN, later elements shift by both
		// offsets, so the out gap ends at outLength + outOffset. With a separation of 40, an in
		// gap of 15 moves the element by 25, an out gap of 30 adds 10, and later elements shift by
		// 35.
		double outLength = getLength(outLink, direction);
		int inOffset = adjustFlowElementInLink(flowElement, inLink, direction);
		if (outLength != NO_LENGTH && outLength < minLinkLength) {
			outOffset = (int) (minLinkLength - outLength);
		}

		int offset = inOffset + outOffset;

		adjustAllFlowElementsAfter(flowElement, initPosition, direction, offset);

		MessageFlowEditor parentEditor = (MessageFlowEditor) flowElementUI.getParentEditor();
		StructuredFlowElementUI parentFlowElementUI = parentEditor.getParentFlowElementUI();

		// also for the outer structured flow element
		if (parentFlowElementUI != null) {
			MessageFlowModelUI parentModelUI = parentFlowElementUI.getParentEditor().getModelUI();
			AutoLinkCreator autoLinkCreator = new AutoLinkCreator(parentModelUI, settings);
			parentFlowElementUI.onEditorSizeChanged();
			autoLinkCreator.adjustAllFlowElementsAfter(parentFlowElementUI.getFlowElement(), parentFlowElementUI.getPosition(), direction, offset);
		}
		redrawLinks(parentEditor);
	}

	private void redrawLinks(MessageFlowEditor parentEditor) {
		GraphView graphView = parentEditor.getGraphView();
		// Link layout is invalidated first so that link paths are recomputed for the moved
		// elements during validation.
		graphView.linkLayer.invalidateLayout();
		graphView.revalidate();
		graphView.validateLayout();
	}

	private void adjustAllFlowElementsAfter(final FlowElement flowElement, Point initPosition, int direction, int offset) {
		// Offsets of 2 px or less are ignored.
		if (offset > 2) {
			List allFlowElementListInOrder = new ArrayList(model.getFlowElementList());
			for (int i = 0; i < allFlowElementListInOrder.size(); i++) {
				FlowElement elm = (FlowElement) allFlowElementListInOrder.get(i);
				FlowElementUI otherFlowElementUI = modelUI.getFlowElementUI(elm);
				Point elmPosition = otherFlowElementUI.getPosition();
				// Comparisons use the element's position from before it moved, so the element
				// itself is excluded explicitly. DOWN shifts elements below that point downward,
				// RIGHT shifts elements to its right further right, and LEFT picks elements to its
				// left and adds the offset to their x.
				if (direction == DOWN) {
					if (elmPosition.y > initPosition.y && elm != flowElement) {
						otherFlowElementUI.setPosition(new Point(elmPosition.x, elmPosition.y + offset));
					}
				}
				else if (direction == RIGHT) {
					if (elmPosition.x > initPosition.x && elm != flowElement) {
						otherFlowElementUI.setPosition(new Point(elmPosition.x + offset, elmPosition.y));
					}

				}
				else if (direction == LEFT) {
					if (elmPosition.x < initPosition.x && elm != flowElement) {
						otherFlowElementUI.setPosition(new Point(elmPosition.x + offset, elmPosition.y));
					}
				}

			}
		}
	}

	/**
	 * Moves only the inserted element, away from the link's source by the missing length, and
	 * returns that shift: 0 if the gap is already long enough or cannot be measured.
	 */
	private int adjustFlowElementInLink(final FlowElement flowElement, Link inLink, int direction) {
		int minLinkLength = settings.getLayoutVerticalSeparation();

		double inLength = getLength(inLink, direction);
		int inOffset = 0;

		FlowElementUI flowElementUI = modelUI.getFlowElementUI(flowElement);
		Point initPosition = flowElementUI.getPosition();

		if (inLength != NO_LENGTH && inLength < minLinkLength) {
			inOffset = (int) (minLinkLength - inLength);
			if (direction == DOWN) {
				flowElementUI.setPosition(new Point(initPosition.x, initPosition.y + inOffset));
			}
			else if (direction == RIGHT) {
				flowElementUI.setPosition(new Point(initPosition.x + inOffset, initPosition.y));
			}

			else if (direction == LEFT) {
				flowElementUI.setPosition(new Point(initPosition.x - inOffset, initPosition.y));
			}
		}
		return inOffset;
	}

	private int getDirection(Link link) {
		FlowElement outputFlowElement = link.getOutputFlowElement();
		FlowElementUI outputFlowElementUI = modelUI.getFlowElementUI(outputFlowElement);
		FlowElement inputFlowElement = link.getInputFlowElement();
		FlowElementUI inputFlowElementUI = modelUI.getFlowElementUI(inputFlowElement);

		if (inputFlowElementUI != null && outputFlowElementUI != null) {
			Rectangle outFlowBounds = outputFlowElementUI.getBounds();
			Rectangle inFlowBounds = inputFlowElementUI.getBounds();

			// Vertical separation is tested first, so a target that sits fully below and also to
			// the right counts as DOWN; overlapping boxes or missing UIs also give DOWN.
			if (outFlowBounds.y + outFlowBounds.getHeight() < inFlowBounds.y) {
				return DOWN;
			}
			if (outFlowBounds.x + outFlowBounds.getWidth() < inFlowBounds.x) {
				return RIGHT;
			}

			if (outFlowBounds.x > inFlowBounds.x + inFlowBounds.getWidth()) {
				return LEFT;
			}
		}
		return DOWN;
	}

	/**
	 * get length of link between output flow element and input flow element of
	 * the link.
	 * 
	 * @param link
	 *            the link
	 * @param direction
	 *            down, or right or left
	 * @return length of link in pixels
	 */
	private double getLength(Link link, int direction) {
		FlowElement outputFlowElement = link.getOutputFlowElement();
		FlowElementUI outputFlowElementUI = modelUI.getFlowElementUI(outputFlowElement);
		FlowElement inputFlowElement = link.getInputFlowElement();
		FlowElementUI inputFlowElementUI = modelUI.getFlowElementUI(inputFlowElement);

		if (inputFlowElementUI != null && outputFlowElementUI != null) {
			Rectangle outFlowBounds = outputFlowElementUI.getBounds();
			Rectangle inFlowBounds = inputFlowElementUI.getBounds();
			// Measures the gap between facing edges: for DOWN, a source ending at y=100 and a
			// target starting at y=130 give 30; overlapping boxes give a negative length.
			if (direction == DOWN) {
				return inFlowBounds.y - (outFlowBounds.y + outFlowBounds.height);
			} else if (direction == RIGHT) {
				return inFlowBounds.x - (outFlowBounds.x + outFlowBounds.width);
			} else if (direction == LEFT) {
				return (outFlowBounds.x + outFlowBounds.width) - inFlowBounds.x;
			}
		}
		return NO_LENGTH;
	}

	/**
	 * When output is true, the found port is the source and the element's first input port is the
	 * target; otherwise the element's first output port links to the found port. Returns null when
	 * either port is missing.
	 */
	private Link createLink(FlowElement flowElement, Port port, boolean output) {
		Port flowPort = null;
		List ports = null;
		if (output) {
			ports = flowElement.getInputPorts();
			if (ports.size() > 0) {
				flowPort = (Port) ports.get(0);
			}
		}
		else {
			ports = flowElement.getOutputPorts();
			if (ports.size() > 0) {
				flowPort = (Port) ports.get(0);
			}
		}
		if (flowPort != null && port != null) {
			Link link = null;
			if (output) {
				link = port.createLinkTo(flowPort);
			}
			else {
				link = flowPort.createLinkTo(port);
			}
			model.addLink(link);
			return link;
		}
		return null;
	}

	/**
	 * Collects ports with no outgoing links from the given elements: output ports when output is
	 * true, input ports otherwise.
	 */
	private List getAllPorts(List floeElements, boolean output) {
		List allPorts = new ArrayList();

		for (int i = 0; i < floeElements.size(); i++) {
			FlowElement flowElement = (FlowElement) floeElements.get(i);

			List ports;
			if (output) {
				ports = flowElement.getOutputPorts();
			}
			else {
				ports = flowElement.getInputPorts();
			}
			for (int j = 0; j < ports.size(); j++) {
				Port port = (Port) ports.get(j);

				List outgoingLinks = port.getOutgoingLinks();
				if (outgoingLinks.size() == 0) {
					allPorts.add(port);
				}
			}
		}
		return allPorts;

	}

	Port getNearestFreePort(final FlowElement flowElement, List ports) {
		// Sorts the caller's list in place by centre distance, so the list's order changes; an
		// empty list gives null.
		Collections.sort(ports, new Comparator() {

			public int compare(Object o1, Object o2) {
				double d1 = getDistance((Port) o1, flowElement);
				double d2 = getDistance((Port) o2, flowElement);
				return Double.compare(d1, d2);
			}
		});

		if (ports.size() > 0) {
			return (Port) ports.get(0);
		}
		return null;
	}

	/**
	 * get distance between flow element and any port
	 * 
	 * @param port
	 * @param flowElement
	 * @return the distance in pixels between the flow element and port
	 */
	private double getDistance(Port port, FlowElement flowElement) {
		// Measures from the element's centre to the centre of the port's bounds, or to the centre
		// of the port owner's whole bounds when the port has no bounds.
		FlowElementUI flowElementUI = modelUI.getFlowElementUI(flowElement);
		Rectangle bounds = flowElementUI.getBounds();
		FlowElementUI portFlowElmUI = modelUI.getFlowElementUI(port.getFlowElement());
		Rectangle portBounds = portFlowElmUI.getPortBounds(port);
		if (portBounds == null) {
			portBounds = portFlowElmUI.getBounds();
		}
		double distance = getDistance(bounds, portBounds);
		return distance;
	}

	private double getDistance(Rectangle bounds, Rectangle portBounds) {
		// The element's centre is truncated to whole pixels before the Euclidean distance is
		// taken.
		return new Point((int) bounds.getCenterX(), (int) bounds.getCenterY()).distance(portBounds.getCenterX(), portBounds.getCenterY());
	}
}
