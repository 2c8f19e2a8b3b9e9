/*
 * Models a Maven pom.xml for a generated jar and writes it under
 * META-INF/maven/<groupId>/<artifactId>/. Coordinates and dependency lists live in one
 * AssemblyInfo that the add and merge methods update. write then serializes the project
 * dependencies, followed by the external ones. Static helpers resolve a jar path to Maven
 * coordinates and cache the result by path. They try a pom.xml inside the jar first, then a table
 * of preconfigured dependencies loaded from classpath resources at class load, then a fallback
 * built from the file's base name.
 */
package com.ixnodor.transform.design.codegen.java;

import com.ixnodor.transform.design.AssemblyInfo;
import com.ixnodor.transform.design.ModuleInfo;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.POMInfo;
import com.ixnodor.transform.util.POMUtil;
import com.ixnodor.transform.util.xml.XMLUtils;
import com.ixnodor.transform.util.xml.XMLWriterUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Represents the Maven pom file for the Jar file.
 */
public class ProjectInfoFile implements PackageFile {
	/**
	 * Holds this file's coordinates and dependency lists. Every add, merge and write call reads or
	 * changes only this object.
	 */
	AssemblyInfo assemblyInfo;
	
	public ProjectInfoFile(String jarName, String groupId, String artifactId, String version) {
		assemblyInfo = new AssemblyInfo(jarName, groupId, artifactId, version);
	}
	
	public AssemblyInfo getAssemblyInfo() {
		return assemblyInfo;
	}
	
	public void addProjectDependency(ModuleInfo referencedAssembly) {
		assemblyInfo.addProjectDependency(referencedAssembly);
	}

	public void addExternalDependency(ModuleInfo moduleInfo) {
		assemblyInfo.addExternalDependency(moduleInfo);
	}	
	
	public String getRelativePathName() {
		// With group "g" and artifact "a", this gives "META-INF/maven/g/a/pom.xml".
		return "META-INF/maven/" + assemblyInfo.getGroupId() + "/" + assemblyInfo.getArtifactId() + "/" + "pom.xml";
	}
	
	public void merge(PackageFile file) {
		if (file instanceof ProjectInfoFile) {
			merge((ProjectInfoFile) file);
		} else {
			// Only another ProjectInfoFile can be merged. Any other PackageFile fails fast rather
			// than being ignored.
			throw new IllegalArgumentException("Cannot merge JarManifestFile with " + file);
		}
	}
	
	public void merge(ProjectInfoFile projectFile) {
		assemblyInfo.merge(projectFile.assemblyInfo);
	}

	/**
	 * A missing or unwritable path is only reported on standard error, so callers get no
	 * exception. The stream is closed even if writing fails.
	 */
	public void write(String fileName) {
		try {
			FileOutputStream fos = new FileOutputStream(fileName);
			try {
				write(fos);
			} finally {
				try {
					fos.close();
				} catch (IOException ignored) {
					
				}
			}
		} catch (FileNotFoundException fnfe) {
			System.err.println("file " + fileName + " not found");
		}
	}
	
	public void write(FileOutputStream fout) {
		// The PrintWriter is never closed here. Output reaches the stream only because
		// write(PrintWriter) flushes at its end.
		write(new PrintWriter(fout));
	}

	protected static void printXMLHeader(PrintWriter pw) {
		pw.println("<?xml version=\"1.0\"?>");
	}

	/**
	 * The whole document is built in memory and printed once. The flush is what pushes it out when
	 * the writer wraps a raw stream. Project dependencies are written before external ones, each
	 * list in its stored order. The name element reuses the artifact id.
	 */
	public void write(PrintWriter pw) {
		XMLWriterUtil xmlWriterUtil = new XMLWriterUtil();
		printXMLHeader(pw);

		StringBuffer buffer = new StringBuffer();
		buffer.append(xmlWriterUtil.startTag("project"));
		buffer.append(xmlWriterUtil.tagValue("modelVersion", "4.0.0"));
		buffer.append(xmlWriterUtil.tagValue("groupId", assemblyInfo.getGroupId()));
		buffer.append(xmlWriterUtil.tagValue("artifactId", assemblyInfo.getArtifactId()));
		buffer.append(xmlWriterUtil.tagValue("packaging", "jar"));
		buffer.append(xmlWriterUtil.tagValue("version", assemblyInfo.getVersion()));
		buffer.append(xmlWriterUtil.tagValue("name", assemblyInfo.getArtifactId()));
		buffer.append(xmlWriterUtil.startTag("dependencies"));
		List projectDependencies = assemblyInfo.getProjectDependencies();
		for (int i = 0; i < projectDependencies.size(); i++) {
			ModuleInfo moduleInfo = (ModuleInfo) projectDependencies.get(i);
			writeDependency(moduleInfo, buffer, xmlWriterUtil);
		}
		List externalDependencies = assemblyInfo.getExternalDependencies();
		for (int i = 0; i < externalDependencies.size(); i++) {
			ModuleInfo moduleInfo = (ModuleInfo) externalDependencies.get(i);
			writeDependency(moduleInfo, buffer, xmlWriterUtil);
		}
		buffer.append(xmlWriterUtil.endTag("dependencies"));
		buffer.append(xmlWriterUtil.endTag("project"));
		pw.println(buffer);
		pw.flush();
	}

	private void writeDependency(
		ModuleInfo moduleInfo, StringBuffer buffer, XMLWriterUtil xmlWriterUtil) {
		buffer.append(xmlWriterUtil.startTag("dependency"));
		buffer.append(xmlWriterUtil.tagValue("groupId", moduleInfo.getGroupId()));
		buffer.append(xmlWriterUtil.tagValue("artifactId", moduleInfo.getArtifactId()));
		buffer.append(xmlWriterUtil.tagValue("version", moduleInfo.getVersion()));
		buffer.append(xmlWriterUtil.endTag("dependency"));
	}
	
	/**
	 * The result array matches the input order. Each entry is a new ModuleInfo filled from the
	 * shared cache, so repeated paths are looked up only once.
	 */
	public static ModuleInfo[] loadModuleInfos(String[] files, String type) {
		ModuleInfo[] moduleInfos = new ModuleInfo[files.length];
		for (int i = 0; i < files.length; i++) {
			String file = files[i];
			moduleInfos[i] = new ModuleInfo(file, type);
			loadModuleInfo(moduleInfos[i]);
		}
		return moduleInfos;
	}
	
	public final static String COM_VOLANTETECH_VOLANTE = "com.volantetech.volante";
	
	/**
	 * Cache keyed by the exact path string given, so the same jar reached by two different path
	 * spellings is resolved twice.
	 */
	private static Map moduleInfos = new HashMap();
	
	public static void loadModuleInfo(ModuleInfo newInfo) {
		// The cached entry is copied into the caller's object, so later changes the caller makes
		// do not alter the cache.
		ModuleInfo cachedModuleInfo = getCachedModuleInfo(newInfo);
		cachedModuleInfo.copyTo(newInfo);
	}
	
	private static ModuleInfo getCachedModuleInfo(ModuleInfo newInfo) {
		String jarName = newInfo.getName();
		ModuleInfo cachedModuleInfo = (ModuleInfo) moduleInfos.get(jarName);
		if (cachedModuleInfo == null) {
			cachedModuleInfo = new ModuleInfo(jarName, newInfo.getType());
			// The order of the lookups matters: a pom.xml inside the jar wins, and the
			// preconfigured table is consulted only when the jar is missing or has none. If both
			// fail, the group and artifact are set to the base name from IOUtil.getBaseName and
			// the version to "1.0". The result is cached either way.
			if (readModuleInfoFromJar(cachedModuleInfo) == false
				&& getPreconfiguredModuleInfo(jarName, cachedModuleInfo) == false) {
				String name = cachedModuleInfo.getName();
				String simpleName = IOUtil.getBaseName(name);
				cachedModuleInfo.setArtifactId(simpleName);
				cachedModuleInfo.setGroupId(simpleName);
				cachedModuleInfo.setVersion("1.0");
			}
			moduleInfos.put(cachedModuleInfo.getName(), cachedModuleInfo);
		}
		return cachedModuleInfo;
	}


	private static boolean getPreconfiguredModuleInfo (
		String jarName, ModuleInfo copyTo) {
		// Lookup uses only the file name without directories, and the table ignores case. The
		// shared table entry has its name set to the full path before being copied.
		String name = new File(jarName).getName();
		ModuleInfo info = (ModuleInfo) preconfiguredModules.get(name);
		if (info != null) {
			info.setName(jarName);
			info.copyTo(copyTo);
			return true;
		}
		return false;
	}

	/**
	 * This map must be declared above the static block, because static initializers run in textual
	 * order and the block fills the map.
	 */
	static Map preconfiguredModules = new TreeMap(String.CASE_INSENSITIVE_ORDER);	

	static
	{
		try
		{
			readPreconfiguredDependencies();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Loads third party pre-configured dependencies from META-INF/pom-dependencies.xml,
	 * skipping volante ones.
	 * @throws IOException
	 */
	private static void readPreconfiguredDependencies() throws IOException
    {
		// getResources returns every copy of the resource on the classpath. A failure in one copy
		// is printed and the loop moves on to the next.
		Enumeration resources = ProjectInfoFile.class.getClassLoader().getResources("META-INF/pom-dependencies.xml");
		while (resources.hasMoreElements())
		{
			try
			{
				URL url = (URL) resources.nextElement();
				POMInfo pomInfo = POMUtil.readPOM(url);
				List list = pomInfo.getDependencies();
				for (int i = 0; i < list.size(); i++)
				{
					POMInfo dependency = (POMInfo) list.get(i);
					// Dependencies whose group id equals the constant above are not added to the
					// table.
					if (dependency.getGroupId().equals(COM_VOLANTETECH_VOLANTE) == false)
					{
						String jarName = dependency.getArtifactId() + ".jar";
						String groupId = dependency.getGroupId();
						String artifactId = dependency.getArtifactId();
						String version = dependency.getVersion();
						ModuleInfo info = new ModuleInfo(jarName, groupId, artifactId, version, "DEPENDENCY");
						addPreconfiguredModule(info);
					}
				}
			} catch (IOException e)
			{
				e.printStackTrace();
			} catch (SAXException e)
			{
				e.printStackTrace();
			} catch (ParserConfigurationException e)
			{
				e.printStackTrace();
			}
		} 
    }


	private static void addPreconfiguredModule (ModuleInfo moduleInfo)
	{
		String name = moduleInfo.getName();
		preconfiguredModules.put(name, moduleInfo);

		// Each module is registered under several keys, and a later put under the same key
		// replaces the earlier one. For example, name "jfoo.jar" with artifact "foo" and version
		// "2.1" gives "jfoo.jar", "foo.jar" and "foo-2.1.jar".
		if (name.startsWith("j")) {
			preconfiguredModules.put(name.substring(1), moduleInfo);
		}
		
		preconfiguredModules.put(moduleInfo.getArtifactId() + ".jar", moduleInfo);
		preconfiguredModules.put(moduleInfo.getArtifactId() + "-" + moduleInfo.getVersion() + ".jar", moduleInfo);
	}
	
	private static boolean readModuleInfoFromJar(ModuleInfo info)
	{
		String name = info.getName();
		File file = new File(name);
		// The result is false when the file does not exist, has no entry ending in pom.xml, fails
		// to parse, or raises an I/O error. Only the first matching entry is read, and its
		// groupId, artifactId and version come from direct children of the root element.
		if (file.exists()) {
			try
			{
				ZipInputStream zin = new ZipInputStream(new FileInputStream(name));
				try {
					ZipEntry zipEntry = null;
					String entryName;
					while (true) {
						if ((zipEntry = zin.getNextEntry()) == null) {
							zin.close();
							return false;
						}
						entryName = zipEntry.getName();
						if (entryName.endsWith("pom.xml")) {
							Document document;
							try
							{
								// The document is parsed straight from the zip stream, which at
								// this point yields only the bytes of the current entry.
								document = XMLUtils.createDocument(zin);
								Element documentElement = document.getDocumentElement();
								String groupId = XMLUtils.getSingleChildElementValue(documentElement, "groupId");
								String artifactId = XMLUtils.getSingleChildElementValue(documentElement, "artifactId");
								String version = XMLUtils.getSingleChildElementValue(documentElement, "version");
								info.setGroupId(groupId);
								info.setArtifactId(artifactId);
								info.setVersion(version);
							}catch (ParserConfigurationException e)
							{
								e.printStackTrace();
								return false;
							} catch (SAXException e)
							{
								e.printStackTrace();
								return false;
							}							
							
							return true;
						}
					} 
				} finally
				{
					zin.close();
				}
				
			} catch (IOException e)
			{
				e.printStackTrace();
				return false;
			}			
		} else
		{
			return false;
		}
    }	

	public static void cmtmain(String[] args) {
    	// Because a module is stored under several keys, the same module's properties can be
    	// printed more than once.
    	Iterator iterator = preconfiguredModules.entrySet().iterator();
    	while (iterator.hasNext()) {
    		Map.Entry entry = (Map.Entry) iterator.next();
    		ModuleInfo value = (ModuleInfo) entry.getValue();
    		System.out.println(value.getAsProperties());
    	}
    }
}
