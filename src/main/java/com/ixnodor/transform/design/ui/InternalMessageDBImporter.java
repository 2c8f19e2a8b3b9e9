/*
 * Creates a new internal message named "New" and lets the user define its table through the
 * normalized format editor. The message's UI is wired to the main frame and to the cartridge's
 * design context first, and that same context is passed to onAddTable. The message goes into the
 * explorer's selected group, or into the current cartridge when nothing addable is selected. It is
 * added only if the user produced data fields.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.GroupDesignElement;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.InternalMessage;
import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.design.app.ext.IExplorerWindow;
import com.ixnodor.transform.design.composer.CartridgeDesigner;
import com.ixnodor.transform.design.composer.FormatImporter;

public class InternalMessageDBImporter implements FormatImporter{


	public InternalMessageDBImporter() {
	}

	public IDesignElement importFile(IApplication application, CartridgeDesigner cartridgeDesigner) throws IllegalAccessException, ClassNotFoundException, InstantiationException {
		InternalMessage internalMessage = new InternalMessage("New");
		DesignerUI designer = (DesignerUI) cartridgeDesigner.getDesigner();
		InternalMessageUI designElementUI = (InternalMessageUI) designer.getUIManager().getDesignElementUI(internalMessage);
		CartridgePerspective perspective = (CartridgePerspective) cartridgeDesigner.getPerspective();
		DesignUIContext context = perspective.getDesignUIContext(internalMessage);
		designElementUI.setRootFrame(application.getMainWindow().getFrameWindow());
		designElementUI.setContext(context);
		IExplorerWindow explorer = application.getMainWindow().getExplorerWindow();
		GroupDesignElement groupElm = ComposerUtils.getAddableElement(explorer.getSelectedNode());
		if (groupElm == null){
			groupElm = ((CartridgePerspective)(cartridgeDesigner.getPerspective())).getCurrentCartridge();
		}
		// The parent is set even if nothing is added later; only addElement actually attaches the
		// message to the group.
		internalMessage.setParent(groupElm);
		DataField[] dataFields = NormalizedFormatUI.onAddTable(internalMessage.getNormalizedFormat(), null, context);
		// A null result means nothing is added and the method returns null.
		if (dataFields != null){
			groupElm.addElement(internalMessage);
			// Refreshes the group's node, then selects and expands the new message so it is
			// visible.
			explorer.updateNode(groupElm, false);
			explorer.select(internalMessage);
			explorer.expand(internalMessage);
			return internalMessage;
		}
		
		return null;
	}

}
