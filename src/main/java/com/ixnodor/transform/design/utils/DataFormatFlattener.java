/*
 * Command-line tool that loads one message format, flattens its nested field structure into a
 * single normalized format and saves the result as XML. main parses the arguments with the
 * inherited parseOption, which fills the shared option fields. It then loads the format through
 * FormatLoader, sets up the SWIFT header and trailer on the fields when they apply, and hands the
 * fields, the flat target and both mapping rule sets to FormatFlattener. The flat format and the
 * input and output mapping rules are each written to their own .vmf file named after the format.
 */
package com.ixnodor.transform.design.utils;

import com.ixnodor.transform.design.DesignerProt;
import com.ixnodor.transform.design.FieldsFormat;
import com.ixnodor.transform.design.InputMappingRules;
import com.ixnodor.transform.design.MessageFormat;
import com.ixnodor.transform.design.MessageNormalizedFormat;
import com.ixnodor.transform.design.OutputMappingRules;
import com.ixnodor.transform.design.composer.FormatFlattener;
import com.ixnodor.transform.design.composer.FormatLoader;
import com.ixnodor.transform.design.serial.xml.InputMappingRulesXML;
import com.ixnodor.transform.design.serial.xml.NormalizedFormatXML;
import com.ixnodor.transform.design.serial.xml.OutputMappingRulesXML;
import com.ixnodor.transform.design.swift.SwiftFieldsFormat;
import com.ixnodor.transform.design.swift.SwiftHeaderTrailerType;
import com.ixnodor.transform.runtime.TransformException;

import java.io.OutputStream;

/**
  A utility class to take a composed format ( "nested" format ) and flatten it.
*/
public class DataFormatFlattener extends DataFormatChanger {

    /**
     * Prints usage only; main returns -1 after it when no arguments are given.
     */
    static void showOptions() {
        System.out.println("Syntax :"); // NOI18N
        System.out.println("  flatten format [-noheadertrailer] [-input|-output]");
        System.out.println("  flatten cartridge!format [-noheadertrailer]");
        System.out.println("Examples :");
        System.out.println(" flatten MT543 -input");
        System.out.println(" flatten MT543 -version \"SRG 2008\"");
        System.out.println(" flatten MyCar.car!MyFormat");
    }

    public int main(String[] args) throws Exception {
        if (args.length == 0) {
            showOptions();
            return -1;
        }

        int k = 0;
        String formatName = null;

        // Any argument starting with a dash goes to parseOption, which returns the index after the
        // flag and any value it consumed. Every other argument is taken as the format name, so the
        // last one wins. For "MT543 -version SRG -input", formatName is MT543, version is SRG and
        // input is true.
        while (k < args.length) {
            String arg = args[k];

            if (arg.startsWith("-")) {
                k = parseOption(args,k);
                continue;
            }
            formatName = args[k++];
        }

        TestBench.initTestBench();
        System.out.println(new StringBuffer("Format name ").append(formatName).toString());

        FormatLoader formatLoader = new FormatLoader(getComposer());


        // A '!' marks a cartridge-qualified name such as MyCar.car!MyFormat; for those names the
        // SWIFT header and trailer setup below is skipped.
        boolean useCartridgeFormatClass = formatName.indexOf('!')!=-1;

        MessageFormat format = formatLoader.loadFormat(
                    standard, formatName, version, options, createSerializationContext());

        if (format == null)
            throw new TransformException("Unable to load message '"+formatName+"'");

        FieldsFormat fields = format.getFieldsFormat();
        MessageNormalizedFormat flat = new MessageNormalizedFormat("Internal Format");
        InputMappingRules imr = new InputMappingRules("Input Mapping", fields, flat);
        OutputMappingRules omr = new OutputMappingRules("Output Mapping", fields, flat);
        
        // -input picks the SWIFT input header; anything else, including no flag, picks the output
        // header. The type is set before initializeHeaderTrailer is called, and both run before
        // map.
        if (fields instanceof SwiftFieldsFormat && !useCartridgeFormatClass) {
            ((SwiftFieldsFormat)fields).setHeaderAndTrailerType(
                    input 
                    ? SwiftHeaderTrailerType.SWIFT_INPUT_HEADER
                    : SwiftHeaderTrailerType.SWIFT_OUTPUT_HEADER);

            ((SwiftFieldsFormat)fields).initializeHeaderTrailer(true);
        }

        FormatFlattener flattener = new FormatFlattener( useSimpleNaming );
        flattener.setIncludeHeaderTrailer(includeHeaderTrailer);
        flattener.setCreateSectionsForHDT(createSectionsForHDT);
        flattener.map(fields, flat, imr, omr);

        NormalizedFormatXML flatXML = new NormalizedFormatXML();

        // Each of the three files is closed in a finally block, so a failed write still releases
        // it before the exception leaves main. For MT543 the names are MT543flat.vmf,
        // MT543flatInputMapping.vmf and MT543flatOutputMapping.vmf.
        OutputStream os = DesignerProt.createFileOutputStream(formatName+"flat.vmf");
        try {
            flatXML.write(flat, os , null);
        }
        finally {
            os.close();
        }

        os = DesignerProt.createFileOutputStream(formatName+"flatInputMapping"+".vmf");
        try {
            new InputMappingRulesXML().write(imr, os, null );
        }
        finally {
            os.close();
        }

        os = DesignerProt.createFileOutputStream(formatName+"flatOutputMapping"+".vmf");
        try {
            new OutputMappingRulesXML().write(omr, os, null);
        }
        finally {
            os.close();
        }

        System.out.println("Generated XML files for Flattened structures and mapping");

        return 0;
    }

}
