package com.ixnodor.transform.runtime.bean;

import javax.jms.JMSException;
import javax.naming.NamingException;

/**
 * Implements the {@link OutputProtocol} interface for sending JMS
 * Messages to a Topic. This implementation looks up the JNDI name 
 * specified in the deviceFactoryName of the {@link DeviceInfo} to find a
 * JMS Topic Factory.
 *  
 */
public class EJBTopicOutputProtocol extends EJBJMSOutputProtocol {

	/**
	 * @see com.ixnodor.transform.runtime.bean.EJBJMSOutputProtocol#createOutputDeviceFactory(java.lang.String)
	 */
	protected AbstractJMSOutputDeviceFactory createOutputDeviceFactory(String jndiName) throws JMSException, NamingException {
		// For example, JNDI name "jms/Orders" uses the connection factory name
		// "jms/OrdersConnectionFactory".
		String factoryName = getFactoryName(jndiName);
		TopicOutputDeviceFactory result = new TopicOutputDeviceFactory(jndiName, factoryName, this);
		// init runs before the factory is returned and cached; if it throws, nothing is cached.
		result.init();
		return result;
	}

}
