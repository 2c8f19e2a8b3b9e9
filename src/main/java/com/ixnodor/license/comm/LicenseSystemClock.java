/*
 * Keeps one timestamp per licence file under a fixed user preferences node. updateSysTime raises
 * that timestamp to the current time and flushes it, and checkSysTime compares the current time
 * with it. A check means something only after an earlier update for the same file.
 */
package com.ixnodor.license.comm;

import java.io.File;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Detects a system clock that was set back since a licence file was last used: the latest time
 * seen is stored per licence file in the user's preferences, and a current time before it means
 * the clock went back.
 */
public class LicenseSystemClock {

	private static final String NODE = "vol-license-clock";

	private final String key;

	public LicenseSystemClock(String licenseFileName) {
		// preference keys are limited in length, so the path is stored by its hash
		key = Integer.toHexString(new File(licenseFileName).getAbsolutePath().hashCode());
	}

	private static Preferences node() {
		return Preferences.userRoot().node(NODE);
	}

	/**
	 * False when the current time is before the last time recorded for this licence file.
	 */
	public boolean checkSysTime() {
		// With nothing stored, the default 0 makes the check pass.
		return System.currentTimeMillis() >= node().getLong(key, 0L);
	}

	/**
	 * Records the current time, unless a later one is already recorded.
	 */
	public void updateSysTime() {
		Preferences node = node();
		long now = System.currentTimeMillis();
		// Only a forward move is written, so a clock that went back never lowers the stored mark.
		if (now > node.getLong(key, 0L)) {
			node.putLong(key, now);
			try {
				node.flush();
			} catch (BackingStoreException e) {
				e.printStackTrace();
			}
		}
	}
}
