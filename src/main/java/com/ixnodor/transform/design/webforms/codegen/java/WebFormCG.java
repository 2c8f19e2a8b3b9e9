/*
 * Generates code for web form designers by writing the design as an XML file in the design space
 * working directory. It then registers that file for jar packaging under the rule name. Elements
 * that are not WebFormDesigner instances are ignored.
 */
package com.ixnodor.transform.design.webforms.codegen.java;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.InternalMessage;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.java.DesignElementCG;
import com.ixnodor.transform.design.codegen.java.DesignElementJavaCG;
import com.ixnodor.transform.design.codegen.java.JavaCGHelper;
import com.ixnodor.transform.design.codegen.java.JavaPackagerContext;
import com.ixnodor.transform.design.serial.xml.WebFormDesignerXML;
import com.ixnodor.transform.design.webforms.WebFormDesigner;

import java.io.IOException;

public class WebFormCG extends DesignElementCG implements DesignElementJavaCG {
	
	/**
	 * Appended last to every generated file name.
	 */
	private static final String WEB_FORM_XML_SUFFIX = "webform.xml";

    public void updateProperties(IDesignElement elm, DesignSpace ds) throws CGException {
        if (elm instanceof WebFormDesigner) {
            WebFormDesigner designer = (WebFormDesigner)elm;
        }
    }

    /**
     * Writes the XML only when the element is a WebFormDesigner.
     */
    public boolean generateCode(IDesignElement elm, DesignSpace ds) throws IOException, CGException {
        boolean fileGenerated = false;
        if (elm instanceof WebFormDesigner) {
            WebFormDesigner webform = (WebFormDesigner) elm;
            generateWebFormXML(webform, ds);
        }
        return fileGenerated;
    }
    
    /**
     * The file name is the rule name, then "-<form name>" unless the form is named "Default" in
     * any case, then "-webform.xml". Rule "Claim" with form "Review" gives
     * "Claim-Review-webform.xml", and a form named "Default" gives "Claim-webform.xml".
     */
    void generateWebFormXML(WebFormDesigner webform, DesignSpace ds) throws IOException, CGException {
    	try {
    		String ruleName = null;
    		// A form under an InternalMessage takes its rule name from the BUSINESSTRANSACTION
    		// property; any other form uses RULENAME.
    		if(webform.getParent() instanceof InternalMessage) {
    			ruleName = ds.getProperty("BUSINESSTRANSACTION");
    		} else {
    			ruleName = ds.getProperty("RULENAME");
    		}
    		String workingDir = ds.getWorkingDirectory();
    		String name = webform.getName();
    		String webFormFileName = ruleName;
    		if (!name.equalsIgnoreCase("Default")) {
    			webFormFileName += "-" + name;
    		}
    		webFormFileName += "-" + WEB_FORM_XML_SUFFIX;
    		String webFormXMLFileName = JavaCGHelper.getFilePath(workingDir, null, webFormFileName);
    		
            WebFormDesignerXML webFormDesignerXML = new WebFormDesignerXML();
            // The file is written first; the packaging command then refers to it by its name
            // relative to the working directory.
            webFormDesignerXML.write(webform, webFormXMLFileName, null);
            //add to deploy file list
            ds.getPackagerContext().addPackagingCommand(ruleName, new JavaPackagerContext.JarPackagingCommand(workingDir, webFormFileName));
    	} catch (Exception e) {
    		// Any failure, IO included, is rethrown as a CGException that carries the cause.
    		throw new CGException("Error generating webform XML file", e);
    	}
    }

    public String[] getRuntimeLibraries() {
        return getRuntimeLibraries0();
    }
    
    /**
     * Static, so the fixed library list can be read without an instance.
     */
    public static String[] getRuntimeLibraries0() {
        return new String[] {
        	"webformsrt.jar"
        };
    }
}
