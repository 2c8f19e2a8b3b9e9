/*
 * Presents two lists of service definitions as one read-only list, restService first and then
 * remoteService. size and get read the current lists on every call, so changes made through the
 * getters or setters show up in the combined view. The view defines no add or set, so changing it
 * through AbstractList methods throws UnsupportedOperationException.
 */
package com.ixnodor.transform.runtime.rest;

import com.ixnodor.transform.runtime.rest.server.RestServerServiceDefs;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RestServiceDefManager extends AbstractList<RestServerServiceDefs> {
    private List<RestServerServiceDefs> restService = new ArrayList<>();
    private List<RestServerServiceDefs> remoteService = new ArrayList<>();

    @Override
    public int size() {
        return restService.size() + remoteService.size();
    }

    @Override
    public RestServerServiceDefs get(int index) {
        int restServiceSize = restService.size();
        if (index < restServiceSize) {
            return restService.get(index);
        } else {
            index = index - restServiceSize;
            if (index < remoteService.size()) {
                return remoteService.get(index);
            }
            throw new IndexOutOfBoundsException();
        }
    }

    public List<RestServerServiceDefs> getRestService() {
        return restService;
    }

    public void setRestService(List<RestServerServiceDefs> restService) {
        this.restService = restService;
    }

    public List<RestServerServiceDefs> getRemoteService() {
        return remoteService;
    }

    public void setRemoteService(List<RestServerServiceDefs> remoteService) {
        this.remoteService = remoteService;
    }
}
