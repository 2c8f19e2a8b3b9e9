/*
 * Orders two DataObjects field by field. The i-th index in fieldIndex1 is read from the first
 * object and compared with the i-th index in fieldIndex2 read from the second, and the first pair
 * that differs decides the result. The two getter methods render the compared values of either
 * side as text.
 */
package com.ixnodor.transform.runtime.etl;

import com.ixnodor.transform.runtime.DataObject;

import java.util.Comparator;

public class ObjectsFieldComparator implements Comparator{
    int[] fieldIndex1;
    int[] fieldIndex2;
    ObjectsFieldComparator(int[] fieldIndex1, int[] fieldIndex2){
        this.fieldIndex1 = fieldIndex1;
        this.fieldIndex2 = fieldIndex2;
    }
    /**
     * fieldIndex2 must be at least as long as fieldIndex1. Returns 0 when every pair is equal or
     * fieldIndex1 is empty. Example: with {2,0} and {1,3}, obj1 field 2 is compared to obj2 field
     * 1, and obj1 field 0 to obj2 field 3 only on a tie.
     */
    public int  compare(Object o1, Object o2){
        DataObject obj1 = (DataObject) o1;
        DataObject obj2 = (DataObject) o2;
        int c = 0;
        for(int i = 0; i < fieldIndex1.length; i++){
            int index1 = fieldIndex1[i];
            int index2 = fieldIndex2[i];
            Object field1 = obj1.getField(index1);
            Object field2 = obj2.getField(index2);
            int cmp = CachedSectionFunctions.compareValue(field1, field2);
            if(cmp != 0){
                c = cmp;
                break;
            }
        }
        return c;
    }
    /**
     * Each value is followed by a space, and a null object gives "<NULL>".
     */
    String getFirstValues(DataObject obj1){
        StringBuffer toRet = new StringBuffer();
        if(obj1 == null) {
            toRet.append("<NULL>");
        } else {
            for(int index1 : fieldIndex1) {
                
                Object field1 = obj1.getField(index1);
                toRet.append(field1).append(" ");
            }
        }
        return toRet.toString();
    }
    String getSecondValues(DataObject obj2) {
        StringBuffer toRet = new StringBuffer();
        if(obj2 == null) {
            toRet.append("<NULL>");
        } else {
            for(int index2 : fieldIndex2) {
                Object field2 = obj2.getField(index2);
                toRet.append(field2).append(" ");
            }
        }
        return toRet.toString();
    }
}
