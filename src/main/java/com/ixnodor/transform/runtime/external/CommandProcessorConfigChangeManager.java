/*
 * Polls the configuration files on a timer and brings the running command processor in line with
 * them. checkChanged classifies each file as added, deleted, modified or unchanged against the
 * configs the manager holds. processChanges then starts, stops or swaps whole configs and
 * registers the result with the config manager. For a modified file, applyChanges works item by
 * item: unchanged items keep their running entities, deleted and modified items are stopped, then
 * added and modified items are started. Only checkForModifications sets the commandProcessor field
 * that this processing uses.
 */
package com.ixnodor.transform.runtime.external;

import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CommandProcessorConfigChangeManager {
    protected static Log log;

    static Class cachedClass; // lazily resolved via Class.forName()

    static {
        // Resolves this class once and creates the shared logger from it.
        Class cls = cachedClass;
        if (cls == null) {
            try {
                cls = Class.forName("com.ixnodor.transform.runtime.external.CommandProcessorConfigChangeManager");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            cachedClass = cls;
        }
        log = LogFactory.getLog(cls);
    }

    private CommandProcessor commandProcessor;

    void checkForModifications(CommandProcessor commandProcessor) {
        // Kept in a field so that processChanges, startChanges and stopChanges can reach the
        // processor.
        this.commandProcessor = commandProcessor;
        // Each call creates a new Timer with its own background thread, so calling this twice
        // schedules two polling tasks.
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
            checkChanged((CommandProcessorConfigManagerImpl)commandProcessor.configManager, commandProcessor.configFile);
            }
        };
        // The first check runs 5000 ms after scheduling, then every 5000 ms at a fixed rate.
        timer.scheduleAtFixedRate(task, 5 * 1000l, 5 * 1000l); // 5 seconds
    }

    void checkChanged(CommandProcessorConfigManagerImpl configManager, String configFile) {
        List configChanges = new ArrayList();
        List newConfigFiles = com.ixnodor.transform.runtime.external.CommandProcessor.getFileList(configFile);
        // This is a copy, so removing matched configs below does not alter the manager's own list.
        // The configs left after the loop are those whose file is gone.
        List oldCommandProcessorConfigs = new ArrayList(configManager.getCommandProcessorConfigs());
        // For example, files [a.xml, b.xml] checked against held configs for [b.xml, c.xml] give
        // a.xml added and b.xml compared; the second loop then marks c.xml deleted.
        for (int i = 0; i < newConfigFiles.size(); i++) {
            String newFileName = (String)newConfigFiles.get(i);
            CommandProcessorConfigurationImpl oldCommandProcessorConfig = getCommandProcessConfigBySource(oldCommandProcessorConfigs, newFileName);
            CommandProcessorChangeInfo commandProcessorChangeInfo = null;
            if (oldCommandProcessorConfig == null) {
                CommandProcessorConfigurationImpl newCommandProcessorConfig = read(newFileName);
                commandProcessorChangeInfo = new CommandProcessorChangeInfo(null, newCommandProcessorConfig, null, ChangeInfo.ADDED);
            } else {
                oldCommandProcessorConfigs.remove(oldCommandProcessorConfig);
                // Equal source markers skip re-reading the file; the old config then stands as
                // both old and new, with an empty change list.
                if (!CommandProcessorXML.getSourceMarker(newFileName).equals(oldCommandProcessorConfig.getSourceMarker())) {
                    CommandProcessorConfigurationImpl newCommandProcessorConfig = read(newFileName);
                    List changes = oldCommandProcessorConfig.compare(newCommandProcessorConfig);
                    if (ChangeInfo.hasChanged(changes)) {
                        commandProcessorChangeInfo = new CommandProcessorChangeInfo(oldCommandProcessorConfig, newCommandProcessorConfig, changes, ChangeInfo.MODIFIED);
                    } else {
                        // A file whose marker changed but whose items compare equal is marked
                        // unchanged, so processChanges keeps the old config in the manager.
                        commandProcessorChangeInfo = new CommandProcessorChangeInfo(oldCommandProcessorConfig, newCommandProcessorConfig, changes, ChangeInfo.UNCHANGED);
                    }
                } else {
                    commandProcessorChangeInfo = new CommandProcessorChangeInfo(oldCommandProcessorConfig, oldCommandProcessorConfig, new ArrayList(), ChangeInfo.UNCHANGED);
                }
            }
            configChanges.add(commandProcessorChangeInfo);
        }
        for (int i = 0; i < oldCommandProcessorConfigs.size(); i++) {
            CommandProcessorConfigurationImpl oldCommandProcessorConfig = (CommandProcessorConfigurationImpl)oldCommandProcessorConfigs.get(i);
            CommandProcessorChangeInfo commandProcessorChangeInfo = new CommandProcessorChangeInfo(oldCommandProcessorConfig, null, null, ChangeInfo.DELETED);
            configChanges.add(commandProcessorChangeInfo);
        }

        processChanges(configManager, configChanges);
    }

    /**
     * Fills a fresh config object from the XML file; nothing is started here.
     */
    private CommandProcessorConfigurationImpl read(String newFileName) {
        CommandProcessorConfigurationImpl commandProcessorConfig = new CommandProcessorConfigurationImpl();
        CommandProcessorXML.read(newFileName, commandProcessorConfig);
        return commandProcessorConfig;
    }

    private void processChanges(CommandProcessorConfigManagerImpl configManager, List configChanges) {
        for (int i = 0; i < configChanges.size(); i++) {
            CommandProcessorChangeInfo commandProcessorChangeInfo = (CommandProcessorChangeInfo)configChanges.get(i);
            String changeType = commandProcessorChangeInfo.getChangeType();
            // Unchanged files are not logged and need no action.
            if (!changeType.equals(ChangeInfo.UNCHANGED)) {
                log.info(commandProcessorChangeInfo);
            }

            if (changeType.equals(ChangeInfo.UNCHANGED)) {
            } else if (changeType.equals(ChangeInfo.MODIFIED)) {
                CommandProcessorConfigurationImpl oldCommandProcessorConfig = commandProcessorChangeInfo.getOldCommandProcessorConfig();
                CommandProcessorConfigurationImpl newCommandProcessorConfig = commandProcessorChangeInfo.getNewCommandProcessorConfig();
                List changes = commandProcessorChangeInfo.getChanges();
                // The item-level stops and starts happen before the manager swaps in the new
                // config.
                applyChanges(changes);
                configManager.replace(oldCommandProcessorConfig, newCommandProcessorConfig);
            } else if (changeType.equals(ChangeInfo.DELETED)) {
                CommandProcessorConfigurationImpl oldCommandProcessorConfig = commandProcessorChangeInfo.getOldCommandProcessorConfig();
                // The old config's entities are stopped before it is dropped from the manager.
                commandProcessor.stopAll(oldCommandProcessorConfig);
                configManager.remove(oldCommandProcessorConfig);
            } else if (changeType.equals(ChangeInfo.ADDED)) {
                CommandProcessorConfigurationImpl newCommandProcessorConfig = commandProcessorChangeInfo.getNewCommandProcessorConfig();
                // The new config is started before it is registered with the manager.
                commandProcessor.start(newCommandProcessorConfig, true);
                configManager.add(newCommandProcessorConfig);
            }
        }
    }

    /**
     * Linear search by source file name; returns the first match, or null when no held config has
     * that file.
     */
    private CommandProcessorConfigurationImpl getCommandProcessConfigBySource(List commandProcessorConfigs, String fileName) {
        for (int i = 0; i < commandProcessorConfigs.size(); i++) {
            CommandProcessorConfigurationImpl commandProcessorConfig = (CommandProcessorConfigurationImpl)commandProcessorConfigs.get(i);
            if (fileName.equals(commandProcessorConfig.getSource())) {
                return commandProcessorConfig;
            }
        }
        return null;
    }

    /**
     * Synchronized so that two callers cannot interleave their stop and start phases on this
     * manager. The order matters: entities are carried over first, then every stopped item is
     * stopped, then the new ones are started. A modified item's old entity is therefore stopped
     * before its new one starts.
     */
    synchronized void applyChanges(List changes) {
        logChanges(changes);
        processUnchanged(changes);
        stopChanges(changes);
        startChanges(changes);
    }

    private void logChanges(List changes) {
        for (int i = 0; i < changes.size(); i++) {
            ChangeInfo changeInfo = (ChangeInfo)changes.get(i);
            // Compares with the same literal value as ChangeInfo.UNCHANGED.
            if (!changeInfo.getChangeType().equals("unchanged")) {
                log.info(changeInfo);
            }
        }
    }

    void processUnchanged(List changes) {
        for (int i = 0; i < changes.size(); i++) {
            ChangeInfo changeInfo = (ChangeInfo)changes.get(i);
            String changeType = changeInfo.getChangeType();
            if (changeType.equals("unchanged")) {
                ConfigItem oldConfig = changeInfo.getOldConfig();
                ConfigItem newConfig = changeInfo.getNewConfig();
                // Moves the running entity, such as an Agent, from the old item to its equal new
                // item, and startChanges then skips the item, so it is not restarted.
                newConfig.copyEntityFrom(oldConfig);
            }
        }
    }

    void startChanges(List changes) {
        // Collects every added and modified new item and starts them in one call, which is made
        // even when none were collected.
        CommandProcessorConfigsHolder commandProcessorConfigsHolder = new CommandProcessorConfigsHolder();
        for (int i = 0; i < changes.size(); i++) {
            ChangeInfo changeInfo = (ChangeInfo)changes.get(i);
            String changeType = changeInfo.getChangeType();
            if (changeType.equals(ChangeInfo.ADDED) || changeType.equals(ChangeInfo.MODIFIED)) {
                ConfigItem newConfig = changeInfo.getNewConfig();
                commandProcessorConfigsHolder.add(newConfig);
            }
        }
        commandProcessor.start(commandProcessorConfigsHolder, true);
    }

    void stopChanges(List changes) {
        // Collects the old side of every deleted and modified item and stops them in one call.
        CommandProcessorConfigsHolder commandProcessorConfigsHolder = new CommandProcessorConfigsHolder();
        for (int i = 0; i < changes.size(); i++) {
            ChangeInfo changeInfo = (ChangeInfo)changes.get(i);
            String changeType = changeInfo.getChangeType();
            if (changeType.equals(ChangeInfo.DELETED) || changeType.equals(ChangeInfo.MODIFIED)) {
                ConfigItem oldConfig = changeInfo.getOldConfig();
                commandProcessorConfigsHolder.add(oldConfig);
            }
        }
        commandProcessor.stopAll(commandProcessorConfigsHolder);
    }
}
