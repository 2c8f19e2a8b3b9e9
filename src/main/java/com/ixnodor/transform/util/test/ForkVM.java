/*
 * Starts a separate Java process with the given VM options, classpath, main class and program
 * arguments, then blocks until it exits and returns its exit code. The child's standard output and
 * error are copied to the given streams, each on its own thread. An input stream other than
 * System.in is fed to the child on a daemon thread.
 */
package com.ixnodor.transform.util.test;

import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.JavaEnvUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ForkVM {
	public ForkVM() {
		
	}
	public static int startJVM(List<String> vmParams, List<String> classpathList, String mainClass, List<String> programParams, OutputStream processOut, OutputStream processError, InputStream processIn) throws Exception{
		// Each entry is followed by the path separator, leaving a trailing one. For example,
		// ["a.jar", "lib"] on a ':' system gives "a.jar:lib:".
		StringBuffer classpath = new StringBuffer();
		for(int i=0; i<classpathList.size(); i++){
			String s = classpathList.get(i);
			classpath.append(s).append(File.pathSeparatorChar);
		}
		List<String> allParams = new ArrayList<String>();
		allParams.add(JavaEnvUtils.getJreExecutable("java"));
		allParams.addAll(vmParams);
		allParams.add("-cp");
		allParams.add(classpath.toString());
		allParams.add(mainClass);
		allParams.addAll(programParams);
        ProcessBuilder processBuilder = new ProcessBuilder(allParams);
        // This process's own standard input is handed to the child as it is, so no thread is
        // left reading it once the child ends.
        if (processIn == System.in) {
        	processBuilder.redirectInput(ProcessBuilder.Redirect.INHERIT);
        }

        Process process = processBuilder.start();
        copyStreamInThread(process.getInputStream(), processOut);
        copyStreamInThread(process.getErrorStream(), processError);
        // With a null input, nothing is ever written to the child's standard input pipe.
        if (processIn != null && processIn != System.in) {
        	feedStdinInThread(processIn, process.getOutputStream());
        }
        // Blocks until the child exits; the copy threads are not joined here.
        return process.waitFor();
		
	}
	private static void copyStreamInThread(final InputStream inputStream, final OutputStream processOut) {
		Thread th = new Thread(){
			public void run(){
				try {
					IOUtil.copyStreams(inputStream, processOut, false);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		th.start();
		
	}
	private static void feedStdinInThread(final InputStream source, final OutputStream childIn) {
		Thread th = new Thread(){
			public void run(){
				try {
					IOUtil.copyStreams(source, childIn, false);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						// Closing the child's input marks end of input for the child once the
						// source is exhausted.
						childIn.close();
					} catch (IOException e) {
						// child already gone
					}
				}
			}
		};
		// Daemon so a read still waiting on the source does not keep this JVM running; the output
		// copy threads are not daemons.
		th.setDaemon(true);
		th.start();
	}

}
