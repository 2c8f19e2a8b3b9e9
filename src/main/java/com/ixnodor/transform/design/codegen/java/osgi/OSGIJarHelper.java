package com.ixnodor.transform.design.codegen.java.osgi;

import com.ixnodor.transform.design.TopLevelEntity;
import com.ixnodor.transform.io.SafeFile;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;
import com.volante.jar.merge.MergeManifest;
import com.volante.jar.merge.MergeXML;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

/**
 * Helps creating the OSGi Jar.
 * 
 */
public class OSGIJarHelper {

	public static final String SUBSYSTEM_MF = "SUBSYSTEM.MF";

	protected static Log log = LogFactory.getLog(OSGIJarHelper.class);

	public static final String TPLUS_JAR_XML = "tplus-jar.xml";
	
	/**
	 * Add the additional attributes to the Manifest object.
	 * 
	 * @param mergedManifest
	 *            the manifest to which attributes need to be added.
	 * @param additionalAttribs
	 *            the additional attributes that need to be added to the manifest.
	 */
	static void addAdditionalAttributes(Manifest mergedManifest, Properties additionalAttribs) {
		Attributes mainAttributes = mergedManifest.getMainAttributes();

		// Null or empty properties add nothing; a key already in the main attributes is
		// overwritten.
		if (additionalAttribs != null && additionalAttribs.size() > 0) {
			for (Iterator iterator = additionalAttribs.entrySet().iterator(); iterator.hasNext();) {
				Map.Entry entry = (Map.Entry) iterator.next();
				String key = (String) entry.getKey();
				String value = (String) entry.getValue();
				mainAttributes.putValue(key, value);
			}
		}
	}

	/**
	 * Merge the manifests from the generated jars, into a single manifest file.
	 * 
	 * @param generatedJars
	 * @param projectInfo
	 * @return
	 */
	static Manifest createMergedManifest(List generatedJars, TopLevelEntity projectInfo) {

		MergeManifest mergeManifest = new MergeManifest();

		StringBuffer bundleClasspath = new StringBuffer();

		// Each jar adds its bare file name, so "/a/x.jar" and "/b/y.jar" give "x.jar,y.jar".
		for (int i = 0; i < generatedJars.size(); i++) {

			String generatedJar = (String) generatedJars.get(i);

			try {
				// A jar without a manifest, or one that cannot be read, is still listed on the
				// Bundle-Classpath; read errors are only logged.
				InputStream is = openFileFromJar(generatedJar, JarFile.MANIFEST_NAME);
				if(is!=null) {
					try {
						mergeManifest.addManifest(is);
					} finally {
						is.close();
					}
				}
			} catch (MalformedURLException e) {
				log.warn("Error merging jar " + generatedJar, e);
			} catch (IOException e) {
				log.warn("Error merging jar " + generatedJar, e);
			}
			// Add bundle classPath
			if (i > 0)
				bundleClasspath.append(",");
			bundleClasspath.append(new File(generatedJar).getName());
		}

		mergeManifest.setMainAttribute("Bundle-Classpath", bundleClasspath.toString());

		mergeManifest.setMainAttribute(Attributes.Name.CLASS_PATH.toString(), "");
		mergeManifest.setMainAttribute("Cartridge", "");
		mergeManifest.setMainAttribute("Cartridge-Revision", "");

		// Now nullify them, they are not needed in the OSGi bundle.

		mergeManifest.setMainAttribute(Attributes.Name.CLASS_PATH.toString(), null);
		mergeManifest.setMainAttribute("Cartridge", null);
		mergeManifest.setMainAttribute("Cartridge-Revision", null);

		if (projectInfo != null) {
			String bundleName = getProjectBundleName(projectInfo);
			mergeManifest.setMainAttribute("Bundle-Name", bundleName);
			// projectInfo.getVersion() must not be null here, or toString() throws.
			mergeManifest.setMainAttribute("Bundle-Version", projectInfo.getVersion().toString());
			mergeManifest.setMainAttribute("Bundle-SymbolicName","com.volantetech."+bundleName);
			mergeManifest.setMainAttribute("Implementation-Title", "com.volantetech."+bundleName);
			mergeManifest.setMainAttribute("Implementation-Version", projectInfo.getVersion().toString());
			mergeManifest.setMainAttribute("Created-By", "Example Software");
		}

		mergeManifest.finish();
		return mergeManifest.getMergedManifest();
	}

	/**
	 * For a project named Orders this returns "volante-project-Orders"; the bundle symbolic name
	 * adds the "com.volantetech." prefix.
	 */
	public static String getProjectBundleName(TopLevelEntity projectInfo) {
		return "volante-project-"+projectInfo.getName();
	}

	/**
	 * Merge the tplus-jar.xml files from the generated jars and create the final tplus-jar.xml.
	 * 
	 * @param generatedJars
	 * @return
	 * @throws TransformerException
	 * @throws ParserConfigurationException
	 */
	static String createMergedVolanteXML(List generatedJars) throws TransformerException, ParserConfigurationException {

		MergeXML mergeXML = new MergeXML();

		for (int i = 0; i < generatedJars.size(); i++) {

			String generatedJar = (String) generatedJars.get(i);
			try {
				// A jar that lacks this file or fails to parse is skipped after printing the stack
				// trace, so the merge continues with the remaining jars.
				InputStream is = openFileFromJar(generatedJar, "META-INF/" + TPLUS_JAR_XML); //$NON-NLS-1$
				if(is!=null) {
					try {
						mergeXML.merge(is, new String[] { "tplus-jar/RuntimeElement" }); //$NON-NLS-1$
					} finally {
						is.close();
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
		}

		String mergedVolanteXML = mergeXML.writeAsXML();
		return mergedVolanteXML;
	}

	/**
	 * Open a named file within a zip. Warning - Returns Inputstream, needs to be closed properly.
	 * 
	 * @param generatedJar
	 * @param fileName
	 * @return
	 */
	private static InputStream openFileFromJar(String generatedJar, String fileName) {
		// Returns null when the file is missing, no entry matches, reading fails or closing fails.
		try {
			SafeFile.doFileCheck(generatedJar);
			ZipInputStream zin = new ZipInputStream(new FileInputStream(generatedJar));
	
			try {
				ZipEntry zipEntry = null;
				while ((zipEntry = zin.getNextEntry()) != null) {
					String entryName = zipEntry.getName();
					// Matching uses endsWith, so the first entry whose path ends with fileName
					// wins, even one in a nested folder.
					if (entryName.endsWith(fileName)) {
						// Copy the contents to another stream.
						ByteArrayOutputStream os = new ByteArrayOutputStream();
						IOUtil.copyStreams(zin, os, true);
						return new ByteArrayInputStream( os.toByteArray());
					}
				}
			} catch (IOException e) {
			} finally {
				try {
					zin.close();
				} catch (IOException e1) {
					return null;
				}
			}
		} catch (FileNotFoundException e1) {
		}
		return null;
	}

	

	/**
	 * Zip all the generatedJars passed in, and the manifest and the tplus-jar.xml into the outputStream.
	 * 
	 * @param outStream
	 * @param generatedJars
	 * @throws IOException
	 */
	static void zipJars(OutputStream outStream, List generatedJars, Manifest manifest) throws IOException {


		JarOutputStream zout;
		// Add the manifest to the JARoutputStream
		if (manifest != null) {
			// JarOutputStream writes the manifest as the first entry.
			zout = new JarOutputStream(outStream, manifest);
		} else {
			zout = new JarOutputStream(outStream);
		}
		try {
			for (int i = 0; i < generatedJars.size(); i++) {
				String name = (String) generatedJars.get(i);
				SafeFile file = new SafeFile(name);
				FileInputStream fin = new FileInputStream(name);

				try {
					// Entries use only the base file name, so two inputs with the same name
					// produce a duplicate entry and putNextEntry throws.
					String fileName = file.getName();
					if(fileName.equals(TPLUS_JAR_XML)) {
						fileName = "META-INF/"+fileName;
					}
					if(fileName.equals(SUBSYSTEM_MF)) {
						fileName = "OSGI-INF/"+fileName;	
					}
					// Zip entry names need forward slashes.
					fileName = fileName.replace('\\','/');
					zout.putNextEntry(new ZipEntry(fileName));
					IOUtil.copyStreams(fin, zout, false);
					zout.closeEntry();
				} finally {
					fin.close();
				}
			}
		} finally {
			zout.close();
		}
	}

}
