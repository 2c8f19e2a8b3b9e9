/*
 * Turns JUnit-style XML test reports into HTML by running one of two XSL stylesheets loaded from
 * the xsl resource folder beside this class. The list form merges the files into a temporary
 * aggregate.xml with JUnitXMLReportAggregator, transforms it and deletes it. The format field, set
 * beforehand, picks the stylesheet.
 */
package com.ixnodor.transform.util.test.report;

import com.ixnodor.transform.util.IOUtil;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class JUnitHTMLReport {
    public static final String FRAMES = "frames";
    public static final String NOFRAMES = "noframes";

    private String format;

    /**
     * The factory is requested by this class name through this class's own loader rather than by
     * the default lookup.
     */
    public static final String XALAN_CLASSNAME = "com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl";

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String generate(String xmlReportFile, String outputFolder) {
        // Any format but NOFRAMES, null included, uses the frames stylesheet and writes
        // all-tests.html; NOFRAMES writes index.html.
        boolean frames = true;
        String xslname = "junit-frames.xsl";
        if (NOFRAMES.equals(format)) {
            xslname = "junit-noframes.xsl";
            frames = false;
        }
        InputStream xslResourceAsStream = getClass().getResourceAsStream("xsl/" + xslname);
        Source xmlInput = new StreamSource(new File(xmlReportFile));
        Source xsl = new StreamSource(xslResourceAsStream);
        File outputFile = new File(outputFolder, frames ? "all-tests.html" : "index.html");
        Result xmlOutput = new StreamResult(outputFile);
        try {
            Transformer transformer = TransformerFactory.newInstance(XALAN_CLASSNAME, getClass().getClassLoader())
                    .newTransformer(xsl);
            transformer.setParameter("output.dir", outputFolder);
            transformer.transform(xmlInput, xmlOutput);
            // The returned path is index.html in the output folder for both formats; a
            // TransformerException is printed and yields null.
            return new File(outputFolder, "index.html").getAbsolutePath();
        } catch (TransformerException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String generate(List<String> files, String outputFolder) throws Exception {
        JUnitXMLReportAggregator jUnitXMLReportAggregator = new JUnitXMLReportAggregator();
        File junitreport = new File(outputFolder);
        // mkdir makes only the last folder level, so the output folder's parent must already
        // exist.
        junitreport.mkdir();
        String aggregateFolder = junitreport.getAbsolutePath();
        String aggregateFile = new File(aggregateFolder, "aggregate.xml").getAbsolutePath();
        jUnitXMLReportAggregator.aggregate(files, aggregateFile);

        String mainHTMLFile = generate(aggregateFile, aggregateFolder);
        new File(aggregateFile).delete();

        return mainHTMLFile;
    }

    public static void main(String[] args) throws Exception {
        // The first argument is the folder of XML reports; the HTML goes to a junithtml folder
        // beside it.
        List files = IOUtil.getAllFiles(args[0], false, "xml");
        JUnitHTMLReport jUnitHTMLReport = new JUnitHTMLReport();
        jUnitHTMLReport.setFormat("frames");
        String junithtml = new File(new File(args[0]).getParent(), "junithtml").getAbsolutePath();
        jUnitHTMLReport.generate(files, junithtml);
    }

}
