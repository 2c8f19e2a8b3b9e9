package com.ixnodor.transform.design.serial.csv;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.serial.DesignElementSerialText;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.util.IOUtil;

import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;

/**
 * This class is the base class for all serializers in the CSV package.
 * This base class provides default implementations of the read() and write() methods in 
 * DesignElementSerialText.
 */
public abstract class DesignElementCSV extends DesignElementSerialText {

  /**
   * Line separator from IOUtil that subclasses write after each output line.
   */
  protected static final String lineseparator =IOUtil.LINE_SEPARATOR;
 
  /**
   * Always parses with the "," delimiter. Any CSVException is rethrown as SerialException, with
   * the parser message appended and the exception kept as cause.
   */
  public void read(IDesignElement designElement, Reader reader, SerializationContext cxt) 
                                                                      throws SerialException {
    try {
      CSVTableBuilder tableBuilder=new CSVTableBuilder();
      tableBuilder.buildTable(reader,",");
      CSVTable table=tableBuilder.getTable();
      read(designElement, table, cxt);
    }catch(CSVException e) {
      throw new SerialException("CSV parsing error" + e.getMessage(), e);
    }
  }
  
  /**
   * Writes the design element to the writer.
   * @param designElement the IDesignElement to write.
   * @param writer the <code>Writer</code> to write to.
   * @param cxt the serialization context.
*/
  public void write(IDesignElement designElement, Writer writer, SerializationContext cxt) throws SerialException {
    // The writer is flushed but not closed, so the caller keeps ownership. println adds one line
    // separator after the node text.
    PrintWriter pw = new PrintWriter(writer);
    StringBuffer nodeStr = writeNode(designElement, cxt);
    pw.println(nodeStr);
    pw.flush();
  }
  
  public abstract StringBuffer writeNode(IDesignElement designElement, SerializationContext cxt) throws SerialException; 
  public abstract void read(IDesignElement designElement, CSVTable table, SerializationContext cxt) throws SerialException;
  /**
   * Subclasses that can read their own output back override this to return true.
   */
  public boolean isImportSupported(){
    return false;
  }
}
