/*
 * Runs REST requests through the non-blocking Apache HttpAsyncClient, yet returns only after the
 * response has arrived, so callers get a finished result. A single shared instance picks a client
 * by URI scheme and starts it on first use. It then hands the request to a response consumer whose
 * response object also serves as the completion callback, starts any streamed request body, waits
 * and processes the body. Clients are built on a pooling connection manager with a no-op strategy
 * for http and an SSL strategy for https, configured from the named connection node. Failures are
 * rethrown as TransformException, and refused connections as ConnectionException.
 */
package com.ixnodor.transform.runtime.rest.client.httpclient.async;

import com.ixnodor.transform.runtime.LookupContext;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.rest.client.RestResponse;
import com.ixnodor.transform.runtime.rest.client.httpclient.AbstractRestClientExecutor;
import com.ixnodor.transform.runtime.rest.client.httpclient.ConnectionException;
import com.ixnodor.transform.runtime.rest.client.httpclient.RestClientImpl;
import com.ixnodor.transform.runtime.rest.client.httpclient.async.request.StreamAsyncContentProducer;
import com.ixnodor.transform.runtime.rest.client.httpclient.async.response.AsyncRestResponse;
import com.ixnodor.transform.runtime.rest.client.httpclient.async.response.VolanteHTTPAsyncResponseConsumer;

import java.io.IOException;
import java.net.ConnectException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.impl.nio.client.CloseableHttpAsyncClient;
import org.apache.http.impl.nio.client.HttpAsyncClientBuilder;
import org.apache.http.impl.nio.client.HttpAsyncClients;
import org.apache.http.impl.nio.conn.PoolingNHttpClientConnectionManager;
import org.apache.http.impl.nio.reactor.DefaultConnectingIOReactor;
import org.apache.http.impl.nio.reactor.IOReactorConfig;
import org.apache.http.nio.client.methods.HttpAsyncMethods;
import org.apache.http.nio.conn.NoopIOSessionStrategy;
import org.apache.http.nio.conn.SchemeIOSessionStrategy;
import org.apache.http.nio.conn.ssl.SSLIOSessionStrategy;
import org.apache.http.nio.reactor.IOReactorException;

/**
 * Binds the base executor to the asynchronous client type, so getHttpClient here must return a
 * CloseableHttpAsyncClient.
 */
public class AsyncExecutor extends AbstractRestClientExecutor<CloseableHttpAsyncClient> { 
	
       /**
        * Created eagerly; the private constructor leaves getInstance as the only way to obtain an
        * executor.
        */
       private static AsyncExecutor asyncExecutor = new AsyncExecutor();
	
       private AsyncExecutor() { }
	
       public static AsyncExecutor getInstance() {
              return asyncExecutor;
       }

       /**
        * Executes the REST request with the Apache asynchronous HTTP client (non blocking call)
        * and waits until the response has been received before processing its body.
        */
       @Override
       public RestResponse execute(HttpUriRequest requestBase, 
			   			                                    RestClientImpl restClient, 
			   			                                    LookupContext lookupContext,
			   			                                    TransformContext cxt)
			            throws TransformException {
               try {
               	     log.info("Nonblocking call initiated");
               	     CloseableHttpAsyncClient httpAsyncClient = null;
               	     // The scheme match ignores case, so HTTPS and https both take the secure
               	     // branch, and only that branch passes the transform context to the client
               	     // lookup.
               	     if ("https".equalsIgnoreCase(requestBase.getURI().getScheme())) {
               	    	 	     httpAsyncClient = getHttpsClient(restClient.getClientNodeName(), cxt);                       	     	 	      
                        } else {
               	    	        // if not https, then check the httpsclient first, then default to httpclient.
               	    	        httpAsyncClient = getHttpsClient(restClient.getClientNodeName());
               	    	        // When the node has no secure client, the shared plain client is
               	    	        // used.
               	    	        if (httpAsyncClient == null) {
               	    	        	    httpAsyncClient = getHttpCommonClient();
               	    	        }
               	     }
               	     // An async client must be started before it can execute requests; a client
               	     // shared across calls is started once and is found running on later calls.
               	     if (!httpAsyncClient.isRunning()) {
               	    	    httpAsyncClient.start();
               	     }
               	     VolanteHTTPAsyncResponseConsumer responseConsumer = 
               	    	                    new VolanteHTTPAsyncResponseConsumer(restClient, lookupContext, cxt);
               	     // The response object the consumer fills is also passed to execute as the
               	     // completion callback, so the same object receives the result and is what
               	     // this thread later waits on.
               	     AsyncRestResponse volanteResponse = responseConsumer.getRestResponse();
               	     // Returns at once; the returned future is not kept, and completion is
               	     // observed through the response object instead.
               	     httpAsyncClient.execute(HttpAsyncMethods.create(requestBase), 
               	            		                                  responseConsumer, 
               	            		                                  volanteResponse);
                         // A streamed request body is initialised only after the request has been
                         // handed to the client; requests without a body, or with other entity
                         // types, are left alone.
                         if (requestBase instanceof HttpEntityEnclosingRequest) {
               	             HttpEntity entity = ((HttpEntityEnclosingRequest) requestBase).getEntity();
               	             if (entity != null && (entity instanceof StreamAsyncContentProducer)) {
               	            	        ((StreamAsyncContentProducer)entity).init();
               	             }
                         }  
                         log.debug("REST request completed...");
                    	            
                    	       // Blocks until the response has been received from the server.
                          volanteResponse.waitTillResponseReceived();
                         // read and process the body
                          volanteResponse.processBody();
                   
                         log.debug("REST response completed...");
                    	            
                         return volanteResponse;
 
               } catch (VolanteHTTPAsyncResponseConsumer.InitializationException e) {
            	   // Errors raised while building the consumer arrive wrapped; a
            	   // TransformException cause is rethrown unchanged so its code and message
            	   // survive, and any other cause is wrapped with its own message.
            	   Throwable cause = e.getCause();
            	   if (cause instanceof TransformException) {
            		      throw (TransformException)cause;
            	   } else {
            		      throw new TransformException(cause.getMessage(), cause);
            	   } 

               } catch (ConnectException e) {
          
            	      // ConnectException is caught before IOException, its superclass, so refused
            	      // connections surface as the more specific ConnectionException.
            	      throw new ConnectionException(e.getMessage(), e);
               } catch (IOException e) {
                    
            	    	  throw new TransformException(e.getMessage(), e);
               } catch (Exception e) {
            	    
            	      // Any other exception, including runtime ones, is wrapped in a
            	      // TransformException that carries its message.
            	      throw new TransformException(e.getMessage(), e);
               }

       }		

       /**
        * Builds the asynchronous Apache HTTP client for the given SSL context and
        * optional hostname verifier.
        */
       @Override
       protected CloseableHttpAsyncClient getHttpClient(SSLContext sslContext, HostnameVerifier hostnameVerifier, 
    		                                                                    String nodeName) {
    	    	    SSLIOSessionStrategy sslSessionStrategy;
    	    	    // The verifier is optional; without one the SSL strategy uses the library's
    	    	    // default hostname check.
    	    	    if (hostnameVerifier != null) {
                             sslSessionStrategy = new SSLIOSessionStrategy(sslContext, hostnameVerifier);
                    } else {
                             sslSessionStrategy = new SSLIOSessionStrategy(sslContext);
                    }

                    Registry<SchemeIOSessionStrategy> schemeIOSessionStrategyRegistry = 
                    		                                  initSchemeIOSessionStrategyRegistry(sslSessionStrategy);
                    // Both the connection manager and the request config come from the named node,
                    // so clients for different nodes can differ.
                    HttpAsyncClientBuilder clientBuilder = getHttpClient0(nodeName, schemeIOSessionStrategyRegistry);

                    CloseableHttpAsyncClient httpClient = clientBuilder.build();
                    return httpClient;

       }
	
       /**
        * Registers the session strategies for the http and https schemes.
        */
       private Registry<SchemeIOSessionStrategy> initSchemeIOSessionStrategyRegistry(SSLIOSessionStrategy strategy) {
               // Plain http needs no session setup, hence the no-op strategy; https connections go
               // through the supplied SSL strategy.
               return RegistryBuilder.<SchemeIOSessionStrategy>create()
                   .register("http", NoopIOSessionStrategy.INSTANCE)
                   .register("https", strategy)
                   .build();
       }
	
       /**
        * Creates the client builder with a pooling connection manager and the request
        * configuration of the given connection node.
        */
       private HttpAsyncClientBuilder getHttpClient0(String nodeName, 
                                                                          Registry<SchemeIOSessionStrategy> sessionStrategyRegistry) {
    	    	    PoolingNHttpClientConnectionManager connManager = null;
               try {
            	    	     // Without a registry, the manager uses the library's default
            	    	     // strategies for http and https.
            	    	     if (sessionStrategyRegistry != null) {
                                    // Each manager owns a new I/O reactor with default settings,
                                    // so every client built here has its own reactor.
                                    connManager = new PoolingNHttpClientConnectionManager(
                                        new DefaultConnectingIOReactor(IOReactorConfig.DEFAULT), 
                                            sessionStrategyRegistry);
               	    	     } else {
               	    	    	 	 connManager = new PoolingNHttpClientConnectionManager(
                                          new DefaultConnectingIOReactor(IOReactorConfig.DEFAULT));
               	    	     }
               } catch (IOReactorException e) {
                     e.printStackTrace();
               }
               // The node's connection-manager settings are applied before the manager is
               // attached, and the node's request config becomes the default for every request.
               setConnectionManagerProps(connManager, nodeName);

               return HttpAsyncClients.custom()
                     .setDefaultRequestConfig(getRequestConfig(nodeName))
                     .setConnectionManager(connManager);
       }

       /**
        * Wraps a form entity in a producer the async client can stream; execute calls its init
        * once the request has been submitted.
        */
       @Override
       public HttpEntity getFormHttpEntity(HttpEntity httpEntity)
			   throws IOException {
		  
		   return new StreamAsyncContentProducer(httpEntity);
		   
       }

       
}
