/*
 * Shared string constants naming the file header, trailer, record and body elements and the batch
 * and message roots.
 */
package com.ixnodor.transform.design.xml.ui;

public class XMLWizardConstants
{
    public static final String HEADER_NAME = "FileHeader";
    public static final String TRAILER_NAME = "FileTrailer";
    public static final String BATCH_ROOT_NAME = "Batch";
    public static final String MESSAGE_ROOT_NAME = "Message";

    public static final String RECORD_NAME = "FileRecord";
    public static final String BODY_NAME = "FileBody";
}
