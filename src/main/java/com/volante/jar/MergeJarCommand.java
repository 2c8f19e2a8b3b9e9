/*
 * Adapts MergeMain to the executable-command interface: the collected args become MergeMain's
 * command line, and its boolean result is turned into a process-style exit code.
 */
package com.volante.jar;

import com.ixnodor.transform.util.AbstractExecutableCommand;
import com.volante.jar.merge.MergeMain;

/**
 * Runs MergeMain in this JVM with the arguments added to the command ("-o out.jar -appName name
 * -appVersion version in1.jar in2.jar ..."), reporting to the command's writers. The exit code is
 * 0 when the merged jar was written and 1 otherwise.
 */
public class MergeJarCommand extends AbstractExecutableCommand {

    public int execute() {
        String[] cmdLine = (String[]) args.toArray(new String[args.size()]);
        if (showInformativeMessage) {
            showCommandLine(cmdLine);
        }
        // A new MergeMain is made on each call and bound to whichever writers the command holds at
        // that moment.
        boolean merged = new MergeMain(getOutputWriter(), getErrorWriter()).run(cmdLine);
        return merged ? 0 : 1;
    }
}
