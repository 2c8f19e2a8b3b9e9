/*
 * A named health check that returns its filled builder.
 */
package com.ixnodor.transform.runtime.rest.server.handler.health;

public interface HealthCheckHandler {
    HealthCheckBuilder onCheck();

    String getName();
}
