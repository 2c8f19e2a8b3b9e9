/*
 * Holds the settings shared by the data-generation specs and converts them to and from three XML
 * child elements: whether a field's name is used as its value, whether all fields are generated,
 * and the validations text. The subclasses call writeDataGenSpec and readDataGenSpec alongside
 * their own pattern output, so both calls work on the same parent element.
 */
package com.ixnodor.transform.design.datagen.serial.xml;

import com.ixnodor.transform.design.datagen.DataGenSpec;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.xml.DesignElementXML;

import org.w3c.dom.Element;

public abstract class DataGenSpecXML extends DesignElementXML
{

    public static final String USE_FIELD_NAME_AS_VALUE = "use-field-name-as-value";
    public static final String GENERATE_ALL_FIELDS = "generate-all-fields";
    public static final String VALIDATIONS = "validations";

    /**
     * Emits only the three child elements with no wrapper, so the caller supplies the enclosing
     * start and end tags.
     */
    protected StringBuffer writeDataGenSpec( DataGenSpec elm, SerializationContext cxt )
    {
        StringBuffer toRet = new StringBuffer();
        toRet.append(tagValue(USE_FIELD_NAME_AS_VALUE, elm.isUseFieldNameAsValue()));
        toRet.append(tagValue(GENERATE_ALL_FIELDS, elm.isGenerateAllFields()));
        toRet.append(tagValue(VALIDATIONS, elm.getValidations()));
        return toRet;
    }

    public void readDataGenSpec(DataGenSpec designElement, Element nd, SerializationContext cxt)throws SerialException
    {
        DataGenSpec datagenSpec = designElement;
        // Each boolean setting reads as false when its element is absent.
        datagenSpec.setUseFieldNameAsValue(getSingleChildElementBooleanValue(nd, USE_FIELD_NAME_AS_VALUE, false));
        datagenSpec.setGenerateAllFields(getSingleChildElementBooleanValue(nd, GENERATE_ALL_FIELDS, false));
        datagenSpec.setValidations(getSingleChildElementValue(nd, VALIDATIONS));
    }

}
