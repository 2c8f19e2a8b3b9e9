package com.ixnodor.transform.util.zip;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

// Class to create a ZIP file
public class Zipper
{
	JarOutputStream zipStream;


	/**
	 * The target file is created or truncated here. close() must be called to finish the archive.
	 */
	public Zipper(String fileName) throws IOException
	{
		FileOutputStream fileStream = new FileOutputStream(fileName);
		zipStream = new JarOutputStream(fileStream);
	}


	/**
	 *	Adds the specified file to the zip file. Returns true if the file was found and was
	 *	added to the zip file. The baseDir parameter specifies the physical directory
	 *	which is used as the root for searching the file. The relFileName specifies the
	 *	relative path of the file from the baseDir. The relFileName also specifies the
	 *	relative path of the ZipEntry.
	 */
	public boolean addFile(String baseDir, String relFileName) throws IOException
	{
		// relFileName is resolved against baseDir on disk. The same relative name, with '/'
		// separators, becomes the entry name, so "sub\\a.txt" is stored as "sub/a.txt".
		File file = new File(baseDir, relFileName);
		if (file.exists())
		{
			FileInputStream fileInput = new FileInputStream(file);

			// Unix style directory separators need to be used before
			// we can add the entry.
			relFileName = relFileName.replace('\\', '/');

			JarEntry entry = new JarEntry(relFileName);
			// The entry keeps the file's last-modified time.
			entry.setTime(file.lastModified());
			zipStream.putNextEntry(entry);
			copyStream(fileInput, zipStream);
			fileInput.close();
			zipStream.closeEntry();
			return true;
		}
		else
			return false;
	}


	void copyStream(InputStream input, OutputStream output)
		throws IOException
	{
		byte[] buff = new byte[4*1024];
		while(true)
		{
			int nBytes = input.read(buff);
			// read returns -1 only at end of stream.
			if(nBytes == -1)
				break;
			output.write(buff, 0, nBytes);
		}
	}


	/**
	 *	Adds the zero or more files matching the specified wild card path. The baseDir
	 *	parameter specifies the physical directory used as the root for searching the file.
	 *	The relFileName parameter specifies the relative path of the file from the baseDir.
	 *	The relFileName also specifies the relative path of the ZipEntry.
	 *	One or more files can be zipped by specifing a "*.ext" wildcard for the last part
	 *	of the path.
	 */
	public boolean addFiles(String baseDir, String relFileName) throws IOException
	{
		File file = new File(baseDir, relFileName);
		String name = file.getName();
		// Only a last path part starting with "*." is a wildcard. "*.class" gives ext ".class",
		// matched as a suffix of each absolute path in that one directory only.
		if (name.startsWith("*."))
		{
			final String ext = name.substring(1);	// include the '.'
			File parent = file.getParentFile();
			if (parent.exists())
			{
				// Get a list of all files matching the specified extension
				File[] files = parent.listFiles(
									new FileFilter()
									{
										public boolean accept(File pathName)
										{
											if (pathName.getAbsolutePath().endsWith(ext))
												return true;
											return false;
										}
									}
									);
				// for each file found, add it.
				for (int i = 0; i < files.length; i++)
				{
					String clsFile = files[i].getAbsolutePath();
					// baseDir must be the exact prefix of the absolute path. With baseDir "/src",
					// "/src/com/A.class" becomes "/com/A.class" and then "com/A.class".
					clsFile = clsFile.substring(baseDir.length());
					if (clsFile.startsWith("/") || clsFile.startsWith("\\"))
						clsFile = clsFile.substring(1);
					addFile(baseDir, clsFile);
				}
				return true;
			}
			return false;
		}
		else
		{
			// add the file specified
			addFile(baseDir, relFileName);
			// Returns true even if addFile found no such file.
			return true;
		}

	}


	/**
	 *	Closes the zip file.
	 */
	public void close()
	{
		try
		{
			zipStream.close();
		}
		catch (IOException e)
		{
		}
	}


	/**
	 * fileName must begin with baseDir, because the prefix is cut by length only.
	 */
	public boolean addFileAbsolute(String baseDir, String fileName) throws IOException
	{
		fileName = fileName.substring(baseDir.length());
		//ensure no leading slash or backslash
		if (fileName.startsWith("/") || fileName.startsWith("\\"))
			fileName = fileName.substring(1);
		return addFile(baseDir, fileName);
	}
}
