/*
 * Has the same shape as the wsgen command. execute places the resolved wsimport path first and the
 * queued WSDL locations last in args, runs the process, and then strips both again, so the options
 * and locations can be reused by a later execute.
 */
package com.volante.jar;

import com.ixnodor.transform.util.ExternalExecutableCommand;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the JAX-WS wsimport tool, which generates and compiles the client classes of a web
 * service from its WSDL. The options come from addArg; the WSDL locations given to addFile follow
 * them on the command line. The program is the one given to setCommand, or wsimport of the
 * running JDK.
 */
public class WSImportExecutableCommand extends ExternalExecutableCommand {

    private String program;

    private List files = new ArrayList();

    public void setCommand(String command) {
        program = command;
    }

    public void addFile(String file) {
        files.add(file);
    }

    public int execute() {
        // This count fixes where the locations will start once the program path has been inserted
        // before them.
        int argCount = args.size();
        args.add(0, JarExecutableCommand.toolPath(program, "wsimport"));
        args.addAll(files);
        try {
            return super.execute();
        } finally {
            // The locations occupy index argCount + 1 onward; clearing them before removing index
            // 0 keeps those bounds valid.
            args.subList(argCount + 1, args.size()).clear();
            args.remove(0);
        }
    }
}
