/*
 * Declares a lookup, bound to a designer, returning internal message providers and reference
 * resolvers per design element.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.design.app.Designer;

public interface CartridgeContextProvider {
	void setDesigner(Designer designer);

	InternalMessageProvider getInternalMessageProvider(IDesignElement elm);

	ReferenceResolver getReferenceResolver(IDesignElement elm);
}
