/*
 * Runs a component runtime inside an OSGi framework. initFromOSGI builds the server, registers it
 * with OSGIServerFactory, creates a fresh lookup context through init, then calls startServer.
 * startServer reads data-source and mail-source configuration into a SimpleServerInfo and binds
 * the transaction manager, connection pools and mail helpers into that context. It then deploys
 * components from every bundle whose manifest has the Volante-Component header: each component is
 * bound as a RuntimeElementFactoryOSGI and registered as an OSGi service, and bundleMap records it
 * per bundle id so it can be unbound later. A bundle listener keeps deployments in step with
 * bundle start and stop events until stop removes the listener and clears the shared state.
 */
package com.ixnodor.transform.runtime.osgi;

import com.ixnodor.transform.lang.CallListener;
import com.ixnodor.transform.lang.Wrapper;
import com.ixnodor.transform.runtime.LookupContextFactory;
import com.ixnodor.transform.runtime.mail.MailInfo;
import com.ixnodor.transform.runtime.mail.SMTPHelper;
import com.ixnodor.transform.runtime.osgi.factory.RuntimeElementFactoryOSGI;
import com.ixnodor.transform.util.SequencedHashMap;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;
import com.ixnodor.transform.util.sql.connection.ConnectionInfo;
import com.ixnodor.transform.util.sql.connection.ConnectionPool;
import com.volante.component.server.jdbc.RequiresTransactionManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;
import javax.transaction.TransactionManager;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.BundleListener;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceRegistration;

public class OSGIServerImpl implements OSGIServer 
{
    /**
     * Lookup-context name under which startTransactionManager binds the transaction manager, so
     * the manager sits in the same namespace as the pools and components.
     */
    public static final String TRANSACTION_MANAGER_LOCATION = "TransactionManager";
    /**
     * Keys of the service properties put on each component's OSGi registration in
     * deployVolanteBundle; the version key is added only when the element declares a version.
     */
    public static final String NAME_PROPERTY = "name";
    public static final String VERSION_PROPERTY = "version";
    public static final String TPLUS_RUNTIME_FILE = "tplus-jar.xml";
    /**
     * readDataSourceFiles reads both data source file names, the newer name first, each from the
     * working directory and from every class-path resource of that name.
     */
    public static final String DATA_SOURCES_FILE_OLD = "data-sources.xml";
    /**
     * Mail sources are read only from class-path resources, never from a working-directory file.
     */
    public static final String MAIL_SOURCES_FILE = "mail-sources.xml";
    public static final String DATA_SOURCES_FILE = "volante-data-sources.xml"; 
    /**
     * Manifest header whose value is the path, inside the bundle, of the component descriptor; its
     * presence alone marks a bundle as one this server manages.
     */
    public static final String VOLANTE_COMPONENT = "Volante-Component";

   
    static Log log = LogFactory.getLog("volante.OSGIServer");

  
    /**
     * Boxed bundle id to BundleInfo for each bundle seen installed or deployed with the header; an
     * entry is replaced on redeploy and removed when its bundle stops or the server stops.
     */
    Map bundleMap = new HashMap();        
    Bindings bindings = new Bindings();
    Bindings oldBindings = new Bindings();
    /**
     * Created by init and null until then, so every method that binds or looks up names needs init
     * to have run first.
     */
    LookupContextOSGIImpl cxt;
    
    /**
     * Created fresh by startServer and filled by the data-source and mail readers; null before
     * startServer runs.
     */
    SimpleServerInfo serverInfo;

    // holds connection pools.
    Map connectionPools = new SequencedHashMap();
    /**
     * Location name to SMTPHelper; filled by addMailSource and bound into the context by
     * createMailSources.
     */
    Map mailSources = new SequencedHashMap();
    
    /**
     * Factories currently deployed: added in deployVolanteBundle, removed per component in unbind,
     * and used to pass call listeners on.
     */
    private List elementFactories = new ArrayList();
    private TransactionManager transactionManager;
    /**
     * Context the bundle listener was added to, kept so stop can remove that exact listener; null
     * when no listener is registered.
     */
    private BundleContext bundleListenerContext;
    private BundleListener bundleListener;
    
    /**
     * Construction does no work; the object is unusable until init creates the context and
     * startServer loads resources, which initFromOSGI does in that order.
     */
    OSGIServerImpl() throws NamingException
    {
        // do nothing
    }
    
    public static synchronized OSGIServerImpl initFromOSGI() throws SimpleServerException
    {
        try 
        {
            // The server is registered with the factory before init and startServer run, and this
            // method does not undo the registration if either of them throws.
            OSGIServerImpl server = new OSGIServerImpl();
            OSGIServerFactory.setInstance(server);
            server.init();
            server.startServer();
            return server;
        } catch (NamingException e) 
        {
            e.printStackTrace();
            // A NamingException from the constructor or init becomes SIM101; a
            // SimpleServerException from startServer passes through unchanged.
            throw SimpleResource.createSimpleExceptionFormatted("SIM101", e);
        }
    }
    
    /**
     * Do not call explicitly.
     * Starts (or restarts) the runtime; on failure returns the currently registered instance.
     * @return the running server
     */
    public static OSGIServer start()
    {
        // A running instance is only logged; it is not stopped before a new one is created, so its
        // bindings and bundle listener stay as they are.
        if (OSGIServerFactory.getInstance() != null)
            error("Volante OSGI Runtime already running - restarting ...");
        
        try 
        {
            log.info("Starting Volante OSGi runtime ...");
            return initFromOSGI();
        } catch (SimpleServerException e) 
        {
            log.error("Error starting simple server ", e);
            // No exception reaches the caller on failure; whatever the factory holds at this point
            // is returned.
            return OSGIServerFactory.getInstance();
        }
    }

    private static void error(String s)
    {
        log.error(s);
    }
    
    /**
     * Allows server to define an environment reference, as a local reference.
     * Each value is looked up and rebound under its key.
     * @param refs map of local name to global name
     * @throws NamingException
     */
    public void applyResourceReferences(Map refs) throws NamingException
    {
        
        // Each entry is handled on its own: a failed lookup or rebind is logged and the loop goes
        // on. Example: the entry "jdbc/local" -> "jdbc/global" looks up "jdbc/global" and binds
        // that same object again as "jdbc/local".
        for (Iterator iterator = refs.entrySet().iterator(); iterator.hasNext();)
        {
            Map.Entry entry = (Map.Entry) iterator.next();
            String localName  = (String) entry.getKey();
            String globalName = (String) entry.getValue();
            try 
            {
                Object obj = cxt.lookup(globalName);
                cxt.rebind(localName, obj);
                log.info("Binding server resource " + globalName + " as " + localName);
            } catch (NamingException e)
            {   
                 log.error( "Error Binding server resource " + globalName + " as " +    localName  , e);
            }
        }

    }
    
    /**
     * Initializes root context. 
     * Reinitializes if existing.
     * 
     * Experts Only: to be used for cleanup within 
     * one jvm for multiple servers.
     *
     */
    synchronized void init() throws NamingException
    {
        // Bindings are cleared before a new context replaces the old one, so a second init in the
        // same JVM starts from empty.
        bindings.unbindAll();
        cxt = new LookupContextOSGIImpl();
    }
    /** 
     * Experts Only: to be used for cleanup within 
     * one jvm for multiple servers.
     * 
     * Clears old binding and all elementFactories.
     *
     */
    public synchronized void stop()
    {
        log.info("Stopping Volante OSGi runtime");
        // The listener is removed first so bundle events arriving during teardown cannot deploy
        // components into the state being cleared.
        if (bundleListenerContext != null)
        {
            bundleListenerContext.removeBundleListener(bundleListener);
            bundleListenerContext = null;
        }
        // Bundles are unbound before the bindings are cleared, so each component's OSGi service is
        // unregistered while BundleInfo still holds its registration.
        this.unbindAllBundles();
        bindings.unbindAll();
        elementFactories.clear();
        connectionPools.clear();
        OSGIServerFactory.clearInstance(this);
    }
    
    private synchronized void unbindAllBundles()
    {
        // Iterator.remove drops each entry once its components are unbound, which empties
        // bundleMap without a concurrent-modification failure.
        for (Iterator iterator = bundleMap.entrySet().iterator(); iterator.hasNext();)
        {
            Map.Entry entry = (Map.Entry) iterator.next();
            BundleInfo bundleInfo = (BundleInfo) entry.getValue();
            unbind(bundleInfo);
            iterator.remove();
        }
    }
    
    /**
     * Look for the bundle with a given entity deployed.
     * @param name of the entity.
     * @return bundle info of the matching bundle else return null;
     */
    private synchronized BundleInfo findBundleWithRuntimeElement(String name)
    {
        // Linear search over every component of every tracked bundle; returns the first bundle
        // with a component whose name equals name exactly, or null when none does.
        for (Iterator iterator = bundleMap.entrySet().iterator(); iterator.hasNext();)
        {
            Map.Entry entry = (Map.Entry) iterator.next();
            BundleInfo bundleInfo = (BundleInfo) entry.getValue();
            List bundleComponents = bundleInfo.getComponents();
            for (int i = 0; i < bundleComponents.size(); i++)
            {
                BundleInfo.BundleComponentInfo info = (BundleInfo.BundleComponentInfo) bundleComponents.get(i);
                if (info.getName().equals(name))
                {
                    return bundleInfo;
                } // if
            } // for      
        }  // for
        
        return null;
    }
    private synchronized void unbind(BundleInfo bundleInfo)
    {
        // Only the components are removed; the BundleInfo stays in bundleMap, and callers that
        // want the entry gone remove it themselves, as unreadElements and unbindAllBundles do.
        log.info("Unloading Volante bundle " + bundleInfo.getSymbolicName());
        List list = bundleInfo.getComponents();
        for (int i = 0; i < list.size(); i++)
            unbind((BundleInfo.BundleComponentInfo)list.get(i));
    }
    
    /**
     * unbinds entities that are bound and unregisters their OSGi service.
     * @param bundleComponentInfo
     */
    private synchronized void unbind(BundleInfo.BundleComponentInfo bundleComponentInfo)
    {
        String name = bundleComponentInfo.getName();
        
        try 
        {
            log.info("    Undeploying " + name);
            // The unregister call sits in the same try as cxt.unbind, so when unbinding the name
            // fails the service registration is left in place; the factory removal below runs
            // either way.
            cxt.unbind(name);
            ServiceRegistration serviceRegistration = bundleComponentInfo.getServiceRegistration();
            if (serviceRegistration != null)
            {
                try
                {
                    serviceRegistration.unregister();
                }
                catch ( Exception ignore) 
                { 
                    // service may already be unregistered.
                }
            }
        } catch (NamingException ignore) 
        {
            ignore.printStackTrace();
        }
        // remove the factory so reloaded bundles don't leave stale copies in elementFactories
        elementFactories.remove(bundleComponentInfo.getRuntimeElementFactory()); 
    }
    
    synchronized void startServer() throws SimpleServerException
    {
        // A fresh server info on each start, so configuration read by an earlier start is not
        // merged in.
        serverInfo = new SimpleServerInfo();
        
        // Order matters: the transaction manager and pools are bound first, then mail sources, and
        // bundle components last, so everything else is already in the context when components are
        // deployed.
        startTransactionManager();
        
        readMailSourceFiles();
        createMailSources(serverInfo);
     
        try
        {
            // The OSGi lookup-context factory becomes the default before any bundle is loaded.
            LookupContextFactory.setDefaultFactory(new LookupContextFactoryOSGIImpl());
                
            // Load and start runtime elements from the installed bundles.
            loadTplusJars();
        } catch (IOException e)
        {
            e.printStackTrace();
            // Only an IOException from bundle loading becomes SIM102; failures from the earlier
            // steps arrive already wrapped.
            throw SimpleResource.createSimpleExceptionFormatted("SIM102", e);
        }
    }
    
    
    /**
     * Allow an Object to listen to all bindings
     */
    public void addCallListener(CallListener listener)
    {
        // The listener reaches only factories deployed at the time of the call; factories from
        // bundles loaded later do not receive it.
        for (int i = 0; i < elementFactories.size(); i++)
        {
            RuntimeElementFactoryOSGI factory = (RuntimeElementFactoryOSGI) elementFactories.get(i);
            factory.addCallListener(listener);
        }
    }

    public void removeCallListener(CallListener listener)
    {
        for (int i = 0; i < elementFactories.size(); i++)
        {
            RuntimeElementFactoryOSGI factory = (RuntimeElementFactoryOSGI) elementFactories.get(i);
            factory.removeCallListener(listener);
        }
    }

    public void enableProfiler()
    {
    }

    
    // BEGIN Loading tplus jars
    /**
     * Loads the Volante components of all installed bundles and
     * listens for bundle events to load and unload them later.
     */
    private void loadTplusJars() throws IOException
  {
        // Context of the bundle holding this class; when it is null, nothing is loaded and no
        // listener is registered.
        BundleContext bundleCxt = FrameworkUtil.getBundle(this.getClass())
                .getBundleContext();

        if (bundleCxt == null)
            return;

        Bundle[] bundles = bundleCxt.getBundles();

        info("Loading all bundles at startup ....");
        //
        // Load all volante OSGi bundles in this instance.
        // The runtime bundle itself is only loaded when it is active.
        //
       Bundle thisBundle = FrameworkUtil.getBundle(OSGIServer.class);
      // Every installed bundle is tried: loadBundle ignores bundles without the header, and
      // deployVolanteBundle skips bundles with no context. The bundle holding OSGIServer is loaded
      // only when it is already ACTIVE.
      for (int i = 0; i < bundles.length; i++)
      {
          Bundle bundle = bundles[i];
          if (bundle == thisBundle) 
          {
              if (thisBundle.getState() ==  Bundle.ACTIVE)
              {
                  loadBundle(bundle);
              }
          }
          else
              loadBundle(bundle);
      }
      
        //
        // React to bundles being installed, started and stopped after startup.
        //
        bundleListenerContext = bundleCxt;
        // The listener is kept in a field so stop can remove it; the handlers it calls synchronize
        // on this server.
        bundleCxt.addBundleListener(bundleListener = new BundleListener()
        {

            public void bundleChanged(BundleEvent event)
            {
                // INSTALLED only records an empty BundleInfo for a bundle with the header, so it
                // shows up in getBundleInfos before it is started.
                if (event.getType() == BundleEvent.INSTALLED)
                {
                    // bundle is in the INSTALLED state
                    Bundle bundle = event.getBundle();
                    bundleLoaded(bundle);
                }
                // STARTED deploys the bundle's components; loadBundle first unbinds an earlier
                // deployment already marked started.
                if (event.getType() == BundleEvent.STARTED)
                {
                    if (event.getType() == BundleEvent.UPDATED)
                        unloadBundle(event.getBundle());
                    
                    loadBundle(event.getBundle());
                }
                // STOPPED unbinds every component of the bundle and drops its entry, so a later
                // STARTED deploys from scratch.
                if (event.getType() == BundleEvent.STOPPED)
                {
                    log.debug("Bundle stop "
                            + event.getBundle().getSymbolicName()
                            + " state =" + getBundleEventStateName(event.getType()));
                    unloadBundle(event.getBundle());
                }
            }

        });
        
    }

    private void bundleLoaded(Bundle bundle)
    {
        if (isVolanteBundle(bundle))
        {
            // Replaces any earlier entry for this id with one that has no components.
            BundleInfo bundleInfo = new BundleInfo(bundle.getBundleId(), bundle.getSymbolicName());
            setBundleInfo(bundle.getBundleId(), bundleInfo);
        }
    }

    private boolean isVolanteBundle(Bundle bundle)
    {
        // Only the presence of the header is checked; the descriptor file is not opened here.
        if ( bundle.getHeaders().get(VOLANTE_COMPONENT) != null)
            return true;
        else
            return false;
    }
    
    /**
     * Read bundle manifest to see if a Volante component is specified in it.
     * @param bundle
     */
    private synchronized void loadBundle(Bundle bundle)
    {
        
        BundleInfo bundleInfo = getBundleInfo(bundle.getBundleId());
        // A bundle already marked started is unbound before redeploying, which frees its names so
        // the conflict check does not trip over its own components.
        if ( (bundleInfo != null) && "started".equals(bundleInfo.getState()))
        {
            warn("Bundle " + bundle.getSymbolicName() + " already loaded"); 
            unbind(bundleInfo);
        }
        
        // if this does not have Volante-Components then it returns null.
        String volanteComponentFileName =  bundle.getHeaders().get(VOLANTE_COMPONENT);
        if (volanteComponentFileName != null)
        {
            // getEntry looks in the bundle's own content without using its class loader; null
            // means the header names a path with no entry.
            URL componentResource = bundle.getEntry(volanteComponentFileName);
            if (componentResource  != null)
            {
                info("Loading Volante bundle " + bundle.getSymbolicName());
                deployVolanteXML(bundle, componentResource );
               
            } else
            {
            // BundleManifest says bundle is in some way a Volante bundle but nothing was found.
                warn("Missing file " + volanteComponentFileName + " in bundle " + bundle.getSymbolicName());
            }
        } 
    }

    /**
     * Information about the bundle status and elements loaded in it.
     * 
     * @return an array list of BundleInfo objects representing the current bundles that have a 
     * Volante-Component entry
     */
    public List getBundleInfos()
    {
        // Returns a copy, so callers can iterate it while bundles are loaded or unloaded.
        return new ArrayList(bundleMap.values());
    }
    
    public BundleInfo getBundleInfo(long bundleId)
    {
        // Null when no entry is recorded for this id.
        return (BundleInfo) bundleMap.get(Wrapper.box(bundleId));
    }
    
    public BundleInfo.StateDetail getStateDetail(long bundleId)
    {
        // Null for an unknown bundle; otherwise the detail, which deployVolanteBundle sets when a
        // name conflict is found.
        BundleInfo bundleInfo = getBundleInfo(bundleId);
        if ( bundleInfo == null)
            return null;
        else
            return bundleInfo.getStateDetail();
    }

    /**
     * Reads the VolanteXMLInfo
     * @param bundle 
     * @param file
     */
    void deployVolanteXML(Bundle bundle, URL file)
    {
        VolanteXMLInfo runtimeInfo;
        try
        {
            // Any failure while reading or deploying is logged at info level and swallowed, so one
            // bad bundle does not stop the others or the bundle listener.
            runtimeInfo = new VolanteJarXMLReader().readVolanteXML(file);
            deployVolanteBundle(bundle, runtimeInfo);
        } catch (SimpleServerException e)
        {
            log.info("Error reading  " + file, e);
        } catch (Exception e)
        {
            log.info("Error reading  " + file, e);
        }
    }
    
    /**
     * deploys the elements in the bundle
     * @param runtimeInfo
     * @throws SimpleServerException 
     */
    @SuppressWarnings("unchecked")
    synchronized void deployVolanteBundle(Bundle bundle, VolanteXMLInfo runtimeInfo) throws SimpleServerException
    {
        BundleContext bundleContext = bundle.getBundleContext();
        // In OSGi a bundle has no context unless it is starting, active or stopping; such a bundle
        // is skipped and nothing is recorded for it.
        if (bundleContext == null)
           return;
        
         // The new, empty BundleInfo is stored before the conflict check, so
         // findBundleWithRuntimeElement can only match components of other bundles.
         BundleInfo bundleInfo = new BundleInfo(bundle.getBundleId(), bundle.getSymbolicName()); // remove old one
         setBundleInfo(bundle.getBundleId(), bundleInfo); 
         BundleInfo.StateDetail info = checkRuntimeInfoExists(bundle, runtimeInfo);
         // On a conflict none of this bundle's elements are bound; the entry stays in bundleMap
         // with the detail so getStateDetail can report it.
         if ( info != null)
         {
             log.error(info);
             bundleInfo.setStateDetail(info);
         }
         else
         {
          
            List elementInfoList = runtimeInfo.getRuntimeElementInfos();
              
            for (int i = 0; i < elementInfoList.size(); i++)
            {
                try 
                {
                                 
                    VolanteRuntimeElementInfo runtimeElementInfo = (VolanteRuntimeElementInfo) elementInfoList.get(i);
                    String name =  runtimeElementInfo.getName();
                    String version = runtimeElementInfo.getVersion();
                    String className = runtimeElementInfo.getClassName();
                    String ifaceName = runtimeElementInfo.getInterfaceName();
                    
                    boolean alwaysPool = runtimeElementInfo.isAlwaysPool();
                    
                    // Both classes come from the component bundle's class loader, so the factory
                    // works with that bundle's own code.
                    Class clazz = bundle.loadClass(className);
                    Class iface = bundle.loadClass(ifaceName);
                    RuntimeElementFactoryOSGI factory = new RuntimeElementFactoryOSGI(name, clazz, iface, alwaysPool);
                    
                
                    info("    Binding " + name);
                    // rebind replaces any earlier binding of the same name.
                    cxt.rebind(name, factory);
                    
                    // register instance of this class with OSGI service layer so that it can be discovered via normal OSGI mechanism.
                    Dictionary props = new Hashtable();
                    props.put(NAME_PROPERTY, name);
                    if (version != null)
                        props.put(VERSION_PROPERTY, version);
                    
                    // The object registered as the service is the context's proxy for the name,
                    // not the factory, and it is registered under the interface name.
                    Object proxy = cxt.lookupProxy(name);
                    ServiceRegistration serviceRegistration = bundleContext.registerService(ifaceName, proxy ,  props);
                    // The factory joins elementFactories only after its service is registered;
                    // unbind removes it again.
                    elementFactories.add(factory);
                    
                    bundleInfo.add(runtimeElementInfo, name, factory, serviceRegistration);
                    
                    log.trace("Binding " + className + " as '" + name + "'");
                    
                    // The state is set after each element, so a bundle with no elements is never
                    // marked started. Example: if the second of three elements fails to load its
                    // class, the first stays bound and recorded, the state is already "started",
                    // and SIM105 ends the loop.
                    bundleInfo.setState("started");
                } catch (Throwable e)
                {
                    throw SimpleResource.createSimpleExceptionFormatted("SIM105", e);
                }

            } // for
                   
            
         } // if info == null

        
    }
    /**
     * Checks whether any runtime element of the bundle is already deployed in another bundle.
     * @param bundle
     * @param runtimeInfo
     * @return non-null StateDetail if the runtime element already exists in another bundle,
     * otherwise null.
     * @throws SimpleServerException
     */
    private  BundleInfo.StateDetail checkRuntimeInfoExists(Bundle bundle, VolanteXMLInfo runtimeInfo) throws SimpleServerException
    {
        try 
        {
            List elementInfoList = runtimeInfo.getRuntimeElementInfos();
            
            for (int i = 0; i < elementInfoList.size(); i++)
            {
                VolanteRuntimeElementInfo runtimeElementInfo = (VolanteRuntimeElementInfo) elementInfoList.get(i);
                String name =  runtimeElementInfo.getName();
               
                // A name that is bound but held by no tracked bundle, such as a pool location or
                // the transaction manager name, gives no conflict, and the later rebind overwrites
                // it.
                if( cxt.bindingExists(name)) // looks like duplicate is being registered.
                {
                   BundleInfo info = findBundleWithRuntimeElement(name);
                   
                   // if info == null ... trying to deploy same bundle twice. leave alone and will overwrite.
                   if ( info != null)
                   {
                       String otherBundleName = info.getSymbolicName();
                       // Only the first conflicting name is reported; the check stops there.
                       return new BundleInfo.StateDetail("Bundle Entity Conflict", "Error deploying bundle " + bundle.getSymbolicName()
                               + ". The flow/message/mapping by name '" + name + "' is already deployed in the bundle '" + otherBundleName + "'");
                   }
                }
            } // for
        } catch (Throwable e)
        {
            throw SimpleResource.createSimpleExceptionFormatted("SIM105", e);
        }
        
        return null; // no conflict found.
        
    }



    private void setBundleInfo(long bundleId, BundleInfo bundleInfo)
    {
        // Keys are boxed bundle ids, the same form used by every lookup in bundleMap.
        bundleMap.put(Wrapper.box(bundleId), bundleInfo);
    }

    /**
     * unbinds entities that are bound in the bundle. 
     * This will set the bundle ready for re-loading.
     * @param bundle
     */
    private synchronized void unloadBundle(Bundle bundle)
    {
        try
        {
            // Errors are logged as warnings and not rethrown, so a failed undeploy never reaches
            // the bundle listener.
            unreadElements(bundle);
        } catch (SimpleServerException e)
        {
            log.warn("Error undeploying bundle " + bundle.getSymbolicName(), e);
        } catch (Exception e)
        {
            log.warn("Error undeploying bundle " + bundle.getSymbolicName(), e);
        }
        
    }
        
    synchronized void unreadElements(Bundle bundle) throws SimpleServerException
    {
        Long id = Wrapper.box(bundle.getBundleId());
        BundleInfo bundleInfo = (BundleInfo) bundleMap.get(id);
             
        // Bundles that were never recorded, such as those without the header, need no work when
        // they stop.
        if (bundleInfo == null)
        {
            log.debug("Bundle with no Volante components stopped " + bundle.getSymbolicName());
            return ;
        }
          
        try 
        {
            // The finally block removes the entry even if unbinding throws, so the bundle is never
            // left tracked with half its components gone.
            unbind(bundleInfo);
        }
        finally
        {
            bundleMap.remove(id);    
        }
       
    }
    
    // END: LOADING TPLUS JARS.
    
   

    private String getBundleStateName(int state)
    {
        // A state value outside these cases is returned as its number in text form.
        switch (state)
        {
        case Bundle.UNINSTALLED : return "UNINSTALLED";
        case Bundle.INSTALLED : return "INSTALLED";
        case Bundle.RESOLVED :  return "RESOLVED";
        case Bundle.STARTING :  return "STARTING";
        case Bundle.STOPPING :  return "STOPPING";
        case Bundle.ACTIVE: return "ACTIVE";
        }
        return Wrapper.toString(state);
    }
    
  private String getBundleEventStateName(int state)
  {
        // Used for the debug log of STOPPED events; an event type outside these cases is shown as
        // its number.
        switch (state)
        {
        case BundleEvent.UNINSTALLED : return "UNINSTALLED";
        case BundleEvent.INSTALLED : return "INSTALLED";
        case BundleEvent.RESOLVED :  return "RESOLVED";
        case BundleEvent.STARTED :  return "STARTED";
        case BundleEvent.STARTING :  return "STARTING";
        case BundleEvent.STOPPED :  return "STOPPED";
        case BundleEvent.STOPPING :  return "STOPPING";
        case BundleEvent.LAZY_ACTIVATION :  return "LAZY_ACTIVATION";
        case BundleEvent.UPDATED : return "UPDATED";
        case BundleEvent.UNRESOLVED : return "UNRESOLVED";
        }
        return Wrapper.toString(state);
    }
    

    private void warn(String s)
    {
        log.warn(s);
    }
   

    private void info(String s)
    {
        log.info(s);
    }

    /**
     * Package embedded class only. 
     * Exposes internals still in progress.
     * @see Bindings
     */
    public Bindings getBindings()
    {
        // The live object is returned; init and stop clear it in place.
        return bindings;
    }
    
    /**
     * Experts only.
     */
    public Bindings getOldBindings()
    {
        return oldBindings;
    }
    
    public List getElementFactories()
    {
        // The live list is returned, not a copy; it changes as bundles deploy and undeploy.
        return elementFactories;
    }
    
    /**
     * Gets the transaction manager obtained when the server is started
     */
    public TransactionManager getTransactionManager()
    {
        return transactionManager;
    }
    
    /**
     * Gets the connection pool created by this server.
     * This will be empty until the startServer method is called.
     */
    public Collection getConnectionPools()
    {
        // A live view of the pool map's values, not a copy.
        return connectionPools.values();
    }
    
    /*
     * ++ START TransactionManager
     */
    void startTransactionManager() throws SimpleServerException
    {
        // Data source files are read first because serverInfo supplies both the transaction info
        // and the pool definitions used below.
        readDataSourceFiles();
        try 
        {
            // The manager is obtained and bound before createDataSources, so it is available to
            // hand to pools that require it.
            transactionManager = serverInfo.getTransactionInfo().getTransactionManager();
            cxt.rebind(TRANSACTION_MANAGER_LOCATION, transactionManager);
            
            createDataSources(serverInfo);
        } catch (Exception e) 
        {
            // Any failure here, including SIM108 from createDataSources, is wrapped as SIM106.
            throw SimpleResource.createSimpleExceptionFormatted("SIM106", e);
        }
    }
    
    void readDataSourceFiles() throws SimpleServerException
    {
        try
        {
            // The newer file name is read before the older one; both add to the same serverInfo.
            loadDataSourceResources(DATA_SOURCES_FILE, serverInfo);  
            
            loadDataSourceResources(DATA_SOURCES_FILE_OLD, serverInfo);
        }catch (Throwable e) 
        {
            throw SimpleResource.createSimpleExceptionFormatted("SIM107", e);
        }

    }
    
    private void loadDataSourceResources(String fileName, SimpleServerInfo serverInfo) throws Exception
    {
        // Passed as true for the working-directory file and the first class-path resource, and as
        // false for every resource after that. Example: a working-directory file plus two
        // class-path resources are read with true, true and false.
        boolean skipJTATransaction = true;
        
        // A relative name, resolved against the process working directory.
        File dataSourceFile = new File(fileName);
        if (dataSourceFile.exists()) {
            FileInputStream inputStream = new FileInputStream(fileName);               
            log.debug("Loading config file "+fileName);
            try {
                serverInfo.readDataSources(inputStream, skipJTATransaction);
            } finally {
                inputStream.close();            
            }
        }
        
        // Every resource of this name visible to OSGIServer's class loader is read, in the order
        // the loader returns them.
        Enumeration dataSourceResources = OSGIServer.class.getClassLoader().getResources(fileName);
        while (dataSourceResources.hasMoreElements()) {
            URL resource = (URL)dataSourceResources.nextElement();
            log.debug("Loading resource "+resource);
            InputStream inputStream = resource.openConnection().getInputStream();
            try {
                serverInfo.readDataSources(inputStream, skipJTATransaction);
            } finally {
                inputStream.close();
            }
            
            skipJTATransaction = false;
        }
    }
    void createDataSources(SimpleServerInfo aServerInfo) throws SimpleServerException
    {
        // Each definition first creates and stores a pool; then the whole pool map is bound,
        // including pools added earlier through addDataSource.
        List dataSources = aServerInfo.getDataSources();
        for (int i = 0; i < dataSources.size(); i++)
        {
            ConnectionInfo info = (ConnectionInfo)dataSources.get(i);
            addDataSource(info);
        }
        
        // place datasources in name space implementation ...
        Map pools = connectionPools;
        // Each pool is bound under its location, and pools that implement
        // RequiresTransactionManager receive the manager after binding. The first naming failure
        // raises SIM108 and leaves the later pools unbound.
        for (Iterator iterator = pools.keySet().iterator(); iterator.hasNext();)
        {
            try {
                String name =  (String) iterator.next();
                Object obj = pools.get(name);
                cxt.rebind(name, obj);
                if (obj instanceof RequiresTransactionManager)
                    ((RequiresTransactionManager)obj).setTransactionManager(transactionManager);
            } catch (NamingException e) {
                throw SimpleResource.createSimpleExceptionFormatted("SIM108", e);
            }
        }  
    }

    /**
     * AddDataSource
     * @param info information of data source.
     * 
     */
    public void addDataSource(ConnectionInfo info)
    {
        // The "location" property is both the key in connectionPools and the name the pool is
        // bound under in createDataSources; a second source with the same location replaces the
        // first.
        String name = info.getProperty("location");
        
        String className = info.getProperty("class");
        if (className == null || className.length() == 0)
        {
            log.error("Class name not specified for datasource '" + info.getName() + "'. ");
        }
        ConnectionPool pool;
        try 
        {
            // The pool class is loaded by name and created through its no-argument constructor.
            pool = (ConnectionPool) Class.forName(className).newInstance();
            try
            {
                 pool.init(info);
                 log.info("Started data source at server location:" + name);
            } catch (Throwable e)
            {
                // A pool whose init fails is still stored and later bound; only a failure to load
                // or create the class keeps it out of connectionPools.
                log.warn("Failed to start datasource at server location '" + name + "'. "+ e.getClass().getName() + ":" + e.getMessage());
                log.debug("Stack Trace", e);
            }

            connectionPools.put(name, pool);
        }
        catch (Throwable e) 
        {
            log.error("Failed to start data source at " + name + ". "+ e.getMessage()+". class = "+className);
            log.debug("Stack trace:", e);
        } 
    }

    
    void readMailSourceFiles() throws SimpleServerException
    {
        try 
        {
             loadMailResources(MAIL_SOURCES_FILE, serverInfo);  
        }catch (Throwable e) 
        {
            // Mail configuration failures use the same SIM107 code as data source failures.
            throw SimpleResource.createSimpleExceptionFormatted("SIM107", e);
        }

    }
    
    private void loadMailResources(String fileName, SimpleServerInfo serverInfo) throws Exception
    {
        // Every resource of this name visible to OSGIServer's class loader is read into
        // serverInfo.
        Enumeration mailSources = OSGIServer.class.getClassLoader().getResources(fileName);
        while (mailSources.hasMoreElements()) {
            URL resource = (URL)mailSources.nextElement();
            log.debug("Loading resource "+resource);
            InputStream inputStream = resource.openConnection().getInputStream();
            try {
                serverInfo.readMailSources(inputStream);
            } finally {
                inputStream.close();
            }
        }
    }
    
    void createMailSources(SimpleServerInfo aServerInfo) throws SimpleServerException
    {
        List dataSources = aServerInfo.getMailSources();
        for (int i = 0; i < dataSources.size(); i++)
        {
            MailInfo info = (MailInfo)dataSources.get(i);
            addMailSource(info);
        }
        
        // place mail sources in name space implementation ...
        Map pools = mailSources;
        // Each helper is bound under its location; the first naming failure raises SIM108 and
        // leaves the later helpers unbound.
        for (Iterator iterator = pools.keySet().iterator(); iterator.hasNext();)
        {
            try {
                String name =  (String) iterator.next();
                Object obj = pools.get(name);
                cxt.rebind(name, obj);
            } catch (NamingException e) {
                throw SimpleResource.createSimpleExceptionFormatted("SIM108", e);
            }
        }  
    }
    /*
     * 
     * @param info information of mail source.
     * 
     */
    public void addMailSource(MailInfo info)
    {
        // The helper is initialised from the properties before the try, so an exception from init
        // reaches the caller and nothing is stored.
        SMTPHelper helper = new SMTPHelper();
        helper.init(info.getProperties());
        String name = info.getProperty("location");
        try
        {
            // A later source with the same location replaces the earlier helper.
            mailSources.put(name, helper);
         } catch (Throwable e) 
        {
            log.error("Failed to start mail source at " + name + ". "+ e.getMessage());
            e.printStackTrace();
            log.debug("Stack trace:", e);
        } 
    }
}
