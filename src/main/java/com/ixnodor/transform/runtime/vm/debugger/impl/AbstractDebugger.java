/*
 * Implements breakpoints and stepping as a VM event listener: attach registers it, and each event
 * then reaches onEvent on the thread that raised it. onEvent records the event as the paused point
 * and may forward it to the debug listener. It then decides whether to pause by checking, in
 * order, a pending stop-on-next-event flag, the active step mode and the breakpoint set. A pause
 * is a call to the debug listener's onStep or onBreakpoint on the executing thread, so execution
 * waits as long as that call takes. The step commands read the paused frame and event to record
 * where the step started.
 */
package com.ixnodor.transform.runtime.vm.debugger.impl;

import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.runtime.vm.EntityInfo;
import com.ixnodor.transform.runtime.vm.Location;
import com.ixnodor.transform.runtime.vm.OperationInfo;
import com.ixnodor.transform.runtime.vm.StackFrame;
import com.ixnodor.transform.runtime.vm.StopError;
import com.ixnodor.transform.runtime.vm.ThreadInfo;
import com.ixnodor.transform.runtime.vm.VMEvent;
import com.ixnodor.transform.runtime.vm.VMEventListener;
import com.ixnodor.transform.runtime.vm.VMEventType;
import com.ixnodor.transform.runtime.vm.VariableInfo;
import com.ixnodor.transform.runtime.vm.VolanteVM;
import com.ixnodor.transform.runtime.vm.VolanteVMImpl;
import com.ixnodor.transform.runtime.vm.debugger.Breakpoint;
import com.ixnodor.transform.runtime.vm.debugger.DebugListener;
import com.ixnodor.transform.runtime.vm.debugger.Debugger;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class AbstractDebugger implements Debugger, VMEventListener {
    protected static Log log = LogFactory.getRuntimeLog("debugger");
    /**
     * Active step mode; null means run until a breakpoint.
     */
    StepOperation stepOperation;
    /**
     * The operation and location of the paused frame when stepOver or stepOut was issued; onEvent
     * compares later frames with these.
     */
    private OperationInfo stepOperationInfo;
    private Location stepLocation;
    /**
     * Raw set of Breakpoint objects; Breakpoint's equals decides what counts as a duplicate.
     */
    Set breakPoints = new HashSet();

    private DebugListener debugListener;
    private boolean eventsEnabled;
    private StackFrame pausedFrame;
    /**
     * When set, the next event of any kind pauses through onStep regardless of step mode; onStep
     * and onBreakpoint clear it.
     */
    private boolean stopOnNextEvent;
    /**
     * Once set, the next event throws StopError on the executing thread, and nothing in this class
     * resets it.
     */
    private boolean stop;
    private VMEvent pausedEvent;

    protected AbstractDebugger() throws java.rmi.RemoteException {
        super();
    }

    public void attach() {
        // VolanteVMImpl keeps only the latest threshold, so registering also sets SUB_STATEMENT
        // for all of its listeners.
        getVM().addListener(this, VMEventType.SUB_STATEMENT);
    }

    public void detach() {
        getVM().removeListener(this);
    }

    public void stop() {
        stop = true;
    }

    public boolean isEventsEnabled() {
        return eventsEnabled;
    }

    public void setEventsEnabled(boolean eventsEnabled) {
        this.eventsEnabled = eventsEnabled;
    }

    public Collection getBreakPoints()  {
        return breakPoints;
    }

    /**
     * Returns false and leaves the set unchanged when an equal breakpoint is already present.
     */
    public boolean addBreakPoint(Breakpoint breakpoint)  {
        if (!breakPoints.contains(breakpoint)) {
            breakPoints.add(breakpoint);
            return true;
        }
        return false;
    }

    public boolean removeBreakPoint(Breakpoint breakpoint) {
        return breakPoints.remove(breakpoint);
    }

    public boolean isSingleStep()  {
        return stepOperation == StepOperation.STEP_INTO;
    }

    /**
     * Turning single-step off clears only STEP_INTO, so an active step-over or step-out is kept.
     */
    public void setSingleStep(boolean singleStep)  {
        if (singleStep) {
            stepOperation = StepOperation.STEP_INTO;
        } else if (stepOperation == StepOperation.STEP_INTO) {
            stepOperation = null;
        }
    }

    @Override
    public void stepOut() {
        // The mode is set even when nothing is paused; the reference operation and location are
        // recorded only when there is a paused frame.
        stepOperation = StepOperation.STEP_OUT;
        if (pausedFrame != null) {
            stepOperationInfo = pausedFrame.getOperationInfo();
            stepLocation = pausedFrame.getLocation();
            // onEvent sets pausedEvent together with pausedFrame, so it is non-null here; if the
            // pause was on the exit event itself, that exit has already passed, so the very next
            // event pauses instead.
            if (pausedEvent.getEventType() == VMEventType.OPERATION_EXITED) {
                stopOnNextEvent  = true;
            }
        }
    }

    @Override
    public void stepOver() {
        stepOperation = StepOperation.STEP_OVER;
        recordCurrentOperation();
    }

    private void recordCurrentOperation() {
        if (pausedFrame != null) {
            stepOperationInfo = pausedFrame.getOperationInfo();
            stepLocation = pausedFrame.getLocation();
        }
    }

    @Override
    public void go() {
        // Clears the step mode and operation; stepLocation and any pending stopOnNextEvent stay as
        // they are.
        stepOperation = null;
        stepOperationInfo = null;
    }

    @Override
    public StackFrame getPausedFrame()  {
        return pausedFrame;
    }

    @Override
    public List getExecutionStack(ThreadInfo threadInfo)  {
        return getVM().getExecutionStack(threadInfo);
    }

    @Override
    public List getVariables(StackFrame stackFrame) {
        // findFrame returns the thread's current top frame, not necessarily the frame passed in,
        // so the values come from wherever that thread is now.
        StackFrame frame = findFrame(stackFrame);
        return frame.getVariables();
    }

    @Override
    public List getLocalVariables(StackFrame stackFrame)  {
        StackFrame frame = findFrame(stackFrame);
        // names and values are parallel arrays, with index i of one matching index i of the other;
        // a null name array yields an empty list.
        String[] names = frame.getLocalNames();
        Object[] values = frame.getLocalValues();

        List list = new ArrayList();
        if (names != null) {
            VolanteVM vm = getVM();
            for (int i = 0; i < names.length; i++) {
                String name = names[i];
                Object value = values[i];
                list.add(vm.createVariableInfo(name, value));
            }
        }
        return list;
    }

    @Override
    public List getVariableNames(StackFrame stackFrame)  {
        StackFrame frame = findFrame(stackFrame);
        List list = frame.getVariables();
        List toRet = new ArrayList();
        for (Object aList : list) {
            VariableInfo variableInfo = (VariableInfo) aList;
            toRet.add(variableInfo.getName());
        }

        return toRet;
    }

    @Override
    public Object getVariableValue(StackFrame stackFrame, String name)  {
        StackFrame frame = findFrame(stackFrame);
        if (frame != null) {
            return getVariableValue0(frame, name);
        }
        return null;
    }

    private Object getVariableValue0(StackFrame frame, String name) {
        String[] names = frame.getLocalNames();
        Object[] values = frame.getLocalValues();
        // Locals are searched before the frame's variable list, so a local shadows a variable of
        // the same name and the first match wins; a missing name and a null value both return
        // null.
        if (names != null) {
            for (int i = 0; i < names.length; i++) {
                String localName = names[i];
                if (localName.equals(name)) {
                    return values[i];
                }
            }
        }

        List list = frame.getVariables();
        for (Object aList : list) {
            VariableInfo variableInfo = (VariableInfo) aList;
            if (variableInfo.getName().equals(name)) {
                return variableInfo.getValue();
            }
        }
        return null;
    }

    @Override
    public List getVariableValues(StackFrame stackFrame, List names) {
        // Each name is resolved on its own, and the results keep the order of names, with null for
        // unknown names.
        StackFrame frame = findFrame(stackFrame);
        List toRet = new ArrayList();
        for (Object nameObject : names) {
            String name = (String) nameObject;
            toRet.add(getVariableValue0(frame, name));
        }
        return toRet;
    }

    @Override
    public void addDebugListener(DebugListener debugListener) {
        // Only one listener is kept; a later call replaces the earlier one.
        this.debugListener = debugListener;
    }

    private StackFrame findFrame(StackFrame stackFrame) {
        // The VM resolves by thread id, so the frame's ThreadInfo need not be the instance the VM
        // holds.
        ThreadInfo threadInfo = getVM().resolveThreadInfo(stackFrame.getThreadInfo());
        if (threadInfo != null) {
            return threadInfo.getStackFrame();
        }
        return null;
    }

    protected void onBreakpoint(Breakpoint breakpoint) throws RemoteException {
        // Cleared before notifying, so step commands issued during the listener call can set it
        // again.
        stopOnNextEvent = false;
        if (debugListener != null) {
            debugListener.onBreakpoint(breakpoint);
        }
    }

    protected void onStep(VMEvent event) throws RemoteException {
        stopOnNextEvent = false;
        debugListener.onStep();
    }

    protected VolanteVM getVM() {
        return VolanteVMImpl.getInstance();
    }

    @Override
    public void onEvent(VMEvent event) {
        try {
            // Checked before anything else, so once stop is requested no further event is recorded
            // or reported.
            if (stop) {
                throw new StopError();
            }
            // Recorded before any pause, so step commands issued while paused see this event's
            // frame.
            pausedEvent = event;
            pausedFrame = event.getStackFrame();
            logEvent(event);
            if (eventsEnabled) {
                if (debugListener != null) {
                    debugListener.onEvent(event);
                }
            }
            // A pending stop takes precedence over every step mode and skips the breakpoint check.
            if (stopOnNextEvent) {
                onStep(event);
                return;
            } else if (stepOperation == StepOperation.STEP_INTO) {
                onStep(event);
                return;
            } else if (stepOperation == StepOperation.STEP_OUT) {
                // Stepping out waits for the recorded operation's exit event and then pauses at
                // the event after it; any earlier event falls through to the breakpoint check.
                if (event.getEventType() == VMEventType.OPERATION_EXITED) {
                    if (event.getStackFrame().getOperationInfo().equals(stepOperationInfo)) {
                        stopOnNextEvent = true;
                        return;
                    }
                }
            } else if (stepOperation == StepOperation.STEP_OVER) {
                StackFrame frame = event.getStackFrame();
                // Within the stepped operation, events on sub-locations of the starting statement
                // pass silently and any other location pauses; either way the breakpoint check is
                // skipped.
                if (frame.getOperationInfo().equals(stepOperationInfo)) {
                    Location currentLocation = frame.getLocation();
                    if (isChildLocation(stepLocation, currentLocation) == false) {
                        onStep(event);
                    }
                    return;
                }
                // In a different operation, the step waits while the stepped operation is still a
                // caller, so nested calls are stepped over; once it is gone from the stack,
                // execution pauses here.
                if (isOperationOnStack(frame, stepOperationInfo) == false) {
                    onStep(event);
                    return ;
                }
            }
            // Reached when no step mode is active, or when a step-out or step-over is still
            // waiting.
            Breakpoint breakpoint = getBreakpoint(event);
            if (breakpoint != null) {
                onBreakpoint(breakpoint);
            }
        } catch (RemoteException e) {
            // A RemoteException from a listener is only logged, and the event is otherwise treated
            // as handled.
            log.error(e.getMessage(), e);
        }
    }

    private void logEvent(VMEvent event) {
    }

    /**
     * Example: a parent named "s3" with no sub-location and a child named "s3" with sub-location
     * "1" gives true; two locations without sub-locations, or with different names, give false.
     */
    private boolean isChildLocation(Location parent, Location child) {
        if (parent != null && child != null) {
            if (parent.getName().equals(child.getName())) {
                if (parent.getSubLocation() == null && child.getSubLocation() != null) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isOperationOnStack(StackFrame frame,
            OperationInfo stepOutOperation) {
        // The walk starts from the caller, so the frame's own operation does not count.
        frame = frame.getPreviousFrame();
        while (frame != null) {
            if (frame.getOperationInfo().equals(stepOutOperation)) {
                return true;
            }
            frame = frame.getPreviousFrame();
        }
        return false;
    }

    private Breakpoint getBreakpoint(VMEvent event) {
        if (breakPoints.size() > 0) {
            VMEventType eventType = event.getEventType();
            StackFrame frame = event.getStackFrame();
            if (frame != null) {
                OperationInfo operationInfo = frame.getOperationInfo();
                EntityInfo entityInfo = operationInfo.getEntityInfo();
                String name = entityInfo.getName();
                for (Object breakPoint : breakPoints) {
                    Breakpoint breakpoint = (Breakpoint) breakPoint;
                    // A match needs the same event type, entity name and operation, where a null
                    // breakpoint operation matches any. Location and sub-location are then
                    // compared with StringUtils.valueEquals. Example: a STATEMENT breakpoint for
                    // entity Order with no operation and location "s3" fires on a STATEMENT event
                    // in any Order operation whose current location is named "s3", if the
                    // sub-locations also compare equal. The first match in HashSet iteration order
                    // is returned.
                    if (breakpoint.getEventType() == eventType) {
                        if (breakpoint.getEntityName().equals(name)) {
                            if (breakpoint.getOperation() == null
                                    || breakpoint.getOperation().equals(operationInfo.getName())) {
                                // Without a current location, both the location name and the
                                // sub-location name are compared as null.
                                Location currentLocation = frame.getCurrentLocation();
                                String locationName = currentLocation != null ? currentLocation.getName() : null;
                                String subLocationName = currentLocation != null ? currentLocation.getSubLocation() : null;
                                if (StringUtils.valueEquals(breakpoint.getLocation(), locationName)
                                        && StringUtils.valueEquals(breakpoint.getSubLocation(), subLocationName)) {
                                    return breakpoint;
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

}
