/*
 * Models a timer step in a message flow: a "Start" input port and an "OnTimer" output port, plus
 * three settings for initial delay, repeat flag and frequency between repeats. Copies carry the
 * three settings through either the copy constructor or makeCopy, and validation reports nothing.
 */
package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.design.ValidationMessageListener;

public class TimerFlowElement extends DirectedFlowElement {

    DefaultPort input;
    DefaultPort output;
    
    // How long do we delay startup the initial timer
    long initialDelay = 1000L;

    // Is the timer a one-shot or a repeating timer
    boolean repeated = false;
    
    // What is the time interval between repeats
    long    frequency = 0L;
    
    public TimerFlowElement() {
        super("Timer");
        output = new DefaultPort(this, "OnTimer");
        input = new DefaultPort(this, "Start");
        addOutputPort(output);
        addInputPort(input);
    }
    
    /**
     * Calls this() so the copy gets its own new ports and none of the source's links; only the
     * three timer settings are taken from the source.
     */
    public TimerFlowElement(TimerFlowElement timer) {
        this();
        this.initialDelay = timer.initialDelay;
        this.repeated = timer.repeated;
        this.frequency = timer.frequency;
    }
    
    public Port getInputPort() {
        return input;
    }
    
    public Port getOutputPort() {
        return output;
    }
    
    public boolean isSynchronous() {
        return false;
    }
    
    public void validate(MessageFlow messageFlow, ValidationMessageListener listener){
        
    }
    
    public void setInitialDelay(long delay) {
        this.initialDelay = delay;
    }
    
    public void setRepeated(boolean repeated) {
        this.repeated = repeated;
    }
    
    public void setFrequency(long frequency) {
        this.frequency = frequency;
    }
    
    public long getInitialDelay() {
        return this.initialDelay;
    }
    
    public boolean isRepeated() {
        return this.repeated;
    }
    
    public long getFrequency() {
        return this.frequency;
    }
    
    /**
     * The cast needs super.makeCopy to return a TimerFlowElement, and the three settings are then
     * copied by hand onto it.
     */
    public FlowElement makeCopy() {
        TimerFlowElement elm = (TimerFlowElement)super.makeCopy();
        elm.initialDelay = this.initialDelay;
        elm.repeated = this.repeated;
        elm.frequency = this.frequency;
        return elm;
    }
}
