/*
 * Packages a top-level entity's generated modules and runtime libraries into one EAR archive when
 * bean generation is enabled for the design space. generateApplicationEAR queues packaging
 * commands on the shared PackagerContext: a manifest, an application.xml, each module that exists
 * on disk, and each runtime or dependency library. It then runs them and records the EAR as an
 * auxiliary assembly of the entity. checkModuleExists filters out missing files, and addJavaLib
 * decides whether a library goes in at the archive root or under lib/. containsEJB looks for
 * META-INF/ejb-jar.xml to decide whether a generated module is registered as an EJB module or as a
 * plain library.
 */
package com.ixnodor.transform.design.codegen.java;

import com.ixnodor.transform.design.ComposerCoreUtils;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ModuleInfo;
import com.ixnodor.transform.design.TopLevelEntity;
import com.ixnodor.transform.design.codegen.BuildException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.PackagerContext;
import com.ixnodor.transform.design.codegen.java.bean.ApplicationXMLFile;
import com.ixnodor.transform.design.codegen.java.bean.DesignElementBeanCG;
import com.ixnodor.transform.design.codegen.java.bean.Module;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.SequencedHashSet;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.io.FileUtil;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class EARGenerator {

    /**
     * Chooses the layout addJavaLib uses: when true, libraries are copied into a temporary ear/lib
     * folder and packaged under lib/; when false, each jar is added to the archive from its own
     * directory.
     */
    private static boolean useEJBLib = false;

    protected static Log log = LogFactory.getLog(EARGenerator.class);

    static void generateApplicationEAR(IDesignElement elm, DesignSpace ds, PackagerContext packagerCxt) throws IOException, BuildException {


        // Nothing is built or recorded unless beans are enabled for this design space, so in that
        // case the entity gets no EAR assembly.
        if ( DesignElementBeanCG.isBeanEnabled(ds)){
            File earDir = new File(ds.getWorkingDirectory(), "ear");
            TopLevelEntity entity = (TopLevelEntity) elm;
            String carName = entity.getName();
            String applicationJarName = ds.toFieldName(carName);
            String workingDir = ds.getWorkingDirectory();

            JarManifestFile manifestFile = JavaCGHelper.createManifest(entity, "", ds);
            // Initialize the name spaces
            JavaCGHelper.initNamespaces(manifestFile,ds);

            // For example, a working directory of /work and an application name of app give
            // /work/app.ear; the JARNAME property tells the packaging command created for carName
            // where to write the archive.
            String earFileName = new File(workingDir,applicationJarName + ".ear").getAbsolutePath();
            Properties props = new Properties();
            props.put("JARNAME", earFileName);
            packagerCxt.createPackagingCommand(carName, props);

            String packageWorkDir = packagerCxt.getPackageWorkingDirectory(carName);
            PackagerContext.PackagingCommand packageFileCommand = new JavaPackagerContext.GeneratableJarPackagingCommand(packageWorkDir, manifestFile);
            packagerCxt.addPackagingCommand(carName, packageFileCommand);


            String cartridgeDir = entity.getDirectory();
            // application.xml for this CAR's EAR
            ApplicationXMLFile appXML = new ApplicationXMLFile(carName);
            // The application.xml is queued as a generatable file before any module is added to
            // it, so addModule calls further down still fill the same object before execute runs.
            JavaCGHelper.addGeneratableJarCommand(carName, appXML, packagerCxt);

            List modules = new ArrayList();
            ModuleInfo[] generatedModules =entity.getEntityInfo().getAllGeneratedAssemblies(JavaCodeGenerator.CODE_GENERATOR_PLATFORM, entity);
            for (int i = 0; i < generatedModules.length; i++) {
                ModuleInfo generatedModule = generatedModules[i];
                String fullFileName = generatedModule.getName();
                String dir = new File(fullFileName).getParent();
                // An archive containing an ejb-jar.xml is listed as an EJB module; otherwise it is
                // treated as a plain Java library.
                if ( containsEJB(generatedModule)){
                    modules.add(Module.create(cartridgeDir, fullFileName, Module.ModuleType.EJB));
                }else {
                    modules.add(Module.create(cartridgeDir, fullFileName, Module.ModuleType.JAVA_LIB));
                }
            }

            List additionalModules = JavaCGHelper.getAdditionalModules(entity);
            modules.addAll(additionalModules);

            Map properties = ComposerCoreUtils.prepareProperties(entity);
            JavaDesignSpaceImpl jds = (JavaDesignSpaceImpl) ds;

            for(Iterator it3 = modules.iterator(); it3.hasNext();){
                Module module = (Module) it3.next();
                String fullFileName = module.getAbsoluteFileName(properties, cartridgeDir);

                String dir = new File(fullFileName).getParent();
                String fileName = new File(fullFileName).getName();
                //add the module to the EAR if it exists
                if ( checkModuleExists(fullFileName, ds)){
                    // Only non-library modules are declared in application.xml; libraries are
                    // packaged but not listed there.
                    if ( module.getType() != Module.ModuleType.JAVA_LIB){
                        appXML.addModule(module);
                        packagerCxt.addPackagingCommand(carName, new JavaPackagerContext.JarPackagingCommand(dir,fileName));
                    }else {
                        // java library
                        addJavaLib(fullFileName, earDir, carName, packagerCxt);
                    }
                }
            }

            // Starts from the fixed runtime jars, then adds the design space's runtime libraries
            // and both dependency categories; because this is a set, a name from more than one
            // source is packaged only once.
            Set allLibraries = new SequencedHashSet(EJBJAR_RunTimeLibraries);
            allLibraries.addAll(jds.getRuntimeLibraries());
            Set allDependencies = entity.getEntityInfo().getAllDependencyNamesByCategory(entity, JavaCodeGenerator.CODE_GENERATOR_PLATFORM, "DEPENDENCY");
            allLibraries.addAll(allDependencies);
            Set allExternalDependencies = entity.getEntityInfo().getAllDependencyNamesByCategory(entity, JavaCodeGenerator.CODE_GENERATOR_PLATFORM, "EXTERNAL_DEPENDENCY");
            allLibraries.addAll(allExternalDependencies);
            for (Iterator it2 = allLibraries.iterator(); it2.hasNext(); ) {
                String s = (String) it2.next();
                // Blank names are skipped because they cannot resolve to a library file.
                if ( StringUtils.isEmpty(s))
                    continue;
                String fullFileName = JavaCGHelper.getAbsoluteLibName(s);
                if ( checkModuleExists(fullFileName, ds)){
                    addJavaLib(fullFileName, earDir, carName, packagerCxt);
                }
            }

            // All queued commands run here. The temporary ear directory is deleted only
            // afterwards, because copied lib/ jars must still exist while packaging reads them.
            packagerCxt.execute();
            // del Dir
            IOUtil.delDir(earDir);

            entity.getEntityInfo().addGeneratedAuxiliaryAssembly(JavaCodeGenerator.CODE_GENERATOR_PLATFORM, new ModuleInfo(earFileName, "auxiliary-assembly"));

        }
    }

    /**
     * Reports a missing file both to the design space's message listener and to the log, and
     * returns false so the caller leaves it out of the EAR.
     */
    static boolean checkModuleExists(String fullFileName, DesignSpace ds) {
        File fullFile = new File(fullFileName);
        if ( fullFile.exists()) {
            return true;
        }
        ((JavaDesignSpaceImpl)ds).getMessageListener().onError("Missing module " + fullFile);
        log.error("Ignore Jar in EAR " + fullFile.getAbsolutePath());
        return false;
    }

    private static void addJavaLib(String fullFileName, File earDir, String carName, PackagerContext packagerCxt) {
        File fullFile = new File(fullFileName);
        String dir = fullFile.getParent();
        String fileName = fullFile.getName();
        if ( useEJBLib){
            File earLib = new File(earDir, "lib");
            FileUtil.mkdirs(earLib);
            IOUtil.copyFileToDir(fullFileName, earLib.getAbsolutePath());
            packagerCxt.addPackagingCommand(carName, new JavaPackagerContext.JarPackagingCommand(earDir, IOUtil.fixPath("lib/" + fileName)));
        }else {
            packagerCxt.addPackagingCommand(carName, new JavaPackagerContext.JarPackagingCommand(dir,fileName));
        }
    }

    private static final Set EJBJAR_RunTimeLibraries = new SequencedHashSet(
            Arrays.asList(new String[]{
                "beanrt.jar",
                "transformrt.jar",
                "generalutils.jar",
            })
    );

    /**
     * Opens the generated module as a zip and closes it in the finally block. If the archive
     * cannot be read, it returns true, so an unreadable module is treated as an EJB module rather
     * than a library.
     */
    private static boolean containsEJB(ModuleInfo generatedModule) {
        try {
            String fullFileName = generatedModule.getName();
            ZipFile zipFile = new ZipFile(fullFileName);
            try {
                ZipEntry zipEntry = zipFile.getEntry("META-INF/ejb-jar.xml");
                if ( zipEntry != null)
                    return true;
                else log.info("Ignoring " + fullFileName + " - no EJBs");
            }finally {
                zipFile.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return true;
        }
        return false;
    }
}
