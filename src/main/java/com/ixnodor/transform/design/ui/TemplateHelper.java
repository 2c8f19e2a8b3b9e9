package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.DesignerType;

/**
 * Helper methods for templates.
 */
public class TemplateHelper {

    /**
     * Gets the Java type name of the specified type name.
     * @param typeName The type name.
     * @return The type name, unchanged.
     */
    public static String JavaType(String typeName) {
        // The type name is returned unchanged.
        return typeName;
    }

    /**
     * Gets the Java type name of the specified designer data type.
     * @param type The designer data type.
     * @return The string form of the designer data type.
     */
    public static String JavaType(DesignerType type) {
        // The Java name comes from DesignerType.toString. A null type throws NullPointerException.
        return type.toString();
    }
}
