/*
 * Code panel for the formula language: it pretty-prints the edited text, checks its syntax and
 * type, and runs a test of the formula. checkSyntaxImpl is the shared step: it builds a strict
 * data format context, parses, computes the return type and hands the tree to the text panel, and
 * onTestFormula reuses that tree to drive a FormulaTester. Parse errors always propagate, while
 * type errors propagate only when type checking is on.
 */
package com.ixnodor.transform.design.formula.ui;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ProjectScope;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.ast.FormulaAST;
import com.ixnodor.transform.design.formula.transform.DataFormatContext;
import com.ixnodor.transform.design.formula.util.PrettyPrintOptions;
import com.ixnodor.transform.design.formula.util.PrettyPrinter;
import com.ixnodor.transform.design.ui.FormulaDesignContext;
import com.ixnodor.transform.swing.DetailMessagePane;

public class EditFormulaPanel extends EditCodePanel
{
    public EditFormulaPanel(IDesignElement reference, Object[] dataFormatArray, String formulaText)
    {
        super(reference, dataFormatArray, formulaText);
    }

    public EditFormulaPanel(FormulaDesignContext dataFormats, String formulaText)
    {
    	super(dataFormats, formulaText);
    }

	@Override
	protected CodeResolver createCodeResolver(FormulaDesignContext formulaDesignContext)
	{
		return new FormulaCodeResolver(formulaDesignContext);
	}

    @Override
    protected void onFormatCode()
    {
        String text = formulaTextPanel.getFormulaText();
        PrettyPrintOptions prettyPrintOptions = new PrettyPrintOptions(100);
        PrettyPrinter prettyPrinter = new PrettyPrinter(fm,prettyPrintOptions);
        try
        {
            // A parse failure leaves the text unchanged and shows the error instead.
            String prettyText = prettyPrinter.print(text);
            formulaTextPanel.setFormulaText(prettyText);
        }
        catch (FormulaException e)
        {
            DetailMessagePane.showDetailErrorMessage(this, "Formula Parsing Error. Cannot format formula with syntax errors.", "Formula Parsing Error", e);
        }
    }

    protected void onTestFormula()
    {
        FormulaTextArea formulaTextArea = formulaTextPanel.getFormulaTextArea();
    	String formula = formulaTextArea.getText();
    	try
    	{
    		FormulaAST formulaAST = checkSyntaxImpl(formula);
    		// A null tree stops the test without any message.
    		if (formulaAST == null)
    			return;
            // A computed return type is needed to run; without one the user gets a compilation
            // message instead.
            if (formulaAST.getStatementListNode().getComputedReturnType() != null)
	    	{
	    		IDesignElement reference = dataFormats.getReference();
	            // The test runs against the project scope derived from the reference element and
	            // the source and self formats.
	            DataFormatContext cxt = DataFormatContext.getDataFormatContext(reference, dataFormats.getSourceFormats(), dataFormats.getSelfFormat());
	            ProjectScope projectScope = cxt.getProjectScope();
	            
	            FormulaTester formulaTester = new FormulaTester(fm, getDialog());
	            DataField defaultField = dataFormats.getDefaultField();
	            formulaTester.test(formulaTextArea.getAsHTML(), formulaAST, projectScope, reference, defaultField);
	    	}
	    	else
	    	{
                DetailMessagePane.showDetailErrorMessage(this, "The formula code could not be compiled.", "Compilation errors.");
	    	}
    	}
    	catch (FormulaException e)
    	{
            DetailMessagePane.showDetailErrorMessage(this, "Compilation errors in formula. Cannot test formula with errors.", "Compilation errors.", e);
    	}
    	catch (Exception e)
    	{
            // Any other failure, including errors raised while the tester runs, is reported as an
            // execution error.
            DetailMessagePane.showDetailErrorMessage(this, "Error executing formula", "Compilation errors.", e);
    	}
    }

    protected void checkSyntax(String formula) throws FormulaException
    {
        checkSyntaxImpl(formula);
    }
    
    protected FormulaAST checkSyntaxImpl(String formula) throws FormulaException
    {
        // Each call asks for a new context and turns strict mode on before parsing.
        DataFormatContext cxt = dataFormats.createDataFormatContext();
        cxt.setStrictMode(true);
        FormulaAST formulaAST = cxt.checkSyntax(formula);
        // Type errors, checked or runtime, are swallowed when type checking is off, so the tree
        // still reaches the text panel.
        try
       	{
        	formulaAST.getReturnType(cxt);
       	}
       	catch (FormulaException e)
       	{
       		if (typeCheckEnabled)
        		throw e;
       	}
       	catch (RuntimeException e)
       	{
       		if (typeCheckEnabled)
        		throw e;
       	}
        // Reached only when no exception escaped above, so a failed check leaves the panel's
        // previous tree.
        formulaTextPanel.setFormulaAST(formulaAST);
        return formulaAST;
    }
}
