/*
 * Base class for one parameter of a REST operation: its name, description, where its value is
 * bound, the message name, the repeating and required flags, the designer type and the owning
 * operation. The binding type starts as "uri" and setBindingType stores it in lower case.
 * isValidBindingType checks a string against the seven binding constants. clone copies the object
 * with Object.clone, so the copy shares the operation and designer type references.
 */
package com.ixnodor.transform.runtime.rest;

import com.ixnodor.transform.lang.Cloneable2;
import com.ixnodor.transform.runtime.DesignerType;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

@SuppressWarnings("serial")
public abstract class AbstractRestParameter implements Cloneable2
{
    public static final String URI = "uri";
    public static final String QUERY = "query";
    public static final String FORM = "form";
    public static final String HEADER = "header";
    public static final String COOKIE = "cookie";
    public static final String BODY = "body";
    public static final String FIXED = "fixed";

    /**
     * Order of this array is the order getAvailableBindingTypes reports and the order
     * isValidBindingType scans.
     */
    protected static final String[] BIND_TYPES =
    { URI, QUERY, FORM, HEADER, COOKIE, BODY, FIXED };

    static Log logger = LogFactory.getLog(AbstractRestParameter.class);

    String name;
    String description;
    String bindingName;
    /**
     * Parameters default to URI binding, optional, single-valued and of string designer type.
     */
    String bindingType = URI;
    String messageName ;

    boolean repeating = false;
    boolean required = false;
    DesignerType designerType = DesignerType.DESIGNER_STRING_TYPE;

    AbstractRestOperation restOperation;

    public AbstractRestParameter(String name)
    {
        this.name = name;
    }

    /**
     * Returns the static array itself, so a caller that writes into it changes what
     * isValidBindingType accepts for every parameter.
     */
    public static String[] getAvailableBindingTypes()
    {
        return BIND_TYPES;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getBindingType()
    {
        return bindingType;
    }

    public void setBindingType(String bindingType)
    {
        // A null argument is ignored and the previous binding type is kept; other values are
        // lowercased, so "QUERY" is stored as "query" and matches the QUERY constant.
        if(bindingType != null)
            this.bindingType = bindingType.toLowerCase();
    }

    public String getBindingName()
    {
        if(bindingName != null)
            return bindingName;
        return null;
    }

    public void setBindingName(String bindingName)
    {
        this.bindingName = bindingName;
    }

    public String getMessageName()
    {
		return messageName;
	}

    public void setMessageName(String messageName)
	{
		this.messageName = messageName;
	}

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public AbstractRestOperation getRestOperation()
    {
        return restOperation;
    }

    public void setRestOperation(AbstractRestOperation restOperation)
    {
        this.restOperation = restOperation;
    }

    public String getBindingNameOrName()
    {
        // Falls back to name when bindingName is null or empty, so a parameter named "id" with no
        // binding name is bound as "id".
        if (StringUtils.isNotEmpty(bindingName))
            return bindingName;
        return name;
    }

    public boolean isRepeating()
    {
        return repeating;
    }

    public void setRepeating(boolean repeating)
    {
        this.repeating = repeating;
    }

    public boolean isRequired()
    {
        return required;
    }

    public void setRequired(boolean required)
    {
        this.required = required;
    }

    public DesignerType getDesignerType()
    {
        return designerType;
    }

    public void setDesignerType(DesignerType designerType)
    {
        this.designerType = designerType;
    }

    /**
     * @param bindType
     * @return 0 for empty, -1 for invalid and 1 for successful
     */
    public int isValidBindingType(String bindType)
    {
        // Matching is case-sensitive, unlike setBindingType: "query" returns 1, "Query" returns
        // -1, and null or "" returns 0.
        if (StringUtils.isNotEmpty(bindType))
        {
            String[] bindingTypes = getAvailableBindingTypes();
            int len = bindingTypes.length;
            for (int i = 0; i < len; i++)
            {
                if (bindingTypes[i].equals(bindType))
                    return 1;
            }
            return -1;
        }
        return 0;
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.lang.Cloneable2#clone()
     */
    @Override
    public Object clone()
    {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // A CloneNotSupportedException is logged and turned into an InternalError, so callers
            // never see a checked exception.
            if (logger.isErrorEnabled()) logger.error(e);
            throw new InternalError(e.getMessage());
        }
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {

        // Returns null when the parameter has no name.
        return name;
    }
}
