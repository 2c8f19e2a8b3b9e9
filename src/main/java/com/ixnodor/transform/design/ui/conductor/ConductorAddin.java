/*
 * Plugs message-flow creation into the designer application. init stores the application and
 * clears the static allowFlowCreation flag when app.check passes for the flag key; outside
 * command-line mode it also builds the UI. The UI part stores the main frame, adds a selection
 * listener that enables the New Message Flow action only when the selected node resolves to a
 * group that can parent a MessageFlow, and registers that action on the Cartridge perspective.
 * Creation goes through onNewMessageFlow, which lets the user pick a template and a name in a
 * dialog, builds the flow, adds it under the group, fires a change event, then selects and expands
 * the flow in the explorer.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.DesignElementEvent;
import com.ixnodor.transform.design.DesignElementNode;
import com.ixnodor.transform.design.ExternalMessage;
import com.ixnodor.transform.design.FolderDesignElement;
import com.ixnodor.transform.design.GroupDesignElement;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.InternalMessage;
import com.ixnodor.transform.design.OutputFormat;
import com.ixnodor.transform.design.ProjectScope;
import com.ixnodor.transform.design.app.DesignPerspective;
import com.ixnodor.transform.design.app.ext.DesignElementSelectionListenerExt;
import com.ixnodor.transform.design.app.ext.IAddin;
import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.design.app.ext.IExplorerWindow;
import com.ixnodor.transform.design.app.ext.IMainWindow;
import com.ixnodor.transform.design.conductor.MessageFlow;
import com.ixnodor.transform.design.conductor.MessageFlowTemplate;
import com.ixnodor.transform.design.conductor.MessageTemplateInfo;
import com.ixnodor.transform.design.conductor.TemplateManager;
import com.ixnodor.transform.design.serial.xml.DesignElementXML;
import com.ixnodor.transform.design.serial.xml.conductor.MessageFlowTemplateXML;
import com.ixnodor.transform.design.ui.CartridgePerspective;
import com.ixnodor.transform.design.ui.ComposerUtils;
import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JOptionPane;

public class ConductorAddin implements IAddin{

	/**
	 * Set in init and read by every other method, so none of them may run before init.
	 */
	IApplication app;
	/**
	 * Set by addMenus during initUI and used as the owner of the template dialog; it stays null in
	 * command-line mode.
	 */
	Frame frame;
	protected static Log log = LogFactory.getLog(ConductorAddin.class);
	/**
	 * Static, so the value is shared by every instance; the shown code only ever sets it to false.
	 */
	public static boolean allowFlowCreation = true;

	public ConductorAddin() {
	}
	public String getAddinLicenseName(){
		return "volante.composer.message flow";
	}

	/**
	 * @return false if this is incompatible with the app, true otherwise
	 */
	@Override
	public boolean init(IApplication app) {
		this.app = app;
		// The flag is only cleared here and never set back to true.
		if (app.check("volante_flowdisabled")) {
			allowFlowCreation = false;
		}
		// In command-line mode no window setup is done, but init still reports the addin as
		// compatible.
		if (app.isCommandLineMode()) {
			return true;
		}
		initUI(app);
		return true;
	}

	@Override
	public void exit(IApplication app) {
	}

	private void initUI(IApplication app) {
		// Captures the frame that later owns the template selection dialog.
		addMenus(app.getMainWindow());
		IMainWindow mainWindow = app.getMainWindow();
		// The listener and the perspective share this one action instance, so enabling it in the
		// listener changes the item shown in the perspective.
		final NewMessageFlowAction newMessageFlowAction = new NewMessageFlowAction();
		mainWindow.addDesignElementSelectionListener(new DesignElementSelectionListenerExt() {

			public void selectionChanged(IDesignElement elm, DesignElementNode designElementNode) {
				// A null result means the selection cannot take children, which disables the
				// action.
				GroupDesignElement gde = ComposerUtils.getAddableElement(designElementNode);
				newMessageFlowAction.setEnabled(gde != null && gde.canParent(MessageFlow.class));
			}

			// Selection events that carry no node leave the action's enabled state unchanged.
			public void selectionChanged(IDesignElement element) {
			}
		});

		// When creation is disabled, the action is never placed in the perspective, although the
		// listener still toggles its enabled state.
		if (allowFlowCreation) {
			// The cast throws ClassCastException if the perspective registered under "Cartridge"
			// is of another type.
			CartridgePerspective cartridgePerspective = (CartridgePerspective) app
					.getPerspective("Cartridge");
			cartridgePerspective.addCreatableItem(null);
			cartridgePerspective.addCreatableItem(newMessageFlowAction);
		}
	}

	
	/**
	 * Stores the frame window of the main window.
	 */
	public void addMenus(IMainWindow mainWindow) {
		this.frame = mainWindow.getFrameWindow();
	}

	/**
	 * Gets the current cartridge or service
	 */
	Cartridge getActiveCartridge() {
		return ComposerUtils.getActiveCartridge(app);
	}

	/**
	 * Gets the current root
	 */
	IDesignElement getRootElement() {
		IDesignElement rootElement = app.getMainWindow().getExplorerWindow().getRootElement();
		return rootElement;
	}

	/**
	 * Creates a message flow in the message flow folder of the active cartridge.
	 */
	public void onNewMessageFlow() {
		Cartridge cat = getActiveCartridge();
		if (cat != null) {
			// The folder is found or created before the dialog opens, so cancelling the dialog
			// still leaves a newly created folder in the cartridge.
			FolderDesignElement gde = getOrCreateMessageFlowFolder(cat);
			onNewMessageFlow(gde);
		}
		else {
			DetailMessagePane.showMessageDialog(app.getMainWindow().getFrameWindow(), "For creating a Message Flow you need to have a Cartrdige open.", "No Active Cartrdige", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Actually creates the message flow.
	 */
	public void onNewMessageFlow(GroupDesignElement gde) {
		// The active cartridge is checked again because the action also calls this overload
		// directly with the selected group.
		Cartridge cat = getActiveCartridge();
		if (cat != null) {
			MessageTemplateInfo[] formatInfos = TemplateManager.getTemplateManager().getMessageTemplates();
			SelectMessageFlowTemplateDialog dlg = new SelectMessageFlowTemplateDialog(frame, formatInfos);
			ProjectScope scope = (ProjectScope) cat.getAncestorElement(Cartridge.class);
			dlg.setScope(scope);
			// A false result from showDialog means the user cancelled, and nothing is created.
			if (dlg.showDialog()) {
				try {
					MessageFlowTemplate messageFlowTemplate = dlg.getUpdatedMessageTemplate();
					MessageTemplateInfo selectedTemplateInfo = dlg.getSelectedTemplateInfo();
					String messageFlowName = dlg.getMessageFlowName();

					// newElm is the element that gets added; if no template is selected, it stays
					// an empty flow that only receives the name.
					MessageFlow newElm = new MessageFlow();
					if (selectedTemplateInfo != null) {
						// The template is read into a temporary flow and its values are replaced.
						// It is then cloned into newElm through the target group's serialization
						// context, and variable names are replaced on the clone.
						MessageFlow messageFlow = new MessageFlow(messageFlowName);
						DesignPerspective designPerspective = this.app.getDesignElementPerspective(gde);
						MessageFlowTemplateXML t = new MessageFlowTemplateXML();
						t.readOriginalMessageFlow(messageFlow, TemplateManager.getFormatFile(selectedTemplateInfo
								.getStandardName()), designPerspective.createSerializationContext(gde));
						if (messageFlowTemplate != null) {
							messageFlowTemplate.replaceValues(messageFlow);
						}
						DesignElementXML.cloneDesignElement(messageFlow, newElm, designPerspective.createSerializationContext(gde));
						if (messageFlowTemplate != null) {
							messageFlowTemplate.replaceVariablesNames(newElm.getModel().getVariables());
						}
						messageFlow.setMessageFlowName(messageFlowName);
					}
					newElm.setMessageFlowName(messageFlowName);
					gde.addElement(newElm);
					// Uses the same event type code 1 that is used when the folder is created,
					// with gde as the parent and newElm as the child.
					newElm.getRootElement().fireDesignElementChanged(
							new DesignElementEvent(gde, newElm, 1));
					IExplorerWindow explorer = app.getMainWindow().getExplorerWindow();
					explorer.select(newElm);
					explorer.expand(newElm);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		else {
			DetailMessagePane.showMessageDialog(app.getMainWindow().getFrameWindow(), "For creating a Message Flow you need to have a Cartrdige open.", "No Active Cartrdige", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Action to add a new message flow
	 * 
	 */
	private class NewMessageFlowAction extends ExtendedAction {
		public NewMessageFlowAction() {
			super("New Message Flow ...", "/images/messageflow16.gif");
			setHelpId("Creating Message Flow");
		}

		public void actionPerformed(ActionEvent e) {
			// Works from the explorer's selected node rather than the cartridge's folder; if the
			// selection cannot hold children, nothing happens.
			GroupDesignElement gde = ComposerUtils.getAddableElement(app.getMainWindow().getExplorerWindow().getSelectedNode());
			if (gde != null) {
				onNewMessageFlow(gde);
			}
		}
	}

	/**
	 * Returns the output format of the given internal message that has the given rule name.
	 */
	OutputFormat getOutputformat(InternalMessage bt, String name) {
		// Entries are cast to ExternalMessage, so a list entry of another type throws
		// ClassCastException. The first OutputFormat whose rule name equals name is returned, or
		// null if none matches.
		List ioFormats = bt.getInputOutputFormats();
		for (int i = 0; i < ioFormats.size(); i++) {
			ExternalMessage elm = (ExternalMessage) ioFormats.get(i);
			if (elm instanceof OutputFormat) {
				OutputFormat output = (OutputFormat) elm;
				if (output.getRuleName().equals(name)) {
					return output;
				}
			}
		}
		return null;
	}

	/**
	 * Scans only the cartridge's direct children for a folder named exactly "Message Flow" and
	 * returns the first match. If there is none, it adds a new folder and fires a change event so
	 * views can pick it up.
	 */
	private FolderDesignElement getOrCreateMessageFlowFolder(Cartridge cat) {
		for (int i = 0; i < cat.getChildCount(); i++) {
			IDesignElement elm = cat.getChild(i);
			if (elm instanceof FolderDesignElement) {
				FolderDesignElement messageFlowFolder = (FolderDesignElement) elm;
				if (messageFlowFolder.getFolderName().equals("Message Flow")) {
					return messageFlowFolder;
				}
			}
		}

		FolderDesignElement messageFlowFolder = new FolderDesignElement("Message Flow");
		cat.addMiscElement(messageFlowFolder);
		cat.getRootElement().fireDesignElementChanged(
				new DesignElementEvent(cat, messageFlowFolder, 1));
		return messageFlowFolder;
	}
}
