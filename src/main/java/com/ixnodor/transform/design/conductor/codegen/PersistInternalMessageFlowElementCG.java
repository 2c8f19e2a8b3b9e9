/*
 * Generates code that saves an internal message through its persistence manager object. The input
 * variable is read as non-null and cast to DataObjectSection when the variable repeats, or to
 * NormalizedObject otherwise. The persist type picks persist, update or persistOrUpdate, and the
 * returned object is written back into the same input variable.
 */
package com.ixnodor.transform.design.conductor.codegen;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.PersistInternalMessageFlowElement;
import com.ixnodor.transform.design.conductor.PersistType;
import com.ixnodor.transform.design.conductor.ServiceFlowElement;

public class PersistInternalMessageFlowElementCG extends PersistManagerInternalMessageFlowElementCG 
{
	public PersistInternalMessageFlowElementCG()
	{
	}
	
	
	/**
	 * This method is used generating code that executes flow element.
	 */
	public String generateExecuteFlowElementCode(FlowElement elm, FlowElementCGContext cxt) throws CGException
	{
		StringBuffer invokeCode = new StringBuffer();
		createPersistenceManagerCode(elm, cxt, invokeCode);

		PersistInternalMessageFlowElement internalElm = (PersistInternalMessageFlowElement)elm;
		String getInternalMessage = cxt.generateVariableGetNoNull(internalElm.getInputVariableName(),
				invokeCode);
		// The input variable must be declared in the context; a null lookup would fail at the
		// isRepeating call below.
		DataField dataField = cxt.getVariable(internalElm.getInputVariableName());
		String cxtName = generateNewContextCode((ServiceFlowElement) elm, invokeCode, cxt);
		
		if(dataField.isRepeating()){
			invokeCode.append("DataObjectSection nobj = (DataObjectSection)").append(getInternalMessage).append(";")
			.append(lineSeparator);
		}
		else{
			invokeCode.append("NormalizedObject nobj = (NormalizedObject)").append(getInternalMessage).append(";")
			.append(lineSeparator);
		}
		// PERSIST maps to persist and UPDATE to update; any other value, null included, maps to
		// persistOrUpdate.
		String methodName = (internalElm.getPersistType()==PersistType.PERSIST)?"persist":
				((internalElm.getPersistType()==PersistType.UPDATE)?"update":"persistOrUpdate");
		invokeCode.append("nobj = ").append(
				getPersistenceManagerVariableName(elm, cxt)).append(".").append(methodName).append("(nobj, "+cxtName+");")
				.append(lineSeparator);

		// The returned object replaces the input variable, so later elements see what the
		// persistence manager returned.
		invokeCode.append(
				cxt.generateVariableSet(internalElm.getInputVariableName(),
						"nobj")).append(';').append(lineSeparator);
		return invokeCode.toString();
	}

}
