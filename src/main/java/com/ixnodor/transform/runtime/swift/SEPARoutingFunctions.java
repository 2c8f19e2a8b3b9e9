/*
 * Exposes SEPA routing lookups as static methods that each forward to one shared instance of
 * either SEPARoutingFunctionsV3 or SEPARoutingFunctionsV2. The static initializer calls init,
 * which copies the provider from SEPARoutingDirectoryLoader and picks the implementation from that
 * provider's version, so the loader must hold a provider before this class is first used. The
 * implementations reach the same provider through getSEPARoutingProvider, which returns the cached
 * provider after the first call.
 */
package com.ixnodor.transform.runtime.swift;

import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.collection.StringList;
import com.ixnodor.transform.runtime.swift.resource.SEPARoutingDirectoryLoader;

import java.text.ParseException;

public abstract class SEPARoutingFunctions {
	
	/**
	 * Assigned together with SEPA_ROUTING_PROVIDER inside init; every static forwarding method
	 * dereferences it, so it must be set before any of them runs.
	 */
	static SEPARoutingFunctions sepaRoutingFunctions;

	// Selects the implementation matching the loaded routing directory version
	static {
		init();
	}

	public static boolean isSEPARoutingOperational(String bicWithBranch, String serviceLevel, String scheme) {
		return sepaRoutingFunctions.isSEPARoutingOperationalImpl(bicWithBranch, serviceLevel, scheme);
	}

	public static DataObjectSection getSEPARoutingOperationalRecords(String bicWithBranch, String serviceLevel, String scheme) {
		return sepaRoutingFunctions.getSEPARoutingOperationalRecordsImpl(bicWithBranch, serviceLevel, scheme);
	}

	public static boolean isBICAdherent(String bicWithBranch, String serviceLevel, String scheme) {
		return sepaRoutingFunctions.isBICAdherentImpl(bicWithBranch, serviceLevel, scheme);
	}

	public static StringList getAvailablePaymentChannels(String bicWithBranch, String serviceLevel, String scheme) {
		return sepaRoutingFunctions.getAvailablePaymentChannelsImpl(bicWithBranch, serviceLevel, scheme);
	}

	public static String getPreferredChannel(String bicWithBranch, String serviceLevel, String scheme) {
		return sepaRoutingFunctions.getPreferredChannelImpl(bicWithBranch, serviceLevel, scheme);
	}

	public static StringList getOtherPaymentChannels(String bicWithBranch, String serviceLevel, String scheme) {
		return sepaRoutingFunctions.getOtherPaymentChannelsImpl(bicWithBranch, serviceLevel, scheme);
	}
	
	public abstract boolean isSEPARoutingOperationalImpl(String bicWithBranch, String serviceLevel, String scheme);

	public abstract DataObjectSection getSEPARoutingOperationalRecordsImpl(String bicWithBranch, String serviceLevel, String scheme);

	public abstract boolean isBICAdherentImpl(String bicWithBranch, String serviceLevel, String scheme);

	public abstract StringList getAvailablePaymentChannelsImpl(String bicWithBranch, String serviceLevel, String scheme);

	public abstract String getPreferredChannelImpl(String bicWithBranch, String serviceLevel, String scheme);

	public abstract StringList getOtherPaymentChannelsImpl(String bicWithBranch, String serviceLevel, String scheme);
	
	public static SEPARoutingProvider SEPA_ROUTING_PROVIDER;
	
	public static SEPARoutingProvider getSEPARoutingProvider(){
		return init();
	}
	
	private static SEPARoutingProvider init(){
		// The null check makes the selection happen once, after which both fields keep their
		// values. The loader's provider must be non-null here because getVersion is called on it.
		if ( SEPA_ROUTING_PROVIDER == null) {
			SEPA_ROUTING_PROVIDER = SEPARoutingDirectoryLoader.SEPA_ROUTING_PROVIDER;
			// A version of exactly 3 selects SEPARoutingFunctionsV3; any other value, such as 2,
			// selects SEPARoutingFunctionsV2.
			sepaRoutingFunctions = (SEPA_ROUTING_PROVIDER.getVersion() == 3) ? new SEPARoutingFunctionsV3() : new SEPARoutingFunctionsV2();
		}
		return SEPA_ROUTING_PROVIDER;
	}
	
	/**
	 * Builds a SEPARoutingFunctionsV3 instance directly, skipping the version choice in init, and
	 * prints the channels for one BIC with a null service level, which that class does not use for
	 * filtering.
	 */
	public static void cmtmain2(String [] args) throws ParseException{
		SEPARoutingFunctions sepaRoutingFunctions = new SEPARoutingFunctionsV3();
		System.out.println( "getAvailablePaymentChannelsImpl: " + sepaRoutingFunctions.getAvailablePaymentChannelsImpl("BAWAATWWXXX", null, "SCT"));
	}
	
	
	/**
	 * Builds a SEPARoutingFunctionsV2 instance directly and prints the preferred channel for one
	 * BIC, service level and scheme.
	 */
	public static void cmtmain (String [] args) {
		SEPARoutingFunctions sepaRoutingFunctions = new SEPARoutingFunctionsV2();
		System.out.println( sepaRoutingFunctions.getPreferredChannelImpl("BNPAMQMXXXX", "SEPA", "SCT") );
	}

}
