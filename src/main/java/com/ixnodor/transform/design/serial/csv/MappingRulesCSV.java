/*
 * Writes BaseMappingRules as plain lines and reads them back: a "Mapping" line, a "mappingClass="
 * line, then one "source|destination" line per rule. Reading does not use the CSV tokenizer.
 * read(Reader) collects raw lines, and the private read checks both header lines before
 * importDataFromTable maps each remaining line. The CSVTable overload of read only throws.
 */
package com.ixnodor.transform.design.serial.csv;

import com.ixnodor.transform.design.BaseMappingRules;
import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.FormulaMappingRule;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.MappingRule;
import com.ixnodor.transform.design.OneToOneMappingRule;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class MappingRulesCSV extends DesignElementCSV {

  public StringBuffer writeNode(IDesignElement elm, SerializationContext cxt) throws SerialException {
    BaseMappingRules mappingRules=(BaseMappingRules)elm;
    StringBuffer toRet=new StringBuffer();

    toRet.append("Mapping"+lineseparator);
    String mappingClass=mappingRules.getMappingClass();
    toRet.append("mappingClass=");
    // A null mapping class is written as a bare "mappingClass=", which read turns back into an
    // empty string rather than null.
    if(mappingClass!=null) {
      toRet.append(mappingClass);
    }
    toRet.append(lineseparator);

    Iterator it=mappingRules.getMappingRules().entrySet().iterator();
    while(it.hasNext()) {
      Map.Entry entry=(Map.Entry)it.next();

      MappingRule rule=(MappingRule)entry.getValue();
      DataField dest=rule.getDestinationField();
      // Only one-to-one and formula rules produce a line; a formula rule writes its trimmed
      // formula in the source position.
      if(rule instanceof OneToOneMappingRule) {

        OneToOneMappingRule oneRule=(OneToOneMappingRule)rule;
        String inputFieldName=oneRule.getSourceField().getQualifiedName();
        toRet.append(inputFieldName+"|"+dest.getQualifiedName()+lineseparator);
      }else if(rule instanceof FormulaMappingRule) {
        FormulaMappingRule frule=(FormulaMappingRule)rule;
        String formula=frule.getFormula().trim();
        toRet.append(formula+"|"+dest.getQualifiedName()+lineseparator);
      }
    }

    return toRet;
  }

  public void read(IDesignElement designElement, Reader reader, SerializationContext cxt) throws SerialException {
    try {
      BufferedReader br=new BufferedReader(reader);
      List lines=new ArrayList();
      String line=null;
      // readLine drops the line terminators, which lets the header check compare against "Mapping"
      // exactly.
      while((line=br.readLine())!=null) {
        lines.add(line);
      }
      read(designElement, lines, cxt);
    }catch(IOException e){
          throw new SerialException("CSV parsing error" + e.getMessage(), e);
    }
  }
  
  public void read(IDesignElement designElement, CSVTable table, SerializationContext cxt) throws SerialException {
    // This should never be called.
    throw new SerialException("read(CSVTable) method should never be called directly");
  }
  
  /**
   * An empty input makes lines.get(0) throw IndexOutOfBoundsException, which this method does not
   * convert into a SerialException.
   */
  private void read(IDesignElement designElement, List lines, SerializationContext cxt) throws SerialException {
    BaseMappingRules mappingRules = (BaseMappingRules)designElement;
    try{
      String firstRec=(String)lines.get(0);
      // The match is exact, so a header line with leading or trailing spaces is rejected.
      if(!firstRec.equals("Mapping")) {
        throw new SerialException("The first record in the csv file should contain the string 'Mapping'");
      }
      // Dropping each consumed header keeps the next line to check at index 0.
      lines.remove(0);

      String secondRec=(String)lines.get(0);
      if(!secondRec.startsWith("mappingClass=")) {
        throw new SerialException("The second record in the csv file should contain the string 'mappingClass=' followed by the mappingClass Name");
      }

      String mappingClass=null;
      // startsWith has already guaranteed that '=' is present; the text after it is trimmed, so
      // "mappingClass= Foo " gives "Foo".
      int index = secondRec.indexOf('=');
      if(index!=-1){
        mappingClass=secondRec.substring(index+1).trim();
      }
      mappingRules.setMappingClass(mappingClass);

      // Existing rules are cleared only after both header lines pass, so a bad header leaves the
      // old rules in place.
      mappingRules.removeAllRules();
      lines.remove(0);
      importDataFromTable(lines, mappingRules);
    }catch(CSVException ex) {
      // Only the message is carried over; the CSVException itself is not attached as a cause.
      throw new SerialException(ex.getMessage());
    }
  }

  /**
   * Blank lines are skipped. A line without '|', or one that mapFields rejects, is collected, and
   * the remaining lines are still applied. One CSVException then lists every failure: for the
   * lines "a|b" and "x", a|b is mapped and the message ends "x\n".
   */
  private void importDataFromTable(List lines, BaseMappingRules mappingRules) throws CSVException {
    StringBuffer message=new StringBuffer();
    int size=lines.size();
    for (int i = 0; i < size; i++) {
        boolean success=false;
        String line=(String)lines.get(i);
        line=line.trim();
        if(line.length()!=0){
          // Splitting at the last '|' keeps any bar inside a formula in the mapping string:
          // "f(a|b)|out" gives mapping "f(a|b)" and destination "out".
          int index=line.lastIndexOf('|');
          if(index!=-1){
            String mappingStr = line.substring(0,index);
            String mappedField = line.substring(index+1).trim();
            success=mappingRules.mapFields(mappedField, mappingStr);
          }
          if(!success) {
            message.append(line+"\n");
          }
      }

    }
    if(message.length()>0){
      throw new CSVException("Unable to import mappings "+message);
    }
  }

  public boolean isImportSupported(){
    return true;
  }
}
