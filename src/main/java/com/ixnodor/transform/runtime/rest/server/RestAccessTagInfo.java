/*
 * Wraps a single access-tag name, and equality, hashing, ordering and toString all use that name,
 * so two instances with the same name count as one in sets. EMPTY_TAG and ALL_TAG are shared
 * constants. setName changes the instance in place and returns it so calls can be chained.
 */
package com.ixnodor.transform.runtime.rest.server;

import com.ixnodor.transform.lang.Cloneable2;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

public class RestAccessTagInfo implements Cloneable2, Comparable<RestAccessTagInfo> {
  public final static RestAccessTagInfo EMPTY_TAG = new RestAccessTagInfo(""); 
  public final static RestAccessTagInfo ALL_TAG = new RestAccessTagInfo("all"); 
  static Log logger = LogFactory.getLog(RestAccessTagInfo.class);
  
  private String name;

  public RestAccessTagInfo(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  /**
   * Renaming an instance that is already in a hash set breaks lookups, because its hash comes from
   * the name.
   */
  public RestAccessTagInfo setName(String name) {
    this.name = name;
    return this;
  }

  public String toString() {
    return getName();
  }

  @Override
  public int compareTo(RestAccessTagInfo restAccessTagInfo) {
    return getName().compareTo(restAccessTagInfo.getName());
  }

  @Override
  public int hashCode() {
    return getName().hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    return (obj!=null) ? getName().equals(((RestAccessTagInfo)obj).getName()) : false;
  }

  @Override
  public Object clone() {
    try {
      RestAccessTagInfo clone = (RestAccessTagInfo) super.clone();
      clone.setName(getName());
      return clone;
    } catch (CloneNotSupportedException e) {
      if (logger.isErrorEnabled())
        logger.error(e);
      throw new InternalError(e.getMessage());
    }
  }
}
