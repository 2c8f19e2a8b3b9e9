package com.ixnodor.transform.design.conductor;

import java.util.List;

/**
 * A port that delegates its data to an original port.
 */ 
public class MappedPort extends AbstractPort {
    
    public MappedPort(FlowElement elm, Port originalPort) {
        super(elm,originalPort.getLabel());
        this.originalPort = originalPort;
    }

    public Port getOriginalPort() {
        return originalPort;
    }

    /**
     * Delegates to the original port; this port keeps no data list of its own.
     */
    public List getPortDataList() {
        return originalPort.getPortDataList();
    }

    Port originalPort;

}
