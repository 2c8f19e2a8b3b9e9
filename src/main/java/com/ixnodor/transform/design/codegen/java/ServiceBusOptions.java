/*
 * Holds packaging options (whether to build an application jar and its file, whether to include
 * dependencies, and whether to copy jars to a directory) and converts them to and from a map of
 * strings. getAsProperties and setAsProperties use the same five keys, so a map produced by one
 * can be fed back to the other.
 */
package com.ixnodor.transform.design.codegen.java;

import com.ixnodor.transform.design.PropertyCollection;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ServiceBusOptions implements PropertyCollection, Serializable {
    /** jar generation options */
    boolean generateApplicationJar = true;
    /**
     * setAsProperties fills in a default path built from cartridge placeholders when jar
     * generation is on and no file is given.
     */
    String applicationJarFile;

    boolean includeDependencies = true;

    /** Copy dependencies for runtime */
    boolean copyJarsToDir = false;
    /** Copy dependencies for runtime */
    String destinationDir = null;

    /**
     * These keys are shared by getAsProperties and setAsProperties; changing one breaks round
     * trips with maps that use the old key.
     */
    private static final String APPLICATION_JAR = "application-jar";
    private static final String APPLICATION_JAR_FILE = "application-jar-file";
    private static final String COPY_TO_DIR = "copy-to-dir";
    private static final String TARGET_DIR = "target-dir";
    private static final String INCLUDE_DEPENDENCIES = "include-dependencies";

    /**
     * @return the generateApplicationJar
     */
    public boolean isGenerateApplicationJar() {
        return generateApplicationJar;
    }

    /**
     * @param generateApplicationJar the generateApplicationJar to set
     */
    public void setGenerateApplicationJar(boolean generateApplicationJar) {
        this.generateApplicationJar = generateApplicationJar;
    }

    /**
     * @return the includeDependencies
     */
    public boolean isIncludeDependencies() {
        return includeDependencies;
    }

    /**
     * @param includeDependencies the includeDependencies to set
     */
    public void setIncludeDependencies(boolean includeDependencies) {
        this.includeDependencies = includeDependencies;
    }

    /**
     * @return the applicationJarFile
     */
    public String getApplicationJarFile() {
        return applicationJarFile;
    }

    /**
     * @param applicationJarFile the applicationJarFile to set
     */
    public void setApplicationJarFile(String applicationJarFile) {
        this.applicationJarFile = applicationJarFile;
    }

    /**
     * @return the copyJarsToDir
     */
    public boolean isCopyJarsToDir() {
        return copyJarsToDir;
    }

    /**
     * @param copyJarsToDir the copyJarsToDir to set
     */
    public void setCopyJarsToDir(boolean copyJarsToDir) {
        this.copyJarsToDir = copyJarsToDir;
    }

    /**
     * @return the destinationDir
     */
    public String getDestinationDir() {
        return destinationDir;
    }

    /**
     * @param destinationDir the destinationDir to set
     */
    public void setDestinationDir(String destinationDir) {
        this.destinationDir = destinationDir;
    }


    /**
     * Booleans are stored as the strings "true" or "false". An unset file or directory is stored
     * as a null value, which HashMap permits.
     */
    public Map getAsProperties() {
        Map propertiesMap = new HashMap();
        propertiesMap.put(APPLICATION_JAR, String.valueOf(isGenerateApplicationJar()));
        propertiesMap.put(APPLICATION_JAR_FILE, getApplicationJarFile());

        propertiesMap.put(COPY_TO_DIR, String.valueOf(isCopyJarsToDir()));

        propertiesMap.put(TARGET_DIR, getDestinationDir());

        propertiesMap.put(INCLUDE_DEPENDENCIES, String.valueOf(isIncludeDependencies()));

        return propertiesMap;
    }

    /**
     * A null map leaves every field unchanged. Otherwise each boolean is parsed with
     * Boolean.valueOf, so a missing value or anything other than "true" becomes false, even for
     * options that default to true. An empty map therefore turns off both jar generation and
     * dependency inclusion.
     */
    public void setAsProperties(Map propertiesMap) {
        if (propertiesMap == null)
            return;
        boolean generateApplicationJar = Boolean.valueOf((String)propertiesMap.get(APPLICATION_JAR)).booleanValue();
        setGenerateApplicationJar(generateApplicationJar);

        String jarFileName = (String)propertiesMap.get(APPLICATION_JAR_FILE);
        // The default path applies only when jar generation is on; with it off, a missing file
        // name stays null.
        if (generateApplicationJar && jarFileName == null) {
            jarFileName = "${cartridge.home}/java/alsb/${cartridge.name}-alsb.jar";
        }
        setApplicationJarFile(jarFileName);

        setCopyJarsToDir(Boolean.valueOf((String)propertiesMap.get(COPY_TO_DIR)).booleanValue());

        setDestinationDir((String)propertiesMap.get(TARGET_DIR));

        setIncludeDependencies(Boolean.valueOf((String)propertiesMap.get(INCLUDE_DEPENDENCIES)).booleanValue());

    }
}
