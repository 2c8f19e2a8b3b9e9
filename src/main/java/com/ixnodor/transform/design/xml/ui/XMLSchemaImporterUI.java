/*
 * Registers the XML import under the name "XML" and, for each imported external message, hands
 * setup to its XMLExternalMessageUI together with a serialization context built by the cartridge
 * designer.
 */
package com.ixnodor.transform.design.xml.ui;

import com.ixnodor.transform.design.ExternalMessage;
import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.design.composer.AbstractFormatImporter;
import com.ixnodor.transform.design.composer.CartridgeDesigner;
import com.ixnodor.transform.design.ui.ExternalMessageUI;

public class XMLSchemaImporterUI extends AbstractFormatImporter {

	public XMLSchemaImporterUI() {
		super("XML");
	}

	/**
	 * The UI passed in must be an XMLExternalMessageUI or the cast throws; the result of
	 * initialize is returned unchanged.
	 */
	protected boolean init(ExternalMessage externalMessage,
			ExternalMessageUI designElementUI, IApplication application,
			CartridgeDesigner cartridgeDesigner) {
		XMLExternalMessageUI xmlExternalMessageUI = (XMLExternalMessageUI) designElementUI;
		return xmlExternalMessageUI.initialize(externalMessage,
				cartridgeDesigner.createSerializationContext(externalMessage),false);
	}
}
