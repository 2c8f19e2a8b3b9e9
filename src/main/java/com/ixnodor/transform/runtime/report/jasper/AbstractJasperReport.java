/*
 * Runs a compiled Jasper report and returns its exported output. run first calls initReport, which
 * compiles the copied design into a shared JasperExecutor the first time only. It then builds the
 * report parameters, takes XML input from the arguments or a data source name, and lets context
 * properties override the output format and the data source. The executor writes the export into
 * an in-memory buffer, which is returned as a byte source.
 */
package com.ixnodor.transform.runtime.report.jasper;

import com.ixnodor.transform.runtime.ByteArrayInputSource;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.StringInputSource;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.runtime.report.AbstractDesignedReport;
import com.ixnodor.transform.runtime.report.Report;
import com.ixnodor.transform.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.util.HashMap;

import net.sf.jasperreports.engine.JRException;

/**
 * Service element for a Jasper report.
 */
public abstract class AbstractJasperReport extends AbstractDesignedReport implements Report
{
  /**
   * Engine for executing the report
   */
  JasperExecutor jasperExecutor;
 /**
   * Constructor.
   */
  protected AbstractJasperReport(String name)
  {
    super(name);
    // The runtime log is bound to this report's name, so initReport's debug output is attributed
    // to it.
    setLogger(LogFactory.getRuntimeLog(this, name));
  }

  
  /**
   * Execute the report and return a result as a RawMessage.
   */
  public RawMessage run(DataObject reportArgs, TransformContext cxt)
      throws TransformException, RemoteException {
    try {
      // initReport must run before the executor is used, because jasperExecutor stays null until
      // it succeeds.
      onStartOperation();
      initReport();
      HashMap params = new HashMap();
      // Only "xml" reads input from the arguments. Any other value looks up a data source name
      // instead, and the executor fills only for "database" or "xml".
      boolean xmlReportSource = reportSourceType.equals("xml");
      
      Object xmlInput = createReportParams( reportArgs, params, xmlReportSource, cxt);
      String instanceReportFormat = getReportFormat(cxt);
      InputStream inputXMLStream = null;
      String reportDS = null;
      // A RawMessage, byte array or String becomes the input stream. Any other type, or null,
      // leaves the stream null.
      if ( xmlReportSource ) {
        if ( xmlInput instanceof RawMessage) {
          inputXMLStream = ((RawMessage)xmlInput).getAsStream();
        } else if (xmlInput instanceof byte[] ) {
          inputXMLStream = new ByteArrayInputStream((byte[])xmlInput);
        } else if (xmlInput instanceof String ) {
          inputXMLStream = new StringInputSource((String)xmlInput).getAsStream();
        }
      } else {
         reportDS = getReportDataSource(cxt);
      }
      ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
      jasperExecutor.executeReport(instanceReportFormat, reportSourceType, reportDS, inputXMLStream, params, byteArrayOutputStream); 
      // The whole export is buffered in memory before it is returned.
      return new ByteArrayInputSource(byteArrayOutputStream.toByteArray());
    } catch (JRException e) {
      // Only JRException is wrapped here; a TransformException from the executor passes through
      // unchanged.
      throw new TransformException("Error creating Jasper Reports engine. " + e.getMessage(), e);
    }
  }

  private String getReportDataSource(TransformContext cxt) {
    String reportDS;
    // A non-empty "report.datasource" context property takes priority over the configured data
    // source.
    String reportDSCxt = (String) cxt.getProperty("report.datasource");
    if ( StringUtils.isNotEmpty(reportDSCxt) ) {
      reportDS = reportDSCxt;
    } else {
      reportDS = getReportDataSource();
    }
    return reportDS;
  }


  private String getReportFormat(TransformContext cxt) {
    String instanceReportFormat = reportFormat;
    // A non-empty "report.type" context property, for example "pdf", replaces the configured
    // format for this call only.
    String reportType = (String) cxt.getProperty("report.type");
    if ( StringUtils.isNotEmpty(reportType) ) {
      instanceReportFormat = reportType;
    }
    return instanceReportFormat;
  }

  
  /**
   * Initialize the report executor from the copied report design file.
   * This runs once on first invocation only
   * @throws JRException
   */
  protected synchronized void initReport() throws JRException, TransformException 
  {
    if (jasperExecutor == null) {
      String copiedReportLocation = copyFiles();
      JasperExecutor executor = new JasperExecutor();
      getLogger().debug("report location " + copiedReportLocation);
      // The executor is published only after compilation succeeds, so a failed compile leaves the
      // field null and the next call retries.
      executor.initReport(copiedReportLocation);
      jasperExecutor = executor;
    }
  }  

}
