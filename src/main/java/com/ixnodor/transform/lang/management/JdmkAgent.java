package com.ixnodor.transform.lang.management;

import java.io.IOException;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.RMIServerSocketFactory;
import java.util.Collections;
import java.util.Properties;

import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;

/**
 * The remote management agent: gives JMX clients on this host access to the MBeans of the platform
 * MBean server (where ManagementFactory and Log4jAgent register theirs) through the JDK's RMI
 * connector, which asks for no credentials, so its registry and connector take connections from
 * this host's own addresses alone. The port is the property "port"; without it the MBeans stay
 * reachable in this process only and start and stop have nothing to do.
 */
public class JdmkAgent {

	private static final RMIServerSocketFactory LOCAL_SOCKETS = port -> new ServerSocket(port) {
		public Socket accept() throws IOException {
			while (true) {
				Socket socket = super.accept();
				if (socket.getInetAddress().isLoopbackAddress()
						|| NetworkInterface.getByInetAddress(socket.getInetAddress()) != null)
					return socket;
				socket.close();
			}
		}
	};

	private JMXConnectorServer connectorServer;

	public void init(Properties properties) throws ManagementException {
		String port = properties.getProperty("port");
		if (port == null)
			return;
		try {
			int portNumber = Integer.parseInt(port.trim());
			LocateRegistry.createRegistry(portNumber, null, LOCAL_SOCKETS);
			JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://localhost:" + portNumber + "/jmxrmi");
			connectorServer = JMXConnectorServerFactory.newJMXConnectorServer(url,
					Collections.singletonMap(RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, LOCAL_SOCKETS),
					ManagementFactory.getMBeanServer());
		} catch (Exception e) {
			throw new ManagementException("Unable to create the JMX connector on port " + port + ": " + e.getMessage(), e);
		}
	}

	public void startService() throws ManagementException {
		try {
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
