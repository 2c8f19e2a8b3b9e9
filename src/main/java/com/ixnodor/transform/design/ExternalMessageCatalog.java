/*
 * Wraps an array of message catalogs as a read-only root tree node whose children are one
 * ExternalStandardCatalog per catalog, built eagerly in the constructor in the same index order.
 */
package com.ixnodor.transform.design;

/**
 * ExternalMessageCatalog elements are created when standard message information is loaded.
 * Currently this class simply contains a list of ExternalStandardCatalog objects.
 */
public class ExternalMessageCatalog extends DesignElement {

    private IMessageCatalog[] catalogs;
    
    private ExternalStandardCatalog[] standardCatalogs;

    public ExternalMessageCatalog(IMessageCatalog[] catalogs) {
        super("External Message Catalog");
        this.catalogs = catalogs;
        // A null array fails here; an empty array yields a node without children.
        this.standardCatalogs = new ExternalStandardCatalog[catalogs.length];
        for (int i = 0; i < standardCatalogs.length; i++) {
            standardCatalogs[i] = new ExternalStandardCatalog(catalogs[i]);
        }
        setReadWriteState(ReadWriteEnum.READ);
        assignParent();
    }

    @Override
    public IDesignElement getChild(int index) {
        // The index is not range-checked, so out-of-range values throw
        // ArrayIndexOutOfBoundsException.
        return standardCatalogs[index];
    }

    @Override
    public int getChildCount() {
        return standardCatalogs.length;
    }

    public void validate(ValidationMessageListener listener) {
        
    }
    
    public boolean isRoot(){
        return true;
    }
}
