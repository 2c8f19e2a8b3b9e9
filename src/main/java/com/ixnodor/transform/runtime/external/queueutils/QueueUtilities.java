/*
 * Resolves JMS connection factories, queues and topics from one Properties set, either by JNDI
 * lookup or through a pluggable adapter class named by queue.adapter, and builds outgoing
 * messages. The shared adapter field is filled only by the adapter-based factory methods.
 * getQueue, getTopic and both message creators branch on it, so the adapter route is taken only
 * after such a factory call. getNativeQueueAdapter stands apart: it builds and initializes a new
 * NativeQueueAdapter from the same properties and leaves the field untouched.
 */
package com.ixnodor.transform.runtime.external.queueutils;

import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.external.CPHelper;
import com.ixnodor.transform.runtime.external.InitializationException;
import com.ixnodor.transform.runtime.jms.JMSMessageTransformer;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.util.Hashtable;
import java.util.Properties;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.jms.Topic;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class QueueUtilities {
	
	/**
	 * Used by jndiLookup to record context-creation and lookup failures before rethrowing them.
	 */
	static Log log = LogFactory.getLog("com.ixnodor.transform.runtime.external.queueutils");
	/**
	 * Keys read from props. The two connection-factory keys hold JNDI names and take precedence
	 * over queue.adapter when present.
	 */
	public static final String TOPIC_CONNECTION_FACTORY_JNDI = "topic.connectionfactory.name";
	public static final String QUEUE_CONNECTION_FACTORY_JNDI = "queue.connectionfactory.name";
	/**
	 * Names a class loaded through CPHelper. getNativeQueueAdapter uses it only if it implements
	 * NativeQueueAdapter, while the factory methods cast it to QueueAdapter.
	 */
	public static final String QUEUE_ADAPTER = "queue.adapter";
    public static final String QUEUE_NAME = "queue.name";
    public static final String TOPIC_NAME = "topic.name";
    
    public static final String USER_NAME = "user.name";
    public static final String PASSWORD = "user.password";
	
	/**
	 * Configuration read by every method here. The constructor stores the reference it is given.
	 */
	Properties props;
	/**
	 * Stays null until getQueueConnectionFactory(String, Properties) or
	 * getTopicConnectionFactory(String, Properties) succeeds. Either call replaces it, so the last
	 * one wins for later getQueue, getTopic and message creation.
	 */
	QueueAdapter adapter;
	
	public QueueUtilities(Properties props){
		this.props = props;
	}
	
	/**
	 * Picks the adapter class from queue.adapter when it implements NativeQueueAdapter. Otherwise
	 * it picks JMSTopicAdapter if topic.name is set, or JMSAdapter if not, then calls init(props)
	 * before returning.
	 */
	public NativeQueueAdapter getNativeQueueAdapter() throws InitializationException {
	    NativeQueueAdapter adapter = null;
	    String adapterClassName = props.getProperty(QUEUE_ADAPTER);
	    try {
	    	//try to create a native adapter if the queue.adapter property is set
	    	if (adapterClassName != null 
	    	&& NativeQueueAdapter.class.isAssignableFrom(CPHelper.getInstance().loadClass(adapterClassName))) {
	    	    Class cls = CPHelper.getInstance().loadClass(adapterClassName);
				Object obj = cls.newInstance();
				adapter = (NativeQueueAdapter)obj;
	    	}else { //else create a JMS adapter
	    		String topicName = props.getProperty(TOPIC_NAME);
	    		// Topic wins whenever topic.name is present, even if queue.name is also set.
	    		if( topicName != null ) //topic
	    			adapter = new JMSTopicAdapter();
	    		else //queue
	    			adapter = new JMSAdapter();
	    	}
	    	// Runs on whichever adapter was chosen. A failure here is wrapped like a class-loading
	    	// failure.
	    	adapter.init(props);
			return adapter;

	    } catch (Exception e) {
	        // Every exception, including ClassNotFoundException, ClassCastException and init
	        // errors, becomes CLNT185 with the configured class name. That name is null when the
	        // JMS fallback path failed.
	        InitializationException ie =
	                InitializationException.createInitializationExceptionFormatted(
	                "CLNT185", adapterClassName);
	        ie.setDetail(e);
	        throw ie;
	    } 
	}
	
	//get a Queue Connection factory
    public QueueConnectionFactory getQueueConnectionFactory() 
    throws InitializationException {
        // Precedence is a JNDI factory name first, then the adapter class. If neither is set,
        // CLNT129 names both keys.
        String connectionFactoryName = 
            props.getProperty(QUEUE_CONNECTION_FACTORY_JNDI);
        String adapterClassName = props.getProperty(QUEUE_ADAPTER);
        String queueName = props.getProperty(QUEUE_NAME);
        if (connectionFactoryName != null) {
            try {
                // A NamingException from the lookup becomes CLNT128 carrying the JNDI name.
                return getQueueConnectionFactoryFromJNDI(
                    connectionFactoryName, props);
            } catch (NamingException e) {
	        InitializationException ie =
		    InitializationException.createInitializationExceptionFormatted(
		        "CLNT128", connectionFactoryName);
	        ie.setDetail(e);
	        throw ie;
	    }
        } else if (adapterClassName == null) {
            throw InitializationException.createInitializationExceptionFormatted(
                "CLNT129", new Object[] {
                    QUEUE_ADAPTER, QUEUE_CONNECTION_FACTORY_JNDI
                    });
        } else {
            try {
                return getQueueConnectionFactory(adapterClassName, props);
            }catch(InitializationException e) {
            	throw e;
            } catch (Exception e) {
                // CLNT130 carries the exception's class name and message, for example a
                // ClassNotFoundException from loading the adapter.
                InitializationException ie =
                    InitializationException.createInitializationExceptionFormatted(
                        "CLNT130", new Object[] {
                            e.getClass().getName(), e.getMessage()
                            });
            	ie.setDetail(e);
                throw ie;
            }
        }
    }

    //get a queue connection factory from JNDI
    public QueueConnectionFactory getQueueConnectionFactoryFromJNDI(
        String jndiName, Properties queueProps) throws NamingException {
        // The cast throws ClassCastException if the bound object is not a QueueConnectionFactory.
        // That exception is not caught here.
        return (QueueConnectionFactory)jndiLookup(jndiName, queueProps);
    }

    //get a Queue connection factory by instantiating the appropriate queue adapter
    public QueueConnectionFactory getQueueConnectionFactory(String adapterClass,
        Properties queueProps) throws ClassNotFoundException,
        InstantiationException, IllegalAccessException, JMSException, InitializationException {
        // newInstance needs an accessible no-argument constructor. The new instance overwrites the
        // adapter field before the factory is created.
        Class cls = CPHelper.getInstance().loadClass(adapterClass);
		Object obj = cls.newInstance();
		adapter = (QueueAdapter)obj;
		QueueConnectionFactory factory = adapter.createConnectionFactory(queueProps);
        return factory;
    }

    //get a Queue
    public Queue getQueue(QueueSession session)
        throws InitializationException {
        String adapterClassName = props.getProperty(QUEUE_ADAPTER);
        String queueName = props.getProperty(QUEUE_NAME);
        // A missing queue.name fails before any lookup with CLNT131 naming the key.
        if (queueName == null) {	
            throw InitializationException.createInitializationExceptionFormatted(
			"CLNT131", QUEUE_NAME);
	}
	// JNDI is used unless both queue.adapter is set and an adapter instance exists. For example,
	// if the factory came from JNDI while queue.adapter was also set, adapter is still null and
	// the queue is looked up in JNDI too.
	if (adapterClassName == null || adapter == null) {
	    try {
		return getQueueFromJNDI(queueName, props);
	    } catch (NamingException e) {
		InitializationException ie =
		    InitializationException.createInitializationExceptionFormatted(
			"CLNT132", queueName);
		ie.setDetail(e);
		throw ie;
	    }
	} else {
	    try {
		// Adapter route. JMS failures become CLNT133 with the queue name.
		return getQueue(queueName, session);
	    } catch (JMSException e) {
		InitializationException ie =
		    InitializationException.createInitializationExceptionFormatted(
			"CLNT133", queueName);
		ie.setDetail(e);
		throw ie;
	    }
	}
    }
    
    //get a Queue from a JMS provider via JNDI
    public Queue getQueueFromJNDI(String name, Properties props) throws NamingException{
    	return (Queue)jndiLookup(name, props);
    }
    
    //get a Queue by invoking the appropriate queue adapter
    //this will depend on the adapter class specified in the properties
    public Queue getQueue(String name, QueueSession session) throws JMSException {
	// Requires the adapter field to be set by an earlier adapter-based factory call. It passes the
	// shared props through.
	return adapter.getQueue(name, session, props);
    }
    
 	//get a Topic Connection factory
    public TopicConnectionFactory getTopicConnectionFactory() 
    throws InitializationException {
        String connectionFactoryName = 
            props.getProperty(TOPIC_CONNECTION_FACTORY_JNDI);
        String adapterClassName = props.getProperty(QUEUE_ADAPTER);
        String topicName = props.getProperty(TOPIC_NAME);
        // Same precedence as the queue variant, but read from topic.connectionfactory.name.
        // queue.adapter still names the adapter.
        if (connectionFactoryName != null) {
            try {
                return getTopicConnectionFactoryFromJNDI(
                    connectionFactoryName, props);
            } catch (NamingException e) {
	        InitializationException ie =
		    InitializationException.createInitializationExceptionFormatted(
		        "CLNT128", connectionFactoryName);
	        ie.setDetail(e);
	        throw ie;
	    }
        } else if (adapterClassName == null) {
            throw InitializationException.createInitializationExceptionFormatted(
                "CLNT129", new Object[] {
                    QUEUE_ADAPTER, TOPIC_CONNECTION_FACTORY_JNDI
                    });
        } else {
            try {
                return getTopicConnectionFactory(adapterClassName, props);
            }catch(InitializationException e) {
            	throw e;
            } catch (Exception e) {
                InitializationException ie =
                    InitializationException.createInitializationExceptionFormatted(
                        "CLNT130", new Object[] {
                            e.getClass().getName(), e.getMessage()
                            });
            	ie.setDetail(e);
                throw ie;
            }
        }
    }
 
    //get a topic connection factory from JNDI
    public TopicConnectionFactory getTopicConnectionFactoryFromJNDI(
        String jndiName, Properties queueProps) throws NamingException {
        return (TopicConnectionFactory)jndiLookup(jndiName, queueProps);
    }

    //get a Topic connection factory by instantiating the appropriate queue adapter
    public TopicConnectionFactory getTopicConnectionFactory(String adapterClass,
        Properties queueProps) throws ClassNotFoundException,
        InstantiationException, IllegalAccessException, JMSException, InitializationException {
        Class cls = CPHelper.getInstance().loadClass(adapterClass);
		Object obj = cls.newInstance();
		// Shares the same field as the queue factory, so mixing queue and topic calls on one
		// instance swaps the adapter.
		adapter = (QueueAdapter)obj;
		TopicConnectionFactory factory = adapter.createTopicConnectionFactory(queueProps);
        return factory;
    }    

    //get a Topic
    public Topic getTopic(TopicSession session) throws InitializationException 
    {
        String adapterClassName = props.getProperty(QUEUE_ADAPTER);
        String topicName = props.getProperty(TOPIC_NAME);
        // CLNT131 here names topic.name.
        if (topicName == null) {	
            throw InitializationException.createInitializationExceptionFormatted(
            "CLNT131", TOPIC_NAME);
        }
        // Same rule as getQueue: JNDI unless queue.adapter is set and an adapter has been created.
        if (adapterClassName == null || adapter == null) {
            try {
            return getTopicFromJNDI(topicName, props);
            } catch (NamingException e) {
            InitializationException ie =
                InitializationException.createInitializationExceptionFormatted(
                "CLNT132", topicName);
            ie.setDetail(e);
            throw ie;
        }
        } else {
            try {
            return getTopic(topicName, session);
            } catch (JMSException e) {
            InitializationException ie =
                InitializationException.createInitializationExceptionFormatted(
                "CLNT133", topicName);
            ie.setDetail(e);
            throw ie;
        }
        }
    }
    
    //get a Topic from a JMS provider via JNDI
    public Topic getTopicFromJNDI(String name, Properties props) throws NamingException{
    	return (Topic)jndiLookup(name, props);
    }
    
    //get a Topic by invoking the appropriate queue adapter
    //this will depend on the adapter class specified in the properties
    public Topic getTopic(String name, TopicSession session) throws JMSException {
	// Needs the adapter set by getTopicConnectionFactory(String, Properties) beforehand.
	return adapter.getTopic(name, session, props);
    }
    
    //get an object by JNDI lookup
    public Object jndiLookup(String name, Properties queueProps) throws NamingException {
        Object obj = null;
        InitialContext jndiContext;
        try {
            String cxtFactory = queueProps.getProperty(
                Context.INITIAL_CONTEXT_FACTORY);
            // Without java.naming.factory.initial in the given properties, the default
            // InitialContext builds its environment from system properties and jndi.properties.
            // With it, only the factory plus the optional URL, package, principal and credential
            // keys are passed.
            if (cxtFactory == null) {
                jndiContext = new InitialContext();
            } else {
                Hashtable h = new Hashtable();
                h.put(Context.INITIAL_CONTEXT_FACTORY, cxtFactory);
                // Hashtable rejects null values, so java.naming.provider.url and the keys after it
                // are only added when set.
                String url = queueProps.getProperty(Context.PROVIDER_URL);
                if (url != null) {
                    h.put(Context.PROVIDER_URL, url);
                }
                String packages = queueProps.getProperty(Context.URL_PKG_PREFIXES);
                if (packages != null) {
                    h.put(Context.URL_PKG_PREFIXES, packages);
                }
                String principal = queueProps.getProperty(
                    Context.SECURITY_PRINCIPAL);
                String credential = queueProps.getProperty(
                    Context.SECURITY_CREDENTIALS);
                if (principal != null) {
                    h.put(Context.SECURITY_PRINCIPAL, principal);
                }
                if (credential != null) {
                    h.put(Context.SECURITY_CREDENTIALS, credential);
                }
                // The hashtable is the complete environment here. Other JNDI keys in queueProps
                // are not forwarded.
                jndiContext = new InitialContext(h);
            }
        } catch (NamingException e) {
            // Both failures are logged and then rethrown unchanged, so callers still see the
            // NamingException.
            log.error("Could not create JNDI context: "+e.toString());
            throw e;
        }
        try {
            obj = jndiContext.lookup(name);
        } catch (NamingException e) {
            log.error("JNDI lookup failed: "+e.toString());
            throw e;
        }
        return obj;
    }
    
    //message transformation
    //Creates the JMS message to be sent on to the queue, here it may be a special adapter
    //otherwise the default JMSMessageTransformer will create appropriate JMS message
    public Message createTopicMessage (Object value, TopicSession queueSession)throws TransformException, JMSException
    {
   	 	Message message;
   	 	// A created adapter takes precedence. Otherwise JMSMessageTransformer chooses the message
   	 	// type from the value.
   	 	if ( adapter != null ) {
   	 		message =  adapter.createMessage(value, queueSession);
		} else {
			message = JMSMessageTransformer.createJMSMessage(queueSession, value);
		}
    	return message;
    }
    
  //message transformation
  //Creates the JMS message to be sent on to the queue, here it may be a special adapter
  //otherwise the default JMSMessageTransformer will create appropriate JMS message
    public Message createMessage (Object value, QueueSession queueSession)throws TransformException, JMSException
    {
   	 	Message message;
   	 	// Same rule as createTopicMessage, but for a QueueSession.
   	 	if ( adapter != null ) {
   	 		message =  adapter.createMessage(value, queueSession);
		} else {
			message = JMSMessageTransformer.createJMSMessage(queueSession, value);
		}
    	return message;
    }
    
 
  
	
}
