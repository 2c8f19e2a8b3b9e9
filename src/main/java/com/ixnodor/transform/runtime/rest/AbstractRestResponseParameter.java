/*
 * Describes one possible response of an operation, keyed by an HTTP status code, with a message
 * name, flags and a description. Name and description are tied: setDescription writes both fields,
 * so the name follows the last description set, and the constructors fill the description from
 * HttpStatusCode when none is given. AbstractRestOperation finds these objects by name or by code.
 */
package com.ixnodor.transform.runtime.rest;

import com.ixnodor.transform.lang.Cloneable2;
import com.ixnodor.transform.runtime.UnrecognizedFieldOption;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

public class AbstractRestResponseParameter implements Cloneable2 {
	public static Integer RESPONSE_CODE_200 = HttpStatusCode.OK.getCode();

	static Log logger = LogFactory.getLog(AbstractRestResponseParameter.class);

	private String name;
	private AbstractRestOperation operation;
	private int responseCode;
	private String messageName;
	private String description;
	private boolean repeating;
	private boolean required;
	private boolean isAllowDerivedTypes;
	private UnrecognizedFieldOption unrecognizedFieldOption = UnrecognizedFieldOption.DEFAULT;

	public AbstractRestResponseParameter(int code) {
		// Chains with a null description and a null operation, so the description comes from the
		// status code.
		this(code, null);
	}
	public AbstractRestResponseParameter(int code, AbstractRestOperation operation) {
		this(code,null, operation);
	}

	public AbstractRestResponseParameter(int code, String description, AbstractRestOperation operation) {
		this.responseCode = code;
		// Null or empty descriptions fall back to the standard text for the code, which also
		// becomes the name.
		if(StringUtils.isNotEmpty(description)){
			setDescription(description);
		}else {
			setDescription(HttpStatusCode.getDescription(code));
		}
		this.operation = operation;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public AbstractRestOperation getOperation() {
		return operation;
	}

	public void setOperation(AbstractRestOperation operation) {
		this.operation = operation;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	/**
	 * Writes the description field directly instead of calling setDescription, so the name is left
	 * as it was.
	 */
	public void setResponseCode(HttpStatusCode statusCode) {
		this.responseCode = statusCode.getCode();
		this.description = statusCode.getDescription();
	}
	public String getMessageName() {
		return messageName;
	}

	public void setMessageName(String messageName) {
		this.messageName = messageName;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Overwrites the name as well: calling setName and then setDescription loses the name set
	 * first.
	 */
	public void setDescription(String description) {
		this.description = description;
		this.name = description;
	}

	public boolean isRepeating() {
		return repeating;
	}

	public void setRepeating(boolean repeating) {
		this.repeating = repeating;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public boolean isAllowDerivedTypes() {
		return isAllowDerivedTypes;
	}

	public void setAllowDerivedTypes(boolean allowDerivedTypes) {
		isAllowDerivedTypes = allowDerivedTypes;
	}

	public UnrecognizedFieldOption getUnrecognizedFieldOption() {
		return unrecognizedFieldOption;
	}

	public void setUnrecognizedFieldOption(UnrecognizedFieldOption unrecognizedFieldOption) {
		this.unrecognizedFieldOption = unrecognizedFieldOption;
	}

	// interface: Cloneable ------------------------------------------------
	@Override
	public Object clone() {
		try {
			// Field-by-field copy; the copy refers to the same operation object as the original.
			Object clone = super.clone();
			return clone;
		} catch (CloneNotSupportedException e) {
			if (AbstractRestResponseParameter.logger.isErrorEnabled())
				logger.error(e);
			throw new InternalError(e.getMessage());
		}
	}
	// METHOD OVERRIDES -----------------------------------------------------------------

	public String toString() {
		return this.name;
	}
}
