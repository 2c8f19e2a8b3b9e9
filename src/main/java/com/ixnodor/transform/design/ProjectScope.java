/*
 * Declares the lookups a project's top-level container offers: service elements, internal and
 * external messages, flows, mappings, exceptions, dependency searches, global formats and a
 * function manager for a scope. ProjectScopeHelper finds the nearest ancestor of a design element
 * that implements this and asks it for the function manager.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.design.formula.FunctionManager;
import com.ixnodor.transform.design.resource.ResourcesDataFormat;

import java.util.List;

/**Represents top level containment hierarchy within a Volante project.
 *
 */
public interface ProjectScope {
    /**
     * Exposes ReferenceFilter's shared filter under this interface so implementers can name it
     * directly.
     */
    public static final ReferenceFilter INCLUDE_EXCLUDED_FILTER = ReferenceFilter.INCLUDE_EXCLUDED_FILTER;

	public List getServiceElements();    
    public ServiceElement getServiceElement(String name);
    public List getServiceElements(ServiceElementType serviceElementType);
    
    public List getMessages();
    public IMessage getMessage(String name);
    public List getMessages(ElementFilter filter);
    public IMessage getMessage(String name, ElementFilter filter);


    public List getInternalMessages();
    public InternalMessage getInternalMessage(String name);

    public List getExternalMessages();
    public ExternalMessage getExternalMessage(String name);
    
    public List getMessageFlows();
    public ServiceElement getMessageFlow(String name);
    
    public List getMessageMappings();
    public MessageMapping getMessageMapping(String string);

	public List getExceptions();

    public List findDependencies();
    public List findDependencies(ServiceElement serviceElement);
    public List findDependencies(DataField field);


	
	/**
	 * Returns global formats for all the applications
	 */
	public ResourcesDataFormat[] getGlobalFormats();
	
	/**
	 * ProjectScopeHelper passes the service element that encloses the referencing element, or null
	 * when there is no reference.
	 */
	public FunctionManager getFunctionManager(ServiceElement scopeRef);

	
}
