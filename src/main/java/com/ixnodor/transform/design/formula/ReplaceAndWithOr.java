package com.ixnodor.transform.design.formula;

import com.ixnodor.transform.design.formula.ast.BracketNode;
import com.ixnodor.transform.design.formula.ast.ExpressionNode;
import com.ixnodor.transform.design.formula.ast.FormulaNode;
import com.ixnodor.transform.design.formula.ast.FunctionNode;

/**
 * ReplaceAndWithOr replaces an "And" node by "Or" (De Morgan's Theorem)
 * "A And B"  =>  "!(!A Or !B)"
 */
public class ReplaceAndWithOr extends AbstractRefactoring{

    /**
    * Returns the name of the refactoring.
    * @return the name of the refactoring.
    */
    public String getName(){
        return "Replace And with Or";
    }


    /**
     * The node must be a two-argument "And" function node, as isApplicable checks, and it must
     * have a parent. Otherwise the cast, args[1] or getParent fails.
     */
    public void execute(FormulaNode node){
        FunctionNode functionNode = (FunctionNode) node;
        ExpressionNode[] args  = functionNode.getArguments();
        // Builds !(!A || !B), which equals A && B by De Morgan's theorem. The bracket keeps the Or
        // grouped under the outer Not.
        FunctionNode newNode = new FunctionNode("Not","!",
                                                  new BracketNode(new FunctionNode("Or","||",new ExpressionNode[]{
                                                      new FunctionNode("Not","!",args[0]),
                                                      new FunctionNode("Not","!",args[1])
                                                  })));
        functionNode.getParent().substituteChild(functionNode,newNode);
    }

    public boolean isApplicable(FormulaNode node){
           return isFunctionNode(node,"And",2);
    }

}
