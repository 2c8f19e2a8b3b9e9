/*
 * Holds one OrderCSV instance as a header, record data and trailer under the message name. The
 * no-argument form builds fresh empty parts, and the other wraps the parts it is given.
 */
package com.evsano.external.ordercsv;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.ExternalObjectImpl;

public class OrderCSVExternalObject extends ExternalObjectImpl {

	public OrderCSVExternalObject() {
		super("OrderCSV", new OrderCSVHeader(),new OrderCSVRecordData(),new OrderCSVTrailer());

	}

	public OrderCSVExternalObject(DataObject header, DataObject data,  DataObject trailer) {
		super("OrderCSV", header, data, trailer);
	}
}
