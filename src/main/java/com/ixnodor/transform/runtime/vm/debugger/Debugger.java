/*
 * Remote control surface of the VM debugger, grouped into session control, breakpoint management,
 * stepping modes, inspection of a paused frame's stack and variables, and listener registration.
 * Every method declares RemoteException because the interface extends Remote, so callers must
 * handle a failed call even when the debugger runs in their own process. Results are raw
 * collections whose element types this interface does not fix. Variable queries take a StackFrame,
 * and execution stacks are asked for per ThreadInfo.
 */
package com.ixnodor.transform.runtime.vm.debugger;

import com.ixnodor.transform.runtime.vm.StackFrame;
import com.ixnodor.transform.runtime.vm.ThreadInfo;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;

/**
 * Controls the VM's execution from a designer or console: breakpoints, stepping, and the stack
 * and variables of the paused frame. It may be used from another process through RMI.
 */
public interface Debugger extends Remote {
    public void attach() throws RemoteException;

    public void detach() throws RemoteException;

    /**
     * Ends the running transformation at its next event.
     */
    public void stop() throws RemoteException;

    public boolean isEventsEnabled() throws RemoteException;

    public void setEventsEnabled(boolean eventsEnabled) throws RemoteException;

    public Collection getBreakPoints() throws RemoteException;

    public boolean addBreakPoint(Breakpoint breakpoint) throws RemoteException;

    public boolean removeBreakPoint(Breakpoint breakpoint) throws RemoteException;

    public boolean isSingleStep() throws RemoteException;

    public void setSingleStep(boolean singleStep) throws RemoteException;

    public void stepOut() throws RemoteException;

    public void stepOver() throws RemoteException;

    public void go() throws RemoteException;

    public StackFrame getPausedFrame() throws RemoteException;

    public List getExecutionStack(ThreadInfo threadInfo) throws RemoteException;

    public List getVariables(StackFrame stackFrame) throws RemoteException;

    public List getLocalVariables(StackFrame stackFrame) throws RemoteException;

    public List getVariableNames(StackFrame stackFrame) throws RemoteException;

    public Object getVariableValue(StackFrame stackFrame, String name) throws RemoteException;

    public List getVariableValues(StackFrame stackFrame, List names) throws RemoteException;

    public void addDebugListener(DebugListener debugListener) throws RemoteException;
}
