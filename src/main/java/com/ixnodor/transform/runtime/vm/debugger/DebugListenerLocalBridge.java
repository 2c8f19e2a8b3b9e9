/*
 * Exports a remote object that forwards each DebugListener callback unchanged to a local delegate,
 * so a remote debugger can call back into an in-process listener. UnicastRemoteObject exports the
 * object on construction, which is why the constructor can throw RemoteException.
 */
package com.ixnodor.transform.runtime.vm.debugger;

import com.ixnodor.transform.runtime.vm.VMEvent;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class DebugListenerLocalBridge extends UnicastRemoteObject implements DebugListener {
    private DebugListener delegate;
    public DebugListenerLocalBridge(DebugListener delegate) throws RemoteException {
        this.delegate = delegate;
    }

    @Override
    public void onBreakpoint(Breakpoint bk) throws RemoteException {
        delegate.onBreakpoint(bk);
    }

    @Override
    public void onStep() throws RemoteException {
        delegate.onStep();
    }

    @Override
    public void onEvent(VMEvent event) throws RemoteException {
        delegate.onEvent(event);
    }
}
