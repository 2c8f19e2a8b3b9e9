package com.ixnodor.transform.design;

import java.util.List;

/**
 * A group of service elements (such as service code classes / exceptions) within a module.
 * Group of functions within this interface means those functions declared elsewhere
 * but used by a group of ServiceElements within this group.
 * For e.g. Java group, DotNet group, Resources group.
 *
 */
public interface IServiceElementGroup {

    String getName();

    String getFileName();

    List getServiceElementGroups();

    List /*IServiceElement*/ getDefinedServiceElements();

    List /*IServiceElement*/ getEntryPointServiceElements();

    /**
     * Looks up a service element by qualified name.
     */
    IServiceElement getServiceElementByName(String qserviceElementName);

    /**
     * Maps an IServiceElement to its ServiceElement.
     */
    ServiceElement resolve(IServiceElement ase);

    List getDefinedFunctions();

    /**
     * Finds the group that holds the named function.
     */
    IServiceElementGroup getFunctionParentByName(String qualifiedFunctionName);

}
