/*
 * Collects timing data per profiled element and method, and prints it as CSV. getCallReference
 * creates an ElementReference per callback object on first use and returns that element's
 * CallReference for the method, where callers record CallInfos. consolidate must run before dump.
 * It fills each CallReference's totals and sets totalTime, which dump uses as the percentage base.
 */
package com.ixnodor.transform.runtime.simple.profiler;

import com.ixnodor.transform.util.MathUtils;
import com.ixnodor.transform.util.SequencedHashMap;

import java.io.PrintStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Profiler {

    /**
     * The map is keyed by the callback reference passed to getCallReference, with ElementReference
     * values.
     */
    Map elementReferences = new SequencedHashMap();

    /**
     * Sum of every CallReference's time without child, recomputed by each consolidate call.
     */
    long totalTime = 0;

    public CallReference getCallReference(Object callbackReference, Object method) {
        ElementReference elementReference = (ElementReference) elementReferences.get(callbackReference);
        // Later calls with an equal callback object reuse the ElementReference created here.
        if (elementReference == null) {
            elementReference = new ElementReference(callbackReference);
            elementReferences.put(callbackReference, elementReference);
        }
        CallReference callReference = elementReference.getMethodReference(method);
        return callReference;
    }

    public void dump(PrintStream out) {
        out.println("Entity, Operation, Total calls, Time with child, Time, % time with child, % time");
        Iterator iterator = elementReferences.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            ElementReference reference = (ElementReference) entry.getValue();
            String refName = reference.getName();

            List list = reference.getCallReferences();
            for (int i = 0; i < list.size(); i++ ) {
                CallReference callReference = (CallReference) list.get(i);
                String name = callReference.getMethodName();
                // Both percentages divide by the sum of self times, so with-child percentages can
                // add up to more than 100. Example: 250 out of a totalTime of 1000 gives 25.0. If
                // totalTime is 0, the double division yields NaN or Infinity.
                double totalPercent = MathUtils.round(callReference.getTotalElapsedTime() * 100d / totalTime, 2);
                double totalWithOutChildPercent = MathUtils.round(callReference.getTotalElapsedTimeWithoutChild() * 100d / totalTime, 2);
                // The time columns are per-call averages divided by 1000. For example, 6,000,000
                // over 3 calls gives 6,000,000 / 3000 = 2000. A reference with 0 calls divides by
                // zero in double arithmetic before the cast to long.
                out.println(refName + "," + name + "," + callReference.getTotalCalls() + "," +
                        (long)(callReference.getTotalElapsedTime() / (1000 * callReference.getTotalCalls())) + ","   +
                        (long)(callReference.getTotalElapsedTimeWithoutChild() / (1000 * callReference.getTotalCalls())) + ","   +
                        totalPercent + ","
                        + totalWithOutChildPercent
                        );
            }
        }
    }

    /**
     * compute all callreference's total times, calls etc
     */
    public void consolidate() {
        // Resetting first keeps repeated consolidation from piling onto the previous total.
        totalTime = 0;
        Iterator iterator = elementReferences.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            ElementReference reference = (ElementReference) entry.getValue();
            // This element's totals must be computed before the loop below adds them into
            // totalTime.
            consolidate(reference);
            List list = reference.getCallReferences();
            for (int i = 0; i < list.size(); i++ ) {
                CallReference callReference = (CallReference) list.get(i);
                totalTime += callReference.getTotalElapsedTimeWithoutChild();
            }
        }
    }

    private void consolidate(ElementReference reference) {
        reference.getElement();
        List list = reference.getCallReferences();
        for (int i = 0; i < list.size(); i++ ) {
            CallReference callReference = (CallReference) list.get(i);
            List callInfos = callReference.getCallInfos();
            double totalElapsedTime = 0;
            double totalElapsedTimeWithoutChild = 0;
            // The call count is the number of recorded CallInfos, and the two time totals are
            // plain sums over them.
            int totalCalls = callInfos.size();
            for (int j = 0; j < totalCalls; j++ ) {
                CallInfo callInfo = (CallInfo) callInfos.get(j);
                totalElapsedTime += callInfo.getElapsedTime();
                totalElapsedTimeWithoutChild += callInfo.getElapsedTimeWithOutChild();
            }
            callReference.setTotalElapsedTime(totalElapsedTime);
            callReference.setTotalElapsedTimeWithoutChild(totalElapsedTimeWithoutChild);
            callReference.setTotalCalls(totalCalls);
        }
    }

}
