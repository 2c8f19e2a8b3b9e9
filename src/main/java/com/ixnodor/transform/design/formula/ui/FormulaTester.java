/*
 * Runs a formula once so its results can be checked. Non-local field references in the formula
 * tree are rewritten into named variables (Replacements), and a "Variables" data format is built
 * with one field per variable. Java source for a class Formula is generated with a static
 * invoke(DataObject) method, compiled with javac into a temp directory and loaded through a fresh
 * URLClassLoader. A modal dialog then lets entered strings be parsed into that data object; the
 * formula runs and the results come back as display strings. The calls must run in order:
 * replaceVariables before prepareDataFormat, and generateClass before compile and loadClass,
 * because generateClass sets the shared designSpace field.
 */
package com.ixnodor.transform.design.formula.ui;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DataTypeException;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.DynamicDataFormat;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ProjectScope;
import com.ixnodor.transform.design.SynthesizedDataFormat;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.GeneratedClass;
import com.ixnodor.transform.design.formula.FormulaContext;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaTypeConstants;
import com.ixnodor.transform.design.formula.FunctionManager;
import com.ixnodor.transform.design.formula.VariableInfo;
import com.ixnodor.transform.design.formula.ast.ArrayAccessNode;
import com.ixnodor.transform.design.formula.ast.ExpressionNode;
import com.ixnodor.transform.design.formula.ast.FieldAccessNode;
import com.ixnodor.transform.design.formula.ast.FormulaAST;
import com.ixnodor.transform.design.formula.ast.FormulaNode;
import com.ixnodor.transform.design.formula.ast.FormulaNodeVisitor;
import com.ixnodor.transform.design.formula.ast.FunctionNode;
import com.ixnodor.transform.design.formula.transform.DataFormatContext;
import com.ixnodor.transform.design.formula.transform.FieldVariableInfo;
import com.ixnodor.transform.design.formula.transform.codegen.DataFormatCGContext;
import com.ixnodor.transform.lang.SystemUtil;
import com.ixnodor.transform.lang.Wrapper;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectMetaInfoImpl;
import com.ixnodor.transform.runtime.FieldMetaInfo;
import com.ixnodor.transform.runtime.FieldMetaInfoImpl;
import com.ixnodor.transform.runtime.FieldNotFoundException;
import com.ixnodor.transform.runtime.FieldParsingException;
import com.ixnodor.transform.runtime.FieldTypeMismatchException;
import com.ixnodor.transform.runtime.GenericDataObject;
import com.ixnodor.transform.runtime.Parsing;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.swing.JVDialog;
import com.ixnodor.transform.util.CalendarFormatter;
import com.ixnodor.transform.util.ExecUtil;
import com.ixnodor.transform.util.HexBinary;
import com.ixnodor.transform.util.HomeUtils;
import com.ixnodor.transform.util.JavaPrettyPrinter;
import com.ixnodor.transform.util.SequencedHashMap;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.io.FileUtil;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;
import com.volante.jar.JavacExecutableCommand;

import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FormulaTester {
  /**
   * Must match the class name printed in generateCode and the Formula.java file name, because
   * loadClass looks the class up by this bare name with no package.
   */
  private static final String FORMULA_CLASSNAME = "Formula";

  protected static Log log = LogFactory.getLog("com.ixnodor.transform.design.formula.ui");
  FunctionManager functionManager;
  /**
   * Owner window of the modal test dialog.
   */
  private Window parent;
  /**
   * Map key skipped by createGenericDataObject, so the formula's result entry is never written
   * into a field of the data object.
   */
  static final String RETURN_VALUE_VAR_NAME = "Return Value";

  static final int DELAY = 900;
  /**
   * Set inside generateClass from the code-generation context; compile and loadClass read it to
   * add the design space's runtime libraries to the classpath, so generateClass must run first.
   */
  DesignSpace designSpace;

  FormulaTester(FunctionManager functionManager, Window parent) {
    this.functionManager = functionManager;
    this.parent = parent;
  }

  /**
   * Drives one test run: rewrite the tree, build the variable format, generate, compile and load
   * the class, then open the dialog that executes it on request.
   */
  void test(String formulaHTMLText, FormulaAST formulaAST, ProjectScope projectScope,
            IDesignElement reference, DataField defaultField)
      throws Exception {
    Replacements replacements = new Replacements();
    // Must precede prepareDataFormat, which makes one field per replacement; it also substitutes
    // nodes in formulaAST, so the generated code reads the variable fields instead of the original
    // references.
    replacements.replaceVariables(formulaAST, defaultField);
    DataFormat df = replacements.prepareDataFormat();

    String fileName = generateClass(formulaAST, projectScope, reference, df);
    // Relies on designSpace having been set by the generateClass call just above.
    compile(fileName, designSpace);
    Class cls = loadClass(fileName, designSpace);
    FormulaExecutor formulaExecutor = new FormulaExecutor(cls, df);
    Object returnType = formulaAST.getStatementListNode().getComputedReturnType();
    getParamValuesFromUser(formulaHTMLText, formulaExecutor, returnType, replacements);
  }

  /**
   * Pairs the compiled Formula class with the variable format so the dialog can run the formula
   * repeatedly with new values.
   */
  class FormulaExecutor {
    private Class formulaClass;
    private DataFormat df;

    FormulaExecutor(Class formulaClass, DataFormat df) {
      this.formulaClass = formulaClass;
      this.df = df;
    }

    /**
     * values maps variable names to entered strings. The strings are parsed into a
     * GenericDataObject and the static invoke is called. Every field's value is then written back
     * into the same map, so output variables show their new values, and the return value comes
     * back as a display value.
     */
    public Object executeFormula(Map values) throws Throwable {
      GenericDataObject obj = createGenericDataObject(df, values);

      if (obj != null)
        try {
          Method meth = formulaClass.getMethod("invoke", new Class[] {DataObject.class});

          // Null receiver because the generated invoke method is static.
          Object returnValue = meth.invoke(null, new Object[] {obj});
          createMapValues(obj, values);
          return toDisplayValue(returnValue);
        }
        catch (InvocationTargetException e) {
          // Rethrows the formula's own exception instead of the reflection wrapper, so the caller
          // sees the real failure.
          throw e.getTargetException();
        }
      return null;
    }
  }

  /**
   * Builds URLs from the same entries compile used; the first is the temp directory, where javac
   * left Formula.class next to its source. Each call makes a new loader, so a recompiled Formula
   * is defined afresh rather than reused from an earlier loader. The parent is this class's own
   * loader, so runtime classes resolve there.
   */
  private Class loadClass(String fileName, DesignSpace ds)
      throws MalformedURLException, ClassNotFoundException {
    String[] classpaths = prepareClassPaths(fileName, ds);
    URL[] urls = new URL[classpaths.length];
    for (int i = 0; i < classpaths.length; i++) {
      String classpath = classpaths[i];
      // File.toURL ends a directory's URL with a slash when the directory exists, which
      // URLClassLoader needs to search it as a directory.
      urls[i] = new File(classpath).toURL();

    }
    URLClassLoader urlClassLoader
        = new URLClassLoader(urls, getClass().getClassLoader());
    //setup the classpath make it available to see all classes for the application classloader instead of the system classloader.
    Class cls = Class.forName(FORMULA_CLASSNAME, true, urlClassLoader);
    return cls;
  }

  /**
   * Parents the format to the project scope, creates the generator and context, and writes the
   * source to temp/formula/Formula.java under the designer user home. It returns the absolute
   * path; each run overwrites the previous file.
   */
  private String generateClass(FormulaAST formulaAST, ProjectScope projectScope, IDesignElement reference,
                               DataFormat df) throws FormulaException, DataTypeException, IOException, CGException, IllegalAccessException, NoSuchMethodException, InvocationTargetException, InstantiationException, ClassNotFoundException {

    // projectScope must also be an IDesignElement, or this cast throws ClassCastException.
    df.setParent((IDesignElement)projectScope);
    FormulaTestCodeGenerator formulaTestCodeGenerator = createFormulaTestCodeGenerator();
    GeneratedClass generatedClass = formulaTestCodeGenerator.createGeneratedClass(null);
    DataFormatCGContext dataFormatCGContext = createFormulaContext(formulaTestCodeGenerator, projectScope, reference, df, generatedClass);
    File tempDir = new File(HomeUtils.getUserHome("designer"), "temp/formula");
    FileUtil.mkdirs(tempDir);
    String fileName = new File(tempDir, "Formula.java").getAbsolutePath();
    FileWriter fw = new FileWriter(fileName);
    try {
      // Captured here so compile and loadClass can build their classpaths from the same design
      // space the code was generated against.
      designSpace = dataFormatCGContext.getDesignSpace();
      generateCode(formulaAST, formulaTestCodeGenerator, generatedClass, dataFormatCGContext, fw);
      fw.flush();
    }
    finally {
      // Closing in finally releases the file even when code generation throws.
      fw.close();
    }
    return fileName;
  }


  /**
   * The context's default field is the format field described as "Default", which
   * prepareDataFormat marks for Set/SetNull targets. If there is none, a null field named "_test"
   * is used. Any exception is printed and null is returned.
   */
  private DataFormatCGContext createFormulaContext(FormulaTestCodeGenerator formulaTestCodeGenerator, ProjectScope projectScope, IDesignElement reference, DataFormat df, GeneratedClass generatedClass) {
    try {
      DataFormatCGContext dataFormatCGContext = formulaTestCodeGenerator.createFormulaContext(reference, df, generatedClass);
      DataField fld = getDefaultField(df);
      if (fld != null)
        dataFormatCGContext.setDefaultField(fld);
      else
        dataFormatCGContext.setDefaultField(null, "_test");
      return dataFormatCGContext;
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Loads the Java generator implementation by name and calls its single-String constructor with
   * the class name "Formula".
   */
  private FormulaTestCodeGenerator createFormulaTestCodeGenerator() throws ClassNotFoundException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
    Class cls = Class.forName("com.ixnodor.transform.design.codegen.java.FormulaTestCodeGeneratorJavaImpl");
    Constructor dsCons = cls.getConstructor(new Class[] {String.class});
    FormulaTestCodeGenerator formulaTestCodeGenerator
        = (FormulaTestCodeGenerator)dsCons.newInstance(new Object[] {"Formula"});
    return formulaTestCodeGenerator;
  }

  /**
   * Linear scan returning the first field whose description is exactly "Default", or null when
   * there is none.
   */
  DataField getDefaultField(DataFormat df) {
    for (int i = 0; i < df.getFieldCount(); i++) {
      DataField fld = df.getField(i);
      if ("Default".equals(fld.getDescription()))
        return fld;
    }
    return null;
  }

  /**
   * One designer type per replacement, in the map's iteration order, which is the same order
   * prepareDataFormat adds fields in, so index i lines up with field i.
   */
  static DesignerType[] getArgumentDesignerTypes(Replacements replacements) throws DataTypeException {
    Collection collection = replacements.getReplacements().values();
    DesignerType[] argTypes = new DesignerType[collection.size()];
    int i = 0;
    for (Iterator it = collection.iterator(); it.hasNext(); ) {
      Replacement replacement = (Replacement)it.next();
      argTypes[i] = toDesignerType(replacement.getReturnType());
      i++;
    }
    return argTypes;
  }

  /**
   * Same walk as getArgumentDesignerTypes, but maps each formula type to a Java class through the
   * context.
   */
  static Class[] getArgumentClasses(Replacements replacements, FormulaContext cxt) throws FormulaException {
    Collection collection = replacements.getReplacements().values();
    Class[] argClasses = new Class[collection.size()];
    int i = 0;
    for (Iterator it = collection.iterator(); it.hasNext(); ) {
      Replacement replacement = (Replacement)it.next();
      argClasses[i] = cxt.toJavaLanguageType(replacement.getReturnType());
      i++;
    }
    return argClasses;
  }

  /**
   * Describes every format field by name and type string, then parses each map entry except
   * "Return Value" into that field. For example, {"Order-Total": "12", "Return Value": "x"} parses
   * "12" using Order-Total's type and ignores the second entry.
   */
  static GenericDataObject createGenericDataObject(DataFormat df, Map values)
      throws FieldNotFoundException, ParseException, FieldTypeMismatchException {
    List fieldInfos = new ArrayList();
    for (int i = 0; i < df.getFieldCount(); i++) {
      DataField fld = df.getField(i);
      fieldInfos.add(new FieldMetaInfoImpl(fld.getName(), fld.getType().toString(), true));
    }
    FieldMetaInfo[] fieldMetaInfos = (FieldMetaInfo[])fieldInfos.toArray(new FieldMetaInfo[fieldInfos.size()]);
    DataObjectMetaInfoImpl dataObjectMetaInfo = new DataObjectMetaInfoImpl("Variables", fieldMetaInfos);
    GenericDataObject genericDataObject = new GenericDataObject(null, dataObjectMetaInfo, null);
    for (Iterator it = values.entrySet().iterator(); it.hasNext(); ) {
      Map.Entry entry = (Map.Entry)it.next();
      String fieldName = (String)entry.getKey();
      if (fieldName.equals(RETURN_VALUE_VAR_NAME))
        continue;
      // Looked up outside the try, so a failure here keeps its own exception instead of becoming
      // the IllegalArgumentException below.
      String fieldType = genericDataObject.getFieldType(fieldName);
      String valueStr = (String)entry.getValue();
      try {
        // A null string gives a null field value; a string that cannot be parsed lands in the
        // catch.
        Object value = toRuntimeObject(valueStr, fieldType, false);
        genericDataObject.setField(fieldName, value);
      }
      catch (Exception e) {
        // Any conversion failure becomes an IllegalArgumentException naming the value, the field
        // and the target type.
        throw new IllegalArgumentException("Value '" + valueStr + "' specified for '" + fieldName +
                                               "' cannot be converted to type '" + fieldType + "'");
      }

    }
    return genericDataObject;
  }

  /**
   * Overwrites the map entry for every field by index, so after a run the map holds the formula's
   * results as display values.
   */
  static void createMapValues(GenericDataObject gobj, Map values)
      throws FieldNotFoundException, ParseException, FieldTypeMismatchException {
    for (int i = 0; i < gobj.getFieldCount(); i++) {
      Object o = gobj.getField(i);
      o = toDisplayValue(o);
      values.put(gobj.getFieldName(i), o);
    }
  }

  /**
   * Calendar becomes a zoned ISO-style string; after that o is a String, so the later branches do
   * not match. byte[] becomes hex, BigDecimal goes through Wrapper.toString, and other values pass
   * through unchanged.
   */
  private static Object toDisplayValue(Object o) {
    if (o instanceof Calendar) {
      Calendar calendar = (Calendar)o;
      o = CalendarFormatter.format("%Y-%M-%DT%h:%m:%s%z", calendar);
    }
    if (o instanceof Date) {
      Date date = (Date)o;
      GregorianCalendar cal = new GregorianCalendar();
      cal.setTime(date);
      // Milliseconds are ignored: a Date at 00:00:00 local time prints date-only, while 00:00:05
      // prints the full date-time form.
      boolean hasTime =
          cal.get(Calendar.MINUTE) > 0 || cal.get(Calendar.SECOND) > 0 ||
              cal.get(Calendar.HOUR_OF_DAY) > 0;
      if (hasTime)
        o = CalendarFormatter.format("%Y-%M-%DT%h:%m:%s", cal);
      else
        o = CalendarFormatter.format("%Y-%M-%D", cal);

    }
    else if (o instanceof byte[]) {
      byte[] bytes = (byte[])o;
      o = HexBinary.fromBinary(bytes);
    }
    else if (o instanceof BigDecimal)
      o = Wrapper.toString((BigDecimal)o);
    return o;
  }

  /**
   * Wraps the generated statements in a class Formula extending Functions. For a non-void formula
   * the context's last code element is the result expression, so with three elements, elements 0
   * and 1 print as statements and element 2 becomes "return (expr);". For void, all three print
   * and there is no return.
   */
  void generateCode(FormulaAST formulaAST, FormulaTestCodeGenerator formulaTestCodeGenerator,
                    GeneratedClass generatedClass, DataFormatCGContext cxt, Writer writer)
      throws FormulaException, DataTypeException, IOException, CGException {
    PrintWriter pw = new PrintWriter(new JavaPrettyPrinter(writer));
    Object returnType = formulaAST.getStatementListNode().getComputedReturnType();
    String languageReturnType = cxt.getLanguageTypeName(returnType);
    String[] code = cxt.generateCode(formulaAST);
    pw.println("import com.ixnodor.transform.runtime.*;");
    pw.println("public class Formula extends Functions {");
    pw.println("public static " + languageReturnType + " invoke(DataObject dobj) throws Exception {");
    boolean isVoid = returnType.equals(FormulaTypeConstants.VOID_TYPE);
    // endIndex excludes the last element only when it is the value to be returned.
    int endIndex = isVoid ? code.length : code.length - 1;
    for (int j = 0; j < endIndex; j++) {
      pw.println(code[j]);
    }
    if (!isVoid)
      pw.println(" return (" + code[code.length - 1] + ");");
    pw.println("}");
    // Helper functions and the generated class's members go after invoke and before the class's
    // closing brace.
    pw.print(formulaTestCodeGenerator.generateFunctions(cxt));
    formulaTestCodeGenerator.write(pw, generatedClass);
    pw.println("}");

    // Flushing pushes the pretty-printed text into the FileWriter before generateClass flushes and
    // closes it.
    pw.flush();
  }

  /**
   * No -d option is given, so javac writes Formula.class beside the source in the temp directory,
   * which is the first classpath entry loadClass uses. Diagnostics go to SystemUtil.out/err, and a
   * non-zero exit becomes a generic exception.
   */
  private static void compile(String fileName, DesignSpace ds) throws Exception {
    JavacExecutableCommand javac = getJavacCommand();
    javac.setVersion("1.6");
    String[] cmdLine = new String[] {"-classpath", prepareClassPathString(fileName, ds), fileName};
    javac.addArgs(cmdLine);
    int exitCode = javac.execute(SystemUtil.out, SystemUtil.err);
    if (exitCode != 0)
      throw new Exception("Formula Compilation errors");
  }

  private static JavacExecutableCommand getJavacCommand() {
    JavacExecutableCommand javac = new JavacExecutableCommand();
    javac.setShowInformativeMessage(false);
    return javac;
  }

  private static String getJavac() throws IOException {
    if (ExecUtil.isWindows()) {
      return new File(HomeUtils.getHome("designer"), "bin/jikes.exe").getCanonicalPath();
    }
    else
      return "javac";
  }

  /**
   * Puts rt.jar from the running java.home first, then the same entries prepareClassPaths gives
   * loadClass, joined by the platform separator with no trailing separator, e.g.
   * "<java.home>/lib/rt.jar:<tempdir>:<home>/lib/runtime/transformrt.jar:..." on Unix.
   */
  private static String prepareClassPathString(String fileName, DesignSpace ds) {
    StringBuffer toRet = new StringBuffer();

    String rtPath = StringUtils.replaceSystemPropertyInString("${java.home}/lib/rt.jar");
    toRet.append(rtPath).append(File.pathSeparator);

    String[] classpaths = prepareClassPaths(fileName, ds);
    for (int i = 0; i < classpaths.length; i++) {
      String classpath = classpaths[i];
      if (i != 0)
        toRet.append(File.pathSeparator);
      toRet.append(classpath);
    }
    return toRet.toString();
  }

  /**
   * The order is the source file's directory, then three jars under the designer home's
   * lib/runtime, then the design space's runtime libraries. Every element of that set must be a
   * String, or toArray into a String[] throws ArrayStoreException.
   */
  private static String[] prepareClassPaths(String fileName, DesignSpace ds) {
    String home = HomeUtils.getHome("designer");
    String lib = home + "/lib/runtime/";
    Set runtimeLibraries = ds.getRuntimeLibraries();
    List libs = new ArrayList();
    libs.add(new File(fileName).getParent());
    libs.add(lib + "transformrt.jar");
    libs.add(lib + "swiftrt.jar");
    libs.add(lib + "generalutils.jar");
    libs.addAll(runtimeLibraries);
    return (String[])libs.toArray(new String[libs.size()]);
  }

  class DummyResolver
      extends DataFormatCGContext.AbstractDataFieldAccessResolver {

    DummyResolver(DataFormat df) {
      super(df, df, null);
    }

    @Override
    public String getFieldAccessName(DataField fld, DataFormatContext.FieldContext fieldContext, DesignSpace ds) {
      return "dobj";
    }
  }

  /**
   * The panel gets the executor so values can be run from the dialog. Cancel is hidden and the
   * approve button is relabelled "Close", leaving a single way to dismiss the dialog.
   */
  private void getParamValuesFromUser(
      String formulaText, FormulaExecutor formulaExecutor,
      Object returnType, Replacements replacements) {
    UserDataPanel userDataPanel =
        new UserDataPanel(formulaText, replacements, returnType, formulaExecutor);

    JVDialog dlg = new JVDialog(parent, "Test Formula", true, userDataPanel);
    // set cancel button to not visible
    dlg.setCancelButtonVisible(false);
    dlg.setApproveButtonText("Close");
    dlg.setHelpId("Formula Tester");
    dlg.showDialog();
  }

  /**
   * Variables found in one formula, keyed by original name. This map's iteration order decides the
   * field order in prepareDataFormat and in the argument arrays.
   */
  static class Replacements {
    final Map replacements = new SequencedHashMap();
    private static final String SET = "Set";

    /**
     * A non-local field access not from a synthesized format is replaced by a variable. Set with
     * one argument or SetNull with none registers the default field as output. A two-argument Set
     * whose first argument is a non-local field with a known DataField registers that field as
     * output.
     */
    void replaceVariables(FormulaAST formulaAST, DataField defaultField) {
      formulaAST.visit(new FormulaNodeVisitor() {
        public boolean visit(FormulaNode node) {

          if (node instanceof FieldAccessNode) {
            FieldAccessNode fieldAccessNode = (FieldAccessNode)node;
            if (!fieldAccessNode.isLocalVariable()) {
              // References into synthesized formats are left untouched, and the visit carries on.
              if (isObjectInitFormat(fieldAccessNode))
                return true;
              replaceNode(fieldAccessNode);
              // After substitution the original node is gone, so false is returned for it instead
              // of true.
              return false;
            }
          }
          else if (node instanceof ArrayAccessNode) {
            ArrayAccessNode arrayAccessNode = (ArrayAccessNode)node;
            ExpressionNode expr = arrayAccessNode.getAccessExpression();
            if (expr instanceof FieldAccessNode) {
              FieldAccessNode fldAccess = (FieldAccessNode)expr;
              if (!fldAccess.isLocalVariable()) {
              }
            }
          }
          else if (node instanceof FunctionNode) {
            FunctionNode functionNode = (FunctionNode)node;
            if (functionNode.isFunction(SET, -1)) {
              // The one-argument form writes the default field, so it becomes an output variable.
              if (functionNode.isFunction(SET, 1)) {
                createDefaultField(defaultField);
              }
              else if (functionNode.isFunction(SET, 2)) {
                ExpressionNode[] args = functionNode.getArguments();
                if (args[0] instanceof FieldAccessNode) {
                  // For a two-argument Set, only a non-local field on the left side is recorded as
                  // an output field.
                  FieldAccessNode lhs = (FieldAccessNode)args[0];
                  if (!lhs.isLocalVariable()) {
                    VariableInfo varInfo = lhs.getVariableInfo();
                    if (varInfo instanceof FieldVariableInfo) {
                      FieldVariableInfo fieldVariableInfo = (FieldVariableInfo)varInfo;
                      DataField outputField = fieldVariableInfo.getField();
                      if (outputField != null)

                        createOutputField(outputField);
                    }
                  }

                }
              }
            }
            else if (functionNode.isFunction("SetNull", 0)) {
              createDefaultField(defaultField);
            }
          }
          return true;
        }
      });

    }

    /**
     * True only when the reference has a FieldVariableInfo with a non-null field whose root
     * format's original format is a SynthesizedDataFormat.
     */
    final boolean isObjectInitFormat(FieldAccessNode fieldAccessNode) {
      VariableInfo variableInfo = fieldAccessNode.getVariableInfo();
      if (variableInfo instanceof FieldVariableInfo) {
        FieldVariableInfo fieldVariableInfo = (FieldVariableInfo)variableInfo;
        DataField field = fieldVariableInfo.getField();
        if (field != null) {
          DataFormat rootFormat = field.getRootFormat();
          rootFormat = rootFormat.getOriginalFormat();
          if (rootFormat instanceof SynthesizedDataFormat)
            return true;
        }
      }
      return false;
    }

    /**
     * Keyed by the default field's qualified name, with the fixed variable name "DefaultField".
     * The first call creates an out-only replacement flagged as default, which later makes
     * prepareDataFormat describe its field as "Default" for getDefaultField. Later calls only set
     * outParam.
     */
    void createDefaultField(DataField defaultField) {
      String qualifiedName = defaultField.getQualifiedName();
      String defaultFieldName = "DefaultField";
      Replacement replacement = (Replacement)replacements.get(qualifiedName);

      if (replacement == null) {
        replacement = new Replacement(qualifiedName, defaultFieldName, defaultField);
        replacement.setDefault(true);
        replacements.put(qualifiedName, replacement);
      }
      else {
        replacement.setOutParam(true);
      }

    }

    /**
     * The variable name is the qualified name with its dots kept, unlike replaceNode, which turns
     * them into '-'. An existing entry only gains outParam; its inParam flag is left as it was.
     */
    void createOutputField(DataField outputField) {
      String qualifiedName = outputField.getQualifiedName();
      String defaultFieldName = qualifiedName;
      Replacement replacement = (Replacement)replacements.get(qualifiedName);
      // Output fields are always out params and never in params.
      if (replacement == null) {
        replacement = new Replacement(qualifiedName, defaultFieldName, outputField);
        replacements.put(qualifiedName, replacement);
      }
      else {
        replacement.setOutParam(true);
      }
    }

    /**
     * If the node's type cannot be converted or is a section type, the parent expression is tried
     * instead, repeating until a usable type is found or the parent is not an expression, in which
     * case nothing is replaced. Otherwise the node is registered and replaced by a field access to
     * its variable name.
     */
    final void replaceNode(ExpressionNode expressionNode) {
      Object returnType = expressionNode.getComputedReturnType();
      DesignerType designerType = null;
      try {
        designerType = toDesignerType(returnType);
      }
      catch (DataTypeException e) {
      }
      if (designerType == null
          || designerType.equals(DataTypeConstants.DESIGNER_SECTION_TYPE)) {
        FormulaNode parent = expressionNode.getParent();
        if (parent instanceof ExpressionNode)
          replaceNode((ExpressionNode)parent);
        return;
      }


      boolean outParam = false;

      if (FunctionNode.isFunctionNode(expressionNode.getParent(), "Set", 2)) {
        // Identity check: the node is an output only when it is the first argument of a
        // two-argument Set, not its value argument.
        outParam = ((FunctionNode)expressionNode.getParent()).getArguments()[0] == expressionNode;
      }
      String name = expressionNode.toString();
      Replacement replacement = (Replacement)replacements.get(name);
      String replacedName;
      if (replacement == null) {
        // "Order.Total" becomes "Order-Total"; a name seen again reuses its earlier replaced name,
        // so every occurrence maps to one variable.
        replacedName = name.replace('.', '-');
        replacement = new Replacement(name, replacedName, expressionNode, outParam);
        replacements.put(name, replacement);
      }
      else {
        replacedName = replacement.getReplacedName();
        // A name both read and assigned ends with both flags true.
        if (outParam)
          replacement.setOutParam(true);
        else
          replacement.setInParam(true);
      }

      // The generated code then reads the variable field rather than the original reference.
      expressionNode.substitute(new FieldAccessNode(replacedName));
    }

    /**
     * One field per replacement, named by its replaced name and typed through toDesignerType so
     * date variants collapse; a type that cannot be converted stops the build with
     * DataTypeException.
     */
    DataFormat prepareDataFormat() throws DataTypeException {
      Collection collection = replacements.values();
      DynamicDataFormat df = new DynamicDataFormat("Variables");
      for (Iterator it = collection.iterator(); it.hasNext(); ) {
        Replacement replacement = (Replacement)it.next();
        String replacedName = replacement.getReplacedName();
        Object formulaType = replacement.getReturnType();
        DesignerType type = toDesignerType(formulaType);
        DataField fld = new DataField(replacedName, type);
        df.addField(fld);
        if (replacement.isDefault())
          fld.setDescription("Default");
      }
      return df;
    }

    /**
     * One "name-returnType" line per replacement, in map order.
     */
    @Override
    public String toString() {

      StringBuffer toRet = new StringBuffer();
      for (Iterator iterator = replacements.values().iterator(); iterator.hasNext(); ) {
        Replacement replacement = (Replacement)iterator.next();
        toRet.append(replacement).append("\n");
      }
      return toRet.toString();
    }

    public Map getReplacements() {
      return replacements;
    }
  }


  /**
   * One formula variable: its original name, its variable name in the generated format, whether it
   * is read (in) or written (out), its formula type, and whether it stands for the default field.
   */
  static class Replacement {
    private String name;
    private String replacedName;
    private boolean outParam;
    private boolean inParam;
    private Object returnType;
    boolean isDefault;

    /**
     * At creation exactly one of in and out is set; a later use in the other role can turn on the
     * second flag.
     */
    public Replacement(String name, String replacedName, ExpressionNode node, boolean outParam) {
      this.name = name;
      this.replacedName = replacedName;
      this.outParam = outParam;
      this.inParam = !outParam;
      this.returnType = node.getComputedReturnType();

    }

    @Override
    public String toString() {
      StringBuffer toRet = new StringBuffer();
      toRet.append(name).append("-").append(returnType);
      return toRet.toString();
    }

    /**
     * For output fields: the formula type comes from the field's designer type, the replacement is
     * always out-only, and it is not default until setDefault is called.
     */
    public Replacement(String name, String replacedName, DataField fld) {
      this.name = name;
      this.replacedName = replacedName;
      this.returnType = DataTypeConstants.toFormulaType(fld.getType());
      this.outParam = true;
      this.inParam = false;
    }

    public boolean isOutParam() {
      return outParam;
    }

    public void setOutParam(boolean outParam) {
      this.outParam = outParam;
    }

    public boolean isInParam() {
      return inParam;
    }

    public void setInParam(boolean inParam) {
      this.inParam = inParam;
    }

    public boolean isDefault() {
      return isDefault;
    }

    public void setDefault(boolean aDefault) {
      isDefault = aDefault;
    }

    public String getName() {
      return name;
    }

    public String getReplacedName() {
      return replacedName;
    }

    public Object getReturnType() {
      return returnType;
    }

  }

  /**
   * ISO date/time variants collapse to the ISO date-time type and simple date/time variants to the
   * plain date-time type, so variable fields and toRuntimeObject only ever see these two date
   * types.
   */
  static DesignerType toDesignerType(Object formulaType) throws DataTypeException {
    DesignerType type = DataTypeConstants.toDesignerType(formulaType);
    if (DataTypeConstants.isISODateOrTimeType(type))
      type = DataTypeConstants.DESIGNER_ISO_DATE_TIME_TYPE;
    else if (DataTypeConstants.isSimpleDateOrTimeType(type))
      type = DataTypeConstants.DESIGNER_DATE_TIME_TYPE;
    return type;
  }

  /**
   * A null string returns null. If the general parse fails, the date-time type tries date-only,
   * then time-only, then full date-time; the ISO date-time type tries ISO date-only, then ISO
   * time-only. For example, a bare date for a date-time field fails the general parse and succeeds
   * in parseDateOnly.
   */
  public static final Object toRuntimeObject(String obj, String type, boolean strict) throws ParseException {
    if (obj == null)
      return null;
    try {
      return Parsing.toRuntimeObject(obj, type);
    }
    catch (TransformException e) {
      if (type.equals(DataTypeConstants.DESIGNER_DATE_TIME_TYPE.getName())) {
        try {
          return Parsing.parseDateOnly(obj);
        }
        catch (FieldParsingException e1) {
          try {
            return Parsing.parseTimeOnly(obj);
          }
          catch (FieldParsingException e2) {
            try {
              return Parsing.parseDateTime(obj);
            }
            catch (FieldParsingException e3) {
              //fall through...
            }
          }

        }
      }
      else if (type.equals(DataTypeConstants.DESIGNER_ISO_DATE_TIME_TYPE.getName())) {
        try {
          return Parsing.parseISODateOnly(obj);
        }
        catch (FieldParsingException e1) {
          try {
            return Parsing.parseISOTimeOnly(obj);
          }
          catch (FieldParsingException e2) {
          }
        }
      }
      else if (type.equals(DataTypeConstants.DESIGNER_DATE_TIME_TYPE.getName())) {
        try {
          return Parsing.parseISODateTime(obj);
        }
        catch (FieldParsingException e1) {
          try {
            return Parsing.parseISOTimeOnly(obj);
          }
          catch (FieldParsingException e2) {
          }
        }
      }
      // When every fallback fails, the original parse error's message is reported with error
      // offset 0.
      throw new ParseException(e.getMessage(), 0);
    }
  }


}
