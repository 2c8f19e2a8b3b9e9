/*
 * Holds the "Message Library" settings: a shared location string and an administrator flag. load
 * and save move both values between the fields and the "Message Library" section of an
 * IConfiguration, using the same key names in each direction.
 */
package com.ixnodor.transform.design.config;

import com.ixnodor.transform.util.Configuration;
import com.ixnodor.transform.util.IConfiguration;
import com.ixnodor.transform.util.ISection;

public class MessageLibraryConfiguration implements Configuration {
    public static final String MESSAGE_LIBRARY = "Message Library";
    public static final String SHARED_LOCATION = "shared-location";
    /**
     * The configuration name is the same string as the section it reads and writes.
     */
    public static final String NAME = MESSAGE_LIBRARY;
    public static final String ADMINISTRATOR = "administrator";
    String sharedConfig;
    boolean administrator;
    
    public String getSharedConfig() {
        return sharedConfig;
    }
    public void setSharedConfig(String sharedConfig) {
        this.sharedConfig = sharedConfig;
    }
    public boolean isAdministrator() {
        return administrator;
    }
    public void setAdministrator(boolean administrator) {
        this.administrator = administrator;
    }
    public String getName() {
        return NAME;
    }
    public String toString() {
        return getName();
    }
    /**
     * An absent shared-location key yields null, and an absent administrator key yields false.
     */
    public void load(IConfiguration iconfig) {
       ISection message = iconfig.getSection(MESSAGE_LIBRARY);
       sharedConfig = message.getKeyValue(SHARED_LOCATION, null);
       administrator = message.getKeyBoolValue(ADMINISTRATOR, false);
    }
    /**
     * Writes both keys back even when sharedConfig is null. Loading the values again afterwards
     * returns the same ones.
     */
    public void save(IConfiguration iconfig) {
       ISection message = iconfig.getSection(MESSAGE_LIBRARY);
       message.addKeyValue(SHARED_LOCATION, sharedConfig);
       message.addKeyBoolValue(ADMINISTRATOR, administrator);
        
    }
}
