/*
 * A SWIFT external message that serves as an output format. Its mapping rules go from this
 * message's fields format, as the source section, to the normalized format of the linked internal
 * message. The rules are built on first request and then cached. The internal message, display
 * name and children are all taken from InputOutputFormatSupport.
 */
package com.ixnodor.transform.design.swift;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.InputOutputFormatSupport;
import com.ixnodor.transform.design.InternalMessage;
import com.ixnodor.transform.design.MappingRules;
import com.ixnodor.transform.design.OutputFormat;
import com.ixnodor.transform.design.OutputMappingRules;

public class SwiftOutputFormat
        extends SwiftExternalMessage
        implements OutputFormat {
    //============================================
    //GETTERS
    public MappingRules getMappingRules() {
        // Built once, on first call, so an internal message must be reachable by then because its
        // normalized format is read here. Later calls return the same object.
        if (mappingRules == null) {
            mappingRules = new OutputMappingRules("Mapping Rules", 
                                    getFieldsFormat(),    //srcSec
                                    getInternalMessage().getNormalizedFormat());
        }
        return mappingRules;
    }
    
    //--------------------------------------------
    // IMessageElement Implementation
    public InternalMessage getInternalMessage() {
        return InputOutputFormatSupport.getInternalMessage(this);
    }
    
    //----------------------------------------------
    // IDesignOBject Implemenatation
    // Over rideable methods
    public String getDisplayName() {
        return InputOutputFormatSupport.getDisplayName(this);
    }

    //----------------------------------------------
    // IDesignElement Implementation
    
    public int getChildCount() {
        // Fixed at three; getChild passes each index to InputOutputFormatSupport.
        return 3;
    }
    
    public IDesignElement getChild(int index) {
        return InputOutputFormatSupport.getChild(this, index);
    }
    
    //============================================
    // ATTRIBUTES
    private MappingRules mappingRules;

    //============================================
    // IMPLEMENTATION
    static final long serialVersionUID = 8420336089328836113L;
}
