/*
 * Represents a message flow design element that owns one ProcessMessageFlowModel and delegates
 * most of its work to it, including dependencies, synchronization, formulas, location lookup and
 * accessed service names. The constructor creates the model and sets its parent to this flow.
 * Name, description, namespace and version are kept in package-private fields. The name is
 * mirrored into the inherited DesignElement name. Validation, diff and find each check this flow's
 * own properties first and then hand off to the model or its flow elements, links and variables.
 * Stand-alone settings, such as the entry-point flag stored under MAIN_FLOW, live in a separate
 * properties object.
 */
package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.CompoundDesignElement;
import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DesignElement;
import com.ixnodor.transform.design.DesignElementContainer;
import com.ixnodor.transform.design.DesignElementFindHelper;
import com.ixnodor.transform.design.DesignElementFindProperties;
import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.ElementContent;
import com.ixnodor.transform.design.FindMessageListener;
import com.ixnodor.transform.design.Formula;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.ProjectScope;
import com.ixnodor.transform.design.Referencing;
import com.ixnodor.transform.design.ServiceElement;
import com.ixnodor.transform.design.ServiceElementType;
import com.ixnodor.transform.design.StandAloneElement;
import com.ixnodor.transform.design.StandAloneElementProperties;
import com.ixnodor.transform.design.ValidationHelper;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.util.UUID;
import com.ixnodor.transform.util.Version;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MessageFlow extends DesignElement implements ServiceElement, Referencing, StandAloneElement, DesignElementContainer{

	private static final String MESSAGE_FLOW_NAME = "Message Flow Name";

	public static final String MAIN_FLOW = "main-flow";

	public static final String BULK_TRANSFORM = "bulk-transform";

	/**
	 * Holds the stand-alone settings; isExcluded reads from it, and isEntryPoint/setEntryPoint
	 * store a boolean under the MAIN_FLOW key.
	 */
	protected final StandAloneElementProperties standAloneElement = new StandAloneElementProperties();

	ProcessMessageFlowModel model;

	/**
	 * Untyped list of IMessage objects. Both getMessageDefinitions and getContainedElements return
	 * this same list object, so callers see later additions and can change it directly.
	 */
	List messageDefinitions = new ArrayList();
	
	public MessageFlow(){
		this("MessageFlow");
	}
	
	public MessageFlow(String name){
		super(name);
		// super(name) has already set the inherited name; this call also records messageFlowName
		// so that both name fields agree from the start.
		setMessageFlowName(name);
		model = new ProcessMessageFlowModel();
		model.setParent(this);
	}
	
	/**
	 * The content name and the service name both come from messageFlowName, which
	 * setMessageFlowName keeps equal to the inherited name.
	 */
	public String getContentName(){
		return getMessageFlowName();
	}
	
	public String getServiceName() {
		return getMessageFlowName();
	}

	public ServiceElementType getServiceType() {
		return ServiceElementType.MESSAGE_FLOW;
	}

	public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public void getDependencies(List dependencies) {
        model.getDependencies(dependencies);
	}

	public boolean getDependencies(ServiceElement elm, List dependencies) {
		return model.getDependencies(elm, dependencies);
	}

	public boolean getDependencies(ServiceElement messageElement, DataField fld, List dependencies) {
		return model.getDependencies(messageElement, fld, dependencies);
	}
	
	public void synchronize(ValidationMessageListener messageListener) {
		model.synchronize(messageListener);
	}

	public void addMessageDefinition(IMessage message, FlowElement elm){
		messageDefinitions.add(message);
	}

	public List getMessageDefinitions(){
		return messageDefinitions;
	}

    public List getContainedElements() {
        return messageDefinitions;
    }

	public void checkConsistency(ValidationMessageListener listener) {

	}

	/**
	 * Only FlowElement locations map to a string (their instance name); any other object,
	 * including null, yields null. The model's getLocationFromString performs the reverse lookup.
	 */
	public String getStringFromLocation(Object location) {
		if(location instanceof FlowElement){
			FlowElement elm = (FlowElement) location;
			return elm.getInstanceName();
		}
		return null;
	}

	public Object getLocationFromString(String locationName) {
		return getModel().getLocationFromString(locationName);
	}

	public String[] getAccessedServiceElementNames(){
		return model.getAccessedServiceElementNames(this);
	}

	public String getMessageFlowName(){
		return messageFlowName;
	}

	/**
	 * Updates the flow's own name field and the inherited name together; setting them separately
	 * would let getServiceName and getName disagree.
	 */
	public void setMessageFlowName(String name){
		messageFlowName = name;
		super.setName(name);
	}

	public ProcessMessageFlowModel getModel(){
		return model;
	}

	/**
	 * Checks run in order: version, service-name rules, the model, then every message definition.
	 * Each entry is cast to IDesignElement, so any other object in the list throws
	 * ClassCastException.
	 */
	public void validate(ValidationMessageListener listener) {
		CompoundDesignElement.validateVersion(getVersion(), listener);
		ValidationHelper.checkValidServiceName(getMessageFlowName(), listener, MESSAGE_FLOW_NAME, null, "Name");
		model.validate(listener);
		for(int i = 0; i<messageDefinitions.size(); i++){
        	IDesignElement message =  (IDesignElement) messageDefinitions.get(i);
        	message.validate(listener);
        }
	}

	/**
	 * An unset version lazily becomes 1.0, so diff and find always get a non-null value;
	 * setVersion(null) brings that default back on the next call.
	 */
	public Version getVersion() {
	    if (version == null)
	        version = new Version("1.0");
		return version;
	}

	public void setVersion(Version version) {
		this.version = version;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public DataFormat getInputVariables(){
		return model.getVariables().createInputDataFormat();
	}

	public DataFormat getOutputVariables(){
		return model.getVariables().createOutputDataFormat();
	}

    public boolean isRawType(DataField fld){
    	return model.isRawType(fld);
    }

    public Formula toFormula(String code){
    	return model.toFormula(code);
    }

	public void reinitialize() {
		model.updateFormulaReferences();
	}

    /**
     * A modified flag on the variables format is copied into this element's own flag before it is
     * read, so the element stays modified until clearModified resets both.
     */
    public boolean isNodeModified() {
        boolean modelModified = model.getVariables().isNodeModified();
        if (modelModified)
            super.setNodeModified(modelModified);
        return super.isNodeModified();
    }

    public void clearModified(boolean includeChildren) {
        super.clearModified(includeChildren);
        model.getVariables().clearModified(includeChildren);
    }

    /**
     * Diffing runs in two phases: in the first pass the pair is only queued through diffLater, and
     * the comparison happens in phase 2. The argument must be a MessageFlow, otherwise the cast
     * throws.
     */
    public void diff(IDesignElement with, DiffMessageListener listener) {
        if(!listener.isPhase2()){
            listener.diffLater(this, with);
            return;
        }
        MessageFlow other = (MessageFlow) with;
        DiffHelper.diffString(getName(), other.getName(), null, null, "Name", listener, false);
        DiffHelper.diffString(getDescription(), other.getDescription(), null, null, "Description", listener, false);
        DiffHelper.diffString(getVersion().toString(), other.getVersion().toString(), null, null, "Version", listener, false);
        model.diff(other.model, this, listener);
    }

    /**
     * Returns null when the flow has no Cartridge ancestor; otherwise it resolves the service name
     * in that project scope.
     */
    public IDesignElement getServiceElement(String serviceName) {
        ProjectScope projectScope = getProjectScope();
        if (projectScope != null) {
            IDesignElement serviceElement = projectScope.getServiceElement(serviceName);
           return serviceElement;
        }
        return null;
    }

    public ProjectScope getProjectScope() {
        // Finds the nearest Cartridge ancestor and casts it to ProjectScope; the result is null
        // when there is none.
        return (ProjectScope) getAncestorElement(Cartridge.class);
    }

    /**
     * Search order: name, then description, then version (only when other properties are
     * searched), then every flow element, then links (only when other properties are searched),
     * and last the variables.
     */
    public void find(DesignElementFindProperties findProperties, FindMessageListener listener) {
        DesignElementFindHelper designElementFindHelper = new DesignElementFindHelper(findProperties);
        designElementFindHelper.matchName(messageFlowName, this, listener);
        designElementFindHelper.matchDescription(description, this, listener);
        if (designElementFindHelper.isShouldSearchOthers()) {
            if (designElementFindHelper.isMatch(getVersion().toString())) {
                listener.matchFound(getVersion().toString(), this, "Version");
            }
        }
        findInActivities(designElementFindHelper, listener);
        if (designElementFindHelper.isShouldSearchOthers()) {
            findInNotes(designElementFindHelper, listener);
        }
        // Variables are searched with the original find properties rather than the helper built
        // above.
        findInVariables(findProperties, listener);
    }

    private void findInActivities(DesignElementFindHelper designElementFindHelper, FindMessageListener listener) {
        List allElements = model.getAllFlowElementList();
        for (int i = 0; i < allElements.size(); i++) {
            AbstractFlowElement element = (AbstractFlowElement) allElements.get(i);
            element.find(designElementFindHelper, listener);
        }
    }

    private void findInNotes(DesignElementFindHelper designElementFindHelper, FindMessageListener listener) {
        List links = model.getLinkList();
        for (int i = 0; i < links.size(); i++) {
            AbstractLink link = (AbstractLink) links.get(i);
            link.find(designElementFindHelper, listener);
        }
    }

    private void findInVariables(DesignElementFindProperties findProperties, FindMessageListener listener) {
        DataFormat df = model.getVariables();
        df.find(findProperties, listener);
    }

    /**
     * Gathers the platform references of every flow element that implements Referencing, in
     * element-list order; duplicates are kept.
     */
    public String[] getPlatformReferences() {
        List toRet = new ArrayList();
        List allElements = model.getAllFlowElementList();
        for (int i = 0; i < allElements.size(); i++) {
            AbstractFlowElement element = (AbstractFlowElement) allElements.get(i);
            if (element instanceof Referencing) {
                Referencing referencing = (Referencing) element;
                toRet.addAll(Arrays.asList(referencing.getPlatformReferences()));
            }
        }
        return (String[]) toRet.toArray(new String[toRet.size()]);
    }

    public StandAloneElementProperties getStandAloneElementProperties() {
        return standAloneElement;
    }

    public boolean isExcluded(){
        return standAloneElement.isExcluded();
    }

    public boolean isEntryPoint() {
        return standAloneElement.getBooleanProperty(MAIN_FLOW);
    }

    public void setEntryPoint(boolean entryPoint) {
        standAloneElement.setProperty(MAIN_FLOW, entryPoint);
    }

    public String getServiceProperty(String name) {
        return null;
    }

    /**
     * Starts a minimum-priority thread named UUID-Gen that makes one UUID.randomUUID call; the
     * caller does not wait for it.
     */
    private static void initUUID(){
        Thread th = new Thread(){
            public void run(){
                UUID.randomUUID();
            }
        };
        th.setName("UUID-Gen");
        th.setPriority( Thread.MIN_PRIORITY);
        th.start();

    }
    static{
        // Runs once when the class is initialized, before the undefined instance below is created,
        // because static initializers run in textual order.
        initUUID();
    }

    String messageFlowName;
    String description;
    String namespace;
    Version version;
    /**
     * A shared placeholder flow; getUndefinedMessageFlow always returns this same instance.
     */
    static MessageFlow undefined = new MessageFlow("UndefinedMessageFlow");

    public ElementContent getLocationContent(Object location) {
        // String locations are first resolved through the model, so a flow element's instance name
        // leads to that element's content.
        if (location instanceof String)
            location = getLocationFromString((String) location);

        if (location instanceof FlowElement) {
            FlowElement flowElement = (FlowElement) location;
            return flowElement.getLocationContent();
        }

        // Any location other than a FlowElement, including a name that did not resolve to one,
        // falls back to the inherited handling.
        return super.getLocationContent(location);
    }

    public static MessageFlow getUndefinedMessageFlow(){
        return undefined;
    }

}
