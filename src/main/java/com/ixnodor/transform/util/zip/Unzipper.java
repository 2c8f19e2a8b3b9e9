package com.ixnodor.transform.util.zip;

import com.ixnodor.transform.util.io.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

//Decompresses a zip file
public class Unzipper
{
	JarFile zip;
	String zipFileName;
	String extractDir = ".";

	public Unzipper(String fileName) throws IOException
	{
		zip = new JarFile(fileName);
		zipFileName = fileName;
	}

	public void setExtractDirectory(String dir)
	{
		extractDir = dir;
	}

    // Extracts the contents of the zip file to the directory
    // specified using setExtractDirectory().

	public boolean extractAll() throws IOException
	{
		// Directory entries are skipped. extractFile creates each file's parent directories
		// itself, so empty directories in the archive are not recreated.
		Enumeration entries = zip.entries();
		while  (entries.hasMoreElements())
		{
			JarEntry entry = (JarEntry) entries.nextElement();
			if (!entry.isDirectory())
				extractFile(entry.getName());
		}
		// Always returns true, even when extractFile returns false for an entry.
		return true;
	}

	// extracts the specified file from the zip file
	public boolean extractFile(String relFileName) throws IOException
	{
		// Backslash separators need to be converted to the
		// forward slashes used by zip entries before we can extract the file
		relFileName = relFileName.replace('\\', '/');

		// get the zip file entry corrsponding to the relative file name
		ZipEntry zipEntry = zip.getEntry(relFileName);
		if (zipEntry != null)
		{
			System.err.println(zipEntry);
			File file = new File(extractDir,
							zipEntry.getName().replace('/', File.separatorChar));
			// An entry whose name resolves outside extractDir, for example through "..", is not
			// written and gives false.
			if (!isInsideExtractDir(file))
				return false;
			InputStream input = zip.getInputStream(zipEntry);
			if (makeDir(file.getParentFile()))
			{
				FileOutputStream output = new FileOutputStream(file);
				copyStreams(input, output);
				input.close();
				output.close();
				return true;
			}
		}
		return false;
	}

	// checks that the file resolves to a location below the extract directory
	private boolean isInsideExtractDir(File file) throws IOException
	{
		String base = new File(extractDir, "").getCanonicalPath();
		// The trailing separator stops a sibling from matching: base "/out" becomes "/out/", so
		// "/out2/a" fails the prefix test.
		if (!base.endsWith(File.separator))
			base = base + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	void copyStreams(InputStream input, OutputStream output)throws IOException
	{
		int bufSize = 1024;
		byte[] buf = new byte[bufSize];

		int numRead = input.read(buf, 0, bufSize);
		// The loop ends when read returns -1 at end of stream, and also when it returns 0.
		while(numRead > 0)
		{
			output.write(buf, 0, numRead);
			numRead = input.read(buf, 0, bufSize);
		}
	}

	public void close()
	{
		try {
				zip.close();
			}
		catch (IOException e)
		{
		}
	}


	/**
	 * Returns true when the directory already exists or FileUtil.mkdirs creates it.
	 */
	boolean makeDir(File dir)
	{
		if (dir.exists())
		{
			return true;
		}
		if (FileUtil.mkdirs(dir))	// make all directories and subdirectories
			return true;

		return false;
	}
}
