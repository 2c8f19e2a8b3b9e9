package com.ixnodor.transform.design.ui;

import com.volante.jar.merge.MergeMain;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.FileSet;

/**
 * Used to create a Jar-in-Jar file from the jars of the given filesets.
 */
public class MergeJarTask extends Task {
    private String jarfile;

    /**
     * List of filesets (FileSet objects). This is
     * used to gather/consolidate all files that should
     * be included in the output jar
     */
    List fileSets = new ArrayList();

    /**
     * Resets the list so only filesets added after init are merged.
     */
    public void init() {
        fileSets = new ArrayList();
    }

    public void addFileset(FileSet set) {
        fileSets.add(set);
    }

    /**
     * Iterates through all the files identified
     * by the 'fs' fileset and adds them to 'lst'
     */
    private void addIndividualFilesTo(FileSet fs, List lst) {
        DirectoryScanner ds = fs.getDirectoryScanner(getProject());
        String [] includedFiles = ds.getIncludedFiles();
        File baseDir = ds.getBasedir();
        // Included file names are relative to the scanner's base directory. Example: base lib and
        // "a/x.jar" give lib/a/x.jar.
        for (int i = 0; i < includedFiles.length; i++) {
            String value = includedFiles[i];
            lst.add(new File(baseDir, value));
        }//for
    }

    public String getJarfile() {
        return jarfile;
    }

    public void setJarfile(String jarfile) {
        this.jarfile = jarfile;
    }

    public void execute() throws BuildException {
        log("build id of VCG is ", Project.MSG_VERBOSE);
        try {
            doMerge();
        }
        catch(BuildException e) {
            log("failure in the VolanteCG task. Use the Ant -verbose switch for more details");
            throw e;
        }
    }

    private void doMerge() throws BuildException {
        // Restore the context class loader after the merge
        ClassLoader old = Thread.currentThread().getContextClassLoader();
        try {
            _doMerge();
        } finally {
            // Runs in finally, so the loader is restored on failure too.
            Thread.currentThread().setContextClassLoader(old);
        }
    }

    private void _doMerge() throws BuildException {
        List inputJars = new ArrayList();
        for (int i = 0; i < fileSets.size(); i++) {
            FileSet fs = (FileSet)fileSets.get(i);
            addIndividualFilesTo(fs, inputJars);
        }

        try {
            List argList = new ArrayList();
            // Arguments are "-o <jarfile>" followed by the absolute paths of the input jars, in
            // fileset order.
            argList.add("-o");
            argList.add(jarfile);
            for (int i = 0; i < inputJars.size(); i++) {
                File inputJar = (File)inputJars.get(i);
                argList.add(inputJar.getAbsolutePath());
            }//for
            String [] args = (String[])argList.toArray(new String [argList.size()]);
            MergeMain mergeMain = new MergeMain();
            
            boolean success = mergeMain.run(args);
            // A false result becomes a BuildException so Ant stops the build.
            if (! success) {
                throw new BuildException ("Error executing Jar Merge");
            }
        }
        catch(BuildException e) {
            throw e;
        }
        catch(Exception e) {
            throw new BuildException(e);
        }
    }

}
