/*
 * Contract for one platform's handling of types in generated code. Each method takes type, field
 * or value names as strings and returns a string, covering boxing and unboxing, null handling,
 * parsing and primitive-to-string forms, plus a nullability flag.
 */
package com.ixnodor.transform.design.codegen;

public interface PlatformType {

    public String getName();

    public String toString();

    public String primitiveToObject(final String argType);

    public String objectToPrimitive(final String argType);

    public String objectToPrimitiveCheckNull(final String argType);

    public String objectToPrimitiveWithNull(final String argType);

    public String objectToTypedObject(final String argType);

    public boolean isNullableType();

    public String generateParserString(final String parseObjName, final String filedName);

    public String getParsedString(final String filedName, final String fieldValue);

    public String generatePrimitiveToString(final String primitiveName);

}
