/*
 * Registers log4j's hierarchy MBean with the platform MBean server and adds the root logger to it;
 * later calls find the name taken and return.
 */
package com.ixnodor.transform.lang.management;

import javax.management.ObjectName;

import org.apache.log4j.Logger;
import org.apache.log4j.jmx.HierarchyDynamicMBean;

/**
 * Makes the log4j loggers manageable: registers log4j's hierarchy MBean, with the root logger
 * added to it, under "log4j:hierarchy=default" of the platform MBean server.
 */
public class Log4jAgent {

	public void initialize() throws ManagementException {
		try {
			ObjectName name = new ObjectName("log4j:hierarchy=default");
			if (ManagementFactory.getMBeanServer().isRegistered(name))
				return;
			HierarchyDynamicMBean hierarchy = new HierarchyDynamicMBean();
			// Registration comes first because the hierarchy learns its MBean server then, and it
			// needs that server to register the root logger's MBean.
			ManagementFactory.getMBeanServer().registerMBean(hierarchy, name);
			hierarchy.addLoggerMBean(Logger.getRootLogger().getName());
		} catch (Exception e) {
			throw new ManagementException("Unable to register the log4j MBeans: " + e.getMessage(), e);
		}
	}
}
