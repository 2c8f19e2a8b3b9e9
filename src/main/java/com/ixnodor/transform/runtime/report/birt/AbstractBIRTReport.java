/*
 * Runs a designed report through the shared BIRT executor. run first copies the design and its
 * companion files to a temporary directory. It then turns the argument object into report
 * parameters, taking either an XML input stream from the first argument or a named data source.
 * Finally it renders into an in-memory buffer that is returned as a raw message. Context
 * properties for format and data source override the values set on the report instance.
 */
package com.ixnodor.transform.runtime.report.birt;

import com.ixnodor.transform.runtime.ByteArrayInputSource;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.StringInputSource;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.runtime.report.AbstractDesignedReport;
import com.ixnodor.transform.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.util.HashMap;

import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.report.engine.api.EngineException;

public abstract class AbstractBIRTReport extends AbstractDesignedReport {

	protected AbstractBIRTReport(String name) {
		super(name);
		// Replaces the logger with a runtime log named after the report; createReportParams logs
		// through getLogger.
		this.setLogger(LogFactory.getRuntimeLog(this, name));
	}
	
	/**
	 * Runs the BIRT report and returns the rendered output.
	 */
	public RawMessage run(DataObject reportArgs, TransformContext cxt) throws TransformException, RemoteException {
		try {
			onStartOperation();
			// Returns the already copied location when one is set, so the resources are written to
			// disk only on the first run.
			String copiedReportLocation = copyFiles();
			BIRTExecutor instance = BIRTExecutor.getInstance();
			
			//Expected report arguments contain properties.
			HashMap params = new HashMap();
			// Exact comparison with "xml": any other source type, such as "database", takes the
			// data-source branch below.
			boolean xmlReportSource = reportSourceType.equals(REPORT_SOURCE_XML);
			// In XML mode the first argument is kept out of params and returned here; if it is
			// missing, createReportParams throws.
			Object xmlInput = createReportParams(reportArgs, params, xmlReportSource, cxt);
			String instanceReportFormat = getReportFormat(cxt);
			InputStream inputXMLStream = null;
			String reportDS = null;
			//Additionally, if the xml version is specified, an input xml file is used
			if (xmlReportSource) {
				//TODO Optimize this by using message.getAsStream directly
				if (xmlInput instanceof RawMessage)
					inputXMLStream = ((RawMessage)xmlInput).getAsStream();
				else if (xmlInput instanceof byte[])
					inputXMLStream = new ByteArrayInputStream((byte[])xmlInput);
				else if (xmlInput instanceof String)
					inputXMLStream = new StringInputSource((String)xmlInput).getAsStream();
			} else {
				reportDS = getReportDataSource(cxt);
				
			}
			// The whole rendered report is buffered in memory so it can be returned as one byte
			// array.
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			instance.executeReport(copiedReportLocation, instanceReportFormat, reportDS, inputXMLStream, params, 
					byteArrayOutputStream);

			return new ByteArrayInputSource(byteArrayOutputStream.toByteArray());
			
		} catch (EngineException e) {
			throw new TransformException("Error executing report. " + e.getMessage(), e);
		} catch (BirtException e) {
			// Other BIRT failures come from getInstance, which starts the platform and creates the
			// engine.
			throw new TransformException("Error creating BIRT engine. " + e.getMessage(), e);

		}
	}
	
	/**
	 * A non-empty "report.datasource" context property, for example "reports", wins; when it is
	 * null or empty, the value from setReportDataSource is used.
	 */
	private String getReportDataSource(TransformContext cxt) {
		String reportDSCxt = (String)cxt.getProperty(REPORT_DATASOURCE);
		String reportDS;
		if (StringUtils.isNotEmpty(reportDSCxt))
			reportDS = reportDSCxt;
		else 
			reportDS = getReportDataSource();
		return reportDS;
	}
	
	/**
	 * Per-call override: a non-empty "report.type" context property such as "html" replaces the
	 * instance format, which defaults to "pdf".
	 */
	private String getReportFormat(TransformContext cxt) {
		String instanceReportFormat = reportFormat;
		String reportType = (String)cxt.getProperty(REPORT_FORMAT_TYPE);
		if (StringUtils.isNotEmpty(reportType))
			instanceReportFormat = reportType;
		return instanceReportFormat;
	}
}
