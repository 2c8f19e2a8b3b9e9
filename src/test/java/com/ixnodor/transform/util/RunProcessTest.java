/*
 * Runs a shell command through RunProcess, with writers for its output and error streams and a
 * listener for its start and end. It then checks the order of events, the copied text and the exit
 * code.
 */
package com.ixnodor.transform.util;

import static org.junit.Assert.assertEquals;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

public class RunProcessTest {

    /**
     * The output and error streams of the program are copied in full before the listener hears
     * of its end, with the exit code.
     */
    @Test
    public void runCopiesBothStreamsThenReportsTheExitCode() {
        final StringWriter out = new StringWriter();
        StringWriter err = new StringWriter();
        final StringBuilder events = new StringBuilder();
        // The command interleaves standard output and error lines and exits with 3, so each stream
        // and the exit code can be told apart.
        RunProcess proc = new RunProcess(new String[] { "sh", "-c", "echo line1; echo oops 1>&2; echo line2; exit 3" },
                new PrintWriter(out), new PrintWriter(err), new ProcessListener() {
                    public void notifyProcessStart() {
                        events.append("start ");
                    }

                    public void notifyProcessEnd(int exitCode) {
                        // out is read inside notifyProcessEnd, so the recorded text shows that all
                        // output was copied before the end was reported. Newlines become | to keep
                        // the event log on one line.
                        events.append("end ").append(exitCode).append(' ').append(out.toString().trim().replace('\n', '|'));
                    }
                });
        // The assertions right after run rely on it returning only once the process has ended and
        // the listener has been called.
        proc.run();
        assertEquals("start end 3 line1|line2", events.toString());
        assertEquals("oops", err.toString().trim());
        assertEquals(3, proc.getExitCode());
    }
}
