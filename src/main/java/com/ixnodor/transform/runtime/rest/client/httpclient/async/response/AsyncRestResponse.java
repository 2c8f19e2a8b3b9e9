/*
 * Bridges the client's callback thread and the caller. Whichever of completed, failed or cancelled
 * runs records any error and counts a one-shot latch down. waitTillResponseReceived waits on that
 * latch and then turns the recorded error into an exception. The latch is what publishes the
 * result, since the waiter reads failure only after await returns.
 */
package com.ixnodor.transform.runtime.rest.client.httpclient.async.response;

import java.net.ConnectException;
import java.util.concurrent.CountDownLatch;

import org.apache.http.HttpResponse;
import org.apache.http.concurrent.FutureCallback;

import com.ixnodor.transform.runtime.LookupContext;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.rest.client.httpclient.ConnectionException;
import com.ixnodor.transform.runtime.rest.client.httpclient.RestClientImpl;
import com.ixnodor.transform.runtime.rest.client.httpclient.RestResponseImpl;

/**
 * The response of a non-blocking REST call. The client's I/O thread completes it through the
 * FutureCallback methods; the calling thread waits in waitTillResponseReceived().
 */
public class AsyncRestResponse extends RestResponseImpl implements FutureCallback<HttpResponse> {

    private final TransformContext context;
    private final CountDownLatch received = new CountDownLatch(1);
    private volatile Exception failure;

    public AsyncRestResponse(RestClientImpl client, LookupContext lookupContext, TransformContext cxt) {
        super(client, lookupContext);
        this.context = cxt;
    }

    @Override
    public void completed(HttpResponse result) {
        try {
            // A false result from init only logs; failure stays null, so the waiting caller
            // returns normally.
            if (!init(result, context)) {
                log.debug("Could not initialize Apache Rest Response....");
            }
        } catch (Exception e) {
            failure = e;
        } finally {
            // Done in finally so the waiter is released even when init throws.
            received.countDown();
        }
    }

    @Override
    public void failed(Exception ex) {
        failure = ex;
        received.countDown();
    }

    @Override
    public void cancelled() {
        failure = new TransformException("The REST request was cancelled.");
        received.countDown();
    }

    /**
     * Blocks until the exchange has completed, failed or been cancelled; a failure is thrown here.
     */
    public void waitTillResponseReceived() throws TransformException {
        try {
            received.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag before failing, so callers up the stack can still see
            // the interrupt.
            Thread.currentThread().interrupt();
            throw new TransformException(e.getMessage(), e);
        }
        Exception e = failure;
        if (e instanceof TransformException) {
            throw (TransformException) e;
        }
        // A refused connection is reported as ConnectionException, kept apart from other failures;
        // a TransformException, including the one cancelled() makes, is rethrown unchanged.
        if (e instanceof ConnectException) {
            throw new ConnectionException(e.getMessage(), e);
        }
        if (e != null) {
            throw new TransformException(e.getMessage(), e);
        }
    }
}
