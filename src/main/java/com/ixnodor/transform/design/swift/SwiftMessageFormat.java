package com.ixnodor.transform.design.swift;

import com.ixnodor.transform.design.MessageFormat;

public interface SwiftMessageFormat extends MessageFormat {
    
    /**
     * The values 1 and 2 are distinct bits, so both flags together give 3.
     */
    public static final int MODIFIABLE_FORMAT  = 1;
    public static final int CUSTOMIZABLE_FORMAT = 2;
        
    /**
     * Updates this format from the given format info.
     * @param formatInfo
     */
    public void updateSwiftFormatInfo(SwiftFormatInfo formatInfo);

    /**
     * Returns the formatInfo obj.
     * @return formatInfo obj.
     */
    public SwiftFormatInfo getSwiftFormatInfo();
}
