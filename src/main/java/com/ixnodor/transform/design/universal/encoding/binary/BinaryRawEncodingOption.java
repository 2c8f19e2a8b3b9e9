/*
 * Raw binary option with no settings; merging returns the other option itself, not a copy.
 */
package com.ixnodor.transform.design.universal.encoding.binary;

import com.ixnodor.transform.design.universal.encoding.EncodingOption;

@SuppressWarnings("serial")
public class BinaryRawEncodingOption extends BinaryEncodingOption {
	
	public EncodingOption merge(EncodingOption toMergeWith) {
		return toMergeWith;
	}
}
