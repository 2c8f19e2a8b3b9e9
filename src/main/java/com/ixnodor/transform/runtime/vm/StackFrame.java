/*
 * Represents one active operation invocation on a thread for the debugger VM. Construction pushes
 * the frame by recording the thread's current frame as its predecessor and installing itself, and
 * onExit pops back to that predecessor, so frames form a linked stack per ThreadInfo. Statement
 * callbacks update the current location and local variable snapshot, then notify the thread's VM.
 * Entry, running and exit are told apart by the location and the stopped flag.
 */
package com.ixnodor.transform.runtime.vm;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.util.ArrayUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class StackFrame implements Serializable {

    /**
     * Shared counter behind frameId; each construction increments it first, so ids start at 1 and
     * rise across all frames.
     */
    static int FRAME_ID_INDEX = 0;

    /**
     * previousFrame is read before setStackFrame installs this frame; in the other order the frame
     * would be its own predecessor. The null checks throw before the thread is changed, so a
     * rejected frame leaves the thread's stack intact.
     */
    public StackFrame(ThreadInfo threadInfo, OperationInfo operationInfo, List variables) {
        this.threadInfo = threadInfo;
        this.previousFrame = threadInfo.getStackFrame();
        this.operationInfo = operationInfo;

        if(operationInfo == null) {
            throw new NullPointerException();
        }

        this.variables = variables;

        if(this.variables == null) {
            throw new NullPointerException();
        }

        this.frameId = ++FRAME_ID_INDEX;
        threadInfo.setStackFrame(this);
    }

    public ThreadInfo getThreadInfo() {

        return threadInfo;
    }

    public StackFrame getPreviousFrame() {

        return previousFrame;
    }

    /**
     * Follows previousFrame links to the oldest frame on this thread.
     */
    public StackFrame getRootStackFrame() {

        if(previousFrame != null)
            return previousFrame.getRootStackFrame();
        else
            return this;
    }

    public OperationInfo getOperationInfo() {

        return operationInfo;
    }

    public Location getLocation() {

        return location;
    }

    /**
     * Replaces the first variable with the same name; an unknown name is ignored rather than
     * added.
     */
    public void onVariableUpdate(VariableInfo newVariableInfo) {

        for(int i = 0; i < variables.size(); i++) {
            VariableInfo variableInfo = (VariableInfo)variables.get(i);
            if(variableInfo.getName().equals(newVariableInfo.getName())) {
                variables.set(i, newVariableInfo);
                break;
            }
        }
    }

    /**
     * Builds a new list in which a variable named Compound is flattened into one VariableInfo per
     * field of its DataObject, so a two-field compound plus one plain variable yields three
     * entries.
     */
    public List getVariables() {
        List toRet = new ArrayList(variables.size() + 2);
        for (Object variable : variables) {
            VariableInfo variableInfo = (VariableInfo)variable;
            if (variableInfo.getName().equals("Compound")) {
                DataObject dataObject = (DataObject)variableInfo.getValue();
                int fieldCount = dataObject.getFieldCount();
                for (int j = 0; j < fieldCount; j++) {
                    toRet.add(new VariableInfo(dataObject.getFieldName(j), dataObject.getField(j)));
                }
                continue;
            } else {
                toRet.add(variableInfo);
            }
        }
        return toRet;
    }

    public Location getCurrentLocation() {
        return location;
    }

    public String getCurrentLocationName() {

        return location == null ? null : location.getName();
    }

    /**
     * Clears the local snapshot, unlike the overload with names and values, so the VM sees no
     * locals for this statement.
     */
    public void onStatement(Location location) {

        this.location = location;
        localNames = null;
        localValues = null;
        threadInfo.getVolanteVM().onStatement(this, location);
    }

    public void onStatement(Location location, String[] names, Object[] values) {

        this.location = location;
        this.localNames = names;
        this.localValues = values;
        threadInfo.getVolanteVM().onStatement(this, location);
    }

    public void onSubstatement(Location location, String[] names, Object[] values) {

        this.location = location;
        this.localNames = names;
        this.localValues = values;
        threadInfo.getVolanteVM().onSubstatement(this, location);
    }

    /**
     * Keeps the existing locals and only moves the location.
     */
    public void onSubstatementDelta(Location location) {

        this.location = location;
        threadInfo.getVolanteVM().onSubstatement(this, location);
    }

    /**
     * Substatement delta with local variable names and values.
     * @param location location if changed or <code>null</code>.
     * @param names added or changed local variable names.
     * @param values added or changed local variable values.
     */
    public void onSubstatementDelta(Location location, String[] names, Object[] values) {

        // Locals are merged even when location is null; the VM is notified only when a new
        // location is given.
        updateVariables(names, values);
        if (location != null) {
            this.location = location;
            threadInfo.getVolanteVM().onSubstatement(this, location);
        }
    }

    /**
     * Merges values with last updated local variables.
     * New values are added while updated values update corresponding element.
     * @param names variable names.
     * @param values variable values.
     */
    private void updateVariables(String[] names, Object[] values) {

        // Starts from empty arrays when the last onStatement cleared the locals. Example: locals
        // a=1 merged with names a and b and values 2 and 3 give a=2 and b=3.
        if (localNames == null) {
            localNames = new String[0];
            localValues = new Object[0];
        }
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            boolean found = false;
            for (int j = 0; j < localNames.length; j++) {
                String localName = localNames[j];
                if (name.equals(localName)) {
                    localValues[j] = values[i];
                    found = true;
                    break;
                }
            }
            // Each new name grows both arrays by one, keeping names and values aligned by index.
            if (!found) {
                localNames = (String[])ArrayUtils.addArrayAndObject(localNames, names[i]);
                localValues = (Object[])ArrayUtils.addArrayAndObject(localValues, values[i]);
            }
        }
    }


    /**
     * Restores the predecessor as the thread's current frame without notifying the VM.
     */
    public void onExit() {
        threadInfo.setStackFrame(previousFrame);
    }


    /**
     * With the location cleared and stopped set, isExit becomes true and toString reports the exit
     * event.
     */
    public void finished() {
        location = null;
        stopped = true;
    }

    public String toString() {

        // Format is [entity]operation:suffix, where the suffix is the location, or the exited or
        // entered event type when there is no location.
        if(location != null) {
            return "[" + operationInfo.getEntityInfo().getName() + "]" + operationInfo.getName() + ":" + location;
        } else if(stopped) {
            return "[" + operationInfo.getEntityInfo().getName() + "]" + operationInfo.getName() + ":" + VMEventType.OPERATION_EXITED;
        } else {
            return "[" + operationInfo.getEntityInfo().getName() + "]" + operationInfo.getName() + ":" + VMEventType.OPERATION_ENTERED;
        }
    }

    public boolean isEnter() {

        return !stopped && location == null;
    }

    public boolean isExit() {

        return stopped && location == null;
    }

    public String[] getLocalNames() {

        return localNames;
    }

    public Object[] getLocalValues() {

        return localValues;
    }

    public int getFrameId(){
        return this.frameId;
    }

    /**
     * Location, locals, predecessor and variables are transient, so a serialized frame keeps its
     * id, operation and thread but not its position or stack links.
     */
    private boolean stopped;
    private final OperationInfo     operationInfo;
    private transient Location         location;
    private final int frameId;
    private transient String[] localNames;
    private transient Object[] localValues;
    private final transient StackFrame previousFrame;
    private final transient List     variables;
    private final ThreadInfo threadInfo;
}
