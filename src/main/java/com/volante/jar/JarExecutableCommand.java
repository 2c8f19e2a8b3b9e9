/*
 * Wraps the external-process runner so that the tool path sits first in args only while execute
 * runs, which leaves the caller's argument list as it was. toolPath is shared with the wsgen and
 * wsimport commands to resolve a JDK tool's executable.
 */
package com.volante.jar;

import com.ixnodor.transform.util.ExternalExecutableCommand;
import com.ixnodor.transform.util.StringUtils;

import java.io.File;

/**
 * Runs the JDK's jar tool as an external process, in the initial directory, with the arguments
 * added to it ("-cf app.jar -C dir ." and the like). The program is the one given to setCommand;
 * without one, or with the plain name "jar", it is the jar tool of the running JDK.
 */
public class JarExecutableCommand extends ExternalExecutableCommand {

    private String program;

    /**
     * Names the program to run; it is not added to the arguments.
     */
    public void setCommand(String command) {
        program = command;
    }

    public int execute() {
        // Inserting at index 0 and removing in the finally block keeps args reusable; without the
        // removal, a second execute would put the program name in twice.
        args.add(0, toolPath(program, "jar"));
        try {
            return super.execute();
        } finally {
            args.remove(0);
        }
    }

    /**
     * The program to run for a JDK tool: the given command when it names another program, else
     * the tool in the running JDK's bin directory, else the bare tool name for the system path.
     */
    static String toolPath(String command, String tool) {
        // An empty command, the tool's own name, or "Default" in any letter case all fall through
        // to the JDK lookup.
        if (StringUtils.isNotEmpty(command) && !command.equals(tool) && !command.equalsIgnoreCase("Default")) {
            return command;
        }
        // A backslash separator marks Windows, where the executable carries the .exe suffix.
        String exe = File.separatorChar == '\\' ? tool + ".exe" : tool;
        File inJdk = new File(new File(System.getProperty("java.home"), "bin"), exe);
        // When java.home/bin lacks the tool, the bare name is returned so that the operating
        // system's path search finds it.
        return inJdk.isFile() ? inJdk.getAbsolutePath() : tool;
    }
}
