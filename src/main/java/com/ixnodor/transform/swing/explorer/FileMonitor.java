/*
 * Watches local copies of remote files and offers to upload a local copy to its remote path when
 * its modification time changes. Files are kept as MonitoredFile entries in a shared list.
 * enableMonitor starts a once-a-second Swing timer that works only while the owner sits in the
 * focused window. On each tick it compares every file's current timestamp with the stored ones,
 * collects the changed entries, then asks about each in turn. The answer, or a failed upload,
 * updates the entry's timestamps so the same version is not offered twice.
 */
package com.ixnodor.transform.swing.explorer;

import com.ixnodor.transform.io.fs.FilePath;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.Timer;

public class FileMonitor {
    /**
     * Raw list of MonitoredFile entries, changed by the two synchronized methods below and read by
     * the timer on every tick.
     */
    List monitoredFiles = new ArrayList();

    /**
     * Each call creates and starts its own repeating one-second javax.swing.Timer, so the checks
     * and any dialogs run on the event dispatch thread.
     */
    void enableMonitor(final Component owner) {
        // Listen to hierarchy changes
        owner.addHierarchyListener(new HierarchyListener() {
            public void hierarchyChanged(HierarchyEvent e) {
            }
        });

        Timer timer = new Timer(1000, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Nothing is checked while the owner is hidden or its window lacks focus, so no
                // prompt appears over another application.
                if (isComponentVisible(owner)) {
                    // Changed entries are gathered first and prompted for afterwards, so the modal
                    // dialogs never open in the middle of the scan.
                    List changed = new ArrayList();
                    for (int i = 0; i < monitoredFiles.size(); i++) {
                        final MonitoredFile monitoredFile = (MonitoredFile) monitoredFiles.get(i);
                        long lastModified = new File(monitoredFile.getLocalFile()).lastModified();
                        // A timestamp counts as new only if it differs from both the last uploaded
                        // time and the last declined time; e.g. uploaded at 100, saved at 200
                        // gives a prompt, declining records 200, and nothing more is asked until a
                        // save at 300.
                        if (lastModified != monitoredFile.getLastModified()) {
                            if (lastModified != monitoredFile.getLastChecked()) {
                                changed.add(monitoredFile);
                            }
                        }
                    }
                    if (changed.size() > 0) {
                        for (int i = 0; i < changed.size(); i++) {
                            MonitoredFile monitoredFile = (MonitoredFile) changed.get(i);
                            FilePath remotePath = monitoredFile.getRemotePath();
                            File localFile = new File(monitoredFile.getLocalFile());
                            int result = JOptionPane.showConfirmDialog(owner,
                                    "The file " + remotePath.getAbsolutePath() + " has been modified. " +
                                            "Would you like to update the remote copy?", "", JOptionPane.YES_NO_OPTION);
                            // Declining records only lastChecked, so lastModified still holds the
                            // uploaded time and the next save prompts again.
                            if (result != JOptionPane.YES_OPTION) {
                                monitoredFile.setLastChecked(localFile.lastModified());
                            } else {
                                try {
                                    remotePath.copyFrom(localFile);
                                } catch (IOException ex) {
                                    JOptionPane.showMessageDialog(owner,
                                            "Could not update the remote copy of " + remotePath.getAbsolutePath() +
                                                    ": " + ex.getMessage(), "", JOptionPane.ERROR_MESSAGE);
                                    // A failed upload counts as a decline for this version, and
                                    // continue skips the bookkeeping that marks it uploaded.
                                    monitoredFile.setLastChecked(localFile.lastModified());
                                    continue;
                                }
                                // After a successful upload both timestamps take the file's time,
                                // so it stays quiet until the next local change.
                                monitoredFile.setLastModified(localFile.lastModified());
                                monitoredFile.setLastChecked(localFile.lastModified());
                            }
                        }
                    }

                }
            }
        });
        timer.setRepeats(true);
        timer.start();
    }

    /**
     * Walks up from the owner's parent and returns false at the first hidden container. It returns
     * true only when the first Window reached is focused, and false when the chain ends without a
     * Window.
     */
    private boolean isComponentVisible(Component owner) {
        Container c           = owner.getParent();
        boolean   isVisible   = false;
        while (c != null) {
            if (!c.isVisible()) {
                return false;
            } else {
                c = c.getParent();
                if (c instanceof Window) {
                    if ((((Window)c).isFocused())) {
                        isVisible = true;
                    }
                    break;
                }
            }
        }
        return isVisible;
    }

    /**
     * Duplicates are allowed: registering the same local file twice yields two entries that are
     * checked separately.
     */
    public synchronized void addFileChangeMonitor(String localFile, FilePath remotePath) {
        MonitoredFile monitoredFile = new MonitoredFile(localFile, remotePath);
        monitoredFiles.add(monitoredFile);
    }

    /**
     * Removes only the first entry whose local path matches by equals; an unknown path leaves the
     * list unchanged.
     */
    public synchronized void removeFileChangeMonitor(String localFile) {
        for (int i = 0; i < monitoredFiles.size(); i++) {
            MonitoredFile monitoredFile = (MonitoredFile) monitoredFiles.get(i);
            if (monitoredFile.getLocalFile().equals(localFile)) {
                monitoredFiles.remove(i);
                break;
            }
        }
    }

    /**
     * Pairs a local path with its remote target and two timestamps: lastModified is the last time
     * the file was in step with the remote copy, and lastChecked is the last time the user was
     * asked.
     */
    static class MonitoredFile {
        long lastChecked;
        String localFile;
        FilePath remotePath;
        long lastModified;

        MonitoredFile(String localFile, FilePath remotePath) {
            this.localFile = localFile;
            this.remotePath = remotePath;
            // File.lastModified gives 0 for a missing file; both timestamps start equal, so
            // nothing is offered until the time changes.
            lastModified = new File(localFile).lastModified();
            lastChecked = lastModified;
        }

        long getLastChecked() {
            return lastChecked;
        }

        void setLastChecked(long lastChecked) {
            this.lastChecked = lastChecked;
        }

        String getLocalFile() {
            return localFile;
        }

        FilePath getRemotePath() {
            return remotePath;
        }

        long getLastModified() {
            return lastModified;
        }

        void setLastModified(long lastModified) {
            this.lastModified = lastModified;
        }
    }
}
