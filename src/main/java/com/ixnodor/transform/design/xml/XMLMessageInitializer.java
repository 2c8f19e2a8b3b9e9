/*
 * Sets up an XML message from a DTD or XSD named in an options map. Without a "schema" option, the
 * generic initializer does the work. Otherwise the schema path is canonicalized and stored in the
 * fields format's DTD options with the matching DTD or XSD switch. Optional model reduction flags
 * are then applied, and initializeNoUI parses the schema, picks the root element and rebuilds the
 * fields. If that fails and no root element was given, the interactive UI takes over; with a root
 * given, the failure surfaces as a SerialException.
 */
package com.ixnodor.transform.design.xml;

import com.ixnodor.transform.design.AbstractMessageInitializer;
import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.DesignerException;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.MessageFormat;
import com.ixnodor.transform.design.app.Designer;
import com.ixnodor.transform.design.input.xml.NameInfo;
import com.ixnodor.transform.design.input.xml.dtd.DTDParser;
import com.ixnodor.transform.design.input.xml.xsd.XSDParser;
import com.ixnodor.transform.design.serial.CartridgeSerializationContext;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.xml.ui.XMLExternalMessageUI;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class XMLMessageInitializer extends AbstractMessageInitializer {

	protected static Log		log					= LogFactory.getLog(XMLMessageInitializer.class);

	static Class 	cartridgeClass;

	public void initialize(IMessage message,
							Map options,
							SerializationContext cxt) throws SerialException{
		String s = (String)options.get("name");
		String schemaFileName = (String)options.get("schema");
		if(schemaFileName == null) {
			super.initialize(message, options, cxt);
			return;
		}
		XMLExternalMessage xmlExternalMessage = (XMLExternalMessage)message;
	    // The message is initialized with the context before its fields format and DTD options are
	    // read.
	    xmlExternalMessage.onInitialize(cxt);
		String rootElement = (String)options.get("root");

		// Any context that is not a CartridgeSerializationContext makes this cast throw a
		// ClassCastException.
		CartridgeSerializationContext context = (CartridgeSerializationContext)cxt;

	    Designer designer = cxt.getDesigner();
		XMLFieldsFormat xmlFieldsFormat = (XMLFieldsFormat)xmlExternalMessage.getFieldsFormat();
		DTDOptions dtdOptions = xmlFieldsFormat.getDTDOptions();
		if(schemaFileName == null) {
			throw new SerialException("'schema' property not specified");
		}
		try {
			File f = new File(schemaFileName);
			// If canonicalization fails, the path is kept as given.
			schemaFileName = f.getCanonicalPath();
		} catch (IOException ioe) {
		}
		// Only a name ending in "dtd" is treated as a DTD; every other name, such as "order.xsd"
		// or "order.schema", takes the XSD branch.
		if(schemaFileName.endsWith("dtd")) {
			dtdOptions.setDTDName(schemaFileName);
			dtdOptions.setBatchMode(false);
    		dtdOptions.setUseSpecifiedDTD(true);
    		dtdOptions.setUseSpecifiedXSD(false);
    	} else {
			dtdOptions.setXSDName(schemaFileName);
    		dtdOptions.setUseSpecifiedDTD(false);
    		dtdOptions.setUseSpecifiedXSD(true);
    	}
		// The flags are applied after the schema choice and before parsing, so they are in place
		// when the fields are rebuilt.
		fillAdditionalOptions(options, dtdOptions);
		try {
			initializeNoUI(xmlExternalMessage, rootElement, designer);
		} catch(Exception ex) {
			// With no root element given, the user is asked through the interactive UI. With a
			// root given, the failure is reported to the caller as a SerialException.
			if(rootElement == null) {
				log.error("Root element not specified/missing");
				XMLExternalMessageUI xmlExternalMessageUI = new XMLExternalMessageUI();
				xmlExternalMessageUI.initialize(xmlExternalMessage, cxt);
			} else {
				throw new SerialException("XML message initialization failed: " + ex.getMessage(), ex);
			}
		}
    }

    public static void fillAdditionalOptions(Map options, DTDOptions dtdOptions) {
		if(options == null) return;
		// Each flag is set only when its key is present. Values go through Boolean.valueOf, so
		// "true" in any letter case gives true, while any other text, for example "yes", gives
		// false.
		String flattenChoice = (String)options.get("model.flatten.choice");
		if(flattenChoice != null) {
			dtdOptions.getModelReductionOptions().setFlattenChoice(Boolean.valueOf(flattenChoice));
		}
		String flattenOptionalGroup = (String)options.get("model.flatten.optionalGroup");
		if(flattenOptionalGroup != null) {
			dtdOptions.getModelReductionOptions().setFlattenOptionalGroup(Boolean.valueOf(flattenOptionalGroup));
		}
		String allNamedNode = (String)options.get("model.flatten.allow-namedNode");
		if(allNamedNode != null) {
			dtdOptions.getModelReductionOptions().setAllowNamedGroupFlattening(Boolean.valueOf(allNamedNode));
		}
    }

    /**
     * Update format programmatically without user intervention.
     */
    public boolean initializeNoUI(IDesignElement format,
								  String rootElement,
                                  Designer designer) throws Exception, DesignerException, SerialException {
		// This is null when the format has no Cartridge ancestor, and fixAbsolutePath then
		// receives null.
		String cartDir = getCartridgeDirectory(format);
		XMLExternalMessage xmlExternalMessage = (XMLExternalMessage)format;
		XMLFieldsFormat fieldsFormat = (XMLFieldsFormat)xmlExternalMessage.getFieldsFormat();
		DTDOptions dtdOptions = fieldsFormat.getDTDOptions();

        // XSD wins when both switches are set. With neither set, the fields are not rebuilt, but
        // paths are still fixed and the post hook still runs.
        if (dtdOptions.isUseSpecifiedXSD()) {
			XSDParser xsdParser = new XSDParser();
			String xsdName = dtdOptions.getXSDName();
			// The parser signals failure with a false return, which becomes a DesignerException
			// carrying the schema name.
			if (! xsdParser.parse(xsdName)) {
				throw new DesignerException("XSD parsing error" + xsdName);
			}

			List roots = xsdParser.getRootElementNameInfos();
			// The requested name, possibly null, is handed with the candidate roots and the schema
			// name to the UI helper, which makes the choice.
			NameInfo root = XMLExternalMessageUI.getRootElement(xsdName, roots, rootElement);
			dtdOptions.setRootElement(root);
			dtdOptions.setBatchMode(false);

			// The chosen root also becomes the record element of the mode properties.
			dtdOptions.getModeProperties().setRecordElement(root);
			XMLExternalMessageUI.updateFieldsFromXSD(fieldsFormat, xsdParser, designer, null);
			// After the fields are rebuilt, the message's standard name is set to the schema's
			// target namespace.
			xmlExternalMessage.setStandardName(fieldsFormat.getTargetNamespace());

        } else if (dtdOptions.isUseSpecifiedDTD()) {
        	DTDParser parser = new DTDParser();
			String dtdName = dtdOptions.getDTDName();
        	// The DTD's root elements are copied into a new list before the root is chosen from
        	// them.
        	List roots = new ArrayList(parser.getRootElements(dtdOptions.getDTDName()));
			NameInfo root = XMLExternalMessageUI.getRootElement(dtdName, roots, rootElement);
        	dtdOptions.setRootElement(root);
        	dtdOptions.setBatchMode(false);

			dtdOptions.getModeProperties().setRecordElement(root);
        	XMLExternalMessageUI.updateFieldsFromDTD(fieldsFormat, dtdOptions, designer, null);
        }

        fieldsFormat.fixAbsolutePath(cartDir);

		// The hook gets a context the designer builds for the fields format; reaching this point
		// always yields true, and failures arrive only as exceptions.
		onPostInitializeMessage(xmlExternalMessage, designer.createSerializationContext(fieldsFormat));
		return true;
	}

	private String getCartridgeDirectory(IDesignElement format) {

		Class clazz = cartridgeClass;
		if (clazz == null) {
			try {
				clazz = Class.forName("com.ixnodor.transform.design.Cartridge");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			cartridgeClass = clazz;
		}
		// Returns the nearest Cartridge ancestor's getDirectory value, or null when there is no
		// such ancestor.
		Cartridge cart = (Cartridge)format.getAncestorElement(clazz);
		if(cart != null) {
			return cart.getDirectory();
		}
		return null;
	}

	// hook for subclasses; does nothing by default
	public boolean onPostInitializeMessage(MessageFormat universalMessageFormat,
										   SerializationContext cxt) {
		return true;
	}
}
