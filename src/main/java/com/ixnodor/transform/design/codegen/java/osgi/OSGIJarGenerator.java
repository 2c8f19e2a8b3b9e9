/*
 * Packages a top-level entity's files either as an OSGi bundle jar or as an .esa subsystem archive
 * in the design space's working directory. generateOSGI gathers the file list without duplicates.
 * For a bundle, OSGIJarHelper merges the jars' manifests and tplus-jar.xml files. For an esa, it
 * writes a SUBSYSTEM.MF instead. OSGIJarHelper.zipJars then writes every listed file into the
 * archive. The helpers that write files record their temporary folders in a shared list, and
 * cleanup deletes those folders when generation ends.
 */
package com.ixnodor.transform.design.codegen.java.osgi;

import com.ixnodor.transform.design.TopLevelEntity;
import com.ixnodor.transform.design.codegen.BuildException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.java.ApplicationJarGenerator;
import com.ixnodor.transform.design.codegen.java.OSGIOptions;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.SequencedHashSet;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.io.FileUtil;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.jar.Manifest;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

public class OSGIJarGenerator {
	/**
	 * Line separator for the ESA manifest text, fixed to a newline on every platform.
	 */
	public static final String LS = "\n";

	protected static Log log = LogFactory.getLog(OSGIJarGenerator.class);
	
	/**
	 * Runtime library names handed to ApplicationJarGenerator.getAllFiles along with the entity's
	 * own files.
	 */
	private static final Set OSGIJAR_RunTimeLibraries = new SequencedHashSet(Arrays.asList(new String[]{
		"volante-osgirt.jar",
		"volante-client.jar",
		"resourcemanager.jar",
		"transformrt.jar",
		"generalutils.jar",
	
	}));
	
	
	/**
	 * Generates the OSGi bundle (jar) or the subsystem archive (esa), depending on the OSGi jar type.
	 * Does nothing if no OSGi jar type is set.
	 * @param topLevelEntity
	 * @param osgiOptions
	 * @param ds
	 * @throws IOException
	 * @throws BuildException
	 */
	
	public static void generateOSGI(TopLevelEntity topLevelEntity, OSGIOptions osgiOptions, DesignSpace ds)  
	throws IOException, BuildException {
		String osgiJarType = osgiOptions.getOsgiJarType();
		if(StringUtils.isEmpty(osgiJarType)) {
			return;
		}
		
		String carName = topLevelEntity.getName();
		
		String applicationJarName = ds.toFieldName(carName);
		
		String workingDir = ds.getWorkingDirectory();
		
		File appJarDir = new File(workingDir);
		
		FileUtil.mkdir(appJarDir);

		// Only the exact type "OSGi Bundle" yields a .jar; any other non-empty type yields an
		// .esa.
		final boolean osgiBundle = "OSGi Bundle".equals(osgiJarType);
		final String ext = osgiBundle?"jar":"esa";
		
		String applicationJarFileName = new File(appJarDir,applicationJarName+"."+ext).getAbsolutePath();
		
		ds.getMessageListener().onDisplay("Generating OSGi bundle " + IOUtil.getFileName(applicationJarFileName)+" ...");

		// zipJars wraps this stream in a JarOutputStream and closes that, which also closes this
		// stream.
		FileOutputStream bos = new FileOutputStream(applicationJarFileName);

		// Remove duplicates while preserving the order of the files.
		
		List allFiles = ApplicationJarGenerator.getAllFiles(topLevelEntity, osgiOptions.isIncludeDependencies(), OSGIJAR_RunTimeLibraries, ds);
		
		// Copied into an ArrayList so the generated XML or manifest path can be appended; this
		// order also sets the Bundle-Classpath order.
		List filesToZIP = new ArrayList(new SequencedHashSet(allFiles));
		
		List tempFolders = new ArrayList();
		try {
			
			Manifest mergedManifest = null;
			
			if(osgiBundle) {
				// The manifest is merged before tplus-jar.xml is appended, so the XML is neither
				// searched for a manifest nor listed in Bundle-Classpath.
				mergedManifest = OSGIJarHelper.createMergedManifest(filesToZIP, topLevelEntity);
				
				String tplusXML = createMergedTplusXML(filesToZIP, tempFolders);
				
				filesToZIP.add(tplusXML);
			} else {
				// mergedManifest stays null here, so zipJars opens the archive without a jar
				// manifest.
				String easManifest = createESAManifest(topLevelEntity, tempFolders);
				filesToZIP.add(easManifest);
			}
			
			OSGIJarHelper.zipJars(bos, filesToZIP, mergedManifest);
		
		} catch (ParserConfigurationException e) {
			throw new BuildException(e.getMessage(), e);
		} catch (TransformerException e) {
			throw new BuildException(e.getMessage(), e);
		} finally {
			// Runs on success and failure alike, deleting every temporary folder registered so
			// far.
			cleanup(tempFolders);
		}
		
	}
	
	
	/**
	 * Registers the temp folder before writing, so cleanup removes it even if the write fails. The
	 * file is named tplus-jar.xml so that zipJars stores it under META-INF.
	 */
	private static String createMergedTplusXML(List filesToZIP, List tempFolders) throws IOException, TransformerException, ParserConfigurationException {
		String mergedVolanteXML = OSGIJarHelper.createMergedVolanteXML(filesToZIP);
		
		String tempDirectory = IOUtil.createTempDirectory("Volante-XML").getAbsolutePath();
		tempFolders.add(tempDirectory);
		
		String tplusXML = new File(tempDirectory, OSGIJarHelper.TPLUS_JAR_XML).getAbsolutePath();
		IOUtil.write(tplusXML, mergedVolanteXML);
		return tplusXML;
	}
	
	/**
	 * Writes the subsystem manifest of the ESA archive into a temporary folder.
	 * 
	 * @param topLevelEntity
	 * @param tempFolders
	 * @return the path of the written manifest file
	 * @throws IOException
	 * @throws TransformerException
	 * @throws ParserConfigurationException
	 */
	private static String createESAManifest(TopLevelEntity topLevelEntity, List tempFolders) throws IOException, TransformerException, ParserConfigurationException {
		// For an entity named Orders, the first line reads "Subsystem-SymbolicName:
		// volante-project-Orders".
		String esaManifestText = "";
		esaManifestText = esaManifestText+"Subsystem-SymbolicName: " + OSGIJarHelper.getProjectBundleName(topLevelEntity) + LS;
		esaManifestText = esaManifestText+"Subsystem-Version: " + topLevelEntity.getVersion() + LS;
		esaManifestText = esaManifestText+"Subsystem-Type: osgi.subsystem.feature" + LS;
		
		String tempDirectory = IOUtil.createTempDirectory("Volante-XML").getAbsolutePath();
		tempFolders.add(tempDirectory);
		
		// The name SUBSYSTEM.MF makes zipJars store this file as OSGI-INF/SUBSYSTEM.MF.
		String tplusXML = new File(tempDirectory, OSGIJarHelper.SUBSYSTEM_MF).getAbsolutePath();
		IOUtil.write(tplusXML, esaManifestText);
		return tplusXML;
	}


	/**
	 * Each entry is a folder path added by a create method; the whole folder is deleted.
	 */
	private static void cleanup(List tempFolders) {
		for(int i=0;i<tempFolders.size();i++) {
			String folder = (String)tempFolders.get(i);
			IOUtil.delDir(new File(folder));
		}
	}
}
