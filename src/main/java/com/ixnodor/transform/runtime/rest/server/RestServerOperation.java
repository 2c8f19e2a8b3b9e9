package com.ixnodor.transform.runtime.rest.server;

import com.ixnodor.transform.runtime.rest.AbstractRestOperation;
import com.ixnodor.transform.runtime.rest.AbstractRestService;
import com.ixnodor.transform.util.StringUtils;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Server-side operation that adds a message-flow name and access tags to the common REST
 * operation.
 */
public class RestServerOperation extends AbstractRestOperation{

    private String messageFlow;
    private Set<RestAccessTagInfo> accessTagsSet;

    public RestServerOperation(AbstractRestService restService, String name, String method, String path) {
        super(restService, name, method, path);
        // LinkedHashSet keeps tags in insertion order, so getAccessTagsAsString lists them in a
        // stable order.
        accessTagsSet = new LinkedHashSet<>();
    }

    /**
     * Returns the message flow to be used to process the incoming request.
     * @return message flow name
     */
    public String getMessageFlow() {
        return messageFlow;
    }

    /**
     * Sets the message flow to be used to process the incoming request.
     * @param messageFlow message flow name to set
     */
    public void setMessageFlow(String messageFlow) {
        this.messageFlow = messageFlow;
    }

    public void addAccessTag(RestAccessTagInfo tag) {
         // Tags with a null or empty name are ignored.
         if(StringUtils.isNotEmpty(tag.getName())) {
             accessTagsSet.add(tag);
         }
    }

    public void removeAccessTag(String tag) {
        if(StringUtils.isNotEmpty(tag)) {
            accessTagsSet.removeIf(t -> tag.equals(t.getName()));
        }
    }

    /**
     * Returns the live set, so callers' changes affect this operation.
     */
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
