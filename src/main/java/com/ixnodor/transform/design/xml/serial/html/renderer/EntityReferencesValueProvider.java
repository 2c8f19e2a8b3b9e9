/*
 * Turns an entity-references property value into one display string for the "Entity References"
 * column of the XML fields report.
 */
package com.ixnodor.transform.design.xml.serial.html.renderer;

import com.ixnodor.transform.design.xml.EntityInfo;
import com.volante.util.html.PropertyValueProvider;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

public class EntityReferencesValueProvider extends PropertyValueProvider {


    public EntityReferencesValueProvider() {

    }


    /**
     * Expects a List of EntityInfo and joins each entry's location with " , " between entries. For
     * example, locations a and b give "a , b", one entry gives just its location, and an empty
     * list gives "".
     */
    public String fixValue(Object columnValue) {
        List entities = (List)columnValue;
        String entityReferences ="";
        for(int i=0;i<entities.size();i++){
            EntityInfo info = (EntityInfo)entities.get(i);
            entityReferences=entityReferences+info.getLocation();
            if(i!=entities.size()-1){
                entityReferences = entityReferences+" , ";
            }
        }
        return entityReferences;
    }


    /**
     * Reads the raw property through the base provider, then replaces it with the joined string.
     */
    public Object getValue(Object obj, String property)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Object columnValue = super.getValue(obj, property);
        return fixValue(columnValue);
    }
}
