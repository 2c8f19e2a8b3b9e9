/*
 * Sends requests to a license server through RestInvoker and turns responses into typed results.
 * Callers set the base URL and SSL socket factory before calling invokeRestCall, which appends the
 * endpoint. Bodies are written, and non-text replies read, with JAXB when the static check at
 * class load finds a JAXB runtime, and with the built-in XML converter otherwise. A successful
 * reply must echo the request's requestId header, and error statuses become LicenseException with
 * status-specific messages.
 */
package com.ixnodor.license.lg.rest;

import com.ixnodor.license.LicenseException;
import com.ixnodor.license.LicenseMessage;
import com.ixnodor.license.lg.rest.response.LicenseExceptionResponse;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.rest.RestInvoker;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLSocketFactory;
import javax.xml.bind.JAXB;

public class RestLicenseInvokerUtil {

	private String baseURL;
	private SSLSocketFactory sslSocketFactory;

	/**
	 * Set once by the static block below, and used for both writing requests and reading
	 * responses.
	 */
	private static boolean jaxb = false;


	public String getBaseURL() {
		return baseURL;
	}
	public void setBaseURL(String baseURL) {
		this.baseURL = baseURL;
	}
	public SSLSocketFactory getSslSocketFactory() {
		return sslSocketFactory;
	}
	public void setSslSocketFactory(SSLSocketFactory sslSocketFactory) {
		this.sslSocketFactory = sslSocketFactory;
	}

	public <T> T invokeRestCall(String endPoint,String method,String contentType,Map<String,String> headers,Object bodyData,Class<T> returnClass) throws IOException, LicenseException{

		// A null body is sent as an empty string, and a String body is sent unchanged.
		String xmlBody = writeToRestRequest(bodyData);

		// The endpoint is appended without a separator, so one of the two parts must carry the
		// slash; gzip is always offered to the server.
		RestInvoker.RequestBuilder requestBuilder = RestInvoker.createRequest(baseURL + endPoint)
				.contentType(contentType)
				.setSSLSocketFactory(sslSocketFactory).addHeader("Accept-Encoding", "gzip");
		String validateReqId = null;

		// A header named exactly "requestId" is remembered so the reply can be checked against it.
		if(headers!=null) {
			for (Map.Entry<String, String> headerEntry : headers.entrySet()) {
				String key = headerEntry.getKey();
				String value = headerEntry.getValue();
				if(key.equals("requestId")) {
					validateReqId = value;
				}
				requestBuilder.addHeader(key, value);
			}
		}

		RestInvoker.Response response = requestBuilder.send(method, xmlBody);

		switch (response.getResponseCode()) {
			case HttpURLConnection.HTTP_OK:
			case HttpURLConnection.HTTP_NO_CONTENT: {
				// the response must carry the same request id as the request
				String responseId = response.getHeader("requestId");
				// A mismatch between the sent id and the echoed id rejects the reply even when the
				// status is 200.
				if(!StringUtils.equals(validateReqId, responseId)) {
					throw new LicenseException("Invalid response from local license manager");
				}

				InputStream inputStream = response.getInputStream();
				// A reply with no body stream, such as a 204, yields null.
				if(inputStream == null) {
					return null;
				}

				String contentEncoding = response.getContentEncoding();
				if(StringUtils.isNotEmpty(contentEncoding) && contentEncoding.toLowerCase().contains("gzip")) {
					inputStream = new GZIPInputStream(response.getInputStream());
				}

				return readFromRestResponseStream(returnClass, inputStream);
			}
			// For 400 and 422, the error body is parsed as LicenseExceptionResponse and its
			// message is raised as an invalid local license; 401 adds an "Unauthorized Access - "
			// prefix.
			case HttpURLConnection.HTTP_BAD_REQUEST: //400
			case 422:
			{
				LicenseExceptionResponse licenseExceptionResponse = readFromRestResponseStream(LicenseExceptionResponse.class,
						response.getErrorStream());
				throw new LicenseException(LicenseMessage.LOCAL_LICENSE_INVALID,
						licenseExceptionResponse.getMessage());
			}
			case 401: {//401
				LicenseExceptionResponse exceptionResponse = readFromRestResponseStream(LicenseExceptionResponse.class,
						response.getErrorStream());
				throw new LicenseException(LicenseMessage.LOCAL_LICENSE_INVALID,
						"Unauthorized Access - " + exceptionResponse.getMessage());
			}
			// Any other status, including other 2xx and 3xx codes, is reported as a connection
			// error carrying the raw error body.
			default:
				String errorMessage = IOUtil.readStreamAsString(response.getErrorStream());
				throw new LicenseException(LicenseMessage.LICENSE_SERVER_CONNECTION_ERROR,
						"Error connecting to local license server. \n\n" + errorMessage);
		}
	}

	//<T> is the return type
	@SuppressWarnings("unchecked")
	private <T> T readFromRestResponseStream(Class<T> returnClass, InputStream responseInputStream) throws IOException {

		// A null class returns null without reading the body. String yields the raw text, and so
		// does Object, since it is assignable from String. Boolean yields true only for the text
		// "true" in any case.
		if(returnClass == null) {
			return null;
		}

		if(returnClass.isAssignableFrom(String.class)) {
			return returnClass.cast(IOUtil.readStreamAsString(responseInputStream));
		}

		if(returnClass.isAssignableFrom(Boolean.class)) {
			return returnClass.cast(Boolean.valueOf(IOUtil.readStreamAsString(responseInputStream)));
		}

		if(jaxb) {
			return JAXB.unmarshal(responseInputStream, returnClass);
		} else {
			return (T) VolanteXMLConverter.parse(responseInputStream, returnClass);
		}
	}

	private String writeToRestRequest(Object bodyData){
		StringWriter xmlBody = new StringWriter();

		if(bodyData instanceof String){
			xmlBody.append((String)bodyData);
		}
		else if(bodyData != null){
			if(jaxb){
				JAXB.marshal(bodyData, xmlBody);
			}
			else{
				String outputXML = VolanteXMLConverter.serialize(bodyData);
				xmlBody.write(outputXML);
			}
		}
		return xmlBody.toString();
	}

	static{
		try {
			Class.forName("javax.xml.bind.JAXB");
			Class.forName("com.sun.xml.internal.bind.v2.runtime.JAXBContextImpl");
			jaxb = true;
		} catch (ClassNotFoundException e) {
			jaxb = false;
		}

		if(!jaxb){
			try {
				Class.forName("com.sun.xml.bind.v2.runtime.JAXBContextImpl");
				jaxb = true;
			} catch (ClassNotFoundException e) {
				jaxb = false;
			}
		}
	}

	/**
	 * Only values are URL-encoded, in map iteration order: a="x y" and b="1" give "a=x+y&b=1", and
	 * an empty map gives "".
	 */
	public static String convertToQueryParams(Map<String, String> queryParams) throws UnsupportedEncodingException {
		StringBuilder queryParam = new StringBuilder();
		for(Map.Entry<String,String> queryEntry : queryParams.entrySet()) {
			queryParam.append(queryEntry.getKey()).append('=').append(URLEncoder.encode(queryEntry.getValue(), "UTF-8")).append('&');
		}
		if(queryParam.length() == 0) {
			return "";
		}
		// Drops the trailing '&' left by the loop.
		return queryParam.substring(0, queryParam.length()-1);
	}
}
