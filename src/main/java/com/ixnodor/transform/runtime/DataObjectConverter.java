package com.ixnodor.transform.runtime;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Converts DataObject to and from other supported formats.
 * In the current implementation the only other supported format is Map.
 * DataObject can be converted to Map by using DataObjectMapAdapter class.
 * Map and List can be converted back to DataObject using fromMap and fromList.
 */
public class DataObjectConverter {
    /**
     * Initializes DataObject using contents of Map.
     * @param dataObj Data Object.
     * @param map Map converted to Data Object.
     * @throws TransformException
     */
    public static void fromMap(DataObject dataObj, Map map) throws TransformException
    {
        // A null map is treated as empty, so every section is cleared and every other field is set
        // to null.
        if(map == null){
            map = new HashMap();
        }
        DataObjectMetaInfo metaInfo = dataObj.getMetaInfo();
        int count = metaInfo.getFieldCount();
        for(int i = 0; i < count; i++){
            FieldMetaInfo fieldMetaInfo = metaInfo.getFieldMetaInfo(i);
            String name = fieldMetaInfo.getName();
            String mangledName = fieldMetaInfo.getMangledName();
            DesignerType type = fieldMetaInfo.getDesignerType();
            // The plain name is tried first and the mangled name only as a fallback; a null stored
            // under the plain name also falls through to the mangled name.
            Object obj = map.get(name);
            if(obj == null){
                obj = map.get(mangledName);
            }
            if(type.equals(DesignerTypes.SECTION_TYPE)){
                DataObjectSection sec = dataObj.getSection(i);
                // The section is cleared before any refill, so a missing key leaves it with no
                // elements rather than keeping the old ones.
                sec.clear();
                if(obj instanceof List){
                    List sectionList = (List) obj;
                    fromList(sec, sectionList);
                }
                else if(obj instanceof String && ((String)obj).trim().length() == 0){
                    // A blank string value creates one empty element.
                    sec.addElement(sec.createElement());
                }
                else if(obj != null){
                    // Any other non-null value for a section, such as a Map or a number, is
                    // rejected.
                    TransformException te = TransformException.createFormatted("SRT175",
                        new Object[]{name, obj});
                    throw te;
                }
            }
            else if(obj != null){
                try {
                    obj = Parsing.toRuntimeObject(obj, type, true);
                    dataObj.setField(i, obj);
                }
                catch(TransformException e){
                    // A converter error is rethrown unchanged except for the qualified field name.
                    e.setFieldName(dataObj.getQualifiedName(i));
                    throw e;
                }
                catch(Exception e){
                    // Any other failure is wrapped, and the original is kept as the detail.
                    TransformException te = TransformException.createFormatted("SRT176");
                    te.setFieldName(dataObj.getQualifiedName(i));
                    te.setDetail(e);
                    throw te;
                }
            }
            else {
                // An absent key resets the field to null, so values not in the map are not kept.
                dataObj.setNull(i);
            }
        }
    }
    /**
     * Initializes section using List.
     * @param section Section.
     * @param list List that contains Maps of Data Object elements.
     * @throws TransformException
     */
    public static void fromList(DataObjectSection section, List list) throws TransformException {
        section.clear();
        for(Object item : list){
            // Every non-null item must be a Map or a ClassCastException is thrown; null items are
            // skipped and create no element.
            Map map = (Map) item;
            if(map == null){
                continue;
            }
            DataObject obj = section.createElement();
            obj.fromMap(map);
            section.addElement(obj);
        }
    }
}
