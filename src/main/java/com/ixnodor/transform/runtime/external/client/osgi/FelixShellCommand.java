/*
 * Service object for the generic shell registration: the shell calls vexec with the command's
 * arguments, which go straight to a new Execute's runCommandLine.
 */
package com.ixnodor.transform.runtime.external.client.osgi;

import com.ixnodor.transform.runtime.external.client.execute.Execute;

public class FelixShellCommand implements Runnable
{
	public FelixShellCommand()
	{
		
	}
	public void vexec(String[] args)
	{
		Execute execute=new Execute();
		execute.runCommandLine(args);
	}
	
	@Override
	public void run()
	{
		System.out.println("Executing ....c");
	}
	
}
