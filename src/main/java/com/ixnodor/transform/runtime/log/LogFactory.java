package com.ixnodor.transform.runtime.log;

import com.ixnodor.transform.util.log.Log;

/**
 * This class is responsible for creating categories 
 * hierarchically for Volante runtime and user code. For each entity participating 
 * in transformation a separate category is created underneath the root category 
 * {@value #ROOT_CATEGORY}. Examples of such categories are 
 * <li><code>volante.runtime.messageflow.XRequest.onMessage</code>
 * <li><code>volante.runtime.message.xRequestMsg</code>
 * <li><code>volante.runtime.mapping.rtMap</code>
 * <li><code>volante.runtime.validation.XRequest</code>
 * 
 * <p>The following example illustrates the use of the logging API:
 * 
 * <pre>
 * //to get the category for a message flow
 * Log log = LogFactory.getMessageFlowLog("XRequest.onMessage");
 * </pre>
 */
public abstract class LogFactory 
{
	/**
	 * Root category <code>volante.runtime</code> for the Volante runtime system.
	 */
	public static final String ROOT_CATEGORY = "volante.runtime";
	
	/**
	 * <code>messageflow</code> is used to write logs specific to 
	 * the message flow. The message flow category is named as <code>volante.runtime.messageflow.<FlowName>.processingMethod</code>. 
	 * In case of processing methods, for instance <code>volante.runtime.messageflow.XRequest.onMessage</code>
	 * will be the name of the logger, where <code>XRequest</code> is the name of the message flow.
	 */
	public static final String MESSAGE_FLOW_CATEGORY = ROOT_CATEGORY + ".messageflow";
	
	/**
	 * <code>message</code> is used to write logs specific to 
	 * message parsing, serialization and message 
	 * elements. The category is named as <code>volante.runtime.message.<MessageName></code>. 
	 * An example is <code>volante.runtime.message.xRequestMsg</code>, where <code>xRequestMsg</code>
	 * is the message name.
	 */
	public static final String MESSAGE_CATEGORY = ROOT_CATEGORY + ".message";	
	
	/**
	 * <code>validation</code> is used to write logs 
	 * related to validation of the message elements during parsing and serialization. The validation 
	 * category is named as <code>volante.runtime.validation.<MessageName>.
	 * An example is <code>volante.runtime.validation.xRequestMsg</code>, where <code>xRequestMsg</code>
	 * is the message name.
	 */
	public static final String VALIDATION_CATEGORY = ROOT_CATEGORY + ".validation";
	
	/**
	 * <code>processing</code> is used to write logs related to 
	 * code written by the user that is part of a processing method.
	 * An example is <code>volante.runtime.processing.xRequestMsg</code>, where <code>xRequestMsg</code>
	 * is the message name.
	 */
	public static final String PROCESSING_CATEGORY = ROOT_CATEGORY + ".processing";
	
	/**
	 * <code>mapping</code> is used to write logs related to 
	 * user code written for the purpose of concatenation and splitting. This code resides in the 
	 * mapping under an element and can be used 
	 * to debug user code involving concatenation and splitting. 
	 * The mapping category is named as <code>volante.runtime.mapping.<MappingName>.
	 * An example is <code>volante.runtime.mapping.rtMap</code>, where <code>rtMap</code>
	 * is the mapping name.
	 */
	public static final String MAPPING_CATEGORY = ROOT_CATEGORY + ".mapping";		
	
	/**
	 * While this initializer runs, log is still null, so getRuntimeLog creates the root log. Later
	 * calls return this cached instance.
	 */
	public final static Log log = getRuntimeLog();


	/**
	 * Creates a category by name to be used by a message flow.
	 * @param messageFlowName Name of the message flow for which to get a log.
	 * @return The log.
	 */
	public static Log getMessageFlowLog(String messageFlowName) {
		// For example, "XRequest.onMessage" gives the logger
		// "volante.runtime.messageflow.XRequest.onMessage".
		return createLog(MESSAGE_FLOW_CATEGORY + "." + messageFlowName);
	}

	/**
	 * Creates a category by name to be used by a message flow.
	 * @param serviceElement Name of the Service Element for which to get a log.
	 * @param messageFlowName Name of the message flow for which to get a log.
	 * @return The log.
	 */
	public static Log getMessageFlowLog(Object serviceElement, String messageFlowName) {
		// serviceElement may be null, in which case only the category name is used (see
		// createLog).
		return createLog(serviceElement, MESSAGE_FLOW_CATEGORY + "." + messageFlowName);
	}
		
	/**
	 * Creates a category by name to be used by a message.
	 * @param serviceElement Name of the Service Element for which to get a log.
	 * @param messageName Name of the message for which to get a log.
	 * @return The log.
	 */
	public static Log getMessageLog(Object serviceElement, String messageName) {
		return createLog(serviceElement, MESSAGE_CATEGORY + "." + messageName);
	}

	/**
	 * Creates a category by name to be used by a message.
	 * @param messageName Name of the message for which to get a log.
	 * @return The log.
	 */
	public static Log getMessageLog(String messageName) {
		// For example, "xRequestMsg" gives "volante.runtime.message.xRequestMsg".
		return createLog(MESSAGE_CATEGORY + "." + messageName);
	}
	
	/**
	 * Creates a category by name to be used by a mapping.
	 * @param serviceElement Name of the Service Element for which to get a log.
	 * @param mappingName Name of the mapping for which to get a log.
	 * @return The log.
	 */
	public static Log getMappingLog(Object serviceElement, String mappingName) {
		return createLog(serviceElement, MAPPING_CATEGORY + "." + mappingName);
	}

	/**
	 * Creates a category by name to be used by a mapping.
	 * @param mappingName Name of the mapping for which to get a log.
	 * @return The log.
	 */
	public static Log getMappingLog(String mappingName) {
		return createLog(MAPPING_CATEGORY + "." + mappingName);
	}	
	
	/**
	 * Creates a category by name to be used by validations for a message.
	 * @param serviceElement Name of the Service Element for which to get a log.
	 * @param messageName Name of the message for which to get a log.
	 * @return The log.
	 */
	public static Log getValidationLog(Object serviceElement, String messageName) {
		return createLog(serviceElement, VALIDATION_CATEGORY + "." + messageName);
	}
	
	/**
	 * Creates a category by name to be used by processing code.
	 * @param messageName Name of the message flow for which to get a log.
	 * @return The log.
	 */
	public static Log getProcessingLog(String messageName) {
		// The name is appended under "volante.runtime.processing". Any dotted parts of it become
		// further levels of the category.
		return createLog(PROCESSING_CATEGORY + "." + messageName);
	}

	/**
	 * Gets log for runtime.
	 * @return The log.
	 */
	public static Log getRuntimeLog() {
		// Null only during class initialization, through the static field above. After that the
		// cached root log is returned.
		if (log == null) {
			return createLog(ROOT_CATEGORY);
		}
		else {
			return log;
		}
	}
	
	/**
	 * Gets log for runtime.
	 * @param name Name of the entity for which to get a Log object.
	 * @return The log.
	 */
	public static Log getRuntimeLog(String name) {
		// For example, "keygen" gives "volante.runtime.keygen", which sits directly under the root
		// category.
		return createLog(ROOT_CATEGORY + "." + name);
	}	
	
	/**
	 * Gets log for runtime.
	 * @param serviceElement Name of the Service Element for which to get a log.
	 * @param name Name of the entity for which to get a Log object.
	 * @return The log.
	 */
	public static Log getRuntimeLog(Object serviceElement, String name) {
		return createLog(serviceElement, ROOT_CATEGORY + "." + name);
	}	
	
	/**
	 * Creates a category by name to be used by parser.
	 * @param entityName Name of the entity for which to get a Log object.
	 * @return The log.
	 */
	public static Log getParserLog(String entityName) {
		// Parsers share the message category, so parser output lands in the same logger as the
		// message itself.
		return getMessageLog(entityName);
	}
	
	/**
	 * Creates a category by name to be used by serializer.
	 * @param entityName Name of the entity for which to get a Log object.
	 * @return The log.
	 */
	public static Log getSerializerLog(String entityName) {
		// Serializers also use the message category, so a message's parser and serializer share
		// one logger.
		return getMessageLog(entityName);
	}			
	
    /**
     * The fully built category name is passed unchanged to the utility LogFactory.
     */
    static Log createLog(String name) {
		return com.ixnodor.transform.util.log.LogFactory.getLog(name);
	}
	
    /**
     * With a service element, its runtime class is passed along with the name. With null, only the
     * name is used, as in createLog(String).
     */
    static Log createLog(Object serviceElement, String name) {
    	if (serviceElement != null) {
    		return com.ixnodor.transform.util.log.LogFactory.getLog(serviceElement.getClass(), name);
    	}
    	else {
    		return com.ixnodor.transform.util.log.LogFactory.getLog(name);
    	}
	}

}
