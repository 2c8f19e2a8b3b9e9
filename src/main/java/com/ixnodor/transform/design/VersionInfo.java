package com.ixnodor.transform.design;

import java.util.StringTokenizer;

/**
 * Version information comprising major, minor and patch numbers.
 *
 */
public class VersionInfo implements java.io.Serializable, Comparable {

	/**
	 * Constructs a version information  object.
	 *
	 * The following formats are acceptable:
	 * <ul>
	 * <li> &lt;n&gt;(. &lt;n&gt;)*
	 * <li> &lt;n&gt;(. &lt;n&gt;)* args...
	 * </ul>
	 *
	 * The major, minor and patch numbers are derived from the string.
	 *
	 * @param versionStr A string representing the version. The version string
	 * should contain at least the major number.
	 */
	public VersionInfo(String versionStr) throws IllegalArgumentException {
		// The text is kept as given, including any trailing arguments, and toString returns it
		// unchanged.
		this.versionStr = versionStr;
		parseVersion(versionStr);
	}

	/**
	 * Only the leading run of digits and dots is read, and reading stops at the first other
	 * character. For example, "2.1 beta" yields 2.1.0. Missing parts default to 0, and parts after
	 * the third are ignored.
	 */
	void parseVersion(String versionText) throws IllegalArgumentException {
		//Retrieve the leading digits and dots of the string
		String digits = new String(); // number string.
		for (int i = 0; i < versionText.length(); i++) {
			char ch = versionText.charAt(i);
			if (Character.isDigit(ch) || ch == '.') {
				digits += ch;
			} else {
				break;
			}
		}
		patchNumber = 0;
		minorVersion = 0;
		majorVersion = 0;
		// StringTokenizer skips empty tokens, so "1..2" reads as major 1, minor 2.
		StringTokenizer tokenizer = new StringTokenizer(digits, ".");
		// Text with no leading digit, such as "" or ".", leaves no token and is rejected. A part
		// too large for int makes parseInt throw NumberFormatException, which is an
		// IllegalArgumentException.
		if (tokenizer.hasMoreTokens()) {
			majorVersion = Integer.parseInt(tokenizer.nextToken());
			if (tokenizer.hasMoreTokens()) {
				minorVersion = Integer.parseInt(tokenizer.nextToken());
				if (tokenizer.hasMoreTokens()) {
					patchNumber = Integer.parseInt(tokenizer.nextToken());
				}
			}
		} else {
			throw new IllegalArgumentException(versionText +" not a legal version number");
		}
	}

	public VersionInfo(int majorVersion, int minorVersion, int patchNumber) {
		this.majorVersion = majorVersion;
		this.minorVersion = minorVersion;
		this.patchNumber = patchNumber;
		// This form always has three parts, e.g. 1.0.0.
		versionStr = majorVersion + "." + minorVersion + "." + patchNumber;
	}

	/**
	 * @param info
	 * @return true if current major/minor number is greater than or equal to that of the passed in version.
	 */
	public boolean isVersionGreaterOrEqualThan(VersionInfo info) {
		if (majorVersion > info.majorVersion) {
			return true;
		}
		if (majorVersion == info.majorVersion && minorVersion >= info.minorVersion) {
			return true;
		}

		return false;
	}

	/**
	 * Returns the difference between the major versions, or between the minor versions
	 * when the major versions are equal. The patch number is ignored.
	 */
	public int compareTo(Object o) {
		VersionInfo info = (VersionInfo) o;
		if (majorVersion == info.majorVersion) {
			return minorVersion - info.minorVersion;
		} else {
			return majorVersion - info.majorVersion;
		}
	}

	/**
	 * The patch decides only when withPatch is set. For example, 1.2.5 against 1.2.3 gives 2 with
	 * the patch and 0 without.
	 */
	public int compareTo(VersionInfo info, boolean withPatch) {

		if (majorVersion != info.majorVersion) {
			return majorVersion - info.majorVersion;
		}

		if (minorVersion != info.minorVersion) {
			return minorVersion - info.minorVersion;
		}

		if (withPatch) {
			return patchNumber - info.patchNumber;
		}

		return 0;
	}

	/**
	 * Returns the version string.
	 * @return Returns the version string.
	 */
	public String toString() {
		return versionStr;
	}

	private int majorVersion;
	private int minorVersion;
	private int patchNumber;
	private String versionStr;

	static final private long serialVersionUID = -8087809532704668123L;
}
