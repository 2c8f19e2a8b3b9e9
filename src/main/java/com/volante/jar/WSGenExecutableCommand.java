/*
 * execute puts the resolved wsgen path at the front of args and the queued files at the end, runs
 * the process, and then restores args to the caller's options alone. A later execute therefore
 * repeats the same command line, because the files stay queued in their own list.
 */
package com.volante.jar;

import com.ixnodor.transform.util.ExternalExecutableCommand;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the JAX-WS wsgen tool, which writes the portable artifacts of a web service endpoint
 * class. The options come from addArg; the endpoint classes given to addFile follow them on the
 * command line. The program is the one given to setCommand, or wsgen of the running JDK.
 */
public class WSGenExecutableCommand extends ExternalExecutableCommand {

    private String program;

    private List files = new ArrayList();

    public void setCommand(String command) {
        program = command;
    }

    public void addFile(String file) {
        files.add(file);
    }

    public int execute() {
        // The count of options alone marks where the appended files will begin.
        int argCount = args.size();
        args.add(0, JarExecutableCommand.toolPath(program, "wsgen"));
        args.addAll(files);
        try {
            return super.execute();
        } finally {
            // After the insertion at index 0, the files start at argCount + 1. They are cleared
            // before index 0 is removed, because removing index 0 first would shift them out of
            // the computed range.
            args.subList(argCount + 1, args.size()).clear();
            args.remove(0);
        }
    }
}
