/*
 * Keeps the local save history of one cartridge. The history is a directory of copied cartridge
 * files plus a list of CartridgeHistory entries describing them. The directory name must be set
 * with setDirectoryName before addHistory is called, because each copy is written under
 * baseDirName joined with directoryName. The object is serialized together with its entry list, so
 * the list survives restarts.
 */
package com.ixnodor.transform.design.composer.localhistory;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.composer.CartridgeHelper;
import com.ixnodor.transform.util.IOUtil;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

class HistoryInfo implements Serializable {
    String baseDirName;
    String cartridgeIdentity;
    /**
     * Holds only a directory name, never a full path. getAbsoluteDirectoryName resolves it against
     * baseDirName each time it is needed.
     */
    String directoryName;

    public HistoryInfo( String cartridgeIdentity, String baseDirName) {
        this.baseDirName = baseDirName;
        this.cartridgeIdentity = cartridgeIdentity;
    }

    /**
     *
     * @return Returns the directoryName.
     */
    public String getDirectoryName() {
        return directoryName;
    }
    /**
     *
     * @param directoryName The directoryName to set.
     */
    public void setDirectoryName(String directoryName) {
        this.directoryName = directoryName;
    }

    private String getAbsoluteDirectoryName() {
        return new File(baseDirName, directoryName).getAbsolutePath();
    }

    /**
     * Takes the save time and revision from the cartridge's "DOCUMENT_PROPERTIES" map, copies the
     * cartridge file into the history directory, and appends an entry for that copy. The directory
     * must already exist for the copy to be created.
     */
    public void addHistory(Cartridge cartridge, String cartridgeFileName, String comment) throws IOException {
        Map documentProperties = (Map) cartridge.getProperty("DOCUMENT_PROPERTIES");
        Date saveDate = null;
        int revision = 0;
        if ( documentProperties != null ) {
            String lastSaved = (String) documentProperties.get("Last Save Time");
            String revisionStr = (String) documentProperties.get("Revision Number");
            try {
                if ( lastSaved != null ) {
                    saveDate = CartridgeHelper.TIME_FORMATTER.parse(lastSaved);
                }
                // A missing revision string makes parseInt throw NumberFormatException, and
                // revision then stays 0. saveDate has already been assigned by this point, so the
                // snapshot is still recorded. If the time fails to parse instead, this line is
                // skipped and revision also stays 0.
                revision = Integer.parseInt(revisionStr);
            } catch (ParseException e) {
                // Not fatal.
            } catch (NumberFormatException e) {
                // Not fatal.
            }
        }

        // A snapshot is taken only when a parsable "Last Save Time" exists. Without one, nothing
        // is copied and no entry is added.
        if ( saveDate != null ){
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'hh-mm-ss");
            String name = sdf.format(saveDate) + "@";
            // createTempFile inserts a unique part between the formatted time plus "@" and ".car".
            // Repeated saves with the same time therefore never overwrite each other. The entry
            // stores only the generated file's name.
            File tempCarFile = File.createTempFile(name, ".car", new File(getAbsoluteDirectoryName()));

            IOUtil.copyFile(cartridgeFileName, tempCarFile.getAbsolutePath());
            CartridgeHistory history = new CartridgeHistory(saveDate, tempCarFile.getName(), revision, comment);
            cartridgeHistories.add(history);
            
        }
        
    }

    public List getCartridgeHistories() {
        return cartridgeHistories;
    }

    /**
     * Entries are kept in the order they were added. getCartridgeHistories returns this live list
     * rather than a copy.
     */
    List cartridgeHistories = new ArrayList();
    private static final long serialVersionUID = 1L;
}
