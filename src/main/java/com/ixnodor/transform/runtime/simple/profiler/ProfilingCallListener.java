/*
 * Keeps a per-thread stack of CallInfo. onCallStart pushes and starts one; onCallEnd pops and ends
 * the top one and charges its elapsed time to the call below it. Ends are matched to starts by
 * order only, not by their arguments.
 */
package com.ixnodor.transform.runtime.simple.profiler;

import com.ixnodor.transform.lang.CallListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Records every call that the pooling proxies report into a Profiler. Calls nest per thread: the
 * time of a call is added to the child time of the call that made it.
 */
public class ProfilingCallListener implements CallListener {

    private Profiler profiler;

    private ThreadLocal<List<CallInfo>> callStack = new ThreadLocal<List<CallInfo>>() {
        protected List<CallInfo> initialValue() {
            return new ArrayList<CallInfo>();
        }
    };

    public ProfilingCallListener(Profiler profiler) {
        this.profiler = profiler;
    }

    public void onCallStart(Object reference, Object instance, Object method) {
        CallInfo callInfo;
        // The profiler is shared across threads, so the lookup is locked on it; the thread-local
        // stack needs no lock.
        synchronized (profiler) {
            callInfo = profiler.getCallReference(reference, method).createCallInfo(instance);
        }
        callStack.get().add(callInfo);
        callInfo.start();
    }

    public void onCallEnd(Object reference, Object instance, Object method) {
        List<CallInfo> stack = callStack.get();
        if (stack.isEmpty()) {
            // An end with no recorded start on this thread is ignored.
            return;
        }
        CallInfo callInfo = stack.remove(stack.size() - 1);
        callInfo.end();
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).addChildTime(callInfo.getElapsedTime());
        }
    }
}
