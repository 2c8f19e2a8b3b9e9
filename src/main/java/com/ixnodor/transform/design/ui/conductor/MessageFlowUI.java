/*
 * Editor view for one message flow, with a general panel, a flow diagram and a variables panel
 * shown as three tabs of one pane. It routes loading, saving, search, selection and undo to those
 * panels. setDesignElement pushes the flow into all three panels and updateDesignElement writes
 * all three back. A tab listener commits variable edits whenever the user leaves the Variables tab
 * or returns to the diagram. Several methods choose a panel by the selected tab index, so they
 * depend on the order in which the tabs are added.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.Link;
import com.ixnodor.transform.design.conductor.MessageFlow;
import com.ixnodor.transform.design.conductor.MessageFlowTemplate;
import com.ixnodor.transform.design.conductor.MessageTemplateInfo;
import com.ixnodor.transform.design.conductor.TemplateManager;
import com.ixnodor.transform.design.ui.ComposerUISettings;
import com.ixnodor.transform.design.ui.DesignElementUI;
import com.ixnodor.transform.design.ui.find.FindProperties;
import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.SmartTabbedPane;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.help.HelpManager;
import com.ixnodor.transform.swing.icon.EmptyIcon;
import com.ixnodor.transform.util.ArrayUtils;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.InputStream;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

public class MessageFlowUI extends DesignElementUI {
	/**
	 * Stays null until the first setDesignElement call, which uses that to tell a first load from
	 * a reload; the tab listener and exportAsTemplate both read it.
	 */
	MessageFlow messageFlow;
	GraphBasePanel messageFlowPanel;
	MessageFlowVariablesUI messageFlowVariablesUI;
	MessageFlowGeneralPanel messageFlowGeneralPanel;
	JTabbedPane tab;
	/**
	 * Holds the undo history for this view; edits arrive through addEdit, and undo and redo simply
	 * forward to it.
	 */
	UndoManager undoManager = new UndoManager();

	/**
	 * Resource names resolved relative to this class by getFindXML, one for each tab.
	 */
	public final static String MESSAGE_FLOW_GENERAL_SEARCH_XML = "GeneralSearch.xml";
	public final static String MESSAGE_FLOW_VARIABLES_SEARCH_XML = "VariablesSearch.xml";
	public final static String MESSAGE_FLOW_ACTIVITIES_SEARCH_XML = "ActivitiesSearch.xml";

	public MessageFlowUI() throws Exception {
		tab = SmartTabbedPane.createSmall(ComposerUISettings.FORMAT_TAB_PLACEMENT);
		SwingUtils.setViewPanelProperties(this);
		messageFlowPanel = new GraphBasePanel(this);
		messageFlowVariablesUI = new MessageFlowVariablesUI();
		messageFlowGeneralPanel = new MessageFlowGeneralPanel();

		this.setLayout(new GridLayout(1, 1));

		add(tab);
		HelpManager.setHelpIdString(messageFlowGeneralPanel, "General Properties");
		HelpManager.setHelpIdString(messageFlowPanel, "Working with Message Flow Diagrammer");

		// The tabs are added as General at index 0, Flow at 1 and Variables at 2;
		// getCurrentLocation, getFindXML and find pick their panel by these indices.
		tab.add("General", messageFlowGeneralPanel);
		tab.add("Flow", messageFlowPanel);
		tab.add("Variables", messageFlowVariablesUI);
		tab.setSelectedComponent(messageFlowPanel);

		tab.addChangeListener(new ChangeListener() {
			// Remembers the tab shown before each change, so leaving Variables for General still
			// commits the variable edits.
			private Object previous = tab.getSelectedComponent();

			@Override
			public void stateChanged(ChangeEvent e) {
				//
				// Changes made in the Variable UI are committed when the flow panel is shown again
				//
				if (tab.getSelectedComponent() == messageFlowPanel) {
					// Variable edits are written back to the flow when the Flow tab is shown
					// again, or before leaving the Variables tab for another tab.
					messageFlowVariablesUI.updateDesignElement();
				} else {
					if (previous == messageFlowVariablesUI) {
						messageFlowVariablesUI.updateDesignElement();
					}
					// Every selection other than Flow reloads the variables panel from messageFlow
					// after any commit. For example, going from Variables to General first writes
					// the edits back and then reloads them.
					messageFlowVariablesUI.setDesignElement(messageFlow, getContext());
				}
				previous = tab.getSelectedComponent();
			}
		});

	}

	public void addEdit(UndoableEdit undoableEdit) {
		undoManager.addEdit(undoableEdit);
	}

	public void undo() {
		undoManager.undo();
	}

	public void redo() {
		undoManager.redo();
	}

	/**
	 * Any tab other than Flow, including General, sends focus to the variables panel.
	 */
	public void focusComponent() {
		if (tab.getSelectedComponent() == messageFlowPanel) {
			messageFlowPanel.focusComponent();
		} else {
			messageFlowVariablesUI.focusComponent();
		}
	}

	@Override
	public void recomputeTask() {
		super.recomputeTask();
		messageFlowPanel.updateDesignerMessage();
	}

	public Object getCurrentLocation() {

		// On Flow the location is the selected element, on Variables the selected variable, and on
		// General or with no selection the superclass decides.
		int index = tab.getSelectedIndex();
		if (index == 1) {
			return messageFlowPanel.getSelectedFlowElement();
		} else if (index == 2) {
			return messageFlowVariablesUI.getSelectedVariable();
		} else {
			return super.getCurrentLocation();
		}
	}

	public String getDescriptiveTitle() {
		if (messageFlow != null) {
			String name = messageFlow.getName();
			return "Message Flow - " + name;
		} else {
			return super.getDescriptiveTitle();
		}
	}

	/**
	 * A String is first turned into a location object by the flow. If the diagram cannot select a
	 * flow element, the method retries with its instance name. A DataField that the variables
	 * panel cannot select is retried by its qualified name. A null location counts as success, and
	 * any other type returns false.
	 */
	public boolean selectLocation(Object location, String property) {
		if (location instanceof String) {
			location = messageFlow.getLocationFromString((String) location);
		}

		if ((location instanceof FlowElement) || (location instanceof Link)) {
			if (messageFlowPanel.selectLocation(location, property, getContext())) {
				tab.setSelectedComponent(messageFlowPanel);
				return true;
			} else if (location instanceof FlowElement) {
				return selectLocation(((FlowElement) location).getInstanceName(), property);
			}

		} else if (location instanceof DataField) {
			if (messageFlowVariablesUI.selectLocation(location, property)) {
				tab.setSelectedComponent(messageFlowVariablesUI);
				// Switching tabs fires the listener, which reloads the variables panel, so the
				// variable is selected again afterwards.
				messageFlowVariablesUI.selectLocation(location, property);
				return true;
			} else
			// fall back to a lookup by the qualified name
			{
				return selectLocation(((DataField) location).getQualifiedName(), property);
			}

		} else if (location == null) {
			return true;
		}
		return false;
	}

	@Override
	protected boolean supportsChangeDetection() {
		return true;
	}

	@Override
	protected void setDesignElement(IDesignElement designElement) {
		// The read-only state is pushed to the general and variables panels before they load the
		// flow.
		boolean readonly = isReadOnly();
		messageFlowGeneralPanel.setReadOnly(readonly);
		messageFlowVariablesUI.setReadOnly(readonly);
		// The diagram is built from the flow only on the first load; later loads restore its saved
		// UI state through restoreUI instead.
		boolean firstTime = messageFlow == null;
		messageFlow = (MessageFlow) designElement;

		messageFlowGeneralPanel.setDesignElement(messageFlow, getContext());

		messageFlowVariablesUI.setDesignElement(designElement, getContext());

		if (firstTime) {
			messageFlowPanel.setDesignElement(messageFlow, getContext());
		} else {
			if (messageFlow != designElement) {
				log.error("Trying to recycle graph UI");
			}

			messageFlowPanel.restoreUI();
		}

		// Whether the diagram was built or restored, its formula references, read-only state and
		// designer message are refreshed here.
		messageFlowPanel.updateFormulaReferences();
		messageFlowPanel.setReadOnly(readonly);
		messageFlowPanel.updateDesignerMessage();
	}

	/*
	 * The graph UI is not recycled.
	 */
	public boolean canRecycle() {
		return false;
	}

	@Override
	public boolean updateDesignElement() {

		// Writes back the general fields, then the diagram state, then the variables. It reports
		// success without checking the panels.
		messageFlowGeneralPanel.updateDesignElement();
		messageFlowPanel.saveUI();
		messageFlowVariablesUI.updateDesignElement();

		return true;
	}

	@Override
	protected void finalize() throws Throwable {

		super.finalize();
	}

	@Override
	public InputStream getFindXML() {
		int index = tab.getSelectedIndex();

		// Index -1 means no tab is selected; any index above 1 maps to the variables search.
		if (index != -1) {
			if (index == 0) {
				return MessageFlowUI.class.getResourceAsStream(MESSAGE_FLOW_GENERAL_SEARCH_XML);
			} else if (index == 1) {
				return MessageFlowUI.class.getResourceAsStream(MESSAGE_FLOW_ACTIVITIES_SEARCH_XML);
			} else {
				return MessageFlowUI.class.getResourceAsStream(MESSAGE_FLOW_VARIABLES_SEARCH_XML);
			}
		}
		return null;
	}

	@Override
	public boolean find(FindProperties properties) {
		int index = tab.getSelectedIndex();

		if (index != -1) {
			if (index == 0) {
				return messageFlowGeneralPanel.find(properties);
			} else if (index == 1) {
				return messageFlowPanel.find(properties);
			}
			return messageFlowVariablesUI.find(properties);
		}
		return false;
	}

	@Override
	public Action[] getContextMenuActions() {

		Action[] exportAction = {

				new ExtendedAction("Export Message Flow As Template", EmptyIcon.DEFAULT, '\0') {
					{
						setHelpId("Exporting Message Flow As Template");
					}

					public void actionPerformed(ActionEvent e) {

						exportAsTemplate();
					}
				} };

		// The export action is appended after the superclass actions.
		exportAction = (Action[]) ArrayUtils.add(super.getContextMenuActions(), exportAction);
		return exportAction;
	}

	public void exportAsTemplate() {
		// Existing templates and a suggested name fill the save dialog. The template is filled
		// from the flow model before the dialog opens, so the dialog can show and edit its service
		// elements and variables.
		MessageTemplateInfo[] formatInfos = TemplateManager.getTemplateManager().getMessageTemplates();
		MessageTemplateInfo selectedInfo = new MessageTemplateInfo(messageFlow.getMessageFlowName(), "", "", "");

		MessageFlowTemplate template = new MessageFlowTemplate();
		template.populateServiceElements(messageFlow.getModel(), messageFlow.getProjectScope());
		template.populateVariables(messageFlow.getModel());
		template.populateMessageVariables(messageFlow.getModel());

		SaveMessageFlowDialog dlg = new SaveMessageFlowDialog(getFrame(), formatInfos, selectedInfo, template);

		if (dlg.showDialog()) {
			MessageTemplateInfo formatInfo = dlg.getSelectedFormat();
			String formatName = formatInfo.getStandardName();
			template.setMessageTemplateInfo(formatInfo);

			File f = new File(TemplateManager.getFormatFile(formatName));
			if (f.exists()) {
				int result = JOptionPane.showConfirmDialog(getFrame(),
						"The format " + formatName + " already exists. " + "Would you like to overwrite it?",
						"Swift Format Exists", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				// Closing the confirmation window is treated like answering no, and the export is
				// abandoned.
				if (result == JOptionPane.NO_OPTION || result == JOptionPane.CLOSED_OPTION) {
					return;
				}
			}

			// The lists as edited in the dialog replace the ones filled from the model before
			// export.
			template.setServiceElementTemplateInfoList(dlg.getUpdatedServiceElements());
			template.setVariableTemplateInfoList(dlg.getUpdatedVariables());

			try {
				TemplateManager.getTemplateManager().exportFormat(messageFlow, template, null);
			} catch (Exception e) {
				e.printStackTrace();
				// Shows the exception message, or a generic text when the exception has no
				// message.
				if (e.getMessage() == null) {
					DetailMessagePane.showMessageDialog(getFrame(), "Error exporting Message Flow.", "Export Error",
							JOptionPane.ERROR_MESSAGE, null);
				} else {
					DetailMessagePane.showMessageDialog(getFrame(), e.getMessage(), "Export Error",
							JOptionPane.ERROR_MESSAGE, null);
				}
			}
		}

	}

}
