/*
 * Models a test group read from a file: its name defaults to the file's base name, and it adds a
 * module, root directory, modified flag, execution records and a link to an enclosing suite.
 * getParent reports the suite set through setParentTestSuite, so a suite with none set is a root.
 */
package com.ixnodor.transform.util.test;

import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Group of Test Cases.
 */
public class TestSuite extends TestGroup {
    /**
     * File name.
     */
    String fileName;

    /**
     * Name of module/system the TestSuite is associated with.
     */
    String module;

    /**
     * Indicates if the TestSuite was modified.
     */
    private boolean modified;

    /**
     * Root directory
     */
    String rootDirectory;

    /**
     * Parent suite in the hierarchy of test groups.
     */
    TestSuite parentTestSuite;

    /**
     * getExecutionInfos hands out this list itself, so callers fill it in place; it starts empty.
     */
    List<ExecutionInfo> executionInfos = new ArrayList<ExecutionInfo>();

    public TestSuite(String fileName) {
        super(synthName(fileName));
        this.fileName = fileName;
    }

    /**
     * Supplies the name given to the superclass constructor; a null file name yields an empty name
     * without calling IOUtil.getBaseName.
     */
    private static String synthName(String fileName) {
        if (fileName != null) {
            return IOUtil.getBaseName(fileName);
        }
        return "";
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Returns null when the file name has no parent part, such as a bare name with no separator.
     */
    public String getFolderName() {
        return new File(fileName).getParent();
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    @Override
    public String toString() {
        String text = name;
        // An empty group name falls back on the file's base name, so the suite still shows some
        // text.
        if (StringUtils.isEmpty(text)) {
            text = synthName(fileName);
        }
        return text;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public boolean isModified() {
        return modified;
    }

    public String getRootDirectory() {
        return rootDirectory;
    }

    public void setRootDirectory(String rootDirectory) {
        this.rootDirectory = rootDirectory;
    }

    public List<ExecutionInfo> getExecutionInfos() {
        return executionInfos;
    }

    @Override
    public TestGroup getParent() {
        return this.parentTestSuite;
    }

    public TestSuite getParentTestSuite() {
        return parentTestSuite;
    }

    public void setParentTestSuite(TestSuite parentTestSuite) {
        this.parentTestSuite = parentTestSuite;
    }
}
