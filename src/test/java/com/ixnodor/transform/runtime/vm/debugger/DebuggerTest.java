/*
 * Each test drives the VolanteVM singleton by hand while a RemoteDebugger is attached, and records
 * what the debug listener receives. A test enters a stack frame for the "Order" entity's "run"
 * operation and reports statements s1 to s3 on that frame. It switches breakpoints or single
 * stepping on and off between those statements, then exits the frame. The recorded pauses are
 * compared as one string, so both which pauses happened and their order are checked. The debugger
 * is detached in a finally block, so a failing assertion still detaches it.
 */
package com.ixnodor.transform.runtime.vm.debugger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixnodor.transform.runtime.vm.EntityInfo;
import com.ixnodor.transform.runtime.vm.LocationImpl;
import com.ixnodor.transform.runtime.vm.OperationInfo;
import com.ixnodor.transform.runtime.vm.StackFrame;
import com.ixnodor.transform.runtime.vm.VMEvent;
import com.ixnodor.transform.runtime.vm.VMEventType;
import com.ixnodor.transform.runtime.vm.VolanteVM;
import com.ixnodor.transform.runtime.vm.VolanteVMImpl;
import com.ixnodor.transform.runtime.vm.debugger.impl.RemoteDebugger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class DebuggerTest {

    /**
     * A debugger attached to the VM pauses at a statement breakpoint of the running operation and
     * steps into the next event.
     */
    @Test
    public void breakpointAndStepPauseTheRun() throws Exception {
        // Each listener callback appends one entry, in the order the callbacks fire; onEvent
        // records nothing, so plain VM events never show up in the result.
        final List<String> pauses = new ArrayList<String>();
        RemoteDebugger debugger = new RemoteDebugger();
        try {
            debugger.addDebugListener(new DebugListener() {
                public void onBreakpoint(Breakpoint breakpoint) {
                    pauses.add("break " + breakpoint.getLocation());
                }

                public void onStep() {
                    pauses.add("step");
                }

                public void onEvent(VMEvent event) {
                }
            });
            // The breakpoint matches on event type, entity name and operation name, which are the
            // same names the frame is entered with below; the location narrows it to the statement
            // reported at s2.
            Breakpoint breakpoint = new Breakpoint(VMEventType.STATEMENT, "Order", "run");
            breakpoint.setLocation("s2");
            assertTrue(debugger.addBreakPoint(breakpoint));
            // An equal breakpoint built as a separate object is refused, so addBreakPoint detects
            // duplicates by their values and not by object identity.
            Breakpoint same = new Breakpoint(VMEventType.STATEMENT, "Order", "run");
            same.setLocation("s2");
            assertTrue(!debugger.addBreakPoint(same));

            VolanteVM vm = VolanteVMImpl.getInstance();
            OperationInfo run = new OperationInfo(new EntityInfo("Order", "Message Flow", getClass()), "run");
            StackFrame frame = vm.onEnter(run, null, Collections.emptyList());
            // s1 is not the breakpoint's location and single stepping is still off, so nothing is
            // recorded here.
            frame.onStatement(new LocationImpl("s1"));
            frame.onStatement(new LocationImpl("s2"));
            // Stepping is switched on only after s2 has been reported, so the step pause comes at
            // s3 and not as a second entry at s2.
            debugger.setSingleStep(true);
            frame.onStatement(new LocationImpl("s3"));
            debugger.go();
            vm.onExit(frame);
            // Trace: s1 gives nothing, s2 gives "break s2", s3 gives "step", and the frame exit
            // adds nothing.
            assertEquals("[break s2, step]", pauses.toString());
        } finally {
            debugger.detach();
        }
    }

    /** Turning single stepping off lets the run go on without pausing. */
    @Test
    public void singleStepOffStopsPausing() throws Exception {
        final List<String> pauses = new ArrayList<String>();
        RemoteDebugger debugger = new RemoteDebugger();
        try {
            debugger.addDebugListener(new DebugListener() {
                public void onBreakpoint(Breakpoint breakpoint) {
                }

                public void onStep() {
                    pauses.add("step");
                }

                public void onEvent(VMEvent event) {
                }
            });
            VolanteVM vm = VolanteVMImpl.getInstance();
            StackFrame frame = vm.onEnter(new OperationInfo(new EntityInfo("Order", "Message Flow", getClass()), "run"),
                null, Collections.emptyList());
            // Stepping is on while s1 is reported, which records "step"; it is off again for s2,
            // which adds nothing, so the expected list is "[step]".
            debugger.setSingleStep(true);
            frame.onStatement(new LocationImpl("s1"));
            debugger.setSingleStep(false);
            frame.onStatement(new LocationImpl("s2"));
            vm.onExit(frame);
            assertEquals("[step]", pauses.toString());
        } finally {
            debugger.detach();
        }
    }
}
