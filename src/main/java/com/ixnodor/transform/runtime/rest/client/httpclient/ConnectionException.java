/*
 * A TransformException subtype with no state or behaviour of its own: each constructor passes its
 * arguments unchanged to the matching TransformException constructor.
 */
package com.ixnodor.transform.runtime.rest.client.httpclient;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.ExceptionObject;
import com.ixnodor.transform.runtime.TransformException;

import java.util.List;

public class ConnectionException extends TransformException {

	public ConnectionException() {
        super();
	}

	public ConnectionException(String message) {
		super(message);
	}

    public ConnectionException(String message, String errorCode) {
        super(message, errorCode);
    }

	public ConnectionException(String message, Throwable ex) {
		super(message, ex);
	}

    public ConnectionException(String message, DataObject obj, int index, Object value) {
        super(message, obj, index, value);
    }

	public ConnectionException(ExceptionObject exObj) {
		super(exObj);
	}

	public ConnectionException(DataObjectSection exceptions) {
		super(exceptions);
	}

	/**
	 * The list is forwarded as a raw type, so its element type is not checked here.
	 */
	public ConnectionException(List exceptionObjects) {
		super(exceptionObjects);
	}

}
