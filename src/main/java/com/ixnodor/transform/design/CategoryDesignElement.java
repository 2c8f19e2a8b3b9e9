/*
 * A catalog folder that adds nothing beyond its own type.
 */
package com.ixnodor.transform.design;

class CategoryDesignElement extends CatalogFolderDesignElement {
    public CategoryDesignElement(String folderName, IMessageCatalog messageCatalog) {
        super(folderName, messageCatalog);
    }
}
