/*
 * Hooks XML import into the importer base class: its init step casts the given UI to the XML
 * message UI and initializes it with the element and a fresh serialization context.
 */
package com.ixnodor.transform.design.xml.ui;

import com.ixnodor.transform.design.ExternalMessage;
import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.design.composer.AbstractFormatImporter;
import com.ixnodor.transform.design.composer.CartridgeDesigner;
import com.ixnodor.transform.design.ui.ExternalMessageUI;

public class XMLDTDImporterUI extends AbstractFormatImporter {


    public XMLDTDImporterUI() {
        super("XML");
    }

    @Override
    protected boolean init(ExternalMessage designElement, ExternalMessageUI designElementUI, IApplication app, CartridgeDesigner cartridgeDesigner) {
        // Any UI that is not an XMLExternalMessageUI makes this cast throw ClassCastException.
        XMLExternalMessageUI xmlEmUI = (XMLExternalMessageUI)designElementUI;
        // Whatever initialize returns becomes init's result.
        return xmlEmUI.initialize(designElement, cartridgeDesigner.createSerializationContext(designElement), false);
    }

}
