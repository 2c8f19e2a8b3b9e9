/*
 * Stores cartridge save histories under a "localhistory" directory in the user's home. It keeps
 * one HistoryInfo per cartridge identity in a map, and that map is persisted as a single
 * serialized "history" file. The constructor loads the map from that file. saveHistory creates a
 * HistoryInfo and its directory the first time an identity is seen, records the snapshot, and then
 * rewrites the whole file.
 */
package com.ixnodor.transform.design.composer.localhistory;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.io.FileUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalHistoryManager {
    String historyDir;
    /**
     * Keyed by cartridge identity, with HistoryInfo values. readHistoryFile replaces this map
     * wholesale with the deserialized one.
     */
    Map histories = new HashMap();
    private String historyFile;
    /**
     * Creates the history directory if needed, then loads any stored map. A read failure is only
     * printed, which leaves the map empty.
     */
    public LocalHistoryManager() {
        String userHome = System.getProperty("user.home");
        File volanteUserHome = new File(userHome, ".volante");
        historyDir = new File(volanteUserHome, "localhistory").getAbsolutePath();
        FileUtil.mkdirs(new File(historyDir));
        historyFile = new File(historyDir, "history").getAbsolutePath();
        try {
            readHistoryFile();
        } catch (IOException e) {
            // Not fatal.
           e.printStackTrace();
        }
    }
    
    public HistoryInfo getHistory(String cartridgeIdentity) {
        HistoryInfo info = (HistoryInfo)histories.get(cartridgeIdentity);
        return info;
    }
    public List getCartridgeHistories(String cartridgeIdentity) {
        HistoryInfo info = (HistoryInfo)histories.get(cartridgeIdentity);
        if ( info != null ) { 
            return info.getCartridgeHistories();
        } else {
            // The fresh empty list is not stored, so adding to it records nothing.
            return new ArrayList();
        }
    }

    /**
     * Only an unknown identity gets a new unique directory, named from the cartridge file's base
     * name. Later saves reuse that directory. The snapshot is added before the file is written, so
     * the written map already contains it.
     */
    public void saveHistory(Cartridge cartridge, String cartridgeIdentity, String cartridgeFileName, String comment) throws IOException {
        HistoryInfo info = getHistory(cartridgeIdentity);
        if ( info == null ) {
            String name = new File(cartridgeFileName).getName();
            File dir = IOUtil.createTempDir(name, historyDir);
            FileUtil.mkdirs(dir);
            String dirName = dir.getName();
            info = new HistoryInfo(cartridgeIdentity, historyDir);
            histories.put(cartridgeIdentity, info);
            info.setDirectoryName(dirName);
        }
        info.addHistory(cartridge, cartridgeFileName, comment);
        saveHistoryFile();
    }
    
    /**
     * Overwrites the history file with the complete current map on every call, not just the
     * change.
     */
    void saveHistoryFile() throws IOException {
        ObjectOutputStream oos = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(historyFile)));
        oos.writeObject(histories);
        oos.flush();
        oos.close();
    }
    /**
     * A missing file leaves the current map untouched. A stored class that cannot be loaded is
     * reported as an IOException.
     */
    void readHistoryFile() throws IOException {
        if ( new File(historyFile).exists() ) {
            ObjectInputStream ois = new ObjectInputStream(new BufferedInputStream(new FileInputStream(historyFile)));
            try {
                histories = (Map) ois.readObject();
            } catch (ClassNotFoundException e) {
                throw new IOException("Class not found");
            } finally {
                ois.close();
            }
        }
    }

}
