/*
 * Runs REST requests through the blocking Apache HTTP client and returns a response whose body has
 * already been processed. A single shared instance picks a client by URI scheme, executes the
 * request, initialises the response wrapper from the Apache response and processes the body. The
 * underlying response is then closed, unless the wrapper is streaming, in which case it stays open
 * for later reads. Clients use a pooling connection manager with plain and SSL socket factories,
 * configured from the named connection node. Socket failures become ConnectionException and other
 * I/O failures TransformException.
 */
package com.ixnodor.transform.runtime.rest.client.httpclient.sync;

import com.ixnodor.transform.runtime.LookupContext;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.rest.client.RestResponse;
import com.ixnodor.transform.runtime.rest.client.httpclient.AbstractRestClientExecutor;
import com.ixnodor.transform.runtime.rest.client.httpclient.ConnectionException;
import com.ixnodor.transform.runtime.rest.client.httpclient.RestClientImpl;
import com.ixnodor.transform.runtime.rest.client.httpclient.RestResponseImpl;

import java.io.IOException;
import java.net.SocketException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * Binds the base executor to the blocking client type, so getHttpClient here must return a
 * CloseableHttpClient.
 */
public class SyncExecutor extends AbstractRestClientExecutor<CloseableHttpClient> {
	
        /**
         * Created eagerly; the private constructor leaves getInstance as the only way to obtain an
         * executor.
         */
        private static SyncExecutor syncExecutor = new SyncExecutor();
	
        private SyncExecutor() { }
	
        public static SyncExecutor getInstance() {
             return syncExecutor;
        }

        /**
         * Executes the REST request with the Apache HTTP client (blocking call) and
         * processes the response body.
         */
        @Override
        public RestResponse execute(HttpUriRequest httpRequest, RestClientImpl restClient, 
			   			                                              LookupContext lookupContext,
			   			                                              TransformContext cxt)
		                throws TransformException {
		     log.info("Blocking call initiated");
             CloseableHttpResponse response = null;
             // Created before the try so that the finally block can ask it whether the response is
             // being streamed.
             RestResponseImpl volanteResponse = new RestResponseImpl(restClient,lookupContext);
             try {
            	        CloseableHttpClient httpsClient = null;
            	        // The case-insensitive match sends HTTPS and https alike to the secure
            	        // lookup, which also receives the transform context.
            	        if ("https".equalsIgnoreCase(httpRequest.getURI().getScheme())) {
            	        	    httpsClient = getHttpsClient(restClient.getClientNodeName(), cxt);
                        } else {
            	        	    // for non-secure http, check whether there exists an https client, else default to common http client
            	        	    httpsClient = getHttpsClient(restClient.getClientNodeName());
            	        	    // When the node has no secure client, the shared plain client is
            	        	    // used.
            	        	    if (httpsClient == null) {
            	        	    	    httpsClient = getHttpCommonClient();  
            	        	    }
            	        }
                        // Blocks until the status line and headers have arrived; the body is read
                        // afterwards, by processBody.
                        response = httpsClient.execute(httpRequest);
 
                        log.debug("REST request completed...");
                    	    // A failed init is only logged, and body processing still runs on the
                    	    // wrapper.
                    	    if (!volanteResponse.init(response, cxt)) {
                    	    	    log.debug("Could not initialize Apache Rest Response....");
                    	    }
                    	        // read and process the body
                        volanteResponse.processBody();
                        
            } catch (SocketException e) {
                    
            	       // Caught before IOException, its superclass, so socket-level failures,
            	       // refused connections included, map to ConnectionException.
            	       throw new ConnectionException(e.getMessage(), e);
                       
		    } catch (IOException e) {
		    	
                       throw new TransformException(e.getMessage(), e);
		    	      
            } finally {
            	      // A streaming response must stay open so the caller can keep reading the
            	      // body. Any other response is closed here, even when processing threw, which
            	      // releases its connection.
            	      if (response != null && !volanteResponse.isStreaming()) {
                        try {
                                   response.close();
                    	    } catch (IOException e) {
                    	    	   // A close failure is logged rather than thrown, so it cannot
                    	    	   // replace the returned response or an exception already in
                    	    	   // flight.
                    	    	   log.error("Unable to close the connection.",e);
                    	    }
            	      }
          } // finally
          return volanteResponse;
        }

        /**
         * Builds the synchronous Apache HTTP client for the given SSL context and
         * optional hostname verifier.
         */
        @Override
        protected CloseableHttpClient getHttpClient(SSLContext sslContext, HostnameVerifier hostnameVerifier,
        	                                                                      String nodeName) {
        	    	    SSLConnectionSocketFactory connectionSocketFactory;
        	    	    // The verifier is optional; without one the socket factory uses the
        	    	    // library's default hostname check.
        	    	    if (hostnameVerifier != null) {
                                connectionSocketFactory = new SSLConnectionSocketFactory(sslContext, hostnameVerifier);
                        } else {
                                connectionSocketFactory = new SSLConnectionSocketFactory(sslContext);
                        }

                        Registry<ConnectionSocketFactory> registry = 
                        		                initConnectionSocketFactoryRegistry(connectionSocketFactory);
                        PoolingHttpClientConnectionManager connManager = 
                                 new PoolingHttpClientConnectionManager(registry);
                        HttpClientBuilder clientBuilder = getHttpClient0(nodeName, connManager);

                        CloseableHttpClient httpClient = 
                        		   clientBuilder.setSSLSocketFactory(connectionSocketFactory).build();
                        return httpClient;
        }

        /**
         * Creates the client builder with the given connection manager and the request
         * configuration of the given connection node.
         */
       protected HttpClientBuilder getHttpClient0(String nodeName, PoolingHttpClientConnectionManager connectionManager) {
           
              // The node's request config becomes the default for every request this client sends.
              HttpClientBuilder clientBuilder = HttpClients.custom()
                     .setDefaultRequestConfig(getRequestConfig(nodeName));
               // The node's settings are applied to the manager before it is attached to the
               // builder.
               setConnectionManagerProps(connectionManager, nodeName);
               clientBuilder.setConnectionManager(connectionManager);
               return clientBuilder;
        }
        
        /**
         * Registers the plain socket factory for http and the given SSL socket factory for https.
        */
        private Registry<ConnectionSocketFactory> initConnectionSocketFactoryRegistry(SSLConnectionSocketFactory connectionSocketFactory) {
        	    	    RegistryBuilder<ConnectionSocketFactory> registryBuilder = RegistryBuilder.create();
           
                   // Plain sockets serve http and the supplied SSL factory serves https; these are
                   // the only two schemes the pooled manager can connect.
                   registryBuilder = registryBuilder.register("http", PlainConnectionSocketFactory.INSTANCE);
                   registryBuilder = registryBuilder.register("https", connectionSocketFactory);
                  Registry<ConnectionSocketFactory> registry = registryBuilder.build();
                  return registry;
          
        }
        
        
} // SyncExecutor
