/*
 * Checks XML Schema and DTD files by preparsing each one as a grammar with a single Xerces
 * preparser. All schemas go through first, then all DTDs, each list in the order it was added. One
 * Reporter is shared by validate and preparse: the parser sends warnings and errors to it, and
 * preparse adds the other fatal failures to the same error count. validate then reads that count
 * to decide the result.
 */
package com.ixnodor.transform.design.input.xml.util;

import org.apache.xerces.parsers.XMLGrammarPreparser;
import org.apache.xerces.xni.XNIException;
import org.apache.xerces.xni.grammars.XMLGrammarDescription;
import org.apache.xerces.xni.parser.XMLErrorHandler;
import org.apache.xerces.xni.parser.XMLInputSource;
import org.apache.xerces.xni.parser.XMLParseException;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Checks XML Schema and DTD documents before they are imported: each is parsed as a grammar, with
 * full schema checking, and every warning and error is written out with its place.
 */
public class SchemaValidator implements SAXFeaturesConstants {

    /**
     * The schemas and DTDs to check.
     */
    public static class SchemaOptions {
        /**
         * Raw list of file names in the order added; validate casts each entry to String, and the
         * getters hand out this live list itself.
         */
        private final List schemas = new ArrayList();
        private final List dtds = new ArrayList();

        public void addSchema(String fileName) {
            schemas.add(fileName);
        }

        public void addDTD(String fileName) {
            dtds.add(fileName);
        }

        public List getSchemas() {
            return schemas;
        }

        public List getDTDs() {
            return dtds;
        }
    }

    /**
     * @param out where the warnings and errors are written, one a line
     * @return true when no document has an error
     * @throws IOException when a document cannot be read
     */
    public boolean validate(SchemaOptions options, PrintWriter out) throws IOException {
        XMLGrammarPreparser preparser = new XMLGrammarPreparser();
        // Registering both grammar types on one preparser lets the same parser, features and error
        // handler serve schemas and DTDs alike.
        preparser.registerPreparser(XMLGrammarDescription.XML_SCHEMA, null);
        preparser.registerPreparser(XMLGrammarDescription.XML_DTD, null);
        preparser.setFeature(NAMESPACES_FEATURE_ID, true);
        preparser.setFeature(VALIDATION_FEATURE_ID, true);
        preparser.setFeature(SCHEMA_VALIDATION_FEATURE_ID, true);
        preparser.setFeature(SCHEMA_FULL_CHECKING_FEATURE_ID, true);
        // The reporter must be installed before the first preparse, or the messages of that file
        // would be neither printed nor counted.
        Reporter reporter = new Reporter(out);
        preparser.setErrorHandler(reporter);
        List schemas = options.getSchemas();
        // An IOException from any file leaves this loop and validate, so the files after it are
        // not checked and nothing is flushed.
        for (int i = 0; i < schemas.size(); i++) {
            preparse(preparser, reporter, XMLGrammarDescription.XML_SCHEMA, (String) schemas.get(i));
        }
        List dtds = options.getDTDs();
        for (int i = 0; i < dtds.size(); i++) {
            preparse(preparser, reporter, XMLGrammarDescription.XML_DTD, (String) dtds.get(i));
        }
        out.flush();
        // Warnings never touch the count, so a run with three warnings and no errors returns true.
        return reporter.errors == 0;
    }

    /**
     * A fatal error stops the parse of that document only; it has been reported already.
     */
    private static void preparse(XMLGrammarPreparser preparser, Reporter reporter, String type, String fileName)
            throws IOException {
        try {
            preparser.preparseGrammar(type, source(fileName));
        } catch (XNIException e) {
            // Any other XNIException never reached the reporter, so it is counted and printed here
            // with the file name instead of a position.
            if (!(e instanceof XMLParseException)) {
                reporter.errors++;
                reporter.out.println("Fatal: " + fileName + ": " + e.getMessage());
            }
        }
    }

    private static XMLInputSource source(String fileName) {
        // The path becomes an absolute file URI, so relative includes, imports and entity
        // references resolve against the file's own directory.
        String systemId = new File(fileName).toURI().toString();
        return new XMLInputSource(null, systemId, null);
    }

    /**
     * Prints each message and counts those that make the check fail; validate and preparse both
     * read its errors and out fields.
     */
    private static class Reporter implements XMLErrorHandler {
        private final PrintWriter out;
        /**
         * Raised by error and fatalError, and by preparse for failures that bypass the handler.
         */
        int errors;

        Reporter(PrintWriter out) {
            this.out = out;
        }

        public void warning(String domain, String key, XMLParseException e) throws XNIException {
            print("Warning", e);
        }

        public void error(String domain, String key, XMLParseException e) throws XNIException {
            errors++;
            print("Error", e);
        }

        public void fatalError(String domain, String key, XMLParseException e) throws XNIException {
            errors++;
            print("Fatal", e);
        }

        private void print(String kind, XMLParseException e) {
            // One line per message, for example "Error: file:/defs/order.xsd:12:5: " followed by
            // the parser's text.
            out.println(kind + ": " + e.getExpandedSystemId() + ":" + e.getLineNumber() + ":"
                    + e.getColumnNumber() + ": " + e.getMessage());
        }
    }
}
