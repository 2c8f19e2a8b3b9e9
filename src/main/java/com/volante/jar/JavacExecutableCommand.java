/*
 * Runs javac inside this JVM through the javax.tools API. execute finds a compiler, builds options
 * from the version and debug settings, adds the caller's arguments after them, runs the compiler
 * into in-memory buffers and then copies those buffers to the command's writers. Support for a
 * version is probed by compiling a throwaway class. The results go into a static map that is
 * shared by all instances and guarded by the class lock.
 */
package com.volante.jar;

import com.ixnodor.transform.util.AbstractExecutableCommand;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

/**
 * Compiles Java sources with the compiler inside this JVM rather than an external javac. The
 * arguments are javac's own ("-d dir -classpath cp File.java ..."); setVersion and setDebug add
 * the -source/-target and -g options in front of them. The compiler's messages go to the output
 * and error writers, and execute returns its exit code.
 */
public class JavacExecutableCommand extends AbstractExecutableCommand {

    /**
     * When this is null, only the system compiler is tried.
     */
    private final ClassLoader classLoader;

    private String version;

    private boolean debug;

    public JavacExecutableCommand() {
        this(null);
    }

    /**
     * The loader is searched for a compiler when the running JVM has no system compiler.
     */
    public JavacExecutableCommand(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    /**
     * The Java version, such as "1.6" or "11", that the sources are read as and the classes are
     * written for.
     */
    public void setVersion(String version) {
        this.version = version;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public int execute() {
        PrintWriter out = getOutputWriter();
        PrintWriter err = getErrorWriter();
        // The compiler is looked up on every call; the loader is consulted only when the JVM has
        // no system compiler.
        JavaCompiler compiler = findCompiler();
        if (compiler == null) {
            err.println("No Java compiler is available in this runtime; a JDK is needed to compile.");
            err.flush();
            // A return of -1 reports that nothing was compiled because no compiler was found.
            return -1;
        }

        List options = new ArrayList();
        if (version != null && version.trim().length() > 0) {
            // The "1." prefix is stripped, so "1.6" becomes "6" while "11" passes through
            // unchanged; the stripped form is both the one probed and the one passed to the
            // compiler.
            String release = version.trim().startsWith("1.") ? version.trim().substring(2) : version.trim();
            // An unsupported version does not stop the build: the sources are still compiled at
            // the compiler's default level, and a notice goes to the output writer.
            if (isSupported(compiler, release)) {
                options.add("-source");
                options.add(release);
                options.add("-target");
                options.add(release);
            } else {
                out.println("Java version " + version + " is not supported by this compiler; its default version is used.");
            }
        }
        if (debug) {
            options.add("-g");
        }
        // The generated options come first, and the caller's own arguments follow them on the
        // command line.
        options.addAll(args);
        String[] cmdLine = (String[]) options.toArray(new String[options.size()]);
        if (showInformativeMessage) {
            showCommandLine(cmdLine);
        }

        ByteArrayOutputStream compilerOut = new ByteArrayOutputStream();
        ByteArrayOutputStream compilerErr = new ByteArrayOutputStream();
        // A null input stream lets the compiler use its default. The messages are buffered because
        // run takes OutputStreams rather than the command's PrintWriters, so they appear only
        // after compilation ends.
        int exitCode = compiler.run(null, compilerOut, compilerErr, cmdLine);
        // toString decodes the buffered bytes with the platform default charset.
        out.print(compilerOut.toString());
        out.flush();
        err.print(compilerErr.toString());
        err.flush();
        return exitCode;
    }

    private JavaCompiler findCompiler() {
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        if (compiler == null && classLoader != null) {
            // Only the first JavaCompiler provider the loader yields is used.
            Iterator it = ServiceLoader.load(JavaCompiler.class, classLoader).iterator();
            if (it.hasNext()) {
                compiler = (JavaCompiler) it.next();
            }
        }
        return compiler;
    }

    /**
     * Versions already probed, mapped to whether this compiler accepts them.
     */
    private static final Map supportedVersions = new HashMap();

    /**
     * A compiler may know a version's name and still refuse to compile for it (a newer javac drops
     * old versions), so the version is tried once on a one-line class in a temporary directory.
     */
    private static synchronized boolean isSupported(JavaCompiler compiler, String release) {
        // The cache is keyed by the release string alone, so the first compiler probed for a
        // version decides the answer for every later call in this JVM.
        Boolean known = (Boolean) supportedVersions.get(release);
        if (known != null) {
            return known.booleanValue();
        }
        boolean supported = false;
        File dir = null;
        try {
            // The probe compiles into its own temporary directory, so the Probe.class it writes
            // lands nowhere else.
            dir = Files.createTempDirectory("javac-version").toFile();
            File probe = new File(dir, "Probe.java");
            Files.write(probe.toPath(), "class Probe {}".getBytes("US-ASCII"));
            ByteArrayOutputStream ignored = new ByteArrayOutputStream();
            // Both streams share one discarded buffer, since only the exit code matters; 0 means
            // the probe class compiled.
            supported = compiler.run(null, ignored, ignored, new String[] {"-source", release, "-target", release,
                    "-nowarn", "-d", dir.getAbsolutePath(), probe.getAbsolutePath()}) == 0;
        } catch (IOException e) {
            // Failing to create or write the probe counts as unsupported and is cached like a real
            // refusal.
            supported = false;
        } finally {
            if (dir != null) {
                // The files, Probe.java and Probe.class, are deleted first because File.delete
                // does not remove a non-empty directory.
                File[] files = dir.listFiles();
                for (int i = 0; files != null && i < files.length; i++) {
                    files[i].delete();
                }
                dir.delete();
            }
        }
        supportedVersions.put(release, Boolean.valueOf(supported));
        return supported;
    }
}
