/*
 * Converts an XSL-FO input stream into PDF with Apache FOP. An identity JAXP transform parses the
 * input and pushes its SAX events into FOP's handler, which writes the PDF to the output stream.
 */
package com.ixnodor.transform.design.serial.pdf;

import com.ixnodor.transform.design.serial.SerialException;

import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.fop.apps.FOUserAgent;
import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;

/**
 *
 * Utility to convert from XSL-FO to PDF
 * 
 *
 */
public class FOToPDF
{

    /**
     * Created once per FOToPDF instance and reused by every convert call on it.
     */
    private FopFactory fopFactory;

    public FOToPDF()
    {
        this.fopFactory = FopFactory.newInstance();
    }
    
    public void convert(InputStream is, OutputStream os) throws SerialException
    {
        try
        {
            //Setup FOP
            FOUserAgent foUserAgent = fopFactory.newFOUserAgent();
            // PDF bytes go straight to os as FOP receives the FO events.
            Fop fop = fopFactory.newFop("application/pdf", foUserAgent, os);
        
            //Setup Transformer
            TransformerFactory factory = TransformerFactory.newInstance();
            // No stylesheet is given, so this is an identity transform that passes the parsed
            // input unchanged to the SAX result.
            Transformer transformer = factory.newTransformer();
        
            //Make sure the XSL transformation's result is piped through to FOP
        
            Source src = new StreamSource(is);
            Result res = new SAXResult(fop.getDefaultHandler());

            transformer.transform(src, res);
        }
        catch (Exception e)
        {
            // Any exception, whether from parsing, transforming or FOP, is wrapped so callers deal
            // only with SerialException.
            throw new SerialException("PDF conversion error", e);
        }
        
        
    }

}
