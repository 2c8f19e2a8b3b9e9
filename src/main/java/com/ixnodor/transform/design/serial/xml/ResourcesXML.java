/*
 * Writes a resources design element to XML and reads it back. The root element holds an optional
 * Locales block, with the available locales and an active-locale attribute, followed by a required
 * resourcefields block. Reading clears the existing fields and restores the locales. It then
 * rebuilds plain value fields, message fields and nested sections, recursing into each section's
 * own resourcefields block. Writing walks the same structure in the same order. Locale strings go
 * through getLocale, which splits them on underscores. Values for the default locale carry no
 * locale attribute, and on read an empty attribute maps back to that default.
 */
package com.ixnodor.transform.design.serial.xml;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.resource.LocaleValue;
import com.ixnodor.transform.design.resource.ResourceMessageField;
import com.ixnodor.transform.design.resource.ResourceValue;
import com.ixnodor.transform.design.resource.ResourceValueField;
import com.ixnodor.transform.design.resource.Resources;
import com.ixnodor.transform.design.resource.ResourcesDataFormat;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.util.StringUtils;

import java.util.List;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ResourcesXML extends DataFormatXML {
    public static final String RESOURCES_TAG = "resources";
    public static final String RESOURCE_FIELDS_TAG = "resourcefields";
    public static final String RESOURCE_FIELD_TAG = "resourcefield";
    public static final String NAME_TAG = "name";
    public static final String LIST_TAG = "list";
    public static final String TYPE_TAG = "type";
    public static final String VALUE_TAG = "value";
    public static final String LOCALE_ATTR = "locale";

    //Used to make the tag to save the locales
    public static final String LOCALES = "Locales";
    /**
     * Attribute on the Locales element that holds the active locale in its toString form, for
     * example "en_US".
     */
    private static final String ACTIVE_LOCALE = "active";

    //Tags for list of indexes for a message field
    public static final String INDEXES = "indexes";
    public static final String INDEX = "index";

    @Override
    public String getRootTag() {
        return RESOURCES_TAG;
    }

    @Override
    public void read(IDesignElement designElement, Element nd,
            SerializationContext cxt) throws SerialException {
        String name = nd.getNodeName();
        // Any other root element name, including a null one, ends in a SerialException rather than
        // a partial read.
        if (name != null && name.equals(RESOURCES_TAG)) {
            Resources resources = (Resources) designElement;
            // The current fields are removed first, so reading the same element twice replaces the
            // fields instead of appending duplicates.
            resources.getResources().removeAllFields();

            // read the locales from this node
            Element localesElm = getSingleChildElement(nd, LOCALES);
            // The Locales block is optional. When it is missing, the available and active locales
            // are left as they were before the read.
            if (localesElm != null) {
                // add the locales read from the Locales element
                NodeList localeList = getChildElementsByTagName(localesElm, "locale");
                for (int i = 0; i < localeList.getLength(); i++) {
                    Element localeElm = (Element) localeList.item(i);
                    String localeStr = getElementText(localeElm);
                    resources.addAvailableLocale(getLocale(localeStr));
                }
                // set the active Locale
                String activeLocaleStr = localesElm.getAttribute(ACTIVE_LOCALE);
                resources.setActiveLocale(getLocale(activeLocaleStr));
            }

            // The fields belong to the inner data format returned by getResources, not to the
            // Resources element itself.
            readDataFormat(resources.getResources(), nd, cxt);
        } else {
            throw new SerialException("Error importing from XML. Expected tag '" + RESOURCES_TAG + "' found '" + name + "'");
        }
    }

    /**
     * Reads every resourcefield under this node's resourcefields child and picks one of three
     * cases for each: a field with a message child becomes a ResourceMessageField; a field whose
     * type is not a section type becomes a regular value field; anything else becomes a nested
     * section, read by calling this method on the field element. A missing resourcefields child
     * throws, at the top level and inside nested sections alike.
     */
    @Override
    public void readDataFormat(DataFormat df, Element nd, SerializationContext cxt) throws SerialException {
        ResourcesDataFormat resourcesDataFormat = (ResourcesDataFormat) df;
        Element fields;
        // Read all the resourcefields
        fields = getSingleChildElement(nd, RESOURCE_FIELDS_TAG);
        if (fields == null) {
            throw new SerialException("Error importing from XML. Expected tag '" + RESOURCE_FIELDS_TAG + "' under tag '" + RESOURCES_TAG + "'");
        }
        NodeList fieldList = getChildElementsByTagName(fields, RESOURCE_FIELD_TAG);
        for (int i = 0; i < fieldList.getLength(); i++) {
            Element fieldElm = (Element) fieldList.item(i);
            String fldName = getSingleChildElementValue(fieldElm, NAME_TAG);
            // Only name and type go through checkTagValue. Description, detailed name and message
            // are optional children.
            checkTagValue(fldName, NAME_TAG);
            String type = getSingleChildElementValue(fieldElm, TYPE_TAG);
            checkTagValue(type, TYPE_TAG);
            String desc = getSingleChildElementValue(fieldElm, "description");
            String detailedName = getSingleChildElementValue(fieldElm, "detailed-name");
            // The type string is resolved by the data format itself, and the resulting
            // DesignerType decides between a leaf field and a nested section.
            DesignerType designerType = resourcesDataFormat.getDesignerType(type);
            String referenceMessage = getSingleChildElementValue(fieldElm, "message");

            // A message reference takes precedence over the type, so a field with a message child
            // is read as a value field even when its type is a section type.
            if (referenceMessage!=null || !designerType.isSectionType()) {
                // Regular or message field
                boolean list = getSingleChildElementBooleanValue(fieldElm, LIST_TAG, false);

                String name = fldName.trim();
                ResourceValueField resourceField;
                if(referenceMessage!=null) {
                    // Message section field
                    ResourceMessageField  fld = new ResourceMessageField(name);
                    // The message field is added to the format before its message name is handed,
                    // with the context, to NestedDataFormatXML.prepareSectionReference.
                    resourcesDataFormat.addSection(fld);
                    NestedDataFormatXML.prepareSectionReference(referenceMessage, fld, cxt);

                    resourceField = fld;
                    //Read the indexes
                    fld.clearIndexes();
                    Element indexesElm = getSingleChildElement(fieldElm, INDEXES);
                    if (indexesElm != null) {
                        NodeList indexes = getChildElementsByTagName(indexesElm, INDEX);
                        for (int k = 0; k < indexes.getLength(); k++) {
                            Element indexElm = (Element) indexes.item(k);
                            String elementText = getElementText(indexElm);
                            fld.addIndex(elementText);
                        }
                    }

                } else {
                    // regular resource field
                    resourceField = (ResourceValueField) resourcesDataFormat.addField(name, designerType);
                }

                // The cast relies on both branches producing objects that are DataField as well as
                // ResourceValueField.
                DataField fld = (DataField) resourceField;
                fld.setDetailedName(detailedName);
                fld.setDescription(desc);
                resourceField.setList(list);

                //Read the value nodes with locale
                NodeList valueNodes = getChildElementsByTagName(fieldElm, VALUE_TAG);
                for (int j = 0; j < valueNodes.getLength(); j++) {
                    Element valueElm = (Element) valueNodes.item(j);
                    // Values written for the default locale have no locale attribute. The empty
                    // string returned here maps them back to Resources.DEFAULT_LOCALE.
                    String localeStr = valueElm.getAttribute(LOCALE_ATTR);
                    String value = getElementText(valueElm);

                    Locale locale = getLocale(localeStr);
                    resourceField.setValue(locale, value);
                }
            } else {
                // Nested section: its fields sit in a resourcefields element inside this
                // resourcefield element, so the recursive call receives fieldElm as its node.
                DataFieldSection section = resourcesDataFormat.addSection(fldName.trim());
                section.setDescription(desc);
                section.setDetailedName(detailedName);
                this.readDataFormat(section.getSectionFormat(), fieldElm, cxt);
            }
        }
    }

    /**
     * Maps a locale string to a Locale by splitting on underscores. An empty string gives
     * Resources.DEFAULT_LOCALE, "en" gives Locale("en"), "en_US" gives Locale("en","US") and
     * "ja_JP_JP" gives three parts. A string with four or more parts also falls back to the
     * default locale.
     */
    private static Locale getLocale(String localeStr) {
        Locale locale = Resources.DEFAULT_LOCALE;
        if (localeStr.length() > 0) {
            String[] localeParts = StringUtils.split(localeStr, "_");
            if (localeParts.length == 1) {
                locale = new Locale(localeParts[0]);
            } else if (localeParts.length == 2) {
                locale = new Locale(localeParts[0], localeParts[1]);
            } else if (localeParts.length == 3) {
                locale = new Locale(localeParts[0], localeParts[1], localeParts[2]);
            }
        }
        return locale;
    }

    @Override
    public StringBuffer writeNode(IDesignElement elm, SerializationContext cxt) {
        try {
            StringBuffer toRet = new StringBuffer();
            Resources resources = (Resources) elm;
            // The type attribute is written as "Resources", but read only checks the element name.
            toRet.append(startTagWithAttr(RESOURCES_TAG, TYPE_TAG, "Resources"));

            // export the avaliable locales
            List availableLocales = resources.getAvailableLocales();
            {
                // Locale.toString produces the underscore form, such as "fr_CA", that getLocale
                // parses back on read.
                toRet.append(startTagWithAttr(LOCALES, ACTIVE_LOCALE, resources.getActiveLocale().toString()));
                for (int i = 0; i < availableLocales.size(); i++) {
                    Locale locale = (Locale) availableLocales.get(i);
                    // Locales with an empty language, such as Locale.ROOT, are not written, so
                    // they are not restored on read.
                    if (!locale.getLanguage().equals("")) {
                        toRet.append(tagValue("locale", locale.toString()));
                    }
                }
                toRet.append(endTag(LOCALES));
            }

            // Write all the fields
            writeDataFormat(resources.getResources(), toRet, cxt);
            toRet.append(endTag(RESOURCES_TAG));
            return toRet;
        } catch (RuntimeException e) {
            throw e;
        }

    }

    /** Writes the data field section node.
     * @param sec
     * @param toRet
     * @param cxt
     */
    public void writeDataFieldSection(DataFieldSection sec, StringBuffer toRet, SerializationContext cxt) {
        // Writes a section as a resourcefield with name, type, detailed name and description,
        // followed by its nested resourcefields block. This is the shape readDataFormat's section
        // branch recurses into. No list, message or value tags are written for sections.
        toRet.append(startTag(RESOURCE_FIELD_TAG));
        toRet.append(tagValue(NAME_TAG, sec.getName()));
        toRet.append(tagValue(TYPE_TAG, sec.getType().toString()));
        
        //Write detailed name if present
        toRet.append(tagCDATAValueIgnoreEmpty("detailed-name", sec.getDetailedName()));

        toRet.append(tagCDATAValueIgnoreEmpty("description", sec.getDescription()));
        // write the section format
        writeDataFormat(sec.getSectionFormat(), toRet, cxt);
        toRet.append(endTag(RESOURCE_FIELD_TAG));
    }

    /** Writes the data format node
     * This method overrides the base method so the fields are written under a resourcefields tag.
     * @param df
     * @param toRet
     * @param cxt
     */
    @Override
    public void writeDataFormat(DataFormat df, StringBuffer toRet, SerializationContext cxt) {
        // Fields are written in index order. Value fields, message fields included, go to
        // writeField. Every other field is cast to DataFieldSection.
        ResourcesDataFormat resourcesDataFormat = (ResourcesDataFormat) df;
        toRet.append(startTag(RESOURCE_FIELDS_TAG));
        int fieldsCount = resourcesDataFormat.getFieldCount();
        for (int i = 0; i < fieldsCount; i++) {
            DataField field = resourcesDataFormat.getField(i);
            // ResourceMessageField is also a ResourceValueField, as the read side's assignment
            // shows, so message fields take this branch.
            if (field instanceof ResourceValueField) {
                writeField((ResourceValueField) field, toRet, cxt);
            } else {
                writeDataFieldSection(((DataFieldSection) field), toRet, cxt);
            }
        }
        toRet.append(endTag(RESOURCE_FIELDS_TAG));
    }

    /**
     * Writes one value or message field in this order: name, type, the optional list flag, the
     * message reference, detailed name, description, one value element per locale, and for message
     * fields the indexes block.
     */
    public void writeField(ResourceValueField valueField, StringBuffer toRet, SerializationContext cxt) {
        DataField fld = (DataField) valueField;
        toRet.append(startTag(RESOURCE_FIELD_TAG));
        toRet.append(tagValue(NAME_TAG, fld.getName()));
        toRet.append(tagValue(TYPE_TAG, fld.getType().toString()));
        if (valueField.isList()) {
            toRet.append(tagValue(LIST_TAG, valueField.isList()));
        }
        if(valueField instanceof ResourceMessageField) {
            ResourceMessageField resourceMessageField = (ResourceMessageField) valueField;
            // This message child is what readDataFormat uses to recreate a ResourceMessageField
            // rather than a plain value field.
            toRet.append(tagValue("message", resourceMessageField.getOrginalQualifiedMessageName()));
        }
        
        //Write detailed name if present
        toRet.append(tagCDATAValueIgnoreEmpty("detailed-name", fld.getDetailedName()));

        toRet.append(tagCDATAValueIgnoreEmpty("description", fld.getDescription()));

        ResourceValue resourceValue = valueField.getResourceValue();
        List localeValues = resourceValue.getLocaleValues();
        for (int j = 0; j < localeValues.size(); j++) {
            LocaleValue lv = (LocaleValue) localeValues.get(j);
            Locale locale = lv.getLocale();
            String value = lv.getValue();
            // A null or default locale gives a CDATA value with no attribute. Any other locale
            // gives a value with a locale attribute, for example locale="de_DE".
            if (locale != null && !locale.equals(Resources.DEFAULT_LOCALE)) {
                toRet.append(tagValueWithAttrib(VALUE_TAG, value, LOCALE_ATTR, locale.toString()));
            } else {
                toRet.append(tagCDATAValue(VALUE_TAG, value));
            }
        }
        
        if (valueField instanceof ResourceMessageField) {
            ResourceMessageField resourceMessageField = (ResourceMessageField) valueField;
            List indexes = resourceMessageField.getIndexes();
            // The indexes block is omitted when there are none. Read clears the indexes anyway, so
            // an empty list survives a round trip.
            if (indexes.size() > 0) {
                toRet.append(startTag(INDEXES));
                for (int i = 0; i < indexes.size(); i++) {
                    String s = (String) indexes.get(i);
                    toRet.append(tagValue(INDEX, s));
                }
                toRet.append(endTag(INDEXES));
            }
        }
        toRet.append(endTag(RESOURCE_FIELD_TAG));
    }
}
