/*
 * Models one internal message in the design tree. It owns a normalized format (the message
 * structure), a list of aspects such as validation rules, processing rules and a persistence
 * manager, an optional triggers element, and a list of input, output and normalized-mapping
 * formats. Children are exposed by index in the fixed order normalized format, aspects, triggers,
 * formats, and getChild, getChildCount, getElementIndex and swapElements all depend on that order.
 * New children come in through addAspect or the add methods for formats, which append them and
 * assign this message as parent, while delete and the move checks work only on those lists. The
 * name is kept in step with the normalized format, and validate reports bad names, versions and
 * duplicate rule names to a listener.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.design.persistence.PersistenceManager;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.util.InstanceOfPredicate;
import com.ixnodor.transform.util.ListUtil;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.Version;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class represents the internal structure in which all input and output formats are converted to.
 */
public class InternalMessage extends CompoundDesignElement implements IMessage, ServiceElement, MovebleDesignElement, StandAloneElement {

	public static final String PREPROCESSING_NODE_NAME = "Preprocess";
	public static final String POSTPROCESSING_NODE_NAME = "Postprocess";


	private MessageNormalizedFormat nf;
	
	public InternalMessage() {
		// Passes false, so no "Default" validation aspect is added, unlike the one-argument
		// constructor.
		this("InternalMessage", false);
	}
	
	public InternalMessage(String internalMessageName) {
		this(internalMessageName, true);
	}
	
	public InternalMessage(String internalMessageName, boolean newMessage) {
		super(internalMessageName);
		nf = createNormalizedFormat();
		// The normalized format takes the message name here, and setName keeps the two names equal
		// after any rename.
		nf.setName(internalMessageName);

		if (newMessage) {
			// A new message starts with a ValidationRules named "Default", which
			// isDefaultValidation recognises and canDelete refuses to delete; the field
			// initializers declared further down have already run once super returns, so
			// miscAspects exists when addAspect runs.
			ValidationRules validationRules = new ValidationRules("Default", nf);
			addAspect(validationRules);
		}

		assignParent();
	}

	public String getServiceName() {
		return getMessageName();
	}

	public ServiceElementType getServiceType() {
		return ServiceElementType.INTERNAL_MESSAGE;
	}

	public void getDependencies(List dependencies) {
	}

	public boolean getDependencies(ServiceElement elm, List dependencies) {
		return false;
	}

	public boolean getDependencies(ServiceElement messageElement,
		DataField fld, List dependencies) {
		return false;
	}

	public void synchronize(ValidationMessageListener messageListener) {
	}

	public void checkConsistency(ValidationMessageListener listener) {
	}

	public String getNamespace() {
		return namespace;
	}
	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}
	public Version getVersion() {
		// Lazily defaults to 1.0 and stores it, so validate, find and diff always get a non-null
		// version even when none was set.
		if (version == null) {
			version = new Version("1.0");
		}
		return version;
	}
	public void setVersion(Version version) {
		this.version = version;
	}


	public final String getStandardCategory() {
		return fixNull(standardCategory);
	}

	public final void setStandardCategory(String standardCategory) {
		this.standardCategory = standardCategory;
	}

	/**
	 * The group and sub group are fixed as empty, and the matching setters ignore their argument.
	 */
	public final String getStandardGroup() {
		return "";
	}

	public final void setStandardGroup(String standardGroup) {
	}

	public final String getStandardSubGroup() {
		return "";
	}

	public final void setStandardSubGroup(String standardSubGroup) {
	}

	public MessageFormatInfo getMessageFormatInfo() {
	    return new MessageFormatInfo(this);
	}

	public void updateMessageFormatInfo(MessageFormatInfo messageFormatInfo) {
	    messageFormatInfo.updateMessageFormatInfo(this);
	}

	public boolean isStandardMessage() {
		// True whenever getStandardName returns anything other than the empty string.
		return !getStandardName().equals("");
	}

	public boolean isBatchedMessage() {
		return false;
	}

	public MessageStructure getMessageStructure() {
		return nf;
	}

	public List getValidationRulesList() {
		// Filters by instanceof, so subclasses of ValidationRules count too, unlike getAspect,
		// which needs an exact class match.
		return ListUtil.subList(miscAspects, new InstanceOfPredicate(ValidationRules.class));
	}

	public List getProcessingRulesList() {
		return ListUtil.subList(miscAspects, new InstanceOfPredicate(BusinessProcessingRule.class));
	}

	public final String getStandardDetailedName() {
		return fixNull(standardDetailedName);
	}

	public final void setStandardDetailedName(String standardDetailedName) {
		this.standardDetailedName = standardDetailedName;
	}

	public String getStandard() {
		return "Repository";
	}

	public void setStandard(String standard) {
	}

	public final String getStandardName() {
		return fixNull(standardName);
	}

	public final void setStandardName(String standardName) {
		this.standardName = standardName;
	}

	public final String getStandardVersion() {
		return fixNull(standardVersion);
	}

	public void setStandardVersion(String standardVersion) {
		this.standardVersion = standardVersion;
	}

	public String getStandardReleaseQualifier() {
		// Returns the raw field, which may be null, unlike the other standard getters, which go
		// through fixNull.
		return standardVersionQualifier;
	}

	public void setStandardReleaseQualifier(String standardVersionQualifier) {
		this.standardVersionQualifier = standardVersionQualifier;
	}

	public String getContentName() {
		// Example: a message named Order gives "OrderMessage".
		return getName() + "Message";
	}

	
	protected MessageNormalizedFormat createNormalizedFormat() {
		return new MessageNormalizedFormat("Internal Format");
	}

	/**
	 * Changes the name of this message. Duplicate name validation is not done in this method. 
	 */
	public void setInternalMessageName(String internalMessageName) {
		setName(internalMessageName);
	}
	
	/**
	 * Returns the name of this message.
	 */
	public String getInternalMessageName() {
		return getName();
	}

	public void setName(String name) {
		// Renames the normalized format as well, so it always carries the message name;
		// setInternalMessageName goes through here too.
		super.setName(name);
		nf.setName(name);
	}

	public String getChildElementSuffix() {
		// Example: a message named Order gives " [Order]".
		return " [" + getName() + "]";
	} 
	

	public void validate(ValidationMessageListener listener) {
		// All four checks run in turn and report to the same listener; an error in one does not
		// stop the others.
		ValidationHelper.checkValidServiceName(getName(), listener, "Internal Message name", null, "Name");
		validateVersion(getVersion(), listener);
		checkValidationRulesUnique(getValidationRulesList(), listener);
		checkProcessingRulesUnique(listener);
	}

	private void checkProcessingRulesUnique(ValidationMessageListener listener) {
		// Reports every repeat after the first, so three rules named A give two errors; empty
		// processing names are not reported, unlike validation names.
		Set allProcNames = new HashSet();
		List procRulesList = getProcessingRulesList();
		for (int i = 0; i < procRulesList.size(); i++) {
			BusinessProcessingRule businessProcessingRule = (BusinessProcessingRule)procRulesList.get(i);
			String valName = businessProcessingRule.getName();
			if (allProcNames.contains(valName)) {
				listener.validationError("DG1111", "More than one processing with name '" + valName + "' in internal message.", businessProcessingRule, null);
			}
			allProcNames.add(valName);
		}
	}

	public static void checkValidationRulesUnique(List valRulesList, ValidationMessageListener listener) {
		// Static and given the list, so it works on any list of design elements. The two checks
		// are independent: an empty name that also repeats produces two errors for the same
		// element.
		Set allValNames = new HashSet();
		for (int i = 0; i < valRulesList.size(); i++) {
			IDesignElement validationRules = (IDesignElement)valRulesList.get(i);
			String valName = validationRules.getName();
			if (allValNames.contains(valName)) {
				listener.validationError("DG1111", "More than one validation with name '" + valName + "' in message.", validationRules, null);
			}
			if (StringUtils.isEmpty(valName)) {
				listener.validationError("DG1111", "Validation name not specified in message.", validationRules, null);
			}
			allValNames.add(valName);
		}
	}

	public void removePersistenceManager() {
		removeAspect(PersistenceManager.class);
	}

	public static Class getAspectClass(String clsName) throws NoClassDefFoundError {
		try {
			// The checked ClassNotFoundException is turned into the unchecked
			// NoClassDefFoundError, so callers need not declare it.
			return Class.forName(clsName);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
	public PersistenceManager createPersistenceManager(boolean persistAsXML) {
		return createPersistenceManager(persistAsXML, false);
	}
	
	public PersistenceManager createPersistenceManager(boolean persistAsXML, boolean includeShreddedFields) {
		// Any persistence manager that getAspect finds is deleted first, so a call replaces it.
		// The setters are called by name through reflection, and includeShreddedFields only takes
		// effect when persistAsXML is true. Runtime exceptions propagate, while checked ones
		// (instantiation, missing method, invocation) make the method return null after the old
		// manager has already been removed.
		removePersistenceManager();
		try {
			Class cls = PersistenceManager.class;
			PersistenceManager pm = (PersistenceManager)cls.newInstance();
			if (persistAsXML) {
				Method persistAsXMLMethod = cls.getMethod("setPersistAsXML", new Class[] {boolean.class});
				persistAsXMLMethod.invoke(pm, new Object[] {new Boolean(persistAsXML)});
				if (includeShreddedFields) {
					persistAsXMLMethod = cls.getMethod("setIncludeShreddedFields", new Class[] {boolean.class});
					persistAsXMLMethod.invoke(pm, new Object[] {new Boolean(includeShreddedFields)});
				}
			}
			pm.setParent(this);
			addAspect(pm);
			return pm;
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			return null;
		}
	}

	public IDesignElement createAspect(Class cls) {
		try {
			// Needs a public no-argument constructor; any failure, including a class that does not
			// implement IDesignElement, becomes a LinkageError. The new aspect is neither added
			// nor given a parent here.
			IDesignElement aspect = (IDesignElement)cls.newInstance();
			return aspect;
		} catch (Exception e) {
			throw new LinkageError(e.getMessage());
		}
	}
	
	public PersistenceManager getPersistenceManager() {
		try {
			// getAspect compares getClass exactly, so an instance of a PersistenceManager subclass
			// is not returned.
			return (PersistenceManager)getAspect(PersistenceManager.class);
		} catch (Exception e) {
			return null;
		}
	}


	private void removeAspect(Class cls) {
		try {
			// Only the first aspect of that exact class is deleted, and any exception is
			// swallowed.
			IDesignElement elm = getAspect(cls);
			if (elm != null) {
				delete(elm);
			}
		} catch (Exception e) {
		}
	}


	private boolean hasTrigger() {
		if (triggers != null) {
			return true;
		}
		return false;
	}

	public int getChildCount() {
		// Example: 2 aspects, triggers present and 3 formats give 1 + 2 + 1 + 3 = 7 children.
		return 1 + miscAspects.size() + (hasTrigger() ? 1 : 0) + ioFormats.size() ;
	}

	// Child order: normalized format, aspects, triggers (if any), then input/output formats
	public IDesignElement getChild(int index) {
		if (index == 0) {
			return nf;
		}
		// The index is rebased at each step; with the example above, 0 is nf, 1 and 2 are aspects,
		// 3 is triggers, 4 to 6 are formats, and 7 or more returns null.
		index--;
		if (index < miscAspects.size()) {
			return (IDesignElement)miscAspects.get(index);
		}
		index -= miscAspects.size();
		if (hasTrigger()) {
			if (index == 0) {
				return triggers;
			}
			index--;
		}
		if (index < ioFormats.size()) {
			return (IDesignElement)ioFormats.get(index);
		}
		return null;
	}

	public void addNormalizedMappingFormat(NormalizedObjectMappingFormat nomf) {
		ioFormats.add(nomf);
		assignParent(nomf);
	}
	
	public void addInputFormat(InputFormat inputFormat) {
		ioFormats.add(inputFormat);
		assignParent(inputFormat);
	}

	public void addFormat(InternalMessageChild format) {
		ioFormats.add(format);
		// The cast assumes the format is also an IDesignElement; otherwise it throws
		// ClassCastException.
		assignParent((IDesignElement)format);
	}
	
	public boolean deleteInputFormat(InputFormat inputFormat) {
		// Removes the format without calling setNodeModified, unlike delete.
		return ioFormats.remove(inputFormat);
	}
	
	public void addOutputFormat(OutputFormat outputFormat) {
		ioFormats.add(outputFormat);
		assignParent(outputFormat);
	}

	public boolean deleteOutputFormat(OutputFormat outputFormat) {
		return ioFormats.remove(outputFormat);
	}

	public boolean delete(IDesignElement elm) {
            // Looks at triggers, then formats, then aspects, and marks the node modified only when
            // elm is found. The Default validation is not protected here; canDelete holds that
            // rule.
            if (triggers == elm) {
                setNodeModified(true);
                triggers = null;
                return true;
            } else if (ioFormats.contains(elm)) {
                setNodeModified(true);
                return ioFormats.remove(elm);
            } else if (miscAspects.contains(elm)) {
                setNodeModified(true);
                return miscAspects.remove(elm);
            }
            return false;
	}


	public boolean canDelete(IDesignElement elm) {
		// Only direct children from the three lists qualify, so nf is never deletable, and the
		// Default validation is refused.
		if (triggers == elm || ioFormats.contains(elm) || miscAspects.contains(elm)) {
			if (isDefaultValidation(elm)) {
				return false;
			}
			return true;
		}
		return false;
	}
	
	public static boolean isDefaultValidation(IDesignElement elm) {
		if (!(elm instanceof ValidationRules)) {
			return false;
		}
		if (isDefaultValidationName(elm)) {
			return true;
		}
		return false;
	}

	public static boolean isDefaultValidationName(IDesignElement elm) {
		// Exact, case-sensitive match on the name "Default".
		return elm.getName().equals("Default");
	}
	
	public MessageNormalizedFormat getNormalizedFormat() {
		return nf;
	}
	
	public ValidationRules getValidationRules() {
		// Returns the first Default validation in aspect order, or null, for example for a message
		// built with newMessage false.
		for (int i = 0; i < miscAspects.size(); i++) {
			IDesignElement designElement = (IDesignElement)miscAspects.get(i);
			if (isDefaultValidation(designElement)) {
				return (ValidationRules)designElement;
			}
		}
		return null;
	}
	
	
	public Triggers getTriggers() {
		return triggers;
	}

	//Returns the event management object. Creates one if neccessary.
	public Triggers getOrCreateTriggers() {
		if (triggers == null) {
			// Created on first call and bound to nf; from then on getChildCount counts it and
			// getChild places it after the aspects.
			triggers = new Triggers("Events Management", nf);
			assignParent(triggers);
		}
		return triggers;
	}

	public String getDescription() {
		return description;
	}
	/**
	 * @return Message Name
	 */
	public String getMessageName() {
		return getName();
	}
	
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	
	
	public List getInputOutputFormats() {
		// Returns the backing list itself, so anything a caller adds to it skips assignParent.
		return ioFormats;
	}

	public List getOutputFormats() {
		List outputFormats = new ArrayList();
		for (int i = 0; i < ioFormats.size(); i++) {
			// The cast requires every ioFormats entry to implement InternalMessageChild; otherwise
			// a ClassCastException is thrown.
			InternalMessageChild internalMessageChild = (InternalMessageChild)ioFormats.get(i);
			if (internalMessageChild instanceof OutputFormat) {
				outputFormats.add(internalMessageChild);
			}
		}
		return outputFormats;
	}

	public List getInputFormats() {
		List inputFormats = new ArrayList();
		for (int i = 0; i < ioFormats.size(); i++) {
			InternalMessageChild internalMessageChild = (InternalMessageChild)ioFormats.get(i);
			if (internalMessageChild instanceof InputFormat) {
				inputFormats.add(internalMessageChild);
			}
		}
		return inputFormats;
	}

	public List getInternalMessageMappings() {
		List mormalizedObjectMappingFormats = new ArrayList();
		for (int i = 0; i < ioFormats.size(); i++) {
			InternalMessageChild internalMessageChild = (InternalMessageChild)ioFormats.get(i);
			if (internalMessageChild instanceof NormalizedObjectMappingFormat) {
				mormalizedObjectMappingFormats.add(internalMessageChild);
			}
		}
		return mormalizedObjectMappingFormats;
	}

	public ValidationRules addValidation(String name) {
		ValidationRules valRules = new ValidationRules(name, getNormalizedFormat());
		assignParent(valRules);
		addAspect(valRules);
		return valRules;
	}

	public BusinessProcessingRule addProcessing(String name) {
		BusinessProcessingRule businessProcessingRule = new BusinessProcessingRule(name, getNormalizedFormat());
		assignParent(businessProcessingRule);
		addAspect(businessProcessingRule);
		return businessProcessingRule;
	}

	public void addAspect(IDesignElement elm) {
		miscAspects.add(elm);
		assignParent(elm);
	}

	public IDesignElement getAspect(Class cls) {
		for (int i = 0; i < miscAspects.size(); i++) {
			IDesignElement elm = (IDesignElement)miscAspects.get(i);
			if (cls == elm.getClass()) {
				return elm;
			}
		}
		return null;
	}

	public List getAspects(Class cls) {
		List toRet = new ArrayList();
		for (int i = 0; i < miscAspects.size(); i++) {
			IDesignElement elm = (IDesignElement)miscAspects.get(i);
			if (cls == elm.getClass()) {
				toRet.add(elm);
			}
		}
		return toRet;
	}

	public List getAspects() {
		return miscAspects;
	}

	public void removeAllAspects() {
            // Clears the list directly, the Default validation included, without setNodeModified.
            miscAspects.clear();
	}

	public IPManager getIPManager() {
		return ipManager;
	}

	public void onInitialize(SerializationContext cxt) throws SerialException {
	}

	public void deleteAll() {
		// nf and triggers are kept.
		ioFormats.clear();
		miscAspects.clear();
	}

	public void find(DesignElementFindProperties findProperties, FindMessageListener listener) {
		DesignElementFindHelper designElementFindHelper = new DesignElementFindHelper(findProperties);
		// Name and description are always tested; version and the standard fields are tested only
		// when the helper says to search others, and the version is the lazily defaulted one.
		designElementFindHelper.matchName(getName(), listener);
		designElementFindHelper.matchDescription(getDescription(), listener);
		if (designElementFindHelper.isShouldSearchOthers()) {
			if(designElementFindHelper.isMatch(getVersion().toString())) {
				listener.matchFound(getVersion().toString(), null,"Version");
			}
			if (designElementFindHelper.isMatch(getStandardName())) {
				listener.matchFound(getStandardName(), null,"Standard Name");
			}
			if (designElementFindHelper.isMatch(getStandardVersion())) {
				listener.matchFound(getStandardVersion(), null,"Standard Version");
			}
			if (designElementFindHelper.isMatch(getStandardDetailedName())) {
				listener.matchFound(getStandardDetailedName(), null,"Standard Detailed Name");
			}
		}
	}

	public void diff(IDesignElement with, DiffMessageListener listener) {
		// Throws ClassCastException unless with is an InternalMessage; versions are compared as
		// text.
		InternalMessage other = (InternalMessage)with;
		DiffHelper.diffString(getInternalMessageName(), other.getInternalMessageName(), null, null, "Name", listener, false);
		DiffHelper.diffString(getDescription(), other.getDescription(), null, null, "Description", listener, false);
		DiffHelper.diffString(getVersion().toString(), other.getVersion().toString(), null, null, "Version", listener, false);
		DiffHelper.diffString(getStandardName(), other.getStandardName(), null, null, "Standard Name", listener, false);
		DiffHelper.diffString(getStandardVersion(), other.getStandardVersion(), null, null, "Standard Version", listener, false);
		DiffHelper.diffString(getStandardDetailedName(), other.getStandardDetailedName(), null, null, "Standard Detailed Name", listener, false);
	}

	// Inserts the default validation and any non-empty pre/post processing rules at the front of the aspects
	public void upgradeProcessingRules(ValidationRules defaultValidationRules, BusinessProcessingRule preprocessingRules, BusinessProcessingRule postprocessingRules) {
		// Example: aspects [X], preprocessing with rules and postprocessing without rules give
		// [Default, pre, X]; all three arguments must be non-null.
		miscAspects.add(0, defaultValidationRules);
		int nextIndex = 1;
		if (preprocessingRules.hasRules()) {
			miscAspects.add(nextIndex++, preprocessingRules);
		}
		if (postprocessingRules.hasRules()) {
			miscAspects.add(nextIndex++, postprocessingRules);
		}
		assignParent();
	}
	
    /////////////////////////////////////MovebleDesignElement implementation//////////////////////////////
    public void addElement(IDesignElement elm) {
        addAspect(elm);
    }

    public void addElement(int index, IDesignElement elm) {
        addAspect(elm);
    }

    public int getElementIndex(IDesignElement elm) {
        // Returns the child index in getChild order, found by identity, so the aspect at list
        // position 0 gives 1; returns -1 if elm is absent.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChild(i) == elm) {
                return i;
            }
        }
        return -1;
    }


    public boolean swapElements(int index, int newIndex) {
        setNodeModified(true);
        // Child indexes are shifted down by one because child 0 is nf; for example, swapping
        // children 1 and 2 swaps aspects 0 and 1.
        return ListUtil.swapItems(miscAspects, index - 1, newIndex - 1);
    }

    public boolean canMoveLeft(IDesignElement elm) {
        return false;
    }

    public boolean canMoveRight(IDesignElement elm) {
        return false;
    }

    public boolean canMoveUp(IDesignElement elm) {
        // Only aspects move: formats, triggers and nf give indexOf -1, and the first aspect can't
        // move up either.
        if (miscAspects.indexOf(elm) > 0) {
            return true;
        }
        return false;
    }

    public boolean canMoveDown(IDesignElement elm) {
        int index = miscAspects.indexOf(elm);
        // True for any aspect except the last.
        if (index != -1 && index < miscAspects.size() - 1) {
            return true;
        }
        return false;
    }

	public boolean canParent(IDesignElement elm) {
		return true;
	}

	public boolean canParent(Class designElementClass) {
		return true;
	}


	///////////////////////////// StandaloneElement ////////////////////////////////////

	public StandAloneElementProperties getStandAloneElementProperties() {
		return standAloneElement;
	}

	public boolean isExcluded() {
		return standAloneElement.isExcluded();
	}

	/**
	 * Input, output and normalized-mapping formats, in the order they were added.
	 */
	private List ioFormats = new ArrayList();
	/**
	 * Null until getOrCreateTriggers runs; hasTrigger and getChild depend on this.
	 */
	private Triggers triggers;
	/**
	 * Validation rules, processing rules, the persistence manager and anything else passed to
	 * addAspect; they sit at child positions 1 to n.
	 */
	private List miscAspects = new ArrayList();
	private String description = ""; // default to empty string
	private Version version;
	private String namespace;
	/**
	 * Package-private; the getters wrap these fields in fixNull.
	 */
	String standardName;
	String standardDetailedName;
	String standardVersion;
	String standardCategory;
	private String standardVersionQualifier;

	private IPManager ipManager = new IPManager();

	protected final StandAloneElementProperties standAloneElement = new StandAloneElementProperties();

	private static final long serialVersionUID = -8087809532704668714L;

}
