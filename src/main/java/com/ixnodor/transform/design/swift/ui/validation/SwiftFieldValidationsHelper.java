/*
 * Turns pasted text into codes on a code validation pattern. getCodeLines joins the text into
 * logical lines: a line whose first space-delimited word is all capitals starts a new entry, and
 * any other line is added to the previous entry. pasteCodes then splits each entry into code,
 * detailed name and the remaining description, and getWord and the mutable Position cursor share
 * the scanning position.
 */
package com.ixnodor.transform.design.swift.ui.validation;

import com.ixnodor.transform.design.swift.validation.CodeValidationPattern;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class SwiftFieldValidationsHelper {
  
  public void pasteCodes(String codeDate, CodeValidationPattern codeValidationPattern){
    List codeLines = getCodeLines(codeDate);
    pasteCodes(codeLines, codeValidationPattern);
  }
  
  private List getCodeLines(String codeData) {
    List codeLines = new ArrayList();
    StringReader stringReader = null;
    BufferedReader reader = null;
    try { 
      stringReader = new StringReader(codeData);
      reader = new BufferedReader(stringReader);
      String line = null;
      // Example: "ABC First" then "continued" gives one entry, "ABC First continued". An empty
      // first word (blank line or leading space) counts as all capitals and so starts a new entry.
      while ((line = reader.readLine()) != null) {
        String word = getWord(line, " ", new Position(0));
        if (isAllCaps(word)){
          codeLines.add(line);
        }else{
          // A lower-case line before any code line becomes an entry of its own, because there is
          // nothing to join it to.
          if(codeLines.size() > 0){
            int lastLineIndex = codeLines.size() - 1;
            String lastLine = (String)codeLines.get(lastLineIndex);
            lastLine += " " + line;
            codeLines.set(lastLineIndex, lastLine);
          }else{
            codeLines.add(line);
          }
        }
      }
    } catch (IOException e) {
    } finally {
      try {
        reader.close();
        stringReader.close();
      } catch (IOException e) {
      }
    }
    return codeLines;
  }
  
  private void pasteCodes(List codeLines, CodeValidationPattern codeValidationPattern){
    String line = null;
    for(int i = 0; i < codeLines.size(); i++){
      line = (String)codeLines.get(i);
      String separators = " ";
       // test if the line has tabs, if so add them as delimeters
      boolean tabs = hasTabs(line);
      // Tabs are added as separators only when the line has one, so space-only lines are split on
      // spaces alone.
      if (tabs) {
        separators += "\t";
      }
      // Example: "ABC\tName rest" gives code "ABC" (tab at 3 is nearer than the space at 8), name
      // "Name" and description "rest".
      Position pos = new Position(0);
      String code = getWord(line, separators, pos);
      String detailedName = getWord(line, separators, pos); 
      String description = ""; 
      // get the rest of the line
      if (pos.getPosition() != line.length()-1) {
        description = line.substring(pos.getPosition());
      }
      codeValidationPattern.addCode(code, detailedName, description);
    }
  }
  
  /**
   * Returns the text from pos up to the nearest character of separator and moves pos past that
   * character; with no separator left it returns the rest of the line and moves pos to the line's
   * end.
   */
  private String getWord(String line, String separator, Position pos){
    // each character of separator is a delimiter; use the nearest one
    int index = -1;
    for (int j = 0; j < separator.length(); j++) {
      int found = line.indexOf(separator.charAt(j), pos.getPosition());
      if (found != -1 && (index == -1 || found < index)) {
        index = found;
      }
    }
    String word;
    if (index != -1) {
      word = line.substring(pos.getPosition(), index);
      pos.setPosition(index+1);
    }
    else {
      word = line.substring(pos.getPosition());
      pos.setPosition(line.length());
    }
    return word;    
  }
  /**
   * Any character that is not upper case, digits included, fails the check; an empty word passes.
   */
  private boolean isAllCaps(String word){
    for(int i = 0; i < word.length(); i++){
      char c = word.charAt(i);
      if(!Character.isUpperCase(c) || (Character.isDigit(c))){
        return false;
      }
    }
    return true;
  }
  
  private boolean hasTabs(String line) {
    if (line.indexOf("\t") != -1) {
      return true;
    }
    return false;
  }
  
  /**
   * A mutable cursor, so successive getWord calls carry on from where the previous one stopped.
   */
  class Position{
    int pos;
    Position(int pos){
      this.pos = pos;
    }
    public void setPosition(int pos){
      this.pos = pos;
    }
    public int getPosition(){
      return pos;
    }
  }
}
