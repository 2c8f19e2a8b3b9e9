/*
 * Universal output format that builds its mapping rules lazily and delegates internal-message
 * lookup, display name and child access to InputOutputFormatSupport.
 */
package com.ixnodor.transform.design.universal;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.InputOutputFormatSupport;
import com.ixnodor.transform.design.InternalMessage;
import com.ixnodor.transform.design.MappingRules;
import com.ixnodor.transform.design.OutputFormat;
import com.ixnodor.transform.design.OutputMappingRules;

public class UniversalOutputFormat extends UniversalExternalMessage implements OutputFormat {
    
    private MappingRules mappingRules;
    private static final long serialVersionUID = -8087810102704668734L;
   
    /**
     * Built on the first call from this format's fields format and the internal message's
     * normalized format, then cached, so later changes to either are not picked up.
     */
    public MappingRules getMappingRules() {
        if (mappingRules == null) {
            mappingRules = new OutputMappingRules("Mapping Rules",
                    getFieldsFormat(), getInternalMessage()
                            .getNormalizedFormat());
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
     * Fixed at three children, which getChild resolves through the shared support class.
     */
    @Override
    public int getChildCount() {
        return 3;
    }

    @Override
    public IDesignElement getChild(int pos) {
        return InputOutputFormatSupport.getChild(this, pos);
    }

}
