/*
 * Abstract base for internal-message generators that need a persistence manager. The manager's
 * name is the internal message name with a "PM" suffix, and init code declares a
 * PersistenceManager service object. createPersistenceManagerCode emits the object's creation,
 * after which subclasses refer to it through getPersistenceManagerVariableName.
 */
package com.ixnodor.transform.design.conductor.codegen;

import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.InternalMessageFlowElement;
import com.ixnodor.transform.design.conductor.ServiceFlowElementHelper;
import com.ixnodor.transform.design.persistence.PersistenceManager;

public abstract class PersistManagerInternalMessageFlowElementCG extends AbstractServiceElementFlowElementCG 
{
	/**
	 * This method is used to generate init code.
	 */
	public String generateInitFlowElementCode(FlowElement elm, FlowElementCGContext cxt) throws CGException 
	{
		String internalMessageName = getInternalMessageName(elm, cxt);
		String varName = getPersistenceManagerVariableName(elm, cxt);
		return generateInitFlowElementCode(elm, internalMessageName, PersistenceManager.class, varName, cxt);
	}

	String getInternalMessageName(FlowElement elm, FlowElementCGContext cxt) {
		InternalMessageFlowElement internalElm = (InternalMessageFlowElement)elm;
		String internalMessageName = internalElm.getInternalMessageName();
		return internalMessageName;
	}

	String getPersistenceManagerName(FlowElement elm, FlowElementCGContext cxt) {
		InternalMessageFlowElement internalElm = (InternalMessageFlowElement)elm;
		String internalMessageName = internalElm.getInternalMessageName();
		// A formula name gets the suffix as concatenation text, so generated code computes the
		// name at run time. A plain name such as "Invoice" gets it now, giving "InvoicePM".
		if (ServiceFlowElementHelper.isFormulaServiceElement(internalMessageName)) {
			return internalMessageName+" + "+getQuotedString("PM", cxt.useUnicodeEscape());
		}
		else {
			return internalMessageName+"PM";
		}
	}

	String getPersistenceManagerVariableName(FlowElement elm, FlowElementCGContext cxt) {
		return getServiceObjectVariableName(elm, getPersistenceManagerName(elm, cxt), cxt);
	}

	void createPersistenceManagerCode(FlowElement elm, FlowElementCGContext cxt, StringBuffer code) throws CGException {
		String varName = getPersistenceManagerVariableName(elm, cxt);
		String internalMessageName = getInternalMessageName(elm, cxt);
		createServiceElementCode(elm, getPersistenceManagerName(elm, cxt), PersistenceManager.class, varName, cxt, code);
	}

	
}
