/*
 * Builds a web application archive for a cartridge. generateApplicationWAR creates a temporary
 * webapp directory and first copies any user-supplied WAR folder into it. It then gathers the
 * generated assemblies, the fixed runtime jars, dependency and external-dependency names and the
 * WAROptions extra jars into one set. The files from that set that exist go into WEB-INF/lib, and
 * web.xml is written from a template only if none was copied in. Finally the jar tool packs the
 * directory and the temporary directory is deleted. Relative library names resolve under the
 * designer home's lib/runtime directory.
 */
package com.ixnodor.transform.design.codegen.java;

import com.ixnodor.transform.design.ComposerCoreUtils;
import com.ixnodor.transform.design.GenerationInfo;
import com.ixnodor.transform.design.ModuleInfo;
import com.ixnodor.transform.design.TopLevelEntity;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.util.HomeUtils;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.MessageListener;
import com.ixnodor.transform.util.SequencedHashSet;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.io.FileUtil;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;
import com.ixnodor.transform.util.template.TemplateUtil;
import com.volante.jar.JarExecutableCommand;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WARGenerator {
	protected static Log log = LogFactory.getLog(WARGenerator.class);

	public static String generateApplicationWAR(TopLevelEntity cartridge, WAROptions warOptions, DesignSpace ds)
		throws IOException {

		String carName = cartridge.getName();
		// The WAR is named from the cartridge name as converted by toFieldName and is written to
		// the working directory.
		String applicationWarName = ds.toFieldName(carName);
		String workDir = ds.getWorkingDirectory();

		File warFile = new File(ds.getWorkingDirectory(), applicationWarName + ".war");
		String warFileName = warFile.getAbsolutePath();

		ds.getMessageListener().onDisplay("Generating Application WAR " + IOUtil.getFileName(warFileName) + " ...");

		// create a tmp dir
		String webAppDir = IOUtil.createTempDir(carName + "webapp").getAbsolutePath();
		FileUtil.mkdirs(new File(webAppDir));
		String webAppLibDir = new File(webAppDir, "WEB-INF/lib").getCanonicalPath();
		FileUtil.mkdirs(new File(webAppLibDir));
		// User files are copied before web.xml is generated, so a web.xml they supply is kept
		// rather than replaced.
		copyUserWARFiles(webAppDir, warOptions, cartridge);

		GenerationInfo entityInfo = cartridge.getEntityInfo();
		ModuleInfo[] assemblies = entityInfo.getAllGeneratedAssemblies(JavaCodeGenerator.CODE_GENERATOR_PLATFORM,
			cartridge);
		String[] generatedFiles = ModuleInfo.toStringArray(assemblies);
		List libs = new ArrayList();
		String rootFolder = cartridge.getDirectory();

		// Each generated assembly path is added as a library as it stands.
		for (int i = 0; i < generatedFiles.length; i++) {
			String fullFileName = generatedFiles[i];
			String dirName = new File(fullFileName).getParent();

			libs.add(fullFileName);
		}
		// add all dependencies to this set.
		Set allLibraries = new SequencedHashSet();
		// Being a set, it holds a library named by more than one source only once, so that library
		// is copied once.
		allLibraries.addAll(libs);
		allLibraries.addAll(WEBJAR_RunTimeLibraries);

		Set allDependencies = entityInfo.getAllDependencyNamesByCategory(cartridge,
			JavaCodeGenerator.CODE_GENERATOR_PLATFORM,
			"DEPENDENCY");
		allLibraries.addAll(allDependencies);
		Set allExternalDependencies = entityInfo.getAllDependencyNamesByCategory(cartridge,
			JavaCodeGenerator.CODE_GENERATOR_PLATFORM,
			"EXTERNAL_DEPENDENCY");

		allLibraries.addAll(allExternalDependencies);

		// Extra jars from WAROptions are added last.
		addAdditionalJars(cartridge, warOptions, allLibraries);

		copyJarsToWebInfLib(webAppLibDir, allLibraries);

		// generate web.xml
		generateWebXML(webAppDir, cartridge);

		JarExecutableCommand jarExecutableCommand = new JarExecutableCommand();
		// Equivalent to "jar -cf <war> -C <webAppDir> .", which packs the directory's contents so
		// that WEB-INF sits at the archive root.
		jarExecutableCommand.addArg("-cf");
		jarExecutableCommand.addArg(warFileName);
		jarExecutableCommand.addArg("-C");
		jarExecutableCommand.addArg(webAppDir);
		jarExecutableCommand.addArg(".");

		MessageListener messageListener = ds.getMessageListener();

		jarExecutableCommand.setOutputWriter(messageListener.getOutputWriter());
		jarExecutableCommand.setErrorWriter(messageListener.getErrorWriter());

		jarExecutableCommand.execute();

		IOUtil.delDir(new File(webAppDir));
		return warFileName;
	}

	private static void generateWebXML(String webAppDir, TopLevelEntity topLevelEntity) {
		HashMap properties = new HashMap();
		properties.put("APP_NAME", topLevelEntity.getName());
		String webXMLFile = new File(webAppDir, IOUtil.fixPath("/WEB-INF/web.xml")).getAbsolutePath();

		// An existing web.xml, one copied from the custom WAR folder, takes precedence over the
		// template.
		if (!new File(webXMLFile).exists()) {
			try {
				TemplateUtil.mergeResourceTemplate("/com/ixnodor/transform/design/codegen/java/web.xml", webXMLFile,
					properties);
			} catch (Exception e) {
				// A template failure is only printed, and the WAR is still packed without a
				// generated web.xml.
				e.printStackTrace();

			}
		}
	}

	private static void copyJarsToWebInfLib(String webAppLibDir, Set allLibraries) {
		for (Iterator it = allLibraries.iterator(); it.hasNext();) {
			String s = (String) it.next();
			if (StringUtils.isEmpty(s)) {
				continue;
			}
			String fullFileName = getAbsoluteLibName(s);
			File fullFile = new File(fullFileName);
			// Missing jars are logged and skipped, so they do not stop the build.
			if (fullFile.exists()) {
				IOUtil.copyFileToDir(fullFileName, webAppLibDir);
			} else {
				log.error("Ignoring Jar in WAR " + fullFile.getAbsolutePath());
			}
		}
	}

	private static void addAdditionalJars(TopLevelEntity cartridge, WAROptions warOptions, Set allLibraries) {
		String additionalJars = warOptions.getAdditionalJars();
		if (StringUtils.isNotEmpty(additionalJars)) {
			// Entries are split on the platform path separator (';' on Windows, ':' elsewhere),
			// trimmed, and blank entries are dropped before property references are replaced from
			// the cartridge's properties.
			String[] paths = StringUtils.split(additionalJars, File.pathSeparatorChar);
			Map props = ComposerCoreUtils.prepareProperties(cartridge);

			for (int i = 0; i < paths.length; i++) {
				String pathName = paths[i];
				pathName = pathName.trim();
				if (StringUtils.isNotEmpty(pathName)) {
					pathName = StringUtils.replacePropertyInString(pathName, props);
					allLibraries.add(pathName);
				}
			}
		}
	}

	private static void copyUserWARFiles(String webAppDir, WAROptions warOptions, TopLevelEntity topLevelEntity)
		throws IOException {
		String customWARFolder = warOptions.getCustomWARFolder();
		if (StringUtils.isNotEmpty(customWARFolder)) {
			// A relative custom folder is resolved against the cartridge's directory.
			String absolutePath = IOUtil.getAbsolutePath(topLevelEntity.getDirectory(), customWARFolder);

			String testappPath = new File(absolutePath).getCanonicalPath();

			IOUtil.copyFiles(new File(testappPath), new File(webAppDir), true);
		}

	}

	static String getAbsoluteLibName(String lib) {
		// For example, "simplert.jar" becomes <designer home>/lib/runtime/simplert.jar, while an
		// absolute path is returned unchanged.
		if (!new File(lib).isAbsolute()) {
			// Look for the jar in distribution directory.
			String homeDir = HomeUtils.getHome("designer");
			File libDir = new File(new File(homeDir, "lib"), "runtime");
			lib = new File(libDir, IOUtil.fixPath(lib)).getPath();
		}
		return lib;
	}

	/**
	 * Relative names, so getAbsoluteLibName looks them up in the designer runtime library
	 * directory.
	 */
	public final static Set WEBJAR_RunTimeLibraries = new SequencedHashSet(Arrays.asList(new String[] {
		"simplert.jar", "resourcemanager.jar"
	}));
}
