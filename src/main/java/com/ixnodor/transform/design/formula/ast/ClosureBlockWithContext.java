/*
 * Holder pairing a closure block with a validation context; ClosureExpressionNode returns one as
 * its type value.
 */
package com.ixnodor.transform.design.formula.ast;

import com.ixnodor.transform.design.formula.FormulaValidationContext;

public class ClosureBlockWithContext {
		ClosureBlock closureBlock;
		FormulaValidationContext cxt;
		public ClosureBlockWithContext( ClosureBlock closureBlock , FormulaValidationContext cxt ) {
			super();
			this.closureBlock = closureBlock;
			this.cxt = cxt;
		}
		public ClosureBlock getClosureBlock() {
			return closureBlock;
		}	
		public FormulaValidationContext getContext() {
			return cxt;
		}	
	}
