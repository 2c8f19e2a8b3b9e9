/*
 * Runs the spec-import batch tools over one saved format in a temporary input folder and reads
 * what they write to an output folder. ReadWriteFormats rewrites a format, and the rewrite puts a
 * qualifier's option list in the definition's order. UpdateFromDictionary replaces a system
 * field's definition with the one in the dictionary under the designer home but keeps the field's
 * own name. That home is pointed at a temporary folder for the run and restored afterwards.
 */
package com.ixnodor.transform.design.swift.specimport;

import static org.junit.Assert.assertEquals;

import com.ixnodor.transform.design.app.SerializationContextImpl;
import com.ixnodor.transform.design.swift.SwiftField;
import com.ixnodor.transform.design.swift.SwiftFieldDef;
import com.ixnodor.transform.design.swift.SwiftFieldInstance;
import com.ixnodor.transform.design.swift.SwiftFieldOptionDef;
import com.ixnodor.transform.design.swift.SwiftFieldsFormat;
import com.ixnodor.transform.design.swift.SwiftMessageFormatImpl;
import com.ixnodor.transform.design.swift.SwiftMessageType;
import com.ixnodor.transform.design.swift.SwiftSystemFieldManager;
import com.ixnodor.transform.design.swift.SwiftTypeOptions;
import com.ixnodor.transform.design.swift.SystemFieldDef;
import com.ixnodor.transform.design.swift.SystemMessageTaggedField;
import com.ixnodor.transform.design.swift.serial.xml.SwiftMessageFormatXML;
import com.ixnodor.transform.lang.SystemUtil;
import com.ixnodor.transform.util.HomeUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/**
 * The batch tools of the spec import read every saved message format of a folder and write it to
 * another: ReadWriteFormats normalizes it, UpdateFromDictionary refreshes its system fields from
 * the system field dictionary.
 */
public class FormatBatchToolsTest {

    /**
     * Both message streams of the context go to SystemUtil.out.
     */
    private static SerializationContextImpl context() {
        return new SerializationContextImpl(null, SystemUtil.out, SystemUtil.out);
    }

    private static SwiftMessageFormatImpl read(File file) throws Exception {
        SwiftMessageFormatImpl format = new SwiftMessageFormatImpl();
        new SwiftMessageFormatXML().read(format, file.getPath(), context());
        return format;
    }

    @Test
    public void readWriteFormatsNormalizesEveryFormat() throws Exception {
        File in = Files.createTempDirectory("swiftin").toFile();
        File out = Files.createTempDirectory("swiftout").toFile();
        SwiftMessageFormatImpl format = new SwiftMessageFormatImpl();
        format.setStandardName("MT599");
        SwiftFieldDef def = new SwiftFieldDef("95");
        def.setGeneric(true);
        def.addOption(new SwiftFieldOptionDef("P", ":4!c//4!a2!a2!c[3!c]", "(Qualifier)(BIC)"));
        def.addOption(new SwiftFieldOptionDef("Q", ":4!c//4*35x", "(Qualifier)(Name)"));
        SwiftFieldInstance instance = new SwiftFieldInstance(def);
        // The qualifier lists its options as Q then P, the reverse of the definition, so that the
        // normalization can be seen in the output.
        instance.addQualifier("M", "BUYR", Arrays.asList(new String[] { "Q", "P" }), "Buyer", false);
        ((SwiftFieldsFormat) format.getFieldsFormat()).getDataFormat()
                .addField(new SwiftField(instance.getFieldName(), instance, SwiftTypeOptions.DEFAULT));
        new SwiftMessageFormatXML().write(format, new File(in, "MT599.xml").getPath(), context());

        // The tool takes the input folder and the output folder as its two arguments.
        ReadWriteFormats.main(new String[] { in.getPath(), out.getPath() });

        SwiftFieldsFormat written = (SwiftFieldsFormat) read(new File(out, "MT599.xml")).getFieldsFormat();
        SwiftField field = (SwiftField) written.getDataFormat().getField(0);
        // After the rewrite, the options follow the definition's order, P then Q.
        assertEquals(Arrays.asList(new String[] { "P", "Q" }),
                Arrays.asList(field.getSwiftFieldInstance().getQualifier("BUYR").getOptions()));
    }

    @Test
    public void updateFromDictionaryTakesTheDictionaryDefinition() throws Exception {
        // The designer home is redirected to a fresh folder, so the dictionary saved here is the
        // one the tool reads.
        File home = Files.createTempDirectory("designerhome").toFile();
        String oldHome = HomeUtils.getHome("designer");
        HomeUtils.clearHomes("designer");
        HomeUtils.setHomes("designer", home.getPath());
        try {
            SwiftSystemFieldManager dictionary = new SwiftSystemFieldManager(SwiftSystemFieldManager.getSwiftFieldXMLFileName());
            // The dictionary gives tag 106 the format 28x while the format's own field uses 16x,
            // so the update can be seen.
            dictionary.addFieldDef(new SystemFieldDef("Message Input Reference", "106", "28x", "(MIR)"));
            // The dictionary file's parent folders are created before save, since the home folder
            // starts empty.
            new File(SwiftSystemFieldManager.getSwiftFieldXMLFileName()).getParentFile().mkdirs();
            SwiftSystemFieldManager.save(dictionary);

            File in = Files.createTempDirectory("sysin").toFile();
            File out = Files.createTempDirectory("sysout").toFile();
            SwiftMessageFormatImpl format = new SwiftMessageFormatImpl();
            format.setStandardName("MT019");
            SwiftFieldsFormat fieldsFormat = (SwiftFieldsFormat) format.getFieldsFormat();
            fieldsFormat.setSwiftMessageType(SwiftMessageType.System);
            SystemMessageTaggedField field = new SystemMessageTaggedField(new SystemFieldDef("MIR", "106", "16x", "(MIR)"));
            // The field is renamed, so the check below can tell that the update keeps the name and
            // changes only the definition.
            field.setName("InputReference");
            fieldsFormat.getDataFormat().addField(field);
            new SwiftMessageFormatXML().write(format, new File(in, "MT019.xml").getPath(), context());

            UpdateFromDictionary.main(new String[] { in.getPath(), out.getPath() });

            SwiftFieldsFormat written = (SwiftFieldsFormat) read(new File(out, "MT019.xml")).getFieldsFormat();
            SystemMessageTaggedField updated = (SystemMessageTaggedField) written.getDataFormat().getField(0);
            // The dictionary's 28x has replaced the field's 16x.
            assertEquals("28x", updated.getSystemFieldDef().getFormat());
            // The field keeps its own name.
            assertEquals("InputReference", updated.getName());
        } finally {
            HomeUtils.clearHomes("designer");
            // When no home was set before the test, the home is left cleared.
            if (oldHome != null) {
                HomeUtils.setHomes("designer", oldHome);
            }
        }
    }
}
