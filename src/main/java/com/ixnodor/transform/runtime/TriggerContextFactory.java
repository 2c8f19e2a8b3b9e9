/*
 * Makes a fresh trigger context for each trigger run.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.handler.TriggerContext;

/**
 * Creates the context each trigger of an internal message runs with.
 */
public interface TriggerContextFactory {

    TriggerContext createTriggerContext();
}
