/*
 * Scans a formula with the lexer and picks out identifier chains such as a.x.y, recording each as
 * an IdentifierToken with start and end offsets into the original text. Identifier and dot lexemes
 * extend a pending identifier buffer. Other lexemes end that buffer and are appended to a
 * normal-token buffer, whose last character decides whether the next identifier may start a new
 * chain. Line and column positions from the lexer become absolute offsets through SourceModel, and
 * the returned FormulaRepresentation lets callers set replacements and rebuild the formula text.
 */
package com.ixnodor.transform.design.formula.parser;

import com.sandstone.vparse.SSLex;
import com.sandstone.vparse.SSLexLexeme;
import com.sandstone.vparse.SSLexStringConsumer;
import com.ixnodor.transform.util.IntList;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class FormulaTokenizer {

  private static formulaLexTable ltable = new formulaLexTable();       // table built by sslex
  /**
   * Guards ltable; tokenize holds it for the whole scan, so two instances never lex with the table
   * at the same time.
   */
  private static final Object lexTableLock = new Object();


  /**
   * Per-call scan state, reset by init at the start of each tokenize0; the identifier positions
   * record the first and last lexeme of the pending chain.
   */
  FormulaRepresentation formulaRep;
  StringBuffer currentTokenBuffer;
  StringBuffer identifierBuffer;
  int identifierStartLine;
  int identifierStartOffset;
  int identifierEndLine;
  int identifierEndOffset;
  SourceModel source;
  List identifierTokens;

  void init(String expression)  {
      currentTokenBuffer = new StringBuffer();
      identifierBuffer = new StringBuffer();
      identifierTokens = new ArrayList();
      source = new SourceModel(expression);
  }

  /**
   * Static flag shared by all instances, true while a tokenize call is running; it is set outside
   * the lock and cleared in finally.
   */
  static boolean inCall = false;
  public FormulaRepresentation tokenize(final String expression)  {
      inCall = true;
      try {
          // the shared lexer table is used under a lock
          synchronized(lexTableLock)  {
             return tokenize0(expression);
          }
      } finally {
          inCall = false;
      }


  }

  private FormulaRepresentation tokenize0(String expression)  {
      init(expression);
      SSLexStringConsumer stringConsumer = new SSLexStringConsumer(expression);
      SSLex lexer = new SSLex(ltable, stringConsumer);
      while(true) {
          SSLexLexeme lexeme = lexer.next();
          if (lexeme == null)   break;
          int id = lexeme.token();

          // Ids 52 and 78 go to the identifier and dot handlers; every other id, including 70 and
          // 72 examined in onOtherToken, takes the general path.
          switch (id)  {
              case 52:    // identifier
                  onIdentifier(lexeme);
                  break;
              case 78:    // dot
                  onDot(lexeme);
                  break;
              default:
                  onOtherToken(id, lexeme.lexeme());
                  break;
          }
      }
      // Flushes an identifier still pending at end of input, so a formula ending in a.x still
      // yields that token.
      finish();
      return new FormulaRepresentation(expression, getIdentifierTokens());
  }

  private boolean hasIdentifier()  {
      if(identifierBuffer.length() == 0)  {
          return false;
      } else  {
          return true;
      }
  }

  private char getLastIdentifierChar()  {
      return identifierBuffer.charAt(identifierBuffer.length() - 1);
  }

  /**
   * Returns 0 when the buffer is empty, which never equals '.', so onIdentifier may then start a
   * new chain.
   */
  private char getLastNormalTokenChar()  {
      if(currentTokenBuffer.length() > 0)  {
          return currentTokenBuffer.charAt(currentTokenBuffer.length() - 1);
      } else  {
          return 0;
      }
  }

  public static int fixOffset(int line, int offset)  {
      // lines start at 1, offset start at 0
      return line > 0? offset - 1:offset;
  }

  void addToIdentifier(SSLexLexeme lexeme) {
      // The start position comes only from the first lexeme of a chain, while the end moves with
      // every lexeme so it lies after the last one.
      if(identifierBuffer.length() == 0) {
          identifierStartLine = lexeme.line();
          identifierStartOffset = lexeme.offset();
          identifierStartOffset = fixOffset(identifierStartLine, identifierStartOffset);
      }
      identifierEndLine = lexeme.line();
      identifierEndOffset = lexeme.offset() + lexeme.length();  // because end offset is after last char
      identifierEndOffset = fixOffset(identifierEndLine, identifierEndOffset);

      identifierBuffer.append(lexeme.lexeme());
  }

  private void onIdentifier(SSLexLexeme lexeme)  {
      // A new chain starts only when nothing is pending and the last normal token did not end in
      // '.'. In "f(1).x" the x follows '.', so it stays an ordinary token and not an identifier.
      if(!hasIdentifier() && getLastNormalTokenChar() != '.')  {
          finishCurrentToken();
          addToIdentifier(lexeme);
      } else  {
          finishCurrentToken();
          // An identifier right after a pending chain ending in '.' extends it (a. then x gives
          // a.x). Otherwise the pending chain is emitted and this identifier becomes ordinary, so
          // in "a b" only a becomes a token.
          if(hasIdentifier() && (getLastIdentifierChar() == '.'))  {
              addToIdentifier(lexeme);
          } else  {
              finishIdentifier();
              addOtherToken(lexeme.lexeme());
          }
      }

  }

  private void onDot(SSLexLexeme lexeme)  {
      // A dot joins a chain only when an identifier is pending; otherwise it goes to the
      // normal-token buffer, where it stops the next identifier from starting a chain.
      if(hasIdentifier())  {
          addToIdentifier(lexeme);
      } else  {
          addOtherToken(lexeme.lexeme());
      }
  }


  private void onOtherToken(int tokenType, char[] lex)  {
      if(hasIdentifier())  {
          // Id 72 emits the chain without its last segment; every other id, 70 included, emits it
          // whole.
          switch(tokenType)  {
          case 70:
              finishIdentifier();
              break;
          case 72:
              finishIdentifierStripLastPart();
              break;
          default:
              finishIdentifier();
          }
      }
      addOtherToken(lex);
  }

  void addOtherToken(char[] lex)  {
      currentTokenBuffer.append(lex);
  }

  boolean hasManyIdentifiers()  {
      if((identifierBuffer.toString().indexOf('.') != -1))  {
          return true;
      } else  {
          return false;
      }
  }

  /**
   * Example: pending "a.x.y" spanning columns 0 to 5 emits "a.x" ending at 3, and ".y" goes to the
   * normal-token buffer. A chain without dots goes there whole and emits no token.
   */
  void finishIdentifierStripLastPart() {
      if(hasIdentifier()) {
          String identifier = identifierBuffer.toString();
          int lastDotIndex = identifier.lastIndexOf('.');
          if (lastDotIndex != -1){
              int stripedLength = identifier.length() - lastDotIndex;
              addIdentifierToken(identifier.substring(0, lastDotIndex), identifierStartLine,
                  identifierStartOffset, identifierEndLine, identifierEndOffset - stripedLength);
              currentTokenBuffer.append(identifier.substring(lastDotIndex));
          } else {
              currentTokenBuffer.append(identifier);
          }
          identifierBuffer.setLength(0);
      }
  }


  void finishIdentifier() {
      if(hasIdentifier())  {
          addIdentifierToken(identifierBuffer.toString(), identifierStartLine,
              identifierStartOffset, identifierEndLine, identifierEndOffset);
          identifierBuffer.setLength(0);
      }
  }

  /**
   * Normal tokens are kept only so their last character can be checked, so finishing one just
   * discards the text.
   */
  void finishCurrentToken() {
      if(currentTokenBuffer.length() > 0)  {
          currentTokenBuffer.setLength(0);
      }
  }

  void finish()  {
      if(currentTokenBuffer.length() > 0)  {
          finishCurrentToken();
      }
      if(identifierBuffer.length() > 0)  {
          finishIdentifier();
      }
  }

  void onEnd()  {

  }

  public void addIdentifierToken(String token, int startLine, int startOffset,
      int endLine, int endOffset)  {

       // Line and column become absolute offsets in the whole expression, so tokens on later lines
       // still index into the original string.
       int bufferStartOffset = source.getOffset(startLine, startOffset);
       int bufferEndOffset = source.getOffset(endLine, endOffset);
       IdentifierToken idToken = new IdentifierToken(token, bufferStartOffset, bufferEndOffset);
       identifierTokens.add(idToken);
  }

  public IdentifierToken[] getIdentifierTokens()  {
      return (IdentifierToken[]) identifierTokens.toArray(
          new IdentifierToken[identifierTokens.size()]);
  }

  /**
   * Holds, for each line index, the absolute offset where that line begins, as built by
   * prepareLineNumberOffset.
   */
  static class SourceModel  {

      StringBuffer actualString;

      int[] lines;

      int removedLength = 0;


      SourceModel(String formula)	 {
          this.actualString = new StringBuffer(formula);
          prepareLineNumberOffset();
      }

      int getOffset(int startLine, int startLocation) {
          // The given line number is used directly as an index into lines, and the column is added
          // to it.
          int startOffset = lines[startLine] + startLocation;
          return startOffset;
      }

      /**
       * Only "\n" and "\r\n" count as line breaks, not a lone '\r'. For "If(\r\r\na,\n  bs" the
       * breaks end at offsets 5 and 8, so lines becomes [0, 6, 9].
       */
      void prepareLineNumberOffset()  {
          IntList listOffsets = new IntList();
          listOffsets.add(0);
          int length = actualString.length();
          for(int i = 0; i < length; i++)  {
              if(actualString.charAt(i) == '\r') {

                  if( (i + 1 < length) && actualString.charAt(i + 1) == '\n') {
                      i++;
                      listOffsets.add(i + 1);
                  }
              } else  if(actualString.charAt(i) == '\n') {
                  listOffsets.add(i + 1);
              }
          }
          lines = listOffsets.toArray();
      }

      public String getString()  {
          return this.actualString.toString();
      }
  }

  public static class FormulaRepresentation	 {
     final String formula;
     final IdentifierToken[] tokens;

     FormulaRepresentation(String formula, IdentifierToken[] tokens)  {
         this.formula = formula;
         this.tokens = tokens;
     }

     /**
      * Replacements run from the last token to the first, so one that changes length never shifts
      * offsets still to be used. Example: in "a + b", with a at 0..1 and b at 4..5 replaced by ?1
      * and ?2, b first gives "a + ?2", then a gives "?1 + ?2".
      */
     public String toString()    {
         StringBuffer toRet = new StringBuffer(formula);
         for(int i = tokens.length -1; i >= 0; i--)  {
             IdentifierToken token = tokens[i];
             token.replace(toRet);
         }
         return toRet.toString();
     }

     public IdentifierToken[] getIdentifierTokens() {
         return tokens;
     }

     public String getFormula() {
         return this.formula;
     }

  }

  public static class IdentifierToken  {
      private Object replacement;
      private String identifier;
      /**
       * Absolute offsets into the formula; start is inclusive and end exclusive, as
       * StringBuffer.replace expects.
       */
      private int startLocation;
      private int endLocation;

      public IdentifierToken(String identifier, int startLocation,
                             int endLocation)  {
          this.identifier = identifier;
          this.startLocation = startLocation;
          this.endLocation = endLocation;
      }

     public String getIdentifier() {
         return identifier;
     }

      void replace(StringBuffer toReplace)  {
          // A token with no replacement set leaves the text unchanged.
          if(replacement != null) {
              toReplace.replace(this.startLocation, this.endLocation, replacement
                  .toString());
          }
      }

      public void replaceWith(StringBuffer toReplace, String with) {
          toReplace.replace(this.startLocation, this.endLocation, with);
      }

      public void setReplacement(Object replacement)  {
          this.replacement = replacement;
      }

      public Object getReplacement() {
          return replacement;
      }

  }

  /**
   * Prints each sample formula above its form with tokens numbered ?1, ?2 and so on, then times
   * 30000 tokenizations of one formula and prints the rate per second.
   */
  public static void cmtmain( String[] args) throws Exception   {

      new FormulaTokenizer();

      System.out.println("____________________________");

      test(" a + b + c;");
      test("a.x +  '000' # b");
      test("a.x.y + b");
      test("a.x.y");

      test("a.x.y()");
      test("a.x.y[1]");
      test("a b");
      test("a > \"a.b.c\"");
      test("a.x[1].y");
      test("f(a,b,c)");
      test("f(a,a.x[1].y,c)");
      test("a.f(1L).x.y.z , x \"X\" ");
      test("{0} + a");
      test("\" + a + b\" +c");
      test("If(\r\r\na,\n  bs+1,\n  c)");
      test("if(isNull(xxx), uuu, if(isNoNull(b.x), c.xy, \n\"d\"))");

      int count = 30000;

      long start = System.currentTimeMillis();
      for(int i = 0; i < count; i++) {
          profile("if(isNull(xxx), uuu, if(isNoNull(b.x), c.xy, \n\"d\"))");
      }
      long end = System.currentTimeMillis();
      System.out.println("Tokenizing " + (count * 1000)/ (end - start) + " per sec");
  }

  static void test(String str) throws Exception {
      FormulaTokenizer tokenizer = new FormulaTokenizer();
      FormulaRepresentation rep = tokenizer.tokenize(str);
      IdentifierToken[] tokens = rep.getIdentifierTokens();
      for(int i = 0; i < tokens.length; i++)  {
        IdentifierToken token = tokens[i];
        token.setReplacement("?" + (i + 1));
      }
      String idStr = rep.toString();
      String output = MessageFormat.format("{0}\n{1}*******", str, idStr);
      System.out.println(output);
   }

   static void profile(String str) {
        FormulaTokenizer tokenizer = new FormulaTokenizer();
        tokenizer.tokenize(str);
   }

}
