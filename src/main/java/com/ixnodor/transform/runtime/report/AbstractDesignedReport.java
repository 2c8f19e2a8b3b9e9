package com.ixnodor.transform.runtime.report;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.InternalMessage;
import com.ixnodor.transform.runtime.LookupContextFactory;
import com.ixnodor.transform.runtime.Message;
import com.ixnodor.transform.runtime.MessageInfo;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformContextImpl;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;

/**
 * Base for reports built from a design file stored as a class resource in the subclass's package.
 * Before the first run, the design file and any other files are copied to a temporary folder,
 * because the engine needs real file paths and must be able to write beside them.
 */
public abstract class AbstractDesignedReport extends AbstractReport implements Report {
	public static final String REPORT_FORMAT_TYPE = "report.type";
	public static final String REPORT_DATASOURCE = "report.datasource";
	public static final String REPORT_SOURCE_XML = "xml";
	public static final String REPORT_SOURCE_DB = "database";

	protected String reportFormat = "pdf";
	protected String reportSourceType = REPORT_SOURCE_XML;
	String reportDataSource;

	protected AbstractDesignedReport(String entityName) {
		super(entityName);
	}
	/**
	 * A non-null location recorded by the subclass means the copy has already been done.
	 */
	protected boolean isResourcesCopied() {
		return getCopiedLocation() != null;
	}
	public abstract String getReportDesignFileName();
	public abstract List getOtherFileNames();
	protected abstract String getCopiedLocation();
	protected abstract void setCopiedLocation(String location);
	
	public String getReportFormat() {
		return reportFormat;
	}
	
	public void setReportFormat(String reportType) {
		this.reportFormat = reportType;
	}
	
	public String getReportSourceType() {
		return reportSourceType;
	}

	public void setReportSourceType(String reportSourceType) {
		this.reportSourceType = reportSourceType;
	}
	
	public String getReportDataSource() {
		return reportDataSource;
	}
	
	public void setReportDataSource(String reportDataSource) {
		this.reportDataSource = reportDataSource;
	}
	
	public static final String REPORT_SOURCE_CUSTOM = "custom";
	
	/**
	 * Creates the report parameters - changing inputs of type object dataobject to rawmessages. 
	 * Additionally, the first input parameter is extracted if the report is in xml format. 
	 * @param reportArgs
	 * @param params
	 * @param xmlFormat
	 * @param cxt
	 * @return
	 */
	protected Object createReportParams(DataObject reportArgs, Map params, boolean xmlFormat, 
			TransformContext cxt) 
	throws TransformException, RemoteException {
		Object xmlInput = null;
		// When xmlFormat is true, field 0 becomes the returned XML input and is never put into
		// params. Every other field goes into params under its field name.
		for (int i = 0; i < reportArgs.getFieldCount(); i++) {
			String fieldName = reportArgs.getFieldName(i);
			Object field = reportArgs.getField(i);
			if (field instanceof DataObjectSection) {
				// Only sections after the first field are turned into XML strings. The first field
				// keeps its type, so it can still be serialized below.
				if (i > 0)
					field = ((DataObjectSection)field).toXMLString();
			}
			if (field instanceof DataObject) {
				DataObject dataObject = (DataObject) field;
				//TODO This could be optimized
				String messageName = dataObject.getMessageName();
				Message message = null;
				try {
					message = LookupContextFactory.getLookupContext().lookupMessage(messageName);
					TransformContextImpl impl = new TransformContextImpl();
					MessageInfo messageInfo = message.getMessageInfo();
					// Messages that are internal, have no info, or use a standard other than "XML"
					// are forced to serialize as xml. XML-standard messages use their own format.
					if (messageInfo == null || message instanceof InternalMessage ||
						!messageInfo.getStandard().equals("XML")) 
							impl.setProperty("message.format", "xml");
					
					// The DataObject is replaced by its serialized RawMessage, both as a parameter
					// value and as the XML input.
					RawMessage rawMessage = message.serializeMessage(dataObject, impl);
					field = rawMessage;
					
					if (getLogger().isDebugEnabled()) {
						getLogger().debug(rawMessage.getAsString());
					}
				} catch (NamingException e) {
					getLogger().error(e.getMessage(), e);
				}
			}
			if (xmlFormat && i<1)
				xmlInput = field;
			else
				params.put(fieldName, field);
		}
		if (xmlFormat) {
			// A null first field, or no fields at all, is an error for an XML-source report.
			if (xmlInput == null)
				throw new TransformException("Source XML not specified for transformation");
		}
		return xmlInput;	
	}
	/**
	 * Copies files from the current package to a temporary location so that 
	 * engines that don't understand jar/resources can understand.
	 * @return The copied location of the report design file.
	 * @throws TransformException
	 */
	protected String copyFiles() throws TransformException {
		// Locking the runtime subclass makes concurrent runs of one report type copy its files
		// only once. Different report types copy independently.
		synchronized (getClass()) {
				//Engines that operate on resources in jar files, need these resources to be copied
				//to temp location, as a stream, they operate slowly and worse, also need ability to
				//write output files, so the temp location is the right approach
				if (isResourcesCopied()) {
					String copiedLocation = getCopiedLocation();
					return copiedLocation;
				}
				try {
					File reportLocation = IOUtil.createTempDir("report");
					// The design file's path is both the recorded location and the return value.
					// The other files are copied into the same folder by their relative names.
					String copiedLocation = copyResource(reportLocation, getReportDesignFileName());
					List otherFileNames = getOtherFileNames();
					for (int i=0; i<otherFileNames.size(); i++) {
						String relativeName = (String)otherFileNames.get(i);
						copyResource(reportLocation, relativeName);
					}
					setCopiedLocation(copiedLocation);
					fixFilePaths(copiedLocation);
					return copiedLocation;
				} catch (IOException e) {
					throw new TransformException("Error creating report design", e);
				}
		}
	}
	
	/**
	 * The models created contain file paths as properties like this - 
	 * <property name="SCHEMAFILELIST">file:D:/SourceCode/WSAD/Transform2/EAIDevRuntime/bin/payroll/check/Check.xsd</property>
	 * I don't understand why, anyway, we fix the paths to full directory names 
	 * @param copiedLocation
	 */
	private static void fixFilePaths(String copiedLocation) throws IOException {
        // Rewrites each SCHEMAFILELIST property to the file of the same name in the design's
        // folder. For example, "file:D:/a/b/Check.xsd" becomes "<folder>/Check.xsd". Output goes
        // to a ".mirror" file, which then replaces the design file.
        BufferedReader dis = new BufferedReader(
        		new InputStreamReader(
        				new FileInputStream(copiedLocation), "utf-8"));
        String mirrorName = copiedLocation + ".mirror";
        PrintWriter dos = new PrintWriter(
        		new OutputStreamWriter(
        				new FileOutputStream(mirrorName), "utf-8"));
        String line;
        while ((line = dis.readLine ()) != null) {
        	String trimLine = line.trim();
			// Only a line whose trimmed text starts with the property tag is rewritten. All other
			// lines are copied unchanged.
			if (trimLine.startsWith("<property name=\"SCHEMAFILELIST\">")) {
				String fileName = StringUtils.midStr(trimLine, "\"SCHEMAFILELIST\">", "</property>");
				String folder = new File(copiedLocation).getParent();
				// Backslashes are converted first, so the last segment is found after either kind
				// of separator.
				fileName = StringUtils.lastRightStr(fileName.replace('\\', '/'), "/");
				String fullFileName = new File(folder, fileName).getAbsolutePath();
				line = "<property name=\"SCHEMAFILELIST\">" + fullFileName + "</property>";
			}
        	dos.println(line);
        }
        dis.close();
        dos.close();
        // A failed delete or rename is only printed, not thrown, so the run goes on with whichever
        // file remains.
        if (!new File(copiedLocation).delete()) {
        	System.out.println("Error deleting file " + copiedLocation);
        }
        if (!new File(mirrorName).renameTo(new File(copiedLocation))) {
        	System.out.println("Error renaming file to " + copiedLocation);
        }
	}
  
	protected String copyResource(File reportLocation, String relativeName) throws IOException {
		//Get report design as a asset
		String resourceName = getResourceName(relativeName);
		InputStream resourceAsStream = getClass().getClassLoader().getResourceAsStream(resourceName);
		//Determine canonical path to write to
		//Canonical path doesn't contain ../ and ./
		File newLocation = new File(reportLocation, relativeName).getCanonicalFile();
		newLocation.getParentFile().mkdirs();
		IOUtil.copyStreams(resourceAsStream, new FileOutputStream(newLocation), true);
		return newLocation.getAbsolutePath();
	}
	
	/**
	 * For example, class "a.b.MyReport" with fileName "sub\x.rptdesign" gives
	 * "a/b/sub/x.rptdesign".
	 */
	private String getResourceName(String fileName) {
		String className = getClass().getName();
		String packageName = StringUtils.lastLeftStr(className, ".");
		packageName = packageName.replace('.', '/');
		String name = packageName + "/" + fileName;
		name = name.replace('\\', '/');
		return name;
	}

}
