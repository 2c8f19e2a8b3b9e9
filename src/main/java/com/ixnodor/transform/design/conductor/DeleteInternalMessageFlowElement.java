/*
 * Persist-internal flow element variant created with the label Delete.
 */
package com.ixnodor.transform.design.conductor;

public class DeleteInternalMessageFlowElement extends PersistInternalMessageFlowElement{

    public DeleteInternalMessageFlowElement(){
        super("Delete");
    }
}
