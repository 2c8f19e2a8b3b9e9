/*
 * Generates the Java source of an XML output writer class from an XML fields format design
 * element. generateCode works out the class name and file path, records the class name in the
 * design space, has generateCode0 write the file, then registers the source file and a jar
 * packaging command for its compiled class. generateCode0 writes the package and imports, picks
 * the base class by batch mode, and emits a constructor. It then writes the header, data and
 * trailer write methods and the message start and end methods, each built as a StringBuffer by the
 * helper methods. The start-message method is assembled from the XML declaration attributes, an
 * optional DOCTYPE, namespace prefix mappings, the root element and the schema location
 * attributes.
 */
package com.ixnodor.transform.design.xml.codegen.java;

import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.java.DesignElementCG;
import com.ixnodor.transform.design.codegen.java.FieldsFormatCG;
import com.ixnodor.transform.design.codegen.java.JavaCGHelper;
import com.ixnodor.transform.design.codegen.java.JavaPackagerContext;
import com.ixnodor.transform.design.input.xml.NameInfo;
import com.ixnodor.transform.design.xml.NamespaceInfo;
import com.ixnodor.transform.design.xml.XMLAttributeInfo;
import com.ixnodor.transform.design.xml.XMLDataFormat;
import com.ixnodor.transform.design.xml.XMLFieldsFormat;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.List;

/**
 * Code generator for the output writer class; all emitted code is plain text, so nothing is
 * checked for compilability here.
 */
public class XMLOutputWriterCG extends DesignElementCG {

	public XMLOutputWriterCG() {
	}

	/**
	 * The element must be an XMLFieldsFormat, or the cast throws ClassCastException; the method
	 * returns true whenever it completes.
	 */
	public boolean generateCode(IDesignElement elm, DesignSpace ds) throws java.io.IOException,CGException {
		XMLFieldsFormat fieldsFormat = (XMLFieldsFormat)elm;
		String ruleName = ds.getProperty("RULENAME");
		String prefix = FieldsFormatCG.getExternalMessageClassBaseName(ds);
		String className = prefix + "XMLOutputWriter";
		// Registers the generated name under the "OutputWriter" key of the design space, e.g.
		// prefix "Order" gives "OrderXMLOutputWriter".
		ds.setClassName("OutputWriter", className);
		String fileName = className+".java";
		fileName = JavaCGHelper.getFilePath(ds.getWorkingDirectory(),
		    ds.getPackageName(ruleName), fileName);
		generateCode0(fileName, className, ds.getPackageName(ruleName), fieldsFormat, ds);
		// The .java file is listed as generated, and a jar command is added for the matching
		// .class under the object directory, at the package-relative path.
		ds.getPackagerContext().addGeneratedFile(fileName);
		ds.getPackagerContext().addPackagingCommand(ruleName,
		    new JavaPackagerContext.JarPackagingCommand(ds.getObjectDirectory(), JavaCGHelper.getRelativePackagePath(ds.getPackageName(ruleName), className+".class")));
		return true;
	}

	/**
	 * Writes the whole class through one PrintWriter and closes it at the end; returns true on
	 * completion.
	 */
	boolean generateCode0(String fileName, String className, String pkage, XMLFieldsFormat fieldsFormat, DesignSpace ds) throws java.io.IOException,CGException {
		PrintWriter pw = createPrintWriter(fileName);

		pw.println(JavaCGHelper.getPackageDirective(pkage));
        StringBuffer imports = new StringBuffer();
        imports.append("import java.io.*;").append(lineSeparator);
        imports.append("import com.ixnodor.transform.runtime.*;").append(lineSeparator);
        imports.append("import com.ixnodor.transform.runtime.xmlrt.*;").append(lineSeparator);
        imports.append("import com.ixnodor.transform.runtime.xml.*;").append(lineSeparator);
        imports.append("import com.ixnodor.transform.util.xml.*;").append(lineSeparator);
        pw.println(imports);
        pw.println();

		// The batch base class is written fully qualified, while XMLSimpleOutputWriter relies on
		// the wildcard imports emitted above.
		String baseClass = (fieldsFormat.isBatchMode()) ? "com.ixnodor.transform.runtime.xmlrt.XMLBatchOutputWriter" : "XMLSimpleOutputWriter";
		pw.println("public class " + className + " extends " + baseClass + " {");

		pw.println("public " + className +"(AbstractServiceElement serviceElement) {");
		pw.println("super(serviceElement);");
		// The DTD option's boolean is concatenated as a literal, so the generated constructor
		// contains a hard-coded true or false.
		pw.println("super.setRemoveDefaultTypeInfo("+fieldsFormat.getDTDOptions().isRemoveDefaultTypeInfo()+");");
		pw.println("}");

		
		
		String nHeaderClassExact = ds.getPackageQualifiedClassName(fieldsFormat.getHeaderFormat());
		String nDataClassExact = ds.getPackageQualifiedClassName(fieldsFormat.getDataFormat());
		String nTrailerClassExact = ds.getPackageQualifiedClassName(fieldsFormat.getTrailerFormat());
		
		// When the root and record tags are equal, data records get a null tag, which per the
		// helper's note marks a root XMLDataFormat; e.g. root "orders" and record "orders" gives
		// null, while record "order" keeps "order".
		NameInfo dataTagToUse = (fieldsFormat.getRootTag().equals(fieldsFormat.getRecordTag())) ?  null : fieldsFormat.getRecordTag();
		
        // Header and trailer always use their own tags; only the data section takes the adjusted
        // tag.
        StringBuffer writeHeaderMethod = generateWriteMethod(fieldsFormat.getHeaderFormat(), "Header", nHeaderClassExact, fieldsFormat.getHeaderTag(), ds);
        StringBuffer writeDataMethod = generateWriteMethod(fieldsFormat.getDataFormat(), "Data", nDataClassExact, dataTagToUse, ds);
        StringBuffer writeTrailerMethod = generateWriteMethod(fieldsFormat.getTrailerFormat(), "Trailer", nTrailerClassExact, fieldsFormat.getTrailerTag(), ds);
        StringBuffer batchWriteMethods = generateBatchWriteMethods(fieldsFormat, ds);
        
        // Methods are emitted in the order header, data, trailer, then the message and body
        // methods.
        pw.println(writeHeaderMethod);
        pw.println(writeDataMethod);
        pw.println(writeTrailerMethod);
        pw.println(batchWriteMethods);
        
        pw.println();
		pw.println();
		pw.println("}");


		pw.flush();
		pw.close();
		return true;
	}

    /**
     * If tag is null, this will be a root XMLDataFormat.
     */
    StringBuffer generateWriteMethod(DataFormat dataFormat, String nDataSuffix, 
            String nDataClassExact, 
            NameInfo recordTag, 
            DesignSpace ds) throws CGException {
        // Emits a protected write<Suffix>0 method that forwards the object to the inherited
        // writeRecord, with the element QName expression from XMLParserCG; e.g. suffix "Trailer"
        // produces writeTrailer0. The data format is cast to XMLDataFormat.
        StringBuffer writeMethod = new StringBuffer();
        writeMethod.append("protected void write").append(nDataSuffix).append("0(DataObject obj, TransformContext cxt) throws TransformException {").append(lineSeparator);
        String qNameStr = XMLParserCG.generateQName(recordTag, (XMLDataFormat)dataFormat);
        writeMethod.append("writeRecord(obj, ").append(qNameStr).append(", cxt);").append(lineSeparator);
        writeMethod.append("}").append(lineSeparator);
        return writeMethod;
    }


    /**
     * Always emits writeStartMessage0 and writeEndMessage0; writeBodyStart0 and writeBodyEnd0 are
     * added only in batch mode.
     */
    StringBuffer generateBatchWriteMethods(XMLFieldsFormat fieldsFormat,DesignSpace ds) {
        NameInfo rootElementTag = fieldsFormat.getRootTag();
        NameInfo bodyTag = fieldsFormat.getBodyTag();
        
        StringBuffer writeMethod = new StringBuffer();
        writeMethod.append("protected void writeStartMessage0(ExternalObject root, String encoding) throws TransformException {").append(lineSeparator);
        
        // The generated code falls back to the format's declared encoding (default "UTF-8") only
        // when the runtime passes a null encoding.
        writeMethod.append("if(encoding == null) encoding = ").append(getQuotedString(getXMLEncoding(fieldsFormat),true)).append(";").append(lineSeparator);

        // The version comes from the format's XML attributes, defaulting to "1.0".
        writeMethod.append("writeXMLHeaderVersionEncoding(").append(getQuotedString(getXMLVersion(fieldsFormat),true)).append(", encoding").append(");").append(lineSeparator);


                // The cartridge dir is used to find the dtd file.
            if(!fieldsFormat.getDTDOptions().isUseSpecifiedXSD()) {
                // The DTD path is resolved using the cartridgedir property, but only its file name
                // is kept, e.g. "/cart/dtd/order.dtd" becomes "order.dtd".
                String dtdFileName = fieldsFormat.getDTD(ds.getProperty("cartridgedir"));
                dtdFileName = new File(dtdFileName).getName();
                // A DOCTYPE is written only when the specified-XSD option is off and the format
                // has a non-empty declaration template.
                String docTypeString = getDocTypeString(fieldsFormat, rootElementTag, dtdFileName);
                if(docTypeString != null) {
                    writeMethod.append("writeXMLDeclaration(").append(getQuotedString(docTypeString, true)).append(");").append(lineSeparator);
                }
            }
        String qNameStr = XMLParserCG.generateQName(rootElementTag, fieldsFormat);
        // Prefix mappings are emitted before startRootElement so they are declared before the root
        // element opens.
        mapNamespacePrefixes(fieldsFormat, writeMethod);
        
        writeMethod.append("startRootElement(root, ").append(qNameStr).append(");").append(lineSeparator);
        

      // Schema location attributes are written after the root starts, so they land on the root
      // element in the XML Schema instance namespace.
      String schemaLocation = fieldsFormat.getSchemaLocation();
      if (schemaLocation != null) {
      	String schemaQNameStr = XMLParserCG.generateQName(new NameInfo("schemaLocation", "http://www.w3.org/2001/XMLSchema-instance"), fieldsFormat);
      	writeMethod.append("writeAttribute(").append(schemaQNameStr).append(",").append(
      			getQuotedString(schemaLocation, true)).append(");").append(lineSeparator);
      }
      String noNSschemaLocation = fieldsFormat.getNoNamespaceSchemaLocation();
      if (noNSschemaLocation != null) {
      	String noNSQNameStr = XMLParserCG.generateQName(new NameInfo("noNamespaceSchemaLocation", "http://www.w3.org/2001/XMLSchema-instance"), fieldsFormat);
      	writeMethod.append("writeAttribute(").append(noNSQNameStr).append(",").append(
      			getQuotedString(noNSschemaLocation, true)).append(");").append(lineSeparator);
      }      
        
        
        writeMethod.append("}").append(lineSeparator);
      
        // The end-message method closes the root element opened by writeStartMessage0.
        writeMethod.append("protected void writeEndMessage0() throws TransformException {").append(lineSeparator);
        writeMethod.append("endElement();").append(lineSeparator);
        writeMethod.append("}").append(lineSeparator);
        
        if(fieldsFormat.isBatchMode()) {
            writeMethod.append("protected void writeBodyStart0()   {").append(lineSeparator);
            if(bodyTag != null) {
                String bodyQNameStr = XMLParserCG.generateQName(bodyTag, fieldsFormat);
                writeMethod.append("startElement(").append(bodyQNameStr).append(");").append(lineSeparator);
            }
            writeMethod.append("}").append(lineSeparator);

            writeMethod.append("protected void writeBodyEnd0()   {").append(lineSeparator);
            // endElement is emitted only when a body tag exists, matching the conditional
            // startElement above, so the body element stays balanced.
            if(bodyTag != null) {
                    writeMethod.append("endElement();").append(lineSeparator);
            }
            writeMethod.append("}").append(lineSeparator);
        }

        return writeMethod;
    }
    
    /**
     * May add an "xsi" namespace to the fields format itself when a schema location is set and no
     * XML Schema instance namespace is declared, which changes the format object.
     */
    private void mapNamespacePrefixes(XMLFieldsFormat fieldsFormat, StringBuffer writeMethod) {
    	List namespaces = fieldsFormat.getNamespaces();
    	NamespaceInfo xsiNamespaceInfo = fieldsFormat.getNamespace("http://www.w3.org/2001/XMLSchema-instance");
        if (xsiNamespaceInfo == null &&
        		(fieldsFormat.getSchemaLocation() != null || fieldsFormat.getNoNamespaceSchemaLocation() !=null)) {
        	fieldsFormat.addNamespace(new NamespaceInfo("http://www.w3.org/2001/XMLSchema-instance", "xsi"));
        }
        
        for (int i = 0; i < namespaces.size(); i++) {
            NamespaceInfo namespaceInfo = (NamespaceInfo) namespaces.get(i);
            String prefix = namespaceInfo.getPrefix();
            // Namespaces with a null or empty prefix produce no generated call.
            if (prefix != null && prefix.length() > 0) {
                // The reserved prefix "targetnamespace" is emitted as the empty prefix, i.e. the
                // default namespace.
                if ("targetnamespace".equals(prefix)) {
                    prefix = "";
                }
                String mappingMethod;
                // Namespaces flagged for the root get startPrefixMapping; the others only register
                // a preferred prefix through addPreferredPrefix.
                if (namespaceInfo.isSpecifyAtRoot()) {
                    mappingMethod = "startPrefixMapping";
                } else {
                    mappingMethod = "addPreferredPrefix";
                }
                writeMethod.append(mappingMethod).append("(").append(getQuotedString(prefix, true))
                    .append(", ").append(getQuotedString(namespaceInfo.getNamespace(), true)).append(");").
                    append(lineSeparator);
            } else {
                namespaceInfo.isSpecifyAtRoot();
            }
        }        	
    }
    
    /**
     * Returns null for a missing or empty template; otherwise MessageFormat fills {0} with the
     * root name and {1} with the DTD name, e.g. "<!DOCTYPE {0} SYSTEM \"{1}\">" with "order" and
     * "order.dtd" gives <!DOCTYPE order SYSTEM "order.dtd">. MessageFormat treats single quotes in
     * the template as escapes.
     */
    String getDocTypeString(XMLFieldsFormat xmlFieldsFormat,
        NameInfo rootElementTag, String dtdName) {
        String docDecl = xmlFieldsFormat.getDocTypeDeclaration();
        if(docDecl != null && docDecl.length() > 0 ) {
            return MessageFormat.format(docDecl, new String[]{rootElementTag.getName(), dtdName});
        }
        return null;
    }
    
    /**
     * Builds a complete <?xml ...?> processing instruction from every XML attribute in list order,
     * each value passed through getQuotedString.
     */
    String getXMLVer(XMLFieldsFormat xmlFieldsFormat) {
        StringBuffer toRet = new StringBuffer();
        toRet.append("<?xml");
        List attList = xmlFieldsFormat.getXMLAttributes();
        for (int i = 0; i < attList.size(); i++) {
            XMLAttributeInfo attributeInfo = (XMLAttributeInfo) attList.get(i);
            toRet.append(' ');
            toRet.append(attributeInfo.getName());
            toRet.append('=');
            toRet.append(getQuotedString(attributeInfo.getValue(), true));
        }
        toRet.append("?>");
        return toRet.toString();        
    }

    String getXMLVersion(XMLFieldsFormat xmlFieldsFormat) {
        return getXMLAttribute(xmlFieldsFormat, "version", "1.0");
    }
    
    String getXMLEncoding(XMLFieldsFormat xmlFieldsFormat) {
        return getXMLAttribute(xmlFieldsFormat, "encoding", "UTF-8");
    }
    
    /**
     * Exact, case-sensitive name match; the first matching attribute wins, and the default is
     * returned when none matches or the list is empty.
     */
    private String getXMLAttribute(XMLFieldsFormat xmlFieldsFormat, String name, String defaultValue) {
        List attList = xmlFieldsFormat.getXMLAttributes();
        for (int i = 0; i < attList.size(); i++) {
            XMLAttributeInfo attributeInfo = (XMLAttributeInfo) attList.get(i);
            if (attributeInfo.getName().equals(name)) {
                return attributeInfo.getValue();
            }
        }
        return defaultValue;
    }
}
