/*
 * Applies XSLT stylesheets, identified by URL, to XML read from files, byte streams or character
 * streams, and writes the result to files or streams. The overloads that take a file name open
 * that file, delegate to the matching stream or Reader/Writer overload, and close only what they
 * opened, so streams passed in by the caller stay open. Both core overloads obtain their
 * Transformer from createTransformer. It compiles a stylesheet once per URL into a Templates held
 * in templatesMap, then hands each call a fresh Transformer loaded with that call's parameters.
 */
package com.ixnodor.transform.util.xml;

import com.ixnodor.transform.io.SafeFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class XSLTranform 
{
	/**
	 * Both paths go through SafeFile.doFileCheck before opening. The output file is opened first,
	 * so it is created or truncated before the input is checked. The finally block closes both
	 * streams even when the transformation throws.
	 */
	public void transform(URL xslName, String inputFile, String outputFileName, Map params) throws IOException, TransformerException
	{
		SafeFile.doFileCheck(outputFileName);
		OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFileName));
		SafeFile.doFileCheck(inputFile);
		InputStream inputStream = new BufferedInputStream(new FileInputStream(inputFile));
		try
		{
			transform(xslName, inputStream, outputStream, params);
		}
		finally
		{
			inputStream.close();
			outputStream.close();
		}
	}
	
	/**
	 * Decoding the input bytes is left to the XML parser, and encoding the output is left to the
	 * stylesheet's xsl:output settings.
	 */
	public void transform(URL xslName, InputStream inputStream, OutputStream outputStream, Map params) throws IOException, TransformerException
	{
		try
		{
			Transformer transformer = createTransformer(xslName, params);
			Source src = new StreamSource(inputStream);
		    Result res = new StreamResult(outputStream);
		    transformer.transform(src, res);
		}
		catch(TransformerException e)
		{
			throw e;
		}
	}

	/**
	 * Sets each map entry as a stylesheet parameter. Keys must be Strings or the cast throws, and
	 * an empty map sets nothing.
	 */
	private void populateParameters(Transformer transformer, Map params) 
	{
		Iterator iterator = params.entrySet().iterator();
		while(iterator.hasNext())
		{
			Map.Entry entry = (Map.Entry)iterator.next();
			String key = (String)entry.getKey();
			Object value = entry.getValue();
			transformer.setParameter(key, value);
		}
	}
	
	/**
	 * The transformer reads and writes characters here, so the caller's Reader and Writer decide
	 * the encodings.
	 */
	public void transform(URL xslName, Reader inputStream, Writer outputStream, Map params) throws IOException, TransformerException
	{
		try
		{
			Transformer transformer = createTransformer(xslName, params);
			Source src = new StreamSource(inputStream);
		    Result res = new StreamResult(outputStream);
		    transformer.transform(src, res);
		}
		catch(TransformerException e)
		{
			throw e;
		}
	}
	
	

	public void transform(URL xslName, String fileName, Writer outputStream, Map params) throws IOException, TransformerException
	{
		SafeFile.doFileCheck(fileName);
		// The file is decoded as UTF-8 whatever its XML declaration names, because the parser
		// receives characters rather than bytes.
		Reader stream = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), "UTF-8"));
		try
		{
			transform(xslName, stream, outputStream, params);
		}
		finally
		{
			stream.close();
		}
	}
	
	public void transform(URL xslName, String fileName, OutputStream outputStream, Map params) throws IOException, TransformerException
	{
		SafeFile.doFileCheck(fileName);
		InputStream stream = new BufferedInputStream(new FileInputStream(fileName));
		try
		{
			transform(xslName, stream, outputStream, params);
		}
		finally
		{
			stream.close();
		}
	}
	
	public void transform(URL xslName, Reader input, String outputFile, Map params) throws IOException, TransformerException
	{
		SafeFile.doFileCheck(outputFile);
		// The result is encoded as UTF-8 by this Writer, not by the stylesheet's output settings.
		Writer outputWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputFile), "UTF-8"));
		try
		{
			transform(xslName, input, outputWriter, params);
		}
		finally
		{
			outputWriter.close();
		}
	}
	
	public void transform(URL xslName, InputStream input, String outputFile, Map params) throws IOException, TransformerException
	{
		SafeFile.doFileCheck(outputFile);
		OutputStream outputWriter = new BufferedOutputStream(new FileOutputStream(outputFile));
		try
		{
			transform(xslName, input, outputWriter, params);
		}
		finally
		{
			outputWriter.close();
		}
	}

	private Transformer createTransformer(URL xslName, Map params) throws TransformerConfigurationException, IOException
	{
		// A URL this instance has compiled before reuses its Templates, so the stylesheet is
		// fetched and parsed only once.
		Templates template = (Templates) templatesMap.get(xslName);
	
		if(template == null)
		{
			TransformerFactory factory = TransformerFactory.newInstance();
			InputStream xslInputStream = xslName.openStream();
			// Passing the URL as system id lets relative references inside the stylesheet, such as
			// xsl:include or xsl:import, resolve against the stylesheet's own location.
			String systemId = xslName.toString();
			try
			{
				template = factory.newTemplates(new StreamSource(xslInputStream, systemId));
			}
			finally
			{
				// Closed even if compilation throws. In that case nothing is cached, so the next
				// call tries again.
				xslInputStream.close();
			}
			templatesMap.put(xslName, template);
		}
		// Each call gets its own Transformer from the shared Templates, so parameters set for one
		// call do not carry over to another.
		Transformer transformer = template.newTransformer();
		transformer.clearParameters();
		populateParameters(transformer, params);
		return transformer;
	}
	
	// Compiled stylesheets cached by their URL
	Map templatesMap = new HashMap();
	
}
