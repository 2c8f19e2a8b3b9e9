/*
 * Reads and writes a CCB fields format as XML by adding a ccb-settings element to what the
 * universal serializer handles. On read, the base class fills the format first, then readSettings
 * copies the file name, margins, redefines mode and name/value replacements into the format's own
 * CCBSettings object. On write, writeOtherOptions passes the same settings to writeSettings, which
 * emits them in the tag layout that readSettings expects. The copybook path is saved relative to
 * the serialization context's cartridge.directory property and made absolute again on read.
 */
package com.ixnodor.transform.design.ccb.serial.xml;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ccb.CCBFieldsFormat;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.universal.CCBSettings;
import com.ixnodor.transform.design.universal.UniversalFieldsFormat;
import com.ixnodor.transform.design.universal.encoding.text.Redefines;
import com.ixnodor.transform.design.universal.serial.xml.UniversalFieldsFormatXML;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.StringUtils;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CCBFieldsFormatXML extends UniversalFieldsFormatXML{

	/* (non-Javadoc)
    * @see com.ixnodor.transform.design.serial.xml.DesignElementXML#read(com.ixnodor.transform.design.IDesignElement, org.w3c.dom.Element, com.ixnodor.transform.design.serial.SerializationContext)
    */
    public void read(IDesignElement designElement, Element nd,
            SerializationContext cxt) throws SerialException {
        super.read(designElement, nd, cxt);
        // The element passed in must be a CCBFieldsFormat, or this cast throws ClassCastException.
        CCBFieldsFormat ccbFieldsFormat = ( CCBFieldsFormat )designElement;
        CCBSettings ccbSettings = ccbFieldsFormat.getCCbSettings();
        readSettings(ccbSettings, nd, cxt);
    }

    private void readSettings(CCBSettings ccbSettings, Element nd, SerializationContext cxt)
    {
        // If there is no ccb-settings element, every setting keeps its current value.
        Element settingsElm = getSingleChildElement(nd, CCB_SETTINGS);
        if(settingsElm != null) {
            String fileName = getSingleChildElementValue(settingsElm, CCB_FILE);
            // After this step the stored name is absolute unless it is empty.
            fileName = relativeToAbsolute(fileName, cxt);
            ccbSettings.setCcbFileName(fileName);
            // 6 and 72 are passed as the fallback margins, and the first-definition name as the
            // fallback redefines value.
            ccbSettings.setMarginStart(getSingleChildElementIntValue(settingsElm, MARGIN_START, 6));
            ccbSettings.setMarginEnd(getSingleChildElementIntValue(settingsElm, MARGIN_END, 72));
            // valueOf turns the saved name back into the mode; writeSettings saves getName(), so
            // the value round-trips.
            ccbSettings.setRedefines(Redefines.valueOf(
                    getSingleChildElementValue(settingsElm, REDEFINES,
                    Redefines.FIRST_DEFINITION.getName())));
            // Entries are added to the existing map without clearing it, and a name repeated in
            // the file keeps its last value because Map.put replaces.
            Map replacements = ccbSettings.getReplacements();
            Element replacementsElm = getSingleChildElement(settingsElm, REPLACEMENTS);
            // No replacements element means there are none to add; the return only skips the loop,
            // since nothing else follows it.
            if(replacementsElm == null) return;
            NodeList replacementNodes = getChildElementsByTagName(replacementsElm, REPLACEMENT);
            for(int i = 0; i < replacementNodes.getLength(); i++)
            {
                Element item = (Element)replacementNodes.item(i);
                replacements.put(item.getAttribute("name"), item.getAttribute("value"));
            }
        }

    }

    /* (non-Javadoc)
    * @see com.ixnodor.transform.design.serial.xml.DesignElementXML#writeNode(com.ixnodor.transform.design.IDesignElement, com.ixnodor.transform.design.serial.SerializationContext)
    */
    public StringBuffer writeNode(IDesignElement elm,
            SerializationContext cxt) {
        // Only delegates to the universal writer; the CCB output is produced in writeOtherOptions.
        return super.writeNode(elm, cxt);
    }
    /* (non-Javadoc)
    * @see com.ixnodor.transform.design.universal.serial.xml.UniversalFieldsFormatXML#writeOtherOptions(com.ixnodor.transform.design.universal.UniversalFieldsFormat, java.lang.StringBuffer, com.ixnodor.transform.design.serial.SerializationContext)
    */
    protected void writeOtherOptions(
            UniversalFieldsFormat universalFieldsFormat, StringBuffer toRet,
            SerializationContext cxt) {
        // As in read, the format must be a CCBFieldsFormat for this cast.
        CCBFieldsFormat ccbFieldsFormat = ( CCBFieldsFormat ) universalFieldsFormat;
        writeSettings(ccbFieldsFormat.getCCbSettings(),toRet, cxt);
    }
    private void writeSettings(CCBSettings ccbSettings, StringBuffer toRet, SerializationContext cxt) {
        toRet.append(startTag(CCB_SETTINGS));
        String ccbFileName = ccbSettings.getCcbFileName();
        // Turned relative so that relativeToAbsolute can rebuild it from the same cartridge
        // directory on read.
        ccbFileName = absoluteToRelative(ccbFileName, cxt);
        toRet.append(tagValue(CCB_FILE, ccbFileName));
        toRet.append(tagValue(MARGIN_START,ccbSettings.getMarginStart()));
        toRet.append(tagValue(MARGIN_END,ccbSettings.getMarginEnd()));
        toRet.append(tagValue(REDEFINES, ccbSettings.getRedefines().getName()));

        Map replacements = ccbSettings.getReplacements();
        // An empty map writes no replacements element, which readSettings treats as having no
        // replacements.
        if(replacements.size() > 0) {
            toRet.append(startTag(REPLACEMENTS));
	        for(Iterator iterator = replacements.entrySet().iterator(); iterator.hasNext();) {
	            Map.Entry entry = (Map.Entry)iterator.next();
	            String key =  (String)entry.getKey();
	            String value = (String)entry.getValue();
	            // Each entry becomes one replacement tag with name and value attributes, the form
	            // readSettings reads back; the map must hold only String keys and values for these
	            // casts.
	            toRet.append(tagWithAttr(REPLACEMENT, "name", key,"value", value));
	        }
            toRet.append(endTag(REPLACEMENTS));
        }
        toRet.append(endTag(CCB_SETTINGS));
    }

    /**
     * read and write use these same tag names, so renaming one stops files saved under the old
     * name from loading that value.
     */
    public static final String CCB_SETTINGS = "ccb-settings";
    public static final String CCB_FILE     = "ccb-file";
    public static final String MARGIN_START = "margin-start";
    public static final String MARGIN_END   = "margin-end";
    public static final String REDEFINES    = "redefines";
    public static final String REPLACEMENTS = "replacements";
    public static final String REPLACEMENT  = "replacement";


   /**
    * Empty and absolute names pass through unchanged, while a relative name is joined to
    * cartridge.directory: books/a.cpy with /work/cart gives /work/cart/books/a.cpy. If the
    * property is null, java.io.File resolves the name against the working directory.
    */
   static String relativeToAbsolute(String fileName,
            SerializationContext cxt) {
        if(StringUtils.isNotEmpty(fileName) && !new File(fileName).isAbsolute()) {

            String cartDir = cxt.getProperty("cartridge.directory");
            fileName = new File(cartDir, fileName).getAbsolutePath();
        }
        return fileName;
    }
     /**
      * Empty names pass through; any other name goes to IOUtil.getRelativePathLenient with the
      * cartridge directory, the write-side counterpart of relativeToAbsolute.
      */
     static String absoluteToRelative(String ccbFileName,
            SerializationContext cxt) {
        if (StringUtils.isNotEmpty(ccbFileName)) {
            String cartDir = cxt.getProperty("cartridge.directory");
            ccbFileName = IOUtil.getRelativePathLenient(cartDir, ccbFileName);
        }
        return ccbFileName;


    }
}
