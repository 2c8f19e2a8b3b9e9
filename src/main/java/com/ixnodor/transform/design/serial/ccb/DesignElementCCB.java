/*
 * Writes COBOL copybook text for design elements and reads copybooks back into a DOM via cb2xml.
 * Output flows from write(OutputStream) to write(Writer) to writeNode, which prints the buffer
 * built for the element followed by a line break. The protected builders share two counters.
 * startMessage resets indent to 6 and the level to 1, each startRecord raises both until the
 * matching endRecord lowers them, and startField raises and restores them around a single line.
 * Reading runs preProcess to cut lines to the column window and apply replacements, parses the
 * result, then passes the DOM to read(Document).
 */
package com.ixnodor.transform.design.serial.ccb;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.serial.DesignElementSerialText;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.util.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.PushbackReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;

import net.sf.cb2xml.CopyBookAnalyzer;
import net.sf.cb2xml.DebugLexer;
import net.sf.cb2xml.sablecc.lexer.Lexer;
import net.sf.cb2xml.sablecc.node.Start;
import net.sf.cb2xml.sablecc.parser.Parser;
import net.sf.cb2xml.sablecc.parser.ParserException;

import org.w3c.dom.Document;

public class DesignElementCCB extends DesignElementSerialText {

  private static final int START_LEVEL = 1;
  private static final int LEVEL_NUMBER_INCREMENT = 1;
  private static final int A_AREA_START = 8;
  private static final int MAX_START_AREA = 72;
  private static final int MAX_HIERARCHY_LEVEL = 49;
  private static final int LEVEL_INDENT_SPACE = 4;
  /**
   * Upper bound written into OCCURS ... TO clauses when maxOccurs is -1, meaning unbounded.
   */
  private static final int UNBOUND_VALUE = 100;
  /**
   * Longest COBOL name produced. Longer names are cut, with a -VALUE or -COUNT suffix kept intact.
   */
  private static final int COBOL_NAME_LENGTH = 30;
  private static final char COBOL_NAME_PREFIX_CHAR = 'C';
  private static final char COBOL_NAME_SUFFIX_CHAR = 'C';
  private static final char HYPHEN_CHAR = '-';
  private static final String COUNT_STR = "-COUNT";
  private static final int COMMENT_START = 7;
  private static final String Comment = "************************************************************";
  protected static final String SIMPLE_REPEATING_FIELD_NAME = "-VALUE";
  public static final String PIC_STR = "PIC";
  /**
   * Context keys read by preProcess: the start and end columns as integer strings, and, under
   * CBL_REPLACEMENT, a Map of text to substitute.
   */
  public static final String CBL_COLUMN_START = "cbl.column.start";
  public static final String CBL_COLUMN_END = "cbl.column.end";
  public static final String CBL_REPLACEMENT = "cbl.replacement";

  /**
   * Current COBOL level number. It is 1 after startMessage, rises by one per open record, and may
   * not exceed 49.
   */
  private int levelNumber;
  /**
   * Number of blank columns before the next level number. startMessage sets it to 6, and it moves
   * by 4 per nesting step.
   */
  private int indent = START_LEVEL;

  private OutputStreamWriter createOutputStreamWriter(OutputStream writer)
      throws UnsupportedEncodingException {
    // Uses the platform default charset. The stream is never closed here, only flushed through
    // write(Writer).
    return new OutputStreamWriter(writer);
  }

  public void write(IDesignElement elm, OutputStream os, SerializationContext cxt)
      throws SerialException {
    try {
      OutputStreamWriter streamWriter = createOutputStreamWriter(os);
      write(elm, streamWriter, cxt);
    } catch (UnsupportedEncodingException e) {
      throw new SerialException("Encoding error", e);
    }
  }

  public void write(IDesignElement elm, Writer writer, SerializationContext cxt)
      throws SerialException {
    PrintWriter pw = new PrintWriter(writer);
    writeNode(elm, pw, cxt);
    // Flushing pushes the buffered text through to the caller's writer or stream without closing
    // it.
    pw.flush();
  }

  private void writeNode(IDesignElement elm, PrintWriter pw, SerializationContext cxt)
      throws SerialException {
    StringBuffer nodeStr = writeNode(elm, cxt);
    pw.println(nodeStr);
  }

  public StringBuffer writeNode(IDesignElement elm, SerializationContext cxt)
      throws SerialException {
    // Returns an empty buffer, so write prints just a line terminator for any element.
    return new StringBuffer();
  }

  private int getIndent() {
    return this.indent;
  }

  private void setIndent(int newIndent) {
    this.indent = newIndent;
  }

  private int getLevelNumber() {
    return this.levelNumber;
  }

  private void setLevelNumber(int newLevelNumber) {
    this.levelNumber = newLevelNumber;
  }

  /**
   * Copies the nesting state and line separator so that another serializer continues at the same
   * depth and indent as source.
   */
  protected void inheritFrom(DesignElementCCB source) {
    setIndent(source.getIndent());
    setLevelNumber(source.getLevelNumber());
    setProperty("line.separator", source.getLineSeparator());
  }

  /**
   * For the name "order" this yields seven blanks followed by "01 ORDER.". CobolLine pads to
   * indent 6 and adds one separator blank, which puts the level number in column 8.
   */
  protected String startMessage(String name, String version) {
    indent = 6;
    CobolLine cline = new CobolLine(indent, getLineSeparator());
    name = getCOBOLName(name);

    levelNumber = START_LEVEL;
    cline.appendLevelNumber(levelNumber);
    cline.appendToken(name);
    cline.stopLine();
    return cline.toString();
  }

  private void incrementLevelNumber() throws SerialException {
    levelNumber = levelNumber + LEVEL_NUMBER_INCREMENT;
    // Levels of 50 or more throw; with one level per nesting step, the deepest allowed entry is
    // level 49.
    if (levelNumber > MAX_HIERARCHY_LEVEL) {
      throw new SerialException("Level exceeded : level number greater than"
          + MAX_HIERARCHY_LEVEL);
    }
  }

  /**
   * Emits a group entry one step deeper and leaves indent and level raised for the record's
   * children until endRecord. A maxOccurs of -1 means unbounded. counterFieldDefs is written only
   * in the variable-size branch, so callers may pass null for non-repeating or fixed-count
   * records.
   */
  protected String startRecord(String name, int minOccurs, int maxOccurs,
      StringBuffer counterFieldDefs) throws SerialException {
    indent += LEVEL_INDENT_SPACE;
    name = getCOBOLName(name);
    // Derives the count field name from the already converted name, so ITEMS gives ITEMS-COUNT.
    // The result is shortened to 30 characters with its suffix kept.
    String countFieldName = getCOBOLName(name + COUNT_STR);

    if (indent > MAX_START_AREA) {
      throw new SerialException("Start location greater than " + MAX_START_AREA);
    }

    incrementLevelNumber();
    CobolLine cline = new CobolLine(indent, getLineSeparator());
    cline.appendLevelNumber(levelNumber);
    // Variable-size case, e.g. minOccurs 0 and maxOccurs -1. A three-digit count field goes to
    // counterFieldDefs, and the record gets OCCURS 0 TO 100 TIMES DEPENDING ON that field, split
    // over two lines.
    if (isRepeating(maxOccurs) && minOccurs != maxOccurs) {
      StringBuffer toRet = new StringBuffer();
      cline.appendToken(countFieldName + " PIC 999");
      cline.stopLine();
      counterFieldDefs.append(cline);

      cline = new CobolLine(indent, getLineSeparator());
      cline.appendLevelNumber(levelNumber);
      cline.appendToken(name);
      if (isUnbound(maxOccurs)) {
        maxOccurs = UNBOUND_VALUE;
      }
      cline.appendToken(" OCCURS " + minOccurs + " TO " + maxOccurs + " TIMES");
      cline.stopLineWithoutEOL(); //When OCCURS and DEPENDING ON is on 2 lines, '.'
                                  // should not be present between it.
      toRet.append(cline);
      // Indents the continuation so DEPENDING lines up under the record name. At indent 10 and
      // level 3, the first line is 11 blanks, "03" and a blank, so the name starts at offset 14.
      // Here 10 + 2 + 1, plus one separator blank, also reaches offset 14.
      cline = new CobolLine(indent + getLevelNumberLength(levelNumber) + 1,
        getLineSeparator());
      cline.appendToken("DEPENDING ON " + countFieldName);
      cline.stopLine();
      toRet.append(cline);
      return toRet.toString();
    } else if (isRepeating(maxOccurs) && minOccurs == maxOccurs) {
      cline.appendToken(name);
      cline.appendToken(" OCCURS " + maxOccurs + " TIMES");
    } else {
      cline.appendToken(name);
    }
    cline.stopLine();
    return cline.toString();
  }

  /**
   * Undoes one startRecord. Calls must pair up, or later entries are indented and numbered at the
   * wrong depth.
   */
  protected void endRecord(String name) {
    indent -= LEVEL_INDENT_SPACE;
    levelNumber--;
  }

  /**
   * Writes one elementary entry as a child of the current record, then restores indent and level
   * so the next field is a sibling.
   */
  protected String startField(String name, String cobolType) throws SerialException {
    indent += LEVEL_INDENT_SPACE;
    incrementLevelNumber();
    CobolLine cline = new CobolLine(indent, getLineSeparator());
    name = getCOBOLName(name);

    if (indent > MAX_START_AREA) {
      throw new SerialException("Start location greater than " + MAX_START_AREA);
    }

    cline.appendLevelNumber(levelNumber);
    cline.appendToken(name);
    // The blank token, plus the separators that appendToken adds, leaves three blanks between the
    // name and the picture.
    cline.appendToken(" ");
    cline.appendToken(cobolType);
    cline.stopLine();
    levelNumber--;
    indent -= LEVEL_INDENT_SPACE;
    return cline.toString();
  }

  /**
   * Builds a three-line banner of asterisks with the version centered in the middle row, and no
   * line ends with a period. An indent of 5 plus the separator blank puts each first asterisk in
   * column 7, the COBOL indicator column.
   */
  protected String getCommentLine(String version) {
    StringBuffer toRet = new StringBuffer();
    int commentIndent = COMMENT_START - 2;
    CobolLine cline = new CobolLine(commentIndent, getLineSeparator());
    cline.appendToken(Comment);
    cline.stopLineWithoutEOL(); //Remove '.' from the line
    toRet.append(cline);
    cline = new CobolLine(commentIndent, getLineSeparator());
    cline.appendToken("*");
    // The middle row is 2*whiteSpace + version length + 15 wide. The 15 covers both asterisks,
    // "Version : " and four separator blanks, less the one blank taken off the right padding. The
    // row matches the border width when the subtraction leaves an even number. The version must be
    // short enough to keep whiteSpace at least 1.
    int whiteSpace = (Comment.length() - (version.length() + 15)) / 2;
    cline.appendSpace(whiteSpace);
    cline.appendToken("Version : " + version);
    cline.appendSpace(whiteSpace - 1);
    cline.appendToken("*");
    cline.stopLineWithoutEOL(); //Remove '.' from the line
    toRet.append(cline);
    cline = new CobolLine(commentIndent, getLineSeparator());
    cline.appendToken(Comment);
    cline.stopLineWithoutEOL(); //Remove '.' from the line
    toRet.append(cline);
    return toRet.toString();
  }

  /**
   * Expands a date or time into one field per component and one FILLER per separator. For example,
   * "yyyy-MM-dd" gives YEAR PIC 9(4), FILLER PIC X(1) VALUE '-', MONTH PIC 99, FILLER, and DAY PIC
   * 99. A repeating simple element gets these fields at the current level, without a group of its
   * own.
   */
  protected String getDateGroup(String name, String dateFormat,
      boolean repeatingSimpleElement) throws SerialException {
    StringBuffer toRet = new StringBuffer();

    if (!repeatingSimpleElement) {
      // With min and max both 1 the record is non-repeating, so the null counter buffer is never
      // touched.
      toRet.append(startRecord(name, 1, 1, null)); //Only non repeating date.
    }

    //process the date format to find the correct cobol format and handle fillers
    DateFormatTokenizer dateFormatTokenizer = new DateFormatTokenizer(dateFormat);

    String token; // token can be a component format(time format) or a separator. -
                  // filler and value are assigned for separators
    while (dateFormatTokenizer.hasNextToken()) {
      token = dateFormatTokenizer.nextToken();
      boolean separatorToken = dateFormatTokenizer.isSeparatorToken();
      if (separatorToken) {
        //  a separator encountered. create a a filler of the same type and set
        // its value to the separator
        toRet.append(startField("Filler", "PIC X(" + token.length() + ") VALUE '"
            + token + "'"));
      } else {
        // token is a date component format and it already belongs to a component
        toRet.append(startField(DateFormatTokenizer.getComponentName(token), PIC_STR
            + " " + CobolBookTypeConverter.getCOBOLFormat(token)));
      }
    }
    // Closes the group opened above only when one was opened, which keeps indent and level
    // balanced.
    if (!repeatingSimpleElement) {
      endRecord(name); //Only Non repeating dateTime
    }
    return toRet.toString();
  }

  /**
   * -1 marks unbounded; 0 and 1 count as single occurrences.
   */
  protected static boolean isRepeating(int maxOccurs) {
    if (maxOccurs > 1 || maxOccurs == -1) {
      return true;
    } else {
      return false;
    }
  }

  // get level numer length for second level line while printing OCCURS level
  private static int getLevelNumberLength(int levelNumber) {
    // Width of the level number as CobolLine prints it, where single digits are zero-padded to
    // two.
    int levelNumberLength = Integer.toString(levelNumber).length();
    if (levelNumberLength < 2) {
      return 2;
    }
    return levelNumberLength;
  }

  private static boolean isUnbound(int maxOccurs) {
    if (maxOccurs == -1) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Replaces characters rather than adding them, so the length is unchanged: "-ITEM-" becomes
   * "CITEMC".
   */
  private static String getPrefixSuffixCheckedCOBOLName(String name) {
    // if first character starts with hyphen - (add first character with C and hyphen
    if (name.startsWith("-")) {
      name = COBOL_NAME_PREFIX_CHAR + name.substring(1, name.length());
    }
    // if last character starts with hyphen - (add last character with hyphen and c)
    if (name.endsWith("-")) {
      name = name.substring(0, name.length() - 1) + COBOL_NAME_SUFFIX_CHAR;
    }
    return name;
  }

  // return if new name is equal or less than subNameLength. (simple type for length
  // greater than 30)
  private static String getSimpleOrCountCobolName(String name) {
    // Cuts the name so the result is exactly 30 characters with its suffix kept. A 28-character
    // base plus "-COUNT", 34 in all, becomes its first 24 characters plus "-COUNT". Returns ""
    // when the name has neither suffix or is short enough; getTrimedCOBOLName calls this only for
    // over-long suffixed names.
    String fieldName = "";
    if (name.endsWith(SIMPLE_REPEATING_FIELD_NAME)) {
      int simpleFieldLength = SIMPLE_REPEATING_FIELD_NAME.length();
      int subNameLength = COBOL_NAME_LENGTH - simpleFieldLength;
      String newNameValue = name.substring(0, name.length() - simpleFieldLength);

      if (newNameValue.length() > subNameLength) {
        fieldName = name.substring(0, subNameLength) + SIMPLE_REPEATING_FIELD_NAME;
      }
    }
    if (name.endsWith(COUNT_STR)) {
      int countStringLength = COUNT_STR.length();
      int subNameLength = COBOL_NAME_LENGTH - countStringLength;
      String newNameValue = name.substring(0, name.length() - countStringLength);

      if (newNameValue.length() > subNameLength) {
        fieldName = name.substring(0, subNameLength) + COUNT_STR;
      }
    }
    return fieldName;
  }

  // return name length less than 30.
  private static String getTrimedCOBOLName(String name) {
    // Handles three cases for names over 30 characters. Plain names are cut to 30, and names
    // ending in -VALUE or -COUNT are cut before the suffix. Names of 30 or fewer characters pass
    // through unchanged.
    if (name.length() > COBOL_NAME_LENGTH && !name.endsWith(SIMPLE_REPEATING_FIELD_NAME)
        && !name.endsWith(COUNT_STR)) { // name length is greater than
                                        // COBOL_NAME_LENGTH
      return name.substring(0, COBOL_NAME_LENGTH);
    } else if (name.length() > COBOL_NAME_LENGTH
        && name.endsWith(SIMPLE_REPEATING_FIELD_NAME)) { //name ending with -VALUE and
                                                         // length greater than
                                                         // COBOL_NAME_LENGTH
      return getSimpleOrCountCobolName(name);
    } else if (name.length() > COBOL_NAME_LENGTH && name.endsWith(COUNT_STR)) { //name
                                                                                // ending
                                                                                // with
                                                                                // COUNT
                                                                                // and
                                                                                // length
                                                                                // greater
                                                                                // than
                                                                                // COBOL_NAME_LENGTH
      return getSimpleOrCountCobolName(name);
    } else { // name length less than COBOL_NAME_LENGTH
      return name;
    }
  }

  // get a legitimate Cobol name by truncating the name length greater than 30 and
  // replacing all non numeric, non uppercase character with hyphen - .
  private static String getCOBOLName(String name) {
    // Upper-cases and shortens the name first, then turns every character that is neither an
    // upper-case letter nor a digit into a hyphen, so "order_date.v2" becomes "ORDER-DATE-V2".
    // replace swaps every occurrence of that character at once and the length never changes, so
    // the index walk stays aligned. Leading or trailing hyphens are then changed to C.
    String cobolName = getTrimedCOBOLName(name.toUpperCase());
    for (int i = 0; i < cobolName.length(); i++) {
      char c = cobolName.charAt(i);
      if (!Character.isUpperCase(c) && !Character.isDigit(c)) {
        cobolName = cobolName.replace(c, HYPHEN_CHAR);
      }
    }
    return getPrefixSuffixCheckedCOBOLName(cobolName);
  }

  /**
   * Wraps any failure, from column parsing to the cb2xml parser, in a SerialException.
   */
  public void read(IDesignElement designElement, Reader reader, SerializationContext cxt)
      throws SerialException {
    try {
      Document dom = convert(reader, cxt);
      read(designElement, dom, cxt);
    } catch (Exception e) {
      throw new SerialException("Error reading copy book", e);
    }
  }

  /**
   * Receives the DOM built by convert; its body is empty in this class.
   */
  protected void read(IDesignElement designElement, Document dom,
      SerializationContext cxt) throws SerialException {
  }

  /**
   * Parses the preprocessed copybook text into an AST and walks it with CopyBookAnalyzer to obtain
   * the DOM. The PushbackReader gives the lexer up to 1000 characters of pushback.
   */
  private static Document convert(Reader reader, SerializationContext cxt)
      throws Exception {
    Document document = null;
    Lexer lexer = null;
    String preProcessed = null;
    boolean debug = false;

    try {
      preProcessed = preProcess(reader, cxt);

      StringReader sr = new StringReader(preProcessed);
      PushbackReader pbr = new PushbackReader(sr, 1000);
      if (debug) {
        System.err.println("*** debug mode ***");
        lexer = new DebugLexer(pbr);
      } else {
        lexer = new Lexer(pbr);
      }
      Parser parser = new Parser(lexer);
      Start ast = parser.parse();
      CopyBookAnalyzer copyBookAnalyzer = new CopyBookAnalyzer("", parser);
      ast.apply(copyBookAnalyzer);
      document = copyBookAnalyzer.getDocument();
    } catch (ParserException pe) {
      throw pe;
    } catch (Exception e) {
      throw e;
    }

    return document;
  }

  /**
   * The defaults take 0-based index 6 up to, but not including, index 72, i.e. columns 7 to 72.
   * This drops the sequence area and anything past column 72. Each input line yields one \n in the
   * output, so line positions are preserved, and lines of 6 characters or fewer become empty.
   * Returns null if reading fails.
   */
  public static String preProcess(Reader reader, SerializationContext cxt) {
    int columnStart = 6;
    int columnEnd = 72;

    String columnStartProperty = cxt.getProperty(CBL_COLUMN_START);
    String columnEndProperty = cxt.getProperty(CBL_COLUMN_END);
    Map propertyDefs = (Map) cxt.getValue(CBL_REPLACEMENT);

    if (columnStartProperty != null) {
      // A non-numeric column property throws NumberFormatException here, before any input is read.
      columnStart = Integer.parseInt(columnStartProperty);
    }

    if (columnEndProperty != null) {
      columnEnd = Integer.parseInt(columnEndProperty);
    }

    BufferedReader bufferedReader = null;
    StringBuffer sb = new StringBuffer();
    String s = null;

    try {
      bufferedReader = new BufferedReader(reader);
      while ((s = bufferedReader.readLine()) != null) {
        if (s.length() > columnStart) {
          // Replace the '/' char with '*' in COLUMN_START position
          int thisColumnStart = columnStart;
          // A '/' in the indicator column, as in "000100/ HEADER", is emitted as '*' so the parser
          // sees a comment line. Copying then resumes one column later.
          if (s.charAt(columnStart) == '/') {
            sb.append('*');
            thisColumnStart++;
          }
          String line;
          // Lines that end before the end column are taken to their end, avoiding an out-of-range
          // substring.
          if (s.length() < columnEnd) {
            line = s.substring(thisColumnStart);
          } else {
            line = s.substring(thisColumnStart, columnEnd);
          }

          if (!line.trim().startsWith("*")) {
            line.lastIndexOf('.');
          }
          sb.append(line);
        }
        sb.append("\n");
      }
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    } finally {
      if (bufferedReader != null) {
        try {
          bufferedReader.close();
        } catch (IOException e) {
        }
      }
    }

    String toRet = sb.toString();
    // Replacements run one entry at a time, in the map's iteration order, each applied to the
    // result of the previous one after all lines are assembled.
    if (propertyDefs != null && propertyDefs.size() > 0) {
      Iterator iterator = propertyDefs.entrySet().iterator();
      while (iterator.hasNext()) {
        Map.Entry entry = (Map.Entry) iterator.next();
        String key = (String) entry.getKey();
        String replacement = (String) entry.getValue();
        toRet = StringUtils.replace(toRet, key, replacement);
      }
    }

    return toRet;
  }
}
