/*
 * Serializes output mapping rules in the MappingRulesCSV format, adding nothing of its own.
 */
package com.ixnodor.transform.design.serial.csv;

public class OutputMappingRulesCSV extends MappingRulesCSV {

  public OutputMappingRulesCSV() {
  }
}
