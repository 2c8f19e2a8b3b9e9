/*
 * Turns formula text into a FormulaAST using a lexer and parser driven by two statically held
 * tables: parseFile reads from a file and parseString from a string. parseString first makes sure
 * the text ends in a statement terminator, then parses. On success it runs astParentChecker over
 * the tree, which only logs nodes whose locations or parent links are inconsistent. On every
 * failure path parseString replaces both shared tables before throwing, and its class-level lock
 * covers its use of them.
 */
package com.ixnodor.transform.design.formula.parser;

import com.sandstone.vparse.SSLex;
import com.sandstone.vparse.SSLexFileConsumer;
import com.sandstone.vparse.SSLexStringConsumer;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaParseException;
import com.ixnodor.transform.design.formula.ast.FormulaAST;
import com.ixnodor.transform.design.formula.ast.FormulaNode;
import com.ixnodor.transform.design.formula.ast.FormulaNodeVisitor;
import com.ixnodor.transform.design.formula.ast.StatementListNode;
import com.ixnodor.transform.util.Location;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FormulaParser {

    /**
     * Shared logger for this package name; parseFile reports its parse failures here instead of
     * throwing.
     */
    static Log log = LogFactory.getLog("com.ixnodor.transform.design.formula.parser");

    private static formulaLexTable ltable = new formulaLexTable();       // table built by sslex
    private static formulaYaccTable ytable = new formulaYaccTable();     // table built by ssyacc

    /**
     * Returns the AST, or null after logging when the grammar rejects the file; unlike parseString
     * it appends no terminator, runs no checks and does not rebuild the tables.
     */
    public static FormulaAST parseFile(String fileName) throws FileNotFoundException {

        SSLexFileConsumer fileConsumer = new SSLexFileConsumer(fileName, false);
        SSLex lex = new SSLex(ltable, fileConsumer);
        formulaYaccClass ycls = new formulaYaccClass(ytable,lex);

        // A false return from parse() means success here; true signals a syntax error.
        boolean ret = ycls.parse();
        try {
          // The stream is closed whether or not parsing succeeded, and a failure to close is
          // ignored.
          fileConsumer.z_pushbackStream.close();
        } catch(IOException e) {

        }
        if(!ret)  {
          FormulaAST formulaAST = ycls.getFormulaAST();
          return formulaAST;
        } else  {
            log.error("Formula Parse error");
        }
      return null;
  }


    public static FormulaAST parseString(String expression) throws FormulaException  {
      // Same as the two-argument form with structure retention switched off.
      return parseString(expression, false);
  }

  /**
   * Synchronized on the class, so calls to this method run one at a time over the static tables.
   */
  public synchronized static FormulaAST parseString(String expression, boolean retainStructure)
    throws FormulaException  {

      // The checks use the trimmed text but the suffix is appended to the original string, so
      // leading and trailing whitespace stays in what is lexed.
      String trimmedExpr = expression.trim();
      int trailingCommentStart = trimmedExpr.lastIndexOf("//");
      // A ';' is appended when the text does not end in ';' or '}', or when a '//' comes after the
      // last newline, since that comment would swallow anything added on the same line. Examples:
      // "a + b" becomes "a + b;", "x; // a;" becomes "x; // a;\n;", and "x;" is left as is.
      if(! (trimmedExpr.endsWith(";") ||  trimmedExpr.endsWith("}")) ||
          ((trailingCommentStart != -1)  && (trimmedExpr.lastIndexOf('\n') < trailingCommentStart))) {
          // The newline is added whenever any '//' exists, so the ';' lands on a fresh line
          // outside the comment.
          if(trailingCommentStart != -1) {
             expression += "\n";
          }
          expression += ";";
      }
      SSLexStringConsumer stringConsumer = new SSLexStringConsumer(expression);
      SSLex lex = new SSLex(ltable, stringConsumer);
      formulaYaccClass ycls = new formulaYaccClass(ytable,lex);
      // retainStructure is handed to the parser before parsing starts.
      ycls.setRetainStructure(retainStructure);
      try  {
         if(!ycls.parse()) {
            FormulaAST formulaAST = ycls.getFormulaAST();
            // The check only logs problems; it never rejects the AST.
            astParentChecker(formulaAST);
            return formulaAST;
         }
      } catch(FormulaParseException e) {
          recreateTables();
          log.error("Parse error - " + expression + ". " + e.getClass().getName() + ":" + e.getMessage(), e);
          throw new FormulaException("Parse error " + expression, e);
      } catch(RuntimeException e) {
          // Runtime exceptions are logged at error level, other exceptions and errors only at
          // trace level; all then continue to the failure path.
          log.error("Parse error - " + expression + ". " + e.getClass().getName() + ":" + e.getMessage(), e);
      } catch (Exception e) {
          log.trace("Parse error - " + expression + ". " + e.getClass().getName() + ":" + e.getMessage(), e);
      } catch(Throwable e) {
          log.trace("Parse error - " + expression + ". " + e.getClass().getName() + ":" + e.getMessage(), e);
      }
      
      // Reached when parse() reported an error or a non-parse exception was caught; the tables are
      // replaced before throwing so the next call does not reuse them.
      recreateTables();
      FormulaException e = ycls.getFormulaException();
      if(e == null) {
          e = new FormulaException("Syntax error in formula", new Location(1,1), new Location(1,1) );
      }
      throw e;
  }

    /**
     * Replaces both static tables with new instances; parseString calls this while holding the
     * class lock.
     */
    private static void recreateTables()  {
        ltable = new formulaLexTable();
        ytable = new formulaYaccTable();
    }

    // check the various Node parent, start and end locations
    static void astParentChecker(FormulaAST formulaAST) {
        astParentChecker(formulaAST.getStatementListNode());
    }

    /**
     * Walks the nodes below the root statement list; each check only logs, and the visitor returns
     * true for every node.
     */
    static void astParentChecker(final StatementListNode statementListNode) {
        statementListNode.visit(new FormulaNodeVisitor(){
           public boolean visit(FormulaNode node) {
             // The root is skipped; only its descendants are checked for a parent and for
             // locations.
             if(node != statementListNode){
                 try {

                     // A node missing either location is reported and its remaining checks are
                     // skipped, because the comparisons below need both.
                     if(node.getStartLocation() == null)  {
                         log.error("Start location missing '"  + node.toString() + "'" );
                         return true;
                     }
                     if(node.getEndLocation() == null)  {
                         log.error("End location missing '"  + node.toString() + "'" );
                         return true;
                     }
                     if(node.getParent() != null)  {
                         // Start must be strictly before end, so a node whose start equals its end
                         // is reported.
                         if(!node.getStartLocation().less(node.getEndLocation())) {
                             log.error("Start and end locations are not in order '" +
                                  node.toString() + "'" );
                         }

                         FormulaNode parent = node.getParent();
                         if(parent == null) {
                             log.error("Parent missing for '"  + node.toString() + "'" );
                         }

                         // The parent's span must contain the child's: parent start at or before
                         // child start, parent end at or after child end.
                         if(!parent.getStartLocation().lessEqual(node.getStartLocation())) {
                             log.error("Parent start does not include node start '" +
                                    node.toString() + "'" );

                         }
                         if(!parent.getEndLocation().greaterEqual(node.getEndLocation())) {
                             log.error("Parent end does not include node end '" +
                                    node.toString() + "'" );
                         }
                     } else  {
                         log.error("Formula node '"  + node.toString() + "' without parent" );
                     }
                 } catch(Exception e) {
                     log.error("Error handling node '" + node.toString() + "'",
                             e);
 
                 }
              }
              return true;

           }
        });
    }
}
