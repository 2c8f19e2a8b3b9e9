/*
 * A command-line importer that turns message specification pages found under a folder into message
 * format XML files. main strips option flags into the static srgVersion and importValidations,
 * collects the matching page files and passes each one to process. process reads the page with
 * SwiftExternalMessageSpec and, on success, calls exportAsFormatXML to write the normalized
 * result. The static initializer runs first: it sets designer.home, sets up the homes and logging,
 * and creates the shared log used by printLog and process.
 */
package com.ixnodor.transform.design.swift.specimport;

import com.ixnodor.transform.design.app.SerializationContextImpl;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.swift.SwiftExternalMessage;
import com.ixnodor.transform.design.swift.serial.xml.SwiftMessageFormatXML;
import com.ixnodor.transform.lang.SystemUtil;
import com.ixnodor.transform.util.HomeUtils;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.LoggingUtil;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class Main {
    protected static Log log;
    /**
     * Replaced by a -srg option; see consumeOptions.
     */
    static String srgVersion = "SRG 2008";
    /**
     * Set to false by -novalidation.
     */
    private static boolean importValidations = true;

    static {
        if (System.getProperty("designer.home") == null) {
            // A default is used only when the property is missing, so a value given with -D takes
            // precedence.
            System.setProperty("designer.home", "E:\\Volante3.5");
        }
        HomeUtils.setHomes("designer");
        enableLogging();
        log = LogFactory.getLog(SwiftExternalMessageSpec.class);
    }

    public static void main(String[] args) throws Exception {
        // With no arguments the syntax is printed and the JVM exits with status -1.
        if (args.length == 0) {
            showSyntax();
            System.exit(-1);
        }
        // Options may appear anywhere; once they are removed, args[0] is the spec folder and
        // args[1] the output folder.
        args = consumeOptions(args);
        long startTime = System.currentTimeMillis ();
        String mainDir = args[0];
        String outputDir = args[1];
        File file = new File(outputDir);
        // mkdir creates only the last folder level; the canonical paths are used for all later
        // file names.
        file.mkdir();
        outputDir = file.getCanonicalPath();
        mainDir = new File(mainDir).getCanonicalPath();

        // get all messages
        printLog("Preparing list of files ...");
        // Accepts names that, ignoring case, start with "a" and end with "a.htm", e.g. A101A.HTM
        // but not A101B.htm.
        List allFiles = IOUtil.getAllFiles(mainDir, true, new FileFilter() {
			public boolean accept(File file) {
				String name = file.getName();
				String lowerName = name.toLowerCase();
				if (lowerName.startsWith("a") && lowerName.endsWith("a.htm")) {
					return true;
				}
				return false;
			}
        });

        long processStart = System.currentTimeMillis();
        printLog("Processing files ...");
        int fileProcessed = 0;

        // Process message file
        for (int i=0; i < allFiles.size (); i++) {
        	String fileName = (String) allFiles.get(i);
        	// Files that no longer exist are skipped and are not counted.
        	if (new File(fileName).exists()) {
				boolean processed = process(fileName, outputDir);
				if (processed) {
					fileProcessed++;
				}
			}
        }
        long endTime = System.currentTimeMillis();

        // Print summary
        printLog("Completed "+fileProcessed+" messages");
        // Integer division reports whole seconds, e.g. 2500 ms prints 2 secs.
        printLog("Total Time taken "+(endTime - startTime)/1000 +" secs");
        printLog("Processing Time "+ (endTime - processStart)/1000 +" secs");
	}

    private static void showSyntax() {
        System.out.println("ImportSwift specDir outputDir [-SRG200X]");
    }

    /**
     * Returns the non-option arguments in their original order. An argument starting with
     * -novalidation (case-sensitive) turns off validation import. Any argument starting with -srg,
     * in any case, becomes the version, e.g. -srg2009 becomes SRG2009. Other dash arguments are
     * kept as positional arguments.
     */
    private static String[] consumeOptions(String[] args) {
    	List commands = new ArrayList();
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            if (arg.startsWith("-")) {
            	if (arg.startsWith("-novalidation")) {
            		importValidations = false;
                	continue;
            	}
                if (arg.toLowerCase().startsWith("-srg")) {
                    srgVersion = arg.toUpperCase().substring(1);
                    continue;
                }
            }
            commands.add(arg);
        }
        return (String[]) commands.toArray(new String[commands.size()]);
    }

    private static void printLog(String s) {
        System.out.println(s);
        log.info(s);
    }

	/**
	 * Returns false without reading when the scope file that SpecHelper derives from the page path
	 * is missing. Read failures and exceptions are logged and also return false, so one bad page
	 * does not stop the run.
	 */
	private static boolean process(String absolutePath, String outputDir) throws Exception {
		// check for scope file
		if (!new File(SpecHelper.getScopeFileName(absolutePath)).exists()) {
			return false;
		}
		SwiftExternalMessageSpec swiftFieldsFormatSpec = new SwiftExternalMessageSpec(absolutePath);
		swiftFieldsFormatSpec.setSrgVersion(srgVersion);
		swiftFieldsFormatSpec.setImportValidations(importValidations);
		SwiftExternalMessage externalMessage = new SwiftExternalMessage();
		try {
            if (!swiftFieldsFormatSpec.read(externalMessage)) {
                log.warn("Unable to process " + absolutePath);
                return false;
            }
			exportAsFormatXML(externalMessage, outputDir);
            return true;
        } catch (Exception e) {
            log.error("Error processing " + absolutePath, e);
            return false;
        }
	}

    /**
     * Writes to outputDir/<standard name>.xml; the name is read before normalize is called.
     */
    private static void exportAsFormatXML(SwiftExternalMessage externalMessage, String outputDir) throws SerialException {
		SwiftMessageFormatXML swiftMessageFormatXML = new SwiftMessageFormatXML();
		String name = externalMessage.getStandardName();
        externalMessage.normalize();
		swiftMessageFormatXML.write(externalMessage, new File(outputDir, name+".xml").getAbsolutePath(), new SerializationContextImpl(null, SystemUtil.out, SystemUtil.err));
	}

    /**
     * Enable logging.
     */
    static void enableLogging() {
        // When designer.user.home is unset, null is passed to LoggingUtil.enableLogging; otherwise
        // config/log.xml under that folder is used.
        String configFile = null;
        String userHomeDir = System.getProperty("designer.user.home");
        new File(userHomeDir, "log").mkdirs();
        if (userHomeDir != null) {
            File cfgFile = new File(new File(userHomeDir, "config"), "log.xml");
            configFile = cfgFile.getPath();
        }
        LoggingUtil.enableLogging(configFile);
    }

 }
