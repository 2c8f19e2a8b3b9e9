/*
 * Offers a single key check, verify, which returns false for every key whatever its content, so no
 * key passes.
 */
package com.ixnodor.license;

/**
 * Checks product keys before they are sent to the licence server. The check of a key's
 * characters belongs to the licence issuer and is not part of this source, so no key is accepted
 * here: every key is refused, as the licence server's stand-in refuses every request.
 */
public class UniqueKeyGen {

	public boolean verify(String key) {
		return false;
	}
}
