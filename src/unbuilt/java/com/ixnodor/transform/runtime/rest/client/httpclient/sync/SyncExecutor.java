/*
 * Runs REST calls synchronously through Apache HttpClient using one shared instance. execute picks
 * a client for the request's scheme from the helpers of AbstractRestClientExecutor, sends the
 * request and wraps the reply in a RestResponseImpl whose body is processed before it is returned.
 * getHttpClient builds a pooled client for a node from an SSL context, registering plain sockets
 * for http and the SSL factory for https. Request config and pool settings come from the node name
 * through getHttpClient0.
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

public class SyncExecutor extends AbstractRestClientExecutor<CloseableHttpClient> {

    /**
     * Created eagerly at class load; the private constructor makes getInstance the only way to
     * obtain an executor.
     */
    private static SyncExecutor syncExecutor = new SyncExecutor();

    public static SyncExecutor getInstance() {
        return syncExecutor;
    }

    private SyncExecutor(){
        super();
    }

    @Override
    public RestResponse execute(HttpUriRequest httpRequest, RestClientImpl restClient, LookupContext lookupContext, TransformContext cxt) throws TransformException {

        log.info("Blocking call initiated");
        CloseableHttpResponse response = null;
        RestResponseImpl volanteResponse = new RestResponseImpl(restClient, lookupContext);
        try {
            CloseableHttpClient httpsClient = null;
            // The scheme comparison ignores case, so HTTPS and https take the same branch.
            if("https".equalsIgnoreCase(httpRequest.getURI().getScheme())){
                httpsClient = getHttpsClient(restClient.getClientNodeName(), cxt);
            }
            else{
                // For other schemes a node-specific client is used when one exists, otherwise the
                // shared common client.
                httpsClient = getHttpsClient(restClient.getClientNodeName());
                if(httpsClient == null){
                    httpsClient = getHttpCommonClient();
                }
            }

            response = httpsClient.execute(httpRequest);
            log.debug("REST request completed...");

            // A false init result is only logged; processBody still runs on the wrapper.
            if(!volanteResponse.init(response, cxt)){
                log.debug("Could not initialize Apache Rest Response....");
            }
            volanteResponse.processBody(cxt);
            return volanteResponse;
        }
        catch(SocketException e){
            throw new ConnectionException(e.getMessage(), e);
        }
        catch (IOException e) {
            throw new TransformException(e.getMessage(), e);
        }
        finally { // close the connection
            // A streaming wrapper still needs the open response to read its body, so the response
            // is closed only when not streaming and otherwise stays open after return.
            if (response != null && !volanteResponse.isStreaming()) {
                try {
                    response.close();
                } catch (IOException e) {
                    // A close failure is logged, not thrown, so it never replaces the returned
                    // result or an exception already leaving the try block.
                    log.error("Unable to close the connection.", e);
                }
            }
        }
    }

    @Override
    protected CloseableHttpClient getHttpClient(SSLContext sslContext, HostnameVerifier hostnameVerifier, String nodeName) {
        SSLConnectionSocketFactory connectionSocketFactory;
        // Without a verifier the single-argument constructor keeps the factory's default hostname
        // check.
        if(hostnameVerifier != null){
            connectionSocketFactory = new SSLConnectionSocketFactory(sslContext, hostnameVerifier);
        }
        else{
            connectionSocketFactory = new SSLConnectionSocketFactory(sslContext);
        }

        Registry<ConnectionSocketFactory> registry = initConnectionSocketFactoryRegistry(connectionSocketFactory);
        PoolingHttpClientConnectionManager connManager = new PoolingHttpClientConnectionManager(registry);

        HttpClientBuilder clientBuilder = getHttpClient0(nodeName, connManager);
        // The pooled manager draws its https sockets from the registry built above, which holds
        // the same factory.
        CloseableHttpClient httpClient = clientBuilder.setSSLSocketFactory(connectionSocketFactory).build();
        return httpClient;
    }

    /**
     * Returns an unbuilt builder carrying the node's request config and a connection manager tuned
     * for that node, so the caller can add settings before build.
     */
    protected HttpClientBuilder getHttpClient0(String nodeName, PoolingHttpClientConnectionManager connectionManager) {
        HttpClientBuilder clientBuilder = HttpClients.custom().
                setDefaultRequestConfig(getRequestConfig(nodeName));
        setConnectionManagerProps(connectionManager, nodeName);
        clientBuilder.setConnectionManager(connectionManager);
        return clientBuilder;
    }

    /**
     * Maps http to plain sockets and https to the given SSL factory; the pool has no factory for
     * any other scheme.
     */
    private Registry<ConnectionSocketFactory> initConnectionSocketFactoryRegistry(SSLConnectionSocketFactory connectionSocketFactory){

        RegistryBuilder<ConnectionSocketFactory> registryBuilder = RegistryBuilder.create();
        registryBuilder = registryBuilder.register("http", PlainConnectionSocketFactory.INSTANCE);
        registryBuilder = registryBuilder.register("https", connectionSocketFactory);
        Registry<ConnectionSocketFactory> registry = registryBuilder.build();
        return registry;
    }

}
