/*
 * Decides whether a test case passed by comparing each actual output and the thrown exception with
 * the expected ones, then writes the overall status, a message and per-parameter statuses back
 * into the TestCaseResult. prepareStatus pairs the parameters and calls compare, which sorts each
 * pair into Success, Failed or Error from null checks and file existence. When both files exist,
 * compareFiles picks a binary, text or custom comparison from the test case's options, and the
 * custom one runs a named message flow through invokeComparisonFlow.
 */
package com.ixnodor.transform.runtime.test;

import com.ixnodor.transform.runtime.FileInputOutputMessage;
import com.ixnodor.transform.runtime.LookupContext;
import com.ixnodor.transform.runtime.LookupContextFactory;
import com.ixnodor.transform.runtime.MessageFlow;
import com.ixnodor.transform.runtime.TransformContextImpl;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.diff.DiffUtil;
import com.ixnodor.transform.util.test.CustomComparisonOption;
import com.ixnodor.transform.util.test.Parameter;
import com.ixnodor.transform.util.test.TestCaseResult;
import com.ixnodor.transform.util.test.TestComparisonOptions;
import com.ixnodor.transform.util.test.TestOutput;
import com.ixnodor.transform.util.test.TestPropertiesHelper;
import com.ixnodor.transform.util.test.TestResult;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;

public class TestResultPreparation {
    /**
     * The case being judged; prepareStatus reads its actual and expected outputs and writes
     * status, message and parameter results back into it.
     */
    TestCaseResult testCaseResult;


    TestResultPreparation(TestCaseResult testCaseResult) {
        this.testCaseResult = testCaseResult;
    }

    public void prepareStatus() {
        String message = "";
        TestResult.Status status = TestResult.Status.Success;
        // Without expected output nothing is compared: the whole case is an Error and no parameter
        // results are recorded.
        if (testCaseResult.getExpectedOutput() == null) {
            status = TestResult.Status.Error;
            message = "Expected output not available.";
        } else {
            Map<String, TestCaseResult.ParameterResult> parameterResults
                = testCaseResult.getParameterResults();
            // Cleared first so a repeated call does not keep parameter results from an earlier
            // evaluation.
            parameterResults.clear();
            TestOutput testOutput = testCaseResult.getTestOutput();
            TestOutput expectedOutput = testCaseResult.getExpectedOutput();
            List<Parameter> outputs = testOutput.getOutputs();
            List<Parameter> expectedOutputs = expectedOutput.getOutputs();
            // Outputs are paired with expected outputs by position. A missing expected entry
            // compares as null, and extra expected entries are ignored.
            for (int k = 0; k < outputs.size(); ++k) {
                Parameter outputParameter = outputs.get(k);
                Parameter expectedParameter = k < expectedOutputs.size()
                    ? expectedOutputs.get(k) : null;
                TestResult.Status paramStatus
                    = compare(outputParameter, expectedParameter);
                if (paramStatus != TestResult.Status.Success) {
                    // Error from compare means both parameters exist but only one side has a value
                    // or an existing file; outputNotExists picks the side to blame, for example a
                    // missing actual file gives "Missing actual output for 'a'."
                    if (paramStatus == TestResult.Status.Error) {
                        String output = outputParameter.getValue();
                        String missingOutput
                            = outputNotExists(output) ? "actual" : "expected";
                        message += "Missing " + missingOutput
                            + " output for '" + outputParameter.getName()
                            + "'.";
                    } else {
                        // Failed covers both differing file contents and an actual output with no
                        // expected entry at that position.
                        message += "Mismatch in output '"
                            + outputParameter.getName() + "'.";
                    }
                }
                testCaseResult.addParameterResult(outputParameter.getName(),
                                                  paramStatus);
                // Each parameter's status is folded into the overall one with union, so one bad
                // output affects the whole case.
                status = status.union(paramStatus);
            }
            Parameter exception = testOutput.getException();
            Parameter expectedOutputException = expectedOutput.getException();
            // Checked the same way as outputs, so a case where neither side has an exception
            // compares as Success.
            TestResult.Status errorStatus
                = compare(exception, expectedOutputException);
            if (errorStatus != TestResult.Status.Success) {
                if (errorStatus == TestResult.Status.Error) {
                    // Error can only come back when both exception parameters are non-null, so
                    // exception is safe to dereference here.
                    String output = exception.getValue();
                    String missingOutput = outputNotExists(output) ?
                        "actual" : "expected";
                    message += "Missing " + missingOutput + " output for "
                        + "exception";
                } else {
                    message += "Mismatch in exception";
                }
            }
            // An exception that exists only on the expected side records no parameter result, but
            // its status still joins the overall status below.
            if (exception != null) {
                testCaseResult.addParameterResult(exception.getName(),
                                                  errorStatus);
            }
            status = status.union(errorStatus);
        }
        testCaseResult.setStatus(status);
        testCaseResult.setMessage(message);
    }

    /**
     * An output counts as missing when its path is null or names no existing file.
     */
    private boolean outputNotExists(String output) {
        return output == null || !new File(output).exists();
    }

    /**
     * Rules in order: both parameters null gives Success, one null gives Failed, both values null
     * gives Success, one value null gives Error, then files: both exist are compared by content,
     * neither exists gives Success, only one exists gives Error.
     */
    private TestResult.Status compare(Parameter outputParameter,
                                      Parameter expectedParameter) {
        if (outputParameter == null && expectedParameter == null) {
            return TestResult.Status.Success;
        } else if (outputParameter == null || expectedParameter == null) {
            return TestResult.Status.Failed;
        } else {
            String output = outputParameter.getValue();
            String expected = expectedParameter.getValue();
            if (output == null && expected == null) {
                return TestResult.Status.Success;
            } else if (output == null || expected == null) {
                return TestResult.Status.Error;
            } else {
                try {
                    boolean outExists = new File(output).exists();
                    boolean expectedExists = new File(expected).exists();
                    // Example: actual out/a.xml and expected exp/a.xml both exist, so the result
                    // depends on compareFiles; if only exp/a.xml exists the result is Error.
                    if (outExists && expectedExists) {
                        boolean equals = compareFiles(output, expected);
                        return equals ? TestResult.Status.Success
                            : TestResult.Status.Failed;
                    } else if (!outExists && !expectedExists) {
                        return TestResult.Status.Success;
                    } else {
                        return TestResult.Status.Error;
                    }
                } catch (IOException e) {
                    return TestResult.Status.Error;
                }
            }
        }
    }

    private boolean compareFiles(String output, String expected)
        throws IOException {
        // Options come from the test case itself, so each case can choose its own comparison type.
        TestComparisonOptions testComparisonOptions
            = TestPropertiesHelper
            .getTestComparisonOptions(testCaseResult.getTestCase());
        TestComparisonOptions.ComparisonType comparisonType
            = testComparisonOptions.getComparisonType();
        if (comparisonType
            == TestComparisonOptions.ComparisonType.Binary) {
            byte[] outputBytes = IOUtil.readFile(output);
            byte[] expectedBytes = IOUtil.readFile(expected);
            return Arrays.equals(outputBytes, expectedBytes);
        } else if (comparisonType
            == TestComparisonOptions.ComparisonType.Text
            || comparisonType == null) {
            // A null comparison type falls back to the text comparison with the case's text
            // option.
            return DiffUtil.equalsFiles
                (output, expected,
                 testComparisonOptions.getTextComparisonOption());
        } else if (comparisonType
            == TestComparisonOptions.ComparisonType.Custom) {
            CustomComparisonOption customComparisonOption
                = testComparisonOptions.getCustomComparisonOption();
            String flowName = customComparisonOption.getFlowName();
            try {
                Boolean aBoolean
                    = invokeComparisonFlow(flowName, output, expected);
                // A null verdict from the flow means it gave no answer, so the files are diffed as
                // text instead.
                if (aBoolean != null) {
                    return aBoolean.booleanValue();
                }
                return DiffUtil.equalsFiles
                    (output, expected,
                     testComparisonOptions.getTextComparisonOption());
            } catch (TransformException e) {
                // Flow lookup or execution failures count as a mismatch rather than an Error
                // status.
                return false;
            } catch (NamingException e) {
                return false;
            }
        } else {
            // Any other comparison type never matches.
            return false;
        }
    }

    /**
     * Looks up the named flow, feeds it the actual file then the expected file as file messages in
     * that order, and reads its verdict from the first result; callers here always pass non-null
     * paths, while null ones would become null messages.
     */
    private Boolean invokeComparisonFlow(String flowName,
                                         String output, String expected)
        throws NamingException, IOException, TransformException {
        LookupContext lookupContext = LookupContextFactory.getLookupContext();
        MessageFlow messageFlow = lookupContext.lookupMessageFlow(flowName);
        FileInputOutputMessage outputMessage =
            output != null ? new FileInputOutputMessage(output) : null;
        FileInputOutputMessage expectedMessage =
            expected != null ? new FileInputOutputMessage(expected) : null;
        // Each comparison runs in a fresh transform context, so no state carries over between
        // comparisons.
        TransformContextImpl cxt = new TransformContextImpl();
        Object[] outs = messageFlow.run
            (new Object[]{ outputMessage, expectedMessage }, cxt);
        return (Boolean) outs[0];
    }
}
