/*
 * Presents a DataObject as a java.util.Map keyed by field name, where a field counts as present
 * only while its value is non-null. Every read and write goes straight through to the wrapped
 * object, so the map holds no values of its own. entrySet builds a new set of Entry views over the
 * fields that are non-null at call time; removing from that set or calling setValue on an entry
 * writes back to the object. keySet comes from AbstractMap, which derives it from entrySet.
 */
package com.ixnodor.transform.runtime;

import java.util.AbstractMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Implements Map using DataObject.
 * @see DataObjectConverter
 */
public class DataObjectMapAdapter extends AbstractMap implements Map {
    DataObject obj;
    public DataObjectMapAdapter(DataObject obj){
        this.obj = obj;
    }
    @Override
    public int size(){
        // Counts only fields whose isNull is false, so with three fields of which one is null the
        // size is 2.
        int size = 0;
        int count = obj.getFieldCount();
        for(int i = 0; i < count; i++){
            if(! obj.isNull(i)){
                size ++;
            }
        }
        return size;
    }
    @Override
    public Object get(Object key){
        // A key that is not a String fails this cast with ClassCastException.
        String fieldName = (String) key;
        return obj.getField(fieldName);
    }
    @Override
    public Object put(Object key, Object value){
        String fieldName = (String) key;
        // The old value is read before the write so it can be returned, as Map.put requires.
        Object old = obj.getField(fieldName);
        obj.setField(fieldName, value);
        return old;
    }
    @Override
    public Object remove(Object key){
        String fieldName = (String) key;
        Object old = obj.getField(fieldName);
        // The field is not deleted; setting it null drops it from size, entrySet and containsKey.
        obj.setNull(fieldName);
        return old;
    }
    @Override
    public boolean containsKey(Object key){
        String fieldName = (String) key;
        // getFieldIndexIfExists returns -1 for an unknown name instead of throwing, so an unknown
        // key gives false; a known field holding null also gives false.
        int index = obj.getMetaInfo().getFieldIndexIfExists(fieldName);
        return (index != -1 && obj.getField(index) !=null);
    }
    @Override
    public boolean isEmpty(){
        int count = obj.getFieldCount();
        for(int i = 0; i < count; i++){
            if(! obj.isNull(i)){
                return false;
            }
        }
        return true;
    }
    @Override
    public void clear(){
        int count = obj.getFieldCount();
        for(int i = 0; i < count; i++){
            obj.setNull(i);
        }
    }
    @Override
    public Set keySet(){
        return super.keySet();
    }
    @Override
    public Set entrySet(){
        DataObjectMetaInfo dataObjectMetaInfo = obj.getMetaInfo();
        int count = obj.getFieldCount();
        // remove is overridden so that removing an Entry nulls its field; it returns false when
        // the field is already null.
        Set entries = new HashSet(){
            @Override
            public boolean remove(Object o){
                Entry entry = (Entry) o;
                if(!obj.isNull(entry.fieldMetaInfo.getIndex())){
                    obj.setNull(entry.fieldMetaInfo.getIndex());
                    return true;
                }
                return false;
            }
        };
        for(int i = 0; i < count; i++){
            FieldMetaInfo fieldMetaInfo = dataObjectMetaInfo.getFieldMetaInfo(i);
            // Only fields with a non-null value get an entry, but each entry reads its value live
            // from the object.
            if(obj.getField(i) != null){
                entries.add(new Entry(fieldMetaInfo));
            }
        }
        return entries;
    }
    class Entry implements Map.Entry {
        FieldMetaInfo fieldMetaInfo;
        Entry(FieldMetaInfo fieldMetaInfo){
            this.fieldMetaInfo = fieldMetaInfo;
        }
        @Override
        public Object getKey(){
            return fieldMetaInfo.getName();
        }
        @Override
        public Object getValue(){
            return obj.getField(fieldMetaInfo.getIndex());
        }
        @Override
        public Object setValue(Object value){
            Object old = obj.getField(fieldMetaInfo.getIndex());
            obj.setField(fieldMetaInfo.getIndex(), value);
            return old;
        }
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Entry entry = (Entry) o;

            // Equality and hashCode depend only on the field's meta info, not its value, so the
            // HashSet holds at most one entry per field.
            if (!fieldMetaInfo.equals(entry.fieldMetaInfo)) return false;

            return true;
        }
        @Override
        public int hashCode() {
            return fieldMetaInfo.hashCode();
        }
    }
}
