/*
 * Reads and writes a Java function definition as a JavaFunctionDef element holding a Name child,
 * design attributes, parameters, a ReturnType and the Java source in a JavaCode element. Unlike
 * the formula serializer, it keeps the return type as plain text and writes the name as a child
 * element through the base class.
 */
package com.ixnodor.transform.design.serial.xml.function;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.function.JavaFunctionDef;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.xml.DesignElementAttributesXML;

import org.w3c.dom.Element;

public class JavaFunctionDefXML  extends FunctionDefXML {

    public static final String FUNCTION_TAG = "JavaFunctionDef";

    public static final String RETURN_TYPE_TAG = "ReturnType";
    public static final String JAVA_CODE_TAG = "JavaCode";

    @Override
    public String getRootTag() {
        return FUNCTION_TAG;
    }

    @Override
    public void read(IDesignElement designElement, Element nd,
            SerializationContext cxt) throws SerialException {
        String name = nd.getNodeName();
        // Any other root name throws SerialException; on a match the parameter list is cleared
        // first so the fields read replace the existing ones.
        if (name != null && name.equals(FUNCTION_TAG)) {
            JavaFunctionDef javaFunctionDef = (JavaFunctionDef) designElement;
            javaFunctionDef.getParameters().removeAllFields();
            javaFunctionDef.setName(readName(nd));
            DesignElementAttributesXML.readElementAttributes(this,
                    javaFunctionDef, nd);

            readParameterDataFormat(javaFunctionDef.getParameters(), nd, cxt);
            // ReturnType and JavaCode must both be present, each checked by checkExistence, or
            // reading fails.
            javaFunctionDef.setFunctionReturnType(readFunctionReturnType(nd));
            javaFunctionDef.setJavaCode(readJavaCode(nd));
        } else {
            throw new SerialException(
                    "Error importing from XML. Expected tag '" + FUNCTION_TAG
                            + "' found '" + name + "'");
        }
    }

    @Override
    public StringBuffer writeNode(IDesignElement elm, SerializationContext cxt) {
        StringBuffer toRet = new StringBuffer();
        JavaFunctionDef javaFunctionDef = (JavaFunctionDef) elm;
        // The root tag has no attributes; the name follows as a Name child through writeName.
        toRet.append(startTag(FUNCTION_TAG));

        writeName(javaFunctionDef, toRet);

        DesignElementAttributesXML.writeElementAttributes(this,
                javaFunctionDef, toRet);

        writeParameterDataFormat(javaFunctionDef.getParameters(), toRet, cxt);
        writeFunctionReturnType(javaFunctionDef, toRet);
        writeJavaCode(javaFunctionDef, toRet);

        toRet.append(endTag(FUNCTION_TAG));

        return toRet;
    }
    
    /**
     * Returns the raw ReturnType text without resolving it to a type, and the definition stores it
     * the same way.
     */
    private String readFunctionReturnType(Element nd) throws SerialException {
        Element resultTypeTag = getSingleChildElement(nd, RETURN_TYPE_TAG);
        checkExistence(resultTypeTag, RETURN_TYPE_TAG);
        return getSingleChildElementValue(nd, RETURN_TYPE_TAG);
    }
    
    private String readJavaCode(Element nd) throws SerialException {
        Element javaCodeTag = getSingleChildElement(nd, JAVA_CODE_TAG);
        checkExistence(javaCodeTag, JAVA_CODE_TAG);
        return getSingleChildElementValue(nd, JAVA_CODE_TAG);
    }
    
    private void writeFunctionReturnType(JavaFunctionDef javaFunctionDef,
            StringBuffer toRet ) {
        toRet.append(tagValue(RETURN_TYPE_TAG, javaFunctionDef.getFunctionReturnType()));
    }
    
    private void writeJavaCode(JavaFunctionDef javaFunctionDef,
            StringBuffer toRet ) {
        // The source is written through tagCDATAValue, as the formula code is.
        toRet.append(tagCDATAValue(JAVA_CODE_TAG, javaFunctionDef.getJavaCode()));
    }

}
