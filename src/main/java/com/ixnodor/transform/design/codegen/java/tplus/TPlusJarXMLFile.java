/*
 * Builds a tplus-jar XML descriptor from an ordered list of elements and writes it to a file, a
 * stream or a writer. Callers add RunTimeElement or WebServiceElement entries, or merge in another
 * instance's list, and then call write. Write prints the XML header and DOCTYPE, wraps each
 * element's prepareTPlusXML fragment in a tplus-jar root tag, and flushes. The element list is the
 * only state, and elements are written in insertion order. Merge appends entries and does not
 * deduplicate them.
 */
package com.ixnodor.transform.design.codegen.java.tplus;

import com.ixnodor.transform.design.codegen.java.PackageFile;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.xml.XMLWriterUtil;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class TPlusJarXMLFile implements PackageFile {
    /**
     * Raw list kept in insertion order; both add methods and merge append to it, and write casts
     * every entry to Element, so only Element instances can be written out.
     */
    List runtimeElements = new ArrayList();

    protected static final String lineSeparator = IOUtil.LINE_SEPARATOR;
    private static final String ALWAYS_POOL_TAG = "always-pool";

    public TPlusJarXMLFile(){
    }

    public String getRelativePathName() {
        return "META-INF/tplus-jar.xml";
    }

    public void addRunTimeElement(RunTimeElement runTimeElement) {
        runtimeElements.add(runTimeElement);
    }

    public void addElement(Element runTimeElement) {
        runtimeElements.add(runTimeElement);
    }

    /**
     * Opens the named file, creating or truncating it, and writes through the stream overload; the
     * stream is closed in finally, a failing close is ignored, and a FileNotFoundException is
     * printed to standard error rather than thrown.
     */
    public void write(String fileName) {
        try {
            FileOutputStream fos = new FileOutputStream(fileName);
            try {
                write(fos);
            } finally {
                try {
                    fos.close();
                } catch (IOException ignore) {
                }
            }
        } catch (FileNotFoundException fnfe) {
            System.err.println("file " + fileName + " not found");
        }
    }

    public void write(FileOutputStream fos) {
        write(new PrintWriter(fos));
    }

    /**
     * Builds the whole body in one buffer before printing it; with an empty list the output is
     * just the header followed by an empty tplus-jar start and end tag pair.
     */
    public void write(PrintWriter pw) {
        printXMLHeader(pw);
        StringBuffer tplusJar = new StringBuffer();
        XMLWriterUtil xmlWriterUtil = new XMLWriterUtil();
        // The same helper instance is passed to every element below, so this setting applies to
        // all tags the elements write.
        xmlWriterUtil.setIncludeXSI(false);
        tplusJar.append(xmlWriterUtil.startTag("tplus-jar"));
        for (int i = 0; i < runtimeElements.size(); i++) {
            Element runTimeElement = (Element) runtimeElements.get(i);
            tplusJar.append(runTimeElement.prepareTPlusXML(xmlWriterUtil).toString());
        }
        tplusJar.append(xmlWriterUtil.endTag("tplus-jar"));
        pw.println(tplusJar);
        pw.flush();
    }

    /**
     * Appends the other file's element references after this one's; the other instance is left
     * unchanged, and duplicates are kept, so merging a file twice writes its elements twice.
     */
    public void merge(TPlusJarXMLFile tplusJar) {
        runtimeElements.addAll(tplusJar.runtimeElements);
    }

    /**
     * Only another TPlusJarXMLFile can be merged; any other PackageFile raises
     * IllegalArgumentException.
     */
    public void merge(PackageFile file) {
        if (file instanceof TPlusJarXMLFile) {
            merge((TPlusJarXMLFile) file);
        } else {
            throw new IllegalArgumentException(
                    "Cannot merge JarManifestFile with " + file);
        }
    }

    /**
     * The hash comes from the fixed relative path, and equals treats any two instances as equal
     * whatever their elements, so a hash-based set keeps at most one TPlusJarXMLFile.
     */
    public int hashCode() {
        return getRelativePathName().hashCode();
    }

    public boolean equals(Object obj) {
        if (obj instanceof TPlusJarXMLFile) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Called first by write so the declaration and DOCTYPE come before the root tag; subclasses
     * may override it to change the header.
     */
    protected void printXMLHeader(PrintWriter pw) {
        pw.println("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        pw.println("<!DOCTYPE tplus-jar PUBLIC \"-//Example Vendor, Inc.//DTD  TPlusBeans 1.0//EN\" \"http://dtds.vendor.example/dtds/tplus-jar.dtd\">");
    }

    /**
     * One child of the root tag; it returns its own XML fragment, built with the writer helper
     * shared across the document.
     */
    public interface Element {
        public StringBuffer prepareTPlusXML(XMLWriterUtil xmlWriterUtil);
    }

    public static class RunTimeElement implements Element {
        String lookupName;
        String fullClassName;
        String interfaceClass;
        boolean alwaysPool;
        String version;
        String namespace;

        /**
         * Delegates with alwaysPool set to false, so no always-pool tag is written.
         */
        public RunTimeElement(String lookupName, String fullClassName,
                              String interfaceClass, String namespace, String version) {
            this(lookupName, fullClassName, interfaceClass, namespace, version, false);
        }

        public RunTimeElement(String lookupName, String fullClassName,
                              String interfaceClass, String namespace, String version, boolean alwaysPool) {
            this.version = version;
            this.namespace = namespace;
            this.alwaysPool = alwaysPool;
            this.lookupName = lookupName;
            this.fullClassName = fullClassName;
            this.interfaceClass = interfaceClass;
        }

        public StringBuffer prepareTPlusXML(XMLWriterUtil xmlWriterUtil) {
            return prepareTPlusXML(xmlWriterUtil, lookupName, fullClassName, interfaceClass, namespace, version, alwaysPool);
        }

        /**
         * Writes name, then namespace and version only when StringUtils.isEmpty is false for them,
         * then Class and Interface, and the always-pool tag only when alwayspool is true. For
         * example, a null namespace and version "1.0" give name, version, Class, Interface. The
         * values come in as parameters rather than being read from fields, so an overriding caller
         * can supply other values.
         */
        protected StringBuffer prepareTPlusXML(XMLWriterUtil xmlWriterUtil, String lookupName, String implClass, String interfaceClass, String namespace, String version, boolean alwayspool) {
            StringBuffer session = new StringBuffer();
            session.append(xmlWriterUtil.startTag("RuntimeElement"));
            session.append(xmlWriterUtil.tagValue("name", lookupName));
            if (!StringUtils.isEmpty(namespace)) {
                session.append(xmlWriterUtil.tagValue("namespace", namespace));
            }
            if (!StringUtils.isEmpty(version)) {
                session.append(xmlWriterUtil.tagValue("version", version));
            }
            session.append(xmlWriterUtil.tagValue("Class", implClass));
            session.append(xmlWriterUtil.tagValue("Interface", interfaceClass));
            if (alwayspool) {
                session.append(xmlWriterUtil.tagValue(ALWAYS_POOL_TAG, alwayspool));
            }
            session.append(xmlWriterUtil.endTag("RuntimeElement"));
            return session;
        }

    }

    public static class WebServiceElement implements TPlusJarXMLFile.Element {
        String fullClassName;
        private String urlPattern;
        String name;

        private static final String WEBSERVICE_TAG = "Webservice";
        private static final String URL_PATTERN_TAG = "url-pattern";

        public WebServiceElement(String name, String fullClassName, String urlPattern) {
            this.name = name;
            this.fullClassName = fullClassName;
            this.urlPattern = urlPattern;
        }

        /**
         * Writes name, Class and url-pattern in that order inside a Webservice tag; unlike
         * RuntimeElement, it skips no tag.
         */
        public StringBuffer prepareTPlusXML(XMLWriterUtil xmlWriterUtil) {
            StringBuffer session = new StringBuffer();
            session.append(xmlWriterUtil.startTag(WEBSERVICE_TAG));
            session.append(xmlWriterUtil.tagValue("name", name));
            session.append(xmlWriterUtil.tagValue("Class", fullClassName));
            session.append(xmlWriterUtil.tagValue(URL_PATTERN_TAG, urlPattern));
            session.append(xmlWriterUtil.endTag(WEBSERVICE_TAG));
            return session;
        }
    }

    /**
     * Sample run: merges two single-entry files and writes tplus-jar2.xml in the working
     * directory, with the RuleName entry before RuleName1; any exception is discarded.
     */
    public static void main(String[] args) {
        TPlusJarXMLFile tplusJar = new TPlusJarXMLFile();
        tplusJar.addRunTimeElement(new RunTimeElement("RuleName", "com.evsano.testbt.xml.testBTDBXMLINInputFormat", "com.ixnodor.transform.runtime.NormalizedObjectMappingFormat", null, null));

        TPlusJarXMLFile tplusJar1 = new TPlusJarXMLFile();
        tplusJar1.addRunTimeElement(new RunTimeElement("RuleName1", "com.evsano.testbt.xml.testBTDBXMLINInputFormat1", "com.ixnodor.transform.runtime.NormalizedObjectMappingFormat1", null, null));

        tplusJar.merge(tplusJar1);

        try {
            tplusJar.write("tplus-jar2.xml");
        } catch (Exception e) {
        }
    }
}
