/*
 * Holds a thread's current top StackFrame and a unique id, linking the frame stack to the VM that
 * created it.
 */
package com.ixnodor.transform.runtime.vm;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicInteger;

public final class ThreadInfo implements Serializable{

    /**
     * Starts at 1 and is incremented before use, so the first id handed out is 2.
     */
    private static AtomicInteger THREAD_ID = new AtomicInteger(1);
    public ThreadInfo(VolanteVM volanteVM) {
        this.volanteVM = volanteVM;
        this.threadId = THREAD_ID.incrementAndGet();
    }

    public VolanteVM getVolanteVM() {

        return volanteVM;
    }

    public StackFrame getStackFrame() {

        return stackFrame;
    }

    public void setStackFrame(StackFrame stackFrame) {

        this.stackFrame = stackFrame;
    }

    /**
     * Returns null when no frame is active, otherwise walks the chain to the oldest frame.
     */
    public StackFrame getRootStackFrame() {

        if(stackFrame != null)
            return stackFrame.getRootStackFrame();
        else
            return stackFrame;
    }

    public int getThreadId(){
        return this.threadId;
    }


    private StackFrame   stackFrame;
    /**
     * Transient, so the VM reference is null after deserialization.
     */
    private transient VolanteVM volanteVM;
    int threadId;
}
