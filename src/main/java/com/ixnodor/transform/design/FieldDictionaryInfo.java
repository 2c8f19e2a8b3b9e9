/*
 * Identifies a field dictionary by message group, version and field type; the file name is carried
 * along but plays no part in matching, equality or hashing.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.util.StringUtils;

public class FieldDictionaryInfo {
    public static final String DEFAULT = "default";
    String messageGroup;
    String version;
    String fieldType;

    private String fileName;

    public FieldDictionaryInfo(String version) {
        // A version-only key has a null message group and the DEFAULT field type.
        this(null, version, DEFAULT);
    }

    public FieldDictionaryInfo(String messageGroup, String version, String fieldType) {
        this.messageGroup = messageGroup;
        this.version = version;
        this.fieldType = fieldType;
    }

    public String getMessageGroup() {
        return messageGroup;
    }

    public String getVersion() {
        return version;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Field type and message group must be equal, with null matching only null. A null version on
     * this object matches any version, so the match is one-sided. For example, a key with a null
     * version matches a key for version "2", but not the other way round.
     */
    public boolean matches(FieldDictionaryInfo info) {
        if (fieldType != null ? !fieldType.equals(info.fieldType) : info.fieldType != null) return false;
        if (messageGroup != null ? !messageGroup.equals(info.messageGroup) : info.messageGroup != null) return false;
        if (version == null) return true;
        if (version != null ? !version.equals(info.version) : info.version != null) return false;
        return true;
    }

    /**
     * Unlike matches, equality requires all three parts to be equal, including the version, so
     * hashCode mixes the same three fields.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FieldDictionaryInfo info = (FieldDictionaryInfo) o;

        if (fieldType != null ? !fieldType.equals(info.fieldType) : info.fieldType != null) return false;
        if (messageGroup != null ? !messageGroup.equals(info.messageGroup) : info.messageGroup != null) return false;
        if (version != null ? !version.equals(info.version) : info.version != null) return false;

        return true;
    }

    public int hashCode() {
        int result;
        result = (messageGroup != null ? messageGroup.hashCode() : 0);
        result = 31 * result + (version != null ? version.hashCode() : 0);
        result = 31 * result + (fieldType != null ? fieldType.hashCode() : 0);
        return result;
    }

    /**
     * Lists only the non-empty parts, each with a leading space, and leaves out the type when it
     * is DEFAULT. For example, FieldDictionaryInfo("1.0") gives " Version = 1.0". When no part is
     * printed, the result is "Default Dictionary".
     */
    public String toString() {
        StringBuffer toRet = new StringBuffer();
        if (StringUtils.isNotEmpty(messageGroup)) {
            toRet.append(" Message Group = " + messageGroup);
        }
        if (StringUtils.isNotEmpty(version)) {
            toRet.append(" Version = " + version);
        }
        if (StringUtils.isNotEmpty(fieldType)) {
            if (!fieldType.equals(DEFAULT))
                toRet.append(" Type = " + fieldType);
        }
        if (toRet.length() == 0)
            toRet.append("Default Dictionary");
        return toRet.toString();
    }
}
