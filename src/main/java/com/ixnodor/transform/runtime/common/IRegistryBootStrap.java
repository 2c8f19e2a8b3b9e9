/*
 * register receives every definition set at once, but deRegister takes no arguments, so an
 * implementation must remember what it registered; getStatus maps item names to untyped lists.
 */
package com.ixnodor.transform.runtime.common;

import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;

import java.util.List;
import java.util.Map;

/**
 * Entry to a service registry implementation, which a REST server loads by class name to
 * register its services at start and withdraw them at stop.
 */
public interface IRegistryBootStrap {
    public void register(List<IServiceDefsInfo> serviceDefsInfos, TransformContext cxt) throws TransformException;

    public void deRegister() throws TransformException;

    /**
     * The registry's state for health checks, by item.
     */
    public Map<String, List> getStatus() throws TransformException;
}
