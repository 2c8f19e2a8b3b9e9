/*
 * Static helpers that enrich an MX message definition with metadata. importMetaInfoFromSpec takes
 * the message name from the root element's namespace and hands it to MXMessageImporter.
 * importMetaInfoFromXML reads every .xml file under the designer config's swiftmx/metadata folder
 * into one MessageMetaInfo. It then walks the field tree, copying each matching tag's name and
 * description onto the field. Nothing is cached between calls, so the metadata files are read
 * again on each import.
 */
package com.ixnodor.transform.design.swiftmx;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.input.xml.NameInfo;
import com.ixnodor.transform.design.swiftmx.spec.MXMessageImporter;
import com.ixnodor.transform.design.xml.XMLExternalMessage;
import com.ixnodor.transform.design.xml.XMLField;
import com.ixnodor.transform.design.xml.XMLFieldsFormat;
import com.ixnodor.transform.util.HomeUtils;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.StringUtils;

import java.io.File;
import java.util.List;

public class SwiftMXMetaInfoHelper {
	public SwiftMXMetaInfoHelper() {
	}

	public static void importMetaInfoFromSpec(XMLExternalMessage format, String specFolder)throws Exception{
		XMLFieldsFormat xmlFieldsFormat = (XMLFieldsFormat) format.getFieldsFormat();
		NameInfo rootElement = xmlFieldsFormat.getDTDOptions().getRootElement();
		String namespace = rootElement.getNamespace();
		// The message name is the last ':'-separated part of the root namespace
		String messageName = StringUtils.lastRightStr(namespace, ":");
		MXMessageImporter.importFromDocs(format, specFolder, messageName);
	}
	
	public static void importMetaInfoFromXML(XMLExternalMessage format) {
		XMLFieldsFormat fieldsFormat = (XMLFieldsFormat) format.getFieldsFormat();
		DataFormat dataFormat = fieldsFormat.getDataFormat();
		MessageMetaInfo mxMetaInfo = readMXMetaInfo();
		fixNames(dataFormat, mxMetaInfo);
	}

	/**
	 * Works depth-first. An XMLField is updated when its XML name matches a metadata tag, its own
	 * or one found up the parent chain. Any DataFieldSection is then descended into, so sections
	 * nested at any depth are covered. Fields with no matching tag keep their names.
	 */
	static void fixNames(DataFormat df,MessageMetaInfo mxMetaInfo){
		for (int i = 0; i < df.getFieldCountAvailable(); i++) {
			DataField field = df.getField(i);
			if(field instanceof XMLField){
				String xmlName = ((XMLField) field).getXMLName();
				((XMLField) field).getNamespace();
				TagInfo tagInfo = mxMetaInfo.getTagInfo(xmlName);
				if (tagInfo != null) {
					// Both values are passed through as they are, so a tag with no description
					// hands a null description to the field.
					field.setDetailedName(tagInfo.getName());
					field.setDescription(tagInfo.getDescription());
				}
			}
			if(field instanceof DataFieldSection){
				fixNames(((DataFieldSection)field).getSectionFormat(), mxMetaInfo);
			}
		}
	}
	
	static MessageMetaInfo readMXMetaInfo() {
		MessageMetaInfo messageMetaInfo = null;
		
		String name = null;
		try {
			String mxmetaDir = getSWIFTMXMetaDirectory();
			List xmlFiles = IOUtil.getAllFiles(mxmetaDir, true, "xml");
			// One shared instance gathers all files, so a tag in a later file replaces the same
			// tag from an earlier one. IOUtil.getAllFiles decides that order.
			messageMetaInfo = new MessageMetaInfo();
			for (int i = 0; i < xmlFiles.size(); i++) {
				name = (String) xmlFiles.get(i);
				MessageMetaInfoXML messageMetaInfoXML = new MessageMetaInfoXML();
				messageMetaInfo = messageMetaInfoXML.readMetaInfo(name, messageMetaInfo);
			}
			return messageMetaInfo;
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return new MessageMetaInfo();
	}

	static String configDirName = "swiftmx" ;

	/**
	 * Resolves to the designer config directory plus swiftmx/metadata. The subfolder comes from
	 * the non-final static configDirName.
	 */
	protected static String getSWIFTMXMetaDirectory(){
		String configDir = getConfigDir();
		File universalConfigDir = new File(configDir, configDirName +
				System.getProperty("file.separator")+"metadata");
		return universalConfigDir.getPath();
	}
	
	public static String getConfigDir(){
		return HomeUtils.getConfig("designer");
	}
}
