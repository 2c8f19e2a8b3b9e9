/*
 * Runs the accumulated arguments as an external process through RunProcess, optionally echoing the
 * quoted command line to the output writer first, and returns the process exit code.
 */
package com.ixnodor.transform.util;

public class ExternalExecutableCommand extends AbstractExecutableCommand {
    RunProcess rp;

    public int execute() {
        String[] exec = (String[]) args.toArray(new String[args.size()]);
        if (showInformativeMessage) {
            getOutputWriter().println(ExecUtil.prepareCommandLineDisplayString(exec));
        }
        rp = new RunProcess(exec, getOutputWriter(), getErrorWriter(), null);
        rp.setInitialDir(initialDir);
        rp.run();
        int code = rp.getExitCode();
        return code;
    }

    public void setCommand(String command) {
        super.addArg(command);
    }
    public int getMaxCommandLineLimit() {
        return 32767;
    }

    public void stop() {
        // stop does nothing until execute has created a RunProcess.
        if (rp != null) {
            rp.stop();
        }
    }
}
