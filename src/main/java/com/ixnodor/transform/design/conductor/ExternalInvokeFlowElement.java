package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.design.Referencing;
import com.ixnodor.transform.design.ValidationMessageListener;

/**
 * Represents an Invoke External Java Class element in a Message Flow.
 */
public class ExternalInvokeFlowElement extends InvokeMessageFlowFlowElement
    implements Referencing
{
    private static final String EXTERNAL_CLASS = "External Class";

    /**
     * Constructs a <code>ExternalInvokeFlowElement</code>.
     */
    public ExternalInvokeFlowElement()
    {
        setLabel("Invoke External");
    }

    /**
     * A blank or whitespace-only service name is turned into null and written back. For example, "
     * " is stored and returned as null, so this getter can change state.
     */
    public String getExternalClass()
    {
        String externalClass = getServiceName();
        if (externalClass != null && externalClass.trim().length() == 0) {
            externalClass = null;
            setServiceName(externalClass);
        }
        return externalClass;
    }

    public void setExternalClass(String externalClass)
    {
        setServiceName(externalClass);
    }

    public String[] getPlatformReferences()
    {
        // Empty array when no class is set, otherwise exactly one entry.
        if (getExternalClass() == null)
        {
            return new String[0];
        }
        else
        {
            return new String[]{ getExternalClass() };
        }
    }

    /** 
     * Overrides the superclass method and adds more semantic checks
     * related to Invoke External element.
     * Checks the type of the parameters.
     */
    @Override
    public void validate(MessageFlow messageFlow, ValidationMessageListener listener)
    {           
        // MFL1014 does not stop validation; the dynamic flow parameters are still checked.
        if (getExternalClass() == null)
        {
            listener.validationError("MFL1014", "External class not specified", this, EXTERNAL_CLASS);
        }
        validateDynamicFlowParameters(messageFlow, listener);
    }
}
