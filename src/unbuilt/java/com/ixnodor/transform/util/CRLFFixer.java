package com.ixnodor.transform.util;

import com.ixnodor.transform.io.SafeFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class CRLFFixer {
	
	/**
	 * Copies the specified file, normalizing its newlines. Every line ending is written
	 * as LF if unixStyle is true, or as CR+LF if unixStyle is false:
	 * (1) A CR followed by any other character such as space, x or another CR is one line ending.
	 * (2) A CR immediately followed by LF is one line ending.
	 * (3) A LF not preceded by CR is one line ending.
	 *
	 * @param inFileName input file name
	 * @param outFileName output file name
	 * @param unixStyle if true new lines are \n (LF). Otherwise they are \r\n (CR+LF)
	 * @throws IOException IO Error
	 */
	static void fixCRLF(String inFileName, String outFileName, boolean unixStyle) throws IOException {
		SafeFile.doFileCheck(inFileName);
		int c;
		// lastChar holds a pending CR, or 0 for none. Its line ending is written only once the
		// next byte shows whether the CR stood alone or began a CR+LF pair.
		int lastChar = 0;
		try (BufferedInputStream is = new BufferedInputStream(new FileInputStream(inFileName))) {
			try (BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(outFileName))) {
				while ((c = is.read()) != -1) {
					if (c == '\r') {
						flushLastChar(os, lastChar, unixStyle);
						lastChar = c;
					} else if (c == '\n') {
						// A CR just before this LF is dropped, so CR+LF yields one line ending,
						// not two.
						if (lastChar != '\r') {
							flushLastChar(os, lastChar, unixStyle);
						}
						lastChar = 0;
						writeLF(os, unixStyle);
					} else {
						flushLastChar(os, lastChar, unixStyle);
						lastChar = 0;
						os.write(c);
					}
				}
				// A CR at the very end of the input still becomes a line ending. Empty input gives
				// an empty output file.
				flushLastChar(os, lastChar, unixStyle);
			}
		}
	}

	/**
	 * Writes a line ending only for a pending CR; 0 means nothing is pending.
	 */
	static void flushLastChar(OutputStream os, int lastChar, boolean unixStyle) throws IOException {
		if (lastChar == 0) {
			return;
		} else if (lastChar == '\r') {
			writeLF(os, unixStyle);
		}
	}

	static void writeLF(OutputStream os, boolean unixStyle) throws IOException {
		if (unixStyle) {
			os.write('\n');
		} else {
			os.write('\r');
			os.write('\n');
		}
	}

	public static void cmtmain(String[] args) throws IOException {
		boolean unixStyle = true;
		List allFiles = new ArrayList();
		for (String arg : args) {
			allFiles.addAll(getAllFiles(arg));
		}
		
		// Each matched file is rewritten in place through a sibling ".temp" file, always with LF line
		// endings.
		for (Object path : allFiles) {			
			File file = new File(String.valueOf(path));
			String tempOutFile = file.getAbsolutePath() + ".temp";
			fixCRLF(file.getAbsolutePath(), tempOutFile, unixStyle);
			file.delete();
			new File(tempOutFile).renameTo(file);
		}
	}

	static List getAllFiles(String name) {
		File file = new File(name).getAbsoluteFile();
		String dir = file.getParent();
		String filter = file.getName();
		GlobFilenameFilter globFilenameFilter = new GlobFilenameFilter(filter);
		List allFiles = IOUtil.getAllFiles(dir, false, globFilenameFilter);
		return allFiles;
	}

	
}
