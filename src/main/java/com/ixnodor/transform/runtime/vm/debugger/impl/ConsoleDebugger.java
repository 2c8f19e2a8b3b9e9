/*
 * Drives a debugger from the console: it creates a RemoteDebugger, turns on event forwarding and
 * registers itself as that debugger's debug listener. Each forwarded event is printed. Each step
 * or breakpoint callback blocks in pause, reading commands from standard input and holding the
 * executing thread until a resuming command arrives. Breakpoint text typed at the prompt is parsed
 * into Breakpoint objects by createBreakpoint.
 */
package com.ixnodor.transform.runtime.vm.debugger.impl;

import com.ixnodor.transform.runtime.vm.StackFrame;
import com.ixnodor.transform.runtime.vm.VMEvent;
import com.ixnodor.transform.runtime.vm.VMEventType;
import com.ixnodor.transform.runtime.vm.debugger.Breakpoint;
import com.ixnodor.transform.runtime.vm.debugger.DebugListener;
import com.ixnodor.transform.runtime.vm.debugger.Debugger;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ConsoleDebugger implements DebugListener {
    BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
    /**
     * Operation names recognised in breakpoint text; any other second word is treated as a
     * statement reference.
     */
    private static Set commonOperations =
        new HashSet<>(Arrays.asList("map", "parse", "validate", "serialize", "run"));
    protected static Log log = LogFactory.getLog(ConsoleDebugger.class);
    Debugger debugger = new RemoteDebugger();

    boolean logEvent;

    public ConsoleDebugger() throws RemoteException  {
        super();
        debugger.setEventsEnabled(true);
        debugger.addDebugListener(this);
        // Closes the stdin reader when the JVM shuts down.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ex) {
                        log.warn(ex.getLocalizedMessage());
                    }
                }
            }
        });
    }

    public boolean isLogEvent() {
        return logEvent;
    }

    public void setLogEvent(boolean logEvent) {
        this.logEvent = logEvent;
    }

    public Debugger getDebugger() {
        return debugger;
    }

    public void onStep() {
        pause();
    }

    public void onEvent(VMEvent event){
        logEvent(event);
    }

    public void onBreakpoint(Breakpoint breakpoint) {
        pause();
    }

    protected void logEvent(VMEvent event) {
        StackFrame frame = event.getStackFrame();
        if (frame != null) {
            // A frame prints through its toString; an event without a frame prints only its type.
            System.out.println(frame);
        } else {
            System.out.println("[ ]" + event.getEventType());
        }
    }

    void dumpVariables() throws RemoteException {
        StackFrame frame = debugger.getPausedFrame();
        if (frame != null) {
            System.out.println(frame.getVariables());
        }
    }

    void dumpStack() throws RemoteException {
        // Needs a paused frame; the list is copied before reversing so the debugger's list is left
        // unchanged, and entry i is indented by i * 2 through StringUtils.getString.
        List list = new ArrayList(debugger.getExecutionStack(debugger.getPausedFrame().getThreadInfo()));
        Collections.reverse(list);
        for (int i = 0; i < list.size(); i++) {
            StackFrame stackFrame = (StackFrame) list.get(i);
            System.out.print(StringUtils.getString(' ',  i * 2));
            System.out.println(stackFrame);
        }
    }

    void pause() {
        try {
            System.out.print(">");
            // An empty line or end of input resumes with the current step mode; s sets
            // single-step, o steps out and g runs to the next breakpoint. d, b, rb, lb and t act
            // and then prompt again through a recursive call, as does any unknown text, so only
            // the resuming commands return control to the VM.
            String command = reader.readLine();
            if (command == null || command.equals("")) {
                return;
            } else if (command.equals("s")) {
                debugger.setSingleStep(true);
                return;
            } else if (command.equals("o")) {
                debugger.stepOut();
                return;
            } else if (command.equals("g")) {
                debugger.go();
                return;
            } else if (command.equals("d")) {
                dumpVariables();
                pause();
                return;
            } else if (command.startsWith("b ")) {
                String breakpointStr = command.substring(2);
                Breakpoint breakpoint = createBreakpoint(breakpointStr);
                debugger.addBreakPoint(breakpoint);
                pause();
                return;
            } else if (command.startsWith("rb ")) {
                String breakpointStr = command.substring(3);
                Breakpoint breakpoint = createBreakpoint(breakpointStr);
                // Removal only works if Breakpoint equality matches a freshly parsed breakpoint
                // against the stored one.
                debugger.removeBreakPoint(breakpoint);
                pause();
                return;
            } else if (command.startsWith("lb")) {
                Collection breakPoints = debugger.getBreakPoints();
                for (Object breakPoint : breakPoints) {
                    Breakpoint breakpoint = (Breakpoint) breakPoint;
                    System.out.println(breakpoint);
                }

                pause();
                return;
            } else if (command.equals("t")) {
                dumpStack();
                pause();
                return;
            } else {
                pause();
                return;
            }
        } catch (IOException ex) {
            log.error(ex.getMessage(), ex);
        }
    }

    private Breakpoint createBreakpoint(String breakpoint) {
        // Format is "entity [operation] [statement]". "Order map" gives an OPERATION_ENTERED
        // breakpoint on Order.map. "Order s3" has no known operation, so s3 becomes the statement,
        // giving a STATEMENT breakpoint in any Order operation. "Order map s3" gives a STATEMENT
        // breakpoint at s3 in map.
        String[] names = StringUtils.split(breakpoint, " ");
        String entityName = names[0];
        String operation = null;
        String statementRef = null;

        if (names.length > 1) {
            operation = names[1];
        }

        // A missing operation is null and not in the set, so statementRef stays null; "Order"
        // alone therefore breaks on entry to any Order operation.
        if (commonOperations.contains(operation) == false) {
            statementRef = operation;
            operation = null;
        }

        if (names.length > 2) {
            statementRef = names[2];
        }

        Breakpoint bk;
        if (statementRef != null) {
            bk = new Breakpoint(VMEventType.STATEMENT, entityName, operation);
            bk.setLocation(statementRef);
        } else {
            bk = new Breakpoint(VMEventType.OPERATION_ENTERED, entityName, operation);
        }
        return bk;
    }


 }
