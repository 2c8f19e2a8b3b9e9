/*
 * Profiling record for one method of one profiled element. It keeps a CallInfo per invocation, and
 * Profiler.consolidate later sums them into the totals stored here for the report.
 */
package com.ixnodor.transform.runtime.simple.profiler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class CallReference {

    private ElementReference elementReference;
    /**
     * It is typed as Object so it can be a reflective Method or any other key; getMethodName
     * handles both.
     */
    private Object method;

    /**
     * Each createCallInfo adds one entry, and nothing here clears the list, so the totals cover
     * every call recorded since creation.
     */
    List callInfos = new ArrayList();

    // the following info is gathered before creating the report
    private double totalElapsedTime;
    /**
     * This and the other totals are written only by Profiler.consolidate and stay zero until it
     * runs.
     */
    private double totalElapsedTimeWithoutChild;
    private int totalCalls;


    public CallReference(ElementReference elementReference, Object method) {
        this.elementReference = elementReference;
        this.method = method;
    }

    CallInfo createCallInfo(Object instance) {
        CallInfo info = new CallInfo(this, instance);
        // The entry is appended before the CallInfo is returned, so consolidate counts this call.
        callInfos.add(info);
        return info;
    }

    boolean isMethod(Object method) {
        // This is an identity test: an equal but distinct Method object will not match, so callers
        // must reuse the same key instance.
        return (this.method == method);
    }

    public List getCallInfos() {
        return callInfos;
    }

    public ElementReference getElementReference() {
        return elementReference;
    }

    public Object getMethod() {
        return method;
    }

    public void setTotalElapsedTime(double totalElapsedTime) {
        this.totalElapsedTime = totalElapsedTime;
    }

    public void setTotalElapsedTimeWithoutChild(double totalElapsedTimeWithoutChild) {
        this.totalElapsedTimeWithoutChild = totalElapsedTimeWithoutChild;
    }

    public void setTotalCalls(int totalCalls) {
        this.totalCalls = totalCalls;
    }

    public double getTotalElapsedTime() {
        return totalElapsedTime;
    }

    public double getTotalElapsedTimeWithoutChild() {
        return totalElapsedTimeWithoutChild;
    }

    public int getTotalCalls() {
        return totalCalls;
    }

    public String getMethodName() {
        if (method instanceof Method) {
            Method m = (Method) method;
            return m.getName();
        }
        // Non-Method keys fall back to toString, so a null key throws here.
        return method.toString();
    }

}
