package com.ixnodor.transform.design.codegen.java;

/**
 * Property names and defaults shared by the Java code generators. The string values are the lookup
 * keys, so changing a value stops earlier settings under the old key from being found.
 */
public interface DesignElementJavaCG
{
    public static final String JAVA_PACKAGE_NAME_PROPERTY = "Java Package Name" ;

    /*
     * ejb-jar and lib jar names and value
     * This property name should be used for ejb-jar and import lib jar name.
     */
    public static final String JAR_NAME_PROPERTY = "Jar Name" ;

    /*
     * Top level property for manifest entries.
     */
    public static final String MANIFEST_ENTRY_PROPERTY = "Manifest Entries";

    /**
     * Top level Property
     */
    public static final String JAVA_CLASS_NAME_LENGTH_PROPERTY = "Max Class Length";

    /**
     * The root package name that's a prefix to the auto-generated classes.
     */
    public static final String ROOT_PACKAGE_NAME = "com.evsano";

    /**
     * For OSGi packaging of auto-generated classes
     */
    public static final String JAVA_OSGI_EXPORT_PROPERTY = "OSGi Export-Packages";
    /**
     * Import counterpart of JAVA_OSGI_EXPORT_PROPERTY, used for OSGi packaging of the generated
     * classes.
     */
    public static final String JAVA_OSGI_IMPORT_PROPERTY = "OSGi Import-Packages";

    // This is the name of the cartridge.
    public static final String CARTRIDGE_JAVA_BINDINGS = "codegen.java.bindings" ;
    /**
     * Cartridge name for general Java code generation settings, kept apart from the bindings
     * cartridge.
     */
    public static final String CARTRIDGE_JAVA_CODEGEN_GENERAL = "codegen.java.general" ;

    /**
     * Top level Property Cartridge Codegen name.
     * This property should be used for storing all the Java Properties in one place.
     */
    public static final String CARTRIDGE_JAVA_CODEGEN_OPTIONS = "codegen.java.options" ;

    /**
     * Local element properties. These properties should be used for storing all the Java Properties in one place.
     */
    public static final String DESIGN_ELEMENT_PROPERTY_NAME = "codegen.java.properties" ;

    /**
     * Element property key listing external classes for this element.
     */
    public static final String DESIGN_ELEMENT_EXTERNAL_CLASSES_NAME = "codegen.java.externalclasses" ;

    /**
     * Element property key listing external sources for this element.
     */
    public static final String DESIGN_ELEMENT_EXTERNAL_SOURCES_NAME = "codegen.java.externalsources" ;

    /**
     * JNDI name for the DataSource that's used for unique key generation
     */
    public static final String DATA_SOURCE_NAME_PROPERTY = "Data Source";

    /**
     * Used when DATA_SOURCE_NAME_PROPERTY is not set.
     */
    public static final String DEFAULT_DATA_SOURCE = "transformdb";

    /**
     * The name of the table that's used to generate unique keys
     */
    public static final String UNIQUE_KEY_TABLE_NAME_PROPERTY="Unique Key Table";

    /**
     * Used when UNIQUE_KEY_TABLE_NAME_PROPERTY is not set.
     */
    public static final String DEFAULT_UNIQUE_KEY_TABLE_NAME = "UniqueKeyGenTable";


    // Persist override top level fields property
    public static final String PERSIST_OVERRIDE_TOP_FIELDS_PROPERTY = "Use Top Level Fields Value";

    /**
     * Property name that sits alongside PERSIST_OVERRIDE_TOP_FIELDS_PROPERTY.
     */
    public static final String PERSIST_SHREDDED_FIELDS_PROPERTY = "Update Shredded Fields";

    // old default value.
    public static final String DEFAULT_OLD_PERSIST_OVERRIDE_TOP_FIELDS = "false";

    // new default value.
    public static final String DEFAULT_NEW_PERSIST_OVERRIDE_TOP_FIELDS = "true";

    /**
     * Property name for the code generation table cell renderer.
     */
    public static final String CODE_GEN_TABLE_RENDERER_PROPERTY = "CGTableRenderer";

    /**
     * Property name for the code generation table cell editor.
     */
    public static final String CODE_GEN_TABLE_EDITOR_PROPERTY = "CGTableEditor";
}
