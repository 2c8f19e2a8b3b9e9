/*
 * Lists the entries under configFolder/messagepacks and turns each file name into a
 * MessagePackInfo by splitting it at its last two dashes. readInstalledPacks reads the directory
 * afresh on every call. parse is the pure name-splitting step it applies to each entry, and
 * entries whose names lack two usable dashes are skipped without any report. Directory names are
 * parsed the same way as files.
 */
package com.volante.install;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The message packs installed in a configuration folder. Each installed pack keeps its archive in
 * the folder's "messagepacks" directory, named artifactId-version-classifier with an extension,
 * for example swift-mt-2.1.0-20200715.zip.
 */
public class MessagePackInstaller {
    public static final String MESSAGE_PACKS_DIR = "messagepacks";

    private final String configFolder;

    public MessagePackInstaller(String configFolder) {
        this.configFolder = configFolder;
    }

    /**
     * @return a MessagePackInfo for each pack archive found, in name order; empty when none is
     *         installed
     */
    public List readInstalledPacks() {
        List packs = new ArrayList();
        // File.list returns null when the directory is missing or cannot be read, and that is
        // treated the same as no packs being installed.
        String[] names = new File(configFolder, MESSAGE_PACKS_DIR).list();
        if (names == null) {
            return packs;
        }
        // Sorting makes the result independent of the order in which the file system lists
        // entries.
        Arrays.sort(names);
        for (int i = 0; i < names.length; i++) {
            MessagePackInfo info = parse(names[i]);
            if (info != null) {
                packs.add(info);
            }
        }
        return packs;
    }

    /**
     * The classifier follows the last dash and the version the dash before it, since the
     * artifact id may hold dashes itself.
     */
    static MessagePackInfo parse(String fileName) {
        int dot = fileName.lastIndexOf('.');
        // The test dot > 0 keeps a leading dot, as in ".hidden", as part of the name rather than
        // treating the whole name as an extension.
        String base = dot > 0 ? fileName.substring(0, dot) : fileName;
        int classifierDash = base.lastIndexOf('-');
        // versionDash stays -1 when there is no dash at all or the only dash is at index 0;
        // "a-b.zip" has a single dash, so searching before it finds nothing.
        int versionDash = classifierDash > 0 ? base.lastIndexOf('-', classifierDash - 1) : -1;
        // A test of <= 0 also rejects a dash at index 0, which would leave an empty artifact id.
        // For "x-y-1.0-c.zip": base is "x-y-1.0-c", classifierDash is 7 and versionDash is 3,
        // giving artifact "x-y", version "1.0" and classifier "c".
        if (versionDash <= 0) {
            return null;
        }
        return new MessagePackInfo(base.substring(0, versionDash), base.substring(versionDash + 1, classifierDash),
                base.substring(classifierDash + 1));
    }
}
