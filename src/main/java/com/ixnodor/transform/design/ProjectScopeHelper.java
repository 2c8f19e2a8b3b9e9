/*
 * Chooses the function manager for a design element. A ProjectScope found among the element's
 * ancestors supplies it, keyed by the nearest enclosing service element. The factory default is
 * used when there is no element or no scope.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.design.formula.FunctionManager;
import com.ixnodor.transform.design.formula.FunctionManagerFactory;

public class ProjectScopeHelper {

    
	public static FunctionManager getFunctionManager(IDesignElement elm) {
		if (elm == null) {
			return FunctionManagerFactory.getFunctionManager();
		}
		ProjectScope projectScope = getProjectScope(elm);			
		return getFunctionManager(projectScope, elm);
	}

    
    public static ProjectScope getProjectScope(IDesignElement elm) {
        return (ProjectScope)elm.getAncestorElement(ProjectScope.class);
    }
        
	public static FunctionManager getFunctionManager(ProjectScope projectScope, IDesignElement reference) {
		FunctionManager functionManager; 
		if (projectScope == null) {
			functionManager = FunctionManagerFactory.getFunctionManager();			
		} else {
			ServiceElement scopeRef = null;
			if (reference !=  null) {
				// With a null reference, scopeRef stays null and the scope receives it unchanged.
				scopeRef = (ServiceElement)reference.getAncestorElement(ServiceElement.class);
			}
			
			functionManager = projectScope.getFunctionManager(scopeRef);			
		}
		return functionManager;
	}

}
