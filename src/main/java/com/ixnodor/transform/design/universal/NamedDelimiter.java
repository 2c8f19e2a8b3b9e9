package com.ixnodor.transform.design.universal;

import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;

/**
 * A delimiter string identified by a name.
 */

 public class NamedDelimiter implements Cloneable {
 	
  /**
   * Prefix of the property label used when reporting delimiter differences.
   */
  public static final String NAMED_DELIMITER = "Named Delimiter"; 
 
  /**
   * NamedDelimiter constructor.
   * @param name The name of the NamedDelimiter.
   * @param delimiter The string that represents the delimiter.
   */
  public NamedDelimiter(String name, String delimiter) {
  	this.name = name;
    this.delimiter = delimiter;
  }

  /**
   * NamedDelimiter constructor.
   * @param name The name of the NamedDelimiter.
   */
  public NamedDelimiter(String name) {
    this.name = name;
    // Delimiter starts empty rather than null.
    this.delimiter = "";
  }

  /**
   * Return the delimiter name.
   */
  public String getName() { return name; }

  /**
   * Set the delimiter name.
   */
  public void setName(String name) { this.name = name; }

  /**
   * Return the delimiter value.
   */
  public String getDelimiter() { return delimiter; }

  /**
   * Set the delimiter value.
   */
  public void setDelimiter(String delimiter) { this.delimiter = delimiter; }


  /**
   * A shallow copy is enough because both fields are Strings.
   */
  public Object clone() {
    try {
      return super.clone();
    }
    catch (CloneNotSupportedException e) {
      throw new InternalError();
    }
  }

  public String toString() {
    // For example, name "Comma" with delimiter "," gives "Comma ,", and a null name prints as
    // "null".
    return name + " " + delimiter;
  }

  public void diff(NamedDelimiter other, DiffMessageListener listener) {
    //delimiter diff
    DiffHelper.diffString(getDelimiter(), other.getDelimiter(), "Format Option", "Format Option", getNamedDelimiterName(this, other), listener, false);
  }
  
  public static String getNamedDelimiterName(NamedDelimiter d1, NamedDelimiter d2) {
    // Prefers the first name and falls back to the second, as in "Named Delimiter(Comma)"; if both
    // are null it returns the plain label.
    if (d1 != null) return NAMED_DELIMITER + "(" + d1.getName() +")";
    if (d2 != null) return NAMED_DELIMITER + "(" + d2.getName() +")";
    return NAMED_DELIMITER; 
  }
  
  

  String name;
  String delimiter;

}
