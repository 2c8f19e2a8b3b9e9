/*
 * Moves a message flow model, or a single flow element, through the clipboard or into and out of
 * text as XML written and read by MessageFlowXML. The constructor serializes the selection at
 * once, so the transfer carries a snapshot from copy time, and later edits to the model do not
 * change it. The static toXML methods put an XML declaration in front of the serializer output.
 * The fromXML methods parse text with XMLUtils and pass the root element to the serializer: one
 * fills an existing element, the other builds a new model. Errors in toXML and in the element
 * fromXML are shown in a dialog and logged, not thrown.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.MessageFlowModel;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.xml.conductor.MessageFlowXML;
import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;
import com.ixnodor.transform.util.xml.XMLUtils;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import org.w3c.dom.Document;

/**
 * Transfers a message flow model as its XML representation.
 */
public class TransferableSelection implements Transferable, ClipboardOwner {
    static Log log = LogFactory.getLog("com.ixnodor.transform.design.ui.conductor");

    protected Class componentClass = MessageFlowModelUI.class;
    public static final DataFlavor messageFlowSelectionFlavor = new DataFlavor(MessageFlowModelUI.class, "Component");

    /**
     * Only these two flavors are advertised to receivers, and both deliver the same XML text.
     */
    protected DataFlavor[] supportedFlavors =
    { DataFlavor.stringFlavor, DataFlavor.plainTextFlavor };

    String xml;

    public static final String XML_ENCODING = "UTF-8";

    public TransferableSelection(MessageFlowModelUI selection) {
        // If serialization fails, toXML has already shown the error, and this transfer carries an
        // empty string.
        xml = toXML(selection);
    }

    public DataFlavor[] getTransferDataFlavors() {
        return supportedFlavors;
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        if (!flavor.equals(messageFlowSelectionFlavor) && !flavor.equals(DataFlavor.stringFlavor)
                && !flavor.equals(DataFlavor.plainTextFlavor))
            return false;
        return true;
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        if (flavor.equals(DataFlavor.stringFlavor)) {
            return xml;
        } else if (flavor.equals(DataFlavor.plainTextFlavor)) {
            // A new reader is made for each request, so each receiver reads the XML from its
            // start.
            return new StringReader(xml);
        }
        throw new UnsupportedFlavorException(flavor);
    }

    public static String toXML(MessageFlowModelUI modelUI) {
        return toXML(modelUI.getModel());
    }

    /**
     * Passes a null serialization context. The result is the UTF-8 declaration, a "\n" separator,
     * then the serializer's text. On any exception the error is shown and logged, and an empty
     * string comes back, so callers must treat empty output as failure.
     */
    public static String toXML(MessageFlowModel model) {
        SerializationContext cxt = null;
        MessageFlowXML serializer = new MessageFlowXML();
        String ls = "\n";
        serializer.setProperty("line.separator", ls);
        try {
            StringBuffer text = serializer.writeModel(model, cxt);
            text.insert(0, "<?xml version=\"1.0\" encoding=\"" + XML_ENCODING + "\" ?>" + ls);
            return text.toString();
        } catch (Exception e) {
            DetailMessagePane.showDetailErrorMessage(null, "Error exporting to XML", "Export error", e);
            log.error("Error writing to XML", e);
            return "";
        }
    }

    /**
     * Writes one flow element with its UI data, serialized in the context of the given process
     * model. Unlike the model version, the declaration is joined to the element text with no line
     * break.
     */
    public static String toXML(ProcessMessageFlowModel processMessageFlowModel, FlowElement flowElement,
            FlowElementUI flowElementUI) {
        SerializationContext cxt = null;
        MessageFlowXML serializer = new MessageFlowXML(processMessageFlowModel);
        String ls = "\n";
        serializer.setProperty("line.separator", ls);
        try {
            StringBuffer text = new StringBuffer();
            serializer.writeFlowElementCustom(flowElement, flowElementUI, text, cxt);
            text.insert(0, "<?xml version=\"1.0\" encoding=\"" + XML_ENCODING + "\" ?>");
            return text.toString();
        } catch (Exception e) {
            DetailMessagePane.showDetailErrorMessage(null, "Error exporting to XML", "Export error", e);
            log.error("Error writing to XML", e);
            return "";
        }
    }

    /**
     * Parses the text and reads the settings into the given element and its UI in place. Parse or
     * read failures are shown in a dialog and logged, and nothing reaches the caller.
     */
    public static void fromXML(String content, FlowElement flowElement, FlowElementUI flowElementUI,
            ProcessMessageFlowModel rootModel) {
        SerializationContext cxt = null;

        MessageFlowXML serializer = new MessageFlowXML(rootModel);
        serializer.setProperty("line.separator", "\n");

        try {
            Document document = XMLUtils.createDocument(new StringReader(content));

            serializer.readFlowElementCustom(document.getDocumentElement(), flowElement, flowElementUI, cxt);
        } catch (Exception e) {
            DetailMessagePane.showDetailErrorMessage(null, "Error exporting to XML", "Export error", e);
            log.error("Error writing to XML", e);
        }
    }

    /**
     * Unlike the other readers, this one lets parse and read exceptions reach the caller. The
     * returned UI is the object that the freshly read model holds under its "ModelUI" property,
     * cast to MessageFlowModelUI.
     */
    public static MessageFlowModelUI fromXML(String xml, ProcessMessageFlowModel rootModel, SerializationContext cxt)
            throws Exception {
        MessageFlowModelUI mfui = null;
        StringReader reader = new StringReader(xml);
        MessageFlowModel model = new MessageFlowModel();

        Document doc = XMLUtils.createDocument(reader);

        StringWriter writer = new StringWriter();
        MessageFlowXML serializer = new MessageFlowXML();

        serializer.readModel(model, rootModel, doc.getDocumentElement(), cxt);
        mfui = (MessageFlowModelUI) model.getProperty("ModelUI");
        return mfui;
    }

    /**
     * Only the XML string is held, so losing clipboard ownership needs no cleanup.
     */
    public void lostOwnership(Clipboard clipboard, Transferable contents) {
    }
}
