package com.ixnodor.transform.util;

import com.ixnodor.transform.security.DefaultEncoder;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;

/**
 * This class runs a specified program by opening a new process.
 *
 */
public class RunProcess implements Runnable {

	static Log log = LogFactory.getLog("com.ixnodor.transform.util");

	private String[] exec;
	private PrintWriter out;
	private PrintWriter err;
	private ProcessListener listener;
	private String initialDir;
	private Process process;
	/**
	 * Stays -100 unless waitFor returns, e.g. when exec fails.
	 */
	int exitCode = -100;

	/**
	 * Create a RunProcess object
	 * 
	 * @param toexec
	 *            The command line to execute
	 * @param out
	 *            Stream where normal output of the program is redirected
	 * @param err
	 *            Stream where error output of the program is redirected
	 * @param listener
	 *            The listener for receiving process start and end events
	 */
	public RunProcess(String toexec, PrintWriter out, PrintWriter err, ProcessListener listener) {
		this(ExecUtil.splitCommandLine(toexec), out, err, listener);
	}

	/**
	 * 
	 * @param exec
	 *            The program to execute followed by its arguments
	 * @param out
	 *            Stream where normal output of the program is redirected
	 * @param err
	 *            Stream where error output of the program is redirected
	 * @param listener
	 *            The listener for receiving process start and end events
	 */
	public RunProcess(String[] exec, PrintWriter out, PrintWriter err, ProcessListener listener) {
		this.exec = exec;
		this.out = out;
		this.err = err;
		this.listener = listener;
	}

	/**
	 * Get the process running the program, or null if it has not been started.
	 */
	public Process getProcess() {
		return process;
	}

	public int getExitCode() {
		return exitCode;
	}

	/**
	 * The working directory to be used by the external process.
	 */
	public void setInitialDir(String initialDir) {
		this.initialDir = initialDir;
	}

	protected boolean isContained(char[] haystack, char c) {
		for (int i = 0; i < haystack.length; i++) {
			if (c == haystack[i]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A null initialDir runs the process in the current directory. A null environment passed to
	 * exec makes the child inherit this process's environment.
	 */
	@Override
	public void run() {
		try {
			Runtime r = Runtime.getRuntime();

			File initDir = null;
			if (initialDir != null) {
				initDir = new File(initialDir);
			}
			process = r.exec(exec, null, initDir);
			if (listener != null) {
				// Fired only after exec succeeds; if starting fails, neither listener event fires
				// and the message goes to err.
				listener.notifyProcessStart();
			}

			InputStream errin = process.getErrorStream();
			InputStream outin = process.getInputStream();

			// Both streams are handed to Streamers started before waitFor; reading them only after
			// the process ends could leave the child blocked on a full pipe.
			Streamer errstream = new Streamer(errin, err);
			Streamer outstream = new Streamer(outin, out);
			outstream.start();
			errstream.start();
			exitCode = process.waitFor();

			// Flushed before notifyProcessEnd so copied output reaches out and err before the
			// listener hears of the end.
			errstream.flush();
			outstream.flush();

			if (listener != null) {
				listener.notifyProcessEnd(exitCode);
			}
		} catch (IOException e) {
			// A failure to start, such as a missing program, reports only the message; other
			// exceptions also print the stack trace.
			err.println("Error executing external program '" + exec[0] + "'." + e.getMessage());
		} catch (Exception e) {
			err.println("Error executing external program '" + exec[0] + "'." + e.getMessage());
			e.printStackTrace(err);
			log.debug("Stack Trace : ", e);
		}
	}

	/**
	 * Encodes every argument in place except index 0, the program itself.
	 */
	private void sanitize() {
		DefaultEncoder defaultEncoder = new DefaultEncoder();
		for(int i=1; i<exec.length; i++) {
			String param = exec[i];
			exec[i] = defaultEncoder.encodeForOS(DefaultEncoder.getOSCodec(), param);
		}

	}

	/**
	 * Does nothing before run has created the process.
	 */
	public void stop() {
		if (process != null) {
			process.destroy();
		}
	}

}
