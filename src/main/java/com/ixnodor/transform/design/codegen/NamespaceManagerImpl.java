/*
 * Collects package namespaces in three PackageInfoList sets: imports, exports and dynamic imports.
 * Each add method drops entries whose namespace is empty or starts with "java.". mark() returns a
 * copy of the current sets and empties this manager. reset() replaces all three sets with another
 * manager's sets, so a mark followed later by a reset with the returned copy restores the earlier
 * contents. The getters return the live lists, so changes made through them alter this manager's
 * own state.
 */
package com.ixnodor.transform.design.codegen;

public class NamespaceManagerImpl implements NamespaceManager {

    private PackageInfoList importNamespaces;
    private PackageInfoList exportNamespaces;
    private PackageInfoList dynamicImportNamespaces;


    public NamespaceManagerImpl() {

        this.importNamespaces = new PackageInfoList();
        this.exportNamespaces = new PackageInfoList();
        this.dynamicImportNamespaces = new PackageInfoList();

    }

    public void addImportNamespace(final PackageInfo namespace) {

        // The emptiness test comes first, so an empty entry is skipped before it reaches the
        // prefix test in isValidNameSpace.
        if (namespace.isEmpty()) {

            return;

        }

        if (!isValidNameSpace(namespace)) {

            return;

        }

        // Goes through PackageInfoList.add, so a second entry for a namespace already present is
        // kept only when it replaces an unversioned one.
        this.importNamespaces.add(namespace);

    }

    public void addDynamicImportNamespace(final PackageInfo namespace) {

        if (namespace.isEmpty()) {

            return;

        }

        if (!isValidNameSpace(namespace)) {

            return;

        }

        this.dynamicImportNamespaces.add(namespace);

    }


    /**
     * Rejects any namespace that begins with "java.". For example, "java.util" fails, while
     * "javax.swing" passes because its fifth character is x, not a dot.
     */
    private boolean isValidNameSpace(final PackageInfo namespace) {
        boolean validNamespace = !namespace.namespace.startsWith("java.");

        return validNamespace;
    }

    public void addExportNamespace(final PackageInfo namespace) {

        if (namespace.isEmpty()) {

            return;

        }

        if (!isValidNameSpace(namespace)) {

            return;

        }

        this.exportNamespaces.add(namespace);

    }

    public PackageInfoList getImportNamespaces() {

        return this.importNamespaces;

    }

    public PackageInfoList getExportNamespaces() {

        return this.exportNamespaces;

    }

    public PackageInfoList getDynamicImportNamespaces() {

        return this.dynamicImportNamespaces;

    }

    /**
     * The copy must be made before clear(), or the returned snapshot would hold empty lists.
     */
    public NamespaceManager mark() {

        NamespaceManagerImpl namespaceManager = createCopy();

        clear();

        return namespaceManager;

    }

    /**
     * Clears first, then refills each set from the given manager through the merging addAll.
     */
    public void reset(final NamespaceManager namespaceManager) {

        clear();

        this.importNamespaces.addAll(namespaceManager.getImportNamespaces());
        this.exportNamespaces.addAll(namespaceManager.getExportNamespaces());
        this.dynamicImportNamespaces.addAll(namespaceManager.getDynamicImportNamespaces());


    }

    private void clear() {

        this.importNamespaces.clear();
        this.exportNamespaces.clear();
        this.dynamicImportNamespaces.clear();
    }

    public NamespaceManagerImpl createCopy() {

        NamespaceManagerImpl namespaceManager = new NamespaceManagerImpl();

        namespaceManager.importNamespaces.addAll(importNamespaces);
        namespaceManager.exportNamespaces.addAll(exportNamespaces);
        namespaceManager.dynamicImportNamespaces.addAll(dynamicImportNamespaces);
        return namespaceManager;

    }


}
