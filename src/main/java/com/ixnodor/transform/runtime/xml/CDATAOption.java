package com.ixnodor.transform.runtime.xml;

/**
 * Describes the CDATA options.
 * 
 */
public enum CDATAOption {
   /**
    * It specifies the default behavior. In this option the writer will create a single CDATA block if the incoming text has any of the invalid characters and if it "turns-off"
    * escaping or writes as is (escaping, none) then.
    */
   DEFAULT("Default"),

   /**
    * In this option the writer creates a single CDATA block even if there are no invalid characters in the incoming text.
    */
   ALWAYS("Always"),

   /**
    * In this option the writer creates a single CDATA block only if there are any invalid characters in the incoming text and this behavior is independent of the escaping
    * option. Ex : escaping, none will wont have any effect.
    */
   WHEN_REQUIRED("When Required");

   /**
    * It holds the CDATAOption name.
    */
   private String name;

   CDATAOption(String name) {
      this.name = name;
   }

   /**
    * Returns the CDATAOption name.
    */
   @Override
   public String toString() {
      // This returns the display name, such as "When Required", not the constant name. Use
      // toCDATAOptionString to get back a name valueOf accepts.
      return name;
   }

   /**
    * It returns the toUpperCase and by replacing with '_' for the ' ' from the given string.
    * 
    * @param name
    * @return toCDATAOptionString
    */
   public static String toCDATAOptionString(String name) {
      // This maps a display name to a constant name. For example, " when required " becomes
      // "WHEN_REQUIRED". A null name throws NullPointerException.
      name = name.toUpperCase().trim();
      return name.replace(' ', '_');
   }
}
