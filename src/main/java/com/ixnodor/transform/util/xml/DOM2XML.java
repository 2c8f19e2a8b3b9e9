/*
 * Serializes a DOM document or a single element to XML text with the Xerces XMLSerializer, writing
 * into a StringWriter and appending the result to a caller's StringBuffer. The String-returning
 * overloads create a buffer and delegate to the buffer overloads, and the two-argument document
 * overload passes preserve as false. Both paths use CRLF line ends and no line wrapping. An
 * IOException is printed and swallowed before the append, so the buffer is then left unchanged.
 */
package com.ixnodor.transform.util.xml;

import java.io.IOException;
import java.io.StringWriter;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DOM2XML  {
		
    public static String convertDocToXml ( Document elm)  {
    	StringBuffer toRet = new StringBuffer();
    	convertDocToXml(elm, toRet);
    	return toRet.toString();
    }
	
    public static void convertDocToXml ( Document document,StringBuffer buff )    {
    	convertDocToXml(document, buff, false);
    }
    
    /**
     * With preserve true, indenting is off and whitespace text is written as parsed; with false,
     * the serializer indents and drops whitespace-only text.
     */
    public static void convertDocToXml ( Document document,StringBuffer buff, boolean preserve )    {
        try
        {
            OutputFormat format = new OutputFormat(document);
            format.setLineSeparator("\r\n");
            // A line width of 0 turns wrapping off, so long lines are never broken.
            format.setLineWidth(0);
            if ( preserve )
            {
            	format.setIndenting(false);
            	format.setPreserveSpace(true);
            }
            else
            {
            	format.setIndenting(true);	
            	format.setPreserveSpace(false);
            }
			StringWriter sw = new StringWriter();
			XMLSerializer serializer = new XMLSerializer(sw, format);
			serializer.setNamespaces(true);			
			serializer.asDOMSerializer();
            serializer.serialize(document);
			buff.append(sw.toString());
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public static String convertElementToXML(Element elm)
    {
		StringBuffer toRet = new StringBuffer();
		convertElementToXML(elm, toRet);
		return toRet.toString();
    }

    public static void convertElementToXML(Element elm, StringBuffer buff)
    {
        try
        {
            // Unlike the document path, the format is built without a document and leaves out the
            // XML declaration and DOCTYPE, so the output is a bare element fragment.
            OutputFormat format = new OutputFormat();
            format.setLineSeparator("\r\n");
            format.setIndenting(true);
            format.setLineWidth(0);
            format.setPreserveSpace(false);
			format.setOmitDocumentType(true);
			format.setOmitXMLDeclaration(true);
			StringWriter sw = new StringWriter();
		
			XMLSerializer serializer = new XMLSerializer(sw, format);
			serializer.asDOMSerializer();
			serializer.setNamespaces(true);			
            serializer.serialize(elm);
			buff.append(sw.toString());
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
