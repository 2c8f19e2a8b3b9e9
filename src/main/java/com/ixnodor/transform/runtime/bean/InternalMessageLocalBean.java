/*
 * Only initialize changes: it fetches the local object, which exists only when the bean has a
 * local interface, and hands the message an InternalMessageProxy around it. Forwarding and
 * lifecycle come from InternalMessageBean.
 */
package com.ixnodor.transform.runtime.bean;

import com.ixnodor.transform.runtime.AbstractInternalMessage;

/**
 * Variant of InternalMessageBean for the local interface. A local object is no BusinessTransaction,
 * so it is wrapped in InternalMessageProxy before the message receives it.
 */
public class InternalMessageLocalBean extends InternalMessageBean {

    protected void initialize() {
        InternalMessageLocal local = (InternalMessageLocal) scxt.getEJBLocalObject();
        ((AbstractInternalMessage) businessTransaction).setInternalMessageObject(new InternalMessageProxy(local));
    }
}
