/*
 * Single-method callback handed a REST invocation's request, response and operation details.
 */
package com.ixnodor.transform.runtime.rest.server;

public interface RequestFilter {
  void filter(RestInvocationInfo restInvocationInfo);
}
