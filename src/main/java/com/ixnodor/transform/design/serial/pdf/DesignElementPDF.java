/*
 * Produces a PDF for a design element by handing the work to that element's html serializer with
 * exportType set to pdf, treating its output as XSL-FO, and passing it to FOToPDF. write holds
 * that output in memory so it can be both saved as a .fo file beside the serial.filename target
 * and converted. Fragment and report-name requests go straight to the html serializer, and reading
 * always fails.
 */
package com.ixnodor.transform.design.serial.pdf;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.serial.DesignElementReport;
import com.ixnodor.transform.design.serial.DesignElementSerial;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.io.SafeFile;
import com.ixnodor.transform.util.IOUtil;
import com.volante.util.html.PageContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes a design element as a PDF document. Importing is not supported.
 */
public class DesignElementPDF extends DesignElementSerial implements DesignElementReport
{
    
    public DesignElementPDF()
    {
        super();
    }
    
    public boolean isImportSupported()
    {
        return false;
    }
    
    /**
     * Always throws, which matches isImportSupported returning false.
     */
    public void read( IDesignElement designElement, InputStream is, SerializationContext cxt )
        throws SerialException
    {
        throw new SerialException( "Importing PDF file is not supported" );
    }
    
    public void write( IDesignElement designElement, OutputStream os, SerializationContext cxt )
        throws SerialException
    {
        // The html serializer is looked up for this element through the context's serial manager,
        // and it does the actual rendering.
        DesignElementSerial htmlSerializer = cxt.getSerialManager().
            getDesignElementSerializer( designElement, "html");
        
        // Set before the html write so the html serializer sees a PDF export. The property stays
        // set on the shared context afterwards.
        cxt.setProperty("exportType", "pdf");
        
        // Held in memory because the same bytes are used twice: once saved as .fo and once fed to
        // the converter.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        
        htmlSerializer.write( designElement, bos, cxt );
        
        byte[] foBytes = bos.toByteArray();
        
        // Reads only the byte array, so the stream built below is still unread when conversion
        // starts.
        writeFOFile(foBytes, cxt);
        
        ByteArrayInputStream bis = new ByteArrayInputStream(foBytes);
        
        FOToPDF foToPDF = new FOToPDF();
        // Conversion failures reach the caller as SerialException from FOToPDF. os is written to
        // here but not closed.
        foToPDF.convert(bis, os);
        
    }
    
    /**
     * Writes a copy of the FO only when the context carries serial.filename. The copy goes in that
     * file's directory, named with IOUtil's base name plus .fo. An IOException is caught and
     * dropped, so failing to save the copy does not stop the PDF output.
     */
    private void writeFOFile(byte[] foBytes, SerializationContext cxt)
    {
        try
        {
            String fileName = cxt.getProperty("serial.filename");
            if( fileName != null)
            {
                String foFileName = new SafeFile(new SafeFile(fileName).getParent(), 
                        IOUtil.getBaseName(fileName) + ".fo")
                    .getAbsolutePath();
                
                // The path is checked by SafeFile before the stream is opened.
                SafeFile.doFileCheck(foFileName);
                FileOutputStream fileOutputStream = new FileOutputStream(foFileName);

                try
                {
                    fileOutputStream.write(foBytes);
                }
                finally
                {
                    // Closed in finally so the handle is released even when the write throws.
                    fileOutputStream.close();
                }
            }

        }
        catch (IOException ioe)
        {
        	//do nothing
        }        
    }

	/**
	 * Fragments come entirely from the html serializer, with exportType marking the PDF case. The
	 * cast requires that serializer to implement DesignElementReport.
	 */
	public void writeFragment( IDesignElement elm, PageContext pageContext, SerializationContext cxt ) 
		throws SerialException,IOException
    {
		DesignElementReport htmlSerializer = 
		    (DesignElementReport)cxt.getSerialManager().getDesignElementSerializer( elm, "html" )
		    ;
		cxt.setProperty("exportType", "pdf");
		htmlSerializer.writeFragment( elm, pageContext, cxt );
    }

    public void writeComplete( IDesignElement elm, String htmlDir, SerializationContext cxt )
        throws SerialException
    {
        String elmContentName = elm.getContentName();
        // For content name Orders the target is htmlDir/Orders.pdf, which is then written through
        // the write overload that takes a path.
        String path = new SafeFile( htmlDir, elmContentName + ".pdf" ).getAbsolutePath();
        write( elm, path, cxt );
    }	

    public String getReportName( IDesignElement elm, SerializationContext cxt )
    {
        // The report name is the same one the html serializer gives.
        DesignElementReport htmlSerializer = 
            (DesignElementReport)cxt.getSerialManager().getDesignElementSerializer( elm, "html" )
            ;
        return htmlSerializer.getReportName( elm, cxt );
    }

}
