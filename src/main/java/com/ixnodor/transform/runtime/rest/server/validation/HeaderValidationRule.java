/*
 * Validates HTTP header and cookie names and values against per-kind length limits and
 * regular-expression whitelists, and can re-check a value after canonicalizing it with a
 * configurable Encoder. The Rules enum holds one mutable rule per kind, with built-in defaults.
 * init, called with the servlet configuration, overrides those limits and whitelists from init
 * parameters and loads the encoder, all held in static state shared by every caller. Until init
 * runs, the built-in defaults apply and no encoder is used. Callers then call getValidInput on a
 * Rules constant, which returns the input or throws ValidationException.
 */
package com.ixnodor.transform.runtime.rest.server.validation;

import com.ixnodor.transform.runtime.ValidationException;
import com.ixnodor.transform.runtime.rest.server.RestServer;
import com.ixnodor.transform.security.Encoder;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import javax.servlet.ServletConfig;

public class HeaderValidationRule {

	/**
	 * Log used to log messages. Use the same log as for RestServer to get the ability to configure the logging relative
	 * to the RestServer.
	 */
	protected static Log log = LogFactory.getLog(RestServer.class);
	
	public static final String PREFIX="response";    
	public static final String PROPERTY_MIN_LENGTH = "minLength";
	public static final String PROPERTY_MAX_LENGTH = "maxLength";
	public static final String PROPERTY_ENCODER="encoder";
	public static final String PROPERTY_WHITELIST="whitelist";
	/**
	 * Shared by all Rules constants; while it is null, getValidInput skips canonicalization.
	 */
	private static Encoder ENCODER;

	private HeaderValidationRule(){}
	
	public static void init(ServletConfig servletConfig){
		// Rules are configured before the encoder is loaded, so a malformed whitelist regex throws
		// PatternSyntaxException from Pattern.compile and stops init before ENCODER is set.
		initRules(servletConfig);
		ENCODER = getEncoder(servletConfig);
	}
	
	private static void initRules(ServletConfig servletConfig){
		
		Rules types [] = Rules.values();
		for (int i = 0; i < types.length; i++) {
			
			Rules type = types[i];
			
			type.addWhiteListPattern(getWhiteList(servletConfig, type.displayName));
			
			// Init parameters are named response.<displayName>.<property>, for example
			// response.HeaderName.maxLength. A result of 0 means the value is missing or
			// unparsable, so the built-in value stays.
			int minLength= getProperty(servletConfig, type,PROPERTY_MIN_LENGTH);
			if(minLength >0){
				type.setMinLength(minLength);
			}
			
			int maxLength= getProperty(servletConfig, type,PROPERTY_MAX_LENGTH);
			// Non-positive values and Integer.MAX_VALUE are ignored, so maxLength 0 or -5 leaves
			// the default of 500 for HeaderValue.
			if(maxLength >0 && maxLength < Integer.MAX_VALUE){
				type.setMaxLength(maxLength);
			}
		}
	}
	private static Encoder getEncoder(ServletConfig servletConfig){
		// The encoder class comes from the response.encoder parameter; an empty or missing value
		// leaves ENCODER null.
		String encoderClassName=getProperty(servletConfig, PREFIX+"."+PROPERTY_ENCODER);
		if(StringUtils.isNotEmpty(encoderClassName)){
			return getEncoder(encoderClassName);
		}
		return null;
	}
	private static Encoder getEncoder(String className){
		try {
			Class<?> classObj;
			classObj = Class.forName(className);
			// Reflection needs an accessible no-argument constructor. Any failure, including a
			// class that is not an Encoder, is logged and yields null, so validation goes on
			// without canonicalization.
			Object newInstance = classObj.newInstance();
			return (Encoder) newInstance;
		} catch (Exception e) {
			log.error(e.getMessage(),e);
		}
		return null;
	}
	private static List<Pattern> getWhiteList(ServletConfig servletConfig,String context){
		// Returns at most one pattern; an empty list makes addWhiteListPattern keep the built-in
		// pattern instead of clearing it.
		List<Pattern> whiteList = new ArrayList<Pattern>();
		String whitelistStr  = getProperty(servletConfig,PREFIX+"."+context+"."+PROPERTY_WHITELIST);
		if(whitelistStr!=null){
			Pattern compile = Pattern.compile(whitelistStr);
			whiteList.add(compile);
		}		
		return whiteList;
	}
	private static int getProperty(ServletConfig servletConfig,Rules rule,String property){
		String value = getProperty(servletConfig, PREFIX+"."+rule.displayName+"."+property);
		if(StringUtils.isNotEmpty(value)){
			try {
				return Integer.parseInt(value);
			} catch (NumberFormatException e) {
				log.error(e.getMessage(),e);
			}
		}
		return 0;
	}

	protected static String getProperty(ServletConfig servletConfig, String key) {
		String result = servletConfig.getInitParameter(key);
		return result;
	}

	/**
	 * Wraps a single init parameter in an array, or returns the shared empty array when the
	 * parameter is missing or empty.
	 */
	protected static String[] getProperties(ServletConfig servletConfig, String key) {
		String result = servletConfig.getInitParameter(key);
		if (StringUtils.isNotEmpty(result)) {
			return new String[] {result};
		}
		else {
			return StringUtils.EMPTY_ARRAY;
		}
	}
	public enum Rules {

		/**
		 * The arguments give the display name used in parameter keys and messages, the default
		 * minimum and maximum length, and the built-in whitelist pattern.
		 */
		HEADERNAME("HeaderName",0,20,Pattern.compile("^[a-zA-Z0-9\\-_]{1,20}$")),
		HEADERVALUE("HeaderValue",0,500,Pattern.compile("^[a-zA-Z0-9()\\-=\\*\\.\\?;,+\\/:&_ ]*$")),
		COOKIENAME("CookieName",0,50,Pattern.compile("^[a-zA-Z0-9\\-_]{1,50}$")),
		COOKIEVALUE("CookieValue",0,5000,Pattern.compile("^[a-zA-Z0-9\\-\\/+=_ ]*$")),
		;

		private String displayName;
		/**
		 * A LinkedHashSet keeps insertion order, so checkPattern tries the patterns in the order
		 * they were added.
		 */
		private Set<Pattern> whiteListPatterns=new LinkedHashSet<Pattern>();
		private int minLength;
		private int maxLength;

		private Rules(String displayName, int minLength, int maxLength, Pattern pattern) {
			this(displayName,minLength,maxLength);
			this.addWhiteListPattern(pattern);
		}
		private Rules(String displayName, int minLength, int maxLength, List<Pattern> pattern) {
			this(displayName,minLength,maxLength);
			this.addWhiteListPattern(pattern);
		}
		private Rules(String displayName, int minLength, int maxLength) {
			this.displayName = displayName;			
			this.minLength = minLength;
			this.maxLength = maxLength;
		}
		public String getDisplayName() {
			return displayName;
		}
		
		void setMinLength(int minLength) {
			this.minLength = minLength;
		}
		void setMaxLength(int maxLength) {
			this.maxLength = maxLength;
		}
		
		boolean addWhiteListPattern(Pattern pattern) {
			return this.whiteListPatterns.add(pattern);
		}
		boolean addWhiteListPattern(List<Pattern> pattern) {
			// A configured list replaces every existing pattern, including the built-in one, while
			// an empty list changes nothing.
			if(pattern.size()>0){
				this.whiteListPatterns.clear();
			}
			return this.whiteListPatterns.addAll(pattern);
		}

		public String getValidInput(String data) throws ValidationException {
			return getValidInput(data, false);
		}
		public String getValidInput(String data,boolean isNullable) throws ValidationException {
			return getValidInput(data, isNullable,true);
		}
		/**
		 * Length is checked before the pattern. With an encoder and validateInputAndCanonical
		 * true, the canonical form is validated again by a recursive call with the flag false. The
		 * recursion therefore stops after one level, and the canonical string, not the original,
		 * is returned.
		 */
		public String getValidInput(String data, boolean isNullable,boolean validateInputAndCanonical) throws ValidationException {
			String result = null;
			// Null skips all checks: it is returned when isNullable is set and rejected otherwise.
			if (data == null) {
				if (isNullable) {
					return null;
				} else {
					throw new ValidationException("Null is not allowed in "  + displayName  + ".");
				}
			}
			checkLength(this.displayName, data, this.minLength, this.maxLength);
			checkPattern(this.displayName, data);

			result = data;
			if(validateInputAndCanonical){
				if(ENCODER!=null){
					String canonicalize = ENCODER .canonicalize(data);
					return getValidInput(canonicalize,isNullable,false);
				}
			}
			return result;
		}
		
		private void checkLength(String context, String data, int minLength, int maxLength) throws ValidationException {
			// With HeaderName's default maximum of 20, a 21-character name fails here. The default
			// minimum of 0 lets an empty string pass this check, leaving the pattern to reject it.
			int length = data.length();
			if (length < minLength) {
				throw new ValidationException(context + " '" + data + "' length '" + length + "' is less than minimum required length '" + minLength +"'.");
			}
			if (length > maxLength) {
				throw new ValidationException(context + " '" + data + "' length '" + length + "' is greater than maximum length '" + maxLength +"'.");
			}
		}

		private void checkPattern(String context, String data) throws ValidationException {

			// The first matching pattern accepts the data; on failure, the message names only the
			// last pattern tried.
			Pattern lastWhitelistPattern = null;
			Iterator<Pattern> patternIterator = this.whiteListPatterns.iterator();
			while (patternIterator.hasNext()) {
				lastWhitelistPattern = patternIterator.next();
				if (lastWhitelistPattern.matcher(data).matches()) {
					return;
				}
			}
			throw new ValidationException(context + " '" + data + "' does not conforms to the whitelist pattern '"
					+ lastWhitelistPattern.pattern() + "'.");
			
		}


	}
}
