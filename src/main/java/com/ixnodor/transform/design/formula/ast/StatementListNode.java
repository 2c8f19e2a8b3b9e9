/*
 * Models a block of formula statements as an ordered list of child statement nodes, used both for
 * nested blocks and for the whole formula. Parsing fills it through addNode and the insert
 * methods, and finished marks the root and can turn a trailing return into a plain expression.
 * Validation goes through getReturnType, which merges the types of every return statement
 * (including returns inside group statements) with the type of the last statement, and reports
 * paths that return nothing. Code generation calls generateRootCode, which validates first and
 * then emits either plain statements or a labelled block in which each return assigns a result
 * variable and jumps out.
 */
package com.ixnodor.transform.design.formula.ast;

import com.ixnodor.transform.design.formula.FormulaContext;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaType;
import com.ixnodor.transform.design.formula.FormulaTypeConstants;
import com.ixnodor.transform.design.formula.FormulaValidationContext;
import com.ixnodor.transform.design.formula.FormulaWarning;
import com.ixnodor.transform.design.formula.functions.TypeFunctions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * This acts as a wrapper around the statement and holds list of statements. All the statement nodes
 * must be added to this node, but container statements like if, while , for can hold only one statement.
 * If you need to have multiple statements such as statement list, then statement list node can be used to wrap.
 *
 */
public class StatementListNode extends StatementNode {


    /**
     * Flag kept on the node and copied by clone; no code shown here reads it.
     */
    boolean blocks = false;


    /**
     * Ordered child statements, each with this list as its parent; getNodes hands out this same
     * list, so changes made through it change the block.
     */
    private List nodes =new ArrayList();

    public boolean isDebugInfoNeededForStatement() {
        return false;
    }

    public StatementListNode() {
    }

    /**
     * A null node is only logged here; addNode is still called with it, and the instanceof test
     * there is false for null.
     */
    public StatementListNode(StatementNode nd) {
        if (nd == null) log.error("Node added to statement is null", new Exception());
        addNode(nd);
    }
    /**
     * Deep copy: each child is cloned and reparented to the copy, so edits to the copy's
     * statements never reach this list's statements.
     */
    public Object clone() {
        StatementListNode cloned = (StatementListNode) super.clone();
        cloned.blocks=blocks;
        cloned.rootStatementList=rootStatementList;
        cloned.nodes =  new ArrayList();
        for (int i= 0;i <nodes.size(); i++) {
                StatementNode statementNode  = (StatementNode)nodes.get(i);
                StatementNode subStmt =(StatementNode)statementNode.clone();
                subStmt.setParent(cloned);
                cloned.nodes.add(subStmt);
        }
        return cloned;
    }
    /**
     * Set by finished; when true, getReturnType merges all return types, and a value-producing
     * expression is allowed in the last position.
     */
    private boolean rootStatementList;

    public boolean isRootStatementList() {
        return rootStatementList;
    }

    public void setRootStatementList(boolean rootStatementList) {
        this.rootStatementList = rootStatementList;
    }


    public boolean isBlocks() {
        return blocks;
    }

    public void setBlocks(boolean blocks) {
        this.blocks = blocks;
    }

    /**
     * The visitor decides per child whether to descend; only direct children are passed to
     * visitor.visit, and deeper nodes are reached through each child's own visit.
     */
    public void visit(FormulaNodeVisitor visitor) {
        for (int i = 0; i < nodes.size(); i++) {
            StatementNode node =  (StatementNode)nodes.get(i);
            if (visitor.visit(node)) {
                node.visit(visitor);
            }
        }
        
    }
    /**
     * The child must already be in the list: if it is not, indexOf gives -1 and addAll fails with
     * an index error. Empty statements are not filtered out here, unlike addNode.
     */
    public void insertStatementsBefore(List toAdd,StatementNode child) {
        int index = nodes.indexOf(child);
        for (int i = 0; i < toAdd.size(); i++) {
            StatementNode statementNode = (StatementNode)toAdd.get(i);
            statementNode.setParent(this);
        }
        nodes.addAll(index,toAdd);
    }
    /**
     * Same precondition as the list version: the child must be a member, or add(-1, ...) throws.
     */
    public void insertStatementsBefore(StatementNode toAdd,StatementNode child) {
        int index = nodes.indexOf(child);
        toAdd.setParent(this);
        nodes.add(index,toAdd);
    }
    /**
     * Append a statement at the end; empty statements are skipped.
     * @param nd
     */
    public void addNode(StatementNode nd) {
        // Empty statements are dropped, so they never count toward getStatementCount or the last
        // statement checked for return values.
        if (nd instanceof EmptyStatementNode) return;
        nodes.add(nd);
        nd.setParent(this);
    }

    /**
     * Goes through addNode, so empty statements in the given list are skipped and the others get
     * this list as parent.
     */
    public void addNodes(List toAdd) {
        for (int i = 0; i < toAdd.size(); i++) {
            StatementNode statementNode = (StatementNode)toAdd.get(i);
            addNode(statementNode);
        }
    }
    /**
     * Removes the first element equal to the argument and does not clear its parent.
     */
    public void removeNode(StatementNode statementNode) {
        nodes.remove(statementNode);
    }


    public void removeAllNodes() {
        nodes.clear();
    }
    /**
     * Requires at least one statement; on an empty list, get(-1) throws.
     */
    public StatementNode getLastNode() {
        StatementNode lastNode = (StatementNode)nodes.get(nodes.size() - 1);
        return lastNode;
    }

    /**
     * Called on the root list once parsing ends. Unless the structure is to be kept, a trailing
     * "return expr" is swapped for an expression statement of expr at the same source range. The
     * value is then produced as the last expression instead of by an explicit return; for example
     * "a = 1; return a" becomes "a = 1; a".
     */
    public void finished(boolean retainStructure) {
        rootStatementList=true; // this is the root statement list
        if (!retainStructure && nodes.size()>0) {
            int lastIndex = nodes.size() - 1;
            StatementNode lastNode = (StatementNode)nodes.get(lastIndex);
            if (lastNode instanceof ReturnStatementNode) {
                // replace the trailing return statement with an expression statement of its return expression
                ReturnStatementNode retStmt = (ReturnStatementNode)lastNode;
                ExpressionNode expr = retStmt.getReturnExpression();
                // A bare return has no expression to keep, so it stays as it is.
                if (expr != null) {
                    ExpressionStatementNode toAdd = new ExpressionStatementNode(expr);
                    toAdd.setStartLocation(retStmt.getStartLocation());
                    toAdd.setEndLocation(retStmt.getEndLocation());
                    // The replacement is inserted before the return and the return is removed
                    // afterwards, because insertStatementsBefore needs the return's index.
                    insertStatementsBefore(toAdd,retStmt);
                    removeNode(retStmt);
                }
            } 
        }
    }
    public int getStatementCount() {
        return nodes.size();
    }
    public StatementNode getNode(int i) {
        return (StatementNode)nodes.get(i);
    }

    /**
     * Collects the expression of every return statement, including those nested in groups; a bare
     * return adds null. The trailing expression statement, if any, is added last, because its
     * value is also a result of the formula.
     */
    List getReturnExpressions(FormulaValidationContext cxt) throws FormulaException {
        ExpressionNode lastExpression = getLastExpression(cxt);
        
        List returnStatements = getReturnStatements();
        List expressions = new ArrayList();
        for (int i = 0; i < returnStatements.size(); i++) {
            ReturnStatementNode returnStatementNode = (ReturnStatementNode)returnStatements.get(i);
            ExpressionNode returnExpression = returnStatementNode.getReturnExpression();
            expressions.add(returnExpression);
        }
        if (lastExpression != null) {
            // last expressions is also returned
            expressions.add(lastExpression);
        }
        return expressions;
    }
    /**
     * For the root list, the default type comes from the last statement and is merged with all
     * return types inside a fresh scope, which is always closed. A nested list only reports its
     * last statement's type.
     */
    public Object getReturnType(FormulaValidationContext cxt) throws FormulaException {
        if (rootStatementList) {
            cxt.createScope();
            try {
                Object defaultReturnType = getLastExpressionReturnType(cxt);
                List returnStatements = getReturnStatements();
                List returnTypes  = getReturnTypes(returnStatements,cxt);
                Object enclosingReturnType = getEnclosingReturnType(defaultReturnType,returnTypes,cxt);
                boolean isTerminal = isTerminal(this,cxt);
                // Some paths return a value but the block can fall off its end without one: this
                // is an error in strict mode and a warning otherwise.
                if (TypeFunctions.isVoid(defaultReturnType) && !TypeFunctions.isVoid(enclosingReturnType) && !isTerminal) {
                    if (cxt.isStrictMode()) {
                        throw new FormulaException("Not all paths return a value");
                    } else {
                        cxt.addWarning(new FormulaWarning(null,"Not all paths return a value"));
                    }
                }
                // A void trailing expression after value-returning returns has no usable value;
                // this throws even outside strict mode.
                if (TypeFunctions.isVoid(defaultReturnType) && !TypeFunctions.isVoid(enclosingReturnType) && isLastStatementExpressionNode()) {
                    throw new FormulaException("Unreachable last statement or Not all paths return a value");
                }
                return enclosingReturnType;
            } finally {
                cxt.endScope();
            }
        } else {
            return getLastExpressionReturnType(cxt);
        }
    }

   private boolean isLastStatementExpressionNode() {
        if (nodes.size() > 0) {
            StatementNode node = (StatementNode)nodes.get(nodes.size() - 1);
            return (node instanceof ExpressionStatementNode);
        }
        return false;
    }

    /**
     * Returns null when the list is empty or the last statement is not an expression statement.
     */
    private ExpressionNode getLastExpression(FormulaValidationContext cxt) throws FormulaException {
        int size = nodes.size();
        if (size > 0) {
            StatementNode node = (StatementNode)nodes.get(size - 1);
            if (node instanceof ExpressionStatementNode) {
                return ((ExpressionStatementNode)node).getExpressionNode();
            }
        }
        return null;
    }

    /**
     * Checks every statement first. An expression statement with a non-void value is rejected
     * unless it is the last statement of the root list, or its value may be ignored. In a nested
     * list even the last position is rejected. The result is the last statement's type, or void
     * for an empty list.
     */
    private Object getLastExpressionReturnType(FormulaValidationContext cxt) throws FormulaException {
        int size = nodes.size();
        for (int i = 0; i < size; i++) {
            StatementNode node = (StatementNode)nodes.get(i);
            Object retType = cxt.getReturnType(node);
            if (!TypeFunctions.isVoid(retType)) {
                // block returns a value
                if (node instanceof ExpressionStatementNode) {
                    if (!rootStatementList || i != size -1) {
                        if (!canIgnoreReturnValue(node))
                        {
                            // do not allow the statements that are not last statements to return values. This is because underlying
                            // languages do not allow value to be entered into the statement as if it were a value.
                            // Also allowing it will impact the formula scripts because scripts will have to add a ';' .
                            String message = new StringBuilder("The expression '").append(node.toString()).append("' cannot be used as a statement. ")
                                .append("Return value of the expression is ignored.").toString();
                            FormulaException ex = new FormulaException(message);
                            ex.setStartLocation(node.getStartLocation());
                            ex.setEndLocation(node.getEndLocation());
                            throw ex;
                        }
                    }
                }
            }
        }
        // The type is looked up again rather than kept from the loop, and it is void for an empty
        // list.
        if (size > 0) {
            StatementNode node = (StatementNode)nodes.get(size - 1);
            return cxt.getReturnType(node);
        } else {
            return FormulaTypeConstants.VOID_TYPE;
        }
    }
    /**
     * Function names whose results may be dropped without error, matched case-insensitively so
     * "Foo" and "foo" are the same entry.
     */
    static Set ignoreReturns = new TreeSet(String.CASE_INSENSITIVE_ORDER);
    static {
        String[] retVals = {};
        ignoreReturns.addAll(Arrays.asList(retVals));
    }
    /**
     * The caller only passes expression statements, so the cast holds. The expression node's own
     * answer is tried first, then the function-name set.
     */
    private boolean canIgnoreReturnValue(StatementNode node) {
        ExpressionStatementNode expressionStatementNode = (ExpressionStatementNode)node;
        ExpressionNode exNode = expressionStatementNode.getExpressionNode();
        if (exNode.canIgnoreReturnValue()) {
            return true;
        } else if (exNode instanceof FunctionNode) {
            FunctionNode fNode=(FunctionNode)exNode;
            if (ignoreReturns.contains(fNode.getName())) {
                return true;
            }
        }
        return false;
         
    }
    /**
     * Concatenates each child's preprocessed text in order, with no separator added here.
     */
    public String getPreprocessedFormula(FormulaValidationContext cxt) throws FormulaException{
        StringBuffer formula = new StringBuffer();
        for (int i=0; i < nodes.size(); i++) {
            StatementNode node = (StatementNode)nodes.get(i);
            formula.append(getPreprocessedFormulaStatement(node,cxt));
        }
        return formula.toString();
    }

    /**
     * Adding at the index and then removing the next slot keeps the new node in the old node's
     * position. If the old node is not a direct child, the request passes to the superclass.
     */
    public void substituteChild(FormulaNode oldNode,FormulaNode newNode) {
        int oldIndex=nodes.indexOf(oldNode);
        if (oldIndex!=-1) {
            nodes.add(oldIndex,newNode);
            nodes.remove(oldIndex + 1);
            newNode.setParent(this);
            return;
        }
        super.substituteChild(oldNode,newNode);
    }

    /**
     * The whole list is generated as an expression whose value is the formula result.
     */
    public String[] generateCode(FormulaContext cxt) throws FormulaException {
       return generateRootCode(cxt,true);
    }
    
    /**
     * Generate a statement that can be directly inserted into source code
     */
    public String generateStatement(FormulaContext cxt) throws FormulaException {
        StringBuffer code = new StringBuffer();
        String[] codeArray = generateCode0(cxt,false,false);
        for (int i = 0; i < codeArray.length; i++) {
            code.append(codeArray[i]);
        }
        return code.toString();
    }

    /**
     * Counts returns nested in group statements as well, because getReturnStatements walks into
     * them.
     */
    boolean hasExplicitReturn() throws FormulaException {
        if (getReturnStatements().size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    List getReturnStatements() throws FormulaException {
            List returnStatements =  new ArrayList();
            getReturnStatements(returnStatements);
            return returnStatements;
    }
    /**
     * Appends direct returns and returns inside group statements' groups to the given list. Groups
     * that are lists are searched recursively, and groups that are single returns are added
     * directly. Any statement after a break, continue or return in this list is reported through
     * onError.
     */
    void getReturnStatements(List returnStatements) throws FormulaException {
        for (int i=0; i < nodes.size(); i++) {
            StatementNode node = (StatementNode)nodes.get(i);
            if (node instanceof ReturnStatementNode) {
                ReturnStatementNode retStmt = (ReturnStatementNode)node;
                returnStatements.add(retStmt);
            } 
            if (node instanceof BreakStatementNode || node instanceof ContinueStatementNode
                || node instanceof ReturnStatementNode) {
                 if (nodes.size() > i + 1 ) {
                     StatementNode node1 = (StatementNode)nodes.get(i+1);
                     onError("Unreachable statement. Cannot have statements after break, continue and return statements.");
                 }
             }

            if (node instanceof GroupStatementNode) {
                StatementNode[] groups = ((GroupStatementNode)node).getGroups();
                for (int j =0; j < groups.length; j++) {
                    StatementNode group = groups[j];
                    if (group instanceof StatementListNode) {
                        StatementListNode stmtList = (StatementListNode)group;
                        stmtList.getReturnStatements(returnStatements);
                    } else if (group instanceof ReturnStatementNode) {
                        ReturnStatementNode retStmt = (ReturnStatementNode)group;
                        returnStatements.add(retStmt);
                    }
                }

            }
        }
        
    }

    /**
     * Decides whether control never falls past the node. Break, continue and return are terminal.
     * An if-else is terminal only when both branches are; a missing else is null, which is not
     * terminal. A list is terminal when its last statement is.
     */
    private static boolean isTerminal(StatementNode node,FormulaValidationContext cxt) throws FormulaException {
        if (node == null) return false;
        if (node instanceof BreakStatementNode) {
            return true;
        }
        if (node instanceof ContinueStatementNode) {
            return true;
        }
        if (node instanceof ReturnStatementNode) {
            ReturnStatementNode node1 = (ReturnStatementNode)node;
           return true;
        } else if (node instanceof IfElseStatementNode) {
           IfElseStatementNode ifElseStatementNode = (IfElseStatementNode)node;
           if (isTerminal(ifElseStatementNode.getThenBlock(),cxt) && isTerminal(ifElseStatementNode.getElseBlock(),cxt)) {
                return true;
           } else {
               return false;
           }
        } else if (node instanceof StatementListNode) {
           StatementListNode statementListNode = (StatementListNode)node;
           List nodes = statementListNode.getNodes();
           boolean currentStateTerminal = false;
           for (int i = 0; i < nodes.size(); i++) {
               StatementNode stnode = (StatementNode)nodes.get(i);
               boolean state = isTerminal(stnode,cxt);
               // A statement that follows a terminal one is unreachable: it is an error in strict
               // mode and a warning otherwise. For "return 1; x", x is flagged, and the list is
               // not terminal because x is not.
               if (currentStateTerminal) {
                   if (cxt.isStrictMode()) {
                       stnode.onError("Unreachable statement");
                   } else {
                       cxt.addWarning(new FormulaWarning(stnode.getStartLocation(),"Unreachable statement"));
                   }
               }
               currentStateTerminal = state;
           }
           return currentStateTerminal;

        } else if (node instanceof GroupStatementNode) {
            // Each group is checked only so that unreachable statements inside it get reported; a
            // group statement as a whole is never counted as terminal.
            StatementNode[] groups = ((GroupStatementNode)node).getGroups();
            for (int j = 0; j < groups.length; j++) {
                StatementNode group = groups[j];
                isTerminal(group,cxt);
            }
        } 
         return false;
     }

    /**
     * Hands every collected return the result variable, its type and the label, so that it is
     * generated as an assignment followed by a jump out of the block.
     */
    void convertReturnToBreak(String languageVariableName, Object returnVariableType, String labelName
        ,  List returnStatements) {
        for (int i = 0; i < returnStatements.size(); i++) {
            ReturnStatementNode retStmt = (ReturnStatementNode) returnStatements.get(i);
            retStmt.setReturnReplacement(languageVariableName,returnVariableType,labelName);
        }
    }

    /**
     * Used when there are no explicit returns or when code is not wanted as an expression. The
     * trailing value is cast toward the preferred type when one exists.
     */
    String[] generateCodeWithSimpleReturn(FormulaContext cxt) throws FormulaException {
        String[] codeArray = generateCode0(cxt,true,true);
        return codeArray;
    }

    /**
     * Names are made unique per context: an identifier "7" gives label "retOut7" and variable
     * "retValue7". The result is three strings (the variable declaration with its default value,
     * the labelled block, and the possibly cast variable reference), or only the block when the
     * enclosing type is void.
     */
    String[] generateCodeWithReturnSubstitution(FormulaContext cxt) throws FormulaException {
        StringBuffer retBlock = new StringBuffer();
        String cxtIdentifier = cxt.getUniqueContextIdentifier();
        String retLabelName = new StringBuilder("retOut").append(cxtIdentifier).toString();
        String retVariableLanguageName = new StringBuilder("retValue").append(cxtIdentifier).toString();

        Object enclosingReturnType = getEnclosingReturnType(cxt);
        List returnStatements = getReturnStatements();
        // Must run before generateCode0 so that the returns are generated in their rewritten form.
        convertReturnToBreak(retVariableLanguageName,enclosingReturnType,retLabelName,returnStatements);

        // For Java the label goes in front of the block, so that the break-style jump leaves it.
        if (cxt.getLanguageName().equals("java") ) {
            retBlock.append(retLabelName).append(": ");
        }
        retBlock.append("{").append(cxt.getLineTerminator());
        String[] codeArray = generateCode0(cxt,true,false);
        boolean returnsExpression = !TypeFunctions.isVoid(enclosingReturnType);
        Object lastReturnType = getLastReturnType(cxt);
        boolean lastReturnsExpression =  !TypeFunctions.isVoid(lastReturnType);
        // When the last statement yields a value, its code is held back from the loop and emitted
        // as an assignment to the result variable instead.
        int lastExpressionIndex = codeArray.length;
        if (lastReturnsExpression) lastExpressionIndex = codeArray.length -1 ;
        for (int i = 0; i < lastExpressionIndex; i++) {
            retBlock.append(codeArray[i]);
        }
        if (lastReturnsExpression) {
            String lastExpressionStr = codeArray[lastExpressionIndex];
            String assignCode = new StringBuilder(retVariableLanguageName)
                .append(" = ")
                .append(lastExpressionStr)
                .toString();
            assignCode = new StringBuilder(assignCode)
                .append ( cxt.getStatementLineTerminator(assignCode))
                .toString();
            retBlock.append(assignCode);
        }
        retBlock.append("}").append(cxt.getLineTerminator());
        if (cxt.getLanguageName().equals("cpp") || cxt.getLanguageName().equals("c#")) {
            // cannot have label without a statement after it. ; is something that achieves it and helps format it
            retBlock.append(retLabelName).append(": ; ");
        }
        // The variable is declared before the block with the language's default value, or null for
        // nullable types, so it is assigned on every path.
        if (returnsExpression) {
            String languageTypeName = cxt.getLanguageTypeName(enclosingReturnType);
            String defaultValueString = cxt.getDefaultValueString(enclosingReturnType);
            if (FormulaType.isNullableType(enclosingReturnType)) { 
                defaultValueString = "null";
            }
            String assignCode = new StringBuilder(String.valueOf(languageTypeName))
                .append(" ")
                .append(retVariableLanguageName)
                .append(" = ")
                .append(defaultValueString)
                .toString();
            assignCode = new StringBuilder(assignCode)
                .append ( cxt.getStatementLineTerminator(assignCode))
                .toString();
            Object preferredReturnType = getPreferredOrEnclosingReturnType(cxt);
            retVariableLanguageName = cxt.applyImplicitCast(enclosingReturnType,preferredReturnType,retVariableLanguageName);
            return new String[]{assignCode,retBlock.toString(),retVariableLanguageName};
        } else {
            return new String[]{retBlock.toString()};
        }
    }

    /**
     * True when any expression is a field access to a non-local variable. Null entries from bare
     * returns fail the instanceof test and are skipped.
     */
    private boolean hasFieldAccess(List returnExpressions) {
        for (int i = 0; i < returnExpressions.size(); i++) {
            ExpressionNode expressionNode = (ExpressionNode)returnExpressions.get(i);
            if (expressionNode instanceof FieldAccessNode) {
                FieldAccessNode node=(FieldAccessNode)expressionNode;
                if (node.getVariableInfo() != null && ! node.getVariableInfo().isLocal()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A preferred type from the context replaces the computed type outright, whereas the method
     * below merges the two.
     */
    private Object getPreferredOrEnclosingReturnType(FormulaContext cxt) throws FormulaException {
        Object preferredType = cxt.getPreferredReturnType();
        if (preferredType != null) return preferredType;
        return getEnclosingReturnType(cxt);
    }
    /**
     * The block's validated type is widened together with the context's preferred type when one is
     * set.
     */
    private Object getEnclosingReturnType(FormulaContext cxt) throws FormulaException {
        Object enclosingReturnType = cxt.getReturnType(this);
        Object preferredType = cxt.getPreferredReturnType();
        if (preferredType != null) {
            enclosingReturnType = TypeFunctions.getEnclosingReturnType(preferredType,enclosingReturnType);
        } 
        return enclosingReturnType;
    }
    /**
     * Folds all return types from a null start, for example types A and B give the enclosing type
     * of (enclosing of null and A) and B. With no returns, the default type is used alone;
     * otherwise a non-void default is merged in as well. When nullable results are preferred and
     * any result reads a non-local field, the type is made nullable.
     */
    private Object getEnclosingReturnType(Object defaultReturnType,List returnTypes,FormulaValidationContext cxt) throws FormulaException {
        Object enclosingType=null;
        for (int i = 0; i < returnTypes.size(); i++) {
            Object returnType =  returnTypes.get(i);
            enclosingType = TypeFunctions.getEnclosingReturnType(enclosingType,returnType);
        }
        if (enclosingType == null) {
            enclosingType = defaultReturnType;
        } else {
            if (!TypeFunctions.isVoid(defaultReturnType)) {
                enclosingType = TypeFunctions.getEnclosingReturnType(enclosingType,defaultReturnType);
            }
        }
        if (cxt.isNullablePreferred())   {
            if (hasFieldAccess(getReturnExpressions(cxt))) {
                enclosingType = FormulaType.toNullableType(enclosingType);
            }
        }
        return enclosingType;
    }

    /**
     * A return without an expression contributes void, so it takes part in the merge like any
     * other path.
     */
    private List getReturnTypes(List returnStatements,FormulaValidationContext cxt) throws FormulaException {
        List returnTypes=new ArrayList();
        for (int i = 0; i < returnStatements.size(); i++) {
            ReturnStatementNode returnStatementNode = (ReturnStatementNode)returnStatements.get(i);
            ExpressionNode retExpr = returnStatementNode.getReturnExpression();
            if (retExpr != null) {
                returnTypes.add(cxt.getReturnType(retExpr));
            } else {
                returnTypes.add(FormulaTypeConstants.VOID_TYPE);
            }
        }
        return returnTypes;
    }

    /**
     * Validation runs first, only for its checks and errors, in its own phase. Generation then
     * runs in a new scope that is always closed, including on exceptions.
     */
    public String[] generateRootCode(FormulaContext cxt, boolean asExpression) throws FormulaException {
        cxt.setPhase("validation");
        // validate the code including return statements
        cxt.getReturnType(this);
        cxt.setPhase("CG");
        cxt.createScope();
        try {
            // Return substitution is needed only when explicit returns exist and a value is
            // wanted; otherwise the last expression supplies the value.
            if (asExpression && hasExplicitReturn()) {
                return generateCodeWithReturnSubstitution(cxt);
            } else {
                return generateCodeWithSimpleReturn(cxt);
            }
        } finally {
            cxt.endScope();
        }
    }
    
    /**
     * Builds one code string per statement. In expression mode, a trailing non-void expression
     * statement is generated as the value, with a cast to the target type. Statements inserted by
     * the context while generating that last statement are placed before its code.
     */
    private String[] generateCode0(FormulaContext cxt,boolean asExpression,boolean castToPreferred) throws FormulaException {
        // when generating code the return type might be different from validation phase
        // because of the special variables that would have been added to the context
        List codeArray=new ArrayList(nodes.size() + 1);
        for (int i = 0; i < nodes.size(); i++) {
            StatementNode node =  (StatementNode)nodes.get(i);
            if (asExpression && i == nodes.size() - 1 && node instanceof ExpressionStatementNode && !FormulaTypeConstants.VOID_TYPE.equals(cxt.getReturnType(node))
                )  {
                ExpressionStatementNode stmtNode = (ExpressionStatementNode)node;
                Object  lastReturnType = cxt.getReturnType(stmtNode);
                Object targetReturnType = castToPreferred? getPreferredOrEnclosingReturnType(cxt):getEnclosingReturnType(cxt);
                // collect the statements inserted while generating debug info and code for the last statement
                List oldPreStatements = cxt.getInsertedStatements(null);
                stmtNode.generateDebugInfo(cxt,true);
                String stmtCode;
                // This compares object references: when the two type objects differ, the cast is
                // built from the expression node; otherwise the generated statement is passed
                // through applyImplicitCast.
                if  (lastReturnType != targetReturnType) {
                    ExpressionNode expressionNode = stmtNode.getExpressionNode();
                    stmtCode = cxt.applyImplicitCast(targetReturnType,expressionNode);
                    stmtCode = ExpressionStatementNode.getStatementTerminator(stmtCode,asExpression,cxt);
                } else {
                    stmtCode = stmtNode.generateStatement(cxt,asExpression);
                    stmtCode = cxt.applyImplicitCast(lastReturnType,targetReturnType,stmtCode);
                }
                List preStatements = cxt.getInsertedStatements(oldPreStatements);
                if (preStatements != null) {
                    codeArray.addAll(preStatements);
                }
                codeArray.add(stmtCode);
            } else {
                String stmtCode = node.generate(cxt);
                codeArray.add(stmtCode);
            }
        }
        return (String[])codeArray.toArray(new String[codeArray.size()]); 
    }
    /**
     * Requires a non-empty list, like getLastNode.
     */
    private Object getLastReturnType(FormulaValidationContext cxt) throws FormulaException {
        StatementNode lastNode = (StatementNode)nodes.get(nodes.size()-1);
        Object type = cxt.getReturnType(lastNode);
        return type;
    }

    private StatementNode getLastStatement(FormulaValidationContext cxt) throws FormulaException {
        StatementNode lastNode = (StatementNode)nodes.get(nodes.size()-1);
        return lastNode;
    }


    /**
     * Each statement is followed by ";", so a list of a and b prints as "a;b;" and an empty list
     * prints as "".
     */
    public String toString() {
        String toRet="";
        for (int i=0; i < nodes.size(); i++) {
            StatementNode node = (StatementNode)nodes.get(i);
            toRet=new StringBuilder(toRet).append(node.toString()).append(";").toString();
        }
        return toRet;
    }

    /**
     * Returns the live list, not a copy, and isTerminal iterates over it directly.
     */
    public List getNodes() {
        return nodes;
    }
}
