/*
 * A shared placeholder internal message named "Undefined". The static accessors hand out one
 * instance, a section and a format built from it, and an identity mapping from its message
 * structure to itself. Its normalized format counts as equal to any DataFormat and reports itself
 * dynamic.
 */
package com.ixnodor.transform.design;

public class UndefinedMessage extends InternalMessage {
  /**
   * Static fields initialise in textual order, so instance must stay above sectionInstance and
   * undefinedMapping, which read it.
   */
  private static UndefinedMessage instance = new UndefinedMessage();
  
  public static UndefinedMessage getUndefinedMessage() {
    return instance;
  }
  
  private static DataFieldSection sectionInstance = new DataFieldSection(instance.getName(), instance.getNormalizedFormat());
  
  public static DataFieldSection getUndefinedMessageSection() {
    return sectionInstance;
  }
  
  public static DataFormat getUndefinedFormat() {
    return instance.getNormalizedFormat();
  }
  
  private static MessageMapping undefinedMapping = new MessageMapping("Undefined", instance.getMessageStructure(), instance.getMessageStructure());
  
  public static MessageMapping getUndefinedMapping() {
      return undefinedMapping;
  }

  public UndefinedMessage() {
    super("Undefined");
  }
  
  protected MessageNormalizedFormat createNormalizedFormat() {
    return new MessageNormalizedFormat("Internal Format") {
      public boolean equals(Object obj) {
        // Any DataFormat compares equal, so the undefined format matches every format it is tested
        // against; other objects fall back to the inherited equals.
        if(obj instanceof DataFormat) {
          DataFormat format = (DataFormat)obj;
          return true;
        } else {
          return super.equals(obj);
        }
      }
      public boolean isDynamicFormat() {
          return true;
      }
    };
  }
}
