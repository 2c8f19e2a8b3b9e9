/*
 * Adapts the project's logger API onto an OSGi LogService. Every level method funnels into logImpl
 * with a LogService level constant. logImpl gets the current service and its ServiceReference from
 * the shared OSGIServiceLogger on each call. Trace and debug report themselves disabled through a
 * compile-time constant, info and above report enabled, and level changes are ignored.
 */
package com.ixnodor.transform.util.log.osgi;

import com.ixnodor.transform.util.log.AbstractLogger;
import com.ixnodor.transform.util.log.Log;

import org.osgi.framework.ServiceReference;
import org.osgi.service.log.LogService;

public class OSGiLogger extends AbstractLogger {

	private String name;

	private final OSGIServiceLogger osgiServiceLogger;

	private static final long serialVersionUID = 1L;

	public OSGiLogger(String name, OSGIServiceLogger osgiServiceLogger) {
		this.name = name;
		this.osgiServiceLogger = osgiServiceLogger;
	}

	/**
	 * The service is fetched on every call, so one that appears or goes away later is seen. With
	 * no service the message is dropped, and any exception thrown while logging is swallowed, so
	 * logging never throws to the caller.
	 */
	private final void logImpl(int level, Object message, Throwable t) {
		message = sanitizeMessage(message);

		LogService logservice = osgiServiceLogger.getLogService();
		ServiceReference serviceref = osgiServiceLogger.getServiceReference();

		try {
			if (logservice != null) {
				if (t != null)
					logservice.log(serviceref, level, message.toString(), t);
				else
					logservice.log(serviceref, level, message.toString());
			}

		} catch (Exception e) {
		}

	}

	/**
	 * Constant false, so callers that check isTraceEnabled or isDebugEnabled first skip their
	 * messages. Direct trace or debug calls are still forwarded at LOG_DEBUG.
	 */
	public static final boolean DEBUG_ENABLED = false;

	@Override
	public boolean isTraceEnabled() {
		return DEBUG_ENABLED;
	}

	@Override
	public void trace(Object msg, Throwable t) {
		logImpl(LogService.LOG_DEBUG, msg, t);
	}

	@Override
	public boolean isDebugEnabled() {
		return DEBUG_ENABLED;
	}

	@Override
	public void debug(Object msg) {
		logImpl(LogService.LOG_DEBUG, msg, null);
	}

	@Override
	public void debug(Object msg, Throwable t) {
		logImpl(LogService.LOG_DEBUG, msg, t);
	}

	@Override
	public boolean isInfoEnabled() {
		return true;
	}

	@Override
	public void info(Object msg, Throwable throwable) {
		logImpl(LogService.LOG_INFO, msg, throwable);

	}

	@Override
	public boolean isWarnEnabled() {
		return true;
	}

	@Override
	public void warn(Object msg, Throwable throwable) {
		logImpl(LogService.LOG_WARNING, msg, throwable);
	}

	@Override
	public boolean isErrorEnabled() {
		return true;
	}

	@Override
	public void error(Object msg, Throwable throwable) {
		logImpl(LogService.LOG_ERROR, msg, throwable);
	}

	@Override
	public boolean isFatalEnabled() {
		return true;
	}

	/**
	 * LogService has only four levels, so fatal shares LOG_ERROR with error.
	 */
	@Override
	public void fatal(Object msg, Throwable throwable) {
		logImpl(LogService.LOG_ERROR, msg, throwable);
	}

	@Override
	public void setLevel(Log.LogLevel level) {
		// Do Nothing. Level has to be managed by OSGIs Logger
	}

}
