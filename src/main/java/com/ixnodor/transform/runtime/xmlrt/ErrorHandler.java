/*
 * Callback that receives an exception object together with a data object and field meta info, and
 * may throw TransformException.
 */
package com.ixnodor.transform.runtime.xmlrt;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.ExceptionObject;
import com.ixnodor.transform.runtime.TransformException;

public interface ErrorHandler
{
	public void onError(ExceptionObject exep, DataObject dataObject, XMLNodeMetaInfo fieldInfo) throws TransformException;
}
