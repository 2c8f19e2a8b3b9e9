/*
 * Server-side response parameter that adds one setting, ignoreAdditionalFields, which is true by
 * default. RestServerHelper copies it onto every data object it serializes for the response,
 * replacing any value the object already carries.
 */
package com.ixnodor.transform.runtime.rest.server;

import com.ixnodor.transform.runtime.rest.AbstractRestOperation;
import com.ixnodor.transform.runtime.rest.AbstractRestResponseParameter;

public class RestServerResponseParameter extends AbstractRestResponseParameter {
	private boolean ignoreAdditionalFields = true;

    public RestServerResponseParameter(int code) {
		super(code);
	}

	public RestServerResponseParameter(int code, AbstractRestOperation operation) {
		super(code, operation);
	}

	public RestServerResponseParameter(int code, String description, AbstractRestOperation operation) {
		super(code, description, operation);
	}

	public boolean isIgnoreAdditionalFields() {
		return ignoreAdditionalFields;
	}

	public void setIgnoreAdditionalFields(boolean ignoreAdditionalFields) {
		this.ignoreAdditionalFields = ignoreAdditionalFields;
	}

}
