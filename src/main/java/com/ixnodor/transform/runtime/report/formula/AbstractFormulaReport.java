package com.ixnodor.transform.runtime.report.formula;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.StringInputSource;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.report.AbstractReport;
import com.ixnodor.transform.runtime.report.Report;

import java.rmi.RemoteException;

/**
 * Base for reports that build their whole output as one String in transform; run only wraps that
 * String as a RawMessage.
 */
public abstract class AbstractFormulaReport extends AbstractReport implements Report
{
  /**
   * Constructor.
   */
  protected AbstractFormulaReport(String name)
  {
    super(name);
  }

  /**
   * Transform the arguments to report.
   * 
   * @param reportArgs report arguments
   * @param cxt transform context
   * @return the String result. 
   * @throws TransformException 
   */
  abstract public String transform(DataObject reportArgs, TransformContext cxt) throws TransformException;
  
  /**
   * Run the report.
   * @param reportArgs The report arguments
   * @param cxt transform context
   * @return the report as a String source.
   * @throws TransformException on exception 
   */
  public RawMessage run(DataObject reportArgs, TransformContext cxt)
    throws TransformException, RemoteException
  {
    // Exceptions from transform pass through unchanged, so no message is built when the report
    // fails.
    String data = transform(reportArgs, cxt);
    
    return new StringInputSource(data);
  }
    

}
