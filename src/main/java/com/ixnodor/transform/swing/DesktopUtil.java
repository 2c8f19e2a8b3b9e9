package com.ixnodor.transform.swing;

import com.ixnodor.transform.util.ExecUtil;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * This utility opens URL/document in default registered browser.
 */
public class DesktopUtil {
	protected static Log log = LogFactory.getLog(DesktopUtil.class);	

	/**
	 * Open URL in default browser.
	 * 
	 * @param url
	 * 
	 * @return the status of operation, true is successfully performed otherwise false.
	 */
	public static boolean openURL(String url) {
		// The raw string is passed on as is, and any exception ends in false.
		try {
			return openFileOrFolder(url);
		}
		catch(Exception exception){
			log.debug(exception.getMessage(), exception);
		}
		return false;
	}

	/**
	 * Open document in default viewer.
	 * 
	 * @param doc
	 * 
	 * @return the status of operation, true is successfully performed otherwise false.
	 */
	public static boolean openDocument(String doc) {
		// normalize folder path
		
		try {
			// The canonical path resolves a relative path against the working directory. This
			// method turns any exception into false.
			File file = new File(doc);
			doc = file.getCanonicalPath();
			return openFileOrFolder(doc);
		} catch (IOException e) {
			log.debug(e.getMessage(), e);
		} catch (Exception e) {
			log.debug(e.getMessage(), e);
		}
		return false;
	}

	/**
	 * Open folder in operating system's default browser.
	 * 
	 * @param folder
	 * 
	 * @return the status of operation, true is successfully performed otherwise false.
	 */
	public static boolean openFolder(String folder) {
		// normalize folder path
		try {
			// Only IOException is caught here; runtime exceptions reach the caller.
			File file = new File(folder);
			folder = file.getCanonicalPath();
			return openFileOrFolder(folder);
		} catch (IOException e) {
			log.debug(e.getMessage(), e);
		}
		return false;
	}

	/**
	 * Selects document and opens folder (if appropriate and allowed by operating system).
	 * 
	 * @param document
	 * 
	 * @return the status of operation, true is successfully performed otherwise false.
	 */
	public static boolean selectDocument(String document){
		try {
			File file = new File(document);
			// Opens the folder that contains the document, not the document itself.
			File folder=file.getAbsoluteFile().getParentFile();
			document = folder.getCanonicalPath();
			return openFileOrFolder(document);
		} catch (IOException e) {
			log.debug(e.getMessage(), e);
		}
		return false;
	}

	/**
	 * Opens a given file or folder or URL.
	 *  
	 * @param path
	 * Path to a file or folder or URL.
	 * 
	 * @return true if success; false otherwise
	 */
	private static boolean openFileOrFolder(String path) {
		
		try {
			// On Windows an existing file or folder is opened with Desktop.open. Any other string
			// is parsed as a URI and browsed.
			if (ExecUtil.isWindows()) {
				Desktop desktop = Desktop.getDesktop();
				File file = new File(path);
				if (file.exists()) {
					desktop.open(file);
					return true;
				}
				URI uri = new URI(path);
				desktop.browse(uri);
				return true;
			} else if (ExecUtil.isLinux()) {
				// Use Freedesktop.org standard
				ProcessBuilder pb = new ProcessBuilder("xdg-open", path);
				// True means the process started; its exit status is never checked.
				pb.start();
				return true;
			} else if (ExecUtil.isMAC_OSX()) {
				ProcessBuilder pb = new ProcessBuilder("open", path);
				pb.start();
				return true;
			}
			// Any OS other than Windows, Linux or Mac OS X gives false.
			return false;
		} catch (IOException exception) {
			log.debug(exception.getMessage(), exception);
		}  catch (URISyntaxException exception) {
			log.debug(exception.getMessage(), exception);
		}
		return false;
	}
}
