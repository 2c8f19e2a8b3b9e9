/*
 * Holds the design-time model of a process message flow: its variables, transaction type, ports
 * and references, on top of the flow elements and links inherited from MessageFlowModel. Variables
 * are fields of one MessageFlowVariablesFormat, and most queries (usage search, dependency search,
 * location lookup) walk every flow element and link and compare the variable or service names they
 * report against those fields. validate runs synchronize first, then checks variables, roots,
 * ports, duplicate names and unused variables, reporting everything through the listener. diff
 * matches flow elements first so the listener knows each element's counterpart, and only then
 * compares the links between them, the ports and the references. setParent supplies the
 * MessageFlow that these queries pass along, so it should be set before they run.
 */
package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.design.AccessibleDataFormats;
import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.DiffType;
import com.ixnodor.transform.design.ExternalMessage;
import com.ixnodor.transform.design.FieldsFormat;
import com.ixnodor.transform.design.FindMessage;
import com.ixnodor.transform.design.Formula;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.MessageMapping;
import com.ixnodor.transform.design.RelationMessage;
import com.ixnodor.transform.design.RelationType;
import com.ixnodor.transform.design.ServiceElement;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.formula.transform.DataFormatContext;
import com.ixnodor.transform.design.ui.FormulaDesignContext;
import com.ixnodor.transform.design.ui.FormulaDesignContextProvider;
import com.ixnodor.transform.util.diff.AbstractElementComparator;
import com.ixnodor.transform.util.diff.ListMatcher;
import com.ixnodor.transform.util.diff.ObjectMatch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProcessMessageFlowModel extends MessageFlowModel
{
	/**
	 * Every process variable lives as a field of this one format: plain values as
	 * MessageFlowDataField, messages and message collections as MessageFlowDataSection.
	 */
	MessageFlowVariablesFormat variables = new MessageFlowVariablesFormat("Variables");
	/**
	 * Starts as NOT_REQUIRED until setTransactionType changes it; diff compares it between two
	 * models.
	 */
	TransactionType transactionType = TransactionType.NOT_REQUIRED;

	MessageFlowPorts messageFlowPorts = new MessageFlowPorts();

	/**
	 * Stays null until setParent; FindMessage, RelationMessage, DataFormatContext and service
	 * lookups all take this value.
	 */
	MessageFlow parent;

	final static String NAME_PROP = "Name";
	final static String MESSAGE_FLOW = "Message Flow";

	/**
	 * Compared item by item in diff through MessageFlowReferencesComparator.
	 */
	private MessageFlowReferences messageFlowReferences = new MessageFlowReferences();

	/*************************************************************************************************************/
	/** Constructs a ProcessMessageFlowModel.
	 */
	public ProcessMessageFlowModel()
	{
	}

	/*************************************************************************************************************/
	/** Get message flow ports
	 */
	public MessageFlowPorts getMessageFlowPorts()
	{
		return messageFlowPorts;
	}

	/*************************************************************************************************************/
	/** Returns the variable for the given name and type.
	 */
	public DataField getVariable(String name, String type)
	{
		return variables.getField(name);
	}

	/*************************************************************************************************************/
	/** Adds a message flow variable.
	 */
	public void addVariable(String name, Object type)
	{
		addVariable(name, type, false);
	}

	/*************************************************************************************************************/
	/** Adds a message flow variable.
	 */
	public MessageFlowField addVariable(String name, Object type, boolean collection)
	{
		// Chooses the kind of variable from the runtime class of type; a DataFormat becomes a
		// message section and a DesignerType a plain data field.
		if (type instanceof DataFormat)
		{
			if (collection)
			{
				return addMessageCollection(name, (DataFormat) type);
			}
			else
			{
				return addMessage(name, (DataFormat) type);
			}
		}
		else if (type instanceof DesignerType)
		{
			// The cast selects the DesignerType overload rather than recursing into this Object
			// overload.
			return addVariable(name, (DesignerType) type);
		}
		else if (type instanceof DesignerType[])
		{
			// Only the first entry of the array is used; an empty array throws
			// ArrayIndexOutOfBoundsException.
			return addVariable(name, ((DesignerType[]) type)[0]);
		}
		// Any other type, including null, adds nothing and yields null.
		return null;
	}

	/*************************************************************************************************************/
	public MessageFlowField addVariable(String name, DesignerType type)
	{
		MessageFlowDataField fld = new MessageFlowDataField(name, type);
		// The field is added to the shared variables format and also returned, so callers can
		// configure it further.
		variables.addField(fld);
		return fld;
	}

	/*************************************************************************************************************/
	/** Adds a message flow message variable.
	 *
	 * @param name the name of the variable
	 * @param message the message associated with this variable
	 */
	public MessageFlowField addMessage(String name, DataFormat message)
	{
		MessageFlowDataSection section = new MessageFlowDataSection(name, message);
		variables.addField(section);

		return section;
	}

	/*************************************************************************************************************/
	/** Adds a message flow message collection.
	 *
	 * @param name the name of the variable
	 * @param message the message associated with this variable
	 */
	public MessageFlowField addMessageCollection(String name, DataFormat message)
	{
		// The extra true argument marks the section as a collection, the only difference from
		// addMessage.
		MessageFlowDataSection section = new MessageFlowDataSection(name, message, true);
		variables.addField(section);

		return section;
	}

	/*************************************************************************************************************/
	/** Returns process variables.
	 */
	public MessageFlowVariablesFormat getVariables()
	{
		return variables;
	}

	/*************************************************************************************************************/
	/** Returns the variable.
	 */
	public DataField getVariable(String name)
	{
		DataField fld = variables.getField(name, true);
		return fld;
	}

	/*************************************************************************************************************/
	/** Returns the qualified variable for the given name.
	 */
	public DataField getQualifiedVariable(String name)
	{
		// Resolves a dotted name such as "order.Header.Id" through nested sections rather than
		// only top-level fields.
		DataField fld = variables.getQualifiedField(name, true);
		return fld;
	}

	/*************************************************************************************************************/
	/** Returns the formula design context provider.
	 */
	public FormulaDesignContextProvider getFormulaDesignContextProvider()
	{
		DataFormat df = getVariables();
		// Built once per call and captured by the anonymous provider, so every
		// getFormulaDesignContext call on that provider returns this same instance; it pairs the
		// parent of the variables' root format with the variables themselves.
		final FormulaDesignContext accessibleFormats =
			new FormulaDesignContext(df.getRootFormat().getParent(), df);

		FormulaDesignContextProvider ds =
		new FormulaDesignContextProvider()
		{
			public FormulaDesignContext getFormulaDesignContext()
			{
				return accessibleFormats;
			}
		};

		return ds;
	}

	/*************************************************************************************************************/
	public void validate(ValidationMessageListener listener)
	{
		// Runs before variables.validate so the shadow fields under message sections match their
		// messages before being checked or searched for usages.
		synchronize(listener);

		variables.validate(listener);

		List roots = getRootFlowElements();
		// Root checks: an empty root list raises MFL110, more than one raises MFL111, and a first
		// root that is not a StartFlowElement raises MFL112; a flow with two roots can raise both
		// MFL111 and MFL112.
		if (roots.size() == 0)
		{
			listener.validationErrorFormatted(
				"MFL110",
				MESSAGE_FLOW,null);
		}

		if (roots.size() > 1)
		{
			listener.validationErrorFormatted(
				"MFL111",
				MESSAGE_FLOW,null);
		}

		if (roots.size() > 0 && !(roots.get(0) instanceof StartFlowElement))
		{
			listener.validationErrorFormatted(
				"MFL112",
				MESSAGE_FLOW,null);
		}

		// Validates the inherited flow structure against the parent message flow; this depends on
		// setParent having been called.
		validate(parent, null, listener);

		messageFlowPorts.validate(listener);

		checkDuplicateNames(this, listener);
		// Runs last, after synchronize, so usage searches see the current variables.
		checkUnusedVariables(listener);
	}

	/*************************************************************************************************************/
	/** Synchronize variables shadow hierarchy with message field children.
	 *
	 * @param messageListener
	 */
	public void synchronize(ValidationMessageListener messageListener)
	{
		variables.synchronizeMessageFields();
	}

	/*************************************************************************************************************/
	private void checkUnusedVariables(ValidationMessageListener listener)
	{
		// Only top-level variables are checked; each is cast to MessageFlowField, which holds for
		// fields added through the addVariable and addMessage methods.
		for (int i = 0; i < variables.getFieldCount(); i++)
		{
			DataField fld = variables.getField(i);
			MessageFlowField mfld = (MessageFlowField) fld;

			//check usage
			List usages = findUsage(mfld);

			// A variable no element or exception link names as input or output gets a warning with
			// an empty code, not an error.
			if (usages.size() == 0)
			{
				listener.validationWarning(
					"",
					"Unused variable '" + fld.getName() + "'",
					fld, null);
			}
		}
	}

	/*************************************************************************************************************/
	private void checkDuplicateNames(MessageFlowModel model, ValidationMessageListener listener)
	{
		// One map is shared through the whole recursion, so instance names must be unique across
		// nested structured models too, not only within one level.
		Map flowElementNames = new HashMap();
		checkDuplicateNames(model, flowElementNames, listener);
	}

	/*************************************************************************************************************/
	private void checkDuplicateNames(
		MessageFlowModel model,
		Map flowElementNames,
		ValidationMessageListener listener)
	{
		List flowElements = model.getFlowElementList();
		for (int i = 0; i < flowElements.size(); i++)
		{
			FlowElement elm = (FlowElement) flowElements.get(i);
			String name = elm.getInstanceName();
			// Reports each repeat, not the first occurrence: for elements named "Start", "Map",
			// "Map" one MFL113 is raised, on the third element.
			if (flowElementNames.containsKey(name))
			{
				listener.validationErrorFormatted(
					"MFL113",
					name,
					elm, NAME_PROP);
			}
			// Put runs even for duplicates, so the map always holds the latest element seen with
			// that name.
			flowElementNames.put(name, elm);

			if (elm instanceof StructuredFlowElement)
			{
				StructuredFlowElement sfe = (StructuredFlowElement) elm;
				MessageFlowModel structModel = sfe.getStructuredFlowModel();
				// Descends into the nested model of a structured element before moving to the next
				// sibling, sharing the same name map.
				checkDuplicateNames(structModel, flowElementNames, listener);
			}
		}
	}

	/*******************************************************************************************************************/
	public DataFormatContext getDataFormatContext()
	{
		// The context is built from the parent flow and the variables, so it reflects the current
		// variable set each time it is requested.
		DataFormatContext cxt = DataFormatContext.getDataFormatContext(parent, variables, null);
		cxt.setDefaultField(null, "_");
		return cxt;
	}

	/*************************************************************************************************************/
	public void setParent(MessageFlow messageFlow)
	{
		this.parent = messageFlow;
		// Keeps the variables' parent in step with the model's so both resolve against the same
		// message flow.
		variables.setParent(messageFlow);
	}

	/*************************************************************************************************************/
	public MessageFlow getParent()
	{
		return this.parent;
	}

	/*******************************************************************************************************************/
	/** Converts given code string to a formula.
	 */
	public Formula toFormula(String code)
	{
		// Null, empty or whitespace-only code yields null rather than an empty Formula.
		if ((code == null) || (code.trim().length() == 0))
		{
			return null;
		}

		// A fresh AccessibleDataFormats over the current variables is built each call, so formulas
		// see variables added since the last call.
		AccessibleDataFormats accessibleFormats = createAccessibleDataFormats();
		return new Formula(code, accessibleFormats);

	}

	/*************************************************************************************************************/
	private AccessibleDataFormats createAccessibleDataFormats()
	{
		return new AccessibleDataFormats(getVariables());
	}

	/*************************************************************************************************************/
	public boolean getDependencies(ServiceElement elm, List dependencies)
	{
		// Results are appended to the caller's list; the return value compares against the size on
		// entry, so entries already present do not count as found.
		int oldSize = dependencies.size();

		for (int i = 0; i < variables.getFieldCount(); i++)
		{
			DataField fld = variables.getField(i);
			if (fld instanceof MessageFlowDataSection)
			{
				MessageFlowDataSection sec = (MessageFlowDataSection) fld;
				// Identity comparison: only sections built from this exact ServiceElement instance
				// match, not equal copies.
				if (sec.getOriginalMessage() == elm)
				{
					dependencies.add(
						new FindMessage(
							parent,
							sec.getQualifiedName(),
							null,
							sec,
							"Variable"));
				}
			}
		}
		
		//Check if process flow using this service element
		List allElements = getAllFlowElementList();
		for(int i=0;i<allElements.size();i++)
		{
			FlowElement flowElement = (FlowElement) allElements.get(i);
			if(flowElement instanceof ServiceFlowElement)
			{
				ServiceFlowElement abstractServiceFlowElement = (ServiceFlowElement)flowElement;
				if(elm.getServiceName().equals(abstractServiceFlowElement.getServiceName()))
				{
					dependencies.add(
						new FindMessage(
							parent,
							abstractServiceFlowElement.getServiceName(),
							null,
							abstractServiceFlowElement,
							"Name"));
				}
			}
		}
		

		// True only when at least one dependency was appended by this call.
		if (dependencies.size() > oldSize)
		{
			return true;
		}
		return false;
	}

	/*************************************************************************************************************/
	public boolean getDependencies(ServiceElement messageElement, DataField originalField, List dependencies)
	{
		int oldSize = dependencies.size();
		for (int i = 0; i < variables.getFieldCount(); i++)
		{
			DataField vfld = variables.getField(i);
			if (vfld instanceof MessageFlowDataSection)
			{
				MessageFlowDataSection sec = (MessageFlowDataSection) vfld;
				if (sec.getOriginalMessage() == messageElement)
				{
					// Builds the shadow field's qualified name as variable name, then (for
					// external messages) the root format's name within its parent, then the
					// field's own qualified name; for variable "order" and field "Header.Id" this
					// gives "order.Header.Id", and with an external root format named "Request" it
					// gives "order.Request.Header.Id".
					String qname = sec.getName() + ".";

					if (messageElement instanceof ExternalMessage)
					{
						DataFormat df = originalField.getRootFormat();

                        //TODO: What happens when you check for immediate children and a field has been deleted
						//TODO: In an Xps datasource instead of the Request or Response section?
						FieldsFormat ff = (FieldsFormat) df.getParent();
						qname = qname + ff.getFormatName(df) + ".";
					}
					qname = qname + originalField.getQualifiedName();

					// The original message field is mapped to its shadow copy under the variable,
					// and the element search below runs on that shadow.
					DataField shadowField = variables.getQualifiedField(qname, true);
					// Delegates the per-element search to the shadow-field overload; its results
					// go into the same list, which the size check below then counts.
					getDependencies(shadowField, dependencies);
				}
			}
		}
		if (dependencies.size() > oldSize)
		{
			return true;
		}
		return false;
	}

	/*************************************************************************************************************/
	public boolean getDependencies(DataField shadowField, List dependencies)
	{
		int oldSize = dependencies.size();

		List allElements = getAllFlowElementList();
		for (int i = 0; i < allElements.size(); i++)
		{
			FlowElement element = (FlowElement) allElements.get(i);
			// Each flow element appends its own matches for the shadow field; this method only
			// tracks whether the list grew.
			element.getDependencies(parent, shadowField, dependencies);
		}

		if (dependencies.size() > oldSize)
		{
			return true;
		}
		return false;
	}

	/*************************************************************************************************************/
	private boolean uses(Formula codeObject, DataField shadowField)
	{
		// A null formula counts as not using the field, so callers need not check for missing
		// formulas.
		if (codeObject != null)
		{
			return codeObject.uses(shadowField);
		}

		return false;
	}

	/*************************************************************************************************************/
	public List findUsage(MessageFlowField fld)
	{
		List allElements = getAllFlowElementList();
		// Element usages come first and exception-link usages are appended; the combined list can
		// be empty, which checkUnusedVariables treats as unused.
		List usages = findUsage(allElements, fld);

		List allLinks = getAllLinks();
		List linkUsages = findUsageInLinks(allLinks, fld);

		usages.addAll(linkUsages);
		return usages;
	}

	/*************************************************************************************************************/
	private List findUsageInLinks(List allLinks, MessageFlowField fld)
	{
		// A set collapses entries that FindMessage's equals treats as equal, and copying it to a
		// list leaves the order unspecified.
		Set usages = new HashSet();
		for (int i = 0; i < allLinks.size(); i++)
		{
			Link link = (Link) allLinks.get(i);
			// Only exception links carry a variable name, the output variable that receives the
			// exception; other link types are skipped.
			if (link instanceof ExceptionLink)
			{
				ExceptionLink exceptionLink = (ExceptionLink) link;
				String variableName = exceptionLink.getOutputVariableName();
				// Matching is by top-level variable name only; a dotted path to a nested field
				// does not equal the variable's name.
				if (fld.getName().equals(variableName))
				{
					usages.add(new FindMessage(parent, "Exception Link", null, link, variableName));
				}
			}
		}
		return new ArrayList(usages);
	}

	/*************************************************************************************************************/
	private List findUsage(List allElements, MessageFlowField fld)
	{
		Set usages = new HashSet();
		for (int i = 0; i < allElements.size(); i++)
		{
			FlowElement element = (FlowElement) allElements.get(i);

			//get input variables
			String[] inputVariables = element.getInputVariableNames(this);
			for (int j = 0; j < inputVariables.length; j++)
			{
				String inputVariable = inputVariables[j];
				if (fld.getName().equals(inputVariable))
				{
					usages.add(
						new FindMessage(parent, element.getLabelForDisplay(), null, element, inputVariable));
				}
			}

			//get output variables
			String[] outputVariables = element.getOutputVariableNames(this);
			for (int j = 0; j < outputVariables.length; j++)
			{
				String outputVariable = outputVariables[j];
				if (fld.getName().equals(outputVariable))
				{
					usages.add(
						new FindMessage(parent, element.getLabelForDisplay(), null, element, outputVariable));
				}

			}
		}
		return new ArrayList(usages);
	}

	/*************************************************************************************************************/
	public void updateFormulaReferences()
	{
		// Applies the inherited reference update to this model itself.
		updateFormulaReferences(this);
	}

	/*************************************************************************************************************/
	public TransactionType getTransactionType()
	{
		return transactionType;
	}

	/*************************************************************************************************************/
	public void setTransactionType(TransactionType transactionType)
	{
		this.transactionType = transactionType;
	}

	/*************************************************************************************************************/
	public String[] getAccessedServiceElementNames(MessageFlow messageFlow)
	{
		// A set merges names reported by several elements, so each service name appears once.
		Set allNames = new HashSet();
		List allElements = getAllFlowElementList();
		for (int i = 0; i < allElements.size(); i++)
		{
			FlowElement flowElement = (FlowElement) allElements.get(i);
			if(flowElement instanceof ServiceElementUser)
			{
				ServiceElementUser serviceElementUser = (ServiceElementUser)flowElement;
				String[] names = serviceElementUser.getAccessedServiceElementNames(messageFlow);
				allNames.addAll(Arrays.asList(names));
			}
		}
		
		// Elements may report null names; removing null keeps them out of the result.
		allNames.remove(null);

		// The array's order follows the HashSet and is unspecified.
		return (String[]) allNames.toArray(new String[allNames.size()]);
	}

	/*************************************************************************************************************/
	public MessageFlowReferences getMessageFlowReferences()
	{
		return messageFlowReferences;
	}

	/*************************************************************************************************************/
	public boolean isRawType(DataField fld)
	{
		if(fld instanceof MessageFlowField)
		{
			// Each usage's location string is resolved back to an object; the field counts as raw
			// only if some usage is a ParseFlowElement whose input variable is this field.
			List usage = findUsage((MessageFlowField)fld);
			for (int i = 0; i < usage.size(); i++)
			{
				FindMessage findMessage = (FindMessage) usage.get(i);
				String locationString = findMessage.getLocationString();
				Object location = this.getLocationFromString(locationString);
				if(location instanceof ParseFlowElement)
				{
					if(fld.getName().equals(((ParseFlowElement)location).getInputVariableName()))
					{
						return true;
					}
				}
			}
			return false;
		}
		
		// Fields that are not MessageFlowField, including null, are never raw.
		return false;	
	}
	
	/*************************************************************************************************************/
	public Object getLocationFromString(String locationName)
	{
		//Look in flow elements
		List list = getAllFlowElementList();
		for (int i = 0; i < list.size(); i++)
		{
			FlowElement flowElement = (FlowElement) list.get(i);
			String instanceName = flowElement.getInstanceName();
			// Instance names are dereferenced, so every flow element must have a non-null instance
			// name.
			if(instanceName.equals(locationName))
			{
				return flowElement;
			}
		}
		
		//Look in Links
		List links = getAllLinks();
		for (int i = 0; i < links.size(); i++)
		{
			Link link = (Link) links.get(i);
			if(link.getLocationName().equals(locationName))
			{
				return link;
			}
		}
		
		//If nothing found look in variables
		Object locationFromString = getVariables().getLocationFromString(locationName);
		return locationFromString;
	}
	
	/**************************************************************************************************************/
	/**
	 * This method diffs ProcessMessageFlowModels and sends diff notifications to the DiffMessageListener instance.
	 * It diffs
	 * - Variables
	 * - Transaction Type
	 * - Flow Elements
	 * 
	 *   @param other the ProcessMessageFlowModel instance to diff against
	 *   @param messageFlow the MessageFlow with which the ProcessMessageFlowModels are associated
	 *   @param listener the DiffMessageListener instance which receives diff notifications
	 */	
	public void diff(ProcessMessageFlowModel other, MessageFlow messageFlow, DiffMessageListener listener)
	{
		// Variables and transaction type are compared directly; flow elements need matching first
		// because the two models hold different element objects.
		variables.diff(other.variables, listener);
		DiffHelper.diffObject(transactionType, other.transactionType, this, other, "transactionType", listener, false);
		
		List allElements = getAllFlowElementList();
		List otherAllElements = other.getAllFlowElementList();
		
		// FlowElementComparator records each matched pair through listener.matchLocations;
		// findControlFlowDifferences below reads those pairs back, so this must run first.
		new ListMatcher(new FlowElementComparator(listener)).match(allElements, otherAllElements);
		
		// The element lists are fetched again rather than reusing the lists just given to the
		// matcher.
		findControlFlowDifferences(listener, getAllFlowElementList(), other.getAllFlowElementList());
		
		// Ports and references are matched by name (references also by type name) and reported
		// against the parent flow and the other message flow.
		new ListMatcher(new MessageFlowPortsComparator(listener, parent, messageFlow)).match(getMessageFlowPorts().getPorts(), other.getMessageFlowPorts().getPorts());
		
		new ListMatcher(new MessageFlowReferencesComparator(listener, parent, messageFlow)).match(getMessageFlowReferences().getReferences(), other.getMessageFlowReferences().getReferences());
	}
	
	/**@
	 *   This method finds control flow differences
	 * */
	
	protected void findControlFlowDifferences(DiffMessageListener listener, List allElements, List otherAllElements)
	{
		FlowElement fld1 = null, fld2 = null;		
		//Elements are already diffed before Call to this method
		for(int i=0; i< allElements.size(); i++)
		{
			fld1 = (FlowElement)allElements.get(i);
			// The counterpart comes from the matches recorded during diff; elements with no
			// counterpart in the other model are skipped.
			fld2 = (FlowElement) listener.getMatchingLocation(fld1);
			//Process only if a match is found
			if(fld2!=null)
			{				
				List fld1PortLinkList = getPortLinkMapList(fld1);//It returns a list with the port-element map at 0th position and the port-link map at 1st position
				List fld2PortLinkList = getPortLinkMapList(fld2);// Here we need to check for New and Deleted links.
				
				// getPortLinkMapList returns an empty list only for a null element, and here both
				// elements are non-null, so both lists hold the two maps.
				if(fld1PortLinkList.size() == 0 && fld2PortLinkList.size() ==0)
				{
					return;
				}
								 
				// Index 0 maps port label to target element and index 1 maps port label to link,
				// as built by getPortLinkMapList.
				Map fld1Map = (Map)fld1PortLinkList.get(0);
				Map fld2Map = (Map)fld2PortLinkList.get(0);				
				
				Map fld1LinkMap = (Map)fld1PortLinkList.get(1);
				Map fld2LinkMap = (Map)fld2PortLinkList.get(1);			
							
				Iterator keySet=null;
				
				
				// Walks the first element's linked ports and compares each with the same label on
				// the counterpart; for ports "Success" to A and "Error" to B versus "Success" to
				// A' and "Timeout" to C, "Success" is compared by target, "Error" is reported
				// DELETED if B has a match, and "Timeout" is left for the second loop.
				for(keySet = fld1Map.keySet().iterator();keySet.hasNext();)
				{
					
					String portLabel = (String) keySet.next();
					FlowElement elm1 = (FlowElement) fld1Map.get(portLabel);						
					FlowElement elm2 = (FlowElement) fld2Map.get(portLabel);
					
					// A link exists only on the counterpart's port; it is reported NEW when its
					// target also exists in the first model.
					if(elm1 == null && elm2!=null)
					{
						if(listener.getMatchingLocation(elm2) != null)// Check if the target flow element has a match
						{
							listener.diffFound(DiffType.NEW, (Link)fld1LinkMap.get(portLabel), (Link)fld2LinkMap.get(portLabel), fld1, fld2, portLabel);						
						}
						
					}
					else if(elm1 != null && elm2 == null)
					{
						if(listener.getMatchingLocation(elm1) != null)
						{	
							listener.diffFound(DiffType.DELETED, (Link)fld1LinkMap.get(portLabel), (Link)fld2LinkMap.get(portLabel), fld1, fld2, portLabel);						
						}
					}
					else
					{
						// Unmatched targets keep their port in fld2Map
						if(listener.getMatchingLocation(elm1) == null || listener.getMatchingLocation(elm2) == null)
						{
							continue;
						}

						//Check for comments
						Link link1 = (Link) fld1LinkMap.get(portLabel);
						Link link2 = (Link) fld2LinkMap.get(portLabel);
						if (link1!=null && link2!=null)
						{
							DiffHelper.diffString(
									link1.getLinkComment().getComment(),
									link2.getLinkComment().getComment(),
									fld1,
									fld2,
									"Link Comment: \"" + link1 + "\"",
									listener,
									false);
						}
						
						//Compare the elements
						FlowElement matchFieldElem = (FlowElement)listener.getMatchingLocation(elm1);
						if (!matchFieldElem.getUID().equals(elm2.getUID()))
						{
							listener.diffFound(DiffType.MODIFIED, (Link)fld1LinkMap.get(portLabel), (Link)fld2LinkMap.get(portLabel), fld1, fld2, portLabel);
						}
						else
						{
							// Compare link properties
							Link link11 = (Link)fld1LinkMap.get(portLabel);
							Link link21 = (Link)fld2LinkMap.get(portLabel);
							
							if(link11 != null && link21 != null)
							{
								// Only exception links have extra properties; their flags and
								// destination variable are compared in diffExceptionLinks.
								if(link11 instanceof ExceptionLink && link21 instanceof ExceptionLink)
								{
									ExceptionLink excLink1 = (ExceptionLink)fld1LinkMap.get(portLabel);
									ExceptionLink excLink2 = (ExceptionLink)fld2LinkMap.get(portLabel);
									diffExceptionLinks(listener, fld1, fld2, excLink1, excLink2);
								}
							}
						}
					}													
					// Removing handled labels leaves in fld2Map only ports still to be checked,
					// mostly ports linked only on the counterpart.
					fld2Map.remove(portLabel);
				}
				
				if(!fld2Map.isEmpty())
				{
					for(keySet = fld2Map.keySet().iterator();keySet.hasNext();)
					{
						String portLabel = (String) keySet.next();
						FlowElement elm1 = (FlowElement) fld1Map.get(portLabel);						
						FlowElement elm2 = (FlowElement) fld2Map.get(portLabel);			
						
						// A port with no target on this element needs a matched counterpart
						// target; otherwise this element's own target must have a match for NEW to
						// be reported.
						if(elm1 == null ? listener.getMatchingLocation(elm2) != null : listener.getMatchingLocation(elm1)  != null)
							listener.diffFound(DiffType.NEW, (Link)fld1LinkMap.get(portLabel), (Link)fld2LinkMap.get(portLabel), fld1, fld2, portLabel);																		
					}					  
				}				
			}//end if fld2
		}//end for
	}
	
	protected void diffExceptionLinks(DiffMessageListener listener, FlowElement fld1, FlowElement fld2, ExceptionLink excLink1, ExceptionLink excLink2)
	{
		// Each flag is reported DELETED when set only in the first link and NEW when set only in
		// the second; equal flags report nothing.
		if(excLink1.isIncludeRuntimeExceptions() && !excLink2.isIncludeRuntimeExceptions())
			listener.diffFound(DiffType.DELETED, excLink1, excLink2, fld1, fld2, "Include Runtime Exceptions");
		else if(!excLink1.isIncludeRuntimeExceptions() && excLink2.isIncludeRuntimeExceptions())
			listener.diffFound(DiffType.NEW, excLink1, excLink2, fld1, fld2, "Include Runtime Exceptions");
				
		if(excLink1.isAppendToDestination() && !excLink2.isAppendToDestination())
			listener.diffFound(DiffType.DELETED, excLink1, excLink2, fld1, fld2, "Add to destination");
		else if(!excLink1.isAppendToDestination() && excLink2.isAppendToDestination())				 
			listener.diffFound(DiffType.NEW, excLink1, excLink2, fld1, fld2, "Add to destination");
		
		// Destination variable names go through DiffHelper.diffString, so any change between the
		// two names is reported there.
		DiffHelper.diffString(excLink1.getOutputVariableName(), excLink2.getOutputVariableName(), fld1, fld2, "Destination Variable", listener, false);
	}
	
	/* 
	 *  Returns a portLinkMapList for the given element
	 *  Map positions
	 *  	0th: port-output FlowElement list
	 *  	1st: port-link list
	 * 
	 */
	private List getPortLinkMapList(FlowElement elem)
	{	
		List portLinkMapList = new ArrayList();
		Map portMap = new HashMap();//port-outputFlowElement map
		Map linkMap = new HashMap();//port-link map
						
		// A null element yields an empty list without the two maps.
		if(elem == null)
		{
			return portLinkMapList;
		}
		
		List outPorts = elem.getOutputPorts();		
		int numPorts = outPorts.size();		
		for(int j=0; j<numPorts; j++)
		{
			Port p = (Port)outPorts.get(j);
			List links = p.getOutgoingLinks();
			Link lnk = null;
			// Only the first outgoing link of each port is considered, and portMap gets an entry
			// only for ports that have a link.
			if(links.size() > 0)
			{
				lnk = (Link)p.getOutgoingLinks().get(0);
				portMap.put(p.getLabel(), lnk.getInputFlowElement());
			}
			// linkMap gets every port label, holding null for unlinked ports; ports sharing a
			// label overwrite each other in both maps.
			linkMap.put(p.getLabel(),lnk);
		}
		portLinkMapList.add(portMap);
		portLinkMapList.add(linkMap);
		return portLinkMapList;
		
	}
	
	/**************************************************************************************************************************/
	/**
	 * This method adds dependencies to the supplied dependencies List.
	 * 
	 */
	public void getDependencies(List dependencies)
	{
		// Dependencies of the variables are added through MessageMapping before those of the flow
		// elements.
		MessageMapping.getDependencies(variables, parent, dependencies, "Variable");
		
		List allElements = getAllFlowElementList();
		for(int i=0;i<allElements.size();i++)
		{
			FlowElement flowElement = (FlowElement) allElements.get(i);
			if(flowElement instanceof ServiceFlowElement)
			{
				ServiceFlowElement abstractServiceFlowElement = (ServiceFlowElement)flowElement;
				IDesignElement serviceElement = parent.getServiceElement(abstractServiceFlowElement.getServiceName());
				// A service name resolving to nothing, or to an element with no parent, adds no
				// Depends relation; the parent flow must be set for this lookup.
				if(serviceElement!=null && serviceElement.getParent()!=null)
				{
					dependencies.add(new RelationMessage(RelationType.Depends, parent, serviceElement,  "Service",flowElement.getInstanceName(),null,"Service"));
				}
			}
		}
	}
			
	
	/** A class for diffing message flow ports*
	 */
	protected class MessageFlowPortsComparator extends AbstractElementComparator
	{
		private DiffMessageListener listener;
		private IDesignElement flow1;
		private IDesignElement flow2;

		public MessageFlowPortsComparator(DiffMessageListener listener, IDesignElement flow1, IDesignElement flow2)
		{
			this.listener = listener;
			this.flow1 = flow1;
			this.flow2 = flow2;
		}
		
		public int getSimilarityIndex(Object obj1, Object obj2)
		{
			MessageFlowPort fld1 = (MessageFlowPort) obj1;
			MessageFlowPort fld2 = (MessageFlowPort) obj2;

			// Returns 0 for ports with equal names and -1 otherwise, so only identically named
			// ports pair up.
			if (fld1.getName().equals(fld2.getName()))
			{
				return 0;
			}
			return -1;
		}


		public void applyMatch(ObjectMatch match)
		{
			// Either side may be null: null first means the port exists only in the second model,
			// null second only in the first.
			MessageFlowOutputPort fld1 = (MessageFlowOutputPort) match.getElement1();
			MessageFlowOutputPort fld2 = (MessageFlowOutputPort) match.getElement2();
			
			// Recorded before any reporting so later lookups through the listener can find the
			// pair.
			listener.matchLocations(fld1, fld2);

			if (fld1 != null && fld2 != null)
			{
				// Protocol and device are compared under the same "Ports - name" label, so a
				// change to either shows with that label.
				DiffHelper.diffString(fld1.getOutputProtocol(), fld2.getOutputProtocol(), flow1, flow2, "Ports - " + fld1.getName(), listener, false);
				DiffHelper.diffString(fld1.getOutputDevice(), fld2.getOutputDevice(), flow1, flow2, "Ports - " + fld1.getName(), listener, false);					
			}
			else if (fld1 == null)
			{
				listener.diffFound(DiffType.NEW, null, fld2.getName(), flow1, flow2, "Ports");
			}
			else
			{
				listener.diffFound(DiffType.DELETED, fld1.getName(), null, flow1, flow2, "Ports");
			}
		}		
	}
	
	/** A class for diffing message flow references*
	 */
	protected class MessageFlowReferencesComparator extends AbstractElementComparator
	{
		private DiffMessageListener listener;
		private IDesignElement flow1;
		private IDesignElement flow2;

		public MessageFlowReferencesComparator(DiffMessageListener listener, IDesignElement flow1, IDesignElement flow2)
		{
			this.listener = listener;
			this.flow1 = flow1;
			this.flow2 = flow2;
		}
		
		public int getSimilarityIndex(Object obj1, Object obj2)
		{
			MessageFlowReferences.MessageFlowReference fld1 = (MessageFlowReferences.MessageFlowReference) obj1;
			MessageFlowReferences.MessageFlowReference fld2 = (MessageFlowReferences.MessageFlowReference) obj2;

			// Both name and type name must be equal; a reference whose type changed counts as one
			// deleted and one new.
			if (fld1.getName().equals(fld2.getName()) && fld1.getType().getName().equals(fld2.getType().getName()))
			{
				return 0;
			}
			return -1;
		}

		public void applyMatch(ObjectMatch match)
		{
			MessageFlowReferences.MessageFlowReference fld1 = (MessageFlowReferences.MessageFlowReference) match.getElement1();
			MessageFlowReferences.MessageFlowReference fld2 = (MessageFlowReferences.MessageFlowReference) match.getElement2();
			
			listener.matchLocations(fld1, fld2);

			// Null first means the reference exists only in the second model and is reported NEW
			// as "type - name".
			if (fld1 == null)
			{
				listener.diffFound(DiffType.NEW, null, fld2.getType().getName() + " - " + fld2.getName(), flow1, flow2, "References");
			}
			else if (fld2 == null)
			{
				listener.diffFound(DiffType.DELETED, fld1.getType().getName() + " - " + fld1.getName(), null, flow1, flow2, "References");
			}
		}		
	}
		
	/*************************************************************************************************************/
	/** A class for diffing message flow elements
	 */
	protected class FlowElementComparator extends AbstractElementComparator
	{
		private DiffMessageListener listener;

		public FlowElementComparator(DiffMessageListener listener)
		{
			this.listener = listener;
		}
		
		public int getSimilarityIndex(Object obj1, Object obj2)
		{
			FlowElement fld1 = (FlowElement) obj1;
			FlowElement fld2 = (FlowElement) obj2;

			// A renamed element or one with a changed type does not pair, and shows as one deleted
			// and one new element.
			if (fld1.getType().equals(fld2.getType()) && fld1.getInstanceName().equals(fld2.getInstanceName()))
			{
				return 0;
			}
			return -1;
		}


		public void applyMatch(ObjectMatch match)
		{
			FlowElement fld1 = (FlowElement) match.getElement1();
			FlowElement fld2 = (FlowElement) match.getElement2();
			
			// This recorded pairing is what findControlFlowDifferences later reads via
			// getMatchingLocation.
			listener.matchLocations(fld1, fld2);

			if (fld1 != null && fld2 != null)
			{
				// Matched elements compare their own properties and report through the same
				// listener.
				fld1.diff(fld2, listener);
			}
			else if (fld1 == null)
			{
				// Element only in the second model: reported NEW with fld1 null and fld2 as the
				// location.
				listener.diffFound(DiffType.NEW, null, null, fld1, fld2, null);
			}
			else
			{
				listener.diffFound(DiffType.DELETED, null, null, fld1, fld2, null);
			}
		}
	}

}
