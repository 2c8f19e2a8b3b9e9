/*
 * Builds the internal message for the Order type: the constructor registers OrderValidationRules
 * under the name Default before calling init, and createNormalizedObject supplies a new empty
 * OrderNormalizedObject.
 */
package com.evsano.internal.order;

import com.ixnodor.transform.runtime.AbstractInternalMessage;
import com.ixnodor.transform.runtime.NormalizedObject;

import java.rmi.RemoteException;

public class OrderInternalMessage extends AbstractInternalMessage
{
	public OrderInternalMessage() 
	{
		super(OrderNormalizedObject.THIS_TYPE);
		defaultValidator = new OrderValidationRules(this);
		super.addValidator("Default", defaultValidator);
		init(); 
	}

	public NormalizedObject createNormalizedObject() throws RemoteException
	{
		return new OrderNormalizedObject();
	}

}
