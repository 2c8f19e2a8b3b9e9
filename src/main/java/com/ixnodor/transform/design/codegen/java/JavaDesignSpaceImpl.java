/*
 * Maps designer types to Java types through two static tables that are built once at class load,
 * one keyed by designer type and one by Java type name, and uses them to emit Java source text.
 * Conversion methods wrap expressions in Parsing calls or casts, depending on whether the target
 * is a primitive, a wrapper-held object or a list. Access methods build getter, setter,
 * constructor and declaration statements for generated data classes. Building delegates to one
 * JavaPackagerContext, which is created lazily from the settings and dropped by every init.
 */
package com.ixnodor.transform.design.codegen.java;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ModuleInfo;
import com.ixnodor.transform.design.VolanteProject;
import com.ixnodor.transform.design.codegen.AbstractDesignSpace;
import com.ixnodor.transform.design.codegen.BuildException;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.CGManager;
import com.ixnodor.transform.design.codegen.CodeGenerationSettings;
import com.ixnodor.transform.design.codegen.GeneratedClass;
import com.ixnodor.transform.design.codegen.IDataFormatCGProps;
import com.ixnodor.transform.design.codegen.LanguageMapping;
import com.ixnodor.transform.design.codegen.LanguageType;
import com.ixnodor.transform.design.codegen.PackagerContext;
import com.ixnodor.transform.design.composer.CartridgeDesigner;
import com.ixnodor.transform.design.formula.FormulaType;
import com.ixnodor.transform.design.formula.transform.codegen.DataFormatCGContext;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The design space of the Java code generator. It writes the Java expressions and statements that
 * generated classes use to reach data objects (getters and setters of generated classes, or the
 * index-based calls of generic ones) and to convert values through the runtime's Parsing class,
 * and it drives compiling and packaging of the generated sources through a JavaPackagerContext.
 */
public class JavaDesignSpaceImpl extends AbstractDesignSpace {

    /**
     * The runtime class that parses, converts and formats field values in generated code.
     */
    private static final String PARSING = "com.ixnodor.transform.runtime.Parsing";

    /**
     * The simple class name for section variables; it is both registered as a type name and
     * written into declarations, so the two uses always agree.
     */
    private static final String SECTION_CLASS = "DataObjectSection";

    /**
     * Designer type to JavaLanguageType. Several designer types may point to one Java type, such
     * as the three plain date types to java.util.Date.
     */
    private static final Map typesByDesignerType = new HashMap();
    /**
     * Java type name (getName()) to JavaLanguageType, read by getLanguageTypeFromName once the
     * name has been normalized.
     */
    private static final Map typesByName = new HashMap();

    /**
     * Java primitives, with the wrapper class that holds their value where null is allowed.
     */
    private static final String[][] PRIMITIVES = {
            {"int", "Integer"}, {"long", "Long"}, {"double", "Double"}, {"float", "Float"},
            {"char", "Character"}, {"boolean", "Boolean"}};

    static {
        // Fills both tables at class load. Every designer type that toLanguageType must support
        // has to be registered here, or code generation for it throws IllegalArgumentException.
        type("String", DataTypeConstants.DESIGNER_STRING_TYPE);
        // Also names the wrapper class as the object type, which objectToTypedObject casts to,
        // such as Integer for int.
        type("int", "Integer", DataTypeConstants.DESIGNER_INT_TYPE);
        type("long", "Long", DataTypeConstants.DESIGNER_LONG_TYPE);
        type("double", "Double", DataTypeConstants.DESIGNER_DOUBLE_TYPE);
        type("float", "Float", DataTypeConstants.DESIGNER_FLOAT_TYPE);
        type("char", "Character", DataTypeConstants.DESIGNER_CHAR_TYPE);
        type("boolean", "Boolean", DataTypeConstants.DESIGNER_BOOLEAN_TYPE);
        type("java.math.BigDecimal", DataTypeConstants.DESIGNER_BIG_DECIMAL_TYPE);
        type("java.math.BigInteger", DataTypeConstants.DESIGNER_BIG_INT_TYPE);
        type("com.ixnodor.transform.lang.ScaledDecimal", DataTypeConstants.DESIGNER_SCALED_DECIMAL_TYPE);
        type("byte[]", DataTypeConstants.DESIGNER_BINARY_TYPE);
        // Several designer types share the date classes. The most general comes last, since that
        // is the one JavaLanguageType.getDesignerType gives back for the shared type.
        types("java.util.Date", false, DataTypeConstants.DESIGNER_DATE_ONLY_TYPE,
                DataTypeConstants.DESIGNER_TIME_ONLY_TYPE, DataTypeConstants.DESIGNER_DATE_TIME_TYPE);
        types("java.util.Calendar", false, DataTypeConstants.DESIGNER_ISO_DATE_TYPE,
                DataTypeConstants.DESIGNER_ISO_TIME_TYPE, DataTypeConstants.DESIGNER_ISO_DATE_TIME_TYPE);
        // Registered by simple name, so generated code refers to these classes unqualified and
        // they must resolve where that code is compiled.
        type("DataObject", DataTypeConstants.DESIGNER_DATAOBJECT_TYPE);
        type(SECTION_CLASS, DataTypeConstants.DESIGNER_SECTION_TYPE);
        type("RawMessage", DataTypeConstants.DESIGNER_RAW_MESSAGE_TYPE);
        type("Variant", DataTypeConstants.DESIGNER_OBJECT_TYPE);
        type("com.ixnodor.transform.runtime.cache.Map", DataTypeConstants.DESIGNER_MAP_TYPE);
        type("void", DataTypeConstants.DESIGNER_VOID_TYPE);

        // List types live in the runtime collection package; list() prefixes that package and sets
        // the list flag, which generateParserString checks through isListType.
        list("IntList", DataTypeConstants.DESIGNER_INT_LIST_TYPE);
        list("LongList", DataTypeConstants.DESIGNER_LONG_LIST_TYPE);
        list("DoubleList", DataTypeConstants.DESIGNER_DOUBLE_LIST_TYPE);
        list("FloatList", DataTypeConstants.DESIGNER_FLOAT_LIST_TYPE);
        list("CharList", DataTypeConstants.DESIGNER_CHAR_LIST_TYPE);
        list("BooleanList", DataTypeConstants.DESIGNER_BOOLEAN_LIST_TYPE);
        list("StringList", DataTypeConstants.DESIGNER_STRING_LIST_TYPE);
        list("BigDecimalList", DataTypeConstants.DESIGNER_BIG_DECIMAL_LIST_TYPE);
        list("BigIntegerList", DataTypeConstants.DESIGNER_BIG_INT_LIST_TYPE);
        list("ScaledDecimalList", DataTypeConstants.DESIGNER_SCALED_DECIMAL_LIST_TYPE);
        list("BinaryList", DataTypeConstants.DESIGNER_BINARY_LIST_TYPE);
        list("RawMessageList", DataTypeConstants.DESIGNER_RAW_MESSAGE_LIST_TYPE);
        list("VariantList", DataTypeConstants.DESIGNER_OBJECT_LIST_TYPE);
        // As with the single date classes, one list class serves three designer types, so
        // typesByDesignerType maps all three of them to it.
        types("com.ixnodor.transform.runtime.collection.DateList", true, DataTypeConstants.DESIGNER_DATE_ONLY_LIST_TYPE,
                DataTypeConstants.DESIGNER_TIME_ONLY_LIST_TYPE, DataTypeConstants.DESIGNER_DATE_TIME_LIST_TYPE);
        types("com.ixnodor.transform.runtime.collection.CalendarList", true, DataTypeConstants.DESIGNER_ISO_DATE_LIST_TYPE,
                DataTypeConstants.DESIGNER_ISO_TIME_LIST_TYPE, DataTypeConstants.DESIGNER_ISO_DATE_TIME_LIST_TYPE);
    }

    private static void type(String name, DesignerType designerType) {
        register(new JavaLanguageType(name, designerType), new DesignerType[] {designerType});
    }

    private static void type(String name, String objectTypeName, DesignerType designerType) {
        register(new JavaLanguageType(name, objectTypeName, designerType), new DesignerType[] {designerType});
    }

    /**
     * IntList, for example, becomes com.ixnodor.transform.runtime.collection.IntList with the list
     * flag set.
     */
    private static void list(String simpleName, DesignerType designerType) {
        register(new JavaLanguageType("com.ixnodor.transform.runtime.collection." + simpleName, true, designerType),
                new DesignerType[] {designerType});
    }

    /**
     * One Java type for three designer types; all three go to the JavaLanguageType and all three
     * are registered.
     */
    private static void types(String name, boolean listType, DesignerType type1, DesignerType type2, DesignerType type3) {
        register(new JavaLanguageType(name, listType, type1, type2, type3), new DesignerType[] {type1, type2, type3});
    }

    /**
     * Registers the type once under its name and once under each designer type given; if a
     * designer type were registered twice, HashMap.put would keep the later Java type.
     */
    private static void register(JavaLanguageType type, DesignerType[] designerTypes) {
        typesByName.put(type.getName(), type);
        for (int i = 0; i < designerTypes.length; i++) {
            typesByDesignerType.put(designerTypes[i], type);
        }
    }

    /**
     * Java's reserved words plus the literals true, false and null, none of which may be an
     * identifier; isKeyword checks generated names against this set.
     */
    private static final Set KEYWORDS = new HashSet(Arrays.asList(new String[] {
            "abstract", "assert", "boolean", "break", "byte", "case", "catch", "char", "class", "const",
            "continue", "default", "do", "double", "else", "enum", "extends", "final", "finally", "float",
            "for", "goto", "if", "implements", "import", "instanceof", "int", "interface", "long", "native",
            "new", "package", "private", "protected", "public", "return", "short", "static", "strictfp",
            "super", "switch", "synchronized", "this", "throw", "throws", "transient", "try", "void",
            "volatile", "while", "true", "false", "null"}));

    /**
     * Libraries the generated code needs at runtime, in the order they were added.
     */
    private final Set runtimeLibraries = new LinkedHashSet();

    /**
     * Built lazily by getPackagerContext and cleared by every init, so a later init with other
     * settings gets a new context.
     */
    private JavaPackagerContext packagerContext;

    public JavaDesignSpaceImpl(CGManager cgManager, CartridgeDesigner designer) {
        super(cgManager, designer);
    }

    /**
     * Generated classes are compiled into the "classes" folder of the working directory, where the
     * packager context also looks for them.
     */
    public void init(String workingDir, Cartridge cartridge, String cartridgeFile, CodeGenerationSettings settings,
            LanguageMapping languageMapping) throws CGException {
        super.init(workingDir, cartridge, cartridgeFile, settings, languageMapping);
        initObjectDirectory(workingDir);
    }

    public void init(String workingDir, VolanteProject project, String projectFile) throws CGException {
        super.init(workingDir, project, projectFile);
        initObjectDirectory(workingDir);
    }

    private void initObjectDirectory(String workingDir) {
        // Dropping the context makes the next getPackagerContext build a new one from the settings
        // of this init.
        packagerContext = null;
        // The runtime classes that generated jars carry come from the home's redist folder.
        if (getHomeDir() != null) {
            setProperty(REDIST_DIRECTORY_PROPERTY, new File(getHomeDir(), REDIST_DIR).getPath());
        }
        if (workingDir != null) {
            // Made absolute, so a relative working directory build resolves to build/classes under
            // the current directory.
            setObjectDirectory(new File(workingDir, "classes").getAbsolutePath());
        }
    }

    /* Building */

    /**
     * The context is made from the code generation settings on first use and then kept.
     */
    public PackagerContext getPackagerContext() {
        // Returns null until settings exist; once built, the context is reused by every build step
        // until the next init.
        if (packagerContext == null && getSettings() != null) {
            packagerContext = (JavaPackagerContext) createPackagerContext(getSettings());
        }
        return packagerContext;
    }

    public PackagerContext createPackagerContext(CodeGenerationSettings settings) {
        // The cast requires Java settings; any other settings class throws ClassCastException
        // here.
        JavaCodeGenerationSettings javaSettings = (JavaCodeGenerationSettings) settings;
        JavaPackagerContext context = new JavaPackagerContext(this, javaSettings.getCompiler(), javaSettings.getVersion(),
                javaSettings.getCompilerOptions(), javaSettings.getPackager(), getWorkingDirectory(), javaSettings);
        // The listener is passed only at creation, so a listener set later does not reach an
        // existing context.
        if (getMessageListener() != null) {
            context.setMessageListener(getMessageListener());
        }
        return context;
    }

    public ModuleInfo[] buildApplication() throws BuildException {
        // All four build methods share one cached context, so they use the same compiler, options
        // and working directory.
        return getJavaPackagerContext().execute();
    }

    public void compileApplication() throws BuildException {
        getJavaPackagerContext().compileGeneratedFiles();
    }

    public void processApplication() throws BuildException {
        getJavaPackagerContext().processFiles();
    }

    public ModuleInfo[] packageApplication() throws BuildException {
        return getJavaPackagerContext().packageJars();
    }

    private JavaPackagerContext getJavaPackagerContext() {
        return (JavaPackagerContext) getPackagerContext();
    }

    public void addRuntimeLibrary(String lib) {
        // A LinkedHashSet, so adding a library a second time keeps its first position.
        runtimeLibraries.add(lib);
    }

    public void addRuntimeLibraries(String[] libs) {
        // A null array adds nothing, and entries keep their array order.
        if (libs != null) {
            for (int i = 0; i < libs.length; i++) {
                runtimeLibraries.add(libs[i]);
            }
        }
    }

    public Set getRuntimeLibraries() {
        // Returns the live set itself, so changes a caller makes affect later builds.
        return runtimeLibraries;
    }

    /**
     * How many fields a generated method handles before the rest goes to another method.
     */
    public int getMethodBreakBlock() {
        // Casts the settings, so Java settings must have been given to init first.
        return ((JavaCodeGenerationSettings) getSettings()).getMethodBreakBlock();
    }

    public String getOutputFileName(String fileName) {
        // Relative to the working directory: Foo.java with working directory out gives
        // out/Foo.java, using the platform separator.
        return new File(getWorkingDirectory(), fileName).getPath();
    }

    /* Names */

    public boolean isIdentifierPart(char ch) {
        // Follows Java's own identifier rules, so names built with these checks compile.
        return Character.isJavaIdentifierPart(ch);
    }

    public boolean isIdentifierStart(char ch) {
        return Character.isJavaIdentifierStart(ch);
    }

    public boolean isKeyword(String word) {
        // Case-sensitive: class is a keyword, Class is not.
        return KEYWORDS.contains(word);
    }

    /**
     * '$' joins the parts of generated variable names, as in sec$nobjOrder$Records.
     */
    public String getIdentifierSeparator() {
        return "$";
    }

    public String getObjectFieldSeparator() {
        return ".";
    }

    public String getClassFieldSeparator() {
        return ".";
    }

    public String getNullLiteral() {
        return "null";
    }

    public String getQualifiedClassName(String packageName, String className) {
        // A null or empty package means the default package, so the class name stands alone;
        // package a.b with class C gives a.b.C.
        if (packageName == null || packageName.length() == 0) {
            return className;
        }
        return packageName + "." + className;
    }

    public String getPackageName(IDesignElement elm) {
        return DesignElementCG.getPackageName(elm, this);
    }

    public String getClassName(DataFormat df) {
        return DesignElementCG.getClassName(resolveReference(df), this);
    }

    public IDataFormatCGProps getCodeGenProperty(DataFormat df) {
        return DesignElementCG.getCodeGenProperty(df, this);
    }

    /**
     * Fields of generated classes are reached by their index, so there is no field constant.
     */
    protected String getQualifiedFieldConstantName(DataField fld) {
        return null;
    }

    public LanguageMapping getLanguageMapping(Cartridge cartridge) {
        return JavaCGHelper.getLanguageBinding(cartridge);
    }

    public DataFormatCGContext createFormulaContext(DataFormatCGContext.AbstractDataFieldAccessResolver resolver,
            GeneratedClass clazz) {
        return DesignElementCG.createFormulaContext(resolver, clazz, this);
    }

    /* Types */

    protected LanguageType toLanguageType(DesignerType type) {
        // An unregistered designer type throws IllegalArgumentException naming it, rather than
        // returning null.
        LanguageType langType = (LanguageType) typesByDesignerType.get(type);
        if (langType == null) {
            throw new IllegalArgumentException("Unsupported type '" + type + "' for Java");
        }
        return langType;
    }

    /**
     * Nullable formula types have the Java type of their primary type; their values are held in
     * the wrapper class.
     */
    public LanguageType formulaTypeToLangType(Object formulaType) {
        // The primary type is tried first as a Java class: Integer.class gives java.lang.Integer,
        // which getLanguageTypeFromName turns into int. Failing that, it is mapped through its
        // designer type.
        Object primary = FormulaType.toPrimaryType(formulaType);
        if (primary instanceof Class) {
            LanguageType langType = getLanguageTypeFromName(toTypeName((Class) primary));
            if (langType != null) {
                return langType;
            }
        }
        // Any failure of the designer type lookup, including the IllegalArgumentException from
        // toLanguageType, comes out as one IllegalArgumentException naming the formula type.
        try {
            return toLanguageType(DataTypeConstants.toDesignerType(primary));
        } catch (Exception e) {
            throw new IllegalArgumentException("Unsupported formula type '" + formulaType + "' for Java");
        }
    }

    /**
     * For arrays Class.getName gives the JVM descriptor form, such as [B for byte[], so arrays are
     * rebuilt as the component name followed by [].
     */
    private static String toTypeName(Class cls) {
        if (cls.isArray()) {
            return toTypeName(cls.getComponentType()) + "[]";
        }
        return cls.getName();
    }

    /**
     * Accepts the type names above, the same names qualified with java.lang, simple names of the
     * runtime classes and wrapper class names (which give their primitive). Unknown names give null.
     */
    public LanguageType getLanguageTypeFromName(String name) {
        if (name == null) {
            return null;
        }
        // java.lang.String becomes String, and java.lang.Long becomes Long and then long in the
        // loop below.
        if (name.startsWith("java.lang.")) {
            name = name.substring("java.lang.".length());
        }
        // The loop does not stop on a match; primitive names never equal wrapper names, so at most
        // one entry applies.
        for (int i = 0; i < PRIMITIVES.length; i++) {
            if (PRIMITIVES[i][1].equals(name)) {
                name = PRIMITIVES[i][0];
            }
        }
        LanguageType type = (LanguageType) typesByName.get(name);
        // Runtime classes registered by simple name are also found by their qualified name, so
        // com.ixnodor.transform.runtime.Variant gives the Variant type.
        if (type == null && name.startsWith("com.ixnodor.transform.runtime.")) {
            type = (LanguageType) typesByName.get(name.substring(name.lastIndexOf('.') + 1));
        }
        return type;
    }

    public boolean isNullableType(LanguageType type) {
        // Everything except the six primitives can hold null, including String and the date
        // classes.
        return !isPrimitive(type);
    }

    private static boolean isPrimitive(LanguageType type) {
        String name = type.getName();
        for (int i = 0; i < PRIMITIVES.length; i++) {
            if (PRIMITIVES[i][0].equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the four numeric primitives, which objectToValue reads through a Number cast.
     */
    private static boolean isNumeric(LanguageType type) {
        String name = type.getName();
        return name.equals("int") || name.equals("long") || name.equals("double") || name.equals("float");
    }

    public String generateDefaultValue(LanguageType type) {
        // Java's default values for the primitives, written as source literals; every other type
        // defaults to the null literal.
        String name = type.getName();
        if (name.equals("int")) {
            return "0";
        } else if (name.equals("long")) {
            return "0L";
        } else if (name.equals("double")) {
            return "0.0";
        } else if (name.equals("float")) {
            return "0.0f";
        } else if (name.equals("char")) {
            // The escaped text produces the source literal '\0', the char with value zero.
            return "'\\0'";
        } else if (name.equals("boolean")) {
            return "false";
        }
        return getNullLiteral();
    }

    /* Conversions */

    /**
     * A primitive becomes its wrapper through Parsing.toObject; other values already are objects.
     */
    public String primitiveToObject(String primitiveExpr, LanguageType srcType) {
        // An int expression x becomes com.ixnodor.transform.runtime.Parsing.toObject(x); String or
        // BigDecimal expressions are returned unchanged.
        if (isPrimitive(srcType)) {
            return PARSING + ".toObject(" + primitiveExpr + ")";
        }
        return primitiveExpr;
    }

    /**
     * An Object expression to the type's own value: numbers through Parsing.intValue and the like,
     * characters and booleans through their Parsing accessors, anything else by a cast.
     */
    public String objectToPrimitive(String objExpr, LanguageType destType) {
        return objectToValue(objExpr, destType, "Value");
    }

    public String objectToPrimitiveCheckNull(String objExpr, LanguageType destType) {
        // Java needs no separate null check here, so this is the same code as objectToPrimitive.
        return objectToPrimitive(objExpr, destType);
    }

    /**
     * As objectToPrimitive, but null gives the type's default value.
     */
    public String objectToPrimitiveWithNull(String objExpr, LanguageType destType) {
        return objectToValue(objExpr, destType, "ValueWithNull");
    }

    /**
     * The suffix selects the Parsing method family, Value or ValueWithNull: destination long with
     * suffix Value gives Parsing.longValue((Number)expr), with the full Parsing package in front.
     */
    private String objectToValue(String objExpr, LanguageType destType, String suffix) {
        String name = destType.getName();
        if (isNumeric(destType)) {
            return PARSING + "." + name + suffix + "((Number)" + objExpr + ")";
        } else if (name.equals("char")) {
            return PARSING + ".char" + suffix + "((Character)" + objExpr + ")";
        } else if (name.equals("boolean")) {
            return PARSING + ".boolean" + suffix + "((Boolean)" + objExpr + ")";
        } else if (name.equals("Variant")) {
            // Variant is converted through toObjectTypeObject rather than cast.
            return PARSING + ".toObjectTypeObject(" + objExpr + ")";
        }
        // Other types are cast to their own name, as in ((java.util.Date)expr); the outer
        // parentheses let a method call follow the result.
        return "((" + name + ")" + objExpr + ")";
    }

    /**
     * In Java a value that may be null is held as an object already.
     */
    public String objectToVariant(String objExpr, LanguageType srcType) {
        return objExpr;
    }

    /**
     * An Object expression cast to the object type that holds the type's values, such as Integer
     * for int.
     */
    public String objectToTypedObject(String objExpr, LanguageType destType) {
        // Same Variant rule as objectToValue; other types are cast to their object type name, such
        // as ((Integer)expr) for int.
        if (destType.getName().equals("Variant")) {
            return PARSING + ".toObjectTypeObject(" + objExpr + ")";
        }
        return "((" + destType.getObjectTypeName() + ")" + objExpr + ")";
    }

    /**
     * From the nullable (wrapper) form of a value to the type's own value.
     */
    public String generateVariantToPrimitive(String expr, LanguageType type) {
        String name = type.getName();
        // Primitives use the Value accessor named after the type, such as Parsing.intValue(expr);
        // object types pass through unchanged.
        if (isPrimitive(type)) {
            return PARSING + "." + name + "Value(" + expr + ")";
        }
        return expr;
    }

    public String generatePrimitiveToVariant(String expr, LanguageType type) {
        return primitiveToObject(expr, type);
    }

    /**
     * Code that parses the String expression value into the type, with formatId as the pattern of
     * dates where one is given.
     */
    public String generateParserString(String value, LanguageType srcType, String formatId) {
        String name = srcType.getName();
        // An empty format counts as none, so dates fall back to the default date-time parsing.
        boolean hasFormat = formatId != null && formatId.length() > 0;
        DesignerType designerType = JavaLanguageType.getDesignerType(srcType);
        if (name.equals("String")) {
            // A String value already is text, so the expression is returned as it is.
            return value;
        } else if (name.equals("int")) {
            return PARSING + ".parseInt(" + value + ")";
        } else if (name.equals("long")) {
            return PARSING + ".parseLong(" + value + ")";
        } else if (name.equals("double")) {
            return PARSING + ".parseDouble(" + value + ")";
        } else if (name.equals("float")) {
            return PARSING + ".parseFloat(" + value + ")";
        } else if (name.equals("char")) {
            return PARSING + ".parseChar(" + value + ")";
        } else if (name.equals("boolean")) {
            return PARSING + ".parseBoolean(" + value + ")";
        } else if (name.equals("java.math.BigDecimal")) {
            return PARSING + ".parseBigDecimal(" + value + ")";
        } else if (name.equals("java.math.BigInteger")) {
            return PARSING + ".parseBigInteger(" + value + ")";
        } else if (name.equals("com.ixnodor.transform.lang.ScaledDecimal")) {
            return PARSING + ".parseScaledDecimal(" + value + ")";
        } else if (name.equals("byte[]")) {
            return PARSING + ".parseBinary(" + value + ")";
        } else if (name.equals("java.util.Date")) {
            if (hasFormat) {
                // With a format, the pattern is passed as a quoted literal: value v and format
                // yyyyMMdd give Parsing.parseDate(v, "yyyyMMdd").
                return PARSING + ".parseDate(" + value + ", " + getEscapedQuotedString(formatId, false) + ")";
            }
            return PARSING + ".parseDateTime(" + value + ")";
        } else if (name.equals("java.util.Calendar")) {
            // Calendar values use the ISO parse methods, with the same rule for the format.
            if (hasFormat) {
                return PARSING + ".parseISODate(" + value + ", " + getEscapedQuotedString(formatId, false) + ")";
            }
            return PARSING + ".parseISODateTime(" + value + ")";
        } else if (name.equals("com.ixnodor.transform.runtime.cache.Map")) {
            // Map and list parsing also pass the runtime constant for the designer type taken from
            // the JavaLanguageType; for a shared list class such as DateList that is the last
            // designer type registered for it.
            return PARSING + ".parseMap(" + value + ", " + getRuntimeFieldConstName(designerType) + ")";
        } else if (srcType.isListType()) {
            return "((" + name + ")" + PARSING + ".parseList(" + value + ", " + getRuntimeFieldConstName(designerType) + "))";
        } else if (name.equals("Variant")) {
            return PARSING + ".toVariant(" + value + ")";
        }
        // Types without a branch, such as void, DataObject, DataObjectSection and RawMessage, end
        // here.
        throw new IllegalArgumentException("Values of type '" + name + "' cannot be parsed");
    }

    /**
     * Code that gives the value of the literal text srcExprStr in the type, such as a field's
     * default value.
     */
    public String getParsedString(String srcExprStr, LanguageType destType, String formatName) {
        // The text is first passed through getEscapedQuotedString so that it becomes a source
        // literal, and is then parsed with the given format.
        return generateParserString(getEscapedQuotedString(srcExprStr, false), destType, formatName);
    }

    public String generatePrimitiveToString(String exprStr, LanguageType srcType) {
        String name = srcType.getName();
        // Variant goes through toText, primitives and the listed value classes through
        // Parsing.toString, and anything else through String.valueOf, which writes null as the
        // text null.
        if (name.equals("Variant")) {
            return PARSING + ".toText(" + exprStr + ")";
        } else if (isPrimitive(srcType) || name.equals("String") || name.equals("java.math.BigDecimal")
                || name.equals("java.math.BigInteger") || name.equals("com.ixnodor.transform.lang.ScaledDecimal")
                || name.equals("byte[]") || name.equals("java.util.Date") || name.equals("java.util.Calendar")) {
            return PARSING + ".toString(" + exprStr + ")";
        }
        return "String.valueOf(" + exprStr + ")";
    }

    /* Data object access */

    /**
     * The type a generated class declares its member for the field with: DataObject for a
     * non-repeating message (its setter checks the message's class, its readers cast to it),
     * DataObjectSection for other sections, else the field's Java type.
     */
    public String getLanguageFieldDeclarationType(DataField fld) {
        if (fld instanceof DataFieldSection) {
            DataFieldSection section = (DataFieldSection) fld;
            if (section.isNonRepeatingMessage()) {
                return "DataObject";
            }
            return SECTION_CLASS;
        }
        // A non-section field takes the Java name of its language type, such as int or
        // java.math.BigDecimal.
        return getLanguageType(fld).getName();
    }

    protected String getFieldAccessStringSpecific(String objectName, DataField fld) {
        // Object ord and field name Amount give ord.getAmount(), wrapped in a cast when the field
        // is a non-repeating message.
        String access = objectName + getObjectFieldSeparator() + "get" + getLanguageFieldNameUpper(fld) + "()";
        return encloseNonRepeatingMessageinCast(access, fld);
    }

    protected String getFieldSetStringSpecific(DataField fld, String value) {
        // Gives setAmount(value) for a field named Amount, with no object prefix.
        return "set" + getLanguageFieldNameUpper(fld) + "(" + value + ")";
    }

    protected String getFieldParseSetStringSpecific(DataField fld, String value) {
        // Parsed with no format id, so date fields use the default date-time parse.
        String parsed = generateParserString(value, getLanguageType(fld), null);
        return getFieldSetStringSpecific(fld, parsed);
    }

    /**
     * The field's value as its object type, such as Integer for an int field.
     */
    protected String getFieldAsObjectSpecificString(String objectName, DataField fld) throws CGException {
        if (fld instanceof DataFieldSection) {
            // Sections already are objects, so they skip the primitive wrapping.
            return getFieldAccessStringSpecific(objectName, fld);
        }
        return primitiveToObject(getFieldAccessStringSpecific(objectName, fld), getLanguageType(fld));
    }

    /**
     * The field's value as a plain Object, read by index like the generic access.
     */
    protected String getFieldAsObjectSpecificStringNoCast(String objectName, DataField fld) throws CGException {
        if (fld instanceof DataFieldSection) {
            return objectName + getObjectFieldSeparator() + getSectionAccessStringGeneric((DataFieldSection) fld);
        }
        // Reads through getField by index or name and yields a plain Object with no cast, as in
        // ord.getField(3) for index 3.
        return objectName + getObjectFieldSeparator() + "getField(" + getIndexOrName(fld) + ")";
    }

    protected String getDataObjectDeclarationSpecific(DataFormat df) {
        return getQualifiedClassDeclarationName(df) + " " + getDataFormatObjectName(df);
    }

    protected String getDataObjectCreationSpecific(DataFormat df) {
        // A whole statement ending in a semicolon and the line separator, such as Order obj = new
        // Order(); for a root format.
        return getDataObjectDeclarationSpecific(df) + " = " + getDataObjectNewSpecific(df) + ";" + lineSeparator;
    }

    /**
     * A root data object is made with its no-argument constructor; one that belongs to a section
     * is given the section.
     */
    protected String getDataObjectNewSpecific(DataFormat df) {
        DataFieldSection parentSection = df.getParentSection();
        String parentSecObjectName = parentSection == null ? null : getSectionObjectName(parentSection);
        return getDataObjectNewSpecific(df, parentSecObjectName, false);
    }

    protected String getDataObjectNewSpecific(DataFormat df, String parentSecObjectName, boolean forceCreate) {
        String clsName = getQualifiedClassDeclarationName(df);
        // With no parent section, or when the parent section's variable is missing or is the null
        // literal, the no-argument constructor is used.
        if (df.getParentSection() == null || parentSecObjectName == null || parentSecObjectName.equals(getNullLiteral())) {
            return "new " + clsName + "()";
        }
        // Otherwise the parent section's variable is passed, as in new Item(sec$items).
        return "new " + clsName + "(" + parentSecObjectName + ")";
    }

    /**
     * A statement declaring the data format's variable from elem, cast to its class.
     */
    public String getDataObjectCast(DataFormat df, String elem) {
        return getQualifiedClassDeclarationName(df) + " " + getDataFormatObjectName(df) + " = "
                + encloseElementInCast(df, elem) + ";" + lineSeparator;
    }

    /**
     * A statement declaring the section's variable, read from the object access.
     */
    public String getSectionAccessDeclaration(String access, DataFieldSection section) throws CGException {
        // Always declared as DataObjectSection, whatever the section's format; the value is read
        // through getFieldAccessString.
        return SECTION_CLASS + " " + getSectionObjectName(section) + " = " + getFieldAccessString(access, section) + ";"
                + lineSeparator;
    }

    /**
     * A statement declaring the variable of the section's element at index, cast to its class.
     */
    public String getSectionElementAccessDeclaration(DataFieldSection section, String index) throws CGException {
        DataFormat sectionFormat = section.getSectionFormat();
        // The element is cast to the section format's class before it is assigned.
        String elementAccess = encloseSectionElementInCast(section, getSectionElementAccess(section, index));
        return getQualifiedClassDeclarationName(sectionFormat) + " " + getDataFormatObjectName(sectionFormat) + " = "
                + elementAccess + ";" + lineSeparator;
    }

    public String getSectionElementCount(String section) {
        // sec$items gives sec$items.getElementCount().
        return section + getObjectFieldSeparator() + "getElementCount()";
    }
}
