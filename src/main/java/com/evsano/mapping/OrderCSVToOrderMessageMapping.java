/*
 * Connects the OrderCSV source message to the Order destination message under the mapping name
 * OrderCSVToOrder, delegating field copying and mapping metadata to a single
 * OrderCSVToOrderMappingRules instance.
 */
package com.evsano.mapping;

import com.ixnodor.transform.runtime.AbstractMessageMapping;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.ExternalObject;
import com.ixnodor.transform.runtime.MappingInfo;
import com.ixnodor.transform.runtime.MappingRules;
import com.ixnodor.transform.runtime.NormalizedObject;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;

public class OrderCSVToOrderMessageMapping extends AbstractMessageMapping
{

	private OrderCSVToOrderMappingRules mappingRules;

	public OrderCSVToOrderMessageMapping() 
	{
		super("OrderCSVToOrder");
		setSourceMessageName("OrderCSV");
		setDestinationMessageName("Order");
		// mappingRules is assigned before init is called, so it is already in place if init uses
		// it.
		mappingRules = new OrderCSVToOrderMappingRules(this);
		init();
	}

	protected MappingRules getMappingRules() 
	{
		return mappingRules;
	}

	protected DataObject map0(DataObject src, DataObject dest, TransformContext cxt) throws TransformException 
	{
		// Fills dest in place and returns that same object; src must be an ExternalObject and dest
		// a NormalizedObject, or the casts throw ClassCastException.
		mappingRules.mapFields((ExternalObject)src, (NormalizedObject)dest, cxt);
		return dest;
	}

	public MappingInfo getMappingInfo()
	{
		return mappingRules.getMappingInfo();
	}
}
