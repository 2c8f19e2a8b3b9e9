/*
 * Turns a cartridge's design model of data formats, fields and sections into generated-code text,
 * as a base that subclasses complete for a target language. One of the init overloads stores the
 * per-run state: the entity, the working and object directories, the settings and a string
 * property map. Class-name, package-name and association maps are kept separately and init never
 * clears them. Most field-access builders first swap a reference format or field for its original.
 * They then take a generic path, which emits getField/setField calls by index or name, for dynamic
 * or generic formats, and otherwise a specific path that a subclass implements. Variable names for
 * objects, sections, iterators and fields all come from sanitized identifiers joined by the
 * identifier separator, so each piece of emitted code that refers to one element builds the same
 * name.
 */
package com.ixnodor.transform.design.codegen;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataFormatCollection;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.DynamicDataFormat;
import com.ixnodor.transform.design.ExternalMessage;
import com.ixnodor.transform.design.FieldsFormat;
import com.ixnodor.transform.design.HeaderFormat;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.MessageNormalizedFormat;
import com.ixnodor.transform.design.ModuleInfo;
import com.ixnodor.transform.design.NormalizedFormat;
import com.ixnodor.transform.design.ProjectScope;
import com.ixnodor.transform.design.RecordDataFormat;
import com.ixnodor.transform.design.ReferenceDataFormat;
import com.ixnodor.transform.design.TopLevelEntity;
import com.ixnodor.transform.design.TrailerFormat;
import com.ixnodor.transform.design.VersionInfo;
import com.ixnodor.transform.design.VolanteProject;
import com.ixnodor.transform.design.app.Designer;
import com.ixnodor.transform.design.composer.CartridgeDesigner;
import com.ixnodor.transform.design.function.FormulaFunctionDef;
import com.ixnodor.transform.design.function.FunctionInvocation;
import com.ixnodor.transform.design.persistence.DatabaseTableFormat;
import com.ixnodor.transform.design.resource.Resources;
import com.ixnodor.transform.runtime.collection.BigDecimalList;
import com.ixnodor.transform.runtime.collection.BigIntegerList;
import com.ixnodor.transform.runtime.collection.BinaryList;
import com.ixnodor.transform.runtime.collection.BooleanList;
import com.ixnodor.transform.runtime.collection.CalendarList;
import com.ixnodor.transform.runtime.collection.CharList;
import com.ixnodor.transform.runtime.collection.DateList;
import com.ixnodor.transform.runtime.collection.DoubleList;
import com.ixnodor.transform.runtime.collection.FloatList;
import com.ixnodor.transform.runtime.collection.IntList;
import com.ixnodor.transform.runtime.collection.LongList;
import com.ixnodor.transform.runtime.collection.RawMessageList;
import com.ixnodor.transform.runtime.collection.ScaledDecimalList;
import com.ixnodor.transform.runtime.collection.StringList;
import com.ixnodor.transform.runtime.collection.VariantList;
import com.ixnodor.transform.util.EscapedStringLiteral;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.MessageListener;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class AbstractDesignSpace implements DesignSpace {
    /**
     * Appended after each emitted statement, so generated source uses the line ending defined by
     * IOUtil.
     */
    protected static final String lineSeparator = IOUtil.LINE_SEPARATOR;
    protected static Log log = LogFactory.getLog("com.ixnodor.transform.design.codegen");
    
    /**
     * Mutable and static, so it is shared by every instance in the JVM;
     * isGenerateFunctionsInCartridge returns it, and changing it affects all design spaces at
     * once.
     */
    public static boolean GENERATE_FUNCTIONS_IN_CARTRIDGE = true;
    
    
    /**
     * Prepended by toIdentifier when a name is empty, starts with a character the target language
     * cannot start with, or is a keyword, e.g. a keyword "class" becomes "Fclass".
     */
    public static final String stdFldPrefix = "F";
    
    /**
     * Keys for the props map. Each init fills only cartridgefile, cartridgedir and homedir.
     */
    public static final String REDIST_DIR = "redist";
    public static final String REDIST_DIRECTORY_PROPERTY          = "redistdir";
    public static final String HOME_DIR_PROPERTY                  = "homedir";
    public static final String WORKING_DIR_PROPERTY              = "workingdir";
    public static final String CARTRIDGE_DIR_PROPERTY          = "cartridgedir";
    public static final String CARTRIDGE_FILE_PROPERTY          = "cartridgefile";
    /**
     * Set only by the Cartridge overload of init. The project overload leaves it as it was, so
     * getLanguageBinding(String) depends on which init ran last.
     */
    LanguageMapping languageMapping;
    /**
     * Holds either a Cartridge or a project. getCartridge and getProjectScope cast it, so calling
     * the one that does not match the stored kind throws ClassCastException.
     */
    TopLevelEntity cartridge;
    CodeGenerationSettings settings;
    String workingDir;
    /**
     * Optional override; while null, getEntityWorkingDirectory falls back to workingDir.
     */
    String entityWorkingDirectory;
    /**
     * Starts equal to workingDir on each init and may then be redirected with setObjectDirectory;
     * a later init resets it.
     */
    String objectDir;
    String homeDir;
    String userHomeDir;
    /**
     * Each invocation is stored once, going by its equals/hashCode; both init overloads clear it
     * so a new run starts empty.
     */
    private Set functionInvocations  = new HashSet();
    CGManager cgManager = null;
    MessageListener listener;
    /**
     * These three string-keyed maps are not touched by init, so their entries carry over when the
     * instance is re-initialised.
     */
    Map props = new HashMap();
    Map classes = new HashMap();
    Map packages = new HashMap();
    private CartridgeDesigner designer;
    /**
     * Lets generation steps share arbitrary objects under a name; a second put with the same name
     * replaces the first.
     */
    private Map association = new HashMap();
    /**
     * Leading part of every name built by getMetaInfoFieldName.
     */
    private static final String META_INF_PREFIX = "META_INF";
    
    protected AbstractDesignSpace(CGManager cgManager, CartridgeDesigner designer)
    {
        // Only stores collaborators; methods that read the cartridge, settings or directories need
        // one of the init methods to run first.
        this.designer = designer;
        this.cgManager = cgManager;
    }
    
    protected void init(String workingDir, VolanteProject project, String cartridgeFile) throws CGException {
        // Project overload: it assigns neither settings nor languageMapping, so the settings block
        // below only runs if settings was set by an earlier Cartridge init.
        this.workingDir = workingDir;
        this.objectDir = workingDir ;
        this.cartridge = project;
        setProperty(CARTRIDGE_FILE_PROPERTY, cartridgeFile);
        if (cartridgeFile != null) {
            // File.getParent returns null for a bare file name, in which case cartridgedir is
            // stored as null.
            setProperty(CARTRIDGE_DIR_PROPERTY, new File(cartridgeFile).getParent());
        }
        if (settings != null) {
            homeDir = settings.getHomeDirectory();
            userHomeDir = settings.getUserHomeDirectory();
            setProperty(HOME_DIR_PROPERTY, homeDir);
        }
        // Clearing here keeps invocations collected for a previous entity out of this run.
        functionInvocations.clear();
    }

    public CartridgeDesigner getDesigner()
    {
        return this.designer;
    }
    
    protected void init(String workingDir, Cartridge cartridge, String cartridgeFile, CodeGenerationSettings settings, LanguageMapping languageMapping) throws CGException
    {
        // Cartridge overload: records the mapping and settings, then derives properties, e.g.
        // cartridgeFile "/work/a/b.car" gives cartridgedir "/work/a".
        this.cartridge = cartridge;
        this.languageMapping = languageMapping;
        this.workingDir = workingDir;
        this.objectDir = workingDir ;
        this.settings = settings;
        setProperty(CARTRIDGE_FILE_PROPERTY, cartridgeFile);
        if (cartridgeFile != null) {
            setProperty(CARTRIDGE_DIR_PROPERTY, new File(cartridgeFile).getParent());
        }
        if (settings != null) {
            homeDir = settings.getHomeDirectory();
            userHomeDir = settings.getUserHomeDirectory();
            setProperty(HOME_DIR_PROPERTY, homeDir);
        }
        functionInvocations.clear();
    }

    
    
    public void setForceNoDebugInfo(boolean forceNoDebugInfo)
    {
        // Passing false restores "default", which defers to settings in isGenerateDebugInfo; it
        // never switches debug info to "always".
        if (forceNoDebugInfo) {
            setDebugInfo("never");
        } else {
            setDebugInfo("default");
        }
    }

    /**
     * Only the exact strings "always" and "never" override the settings; any other value,
     * including "default", defers to them.
     */
    private String debugInfo = "default";
    public void setDebugInfo(String debugInfo)
    {
        this.debugInfo = debugInfo;
    }

    public final String getHomeDir()
    {
        return homeDir;
    }
    public final String getUserHomeDir()
    {
        return userHomeDir;
    }
    
    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.codegen.DesignSpace#getCGManager()
     */
    public final CGManager getCGManager()
    {
        return cgManager;
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.codegen.DesignSpace#getCartridge()
     */
    public final Cartridge getCartridge()
    {
        // Cast fails with ClassCastException when the project overload of init stored a
        // non-Cartridge entity.
        return (Cartridge)cartridge;
    }
    public final TopLevelEntity getEntity()
    {
        return cartridge;
    }
    
    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.codegen.DesignSpace#getCartridgeIdentifierName()
     */
    public String getCartridgeIdentifierName()
    {
        // Sanitized through toFieldName, so the result is a legal identifier in the target
        // language.
        return getEntityIdentifierName(getEntity());
    }
    
    public String getEntityIdentifierName(TopLevelEntity car)
    {
        // For example, "My Cart" becomes "My_Cart" under a subclass that does not accept a space
        // as an identifier part.
        return toFieldName(car.getName());
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.codegen.DesignSpace#getEntityName()
     */
    public final String getEntityName()
    {
        return cartridge.getName();
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.codegen.DesignSpace#getEntityVersion()
     */
    public final String getEntityVersion()
    {
        // Relies on VersionInfo's toString for the text form.
        return cartridge.getVersion().toString();
    }

    public final CodeGenerationSettings getSettings()
    {
        return settings;
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.codegen.DesignSpace#getWorkingDirectory()
     */
    public String getWorkingDirectory()
    {
        return workingDir;
    }
    
    public String getEntityWorkingDirectory()
    {
        // A directory set explicitly for the entity wins over the shared working directory.
        if (entityWorkingDirectory != null) {
            return entityWorkingDirectory;
        }
        return getWorkingDirectory();
    }

    public void setEntityWorkingDirectory(String entityWorkingDirectory)
    {
        this.entityWorkingDirectory = entityWorkingDirectory;
    }


    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.codegen.DesignSpace#getObjectDirectory()
     */
    public String getObjectDirectory()
    {
        // Equals the working directory unless setObjectDirectory changed it after init.
        return objectDir;
    }
    
    public void setObjectDirectory(String objectDir)
    {
        this.objectDir = objectDir;
    }
    
    
    public final void setMessageListener(MessageListener listener)
    {
        this.listener = listener;
        // Forwarding keeps the packager context reporting to the same listener as this object when
        // the subclass provides a context.
        PackagerContext packagerContext = getPackagerContext();
        if (packagerContext != null) {
            packagerContext.setMessageListener(listener);
        }
    }
    
    public final MessageListener getMessageListener() {
        return listener;
    }

    public final String getPackageName(String elementName)
    {
        return (String)packages.get(elementName);
    }
    
    public final void setPackageName(String elementName, String packName)
    {
        packages.put(elementName, packName);
    }
 
    public final void displayWarning(String message)
    {
        // Warnings go through onError with a "Warning:" prefix; a listener must have been set
        // before this is called.
        listener.onError("Warning:" + message);
    }

    public final String getClassName(String elementName)
    {
        return (String)classes.get(elementName);
    }
    
    public void setClassName(String elementName, String className) {
        // A null class name removes the entry, so getClassName then returns null instead of a
        // stored null mapping.
        if (className == null) {
            classes.remove(elementName);
        } else {
            classes.put(elementName, className);
        }
    }
    
    public final void setProperty(String name, String value)
    {
        props.put(name, value);
    }
    
    public final String getProperty(String name)
    {
        // Returns null for a property that was never set, e.g. cartridgedir when the cartridge
        // file was null.
        return (String)props.get(name);
    }

    public Object getAssociation(String name)
    {
        return association.get(name);
    }


    public void putAssociation(String name, Object obj)
    {
        association.put(name, obj);
    }

    public Object getLanguageBinding(String reference)
    {
        // A null reference returns null before the mapping is consulted.
        if (reference == null) {
            return null;
        }
        return languageMapping.getLanguageBinding(reference);
    }
    public Object getLanguageBinding(IDesignElement elm, String reference)
    {
        if (reference == null) {
            return null;
        }
        // Uses the mapping of the cartridge that contains elm, so a binding can resolve against a
        // different cartridge from the one being generated.
        Cartridge cartridge = (Cartridge)elm.getAncestorElement(Cartridge.class);
        LanguageMapping languageMapping = getLanguageMapping(cartridge);
        return languageMapping.getLanguageBinding(reference);
    }
    
    

    public final  String toClassName(String elementName)
    {
        // Class names and field names share the same sanitizing rules, through
        // toEscapedIdentifier.
        return toEscapedIdentifier(elementName);
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.codegen.DesignSpace#toFieldName(java.lang.String)
     */
    public final String toFieldName(String fldName)
    {
        return toEscapedIdentifier(fldName);
    }

    private String toEscapedIdentifier(String fldName) {
        // Delegates to toIdentifier; subclasses that override toIdentifier change the result here
        // as well.
        return toIdentifier(fldName);
    }
    
    public boolean isIdentifier(String name)
    {
        // An empty name is never an identifier. The first character is tested with the start rule
        // and the rest with the part rule. Keywords are not checked here; toIdentifier handles
        // them.
        if (name.length() == 0) {
            return false;
        }
        if (isIdentifierStart(name.charAt(0))==false) {
            return false;
        }
        for (int i=1; i<name.length(); i++) {
            if (isIdentifierPart(name.charAt(i))==false) {
                return false;
            }
        }
        return true;
    }

    public String toIdentifier(String fldName)
    {
        // Invalid names are repaired character by character. For example "1st-name" becomes
        // "F1st_name" when digits may not start an identifier and '-' is not a part, and an empty
        // string becomes "F". A repaired name is not re-checked against keywords.
        if (isIdentifier(fldName) == false) {
            StringBuffer out = new StringBuffer();
            if (fldName.length() == 0 || isIdentifierStart(fldName.charAt(0))==false) {
                out.append(stdFldPrefix);
            }
            for (int i=0; i<fldName.length(); i++) {
                char c = fldName.charAt(i);
                if (isIdentifierPart(c) == false) {
                    c = '_';
                }
                out.append(c);
            }
            return out.toString();
        } else if (isKeyword(fldName)) {
            return stdFldPrefix + fldName;
        }
        return fldName;
    }
    
    public VersionInfo getVersionInfo(IDesignElement elm)
    {
        // Uses the designer supplied to the constructor.
        return getVersionInfo(designer, elm);
    }
    public static VersionInfo getVersionInfo(CartridgeDesigner designer, IDesignElement elm)
    {
        // External messages take their version info from the plugin of their standard, if there is one.
        if (elm instanceof ExternalMessage) {
            // External messages take version info from their standard's format plugin when there
            // is one; if no plugin exists they fall through to the element-info lookup below.
            CartridgeDesigner.FormatPlugin formatPlugin = designer.getFormatPlugin(((ExternalMessage)elm).getStandard());
            if (formatPlugin != null) {
                return formatPlugin.getVersionInfo();
            }
        }
        
        // Elements unknown to the designer yield null version info.
        Designer.DesignElementInfo info = designer.getDesigner().getDesignElementInfo(elm);
        if (info == null) {
            return null;
        }
        String name = info.getName();
        return getVersionInfo(designer, name);
    }
    
    public static VersionInfo getVersionInfo(CartridgeDesigner designer, String name)
    {
        // Version info comes from the format factory registered under the element's info name; it
        // is null when there is no such factory.
        CartridgeDesigner.FormatFactory factory = getFormatFactory(designer, name);
        VersionInfo versionInfo = null;
        if (factory != null) {
            versionInfo = factory.getVersionInfo();
        }
        
        return versionInfo;
    }

    public static CartridgeDesigner.FormatFactory getFormatFactory(CartridgeDesigner designer, String name)
    {
        // Thin static wrapper so callers without a design space instance can reach the designer's
        // factory lookup.
        CartridgeDesigner.FormatFactory factory = designer.getFormatFactory(name);
        return factory;
    }

    /**
     * Subclasses define the target language's identifier rules; isIdentifier, toIdentifier and
     * every name builder here depend on them.
     */
    public abstract boolean isIdentifierPart(char ch);
    public abstract boolean isIdentifierStart(char ch);
    /**
     * Used by toIdentifier to prefix reserved words that are otherwise valid identifiers.
     */
    @Override
    public abstract boolean isKeyword(String nameRef);
    
    public void addFunctionInvocation(FunctionInvocation invocation)
    {
        // Duplicates by equals are collapsed by the set.
        functionInvocations.add(invocation);
    }

    public Set getFunctionInvocations()
    {
        // Returns the live set, so callers see later additions and the clear done by the next
        // init.
        return functionInvocations;
    }
    
    /**
     * No-op in this class; a subclass may override it to record the library.
     */
    public void addRuntimeLibrary(String toAdd) {
        // ignore
    }
    
    public abstract String getOutputFileName(String fileName);
    
    /**
     * Both getLanguageType overloads route through this conversion.
     */
    protected abstract LanguageType toLanguageType(DesignerType tp);
    public String applyObjectImplicitCast(String srcExpr, LanguageType srcType, LanguageType destType)
    {
        // Default assumes no cast is needed and returns the source expression unchanged;
        // subclasses override it where the language requires one.
        return srcExpr;
    }
    
    /**
     * These hooks receive and return source-code expressions as strings, not runtime values; the
     * field-access builders below wrap their output with them.
     */
    public abstract String primitiveToObject(String primitiveExpr, LanguageType srcType);
    public abstract String objectToPrimitive(String objExpr, LanguageType destType);
    public abstract String objectToPrimitiveCheckNull(String objExpr, LanguageType destType);
    public abstract String objectToPrimitiveWithNull(String objExpr, LanguageType destType);
    public abstract String objectToVariant(String objExpr, LanguageType srcType);
    public abstract String objectToTypedObject(String objExpr, LanguageType destType);
    public abstract boolean isNullableType(LanguageType destType);
    public abstract String generateParserString(String value, LanguageType srcType, String formatId);
    public abstract String getParsedString(String srcExprStr, LanguageType destType, String formatName);
    public abstract PackagerContext getPackagerContext();

    public abstract ModuleInfo[] buildApplication() throws BuildException;
    public abstract String generatePrimitiveToString(String exprStr, LanguageType srcType);

    public String getObjectName(DataFormat df)
    {
        // A null format yields an empty name.
        if (df == null) {
            return "";
        } else if (df instanceof DatabaseTableFormat) {
            return toEscapedIdentifier(df.getName());
        } else if (df instanceof NormalizedFormat) {
            return "nobj" + getMessageNameIdentifier(df);
        } else if (df instanceof RecordDataFormat) {
            return "dataObj" + getMessageNameIdentifier(df);
        } else if (df instanceof HeaderFormat) {
            return "headerObj" + getMessageNameIdentifier(df);
        } else if (df instanceof TrailerFormat) {
            return "trailerObj" + getMessageNameIdentifier(df);
        } else if (df.getFormatType().equals("RecordDataFormat")){
            return "dataObj" + getMessageNameIdentifier(df);
        } else if (df.getFormatType().equals("HeaderFormat")){
            return "headerObj" + getMessageNameIdentifier(df);
        } else if (df.getFormatType().equals("TrailerFormat")){
            return "trailerObj" + getMessageNameIdentifier(df);
        } else {
        	// Unrecognised kinds log a warning and a debug stack trace, then return the format
        	// name with "unknownFormat" appended instead of throwing.
        	log.warn("Internal error during code generation - Error getting dataformat name " + df.getName()+ " type = " + df.getFormatType());
        	log.debug("Internal error ", new Exception());
        	return df.getName() + "unknownFormat";
        }
    }
    
    private String getMessageNameIdentifier(DataFormat df)
    {
        // Sanitized so the message name can be appended to an identifier prefix.
        return toFieldName(getMessageName(df));
    }

    private String getMessageName(DataFormat df)
    {
        // A message normalized format carries its own message name; other formats take it from a
        // FieldsFormat parent.
        if (df instanceof MessageNormalizedFormat) {
            MessageNormalizedFormat nf = (MessageNormalizedFormat)df;
            return nf.getMessageName();
        }
        IDesignElement parent = df.getParent(); 
        if ( parent instanceof FieldsFormat) {
            FieldsFormat f = (FieldsFormat)parent;
            return f.getMessageName();
        }
        // No message name: object names then consist of the role prefix alone, e.g. "dataObj".
        return "";
    }
    
    public final String getDataFormatObjectName(DataFormat df)
    {
        // Nested formats share their root's object name plus the section path, e.g. root
        // "dataObjPay" with sections A then B gives "dataObjPay_A_B", so each section element gets
        // its own variable.
        DataFieldSection parentSec = df.getParentSection();
        String objName = getObjectName(df.getRootFormat());
        if (parentSec != null) {
            objName += getSectionUniqueSuffix(parentSec);
        }
        return objName;
    }
    public final String getDataFormatObjectAccessName(DataFormat df)
    {
        DataFieldSection parentSec = df.getParentSection();
        // Inside a non-repeating message section the format has no variable of its own; it is
        // reached through a field access on its parent format.
        if ((parentSec != null) && parentSec.isNonRepeatingMessage()) {
            DataFormat secParentFormat = parentSec.getParentFormat();
            // Recurses upward until it reaches a format that is not inside such a section, casting
            // the parent expression at each level.
            String parentFieldAccessName = getDataFormatObjectAccessName(secParentFormat);
            parentFieldAccessName = encloseElementInCast(secParentFormat, parentFieldAccessName);
            try {
                return getFieldAccessString(parentFieldAccessName, parentSec);
            } catch (CGException e) {
                // On CGException the trace is printed and control falls through to the plain
                // variable name below.
                e.printStackTrace();
            }
        }
        String objName = getObjectName(df.getRootFormat());
        if (parentSec != null) {
            objName += getSectionUniqueSuffix(parentSec);
        }
        return objName;
    }


    public boolean isGenerateFunctionsInCartridge() {
        // Reads the shared static flag, not any per-instance state.
        return GENERATE_FUNCTIONS_IN_CARTRIDGE;
    }
    
    /**
     * Created eagerly, one per design space instance.
     */
    private NamespaceManager namespaceManager = new NamespaceManagerImpl();
    public NamespaceManager getNamespaceManager()
    {
        return namespaceManager;
    }
    public final String getParentDataFormatObjectName(DataField inputField)
    {
        // Names the variable of the format that owns the field, including its section suffix.
        return getDataFormatObjectName(inputField.getParentFormat());
    }

    
    public final String getAddElementCode(DataFormat df) {
        // Emits a statement such as "sec_dataObjPay_A.addElement(dataObjPay_A);" with "." as the
        // object-field separator.
        String secName = getSectionObjectName(df.getParentSection());
        return new StringBuffer()
        .append(secName)
        .append(getObjectFieldSeparator())
        .append("addElement(")
        .append(getDataFormatObjectName(df))
        .append(");")
        .append(lineSeparator).toString();

    }
    public final String getRemoveElementCode(DataFormat df){
        // Emits a call that drops the last element of the format's parent section; the format's
        // own object name is not used.
        String secName = getSectionObjectName(df.getParentSection());
        return new StringBuffer()
            .append(secName)
            .append(getObjectFieldSeparator())
            .append("removeLastElement();")
            .append(lineSeparator).toString();
        
    }
    
    public static boolean isDynamicFormatClass(DataFormat df)
    {
        // True when the format, its flag or its root is dynamic, or when it is orphaned; such
        // formats always take the generic access path in the dispatch methods below.
        if (df instanceof DynamicDataFormat ||
                df.isDynamicFormat() ||
                (df.getRootFormat()) instanceof DynamicDataFormat ||
                df.isOrphanedFormat() ) {
            return true;
        }
        return false;
    }
    
    public static boolean isReferenceFormatClass(DataFormat df) {
        // Checks only the format's own class, not its root.
        return df instanceof ReferenceDataFormat;
    }

    public static boolean isDynamicFormatClass(DataField fld)
    {
        // Judged by the field's owning format.
        return isDynamicFormatClass(fld.getParentFormat());
    }

    public static boolean isReferenceFormatClass(DataField fld) {
        return isReferenceFormatClass(fld.getParentFormat());
    }

    
    protected String getPlatformFieldName(DataField fld)
    {
        String fldName = fld.getName();
        // Sanitized so the name can be embedded in generated identifiers.
        fldName = toFieldName(fldName);
        // A disabled field gets its index appended, e.g. disabled "Amt" at index 3 becomes "Amt3",
        // so it does not clash with an enabled field of the same name.
        if (fld.isEnabled() == false) {
            fldName += fld.getParentFormat().getFieldIndex(fld);
        }
        return fldName;
    }

    public final String getSectionUniqueSuffix(DataFieldSection section)
    {
        // A null section gives an empty suffix, so top-level formats keep the bare object name.
        if (section == null) {
            return "";
        }
        // Walks from the section outwards, prepending each enclosing section, e.g. C inside B
        // inside A gives "_A_B_C".
        String name = getPlatformFieldName(section);
        section = section.getParentSection();
        while (section != null) {
            name = getPlatformFieldName(section) + getIdentifierSeparator() + name;
            section = section.getParentSection();
        }
        // The leading separator lets the suffix be appended directly to an object name.
        return getIdentifierSeparator() + name;
        
    }
    
    public String getIdentifierSeparator()
    {
        // Every composite name built here joins its parts with this; a subclass may override it.
        return "_";
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.codegen.DesignSpace#getLanguageFieldName(com.ixnodor.transform.design.DataField)
     */
    public final String getLanguageFieldName(DataField fld)
    {
        String fldName = getPlatformFieldName(fld);
        // For example, field "Amt" gives "_Amt".
        return "_" + fldName;
    }
    
    public final String getLanguageFieldNameUpper(DataField fld)
    {
        String fldName = getPlatformFieldName(fld);
        StringBuffer upFldBuffer = new StringBuffer(fldName);
        // toFieldName never returns an empty string, since an empty name becomes the prefix "F",
        // so there is a first character to capitalize.
        upFldBuffer.setCharAt(0, Character.toUpperCase(fldName.charAt(0)));
        fldName = upFldBuffer.toString();
        return fldName;
    }
    
    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.codegen.DesignSpace#getSectionClassName(com.ixnodor.transform.design.DataFieldSection)
     */
    public String getSectionClassName(DataFieldSection sec)
    {
        // For example, section "items" gives "ItemsSection", or "Items2Section" at depth 2 when an
        // enclosing section has the same name.
        String sectionClassName = getLanguageFieldNameUpper(sec);
        if (hasNameCollision(sec)) {
            // Appending the depth separates nested sections whose capitalized names would
            // otherwise coincide.
            sectionClassName += sec.getDepth();
        }
        
        sectionClassName += "Section";
        return sectionClassName;
    }

    protected boolean hasNameCollision(DataFieldSection sec) {
        // Compares names case-insensitively against each enclosing section, climbing through each
        // section's parent format, so "Items" nested inside "ITEMS" counts as a collision.
        String name = sec.getName();
        DataFieldSection parentSec = sec.getParentFormat().getParentSection();
        while (parentSec != null) {
            if (name.equalsIgnoreCase(parentSec.getName())) {
                return true;
            }
            parentSec = parentSec.getParentFormat().getParentSection();
        }
        return false;
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.codegen.DesignSpace#calculateClassName(com.ixnodor.transform.design.NormalizedFormat)
     */
    public final String calculateClassName(NormalizedFormat nf) {
        // Message normalized formats are named after their message, others after the format, e.g.
        // "Order" gives "OrderNormalizedObject"; toIdentifier also applies the keyword prefix.
        if (nf instanceof MessageNormalizedFormat) {
        	MessageNormalizedFormat messageNormalizedFormat = (MessageNormalizedFormat) nf;
        	String className = toIdentifier(messageNormalizedFormat.getMessageName()) + "NormalizedObject";
        	return className;
		} else {
			String className = toIdentifier(nf.getName()) + "NormalizedObject";
	        return className;
		}
    }
    
    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.codegen.DesignSpace#getSectionObjectName(com.ixnodor.transform.design.DataFieldSection)
     */
    public final  String getSectionObjectName(DataFieldSection section)
    {
        // A null section yields an empty name.
        if (section == null) {
            return "";
        }
        // For example, root "dataObjPay" and section path A gives "sec_dataObjPay_A", matching the
        // name used by getAddElementCode and getSectionElementAdd.
        return 
            "sec" + getIdentifierSeparator()
            + getObjectName(section.getRootFormat())
            + getSectionUniqueSuffix(section);
    }
    public final String getSectionIteratorName(DataFieldSection section)
    {
        // Built from the section path alone, e.g. "secIt_A_B"; the root object name is not part of
        // it.
        return 
            "secIt"
            + getSectionUniqueSuffix(section);
    }

    public final String getFieldVariableName(DataField fld)
    {
        // For example, field "Amt" in a format inside section A gives "fldAmt_A"; a top-level
        // field gives "fldAmt".
        return "fld" + getPlatformFieldName(fld) + getSectionUniqueSuffix(fld.getParentFormat().getParentSection());
    }

    /**
     * When true, generic access emits getField instead of getFieldCheckNull; it can be set
     * directly or through the setter below.
     */
    public boolean ignoreNullCheck = false;
    public void ignoreNullCheck(boolean ignore){
        this.ignoreNullCheck = ignore;
    }
    
    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.codegen.DesignSpace#getLanguageType(com.ixnodor.transform.design.DataField)
     */
    public final LanguageType getLanguageType(DataField fld)
    {
        // Maps the field's designer type through the subclass's toLanguageType.
        DesignerType type = fld.getType();
        LanguageType langType = toLanguageType(type);
        return langType;
    }

    public final LanguageType getLanguageType(DesignerType type) {
        LanguageType langType = toLanguageType(type);
        return langType;
    }
    public String getLanguageListType(DesignerType type) throws CGException {
        // The lookup depends on DesignerType equality with the constants used as keys.
        Class cls = (Class)listTypeMap.get(type);
        if (cls == null) {
            // Types with no list entry, such as section or data-object types, are rejected.
            throw new CGException("Unsupported type '" + type + "' for list");
        }
        return cls.getName();
        
    }

    public abstract IDataFormatCGProps getCodeGenProperty(DataFormat df);
    
    /**
     * Several designer types share one runtime list: date, date-time and time use DateList; the
     * three ISO kinds use CalendarList; object and map use VariantList.
     */
    static Map listTypeMap = new HashMap();
    static {
        listTypeMap.put(DataTypeConstants.DESIGNER_INT_TYPE, IntList.class);
        listTypeMap.put(DataTypeConstants.DESIGNER_LONG_TYPE, LongList.class);
        listTypeMap.put(DataTypeConstants.DESIGNER_BIG_INT_TYPE, BigIntegerList.class);
        listTypeMap.put(DataTypeConstants.DESIGNER_CHAR_TYPE, CharList.class);
        listTypeMap.put(DataTypeConstants.DESIGNER_FLOAT_TYPE, FloatList.class);
        listTypeMap.put(DataTypeConstants.DESIGNER_DOUBLE_TYPE, DoubleList.class);
        listTypeMap.put(DataTypeConstants.DESIGNER_BIG_DECIMAL_TYPE, BigDecimalList.class);
        listTypeMap.put(DataTypeConstants.DESIGNER_SCALED_DECIMAL_TYPE, ScaledDecimalList.class);
        listTypeMap.put(DataTypeConstants.DESIGNER_BOOLEAN_TYPE, BooleanList.class);
        listTypeMap.put(DataTypeConstants.DESIGNER_STRING_TYPE, StringList.class);
        listTypeMap.put(DataTypeConstants.DESIGNER_DATE_ONLY_TYPE, DateList.class);
        listTypeMap.put(DataTypeConstants.DESIGNER_DATE_TIME_TYPE, DateList.class);
        listTypeMap.put(DataTypeConstants.DESIGNER_TIME_ONLY_TYPE, DateList.class);
        listTypeMap.put(DataTypeConstants.DESIGNER_ISO_DATE_TYPE, CalendarList.class);
        listTypeMap.put(DataTypeConstants.DESIGNER_ISO_DATE_TIME_TYPE, CalendarList.class);
        listTypeMap.put(DataTypeConstants.DESIGNER_ISO_TIME_TYPE, CalendarList.class);
        listTypeMap.put(DataTypeConstants.DESIGNER_BINARY_TYPE, BinaryList.class);
        listTypeMap.put(DataTypeConstants.DESIGNER_RAW_MESSAGE_TYPE, RawMessageList.class);
        listTypeMap.put(DataTypeConstants.DESIGNER_OBJECT_TYPE, VariantList.class);
        listTypeMap.put(DataTypeConstants.DESIGNER_MAP_TYPE, VariantList.class);
    }
    
    
    /**
     * Maps designer types to constant names that generated code reads from DesignerTypes; list
     * types have their own constants.
     */
    static Map runtimeTypeConstMap = new HashMap();
    static {
        // map Simple Types 
        runtimeTypeConstMap.put(DataTypeConstants.DESIGNER_INT_TYPE, "INT_TYPE");
        runtimeTypeConstMap.put(DataTypeConstants.DESIGNER_FLOAT_TYPE, "FLOAT_TYPE");
        runtimeTypeConstMap.put(DataTypeConstants.DESIGNER_DOUBLE_TYPE, "DOUBLE_TYPE");
        runtimeTypeConstMap.put(DataTypeConstants.DESIGNER_DATE_TIME_TYPE, "DATE_TIME_TYPE");
        runtimeTypeConstMap.put(DataTypeConstants.DESIGNER_TIME_ONLY_TYPE, "TIME_ONLY_TYPE");
        runtimeTypeConstMap.put(DataTypeConstants.DESIGNER_DATE_ONLY_TYPE, "DATE_ONLY_TYPE");
        runtimeTypeConstMap.put(DataTypeConstants.DESIGNER_ISO_DATE_TIME_TYPE, "ISO_DATE_TIME_TYPE");
        runtimeTypeConstMap.put(DataTypeConstants.DESIGNER_ISO_TIME_TYPE, "ISO_TIME_TYPE");
        runtimeTypeConstMap.put(DataTypeConstants.DESIGNER_ISO_DATE_TYPE, "ISO_DATE_TYPE");
        runtimeTypeConstMap.put(DataTypeConstants.DESIGNER_STRING_TYPE, "STRING_TYPE");
        runtimeTypeConstMap.put(DataTypeConstants.DESIGNER_CHAR_TYPE, "CHAR_TYPE");
        runtimeTypeConstMap.put(DataTypeConstants.DESIGNER_SECTION_TYPE, "SECTION_TYPE");
        runtimeTypeConstMap.put(DataTypeConstants.DESIGNER_DATAOBJECT_TYPE, "DATAOBJECT_TYPE");
        runtimeTypeConstMap.put(DataTypeConstants.DESIGNER_LONG_TYPE, "LONG_TYPE");
        runtimeTypeConstMap.put(DataTypeConstants.DESIGNER_BOOLEAN_TYPE, "BOOLEAN_TYPE");
        runtimeTypeConstMap.put(DataTypeConstants.DESIGNER_BIG_INT_TYPE, "BIG_INTEGER_TYPE");
        runtimeTypeConstMap.put(DataTypeConstants.DESIGNER_BIG_DECIMAL_TYPE, "BIG_DECIMAL_TYPE");
        runtimeTypeConstMap.put(DataTypeConstants.DESIGNER_SCALED_DECIMAL_TYPE, "SCALED_DECIMAL_TYPE");
        runtimeTypeConstMap.put(DataTypeConstants.DESIGNER_BINARY_TYPE, "BINARY_TYPE");
        runtimeTypeConstMap.put(DataTypeConstants.DESIGNER_RAW_MESSAGE_TYPE, "RAW_MESSAGE_TYPE");
        runtimeTypeConstMap.put(DataTypeConstants.DESIGNER_OBJECT_TYPE, "OBJECT_TYPE");
        runtimeTypeConstMap.put(DataTypeConstants.DESIGNER_MAP_TYPE, "MAP_TYPE");

        
        // map List Types         
        runtimeTypeConstMap.put(DataTypeConstants.DESIGNER_INT_LIST_TYPE, "INT_LIST_TYPE");
        runtimeTypeConstMap.put(DataTypeConstants.DESIGNER_FLOAT_LIST_TYPE, "FLOAT_LIST_TYPE");
        runtimeTypeConstMap.put(DataTypeConstants.DESIGNER_DOUBLE_LIST_TYPE, "DOUBLE_LIST_TYPE");
        runtimeTypeConstMap.put(DataTypeConstants.DESIGNER_DATE_TIME_LIST_TYPE, "DATE_TIME_LIST_TYPE");
        runtimeTypeConstMap.put(DataTypeConstants.DESIGNER_TIME_ONLY_LIST_TYPE, "TIME_ONLY_LIST_TYPE");
        runtimeTypeConstMap.put(DataTypeConstants.DESIGNER_DATE_ONLY_LIST_TYPE, "DATE_ONLY_LIST_TYPE");
        runtimeTypeConstMap.put(DataTypeConstants.DESIGNER_ISO_DATE_TIME_LIST_TYPE, "ISO_DATE_TIME_LIST_TYPE");
        runtimeTypeConstMap.put(DataTypeConstants.DESIGNER_ISO_TIME_LIST_TYPE, "ISO_TIME_LIST_TYPE");
        runtimeTypeConstMap.put(DataTypeConstants.DESIGNER_ISO_DATE_LIST_TYPE, "ISO_DATE_LIST_TYPE");
        runtimeTypeConstMap.put(DataTypeConstants.DESIGNER_STRING_LIST_TYPE, "STRING_LIST_TYPE");
        runtimeTypeConstMap.put(DataTypeConstants.DESIGNER_CHAR_LIST_TYPE, "CHAR_LIST_TYPE");
        runtimeTypeConstMap.put(DataTypeConstants.DESIGNER_LONG_LIST_TYPE, "LONG_LIST_TYPE");
        runtimeTypeConstMap.put(DataTypeConstants.DESIGNER_BOOLEAN_LIST_TYPE, "BOOLEAN_LIST_TYPE");
        runtimeTypeConstMap.put(DataTypeConstants.DESIGNER_BIG_INT_LIST_TYPE, "BIG_INTEGER_LIST_TYPE");
        runtimeTypeConstMap.put(DataTypeConstants.DESIGNER_BIG_DECIMAL_LIST_TYPE, "BIG_DECIMAL_LIST_TYPE");
        runtimeTypeConstMap.put(DataTypeConstants.DESIGNER_SCALED_DECIMAL_LIST_TYPE, "SCALED_DECIMAL_LIST_TYPE");
        runtimeTypeConstMap.put(DataTypeConstants.DESIGNER_BINARY_LIST_TYPE, "BINARY_LIST_TYPE");
        runtimeTypeConstMap.put(DataTypeConstants.DESIGNER_RAW_MESSAGE_LIST_TYPE, "RAW_MESSAGE_LIST_TYPE");
        runtimeTypeConstMap.put(DataTypeConstants.DESIGNER_OBJECT_LIST_TYPE, "OBJECT_LIST_TYPE");
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.codegen.DesignSpace#getFieldIndex(com.ixnodor.transform.design.DataField)
     */
    public final int getFieldIndex(DataField fld) throws CGException
    {
        // Throws instead of returning -1, so generated code never contains an index for a field
        // its parent format does not hold.
        DataFormat df = fld.getParentFormat();
        getCodeGenProperty(df);
        
        int index = df.getFieldIndex(fld);
        
        if (index == -1) {
            // Disabled fields get their own message to tell them apart from fields simply missing
            // from the format.
            if (fld.isEnabled() == false) {
                throw new CGException("Illegal attempt to access disabled field/section " + fld.getQualifiedName());
            }
            throw new CGException("Illegal attempt to access field/section " + fld.getQualifiedName());
        }
        return index;
    }
    public String encloseSectionElementInCast(DataFieldSection section, String secElmAccessStr) {
        // Casts to the class of the section's element format.
        return encloseElementInCast(section.getSectionFormat(), secElmAccessStr);
    }
    
    public String encloseElementInCast(DataFormat df, String elmStr) {
        // Resolves references first so the cast names the original format's class.
        df = resolveReference(df);
        String fullName = getPackageQualifiedClassName(df);
        // Formats whose class is plain DataObject are returned uncast, since no narrower type
        // applies.
        if (fullName.equals("DataObject")) {
            return elmStr;
        }
        // For example, class "com.x.Pay" gives "((com.x.Pay)expr)".
        return "((" + getQualifiedClassDeclarationName(df) + ")" + elmStr + ")";
    }

    public String encloseDataObjectInCast(DataFormat df, String elmStr) {
        df = resolveReference(df);
        String fullName = getPackageQualifiedClassName(df);
        // Unlike encloseElementInCast, this always casts, naming DataObject explicitly when no
        // generated class exists.
        if (fullName.equals("DataObject")) {
            return "((DataObject)" + elmStr + ")";
        }
        return "((" + getQualifiedClassDeclarationName(df) + ")" + elmStr + ")";
    }

    public String getSectionElementAccess(String secObjExpr, String indexExpr) {
        StringBuffer toRet = new StringBuffer();
        // Emits e.g. "sec.getElement(i)" with "." as the object-field separator.
        toRet.append(secObjExpr)
             .append(getObjectFieldSeparator())
             .append("getElement(")
             .append(indexExpr)
             .append(")");
        return toRet.toString();
    }


    public final boolean isGenericFormatClass(DataField fld)
    {
        // Judged by the field's owning format.
        return isGenericFormatClass(fld.getParentFormat());
    }

    public final boolean isGenericFormatClass(DataFormat df)
    {
        // Resolved first so the original format's code-gen properties decide.
        df = resolveReference(df);
        IDataFormatCGProps pr = getCodeGenProperty(df);
        if (pr != null) {
            return pr.isGenericClass();
        } else {
            // Missing properties log a warning with a stack trace and fall back to the specific
            // path rather than failing.
            log.warn("DataFormatCGProps not set for " + df.getName() + "-" + df.getClass().getName(), new Exception()); 
            return false;
        }
    }

    public String getQualifiedClassDeclarationName(DataFormat nf)
    {
        // Default is the package-qualified name; subclasses may override it for declarations.
        return getPackageQualifiedClassName(nf);
    }

    public final String getPackageQualifiedClassName(DataFormat nf)
    {
        nf = resolveReference(nf);
        // Prefixes the package when the properties give a non-empty one, e.g. package "com.x" and
        // class "Pay" give "com.x.Pay" with "." as the class separator.
        String qualifiedClassName = getQualifiedClassName(nf);
        IDataFormatCGProps pr = getCodeGenProperty(nf);
        if (pr != null) {
            String packageName = pr.getPackageName(); 
            if (packageName != null && packageName.length() > 0) {
                qualifiedClassName = packageName + getClassFieldSeparator() + qualifiedClassName;
            }
        }
        return qualifiedClassName;
    }
    /**
     * 
     * @param nf
     * @return qualified name of packages without formating class name in it.
     */
    public final String getPackageName(DataFormat nf)
    {
        nf = resolveReference(nf);
        IDataFormatCGProps pr = getCodeGenProperty(nf);
        if (pr != null) {
            String packageName = pr.getPackageName(); 
            // May return null when the properties hold no package; without properties the result
            // is "".
            return packageName;
        }
        return "";
    }

    protected DataFormat resolveReference(DataFormat nf) {
        // Follows a chain of references to the first non-reference format. A reference that is an
        // opaque root is kept as is; only the starting format is tested for that.
        if ((nf instanceof ReferenceDataFormat) && shouldResolve(nf)) {
            while (nf instanceof ReferenceDataFormat) {
                nf = nf.getOriginalFormat();
            }
        }
        return nf;
    }
    
    boolean shouldResolve(DataFormat nf) {
        // Package-private hook; the default resolves every reference that is not an opaque root.
        return !isOpaqueRoot(nf);
    }
    
    private boolean isOpaqueRoot(DataFormat nf)
    {
        return FormulaFunctionDef.isOpaqueRoot(nf);
    }
    
    private DataField resolveReference(DataField fld)
    {
        if (fld != null) {
            DataFormat parentFormat = fld.getParentFormat();
            // Swaps in the same-named field of the immediate original format, one level only,
            // unlike the format version, which follows the whole chain.
            if ((parentFormat instanceof ReferenceDataFormat) && shouldResolve(parentFormat)) {

                DataFormat originalFormat = parentFormat.getOriginalFormat();
                DataField originalField = originalFormat.getField(fld.getName());
                // If the original format has no field of that name, the reference's own field is
                // kept.
                if (originalField != null) {
                   return originalField; 
                }
            }
        }
        return fld;
    }

    
    /**
     * Subclasses join a package and class name with their language's rules.
     */
    public abstract String  getQualifiedClassName(String packageName, String className);
    
    public final String getQualifiedClassName(DataFormat nf)
    {
        // Code-gen properties win; dynamic formats without properties are typed as plain
        // DataObject.
        nf = resolveReference(nf);
        IDataFormatCGProps pr = getCodeGenProperty(nf);
        if (pr != null) {
            return pr.getQualifiedClassName();
        } else if (!isDynamicFormatClass(nf)) {
            String qualifiedName = nf.getQualifiedName();
            if (qualifiedName.length() == 0) {
                qualifiedName = nf.getName(); 
            }
            
            // A non-dynamic format without properties logs, prints a trace and throws
            // IllegalArgumentException, using the plain name when the qualified name is empty.
            log.warn("Qualified name not set for " + qualifiedName);
            new Exception().printStackTrace();
            throw new IllegalArgumentException("Qualified name not set for " + qualifiedName); 
        }
        return "DataObject";
    }
    
    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.codegen.DesignSpace#getFieldObjectSetString(java.lang.String, com.ixnodor.transform.design.DataField, java.lang.String)
     */
    public String getFieldObjectSetString(String objectName, DataField fld, String value) throws CGException
    {
        // The value is inserted as an object expression with no primitive conversion, on every
        // format kind.
        fld = resolveReference(fld);
        return objectName + getObjectFieldSeparator() + getFieldObjectSetStringGeneric(fld, value);
    }

    public final String getFieldIsNotNull(String objectName, DataField fld) throws CGException
    {
        fld = resolveReference(fld);
        // Generic and dynamic formats negate isNull, e.g. "!obj.isNull(2)"; specific classes call
        // isNotNull with the field constant.
        if(isDynamicFormatClass(fld)) {
            return "!" + objectName + getObjectFieldSeparator() + getFieldIsNullGeneric(fld);
        } else if((isGenericFormatClass(fld))) {
            return "!" + objectName + getObjectFieldSeparator() + getFieldIsNullGeneric(fld);
        } else {
            return objectName + getObjectFieldSeparator() + getFieldIsNotNullSpecific(fld);
        }
    }

    public final String getFieldIsNull(String objectName, DataField fld) throws CGException
    {
        // Same dispatch as getFieldIsNotNull, without the negation.
        fld = resolveReference(fld);
        if(isDynamicFormatClass(fld)) {
            return objectName + getObjectFieldSeparator() + getFieldIsNullGeneric(fld);
        } else if((isGenericFormatClass(fld))) {
            return objectName + getObjectFieldSeparator() + getFieldIsNullGeneric(fld);
        } else {
            return objectName + getObjectFieldSeparator() + getFieldIsNullSpecific(fld);
        }
    }

    public final String getFieldSetNull(String objectName, DataField fld) throws CGException
    {
        // Generic and dynamic formats emit setNull; specific classes emit setNullValue.
        fld = resolveReference(fld);
        if(isDynamicFormatClass(fld)) {
            return objectName + getObjectFieldSeparator() + getFieldSetNullGeneric(fld);
        } else if((isGenericFormatClass(fld))) {
            return objectName + getObjectFieldSeparator() + getFieldSetNullGeneric(fld);
        } else {
            return objectName + getObjectFieldSeparator() + getFieldSetNullSpecific(fld);
        }
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.codegen.DesignSpace#getSectionElementAdd(com.ixnodor.transform.design.DataFieldSection)
     */
    public final String getSectionElementAdd(DataFieldSection section) throws CGException
    {
        // Unlike getAddElementCode, the element variable is named after the section's element
        // format rather than a format passed in.
        StringBuffer toRet = new StringBuffer();
        String secObjName = getSectionObjectName(section);
        String secElmObjName = getDataFormatObjectName(section.getSectionFormat());
        toRet.append(secObjName)
             .append(getObjectFieldSeparator())
             .append("addElement(")
             .append(secElmObjName)
             .append(");")
             .append(lineSeparator);
        return toRet.toString();
    }

    public String getFieldAccessStringWithNull(String objectName, DataField fld) throws CGException 
    {
        // Always takes the generic path, whatever the format kind.
        return getFieldAccessStringGenericWithNull(objectName, fld);
    }

    public String getFieldAccessStringSimpleObjectWithNull(String objectName, DataField fld) throws CGException
    {
        // Always takes the specific path, wrapped in a null-checking conditional.
        return getFieldAccessStringSpecificWithNull(objectName, fld);
    }
    
    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.codegen.DesignSpace#getFieldAsObjectString(java.lang.String, com.ixnodor.transform.design.DataField)
     */
    public final String getFieldAsObjectString(String objectName, DataField fld) throws CGException
    {
        // Yields the field as an object-typed expression; dynamic and generic formats use getField
        // plus objectToTypedObject, others a subclass hook.
        fld = resolveReference(fld);
        if(isDynamicFormatClass(fld)) {
            return getFieldAsObjectGenericString(objectName, fld);
        } else if((isGenericFormatClass(fld))) {
            return getFieldAsObjectGenericString(objectName, fld);
        } else {
            return getFieldAsObjectSpecificString(objectName, fld);
        }
    }


    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.codegen.DesignSpace#getFieldAccessString(java.lang.String, com.ixnodor.transform.design.DataField)
     */
    public final String getFieldAccessString(String objectName, DataField fld) throws CGException
    {
        // Yields a primitive-valued expression for plain fields and a section expression for
        // repeating sections.
        fld = resolveReference(fld);
        if(isDynamicFormatClass(fld)) {
            return getFieldAccessStringGeneric(objectName, fld);
        } else if((isGenericFormatClass(fld))) {
            return getFieldAccessStringGeneric(objectName, fld);
        } else {
            return getFieldAccessStringSpecific(objectName, fld);
        }
    }
    
    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.codegen.DesignSpace#getFieldAsObjectStringNoCast(java.lang.String, com.ixnodor.transform.design.DataField)
     */
    public final String getFieldAsObjectStringNoCast(String objectName, DataField fld) throws CGException
    {
        // Same as getFieldAsObjectString but the generic path omits the typed-object conversion.
        fld = resolveReference(fld);
        if(isDynamicFormatClass(fld)) {
            return getFieldAsObjectGenericStringNoCast(objectName, fld);
        } else if((isGenericFormatClass(fld))) {
            return getFieldAsObjectGenericStringNoCast(objectName, fld);
        } else {
            return getFieldAsObjectSpecificStringNoCast(objectName, fld);
        }
    }


    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.codegen.DesignSpace#getFieldSetString(java.lang.String, com.ixnodor.transform.design.DataField, java.lang.String)
     */
    public final String getFieldSetString(String objectName, DataField fld, String value) throws CGException
    {
        
        // The generic path boxes the primitive value through primitiveToObject before setField;
        // the specific path is left to the subclass.
        fld = resolveReference(fld);
        if(isDynamicFormatClass(fld)) {
            return objectName + getObjectFieldSeparator() + getFieldSetStringGeneric(fld, value);
        } else if((isGenericFormatClass(fld))) {
            return objectName + getObjectFieldSeparator() + getFieldSetStringGeneric(fld, value);
        } else {
            return objectName + getObjectFieldSeparator() + getFieldSetStringSpecific(fld, value);
        }
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.codegen.DesignSpace#getFieldParseSetString(java.lang.String, com.ixnodor.transform.design.DataField, java.lang.String)
     */
    public final String getFieldParseSetString(String objectName, DataField fld, String value) throws CGException
    {
        // The value is text that generated code parses into the field's type before storing.
        fld = resolveReference(fld);
        if(isDynamicFormatClass(fld)) {
            return objectName + getObjectFieldSeparator() + getFieldParseSetStringGeneric(fld, value);
        } else if((isGenericFormatClass(fld))) {
            return objectName + getObjectFieldSeparator() + getFieldParseSetStringGeneric(fld, value);
        } else {
            return objectName + getObjectFieldSeparator() + getFieldParseSetStringSpecific(fld, value);
        }
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.codegen.DesignSpace#getDataObjectCreation(com.ixnodor.transform.design.DataFormat)
     */
    public String getDataObjectCreation(DataFormat df)
    {
        // No reference resolution here, although isGenericFormatClass resolves internally.
        if(isDynamicFormatClass(df)) {
            return getDataObjectCreationGeneric(df);
        } else if((isGenericFormatClass(df))) {
            return getDataObjectCreationGeneric(df);
        } else {
            return getDataObjectCreationSpecific(df);
        }
    }

    public String getDataObjectNew(DataFormat df)
    {
        df = resolveReference(df);
        // Chooses only by the generic flag of the resolved format's properties.
        if((isGenericFormatClass(df))) {
            return getDataObjectNewGeneric(df);
        } else {
            return getDataObjectNewSpecific(df);
        }
    }
    
    public String getDataObjectNew(DataFormat df, String parentSecObjectName, boolean forceCreate)
    {
        df = resolveReference(df);
        // The parent section name and forceCreate decide whether a new object is constructed or
        // asked from the parent section.
        if((isGenericFormatClass(df))) {
            return getDataObjectNewGeneric(df, parentSecObjectName, forceCreate);
        } else {
            return getDataObjectNewSpecific(df, parentSecObjectName, forceCreate);
        }
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.codegen.DesignSpace#getDataObjectDeclaration(com.ixnodor.transform.design.DataFormat)
     */
    public String getDataObjectDeclaration(DataFormat df)
    {
        // Declaration only, without the initialiser that getDataObjectCreation adds.
        if(isDynamicFormatClass(df)) {
            return getDataObjectDeclarationGeneric(df);
        } else if((isGenericFormatClass(df))) {
            return getDataObjectDeclarationGeneric(df);
        } else {
            return getDataObjectDeclarationSpecific(df);
        }
    }
    
    protected abstract String getFieldAsObjectSpecificString(String objectName, DataField fld)   throws CGException;

    protected abstract String getFieldAsObjectSpecificStringNoCast(String objectName, DataField fld)   throws CGException;

    protected abstract String getFieldParseSetStringSpecific(DataField fld, String value);

    protected abstract String getFieldAccessStringSpecific(String objectName, DataField fld);

    protected abstract String getFieldSetStringSpecific(DataField fld, String value);

    protected abstract String getDataObjectCreationSpecific(DataFormat df);
    
    protected abstract String getDataObjectNewSpecific(DataFormat df);

    protected String getDataObjectNewSpecific(DataFormat df, String parentSecObjectName, boolean forceCreate)
    {
        // Default ignores the parent section and forceCreate; subclasses override it when
        // placement matters.
        return getDataObjectNewSpecific(df);
    }

    protected abstract String getDataObjectDeclarationSpecific(DataFormat df);


    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.codegen.DesignSpace#getSectionElementAccess(com.ixnodor.transform.design.DataFieldSection, java.lang.String)
     */
    public final String getSectionElementAccess(DataFieldSection section, String indexExpr) throws CGException
    {
        // Uses the section's own variable name from getSectionObjectName.
        return getSectionElementAccess(section, getSectionObjectName(section), indexExpr);
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.codegen.DesignSpace#getSectionElementAccess(com.ixnodor.transform.design.DataFieldSection, java.lang.String, java.lang.String)
     */
    public final String getSectionElementAccess(DataFieldSection section, String secObjName, String indexExpr) 
    {
        // Lets callers pass a section expression other than the standard variable name.
        StringBuffer toRet = new StringBuffer();
        toRet.append(secObjName)
             .append(getObjectFieldSeparator())
             .append("getElement(")
             .append(indexExpr)
             .append(")");
        return toRet.toString();
    }


    public String getFieldSetStringWithVariant(String objectName, DataField fld, String value) throws CGException 
    {
        // Treats the value as an object expression, not a primitive.
        return getFieldSetAsObjectString(objectName, fld, value);
    }
    
    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.codegen.DesignSpace#getFieldSetAsObjectString(java.lang.String, com.ixnodor.transform.design.DataField, java.lang.String)
     */
    public String getFieldSetAsObjectString(String objectName, DataField fld, String value) throws CGException
    {
        // Every branch produces the generic setField call with the value passed unchanged, and no
        // reference resolution is done first.
        if(isDynamicFormatClass(fld)) {
            return objectName + getObjectFieldSeparator() + getFieldObjectSetStringGeneric(fld, value);
        } else if(isGenericFormatClass(fld)) {
            return objectName + getObjectFieldSeparator() + getFieldObjectSetStringGeneric(fld, value);
        } else {
            return objectName + getObjectFieldSeparator() + getFieldObjectSetStringGeneric(fld, value);
        }
    }
    
    public boolean isNoNullCheckFieldAccessAllowed(DataField fld) throws CGException
    {
        // Dynamic formats always need a null check.
        if (isDynamicFormatClass(fld) == true) {
            return false;
        } else if((isGenericFormatClass(fld)) && isNullableType(getLanguageType(fld))) {
            return true;
        }
        return false;
    }
    
    private String getFieldIsNullGeneric(DataField fld) throws CGException
    {
        // The index, or the quoted name for opaque roots, selects the field, e.g. "isNull(3)".
        String index = getIndexOrName(fld);
        String fldIsNull = "isNull(" + index + ")"; 
        return fldIsNull;
    }

    private String getFieldSetNullGeneric(DataField fld) throws CGException
    {
        String index = getIndexOrName(fld);
        String fldSetNull = "setNull(" + index + ")"; 
        return fldSetNull;
    }
    
    private String getFieldIsNullSpecific(DataField fld) throws CGException
    {
        // The subclass constant is preferred; a null constant falls back to the index or quoted
        // name.
        String constName = getQualifiedFieldConstantName(fld);
        if (constName == null) {
            String index = getIndexOrName(fld);
            constName = index;
        }
        // The method name comes from getIsNullSpecificMethod so subclasses can rename it.
        String fldIsNull = getIsNullSpecificMethod() + "(" + constName + ")"; 
        return fldIsNull;
    }

    protected String getIsNullSpecificMethod()
    {
        // Default specific null-test method; override to change what getFieldIsNull emits for
        // specific classes.
        return "isNullValue";
    }

    private String getFieldIsNotNullSpecific(DataField fld) throws CGException
    {
        String constName = getQualifiedFieldConstantName(fld);
        if (constName == null) {
            String index = getIndexOrName(fld);
            constName = index;
        }
        String fldIsNull = "isNotNull" + "(" + constName + ")"; 
        return fldIsNull;
    }

    private String getFieldSetNullSpecific(DataField fld)
    throws CGException
    {
        // Same constant-or-index fallback as the null tests above.
        String constName = getQualifiedFieldConstantName(fld);
        if (constName == null) {
            String index = getIndexOrName(fld);
            constName = index;
        }
        String fldSetNull = "setNullValue(" + constName + ")"; 
        return fldSetNull;
    }
    
    public String getFieldObjectSetStringGeneric(DataField fld, String value) throws CGException
    {
        String index = getIndexOrName(fld);
        String objectVal = value;
        // For example, index 3 and value "v" give "setField(3, v)".
        String fldNameAccess = "setField(" + index + ", " + objectVal + ")";
        return fldNameAccess;
    }

    public String getFieldSetStringGeneric(DataField fld, String value) throws CGException
    {
        String index = getIndexOrName(fld);
        // Boxes a primitive value first, since setField takes an object.
        String objectVal = primitiveToObject(value, getLanguageType(fld));
        String fldNameAccess = "setField(" + index + ", " + objectVal + ")";
        return fldNameAccess;
    }

    protected String getFieldParseSetStringGeneric(DataField fld, String value) throws CGException
    {
        String index = getIndexOrName(fld);
        // Parses the text with no format id, then boxes the parsed primitive for setField.
        String objectVal = generateParserString(value, getLanguageType(fld), null);
        objectVal = primitiveToObject(objectVal, getLanguageType(fld));
        String fldNameAccess = "setField(" + index + ", " + objectVal + ")";
        return fldNameAccess;
    }
    
    public String getFieldAccessStringGeneric(String objectName, DataField fld) throws CGException
    {
        String fldNameAccess = null; 
        // Repeating sections are read through getSection and skip the cast and primitive
        // conversion below.
        if (fld instanceof DataFieldSection && ((DataFieldSection)fld).isNonRepeatingMessage() == false) {
            fldNameAccess = objectName + getObjectFieldSeparator()
                    + getSectionAccessStringGeneric((DataFieldSection)fld);
        } else {
            String index = getIndexOrName(fld);
            // ignoreNullCheck selects the unchecked getField call over getFieldCheckNull.
            if (ignoreNullCheck) {
                fldNameAccess = objectName + getObjectFieldSeparator() + "getField(" + index + ")"; 
            } else {
                fldNameAccess = objectName + getObjectFieldSeparator() + "getFieldCheckNull(" + index + ")";
            }
            // Enclose non repeating messages in cast 
            fldNameAccess = encloseNonRepeatingMessageinCast(fldNameAccess, fld);
            
            if (!(fld instanceof DataFieldSection)) {
                // Plain fields are converted to primitives and parenthesized so the result can sit
                // inside larger expressions; sections stay objects.
                fldNameAccess = "(" + objectToPrimitiveCheckNull(fldNameAccess, getLanguageType(fld)) + ")";
            } 
        }
        return fldNameAccess;
    }

    protected String encloseNonRepeatingMessageinCast(String upFldNameAccess, DataField fld)
    {
        // Only non-repeating message sections get a DataObject cast; other fields pass through
        // unchanged.
        if (fld instanceof DataFieldSection) {
            DataFieldSection sec = (DataFieldSection)fld;
            if (sec.isNonRepeatingMessage()) {
                upFldNameAccess = encloseDataObjectInCast(sec.getSectionFormat(), upFldNameAccess);
            }
        }
        return upFldNameAccess;
    }
    
    public String getFieldAccessStringWithVariant(String objectName, DataField fld) throws CGException
    {
        String fldNameAccess = null; 
        if (fld instanceof DataFieldSection && ((DataFieldSection)fld).isNonRepeatingMessage() == false) {
            fldNameAccess = objectName + getObjectFieldSeparator()
                    + getSectionAccessStringGeneric((DataFieldSection)fld);
        } else {
            String index = getIndexOrName(fld);
            // Uses the unchecked getField even when ignoreNullCheck is false.
            fldNameAccess = objectName + getObjectFieldSeparator() + "getField(" + index + ")"; 
            // convert to a variant, then to the field's typed object
            LanguageType languageType = getLanguageType(fld);
            // Converts the raw object to a variant and then to the field's typed object, then
            // parenthesizes it.
            fldNameAccess = "(" + objectToTypedObject(objectToVariant(fldNameAccess, languageType), languageType) + ")";
            fldNameAccess = encloseNonRepeatingMessageinCast(fldNameAccess, fld);
        }
        return fldNameAccess;
    }
    
    protected String getFieldAccessStringSpecificWithNull(String objectName, DataField fld)
    throws CGException
    {
        String fldNameAccess = null; 
        if (fld instanceof DataFieldSection && ((DataFieldSection)fld).isNonRepeatingMessage() == false) {
            fldNameAccess = objectName + getObjectFieldSeparator()
                    + getSectionAccessStringGeneric((DataFieldSection)fld);
        } else {
            // Emits "(notNullTest ? access : default)", where the default is the language's
            // default value for the field type, so a null field does not reach the primitive
            // conversion.
            fldNameAccess = "(" + getFieldIsNotNull(objectName, fld) + " ? " +
            getFieldAccessString(objectName, fld) + ":" +
            generateDefaultValue(getLanguageType(fld)) + ")";
        }
        return fldNameAccess;
    }
    
    protected String getFieldAccessStringGenericWithNull(String objectName, DataField fld)
    throws CGException
    {
        String fldNameAccess = null; 
        if (fld instanceof DataFieldSection && ((DataFieldSection)fld).isNonRepeatingMessage() == false) {
            fldNameAccess = objectName + getObjectFieldSeparator()
                    + getSectionAccessStringGeneric((DataFieldSection)fld);
        } else {
            String index = getIndexOrName(fld);
            // Reads without a null check and leaves null handling to objectToPrimitiveWithNull.
            fldNameAccess = objectName + getObjectFieldSeparator() + "getField(" + index + ")"; 
            fldNameAccess = "(" + objectToPrimitiveWithNull(fldNameAccess, getLanguageType(fld)) + ")";
        }
        return fldNameAccess;
    }
    
    
    protected String getFieldAsStringGenericString(String objectName, DataField fld) throws CGException
    {
        String fldNameAccess = null; 
        if (fld instanceof DataFieldSection) {
            // Sections have no string form, so they are rejected with CGException.
            throw new CGException("Internal error. Cannot convert DataFieldSection to String");
        } 
        String index = getIndexOrName(fld);
        fldNameAccess = objectName + getObjectFieldSeparator() + "getField(" + index + ")";
        // The result is the typed object; any string conversion is left to the caller.
        fldNameAccess = objectToTypedObject(fldNameAccess, getLanguageType(fld));
        return fldNameAccess;
    }

    
    protected String getFieldAsObjectGenericString(String objectName, DataField fld) throws CGException
    {
        String fldNameAccess = null; 
        // Sections are returned as getSection expressions whether or not they repeat.
        if (fld instanceof DataFieldSection) {
            fldNameAccess = objectName + getObjectFieldSeparator()
                    + getSectionAccessStringGeneric((DataFieldSection)fld);
        } else {
            
            String index = getIndexOrName(fld);
            fldNameAccess = objectName + getObjectFieldSeparator() + "getField(" + index + ")";
            fldNameAccess = objectToTypedObject(fldNameAccess, getLanguageType(fld));
        }
        return fldNameAccess;
    }

    
    protected String getFieldAsObjectGenericStringNoCast(String objectName, DataField fld) throws CGException
    {
        String fldNameAccess = null; 
        // Like getFieldAsObjectGenericString but leaves the raw getField result unconverted.
        if (fld instanceof DataFieldSection) {
            fldNameAccess = objectName + getObjectFieldSeparator()
                    + getSectionAccessStringGeneric((DataFieldSection)fld);
        } else {
            
            String index = getIndexOrName(fld);
            fldNameAccess = objectName + getObjectFieldSeparator() + "getField(" + index + ")";
        }
        return fldNameAccess;
    }

    
    protected String getSectionAccessStringGeneric(DataFieldSection fld) throws CGException
    {
        // Both branches emit "getSection(index)"; non-repeating message sections are accessed the
        // same way here.
        String index = getIndexOrName(fld);
        if (fld.isNonRepeatingMessage()) {
            String fldNameAccess = "getSection(" + index + ")";
            return fldNameAccess;
        } else {
            String fldNameAccess = "getSection(" + index + ")";
            return fldNameAccess;
        }
    }

    protected String getIndexOrName(DataField fld) throws CGException {
        // Opaque-root formats address fields by their quoted name, e.g. "\"Amt\""; others use the
        // numeric index, e.g. "3".
        if (isOpaqueRoot(fld.getParentFormat())) {
            return getQuotedString(fld.getName());
        } else {
            // getFieldIndex throws CGException when the field is not in its parent format.
            int index = getFieldIndex(fld);
            return Integer.toString(index);
        }
    }
    
    private String getFieldValGeneric(DataField fld)   throws CGException
    {
        String index = getIndexOrName(fld);
        String fldIsNull = "isNull(" + index + ")"; 
        return fldIsNull;
    }

    protected  String getDataObjectCreationGeneric(DataFormat df)
    {
        // Joins declaration and constructor, e.g. "DataObject dataObjPay = new ...;" followed by
        // the line separator.
        return getDataObjectDeclarationGeneric(df) + " = " + getDataObjectNewGeneric(df) + ";" + lineSeparator;
    }

    protected String getDataObjectDeclarationGeneric(DataFormat df)
    {
        String clsName = getPackageQualifiedClassName(df);
        // Generic classes are declared as DataObject.
        clsName = replaceGeneric(clsName);
        String objName = getDataFormatObjectName(df);
        String decl = clsName + " " + objName;
        return decl;
    }

    public static String replaceGeneric(String clsName)
    {
        // For example, "a.b.GenericDataObject" gives "a.b.DataObject".
        clsName = StringUtils.replace(clsName, "GenericDataObject", "DataObject");
        return clsName;
    }
    
    protected String getDataObjectNewGenericSpec(DataFormat df)
    {
        IDataFormatCGProps props = getCodeGenProperty(df);
        String metaInfoClassName = props.getMetaInfoClassName(); 
        String clsName = props.getQualifiedClassName();
        String metaInfoClassCreateLiteral = metaInfoClassName + ".getInstance()";
        // Top-level formats pass the null literal as parent section; nested ones pass the section
        // variable.
        String secObjectName = df.getParentSection() == null ? getNullLiteral() : getSectionObjectName(df.getParentSection());
        getDataFormatObjectName(df);

        // Meta info for the format lives in a static field named by getMetaInfoFieldName on the
        // meta-info class.
        String metaInfObjAccessStr = metaInfoClassName + getObjectFieldSeparator() + getMetaInfoFieldName(df);

        StringBuffer creation = new StringBuffer();
        // Produces "new Cls(sec, Meta.META_INF_x, Meta.getInstance())" with "." separators.
        creation.append("new ")
                .append(clsName);
        creation.append("(")
                .append(secObjectName)
                .append(", ")
                .append(metaInfObjAccessStr)
                .append(", ")
                .append(metaInfoClassCreateLiteral)
                .append(")");
        return creation.toString();
    }

    protected  String getDataObjectNewGeneric(DataFormat df)
    {
        DataFieldSection parentSection = df.getParentSection(); 
        // Uses the standard section variable name and does not force construction.
        String parentSecObjectName = getSectionObjectName(parentSection);
        return getDataObjectNewGeneric(df, parentSecObjectName, false);
    }
    
    protected  String getDataObjectNewGeneric(DataFormat df, String parentSecObjectName, boolean forceCreate)
    {
        DataFieldSection parentSection = df.getParentSection();
        DataFormat originalDF = resolveReference(df);
        originalDF.getParentSection();
        // A new object is constructed when forced, at top level, or when no usable parent section
        // expression is given; otherwise the parent section creates it.
        if (forceCreate || parentSection == null || parentSecObjectName == null || parentSecObjectName.equals("null")) {
            IDataFormatCGProps props = getCodeGenProperty(df);
            String metaInfoClassName = props.getMetaInfoClassName(); 
            String clsName = props.getQualifiedClassName();
            // getInstance is reached through the class separator, while the meta-info field below
            // uses the object-field separator.
            String metaInfoClassCreateLiteral = metaInfoClassName + getClassFieldSeparator() + "getInstance()";
            String secObjectName;
            // Whether the null literal is passed depends on the resolved original format's parent
            // section, not the reference's.
            if (originalDF.getParentSection() == null) {
                secObjectName = getNullLiteral();
            } else {
                secObjectName = parentSecObjectName;
            }
            getDataFormatObjectName(df);

            String metaInfObjAccessStr = metaInfoClassName + getObjectFieldSeparator() + getMetaInfoFieldName(df);
            
            StringBuffer creation = new StringBuffer();
            creation.append("new ")
                    .append(clsName);
            creation.append("(")
                    .append(secObjectName)
                    .append(", ")
                    .append(metaInfObjAccessStr)
                    .append(", ")
                    .append(metaInfoClassCreateLiteral)
                    .append(")");
            return creation.toString();
        }
        // Otherwise the element is created by its parent section
        String toRet = parentSecObjectName + getObjectFieldSeparator() + "createElement()";
        return encloseElementInCast(df, toRet);
    }

    public String getMetaInfoFieldName(DataFormat nf)
    {
        DataFieldSection parentSection = nf.getParentSection(); 
        String name = null;
        if (parentSection != null) {
            // Top-level formats leave the name null, giving just "META_INF_".
            name = parentSection.getQualifiedName();
        }
        StringBuffer out = new StringBuffer(META_INF_PREFIX);
        out.append(getIdentifierSeparator());
        if (name!= null && name.length() > 0) {
            // Uses Java identifier rules regardless of the subclass, prefixing "J" when needed,
            // e.g. qualified name "Pay.Items" gives "META_INF_Pay_Items" since '.' is not a Java
            // identifier part.
            if (Character.isJavaIdentifierStart(name.charAt(0))==false) {
                out.append("J");
            }
            for (int i=0; i<name.length(); i++) {
                char c = name.charAt(i);
                if (Character.isJavaIdentifierPart(c)==false) {
                    c = '_';
                }
                out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * May return null; the null-test and set-null builders then fall back to the index or quoted
     * name.
     */
    protected abstract String getQualifiedFieldConstantName(DataField fld);
    public static String getQuotedString(String str)
    {
        // Wraps in quotes without escaping; use getEscapedQuotedString for text that may contain
        // quotes or control characters.
        return "\"" + str + "\"";
    }
    public static String getEscapedQuotedString(String str, boolean useUnicodeEscape)
    {
        // EscapedStringLiteral decides the escaping, with unicode escapes when useUnicodeEscape is
        // true.
        String escapedString = EscapedStringLiteral.toStringLiteral(str, useUnicodeEscape);
        return "\"" + escapedString + "\""; 
    }
    public static String getEscapedString(String str, boolean useUnicodeEscape)
    {
        String escapedString = EscapedStringLiteral.toStringLiteral(str, useUnicodeEscape);
        return escapedString; 
    }
   
    public static String getJavaString(String str)
    {
        // Delegates without validation to EscapedStringLiteral.toJavaStringUnChecked.
        return EscapedStringLiteral.toJavaStringUnChecked(str);
    }

    public ProjectScope getProjectScope() {
        // Cast succeeds only when init stored a ProjectScope entity.
        return (ProjectScope)cartridge;
    }
    public String getRuntimeFieldConstName(DesignerType type){
        // For example, the int type gives "DesignerTypes.INT_TYPE" with "." as the class
        // separator.
        String typeName = (String)runtimeTypeConstMap.get(type);
        if (typeName == null) {
            new IllegalArgumentException("Unsupported designer type " + type.getName()).printStackTrace();
        }
        return "DesignerTypes" + getClassFieldSeparator() +typeName; //$NON-NLS-1$
    }
    
    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.codegen.DesignSpace#isGenerateDebugInfo()
     */
    public boolean isGenerateDebugInfo() 
    {
        // "always" and "never" override the settings; other modes ask the settings, which receive
        // this design space.
        if ("always".equals(debugInfo)) {
            return true; 
        } else if ("never".equals(debugInfo)) {
            return false; 
        }
        return settings.isGenerateDebugInfo(this);
    }
    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.codegen.DesignSpace#isGenerateBasicInfo()
     */
    public boolean isGenerateBasicInfo() 
    {
        // Always decided by the settings, with no local override.
        return settings.isGenerateBasicInfo(this);
    }
    
    
    public String getFunctionsClassName() {
        // For example, cartridge "Pay" gives "PayFunctions".
        String className = getCartridgeIdentifierName() + "Functions";
        return className;
    }
    
    public String getFunctionsClassName(Cartridge car) {
        String className = getEntityIdentifierName(car) + "Functions";
        return className;
    }
    
    public String getQualifiedFunctionsClassName()
    {
        String className = getFunctionsClassName();
        // The package comes from the subclass's getPackageName for the current entity.
        String packageName = getPackageName(getEntity());
        return getQualifiedClassName(packageName, className);
    }

    public String getQualifiedFunctionsClassName(Cartridge car) {
        String className = getFunctionsClassName(car);
        // Lets generated code refer to the functions class of a cartridge other than the current
        // one.
        String packageName = getPackageName(car);
        return getQualifiedClassName(packageName, className);
    }
    
    public String getResourcesClassName(Resources resources){
        Cartridge cartridge = (Cartridge) resources.getAncestorElement(Cartridge.class);
        // Named after the cartridge that contains the resources, not the current entity, e.g.
        // "Payresources".
        String baseName = toFieldName(cartridge.getName());
        String resourceClassName = baseName+"resources";
        return resourceClassName;

    }
    public String getQualifiedResourcesClassName(Resources resources){
        Cartridge cartridge = (Cartridge) resources.getAncestorElement(Cartridge.class);
        // Qualified with the package of the resources' own cartridge.
        String packageName = getPackageName(cartridge);
        return getQualifiedClassName(packageName, getResourcesClassName(resources));
    }
    
    /**
     * Subclasses decide the package for any design element; functions and resources class names
     * depend on it.
     */
    public abstract String getPackageName(IDesignElement elm);
}
