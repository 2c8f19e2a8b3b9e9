/*
 * Immutable carrier of one VM event: the source VM, held by EventObject, plus the event's type and
 * frame.
 */
package com.ixnodor.transform.runtime.vm;

import java.util.EventObject;

/**
 * One event of the VM: its type and the frame it happened in (null for VM start and exit when no
 * operation runs). The VM source is not sent to remote listeners.
 */
public class VMEvent extends EventObject {
    private final VMEventType eventType;
    private final StackFrame stackFrame;

    public VMEvent(VolanteVM source, VMEventType eventType, StackFrame stackFrame) {
        super(source);
        this.eventType = eventType;
        this.stackFrame = stackFrame;
    }

    public VMEventType getEventType() {
        return eventType;
    }

    public StackFrame getStackFrame() {
        return stackFrame;
    }

    public String toString() {
        // Prints just the type when there is no frame, e.g. VM_START.
        return eventType + (stackFrame != null ? " " + stackFrame : "");
    }
}
