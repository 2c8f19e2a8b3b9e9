/*
 * Builds and configures an Axis SOAP service from the handler properties during init, then deploys
 * and starts it on start, optionally opening an embedded HTTP listener. Incoming calls reach
 * onMessage through the providers, which get this handler in their constructors, and onMessage
 * runs the message flow. The connector is the shared state: it supplies the Axis engine, the
 * server provider used for deployment and the serverOwned flag. init must run before start,
 * because doConnect dereferences service and startHTTPServer reads uri.
 */
package com.ixnodor.transform.runtime.external.handler.soap.axis;

import com.ixnodor.transform.runtime.TransformContextImpl;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.external.CommandProcessorContext;
import com.ixnodor.transform.runtime.external.InitializationException;
import com.ixnodor.transform.runtime.external.handler.InputHandler;
import com.ixnodor.transform.runtime.external.handler.soap.axis.extensions.VolanteMsgProvider;
import com.ixnodor.transform.runtime.external.handler.soap.axis.extensions.VolanteRPCProvider;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.net.ServerSocket;
import java.net.URI;
import java.net.URISyntaxException;
import java.rmi.RemoteException;
import java.util.Properties;

import javax.naming.NamingException;

import org.apache.axis.AxisFault;
import org.apache.axis.AxisProperties;
import org.apache.axis.constants.Style;
import org.apache.axis.constants.Use;
import org.apache.axis.handlers.soap.SOAPService;
import org.apache.axis.server.AxisServer;
import org.apache.axis.transport.http.SimpleAxisServer;
import org.apache.axis.wsdl.fromJava.Namespaces;

/**
 * Input handler that exposes a message flow as an Axis SOAP service.
 */

public class AxisInputHandler extends InputHandler {

    /**
     * Stays null until init; it is either a service the engine already holds under serviceName or
     * a new one built around a Volante provider.
     */
    protected SOAPService service;
    URI uri;
    AxisConnector connector = new AxisConnector(this);    
    private MyServer httpServer;
    protected static Log log = LogFactory.getLog(AxisInputHandler.class);

    public void init(Properties props, CommandProcessorContext cxt) throws InitializationException {
        super.init(props, cxt);
        connector.init(props, cxt);
        try {
            // AxisProperties is static, so this setting is process-wide and the last handler to
            // init decides it.
            AxisProperties.setProperty("axis.doAutoTypes",
                    String.valueOf(connector.isDoAutoTypes()));
            String style = props.getProperty("style");
            String use = props.getProperty("use");
            String doc = props.getProperty("documentation");
            String uriStr = props.getProperty("uri");
             // A malformed uri value is caught below and reported as an InitializationException.
             uri = new URI(uriStr);
            String serviceName = props.getProperty("serviceName");
            // Handlers that use the same serviceName share one SOAPService, and with it the
            // provider and handler of whichever created it first.
            SOAPService existing = connector.getAxisServer().getService(serviceName);
            if (existing != null) {
                service = existing;
                log.debug("Using existing service for "+serviceName);
            }
            else {
	            // Only the style "message", in any case, selects the message provider; any other
	            // value or no style selects the RPC provider, so "document" still gets the RPC
	            // provider while its style is applied further down.
	            if (style != null && style.equalsIgnoreCase("message")) {
	            	log.debug("Creating Message Provider");
	                service = new SOAPService(new VolanteMsgProvider(this));
	            } else {
	            	log.debug("Creating RPC Provider");
	                service = new SOAPService(new VolanteRPCProvider(this));
	            }
	            service.setEngine(connector.getAxisServer());
            }
            String servicePath = uri.toString();
            
            System.out.println("Service path "+uriStr);
            System.out.println("Service name "+serviceName);
    		// The handler is stored under an option whose key is the service name itself.
    		service.setOption(serviceName, this);
    		service.setOption("servicePath", servicePath);
    		service.setOption("componentName", serviceName);
    		service.setName(serviceName);
            String namespace = props.getProperty("serviceNamespace");
            if (namespace == null) {
                namespace = Namespaces.makeNamespace(getMessageFlowName());
            }

            String wsdlFile = props.getProperty("wsdlFile");
            if (wsdlFile != null) {
                service.getServiceDescription().setWSDLFile(wsdlFile);
            }

            // Options an existing service already carries are kept, because setOptionIfNotset only
            // fills gaps.
            setOptionIfNotset(service, "wsdlServicePort", serviceName);
            setOptionIfNotset(service, "scope", "Request");
            if (!StringUtils.isEmpty(namespace)) {
                setOptionIfNotset(service, "wsdlTargetNamespace", namespace);
            }
            
            if (style != null) {
            	Style s = Style.getStyle(style);
            	// Style.getStyle returns null for an unrecognised name, which aborts init.
            	if (s == null) {
            		throw new InitializationException("Style property not specified");
            	}
            	service.setStyle(s);
            }

            if (use != null) {
            	Use u = Use.getUse(use);
            	if (u == null) {
            		throw new InitializationException("Use property invalid");
            	}
            	service.setUse(u);            	
            }
  
            service.getServiceDescription().setDocumentation(doc);
            service.setName(serviceName);
            if (uri.getScheme().equalsIgnoreCase("servlet")) {
	            connector.addServletService(service);
	            String endpointUrl = uri.toString()+"/"+serviceName;
	            endpointUrl = endpointUrl.replaceFirst("servlet:", "http:");            
	            service.getServiceDescription().setEndpointURL(endpointUrl);
            } else {
            	service.getServiceDescription().setEndpointURL(uri.toString()+"/"+serviceName);
            	
            }
            if (!StringUtils.isEmpty(namespace)) {
                service.getServiceDescription().setDefaultNamespace(namespace);
            }
            
            service.getServiceDescription().setName(serviceName);
            

            // The service is initialised and then left stopped until start() calls doStart.
            service.init();
            service.stop();
            
        } catch (AxisFault axisFault) {
            throw new InitializationException("Error initializing axis", axisFault);
        } catch (URISyntaxException e) {
            throw new InitializationException("Error creating URI", e);            
        }
    }
    
    /**
     * Steps run in this order: deploy, start the service, then open the listener only when the
     * connector owns the server.
     */
    public void start() {
        doConnect();
        doStart();
        if (connector.serverOwned) {
            startHTTPServer();
        }
        log.info(getDisplayString() + " started");            
    }
    
    /**
     * Points the simple HTTP server at the connector's engine, where doConnect deployed the
     * service, rather than at an engine of its own.
     */
    class MyServer extends SimpleAxisServer {
      public synchronized AxisServer getAxisServer() {
        return AxisInputHandler.this.connector.getAxisServer();
      }
    }
    
    private void startHTTPServer() {
        // The server of an earlier start still listens, and may serve other handlers on this port.
        if (httpServer != null) {
            return;
        }
        try {
            log.info("Starting simple Axis server (not for production)");
            MyServer server = new MyServer();
            // The listener binds the port of the configured URI; any failure becomes an
            // IllegalStateException that start passes on.
            server.setServerSocket(new ServerSocket(uri.getPort()));
                 server.start();
            httpServer = server;
        }
        catch(Exception e) {
            e.printStackTrace();
            throw new IllegalStateException("Could not start HTTP server on port " + uri.getPort(), e);
        }
    }

    /**
     * Only the service is stopped; the deployment and any listener stay in place, and a later
     * start redeploys the service and skips the listener.
     */
    public void stop() {
        doStop();
        log.info(getDisplayString() + " stopped");         
    }

    public void doConnect() {
    	System.out.println("Deploying service "+service.getName());
		connector.getServerProvider().deployService(service.getName(), service);
		connector.doStart();
	
    }

    public void doDisconnect() throws Exception {
    	doStop();
    }

    public void doStart() {
    	if (service != null) {
    		service.start();
    	}
    }

    public void doStop() {
    	if (service != null) {
    	service.stop();
    	}
    }

    /**
     * Leaves any value that is already present, including one from configuration or from an
     * earlier handler on a shared service.
     */
    protected void setOptionIfNotset(SOAPService service, String option, Object value) {
        Object val = service.getOption(option);
        if (val == null) {
            service.setOption(option, value);
        }
    }

    public SOAPService getService() {
        return service;
    }
	
    /**
     * Each call gets a fresh transform context; every failure is first reported to
     * onProcessingError with that context and then rethrown unchanged, so the provider can turn it
     * into a fault.
     */
    public Object onMessage(Object[] argValues) throws TransformException, NamingException, RemoteException {
        TransformContextImpl transformContext = new TransformContextImpl();
        try {
            return processMessageFlow(argValues, transformContext);
        } catch (NamingException e) {
            onProcessingError(null, transformContext, new TransformException("Naming Exception", e));
            throw e;
        }
        catch(RemoteException e) {
            onProcessingError(null, transformContext, new TransformException("Remote Exception ", e));
            throw e;                    
           
        }
        catch(TransformException e) {
            onProcessingError(null, transformContext, e);
            throw e;                    
        }
    }
	
}
