/*
 * Binds one client node, service and operation to their REST definitions and turns listener events
 * into calls on subclass hooks. The constructor stores the three names, names the logger after the
 * node, gets the RestClientApploader and resolves the operation and application from it, so a
 * failed lookup makes construction fail with RestClientException. The host, scheme, port, base
 * path, HTTP method and parameter getters then read from those two resolved objects. Each fire
 * method asks the loader for the node's listeners under the context carried by its info object and
 * passes each listener to the matching abstract notify method.
 */
package com.ixnodor.transform.runtime.rest.client;

import com.ixnodor.transform.runtime.AbstractServiceElement;
import com.ixnodor.transform.runtime.DesignerType;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.runtime.rest.AbstractRestOperation;
import com.ixnodor.transform.runtime.rest.AbstractRestParameter;
import com.ixnodor.transform.runtime.rest.client.listener.RestClientListener;
import com.ixnodor.transform.runtime.rest.client.listener.RestClientRequestInfo;
import com.ixnodor.transform.runtime.rest.client.listener.RestClientResponseInfo;
import com.ixnodor.transform.runtime.rest.client.listener.RestFailOverInfo;
import com.ixnodor.transform.runtime.rest.client.listener.RestFailOverListener;

import java.util.List;

public abstract class AbstractRestClient extends AbstractServiceElement implements RestClient {
    
    public static final String CXT_MAX_CONN = "maxconnection";
    
    public static final String CXT_MAX_CONN_PER_HOST = "maxconnectionperhost";
    
    protected String clientNodeName;
    
    protected String serviceName;

    protected String operationName;
    
    protected RestClientApploader appLoader;

    protected RestClientOperation restOperation;
    
    protected RestClientApplication restApplication;
    
    public AbstractRestClient(String clientNodeName,
                              String serviceName,
                              String operationName, TransformContext cxt) throws RestClientException {
        super(clientNodeName, "RESTClient");
        
        // The logger name joins RESTCLIENT_TYPE, a dot and the node name, so node "orders" logs
        // under "RESTClient.orders".
        setLogger(LogFactory.getRuntimeLog(this, RESTCLIENT_TYPE.concat(".").concat(clientNodeName)));
        
        this.clientNodeName = clientNodeName;
        
        this.serviceName = serviceName;
        
        this.operationName = operationName;
        
        getLogger().debug("Client Node : " + clientNodeName + ",Service Name : " + serviceName + ",Operation Name" + operationName);
        
        // The loader is assigned before findRestServiceDetails because that method reads from it.
        this.appLoader = RestClientApploader.getInstance();        
        
        findRestServiceDetails();
    }

    public String getClientNodeName() {
        return clientNodeName;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getOperationName() {
        return operationName;
    }
    
    public RestClientApploader getAppLoader() {
        return appLoader;
    }

    public RestClientOperation getRestOperation() {
        return restOperation;
    }

    public RestClientApplication getRestApplication() {
        return restApplication;
    }

    /**
     * The operation is looked up by node, service and operation name, but the application by node
     * name alone, so clients for several operations of one node get the application registered for
     * that node.
     */
    private void findRestServiceDetails() throws RestClientException{     
       restOperation = appLoader.getRestOperation(clientNodeName, serviceName, operationName);
       restApplication = appLoader.getRestApplication(clientNodeName);      
    }
        
    /**
     * Returns true at the first parameter of the given operation whose binding type equals type,
     * and false when none does, including for an empty parameter list; a null type throws
     * NullPointerException.
     */
    protected boolean isParamExists(AbstractRestOperation restOperation, String type) {
        
        List<AbstractRestParameter> restParameters = restOperation.getRestParameters();

        for (int i = 0; i < restParameters.size(); i++) {
            AbstractRestParameter restParameter = restParameters.get(i);
            if (type.equals(restParameter.getBindingType())) {
                return true;
            }
            
        }
        return false;
    }
    
    /**
     * Address details come from the application resolved at construction, while getHttpMethod
     * reads the operation.
     */
    public String getHostName(){
        return restApplication.getHostName();
    }

    public String getScheme(){
        return restApplication.getScheme();
    }
    
    public int getPort(){
        return restApplication.getPort();        
    }
    
    public String getBasePath(){
        return restApplication.getBasePath();
    } 
    
    public  String getHttpMethod(){
         return restOperation.getMethod();
    }
    
    public RestClientParameter getRestParameter(String name){
        // The parameter is cast to RestClientParameter, so a non-null parameter of another type
        // throws ClassCastException.
        return (RestClientParameter) restOperation.getRestParameter(name);
    }
    
    public DesignerType getRestParameterType(String name){
        // If no parameter comes back for the name, the call to getDesignerType throws
        // NullPointerException.
        return getRestParameter(name).getDesignerType();
    }
    
    /**
     * fireOnRequest is used to notify the listener that the request is ready
     * @param requestInfo:
     *            The request information
     */
    protected void fireOnRequest(RestClientRequestInfo requestInfo) throws RestClientException {

        // The listener list is fetched on every call with the request's context, so which
        // listeners run can differ from one request to the next.
        List<RestClientListener> restClientListener = appLoader.getRestClientListener(clientNodeName, requestInfo.getContext());

        // Listeners run in list order; a RestClientException from one stops the loop, so later
        // listeners are not notified.
        for (int i = 0; i < restClientListener.size(); i++) {
            notifyOnRequest(restClientListener.get(i), requestInfo);
        }
    }
    
    protected abstract void notifyOnRequest(RestClientListener listener, RestClientRequestInfo requestInfo) throws RestClientException;
    
    /**
     * fireOnFailOver is used to notify the fail-over listeners about a failure.
     * 
     * @param failOverInfo
     *            object which holds information about failure
     * @return the result of the last fail-over listener notified, or false if
     *         there is none
     */
    protected boolean fireOnFailOver(RestFailOverInfo failOverInfo) throws RestClientException {
        boolean isRecoverable = false;

        List<RestClientListener> restClientListener = appLoader.getRestClientListener(clientNodeName, failOverInfo.getContext());

        for (int i = 0; i < restClientListener.size(); i++) {

            RestClientListener clientListener = restClientListener.get(i);

            // Listeners that are not RestFailOverListener instances are skipped, and each
            // fail-over result overwrites the one before: results true then false give false.
            if (clientListener instanceof RestFailOverListener) {
                isRecoverable = notifyOnFailOver((RestFailOverListener) clientListener, failOverInfo);
            }
        }
        return isRecoverable;
    }
    
    protected abstract boolean notifyOnFailOver(RestFailOverListener failOverListener, RestFailOverInfo failOverInfo)  throws RestClientException;
    
    /**
     * fireOnResponse is used to notify the listener that the response has come from the
     * service
     * @param responseInfo:
     *            The response information
     */
    protected void fireOnResponse(RestClientResponseInfo responseInfo) throws RestClientException {

        // As in fireOnRequest, the listeners come from the response's context, and an exception
        // from one stops the rest.
        List<RestClientListener> restClientListener = appLoader.getRestClientListener(clientNodeName, responseInfo.getContext());

        for (int i = 0; i < restClientListener.size(); i++) {
            notifyOnResponse(restClientListener.get(i), responseInfo);
        }
    }
    
    protected abstract void notifyOnResponse(RestClientListener listener, RestClientResponseInfo responseInfo) throws RestClientException;
    
}
