/*
 * Holds an ordered set of named access tags plus one default tag, and converts the set to and from
 * a comma-separated string. The tags sit in a LinkedHashSet, so insertion order is kept, and
 * setDefaultTag reuses the first inserted tag when its name matches. Cloning rebuilds the set by
 * going through the string form, so the clone gets new tag objects and does not share the
 * originals.
 */
package com.ixnodor.transform.runtime.rest.server;

import com.ixnodor.transform.lang.Cloneable2;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class RestAccessTagDef implements Cloneable2 {
  public static final String TAGS_SEPARATOR = ",";
  static Log logger = LogFactory.getLog(RestAccessTagDef.class);
  
  private Set<RestAccessTagInfo>  accessTagSet = new LinkedHashSet<>();
  private RestAccessTagInfo defaultAccessTag = RestAccessTagInfo.EMPTY_TAG;

  /**
   * Joins the names with the separator and adds no trailing comma, so tags A, B, C give "A,B,C"
   * and an empty set gives an empty string.
   */
  public static String getAccessTagsAsString(Set<RestAccessTagInfo>  accessTagSet) {
    StringBuilder toRet = new StringBuilder();
    Iterator<RestAccessTagInfo> iterator = accessTagSet.iterator();
    if (iterator.hasNext()) {
      toRet.append(iterator.next().getName());
    }
    while (iterator.hasNext()) {
      toRet.append(TAGS_SEPARATOR + iterator.next().getName());
    }
    return toRet.toString();
  }
  
  /**
   * Clears the given set first, so an empty string leaves it empty. Blank pieces, such as the gap
   * in "a,,b", are skipped. Pieces are not trimmed, so "a, b" keeps " b" with its leading space.
   * Repeated names collapse into one because tags compare by name.
   */
  public static void setAccessTags(Set<RestAccessTagInfo>  accessTagSet, String commaSeparatedTagsString) {
    accessTagSet.clear();
    if (StringUtils.isNotEmpty(commaSeparatedTagsString)) {
      for (String tag : commaSeparatedTagsString.split(TAGS_SEPARATOR)) {
        if (StringUtils.isNotEmpty(tag)) {
          accessTagSet.add(new RestAccessTagInfo(tag));
        }
      }
    }
  }
  
  public RestAccessTagInfo getDefaultAccessTag() {
    return defaultAccessTag;
  }
  
  /**
   * A null argument is ignored, so the default starts as EMPTY_TAG and is never replaced by null.
   */
  public void setDefaultAccessTag(RestAccessTagInfo defaultAccessTag) {
    if (defaultAccessTag !=null)
      this.defaultAccessTag = defaultAccessTag;
  }
  
  public Set<RestAccessTagInfo> getAccessTags() {
    return accessTagSet;
  }
  
  public void setAccessTags(String commaSeparatedTagsString) {
    setAccessTags(accessTagSet, commaSeparatedTagsString);
  }
  
  public void addAccessTag(String tagName) {
    if (StringUtils.isNotEmpty(tagName)) {
      accessTagSet.add(new RestAccessTagInfo(tagName));
    }
  }
  /**
   * Reuses the set's first tag when its name matches. Otherwise, including when the name is empty,
   * a new tag object is built with that name.
   */
  public void setDefaultTag(String defaultTagName) {
    if (StringUtils.isNotEmpty(defaultTagName)) {
      Iterator<RestAccessTagInfo> iterator = accessTagSet.iterator();
      if (iterator.hasNext()) { // 1st member the default tag
        RestAccessTagInfo tagInfo = iterator.next();
        if (StringUtils.equals(tagInfo.getName(), defaultTagName)) {
          this.defaultAccessTag = tagInfo;
          return;
        }
      }
    }
    defaultAccessTag = new RestAccessTagInfo(defaultTagName);
  }
  
  public String getAccessTagsAsString() {
    return getAccessTagsAsString(getAccessTags());
  }

  public void addDefaultAccessTags() {
    addAccessTag("Private");
    addAccessTag("Public");
  }
  
  @Override
  public Object clone() {
    try {
      RestAccessTagDef clone = (RestAccessTagDef) super.clone();
      
      //Now make deep clone of direct copies
      clone.accessTagSet = new LinkedHashSet<>();
      // The tags are rebuilt from the string form so the clone holds its own tag objects. The
      // default is then matched against the clone's first tag.
      clone.setAccessTags(getAccessTagsAsString());
      clone.setDefaultTag(getDefaultAccessTag().getName());
      return clone;
    } catch (CloneNotSupportedException e) {
      if (logger.isErrorEnabled())
        logger.error(e);
      throw new InternalError(e.getMessage());
    }
  }
}
