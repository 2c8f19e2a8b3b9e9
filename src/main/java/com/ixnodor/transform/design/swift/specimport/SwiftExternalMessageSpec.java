/*
 * Fills a SwiftMessageFormat from the HTML spec pages of one MT message. read first takes the
 * category, names and version from the title in the main page and stops with false if there is no
 * title. It then sets the description from the scope page. Last, it sets the fields format to the
 * SWIFT output header type, initialises its header and trailer and reads the field definitions
 * page into it. The companion page names come from SpecHelper's file-name helpers, and srgVersion
 * and importValidations are settings held on the instance and applied during read.
 */
package com.ixnodor.transform.design.swift.specimport;

import com.ixnodor.transform.design.swift.SwiftExternalMessage;
import com.ixnodor.transform.design.swift.SwiftFieldsFormat;
import com.ixnodor.transform.design.swift.SwiftHeaderTrailerType;
import com.ixnodor.transform.design.swift.SwiftMessageFormat;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class SwiftExternalMessageSpec {
    private String htmlFile;
    protected static Log log = LogFactory.getLog(SwiftExternalMessageSpec.class);
    /**
     * Written into every message as its standard version; change it with setSrgVersion before
     * read.
     */
    String srgVersion = "SRG 2008";
    /**
     * Passed on to the field definitions reader before it runs.
     */
    private boolean importValidations = true ;


    public SwiftExternalMessageSpec(String htmlFile) throws Exception {
        this.htmlFile = htmlFile;
    }

    public boolean isImportValidations() {
        return importValidations;
    }

    public void setImportValidations(boolean importValidations) {
        this.importValidations = importValidations;
    }

    public String getSrgVersion() {
        return srgVersion;
    }

    public void setSrgVersion(String srgVersion) {
        this.srgVersion = srgVersion;
    }

    /**
     * Returns false only when the title is missing, and then leaves scope and fields untouched;
     * other problems surface as exceptions.
     */
    public boolean read(SwiftMessageFormat externalMessage) throws Exception
    {
        log.info("--------------------------------------------------------");
        log.info("Processing " + htmlFile);

        if (!readTitle(externalMessage))
            return false;

        readScope(externalMessage);

        String defsFileName = SpecHelper.getFieldDefsFileName(htmlFile);

        SwiftFieldsFormatSpec swiftFieldsFormatSpec
            = new SwiftFieldsFormatSpec(defsFileName);

        swiftFieldsFormatSpec.setImportValidations(importValidations);

        SwiftFieldsFormat fieldsFormat =
            (SwiftFieldsFormat) externalMessage.getFieldsFormat();
        // The header and trailer type is set before initializeHeaderTrailer(true), so
        // initialisation runs with the SWIFT output header type; the field definitions are read
        // after both steps.
        fieldsFormat.setHeaderAndTrailerType(SwiftHeaderTrailerType.SWIFT_OUTPUT_HEADER);

        fieldsFormat.initializeHeaderTrailer(true);
        swiftFieldsFormatSpec.read(fieldsFormat);
        return true;
    }

    private boolean readTitle(SwiftMessageFormat  externalMessage) throws IOException, ParserConfigurationException, SAXException {
        Document document = SpecHelper.createDocument(htmlFile);
        Element element = document.getDocumentElement();
        Element bodyElm = SpecHelper.getSingleChildElement(element,"body");
        // The title must be an h1 with class exactly "mttitle" among the body's children or inside
        // insert markers.
        Element titleElm = SpecHelper.getSingleChildElementWithAttrib(bodyElm,"h1","class","mttitle");

        if (titleElm == null)
        {
            log.error("Missing title elm in " + htmlFile);
            return false;
        }

        String title = SpecHelper.getElementTextWithInner(titleElm,true);
        String rest = StringUtils.rightStr(title,"MT").trim() ;
        String formatName = SpecHelper.trim(StringUtils.leftStr(rest," "));
        String detailedName = SpecHelper.trim(StringUtils.rightStr(rest," "));

        log.info("MT Format " + formatName);
        log.info("MT Name " + detailedName);

        // The first character of the format name selects the category: "103" starts with '1', so
        // index 1 gives "Customer Payments & Cheques".
        char c = formatName.charAt(0);
        int cat = c - '0';
        // Format names starting with 'n' get no category; the names are still set.
        if (c !='n')
        {
            String catName = (String) categories.get(cat);
            externalMessage.setStandardCategory(catName);
        }
        externalMessage.setStandardDetailedName(detailedName);
        externalMessage.setStandardName("MT"+formatName);
        externalMessage.setStandardVersion(srgVersion);
        if (externalMessage instanceof SwiftExternalMessage) {
            SwiftExternalMessage ex = (SwiftExternalMessage) externalMessage;
            ex.setName("MT"+formatName);
        }
        return true;
    }

    
    /**
     * Indexed by the first digit of the MT number; index 0 is an empty entry so digits 1 to 9 line
     * up with their positions.
     */
    static List categories = Arrays.asList("","Customer Payments & Cheques",
                 "Financial Institution Transfers",
                 "Treasury Markets Foreign Exchange,Money Markets &Derivatives",
                 "Collections & Cash Letters",
                 "Securities Markets",
                 "Treasury Markets Precious Metals",
                 "Documentary Credits & Guarantees",
                 "Travellers Cheques",
                 "Cash Management & Customer Status");
    
    /**
     * Reads the page from getScopeFileName and joins the text of all nodes after its first h2 into
     * the description.
     */
    private void readScope(SwiftMessageFormat externalMessage) throws IOException, ParserConfigurationException, SAXException
    {
        String scopeFileName = SpecHelper.getScopeFileName(htmlFile);

        Document document = SpecHelper.createDocument(scopeFileName);
        Element element = document.getDocumentElement();
        Element bodyElm = SpecHelper.getSingleChildElement(element,"body");
        Element titleElm = SpecHelper.getSingleChildElement(bodyElm,"h2");
        SpecHelper.getElementTextWithInner(titleElm,true);


        // Starts after the h2, so the heading text is not part of the scope; a page without an h2
        // makes titleElm null and this call throws NullPointerException.
        String scope = SpecHelper.getElementTextWithInner(bodyElm,titleElm.getNextSibling(),true);
        externalMessage.setDescription(scope.trim());
    }
    }
