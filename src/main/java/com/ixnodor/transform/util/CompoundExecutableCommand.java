/*
 * Runs a list of child commands in the order they were added, forwarding each call to every child.
 * The execute variants stop at the first non-zero code and return it, while run ignores results.
 * isExecuting reports true if any child is running, and stop is sent to all children.
 */
package com.ixnodor.transform.util;

import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class CompoundExecutableCommand implements ExecutableCommand {

	/**
	 * Holds ExecutableCommand instances as raw objects; each loop casts them back.
	 */
	List commands = new ArrayList();
	public static Log log = LogFactory.getLog("com.ixnodor.transform.util");
	
	public CompoundExecutableCommand() {
		super();
	}

	/**
	 * Only children already in the list receive the writer, so a command added afterwards keeps
	 * its own writers.
	 */
	public void setOutputWriter(PrintWriter out) {
		for(Object object : commands) {
			ExecutableCommand command = (ExecutableCommand)object;
			command.setOutputWriter(out);
		}
	}

	public void setErrorWriter(PrintWriter err) {
		for(Object object : commands) {
			ExecutableCommand command = (ExecutableCommand)object;
			command.setErrorWriter(err);
		}		
	}

	/**
	 * Later commands never run once one returns non-zero; an empty list yields 0.
	 */
	public int execute(PrintWriter out, PrintWriter err) {
		int ret=0;
		for(Object object : commands) {
			ExecutableCommand command = (ExecutableCommand)object;
			ret = command.execute(out, err);
			if(ret!=0){
				return ret;
			}
		}
		return ret;
	}

	public int execute(MessageListener listener) {
		int ret=0;
		for(Object object : commands) {
			ExecutableCommand command = (ExecutableCommand)object;
			ret = command.execute(listener);
			if(ret!=0){
				return ret;
			}
		}
		return ret;
	}

	public int execute() {
		int ret=0;
		for(Object object : commands) {
			ExecutableCommand command = (ExecutableCommand)object;
			ret = command.execute();
			if(ret!=0){
				return ret;
			}
		}
		return ret;
	}

	/**
	 * Child results are discarded and the method always returns null.
	 */
	public Object run(TaskDisplayer taskListener) {
		for(Object object : commands) {
			ExecutableCommand command = (ExecutableCommand)object;
			command.run(taskListener);
		}
		return null;
	}

	public boolean isExecuting() {
		for(Object object : commands) {
			ExecutableCommand command = (ExecutableCommand)object;
			if(command.isExecuting())
				return true;
		}
		return false;
	}

	public void stop() {
		for(Object object : commands) {
			ExecutableCommand command = (ExecutableCommand)object;
			command.stop();
		}
	}

	public void add(ExecutableCommand command){
		commands.add(command);
	}

}
