/*
 * Generates, compiles and packages Java/EJB output for a single cartridge or for a whole project,
 * and records the results on the entity. createDesignSpace and initDesignSpace build a
 * JavaDesignSpaceImpl whose working directory is either a temporary folder or the "java" folder
 * beside the entity file, and applySettings turns code generation options into design-space
 * properties. For a cartridge, onGenerateCartridge renders Main.java for V2 cartridges and then
 * runs the cartridge's element generator. buildGeneratedCode then compiles, packages, moves jars
 * into the entity folder, fills CartridgeInfo and renders templates from the designer config
 * folder. cleanupAfterCodeGeneration moves what is left out of the working directory. The settings
 * object and the useExternalWorkingDir flag are instance state shared by these calls, so
 * initDesignSpace must run before any working-directory logic.
 */
package com.ixnodor.transform.design.codegen.java;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.CartridgeInfo;
import com.ixnodor.transform.design.ComposerCoreUtils;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.InputFormat;
import com.ixnodor.transform.design.InternalMessage;
import com.ixnodor.transform.design.ModuleInfo;
import com.ixnodor.transform.design.OutputFormat;
import com.ixnodor.transform.design.ProjectInfo;
import com.ixnodor.transform.design.References;
import com.ixnodor.transform.design.TopLevelEntity;
import com.ixnodor.transform.design.VolanteProject;
import com.ixnodor.transform.design.app.SerializationContextImpl;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.CGManager;
import com.ixnodor.transform.design.codegen.CodeGenerator;
import com.ixnodor.transform.design.codegen.DefaultLanguageMapping;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.ExternalFileDef;
import com.ixnodor.transform.design.codegen.IDesignElementCG;
import com.ixnodor.transform.design.codegen.PackagerContext;
import com.ixnodor.transform.design.codegen.java.bean.DesignElementBeanCG;
import com.ixnodor.transform.design.codegen.java.bean.EJBPlatformType;
import com.ixnodor.transform.design.codegen.java.bean.ResourceReference;
import com.ixnodor.transform.design.codegen.java.osgi.OSGIJarGenerator;
import com.ixnodor.transform.design.codegen.java.ui.CodeGenerationSettingsDialog;
import com.ixnodor.transform.design.codegen.java.ui.ProjectCodeGenerationSettingsDialog;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.xml.VolanteProjectMetaXML;
import com.ixnodor.transform.util.AbstractExecutableCommand;
import com.ixnodor.transform.util.ApplicationUtils;
import com.ixnodor.transform.util.ArrayUtils;
import com.ixnodor.transform.util.HomeUtils;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.ListUtil;
import com.ixnodor.transform.util.MessageListener;
import com.ixnodor.transform.util.Predicate;
import com.ixnodor.transform.util.SequencedHashSet;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.io.FileUtil;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;
import com.ixnodor.transform.util.template.TemplateUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The constructor replaces the inherited settings with a JavaCodeGenerationSettings, and several
 * methods cast settings to that type on the assumption that nothing later swaps it.
 */
public class JavaCodeGenerator extends CodeGenerator {
	public static final boolean	MIRROR				= false;
	/**
	 * Set from the settings on every initDesignSpace call and read by createWorkingDirectory. It
	 * therefore keeps the value from the last entity initialised on this instance.
	 */
	boolean useExternalWorkingDir;

	/**
	 * Folder created beside the entity file. For example, /work/orders/Orders.car gets
	 * /work/orders/java as its entity working directory.
	 */
	public static final String	JAVA_WORKING_DIR	= "java";

	/**
	 * Key of an additional property. When its value is exactly "true", applySettings skips every
	 * EJB-related property even if the options ask for EJB.
	 */
	public static final String	NO_EJB				= "noEJB";
	/**
	 * Template rendered into the working directory only when the design space reports OSGI as
	 * enabled; otherwise both template loops skip it.
	 */
	public static final String	OSGIJARS_TXT_FILE	= "osgijars.txt";

	/**
	 * Subfolder of the designer config directory that holds the cartridge templates; project
	 * templates sit one level deeper in java/project.
	 */
	private static final String	JAVA_CONFIG_FOLDER	= "java";
	static Log log = LogFactory.getLog("com.ixnodor.transform.design.codegen.java");
	
	/**
	 * Besides being the platform name, this string is the key under which ProjectInfo generated
	 * assemblies are looked up in the project variant of prepareProperties.
	 */
	public static String CODE_GENERATOR_PLATFORM = "Java/EJB";
	
	/**
	 * Keys of the property map handed to TemplateUtil when rendering templates. The upper-case
	 * *_ALIAS keys are copied from their dotted counterparts by fillAlias.
	 */
	private static final String 				INPUT_FORMAT_PROPERTY = "InputFormat";
	private static final String 				OUTPUT_FORMAT_PROPERTY = "OutputFormat";
	private static final String 				INTERNAL_MESSAGE_PROPERTY = "InternalMessage";
	private static final String 				INTERNAL_MESSAGES_PROPERTY = "InternalMessages";
	private static final String 				EXTERNAL_MESSAGES_PROPERTY = "ExternalMessages";
	private static final String 				MESSAGE_FLOWS_PROPERTY = "MessageFlows";
	private static final String 				CARTRIDGE_HOME_PROPERTY = "cartridge.home";	
	private static final String 				CARTRIDGE_PROPERTY = "Cartridge";
	private static final String 				PROJECT_PROPERTY = "Project";
	private static final String 				DESIGNER_HOME_PROPERTY_ALIAS = "DESIGNER_HOME";
	private static final String 				DESIGNER_HOME_PROPERTY = "designer.home";
	private static final String 				JRE_HOME_PROPERTY = "jre.home";
	private static final String 				JRE_HOME_PROPERTY_ALIAS = "JRE_HOME";
	private static final String					JAR_FILES_PROPERTY_ALIAS	= "JARFILES";
	private static final String 				JAR_FILES_PROPERTY = "jar.files";
	private static final String 				PROJECT_HOME_PROPERTY = "project.home";
	/**
	 * Set per main class by generateUserExecute, so each userexecute script sees the class of its
	 * own main file.
	 */
	public static final String MAINCLASS_PROPERTY = "MAINCLASS";
	
	public JavaCodeGenerator(CGManager cgManager){
		super(cgManager);
		// Must run after the superclass constructor so getSettings and the casts elsewhere in this
		// class find the Java-specific settings type.
		settings = new JavaCodeGenerationSettings();
	}
	JavaCodeGenerationSettings getSettings(){
		return (JavaCodeGenerationSettings)settings;
	}


	/* (non-Javadoc)
	 * @see com.ixnodor.transform.design.codegen.CodeGenerator#getName()
	 */
	@Override
	public String getName(){
		return CODE_GENERATOR_PLATFORM;
	}


	/* (non-Javadoc)
	 * @see com.ixnodor.transform.design.codegen.CodeGenerator#prepareDataTypes(com.ixnodor.transform.design.Cartridge, com.ixnodor.transform.design.codegen.DesignSpace, com.ixnodor.transform.util.MessageListener)
	 */
	@Override
	public void prepareDataTypes(Cartridge cat,DesignSpace ds, MessageListener listener) throws CGException {
		// The cartridge's own element generator registers its data types in the design space; this
		// class adds nothing of its own at this stage.
		IDesignElementCG cg = cgManager.getDesignElementCG(cat);
		cg.prepareDataTypes(cat,ds);
	}


	/* (non-Javadoc)
	 * @see com.ixnodor.transform.design.codegen.CodeGenerator#onGenerateCartridge(com.ixnodor.transform.design.Cartridge, com.ixnodor.transform.design.codegen.DesignSpace, com.ixnodor.transform.util.MessageListener)
	 */
	@Override
	public void onGenerateCartridge(Cartridge cat,DesignSpace ds, MessageListener listener) throws Exception {
		IDesignElementCG cg = cgManager.getDesignElementCG(cat);
		
		String objectDirectory = ds.getObjectDirectory();
		// Creates the object directory with any missing parents before code is generated;
		// buildGeneratedCode later reads Main.class from this directory for V2 cartridges.
		FileUtil.mkdirs(new File(objectDirectory));
		if (cat.isV2Cartridge()) {
			// No assemblies exist yet at this point, so an empty module array is passed and
			// jar.files holds only referenced assemblies and existing dependency jars.
			Map props = prepareProperties(cat, new ModuleInfo[0], ds);
			String mainFileName = generateMainFile(cat, props, ds,
					listener);
			// Registering Main.java in the packager context makes it part of the generated files
			// that buildGeneratedCode later stores as the cartridge's source files.
			ds.getPackagerContext().addGeneratedFile(
					mainFileName);
		}
		// Runs after Main.java has been written, so the element generator's output and the main
		// file end up in the same working directory.
		cg.generateCode(cat,ds);
	}


	/* (non-Javadoc)
	 * @see com.ixnodor.transform.design.codegen.CodeGenerator#cleanupAfterCodeGeneration(com.ixnodor.transform.design.codegen.DesignSpace)
	 */
	@Override
	protected void cleanupAfterCodeGeneration(DesignSpace ds) {
		// The copy runs before the optional deletion, so outputs reach the entity working
		// directory before the working directory is cleared.
		copyFilesFromWorkingDirectoryToEntityWorkingDirectory(ds);
		
		if(!settings.shouldKeepGeneratedFiles())
			deleteFilesFromWorkingDir(ds);
	}

	/**
	 * Moves top-level files from the working directory into the entity working directory.
	 * Subdirectories accepted by isSpecialDir are copied recursively, and all other subdirectories
	 * are deleted.
	 */
	private void copyFilesFromWorkingDirectoryToEntityWorkingDirectory(DesignSpace ds) {
		String workingDirectory = ds.getWorkingDirectory();
		String entityWorkingDirectory = ds.getEntityWorkingDirectory();

		// When both paths are equal there is nothing to move; this is the normal case when no
		// external working folder is in use.
		if (workingDirectory != null
				&& workingDirectory.equals(entityWorkingDirectory)) {
			return;
		}
		
		// listFiles returns null if the directory is missing or cannot be read, in which case
		// nothing is moved.
		File[] files = new File(workingDirectory).listFiles();
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			if (file.isDirectory()) {
				if (!isSpecialDir(file.getName())) {
					deleteDirectory(file);
				} else {
					File dest = new File(entityWorkingDirectory,file
							.getName());
					// mkdir creates only the last level. The entity working directory itself was
					// already created by initDesignSpace.
					dest.mkdir();
					IOUtil.copyFiles(file, dest, true);
				}
			} else
				copyGenerateFile(file.getAbsolutePath(),workingDirectory, entityWorkingDirectory);

		}
	}
	


	/* (non-Javadoc)
	 * @see com.ixnodor.transform.design.codegen.CodeGenerator#getDebugInfo(com.ixnodor.transform.design.VolanteProject)
	 */
	@Override
	protected String getDebugInfo(VolanteProject volanteProject) {
		// Returns "always" only when the project's general settings ask for debug info. It returns
		// null both when they do not and when no such settings exist.
		GeneralSettingsOptions cartSettings = JavaCGHelper.getJavaCodeGeneratorGeneralSettings(volanteProject);
		if(cartSettings!=null){
			boolean generateDebugInfo = cartSettings.isGenerateDebugInfo();
			return generateDebugInfo?"always":null;
		}
		return null;
	}


	/**
	 * @param project
	 * @param outputFile
	 * @throws com.ixnodor.transform.design.serial.SerialException 
	 */
	private static void prepareProjectXMLFile(VolanteProject project, String outputFile,SerializationContext cxt) throws SerialException{
		// The base directory is the common ancestor of the project's common directory and its file
		// path. Project folders are written relative to it so that project.xml holds relative
		// folder paths.
		String baseDir = project.getCommonDirectory();
		String projectFileName = project.getFileName();
		baseDir = IOUtil.getCommonAncestor(baseDir,projectFileName);
		List projectFolders = VolanteProject.computeRelativeProjectFolders(project,baseDir);
		
		VolanteProjectMetaXML volanteProjectMetaXML = new VolanteProjectMetaXML();
		volanteProjectMetaXML.setUseMetadata(true);
		volanteProjectMetaXML.setProjectFolders(projectFolders);
		volanteProjectMetaXML.write(project,outputFile,cxt);
	}
	/* (non-Javadoc)
	 * @see com.ixnodor.transform.design.codegen.CodeGenerator#onBuildProjectAdditionalFiles(com.ixnodor.transform.design.VolanteProject, com.ixnodor.transform.design.codegen.DesignSpace, com.ixnodor.transform.util.MessageListener)
	 */
	@Override
	protected void onBuildProjectAdditionalFiles(VolanteProject volanteProject,DesignSpace ds, MessageListener listener) throws Exception{
		// Writes project.xml first, then renders every template file in
		// config/designer/java/project into the working directory. It then applies the project's
		// options and runs whichever packagers are enabled.
		String workingDirectory = ds.getWorkingDirectory();
		
		// -- project.xml
		prepareProjectXMLFile(volanteProject,new File(workingDirectory,"project.xml").getAbsolutePath(),
					 			new SerializationContextImpl(ds.getCGManager().getDesigner().getDesigner(), null,null));
		
		// -- other config files
		Map props = prepareProperties(volanteProject,ds);
		// Replaces ${PROJECT} in template file names. For example, a template named ${PROJECT}.bat
		// and an application named Orders produce Orders.bat.
		String applicationName = getProjectApplicationName(volanteProject, ds);
		String configDir = HomeUtils.getConfig("designer");
		File javaConfigDir = new File(configDir,IOUtil.fixPath(JAVA_CONFIG_FOLDER+"/"+"project"));
		// list returns null when the project template folder is missing, which simply skips
		// template rendering.
		String[] configFiles = javaConfigDir.list();
		FileUtil.mkdirs(new File(workingDirectory));
		if(configFiles!=null){
			for (int i = 0; i < configFiles.length; i++) {
				String toGenTemplFile = configFiles[i];
				// Main.java and userexecute.bat are matched case-insensitively and never rendered
				// for a project.
				if (toGenTemplFile.equalsIgnoreCase("Main.java")) {
					continue;// - No-mains in project
				}
				if (toGenTemplFile
						.equalsIgnoreCase("userexecute.bat")) {
					continue;
				}
				if (toGenTemplFile.equalsIgnoreCase(OSGIJARS_TXT_FILE)
						&& !DesignElementCG.isOSGIEnabled(ds)) {
					continue;
				}
								
				String srcConfigFile = new File(javaConfigDir,toGenTemplFile).getPath();
				// Only files directly in the template folder are rendered; subfolders are skipped,
				// not recursed into.
				if(new File(srcConfigFile).isDirectory()) continue;
				String toGenFile = StringUtils.replace(toGenTemplFile,
						"${PROJECT}", applicationName);
				
				String outputFileName = new File(workingDirectory, toGenFile).getPath();
				TemplateUtil.applyTemplate(srcConfigFile,
						outputFileName, props,false);
				// Every rendered output is marked executable, whether or not it is a script.
				FileUtil.setExecutable(new File(outputFileName));
			}
		}
		JavaCodeGeneratorOptions codeGenOptions = JavaCGHelper.getJavaCodeGeneratorOptions(volanteProject);
		// Re-applies the project options to the design space so the packagers below see the EJB,
		// OSGI, WAR and service bus properties.
		applySettings((JavaDesignSpaceImpl) ds, codeGenOptions);
		
		// The EAR, application jar, OSGI and WAR generators are checked independently, so any
		// combination of them can run in one build.
		if(codeGenOptions.isGenerateEAR()){
			listener.onMessage("Generating EAR ...");
			PackagerContext packagerCxt = ds.createPackagerContext(getSettings());
			EARGenerator.generateApplicationEAR(volanteProject, ds, packagerCxt);
		}
		//generate application jar if enabled in code generation settings
		if(codeGenOptions.isGenerateServiceBus()){
			listener.onMessage("Generating Application Jar ...");
			ApplicationJarGenerator.generateGenericApplication(volanteProject, codeGenOptions.getServiceBusOptions(),ds);
		}
		
		if (codeGenOptions.isOSGI()) {
			OSGIJarGenerator.generateOSGI(volanteProject, codeGenOptions.getOsgiOptions(), ds);
		}
		if (codeGenOptions.isWar()) {
			WARGenerator.generateApplicationWAR(volanteProject, codeGenOptions.getWarOptions(),ds);
		}
		
	}


	/* (non-Javadoc)
	 * @see com.ixnodor.transform.design.codegen.CodeGenerator#buildGeneratedCode(com.ixnodor.transform.design.Cartridge, com.ixnodor.transform.design.codegen.DesignSpace, com.ixnodor.transform.util.MessageListener)
	 */
	@Override
	protected void buildGeneratedCode(Cartridge cat, DesignSpace ds,MessageListener listener) throws Exception {

		// Check for the existence of third party jars. Give warning if they
		// don't exist.
		List additionalClasspathLibraries = getAdditionalClasspathLibraries(cat);
		// Missing classpath libraries only produce a warning on the error writer; the build
		// continues with them still recorded as external dependencies.
		for (int i = 0; i < additionalClasspathLibraries.size(); i++) {
			String additionalClasspathLibrary = (String) additionalClasspathLibraries.get(i);
			if(!new File(additionalClasspathLibrary).exists()){
				listener.getErrorWriter().println("Classpath library '" + additionalClasspathLibrary + "' does not exist");
			}
		}
				
		// Runs before compilation so the settings carry the referenced and dependency jars as
		// build-specific properties when compileApplication runs.
		updateReferencePaths(cat, ds);
		JavaDesignSpaceImpl impl = (JavaDesignSpaceImpl) ds;

		// The order matters: generated code is compiled and processed, and then external user
		// sources are compiled against the object directory. Their packaging commands are added
		// before packageApplication runs, so their classes are packaged with the rest.
		impl.compileApplication();
		
		impl.processApplication();
		// Compile the user specified sources
		List mainNames = handleExternalSources(cat, listener, ds);	
		ModuleInfo[] generatedAssemblies = impl.packageApplication();
		
		
		// Assemblies are moved here. Their ModuleInfo names are rewritten to the new location, and
		// those names feed CartridgeInfo and the template properties below.
		String cartWorkingDir = ds.getEntityWorkingDirectory();
		// copy generated files to the entity working directory
		generatedAssemblies = copyGenerateFiles(generatedAssemblies, ds.getWorkingDirectory(),cartWorkingDir);
		
		listener.onMessage("  The following Jars were generated");
		for (int i = 0; i < generatedAssemblies.length; i++) {
			listener.onMessage("     " + generatedAssemblies[i]);
		}


		// More than one jar is reported through onError but does not stop the build.
		if(generatedAssemblies.length > 1) {
			listener.onError("Warning: Multiple Jars for a cartridge is not supported for some environments (OSGi, Maven etc)");
		}
		
		String platform = getName();
		// Clearing first means the generated-file lists for this platform hold only the results of
		// this build.
		cat.getCartridgeInfo().clearGeneratedFiles(platform);
		cat.getCartridgeInfo().addGeneratedAssemblies(platform, generatedAssemblies);
		String[] additionalClasspathLibs = new String[additionalClasspathLibraries.size()];
		additionalClasspathLibraries.toArray(additionalClasspathLibs);
		// Each additional classpath library is recorded under the EXTERNAL_DEPENDENCY category,
		// whether or not the file exists.
		cat.getCartridgeInfo().addGeneratedFiles(platform, "EXTERNAL_DEPENDENCY", ModuleInfo.createArray(additionalClasspathLibs, "EXTERNAL_DEPENDENCY"));
		
		JavaDesignSpaceImpl jds = (JavaDesignSpaceImpl) ds;
		Set runtimeLibraries = jds.getRuntimeLibraries();
		String[] dependentLibs = new String[runtimeLibraries.size()];
		runtimeLibraries.toArray(dependentLibs);
		// The design space's runtime libraries are recorded under the DEPENDENCY category.
		cat.getCartridgeInfo().addGeneratedFiles(platform, "DEPENDENCY", ProjectInfoFile.loadModuleInfos(dependentLibs, "DEPENDENCY"));
		
		// Built after the assemblies were moved, so jar.files lists their new paths in the entity
		// working directory.
		Map props = prepareProperties(cat, generatedAssemblies, ds);

		// userexecute scripts are produced only when at least one external source was flagged as a
		// main file.
		if (mainNames.size() > 0) {
			generateUserExecute(cat, props, mainNames, ds, listener);
		}
		// Must follow generateUserExecute, because findMainClassName looks for the main classes
		// inside this user directory.
		deleteUserDir(ds);

		generateOtherFiles(cat, props, ds, listener);
	
		// The cartridge's own options decide whether an EAR or an application jar is built; this
		// check is independent of the project-level one.
		JavaCodeGeneratorOptions codeGenOptions = JavaCGHelper.getJavaCodeGeneratorOptions(cat);
		if(codeGenOptions.isGenerateEAR()){
			listener.onMessage("Generating EAR ...");
			PackagerContext packagerCxt = ds.createPackagerContext(getSettings());
			EARGenerator.generateApplicationEAR(cat, ds, packagerCxt);
		}
		//generate application jar if enabled in code generation settings
		if(codeGenOptions.isGenerateServiceBus()){
			listener.onMessage("Generating Application Jar ...");
			ApplicationJarGenerator.generateGenericApplication(cat, codeGenOptions.getServiceBusOptions(),ds);
		}
		
		if (DesignElementCG.isWLEVSEnabled(ds)) {
			WLEVSGenerator.generateWLEVS(cat, ds);
		}
		// The packager context's generated files are stored as the cartridge's source files; for
		// V2 cartridges this includes Main.java.
		cat.getCartridgeInfo().setSourceFiles(platform, ds.getPackagerContext().getGeneratedFiles());
		

		if (cat.isV2Cartridge()) {
			// Main.class is taken from the object directory and copied into the working directory.
			IOUtil.copyFileToDir(new File(ds.getObjectDirectory(),"Main.class").getAbsolutePath(),
					ds.getWorkingDirectory());
		}
		
	}
	/**
	 * @param generatedAssemblies
	 * @param workingDirectory
	 */
	private ModuleInfo[] copyGenerateFiles(ModuleInfo[] generatedAssemblies,String workingDirectory,String cartWorkingDir) {
		// When the two directories are the same, nothing is copied and the array is returned
		// unchanged. Otherwise each ModuleInfo is updated in place, and the same array is returned
		// with new names.
		if(workingDirectory.equals(cartWorkingDir))
			return generatedAssemblies;
		for (int i = 0; i < generatedAssemblies.length; i++) {
			ModuleInfo generatedAssembly = generatedAssemblies[i];
			copyGenerateFile(generatedAssembly,workingDirectory, cartWorkingDir);
		}
		return generatedAssemblies;
	}
	/**
	 * @param generatedAssembly
	 * @param workingDirectory
	 */
	private ModuleInfo copyGenerateFile(ModuleInfo generatedAssembly,	String workingDirectory, String cartWorkingDir) {
		// Mutates the given ModuleInfo so its name points at the copied file in the entity working
		// directory.
		String src = generatedAssembly.getName();
		String dest = copyGenerateFile(src,workingDirectory,cartWorkingDir);
		generatedAssembly.setName(dest);
		return generatedAssembly;
	}
	/**
	 * @param src
	 * @param workingDirectory
	 */
	private String copyGenerateFile(String src, String workingDirectory,	String entityWorkingDirectory) {
		long start = System.currentTimeMillis();
		// The source path relative to the working directory is re-rooted under the entity working
		// directory, so subfolders such as lib/ are kept in the destination.
		String relativePath = IOUtil.getRelativePath(workingDirectory, src);
		String dest = new File(entityWorkingDirectory,relativePath).getAbsolutePath();
		IOUtil.copyFile(src, dest);
		// The source is deleted after the copy, which makes this a move; the elapsed time in
		// milliseconds is logged at debug level.
		new File(src).delete();
		long end = System.currentTimeMillis();
		log.debug("Copy "+IOUtil.getFileName(src)+" - "+ (end-start)+"ms");
		return dest;
	}
	/**
	 * @param car
	 * @return
	 */
	List getAdditionalClasspathLibraries(Cartridge car) {
		// Cartridge-specific entries come before global ones. Placeholders in both strings are
		// replaced from the cartridge's CG properties before splitting.
		JavaCodeGenerationSettings settings = (JavaCodeGenerationSettings) this.settings;
		Map cgProperties = JavaCGHelper.prepareCGProperties(car);
		String cartridgeClassPath = StringUtils.replacePropertyInString(
				settings.getCartridgeAdditionalClasspathFixed(car),
				cgProperties);

		String globalClassPath = StringUtils.replacePropertyInString(
				settings.getGlobalAdditionalClasspathFixed(),
				cgProperties);

		List tempAdditionalPaths = new ArrayList();
		tempAdditionalPaths.addAll(toPathList(cartridgeClassPath));
		tempAdditionalPaths.addAll(toPathList(globalClassPath));
		
		List additionalPaths = new ArrayList();
		// Each entry is canonicalised when possible. If canonicalisation fails, the original
		// string is kept. Duplicates are not removed.
		for (Iterator iterator = tempAdditionalPaths.iterator(); iterator
				.hasNext();) {
			String path = (String) iterator.next();
			if(StringUtils.isEmpty(path)){
				continue;
			}
			try {
				path = new File(path).getCanonicalPath();
			} catch (IOException e) {
			}
			// Catches entries that only become blank once whitespace is considered, after the
			// isEmpty check and canonicalisation.
			if (path.trim().length() == 0) { // blank classpath entry
				continue;
			}
			// Ignore rt.jar
			String lowerPath = path.toLowerCase();
			// Any entry ending in rt.jar, matched case-insensitively with either separator, is
			// dropped from the list.
			if (lowerPath.endsWith("/rt.jar")
					|| lowerPath.endsWith("\\rt.jar")) {
				continue;
			}
			additionalPaths.add(path);
		}
		return additionalPaths;
	}

	/**
	 * Splits on the platform path separator, which is ';' on Windows and ':' elsewhere. An empty
	 * string yields an empty list.
	 */
	private static List toPathList(String additionalClasspath) {
		List additionalPaths = new ArrayList();
		if (additionalClasspath.length() > 0) {
			String[] paths = StringUtils.split(additionalClasspath,
					File.pathSeparatorChar);
			for (int i = 0; i < paths.length; i++) {
				String path =  paths[i];
				additionalPaths.add(path);
			}
			return additionalPaths;
		}
		return additionalPaths;

	}	

	/**
	 * @param cat
	 */
	private void updateReferencePaths(Cartridge cat, DesignSpace ds) {
		References references = cat.getReferences();
		// With no references the settings are left untouched. Otherwise the referenced assemblies
		// and DEPENDENCY modules are passed as a list of path strings to the shared settings
		// object.
		if (references != null) {
			ModuleInfo[] assemblies = CartridgeInfo.getReferencedAssemblies(getName(),cat);
			ModuleInfo[] dependencies = CartridgeInfo.getAllDependenciesByCategory(cat,getName(),"DEPENDENCY");
			ModuleInfo[] allDeps = (ModuleInfo[]) ArrayUtils.add(assemblies,dependencies);
			List allJars = new ArrayList(Arrays.asList(ModuleInfo.toStringArray(allDeps)));
			JavaCodeGenerationSettings javaCodeGenerationSettings = (JavaCodeGenerationSettings) settings;
			javaCodeGenerationSettings.setBuildSpecificProperties(allJars);
		}

	}

	/**
	 * @param cartridge
	 * @param props
	 * @param ds
	 * @param listener
	 * @return
	 * @throws Exception
	 */
	String generateMainFile(Cartridge cartridge, Map props,	DesignSpace ds, MessageListener listener) throws Exception {
		String workingDirectory = ds.getWorkingDirectory();		
		String mainFileName = null;
		String cartridgeName = cartridge.getName();
		// The template is always config/designer/java/Main.java. It is rendered to Main.java in
		// the working directory, with no package folder because a null package is passed to
		// getFilePath.
		String templateFileName = new File(HomeUtils.getConfig("designer"),JAVA_CONFIG_FOLDER+"/"+"Main.java").getPath();
		mainFileName = JavaCGHelper.getFilePath(workingDirectory, null,"Main.java");
		TemplateUtil.applyTemplate(templateFileName, mainFileName, props,false);
		return mainFileName;
	}
	/**
	 * Case-insensitive ordering makes contains() match these names regardless of case. These
	 * templates are rendered separately, by generateMainFile and generateUserExecute, not by
	 * generateOtherFiles.
	 */
	static Set ignoreFiles = new TreeSet(String.CASE_INSENSITIVE_ORDER);
	static {
		ignoreFiles.addAll(Arrays.asList(new String[]{"Main.java","userexecute.bat","userexecute.sh"}));
	}
	/**
	 * Renders each remaining template in config/designer/java into the working directory.
	 * ${CARTRIDGE} in a file name is replaced by the cartridge application name, and every output
	 * is marked executable.
	 */
	void generateOtherFiles(Cartridge cartridge, Map props, DesignSpace ds,MessageListener listener) throws Exception {
		String workingDirectory = ds.getWorkingDirectory();
		String applicationName = getCartridgeApplicationName(cartridge, ds);
		String configDir = HomeUtils.getConfig("designer");
		File javaConfigDir = new File(configDir,JAVA_CONFIG_FOLDER);
		String[] configFiles = javaConfigDir.list();
		if(configFiles!=null){
			for (int i = 0; i < configFiles.length; i++) {
				String toGenTemplFile = configFiles[i];
				if(ignoreFiles.contains(toGenTemplFile)){
					continue;
				}
				if (toGenTemplFile.equalsIgnoreCase(OSGIJARS_TXT_FILE)
						&& !DesignElementCG.isOSGIEnabled(ds)) {
					continue;
				}
				// run.bat is rendered only for V2 cartridges.
				if(!cartridge.isV2Cartridge()){
					if(toGenTemplFile.equalsIgnoreCase("run.bat")){
						continue;
					}
				}
								
				String srcConfigFile = new File(javaConfigDir,toGenTemplFile).getPath();
				// Subfolders of the template folder, such as the project template folder, are
				// skipped.
				if(new File(srcConfigFile).isDirectory()) continue;
				String toGenFile = StringUtils.replace(toGenTemplFile,
						"${CARTRIDGE}", applicationName);
				String outputFileName = new File(workingDirectory,toGenFile).getPath();
				TemplateUtil.applyTemplate(srcConfigFile, outputFileName, props,false);
				FileUtil.setExecutable(new File(outputFileName));
			}
		}
	}
	/**
	 * Builds the template properties for a project. jar.files starts with the absolute paths of
	 * generated assemblies and test assemblies, followed by dependency jars that exist on disk.
	 */
	private Map prepareProperties(VolanteProject project, DesignSpace ds) {
		String applicationName = getApplicationName(project, ds);
		List files = new ArrayList();
		//assemblies....
		ModuleInfo[] generatedModules = project.getProjectInfo().getGeneratedAssemblies(CODE_GENERATOR_PLATFORM);
		addFiles(files, generatedModules);
		addFiles(files,project.getProjectInfo().getGeneratedFiles(CODE_GENERATOR_PLATFORM, "test-assembly"));
		ModuleInfo[] externalJars = ProjectInfo.getAllDependenciesByCategory(project,getName(),"EXTERNAL_DEPENDENCY");
		ModuleInfo[] dependentJars = ProjectInfo.getAllDependenciesByCategory(project,getName(),"DEPENDENCY");
		ModuleInfo[] externalTestJars = ProjectInfo.getAllDependenciesByCategory(project,getName(),"TEST-EXTERNAL_DEPENDENCY");
		ModuleInfo[] dependentTestJars = ProjectInfo.getAllDependenciesByCategory(project,getName(),"TEST-DEPENDENCY");

		// Dependencies are gathered in order: external, dependent, test external and test
		// dependent. Only those whose file exists are added, and they keep their names as given
		// rather than being made absolute.
		Set dJars = new SequencedHashSet();
		dJars.addAll(Arrays.asList(externalJars));
		dJars.addAll(Arrays.asList(dependentJars));
		dJars.addAll(Arrays.asList(externalTestJars));
		dJars.addAll(Arrays.asList(dependentTestJars));
		for (Iterator iterator = dJars.iterator(); iterator.hasNext();) {
			ModuleInfo moduleInfo = (ModuleInfo) iterator.next();
			if(new File(moduleInfo.getName()).exists()){
				files.add(moduleInfo.getName());
			}
			
		}

		Map props = ComposerCoreUtils.prepareProperties(project);
		props.put(JAR_FILES_PROPERTY, files);
		props.put(DESIGNER_HOME_PROPERTY, HomeUtils.getHome("designer"));
		props.put(JRE_HOME_PROPERTY, System.getProperty("java.home"));
		
		// The same application name is stored under both Cartridge and Project, so templates may
		// use either key.
		props.put(CARTRIDGE_PROPERTY, applicationName);
		props.put(PROJECT_PROPERTY, applicationName);
		// project.home is the folder that contains the project file.
		props.put(PROJECT_HOME_PROPERTY, new File(project.getFileName()).getParent());
		fillAlias(props);
		return props;
	}
	private void addFiles(List files, ModuleInfo[] generatedModules) {
		for (int i = 0; i < generatedModules.length; i++) {
			ModuleInfo generatedModule = generatedModules[i];
			// Each module name is turned into an absolute path before it is added.
			files.add(new File(generatedModule.getName()).getAbsolutePath());
		}
	}
	/**
	 * Builds the template properties for a cartridge. jar.files lists generated modules and
	 * referenced assemblies as absolute paths, then external and dependency jars that exist. The
	 * map also carries the names of messages and flows and details taken from the first internal
	 * message.
	 */
	private Map prepareProperties(Cartridge cartridge, ModuleInfo[] generatedModules, DesignSpace ds) {
		String applicationName = getCartridgeApplicationName(cartridge, ds);
		ModuleInfo[] referencedAssemblies = CartridgeInfo.getReferencedAssemblies(getName(),cartridge);
		List files = new ArrayList();
		addFiles(files, generatedModules);
		addFiles(files, referencedAssemblies);
		ModuleInfo[] externalJars = CartridgeInfo.getAllDependenciesByCategory(cartridge,getName(),"EXTERNAL_DEPENDENCY");
		ModuleInfo[] dependentJars = CartridgeInfo.getAllDependenciesByCategory(cartridge,getName(),"DEPENDENCY");
		
		Set dJars = new SequencedHashSet();
		dJars.addAll(Arrays.asList(externalJars));
		dJars.addAll(Arrays.asList(dependentJars));
		for (Iterator iterator = dJars.iterator(); iterator.hasNext();) {
			ModuleInfo moduleInfo = (ModuleInfo) iterator.next();
			if(new File(moduleInfo.getName()).exists()){
				files.add(moduleInfo.getName());
			}
			
		}
		
		Map props = ComposerCoreUtils.prepareProperties(cartridge);
		props.put(JAR_FILES_PROPERTY, files);
		props.put(DESIGNER_HOME_PROPERTY, HomeUtils.getHome("designer"));
		props.put(DESIGNER_HOME_PROPERTY, HomeUtils.getHome("designer"));
		props.put(JRE_HOME_PROPERTY, System.getProperty("java.home"));
		
		props.put(CARTRIDGE_PROPERTY, applicationName);
		props.put(PROJECT_HOME_PROPERTY, new File(cartridge.getFileName()).getParent());
		List internalMessages = cartridge.getInternalMessages();
		// Each list of design elements is reduced to names by getNames before being stored.
		props.put(INTERNAL_MESSAGES_PROPERTY, getNames(cartridge.getInternalMessages()));
		props.put(EXTERNAL_MESSAGES_PROPERTY, getNames(cartridge.getExternalMessages()));
		props.put(MESSAGE_FLOWS_PROPERTY, getNames(cartridge.getMessageFlows()));
		// Runs before the format keys below are set; aliases exist only for designer home, JRE
		// home and jar files.
		fillAlias(props);
		// Only the first internal message is examined. With no internal messages, none of the
		// format or transaction keys are added.
		if(internalMessages.size()>0){
			InternalMessage bt = (InternalMessage)internalMessages.get(0);
			List ioFormats = bt.getInputOutputFormats();
			// The first OutputFormat and the first InputFormat win because a key is set only while
			// still absent. For example, formats [Output A, Input B, Output C] give OutputFormat=A
			// and InputFormat=B.
			for(int i=0;i<ioFormats.size();i++){
				IDesignElement elm = (IDesignElement)ioFormats.get(i);
				if(elm instanceof OutputFormat && props.get(OUTPUT_FORMAT_PROPERTY)==null)
					props.put(OUTPUT_FORMAT_PROPERTY,((OutputFormat)elm).getRuleName());
				if(elm instanceof InputFormat && props.get(INPUT_FORMAT_PROPERTY)==null)
					props.put(INPUT_FORMAT_PROPERTY,((InputFormat)elm).getRuleName());
			}
			// If no output format was found, OutputFormat falls back to "NOXMLOut"; InputFormat
			// has no fallback.
			if(props.get(OUTPUT_FORMAT_PROPERTY)==null){
				props.put(OUTPUT_FORMAT_PROPERTY,"NOXMLOut");
			}
			props.put("BusinessTransaction",bt.getName());
			props.put(INTERNAL_MESSAGE_PROPERTY,bt.getName());
			return props;
		}
		return props;
	}
	/**
	 * The alias keys get the same objects, so the jar list under JARFILES is the very List stored
	 * under jar.files. This must run after the primary keys are filled.
	 */
	private void fillAlias(Map props) {
		props.put(DESIGNER_HOME_PROPERTY_ALIAS, props.get(DESIGNER_HOME_PROPERTY));
		props.put(JRE_HOME_PROPERTY_ALIAS, props.get(JRE_HOME_PROPERTY));
		props.put(JAR_FILES_PROPERTY_ALIAS, props.get(JAR_FILES_PROPERTY));
	}

	@Override
	public void onCodeGenerationSettings(Cartridge cat)	throws CGException {
		
		// A throwaway design space lets the dialog see current properties and resource references.
		// It is always cleaned up in the finally block, even when initialisation or the dialog
		// fails.
		DesignSpace ds = createDesignSpace();
		try{
			initDesignSpace(ds, cat);
			CartridgeCG cg = new CartridgeCG();
			cg.updateProperties(cat,ds);
			DesignElementBeanCG.getResourceReferences(cat,ds);
			CodeGenerationSettingsDialog dlg = new CodeGenerationSettingsDialog(designer.getDesigner(), app.getMainWindow().getFrameWindow());
			dlg.setCartridge(cat);
			dlg.setCodeGenerationSettings(getSettings());
			// The cartridge is marked modified only when the dialog reports a confirmed change.
			if(dlg.showDialog()){
				cat.setNodeModified(true);
			}
		} finally {
			cleanupDesignSpace(ds, cat);
		}
	}


	@Override
	public boolean validateProjectCartridge(VolanteProject project, Cartridge car, MessageListener listener, DesignSpace ds) {
		// No checks are made; every cartridge is accepted for a project.
		return true;
	}	
	
	@Override
	public void onCodeGenerationSettings(VolanteProject cat)	throws CGException {
		DesignSpace ds = createDesignSpace();
		try{
			// Same pattern as the cartridge variant but with no property or resource-reference
			// preparation before the dialog is shown.
			initDesignSpace(ds, cat);
			ProjectCodeGenerationSettingsDialog dlg = new ProjectCodeGenerationSettingsDialog(designer.getDesigner(), app.getMainWindow().getFrameWindow());
			dlg.setProject(cat);
			dlg.setCodeGenerationSettings(getSettings());
			if(dlg.showDialog()){
				cat.setNodeModified(true);
			}
		} finally {
			cleanupDesignSpace(ds, cat);
		}
		
	}

	/* (non-Javadoc)
	 * @see com.ixnodor.transform.design.codegen.CodeGenerator#createDesignSpace()
	 */
	@Override
	protected DesignSpace createDesignSpace() throws CGException {
		JavaDesignSpaceImpl ds = new JavaDesignSpaceImpl(cgManager,designer);
		// Debug info comes from the inherited getDebugInfo. The force-no-debug flag is set only
		// when true and is otherwise left at the design space's default.
		ds.setDebugInfo(getDebugInfo());
		boolean forceNoDebugInfo = isForceNoDebugInfo();
		if(forceNoDebugInfo){
			ds.setForceNoDebugInfo(forceNoDebugInfo);
		}
		return ds;
		
	}



	/* (non-Javadoc)
	 * @see com.ixnodor.transform.design.codegen.CodeGenerator#initDesignSpace(com.ixnodor.transform.design.codegen.DesignSpace, com.ixnodor.transform.design.TopLevelEntity)
	 */
	@Override
	protected void initDesignSpace(DesignSpace designSpace, TopLevelEntity entity) throws CGException {
		JavaDesignSpaceImpl ds = (JavaDesignSpaceImpl) designSpace;
				
		// Read on every call so createWorkingDirectory, called just below, uses the current
		// setting.
		useExternalWorkingDir = getSettings().isUseLocalFolder();
				
		String entityFileName = entity.getFileName();
		// An entity without a file name cannot have a working directory, because both folders
		// derive from the file's location.
		if(entityFileName==null){
			throw new CGException("The cartridge is not saved. You need to save the cartridge first.");
		}
		String entityWorkingDir = getWorkingDir(entityFileName);
		// mkdir creates only the final java folder, which relies on the entity's own folder
		// already existing.
		FileUtil.mkdir(new File(entityWorkingDir));
		String workingDir = createWorkingDirectory(entityWorkingDir);
		File workingDirFile = new File(workingDir);
		// This check also covers createWorkingDirectory having fallen back to the entity working
		// directory and that folder not being creatable.
		if (!workingDirFile.exists() || !workingDirFile.isDirectory()) {
			throw new CGException("Unable to create folder "	+ workingDirFile + " for code generation. " 	+
								  "Check whether you have write access to the cartridge" 	+
					              " folder and its sub-folders.");
		}

		// Only cartridges get a language mapping; any other entity is treated as a VolanteProject
		// by the cast.
		if(entity instanceof Cartridge){
			final Cartridge car = (Cartridge)entity;
			DefaultLanguageMapping javaLanguageMapping = JavaCGHelper.getLanguageBinding(car);
			ds.init(workingDir,car,entityFileName,getSettings(),javaLanguageMapping);
			ds.setEntityWorkingDirectory(entityWorkingDir);
			JavaCodeGeneratorOptions codeGenOptions = JavaCGHelper.getJavaCodeGeneratorOptions(car);
			applySettings(ds, codeGenOptions);
		}else{
			VolanteProject project = (VolanteProject)entity;
			ds.init(workingDir,project,entityFileName);
			ds.setEntityWorkingDirectory(entityWorkingDir);
			JavaCodeGeneratorOptions codeGenOptions = JavaCGHelper.getJavaCodeGeneratorOptions(project);
			applySettings(ds, codeGenOptions);
		}
	}
	/**
	 * With the external option on, a temporary folder under the instance temp directory is created
	 * for "javacg". If any exception occurs, the entity working directory is used instead, and the
	 * later copy steps find equal paths and do nothing.
	 */
	private String createWorkingDirectory(String entityWorkingDir) {
		if(useExternalWorkingDir){
			try{
			String instanceTemp = ApplicationUtils.getInstanceTempDir("javacg","designer");
			File workingDirFile = IOUtil.createTempDir("javacg", instanceTemp);
			FileUtil.mkdir(workingDirFile);
			return workingDirFile.getAbsolutePath();
			}catch(Exception e){
				return entityWorkingDir;
			}
		}
		return entityWorkingDir;
	}
	private void applySettings(JavaDesignSpaceImpl ds, JavaCodeGeneratorOptions codeGenOptions) {
			// Properties are only ever set to "true" or to a prefix; nothing is removed when an
			// option is off.
			boolean noEJB = "true".equals(getAdditionalProperty(NO_EJB));
			if(codeGenOptions.isEJB() && !noEJB){
				ds.setProperty("BEAN", "true");
				if(codeGenOptions.isLocal()){
					ds.setProperty("BEAN.LOCAL", "true");
				}
				if(codeGenOptions.isRemote()){
					ds.setProperty("BEAN.REMOTE", "true");
				}
				if(codeGenOptions.getEJBPrefix()!=null){
					ds.setProperty("EJB.PREFIX", codeGenOptions.getEJBPrefix());
				}
				if(codeGenOptions.isGenerateJNDILinks()){
					ds.setProperty("BEAN.JNDI_LINKS", "true");
				}
				// Each EJB platform type is enabled or disabled individually according to the
				// options, but only inside the EJB branch.
				EJBPlatformType[] ejbPlatformTypes = EJBPlatformType.values();
				for (int i = 0; i < ejbPlatformTypes.length; i++) {
					EJBPlatformType ejbPlatformType = ejbPlatformTypes[i];
					JavaCGHelper.setPlatformEnabled(ejbPlatformType.getName(),codeGenOptions.isPlatformEnabled(ejbPlatformType),ds);
				}
			}
			if(codeGenOptions.isVolante()){
				ds.setProperty("TPLUS", "true");
			}
			if(codeGenOptions.isWLEVS()){
				ds.setProperty("WLEVS", "true");
			}
			if (codeGenOptions.isOSGI()) {
				ds.setProperty("OSGI", "true");
			}
			if(codeGenOptions.isWar()){
				ds.setProperty("WAR", "true");
			}
			if(codeGenOptions.isGenerateServiceBus()){
				ds.setProperty("ServiceBus", "true");
			}
	}	

	public String getWorkingDir(String cartFileName) {
		return computeWorkingDir(cartFileName);
	}
	public String getEntityWorkingDirectory(String carpath) {
		return getWorkingDir(carpath);
	}
	public String computeWorkingDir(String cartFileName) {
		// Resolves to the absolute path of a "java" folder beside the given file. If the name has
		// no parent folder, "java" is resolved against the current directory.
		return new File(new File(cartFileName).getParent(),JAVA_WORKING_DIR).getAbsolutePath();
		
	}


	private void printResourceRefs(List resourceRefs) {
		for (int i = 0; i < resourceRefs.size(); i++) {
			ResourceReference resourceReference = (ResourceReference) resourceRefs.get(i);
			System.out.println(resourceReference);
		}
	}
	private String getUserClassesDirectory(DesignSpace ds){
		String workingDirectory = ds.getWorkingDirectory();
		// The "user" folder in the working directory holds compiled external classes and copied
		// resource files until deleteUserDir removes it.
		String userDir = new File(workingDirectory,"user").getAbsolutePath();	
		return userDir;
	}
	/**
	 * Copies or collects the external sources and compiles them if any exist, then registers the
	 * resulting files for packaging. The main-file paths are reduced with IOUtil.getBaseName in
	 * place, and that list is returned.
	 */
	private List handleExternalSources(Cartridge cat, MessageListener listener, DesignSpace ds) throws CGException{
		List mainFiles = new ArrayList();
		List externalSources = copyExternalSources(cat,mainFiles,ds);
		
		if(externalSources.size()>0){
			List externalSourceClasses = compileExternalSources(externalSources,listener,ds);
			addExternalClasses(externalSourceClasses,ds);
		}
		
		
		for (int i = 0; i < mainFiles.size(); i++) {
			String mainFileName = (String) mainFiles.get(i);
			String name = IOUtil.getBaseName(mainFileName);
			mainFiles.set(i, name);
		}
		return mainFiles;
		
	}
	
	/**
	 * Produces one pair of scripts per main name, reusing and overwriting MAINCLASS in the shared
	 * props map each time.
	 */
	private void generateUserExecute(Cartridge cat, Map props, List mainNames, DesignSpace ds, MessageListener listener) throws Exception {
		for (int i = 0; i < mainNames.size(); i++) {
			String mainName = (String) mainNames.get(i);
			generateUserExecute(cat, props, mainName, ds, listener);
		}
	}
	/**
	 * @param cartridge
	 * @param props
	 * @param mainName
	 * @param ds
	 * @param listener
	 * @throws Exception
	 */
	void generateUserExecute(Cartridge cartridge, Map props, String mainName,
			DesignSpace ds, MessageListener listener) throws Exception {
		// Null when no matching class file is found, in which case MAINCLASS is stored as null.
		String mainClassName = findMainClassName(mainName,ds);
		String workingDirectory = ds.getWorkingDirectory();
		props.put(MAINCLASS_PROPERTY, mainClassName);
		// Each extension selects the userexecute template of that type, and the output is named
		// after the main file with the same extension.
		String[] exts = {".bat",".sh"};
		for (int i = 0; i < exts.length; i++) {

			String ext = exts[i];
			String templateFileName = new File(HomeUtils.getConfig("designer"),JAVA_CONFIG_FOLDER+"/"+"userexecute"+ext).getPath();
				String batchFileName = JavaCGHelper.getFilePath(workingDirectory, null,mainName+ext);
				TemplateUtil.applyTemplate(templateFileName, batchFileName, props,false);
				FileUtil.setExecutable(new File(batchFileName));
		}
		
	}
	
	
	/**
	 * Returns the first class file under the user folder whose path ends with mainName.class. Its
	 * path relative to that folder becomes a dotted name with the six-character ".class" suffix
	 * dropped, so user/com/acme/Run.class gives com.acme.Run.
	 */
	String findMainClassName(String mainName, DesignSpace ds) {
		String userClassesDirectory = getUserClassesDirectory(ds);
		List allUserClasses = getAllUserClasses(userClassesDirectory);
		for (int i = 0; i < allUserClasses.size(); i++) {
			String s = (String) allUserClasses.get(i);
			if(s.endsWith(mainName+".class")){
				String relativePath = IOUtil.getRelativePath(userClassesDirectory, s);
				String className = relativePath.replace('/','.');
				className = className.replace('\\','.');
				className = className.substring(0,className.length()-6);
	
				return className;
			}
		}
		return null;
	}
	void deleteUserDir(DesignSpace ds) {
		String userClassesDirectory = getUserClassesDirectory(ds);
		deleteDirectory(new File(userClassesDirectory));
		
	}
	/**
	 * Each path is made relative to the user folder and packaged from there, so package folders
	 * are kept inside the jar. Resource files copied into the user folder are packaged the same
	 * way.
	 */
	private void addExternalClasses(List externalSourceClasses, DesignSpace ds){
		if(externalSourceClasses.size()>0){
			String userClassesDir = getUserClassesDirectory(ds);
			for (int i = 0; i < externalSourceClasses.size(); i++) {
				String classFileName = (String) externalSourceClasses.get(i);
				String classFileRelativeName = IOUtil.getRelativePath(userClassesDir,classFileName);
				ds.getPackagerContext().addAllPackagingCommand(new JavaPackagerContext.JarPackagingCommand(userClassesDir,classFileRelativeName));
			}
		}
	}
	/**
	 * @param externalSources
	 * @param ds
	 * @return
	 * @throws CGException
	 */
	private List compileExternalSources(List externalSources,MessageListener listener, DesignSpace ds) throws CGException {
		log.debug("Compiling user specified sources");
		listener.onMessage("  Compiling external sources ...");
		JavaDesignSpaceImpl jds = (JavaDesignSpaceImpl) ds;
		JavaCodeGenerationSettings settings = (JavaCodeGenerationSettings) this.settings;
		
		JavaPackagerContext jpc = (JavaPackagerContext) ds.getPackagerContext();
		AbstractExecutableCommand javac = jpc.createCompiler();
		
		String userClassesDir = getUserClassesDirectory(ds);
		Map cgProperties = JavaCGHelper.prepareCGProperties(ds);
		String classPath = StringUtils.replacePropertyInString(
									settings.getCompilerClassPath(jds),
									cgProperties);
		// Appending the object directory lets user sources refer to the classes generated for the
		// cartridge.
		classPath += File.pathSeparator + ds.getObjectDirectory();
		javac.addArg("-classpath");
		javac.addArg(classPath);
		javac.addArg("-d");
		javac.addArg(userClassesDir);
		
		List resources = new ArrayList();
		boolean hasJavaFiles = false;
		for (int i = 0; i < externalSources.size(); i++) {
			String fileName = (String) externalSources.get(i);
			// Only .java files are passed to javac; everything else is kept aside as an
			// already-copied resource.
			if(fileName.endsWith(".java")){
				javac.addArg(fileName);
				hasJavaFiles = true;
			}else{
				resources.add(fileName);
			}
		}
		// javac runs only when at least one .java file exists. A non-zero exit code aborts the
		// build with a CGException.
		if(hasJavaFiles){
			int exitCode = javac.execute(listener);
			if(exitCode!=0){
				throw new CGException("Error compiling user specified source files");
			}
		}
		// Returns every .class file under the user folder, not only those from this compile,
		// followed by the resource paths.
		List toRet = getAllUserClasses(userClassesDir);
		toRet.addAll(resources);
		return toRet;
	}
	private List getAllUserClasses(String userClassesDir){
		// Recursive listing of the folder, keeping only names that end in .class.
		List allFiles = IOUtil.getAllFiles(userClassesDir,true);
		List toRet = new ArrayList();
		ListUtil.collectIf(allFiles, toRet, new Predicate(){	

			@Override
			public boolean evaluate(Object obj) {
				String fileName = (String) obj;
				return fileName.endsWith(".class");
			}
		});
		return toRet;
	}
	
 
	/**
	 * @param cartridge
	 * @param mainFiles
	 * @param ds
	 * @return
	 * @throws CGException
	 */
	private List copyExternalSources(Cartridge cartridge, List mainFiles,DesignSpace ds) throws CGException{
		List copiedFiles = new ArrayList();
		String cartDir = cartridge.getCartridgeDirectory();
		// Each entry is a property map describing one file or folder; a missing property means no
		// external sources.
		List sources = (List) cartridge.getProperty("codegen.java.externalsources");
		if(sources==null) sources = new ArrayList();
		String userDir = getUserClassesDirectory(ds);
		Map props = ComposerCoreUtils.prepareProperties(cartridge);
		for (int i = 0; i < sources.size(); i++) {
			
			Map propMap = (Map) sources.get(i);
			ExternalFileDef fileDef = new ExternalFileDef(propMap);
			
			String srcFileName = ExternalFileDef.getAbsolutePath(cartDir,fileDef.getFileName(),props);
			// The user folder is created once, on the first entry, and only when there is at least
			// one entry.
			if(i==0){
				//Create user dir only on first occurance of file
				FileUtil.mkdir(new File(userDir));
			}
			//Check if the file exists...
			File file = new File(srcFileName);
			// A missing file or folder aborts the whole build rather than being skipped.
			if (!file.exists()) {
				throw new CGException("The user specified source file "+ srcFileName +" does not exist");
			}
			// A folder contributes every file under it, with the folder itself as the root for
			// relative paths; a single file uses its own parent folder as the root.
			if(file.isDirectory()){
				String srcDir = srcFileName;
				List allFiles = IOUtil.getAllFiles(file.getAbsolutePath(), true);
				for (int j = 0; j < allFiles.size(); j++) {
					String fileName = (String) allFiles.get(j);
					relocateExternalSourceOrResource(fileName, copiedFiles, userDir,srcDir);
					
				}				
			}else{
				relocateExternalSourceOrResource(srcFileName, copiedFiles, userDir,file.getParent());
			}
			
			// The recorded main path is the path as configured, which may be a folder if a folder
			// was flagged as main.
			if(fileDef.isMainFile()){
				mainFiles.add(srcFileName);
			}
			
			
		}
		
		return copiedFiles;
	}
	/**
	 * @param fileName
	 * @param copiedFiles
	 * @param userDir
	 * @param srcDir
	 */
	private void relocateExternalSourceOrResource(String fileName,	List copiedFiles, String userDir, String srcDir) {
		// Source files are compiled from where they are and only recorded. Other files are copied
		// into the user folder under the same relative subfolder, so /res/conf/a.xml with root
		// /res becomes user/conf/a.xml.
		if(IOUtil.getExtension(fileName).endsWith("java")){
			copiedFiles.add(fileName);
		}else{
			String relativeLocation = IOUtil.getRelativePath(srcDir,new File(fileName).getParent());
			try {
				File newLocation = new File(userDir,relativeLocation).getCanonicalFile();
				FileUtil.mkdirs(newLocation);
				IOUtil.copyFileToDir(fileName,newLocation .getAbsolutePath());
				copiedFiles.add(new File(newLocation,new File(fileName).getName()).getAbsolutePath());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}


	@Override
	public void onDiff(Cartridge cat1, Cartridge cat2,DiffMessageListener listener){
		// Comparing two cartridges is delegated entirely to a fresh JavaDiffHelper.
		new JavaDiffHelper().onDiff(cat1,cat2,listener);
	}

}
