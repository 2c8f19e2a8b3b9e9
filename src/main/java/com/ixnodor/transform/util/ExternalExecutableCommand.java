package com.ixnodor.transform.util;

public class ExternalExecutableCommand extends AbstractExecutableCommand {

    RunProcess rp;

    public int execute() {
        // toArray copies the arguments, so the process gets a fixed snapshot of the list.
        String[] exec = (String[])args.toArray(new String[args.size()]);
        if (showInformativeMessage) {
            getOutputWriter().println(ExecUtil.prepareCommandLineDisplayString(exec));
        }

        // Kept in a field so stop can reach the running process.
        rp = new RunProcess(exec, getOutputWriter(), getErrorWriter(), null);
        rp.setInitialDir(initialDir);

        rp.run();
        int code = rp.getExitCode();
        return code;
    }

    /** Adds the command as an argument of the process to run */
    public void setCommand(String command) {
        super.addArg(command);
    }

    public int getMaxCommandLineLimit() {
        return 32767;
    }

    /** If the getSupportedTaskDisplayer() returns ProgressIndicatorFactory.STOP
     * then this method is called to stop the task.
     * The method may throw a RuntimeException if the task could not be stopped
     */
    public void stop() {
        // Does nothing before the first execute.
        if (rp != null) {
            rp.stop();
        }
    }

}
