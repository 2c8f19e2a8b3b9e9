/*
 * Contract for rendering a message's structure as schema text through a writer of type T. The mode
 * argument decides which additional fields are included, and failures surface as APIDocException.
 */
package com.ixnodor.transform.runtime.rest.server.serial.apidocs;

import com.ixnodor.transform.runtime.rest.server.serial.apidocs.writer.APIDocException;
import com.ixnodor.transform.runtime.rest.server.serial.apidocs.writer.AbstractDocGenerator;
import com.ixnodor.transform.util.writer.AbstractWriter;

/**
 * Interface to be implemented by a different implementations of Messages
 */
public interface Mes<T extends AbstractWriter>  {

    public String exportAsJSONSchema(T docWriter, AbstractDocGenerator.ADDITIONAL_FIELD_MESSAGE ADDITIONAL_FIELD_MESSAGE) throws APIDocException;

    public String exportAsYAMLSchema(T docWriter, AbstractDocGenerator.ADDITIONAL_FIELD_MESSAGE ADDITIONAL_FIELD_MESSAGE) throws APIDocException;

}
