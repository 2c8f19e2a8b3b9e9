/*
 * Declares the debugger VM contract: frame entry and exit, statement and variable-update
 * callbacks, listener registration by event type, entity registration, and thread and frame
 * queries.
 */
package com.ixnodor.transform.runtime.vm;

import java.util.List;

/**
 * Volante Virtual Machine
 */
public abstract class VolanteVM {

    public abstract StackFrame onEnter(OperationInfo operationInfo, Object contextProperties, List variables);
    public abstract void       onExit(StackFrame stackFrame);
    public abstract void       onStatement(StackFrame stackFrame, Location location);
    public abstract void       onSubstatement(StackFrame stackFrame, Location location);
    public abstract boolean    hasListeners();
    public abstract Object     createVariableInfo(String name, Object value);
    public abstract void       addListener(VMEventListener listener, VMEventType eventType);
    public abstract void       removeListener(VMEventListener listener);
    public abstract ThreadInfo resolveThreadInfo(ThreadInfo threadInfo);
    public abstract List       getExecutionStack(ThreadInfo threadInfo);
    public abstract StackFrame getCurrentFrame(ThreadInfo threadInfo);
    public abstract void       onVariableUpdate(StackFrame stackFrame, String name, Object newValue);
    public abstract void registerEntity(EntityInfo entityInfo);

    public abstract ThreadInfo getThreadInfo();

    public abstract List<ThreadInfo> getAllThreads();

    /**
     * Single shared VM, assignable from subclasses and this package; getInstance returns null
     * until one is set.
     */
    protected static VolanteVM instance;

    public static VolanteVM getInstance() {

        return instance;
    }
}
