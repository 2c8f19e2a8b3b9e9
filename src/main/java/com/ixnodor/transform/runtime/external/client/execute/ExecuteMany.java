package com.ixnodor.transform.runtime.external.client.execute;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Runs the command line again for each line read from standard input.
 */
public class ExecuteMany {

    /**
     * Runs the executions.
     * @param args execution arguments
     * @throws IOException if an error occurs.
     */
    public static void main(String[] args) throws IOException {
        // Runs once at start, then once more for each line read from standard input, ignoring what
        // the line says. The same Execute and args are reused, and the loop ends at end of input.
        BufferedReader inputStream = new BufferedReader(new InputStreamReader(System.in));

        Execute execute = new Execute();

        execute.runCommandLine(args);
        boolean stop = false;
        while (!stop) {
            if (inputStream.readLine() == null) {
                stop = true;
            } else {
                execute.runCommandLine(args);
            }

        }
    }
}
