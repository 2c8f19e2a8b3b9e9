/*
 * Implements a command-line tool that turns a DTD or XSD file into a cartridge file holding one
 * XMLExternalMessage. main reads the arguments through parseOption, resolves the schema path,
 * derives the cartridge name and output path, and points the message's DTDOptions at the schema.
 * It then lets XMLMessageInitializer pick the root element, falling back to XMLExternalMessageUI
 * when that fails and no root was named. Finally the cartridge is saved beside the schema file.
 */
package com.ixnodor.transform.design.xml;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.composer.CartridgeHelper;
import com.ixnodor.transform.design.ui.ConsoleCartridge;
import com.ixnodor.transform.design.xml.ui.XMLExternalMessageUI;
import com.ixnodor.transform.util.StringUtils;

import java.io.File;

/**
 * This class supports the SchemaToCartridge command line utility. If given a schema file
 * this class generates a cartridge containing an XMLExternalMessage that embeds schema configuration information.
 *
 */

public class SchemaToCartridge extends ConsoleCartridge {
    String carName;
    String rootElement;

    static void showOptions() {
        System.out.println("Syntax :");
        System.out.println("  schema2car [options] schemafile ");
        System.out.println("Options :");
        System.out.println(" -root rootElementName");
        System.out.println("Examples :");
		System.out.println("  schema2car po.xsd"); 
    }

    int parseOption(String[] args, int index) {
        String option = args[index];
        int nextIndex = index + 1;

        // "-car" and "-root" each take the argument that follows as their value. Any other option
        // only advances past itself.
        if (option.equals("-car")) {
	    carName = args[nextIndex];
	    nextIndex = nextIndex + 1;
        }
        if (option.equals("-root")) {
	    rootElement = args[nextIndex];
	    System.out.println("Root =" + rootElement);
	    nextIndex = nextIndex + 1;
        }

        return nextIndex;
    }

    static String getSimpleFileName(String name) {
        String simpleName = new File(name).getName();
        // Only the last extension is removed: "/a/po.v1.xsd" gives "po.v1". A name without a dot
        // is kept whole.
        int dotIndex = simpleName.lastIndexOf('.');
        if (dotIndex != -1) {
            simpleName = simpleName.substring(0, dotIndex);
        }
        return simpleName;
    }

    public int main(String[] args) throws Exception {

        if (args.length == 0) {
	    showOptions();
	    return -1;
        }

	String schemaFileName = null;

        // Each argument not starting with "-" overwrites schemaFileName, so the last one wins. If
        // only options are given, it stays null and new File(null) throws NullPointerException.
        for (int i = 0; i < args.length;) {
	    if (args[i].startsWith("-")) {
	        i = parseOption(args, i);
	    } else {
		    schemaFileName = args[i];
	        i = i + 1;
	    }
        }

		schemaFileName = new File(schemaFileName).getAbsolutePath();
	    if (!new File(schemaFileName).exists()) {
			System.out.println("The specified schema file " + schemaFileName + " does not exist");
			// Ends the whole JVM instead of returning an error code to the caller.
			System.exit(-1);
	    }	
	    System.out.println("Schema file " + schemaFileName);
        if (carName == null) {
            carName = getSimpleFileName(schemaFileName);
        }
        // For example, "/data/po.xsd" with no -car option gives "/data/po.car".
        String carFileName = new File(new File(schemaFileName).getParent(), carName +".car").getAbsolutePath() ;
                      
                                                                         
        Cartridge car = new Cartridge(carName);
	car.setCartridgeFileName(carFileName);

        XMLExternalMessage xmlFormat = new XMLExternalMessage();
        String ruleName = StringUtils.toIdentifier(carName);
        xmlFormat.setRuleName(ruleName);
		XMLFieldsFormat xmlFieldsFormat = (XMLFieldsFormat) xmlFormat.getFieldsFormat();
		DTDOptions dtdOptions = xmlFieldsFormat.getDTDOptions();

		// The suffix test has no dot, so any path ending in those letters takes the DTD branch.
		// DTD input also switches off batch mode, while XSD input keeps the default batch mode.
		if (schemaFileName.endsWith("dtd"))
		{
			dtdOptions.setDTDName(schemaFileName);
			dtdOptions.setBatchMode(false);
			dtdOptions.setUseSpecifiedDTD(true);
			dtdOptions.setUseSpecifiedXSD(false);
		} else {
			dtdOptions.setXSDName(schemaFileName);
			dtdOptions.setUseSpecifiedDTD(false);
			dtdOptions.setUseSpecifiedXSD(true);
		}
        car.addElement(xmlFormat);

        String outputFormatType = "xml";
        try {
            XMLMessageInitializer xmlMessageInitializer = new XMLMessageInitializer();
            xmlMessageInitializer.initializeNoUI(xmlFormat, rootElement, designer);
        } catch (Exception e) {
            // Could not automatically figure out the root element....try the UI approach
            if (rootElement == null) {
                XMLExternalMessageUI xmlExternalMessageUI = new XMLExternalMessageUI();
                xmlExternalMessageUI.initialize(xmlFormat, createSerializationContext());
            } else {
                e.printStackTrace();
            }
        }
		try {
        	// Any Throwable from saving is printed, and main still returns 0.
        	new CartridgeHelper(designer).saveCartridgeFile(car, carFileName, carFileName, createSerializationContext(carFileName, car), outputFormatType);
			System.out.println("Generated cartridge " + carFileName);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return 0;
    }
}
