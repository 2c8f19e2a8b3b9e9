/*
 * Holds the identity of a message format (standard, name and version) plus descriptive attributes,
 * and moves them to and from an IMessage. It is filled either by copying every attribute from an
 * IMessage or through the string constructors, which replace null arguments with empty strings.
 * Equality and ordering use only standard, name and version, so two infos differing only in
 * description, category or group compare equal. updateMessageFormatInfo writes the same attributes
 * back onto a message, but not the file name, additional options or IP manager.
 */
package com.ixnodor.transform.design;

import java.io.Serializable;
import java.util.Map;

/**
 * Represents a information about a message format. It is used to identify
 * a message with respect to the registry. Registry stores manages different
 * message formats attributes of a message given  in this class. One can
 * register a message in the registry if the MessageFormatInfo attributes
 * are set. The default values for groups is set to empty string.
 *
 */

public class MessageFormatInfo implements Comparable, Serializable {
    /**
     * Fixed serialization id, so stored infos still load after compatible changes to the class.
     */
    private static final long serialVersionUID = -3940537447502276630L;
    String standard;
    String formatName;
    String detailedName;
    String versionName;
    String releaseQualifier;
    String description;
    String category;
    String group;
    String messageFileName;
    Map additionalOptions;
    String subGroup;

    /**
     * Copies values as returned by the message, without fixNull, so any of these fields can be
     * null afterwards. It also replaces the default IP manager with the message's own.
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
        subGroup = messageFormat.getStandardSubGroup();
        ipManager = messageFormat.getIPManager();
    }

    /**
     * Passes a null group, which the full constructor turns into an empty string.
     */
    public MessageFormatInfo(String standard, String formatName, String versionName, String detailedName,
                             String category, String description) {
        this(standard, formatName, versionName, detailedName, category, description, null);
    }

    public MessageFormatInfo(String standard, String formatName,
                             String versionName, String detailedName,
                             String category, String description,
                             String group) {
        // Passes a null subgroup, which fixNull turns into an empty string.
        this(standard, formatName, versionName, detailedName, category, description, group, null);

    }

    public MessageFormatInfo(String standard, String formatName, String versionName,
                             String detailedName, String category, String description,
                             String group, String subGroup) {
        // standard is the only argument stored without fixNull, so a null standard stays null
        // here. compareTo and hashCode both handle a null standard.
        this.standard = standard;
        this.formatName = fixNull(formatName);
        this.versionName = fixNull(versionName);
        this.detailedName = fixNull(detailedName);
        this.description = fixNull(description);
        this.category = fixNull(category);
        this.group = fixNull(group);
        this.subGroup = fixNull(subGroup);
    }

    /**
     * The remaining fields, including description and group, stay null with this constructor.
     */
    public MessageFormatInfo(String standard, String formatName, String versionName) {
        this.standard = standard;
        this.formatName = fixNull(formatName);
        this.versionName = fixNull(versionName);
    }

    /**
     * Only the attributes read by the IMessage constructor are written back. The IP manager, file
     * name and additional options stay on this object.
     */
    public void updateMessageFormatInfo(IMessage mf) {
        mf.setStandard(standard);
        mf.setStandardName(formatName);
        mf.setStandardVersion(versionName);
        mf.setStandardReleaseQualifier(releaseQualifier);
        mf.setStandardDetailedName(detailedName);
        mf.setDescription(description);
        mf.setStandardCategory(category);
        mf.setStandardGroup(group);
        mf.setStandardSubGroup(subGroup);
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

    public void setStandardVersion(String version) {
        this.versionName = version;
    }

    public String getStandardReleaseQualifier() {
        return this.releaseQualifier;
    }

    public void setStandardReleaseQualifier(String versionQualifier) {
        this.releaseQualifier = versionQualifier;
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

    public String toString() {
        return formatName;
    }

    /**
     * True when the format name is non-empty, for example "ORDERS", and false for "".
     */
    public boolean isStandardMessage() {
        return !getStandardName().equals("");
    }

    public String toDetailedString() {
        return "Standard = " + standard + ", Message=" + formatName + ", Version=" + versionName;
    }

    /**
     * The instanceof test comes first because compareTo casts its argument without checking its
     * type.
     */
    public boolean equals(Object o) {
        return ((o instanceof MessageFormatInfo) &&
                (compareTo(o) == 0));
    }

    /**
     * Combines the same three fields that compareTo orders on, using 29 as the multiplier. For
     * example, standard "A" (hash 65) with null name and null version gives 65*29*29 = 54665.
     */
    public int hashCode() {
        int result;
        result = (standard != null ? standard.hashCode() : 0);
        result = 29 * result + (formatName != null ? formatName.hashCode() : 0);
        result = 29 * result + (versionName != null ? versionName.hashCode() : 0);
        return result;
    }

    /**
     * Orders by standard, then name, then version. Nulls compare as empty strings, because
     * setters and the IMessage constructor can store null.
     */
    public int compareTo(Object o) {
        // A non-MessageFormatInfo argument throws ClassCastException here.
        MessageFormatInfo other = (MessageFormatInfo) o;
        // Example: ("X","B","1") against ("X","A","2") gives a positive result on the name, and
        // the version is never compared.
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

    /**
     * Shared by the constructors and compareTo, so that null and "" are treated the same when
     * comparing.
     */
    static public String fixNull(String name) {
        return name == null ? "" : name;
    }

    public String getMessageFileName() {
        return messageFileName;
    }

    public void setMessageFileName(String messageFileName) {
        this.messageFileName = messageFileName;
    }

    public IPManager getIPManager() {
        return ipManager;
    }

    public void setIPManager(IPManager ip) {
        ipManager = ip;
    }

    public Map getAdditionalOptions() {
        return additionalOptions;
    }

    public void setAdditionalOptions(Map additionalOptions) {
        this.additionalOptions = additionalOptions;
    }

    public String getSubGroup() {
        return subGroup;
    }

    public void setSubGroup(String subGroup) {
        this.subGroup = subGroup;
    }

    /**
     * Field initializers run before any constructor body, so each instance starts with its own
     * IPManager even though this line comes after the constructors.
     */
    private IPManager ipManager = new IPManager();
}
