package com.ixnodor.transform.design;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds intellectual property (IP) ownership entries, each with an owner, an id and a signature.
 */
public class IPManager implements Serializable {

    /**
     *  Records an IP entry for the specified owner, ID and signature.
     */
    public void addIP(String owner, String id, byte[] signature) {
        // Entries are appended in call order with no duplicate check. The signature array is
        // stored as passed.
        ipInfos.add(new IPManager.IPInfo(owner, id, signature) );
    }

    public boolean hasIP() {
        if (ipInfos.size() > 0)
            return true;
        return false;
    }

    /**
     * Returns the internal list, so changes made by the caller change this manager.
     */
    public List getIpInfos() {
        return ipInfos;
    }

    public static class IPInfo implements Serializable {

        String ownerURL;
        String owner;
        String id;
        byte[] signature;

        IPInfo(String owner, String id, byte[] signature)
        {
            this.owner = owner;
            this.id = id;
            this.signature = signature;
        }

        public String getOwner() {
        return owner;
        }

        public String getId() {
        return id;
        }

        public byte[] getSignature() {
            return signature;
        }

       }


    /**
     * Serialized together with the manager, so every entry must be Serializable, as IPInfo is.
     */
    List ipInfos = new ArrayList();


}
