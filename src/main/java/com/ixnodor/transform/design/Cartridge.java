/*
 * Holds a design cartridge: the root element that keeps its child elements in a
 * ChildElementsManager and answers queries over them. Messages, service elements, mappings,
 * message flows and functions are gathered by walking the element tree in getElementsOfType. The
 * ElementFilter passed to that walk decides whether elements under a References child, which link
 * to other cartridges, take part. Many lookups also append the shared transform exception message
 * from ExceptionHelper. Validation checks the name, version, formats and functions, then calls
 * synchronize, which touches only this cartridge's own service elements and functions. Reference
 * chains are followed recursively to find loaded references, referenced cartridges and global
 * resource formats, with sets that stop on cycles.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.design.change.DesignerChangeList;
import com.ixnodor.transform.design.change.DesignerChangeListImpl;
import com.ixnodor.transform.design.exception.ExceptionHelper;
import com.ixnodor.transform.design.exception.ExceptionMessage;
import com.ixnodor.transform.design.formula.CartridgeFunctionManager;
import com.ixnodor.transform.design.formula.EmptyFunctionManager;
import com.ixnodor.transform.design.formula.FunctionManager;
import com.ixnodor.transform.design.formula.FunctionManagerFactory;
import com.ixnodor.transform.design.formula.MergedFunctionManager;
import com.ixnodor.transform.design.function.FormulaFunctionDef;
import com.ixnodor.transform.design.resource.Resources;
import com.ixnodor.transform.design.resource.ResourcesDataFormat;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.ui.ExternalDependencyInfo;
import com.ixnodor.transform.lang.ObjectReference;
import com.ixnodor.transform.util.ListUtil;
import com.ixnodor.transform.util.Predicate;
import com.ixnodor.transform.util.Version;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class Cartridge extends CompoundDesignElement implements GroupDesignElement, ProjectScope, FileElement, TopLevelEntityExt, ICartridge
{
	/**
	 * Shared counter for all cartridges. updateIndex pre-increments it, so the first cartridge to
	 * call gets 1; carIndex stays -1 until updateIndex is called.
	 */
	public static int carIndexGlobal = 0;
	public int carIndex = -1;

	private static final boolean IGNORE_EXCLUDED = true;
	private static final boolean IGNORE_PRIVATE = true;

	/**
	 * Filter used by every lookup that takes no filter argument; createIncludeReferences derives
	 * variants that include or leave out elements of referenced cartridges.
	 */
	public static ReferenceFilter DEFAULT_FILTER = ReferenceFilter.DEFAULT_FILTER;

	/**
	 * Property key under which getCartridgeInfo stores and reads the CartridgeInfo object.
	 */
	public static final String CARTRIDGE_INFO = "CARTRIDGE_INFO";

	public Cartridge()
	{
		this("Cartridge");
	}

	@Override
	public String getDisplayName()
	{
		return getName();
	}

	public void updateIndex()
	{
		// Each call takes a fresh value from the shared counter, e.g. two calls on a counter at 0
		// give this cartridge 1, then 2.
		carIndex = ++carIndexGlobal;
	}

	public Cartridge(String cartridgeName)
	{
		super(cartridgeName);
		// Kept alongside the base name so getCartridgeName and getName agree from the start;
		// setCartridgeName updates both.
		this.cartridgeName = cartridgeName;
		// New cartridges copy whatever static version info is current, so setCurrentVersionInfo
		// only affects cartridges constructed after it.
		setVersionInfo(getCurrentVersionInfo());
		setReadWriteState(ReadWriteEnum.READ_WRITE);
	}

	@Override
	public String getContentName()
	{
		return getName();
	}

	/**
	 * Walks the whole tree and collects the ExternalDependencyInfo entries of every
	 * ExternalFileRef. A References element answers false instead of being inspected, the same
	 * answer getElementsOfType gives for elements its filter rejects.
	 */
	public List getExternalDependencies()
	{
		final List externalFiles = new ArrayList();
		visitAll(
			new IDesignElementVisitor()
			{
				public boolean notify(IDesignElement elm)
				{
					if (elm instanceof References)
					{
						return false;
					}
					if (elm instanceof ExternalFileRef)
					{
						ExternalFileRef fileRef = (ExternalFileRef)elm;
						ExternalDependencyInfo[] files = fileRef.getExternalDependencies();
						// An ExternalFileRef may report no dependencies as null; it is skipped
						// rather than added.
						if (files != null)
						{
							externalFiles.addAll(Arrays.asList(files));
						}
					}
					return true;
				}
			}
		);
		return externalFiles;
	}

	private void validateFormats(ValidationMessageListener listener)
	{
		// warn about deprecated input/output formats and check that
		// service element names are unique (case insensitive)
		Set<String> nameSet = new HashSet<String>();
		List internalMessages = getInternalMessages();
		for (int i = 0; i < internalMessages.size(); i++)
		{
			InternalMessage bt = (InternalMessage)internalMessages.get(i);
			List formatsList = bt.getInputOutputFormats();
			for (int j = 0; j < formatsList.size(); j++)
			{
				IDesignElement elm = (IDesignElement)formatsList.get(j);


				// InputFormat and OutputFormat may both match the same element, in which case two
				// warnings are issued under the same code.
				if (elm instanceof InputFormat)
				{
					listener.validationWarning(
						elm,
						"DG1112",
						"The element with name '" + elm.getName() + "' defines an InputFormat which has been deprecated in V3.0. Use External Messages instead.",
						elm,
						null
					);
				}

				if (elm instanceof OutputFormat)
				{
					listener.validationWarning(
						elm,
						"DG1112",
						"The element with name '" + elm.getName() + "' defines an OutputFormat which has been deprecated in V3.0. Use External Messages instead.",
						elm,
						null
					);
				}
			}
		}

		// With case-insensitive ordering, "Order" and "ORDER" share one key and count as a
		// duplicate, e.g. "Order" in cartridge A and "order" in cartridge B yields an error on the
		// second with "(under cartridges B and A)".
		Map services = new TreeMap(String.CASE_INSENSITIVE_ORDER);
		// This list includes service elements of referenced cartridges and the appended exception
		// message, so a name clash with a referenced cartridge is reported here too.
		List serviceElements = getServiceElements();  // for the sake of consistency, examine references
		for (int i = 0; i < serviceElements.size(); i++)
		{
			ServiceElement serviceElement = (ServiceElement)serviceElements.get(i);
			String serviceName = serviceElement.getServiceName();
			ServiceElement existingServiceElement = (ServiceElement)services.get(serviceName);
			if (existingServiceElement != null)
			{
				// The owning cartridge of each element is looked up so the message can say whether
				// the clash is inside one cartridge or across two.
				Cartridge existingCartridge = (Cartridge)existingServiceElement.getAncestorElement(Cartridge.class);
				Cartridge thisCartridge = (Cartridge)serviceElement.getAncestorElement(Cartridge.class);
				String cartNames = "";
				if (existingCartridge != thisCartridge)
				{
					cartNames = "(under cartridges " + thisCartridge.getName() + " and " + existingCartridge.getName() + ")";
				}
				else
				{
					cartNames = "(under cartridge " + thisCartridge.getName() + ")";
				}
				listener.validationError(
					serviceElement,
					"DG1111",
					"More than one element with name '" + serviceName + "' " + cartNames + ".",
					serviceElement,
					null
				);
			}
			// The put happens after the check, so a third element with the same name is compared
			// against the second and is reported again.
			services.put(serviceName, serviceElement);
		}



	}

	/**
	 * Marks the cartridge validated before any check runs, so isValidated is true once validation
	 * has started, whatever errors the listener receives. Problems go to the listener rather than
	 * being thrown; synchronize runs last, after the function checks.
	 */
	public void validate(ValidationMessageListener listener)
	{
		setValidated();

		// Checks the cartridgeName field rather than getName; both come from the constructor or
		// setCartridgeName.
		if (cartridgeName == null || cartridgeName.length() == 0)
		{
			listener.validationError("DG1110", "Name of the cartridge cannot be empty", null, null);
		}

		validateVersion(getVersion(), listener);

		validateFormats(listener);
		CartridgeFunctionValidator.validateFunctions(this, listener);

		synchronize(listener);
	}

	/**
	 * Only direct children of the References element that are Reference instances are put in the
	 * set, so those subtrees are passed to validateChildrenImpl as already validated.
	 */
	public void validateChildren(ValidationMessageListener listener)
	{
		// the references are treated as already validated
		Set<IDesignElement> validatedElements = new HashSet<IDesignElement>();
		References references = getReferences();
		if (references != null)
		{
			int count = references.getChildCount();
			for (int i = 0; i < count; i++)
			{
				IDesignElement child = references.getChild(i);
				if (child instanceof Reference)
				{
					Reference reference = (Reference)child;
					validatedElements.add(child);
				}
			}
		}

		validateChildrenImpl(this, listener, validatedElements);
	}

	/**
	 * Every reference is asked in turn, and this cartridge synchronizes once at the end if at
	 * least one of them reported a change. The return value says whether any reference changed.
	 */
	public boolean synchronizeIfModified(ValidationMessageListener messageListener)
	{
		// We have to iterate over all references; if any of them was modified
		// this cartridge is synchronized as well
		boolean modified = false;
		References references = getReferences();

		if (references != null)
		{
			List<Reference> referenceList = references.getReferences();
			for (int i = 0; i < referenceList.size(); i++)
			{
				Reference reference = referenceList.get(i);
				// Called before looking at modified, so each reference gets its own synchronize
				// even after an earlier one reported a change.
				boolean b = reference.synchronizeIfModified(messageListener);
				if (b)
				{
					modified = true;
				}
			}
		}

		if (modified)
		{
			synchronize(messageListener);
		}

		return modified;
	}

	public void synchronize(ValidationMessageListener messageListener)
	{
		// a cartridge itself does no synchronization, only its own
		// service elements and functions are synchronized

		List serviceElements = getServiceElements(false);  // just for this cartridge
		for (int i = 0; i < serviceElements.size(); i++)
		{
			ServiceElement serviceElement = (ServiceElement)serviceElements.get(i);
			serviceElement.synchronize(messageListener);
		}

		// getDefinedFunctions also leaves out functions from referenced cartridges.
		List<FormulaFunctionDef> definedFunctions = getDefinedFunctions(); // for this cartridge
		for (int i = 0; i < definedFunctions.size(); i++)
		{
			FormulaFunctionDef formulaFunctionDef = definedFunctions.get(i);
			formulaFunctionDef.synchronize(messageListener);
		}
	}

	public void checkConsistency(ValidationMessageListener messageListener)
	{
		// a cartridge itself is not checked, only its own service elements

		List serviceElements = getServiceElements(false);  // just for this cartridge
		for (int i = 0; i < serviceElements.size(); i++)
		{
			ServiceElement serviceElement = (ServiceElement)serviceElements.get(i);
			serviceElement.checkConsistency(messageListener);
		}
	}

	public String getCartridgeName()
	{
		return cartridgeName;
	}

	public void setCartridgeName(String cartridgeName)
	{
		// Sets the field and the base name together so getCartridgeName and getName stay the same
		// value.
		this.cartridgeName = cartridgeName;
		super.setName(cartridgeName);
	}

	@Override
	public int getChildCount()
	{
		// Counts direct children only; getChild and getElementIndex index the same list held by
		// childElementsManager.
		return childElementsManager.getElementCount();
	}

	@Override
	public IDesignElement getChild(int index)
	{
		return (IDesignElement)getElements().get(index);
	}

	public int getElementIndex(IDesignElement elm)
	{
		return (getElements().indexOf(elm));
	}

	public boolean swapElements(int index, int newIndex)
	{
		// The node is marked modified before the swap, whatever ListUtil.swapItems returns.
		setNodeModified(true);
		return ListUtil.swapItems(getElements(), index, newIndex);
	}

	public boolean canMoveLeft(IDesignElement elm)
	{
		// A child can never move left out of the cartridge. Right, up and down moves are refused
		// only for the References element, through canMove.
		return false;
	}

	public boolean canMoveRight(IDesignElement elm)
	{
		return canMove(elm);
	}

	public boolean canMoveUp(IDesignElement elm)
	{
		return canMove(elm);
	}

	public boolean canMoveDown(IDesignElement elm)
	{
		return canMove(elm);
	}

	public boolean canParent(IDesignElement elm)
	{
		// Refuses formula function instances; any other element may be pasted under the cartridge.
		if (elm instanceof FormulaFunctionDef)
		{
			return false;
		}
		return true;  // can paste anything here as long as it is not a formula function
	}

	public boolean canParent(Class designElementClass)
	{
		return true;  // can paste anything here.
	}

	boolean canMove(IDesignElement elm)
	{
		return !(elm instanceof References);  // can't move references!
	}


	/**
	 * Picks the ExceptionMessage entries out of getMessages. Because getMessages appends the
	 * transform exception message, that message is always part of the result.
	 */
	@Override
	public List getExceptions()
	{
		List exceptions = new ArrayList();
		List mesages = getMessages();
		for (int i = 0; i < mesages.size(); i++)
		{
			IDesignElement designElement = (IDesignElement)mesages.get(i);
			if (designElement instanceof ExceptionMessage)
			{
				exceptions.add(designElement);
			}
		}
		return exceptions;
	}

	@Override
	public List getInternalMessages()
	{
		return getInternalMessages(DEFAULT_FILTER);
	}

	public List getInternalMessages(ElementFilter filter)
	{
		// The exception message is appended after getElementsOfType has built a new list, so the
		// caller gets a list it can modify.
		List internalMessages = getElementsOfType(this, InternalMessage.class, filter);
		internalMessages.add(ExceptionHelper.getTransformExceptionMessage());
		return internalMessages;
	}

	@Override
	public InternalMessage getInternalMessage(String name)
	{
		// Exact, case-sensitive match on getName; the first match in tree order wins, and a null
		// name gives null.
		if (name != null)
		{
			List internalMessages = getInternalMessages();
			for (int i = 0; i < internalMessages.size(); i++)
			{
				InternalMessage bt = (InternalMessage)internalMessages.get(i);
				if (bt.getName().equals(name))
				{
					return bt;
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * Matches on the normalized format's message name, not on the internal message's own name; a
	 * null name matches nothing, since equals(null) is false.
	 */
	public MessageNormalizedFormat getNormalizedFormat(String name)
	{
		List internalMessages = getInternalMessages();
		for (int i = 0; i < internalMessages.size(); i++)
		{
			InternalMessage bt = (InternalMessage)internalMessages.get(i);
			if (bt.getNormalizedFormat().getMessageName().equals(name))
			{
				return bt.getNormalizedFormat();
			}
		}
		return null;
	}

	@Override
	public IMessage getMessage(String name, ElementFilter filter)
	{
		if (name == null)
		{
			return null;
		}
		// The undefined message is not in the tree, so it is returned directly when its message
		// name is asked for.
		if (name.equals(UndefinedMessage.getUndefinedMessage().getMessageName()))
		{
			return UndefinedMessage.getUndefinedMessage();
		}
		List messages = getMessages(filter);
		for (int i = 0; i < messages.size(); i++)
		{
			IMessage message = (IMessage)messages.get(i);
			if (message.getMessageName().equals(name))
			{
				return message;
			}
		}
		return null;
	}

	@Override
	public IMessage getMessage(String name)
	{
		return getMessage(name, DEFAULT_FILTER);
	}

	/**
	 * One structure per entry of getMessages, in the same order, including the transform exception
	 * message.
	 */
	public List getMessageStructures()
	{
		List messages = getMessages();
		List messageStructures = new ArrayList();
		for (int i = 0; i < messages.size(); i++)
		{
			IMessage message = (IMessage)messages.get(i);
			messageStructures.add(message.getMessageStructure());
		}
		return messageStructures;
	}

	@Override
	public List getMessages()
	{
		return getMessages(DEFAULT_FILTER);
	}

	/**
	 * Collects every IMessage, appends the transform exception message, then strips any
	 * InputFormat or OutputFormat the walk collected, so those formats never appear in the result.
	 */
	@Override
	public List getMessages(ElementFilter filter)
	{
		List messages = getElementsOfType(this, IMessage.class, filter);
		messages.add(ExceptionHelper.getTransformExceptionMessage());
		removeInputOutputFormats(messages);
		return messages;
	}

	/**
	 * ListUtil.removeIf drops each entry the predicate accepts, here every InputFormat or
	 * OutputFormat.
	 */
	private void removeInputOutputFormats(List messages)
	{
		ListUtil.removeIf(
			messages,
			new Predicate()
			{
				public boolean evaluate(Object obj)
				{
					if (obj instanceof InputFormat || obj instanceof OutputFormat)
					{
						return true;
					}
					return false;
				}
			}
		);
	}


	@Override
	public List getExternalMessages()
	{
		return getExternalMessages(DEFAULT_FILTER);
	}

	/**
	 * Unlike getMessages, no exception message is appended here.
	 */
	public List getExternalMessages(ElementFilter filter)
	{
		List messages = getElementsOfType(this, ExternalMessage.class, filter);
		removeInputOutputFormats(messages);
		return messages;
	}

	/**
	 * Looks only at direct children of each internal message, so an InputFormat nested deeper is
	 * not found. isV2Cartridge uses this list.
	 */
	public List getInputMessages()
	{
		List messages = new ArrayList();
		List internalMessages = getInternalMessages();
		for (int i = 0; i < internalMessages.size(); i++)
		{
			InternalMessage bt = (InternalMessage)internalMessages.get(i);
			for (int j = 0; j < bt.getChildCount(); j++)
			{
				IDesignElement elm = bt.getChild(j);
				if (elm instanceof InputFormat)
				{
					messages.add(elm);
				}
			}
		}
		return messages;
	}

	/**
	 * Mirrors getInputMessages for OutputFormat children.
	 */
	public List getOutputMessages()
	{
		List messages = new ArrayList();
		List internalMessages = getInternalMessages();
		for (int i = 0; i < internalMessages.size(); i++)
		{
			InternalMessage bt = (InternalMessage)internalMessages.get(i);
			for (int j = 0; j < bt.getChildCount(); j++)
			{
				IDesignElement elm = bt.getChild(j);
				if (elm instanceof OutputFormat)
				{
					messages.add(elm);
				}
			}
		}
		return messages;
	}

    /**
     * Returns the External Message having the specified name, null if not found.
     *
     * @param  name  The external message's name.
     *
     * @return the External Message having the specified name, null if not found.
     */
	@Override
	public ExternalMessage getExternalMessage(String name)
	{
		List messages = getExternalMessages();
		return (ExternalMessage)getElementByName(messages, name);
	}

	@Override
	public IServiceElement getServiceElementByName(String name)
	{
		return getServiceElement(name);
	}

	/**
	 * No lookup is done; the argument is cast, so anything that is not a ServiceElement gives a
	 * ClassCastException.
	 */
	@Override
	public ServiceElement resolve(IServiceElement serviceElement)
	{
		return (ServiceElement)serviceElement;
	}

    @Override
	public List<FormulaFunctionDef> getDefinedFunctions()
	{
		// createIncludeReferences(false) leaves out functions defined in referenced cartridges.
		List<FormulaFunctionDef> functions = getElementsOfType(this, FormulaFunctionDef.class, DEFAULT_FILTER.createIncludeReferences(false));  // this cartridge only
		return functions;
	}

	@Override
	public IServiceElementGroup getFunctionParentByName(String functionName)
	{
		// Answers this cartridge when one of its child function definitions has the given name,
		// otherwise null; a null name matches nothing.
		List functions = getChildElements(FormulaFunctionDef.class);
		for (int i = 0; i < functions.size(); i++)
		{
			FormulaFunctionDef formulaFunctionDef = (FormulaFunctionDef)functions.get(i);
			if (formulaFunctionDef.getName().equals(functionName))
			{
				return this;
			}
		}
		return null;
	}

	@Override
	public ServiceElement getServiceElement(String name)
	{
		if (name != null)
		{
			// The undefined message is matched by getName here, before the list is searched.
			if (name.equals(UndefinedMessage.getUndefinedMessage().getName()))
			{
				return UndefinedMessage.getUndefinedMessage();
			}
			List serviceElements = getServiceElements();
			// Matched on getServiceName with case-sensitive equals, while validateFormats treats
			// names case-insensitively; the first match in tree order wins.
			return (ServiceElement)getServiceElementByName(serviceElements, name);
		}
		return null;
	}

	/**
	 * Filters getServiceElements by service type with equals, so elements of referenced cartridges
	 * and the exception message are kept when their type matches.
	 */
	@Override
	public List getServiceElements(ServiceElementType type)
	{
		List allServiceElements = getServiceElements();
		List serviceElements = new ArrayList();
		for (int i = 0; i < allServiceElements.size(); i++)
		{
			ServiceElement serviceElement = (ServiceElement)allServiceElements.get(i);
			if (serviceElement.getServiceType().equals(type))
			{
				serviceElements.add(serviceElement);
			}
		}
		return serviceElements;
	}

	/**
	 * Collects every element of class cls that the filter accepts, walking from parentElm. A
	 * rejected element makes the visitor return false, the same answer getExternalDependencies
	 * gives for References. The elements held by a DesignElementContainer are walked as well. With
	 * cls null nothing is collected, though the walk still runs.
	 */
	public static List getElementsOfType(final IDesignElement parentElm, final Class cls, final ElementFilter filter)
	{
		final List elements = new ArrayList();
		IDesignElementVisitor visitor = new UniqueElementVisitor(
			new IDesignElementVisitor()
			{
				public boolean notify(IDesignElement elm)
				{
					if (!filter.accept(parentElm, elm))
					{
						return false;
					}

					if (cls != null)
					{
						if (cls.isInstance(elm))
						{
							elements.add(elm);
						}
					}
					// Here this is the anonymous visitor, not its UniqueElementVisitor wrapper, so
					// contained elements are walked with the bare visitor. The removeDuplicates
					// call after the walk drops any element collected twice.
					enumerateInnerDefinitions(elm, this);
					return true;
				}
			}
		);
		parentElm.visitAll(visitor);

		removeDuplicates(elements);  // remove duplicates if any
		return elements;
	}

	private static void enumerateInnerDefinitions(IDesignElement elm, IDesignElementVisitor visitor)
	{
		if (elm instanceof DesignElementContainer)
		{
			DesignElementContainer designElementContainer = (DesignElementContainer)elm;
			List elements = designElementContainer.getContainedElements();
			for (int i = 0; i < elements.size(); i++)
			{
				IDesignElement designElement = (IDesignElement)elements.get(i);
				designElement.visitAll(visitor);
			}
		}
	}

	/**
	 * Every entry is cast to ServiceElement, so the list must hold only service elements; lists
	 * from getServiceElements meet this.
	 */
	public static IDesignElement getServiceElementByName(List elements, String name)
	{
		if (name != null)
		{
			for (int i = 0; i < elements.size(); i++)
			{
				ServiceElement elm = (ServiceElement)elements.get(i);
				if (elm.getServiceName().equals(name))
				{
					return elm;
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * Same search as getServiceElementByName, but on getName, so it works for any design elements.
	 */
	public static IDesignElement getElementByName(List elements, String name)
	{
		if (name != null)
		{
			for (int i = 0; i < elements.size(); i++)
			{
				IDesignElement elm = (IDesignElement)elements.get(i);
				if (elm.getName().equals(name))
				{
					return elm;
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * Returns this cartridge followed by all descendants in depth-first pre-order. For example,
	 * children [References(R), Msg(field F)] with ignoreReferences true give [cartridge, Msg, F];
	 * with false they give [cartridge, References, R, Msg, F].
	 */
	public List getAllElements(boolean ignoreReferences)
	{
		List allElements = new ArrayList();
		allElements.add(this);
		getAllElements(this, ignoreReferences, allElements);
		return allElements;
	}

	private static void getAllElements(IDesignElement elm, boolean ignoreReferences, List allElements)
	{
		for (int i = 0; i < elm.getChildCount(); i++)
		{
			IDesignElement child = elm.getChild(i);
			if (ignoreReferences)
			{
				// The References element is skipped with its whole subtree, not just on its own.
				if (!(child instanceof References))
				{
					allElements.add(child);
					getAllElements(child, ignoreReferences, allElements);
				}
			}
			else
			{
				allElements.add(child);
				getAllElements(child, ignoreReferences, allElements);
			}
		}
	}

	public List getDependentElements()
	{
		return getDependentElements(true);
	}

	/**
	 * Each element returned here is cast to DependentElement by findDependencies, including the
	 * appended transform exception message.
	 */
	public List getDependentElements(boolean includeReferences)
	{
		List serviceElements = getElementsOfType(this, DependentElement.class, DEFAULT_FILTER.createIncludeReferences(includeReferences));
		serviceElements.add(ExceptionHelper.getTransformExceptionMessage());
		return serviceElements;
	}

    @Override
	public List getServiceElements()
	{
		return getServiceElements(true);
	}


    @Override
	public List getDefinedServiceElements()
	{
		// Own service elements only, with neither referenced elements nor the exception message.
		List serviceElements = getServiceElements(false, false);
		return serviceElements;
	}

	/**
	 * Draws from the same own-only list as getDefinedServiceElements and keeps the entries whose
	 * isEntryPoint is true.
	 */
	@Override
    public List getEntryPointServiceElements()
	{
		List toRet = new ArrayList();
		List serviceElements = getServiceElements(false, false);
		for (int i = 0; i < serviceElements.size(); i++)
		{
			ServiceElement serviceElement = (ServiceElement)serviceElements.get(i);
			if (serviceElement.isEntryPoint())
			{
				toRet.add(serviceElement);
			}
		}
		return toRet;
	}

    public List getServiceElements(ElementFilter filter)
	{
		List serviceElements = getElementsOfType(this, ServiceElement.class, filter);
		serviceElements.add(ExceptionHelper.getTransformExceptionMessage());
		return serviceElements;
	}

    public List getServiceElements(boolean includeReferences)
	{
		return getServiceElements(includeReferences, true);
	}

    public List getServiceElements(boolean includeReferences, boolean includeExceptions)
	{
		List serviceElements = getElementsOfType(this, ServiceElement.class, DEFAULT_FILTER.createIncludeReferences(includeReferences));
		if (includeExceptions)
		{
			serviceElements.add(ExceptionHelper.getTransformExceptionMessage());
		}
		return serviceElements;
	}

	public ExceptionMessage getExceptionObjectMessage()
	{
		return ExceptionHelper.getExceptionObjectMessage();
	}

	public ExceptionMessage getTransformExceptionMessage()
	{
		return ExceptionHelper.getTransformExceptionMessage();
	}

	/**
	 * Matches getServiceName exactly against the flows returned by getMessageFlows; null or no
	 * match gives null.
	 */
	@Override
	public ServiceElement getMessageFlow(String name)
	{
		if (name != null)
		{
			List messages = getMessageFlows();
			for (int i = 0; i < messages.size(); i++)
			{
				ServiceElement ex = (ServiceElement)messages.get(i);
				if (name != null && name.equals(ex.getServiceName()))
				{
					return ex;
				}
			}
			return null;
		}
		return null;
	}

	@Override
	public List getMessageFlows()
	{
		return getMessageFlows(DEFAULT_FILTER);
	}

	public List getMessageFlows(ElementFilter filter)
	{
		return getElementsOfType(this, getMessageFlowClass(), filter);
	}

	/**
	 * The flow class is loaded by name through this class's loader. When it is absent null is
	 * returned, and getElementsOfType with a null class collects nothing, so getMessageFlows then
	 * returns an empty list.
	 */
	public static Class getMessageFlowClass()
	{
		Class messageFlowClass = null;
		try
		{		
			messageFlowClass = Cartridge.class.getClassLoader().loadClass("com.ixnodor.transform.design.conductor.MessageFlow");
			return messageFlowClass;
		}
		catch (ClassNotFoundException e)
		{
			return null;
		}
	}

	@Override
	public List getMessageMappings()
	{
		return getMessageMappings(DEFAULT_FILTER);
	}

	public List getMessageMappings(ElementFilter filter)
	{
		return getElementsOfType(this, MessageMapping.class, filter);

	}

	private static void removeDuplicates(List messages)
	{
		ListUtil.removeDuplicates(messages);
	}

	/**
	 * Exact getName match among getMessageMappings, which include referenced cartridges under the
	 * default filter.
	 */
	@Override
	public MessageMapping getMessageMapping(String name)
	{
		if (name != null)
		{
			List messageMappings = getMessageMappings();
			for (int i = 0; i < messageMappings.size(); i++)
			{
				MessageMapping messageMapping = (MessageMapping)messageMappings.get(i);
				if (messageMapping.getName().equals(name))
				{
					return messageMapping;
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * Builds a detached internal message that carries the given cartridge's version info; it is
	 * not added to any cartridge.
	 */
	public static InternalMessage createInternalMessage(Cartridge cat, String name)
	{
		InternalMessage trade = new InternalMessage(name);
		trade.setVersionInfo(cat.getVersionInfo());
		return trade;
	}

	/**
	 * Appends the new message at the end of the children and assigns its parent.
	 */
	public InternalMessage createInternalMessage(String name)
	{
		InternalMessage trade = createInternalMessage(this, name);
		getElements().add(trade);
		assignParent(trade);
		return trade;
	}

	/**
	 * Overwrites the message's version info with this cartridge's before adding it; the node is
	 * not marked modified here.
	 */
	public void addInternalMessage(InternalMessage bt)
	{
		bt.setVersionInfo(this.getVersionInfo());
		getElements().add(bt);
		assignParent(bt);
	}

	public References getReferences()
	{
		return getReferencesElement();
	}


	/**
	 * A References element is created on demand and put at index 0 through addElement, which also
	 * marks the node modified; later references join that same element.
	 */
	public void addReference(Reference reference)
	{
		References refs = getReferencesElement();
		if (refs == null)
		{
			refs = new References();
			addElement(0, refs);  // References in first position of the cartridge
		}
		refs.addReference(reference);
	}

	/**
	 * Does nothing when the cartridge has no References element.
	 */
	public void deleteReference(Reference reference)
	{
		References refs = getReferencesElement();
		if (refs != null)
		{
			refs.deleteReference(reference);
		}
	}

	/**
	 * @associates References 
	 * @supplierCardinality 0..1 
	 */
	protected References getReferencesElement()
	{
		// Returns the first References among the direct children, or null when there is none.
		for (int i = 0; i < getChildCount(); i++)
		{
			IDesignElement child = getChild(i);
			if (child instanceof References)
			{
				return (References)child;
			}
		}
		return null;
	}

	/**
	 * Searches this cartridge and, depth-first, every referenced cartridge for one already loaded
	 * from the given absolute path. The visited set stops the search on a cartridge seen before,
	 * so circular references end instead of recursing forever.
	 */
	public Reference findLoadedReference(String absolutePath) throws SerialException
	{
		return findLoadedReference(absolutePath, new HashSet<Cartridge>());
	}

	private Reference findLoadedReference(String absolutePath, Set<Cartridge> visited) throws SerialException
	{
		// Set.add returns false for a cartridge already in the set, so a second visit answers null
		// and the caller moves on to its next reference.
		if (!visited.add(this))
		{
			return null;
		}
		// When the path is this cartridge's own file, a new Reference wraps this cartridge in a
		// fresh CartridgeHolder.
		if (absolutePath.equals(getCartridgeFileName()))
		{
			Reference reference = new Reference(getCartridgeFileName(), new CartridgeHolder(this));
			reference.setAbsolutePath(absolutePath);
			return reference;
		}
		References references = getReferences();

		if (references != null)
		{
			List referenceList = references.getReferences();
			for (int i = 0; i < referenceList.size(); i++)
			{
				Reference reference = (Reference)referenceList.get(i);
				// A reference with the same absolute path is returned as is, sharing its holder
				// with the caller.
				if (reference.getAbsolutePath().equals(absolutePath))
				{
					log.debug("Found existing reference to " + absolutePath);
					return reference;
				}
				Cartridge referenceElement = (Cartridge)reference.getReferenceElement();
				// When the referenced cartridge itself was loaded from the path, a new Reference
				// is built around the existing holder, named with this cartridge's file name, with
				// the absolute path set.
				if (absolutePath.equals(referenceElement.getCartridgeFileName()))
				{
					Reference toRetReference = new Reference(getCartridgeFileName(), reference.getCartridgeHolder());
					toRetReference.setAbsolutePath(absolutePath);
					return toRetReference;
				}
				reference = referenceElement.findLoadedReference(absolutePath, visited);
				if (reference != null)
				{
					return reference;
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * Matches this cartridge's own name, description and version first, then searches every
	 * descendant.
	 */
	@Override
	public void findAll(DesignElementFindProperties findProperties, FindMessageListener listener)
	{
		find(findProperties, listener);

		findInChildren(this, findProperties, listener);
	}

	/**
	 * Visits children depth-first. The listener's current element is set before each element is
	 * searched and unset only after its subtree, so matches are reported against the nearest
	 * enclosing element.
	 */
	private static void findInChildren(IDesignElement currentElm, DesignElementFindProperties findProperties, FindMessageListener listener)
	{
		for (int i = 0; i < currentElm.getChildCount(); i++)
		{
			IDesignElement elm = currentElm.getChild(i);

			if (elm instanceof References)
			{
				// The "references" property defaults to true; when it is false the References
				// element and its whole subtree are skipped.
				boolean findInRefs = findProperties.getBooleanProperty("references", true);
				if (!findInRefs)
				{
					continue;
				}
				System.out.println("oops");
			}

			listener.setCurrentElement(elm);
			elm.find(findProperties, listener);

			findInChildren(elm, findProperties, listener);

			listener.unsetCurrentElement(elm);
		}
	}

	/**
	 * Returns every cartridge reachable through references, in the unspecified order of a HashSet.
	 * With circular references, e.g. A refers to B and B refers to A, A's result holds both A and
	 * B, since only referenced cartridges are placed in the set.
	 */
	public Cartridge[] getReferencedCartridges()
	{
		Set allCarts = new HashSet();
		return getReferencedCartridgesImpl(allCarts);
	}

	@Override
	public ICartridge[] getReferencedICartridges()
	{
		return getReferencedCartridges();
	}

	Cartridge[] getReferencedCartridgesImpl(Set allCarts)
	{
		References references = getReferences();
		if (references != null)
		{
			List referenceList = references.getReferences();
			for (int i = 0; i < referenceList.size(); i++)
			{
				Reference reference = (Reference)referenceList.get(i);
				Cartridge refCat = (Cartridge)reference.getReferenceElement();
				// A cartridge already in the shared set is not expanded again, which ends the
				// recursion on cycles and on shared references.
				if (!allCarts.contains(refCat))
				{
					allCarts.add(refCat);
					Cartridge[] refCarts = refCat.getReferencedCartridgesImpl(allCarts);
					allCarts.addAll(Arrays.asList(refCarts));
				}
			}
		}
		return (Cartridge[])allCarts.toArray(new Cartridge[allCarts.size()]);
	}

	/**
	 * Only cartridges named directly in this cartridge's References; the set removes duplicates
	 * and fixes no order.
	 */
	public Cartridge[] getDirectReferencedCartridges()
	{
		Set allCarts = new HashSet();
		References references = getReferences();
		if (references != null)
		{
			List referenceList = references.getReferences();
			for (int i = 0; i < referenceList.size(); i++)
			{
				Reference reference = (Reference)referenceList.get(i);
				Cartridge refCat = (Cartridge)reference.getReferenceElement();
				allCarts.add(refCat);
			}
		}
		return (Cartridge[])allCarts.toArray(new Cartridge[allCarts.size()]);
	}

	@Override
	public ICartridge[] getDirectReferencedICartridges()
	{
		return getDirectReferencedCartridges();
	}

	/**
	 * @associates Resources 
	 * @supplierCardinality 0..1 
	 */
	public Resources findResources()
	{
		List childElements = getChildElementsIgnoreReferences(Resources.class);

		for (int i = 0; i < childElements.size(); i++)
		{
			Resources res = (Resources)childElements.get(i);
			IDesignElement parent = res.getParent();
			while (parent != null)
			{
				if (parent instanceof StandAloneElement)
				{
					if (StandAloneElementHelper.isExcluded(parent))
					{
						childElements.remove(res);
						// After the removal the next element has moved into index i, so i is
						// stepped back to examine it next; break stops climbing ancestors of the
						// removed element.
						i--;
						break;
					}
				}
				parent = parent.getParent();
			}
		}

		if (childElements.size() >  0)
		{
			return (Resources)childElements.get(0);
		}
		return null;
	}

	public List getChildElementsIgnoreReferences(Class cls)
	{
	    List list = new ArrayList();
	    getChildElementsIgnoreReferences(this, cls, list);
	    return list;
	}

	/**
	 * Depth-first walk that skips References subtrees and keeps descending below matches, so
	 * nested matches are collected as well.
	 */
	private void getChildElementsIgnoreReferences(IDesignElement elm, Class cls, List list)
	{
		for (int i = 0; i < elm.getChildCount(); i++)
		{
			IDesignElement child = elm.getChild(i);
			if (!(child instanceof References))
			{
				if (cls.isInstance(child))
				{
					list.add(child);
				}
				getChildElementsIgnoreReferences(child, cls, list);
			}
		}
	}

	/**
	 * A new Resources element is appended at the end of the children; the node is not marked
	 * modified here.
	 */
	public Resources getOrCreateResources()
	{
		Resources res = findResources();
		if (res == null)
		{
			res = new Resources();
			getElements().add(res);
			assignParent(res);
		}
		return res;
	}

	public Resources getResources()
	{
		return findResources();
	}

	/**
	 * Returns all global formats (resource and local resource datatypes) that can be used in this cartridge.
	 * @return the data formats.
	 */
	@Override
	public ResourcesDataFormat[] getGlobalFormats()
	{
		// This cartridge's own resource format comes first, followed by those of all transitively
		// referenced cartridges in getReferencedCartridges order; cartridges without resources add
		// nothing.
		List resourceFormats = new ArrayList();
		// If the current cartridge has a resource format, then add to the list
		ResourcesDataFormat resourceFormat = (ResourcesDataFormat)getResourceFormat();
		if (resourceFormat != null)
		{
			resourceFormats.add(resourceFormat);
		}
		// Then dig up the referenced cartridges, add their resource formats to the list as well
		Cartridge[] referencedCartridges = getReferencedCartridges();
		for (int i = 0; i < referencedCartridges.length; i++)
		{
			Cartridge referencedCartridge = referencedCartridges[i];
			resourceFormat = (ResourcesDataFormat)referencedCartridge.getResourceFormat();
			if (resourceFormat != null)
			{
				resourceFormats.add(resourceFormat);
			}
		}
		return (ResourcesDataFormat[])resourceFormats.toArray(new ResourcesDataFormat[resourceFormats.size()]);
	}

	/**
	 * Null when there is no Resources element; otherwise whatever Resources.getResources returns,
	 * which may itself be null and is then skipped by getGlobalFormats.
	 */
	private DataFormat getResourceFormat()
	{
		Resources resources = getResources();
		if (resources != null)
		{
			return resources.getResources();
		}
		return null;
	}

    /**
     * Only direct children can be deleted from here, since contains checks the top-level list.
     */
    @Override
	public boolean canDelete(IDesignElement elm)
	{
		return getElements().contains(elm);
	}

    @Override
	public boolean delete(IDesignElement elm)
	{
		// Marked modified even when the element was not a child and remove returns false.
		setNodeModified(true);
		return getElements().remove(elm);
	}

	/**
	 * Removes a direct child without marking the node modified, unlike delete.
	 */
	public boolean deleteInternalMessage(InternalMessage internalMessage)
	{
		return getElements().remove(internalMessage);
	}

	public String getCartridgeFileName()
	{
		return cartridgeFileName;
	}

	/**
	 * Parent directory of the file name, e.g. "/work/x/a.car" gives "/work/x"; File.getParent
	 * returns null for a bare name with no directory part.
	 */
	public String getCartridgeDirectory()
	{
		if (cartridgeFileName == null)
		{
			return null;
		}
		return new File(cartridgeFileName).getParent();
	}

	/**
	 * Finds the enclosing cartridge of any element, giving null when the element has no cartridge
	 * ancestor or that cartridge has no file name.
	 */
	public static String getCartridgeDirectory(IDesignElement elm)
	{
		Cartridge cartridge = (Cartridge)elm.getAncestorElement(Cartridge.class);
		if (cartridge != null)
		{
			return cartridge.getCartridgeDirectory();
		}
		return null;
	}

	public void setCartridgeFileName(String cartridgeFileName)
	{
		this.cartridgeFileName = cartridgeFileName;
		// The file name is also pushed into CartridgeInfo, creating that object if it does not
		// exist yet.
		getCartridgeInfo().setCartridgeFileName(cartridgeFileName);
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	@Override
	public GenerationInfo getEntityInfo()
	{
		return getCartridgeInfo();
	}


	/**
	 * The property map holds the authoritative CartridgeInfo; the field is refreshed from it on
	 * each call, and a new info object is created and stored when the property is missing.
	 */
	@Override
	public CartridgeInfo getCartridgeInfo()
	{
		cartridgeInfo = (CartridgeInfo)getProperty(CARTRIDGE_INFO);
		if (cartridgeInfo == null)
		{
			cartridgeInfo = new CartridgeInfo();
			setProperty(CARTRIDGE_INFO, cartridgeInfo);
		}
		return cartridgeInfo;
	}


	public static VersionInfo getCurrentVersionInfo()
	{
		return currentVersionInfo;
	}

	/**
	 * Sets the default version information for all new cartridges. The Version information describes
	 * the version of the format of the cartridge, NOT the version of the cartridge.
	 * @param versionInfo
	 */
	public static void setCurrentVersionInfo(VersionInfo versionInfo)
	{
		currentVersionInfo = versionInfo;
	}


	public List getElements()
	{
		return childElementsManager.getElements();
	}

	/**
	 * Each element gets this cartridge as parent before it is added, then assignParent runs once
	 * for the whole list and the node is marked modified once.
	 */
	public void addElements(List allElms)
	{
		for (int i = 0; i < allElms.size(); i++)
		{
			IDesignElement designElement = (IDesignElement)allElms.get(i);
			designElement.setParent(this);
			getElements().add(designElement);  // with out the overridden method of addMiscElement
		}
		assignParent();
		setNodeModified(true);
	}

	@Override
	public void addElement(IDesignElement elm)
	{
		getElements().add(elm);  // with out the overridden method of addMiscElement
		setNodeModified(true);
		assignParent(elm);
	}

	/**
	 * Out-of-range indexes are clamped instead of throwing. With three children, -1 and 7 both
	 * become 3 (append), and -5 becomes 0.
	 */
	public void addElement(int index, IDesignElement elm)
	{
		if (index == -1)
		{
			index = getElements().size();
		}
		if (index > getElements().size())
		{
			index = getElements().size();
		}
		if (index < 0)
		{
			index = 0;
		}
		getElements().add(index, elm);  // with out the overridden method of addMiscElement
		setNodeModified(true);
		assignParent(elm);
	}

	public void addMiscElement(IDesignElement elm)
	{
		addElement(elm);
	}

	public void addMiscElements(List elms)
	{
		addElements(elms);
	}

	@Override
	public void find(DesignElementFindProperties findProperties, FindMessageListener listener)
	{
		DesignElementFindHelper designElementFindHelper = new DesignElementFindHelper(findProperties);
		designElementFindHelper.matchName(getName(), listener);
		designElementFindHelper.matchDescription(getDescription(), listener);

		// The version is compared only when the find properties ask to search fields other than
		// name and description; a match is reported under the label "Version".
		if (designElementFindHelper.isShouldSearchOthers() && designElementFindHelper.isMatch(version))
		{
			listener.matchFound(version.toString(), null, "Version");
		}
	}

	@Override
	public void diffAll(IDesignElement with, DiffMessageListener listener)
	{
		super.diffAll(with, listener);
	}

	@Override
	public void diff(IDesignElement elm, DiffMessageListener listener)
	{
		// The other element must be a Cartridge; name, description and version are compared, and
		// getVersion's "1.0" default applies to both sides.
		Cartridge otherCartridge = (Cartridge)elm;
		DiffHelper.diffString(getName(), otherCartridge.getName(), this, otherCartridge, "Name", listener, false);
		DiffHelper.diffString(getDescription(), otherCartridge.getDescription(), this, otherCartridge, "Description", listener, false);
		DiffHelper.diffObject(getVersion(), otherCartridge.getVersion(), this, otherCartridge, "Version", listener, false);

	}

	/**
	 * A missing version is created as "1.0" on first read and stored, so later calls return the
	 * same object.
	 */
	@Override
	public Version getVersion()
	{
		if (version == null)
		{
			version = new Version("1.0");
		}
		return version;
	}

	public void setVersion(Version version)
	{
		this.version = version;
	}


	public boolean isRoot()
	{
		return true;
	}

	/**
	 * Adds one Depends relation from this cartridge to each transitively referenced cartridge,
	 * then lets every dependent element append its own relations to the same list.
	 */
	@Override
	public List<RelationMessage> findDependencies()
	{
		List<RelationMessage> dependencies = new ArrayList<RelationMessage>();
		List dependentElements = getDependentElements();
		Cartridge[] referencedCartridges = getReferencedCartridges();
		for (int i = 0; i < referencedCartridges.length; i++)
		{
			Cartridge referencedCartridge = referencedCartridges[i];
			dependencies.add(
				new RelationMessage(
					RelationType.Depends,
					this,
					referencedCartridge,
					"Reference",
					null,
					null,
					"Reference"
				)
			);
		}
		for (int i = 0; i < dependentElements.size(); i++)
		{
			DependentElement serviceElement = (DependentElement)dependentElements.get(i);
			serviceElement.getDependencies(dependencies);
		}
		return dependencies;
	}

	@Override
	public List<RelationMessage> findDependencies(ServiceElement elmSrc)
	{
		List<RelationMessage> dependencies = new ArrayList<RelationMessage>();
		// A null source gives an empty list without asking any element.
		if (elmSrc != null)
		{
			List serviceElements = getDependentElements();
			for (int i = 0; i < serviceElements.size(); i++)
			{
				DependentElement serviceElement = (DependentElement)serviceElements.get(i);
				serviceElement.getDependencies(elmSrc, dependencies);
			}
			return dependencies;
		}
		return dependencies;
	}

	/**
	 * The owning message is derived from the field's root format and may be null; it is still
	 * passed to each dependent element along with the field.
	 */
	@Override
	public List<RelationMessage> findDependencies(DataField fld)
	{
		List<RelationMessage> dependencies = new ArrayList<RelationMessage>();
		IMessage message = getMessageElement(fld);
		ServiceElement messageElement = (ServiceElement)message;
		log.debug("Find deps for field " + fld.getQualifiedName() + " of message " + (messageElement != null ? messageElement.getServiceName() : null));
		List serviceElements = getDependentElements();
		for (int i = 0; i < serviceElements.size(); i++)
		{
			DependentElement serviceElement = (DependentElement)serviceElements.get(i);
			serviceElement.getDependencies(messageElement, fld, dependencies);
		}
		return dependencies;
	}

	public transient Object headerAdditionalData;
	/**
	 * Transient, so it is null after deserialization and getCartridgeFunctionManager rebuilds it
	 * on first use.
	 */
	public transient CartridgeFunctionManager cartridgeFunctionManager;
	private FunctionManager cartridgeDirFunctionManager;

	public FunctionManager getCartridgeFunctionManager()
	{
		if (cartridgeFunctionManager == null)
		{
			cartridgeFunctionManager = new CartridgeFunctionManager(this);
		}
		return cartridgeFunctionManager;
	}

	/**
	 * Cached once built from the cartridge directory. Without a file name a fresh
	 * EmptyFunctionManager is returned and nothing is cached, so a later file name can still
	 * produce a directory-based manager.
	 */
	public FunctionManager getCartridgeDirFunctionManager()
	{
		if (cartridgeDirFunctionManager == null)
		{
			String dir = getCartridgeDirectory();
			if (dir == null)
			{
				return new EmptyFunctionManager();
			}
			cartridgeDirFunctionManager = FunctionManagerFactory.createFunctionManager(dir);
		}
		return cartridgeDirFunctionManager;
	}

	/**
	 * A new MergedFunctionManager is built on each call, combining this cartridge's functions with
	 * the global default manager for the given scope.
	 */
	@Override
	public FunctionManager getFunctionManager(ServiceElement scope)
	{
		FunctionManager defaultFunctionManager = FunctionManagerFactory.getFunctionManager();

		MergedFunctionManager functionManager = new MergedFunctionManager(getCartridgeFunctionManager(), defaultFunctionManager, scope);
		return functionManager;
	}

	/**
	 * A NormalizedFormat root is itself the candidate; any other root is checked through its
	 * parent. Only a MessageStructure yields a message, otherwise null.
	 */
	private IMessage getMessageElement(DataField fld)
	{
		DataFormat root = fld.getRootFormat();
		IDesignElement elm;
		if (root instanceof NormalizedFormat)
		{
			elm = root;
		}
		else
		{
			elm = root.getParent();
		}


		if (elm instanceof MessageStructure)
		{
		    MessageStructure messageStructure = (MessageStructure)elm;
			return messageStructure.getMessage();
		}
		return null;
	}

	/**
	 * True as soon as any internal message has a direct InputFormat or OutputFormat child.
	 */
	public boolean isV2Cartridge()
	{
		if (getInputMessages().size() > 0 || getOutputMessages().size() > 0)
		{
			return true;
		}
	    return false;
	}

    /**
     * Clears every child directly, without marking the node modified.
     */
    public void deleteAll()
    {
        getElements().clear();
    }

	public void onFinishedLoading()
    {
    	// do nothing
    }

	public void enableWeakReferences(ObjectReference loader)
    {
		childElementsManager.enableWeakReferences(loader);
    }
    DesignerChangeList changeList = new DesignerChangeListImpl();
    CartridgeWorkInfo cartridgeWorkInfo = new CartridgeWorkInfo();
    CartridgeHolder cartridgeHolder;

    public DesignerChangeList getChangeList()
    {
		return changeList;
	}

	public CartridgeWorkInfo getCartridgeWorkInfo()
	{
		return cartridgeWorkInfo;
	}

	/**
	 * The other cartridge's children are copied into this cartridge's list, which is cleared
	 * first, and assignParent then runs over the new contents. Both cartridges' lists refer to the
	 * same element objects afterwards.
	 */
	public void replaceContents(Cartridge cartridge)
	{
		List elements = childElementsManager.getElements();
		elements.clear();
		elements.addAll(cartridge.childElementsManager.getElements());
		assignParent();
	}

	@Override
	public String getFileName()
	{
		return getCartridgeFileName();
	}

	@Override
	public void setFileName(String fileName)
	{
		setCartridgeFileName(fileName);
	}

	/**
	 * Returns a new empty list on each call, so callers may modify it.
	 */
	@Override
	public List getServiceElementGroups()
	{
		return new ArrayList();
	}

	@Override
	public String getDirectory()
	{
		return getCartridgeDirectory();
	}

	public CartridgeHolder getCartridgeHolder()
	{
		return cartridgeHolder;
	}

	public void setCartridgeHolder(CartridgeHolder cartridgeHolder)
	{
		this.cartridgeHolder = cartridgeHolder;
	}

	/**
	 * Stores the current time as a transient property; isValidated only tests whether the property
	 * exists, not its value.
	 */
	public void setValidated()
	{
		setTransientProperty("validated-cartridge", System.currentTimeMillis());
	}

	public boolean isValidated()
	{
		Object time = getTransientProperty("validated-cartridge");
		if (time != null)
		{
			return true;
		}
		return false;
	}

	private ChildElementsManager childElementsManager = new ChildElementsManager(this);
	private String cartridgeFileName;
	private String description;
	private String cartridgeName;
	private CartridgeInfo cartridgeInfo;
	private Version version;
	private static VersionInfo currentVersionInfo = new VersionInfo("5.2.1");

	private static final long serialVersionUID = -8087809532704668704L;
}
