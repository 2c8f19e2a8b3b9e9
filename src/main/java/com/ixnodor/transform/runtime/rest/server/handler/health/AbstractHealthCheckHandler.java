/*
 * Runs a subclass's check into a fresh builder and reports any thrown exception as DOWN with an
 * error detail instead of propagating it.
 */
package com.ixnodor.transform.runtime.rest.server.handler.health;

public abstract class AbstractHealthCheckHandler implements HealthCheckHandler {
    @Override
    public HealthCheckBuilder onCheck() {
        HealthCheckBuilder healthCheckBuilder = new HealthCheckBuilder();
        // When disabled, the builder is returned untouched and so reports UNKNOWN.
        if (isHealthCheckEnabled()) {
            try {
                doCheck(healthCheckBuilder);
            } catch (Exception e) {
                healthCheckBuilder.onException(e);
            }
        }
        return healthCheckBuilder;
    }

    public abstract void doCheck(HealthCheckBuilder builder) throws Exception;

    public boolean isHealthCheckEnabled() {
        return true;
    }
}
