package com.ixnodor.transform.util;

import com.ixnodor.transform.io.SafeFile;
import com.ixnodor.transform.lang.DoubleUtils;
import com.ixnodor.transform.util.io.FileUtil;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * General file utilities.
 */
public class IOUtil {
	public static final int OneK = 1024;
	public static final String LINE_SEPARATOR = System
			.getProperty("line.separator");
	private static Log log = LogFactory.getLog(IOUtil.class);

	/**
	 * Deletes all directories within root directory that match the name.
	 * @param dir root directory
	 * @param name name of directories to delete
	 * @param recursive delete subdirectories?
	 */
	public static void delDir(File dir, String name, boolean recursive) {
		// listFiles returns null for a non-directory or an unreadable one, so the loop then does
		// nothing.
		File[] files = dir.listFiles();
		for (int i = 0; (files != null) && (i < files.length); i++) {
			File file = files[i];
			if (file.isDirectory() && file.getName().equals(name)) {
				delDir(file);
			}
			// This also runs for a directory that was just deleted. Its listFiles then returns
			// null and the recursion ends at once.
			if (file.isDirectory() && recursive && !java.nio.file.Files.isSymbolicLink(file.toPath())) {
				delDir(file, name, recursive);
			}
		}
	}

	/**
	 * Deletes the children of the specified file.
	 * @param file file
	 */
	public static void delChildren(File file) {
		// Only the children are deleted. The given directory itself remains.
		File[] files = file.listFiles();

		if (files != null) {
			for (File child : files) {
				delDir(child);
			}
		}
	}

	/**
	 * Deletes the directory and all files within it. If input is a file will
	 * attempt to deletes the file itself.
	 * @param file input file or directory to delete
	 * @return true if all files can be deleted, false otherwise
	 */
	public static boolean delDir(File file) {
		boolean allDeleted = true;

		// Children are removed first because a directory can be deleted only once it is empty. A
		// failed child does not stop the remaining deletions. A symbolic link is deleted itself,
		// never what it points to.
		if (file.isDirectory() && !java.nio.file.Files.isSymbolicLink(file.toPath())) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File child : files) {
					if (!delDir(child)) {
						allDeleted = false;
					}
				}
			}
		}

		// This runs for plain files too, so passing a file deletes just that file.
		if (!file.delete()) {
			allDeleted = false;
		}

		return allDeleted;
	}

	/**
	 * Add a file that gets deleted when the VM exits.
	 * @param subDir file to delete
	 */
	public static void deleteOnExit(File subDir) {
		DeleteOnExitHook.add(subDir.getAbsolutePath());
	}

	/**
	 * Add a file that gets deleted when the VM exits.
	 * @param subDir file name to delete
	 */
	public static void deleteOnExit(String subDir) {
		DeleteOnExitHook.add(subDir);
	}

	/**
	 * Copies the input file into dest file by using the streams provided by the operating system.
	 * 
	 * @param src
	 *            Input file
	 * @param dest
	 *            Output file
	 * @return true if copy is successful, false otherwise
	 */
	public static boolean copyFile(String src, String dest) {
		try {
			// Opening the output would truncate a file before it is read, so copying a name onto
			// itself is refused. Only identical strings are detected here.
			if (src.equals(dest)) {
				return false;
			}
			SafeFile.doFileCheck(src);
			try(FileInputStream inFile = new FileInputStream(new SafeFile(src));){
				byte[] buffer = new byte[OneK * 16];
				// The output is opened after the input, so a missing source leaves the destination
				// untouched. The buffer is 16 * 1024 = 16384 bytes.
				try(FileOutputStream outFile = new FileOutputStream(new SafeFile(dest))) {
					int read = -1;
					while ((read = inFile.read(buffer)) != -1) {
						outFile.write(buffer, 0, read);
					}
				}
			}
		} catch (IOException e) {
			return false;
		}

		// The timestamp and permission steps run only after the streams are closed and the copy
		// succeeded. The copy keeps the source's modification time.
		File file = new SafeFile(dest);
		file.setLastModified(new SafeFile(src).lastModified());
		FileUtil.elevateFileUserPermission(file);
		return true;
	}

	/**
	 * Copies the file name to the destination folder path provided.
	 * 
	 * @param src
	 *            input file name
	 * @param destDir
	 *            destination path
	 * @return true if copy is successful, false otherwise
	 */
	public static boolean copyFileToDir(String src, String destDir) {
		return copyFileToDir(src, destDir, null);
	}

	/**
	 * Copies the file name to the specified destination.
	 * @param src source file name
	 * @param destDir destination file name
	 * @param filesCreated If not null, then the name of the copied file that was created/overwritten is added.
	 * @return Returns true if the copy was successful. False otherwise.
	 */
	public static boolean copyFileToDir(String src, String destDir,
			List filesCreated) {
		return copyFileToDir(src, destDir, false, filesCreated);
	}

	/**
	 * Copies the file name to the specified destination.
	 * @param src source file name
	 * @param destDir destination file name
	 * @param filesCreated If not null, then the name of the copied file that was created/overwritten is added.
	 * @param failedCopy If specified, then the name of the files that could not be copied are added to the list.
	 * @return Returns true if the copy was successful. False otherwise.
	 */
	public static boolean copyFileToDir(String src, String destDir,
			List filesCreated, List failedCopy) {
		return copyFileToDir(src, destDir, false, filesCreated, failedCopy);
	}

	/**
	 * Copies the file name to the specified destination, creating the directory
	 * if required.
	 * @param src source file name
	 * @param destDir destination file name
	 * @param createDir If set to true then creates the destination directory as required.
	 * @return Returns true if the copy was successful. False otherwise.
	 */
	public static boolean copyFileToDir(String src, String destDir,
			boolean createDir) {
		return copyFileToDir(src, destDir, createDir, null);
	}

	/**
	 * Copies the file name to the specified destination, creating the directory
	 * if required.
	 * @param src source file name
	 * @param destDir destination file name
	 * @param createDir If set to true then creates the destination directory as required.
	 * @param filesCreated If not null then the name of the copied file that was created/overwritten is added.
	 * @return Returns true if the copy was successful. False otherwise.
	 */
	public static boolean copyFileToDir(String src, String destDir,
			boolean createDir, List filesCreated) {
		// A throwaway list is passed, so failures are not reported through this overload.
		return copyFileToDir(src, destDir, createDir, filesCreated,
				new ArrayList());
	}
	
	/**
	 * Copies the file name to the specified destination, creating the directory
	 * if required.
	 * @param src source file name
	 * @param destDir destination file name
	 * @param createDir If set to true then creates the destination directory as required.
	 * @param filesCreated If not null then the name of the copied file that was created/overwritten is added.
	 * @param failedCopy If specified, then the name of the files that could not be copied are added to the list.
	 * @return Returns true if the copy was successful. False otherwise.
	 */
	public static boolean copyFileToDir(String src, String destDir,
			boolean createDir, List filesCreated, List failedCopy) {
		// The copy keeps the source's file name inside destDir.
		String name = new File(src).getName();
		if (createDir && !(new File(destDir)).exists()) {
			FileUtil.mkdirs(new File(destDir));
			// destDir is recorded only when it was missing and createDir is true.
			if (filesCreated != null) {
				filesCreated.add(destDir);
			}
		}
		File destFile = new File(destDir, name);
		boolean copied = IOUtil.copyFile(src, destFile.getPath());
		if (copied) {
			if (filesCreated != null) {
				filesCreated.add(destFile.getPath());
			}
		} else {
			if (failedCopy != null) {
				failedCopy.add(destFile.getPath());
			}
		}
		return copied;
	}

	/**
	 * This method creates a temporary directory on windows or unix environment.
	 * The temp directory is at the following location System.getProperty("java.io.tmpdir").
	 * @param prefix is the first substring of the temp folder/directory name
	 * @return a directory created in temp location
	 * @throws IOException in case the directory can not be created.
	 */
	public static File createTempDirectory(String prefix) throws IOException {
		final File temp;

		// A unique file name is reserved first, then deleted and recreated as a directory under
		// the same name. The current time in milliseconds is the suffix.
		temp = File.createTempFile(prefix, Long.toString(System
				.currentTimeMillis()));

		if (!(temp.delete())) {
			throw new IOException("Could not delete temp file: "
					+ temp.getAbsolutePath());
		}

		if (!(FileUtil.mkdir(temp))) {
			throw new IOException("Could not create temp directory: "
					+ temp.getAbsolutePath());
		}

		return temp;
	}

	/**
	 * This method will generate a temporary directory under temporary directory
	 * of the application.
	 * 
	 * @param prefix
	 *            directory prefix
	 * @return temporary directory file
	 * @throws IOException
	 *             if proper directory is not found
	 * 
	 */
	public static File createTempDir(String prefix) throws IOException {
		String tempDir = ApplicationUtils.getTempDir();
		return createTempDir(prefix, tempDir);
	}
	
	/**
	 * This method will generate a temporary directory under the given
	 * temporary directory.
	 * 
	 * @param prefix
	 *            directory prefix
	 * @param tempDir
	 *            directory under which the new directory is created
	 * @return temporary directory file
	 * @throws IOException
	 *             if proper directory is not found
	 * 
	 */
	public static File createTempDir(String prefix, String tempDir) throws IOException {
		// Each failed attempt moves to the next counter value. The exception comes on the 102nd
		// failure, when it reaches 101.
		int it = 0;
		while (true) {
			File f = generateFile(prefix, tempDir);

			if (checkAndCreateDir(f.getPath())) {
				return f;
			}
			if (it > 100) {
				throw new IOException("Unable to create temporary folder under "
						+ tempDir + "\\" + f.getName());
			}
			it++;
		}
	}

	static volatile int counter = -1;

	/**
	 * Returns the temp folder file based on the prefix and folder provided.
	 * 
	 * @param prefix
	 *            folder prefix
	 * @param dir
	 *            sub-directory folder
	 * @return temp folder file
	 */
	public static File generateFile(String prefix, String dir) {
		// The counter is seeded once with a random value from 0 to 65535 and incremented before
		// each use. A seed of 4000 makes the first name prefix + "4001".
		if (counter == -1) {
			counter = (new SecureRandom()).nextInt() & 0xffff;
		}

		counter++;

		return new SafeFile(dir, prefix + Integer.toString(counter));
	}

	/**
	 * Returns true if the file exists.
	 */
	public static boolean exists(String fileName) {
		// Any exception, not only an IOException, is reported as false.
		try {
			return (new SafeFile(fileName)).exists();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Returns true if the path is not absolute.
	 */
	public static boolean isRelative(String path) {
		return !(new SafeFile(path)).isAbsolute();
	}
	
	/**
	 * Returns true if the pathname specifies a file.
	 */
	public static boolean isFile(String fileName) {
		try {
			return (new SafeFile(fileName)).isFile();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Returns true if the directory exists.
	 */
	public static boolean isDirectory(String dirName) {
		try {
			return (new SafeFile(dirName)).isDirectory();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Creates the directory in case it does not exist.
	 * 
	 * @param fileName :
	 *            directory to be created
	 * @return true if the directory was created, false if it already existed
	 *            or could not be made
	 * @throws IOException
	 *             when directory could not be created.
	 */
	private static boolean checkAndCreateDir(String fileName) throws IOException {
		File dir = new SafeFile(fileName);

		// An existing directory counts as a failure, so createTempDir moves on to a fresh name
		// instead of reusing a folder.
		if (dir.exists()) {
			return false;
		}

		boolean mkdir = FileUtil.mkdir(dir);
		// When mkdir fails but the directory now exists, it is still reported as created.
		return mkdir || dir.exists();
	}

	/**
	 * Returns the names of all subdirectories in a given directory
	 * 
	 * @param file
	 *            directory object
	 * @return list of files in directory of type "file"
	 */
	public static File[] getSubDirectories(File file) {
		File[] files = file.listFiles(new FileFilter() {
			public boolean accept(File pathname) {
				return pathname.isDirectory();
			}
		});
		return files;
	}


	/**
	 * Copy files from source directory to destination directory.
	 * @param srcDir
	 *            source directory
	 * @param destDir
	 *            destination directory
	 * @param includeSub
	 *            set to true if the files from the subdirectories have to be
	 *            copied. False will only copy files in the specified directory.
	 * 
	 */
	public static void copyFiles(File srcDir, File destDir, boolean includeSub) {
		copyFiles(srcDir, destDir, includeSub, null);
	}

	/**
	 * Copy files from source directory to destination directory.
	 * @param srcDir
	 *            source directory
	 * @param destDir
	 *            destination directory
	 * @param includeSub
	 *            set to true if the files from the subdirectories have to be
	 *            copied. False will only copy files in the specified directory.
	 * @param filesCreated If specified, then the name of the files that were created will be added to this list.
	 * 
	 */
	public static void copyFiles(File srcDir, File destDir, boolean includeSub,
			List filesCreated) {
		FileFilter noOp = new FileFilter() {
			public boolean accept(File pathname) {
				return true;
			}
		};
		copyFiles(srcDir, destDir, noOp, includeSub, filesCreated);
	}

	/**
	 * Copy files from source directory to destination directory.
	 * @param srcDir
	 *            source directory
	 * @param destDir
	 *            destination directory
	 * @param includeSub
	 *            set to true if the files from the subdirectories have to be
	 *            copied. False will only copy files in the specified directory.
	 * @param filesCreated If specified, then the name of the files that were created will be added to this list.
	 * @param failedCopy If specified, then the name of the files that could not be copied are added to the list.
	 * 
	 */
	public static void copyFiles(File srcDir, File destDir, boolean includeSub,
			List filesCreated, List failedCopy) {
		FileFilter noOp = new FileFilter() {
			public boolean accept(File pathname) {
				return true;
			}
		};
		copyFiles(srcDir, destDir, noOp, includeSub, filesCreated, failedCopy);
	}
	
	/**
	 * Copy files from source directory to destination directory.
	 * @param srcDir
	 *            source directory
	 * @param destDir
	 *            destination directory
	 * @param filter
	 *            input filter
	 * @param includeSub
	 *            set to true if the files from the subdirectories have to be
	 *            copied. False will only copy files in the specified directory.
	 * 
	 */
	public static void copyFiles(File srcDir, File destDir, FileFilter filter,
			boolean includeSub) {
		copyFiles(srcDir, destDir, filter, includeSub, null);
	}

	/**
	 * Copy files from source directory to destination directory.
	 * @param srcDir
	 *            source directory
	 * @param destDir
	 *            destination directory
	 * @param filter
	 *            input filter
	 * @param includeSub
	 *            set to true if the files from the subdirectories have to be
	 *            copied. False will only copy files in the specified directory.
	 * @param filesCreated If specified, then the name of the files that were created will be added to this list.
	 * 
	 */
	public static void copyFiles(File srcDir, File destDir, FileFilter filter,
			boolean includeSub, List filesCreated) {
		copyFiles(srcDir, destDir, filter, includeSub, filesCreated,
				new ArrayList());
	}

	/**
	 * Copy files from source directory to destination directory.
	 * @param srcDir
	 *            source directory
	 * @param destDir
	 *            destination directory
	 * @param filter
	 *            input filter
	 * @param includeSub
	 *            set to true if the files from the subdirectories have to be
	 *            copied. False will only copy files in the specified directory.
	 * @param filesCreated If specified, then the name of the files that were created will be added to this list.
	 * @param failedCopy If specified, then the name of the files that could not be copied are added to the list.
	 * 
	 */
	public static void copyFiles(File srcDir, File destDir, FileFilter filter,
			boolean includeSub, List filesCreated, List failedCopy) {
		// Directories bypass the filter, which applies only to files. When includeSub is false,
		// subdirectories are skipped entirely.
		File[] files = srcDir.listFiles();
		for (int i = 0; (files != null) && (i < files.length); i++) {
			File file = files[i];
			if (file.isDirectory()) {
				if (includeSub) {
					File subDir = new File(destDir, file.getName());
					// A subdirectory is created and recorded even if no file in it passes the
					// filter. An existing one is not recorded.
					if (!subDir.exists()) {
						FileUtil.mkdir(subDir);
						if (filesCreated != null) {
							filesCreated.add(subDir.getAbsolutePath());
						}
					}
					// recursively copy
					copyFiles(file, subDir, filter, includeSub, filesCreated,
							failedCopy);
				}
			} else {
				if (filter.accept(file)) {
					// Files are copied with createDir false, so the top destDir has to exist
					// already. Subdirectories exist by the time the recursion reaches them.
					copyFileToDir(file.getPath(), destDir.getPath(),
							filesCreated, failedCopy);
				}
			}
		}
	}

	/**
	 * Returns the content of the file as a string using the specified character encoding. 
	 * @param fileName String denoting the input file name.
	 * @param encoding Character encoding.
	 * @return Returns the content of the file as a string using the specified encoding.
	 * @throws IOException
	 */
	public static String readFileAsString(String fileName, String encoding)
			throws IOException {
		SafeFile.doFileCheck(fileName);
		InputStreamReader in;
		// A null encoding falls back to the platform default charset.
		if (encoding != null) {
			in = new InputStreamReader(new FileInputStream(fileName), encoding);
		}
		else {
			in = new InputStreamReader(new FileInputStream(fileName));
		}

		try (BufferedReader br = new BufferedReader(in);) {
			return readString(br);
		}
	}
	
	/**
	 * Returns the content of the file as a string using default platform character encoding
	 * @param fileName String denoting the input file name.
	 * @return the file as a String.
	 * @throws IOException
	 */
	public static String readFileAsString(String fileName) throws IOException {
		// FileReader uses the platform default charset.
		try (BufferedReader br = new BufferedReader(new FileReader(fileName));) {
			return readString(br);
		}
	}

	/**
	 * Read the file and ignore the exception thrown and return the file name passed in as wasn't able to read.
	 * @param fileName file to read
	 * @return a string containing the file contents, or in case of an exception, the input file name.
	 */
	public static String readFileIgnoreException(String fileName) {
		// Only an IOException is caught, and it returns the file name. Callers cannot tell a
		// failure from a file whose content equals its name.
		try (BufferedReader br = new BufferedReader(new FileReader(new SafeFile(fileName)));) {
			return readString(br);
		} catch (IOException io) {
			log.debug("Error while reading file content " + io.getMessage(), io);
		}
		return fileName;
	}

	/**
	 * Returns a list of lines in the input file.
	 * @param fileName input file name
	 * @return list of lines
	 */
	public static List<String> readLines(String fileName) throws IOException {
		List<String> lines = new ArrayList<String>();
		try (BufferedReader reader = new BufferedReader(new FileReader(fileName));) {
			String line;
			// Line terminators are removed. An empty file gives an empty list.
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
		}
		return lines;
	}

	/**
	 * Reads a stream file in classpath of the given class.
	 */
	public static String readStreamAsString(Class cls, String resourceName)
			throws IOException {
		// A missing resource gives a null stream, which fails when the reader is built rather than
		// with an IOException.
		try (InputStream resource = cls.getClassLoader().getResourceAsStream(
				resourceName);) {
			return readStreamAsString(resource);
		}
		
	}

	/**
	 * Reads the stream as a string using the default character encoding.
	 */
	public static String readStreamAsString(InputStream is) throws IOException {
		try (InputStreamReader in = new InputStreamReader(is);) {
			try (BufferedReader reader = new BufferedReader(in);) {
				return readString(reader);
			}
		}
	}

	/**
	 * Reads the stream as a string using the given character encoding.
	 */
	public static String readStreamAsString(InputStream is, String encoding)
			throws IOException {
		try (InputStreamReader in = new InputStreamReader(is, encoding);) {
			try (BufferedReader reader = new BufferedReader(in);) {
				return readString(reader);
			}
		}
	}

	/**
	 * Reads in a string from the given reader.  The reader is closed after it is completely read.
	 * @param reader reader
	 * @return string
	 * @throws IOException in case of error
	 */
	public static String readString(Reader reader) throws IOException {
		try {
			char[] chars = readCharacters(reader);
			return new String(chars);
		} finally {
			reader.close();
		}
	}

	/**
	 * Reads the characters from the input stream. 
	 * @param is reader
	 * @return char[] chars in the reader
	 */
	public static char[] readCharacters(Reader is) throws IOException {
		int total = 0;
		int alloc = 2048;

		char[] chars = new char[alloc];

		while (true) {
			// The requested length alloc - total is never zero, because the buffer is grown as
			// soon as it fills. A zero-length read would return 0 rather than -1, and the loop
			// would never end.
			int read = is.read(chars, total, alloc - total);

			if (read == -1) {
				break;
			}

			total += read;

			// The buffer doubles when full: 2048, then 4096 after 2048 chars, then 8192, and so
			// on.
			if (alloc - total == 0) {
				alloc = alloc * 2;

				char[] expandedBytes = new char[alloc];
				System.arraycopy(chars, 0, expandedBytes, 0, total);
				chars = expandedBytes;
			}
		}

		// The result is trimmed to exactly total chars. An empty reader gives a zero-length array.
		char[] charsRead = new char[total];

		System.arraycopy(chars, 0, charsRead, 0, total);

		return charsRead;
	}
	
	/**
	 * Returns the content of a file as a byte array.
	 */
	public static byte[] readFile(String fileName) throws IOException {
		SafeFile.doFileCheck(fileName);
		try(FileInputStream fis = new FileInputStream(fileName);){
			byte[] bytes = readStream(fis);
			return bytes;
		}		
	}
	
	/**
	 * Returns the content of a stream as a byte array.
	 */
	public static byte[] readStream(InputStream is) throws IOException {
		int total = 0;
		int alloc = 2048;
		byte[] bytes = new byte[alloc];
		while (true) {
			// As in readCharacters, the requested length is never zero because the buffer grows as
			// soon as it is full. A zero-length read returns 0 and would loop forever.
			int read = is.read(bytes, total, alloc - total);
			if (read == -1) {
				break;
			} else {
				total += read;
				if (alloc - total == 0) {
					alloc = alloc * 2;
					byte[] expandedBytes = new byte[alloc];
					System.arraycopy(bytes, 0, expandedBytes, 0, total);
					bytes = expandedBytes;
				}
			}
		}

		// The result is trimmed to the bytes actually read. An empty stream gives a zero-length
		// array.
		byte[] bytesRead = new byte[total];
		System.arraycopy(bytes, 0, bytesRead, 0, total);
		return bytesRead;
	}

	/**
	 * Copies the stream to another stream.  Optionally, the streams are closed as well.
	 * @param is InputStream
	 * @param os OutputStream
	 * @param closeStreams Are the streams closed?
	 * @throws IOException Thrown in case of an error in streaming, or if the current thread is interrupted.
	 */
	public static void copyStreams(InputStream is, OutputStream os,
			boolean closeStreams) throws IOException {
		try {
			byte[] buffer = new byte[OneK * 2];
			while (true) {
				int read = is.read(buffer);
				if (read == -1) {
					break;
				}
				// The interrupt check runs after each read. Thread.interrupted clears the flag, so
				// the caller sees the IOException but no pending interrupt.
				if (Thread.interrupted()) {
					throw new IOException("Interrupted");
				}
				os.write(buffer, 0, read);
			}
		} finally {
			// The streams are closed only on request, and also when copying fails.
			if (closeStreams) {
				is.close();
				os.close();
			}
		}
	}

	/**
	 * Returns the updated application title based on the input file name.
	 */
	public static String getUpdatedTitle(String name, String appTitle) {
		File elementFile = new File(name);
		String simpleName = elementFile.getName();
		String path = elementFile.getParent();
		return getUpdatedTitle(simpleName, path, appTitle);
	}

	/**
	 * Returns the updated title given the name and path.
	 * @param simpleName simple name (base name)
	 * @param path path
	 * @param appTitle application title
	 * @return updated title
	 */
	public static String getUpdatedTitle(String simpleName, String path, String appTitle) {
		String title = simpleName;
		// getParent is null for a bare name. "C:\work\a.xml" with "App" gives "a.xml [C:\work] -
		// App", and "a.xml" alone gives "a.xml - App".
		if (path != null) {
			path = IOUtil.getCompressedFileName(path, 70);
			title = title + " [" + path + "]";
		}
		title = title + " - " + appTitle;

		return title;
	}

	/**
	 * Returns the simple name of the input file name.
	 */
	public static String getSimpleTitle(String name) {
		File elementFile = new File(name);
		String simpleName = elementFile.getName();
		return simpleName;
	}

	/**
	 * Returns a compressed version of a full file name to restrict ...
	 * @param fullFileName Input full name of the file.
	 * @param maxCharacters Maximum number of characters allowed to compress the string into.
	 * @return A string containing the compressed file name.
	 */
	public static String getCompressedFileName(String fullFileName,
			int maxCharacters) {
		return getCompressedFileName(fullFileName, maxCharacters, "...");
	}
	
	/**
	 * Returns a compressed version of a full file name to restrict ...
	 * @param fullFileName Input full name of the file.
	 * @param maxCharacters Maximum number of characters allowed to compress the string into.
	 * @param replaceWith String replacement for compressed directory names.
	 * @return A string containing the compressed file name.
	 */
	public static String getCompressedFileName(String fullFileName,
			int maxCharacters, String replaceWith) {
		try {
			// A null name is returned as null.
			if (fullFileName == null) {
				return fullFileName;
			}
			String separator = System.getProperty("file.separator");
			String canonicalPath = (new File(fullFileName)).getCanonicalPath();

			return getCompressedName(canonicalPath, separator, maxCharacters, replaceWith);
		} catch (IOException e) {
			// If canonicalization fails, the name is returned uncompressed.
			return fullFileName; // ignore
		}		
	}
	
	/**
	 * Compresses the input <code>name</code> containing <code>separator</code>s to a max of <code>maxCharacters</code>.
	 * @param name input name containing <code>separator</code>s.  <code>name</code> may not contain the separators at all, they
	 * may not end with the separator.
	 * @param separator Name seperator (Eg: "/", "\").
	 * @param maxCharacters Maximum number of characters allowed in the compressed name.
	 * @param replaceWith String replacement for compressed directory names.
	 * @return Compressed name.
	 */
	public static String getCompressedName(String name, String separator, int maxCharacters, String replaceWith) {
		if (name.length() <= maxCharacters) {
			return name;
		}

		// StringTokenizer skips empty tokens, so repeated separators produce no empty names.
		List tokens = new ArrayList();
		StringTokenizer tokenizer = new StringTokenizer(name, separator);
		while (tokenizer.hasMoreTokens()) {
			tokens.add(tokenizer.nextToken());
		}
		
		int tokenSize = tokens.size();
		String fileName = (String) tokens.get(tokenSize - 1);

		StringBuffer compressedFileName = new StringBuffer(
				(String) tokens.get(0));
		// The first token and the file name are always kept. Middle folders are added while the
		// name still fits. With "C:\proj\src\main\App.java" and a maximum of 20, "proj" fits
		// (2+1+4+1+8=16), but "src" would make 20. That gives "C:\proj\...\App.java".
		for (int forwardTokenIndex = 1; forwardTokenIndex < tokenSize - 1; forwardTokenIndex++) {
			String nextToken = (String) tokens.get(forwardTokenIndex);
			int newLength = compressedFileName.length()
					+ separator.length() + nextToken.length()
					+ separator.length() + fileName.length();

			// The check counts the file name still to be appended, so the result reaches at most
			// maxCharacters unless the first token plus the file name already exceed it.
			if (newLength >= maxCharacters) {
				compressedFileName.append(separator).append(replaceWith);
				break;
			}

			compressedFileName.append(separator).append(nextToken);
		}

		// With a single token the name is the first token, so it is not appended twice.
		if (tokenSize > 1) {
			compressedFileName.append(separator).append(fileName);
		}
		
		return compressedFileName.toString();
	}

	/**
	 * Recursively returns a list of all file in the directory.
	 * @param dir Input directory
	 * @param recurse Should all files in sub directories be returned?
	 * @return List containing the absolute path of all files in the directory.
	 */
	public static List getAllFiles(String dir, boolean recurse) {
		return getAllFiles(dir, recurse, new FileFilter() {
			public boolean accept(File pathname) {
				return true;
			}
		});
	}

	/**
	 * Recursively returns a list of all file in the directory that match the
	 * extensions.
	 * @param dir Input directory
	 * @param recurse Should all files in sub directories be returned?
	 * @param extensions List of extensions to return.
	 * @return List containing the absolute path of all files in the directory.
	 */
	public static List getAllFiles(String dir, boolean recurse,
			String extensions) {
		List allFiles = new ArrayList();
		String[] strings = StringUtils.split(extensions, ",");
		ExtensionFileNameFilter fileNameFilter = new ExtensionFileNameFilter(
				strings);
		getAllFiles(dir, allFiles, recurse, fileNameFilter, new NoOpFileFilter());
		return allFiles;
	}

	/**
	 * Recursively returns a list of all file in the directory and filters
	 * according to the specified file filter.
	 * @param dir Input directory
	 * @param recurse Should all files in sub directories be returned?
	 * @param filter Input file filter.
	 * @return List containing the absolute path of all files in the directory.
	 */
	public static List getAllFiles(String dir, boolean recurse, FileFilter filter) {
		List allFiles = new ArrayList();
		getAllFiles(dir, allFiles, recurse, filter, new NoOpFileFilter());
		return allFiles;
	}
	
	/**
	 * Recursively returns a list of all file in the directory and filters
	 * according to the specified file filter.
	 * @param dir Input directory
	 * @param recurse Should all files in sub directories be returned?
	 * @param filter Input file filter.
	 * @param dirFilter filters the directories when recursing.
	 * @return List containing the absolute path of all files in the directory.
	 */
	public static List getAllFiles(String dir, boolean recurse,
			FileFilter filter, FileFilter dirFilter) {
		List allFiles = new ArrayList();
		getAllFiles(dir, allFiles, recurse, filter, dirFilter);
		return allFiles;
	}
	
	/**
	 * Returns all files in the directory that are accepted by the specified
	 * file filter.
	 * @param dir Input directory.
	 * @param allFiles Marker List to store the list of all files.
	 * @param recurse Should subdirectories be included in the operation?
	 * @param filter Filter for the files.
	 * @param dirFilter Filter for the directories to recurse into.
	 */
	static void getAllFiles(String dir, List allFiles, boolean recurse,
			FileFilter filter, FileFilter dirFilter) {
		// Only files are added, always as absolute paths. A missing or non-directory root gives an
		// empty list.
		if (new File(dir).isDirectory()) {
			File[] files = new File(dir).listFiles();
			if (files != null) {
				for (File file : files) {
					// dirFilter is consulted only when recurse is true, and directories themselves
					// never go into the list.
					if (file.isDirectory()) {
						// recursively go into sub directories and check if
						// subdirectories should be included... 
						if (recurse && dirFilter.accept(file)) {
							getAllFiles(file.getAbsolutePath(), allFiles, recurse, filter, dirFilter);
						}
					} else {
						// include this file based on the filter.
						if (filter.accept(file)) {
							allFiles.add(file.getAbsolutePath());
						}
					}
				}
			}
		}
	}

	/** 
	 * Replace all separators in a non-empty path with "/".
	 */
	public static String normalizePath(String path) {
		if (StringUtils.isNotEmpty(path)) {
			path = path.replace(File.separatorChar, '/');
		}
		return path;
	}

	/** 
	 * Replace all separators in path with "/" on environments whose separator is not "/".
	 */
	public static String fixResourcePath(String path) {
		// On systems where "/" is already the separator, the path is returned unchanged.
		if (File.separatorChar != '/') {
			path = path.replace(File.separatorChar, '/');
		}
		return path;
	}

	/** 
	 * Replace all separators in path to machine specific separator.
	 */
	public static String fixPath(String path) {
		if (path != null) {
			// Both kinds of slash become the system separator, so on Unix a backslash inside a
			// name is turned into "/".
			path = path.replace('/', File.separatorChar);
			path = path.replace('\\', File.separatorChar);
		}
		return path;
	}

	/**
	 * Returns the common ancestor directory for the two input files.
	 * @param file1
	 * @param file2
	 * @return common ancestor directory, or null if either input is null
	 */
	public static String getCommonAncestor(String file1, String file2) {
		if ((file1 != null) && (file2 != null)) {
			return RelativePath.getCommonAncestor(new File(file1), new File(file2));

		}
		return null;
	}

	/**
	 * Returns true if the child path is located under the parent path.
	 * @param parent parent.  May not be null.
	 * @param child child.  If null, then returns false.
	 * @return true if the child is under the parent.
	 */
	public static boolean isAncestorPath(String parent, String child) {
		parent = IOUtil.canonicalize(parent);
		child = IOUtil.canonicalize(child);
		// The separator is appended so that "/a/bc" is not treated as lying under "/a/b". A child
		// equal to the parent gives false.
		return (child != null) && child.startsWith(parent + File.separatorChar);
	}

	/**
	 * Returns absolute path given relative file name and directory
	 * @param relativeToDirName relative to directory file name
	 * @param relativePath relative path to  directory
	 * @param ignoreProperties if false, then a path containing properties is returned unchanged
	 * @return absolute File name
	 */
	public static String getAbsolutePath(String relativeToDirName,
			String relativePath,
			boolean ignoreProperties) {
		relativePath = fixPath(relativePath);
		// The separators are fixed before the absolute check, so "C:/x" and "C:\x" are treated
		// alike. A path with "${" is kept as is unless ignoreProperties is true.
		if ((containsProperty(relativePath) && !ignoreProperties)
				|| new SafeFile(relativePath).isAbsolute()) {
			return relativePath;
		}

		relativeToDirName = fixPath(relativeToDirName);
		String absPath = new SafeFile(relativeToDirName, relativePath).getAbsolutePath();
		return absPath;
	}

	/**
	 * Returns absolute path given relative file name and directory
	 * @param relativeToDirName relative to directory file name
	 * @param absPath a relative path to  directory
	 * @return absolute File name
	 */
	public static String getAbsolutePath(String relativeToDirName,
			String absPath) {
		return getAbsolutePath(relativeToDirName, absPath, false);
	}

	/**
	 * Returns true if the relative path contains properties.
	 * @param relativePath Relative path... could also be a simple absolute path.  or whatver.
	 * @return true if the given string has properties in it.
	 */
	public static boolean containsProperty(String relativePath) {
		return ((relativePath != null) && relativePath.contains("${"));
	}

	/**
	 * Gets the relative path but does it only if you are able to.
	 * @param relativeTo The file or directory relative to which we need to resolve the path.
	 * @param path Path to be resolved.
	 * @return The relative path or the path itself (If path contains property or
	 * if relativeTo is null).
	 */
	public static String getRelativePathLenient(String relativeTo, String path) {
		if (path == null) {
			return path;
		}

		path = fixPath(path);
		if (!containsProperty(path)) {
			String toRet = path;
			// A relative path, or a null relativeTo, leaves the path with only its separators
			// fixed.
			if (relativeTo != null) {
				relativeTo = fixPath(relativeTo);
				if (new File(path).isAbsolute()) {
					toRet = getRelativePath(relativeTo, path);
				}
			}
			return toRet;
		}
		return path;
	}
	
	/**
	 * Recursively find the relative path name to absPath.
	 * @param relativeToDirName relative dir name
	 * @param absPath absolute file
	 * @return relative file
	 */
	public static String getRelativePath(String relativeToDirName,
			String absPath) {
		if (absPath == null) {
			return absPath;
		}

		relativeToDirName = fixPath(relativeToDirName);
		absPath = fixPath(absPath);
		// Paths with "${" are returned with only their separators changed.
		if (!containsProperty(absPath)) {
			return RelativePath.getRelativePath(new File(relativeToDirName), new File(absPath));
		} else {
			return absPath;
		}
	}

	/**
	 * Recursively find the relative path name to absPath.
	 * @param relativeToDirName relative dir name
	 * @param absPath absolute file
	 * @param handleMacros If true then paths starting with a macro are returned unchanged
	 * and relative paths are resolved against relativeToDirName first.
	 * @return relative file
	 */
	public static String getRelativePath(String relativeToDirName,
			String absPath, boolean handleMacros) {
		if (handleMacros) {
			// Only paths that start with "${" pass through. A "${" further inside the path is
			// processed like any other text.
			if ((absPath != null) && !absPath.startsWith("${")) {
				absPath = IOUtil.fixPath(absPath);
				relativeToDirName = IOUtil.fixPath(relativeToDirName);
				if (!new File(absPath).isAbsolute()) {
					try {
						// A relative path is first resolved against the directory and
						// canonicalized. If that fails, it is passed on as relative, and
						// canonicalizing it in RelativePath resolves it against the working
						// directory.
						return RelativePath.getRelativePath(new File(relativeToDirName), new File(relativeToDirName, absPath).getCanonicalFile());
					} catch (Exception e) {
						log.debug("Error reading the specified file " + e.getMessage(), e);
					}
				}
				return RelativePath.getRelativePath(new File(relativeToDirName), new File(absPath));
			} else {
				return absPath;
			}
		} else {
			return getRelativePath(relativeToDirName, absPath);
		}
	}

	/**
	 * Recursively find the relative path name to absPath.
	 * @param relativeToDirName relative dir name
	 * @param absPath absolute file
	 * @return relative file
	 */
	public static String getRelativePath(File relativeToDirName, File absPath) {
		return RelativePath.getRelativePath(relativeToDirName, absPath);
	}

	/**
	 * Indicates whether the current jdk is in the 1.3 version.
	 */
	static boolean JRE13 = ExecUtil.isJRE("1.3");
	/**
	 * Indicates whether the current jdk is in the 1.6 version.
	 */
	static boolean JRE16 = ExecUtil.isJRE("1.6");

	/**
	 * Converts the input file into a URL, encoding spaces if necessary.
	 */
	public static URL toURL(File file) throws MalformedURLException {
		// Only spaces are encoded, and only when neither JRE flag is set. For example, "C:\My
		// Dir\a.txt" becomes "/C:/My%20Dir/a.txt". Paths without spaces go through File.toURL.
		if ((file.getAbsolutePath().indexOf(' ') != -1) && !JRE13 && !JRE16) {
			String path = file.getAbsolutePath();
			path = StringUtils.replace(path, " ", "%20");

			if ('/' != File.separatorChar) {
				path = path.replace(File.separatorChar, '/');
			}

			// A Windows drive path needs a leading slash to form a valid file URL path.
			if (!path.startsWith("/")) {
				path = "/" + path;
			}

			// Directories get a trailing slash so that URLs resolved against them stay inside the
			// directory.
			if (!path.endsWith("/") && file.isDirectory()) {
				path = path + "/";
			}

			return new URL("file", "", path);
		}

		return file.toURL();
	}

	/**
	 * Returns the corresponding file name for the url if possible.
	 */
	public static String toFileName(URL url) {
		String fileName = url.getPath();

		try {
			// Only "%20" is decoded. Other escapes stay in the name.
			if (fileName.contains("%20")) {
				fileName = StringUtils.replace(fileName, "%20", " ");
			}
			fileName = (new SafeFile(fileName)).getCanonicalPath();
		} catch (IOException ignore) {
		}

		return fileName;
	}

	/**
	 * Returns the base name of the file.
	 *  
	 * eg: x/a.txt returns a
	 * 
	 */
	public static String getBaseName(String fileName) {
		File file = new File(fileName);
		String name = file.getName();
		// Only the last dot splits the name: "a.tar.gz" gives "a.tar", and ".profile" gives "".
		int dotIndex = name.lastIndexOf(".");
		if (dotIndex == -1) {
			return name;
		} else {
			return name.substring(0, dotIndex);
		}
	}

	/**
	 * Returns the file name of the file:
	 *  
	 * eg: x/a.txt returns a.txt
	 * 
	 */
	public static String getFileName(String fileName) {
		if (fileName != null) {
			File file = new File(fileName);
			return file.getName();
		} else {
			return fileName;
		}
	}

	/**
	 * Returns the extension of the file.
	 * 
	 * eg: x/a.txt returns .txt
	 * 
	 */
	public static String getExtension(String fileName) {
		File file = new File(fileName);
		String name = file.getName();
		// The extension includes the dot: "a.tar.gz" gives ".gz". A name without a dot gives "".
		int dotIndex = name.lastIndexOf(".");
		if (dotIndex == -1) {
			return "";
		} else {
			return name.substring(dotIndex);
		}
	}

	/**
	 * Replaces the extension on the file specified. If an extension is not present it adds one.
	 * @param fileName
	 * @param outputExtension
	 * @return
	 */
	public static String replaceExtension(String fileName, String outputExtension) {
		// The dot is searched in the whole path, not only in the name. So "a.b/c" with "xml" gives
		// "a.xml", and "a.txt" gives "a.xml".
		int dotIndex = fileName.lastIndexOf("."); 
		if (dotIndex == -1) {
			return fileName + "." + outputExtension;
		}
		else {
			return fileName.substring(0, dotIndex + 1) + outputExtension;
		}
	}	

	/**
	 * Writes the contents to file specified.
	 * @throws IOException
	 */
	public static void write(File dataFile, byte[] bytes) throws IOException {
		write(dataFile.getAbsolutePath(), bytes);
	}

	/**
	 * Writes the contents to file specified.
	 * @throws IOException
	 */
	public static void write(String dataFile, byte[] bytes) throws IOException {
		BufferedOutputStream bos = null;
		try {
			// An existing file is truncated. The permission step runs only after the stream is
			// closed.
			bos = new BufferedOutputStream(new FileOutputStream(dataFile));
			bos.write(bytes);
		} finally {
			if (bos != null) {
				bos.close();
			}
		}
		FileUtil.elevateFileUserPermission(dataFile);
	}

	/**
	 * Writes the entire string to the file.
	 * 
	 * @param fileName
	 * @param data
	 * @throws IOException
	 */
	public static void write(String fileName, String data) throws IOException {
		BufferedWriter bos = null;
		try {
			// This uses the platform default charset, and unlike the other write methods it has no
			// permission step.
			bos = new BufferedWriter(new FileWriter(fileName));
			bos.write(data);
		} finally {
			if (bos != null) {
				bos.close();
			}
		}
	}

	/**
	 * Writes the entire string to the file.
	 * 
	 * @param fileName
	 * @param data
	 * @throws IOException
	 */
	public static void write(String fileName, String data, String encoding) throws IOException {
		BufferedWriter bos = null;
		try {
			bos = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName), encoding));
			bos.write(data);
		} finally {
			if (bos != null) {
				bos.close();
			}
		}
		FileUtil.elevateFileUserPermission(fileName);
	}

	/**
	 * Forces an extension on the specified pathName.  Returns the pathName itself
	 * if it already has an "." extension.
	 * @param pathName
	 * @param ext extension of the form "a.ext" eg: java, dtd
	 * @return
	 */
	public static String forceExtension(String pathName, String ext) {
		// As in replaceExtension, a dot anywhere in the path counts as an extension and leaves the
		// name unchanged.
		int i = pathName.lastIndexOf(".");
		if (i == -1) {
			pathName = pathName + "." + ext;
		}
		return pathName;
	}
	
	/**
	 * Converts the input string to a canonical file name if it is a valid
	 * file name, otherwise no canonicalization occurs.
	 */
	public static String canonicalize(String rootFolder) {
		if (rootFolder != null) {
			try {
				rootFolder = fixPath(rootFolder);
				// Paths with "${" are not canonicalized, because they are resolved elsewhere. On
				// an IOException the separator-fixed form is returned.
				if (containsProperty(rootFolder)) {
					return rootFolder;
				}
				return (new SafeFile(rootFolder)).getCanonicalPath();
			} catch (IOException e) {
				return rootFolder; // ignore
			}
		}
		
		return rootFolder;
	}
	
	/**
	 * Converts the input string to a canonical file name if it is a valid
	 * file name, otherwise no canonicalization occurs.
	 */
	public static File canonicalize(File rootFolder) {
		if (rootFolder != null) {
			try {
				// If canonicalization fails, the same File object is returned.
				return rootFolder.getCanonicalFile();
			} catch (IOException e) {
				return rootFolder; // ignore
			}
		}
		return rootFolder;
	}

	/**
	 * Create a jar file with the given classpath.
	 * @param jarPath Path of the jar file to be created
	 * @param classpaths List of classpaths(String) to be added to .jar's manifest file
	 * @throws IOException
	 */
	public static void createClasspathJar(String jarPath, List<String> classpaths) throws IOException {
		// Class-Path entries are separated by spaces, and each entry is followed by one space. The
		// HashSet removes duplicates but does not keep the input order.
		StringBuilder db = new StringBuilder();
		// only add unique classpath
		for (String classpath : new HashSet<String>(classpaths)) {
			// need to put /drive in front of the classpath for windows
			if (ExecUtil.isWindows()) {
				// On Windows, "C:\lib\a.jar" becomes "/C:/lib/a.jar".
				db.append("/");
				classpath = IOUtil.normalizePath(classpath);
			}
			db.append(classpath).append(" ");
		}

		HashMap<Attributes.Name, String> jarEntries = new HashMap<Attributes.Name, String>();
		jarEntries.put(Attributes.Name.CLASS_PATH, db.toString());
		// The jar holds only the manifest, because the file array is empty.
		exportAsJAR(jarPath, new File[0], jarEntries);
	}

	/**
	 * Output stream that writes into a single entry of a zip file.  Closing
	 * it closes only the entry, not the underlying zip stream.
	 */
	public static class ZipEntryOutputStream extends OutputStream {
		private ZipOutputStream zos;

		public ZipEntryOutputStream(ZipOutputStream zos, String name)
				throws IOException {
			this(zos, name, ZipOutputStream.DEFLATED);
		}

		ZipEntryOutputStream(ZipOutputStream zos, String name, int method)
				throws IOException {
			this.zos = zos;
			ZipEntry e = new ZipEntry(name);
			e.setTime(System.currentTimeMillis());
			e.setMethod(method);
			zos.putNextEntry(e);
		}

		/**
		 * Only the current entry is closed. The caller still has to close the ZipOutputStream to
		 * finish the archive.
		 */
		public void close() throws IOException {
			zos.closeEntry();
		}

		public void flush() throws IOException {
			zos.flush();
		}

		public void write(int b) throws IOException {
			zos.write(b);
		}

		public void write(byte[] b) throws IOException {
			zos.write(b);
		}

		public void write(byte[] b, int off, int len) throws IOException {
			zos.write(b, off, len);
		}
	}

	public static void main2(String[] args) throws IOException {
		System.out.println(getRelativePath("E:\\Suite3.1\\docs\\CPP\\Clients\\MessageFlow\\cartridge", "E:\\Suite3.1\\docs\\CPP\\Clients\\MessageFlow\\cartridge\\src\\OtherVariants\\MainUsingInputDataObjectParameter.cpp"));
		System.out.println(getRelativePath("E:\\Suite3.1\\docs\\CPP\\Clients\\MessageFlow\\cartridge", "E:\\Suite3.1\\docs\\CPP\\Clients\\MessageFlow\\Readme.doc"));
		System.out.println(getRelativePath("E:\\Suite3.1\\docs\\CPP\\Clients\\MessageFlow\\cartridge", "C:\\CormanLisp\\CormanLisp.dsw"));
	}

	public static void testZip(String[] args) throws IOException {
		String fileName = (new File("a.zip")).getAbsolutePath();
		ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(
					new FileOutputStream(fileName)));

		String carXMLName = "a.xml";

		OutputStream os = new ZipEntryOutputStream(zipOutputStream, carXMLName);
		PrintWriter ps = new PrintWriter(new OutputStreamWriter(os));
		ps.println("hello world");
		ps.println("hello world");
		ps.println("hello world");
		ps.println("hello world");
		ps.println("hello world");
		ps.println("hello world");
		ps.close();
		zipOutputStream.close();
	}

	/**
	 * Returns the size of the input (in bytes) in the form of a string.
	 * @param byteSize bytes to show
	 * @return a formatted string
	 */
	public static String byteCountToDisplaySize(long byteSize) {
		String displaySize;
		
		double size = byteSize;

		// Integer division picks the largest unit of at least 1. For example, 1536 / 1024 = 1
		// selects KB, and 1536 / 1024.0 gives 1.5. Zero and negative counts fall through to bytes.
		if ((byteSize / ONE_GB) > 0) {
			displaySize = stringizeByteCount(size / ONE_GB) + " GB";
		} else if ((byteSize / ONE_MB) > 0) {
			displaySize = stringizeByteCount(size / ONE_MB) + " MB";
		} else if ((byteSize / ONE_KB) > 0) {
			displaySize = stringizeByteCount(size / ONE_K) + " KB";
		} else {
			displaySize = stringizeByteCount(size) + " bytes";
		}
		return displaySize;
	}

	/**
	 * The value is rounded to two decimals before formatting. For example, 1.23456 becomes 1.23.
	 */
	private static String stringizeByteCount(double sizeD) {
		// round to 2 places after the decimal
		sizeD = Math.round(sizeD * 100.0)/100.0;
		return DoubleUtils.toString(sizeD, 10, '.', false, false);
	}

	/**
	 * Provides logic used to convert an absolute file name to a relative file name with
	 * respect to some other filename.
	 */
	public static class RelativePath {
		/**
		 * The list runs leaf first and ends with the root. For C:\a\b it is [b, a, C:\]. On
		 * failure the list is left empty.
		 */
		private static List getPathList(File f) {
			List l = new ArrayList();

			try {
				File r = f.getCanonicalFile();
				getPathList(r, l);
			} catch (IOException e) {
				e.printStackTrace();
			}

			return l;
		}

		private static void getPathList(File r, List l) {
			for (; r != null; r = r.getParentFile()) {
				// Don't include the '\' in "c:\"
				String name = r.getName();

				// A root has an empty name, so its absolute path, such as "C:\" or "/", stands in
				// for it as the last element.
				if (name.length() == 0) {
					name = r.getAbsolutePath();
				}

				l.add(name);
			}
		}

		/**
		 * The two lists are compared from their root ends until they differ. Each unmatched level
		 * of r adds "..", then the unmatched levels of f are appended. Home C:\a\b with file
		 * C:\a\c\d.txt gives [b,a,C:\] and [d.txt,c,a,C:\]. The match stops at b/c, so the result
		 * is "..\c\d.txt".
		 */
		private static String matchPathLists(List r, List f) {
			String s = "";

			int i;
			int j;
			// start at the beginning of the lists
			// iterate while both lists are equal
			for (i = r.size() - 1, j = f.size() - 1;
					(i >= 0) && (j >= 0) && r.get(i).equals(f.get(j)); i--, j--)
				;

			// for each remaining level in the home path, add a ..
			for (; i >= 0; i--) {
				s += ".." + File.separator;
			}

			// for each level in the file path, add the path
			for (; j >= 1; j--) {
				s += (String)f.get(j) + File.separator;
			}

			// file name
			if (j >= 0) {
				s += (String)f.get(j);
			} else if (s.length() == 0) {
				s = ".";
			}

			return s;
		}

		public static String getRelativePath(File home, File f) {
			List homelist = getPathList(home);
			List filelist = getPathList(f);

			// in windows if the drive letters do not match, then we can only return the entire path.
			if (ExecUtil.isWindows()) {
				// The last element of each leaf-first list is the drive root. When the drives
				// differ, no relative form exists and the absolute path is returned.
				if (!homelist.get(homelist.size() - 1).equals(
							filelist.get(filelist.size() - 1))) {
					return f.getAbsolutePath();
				}
			}

			return matchPathLists(homelist, filelist);
		}
		
		public static String getCommonAncestor(File file1, File file2) {
			List file1List = getPathList(file1);
			List file2List = getPathList(file2);
			
			// After reversing, both lists run root first, so index 0 is the drive root and the
			// loop below counts shared leading levels.
			Collections.reverse(file1List);
			Collections.reverse(file2List);
			
			// in windows if the drive letters do not match, then there is no common ancestor.
			if (ExecUtil.isWindows()) {
				if (!file1List.get(0).equals(file2List.get(0))) {
					return null;
				}
			}

			int i;
			// The loop leaves i as the number of shared leading levels. For D:\P\S\I\A and
			// D:\P\S\I\B the lists share 4 of their 5 entries, so i is 4.
			for (i = 0; (i < file2List.size()) && i < file1List.size(); i++) {
				String f2 = (String) file1List.get(i);
				String f1 = (String) file2List.get(i);
				if (!f1.equals(f2)) {
					break;
				}				
			}
			
			// The walk goes up from the canonical form of file1, once for each level of file1List
			// past the shared prefix. In the example above that is one step, giving D:\P\S\I.
			File common = IOUtil.canonicalize(file1).getAbsoluteFile();
			for (int j = file1List.size() - 1; j >= i; j--) {
				common = common.getParentFile();
			}
			
			return common.getAbsolutePath();
		}
		
		public static void main2(String[] args) {
			List files = IOUtil.getAllFiles("C:\\Documents and Settings\\user.example\\appdata\\config\\swift\\format", true, new ExtensionFileNameFilter(".xml", false));
			System.out.println(files);
		}		
	}

	/**
	 * Extracts a file from a zip file to the destFileName
	 * @param zipFileName
	 * @param entryName
	 * @param destFileName
	 * @return
	 */
	public static boolean extractFile(String zipFileName, String entryName, String destFileName) {
		// A missing archive or a missing entry both give false. An IOException is printed and also
		// gives false.
		if (!new File(zipFileName).exists()) {
			return false;
		}

		try {
			ZipFile zin = new ZipFile(zipFileName);
			try {
				ZipEntry zipEntry = null;
				if ((zipEntry = zin.getEntry(entryName)) != null) {					
					InputStream inputStream = zin.getInputStream(zipEntry);
					copyToFile(inputStream, destFileName);
					return true;
				}
			} finally {
				// Closing the ZipFile also closes the entry stream opened from it.
				zin.close();				
			}
		} catch (IOException ioException) {
			ioException.printStackTrace();
		}
		return false;
	}

	/**
	 * Extracts the JAR stream to the destination folder and returns
	 * the list of extracted files.
	 * @throws IOException 
	 */
	public static List extractJar(InputStream inputStream, String destinationFolder) throws IOException {
		List extractedFiles = new ArrayList();
		ZipInputStream zin =
			new ZipInputStream(
				new BufferedInputStream(
					inputStream));
		try {
			ZipEntry zipEntry = null;
			while ((zipEntry = zin.getNextEntry()) != null) {
				if (zipEntry.isDirectory()) {
					String entryName = zipEntry.getName();
					entryName = toSystemSeparator(entryName);
					// The entry is checked before the directory is created, so a rejected entry
					// leaves nothing on disk.
					checkEntryInFolder(destinationFolder, entryName);
					File file = new SafeFile(destinationFolder, entryName);
					FileUtil.mkdirs(file);
					continue;
				}
				String entryName = zipEntry.getName();
				entryName = toSystemSeparator(entryName);
				// The entry is checked before copyToFile creates parent folders or the file.
				checkEntryInFolder(destinationFolder, entryName);
				// The zip stream is not closed here, because the next entry is read from it.
				String fileName = copyToFile(zin, destinationFolder, entryName);
				long time = zipEntry.getTime();
				// getTime returns -1 when the entry carries no time, and the file then keeps its
				// write time.
				if (time > 0) {
					(new SafeFile(fileName)).setLastModified(time);					
				}
				extractedFiles.add(fileName);
			}
		} finally {
			zin.close();
		}

		return extractedFiles;
	}

	/**
	 * Creates a JAR file using the input files.
	 * @param jarPath Path of the jar file to be created.
	 * @param files Input list of files that need to be in the exported jar file.  The folder structure
	 * corresponding to the roots are built as well.
	 * @param manifestEntries
	 */
	public static void exportAsJAR(String jarPath, File[] files,
			Map<Attributes.Name,String> manifestEntries) throws IOException {
		Manifest manifest = new Manifest();
		// Add the Manifest version since super does not
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		// Entries are put after the default version, so a caller's MANIFEST_VERSION overrides
		// "1.0".
		for (Map.Entry<Attributes.Name,String> entry : manifestEntries.entrySet()) {
			manifest.getMainAttributes().put(entry.getKey(), entry.getValue());
		}

		try (JarOutputStream jarOutputStream = new JarOutputStream(new FileOutputStream(jarPath), manifest);) {
			for (File file : files) {
				createJarEntry(file, "", jarOutputStream);
			}
		}
	}

	/**
	 * Creates a jar entry in the JarOutputStream for the given root directory.
	 */
	private static void createJarEntry(File jarEntry, String prefix, JarOutputStream jarOutputStream) throws IOException {
		if (jarEntry.isDirectory()) {
			// A directory entry name must end with "/" to be read back as a directory. Each nested
			// level extends the prefix, for example "src/" and then "src/pkg/".
			prefix = prefix + jarEntry.getName() + "/";
			ZipEntry entry = new ZipEntry(prefix);
			jarOutputStream.putNextEntry(entry);
			jarOutputStream.closeEntry();

			File[] files = jarEntry.listFiles();
			if (files != null) {
				for (File file : files) {
					createJarEntry(file, prefix, jarOutputStream);
				}
			}
		} else if (jarEntry.isFile()) {
			ZipEntry entry = new ZipEntry(prefix + jarEntry.getName());
			jarOutputStream.putNextEntry(entry);
			try (FileInputStream in = new FileInputStream(jarEntry);) {
				// closeStreams is false so the jar stream stays open for the following entries.
				IOUtil.copyStreams(in, jarOutputStream, false);
			}
			jarOutputStream.closeEntry();
		}
	}

	/**
	 * Ensures that the entry resolves to a location inside the destination folder.
	 */
	private static void checkEntryInFolder(String destinationFolder, String entryName) throws IOException {
		// Both paths are canonicalized, so ".." segments and links are resolved before the
		// comparison.
		File base = new SafeFile(destinationFolder, ".").getCanonicalFile();
		File target = new SafeFile(destinationFolder, entryName).getCanonicalFile();
		String basePath = base.getPath();
		// The trailing separator stops a sibling whose name only starts with the folder name from
		// passing the prefix test. With base "/out", a target of "/out2/x" does not start with
		// "/out/".
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		// The entry may resolve to the folder itself, as with "./", or to a path under it. Any
		// other canonical target, for example one reached through "..", is rejected before
		// anything is written.
		if (!target.equals(base) && !target.getPath().startsWith(basePath)) {
			throw new IOException("Entry is outside of the target folder: " + entryName);
		}
	}

	private static String toSystemSeparator(String entryName) {
		if (entryName != null) {
			entryName = entryName.replace('\\', File.separatorChar);
			entryName = entryName.replace('/', File.separatorChar);
		}
		return entryName;
	}

	/**
	 * Copies the stream data to destination file specified by rootFolder and relative file name.
	 * @param is
	 * @param rootFolder
	 * @param relativeFileName
	 * @return Returns the copied file path.
	 */
	public static String copyToFile(InputStream is, String rootFolder, String relativeFileName) throws IOException {
		File file = new SafeFile(rootFolder, relativeFileName);
		// The joined path is canonicalized, so the returned name, and the list built by
		// extractJar, hold canonical paths.
		file = canonicalize(file);
		// Missing parent folders are created, because file entries can arrive before, or without,
		// their directory entries.
		FileUtil.mkdirs(file.getParentFile());

		String path = file.getAbsolutePath();
		copyToFile(is, path);
		return path;
	}

	private static void copyToFile(InputStream is, String path) throws IOException {
		// The output is closed before the permission step so that the step sees the finished file.
		try (FileOutputStream fileOutputStream = new FileOutputStream(new SafeFile(path));) {
			copyStreams(is, fileOutputStream, false);
		}
		FileUtil.elevateFileUserPermission(path);
	}

	public static String toForwardSlash(String name) {
		return name.replace("\\", "/");
	}

	public static String replace(String name, String text, String with) {
		System.out.println("Replace " + name);
		System.out.println("text " + text);
		System.out.println("with " + with);
		return name.replace(text, with);
	}

	public static void cmtmain(String[] args) {
		System.out.println(getCommonAncestor("D:\\Projects\\SAP\\Integration\\IDOCToISO20022Project",
					"D:\\Projects\\SAP\\Integration\\IDOCToISO20022"));
		System.out.println(getCommonAncestor("D:\\Projects\\SAP\\Integration\\IDOCToISO20022project",
					"D:\\Projects\\SAP\\Integration\\IDOCToISO20022ProJect"));
		System.out.println(getCommonAncestor("D:\\Projects\\SAP\\",
					"D:\\Projects\\SAP\\Integration\\IDOCToISO20022ProJect"));
		System.out.println(getCommonAncestor("D:", "D:\\Projects\\SAP\\"));
		System.out.println(getCommonAncestor("D:", "c:"));
	}

	/**
	 * Get contents of an <code>InputStream</code> as a <code>byte[]</code>.
	 * <p>
	 * This method buffers the input internally, so there is no need to use a
	 * <code>BufferedInputStream</code>.
	 * @param input the <code>InputStream</code> to read from
	 * @return the requested byte array
	 * @throws NullPointerException if the input is null
	 * @throws IOException if an I/O error occurs
	 */
	public static byte[] toByteArray(InputStream input) throws IOException {
		// The whole stream is held in memory.
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		copy(input, output);
		return output.toByteArray();
	}

	/**
	 * Copy bytes from an <code>InputStream</code> to an
	 * <code>OutputStream</code>.
	 * <p>
	 * This method buffers the input internally, so there is no need to use a
	 * <code>BufferedInputStream</code>.
	 * <p>
	 * Large streams (over 2GB) will return a bytes copied value of
	 * <code>-1</code> after the copy has completed since the correct
	 * number of bytes cannot be returned as an int. For large streams use the
	 * <code>copyLarge(InputStream, OutputStream)</code> method.
	 * 
	 * @param input the <code>InputStream</code> to read from
	 * @param output the <code>OutputStream</code> to write to
	 * @return the number of bytes copied, or -1 if > Integer.MAX_VALUE
	 * @throws NullPointerException if the input or output is null
	 * @throws IOException if an I/O error occurs
	 */
	public static int copy(InputStream input, OutputStream output) throws IOException {
		long count = copyLarge(input, output);
		// Counts above 2147483647 do not fit in an int, so -1 is returned after the full copy.
		if (count > Integer.MAX_VALUE) {
			return -1;
		}
		return (int) count;
	}

	/**
	 * Copy bytes from a large (over 2GB) <code>InputStream</code> to an
	 * <code>OutputStream</code>.
	 * <p>
	 * This method buffers the input internally, so there is no need to use a
	 * <code>BufferedInputStream</code>.
	 * <p>
	 * The buffer size is given by {@link #DEFAULT_BUFFER_SIZE}.
	 * @param input the <code>InputStream</code> to read from
	 * @param output the <code>OutputStream</code> to write to
	 * @return the number of bytes copied
	 * @throws NullPointerException if the input or output is null
	 * @throws IOException if an I/O error occurs
	 */
	public static long copyLarge(InputStream input, OutputStream output) throws IOException {
		// The buffer is 4 * 1024 = 4096 bytes, and count is a long so streams over 2 GB are
		// counted correctly.
		byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
		long count = 0;
		int n = 0;
		while (-1 != (n = input.read(buffer))) {
			output.write(buffer, 0, n);
			count += n;
		}
		return count;
	}
	
	/**
     * Represents the number of bytes in a kilobyte.
     */
    public static final long ONE_KB = 1024;
    
    /**
     * Represents the number of bytes in a kilobyte.
     */
    public static final int  ONE_K = (int) ONE_KB;
    
    /**
     * Represents the number of bytes in a megabyte.
     */
    public static final long ONE_MB = ONE_KB * ONE_KB;

    /**
     * The file copy buffer size (4 KB)
     */
    private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;
    
    /**
     * Represents the number of bytes in a gigabyte.
     */
    public static final long ONE_GB = ONE_KB * ONE_MB;
	
}
