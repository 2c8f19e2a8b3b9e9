/*
 * Command-line helper that takes its first argument as a path whose last segment is a glob
 * pattern. It prints the pattern, then lists every file IOUtil finds under the parent directory
 * that matches it, one per line.
 */
package com.ixnodor.transform.io;

import com.ixnodor.transform.util.GlobFilenameFilter;
import com.ixnodor.transform.util.IOUtil;

import java.io.File;
import java.util.List;

public class Dir
{
	private static List getAllFiles(String name)
	{
		File file = new SafeFile(name).getAbsoluteFile();
		String dir = file.getParent();
		String filter = file.getName();
		System.out.println(filter);
		GlobFilenameFilter globFilenameFilter = new GlobFilenameFilter(filter);
		List allFiles = IOUtil.getAllFiles(dir, true, globFilenameFilter);
		return allFiles;
	}

	public static void smain(String[] args)
	{
		// args must hold at least one element or this throws ArrayIndexOutOfBoundsException.
		String name = args[0];
		List allFiles = getAllFiles(name);
		for(int i = 0; i < allFiles.size(); i++){
			String f = (String) allFiles.get(i);
			System.out.println(f);
		}
	}

}
