/*
 * Clears the cached inheritance tree on server stop, so the next use rebuilds it.
 */
package com.ixnodor.transform.runtime;

public class InheritanceRelationServerListener implements VolanteServerListener{

    public void onServerStart(LookupContext cxt){
    }

    public void onServerStop(LookupContext cxt){
        InheritanceHelper.reset();
    }

}
