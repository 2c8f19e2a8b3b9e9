/*
 * Records one saved snapshot of a cartridge: when it was saved, the snapshot file's name inside
 * its history directory, the revision number and a user comment.
 */
package com.ixnodor.transform.design.composer.localhistory;

import java.io.Serializable;
import java.util.Date;

public class CartridgeHistory implements Serializable {
    Date time;
    String relativeFileName;
    private int revision;
    String comment;

    public CartridgeHistory(Date time, String relativeFileName, int revision, String comment) {
        this.time = time;
        this.relativeFileName = relativeFileName;
        this.revision = revision;
        this.comment = comment;
    }

    public String toString() {
        // Produces "revision : time : file name", for example "3 : <time> : name.car". The comment
        // is not included.
        return "" + revision + " : " + time + " : " + relativeFileName;
    }

    private static final long serialVersionUID = 1L;
}
