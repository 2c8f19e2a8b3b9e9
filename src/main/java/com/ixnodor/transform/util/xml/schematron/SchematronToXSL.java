/*
 * Compiles a Schematron schema into an XSLT stylesheet by running it through three bundled
 * stylesheets in turn: inclusion, then abstract-pattern expansion, then generation of the XSLT 2
 * stylesheet that reports in SVRL. The public overloads only fix the argument types, and the
 * shared implementation dispatches on runtime type. Each stage writes a temporary file that the
 * next stage reads. The caller's params reach only the last stage.
 */
package com.ixnodor.transform.util.xml.schematron;

import com.ixnodor.transform.util.xml.XSLTranform;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.TransformerException;

public class SchematronToXSL 
{

	public static void transformSchematronToXSL(Reader schName, Writer outputXSLFileName, Map params) throws IOException, TransformerException
	{
		transformSchematronToXSLImpl(schName, outputXSLFileName, params);
	}
	public static void transformSchematronToXSL(String schName, String outputXSLFileName, Map params) throws IOException, TransformerException
	{
		transformSchematronToXSLImpl(schName, outputXSLFileName, params);
	}
	
	/**
	 * Input may be a file name, Reader or InputStream, and output a file name, Writer or
	 * OutputStream. The first two stages always get empty parameter maps. The three stylesheets
	 * are looked up as class resources in this class's package.
	 */
	static void transformSchematronToXSLImpl(Object schName, Object outputXSLFileName, Map params) throws IOException, TransformerException
	{
		XSLTranform xslTranform = new XSLTranform();
		URL iso_dsdl_include = SchematronToXSL.class.getResource("iso_dsdl_include.xsl");
		URL iso_abstract_expand = SchematronToXSL.class.getResource("iso_abstract_expand.xsl");
		URL iso_svrl_for_xslt2 = SchematronToXSL.class.getResource("iso_svrl_for_xslt2.xsl");
		
		//Temporary files for the intermediate sch results
		String includedFile = File.createTempFile("xsl", " .xml").getAbsolutePath(); 
		// Both intermediates are created before the try, so the finally block can delete them
		// whichever stage fails.
		String expandedFile = File.createTempFile("xsl", " .xml").getAbsolutePath(); 
		
		try
		{
			Map includeParams = new HashMap();
			if(schName instanceof String)
			{
				xslTranform.transform(iso_dsdl_include, (String)schName, includedFile, includeParams);
			}
			else if(schName instanceof Reader)
			{
				xslTranform.transform(iso_dsdl_include, (Reader)schName, includedFile, includeParams);
			}
			else if(schName instanceof InputStream)
			{
				xslTranform.transform(iso_dsdl_include, (InputStream)schName, includedFile, includeParams);
			}
			Map expandParams = new HashMap();
			// Reads the included schema from the first temp file and writes the expanded one to
			// the second.
			xslTranform.transform(iso_abstract_expand, includedFile, expandedFile, expandParams);
			if(outputXSLFileName instanceof String)
			{
				xslTranform.transform(iso_svrl_for_xslt2, expandedFile, (String)outputXSLFileName, params);
			}
			if(outputXSLFileName instanceof Writer)
			{
				xslTranform.transform(iso_svrl_for_xslt2, expandedFile, (Writer)outputXSLFileName, params);
			}
			if(outputXSLFileName instanceof OutputStream)
			{
				xslTranform.transform(iso_svrl_for_xslt2, expandedFile, (OutputStream)outputXSLFileName, params);
			}
		}
		finally
		{
			// Runs whether or not a stage threw. File.delete reports failure by returning false
			// rather than throwing.
			new File(includedFile).delete();
			new File(expandedFile).delete();
		}
	}

	/**
	 * The first argument is the Schematron file and the second is the XSLT file to write. No
	 * parameters reach the final stage.
	 */
	public static void main(String[] args) throws TransformerException, IOException 
	{
		String schName = args[0];
		String xslOutputName = args[1];
		transformSchematronToXSL(schName, xslOutputName, new HashMap());
	}

}
