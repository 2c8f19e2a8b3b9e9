/*
 * Holds one process-wide BIRT report engine and renders report designs with it. getInstance lazily
 * builds the singleton, whose constructor creates the engine and starts the BIRT platform at most
 * once per JVM, tracked through a system property. executeReport opens the design file and feeds
 * it either an XML input stream or a pooled JDBC connection through the task's application
 * context. It then applies the parameters, picks render options for the requested format and
 * writes the output to the caller's stream. A borrowed connection goes back to its pool after the
 * run, whether rendering succeeds or fails.
 */
package com.ixnodor.transform.runtime.report.birt;

import com.ixnodor.transform.runtime.LookupContext;
import com.ixnodor.transform.runtime.LookupContextFactory;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.sql.connection.ConnectionPool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.core.framework.Platform;
import org.eclipse.birt.report.engine.api.EngineConfig;
import org.eclipse.birt.report.engine.api.EngineException;
import org.eclipse.birt.report.engine.api.IReportEngine;
import org.eclipse.birt.report.engine.api.IReportEngineFactory;
import org.eclipse.birt.report.engine.api.IReportRunnable;
import org.eclipse.birt.report.engine.api.IRunAndRenderTask;
import org.eclipse.birt.report.engine.api.PDFRenderOption;
import org.eclipse.birt.report.engine.api.RenderOption;

public class BIRTExecutor {
	private static final String PDF_FORMAT = "pdf";
	private static final String DOC_FORMAT = "doc";
	private static final String HTML_FORMAT = "html";
	
	public static final String XLS = "XLS";
	public static final String PPT = "PPT";
	public static final String POSTSCRIPT = "POSTSCRIPT";

	/**
	 * Created once by createEngine and reused for every report this executor runs.
	 */
	IReportEngine engine = null;
	Map designs = new HashMap();

	static BIRTExecutor birtExecutor;
	private static Log log = LogFactory.getRuntimeLog(BIRTExecutor.class, "BIRTExecutor");
	
	public BIRTExecutor() throws BirtException {
		createEngine();
	}

	/**
	 * Synchronized on the class so that concurrent first callers create only one executor and
	 * engine.
	 */
	public static synchronized BIRTExecutor getInstance() throws BirtException {
		if (birtExecutor == null) {
			System.out.println("Initializing BIRT");
			birtExecutor = new BIRTExecutor();
		}
		return birtExecutor;
	}
	
	public void executeReport(String reportLocation, String reportType, String reportDS, InputStream inputXMLStream, Map params,
		OutputStream outputFileStream) 
	throws EngineException, TransformException {
		// Throws EngineException when the location is null or no file exists there; the design is
		// reopened on every call.
		IReportRunnable design = getOrCreateDesign(reportLocation);
		IRunAndRenderTask task = engine.createRunAndRenderTask(design);
		// Set only in the JDBC branch; the finally block runs it so the connection is released
		// even when rendering throws.
		Runnable cleanup = null;
		try {
		//If the report data URL is null and an input stream is supplied,
		//we are dealing with an xml report
		HashMap contextMap = new HashMap();
		// A non-null stream selects the XML data source; otherwise reportDS names a data source
		// that is looked up to obtain a JDBC connection.
		if (inputXMLStream != null) {
			contextMap.put("org.eclipse.birt.report.data.oda.xml.inputStream",
					inputXMLStream);
			// Let the XML data source close the input stream
			contextMap.put("org.eclipse.birt.report.data.oda.xml.closeInputStream",
					Boolean.TRUE);
		} else {
			try {
				LookupContext lcxt = LookupContextFactory.getLookupContext();
				final ConnectionPool connectionPool = lcxt.lookupDataSource(reportDS);
				final Connection connection = connectionPool.getConnection();
				contextMap.put("OdaJDBCDriverPassInConnection", connection);
				// FALSE stops the driver from closing the connection, because ownership stays with
				// the pool and cleanup releases it.
				contextMap.put("OdaJDBCDriverPassInConnectionCloseAfterUse", Boolean.FALSE);
				cleanup = new Runnable() {
					public void run() {
						try {
							connectionPool.releaseConnection(connection);
						} catch (SQLException e) {
							log.error(e.getMessage(), e);
						}
					}
				};
			} catch (Exception e) {
				// Lookup and connection failures, checked or unchecked, are wrapped with the
				// original as cause.
				throw new TransformException(e.getMessage(), e);
			}
		}
		// The application context must be set before run so the data source sees the stream or
		// connection.
		task.setAppContext(contextMap);
		//Pass the report parameters to the task
		Iterator iterator = params.entrySet().iterator();
		// Each entry becomes a report parameter by name; a non-String key fails the cast with
		// ClassCastException.
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			String key = (String) entry.getKey();
			Object value = entry.getValue();
			task.setParameterValue(key, value);
		}
	
		RenderOption options;
		// Matching ignores case, so "PDF", "Html" or "xls" all select their branch.
		if (reportType.equalsIgnoreCase(PDF_FORMAT)) {
			options = new PDFRenderOption();
			options.setOutputStream(outputFileStream);
			options.setOutputFormat(PDF_FORMAT);
		} else if (reportType.equalsIgnoreCase(DOC_FORMAT)) {
			options = new RenderOption();
			options.setOutputFormat(DOC_FORMAT);
			options.setOutputStream(outputFileStream);
		} else if (reportType.equalsIgnoreCase(HTML_FORMAT)) {
			options = new RenderOption();
			options.setOutputFormat(HTML_FORMAT);
			options.setOutputStream(outputFileStream);
		} else if (reportType.equalsIgnoreCase(XLS)) {
			options = new RenderOption();
			options.setOutputFormat("xls");
			options.setOutputStream(outputFileStream);
		} else if (reportType.equalsIgnoreCase(POSTSCRIPT)) {
			options = new RenderOption();
			options.setOutputFormat("postscript");
			options.setOutputStream(outputFileStream);
		} else if (reportType.equalsIgnoreCase(PPT)) {
			options = new PDFRenderOption();
			options.setOutputFormat("ppt");
			options.setOutputStream(outputFileStream);
		} else  {
			// Thrown before the task runs; the finally block still returns any borrowed
			// connection.
			throw new TransformException("Unrecognized report Type " + reportType);
		}
		task.setRenderOption(options);
		task.run();
		task.close();
		} finally {
			if (cleanup != null)
				cleanup.run();
		}
	}
	
	protected void finalize() {
		engine.destroy();
	}

	/**
	 * When birt.started is already true, for example from an earlier executor in this JVM,
	 * Platform.startup is skipped and only a new engine is created.
	 */
	private synchronized void createEngine() throws BirtException {
		if (engine == null) {
			EngineConfig platformConfig = new EngineConfig();
			if (!isStarted()) {
				// The log directory is the birt.log.dir system property, else the JVM temp
				// directory; only WARNING and SEVERE records are written.
				platformConfig.setLogConfig(System.getProperty("birt.log.dir", System.getProperty("java.io.tmpdir")), Level.WARNING);
				Platform.startup(platformConfig);
				setStarted(true);
			}
	
			IReportEngineFactory factory = (IReportEngineFactory) Platform
					.createFactoryObject(IReportEngineFactory.EXTENSION_REPORT_ENGINE_FACTORY);
			// The same config is passed even when startup was skipped, in which case it carries no
			// log settings.
			engine = factory.createReportEngine(platformConfig);
		}
	}
	
	private void setStarted(boolean b) {
		System.setProperty("birt.started", Boolean.toString(b));
	}
	
	/**
	 * Boolean.valueOf yields false when the property is absent, so the first executor in a JVM
	 * starts the platform.
	 */
	private boolean isStarted() {
		return Boolean.valueOf(System.getProperty("birt.started")).booleanValue();
	}
	
	private IReportRunnable getOrCreateDesign(String reportLocation) throws EngineException {
		if (reportLocation == null ||
			!(new File(reportLocation).exists())) 
			throw new EngineException(reportLocation + " property not specified or the location is not found - " + reportLocation);

		IReportRunnable design = engine.openReportDesign(reportLocation);
		designs.put(reportLocation, design);
		return design;
	}
	public static void cmtmain(String[] args) throws Exception, IOException {
		BIRTExecutor birtExecutor = getInstance();

		for (int i=0; i < 1; i++) {
			System.out.println("Executing...");
			String inputFile = args[0];
			convert(birtExecutor, inputFile, inputFile + ".pdf");
		}

		System.exit(0);
	}

	private static void convert(BIRTExecutor birtExecutor, String inputFile, String outputFileName) throws EngineException, IOException, TransformException {
		FileInputStream in = new FileInputStream(inputFile);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		birtExecutor.executeReport("birt.report.cfsp412", "pdf", null, in, new HashMap(), bos);
		//Save the report to the output file
		FileOutputStream fileOutputStream = new FileOutputStream(outputFileName);
		fileOutputStream.write(bos.toByteArray());
		fileOutputStream.close();
	}

}
