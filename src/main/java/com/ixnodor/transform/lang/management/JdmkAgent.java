/*
 * Exposes the platform MBean server to remote JMX clients over RMI. init must run first: it reads
 * the port, creates an RMI registry on it and builds a connector server for the platform server.
 * startService and stopService then start or stop that connector, and do nothing when init found
 * no port.
 */
package com.ixnodor.transform.lang.management;

import java.rmi.registry.LocateRegistry;
import java.util.Properties;

import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

/**
 * The remote management agent: gives remote JMX clients access to the MBeans of the platform
 * MBean server (where ManagementFactory and Log4jAgent register theirs) through the JDK's RMI
 * connector. The port is the property "port"; without it the MBeans stay reachable locally only
 * and start and stop have nothing to do.
 */
public class JdmkAgent {

	/**
	 * Null until init has built a connector, which is how start and stop know to skip.
	 */
	private JMXConnectorServer connectorServer;

	public void init(Properties properties) throws ManagementException {
		String port = properties.getProperty("port");
		if (port == null)
			return;
		try {
			// The port is trimmed first; a non-numeric value, or a port whose registry cannot be
			// created, ends in the ManagementException thrown below.
			int portNumber = Integer.parseInt(port.trim());
			LocateRegistry.createRegistry(portNumber);
			JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://localhost:" + portNumber + "/jmxrmi");
			connectorServer = JMXConnectorServerFactory.newJMXConnectorServer(url, null, ManagementFactory.getMBeanServer());
		} catch (Exception e) {
			throw new ManagementException("Unable to create the JMX connector on port " + port + ": " + e.getMessage(), e);
		}
	}

	public void startService() throws ManagementException {
		try {
			// The isActive checks make repeated start or stop calls harmless.
			if (connectorServer != null && !connectorServer.isActive())
				connectorServer.start();
		} catch (Exception e) {
			throw new ManagementException("Unable to start the JMX connector: " + e.getMessage(), e);
		}
	}

	public void stopService() throws ManagementException {
		try {
			if (connectorServer != null && connectorServer.isActive())
				connectorServer.stop();
		} catch (Exception e) {
			throw new ManagementException("Unable to stop the JMX connector: " + e.getMessage(), e);
		}
	}
}
