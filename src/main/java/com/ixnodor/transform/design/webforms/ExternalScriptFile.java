package com.ixnodor.transform.design.webforms;

import com.ixnodor.transform.util.StringUtils;

import java.io.File;

public class ExternalScriptFile implements Cloneable{
	
	/**
	 * An existing directory becomes the base directory with no file name. Otherwise the path is
	 * split into name and parent, and the parent is null when the path has no separator.
	 */
	public ExternalScriptFile(String fullFileName) {
		
		File file = new File(fullFileName);
		if(file.isDirectory()) {
			this.baseDirectory = fullFileName;
		} else {
			this.fileName = file.getName();
			this.baseDirectory = file.getParent();
		}
	}
	
	public ExternalScriptFile(String baseDirectory, String name) {
		
		this.fileName = name;
		this.baseDirectory = baseDirectory;
	}
	
	public String getFileName() {
		
		return fileName;
	}
	
	public String getBaseDirectory() {
		
		return baseDirectory;
	}
	
	public void setFileName(String fileName) {
		
		this.fileName = fileName;
	}
	
	public void setBaseDirectory(String baseDirectory) {
		
		this.baseDirectory = baseDirectory;
	}
	
	/** Returns the full name of the external script file.
	 * <br>If file name is not empty then returns
	 * <br><code>'[baseDirectory]\[fileName]'</code>
	 * <br>else
	 * <br><code>'[baseDirectory]'</code>
	 * 
	 * @return The full name of the external script file
	 */
	
	public String toString() {
		
		return StringUtils.isEmpty(fileName) ? baseDirectory : 
													new File(baseDirectory, fileName).getPath();
	}
	
	/**
	 * A shallow copy. Both fields are Strings, so the copy shares them. CloneNotSupportedException
	 * cannot occur because the class implements Cloneable.
	 */
	public Object clone() {
		
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}

	String fileName;
	String baseDirectory;
}
