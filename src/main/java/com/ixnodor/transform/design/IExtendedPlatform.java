package com.ixnodor.transform.design;

/**
 * <p>Allows user to configure platform specific metadata to Message and Filed
 * models, UI and annotations.</p>
 *
 */
public interface IExtendedPlatform {
    /**
     * Each of these returns a class name as a string, not a class or an instance.
     */
    public String getFieldModelClassName();

    public String getFieldUIClassName();

    public String getSecModelClassName();

    public String getSecUIClassName();

    public String getCGClassName();
}
