/*
 * Saves and restores, for one cartridge and platform, the map of generated file names in a
 * build-info file in a working directory. The static readBuildInfo and writeBuildInfo put the
 * platform name into the SerializationContext under the platform key before delegating, because
 * read and writeNode take the platform only from there. The map sits in the cartridge info
 * properties under GeneratedFiles, keyed by platform. It is written as a property map inside a
 * cartridge-build-info root that carries the designer build number. readBuildInfo returns true
 * only when the file exists, is not older than the cartridge file and is read without an
 * exception.
 */
package com.ixnodor.transform.design.serial.xml;

import com.ixnodor.transform.design.CartridgeInfo;
import com.ixnodor.transform.design.ICartridge;
import com.ixnodor.transform.design.app.DesignerConstants;
import com.ixnodor.transform.design.codegen.BuildChecker;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.io.FileUtil;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;

public class CartridgeBuildXML extends DesignElementXML {

	public static final String PLATFORM_NAME = "platform";

	/**
	 * Context property key that carries the platform name from the static entry points to read and
	 * writeNode.
	 */
	private static final String PLATFORM = "platform";

	private static final String CARTRIDGE_BUILD_INFO = "cartridge-build-info";

	private static final String BUILD_INFO_XML = "build-info.xml";

	/**
	 * Root attribute holding DesignerConstants.BUILD_NUMBER; read ignores the contents of a file
	 * whose value differs.
	 */
	private static final String VOLANTE_BUILD = "designer-build";

	public static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat(
			"yyyyMMdd-HH:mm:ss.SSS");

	protected static Log log = LogFactory.getLog(CartridgeBuildXML.class);

	public static boolean readBuildInfo(ICartridge cat, String platformName,
			String workingDir, SerializationContext cxt) {
		try {
			String cartridgeFileName = cat.getFileName();
			File cartFile = new File(cartridgeFileName);
			// File.lastModified returns 0 for a missing file, so a missing cartridge file never
			// counts as newer than the build info.
			long carTime = cartFile.lastModified();
			String buildInfoFile = getBuildInfoFileName(workingDir,
					cartridgeFileName);
			if (new File(buildInfoFile).exists()) {
				long lastBuildTime = new File((buildInfoFile))
						.lastModified();
				// A cartridge modified after the build info was written makes that file stale; the
				// reason is logged and the generated-file map is left untouched.
				if (carTime > lastBuildTime) {
					BuildChecker.logRebuiltReason(null, "Build info file stale "
							+ buildInfoFile + ". Time : " + carTime + " vs "
							+ lastBuildTime + ":"
							+ SIMPLE_DATE_FORMAT.format(new Date(lastBuildTime)));
					return false;
				}
				cxt.setProperty(PLATFORM, platformName);
				CartridgeBuildXML cartridgeBuildXML = new CartridgeBuildXML();
				// Returns true once the read finishes, including when read returned early on a
				// build number mismatch, which leaves the platform's map empty.
				cartridgeBuildXML.read(cat, buildInfoFile, cxt);
				return true;
			} else {
				BuildChecker.logRebuiltReason(null, "Build info file missing " + buildInfoFile);
			}
		} catch (Exception e) {
			// Any failure, including one while parsing, clears that platform's generated files
			// before the error is logged and false is returned.
			cat.getCartridgeInfo().clearGeneratedFiles(platformName);
			log.error("Error reading build XML for cartridge "
					+ cat.getFileName(), e);
		}
		return false;
	}

	public static String getBuildInfoFileName(String workingDir, String cartridgeFileName) {
		// For example, a base name of Orders gives Orders-build-info.xml inside workingDir,
		// returned as an absolute path.
		String buildInfoFileName = IOUtil.getBaseName(cartridgeFileName) + "-"
		+ BUILD_INFO_XML;
		String buildInfoFile = (new File(workingDir, buildInfoFileName))
		.getAbsolutePath();
		return buildInfoFile;
	}

	public static void writeBuildInfo(ICartridge cat, String platformName,
			String workingDir, SerializationContext cxt) {
		try {
			String cartridgeFileName = cat.getFileName();
			// The working directory is created first so that the FileWriter below can open the
			// file inside it.
			FileUtil.mkdirs(new File(workingDir));
			String buildInfoFile = getBuildInfoFileName(workingDir, cartridgeFileName);

			cxt.setProperty(PLATFORM, platformName);
			CartridgeBuildXML cartridgeBuildXML = new CartridgeBuildXML();
			BufferedWriter fileWriter = new BufferedWriter(new FileWriter(buildInfoFile));
			try {

				cartridgeBuildXML.write(cat, fileWriter, cxt);
			}
			finally {
				// The writer is closed even when writing throws; any exception is only printed, so
				// callers get no sign of failure.
				fileWriter.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void write(Object obj, Writer writer, SerializationContext cxt)
	throws SerialException {
		PrintWriter pw = new PrintWriter(writer);
		writeNode((ICartridge) obj, pw, cxt);
		// Flushes the PrintWriter into the supplied writer; closing that writer is left to the
		// caller, as writeBuildInfo does in its finally block.
		pw.flush();
	}

	private void writeNode(ICartridge elm, PrintWriter pw,
			SerializationContext cxt) throws SerialException {
		StringBuffer nodeStr = writeNode(elm, cxt);
		pw.println(nodeStr);
	}

	public StringBuffer writeNode(ICartridge cat, SerializationContext cxt)
			throws SerialException {
		String platformName = cxt.getProperty(PLATFORM);
		StringBuffer toRet = new StringBuffer();
		Map map = cat.getCartridgeInfo().getAsProperties();
		Map generatedFiles = (Map) map.get("GeneratedFiles");
		// The platform's entry is selected by the context's platform name, so that property must
		// be set before this method is called.
		Map platformGeneratedNames = (Map) generatedFiles.get(platformName);

		toRet.append(startTagWithAttr(CARTRIDGE_BUILD_INFO, PLATFORM_NAME,
				platformName, VOLANTE_BUILD, DesignerConstants.BUILD_NUMBER));
		this.writeProperties(platformGeneratedNames, toRet, "");
		toRet.append(endTag(CARTRIDGE_BUILD_INFO));
		return toRet;

	}

	public void read(Object elm, Element nd, SerializationContext cxt)
	throws SerialException {
		read((ICartridge) elm, nd, cxt);
	}

	public void read(ICartridge cat, Element nd, SerializationContext cxt)
	throws SerialException {
		String platformName = cxt.getProperty(PLATFORM);
		CartridgeInfo cartridgeInfo = cat.getCartridgeInfo();
		cartridgeInfo.getGeneratedAssemblies(platformName);

		Map map = cartridgeInfo.getAsProperties();
		Map generatedFiles = (Map) map.get("GeneratedFiles");
		Map platformGeneratedNames = (Map) generatedFiles.get(platformName);
		//Reset
		platformGeneratedNames.clear();

		//Validate designer build
		String buildNumber = nd.getAttribute(VOLANTE_BUILD);
		// The map was cleared before this check, so a file from another designer build leaves this
		// platform with no generated names.
		if (!DesignerConstants.BUILD_NUMBER.equals(buildNumber))
			return;

		Element designElmProps = getSingleChildElement(nd, "propertymap");
		// Entries are copied into the existing platform map rather than replacing it, so the map
		// object held in the cartridge info stays the same.
		if (designElmProps != null) {
			Map propertiesMap = (Map) readProperties(designElmProps, cxt);
			Iterator it = propertiesMap.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				Object key = entry.getKey();
				Object value = entry.getValue();
				platformGeneratedNames.put(key, value);
			}
			return;
		}

	}

	public String getRootTag() {
		return CARTRIDGE_BUILD_INFO;
	}

}
