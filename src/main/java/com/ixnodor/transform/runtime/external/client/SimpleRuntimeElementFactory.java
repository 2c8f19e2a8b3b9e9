/*
 * A RuntimeElementFactory that hands out one fixed RMIOutputProtocolDynamic and reports
 * OutputProtocol as its interface.
 */
package com.ixnodor.transform.runtime.external.client;

import com.ixnodor.transform.runtime.OutputProtocol;
import com.ixnodor.transform.runtime.factory.CreateException;
import com.ixnodor.transform.runtime.factory.RuntimeElementFactory;

import java.rmi.RemoteException;

public class SimpleRuntimeElementFactory implements RuntimeElementFactory {
    private final RMIOutputProtocolDynamic rmiOutputProtocolDynamic;
    
    public SimpleRuntimeElementFactory(RMIOutputProtocolDynamic rmiOutputProtocolDynamic) {
        this.rmiOutputProtocolDynamic = rmiOutputProtocolDynamic;
    }

    /**
     * pooled is ignored and the same instance is returned on every call, so all callers share one
     * protocol and see any factory it is given later.
     */
    public Object create(boolean pooled) throws CreateException, RemoteException {
        return rmiOutputProtocolDynamic;
    }

    public Class getInterfaceClass() throws RemoteException {
        return OutputProtocol.class;
    }

}
