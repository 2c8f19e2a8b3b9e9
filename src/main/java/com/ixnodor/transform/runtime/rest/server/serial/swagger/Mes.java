/*
 * Single-method contract that turns a message into JSON schema text through a JSONHelper.
 */
package com.ixnodor.transform.runtime.rest.server.serial.swagger;

import com.ixnodor.transform.runtime.rest.server.serial.swagger.json.JSONHelper;

/**
 * A message that the Swagger writer exports as a JSON schema.
 */
public interface Mes {

    String exportAsJSONSchema(JSONHelper helper, boolean ignoreComposites) throws SwaggerException;
}
