/*
 * Default ApplicationPropertyHandler that fills a new ApplicationProperties with the host address,
 * scheme and port reported by InetUtils from the JMX beans. Any failure is wrapped in
 * RestServerException.
 */
package com.ixnodor.transform.runtime.rest.server.handler;

import com.ixnodor.transform.runtime.rest.server.RestServerException;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.net.InetUtils;

import java.net.SocketException;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MalformedObjectNameException;
import javax.management.ReflectionException;

public class DefaultApplicationPropertyHandler implements ApplicationPropertyHandler{
	
	@Override
	public  ApplicationProperties getApplicationProperty() throws RestServerException {
		
		ApplicationProperties appProps = new ApplicationProperties();
		
		try {
			InetUtils inetUtils = new InetUtils();
			InetUtils.HostInfo hostInfo = inetUtils.getHostInfoFromJMXBeans();
			appProps.setHost(hostInfo.getIpAddr());
			String scheme = hostInfo.getScheme();
			String port = hostInfo.getPort();
			
			appProps.setScheme(scheme);
			// The port is set only when the reported string is non-empty. A non-numeric value
			// makes parseInt throw, and the final catch wraps that like every other failure.
			if(StringUtils.isNotEmpty(port)) {
				appProps.setPort(Integer.parseInt(port));
			}
	
			return appProps;
			
		} catch (SocketException e) {
			throw new RestServerException(e);
		} catch (ReflectionException e) {
			throw new RestServerException(e);
		} catch (InstanceNotFoundException e) {
			throw new RestServerException(e);
		} catch (AttributeNotFoundException e) {
			throw new RestServerException(e);
		} catch (MBeanException e) {
			throw new RestServerException(e);
		} catch (MalformedObjectNameException e) {
			throw new RestServerException(e);
		} catch(Exception e) {
			throw new RestServerException(e);
		}
	}
}
