package com.ixnodor.transform.design;

/**
 * The information used in generating documentation.
 */
public class DocPublisherInfo {
    /**
     * No destination until one is set. The generated document is opened by default.
     */
    String destinationDirectory = null;
    boolean openGeneratedDocument = true;
    
    public DocPublisherInfo() {
    }

    /**
     * @param destinationDirectory The destinationDirectory to set.
     */
    public void setDestinationDirectory(String destinationDirectory) {
        this.destinationDirectory = destinationDirectory;
    }

    /**
     * @return Returns the destinationDirectory.
     */
    public String getDestinationDirectory() {
        return destinationDirectory;
    }

    /**
     * @param openGeneratedDocument The openGeneratedDocument to set.
     */
    public void setOpenGeneratedDocument(boolean openGeneratedDocument) {
        this.openGeneratedDocument = openGeneratedDocument;
    }

    /**
     * @return Returns the openGeneratedDocument.
     */
    public boolean getOpenGeneratedDocument() {
        return openGeneratedDocument;
    }
}
