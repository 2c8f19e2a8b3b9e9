/*
 * Code generator for universal external messages. It supplies universal parser and writer
 * generators, emits an optional default-encoding method into the generated class, and appends the
 * universal runtime jar to the inherited library list.
 */
package com.ixnodor.transform.design.universal.codegen.java;

import com.ixnodor.transform.design.ExternalMessage;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.codegen.java.DesignElementCG;
import com.ixnodor.transform.design.codegen.java.ExternalMessageCG;
import com.ixnodor.transform.design.codegen.java.ParserCG;
import com.ixnodor.transform.design.universal.UniversalExternalMessage;
import com.ixnodor.transform.design.universal.UniversalFieldsFormat;
import com.ixnodor.transform.util.ArrayUtils;

import java.io.PrintWriter;

public class UniversalExternalMessageCG extends ExternalMessageCG {
    

    public ParserCG createParserCG()
    {
        return new UniversalParserCG();
    }

    /**
     * The outputFormat argument is not consulted, and each call returns a new universal writer
     * generator.
     */
    public DesignElementCG createWriterCG(ExternalMessage outputFormat)
    {
        return new UniversalOutputWriterCG();
    }

    /**
     * Writes a getDefaultEncoding method that returns the fields format's default text encoding as
     * a quoted string literal. When that encoding is null, nothing is written.
     */
    protected void writeAdditionalMethods(ExternalMessage externalMessage, PrintWriter pw) {
        
        UniversalExternalMessage universalExternalMessage = (UniversalExternalMessage)externalMessage;
        UniversalFieldsFormat fieldsFormat = (UniversalFieldsFormat)universalExternalMessage.getFieldsFormat();
        String defaultTextEncoding = fieldsFormat.getDefaultTextEncoding();
        if (defaultTextEncoding != null) {
            pw.println("protected String getDefaultEncoding() {");
            pw.print("return ");
            pw.print(getQuotedString(defaultTextEncoding, true));
            pw.println(";");
            pw.println("}");
        }
    }
    
    public String[] getRuntimeLibraries(IDesignElement elm){
        return (String[])ArrayUtils.add(super.getRuntimeLibraries(elm), getRuntimeLibraries0());
    }
    

    /**
     * Shared by the input and output format generators, which return only this list instead of
     * appending it to an inherited one.
     */
    static String[] getRuntimeLibraries0() {
        return new String[] {"universalrt.jar"};
    }
}
