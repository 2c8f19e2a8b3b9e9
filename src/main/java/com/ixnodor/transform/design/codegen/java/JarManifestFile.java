/*
 * Models a JAR META-INF/MANIFEST.MF that is built up in memory and written out by write.
 * Class-path entries, queued manifests to merge and OSGi bundle data accumulate in fields.
 * merge(PackageFile) only queues another manifest, and write folds the queue in via mergeAll
 * before emitting the main attributes, a wrapped Class-Path, the plain properties, the OSGi
 * headers and then one named section per entry of getNamedProperties. Any two instances compare
 * equal and share one hash code, based on the fixed manifest path.
 */
package com.ixnodor.transform.design.codegen.java;

import com.ixnodor.transform.design.codegen.AbstractManifestFile;
import com.ixnodor.transform.design.codegen.NamespaceManager;
import com.ixnodor.transform.design.codegen.PackageInfo;
import com.ixnodor.transform.design.codegen.PackageInfoList;
import com.ixnodor.transform.util.SequencedHashSet;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Represents a MANIFEST file of a JAR archive.
 * 
 */
public class JarManifestFile extends AbstractManifestFile implements PackageFile {
    public JarManifestFile(String title, String version) {
        super(title, version);
    }
    
    /**
     * Returns the held object itself, so changes made through it are written by write.
     */
    public OSGIManifest getOsgiManifest() {
        return osgiManifest;
    }

    /**
     * Adds one or more space separated classpath to this manifest.
     */
    public void addClassPath(String classpath) {
        // StringTokenizer splits on whitespace, so an argument such as a.jar b.jar adds two
        // entries; an entry already in the set is not added twice.
        StringTokenizer stk = new StringTokenizer(classpath);
        while (stk.hasMoreTokens()) {
            this.classpaths.add(stk.nextToken());
        }
        
    }
    
    /**
     * Holds the OSGi bundle headers written by writeOSGIProperties; none of them is written unless
     * symbolicName is set.
     */
    public static class OSGIManifest {
        String bundleName = "2";
        private String symbolicName;
        String bundleVersion;
        String activationPolicy = "lazy";
        String jre;
        PackageInfoList importPackages = new PackageInfoList();
        PackageInfoList dynamicImportPackages = new PackageInfoList();
        PackageInfoList exportPackages = new PackageInfoList();
        
        public void setBundleName(String bundleName) {
            this.bundleName = bundleName;
        }
        
        public String getSymbolicName() {
            return symbolicName;
        }
        
        public void setSymbolicName(String symbolicName) {
            this.symbolicName = symbolicName;
        }
        
        public void setBundleVersion(String bundleVersion) {
            this.bundleVersion = bundleVersion;
        }

        public void addImports(PackageInfoList importNamespaces) {
            this.importPackages.addAll(importNamespaces);
        }
        
        public void addDynamicImports(PackageInfoList importNamespaces) {
            this.dynamicImportPackages.addAll(importNamespaces);
        }
        
        public void addExports(PackageInfoList ns) {
            this.exportPackages.addAll(ns);
        }
        
        /**
         * Only the three package lists are combined; this manifest's bundle name, symbolic name,
         * version, activation policy and jre stay as they are.
         */
        public void merge(OSGIManifest toMerge) {
            importPackages.addAll(toMerge.importPackages);
            dynamicImportPackages.addAll(toMerge.dynamicImportPackages);
            exportPackages.addAll(toMerge.exportPackages);
        }
    }

    private static final boolean osgiSupport = true;
    /**
     * Wrap threshold for the Class-Path value, counted from the start of each continuation
     * segment.
     */
    private static final int MAX_MANIFEST_LINE_LENGTH = 65;
    
    /** Get the path to be used for the JAR entry when putting in a JAR file.
     * @see com.ixnodor.transform.design.codegen.java.PackageFile#getRelativePathName()
     */
    public String getRelativePathName() {
        return "META-INF/MANIFEST.MF";
    }
    
    /**
     * Manifests queued by merge(PackageFile), which stay pending until write calls mergeAll.
     */
    List mergeList = new ArrayList();

    /**
     * Merging is deferred: the manifest is only queued here. Any other PackageFile type is
     * rejected with IllegalArgumentException.
     */
    public void merge(PackageFile file) {
        if(file instanceof JarManifestFile) {
            mergeList.add(file);
        } else {
            throw new IllegalArgumentException("Cannot merge JarManifestFile with "+file);
        }
    }
    
    /**
     * The cast makes each call resolve to merge(JarManifestFile) rather than this queueing
     * overload. Clearing the queue afterwards keeps a later write from merging the same manifests
     * again.
     */
    void mergeAll() {
        for (int i = 0; i < mergeList.size(); i++) {
            JarManifestFile packageFile = (JarManifestFile) mergeList.get(i);
            this.merge(packageFile);
        }
        mergeList.clear();        
    }
    /**
     * Folds the other manifest's base-class data, class-path entries and OSGi package lists into
     * this one.
     */
    public void merge(JarManifestFile toMerge) {
        super.merge(toMerge);
        this.classpaths.addAll(toMerge.classpaths);
        this.osgiManifest.merge(toMerge.osgiManifest);
    }
    /**
     * Class-path entries; as a Set, an entry repeated across addClassPath calls and merges appears
     * once.
     */
    Set classpaths = new SequencedHashSet();
    
    /**
     * Generate the manifest file.
     * 
     * @param fileName The file name to be used for generating the File.
     */
    public void write(String fileName) throws IOException {
        // Pending merges must be applied before anything is written, or their entries would be
        // missing from the output.
        mergeAll();
        FileWriter fw = new FileWriter(fileName);
        try {
            PrintWriter pw = new PrintWriter(fw);
            
            pw.println("Manifest-Version: 1.0");
            pw.println("Created-By: Volante Technologies");
            pw.println("Implementation-Title: "+getTitle());
            pw.println("Implementation-Version: "+getVersion());
            
            // Prepare classpath.
            String classPathEntry = "";
            int lineLength = 0;
            // Entries are joined by spaces, and a continuation line starts when the next entry
            // would push the current segment past 65 characters. For example, with 60 counted and
            // a 10-character entry, 70 > 65 inserts a newline and space and resets the count to 0;
            // the separating space then counts 1, and the entry brings it to 11.
            for(Iterator it = classpaths.iterator(); it.hasNext(); ) {
                String next = (String) it.next();
                // Start a new continuation line, if necessary.
                if((lineLength + next.length()) > MAX_MANIFEST_LINE_LENGTH) {
                    classPathEntry += "\n ";
                    lineLength = 0;
                }
                if(classPathEntry.length() > 0) {
                    classPathEntry += " ";
                    lineLength ++;
                }
                classPathEntry += next;
                lineLength += next.length();
            }
            // With no entries, the Class-Path header is left out entirely.
            if(classPathEntry.length() > 0) {
                StringBuffer classPathBuffer = new StringBuffer();
                classPathBuffer.append("Class-Path: ");
                classPathBuffer.append(classPathEntry);
                pw.println(classPathBuffer);
            }

            {
            Map properties = getProperties();
            for (Iterator iterator = properties.keySet().iterator(); iterator
                    .hasNext();)
              {
                String key = (String) iterator.next();
                String value = (String) properties.get(key);
                writeProperty(pw, key, value);
              }
            }

            // OSGi headers go in the main section, before the blank line that ends it.
            writeOSGIProperties(osgiManifest, pw);

            // The blank line ends the main section; each named section after it starts with Name:
            // and ends with its own blank line, as the JAR manifest format requires.
            pw.println();
            // Process the named properties at the end.
            Map namedProperties = getNamedProperties();
            for (Iterator iterator = namedProperties.keySet().iterator(); iterator.hasNext();)
              {
            	String name = (String) iterator.next();
            	pw.println("Name: " + name);
            	Map values = (Map)namedProperties.get(name);
            	for (Iterator iterator2 = values.keySet().iterator(); iterator2.hasNext();)
                  {
                	String key = (String) iterator2.next();
                	String value = (String) values.get(key);
                	writeProperty(pw, key, value);
                  }
            	pw.println();
              }

            pw.flush();
        } finally {
            // Closing in finally releases the file even when writing throws.
            fw.close();
        }
    }

    private void writeProperty(PrintWriter pw, String key, String value) {
        pw.println(key + ": " + value);
    }

    private void writeOSGIProperties(OSGIManifest osgiManifest, PrintWriter pw) {
        // Without a symbolic name, no OSGi header is written at all.
        if (osgiManifest != null && osgiManifest.getSymbolicName() != null) {
            // make the manifest OSGi aware
            writeProperty(pw, "Volante-Component", "META-INF/tplus-jar.xml");
            writeProperty(pw, "Bundle-ManifestVersion", Integer.toString(2));
            writeProperty(pw, "Bundle-Name", osgiManifest.bundleName);
            writeProperty(pw, "Bundle-SymbolicName", osgiManifest.getSymbolicName());
            writeProperty(pw, "Bundle-Version", osgiManifest.bundleVersion);
            // The execution-environment header is written only when a jre has been set.
            if (osgiManifest.jre != null) {
                writeProperty(pw, "Bundle-RequiredExecutionEnvironment", osgiManifest.jre);
            }
            
            // 1. prepare export
            PackageInfoList exports = osgiManifest.exportPackages;
            // 2. prepare import
            PackageInfoList imports = new PackageInfoList(osgiManifest.importPackages); 
            // 2.1 add standard transform namespaces
            addImportNamespaces(imports, this.standardNS, "5.2.1");
            addImportNamespaces(imports, this.standardUtilNS, "5.2.1");
            // Other standard namespaces, such as javax.naming, are imported with the NO_VERSION
            // marker instead of a fixed version.
            addImportNamespaces(imports, this.standardOthersNS, DesignElementCG.NO_VERSION);
            // 2.2 remove any export from import
            imports.removeAll(exports);
            // Packages the bundle exports or imports dynamically are removed from the static list,
            // so none of them is also listed under Import-Package.
            imports.removeAll(osgiManifest.dynamicImportPackages);
            
            int lineLen = 14;
            String importStr = toSpaceSeparatedList(imports, lineLen);
            String exportStr = toSpaceSeparatedList(exports, lineLen);
            // Each header is omitted when its list is empty.
            if(importStr.length() > 0) {
                writeProperty(pw, "Import-Package", importStr);
            }
            if(exportStr.length() > 0) {
                writeProperty(pw, "Export-Package", exportStr);
            }
            
            // The dynamic list is written as collected, without the filtering applied to imports.
            if (!osgiManifest.dynamicImportPackages.isEmpty()) {
                String dynamicImportStr = toSpaceSeparatedList(osgiManifest.dynamicImportPackages, lineLen);
                writeProperty(pw, "DynamicImport-Package", dynamicImportStr);
            }
        }
    }
    
    /**
     * Each name in the set becomes an import with the given version and the same version
     * semantics; names already present are merged according to PackageInfoList.
     */
    private void addImportNamespaces(PackageInfoList imports, Set standardNS, String version) {
        for (Iterator iterator = standardNS.iterator(); iterator.hasNext();) {
            String name = (String) iterator.next();
            imports.add(new PackageInfo(name, version, NamespaceManager.VersionSemantics.VOLANTE_CG_SEMANTICS));
        }
    }

    /**
     * Joins entries with a comma, a newline and a space, so each package after the first starts on
     * a manifest continuation line; packages a and b give a,\n b.
     */
    private static String toSpaceSeparatedList(PackageInfoList imports, int lineLength) {
        StringBuffer toRet = new StringBuffer();
        for (Iterator iterator = imports.getPackageInfos().iterator();iterator.hasNext();) {
            PackageInfo packageInfo = (PackageInfo)iterator.next();
            if(toRet.length() > 0) {
                toRet.append(",");
                toRet.append("\n ");
                lineLength++;
            }
            String str = packageInfo.toString();
            toRet.append(str);
            lineLength += str.length();
        }
        return toRet.toString();
    }
    
    /**
     * Standard runtime namespaces added to the imports whenever OSGi headers are written, unless
     * the bundle exports them or imports them dynamically.
     */
    Set standardNS = new SequencedHashSet(Arrays.asList(new String[] {
            "com.ixnodor.transform.runtime",
            "com.ixnodor.transform.runtime.formula",
            "com.ixnodor.transform.runtime.handler",
            "com.ixnodor.transform.runtime.xml",
            "com.ixnodor.transform.runtime.collection",
            "com.ixnodor.transform.runtime.log",
            "com.ixnodor.transform.runtime.volante"
    }));
    
    Set standardUtilNS = new SequencedHashSet(Arrays.asList(new String[] {
            "com.ixnodor.transform.lang",
            "com.ixnodor.transform.util",
            "com.ixnodor.transform.util.xml",
            "com.ixnodor.transform.util.log",
            "com.ixnodor.transform.util.sql.connection"
    }));
    
    /**
     * Namespaces imported without a version.
     */
    Set standardOthersNS = new SequencedHashSet(Arrays.asList(new String[] {
            "javax.naming"
    }));

    String fileName;
    
    OSGIManifest osgiManifest = new OSGIManifest();
    
    /**
     * Every instance hashes the same fixed path, which matches equals treating any two manifests
     * as equal.
     */
    public int hashCode() {
        return getRelativePathName().hashCode();
    }
    
    public boolean equals(Object obj) {
        if(obj instanceof JarManifestFile) {
            return true;
        }
        return false;
    }
}
