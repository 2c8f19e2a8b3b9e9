/*
 * Shared base for function definition serializers. It reads and writes a function name held in a
 * Name child element, and it hands parameter lists to one FunctionParametersDataFormatXML held for
 * each instance. Before each write that helper gets inheritFrom(this); reads use it as is.
 */
package com.ixnodor.transform.design.serial.xml.function;

import com.ixnodor.transform.design.function.FunctionDef;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.xml.DesignElementXML;

import org.w3c.dom.Element;

public abstract class FunctionDefXML extends DesignElementXML {

    /**
     * One helper per serializer, reused for every parameter read and write.
     */
    FunctionParametersDataFormatXML functionParametersDataFormatXML =
        new FunctionParametersDataFormatXML();
    public static final String QUERY_NAME_TAG = "Name";
    public static final String REFERENCED_MESSAGE = "message";
    public static final String ALLOW_ANY = "allow-any";
    public static final String ALLOW_UNTYPED = "allow-untyped";
    public static final String OUTPUT = "output";


    /**
     * Throws through checkExistence when the Name child is missing, then returns its normalized
     * text.
     */
    public String readName(Element nd)
    throws SerialException {
        Element nameTag = getSingleChildElement(nd, QUERY_NAME_TAG);
        checkExistence(nameTag, QUERY_NAME_TAG);
        String fldName = getNormalizedSingleChildElementValue(nd, QUERY_NAME_TAG);
        return fldName;
    }
    
    public void writeName(FunctionDef functionDef, StringBuffer toRet) {
        toRet.append(tagValue(QUERY_NAME_TAG, functionDef.getName()));
    }

    protected void readParameterDataFormat(FunctionDef.ParametersDataFormat parameters,
            Element nd, SerializationContext cxt) throws SerialException {
        functionParametersDataFormatXML.readDataFormat(parameters, nd, cxt);
    }
    
    protected void writeParameterDataFormat(FunctionDef.ParametersDataFormat parameters,
            StringBuffer toRet, SerializationContext cxt) {
        // Called on every write, before the helper produces any output.
        functionParametersDataFormatXML.inheritFrom(this);
        functionParametersDataFormatXML.writeDataFormat(parameters, toRet, cxt);
    }
}
