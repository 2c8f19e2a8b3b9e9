/*
 * Tracks per-thread execution state for the runtime and turns operation, statement and lifecycle
 * callbacks into VMEvents delivered to registered listeners. Each thread lazily gets a ThreadInfo
 * held in a ThreadLocal and registered weakly in a shared list. That list lets other threads
 * enumerate live threads and resolve a ThreadInfo by thread id. Frames are created in onEnter and
 * closed in onExit, and every event passes a threshold check before it reaches a listener snapshot
 * taken under the object's lock. Adding a listener sets that threshold, so it decides whether any
 * events are built at all.
 */
package com.ixnodor.transform.runtime.vm;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class VolanteVMImpl extends VolanteVM {
    static {
        // Runs when the class initializes, so the static instance returned by getInstance exists
        // before any caller can obtain it.
        instance = new VolanteVMImpl();
    }

    /**
     * Weak references keep this registry from holding ThreadInfos alive, since the ThreadLocal
     * owns the strong reference while the thread lives; the list is synchronized because threads
     * register concurrently.
     */
    private final List<Reference<ThreadInfo>> allThreadInfos = Collections.synchronizedList(new ArrayList<>());
    private final ThreadLocal<ThreadInfo> threadLocalInfo = new ThreadLocal<>();
    /**
     * Overwritten by every addListener call and reset to VM_EXIT when the last listener is
     * removed.
     */
    private VMEventType eventThreshold = VMEventType.VM_EXIT;
    private final List<VMEventListener> listeners = new ArrayList<>();
    private final Map<String, EntityInfo> entityMap = new Hashtable<>();
    /**
     * Collects references the garbage collector has cleared so cleanAllThreadInfos can drop them
     * from allThreadInfos.
     */
    private final ReferenceQueue<ThreadInfo> referenceQueue = new ReferenceQueue<>();

    public VolanteVMImpl() {
    }

    public void onStart() {
        onEvent(VMEventType.VM_START, getCurrentFrame());
    }

    public void onExit() {
        onEvent(VMEventType.VM_EXIT, getCurrentFrame());
    }

    private void onEvent(VMEventType eventType, StackFrame stackFrame) {
        // Only the threshold's ordinal is compared with STATEMENT's, not the event's own type, so
        // every event type passes or is skipped together.
        if (eventThreshold.getOrdinal() >= VMEventType.STATEMENT.getOrdinal()) {
            onEvent(new VMEvent(this, eventType, stackFrame));
        }
    }

    @Override
    public StackFrame onEnter(OperationInfo operationInfo, Object reference, List variables) {
        // The frame is bound to the calling thread's ThreadInfo, which is created and registered
        // on that thread's first call.
        StackFrame currentFrame = new StackFrame(getCurrentThreadInfo(), operationInfo, variables);
        onEvent(VMEventType.OPERATION_ENTERED, currentFrame);
        return currentFrame;
    }

    @Override
    public void onExit(StackFrame stackFrame) {
        // Listeners are notified between finished() and onExit(), so they see the frame already
        // marked finished but before its exit handling runs.
        stackFrame.finished();
        onEvent(VMEventType.OPERATION_EXITED, stackFrame);
        stackFrame.onExit();
    }

    @Override
    public StackFrame getCurrentFrame(ThreadInfo threadInfo) {
        // Lookup matches on thread id rather than identity; the result is null when no live entry
        // has that id.
        threadInfo = findThreadInfo(threadInfo);
        if (threadInfo != null) {
            return threadInfo.getStackFrame();
        }
        return null;
    }

    public ThreadInfo findThreadInfo(ThreadInfo threadInfo) {
        // Copying to an array takes the synchronized list's lock once, so iteration cannot race
        // with concurrent adds or removals; entries whose referent was already cleared are
        // skipped.
        Reference<?>[] references = allThreadInfos.toArray(new Reference[0]);
        for (Reference<?> threadInfoReference : references) {
            ThreadInfo info = (ThreadInfo) threadInfoReference.get();
            if (info != null) {
                if (info.getThreadId() == threadInfo.getThreadId()) {
                    return info;
                }
            }
        }
        return null;
    }

    @Override
    public ThreadInfo getThreadInfo() {
        return getCurrentThreadInfo();
    }

    private StackFrame getCurrentFrame() {
        ThreadInfo threadInfo = getCurrentThreadInfo();
        return threadInfo.getStackFrame();
    }

    private ThreadInfo getCurrentThreadInfo() {
        ThreadInfo threadInfo = threadLocalInfo.get();
        // The first call on a thread creates its ThreadInfo, and later calls on that thread return
        // the same instance through the ThreadLocal.
        if (threadInfo == null) {
            threadInfo = new ThreadInfo(this);
            threadLocalInfo.set(threadInfo);

            allThreadInfos.add(new WeakReference<>(threadInfo, referenceQueue));
            // Stale entries are purged only here, when a new thread registers, so the list can
            // hold cleared references for a while; readers skip them.
            cleanAllThreadInfos();
        }
        return threadInfo;
    }

    private void cleanAllThreadInfos() {
        Reference<? extends ThreadInfo> poll;
        while ((poll = referenceQueue.poll()) != null) {
            // Reference keeps identity equality, so remove drops exactly the polled entry.
            allThreadInfos.remove(poll);
        }
    }

    @SuppressWarnings("unused")
    private void checkOperationInStack() {
    }

    @Override
    public void onStatement(StackFrame stackFrame, Location location) {
        onEvent(VMEventType.STATEMENT, stackFrame);
    }


    @Override
    public void onSubstatement(StackFrame stackFrame, Location location) {
        onEvent(VMEventType.SUB_STATEMENT, stackFrame);
    }


    @Override
    public void onVariableUpdate(StackFrame stackFrame, String varName, Object value) {
        if (stackFrame != null) {
            // A null frame makes the update a no-op; createVariableInfo here always builds a
            // VariableInfo, so the cast holds.
            stackFrame.onVariableUpdate((VariableInfo) createVariableInfo(varName, value));
        }
    }

    @Override
    public synchronized void registerEntity(EntityInfo entityInfo) {
        entityMap.put(entityInfo.getName(), entityInfo);
    }

    @Override
    public Object createVariableInfo(String variableName, Object variable) {
        return new VariableInfo(variableName, variable);
    }

    @Override
    public synchronized void addListener(VMEventListener vmEventListener, VMEventType threshold) {
        listeners.add(vmEventListener);
        // The most recently added listener's threshold applies to all listeners.
        eventThreshold = threshold;
        // A new listener immediately receives VM_START for the calling thread's current frame, if
        // the threshold lets events through.
        onEvent(VMEventType.VM_START, getCurrentFrame());
    }

    @Override
    public synchronized void removeListener(VMEventListener eventListener) {
        listeners.remove(eventListener);
        if (listeners.size() == 0) {
            eventThreshold = VMEventType.VM_EXIT;
        }
    }

    @Override
    public boolean hasListeners() {
        return listeners.size() > 0;
    }

    private void onEvent(VMEvent event) {
        VMEventListener[] snapshot;
        synchronized (this) {
            // The snapshot is taken under the lock but delivered outside it, so a listener that
            // pauses execution does not hold the VM lock, and listeners can be added or removed
            // during delivery.
            snapshot = listeners.toArray(new VMEventListener[0]);
        }
        if (snapshot.length > 0) {
            for (Object listener : snapshot) {
                VMEventListener vmEventListener = (VMEventListener) listener;
                vmEventListener.onEvent(event);
            }
        }
    }

    @Override
    public ThreadInfo resolveThreadInfo(ThreadInfo threadInfo) {
        return findThreadInfo(threadInfo);
    }

    @Override
    public List<ThreadInfo> getAllThreads() {
        // Uses the same array snapshot as findThreadInfo; threads whose ThreadInfo has been
        // collected are left out.
        Reference<?>[] references = allThreadInfos.toArray(new Reference[0]);
        List<ThreadInfo> threadInfoList = new ArrayList<>();
        for (Reference<?> reference : references) {
            ThreadInfo threadInfo = (ThreadInfo) reference.get();
            if (threadInfo != null) {
                threadInfoList.add(threadInfo);
            }
        }
        return threadInfoList;
    }

    @Override
    public List<StackFrame> getExecutionStack(ThreadInfo threadInfo) {
        List<StackFrame> executionStack = new ArrayList<>();
        StackFrame frame = getCurrentFrame(threadInfo);
        // Follows previous-frame links from the thread's current frame, and the reversal gives
        // root-first order: if A called B and B called C, the result is [A, B, C].
        while (frame != null) {
            executionStack.add(frame);
            frame = frame.getPreviousFrame();
        }
        Collections.reverse(executionStack);
        return executionStack;
    }

    public static VolanteVM getInstance() {
        return instance;
    }
}
