/*
 * Registers a "COBOL Copybook" format importer that fills a new external message by running the
 * CCB import dialog.
 */
package com.ixnodor.transform.design.ccb.ui;

import com.ixnodor.transform.design.ExternalMessage;
import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.design.composer.AbstractFormatImporter;
import com.ixnodor.transform.design.composer.CartridgeDesigner;
import com.ixnodor.transform.design.ui.ExternalMessageUI;

public class CCBImporterUI extends AbstractFormatImporter {
    /**
     * Constructor for the class.
     */
    public CCBImporterUI() {
        super("COBOL Copybook");
    }

    protected boolean init(ExternalMessage externalMessage,
            ExternalMessageUI designElementUI, IApplication application,
            CartridgeDesigner cartridgeDesigner) {
        // Throws ClassCastException unless the UI given is a CCBExternalMessageUI; its protected
        // method can be called here because both classes share a package.
        CCBExternalMessageUI ccbExternalMessageUI = (CCBExternalMessageUI) (Object) designElementUI;

        // Returns true only when the user confirms the dialog and the copybook is read without
        // error.
        return ccbExternalMessageUI.onInitializeEmptyMessage(externalMessage, cartridgeDesigner.createSerializationContext(externalMessage));

    }
}
