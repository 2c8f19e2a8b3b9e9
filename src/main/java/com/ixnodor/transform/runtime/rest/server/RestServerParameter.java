/*
 * Server-side request parameter that adds two settings to the base parameter: whether additional
 * fields are ignored, which is true unless changed, and the raw message type, which starts as
 * INMEMORY.
 */
package com.ixnodor.transform.runtime.rest.server;

import com.ixnodor.transform.runtime.rest.AbstractRestParameter;
import com.ixnodor.transform.runtime.rest.RawMessageTypeEnum;

public class RestServerParameter extends AbstractRestParameter {

	private boolean ignoreAdditionalFields = true;
	private RawMessageTypeEnum rawMessageType = RawMessageTypeEnum.INMEMORY;

	public RestServerParameter(String name) {
		super(name);
	}

	public boolean isIgnoreAdditionalFields() {
		return ignoreAdditionalFields;
	}

	public void setIgnoreAdditionalFields(boolean ignoreAdditionalFields) {
		this.ignoreAdditionalFields = ignoreAdditionalFields;
	}

	public RawMessageTypeEnum getRawMessageType() {
		return rawMessageType;
	}

	public void setRawMessageType(RawMessageTypeEnum rawMessageType) {
		this.rawMessageType = rawMessageType;
	}

}
