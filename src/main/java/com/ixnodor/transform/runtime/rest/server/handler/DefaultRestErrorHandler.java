/*
 * Default error handler that renders a RestErrorInfo as either an XML or a JSON error body and
 * sends it with the info's response code. onError picks the format from the request's Accept
 * header. A format-specific method then builds the message, the REST operation if present and the
 * exception if present, and calls sendError. Both paths return true.
 */
package com.ixnodor.transform.runtime.rest.server.handler;

import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.formula.DataObjectFunctions;
import com.ixnodor.transform.runtime.json.JSONSerializer;
import com.ixnodor.transform.runtime.rest.server.RestErrorInfo;
import com.ixnodor.transform.runtime.rest.server.RestServer;
import com.ixnodor.transform.runtime.rest.server.RestServerOperation;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.IOException;

public class DefaultRestErrorHandler implements RestErrorHandler {

	
	protected static Log log = LogFactory.getLog(RestServer.class);
	@Override
	public boolean onError(RestErrorInfo restErrorInfo) throws IOException {
		String accept = restErrorInfo.getHttpServletRequest().getHeader("Accept");
		int responseCode = restErrorInfo.getResponseCode();
		// 406 Not Acceptable: fall back to JSON
		if (406 == responseCode) {
			accept = "application/json";
		}
		// The match is exact: only the header value "application/xml" selects XML, so a missing
		// header or a list such as "application/xml, text/plain" gets JSON.
		if ("application/xml".equals(accept)) {
			return onErrorXML(restErrorInfo);
		} else {
			return onErrorJSON(restErrorInfo);
		}

	}

	private boolean onErrorXML(RestErrorInfo restErrorInfo) throws IOException {
		StringBuilder error = new StringBuilder();
		error.append("<error>\n");
		error.append("\t<message>");
		error.append(escapeXml(restErrorInfo.getErrorMessage()));
		error.append("</message>\n");
		RestServerOperation restOperation = restErrorInfo.getRestOperation();
		if (restOperation != null) {
			error.append("\t<RESTOperation>").append(escapeXml(String.valueOf(restOperation))).append("</RESTOperation>\n");
		}
		Exception exception = restErrorInfo.getException();
		error = getExceptionXmlFormat(error, exception);
		error.append("</error>");
		restErrorInfo.sendError(restErrorInfo.getResponseCode(), error.toString(), "application/xml");
		return true;
	}
	
	private StringBuilder getExceptionXmlFormat(StringBuilder error, Exception exception) {
		StringBuilder excep = error;
		if (exception != null) {
			String exceptionString = escapeXml(exception.toString());
			if (exception instanceof TransformException) {
				TransformException transformException = (TransformException) exception;
				try {
					// For a TransformException, the escaped toString is replaced by the toText
					// rendering with a fixed 22 characters cut from each end. If toText fails, the
					// escaped toString is kept.
					exceptionString = DataObjectFunctions.toText(transformException);
					exceptionString = exceptionString.substring(22, exceptionString.length() - 22);
				} catch (TransformException e) {
					log.error(e);
				}
			}
			excep.append("<StackTrace>\n").append("\t" + exceptionString).append("</StackTrace>\n");
		}
		return excep;

	}

	private static String escapeXml(String text) {
		// String.valueOf turns a null argument into the text "null". Each of the five XML special
		// characters becomes its entity, so a<b&c becomes a&lt;b&amp;c.
		String value = String.valueOf(text);
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	private boolean onErrorJSON(RestErrorInfo restErrorInfo) throws IOException {
		StringBuilder responseMsg = new StringBuilder();
		// Builds {"error": { "message": "...", "RESTOperation": "...", "StackTrace": ...}}, where
		// the last two members appear only when present.
		String quoteErrorMessage = JSONSerializer.quote(restErrorInfo.getErrorMessage());
		responseMsg.append("{\"error\": { \"message\": ").append(quoteErrorMessage);

		RestServerOperation restOperation = restErrorInfo.getRestOperation();
		if (restOperation != null) {
			responseMsg.append(", \"RESTOperation\": \"").append(restOperation).append("\"");
		}
		Exception exception = restErrorInfo.getException();
		responseMsg = getExceptionJsonFormat(responseMsg, exception);

		responseMsg.append("}}");

		restErrorInfo.sendError(restErrorInfo.getResponseCode(), responseMsg.toString());
		return true;
	}
	
	private StringBuilder getExceptionJsonFormat(StringBuilder responseMsg, Exception exception) {
		StringBuilder excep = responseMsg;
		if (exception != null) {
			String exceptionString = exception.toString();
			// Line breaks and tabs are stripped from the plain exception text before it is quoted.
			exceptionString = exceptionString.replaceAll("\\n|\\r|\\t", "");
			boolean isTransformExcep = false;
			if (exception instanceof TransformException) {
				isTransformExcep = true;
				TransformException transformException = (TransformException) exception;
				try {
					// The toJSON output is appended raw as the StackTrace value. If toJSON fails,
					// the flag is cleared so the quoted plain text is used instead.
					exceptionString = DataObjectFunctions.toJSON(transformException);
				} catch (TransformException e) {
					log.error(e);
					isTransformExcep = false;
				}
			}
			if (isTransformExcep) {
				excep.append(", \"StackTrace\": ").append(exceptionString);
			} else {
				excep.append(", \"StackTrace\": ").append(JSONSerializer.quote(exceptionString));
			}
		}
		return excep;
	}

}
