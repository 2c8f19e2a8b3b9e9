/*
 * Supplies the last-modified date of a file element's file for a table cell, or null when there is
 * no row object.
 */
package com.ixnodor.transform.design.serial.html.renderer;

import com.ixnodor.transform.design.FileElement;
import com.volante.util.html.ValueProvider;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;

public class FileDateModifiedProvider implements ValueProvider {
    /**
     * @see com.volante.util.html.ValueProvider#getValue(java.lang.Object, java.lang.String)
     */
    public Object getValue(Object bean, String propertyName) throws
                                                             IllegalAccessException, NoSuchMethodException,
                                                             InvocationTargetException {
        if (bean != null) {
            FileElement fileDesignElement = (FileElement)bean;
            // File.lastModified returns 0 for a missing or unreadable file, so such a file shows
            // the epoch date instead of raising an error.
            return new Date(new File(fileDesignElement.getFileName()).lastModified());
        }
        else {
            return null;
        }

    }

}
