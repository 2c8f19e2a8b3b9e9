package com.ixnodor.transform.design;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Section rules written as formulas on the parent section and read back as the rules they were.
 */
public class FieldValidationTransformerTest {

    @Test
    public void minOccursWrittenAsAFormulaIsReadBackAsMinOccurs() throws Exception {
        NormalizedFormat format = new NormalizedFormat();
        DataFieldSection order = new DataFieldSection("Order");
        DataFieldSection items = new DataFieldSection("Items");
        format.addField(order);
        order.getSectionFormat().addField(items);
        ValidationRules rules = new ValidationRules("Default", format);
        FieldValidationRule rule = rules.createValidationRule("AtLeastTwo", "2", ValidationType.MinOccurs, items);
        rules.addValidationRule(rule);

        FieldValidationTransformer.to50(rule, rules);
        assertEquals("$value.Items.$size >= 2", rule.getValidationRule());
        FieldValidationTransformer.normalize(rule);
        assertEquals("Min Occurs 2 Items", rule.getRuleType() + " " + rule.getValidationRule() + " " + rule.getAppliesTo().getName());
    }

    @Test
    public void greaterThanANonIntegerStaysAFormulaAndLaterRulesAreStillRead() throws Exception {
        NormalizedFormat format = new NormalizedFormat();
        DataFieldSection order = new DataFieldSection("Order");
        DataFieldSection items = new DataFieldSection("Items");
        format.addField(order);
        order.getSectionFormat().addField(items);
        ValidationRules rules = new ValidationRules("Default", format);
        FieldValidationRule odd = rules.createValidationRule("MoreThanTwoAndAHalf", "Greater($value.Items.$size, 2.5)", ValidationType.FORMULA, order);
        FieldValidationRule atLeastTwo = rules.createValidationRule("AtLeastTwo", "GreaterEqual($value.Items.$size, 2)", ValidationType.FORMULA, order);
        rules.addValidationRule(odd);
        rules.addValidationRule(atLeastTwo);

        FieldValidationTransformer.normalize(rules);
        assertEquals(ValidationType.FORMULA + " Order", odd.getRuleType() + " " + odd.getAppliesTo().getName());
        assertEquals("Min Occurs 2 Items", atLeastTwo.getRuleType() + " " + atLeastTwo.getValidationRule() + " " + atLeastTwo.getAppliesTo().getName());
    }
}
