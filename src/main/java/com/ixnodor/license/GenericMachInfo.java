/*
 * Supplies a machine fingerprint on non-Windows hosts by asking NetworkMachInfo for a
 * network-derived value first. Only when that returns null does it fall back to a random ID kept
 * in the user Preferences node, so later runs return the same ID. The nested generator builds that
 * ID from 16 base-36 characters drawn with SecureRandom.
 */
package com.ixnodor.license;

import java.security.SecureRandom;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class GenericMachInfo extends MachInfo {
	public static final String VOL_MACHINE_INFO = "vol-machine-info";
	public static final String ID = "id";

	@Override
	public String getMachineInfo(String preferred) {
		String mach = NetworkMachInfo.getMachInfo(preferred);
		if (mach == null) {
			mach = getOrCreateSoftwareMachineId();
		}
		return mach;
	}

	/**
	 * Reads the ID stored under key "id". When it is absent, this generates one, stores it and
	 * flushes it so later runs find it. A flush failure is only printed, so the new ID is still
	 * returned but may not persist.
	 */
	private static String getOrCreateSoftwareMachineId() {
		Preferences appNode = Preferences.userRoot().node(VOL_MACHINE_INFO);
		String machineId = appNode.get(ID, null);
		if (machineId == null) {
			machineId = new MachineKeyGen().generate();
			appNode.put(ID, machineId);
			try {
				appNode.flush();
			} catch (BackingStoreException e) {
				e.printStackTrace();
			}
		}
		return machineId;
	}

	/**
	 * Generates VOLA-2N2I-188Z-RA4L-XSQG
	 */
	static class MachineKeyGen {

		SecureRandom rnd = new SecureRandom();
		private static final int MAX_LENGTH = 16;

		public String generate() {
			StringBuffer data = new StringBuffer();
			for (int i = 0; i < MAX_LENGTH; i++) {
				int codePoint = getCodePoint();
				char c = charFromCodePoint(codePoint);
				data.append(c);
			}
			// Works backwards in steps of 4 so that each insert does not shift the positions still
			// to come. For 16 characters it inserts at 12, 8 and 4, which gives four groups of
			// four.
			for (int i = data.length() - 4; i > 0; i -= 4) {
				data.insert(i, '-');
			}
			data.insert(0, "VOLA-");
			return data.toString();
		}

		private int getCodePoint() {
			int minIndex = 0;
			int maxDigit = Character.MAX_RADIX;
			// nextInt(36) yields 0 to 35, one value per base-36 digit.
			int codePoint = rnd.nextInt(maxDigit);
			while(codePoint == minIndex || codePoint == 24) {
				//0 and 24 map to '0' and 'O', which look alike, so both are skipped.
				codePoint = rnd.nextInt(maxDigit);
			}
			return codePoint;
		}

		private char charFromCodePoint(int base36) {
			// Maps 0-9 to '0'-'9' and 10-35 to 'A'-'Z'; for example, 11 gives 10 + 1, so 'B'.
			return base36 < 10 ? (char) ((int) '0' + base36) : (char) ((int) 'A' + (base36 - 10));
		}
	}

	public static void main(String[] args) throws BackingStoreException {
		System.out.println(getOrCreateSoftwareMachineId());
	}

}
