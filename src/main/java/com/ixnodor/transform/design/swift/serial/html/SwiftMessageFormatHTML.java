/*
 * Writes a SWIFT message format as an HTML page and imports one from an HTML spec file.
 * writeElementPage emits the doctype, the head (title, stylesheets, tree script) and a title
 * paragraph. It then hands the body to the inherited writeFragment before closing the page.
 * writeHTMLFragment builds a title and passes it to writeFieldsFormat, which prints a table of
 * headings and the description, one row per line. read normalizes the file name with fixFileName
 * before parsing the file into the element.
 */
package com.ixnodor.transform.design.swift.serial.html;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.html.DesignElementHTML;
import com.ixnodor.transform.design.swift.SwiftMessageFormat;
import com.ixnodor.transform.design.swift.specimport.SwiftExternalMessageSpec;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;
import com.volante.util.html.PageContext;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

public class SwiftMessageFormatHTML extends DesignElementHTML {


    protected static Log log = LogFactory.getLog("com.ixnodor.transform.design.serial.html");
    public static final String type = "html";

    private int indent = 0;

    static final String titleDoc = "<TITLE>{0}</TITLE>";

    static final String headerDoc = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">";

    /**
     * Order matters here: the doctype comes first and generator info sits between <HTML> and
     * <HEAD>. The fragment is written after the title paragraph, so the closing body and HTML tags
     * must stay last.
     */
    protected void writeElementPage(IDesignElement designElement,
            PageContext pageCxt, SerializationContext cxt) throws SerialException, IOException {

        String title = getTitle(designElement);
        pageCxt.println(headerDoc);
        pageCxt.println("<HTML>");
        insertGeneratorInfo(pageCxt);
        pageCxt.println("<HEAD>");
        // The pattern holds no quotes, so the title is placed into the {0} slot unchanged.
        pageCxt.println(MessageFormat.format(titleDoc, title));

        pageCxt.println("<link rel='stylesheet' type='text/css' href='./css/designer.css'>");
        pageCxt.println("<link rel='stylesheet' type='text/css' href='./css/swift.css'>");

        pageCxt.println("<SCRIPT LANGUAGE='JAVASCRIPT' type='text/javascript' SRC='./css/tree.js'></SCRIPT>");

        pageCxt.println("</HEAD>");

        pageCxt.println("<body leftmargin=\"0\" topmargin=\"5\" marginwidth=\"0\" marginheight=\"0\">");

  		pageCxt.println("<p class='title1'>"+designElement.getDisplayName()+"</p>");

        writeFragment( designElement, pageCxt,cxt);

        pageCxt.println("</body>");
        pageCxt.println("</HTML>");
     }


    /**
     * The element must be a SwiftMessageFormat or the cast throws ClassCastException; the title
     * passed on is the standard name followed by " Format Specifications".
     */
    public void writeHTMLFragment(IDesignElement elm, PageContext pageContext,  SerializationContext cxt)throws SerialException, IOException {

        SwiftMessageFormat swiftMessageFormat = (SwiftMessageFormat) elm;
        String title = "SWIFTStandards - " + swiftMessageFormat.getStandardCategory()+"  -"+swiftMessageFormat.getStandardName()+" Format Specifications";

        title = swiftMessageFormat.getStandardName()+" Format Specifications";

        writeFieldsFormat(elm, title, pageContext,cxt);
    }

    public void writeFieldsFormat(IDesignElement elm, String title, PageContext pw, SerializationContext cxt)throws SerialException, IOException {
        pw.println("<BODY BGCOLOR=\"#FFFFFF\">");
        SwiftMessageFormat swiftMessageFormat = (SwiftMessageFormat) elm;

        //-- Start table
        pw.println("<TABLE WIDTH=\"98%\" BORDER=\"0\" CELLPADDING=\"5\">");

        //-- Write Document header
        pw.println("<TR><TD ROWSPAN=\"1\" COLSPAN=\"7\">");
        pw.println("<h1>"+swiftMessageFormat.getStandardName()+" "+ swiftMessageFormat.getStandardDetailedName()+"</h1>");
        pw.println("</TD></TR>");

        pw.println("<TR><TD ROWSPAN=\"1\" COLSPAN=\"7\">");
        pw.println("<h2>"+swiftMessageFormat.getStandardName()+" Scope</h2>");
        pw.println("</TD></TR>");

        // Each newline ends a table row, and the text after the last newline always gets a final
        // row. So "a\nb" gives rows a and b, "a\n" gives a and an empty row, and a null
        // description gives no rows.
        String description = swiftMessageFormat.getDescription();
        if (description != null) {
            int index = description.indexOf("\n");
            while (index != -1) {
                pw.println("<TR><TD><p class=\"MsoNormal\"> ");
                pw.println(description.substring(0,index));
                description = description.substring(index+1);
                index = description.indexOf("\n");
            	pw.println("</p></TD></TR>");
            }
           	pw.println("<TR><TD><p class=\"MsoNormal\">");
            pw.println(description);
           	pw.println("</p></TD></TR>");
        }

        //-- End table
        pw.println("</TABLE>");
    }

    /**
     * A false result from the spec reader is only logged as a warning. Any exception, including a
     * bad cast or a name too short for fixFileName, is logged and rethrown as SerialException.
     */
    public void read(IDesignElement designElement, String fileName, SerializationContext cxt)
    	throws SerialException {

        try {
        	fileName = fixFileName(fileName);
            SwiftMessageFormat swiftMessageFormat = (SwiftMessageFormat) designElement;
            SwiftExternalMessageSpec swiftFieldsFormatSpec = new SwiftExternalMessageSpec(fileName);
            if (!swiftFieldsFormatSpec.read(swiftMessageFormat)) {
                log.warn("Unable to process "+ fileName);
            }
        }
        catch(Exception e) {
            log.error("Error processing " + fileName, e);
            throw new SerialException("Error importing SWIFT spec", e);
        }
    }

    /**
     * Names starting with "a" and ending with "a.htm" (any case) pass through. Any other name is
     * lowercased and loses its first character and last four, then its trailing digits, then one
     * more character unless that one is 'a'. It is then wrapped as "a" + rest + "a.htm" in the
     * same directory. Example: x1234b56.htm becomes 1234b56, then 1234b, then 1234, giving
     * a1234a.htm.
     */
    private String fixFileName(String fileName) {
    	File file = new File(fileName);
    	String simpleName = file.getName().toLowerCase();
    	String simpleNameLower = simpleName.toLowerCase();
    	if ( ! simpleNameLower.startsWith("a") || ! simpleNameLower.endsWith("a.htm")) {
	    	simpleName = simpleName.substring(1, simpleName.length()-4);
	    	while (Character.isDigit(simpleName.charAt(simpleName.length() -1))) {
	    		simpleName = simpleName.substring(0,simpleName.length()-1);
	    	}
	    	if (Character.toLowerCase(simpleName.charAt(simpleName.length() -1)) != 'a') {
	    		simpleName = simpleName.substring(0,simpleName.length()-1);
	    	}
	    	simpleName = "a" + simpleName + "a.htm";
    		// For a bare name getParent is null, so the result resolves against the working
    		// directory.
    		fileName = new File(file.getParent(), simpleName).getAbsolutePath();
    	}
    	return fileName;
    }
}
