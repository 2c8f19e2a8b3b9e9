/*
 * Builds one COBOL source entry as text. It puts a single blank between tokens and starts a
 * continuation line, marked by a hyphen in the indicator column, when the next token would reach
 * the code-area limit. Callers create one instance per entry with an indent and append tokens.
 * They end the entry with stopLine, which adds the period, or with stopLineWithoutEOL, and then
 * read toString.
 */
package com.ixnodor.transform.design.serial.ccb;

/**
 * This class is used to take care of line continuation of CobolLine.
 */

public class CobolLine {

  private static final int MAX_CODE_AREA = 71;
  private static final int CODE_CONTINUE_INDICATOR_AREA = 6;
  private static final char CODE_CONTINUE_INDICATOR = '-';
  private static final String EOL = ".";
  private static final String spaceStr = "                                                                      ";
  private StringBuffer cobolLine = new StringBuffer();
  /**
   * Holds the length of the current physical line only. It restarts at 6 after a wrap, and
   * stopLine does not reset it.
   */
  private int currentLineLength = 0;
  private String lineSeparator;

  public CobolLine(int indent, String lineSeparator) {
    this.lineSeparator = lineSeparator;
    appendSpace(indent);
  }

  /**
   * Example: at length 60, a 10-character token gives 60 + 10 + 1 = 71, which reaches the limit. A
   * new line of five blanks and '-' is started, the token follows after one blank, and the length
   * becomes 17.
   */
  public void appendToken(String token) {
    int tokenLength = token.length();
    int totalLength = currentLineLength + tokenLength;

    if (currentLineLength != 0 && !token.equals(EOL)) { //+1 is to compensate for the
                                                        // extra space separating tokens
      totalLength++;
    }

    if (totalLength >= MAX_CODE_AREA) {
      cobolLine.append(lineSeparator);
      cobolLine.append(
        spaceStr.substring(0, CODE_CONTINUE_INDICATOR_AREA - 1)).append(
          CODE_CONTINUE_INDICATOR);
      currentLineLength = CODE_CONTINUE_INDICATOR_AREA;
    }

    if (currentLineLength != 0 && !token.equals(EOL)) {
      cobolLine.append(spaceStr.substring(0, 1)); //append blank space only if the
      currentLineLength++; //current line length is not 0
    }

    cobolLine.append(token);
    currentLineLength += tokenLength;
  }

  public void appendSpace(int spaceCount) {
    // Goes through appendToken, so on a non-empty line the separator blank is added as well:
    // appendSpace(3) then yields four blanks.
    appendToken(spaceStr.substring(0, spaceCount));
  }

  public void stopLine() {
    cobolLine.append(EOL);
    cobolLine.append(lineSeparator);
  }

  public void stopLineWithoutEOL() {
    cobolLine.append(lineSeparator);
  }

  public void appendLevelNumber(int levelNumber) {
    appendToken(convertLevelNumberToString(levelNumber));
  }

  public String toString() {
    return cobolLine.toString();
  }

  /**
   * Pads single digits with a leading zero, so 5 becomes "05" while 12 stays "12".
   */
  private static String convertLevelNumberToString(int num) {
    String value = Integer.toString(num);
    if (value.length() < 2) {
      value = new StringBuffer().append("0").append(value).toString();
    }
    return value;
  }
}
