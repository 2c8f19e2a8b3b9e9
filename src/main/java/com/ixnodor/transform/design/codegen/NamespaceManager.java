package com.ixnodor.transform.design.codegen;

import com.ixnodor.transform.util.EnumObject;

/**
 * Storage manager for the namespaces that should be populated in the generated code.
 * For eg., C++ using and export directives.
 * The add methods just add the PackageInfo to the storage.
 * The final list of namespaces to be generated are decided in the getXXX methods.
 * The PackageInfo may be addedd more than once. While building the final list the PackageInfo
 * duplicates are eliminated.
 */
public interface NamespaceManager {

    /**
     * Adds the input namespace to be imported for the compilation unit.
     * @param reqPackage
     */
    public void addImportNamespace(PackageInfo reqPackage);

    /**
     * Adds the input namespace to be imported during runtime. (If dynamic loading is required)
     * @param reqPackage
     */
    public void addDynamicImportNamespace(PackageInfo reqPackage);

    /**
     * Adds the input namespace to be exported for the compilation unit.
     * @param reqPackage
     * 
     */
    public void addExportNamespace(PackageInfo reqPackage);

    /**
     * Returns the list of the all imported package information. (Non-dynamic and Dynamic)
     * @return
     */
    public PackageInfoList getImportNamespaces();

    /**
     * Returns the list of the all exported package information. (For Dynamic Library)
     * @return
     */
    public PackageInfoList getExportNamespaces();

    /**
     * Returns the list of the all imported package information. (Only Dynamic import)
     * @return
     */
    public PackageInfoList getDynamicImportNamespaces();

    /**
     * Marks the current state of the namespace manager.
     * @return
     */
    public NamespaceManager mark();

    /**
     * Resets the state of the namespace manager to the given state.
     * @param state
     */
    public void reset(NamespaceManager state);

    /**
     * Version Semantics being employed.
     * For now only Consumer semantics is available.
     */
    public static class VersionSemantics extends EnumObject {

        /**
         * The private constructor means the constants below are the only instances that can exist.
         */
        private VersionSemantics(String key) {
            super(key);
        }

        public static NamespaceManager.VersionSemantics[] values() {
            return (NamespaceManager.VersionSemantics[])objInfo.values();
        }

        public static String[] names() {
            return objInfo.names();
        }

        public static NamespaceManager.VersionSemantics valueOf(String key) {
            return (NamespaceManager.VersionSemantics)objInfo.valueOf(key);
        }

        /**
         * Returns defaultValue instead of failing when the key matches no constant.
         */
        public static NamespaceManager.VersionSemantics valueOf(String key, NamespaceManager.VersionSemantics defaultValue) {
            return (NamespaceManager.VersionSemantics)objInfo.valueOf(key, defaultValue);
        }

        public static NamespaceManager.VersionSemantics valueOf(int value) {
            return (NamespaceManager.VersionSemantics)objInfo.valueOf(value);
        }

        public String toString() {
            return getName();
        }

        protected com.ixnodor.transform.util.EnumObject.EnumClassObjectInfo getEnumClassObjectInfo() {
            return objInfo;
        }

        /**
         * Declared before the constants. Static fields initialize in textual order, so this is
         * already set when the constants below are constructed.
         */
        private static final com.ixnodor.transform.util.EnumObject.EnumClassObjectInfo objInfo = new com.ixnodor.transform.util.EnumObject.EnumClassObjectInfo(NamespaceManager.VersionSemantics.class);

        /**
         * The keys are the display names returned by toString and accepted by valueOf(String).
         */
        public static final NamespaceManager.VersionSemantics PROVIDER = new NamespaceManager.VersionSemantics("Provider");
        public static final NamespaceManager.VersionSemantics CONSUMER = new NamespaceManager.VersionSemantics("Consumer");
        public static final NamespaceManager.VersionSemantics FIXED = new NamespaceManager.VersionSemantics("Fixed");
        /**
         * The key contains a space, so the string passed to valueOf must be "No Version" exactly
         * as written here.
         */
        public static final NamespaceManager.VersionSemantics NO_VERSION = new NamespaceManager.VersionSemantics("No Version");

        /**
         * An alias for CONSUMER, the same instance, not a fifth value. Comparing by identity
         * against either name gives the same result.
         */
        public static final VersionSemantics VOLANTE_CG_SEMANTICS = CONSUMER;
    }
}
