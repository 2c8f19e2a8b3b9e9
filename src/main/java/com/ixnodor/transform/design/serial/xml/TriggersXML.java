/*
 * Writes and reads a Triggers element as a list of trigger entries. Each entry holds a name, type,
 * optional condition, handler class name, comment and optional named properties with descriptions.
 * Reading removes every existing trigger, re-adds the triggers in document order, then calls
 * provideDefaultNames once on the collection.
 */
package com.ixnodor.transform.design.serial.xml;

import com.ixnodor.transform.design.CommentInfo;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.PropertiesDef;
import com.ixnodor.transform.design.PropertyDef;
import com.ixnodor.transform.design.Triggers;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TriggersXML extends DesignElementXML {
    public static final String TRIGGERS_TAG = "triggers";
    public static final String TRIGGER_TAG = "trigger";
    public static final String TYPE_TAG = "triggertype";
    public static final String CONDITION_TAG = "condition";
    public static final String CLASS_NAME_TAG = "classname";
    public static final String PROPERTIES_TAG = "properties";
    public static final String PROPERTY_TAG = "property";
    public static final String NAME_TAG = "name";
    public static final String VALUE_TAG = "value";

    @Override
    public String getRootTag() {
        return TRIGGERS_TAG;
    }

    @Override
    public void read(IDesignElement designElement, Element nd,
            SerializationContext cxt) throws SerialException {

        checkRootTag(nd, cxt);
        Triggers triggers = (Triggers) designElement;
        // Removing from the last index down keeps the remaining indexes valid while the list
        // shrinks.
        for (int i = triggers.getTriggerCount() - 1; i >= 0; i--) {
            triggers.removeTrigger(i);
        }

        NodeList triggerList = getChildElementsByTagName(nd, TRIGGER_TAG);
        for (int i = 0; i < triggerList.getLength(); i++) {
            Element triggerElm = (Element) triggerList.item(i);
            String type = getNormalizedSingleChildElementValue(triggerElm, TYPE_TAG);
            // Only the trigger type goes through checkExistence. Name, condition and class name
            // may be missing.
            checkExistence(type, TYPE_TAG);
            String name = getNormalizedSingleChildElementValue(triggerElm, NAME_TAG);
            String condition = getSingleChildElementValue(triggerElm, CONDITION_TAG);
            String className = getNormalizedSingleChildElementValue(triggerElm, CLASS_NAME_TAG);
            CommentInfo comment = CommentXML.readComment(this, triggerElm);

            // propertiesDef stays null when there is no properties element, and that null is
            // stored on the trigger. An empty properties element gives an empty PropertiesDef
            // instead.
            PropertiesDef propertiesDef = null;
            Element propertiesElm = getSingleChildElement(triggerElm, PROPERTIES_TAG);
            if (propertiesElm != null) {
                propertiesDef = new PropertiesDef();
                NodeList propertyList = getChildElementsByTagName(propertiesElm, PROPERTY_TAG);
                if (propertyList != null && propertyList.getLength() > 0) {
                    for (int k = 0; k < propertyList.getLength(); k++) {
                        Element propElm = (Element) propertyList.item(k);
                        String propName = getNormalizedSingleChildElementValue(propElm, NAME_TAG);
                        String propValue = getSingleChildElementValue(propElm, VALUE_TAG);
                        String description = getSingleChildElementValue(propElm, "description");
                        PropertyDef propdef = propertiesDef.putProperty(propName, propValue);
                        // putProperty may return null, in which case the description is dropped.
                        if (propdef != null) {
                            propdef.setDescription(description);
                        }
                    }
                }
            }
            // The trigger is created from type, condition and class name. Name, comment and
            // properties are set on the returned object afterwards.
            Triggers.Trigger trigger = triggers.addTrigger(type, condition, className);
            trigger.setName(name);
            trigger.setComment(comment);
            trigger.setProperties(propertiesDef);
        }
        // Called once, after all triggers from the document have been added.
        triggers.provideDefaultNames();
    }

    @Override
    public StringBuffer writeNode(IDesignElement elm,
            SerializationContext cxt) {
        StringBuffer toRet = new StringBuffer();
        Triggers triggers = (Triggers) elm;
        toRet.append(startTag(TRIGGERS_TAG));
        int triggersCount = triggers.getTriggerCount();
        for (int i = 0; i < triggersCount; i++) {
            Triggers.Trigger trigger = triggers.getTrigger(i);
            toRet.append(startTag(TRIGGER_TAG));
            toRet.append(tagValue(NAME_TAG, trigger.getName()));
            toRet.append(tagValue(TYPE_TAG, trigger.getTriggerType()));
            toRet.append(tagCDATAValueIgnoreEmpty(CONDITION_TAG, trigger.getCondition()));
            toRet.append(tagValue(CLASS_NAME_TAG, trigger.getHandlerClass()));
            
            CommentXML.writeComment(this, trigger.getComment(), toRet);

            PropertiesDef propertiesdef = trigger.getProperties();
            if (propertiesdef != null) {
                int propCnt = propertiesdef.getPropertyCount();
                // The properties wrapper is written only when the count is above zero, so an empty
                // PropertiesDef reads back as null.
                if (propCnt > 0) {
                    toRet.append(startTag(PROPERTIES_TAG));
                }
                for (int j = 0; j < propCnt; j++) {
                    PropertyDef propDef = propertiesdef.getProperty(j);
                    String propName = propDef.getName();
                    String propValue = propDef.getValue();
                    String description = propDef.getDescription();
                    // Properties with a null or empty name are skipped. If every property is
                    // nameless, an empty properties element is still written.
                    if (propName != null && propName.length() > 0) {
                        toRet.append(startTag(PROPERTY_TAG));
                        toRet.append(tagValue(NAME_TAG, propName));
                        toRet.append(tagValue(VALUE_TAG, propValue));
                        toRet.append(tagCDATAValueIgnoreEmpty("description", description));
                        toRet.append(endTag(PROPERTY_TAG));
                    }
                }
                if (propCnt > 0) {
                    toRet.append(endTag(PROPERTIES_TAG));
                }
            }
            toRet.append(endTag(TRIGGER_TAG));
        }
        toRet.append(endTag(TRIGGERS_TAG));
        return toRet;
    }
}
