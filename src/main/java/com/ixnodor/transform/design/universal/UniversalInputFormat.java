/*
 * Describes an inbound universal message that maps its fields format onto the normalized format of
 * its internal message. Display name and children are delegated to the shared input/output
 * support.
 */
package com.ixnodor.transform.design.universal;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.InputFormat;
import com.ixnodor.transform.design.InputMappingRules;
import com.ixnodor.transform.design.InputOutputFormatSupport;
import com.ixnodor.transform.design.InternalMessage;
import com.ixnodor.transform.design.MappingRules;

public class UniversalInputFormat extends UniversalExternalMessage implements InputFormat {

    private MappingRules mappingRules;
    private static final long serialVersionUID = -8087809532704668724L;


    /**
     * The rules are created on the first call and then cached. Later changes to the fields format
     * or the internal message do not rebuild them.
     */
    public MappingRules getMappingRules() {
        if (this.mappingRules == null) {
        	mappingRules = new InputMappingRules("Mapping Rules", getFieldsFormat(), getInternalMessage().getNormalizedFormat());
        }
        return mappingRules;
    }

    public InternalMessage getInternalMessage() {
        return InputOutputFormatSupport.getInternalMessage(this);
    }

    public String getDisplayName() {
        return InputOutputFormatSupport.getDisplayName(this);
    }


    /**
     * This is a fixed count, and getChild delegates index lookup to InputOutputFormatSupport.
     */
    public int getChildCount() {
        return 3;
    }

    public IDesignElement getChild(int i) {
        return InputOutputFormatSupport.getChild(this, i);
    }



}
