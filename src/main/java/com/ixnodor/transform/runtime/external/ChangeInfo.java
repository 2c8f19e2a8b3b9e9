/*
 * Records how one config item differs between an old and a new configuration, using one of four
 * change-type strings. hasChanged summarises a list of these records, and toString gives a short
 * log line.
 */
package com.ixnodor.transform.runtime.external;

import java.util.List;

public class ChangeInfo {
    public static final String ADDED = "added";
    public static final String DELETED = "deleted";
    public static final String MODIFIED = "modified";
    public static final String UNCHANGED = "unchanged";

    ConfigItem oldConfig;
    ConfigItem newConfig;
    String changeType;
    String handlerType;

    ChangeInfo(ConfigItem oldConfig, ConfigItem newConfig,
               String handlerType, String changeType) {
        this.oldConfig = oldConfig;
        this.newConfig = newConfig;
        this.handlerType = handlerType;
        this.changeType = changeType;
    }

    public ConfigItem getOldConfig() {
        return oldConfig;
    }

    public ConfigItem getNewConfig() {
        return newConfig;
    }

    public String getChangeType() {
        return changeType;
    }

    public static boolean hasChanged(List changes) {
        // Returns true at the first entry not marked unchanged; an empty list, or one with only
        // unchanged entries, gives false.
        for (int i = 0; i < changes.size(); i++) {
            ChangeInfo changeInfo = (ChangeInfo)changes.get(i);
            if (!changeInfo.getChangeType().equals(UNCHANGED)) {
                return true;
            }
        }
        return false;
    }

    public String toString() {
        String fileName = "";
        if (oldConfig != null) {
            fileName = oldConfig.getName();
        } else if (newConfig != null) {
            fileName = newConfig.getName();
        }
        // For example, change type "added", handler type "Agent" and name "a1" give
        // "[added]Agent:a1"; the name comes from the old config when one is present.
        return new StringBuffer("[").append(changeType).append("]").append(handlerType).append(":").append(fileName).toString();
    }
}
