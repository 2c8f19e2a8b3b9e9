/*
 * Describes one request parameter of an operation: its name, where its value is bound (uri, query,
 * form, header, cookie, body or fixed), an optional binding name, a message name, and flags for
 * repetition, requirement and derived types. The binding type starts as uri and is stored
 * lower-cased. getBindingNameOrName picks the key used on the wire, falling back to the parameter
 * name. Cloning is a field-by-field copy, so a copy still points at the same operation until
 * setRestOperation is called.
 */
package com.ixnodor.transform.runtime.rest;

import com.ixnodor.transform.lang.Cloneable2;
import com.ixnodor.transform.runtime.DesignerType;
import com.ixnodor.transform.runtime.UnrecognizedFieldOption;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

public abstract class AbstractRestParameter implements Cloneable2 {

	// CONSTANTS & ENUMERATIONS ---------------------------------------------------------
	public static final String URI = "uri";
	public static final String QUERY = "query";
	public static final String FORM = "form";
	public static final String HEADER = "header";
	public static final String COOKIE = "cookie";
	public static final String BODY = "body";
	public static final String FIXED = "fixed";

	/**
	 * All entries are lower case, matching what setBindingType stores; getAvailableBindingTypes
	 * hands out this array itself.
	 */
	protected static final String[] BIND_TYPES = new String[]{URI, QUERY, FORM, HEADER, COOKIE, BODY, FIXED};

	// CLASS PROPERTIES -----------------------------------------------------------------
	static Log logger = LogFactory.getLog(AbstractRestParameter.class);


	// INSTANCE PROPERTIES --------------------------------------------------------------
	String name;
	String description;
	String bindingName;
	/**
	 * A parameter with no explicit binding type is treated as a path (uri) parameter.
	 */
	String bindingType = URI;
	String messageName;
	boolean repeating = false;
	boolean required = false;
    DesignerType designerType = DesignerType.DESIGNER_STRING_TYPE;
    AbstractRestOperation restOperation;

	private boolean isAllowDerivedTypes;
	/**
	 * Initial value for a new parameter; a clone keeps whatever value the source has.
	 */
	private UnrecognizedFieldOption unrecognizedFieldOption = UnrecognizedFieldOption.DEFAULT;


	// CONSTRUCTORS ---------------------------------------------------------------------
	public AbstractRestParameter(String name) {
		this.name = name;
	}

	// STATIC METHODS -------------------------------------------------------------------
	public static String[] getAvailableBindingTypes() {
		return BIND_TYPES;
	}

	// INSTANCE ACCESSOR METHODS --------------------------------------------------------
	public String getName() {
		return this.name;
	}

    public void setName(String name) {
        this.name = name;
    }

	public String getBindingType() {
		return this.bindingType;
	}

	public void setBindingType(String bindingType) {
		// A null argument leaves the current type in place; any other value is lower-cased, so
		// "Query" is stored as "query".
		if (bindingType != null)
			this.bindingType = bindingType.toLowerCase();
	}

	public String getBindingName() {
		if (bindingName != null)
			return bindingName;
		return null;
	}

	public void setBindingName(String bindingName) {
		this.bindingName = bindingName;
	}

	public String getMessageName() {
		return messageName;
	}

	public void setMessageName(String messageName) {
		this.messageName = messageName;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public AbstractRestOperation getRestOperation() {
		return this.restOperation;
	}

	public void setRestOperation(AbstractRestOperation restOperation) {
		this.restOperation = restOperation;
	}

	public String getBindingNameOrName() {
		// Null and empty both fall back: binding name "X-Id" returns "X-Id", while "" returns the
		// parameter name.
		if (StringUtils.isNotEmpty(bindingName))
			return this.bindingName;

		return this.name;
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

    public DesignerType getDesignerType() {
        return designerType;
    }

    public void setDesignerType(DesignerType designerType) {
        this.designerType = designerType;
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

    // INSTANCE METHODS -----------------------------------------------------------------
  //Returns 0 for an empty binding type, 1 for a supported type and -1 for an unsupported one
	public int isValidBindingType(String bindType) {
		// Unlike setBindingType this does not lower-case its input, so "Header" gives -1 even
		// though setBindingType would store it as "header".
		if(StringUtils.isNotEmpty(bindType)) {
			String[] bindingTypes = getAvailableBindingTypes();
			for(int i=0;i<bindingTypes.length;i++) {
				if(bindingTypes[i].equals(bindType))
					return 1;
			}
			return -1;
		}
		return 0;
	}

	// interface: Cloneable ------------------------------------------------
	@Override
	public Object clone() {
		try {
			// Shallow copy: strings, flags and the designer type are shared with the original.
			Object clone = super.clone();
			return clone;
		} catch (CloneNotSupportedException e) {
			if (logger.isErrorEnabled())
				logger.error(e);
			throw new InternalError(e.getMessage());
		}
	}

	// METHOD OVERRIDES -----------------------------------------------------------------

	public String toString() {
		return this.name;
	}

}
