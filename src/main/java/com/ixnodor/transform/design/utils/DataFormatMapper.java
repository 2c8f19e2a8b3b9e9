/*
 * Command-line tool that loads one message format, maps its nested fields to a normalized format
 * with FormatMapper, and saves the normalized format and both mapping rule sets as XML. Options go
 * through the inherited parseOption into the shared fields, and the format comes from
 * FormatLoader. SWIFT formats addressed without a cartridge get their header and trailer type set
 * before mapping. Unlike the flattener, the test bench is initialized before the arguments are
 * parsed, and the naming option is not passed to the mapper.
 */
package com.ixnodor.transform.design.utils;

import com.ixnodor.transform.design.DesignerProt;
import com.ixnodor.transform.design.FieldsFormat;
import com.ixnodor.transform.design.InputMappingRules;
import com.ixnodor.transform.design.MessageFormat;
import com.ixnodor.transform.design.MessageNormalizedFormat;
import com.ixnodor.transform.design.OutputMappingRules;
import com.ixnodor.transform.design.composer.FormatLoader;
import com.ixnodor.transform.design.composer.FormatMapper;
import com.ixnodor.transform.design.serial.xml.InputMappingRulesXML;
import com.ixnodor.transform.design.serial.xml.NormalizedFormatXML;
import com.ixnodor.transform.design.serial.xml.OutputMappingRulesXML;
import com.ixnodor.transform.design.swift.SwiftFieldsFormat;
import com.ixnodor.transform.design.swift.SwiftHeaderTrailerType;
import com.ixnodor.transform.runtime.TransformException;

import java.io.OutputStream;

/**
    A simple utility class to test the mapping of a nested format to a normalized format
*/
public class DataFormatMapper extends DataFormatChanger {
    /**
     * Prints usage; main returns -1 after it when called with no arguments.
     */
    static void showOptions() {
        System.out.println("Syntax :"); // NOI18N
        System.out.println("  mapper format [-noheadertrailer] [-input|-output] [-version versionName]");
        System.out.println("  mapper cartridge!format [-noheadertrailer] ");
        System.out.println("Examples :");
        System.out.println(" mapper MT543");
        System.out.println(" mapper MT543 -version \"SRG 2008\"");
        System.out.println(" mapper MyCar.car!MyFormat -noheadertrailer");
    }

    public int main(String[] args) throws Exception {
        if (args.length == 0) {
            showOptions();
            return -1;
        }

        TestBench.initTestBench();

        int k = 0;
        String formatName = null;
        // Dash-prefixed arguments are consumed by parseOption together with any value they take.
        // Each remaining argument overwrites formatName, so only the last one counts. "MT543
        // -noheadertrailer" gives formatName MT543 and includeHeaderTrailer false.
        while (k < args.length) {
            String arg = args[k];

            if (arg.startsWith("-")) {
                k = parseOption(args,k);
                continue;
            }

            formatName = args[k++];

        }

        FormatLoader loader = new FormatLoader(getComposer());
        MessageFormat format = loader.loadFormat(
                standard, formatName, version, options, createSerializationContext());

        if (format == null)
            throw new TransformException("Unable to load message '"+formatName+"'");

        FieldsFormat fields = format.getFieldsFormat();

        MessageNormalizedFormat normalized = new MessageNormalizedFormat("Internal Format");
        InputMappingRules imr = new InputMappingRules("Input Mapping", fields, normalized);
        OutputMappingRules omr = new OutputMappingRules("Output Mapping", fields, normalized);

        // Names like MyCar.car!MyFormat contain '!' and keep their cartridge's own header and
        // trailer. Only SWIFT fields loaded by plain name get the input or output header chosen by
        // -input or -output, with output as the default.
        boolean useCartridgeFormatClass = formatName.indexOf('!')!=-1;
        if (fields instanceof SwiftFieldsFormat && !useCartridgeFormatClass) {
            ((SwiftFieldsFormat)fields).setHeaderAndTrailerType(
                    input 
                    ? SwiftHeaderTrailerType.SWIFT_INPUT_HEADER
                    : SwiftHeaderTrailerType.SWIFT_OUTPUT_HEADER);

            ((SwiftFieldsFormat)fields).initializeHeaderTrailer(true);
        }

        FormatMapper mapper = new FormatMapper();
        mapper.setIncludeHeaderTrailer(includeHeaderTrailer);
        mapper.setCreateSectionsForHDT(createSectionsForHDT);
        mapper.map(fields, normalized, imr, omr);

        NormalizedFormatXML flatXML = new NormalizedFormatXML();

        // Output names append a suffix to the format name: MT543 yields MT543NO.vmf,
        // MT543InputMapping.vmf and MT543OutputMapping.vmf. Each stream is closed in finally even
        // if the write throws.
        OutputStream os = DesignerProt.createFileOutputStream(formatName+"NO"+".vmf");
        try {
            flatXML.write(normalized, os , null);
        }
        finally {
            os.close();
        }

        os = DesignerProt.createFileOutputStream(formatName+"InputMapping"+".vmf");
        try {
            new InputMappingRulesXML().write(imr, os, null);
        }
        finally {
            os.close();
        }

        os = DesignerProt.createFileOutputStream(formatName+"OutputMapping"+".vmf");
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
