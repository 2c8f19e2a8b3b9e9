package com.ixnodor.transform.runtime.rest.server.serial.apidocs.swagger;

import com.ixnodor.transform.runtime.Message;
import com.ixnodor.transform.runtime.rest.server.serial.apidocs.LookupScopeImpl;
import com.ixnodor.transform.runtime.rest.server.serial.apidocs.Mes;
import com.ixnodor.transform.util.writer.AbstractWriter;

/**
 * This class stores all the {@link Mes} ,{@link Vars} and {@link Fld} properties for evaluating them in Swagger format.
 *
 * @param <T> document writer type
 */

public class SwaggerLookupScopeImpl<T extends AbstractWriter> extends LookupScopeImpl {

    /**
     * Gets the MessageImpl object.
     * @param msg for which message is generated
     * @return MessageImpl object
     */
    @Override
    protected Mes getMesImpl(Message msg) {
        // Returns the Swagger variant so that messages created by this scope write their type
        // properties through the Swagger type mapping.
        return new SwaggerMesImpl<T>(msg);
    }

}
