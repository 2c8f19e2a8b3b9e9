/*
 * Interface through which a Designer is supplied, a message catalog fetched or a message selected
 * with one element excluded, and a message turned into bytes.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.design.app.Designer;

public interface InternalMessageProvider {
    /**
     * Sets the Designer instance.
     */
    public void setDesigner(Designer designer);


	public IMessageCatalog getMessageCatalog(IDesignElement exclude);
	public IMessage selectMessage(IDesignElement exclude, boolean allowCreate);

	public byte[] toInternalMessage(IDesignElement serviceElm, IMessage msg);
}
