/*
 * Applies an XSL stylesheet to XML taken from the report arguments and returns the transformed
 * text. The stylesheet is loaded from the classpath, in the package of the concrete subclass. run
 * reads argument 0 as the source document and each later argument as a stylesheet parameter; any
 * DataObject argument is first serialized through its looked-up Message. createTransformer builds
 * the Transformer once and caches it in a field, so later runs on the same instance share the
 * compiled stylesheet and its parameters.
 */
package com.ixnodor.transform.runtime.report.xsl;

import com.ixnodor.transform.runtime.AbstractServiceElement;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.LookupContextFactory;
import com.ixnodor.transform.runtime.Message;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.StringInputSource;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.report.Report;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.xml.XMLUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.rmi.RemoteException;

import javax.naming.NamingException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public abstract class AbstractXSLReport extends AbstractServiceElement implements Report {

	/**
	 * Created lazily by createTransformer and then reused; it stays null until the first parameter
	 * is set or the first transform runs.
	 */
	Transformer transformer;
	
	protected AbstractXSLReport(String name){
		super(name, "Report");
	}
	
	/**
	 * Stylesheet file name, resolved against the concrete subclass's package by getResource.
	 */
	public abstract String getFileName() ;
	
	@Override
	public RawMessage run(DataObject reportArgs, TransformContext cxt) 
	throws TransformException, RemoteException 
	{ 
		Source src = null;
		// The first field is the source XML; the remaining fields are stylesheet parameters
		for(int i=0; i<reportArgs.getFieldCount(); ++i){
			String fieldName = reportArgs.getFieldName(i);
			Object field = reportArgs.getField(i);
			// DataObject arguments are turned into their serialized message form so they can act
			// as source text or parameter values; if the naming lookup fails, the error is logged
			// and the DataObject itself is kept.
			if( field instanceof DataObject ){
				DataObject dataObject = (DataObject) field;
				String messageName = dataObject.getMessageName();
				Message message = null;
				try {
					message = LookupContextFactory.getLookupContext().lookupMessage(messageName);
				    field = message.serializeMessage(dataObject, cxt);
				} catch (NamingException e) {
					getLogger().error(e.getMessage(), e);
				}
			}
			// Parameters go onto the same cached transformer that performs the transform below, so
			// a parameter left out of a later call keeps its earlier value.
			if( i>=1 ){
				try {
					createTransformer().setParameter(fieldName, field);
				} catch (TransformerConfigurationException e) {
					throw new TransformException("Transformation Error." + e.getMessage(), e);
				}
			}
			else{
				// A first argument of any other type leaves src null, which raises the exception
				// after the loop.
				if( field instanceof RawMessage ) src = new StreamSource(((RawMessage)field).getAsStream());						
				else if( field instanceof byte[] ) src = new StreamSource(new ByteArrayInputStream((byte[]) field));
				else if( field instanceof String ) src = new StreamSource(new StringReader((String) field));
			}
		}
		if( src==null ) throw new TransformException("Source XML not specified for transformation");
		StringWriter out = new StringWriter();
		// Output is buffered in memory and returned whole as a string-backed message.
		Result res = createStreamResult(out, cxt);
		try {
			Transformer transformer = createTransformer();
			transformer.transform(src, res);
			return new StringInputSource(out.getBuffer().toString());
		}catch (TransformerException e) {
			throw new TransformException("Transformation Error." + e.getMessage(), e);
		}
	}
	
	private Result createStreamResult(Writer out, TransformContext cxt) {
		Result res = null;
		boolean pdf = false;
		if( !pdf ) res = new StreamResult(out);			
		return res;
	}

	Transformer createTransformer() throws TransformerConfigurationException{
		if( this.transformer==null ){
			String xsltResource = getResource();
	    	TransformerFactory factory = XMLUtils.getSecuredXMLTransformerFactory();
	    	// The stream and the system id come from the same absolute resource path; the system
	    	// id lets the stylesheet resolve relative includes and imports.
	    	InputStream resourceStream = this.getClass().getResourceAsStream(xsltResource);
			String systemId = this.getClass().getResource(xsltResource).toString();

			this.transformer = factory.newTransformer(new StreamSource(resourceStream, systemId));			
		}
		return this.transformer;
	}
	
	private String getResourceURL(){
		URL resource = this.getClass().getResource("/"+getResource());
		return resource.toExternalForm();
		
	}
	/**
	 * Builds an absolute classpath path: "/" plus the package part of the concrete class name with
	 * dots turned into slashes, then "/" and the file name; backslashes become forward slashes.
	 */
	private String getResource(){
		String fileName = getFileName();
		String className = this.getClass().getName();
		String packageName = StringUtils.lastLeftStr(className, ".");
		packageName = packageName.replace('.','/');
		String name = "/" + packageName + "/"+ fileName; 
		return name.replace('\\', '/');
	}
}
