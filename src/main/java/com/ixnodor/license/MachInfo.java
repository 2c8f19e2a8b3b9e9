package com.ixnodor.license;

import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.util.Locale;

public abstract class MachInfo {
	protected static Log log = LogFactory.getLog(MachInfo.class);

	private static final String WINDOWS = "windows";

	/**
	 * Windows gets WindowsMachInfo. Any other or unknown OS falls back to GenericMachInfo.
	 */
	public static MachInfo getMachInfo() {
		if (isWindows()) {
			return new WindowsMachInfo();
		} else {
			return new GenericMachInfo();
		}
	}

	/**
	 * This returns the host fingerprint of the machine this library
	 * is running on.
	 *
	 * @param anEthernetAddressHint (optional) preferred network address
	 * @return the host fingerprint of the machine
	 */
	public abstract String getMachineInfo(String anEthernetAddressHint);

	public static boolean isWindows() {
		String osName = getOSName();
		return osName.indexOf(WINDOWS) >= 0;
	}

	/**
	 * A missing os.name becomes empty and never counts as Windows. Locale.US keeps lowercasing
	 * stable under locales such as Turkish.
	 */
	private static String getOSName() {
		String osName = System.getProperty("os.name");
		osName = osName == null ? "" : osName;
		osName = osName.toLowerCase(Locale.US);
		return osName;
	}

}
