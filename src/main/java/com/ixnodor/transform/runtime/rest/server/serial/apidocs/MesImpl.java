/*
 * Builds a schema description of a message by creating a data object from it and walking its
 * metadata, writing every piece through the supplied writer into one shared StringBuilder.
 * exportAsSchema opens a block named after the message, and exportObject writes the object type,
 * the required list and a properties block. exportFieldInfo writes one block per field and
 * recurses into exportObject for sections. Each startBlock is matched by an endBlock with the same
 * name in the same method, and subclasses supply updateTypeProperty to translate scalar designer
 * types.
 */
package com.ixnodor.transform.runtime.rest.server.serial.apidocs;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.DesignerType;
import com.ixnodor.transform.runtime.FieldMetaInfo;
import com.ixnodor.transform.runtime.Message;
import com.ixnodor.transform.runtime.SectionMetaInfo;
import com.ixnodor.transform.runtime.rest.server.serial.apidocs.writer.APIDocException;
import com.ixnodor.transform.runtime.rest.server.serial.apidocs.writer.AbstractDocGenerator;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;
import com.ixnodor.transform.util.writer.AbstractWriter;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

public abstract class MesImpl<T extends AbstractWriter> implements Mes<T>{

    static Log logger = LogFactory.getLog(MesImpl.class);

    private Message message;

    public MesImpl(Message message) {
        this.message = message;
    }

    /**
     * JSON and YAML share the same walk; the output format comes only from the writer passed in.
     */
    @Override
    public String exportAsJSONSchema(T docWriter, AbstractDocGenerator.ADDITIONAL_FIELD_MESSAGE ADDITIONAL_FIELD_MESSAGE) throws APIDocException {
        return exportAsSchema(docWriter, ADDITIONAL_FIELD_MESSAGE);
    }

    @Override
    public String exportAsYAMLSchema(T docWriter, AbstractDocGenerator.ADDITIONAL_FIELD_MESSAGE ADDITIONAL_FIELD_MESSAGE) throws APIDocException {
        return exportAsSchema(docWriter, ADDITIONAL_FIELD_MESSAGE);
    }

    public String exportAsSchema(T docWriter, AbstractDocGenerator.ADDITIONAL_FIELD_MESSAGE ignoreAdditionalFields) throws APIDocException {
        StringBuilder toRet = new StringBuilder();
        try {
            DataObject dataObject = message.createObject();
            DataObjectMetaInfo metaInfo = dataObject.getMetaInfo();
            String messageName = dataObject.getMessageName();
            // MESSAGE_WITHOUT_ADDITIONAL_FIELD always drops synthesized fields, while
            // MESSAGE_WITH_ADDITIONAL_FIELD and ALL keep them except for a message named
            // TransformException in any letter case. Any other mode writes nothing and returns an
            // empty string.
            switch(ignoreAdditionalFields) {
                case MESSAGE_WITHOUT_ADDITIONAL_FIELD:
                    docWriter.startBlock(messageName, toRet);
                    exportObject(metaInfo, docWriter, toRet, true);
                    docWriter.endBlock(messageName, toRet);
                    break;
                case MESSAGE_WITH_ADDITIONAL_FIELD:
                case ALL:
                    docWriter.startBlock(messageName, toRet);
                    boolean ignore = "TransformException".equalsIgnoreCase(messageName);
                    exportObject(metaInfo, docWriter, toRet, ignore);
                    docWriter.endBlock(messageName, toRet);
                    break;
            }
        } catch (RemoteException e) {
            if(logger.isErrorEnabled()){
                logger.error(e.getMessage(), e);
            }
            throw new APIDocException(e.getMessage(), e);
        }
        return toRet.toString();
    }

    protected void exportObject(DataObjectMetaInfo metaInfo, T docWriter, StringBuilder toRet, boolean ignoreAdditionalFields) throws APIDocException, RemoteException {
        docWriter.writeField("type","object", toRet);
        // The required array is written only when at least one field is mandatory, so an object
        // whose fields are all optional gets no required entry.
        String[] requiredFields = getRequiredFields(metaInfo, ignoreAdditionalFields);
        if(requiredFields.length > 0) {
            docWriter.writeField("required", requiredFields, toRet);
        }
        docWriter.startBlock("properties", toRet);
        for(int i = 0; i < metaInfo.getFieldCount(); i++) {
            FieldMetaInfo fieldMetaInfo = metaInfo.getFieldMetaInfo(i);
            // getRequiredFields applies the same skip rule, which keeps the required list
            // consistent with the properties actually written.
            if(fieldMetaInfo.isSynthesized() && ignoreAdditionalFields) {
                continue;
            }
            exportFieldInfo(metaInfo, fieldMetaInfo, docWriter, toRet, ignoreAdditionalFields);
        }
        docWriter.endBlock("properties", toRet);
    }

    protected void exportFieldInfo(DataObjectMetaInfo metaInfo, FieldMetaInfo fieldMetaInfo, T docWriter, StringBuilder toRet, boolean ignoreAdditionalFields) throws APIDocException, RemoteException {
        String mangledName = fieldMetaInfo.getName();
        docWriter.startBlock(mangledName, toRet);
        if(fieldMetaInfo.isSection()) {
            SectionMetaInfo sectionMetaInfo = (SectionMetaInfo)fieldMetaInfo;
            if(fieldMetaInfo.isRepeating()) {
                docWriter.writeField("type", "array", toRet);
                docWriter.writeField("minItems", sectionMetaInfo.getMinOccurs(), toRet);
                // A maxOccurs of -1 leaves maxItems out. For example, minOccurs 1 and maxOccurs 5
                // give type array, minItems 1 and maxItems 5, followed by the section's object
                // schema inside items.
                if(sectionMetaInfo.getMaxOccurs() != -1) {
                    docWriter.writeField("maxItems", sectionMetaInfo.getMaxOccurs(), toRet);
                }
                docWriter.startBlock("items", toRet);
                exportObject(sectionMetaInfo.getDataObjectMetaInfo(), docWriter, toRet, ignoreAdditionalFields);
                docWriter.endBlock("items", toRet);
            }else {
                // A non-repeating section is written inline as a nested object under the field's
                // own block.
                exportObject(sectionMetaInfo.getDataObjectMetaInfo(), docWriter, toRet, ignoreAdditionalFields);
            }
        }else {
            String type = fieldMetaInfo.getType();
            // A field with an empty type gets an empty block. A type that updateTypeProperty
            // rejects by returning false aborts the export with an error naming the field's
            // qualified name and the message.
            if(StringUtils.isNotEmpty(type)) {
                if(!updateTypeProperty(DesignerType.valueOf(type), docWriter, toRet)) {
                    throw new APIDocException("Inappropriate designerType for the field '" + fieldMetaInfo.getQualifiedName() + "'" +
                            " in the Message '"+metaInfo.getName()+"' .");
                }
            }
        }
        docWriter.endBlock(mangledName, toRet);
    }

    protected abstract boolean updateTypeProperty(DesignerType designerType, T docWriter, StringBuilder toRet);

    /**
     * Collects the names of non-optional fields in metadata order, applying the same
     * synthesized-field filter as exportObject, and returns an empty array when none qualify.
     */
    private String[] getRequiredFields(DataObjectMetaInfo metaInfo, boolean ignoreAdditionalFields) {
        List toRet = new ArrayList();
        for(int i = 0; i < metaInfo.getFieldCount(); i++) {
            FieldMetaInfo fieldMetaInfo = metaInfo.getFieldMetaInfo(i);
            if(fieldMetaInfo.isSynthesized() && ignoreAdditionalFields) {
                continue;
            }
            String mangledName = fieldMetaInfo.getName();
            if(!fieldMetaInfo.isOptional()) {
                toRet.add(mangledName);
            }
        }
        return (String[])toRet.toArray(new String[toRet.size()]);
    }
}
