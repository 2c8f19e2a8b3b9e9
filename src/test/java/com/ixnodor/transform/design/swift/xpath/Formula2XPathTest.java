/*
 * Checks that a formula rule whose filter criteria use a row variable the XPath generator cannot
 * resolve is rejected with an IllegalArgumentException instead of being turned into a condition.
 * Before each test, a function manager is built from src/main/config/formula plus a test
 * filter-function file and installed under the factory's shared name. After each test, the manager
 * that was there before is put back, so later tests see the original functions. The test builds a
 * message with an Items section holding an int Amount, attaches a formula rule to that section,
 * and asks Formula2XPath for its condition.
 */
package com.ixnodor.transform.design.swift.xpath;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.FieldValidationRule;
import com.ixnodor.transform.design.MessageNormalizedFormat;
import com.ixnodor.transform.design.ValidationRules;
import com.ixnodor.transform.design.ValidationType;
import com.ixnodor.transform.design.formula.FunctionManager;
import com.ixnodor.transform.design.formula.FunctionManagerFactory;

/**
 * Validation formulas turned into XPath conditions over a message with a repeating Items section.
 */
public class Formula2XPathTest {

    /**
     * The manager installed before this test replaced it, kept only so restoreFunctions can
     * reinstall it.
     */
    private FunctionManager previous;

    @Before
    public void useDesignerAndFilterFunctions() throws Exception {
        // Read before setFunctionManager overwrites the shared entry; reading it afterwards would
        // return the test's own manager.
        previous = FunctionManagerFactory.getFunctionManager();
        FunctionManager functionManager = FunctionManagerFactory
                .createFunctionManager(new File("src/main/config/formula").getAbsolutePath());
        // Adds the test resource's functions to the manager already loaded from the shipped
        // formula config, before that manager is installed.
        functionManager.read(new File("src/test/resources/com/ixnodor/transform/design/swift/xpath/filter-functions.xml")
                .getAbsolutePath());
        FunctionManagerFactory.setFunctionManager(FunctionManager.FUNCTION_MANAGER_NAME, functionManager);
    }

    @After
    public void restoreFunctions() {
        FunctionManagerFactory.setFunctionManager(FunctionManager.FUNCTION_MANAGER_NAME, previous);
    }

    @Test
    public void filterWhoseCriteriaCannotBeTranslatedIsReportedNotSelectingEveryEntry() {
        MessageNormalizedFormat format = new MessageNormalizedFormat("Msg");
        DataFieldSection items = new DataFieldSection("Items");
        format.addField(items);
        items.getSectionFormat().addField(new DataField("Amount", DataTypeConstants.DESIGNER_INT_TYPE));
        ValidationRules rules = new ValidationRules("Data", format);
        FieldValidationRule rule = rules.createValidationRule("LargeItem",
                "SecCount(SecFilter(Items, \"r\", \"r.Amount > 5\")) > 0", ValidationType.FORMULA, items);

        try {
            // fail throws an AssertionError, which the catch below does not take, so an XPath that
            // is returned fails the test and shows its text.
            fail("the filter selects every entry: " + new Formula2XPath().generateXPath(rule, rules));
        } catch (IllegalArgumentException e) {
            // The message must report the filter's variable r as not defined; the message itself
            // is the assertion text, so a different error shows its own cause.
            assertTrue(e.getMessage(), e.getMessage().contains("'r' not defined"));
        }
    }
}
