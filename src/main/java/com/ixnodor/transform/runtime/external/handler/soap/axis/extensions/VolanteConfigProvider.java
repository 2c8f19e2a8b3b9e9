/*
 * Supplies each Axis engine its configuration: configureEngine reopens the WSDD through openWSDD
 * and hands the stream to the FileProvider, which backs the SimpleProvider as its default
 * configuration. getService checks the process-wide servlet service map before the services this
 * provider holds. addServletService may be called from any thread, so the map is always used under
 * its own lock.
 */
package com.ixnodor.transform.runtime.external.handler.soap.axis.extensions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.axis.AxisEngine;
import org.apache.axis.ConfigurationException;
import org.apache.axis.configuration.FileProvider;
import org.apache.axis.configuration.SimpleProvider;
import org.apache.axis.handlers.soap.SOAPService;
import org.apache.axis.server.AxisServer;

/**
 * Engine configuration of the runtime's Axis servers: handlers and transports come from a WSDD
 * file (a file of that name, else a class path resource of that name, else the server
 * configuration Axis itself ships), services are deployed by the SOAP input handlers. Services of
 * handlers whose URI uses the "servlet" scheme are kept for every engine of the process, so the
 * engine that VolanteAxisServlet builds finds them too.
 */
public class VolanteConfigProvider extends SimpleProvider {

	/**
	 * Static, so shared by every instance loaded by the same class loader. Keys are service names,
	 * which getService compares with the local part of the requested QName.
	 */
	private static final Map servletServices = new HashMap();

	private final String wsddFile;
	private final FileProvider wsdd;

	public VolanteConfigProvider(String wsddFile) {
		// The FileProvider starts with no stream; one is only set in configureEngine.
		this(wsddFile, new FileProvider((InputStream) null));
	}

	private VolanteConfigProvider(String wsddFile, FileProvider wsdd) {
		super(wsdd);
		this.wsddFile = wsddFile;
		this.wsdd = wsdd;
	}

	/**
	 * The engine may be configured more than once (each start does it), and the WSDD stream is
	 * read up each time, so it is opened again.
	 */
	public void configureEngine(AxisEngine engine) throws ConfigurationException {
		// The stream must be set before super.configureEngine, which reads the WSDD through the
		// FileProvider.
		wsdd.setInputStream(openWSDD(wsddFile));
		super.configureEngine(engine);
	}

	private static InputStream openWSDD(String wsddFile) {
		try {
			// isFile is false for a directory or a missing path. An unreadable file that throws
			// FileNotFoundException also falls through to the class path lookup.
			if (new File(wsddFile).isFile()) {
				return new FileInputStream(wsddFile);
			}
		} catch (FileNotFoundException e) {
			// fall through to the class path
		}
		InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(wsddFile);
		if (in == null) {
			in = AxisServer.class.getResourceAsStream("server-config.wsdd");
		}
		return in;
	}

	public static void addServletService(SOAPService service) {
		synchronized (servletServices) {
			servletServices.put(service.getName(), service);
		}
	}

	public SOAPService getService(QName qname) throws ConfigurationException {
		synchronized (servletServices) {
			// A servlet service hides any service of the same local name that this provider
			// deployed. The lock is released before the fallback lookup.
			SOAPService service = (SOAPService) servletServices.get(qname.getLocalPart());
			if (service != null) {
				return service;
			}
		}
		return super.getService(qname);
	}
}
