/*
 * Records the change to one configuration file as a whole: its old and new command processor
 * configs, the item-level changes between them, and a change type using the ChangeInfo constants.
 */
package com.ixnodor.transform.runtime.external;

import java.util.List;

public class CommandProcessorChangeInfo {
    CommandProcessorConfigurationImpl oldCommandProcessorConfig;
    CommandProcessorConfigurationImpl newCommandProcessorConfig;
    /**
     * Item-level ChangeInfo list; the change manager leaves it null for added and deleted files,
     * and empty when the file marker is unchanged.
     */
    List changes;
    String changeType;

    public CommandProcessorChangeInfo(
            CommandProcessorConfigurationImpl oldCommandProcessorConfig,
            CommandProcessorConfigurationImpl newCommandProcessorConfig,
            List changes,
            String changeType) {
        this.oldCommandProcessorConfig = oldCommandProcessorConfig;
        this.newCommandProcessorConfig = newCommandProcessorConfig;
        this.changes = changes;
        this.changeType = changeType;
    }

    public CommandProcessorConfigurationImpl getOldCommandProcessorConfig() {
        return oldCommandProcessorConfig;
    }

    public CommandProcessorConfigurationImpl getNewCommandProcessorConfig() {
        return newCommandProcessorConfig;
    }

    public List getChanges() {
        return changes;
    }

    public String getChangeType() {
        return changeType;
    }

    public String toString() {
        // Named by the old config's source when present, else by the new one's, as in
        // "[deleted]conf/a.xml".
        String fileName = "";
        if (oldCommandProcessorConfig != null) {
            fileName = oldCommandProcessorConfig.getSource();
        } else if (newCommandProcessorConfig != null) {
            fileName = newCommandProcessorConfig.getSource();
        }
        return new StringBuffer("[").append(changeType).append("]").append(fileName).toString();
    }
}
