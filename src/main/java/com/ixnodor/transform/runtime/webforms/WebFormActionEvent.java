/*
 * Pairs the event identifier of a submitted form with the flat request model it came from, and
 * reads request parameters through that model.
 */
package com.ixnodor.transform.runtime.webforms;

import java.util.EventObject;

/**
 * An event raised by a submitted web form (Submit, page navigation, section element add or
 * delete), with the request's parameters.
 */
public class WebFormActionEvent extends EventObject {
    String eventId;
    /**
     * Transient, so a serialized event comes back without its request model, and
     * getRequestParameter then returns null for every name.
     */
    transient WebFormFlatModel requestModel;

    public WebFormActionEvent(Object source, String eventId) {
        super(source);
        this.eventId = eventId;
    }

    public String getEventId() {
        return eventId;
    }

    public void setRequestModel(WebFormFlatModel requestModel) {
        this.requestModel = requestModel;
    }

    public WebFormFlatModel getRequestModel() {
        return requestModel;
    }

    public String getRequestParameter(String name) {
        return requestModel == null ? null : requestModel.getRequestParameter(name);
    }
}
