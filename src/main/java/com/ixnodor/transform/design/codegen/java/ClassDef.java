package com.ixnodor.transform.design.codegen.java;

import com.ixnodor.transform.design.PropertyCollection;
import com.ixnodor.transform.util.IOUtil;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * ClassDef is a means for associating a class with a java file. In the case
 * of inner classes, where entities have different file names than class names
 * this is mandatory, otherwise it is optional.
 * <p>
 */

public class ClassDef implements PropertyCollection, Serializable
{
	String fileName;
	String className;

    private static final long serialVersionUID = -2273513578549012778L;

    public ClassDef()
	{
	}

    public ClassDef(String fileName, String className)
	{
		this.fileName = fileName;
		this.className = className;
	}
	public String getFileName()
	{
		return fileName;
	}

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

	public String getClassName()
	{
		return className;
	}
    
    @Override
    public String toString()
    {
        // Returns the file name, which is null for an instance built with the no-argument
        // constructor.
        return fileName;
    }
    
    public static String getRelativePath(String source, String relTo)
	{
        // The arguments go to IOUtil in reverse order: relTo first, then source.
        return IOUtil.getRelativePath(relTo, source);
	}

    public static String getAbsolutePath(String file, String relTo)
	{
		// An absolute path is returned unchanged. A relative path is resolved against relTo and
		// canonicalized. If an IOException occurs, the input is returned unresolved.
		try
		{
			if (new File(file).isAbsolute())
				return file;
			else
				return new File(relTo, file).getCanonicalPath();
		}
		catch (IOException e)
		{
			return file;
		}
	}

	public Map getAsProperties()
	{
		Map propertiesMap = new HashMap();
		// The keys must match those read by setAsProperties. A missing key leaves the field null.
		propertiesMap.put("filename", fileName);
		propertiesMap.put("classname", className);
		return propertiesMap;
	}

	public void setAsProperties(Map toSet)
	{
		fileName = (String) toSet.get("filename");
		className = (String) toSet.get("classname");
	}
}
