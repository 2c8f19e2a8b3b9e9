/*
 * Converts a join step of a message flow to and from XML, working on a DOM element when reading
 * and appending tag text to a StringBuffer when writing. Both directions first let the base class
 * handle the shared flow element data. They then cover, in the same order, the all-inputs flag,
 * the named inputs, the join conditions, the output message type, the mapping settings and the
 * transform context properties. The static readMapping and writeMappingRules handle any
 * AbstractMappableFlowElement, and ReformatFlowElementXML reuses them. The writer nests mapping
 * rules in a messagemapping element, and the reader also accepts rules placed directly under the
 * step element.
 */
package com.ixnodor.transform.design.serial.xml.conductor.etl;

import com.ixnodor.transform.design.ManyToManyMappingRules;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.conductor.etl.AbstractMappableFlowElement;
import com.ixnodor.transform.design.conductor.etl.JoinFlowElement;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.xml.DesignElementXML;
import com.ixnodor.transform.design.serial.xml.ManyToManyMappingRulesXML;
import com.ixnodor.transform.design.serial.xml.MessageMappingXML;
import com.ixnodor.transform.design.serial.xml.conductor.AbstractFlowElementXML;
import com.ixnodor.transform.design.serial.xml.conductor.AbstractServiceFlowElementXML;
import com.ixnodor.transform.design.serial.xml.conductor.MessageFlowXML;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class JoinFlowElementXML extends AbstractFlowElementXML {
    
    /**
     * Tag names are public so other serializers can match this layout; the reader accepts both
     * INPUT and INPUTS as the name of each input entry.
     */
    public static final String INPUTS = "inputs";
    public static final String INPUT = "input";
    public static final String NAME_TAG = "name";
    public static final String VALUE_TAG = "value";
    public static final String JOINS = "joins";
    public static final String JOIN = "join";
    /**
     * The join tags stay private; only the read and write methods below use them, and both must
     * agree on every name.
     */
    private static final String INPUT1 = "input1";
    private static final String INPUT2 = "input2";
    private static final String INPUT1_FIELD1 = "input1-field1";
    private static final String INPUT1_FIELD2 = "input1-field2";
    private static final String INPUT2_FIELD1 = "input2-field1";
    private static final String INPUT2_FIELD2 = "input2-field2";
    private static final String JOIN_TYPE = "join-type";
    private static final String JOIN_CONDITION = "join-condition";        
    private static final String REJECT_TAG = "reject";
    public static final String MAPPING = "mapping";
    public static final String MAPPINGRULES = "mappingrules";
    public static final String USE_DEFINED_MAPPING = "use-defined-mapping";
    public static final String ALL_INPUT_IN_JOIN = "all-input-in-join";
    public static final String OUTPUT_MESSAGE_TAG = "output-message";

    public JoinFlowElementXML() {
    }
    
    @Override
    public void readFlowElement(MessageFlowXML xmlReader, Element elm, FlowElement flowElement, ProcessMessageFlowModel model
            , SerializationContext cxt) throws SerialException {
        super.readFlowElement(xmlReader, elm, flowElement, model, cxt);
        JoinFlowElement joinFlowElement = (JoinFlowElement) flowElement;
        // True is passed as the fallback for the all-inputs flag, in contrast to the false
        // fallback for use-defined-mapping in readMapping.
        joinFlowElement.setCheckAllInputsInJoin(DesignElementXML.getSingleChildElementBooleanValue(elm, ALL_INPUT_IN_JOIN, true));
        Element inputsElm = DesignElementXML.getSingleChildElement(elm, INPUTS);
        NodeList inputList = DesignElementXML.getChildElementsByTagName(inputsElm, INPUT);
        // When the inputs element has no input children, the reader looks for children named
        // inputs instead, so both spellings load; the writer always emits input.
        if(inputList.getLength() == 0) {
            inputList = DesignElementXML.getChildElementsByTagName(inputsElm, INPUTS);
        }
        for(int i = 0; i < inputList.getLength(); i++) {            
            Element caseElm = (Element)inputList.item(i);
            String name = DesignElementXML.getSingleChildElementValue(caseElm, NAME_TAG);
            String value = DesignElementXML.getSingleChildElementValue(caseElm, VALUE_TAG);
            String reject = DesignElementXML.getSingleChildElementValue(caseElm, REJECT_TAG);
            // addInput returns the new InputInfo, so the reject text can be stored on the same
            // entry; the writer puts getUnused back under the reject tag.
            JoinFlowElement.InputInfo inputInfo = joinFlowElement.addInput(name, value);
            inputInfo.setUnused(reject);
        }
        Element joinsElm = DesignElementXML.getSingleChildElement(elm, JOINS);
        NodeList joinList = DesignElementXML.getChildElementsByTagName(joinsElm, JOIN);
        for(int i = 0; i < joinList.getLength(); i++) {
            // Each join element becomes a fresh JoinCondition, and conditions are added in
            // document order.
            JoinFlowElement.JoinCondition joinCondition = new JoinFlowElement.JoinCondition();
            Element caseElm = (Element)joinList.item(i);
            joinCondition.setInput1(DesignElementXML.getSingleChildElementValue(caseElm, INPUT1));
            joinCondition.setInput2(DesignElementXML.getSingleChildElementValue(caseElm, INPUT2));
            joinCondition.setInput1Field1(DesignElementXML.getSingleChildElementValue(caseElm, INPUT1_FIELD1));
            joinCondition.setInput1Field2(DesignElementXML.getSingleChildElementValue(caseElm, INPUT1_FIELD2));
            joinCondition.setInput2Field1(DesignElementXML.getSingleChildElementValue(caseElm, INPUT2_FIELD1));
            joinCondition.setInput2Field2(DesignElementXML.getSingleChildElementValue(caseElm, INPUT2_FIELD2));
            // Enum valueOf needs the exact constant name, case included: other text throws
            // IllegalArgumentException and a null value throws NullPointerException. The writer
            // emits name(), so written files read back.
            joinCondition.setJoinType(JoinFlowElement.JoinCondition.JoinType.valueOf(DesignElementXML.getSingleChildElementValue(caseElm, JOIN_TYPE)));
            // The stored condition text is turned into a formula by the model, while the writer
            // emits it as a string and drops the tag when that string is empty.
            joinCondition.setJoinCondition(model.toFormula(DesignElementXML.getSingleChildElementValue(caseElm, JOIN_CONDITION)));
            joinFlowElement.addJoinCondition(joinCondition);
        }
        joinFlowElement.setOutputMessageType(DesignElementXML.getSingleChildElementValue(elm, OUTPUT_MESSAGE_TAG));
        // Mapping is read after the output message type and before the context properties,
        // matching the order used by writeFlowElement.
        readMapping(xmlReader, elm, joinFlowElement, model, cxt);
        AbstractServiceFlowElementXML.readTransformContextProperties(xmlReader, elm, joinFlowElement, model, cxt);

    }
    
    /**
     * The flag and the mapping name are always read. Rules are loaded only when the flag is true
     * and the element returns a non-null rules object for the model's parent, so rules in a file
     * whose flag is false are not read.
     */
    public static void readMapping(MessageFlowXML xmlReader, Element elm, AbstractMappableFlowElement joinFlowElement
            , ProcessMessageFlowModel model, SerializationContext cxt) throws SerialException {
        joinFlowElement.setUseDefinedMapping(DesignElementXML.getSingleChildElementBooleanValue(elm, USE_DEFINED_MAPPING, false));
        joinFlowElement.setMappingName(DesignElementXML.getSingleChildElementValue(elm, MAPPING));
        if(joinFlowElement.isUseDefinedMapping()) {
            ManyToManyMappingRules manyMappingRules = joinFlowElement.getOrUpdateMappingRules(model.getParent());
            if(manyMappingRules != null) {
                // Older files keep the mapping rules directly under the element
                Element mappingElm = DesignElementXML.getSingleChildElement(elm, "messagemapping");
                // Falling back to elm lets mappingrules be found either inside messagemapping or
                // directly under the step element.
                if(mappingElm == null) {
                    mappingElm = elm;
                }                
                Element mappingRulesElm = DesignElementXML.getSingleChildElement(mappingElm, MAPPINGRULES);
                // With no mappingrules element, the rules object from getOrUpdateMappingRules is
                // left as it came back.
                if(mappingRulesElm != null) {
                    ManyToManyMappingRulesXML manyToManyMappingRulesXML = new ManyToManyMappingRulesXML();
                    manyToManyMappingRulesXML.inheritFrom(xmlReader);
                    manyToManyMappingRulesXML.read(manyMappingRules, mappingRulesElm, cxt);
                }
            }
        }        
    }
    
    /**
     * The tags are appended in the same order that readFlowElement consumes them.
     */
    @Override
    public void writeFlowElement(MessageFlowXML xmlWriter, FlowElement flowElement, StringBuffer toWrite
            , SerializationContext cxt) throws SerialException {
        super.writeFlowElement(xmlWriter, flowElement, toWrite, cxt);
        JoinFlowElement joinFlowElement = (JoinFlowElement) flowElement;
        toWrite.append(xmlWriter.tagValue(ALL_INPUT_IN_JOIN, joinFlowElement.isCheckAllInputsInJoin()));
        toWrite.append(xmlWriter.startTag(INPUTS));
        // The lists are raw, so each entry is cast; an entry of another type would throw
        // ClassCastException.
        List inputs = joinFlowElement.getJoinInputs();
        for(int i = 0; i < inputs.size(); i++) {
            JoinFlowElement.InputInfo inputInfo = (JoinFlowElement.InputInfo) inputs.get(i);
            toWrite.append(xmlWriter.startTag(INPUT));
            toWrite.append(xmlWriter.tagValue(NAME_TAG, inputInfo.getName()));
            toWrite.append(xmlWriter.tagValue(VALUE_TAG, inputInfo.getValue()));
            toWrite.append(xmlWriter.tagValue(REJECT_TAG, inputInfo.getUnused()));
            toWrite.append(xmlWriter.endTag(INPUT));
        }        
        toWrite.append(xmlWriter.endTag(INPUTS));
        toWrite.append(xmlWriter.startTag(JOINS));
        List joins = joinFlowElement.getJoins();
        for(int i = 0; i < joins.size(); i++) {
            JoinFlowElement.JoinCondition joinCondition = (JoinFlowElement.JoinCondition) joins.get(i);
            toWrite.append(xmlWriter.startTag(JOIN));
            toWrite.append(xmlWriter.tagValue(INPUT1, joinCondition.getInput1()));
            toWrite.append(xmlWriter.tagValue(INPUT1_FIELD1, joinCondition.getInput1Field1()));
            // The second field of each input uses tagValueIgnoreEmpty, which marks it as optional,
            // while the first field is always written.
            toWrite.append(xmlWriter.tagValueIgnoreEmpty(INPUT1_FIELD2, joinCondition.getInput1Field2()));
            toWrite.append(xmlWriter.tagValue(INPUT2, joinCondition.getInput2()));
            toWrite.append(xmlWriter.tagValue(INPUT2_FIELD1, joinCondition.getInput2Field1()));
            toWrite.append(xmlWriter.tagValueIgnoreEmpty(INPUT2_FIELD2, joinCondition.getInput2Field2()));
            // The join type must be set, because name() on a null type throws
            // NullPointerException.
            toWrite.append(xmlWriter.tagValue(JOIN_TYPE, joinCondition.getJoinType().name()));
            toWrite.append(xmlWriter.tagValueIgnoreEmpty(JOIN_CONDITION, joinCondition.getJoinConditionString()));
            toWrite.append(xmlWriter.endTag(JOIN));
        }        
        toWrite.append(xmlWriter.endTag(JOINS));
        String outputMessageType = joinFlowElement.getOutputMessageType();
        toWrite.append(xmlWriter.tagValueIgnoreEmpty(OUTPUT_MESSAGE_TAG, outputMessageType));
        writeMappingRules(joinFlowElement, xmlWriter, toWrite, cxt);
        AbstractServiceFlowElementXML.writeTransformContextProperties(xmlWriter, joinFlowElement, toWrite, cxt);
    }
    
    /**
     * Writes the flag and mapping name every time, and writes the messagemapping block whenever
     * rules exist, even when the flag is false. Inside that block come the source format, the
     * destination format and then the rules.
     */
    public static void writeMappingRules(AbstractMappableFlowElement joinFlowElement, MessageFlowXML xmlWriter
            , StringBuffer toWrite, SerializationContext cxt) {
        toWrite.append(xmlWriter.tagValue(USE_DEFINED_MAPPING, joinFlowElement.isUseDefinedMapping()));
        toWrite.append(xmlWriter.tagValue(MAPPING, joinFlowElement.getMappingName()));
        ManyToManyMappingRules manyMappingRules = joinFlowElement.getMappingRules();
        if(manyMappingRules != null) {
            toWrite.append(xmlWriter.startTag("messagemapping"));
            MessageMappingXML.writeNestedDataFormat(manyMappingRules.getSourceElement(), "source-format", toWrite, cxt, xmlWriter);
            MessageMappingXML.writeNestedDataFormat(manyMappingRules.getDestinationElement(), "destination-format", toWrite, cxt, xmlWriter);
            ManyToManyMappingRulesXML manyToManyMappingRulesXML = new ManyToManyMappingRulesXML();
            manyToManyMappingRulesXML.inheritFrom(xmlWriter);
            StringBuffer mappingRulesBuffer = manyToManyMappingRulesXML.writeNode(manyMappingRules, cxt);
            toWrite.append(mappingRulesBuffer);
            toWrite.append(xmlWriter.endTag("messagemapping"));
        }
    }
}
