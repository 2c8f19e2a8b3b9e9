/*
 * Command-line test harness that loads a message format, builds a parser and writer for it, and
 * round-trips test data through them. main reads the arguments, loads the format through
 * FormatLoader, and can write an HTML description or a property file. It then either builds the
 * runtime SWIFT parser and writer directly, or generates Java sources, compiles them in a working
 * directory and loads the resulting classes reflectively into the parser, writer and validator
 * fields. runTests feeds each test file through writeOutputFiles, taking the files either from a
 * file or directory or from a data generator. writeOutputFiles parses, validates, optionally
 * round-trips through XML, writes XML and output files and compares the output with the input line
 * by line. The parser and writer must be set before runTests; the failed and fatal counters are
 * instance state that every test run adds to.
 */
package com.ixnodor.transform.test.swift;

import com.ixnodor.transform.design.FieldsFormat;
import com.ixnodor.transform.design.FieldsValidationRules;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.InputFormat;
import com.ixnodor.transform.design.MessageFormat;
import com.ixnodor.transform.design.OutputFormat;
import com.ixnodor.transform.design.ValidationMessageListenerImpl;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.CGManager;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.java.ExternalMessageCG;
import com.ixnodor.transform.design.codegen.java.FieldsFormatCG;
import com.ixnodor.transform.design.codegen.java.JavaCodeGenerationSettings;
import com.ixnodor.transform.design.codegen.java.JavaDesignSpaceImpl;
import com.ixnodor.transform.design.composer.FormatLoader;
import com.ixnodor.transform.design.datagen.DataGenManager;
import com.ixnodor.transform.design.datagen.DataGeneratorAddin;
import com.ixnodor.transform.design.datagen.DesignElementDataGen;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.swift.SwiftFieldsFormat;
import com.ixnodor.transform.design.swift.SwiftHeaderTrailerType;
import com.ixnodor.transform.design.swift.SwiftMessageFormat;
import com.ixnodor.transform.design.swift.SwiftMessageType;
import com.ixnodor.transform.design.swift.runtime.GenericSwiftParser;
import com.ixnodor.transform.design.swift.runtime.GenericSwiftSystemMessageParser;
import com.ixnodor.transform.design.swift.runtime.GenericSwiftSystemMessageWriter;
import com.ixnodor.transform.design.swift.runtime.GenericSwiftWriter;
import com.ixnodor.transform.design.ui.ConsoleCartridge;
import com.ixnodor.transform.design.utils.TestBench;
import com.ixnodor.transform.lang.SystemUtil;
import com.ixnodor.transform.runtime.AbstractOutputFormat;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DeviceInfo;
import com.ixnodor.transform.runtime.ExceptionHandler.CascadingExceptionHandler;
import com.ixnodor.transform.runtime.ExceptionObject;
import com.ixnodor.transform.runtime.ExternalMessageValidationRules;
import com.ixnodor.transform.runtime.ExternalObject;
import com.ixnodor.transform.runtime.FileInputSource;
import com.ixnodor.transform.runtime.InputParser;
import com.ixnodor.transform.runtime.MessageXMLSupport;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.SimpleOutputWriter;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformContextImpl;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.io.ByteArrayOutputStreamDevice;
import com.ixnodor.transform.util.ArrayUtils;
import com.ixnodor.transform.util.ExecUtil;
import com.ixnodor.transform.util.HomeUtils;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.io.FileUtil;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;
import com.volante.jar.JavacExecutableCommand;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Relies on the inherited log-free helpers of ConsoleCartridge: cartridgeDesigner, application,
 * getComposer and createSerializationContext supply the design-time services used below.
 */
public class TestCart extends ConsoleCartridge {
    /**
     * Middle part of generated test file names: format MT543 and test 3 give "MT543Test-3.dat".
     */
    public static final String genDatFile = "Test";
    public static final String genClass = "FormatParser";
    
    /**
     * Set by createParserWriterUsingCG or createParserWriterGeneric and used by writeOutputFiles
     * for every test file.
     */
    InputParser                parser;
    SimpleOutputWriter         writer;
    /**
     * Package-qualified names of the generated header, data and trailer classes, recorded by
     * createParserWriterUsingCG from the design space.
     */
    String                     headerClassName;
    String                     dataClassName;
    String                     trailerClassName;
    /**
     * When null, writeOutputFiles skips all validation calls.
     */
    private ExternalMessageValidationRules validator;
    MessageFormat messageFormat;
    
    /**
     * Option flags set by parseOption: diff is turned off by -nodiff, and del by -nodel; del also
     * controls whether generated sources and per-test output files are removed.
     */
    private boolean            useGeneric         = false;
    private boolean            validation         = false;
    private boolean            ignoreNVR          = false;
    private boolean            diff               = true;
    private boolean            del                = true;
    private boolean            html               = false;
    
    /**
     * generateError is handed to the data generator. seed defaults to the start time in main and
     * is replaced by -seed. recurse controls directory scanning of test cases.
     */
    boolean                    generateError      = false;
    long                       seed;
    boolean                    recurse            = true;

    /**
     * failed counts failing test files, at most one increment per file in writeOutputFiles. fatal
     * counts files that hit an unexpected exception. Only failed is reset at the start of
     * runTests.
     */
    int                        failed             = 0;
    int                        fatal              = 0;
    String                     lineSeparator      = IOUtil.LINE_SEPARATOR;
    /**
     * Chooses the input or output SWIFT header and trailer; -input and -output both write it, so
     * the last one on the command line wins.
     */
    static boolean             input              = false;
    private boolean propertyFile = false;
    private boolean debug;
    private String version;
    private String standard;
	/**
	 * Set by -checkXML, matched case-insensitively, to force the XML round trip in
	 * writeOutputFiles.
	 */
	boolean checkIntermediate;
	/**
	 * Name/value pairs from -option name=value or -name=value arguments, passed to
	 * FormatLoader.loadFormat.
	 */
	Map options = new HashMap();

    
    /**
     * Prints the command syntax; main calls it when no arguments are given.
     */
    static void showOptions() {
        System.out.println("Syntax :");
        System.out.println("  testswift {format | cartridge} [#testcases | testcasefile] \n" +
                           "            [-input | -output] [-nodiff] [-validate] [-version versionName]\n" +
                           "            [-seed random seed]"
        );
        System.out.println();
        System.out.println("where ");
        System.out.println("   format       -  can be one of the known formats available under config directory");
        System.out.println("   cartridge    -  should be of form cartridgeFileName!formatName");
        System.out.println("   #testcases   -  Number of test cases to be generated and used, default is 100");
        System.out.println("   testcasefile -  Test case file or a directory containing testcases");
        System.out.println("   [-input | -output] -  Swift header type to be used (default is Output)");
        System.out.println("   [-validate] -  Apply validations specified for the format/cartridge");
        System.out.println("   [-seed] -  A seed for random test generator; specify same number for repeatable tests");
        System.out.println("   [-version versionName] -  Version of the message. Useful if multiple messages are available in the catalog");
        System.out.println("   [-standard SWIFT] -  Plugin to which the message belongs");
        System.out.println();
        System.out.println("Examples :");
        System.out.println("  testswift MT543 100  -nodiff ");
        System.out.println("  testswift MT543 -version \"SRG 2008\" -standard SWIFT");
        System.out.println("  testswift MT543 MT543Test.dat");
        System.out.println("  testswift MT543 MT543Test.dat -input");
        System.out.println("  testswift MyCar.car!MT543In /usr/swiftdata/MT543 -validate");
    }
    
    /**
     * Takes the index of an argument starting with "-" and returns the index of the next unread
     * argument; options that carry a value consume two slots. For args {"MT543","-version","SRG
     * 2008"} with i=1, version becomes "SRG 2008" and 3 is returned. Unknown options are logged
     * and skipped with i+1.
     */
    int parseOption(String[] args, int i) {
        String a = args[i];
        i++;
        if (a.equals("-version")) {
            // After the increment, i points at the value, so the value is missing when i has
            // reached args.length.
            if (args.length <= i) {
                throw new IllegalArgumentException(
                        "Missing version following -version option");
            }
            version = args[i++];
        }
        else if (a.equals("-standard")) {
            if (args.length <= i) {
                throw new IllegalArgumentException(
                        "Missing standard following -standard option");
            }
            standard = args[i++];
        }
		else if (a.equalsIgnoreCase("-checkXML")) {
			checkIntermediate = true;
		}
		else if (a.equals("-nodiff")) {
            diff = false;
        }
		else if (a.equals("-nodel")) {
			del = false;
		}
        else if (a.equals("-debug")) {
            debug = true;
        }
        else if (a.equals("-html")) {
            html = true;
        }
        else if (a.equals("-property")) {
            propertyFile = true;
        }
        else if (a.equals("-validate")) {
            validation = true;
        }
        else if (a.equals("-generic")) {
            useGeneric = true;
        }
        else if (a.equals("-ignorenvr")) {
            ignoreNVR = true;
        }
		else if (a.equals("-input")) {
			input = true;
		}
		else if (a.equals("-output")) {
			input = false;
		}
		else if (a.equals("-error")) {
            generateError = true;
        }
        else if (a.equals("-norecurse")) {
            recurse = false;
        }
        else if (a.equals("-seed")) {
            seed =  Long.parseLong(args[i]);
            i++;
        }
        else if (a.equals("-option") || isOption(a)) {
        	String name;
        	if (a.equals("-option")) {
        		name = args[i];
        		i++;
        	} else {
        		name = a.substring(1);
        	}
        	String[] parts = StringUtils.split(name, "=");
        	options.put(parts[0], parts[1]);
        }
        else {
        	log.error("Unrecognized Option - " + a);
        }
        return i;
    }
    
    /**
     * True only for arguments that start with "-" and contain '=': "-a=b" gives true, "a=b" and
     * "-nodiff" give false.
     */
    public static boolean isOption(String arg) {
        if (arg.startsWith("-")) {
            int pos = arg.indexOf('=');
            if (pos != -1) {
                return true;
            }
        }
        return false;    
    }

    /**
     * Returns -1 after printing usage when there are no arguments; otherwise it runs the whole
     * test and ends the process with System.exit(0). Positional arguments are read in order: the
     * first is the format, and the second is either a test count or a test case file.
     */
    public int main(String[] args) throws Exception {
        if (args.length < 1) {
            showOptions();
            return -1;
        }
		TestBench.initTestBench();
		
        String format = null;
        int tests = -1;
        // Set before the argument loop so that a -seed option parsed in the loop overrides the
        // time-based default.
        seed = System.currentTimeMillis();
        String testCaseFile = null;
        // Each branch advances i itself: parseOption returns the next index, and positional cases
        // add one.
        for (int i = 0; i < args.length;) {
            String a = args[i];
            if (a.startsWith("-")) {
                i = parseOption(args, i);
                continue;
            }
            if (format == null) {
                format = args[i];
                i++;
                continue;
            }
            // tests stays -1 until the second positional argument is seen. Integer.parseInt throws
            // NumberFormatException, a subclass of IllegalArgumentException, so a non-numeric
            // argument becomes the test case file and tests becomes 0 to mark file mode.
            if (tests == -1) {
                try {
                    tests = Integer.parseInt(args[i]);
                    i++;
                    continue;
                }
                catch (IllegalArgumentException iae) {
                	// Not a number, accept as file name
                	testCaseFile = args[i];
                    i++;
					tests = 0;
                	continue;
                }
            }
            // Accepts a file after an explicit count of 0: "MT543 0 cases.dat" sets tests to 0 and
            // then the file to cases.dat.
            if (tests == 0 && testCaseFile == null) {
                testCaseFile = args[i];
                i++;
                continue;
            }
            log.error("Unrecognized arg - " + args[i]);
            i++;
        }
        // No count and no file means 100 generated tests.
        if (tests == -1) tests = 100;
        System.out.print("Format = " + format + ", ");
        if (tests != 0) {
	        System.out.print("Test runs = " + tests + ", ");
	        System.out.println("Random seed = " + seed);
        }
        if (testCaseFile != null)
	        System.out.println("Test case = " + testCaseFile);

        // standard and version stay null unless -standard or -version were given.
        messageFormat = new FormatLoader(getComposer()).loadFormat(standard, format, version,
        		options, createSerializationContext());
        if(messageFormat==null){
            throw new TransformException ("Unable to load message '"+ format +"'");
        }
        if (html) createHTML(messageFormat, format);
        // Property-file mode writes the file and exits before any parser is generated or any test
        // runs.
        if (propertyFile) {
        	generatePropertyFile(messageFormat, format);
        	System.exit(0);
        }
        System.out.println("Generating parser ... ");
        // The header type is fixed only for SwiftMessageFormat instances whose standard is
        // "SWIFT", using the static input flag.
        if (messageFormat instanceof SwiftMessageFormat && messageFormat.getStandard().equals("SWIFT")) {
        	fixHeaderType((SwiftMessageFormat) messageFormat);
        }
        // The generic path builds runtime SWIFT parser and writer objects without code generation
        // or compilation.
        if (useGeneric) {
        	if (messageFormat instanceof SwiftMessageFormat)
        		createParserWriterGeneric((SwiftMessageFormat) messageFormat, validation, format);
        }
        else {
            createParserWriterUsingCG(messageFormat, validation, format);
        }
        
        runTests (testCaseFile, diff, tests, format, seed);
        deleteGeneratedFiles();
        System.exit(0);
        return 0;
    }
    
    /**
     * Removes every .java and .class file directly in the working directory when del is set;
     * subdirectories are not visited.
     */
    void deleteGeneratedFiles() {
        String workingDir = getWorkingDir();
        File[] files = new File(workingDir).listFiles();
        for (int i = 0; i < files.length; i++) {
            File f = files[i];
            if (del && (f.getName().endsWith(".java") || f.getName().endsWith(".class")))
                f.delete();
        }
    }

    /**
     * Serializes the fields format with the "xml" serializer into formatName.html in the current
     * directory.
     */
    void createHTML(MessageFormat messageFormat, String format) throws Exception {
        String formatName = FormatLoader.getFormatName(format);
        FieldsFormat fmt = messageFormat.getFieldsFormat();
        cartridgeDesigner.getDesignElementSerialManager().getDesignElementSerializer(fmt, "xml").
            write(fmt, formatName+".html", null);
    }
    
    /**
     * Runs in one of two modes. With a test case file or directory, each file is fed to
     * writeOutputFiles. Otherwise, the given number of files is generated and fed in, and each
     * generated file that passes is deleted. Prints totals and elapsed time at the end.
     */
    private void runTests (String testCaseFile, boolean diff, int tests, String format, long seed) throws Exception {
        long start = System.currentTimeMillis();
        TransformContextImpl context = new TransformContextImpl();
        failed = 0;
        if (testCaseFile != null) {
	        List filenames;
	        File file = new File(testCaseFile);
	        // writeOutputFiles writes name.xml and name.swift beside each test file. Removing
	        // those names keeps output from an earlier run from being treated as new test input.
	        if (file.isDirectory()) {
	        	filenames = IOUtil.getAllFiles(testCaseFile, recurse);
	            // Skip output files produced by earlier runs
	            for (Iterator iter = filenames.iterator(); iter.hasNext();) {
                    String fname = (String) iter.next();
                    if (fname.endsWith(".swift") || fname.endsWith(".xml"))
		                iter.remove();
	            }
	        }
	        else {
	        	filenames = new ArrayList();
	        	filenames.add(testCaseFile);
	        }
	        System.out.println("Executing test case(s)...");
	        for (int i = 0; i < filenames.size(); i++) {
	            String testfile = (String) filenames.get(i);
	            System.out.println(testfile);
	            writeOutputFiles(testfile, context, diff);
	        }
	        // Replaces the requested count with the number of files actually run, for the summary.
	        tests = filenames.size();
        }
        else {
		    DataGeneratorAddin dga = (DataGeneratorAddin)application.getAddin("Data Generator");
		    DataGenManager dgm = dga.getDataGenManager();
		    IDesignElement dataFormat = (IDesignElement) messageFormat;
		    DesignElementDataGen dg = dgm.getDataGenerator(dataFormat);

            // Without a generator the method returns before printing the summary.
            if (dg == null) {
                System.out.println("No data generator for " + dataFormat.getClass().getName());
                return;
            }
            
            System.out.println("Executing generated test cases... ");
            // The seed is set once before the loop, so the same seed reproduces the same sequence
            // of generated files.
            dg.setRandomSeed(seed);
		    for (int i = 1; i <= tests; i++) {
		        String testfile = format + genDatFile + "-" + i + ".dat";
                // Every twentieth test, starting with the first, asks for maximum-length data: i=1
                // and i=21 give (i-1)%20 == 0 and so true, while i=22 gives false.
                dg.setGenerationProperty("generateMaxLength", (i-1) % 20 == 0);
		        dg.setGenerateErrors(generateError);
                dg.generateData(dataFormat, testfile);
		        // Generated files are kept only when the test fails, so failing input stays
		        // available on disk.
		        if (writeOutputFiles(testfile, context, diff))
		            new File(testfile).delete();
		        // \r overwrites the progress line every 50 tests.
		        if (i % 50 == 0) System.out.print("\rCompleted " + i);            
		    }
        }

        System.out.println("\rCompleted " + tests);
	    System.out.println("Failed " + failed);
	    System.out.println("Fatal " + fatal);
	    if (fatal > 0)
	    	System.err.println("Fatal " + fatal );
	    long end = System.currentTimeMillis();
	    System.out.println("Elapsed = " + (end-start) + "ms");
    }

    static Log log = LogFactory.getLog("com.ixnodor.transform.design.codegen");
    /**
     * Shared XML support used only by the -checkXML round trip.
     */
    MessageXMLSupport messageXMLSupport = new MessageXMLSupport(null);
    /**
     * Returns true when the test file passes. It parses the file, runs the validator on header,
     * data and trailer, and can round-trip the object through XML. It then writes testfile.xml and
     * testfile.swift and, with diff on, compares testfile.swift against the input. For
     * "MT543Test-1.dat" the outputs are "MT543Test-1.dat.xml" and "MT543Test-1.dat.swift".
     */
    private boolean writeOutputFiles(String testfile, TransformContext context, boolean diff) throws Exception {
        String xmlFilename= testfile + ".xml";
		String outputFilename = testfile + ".swift";
		// One handler per test file collects the non-fatal exceptions reported by parse,
		// validation and write.
		CascadingExceptionHandler eh = new CascadingExceptionHandler();
		try {
            ExternalObject e = parser.parse(new FileInputSource(testfile), eh, context);
            if (e != null) {
                if (validator != null) {
                    validator.validateHeader(e.getHeader(), e, eh, context);
                    validator.validateData(e.getHeader(), e.getData(), e, eh, context);
                    validator.validateTrailer(e.getTrailer(), e, eh, context);
                }
                // Writes the parsed object to raw XML and builds a fresh empty object through the
                // parser's public createExternalObject method. It then parses the XML back into
                // that object and validates again, so the files written below come from the
                // round-tripped object.
                if (checkIntermediate) {
					RawMessage raw = messageXMLSupport.write(e, eh, context);
					e = (ExternalObject) parser.getClass().getMethod("createExternalObject").invoke(parser);
					messageXMLSupport.parse(e, eh, raw, context);
					if (validator != null) {
						validator.validateHeader(e.getHeader(), e, eh, context);
						validator.validateData(e.getHeader(), e.getData(), e, eh, context);
						validator.validateTrailer(e.getTrailer(), e, eh, context);
					}
				}
                writeXML(e, xmlFilename);
                writeOutput(e, eh, outputFilename, context);
            }
            // dumpExceptions returns true whenever the handler holds exceptions, so any collected
            // exception fails the test here and skips the diff and cleanup.
            if (eh.hasExceptions()) {
                failed++;
                if (dumpExceptions(eh, testfile)) return false;
            }
        }
		catch (TransformException te) {
			dumpExceptions(eh, testfile);
			log.error("[Transformation Error]" + testfile + ":" + lineSeparator + te.toXMLString(false, false));
            log.debug("Stacktrace :", te);
			failed++;
			return false;
		}
        catch (Exception e) {
            log.error("[Fatal Error]" + testfile + ":" + e.getMessage());
            log.error("Stacktrace :", e);
            failed++;
            fatal++;
    		System.err.println("[Fatal Error]" + testfile + ":" + e.getMessage());
    		return false;
        } 
        // Compares the original input with the written output, ignoring the first line and
        // differences in zeros (see checkDiff).
        if (diff) {
            try {
                checkDiff(testfile, outputFilename);
            }
             catch (Exception e) {
                log.error("[Diff Error]" + testfile + ":" + e.getMessage());
                failed++;
                return false;
            }
        }

        // Reached only on success, so the output files of failing tests stay on disk.
        if (del) {
            new File(xmlFilename).delete();
            new File(outputFilename).delete();
        }

        return true;
    }
    
    /**
     * Logs each collected exception as XML and logs stack traces at debug level only for
     * TransformException entries. Returns whether any exceptions were collected.
     */
    boolean dumpExceptions(CascadingExceptionHandler eh, String testfile) {
        if (eh.hasExceptions()) {
            List exceptions = eh.getExceptions();
            for (int x = 0; x < exceptions.size(); x++) {
                ExceptionObject ex = (ExceptionObject) exceptions.get(x);
                log.error("[Transformation Error]" + testfile + ":" + lineSeparator + ex.toXMLString());
                if (ex instanceof TransformException) {
	                TransformException te = (TransformException) ex;
	                log.debug("Stacktrace :", te);
                }
            }
            return true;
        }
        return false;
    }
    
    /**
     * The writer returns either a byte[], written as is, or another object rendered through an
     * in-memory device. output.device is set to "local" first because createDeviceInfo throws when
     * that property is missing. The file stream is closed in finally even when writing fails.
     */
    void writeOutput(ExternalObject e, CascadingExceptionHandler eh, String outputFilename, TransformContext context) throws IOException, TransformException {
        OutputStream os = new FileOutputStream(outputFilename);
        try {
            Object o = writer.write(e, eh, context);
            context.setProperty(
                    "output.device",
                    "local");
            byte[] bytes;
            if (o instanceof byte[]) {
                bytes = (byte[]) o;
            }
            else {
                ByteArrayOutputStreamDevice baos =
                    new ByteArrayOutputStreamDevice(createDeviceInfo(context));
                AbstractOutputFormat.writeToDevice(o, baos);
                baos.close();
                bytes = baos.getAsBytes();
            }
            os.write(bytes);
        }
        finally {
            os.close();
        }
    }
    
    /**
     * Builds device information from context properties. Only output.device is required (error
     * SRT252 otherwise); output.format and input.source may be null, and the input name is always
     * null.
     */
    protected DeviceInfo createDeviceInfo(TransformContext context)
        throws TransformException {
        String deviceName =
            (String) context.getProperty(
                "output.device");
        String formatName =
            (String) context.getProperty(
                "output.format");
        String sourceName =
            (String) context.getProperty(
                "input.source");
        String inputName = null;
        if (deviceName == null) {
            throw TransformException.createFormatted(
                "SRT252",
                "output.device");
        }
        return new DeviceInfo(deviceName, sourceName, formatName, inputName);
    }
    
    /**
     * Writes only the data part of the object, not the header or trailer, as one XML text line.
     */
    void writeXML (ExternalObject e, String xmlFilename) throws IOException {
        OutputStream os = new FileOutputStream(xmlFilename);
        try {
            PrintStream ps = new PrintStream(os);
            ps.println(e.getData().toXMLString());
        }
        finally {
            os.close();
        }
    }
    
    /**
     * Computed once and shared by all instances: <designer home>/tools/swift/work, created if
     * missing. Generated sources, compiled classes and the javac working directory all use it.
     */
    static String workingDir;
    static String getWorkingDir() {
        if (workingDir == null) {
            String rootPath = HomeUtils.getHome("designer");
            workingDir = new File(rootPath, "/tools/swift/work").getAbsolutePath();
            FileUtil.mkdirs(new File(workingDir));
        }
        return workingDir;
    }
    
    /**
     * Generates the data, parser, writer and, with validation on, validation classes into the
     * working directory. It then compiles them with javac and loads them through a class loader
     * built from the runtime libraries plus the working directory. Each generated class is
     * instantiated through its constructor that takes an AbstractServiceElement, passing null.
     */
    void createParserWriterUsingCG(MessageFormat messageFormat, boolean validation, String format) throws Exception {
        String formatName = FormatLoader.getFormatName(format);
        DesignSpace ds = getDesignSpace();
        String ruleName = ds.toFieldName(formatName);
        ds.setProperty("RULENAME", ruleName);
        ds.setProperty("BUSINESSTRANSACTION", "");
        Properties properties = new Properties();
        properties.put("JARNAME", "");
        // Packaging is prepared under the rule name before any code generation, so the generated
        // files are registered with the packager context read later.
        ds.getPackagerContext().createPackagingCommand(ruleName, properties);
        FieldsFormat fmt = messageFormat.getFieldsFormat();
        CGManager cgManager = ds.getCGManager();
        ExternalMessageCG emCG = null;
        // Input and output formats find their code generator through the format factory for their
        // class; other formats use the external message factory of their standard's plugin, and
        // only that branch checks for a missing generator.
        if(messageFormat instanceof InputFormat || messageFormat instanceof OutputFormat) {
        	emCG = (ExternalMessageCG)cgManager.getDesignElementCG(createSerializationContext().getCartridgeDesigner().getExternalMessage(
        			cartridgeDesigner.getFormatFactoryForClass(messageFormat.getClass().getName()).getName()).newExternalMessage());
        } else {
        	System.out.println(messageFormat.getStandard());
        	emCG = (ExternalMessageCG)cgManager.getDesignElementCG(cartridgeDesigner.getFormatPlugin(messageFormat.getStandard()).getExternalMessageFactory().newExternalMessage());
        	if (emCG == null) {
        		throw new Exception(
        				"Code generator not available for "
        				+ ((IDesignElement) messageFormat).getName() + ":"
        				+ messageFormat.getStandard());
        	}
        }
        //Let the ExternalMessageCG tell us what runtime library is necessary
        String[] runtimeLibraries = emCG.getRuntimeLibraries((IDesignElement)messageFormat);
        FieldsFormatCG fmtCG = emCG.createFieldsFormatCG();
        List lst = new ArrayList();
        // Data types are prepared before code is generated for the fields format.
        fmtCG.prepareDataTypes(fmt, ds);
        fmtCG.generateCode(fmt, ds);
        
        // -ignorenvr drops all data validation rules first. The rules are then checked, with
        // messages printed to standard out and error, before the validation classes are generated.
        if (validation) {
            FieldsValidationRules rules = messageFormat.getValidationRules();
            if (ignoreNVR) rules.getDataValidationRules().removeAllRules();
            rules.validate(new ValidationMessageListenerImpl(rules, SystemUtil.out, SystemUtil.err));
            emCG.createValidationCG().generateCode(rules, ds);
        }
        // A null name means no validation class exists, and the validator is then not created
        // further down.
        String validatorClass = ds.getClassName("ValidationRules");
        emCG.createParserCG().generateCode(fmt, ds);
        
        emCG.createWriterCG(null).generateCode(fmt, ds);
        
        System.out.println("Compiling generated file...");
        String parserClass = ds.getClassName("InputParser");
        String writerClass = ds.getClassName("OutputWriter");
        headerClassName = ds.getPackageQualifiedClassName(fmt.getHeaderFormat());
        dataClassName = ds.getPackageQualifiedClassName(fmt.getDataFormat());
        trailerClassName = ds.getPackageQualifiedClassName(fmt.getTrailerFormat());
        
        // The generated Java source paths are kept under the "java" key. They are compiled with a
        // classpath of the working directory followed by the runtime libraries.
        List files = (List) ds.getPackagerContext().getGeneratedFiles().get("java");
        List argsList = new ArrayList();
        String[] libs = getClassPath(runtimeLibraries);
        
        argsList.add("-classpath");
        argsList.add(getWorkingDir() + File.pathSeparator 
        		+ prepareClassPathString(libs));
        for (int x = 0 ; x < files.size(); x++) argsList.add ( (String) files.get(x) );
        
        String args[] = (String[])argsList.toArray(new String[argsList.size()]);
        
        JavacExecutableCommand javaCmd = new JavacExecutableCommand();
        javaCmd.setShowInformativeMessage(true);
        javaCmd.setInitialDir(getWorkingDir());
        javaCmd.addArgs(args);
        int status = javaCmd.execute(SystemUtil.out, SystemUtil.err);
        // A non-zero javac exit status aborts the run before any class is loaded.
        if (status != 0) throw new Exception("Compilation errors");
        
        // Sources are removed right after a successful compile; the .class files stay for loading
        // and are removed later by deleteGeneratedFiles.
        if (del) {
            for (int i = 0; i < files.size(); i++) {
                String filename = (String) files.get(i);
                File file = new File(filename);
                file.delete();
            }
        }

        System.out.println("Compilation completed");
        Class generatedClass;
        String dirName = getWorkingDir();
        // The working directory is appended so that the loader from runApplication finds the
        // freshly compiled classes next to the runtime libraries.
        libs = (String[])ArrayUtils.addArrayAndObject(libs, dirName);
        
        ClassLoader cl = getComposer().runApplication(libs);
        // Loaded without running static initializers; the constructor call below initializes the
        // class.
        generatedClass = Class.forName(parserClass, false, cl) ;
	    // The AbstractServiceElement class is resolved once and cached in a static field for later
	    // constructor lookups.
	    Class ase = abstractServiceElementClass;
	    if (ase == null) {
	    	try {
		        ase = Class.forName("com.ixnodor.transform.runtime.AbstractServiceElement");
	        }
	        catch (ClassNotFoundException e1) {
	            throw new NoClassDefFoundError(e1.getMessage());
	        }
	        abstractServiceElementClass = ase;
	    }
	    Class[] parserParameterTypes = {ase};
	    Constructor parserConstructor = generatedClass.getConstructor(parserParameterTypes);
	    Object[] parserArguments = new Object[1];
	    parser =  (InputParser) parserConstructor.newInstance(parserArguments);
        
        generatedClass = Class.forName(writerClass, false, cl) ;
	    ase = abstractServiceElementClass;
	    if (ase == null) {
	    	try {
		        ase = Class.forName("com.ixnodor.transform.runtime.AbstractServiceElement");
	        }
	        catch (ClassNotFoundException e1) {
	            throw new NoClassDefFoundError(e1.getMessage());
	        }
	        abstractServiceElementClass = ase;
	    }
	    Class[] writerParameterTypes = {ase};
	    Constructor writerConstructor = generatedClass.getConstructor(writerParameterTypes);
	    Object[] writerArguments = new Object[1];
        
        writer =  (SimpleOutputWriter) writerConstructor.newInstance(writerArguments);
        
        // When there is no validation class, the validator field is left as it was.
        if (validatorClass != null){
            generatedClass = Class.forName(validatorClass, false, cl);
    	    ase = abstractServiceElementClass;
    	    if (ase == null) {
    	    	try {
    		        ase = Class.forName("com.ixnodor.transform.runtime.AbstractServiceElement");
    	        }
    	        catch (ClassNotFoundException e1) {
    	            throw new NoClassDefFoundError(e1.getMessage());
    	        }
    	        abstractServiceElementClass = ase;
    	    }
    	    Class[] validatorParameterTypes = {ase};
    	    Constructor validatorConstructor = generatedClass.getConstructor(validatorParameterTypes);
    	    Object[] validatorArguments = new Object[1];
            validator =  (ExternalMessageValidationRules) validatorConstructor.newInstance(validatorArguments);
        }
    
    }
    
    /**
     * On Windows returns the canonical path of an executable in the designer home's bin directory;
     * elsewhere returns plain "javac" to be found on the path.
     */
    private static String getJavac() throws IOException {
        if (ExecUtil.isWindows()) {
            File jikes = new File(HomeUtils.getHome("designer"), "bin/jikes.exe");
            return jikes.getCanonicalPath();
        }
        else {
            return "javac";
        }
    }

    /**
     * Uses the "Java/EJB" code generator manager and roots the design space at the working
     * directory, which is why generated files land there.
     */
    private DesignSpace getDesignSpace() throws CGException {
        CGManager cgManager = cartridgeDesigner.getCGManager("Java/EJB");
        JavaDesignSpaceImpl ds = new JavaDesignSpaceImpl(cgManager, cartridgeDesigner);
        ds.init(getWorkingDir(), null, "a/b.car", new JavaCodeGenerationSettings(), null);
        return ds;
    }

	/**
	 * Default runtime jar names, resolved against <designer home>/lib/runtime by getClassPath.
	 * Being a static HashSet, additions from addRunTimeLibrary affect every later classpath,
	 * duplicates collapse, and iteration order is not fixed.
	 */
	private static final Set runTimelibraries = new HashSet(Arrays.asList(
	        new String[] { "transformrt.jar", "xercesImpl.jar", "xml-apis.jar", "j2ee.jar", "generalutils.jar"} ));

	// Lazily resolved AbstractServiceElement class, the constructor parameter of generated classes
	static Class abstractServiceElementClass;
	
	public static void addRunTimeLibrary(String lib) {
	    runTimelibraries.add(lib);
	}

    /**
     * Combines the default runtime jars with extra, which must not be null. Relative names are
     * placed under <designer home>/lib/runtime and absolute paths are kept unchanged. For example,
     * "transformrt.jar" becomes "<home>/lib/runtime/transformrt.jar".
     */
    public static String[] getClassPath(String[] extra) {
        List libraries = new ArrayList();
        StringBuffer buf = new StringBuffer();
        buf.append(StringUtils.replaceSystemPropertyInString("${java.home}/lib/rt.jar"));
        String home = HomeUtils.getHome("designer");
        String compilerFile = new File(new File(home, "lib"), "runtime").getPath();
        List tl = new ArrayList(runTimelibraries);
        tl.addAll(Arrays.asList(extra));
        for (Iterator iter = tl.iterator(); iter.hasNext(); ) {
            String lib = (String) iter.next();
                if (!(new File(lib)).isAbsolute()) {
                    lib = new File(compilerFile, lib).getPath();
                }
                libraries.add(lib);
            }
        return (String[]) libraries.toArray(new String[libraries.size()]);
    }

    /**
     * Joins the entries with the platform path separator: {"a.jar","b.jar"} gives "a.jar:b.jar" on
     * Unix and "a.jar;b.jar" on Windows, and an empty array gives "".
     */
    public static String prepareClassPathString(String[] files) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < files.length; i++) {
            String object = files[i];
            if (buf.length() > 0) {
                buf.append(File.pathSeparatorChar);
            }
            buf.append(object);
        }
        return buf.toString();
    }
    
    static void checkDiff(String filename1, String filename2) throws Exception {
        String msg = null;
        List s1 = new ArrayList ();
        List s2 = new ArrayList ();
        FileReader fiFile = new FileReader(filename1);
        FileReader foFile = new FileReader(filename2);
        try {
	        BufferedReader fi = new BufferedReader(fiFile);
	        BufferedReader fo = new BufferedReader(foFile);
	        for (int x = 1; ; x++) {
	            String l1 = fi.readLine();
	            String l2 = fo.readLine();
	
	            if (x == 1) {
	                // Head line is always dynamic
	            }
	            else {
	                if (l1 == null && l2 == null) break;
	                
	                if (l1 == null) {
	                    throw new Exception ("Premature EOF in file " + filename1);
	                }
	                if (l2 == null) {
	                    throw new Exception ("Premature EOF in file " + filename2);
	                }
	                if (!l1.equals(l2)) {
	                    if (!linientDiff(l1, l2)) {
	                        s1.add(l1);
	                        s2.add(l2);
	                        if (msg == null) 
	                            msg = "Difference at line " + x;
	                    }
	                }
	            }
	        }
        }
        finally {
            fiFile.close();
            foFile.close();
        }
        
        if (msg != null) {
            if (s1.size() == s2.size()) {
	            // Each leftover line of the first file is paired with the first matching leftover
	            // line of the second and both are removed, so lines that only changed position are
	            // accepted.
	            for (Iterator i1 = s1.iterator(); i1.hasNext();) {
	                String a = (String) i1.next();
	                for (Iterator i2 = s2.iterator(); i2.hasNext(); ) {
	                    String b = (String) i2.next();
	                    if (a.equals(b) || linientDiff(a, b)) {
	                        i2.remove();
	                        i1.remove();
	                        break;
	                    }
	                }
	            }
	        }
            if (s1.size() > 0) {
                throw new Exception(msg);
            }
        }
    }
    
    /**
     * Treats lines as equal when they match after every '0' is removed: "1,50" and "1,5" both
     * become "1,5" and compare equal.
     */
    private static boolean linientDiff(String a, String b) {
        return StringUtils.replace(a, "0", "").equals(StringUtils.replace(b, "0", ""));
    }
    
    /**
     * Switches the fields format to the input or output SWIFT header and trailer, following the
     * static input flag, and then rebuilds them with initializeHeaderTrailer(true).
     */
    private void fixHeaderType(SwiftMessageFormat swiftMessageFormat) throws SerialException {
        SwiftFieldsFormat format = (SwiftFieldsFormat) swiftMessageFormat.getFieldsFormat();
        format.setHeaderAndTrailerType(input ? SwiftHeaderTrailerType.SWIFT_INPUT_HEADER : SwiftHeaderTrailerType.SWIFT_OUTPUT_HEADER);
        format.initializeHeaderTrailer(true);
    }
    
    /**
     * Uses the runtime SwiftHeaderTrailerType, which is separate from the design-time type used by
     * fixHeaderType. User messages get the generic user parser and writer, and all other message
     * types get the system message variants. The validator is an anonymous rules object whose
     * three hooks do nothing.
     */
    void createParserWriterGeneric(SwiftMessageFormat format, boolean validation, String formatName) throws Exception {
        SwiftFieldsFormat fmt = (SwiftFieldsFormat) format.getFieldsFormat();
        com.ixnodor.transform.runtime.swift.SwiftHeaderTrailerType type;
		type = input ? com.ixnodor.transform.runtime.swift.SwiftHeaderTrailerType.SWIFT_INPUT_HEADER : com.ixnodor.transform.runtime.swift.SwiftHeaderTrailerType.SWIFT_OUTPUT_HEADER;
		if (fmt.getSwiftMessageType() == SwiftMessageType.User) {
            parser = new GenericSwiftParser(null, fmt, type);
            writer = new GenericSwiftWriter (fmt, type);
        }
        else {
            parser = new GenericSwiftSystemMessageParser(null, fmt, type);
            writer = new GenericSwiftSystemMessageWriter (fmt, type);
        }
        validator = new ExternalMessageValidationRules(null) {
            
            protected void validateData0(DataObject d, DataObject o,
                    ExternalObject e) throws TransformException {
            }
            
            protected void validateHeader0(DataObject d, ExternalObject e)
                    throws TransformException {
            }
            
            protected void validateTrailer0(DataObject d, ExternalObject e)
                    throws TransformException {
            }
        };
    }
    
    /**
     * Saves formatName.properties in the current directory. An IOException is printed and not
     * rethrown, and main exits afterwards either way.
     */
    private void generatePropertyFile(MessageFormat format, String formatName) {
        SwiftDescPropertyGenerator propertyGenerator = new SwiftDescPropertyGenerator(format, formatName);
        String fileName = formatName + ".properties";
        try {
            propertyGenerator.save(fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
}
