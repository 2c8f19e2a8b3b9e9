/*
 * Defines the Receive flow element. It reports no validation errors, accesses no service elements
 * and has no service type.
 */
package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.design.ValidationMessageListener;

public class ReceiveFlowElement extends AbstractServiceFlowElement {
    public ReceiveFlowElement(String name) {
        this();
    }

    public ReceiveFlowElement() {
        super("Receive");
    }

    public void validate(MessageFlow messageFlow,
                ValidationMessageListener listener) {
    }
    
    public String[] getAccessedServiceElementNames(MessageFlow messageFlow) {
        // Returns an empty array rather than null, so callers can iterate over the result without
        // a check.
        return new String[0];
    }


    public Class getServiceType() {
        return null;  // this element does not assume any service object
    }
}
