package com.ixnodor.transform.design.codegen;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ModuleInfo;
import com.ixnodor.transform.design.NormalizedFormat;
import com.ixnodor.transform.design.ProjectScope;
import com.ixnodor.transform.design.TopLevelEntity;
import com.ixnodor.transform.design.VersionInfo;
import com.ixnodor.transform.design.formula.transform.codegen.DataFormatCGContext;
import com.ixnodor.transform.design.function.FunctionInvocation;
import com.ixnodor.transform.design.resource.Resources;
import com.ixnodor.transform.util.MessageListener;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.util.Set;

/**
 * Interface which defines the set of the methods which allows the designer user
 * to obtain the data and settings that are needed for the code generation.
 */
public interface DesignSpace {

    /**
     * Interface fields are implicitly public, static and final, so all implementations share this
     * one logger. It uses the same category as the logger in IDesignElementCG.
     */
    public static Log log = LogFactory.getLog("com.ixnodor.transform.design.codegen");

    public ProjectScope getProjectScope();

    public String getRuntimeFieldConstName(DesignerType dtype);

    /**
     * GeneratedClass reads this flag once in its constructor, so changing it later does not affect
     * classes already created.
     */
    public boolean isGenerateDebugInfo();

    public boolean isGenerateBasicInfo();

    public String getOutputFileName(String entityName);

    /**
     * Returns the name of the top level entity for which code is being generated.
     */
    public String getEntityName();

    /**
     * Returns the name of the version of the top level entity for which code is being generated.
     */
    public String getEntityVersion();

    /**
     * Returns the current cartridge.
     * @return the current cartridge (other than global)
     */
    public Cartridge getCartridge();

    /**
     * Returns the current Top Level Entity.
     * @return the current Top Level Entity.
     */
    public TopLevelEntity getEntity();


    public String getCartridgeIdentifierName();

    /**
     * Returns the class name for the data format.
     * @return class name | null if unknown
     */
    public String getClassName(String fullUUID);

    /**
     * Uses the same full-UUID key that getClassName(String) reads.
     */
    public void setClassName(String fullUUID, String className);

    public void setProperty(String propName, String value);

    public String getProperty(String propName);

    /**
     * This is an untyped store keyed by string. Values come back as Object, so readers must cast
     * them to the type that was put.
     */
    public Object getAssociation(String key);
    public void putAssociation(String key, Object value);

    public String toFieldName(String str);

    public VersionInfo getVersionInfo(IDesignElement designElement);

    /**
     * Generates string for object to object implicit cast
     * @param objectToCast
     * @param from
     * @param to
     * @return generated code string
     */
    public String applyObjectImplicitCast(String objectToCast, LanguageType from, LanguageType to);

    public String primitiveToObject(String primitive, LanguageType type);

    public String objectToPrimitive(String object, LanguageType type);

    public String objectToPrimitiveCheckNull(String object, LanguageType type);

    public String objectToPrimitiveWithNull(String object, LanguageType type);

    public String objectToTypedObject(String object, LanguageType type);

    public boolean isNullableType(LanguageType type);

    public String generateParserString(String fieldName, LanguageType type, String fmt);

    public String getParsedString(String fieldName, LanguageType type, String fmt);
    public String generatePrimitiveToString(String fieldName, LanguageType type);

    /**
     * Compare createPackagerContext, which builds a context from CodeGenerationSettings; this
     * method takes no arguments.
     */
    public PackagerContext getPackagerContext();
    /**
     * Returns Project working directory.
     */
    public String getWorkingDirectory();

    /**
     * Returns the working directory for the entity.
     */
    public String getEntityWorkingDirectory();

    /**
     * Returns Java object directory (may be sub-directory in working dir: what depends on DesignSpace implementation).
     */
    public String getObjectDirectory();

    public String getPackageName(String fullUUID);

    public void setPackageName(String fullUUID, String packageName);

    /**
     * Builds the generated files/modules.
     */
    public ModuleInfo[] buildApplication() throws BuildException;

    /**
     * Returns any language binding associated with this design element.
     * Includes source directory and package info.
     */
    public Object getLanguageBinding(IDesignElement elem, String lang);

    /**
     * Returns any language binding associated with the global properties.
     */
    public Object getLanguageBinding(String lang);

    /**
     * The returned mapping stores language bindings keyed by language name for the given
     * cartridge.
     */
    public LanguageMapping getLanguageMapping(Cartridge c);

    public CGManager getCGManager();

    public void displayWarning(String message);

    /**
     * Returns the qualified class declaration name for the data format.
     * Used to build new object using C++ syntax.
     * @param df formula data format
     * @return qualified class declaration name | null if unknown
     */
    public String getQualifiedClassDeclarationName(DataFormat df);

    /**
     * Returns class name for the data format.
     * @param df formula data format.
     * @return class name | null if unknown
     */
    public String getClassName(DataFormat df);

    public String getQualifiedClassName(DataFormat df);

    public String getPackageQualifiedClassName(DataFormat df);

    public String getPackageName(DataFormat df);

    /**
     * Returns the field index
     */
    public int getFieldIndex(DataField field) throws CGException;

    /**
     * Returns string for checking whether the field is not null
     */
    public String getFieldIsNotNull(String obj, DataField field) throws CGException;

    /**
     * Returns string for checking whether the field is null
     */
    public String getFieldIsNull(String obj, DataField field) throws CGException;


    /**
     * Returns string to set the field to null
     */
    public String getFieldSetNull(String obj, DataField field) throws CGException;

    /**
     * Field and section helpers that declare CGException can fail for an individual field or
     * section. Callers generating a larger expression must handle that failure.
     */
    public String getDataObjectCast(DataFormat df, String elem);

    public String getSectionAccessDeclaration(String access, DataFieldSection section) throws CGException;

    public String getSectionElementAdd(DataFieldSection section) throws CGException;

    public String encloseElementInCast(DataFormat df, String body);

    public String encloseSectionElementInCast(DataFieldSection section, String access);

    public String getSectionElementAccess(String name, String index);

    public String getSectionElementAccess(DataFieldSection section, String index) throws CGException;

    public String getSectionElementAccess(DataFieldSection section, String access, String index) throws CGException;

    public String getSectionElementCount(String section);
    
    public String getSectionElementAccessDeclaration(DataFieldSection section, String access) throws CGException;

    public String getFieldAccessString(String access, DataField field) throws CGException;

    public String getFieldAccessStringWithNull(String access, DataField field) throws CGException;

    public String getFieldAccessStringSimpleObjectWithNull(String access, DataField field) throws CGException;

    public String getFieldAccessStringWithVariant(String access, DataField field) throws CGException;

    public String getFieldAsObjectString(String access, DataField field) throws CGException;

    public String getFieldAsObjectStringNoCast(String access, DataField field) throws CGException;

    public String getFieldSetStringWithVariant(String access, DataField field, String value) throws CGException;

    public String getFieldSetAsObjectString(String access, DataField field, String value) throws CGException;

    public String getFieldSetString(String access, DataField field, String value) throws CGException;
    
    public String getFieldParseSetString(String access, DataField field, String value) throws CGException;

    public String getFieldObjectSetString(String access, DataField field, String value) throws CGException;
    
    
    /**
     * Generates Variant to Cpp primitive
     * @param expr
     * @param type
     * @return
     */
    public String generateVariantToPrimitive(String expr, LanguageType type);
    
    
    public String generatePrimitiveToVariant(String expr, LanguageType type);

    public String generateDefaultValue(LanguageType type);

    public String getDataObjectCreation(DataFormat df);

    public String getDataObjectNew(DataFormat df);

    public String getDataObjectNew(DataFormat df, String baseAccess, boolean generateInterface);

    public String getDataObjectDeclaration(DataFormat df);

    public String getSectionClassName(DataFieldSection section);

    public String getObjectName(DataFormat df);
    public String getDataFormatObjectName(DataFormat dataFormat);

    public String getParentDataFormatObjectName(DataField field);

    public String getSectionObjectName(DataFieldSection section);
    public String getSectionIteratorName(DataFieldSection section);

    public String getFieldVariableName(DataField field);

    public String getSectionUniqueSuffix(DataFieldSection section);

    /**
     * Returns the language class data field name.
     */
    public String getLanguageFieldName(DataField df);

    /**
     * Returns the language class data field name by converting the first character to uppercase.
     * Ex: The method getName() is generated for the field name.
     */
    public String getLanguageFieldNameUpper(DataField df);

    public boolean isNoNullCheckFieldAccessAllowed(DataField field) throws CGException;

    /**
     * Takes a flag and returns nothing, so the setting is held by the implementation rather than
     * passed per call.
     */
    public void ignoreNullCheck(boolean ignoreNullCheck);

    /**
     * Returns the LanguageType equivalent for the given formula.
     * @param formulaType
     * @return
     */
    public LanguageType formulaTypeToLangType(Object formulaType);

    public LanguageType getLanguageTypeFromName(String type);

    /**
     * Returns the LanguageType equivalent for the given field.
     * @param df
     * @return
     */
    public LanguageType getLanguageType(DataField df);


    /**
     * Returns the field datatype name which is used in the declaration of the variable.
     * @param df
     * @return
     */
    public String getLanguageFieldDeclarationType(DataField df);


    /**
     * Returns the LanguageType equivalent for the given DesignerType.
     * @param type
     * @return
     */
    public LanguageType getLanguageType(DesignerType type);

    /**
     * Returns the language specific list data type.
     * @param type - designer type.
     * @return list data type.
     */
    public String getLanguageListType(DesignerType type) throws CGException;

    /**
     * Calculates the class name which should be used for the given format.
     * If a class already exists, then the same class name is used.
     * @param format
     * @return
     */
    public String calculateClassName(NormalizedFormat format);

    /**
     * Returns the name of the class that should be used for generating the functions.
     * Function codes are generated for local functions and the generated code is
     * put in to the relevant classes.
     * (Required for C++)
     * @return
     */
    public String getFunctionsClassName();

    /**
     * Returns the fully qualified name of the class that should be used for generating the functions.
     */
    public String getQualifiedFunctionsClassName();


    /**
     * Returns the name of the class that should be used for generating the global functions.
     * @param c
     * @return
     */
    public String getFunctionsClassName(Cartridge c);

    /**
     * Returns the fully qualified name of the class that should be used for generating the functions.
     * @param c
     * @return
     */
    public String getQualifiedFunctionsClassName(Cartridge c);

    /**
     * Returns resource class name.
     */
    public String getResourcesClassName(Resources resources);

    /**
     * Returns fully qualified resource class name.
     */
    public String getQualifiedResourcesClassName(Resources resources);


    /**
     * Returns add element generated code
     * @param df
     * @return
     */
    public String getAddElementCode(DataFormat df);

    /**
     * Returns the Object field separator. ("." in java and "->" in C++).
     */
    public String getObjectFieldSeparator();

    /**
     * Returns the Class field separator. ("." in java and "::" in C++).
     */
    public String getClassFieldSeparator();

    /**
     * Returns the Identifier separator. ("_" in java and "_" in C++).
     */
    public String getIdentifierSeparator();

    /**
     * Returns the NULL literal
     */
    public String getNullLiteral();


    public String getMetaInfoFieldName(DataFormat df);

    /**
     * Called by formula codegen.
     */
    public String getFieldAccessStringGeneric(String obj, DataField field) throws CGException;

    /**
     * Unlike getFieldAccessStringGeneric, this takes no object expression, only the field and the
     * value text.
     */
    public String getFieldSetStringGeneric(DataField field, String value) throws CGException;

    /**
     * Returns whether the given word is a keyword in the Language Binding.
     * @param word
     * @return
     */
    public boolean isKeyword(String word);

    /**
     * The GeneratedClass passed here holds the debug-info flag and the location data for the code
     * being generated.
     */
    public DataFormatCGContext createFormulaContext(DataFormatCGContext.AbstractDataFieldAccessResolver resolver, GeneratedClass clazz);

    public String getRemoveElementCode(DataFormat df);

    public void addFunctionInvocation(FunctionInvocation function);

    /**
     * Returned as a raw Set, so the compiler does not check element types and callers must cast.
     */
    public Set getFunctionInvocations();

    public void addRuntimeLibrary(String lib);

    /**
     * Raw Set as well; elements must be cast when read.
     */
    public Set getRuntimeLibraries();

    public void setMessageListener(MessageListener listener);

    public MessageListener getMessageListener();

    /**
     * Creates a new context from settings, whereas getPackagerContext returns the one already
     * held.
     */
    public PackagerContext createPackagerContext(CodeGenerationSettings settings);

    /**
     * Returns the code generation properties for the given data format.
     * @param df
     */
    public IDataFormatCGProps getCodeGenProperty(DataFormat df);

    public String getDataFormatObjectAccessName(DataFormat df);

    public boolean isGenerateFunctionsInCartridge();

    public NamespaceManager getNamespaceManager();
}
