/*
 * Copies selected runtime class files out of the installed runtime jars into a redistribution
 * folder for generated code. getRedistJavaDir turns a redistribution root into its canonical
 * "java" subfolder. extract creates that folder and pulls the listed classes from transformrt.jar
 * and, when it exists, from beanrt.jar. extractRedistFiles runs the jar tool once per jar, with
 * the folder as its working directory. A static flag shared by all callers makes extract skip its
 * work after one call completes without an exception, and extract is synchronized so concurrent
 * callers cannot both run it.
 */
package com.ixnodor.transform.design.codegen.java;

import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.util.HomeUtils;
import com.ixnodor.transform.util.io.FileUtil;
import com.volante.jar.JarExecutableCommand;

import java.io.File;
import java.io.IOException;

/**
 * Holds only static state and static methods, so it needs no instance.
 */
public class RedistExtracter {

    /**
     * Key handed to HomeUtils.getHome to find the installation home whose lib/runtime folder holds
     * the runtime jars.
     */
    public static final String APP_KEY = "designer";

    /**
     * Set by extract only after both jar steps have run without an exception. Once it is true,
     * every later extract call returns at once, even when it names a different target folder, so
     * the first folder wins.
     */
    static boolean extracted = false;

    /**
     * Extracts the runtime classes required for processing messages or
     * recordsets.
     * @param redistJavaDir Directory to which all classes will be extracted.
     * @throws com.ixnodor.transform.design.codegen.CGException
     */
    static synchronized void extract(String redistJavaDir) throws CGException {
        // The check here and the assignment at the end happen inside the same synchronized method,
        // so two threads cannot both see false and extract twice.
        if (!extracted) {
            // This will make all parent directories.
            FileUtil.mkdirs(new File(redistJavaDir));
            // The folder is checked after mkdirs rather than assumed, because a path that names an
            // existing plain file, or one that could not be created, is not a directory. Either
            // case throws CGException and leaves extracted false, so a later call tries again.
            if (!(new File(redistJavaDir).isDirectory())) {
                throw new CGException("Unable to access folder " + redistJavaDir);
            }
            String home = HomeUtils.getHome(APP_KEY);
            // For a home of /opt/app the runtime folder becomes /opt/app/lib/runtime, and the
            // first archive is /opt/app/lib/runtime/transformrt.jar.
            String runtimehome = (new File(new File(home, "lib"), "runtime"))
                    .getPath();
            // transformrt.jar is passed without an existence check, unlike beanrt.jar below. Its
            // path is made absolute because the jar tool runs with redistJavaDir as its working
            // directory, where a relative path would resolve against the wrong folder.
            extractRedistFiles(redistJavaDir,
                    (new File(runtimehome, "transformrt.jar"))
                            .getAbsolutePath(),
                    transfomrtFiles);
            // The bean runtime classes are optional: when beanrt.jar is absent this step is
            // skipped and no error is raised.
            File beanjar = new File(runtimehome, "beanrt.jar");
            if (beanjar.exists()) {
                extractRedistFiles(redistJavaDir,
                        beanjar.getAbsolutePath(),
                        beanrtFiles);
            }
            // Reached only when neither the folder check nor either jar step threw.
            extracted = true;
        }
    }

	/**
	 * Builds the "java" subfolder of a redistribution root. getCanonicalPath resolves a relative
	 * root against the process working directory and removes . and .. segments, so "out/../redist"
	 * run from /work yields /work/redist/java. On IOException the stack trace is printed and null
	 * is returned, so callers must handle null.
	 */
	public static String getRedistJavaDir(String redistDir) {
		try {
			return new File(redistDir, "java").getCanonicalPath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

    /**
     * Runs "jar -xf" in the given directory to extract the listed entries
     * from the jar file.
     */
    static void extractRedistFiles(String atadir, String jarfilename,
            String[] classNames) {
        JarExecutableCommand jarExe = new JarExecutableCommand();
        jarExe.setShowInformativeMessage(false);
        // jar extracts entries relative to its working directory. Package folders such as
        // com/ixnodor/... are therefore created under atadir, which must already exist.
        jarExe.setInitialDir(atadir);
        // Arguments are ordered as the jar tool expects: the -xf option, then the archive, then
        // the entry names. With x and f combined, the first operand after the options is read as
        // the archive file.
        jarExe.addArg("-xf");
        jarExe.addArg(jarfilename);
        // Each name is a slash-separated path inside the jar, such as
        // com/ixnodor/transform/runtime/Message.class, and is written to the same relative path
        // under atadir. An empty array would leave only the archive argument, which makes jar
        // extract every entry.
        for (int i = 0; i < classNames.length; i++) {
            String clsFile = classNames[i];
            jarExe.addArg(clsFile);
        }
        // extract calls this once per jar, so one jar process runs for each archive.
        jarExe.execute();
    }

    /**
     * Entry paths pulled from transformrt.jar by the first extract call that succeeds. Each one is
     * matched against the jar's entry names exactly, so it must keep this slash-separated form.
     */
    static String[] transfomrtFiles = {
            "com/ixnodor/transform/runtime/ExternalObject.class",
            "com/ixnodor/transform/runtime/DataObjectBase.class",
            "com/ixnodor/transform/runtime/DataObjectCollection.class",
            "com/ixnodor/transform/runtime/InputObject.class",
            "com/ixnodor/transform/runtime/OutputFormat.class",
            "com/ixnodor/transform/runtime/NormalizedObjectMappingFormat.class",
            "com/ixnodor/transform/runtime/InputFormat.class",
            "com/ixnodor/transform/runtime/InputParser.class",
            "com/ixnodor/transform/runtime/Message.class",
            "com/ixnodor/transform/runtime/BusinessTransaction.class",
            "com/ixnodor/transform/runtime/InternalMessage.class",
            "com/ixnodor/transform/runtime/PersistenceManager.class",
            "com/ixnodor/transform/runtime/DataObject.class",
            "com/ixnodor/transform/runtime/AbstractDataObject.class",
            "com/ixnodor/transform/runtime/DataObjectSection.class",
            "com/ixnodor/transform/runtime/DataObjectMetaInfo.class",
            "com/ixnodor/transform/runtime/FieldMetaInfo.class",
            "com/ixnodor/transform/runtime/SectionMetaInfo.class",
            "com/ixnodor/transform/runtime/FieldNotFoundException.class",
            "com/ixnodor/transform/runtime/FieldTypeMismatchException.class",
            "com/ixnodor/transform/runtime/NormalizedObject.class",
            "com/ixnodor/transform/runtime/NormalizedObjectCollection.class",
            "com/ixnodor/transform/runtime/TransformException.class",
            "com/ixnodor/transform/runtime/TransformExceptionBase.class",
            "com/ixnodor/transform/runtime/ExceptionObject.class",
            "com/ixnodor/transform/runtime/TransformNestableException.class",
            "com/ixnodor/transform/runtime/TransformRuntimeException.class",
            "com/ixnodor/transform/runtime/ExceptionConstants.class",
            "com/ixnodor/transform/runtime/TransformContext.class",
            "com/ixnodor/transform/runtime/MessageFlow.class",
            "com/ixnodor/transform/runtime/MessageMapping.class",
            "com/ixnodor/transform/runtime/MessageValidation.class",
            "com/ixnodor/transform/runtime/ExternalMessage.class",
            "com/ixnodor/transform/runtime/Result.class",
            "com/ixnodor/transform/runtime/OutputDevice.class",
            "com/ixnodor/transform/runtime/InputSource.class",
            "com/ixnodor/transform/runtime/MappingInfo.class",
            "com/ixnodor/transform/runtime/QueryDef.class",
            "com/ixnodor/transform/runtime/Query.class",
            "com/ixnodor/transform/runtime/DataObjectMetaInfoImpl.class",
            "com/ixnodor/transform/runtime/FieldMetaInfoImpl.class",
            "com/ixnodor/transform/runtime/SectionMetaInfoImpl.class",
            "com/ixnodor/transform/runtime/AbstractDataObjectBase.class",
            "com/ixnodor/transform/runtime/AbstractDataObjectSmall.class",
            // Key generator classes.
            "com/ixnodor/transform/runtime/keygen/KeyGeneratorRemote.class",
            "com/ixnodor/transform/runtime/keygen/KeyGenerator.class",
            "com/ixnodor/transform/runtime/keygen/KeyGeneratorInfo.class"
    };

    /**
     * Entry paths pulled from beanrt.jar, used only when that jar exists in the runtime folder.
     * The same naming rule as transfomrtFiles applies.
     */
    static String[] beanrtFiles = {
            "com/ixnodor/transform/runtime/bean/OutputFormatBean.class",
            "com/ixnodor/transform/runtime/bean/OutputFormatHome.class",
            "com/ixnodor/transform/runtime/bean/OutputFormatRemote.class",
            "com/ixnodor/transform/runtime/bean/OutputFormatLocal.class",
            "com/ixnodor/transform/runtime/bean/OutputFormatLocalHome.class",
            "com/ixnodor/transform/runtime/bean/OutputFormatProxy.class",
            "com/ixnodor/transform/runtime/bean/InputFormatBean.class",
            "com/ixnodor/transform/runtime/bean/InputFormatHome.class",
            "com/ixnodor/transform/runtime/bean/InputFormatRemote.class",
            "com/ixnodor/transform/runtime/bean/InputFormatLocal.class",
            "com/ixnodor/transform/runtime/bean/InputFormatLocalHome.class",
            "com/ixnodor/transform/runtime/bean/InputFormatProxy.class",
            "com/ixnodor/transform/runtime/bean/InternalMessageBean.class",
            "com/ixnodor/transform/runtime/bean/InternalMessageHome.class",
            "com/ixnodor/transform/runtime/bean/InternalMessageRemote.class",
            "com/ixnodor/transform/runtime/bean/InternalMessageLocal.class",
            "com/ixnodor/transform/runtime/bean/InternalMessageProxy.class",
            "com/ixnodor/transform/runtime/bean/InternalMessageLocalBean.class",
            "com/ixnodor/transform/runtime/bean/InternalMessageLocalHome.class",
            "com/ixnodor/transform/runtime/bean/PersistenceManagerBean.class",
            "com/ixnodor/transform/runtime/bean/PersistenceManagerHome.class",
            "com/ixnodor/transform/runtime/bean/PersistenceManagerRemote.class",
            "com/ixnodor/transform/runtime/bean/PersistenceManagerLocal.class",
            "com/ixnodor/transform/runtime/bean/PersistenceManagerLocalBean.class",
            "com/ixnodor/transform/runtime/bean/PersistenceManagerLocalHome.class",
            "com/ixnodor/transform/runtime/bean/PersistenceManagerProxy.class",
            "com/ixnodor/transform/runtime/bean/NormalizedObjectMappingFormatBean.class",
            "com/ixnodor/transform/runtime/bean/NormalizedObjectMappingFormatHome.class",
            "com/ixnodor/transform/runtime/bean/NormalizedObjectMappingFormatRemote.class",
            "com/ixnodor/transform/runtime/bean/NormalizedObjectMappingFormatLocal.class",
            "com/ixnodor/transform/runtime/bean/NormalizedObjectMappingFormatLocalHome.class",
            "com/ixnodor/transform/runtime/bean/NormalizedObjectMappingFormatProxy.class",
            "com/ixnodor/transform/runtime/bean/MessageMappingBean.class",
            "com/ixnodor/transform/runtime/bean/MessageMappingHome.class",
            "com/ixnodor/transform/runtime/bean/MessageMappingRemote.class",
            "com/ixnodor/transform/runtime/bean/MessageMappingLocal.class",
            "com/ixnodor/transform/runtime/bean/MessageMappingProxy.class",
            "com/ixnodor/transform/runtime/bean/MessageMappingLocalHome.class",
            "com/ixnodor/transform/runtime/bean/MessageValidationBean.class",
            "com/ixnodor/transform/runtime/bean/MessageValidationHome.class",
            "com/ixnodor/transform/runtime/bean/MessageValidationRemote.class",
            "com/ixnodor/transform/runtime/bean/MessageValidationLocal.class",
            "com/ixnodor/transform/runtime/bean/MessageValidationProxy.class",
            "com/ixnodor/transform/runtime/bean/MessageValidationLocalHome.class",
            "com/ixnodor/transform/runtime/bean/MessageFlowBean.class",
            "com/ixnodor/transform/runtime/bean/MessageFlowBeanLocalBean.class",
            "com/ixnodor/transform/runtime/bean/MessageFlowHome.class",
            "com/ixnodor/transform/runtime/bean/MessageFlowRemote.class",
            "com/ixnodor/transform/runtime/bean/MessageFlowLocal.class",
            "com/ixnodor/transform/runtime/bean/MessageFlowLocalHome.class",
            "com/ixnodor/transform/runtime/bean/MessageFlowMDB.class",
            "com/ixnodor/transform/runtime/bean/MessageFlowProxy.class",
            "com/ixnodor/transform/runtime/bean/ExternalMessageBean.class",
            "com/ixnodor/transform/runtime/bean/ExternalMessageHome.class",
            "com/ixnodor/transform/runtime/bean/ExternalMessageRemote.class",
            "com/ixnodor/transform/runtime/bean/ExternalMessageLocal.class",
            "com/ixnodor/transform/runtime/bean/ExternalMessageLocalHome.class",
            "com/ixnodor/transform/runtime/bean/ExternalMessageProxy.class",
            "com/ixnodor/transform/runtime/bean/BatchMessageBean.class",
            "com/ixnodor/transform/runtime/bean/BatchMessageHome.class",
            "com/ixnodor/transform/runtime/bean/BatchMessageRemote.class",
            "com/ixnodor/transform/runtime/bean/BatchMessageLocal.class",
            "com/ixnodor/transform/runtime/bean/BatchMessageLocalHome.class",
            "com/ixnodor/transform/runtime/bean/BatchMessageProxy.class"
    };

}
