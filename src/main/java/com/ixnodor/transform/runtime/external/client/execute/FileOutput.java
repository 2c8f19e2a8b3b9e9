/*
 * Writes each output and error of a test sample to its own file and records those files as
 * parameters of a TestOutput, one per sample. onSampleStart opens a sample and stores its input
 * path and test names. printOutput and the onError methods then write files through getOutputFile,
 * which builds the target path from the input file's place under the test root and from ${...}
 * macros in the folder and name patterns. onSampleEnd stores the sample and gives it an error
 * parameter if it has none. Calls for a sample belong between its onSampleStart and onSampleEnd,
 * because current is only set in that span.
 */
package com.ixnodor.transform.runtime.external.client.execute;

import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.DesignerType;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.TransformRuntimeException;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.test.Parameter;
import com.ixnodor.transform.util.test.TestOutput;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FileOutput extends CommandLineOutput {

    /**
     * Parameter name that marks error output: printOutput sends it to the error folder and pattern
     * and stores it as the sample's exception instead of a normal parameter.
     */
    public static final String ERROR_PARAM = "err";

    /**
     * Macro names usable as ${...} in folder and file name patterns; prepareFileNameProps fills
     * them in.
     */
    public static final String NAME_MACRO = "name";
    public static final String FILENAME_MACRO = "filename";
    public static final String MODULE_NAME_MACRO = "moduleName";

    public static final String TESTNAME_MACRO = "testname";
    public static final String TEST_MACRO = "test";
    public static final String TESTSUITENAME_MACRO = "testsuitename";
    public static final String TESTSUITE_MACRO = "testsuite";
    public static final String OUTPUT_NAME_MACRO = "outputName";
    public static final String EXECUTION_TYPE_MACRO = "executionType";

    /**
     * Root of the input files; each output keeps its input's path relative to this root, and
     * getOutputFile also uses it as the output root when outputRootFolder is null.
     */
    private String testRootFolder;
    private String outputRootFolder;
    /**
     * Folder and name patterns for normal and error outputs; both may hold macros, and the folder
     * is resolved against the output root.
     */
    private String outputFolder;
    private String errorFolder;
    private String outputFileNamePattern;
    private String errorFileNamePattern;


    String inputPath;

    /**
     * One TestOutput per finished sample, in the order onSampleEnd ran.
     */
    List<TestOutput> testOutputList = new ArrayList<TestOutput>();


    /**
     * Sample being filled; null outside the span from onSampleStart to onSampleEnd.
     */
    TestOutput current;

    private String testCaseName;
    private String testSuiteName;
    private String moduleName;


    public FileOutput(String testRootFolder, String outputRootFolder, String outputFolder, String errorFolder,
                      String outputFileNamePattern, String errorFileNamePattern) {
        super(System.out);
        this.testRootFolder = testRootFolder;
        this.outputRootFolder = outputRootFolder;
        this.outputFolder = outputFolder;
        this.errorFolder = errorFolder;
        this.outputFileNamePattern = outputFileNamePattern;
        this.errorFileNamePattern = errorFileNamePattern;
    }

    public List<TestOutput> getTestOutputList() {
        return testOutputList;
    }

    /**
     * Nothing is written between outputs, since each one goes to a separate file.
     */
    @Override
    public void printOutputSeparator() {

    }

    @Override
    public void onSampleStart(int sampleNumber, String path, String testCaseName, String testSuiteName, String moduleName) {
        this.inputPath = path;
        this.testCaseName = testCaseName;
        this.testSuiteName = testSuiteName;
        this.moduleName = moduleName;
        // A fresh TestOutput per sample keeps the parameters of different samples apart.
        current = new TestOutput();
        current.setPrimaryInput(inputPath);
    }


    @Override
    public void onSampleEnd() {
        // Adding before the error check works because the list holds the same object, so a later
        // setException still shows in it.
        testOutputList.add(current);
        Parameter exception = current.getException();
        // When no error was written during this sample, an error parameter is still recorded so
        // the sample names an error file path even without errors.
        if (exception == null) {
            createExceptionParameter(current);
        }
        current = null;
    }

    private void createExceptionParameter(TestOutput current) {
        try {
            String paramName = ERROR_PARAM;
            // Skipped when both the input path and the test case name are null.
            if (inputPath != null || testCaseName != null) {
                File outFile = getOutputFile(paramName, testCaseName, testSuiteName, moduleName,
                                             inputPath, false,
                                             this.testRootFolder, this.outputRootFolder,
                                             this.errorFolder, this.errorFileNamePattern);
                Parameter exceptionParam = new Parameter(outFile.getAbsolutePath(), "file");
                exceptionParam.setName(paramName);
                current.setException(exceptionParam);
                // Deletes any existing file at that path, so the recorded error file is absent
                // when no error occurred.
                outFile.delete();
            }
        } catch (IOException e) {
            log.error("Error creating exception parameter", e);
        }
    }

    @Override
    void printOutput(Object output, String paramName, DesignerType type, boolean defaultOutput) {
        if (output != null) {
            // Output is converted to a writable form first; null is left as is and leads to
            // deleting the file below.
            output = convertOutput(output, type, isDumpTrace(), true);
        }

        try {
            boolean error = paramName.equals(ERROR_PARAM);
            String folder = error ? errorFolder : outputFolder;
            String pattern = error ? errorFileNamePattern : outputFileNamePattern;
            File outFile = getOutputFile(paramName, testCaseName, testSuiteName, moduleName, inputPath, defaultOutput,
                                         this.testRootFolder, this.outputRootFolder, folder, pattern);
            // Parent folders are created even for null output, since the path is still recorded as
            // a parameter.
            File outputFileDir = outFile.getParentFile();
            if (!outputFileDir.exists()) {
                outputFileDir.mkdirs();
            }
            if (output != null) {
                PrintStream paramStream = null;
                try {
                    paramStream = new PrintStream(new FileOutputStream(outFile));
                    writeToStream(output, paramStream);
                } finally {
                    if (paramStream != null) {
                        paramStream.close();
                    }
                }
            } else {
                // No output: any file already at the path is removed so the recorded path holds
                // nothing for this sample.
                outFile.delete();
            }

            Parameter parameter = new Parameter(outFile.getAbsolutePath(), "file");
            parameter.setName(paramName);
            parameter.setDefaultOutput(defaultOutput);
            // Error output replaces the sample's exception parameter; every other output is
            // appended as a parameter.
            if (error) {
                current.setException(parameter);
            } else {
                current.addParameter(parameter);
            }
        } catch (IOException e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Prints the file resolved for a sample input, output folder and name pattern, with no output
     * root so the input root is used.
     */
    public static void main(String[] args) throws IOException {
        String pattern = "${name}-Ascii_-XX.xml";
        File outFile = getOutputFile("outputData", "mytest", "mytestsuite", "module1", "D:\\Projects\\MTMX2011_SRG2011\\samples\\Credit\\MT\\MT101_mxpain_001\\MT101 00001_20_Input_1.mt",
                                     false, "D:\\Projects\\MTMX2011_SRG2011\\samples", null,
                                     "output", pattern);
        System.out.println(outFile);
    }

    /**
     * Joins output root, resolved outputFolder, the input's folder relative to rootFolderInput,
     * and the resolved pattern. Example: input root /in, input /in/a/x.mt with base name x, folder
     * output, pattern ${name}-out.xml gives /in/output/a/x-out.xml when the relative path is a.
     */
    public static File getOutputFile(String paramName, String testCaseName, String testSuiteName, String moduleName, String inputPath,
                                     boolean defaultOutput, String rootFolderInput, String rootFolderOutput,
                                     String outputFolder, String pattern) throws IOException {
        if (rootFolderOutput == null) {
            rootFolderOutput = rootFolderInput;
        }
        // Without an input path the base name and extension stay empty, so the name macro falls
        // back to the test case name.
        String baseName = "";
        String ext = "";
        String relativePath = null;
        if (inputPath != null) {
            File file = new File(inputPath);
            String inputName = file.getName();

            relativePath = IOUtil.getRelativePath(rootFolderInput, file.getParent());

            baseName = IOUtil.getBaseName(inputName);
            ext = StringUtils.rightStr(IOUtil.getExtension(inputName), ".");
        }
        relativePath = fixRelativePathForOutput(relativePath);
        Map props = prepareFileNameProps(paramName, testCaseName, testSuiteName, moduleName, baseName, ext, defaultOutput);

        String synthOutputFolder = replacePropertyInString(outputFolder, props);
        // A relative folder is resolved against the output root.
        synthOutputFolder = IOUtil.getAbsolutePath(rootFolderOutput, synthOutputFolder);
        File destOutDir;

        if (relativePath != null) {
            destOutDir = IOUtil.canonicalize(new File(synthOutputFolder, relativePath));
        } else {
            destOutDir = new File(synthOutputFolder);
        }

        String synthName = replacePropertyInString(pattern, props);
        // A trailing dot, left when a pattern like ${name}.${ext} meets an empty extension, is
        // dropped: t1. becomes t1.
        if (synthName.endsWith(".")) {
            synthName = synthName.substring(0, synthName.length() - 1);
        }

        return new File(destOutDir, synthName);
    }

    // Strips leading "../" or "..\" segments so output stays below the output folder
    private static String fixRelativePathForOutput(String relativePath) {
        if (relativePath != null
            && relativePath.startsWith("..")
            && (relativePath.startsWith("..\\") ||
                relativePath.startsWith("../"))) {
            relativePath = relativePath.substring(3);
            return fixRelativePathForOutput(relativePath);
        }
        return relativePath;
    }

    /**
     * Turns the exception into text and writes it as the err output: a TransformException listing
     * more than one entry writes the whole list, a TransformRuntimeException writes its XML form,
     * anything else its toString.
     */
    @Override
    public void onError(Exception e) {
        String text;
        if (e instanceof TransformException) {
            TransformException transformException = (TransformException) e;
            DataObjectSection exceptions = transformException.getExceptions();
            if (exceptions.size() > 1) {
                text = exceptions.toString();
            } else {
                text = e.toString();
            }
        } else if (e instanceof TransformRuntimeException) {
            TransformRuntimeException runtimeException = (TransformRuntimeException) e;
            text = runtimeException.toXMLString(true, false);
        } else {
            text = e.toString();
        }
        printOutput(text, ERROR_PARAM, DesignerType.DESIGNER_STRING_TYPE, false);
    }

    /**
     * Writes the exception and its stack trace to the info stream.
     */
    private void printErrorToInfoStream(Exception e) {
        infoStream.println(e.toString());
        e.printStackTrace(infoStream);
    }

    @Override
    public void onError(String error) {
        // Null error text writes nothing, so no err file is created by this call.
        if (error != null) {
            printOutput(error, ERROR_PARAM, DesignerType.DESIGNER_STRING_TYPE, false);
        }
    }

    private static String replacePropertyInStringSimple(String pattern, Map props) {
        return StringUtils.replacePropertyInString(pattern, props);
    }

    /**
     * Only patterns containing ${ are evaluated; null and plain patterns come back unchanged. Any
     * failure of the JEXL evaluation, errors included, falls back to StringUtils replacement.
     */
    private static String replacePropertyInString(String pattern, Map props) {
        if (pattern != null && pattern.contains("${")) {
            try {
                return JExlExpressionResolver.replacePropertyInString(pattern, props);
            } catch (Throwable e) {
                return replacePropertyInStringSimple(pattern, props);
            }
        }
        return pattern;
    }

    /**
     * Keeps letters and digits and collapses each run of other characters to its first one:
     * a--b_.c becomes a-b_c.
     */
    private static String removeConsecutiveSpecialCharacters(String s) {
        StringBuffer toRet = new StringBuffer();
        boolean special = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (Character.isLetterOrDigit(c)) {
                toRet.append(c);
                special = false;
            } else {
                if (!special) {
                    toRet.append(c);
                }
                special = true;
            }
        }
        return toRet.toString();
    }

    private static Map prepareFileNameProps(String channelName, String testCaseName, String testSuiteName, String moduleName,
                                            String baseFileName, String ext, boolean defaultOutput) {
        // Case-insensitive keys, so ${Name} and ${NAME} resolve like ${name}.
        Map props = new TreeMap(String.CASE_INSENSITIVE_ORDER);
        // The input's base name, or the test case name when there is no input file.
        String name = StringUtils.isNotEmpty(baseFileName) ? baseFileName : testCaseName;

        props.put(NAME_MACRO, name);
        props.put(FILENAME_MACRO, baseFileName);
        props.put(MODULE_NAME_MACRO, moduleName);
        props.put(TESTNAME_MACRO, testCaseName);
        props.put(TEST_MACRO, testCaseName);
        props.put(TESTSUITENAME_MACRO, testSuiteName);
        props.put(TESTSUITE_MACRO, testSuiteName);
        props.put("ext", ext);
        props.put("channelName", channelName);
        // Empty for the default output, so ${name}${outputName}.xml gives x.xml for it and
        // xoutputData.xml for an output named outputData.
        props.put(OUTPUT_NAME_MACRO, (defaultOutput ? "" : channelName));
        return props;
    }

    @Override
    public void writeFullOutput(byte[] firstOutput) throws IOException {
        infoStream.write(firstOutput);
    }

    @Override
    public boolean supportsCapture() {
        return true;
    }
}
