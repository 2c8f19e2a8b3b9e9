/*
 * Rewrites files in place from one character encoding to another. main expands each path argument
 * into a file list. For each file, convert decodes it with the source encoding and writes it to a
 * sibling file ending in .encoded. The original is then deleted and the sibling renamed to take
 * its place.
 */
package com.ixnodor.transform.util;

import com.ixnodor.transform.io.SafeFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ConvertEncoding {

	/**
	 * convert-encoding ISO-8859-1 CP1047 osfile
	 * @param args
	 */
	public static void main(String[] args) {
		// At least the two encoding names and one path are needed; otherwise usage is printed and
		// no file is touched.
		if (args.length < 3)
		{
			System.out.println("Syntax : convert-encoding srcEncoding destEncoding srcFile or folder .... ");
			System.out.println("Example: convert-encoding ISO-8859-1 CP1047 testFolder");
			return;
		}
		
		String srcEncoding = args[0];
		String destEncoding = args[1];

		List files = new ArrayList();
		for(int i=2; i < args.length; i++)
		{
			String fileName = args[i];
			if (new File(fileName).isDirectory())
			{
				List allFiles = IOUtil.getAllFiles(fileName, true);
				files.addAll(allFiles);
			}
			else
			{
				// A non-directory argument is used as a glob: its parent folder is searched with
				// the last name part as the pattern.
				File file = new File(fileName).getAbsoluteFile();
				String dir = file.getParent();
				String filter = file.getName();
				GlobFilenameFilter globFilenameFilter = new GlobFilenameFilter(filter);
				List allFiles = IOUtil.getAllFiles(dir, true, globFilenameFilter);
				files.addAll(allFiles);
			}
		}
		
		for (Iterator fileitr = files.iterator(); fileitr.hasNext(); )
		{
			String arg = (String) fileitr.next();
			
			String destFile = arg + ".encoded";
			String srcFile = arg; 

			// An IOException is printed and the loop moves on to the next file. Delete and rename
			// are skipped, so that original is left as it was.
			try
			{
				convert(srcEncoding, destEncoding, srcFile, destFile);
				// replace the file
				File file = new File(srcFile);
				file.delete();
				new File(destFile ).renameTo(file);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			
		}
	}

	private static void convert(String srcEncoding, String destEncoding, String srcFile, String destFile)
			throws IOException, UnsupportedEncodingException
	{
		SafeFile.doFileCheck(srcFile);
		SafeFile.doFileCheck(destFile);
		
		// Text is copied in chunks of up to 2048 chars, decoded with srcEncoding and written with
		// destEncoding.
		char cbuf[] = new char[2048];
		Reader is = new InputStreamReader(new FileInputStream(srcFile), srcEncoding);
		try (Writer os = new OutputStreamWriter(new FileOutputStream(destFile), destEncoding))
		{
			int nread = 0;

			while ((nread = is.read(cbuf)) != -1)
			{
				os.write(cbuf, 0, nread);
			}
		}
		finally
		{
			if (is != null)
			{
				is.close();
			}
		}
	}

}
