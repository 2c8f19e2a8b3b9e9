/*
 * Serializes a list of DiffMessage records into one XML document with a CartridgeDifferences root
 * and one Diff element per record. writeDiffs opens the file and builds the whole body in a
 * StringBuffer with the startTag, endTag and tagValue helpers inherited from DesignElementXML,
 * calling writeDiff for each record. It then prints the XML declaration followed by that body.
 * getQualifiedElementName turns a design element into a dotted path for the node tags.
 */
package com.ixnodor.transform.design.utils;

import com.ixnodor.transform.design.DiffMessage;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.serial.xml.DesignElementXML;
import com.ixnodor.transform.util.IOUtil;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.List;

/**
    This takes care of writing out the difference records to an XML file.
*/

public class DiffWriter extends DesignElementXML{

    private static final String ROOT_TAG = "CartridgeDifferences";            // NOI18N
    private static final String DIFF_TAG = "Diff";                            // NOI18N
    private static final String TYPE_TAG = "Type";                            // NOI18N
    private static final String PROPERTY_TAG = "Property";                    // NOI18N
    private static final String ORIGINAL_LOCATION_TAG = "OriginalLocation";   // NOI18N
    private static final String MODIFIED_LOCATION_TAG = "ModifiedLocation";   // NOI18N
    private static final String ORIGINAL_VALUE_TAG = "OriginalValue";         // NOI18N
    private static final String MODIFIED_VALUE_TAG = "ModifiedValue";         // NOI18N
    private static final String ORIGINAL_NODE_TAG  = "OriginalNode";          // NOI18N
    private static final String MODIFIED_NODE_TAG  = "ModifiedNode";          // NOI18N
    private static final String lineSeparator = IOUtil.LINE_SEPARATOR;

    /**
     * Returns the same root name that writeDiffs opens and closes.
     */
    public String getRootTag() {
        return ROOT_TAG;
    }

    /**
        Writes out the XML for the list of differences
    */
    public void writeDiffs(List diffList, String diffFileName) throws IOException {
        OutputStream os = null;

        try {
            try {

                // The body is collected in memory and printed in one call after the declaration,
                // so only the declaration reaches the file before every record has been formatted.
                // PrintWriter reports no IOException, so the inner catch mostly sees the file
                // failing to open; its message is rewrapped with an "I/O error" prefix.
                os = new BufferedOutputStream(new FileOutputStream(diffFileName));
                StringBuffer data = new StringBuffer();
                PrintWriter pw;
                data.append(startTag(ROOT_TAG));

                pw = new PrintWriter(os);
                pw.println("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");

                for (int i = 0; i < diffList.size(); i++){
                    writeDiff((DiffMessage)diffList.get(i), data);
                }

                data.append(endTag(ROOT_TAG));
                pw.println(data);
                pw.flush();
            } catch(IOException e){
                throw new IOException("I/O error " + e.getMessage());
            }
        } finally {

            // os stays null when FileOutputStream fails, so close is attempted only on a stream
            // that was opened. Closing also flushes the buffered stream beneath the PrintWriter.
            if (os != null){
                try{
                    os.close();
                } catch (IOException e){
                    throw new IOException("I/O error " + e.getMessage())  ;
                }
            }
        }

    }

    /**
     * Children are appended in a fixed order: Type and Property, then both node paths, then each
     * value and location only when it is non-null, so a Diff element may lack some of them.
     */
    public void writeDiff(DiffMessage updates, StringBuffer data) {
        data.append(startTag(DIFF_TAG));
        data.append(tagValue(TYPE_TAG, updates.getDiffType().toString()));
        data.append(tagValue(PROPERTY_TAG, updates.getProperty()));

        data.append(tagValue(ORIGINAL_NODE_TAG, getQualifiedElementName(updates.getDesignElement1())));
        data.append(tagValue(MODIFIED_NODE_TAG, getQualifiedElementName(updates.getDesignElement2())));

        Object orgValue = updates.getDiffValue1();
        Object modValue = updates.getDiffValue2();

        if(orgValue != null)
            data.append(tagValue(ORIGINAL_VALUE_TAG, orgValue.toString()));

        if (modValue != null)
            data.append(tagValue(MODIFIED_VALUE_TAG, modValue.toString()));

        Object orgLocation = updates.getLocation1();
        Object modLocation = updates.getLocation2();
        if (orgLocation != null)
            data.append(tagValue(ORIGINAL_LOCATION_TAG, orgLocation.toString()));

        if (modLocation != null)
            data.append(tagValue(MODIFIED_LOCATION_TAG, modLocation.toString()));

        data.append(endTag(DIFF_TAG));

    }

    /**
        Gets the qualified element name.
    */
    public static String getQualifiedElementName(IDesignElement elem){
        // Walks from the element up through its parents, prepending each name: an element F under
        // R under C gives C.R.F. A null element returns null.
        String qualifiedName = null;
        while(elem != null){
            qualifiedName = elem.getName() + ((qualifiedName == null) ? "" : ("." + qualifiedName));
            elem = elem.getParent();
        }

        return qualifiedName;
    }

}
