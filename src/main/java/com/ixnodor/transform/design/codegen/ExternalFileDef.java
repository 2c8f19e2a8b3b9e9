/*
 * Describes an external file by its name and a flag marking it as the main file. It converts to
 * and from a flat property map with the keys "filename" and "main". Static helpers resolve paths
 * relative to a base directory.
 */
package com.ixnodor.transform.design.codegen;

import com.ixnodor.transform.design.PropertyCollection;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.StringUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ExternalFileDef implements PropertyCollection, Serializable {
    String fileName;
    boolean mainFile;

    private static final long serialVersionUID = -2273513578549012778L;

    public ExternalFileDef() {
    }

    public ExternalFileDef(Map properties) {
        setAsProperties(properties);
    }

    public ExternalFileDef(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isMainFile() {
        return mainFile;
    }

    public void setMainFile(boolean mainFile) {
        this.mainFile = mainFile;
    }

    public String toString() {
        return fileName;
    }

    public static String getRelativePath(String relTo, String source) {
        return IOUtil.getRelativePath(relTo, source);
    }

    /**
     * Substitutes properties into the file string first, so placeholders can supply path parts.
     * The result is then made absolute against relTo and canonicalized.
     */
    public static String getAbsolutePath(String relTo, String file, Map properties) {

        file = StringUtils.replacePropertyInString(file, properties);
        return IOUtil.canonicalize(IOUtil.getAbsolutePath(relTo, file));
    }

    /**
     * Writes "main" only when the flag is true, so for a non-main file the map has just the
     * "filename" entry.
     */
    public Map getAsProperties() {
        Map propertiesMap = new HashMap();
        propertiesMap.put("filename", fileName);
        if( mainFile ){
            propertiesMap.put("main", "true");
        }
        return propertiesMap;
    }

    /**
     * A missing "filename" sets fileName to null. A missing "main" leaves mainFile unchanged, and
     * any value other than "true" (ignoring case) sets it to false.
     */
    public void setAsProperties(Map toSet) {
        fileName = (String)toSet.get("filename");
        String mainStr = (String)toSet.get("main");
        if( mainStr != null ){
            mainFile = Boolean.valueOf(mainStr).booleanValue();
        }
    }
}
