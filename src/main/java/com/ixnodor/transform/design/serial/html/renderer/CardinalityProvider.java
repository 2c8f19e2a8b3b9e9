package com.ixnodor.transform.design.serial.html.renderer;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.volante.util.html.ValueProvider;

import java.lang.reflect.InvocationTargetException;

public class CardinalityProvider implements ValueProvider {
    /**
     * @see com.volante.util.html.ValueProvider#getValue(java.lang.Object, java.lang.String)
     */
    public Object getValue(Object bean, String propertyName) throws
                                                             IllegalAccessException, NoSuchMethodException,
                                                             InvocationTargetException {
        DataField fld = (DataField)bean;
        // Sections show min/max occurrences, and an UNBOUNDED max prints as "Unbound", e.g. min 0,
        // max -1 gives "0/Unbound". Plain fields show 0/1 or 1/1.
        if(fld.isSection()){
            return new StringBuilder(String.valueOf(fld.getMinOccurs())).append("/").append(fld.getMaxOccurs() == DataFieldSection.UNBOUNDED ? "Unbound" : String.valueOf(fld.getMaxOccurs())).toString();
        }else{
            return fld.isOptional() ? "0/1":"1/1";
        }
    }

}
