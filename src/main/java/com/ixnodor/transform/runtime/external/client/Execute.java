package com.ixnodor.transform.runtime.external.client;

/**
 *  Entry point that delegates to the Execute class of the execute package.
 *
 */
public class Execute {
    /**
     * Arguments go through unchanged; any exception from the delegate propagates.
     */
    public static void main(String[] args) throws Exception {
        com.ixnodor.transform.runtime.external.client.execute.Execute.main(args);
    }
}
