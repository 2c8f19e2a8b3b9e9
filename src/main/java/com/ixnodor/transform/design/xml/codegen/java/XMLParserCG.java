/*
 * Generates the Java source of an XML input parser class for one XML fields format, writes it
 * under the package directory and registers it for jar packaging. generateCode names the class,
 * has generateCode0 write the file, then copies each entity reference file into the package
 * directory, plus the DTD when no XSD is specified. generateCode0 writes imports, a class
 * extending the batch or plain runtime parser, and a constructor that replays the design's DTD
 * options as setter calls. The generateQName overloads and addObjectInfo build the source-text
 * arguments of those calls.
 */
package com.ixnodor.transform.design.xml.codegen.java;

import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.FieldsFormat;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.java.DesignElementCG;
import com.ixnodor.transform.design.codegen.java.FieldsFormatCG;
import com.ixnodor.transform.design.codegen.java.JavaCGHelper;
import com.ixnodor.transform.design.codegen.java.JavaPackagerContext;
import com.ixnodor.transform.design.codegen.java.ParserCG;
import com.ixnodor.transform.design.input.xml.NameInfo;
import com.ixnodor.transform.design.xml.DTDOptions;
import com.ixnodor.transform.design.xml.EntityInfo;
import com.ixnodor.transform.design.xml.XMLDataField;
import com.ixnodor.transform.design.xml.XMLDataFormat;
import com.ixnodor.transform.design.xml.XMLFieldsFormat;
import com.ixnodor.transform.util.IOUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

public class XMLParserCG extends ParserCG
{
	/**
	 * Passed with both runtime namespaces that generateCode0 registers through addImportNamespace.
	 */
	private static final String XML_VERSION = "5.2.1";

    /**
     * Appends a chained ".setQNameShared(name, namespace)" fragment built from the root tag; the
     * cast means only an XMLFieldsFormat may be passed.
     */
    protected void addSharedXMLQName(FieldsFormat fieldsFormat, StringBuffer codeBuffer, DesignSpace ds)
    {
        XMLFieldsFormat xmlFieldsFormat = (XMLFieldsFormat) fieldsFormat;
        NameInfo nameInfo = xmlFieldsFormat.getRootTag();
        codeBuffer.append(".setQNameShared(").append(DesignElementCG.getQuotedString(nameInfo.getName(), true))
                  .append(", ").append(DesignElementCG.getQuotedStringWithNull(NameInfo.getNamespace(nameInfo), true))
									.append(")");
    }

	/**
	 * Runs in order: name the class, write its source, record the file and its compiled .class for
	 * packaging, then copy entity and DTD resources. Any missing resource file aborts with
	 * CGException after the source is already written.
	 */
	public boolean generateCode(IDesignElement elm, DesignSpace ds) throws IOException, CGException 
	{
		String ruleName = ds.getProperty("RULENAME");
		String prefix = FieldsFormatCG.getExternalMessageClassBaseName(ds);
		XMLFieldsFormat fieldsFormat = (XMLFieldsFormat) elm;
		// With prefix "Order" the class becomes OrderXMLInputParser; String.valueOf turns a null
		// prefix into the text "null".
		String className = new StringBuffer(String.valueOf(prefix)).append("XMLInputParser").toString();
		// Records the chosen name in the design space under the key "InputParser".
		ds.setClassName("InputParser", className);
		String nConvFileName = className + ".java";
		String workingDir = ds.getWorkingDirectory();
		String packageName = ds.getPackageName(ruleName);
		nConvFileName = JavaCGHelper.getFilePath(workingDir,packageName, nConvFileName);
		
		generateCode0(nConvFileName, className, packageName, prefix, fieldsFormat, ds);
		ds.getPackagerContext().addGeneratedFile(nConvFileName);
		// The .class path is resolved against the object directory, whereas copied resources are
		// packaged from the working directory.
		ds.getPackagerContext().addPackagingCommand(ruleName, new
				JavaPackagerContext.JarPackagingCommand(ds.getObjectDirectory(), 
						JavaCGHelper.getRelativePackagePath(packageName, new StringBuffer(className).append(".class").toString()) ));
		
		String cartDir = ds.getProperty("cartridgedir");
		// Each entity location is resolved against the cartridge directory before it is copied.
		List entityReferences = fieldsFormat.getEntityReferences();
		for(int i=0; i< entityReferences.size(); i++)
		{
			EntityInfo entityInfo = (EntityInfo) entityReferences.get(i);
			String entityFileName = XMLFieldsFormat.getEntityFileName(entityInfo.getLocation(), cartDir);
			addEntityResource(entityFileName, ruleName, workingDir, packageName, ds);
		}
		// The same condition guards setSpecifiedDTD in the generated constructor, so the DTD is
		// packaged only when the parser is told to use it.
		if(!fieldsFormat.getDTDOptions().isUseSpecifiedXSD())
		{
			String dtdFileName = fieldsFormat.getDTD(cartDir);
			String entityFileName = XMLFieldsFormat.getEntityFileName(dtdFileName, cartDir);
			addEntityResource(entityFileName, ruleName, workingDir, packageName, ds);
		}
		return true;
		
	}
	/**
	 * Canonicalizes the path, requires the file to exist, copies it into the package directory
	 * under its simple name, and adds a jar command for that name relative to the working
	 * directory.
	 */
	private void addEntityResource(String entityFileName, String ruleName, String workingDir, String packageName, 
			DesignSpace ds) throws CGException
	{
		entityFileName = IOUtil.canonicalize(entityFileName); 
		if(!new File(entityFileName).exists() )
			throw new CGException(new StringBuffer("[XML]").append(ruleName).append(":")
			.append("The entity reference file ").append(entityFileName).append(" does not exist").toString());
		
		String simpleName = new File(entityFileName).getName();
		String destEntityFileName = JavaCGHelper.getFilePath(workingDir, packageName, simpleName);
		IOUtil.copyFile(entityFileName, destEntityFileName);
		ds.getPackagerContext().addPackagingCommand(ruleName, new
				JavaPackagerContext.JarPackagingCommand(ds.getWorkingDirectory(), 
						JavaCGHelper.getRelativePackagePath(packageName,simpleName))); 
	}
	/**
	 * Writes the complete parser source to fileName. The constructor body is collected in a buffer
	 * and printed only once all option setters are appended, and the create-object method follows
	 * it.
	 */
	boolean generateCode0(String fileName, String className, String packageName, 
			                  String prefix, XMLFieldsFormat fieldsFormat, DesignSpace ds) 
	throws IOException, CGException 
	{
		// These qualified names become Class literals in the header, data and trailer info calls.
		String nHeaderClassExact = ds.getPackageQualifiedClassName(fieldsFormat.getHeaderFormat());
		String nDataClassExact = ds.getPackageQualifiedClassName(fieldsFormat.getDataFormat());
		String nTrailerClassExact = ds.getPackageQualifiedClassName(fieldsFormat.getTrailerFormat());
		DTDOptions dtdOptions = fieldsFormat.getDTDOptions();
		NameInfo rootTag = dtdOptions.getRootElement();
		NameInfo bodyTag = dtdOptions.getBodyElement();
		NameInfo headerTag = dtdOptions.getHeaderElement();
		NameInfo dataTag = dtdOptions.getRecordElement();
		NameInfo trailerTag = dtdOptions.getTrailerElement();
        
		PrintWriter pw = createPrintWriter(fileName);
		pw.println(JavaCGHelper.getPackageDirective(packageName));
		StringBuffer imports = new StringBuffer();
		imports.append("import java.io.*;").append(lineSeparator);
		imports.append("import com.ixnodor.transform.runtime.*;").append(lineSeparator);
		imports.append("import com.ixnodor.transform.runtime.xmlrt.*;").append(lineSeparator);
		imports.append("import com.ixnodor.transform.runtime.xml.*;").append(lineSeparator);
		imports.append("import com.ixnodor.transform.util.xml.*;").append(lineSeparator);
		imports.append("import java.util.*;").append(lineSeparator);
		// Registered with the design space in addition to the textual imports written below.
		addImportNamespace(null, "com.ixnodor.transform.runtime.xmlrt", XML_VERSION, ds);
		addImportNamespace(null, "com.ixnodor.transform.util.xml", XML_VERSION, ds);        
		pw.println(imports);
		pw.println();
		// Batch mode selects XMLBatchInputParser as superclass; otherwise XMLInputParser.
		String baseClassName = fieldsFormat.isBatchMode() ? "com.ixnodor.transform.runtime.xmlrt.XMLBatchInputParser":
            "com.ixnodor.transform.runtime.xmlrt.XMLInputParser";
		pw.println(new StringBuffer("public class ").append(className).append(" extends ")
				.append(baseClassName).append(" {").toString());
		
		
		// Stays null when an XSD is specified; it is only read under the opposite condition.
		String dtdName = null;
		StringBuffer cons = new StringBuffer();
		cons.append("public " ).append(className).append("(AbstractServiceElement serviceElement) {").append(lineSeparator);
		cons.append("super(serviceElement);").append(lineSeparator);
		
		if(!dtdOptions.isUseSpecifiedXSD())
		{
			String dtdFileName = fieldsFormat.getDTD(ds.getProperty("cartridgedir"));
			File file = IOUtil.canonicalize(new File(dtdFileName));
			// Only the file name reaches the generated code, not the cartridge path.
			dtdName = file.getName();
		}
		// Validation, schema validation, namespace awareness and top-level ignoring emit a setter
		// only when they differ from one value; external entities always emit an explicit true or
		// false.
		if(dtdOptions.isValidate())
			cons.append("setValidate(true);").append(lineSeparator);;
		if(dtdOptions.isValidateWithSchema())
			cons.append("setSchemaValidation(true);").append(lineSeparator);;
		if(!dtdOptions.isNamespaceAware())
			cons.append("setNamespaceAware(false);").append(lineSeparator);;      
		if(dtdOptions.isIgnoreUnrecognizedTopLevelElement())
			cons.append("setIgnoreUnrecognizedTopLevelElement(true);").append(lineSeparator);
		if(dtdOptions.isEnableExternalEntities())
			cons.append("setEnableExternalEntities(true);").append(lineSeparator);
		else
			cons.append("setEnableExternalEntities(false);").append(lineSeparator);
		// Each info call gets three arguments: the tag's QName expression, the optional flag and
		// the format's Class literal.
		cons.append("setHeaderInfo(").append(addObjectInfo(headerTag, dtdOptions.isHeaderOptional(), 
				nHeaderClassExact)).append(");").append(lineSeparator);
		cons.append("setDataInfo(").append(addObjectInfo(dataTag, dtdOptions.isRecordOptional(), 
				nDataClassExact)).append(");").append(lineSeparator);
		cons.append("setTrailerInfo(").append(addObjectInfo(trailerTag, dtdOptions.isTrailerOptional(),
				nTrailerClassExact)).append(");").append(lineSeparator);                                                         
		
		// A null root tag produces the literal null as argument.
		String rootQNameStr = generateQName(rootTag);
		cons.append("setRootElementName(").append(rootQNameStr).append(");").append(lineSeparator);
		// The body tag is optional, so its setter is left out entirely rather than passed null.
		if(bodyTag != null)
		{
			String bodyQNameStr = generateQName(bodyTag);
			cons.append("setBodyTag(").append(bodyQNameStr).append(");").append(lineSeparator);
		}
		if(!dtdOptions.isUseSpecifiedXSD())
			cons.append("setSpecifiedDTD(").append(getQuotedString(dtdName, true)).append(");").append(lineSeparator);
		if(dtdOptions.isUseSpecifiedXSD())
		{
			String schemaFileName = dtdOptions.getSchemaFileName();
			String schemaName = new File(schemaFileName).getName();
		}

		cons.append("}").append(lineSeparator);
		
		pw.println(cons);
		
		// Written after the constructor so the class's closing brace follows both members.
		generateCreateObjectMethod(fieldsFormat, pw, ds);
		pw.println();
		pw.println("}");
		// Flushing before close makes sure the buffered source reaches the file.
		pw.flush();
		pw.close();

		return true;
	}
	/**
	 * For a header tag, optional true and class p.Hdr, this yields the QName expression followed
	 * by ", true, p.Hdr.class".
	 */
	private String addObjectInfo(NameInfo nameInfo,  boolean optional, String classExact)
	{
		StringBuffer parseMethod = new StringBuffer();
		String qNameStr = generateQName(nameInfo);
		parseMethod.append(qNameStr).append(", ").append(optional).append(", ").append(classExact).append(".class");
		return parseMethod.toString();
	}
	/**
	 * Finds the fields format as the parent of the reference's root format, then uses the
	 * prefix-aware overload.
	 */
	static String generateQName(NameInfo recordTag, XMLDataFormat reference)
	{
		return generateQName(recordTag, (XMLFieldsFormat) reference.getRootFormat().getParent());
	}
    
	/**
	 * Emits a two-argument QName of namespace and local name; a null NameInfo gives the text
	 * "null".
	 */
	static String generateQName(NameInfo nameInfo)
	{
		if(nameInfo == null)
			return "null";
		return new StringBuffer("new QName(").append(getQuotedStringWithNull(NameInfo.getNamespace(nameInfo), true))
              .append(", ").append(getQuotedStringWithNull(NameInfo.getName(nameInfo), true))                 								
              .append(")").toString();
	}
    
	/**
	 * Adds the namespace prefix as a third argument; a null reference gives a null prefix instead
	 * of a lookup.
	 */
	static String generateQName(NameInfo nameInfo, XMLFieldsFormat reference)
	{
		if(nameInfo == null)
			return "null";
		String prefix =  reference == null? null: getNamespacePrefix(reference, nameInfo);  
		return new StringBuffer("new QName(").append(getQuotedStringWithNull(NameInfo.getNamespace(nameInfo), true))
              .append(", ").append(getQuotedStringWithNull(NameInfo.getName(nameInfo), true))                  
              .append(", ").append(getQuotedStringWithNull(prefix, true))
              .append(")").toString();
	}    
	/**
	 * Reaches the owning fields format through the field's root format and looks up the prefix of
	 * the field's own name.
	 */
	private static String getNamespacePrefix(XMLDataField fld)
	{
		XMLFieldsFormat xmlFieldsFormat = (XMLFieldsFormat) fld.getRootFormat().getParent();
		return getNamespacePrefix(xmlFieldsFormat, fld.getNameInfo());
	}
	/**
	 * Same walk up from a data format, with the name supplied by the caller.
	 */
	private static String getNamespacePrefix(DataFormat df, NameInfo nameInfo)
	{
		XMLFieldsFormat xmlFieldsFormat = (XMLFieldsFormat) df.getRootFormat().getParent();
		return getNamespacePrefix(xmlFieldsFormat, nameInfo);
	}
	/**
	 * A null NameInfo returns null before the format's prefix table is consulted.
	 */
	private static String getNamespacePrefix(XMLFieldsFormat xmlFieldsFormat, NameInfo nameInfo)
	{
		if(nameInfo == null)
			return null;
		String namespacePrefix = xmlFieldsFormat.getNamespacePrefix(nameInfo.getNamespace());
		// the target namespace maps to the default (empty) prefix
		if(namespacePrefix != null && namespacePrefix.equals("targetnamespace"))
			namespacePrefix = "";
		return namespacePrefix;
	}
}
