package com.ixnodor.transform.design.codegen.java;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.codegen.CodeGenerationSettings;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.java.bean.DesignElementBeanCG;
import com.ixnodor.transform.util.ExecUtil;
import com.ixnodor.transform.util.HomeUtils;
import com.ixnodor.transform.util.IConfiguration;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.ISection;
import com.ixnodor.transform.util.SequencedHashSet;
import com.ixnodor.transform.util.StringUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The settings class corresponding to Java.
 * It reads java settings from the properties files and
 * also makes the properties read available.
 */
public class JavaCodeGenerationSettings
  extends CodeGenerationSettings {

  public static final String COMPILER_PROPERTY = "compiler";
  public static final String PACKAGER_PROPERTY = "packager";
  public static final String ADDITIONAL_CLASSPATH_PROPERTY =
    "classpath";
  public static final String COMPILER_OPTIONS = "compileroptions";
  public static final String COMPILER_VERSION = "compilerversion";
  public static final String KEEP_GENERATED_FILES =
    "keepgeneratedfiles";

  public static final String METHOD_BREAK_LIMIT = "methodbreaklimit";
  public static final String METHOD_BREAK_BLOCK = "methodbreakblock";
  /**
   * Defaults used only until readProperties runs. readProperties falls back to 250 for each when
   * its key is absent, so the effective values depend on whether it was called.
   */
  int methodBreakLimit = 125;
  int methodBreakBlock = 125;

  public static final String DEFAULT_COMPILER = "Default";

  /** generated files gets copied to local folder*/
  public static final String USE_LOCAL_FOLDER = "use-local-folder";

  /**
   * If true, generated files are not deleted.
   */
  boolean keepGeneratedFiles = false;

  /** if true, generated files are copied to local folder*/
  boolean useLocalFolder = false;
  String compiler;
  String compilerOptions;
  String packager;
  String globalAdditionalClassPath;

  /**
   * Default compiler version to use.
   */
  public static final String defaultVersion = "1.5";

  /**
   * The version of the compiler to be used. e.g. 1.5.
   */
  String version = defaultVersion;

  public JavaCodeGenerationSettings() {
    compiler = "javac";
    packager = "jar";
    globalAdditionalClassPath = "";
  }

  private IConfiguration config;

  public void readProperties(IConfiguration config) {
    this.config = config;
    ISection sec = config.getSection("JAVA");
    // When the key is absent the compiler becomes DEFAULT_COMPILER, not the "javac" set by the
    // constructor.
    compiler = sec.getKeyValue("compiler", DEFAULT_COMPILER);
    packager = sec.getKeyValue("packager", "jar");
    // The ${...} reference is kept as text here. getCompilerClassPath substitutes properties into
    // it after the separators are fixed.
    globalAdditionalClassPath = sec.getKeyValue("classpath",
        "${java.home}/lib/rt.jar");
    useLocalFolder = sec.getKeyBoolValue(USE_LOCAL_FOLDER, false);
    compilerOptions = sec.getKeyValue("compileroptions", "");
    version = sec.getKeyValue("compilerversion", defaultVersion);
    keepGeneratedFiles =
      sec.getKeyBoolValue("keepgeneratedfiles", false);

    methodBreakLimit = sec.getKeyIntValue(METHOD_BREAK_LIMIT, 250);
    methodBreakBlock = sec.getKeyIntValue(METHOD_BREAK_BLOCK, 250);
  }

  /**
   * Returns the configuration last passed to readProperties.
   * @return IConfiguration
   */
  public IConfiguration getConfig() {
    return config;
  }

  /**
   * Only these keys are written. keepgeneratedfiles and the two method-break keys are read by
   * readProperties but left untouched in the section here.
   */
  public void writeProperties(IConfiguration config) {
  ISection sec = config.getSection("JAVA");
    sec.addKeyValue("compiler", compiler);
    sec.addKeyValue("packager", packager);
    sec.addKeyValue("classpath", globalAdditionalClassPath);
    sec.addKeyValue("compileroptions", compilerOptions);
    sec.addKeyBoolValue(USE_LOCAL_FOLDER, useLocalFolder);

    sec.addKeyValue(COMPILER_VERSION, version);
  }

  /**
   * Sets the compiler which is used to compile generated code.
   * @param s
   */
  public void setCompiler(String s) {
    compiler = s;
  }

  /**
   * Returns the string set as compiler.
   * @return
   */
  public String getCompiler() {
    return compiler;
  }

  /**
   * If true, the generated files are not purged.
   * @return boolean
   */
  @Override
  public boolean shouldKeepGeneratedFiles() {
    return keepGeneratedFiles;
  }

  /**
   * check is generated files should be copied to local folder
   * @return
   */
  public boolean isUseLocalFolder() {
    return useLocalFolder;
  }

  public void setUseLocalFolder(boolean useLocalFolder) {
    this.useLocalFolder = useLocalFolder;
  }

  public void setPackager(String s) {
    packager = s;
  }

  public String getGlobalAdditionalClasspath() {
    return globalAdditionalClassPath;
  }

  public String getGlobalAdditionalClasspathFixed() {
    return fixClasspath(getGlobalAdditionalClasspath());
  }

  public void setGlobalAdditionalClasspath(String s) {
    globalAdditionalClassPath = s;
  }

  public String getCartridgeAdditionalClasspath(Cartridge car) {
    GeneralSettingsOptions cartridgeSettings=
        JavaCGHelper.getJavaCodeGeneratorGeneralSettings(car);
    return cartridgeSettings.getAdditionalClasspath();
  }

  public String getCartridgeAdditionalClasspathFixed(Cartridge car) {
    String cartridgeAdditionalClasspath=getCartridgeAdditionalClasspath(car);
    cartridgeAdditionalClasspath=fixClasspath(cartridgeAdditionalClasspath);
    return cartridgeAdditionalClasspath;
  }


  /**
   * Returns the version of the compiler as a string.
   * e.g. 1.5
   * If no version was configured, this method will return
   * the defaultVersion.
   *
   * @return string representation of version
   */
  public String getVersion() {
    return version;
  }

  /**
   * Sets the version of the compiler.
   * @param v
   */
  public void setVersion(String v) {
    version = v;
  }

  public String getCompilerOptions() {
    return compilerOptions;
  }

  public void setCompilerOptions(String s) {
    compilerOptions = s;
  }

  public String getPackager() {
    return packager;
  }

  /**
   * Returns methodBreakLimit
   * @return int
   */
  public int getMethodBreakLimit() {
    return methodBreakLimit;
  }

  /**
   * Returns methodBreakBlock
   * @return int
   */
  public int getMethodBreakBlock() {
    return methodBreakBlock;
  }

  /**
   * The compiler class path to be used for compiling the
   * given design space
   * @param ds
   * @return String
   */
  public String getCompilerClassPath(JavaDesignSpaceImpl ds) {
    // Builds the path in this order: cartridge classpath, global classpath, build-specific
    // entries, then runtime libraries. Earlier entries take precedence when the JVM resolves a
    // class, so keep this order. Each non-empty part ends with a path separator so the next part
    // can be appended directly. For example, "a.jar" and "b.jar" give "a.jar;b.jar;" on Windows.
    StringBuffer specifiedPath = new StringBuffer();
    //first take the cartridge specific additional classpath

    String additionalClasspath=
        getCartridgeAdditionalClasspathFixed(ds.getCartridge());
    if (additionalClasspath.length() > 0) {
      specifiedPath.append(additionalClasspath);
      if (! additionalClasspath.endsWith(File.pathSeparator)) {
        specifiedPath.append(File.pathSeparatorChar);
      }
    }


    //take additional classpath from designer properties
    String globalAdditionalClasspathFixed=
        getGlobalAdditionalClasspathFixed();
    if (globalAdditionalClasspathFixed.length() > 0) {
      specifiedPath.append(globalAdditionalClasspathFixed);
      if (! globalAdditionalClasspathFixed.endsWith(File.pathSeparator)) {
        specifiedPath.append(File.pathSeparatorChar);
      }
    }

    //convert the properties stored in the additional classpath
    //to actual values
    String classPath =
        StringUtils.replacePropertyInString(
        specifiedPath.toString(),
        JavaCGHelper.prepareCGProperties(ds)
        );

    StringBuffer fullPath = new StringBuffer();
    fullPath.append(classPath);

    // buildClasspath is null outside a build. Every entry must be a String and is followed by a
    // separator.
    if (buildClasspath != null && buildClasspath.size() > 0) {
      for (int i = 0; i < buildClasspath.size(); i++) {
        String s = (String) buildClasspath.get(i);
        fullPath.append(s);
        fullPath.append(File.pathSeparatorChar);
      }
    }

    //Now we have to add the libraries which are on the side of
    //the runtime jar. These are applicable for all versions.
    //so first get the path of the libraries based on the home of the
    //designer
    Set allLibs = new SequencedHashSet(commonRunTimelibraries);
    // EJB runtime jars are added only for bean-enabled design spaces. Since this is a Set, a
    // design space library already listed is not added twice.
    if (DesignElementBeanCG.isBeanEnabled(ds)) {
      allLibs.addAll(ejbRunTimelibraries);
    }
    allLibs.addAll(ds.getRuntimeLibraries());

    fullPath.append(prepareClassPathString(allLibs));
    return fullPath.toString();
  }

  /**
   * Converts the separators in the given classpath to
   * 'File.pathSeparatorChar'
   * @param additionalClasspath
   * @return String
   */
  private String fixClasspath(String additionalClasspath) {
    // On Windows a ':' becomes ';' unless it looks like a drive colon. That means it is followed
    // by '\' or '/' (or ends the string), and it stands at index 1 or right after ';'. For
    // example, "C:\a.jar:lib/b.jar" becomes "C:\a.jar;lib/b.jar". A colon not followed by a slash,
    // as in "C:a.jar", is converted.
    if (ExecUtil.isWindows()) {
      char[] ch = additionalClasspath.toCharArray();
      String tempStr = "";
      for (int i = 0; i < ch.length; i++) {

        if (ch[i] == ':') {
           if ( (i + 1 < ch.length && ch[i + 1] != '\\'
                && ch[i + 1] != '/') ||
               (i - 2 >= 0 && ch[i - 2] != ';')) {

            ch[i] = File.pathSeparatorChar;
          }
        }
        tempStr += ch[i];
      }
      additionalClasspath = tempStr;
    } else {
      // Elsewhere every ';' becomes ':', e.g. "a.jar;b.jar" becomes "a.jar:b.jar".
      additionalClasspath = additionalClasspath.replace(';',
          File.pathSeparatorChar);
    }
    additionalClasspath = IOUtil.fixPath(additionalClasspath);
    return additionalClasspath;
  }

  private static final Set commonRunTimelibraries =
      new SequencedHashSet(Arrays.asList(
          new String[] {
          "transformrt.jar",
          "xml-apis.jar",
          "generalutils.jar",
          "commons-logging.jar",
          "simplert.jar"
          }));
  private static final Set ejbRunTimelibraries =
    new SequencedHashSet(Arrays.asList(
        new String[] {"j2ee.jar", "beanrt.jar"}));

  /**
   * Returns a class path string with the passed library set.
   * <p>
   * The passed set has jar file names.
   * Relative jar names are resolved under the 'lib/runtime' folder.
   * @param allLibs
   * @return String
   */
  public static String prepareClassPathString(Set allLibs) {
    StringBuffer classpath = new StringBuffer();
    // Absolute names are kept and relative ones resolve under <designer home>/lib/runtime.
    // Separators go only between entries, so an empty set yields an empty string.
    String homeDir = HomeUtils.getHome("designer");
    String libDir = new File(new File(homeDir, "lib"), "runtime").
        getPath();
    Iterator it = allLibs.iterator();
    while (it.hasNext()) {
      String lib = (String) it.next();
      if (!new File(lib).isAbsolute()) {
        lib = new File(libDir, lib).getPath();
      }
      if (classpath.length() > 0) {
        classpath.append(File.pathSeparatorChar);
      }
      classpath.append(lib);
    }
    return classpath.toString();

  }

  /** Sets the classpath entries specific to the current build. */
  void setBuildSpecificProperties(List buildClasspath) {
    // The list is held, not copied, until clearBuildSpecificProperties. getCompilerClassPath
    // appends its entries on every call in between.
    this.buildClasspath = buildClasspath;
  }

  /** Clears the classpath entries specific to the current build. */
  void clearBuildSpecificProperties() {
    buildClasspath = null;
  }

  /**
   * If true, debug info is generated.
   * @param ds design space
   * @return whether to generate debug info
   */
  public boolean isGenerateDebugInfo(DesignSpace ds) {
    // Without a cartridge, debug info is off, whereas isGenerateBasicInfo defaults to on.
    Cartridge cartridge=ds.getCartridge();
    if (cartridge!=null) {
      GeneralSettingsOptions cartridgeSettings=
        JavaCGHelper.getJavaCodeGeneratorGeneralSettings(cartridge);
      return cartridgeSettings.isGenerateDebugInfo();
    }
    return false;
  }

  /**
   * If true, basic info is generated.
   * @param ds design space
   * @return whether to generate basic info
   */
  public boolean isGenerateBasicInfo(DesignSpace ds) {
    // Without a cartridge, basic info is generated.
    Cartridge cartridge=ds.getCartridge();
    if (cartridge!=null) {
      GeneralSettingsOptions cartridgeSettings=
        JavaCGHelper.getJavaCodeGeneratorGeneralSettings(cartridge);
      return cartridgeSettings.isGenerateBasicInfo();
    }
    return true;
  }

  List buildClasspath;
}
