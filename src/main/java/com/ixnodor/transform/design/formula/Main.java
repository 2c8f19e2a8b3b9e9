/*
 * Command-line driver: writes Formula.java holding a main method with one block per argument
 * formula, compiles it with javac, then loads the Formula class and runs its main. Each argument
 * is parsed, turned into code through a HashtableContext, and its final value is printed when the
 * generated program runs. An argument starting with "@" names a file that holds the formula text.
 */
package com.ixnodor.transform.design.formula;

import com.ixnodor.transform.design.formula.ast.StatementListNode;
import com.ixnodor.transform.design.formula.parser.FormulaParser;
import com.ixnodor.transform.lang.SystemUtil;
import com.ixnodor.transform.util.HomeUtils;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.JavaPrettyPrinter;
import com.ixnodor.transform.util.RunProcess;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Test driver: parses formulas, generates Java code for them, compiles and runs it.
 */
public class Main
{
    public static void main(String[] args) throws Exception
    {
        HashtableContext    cxt = new HashtableContext();

        String  fileName = "Formula.java";

        PrintWriter pw = new PrintWriter(new JavaPrettyPrinter(new FileWriter(fileName)));
        pw.println("public class Formula {");
        pw.println("public static void main(String[] args) {");

        for (int i = 0; i < args.length; i++) {
            String  formulaStr = args[i];
            // "@expr.txt" reads the formula from the file expr.txt; any other argument is used as
            // the formula itself.
            if (formulaStr.startsWith("@"))
                formulaStr = IOUtil.readFileAsString(formulaStr.substring(1));
            StatementListNode   node = FormulaParser.parseString(formulaStr).getStatementListNode();
            // Each formula gets its own braces, so variables declared by one block do not clash
            // with those of the next.
            pw.println("{");
            generateBody(node, cxt, pw);
            pw.println("}");

        }
        pw.println("}");
        pw.println("}");

        pw.close();

        compile(fileName);

        execute();
    }

    /**
     * Wraps a single formula in the same class skeleton without writing a file, compiling or
     * running it.
     */
    public static void generateCode(StatementListNode node, FormulaContext cxt, PrintWriter pw) throws FormulaException
    {
        pw.println("public class Formula {");
        pw.println("public static void main(String[] args) {");
        generateBody(node, cxt, pw);
        pw.println("}");
        pw.println("}");
    }

    private static void generateBody(StatementListNode node, FormulaContext cxt, PrintWriter pw) throws FormulaException
    {
        System.out.println("Expression = " + node);
        System.out.println("Type       = " + node.getReturnType(cxt));

        // The last element is the value expression and the earlier ones are statements that must
        // come before it; an empty array would make the code[code.length-1] index fail.
        String[]    code = node.generateCode(cxt);

        System.out.println("Code       = " + code[code.length-1]);

        for (int j = 0; j < code.length - 1; j++) {
            pw.println(code[j]);
        }
        // The value expression is emitted inside println, so the run prints the formula's result.
        pw.println("System.out.println(" + code[code.length - 1] + ");");
    }

    private static void compile(String fileName) throws Exception
    {
        // Classpath is "." plus the runtime jars, quoted as one argument; Formula.java is compiled
        // in the current directory.
        String  cmdLine = "javac -classpath \".";
        cmdLine += File.pathSeparator;
        cmdLine += prepareClassPathString();
        cmdLine += "\" " + fileName;

        RunProcess  rp = new RunProcess(cmdLine, SystemUtil.out, SystemUtil.err, null);
        rp.run();

        // A non-zero javac exit code stops the run before anything is executed.
        if (rp.getExitCode() != 0) {
            throw new Exception("Compilation errors");
        }
    }

    private static String prepareClassPathString()
    {
        String  home = HomeUtils.getHome("designer");

        String  lib = home + "/lib/runtime/";
        lib += "transformrt.jar";
        lib += File.pathSeparator;
        lib += home + "/lib/runtime/" ;
        lib += "swiftrt.jar";

        return lib;
    }

    private static void execute() throws ClassNotFoundException, NoSuchMethodException,
        IllegalAccessException, InvocationTargetException
    {
        System.out.println("Executing ..");
        // Loads Formula through Main's class loader without initialising it; initialisation
        // happens on the invoke call below.
        Class   mainCls = Class.forName("Formula", false, Main.class.getClassLoader());
        Method  mainMeth = mainCls.getMethod("main", new Class[] {String[].class});
        mainMeth.invoke(null, new Object[] {new String[0]});
    }

}
