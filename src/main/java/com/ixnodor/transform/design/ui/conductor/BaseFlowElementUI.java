/*
 * Builds the graph node for a plain flow element: a rectangular node whose body shows the
 * element's icon and shortened label, with one pin per input and output port, in list order. Pins
 * are colored by port direction, unless a numeric label picks a color from a fixed palette
 * instead. The finished node is handed to the superclass before it is returned.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.Port;
import com.ixnodor.transform.design.ui.conductor.monarch.FlowRectangularNode;
import com.ixnodor.transform.design.ui.conductor.monarch.FlowRectangularPin;

import java.awt.Color;
import java.util.List;

import javax.swing.Icon;

import lt.monarch.graph.view.looks.NodeViewBase;
import lt.monarch.graph.view.looks.RectangularNode;
import lt.monarch.graph.view.looks.RectangularPin;
import lt.monarch.graph.view.utils.TextBlock;
import lt.monarch.graph.view.utils.TextBlockWithIcon;

public class BaseFlowElementUI extends AbstractFlowElementUI {



	public NodeViewBase createView(FlowEditor editor) {
		RectangularNode node = new FlowRectangularNode(editor.getGraphView(),
				getFlowElement()) {

                     @Override
                     protected RectangularPin createPinFor(Object pin, String label) {
                        Port port = (Port) pin;
                        final RectangularPin pinView;
                        pinView = new FlowRectangularPin(this, pin);

                        pinView.setLabel(label);
                        // Input pins get light blue; output pins switch to light green just below.
                        Color c = new Color(200, 200, 255);
                        if(port.isOutputPort()) {
                            c = new Color(200, 255, 200);
                        }
                        // numeric pin labels pick a color by index
                        try {
                            // Label "0" picks the first palette entry and "3" the fourth; a
                            // non-numeric label, or a number outside 0..5, throws and is
                            // swallowed, which keeps the direction color.
                            int i = Integer.parseInt(label.trim());
                            Color[] colors = {
                                new Color(255, 200, 200),
                                new Color(200, 255, 200),
                                new Color(255, 200, 200),
                                new Color(255, 250, 200),
                                Color.blue,
                                Color.gray
                                };
                            c = colors[i];
                        }catch(Exception e) {}
                        pinView.setBackground(c);
                        return pinView;
                    }


		};
		node.setOrientation(2);
		
		TextBlock body = null;
		Icon icon = FlowElementManager.getFlowElementManager().getImage(elm);
		String label = elm.getLabelForDisplay();
		// Labels over 10 characters keep their first 10 and gain " ...", so "ReadCustomerFile"
		// shows as "ReadCustom ...".
		if(label != null && label.length() > 10) {
			label = label.substring(0, 10) + " ...";
		}
		// Without an icon the body is text only.
		if (icon == null) {
			body = new TextBlock(label);
		}
		else {
			body = new TextBlockWithIcon(icon, label);
		}

		body.setMargin(10);
		body.setHorizontalAlignment(1);
		body.setVerticalAlignment(1);
		node.setBody(body);
		node.setBackground(Color.white);
		
		// Pins are added in port-list order, inputs before outputs.
		List inputPorts = elm.getInputPorts();
		for(int i=0; i<inputPorts.size(); i++) {
			Port port = (Port) inputPorts.get(i);
			node.addInputPin(port, port.getLabel());
		}
		
		List outputPorts = elm.getOutputPorts();
		for(int i=0; i<outputPorts.size(); i++) {
			Port port = (Port) outputPorts.get(i);
			node.addOutputPin(port, port.getLabel());
		}

		super.setNodeView(node);

		return node;
	}
	
	/**
	 * Ignores the icon, so plain elements show no activity task icon.
	 */
	@Override
	protected void setActivityTaskIcon(Icon icon) {
		// do nothing by default.
	}

}
