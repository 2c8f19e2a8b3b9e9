package com.ixnodor.transform.design;

import com.ixnodor.transform.util.Version;

import java.util.List;

/**
 * Interface implemented by all external messages. 
 */
public interface ExternalMessage extends MessageFormat, ServiceElement, StandAloneElement {

    /**
     * Static field storing the name of the initialization value for <code>name</code> field.
     */
    public static final String FORMAT_NAME = "Name";

    /**
     * Return the name string.
     * @return String.
     */
    String getName();

    /**
     * Returns the <code>VersionInfo</code> of the message.
     * 
     * @return the <code>VersionInfo</code> of the message
     */
    public VersionInfo getVersionInfo();
    
    /**
     * Sets the version info for the message.
     * 
     * @param versionInfo <code>VersionInfo</code>.
     */
    public void setVersionInfo( VersionInfo versionInfo );
    
    /**
     * Set the rule name.
     * @param name String.
     */
    void setRuleName(String name);

    /**
     * Set the version.
     * @param version Version.
     */
    void setVersion(Version version);

    
    /**
     * These accessors come in addition to those inherited from MessageFormat, ServiceElement and
     * StandAloneElement. Version and VersionInfo are set through separate methods.
     */
    String getNamespace();
    
    Version getVersion();
    
    FieldsFormat getFieldsFormat();
    
    FieldsValidationRules getValidationRules();
    
    String getFormatSuffix();
    
    boolean isBatchMode();
    
    List getValidationRulesList();
    
    FieldsValidationRules addValidation();
    
    IPManager getIPManager();
    /**
    * Returns the rule name for this message.
    */
   public  String getRuleName();

}
