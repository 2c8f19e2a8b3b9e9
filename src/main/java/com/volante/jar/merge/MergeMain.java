/*
 * Reads every input jar into memory, sorting each entry into manifest, descriptor, signature,
 * service file or ordinary entry, and then writes one jar from what was collected. run parses the
 * arguments and reports the outcome, while merge does the work in two passes, collecting first and
 * writing second. The merged manifest has to be complete before the JarOutputStream is opened,
 * because that constructor writes it as the first entry. The whole merged content stays in memory
 * until it is written.
 */
package com.volante.jar.merge;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

/**
 * Merges several jars into one. The arguments are "-o output.jar", optionally "-appName name" and
 * "-appVersion version", then the input jars in order. An entry found in several jars is taken
 * from the first; the manifests are merged, the META-INF/tplus-jar.xml descriptors are merged
 * element by element, service files are joined line by line, and signature files are left out,
 * since they no longer match the merged jar.
 */
public class MergeMain {

    private static final String MANIFEST = JarFile.MANIFEST_NAME;
    private static final String TPLUS_JAR_XML = "META-INF/tplus-jar.xml";
    private static final String[] TPLUS_JAR_ELEMENTS = {"tplus-jar/RuntimeElement", "tplus-jar/Webservice"};
    private static final String SERVICES = "META-INF/services/";

    private final PrintWriter out;
    private final PrintWriter err;

    public MergeMain() {
        this(new PrintWriter(System.out, true), new PrintWriter(System.err, true));
    }

    /**
     * Reports go to the given writers instead of the standard streams.
     */
    public MergeMain(PrintWriter out, PrintWriter err) {
        this.out = out;
        this.err = err;
    }

    /**
     * Returns false, after reporting why, when the arguments are wrong or an input cannot be read
     * or the output written.
     */
    public boolean run(String[] args) {
        String outputJar = null;
        String appName = null;
        String appVersion = null;
        List inputs = new ArrayList();
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            // An option given as the last argument, with no value after it, falls to the next
            // branch and is reported as unknown; a repeated option keeps its last value.
            if ((arg.equals("-o") || arg.equals("-appName") || arg.equals("-appVersion")) && i + 1 < args.length) {
                String value = args[++i];
                if (arg.equals("-o")) {
                    outputJar = value;
                } else if (arg.equals("-appName")) {
                    appName = value;
                } else {
                    appVersion = value;
                }
            } else if (arg.startsWith("-")) {
                err.println("Unknown option " + arg);
                err.println("Usage: MergeMain -o <output jar> [-appName <name>] [-appVersion <version>] <input jar>...");
                return false;
            } else {
                // The inputs may be empty, in which case the output holds only a manifest carrying
                // Manifest-Version.
                inputs.add(arg);
            }
        }
        if (outputJar == null) {
            err.println("Usage: MergeMain -o <output jar> [-appName <name>] [-appVersion <version>] <input jar>...");
            return false;
        }
        try {
            merge(outputJar, appName, appVersion, inputs);
            out.println("Merged " + inputs.size() + " jar(s) into " + outputJar);
            return true;
        } catch (Exception e) {
            err.println("Error merging jars into " + outputJar + ": " + e.getMessage());
            // Any failure, including an unreadable input before writing has begun, deletes
            // whatever file is at the output path.
            new File(outputJar).delete();
            return false;
        } finally {
            out.flush();
            err.flush();
        }
    }

    private void merge(String outputJar, String appName, String appVersion, List inputs) throws Exception {
        MergeManifest mergeManifest = new MergeManifest();
        MergeXML mergeXML = null;
        // LinkedHashMap keeps names in first-seen order for writing; each value is the entry's
        // bytes, or null for a directory.
        Map entries = new LinkedHashMap();
        Map services = new LinkedHashMap();
        List inputNames = new ArrayList();

        for (int i = 0; i < inputs.size(); i++) {
            File inputFile = new File((String) inputs.get(i));
            inputNames.add(inputFile.getName());
            JarFile jar = new JarFile(inputFile);
            try {
                for (Enumeration en = jar.entries(); en.hasMoreElements();) {
                    JarEntry entry = (JarEntry) en.nextElement();
                    String name = entry.getName();
                    // The manifest is matched ignoring case and is never kept as an ordinary
                    // entry, since the merged manifest is written by the JarOutputStream
                    // constructor instead.
                    if (name.equalsIgnoreCase(MANIFEST)) {
                        mergeManifest.addManifest(jar.getInputStream(entry));
                    } else if (name.equals(TPLUS_JAR_XML)) {
                        if (mergeXML == null) {
                            mergeXML = new MergeXML();
                        }
                        mergeXML.merge(jar.getInputStream(entry), TPLUS_JAR_ELEMENTS);
                    } else if (isSignature(name)) {
                        // continue keeps a signature file out of entries, so it is never written.
                        continue;
                    } else if (name.startsWith(SERVICES) && !entry.isDirectory()) {
                        StringBuffer lines = (StringBuffer) services.get(name);
                        if (lines == null) {
                            lines = new StringBuffer();
                            services.put(name, lines);
                        }
                        // Service files are decoded as UTF-8 and joined in input order, with lines
                        // already present dropped.
                        appendNewLines(lines, new String(readAll(jar.getInputStream(entry)), "UTF-8"));
                    } else if (!entries.containsKey(name)) {
                        entries.put(name, entry.isDirectory() ? null : readAll(jar.getInputStream(entry)));
                    }
                }
            } finally {
                jar.close();
            }
        }

        // The inputs are inside the merged jar now, so they leave its Class-Path.
        String classPath = mergeManifest.getMergedManifest().getMainAttributes().getValue(Attributes.Name.CLASS_PATH);
        // Class-Path "lib/a.jar lib/b.jar ext/c.jar" with inputs a.jar and b.jar leaves
        // "ext/c.jar". Matching compares file names only, so a same-named jar in any directory is
        // dropped.
        if (classPath != null) {
            StringBuffer kept = new StringBuffer();
            for (StringTokenizer tokens = new StringTokenizer(classPath); tokens.hasMoreTokens();) {
                String path = tokens.nextToken();
                if (!inputNames.contains(new File(path).getName())) {
                    kept.append(kept.length() > 0 ? " " : "").append(path);
                }
            }
            // An empty remainder removes Class-Path altogether rather than writing an empty value.
            mergeManifest.setMainAttribute(Attributes.Name.CLASS_PATH.toString(), kept.length() > 0 ? kept.toString() : null);
        }
        if (appName != null) {
            mergeManifest.setMainAttribute(Attributes.Name.IMPLEMENTATION_TITLE.toString(), appName);
        }
        if (appVersion != null) {
            mergeManifest.setMainAttribute(Attributes.Name.IMPLEMENTATION_VERSION.toString(), appVersion);
        }
        // Called after all attribute edits, so a manifest that gave no Manifest-Version gets one
        // before it is written.
        mergeManifest.finish();
        if (mergeXML != null) {
            // The descriptor and the service files were never put into entries during collection,
            // so they are added here, after the ordinary entries.
            entries.put(TPLUS_JAR_XML, mergeXML.writeAsXML().getBytes("UTF-8"));
        }
        for (Iterator it = services.entrySet().iterator(); it.hasNext();) {
            Map.Entry service = (Map.Entry) it.next();
            entries.put(service.getKey(), service.getValue().toString().getBytes("UTF-8"));
        }

        File output = new File(outputJar);
        // getParentFile is null for a bare file name, which is written to the current directory.
        if (output.getParentFile() != null) {
            output.getParentFile().mkdirs();
        }
        Manifest manifest = mergeManifest.getMergedManifest();
        JarOutputStream jos = new JarOutputStream(new FileOutputStream(output), manifest);
        try {
            for (Iterator it = entries.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                String name = (String) entry.getKey();
                // A META-INF/ directory entry taken from the inputs is not written.
                if (name.equalsIgnoreCase("META-INF/")) {
                    continue;
                }
                // A new JarEntry is made for each name, so only the name carries over from the
                // input entry.
                jos.putNextEntry(new JarEntry(name));
                byte[] data = (byte[]) entry.getValue();
                if (data != null) {
                    jos.write(data);
                }
                jos.closeEntry();
            }
        } finally {
            jos.close();
        }
    }

    private static boolean isSignature(String name) {
        String upper = name.toUpperCase();
        // Only files directly inside META-INF/ count. Index 9 is just past "META-INF/", so a slash
        // at or after it means a subdirectory: META-INF/A.SF matches but META-INF/x/A.SF does not.
        return upper.startsWith("META-INF/") && upper.indexOf('/', 9) < 0
                && (upper.endsWith(".SF") || upper.endsWith(".RSA") || upper.endsWith(".DSA") || upper.endsWith(".EC"));
    }

    private static void appendNewLines(StringBuffer lines, String text) {
        for (StringTokenizer tokens = new StringTokenizer(text, "\r\n"); tokens.hasMoreTokens();) {
            String line = tokens.nextToken();
            // Wrapping both the line and the buffer in newlines matches whole lines only, so "a.B"
            // does not block "a.BC". Lines are stored untrimmed, so two lines that differ only in
            // spacing are both kept.
            if (line.trim().length() > 0 && ("\n" + lines).indexOf("\n" + line + "\n") < 0) {
                lines.append(line).append('\n');
            }
        }
    }

    private static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = is.read(buf)) > 0) {
            bytes.write(buf, 0, n);
        }
        // The stream is closed here, so every call needs its own stream.
        is.close();
        return bytes.toByteArray();
    }
}
