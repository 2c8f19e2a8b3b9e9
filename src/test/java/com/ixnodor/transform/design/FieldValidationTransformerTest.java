/*
 * Checks that FieldValidationTransformer turns an occurrence rule on a child section into a
 * formula held by its parent, and that normalize reads such formulas back as occurrence rules.
 * Each test builds a format in which section Order holds section Items.
 */
package com.ixnodor.transform.design;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

/**
 * Section rules written as formulas on the parent section and read back as the rules they were.
 */
public class FieldValidationTransformerTest {

    private final DataFieldSection order = new DataFieldSection("Order");
    private final DataFieldSection items = new DataFieldSection("Items");
    private ValidationRules rules;

    @Before
    public void formatWithOrderHoldingItems() {
        NormalizedFormat format = new NormalizedFormat();
        format.addField(order);
        order.getSectionFormat().addField(items);
        rules = new ValidationRules("Default", format);
    }

    @Test
    public void minOccursWrittenAsAFormulaIsReadBackAsMinOccurs() throws Exception {
        // The rule applies to Items, and to50 is expected to express it as a size test on Items in
        // the formula language.
        FieldValidationRule rule = rules.createValidationRule("AtLeastTwo", "2", ValidationType.MinOccurs, items);
        rules.addValidationRule(rule);

        FieldValidationTransformer.to50(rule, rules);
        assertEquals("$value.Items.$size >= 2", rule.getValidationRule());
        FieldValidationTransformer.normalize(rule);
        assertEquals("Min Occurs 2 Items", rule.getRuleType() + " " + rule.getValidationRule() + " " + rule.getAppliesTo().getName());
    }

    @Test
    public void greaterThanANonIntegerStaysAFormulaAndLaterRulesAreStillRead() throws Exception {
        // With a non-integer bound, Greater is expected to stay a formula on Order. Because it is
        // added first, the test also shows that normalize still converts the rule after it.
        FieldValidationRule odd = rules.createValidationRule("MoreThanTwoAndAHalf", "Greater($value.Items.$size, 2.5)", ValidationType.FORMULA, order);
        FieldValidationRule atLeastTwo = rules.createValidationRule("AtLeastTwo", "GreaterEqual($value.Items.$size, 2)", ValidationType.FORMULA, order);
        rules.addValidationRule(odd);
        rules.addValidationRule(atLeastTwo);

        FieldValidationTransformer.normalize(rules);
        assertEquals(ValidationType.FORMULA + " Order", odd.getRuleType() + " " + odd.getAppliesTo().getName());
        assertEquals("Min Occurs 2 Items", atLeastTwo.getRuleType() + " " + atLeastTwo.getValidationRule() + " " + atLeastTwo.getAppliesTo().getName());
    }
}
