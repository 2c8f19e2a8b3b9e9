/*
 * Generates the Java build output for one cartridge. updateProperties first normalizes the
 * cartridge's "codegen.java.properties": package name, max class length and the OSGi package
 * lists. It also attaches the language bindings and EJB resource references. generateCode then
 * creates the jar and its manifest, registers namespaces, and generates child elements, the
 * functions class and add-in output. Last, it fills the manifest classpath and a project file from
 * the runtime libraries collected in the design space. The well-known trigger bindings and the
 * add-in list are static, so every instance shares them.
 */
package com.ixnodor.transform.design.codegen.java;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.CartridgeInfo;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ModuleInfo;
import com.ixnodor.transform.design.PropertiesDef;
import com.ixnodor.transform.design.ServiceElement;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DefaultLanguageMapping;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.java.bean.DesignElementBeanCG;
import com.ixnodor.transform.design.codegen.java.bean.EJBResourceReferences;
import com.ixnodor.transform.design.codegen.java.tplus.DesignElementTPlusCG;
import com.ixnodor.transform.design.codegen.java.tplus.TPlusJarXMLFile;
import com.ixnodor.transform.io.SafeFile;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.SequencedHashSet;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The CartridgeCG class is a code generator for a Cartridge.  The
 * cartridge is translated into multiple java files depending on its content.
 * 
 * 
 * @see Cartridge
 *
 */

public class CartridgeCG extends DesignElementCG
{
    /**
     * Value written to "Max Class Length" when the user has not set it or has set an unusable
     * value.
     */
    private static final int    DEFAULT_CLASS_NAME_LENGTH = 150;

    /**
     * Updates the java code generation properties of the cartridge.
     */
    @Override
    public void updateProperties(IDesignElement elm, DesignSpace ds) throws CGException
    {
        super.updateProperties(elm, ds);
        Cartridge cartridge = (Cartridge) elm;
        // The property collection is created and attached on first use, so every later step in
        // this method can write into it.
        PropertiesDef props = (PropertiesDef) elm.getProperty("codegen.java.properties");
        if (props == null)
        {
            props = new PropertiesDef();
            elm.setProperty("codegen.java.properties", props);
        }

        // A package name the user has modified is kept; only an unmodified one is replaced with
        // the preferred name.
        if (!isPropertyModifiedByUser(props, "Java Package Name"))
        {
            String packName = getPreferredPackageName(elm);
            putProperty(props, "Java Package Name", packName);
        }

        // The effective package name is checked and possibly corrected; only a changed result is
        // written back, through putUserProperty.
        String packageName = getPackageName(elm, ds);
        String newPackageName = checkAndFixPackageName(packageName, ds);
        if (!packageName.equals(newPackageName))
        {
            putUserProperty(props, "Java Package Name", newPackageName);
        }

        // Jar name and manifest entries are not kept as properties
        props.removeProperty("Jar Name");
        props.removeProperty("Manifest Entries");

        if (!isPropertyModifiedByUser(props, "Max Class Length"))
        {
            putProperty(props, "Max Class Length", Integer.toString(DEFAULT_CLASS_NAME_LENGTH));
        }
        else
        {
            // validate class length
            int allowedLength = -1;
            // Fallback rules: a value above 255, a value that does not parse, or a failure reading
            // the property leaves allowedLength at -1. For example, "300" or "abc" both end up
            // reset to "150". A value such as "40" is kept, and so is any negative value other
            // than -1.
            try
            {
                String lengthStr = props.getProperty("Max Class Length").getValue();
                allowedLength = Integer.parseInt(lengthStr);
                if (allowedLength > 255)
                    allowedLength = -1;
            }
            catch (Exception e)
            {
                // just use default
            }

            if (allowedLength == -1)
            {
                putProperty(props, "Max Class Length", Integer.toString(DEFAULT_CLASS_NAME_LENGTH));
            }
        }

        // When the user has not modified the export list it is cleared to null; otherwise it is
        // recomputed through getExportClasspath and stored as a user property. The import list
        // below follows the same rule.
        if(!isPropertyModifiedByUser(props, "OSGi Export-Packages")) 
        {
     		putProperty(props, "OSGi Export-Packages", null);
        }
        else 
        {
			String exportClasspath = getExportClasspath(elm, ds);
			putUserProperty(props, "OSGi Export-Packages", exportClasspath);        	
        }
        
        if(!isPropertyModifiedByUser(props, "OSGi Import-Packages")) 
        {
     		putProperty(props, "OSGi Import-Packages", null);
        }
        else 
        {
			String importClasspath = getImportClasspath(elm, ds);
			putUserProperty(props, "OSGi Import-Packages", importClasspath);        	
        }
        
        
        // The cartridge's language mapping is filled with the static wellKnownBindings and then
        // stored on the cartridge under "codegen.java.bindings".
        DefaultLanguageMapping javaLanguageMapping = JavaCGHelper.getLanguageBinding(cartridge);
        javaLanguageMapping.populateDefaultReferences(cartridge, wellKnownBindings);
        cartridge.setProperty("codegen.java.bindings", javaLanguageMapping);
        
        // The EJB reference holder gets the bean code generator's resource references for this
        // element as its master list.
        EJBResourceReferences ejbResourceReferences = JavaCGHelper.getEJBResourceReferences(cartridge);
        List resourceRefs = DesignElementBeanCG.getResourceReferences(elm, ds);
        ejbResourceReferences.setMasterList(resourceRefs);
    }
    
    private String getDefaultManifestClassPath()
    {
        return "transformrt.jar";
    }

    public static String getPreferredPackageName(IDesignElement elm)
    {
        Cartridge cartridge = (Cartridge) elm;
        String cartridgeName = cartridge.getName();
        synthesizePackageComponent(cartridgeName);
        String tplusDefaultPackageValue = "com.evsano.cartridge.%c";
        return tplusDefaultPackageValue;
    }
    

    /**
     * Public constant set of runtime jar names; this class does not read it itself.
     */
    public final static Set WEBJAR_RunTimeLibraries = new SequencedHashSet(Arrays.asList(new String[] {
					"simplert.jar", 
					"resourcemanager.jar", 
					"transformrt.jar", 
					"generalutils.jar",
					"webformsrt.jar",
					"commons-logging.jar"
					}));

    
    @Override
    public void prepareDataTypes(IDesignElement elm, DesignSpace ds) throws CGException
    {
        Cartridge cartridge = (Cartridge) elm;
        // The data types of both exception message structures are prepared before the superclass
        // handles the rest of the element.
        ExceptionFormatCG.prepareDataTypesForException(cartridge.getTransformExceptionMessage().getMessageStructure(), ds);
        ExceptionFormatCG.prepareDataTypesForException(cartridge.getExceptionObjectMessage().getMessageStructure(), ds);
        super.prepareDataTypes(elm, ds);        
    }

    @Override
    public boolean generateCode(IDesignElement elm, DesignSpace ds) throws IOException, CGException
	{
        Cartridge car = (Cartridge) elm;

        String carName = getApplicationName(car, ds);
        String jarName = computeCartridgeJarName(car, ds);
        
        // Generate Jar file with stubs 
        String manifestClasspath = getDefaultManifestClassPath();

        // The manifest starts with the default classpath entry and the referenced cartridges'
        // assemblies. It stays mutable: runtime libraries are appended further down, and only then
        // is it registered as a generatable jar command.
        JarManifestFile manifestFile = JavaCGHelper.createManifest(car, manifestClasspath, ds);
        addReferencedCartridgeManifestClasspath(car, manifestFile);
        JavaCGHelper.createJar(jarName, carName, manifestFile, ds);

	    // The TPlus jar XML file is added only for a cartridge that owns no service elements, and
	    // only when TPlus generation is enabled.
	    if (!hasServiceElements(car))
	    {
		    DesignElementBeanCG.isBeanEnabled(ds);
            if (DesignElementTPlusCG.isTplusEnabled(ds))
            {
                TPlusJarXMLFile tPlusJarXMLFile = new TPlusJarXMLFile();
                JavaCGHelper.addGeneratableJarCommand(carName, tPlusJarXMLFile, ds);
            }
	    }
		// Every add*Namespace call in this method, along with child, functions and add-in
		// generation, runs between initNamespaces and finishNamespaces.
		JavaCGHelper.Namespaces namespaces = JavaCGHelper.initNamespaces(manifestFile, ds);

		if( ds.isGenerateDebugInfo() )
		{
			addImportNamespace(null, "com.ixnodor.transform.runtime.vm", "5.2.1", ds);
		}
	
        // OSGi export and import of packages
		if( isOSGIEnabled(ds) )
		{
			// The export string is split by fixOsgiClasspath and each entry becomes an export
			// namespace with no version; a null or empty string adds nothing. Imports are handled
			// the same way below.
			String exportClasspath = getExportClasspath( elm, ds );
			if( exportClasspath != null && exportClasspath.length() > 0 ) {
				String[] exportClasspathList = fixOsgiClasspath(exportClasspath);
				for ( String exportPath  : exportClasspathList ) { 
					addExportNamespace(null, exportPath, ds);
				}
			}
			
			String importClasspath = getImportClasspath( elm, ds );
			if( importClasspath != null && importClasspath.length() > 0 ) {
				String[] importClassPath = fixOsgiClasspath(importClasspath);
				for ( String importPath  : importClassPath ) { 
					addImportNamespace(null, importPath, ds);
				}				
			}
		}
        generateCodeForChildren(elm, ds);
         
        // for each cartridge, generate a cartridge functions class
        CartridgeFunctionsCG functionsCG = new CartridgeFunctionsCG();
        functionsCG.generateCode(elm, ds);
        
        // for each add in, generate static cartridge code.
        for (int i = 0; i < codeGeneratorAddins.size(); i++)
        {
            CodeGeneratorAddin codeGeneratorAddin = (CodeGeneratorAddin) codeGeneratorAddins.get(i);
            codeGeneratorAddin.generate(car, ds);
        }
        
        JavaCGHelper.finishNamespaces(namespaces,ds);
        
        JavaDesignSpaceImpl jds = (JavaDesignSpaceImpl) ds;
        // generalutils.jar is added before the library set is read, so it is always among the
        // dependent libraries.
        jds.addRuntimeLibrary("generalutils.jar");
		Set runtimeLibraries = jds.getRuntimeLibraries();
        String[] dependentLibs = (String[]) runtimeLibraries.toArray(new String[runtimeLibraries.size()]);

        for (int i = 0; i < dependentLibs.length; i++)
        {
            String dependentLib = dependentLibs[i];
            // Only the last path component goes on the manifest classpath; for example
            // "lib/ext/a.jar" becomes "a.jar".
            manifestFile.addClassPath(new SafeFile(IOUtil.fixPath(dependentLib)).getName());
        }
        JavaCGHelper.addGeneratableJarCommand(carName, manifestFile, ds);
        // The dependent libraries are recorded under the "DEPENDENCY" category before
        // prepareProjectFile runs, and prepareProjectFile queries that same category.
        car.getCartridgeInfo().addGeneratedFiles(JavaCodeGenerator.CODE_GENERATOR_PLATFORM, "DEPENDENCY", 
                ProjectInfoFile.loadModuleInfos(dependentLibs, "DEPENDENCY"));
        ProjectInfoFile projectFile = prepareProjectFile(car, ds);
        JavaCGHelper.addGeneratableJarCommand(carName, projectFile, ds);
        ServiceBusCG serviceBusCG = new ServiceBusCG();
        serviceBusCG.generateCode(car, ds);
        return true;
	}
    
    /**
     * For each referenced cartridge that owns no service elements, the bare file names of its
     * generated Java assemblies are appended to the manifest classpath.
     */
    private void addReferencedCartridgeManifestClasspath(Cartridge car, JarManifestFile manifestFile)
    {
        Cartridge[] referencedCartridges = car.getReferencedCartridges();
        for (int i = 0; i < referencedCartridges.length; i++)
        {
            Cartridge referencedCartridge = referencedCartridges[i];
            if (!hasServiceElements(referencedCartridge))
            {
                ModuleInfo[] generatedAssemblies = referencedCartridge.getCartridgeInfo().getGeneratedAssemblies(JavaCodeGenerator.CODE_GENERATOR_PLATFORM);
                for (int j = 0; j < generatedAssemblies.length; j++)
                {
                    ModuleInfo generatedAssembly = generatedAssemblies[j];
                    String fileName = generatedAssembly.getName();
                    String name = new File(fileName).getName();
                    manifestFile.addClassPath(name);
                }
            }
        }
    }
    
    /**
     * Jar name is the application name plus ".jar"; for example "Orders" gives "Orders.jar".
     */
    private String computeCartridgeJarName(Cartridge car, DesignSpace ds)
    {
        String carName = getApplicationName(car, ds);
        return carName + ".jar";
    }

    /**
     * The project file is built with an empty jar name. Referenced assemblies become project
     * dependencies. External and "DEPENDENCY" modules are merged into one set so duplicates
     * collapse, and only those whose file exists on disk are added as external dependencies.
     */
    private ProjectInfoFile prepareProjectFile(Cartridge cartridge, DesignSpace ds)
    {
        String jarName = "";
        ProjectInfoFile projectFile = new ProjectInfoFile(jarName, CartridgeInfo.getVolanteGroupId(), CartridgeInfo.getArtifactId(cartridge), cartridge.getVersion().toString());
        cartridge.getCartridgeInfo();
        ModuleInfo[] referencedAssemblies = CartridgeInfo.getReferencedAssemblies(JavaCodeGenerator.CODE_GENERATOR_PLATFORM, cartridge);
        for (int i = 0; i < referencedAssemblies.length; i++)
        {
            ModuleInfo referencedAssembly = referencedAssemblies[i];
            projectFile.addProjectDependency(referencedAssembly);
        }
        ModuleInfo[] externalJars = CartridgeInfo.getAllDependenciesByCategory(cartridge, JavaCodeGenerator.CODE_GENERATOR_PLATFORM, "EXTERNAL_DEPENDENCY");
        ModuleInfo[] dependentJars = CartridgeInfo.getAllDependenciesByCategory(cartridge, JavaCodeGenerator.CODE_GENERATOR_PLATFORM, "DEPENDENCY");
        Set dJars = new SequencedHashSet();
        dJars.addAll(Arrays.asList(externalJars));
        dJars.addAll(Arrays.asList(dependentJars));
        for (Iterator iterator = dJars.iterator(); iterator.hasNext();)
        {
            ModuleInfo moduleInfo = (ModuleInfo) iterator.next();
            if (new File(moduleInfo.getName()).exists())
                projectFile.addExternalDependency(moduleInfo);
        }
        return projectFile;
    }


	/**
	 * Returns true only when a listed service element's nearest Cartridge ancestor is this very
	 * cartridge (identity comparison); service elements that belong to another cartridge do not
	 * count.
	 */
	private boolean hasServiceElements(Cartridge car)
	{
		List serviceElements = car.getServiceElements();
		for ( int i=0; i < serviceElements.size(); i++)
		{
			ServiceElement serviceElement = (ServiceElement) serviceElements.get(i);
			if (serviceElement.getAncestorElement(Cartridge.class) == car)
				return true;
		}
		return false;
	}

	/**
	 * Keys are compared case-insensitively, so "routertrigger" finds the "RouterTrigger" entry.
	 */
	static final Map wellKnownBindings = new TreeMap(String.CASE_INSENSITIVE_ORDER);

	static {
		wellKnownBindings.put("RouterTrigger", "com.ixnodor.transform.runtime.RouterTrigger");
		wellKnownBindings.put("InternalRouterTrigger", "com.ixnodor.transform.runtime.InternalRouterTrigger");
        wellKnownBindings.put("UnBatchRouterTrigger", "com.ixnodor.transform.runtime.UnBatchRouterTrigger");
		wellKnownBindings.put("PersistenceTrigger", "com.ixnodor.transform.runtime.PersistenceTrigger");
	}

    /**
     * Static list shared by every instance; addCodeGeneratorAddin appends to it, and
     * getCodeGeneratorAddins returns the list itself rather than a copy.
     */
    final static List codeGeneratorAddins = new ArrayList();
    
    public static List getCodeGeneratorAddins()
    {
        return codeGeneratorAddins;
    }
    
    public static void addCodeGeneratorAddin(CodeGeneratorAddin codeGeneratorAddin)
    {
        codeGeneratorAddins.add(codeGeneratorAddin);
    }
}
