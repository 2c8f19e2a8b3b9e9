/*
 * Static helpers that give InputOutputFormat implementations shared behaviour for their parent,
 * display name and three fixed children.
 */
package com.ixnodor.transform.design;

public class InputOutputFormatSupport {

    public static InternalMessage getInternalMessage(InputOutputFormat inputOutputFormat) {
        // Assumes the format is also an IDesignElement whose parent is an InternalMessage;
        // otherwise the casts throw ClassCastException.
        return (InternalMessage)((IDesignElement)inputOutputFormat).getParent();
    }

    public static String getDisplayName(InputOutputFormat inputOutputFormat) {
        // An input format with standard S and rule name R is shown as "Input - S [R]"; every
        // format that is not an InputFormat gets the "Output - " prefix.
        return (inputOutputFormat instanceof InputFormat? "Input - " : "Output - ") + inputOutputFormat.getStandard() + " [" + inputOutputFormat.getRuleName() + "]";
    }

    public static int getChildCount(InputOutputFormat inputOutputFormat) {
        // Matches the indices 0 to 2 handled by getChild.
        return 3;
    }

    public static IDesignElement getChild(InputOutputFormat inputOutputFormat, int index) {
        switch(index) {
            case 0: return inputOutputFormat.getFieldsFormat();
            case 1: return inputOutputFormat.getValidationRules();
            case 2: return inputOutputFormat.getMappingRules();
            default: return null;
        }
    }
}
