/*
 * Server-side REST service that keeps a set of access tags next to the name, path and parent
 * definitions held by the base class. The tags sit in an insertion-ordered set, so they keep the
 * order they were added in, and a tag equal to one already present is not stored twice. Adding or
 * removing a tag whose name is empty does nothing, and conversion to and from a comma-separated
 * string is handed to RestAccessTagDef.
 */
package com.ixnodor.transform.runtime.rest.server;

import com.ixnodor.transform.runtime.rest.AbstractRestService;
import com.ixnodor.transform.runtime.rest.AbstractRestServiceDefs;
import com.ixnodor.transform.util.StringUtils;

import java.util.LinkedHashSet;
import java.util.Set;

public class RestServerService extends AbstractRestService{

	private Set<RestAccessTagInfo> accessTagsSet;

    public RestServerService(String name, String path) {
       this(name, path, null);
    }

    public RestServerService(String name, String path, AbstractRestServiceDefs restServiceDefs) {
        super(name, path, restServiceDefs);
        accessTagsSet = new LinkedHashSet<>();
    }

    public void addAccessTag(RestAccessTagInfo tag) {
          if(StringUtils.isNotEmpty(tag.getName())) {
              accessTagsSet.add(tag);
          }
     }

     public void removeAccessTag(RestAccessTagInfo tag) {
         if(StringUtils.isNotEmpty(tag.getName())) {
             accessTagsSet.remove(tag);
         }
     }

     public Set<RestAccessTagInfo> getAccessTags() {
         return accessTagsSet;
     }

     public String getAccessTagsAsString() {
         return RestAccessTagDef.getAccessTagsAsString(accessTagsSet);
     }

     public void setAccessTags(String commaSeparatedTagsString) {
         RestAccessTagDef.setAccessTags(accessTagsSet, commaSeparatedTagsString);
     }
}
