/*
 * Parses an option name case-insensitively, so "validate" gives VALIDATE; any unrecognized name
 * falls back to OVERRIDE.
 */
package com.ixnodor.transform.runtime.json;

enum DiscriminatorFieldOption {
  OVERRIDE,
  VALIDATE;
  
  public static DiscriminatorFieldOption getValueByName(String value){
    if (value.equalsIgnoreCase(OVERRIDE.name())){
      return OVERRIDE;
    } else if (value.equalsIgnoreCase(VALIDATE.name())){
      return VALIDATE;
    }
    return OVERRIDE;
  }
}
