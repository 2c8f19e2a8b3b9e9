/*
 * Runs a list of ExecutableCommand objects in the order they were added and presents them as a
 * single command. The three execute variants stop at the first command that returns nonzero and
 * return that code, or 0 when all succeed or the list is empty. run calls every command and
 * returns null. The writer setters and stop are passed to each command present at the time of the
 * call, so a command added later does not get writers set earlier.
 */
package com.ixnodor.transform.util;

import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * {@code CompoundExecutableCommand} executes multiple commands sequentially.
 */
public class CompoundExecutableCommand implements ExecutableCommand {
    static public Log log = LogFactory.getLog("com.ixnodor.transform.util");

    /**
     * Filled only through add, so each loop can cast its entries to ExecutableCommand.
     */
    List commands = new ArrayList();

    public CompoundExecutableCommand() {
    }

    public void setOutputWriter(final PrintWriter out) {
        for (int i = 0; i < commands.size(); i++) {
            ExecutableCommand executableCommand = (ExecutableCommand) commands.get(i);
            executableCommand.setOutputWriter(out);
        }
    }

    public void setErrorWriter(final PrintWriter err) {
        for (int i = 0; i < commands.size(); i++) {
            ExecutableCommand executableCommand = (ExecutableCommand) commands.get(i);
            executableCommand.setErrorWriter(err);
        }
    }

    /**
     * Example: commands returning 0, 3 and 0 yield 3, and the third command never runs.
     */
    public int execute(final PrintWriter out, final PrintWriter err) {
        int ret = 0;
        for (int i = 0; i < commands.size(); i++) {
            ExecutableCommand executableCommand = (ExecutableCommand) commands.get(i);
            ret = executableCommand.execute(out, err);
            if (ret != 0) {
                break;
            }
        }
        return ret;
    }

    public int execute(final MessageListener listener) {
        int ret = 0;
        for (int i = 0; i < commands.size(); i++) {
            ExecutableCommand executableCommand = (ExecutableCommand) commands.get(i);
            ret = executableCommand.execute(listener);
            if (ret != 0) {
                break;
            }
        }
        return ret;
    }

    public int execute() {
        int ret = 0;
        for (int i = 0; i < commands.size(); i++) {
            ExecutableCommand executableCommand = (ExecutableCommand) commands.get(i);
            ret = executableCommand.execute();
            if (ret != 0) {
                break;
            }
        }
        return ret;
    }

    /**
     * Each command's result is discarded, and no result stops the loop.
     */
    public Object run(final TaskDisplayer taskListener) {
        for (int i = 0; i < commands.size(); i++) {
            ExecutableCommand executableCommand = (ExecutableCommand) commands.get(i);
            executableCommand.run(taskListener);
        }
        return null;
    }

    /**
     * True if any command reports that it is still executing, false for an empty list.
     */
    public boolean isExecuting() {
        for (int i = 0; i < commands.size(); i++) {
            ExecutableCommand executableCommand = (ExecutableCommand) commands.get(i);
            if (executableCommand.isExecuting()) {
                return true;
            }
        }
        return false;
    }

    public void stop() {
        for (int i = 0; i < commands.size(); i++) {
            ExecutableCommand executableCommand = (ExecutableCommand) commands.get(i);
            executableCommand.stop();
        }
    }

    public void add(final ExecutableCommand command) {
        this.commands.add(command);
    }
}
