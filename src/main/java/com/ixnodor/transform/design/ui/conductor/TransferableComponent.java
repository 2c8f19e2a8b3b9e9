/*
 * Carries a flow element type name through drag and drop or the clipboard. A receiver can take it
 * as a plain string or as a FlowElement. The flow element manager builds the element from the
 * stored name only when the FlowElement flavor is requested, so each such request yields a
 * separate instance.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.FlowElement;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

public class TransferableComponent implements Transferable {
    protected Class componentClass;
    /**
     * Flavor whose representation class is FlowElement; a receiver asking for it gets a newly
     * created element.
     */
    public static final DataFlavor flowElementFlavor = new DataFlavor(FlowElement.class, "Component");

    protected DataFlavor[] supportedFlavors;

    String flowElementName;

    public TransferableComponent(String flowElementName) {
        this.flowElementName = flowElementName;
        supportedFlavors = new DataFlavor[] { DataFlavor.stringFlavor, flowElementFlavor };
    }

    public DataFlavor[] getTransferDataFlavors() {
        return supportedFlavors;
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        if (!flavor.equals(flowElementFlavor) && !flavor.equals(DataFlavor.stringFlavor))
            return false;
        return true;
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        // If creating the element fails, the error is printed to standard error and then reported
        // to the caller as an IOException naming the element.
        if (flavor.equals(flowElementFlavor)) {
            try {
                FlowElement elm = FlowElementManager.getFlowElementManager().createFlowElement(flowElementName);
                return elm;
            } catch (Exception e) {
                System.err.println("Error creating component: " + flowElementName);
                e.printStackTrace();
            }
            throw new IOException("Unable to instantiate flow element " + flowElementName);
        } else if (flavor.equals(DataFlavor.stringFlavor)) {
            return flowElementName;
        }
        throw new UnsupportedFlavorException(flavor);
    }

}
