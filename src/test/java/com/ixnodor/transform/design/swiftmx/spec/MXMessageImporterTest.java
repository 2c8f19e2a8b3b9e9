/*
 * Builds a minimal set of documentation pages in a temporary folder and has MXMessageImporter walk
 * them from index.htm down to one message's structure page. Everything the importer prints to
 * System.out is captured. The helpers write each page inside a mainbody div: link paragraphs,
 * nodes of the structure tree, and per-element pages with a name, a definition and an optional
 * type link. The printed tree must show each element's tag and definition, indented by nesting
 * depth, with the codes of a coded type after an arrow.
 */
package com.ixnodor.transform.design.swiftmx.spec;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.xpath.XPathFactory;

import org.junit.Test;

/**
 * An MX message's documentation pages are followed from the index to the message structure, and
 * each element of the structure is read from its own page, with the codes of its type.
 */
public class MXMessageImporterTest {

    private static void page(File dir, String name, String body) throws Exception {
        String html = "<?xml version=\"1.0\"?><html><body><div class=\"mainbody\">" + body + "</div></body></html>";
        Files.write(new File(dir, name).toPath(), html.getBytes(StandardCharsets.UTF_8));
    }

    private static String link(String href, String text) {
        return "<p><a href=\"" + href + "\">" + text + "</a></p>";
    }

    /**
     * A null children argument makes a leaf, an expandable div. Otherwise it makes a container div
     * whose anchor is followed directly by the children markup. The anchor's href is the tag plus
     * .htm, which is the page element() writes for that tag.
     */
    private static String node(String tag, String children) {
        String anchor = "<span><span><a href=\"" + tag + ".htm\">" + tag + "</a></span></span>";
        return children == null ? "<div class=\"expandable\">" + anchor + "</div>"
                : "<div class=\"container\">" + anchor + "</div>" + children;
    }

    private static void element(File dir, String tag, String name, String definition, String type) throws Exception {
        String body = "<table class=\"namePane\"><tbody><tr><td><p><span>Message Element:</span> " + name
                + "</p></td></tr></tbody></table>"
                + "<table><thead><tr><th><p><span>Definition</span></p></th></tr></thead><tbody><tr><td>" + definition
                + "</td></tr></tbody></table>";
        // The type link is written only when a type is given; in this test only SttlmMtd has one.
        if (type != null) {
            body += "<table class=\"typeSample\"><tbody><tr><td><p><span><a href=\"" + type + "\">type</a></span></p></td></tr></tbody></table>";
        }
        page(dir, tag + ".htm", body);
    }

    @Test
    public void readsTheStructureOfTheMessageFromItsDocumentation() throws Exception {
        File dir = Files.createTempDirectory("mxdocs").toFile();
        page(dir, "index.htm", link("implementor.htm", "Implementor"));
        page(dir, "implementor.htm", link("messages.htm", "List of Messages"));
        // The camt entry points at a page that is never written. Only the pacs link, whose href
        // carries a #top fragment, leads to the structure, so the requested identifier must select
        // it.
        page(dir, "messages.htm", link("camt.htm", "camt.001.001.01 Other")
                + link("pacs.htm#top", "pacs.009.001.01 FinancialInstitutionCreditTransfer"));
        page(dir, "pacs.htm", link("structure.htm", "Structure and Contents"));
        // Document contains GrpHdr, which contains the two leaves MsgId and SttlmMtd, giving three
        // levels of nesting.
        page(dir, "structure.htm", "<div><div>" + node("Document", "<div class=\"expandable\">"
                + node("GrpHdr", node("MsgId", null) + node("SttlmMtd", null)) + "</div>") + "</div></div>");
        element(dir, "Document", "Document", "The message.", null);
        element(dir, "GrpHdr", "Group Header", "Characteristics shared by all transactions.", null);
        element(dir, "MsgId", "Message Identification", "Point to point reference.", null);
        element(dir, "SttlmMtd", "Settlement Method", "Method used to settle.", "SettlementMethodCode.htm");
        // The type page lists one code row with code, name and definition in three cells. It is
        // expected back as one bracketed triple.
        page(dir, "SettlementMethodCode.htm", "<table><thead><tr><th><p><span title=\"A short character string replacing"
                + " a specific business value or text\">Code</span></p></th></tr></thead><tbody>"
                + "<tr><td>INDA</td><td>InstructedAgent</td><td>Settlement done by the agent instructed.</td></tr>"
                + "</tbody></table>");

        // The XPath service file of the Saxon jar on the class path is refused by this JDK's service
        // loader, so the JDK's own DOM XPath is named, as a start script would.
        System.setProperty("javax.xml.xpath.XPathFactory:" + XPathFactory.DEFAULT_OBJECT_MODEL_URI,
                "com.sun.org.apache.xpath.internal.jaxp.XPathFactoryImpl");
        // System.out is swapped for a buffer and restored in finally, so a failing import does not
        // leave the stream redirected.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            new MXMessageImporter().readIndex(dir.getPath(), "pacs.009.001.01");
        } finally {
            System.setOut(out);
        }
        String tree = printed.toString("UTF-8");
        assertTrue(tree, tree.indexOf("Document\t\tThe message.") != -1);
        // Each level adds two spaces of indent: GrpHdr under Document gets two, and MsgId under
        // GrpHdr gets four.
        assertTrue(tree, tree.indexOf("\n  GrpHdr\t\tCharacteristics shared by all transactions.") != -1);
        assertTrue(tree, tree.indexOf("\n    MsgId\t\tPoint to point reference.") != -1);
        assertTrue(tree, tree.indexOf("-->[[INDA, InstructedAgent, Settlement done by the agent instructed.]]") != -1);
    }
}
