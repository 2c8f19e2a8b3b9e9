/*
 * Renders a design element as an HTML fragment in two stages. The element is first written to an
 * in-memory XML string by the serializer registered for format "xml". That string then goes
 * through the XSLT stylesheet named by the "template" property, and the result is written to the
 * page context's output. Afterwards, .gif, .jpg and .css files from the stylesheet's directory are
 * copied next to the output file named by "serial.filename". cmtmain does the same from the
 * command line with a fixed stylesheet under the designer home. The resource bundle is loaded once
 * when the class initializes.
 */
package com.ixnodor.transform.design.serial.html;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.serial.DesignElementSerialText;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.util.HomeUtils;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.StringUtils;
import com.volante.util.html.PageContext;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class DesignElementXSLTHTML extends DesignElementHTML {
	static ResourceBundle rsrc;
	static
	{
		try {
			// The bundle supplies the usage text that getMessage returns for showSyntax.
			rsrc = ResourceBundle.getBundle("com.ixnodor.transform.design.serial.html.resources");
		}
		catch (MissingResourceException mre) {
			// Throwing from the static initializer makes the class fail to load, so no method can
			// run without the bundle.
			throw new Error("Fatal: Resource for docgen is missing");
		}
	}
	
	/**
	 * The result is written to pageContext.getOut(), not returned. If no "xml" serializer is
	 * registered, nothing is written and nothing is copied.
	 */
	public void writeHTMLFragment(IDesignElement element, PageContext pageContext, SerializationContext serialContext) throws SerialException {
		String relativePath = serialContext.getProperty("serial.filename");
		String template = (String)getProperty("template");
		template = StringUtils.replaceSystemPropertyInString(template);
		try {
			// The canonical path gives the later getParentFile call a real directory even when the
			// property holds a bare name such as "Report.xsl". If canonicalization fails, the
			// expanded string is used as it stands.
			template = new File(template).getCanonicalPath();
		} catch (IOException e) {
		}
		TransformerFactory tFactory;
		try {
			tFactory = TransformerFactory.newInstance();
		} catch(TransformerFactoryConfigurationError e) {
			log.debug("TransformerFactoryConfigurationError ", e);
			tFactory = null;
			throw new SerialException("Error getting XSL transformer", e);
		}
		// The cast requires the "xml" serializer to be a DesignElementSerialText. Its XML output
		// is the input of the stylesheet.
		DesignElementSerialText serializer = (DesignElementSerialText)serialContext.getSerialManager().getDesignElementSerializer(element, "xml");
		if(serializer != null) {
			
			// The intermediate XML uses a single "\n" between lines whatever the platform default
			// is.
			serializer.setProperty("line.separator", "\n");
			try {
				StringWriter sw = new StringWriter();
				serializer.write(element, sw, serialContext);
		
			String xmlContent =  sw.toString();
			StreamSource src = new StreamSource(new StringReader(xmlContent));
		

			// The stylesheet is read and compiled again on every call; nothing is cached between
			// fragments.
			Transformer t =
				 tFactory.newTemplates(new StreamSource(template)).newTransformer();
			
			
			// Without the "html" output method, the transformer would follow the stylesheet's own
			// output settings.
			t.setOutputProperty("method", "html");
	
			StreamResult res = new StreamResult(pageContext.getOut());
			res.setSystemId(relativePath);
			// Any failure in serializing or transforming is wrapped in a SerialException, and
			// copyResources is then skipped.
			t.transform(src, res);
			
			}
			catch(Exception e)
			{
				throw new SerialException("Error transforming XML to HTML", e);
			}
			
			// copy the images and style sheets next to the generated page
			copyResources(relativePath,(new File(template)).getParentFile().getAbsolutePath());
		}
	}
    /**
     * Copies the image and style files from the source directory into the directory containing
     * target. It does nothing when target is null or that directory does not exist. For example,
     * target "out/page.html" with an existing "out" receives the .gif, .jpg and .css files of
     * source.
     */
    static void copyResources(String target, final String source)
    {        
        if(target != null)
        {
            File targetFile = new File(target);
            File targetDir = targetFile.getParentFile();
            // A bare target name such as "page.html" has no parent, so nothing is copied.
            if(targetDir == null || !targetDir.exists())
            return;
            
            File sourceDir = new File(source);            
            IOUtil.copyFiles(sourceDir, targetDir, new FileFilter() {
                public boolean accept(File file) {
                    String name = file.getName();
                    // The suffix test is case-sensitive, so "logo.GIF" is not copied.
                    if(name.endsWith(".gif") ||
                       name.endsWith(".jpg") ||
                       name.endsWith(".css"))
                    return true;
                    
                    return false;
                }
            }, true);            
        }        
       
    }
    
    
   /**
    * Works like copyResources, but source is a file whose parent directory supplies the files, and
    * filePath is made canonical first so a bare name gets a directory. Example: ("page.html",
    * "/h/config/report/Cartridge.xsl") copies from /h/config/report into the working directory.
    */
   public static void filesCopy(String filePath, final String source)
    {        
        if(filePath != null)
        {
            try {
				filePath = new File(filePath).getCanonicalPath();
			} catch (IOException e1) {
			}           
            File Dir = (new File(filePath)).getParentFile();
            if(Dir.exists()){            
            IOUtil.copyFiles( (new File(source)).getParentFile(), Dir, new FileFilter() {
                public boolean accept(File file) {
                    String name = file.getName();
                    if(name.endsWith(".gif") ||
                       name.endsWith(".jpg") ||
                       name.endsWith(".css"))
                    return true;
                    
                    return false;
                }
            }, true);            
        }
     }
}
	
	public static String getDesignerHome()
	{
		return HomeUtils.getHome("designer");
	}	    	
	
	/**
	 * An unknown key raises an Error instead of returning null.
	 */
	private static String getMessage(String key) {
		try {
			return rsrc.getString(key);
		}
		catch (MissingResourceException mre) {
		  	throw new Error("Error in message file");
		}
	}
	
	private static void showSyntax() {	
		errorStream.println(getMessage("usage"));
	
	}
    /**
     * Static initializers run in textual order, so this is set after rsrc. It is only read when
     * showSyntax is called.
     */
    static PrintStream errorStream = System.err;
    
    
	/**
	 * args[0] is the XML input and the optional args[1] is the output. Otherwise the last three
	 * characters of args[0] become "html", so "report.xml" gives "report.html". With no arguments,
	 * the usage text is printed and the JVM exits with status -1.
	 */
	public static void cmtmain(String args[])
	throws TransformerException,
			TransformerConfigurationException,
			FileNotFoundException,
			IOException
	{
		
		
		String theROOT = getDesignerHome();
		
		String template = theROOT+"/config/report/Cartridge.xsl"; 
	
		if (args.length == 0)
		{
			showSyntax();
			System.exit(-1);
		}
		
		String xmlFile = args[0];
		String resultFile = args[0].substring(0, args[0].length() - 3) + "html";
	    if (args.length == 2) 
		{
    		resultFile = args[1];
		}


		TransformerFactory  tFactory = TransformerFactory.newInstance();

		// The stylesheet is used once here, so it is compiled straight into a Transformer without
		// a Templates object.
		Transformer t = tFactory.newTransformer(new StreamSource(template));

		t.transform(new StreamSource(xmlFile),
			 new StreamResult(new FileOutputStream(resultFile)));
		// Passing the stylesheet path copies the files beside it into the result file's directory.
		filesCopy(resultFile, template);	
	} 
}
