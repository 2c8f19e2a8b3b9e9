package com.ixnodor.transform.design;

/**
 * A Version object.
 */
class VersionDesignElement extends CatalogFolderDesignElement 
{
	/**
	 * Instantiates a new version object with the specified folder name 
	 * in the holding message catalog specified.
	 * 
	 * @param folderName Simple name of folder where it is stored.
	 * @param messageCatalog Holding message catalog
	 */
	public VersionDesignElement(String folderName, IMessageCatalog messageCatalog)
	{
		// All storage behaviour comes from the folder element; this type only marks version
		// folders.
		super(folderName, messageCatalog);
	}
}
