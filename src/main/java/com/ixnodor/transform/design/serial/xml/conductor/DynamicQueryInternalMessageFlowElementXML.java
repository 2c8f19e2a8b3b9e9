/*
 * Reads and writes the query parameter list of a dynamic-query internal message flow element as
 * XML, on top of what the superclass handles. Both directions call the superclass first, so
 * inherited content is already loaded when reading and comes before the parameter block when
 * writing. Each parameter carries a name, a designer type, zero or more indexed value formulas, an
 * operation and an optional conjunction, and the write layout matches what the read loop expects.
 */
package com.ixnodor.transform.design.serial.xml.conductor;

import com.ixnodor.transform.design.Formula;
import com.ixnodor.transform.design.conductor.DynamicQueryInternalMessageFlowElement;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.conductor.QueryConcatenation;
import com.ixnodor.transform.design.conductor.QueryOperation;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DynamicQueryInternalMessageFlowElementXML extends InternalMessageFlowElementXML {
    
    /**
     * Names both the outer wrapper and each per-parameter entry inside it, so the parameter block
     * is a same-named element nested one level deep.
     */
    private static final String PARAMETERS_TAG = "parameters";
    /**
     * Each value element also carries an index attribute giving the value's position in the field.
     */
    private static final String VALUE_TAG = "value";
    private static final String PARAMETER_TAG = "parameters";
    private static final String VALUE1_TAG = "value1";
    private static final String VALUE2_TAG = "value2";
    /**
     * Optional child: written only when the field has a conjunction, and read back as null when
     * absent.
     */
    private static final String AND_OR_TAG = "conjunction";
    private static final String OPERATION_TAG = "operation";        
    
    @Override    
    public void readFlowElement(MessageFlowXML xmlReader,  Element elm, FlowElement flowElement, ProcessMessageFlowModel model, SerializationContext cxt) throws SerialException {
        super.readFlowElement(xmlReader, elm, flowElement, model, cxt);
        // The cast requires the element to be a DynamicQueryInternalMessageFlowElement; any other
        // type throws ClassCastException.
        DynamicQueryInternalMessageFlowElement internalFormatFlowElement = (DynamicQueryInternalMessageFlowElement) flowElement;
        DynamicQueryInternalMessageFlowElement.DynaQueryParameters queryParameters = internalFormatFlowElement.getDynaQueryParameters();
        Element params = MessageFlowXML.getSingleChildElement(elm, PARAMETERS_TAG);
        // Without the wrapper element no parameters are added to the query.
        if (params != null) {
            NodeList paramList = MessageFlowXML.getChildElementsByTagName(params, PARAMETERS_TAG);
            for(int i=0; i<paramList.getLength(); i++) {
                Element param = (Element) paramList.item(i);
                // Name and type are read as child elements, not attributes, matching the tagValue
                // calls in writeFlowElement.
                String name = MessageFlowXML.getSingleChildElementValue(param, NAME_ATTR);
                String type = MessageFlowXML.getSingleChildElementValue(param, TYPE_ATTR);
                String operation = MessageFlowXML.getSingleChildElementValue(param, OPERATION_TAG);                
                String andOr = MessageFlowXML.getSingleChildElementValue(param, AND_OR_TAG);
                DynamicQueryInternalMessageFlowElement.ParamField paramField;
                // The field is created from its name and resolved type first, and its values,
                // conjunction and operation are set on it afterwards.
                paramField = queryParameters.addParamField(name, queryParameters.getDesignerType(type));
                NodeList values = MessageFlowXML.getChildElementsByTagName(param, VALUE_TAG);
                for(int j=0; j<values.getLength(); j++) {
                    Element node = (Element) values.item(j);
                    String indexAttr = node.getAttribute("index");
                    // The index must be a decimal integer; a missing or non-numeric attribute
                    // makes Integer.parseInt throw NumberFormatException and aborts the read.
                    int index = Integer.parseInt(indexAttr);
                    String valueStr = MessageFlowXML.getElementText(node);
                    Formula formula = model.toFormula(valueStr);
                    // Values are placed by their stored index rather than by document order, so
                    // gaps left by the writer survive the round trip.
                    paramField.setValue(formula, index);
                }
                // Only the conjunction is guarded against a missing tag; the operation text is
                // passed to QueryOperation.valueOf whatever was read.
                QueryConcatenation conjunction = (andOr == null)? null : QueryConcatenation.valueOf(andOr);
                paramField.setConjunction(conjunction);
                paramField.setOperation(QueryOperation.valueOf(operation));
            }
        }
    }

    @Override
    public void writeFlowElement(MessageFlowXML xmlWriter, FlowElement flowElement, StringBuffer toWrite, SerializationContext cxt) throws SerialException {
        super.writeFlowElement(xmlWriter, flowElement, toWrite, cxt);
        DynamicQueryInternalMessageFlowElement internalFormatFlowElement = (DynamicQueryInternalMessageFlowElement) flowElement;
        DynamicQueryInternalMessageFlowElement.DynaQueryParameters queryParameters = internalFormatFlowElement.getDynaQueryParameters();
        toWrite.append(xmlWriter.startTag(PARAMETERS_TAG));
        for(int i=0; i<queryParameters.getFieldCount(); i++) {
            toWrite.append(xmlWriter.startTag(PARAMETERS_TAG));
            DynamicQueryInternalMessageFlowElement.ParamField paramField = (DynamicQueryInternalMessageFlowElement.ParamField) queryParameters.getField(i);
            toWrite.append(xmlWriter.tagValue(NAME_ATTR, paramField.getName()));
            toWrite.append(xmlWriter.tagValue(TYPE_ATTR, paramField.getType().toString()));
            List values = paramField.getValues();
            // Example: values [f0, null, f2] produce value elements with index 0 and 2 only;
            // reading them back calls setValue(f0, 0) and setValue(f2, 2), leaving position 1
            // unset.
            for (int j = 0; j < values.size(); j++) {
                Formula formula = (Formula) values.get(j);
                if (formula != null) {
                    toWrite.append(xmlWriter.tagValueWithAttrib(VALUE_TAG, formula.getAsString(), 
                        "index", Integer.toString(j)));                    
                }
            }
            toWrite.append(xmlWriter.tagValue(OPERATION_TAG, paramField.getOperation().getName()));
            // the conjunction is optional; reading treats a missing tag as none
            if (paramField.getConjunction() != null) {
                toWrite.append(xmlWriter.tagValue(AND_OR_TAG, paramField.getConjunction().getName()));
            }
            toWrite.append(xmlWriter.endTag(PARAMETERS_TAG));
        }
        toWrite.append(xmlWriter.endTag(PARAMETERS_TAG));        
    }            
}
