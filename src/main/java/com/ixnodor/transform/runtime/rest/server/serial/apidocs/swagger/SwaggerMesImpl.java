package com.ixnodor.transform.runtime.rest.server.serial.apidocs.swagger;

import com.ixnodor.transform.runtime.DesignerType;
import com.ixnodor.transform.runtime.Message;
import com.ixnodor.transform.runtime.rest.server.serial.apidocs.MesImpl;
import com.ixnodor.transform.util.writer.AbstractWriter;

/**
 * One implementation of Mes object for Swagger format, which overrides updateTypeProperty to get the correct interpreter implementation for Swagger format.
 *
 * @param <T> document writer type
 */

public class SwaggerMesImpl<T extends AbstractWriter> extends MesImpl<T> {
    public SwaggerMesImpl(Message msg) {
        super(msg);
    }

    /**
     * Delegates to AbstractSwagger so designer types are written as Swagger types. The boolean
     * result is passed through unchanged.
     */
    @Override
    protected boolean updateTypeProperty(DesignerType designerType, AbstractWriter documentWriter, StringBuilder toRet) {
        return AbstractSwagger.updateTypeProperty(designerType, documentWriter, toRet);
    }
}
