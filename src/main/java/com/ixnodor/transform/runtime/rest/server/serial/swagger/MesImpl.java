/*
 * Writes a message's structure as JSON Schema text through a JSONHelper. exportAsJSONSchema
 * creates a data object from the message and hands its metadata to exportObject, which writes the
 * type, the required list and the properties. exportFieldInfo recurses back into exportObject for
 * sections, so nested sections become nested object or array schemas. The ignore flag decides
 * which fields appear: when it is true, synthesized fields are dropped from both the properties
 * and the required list, keeping the two consistent. All output accumulates in one StringBuffer
 * shared by the whole recursion.
 */
package com.ixnodor.transform.runtime.rest.server.serial.swagger;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.DesignerType;
import com.ixnodor.transform.runtime.FieldMetaInfo;
import com.ixnodor.transform.runtime.Message;
import com.ixnodor.transform.runtime.SectionMetaInfo;
import com.ixnodor.transform.runtime.rest.server.serial.swagger.json.JSONHelper;
import com.ixnodor.transform.runtime.rest.server.serial.swagger.json.SwaggerJSON;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

public class MesImpl implements Mes {
    static Log logger = LogFactory.getLog(MesImpl.class);
    private Message message;

    public MesImpl(Message message) {
        this.message = message;
    }

    /**
     * Example: for a message named Order this writes a block named Order holding only
     * non-synthesized fields and, unless ignoreComposites is true, a second block named Order-All
     * holding every field.
     */
    @Override
    public String exportAsJSONSchema(JSONHelper helper, boolean ignoreComposites) throws SwaggerException {

        StringBuffer buffer = new StringBuffer();

        try {
            DataObject obj = message.createObject();
            DataObjectMetaInfo metaInfo = obj.getMetaInfo();

            // Each startBlock is matched by an endBlock with the same name around the exported
            // content.
            helper.startBlock(obj.getMessageName(), buffer);
            exportObject(metaInfo, helper, buffer, true);
            helper.endBlock(obj.getMessageName(), buffer);

            if (!ignoreComposites) {
                helper.startBlock(obj.getMessageName().concat(
                        "-All"),buffer);
                exportObject(metaInfo, helper, buffer, false);
                helper.endBlock(obj.getMessageName().concat(
                        "-All"),buffer);
            }


        } catch (RemoteException e) {
            // On failure the partial buffer is discarded and a SwaggerException is raised.
            if (logger.isErrorEnabled()) {
                logger.error(e);
            }

            e.printStackTrace();
            throw new SwaggerException("Could not export the message as JSON schema: "
                    + e.toString());
        }

        return buffer.toString();
    }

    /**
     * Writes the type first, then the required list (only when at least one field is mandatory),
     * then the properties. Recursion into sections passes the same ignoreNonPrimitiveFields value
     * down.
     */
    private void exportObject(DataObjectMetaInfo metaInfo, JSONHelper helper,
            StringBuffer buffer, boolean ignoreNonPrimitiveFields)
                    throws SwaggerException, RemoteException {
        // first write type
        helper.writeField("type", "object", buffer);

        // collect the names of mandatory fields
        String[] requiredFields = getRequiredFields(metaInfo, ignoreNonPrimitiveFields);
        // An empty required array is never written.
        if (requiredFields.length > 0) {
            helper.writeField("required", requiredFields,
                    buffer);
        }

        // next write properties of this type.

        helper.startBlock("properties",buffer);

        for (int i = 0; i < metaInfo.getFieldCount(); i++) {
            FieldMetaInfo fieldInfo = metaInfo.getFieldMetaInfo(i);
            // A field is skipped only when it is synthesized and the flag is set; with the flag
            // off, every field is exported.
            if (!(fieldInfo.isSynthesized() && ignoreNonPrimitiveFields))
                exportFieldInfo(metaInfo, fieldInfo, helper, buffer,
                        ignoreNonPrimitiveFields);
        }
        
        helper.endBlock("properties",buffer);
    }

    /**
     * Each field becomes a block named after it. Plain fields get a type from SwaggerJSON. A
     * section becomes an object schema or, when repeating, an array whose items are the section's
     * object schema.
     */
    private void exportFieldInfo(DataObjectMetaInfo metaInfo,
            FieldMetaInfo fieldInfo, JSONHelper helper, StringBuffer buffer,
            boolean ignoreNonPrimitiveFields) throws SwaggerException,
                    RemoteException {

        String fieldName = fieldInfo.getName();
        helper.startBlock(fieldName, buffer);

        if (!fieldInfo.isSection()) {
            String designerType = fieldInfo.getType();
            // A plain field with an empty designer type gets a block with no type entry.
            if (StringUtils.isNotEmpty(designerType)) {
                DesignerType fldNeDesignerType = DesignerType.valueOf(designerType);
                boolean status = SwaggerJSON.updateTypeProperty(fldNeDesignerType, helper, buffer);
                // This SwaggerException is not caught in exportAsJSONSchema, which handles only
                // RemoteException, so it reaches the caller directly.
                if (!status) {
                    throw new SwaggerException(
                            "Inappropriate designerType for the field '"
                                    + fieldInfo.getQualifiedName()
                                    + "' in the Message '" + metaInfo.getName()
                                    + "' .");
                }
            }
        } else {
            // The cast requires every field whose isSection() is true to be a SectionMetaInfo;
            // otherwise a ClassCastException is thrown.
            SectionMetaInfo sectionMetaInfo = (SectionMetaInfo) fieldInfo;

            if (fieldInfo.isRepeating()) {

                // write type array.
                helper.writeField("type",
                        "array",
                        buffer);

                // get min & max occurs
                helper.writeField("minItems",
                        String.valueOf(sectionMetaInfo.getMinOccurs()),
                        buffer,false);

                // A maxOccurs of -1 leaves maxItems out, so the array has no upper bound. Example:
                // minOccurs 1 and maxOccurs 5 give minItems 1 and maxItems 5.
                if (sectionMetaInfo.getMaxOccurs() != -1)
                    helper.writeField("maxItems",
                            String.valueOf(sectionMetaInfo.getMaxOccurs()),
                            buffer,false);

                helper.startBlock("items",buffer);
                DataObjectMetaInfo metaInfo1 = sectionMetaInfo.getDataObjectMetaInfo();
                exportObject(metaInfo1, helper, buffer,ignoreNonPrimitiveFields);
                helper.endBlock("items",buffer);
            } else {
                DataObjectMetaInfo metaInfo1 = sectionMetaInfo.getDataObjectMetaInfo();

                exportObject(metaInfo1, helper, buffer,ignoreNonPrimitiveFields);
            }
        }

        helper.endBlock(fieldName,buffer);

    }

    /**
     * Applies the same synthesized-field filter as exportObject, so the required list names only
     * fields that appear under properties, in field index order.
     */
    private String[] getRequiredFields(DataObjectMetaInfo metaInfo,
            boolean ignoreNonPrimitiveFields) {

        List<String> stringList = new ArrayList<String>();
        for (int i = 0; i < metaInfo.getFieldCount(); i++) {
            FieldMetaInfo fieldInfo = metaInfo.getFieldMetaInfo(i);
            if (fieldInfo.isSynthesized() && ignoreNonPrimitiveFields)
                continue;
            String fldName = fieldInfo.getName();
            if (!fieldInfo.isOptional()) {
                stringList.add(fldName);
            }
        }

        return stringList.toArray(new String[stringList.size()]);
    }
}
