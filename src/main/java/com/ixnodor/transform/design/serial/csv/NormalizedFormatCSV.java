/*
 * Writes a DataFormat as a "NormalizedFormat" title line followed by one "name,type" line per
 * field. It reads that form back from the CSVTable that DesignElementCSV.read(Reader) builds.
 * Reading checks the title record, removes it, then replaces all fields of the format with the
 * records that follow.
 */
package com.ixnodor.transform.design.serial.csv;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;

public class NormalizedFormatCSV extends DesignElementCSV {

  public NormalizedFormatCSV() {
  }

  /**
   * Writes the design element to the buffer.
   * @param elm the DesignElement to write.
   * @return The StringBuffer containing the CSV data.
   */
  public StringBuffer writeNode(IDesignElement elm,SerializationContext cxt) throws SerialException {
    DataFormat dataFormat=null;
    StringBuffer toRet=new StringBuffer();
    try{
      // The cast is done here so that a wrong element type surfaces as a SerialException carrying
      // the cast message.
      dataFormat=(DataFormat)elm;
    }catch(ClassCastException cce){
      throw new SerialException(cce.getMessage());
    }
    writeDataFormatToBuffer(dataFormat,toRet);
    return toRet;
  }

    public void writeDataFormatToBuffer(DataFormat dataFormat,StringBuffer toRet){
      String title="NormalizedFormat";
      toRet.append(title+lineseparator);
      int count=dataFormat.getFieldCount();
      for (int i = 0; i < count; i++) {
        DataField nf=dataFormat.getField(i);
        toRet.append(nf.getName()+","+nf.getType()+lineseparator);
      }

  }

  public void read(IDesignElement designElement,CSVTable csvTable,SerializationContext cxt) throws SerialException {
    DataFormat dataFormat=(DataFormat)designElement;
    try{
      CSVRecord firstRec=csvTable.getRecord(0);
      if(!firstRec.getField(0).equals("NormalizedFormat")) {
        throw new SerialException("The first record in the csv file should contain the string 'NormalizedFormat'");
      }
      // Removing the title shifts the data records down, so importDataFromTable can start at index
      // 0.
      csvTable.removeRecord(0);
      importDataFromTable(csvTable,dataFormat);
    }catch(CSVException ce) {
      throw new SerialException(ce.getMessage());
    }
  }

  public void importDataFromTable(CSVTable table, DataFormat dataFormat) throws CSVException {
    // Fields are cleared before any record is read, so an error part way through leaves only the
    // fields added before it.
    dataFormat.removeAllFields();
    for(int i=0;i<table.size();i++) {
      CSVRecord record=table.getRecord(i);
      // CSVTableBuilder trims every field, so the record " id , text " yields name "id" and type
      // "text".
      if(record.size()==0) // skip blank records
      continue;
      String name=record.getField(0);
      String type=record.getField(1);
      DesignerType designerType=DataTypeConstants.getDesignerType(type);
      dataFormat.addField(name,designerType);
    }
  }

  public boolean isImportSupported(){
    return true;
  }
}
