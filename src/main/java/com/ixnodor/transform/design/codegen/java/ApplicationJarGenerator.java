/*
 * Builds a merged application jar and optionally copies the application's files into a destination
 * folder, both driven by ServiceBusOptions for one TopLevelEntity. generateGenericApplication runs
 * the jar step first and the copy step second, and each step returns early when its option is off.
 * Both steps gather their input through getAllFiles: the entity's generated Java modules, followed
 * by runtime and dependency libraries when dependencies are included. The jar step reruns
 * MergeJarCommand only when the jar is missing or older than an input, then records the jar as an
 * auxiliary assembly.
 */
package com.ixnodor.transform.design.codegen.java;

import com.ixnodor.transform.design.ComposerCoreUtils;
import com.ixnodor.transform.design.ModuleInfo;
import com.ixnodor.transform.design.TopLevelEntity;
import com.ixnodor.transform.design.codegen.BuildException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.SequencedHashSet;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.io.FileUtil;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;
import com.volante.jar.MergeJarCommand;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ApplicationJarGenerator {
    protected static Log log = LogFactory.getLog(ApplicationJarGenerator.class);
    private static final String DEFAULT_SERVICE_BUS_DIR = "alsb";
    private static final String DEFAULT_SERVICE_BUS_SUFFIX = "-alsb";

    /**
     * Runtime libraries seeded into the merged jar's library list; unlike the copy list below, it
     * has no jta.jar.
     */
    private static final Set ApplicationJAR_RunTimeLibraries = new SequencedHashSet(
            Arrays.asList(new String[] {
                    "simplert.jar",
                    "resourcemanager.jar",
                    "transformrt.jar",
                    "generalutils.jar"
                    }));
    
    private static void removeStandardApplicationLibs(Set allLibraries){
    }
    /**
     * The order is fixed: the jar is built before any files are copied.
     */
    static void generateGenericApplication(TopLevelEntity elm,
            ServiceBusOptions serviceBusOptions, DesignSpace ds)
            throws IOException, BuildException {
        generateApplicationJar(elm, serviceBusOptions, ds);
        generateApplication(elm, serviceBusOptions, ds);
    }

    private static void generateApplicationJar(TopLevelEntity elm,
            ServiceBusOptions serviceBusOptions, DesignSpace ds)
            throws IOException, BuildException {
        if (! serviceBusOptions.isGenerateApplicationJar())
            return;

        String jarName = serviceBusOptions.getApplicationJarFile();

        // The entity name, converted by the design space, becomes the application name used for
        // the jar file name and the -appName argument.
        TopLevelEntity topLevelEntity = elm;
        String carName = topLevelEntity.getName();

        String applicationJarName = ds.toFieldName(carName);

        String applicationJarFileName;
        String workingDir = ds.getWorkingDirectory();

        //create default jar only if there is no application jar
        //specified by the user.
        if (StringUtils.isEmpty(jarName)) {
            File appJarDir = new File(workingDir, DEFAULT_SERVICE_BUS_DIR);
            FileUtil.mkdir(appJarDir);
            // With working directory /w and application name X, the default path is
            // /w/alsb/X-alsb.jar.
            applicationJarFileName = new File(appJarDir, applicationJarName + DEFAULT_SERVICE_BUS_SUFFIX + ".jar").getAbsolutePath();
        } else {
            Map props = ComposerCoreUtils.prepareProperties(topLevelEntity);
            // Adds the application name under the entity's property prefix plus ".name", so the
            // user's jar name template can refer to it before the properties are substituted.
            props.put(ComposerCoreUtils.getPropertyPrefix(topLevelEntity) + ".name", applicationJarName);
            jarName = StringUtils.replacePropertyInString(jarName, props);
            File parent = new File(jarName).getAbsoluteFile().getParentFile();
            FileUtil.mkdir(parent);
            // Warns only when the jar's folder lies under the working directory and that folder is
            // not named alsb, compared ignoring case.
            if (IOUtil.isAncestorPath(workingDir, parent.getAbsolutePath())
                    && !parent.getName().equalsIgnoreCase(DEFAULT_SERVICE_BUS_DIR)) {
                ds.displayWarning("Application Jar generated in sub-folder under the java folder is not retained after code generation.");
            }
            applicationJarFileName = new File(jarName).getAbsolutePath();
        }

		List allFiles = getAllFiles(
				topLevelEntity,
				serviceBusOptions.isIncludeDependencies(),
				ApplicationJAR_RunTimeLibraries, 
				ds);

		// Skips the merge when an existing jar is newer than every input, so unchanged builds
		// don't rewrite it.
		if (isFileLatest(applicationJarFileName, allFiles)) {
			return;
		}

		// the folder should have been created above
       	File parentFile = new File(applicationJarFileName).getParentFile();
		// FileUtil.mkdir above should have created this folder; if it is still absent, the build
		// stops here with an IOException rather than inside the merge command.
		if(!parentFile.exists()){
			 throw new IOException("Error creating folder "+parentFile);
		}
		
		
        MergeJarCommand command = new MergeJarCommand();
        command.addArg("-o");
        command.addArg(applicationJarFileName);
        command.addArg("-appName");
        command.addArg(applicationJarName);
        command.addArg("-appVersion");
        command.addArg(topLevelEntity.getVersion().toString());
        
        
        // The cast requires a JavaDesignSpaceImpl; any other DesignSpace fails with
        // ClassCastException.
        JavaDesignSpaceImpl jds = (JavaDesignSpaceImpl) ds;
		for (Iterator it = allFiles.iterator(); it.hasNext();) {
			String fullFileName = (String) it.next();
	        File fullFile = new File(fullFileName);
			// Inputs that no longer exist are logged and left out, so the merge runs with whatever
			// files remain.
			if(fullFile.exists()){
				command.addArg(fullFileName);
			}else{
				if(fullFile.isDirectory()){
					log.error("Ignore Folder in Application Jar - "+fullFile.getAbsolutePath());
				}else{
					log.error("Ignore Jar(does not exist) in Application Jar - "+fullFile.getAbsolutePath());
				}
			}
		}
        // Output from the merge goes to the design space's message listener.
        command.execute(jds.getMessageListener());

        // Registers the jar against the Java code generator platform so later steps can find it as
        // an auxiliary assembly.
        topLevelEntity.getEntityInfo().addGeneratedAuxiliaryAssembly(
                JavaCodeGenerator.CODE_GENERATOR_PLATFORM,
                new ModuleInfo(applicationJarFileName, "auxiliary-assembly"));
    }

    /**
     * Returns true only when the jar exists and no input has a later modification time. For
     * example, a jar stamped 1000 with an input stamped 1500 gives false. A missing input reports
     * lastModified 0, so it never counts as newer.
     */
    private static boolean isFileLatest(String applicationJarFileName, List allFiles) {
        File appJarFile = new File(applicationJarFileName);

        //if jar does not exist?
        if (!appJarFile.exists()) {
            return false;
        }

        //if one of the jar is newer than appJar
        long appJarTime = appJarFile.lastModified();
        for (int i = 0; i < allFiles.size(); i++) {
            String fileName = (String) allFiles.get(i);
            long fileTime = new File(fileName).lastModified();
            if (fileTime > appJarTime) {
                log.debug(fileName + " is newer");
                return false;
            }
        }

        return true;
    }

    /**
     * Returns the generated module names first, then the libraries. Libraries are added only when
     * includeDeps is true, in this order: envJars, the design space's runtime libraries,
     * DEPENDENCY names, then EXTERNAL_DEPENDENCY names. When includeDeps is false, only the
     * modules are returned.
     */
    public static List getAllFiles(TopLevelEntity topLevelEntity, boolean includeDeps, Collection envJars, DesignSpace ds) {
        JavaDesignSpaceImpl jds = (JavaDesignSpaceImpl) ds;
        ModuleInfo [] generatedModules = topLevelEntity.getEntityInfo()
        .getAllGeneratedAssemblies(JavaCodeGenerator.CODE_GENERATOR_PLATFORM, topLevelEntity);
		List modules = new ArrayList();
		for (int i = 0; i < generatedModules.length; i++) {
			ModuleInfo generatedModule =  generatedModules[i];
			String fullFileName = generatedModule.getName();
			modules.add(fullFileName);
		}
    	
		// Each library name is resolved through JavaCGHelper.getAbsoluteLibName before it goes
		// into a set, so names that resolve to the same path are kept once.
		Set allLibsCanonicalized = new SequencedHashSet();
        if (includeDeps){
        	Set allLibraries = new SequencedHashSet(envJars);
            allLibraries.addAll(jds.getRuntimeLibraries());
            Set allDependencies = topLevelEntity.getEntityInfo().
                getAllDependencyNamesByCategory(
                        topLevelEntity,
                        JavaCodeGenerator.CODE_GENERATOR_PLATFORM,
                        "DEPENDENCY");
            allLibraries.addAll(allDependencies);

            Set allExternalDependencies = topLevelEntity.getEntityInfo().
            									getAllDependencyNamesByCategory(
            										topLevelEntity,
            										JavaCodeGenerator.CODE_GENERATOR_PLATFORM,
            										"EXTERNAL_DEPENDENCY");
            allLibraries.addAll(allExternalDependencies);
            
            removeStandardApplicationLibs(allLibraries);
            for (Iterator it = allLibraries.iterator(); it.hasNext();) {
    			String fullFileName = JavaCGHelper.getAbsoluteLibName((String) it.next());
    			allLibsCanonicalized.add(fullFileName);
    		}
        }

        List allFiles = new ArrayList();
        allFiles.addAll(modules);
        allFiles.addAll(allLibsCanonicalized);
        return allFiles;
    }    
    
    /**
     * Libraries used when copying jars to a destination folder; this list adds jta.jar to the
     * merged-jar list.
     */
    private static final Set SIMPLERT_RunTimeLibraries = new SequencedHashSet(
            Arrays.asList(new String[] {
                    "simplert.jar",
                    "resourcemanager.jar",
                    "jta.jar",
                    "transformrt.jar",
                    "generalutils.jar"
                    }));

    private static void generateApplication(TopLevelEntity topLevelEntity,
            ServiceBusOptions genericApplicationOptions, DesignSpace ds)
            throws IOException, BuildException {
        
        String destinationDir = genericApplicationOptions.getDestinationDir();
        // Copying needs both the copy flag and a non-empty destination; if either is missing,
        // nothing is copied.
        if (!genericApplicationOptions.isCopyJarsToDir() || StringUtils.isEmpty(destinationDir)) {
            // no need to copy jars. so return
            return;
        }
        // Property references in the destination are resolved against the entity's properties,
        // like the user jar name above.
        destinationDir =  StringUtils.replacePropertyInString(destinationDir, ComposerCoreUtils.prepareProperties(topLevelEntity));
        File f = new File(destinationDir);
        f.mkdirs();
        // The result of mkdirs is not relied on; checking exists afterwards also accepts a folder
        // that was already there.
        if (! f.exists())
            throw new IOException("Error creating directory " + destinationDir);
        ds.getMessageListener().onDisplay("Copy jar files to " + genericApplicationOptions.getDestinationDir() + " ...");
        List allFiles = getAllFiles(topLevelEntity, 
        		genericApplicationOptions.isIncludeDependencies(),
        		SIMPLERT_RunTimeLibraries, ds);

        for (int i=0;i<allFiles.size();i++){
        	String name = (String)allFiles.get(i);
        	// Each module and library is copied into the destination folder by its full path name.
        	IOUtil.copyFileToDir(name, destinationDir);
        }

    }
}
