/*
 * Value object carrying a message's standard metadata, copied from an IMessage or given as
 * strings, and able to write it back to an IMessage. Identity rests only on standard, format name
 * and version: equals delegates to compareTo and hashCode combines the same three fields. Since
 * the empty string hashes to 0 like a null value, treating null as the empty string in compareTo
 * keeps hashCode consistent with equals.
 */
package com.ixnodor.transform.design;

import java.io.Serializable;
import java.util.Map;

/**
 * class for containing information about Message
 */
public class MessageFormatInfo implements Comparable, Serializable {

    private static final long serialVersionUID = -3940537447502276630L;

    /**
     * Copies the values as returned without replacing nulls, and takes over the message's
     * IPManager in place of the default one.
     */
    public MessageFormatInfo(IMessage messageFormat) {
        standard = messageFormat.getStandard();
        formatName = messageFormat.getStandardName();
        versionName = messageFormat.getStandardVersion();
        releaseQualifier = messageFormat.getStandardReleaseQualifier();
        detailedName = messageFormat.getStandardDetailedName();
        description = messageFormat.getDescription();
        category = messageFormat.getStandardCategory();
        group = messageFormat.getStandardGroup();
        ipManager = messageFormat.getIPManager();
    }


    public MessageFormatInfo(String standard, String formatName, String versionName, String detailedName, String category, String description) {
        this(standard, formatName, versionName, detailedName, category, description, null);
    }

    /**
     * Every value except standard is replaced by the empty string when null; compareTo applies the
     * same rule to standard.
     */
    public MessageFormatInfo(String standard, String formatName, String versionName, String detailedName, String category, String description, String group) {
        this.standard = standard;
        this.formatName = fixNull(formatName);
        this.versionName = fixNull(versionName);
        this.detailedName = fixNull(detailedName);
        this.description = fixNull(description);
        this.category = fixNull(category);
        this.group = fixNull(group);
    }

    /**
     * The remaining metadata stays null.
     */
    public MessageFormatInfo(String standard, String formatName, String versionName) {
        this.standard = standard;
        this.formatName = fixNull(formatName);
        this.versionName = fixNull(versionName);
    }

    /**
     * Writes back every metadata field but not the IPManager, file name or additional options.
     */
    public void updateMessageFormatInfo(IMessage messageFormat) {
        messageFormat.setStandard(standard);
        messageFormat.setStandardName(formatName);
        messageFormat.setStandardVersion(versionName);
        messageFormat.setStandardReleaseQualifier(releaseQualifier);
        messageFormat.setStandardDetailedName(detailedName);
        messageFormat.setDescription(description);
        messageFormat.setStandardCategory(category);
        messageFormat.setStandardGroup(group);
    }


    public void setStandard(String standard) {
        this.standard = standard;
    }

    public void setFormatName(String formatName) {
        this.formatName = formatName;
    }

    public void setDetailedName(String detailedName) {
        this.detailedName = detailedName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    /**
     * Same effect as setVersionName.
     */
    public void setStandardVersion(String versionName) {
        this.versionName = versionName;
    }

    /**@return version qualifier(generally release or beta)*/
    public String getStandardReleaseQualifier() {
        return releaseQualifier;
    }

    /**@param versionQualifier qualifier for version(generally release or beta).*/
    public void setStandardReleaseQualifier(String versionQualifier) {
        releaseQualifier = versionQualifier;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getStandard() {
        return standard;
    }

    public String getStandardName() {
        return formatName;
    }

    public String getStandardVersion() {
        return versionName;
    }

    public String getStandardCategory() {
        return category;
    }

    public String getDescription() {
        return description;
    }

    public String getStandardDetailedName() {
        return detailedName;
    }


    @Override
    public String toString() {
        return formatName;
    }

    /**
     * False when the name is the empty string, which the string constructors produce for a null
     * name.
     */
    public boolean isStandardMessage() {
        return !getStandardName().equals("");
    }


    /**
     * Example: standard X, message Y and version 1 give "Standard = X, Message=Y, Version=1".
     */
    public String toDetailedString() {
        return new StringBuilder().append("Standard = ").append(standard).append(", Message=").append(formatName).append(", Version=").append(versionName).toString();

    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof MessageFormatInfo) {
            // Example: infos (A, M, 1) and (A, M, 2) tie on standard and name, then "1" compared
            // with "2" gives -1, so they are not equal.
            if (this.compareTo(o) == 0) return true;
            else return false;
        }
        else {
            return false;
        }
    }


    @Override
    public int hashCode() {
        int result = (standard != null ? standard.hashCode() : 0);
        // Multiplier 29 mixes the three fields in order, so swapping name and version changes the
        // hash.
        result = 29 * result + (formatName != null ? formatName.hashCode() : 0);
        result = 29 * result + (versionName != null ? versionName.hashCode() : 0);
        return result;
    }

    /**
     * Orders by standard, then format name, then version. A null value orders as "". An argument
     * of another type causes a ClassCastException.
     */
    public int compareTo(Object o) {
        MessageFormatInfo other = (MessageFormatInfo) o;
        int compare = fixNull(standard).compareTo(fixNull(other.standard));
        if (compare == 0) {
            compare = fixNull(formatName).compareTo(fixNull(other.formatName));
        }
        if (compare == 0) {
            compare = fixNull(versionName).compareTo(fixNull(other.versionName));
        }
        return compare;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public static String fixNull(String name) {
        return (name == null) ? "" : name;
    }

    String standard, formatName, detailedName, versionName, releaseQualifier, description, category, group;
    String messageFileName;

    /**
     * @return The message File name with its extension.
     */
    public String getMessageFileName() {
        return messageFileName;
    }

    public void setMessageFileName(String messageFileName) {
        this.messageFileName = messageFileName;
    }

    public IPManager getIPManager() {
        return ipManager;
    }

    public void setIPManager(IPManager ipManager) {
        this.ipManager = ipManager;
    }

    public Map getAdditionalOptions() {
        return additionalOptions;
    }

    public void setAdditionalOptions(Map additionalOptions) {
        this.additionalOptions = additionalOptions;
    }

    Map additionalOptions;

    /**
     * Replaced by the IMessage constructor or setIPManager; the string constructors keep this
     * default instance.
     */
    private IPManager ipManager = new IPManager();
    
}
