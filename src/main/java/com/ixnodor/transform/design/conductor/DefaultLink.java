/*
 * Link between an output port and an input port that also holds the port data chosen at each end;
 * copies carry both port data references over from the source link.
 */
package com.ixnodor.transform.design.conductor;

public class DefaultLink extends AbstractLink{
    Port.PortData outputData;
    Port.PortData inputData;

    public DefaultLink(Port outputPort, Port inputPort){
        super(outputPort,inputPort);
    }

    public DefaultLink(){
    }

    public DefaultLink(DefaultLink defLink){
    }

    public Port.PortData getInputPortData() {
        return inputData;
    }

    public Port.PortData getOutputPortData() {
        return outputData;
    }

    public Link makeCopy() {
        DefaultLink link = (DefaultLink)super.makeCopy();
        link.outputData = this.outputData;
        link.inputData = this.inputData;
        return link;
    }


}
