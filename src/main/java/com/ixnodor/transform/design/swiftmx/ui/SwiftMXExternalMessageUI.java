/*
 * Extends the inherited context menu of an XML external message with an "Import MetaData From"
 * submenu of two entries, each acting on the inherited externalMessage cast to XMLExternalMessage.
 * The XML entry passes the message straight to SwiftMXMetaInfoHelper. The specification entry asks
 * for a folder and sets a wait cursor. It then runs the helper's folder import inside a UIWorker,
 * restores the cursor and shows any returned exception in a detail dialog.
 */
package com.ixnodor.transform.design.swiftmx.ui;

import com.ixnodor.transform.design.swiftmx.SwiftMXMetaInfoHelper;
import com.ixnodor.transform.design.xml.XMLExternalMessage;
import com.ixnodor.transform.design.xml.ui.XMLExternalMessageUI;
import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.JFileChooserExt;
import com.ixnodor.transform.swing.PopupMenuAction;
import com.ixnodor.transform.swing.UIWork;
import com.ixnodor.transform.swing.UIWorker;
import com.ixnodor.transform.util.ArrayUtils;

import java.awt.event.ActionEvent;

import javax.swing.Action;

public class SwiftMXExternalMessageUI extends XMLExternalMessageUI {

	@Override
	public Action[] getContextMenuActions() {
		Action[] actions = super.getContextMenuActions();
		// Both entries go into this one submenu, so the feature shows up as a single item next to
		// the inherited actions.
		PopupMenuAction metaInfoMenu = new PopupMenuAction("Import MetaData From", null);
		
		ExtendedAction metaInfoXMLAction = new ExtendedAction("MetaInfo XML", null, '\0'){
			@Override 
			public void actionPerformed(ActionEvent e){
				importMetaInfoFromXML((XMLExternalMessage)externalMessage);
			}
		};
		
		ExtendedAction specImportAction = new ExtendedAction("MRG HTML Specification", null, '\0'){
			@Override
			public void actionPerformed(ActionEvent e){
				importMetaInfoFromSpecThreaded();				
			}
		};
		
		metaInfoMenu.add(metaInfoXMLAction);
		metaInfoMenu.add(specImportAction);
		
		// The submenu is combined with the inherited actions, so the inherited entries stay in the
		// menu.
		actions = (Action[]) ArrayUtils.addArrayAndObject(actions, metaInfoMenu);
		return actions;
	}
	
	final void importMetaInfoFromSpecThreaded(){
		JFileChooserExt chooser = JFileChooserExt.getFileChooser(JFileChooserExt.OPEN_DIALOG,
				"Select HTML(MRG) Folder", new String[0], "");
		chooser.setFileSelectionMode(JFileChooserExt.DIRECTORIES_ONLY);

		int option = chooser.showOpenDialog(getFrame());
		// Cancelling or closing the chooser returns here, before the wait cursor is set, so
		// nothing needs restoring.
		if (option != JFileChooserExt.APPROVE_OPTION) {
			return;
		}

		// Declared final so the anonymous UIWork can read it.
		final String specFolder = chooser.getSelectedFile().getAbsolutePath();
		getContext().getApplication().getMainWindow().showWaitCursor(true);
		
		// The import runs in a worker; any failure is returned as the result and reported afterwards
		UIWorker worker = new UIWorker(new UIWork () {

			@Override
			public Object construct() {
				try {
					SwiftMXMetaInfoHelper.importMetaInfoFromSpec((XMLExternalMessage)externalMessage, specFolder);
				} catch (Exception e) {
					e.printStackTrace();
					return e;
				}
				
				return null;
			}

			@Override
			public void finished() {
			}}		);
		
		worker.start();
		Object result = worker.get();
		// The cursor is reset whether or not the work failed, and before any error dialog opens.
		getContext().getApplication().getMainWindow().showWaitCursor(false);
		if(result != null){
			Exception e = (Exception) result;
			DetailMessagePane.showDetailErrorMessage(SwiftMXExternalMessageUI.this, e.getMessage(),e);
		}
		
	}
	
	final void importMetaInfoFromXML(XMLExternalMessage em){
		SwiftMXMetaInfoHelper.importMetaInfoFromXML(em);
	}
	
	/**
	 * Uses the same folder prompt as importMetaInfoFromSpecThreaded, but runs the import on the
	 * calling thread and lets helper exceptions reach the caller instead of showing them.
	 */
	private void importMetaInfoFromSpec(XMLExternalMessage em) throws Exception{
		JFileChooserExt chooser = JFileChooserExt.getFileChooser(JFileChooserExt.OPEN_DIALOG,
				"Select HTML(MRG) Folder", new String[0], "");
		chooser.setFileSelectionMode(JFileChooserExt.DIRECTORIES_ONLY);

		int option = chooser.showOpenDialog(getFrame());
		if (option != JFileChooserExt.APPROVE_OPTION) {
			return;
		}

		String specFolder = chooser.getSelectedFile().getAbsolutePath();
		
		SwiftMXMetaInfoHelper.importMetaInfoFromSpec(em, specFolder);
	}
	

}
