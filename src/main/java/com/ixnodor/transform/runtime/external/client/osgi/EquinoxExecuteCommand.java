/*
 * Exposes vexec in the Equinox console, where a CommandProvider's underscore-prefixed methods
 * become commands: _vexec gathers every remaining console argument and hands the array to a new
 * Execute instance's runCommandLine.
 */
package com.ixnodor.transform.runtime.external.client.osgi;

import com.ixnodor.transform.runtime.external.client.execute.Execute;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.osgi.framework.console.CommandInterpreter;
import org.eclipse.osgi.framework.console.CommandProvider;

public class EquinoxExecuteCommand implements CommandProvider
{
	static Log log = LogFactory.getLog(EquinoxExecuteCommand.class);
	public EquinoxExecuteCommand()
	{
		
	}
	
	/**
	 * Arguments are read until nextArgument returns null. Any exception from Execute is logged and
	 * not rethrown, so the console sees no failure.
	 */
	public void _vexec(CommandInterpreter ci)
	{
		List args=new ArrayList();
		String s;
		while ((s = ci.nextArgument()) != null)
		{
			args.add(s);
		}
		String[] strings=(String[])args.toArray(new String[args.size()]);
		try
		{
			Execute execute=new Execute();
			execute.runCommandLine(strings);
		}
		catch (Exception e)
		{
		    log.error(e.getMessage(),e);
		}
	}
		  
	public String getHelp()
	{
		return "vexec- Utility to execute deployed cartridges\n";
	}
}
