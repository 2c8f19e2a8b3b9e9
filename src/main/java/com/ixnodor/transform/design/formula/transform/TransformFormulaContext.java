/*
 * Formula context that parses formula text and keeps the latest parsed tree, which getFunctions,
 * visit and initNew then read. Each parsing method replaces that tree, so visit must follow a
 * successful parse. Preprocessing mode is switched on by getPreprocessedFormula and stored by
 * subclasses.
 */
package com.ixnodor.transform.design.formula.transform;

import com.ixnodor.transform.design.formula.AbstractFormulaContext;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaValidationContext;
import com.ixnodor.transform.design.formula.FunctionContext;
import com.ixnodor.transform.design.formula.ast.FormulaAST;
import com.ixnodor.transform.design.formula.ast.FormulaNodeVisitor;
import com.ixnodor.transform.design.formula.ast.StatementListNode;
import com.ixnodor.transform.design.formula.parser.FormulaParser;

import java.util.ArrayList;
import java.util.List;

public abstract class TransformFormulaContext extends AbstractFormulaContext
{
    public static final String disposableCacheVariableName = "$disposableCache";

    protected FormulaAST formulaAST;

    public TransformFormulaContext(FunctionContext functionCxt)
    {
        super(functionCxt);
        // Publishes the cache variable's name as the DisposableObjects property, so every instance
        // starts with it set.
        setProperty("DisposableObjects", disposableCacheVariableName);
    }

    public StatementListNode getNodeList(String formula) throws FormulaException
    {
        formulaAST = FormulaParser.parseString(formula);
        return formulaAST.getStatementListNode();
    }

    public FormulaAST checkSyntax(String formula) throws FormulaException
    {
        // Parses with the extra true flag, the same call getPreprocessedFormula makes, and returns
        // the tree without computing its type.
        formulaAST = FormulaParser.parseString(formula,true);
        return formulaAST;
    }

    public Object getReturnType(String formula) throws FormulaException
    {
        formulaAST = FormulaParser.parseString(formula);
        Object type = formulaAST.getReturnType(this);
        return type;
    }

    public List getFunctions()
    {
        if (formulaAST != null)
        {
            return formulaAST.getMethods();
        }
        // Before any parse, a fresh empty list is returned rather than null.
        return new ArrayList();
    }

    public void visit(FormulaNodeVisitor visitor) throws FormulaException
    {
        formulaAST.visit(visitor);
    }

    public String getPreprocessedFormula(String formula) throws FormulaException
    {
        // The mode is set before parsing and is not reset here; callers switch it off themselves.
        setPreprocessing(true);
        formulaAST = FormulaParser.parseString(formula,true);

        String newFormula = formulaAST.getPreprocessedFormula(this);
        // One trailing semicolon is dropped, e.g. "a = 1;" becomes "a = 1".
        if (newFormula.endsWith(";"))
        	newFormula = newFormula.substring(0, newFormula.length()-1);
        
        return newFormula;
    }

    public abstract void setPreprocessing(boolean value);

    public abstract boolean isPreprocessing();

    public void initNew(FormulaValidationContext cxt)
    {
        super.initNew(cxt);
        // The target must be a TransformFormulaContext or the cast throws; it then shares this
        // context's parsed tree.
        TransformFormulaContext copy = (TransformFormulaContext) cxt;
        copy.formulaAST = formulaAST;
        
    }
}
