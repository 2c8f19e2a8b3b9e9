/*
 * Static helpers that query the shared VM for the root stack frames of threads. Root frames are
 * gathered from each live thread that currently has a frame, optionally leaving out the calling
 * thread. The membership checks compare caller-supplied frame lists against those roots.
 */
package com.ixnodor.transform.runtime.vm;

import com.ixnodor.transform.util.ListUtil;
import com.ixnodor.transform.util.OneOfPredicate;

import java.util.ArrayList;
import java.util.List;

public class VolanteVMUtils {

    public static List<StackFrame> getAllRootStackFrames() {
        return getAllRootStackFrames(true);
    }

    public static List<StackFrame> getAllRootStackFrames(boolean excludeCurrentThreadInfo) {
        VolanteVM volanteVM = VolanteVM.getInstance();
        List<ThreadInfo> allThreadInfo = volanteVM.getAllThreads();
        List<StackFrame> rootStackFrameInfo = new ArrayList<>();
        // getThreadInfo registers the calling thread if it had no ThreadInfo yet; the exclusion
        // below compares by identity.
        ThreadInfo currentThreadInfo = volanteVM.getThreadInfo();
        for (ThreadInfo threadInfo : allThreadInfo) {
            if (excludeCurrentThreadInfo && currentThreadInfo == threadInfo) {
                continue;
            }
            StackFrame stackFrame = threadInfo.getStackFrame();
            if (stackFrame != null) {
                rootStackFrameInfo.add(stackFrame.getRootStackFrame());
            }
        }

        return rootStackFrameInfo;
    }

    public static boolean presentInRootStackFrames(List<StackFrame> previousStackFrameList) {
        return ListUtil.contains(previousStackFrameList, new OneOfPredicate(getAllRootStackFrames()));
    }

    public static boolean presentInStackFrames(List<StackFrame> stackFrameList) {
        VolanteVM volanteVM = VolanteVM.getInstance();
        // The calling thread's root frame comes from its ThreadInfo, and contains compares frames
        // with the list's equality.
        StackFrame currentRootStackFrame = volanteVM.getThreadInfo().getRootStackFrame();
        return stackFrameList.contains(currentRootStackFrame);
    }
}
