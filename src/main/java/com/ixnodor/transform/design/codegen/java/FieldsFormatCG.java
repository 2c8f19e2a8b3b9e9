/*
 * Generates Java source for a fields-format message: a header, record-data and trailer class, plus
 * an external-object class that holds one instance of each. Class names share a prefix built from
 * the BUSINESSTRANSACTION and RULENAME properties. prepareDataTypes assigns those class names in
 * the design space, and generateCode then writes the files under the same prefix. Each written
 * file is recorded in the packager context, together with jar packaging commands for the compiled
 * classes. When generateMeta is set, the three data classes get a "Meta" suffix and are written as
 * meta classes, while the external-object class keeps its name.
 */
package com.ixnodor.transform.design.codegen.java;

import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.FieldsFormat;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.NormalizedFormat;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.java.wrapper.FieldsFormatBeanCG;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class FieldsFormatCG extends DataFormatCG {
	public static final String FIELDS_STRING = "Fields";
	private static final String HEADER_CLASS = "Header";
	private static final String DATA_CLASS = "RecordData";
	private static final String TRAILER_CLASS = "Trailer";
	private static final String EXTERNAL_OBJECT__CLASS = "ExternalObject";
	/**
	 * Read by prepareDataTypes and generateCode0, so it has to be set through generateMetaClass
	 * before either is called for the names to match.
	 */
	boolean generateMeta = false;
	private boolean generateBeanWrapper = true;

	public void generateMetaClass(boolean generate) {
		generateMeta = generate;
	}
	@Override
	public boolean shouldGenerateMetaClass() {
		return generateMeta;
	}
	@Override
	public void prepareDataTypes(IDesignElement elm, DesignSpace ds)
			throws CGException {
		FieldsFormat fieldsFormat = (FieldsFormat)elm;
		String prefix = getExternalMessageClassBaseName(ds);
		String ruleName = ds.getProperty("RULENAME");
		String packageName = ds.getPackageName(ruleName);		
		// The suffix has to match the one generateCode0 appends, otherwise the names registered
		// here would differ from the classes written.
		String suffix = "";
		if(generateMeta) {
			suffix += "Meta";
		}
		
		// The external-object name is set on the normalized format, not on the header, data or
		// trailer formats, and never gets the Meta suffix.
		prepareDataTypesForExternalMessage(prefix+EXTERNAL_OBJECT__CLASS, elm, ds);
		
		super.prepareDataTypes0(fieldsFormat.getHeaderFormat(), prefix+HEADER_CLASS + suffix, packageName, ds);
		super.prepareDataTypes0(fieldsFormat.getDataFormat(), prefix+DATA_CLASS + suffix, packageName, ds);
		super.prepareDataTypes0(fieldsFormat.getTrailerFormat(), prefix+TRAILER_CLASS + suffix, packageName, ds);
	}

	/**
	 * Concatenates the two properties and passes the result through toFieldName; every class this
	 * generator names or writes starts with this prefix.
	 */
	public static String getExternalMessageClassBaseName(DesignSpace ds) {
		String prefix = ds.getProperty("BUSINESSTRANSACTION") + ds.getProperty("RULENAME");
		prefix = ds.toFieldName(prefix);
		return prefix;
	}
	public void prepareDataTypesForExternalMessage(String extClassName,	IDesignElement elm, DesignSpace ds) throws CGException {
		FieldsFormat ff = (FieldsFormat)elm;
		NormalizedFormat nf = ff.getNormalizedFormat();
		String ruleName = ds.getProperty("RULENAME");
		String packageName = ds.getPackageName(ruleName);		
		setClassName(nf, new QualifiedName(null, extClassName), packageName, ds);
	}
	
	@Override
	public boolean generateCode(IDesignElement elm, DesignSpace ds)
			throws IOException, CGException {
		FieldsFormat fieldsFormat = (FieldsFormat)elm;
		String prefix = getExternalMessageClassBaseName(ds);
		// Plain class names are passed here; generateCode0 adds the Meta suffix itself when
		// needed.
		generateCode0(prefix+HEADER_CLASS, "AbstractDataObject", fieldsFormat.getHeaderFormat(), ds);		
		generateCode0(prefix+DATA_CLASS, "AbstractDataObject", fieldsFormat.getDataFormat(), ds);		
		generateCode0(prefix+TRAILER_CLASS, "AbstractDataObject", fieldsFormat.getTrailerFormat(), ds);		
		// The external object is written after the three data classes, under the same package and
		// prefix.
		generateExternalObject(prefix+EXTERNAL_OBJECT__CLASS, fieldsFormat, ds);
		// When WLEVS is enabled, bean wrappers are generated for the same fields format in
		// addition to the classes above.
		if(DesignElementCG.isWLEVSEnabled(ds)) {
			FieldsFormatBeanCG fieldsFormatBeanCG = new FieldsFormatBeanCG();
			fieldsFormatBeanCG.generateCode(fieldsFormat, ds);
		}
		return true;
	}
	
	/**
	 * Writes a class extending ExternalObjectImpl with two constructors: one creating new header,
	 * data and trailer objects, and one taking existing objects. The fields format's parent must
	 * be an IMessage, otherwise the cast throws ClassCastException.
	 */
	void generateExternalObject(String className, FieldsFormat fieldsFormat, DesignSpace ds) throws IOException {
		String ruleName = ds.getProperty("RULENAME");
		String fileName = className + ".java";
		String workingDir = ds.getWorkingDirectory();
		String packageName = ds.getPackageName(ruleName);
		fileName = JavaCGHelper.getFilePath(workingDir, packageName, fileName);
		PrintWriter pw = createPrintWriter(fileName);
		pw.println(JavaCGHelper.getPackageDirective(packageName));

		StringBuffer imports = new StringBuffer();
		List importList = new ArrayList();
		// getImports is a protected hook, so subclasses can add imports to both the
		// external-object and data classes.
		getImports(importList);
		for(int i=0; i<importList.size(); i++) {
			String importStr = (String)importList.get(i);
			imports.append("import ").append(importStr).append(";").append(lineSeparator);
		}
		imports.append("import com.ixnodor.transform.runtime.*;").append(lineSeparator);
		pw.println(imports);
		pw.println();

		pw.println("public class "+className+" extends ExternalObjectImpl {");
		pw.println("public "+className+"() {");
		IMessage message = (IMessage)fieldsFormat.getParent();
		// The expressions from getDataObjectNew are emitted as constructor arguments in header,
		// data, trailer order, matching the second constructor's parameters.
		pw.println("super(" + getQuotedString(message.getMessageName())
				+ ", " + ds.getDataObjectNew(fieldsFormat.getHeaderFormat())
				+ ", " + ds.getDataObjectNew(fieldsFormat.getDataFormat())
				+ ", " + ds.getDataObjectNew(fieldsFormat.getTrailerFormat())
				+");"
				);
		pw.println("}");
		pw.println("public "+className+"(DataObject header, DataObject data, DataObject trailer) {");		
		pw.println("super(" + getQuotedString(message.getMessageName())
				+ ", " +  "header" + ", " + "data" 
				+ ", " + "trailer"
				+");"
				);		
		pw.println("}");
		pw.println("}");
		pw.flush();
		pw.close();
		// Only the one class file is queued for packaging here, whereas generateCode0 queues every
		// class name collected while writing.
		ds.getPackagerContext().addGeneratedFile(fileName);
		ds.getPackagerContext().addPackagingCommand(ruleName,
				new JavaPackagerContext.JarPackagingCommand(ds.getObjectDirectory(),
						JavaCGHelper.getRelativePackagePath(packageName, className + ".class")));
	}
	/**
	 * Resolves the file path from the working directory and package, writes either the meta or the
	 * normal class, then registers the file and a jar command for each class name collected in
	 * generatedClasses.
	 */
	public boolean generateCode0(String className, String baseClassName, DataFormat df, DesignSpace ds) throws IOException, CGException {
		String ruleName = ds.getProperty("RULENAME");
		if(generateMeta) {
			className += "Meta";
		}
		String fileName = className + ".java";

		String workingDir = ds.getWorkingDirectory();
		String packageName = ds.getPackageName(ruleName);
		fileName = JavaCGHelper.getFilePath(workingDir, packageName, fileName);
		Vector generatedClasses = new Vector();
		if(generateMeta) {
			generateMetaCode0(ruleName, fileName, className, packageName, df, generatedClasses, ds);
		} else {
			generateCode0(ruleName, fileName, className, baseClassName, packageName, df, generatedClasses, ds);
		}

		ds.getPackagerContext().addGeneratedFile(fileName);
		for(int i=0; i<generatedClasses.size(); i++) {
			String generatedClassName = (String)generatedClasses.get(i);
			ds.getPackagerContext().addPackagingCommand(ruleName,
					new JavaPackagerContext.JarPackagingCommand(ds.getObjectDirectory(),
							JavaCGHelper.getRelativePackagePath(packageName, generatedClassName + ".class")));
		}
		return true;
	}

	
	/**
	 * Writes the package line and imports, registers the export namespace with NO_VERSION, then
	 * lets generateDataFormatClass emit the class body and collect class names into
	 * generatedClasses.
	 */
	public boolean generateCode0(String ruleName, String fileName, String className, String baseClassName, String packageName, DataFormat df, List generatedClasses, DesignSpace ds) throws IOException, CGException {
		PrintWriter pw = createPrintWriter(fileName);
		pw.println(JavaCGHelper.getPackageDirective(packageName));

		StringBuffer imports = new StringBuffer();
		List importList = new ArrayList();
		getImports(importList);
		addExportNamespace(ruleName, packageName, NO_VERSION, ds);
		for(int i=0; i<importList.size(); i++) {
			String importStr = (String)importList.get(i);
			imports.append("import ").append(importStr).append(";").append(lineSeparator);
		}
		imports.append("import com.ixnodor.transform.runtime.*;").append(lineSeparator);
		pw.println(imports);
		pw.println();

		generateDataFormatClass(df, className, baseClassName, null, packageName, ds, generatedClasses, pw);

		pw.flush();
		pw.close();
		return true;
	}

    protected void getImports(List imports) {
        imports.add("com.ixnodor.transform.runtime.*");
    }
    
	/**
	 * Unlike the non-meta path, this writes only the runtime import and emits the class text that
	 * generateDataFormatMetaClass returns as a buffer.
	 */
	public boolean generateMetaCode0(String ruleName, String fileName, String className, String packageName, DataFormat df, List generatedClasses, DesignSpace ds) throws IOException {
		PrintWriter pw = createPrintWriter(fileName);
		pw.println(JavaCGHelper.getPackageDirective(packageName));

		StringBuffer imports = new StringBuffer();
		imports.append("import com.ixnodor.transform.runtime.*;").append(lineSeparator);
		pw.println(imports);
		pw.println();

		addExportNamespace(ruleName, packageName, NO_VERSION, ds);
		StringBuffer classCode = generateDataFormatMetaClass(df, className, packageName, ds, generatedClasses);
		pw.println(classCode);

		pw.flush();
		pw.close();
		return true;
	}
}
