/*
 * Builds a formula AST while an SSYacc table-driven parser reduces grammar productions. reduce
 * switches on the production number, reads the right-hand-side elements by 0-based position
 * through getNode and getLexeme, and leaves the new node on a FormulaStackElement that it returns
 * to the parser. nextLexeme sits between the lexer and the parser: it turns comment tokens into
 * CommentNode objects held by a CommentManager, which the Start production attaches to the
 * finished FormulaAST. Each node's source location runs from its first to its last right-hand-side
 * element, taken either from a child node or from a lexeme's 0-based line and offset made 1-based.
 * Syntax errors and an unclosed comment are stored for getFormulaException, unconvertible numeric
 * literals throw FormulaParseException, and a multi-character character literal only adds to
 * warnings; setRetainStructure must be called before parsing.
 */
package com.ixnodor.transform.design.formula.parser;

import com.sandstone.vparse.SSLex;
import com.sandstone.vparse.SSLexLexeme;
import com.sandstone.vparse.SSYacc;
import com.sandstone.vparse.SSYaccStackElement;
import com.sandstone.vparse.SSYaccTable;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaParseException;
import com.ixnodor.transform.design.formula.ast.ArrayAccessNode;
import com.ixnodor.transform.design.formula.ast.ArrayInitNode;
import com.ixnodor.transform.design.formula.ast.BracketNode;
import com.ixnodor.transform.design.formula.ast.BreakStatementNode;
import com.ixnodor.transform.design.formula.ast.ClosureBlock;
import com.ixnodor.transform.design.formula.ast.ClosureFunctionNode;
import com.ixnodor.transform.design.formula.ast.CommentManager;
import com.ixnodor.transform.design.formula.ast.CommentNode;
import com.ixnodor.transform.design.formula.ast.ContinueStatementNode;
import com.ixnodor.transform.design.formula.ast.DoWhileStatementNode;
import com.ixnodor.transform.design.formula.ast.EmptyStatementNode;
import com.ixnodor.transform.design.formula.ast.ExpressionNode;
import com.ixnodor.transform.design.formula.ast.ExpressionNodeListNode;
import com.ixnodor.transform.design.formula.ast.ExpressionStatementNode;
import com.ixnodor.transform.design.formula.ast.FieldAccessNode;
import com.ixnodor.transform.design.formula.ast.ForEachExprNode;
import com.ixnodor.transform.design.formula.ast.ForEachStatementNode;
import com.ixnodor.transform.design.formula.ast.ForStatementNode;
import com.ixnodor.transform.design.formula.ast.FormulaAST;
import com.ixnodor.transform.design.formula.ast.FormulaNameNode;
import com.ixnodor.transform.design.formula.ast.FormulaNode;
import com.ixnodor.transform.design.formula.ast.Function;
import com.ixnodor.transform.design.formula.ast.FunctionNode;
import com.ixnodor.transform.design.formula.ast.IfElseStatementNode;
import com.ixnodor.transform.design.formula.ast.LabelStatementNode;
import com.ixnodor.transform.design.formula.ast.LiteralNode;
import com.ixnodor.transform.design.formula.ast.LocalVariableDeclarationStatementNode;
import com.ixnodor.transform.design.formula.ast.Node;
import com.ixnodor.transform.design.formula.ast.NodeList;
import com.ixnodor.transform.design.formula.ast.ObjectInitNode;
import com.ixnodor.transform.design.formula.ast.Parameter;
import com.ixnodor.transform.design.formula.ast.ReturnStatementNode;
import com.ixnodor.transform.design.formula.ast.StatementListNode;
import com.ixnodor.transform.design.formula.ast.StatementNode;
import com.ixnodor.transform.design.formula.ast.TemplateStringNode;
import com.ixnodor.transform.design.formula.ast.ThrowStatementNode;
import com.ixnodor.transform.design.formula.ast.WhileStatementNode;
import com.ixnodor.transform.lang.IllegalValueException;
import com.ixnodor.transform.util.EscapedStringLiteral;
import com.ixnodor.transform.util.Location;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements OperatorFunctions while driving the parse: the parser pulls input through nextLexeme
 * and calls reduce for every production, and each reduction expects its stack elements to be
 * FormulaStackElement instances created by stackElement.
 */
class formulaYaccClass extends SSYacc
   implements OperatorFunctions
{

   /**
    * Production numbers that reduce receives as q_prod. Each value must match the numbering in the
    * parse table passed to the constructor, or reduce builds the wrong node for a rule; the
    * numbering continues without gaps through formulaYaccProdmethodbody1.
    */
   public static final int formulaYaccProdStart = 1;

   /**
    * The three integer forms are parsed in reduce with radix 10, 8 and 16 respectively.
    */
   public static final int formulaYaccProdIntegerLit1 = 2;

   public static final int formulaYaccProdIntegerLit2 = 3;

   public static final int formulaYaccProdIntegerLit3 = 4;

   public static final int formulaYaccProdFloatLit1 = 5;

   public static final int formulaYaccProdFloatLit2 = 6;

   public static final int formulaYaccProdFloatLit3 = 7;

   public static final int formulaYaccProdFloatLit4 = 8;

   public static final int formulaYaccProdBoolLit1 = 9;

   public static final int formulaYaccProdBoolLit2 = 10;

   /**
    * The six character literal forms: a plain character, a named escape, two octal forms, a hex
    * form, and one decoded through EscapedStringLiteral.
    */
   public static final int formulaYaccProdCharLit1 = 11;

   public static final int formulaYaccProdCharLit2 = 12;

   public static final int formulaYaccProdCharLit3 = 13;

   public static final int formulaYaccProdCharLit4 = 14;

   public static final int formulaYaccProdCharLit5 = 15;

   public static final int formulaYaccProdCharLit6 = 16;

   /**
    * Two delimited string forms, one of them empty, and a template form whose body is kept in a
    * TemplateStringNode.
    */
   public static final int formulaYaccProdStringLit1 = 17;

   public static final int formulaYaccProdStringLit2 = 18;

   public static final int formulaYaccProdStringLit3 = 19;

   public static final int formulaYaccProdNullLit = 20;

   public static final int formulaYaccProdliteral1 = 21;

   public static final int formulaYaccProdliteral2 = 22;

   public static final int formulaYaccProdliteral3 = 23;

   public static final int formulaYaccProdliteral4 = 24;

   public static final int formulaYaccProdliteral5 = 25;

   public static final int formulaYaccProdliteral6 = 26;

   public static final int formulaYaccProdname1 = 27;

   public static final int formulaYaccProdname2 = 28;

   public static final int formulaYaccProdsimplename = 29;

   /**
    * Extends a name one segment at a time, so a dotted name is built left to right across several
    * reductions.
    */
   public static final int formulaYaccProdqualifiedname = 30;

   public static final int formulaYaccProdCompUnit1 = 31;

   public static final int formulaYaccProdAssignExpr1 = 32;

   public static final int formulaYaccProdAssignExpr2 = 33;

   public static final int formulaYaccProdAssign1 = 34;

   public static final int formulaYaccProdLeftHandSide1 = 35;

   public static final int formulaYaccProdLeftHandSide2 = 36;

   public static final int formulaYaccProdAssignOp1 = 37;

   public static final int formulaYaccProdAssignOp2 = 38;

   public static final int formulaYaccProdAssignOp3 = 39;

   public static final int formulaYaccProdAssignOp4 = 40;

   public static final int formulaYaccProdAssignOp5 = 41;

   public static final int formulaYaccProdAssignOp6 = 42;

   public static final int formulaYaccProdExpr = 43;

   public static final int formulaYaccProdFldAccess1 = 44;

   public static final int formulaYaccProdMethInvocation1 = 45;

   public static final int formulaYaccProdMethInvocation2 = 46;

   public static final int formulaYaccProdMethInvocation3 = 47;

   public static final int formulaYaccProdClosMethInvoc1 = 48;

   public static final int formulaYaccProdClosMethInvoc2 = 49;

   public static final int formulaYaccProdClosMethInvoc3 = 50;

   public static final int formulaYaccProdClosureBlock1 = 51;

   public static final int formulaYaccProdClosureBlock2 = 52;

   public static final int formulaYaccProdArgListOpt1 = 53;

   public static final int formulaYaccProdArgListOpt2 = 54;

   public static final int formulaYaccProdArgList1 = 55;

   public static final int formulaYaccProdArgList2 = 56;

   public static final int formulaYaccProdFnName = 57;

   public static final int formulaYaccProdPrimaryNoNew1 = 58;

   public static final int formulaYaccProdPrimaryNoNew2 = 59;

   public static final int formulaYaccProdPrimaryNoNew4 = 60;

   public static final int formulaYaccProdPrimaryNoNew5 = 61;

   public static final int formulaYaccProdPrimaryNoNew6 = 62;

   public static final int formulaYaccProdPrimaryNoNew7 = 63;

   public static final int formulaYaccProdPrimaryNoNew8 = 64;

   public static final int formulaYaccProdPrimaryNoNew9 = 65;

   public static final int formulaYaccProdArrayAccess1 = 66;

   public static final int formulaYaccProdArrayAccess2 = 67;

   public static final int formulaYaccProdArrayInit1 = 68;

   public static final int formulaYaccProdArrayInit2 = 69;

   public static final int formulaYaccProdArrayInit3 = 70;

   public static final int formulaYaccProdArrayInitList1 = 71;

   public static final int formulaYaccProdArrayInitList2 = 72;

   public static final int formulaYaccProdArrayInitExpr1 = 73;

   public static final int formulaYaccProdObjectInit1 = 74;

   public static final int formulaYaccProdObjPropList1 = 75;

   public static final int formulaYaccProdObjPropList2 = 76;

   public static final int formulaYaccProdObjProp = 77;

   public static final int formulaYaccProdPrimary1 = 78;

   public static final int formulaYaccProdPrimary2 = 79;

   public static final int formulaYaccProdMulExpr1 = 80;

   public static final int formulaYaccProdMulExpr2 = 81;

   public static final int formulaYaccProdMulExpr3 = 82;

   public static final int formulaYaccProdMulExpr4 = 83;

   public static final int formulaYaccProdAddExpr1 = 84;

   public static final int formulaYaccProdAddExpr2 = 85;

   public static final int formulaYaccProdAddExpr3 = 86;

   public static final int formulaYaccProdShiftExp1 = 87;

   public static final int formulaYaccProdShiftExp2 = 88;

   public static final int formulaYaccProdShiftExp3 = 89;

   public static final int formulaYaccProdShiftExp4 = 90;

   public static final int formulaYaccProdRelExpr1 = 91;

   public static final int formulaYaccProdRelExpr2 = 92;

   public static final int formulaYaccProdRelExpr3 = 93;

   public static final int formulaYaccProdRelExpr4 = 94;

   public static final int formulaYaccProdRelExpr5 = 95;

   public static final int formulaYaccProdEqExpr1 = 96;

   public static final int formulaYaccProdEqExpr2 = 97;

   public static final int formulaYaccProdEqExpr3 = 98;

   public static final int formulaYaccProdAndExpr1 = 99;

   public static final int formulaYaccProdAndExpr2 = 100;

   public static final int formulaYaccProdExOrExpr1 = 101;

   public static final int formulaYaccProdExOrExpr2 = 102;

   public static final int formulaYaccProdInOrExpr1 = 103;

   public static final int formulaYaccProdInOrExpr2 = 104;

   public static final int formulaYaccProdCondAndExpr1 = 105;

   public static final int formulaYaccProdCondAndExpr2 = 106;

   public static final int formulaYaccProdCondOrExpr1 = 107;

   public static final int formulaYaccProdCondOrExpr2 = 108;

   public static final int formulaYaccProdCondExpr1 = 109;

   public static final int formulaYaccProdCondExpr2 = 110;

   public static final int formulaYaccProdUnrExpr1 = 111;

   public static final int formulaYaccProdExprStmt = 112;

   public static final int formulaYaccProdblockstmtlist1 = 113;

   public static final int formulaYaccProdblockstmtlist2 = 114;

   public static final int formulaYaccProdblockstmt = 115;

   public static final int formulaYaccProdUnrExpr2 = 116;

   public static final int formulaYaccProdUnrExpr3 = 117;

   public static final int formulaYaccProdUnrExpr4 = 118;

   public static final int formulaYaccProdUnrExpr5 = 119;

   public static final int formulaYaccProdUnrExpr6 = 120;

   public static final int formulaYaccProdUnrExpr7 = 121;

   public static final int formulaYaccProdUnrExpr8 = 122;

   public static final int formulaYaccProdPreIncr = 123;

   public static final int formulaYaccProdPreDecr = 124;

   public static final int formulaYaccProdPostIncr = 125;

   public static final int formulaYaccProdPostDecr = 126;

   public static final int formulaYaccProdstatementblk1 = 127;

   public static final int formulaYaccProdstatement1 = 128;

   public static final int formulaYaccProdstatement2 = 129;

   public static final int formulaYaccProdstatement3 = 130;

   public static final int formulaYaccProdstatement4 = 131;

   public static final int formulaYaccProdstatement5 = 132;

   public static final int formulaYaccProdstatement15 = 133;

   public static final int formulaYaccProdstatement6 = 134;

   public static final int formulaYaccProdstatement7 = 135;

   public static final int formulaYaccProdstatement8 = 136;

   public static final int formulaYaccProdstatement10 = 137;

   public static final int formulaYaccProdstatement11 = 138;

   public static final int formulaYaccProdstatement12 = 139;

   public static final int formulaYaccProdstatement13 = 140;

   public static final int formulaYaccProdstatement14 = 141;

   public static final int formulaYaccProdstatement9 = 142;

   public static final int formulaYaccProdstatement16 = 143;

   public static final int formulaYaccProdforstatement = 144;

   public static final int formulaYaccProdforinitopt1 = 145;

   public static final int formulaYaccProdforinitopt2 = 146;

   public static final int formulaYaccProdwhilestatement = 147;

   public static final int formulaYaccProddostatement = 148;

   public static final int formulaYaccProdExprOpt1 = 149;

   public static final int formulaYaccProdExprOpt2 = 150;

   public static final int formulaYaccProdForInit1 = 151;

   public static final int formulaYaccProdForInit2 = 152;

   public static final int formulaYaccProdforupdateopt1 = 153;

   public static final int formulaYaccProdforupdateopt2 = 154;

   public static final int formulaYaccProdForUpdate = 155;

   public static final int formulaYaccProdforeachstatement1 = 156;

   public static final int formulaYaccProdforeachstatement2 = 157;

   public static final int formulaYaccProdForEachExprList1 = 158;

   public static final int formulaYaccProdForEachExprList2 = 159;

   public static final int formulaYaccProdForEachExpr1 = 160;

   public static final int formulaYaccProdForEachExpr2 = 161;

   public static final int formulaYaccProdForEachExpr3 = 162;

   public static final int formulaYaccProdForEachExpr4 = 163;

   public static final int formulaYaccProdifthenstmt = 164;

   public static final int formulaYaccProdifthenelsestmt = 165;

   public static final int formulaYaccProdblockstmtlistopt1 = 166;

   public static final int formulaYaccProdblockstmtlistopt2 = 167;

   public static final int formulaYaccProdEmptyStmt = 168;

   public static final int formulaYaccProdlabelstatement = 169;

   public static final int formulaYaccProdBrkStatement1 = 170;

   public static final int formulaYaccProdBrkStatement2 = 171;

   public static final int formulaYaccProdContStatement1 = 172;

   public static final int formulaYaccProdContStatement2 = 173;

   public static final int formulaYaccProdreturnstatement = 174;

   public static final int formulaYaccProdlocalvardecl1 = 175;

   public static final int formulaYaccProdlocalvardecl2 = 176;

   public static final int formulaYaccProdlocalvardecl3 = 177;

   public static final int formulaYaccProdlocalvardecl4 = 178;

   public static final int formulaYaccProdlocalvardeclstmt1 = 179;

   public static final int formulaYaccProdswitchstmt = 180;

   public static final int formulaYaccProdswitchblock1 = 181;

   public static final int formulaYaccProdswitchblock2 = 182;

   public static final int formulaYaccProdswitchstmtgrplst1 = 183;

   public static final int formulaYaccProdswitchstmtgrplst2 = 184;

   public static final int formulaYaccProdswitchstmtgrp = 185;

   public static final int formulaYaccProdswitchlabelopt1 = 186;

   public static final int formulaYaccProdswitchlabelopt2 = 187;

   public static final int formulaYaccProdswitchlabellist1 = 188;

   public static final int formulaYaccProdswitchlabellist2 = 189;

   public static final int formulaYaccProdswitchlabel1 = 190;

   public static final int formulaYaccProdswitchlabel2 = 191;

   public static final int formulaYaccProdthrowstatement1 = 192;

   public static final int formulaYaccProdClsBody1 = 193;

   public static final int formulaYaccProdClsBody2 = 194;

   public static final int formulaYaccProdClsBody3 = 195;

   public static final int formulaYaccProdClsBodyDeclList1 = 196;

   public static final int formulaYaccProdClsBodyDeclList2 = 197;

   public static final int formulaYaccProdClsBodyDecl1 = 198;

   public static final int formulaYaccProdClsMemDecl2 = 199;

   public static final int formulaYaccProdmethoddecl1 = 200;

   public static final int formulaYaccProdmethodheader1 = 201;

   public static final int formulaYaccProdmethoddeclarator1 = 202;

   public static final int formulaYaccProdmethoddeclarator2 = 203;

   public static final int formulaYaccProdFormalParamLst1 = 204;

   public static final int formulaYaccProdFormalParamLst2 = 205;

   public static final int formulaYaccProdformalparam1 = 206;

   public static final int formulaYaccProdmethodbody1 = 207;

   /**
    * Result element of the reduction in progress. reduce clears it first, and allocElement or a
    * pass-through case sets it, so setElementLocation writes the span onto the node just built.
    */
   private FormulaStackElement elem = null;

   /**
    * Last syntax error or unclosed-comment error. Each new error replaces the previous one, and
    * getFormulaException returns it.
    */
   private FormulaException formulaError = null;

   /**
    * Non-fatal problems, such as a multi-character character literal, kept as FormulaException
    * objects carrying the offending element's location; parsing goes on after each one.
    */
   List warnings = new ArrayList();

   /**
    * Collects the comments found by nextLexeme during one parse. The Start reduction hands it to
    * the AST and installs a fresh one, so a later parse starts with no comments.
    */
   CommentManager commentManager = new CommentManager();

   private FormulaAST m_formulaAST;

   /**
    * When true, parenthesised expressions keep a BracketNode and FormulaAST.finished is told to
    * retain structure. When false, the inner expression replaces the parentheses.
    */
   private boolean m_retainStructure;

   public boolean isRetainStructure()
   {
      return m_retainStructure;
   }

   public void setRetainStructure(boolean retainStructure)
   {
      this.m_retainStructure = retainStructure;
   }

   public FormulaAST getFormulaAST()
   {
      return m_formulaAST;
   }

   /**
    * The table supplies the production numbering used by reduce. The lexer feeds super.nextLexeme,
    * which the override below filters.
    */
   public formulaYaccClass(SSYaccTable q_table, SSLex q_lex)
   {
      super(q_table, q_lex);
   }

   /**
    * Text of the comment being collected. A comment spans several tokens, so the buffer is cleared
    * when a comment starts and after it is emitted.
    */
   StringBuffer cmtstring = new StringBuffer();

   /**
    * Start of the comment being collected. It is reused as the error location if input ends inside
    * a comment.
    */
   Location commentStartLine;

   Location commentEndLine;

   /**
    * Set by the comment-start token and cleared by the closing token 180. If it is still set when
    * the lexer returns null, the comment was never closed.
    */
   boolean inComment;

   /**
    * Loops until a token the grammar should see arrives. Comment tokens are appended to cmtstring
    * and turned into CommentNode objects, and only the default branch returns a real token, so the
    * parser never receives comment text.
    */
   public SSLexLexeme nextLexeme()
   {
      while (true)
      {
         SSLexLexeme next;
         // A null from the lexer ends input. If a comment is open, the method reports an error and
         // returns a placeholder token instead of end of input.
         if ((next = super.nextLexeme()) == null)
         {
            if (inComment)
            {
               String errorMessage = "Unclosed multiline comment";
               formulaError = new FormulaException(errorMessage,
                     commentStartLine, commentStartLine);
               // Return a placeholder lexeme positioned at the comment start
               SSLexLexeme ssLexLexeme = new SSLexLexeme("/*",
                     commentStartLine.getLine());
               ssLexLexeme.m_line = commentStartLine.getLine() - 1;
               ssLexLexeme.m_offset = commentStartLine.getColumn();

               return ssLexLexeme;
            }
            // No comment is open, so the null passes through and the parser sees end of input.
            return next;
         }
         int tok = next.token();
         switch (tok)
         {
            // multi-line comment start
            case 68:
               // A new comment discards any partial text left in the buffer, then takes the
               // opening token's characters.
               cmtstring.setLength(0);
               cmtstring.append(toLexChars(next));

               commentStartLine = getStartLocation(next);
               inComment = true; //Set flag and continue
               break;

            // Starts a comment the same way but leaves inComment false, so end of input after it
            // raises no unclosed-comment error; token 182 completes it.
            case 69:
               commentStartLine = getStartLocation(next);
               cmtstring.setLength(0);
               cmtstring.append(toLexChars(next));
               break;
            // Body tokens of a comment only extend the buffer; they never reach the parser.
            case 177:
            case 178:
               cmtstring.append(toLexChars(next)); //Append and continue
               break;
            case 179:
               cmtstring.append(toLexChars(next)); //Append and continue
               break;

            // multi-line comment end
            case 180:
               // The end location comes from this closing token, so the node spans from the
               // opening token's start to the closing token's end.
               commentEndLine = getEndLocation(next);
               cmtstring.append(toLexChars(next)); //Append
               // Built with flag false, whereas the comment completed by token 182 uses true.
               CommentNode cmt = new CommentNode(cmtstring.toString(),
                     commentStartLine, commentEndLine, false);
               commentManager.addComment(cmt);

               // Clearing the buffer and the flag lets the next comment start fresh and stops end
               // of input from reporting this comment as unclosed.
               cmtstring.setLength(0);

               inComment = false;
               break;

            // Appends like the other body tokens; the comment is emitted only when token 182
            // arrives.
            case 181:
               cmtstring.append(toLexChars(next)); //Append
               break;
            // Ends the comment without appending this token's own text, records the comment with
            // flag true and clears the buffer.
            case 182:
               commentEndLine = getEndLocation(next);
               CommentNode cmt1 = new CommentNode(cmtstring.toString(),
                     commentStartLine, commentEndLine, true);
               commentManager.addComment(cmt1);
               cmtstring.setLength(0);
               break;

            // Any other token is real input and goes back to the parser. Apart from end of input,
            // this is the only way out of the loop.
            default:
               return next;

         }
      }
   }

   /**
    * Raw character array of the token. Callers wrap or append it, so the comment buffer receives
    * the exact source text.
    */
   private char[] toLexChars(SSLexLexeme next)
   {
      return next.lexeme();
   }

   /**
    * Builds the node for production q_prod from its q_size right-hand-side elements, read by
    * 0-based position; for a + b, position 0 is a, 1 is the plus token and 2 is b. When a case
    * allocates nothing, the element at position 0 is returned, which is how single-child rules and
    * in-place list extensions pass their node up.
    */
   public SSYaccStackElement reduce(int q_prod, int q_size)
   {
      // Cleared on every reduction so that the fallback at the end can tell whether a case built a
      // new element.
      elem = null;
      switch (q_prod)
      {

         case formulaYaccClass.formulaYaccProdStart:
            // Position 0 holds the whole program's FormulaAST, built by a ClsBody production.
            m_formulaAST = (FormulaAST) getNode(0);
            // The same retain flag is used here and in the bracket case, so one parse treats
            // structure consistently.
            m_formulaAST.finished(m_retainStructure);
            m_formulaAST.setCommentManager(commentManager);
            // A fresh manager keeps the comments of a later parse with this instance out of the
            // AST just produced.
            commentManager = new CommentManager();
            break;

         case formulaYaccClass.formulaYaccProdIntegerLit1:
            // Decimal form: the whole lexeme, suffix included, goes to toIntLiteralExpression,
            // which strips an l/L or n/N suffix.
            String value = getLexeme(0);
            toIntLiteralExpression(value, 10);
            break;

         case formulaYaccClass.formulaYaccProdIntegerLit2:
            // Parsed with radix 8; for example, the lexeme 017 gives Integer 15.
            value = getLexeme(0);
            toIntLiteralExpression(value, 8);
            break;

         case formulaYaccClass.formulaYaccProdIntegerLit3:
            // The first two characters are the radix prefix and are dropped before parsing in base
            // 16. For example, 0x1F becomes 1F, Integer 31, and 0xFFL becomes FFL, Long 255.
            value = getLexeme(0).substring(2);
            toIntLiteralExpression(value, 16);
            break;

         case formulaYaccClass.formulaYaccProdFloatLit1:
         case formulaYaccClass.formulaYaccProdFloatLit2:
         case formulaYaccClass.formulaYaccProdFloatLit3:
         case formulaYaccClass.formulaYaccProdFloatLit4:
            // All four float forms share one conversion, which picks Float, BigDecimal or Double
            // from the suffix.
            value = getLexeme(0);
            toFloatLiteralExpression(value);
            break;

         case formulaYaccClass.formulaYaccProdBoolLit1:
            // A boolean literal takes its location from its single keyword token.
            allocElement().setFormulaNode(new LiteralNode(Boolean.TRUE));
            setElementLocation(0);
            break;

         case formulaYaccClass.formulaYaccProdBoolLit2:
            allocElement().setFormulaNode(new LiteralNode(Boolean.FALSE));
            setElementLocation(0);
            break;

         case formulaYaccClass.formulaYaccProdCharLit1:
            // A well-formed character literal has exactly three characters: quote, character,
            // quote.
            String lexeme = getLexeme(0);
            if (lexeme.length() != 3)
            {
               // A longer literal is accepted with a warning rather than an error; for example,
               // 'ab' yields 'a' and adds a FormulaException to warnings.
               warning(0, "Unexpected multi char literal "
                     + lexeme
                     + ". Only the first character will be used.");
            }
            // Index 1 is the character right after the opening quote.
            Object value1 = new Character(lexeme.charAt(1));
            allocElement().setFormulaNode(new LiteralNode(value1));
            setElementLocation(0);
            break;

         case formulaYaccClass.formulaYaccProdCharLit2:
            String seq = getLexeme(0);
            // For an escape literal such as '\n' the lexeme is quote, backslash, letter, quote, so
            // index 2 is the letter that selects the control character.
            switch (seq.charAt(2))
            {
               case 'b' :
                  allocElement().setFormulaNode(
                        new LiteralNode(new Character('\b')));
                  break;
               case 't' :
                  allocElement().setFormulaNode(
                        new LiteralNode(new Character('\t')));
                  break;

               case 'n' :
                  allocElement().setFormulaNode(
                        new LiteralNode(new Character('\n')));
                  break;

               case 'f' :
                  allocElement().setFormulaNode(
                        new LiteralNode(new Character('\f')));
                  break;
               case 'r' :
                  allocElement().setFormulaNode(
                        new LiteralNode(new Character('\r')));
                  break;
               case '\"' :
                  allocElement().setFormulaNode(
                        new LiteralNode(new Character('\"')));
                  break;
               case '\'' :
                  allocElement().setFormulaNode(
                        new LiteralNode(new Character('\'')));
                  break;
               case '\\' :
                  allocElement().setFormulaNode(
                        new LiteralNode(new Character('\\')));
                  break;
            }
            // Each escape is a single token, so its location is position 0 alone.
            setElementLocation(0);
            break;

         case formulaYaccClass.formulaYaccProdCharLit3:
         case formulaYaccClass.formulaYaccProdCharLit4:
            String str = getLexeme(0);
            // Drops the quote and backslash at the front and the closing quote at the end, leaving
            // the octal digits; '\101' leaves 101, parsed as 65, the character A.
            str = str.substring(2, str.length() - 1);
            int val;
            try
            {
               val = Integer.parseInt(str, 8);
               allocElement().setFormulaNode(
                     new LiteralNode(new Character((char) val)));
               setElementLocation(0);
            }
            catch (NumberFormatException e)
            {
            }
            break;

         case formulaYaccClass.formulaYaccProdCharLit5:
            str = getLexeme(0);
            // Three leading characters are dropped here rather than two, leaving only the hex
            // digits before the closing quote; a lexeme whose digits are 0041 yields 65, the
            // character A.
            str = str.substring(3, str.length() - 1);
            try
            {
               val = Integer.parseInt(str, 16);
               allocElement().setFormulaNode(
                     new LiteralNode(new Character((char) val)));
               setElementLocation(0);
            }
            catch (NumberFormatException e)
            {
               e.printStackTrace();
            }
            break;

         case formulaYaccClass.formulaYaccProdCharLit6:
            str = getLexeme(0);
            // Only the surrounding quotes are dropped. EscapedStringLiteral converts the remaining
            // escape text, and the first resulting character becomes the literal.
            str = str.substring(1, str.length() - 1);
            try
            {
               String charStr = EscapedStringLiteral.toJavaString(str);
               allocElement().setFormulaNode(
                     new LiteralNode(new Character(charStr.charAt(0))));
               setElementLocation(0);
            }
            catch (IllegalValueException e)
            {
               e.printStackTrace();
            }
            break;

         case formulaYaccClass.formulaYaccProdStringLit1:
            // The text sits between two delimiter tokens, so position 1 is the content. The
            // location runs from the opening delimiter at 0 to the closing one at 2.
            String lexeme1 = getLexeme(1);
            allocElement().setFormulaNode(new LiteralNode(lexeme1));
            setElementLocation(0, 2);
            break;

         case formulaYaccClass.formulaYaccProdStringLit2:
            // Two adjacent delimiters with nothing between them make an empty string.
            allocElement().setFormulaNode(new LiteralNode(""));
            setElementLocation(0, 1);
            break;

         case formulaYaccClass.formulaYaccProdStringLit3:
            String lexeme2 = getLexeme(0);
            // Two characters are dropped from each end of the token, leaving the template body; a
            // 7-character lexeme keeps its middle 3 characters.
            allocElement().setFormulaNode(
                  new TemplateStringNode(lexeme2.substring(2, lexeme2.length()
                        - 2)));
            setElementLocation(0);
            break;

         case formulaYaccClass.formulaYaccProdNullLit:
            // The literal's value is null.
            allocElement().setFormulaNode(new LiteralNode(null));
            setElementLocation(0);
            break;

         case formulaYaccClass.formulaYaccProdsimplename:
            // Identifiers start as FormulaNameNode. Later productions turn them into field
            // accesses, function names or variable names depending on where they appear.
            allocElement().setFormulaNode(new FormulaNameNode(getLexeme(0)));
            setElementLocation(0);
            break;

         case formulaYaccClass.formulaYaccProdqualifiedname:
            // Extends the existing name in place rather than allocating, so the fallback at the
            // end of reduce returns the same element; a becomes a.b, then a.b.c.
            FormulaNameNode formulaNameNode = (FormulaNameNode) getProductionElement(
                  0).getFormulaNode();
            // Positions 1 and 2 are the separator token and the next identifier, both appended as
            // text.
            formulaNameNode.appendToName(getLexeme(1) + getLexeme(2));
            // Only the end moves, so the name's start stays at its first identifier.
            formulaNameNode.setEndLocation(getEndLocation(2));
            break;

         case formulaYaccClass.formulaYaccProdAssign1:
         {
            // The operator comes from the FormulaNameNode built by an AssignOp production, which
            // stores the operator lexeme as its name.
            String operator = ((FormulaNameNode) getNode(1)).getName();
            ExpressionNode lhs = getExpressionNode(0);
            ExpressionNode rhs = getExpressionNode(2);
            String function = "Set";
            // Plain = maps to Set and compound operators map to named functions; an operator not
            // in this list keeps Set.
            if (!operator.equals("="))
            {
               if (operator.equals("+="))
                  function = "PlusEqual";
               else if (operator.equals("-="))
                  function = "MinusEqual";
               else if (operator.equals("*="))
                  function = "MultiplyEqual";
               else if (operator.equals("/="))
                  function = "DivideEqual";
               else if (operator.equals("%="))
                  function = "ModulaEqual";
            }

            // The operator text is kept beside the function name, with the assignment target first
            // and the value second.
            allocElement().setFormulaNode(
                  new FunctionNode(function, operator, new ExpressionNode[]
                  { lhs, rhs }));
            setElementLocation(0, 2);
            break;
         }

         case formulaYaccClass.formulaYaccProdLeftHandSide1:
            // A bare identifier on the left of an assignment becomes a field access on that name.
            FormulaNameNode fldName = (FormulaNameNode) getNode(0);
            allocElement()
                  .setFormulaNode(new FieldAccessNode(fldName.getName()));
            setElementLocation(0, 0);
            break;

         case formulaYaccClass.formulaYaccProdAssignOp1:
         case formulaYaccClass.formulaYaccProdAssignOp2:
         case formulaYaccClass.formulaYaccProdAssignOp3:
         case formulaYaccClass.formulaYaccProdAssignOp4:
         case formulaYaccClass.formulaYaccProdAssignOp5:
         case formulaYaccClass.formulaYaccProdAssignOp6:
            // Each assignment operator is stored as a name node holding its lexeme, which the
            // Assign1 case reads back.
            allocElement().setFormulaNode(new FormulaNameNode(getLexeme(0)));
            setElementLocation(0, 0);
            break;

         case formulaYaccClass.formulaYaccProdFldAccess1:
            // Position 0 is the object expression and position 2 is the member name; position 1 is
            // the separator token.
            allocElement().setFormulaNode(
                  new FieldAccessNode(getExpressionNode(0), getLexeme(2)));
            setElementLocation(0, 2);
            break;

         case formulaYaccClass.formulaYaccProdMethInvocation1:
         {
            // Plain call name(args): the name is at 0, the argument list at 2, and the closing
            // token at 3 ends the location.
            FormulaNameNode fnName = (FormulaNameNode) getNode(0);
            ExpressionNodeListNode nodeList = (ExpressionNodeListNode) getNode(2);
            ExpressionNode[] expNodes = nodeList.toExpressionNodes();
            allocElement().setFormulaNode(
                  new FunctionNode(fnName.getName(), expNodes));
            setElementLocation(0, 3);
            break;
         }

         case formulaYaccClass.formulaYaccProdMethInvocation2:
         {
            // Call on an expression result. createInstanceFunctionNode reads the method name at 2
            // and the arguments at 4, and puts this expression first among the arguments.
            ExpressionNode primary = (ExpressionNode) getNode(0);
            FunctionNode functionNode = createInstanceFunctionNode(primary,
                  false);
            allocElement().setFormulaNode(functionNode);
            setElementLocation(0, 5);
            break;
         }
         case formulaYaccClass.formulaYaccProdMethInvocation3:
         {
            // When the receiver is a bare name, it first becomes a field access that copies the
            // name's locations, so the receiver keeps its own span.
            FormulaNameNode fldNameNode = (FormulaNameNode) getNode(0);
            //Create a fldaccess node
            ExpressionNode primary = new FieldAccessNode(fldNameNode.getName());
            primary.setStartLocation(fldNameNode.getStartLocation());
            primary.setEndLocation(fldNameNode.getEndLocation());

            FunctionNode functionNode = createInstanceFunctionNode(primary,
                  false);
            allocElement().setFormulaNode(functionNode);
            setElementLocation(0, 5);
            break;
         }

         case formulaYaccClass.formulaYaccProdClosMethInvoc1:
         {
            // Call name(args) followed by a block: the ClosureBlock at position 4 goes into the
            // node, and the location ends at the block.
            FormulaNameNode fnName2 = (FormulaNameNode) getNode(0);
            ExpressionNodeListNode nodeList2 = (ExpressionNodeListNode) getNode(2);
            ExpressionNode[] expNodes2 = nodeList2.toExpressionNodes();
            ClosureBlock closureBlock = (ClosureBlock) getNode(4);

            allocElement().setFormulaNode(
                  new ClosureFunctionNode(fnName2.getName(), expNodes2,
                        closureBlock));
            setElementLocation(0, 4);
            break;
         }

         case formulaYaccClass.formulaYaccProdClosMethInvoc2:
         {
            // Receiver form of a block call. The block sits at position 6, after receiver,
            // separator, name and the parenthesised arguments.
            ExpressionNode primary = (ExpressionNode) getNode(0);
            ClosureBlock closureBlock = (ClosureBlock) getNode(6);
            ClosureFunctionNode functionNode = (ClosureFunctionNode) createInstanceFunctionNode(
                  primary, true);
            // createInstanceFunctionNode builds the node without a block, so the block must be set
            // here.
            functionNode.setClosureBlock(closureBlock);
            allocElement().setFormulaNode(functionNode);
            setElementLocation(0, 6);
            break;
         }
         case formulaYaccClass.formulaYaccProdClosMethInvoc3:
         {
            FormulaNameNode fldNameNode = (FormulaNameNode) getNode(0);
            //Create a fldaccess node
            ExpressionNode primary = new FieldAccessNode(fldNameNode.getName());
            primary.setStartLocation(fldNameNode.getStartLocation());
            primary.setEndLocation(fldNameNode.getEndLocation());
            // Same layout as the expression-receiver form, with the bare name turned into a field
            // access first.
            ClosureBlock closureBlock = (ClosureBlock) getNode(6);
            ClosureFunctionNode functionNode = (ClosureFunctionNode) createInstanceFunctionNode(
                  primary, true);
            allocElement().setFormulaNode(functionNode);
            functionNode.setClosureBlock(closureBlock);
            setElementLocation(0, 6);
            break;
         }

         case formulaYaccClass.formulaYaccProdClosureBlock1:
            //formalparamlist is actually a NodeList
            NodeList nodeList3 = (NodeList) getNode(1);

            // Parameters at position 1 and body statements at position 3 form the block; its
            // location covers the delimiters at 0 and 4.
            allocElement().setNode(
                  new ClosureBlock((StatementListNode) getStatementNode(3),
                        nodeList3.getNodes()));
            setElementLocation(0, 4);
            break;

         case formulaYaccClass.formulaYaccProdClosureBlock2:
            // A block without parameters has its statements at position 1.
            allocElement().setNode(
                  new ClosureBlock((StatementListNode) getStatementNode(1)));
            setElementLocation(0, 2);
            break;

         case formulaYaccClass.formulaYaccProdArgListOpt1:
            // This production has no elements, so an empty list node is allocated for the call
            // cases to convert into an empty argument array.
            allocElement().setFormulaNode(new ExpressionNodeListNode());
            break;

         case formulaYaccClass.formulaYaccProdArgListOpt2:
            // A non-empty argument list passes through from position 0.
            break;

         case formulaYaccClass.formulaYaccProdArgList1:
            // The first argument starts a new list; ArgList2 appends the later ones.
            allocElement().setFormulaNode(
                  new ExpressionNodeListNode(getExpressionNode(0)));
            setElementLocation(0, 0);
            break;

         case formulaYaccClass.formulaYaccProdArgList2:
         {
            // Appends the argument after the separator to the existing list and extends its end.
            // No new element is made, so the fallback returns the list element itself.
            ExpressionNodeListNode argList = (ExpressionNodeListNode) getNode(0);
            argList.addNode(getFormulaNode(2));
            argList.setEndLocation(getEndLocation(2));
            break;
         }

         case formulaYaccClass.formulaYaccProdFnName:
            break;

         case formulaYaccClass.formulaYaccProdPrimaryNoNew1:
            break;

         case formulaYaccClass.formulaYaccProdPrimaryNoNew2:
            // With structure retained, the parentheses become a BracketNode spanning both
            // delimiters.
            if (m_retainStructure)
            {
               BracketNode node = new BracketNode(getExpressionNode(1));
               allocElement().setFormulaNode(node);
               setElementLocation(0, 2);
            }
            else
            {
               // Otherwise the inner expression's element is returned in place of the parentheses,
               // and its span is taken from position 1 alone, so the parentheses are not included.
               elem = getProductionElement(1);
               setElementLocation(1, 1);
            }
            //Retain the node. That node itself is the expression. Bracket does not matter
            break;

         case formulaYaccClass.formulaYaccProdPrimaryNoNew4:
         case formulaYaccClass.formulaYaccProdPrimaryNoNew5:
         case formulaYaccClass.formulaYaccProdPrimaryNoNew6:
         case formulaYaccClass.formulaYaccProdPrimaryNoNew7:
         case formulaYaccClass.formulaYaccProdPrimaryNoNew8:
         case formulaYaccClass.formulaYaccProdPrimaryNoNew9:
            // Handled by the rules above
            break;

         case formulaYaccClass.formulaYaccProdArrayAccess1:
            // name[index]: the bare name becomes a field access carrying the name's locations, the
            // index expression is at position 2, and the location ends at the closing token at 3.
            FormulaNameNode fldNameNode = (FormulaNameNode) getNode(0);
            FieldAccessNode fldnode = new FieldAccessNode(fldNameNode.getName());
            fldnode.setStartLocation(fldNameNode.getStartLocation());
            fldnode.setEndLocation(fldNameNode.getEndLocation());
            allocElement().setFormulaNode(
                  new ArrayAccessNode(fldnode, (ExpressionNode) getNode(2)));
            setElementLocation(0, 3);
            break;

         case formulaYaccClass.formulaYaccProdArrayAccess2:
            // Indexes the result of another expression, with the same positions as the name form.
            allocElement().setFormulaNode(
                  new ArrayAccessNode((ExpressionNode) getNode(0),
                        (ExpressionNode) getNode(2)));
            setElementLocation(0, 3);
            break;

         case formulaYaccClass.formulaYaccProdArrayInit1:
            // The elements at position 1, between two delimiters, become the array's elements.
            allocElement().setFormulaNode(
                  new ArrayInitNode(((ExpressionNodeListNode) getFormulaNode(1)).toExpressionNodes()));
            setElementLocation(0, 2);
            break;

         case formulaYaccClass.formulaYaccProdArrayInit2:
            // Two adjacent delimiters make an empty array.
            allocElement().setFormulaNode(new ArrayInitNode());
            setElementLocation(0, 1);
            break;

         case formulaYaccClass.formulaYaccProdArrayInit3:
            // Exactly two element expressions, at positions 0 and 2; the location reaches position
            // 4.
            allocElement().setFormulaNode(
                  new ArrayInitNode(new ExpressionNode[]
                  { getExpressionNode(0), getExpressionNode(2) }));
            setElementLocation(0, 4);
            break;

         case formulaYaccClass.formulaYaccProdArrayInitList1:
            allocElement().setFormulaNode(
                  new ExpressionNodeListNode(getExpressionNode(0)));
            setElementLocation(0, 0);
            break;

         case formulaYaccClass.formulaYaccProdArrayInitList2:
            // Appends the next element to the list at 0, as ArgList2 does.
            ExpressionNodeListNode arrayInitList = (ExpressionNodeListNode) getNode(0);
            arrayInitList.addNode(getFormulaNode(2));
            arrayInitList.setEndLocation(getEndLocation(2));
            break;

         case formulaYaccClass.formulaYaccProdArrayInitExpr1:
            // A mix of expression and array-init, which are handled in the rules above.
            break;

         case formulaYaccClass.formulaYaccProdObjectInit1:
         {
            // The property list at position 1 becomes the object's entries, and the location
            // covers both delimiters.
            ExpressionNodeListNode expressionNodeListNode = (ExpressionNodeListNode) getFormulaNode(1);
            allocElement().setFormulaNode(
                  new ObjectInitNode(expressionNodeListNode
                        .toExpressionNodes()));
            setElementLocation(0, 2);
            break;
         }

         case formulaYaccClass.formulaYaccProdObjPropList1:
            // Adds the next property to the existing list at position 0 and moves its end.
            ExpressionNodeListNode arrayInitList2 = (ExpressionNodeListNode) getNode(0);
            arrayInitList2.addNode(getFormulaNode(2));
            arrayInitList2.setEndLocation(getEndLocation(2));
            break;

         case formulaYaccClass.formulaYaccProdObjPropList2:
            allocElement().setFormulaNode(
                  new ExpressionNodeListNode(getExpressionNode(0)));
            setElementLocation(0, 0);
            break;

         case formulaYaccClass.formulaYaccProdObjProp:
         {
            // Key/value pair with the key name at 0 and the value expression at 2.
            FormulaNameNode varName = (FormulaNameNode) getNode(0);
            ExpressionNode valueNode = getExpressionNode(2);
            allocElement().setFormulaNode(
                  new ObjectInitNode.KeyValueNode(varName.getName(), valueNode));
            setElementLocation(0, 2);
            break;
         }

         case formulaYaccClass.formulaYaccProdPrimary1:
            break;

         case formulaYaccClass.formulaYaccProdPrimary2:
            // A bare name used as a value becomes a field access on that name.
            FormulaNameNode fldName1 = (FormulaNameNode) getNode(0);
            allocElement().setFormulaNode(
                  new FieldAccessNode(fldName1.getName()));
            setElementLocation(0, 0);
            break;

         case formulaYaccClass.formulaYaccProdMulExpr1:
            break;

         case formulaYaccClass.formulaYaccProdMulExpr2:
            // Binary operators share one pattern: a FunctionNode named for the operation, the
            // operator lexeme from position 1, and the left and right operands from 0 and 2. For a
            // * b this gives Multiply with operator text * and operands a and b; the cases
            // numbered 1 pass their single operand through.
            allocElement().setFormulaNode(
                  new FunctionNode("Multiply", getLexeme(1),
                        getExpressionNodeList(0, 2)));
            setElementLocation(0, 2);
            break;

         case formulaYaccClass.formulaYaccProdMulExpr3:
            allocElement().setFormulaNode(
                  new FunctionNode("Divide", getLexeme(1),
                        getExpressionNodeList(0, 2)));
            setElementLocation(0, 2);
            break;

         case formulaYaccClass.formulaYaccProdMulExpr4:
            allocElement().setFormulaNode(
                  new FunctionNode("Remainder", getLexeme(1),
                        getExpressionNodeList(0, 2)));
            setElementLocation(0, 2);
            break;

         case formulaYaccClass.formulaYaccProdAddExpr1:
            break;

         case formulaYaccClass.formulaYaccProdAddExpr2:
            allocElement().setFormulaNode(
                  new FunctionNode("Plus", getLexeme(1), getExpressionNodeList(0,
                        2)));
            setElementLocation(0, 2);
            break;

         case formulaYaccClass.formulaYaccProdAddExpr3:
            allocElement().setFormulaNode(
                  new FunctionNode("Minus", getLexeme(1),
                        getExpressionNodeList(0, 2)));
            setElementLocation(0, 2);
            break;

         case formulaYaccClass.formulaYaccProdShiftExp1:
            break;

         case formulaYaccClass.formulaYaccProdShiftExp2:
            allocElement().setFormulaNode(
                  new FunctionNode("LeftShift", getLexeme(1),
                        getExpressionNodeList(0, 2)));
            setElementLocation(0, 2);
            break;

         case formulaYaccClass.formulaYaccProdShiftExp3:
            allocElement().setFormulaNode(
                  new FunctionNode("RightShift", getLexeme(1),
                        getExpressionNodeList(0, 2)));
            setElementLocation(0, 2);
            break;

         case formulaYaccClass.formulaYaccProdShiftExp4:
            allocElement().setFormulaNode(
                  new FunctionNode("UnsignedRightShift", getLexeme(1),
                        getExpressionNodeList(0, 2)));
            setElementLocation(0, 2);
            break;

         case formulaYaccClass.formulaYaccProdRelExpr1:
            break;

         case formulaYaccClass.formulaYaccProdRelExpr2:
            allocElement().setFormulaNode(
                  new FunctionNode("Less", getLexeme(1), getExpressionNodeList(0,
                        2)));
            setElementLocation(0, 2);
            break;

         case formulaYaccClass.formulaYaccProdRelExpr3:
            allocElement().setFormulaNode(
                  new FunctionNode("Greater", getLexeme(1),
                        getExpressionNodeList(0, 2)));
            setElementLocation(0, 2);
            break;

         case formulaYaccClass.formulaYaccProdRelExpr4:
            allocElement().setFormulaNode(
                  new FunctionNode("LessEqual", getLexeme(1),
                        getExpressionNodeList(0, 2)));
            setElementLocation(0, 2);
            break;

         case formulaYaccClass.formulaYaccProdRelExpr5:
            allocElement().setFormulaNode(
                  new FunctionNode("GreaterEqual", getLexeme(1),
                        getExpressionNodeList(0, 2)));
            setElementLocation(0, 2);
            break;

         case formulaYaccClass.formulaYaccProdEqExpr1:
            break;

         case formulaYaccClass.formulaYaccProdEqExpr2:
            allocElement().setFormulaNode(
                  new FunctionNode("Equal", getLexeme(1), getExpressionNodeList(0,
                        2)));
            setElementLocation(0, 2);
            break;

         case formulaYaccClass.formulaYaccProdEqExpr3:
            allocElement().setFormulaNode(
                  new FunctionNode("NotEqual", getLexeme(1),
                        getExpressionNodeList(0, 2)));
            setElementLocation(0, 2);
            break;

         case formulaYaccClass.formulaYaccProdAndExpr1:
            break;

         case formulaYaccClass.formulaYaccProdAndExpr2:
            allocElement().setFormulaNode(
                  new FunctionNode("BitAnd", getLexeme(1), getExpressionNodeList(
                        0, 2)));
            setElementLocation(0, 2);
            break;

         case formulaYaccClass.formulaYaccProdExOrExpr1:
            break;

         case formulaYaccClass.formulaYaccProdExOrExpr2:
            allocElement().setFormulaNode(
                  new FunctionNode("BitXOR", getLexeme(1), getExpressionNodeList(
                        0, 2)));
            setElementLocation(0, 2);
            break;

         case formulaYaccClass.formulaYaccProdInOrExpr1:
            break;

         case formulaYaccClass.formulaYaccProdInOrExpr2:
            allocElement().setFormulaNode(
                  new FunctionNode("BitOr", getLexeme(1), getExpressionNodeList(
                        0, 2)));
            setElementLocation(0, 2);
            break;

         case formulaYaccClass.formulaYaccProdCondAndExpr1:
            break;

         case formulaYaccClass.formulaYaccProdCondAndExpr2:
            allocElement().setFormulaNode(
                  new FunctionNode("And", getLexeme(1), getExpressionNodeList(0,
                        2)));
            setElementLocation(0, 2);
            break;

         case formulaYaccClass.formulaYaccProdCondOrExpr1:
            break;

         case formulaYaccClass.formulaYaccProdCondOrExpr2:
            allocElement().setFormulaNode(
                  new FunctionNode("Or", getLexeme(1), getExpressionNodeList(0, 2)));
            setElementLocation(0, 2);
            break;

         case formulaYaccClass.formulaYaccProdCondExpr1:
            break;

         case formulaYaccClass.formulaYaccProdCondExpr2:
            // The conditional takes condition, then-value and else-value from positions 0, 2 and
            // 4, skipping the two separator tokens.
            allocElement().setFormulaNode(
                  new FunctionNode("If", getExpressionNodeList(0, 2, 4)));
            setElementLocation(0, 4);
            break;

         case formulaYaccClass.formulaYaccProdUnrExpr1:
            // Handled by the following rules
            break;

         case formulaYaccClass.formulaYaccProdExprStmt:
            // The expression at 0 becomes a statement whose location includes the terminator at
            // position 1.
            allocElement().setFormulaNode(
                  new ExpressionStatementNode(getExpressionNode(0)));
            setElementLocation(0, 1);
            break;

         case formulaYaccClass.formulaYaccProdblockstmtlist1:
         {
            // First statement of a list. wrapInBlock returns its argument, so the statement goes
            // into the list as is, and the list takes the statement's start and end.
            StatementNode blkStmt = getStatementNode(0);
            blkStmt = wrapInBlock(blkStmt);
            StatementListNode statementListNode = new StatementListNode(blkStmt);
            statementListNode.setStartLocation(blkStmt.getStartLocation());
            statementListNode.setEndLocation(blkStmt.getEndLocation());
            allocElement().setFormulaNode(statementListNode);
            break;
         }
         case formulaYaccClass.formulaYaccProdblockstmtlist2:
         {
            // Adds the next statement to the list at 0 and moves the list's end to it; the
            // fallback returns the list element.
            StatementListNode expList = (StatementListNode) getNode(0);
            StatementNode statementNode = getStatementNode(1);
            statementNode = wrapInBlock(statementNode);
            expList.addNode(statementNode);
            expList.setEndLocation(statementNode.getEndLocation());
            break;
         }
         case formulaYaccClass.formulaYaccProdblockstmt:
            break;

         case formulaYaccClass.formulaYaccProdUnrExpr2:
            // Unary operators take the operator from position 0 and their single operand from
            // position 1.
            allocElement().setFormulaNode(
                  new FunctionNode("UnaryPlus", getLexeme(0),
                        getExpressionNodeList(1)));
            setElementLocation(0, 1);
            break;

         case formulaYaccClass.formulaYaccProdUnrExpr3:
            allocElement().setFormulaNode(
                  new FunctionNode("UnaryMinus", getLexeme(0),
                        getExpressionNodeList(1)));
            setElementLocation(0, 1);
            break;

         case formulaYaccClass.formulaYaccProdUnrExpr4:
            allocElement().setFormulaNode(
                  new FunctionNode("Not", getLexeme(0), getExpressionNodeList(1)));
            setElementLocation(0, 1);
            break;

         case formulaYaccClass.formulaYaccProdUnrExpr5:
            break;

         case formulaYaccClass.formulaYaccProdUnrExpr6:
            break;

         case formulaYaccClass.formulaYaccProdUnrExpr7:
            break;

         case formulaYaccClass.formulaYaccProdUnrExpr8:
            break;

         case formulaYaccClass.formulaYaccProdPreIncr:
            // Prefix increment and decrement: operator at 0, operand at 1.
            allocElement().setFormulaNode(
                  new FunctionNode("Incr", getLexeme(0), getExpressionNodeList(1)));
            setElementLocation(0, 1);
            break;

         case formulaYaccClass.formulaYaccProdPreDecr:
            allocElement().setFormulaNode(
                  new FunctionNode("Decr", getLexeme(0), getExpressionNodeList(1)));
            setElementLocation(0, 1);
            break;

         case formulaYaccClass.formulaYaccProdPostIncr:
            // Postfix forms reuse the Incr and Decr names, with the operand at 0 and the operator
            // at 1.
            allocElement().setFormulaNode(
                  new FunctionNode("Incr", getLexeme(1), getExpressionNodeList(0)));
            setElementLocation(0, 1);
            break;

         case formulaYaccClass.formulaYaccProdPostDecr:
            allocElement().setFormulaNode(
                  new FunctionNode("Decr", getLexeme(1), getExpressionNodeList(0)));
            setElementLocation(0, 1);
            break;

         case formulaYaccClass.formulaYaccProdstatementblk1:
            // Statements between the block delimiters. When the optional list was empty, position
            // 1 holds no node and an empty list is created instead.
            StatementListNode statementListNode = (StatementListNode) getNode(1);

            if (statementListNode == null)
               statementListNode = new StatementListNode();

            // Marks the list as a delimited block, unlike the bare statement list of the program
            // body.
            statementListNode.setBlocks(true);

            allocElement().setFormulaNode(statementListNode);
            setElementLocation(0, 2);
            break;

         case formulaYaccClass.formulaYaccProdstatement1:
         case formulaYaccClass.formulaYaccProdstatement2:
         case formulaYaccClass.formulaYaccProdstatement3:
         case formulaYaccClass.formulaYaccProdstatement4:
         case formulaYaccClass.formulaYaccProdstatement5:
         case formulaYaccClass.formulaYaccProdstatement15:
         case formulaYaccClass.formulaYaccProdstatement6:
         case formulaYaccClass.formulaYaccProdstatement7:
         case formulaYaccClass.formulaYaccProdstatement8:
         case formulaYaccClass.formulaYaccProdstatement10:
         case formulaYaccClass.formulaYaccProdstatement11:
         case formulaYaccClass.formulaYaccProdstatement12:
         case formulaYaccClass.formulaYaccProdstatement13:
         case formulaYaccClass.formulaYaccProdstatement14:
         case formulaYaccClass.formulaYaccProdstatement9:
         case formulaYaccClass.formulaYaccProdstatement16:
            //handled by rules above.
            break;

         case formulaYaccClass.formulaYaccProdforstatement:
            // for(init; condition; update) body takes its parts from positions 2, 4, 6 and 8,
            // skipping the keyword, delimiters and separators. Omitted parts come from the empty
            // optional productions.
            allocElement().setFormulaNode(
                  new ForStatementNode(getStatementNode(2),
                        getExpressionNode(4), getExpressionNode(6),
                        getStatementNode(8)));
            setElementLocation(0, 8);
            break;

         case formulaYaccClass.formulaYaccProdforinitopt1:
            // Handle by the rules above
            break;

         case formulaYaccClass.formulaYaccProdforinitopt2:
            // Nothing
            break;

         case formulaYaccClass.formulaYaccProdwhilestatement:
            // while(condition) body, with the condition at 2 and the body at 4.
            allocElement().setFormulaNode(
                  new WhileStatementNode(getExpressionNode(2),
                        getStatementNode(4)));
            setElementLocation(0, 4);
            break;

         case formulaYaccClass.formulaYaccProddostatement:
            // do body while(condition): the body comes before the condition, at position 1, with
            // the condition at 4, where the location ends.
            allocElement().setFormulaNode(
                  new DoWhileStatementNode(getExpressionNode(4),
                        getStatementNode(1)));
            setElementLocation(0, 4);
            break;

         case formulaYaccClass.formulaYaccProdExprOpt1:
            // nothing
            break;

         case formulaYaccClass.formulaYaccProdExprOpt2:
            // Nothing
            break;

         case formulaYaccClass.formulaYaccProdForInit1:
            //wrap expression node into a statement
            allocElement().setFormulaNode(
                  new ExpressionStatementNode(getExpressionNode(0)));
            setElementLocation(0, 0);
            break;

         case formulaYaccClass.formulaYaccProdForInit2:
            // Handled by local-var-decl
            break;

         case formulaYaccClass.formulaYaccProdforupdateopt1:
            // Handled above
            break;

         case formulaYaccClass.formulaYaccProdforupdateopt2:
            // nothing
            break;

         case formulaYaccClass.formulaYaccProdForUpdate:
            // Nothing
            break;

         case formulaYaccClass.formulaYaccProdforeachstatement1:
         {
            // Loop expression list at position 2 and body at 4.
            ExpressionNodeListNode expressionNodeListNode = (ExpressionNodeListNode) getFormulaNode(2);
            allocElement().setFormulaNode(
                  new ForEachStatementNode(
                        expressionNodeListNode,
                        getStatementNode(4)));
            setElementLocation(0, 4);
            break;
         }

         case formulaYaccClass.formulaYaccProdforeachstatement2:
         {
            // Declares the loop variable named at 3 with a declaration spanning positions 2 to 3,
            // pairs it with the iterated expression at 5 in a ForEachExprNode, and takes the body
            // from 7.
            FormulaNameNode varName = (FormulaNameNode) getNode(3);
            LocalVariableDeclarationStatementNode init = new LocalVariableDeclarationStatementNode(
                  varName.getName());
            setNodeLocation(init, 2, 3);
            ForEachExprNode foreachExpr = new ForEachExprNode(init,
                  getExpressionNode(5));
            setNodeLocation(foreachExpr, 2, 5);
            allocElement().setFormulaNode(
                  new ForEachStatementNode(foreachExpr, getStatementNode(7)));
            setElementLocation(0, 7);
            break;
         }
         case formulaYaccClass.formulaYaccProdForEachExprList1:
         {
            // Appends another loop expression to the list at 0 and extends the list's end.
            ExpressionNodeListNode argList = (ExpressionNodeListNode) getNode(0);
            argList.addNode(getFormulaNode(2));
            argList.setEndLocation(getEndLocation(2));
            break;
         }
         case formulaYaccClass.formulaYaccProdForEachExprList2:
            allocElement().setFormulaNode(
                  new ExpressionNodeListNode(getExpressionNode(0)));
            setElementLocation(0, 0);
            break;

         case formulaYaccClass.formulaYaccProdForEachExpr1:
         {
            // Two expressions at positions 0 and 2.
            allocElement().setFormulaNode(
                  new ForEachExprNode(getExpressionNode(0),
                        getExpressionNode(2)));
            setElementLocation(0, 2);
            break;
         }
         case formulaYaccClass.formulaYaccProdForEachExpr2:
         {
            // Three expressions at positions 0, 2 and 4.
            allocElement().setFormulaNode(
                  new ForEachExprNode(getExpressionNode(0),
                        getExpressionNode(2), getExpressionNode(4)));
            setElementLocation(0, 4);
            break;
         }
         case formulaYaccClass.formulaYaccProdForEachExpr3:
         {
            // Declares the name at position 1, with the declaration spanning positions 1 to 2; the
            // expression follows at 3.
            FormulaNameNode varName = (FormulaNameNode) getNode(1);
            LocalVariableDeclarationStatementNode init = new LocalVariableDeclarationStatementNode(
                  varName.getName());
            setNodeLocation(init, 1, 2);
            allocElement().setFormulaNode(
                  new ForEachExprNode(init, getExpressionNode(3)));
            setElementLocation(0, 3);
            break;
         }
         case formulaYaccClass.formulaYaccProdForEachExpr4:
         {
            // As in the previous case, with one more expression at position 5, where the location
            // ends.
            FormulaNameNode varName = (FormulaNameNode) getNode(1);
            LocalVariableDeclarationStatementNode init = new LocalVariableDeclarationStatementNode(
                  varName.getName());
            setNodeLocation(init, 1, 2);

            allocElement().setFormulaNode(
                  new ForEachExprNode(init, getExpressionNode(3),
                        getExpressionNode(5)));
            setElementLocation(0, 5);
            break;
         }
         case formulaYaccClass.formulaYaccProdifthenstmt:
            // if(condition) statement: condition at 2 and then-branch at 4, with no else branch
            // yet.
            allocElement().setFormulaNode(
                  new IfElseStatementNode(getExpressionNode(2),
                        getStatementNode(4)));
            setElementLocation(0, 4);
            break;

         case formulaYaccClass.formulaYaccProdifthenelsestmt:
         {
            // The if part has already been reduced to an IfElseStatementNode at position 0. The
            // else branch at 2 is set on that same node, and its location is widened to cover it.
            IfElseStatementNode ifElseStatement = (IfElseStatementNode) getNode(0);
            ifElseStatement.setElseBlock(getStatementNode(2));
            allocElement().setFormulaNode(ifElseStatement);
            setElementLocation(0, 2);
            break;
         }
         case formulaYaccClass.formulaYaccProdblockstmtlistopt1:
            // Handled by the above rules
            break;

         case formulaYaccClass.formulaYaccProdblockstmtlistopt2:
            // Nothing
            break;

         case formulaYaccClass.formulaYaccProdEmptyStmt:
            // An empty statement is a single token, so its location is position 0 alone.
            allocElement().setFormulaNode(new EmptyStatementNode());
            setElementLocation(0, 0);
            break;

         case formulaYaccClass.formulaYaccProdlabelstatement:
            // Label name at 0 and the labelled statement at 2.
            allocElement().setFormulaNode(
                  new LabelStatementNode(getLexeme(0), getStatementNode(2)));
            setElementLocation(0, 2);
            break;

         case formulaYaccClass.formulaYaccProdBrkStatement1:
            // Without a label, the keyword is at 0 and the terminator at 1.
            allocElement().setFormulaNode(new BreakStatementNode());
            setElementLocation(0, 1);
            break;

         case formulaYaccClass.formulaYaccProdBrkStatement2:
            // With a label, the name is at position 1 and the location runs to the terminator at
            // 2.
            allocElement().setFormulaNode(new BreakStatementNode(getLexeme(1)));
            setElementLocation(0, 2);
            break;

         case formulaYaccClass.formulaYaccProdContStatement1:
            // Same layout as break: keyword and terminator, or keyword, label and terminator.
            allocElement().setFormulaNode(new ContinueStatementNode());
            setElementLocation(0, 1);
            break;

         case formulaYaccClass.formulaYaccProdContStatement2:
            allocElement().setFormulaNode(
                  new ContinueStatementNode(getLexeme(1)));
            setElementLocation(0, 2);
            break;

         case formulaYaccClass.formulaYaccProdreturnstatement:
            // Return value at position 1, with the location running through the terminator at 2.
            allocElement().setFormulaNode(
                  new ReturnStatementNode(getExpressionNode(1)));
            setElementLocation(0, 2);
            break;

         case formulaYaccClass.formulaYaccProdlocalvardecl1:
         {
            // Name at position 1 after the keyword, with no initializer.
            FormulaNameNode varName = (FormulaNameNode) getNode(1);
            allocElement().setFormulaNode(
                  new LocalVariableDeclarationStatementNode(varName.getName()));
            setElementLocation(0, 1);
            break;
         }
         case formulaYaccClass.formulaYaccProdlocalvardecl2:
         {
            // The initializer expression at 3 follows the name and the assignment token.
            FormulaNameNode varName = (FormulaNameNode) getNode(1);
            allocElement().setFormulaNode(
                  new LocalVariableDeclarationStatementNode(varName.getName(),
                        getExpressionNode(3)));
            setElementLocation(0, 3);
            break;
         }
         case formulaYaccClass.formulaYaccProdlocalvardecl3:
         {
            // Same as the plain declaration but built with the true flag, for a different
            // declaration form.
            FormulaNameNode varName = (FormulaNameNode) getNode(1);
            allocElement().setFormulaNode(
                  new LocalVariableDeclarationStatementNode(varName.getName(),
                        true));
            setElementLocation(0, 1);
            break;
         }
         case formulaYaccClass.formulaYaccProdlocalvardecl4:
         {
            FormulaNameNode varName = (FormulaNameNode) getNode(1);
            allocElement().setFormulaNode(
                  new LocalVariableDeclarationStatementNode(varName.getName(),
                        getExpressionNode(3), true));
            setElementLocation(0, 3);
            break;
         }

         case formulaYaccClass.formulaYaccProdlocalvardeclstmt1:
            // Passes the declaration through in a new element whose location includes the
            // terminator at position 1.
            allocElement().setFormulaNode(getStatementNode(0));
            setElementLocation(0, 1);
            break;

         case formulaYaccClass.formulaYaccProdswitchstmt:
            break;

         case formulaYaccClass.formulaYaccProdswitchblock1:
            break;

         case formulaYaccClass.formulaYaccProdswitchblock2:
            break;

         case formulaYaccClass.formulaYaccProdswitchstmtgrplst1:
            break;

         case formulaYaccClass.formulaYaccProdswitchstmtgrplst2:
            break;

         case formulaYaccClass.formulaYaccProdswitchstmtgrp:
            break;

         case formulaYaccClass.formulaYaccProdswitchlabelopt1:
            break;

         case formulaYaccClass.formulaYaccProdswitchlabelopt2:
            break;

         case formulaYaccClass.formulaYaccProdswitchlabellist1:
            break;

         case formulaYaccClass.formulaYaccProdswitchlabellist2:
            break;

         case formulaYaccClass.formulaYaccProdswitchlabel1:
            break;

         case formulaYaccClass.formulaYaccProdswitchlabel2:
            break;

         case formulaYaccClass.formulaYaccProdthrowstatement1:
         {
            // Thrown expression at position 1, with the location running through the terminator at
            // 2.
            ExpressionNode expr = getExpressionNode(1);
            allocElement().setFormulaNode(new ThrowStatementNode(expr));
            setElementLocation(0, 2);
            break;
         }

         case formulaYaccClass.formulaYaccProdClsBody1:
         {
            // A program made only of statements.
            FormulaAST formulaAST = new FormulaAST((StatementListNode) getNode(0));
            allocElement().setNode(formulaAST);
            break;
         }

         case formulaYaccClass.formulaYaccProdClsBody2:
         {
            // Statements at position 0 and a NodeList of declarations at 1, both passed to the
            // FormulaAST.
            NodeList classElements = (NodeList) getNode(1);
            FormulaAST formulaAST = new FormulaAST((StatementListNode) getNode(0),
                  classElements.getNodes());
            allocElement().setNode(formulaAST);
            break;
         }

         case formulaYaccClass.formulaYaccProdClsBody3:
            break;

         case formulaYaccClass.formulaYaccProdClsBodyDeclList1:
            // The first declaration starts a NodeList; ClsBodyDeclList2 appends the later ones.
            allocElement().setNode(new NodeList(getNode(0)));
            break;

         case formulaYaccClass.formulaYaccProdClsBodyDeclList2:
         {
            // Appends in place, so the fallback returns the same list element.
            NodeList classElements = (NodeList) getNode(0);
            classElements.add(getNode(1));
            break;
         }

         case formulaYaccClass.formulaYaccProdClsBodyDecl1:
            break;

         case formulaYaccClass.formulaYaccProdClsMemDecl2:
            // handled above
            break;

         case formulaYaccClass.formulaYaccProdmethoddecl1:
         {
            // The Function from the header at position 0 receives the body statements at 1.
            Function function = (Function) getNode(0);
            function.setFunctionBody((StatementListNode) getStatementNode(1));
            allocElement().setNode(function);
            setElementLocation(0, 1);
            break;
         }
         case formulaYaccClass.formulaYaccProdmethodheader1:
            // Passes on the Function at position 1 and drops position 0; no location is set here,
            // so the element keeps the Function's location from its declarator.
            allocElement().setNode(getNode(1));
            break;

         case formulaYaccClass.formulaYaccProdmethoddeclarator1:
            // Function without parameters: name at 0, location through position 2.
            allocElement().setNode(new Function(getLexeme(0)));
            setElementLocation(0, 2);
            break;

         case formulaYaccClass.formulaYaccProdmethoddeclarator2:
         {
            // Parameter NodeList at position 2, location through position 3.
            Function function = new Function(getLexeme(0), ((NodeList) getNode(2)).getNodes());
            allocElement().setNode(function);
            setElementLocation(0, 3);
            break;
         }

         case formulaYaccClass.formulaYaccProdFormalParamLst1:
            // The first parameter starts a NodeList.
            allocElement().setNode(new NodeList(getNode(0)));
            break;

         case formulaYaccClass.formulaYaccProdFormalParamLst2:
         {
            // Appends the parameter after the separator and puts the same list into a new element.
            NodeList nodeList = (NodeList) getNode(0);
            nodeList.add(getNode(2));
            allocElement().setNode(nodeList);
            break;
         }
         case formulaYaccClass.formulaYaccProdformalparam1:
            // Each parameter is a single name token.
            allocElement().setNode(new Parameter(getLexeme(0)));
            setElementLocation(0);
            break;

         case formulaYaccClass.formulaYaccProdmethodbody1:
         {
            // The statements at position 1, between the delimiters, are marked as a block, as in
            // statementblk1.
            StatementListNode statementList = (StatementListNode) getNode(1);
            allocElement().setNode(statementList);
            statementList.setBlocks(true);
            setElementLocation(0, 2);
            break;
         }
      }
      // No case allocated an element: reuse the first element so its node passes up unchanged, or,
      // for an empty production, allocate a fresh element with no node set.
      if (elem == null)
      {
         if (q_size > 0)
            elem = (FormulaStackElement) elementFromProduction(0);
         else
            elem = allocElement();
      }
      return elem;
   }

   /**
    * Returns the given statement unchanged; both statement-list cases call it before adding a
    * statement.
    */
   private StatementNode wrapInBlock(StatementNode blkStmt)
   {
      boolean isList = blkStmt instanceof StatementListNode;
      return blkStmt;
   }

   /**
    * Records a non-fatal problem at the location of the element at nodeIndex in the current
    * production.
    */
   private void warning(int nodeIndex, String warningStr)
   {
      warnings.add(new FormulaException(warningStr,
            getStartLocation(nodeIndex), getEndLocation(nodeIndex)));
   }

   /**
    * Shared by the receiver call forms: reads the method name at position 2 and the argument list
    * at 4 from the current production, then inserts primary as argument 0, so x.f(a, b) gives f
    * with x, a, b. When closure is true it builds a ClosureFunctionNode, whose block the caller
    * sets.
    */
   private FunctionNode createInstanceFunctionNode(ExpressionNode primary,
         boolean closure)
   {
      String fnName = getLexeme(2);
      ExpressionNodeListNode nodeList = (ExpressionNodeListNode) getNode(4);
      ExpressionNode[] expNodes = nodeList.toExpressionNodes();

      if (primary != null)
      {
         // The array is rebuilt one longer, with the original arguments shifted right by one so
         // the receiver comes first.
         ExpressionNode[] newExpNodes = new ExpressionNode[expNodes.length + 1];
         System.arraycopy(expNodes, 0, newExpNodes, 1, expNodes.length);
         newExpNodes[0] = primary;
         expNodes = newExpNodes;
      }
      FunctionNode functionNode;
      if (closure)
         functionNode = new ClosureFunctionNode(fnName, expNodes);
      else
         functionNode = new FunctionNode(fnName, expNodes, true);
      return functionNode;
   }

   Node getNode(int index)
   {
      // Reads the node stored on the element at index within the production being reduced.
      FormulaStackElement element = (FormulaStackElement) elementFromProduction(index);
      Node node = element.getNode();
      return node;
   }

   /**
    * Factory the parser uses for stack elements; every cast to FormulaStackElement in this class
    * depends on it.
    */
   public SSYaccStackElement stackElement()
   {
      FormulaStackElement elem = new FormulaStackElement();
      return elem;
   }

   private String getLexeme(int index)
   {
      FormulaStackElement ele = (FormulaStackElement) elementFromProduction(index);
      // Copies the token's characters into a new String.
      return new String(ele.lexeme().lexeme());
   }

   Location getStartLocation(int index)
   {
      FormulaStackElement ele = (FormulaStackElement) elementFromProduction(index);
      // Uses the element's node location if it has a node, else the token position, so a span can
      // begin at a child node or at a token.
      if (ele.getNode() == null)
         return getStartLocation(ele.lexeme());
      else
         return ele.getNode().getStartLocation();
   }

   Location getEndLocation(int index)
   {
      FormulaStackElement ele = (FormulaStackElement) elementFromProduction(index);
      // Same choice as getStartLocation, applied to the end of the element.
      if (ele.getNode() == null)
         return getEndLocation(ele.lexeme());
      else
         return ele.getNode().getEndLocation();
   }

   private Location getEndLocation(SSLexLexeme lex)
   {
      int line = lex.line();
      int offset = lex.offset();
      // FormulaTokenizer.fixOffset adjusts the raw offset for the line before it is made 1-based.
      offset = FormulaTokenizer.fixOffset(line, offset);
      return new Location(line + 1, offset + 1 + lex.length());
   }

   private Location getStartLocation(SSLexLexeme lex)
   {
      int line = lex.line();
      int offset = lex.offset();

      offset = FormulaTokenizer.fixOffset(line, offset);

      return new Location(line + 1, offset + 1);
   }

   // start and end are production element indexes
   void setElementLocation(int start, int end)
   {
      // Takes the start of element start and the end of element end, so a binary expression spans
      // from its left operand to its right operand.
      if (elem != null)
      {
         elem.setStartLocation(getStartLocation(start));
         elem.setEndLocation(getEndLocation(end));
      }
      else
      {
         // Reached when a case sets a location without allocating first; it logs rather than
         // throws, so the parse continues.
         log.error("Element is null ", new IllegalStateException());
      }
   }

   /**
    * Applies the same span rule to a node that is not the reduction's result, such as an inner
    * loop-variable declaration.
    */
   void setNodeLocation(FormulaNode node, int start, int end)
   {
      node.setStartLocation(getStartLocation(start));
      node.setEndLocation(getEndLocation(end));
   }

   /**
    * Span of a single element.
    */
   void setElementLocation(int index)
   {
      setElementLocation(index, index);
   }

   /**
    * Creates the result element and stores it in elem, which is how reduce and setElementLocation
    * know a new node was built.
    */
   FormulaStackElement allocElement()
   {
      elem = new FormulaStackElement();
      return elem;
   }

   /**
    * Returns the element itself rather than its node, for cases that modify the node in place.
    */
   FormulaStackElement getProductionElement(int index)
   {
      FormulaStackElement ele = (FormulaStackElement) elementFromProduction(index);
      return ele;
   }

   /**
    * Casts the node at index; if the grammar supplies a different kind of node at that position,
    * the cast throws ClassCastException.
    */
   ExpressionNode getExpressionNode(int index)
   {
      return (ExpressionNode) getNode(index);
   }

   FormulaNode getFormulaNode(int index)
   {
      return (FormulaNode) getNode(index);
   }

   StatementNode getStatementNode(int index)
   {
      return (StatementNode) getNode(index);
   }

   /**
    * One-operand array for unary functions.
    */
   ExpressionNode[] getExpressionNodeList(int index)
   {
      ExpressionNode[] expNodes = new ExpressionNode[1];
      expNodes[0] = (ExpressionNode) getNode(index);
      return expNodes;
   }

   ExpressionNode[] getExpressionNodeList(int first, int second)
   {
      // Operand order follows the arguments, so the left operand stays first.
      ExpressionNode[] expNodes = new ExpressionNode[2];
      expNodes[0] = (ExpressionNode) getNode(first);
      expNodes[1] = (ExpressionNode) getNode(second);
      return expNodes;
   }

   ExpressionNode[] getExpressionNodeList(int first, int second, int third)
   {
      ExpressionNode[] expNodes = new ExpressionNode[3];
      expNodes[0] = (ExpressionNode) getNode(first);
      expNodes[1] = (ExpressionNode) getNode(second);
      expNodes[2] = (ExpressionNode) getNode(third);
      return expNodes;
   }

   public boolean error(int state, SSLexLexeme lookAhead)
   {
      // Records a syntax error at the lookahead token, with the token's text in the message,
      // replacing any earlier error, and returns true to the parser.
      String errorMessage = "Syntax error at token '"
            + new String(lookAhead.lexeme()) + "'";
      Location errorStartLocation = getStartLocation(lookAhead);
      Location errorEndLocation = getEndLocation(lookAhead);
      formulaError = new FormulaException(errorMessage, errorStartLocation,
            errorEndLocation);

      return true;
   }

   void toFloatLiteralExpression(String value)
   {
      try
      {
         // f or F gives Float, since Float.parseFloat accepts that suffix; m or M gives BigDecimal
         // from the text without the suffix; anything else gives Double. For example, 2.5m gives
         // BigDecimal 2.5.
         if (value.endsWith("f") || value.endsWith("F"))
         {
            allocElement().setFormulaNode(
                  new LiteralNode(new Float(Float.parseFloat(value))));
         }
         else
         {
            if (value.endsWith("m") || value.endsWith("M"))
            {
               allocElement().setFormulaNode(
                     new LiteralNode(new BigDecimal(value.substring(0, value
                           .length() - 1))));
            }
            else
            {
               allocElement().setFormulaNode(
                     new LiteralNode(new Double(Double.parseDouble(value))));
            }
         }
         setElementLocation(0);
         // Success returns here; a NumberFormatException skips to the throw below.
         return;
      }
      catch (NumberFormatException e)
      {
      }
      // The type named in the message follows the same suffix rule, so a failing literal ending in
      // m is reported as BigDecimal.
      String lvalue = value.toLowerCase();
      String type = (lvalue.endsWith("f")) ? "float"
            : ((lvalue.endsWith("m")) ? "BigDecimal" : "double");
      throw new FormulaParseException("Cannot convert literal " + value
            + " to " + type, getStartLocation(0), getEndLocation(0));
   }

   void toIntLiteralExpression(String value, int radix)
   {
      try
      {
         // l or L gives Long and n or N gives BigInteger, each parsed without the suffix in the
         // given radix; anything else gives Integer. For example, 42n is BigInteger 42.
         if (value.endsWith("l") || value.endsWith("L"))
         {
            allocElement().setFormulaNode(
                  new LiteralNode(new Long(Long.parseLong(value.substring(0,
                        value.length() - 1), radix))));
         }
         else
         {
            if (value.endsWith("n") || value.endsWith("N"))
            {
               allocElement().setFormulaNode(
                     new LiteralNode(new BigInteger(value.substring(0, value
                           .length() - 1), radix)));
            }
            else allocElement().setFormulaNode(
                  new LiteralNode(new Integer(Integer.parseInt(value, radix))));
         }
      }
      catch (NumberFormatException e)
      {
         // Overflow and bad digits both end here; 3000000000 without a suffix exceeds Integer and
         // is reported as Integer.
         String lvalue = value.toLowerCase();
         String type = (lvalue.endsWith("l")) ? "long"
               : ((lvalue.endsWith("n")) ? "BigInteger" : "Integer");
         throw new FormulaParseException("Cannot convert literal " + value
               + " to " + type, getStartLocation(0), getEndLocation(0));
      }

      // Reached only after a literal was built, so elem is set.
      setElementLocation(0);
   }

   public FormulaException getFormulaException()
   {
      // Null until a syntax error or an unclosed comment has been recorded.
      return this.formulaError;
   }

   /**
    * Logger used for the missing-element report in setElementLocation.
    */
   static Log log = LogFactory.getLog("com.ixnodor.transform.design.formula.parser");
}
