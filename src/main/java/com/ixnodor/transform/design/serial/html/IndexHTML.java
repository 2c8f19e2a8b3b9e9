/*
 * Writes the frameset index page. writeElementPage writes a head with the designer stylesheet and
 * tree script and no BODY element, and writeIndex splits the window into an explorer frame and a
 * detail frame. When output is not a single file, links drawn by ExplorerIndentCellDecorator
 * target the frame named detailFrame, so explorer and detail pages show side by side.
 */
package com.ixnodor.transform.design.serial.html;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;
import com.volante.util.html.PageContext;

import java.io.IOException;
import java.text.MessageFormat;

public class IndexHTML extends DesignElementHTML
{
    static protected Log log = LogFactory.getLog("com.ixnodor.transform.design.serial.html");
    
    /**
     * The title is fixed, whatever element is passed.
     */
    public String getTitle(IDesignElement elm)
    {
        return "Index";
    }


    protected void writeElementPage(IDesignElement designElement,
        PageContext pageCxt, SerializationContext cxt)
        throws SerialException, IOException
    {
        String title = getTitle(designElement);
        pageCxt.println("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">");
        pageCxt.println("<HTML>");

        insertGeneratorInfo(pageCxt);
        
        pageCxt.println("<HEAD>");
        pageCxt.println(MessageFormat.format("<TITLE>{0}</TITLE>", title));
        pageCxt.println("<link rel='stylesheet' type='text/css' href='./css/designer.css'>");
        pageCxt.println("<SCRIPT LANGUAGE='JAVASCRIPT' SRC='./css/tree.js'></SCRIPT>");
        pageCxt.println("</HEAD>");
        
        writeFragment(designElement, pageCxt, cxt);
        pageCxt.println("</HTML>");
    }


    public void writeHTMLFragment(IDesignElement elm, PageContext pageCtx, SerializationContext cxt)
    throws SerialException
    {
        // IOException is wrapped in SerialException, so callers of this method see only the
        // serialization error type.
        try 
        {
        	writeIndex(elm, pageCtx, cxt);
        }
        catch (IOException e)
        {
            throw new SerialException("Error generating Index", e);
        }
    }

    public void writeIndex(IDesignElement elm, PageContext pageCtx, SerializationContext cxt)
    throws SerialException, IOException
    {
		
        // The left 20% column loads explorer.html, and the right 80% starts empty until an
        // explorer link loads a page into it by the frame name detailFrame.
        pageCtx.println("<FRAMESET cols='20%,80%'>");
        pageCtx.println("<FRAME src='explorer.html' name='explorerFrame'>");
        pageCtx.println("<FRAME src='' name='detailFrame'>");
        pageCtx.println("</FRAMESET>");
        // This text is shown only by clients without frame support.
        pageCtx.println("<NOFRAMES>");
        pageCtx.println("<H2>");
        pageCtx.println("Frame Alert</H2>");
        pageCtx.println("<P>");
        pageCtx.println("This document is designed to be viewed using the frames feature. If you see this message, you are using a non-frame-capable web client.");
        pageCtx.println("<BR>");
        pageCtx.println("Link to <A HREF=''>Non-frame version.</A></NOFRAMES>");
    }
}
