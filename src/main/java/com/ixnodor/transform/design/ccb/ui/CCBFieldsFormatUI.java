/*
 * Fields format editor that adds a toolbar action for importing a COBOL copybook. The action calls
 * updateDesignElement, runs the shared static import routine on the current element, and then
 * reloads that element into the editor and signals a change. CCBExternalMessageUI also uses the
 * static routine to fill new messages.
 */
package com.ixnodor.transform.design.ccb.ui;

import com.ixnodor.transform.design.ccb.CCBFieldsFormat;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.universal.CCBSettings;
import com.ixnodor.transform.design.universal.serial.ccb.UniversalFieldsFormatCCB;
import com.ixnodor.transform.design.universal.ui.UniversalFieldsFormatUI;
import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.ExtendedAction;

import java.awt.Component;
import java.awt.event.ActionEvent;

public class CCBFieldsFormatUI extends UniversalFieldsFormatUI{

	public CCBFieldsFormatUI() {
       // Java runs field initializers before the constructor body, so importCCBPropertiesAction is
       // already set at this point.
       inputFieldsFormatPanel.addToolBarAction(importCCBPropertiesAction,platformPropertiesAction);
	}
	private  void onImportDesign(){
		updateDesignElement();
        CCBFieldsFormat idocFieldsFormat = (CCBFieldsFormat)getContext().getCurrentElement();
        try {
        	 SerializationContext cxt = getContext().createSerializationContext();
        	 onImportDesignImpl(idocFieldsFormat, this, cxt);
        }
        finally {
            setDesignElement(idocFieldsFormat, getContext());
            fireDesignElementModified();
        }


	}
	static boolean onImportDesignImpl(CCBFieldsFormat ccbFieldsFormat, Component parent,
			SerializationContext cxt){
		CCBSettings ccbSettings = ccbFieldsFormat.getCCbSettings();
		// Only a confirmed settings dialog leads to reading the copybook named in the settings; a
		// cancel returns false.
		if (CCBFieldsFormatUI.showCCBImportSettings(ccbFieldsFormat, ccbSettings, true, cxt,parent)){
			try {
                UniversalFieldsFormatCCB universalFieldsFormatCCB =
                    new UniversalFieldsFormatCCB();
				universalFieldsFormatCCB.read(ccbFieldsFormat,
						ccbSettings.getCcbFileName(), cxt);

				 return true;
	        } catch (SerialException e) {

	            // Read errors are shown to the user and reported as a false result instead of
	            // being thrown.
	            DetailMessagePane.showDetailErrorMessage(parent, "Error importing CCB File", e);
	        }

		}
		return false;
	}

    private ExtendedAction importCCBPropertiesAction = new ExtendedAction("Import from Copy Book file",
            getImageIcon("/images/importdb.gif"), null,
            getImageIcon("/images/importdb.gif")) {
        {
            setHelpId("Import from CCB File");
        }

        public void actionPerformed(ActionEvent e) {
            onImportDesign();
        }
    };

}
