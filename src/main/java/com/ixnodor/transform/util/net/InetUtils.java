/*
 * Works out how this host can be reached: an IPv4 address from the network interfaces, plus the
 * scheme and port of the servlet container in this JVM as seen through platform MBeans.
 * getHostInfoFromJMXBeans fills a HostInfo with the address first. It then tries Tomcat's Server
 * MBean and, failing that, Jetty's server MBean. A match hands the same HostInfo to the
 * container-specific method that reads connector data, and when neither container is found only
 * the address is set.
 */
package com.ixnodor.transform.util.net;

import com.ixnodor.transform.util.StringUtils;

import java.lang.management.ManagementFactory;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Set;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.Query;
import javax.management.QueryExp;
import javax.management.ReflectionException;

public class InetUtils {

	/**
	 * Iterate all network interfaces looking for a local IPv4 address
	 */
	public static String findFirstNonLoopbackAddress() throws SocketException {
		Enumeration<NetworkInterface> interfaces = NetworkInterface
				.getNetworkInterfaces();
		while (interfaces.hasMoreElements()) {
			NetworkInterface iface = interfaces.nextElement();
			// Loopback, down, virtual (sub-interface) and point-to-point interfaces are passed
			// over entirely.
			if (iface.isLoopback() || !iface.isUp() || iface.isVirtual()
					|| iface.isPointToPoint()) {
				continue;
			}
			Enumeration<InetAddress> addresses = iface.getInetAddresses();
			while (addresses.hasMoreElements()) {
				InetAddress addr = addresses.nextElement();
				String ip = addr.getHostAddress();
				// The exact class comparison keeps only IPv4 addresses, so IPv6 addresses on the
				// same interface are skipped and the first IPv4 one in enumeration order wins. If
				// no interface offers one, the method returns null.
				if (Inet4Address.class == addr.getClass()) {
					return ip;
				}
			}
		}
		return null;
	}

	/**
	 * Never returns null: when no suitable IPv4 address exists, the host name localhost is used
	 * instead.
	 */
	public static String findIPAddress() throws SocketException {
		String ipAddr = null;
		ipAddr = findFirstNonLoopbackAddress();
		if (ipAddr == null) {
			ipAddr = "localhost";
		}
		return ipAddr;
	}

	/**
	 * This is an instance method because HostInfo is an inner class and needs an enclosing
	 * InetUtils. The address is set before any MBean lookup, so it is present whichever container
	 * is detected.
	 */
	public HostInfo getHostInfoFromJMXBeans() throws SocketException,
			MalformedObjectNameException, AttributeNotFoundException,
			MBeanException, ReflectionException, InstanceNotFoundException {

		HostInfo hostInfo = new HostInfo();
		hostInfo.setIpAddr(findIPAddress());

		MBeanServer mBeanServer = ManagementFactory.getPlatformMBeanServer();

		String objNameStr = null;
		ObjectName objectName = null;
		QueryExp queryExp = null;
		Set<ObjectName> mBeanObjs = null;

		String serverName = "";
		String serverVersion = "";

		// Only Server MBeans in the Catalina domain whose serverInfo starts with Apache Tomcat/
		// match. The value is split at the slash into the product name and the version text after
		// it, and if several match, the last one iterated sets the values.
		objNameStr = "Catalina:type=Server";
		objectName = new ObjectName(objNameStr);
		queryExp = Query.match(Query.attr("serverInfo"),
				Query.value("Apache Tomcat/*"));
		mBeanObjs = mBeanServer.queryNames(objectName, queryExp);

		for (ObjectName mBean : mBeanObjs) {
			String serverInfo = mBeanServer.getAttribute(mBean, "serverInfo")
					.toString();
			String[] split = serverInfo.split("/");
			serverName = split[0];
			serverVersion = split[1];
		}

		// Both parts must be non-empty for Tomcat to count as detected. Otherwise the Jetty query
		// runs, with the variables still holding whatever the Tomcat loop left.
		if ((StringUtils.isNotEmpty(serverName))
				&& (StringUtils.isNotEmpty(serverVersion))) {
			updateFromTomcatJMXBeans(mBeanServer, hostInfo);
			return hostInfo;
		}

		// Any Jetty server MBean with a version attribute matches. Its server and version
		// attributes are read the same way, and the last match wins.
		objNameStr = "org.eclipse.jetty.server:type=server,*";
		objectName = new ObjectName(objNameStr);
		queryExp = Query.match(Query.attr("version"), Query.value("*"));
		mBeanObjs = mBeanServer.queryNames(objectName, queryExp);

		for (ObjectName mBean : mBeanObjs) {
			serverName = mBeanServer.getAttribute(mBean, "server").toString();
			serverVersion = mBeanServer.getAttribute(mBean, "version")
					.toString();
		}

		if ((StringUtils.isNotEmpty(serverName))
				&& (StringUtils.isNotEmpty(serverVersion))) {
			updateFromJettyJMXBeans(mBeanServer, hostInfo);
			return hostInfo;
		}

		// Neither container was found, so the HostInfo carries only the IP address and its scheme
		// and port stay null.
		return hostInfo;

	}

	private void updateFromTomcatJMXBeans(MBeanServer mBeanServer,
			HostInfo hostInfo) throws MalformedObjectNameException,
			AttributeNotFoundException, MBeanException, ReflectionException,
			InstanceNotFoundException {
		// Only connectors in any domain whose protocol attribute is exactly HTTP/1.1 are
		// considered. The port comes from the port key of the ObjectName rather than from an
		// attribute.
		ObjectName objectName = new ObjectName("*:type=Connector,*");
		QueryExp queryExp = Query.match(Query.attr("protocol"),
				Query.value("HTTP/1.1"));
		Set<ObjectName> mBeanObjs = mBeanServer.queryNames(objectName,
				queryExp);
		String securedPort = null;
		String nonSecuredPort = null;
		for (ObjectName mBean : mBeanObjs) {
			String scheme = mBeanServer.getAttribute(mBean, "scheme")
					.toString();
			// An https connector wins outright and ends the loop. An http connector is recorded
			// only if none came before, and a later https one can still overwrite it, so with one
			// of each the result is https whatever the iteration order.
			if ("https".equalsIgnoreCase(scheme) && securedPort == null) {
				securedPort = mBean.getKeyProperty("port");
				hostInfo.setScheme(scheme);
				hostInfo.setPort(securedPort);
				break;
			} else if ("http".equalsIgnoreCase(scheme)
					&& nonSecuredPort == null) {
				nonSecuredPort = mBean.getKeyProperty("port");
				hostInfo.setScheme(scheme);
				hostInfo.setPort(nonSecuredPort);
			}
		}
	}

	private void updateFromJettyJMXBeans(MBeanServer mBeanServer,
			HostInfo hostInfo) throws MalformedObjectNameException,
			AttributeNotFoundException, MBeanException, ReflectionException,
			InstanceNotFoundException {
		String defaultProtocol = "defaultProtocol";
		// Only the connector with id=0 is looked at. The query first wants one whose
		// defaultProtocol starts with SSL and, failing that, one with HTTP/1.1.
		String objNameStr = "org.eclipse.jetty.server:*,type=serverconnector,id=0";

		ObjectName objectName = new ObjectName(objNameStr);
		QueryExp queryExp = Query.match(Query.attr(defaultProtocol),
				Query.value("SSL*"));
		Set<ObjectName> mBeanObjs = mBeanServer.queryNames(objectName,
				queryExp);

		if (mBeanObjs.isEmpty()) {
			queryExp = Query.match(Query.attr(defaultProtocol),
					Query.value("HTTP/1.1"));
			mBeanObjs = mBeanServer.queryNames(objectName, queryExp);
		}

		// At least one match is expected; if neither query found a connector, next() throws
		// NoSuchElementException.
		ObjectName mBeanObj = mBeanObjs.iterator().next();

		// The scheme is derived from defaultProtocol: a value starting with SSL gives https, and
		// anything else gives http.
		String scheme = (mBeanServer.getAttribute(mBeanObj, defaultProtocol)
				.toString().startsWith("SSL")) ? "https" : "http";
		hostInfo.setScheme(scheme);
		String port = mBeanServer.getAttribute(mBeanObj, "port").toString();
		hostInfo.setPort(port);
	}

	/**
	 * Mutable holder filled by the methods above; the port is kept as text exactly as found in the
	 * MBean data.
	 */
	public class HostInfo {
		private String ipAddr;
		private String scheme;
		private String port;

		public String getIpAddr() {
			return ipAddr;
		}

		public void setIpAddr(String ipAddr) {
			this.ipAddr = ipAddr;
		}

		public String getScheme() {
			return scheme;
		}

		public void setScheme(String scheme) {
			this.scheme = scheme;
		}

		public String getPort() {
			return port;
		}

		public void setPort(String port) {
			this.port = port;
		}
	}

}
