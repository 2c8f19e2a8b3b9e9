/*
 * Sets up a SWIFT message from a map of string options. The message first runs its own initialize
 * hook. If a name is given, format info is resolved through the message catalog and the definition
 * is loaded into the message. Either way, initializeHeader then applies the header/trailer type
 * and the edit flags to the fields format, and it drops every validation rule when validations are
 * switched off. initialize needs a message that is a SwiftMessageFormat, while initializeHeader is
 * static and can be called on its own.
 */
package com.ixnodor.transform.design.swift;

import com.ixnodor.transform.design.AbstractMessageCatalog;
import com.ixnodor.transform.design.AbstractMessageInitializer;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.IMessageCatalog;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.util.StringUtils;

import java.util.Map;

public class SwiftMessageInitializer extends AbstractMessageInitializer{
	public void initialize(IMessage message, Map options, SerializationContext cxt) 
			throws SerialException {
        // The message's own hook runs before any option is read or any catalog data is loaded into
        // it.
        message.onInitialize(cxt);
        
        SwiftMessageFormat swiftExternalMessage = (SwiftMessageFormat)message;
        
        String name = (String)options.get("name");
        String version = (String)options.get("version");
        String header = (String)options.get("header");
        // The default header/trailer type comes from the message's standard, and an explicit
        // "header" option replaces it by name.
        SwiftHeaderTrailerType headerAndTrailerType = SwiftHeaderTrailerType.getPreferredTrailerTypes(
                swiftExternalMessage.getStandard());
        
        if(header != null) {
            headerAndTrailerType = SwiftHeaderTrailerType.valueOf(header);
        }
        
        // Boolean.valueOf gives false for null or for any text other than "true" (case ignored),
        // so a missing option means not modifiable. Customizable is the opposite unless no name is
        // given.
        boolean modifiable = Boolean.valueOf((String)options.get("modifiable")).booleanValue();
        boolean customizable = !modifiable;
        
        String validationStr = (String)options.get("validations");
        // Validations stay on by default, and only a value present and not "true" turns them off:
        // absent gives true, "false" gives false, "yes" gives false.
        boolean includeValidations = (validationStr == null || Boolean.valueOf(validationStr).booleanValue());
        
        
        String useBigDecimalStr = (String)options.get("useBigDecimal");
        boolean useBigDecimal = (useBigDecimalStr != null && Boolean.valueOf(useBigDecimalStr).booleanValue());
            
        if(!StringUtils.isEmpty(name)) {
            // Only name and version are known at first. An AbstractMessageCatalog replaces this
            // info with its resolved form, while any other catalog gets it unresolved.
            SwiftFormatInfo formatInfo = new SwiftFormatInfo(name, version, null, null, null);
            IMessageCatalog messageCatalog = getCatalog(message, cxt);
            if (messageCatalog instanceof AbstractMessageCatalog) {
            	AbstractMessageCatalog abstractMessageCatalog = (AbstractMessageCatalog) messageCatalog;
            	formatInfo = (SwiftFormatInfo) abstractMessageCatalog.resolveFormatInfo(formatInfo);
            }
            // Set on the type options before loadMessage, so the setting is already in place while
            // the message loads.
            if (useBigDecimal) {
            	SwiftFieldsFormat swiftFieldsFormat = (SwiftFieldsFormat)swiftExternalMessage.getFieldsFormat();
                swiftFieldsFormat.getSwiftTypeOptions().setUseBigDecimal(useBigDecimal);
            }
            messageCatalog.loadMessage(swiftExternalMessage, formatInfo, cxt); 
        }else {
        	// With no name nothing is loaded and the message stays fully editable, whatever the
        	// "modifiable" option says.
        	modifiable = true;
        	customizable = true;
        }

        SwiftFieldsFormat fieldsFormat = (SwiftFieldsFormat)swiftExternalMessage.getFieldsFormat();
        
        initializeHeader(swiftExternalMessage, headerAndTrailerType, modifiable, customizable, includeValidations);
	}

    /**
     * Stores the type and flags on the fields format, then builds the header and trailer through
     * initializeHeaderTrailer(true). When includeValidations is false, it empties the header, data
     * and trailer rule lists and removes the fields format's own validations. This removal runs
     * after the header and trailer are built.
     */
    static public void initializeHeader(
    		SwiftMessageFormat swiftMessageFormat, 
    		SwiftHeaderTrailerType headerAndTrailerType, 
    		boolean modifiable, boolean customizable,
    		boolean includeValidations
    		) 
    		throws SwiftException {
       
    	SwiftFieldsFormat swiftFieldsFormat = (SwiftFieldsFormat) swiftMessageFormat.getFieldsFormat();

        swiftFieldsFormat.setHeaderAndTrailerType(headerAndTrailerType);
        swiftFieldsFormat.setModifiable(modifiable);
        swiftFieldsFormat.setCustomizable(customizable);
        swiftFieldsFormat.initializeHeaderTrailer(true);

        if(!includeValidations) {
        	swiftMessageFormat.getValidationRules().getHeaderValidationRules().removeAllRules();
        	swiftMessageFormat.getValidationRules().getDataValidationRules().removeAllRules();
        	swiftMessageFormat.getValidationRules().getTrailerValidationRules().removeAllRules();

        	swiftFieldsFormat.removeAllValidations();
        }        
    }	
}
