/*
 * Holds an ordered list of expressions as one node. Validation checks every expression and takes
 * the type of the last one. generateCode returns each expression's code separately, while
 * getPreprocessedFormula and toString join the parts with ';'. Every method that reads the list
 * casts its entries to ExpressionNode, so addNode must only receive expressions.
 */
package com.ixnodor.transform.design.formula.ast;

import com.ixnodor.transform.design.formula.FormulaContext;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaValidationContext;

import java.util.List;
import java.util.Vector;

public class ExpressionNodeListNode extends FormulaNode
{
	static String lineSeparator = "\n";

	public ExpressionNodeListNode()
	{
	
	}

	public ExpressionNodeListNode(ExpressionNode n)
	{
		nodes.add(n);
	}
	public void visit(FormulaNodeVisitor visitor)
	{
		// The visitor decides, child by child, whether to descend into it.
		for(int i=0;i<nodes.size();i++)
		{
			ExpressionNode node = (ExpressionNode) nodes.get(i);
			if(visitor.visit(node))
				node.visit(visitor);
		}
	}
	public void addNode(FormulaNode nd)
	{
		nodes.add(nd);
	}

	public ExpressionNode getLastExpressionNode()
	{
		return (ExpressionNode)nodes.get(nodes.size()-1);
	}

	public ExpressionNode[] toExpressionNodes()
	{
		return (ExpressionNode[])nodes.toArray(new ExpressionNode[nodes.size()]);
	}

	public int getExpressionCount()
	{
		return nodes.size();
	}

	public Object getReturnType(FormulaValidationContext cxt) throws FormulaException
	{
		for(int i=0;i<nodes.size();i++)
		{
			ExpressionNode node = (ExpressionNode) nodes.get(i);
			cxt.getReturnType(node); 
        }
		// The last expression is validated a second time here to yield the list's type; an empty
		// list makes get(-1) throw.
		ExpressionNode node = (ExpressionNode)nodes.get(nodes.size()-1);
		return cxt.getReturnType(node); 
	}

	@Override
	public String getPreprocessedFormula(FormulaValidationContext cxt) throws FormulaException {
		String codeArray[] = new String[nodes.size()];
		for(int i=0;i<nodes.size();i++)
		{
			ExpressionNode node = (ExpressionNode) nodes.get(i);
			codeArray[i] = node.getPreprocessedFormula(cxt);
		}

		String formula = "";
		// Each part ends in ';', so parts a and b give a;b;.
		for(int i=0;i<codeArray.length;i++)
			formula += codeArray[i] + ";";

		return formula;
	}

	public String generate(FormulaContext cxt) throws FormulaException
	{
		// Only the first expression's code is returned, and an empty list throws on index 0.
		return generateCode(cxt)[0];
	}

	public String[] generateCode(FormulaContext cxt) throws FormulaException
	{
		String codeArray[] = new String[nodes.size()];
		for(int i=0;i<nodes.size();i++)
		{
			ExpressionNode node = (ExpressionNode) nodes.get(i);
			codeArray[i] = node.generate(cxt);
		}
		return codeArray;
	}

	public Object getLastReturnType(FormulaValidationContext cxt) throws FormulaException
	{
		ExpressionNode lastNode = (ExpressionNode)nodes.get(nodes.size()-1);
		Object type = cxt.getReturnType(lastNode);
		return type;
	}

	public String toString()
	{
		String toRet ="";
		for(int i=0;i<nodes.size();i++)
		{
			ExpressionNode node = (ExpressionNode) nodes.get(i);
			toRet = toRet + node.toString() +';'+lineSeparator;
		}
		return toRet;
	}

	public List getNodes()
	{
		// Returns the live backing list, so changes made through it alter this node.
		return nodes;
	}

	private List nodes = new Vector();

	
}
