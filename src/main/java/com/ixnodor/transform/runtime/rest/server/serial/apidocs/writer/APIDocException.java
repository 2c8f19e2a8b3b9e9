/*
 * Signals failures while generating API documentation, such as invalid schema input. Each
 * constructor passes its arguments unchanged to the matching TransformException constructor, so a
 * message, code, cause, data object, section or list is carried exactly as the base class carries
 * it. The no-argument form relies on the base default.
 */
package com.ixnodor.transform.runtime.rest.server.serial.apidocs.writer;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.ExceptionObject;
import com.ixnodor.transform.runtime.TransformException;

import java.util.List;

public class APIDocException extends TransformException {

    public APIDocException(String message) {
        super(message);
    }

    public APIDocException(String msg, String code) {
        super(msg, code);
    }

    public APIDocException() {
    }

    public APIDocException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public APIDocException(String msg, DataObject obj, int code, Object attr) {
        super(msg, obj, code, attr);
    }

    public APIDocException(ExceptionObject exobj) {
        super(exobj);
    }

    public APIDocException(DataObjectSection objs) {
        super(objs);
    }

    public APIDocException(List objs) {
        super(objs);
    }
}
