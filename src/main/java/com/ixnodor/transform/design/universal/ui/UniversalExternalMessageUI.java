/*
 * Provides the Swing editor for a universal external message, whose formats come from a message
 * catalog found by the message's standard name. Setting up a new message runs initialize, then
 * initializeUniversalMessageFormat, which shows a catalog dialog and either loads the chosen
 * message or falls back to onNewMessage for an empty one. An extra context-menu action runs the
 * reverse path: onExportUniversalMessageFormat calls exportUniversalMessageFormat to write the
 * format back into the catalog. Catalog lookup casts the context to CartridgeSerializationContext,
 * so every path needs that context type.
 */
package com.ixnodor.transform.design.universal.ui;

import com.ixnodor.transform.design.FeatureSet;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.IMessageCatalog;
import com.ixnodor.transform.design.MessageFormat;
import com.ixnodor.transform.design.MessageFormatInfo;
import com.ixnodor.transform.design.app.Designer;
import com.ixnodor.transform.design.composer.CartridgeDesigner;
import com.ixnodor.transform.design.serial.CartridgeSerializationContext;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.ui.ExternalMessageUI;
import com.ixnodor.transform.design.ui.MessageCatalogPanel;
import com.ixnodor.transform.design.universal.UniversalExternalMessage;
import com.ixnodor.transform.design.universal.UniversalFormatInfo;
import com.ixnodor.transform.design.universal.UniversalMessageFormat;
import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.icon.EmptyIcon;
import com.ixnodor.transform.util.ArrayUtils;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.JOptionPane;

public class UniversalExternalMessageUI extends ExternalMessageUI {
	/**
	 * The rule name is read before onInitialize and set again only after a successful load, so the
	 * name the message had keeps its value whatever the initialization and catalog load do to it.
	 */
	public boolean initialize(IDesignElement format, SerializationContext cxt) {
		UniversalExternalMessage universalExternalMessage = (UniversalExternalMessage)format;
		String ruleName = universalExternalMessage.getRuleName();
		try {
			universalExternalMessage.onInitialize(cxt);	
		}
		catch (SerialException e) {
			DetailMessagePane.showDetailErrorMessage(getFrame(), 
					"Message Standard not found.", 
					"Message Standard Error", e);
			return false;
		}
		// Only a result of 1 counts as success; 0 (dialog cancelled, import failed or the
		// empty-message hook refused) and -1 (catalog unreadable) both make initialize return
		// false.
		int formatType = initializeUniversalMessageFormat(universalExternalMessage, cxt, getFrame());
		if (formatType > 0) {
			universalExternalMessage.setRuleName(ruleName);
			return true;
		}
		return false;
	}
	
	public Action[] getContextMenuActions() {
		UniversalExternalMessage universalExternalMessage = (UniversalExternalMessage)externalMessage;
		final String standardName = universalExternalMessage.getStandard();
		// The standard name is captured when the menu is built, so the help id names the standard
		// held at that moment.
		Action[] actions = {
				new ExtendedAction("Export to Library", EmptyIcon.DEFAULT, (char)0) {
					{
						setHelpId("Saving a " + standardName + " Message Format");
					}
					public void actionPerformed(ActionEvent e) {
						// Each click creates a fresh serialization context rather than reusing
						// one.
						onExportUniversalMessageFormat(getContext().createSerializationContext());
					}
				}
			};
		// The export action is appended after the inherited actions.
		return (Action[])ArrayUtils.add(super.getContextMenuActions(), actions);
	}
	
	public void onExportUniversalMessageFormat(SerializationContext cxt) {
		String standard = externalMessage.getStandard();
		try {
			// Pending panel edits are pushed into the element first so the export sees them;
			// afterwards setDesignElement reloads the panel, since the export may have rewritten
			// the format info.
			updateDesignElement();
			UniversalExternalMessage universalExternalMessage = (UniversalExternalMessage)externalMessage;
			exportUniversalMessageFormat(universalExternalMessage, getFrame(), cxt);
			setDesignElement(universalExternalMessage, getContext());
		}
		catch (Exception e) {
			DetailMessagePane.showMessageDialog(getFrame(), 
					"Error exporting " + standard + " message format.", 
					"Export Error", JOptionPane.ERROR_MESSAGE, null);
		}
	}

    /**
     * Returns 1 when a message was loaded or an empty one accepted, 0 on cancel or failure, and -1
     * when the catalog's message list could not be read.
     */
    public int initializeUniversalMessageFormat(UniversalMessageFormat universalMessageFormat, SerializationContext cxt, Frame frame) {
		IMessageCatalog messageCatalog = getMessageCatalog(universalMessageFormat, cxt);
		List messageInfos;
		try {
			messageInfos = messageCatalog.getMessageInfos();
		}
		catch (Exception e) {
			DetailMessagePane.showDetailErrorMessage(frame, 
					"Message Library not found. Internal Error", 
					"Message Library Read Error", e);
			return -1;
		}
		// An empty catalog skips the dialog and goes straight to the empty-message path.
		if (messageInfos.size() == 0) {
			return onNewMessage(universalMessageFormat, cxt);
		}
		
		MessageCatalogPanel dlg = new MessageCatalogPanel(messageInfos, cxt.getDesigner());
		FeatureSet features = universalMessageFormat.getFieldsFormat().getFeatures();
		// With AllowNewMessage in the format's features the user may confirm without picking a
		// message; the resulting null selection leads to onNewMessage.
		dlg.setAllowEmptyMessage(features.contains(UniversalFeature.AllowNewMessage));
		String standardName = messageCatalog.getName();
		dlg.setHelpId("Creating a " + standardName + " Format");
		// Groups are offered only when both the catalog supports them and the format lists
		// MessageGroup.
		boolean groupSupported = messageCatalog.isGroupSupported() && features.contains(UniversalFeature.MessageGroup);
		dlg.setVersionSupported(messageCatalog.isVersionSupported(), groupSupported);
		if (dlg.showDialog(frame, "New " + standardName + " Message Format")) {
			MessageFormatInfo formatInfo = dlg.getSelectedFormat();
			if (formatInfo != null) {
				try {
					messageCatalog.loadMessage(universalMessageFormat, formatInfo, cxt);
					return 1;
				}
				catch (Exception e) {
					// Exceptions without a message get a generic text naming the standard.
					if (e.getMessage() == null) {
						DetailMessagePane.showDetailErrorMessage(frame, 
								"Error importing " + standardName + " message format.", 
								"Import Error", e);
					}
					else {
						DetailMessagePane.showDetailErrorMessage(frame, e.getMessage(), 
								"Import Error", e);
					}
					log.warn("Import error", e);
					return 0;
				}
			}
			// Empty message
			return onNewMessage(universalMessageFormat, cxt);
		}
		// Reached when the dialog is cancelled.
		return 0;
    }
    
    /**
     * Turns the boolean hook into the 1 or 0 result expected by initializeUniversalMessageFormat.
     */
    private int onNewMessage(UniversalMessageFormat universalMessageFormat, SerializationContext cxt) {
    	if (onInitializeEmptyMessage(universalMessageFormat, cxt)) {
			return 1;
		}
		else {
			return 0;
		}
    }
    
    /**
     * Subclasses override this to prepare or refuse an empty message; the default accepts it.
     */
    protected boolean onInitializeEmptyMessage(MessageFormat universalMessageFormat, SerializationContext cxt) {
    	return true;
    }
    
    /**
     * The dialog starts from the format's current format info; after confirmation a true result
     * from checkMessageExists stops the export, otherwise the chosen info is written into the
     * format and the format is exported.
     */
    public static void exportUniversalMessageFormat(UniversalMessageFormat universalMessageFormat, Frame frame, SerializationContext uicxt) {
    	Designer designer = uicxt.getDesigner();
    	IMessageCatalog messageCatalog = getMessageCatalog(universalMessageFormat, uicxt);
    	String standardName = messageCatalog.getName();
		List messageInfos = messageCatalog.getMessageInfos();
		MessageCatalogPanel dlg = new MessageCatalogPanel(messageInfos, universalMessageFormat.getUniversalFormatInfo(), uicxt.getDesigner());
		FeatureSet features = universalMessageFormat.getFieldsFormat().getFeatures();
		boolean groupSupported = messageCatalog.isGroupSupported() && features.contains(UniversalFeature.MessageGroup);
		dlg.setVersionSupported(messageCatalog.isVersionSupported(), groupSupported);
		dlg.setHelpId("Saving a " + standardName + " Message Format");
		if (dlg.showDialog(frame, "Export to Library")) {
			MessageFormatInfo formatInfo = dlg.getSelectedFormat();
			if (checkMessageExists(formatInfo, messageInfos, messageCatalog, frame)) {
				return;
			}
			// Export uses a new context from the designer, not the context passed in.
			SerializationContext cxt = designer.createSerializationContext(null);
			try {
				// The selection is cast to UniversalFormatInfo, so the dialog built with universal
				// info must return that type.
				universalMessageFormat.updateUniversalFormatInfo((UniversalFormatInfo)formatInfo);
				messageCatalog.exportFormat(universalMessageFormat, cxt);
			}
			catch (Exception e) {
				if (e.getMessage() == null) {
					DetailMessagePane.showMessageDialog(frame, 
							"Error exporting " + standardName + " message format.", 
							"Export Error", JOptionPane.ERROR_MESSAGE, null);
				}
				else {
					DetailMessagePane.showMessageDialog(frame, 
							e.getMessage(), "Export Error", JOptionPane.ERROR_MESSAGE, null);
				}
				log.warn("Export error", e);
			}
		}
	}
    
    /**
     * The catalog is keyed by the format's standard name and comes from the cartridge designer of
     * the context.
     */
    private static IMessageCatalog getMessageCatalog(UniversalMessageFormat universalMessageFormat, SerializationContext cxt) {
    	CartridgeDesigner cartridgeDesigner =((CartridgeSerializationContext)cxt).getCartridgeDesigner();
    	IMessageCatalog catalog = cartridgeDesigner.getMessageCatalog(universalMessageFormat.getStandard());
    	return catalog;
    }
}
