/*
 * Gathers generated source files and per-package build commands, then compiles the sources and
 * packages the results into jar files. Callers register sources with addGeneratedFile and create
 * builders keyed by package identifier with createPackagingCommand or createProcessingCommand;
 * only then can commands be added under those identifiers. execute() runs javac over the collected
 * Java sources into a "classes" directory under the working directory, then has each distinct jar
 * builder prepare its jar invocation and runs them all. Web-service processors keep their own
 * wsgen/wsimport and javac commands and run only through processFiles.
 */
package com.ixnodor.transform.design.codegen.java;

import com.ixnodor.transform.design.AssemblyInfo;
import com.ixnodor.transform.design.ModuleInfo;
import com.ixnodor.transform.design.codegen.BuildException;
import com.ixnodor.transform.design.codegen.PackagerContext;
import com.ixnodor.transform.design.codegen.java.bean.EJBJarXMLFile;
import com.ixnodor.transform.util.AbstractExecutableCommand;
import com.ixnodor.transform.util.CompoundExecutableCommand;
import com.ixnodor.transform.util.DeleteCommand;
import com.ixnodor.transform.util.ExecUtil;
import com.ixnodor.transform.util.ExecutableCommand;
import com.ixnodor.transform.util.ExternalExecutableCommand;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.MessageListener;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.io.FileUtil;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;
import com.volante.jar.JarExecutableCommand;
import com.volante.jar.JavacExecutableCommand;
import com.volante.jar.WSGenExecutableCommand;
import com.volante.jar.WSImportExecutableCommand;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Holds all build state for one packaging run. The maps and lists below are filled by callers
 * before execute or processFiles, and they are read but never reset by them.
 */
public class JavaPackagerContext extends PackagerContext {
    /**
     * Shared by the nested builders; used for missing-builder errors and for wildcard specs that
     * match nothing.
     */
    public static Log log = LogFactory.getLog("com.ixnodor.transform.design.codegen.java");

    public static final String JARNAME_PROPERTY = "JARNAME";
    public static final String MANIFEST_FILE_PROPERTY = "MANIFEST_FILE";
    MessageListener listener;
    /**
     * Applied to the javac and jar commands created here; the web-service builders override it
     * with true on their own commands.
     */
    static boolean showInformativeMessage = false;
    /**
     * Absolute "classes" folder under the working directory, used as javac's -d target; for
     * example "/w" gives "/w/classes".
     */
    private String objectDirectory;
    /**
     * Java sources in registration order; they become javac's file arguments and are also listed
     * by generateDeleteCommand.
     */
    List generatedJavaFiles = new ArrayList();
    /**
     * Maps a file type to its list of paths; the "java" entry is the very same list object as
     * generatedJavaFiles.
     */
    Map generatedFiles = new HashMap();
    /**
     * Package identifier to JarPackageBuilder; several identifiers can map to one builder when
     * they name the same jar.
     */
    Map packages = new Hashtable();
    /**
     * Package identifier to Processor (web-service builder), run only by processFiles.
     */
    Map processingCommands = new Hashtable();
    private String workingDirectory;
    private JavaCodeGenerationSettings settings;
    private String jarCommand;
    private JavaDesignSpaceImpl jds;
    private String compilerCommand;
    private String compilerVersion;
    private String compilerOptions;

    /**
     * Only stores the tool settings; no command is built until a compile, package or processing
     * step asks for one.
     */
    public JavaPackagerContext(JavaDesignSpaceImpl jds, String compilerCommand, String compilerVersion,
                               String compilerOptions,
                               String jarCommand, String workingDirectory, JavaCodeGenerationSettings settings) {

        this.jds = jds;
        this.compilerCommand = compilerCommand;
        this.compilerOptions = compilerOptions;
        this.compilerVersion = compilerVersion;
        this.jarCommand = jarCommand;
        this.workingDirectory = workingDirectory;
        this.objectDirectory = new File(workingDirectory, "classes").getAbsolutePath();
        this.settings = settings;
    }

    public void setMessageListener(MessageListener listener) {
        this.listener = listener;
    }


    /**
     * Re-putting the list on every call is harmless because it is the same list, and it guarantees
     * the "java" entry exists after the first add.
     */
    public void addGeneratedFile(String generatedFile) {
        generatedJavaFiles.add(generatedFile);
        generatedFiles.put("java", generatedJavaFiles);
    }

    /**
     * Routes "java" through the single-argument overload so such files are compiled; other types
     * only get recorded, each in a lazily created list.
     */
    public void addGeneratedFile(String type, String generatedFile) {
        if (type.equals("java")) {
            addGeneratedFile(generatedFile);
        } else {
            List generatedTypeFiles = (List) generatedFiles.get(type);
            if (generatedTypeFiles == null) {
                generatedTypeFiles = new ArrayList();
                generatedFiles.put(type, generatedTypeFiles);
            }
            generatedTypeFiles.add(generatedFile);
        }
    }

    public Map getGeneratedFiles() {
        return generatedFiles;
    }

    /**
     * The identifier must first have been registered with createProcessingCommand; otherwise the
     * error is logged and IllegalArgumentException is thrown.
     */
    public void addProcessingCommand(String packageIdentifier, ProcessingCommand command) {
        Processor processor = (Processor) processingCommands.get(packageIdentifier);
        if (processor == null) {
            log.error("No package builder for '" + packageIdentifier + "'");
            throw new IllegalArgumentException("No builder by name " + packageIdentifier);
        }
        processor.addProcessingCommand(command);
    }

    /**
     * Keeps an existing processor for the identifier; otherwise builds a WSGenPackageBuilder whose
     * tool command is taken from jarCommand. For example, with classes.dir "/w/classes" and
     * compiler classpath "a.jar", the classpath on Unix becomes "/w/classes:a.jar".
     */
    public void createProcessingCommand(String packageIdentifier, Properties props) {
        Processor packageBuilder = getProcessingBuilder(packageIdentifier);
        if (packageBuilder == null) {
            String classpath = getClasspath();
            // classes.dir is placed ahead of the compiler classpath, with the platform path separator.
            classpath = props.get("classes.dir") + File.pathSeparator + classpath;
            packageBuilder = new JavaPackagerContext.WSGenPackageBuilder(this.jarCommand, this, classpath, props);
            this.processingCommands.put(packageIdentifier, packageBuilder);
        } else {
            this.processingCommands.put(packageIdentifier, packageBuilder);
        }

    }

    /**
     * Returns null when nothing is registered under the name, which is the only case where
     * createProcessingCommand builds a new processor.
     */
    private Processor getProcessingBuilder(String name) {
        Processor command = (Processor) processingCommands.get(name);
        return command;
    }

    /**
     * Builders are shared by jar name: if any registered builder already has this JARNAME, the new
     * identifier is mapped to it, so files added under either identifier end up in one jar.
     */
    public void createPackagingCommand(String packageIdentifier, Properties props) {
        String jarFileName = props.getProperty(JARNAME_PROPERTY);
        JarPackageBuilder packageBuilder = getPackageBuilder(jarFileName);
        if (packageBuilder == null) {
            packageBuilder = new JarPackageBuilder(jarCommand, props, workingDirectory);
            packages.put(packageIdentifier, packageBuilder);
        } else {
            packages.put(packageIdentifier, packageBuilder);
        }
    }

    /**
     * Requires a prior createPackagingCommand for the identifier; otherwise the error is logged
     * and IllegalArgumentException is thrown.
     */
    public void addPackagingCommand(String packageIdentifier, PackagingCommand command) {
        PackageBuilder packageBuilder = (PackageBuilder) packages.get(packageIdentifier);
        if (packageBuilder == null) {
            log.error("No package builder for '" + packageIdentifier + "'");
            throw new IllegalArgumentException("No builder by name " + packageIdentifier);
        }
        packageBuilder.addPackagingCommand(command);
    }


    /**
     * Resolves the builder's folder under the working directory; for example, working directory
     * "/w" and jar "lib/app.jar" give "/w/app".
     */
    public String getPackageWorkingDirectory(String packageIdentifier) {
        JarPackageBuilder packageBuilder = (JarPackageBuilder) packages.get(packageIdentifier);
        if (packageBuilder != null) {
            return new File(workingDirectory, packageBuilder.getRelativeWorkingDirectory()).getPath();
        } else {
            throw new IllegalArgumentException(packageIdentifier + " package identifier not recognized");
        }
    }


    /**
     * Linear scan over all values; a shared builder is seen once per identifier, and the first
     * builder whose jar name equals jarName is returned.
     */
    private JarPackageBuilder getPackageBuilder(String jarName) {
        Iterator it = packages.values().iterator();
        while (it.hasNext()) {

            JarPackageBuilder packageBuilder = (JarPackageBuilder) it.next();
            if (packageBuilder.getJarFileName().equals(jarName)) {
                return packageBuilder;
            }
        }
        return null;
    }

    /**
     * Same lookup and delegation as addProcessingCommand: the command goes to the Processor
     * registered under the identifier, not to a jar builder.
     */
    public void addPackagingCommand(String packageIdentifier, ProcessingCommand command) {
        Processor processor = (Processor) processingCommands.get(packageIdentifier);
        if (processor == null) {
            log.error("No package builder for '" + packageIdentifier + "'");
            throw new IllegalArgumentException("No builder by name " + packageIdentifier);
        }
        processor.addProcessingCommand(command);
    }

    public Map getPackagesMap() {
        return packages;
    }

    /**
     * Compilation runs first so the class files exist before jars are packaged; a javac failure
     * throws and no jar is built.
     */
    public ModuleInfo[] execute() throws BuildException {
        compileGeneratedFiles();
        ModuleInfo[] jars = packageJars();
        return jars;
    }

    /**
     * Does nothing when there are no Java sources. Arguments end up as compiler options, then -d
     * objectDirectory, -classpath and the sources. setMessageListener must have been called first
     * because the listener is used unconditionally.
     */
    void compileGeneratedFiles() throws BuildException {
        boolean errors = false;

        if (generatedJavaFiles.size() > 0) {
            String classPath = getClasspath();

            AbstractExecutableCommand javac = createCompiler(compilerCommand, compilerVersion, compilerOptions, workingDirectory);
            javac.addArg("-d");
            javac.addArg(objectDirectory);
            javac.addArg("-classpath");
            javac.addArg(classPath);
            for (int i = 0; i < generatedJavaFiles.size(); i++) {
                javac.addArg((String) generatedJavaFiles.get(i));
            }
            listener.onMessage("  Compiling generated files");
            int errorCode = javac.execute(listener);
            if (errorCode != 0) {
                errors = true;
            }
        }

        if (errors) {
            throw new BuildException("One or more errors while building (javac) the application");
        }
    }

    /**
     * Expands system-property references in the configured compiler classpath.
     */
    private String getClasspath() {
        return StringUtils.replaceSystemPropertyInString(settings.getCompilerClassPath(jds));
    }

    /**
     * Instance shortcut that uses the stored compiler settings; the web-service builders use it to
     * get their own javac.
     */
    public AbstractExecutableCommand createCompiler() {
        AbstractExecutableCommand javac = createCompiler(compilerCommand, compilerVersion, compilerOptions, workingDirectory);
        return javac;
    }

    /**
     * Options are split with ExecUtil.splitCommandLine and appended before any caller arguments;
     * null or blank options add nothing. The command name is set even for the "Default" in-process
     * compiler.
     */
    public static AbstractExecutableCommand createCompiler(String compilerCommand, String compilerVersion, String compilerOptions,
                                                           String workingDirectory) {
        AbstractExecutableCommand javac = createJavacCommand(compilerCommand, compilerVersion);

        javac.setShowInformativeMessage(showInformativeMessage);
        javac.setInitialDir(workingDirectory);

        javac.setCommand(compilerCommand);
        if (compilerOptions != null && compilerOptions.trim().length() > 0) {
            String options[] = ExecUtil.splitCommandLine(compilerOptions);
            for (int i = 0; i < options.length; i++) {
                String option = options[i];
                javac.addArg(option);
            }
            return javac;
        } else {
            return javac;
        }
    }

    /**
     * "Default", in any case, picks the in-process compiler loaded through this class's loader,
     * with the given version and debug info on; any other value gives an external process command,
     * whose executable is set by createCompiler.
     */
    public static AbstractExecutableCommand createJavacCommand(String compilerCommand, String compilerVersion) {
        if (compilerCommand.equalsIgnoreCase("Default")) {
            JavacExecutableCommand command = new JavacExecutableCommand(JavaPackagerContext.class.getClassLoader());
            command.setVersion(compilerVersion);
            command.setDebug(true);
            return command;
        } else {
            return new ExternalExecutableCommand();
        }
    }

    /**
     * Runs every processor in the Hashtable's iteration order, which is unspecified; the first
     * IOException becomes a BuildException and the remaining processors do not run.
     */
    void processFiles() throws BuildException {
        Iterator iterator = processingCommands.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = (String) entry.getKey();
            Processor processor = (Processor) entry.getValue();

            try {
                processor.executeCommand(listener);
            } catch (IOException e) {
                throw new BuildException("IO error while building Jar file. " + e.getMessage());
            }
        }
    }

    /**
     * Prepares every jar command before running any of them, then runs all of them even after a
     * failure, so one BuildException reports the whole batch. Returns one module entry per
     * distinct builder.
     */
    ModuleInfo[] packageJars() throws BuildException {
        boolean errors = false;
        // Create a list of exec's.
        List execCommands = new ArrayList();
        // The set removes repeats because identifiers that share a jar name map to the same
        // builder; without it the same jar would be built twice.
        Set packageBuilders = new HashSet();
        packageBuilders.addAll(packages.values());
        // Sized by distinct builders, and j fills it in set iteration order.
        ModuleInfo[] jars = new ModuleInfo[packageBuilders.size()];
        int j = 0;

        for (Iterator it = packageBuilders.iterator(); it.hasNext(); ) {
            JarPackageBuilder builder = (JarPackageBuilder) it.next();
            String jarFileName = builder.getJarFileName();
            // Default entry carrying only the jar name; it is replaced below when the builder
            // produced a project info file.
            AssemblyInfo assemblyInfo = new AssemblyInfo(jarFileName, "", "", "");
            jars[j] = assemblyInfo;

            try {
                ExecutableCommand command = builder.prepareCommand();
                execCommands.add(command);
                // The project info file is only known once prepareCommand has run, so it is read
                // afterwards.
                ProjectInfoFile projectInfoFile = builder.getProjectInfoFile();
                if (projectInfoFile != null) {
                    assemblyInfo = projectInfoFile.getAssemblyInfo();
                    assemblyInfo.setName(jarFileName);
                    jars[j] = assemblyInfo;
                }

            } catch (IOException e) {
                throw new BuildException("IO error while building Jar file. " + e.getMessage());
            }

            j++;


        }

        listener.onMessage("  Packaging Jar(s)");
        // Now run it all

        for (int i = 0; i < execCommands.size(); i++) {

            ExecutableCommand command = (ExecutableCommand) execCommands.get(i);
            // A non-zero exit only flags the error, so the remaining jars are still attempted.
            int errorCode = command.execute(listener);
            if (errorCode != 0) {
                errors = true;
            }

        }
        if (errors) {
            throw new BuildException("One or more errors while building the application");
        }
        return jars;
    }

    /**
     * Lists generated Java sources plus every file path registered with each jar builder; a
     * builder shared by several identifiers adds its files once per identifier.
     */
    ExecutableCommand generateDeleteCommand() {
        DeleteCommand deleteCommand = new DeleteCommand();
        for (int i = 0; i < generatedJavaFiles.size(); i++) {
            deleteCommand.addFile((String) generatedJavaFiles.get(i));
        }

        Iterator it = packages.entrySet().iterator();
        while (it.hasNext()) {

            Map.Entry entry = (Map.Entry) it.next();
            JarPackageBuilder builder = (JarPackageBuilder) entry.getValue();
            String[] files = builder.getPackagedFiles();
            deleteCommand.addFiles(files);
        }
        return deleteCommand;
    }

    /**
     * Builds one jar tool invocation. Arguments accumulate in cmd: flags and jar name at
     * construction, then for each packaged file an optional "-C dir" and its path.
     */
    public static class JarPackageBuilder implements PackageBuilder {
        String rootDir;
        String jarFileName;
        ProjectInfoFile projectInfoFile;
        /**
         * Accumulates every argument; nothing ever removes one, so each prepare pass appends more.
         */
        JarExecutableCommand cmd = new JarExecutableCommand();
        /**
         * Keyed by the command itself so equal commands (same root and spec) collapse into one
         * entry.
         */
        Map packagingCommands = new HashMap();
        /**
         * Set by GeneratableJarPackagingCommand when a written EJB descriptor has beans.
         */
        boolean ejb;
        String manifest;

        /**
         * JARNAME and MANIFEST_FILE come from props; the jar command runs from rootDir, so
         * relative file paths resolve there.
         */
        public JarPackageBuilder(String jarCommand, Properties props, String rootDir) {
            this.rootDir = rootDir;
            cmd.setInitialDir(rootDir);
            cmd.setCommand(jarCommand);
            jarFileName = props.getProperty(JARNAME_PROPERTY);
            manifest = props.getProperty(MANIFEST_FILE_PROPERTY);
            createCommand();
        }

        /**
         * With a manifest the arguments are "-cmf manifest jarName"; without one, "-cMf jarName"
         * asks the jar tool not to create a manifest.
         */
        private void createCommand() {
            if (manifest != null) {
                cmd.addArg("-cmf");
                cmd.addArg(manifest);
            } else {
                cmd.addArg("-cMf");
            }
            cmd.addArg(jarFileName);
            cmd.setShowInformativeMessage(showInformativeMessage);
        }

        /**
         * Rejects anything that is not a JarPackagingCommand. The lookup uses equals, so an
         * existing entry has the same root and spec and is merged into rather than duplicated.
         */
        public void addPackagingCommand(PackagingCommand command) {
            // Check to see if one has been added.
            if (!(command instanceof JarPackagingCommand)) {
                throw new IllegalArgumentException("Not a jar command");
            }
            JarPackagingCommand existingCommand = (JarPackagingCommand) packagingCommands.get(command);
            if (existingCommand != null) {
                // Both are the same, lets see if they have the same content and if they do
                // then there is no effect. If not
                // throw an error.
                existingCommand.merge(command);
            } else {
                packagingCommands.put(command, command);
            }

        }

        public String getJarFileName() {
            return jarFileName;
        }

        public ProjectInfoFile getProjectInfoFile() {
            return projectInfoFile;
        }

        /**
         * Drops the last four characters of the file name, so it relies on a four-character
         * extension such as ".jar": "lib/app.jar" gives "app"; a name shorter than four characters
         * makes substring throw.
         */
        public String getRelativeWorkingDirectory() {
            String simpleName = new File(jarFileName).getName();
            return simpleName.substring(0, simpleName.length() - 4);
        }

        /**
         * Manifest commands are prepared first and removed from the map, so the manifest is
         * written before other files and is left out of getPackagedFiles. Since arguments are only
         * appended to cmd, this should run once per builder.
         */
        public ExecutableCommand prepareCommand() throws IOException {


            // Manifest file needs to be processed first.

            Iterator it = packagingCommands.values().iterator();
            while (it.hasNext()) {
                PackagingCommand command = (PackagingCommand) it.next();
                boolean isManifestFile = isManifestFile(command);
                if (isManifestFile) {
                    command.prepareCommand(this);
                    // Remove it from the prepareCommand list
                    it.remove();
                }
            }

            // HashMap order, so the order of file arguments in the jar command is unspecified; the
            // project info file is recorded from whichever command carries one, after it has been
            // written.
            Iterator it2 = packagingCommands.values().iterator();
            while (it2.hasNext()) {
                PackagingCommand command = (PackagingCommand) it2.next();
                if (!isManifestFile(command)) {
                    command.prepareCommand(this);
                }

                if (isProjectFile(command)) {
                    GeneratableJarPackagingCommand generatableJarPackagingCommand = (GeneratableJarPackagingCommand) command;
                    projectInfoFile = (ProjectInfoFile) generatableJarPackagingCommand.packageFile;
                }

            }
            return cmd;
        }

        /**
         * A manifest is recognised only through a generated command whose file is a
         * JarManifestFile.
         */
        private boolean isManifestFile(PackagingCommand command) {
            if (command instanceof GeneratableJarPackagingCommand &&
                    ((GeneratableJarPackagingCommand) command).packageFile instanceof JarManifestFile) {
                return true;
            }
            return false;
        }

        /**
         * Same test as isManifestFile, but for a ProjectInfoFile, whose AssemblyInfo packageJars
         * reports.
         */
        private boolean isProjectFile(PackagingCommand command) {
            if (command instanceof GeneratableJarPackagingCommand &&
                    ((GeneratableJarPackagingCommand) command).packageFile instanceof ProjectInfoFile) {
                return true;
            }
            return false;
        }

        /**
         * Returns rootDir joined with each command's spec, with wildcards left unexpanded;
         * manifest commands are missing once prepareCommand has removed them.
         */
        public String[] getPackagedFiles() {
            ArrayList files = new ArrayList();
            Iterator it = packagingCommands.values().iterator();
            while (it.hasNext()) {
                PackagingCommand command = (PackagingCommand) it.next();
                String file = ((JarPackagingCommand) command).getFile();
                files.add(file);
            }
            return (String[]) files.toArray(new String[files.size()]);
        }

        /**
         * Files under the jar's own root get no -C, so their paths stay relative to the command's
         * initial directory; any other root is emitted before the file that follows.
         */
        void setRootDir(String rootDir) {
            // Switch directory only when it differs from the jar's root.

            if (!this.rootDir.equals(rootDir)) {
                cmd.addArg("-C");
                cmd.addArg(rootDir);
            }
        }

        /**
         * Appends a raw argument; JarPackagingCommand uses it for each matched file path.
         */
        public void addArg(String arg) {
            cmd.addArg(arg);
        }

    }

    /**
     * A packaging command whose file content is generated: it is written to disk during prepare,
     * then added to the jar like any other file.
     */
    public static class GeneratableJarPackagingCommand extends JarPackagingCommand {
        PackageFile packageFile;

        /**
         * The file path is workingDir joined with the package file's relative path, which also
         * drives equals and hashCode.
         */
        public GeneratableJarPackagingCommand(String workingDir, PackageFile packageFile) {
            super(workingDir, packageFile.getRelativePathName());
            this.packageFile = packageFile;
        }

        /**
         * Parent folders are created and the file written before super.prepareCommand, because a
         * wildcard spec is matched by listing files already on disk.
         */
        public void prepareCommand(PackageBuilder builder) throws IOException {
            String fileName = getFile();
            FileUtil.mkdirs(new File(fileName).getParentFile());
            packageFile.write(fileName);
            if (packageFile instanceof EJBJarXMLFile) {
                EJBJarXMLFile ejbJarXMLFile = (EJBJarXMLFile) packageFile;
                if (ejbJarXMLFile.hasBeans()) {
                    JarPackageBuilder jarPackageBuilder = ((JarPackageBuilder) builder);
                    jarPackageBuilder.ejb = true;
                }
            }
            super.prepareCommand(builder);
        }

        /**
         * An equal generated command has its file content merged into this one; a command of
         * another type is ignored, and an unequal one throws.
         */
        public void merge(PackagingCommand command) {
            if (command instanceof GeneratableJarPackagingCommand) {
                if (equals(command)) {
                    packageFile.merge(((GeneratableJarPackagingCommand) command).packageFile);
                } else {
                    throw new IllegalArgumentException("Cannot merge commands " + this + " and " + command);
                }
            }
        }

    }

    /**
     * Runs wsimport over the added classes, then compiles the sources found in the "jaxws" folder
     * of the last added class's package.
     */
    public static class WSImportPackageBuilder implements Processor {
        WSImportExecutableCommand wsImportExecutableCommand = new WSImportExecutableCommand();
        AbstractExecutableCommand javacExecutableCommand;

        CompoundExecutableCommand compoundExecutableCommand = new CompoundExecutableCommand();

        Map packagingCommands = new HashMap();
        private String rootDir;
        private String srcDir;
        String clsName;

        /**
         * wsimport gets -keep -wsdl, sources and resources into src.dir, classes into classes.dir,
         * the classpath and, when location is set, -servicename. javac gets only -classpath and -d
         * here; its sources are added after wsimport has run.
         */
        public WSImportPackageBuilder(String command, JavaPackagerContext javaPackagerContext, String classpath, Properties props) {
            javacExecutableCommand = javaPackagerContext.createCompiler();

            String location = props.getProperty("location");
            this.rootDir = (String) props.get("classes.dir");
            this.srcDir = (String) props.get("src.dir");
            wsImportExecutableCommand.setInitialDir(rootDir);
            wsImportExecutableCommand.setCommand(command);

            wsImportExecutableCommand.addArg("-keep");
            wsImportExecutableCommand.addArg("-wsdl");
            wsImportExecutableCommand.addArg("-s");
            wsImportExecutableCommand.addArg(srcDir);
            wsImportExecutableCommand.addArg("-r");
            wsImportExecutableCommand.addArg(srcDir);
            wsImportExecutableCommand.addArg("-d");
            wsImportExecutableCommand.addArg(rootDir);
            wsImportExecutableCommand.addArg("-classpath");
            wsImportExecutableCommand.addArg(classpath);
            if (location != null) {
                wsImportExecutableCommand.addArg("-servicename");
                wsImportExecutableCommand.addArg(location);
            }
            wsImportExecutableCommand.setShowInformativeMessage(true);
            javacExecutableCommand.setShowInformativeMessage(true);
            compoundExecutableCommand.add(wsImportExecutableCommand);


            javacExecutableCommand.addArg("-classpath");
            javacExecutableCommand.addArg(classpath);
            javacExecutableCommand.addArg("-d");
            javacExecutableCommand.addArg(rootDir);
            compoundExecutableCommand.add(javacExecutableCommand);
        }

        /**
         * Takes the package of the class name and looks in its "jaxws" folder: "com.x.Svc" gives
         * srcDir/com/x/jaxws, and a name without a dot is used whole. With no .java files there,
         * javac is set to null so executeCommand skips it; an IOException is printed and javac
         * keeps its arguments.
         */
        private void addJAXWSJavaFiles(String clsName) {
            try {

                int lastDot = clsName.lastIndexOf('.');
                if (lastDot != -1) {
                    clsName = clsName.substring(0, lastDot);
                }
                String jaxwsDir = new File(new File(srcDir, clsName.replace('.', '/')), "jaxws").getCanonicalPath();

                List allFiles = IOUtil.getAllFiles(jaxwsDir, false, "java");
                if (allFiles.size() == 0) {
                    this.javacExecutableCommand = null;
                    return;
                }

                for (int i = 0; i < allFiles.size(); i++) {
                    String javaFile = (String) allFiles.get(i);
                    javacExecutableCommand.addArg(javaFile);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Only WSGenProcessingCommand is accepted; equal commands are merged rather than stored
         * twice.
         */
        public void addProcessingCommand(ProcessingCommand command) {
            // Check to see if one has been added.
            if (!(command instanceof WSGenProcessingCommand)) {
                throw new IllegalArgumentException("Not a WSGen command");
            }
            WSGenProcessingCommand existingCommand = (WSGenProcessingCommand) packagingCommands.get(command);
            if (existingCommand != null) {
                // Both are the same, lets see if they have the same content and if they do
                // then there is no effect. If not
                // throw an error.
                existingCommand.merge(command);
            } else {
                packagingCommands.put(command, command);
            }
        }

        /**
         * Registers the classes and returns wsimport followed by javac as one compound command.
         */
        public ExecutableCommand prepareCommand() throws IOException {
            prepare();

            return compoundExecutableCommand;
        }

        /**
         * Each registered command expands its spec and calls addClass once per match.
         */
        private void prepare() throws IOException {
            Iterator it = packagingCommands.values().iterator();
            while (it.hasNext()) {
                ProcessingCommand command = (ProcessingCommand) it.next();
                command.prepareCommand(this);
            }
        }


        /**
         * wsimport must run before the jaxws folder is scanned, because that folder is filled by
         * it. Unlike the wsgen variant there is no check for a missing class name, so at least one
         * class must have been added.
         */
        public void executeCommand(MessageListener listener) throws IOException {
            prepare();
            wsImportExecutableCommand.execute(listener);
            addJAXWSJavaFiles(clsName);
            if (javacExecutableCommand != null) {
                javacExecutableCommand.execute(listener);
            }
        }

        /**
         * No-op: the working folder comes from classes.dir in the constructor.
         */
        public void setRootDir(String rootDir) {
        }

        /**
         * Every class becomes a wsimport argument, but only the last one is remembered for the
         * jaxws scan.
         */
        public void addClass(String clsName) {
            this.clsName = clsName;
            wsImportExecutableCommand.addFile(clsName);
        }


    }


    /**
     * Same flow as WSImportPackageBuilder but with wsgen; this is the processor
     * createProcessingCommand creates.
     */
    public static class WSGenPackageBuilder implements Processor {
        WSGenExecutableCommand wsGenExecutableCommand = new WSGenExecutableCommand();
        AbstractExecutableCommand javacExecutableCommand;

        CompoundExecutableCommand compoundExecutableCommand = new CompoundExecutableCommand();

        Map packagingCommands = new HashMap();
        private String rootDir;
        private String srcDir;
        String clsName;

        /**
         * Same arguments as the wsimport variant: -keep -wsdl, -s and -r src.dir, -d classes.dir,
         * the classpath and an optional -servicename; javac gets -classpath and -d.
         */
        public WSGenPackageBuilder(String command, JavaPackagerContext javaPackagerContext, String classpath, Properties props) {
            javacExecutableCommand = javaPackagerContext.createCompiler();

            String location = props.getProperty("location");
            this.rootDir = (String) props.get("classes.dir");
            this.srcDir = (String) props.get("src.dir");
            wsGenExecutableCommand.setInitialDir(rootDir);
            wsGenExecutableCommand.setCommand(command);

            wsGenExecutableCommand.addArg("-keep");
            wsGenExecutableCommand.addArg("-wsdl");
            wsGenExecutableCommand.addArg("-s");
            wsGenExecutableCommand.addArg(srcDir);
            wsGenExecutableCommand.addArg("-r");
            wsGenExecutableCommand.addArg(srcDir);
            wsGenExecutableCommand.addArg("-d");
            wsGenExecutableCommand.addArg(rootDir);
            wsGenExecutableCommand.addArg("-classpath");
            wsGenExecutableCommand.addArg(classpath);
            if (location != null) {
                wsGenExecutableCommand.addArg("-servicename");
                wsGenExecutableCommand.addArg(location);
            }
            wsGenExecutableCommand.setShowInformativeMessage(true);
            javacExecutableCommand.setShowInformativeMessage(true);
            compoundExecutableCommand.add(wsGenExecutableCommand);


            javacExecutableCommand.addArg("-classpath");
            javacExecutableCommand.addArg(classpath);
            javacExecutableCommand.addArg("-d");
            javacExecutableCommand.addArg(rootDir);
            compoundExecutableCommand.add(javacExecutableCommand);
        }

        /**
         * Same derivation as in WSImportPackageBuilder; for example "a.b.Impl" gives
         * srcDir/a/b/jaxws, and an empty folder disables the javac step.
         */
        private void addJAXWSJavaFiles(String clsName) {
            try {

                int lastDot = clsName.lastIndexOf('.');
                if (lastDot != -1) {
                    clsName = clsName.substring(0, lastDot);
                }
                String jaxwsDir = new File(new File(srcDir, clsName.replace('.','/')), "jaxws").getCanonicalPath();

                List allFiles = IOUtil.getAllFiles(jaxwsDir, false, "java");
                if (allFiles.size() == 0) {
                    this.javacExecutableCommand = null;
                    return;
                }

                for (int i = 0; i < allFiles.size(); i++) {
                    String javaFile = (String) allFiles.get(i);
                    javacExecutableCommand.addArg(javaFile);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Accepts only WSGenProcessingCommand; equal commands are merged rather than stored twice.
         */
        public void addProcessingCommand(ProcessingCommand command) {
            // Check to see if one has been added.
            if (!(command instanceof WSGenProcessingCommand)) {
                throw new IllegalArgumentException("Not a WSGen command");
            }
            WSGenProcessingCommand existingCommand = (WSGenProcessingCommand) packagingCommands.get(command);
            if (existingCommand != null) {
                // Both are the same, lets see if they have the same content and if they do
                // then there is no effect. If not
                // throw an error.
                existingCommand.merge(command);
            } else {
                packagingCommands.put(command, command);
            }
        }

        /**
         * Registers the classes and returns wsgen followed by javac as one compound command.
         */
        public ExecutableCommand prepareCommand() throws IOException {
            prepare();

            return compoundExecutableCommand;
        }

        /**
         * Expands every registered command into addClass calls on this builder.
         */
        private void prepare() throws IOException {
            Iterator it = packagingCommands.values().iterator();
            while (it.hasNext()) {
                ProcessingCommand command = (ProcessingCommand) it.next();
                command.prepareCommand(this);
            }
        }


        /**
         * Returns right after wsgen when no class was added, so neither the jaxws scan nor javac
         * runs.
         */
        public void executeCommand(MessageListener listener) throws IOException {
            prepare();
            wsGenExecutableCommand.execute(listener);
            if (clsName == null) {
                return;
            }
            addJAXWSJavaFiles(clsName);
            if (javacExecutableCommand != null) {
                javacExecutableCommand.execute(listener);
            }
        }

        /**
         * No-op: the working folder comes from classes.dir in the constructor.
         */
        public void setRootDir(String rootDir) {
        }

        /**
         * Each class becomes a wsgen file argument; only the last one decides which jaxws folder
         * is compiled.
         */
        public void addClass(String clsName) {
            this.clsName = clsName;
            wsGenExecutableCommand.addFile(clsName);
        }


    }

    /**
     * Names a file or wildcard spec under rootDir for a web-service builder. It does not override
     * equals or hashCode, so the builders' maps keep every instance separately.
     */
    public static class WSGenProcessingCommand implements ProcessingCommand {
        String rootDir;
        String fileSpec;

        public WSGenProcessingCommand(String rootDir, String fileSpec) {
            this.rootDir = rootDir;
            this.fileSpec = fileSpec;
        }

        /**
         * The cast means only a WSGenPackageBuilder can prepare it. Each match, a relative path or
         * the literal spec, is passed to addClass.
         */
        public void prepareCommand(Processor builder) throws IOException {
            WSGenPackageBuilder wsGenPackageBuilder = (WSGenPackageBuilder) builder;
            String matchingFiles[] = getMatchingFiles(rootDir, fileSpec);
            for (int i = 0; i < matchingFiles.length; i++) {
                wsGenPackageBuilder.setRootDir(rootDir);
                wsGenPackageBuilder.addClass(matchingFiles[i]);
            }
        }

        /**
         * Merging has no effect; both commands' files are expanded at prepare time.
         */
        public void merge(ProcessingCommand command) {

        }


    }

    static String[] getMatchingFiles(String rootDir, String fileSpec) {
        if (fileSpec.indexOf('*') != -1) {
            // We may have a wildcard char. If we do then process it.
            String spec = new File(fileSpec).getName();
            File file = new File(rootDir, fileSpec);
            File dir = file.getParentFile();
            // Splits the last path segment at its first '*' into a prefix and a suffix for the
            // name test.
            class WildCardFilter implements FilenameFilter {
                String spec;

                WildCardFilter(String spec) {
                    this.spec = spec;
                }

                public boolean accept(File dir, String name) {
                    int starIndex = spec.indexOf('*');
                    String first = spec.substring(0, starIndex);
                    String last = spec.substring(starIndex + 1);
                    // Accepts a name that starts with the prefix and contains the suffix at or
                    // after the prefix length; the suffix need not end the name, so "*.jar" also
                    // accepts "a.jar.bak".
                    if (!((name.indexOf(first) != 0) || (name.indexOf(last) < first.length()))) return true;
                    return false;
                }
            }
            // listFiles returns null when the folder is missing or unreadable, which falls through
            // to an empty result.
            File[] files = dir.listFiles(new WildCardFilter(spec));
            String[] toAddList = new String[0];
            if (files != null) {
                // Null when the spec has no parent folder, in which case new File(null, name)
                // gives just the name.
                File relDir = new File(fileSpec).getParentFile();
                toAddList = new String[files.length];
                for (int i = 0; i < files.length; i++) {
                    File toAdd = files[i];
                    toAddList[i] = new File(relDir, toAdd.getName()).getPath();
                }
                return toAddList;
            } else {
                log.debug("No Wild match for " + fileSpec);
                return toAddList;
            }
        } else {
            // No wildcard: the spec itself is the only match.
            String[] toAddList = {fileSpec};
            return toAddList;
        }
    }


    /**
     * A file or wildcard spec under a root folder; its rootDir and fileSpec define equality, which
     * JarPackageBuilder uses to merge duplicate registrations.
     */
    public static class JarPackagingCommand implements PackagingCommand {
        String rootDir;
        String fileSpec;

        /**
         * Stores the absolute path, while the String constructor stores the root as given, so
         * "classes" and "/w/classes" count as different commands.
         */
        public JarPackagingCommand(File rootDir, String fileSpec) {
            this.rootDir = rootDir.getAbsolutePath();
            this.fileSpec = fileSpec;
        }

        public JarPackagingCommand(String rootDir, String fileSpec) {
            this.rootDir = rootDir;
            this.fileSpec = fileSpec;
        }

        /**
         * Expands the spec and adds each match: with jar root "/w" and rootDir "/w/gen",
         * "lib/a.jar" becomes "-C /w/gen lib/a.jar".
         */
        public void prepareCommand(PackageBuilder builder) throws IOException {
            JarPackageBuilder jarBuilder = (JarPackageBuilder) builder;
            String matchingFiles[] = getMatchingFiles(rootDir, fileSpec);
            for (int i = 0; i < matchingFiles.length; i++) {
                jarBuilder.setRootDir(rootDir);
                jarBuilder.addArg(matchingFiles[i]);
            }
        }

        /**
         * Equal commands merge with no effect, unequal ones throw, and other command types are
         * ignored.
         */
        public void merge(PackagingCommand command) {
            if (command instanceof JarPackagingCommand) {
                if (equals(command)) {
                    // Nothing has to change no harm no foul.
                } else {
                    throw new IllegalArgumentException("Cannot merge commands " + this + " and " + command);
                }
            }
        }

        public String toString() {
            return getFile();
        }

        /**
         * Joins rootDir and fileSpec without expanding wildcards; it is also used for delete lists
         * and toString.
         */
        public String getFile() {
            return new File(rootDir, fileSpec).getPath();
        }

        /**
         * Uses the same two fields as equals, so equal commands hash alike in the builders' maps.
         */
        public int hashCode() {
            return rootDir.hashCode() + 31 * fileSpec.hashCode();
        }

        /**
         * Subclasses inherit this, so a generated command and a plain one with the same root and
         * spec are equal.
         */
        public boolean equals(Object obj) {
            if (obj instanceof JarPackagingCommand) {
                JarPackagingCommand cmd = (JarPackagingCommand) obj;
                if (cmd.rootDir.equals(rootDir) && cmd.fileSpec.equals(fileSpec)) {
                    return true;
                }
            }
            return false;
        }
    }
}
