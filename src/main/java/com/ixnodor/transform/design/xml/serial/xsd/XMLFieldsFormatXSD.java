/*
 * Reads an XML Schema into an XMLFieldsFormat design element and then reshapes the result into
 * header, trailer and data formats. read converts the schema from its root element into the
 * element's data format, registers the xsi namespace and each schema file as entity references,
 * and then calls fixHeaderTrailerElements. That step searches the converted tree with findElement
 * for the header, trailer, body and record elements named in the DTD options and promotes their
 * section formats onto the element. The element being read is kept in a field for the duration of
 * read.
 */
package com.ixnodor.transform.design.xml.serial.xsd;

import com.sun.xml.xsom.XSElementDecl;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.MessageFormat;
import com.ixnodor.transform.design.input.xml.NameInfo;
import com.ixnodor.transform.design.input.xml.xsd.XSDParser;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.xsd.DesignElementXSD;
import com.ixnodor.transform.design.serial.xsd.SchemaDataFormatConverter;
import com.ixnodor.transform.design.xml.DTDOptions;
import com.ixnodor.transform.design.xml.EntityInfo;
import com.ixnodor.transform.design.xml.NamespaceInfo;
import com.ixnodor.transform.design.xml.TypeSubstitutionOption;
import com.ixnodor.transform.design.xml.XMLDataFieldSection;
import com.ixnodor.transform.design.xml.XMLDataFormat;
import com.ixnodor.transform.design.xml.XMLField;
import com.ixnodor.transform.design.xml.XMLFieldsFormat;

import java.util.List;

public class XMLFieldsFormatXSD extends DesignElementXSD {
    
    /**
     * Assigned at the start of read; the helper methods receive it as a parameter instead of
     * reading this field.
     */
    XMLFieldsFormat xmlFieldsFormat;
    
    public boolean isImportSupported() {
        return false;
    }

    public void read(IDesignElement elm, XSDParser parser, SerializationContext cxt) throws SerialException {
        xmlFieldsFormat = (XMLFieldsFormat) elm;        

        DTDOptions options = xmlFieldsFormat.getDTDOptions();
        NameInfo rootElementName = options.getRootElement();
        // The converter writes into the element's current data format, so the options must be
        // applied before visit runs.
        SchemaDataFormatConverter schemaDataFormatConverter = createSchemaDataFormatConverter(xmlFieldsFormat);                            
        schemaDataFormatConverter.setIgnoreFixedAttributes(options.isIgnoreFixedAttributes());
        schemaDataFormatConverter.setIgnoreFixedElements(options.isIgnoreFixedElements());
        // Substitution is on for every option except NEVER, and non-abstract types are substituted
        // only under ALWAYS.
        schemaDataFormatConverter.setSubstituteTypes(options.getTypeSubstitutions().getTypeSubstitutionOption() != TypeSubstitutionOption.NEVER);
        schemaDataFormatConverter.setSubstituteNonAbstractTypes(options.getTypeSubstitutions().getTypeSubstitutionOption() == TypeSubstitutionOption.ALWAYS);
        // If the schema has no matching root declaration, nothing is converted and the configured
        // root name is left unchanged.
        XSElementDecl rootElementDecl = parser.getRootElement(rootElementName);
        if (rootElementDecl != null) {
            schemaDataFormatConverter.visit(parser.getSchemaSet(), rootElementDecl);
            // The root name is replaced with the declared name and target namespace, so later
            // lookups compare against the schema's own naming.
            xmlFieldsFormat.getDTDOptions().setRootElement(new NameInfo(rootElementDecl.getName(), rootElementDecl.getTargetNamespace()));
        }

        xmlFieldsFormat.addNamespace(new NamespaceInfo("http://www.w3.org/2001/XMLSchema-instance", "xsi"));
        // The main schema is registered first, followed by each referenced file in the order the
        // parser reports them.
        xmlFieldsFormat.addEntityReference(new EntityInfo(options.getXSDName()));
        List refs = parser.getReferencedFiles();
        for(int i = 0; i < refs.size(); i++) {
            String fileName = (String) refs.get(i);
            xmlFieldsFormat.addEntityReference(new EntityInfo(fileName));
        }
        
        // Must run after conversion, because it searches the data format that visit has just
        // filled.
        fixHeaderTrailerElements(xmlFieldsFormat, cxt);
    }
    
    /**
     * Missing elements are reported through cxt.onError and the matching step is skipped, so a
     * partly reshaped format can result.
     */
    private void fixHeaderTrailerElements(XMLFieldsFormat xmlFieldsFormat, SerializationContext cxt) throws SerialException {
        XMLDataFormat df = (XMLDataFormat)xmlFieldsFormat.getDataFormat();
        DTDOptions dtdOptions = xmlFieldsFormat.getDTDOptions();
        NameInfo headerInfo = dtdOptions.getHeaderElement();
        if(headerInfo != null) {
            // The header element is looked up in the converted format; if it is missing, an error
            // is reported through the context.
            XMLDataFieldSection sec = findElement(headerInfo, df);
            if(sec == null) {
                cxt.onError("Error locating header element " + headerInfo + " in message");
            } else {
                // Removing the section from its parent keeps the header's fields out of the body
                // that remains in the data format.
                sec.getParentFormat().removeField(sec);
                
                DataFormat sectionFormat = sec.getSectionFormat();
                // Clearing the parent makes the promoted format a standalone top-level format
                // rather than a nested section.
                sectionFormat.setParentSection(null);
                sectionFormat.setName("Header");
                sectionFormat.setFormatType("HeaderFormat");
                xmlFieldsFormat.setHeaderFormat(sectionFormat);
            }
        }
        NameInfo trailerInfo = dtdOptions.getTrailerElement();
        if(trailerInfo != null) {
            // Like the header, a trailer element missing from the converted format is reported
            // through the context.
            XMLDataFieldSection sec = findElement(trailerInfo, df);
            if(sec == null) {
                cxt.onError("Error locating trailer element " + trailerInfo + " in message");
            } else {
                DataFormat sectionFormat = sec.getSectionFormat();
                sectionFormat.setParentSection(null);
                sectionFormat.setName("Trailer");
                sectionFormat.setFormatType("TrailerFormat");
                xmlFieldsFormat.setTrailerFormat(sectionFormat);
                
                sec.getParentFormat().removeField(sec);
            }
        }
        NameInfo bodyInfo = dtdOptions.getBodyElement();
        if(bodyInfo != null) {
            XMLDataFieldSection bodySec = findElement(bodyInfo, df);
            if(bodySec == null) {
                cxt.onError("Error locating body element " + bodyInfo + " in message");
            } else {
                NameInfo recordInfo = dtdOptions.getRecordElement();
                XMLDataFormat bodyFormat = (XMLDataFormat)bodySec.getSectionFormat();
                // The record is searched only inside the body's section, so a record element
                // elsewhere in the message is not found.
                XMLDataFieldSection recSec = findElement(recordInfo, bodyFormat);
                if(recSec == null) {
                    cxt.onError("Error locating record element " + recordInfo + " in the body element " + bodySec.getNameInfo());
                } else {
                    DataFormat sectionFormat = recSec.getSectionFormat();
                    sectionFormat.setParentSection(null);
                    sectionFormat.setName("Data");
                    xmlFieldsFormat.setDataFormat(sectionFormat);
                }
            }
        } else {
            NameInfo recordInfo = dtdOptions.getRecordElement();
            // When the record is the root itself, the whole converted format already is the data,
            // so no search is made; the root name must be non-null here.
            if(!dtdOptions.getRootElement().equals(recordInfo)) {
                XMLDataFieldSection recSec = findElement(recordInfo, df);
                if(recSec == null) {
                    cxt.onError("Error locating record element " + recordInfo + " in " + dtdOptions.getRootElement());
                } else {
                    DataFormat sectionFormat = recSec.getSectionFormat();
                    sectionFormat.setParentSection(null);
                    sectionFormat.setName("Data");
                    xmlFieldsFormat.setDataFormat(sectionFormat);
                }
            }
        }
        
        // Runs after the header, trailer and data formats have been replaced so validation
        // reflects the new layout; the message must be a MessageFormat.
        MessageFormat mes = (MessageFormat)xmlFieldsFormat.getMessage();
        mes.updateValidationFormats();
    }
    
    /**
     * Checks all direct section fields first and only then recurses depth-first into each section
     * in field order. For fields [A containing X, X], the top-level X is returned, not the one
     * nested in A. Returns null when no section at any depth has an equal NameInfo.
     */
    private XMLDataFieldSection findElement(NameInfo info, XMLDataFormat df) {
        for (int i = 0; i < df.getFieldCountAvailable(); i++) {
            XMLField field = (XMLField) df.getField(i);
            if(field instanceof XMLDataFieldSection) {
                if(field.getNameInfo().equals(info)) {
                    return (XMLDataFieldSection)field;
                }
            }
        }
        for (int i = 0; i < df.getFieldCountAvailable(); i++) {
            XMLField field = (XMLField) df.getField(i);
            if(field instanceof XMLDataFieldSection) {
                XMLDataFieldSection sec = (XMLDataFieldSection)field;
                XMLDataFieldSection toRet = findElement(info, (XMLDataFormat)sec.getSectionFormat());
                if(toRet != null) return toRet;
            }
        }
        return null;
    }
    
    /**
     * Overridable factory; the default converter targets the element and the data format it holds
     * at the time of the call.
     */
    protected SchemaDataFormatConverter createSchemaDataFormatConverter(IDesignElement elm) {
        XMLFieldsFormat xmlFieldsFormat = (XMLFieldsFormat) elm;
        return new XMLSchemaDataFormatConverter(xmlFieldsFormat, xmlFieldsFormat.getDataFormat());        
    }
}
