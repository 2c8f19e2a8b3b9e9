/*
 * Folder view over a message catalog whose children are built lazily. Formats are registered with
 * addFormat, and the first getChildCount on an empty folder turns each format into a message
 * through the catalog and adds it. assignParent does nothing until children exist, so calling it
 * before expansion has no effect.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.design.app.SerializationContextImpl;
import com.ixnodor.transform.design.serial.SerialException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Wrapper class to give a folder view of Catalog elements.
 * This has a pointer to the proper catalog so dependencies can be
 * checked with the catalog.
 */
class CatalogFolderDesignElement extends FolderDesignElement {

    List formats = new ArrayList();

    private IMessageCatalog messageCatalog;

    CatalogFolderDesignElement(String folderName, IMessageCatalog messageCatalog) {
        super(folderName);
        this.messageCatalog = messageCatalog;
    }

    public void addFormat(MessageFormatInfo format) {
        formats.add(format);
    }

    public List getFormats() {
        return formats;
    }

    public void assignParent() {
        // Assign parent only when children are elements have been created.
        if (super.getChildCount() != 0) {
            super.assignParent();
        }
    }

    /**
     * While the folder is empty every call runs prepare again; with no formats nothing is added
     * and the count stays zero.
     */
    public int getChildCount() {
        if (super.getChildCount() == 0) {
            prepare();
        }
        return super.getChildCount();
    }

    /**
     * Adds one element per format in list order without checking for existing children;
     * getChildCount calls it only while the folder is empty.
     */
    void prepare() {
        Iterator its = formats.iterator();
        while (its.hasNext()) {
            MessageFormatInfo format = (MessageFormatInfo) its.next();

            IDesignElement formatElm = createMessage(format);

            addElement(formatElm);
        }
    }

    public IMessageCatalog getMessageCatalog() {
        return messageCatalog;
    }

    public boolean shouldExpandOnDemand() {
        return true;
    }

    /**
     * A load failure is only printed, and the message is returned anyway; the cast requires the
     * catalog's messages to be IDesignElement.
     */
    IDesignElement createMessage(MessageFormatInfo formatInfo) {
        IMessage message = messageCatalog.createMessage(formatInfo);
        try {
            messageCatalog.loadMessage(message, formatInfo, new SerializationContextImpl(null, null, null));
        } catch (SerialException e) {
            e.printStackTrace();
        }
        return (IDesignElement) message;
    }

}
