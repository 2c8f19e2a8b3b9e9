/*
 * Holds a fixed list of formula refactorings and, for a given formula node, returns those whose
 * isApplicable check accepts it, in registration order. A shared instance is created when the
 * class loads.
 */
package com.ixnodor.transform.design.formula;

import com.ixnodor.transform.design.formula.ast.FormulaNode;

import java.util.ArrayList;
import java.util.List;

public class RefactoringFactory {

    public static RefactoringFactory getRefactoringFactory(){
        return refactoringFactory;
    }

    public RefactoringFactory(){
            refactorings.add(new ExtractAsStatementRefactoring());
            refactorings.add(new ReplaceAndWithOr());
            refactorings.add(new MergeReturnStatementsRefactoring());
            refactorings.add(new InlineFunctionRefactoring());
    }

    public List getRefactorings(FormulaNode node){
        List applicableRefactorings = new ArrayList();
        for(int i=0;i<refactorings.size();i++){
            Refactoring refactoring = (Refactoring) refactorings.get(i);
            // Each call builds a new list, so callers may modify the result without affecting the
            // registered refactorings.
            if(refactoring.isApplicable(node)){
                applicableRefactorings.add(refactoring);
            }
        }
        return applicableRefactorings;

    }
    /**
     * Initialised before the constructor body runs despite being declared below it, so the adds in
     * the constructor find a list.
     */
    List refactorings = new ArrayList();
    private static final RefactoringFactory refactoringFactory = new RefactoringFactory();
}
