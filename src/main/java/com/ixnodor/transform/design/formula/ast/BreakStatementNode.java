/*
 * Represents a break statement with an optional label. Validation walks up the parent chain to
 * check placement. An unlabeled break must sit inside a loop or for-each, and a labeled one inside
 * a label statement with the same name. Generation emits break for Java and goto for C++ and C#,
 * with the label suffixed by the context's unique identifier.
 */
package com.ixnodor.transform.design.formula.ast;

import com.ixnodor.transform.design.formula.FormulaContext;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaTypeConstants;
import com.ixnodor.transform.design.formula.FormulaValidationContext;

public class BreakStatementNode extends StatementNode {
	private String label;

	public BreakStatementNode() {
	}

	public BreakStatementNode( String label ) {
		this.label = label;
	}
	
	
	/**
	 * @see java.lang.Object#clone()
	 */
	public Object clone() {
		return super.clone();
	}

	/**
	 * @return Returns the label.
	 */
	public String getLabel() {
		return label;
	}
	
	/**
	 * A break has no child nodes, so nothing is visited.
	 */
	public void visit( FormulaNodeVisitor visitor ) {
		
	}
	
	public Object getReturnType( FormulaValidationContext cxt ) throws FormulaException{
		checkJumpToLocation(this , "break" , getLabel() , cxt);
		return FormulaTypeConstants.VOID_TYPE;
	}

	/**
	 * stmtName only feeds the error text. Reaching the tree root without a match reports
	 * "<stmtName> statement outside loop" through onError, also when a label is unknown.
	 */
	static void checkJumpToLocation( StatementNode  node , String stmtName , String label , FormulaValidationContext cxt) throws FormulaException {
		FormulaNode parent = node.getParent();
		if( label == null ){
			while ( parent != null ) {
				// The nearest enclosing loop of either kind ends the search, however deep the
				// break sits.
				if( parent instanceof LoopStatementNode  || parent instanceof ForEachStatementNode ){
					return;
				}
				parent = parent.getParent();
			}
		}
		else {
			while ( parent != null ) {
				if( parent instanceof LabelStatementNode ){
					LabelStatementNode labelStmt = ( LabelStatementNode ) parent;
					// Labels must match by exact, case-sensitive string equality.
					if( labelStmt.getLabel().equals( label ) ){
						return;
					}
				}
				parent = parent.getParent();
			}
		}
		node.onError( stmtName +" statement outside loop" );
	}
	
	public String generateStatement( FormulaContext cxt ) throws FormulaException {
		StringBuffer toRet = new StringBuffer();
		if( getLabel() == null ){
			toRet.append("break").append( cxt.getStatementTerminator() ).append( cxt.getLineTerminator());
		}
		else{
			// Example: label "outer" is emitted as "outer" followed by the context's unique
			// identifier.
			String languageLabel = label + cxt.getUniqueContextIdentifier();
			if( cxt.getLanguageName().equals( "java") ){
				toRet.append("break ").append(languageLabel).append( cxt.getStatementTerminator()).append( cxt.getLineTerminator());
			}else
			if( cxt.getLanguageName().equals("cpp") || cxt.getLanguageName().equals( "c#" )){
				toRet.append("goto ").append(languageLabel).append( cxt.getStatementTerminator()).append( cxt.getLineTerminator());
			}
		}
		return toRet.toString();
	}

	/**
	 * @see com.ixnodor.transform.design.formula.ast.FormulaNode#getPreprocessedFormula(com.ixnodor.transform.design.formula.FormulaValidationContext)
	 */
	public String getPreprocessedFormula( FormulaValidationContext cxt) throws FormulaException {
		// Validation runs first so a misplaced break fails here; the text ends with a semicolon
		// whatever the target language.
		cxt.getReturnType(this);
		StringBuffer toRet = new StringBuffer();
		toRet.append("break");
		if( getLabel() != null ){
			toRet.append(" " + getLabel() ); 
		}
		toRet.append(";");
		return toRet.toString();
	}

}
