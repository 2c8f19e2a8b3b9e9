/*
 * Base class for the generators that turn design elements into Java source. The instance methods
 * updateProperties and prepareDataTypes walk an element's children, and the static
 * generateCodeFor* helpers walk elements and their children; each looks up a child's generator
 * through the design space's CGManager and skips children that have none. Each design space keeps
 * one map, stored under CG_PROPERTY, from DataFormat to its generated class names, and the lookups
 * here read that map. Package and jar names come from the element's "codegen.java.properties"
 * PropertiesDef, which updatePropertiesImpl must create before getJavaPackageName and its sibling
 * getters run. Nested resolver classes build Java access expressions for fields, and static
 * helpers register OSGi import and export packages with the NamespaceManager.
 */
package com.ixnodor.transform.design.codegen.java;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.FieldsFormat;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.NestedDataFormat;
import com.ixnodor.transform.design.NestedDataSection;
import com.ixnodor.transform.design.NormalizedFormat;
import com.ixnodor.transform.design.PropertiesDef;
import com.ixnodor.transform.design.ServiceElement;
import com.ixnodor.transform.design.StandAloneElementHelper;
import com.ixnodor.transform.design.codegen.AbstractDesignElementCG;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.CGManager;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.GeneratedClass;
import com.ixnodor.transform.design.codegen.IDataFormatCGProps;
import com.ixnodor.transform.design.codegen.IDesignElementCG;
import com.ixnodor.transform.design.codegen.NamespaceManager;
import com.ixnodor.transform.design.codegen.PackageInfo;
import com.ixnodor.transform.design.codegen.java.bean.DesignElementBeanCG;
import com.ixnodor.transform.design.codegen.java.tplus.DesignElementTPlusCG;
import com.ixnodor.transform.design.formula.transform.DataFormatContext;
import com.ixnodor.transform.design.formula.transform.codegen.DataFormatCGContext;
import com.ixnodor.transform.design.formula.transform.java.DataFormatJavaCGContext;
import com.ixnodor.transform.util.JavaPrettyPrinter;
import com.ixnodor.transform.util.MirrorFileWriter;
import com.ixnodor.transform.util.StringUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class DesignElementCG extends AbstractDesignElementCG implements IDesignElementCG, JavaCodeGenConstants {

	/**
	 * Key of the design-space association that holds the DataFormat-to-props map built by
	 * getCodegenPropertyMap.
	 */
	public static final String CG_PROPERTY = "CG_PROPERTY";

	public static final String RUNTIME_PACKAGE = "com.ixnodor.transform.runtime";

	public static final String IMPORT_RUNTIME_PACKAGE = "import com.ixnodor.transform.runtime.*;";

	public static final String JAVA_EXT = ".java";

	/**
	 * Placeholder in property values, replaced with the application name derived from the
	 * cartridge by fixNameParameters.
	 */
	public static final String APP_NAME_INDICATOR = "%c";

	/**
	 * Placeholder in property values, replaced with the element's field-style name by
	 * fixNameParameters.
	 */
	public static final String ELEMENT_NAME_INDICATOR = "%e";

	public static final boolean useUnicodeEscape = true;

	public static String getQuotedString(String str)
	{
		return getQuotedString(str, true, true);
	}

	protected String getCGPropertyName() {
		return CG_PROPERTY;
	}

	/**
	 * Only the presence of the flag counts: any non-null value, even "false", enables it. The
	 * WLEVS, OSGI and WAR checks below follow the same rule.
	 */
	public static boolean isServiceBusEnabled(DesignSpace ds) {
		if (ds.getProperty("ServiceBus") != null)
			return true;
		return false;
	}

	protected String getDesignElementCodeGenPropertyName() {
		return "codegen.java.properties";
	}

	/**
	 * Recurses depth-first over the children in index order, and each child generator decides
	 * whether to go deeper. The cast throws ClassCastException if the manager returns a generator
	 * that is not a DesignElementCG.
	 */
	public void updateProperties(IDesignElement elm, DesignSpace ds)
			throws CGException {
		CGManager cgmanager = ds.getCGManager();

		int count = elm.getChildCount();
		for (int i = 0; i < count; i++) {
			IDesignElement childElm = elm.getChild(i);
			DesignElementCG designElementCG = (DesignElementCG) cgmanager
					.getDesignElementCG(childElm);
			if (designElementCG != null)
				designElementCG.updateProperties(childElm, ds);
		}
	}

	/**
	 * The className argument does not affect the result, which is always the declaration text with
	 * the value 1.
	 */
	protected String generateSerialVersionId(String className) {
		return "private static final long serialVersionUID = " + 1L + ";";
	}

	/**
	 * Splits on '.', cleans each component and rejoins them. For example "my-app.2x" becomes
	 * "myapp._2x": the '-' is dropped and the leading digit gets an underscore.
	 */
	protected static String fixQualifiedPackageName(String packName) {
		String[] packs = StringUtils.split(packName, '.');
		StringBuffer toRet = new StringBuffer();
		for (int i = 0; i < packs.length; i++) {
			String pack = packs[i];
			if (i > 0)
				toRet.append('.');
			pack = fixPackageComponent(pack);
			toRet.append(pack);
		}
		return toRet.toString();
	}

	/**
	 * Lowercases before cleaning, so "Order Book" becomes "orderbook".
	 */
	protected static String synthesizePackageComponent(String formatName) {
		formatName = formatName.toLowerCase();
		formatName = fixPackageComponent(formatName);
		return formatName;
	}

	/**
	 * Keeps only letters, digits and '_'. The underscore prefix depends on the original index, so
	 * "2x" becomes "_2x" but "-2x" becomes "2x", because the digit sits at index 1 once '-' is
	 * dropped. An input with no kept characters gives an empty string.
	 */
	static String fixPackageComponent(String fmtname) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < fmtname.length(); i++) {
			char c = fmtname.charAt(i);
			if (Character.isLetterOrDigit(c) || c == '_') {
				if (i == 0 && Character.isDigit(c)) {
					buffer.append('_');
				}
				buffer.append(c);
			}
		}
		return buffer.toString();
	}

	public void prepareDataTypes(IDesignElement elm, DesignSpace ds)
			throws CGException {
		CGManager cgmanager = ds.getCGManager();

		int count = elm.getChildCount();
		for (int i = 0; i < count; i++) {
			IDesignElement childElm = elm.getChild(i);
			DesignElementCG designElementCG = (DesignElementCG) cgmanager
					.getDesignElementCG(childElm);
			if (designElementCG != null)
				designElementCG.prepareDataTypes(childElm, ds);
		}

	}
	
	/**
	 * Prepares a single element rather than its children; whether children follow is up to that
	 * element's own generator.
	 */
	protected static void prepareDataTypesForDependency(IDesignElement elm, DesignSpace ds)
	throws CGException 
	{
		CGManager cgmanager = ds.getCGManager();
		
		DesignElementCG designElementCG = (DesignElementCG) cgmanager
		.getDesignElementCG(elm);
		if (designElementCG != null)
			designElementCG.prepareDataTypes(elm, ds);
	}
	

	/**
	 * addLocation returning -1 means no call is emitted. Otherwise a line such as "onLocation(3);"
	 * is appended.
	 */
	public static void generateLocationCall(String locationName,
			GeneratedClass generatedClass, StringBuffer codeBuffer)
	{
		int locationIndex = generatedClass.addLocation(locationName);
		if (locationIndex != -1)
		{
			codeBuffer.append("onLocation(").append(locationIndex).append(");").append(
					lineSeparator);
		}
	}
	
	/**
	 * Emits for example "onLocation(3,rec, 2);", which passes the data object expression and the
	 * field index after the location index.
	 */
	public static void generateLocationCall(String locationName,
			String dataObjectName, int fldIndex,
			GeneratedClass generatedClass, StringBuffer codeBuffer)
	{
		int locationIndex = generatedClass.addLocation(locationName);
		if (locationIndex != -1)
		{
			codeBuffer.append("onLocation(").append(locationIndex).append(",").append(dataObjectName).append(
					", ").append(fldIndex).append(");").append(lineSeparator);
		}
	}
	
	
	public static void generateLocationCall(DataField fld,
			GeneratedClass generatedClass, StringBuffer codeBuffer)
	{
		String locationName = fld.getQualifiedName();
		generateLocationCall(locationName, generatedClass, codeBuffer);
		
	}
	
	/**
	 * The default is no bean generator, and subclasses that support one override this.
	 * createTPlusCG below follows the same pattern.
	 */
	public DesignElementBeanCG createBeanCG() {
		return null;
	}

	public DesignElementTPlusCG createTPlusCG() {
		return null;
	}

	/**
	 * Only ServiceElement dependencies are accepted, and any other type raises CGException. A
	 * service in the same cartridge (compared by identity) is not generated here. One in another
	 * cartridge is generated once per service name, because the design-space property
	 * "<serviceName>Depend" is set before generation and checked on each later call.
	 */
	public static boolean generateCodeForDependency(IDesignElement elm, IDesignElement dependsOn, DesignSpace ds)
	throws IOException, CGException 
	{
		if (dependsOn instanceof ServiceElement) {
			ServiceElement serviceElement = (ServiceElement) dependsOn;
			Cartridge thisCar = (Cartridge) elm.getAncestorElement(Cartridge.class);
			Cartridge thatCar = (Cartridge) dependsOn.getAncestorElement(Cartridge.class);
			if (thisCar != thatCar) {
				String dependName = serviceElement.getServiceName() + "Depend";
				if (ds.getProperty(dependName) == null) {
					ds.setProperty(dependName, "true");
					return generateCodeForElement(dependsOn, ds);
				}
			}
			return true;
		}
		throw new CGException("Unexpected dependency " + elm);
	}

	/**
	 * Elements with no generator, or those StandAloneElementHelper marks as excluded, are skipped
	 * silently. The return value is true whatever generateCode returns.
	 */
	public static boolean generateCodeForElement(IDesignElement elm,
			DesignSpace ds) throws IOException, CGException 
	{
		CGManager cgmanager = ds.getCGManager();
		DesignElementCG designElementCG = (DesignElementCG) cgmanager
				.getDesignElementCG(elm);

		if (designElementCG != null && ! StandAloneElementHelper.isExcluded(elm)) {
			designElementCG.generateCode(elm, ds);
		}
		return true;
	}

	/**
	 * Generates each direct child in index order and always returns true; deeper levels are left
	 * to each child's own generateCode.
	 */
	public static boolean generateCodeForChildren(IDesignElement elm,
			DesignSpace ds) throws IOException, CGException {
		int count = elm.getChildCount();
		for (int i = 0; i < count; i++) {
			IDesignElement childElm = elm.getChild(i);
			generateCodeForElement(childElm, ds);
		}
		return true;
	}

	public abstract boolean generateCode(IDesignElement elm, DesignSpace ds)
			throws IOException, CGException;

	public void preprocessObjects(IDesignElement elm, DesignSpace ds)
			throws CGException {
	}

	/**
	 * The default initializer is empty, and subclasses that need setup code override this.
	 */
	public StringBuffer generateInitializer(IDesignElement elm,
			DesignSpace ds) {
		StringBuffer sb = new StringBuffer();
		return sb;
	}

	public static final String FIELD_NAME_SEPARATOR = ".";

	/**
	 * The map is created lazily on first use and stored on the design space, so every generator
	 * working on the same design space sees the same entries.
	 */
	static Map getCodegenPropertyMap(DesignSpace ds) {
		Map codeGenProperty = (Map) ds.getAssociation(CG_PROPERTY);
		if (codeGenProperty == null) {
			codeGenProperty = new HashMap();
			ds.putAssociation(CG_PROPERTY, codeGenProperty);
		}
		return codeGenProperty;
	}

	/**
	 * A null format gives null without touching the map, and so does a format never registered
	 * through setClassName or setGenericClassName.
	 */
	static DataFormatCGProps getCodeGenProperty(DataFormat df, DesignSpace ds) {
		if (df == null)
			return null;
		return (DataFormatCGProps) getCodegenPropertyMap(ds).get(df);
	}

	/**
	 * Replaces any props already stored for this format, including ones set through
	 * setGenericClassName.
	 */
	public static void setClassName(DataFormat df, QualifiedName qName,
			String packageName, DesignSpace ds) {
		DataFormatCGProps props = new DataFormatCGProps();
		props.setClassName(qName, packageName);
		getCodegenPropertyMap(ds).put(df, props);
	}

	/**
	 * True only when props exist and all three names match exactly. The three string arguments
	 * must be non-null, because equals is called on each of them.
	 */
	public boolean isPreparedClassName(DataFormat df, String className,
			String qualifiedName, String packageName, DesignSpace ds) {
		IDataFormatCGProps props = getCodeGenProperty(df, ds);
		if (props != null && className.equals(props.getClassName())
				&& qualifiedName.equals(props.getQualifiedClassName())
				&& packageName.equals(props.getPackageName()))
			return true;
		return false;
	}

	public static void setGenericClassName(DataFormat df, String className,
			String metaInfoClassName, String packageName, DesignSpace ds) {
		DataFormatCGProps props = new DataFormatCGProps();
		props.setGenericClassName(className, metaInfoClassName, packageName);
		getCodegenPropertyMap(ds).put(df, props);
	}

	/**
	 * Missing props are logged with a fresh Exception so the caller's stack trace is recorded, and
	 * null is returned, which callers must handle.
	 */
	public static String getClassName(DataFormat nf, DesignSpace ds) {
		IDataFormatCGProps props = getCodeGenProperty(nf, ds);
		if (props != null)
			return props.getClassName();
		log.warn("Could not get the class name for " + nf.getName(),
				new Exception());
		return null;
	}

	public static String getPackageName(IDesignElement elm, DesignSpace ds) {
		return getJavaPackageName(elm, ds);
	}

	protected PrintWriter createPrintWriter(String fileName) throws IOException {
		return createPrintWriter(fileName, true);
	}

	/**
	 * Output passes through PrintWriter, then JavaPrettyPrinter, then BufferedWriter, then
	 * MirrorFileWriter. The caller owns the writer and must close it for buffered text to reach
	 * the file.
	 */
	protected PrintWriter createPrintWriter(String fileName, boolean copyright)
			throws IOException {
		BufferedWriter writer = new BufferedWriter(new MirrorFileWriter(
				fileName));

		PrintWriter pw = new PrintWriter(new JavaPrettyPrinter(writer));
		if (copyright) {
			insertCopyright(pw);
		}
		return pw;
	}

	public static DataFormatCGContext createFormulaContext(
			DataFormatCGContext.AbstractDataFieldAccessResolver resolver,
			GeneratedClass generatedClass, DesignSpace ds) {
		DataFormatCGContext cxt = new DataFormatJavaCGContext(
				resolver, generatedClass,
				ds);
		return cxt;
	}

	/**
	 * Resolves every field to the object name the design space gives the field's parent format,
	 * without navigating between formats.
	 */
	protected static class DirectAccessDataFieldAccessResolver extends
			DataFormatCGContext.AbstractDataFieldAccessResolver {
		DirectAccessDataFieldAccessResolver(IDesignElement reference, DataFormat format,
				DataFormat selfFormat)
		{
			super(reference, format, selfFormat);
		}
		
		DirectAccessDataFieldAccessResolver(IDesignElement reference, DataFormat[] format,
				DataFormat selfFormat)
		{
			super(reference, format, selfFormat);
		}
		
		public String getFieldAccessName(DataField fld,
				DataFormatContext.FieldContext fieldContext, DesignSpace ds) {
			return ds.getParentDataFormatObjectName(fld);
		}

	}

	/**
	 * Builds field access expressions relative to the format that refField belongs to, climbing
	 * parent links in the generated code when the target lies outside that format.
	 */
	public static class ParentAccessDataFieldAccessResolver extends
			DataFormatCGContext.AbstractDataFieldAccessResolver {
		private DataField refField;

		public ParentAccessDataFieldAccessResolver(DataField refField,
				IDesignElement reference) {
			super(reference);
			this.refField = refField;
		}
		
		public ParentAccessDataFieldAccessResolver(DataField refField,
				IDesignElement reference, DataFormat format,
				DataFormat selfFormat)
		{
			super(reference, format, selfFormat);
			this.refField = refField;
		}
		
		public ParentAccessDataFieldAccessResolver(DataField refField,
				IDesignElement reference, 
				DataFormat[] format,
				DataFormat selfFormat)
		{
			super(reference, format, selfFormat);
			this.refField = refField;

		}

		/**
		 * Uses refField's root format as the reference, with the given inputs and no self format.
		 */
		public ParentAccessDataFieldAccessResolver(DataField refField,
				DataFormat[] inputFormats)
		{
			super(refField.getRootFormat(), inputFormats, null);
			this.refField = refField;
		}
		
		/**
		 * Wraps the section format's access expression, giving for example
		 * "(rec.getElementIndex())".
		 */
		public String getSectionIteratorAccessName(DataFieldSection sec,
				DesignSpace ds) {
			String fieldAccessName = getFieldAccessName(sec
					.getSectionFormat(), ds);
			return "(" + fieldAccessName + ".getElementIndex())";
		}

		public String getFieldAccessName(DataField fld,
				DataFormatContext.FieldContext fieldContext, DesignSpace ds) {
			return getFieldAccessName(fld, ds);
		}

		private String getFieldAccessName(DataField fld, DesignSpace ds)
		{
			DataFormat targetFormat = fld.getParentFormat();
			return getFieldAccessName(targetFormat, ds);
		}

		private String getFieldAccessName(DataFormat targetFormat, DesignSpace ds) {
			return getFieldAccessName(targetFormat, refField, ds);
		}

		/**
		 * A null refField gives the target's plain object name. Otherwise the climb starts at the
		 * section format when refField is a section, or at its parent format when it is not. If
		 * the two formats share no ancestor, the target's own object name is used. Otherwise one
		 * parent hop is appended per level up to the common ancestor, so the expression names the
		 * common ancestor's object, not the target's own object.
		 */
		public static String getFieldAccessName(DataFormat targetFormat, DataField refField, DesignSpace ds)
		{

			if (refField == null)
			{
				return ds.getDataFormatObjectName(targetFormat);
			}

			DataFormat currentFormat;
			if (refField instanceof DataFieldSection)
			{
				currentFormat = ((DataFieldSection) refField).getSectionFormat();
			} else
			{
				currentFormat = refField.getParentFormat();
			}

			String currentDataFormatObjectName = ds.getDataFormatObjectName(currentFormat);

			DataFormat commonFormat = DataFormat.getCommonAncestor(targetFormat, currentFormat);

			if (commonFormat == null)
			{
				System.out.println("no common format");
				return ds.getDataFormatObjectName(targetFormat);
			}
			boolean parentAccessed = false;
			while (currentFormat != null && currentFormat != commonFormat)
			{
				parentAccessed = true;
				// Two levels up gives
				// "rec.getParentSection().getParent().getParentSection().getParent()", which is
				// then cast to the common format's class.
				currentDataFormatObjectName = currentDataFormatObjectName + ".getParentSection().getParent()";
				currentFormat = currentFormat.getParentFormat();
			}

			if (parentAccessed)
			{
				// Need to cast instanceOf current format
				currentDataFormatObjectName = "((" + ds.getPackageQualifiedClassName(currentFormat) + ")"
						+ currentDataFormatObjectName + ")";

			}

			return currentDataFormatObjectName;
		}
	}

	/**
	 * Fills in defaults for package, jar, manifest and data source unless the user has changed
	 * them. The jar default "%c.jar" is kept unresolved until getJarName. The cast requires ds to
	 * be a JavaDesignSpaceImpl.
	 */
	public static void updatePropertiesImpl(GeneratableFormatCG cg,
			IDesignElement elm, DesignSpace ds) {
		String applicationName = APP_NAME_INDICATOR;
		
		PropertiesDef props = (PropertiesDef) elm
				.getProperty("codegen.java.properties");
		if (props == null) {
			props = new PropertiesDef();
			elm.setProperty("codegen.java.properties", props);
		}

		if (!isPropertyModifiedByUser(props, "Java Package Name")) {
			String packName = cg.getPreferredPackageName(elm);
			putProperty(props, "Java Package Name", packName);
		}
		if (!isPropertyModifiedByUser(props, "Jar Name")) {
			String jarName = applicationName + ".jar";
			putProperty(props, "Jar Name", jarName);
		}
		if (!isPropertyModifiedByUser(props, "Manifest Entries")) {
			putProperty(props, "Manifest Entries", cg.getDefaultManifestClassPath(elm));
		}
		if (!isPropertyModifiedByUser(props, "Data Source")) {
			putProperty(props, "Data Source", "");
		}
		
		
		// Reads back the package name with placeholders already resolved, so this must come after
		// the default is stored above.
		String packageName = getPackageName(elm, ds);
		
		// If a component is a keyword, the fixed name is saved as a user value, so later calls
		// leave it alone. For example "com.acme.int" becomes "com.acme._int" when "int" is a
		// keyword.
		String newPackageName = checkAndFixPackageName(packageName, ds);
		if (! packageName.equals(newPackageName))
		{
			putUserProperty(props, "Java Package Name", newPackageName);
		}
		
		JavaDesignSpaceImpl jds = (JavaDesignSpaceImpl) ds;
		jds.addRuntimeLibraries(cg.getRuntimeLibraries(elm));
		
		// The base runtime jar is added for every element, after the generator's own libraries.
		jds.addRuntimeLibraries(new String[] {TRANSFORMRT_JAR});
	}
	
	/**
	 * The element must have a Cartridge ancestor, otherwise getName throws NullPointerException.
	 */
	public static String getApplicationName(IDesignElement elm, DesignSpace ds)
	{
		Cartridge cartridge = (Cartridge) elm.getAncestorElement(Cartridge.class);
		String cartridgeName = cartridge.getName();
		String applicationName = StringUtils.toIdentifier(cartridgeName, true);
		return applicationName;
	}

	static String checkAndFixPackageName(String packageName, DesignSpace ds)
	{
		StringBuffer toRet = new StringBuffer();

		String[] tokens = StringUtils.split(packageName, '.');
		for (int i = 0; i < tokens.length; i++)
		{
			String token = tokens[i];
			if (ds.isKeyword(token))
			{
				token = '_' + token;
			}

			if (i > 0)
			{
				toRet.append('.');
			}
			toRet.append(token);
		}

		return toRet.toString();
	}
	
	/**
	 * Requires the properties set up by updatePropertiesImpl. Placeholders are replaced without
	 * converting them to package form, so the case of the names is kept.
	 */
	protected static String getJarName(IDesignElement elm, DesignSpace ds) {
		PropertiesDef props = (PropertiesDef) elm
		.getProperty("codegen.java.properties");
		String jarName = props.getProperty("Jar Name").getValue();
		jarName = fixNameParameters(jarName, elm, false, ds);
		return jarName;
	}

	/**
	 * Replace the following in the given name with actual name: %e should
	 * become element name and if makePkgName is true, it will be converted to
	 * package format %c should become cartridge name
	 */
	public static String fixNameParameters(String name, IDesignElement elm,
			boolean makePkgName, DesignSpace ds) {
		// The element name is first turned into a field name by the design space. Then %e is
		// replaced before %c.
		String elmName = ds.toFieldName(elm.getName());
		if (makePkgName)
			elmName = synthesizePackageComponent(elmName);
		String appName = getApplicationName(elm, ds);
		if (makePkgName)
			appName = synthesizePackageComponent(appName);
		name = StringUtils.replace(name, ELEMENT_NAME_INDICATOR, elmName);
		name = StringUtils.replace(name, APP_NAME_INDICATOR, appName);
		return name;
	}

	/**
	 * Lowercased element name reduced to characters that are legal in a package component.
	 */
	private static String getElementName(IDesignElement elm) {
		return synthesizePackageComponent(elm.getName());
	}

	/**
	 * Returns the raw "Manifest Entries" value with no placeholder substitution. It requires
	 * updatePropertiesImpl to have created the properties.
	 */
	protected static String getMainfestClasspath(IDesignElement elm, DesignSpace ds) {
		PropertiesDef props = (PropertiesDef) elm
				.getProperty("codegen.java.properties");
		String manifestClasspath = props.getProperty("Manifest Entries")
				.getValue();
		return manifestClasspath;

	}

	/**
	 * First the placeholders are replaced in package form, then every component is cleaned again,
	 * for example "com.%c.%e" becomes "com.<app>.<element>" in lowercase.
	 */
	protected static String getJavaPackageName(IDesignElement elm, DesignSpace ds) {
		PropertiesDef props = (PropertiesDef) elm
				.getProperty("codegen.java.properties");

		if (props == null)
			throw new IllegalArgumentException("Not a valid design element - "
					+ elm);

		String packageName = props.getProperty("Java Package Name").getValue();
		packageName = fixNameParameters(packageName, elm, true, ds);
		packageName = fixQualifiedPackageName(packageName);
		return packageName;

	}
	
	/**
	 * Removes ";version=" attributes whether quoted, bracketed or bare, then splits on commas. For
	 * example `a.b;version="1.0",c.d;version=[1,2)` becomes "a.b,c.d" and then {"a.b", "c.d"}.
	 * Other attributes are kept, and a null input returns null.
	 */
	protected static String[] fixOsgiClasspath(String classpathEntry) {
		if (classpathEntry != null) {
			classpathEntry = classpathEntry.replaceAll(";version=(\"[^\"]*\"|[\\[(][^\\])]*[\\])]|[^,;]*)", "");
			return StringUtils.split(classpathEntry, ',');
		}
		return null;
	}

	/**
	 * Returns the raw "OSGi Export-Packages" value with no cleanup; getImportClasspath does the
	 * same for imports.
	 */
	protected static String getExportClasspath(IDesignElement elm, DesignSpace ds) {
		PropertiesDef props = (PropertiesDef) elm
				.getProperty("codegen.java.properties");

		if (props == null)
			throw new IllegalArgumentException("Not a valid design element - "
					+ elm);

		String classpath = props.getProperty("OSGi Export-Packages").getValue();
		return classpath;
	}
	
	protected static String getImportClasspath(IDesignElement elm, DesignSpace ds) {
		PropertiesDef props = (PropertiesDef) elm
				.getProperty("codegen.java.properties");

		if (props == null)
			throw new IllegalArgumentException("Not a valid design element - "
					+ elm);

		String classpath = props.getProperty("OSGi Import-Packages").getValue();
		return classpath;
	}

	public static boolean isWLEVSEnabled(DesignSpace ds) {
		if (ds.getProperty("WLEVS") != null)
			return true;
		return false;
	}
	
	public static boolean isOSGIEnabled(DesignSpace ds) {
		if (ds.getProperty("OSGI") != null)
			return true;
		return false;
	}
	
	public static boolean isWAREnabled(DesignSpace ds) {
		if (ds.getProperty("WAR") != null)
			return true;
		return false;
	}
	
	/**
	 * A nested format registers the packages of its nested sections' original formats, and any
	 * other format registers its own package. Both are registered without a version.
	 */
	public static void addImportNamespace(String ruleName, NormalizedFormat nf, DesignSpace ds) {
		if (nf instanceof NestedDataFormat) {
			addManyImportNamespace(ruleName, nf, ds);
		}
		else {
			addImportNamespace(null, ds.getPackageName(nf), NO_VERSION, ds);
		}
	}
	
	/**
	 * Registers both packages involved, the data format's and the normalized format's.
	 */
	public static void addImportNamespace(String ruleName, FieldsFormat fieldsFormat, DesignSpace ds) {
		addImportNamespace(null, ds.getPackageName(fieldsFormat.getDataFormat()), NO_VERSION, ds);
		addImportNamespace(null, ds.getPackageName(fieldsFormat.getNormalizedFormat()), NO_VERSION, ds);
	}
	
	/**
	 * Scans only the top-level fields of the format, and NestedDataSection fields whose original
	 * format has an empty package are skipped.
	 */
	public static void addManyImportNamespace(String ruleName, NormalizedFormat nf, DesignSpace ds) {
		for (int i=0; i<nf.getFieldCount(); i++) {
			 DataField field = nf.getField(i);
			 if (field instanceof NestedDataSection) {
				 NestedDataSection nestedDataSection = (NestedDataSection)field;
				 DataFormat originalFormat = nestedDataSection.getOriginalFormat();
				 String packageName = ds.getPackageName(originalFormat);
				 if (!StringUtils.isEmpty(packageName))
					 addImportNamespace(null, packageName, NO_VERSION, ds);
			 }
		}
	}
	
	/**
	 * Entries must be Strings, otherwise the cast throws. Each one is trimmed at ".*" and
	 * registered with the shared version.
	 */
	public static void addImportNamespaces(String ruleName, List importList, String version, DesignSpace ds)	{
		for (int i=0; i<importList.size(); i++) {
			String s = (String)importList.get(i);
			s = StringUtils.leftStr(s, ".*");
			addImportNamespace(ruleName, s, version, ds);
		}
	}

	/**
	 * Dynamic imports always use NO_VERSION semantics, even when a version is passed.
	 */
	public static void addDynamicImportNamespace(String packageName, String version, DesignSpace ds)
	{
		ds.getNamespaceManager()
				.addDynamicImportNamespace(
						new PackageInfo(packageName, version, NamespaceManager.VersionSemantics.NO_VERSION));

		
	}
	
	/**
	 * With a version argument, imports use VOLANTE_CG_SEMANTICS. The three-argument overload below
	 * uses no version and NO_VERSION semantics.
	 */
	public static void addImportNamespace(String ruleName, String packageName, String version, DesignSpace ds)
	{
		ds.getNamespaceManager()
				.addImportNamespace(
						new PackageInfo(packageName, version, NamespaceManager.VersionSemantics.VOLANTE_CG_SEMANTICS));
	}

	public static void addImportNamespace(String ruleName, String packageName, DesignSpace ds)
	{
		ds.getNamespaceManager()
				.addImportNamespace(
						new PackageInfo(packageName, null, NamespaceManager.VersionSemantics.NO_VERSION));
	}

	/**
	 * Exports that carry a version use FIXED semantics; the overload without a version uses
	 * NO_VERSION.
	 */
	public static void addExportNamespace(String ruleName, String packageName, String version, DesignSpace ds)	{
		ds.getNamespaceManager().addExportNamespace(new PackageInfo(packageName, version, NamespaceManager.VersionSemantics.FIXED));
	}

	public static void addExportNamespace(String ruleName, String packageName, DesignSpace ds)	{
		ds.getNamespaceManager().addExportNamespace(new PackageInfo(packageName, null, NamespaceManager.VersionSemantics.NO_VERSION));
	}

	public static final String VOLANTE_CORE_VERSION = "5.2.1";

	public static final String VOLANTE_UTIL_VERSION = "5.2.1";

	/**
	 * Null, passed as the version when no version applies.
	 */
	public static final String NO_VERSION = null;

	/**
	 * "a.b.Cls" gives "a.b". A name without a dot is returned unchanged rather than as an empty
	 * package.
	 */
	public static String getPackageName(String className)
	{
		int i = className.lastIndexOf('.');
		if (i != -1)
		{
			return className.substring(0, i);
		}
		return className;
	}
	
	public static final String TRANSFORMRT_JAR = "transformrt.jar";

}
