/*
 * Supplies a file element's file size as display text for a table cell, or null when there is no
 * row object.
 */
package com.ixnodor.transform.design.serial.html.renderer;

import com.ixnodor.transform.design.FileElement;
import com.ixnodor.transform.util.IOUtil;
import com.volante.util.html.ValueProvider;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

public class FileSizeProvider implements ValueProvider {
    /**
     * @see com.volante.util.html.ValueProvider#getValue(java.lang.Object, java.lang.String)
     */
    public Object getValue(Object bean, String propertyName) throws
                                                             IllegalAccessException, NoSuchMethodException,
                                                             InvocationTargetException {
        if (bean != null) {
            FileElement fileDesignElement = (FileElement)bean;
            // File.length returns 0 for a missing file, so zero goes to the size formatter instead
            // of an error being raised.
            return IOUtil.byteCountToDisplaySize(new File(fileDesignElement.getFileName()).length());
        }
        else {
            return null;
        }

    }

}
