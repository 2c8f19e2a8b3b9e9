/*
 * Checks the date pattern given as the second of exactly two arguments, but only when it is a
 * literal string. Any other argument count or form is skipped silently. A rejected pattern is
 * reported on that argument node through onError instead of being thrown.
 */
package com.ixnodor.transform.design.formula.functions;

import com.ixnodor.transform.design.ValidationHelper;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaValidationContext;
import com.ixnodor.transform.design.formula.ast.ExpressionNode;
import com.ixnodor.transform.design.formula.ast.LiteralNode;

public class DatePatternValidation {

    public static void validate(FormulaValidationContext cxt,
                                ExpressionNode[] args)
                         throws FormulaException {
        if (args.length != 2) {
            return;
        }
        if (args[1] instanceof LiteralNode) {
        	// The IllegalArgumentException thrown by validateDatePattern becomes the node's error
        	// message.
        	Object literal = args[1].getLiteralValue(cxt);
            if (literal instanceof String) {
            	String pattern = (String)literal;
                try {
                    ValidationHelper.validateDatePattern(pattern);
                } catch (IllegalArgumentException e) {
                    args[1].onError(e.getMessage());
                }
            }
        }
    }
}
