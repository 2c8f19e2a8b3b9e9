/*
 * Builds the parse and write exceptions of the universal runtime, each with a message formatted
 * from a message id and an argument array by StandardRuntimeResource.createFormatted. Every parse
 * overload wraps its arguments into an Object[] and ends in the array version, which may also keep
 * the field value. Each exception class is loaded by name only on first use and then held in a
 * static field.
 */
package com.ixnodor.transform.runtime.universal;

import com.ixnodor.transform.runtime.StandardRuntimeResource;

public class UniversalResource {

  public static UniversalParseException createUniversalParseExceptionFormatted(
      String messageId, String arg1, int arg2) {
    // The int is boxed so it can sit in the Object[]; for example ("X", "f", 3) yields {"f", 3}.
    return createUniversalParseExceptionFormatted(messageId, new Object[] {arg1,
        new Integer(arg2)});
  }

  public static UniversalParseException createUniversalParseExceptionFormatted(
      String messageId, String arg1, String arg2) {
    return createUniversalParseExceptionFormatted(messageId, new Object[] {arg1,
        arg2});
  }

  public static UniversalParseException createUniversalParseExceptionFormatted(
      String messageId, Object arg) {
    return createUniversalParseExceptionFormatted(messageId, new Object[] {arg});
  }

  public static UniversalParseException createUniversalParseExceptionFormatted(
      String messageId) {
    return createUniversalParseExceptionFormatted(messageId, new Object[0]);
  }

  public static UniversalParseException createUniversalParseExceptionFormatted(
      String messageId, Object[] args) {
    // On the first call the cached class is null, so classForName loads it and the assignment
    // inside the conditional stores it. Later calls reuse the stored class.
    return ((UniversalParseException) StandardRuntimeResource
        .createFormatted(
            (universalParseExceptionClass != null) ? universalParseExceptionClass
                : (universalParseExceptionClass =
                    classForName("com.ixnodor.transform.runtime.universal.UniversalParseException")),
            messageId, args));
  }

  /**
   * As createUniversalParseExceptionFormatted, with the rejected text of the field kept on the
   * exception as its field value.
   */
  public static UniversalParseException createUniversalParseExceptionFormattedWithValue(
      String messageId, Object[] args, String value) {
    UniversalParseException exc = createUniversalParseExceptionFormatted(messageId, args);
    // A null value leaves the field value unset on the exception.
    if (value != null) {
      exc.setFieldValue(value);
    }
    return exc;
  }

  public static UniversalWriteException createUniversalWriteExceptionFormatted(
      String messageId, Object[] args) {
    return ((UniversalWriteException) StandardRuntimeResource
        .createFormatted(
            (universalWriteExceptionClass != null) ? universalWriteExceptionClass
                : (universalWriteExceptionClass =
                    classForName("com.ixnodor.transform.runtime.universal.UniversalWriteException")),
            messageId, args));
  }

  static Class universalParseExceptionClass;
  static Class universalWriteExceptionClass;

  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      // Turns the checked ClassNotFoundException into an unchecked Error, so the factory methods
      // need not declare it.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
