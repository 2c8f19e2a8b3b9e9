/*
 * Lets an object receive a shared exchange map through setExchange.
 */
package com.ixnodor.transform.design.app;

import java.util.Map;

public interface Exchange {

	public void setExchange( Map exchange);

}
