/*
 * Adds a "Go To Definition" entry to service activity context menus and selects the referenced
 * design element in the explorer. gotoDefinition finds the enclosing Cartridge from the editor's
 * root flow and looks the service up by name. When the name is a formula, the user picks one from
 * a list built by getDynaServiceElement. The result is then narrowed to a matching validation
 * rule, processing rule or first child, and any failure is reported in an error dialog.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.BatchExternalMessage;
import com.ixnodor.transform.design.BusinessProcessingRule;
import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.DesignElement;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.InternalMessage;
import com.ixnodor.transform.design.MessageMapping;
import com.ixnodor.transform.design.ProjectScope;
import com.ixnodor.transform.design.ServiceElement;
import com.ixnodor.transform.design.ServiceElementType;
import com.ixnodor.transform.design.conductor.MapFlowElement;
import com.ixnodor.transform.design.conductor.MessageFlow;
import com.ixnodor.transform.design.conductor.ProcessInternalMessageFlowElement;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.conductor.ServiceFlowElement;
import com.ixnodor.transform.design.conductor.ServiceFlowElementHelper;
import com.ixnodor.transform.design.conductor.ValidateFlowElement;
import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.icon.EmptyIcon;
import com.ixnodor.transform.util.ArrayUtils;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.Action;
import javax.swing.JOptionPane;

public class AbstractServiceFlowElementUI extends DirectedFlowElementUI {

	/**
	 * Appends the action to the inherited menu actions; the cast assumes the flow element is a
	 * ServiceFlowElement.
	 */
	public Action[] getContextMenuActions(FlowEditor editor) {

		Action gotoDefAction=new GoToDefinitionAction(editor,(ServiceFlowElement) getFlowElement());
		return (Action[])ArrayUtils.add(super.getContextMenuActions(editor),new Action[]{gotoDefAction});
	}

	// Action for the "Go To Definition" entry in the context menu

	public static class GoToDefinitionAction extends ExtendedAction {
		private FlowEditor editor;
		private ServiceFlowElement serviceFlowElement;

		public GoToDefinitionAction(FlowEditor editor,ServiceFlowElement serviceFlowElement) {
			// Empty icon and a zero char as the mnemonic argument.
			super("Go To Definition", EmptyIcon.DEFAULT, (char) 0);
			this.editor = editor;
			this.serviceFlowElement=serviceFlowElement;
			setHelpId("Moving to the Design Element Referred in an Activity");
			serviceFlowElement.getServiceName();
		}

		/**
		 * Resolves the activity only when the action fires, using the editor and element captured
		 * at construction.
		 */
		public void actionPerformed(ActionEvent e) {
			gotoDefinition(editor, serviceFlowElement);
		}
	}

	/**
	 * <STRONG>Steps for the method:</STRONG>
	 * <OL>
	 * <LI> Get the Cartridge and service name
	 * <LI> If the service name is a formula, let the user pick the element from a list.
	 * <LI> Else look up the service element by name.
	 * <LI> If the element has children, select the matching rule or its first child;
	 *      if nothing is found, show an error message.
	 * </OL>
	 */
    static void gotoDefinition(FlowEditor editor, ServiceFlowElement serviceFlowElement) {

    	// The root model's parent flow is the starting point for finding the Cartridge ancestor.
    	ProcessMessageFlowModel root = editor.getRootModel();
		MessageFlow designElm = root.getParent();

		String serviceName = serviceFlowElement.getServiceName();

		Cartridge car = (Cartridge) designElm.getAncestorElement(Cartridge.class);

		// Without a Cartridge the method falls through to the error dialog.
		if(car != null) {
			IDesignElement elm = null;
			// For a formula name the user picks the element; cancelling or an empty list returns
			// quietly, with no error dialog.
			if(serviceName != null && ServiceFlowElementHelper.isFormulaServiceElement(serviceName)) {	// Formula
				elm = getDynaServiceElement(serviceFlowElement, car);
				if(elm == null) {
					return ; // Nothing selected, nothing to show
				}
			} else {
				// A plain name lookup. A null result, including for a null service name, reaches
				// the error dialog.
				elm = car.getServiceElement(serviceName);
			}

			if(elm !=null) {
				// If the service element has children, select the matching child instead
				if(elm.getChildCount()>0) {
					// The type is compared case-insensitively, and a null type would throw here.
					String serviceType =serviceFlowElement.getType();

					// Takes the first validation rule whose name equals the activity's validation
					// name. When that name is null, it takes a rule named "Default" in any case.
					// With no match the message itself stays selected.
					if(serviceType.equalsIgnoreCase("Validate")){
						ValidateFlowElement validateFlowElem = (ValidateFlowElement) serviceFlowElement;
						IMessage im =(IMessage)elm;
						List validationRules=im.getValidationRulesList();
						for (int i=0;i<validationRules.size();i++) {
							DesignElement rule=(DesignElement)validationRules.get(i);
							if(rule.getName().equals(validateFlowElem.getValidationName())) {
								elm = rule;
								break;
							} else if(validateFlowElem.getValidationName() == null && rule.getName().equalsIgnoreCase("Default")) {	// May be default
								elm = rule;
								break;
							}
						}
					} else
						if(serviceType.equalsIgnoreCase("Process")) {
							// Takes the first processing rule whose name equals the activity's
							// processing name; with no match the internal message stays selected.
							ProcessInternalMessageFlowElement processFlowElem = (ProcessInternalMessageFlowElement) serviceFlowElement;
							InternalMessage im =(InternalMessage)elm;
							List bussProcRules=im.getProcessingRulesList();
							for (int i=0;i<bussProcRules.size();i++)
							{
								BusinessProcessingRule rule=(BusinessProcessingRule)bussProcRules.get(i);

								if(rule.getName().equals(processFlowElem.getProcessingName())) {
									elm = rule;
									break;
								}
							}
						} else {
							// Any other activity type falls back to the element's first child.
							elm = elm.getChild(0);	// First child
						}
				}
			}

			if(elm != null) {
				editor.getContext().getExplorer().select(elm);
				return;
			}
		}

		// Reached when there is no Cartridge or no element was found; a null name prints as
		// 'null'.
		DetailMessagePane.showMessageDialog(null, "Unable to locate element with name '" + serviceName + "'", "Error", JOptionPane.ERROR_MESSAGE);
	}


	/**
	 * Builds the list of choices from the activity's service class, shows it in a selection
	 * dialog, and re-resolves the pick by service name. It returns null when the list is empty,
	 * the class matches no branch, or the user cancels.
	 */
	static ServiceElement getDynaServiceElement(ServiceFlowElement serviceFlowElement, ProjectScope car) {

		Class serviceClass = serviceFlowElement.getServiceType();

		String type = "";
		List listToDispl = null;

		if(serviceClass==MessageMapping.class) {
			listToDispl = car.getMessageMappings();
			MapFlowElement mapFlowElem = (MapFlowElement) serviceFlowElement;

			// Keep only Many-Many and Many-One mappings for multi-source mapping, the others otherwise
			boolean isMultiSourceMapping = mapFlowElem.getMultiSourceInputFormat()!=null || mapFlowElem.getMultiSourceOutputFormat()!=null;

			// Removing an entry shifts the next one into slot i, so i-- makes it get checked.
			// Example: with [A one-to-one, B many-to-one] and a multi-source map, A is removed at
			// i=0, i becomes 0 again, and B is checked and kept.
			for(int i=0; i<listToDispl.size(); i++) {
				MessageMapping msgMap=(MessageMapping)listToDispl.get(i);

				if(isMultiSourceMapping && (!msgMap.isMany2ManyMapping()) && (!msgMap.isMany2OneMapping())) {
					listToDispl.remove(msgMap);
					i--;
				} else if((!isMultiSourceMapping) && (msgMap.isMany2ManyMapping() || msgMap.isMany2OneMapping())) {
					listToDispl.remove(msgMap);
					i--;
				}
			}
			type = "Message Mappings";
		} else if(serviceClass==MessageFlow.class) {
			listToDispl = car.getMessageFlows();
			type = "Message Flows";
		} else if(serviceClass==BatchExternalMessage.class) {
			listToDispl = car.getServiceElements(ServiceElementType.BATCH_MESSAGE);
			type = "Batch Messages";
		} else if(serviceClass==InternalMessage.class) {
			listToDispl = car.getInternalMessages();
			type = "Internal Messages";
		} else if(serviceClass==IMessage.class) {
			// External and internal messages are merged and sorted by name with String.compareTo,
			// so the order is case-sensitive.
			listToDispl = car.getExternalMessages();
			listToDispl.addAll(car.getInternalMessages());
			Collections.sort(listToDispl, new Comparator() {
				public int compare(Object obj1, Object obj2) {
					IDesignElement elm1 = (IDesignElement) obj1;
					IDesignElement elm2 = (IDesignElement) obj2;
					return elm1.getName().compareTo(elm2.getName());
				}
			});
			type = "Messages";
		}

		if(listToDispl != null && listToDispl.size() > 0) {
			// The dialog preselects the first entry.
			Object res = JOptionPane.showInputDialog(null, type+": ","Go To Definition",JOptionPane.PLAIN_MESSAGE ,null,listToDispl.toArray(),listToDispl.get(0));
			if(res != null) {	// User has clicked ok
				// The choice is looked up again in the Cartridge by its service name instead of
				// being returned directly.
				ServiceElement elm = car.getServiceElement(((ServiceElement)res).getServiceName());
				return elm;
			}

			return null;
		}

		return null;
	}
	
}
