/*
 * Matches a DataObject when, for every configured property, the field with that name exists and
 * its toString() equals the configured value. setProperties adds to the held properties, so
 * repeated calls build up the set and later values replace earlier ones for the same key.
 */
package com.ixnodor.transform.runtime.external.router;

import com.ixnodor.transform.lang.FastStringBuffer;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.FieldNotFoundException;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class MessageTemplate implements MessageMatcher {
  Properties messageProperties = new Properties();
    
  public MessageTemplate() {
  }
  
  public void setProperties(Properties props) {
    messageProperties.putAll(props);
  }
  
  /**
   * A null field, a FieldNotFoundException or any differing value returns false at once; an empty
   * template matches every object. For example, {type=ORDER} matches a "type" field whose
   * toString() is "ORDER" but not one whose value is "order".
   */
  public boolean match(DataObject obj) {
    Iterator iterator = messageProperties.entrySet().iterator();
    while (iterator.hasNext()) {
      Map.Entry entry = (Map.Entry) iterator.next();
      String key = (String) entry.getKey();
      String value = (String) entry.getValue();
      
      Object fld;
      try {
        fld = obj.getField(key);
        if(fld==null || !fld.toString().equals(value))
          return false;
      } catch (FieldNotFoundException e) {
        return false;
      }
    }
    
    return true;
  }

  public String toString() {
    FastStringBuffer toRet = new FastStringBuffer();
    toRet.append("messageProperties = " + messageProperties);
    return toRet.toString();
  }
  
}
