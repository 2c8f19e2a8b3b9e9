/*
 * Runs one long-lived operating-system shell and drives it by writing command lines to its
 * standard input, while the console reads the shell's output through the ConsoleProcess that start
 * returns. start has to run before execute, setCurrentDirectory or stopProcess do anything,
 * because runShellCommand drops every command while outputStream is null. shellProcess and
 * outputStream are set together in startShell and cleared together in clean, which both start and
 * the inner process's stop call. Command history is kept in one section of the supplied
 * configuration.
 */
package com.ixnodor.transform.swing.console;

import com.ixnodor.transform.util.ExecUtil;
import com.ixnodor.transform.util.IConfiguration;
import com.ixnodor.transform.util.ISection;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SingleProcessShellConsoleController implements ConsoleController {

	/**
	 * Name of the configuration section that getHistory reads and saveHistory rewrites.
	 */
	public static final String														SHELL_CONSOLE_HISTORY	= "ShellConsole-History";

	public static final String														DEFAULT_UNIX_COMMAND	= "/bin/bash";

	IConfiguration config;

	/**
	 * Starts as the JVM working directory; startShell uses it as the shell's working directory and
	 * getPrompt shows it.
	 */
	String															currentDirectory	= System.getProperty("user.dir");

	/**
	 * Chosen per platform by getDefaultCommand: cmd.exe on Windows, otherwise /bin/bash.
	 */
	private String																shellCommand		= getDefaultCommand();

	Process shellProcess;

	/**
	 * Standard input of the running shell; null whenever no shell is running, and runShellCommand
	 * then sends nothing.
	 */
	private OutputStream outputStream;

	protected static Log													log					= LogFactory.getLog(SingleProcessShellConsoleController.class);

	public SingleProcessShellConsoleController(IConfiguration config)
	{
		this.config = config;
	}

	public String getShellCommand()
	{
		return shellCommand;
	}

	public void setShellCommand(String shellCommand)
	{
		this.shellCommand = shellCommand;
	}

	/**
	 * Destroys the current shell if there is one and clears both fields, so later commands are
	 * dropped until start runs again.
	 */
	public void clean()
	{
		if (shellProcess != null)
		{
			shellProcess.destroy();
			outputStream = null;
			shellProcess = null;
		}
	}

	/**
	 * Calls clean first, so a restart never leaves an earlier shell alive; returns null if the
	 * process could not be launched.
	 */
	public ConsoleProcess start()
	{
		clean();
		SingleProcessShellConsoleProcess consoleProcess = startShell();

		return consoleProcess;
	}

	/**
	 * Current directory followed by a fixed suffix, e.g. "/home/x" gives "/home/x?***?".
	 */
	public String getPrompt()
	{
		return currentDirectory + "?***?";
	}

	/**
	 * Unlike setUserDirectory, this also sends a cd to the running shell.
	 */
	public void setCurrentDirectory(String currentDirectory)
	{
		this.currentDirectory = currentDirectory;
		changeDir(currentDirectory);

	}

	/**
	 * The path is wrapped in double quotes so that spaces survive; when it contains a colon, a
	 * second line is sent that is the StringUtils.leftStr result followed by ':'.
	 */
	private void changeDir(String currentDirectory)
	{
		runShellCommand("cd \"" + currentDirectory + "\"");
		if (currentDirectory.indexOf(":") != -1)
		{
			String drive = StringUtils.leftStr(currentDirectory, ":");
			runShellCommand(drive + ":");
		}
	}

	public List getHistory()
	{
		List history = new ArrayList();
		if (config != null)
		{

			ISection sec = config.getSection(SHELL_CONSOLE_HISTORY);
			String keys[] = sec.getValues();
			history.addAll(Arrays.asList(keys));
		}
		return history;

	}

	/**
	 * Clears the section, then writes each entry under "key" plus its index, e.g. [ls, pwd]
	 * becomes key0=ls and key1=pwd; entries must be Strings or the cast throws.
	 */
	public void saveHistory(List history)
	{
		if (config != null)
		{

			ISection sec = config.getSection(SHELL_CONSOLE_HISTORY);
			sec.removeAllKeys();
			for (int i = 0; i < history.size(); i++)
			{
				sec.addKeyValue("key" + i, (String) history.get(i));
			}
		}
	}

	/**
	 * Writes into the shared shell and returns null; the output appears on the streams of the
	 * process returned by start.
	 */
	public ConsoleProcess execute(String command) throws Exception
	{

		runShellCommand(command);
		return null;
	}

	private SingleProcessShellConsoleProcess startShell()
	{
		try
		{
			String execute;
			// On Windows, a command containing "cmd" (in any case) without "/q" gets " /q"
			// appended, e.g. "cmd.exe" becomes "cmd.exe /q", which turns off cmd's echo of typed
			// commands.
			if (ExecUtil.isWindows(true))
			{
				execute = shellCommand;
				String lower = execute.toLowerCase();
				if (lower.indexOf("cmd") != -1)
				{
					if (lower.indexOf("/q") == -1)
					{
						execute = shellCommand + " " + "/q";
					}
				}

			}
			else if (ExecUtil.isLinux() || ExecUtil.isMAC_OSX())
			{
				execute = shellCommand;
			}
			else
			{
				execute = shellCommand;
			}
			// A null environment makes the shell inherit this JVM's environment; if exec fails,
			// the IOException is printed and null is returned with the fields left as clean set
			// them.
			shellProcess = Runtime.getRuntime().exec(execute, null, new File(currentDirectory));
			outputStream = shellProcess.getOutputStream();
			SingleProcessShellConsoleProcess cp = new SingleProcessShellConsoleProcess(shellProcess);
			return cp;

		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Each command is written as bytes in the platform default charset plus one '\n', then flushed
	 * so the shell reads it at once; IOExceptions are printed, not thrown.
	 */
	private void runShellCommand(String command)
	{
		try
		{
			if (outputStream != null)
			{
				log.debug("[Shell Command]" + command);
				outputStream.write(command.getBytes());
				outputStream.write('\n');
				outputStream.flush();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public void exit() throws Exception
	{

	}

	public String getWelcomeText()
	{
		return null;
	}

	public String onHelp(String helpText)
	{
		return null;
	}

	public String getUserDirectory()
	{
		return currentDirectory;
	}

	public void setUserDirectory(String newPath)
	{
		this.currentDirectory = newPath;
	}

	static String getDefaultCommand()
	{
		if (ExecUtil.isWindows(true))
		{
			return "cmd.exe";
		}
		else
		{
			return DEFAULT_UNIX_COMMAND;
		}
	}

	public void stopProcess()
	{
		try
		{
			// Ctrl+C
			if (outputStream != null)
			{
				// Byte 3 travels through the pipe as data, not as an operating-system signal.
				outputStream.write((int) (char) 3);
				outputStream.flush();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Exposes the shell's stdout and stderr to the console; stop calls the outer clean, which
	 * destroys whichever shell the controller currently holds.
	 */
	class SingleProcessShellConsoleProcess implements ConsoleProcess
	{
		InputStream inputStream;

		InputStream errorStream;

		private Process shellProcess;

		public SingleProcessShellConsoleProcess(Process shellProcess)
		{
			this.shellProcess = shellProcess;
			errorStream = shellProcess.getErrorStream();
			inputStream = shellProcess.getInputStream();
		}

		public InputStream getInputStream()
		{
			return inputStream;
		}

		public InputStream getErrorStream()
		{
			return errorStream;
		}

		/**
		 * Returns 0 at once without blocking on the shell.
		 */
		public int waitFor()
		{
			return 0;
		}

		public void stop()
		{
			clean();
		}

	}

}
