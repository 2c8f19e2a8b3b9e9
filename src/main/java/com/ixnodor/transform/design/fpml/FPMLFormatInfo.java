/*
 * Format descriptor for FPML messages. On top of the XML format data, it carries the root element
 * name, the schema folder and file, a validations file and the type-substitution rules.
 * FPMLMessageFormatManager fills these fields when it reads library files. Its import reads them
 * back to locate the schema, configure the DTD options and decide which validations to load.
 */
package com.ixnodor.transform.design.fpml;

import com.ixnodor.transform.design.xml.TypeSubstitutions;
import com.ixnodor.transform.design.xml.XMLFormatInfo;
import com.ixnodor.transform.design.xml.XMLMessageFormat;

public class FPMLFormatInfo extends XMLFormatInfo {

    public static final String FPML_STANDARD = "FPML";
    
    /**
     * Root element name, parsed with NameInfo.valueOf at import; when it is null, a failed
     * non-interactive initialization falls back to the interactive XML message UI instead of
     * throwing.
     */
    String root;

    /**
     * Absolute schema folder; FPMLMessageCatalog treats null here as meaning the info must be
     * resolved before import.
     */
    String schemaFolder;
    /**
     * Schema file name relative to the schema folder, or to the cartridge directory that folder is
     * copied into.
     */
    String schemaFile;
    String validationsFile;
    private TypeSubstitutions typeSubstitutions;

    public FPMLFormatInfo(XMLMessageFormat messageFormat) {
        super(messageFormat);
        setStandard(FPML_STANDARD);
    }

    public FPMLFormatInfo(String formatName,
                          String version,
                          String detailedName,
                          String categoryName,
                          String description,
                          String group) {
        this(FPML_STANDARD, formatName, version, detailedName, categoryName,
             description, group);
    }

    public FPMLFormatInfo(String standard,
                          String formatName,
                          String version,
                          String detailedName,
                          String categoryName,
                          String description,
                          String group) {
        super(standard, formatName, version, detailedName, categoryName, description, group);
    }

    public String getRoot() {
        return root;
    }

    public void setRoot(String root) {
        this.root = root;
    }

    public String getSchemaFolder() {
        return schemaFolder;
    }

    public void setSchemaFolder(String schemaFolder) {
        this.schemaFolder = schemaFolder;
    }

    public String getSchemaFile() {
        return schemaFile;
    }

    public void setSchemaFile(String schemaFile) {
        this.schemaFile = schemaFile;
    }

    public void setTypeSubstitutions(TypeSubstitutions typeSubstitutions) {
        this.typeSubstitutions = typeSubstitutions;
    }
    
    public TypeSubstitutions getTypeSubstitutions() {
        return this.typeSubstitutions;
    }

    public String getValidationsFile() {
        return validationsFile;
    }

    public void setValidationsFile(String validationsFile) {
        this.validationsFile = validationsFile;
    }
    
}
