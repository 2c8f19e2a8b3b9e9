/*
 * Decides how unrecognized fields are handled. The unrecognizedFields.option property on the
 * transform context takes precedence, given either as an option name or as an
 * UnrecognizedFieldOption. Otherwise the data object's meta-info option is used. Each include,
 * ignore or report-error check resolves that option first, then lets any option other than DEFAULT
 * answer alone, and otherwise falls back to the data object's own flags.
 */
package com.ixnodor.transform.runtime;

public class UnrecognizedFieldOptionUtils {

    public static final String UNRECOGNIZED_FIELDS_OPTION = "unrecognizedFields.option";

    public static UnrecognizedFieldOption getUnrecognizedFieldOption(TransformContext cxt) {
        // With no data object, the result is null whenever the context gives no usable option.
        return getUnrecognizedFieldOption(null, cxt);
    }

    public static UnrecognizedFieldOption getUnrecognizedFieldOption(DataObject obj, TransformContext cxt) {
        if (cxt != null) {
            Object property = cxt.getProperty(UNRECOGNIZED_FIELDS_OPTION);
            if (property != null) {
                try {
                    if (property instanceof String) {
                        // The name is upper-cased before valueOf, so "include" matches INCLUDE. A
                        // display name such as "Report Error" becomes "REPORT ERROR", which fails
                        // because the constant has an underscore, and falls through to the
                        // object's option.
                        return UnrecognizedFieldOption.valueOf(((String) property).toUpperCase());
                    } else if (property instanceof UnrecognizedFieldOption) {
                        return (UnrecognizedFieldOption) property;
                    }
                } catch (IllegalArgumentException e) {
                    // unknown option names fall back to the data object's option
                }
            }
        }
        // A null context, a property of another type and an unknown name all reach this line. A
        // null result sends the two-argument checks to the data object's own flags.
        return obj != null ? obj.getMetaInfo().getUnrecognizedFieldOption() : null;
    }

    public static boolean includeUnrecognizedFields(DataObject dataObject, TransformContext cxt) {
        UnrecognizedFieldOption option = getUnrecognizedFieldOption(dataObject, cxt);
        return includeUnrecognizedFields(dataObject, option);
    }

    /**
     * An option other than null or DEFAULT decides alone. Only null or DEFAULT reads the data
     * object, which must then be non-null.
     */
    public static boolean includeUnrecognizedFields(DataObject dataObject, UnrecognizedFieldOption overridingOption) {
        if (overridingOption != null && overridingOption != UnrecognizedFieldOption.DEFAULT) {
            return UnrecognizedFieldOption.INCLUDE.equals(overridingOption);
        }
        return dataObject.canAllowUnhandledFields();
    }

    public static boolean ignoreUnrecognizedFields(DataObject dataObject, TransformContext cxt) {
        UnrecognizedFieldOption option = getUnrecognizedFieldOption(dataObject, cxt);
        return ignoreUnrecognizedFields(dataObject, option);
    }

    public static boolean ignoreUnrecognizedFields(DataObject dataObject, UnrecognizedFieldOption overridingOption) {
        // Example: with INCLUDE as the option this returns false, even if the data object can
        // ignore unhandled fields.
        if (overridingOption != null && overridingOption != UnrecognizedFieldOption.DEFAULT) {
            return UnrecognizedFieldOption.IGNORE.equals(overridingOption);
        }
        return dataObject.canIgnoreUnhandledFields();
    }

    public static boolean reportErrorOnUnrecognizedFields(DataObject dataObject, TransformContext cxt) {
        UnrecognizedFieldOption option = getUnrecognizedFieldOption(dataObject, cxt);
        return reportErrorOnUnrecognizedFields(dataObject, option);
    }

    public static boolean reportErrorOnUnrecognizedFields(DataObject dataObject, UnrecognizedFieldOption overridingOption) {
        if (overridingOption != null && overridingOption != UnrecognizedFieldOption.DEFAULT) {
            return UnrecognizedFieldOption.REPORT_ERROR.equals(overridingOption);
        }
        // With no option or DEFAULT, an error is reported only when the data object neither
        // ignores nor allows unhandled fields.
        return !dataObject.canIgnoreUnhandledFields() && !dataObject.canAllowUnhandledFields();
    }
}
