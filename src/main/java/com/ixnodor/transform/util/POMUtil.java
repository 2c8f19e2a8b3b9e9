/*
 * Reads Maven POM coordinates from a URL or from a jar, copies a jar's POM entry out to a file, or
 * writes a minimal POM from a POMInfo. Both jar methods scan the archive with a ZipInputStream and
 * stop at the first entry whose name ends in pom.xml, so a jar holding several POMs yields
 * whichever comes first in archive order. readPOM parses the XML into a DOM, fills a POMInfo from
 * the root element's children and attaches one POMInfo per dependency. Parse and I/O failures in
 * the jar methods are printed, and the methods then return null or false instead of throwing.
 */
package com.ixnodor.transform.util;

import com.ixnodor.transform.io.SafeFile;
import com.ixnodor.transform.util.xml.XMLUtils;
import com.ixnodor.transform.util.xml.XMLWriterUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class POMUtil {
	public static final String ARTIFACT_ID = "artifactId";
	public static final String GROUP_ID = "groupId";
	public static final String VERSION = "version";
	public static final String PACKAGING = "packaging";
	public static final String DESCRIPTION = "description";
	public static final String DEPENDENCY = "dependency";
	public static final String PARENT = "parent";

	public static final String POM_XML_FILE = "pom.xml";
	public static final String PROJECT = "project";

	public static POMInfo readPOM(URL url) throws IOException, SAXException, ParserConfigurationException {
		// A null stream yields null; otherwise the whole stream is parsed as one POM document.
		InputStream inStream = url.openConnection().getInputStream();
		if (inStream != null) {
			return readPOM(inStream);
		}
		return null;
	}

	private static POMInfo readPOM(InputStream stream) throws SAXException, IOException, ParserConfigurationException {
		POMInfo info = new POMInfo();

		Document doc = XMLUtils.createDocument(stream);
		Element projElem = doc.getDocumentElement();

		String groupId = XMLUtils.getSingleChildElementValue(projElem, GROUP_ID);
		String artifactId = XMLUtils.getSingleChildElementValue(projElem, ARTIFACT_ID);
		String version = XMLUtils.getSingleChildElementValue(projElem, VERSION);

		// The parent element fills groupId, artifactId and version only where the project's own
		// value came back null, so a module that inherits its groupId still gets a full
		// coordinate.
		Element parent = XMLUtils.getSingleChildElement(projElem, PARENT);
		if (parent != null) {
			String parentGroupId = XMLUtils.getSingleChildElementValue(parent, GROUP_ID);
			String parentArtifactId = XMLUtils.getSingleChildElementValue(parent, ARTIFACT_ID);
			String parentVersion = XMLUtils.getSingleChildElementValue(parent, VERSION);
			groupId = (groupId != null) ? groupId : parentGroupId;
			artifactId = (artifactId != null) ? artifactId : parentArtifactId;
			version = (version != null) ? version : parentVersion;
		}
		info.setGroupId(groupId);
		info.setArtifactId(artifactId);
		info.setVersion(version);
		// Packaging, classifier and description are read from the project element alone, with no
		// parent fallback.
		info.setPackaging(XMLUtils.getSingleChildElementValue(projElem, PACKAGING));
		info.setClassifier(XMLUtils.getSingleChildElementValue(projElem, "classifier"));
		info.setDescription(XMLUtils.getSingleChildElementValue(projElem, DESCRIPTION));
		// Each dependency of the project's <dependencies> keeps only groupId, artifactId and version.
		Element dependencies = XMLUtils.getSingleChildElement(projElem, "dependencies");
		// Without a dependencies element an empty node list is used, so the loop below runs zero
		// times.
		NodeList dependencyList = (dependencies != null) ? XMLUtils.getChildElementsByTagName(dependencies, DEPENDENCY)
				: new XMLUtils.SimpleNodeList();
		for (int i = 0; i < dependencyList.getLength(); i++) {
			Element dep = (Element) dependencyList.item(i);
			String depGroupId = XMLUtils.getSingleChildElementValue(dep, GROUP_ID);
			String depArtifactId = XMLUtils.getSingleChildElementValue(dep, ARTIFACT_ID);
			String depVersion = XMLUtils.getSingleChildElementValue(dep, VERSION);
			POMInfo depInfo = new POMInfo();
			depInfo.setGroupId(depGroupId);
			depInfo.setArtifactId(depArtifactId);
			depInfo.setVersion(depVersion);
			info.getDependencies().add(depInfo);
		}
		return info;
	}

	public static POMInfo readPOMFromJar(String jarFilePath) {
		File f = new File(jarFilePath);
		if (!f.exists())
			return null;
		try {
			SafeFile.doFileCheck(jarFilePath);
			try (ZipInputStream zin = new ZipInputStream(new FileInputStream(jarFilePath))) {
				ZipEntry ze;
				while ((ze = zin.getNextEntry()) != null) {
					String entryName = ze.getName();
					if (entryName.endsWith(POM_XML_FILE)) {
						// Returning inside try-with-resources closes the zip stream after readPOM
						// has consumed the entry.
						return readPOM(zin);
					}
				}
				zin.close();
				return null;
			} catch (SAXException | ParserConfigurationException e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static boolean extractPOMFromJar(String jarFilePath, String pomFilePath) {
		File f = new File(jarFilePath);
		if (!f.exists())
			return false;

		try {
			SafeFile.doFileCheck(jarFilePath);
			try (ZipInputStream zin = new ZipInputStream(new FileInputStream(jarFilePath))) {
				ZipEntry ze;
				while ((ze = zin.getNextEntry()) != null) {
					String entryName = ze.getName();
					if (entryName.endsWith(POM_XML_FILE)) {
						// Writes the matching entry's bytes to pomFilePath, replacing any existing
						// file, and then reports success.
						IOUtil.copyStreams(zin, new FileOutputStream(pomFilePath), true);
						return true;
					}
				}
				zin.close();
				return false;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static void main(String[] args) {
		if (args.length < 1) {
			return;
		}
		if (StringUtils.isEmpty(args[0])) {
			return;
		}
		// The output path is the jar path plus ".pom", so lib/x.jar is extracted to lib/x.jar.pom.
		POMUtil.extractPOMFromJar(args[0], args[0] + ".pom");
	}

	/**
	 * Creates a pom file in the given location based on the pomInfo.
	 * 
	 * @throws IOException
	 */
	public static void createPOMFile(POMInfo pomInfo, String pomName) throws IOException {
		XMLWriterUtil xmlWriterUtil = new XMLWriterUtil();
		// Builds the POM as one string with a fixed modelVersion of 4.0.0 and the coordinates,
		// description and packaging; dependencies and classifier held in pomInfo are not written.
		String toRet = xmlWriterUtil.startTag(PROJECT) + xmlWriterUtil.tagValue("modelVersion", "4.0.0")
				+ xmlWriterUtil.tagValue("groupId", pomInfo.getGroupId())
				+ xmlWriterUtil.tagValue("artifactId", pomInfo.getArtifactId())
				+ xmlWriterUtil.tagValue("version", pomInfo.getVersion())
				+ xmlWriterUtil.tagValue("description", pomInfo.getDescription())
				+ xmlWriterUtil.tagValue("packaging", pomInfo.getPackaging()) + xmlWriterUtil.endTag(PROJECT);

		IOUtil.write(pomName, toRet);
	}
}
