package com.ixnodor.transform.runtime.report.jasper;

import com.ixnodor.transform.runtime.LookupContext;
import com.ixnodor.transform.runtime.LookupContextFactory;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;
import com.ixnodor.transform.util.sql.connection.ConnectionPool;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.SimpleJasperReportsContext;
import net.sf.jasperreports.engine.export.HtmlExporter;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.export.JRRtfExporter;
import net.sf.jasperreports.engine.export.JRXlsExporter;
import net.sf.jasperreports.engine.export.ooxml.JRDocxExporter;
import net.sf.jasperreports.engine.util.JRXmlUtils;
import net.sf.jasperreports.export.Exporter;
import net.sf.jasperreports.export.ExporterOutput;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleHtmlExporterOutput;
import net.sf.jasperreports.export.SimpleOutputStreamExporterOutput;
import net.sf.jasperreports.export.SimpleWriterExporterOutput;
import net.sf.jasperreports.export.SimpleXlsReportConfiguration;
import net.sf.jasperreports.repo.FileRepositoryPersistenceServiceFactory;
import net.sf.jasperreports.repo.FileRepositoryService;
import net.sf.jasperreports.repo.PersistenceServiceFactory;
import net.sf.jasperreports.repo.RepositoryService;

import org.w3c.dom.Document;

/**
 * Compiles a Jasper report design and exports filled reports in various formats.
 */
public class JasperExecutor
{
  /**
   * Format names are compared ignoring case, so "PDF" and "pdf" both work; "doc" produces DOCX
   * output.
   */
  private static final String PDF_FORMAT = "pdf";
  private static final String DOC_FORMAT = "doc";
  private static final String HTML_FORMAT = "html";
  public static final String XLS_FORMAT = "xls";
  public static final String RTF_FORMAT= "rtf";


  protected static Log log = LogFactory.getLog(JasperExecutor.class);
     
  JasperReport jasperReport;
  private String reportLocation;
  
  /**
   * Initiates the jasper report by compiling the design file at the given location.
   * @param reportLocation location of the report design file
   * @throws JRException
   */
  public void initReport(String reportLocation) throws JRException {    
    // The location is kept so executeReport can resolve resources relative to the design's
    // directory.
    this.reportLocation = reportLocation;
    jasperReport = getOrCreateDesign(reportLocation);
  }
  
  /**
   * Compiles the jasper report design at the given location.
   * @param reportLocation location of the report design file
   * @return populated JasperReport object with the report design info
   * @throws JRException if the location is missing or compilation fails
   */
  private JasperReport getOrCreateDesign( String reportLocation) throws JRException
  {
    JasperReport jasperReport = null;
    log.debug("Compiling report " + reportLocation);
    // Checking first gives a message naming the location instead of a compiler error; a null
    // location reports "null".
    if (reportLocation == null || !new File(reportLocation).exists()) {
      throw new JRException(reportLocation + " property not specified or the location is not found - "
          + reportLocation);
    }
    jasperReport = JasperCompileManager.compileReport(reportLocation);
    return jasperReport;
  }


  /**
   * executes the jasper report with the configured paramaters. The data is read
   * from the input XML stream if the report source type is xml, or from the
   * data source if the reportSourceType is database. The result is exported
   * to the output stream in the given report type.
   * @throws TransformException
   * @throws JRException
   */
  public void executeReport(String reportType, String reportSourceType, String reportDS, InputStream inputXMLStream, Map params, OutputStream outputStream) throws JRException, TransformException 
  {
    JasperPrint jasperPrint = null;
    Map jasperParams = new HashMap();
    
    // set the look up repository extension context to use location of report
    SimpleJasperReportsContext ctx = new SimpleJasperReportsContext();
    // Resources the design refers to by relative path are looked up in the design file's parent
    // directory.
    File reportLocationFile = new File(reportLocation);
    FileRepositoryService fileRepository = new FileRepositoryService(ctx, reportLocationFile.getParent(), false);
    ctx.setExtensions(RepositoryService.class, Collections.singletonList(fileRepository));
    ctx.setExtensions(PersistenceServiceFactory.class, 
             Collections.singletonList(FileRepositoryPersistenceServiceFactory.getInstance()));
    // Both the "database" and "xml" branches fill through this context-bound manager.
    JasperFillManager jasperFillManager = JasperFillManager.getInstance(ctx);

    // Parameters are copied so that adding XML_DATA_DOCUMENT does not change the caller's map;
    // every key must be a String or the cast throws ClassCastException.
    for(Iterator iterator = params.entrySet().iterator(); iterator.hasNext();){
      Map.Entry entry = (Map.Entry)iterator.next();
      Object key = entry.getKey();
      Object value = entry.getValue();
      jasperParams.put((String)key, value);
    }
       
    // Source types are matched case-sensitively; values other than "database" and "xml" skip
    // filling.
    if ( reportSourceType.equals("database")) {
      try {
        LookupContext lcxt = LookupContextFactory.getLookupContext();
        // reportDS is a data source name resolved through the lookup context, not a JDBC URL.
        ConnectionPool connectionPool = lcxt.lookupDataSource(reportDS);
        Connection connection = connectionPool.getConnection();
        try {
          // The connection goes back to the pool in the finally block even when filling fails.
          jasperPrint = jasperFillManager.fill( jasperReport, jasperParams, connection);      
        } finally {
          connectionPool.releaseConnection(connection);
        }
      } catch (JRException e) {
        throw e;
      } catch (Exception e) {
        throw new TransformException(e.getMessage(), e);
      }
    } else if (reportSourceType.equals("xml")){
      Document document = JRXmlUtils.parse(inputXMLStream);
      // Jasper's XPath query executer reads the parsed document from the XML_DATA_DOCUMENT
      // parameter.
      jasperParams.put("XML_DATA_DOCUMENT", document);
      jasperPrint = jasperFillManager.fill(jasperReport, jasperParams);
    }
    
    Exporter exporter = null;
    ExporterOutput exporterOutput = null;
    
    // An unrecognized type is rejected only after the report has already been filled.
    if ( reportType.equalsIgnoreCase(PDF_FORMAT) ) {    
        exporter = new JRPdfExporter();
        exporterOutput =  new SimpleOutputStreamExporterOutput(outputStream);      
    } else if ( reportType.equalsIgnoreCase(DOC_FORMAT) ){
        exporter = new JRDocxExporter();
        exporterOutput =  new SimpleOutputStreamExporterOutput(outputStream);
    } else if (  reportType.equalsIgnoreCase(HTML_FORMAT) ) {
        exporter = new HtmlExporter();
        exporterOutput = new SimpleHtmlExporterOutput(outputStream);     
    } else if ( reportType.equalsIgnoreCase(XLS_FORMAT) ) {
        exporter = new  JRXlsExporter();
        SimpleXlsReportConfiguration xlsExporterConfiguration = new SimpleXlsReportConfiguration();
        // Each page of the filled report is written to its own sheet.
        xlsExporterConfiguration.setOnePagePerSheet(Boolean.TRUE);
        exporter.setConfiguration(xlsExporterConfiguration);
        exporterOutput = new SimpleOutputStreamExporterOutput(outputStream);
    } else if ( reportType.equalsIgnoreCase(RTF_FORMAT) ) {
        exporter = new JRRtfExporter();
        exporterOutput =  new SimpleWriterExporterOutput(outputStream);
    } else {
      throw new TransformException("Unrecognized report Type " + reportType);
    }
     
    // Output is written into the caller's stream, which is not closed here.
    exporter.setExporterInput(new SimpleExporterInput(jasperPrint));
    exporter.setExporterOutput(exporterOutput);
    exporter.exportReport();
  }
  
}
