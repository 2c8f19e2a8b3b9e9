package com.ixnodor.transform.design.codegen.java;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.CartridgeInfo;
import com.ixnodor.transform.design.ComposerCoreUtils;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.TopLevelEntity;
import com.ixnodor.transform.design.codegen.DefaultLanguageMapping;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.NamespaceManager;
import com.ixnodor.transform.design.codegen.PackageInfoList;
import com.ixnodor.transform.design.codegen.PackagerContext;
import com.ixnodor.transform.design.codegen.java.bean.EJBResourceReferences;
import com.ixnodor.transform.design.composer.CartridgeHelper;
import com.ixnodor.transform.design.persistence.PersistenceManager;
import com.ixnodor.transform.util.HomeUtils;
import com.ixnodor.transform.util.io.FileUtil;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Static helpers for Java code generation: file paths, package directories, jar packaging
 * commands, manifests and the generator settings stored on a cartridge.
 */
public class JavaCGHelper {

	protected static Log log = LogFactory.getLog("com.ixnodor.transform.design.codegen.java");
	/**
	 * Registers a packaging command that builds a jar file in the working directory.
	 * The extension .jar is appended unless the name already ends with .jar or .ear.
	 * @param jarName The name of the jar file
	 * @param commandName The name of the packaging command to create
	 * @param manifestFile The manifest file to embed into the jar file
	 * @param ds Get general information about the target code and the jar name from this parameter.
	 * @return The absolute path of the jar file.
	 * 
	 */
	public static String createJar(String jarName, String commandName,JarManifestFile manifestFile, DesignSpace ds)
	{
		String jarFileName = jarName;
		// Names ending in .jar or .ear are kept as they are; any other name gets .jar added, so
		// "lib" becomes "lib.jar" and "x.war" becomes "x.war.jar".
		if (!(jarFileName.endsWith(".jar") || jarFileName.endsWith(".ear")))
		{
			jarFileName += ".jar";
		}
		String workingDir = ds.getWorkingDirectory();
		// An empty package name puts the jar directly under the working directory.
		jarFileName = JavaCGHelper.getFilePath(workingDir,"",jarFileName);
		Properties props = new Properties();
       	props.put("JARNAME",jarFileName);		
       	PackagerContext cxt = ds.getPackagerContext();
       	// The command is first created under commandName with its JARNAME property. The
       	// generatable command that writes the manifest is then added under the same name.
       	cxt.createPackagingCommand(commandName,props);
       	addGeneratableJarCommand(commandName,manifestFile,ds);
		return jarFileName;
	}

	/**
	 * Creates a packaging command and adds to the context 
	 * @param commandName The name of the packaging command
	 * @param packageFile 
	 * @param ds
	 */
	public static void addGeneratableJarCommand(String commandName,PackageFile packageFile, DesignSpace ds)
	{
		PackagerContext cxt = ds.getPackagerContext();
		addGeneratableJarCommand(commandName,packageFile,cxt);
	}

	/**
	 * Creates a packaging command and adds to the context 
	 * @param commandName The name of the packaging command
	 * @param packageFile 
	 * @param cxt
	 */
	public static void addGeneratableJarCommand(String commandName,PackageFile packageFile, PackagerContext cxt)
	{
		// Each command has its own working directory in the context, and the manifest command is
		// built from that directory.
		String packageWorkDir = cxt.getPackageWorkingDirectory(commandName);
		PackagerContext.PackagingCommand packageFileCommand =
			new JavaPackagerContext.GeneratableJarPackagingCommand(packageWorkDir,packageFile);
		cxt.addPackagingCommand(commandName,packageFileCommand);
	}

    /**
     * Get the absolute path of a file from a working directory and a package name.
     * @param workingDir The working directory that serves as the base for this path
     * @param packageName The package the file will be placed in
     * @param fileName The name of the file 
     * @return The absolute path of the file
     */
    public static String getFilePath(String workingDir,String packageName,String fileName) {
        // Dots in the package become directory separators, so on Unix ("/w", "a.b", "X.java")
        // gives "/w/a/b/X.java". A null or empty package keeps the file directly under workingDir.
        if (packageName != null && packageName.length() > 0) {
            packageName = packageName.replace('.',File.separatorChar);
            fileName = packageName + File.separatorChar + fileName;
        }
        fileName = new File(workingDir,fileName).getAbsolutePath();
        return fileName;
    }

	/**
	 * Create a manifest file for a jar by adding a classpath reference to <classPath>.
	 * 
	 * @param classPath The classpath to include
	 * @return A manifest file to be embed into the jar file
	 * @throws IOException
	 */
	public static JarManifestFile createManifest(String classPath, DesignSpace ds)
		throws IOException
	{
		// With no entity, the Cartridge headers are left out of the manifest.
		return createManifest(null, classPath, ds);
	}
	
	/**
	 * Create a manifest file for a jar by adding the entity name and version to
	 * manifest header and adding a classpath reference to <classPath>.
	 * 
	 * @param classPath The classpath to include
	 * @return A manifest file to be embed into the jar file
	 * @throws IOException
	 */
	public static JarManifestFile createManifest(TopLevelEntity car, String classPath, DesignSpace ds)
		throws IOException
	{
		// The Designer and code generator version headers are always written. The Cartridge
		// headers are written only when car is not null.
		JarManifestFile manifestFile = new JarManifestFile(ds.getEntityName(),ds.getEntityVersion());
		manifestFile.addClassPath(classPath);
		manifestFile.addProperty("Designer-Version", Cartridge.getCurrentVersionInfo().toString());
        if (car != null){
            manifestFile.addProperty("Cartridge",car.getName());
            manifestFile.addProperty("Cartridge-Version", car.getVersion().toString());
            manifestFile.addProperty("Cartridge-Revision", Integer.toString(CartridgeHelper.getSaveCount(car)));
        }
        manifestFile.addProperty("Volante-Java-Code-Gen-Version", ds.getCGManager().getVersionInfo().toString());
        // Client-Id is read from a JVM system property and written only when that property is set.
        String clientId = System.getProperty("Client-Id");
        if (clientId != null){
            manifestFile.addProperty("Client-Id", clientId);
        }
		try{
    		// The pattern gives a two-digit day, the month name short form in the default locale,
    		// and a four-digit year. If formatting throws one of the caught exceptions, the
    		// manifest is built without Build-Date.
    		SimpleDateFormat df = (SimpleDateFormat)DateFormat.getDateInstance();
    		df.applyPattern("dd-MMM-yyyy");
    		String formattedString = df.format(new Date());
    		manifestFile.addProperty("Build-Date", formattedString);
		}catch (IllegalArgumentException | NullPointerException ise){
		    // continue without the build date if it cannot be formatted
		}
		JarManifestFile.OSGIManifest osgiManifest = manifestFile.getOsgiManifest();
        // The OSGi section always exists. Bundle name, symbolic name and version are set only when
        // OSGi is enabled for the design space.
        if (DesignElementCG.isOSGIEnabled(ds)){
			osgiManifest.setBundleName(getBundleName(ds));
			osgiManifest.setSymbolicName(getSymbolicName(ds));
			osgiManifest.setBundleVersion(ds.getEntityVersion());
			
		}
		return manifestFile;
	}

	public static String getSymbolicName(DesignSpace ds){
	    return CartridgeInfo.getSymbolicName(ds.getEntityName());
	}
	public static String getSymbolicName(Cartridge car){
	    return CartridgeInfo.getSymbolicName(car);
	}
	public static String getBundleName(DesignSpace ds){
	    return CartridgeInfo.getArtifactId(ds.getEntityName());
	}
    public static String getBundleName(Cartridge car){
        return CartridgeInfo.getArtifactId(car.getCartridgeName());
    }
	public static String getVolanteGroupId(){
	    return "com.volantetech.volante";
	}
	/**
	 * Joins the names as "a,\n b,\n c": each name after the first starts on a new line after a
	 * comma and one space.
	 */
	private static String toSpaceSeparatedList(Collection imports, int lineLength){
		StringBuffer toRet = new StringBuffer();
		Iterator iterator = imports.iterator();
		while(iterator.hasNext()){
			String name = (String) iterator.next();
			if (toRet.length() > 0){
				toRet.append(",");
				toRet.append("\n");
				toRet.append(" ");
				lineLength++;
			}
			toRet.append(name);
			lineLength += name.length();
		}
				
		return toRet.toString();
	}

	/**
	 * Get the rule directory in a code generator workspace as a subdirectory of the
	 * working directory. The directory is not created.
	 * 
	 * @param ruleName The name of the rule to generate artifacts for
	 * @return The directory that can be used as working directory for the generated artifacts,
	 * without the trailing slash.
	 * @throws IOException
	 */
	public static String getRuleDirectory(String ruleName, DesignSpace ds) throws IOException
	{
		String workingDir = ds.getWorkingDirectory();
		File ruleDir = new File(workingDir,ruleName);
		// The result is an absolute path and has no trailing separator.
		return ruleDir.getAbsolutePath();
	}

	
	
    /**
     * Create the directories for a package below a root directory.
     * @return The package directory, or the root directory for the default package
     */
    public static String createPackageDirs(String rootDir, String packageName) throws IOException
    {
    	// For the default package nothing is created and rootDir is returned as it was passed.
    	String packageDir = rootDir;
        if (packageName != null && packageName.length() > 0) {
            packageName = packageName.replace('.',File.separatorChar);
            File pDir = new File(rootDir,packageName);
            FileUtil.mkdirs(pDir);
            packageDir = pDir.getAbsolutePath();
        }
        return packageDir;
    }
    
    public static String getQualifiedClassName(String packageName, String className)
    {
        // A null or empty package leaves the simple class name unchanged.
        if (packageName != null && packageName.length() > 0)
            className = packageName + "." + className;
        return className;
    }
    
    /**
     * Get whether a package name is for the default package
     * @param packageName
     * @return True when <packageName> represents the default package
     */
    public static boolean isDefaultPackage(String packageName){
        // Both null and "" count as the default package.
        if (packageName!=null && packageName.length()>0) return false;
        return true;
    }

    /**
     * Get whether a class is in the default package
     * @param className
     * @return True when <className> is for a class in the default package
     */
    public static boolean isDefaultPackageClass(String className){
        // Any name without a dot counts as a default-package class. A null name throws
        // NullPointerException.
        if (className.indexOf('.')==-1) return true;
        return false;
    }

    public static String getPackageDirective(String packageName){
        // The default package gets an empty directive rather than a package line.
        if (packageName !=null && packageName.length()>0){
            return "package " + packageName + ";";
        }
        return "";
        
    }
    
    /**
     * ("a.b", "X") gives "a/b/X" on Unix. No extension is added.
     */
    public static String getRelativePackagePath(String packageName,String className){
        if (packageName != null && packageName.length()>0){
            packageName = packageName.replace('.',File.separatorChar);
            packageName = packageName + File.separatorChar;
            return packageName + className; 
        }
        return className;
    }
    
    public static boolean createPackagePath(String workingDir, String packageName){
        // For the default package nothing is created and the result is always true.
        if (packageName != null && packageName.length()>0) {
            packageName = packageName.replace('.',File.separatorChar);
            File file = new File(workingDir,packageName);
            return FileUtil.mkdirs(file);
        }
        return true;
    }
    
    /**
     * Copies each configured external .class file to External/<package dirs>/<Simple>.class under
     * the working directory. It then adds a jar command rooted at External, so the class keeps its
     * package path inside the jar.
     */
    public static void addExternalClasses(IDesignElement elm,String ruleName,DesignSpace ds) {
        String catDir = ds.getProperty("cartridgedir");
        String workingDir = ds.getWorkingDirectory();
        List classes = (List)elm.getProperty("codegen.java.externalclasses");
        if (classes != null) {
            File externalDir = new File(workingDir,"External");
            FileUtil.mkdirs(externalDir);
            for (int i = 0; i < classes.size(); i++) {
                ClassDef cls = (ClassDef)classes.get(i);
                String fileName = cls.getFileName();
                // Relative class file names are resolved against the "cartridgedir" property.
                fileName = ClassDef.getAbsolutePath(fileName,catDir);
                String clsName = cls.getClassName();
                String simpleClsName = clsName;
                String packName = null;
                if (clsName.lastIndexOf('.') != -1) {
                    packName = clsName.substring(0,clsName.lastIndexOf('.'));
                    simpleClsName = clsName.substring(clsName.lastIndexOf('.')+1);
                }
                File clsDir = externalDir;
                if (packName != null) {
                    clsDir = new File(externalDir,packName.replace('.',File.separatorChar));
                    FileUtil.mkdirs(clsDir);
                }
                // Both '/' and '\' are turned into the local separator, so a stored path written
                // with either style resolves here.
                fileName = fileName.replace('/',File.separatorChar);
                fileName = fileName.replace('\\',File.separatorChar);
                if (new File(fileName).exists()) {
                    copyFile(fileName,new File(clsDir,simpleClsName + ".class").getPath());
                    ds.getPackagerContext().addPackagingCommand(ruleName,new JavaPackagerContext.JarPackagingCommand(externalDir.getPath(),clsName.replace('.',File.separatorChar) + ".class"));
                } else {
                    ds.displayWarning("External class does not exist - " + fileName);
                }
            }
        }
    }
    
    /**
     * Returns false, and logs a warning, on any IOException; it never throws. Both streams are
     * closed even if the copy fails part-way.
     */
    public static boolean copyFile(String src,String dest) {
        try {
            FileInputStream inFile = new FileInputStream(src);
            try {
                FileOutputStream outFile = new FileOutputStream(dest);
                byte buffer[] = new byte[2048];
                try {
                    int read = -1;
                    while ((read = inFile.read(buffer)) != -1) {
                        outFile.write(buffer,0,read);
                    }
                } finally {
                    outFile.close();
                    // This runs after the output is closed, even when the copy failed.
                    FileUtil.elevateFileUserPermission(dest);
                }
            } finally {
                inFile.close();
            }
        } catch (IOException e) {
            log.warn("Error copying file " + src + " to " + dest);
            return false;
        }
        return true;
    }

    public static DefaultLanguageMapping getLanguageBinding(Cartridge cart) {
        // Created on first use and stored on the cartridge, so later calls return the same
        // mapping.
        DefaultLanguageMapping javaLanguageMapping = (DefaultLanguageMapping)cart.getProperty("codegen.java.bindings");
		if (javaLanguageMapping == null)
		{
			javaLanguageMapping = new DefaultLanguageMapping();
			cart.setProperty("codegen.java.bindings",javaLanguageMapping);
		}
		return javaLanguageMapping;
    }
    
    public static JavaCodeGeneratorOptions getJavaCodeGeneratorOptions(TopLevelEntity cart)
    {
        JavaCodeGeneratorOptions codeGenOptions = 
            (JavaCodeGeneratorOptions)cart.getProperty("codegen.java.options");
        if (codeGenOptions == null){
            codeGenOptions = new JavaCodeGeneratorOptions();
            cart.setProperty("codegen.java.options", codeGenOptions);
        }
        return codeGenOptions;
    }
    
    public static GeneralSettingsOptions getJavaCodeGeneratorGeneralSettings(TopLevelEntity cart){
        GeneralSettingsOptions genOptions = null;
        // The property may hold either an options object or a plain Map. Anything else, or null,
        // gives default settings.
        Object property = cart.getProperty("codegen.java.general");
        if (property instanceof GeneralSettingsOptions){
            genOptions = (GeneralSettingsOptions)property;
        }else if (property instanceof Map){
            genOptions = new GeneralSettingsOptions((Map)property);
        }
        if (genOptions == null){
            genOptions = new GeneralSettingsOptions();
        }
        Map settingsMap = genOptions.getMap();
        // The plain Map is stored back rather than the options object, so the next call wraps that
        // Map in a new GeneralSettingsOptions.
        cart.setProperty("codegen.java.general", settingsMap);
        return genOptions;
    }

    /**
     * Return true if generating EJB files and deploying on an EJB server is enabled.
     * 
     * @param ds The desingspace to get the parameter from
     * @return True when the bean parameter is given.
     */
    public static boolean isBeanEnabled(DesignSpace ds)
    {
        // Only the presence of the property is checked. Any value, including "false", enables
        // beans.
        if (ds.getProperty(JavaCodeGenConstants.GENERATE_BEAN) != null)
            return true;
        return false;
    }
    
    /**
     * Return true if generating and deploying to a specific platform is enabled.
     * 
     * @param platformName The name of the platform
     * @param ds The design space to check
     * @return true if generating for that platform is enabled.
     */
    public static boolean isPlatformEnabled(String platformName,DesignSpace ds) {
        // Only presence is checked, as for the other flags.
        if (ds.getProperty(getDesignSpaceProperty(platformName)) != null) 
            return true;
        return false;
    }
    
    /**
     * Set a flag to enable generation and deployment for a particular platform.
     * A false flag leaves the design space unchanged.
     * 
     * @param platformName The name of the platform
     * @param enabled The enablement flag
     * @param ds The design space to update.
     */
    public static void setPlatformEnabled(String platformName,boolean enabled,DesignSpace ds) {
        // A false flag never removes an existing property, so a platform cannot be disabled here.
        if (enabled) ds.setProperty(getDesignSpaceProperty(platformName),"true");
    }
    
    /**
     * Get the name of the property that indicates whether generation is enabled for a 
     * particular platform.
     * 
     * @param platformName The name of the platform
     * @return The name of the property
     */
    public static String getDesignSpaceProperty(String platformName) {
        // "weblogic" gives "BEAN.WEBLOGIC": the platform name is upper-cased in the default
        // locale.
        return JavaCodeGenConstants.GENERATE_BEAN + '.' + platformName.toUpperCase();
    }
    
    /**
     * Return true if adding local interface to enterprise beans is enabled.
     * 
     * @param ds The designspace to get the parameter from
     * @return True when the bean local parameter is given
     */
    public static boolean isEJBLocalEnabled(DesignSpace ds)
    {
        if (ds.getProperty(JavaCodeGenConstants.GENERATE_LOCAL) != null)
            return true;
        return false;
    }

    
    /**
     * Return true if adding JNDI links is enabled.
     *
     * @param ds The designspace to get the parameter from
     * @return True when the JNDI links parameter is given
     */
    public static boolean isGenerateJNDILinks(DesignSpace ds)
    {
        if (ds.getProperty(JavaCodeGenConstants.GENERATE_JNDI_LINKS) != null)
            return true;
        return false;
    }

    
    /**
     * Return true if adding remote interface to enterprise beans is enabled.
     * 
     * @param ds The designspace to get the parameter from
     * @return True when the bean remote parameter is given.
     */
    public static boolean isEJBRemoteEnabled(DesignSpace ds)
    {
        if (ds.getProperty(JavaCodeGenConstants.GENERATE_REMOTE) != null)
            return true;
        return false;
    }

    /**
     * Get the prefix that to add to all jndi objects
     * 
     * @param ds The designspace to get the parameter from
     * @return String with prefix.
     */
    public static String getJNDIPrefix(DesignSpace ds)
    {
        return ds.getProperty(JavaCodeGenConstants.EJB_PREFIX);
    }
    
    /**
     * Get whether generating TPlus_Internal executions is enabled.
     * 
     * @param ds The designspace to get the parameter from
     * @return True if a parameter is given.
     */
    public static boolean isTPlusEnabled(DesignSpace ds)
    {
        if (ds.getProperty(JavaCodeGenConstants.GENERATE_TPLUS) != null)
            return true;
        return false;
    }
    
    /**
     * Get the lookup name of a PersistenceManager
     * 
     * @param pm The persistencemanager
     * @return The name that can be used to lookup the PersistenceManager
     */
    public static String getLookupName(PersistenceManager pm)
    {
        // A message named "Trade" gives "TradePM".
        return pm.getInternalMessage().getName() + "PM";
    }

	public static EJBResourceReferences getEJBResourceReferences(Cartridge cartridge) {
		JavaCodeGeneratorOptions options = JavaCGHelper.getJavaCodeGeneratorOptions(cartridge);
		return options.getEJBResourceReferences();
	}

	public static List getAdditionalModules(TopLevelEntity cartridge) {
		JavaCodeGeneratorOptions options = JavaCGHelper.getJavaCodeGeneratorOptions(cartridge);
		return options.getAdditionalModules();
	}

	
	/**
	 * Brackets one jar's generation. The constructor marks the namespace manager, and finish
	 * copies the namespaces gathered since then into the OSGi manifest.
	 */
	public static class Namespaces {
		private JarManifestFile jarManifestFile;
		NamespaceManager oldManager;
		Namespaces(JarManifestFile jarManifestFile,DesignSpace ds){
			this.jarManifestFile = jarManifestFile;
			// The mark must be taken before any namespaces for this jar are registered. Namespaces
			// recorded before the mark are restored by reset in finish.
			this.oldManager = ds.getNamespaceManager().mark();
		}
		void finish(DesignSpace ds){
			NamespaceManager namespaceManager = ds.getNamespaceManager();
			PackageInfoList importNamespaces = new PackageInfoList(namespaceManager.getImportNamespaces());    
			PackageInfoList exportNamespaces = new PackageInfoList(namespaceManager.getExportNamespaces());    
			PackageInfoList dynamicImportNamespaces = new PackageInfoList(namespaceManager.getDynamicImportNamespaces());    
			JarManifestFile.OSGIManifest osgiManifest = jarManifestFile.getOsgiManifest();
			osgiManifest.addImports(importNamespaces);
			osgiManifest.addDynamicImports(dynamicImportNamespaces);
			osgiManifest.addExports(exportNamespaces);
			// Reset comes last because the import, export and dynamic-import lists above are read
			// from the manager before it is rolled back.
			namespaceManager.reset(oldManager);
		}
	}
	/**
	 * Must be paired with finishNamespaces on the same design space, or namespaces from this jar
	 * stay in the manager.
	 */
	public static Namespaces initNamespaces(JarManifestFile jarManifestFile, DesignSpace ds) {
		return new Namespaces(jarManifestFile, ds);
	}
	
	public static void finishNamespaces(Namespaces ns,DesignSpace ds){
		ns.finish(ds);
	}
	
	public static Map prepareCGProperties(DesignSpace ds) {
		return prepareCGProperties(ds.getEntity());
	}
	
	public static Map prepareCGProperties(TopLevelEntity cartridge) {
		return ComposerCoreUtils.prepareProperties(cartridge);
	}
	
	private static boolean osgiSupport = true;
	static String getAbsoluteLibName(String lib){
        // Relative names resolve to <designer home>/lib/runtime. Absolute names are returned
        // unchanged.
        if (!new File(lib).isAbsolute()){
           String homeDir = HomeUtils.getHome("designer");
           File libDir = new File(new File(homeDir,"lib"),"runtime");
           lib = new File(libDir,lib).getPath();
        }
        return lib;
	}
	
	static String getAbsoluteLibNameForDeployment(String lib){
        if (!new File(lib).isAbsolute()){
            String homeDir = HomeUtils.getHome("designer");
            // Same as getAbsoluteLibName, but relative names resolve one level deeper, to
            // lib/runtime/deploy.
            File libDir = new File(new File(new File(homeDir,"lib"),"runtime"),"deploy");
            lib = new File(libDir,lib).getPath();
        }
        return lib;
	}
}
