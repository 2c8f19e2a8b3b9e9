/*
 * Snapshots the current root stack frames and later asks VolanteVMUtils whether those saved frames
 * are still present.
 */
package com.ixnodor.transform.runtime.vm;

import java.util.Collections;
import java.util.List;

public class VMState {

    /**
     * Volatile so a snapshot saved on one thread is visible to threads that query it; stays empty
     * until save is called.
     */
    private volatile List<StackFrame> stackFrameList = Collections.emptyList();

    /**
     * Keeps the current root stack frames.
     */
    public void save() {
        stackFrameList = VolanteVMUtils.getAllRootStackFrames();
    }

    public boolean isFramesExist() {
        return VolanteVMUtils.presentInRootStackFrames(stackFrameList);
    }

    public boolean isCurrentFrameExist() {
        return VolanteVMUtils.presentInStackFrames(stackFrameList);
    }
    
}
