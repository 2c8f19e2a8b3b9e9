package com.ixnodor.transform.runtime;

/**
 * The server listener interface for listening to server start and stop events.
 */
public interface VolanteServerListener 
{
    /**
     * Called whenever the Volante Server is started.
     */
    void onServerStart(LookupContext volanteContext);

    /**
     * Called whenever the Volante Server is stopped.
     */
    void onServerStop(LookupContext volanteContext);
    
}
