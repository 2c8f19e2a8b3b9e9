/*
 * Contract for a report: run takes a data object of arguments plus a transform context and returns
 * the rendered output as a raw message.
 */
package com.ixnodor.transform.runtime.report;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;

import java.rmi.RemoteException;

public interface Report {
	public static final String REPORT_TYPE = "Report";
	RawMessage run(DataObject reportArgs, TransformContext cxt) 
		throws TransformException, RemoteException;
}
