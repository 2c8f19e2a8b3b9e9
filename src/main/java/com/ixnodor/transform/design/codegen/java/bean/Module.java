/*
 * Describes one deployable module as a file path and a type (EJB, JAVA, WAR or JAVA_LIB), with an
 * optional free-form property. The path is stored as given and resolved only when asked. One
 * method resolves against a base directory unless the path still holds a "${" placeholder, and
 * another substitutes properties first and then resolves. Modules come from static create methods
 * that parse the type by name, and ModuleType is a fixed set of named constants built on
 * EnumObject.
 */
package com.ixnodor.transform.design.codegen.java.bean;

import com.ixnodor.transform.util.EnumObject;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.StringUtils;

import java.io.File;
import java.util.Map;

public class Module implements Cloneable {
    /**
     * Last path component of the specified file name, fixed at construction; "lib/app.jar" gives
     * "app.jar". setSpecifiedFileName does not update it.
     */
    String moduleName;

    /**
     * Path exactly as given, possibly relative and possibly containing ${...} placeholders.
     */
    String specifiedFileName;

    ModuleType type;

    private String property;

    protected Module(String specifiedFileName, ModuleType type) {
        moduleName = new File(specifiedFileName).getName();
        this.specifiedFileName = specifiedFileName;
        this.type = type;
    }

    public String getRelativeFileName() {
        return specifiedFileName;
    }

    public void setSpecifiedFileName(String specifiedFileName) {
        this.specifiedFileName = specifiedFileName;
    }

    /**
     * A path that still contains "${" is returned unchanged, because it cannot be resolved against
     * a directory until its properties are substituted.
     */
    public String getSpecifiedFileName(String baseDir) {
        if (specifiedFileName != null && specifiedFileName.indexOf("${") != -1) {
            return specifiedFileName;
        }
        return IOUtil.getAbsolutePath(baseDir, specifiedFileName);
    }

    /**
     * Replaces ${...} placeholders from the map first, then resolves the result against baseDir;
     * "${lib}/a.jar" with lib=x becomes x/a.jar under baseDir.
     */
    public String getAbsoluteFileName(Map properties, String baseDir) {
        String fixedName = StringUtils.replacePropertyInString(specifiedFileName, properties);
        return IOUtil.getAbsolutePath(baseDir, fixedName);
    }

    /**
     * The type string must match a ModuleType name such as "WAR"; the lookup goes through
     * ModuleType.valueOf(String).
     */
    public static Module create(String baseDirectory, String specifiedFileName, String type) {
        return create(baseDirectory, specifiedFileName, ModuleType.valueOf(type));
    }

    public static Module create(String baseDirectory, String specifiedFileName, ModuleType type) {
        return new Module(specifiedFileName, type);
    }

    public static Module create(String specifiedFileName, String type) {
        return create(specifiedFileName, ModuleType.valueOf(type));
    }

    private static Module create(String specifiedFileName, ModuleType type) {
        return new Module(specifiedFileName, type);
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }

    public ModuleType getType() {
        return type;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String value) {
        this.property = value;
    }

    public void setType(ModuleType type) {
        this.type = type;
    }

    /**
     * Fixed set of module types; instances are only created by the four constants below, and
     * lookups by name or ordinal go through the shared objInfo.
     */
    public static class ModuleType extends EnumObject {
        /**
         * It is declared ahead of the constants, so static initialization creates it before any
         * ModuleType instance is built.
         */
        private static final EnumClassObjectInfo objInfo = new EnumClassObjectInfo(ModuleType.class);

        private ModuleType(String name) {
            super(name);
        }

        public static ModuleType[] values() {
            return (ModuleType[]) (objInfo.values());
        }
        
        public static String[] names() {
            return objInfo.names();
        }

        public static ModuleType valueOf(String name) {
            return (ModuleType) objInfo.valueOf(name);
        }
        
        public static ModuleType valueOf(int ordinal) {
            return (ModuleType) objInfo.valueOf(ordinal);
        }
        	

        protected EnumClassObjectInfo getEnumClassObjectInfo() {
            return objInfo;
        }
    	

        /**
         * Constant names match the strings given to their constructors, which the name-based
         * valueOf uses.
         */
        public final static ModuleType EJB = new ModuleType("EJB");

        public final static ModuleType JAVA = new ModuleType("JAVA");

        public final static ModuleType WAR = new ModuleType("WAR");

        public final static ModuleType JAVA_LIB = new ModuleType("JAVA_LIB");

    }
}
