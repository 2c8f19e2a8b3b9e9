package com.ixnodor.transform.design.formula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ixnodor.transform.design.formula.ast.FormulaNode;
import com.ixnodor.transform.design.formula.ast.FormulaNodeVisitor;
import com.ixnodor.transform.design.formula.ast.FunctionNode;
import com.ixnodor.transform.design.formula.ast.ReturnStatementNode;
import com.ixnodor.transform.design.formula.ast.StatementListNode;
import com.ixnodor.transform.design.formula.parser.FormulaParser;

/**
 * The formula driver's check (Main.generateCode starts with it): a formula is parsed and its type
 * worked out through the operator functions that the designer reads from its config/formula folder.
 */
public class FormulaCheckTest {

    @BeforeClass
    public static void useDesignerConfig() throws Exception {
        // Registered by name, as the factory caches it, so that a manager another test loaded
        // first does not stand in for the designer's.
        FunctionManager functionManager = FunctionManagerFactory
                .createFunctionManager(new File("src/main/config/formula").getAbsolutePath());
        functionManager.read(new File("src/test/resources/com/ixnodor/transform/design/formula/user-functions.xml")
                .getAbsolutePath());
        FunctionManagerFactory.setFunctionManager(FunctionManager.FUNCTION_MANAGER_NAME, functionManager);
    }

    private static String typeOf(String formula) throws Exception {
        return String.valueOf(FormulaParser.parseString(formula).getStatementListNode()
                .getReturnType(new HashtableContext()));
    }

    @Test
    public void typesOfArithmeticComparisonAndCondition() throws Exception {
        assertEquals("int", typeOf("1 + 2 * 3"));
        assertEquals("double", typeOf("1.5 * 2"));
        assertEquals("boolean", typeOf("1 < 2 && 3 >= 2"));
        assertEquals("int", typeOf("2 > 1 ? -5 : 6 % 4"));
    }

    @Test
    public void conversionAndTextFunctionsAreCheckedByArgumentType() throws Exception {
        assertEquals("int", typeOf("ToInt(\"42\") + Length(\"abc\")"));
        assertEquals("int", typeOf("ToInt(2.5)"));
        assertEquals("double", typeOf("ToDouble(\"2.5\")"));
        // + on text joins it with the value, as the text function does
        assertEquals("String", typeOf("\"n\" + 1 + Concat(\"a\", ToText(1))"));
    }

    @Test
    public void mappingHelperConversionsAreCheckedByArgumentType() throws Exception {
        assertEquals("String", typeOf("FormatISODate(ParseISODate(\"2024-05-06\", \"%Y-%M-%D\"), \"%Y-%M-%D\")"));
        assertEquals("String", typeOf("BinaryToString(StringToBinary(\"abc\"))"));
        assertEquals("raw", typeOf("ToRawMessage(\"abc\")"));
        assertEquals("binary", typeOf("ToBinary(ToRawMessage(StringToBinary(\"abc\")))"));
    }

    @Test
    public void functionArgumentOfTheWrongTypeIsReported() throws Exception {
        try {
            typeOf("Length(true)");
            fail("a boolean argument of Length is accepted");
        } catch (FormulaException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("length"));
        }
    }

    @Test
    public void operandOfTheWrongTypeIsReported() throws Exception {
        try {
            typeOf("1 + true");
            fail("a boolean operand of + is accepted");
        } catch (FormulaException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("numeric"));
        }
    }

    @Test
    public void syntaxErrorIsReportedWithItsPosition() throws Exception {
        try {
            typeOf("1 +");
            fail("an incomplete formula is accepted");
        } catch (FormulaException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("[1,4] Syntax error"));
        }
    }

    /**
     * The driver's class for a number and for a text formula: a statement that prints the value.
     */
    @Test
    public void driverWritesThePrintOfANumberAndOfATextFormula() throws Exception {
        assertTrue(code("1 + 2 * 3").contains("System.out.println((1 + (2 * 3)));"));
        assertTrue(code("\"ab\" + \"c\"").contains(
                "System.out.println(com.ixnodor.transform.runtime.formula.TextFunctions.concat(\"ab\", \"c\"));"));
    }

    /**
     * A continue to an outer loop names the label as the driver writes it, with the context's
     * identifier.
     */
    @Test
    public void labelledContinueNamesTheGeneratedLabel() throws Exception {
        String code = code("def n = 0; outer: for (def i = 0; i < 3; i = i + 1) {"
                + " for (def j = 0; j < 3; j = j + 1) { if (j == 1) continue outer; n = n + 1; } } n");
        Matcher label = Pattern.compile("(outer\\w*):").matcher(code);
        assertTrue(code, label.find());
        assertTrue(code, code.contains("continue " + label.group(1) + ";"));
    }

    /**
     * Merging the returns of a body whose last statement is a value leaves no return in it, so an
     * inlined body ends in its value rather than leaving the caller.
     */
    @Test
    public void mergedReturnsLeaveNoReturnInTheBody() throws Exception {
        StatementListNode body = FormulaParser.parseString("if (1 < 2) return 1; 2").getStatementListNode();
        new MergeReturnStatementsRefactoring().execute(body);
        final List returns = new ArrayList();
        body.visit(new FormulaNodeVisitor() {
            public boolean visit(FormulaNode node) {
                if (node instanceof ReturnStatementNode)
                    returns.add(node);
                return true;
            }
        });
        assertEquals("[]", returns.toString());
    }

    /**
     * A second expression taken out of the same statement gets a temp of its own, so the temp of
     * the first one still holds its value where the statement reads it.
     */
    @Test
    public void aSecondExtractionInAStatementTakesANewTemp() throws Exception {
        StatementListNode body = FormulaParser.parseString("x = F(1) + G(2)").getStatementListNode();
        new ExtractAsStatementRefactoring().execute(call(body, "F"));
        new ExtractAsStatementRefactoring().execute(call(body, "G"));
        assertEquals("$temp1 = F(1);$temp2 = G(2);x = $temp1 + $temp2;", body.toString());
    }

    private static FormulaNode call(StatementListNode body, final String name) {
        final List found = new ArrayList();
        body.visit(new FormulaNodeVisitor() {
            public boolean visit(FormulaNode node) {
                if (node instanceof FunctionNode && ((FunctionNode) node).getName().equals(name))
                    found.add(node);
                return true;
            }
        });
        return (FormulaNode) found.get(0);
    }

    /**
     * A formula code function's first statements stand before the call's statement, in their
     * order, and only its last statement is the call's value: each is written once, whether the
     * call is the formula's value or stands in a declaration.
     */
    @Test
    public void formulaCodeFunctionWritesEachOfItsStatementsOnceInOrder() throws Exception {
        String[] formulas = { "DoubledLength(3)", "def n = DoubledLength(3); n" };
        for (int i = 0; i < formulas.length; i++) {
            String code = code(formulas[i]);
            assertEquals(code, 2, code.split("\\(3 \\* 2\\)", -1).length);
            assertEquals(code, 2, code.split("TextFunctions\\.length\\(", -1).length);
            assertTrue(code, code.indexOf("(3 * 2)") < code.indexOf("String.valueOf("));
        }
    }

    @Test
    public void existsOfALocalDataObjectIsTrueWhenTheObjectIsThere() throws Exception {
        String code = code("def d = DeriveBIC(\"x\"); Exists(d)");
        assertTrue(code, code.matches("(?s).*System.out.println\\(\\(\\w+ != null\\)\\);.*"));
    }

    private static String code(String formula) throws Exception {
        StringWriter out = new StringWriter();
        PrintWriter pw = new PrintWriter(out);
        Main.generateCode(FormulaParser.parseString(formula).getStatementListNode(), new HashtableContext(), pw);
        pw.close();
        return out.toString();
    }
}
