/*
 * Turns a Resources design element into a generated Java class and a set of per-locale .properties
 * files, and registers both for jar packaging. Each resource value field becomes a static getter
 * on the class. A value with a valid non-default-locale translation is read from the property
 * files at run time. Any other value is compiled into the class as a literal or static constant.
 * Message-typed values are parsed once, cached in a static field and optionally indexed. Nested
 * sections are walked recursively, first when writing the class and then again when writing the
 * property files, so both outputs cover the same fields.
 */
package com.ixnodor.transform.design.codegen.java;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.GeneratedClass;
import com.ixnodor.transform.design.codegen.LanguageType;
import com.ixnodor.transform.design.resource.LocaleValue;
import com.ixnodor.transform.design.resource.ResourceMessageField;
import com.ixnodor.transform.design.resource.ResourceValue;
import com.ixnodor.transform.design.resource.ResourceValueField;
import com.ixnodor.transform.design.resource.Resources;
import com.ixnodor.transform.design.resource.ResourcesDataFormat;
import com.ixnodor.transform.util.CharConverter;
import com.ixnodor.transform.util.EscapedStringLiteral;
import com.ixnodor.transform.util.StringUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ResourcesCG extends DesignElementCG {
	/**
	 * Appended to a section iterator name to form the name of its loop counter, e.g. "secIt" plus
	 * a suffix plus "Loop".
	 */
	public static final String LOOP_SUFFIX = "Loop";
	private static final String PROPERTIES_EXT = ".properties";

	public ResourcesCG() {
	}

	/**
	 * Writes the class before the property files and returns true whenever neither step throws.
	 */
	public boolean generateCode(IDesignElement elm, DesignSpace ds) throws IOException, CGException {
		Resources resources = (Resources) elm;
		generateResourceClass(resources, ds);
		generatePropertyFiles(resources, ds);
		return true;
	}

	/**
	 * The class is named baseName + "resources", e.g. a base name "X" gives class "Xresources" in
	 * Xresources.java. The same base name is used by getLocalPropertyFileName, so the class and
	 * its property files share a name prefix.
	 */
	private void generateResourceClass(Resources resources, DesignSpace ds) throws IOException, CGException {
		Cartridge cartridge = (Cartridge) resources.getAncestorElement(Cartridge.class);
		String baseName = ds.toFieldName(cartridge.getName());
		String resourceClassName = baseName + "resources";
		String resourceIdentity = baseName;
		String fileName = resourceClassName + ".java";
		String workingDir = ds.getWorkingDirectory();
		String packageName = this.getPackageName(cartridge, ds);
		JavaCGHelper.createPackageDirs(workingDir, packageName);
		fileName = JavaCGHelper.getFilePath(workingDir, packageName, fileName);
		addExportNamespace(null, packageName, NO_VERSION, ds);
		// The writer is closed only after the whole class has been written; an exception before
		// that point leaves it open.
		PrintWriter pw = createPrintWriter(fileName);
		JavaClass generatedClass = new JavaClass(ds);

		pw.println(JavaCGHelper.getPackageDirective(packageName));
		StringBuffer imports = new StringBuffer();
		imports.append("import com.ixnodor.transform.runtime.*;").append(lineSeparator);
		imports.append("import java.io.*;").append(lineSeparator);
		pw.println(imports);
		// The body is emitted in a fixed order: constants, getter methods, the static initializer,
		// then the declarations collected in generatedClass (the message caches added by
		// generateParse).
		pw.println("public final class " + resourceClassName + " extends Resource {");
		ResourcesDataFormat resourceFormat = resources.getResources();
		StringBuffer fieldsBuffer = new StringBuffer();
		StringBuffer constantsBuffer = new StringBuffer();
		StringBuffer staticBuffer = new StringBuffer();
		StringBuffer staticMethod = new StringBuffer();
		generateResourcesForFormat(resourceFormat, resourceClassName, resourceIdentity, fieldsBuffer, staticBuffer,
			constantsBuffer, ds, generatedClass);
		// A static block is emitted only when some list constant needs initializing. Any exception
		// thrown inside it is swallowed, so a constant whose initialization fails stays null.
		if (staticBuffer.length() > 0) {
			staticMethod.append("static {").append(lineSeparator);
			staticMethod.append("try {").append(lineSeparator);
			staticMethod.append(staticBuffer).append(lineSeparator);
			staticMethod.append("}").append(lineSeparator);
			staticMethod.append("catch(Exception e) {").append(lineSeparator);
			staticMethod.append("}").append(lineSeparator);
			staticMethod.append("}").append(lineSeparator);
		}
		pw.print(constantsBuffer);
		pw.print(fieldsBuffer);
		pw.print(staticMethod);
		generatedClass.write(pw);
		pw.println("}");
		pw.flush();
		pw.close();
		ds.getPackagerContext().addGeneratedFile(fileName);
		// The "*.class" pattern also picks up any nested or anonymous classes the compiler emits
		// alongside the resource class.
		ds.getPackagerContext()
			.addAllPackagingCommand(
				new JavaPackagerContext.JarPackagingCommand(ds.getObjectDirectory(), JavaCGHelper
					.getRelativePackagePath(packageName, resourceClassName + "*.class")));
	}

	/**
	 * Recurses through sections depth-first and appends into shared buffers: buffer receives the
	 * getters, staticBlock the list initializers, and constantsBuffer the list field declarations.
	 * Every getter is public, static and synchronized, which also guards the lazy message caches
	 * set up in generateParse.
	 */
	private void generateResourcesForFormat(ResourcesDataFormat resourceFormat, String resourceClassName,
		String resourceIdentity, StringBuffer buffer, StringBuffer staticBlock, StringBuffer constantsBuffer,
		DesignSpace ds, GeneratedClass generatedClass) throws CGException {
		for (int i = 0; i < resourceFormat.getFieldCount(); i++) {
			DataField dataField = resourceFormat.getField(i);
			if (dataField instanceof ResourceValueField) {
				ResourceValueField field = (ResourceValueField) dataField;
				ResourceValue resourceValue = field.getResourceValue();
				boolean asProperty = shouldGenerateAsProperty(resourceValue);
				String constantName = ds.toFieldName(dataField.getQualifiedName());
				DesignerType fieldType = dataField.getType();
				LanguageType langType = ds.getLanguageType(fieldType);
				buffer.append("public synchronized static ");
				String returnType;
				boolean messageBased = (field instanceof ResourceMessageField);
				// For message fields the return type comes from the referenced internal message
				// rather than from the field's own designer type.
				if (messageBased) {
					returnType = this.getReturnType(field, ds);
				}
				else {
					returnType = field.isList() ? ds.getLanguageListType(fieldType) : langType.toString();
				}
				buffer.append(returnType);
				String parsingFormat = DataTypeConstants.isDateOrTimeType(fieldType) ? DataTypeConstants
					.getDefaultDateFormat(fieldType) : null;
				// The throws clause is needed whenever the getter body can parse at run time: for
				// messages, date or time types, binary values, or any non-string value read from a
				// property file.
				boolean requiresParsingValue = messageBased
					|| parsingFormat != null
					|| fieldType == DataTypeConstants.DESIGNER_BINARY_TYPE
					|| (asProperty && fieldType != DataTypeConstants.DESIGNER_STRING_TYPE);
				buffer.append(" get").append(constantName).append("()");
				if (requiresParsingValue) buffer.append(" throws TransformException");
				buffer.append(" {").append(lineSeparator);
				// Property-backed getters look the string up by class, resource identity and key,
				// then parse the local variable "v" at run time.
				if (asProperty) {
					buffer.append("String v = ResourceManager.getString(").append(resourceClassName).append(
						".class, ").append(getQuotedString(resourceIdentity, true)).append(", ").append(
						getQuotedString(constantName, true)).append(");").append(lineSeparator);
					generateParse(field, false, "v", langType, parsingFormat, buffer, ds, generatedClass);
				}
				else {
					String defaultValue = resourceValue.getDefaultLocaleValue();
					// Non-message lists are built once in the static block from the default locale
					// value. The value is split into tokens, and each token is rendered by
					// getParsedString as an element of a typed array passed to the list
					// constructor. The getter then just returns the constant.
					if (field.isList() && !messageBased) {
						String listType = ds.getLanguageListType(fieldType);
						constantsBuffer.append("private static ").append(listType).append(" ").append(constantName)
							.append(";").append(lineSeparator);
						staticBlock.append(constantName).append(" = ");
						staticBlock.append("new ").append(listType).append("(");
						staticBlock.append("new ").append(langType).append("[] {");
						List valueList = Resources.tokenizeListValues(defaultValue);
						for (int j = 0; j < valueList.size(); j++) {
							String s = (String) valueList.get(j);
							if (j != 0) staticBlock.append(", ");
							staticBlock.append(ds.getParsedString(s, langType, parsingFormat));
						}
						staticBlock.append("})").append(';');
						staticBlock.append(lineSeparator);
						buffer.append("return ").append(constantName).append(";").append(lineSeparator);
					}
					else {
						generateParse(field, true, defaultValue, langType, parsingFormat, buffer, ds, generatedClass);
					}
				}
				buffer.append("}").append(lineSeparator);

			}
			else {
				// Every field that is not a ResourceValueField is treated as a section whose
				// format must itself be a ResourcesDataFormat; the cast fails otherwise.
				DataFieldSection sec = (DataFieldSection) dataField;
				ResourcesDataFormat sectionFormat = (ResourcesDataFormat) sec.getSectionFormat();
				this.generateResourcesForFormat(sectionFormat, resourceClassName, resourceIdentity, buffer,
					staticBlock, constantsBuffer, ds, generatedClass);
			}
		}
	}

	/**
	 * Message lists return DataObjectSection. A single message returns the package-qualified class
	 * of the referenced internal message's normalized format. Any other field returns the language
	 * list type or the plain language type.
	 */
	private String getReturnType(ResourceValueField field, DesignSpace ds) throws CGException {
		ResourcesDataFormat resourceFormat = (ResourcesDataFormat) ((DataField) field).getRootFormat();
		DesignerType fieldType = field.getType();
		LanguageType langType = ds.getLanguageType(fieldType);
		String returnType;
		if (field instanceof ResourceMessageField) {
			ResourceMessageField resourceMessageField = (ResourceMessageField) field;
			String referencedMessage = resourceMessageField.getOriginalMessageName();
			Cartridge car = (Cartridge) resourceFormat.getAncestorElement(Cartridge.class);
			String className = ds.getPackageQualifiedClassName(car.getInternalMessage(referencedMessage)
				.getNormalizedFormat());
			returnType = field.isList() ? "DataObjectSection" : className;
		}
		else {
			returnType = field.isList() ? ds.getLanguageListType(fieldType) : langType.toString();
		}
		return returnType;
	}

	/**
	 * isLiteral chooses between embedding resourceValue as a quoted or parsed literal and treating
	 * it as the name of a variable, "v", holding the run-time string.
	 */
	private void generateParse(ResourceValueField field, boolean isLiteral, String resourceValue,
		LanguageType langType, String parsingFormat, StringBuffer buffer, DesignSpace ds, GeneratedClass generatedClass)
		throws CGException {
		if (field instanceof ResourceMessageField) {
			ResourceMessageField resourceMessageField = (ResourceMessageField) field;
			String referencedMessage = resourceMessageField.getOriginalMessageName();
			String returnType = getReturnType(field, ds);
			String fieldTempName = ds.toFieldName(field.getQualifiedName());

			// The cache field is registered through generatedClass rather than the getter buffer,
			// so it appears at class level after the getters.
			StringBuffer global = new StringBuffer();
			global.append("static ").append(returnType).append(" ").append(fieldTempName).append(" = null;").append(
				lineSeparator);
			generatedClass.addGlobalDeclaration(global.toString());
			// Parsing happens only on the first call; later calls return the cached object, so the
			// indexes below are also built only once.
			buffer.append("if(").append(fieldTempName).append(" == null ) {").append(lineSeparator);
			String functionName = field.isList() ? "parseMessages" : "parseMessage";
			buffer.append(" ").append(fieldTempName).append(" = ").append("(").append(returnType).append(")").append(
				functionName + "(").append((isLiteral) ? getQuotedString(resourceValue) : resourceValue).append(",")
				.append(getQuotedString(referencedMessage)).append(");").append(lineSeparator);
			List indexes = resourceMessageField.getIndexes();
			DataFormat sectionFormat = resourceMessageField.getOriginalFormat();

			// Before indexing, the parsed object is re-declared under the section or data object
			// name that the generated index code expects to reference.
			if (indexes.size() > 0) {
				boolean list = resourceMessageField.isList();
				if (list) {
					String secName = ds.getSectionObjectName(sectionFormat.getRootSection());
					buffer.append("DataObjectSection ").append(secName).append(" = ").append(fieldTempName).append(
						";").append(lineSeparator);
				}
				else {
					buffer.append(ds.getDataObjectDeclaration(sectionFormat)).append(" = ").append(fieldTempName)
						.append(";").append(lineSeparator);
				}
				for (int i = 0; i < indexes.size(); i++) {
					String index = (String) indexes.get(i);
					createIndex(fieldTempName, resourceMessageField, index, buffer, ds);
				}

			}
			buffer.append("}").append(lineSeparator);
			buffer.append("return ").append(fieldTempName).append(";").append(lineSeparator);
		}
		else {
			// A literal is converted into an expression when the class is generated, while a
			// property value is parsed only when the getter runs.
			if (isLiteral) {
				buffer.append("return ").append(ds.getParsedString(resourceValue, langType, parsingFormat)).append(";")
					.append(lineSeparator);

			}
			else {
				buffer.append("return ").append(ds.generateParserString(resourceValue, langType, parsingFormat))
					.append(";").append(lineSeparator);
			}
		}
	}

	/**
	 * Generate code to iterate and create indexes on dynamic message objects.
	 * 
	 * @param ds
	 */
	private void createIndex(String fieldTempName, ResourceMessageField resourceMessageField, String index,
		StringBuffer buffer, DesignSpace ds) throws CGException {

		boolean list = resourceMessageField.isList();
		buffer.append("{").append(lineSeparator);
		// For lists, the path starts at the original format's root section, so the outermost loop
		// runs over the list elements themselves.
		if (list) {
			DataFormat originalFormat = resourceMessageField.getOriginalFormat();
			StringBuffer indexLoop = createSectionLoop(fieldTempName, originalFormat.getRootSection(), index, ds);
			buffer.append(indexLoop);
		}
		else {
			StringBuffer indexLoop = createIndexLoop(fieldTempName, resourceMessageField.getOriginalFormat(), index, ds);
			buffer.append(indexLoop);
		}
		buffer.append("}").append(lineSeparator);
	}

	/**
	 * Splits subFieldName with StringUtils at ".". If a remainder exists, the leading name must
	 * resolve to a section, and descent continues through createSectionLoop. Otherwise the leaf
	 * field is indexed on its parent section object, or on the cached top-level object when the
	 * format has no parent section.
	 */
	private StringBuffer createIndexLoop(String fieldTempName, DataFormat messageFormat, String subFieldName,
		DesignSpace ds) throws CGException {
		StringBuffer buffer = new StringBuffer();

		String fieldName = StringUtils.leftStr(subFieldName, ".");
		String remain = StringUtils.rightStrExact(subFieldName, ".");

		DataField field = messageFormat.getField(fieldName);
		if (!StringUtils.isEmpty(remain)) {
			DataFieldSection section = (DataFieldSection) field;
			buffer.append(createSectionLoop(fieldTempName, section, remain, ds));
		}
		else {
			DataFieldSection parentSection = messageFormat.getParentSection();
			String secName = (parentSection == null) ? fieldTempName : ds.getSectionObjectName(parentSection);
			buffer.append("com.ixnodor.transform.runtime.formula.SectionFunctions.createIndex(").append(secName).append(
				", ").append(getQuotedString(fieldName)).append(");").append(lineSeparator);
		}
		return buffer;
	}

	/**
	 * The inner code is built before the loop header because it refers to the element variable the
	 * loop declares. That variable is named by getDataFormatObjectName, the same name the inner
	 * createIndexLoop uses for the parent section.
	 */
	private StringBuffer createSectionLoop(String fieldTempName, DataFieldSection section, String subFieldName,
		DesignSpace ds) throws CGException {
		StringBuffer buffer = new StringBuffer();

		DataFormat secFmt = section.getSectionFormat();
		String secDataFormatObjName = ds.getDataFormatObjectName(secFmt);
		String secName = ds.getSectionObjectName(section);
		// The unique section suffix keeps iterator names distinct when loops are nested for
		// several sections.
		String tempIt = "secIt" + ds.getSectionUniqueSuffix(section);
		String tempItLoop = tempIt + LOOP_SUFFIX;
		String sectionFormatClass = ds.getPackageQualifiedClassName(secFmt);

		StringBuffer innerAccessCode = createIndexLoop(fieldTempName, secFmt, subFieldName, ds);

		// Nested sections first need a declaration that reads this section from its parent
		// format's object.
		if (section.getSectionFormat().getParentSection() != null) {
			buffer.append(ds.getSectionAccessDeclaration(ds.getDataFormatObjectName(section.getParentFormat()),
				section));
		}
		// A loop over the section's elements is emitted only while the path still has further
		// segments. A single remaining segment is indexed directly on the section without
		// iterating.
		if (subFieldName.indexOf(".") != -1) {
			buffer.append("for(int ").append(tempItLoop).append(" =0; ").append(tempItLoop).append(" < ").append(
				secName).append(".getElementCount(); ").append("++").append(tempItLoop).append(") { ").append(
				lineSeparator);
			// The final copy of the loop counter lets the generated code capture it, e.g. in
			// anonymous classes, which a mutable counter would not allow.
			buffer.append("final int ").append(tempIt).append(" = ").append(tempItLoop).append(";").append(lineSeparator);
			buffer.append("final ").append(sectionFormatClass).append(" ").append(secDataFormatObjName).append(" = (")
				.append(sectionFormatClass).append(")").append(secName).append(".getElement(").append(tempIt).append(
					");").append(lineSeparator);
			buffer.append(innerAccessCode);
			buffer.append("}").append(lineSeparator);
		}
		else {
			buffer.append(innerAccessCode);
		}
		return buffer;
	}

	/**
	 * Opens one writer per available locale before writing anything, so that every locale's file
	 * exists even when it gets no entries. The finally block closes all of them even when property
	 * generation throws. A file that ends up empty is deleted rather than packaged.
	 */
	void generatePropertyFiles(Resources resources, DesignSpace ds) throws IOException {
		Map propertyFiles = new HashMap();
		Cartridge cartridge = (Cartridge) resources.getAncestorElement(Cartridge.class);
		String baseName = ds.toFieldName(cartridge.getName());
		String workingDir = ds.getWorkingDirectory();
		List availableLocales = resources.getAvailableLocales();

		for (int i = 0; i < availableLocales.size(); i++) {
			Locale locale = (Locale) availableLocales.get(i);

			String simpleFileName = getLocalPropertyFileName(baseName, locale);
			String fileName = JavaCGHelper.getFilePath(workingDir, "", simpleFileName);
			// Writers are keyed by Locale, so generatePropertiesForFormat finds its target writer
			// through the value's Locale.
			PrintWriter writer = new PrintWriter(new FileWriter(fileName));
			propertyFiles.put(locale, writer);
		}
		try {
			ResourcesDataFormat resourceFormat = resources.getResources();
			this.generatePropertiesForFormat(resourceFormat, propertyFiles, ds);
		}
		finally {
			for (int i = 0; i < availableLocales.size(); i++) {
				Locale locale = (Locale) availableLocales.get(i);
				PrintWriter printWriter = (PrintWriter) propertyFiles.get(locale);
				printWriter.flush();
				printWriter.close();
				String simpleFileName = getLocalPropertyFileName(baseName, locale);
				String fileName = JavaCGHelper.getFilePath(workingDir, "", simpleFileName);
				if (new File(fileName).length() > 0L) // Package non-empty
														// properties file
					ds.getPackagerContext().addAllPackagingCommand(
						new JavaPackagerContext.JarPackagingCommand(ds.getWorkingDirectory(), simpleFileName));
				else new File(fileName).delete(); // delete empty property file
			}
		}
	}

	/**
	 * Appends "_" plus locale.toString() only when the locale has a language. For example, base
	 * "X" with fr_CA gives "Xresources_fr_CA.properties", while a locale with an empty language
	 * gives "Xresources.properties".
	 */
	private String getLocalPropertyFileName(String baseName, Locale locale) {
		String simpleFileName = baseName + "resources";
		if (locale.getLanguage().length() > 0) simpleFileName = simpleFileName + "_" + locale.toString();
		simpleFileName = simpleFileName + PROPERTIES_EXT;
		return simpleFileName;
	}

	/**
	 * Writes one key=value line per valid locale value of each property-backed field, using the
	 * same constant name the getter passes to ResourceManager. Fields compiled into the class are
	 * skipped, and nested sections are handled recursively.
	 */
	private void generatePropertiesForFormat(ResourcesDataFormat resourceFormat, Map propertyFiles, DesignSpace ds) {
		for (int i = 0; i < resourceFormat.getFieldCount(); i++) {
			DataField dataField = resourceFormat.getField(i);
			if (dataField instanceof ResourceValueField) {
				ResourceValueField field = (ResourceValueField) dataField;
				ResourceValue resourceValue = field.getResourceValue();
				boolean asProperty = shouldGenerateAsProperty(resourceValue);
				if (asProperty) {
					List values = resourceValue.getLocaleValues();
					String constantName = ds.toFieldName(field.getQualifiedName());
					for (int j = 0; j < values.size(); j++) {
						LocaleValue localeValue = (LocaleValue) values.get(j);
						if (!localeValue.hasValidValue()) continue;
						String value = localeValue.getValue();
						Locale locale = localeValue.getLocale();
						PrintWriter writer = (PrintWriter) propertyFiles.get(locale);
						writer.print(constantName);
						writer.print('=');

						// Characters are written as unicode escapes, so the output stays readable
						// by the properties loader regardless of the file's character encoding.
						String escapedvalue = EscapedStringLiteral.toStringLiteral(value,
							CharConverter.UNICODE_ESCAPE);
						// Each escaped line break is replaced by a backslash, a real line break
						// and a leading space, which a properties reader treats as a continuation.
						// "\r\n" is replaced first so that the "\n" pass does not split a CR-LF
						// pair.
						escapedvalue = StringUtils.replace(escapedvalue, "\\r\\n", "\\\r\n ");
						escapedvalue = StringUtils.replace(escapedvalue, "\\n", "\\\n ");
						writer.print(escapedvalue);
						writer.println();
					}
				}

			}
			else {
				DataFieldSection sec = (DataFieldSection) dataField;
				ResourcesDataFormat sectionFormat = (ResourcesDataFormat) sec.getSectionFormat();
				this.generatePropertiesForFormat(sectionFormat, propertyFiles, ds);
			}
		}
	}

	/**
	 * One locale value means only a default exists, so the value is compiled into the class.
	 * Otherwise it is property-backed only if some non-default locale has a valid value. For
	 * example, a default plus an invalid "fr" value gives false, while a default plus a valid "fr"
	 * value gives true.
	 */
	private boolean shouldGenerateAsProperty(ResourceValue resourceValue) {
		List values = resourceValue.getLocaleValues();
		if (values.size() == 1) return false;
		for (int j = 0; j < values.size(); j++) {
			LocaleValue localeValue = (LocaleValue) values.get(j);
			if (!localeValue.isDefaultLocale() && localeValue.hasValidValue()) return true;
		}
		return false;
	}

}
