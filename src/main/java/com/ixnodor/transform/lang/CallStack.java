/*
 * Captures a stack trace, either of the current point or of a given throwable, as a list of
 * StackFrame objects. It prints the trace into a memory buffer and parses the text line by line.
 * Frames whose simple class name is CallStack are dropped, so with the no-argument constructor the
 * first frame is the code that created the stack.
 */
package com.ixnodor.transform.lang;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CallStack {

    List frames = new ArrayList();
    
    public CallStack() {
        prepare(new Exception());
    }
    
    public CallStack(Throwable e) {
    	prepare(e);
	}

    public boolean containsClass(String name) {
        for (Iterator iter = frames.iterator(); iter.hasNext();) {
            StackFrame frame = (StackFrame) iter.next();
            if(frame.getSimpleClassName().equals(name)) {
                return true;
            }
        }
        return false;
    }
    
    private void add(StackFrame frame) {
        frames.add(frame);
    }
    
    /**
     * Index 1 is the caller of whoever created this stack; with fewer than two frames, get throws
     * IndexOutOfBoundsException.
     */
    public StackFrame callerFrame() {
        return (StackFrame) frames.get(1);
    }
    
    public final void dump() {
        dump(System.out);
    }

    public void dump(PrintStream out) {
        dump(out, Integer.MAX_VALUE);
    }
    
    /**
     * Stops at whichever comes first, till or the frame count; till 5 on a ten-frame stack prints
     * five lines.
     */
    public void dump(PrintStream out, int till) {
        for (int i = 0; i < till && i < frames.size(); i++) {
            StackFrame frame = (StackFrame) frames.get(i);
            out.print("  ");
            out.println(frame.toString());
        }        
    }
    
    @Override
    public String toString() {
        StringBuffer toRet = new StringBuffer();
        for (Iterator iter = frames.iterator(); iter.hasNext();) {
            StackFrame frame = (StackFrame) iter.next();
            toRet.append("  ");
            toRet.append(frame.toString()).append("\n");
        }                
        return toRet.toString();
    }

    /**
     * printStackTrace also writes "Caused by" sections, so the frames of chained causes are
     * appended after the throwable's own.
     */
    void prepare(Throwable e) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(bos);
		e.printStackTrace(ps);
		ps.close();
		ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
		try {
		    try(BufferedReader reader = new BufferedReader(new InputStreamReader(bis))) {
		        String line;
		        int lineNum = 0;
		        while((line = reader.readLine()) != null) {
		            // Only lines starting with "at " after indentation become frames, so headers and
		            // "... n more" lines are dropped.
		            if(line.trim().startsWith("at ")) {
		                StackFrame frame = new StackFrame(line);
		                // Compares simple names only, so a class named CallStack in any package is
		                // skipped as well.
		                if(frame.getSimpleClassName().equals("CallStack")) {
		                    continue;
		                }
		                add(frame);
		            }
		        }
		    }
		} catch (IOException toIgnor) {}
	}
        
    /**
     * Prints the first five captured frames.
     */
    public static void cmtmain(String[] args) {
        new CallStack().dump(System.out, 5);
    }
}
