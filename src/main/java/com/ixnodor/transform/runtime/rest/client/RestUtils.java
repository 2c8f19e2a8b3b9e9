/*
 * Writes parsing and serialization settings into a TransformContext as properties under fixed
 * keys. Flags are stored as strings and options as enum names.
 */
package com.ixnodor.transform.runtime.rest.client;

import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.UnrecognizedFieldOption;
import com.ixnodor.transform.runtime.formula.DataObjectFunctions;

/**
 * Utility methods for REST client operations.
 */
public class RestUtils {

    public static String calcPath(RestClientOperation operation) {
        return null;
    }

    /**
     * The option must be non-null, since its name() is stored. When allowDerivedTypes is false,
     * the discriminator property is not cleared, so a value left by an earlier call on the same
     * context remains.
     */
    public static void setSerializationInfo(String messageName, boolean allowDerivedTypes,
            UnrecognizedFieldOption option, TransformContext context) throws TransformException {
        if (allowDerivedTypes) {
            String discriminatorField = DataObjectFunctions.getDiscriminatorField(messageName, true);
            context.setProperty("discriminator.field.name", discriminatorField);
        }
        // Stored as the text "true" or "false", not as a Boolean.
        context.setProperty("allow.derived.types", String.valueOf(allowDerivedTypes));
        context.setProperty("unrecognizedFields.option", option.name());
    }

    /**
     * Writes the same three keys as setSerializationInfo, so calling both on one context leaves
     * the values from whichever ran last.
     */
    public static void setParsingInfo(String messageName, boolean allowDerivedTypes, UnrecognizedFieldOption option,
            TransformContext context) throws TransformException {
        if (allowDerivedTypes) {
            String discriminatorField = DataObjectFunctions.getDiscriminatorField(messageName, true);
            context.setProperty("discriminator.field.name", discriminatorField);
        }
        context.setProperty("allow.derived.types", String.valueOf(allowDerivedTypes));
        context.setProperty("unrecognizedFields.option", option.name());
    }

}
