/*
 * A stateless singleton that builds an ObjectName from domain, type and name and registers an
 * MBean under it with the platform MBean server.
 */
package com.ixnodor.transform.lang.management;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Registers MBeans with the platform MBean server.
 */
public class ManagementFactory {

	private static final ManagementFactory INSTANCE = new ManagementFactory();

	public static ManagementFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * Registers mbean as "domain:type=type,name=name" and returns that ObjectName.
	 */
	public Object register(Object mbean, String domain, String type, String name) throws ManagementException {
		try {
			// The name is quoted, so commas or colons in it cannot break the key list: domain
			// "app", type "Pool" and name "a,b" give app:type=Pool,name="a,b".
			ObjectName objectName = new ObjectName(domain + ":type=" + type + ",name=" + ObjectName.quote(name));
			return getMBeanServer().registerMBean(mbean, objectName).getObjectName();
		} catch (Exception e) {
			throw new ManagementException("Unable to register " + type + " " + name + ": " + e.getMessage(), e);
		}
	}

	static MBeanServer getMBeanServer() {
		return java.lang.management.ManagementFactory.getPlatformMBeanServer();
	}
}
