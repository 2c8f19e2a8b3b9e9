/*
 * Key names and fixed values written into Swagger 2.0 documents by AbstractSwagger, such as field
 * names, the type names "object" and "array", the "in" values "path" and "formData", and the
 * "$ref" key. The class holds only static constants and cannot be instantiated.
 */
package com.ixnodor.transform.runtime.rest.server.serial.apidocs.swagger;

import com.ixnodor.transform.runtime.rest.server.serial.apidocs.AbstractConstant;

public class SwaggerConstants extends AbstractConstant {
	/**
	 * The private constructor stops instantiation; only the static constants are meant to be used.
	 */
	private SwaggerConstants() {
	}

	public static final String SWAGGER = "swagger";
	/**
	 * Written by generateInfo0 as the value of the leading "swagger" field.
	 */
	public static final String SWAGGER_VERSION = "2.0";
	public static final String OBJECT = "object";
	public static final String ARRAY = "array";
	public static final String TYPE = "type";
	public static final String REQUIRED = "required";
	public static final String PROPERTIES = "properties";
	public static final String TITLE = "title";
	public static final String ITEMS = "items";
	public static final String MIN_ITEMS = "minItems";
	public static final String MAX_ITEMS = "maxItems";

	public static final String DESCRIPTION = "description";
	public static final String DEFAULT = "default";
	public static final String MAX_LENGTH = "maxLength";
	public static final String FORMAT = "format";
	public static final String PATTERN = "pattern";
	public static final String TAGS = "tags";
	public static final String PATHS = "paths";
	public static final String DEFINITIONS = "definitions";
	public static final String NAME = "name";
	public static final String INFO = "info";
	public static final String CONTACT = "contact";
	public static final String URL = "url";
	public static final String EMAIL = "email";
	public static final String VERSION = "version";
	public static final String HOST = "host";
	public static final String BASE_PATH = "basePath";
	/**
	 * The value is plural because Swagger expects a list, and generateInfo0 writes a one-element
	 * array under this key.
	 */
	public static final String SCHEME = "schemes";
	public static final String SUMMARY = "summary";
	public static final String OPERATION_ID = "operationId";
	public static final String CONSUMES = "consumes";
	public static final String PRODUCES = "produces";
	
	public static final String DEPRECATED = "deprecated";
	public static final String PARAMETERS = "parameters";
	public static final String RESPONSES = "responses";
	
	/**
	 * These two replace the binding types "uri" and "form" in toBindingName.
	 */
	public static final String PATH = "path";
	public static final String FORM_DATA = "formData";
	public static final String IN = "in";
	public static final String SCHEMA = "schema";
	/**
	 * Combined with the "#/definitions/" prefix by writeSchemaRef, so references point into the
	 * definitions block.
	 */
	public static final String DOLLAR_REF = "$ref";
	
}
