/*
 * Drives the message flow session bean through one good run and one failing run of the sample
 * order flow, and records what the bean asks of its session context. The anonymous subclass fills
 * the bean's messageFlow and transactionType fields before the container-style calls. The session
 * context is a dynamic proxy that appends every method name it receives to calls. It answers
 * getEJBObject with ejbObject and every other method with null. setSessionContext comes before
 * ejbCreate, as a container orders them.
 */
package com.ixnodor.transform.runtime.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evsano.flow.OrderFlowString;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.Result;
import com.ixnodor.transform.runtime.TransformContextImpl;
import com.ixnodor.transform.runtime.rest.server.RestServerTest;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.SessionContext;

import org.junit.Test;

/**
 * The sample's order flow in the message flow session bean, set up as a container would: the
 * session context, then ejbCreate. A result that holds errors marks the transaction rollback-only.
 */
public class MessageFlowBeanTest {

    @Test
    public void aFailedResultMarksTheTransactionRollbackOnly() throws Exception {
        OrderFlowString flow = new OrderFlowString();
        flow.setLookupContext(RestServerTest.sampleLookup());
        MessageFlowBean bean = new MessageFlowBean() {
            {
                messageFlow = flow;
                transactionType = 1;
            }
        };
        List<String> calls = new ArrayList<>();
        // A remote proxy whose every method returns null; it exists so that getEJBObject has a
        // non-null object of the MessageFlowRemote type to hand back.
        Object ejbObject = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {MessageFlowRemote.class},
                (proxy, method, args) -> null);
        bean.setSessionContext((SessionContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {SessionContext.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return method.getName().equals("getEJBObject") ? ejbObject : null;
                }));
        bean.ejbCreate();

        DataObject in = bean.createInputDataObject();
        in.setField(0, "A1,BUY,IBM,1,1,20240102\n");
        Result<DataObject> good = bean.run2(in, new TransformContextImpl());
        assertTrue(good.getOutput().getField(0).toString().contains("<Account_Number>A/C.A1</Account_Number>"));
        // Exactly one context call has been made by this point, so the good result asked for no
        // rollback; a rollback request would have made the count two.
        assertEquals(1, calls.size());

        // The test expects the flow to reject this order type, so this result carries an
        // exception.
        in.setField(0, "A1,HOLD,IBM,1,1,20240102\n");
        assertTrue(bean.run2(in, new TransformContextImpl()).hasException());
        // The failing run's context call follows the one already recorded, so it is the second
        // entry, and it must be setRollbackOnly.
        assertEquals("setRollbackOnly", calls.get(1));
    }
}
