/*
 * Field dictionary for the universal format. init reads the "config-dir" property, which defaults
 * to "universal", and getPluginDirName resolves that name under the base config directory. init
 * must run first, because a null configDirName makes new File(parent, null) throw
 * NullPointerException. Dictionary formats use a UniversalRootFormat and are read with
 * UniversalFieldsFormatXML.
 */
package com.ixnodor.transform.design.universal;

import com.ixnodor.transform.design.AbstractFieldDictionary;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.FieldDictionaryInfo;
import com.ixnodor.transform.design.serial.xml.DataFormatXML;
import com.ixnodor.transform.design.universal.serial.xml.UniversalFieldsFormatXML;

import java.io.File;
import java.util.Properties;

public class UniversalFieldDictionary extends AbstractFieldDictionary {
    
    public void init(Properties wrapperInfo) {
        configDirName = wrapperInfo.getProperty("config-dir", "universal");
    }
    
    protected DataFormat createDataFormat() {
        // The root format is created with the name "dummy".
        return new UniversalRootFormat("dummy");
    }
    
    protected DataFormatXML getDataFormatXML(FieldDictionaryInfo fieldDictionaryInfo) {
        return new UniversalFieldsFormatXML();
    }

    public String getPluginDirName() {
        String configDir = getConfigDir();
        // The result is the config subdirectory placed under getConfigDir(), for example
        // <config>/universal when the default name is used.
        File universalConfigDir = new File(configDir, configDirName);
        return universalConfigDir.getPath();
    }    
    
    private String configDirName;
}
